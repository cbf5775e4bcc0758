package com.vivo.easytransfer.chunk;

/**
 * Stand-in for the phone-clone SDK's module progress listener that counts unencrypted and
 * encrypted items apart.
 */
public interface ProgressCallBackWithEncrypt {
    void onStart(int code);

    /** Progress over the unencrypted items. */
    void onProgressEncryptNot(long total, long current);

    /** Progress over the encrypted items. */
    void onProgressEncryptOnly(long total, long current);

    void onFinish(int code);
}

package com.vivo.security.utils;

import com.vivo.security.jni.SecurityCryptor;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.KeyGenerator;

/** Stand-in for the phone maker's security SDK AES helper: makes fresh AES keys. */
public final class AESUtils {
    private AESUtils() {
    }

    /**
     * A new random AES key of {@code bits} bits, Base64-encoded the way
     * SecurityCryptor.nativeBase64Decrypt reads it back.
     */
    public static String generateKey(int bits) throws GeneralSecurityException {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(bits);
        byte[] key = generator.generateKey().getEncoded();
        return new String(SecurityCryptor.nativeBase64Encrypt(key), StandardCharsets.US_ASCII);
    }
}

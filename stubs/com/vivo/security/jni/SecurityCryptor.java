package com.vivo.security.jni;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the phone maker's native security library (JNI side of the security SDK). The
 * maker's library carries its own device keys; this stand-in does the same kinds of work in Java:
 * Base64 (URL-safe alphabet, no line breaks) and AES (ECB, PKCS5 padding, so output is the input
 * plus at most 16 bytes, as the callers' size checks expect) with a random key made once per
 * process and kept only in memory, an RSA key pair made on first use, and an HMAC-SHA256
 * signature. Data sealed in one process cannot be opened in another.
 */
public final class SecurityCryptor {
    /** Set by MobileAgentManager.init when the SDK is first set up. */
    public static boolean initClass = false;
    /** True when the crypto this class needs is available (the maker's SDK: native library loaded). */
    public static boolean isLoadSoOK = cipherAvailable();

    private static final byte[] DEVICE_KEY = new byte[32];
    private static KeyPair rsaKeyPair;

    static {
        new SecureRandom().nextBytes(DEVICE_KEY);
    }

    private SecurityCryptor() {
    }

    private static boolean cipherAvailable() {
        try {
            Cipher.getInstance("AES/ECB/PKCS5Padding");
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    public static byte[] nativeBase64Encrypt(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encode(data);
    }

    public static byte[] nativeBase64Decrypt(byte[] data) {
        return Base64.getUrlDecoder().decode(data);
    }

    /** AES-encrypts with the first keyLen bits of the process key. */
    public static byte[] nativeAesEncrypt(byte[] data, int keyLen) {
        return aes(Cipher.ENCRYPT_MODE, data, deviceKey(keyLen));
    }

    public static byte[] nativeAesDecrypt(byte[] data, int keyLen) {
        return aes(Cipher.DECRYPT_MODE, data, deviceKey(keyLen));
    }

    /** AES-encrypts with the caller's key; the key's own length picks AES-128/192/256. */
    public static byte[] nativeAesEncrypt(byte[] data, byte[] key, int keyLen) {
        return aes(Cipher.ENCRYPT_MODE, data, key);
    }

    /** X.509-encoded public key of the process RSA key pair. */
    public static byte[] nativeGetRsaPublicKey() {
        return rsaKeyPair().getPublic().getEncoded();
    }

    /** PKCS#8-encoded private key of the process RSA key pair. */
    public static byte[] nativeGetRsaPrivateKey() {
        return rsaKeyPair().getPrivate().getEncoded();
    }

    /**
     * Whether the app is signed with the key the maker's library expects. The stand-in knows no
     * such key, so it refuses.
     */
    public static boolean nativeCheckSignatures() {
        return false;
    }

    /** Signs a string: lowercase hex HMAC-SHA256 of its UTF-8 bytes under the process key. */
    public static String nativeWaveStringNet(String raw) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(DEVICE_KEY, "HmacSHA256"));
            byte[] sig = mac.doFinal(raw.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(sig.length * 2);
            for (byte b : sig) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in holds no native memory, so there is nothing left to free. */
    public static boolean nativeFreeResource() {
        return true;
    }

    private static byte[] deviceKey(int keyLen) {
        if (keyLen != 128 && keyLen != 192 && keyLen != 256) {
            throw new IllegalArgumentException("AES key length " + keyLen);
        }
        return Arrays.copyOf(DEVICE_KEY, keyLen / 8);
    }

    private static byte[] aes(int mode, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized KeyPair rsaKeyPair() {
        if (rsaKeyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                rsaKeyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return rsaKeyPair;
    }
}

package com.vivo.security.utils;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Stand-in for the phone maker's security SDK RSA helper: public-key encryption. */
public final class RSAUtils {
    /** Padding scheme for RSA encryption. */
    public enum RSA_PADDING {
        PKCS1,
        OAEP
    }

    private RSAUtils() {
    }

    /** Encrypts {@code data} with an X.509-encoded RSA public key. */
    public static byte[] encryptByPublicKey(byte[] data, byte[] publicKey, RSA_PADDING padding)
            throws GeneralSecurityException {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey));
        Cipher cipher = Cipher.getInstance(padding == RSA_PADDING.OAEP
                ? "RSA/ECB/OAEPWithSHA-1AndMGF1Padding" : "RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}

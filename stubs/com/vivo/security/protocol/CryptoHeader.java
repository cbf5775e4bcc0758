package com.vivo.security.protocol;

/** Stand-in for the phone maker's security SDK entry header: key token, key version, cipher type. */
public class CryptoHeader {
    String keyToken;
    int keyVersion;
    int encryptType;

    public String getKeyToken() {
        return keyToken;
    }

    public int getKeyVersion() {
        return keyVersion;
    }

    public int getEncryptType() {
        return encryptType;
    }
}

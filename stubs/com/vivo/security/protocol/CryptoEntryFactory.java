package com.vivo.security.protocol;

/** Stand-in for the phone maker's security SDK entry factory: new entries to fill, or entries read from bytes. */
public final class CryptoEntryFactory {
    private CryptoEntryFactory() {
    }

    /** An empty entry of the given layout version, to be filled and rendered. Callers pass flag=false; the stand-in has one layout. */
    public static CryptoEntry getEntry(int version, boolean flag) {
        return new CryptoEntry(version);
    }

    /** The entry held in {@code data}. Callers pass flag=false; the stand-in has one layout. */
    public static CryptoEntry getEntry(byte[] data, boolean flag) {
        return CryptoEntry.parse(data);
    }
}

package com.vivo.security.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the phone maker's security SDK sealed-data entry: a header (key token, key
 * version, cipher type) in front of an encrypted body. The stand-in's own byte layout is:
 * layout version (1 byte), cipher type (1 byte), key version (4 bytes, big-endian), token length
 * (2 bytes), token (UTF-8), body.
 */
public class CryptoEntry {
    static final int LAYOUT_VERSION = 1;
    private static final int FIXED_HEADER = 8;

    private final int layoutVersion;
    private CryptoHeader header = new CryptoHeader();
    private byte[] body;
    private byte[] entryBytes;

    CryptoEntry(int layoutVersion) {
        this.layoutVersion = layoutVersion;
    }

    /** Reads an entry from bytes; a malformed entry gets a null header and a null body. */
    static CryptoEntry parse(byte[] data) {
        CryptoEntry entry = new CryptoEntry(LAYOUT_VERSION);
        entry.header = null;
        entry.entryBytes = data;
        if (data == null || data.length < FIXED_HEADER || data[0] != LAYOUT_VERSION) {
            return entry;
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        buf.get();
        CryptoHeader h = new CryptoHeader();
        h.encryptType = buf.get() & 0xFF;
        h.keyVersion = buf.getInt();
        int tokenLen = buf.getShort() & 0xFFFF;
        if (buf.remaining() < tokenLen) {
            return entry;
        }
        byte[] token = new byte[tokenLen];
        buf.get(token);
        h.keyToken = new String(token, StandardCharsets.UTF_8);
        entry.header = h;
        entry.body = new byte[buf.remaining()];
        buf.get(entry.body);
        return entry;
    }

    public void setKeyVersion(int keyVersion) {
        header.keyVersion = keyVersion;
    }

    public void setEncryptType(int encryptType) {
        header.encryptType = encryptType;
    }

    public void setKeyToken(String keyToken) {
        header.keyToken = keyToken;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    /** Writes header and body into the entry bytes read by getEntryBytes. */
    public void render() {
        byte[] token = header.keyToken == null ? new byte[0] : header.keyToken.getBytes(StandardCharsets.UTF_8);
        byte[] data = body == null ? new byte[0] : body;
        ByteBuffer buf = ByteBuffer.allocate(FIXED_HEADER + token.length + data.length);
        buf.put((byte) layoutVersion);
        buf.put((byte) header.encryptType);
        buf.putInt(header.keyVersion);
        buf.putShort((short) token.length);
        buf.put(token);
        buf.put(data);
        entryBytes = buf.array();
    }

    public byte[] getEntryBytes() {
        return entryBytes;
    }

    public CryptoHeader getHeader() {
        return header;
    }

    public byte[] getBody() {
        return body;
    }
}

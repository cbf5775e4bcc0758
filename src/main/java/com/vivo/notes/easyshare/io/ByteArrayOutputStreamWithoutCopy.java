/*
 * Hands out a ByteArrayOutputStream's internal array and byte count without copying; only the
 * first getLength() bytes hold data.
 */
package com.vivo.notes.easyshare.io;

import java.io.ByteArrayOutputStream;

public class ByteArrayOutputStreamWithoutCopy extends ByteArrayOutputStream {

    public ByteArrayOutputStreamWithoutCopy(int size) {
        super(size);
    }

    public byte[] getBuffer() {
        return buf;
    }

    public int getLength() {
        return count;
    }
}

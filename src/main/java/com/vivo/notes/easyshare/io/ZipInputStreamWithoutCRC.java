/*
 * Extends ZipInputStream so that stepping through entries, reading and closing never throw to the
 * caller. ZipInputStream reports a CRC mismatch as a ZipException from read or getNextEntry, and
 * this class absorbs it. getNextEntry stores each entry's declared size in lenRemaining, and read
 * subtracts each read count from it. A failed read returns that remaining figure instead of
 * raising.
 */
package com.vivo.notes.easyshare.io;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * 忽略 CRC 校验错误的 ZipInputStream
 */
public class ZipInputStreamWithoutCRC extends ZipInputStream {

    private long lenRemaining = 0;
    private int lenReaded = 0;


    public ZipInputStreamWithoutCRC(InputStream in) {
        super(in);
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (Exception e) {
        }
    }

    @Override
    public ZipEntry getNextEntry() {

        ZipEntry entry = null;
        try {
            entry = super.getNextEntry();
            if (entry != null) {
                // ZipEntry.getSize is -1 when the header does not state the size, so lenRemaining
                // can start negative.
                lenRemaining = entry.getSize();
            }
        } catch (ZipException e) {
            e.printStackTrace();
            // entry is still null here because super.getNextEntry threw, so one more attempt is
            // made to move to the following entry; if that also fails, null is returned.
            if (entry == null) {
                try {
                    entry = super.getNextEntry();
                } catch (Throwable ignored) {
                }
            }
        } catch (Exception e) {
            // Any other failure ends iteration by returning null.
            entry = null;
        }
        return entry;
    }

    @Override
    public int read(byte[] b, int offset, int length) {
        int red = 0;
        // On failure the remaining length is returned as the count: an entry declaring 500 bytes
        // with 300 already read makes the failed read return 200.
        try {
            red = super.read(b, offset, length);
            lenReaded = red;
            lenRemaining -= lenReaded;
        } catch (Exception e) {
            // 读取失败时返回剩余长度
            red = (int) lenRemaining;
        }
        return red;
    }


}

package com.vivo.notes.easyshare.io;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZipOutputStream that ZipStreamHandler drains one chunk at a time; endDeflater frees the deflater
 * once the archive has been finished.
 */
public class ChunkedZipOutputStream extends ZipOutputStream {
    public ChunkedZipOutputStream(OutputStream out) {
        super(out);
    }

    public void endDeflater() {
        def.end();
    }
}

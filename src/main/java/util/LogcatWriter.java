/*
 * Turns written characters into debug log lines under a fixed tag. Characters collect in a buffer,
 * and each newline, flush or close sends the buffered text as one Log.d entry.
 */
package util;

import android.util.Log;

import java.io.Writer;

@Deprecated
public class LogcatWriter extends Writer {

    private final String tag;

    // collects characters until a line break is written
    private StringBuilder buffer;

    public LogcatWriter(String tag) {
        this.buffer = new StringBuilder(128);
        this.tag = tag;
    }

    private void flushLine() {
        int bufLen = this.buffer.length();
        // Empty buffers are skipped, so writing "a\n\nb" logs "a" once and leaves "b" waiting for
        // the next newline or flush.
        if (bufLen > 0) {
            Log.d(tag, this.buffer.toString());
            this.buffer.delete(0, bufLen);
        }
    }

    @Override
    public void close() {
        flushLine();
    }

    @Override
    public void flush() {
        flushLine();
    }

    @Override
    public void write(char[] cbuf, int off, int len) {
        for (int i = 0; i < len; ++i) {
            char ch = cbuf[off + i];
            // The newline itself is never logged, while other characters, including '\r', are
            // kept.
            if (ch == '\n') {
                flushLine();
            } else {
                this.buffer.append(ch);
            }
        }
    }
}

/*
 * Wraps a ParcelFileDescriptor in an InputStream that closes the descriptor when the stream is
 * closed.
 */
package app.fileutil;

import android.os.ParcelFileDescriptor;

import java.io.InputStream;

public class FileDescriptorStreams {
    public static InputStream toInputStream(ParcelFileDescriptor pfd) {
        return new ParcelFileDescriptor.AutoCloseInputStream(pfd);
    }
}

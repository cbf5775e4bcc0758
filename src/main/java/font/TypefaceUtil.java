/*
 * Loads font data into read-only memory-mapped ByteBuffers. It can read from a raw resource, by
 * copying it to a uniquely named temp file in the cache directory, mapping that file and then
 * deleting it. It can also read from content URIs, by mapping the opened file descriptor directly.
 * Both paths return null rather than throwing when an IOException occurs. loadFontBuffers applies
 * the URI path to each font result and returns the buffers keyed by URI.
 */
package font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import androidx.core.provider.FontsContractCompat.FontInfo;

public class TypefaceUtil {
    /**
     * Ignores a null argument and swallows any IOException from close.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException unused) {
            }
        }
    }

    /**
     * The temp file is deleted in every case, including after a successful map. The mapped buffer
     * stays readable after the file is unlinked, so the caller gets the data without a leftover
     * file.
     */
    public static ByteBuffer loadFontFromResource(Context context, Resources resources, int i) {
        File createTempFile = createTempFile(context);
        if (createTempFile == null) {
            return null;
        }
        try {
            if (!writeResourceToFile(createTempFile, resources, i)) {
                return null;
            }
            return mapFile(createTempFile);
        } finally {
            createTempFile.delete();
        }
    }

    /**
     * Closes the resource stream after the copy; copyStreamToFile leaves the input open.
     */
    public static boolean writeResourceToFile(File file, Resources resources, int i) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(i);
            return copyStreamToFile(file, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static boolean copyStreamToFile(File file, InputStream inputStream) {
        // Disk writes are allowed for this thread during the copy, and the previous policy is
        // restored in finally on every path.
        StrictMode.ThreadPolicy beginThreadPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            // Passing append=false truncates any existing content before the copy.
            fileOutputStream = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            while (true) {
                int read = inputStream.read(buffer);
                // End of stream is the only success exit; any IOException from reading or writing
                // returns false instead.
                if (read == -1) {
                    return true;
                }
                fileOutputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
            return false;
        } finally {
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(beginThreadPolicy);
        }
    }

    /**
     * Names take the form ".font<pid>-<tid>-<n>", for example ".font1234-5678-0". Up to 100
     * suffixes are tried, and createNewFile fails on an existing name. Null is returned when there
     * is no cache directory or all 100 names are taken.
     */
    public static File createTempFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String str = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, str + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException unused) {
            }
        }
        return null;
    }

    public static ByteBuffer mapUriToBuffer(Context context, CancellationSignal cancellationSignal, Uri uri) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Opens the URI read-only, and the cancellation signal can abort the open.
            ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(uri, "r", cancellationSignal);
            if (openFileDescriptor == null) {
                if (openFileDescriptor != null) {
                    openFileDescriptor.close();
                }
                return null;
            }
            try {
                FileInputStream fileInputStream = new FileInputStream(openFileDescriptor.getFileDescriptor());
                try {
                    FileChannel channel = fileInputStream.getChannel();
                    // Maps the whole file from offset 0. Closing the stream and descriptor
                    // afterwards leaves the mapping valid.
                    MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                    fileInputStream.close();
                    openFileDescriptor.close();
                    return map;
                } catch (Throwable th) {
                    try {
                        fileInputStream.close();
                    } catch (Throwable th2) {
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Throwable th3) {
                try {
                    openFileDescriptor.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
        } catch (IOException unused2) {
            return null;
        }
    }

    /**
     * Same mapping steps as mapUriToBuffer, but for a local file; an IOException yields null.
     */
    private static ByteBuffer mapFile(File file) {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                FileChannel channel = fileInputStream.getChannel();
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_ONLY, 0, channel.size());
                fileInputStream.close();
                return map;
            } catch (Throwable th) {
                try {
                    fileInputStream.close();
                } catch (Throwable th2) {
                    th.addSuppressed(th2);
                }
                throw th;
            }
        } catch (IOException unused) {
            return null;
        }
    }

    /**
     * Only results whose code is 0 are mapped. A URI that appears more than once is mapped only
     * once. A value can be null when mapping failed, and the returned map is read-only.
     */
    public static Map<Uri, ByteBuffer> loadFontBuffers(Context context, FontInfo[] fontItemArr, CancellationSignal cancellationSignal) {
        HashMap hashMap = new HashMap();
        for (FontInfo fontItem : fontItemArr) {
            if (fontItem.getResultCode() == 0) {
                Uri uri = fontItem.getUri();
                if (!hashMap.containsKey(uri)) {
                    hashMap.put(uri, mapUriToBuffer(context, cancellationSignal, uri));
                }
            }
        }
        return Collections.unmodifiableMap(hashMap);
    }
}

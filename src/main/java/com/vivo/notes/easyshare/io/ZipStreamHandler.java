/*
 * Sends a list of files as a zip stream in bounded chunks, and rebuilds files from a zip stream
 * that arrives in pieces. On the sending side, prepareRead sets up the state and each readFiles
 * call writes STORED entries through ChunkedZipOutputStream into an in-memory buffer, returning
 * one chunk per call until it reports -1. On the receiving side, prepareWrite opens a pipe,
 * writeFiles pushes incoming bytes into its write end and starts UnzipStreamThread, which reads
 * entries from the read end and writes them to disk. writeFinish blocks on writeLatch until that
 * thread ends, and an exception the thread recorded is rethrown by the next writeFiles call. Both
 * sides use mFiles: it holds the paths to send, or the paths received.
 */
package com.vivo.notes.easyshare.io;

import android.os.ParcelFileDescriptor;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.NoteProvider;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

public class ZipStreamHandler {
    private static final int BUFFER_SIZE = 4096;
    /**
     * readFiles keeps filling while the buffered size plus one BUFFER_SIZE read stays below
     * CHUNK_SIZE, so a chunk stops growing once it holds 38912 - 4096 = 34816 bytes or more.
     */
    private static final int CHUNK_SIZE = 38912;
    private static final String TAG = "ZipStreamHandler";
    /**
     * Received entry names are remapped by these markers: a name containing RECORD_PATH goes to
     * the record folder, one containing NOTES_TEMP_FILE_PATH goes to the photo folder, and a file
     * name starting with FILE_PREFIX goes to the files directory.
     */
    private static final String RECORD_PATH = "/.vivoNotes/record";
    private static final String NOTES_TEMP_FILE_PATH = ".vivoNotes";
    private static final String FILE_PREFIX = "easy_transfer";

    /**
     * Stream of the file being sent; it stays open across readFiles calls until that file's end is
     * reached.
     */
    private BufferedInputStream bufferedFileInput = null;
    /**
     * Accumulates the checksum of the current entry's bytes and is reset whenever a new entry
     * starts.
     */
    private CRC32 crc32 = new CRC32();
    private ZipEntry mEntry = null;

    private ByteArrayOutputStreamWithoutCopy mByteArrayStream;
    private ChunkedZipOutputStream mZipOutPutStream;// 将压缩流转成zip流
    private byte[] mBufferBytes;// 每次拷贝文件buffer
    private List<String> mFiles;// 需要压缩的列表
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private UnzipStreamThread mUnzipStreamThread;
    /**
     * Counted down by the unzip thread when it exits; prepareWrite recreates it because a latch
     * cannot be reset.
     */
    private volatile CountDownLatch writeLatch = new CountDownLatch(1);

    /**
     * Sender state kept between readFiles calls: currentFile is the file in progress, isNewFile
     * means its entry is not yet open, more stays true until the end of the list has been seen,
     * endDeflater asks the next call to finish the archive, and filePos is the index of the next
     * path in mFiles.
     */
    File currentFile = null;
    boolean isNewFile = true;
    boolean more = true;

    boolean endDeflater = false;
    int  filePos = 0;

    private int mOffset = 0;
    private volatile boolean mUnZipThreadStarted = false;
    private volatile boolean mCancel = false;
    /**
     * Set by the unzip thread on failure and rethrown from writeFiles on the caller's thread.
     */
    private Exception mWriteException = null;

    /**
     * The unzip thread checks the flag only between entries, so both pipe ends are also closed to
     * cut off the transfer in progress.
     */
    public void cancel() {
        mCancel = true;
        NotesStaticUtils.closeQuietly(mInputStream);
        NotesStaticUtils.closeQuietly(mOutputStream);
    }

    /**
     * Reads zip entries from the pipe's read end and writes each file to disk, adding every
     * written file that exists afterwards to mFiles.
     */
    class UnzipStreamThread extends Thread {
        @Override
        public void run() {
            LogUtils.d(TAG, "UnzipStreamThread start");
            LogUtils.d(TAG, "doInBackground  mCancel:" + mCancel);

            try {
                // Waits 500 ms before reading; an interrupt only ends the wait early.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                LogUtils.d(TAG, "UnzipStreamThread sleep", e);
            }

            InputStream inputStream = mInputStream;
            ZipInputStreamWithoutCRC zipInputStream = new ZipInputStreamWithoutCRC(inputStream);
            ZipEntry zipEntry = null;
            BufferedOutputStream ouputStream = null;
            try {
                // An entry that none of the rewrites below moves must lie inside the app's own directory
                String appDir = NotesApplication.getInstance().getFilesDir().getParent();
                //获取ZipInputStream中的ZipEntry
                while ((zipEntry = zipInputStream.getNextEntry()) != null && !mCancel) {
                    String name = zipEntry.getName();
                    LogUtils.d(TAG, "DeCompress file: " + zipEntry.getName());
                    File file = new File(name);

                    if (zipEntry.isDirectory()) {
                        // Directory entries are created only when their path lies inside the app
                        // directory; other directory entries are passed over without a log.
                        if (!file.exists() && NoteProvider.isInsideFolder(appDir, name)) {
                            file.mkdirs();
                        }

                    } else {
                        ouputStream = null;
                        String fileName = file.getName();
                        // The RECORD_PATH test must come first, because that marker also contains
                        // NOTES_TEMP_FILE_PATH; these three branches keep only the last path
                        // component, e.g. a name ending in /.vivoNotes/record/a.amr becomes the
                        // record folder plus /a.amr.
                        if (name.contains(RECORD_PATH)) {
                            name = FileUtils.getInstance(NotesApplication.getInstance()).getRecordFilePath(RECORD_PATH) + File.separator + fileName;
                            file = new File(name);
                        } else if (name.contains(NOTES_TEMP_FILE_PATH)) {
                            name = FileUtils.getInstance(NotesApplication.getInstance()).getPhotoFilePath(NOTES_TEMP_FILE_PATH) + File.separator + fileName;
                            file = new File(name);
                        } else if (fileName.startsWith(FILE_PREFIX)) {
                            name = NotesApplication.getInstance().getFilesDir().getPath() + File.separator + fileName;
                            file = new File(name);
                        } else if (!NoteProvider.isInsideFolder(appDir, name)) {
                            LogUtils.d(TAG, "UnzipStreamThread skip entry outside app dir: " + name);
                            continue;
                        }
                        try {
                            //创建父路径文件
                            if (!file.exists()) {
                                File parentFile = file.getParentFile();
                                if (!parentFile.exists()) {

                                    parentFile.mkdirs();
                                }

                                file.createNewFile();
                            }

                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            ouputStream = new BufferedOutputStream(fileOutputStream);

                            int readCount = -1;
                            byte[] bufferBytes = new byte[BUFFER_SIZE * 10];
                            // Reads until the current entry's data ends; the next getNextEntry
                            // call then moves on to the following entry.
                            while ((readCount = zipInputStream.read(bufferBytes)) != -1) {
                                ouputStream.write(bufferBytes, 0, readCount);
                            }

                        } catch (Exception e) {
                            LogUtils.d(TAG, "UnzipStreamThread exception", e);
                            mWriteException = e;
                            break;
                        } finally {
                            if (ouputStream != null) {
                                ouputStream.close();
                            }

                            // Runs even after a failure, so a partly written file is still listed
                            // in mFiles.
                            if (file.exists()) {
                                mFiles.add(file.getAbsolutePath());
                            }
                        }

                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "run: unzip mutifiles fail");
                mWriteException = e;
            } finally {
                writeLatch.countDown();
                NotesStaticUtils.closeQuietly(zipInputStream);
                mUnZipThreadStarted = false;
                mCancel = false;
            }
            LogUtils.d(TAG, "deCompress end");
        }
    }

    /**
     * 准备开始压缩文件
     */
    public void prepareRead(List<String> files) {
        // Must run before readFiles: it resets the sender state so a fresh archive is produced,
        // and it keeps the given list itself as mFiles.
        mByteArrayStream = new ByteArrayOutputStreamWithoutCopy(CHUNK_SIZE);
        mZipOutPutStream = new ChunkedZipOutputStream(mByteArrayStream);
        mBufferBytes = new byte[BUFFER_SIZE];
        mFiles = files;
        LogUtils.d(TAG, "prepareRead files:");
        for (String file : files) {
            LogUtils.d(TAG, "file:" + file);
        }

        currentFile = null;
        isNewFile = true;
        more = true;
        filePos = 0;
        endDeflater = false;
    }

    /**
     * Must run before each receive, because it creates a new UnzipStreamThread and a Thread object
     * can be started only once; it also empties mFiles, which is the list prepareRead was given if
     * the sender ran first, and replaces any earlier pipe.
     */
    public void prepareWrite() throws IOException {
        ParcelFileDescriptor[] descriptors = ParcelFileDescriptor.createPipe();
        mCancel = false;
        if (mFiles != null) {
            mFiles.clear();
        } else {
            mFiles = new LinkedList<>();
        }

        mWriteException = null;
        writeLatch = new CountDownLatch(1);

        NotesStaticUtils.closeQuietly(mInputStream);
        NotesStaticUtils.closeQuietly(mOutputStream);
        mInputStream = new ParcelFileDescriptor.AutoCloseInputStream(descriptors[0]);
        mOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(descriptors[1]);
        mUnzipStreamThread = new UnzipStreamThread();
    }

    /**
     * 阻塞任务，读取匹配的文件信息，压缩给读文件
     */
    public int readFiles(byte[] bytes) throws IOException {
        // Returns the number of bytes copied into bytes, or -1 when nothing is left. A typical
        // run: one iteration takes the first path, the next opens its entry, and later ones copy
        // reads of up to 4096 bytes; after the last file, one call returns its remaining data, the
        // next finishes the archive, and the one after returns -1.
        mByteArrayStream.reset();
        if (mFiles == null || mFiles.size() == 0) {
            return -1;
        }

        while (mByteArrayStream.size() + BUFFER_SIZE < CHUNK_SIZE) {
            // Set on the previous call once the list was used up; the archive's closing data goes
            // into this chunk, and because currentFile is null and more is false afterwards, the
            // next call returns -1.
            if (endDeflater) {
                currentFile = null;
                mZipOutPutStream.finish();
                mZipOutPutStream.endDeflater();
                mZipOutPutStream.flush();
                endDeflater = false;
                break;
            }

            if (currentFile != null && currentFile.exists()) {
                if (isNewFile) {
                    mOffset = 0;
                    String fileName = currentFile.getAbsolutePath();
                    LogUtils.d(TAG, "file:" + currentFile.getName() + " start read");
                    // The entry name is the absolute path on this device, which the receiver then
                    // matches against its markers.
                    mEntry = new ZipEntry(fileName);
                    long fileLength = currentFile.length();
                    // The entry is opened with CRC 0 and both sizes equal to the file length;
                    // mEntry gets the real CRC only after all the data has passed through crc32.
                    mEntry.setCompressedSize(fileLength);
                    mEntry.setSize(fileLength);
                    mEntry.setCrc(0);
                    long time = currentFile.lastModified();
                    // The last-modified time is sent as the decimal digits of its millisecond
                    // value in UTF-8, so 1234567890123 becomes 13 bytes.
                    mEntry.setExtra(Long.toString(time).getBytes("UTF-8"));

                    // 4、创建文件的CRC32校验码
                    crc32.reset(); // 重置crc32

                    mEntry.setMethod(ZipEntry.STORED);
                    // 5、将ZipEntry加入ZipOutputStream中
                    mZipOutPutStream.putNextEntry(mEntry);

                    // 6、读取待压缩的文件并写入压缩包中
                    bufferedFileInput = new BufferedInputStream(new FileInputStream(currentFile));
                    isNewFile = false;
                }


                int b;
                // Each iteration reads at most BUFFER_SIZE bytes, which keeps each chunk near
                // CHUNK_SIZE.
                b = bufferedFileInput.read(mBufferBytes);
                if (b != -1) {
                    crc32.update(mBufferBytes, 0, b);
                    mZipOutPutStream.write(mBufferBytes, 0, b);
                } else {
                    isNewFile = true;
                    NotesStaticUtils.closeQuietly(bufferedFileInput);
                    bufferedFileInput = null;

                    mEntry.setCrc(crc32.getValue());
                    mZipOutPutStream.closeEntry();
                    LogUtils.d(TAG, "file:" + currentFile.getName() + " have read");

                    // Moves on to the next path; if that file does not exist, the next iteration
                    // falls into the isNewFile branch and skips it without an entry.
                    if (filePos < mFiles.size()) {
                        String path = mFiles.get(filePos++);
                        currentFile = new File(path);
                        more = true;
                    } else {
                        more = false;
                        endDeflater = true;
                        break;
                    }
                }

            } else if (isNewFile) {
                isNewFile = true;
                if (filePos < mFiles.size()) {
                    String path = mFiles.get(filePos++);
                    currentFile = new File(path);
                } else if (more) {
                    more = false;
                    endDeflater = true;
                    break;
                } else {
                    LogUtils.d(TAG, "readFiles: end of file list 1");
                    return -1;
                }
            } else {
                break;
            }

        }
        mZipOutPutStream.flush();
        // toByteArray copies the buffered bytes; System.arraycopy throws if the caller's array is
        // shorter than this chunk.
        byte[] bytes1 = mByteArrayStream.toByteArray();
        mByteArrayStream.reset();
        System.arraycopy(bytes1, 0, bytes, 0, bytes1.length);
        return bytes1.length;
    }


    /**
     * Closes the zip and buffer streams after the last readFiles call; prepareRead must run again
     * before another send.
     */
    public void readFinish() {
        NotesStaticUtils.closeQuietly(mZipOutPutStream);
        NotesStaticUtils.closeQuietly(mByteArrayStream);
    }

    /**
     * Rethrows the unzip thread's failure before sending more data, then writes into the pipe; the
     * thread is started only after the first write, and only if prepareWrite created one.
     */
    public void writeFiles(byte[] buffer, int offset, int len) throws Exception {
        if (mWriteException != null) {
            LogUtils.d(TAG, "writeFiles mWriteException:" + mWriteException);
            throw mWriteException;
        }

        mOutputStream.write(buffer, offset, len);
        if (!mUnZipThreadStarted && mUnzipStreamThread != null && !mUnzipStreamThread.isAlive()) {
            mUnZipThreadStarted = true;
            mUnzipStreamThread.start();
        }
    }

    /**
     * Waits only while the thread is marked started; the write end is closed only after the wait,
     * so the received data must end the thread's loop unless cancel closes the pipe. The stored
     * error is cleared so that the next transfer does not throw it.
     */
    public void writeFinish() {
        if (mUnZipThreadStarted) {
            try {
                writeLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        NotesStaticUtils.closeQuietly(mInputStream);
        NotesStaticUtils.closeQuietly(mOutputStream);
        mWriteException = null;
        LogUtils.d(TAG, "writeFinish");
    }
}

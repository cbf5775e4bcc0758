/*
 * Packs a list of files into one zip archive in the app's files directory and unpacks such an
 * archive back onto disk, with two test helpers that drive backup and restore through the share
 * handlers. packMultiFiles feeds each path through addFileToZip with one shared buffer, and
 * getZipFilePath returns the same archive location it writes. unPackMultiFiles walks the entries
 * and hands each to extractFileFromZip, which relocates app media paths and checks each file's
 * CRC. The two static counters are shared by both test callbacks, so they keep adding across
 * calls.
 */
package com.vivo.notes.easyshare;

import android.text.TextUtils;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.NoteProvider;
import app.util.FileUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FilePackingUtils {
    private static final String TAG = "FilePackingUtils";
    private static final String ZIP_FILE_NAME = "NotesTransFerData.zip";

    /**
     * 将指定路径的文件添加到指定的ZipOutputStream中
     *
     * @param fileName ：待添加的文件路径
     * @param zos      : 目的文件索引
     * @return : 是否添加成功
     */
    private static boolean addFileToZip(String fileName, ZipOutputStream zos, byte[] buffer, boolean compressRatioFlag) {
        FileInputStream fis = null;
        boolean isCompressEnd = false;
        File file = new File(fileName);
        if (!file.exists()) {
            return false;
        }
        try {
            CRC32 crc_32 = new CRC32();
            ZipEntry zipEntry = new ZipEntry(file.getPath());
            if (!compressRatioFlag) {
                zipEntry.setSize(file.length());
                zipEntry.setCompressedSize(file.length());
                zipEntry.setCrc(getFileCRCValue(fileName));
                zipEntry.setMethod(ZipEntry.STORED);
            }
            //为当前ZipEntry设置extra字段来存储文件的最后修改时间：
            zipEntry.setExtra(Long.toString(file.lastModified()).getBytes("UTF-8"));
            zos.putNextEntry(zipEntry);
            //读取要压缩的文件并将其添加到zip文件中
            fis = new FileInputStream(fileName);
            int length;
            // read returns -1 at end of stream, so the loop stops there; the buffer is nonzero in
            // length, so a zero-length read cannot repeat forever.
            while ((length = fis.read(buffer)) >= 0)
                zos.write(buffer, 0, length);

            zos.closeEntry();
            isCompressEnd = true;
        } catch (Exception e) {
            LogUtils.e(TAG,
                    "<addFileToZip> e:" + e + " msg:" + e.getMessage());
            e.printStackTrace();
        } finally {
            NotesStaticUtils.closeQuietly(fis);
        }
        return isCompressEnd;
    }

    /**
     * 解压zip文件中的单个文件到指定路径
     */
    private static void extractFileFromZip(ZipInputStream zis, ZipEntry zipEntry) {
        if (zis == null || zipEntry == null)
            return;
        BufferedOutputStream bos = null;
        CRC32 crc_64 = new CRC32();
        String filePath = zipEntry.getName();
        String fileName = zipEntry.getName();
        int method = zipEntry.getMethod();
        byte[] extra = zipEntry.getExtra();
        LogUtils.d(TAG, "DeCompress file: " + fileName + " method:" + method + " extra:" + new String(extra));
        File file = new File(filePath);
        if (!zipEntry.isDirectory()) {
            try {
                String name = file.getName();
                // The record check must run first: a path like ".../.vivoNotes/record/a.amr" also
                // contains ".vivoNotes" and would otherwise land in the photo directory. Both
                // branches keep only the base name and place it under the local directory from
                // FileUtils.
                if (filePath.contains("/.vivoNotes/record")) {
                    String path = FileUtils.getInstance(NotesApplication.getInstance()).getRecordFilePath("/.vivoNotes/record") + File.separator + name;
                    file = new File(path);
                } else if (filePath.contains(".vivoNotes")) {
                    String path = FileUtils.getInstance(NotesApplication.getInstance()).getPhotoFilePath(".vivoNotes") + File.separator + name;
                    file = new File(path);
                } else {
                    // Any other path is written only if it lies under the parent of the files
                    // directory (the app data directory); otherwise the entry is skipped and
                    // nothing is created.
                    if (!NoteProvider.isInsideFolder(NotesApplication.getInstance().getFilesDir().getParent(), filePath)) {
                        LogUtils.e(TAG, "<extractFileFromZip> skip entry outside app dir: " + filePath);
                        return;
                    }
                }
                // createNewFile is only reached when the file is absent; an existing file is
                // truncated and overwritten by the FileOutputStream.
                if (!file.exists()) {
                    File parentFile = file.getParentFile();
                    if (parentFile != null && !parentFile.exists()) parentFile.mkdirs();
                    file.createNewFile();
                }
                bos = new BufferedOutputStream(new FileOutputStream(file));
                int read = 0;
                byte[] buffer = new byte[1024 * 4];
                // The CRC is accumulated over exactly the bytes written, so it can be compared
                // with the CRC recorded in the entry.
                while ((read = zis.read(buffer)) != -1) {
                    crc_64.update(buffer, 0, read);
                    bos.write(buffer, 0, read);
                }
                LogUtils.d(TAG, "<extractFileFromZip> file:" + filePath + " crc1:" + zipEntry.getCrc() + "crc2:" + crc_64.getValue());

                // CRC校验不一致则删除解压出的文件
                if (zipEntry.getCrc() != crc_64.getValue()) file.delete();
            } catch (Exception e) {
                LogUtils.e(TAG,
                        "<extractFileFromZip> e:" + e.getClass().getName() + " msg:" + e.getMessage());
                e.printStackTrace();
            } finally {
                NotesStaticUtils.closeQuietly(bos);
            }
        }
        // Directory entries create the directory only; for file entries this is a no-op once the
        // file exists.
        if (zipEntry.isDirectory() && !file.exists()) file.mkdirs();
    }

    /**
     * Must match the location packMultiFiles writes to, since both build it from getFilesDir and
     * ZIP_FILE_NAME.
     */
    public static String getZipFilePath() {
        return NotesApplication.getInstance().getFilesDir().getPath() + File.separator + ZIP_FILE_NAME;
    }

    /**
     * 压缩多个文件到一个路径
     */
    public static String packMultiFiles(List<String> listPath, boolean compressRatioFlag) {
        boolean isComplete = false;
        if (listPath == null || listPath.size() == 0) return null;
        String zipFilePath = NotesApplication.getInstance().getFilesDir().getPath() +
                File.separator + ZIP_FILE_NAME;
        ZipOutputStream zos = null;
        byte[] buffer = new byte[1024];
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipFilePath));
            for (String str : listPath) {
                if (TextUtils.isEmpty(str)) continue;
                if (!addFileToZip(str, zos, buffer, compressRatioFlag)) return null;
            }
            // finish writes the central directory; without it the archive cannot be read back by
            // ZipInputStream.
            zos.finish();
            zos.flush();
            isComplete = true;
        } catch (Exception e) {
            LogUtils.e(TAG,
                    "<packMultiFiles> e:" + e + " msg:" + e.getMessage());
            e.printStackTrace();
        } finally {
            NotesStaticUtils.closeQuietly(zos);
        }
        return isComplete ? zipFilePath : null;
    }

    /**
     * 解压多个文件到指定路径
     */
    public static void unPackMultiFiles(String zipFilePath) {
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry zipEntry = null;
            while ((zipEntry = zis.getNextEntry()) != null) {
                extractFileFromZip(zis, zipEntry);
                // closeEntry skips any unread bytes so the next getNextEntry starts at the
                // following entry header.
                zis.closeEntry();
            }

        } catch (Exception e) {
            LogUtils.e(TAG,
                    "<unPackMultiFiles> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
        } finally {
            NotesStaticUtils.closeQuietly(zis);
        }
    }

    /**
     * Counted by callbacks from both testBackup and testRestore and never reset, so values
     * accumulate across runs.
     */
    private static int sCountEncrypted = 0;
    private static int sCountUnEncrypted = 0;

    /**
     * Logs index 1 of the count array as encrypted and index 0 as unencrypted, loads the stored
     * preference file, then starts the backup with a listener that counts encrypted and plain
     * notes separately.
     */
    public static void testBackup() {
        int[] aCount = EasyShareTransferSendHandler.getInstance().countNotesAndBillForShare();
        LogUtils.d(TAG, "testBackup encrypted:" + aCount[1] + " uncrypted:" + aCount[0]);
        EasyShareTransferSendHandler.getInstance().getStoredSpFile();
        EasyShareTransferSendHandler.getInstance().startBackUpNotes(new EasyShareTransferSendHandler.OnBackUpDatabaseListener() {
            @Override
            public void onBackUpdate(boolean secret) {
                if (secret) {
                    sCountEncrypted++;
                    LogUtils.d(TAG, "encrypted:" + sCountEncrypted);
                } else {
                    sCountUnEncrypted++;
                    LogUtils.d(TAG, "unencrypted:" + sCountUnEncrypted);
                }
            }
        }, 3);
    }

    /**
     * Restores database data with the same counting listener, then restores preference data.
     */
    public static void testRestore() {
        LogUtils.d(TAG, "testRestore");
        EasyShareTransferReceiveHandler.getInstance().restoreDbData(new EasyShareTransferReceiveHandler.OnRestoreDatabaseListener() {
            @Override
            public void onRestore(boolean secret) {
                if (secret) {
                    sCountEncrypted++;
                    LogUtils.d(TAG, "encrypted:" + sCountEncrypted);
                } else {
                    sCountUnEncrypted++;
                    LogUtils.d(TAG, "unencrypted:" + sCountUnEncrypted);
                }
            }
        }, 3);
        EasyShareTransferReceiveHandler.getInstance().restoreSPData();
    }

    /**
     * Returns 0 when the file is missing or reading fails; since an empty file's CRC32 is also 0,
     * callers cannot tell these cases apart.
     */
    private static long getFileCRCValue(String fileName) {
        CRC32 crc_64 = new CRC32();
        long retVal = 0;
        File file = new File(fileName);
        if (!file.exists())
            return retVal;

        FileInputStream fis = null;
        try {
             fis = new FileInputStream(file);
             int length = 0;
             byte[] buffer = new byte[1024];
             while ((length = fis.read(buffer)) >= 0)
                 crc_64.update(buffer, 0, length);

             LogUtils.d(TAG, "<getFileCRCValue> path:" + fileName + " crc:" + crc_64.getValue());
             retVal = crc_64.getValue();
        } catch (Exception e) {
            LogUtils.e(TAG,
                    "<getFileCRCValue> e:" + e.getClass().getName() + " msg:" + e.getMessage());
            e.printStackTrace();
        } finally {
            NotesStaticUtils.closeQuietly(fis);
        }
        return retVal;
    }
}

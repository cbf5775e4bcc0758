/*
 * Writes incoming files only on Android 12 or later, as decided by FileUtils. Names ending in
 * ".m4a" or ".wav" go to the record directory and all other names go to the picture directory. A
 * target whose canonical path leaves its base directory is refused. An existing file is replaced,
 * the stream is copied in 8 KiB chunks, and both streams are closed on the copy's success and
 * failure paths. The result is false for the version check, a refused path or an IOException; any
 * other throwable is rethrown after closing. getSharedPaths returns those two base directories for
 * any caller.
 */
package com.vivo.notes.cloud;

import com.evmerel.cloud.aidl.service.AbstractFileShareService;
import com.vivo.notes.NotesApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;
import app.util.LogUtils;

/**
 * Share endpoint for the cloud service. getSharedPaths lists the picture and record directories, and
 * writeFile writes incoming files into one of them.
 */
public class CloudFileShareService extends AbstractFileShareService {
    /**
     * Canonical paths resolve ".." and symbolic links. The separator is appended so that base
     * "/s/notes" does not accept "/s/notesX/a". Example: fileName "../x.jpg" under "/s/notes"
     * resolves to "/s/x.jpg", which lacks the prefix "/s/notes/" and is refused. The directory
     * itself never counts as inside, and an IOException counts as outside.
     */
    private boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return path.startsWith(prefix);
        } catch (IOException e) {
            LogUtils.errorWithThrowable("CloudFileShareService", "<isInsideDir> IOException: ", e);
            return false;
        }
    }

    /**
     * Takes the text from the last dot and compares it case-sensitively. "clip.m4a" is audio,
     * while "clip.M4A" and a name with no dot (extension "") are not, so both go to the picture
     * directory.
     */
    private boolean isAudioFile(String name) {
        String endStr = name.lastIndexOf(".") < 0 ? "" : name.substring(name.lastIndexOf("."));
        if (".m4a".equals(endStr)) {
            return true;
        }
        if (".wav".equals(endStr)) {
            return true;
        }
        return false;
    }

    // Writes the incoming stream to the picture or record directory under the given file name
    @Override
    public boolean writeFile(String fileName, InputStream in) {
        FileOutputStream fos = null;
        boolean isSuccess = true;
        // On this path and on a refused path the input stream is returned unread and unclosed.
        if (!FileUtils.isAndroid12OrLater()) {
            return false;
        }
        FileUtils fu = FileUtils.getInstance(NotesApplication.getInstance());
        String filePath = "";
        String baseDir;
        if (isAudioFile(fileName)) {
            baseDir = fu.getRecordFilePath("/.vivoNotes/record");
        } else {
            baseDir = fu.getPhotoFilePath(".vivoNotes");
        }
        // filePath starts empty, so this is just baseDir + "/" + fileName, e.g. "<base>/a.jpg".
        filePath = (filePath + baseDir) + "/" + fileName;
        LogUtils.debug("CloudFileShareService", "----------test-------------- <write filePath>: " + filePath);
        File f = new File(filePath);
        // Checked before the delete below, so no file outside the base directory is removed.
        if (!isInsideDir(new File(baseDir), f)) {
            LogUtils.error("CloudFileShareService", "<writeFile> file outside shared directory, fileName: " + fileName);
            return false;
        }
        // The result of delete is not checked; opening a FileOutputStream on an existing file
        // truncates it anyway.
        if (f.exists()) {
            f.delete();
        }
        byte[] buffer = new byte[8192];
        try {
            fos = new FileOutputStream(f);
            while (true) {
                // Each read returns -1 at end of stream or 0 to 8192 bytes, and only that many
                // bytes are written.
                int byteNum = in.read(buffer);
                if (byteNum == -1) {
                    break;
                }
                fos.write(buffer, 0, byteNum);
            }
            fos.flush();
            try {
                // A failure here is only logged; isSuccess stays true because every byte was
                // already written and flushed.
                fos.close();
                in.close();
            } catch (IOException e) {
                LogUtils.errorWithThrowable("CloudFileShareService", "<writeFile> IOException e2: ", e);
            }
        } catch (IOException e2) {
            LogUtils.errorWithThrowable("CloudFileShareService", "<writeFile> IOException e1: ", e2);
            isSuccess = false;
            try {
                if (fos != null) {
                    fos.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                LogUtils.errorWithThrowable("CloudFileShareService", "<writeFile> IOException e2: ", e);
            }
        } catch (Throwable th) {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e3) {
                LogUtils.errorWithThrowable("CloudFileShareService", "<writeFile> IOException e2: ", e3);
            }
            throw th;
        }
        LogUtils.debug("CloudFileShareService", "<writeFile> isSuccess: " + isSuccess + ", fileName\uff1a " + fileName);
        return isSuccess;
    }

    // Directories shared with the cloud service
    @Override
    public List<String> getSharedPaths(String packageName) {
        // Same two base directories that writeFile writes into: pictures first, then records.
        FileUtils fu = FileUtils.getInstance(NotesApplication.getInstance());
        // packageName is not consulted; every caller gets the same list.
        String picSharedPath = fu.getPhotoFilePath(".vivoNotes");
        LogUtils.debug("CloudFileShareService", "<addShareFilePath> picDir: " + picSharedPath);
        String recordSharedPath = fu.getRecordFilePath("/.vivoNotes/record");
        LogUtils.debug("CloudFileShareService", "<addShareFilePath> recDir: " + recordSharedPath);
        List<String> paths = new ArrayList();
        paths.add(picSharedPath);
        paths.add(recordSharedPath);
        return paths;
    }
}

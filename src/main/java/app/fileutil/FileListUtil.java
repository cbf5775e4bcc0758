/*
 * Flattens a directory tree into a list of absolute paths of its non-directory entries by
 * recursing into each child.
 */
package app.fileutil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

public class FileListUtil {
    public static List<String> listFilesRecursively(String path) {
        List<String> filePathList = new ArrayList<>();
        File file = new File(path);

        // A missing path or a plain file comes back as its own single entry, which ends the
        // recursion at leaves, so even a missing top-level path yields one entry.
        if (!file.exists() || !file.isDirectory()) {
            filePathList.add(file.getAbsolutePath());
            return filePathList;
        }

        File[] files = file.listFiles();
        // listFiles returns null when the directory cannot be read, and then that folder adds
        // nothing.
        if (files == null) {
            VLog.d("FileUtil", "getAllFilesByFolder: files is null");
            return filePathList;
        }

        for (File fileItem : files) {
            filePathList.addAll(listFilesRecursively(fileItem.getAbsolutePath()));
        }

        return filePathList;
    }
}

/*
 * Shares files with another package by granting it URI permissions through this app's
 * FileProvider. authorizeFolderFiles expands each folder into its files with FileListUtil, then
 * passes that list to grantFileUriPermissions with read access only. For each file, a content URI
 * is built under an authority made from the app's package name, and that URI is granted to the
 * target package. The expanded list is returned so the caller can see which paths were covered.
 */
package app.fileutil;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

public class FileProviderUtil {
    public static void grantFileUriPermissions(Context context, String targetPkg, List<String> fileList, int flags) {
        if (context == null) {
            VLog.d("FileProviderUtil", "authorization: context is null");
            return;
        }

        if (fileList == null || fileList.isEmpty()) {
            VLog.d("FileProviderUtil", "authorization: fileList is empty");
            return;
        }

        // Each path is handled on its own, but getUriForFile throws IllegalArgumentException for a
        // file outside the provider's configured paths, and that stops the rest of the loop.
        for (String filePath : fileList) {
            File file = new File(filePath);

            // The authority is this app's package name plus ".fileprovider", the FileProvider that
            // the manifest declares.
            String fileProviderPath = AppPackageUtil.getAppPackageName(context) + ".fileprovider";

            Uri uriForFile = FileProvider.getUriForFile(context, fileProviderPath, file);
            context.grantUriPermission(targetPkg, uriForFile, flags);

            VLog.d("FileProviderUtil", "authorization: "  + uriForFile + "  filePath = " + filePath);
        }
    }

    public static ArrayList<String> authorizeFolderFiles(Context context, String targetPkg, List<String> folders) {
        ArrayList<String> fileList = new ArrayList<>();

        // A null or empty folder list returns an empty list and grants nothing.
        if (folders == null || folders.size() == 0) {
            VLog.w("FileProviderUtil", "authorizeFileSharePermissions: folders is empty");
            return fileList;
        }

        for (String folder : folders) {
            fileList.addAll(FileListUtil.listFilesRecursively(folder));
        }

        VLog.d("FileProviderUtil", "authorizeFileSharePermissions: fileList size = " + fileList.size());

        grantFileUriPermissions(context, targetPkg, fileList, Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return fileList;
    }
}

/*
 * Resolves and creates the app's storage locations (internal and external volume roots,
 * app-specific documents, pictures and music directories, and a hidden notes folder), builds
 * timestamped file names, and reads, writes, copies and deletes files. A single instance, built by
 * getInstance, fills the static path fields once in its constructor, so the static helpers that
 * read internalStoragePath depend on that having happened. The root-path getters pick app-specific
 * directories on Android 10 and later and the internal volume before that. The directory getters
 * append a name to a root and create the folder with mkdirs. Ejecting media drops the instance, so
 * the next getInstance call rebuilds every path.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.vivo.notes.common.StorageManagerWrapper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {

    private static final String TAG = "FileUtils";
    /**
     * Set by getInstance and cleared by mediaReceiver on media eject; volatile so the unlocked
     * first check in getInstance sees a fully built object.
     */
    private static volatile FileUtils instance = null;
    /**
     * Hidden folder on the primary external storage; getExternalFilePath creates it on first use.
     */
    public static final String notesRootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.vivoNotes";
    /**
     * Written only by the constructor from the storage volume list; stays null if no volume of
     * this type is found.
     */
    private static String externalStoragePath;
    /**
     * Root of the internal volume, read by isInternalFileExists, createPhoneDir, createPhoneFile
     * and the root getters before Android 10; it is null until the first instance is built.
     */
    private static String internalStoragePath;
    Context appContext;
    /**
     * Together with picturesPath and musicPath, filled by initScopedStoragePaths and returned by
     * the root getters on Android 10 and later.
     */
    private static String documentsPath;
    private static String picturesPath;
    private static String musicPath;
    /**
     * Matches one emoji-like code point or short sequence: many forms take an optional U+FE0F
     * variation selector, keycaps are [#*0-9] then optional FE0F then 20E3, and regional indicator
     * letters match one or two at a time; used by findEmojiStart.
     */
    private static Pattern emojiPattern = Pattern.compile("(?:[\\x{1F300}-\\x{1F5FF}]|[\\x{1F900}-\\x{1F9FF}]|[\\x{1F600}-\\x{1F64F}]|[\\x{1F680}-\\x{1F6FF}]|[\\x{2600}-\\x{26FF}]\\x{FE0F}?|[\\x{2700}-\\x{27BF}]\\x{FE0F}?|\\x{24C2}\\x{FE0F}?|[\\x{1F1E6}-\\x{1F1FF}]{1,2}|[\\x{1F170}\\x{1F171}\\x{1F17E}\\x{1F17F}\\x{1F18E}\\x{1F191}-\\x{1F19A}]\\x{FE0F}?|[#*0-9]\\x{FE0F}?\\x{20E3}|[\\x{2194}-\\x{2199}\\x{21A9}-\\x{21AA}]\\x{FE0F}?|[\\x{2B05}-\\x{2B07}\\x{2B1B}\\x{2B1C}\\x{2B50}\\x{2B55}]\\x{FE0F}?|[\\x{2934}\\x{2935}]\\x{FE0F}?|[\\x{3030}\\x{303D}]\\x{FE0F}?|[\\x{3297}\\x{3299}]\\x{FE0F}?|[\\x{1F201}\\x{1F202}\\x{1F21A}\\x{1F22F}\\x{1F232}-\\x{1F23A}\\x{1F250}\\x{1F251}]\\x{FE0F}?|[\\x{203C}\\x{2049}]\\x{FE0F}?|[\\x{25AA}\\x{25AB}\\x{25B6}\\x{25C0}\\x{25FB}-\\x{25FE}]\\x{FE0F}?|[\\x{00A9}\\x{00AE}]\\x{FE0F}?|[\\x{2122}\\x{2139}]\\x{FE0F}?|\\x{1F004}\\x{FE0F}?|\\x{1F0CF}\\x{FE0F}?|[\\x{231A}\\x{231B}\\x{2328}\\x{23CF}\\x{23E9}-\\x{23F3}\\x{23F8}-\\x{23FA}]\\x{FE0F}?)");
    /**
     * True when Build.TYPE is "eng"; it gates the verbose log in createPhoneFile.
     */
    public final Boolean isEngBuild = Build.TYPE.equals("eng");
    /**
     * Guards registerMediaReceiver against registering twice; reset by mediaReceiver after it
     * unregisters.
     */
    private boolean receiverRegistered = false;
    /**
     * Per-instance suffix for createImageFileNameWithMillis, so names made in the same millisecond
     * still differ; it starts again at 0 when a new instance replaces this one after an eject.
     */
    private AtomicInteger photoCounter = new AtomicInteger(0);
    /**
     * Only ACTION_MEDIA_EJECT changes state; ACTION_MEDIA_MOUNTED is just logged.
     */
    private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
                // Dropping the singleton makes the next getInstance build a fresh object, which
                // re-reads the volume paths and registers a new receiver; this object's own fields
                // are left as they are.
                instance = null;
                appContext.unregisterReceiver(this);
                receiverRegistered = false;
            }

            LogUtils.debug(TAG, "onReceive,action = " + action);
        }
    };

    /**
     * appContext must be set first, because registerMediaReceiver and initScopedStoragePaths both
     * use it.
     */
    private FileUtils(Context ctx) {
        this.appContext = ctx.getApplicationContext();

        registerMediaReceiver();
        StorageManagerWrapper storageManagerWrapper = StorageManagerWrapper.getInstance(appContext);
        String[] volumePaths = storageManagerWrapper.getVolumePaths();

        // 遍历所有的存储路径
        for (String str : volumePaths) {
            // Each volume is classified by type. If several volumes share a type, the last one in
            // the list wins, and a type with no match leaves its field unchanged.
            if (storageManagerWrapper.getStorageType(str) == StorageManagerWrapper.StorageType.InternalStorage) {
                internalStoragePath = str;
            } else if (storageManagerWrapper.getStorageType(str) == StorageManagerWrapper.StorageType.ExternalStorage) {
                externalStoragePath = str;
            }
        }

        initScopedStoragePaths();
    }

    /**
     * Returns the text before the first emoji match, or null when there is none. For "ab" followed
     * by U+1F600 and "c" the result is "ab", and an emoji at index 0 gives "".
     */
    public static String substringBeforeEmoji(String input) {
        int emojiIndex = findEmojiStart(input);
        if (emojiIndex == -1) {
            return null;
        }
        return input.substring(0, emojiIndex);
    }

    /**
     * getExternalFilesDir can return null when shared storage is unavailable. Each directory then
     * falls back to a path built from the external storage root, the app's Android/data files
     * folder and the standard directory name, so none of the three fields is left null.
     */
    private void initScopedStoragePaths() {
        File documentsDir = appContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File picturesDir;
        File musicDir;
        String privatePrefix = Environment.getExternalStorageDirectory().getAbsolutePath() +
                "/Android/data/com.vivo.notes/files/";
        if (documentsDir != null) {
            documentsPath = documentsDir.getAbsolutePath();
        } else {
            documentsPath = privatePrefix + Environment.DIRECTORY_DOCUMENTS;
            LogUtils.error(TAG, "<initScopedStoragePath> documentsDir is null, sDocumentsPath: " + documentsPath);
        }

        picturesDir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (picturesDir != null) {
            picturesPath = picturesDir.getAbsolutePath();
        } else {
            picturesPath = privatePrefix + Environment.DIRECTORY_PICTURES;
            LogUtils.error(TAG, "<initScopedStoragePath> picturesDir is null, sPicturesPath: " + picturesPath);
        }

        musicDir = appContext.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (musicDir != null) {
            musicPath = musicDir.getAbsolutePath();
        } else {
            musicPath = privatePrefix + Environment.DIRECTORY_MUSIC;
            LogUtils.error(TAG, "<initScopedStoragePath> musicDir is null, sMusicPath: " + musicPath);
        }
    }

    /**
     * 是否为安卓12及以上系统
     */
    public static boolean isAndroid12OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * 内置存储路径下的文件是否存在
     *
     * @param filePath 相对路径. */
    public static boolean isInternalFileExists(String filePath) {
        // The path is relative to internalStoragePath; before any instance exists that field is
        // null, and the path then starts with "null/".
        File normalFile = new File(internalStoragePath + "/" + filePath);
        return normalFile.exists();
    }

    /**
     * 图片对应的私有路径文件是否存在
     *
     * @param filePath 图片路径. */
    public static boolean isPrivatePhotoExists(String filePath) {
        // Takes a full path as given, unlike isInternalFileExists; exists() is called twice, once
        // for the log and once for the result.
        File privPhotoFile = new File(filePath);
        LogUtils.debug(TAG, "filePath:" + filePath + " isPrivPhotoFileExist:" + privPhotoFile.exists());
        return privPhotoFile.exists();
    }

    /**
     * 注册存储的监听.
     */
    private void registerMediaReceiver() {
        if (receiverRegistered) {
            LogUtils.debug(TAG, "already register observer");
            return;
        }
        // Media mount and eject broadcasts carry a file: URI, and an IntentFilter with no data
        // scheme does not match intents that have data, so addDataScheme("file") is what lets this
        // receiver fire.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addDataScheme("file");
        appContext.registerReceiver(mediaReceiver, intentFilter);
        receiverRegistered = true;
    }

    /**
     * 复制文件
     */
    public static void copyFile(File sourceFile, File targetFile) {
        // Copies the whole source in one transferTo call. A FileNotFoundException or IOException
        // is only logged, so the caller gets no signal of failure and a failed transfer can leave
        // the target empty or partial.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(targetFile);
            FileChannel src = fis.getChannel();

            // 得到对应的文件通道
            FileChannel dst = fos.getChannel();
            // Transfers from position 0 for src.size() bytes, which is the full length of the
            // source at this moment.
            src.transferTo(0, src.size(), dst);
        } catch (FileNotFoundException e) {
            LogUtils.errorWithThrowable(TAG, "---copyFile FileNotFoundException:", e);
        } catch (IOException e) {
            LogUtils.errorWithThrowable(TAG, "---copyFile IOException:", e);
        } finally {
            // The two streams are closed in separate try blocks, so a failure closing the input
            // still lets the output close.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "---copyFile InputStream.close Exception:", e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "---copyFile OutputStream.close Exception:", e);
                }
            }
        }
    }

    /**
     * Android 12以下使用的方法
     *
     * @param sourceFile 原文件
     * @param targetFile 目标文件 */
    public static void copyFileLegacy(File sourceFile, File targetFile) {
        // Does nothing on Android 12 and later; below that it delegates to copyFile.
        if (isAndroid12OrLater()) {
            return;
        }
        copyFile(sourceFile, targetFile);
    }

    /**
     * 返回给定目录的可用空间.
     * <p>
     * 可用块数乘以块大小得到可用字节数。
     *
     * @param path 查询可用空间的路径
     * @return 可用字节数，出错时为0
     */
    public static long getAvailableSize(String path) {
        // Example: 1,000 free blocks of 4,096 bytes give 4,096,000. A bad path makes StatFs throw
        // and 0 is returned, the same value as for a full disk.
        long size = 0;
        try {
            StatFs statFs = new StatFs(path);
            size = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            LogUtils.debug(TAG, "getAvailableSize error");
        }
        return size;
    }

    /**
     * 文件目录和文件名拼接
     *
     * @param filePath 文件路径
     * @return notesRootPath/文件名
     */
    public static String getExternalFilePath(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        // "a/b.txt" becomes notesRootPath + "/b.txt"; a name with no "/" is appended as it is,
        // since getFileName returns it whole then.
        String newFilePath = notesRootPath + "/" + FileUtils.getFileName(filePath);

        // 检查这个目录是否存在，如果不存在则创建
        File folder = new File(notesRootPath);
        // Creates the hidden folder on demand. A failing mkdirs returns false without throwing, so
        // the path is returned even when the folder could not be made.
        if (!folder.exists()) {
            try {
                folder.mkdirs();
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "getExternalFilePath Exception:", e);
            }
        }

        return newFilePath;
    }

    public static int findEmojiStart(String input) {
        // input must be non-null. start() is a UTF-16 char index, so for "a" followed by U+1F600
        // the result is 1.
        Matcher matcher = emojiPattern.matcher(input);
        return matcher.find() ? matcher.start() : -1;
    }

    /**
     * 根据文件路径获取文件名
     *
     * @param filePath 文件路径
     * @return 文件名
     */
    public static String getFileName(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        int lastIndex = filePath.lastIndexOf("/");
        // A path without "/" returns the whole string; a trailing "/" gives
        // "".
        if (lastIndex == -1) {
            return filePath;
        }
        return filePath.substring(lastIndex + 1);
    }

    /**
     * Use single instance.
     *
     * @param context Context.
     * @return Instance of FileUtils. */
    public static FileUtils getInstance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from building two objects.
        if (instance == null) {
            synchronized (FileUtils.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later contexts are ignored until an
                    // eject clears the instance.
                    instance = new FileUtils(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 使用日期生成文件夹或文件名称（yyyyMMddHHmmss）
     */
    public String generateTimeFileName(Context context) {
        // Both formatters use the same Date, so the day and time come from one instant; 2024-03-05
        // 14:07:09 gives "20240305140709".
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("HHmmss");

        String day = sdfDate.format(date);

        // With the cloud switch on, the first occurrence of the current calendar year in the day
        // string is replaced by the year plus 543, so the example becomes "25670305140709".
        if (NotesStaticUtils.isCloudSwitchOn(context)) {
            Calendar cal = Calendar.getInstance();
            int christianYear = cal.get(Calendar.YEAR);
            day = day.replaceFirst(Integer.toString(christianYear), Integer.toString(christianYear + 543));
        }

        return day + sdfTime.format(date);
    }

    /**
     * 存放涂鸦临时图片的路径
     *
     * @param timeFileName 文件名
     * @return 文件路径
     */
    public String getTuyaTempFilePath(String timeFileName) {
        // The result is getPhotoRootPath plus the name, and it is created as a directory, not a
        // file.
        final String filePath = getPhotoRootPath() + "/" + timeFileName;
        File file = new File(filePath);

        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "---getTuyaTempFilePath Exception !---", e);
            }
        }

        return filePath;
    }

    /**
     * Inserts a MediaStore row named displayName into the given collection, with relativePath as
     * its folder in shared storage. Returns the new content Uri, or null if the resolver inserts
     * nothing.
     */
    public Uri insertMediaUri(Uri collection, String displayName, String mimeType, String relativePath) {
        ContentResolver cr = appContext.getContentResolver();
        ContentValues cValues = new ContentValues();
        cValues.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        cValues.put(MediaStore.MediaColumns.TITLE, displayName);
        cValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        cValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        return cr.insert(collection, cValues);
    }

    /**
     * 写文件到手机中
     *
     * @param filePath      路径
     * @param newFileName   新文件名称
     * @param stringContent 书写内容
     * @return 是否成功
     */
    public boolean writeToPhone(String filePath, String newFileName, String stringContent) {
        // Returns true only after the text is written and flushed; any exception on either branch
        // is logged and gives false.
        FileOutputStream fileOS = null;
        BufferedWriter buf = null;
        try {
            // Android 12及以上通过MediaStore写入下载目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later the file goes through MediaStore into Download/Notes, so
                // filePath is not used on this branch.
                Uri uri = insertMediaUri(MediaStore.Downloads.EXTERNAL_CONTENT_URI, newFileName, "text/plain", "Download/Notes");
                LogUtils.debug(TAG, "<writeToPhone> uri：" + uri);
                ParcelFileDescriptor parcelFileDescriptor = appContext.getContentResolver().openFileDescriptor(uri, "w");
                fileOS = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor);
            } else {
                // Below Android 12 the folder and file sit under the internal volume root. The
                // stream opens in append mode, so writing to an existing name adds to its end.
                createPhoneDir(filePath);
                File file = createPhoneFile(filePath + "/" + newFileName);
                fileOS = new FileOutputStream(file, true);
            }
            buf = new BufferedWriter(new OutputStreamWriter(fileOS));
            ArrayList<String> stringArrayList = new ArrayList<>();
            // Strips characters whose code point lies between U+1F004 and U+1F6C5 inclusive. Each
            // such character is read as the two chars at i and i+1, collected, and then every
            // occurrence is removed, so "hi" followed by U+1F600 becomes "hi". At i+1 codePointAt
            // returns the lone low surrogate, which is outside the range, so each occurrence is
            // collected once.
            for (int i = 0; i < stringContent.length(); i++) {
                int codePoint = stringContent.codePointAt(i);
                if (codePoint > 0x1F003 && codePoint < 0x1F6C6) {
                    stringContent.indexOf(codePoint);
                    stringArrayList.add(stringContent.charAt(i) + "" + stringContent.charAt(i + 1));
                }
            }
            LogUtils.debug(TAG, "the stringArrayList size is " + stringArrayList.size());
            // Repeated entries do no harm, because replace on text that has already been stripped
            // finds nothing.
            for (int i = 0; i < stringArrayList.size(); i++) {
                stringContent = stringContent.replace(stringArrayList.get(i), "");
            }
            stringArrayList.clear();
            buf.write(stringContent);
            buf.flush();
            return true;
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "---writeToSDCard Exception !---", e);
            return false;
        } finally {
            // Closing the writer also closes the stream under it; fileOS is closed separately in
            // case the writer was never created.
            if (buf != null) {
                try {
                    buf.close();
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "writeToPhone=buf.close()==Exception", e);
                }
            }
            if (fileOS != null) {
                try {
                    fileOS.close();
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "writeToPhone=fileOS.close()==Exception", e);
                }
            }
        }
    }

    /**
     * 在手机上创建文件目录
     *
     * @param dirPath 文件目录路径
     * @return 文件
     */
    public File createPhoneDir(String dirPath) {
        // Uses mkdir, not mkdirs, so only the last level is made; the File is returned whether or
        // not creation succeeded.
        File dir = new File(getInternalRootPath() + "/" + dirPath);
        dir.mkdir();
        return dir;
    }

    /**
     * 在手机上创建文件
     *
     * @param filePath 文件路径
     * @return 文件
     */
    public File createPhoneFile(String filePath) throws IOException {
        // The path is relative to the internal volume root. The scan broadcast goes out only when
        // createNewFile made a new file; an existing file is returned as is, and an IOException
        // from createNewFile reaches the caller.
        File file = new File(getInternalRootPath() + "/" + filePath);
        if (file.createNewFile()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
            intent.setData(uri);
            appContext.sendBroadcast(intent);
        }
        if (isEngBuild) {
            LogUtils.verbose(TAG, "createPhoneFile====" + file.toString());
        }
        return file;
    }

    /**
     * 生成Provider Uri.
     *
     * @param activity Activity.
     * @param intent   相应的Intent.
     * @param photo    图片.
     * @param flag     授予的权限.
     * @return Provider Uri. */
    @SuppressLint({"QueryPermissionsNeeded", "WrongConstant"})
    public Uri createPhotoFileProviderUri(Activity activity, Intent intent, File photo, int flag) {
        // Builds a content Uri for photo through the FileProvider authority, then grants flag to
        // the package of every activity that can handle intent, so whichever one is chosen can
        // open it; null entries are skipped. photo must lie under a path the provider is set up to
        // share, or getUriForFile throws.
        final String providerAuth = "com.vivo.notes.fileprovider";
        Uri providerUri = FileProvider.getUriForFile(appContext, providerAuth, photo);
        List<ResolveInfo> resInfoList = activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            if (resolveInfo != null) {
                activity.grantUriPermission(resolveInfo.activityInfo.packageName,
                        providerUri, flag);
            }
        }
        LogUtils.debug(TAG, "<createPhotoFileProviderUri> uri: " + providerUri);
        return providerUri;
    }

    @SuppressLint("WrongConstant")
    public Uri createPhotoFileProviderUriForPackage(Activity activity, String packageName, File photo, int flag) {
        // Builds the same kind of Uri as createPhotoFileProviderUri, but grants flag to one named
        // package instead of every matching activity.
        final String providerAuth = "com.vivo.notes.fileprovider";
        Uri providerUri = FileProvider.getUriForFile(appContext, providerAuth, photo);
        activity.grantUriPermission(packageName, providerUri, flag);
        LogUtils.debug(TAG, "<createPhotoFileProviderUri> 1 uri: " + providerUri);
        return providerUri;
    }

    /**
     * 授予URI写权限.
     *
     * @param activity Activity.
     * @param intent   相应的Intent.
     * @param filePath 图片路径.
     * @return Provider Uri. */
    @SuppressLint("QueryPermissionsNeeded")
    public Uri grantPhotoUriPermissions(Activity activity, Intent intent, String filePath) {
        // Creates an empty file first if none exists. A failure there is only logged, and the Uri
        // is still built and given write access for every activity that handles intent.
        File photo = new File(filePath);
        if (!photo.exists()) {
            try {
                photo.createNewFile();
            } catch (IOException e) {
                LogUtils.errorWithThrowable(TAG, "---mPhotoFile.createNewFile() Exception !---", e);
            }
        }
        final String providerAuth = "com.vivo.notes.fileprovider";
        Uri providerUri = FileProvider.getUriForFile(appContext, providerAuth, photo);
        List<ResolveInfo> resInfoList = activity.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            if (resolveInfo != null) {
                activity.grantUriPermission(resolveInfo.activityInfo.packageName,
                        providerUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        }
        return providerUri;
    }

    /**
     * 删除指定位置的文件.
     *
     * @param filePath 文件路径.
     * @return 删除成功返回true.
     */
    public boolean deleteFile(String filePath) {
        // Returns false for null, empty or blank paths, for missing files and for directories.
        // Only a regular file is deleted, and the result is delete()'s own.
        if (filePath == null || TextUtils.isEmpty(filePath)
                || filePath.trim().equals("")) {
            return false;
        }
        boolean deleteResult = false;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            deleteResult = file.delete();
            if (deleteResult) {
                LogUtils.verboseIfEnabled(TAG, "del " + filePath + " successful.");
            } else {
                LogUtils.verboseIfEnabled(TAG, "del " + filePath + " failed.");
            }
        }
        return deleteResult;
    }

    /**
     * Creates a doc file name.
     * e.g. "DOC" + "_" + "20150706" + "_" + "114355" + "00".
     *
     * @return The date file name. */
    public String createDocumentFileName(Context context) {
        Date date = new Date(System.currentTimeMillis());
        // The quoted 'DOC' is literal text. "SS" prints milliseconds with at least two digits, so
        // 5 ms gives "05" and 123 ms gives "123".
        SimpleDateFormat sdfDate = new SimpleDateFormat("'DOC'_yyyyMMdd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("_HHmmssSS");
        String docFileName = NotesStaticUtils.toBuddhistYear(context, sdfDate.format(date))
                + sdfTime.format(date);
        return docFileName;
    }

    /**
     * 获取文档文件存放的路径.
     *
     * @param dirPath 文件路径
     * @return 文件路径.
     */
    public String getDocumentFilePath(String dirPath) {
        // Appends dirPath under the documents root and creates every missing level.
        final String filePath = getDocumentFileRootPath() + "/" + dirPath;
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "---getDocumentFileRootPath Exception !---", e);
            }
        }
        return filePath;
    }

    /**
     * 获取文档文件根路径，Android 10.0及以上取应用程序私有目录。
     *
     * @return documentsPath .
     */
    public String getDocumentFileRootPath() {
        // Android 10 (Q) and later use the app-specific Documents directory; earlier versions use
        // the internal volume root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return documentsPath;
        } else {
            return internalStoragePath;
        }
    }

    /**
     * 获取内部拍照图片文件根路径.
     *
     * @param dirPath 本地文件路径
     * @return 内置图片路径
     */
    public String getInternalPhotoFilePath(String dirPath) {
        // Always under the internal volume root, whatever the Android version, unlike
        // getPhotoFilePath.
        final String filePath = getInternalRootPath() + "/" + dirPath;
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "---getPhotoFilePath Exception !---", e);
            }
        }
        return filePath;
    }

    /**
     * 获取录音文件根路径，Android10.0及以上取应用程序私有目录。
     *
     * @return musicPath.
     */
    public String getMusicRootPath() {
        // Same split as getDocumentFileRootPath, but with the app-specific Music directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return musicPath;
        } else {
            return internalStoragePath;
        }
    }

    /**
     * 获取内置存储路径
     *
     * @return filePath.
     */
    public String getInternalRootPath() {
        return internalStoragePath;
    }

    /**
     * Creates an image file name.
     * e.g. "IMG" + "_" + "20150706" + "_" + "114355".
     *
     * @return The date file name. */
    public String createImageFileName(Context context) {
        // Precision stops at seconds, so two calls in the same second return the same name;
        // createImageFileNameWithMillis adds milliseconds and a counter for that case.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdfDate = new SimpleDateFormat("'IMG'_yyyyMMdd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("_HHmmss");

        String day = sdfDate.format(date);

        // Same year replacement as generateTimeFileName; for example, "IMG_20240305" becomes
        // "IMG_25670305".
        if (NotesStaticUtils.isCloudSwitchOn(context)) {
            Calendar cal = Calendar.getInstance();
            int christianYear = cal.get(Calendar.YEAR);
            day = day.replaceFirst(Integer.toString(christianYear), Integer.toString(christianYear + 543));
        }

        return day + sdfTime.format(date);
    }

    /**
     * Creates an image file name.
     * e.g. "IMG" + "_" + "20150706" + "_" + "114355" + "00" + "_" + counter.
     * <p>
     * 添加毫秒和计数器，避免多张图片文件名重复
     * </p>
     *
     * @return The date file name. */
    public String createImageFileNameWithMillis(Context context) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdfDate = new SimpleDateFormat("'IMG'_yyyyMMdd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("_HHmmssSS");
        // Example: "IMG_20150706" + "_11435500" + "_3" when the counter held 3. getAndIncrement is
        // atomic, so concurrent callers on one instance get distinct counter values.
        String imageFileName = NotesStaticUtils.toBuddhistYear(context, sdfDate.format(date))
                + sdfTime.format(date) + "_" + photoCounter.getAndIncrement();
        LogUtils.debug(TAG, "getPhotoFileNameWithMillisecond " + imageFileName);
        return imageFileName;
    }

    /**
     * 获取照片路径根路径，Android 10.0及以上取应用程序私有目录。
     *
     * @return picturesPath.
     */
    public String getPhotoRootPath() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return picturesPath;
        } else {
            return internalStoragePath;
        }
    }

    /**
     * 根据目录名创建存放拍照图片的目录.
     *
     * @param dirPath 目录名
     */
    public String getPhotoFilePath(String dirPath) {
        // Uses getPhotoRootPath, so on Android 10 and later the folder is created in the
        // app-specific Pictures directory.
        final String filePath = getPhotoRootPath() + "/" + dirPath;
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "---getPhotoFilePath Exception !---", e);
            }
        }
        return filePath;
    }

    /**
     * Creates a record file name.
     * e.g. "RECD" + "_" + "20150706" + "_" + "114355" + "00".
     *
     * @return The date file name. 录音文件
     */
    public String createRecordFileName(Context context) {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdfDate = new SimpleDateFormat("'RECD'_yyyyMMdd");
        SimpleDateFormat sdfTime = new SimpleDateFormat("_HHmmssSS");
        // Built the same way as createDocumentFileName, but with a 'RECD' prefix.
        String recFileName = NotesStaticUtils.toBuddhistYear(context, sdfDate.format(date))
                + sdfTime.format(date);
        return recFileName;
    }

    /**
     * 获取录音文件存储的目录.
     *
     * @param dirPath 文件目录
     * @return filePath 文件路径
     */
    public String getRecordFilePath(String dirPath) {
        // dirPath is appended with no separator, so "/rec" gives musicPath + "/rec" while "rec"
        // gives musicPath + "rec".
        final String filePath = getMusicRootPath() + dirPath;
        File file = new File(filePath);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "---getRecordFilePath Exception !---", e);
            }
        }
        return filePath;
    }

}

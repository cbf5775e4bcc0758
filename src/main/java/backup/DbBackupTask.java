/*
 * Copies the notes SQLite database file to a "bak_"-prefixed copy in the same directory, and
 * copies such copies back on restore. startBackup runs a new instance on the AsyncTask thread pool
 * with action "backup", and doInBackground dispatches on that action. startRestore calls restoreDb
 * directly on the calling thread. Both first validate: mDbNames starts with "notes.db", and names
 * whose live file or backup fails to open are removed, so the survivors decide which directory
 * entries are copied. Every run that passes the same-day check builds a report text and sends it
 * through ReportUtils.reportCode from a finally block, with version details appended.
 */
package backup;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.backup.NoteDBBackUpHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;
import app.util.SharedPrefsUtil;

public final class DbBackupTask extends AsyncTask<String, Void, Integer> {
    private static final String TAG = "BackupTask";

    /**
     * Set by doInBackground and read by onPostExecute to choose the result text.
     */
    private String mAction;
    /**
     * Mutated by the validation methods; each task is a new instance, so removals never carry over
     * to another run.
     */
    private Set<String> mDbNames = new HashSet<>();
    private Context mContext = NotesApplication.getInstance();

    private DbBackupTask() {
        mDbNames.add("notes.db");
    }

    /**
     * 备份
     */
    private int backupDb() {
        // The timestamp is written on success, on an exception and when no valid file is found, so
        // such an attempt blocks further backups that day; a failed copy does not. This early
        // return sends no report.
        if (isBackedUpToday()) {
            return 2;
        }

        // Collects per-file copy results and, in the finally block, version details for the
        // report.
        StringBuilder sb = new StringBuilder();
        sb.append("notes db backup finish, ");
        sb.append("time=");
        sb.append(System.currentTimeMillis());
        sb.append(", ");

        try {
            String dbDirectory = getDbDirectory(mContext);
            File[] files = new File(dbDirectory).listFiles();
            // Only names whose live database opens survive validation, and the copy loop matches
            // directory entries against those survivors.
            if (validateDbFiles()) {
                for (File file : files) {
                    String fileName = file.getName();
                    // Matching is by substring, so companion files are copied too:
                    // "notes.db-journal" becomes "bak_notes.db-journal".
                    if (isDbFileToBackup(fileName)) {
                        File bakFile = new File(dbDirectory, addBackupPrefix(file.getName()));
                        if (!bakFile.exists()) {
                            bakFile.createNewFile();
                        }
                        boolean copyFile = copyFile(file, bakFile);
                        LogUtils.debug(TAG, "<backupDb> " + fileName + " fileCopy result =" + copyFile);
                        sb.append(fileName);
                        sb.append(" fileCopy result = ");
                        sb.append(copyFile);
                        sb.append(", ");
                        // Later files in the listing are not copied, and the finally block still
                        // sends the report.
                        if (!copyFile) {
                            return 1;
                        }
                    }
                }
                LogUtils.debug(TAG, "backup ok");
            } else {
                LogUtils.debug(TAG, "backup fail, no valid db file");
                sb.append("backup fail, no valid db file. ");
            }
            updateBackupTime();
            return 0;
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "backup fail", e);
            sb.append("backup fail, ");
            sb.append("exception=");
            sb.append(ReportUtils.getErrorMessage(e));
            updateBackupTime();
            return 1;
        } finally {
            // Runs after every return in the try and the catch, appends version details and
            // reports code 905; the early same-day return comes before this try and sends nothing.
            int storedVersionCode = NotesUtils.getStoredVersionCode();
            int appVersionCode = NotesStaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.vivo.notes");
            boolean isUpdated = storedVersionCode != appVersionCode;

            sb.append(" ----- db version=");
            sb.append(35);
            sb.append(", apk is updated? ");
            sb.append(isUpdated);
            sb.append(", apk sp version=");
            sb.append(storedVersionCode);
            sb.append(", apk current version=");
            sb.append(appVersionCode);
            ReportUtils.reportCode(905, sb.toString());
        }
    }

    /**
     * 备份数据验证
     */
    private boolean validateBackupFiles() {
        // The iterator's remove drops invalid names during the loop without a
        // ConcurrentModificationException.
        for (Iterator<String> it = mDbNames.iterator(); it.hasNext(); ) {
            String bakFileName = addBackupPrefix(it.next());
            if (!isValidDb(bakFileName)) {
                it.remove();
                LogUtils.debug(TAG, "<bakDbValidate> " + bakFileName + " is invalid");
            }
        }
        // True if at least one name still has a backup that isValidDb accepts, and isBackupOfDb
        // then matches only those names.
        return !mDbNames.isEmpty();
    }

    private String addBackupPrefix(String fileName) {
        return "bak_" + fileName;
    }

    /**
     * 数据库验证
     */
    private boolean validateDbFiles() {
        for (Iterator<String> it = mDbNames.iterator(); it.hasNext(); ) {
            String dbName = it.next();
            if (!isValidDb(dbName)) {
                it.remove();
                LogUtils.debug(TAG, "<dbValidate> " + dbName + " is invalid");
            }
        }
        return !mDbNames.isEmpty();
    }

    /**
     * 复制文件
     */
    private boolean copyFile(File file1, File file2) {
        LogUtils.debug(TAG, "<fileCopy> file path1=" + file1.getAbsolutePath() + ", file2 path=" + file2.getAbsolutePath());

        FileChannel fileChannel = null;
        FileChannel fileChannel2 = null;

        try {
            // FileOutputStream truncates an existing target, so an older copy is overwritten
            // rather than appended to.
            fileChannel = new FileInputStream(file1).getChannel();
            fileChannel2 = new FileOutputStream(file2).getChannel();
            if (fileChannel != null) {
                // One transferTo call from offset 0 over the source's size; true is returned once
                // it completes without an exception.
                fileChannel.transferTo(0, fileChannel.size(), fileChannel2);
                return true;
            }
        } catch (IOException ioe) {
            LogUtils.errorWithThrowable(TAG, "<fileCopy> e1", ioe);
        } finally {
            // Each channel is closed in its own try, so a failing first close does not skip the
            // second.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException ioe) {
                    LogUtils.errorWithThrowable(TAG, "<fileCopy> e2", ioe);
                }
            }
            if (fileChannel2 != null) {
                try {
                    fileChannel2.close();
                } catch (IOException ioe) {
                    LogUtils.errorWithThrowable(TAG, "<fileCopy> e3", ioe);
                }
            }
        }
        return false;
    }

    /**
     * 获取数据库目录
     */
    private String getDbDirectory(Context context) {
        // The parent of the platform's path for notes.db, so backups sit next to the live
        // database; restoreDb treats a null or empty result as failure.
        return context.getDatabasePath("notes.db").getParent();
    }

    private String stripBackupPrefix(String file) {
        // replaceAll drops every "bak_" occurrence, so "bak_notes.db-journal" becomes
        // "notes.db-journal".
        return file.replaceAll("bak_", "");
    }

    private boolean isBackupName(String file) {
        return file.startsWith("bak_");
    }

    /**
     * 指定数据库名
     */
    private boolean isDbFileToBackup(String file) {
        for (String dbName : mDbNames) {
            // Source files contain a surviving name and lack the prefix; isBackupOfDb below is the
            // mirror test.
            if (file.contains(dbName) && !isBackupName(file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 指定备份数据库名
     */
    private boolean isBackupOfDb(String file) {
        for (String dbName : mDbNames) {
            if (file.contains(dbName) && isBackupName(file)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断当天是否已经备份
     */
    private boolean isBackedUpToday() {
        // The default 0L is used when no time has been stored yet, and updateBackupTime writes a
        // long that matches this Long cast.
        long loadSharedPreference = (Long) SharedPrefsUtil.getFromFile(mContext, "backup_preferences", "last_backup_time", 0L);
        return NotesStaticUtils.isSameDay(System.currentTimeMillis(), loadSharedPreference);
    }

    /**
     * 验证数据库是否有效
     */
    private boolean isValidDb(String fileName) {
        // Only the two known names are checked; any other name counts as invalid.
        switch (fileName) {
            case "notes.db":
                SQLiteDatabase database = null;
                try {
                    // Opened read-write with a handler that reports code 901 with the file path if
                    // SQLite reports corruption.
                    database = SQLiteDatabase.openDatabase(getDbDirectory(mContext) + File.separator + fileName, null,
                            SQLiteDatabase.OPEN_READWRITE, new DatabaseErrorHandler() {
                                @Override
                                public void onCorruption(SQLiteDatabase db) {
                                    LogUtils.error(TAG, "<isValidDb> <onCorruption> Corruption reported by sqlite on database: " + db.getPath());
                                    int storedVersionCode = NotesUtils.getStoredVersionCode();
                                    int appVersionCode = NotesStaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.vivo.notes");
                                    boolean isUpdated = storedVersionCode != appVersionCode;

                                    StringBuilder sb = new StringBuilder();
                                    sb.append("notes db open failed, ");
                                    sb.append("reason=corruption, ");
                                    sb.append("db file path=");
                                    sb.append(db.getPath());
                                    sb.append(", db version=");
                                    sb.append(35);
                                    sb.append(", apk is updated? ");
                                    sb.append(isUpdated);
                                    sb.append(", apk sp version=");
                                    sb.append(storedVersionCode);
                                    sb.append(", apk current version=");
                                    sb.append(appVersionCode);
                                    sb.append(", curtimemillis=");
                                    sb.append(System.currentTimeMillis());
                                    ReportUtils.reportCode(901, sb.toString());
                                }
                            });
                    // The finally block closes the database before true is returned.
                    return true;
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "<isValidDb> notes", e);

                    int storedVersionCode = NotesUtils.getStoredVersionCode();
                    int appVersionCode = NotesStaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.vivo.notes");
                    boolean isUpdated = storedVersionCode != appVersionCode;

                    StringBuilder sb = new StringBuilder();
                    sb.append("notes db open failed, ");
                    sb.append("db version=");
                    sb.append(35);
                    sb.append(", apk is updated? ");
                    sb.append(isUpdated);
                    sb.append(", apk sp version=");
                    sb.append(storedVersionCode);
                    sb.append(", apk current version=");
                    sb.append(appVersionCode);
                    sb.append(", curtimemillis=");
                    sb.append(System.currentTimeMillis());
                    sb.append(", exception=");
                    sb.append(ReportUtils.getErrorMessage(e));
                    ReportUtils.reportCode(901, sb.toString());
                    // Open failures are reported with code 901 and the exception text; every path
                    // of this case returns, so control never reaches the next case.
                    return false;
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            case "bak_notes.db":
                NoteDBBackUpHelper noteDBHelper = null;
                try {
                    noteDBHelper = NoteDBBackUpHelper.getInstance2(mContext);
                    // The backup is checked through the helper instead, and the helper is closed
                    // in the finally block; failures are reported with code 902.
                    return noteDBHelper.isValidDb();
                } catch (Exception e) {
                    LogUtils.errorWithThrowable(TAG, "<isValidDb> bak_notes", e);
                    int storedVersionCode = NotesUtils.getStoredVersionCode();
                    int appVersionCode = NotesStaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.vivo.notes");
                    boolean isUpdated = storedVersionCode != appVersionCode;

                    StringBuilder sb = new StringBuilder();
                    sb.append("bak_notes db open failed, ");
                    sb.append("db version=");
                    sb.append(35);
                    sb.append(", apk is updated? ");
                    sb.append(isUpdated);
                    sb.append(", apk sp version=");
                    sb.append(storedVersionCode);
                    sb.append(", apk current version=");
                    sb.append(appVersionCode);
                    sb.append(", curtimemillis=");
                    sb.append(System.currentTimeMillis());
                    sb.append(", exception=");
                    sb.append(ReportUtils.getErrorMessage(e));
                    ReportUtils.reportCode(902, sb.toString());
                    return false;
                } finally {
                    if (noteDBHelper != null) {
                        noteDBHelper.close();
                    }
                }
            default:
                return false;
        }
    }

    /**
     * 恢复
     */
    private int restoreDb() {
        StringBuilder sb = new StringBuilder();
        sb.append("notes db restore finish, ");
        sb.append("time=");
        sb.append(System.currentTimeMillis());
        sb.append(", ");
        try {
            String dbDirectory = getDbDirectory(mContext);
            // Covers both a null parent path and an empty one; the finally report is still sent.
            if (TextUtils.isEmpty(dbDirectory)) {
                return 1;
            }
            File[] files = new File(dbDirectory).listFiles();
            // A missing or empty listing returns 1, which onPostExecute shows as "restore fail".
            if (files != null && files.length > 0) {
                // validateBackupFiles narrows mDbNames to names whose backup is valid, and
                // isBackupOfDb below matches only those.
                if (validateBackupFiles()) {
                    for (File file : files) {
                        String fileName = file.getName();
                        if (isBackupOfDb(fileName)) {
                            // The copy goes back to the unprefixed name, overwriting the live
                            // file.
                            File file2 = new File(dbDirectory, stripBackupPrefix(fileName));
                            if (!file2.exists()) {
                                file2.createNewFile();
                            }
                            // Each result is logged and added to the report, and the loop goes on
                            // to the next backup file.
                            boolean copyFile = copyFile(file, file2);
                            LogUtils.debug(TAG, "<restoreDb> " + fileName + " fileCopy result =" + copyFile);
                            sb.append(fileName);
                            sb.append(" fileCopy result = ");
                            sb.append(copyFile);
                            sb.append(", ");
                        }
                    }
                    LogUtils.debug(TAG, "restore success");
                    return 0;
                } else {
                    LogUtils.debug(TAG, "restore fail, no valid backup");
                    sb.append("restore fail, no valid backup");
                    // 3 is the code onPostExecute maps to "no valid bak file".
                    return 3;
                }
            } else {
                LogUtils.debug(TAG, "restore fail, no backup");
                sb.append("restore fail, no backup");
                return 1;
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "restore fail", e);
            sb.append("restore fail, ");
            sb.append("exception=");
            sb.append(ReportUtils.getErrorMessage(e));
            return 1;
        } finally {
            // Appends version details and reports code 904 on every exit from the try.
            int storedVersionCode = NotesUtils.getStoredVersionCode();
            int appVersionCode = NotesStaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.vivo.notes");
            boolean isUpdated = storedVersionCode != appVersionCode;

            sb.append(" ------ db version=");
            sb.append(35);
            sb.append(", apk is updated? ");
            sb.append(isUpdated);
            sb.append(", apk sp version=");
            sb.append(storedVersionCode);
            sb.append(", apk current version=");
            sb.append(appVersionCode);
            ReportUtils.reportCode(904, sb.toString());
        }
    }

    /**
     * 开始备份
     */
    public static void startBackup() {
        LogUtils.debug(TAG, "<startBackup>");
        // A fresh instance, so mDbNames again holds only "notes.db".
        DbBackupTask dbBackupTask = new DbBackupTask();
        dbBackupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "backup");
    }

    /**
     * 开始恢复
     */
    public static void startRestore() {
        LogUtils.debug(TAG, "<startRestore>");
        DbBackupTask dbBackupTask = new DbBackupTask();
        // Runs synchronously on the calling thread, so no onPostExecute runs and the result is
        // discarded.
        dbBackupTask.restoreDb();
    }

    /**
     * 数据库损坏被删除后，从备份恢复
     */
    public static void onDatabaseDeleted() {
        LogUtils.debug(TAG, "<onDatabaseDeleted>");
        // Called from the corruption handler after the notes.db files are deleted and before
        // SQLite opens the file again, so the restore runs on the calling thread.
        startRestore();
    }

    /**
     * 更新备份时间
     */
    private void updateBackupTime() {
        // Written after a successful backup, after one with no valid file, and after an exception,
        // which makes isBackedUpToday skip later runs that day.
        long currentTimeMillis = System.currentTimeMillis();
        LogUtils.debug(TAG, "<updateBakTime> " + currentTimeMillis);
        SharedPrefsUtil.put(mContext, "backup_preferences", "last_backup_time", currentTimeMillis);
    }

    @Override
    protected Integer doInBackground(String... actions) {
        // Only the first argument is used; an unknown action returns 0 without touching any file.
        mAction = actions[0];
        switch (mAction) {
            case "backup":
                return backupDb();
            case "restore":
                return restoreDb();
            default:
                return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the main thread after doInBackground; a code with no text for its action, such
        // as 3 for "backup", is logged as an empty string.
        String resultStr = "";

        if (mAction.equals("backup")) {
            if (result == 0) {
                resultStr = "backup success";
            } else if (result == 1) {
                resultStr = "backup fail";
            } else if (result == 2) {
                resultStr = "backup fail on the same day ";
            }
        } else if (mAction.equals("restore")) {
            if (result == 0) {
                resultStr = "restore success";
            } else if (result == 1) {
                resultStr = "restore fail";
            } else if (result == 3) {
                resultStr = "restore fail, no valid bak file";
            }
        }
        LogUtils.debug(TAG, "<onPostExecute> " + resultStr);
    }
}

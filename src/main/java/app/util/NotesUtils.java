/*
 * Static helpers for a notes app, built around SharedPreferences and content-provider queries.
 * Nearly every preference read or write goes through getPrefs, which opens the file in
 * device-protected storage when it can, so values are shared with code that runs before unlock.
 * Several static fields cache preference values: internet permission, list style, sort order, the
 * recent-delete dialog count, folder colours and the folder count. Their getters and setters read
 * or update those caches, so a value written straight to preferences may not show up until the
 * cache is reloaded. createDefaultNotes seeds the first notes through shared static scratch fields
 * filled by the buildDefaultNote methods. The static fields are plain, unsynchronised state.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.NotesBaseFragment;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.sharedpreferences.SharedPreferencesConstant;
import app.distribution.NotesDistributionTask;
import app.distribution.ResultListener;
import app.distribution.StatsReporter;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.notes.task.BooleanCallback;
import app.notes.task.NotesOpenTask;
import settings.RomConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

public class NotesUtils {
    private static final String TAG = "NotesUtils";
    /**
     * Scratch state for createDefaultNotes. The loop makes a fresh ContentValues for each note,
     * and a buildDefaultNote method then adds font_style_position to it and overwrites noteTitle
     * and noteContent. The loop reads those back when it fills the row. Because the fields are
     * shared statics, a builder must run after noteValues is created and before the title and
     * content are read.
     */
    private static ContentValues noteValues;
    /**
     * Character offsets of the styled lines in the note being built. Each builder recomputes the
     * ones it uses and reads them only within the same call.
     */
    private static int line1Start;
    private static int line1End;
    private static int line2Start;
    private static int line2End;
    private static int line3Start;
    private static int line3End;
    private static int line5Start;
    private static int line5End;
    /**
     * Starts empty so the first title cleanup in createDefaultNotes never works on null. A loop
     * pass whose number has no builder keeps the previous note's title.
     */
    private static String noteTitle = "";
    private static String noteContent;
    /**
     * Row id of the most recent successful default-note insert, parsed from the returned URI and
     * used right away to attach that note's picture.
     */
    private static long lastInsertedNoteId;
    private static int line4Start;
    private static int line4End;
    /**
     * In-memory copy of how many times the recent-delete dialog has been shown.
     * loadRecentDeleteState loads it, updateRecentDeleteDialogTime increments it, and
     * canShowRecentDeleteDialog checks it.
     */
    private static int recentDeleteDialogCount = 0;
    private static boolean isRecentDeleteFolderVisited = false;
    /**
     * -1 means not read yet. The getters reload these from preferences on every call, and the
     * setters skip the write when the new value equals the cached one.
     */
    private static int listDisplayStyle = -1;
    private static int listSortOrder = -1;
    /**
     * Maps folder id to colour. Keys are ints, so folder ids above Integer.MAX_VALUE never enter
     * this cache.
     */
    private static SparseArray<Integer> folderColorCache = new SparseArray<>();
    /**
     * -1 marks the count as not loaded. folderCountAccesses counts reads since the last query,
     * which lets getFolderCountCached query again on every fifth read.
     */
    private static int folderCountCache = -1;
    private static int folderCountAccesses = 0;
    public static boolean debugFlag = false;
    /**
     * Cleared when the note open in the quick editor is deleted.
     */
    public static boolean sIsDefaultNote = false;
    private static String fontStylePosition;
    private static boolean stampOverride = false;
    private static int spareFlag = -1;
    private static final int DEFAULT_NOTE_COUNT;
    /**
     * Three-state cache of the internet permission: -1 unknown, 0 denied, 1 granted. The static
     * block sets it to -1, and getInternetPermission fills it lazily.
     */
    private static int internetPermission;
    /**
     * Two lock-list provider URIs. isNoteLocked queries one of them, chosen by RomConfig.
     */
    public static final Uri secureLockUri;
    public static final Uri settingsLockUri;

    /**
     * Chooses an icon from two flags read off the fragment's editor helper; a null fragment counts
     * as neither synced nor special. When the note is not synced, the result depends only on the
     * special flag, so the sIsApi33Allowed check matters only for synced notes. Example: synced
     * with the flag true gives the first synced ID. Not synced but special gives the special ID
     * whatever the flag says.
     */
    public static int getNoteIconRes(NotesBaseFragment notesBaseFragment) {
        boolean isSyncFlag = false;
        boolean isSpecialNoteTypeFlag;
        if (notesBaseFragment != null) {
            isSyncFlag = isNoteSynced(notesBaseFragment.getEditorHelper());
            isSpecialNoteTypeFlag = isSpecialNoteType(notesBaseFragment.getEditorHelper());
        } else {
            isSpecialNoteTypeFlag = false;
        }
        int iconId;
        if (NotesStaticUtils.sIsApi33Allowed) {
            iconId = isSyncFlag ? 2131231594 : 2131231590;
        } else {
            iconId = isSyncFlag ? 2131231595 : 2131231590;
        }
        if (!isSyncFlag) {
            return isSpecialNoteTypeFlag ? 2131231591 : 2131231590;
        }
        return iconId;
    }

    static {
        int i;
        // Overseas builds seed one default note and others seed three. createDefaultNotes counts
        // down from this value, and its switch has builders only for numbers 1 to 3.
        if (NotesStaticUtils.isOverseasRom()) {
            i = 1;
        } else {
            i = 3;
        }
        DEFAULT_NOTE_COUNT = i;
        internetPermission = -1;
        secureLockUri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/software_lock_app_list");
        settingsLockUri = Uri.parse("content://com.vivo.settings.secretprovider/software_lock_app_list");
    }

    /**
     * Boxed result; a missing key reads as false. Like the other readers here, it passes the
     * context to getPrefs, whose last step calls getSharedPreferences on it.
     */
    public static Boolean getBooleanPref(Context context, String SpDefineName) {
        return getPrefs(context, "notes_preferences").getBoolean(SpDefineName, false);
    }

    /**
     * A missing key reads as -1. getIntPrefOrZero is the same read with 0 as the default.
     */
    public static int getIntPref(Context context, String SpDefineName) {
        return getPrefs(context, "notes_preferences").getInt(SpDefineName, -1);
    }

    /**
     * There are two different empty results: a null context returns the empty string, while a
     * missing key returns null. Callers must handle both.
     */
    public static String getStringPref(Context context, String SpDefineName) {
        if (context != null) {
            return getPrefs(context, "notes_preferences").getString(SpDefineName, null);
        }
        return "";
    }

    public static int getIntPrefOrZero(Context context, String key) {
        return getPrefs(context, "notes_preferences").getInt(key, 0);
    }

    /**
     * 0 when no version has been stored. setAgreementVersion compares against this before writing.
     */
    public static int getAgreementVersion() {
        return getPrefs(NotesApplication.getInstance(), "notes_preferences").getInt("service_agreement_and_privacy_policy_version", 0);
    }

    /**
     * Sort clause for note queries. List sort order 0 puts sticky notes first and then the newest
     * creation time. Any other value, including the -1 default, sorts by time_for_top_sort alone.
     */
    public static String getNoteSortOrder() {
        if (getListSortOrder(NotesApplication.getInstance()) == 0) {
            return "is_stick_top DESC, createtime DESC";
        }
        return "time_for_top_sort DESC";
    }

    public static boolean isAgreementAccepted(Context context) {
        return getPrefs(context, "notes_preferences").getBoolean("agreement_user_protocol", false);
    }

    /**
     * -1 until updateVersionCode stores a code.
     */
    public static int getStoredVersionCode() {
        return getPrefs(NotesApplication.getInstance(), "notes_preferences").getInt("notes_version_code", -1);
    }

    public static void handleHiBoardCardTipsAfterNote(Activity activity) {
        boolean shouldShowTips = shouldShowHiboardCard(activity);
        LogUtils.d(TAG, "<handleHiBoardCardTipsAfterNote> isNeedShow = " + shouldShowTips);
        if (shouldShowTips) {
            SharedPreferences notesPrefs = getPrefs(activity, "notes_preferences");
            // A missing timestamp reads as 0, so the first call is treated as a new day.
            long lastAddNoteTime = notesPrefs.getLong("last_add_note_time", 0);
            long currentTime = System.currentTimeMillis();
            int savedTotalNotesToday = notesPrefs.getInt("total_number_of_notes_added_today", 0);
            int totalNotesToday = 0;
            // Counts notes added on the same day. A new day stores 1. On the same day the saved
            // count is incremented, and reaching 3 shows the dialog and stores 0. Example: saved 2
            // on the same day becomes 3, so the dialog shows and 0 is stored; the next two notes
            // store 1 and 2, and the one after that shows it again.
            if (NotesStaticUtils.isSameDay(currentTime, lastAddNoteTime)) {
                savedTotalNotesToday++;
                if (savedTotalNotesToday >= 3) {
                    showHiboardAppletDialog(activity);
                } else {
                    totalNotesToday = savedTotalNotesToday;
                }
            } else {
                totalNotesToday = 1;
            }
            // The count and the timestamp are written together with a synchronous commit, so the
            // next call sees both.
            SharedPreferences.Editor editor = notesPrefs.edit();
            editor.putInt("total_number_of_notes_added_today", totalNotesToday);
            editor.putLong("last_add_note_time", currentTime);
            editor.commit();
        }
    }

    /**
     * Adds a picture row linking the image file name to the note. It is skipped for an empty name
     * or a non-positive id.
     */
    private static void insertPicture(Context context, long noteId, String picture) {
        if (!TextUtils.isEmpty(picture) && noteId > 0) {
            ContentValues values = new ContentValues();
            values.put("noteid", Long.valueOf(noteId));
            values.put("picture", picture);
            context.getContentResolver().insert(VivoNotesContract.Picture.CONTENT_URI, values);
        }
    }

    /**
     * Derives a short plain-text preview from tagged note content. Tags are removed, bullet
     * markers become line breaks, image markers and blank lines are dropped, and the first
     * remaining line is kept. Example: an image marker, two newlines, then "Shopping list for
     * Saturday" leaves "Shopping list for Saturday" as the first line, which is cut to "Shopping
     * list f".
     */
    private static void putReachableContent(ContentValues contentValues, String origContent) {
        String newContent = origContent.replaceAll("_TAG_OF_NORMAL_|__END_OF_CONTENT__|__RECORD__", "");
        newContent = newContent.replaceAll(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY, System.lineSeparator());
        newContent = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).matcher(newContent).replaceAll("").replaceAll("(?m)^\\s*$" + System.lineSeparator(), "");
        // Splitting an empty string yields one empty element, so empty content stores an empty
        // preview instead of throwing.
        String reachableContent = newContent.split(System.lineSeparator())[0];
        // The preview is capped at 15 characters, measured in UTF-16 units.
        if (reachableContent.length() > 15) {
            reachableContent = reachableContent.substring(0, 15);
        }
        contentValues.put("reachable_encrypted_content", reachableContent);
    }

    /**
     * Starts from true, so a thrown query leaves the answer true. Only a null cursor, or one with
     * no rows of type 10, gives false.
     */
    public static boolean isHiboardNotesCardAdded() {
        Uri uri = Uri.parse("content://com.vivo.hiboard/cards");
        boolean isAdded = true;
        Cursor cursor = null;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(uri, new String[]{"_id"}, "type=?", new String[]{"10"}, null);
            if (cursor == null || cursor.getCount() <= 0) {
                isAdded = false;
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "<isHiboardNotesCardAdded> FAILED!!!" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d(TAG, "<isHiboardNotesCardAdded> isAdded=" + isAdded);
        return isAdded;
    }

    /**
     * True only when the cached state is 1; unknown (-1) counts as not granted.
     */
    public static boolean hasInternetPermission(Context context) {
        return getInternetPermission(context) == 1;
    }

    /**
     * Asks a lock-list provider whether this app's package row is marked locked.
     */
    public static boolean isNoteLocked() {
        Cursor cursor = null;
        boolean isLocked = false;
        try {
            // Compatible ROMs that are not the lite variant use settingsLockUri; every other case
            // uses secureLockUri.
            if (RomConfig.getInstance().isRomCompatible() && !RomConfig.getInstance().isFuntouchLite()) {
                cursor = NotesApplication.getInstance().getContentResolver().query(settingsLockUri, new String[]{"locked"}, "packagename = 'com.vivo.notes'", null, null);
            } else {
                cursor = NotesApplication.getInstance().getContentResolver().query(secureLockUri, new String[]{"locked"}, "packagename = 'com.vivo.notes'", null, null);
            }
            // Only the first row is read, and locked is true only when its value is 1. No row, a
            // null cursor, a SecurityException or any other exception all leave false.
            if (cursor != null && cursor.moveToNext()) {
                if (cursor.getInt(0) == 1) {
                    isLocked = true;
                }
                LogUtils.i(TAG, "isLocked is : " + isLocked);
            }
        } catch (SecurityException e) {
            LogUtils.e(TAG, "query com.vivo.settings.secretprovider FAILED!" + e);
            e.getMessage().contains("com.vivo.settings.permission.SOFTWARE_LOCK_APP_LIST");
        } catch (Exception e2) {
            e2.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isLocked;
    }

    /**
     * True only when the helper and its NoteInfo both exist and the note is stamped. isStampedNote
     * applies the same test starting from a fragment.
     */
    public static boolean isNoteSynced(NotesSaveLoadHelper editorHelper) {
        return editorHelper != null && editorHelper.getNoteInfo() != null && editorHelper.getNoteInfo().isStamped();
    }

    public static boolean isStampedNote(NotesBaseFragment notesBaseFragment) {
        boolean z = false;
        if (notesBaseFragment == null) {
            return false;
        }
        NotesSaveLoadHelper editorHelper = notesBaseFragment.getEditorHelper();
        if (editorHelper == null || editorHelper.getNoteInfo() == null) {
            return false;
        }
        if (editorHelper.getNoteInfo().isStamped()) {
            z = true;
        }
        return z;
    }

    /**
     * One showing is the limit. Once the count reaches 1 or the folder has been visited, this
     * returns false until loadRecentDeleteState reads different stored values.
     */
    public static boolean canShowRecentDeleteDialog() {
        if (isRecentDeleteFolderVisited || recentDeleteDialogCount >= 1) {
            return false;
        }
        return true;
    }

    /**
     * Reads a system property. When the property is unset, the "unknown" default makes this false.
     */
    public static boolean isTwCustomerRegion() {
        return "TW".equals(SystemProperties.get("ro.product.customize.bbk", "unknown"));
    }

    /**
     * Returns false when the helper or its NoteInfo is missing. Dark mode is read from the
     * application context at each call, so the answer can change with the theme.
     */
    public static boolean isSpecialNoteType(NotesSaveLoadHelper editorHelper) {
        if (editorHelper == null || editorHelper.getNoteInfo() == null) {
            return false;
        }
        // Font size 9 always counts, and size 5 counts only in dark mode.
        if (editorHelper.getNoteInfo().getColor() == 9 || (NotesStaticUtils.isDarkMode(NotesApplication.getInstance()) && editorHelper.getNoteInfo().getColor() == 5)) {
            return true;
        }
        return false;
    }

    /**
     * Styles 6 through 10 inclusive are special; every other value, including negatives, is not.
     */
    public static boolean isSpecialStyle(int fontStyle) {
        switch (fontStyle) {
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return true;
            default:
                return false;
        }
    }

    /**
     * Copies one of three bundled raw images into the notes photo directory under the given name,
     * then builds its thumbnails.
     */
    private static void copyRawToNotesDir(String imageName, int DEFAULT_NOTE_NUMBER) {
        Context applicationContext = NotesApplication.getInstance();
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // Only numbers 1 to 3 map to a raw resource. Any other number leaves the stream null,
            // and the code below still creates the target file and writes zero bytes to it.
            if (DEFAULT_NOTE_NUMBER == 1) {
                inputStream = applicationContext.getResources().openRawResource(2131689474);
            } else if (DEFAULT_NOTE_NUMBER == 2) {
                inputStream = applicationContext.getResources().openRawResource(2131689472);
            } else if (DEFAULT_NOTE_NUMBER == 3) {
                inputStream = applicationContext.getResources().openRawResource(2131689473);
            }
            FileUtils fileUtils = FileUtils.getInstance(NotesApplication.getInstance());
            File imgFile = new File(fileUtils.getPhotoFilePath(".vivoNotes") + "/" + imageName);
            fileOutputStream = new FileOutputStream(imgFile);
            // The resource is read in 2048-byte chunks into memory, then written to the file in a
            // single call.
            byte[] buffer = new byte[2048];
            byteArrayOutputStream = new ByteArrayOutputStream();
            if (inputStream != null) {
                int bytesRead = inputStream.read(buffer);
                while (bytesRead != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                    bytesRead = inputStream.read(buffer);
                }
            }
            fileOutputStream.write(byteArrayOutputStream.toByteArray());
            // Layout sizes are set up before the thumbnails are made from the written file, which
            // createThumbPictures finds by its full path.
            NotesStaticUtils.initLayoutSizes(applicationContext);
            NotesStaticUtils.createThumbPictures(applicationContext, fileUtils.getPhotoFilePath(".vivoNotes") + "/" + imageName);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The output stream is flushed before it is closed; a failed flush is logged and the
            // close still runs.
            if (fileOutputStream != null) {
                try {
                    try {
                        fileOutputStream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the smallest alarmtime still in the future among rows with state 1, dirty below 2
     * and has_passwd below 2. Sorting ascending and reading the first row gives that minimum. -1
     * means no such row or a failed query.
     */
    public static long queryLatestAlarm() {
        Cursor cursor = null;
        long latestAlarm = -1;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"alarmtime"}, "alarmtime>? AND state=1 AND dirty<2 AND has_passwd<2", new String[]{String.valueOf(System.currentTimeMillis())}, "alarmtime ASC");
            if (cursor != null && cursor.moveToFirst()) {
                latestAlarm = cursor.getLong(cursor.getColumnIndex("alarmtime"));
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "---queryLatestAlarm FAILED!!!---" + e);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.d(TAG, "---queryLatestAlarm---latestAlarm=" + latestAlarm);
        return latestAlarm;
    }

    /**
     * Forces the next getFolderCountCached call to query the provider.
     */
    public static void resetFolderCountCache() {
        folderCountCache = -1;
    }

    /**
     * Maps style numbers 1 and 3 to 15 to colour resources resolved through
     * ResUtils.getMonsterColor. Style 2 and any other unlisted value take the default branch,
     * which uses the same resource as style 5.
     */
    public static void setNavigationBarColorByStyle(Activity activity, int defaultStyle) {
        switch (defaultStyle) {
            case 1:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099884));
                return;
            case 3:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099882));
                return;
            case 4:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099881));
                return;
            case 5:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099883));
                return;
            case 6:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099872));
                return;
            case 7:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099877));
                return;
            case 8:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099878));
                return;
            case 9:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099871));
                return;
            case 10:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099879));
                return;
            case 11:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099880));
                return;
            case 12:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099875));
                return;
            case 13:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099874));
                return;
            case 14:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099876));
                return;
            case 15:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099873));
                return;
            default:
                activity.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131099883));
                return;
        }
    }

    /**
     * Writes the permission to note_file only when it differs from the cached state, then updates
     * the cache. Example: with the cache at -1, passing true writes 1; a second true call is
     * skipped.
     */
    private static void setInternetPermissionPref(Context context, boolean isConnect) {
        LogUtils.d(TAG, "<setInternetPermissionSP> internetPermission: " + isConnect);
        if (internetPermission != (isConnect ? 1 : 0)) {
            SharedPreferences.Editor editor = getPrefs(context, "note_file").edit();
            editor.putInt("connect_internet_permission_tip", isConnect ? 1 : 0);
            editor.apply();
            internetPermission = isConnect ? 1 : 0;
        }
    }

    /**
     * Builds the second default note. It copies the note's image, sets the title and content, and
     * records bold and font-size spans for three lines. Each line joins two strings, and only the
     * first string of each pair is searched for, so each span runs from that string to the end of
     * its line.
     */
    private static String buildDefaultNoteTwo() {
        copyRawToNotesDir("IMG_00000000_00000002_gallery.png", 2);
        noteTitle = NotesApplication.getInstance().getString(2131755282);
        noteContent = ("__END_OF_PART__IMG_00000000_00000002_gallery.png__END_OF_PART__\n\n" + NotesApplication.getInstance().getString(2131755240) + NotesApplication.getInstance().getString(2131755241) + "\n" + NotesApplication.getInstance().getString(2131755254) + NotesApplication.getInstance().getString(2131755255) + "\n" + NotesApplication.getInstance().getString(2131755258) + NotesApplication.getInstance().getString(2131755259) + "\n");
        // Each start is the first occurrence of its string in the content, and each end is the
        // next newline after it, so the span leaves out the newline. Identical text appearing
        // earlier in the content would move the span there.
        line1Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755240));
        line1End = noteContent.indexOf("\n", line1Start);
        line2Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755254));
        line2End = noteContent.indexOf("\n", line2Start);
        line3Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755258));
        line3End = noteContent.indexOf("\n", line3Start);
        // The log slices every span with substring, so each start must be found in the content and
        // lie before its end.
        LogUtils.d(TAG, line1Start + "-" + line1End + ": " + noteContent.substring(line1Start, line1End) + ", " + line2Start + "-" + line2End + ": " + noteContent.substring(line2Start, line2End) + ", " + line3Start + "-" + line3End + ": " + noteContent.substring(line3Start, line3End));
        // Two sections joined by "/": BOLD, then FONTSIZE. Each holds one group per line made of
        // start, end and two more numbers: -1,-1 under BOLD and 2,-1 under FONTSIZE. Example: a
        // line spanning 40 to 52 adds "40,52,-1,-1," to BOLD and "40,52,2,-1," to FONTSIZE.
        fontStylePosition = "BOLD," + line1Start + "," + line1End + ",-1,-1," + line2Start + "," + line2End + ",-1,-1," + line3Start + "," + line3End + ",-1,-1/FONTSIZE," + line1Start + "," + line1End + ",2,-1," + line2Start + "," + line2End + ",2,-1," + line3Start + "," + line3End + ",2,-1,";
        noteValues.put("font_style_position", fontStylePosition);
        return "IMG_00000000_00000002_gallery.png";
    }

    public static void setStampOverride(boolean mStampOverride) {
        stampOverride = mStampOverride;
    }

    /**
     * Builds the third default note with four styled lines. It is the only builder here that also
     * sets is_stamped to 1, so this note is inserted already stamped.
     */
    private static String buildDefaultNoteThree() {
        copyRawToNotesDir("IMG_00000000_00000003_gallery.png", 3);
        noteTitle = NotesApplication.getInstance().getString(2131755287);
        noteContent = ("__END_OF_PART__IMG_00000000_00000003_gallery.png__END_OF_PART__\n\n" + NotesApplication.getInstance().getString(2131755855) + "\n" + NotesApplication.getInstance().getString(2131755279) + "\n\n" + NotesApplication.getInstance().getString(2131755262) + NotesApplication.getInstance().getString(2131755263) + "\n" + NotesApplication.getInstance().getString(2131755248) + NotesApplication.getInstance().getString(2131755249) + "\n" + NotesApplication.getInstance().getString(2131755250) + NotesApplication.getInstance().getString(2131755251) + "\n");
        line1Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755855));
        line1End = noteContent.indexOf("\n", line1Start);
        line2Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755262));
        line2End = noteContent.indexOf("\n", line2Start);
        line3Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755248));
        line3End = noteContent.indexOf("\n", line3Start);
        line4Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755250));
        line4End = noteContent.indexOf("\n", line4Start);
        LogUtils.d(TAG, line1Start + "-" + line1End + ": " + noteContent.substring(line1Start, line1End) + ", " + line2Start + "-" + line2End + ": " + noteContent.substring(line2Start, line2End) + ", " + line3Start + "-" + line3End + ": " + noteContent.substring(line3Start, line3End) + ", " + line4Start + "-" + line4End + ": " + noteContent.substring(line4Start, line4End));
        fontStylePosition = "BOLD," + line1Start + "," + line1End + ",-1,-1," + line2Start + "," + line2End + ",-1,-1," + line3Start + "," + line3End + ",-1,-1," + line4Start + "," + line4End + ",-1,-1/FONTSIZE," + line1Start + "," + line1End + ",2,-1," + line2Start + "," + line2End + ",2,-1," + line3Start + "," + line3End + ",2,-1," + line4Start + "," + line4End + ",2,-1,";
        noteValues.put("font_style_position", fontStylePosition);
        noteValues.put("is_stamped", Integer.valueOf(1));
        return "IMG_00000000_00000003_gallery.png";
    }

    /**
     * Stores today's date, formatted by formatDateSlash, under current_date. The success path of
     * startDailyDataCollection calls this.
     */
    public static void saveCurrentDate() {
        SharedPreferences notesPrefs = getPrefs(NotesApplication.getInstance(), "notes_preferences");
        if (notesPrefs != null) {
            SharedPreferences.Editor editor = notesPrefs.edit();
            editor.putString("current_date", NotesStaticUtils.formatDateSlash(System.currentTimeMillis()));
            editor.apply();
        }
    }

    /**
     * Builds note one for builds where AllowUtils.isScannerAllowed is false. Here an intro string
     * comes before the image marker, and four lines get bold and font-size spans.
     */
    private static String buildDefaultNoteOne() {
        copyRawToNotesDir("IMG_00000000_00000001_gallery.png", 1);
        noteTitle = NotesApplication.getInstance().getString(2131755296);
        noteContent = (NotesApplication.getInstance().getString(2131755565) + "__END_OF_PART__IMG_00000000_00000001_gallery.png__END_OF_PART__\n\n" + NotesApplication.getInstance().getString(2131755228) + "\n" + NotesApplication.getInstance().getString(2131755266) + "\n" + NotesApplication.getInstance().getString(2131755273) + "\n" + NotesApplication.getInstance().getString(2131755236) + "\n");
        line1Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755228));
        line1End = noteContent.indexOf("\n", line1Start);
        line2Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755266));
        line2End = noteContent.indexOf("\n", line2Start);
        line3Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755273));
        line3End = noteContent.indexOf("\n", line3Start);
        line4Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755236));
        line4End = noteContent.indexOf("\n", line4Start);
        LogUtils.d(TAG, line1Start + "-" + line1End + ": " + noteContent.substring(line1Start, line1End) + ", " + line2Start + "-" + line2End + ": " + noteContent.substring(line2Start, line2End) + ", " + line3Start + "-" + line3End + ": " + noteContent.substring(line3Start, line3End) + ", " + line4Start + "-" + line4End + ": " + noteContent.substring(line4Start, line4End));
        fontStylePosition = "BOLD," + line1Start + "," + line1End + ",-1,-1," + line2Start + "," + line2End + ",-1,-1," + line3Start + "," + line3End + ",-1,-1," + line4Start + "," + line4End + ",-1,-1,/FONTSIZE," + line1Start + "," + line1End + ",2,-1," + line2Start + "," + line2End + ",2,-1," + line3Start + "," + line3End + ",2,-1," + line4Start + "," + line4End + ",2,-1,";
        noteValues.put("font_style_position", fontStylePosition);
        return "IMG_00000000_00000001_gallery.png";
    }

    /**
     * Writes only when the style differs from the cached value. Because getListDisplayStyle
     * refreshes the cache on every read, a value changed elsewhere is caught on the next get.
     */
    public static void setListDisplayStyle(Context context, int displayStyle) {
        if (displayStyle != listDisplayStyle) {
            SharedPreferences.Editor editor = getPrefs(context, "notes_preferences").edit();
            editor.putInt("list_display_style", displayStyle);
            editor.apply();
            listDisplayStyle = displayStyle;
            LogUtils.d(TAG, "set display style: " + listDisplayStyle);
        }
    }

    /**
     * Inserts the default notes one row at a time and then signals the handler. Each pass resets
     * the scratch fields, lets a builder fill the content, style and picture name, adds fixed
     * column defaults, inserts the row and attaches its picture.
     */
    public static void createDefaultNotes(Handler handler, Context context) {
        ReportUtils.reportCode(401, "");
        LogUtils.d(TAG, "---create default notes start---");
        String defaultPicture;
        int i;
        if (NotesStaticUtils.isOverseasRom()) {
            // Counts down, so the highest-numbered note is inserted first. Note one gets the
            // latest or an equal timestamp, and it lists first under the createtime DESC order.
            for (i = DEFAULT_NOTE_COUNT; i > 0; i--) {
                defaultPicture = null;
                noteValues = new ContentValues();
                // Default content for a pass with no builder; every builder overwrites it.
                noteContent = context.getString(2131755271);
                // Only note number 1 has a builder on this branch, which matches the count of 1
                // set for overseas builds.
                switch (i) {
                    case 1:
                        defaultPicture = buildDefaultNoteFive();
                        break;
                }
                // Newlines are stripped from the title before storing. On this branch a
                // NotesStaticUtils helper also rewrites the brand text in the title and content, a
                // step the other branch does not take.
                noteTitle = noteTitle.replaceAll("\n", "");
                noteTitle = NotesStaticUtils.exchangeVivoBrand(noteTitle);
                noteContent = NotesStaticUtils.exchangeVivoBrand(noteContent);
                noteValues.put("note_title", noteTitle);
                noteValues.put("new_content", noteContent);
                // Stores the searchable text as the title, a newline, then the content with its
                // tags removed.
                noteValues.put("content_no_tag", buildContentNoTag(noteContent, noteTitle));
                Date date = Calendar.getInstance().getTime();
                String time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date);
                // Takes the digit runs of the formatted time and drops the separators, giving a
                // 14-digit yyyyMMddHHmmss string.
                noteValues.put("date", time.substring(0, 4) + time.substring(5, 7) + time.substring(8, 10) + time.substring(11, 13) + time.substring(14, 16) + time.substring(17, 19));
                // Fixed defaults: colour 5, no alarm (-1), not sticky, dirty 0, and is_default 1
                // to mark seeded notes. deleteTempNotes and getHiboardNoteCount select other
                // is_default values.
                noteValues.put("color", Integer.valueOf(5));
                // One timestamp feeds all three time columns, so creation time and top-sort time
                // agree for each note.
                long currentTime = System.currentTimeMillis();
                noteValues.put("curtimemillis", Long.valueOf(currentTime));
                noteValues.put("createtime", Long.valueOf(currentTime));
                noteValues.put("is_stick_top", Integer.valueOf(0));
                noteValues.put("time_for_top_sort", Long.valueOf(currentTime));
                noteValues.put("alarmtime", Integer.valueOf(-1));
                noteValues.put("state", Integer.valueOf(0));
                noteValues.put("has_passwd", Integer.valueOf(0));
                noteValues.put("has_alarm", Integer.valueOf(0));
                noteValues.put("has_photo", Integer.valueOf(0));
                noteValues.put("has_contact", Integer.valueOf(0));
                noteValues.put("dirty", Integer.valueOf(0));
                noteValues.put("is_default", Integer.valueOf(1));
                putReachableContent(noteValues, noteContent);
                Uri insertUri = context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, noteValues);
                if (insertUri != null) {
                    LogUtils.d(TAG, "---insert default note " + i + " successfully");
                    // The picture row needs the new note id, so it is inserted only after the note
                    // insert returns a URI. A failed insert is logged and its picture is skipped.
                    lastInsertedNoteId = ContentUris.parseId(insertUri);
                    insertPicture(context, lastInsertedNoteId, defaultPicture);
                } else {
                    LogUtils.d(TAG, "---insert default note " + i + " FAILED!!!");
                }
            }
            LogUtils.d(TAG, "---create default notes finished---");
            // Message 1001 is sent once after the loop, whether or not each insert succeeded.
            handler.sendEmptyMessage(1001);
        } else {
            for (i = DEFAULT_NOTE_COUNT; i > 0; i--) {
                defaultPicture = null;
                noteValues = new ContentValues();
                noteContent = context.getString(2131755271);
                switch (i) {
                    case 1:
                        // Note one comes in two forms; when the scanner check passes, the
                        // five-line version from buildDefaultNoteFour is used instead of
                        // buildDefaultNoteOne.
                        if (AllowUtils.isScannerAllowed()) {
                            defaultPicture = buildDefaultNoteFour();
                            break;
                        }
                        defaultPicture = buildDefaultNoteOne();
                        break;
                    case 2:
                        defaultPicture = buildDefaultNoteTwo();
                        break;
                    case 3:
                        defaultPicture = buildDefaultNoteThree();
                        break;
                }
                noteTitle = noteTitle.replaceAll("\n", "");
                noteValues.put("note_title", noteTitle);
                noteValues.put("new_content", noteContent);
                noteValues.put("content_no_tag", buildContentNoTag(noteContent, noteTitle));
                Date date = Calendar.getInstance().getTime();
                String time = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(date);
                noteValues.put("date", time.substring(0, 4) + time.substring(5, 7) + time.substring(8, 10) + time.substring(11, 13) + time.substring(14, 16) + time.substring(17, 19));
                noteValues.put("color", Integer.valueOf(5));
                long currentTime = System.currentTimeMillis();
                noteValues.put("curtimemillis", Long.valueOf(currentTime));
                noteValues.put("createtime", Long.valueOf(currentTime));
                noteValues.put("is_stick_top", Integer.valueOf(0));
                noteValues.put("time_for_top_sort", Long.valueOf(currentTime));
                noteValues.put("alarmtime", Integer.valueOf(-1));
                noteValues.put("state", Integer.valueOf(0));
                noteValues.put("has_passwd", Integer.valueOf(0));
                noteValues.put("has_alarm", Integer.valueOf(0));
                noteValues.put("has_photo", Integer.valueOf(0));
                noteValues.put("has_contact", Integer.valueOf(0));
                noteValues.put("dirty", Integer.valueOf(0));
                noteValues.put("is_default", Integer.valueOf(1));
                putReachableContent(noteValues, noteContent);
                Uri insertUri = context.getContentResolver().insert(VivoNotesContract.Note.CONTENT_URI, noteValues);
                if (insertUri != null) {
                    LogUtils.d(TAG, "---insert default note " + i + " successfully");
                    lastInsertedNoteId = ContentUris.parseId(insertUri);
                    insertPicture(context, lastInsertedNoteId, defaultPicture);
                } else {
                    LogUtils.d(TAG, "---insert default note " + i + " FAILED!!!");
                }
            }
            LogUtils.d(TAG, "---create default notes finished---");
            handler.sendEmptyMessage(1001);
        }
    }

    /**
     * Same write-on-change pattern as setListDisplayStyle. getNoteSortOrder reads the value back
     * through getListSortOrder.
     */
    public static void setListSortOrder(Context context, int styleOrder) {
        if (styleOrder != listSortOrder) {
            SharedPreferences.Editor editor = getPrefs(context, "notes_preferences").edit();
            editor.putInt("list_sort_order", styleOrder);
            editor.apply();
            listSortOrder = styleOrder;
            LogUtils.d(TAG, "set list sort order: " + listSortOrder);
        }
    }

    /**
     * Five-line version of note one. It reuses image 1, puts the image marker first, then the
     * intro string followed by a blank line, and adds one more styled line compared with
     * buildDefaultNoteOne.
     */
    private static String buildDefaultNoteFour() {
        copyRawToNotesDir("IMG_00000000_00000001_gallery.png", 1);
        noteTitle = NotesApplication.getInstance().getString(2131755296);
        noteContent = ("__END_OF_PART__IMG_00000000_00000001_gallery.png__END_OF_PART__\n\n" + NotesApplication.getInstance().getString(2131755565) + "\n\n" + NotesApplication.getInstance().getString(2131755228) + "\n" + NotesApplication.getInstance().getString(2131755266) + "\n" + NotesApplication.getInstance().getString(2131755273) + "\n" + NotesApplication.getInstance().getString(2131755274) + "\n" + NotesApplication.getInstance().getString(2131755236) + "\n");
        line1Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755228));
        line1End = noteContent.indexOf("\n", line1Start);
        line2Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755266));
        line2End = noteContent.indexOf("\n", line2Start);
        line3Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755273));
        line3End = noteContent.indexOf("\n", line3Start);
        line4Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755274));
        line4End = noteContent.indexOf("\n", line4Start);
        line5Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755236));
        line5End = noteContent.indexOf("\n", line5Start);
        LogUtils.d(TAG, line1Start + "-" + line1End + ": " + noteContent.substring(line1Start, line1End) + ", " + line2Start + "-" + line2End + ": " + noteContent.substring(line2Start, line2End) + ", " + line3Start + "-" + line3End + ": " + noteContent.substring(line3Start, line3End) + ", " + line4Start + "-" + line4End + ": " + noteContent.substring(line4Start, line4End) + ", " + line5Start + "-" + line5End + ": " + noteContent.substring(line5Start, line5End));
        fontStylePosition = "BOLD," + line1Start + "," + line1End + ",-1,-1," + line2Start + "," + line2End + ",-1,-1," + line3Start + "," + line3End + ",-1,-1," + line4Start + "," + line4End + ",-1,-1," + line5Start + "," + line5End + ",-1,-1/FONTSIZE," + line1Start + "," + line1End + ",2,-1," + line2Start + "," + line2End + ",2,-1," + line3Start + "," + line3End + ",2,-1," + line4Start + "," + line4End + ",2,-1," + line5Start + "," + line5End + ",2,-1,";
        noteValues.put("font_style_position", fontStylePosition);
        return "IMG_00000000_00000001_gallery.png";
    }

    /**
     * Uses commit, so the value is on disk before this returns. The other int writers in this
     * class that use apply do not wait.
     */
    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context, "notes_preferences").edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * The single overseas default note. It reuses image 1 and the same title resource as note one,
     * and styles five of its lines.
     */
    private static String buildDefaultNoteFive() {
        copyRawToNotesDir("IMG_00000000_00000001_gallery.png", 1);
        noteTitle = NotesApplication.getInstance().getString(2131755296);
        noteContent = ("__END_OF_PART__IMG_00000000_00000001_gallery.png__END_OF_PART__\n\n" + NotesApplication.getInstance().getString(2131755565) + "\n\n" + NotesApplication.getInstance().getString(2131755246) + "\n" + NotesApplication.getInstance().getString(2131755256) + "\n" + NotesApplication.getInstance().getString(2131755252) + "\n" + NotesApplication.getInstance().getString(2131755855) + "\n" + NotesApplication.getInstance().getString(2131755279) + "\n\n" + NotesApplication.getInstance().getString(2131755262) + NotesApplication.getInstance().getString(2131755263) + "\n");
        line1Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755246));
        line1End = noteContent.indexOf("\n", line1Start);
        line2Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755256));
        line2End = noteContent.indexOf("\n", line2Start);
        line3Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755252));
        line3End = noteContent.indexOf("\n", line3Start);
        line4Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755855));
        line4End = noteContent.indexOf("\n", line4Start);
        line5Start = noteContent.indexOf(NotesApplication.getInstance().getString(2131755262));
        line5End = noteContent.indexOf("\n", line5Start);
        LogUtils.d(TAG, line1Start + "-" + line1End + ": " + noteContent.substring(line1Start, line1End) + ", " + line2Start + "-" + line2End + ": " + noteContent.substring(line2Start, line2End) + ", " + line3Start + "-" + line3End + ": " + noteContent.substring(line3Start, line3End) + ", " + line4Start + "-" + line4End + ": " + noteContent.substring(line4Start, line4End) + ", " + line5Start + "-" + line5End + ": " + noteContent.substring(line5Start, line5End));
        fontStylePosition = "BOLD," + line1Start + "," + line1End + ",-1,-1," + line2Start + "," + line2End + ",-1,-1," + line3Start + "," + line3End + ",-1,-1," + line4Start + "," + line4End + ",-1,-1," + line5Start + "," + line5End + ",-1,-1,/FONTSIZE," + line1Start + "," + line1End + ",2,-1," + line2Start + "," + line2End + ",2,-1," + line3Start + "," + line3End + ",2,-1," + line4Start + "," + line4End + ",2,-1," + line5Start + "," + line5End + ",2,-1,";
        noteValues.put("font_style_position", fontStylePosition);
        return "IMG_00000000_00000001_gallery.png";
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPrefs(context, "notes_preferences").edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Deletes every note row with is_default 2 and dirty 2, one delete per row, using an id URI
     * built from the note content URI. Errors are logged and any remaining rows are left.
     */
    public static void deleteTempNotes() {
        Cursor c = null;
        try {
            c = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, "is_default=2 AND dirty=2", null, null, null);
            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    Uri tempNotesUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + c.getInt(c.getColumnIndex("_id")));
                    NotesApplication.getInstance().getContentResolver().delete(tempNotesUri, null, null);
                    LogUtils.d(TAG, "---resume successfully, delete temp note---");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * A null context is silently ignored instead of throwing.
     */
    public static void putBooleanPref(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences.Editor editor = getPrefs(context, "notes_preferences").edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * True only when the region property is TW and access_tips has not been cleared. A missing
     * access_tips key counts as true.
     */
    public static boolean shouldShowAccessTwTips(Context context) {
        SharedPreferences sharedPreferences = getPrefs(context, "note_file");
        boolean isPopupAccessTWTips = "TW".equals(SystemProperties.get("ro.product.customize.bbk", "unknown")) && sharedPreferences.getBoolean("access_tips", true);
        LogUtils.d(TAG, "determineIfPopupAccessTWTipsDialog : " + isPopupAccessTWTips);
        return isPopupAccessTWTips;
    }

    /**
     * Stores count + 1 under the given key, then increments the in-memory count.
     * loadRecentDeleteState reads the key recently_delete_dialog_time, so only that key makes the
     * count survive a restart.
     */
    public static void updateRecentDeleteDialogTime(Context context, String key) {
        SharedPreferences.Editor editor = getPrefs(context, "notes_preferences").edit();
        editor.putInt(key, recentDeleteDialogCount + 1);
        editor.apply();
        recentDeleteDialogCount++;
        LogUtils.d(TAG, "set recently delete dialog show time: " + recentDeleteDialogCount);
    }

    /**
     * Offers the permission dialog only when the area tier flag is 2 and no permission choice is
     * known yet. Once granted or denied, the state is no longer -1, so this returns false.
     */
    public static boolean shouldShowAccessTips(Context context) {
        boolean isPopupPermissionDialog;
        if (GdprFlagUtils.getAreaTierFlag() == 2 && getInternetPermission(context) == -1) {
            isPopupPermissionDialog = true;
        } else {
            isPopupPermissionDialog = false;
        }
        LogUtils.d(TAG, "<determineIfPopupAccessTipsDialog> : " + isPopupPermissionDialog);
        return isPopupPermissionDialog;
    }

    /**
     * Writes only on change, and with apply, so the new version is visible in memory at once but
     * written to disk later.
     */
    public static void setAgreementVersion(int agreementVersion) {
        if (getAgreementVersion() != agreementVersion) {
            SharedPreferences notesPrefs = getPrefs(NotesApplication.getInstance(), "notes_preferences");
            if (notesPrefs != null) {
                SharedPreferences.Editor editor = notesPrefs.edit();
                editor.putInt("service_agreement_and_privacy_policy_version", agreementVersion);
                editor.apply();
            }
        }
    }

    /**
     * Skips dismissal when the activity is finishing or destroyed. Activity is only dereferenced
     * after the dialog is found non-null.
     */
    private static void dismissDialogSafely(DialogInterface dialog, Activity activity) {
        if (dialog != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * Runs off the calling thread. It saves the thumbnail, then flips the flag read from isStamped
     * and writes the new value to is_stamped. The in-memory flag, the callback and the report run
     * only when the update changed at least one row. They run inside the submitted Runnable, so
     * the callback must not assume the main thread. A null URI or a zero-row update gives no
     * callback.
     */
    public static void toggleNoteStamp(NotesBaseFragment fragment, ThreadPoolUtils.ResultCallback callback) {
        final NotesBaseFragment notesBaseFragment = fragment;
        final ThreadPoolUtils.ResultCallback resultCallback = callback;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (notesBaseFragment != null) {
                    NotesSaveLoadHelper editorHelper = notesBaseFragment.getEditorHelper();
                    if (editorHelper != null && editorHelper.getNoteInfo() != null) {
                        editorHelper.saveThumbPicture();
                        boolean isStamp = editorHelper.getNoteInfo().isStamped();
                        boolean newIsStamp = !isStamp;
                        Uri noteUri = editorHelper.getNoteInfo().getUri();
                        if (noteUri != null) {
                            ContentValues cv = new ContentValues();
                            cv.put("is_stamped", Integer.valueOf(newIsStamp ? 1 : 0));
                            if (NotesApplication.getInstance().getContentResolver().update(noteUri, cv, null, null) > 0) {
                                LogUtils.d(TAG, "setStampOperation success, isStamp " + newIsStamp);
                                editorHelper.getNoteInfo().setStamped(newIsStamp);
                                if (resultCallback != null) {
                                    resultCallback.onResult(newIsStamp);
                                }
                                ReportUtils.trackEventVarargs("013|015|01|040", true, "mark", String.valueOf(newIsStamp));
                            }
                            return;
                        }
                        LogUtils.e(TAG, "setStampOperation uri is null");
                        return;
                    }
                }
            }
        });
    }

    /**
     * Accepting the tips also records internet permission as granted and sets the static
     * network-allowed flag before stats reporting is initialised.
     */
    public static void clearAccessTipsPref(Context context) {
        LogUtils.d(TAG, "<editAccessTipsDialogSharedPreferences>");
        SharedPreferences.Editor editor = getPrefs(context, "note_file").edit();
        editor.putBoolean("access_tips", false);
        editor.putInt("repop_tips", SharedPreferencesConstant.DEFAULT_VERSION);
        editor.apply();
        // With the cache at -1 or 0, this writes 1 to connect_internet_permission_tip, so later
        // hasInternetPermission calls return true.
        setInternetPermissionPref(context, true);
        NotesStaticUtils.sIsFeatureXEnabled = true;
        StatsReporter.init(context);
    }

    public static void setAgreementAccepted(Context context, boolean isAccepted) {
        SharedPreferences.Editor editor = getPrefs(context, "notes_preferences").edit();
        editor.putBoolean("agreement_user_protocol", isAccepted);
        editor.commit();
    }

    /**
     * Records denial as 0. Because shouldShowAccessTips requires -1, this also stops the dialog
     * from being offered again.
     */
    public static void clearDenyInternetPermissionPref(Context context) {
        LogUtils.d(TAG, "<editDenyInternetPermissionDialogSP>");
        setInternetPermissionPref(context, false);
    }

    /**
     * Keeps the previous code in notes_fore_version_code when the code changes. Example: stored
     * 100 and current 101 write fore 100 and code 101. On first run the stored -1 becomes the fore
     * value.
     */
    public static void updateVersionCode(int versionCode) {
        int spVersionCode = getStoredVersionCode();
        if (spVersionCode != versionCode) {
            LogUtils.d(TAG, "setVersionCode spVersion:" + spVersionCode + " version:" + versionCode);
            SharedPreferences notesPrefs = getPrefs(NotesApplication.getInstance(), "notes_preferences");
            if (notesPrefs != null) {
                SharedPreferences.Editor editor = notesPrefs.edit();
                editor.putInt("notes_fore_version_code", spVersionCode);
                editor.putInt("notes_version_code", versionCode);
                editor.apply();
            }
        }
    }

    /**
     * Removes tags, bullet markers and image markers, then puts the title on its own line in
     * front. Example: title "Plan" with content of an image marker, "\n\n" and "Buy milk\n" gives
     * "Plan\n\n\nBuy milk\n". An empty title returns the stripped content alone.
     */
    private static String buildContentNoTag(String content, String titleNoTag) {
        String newContent = content.replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY + "|__END_OF_CONTENT__|__RECORD__", "");
        newContent = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).matcher(newContent).replaceAll("");
        return !TextUtils.isEmpty(titleNoTag) ? titleNoTag + "\n" + newContent : newContent;
    }

    /**
     * Builds a two-button dialog. Negative dismisses it; positive opens an external activity in a
     * new task.
     */
    public static void showHiboardAppletDialog(final Activity activity) {
        AlertDialog hiboardAppletDialog = new AlertDialog.Builder(activity).setTitle(2131755908).setMessage(2131755043).setCancelable(true).setNegativeButton(2131755312, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotesUtils.dismissDialogSafely(dialog, activity);
            }
        }).setPositiveButton(2131755365, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.putExtra("fromType", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.vivo.hiboard", "com.vivo.hiboard.appletstore.AppletStoreActivity");
                // Starts the activity only if the package manager can resolve it and the activity
                // is not finishing, so a missing target does nothing instead of throwing.
                if (!activity.isFinishing() && activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    activity.startActivity(intent);
                }
            }
        }).create();
        // Shows the dialog only while the activity is still alive.
        if (hiboardAppletDialog != null && !hiboardAppletDialog.isShowing() && !activity.isFinishing() && !activity.isDestroyed()) {
            hiboardAppletDialog.show();
        }
    }

    /**
     * Returns the named preferences, preferring device-protected storage on API 24 and later. The
     * two Context methods are called by reflection. moveSharedPreferencesFrom runs on every call,
     * so a file still in the default storage is moved before it is opened.
     */
    public static SharedPreferences getPrefs(Context context, String fileName) {
        if (NotesStaticUtils.isApi24OrLater()) {
            try {
                Method method = Class.forName("android.content.Context").getDeclaredMethod("createDeviceProtectedStorageContext", new Class[0]);
                method.setAccessible(true);
                Context deviceContext = (Context) method.invoke(context, new Object[0]);
                method = Class.forName("android.content.Context").getDeclaredMethod("moveSharedPreferencesFrom", new Class[]{Context.class, String.class});
                method.setAccessible(true);
                // A false result from the move is only logged; the device-protected file is opened
                // anyway.
                if (!((Boolean) method.invoke(deviceContext, new Object[]{context, fileName})).booleanValue()) {
                    LogUtils.d(TAG, "Failed to migrate shared preferences");
                }
                return deviceContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            } catch (Exception e) {
                LogUtils.d(TAG, "createDeviceProtectedStorageContext OR moveSharedPreferencesFrom is used WRONG!");
                e.printStackTrace();
            }
        }
        // Reached before API 24, or when any reflective step throws. Here the context's own
        // storage is used, which may be a different file from the one later calls open.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    /**
     * Returns null for a null or non-Activity context, and returns an existing dialog unchanged.
     * Otherwise it creates a new dialog without showing it, so the caller must call show.
     */
    @Deprecated
    public static AlertDialog createNotificationPermissionDialog(final Context context, AlertDialog notificationPermissionDialog) {
        if (context == null || !(context instanceof Activity)) {
            LogUtils.d(TAG, "context == null && not instanceof Activity");
            return null;
        } else if (notificationPermissionDialog != null) {
            return notificationPermissionDialog;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NotesStaticUtils.sIsToNotificationSettings = true;
                    ReportUtils.trackEvent030002();
                    // Tries the system notification settings screen first. If nothing resolves it,
                    // it falls back to the app details settings page for this package.
                    Intent intent = new Intent("com.android.systemui.settings.NotificationSettings");
                    intent.putExtra("pkg", context.getPackageName());
                    intent.putExtra("uid", "com.vivo.notes");
                    intent.putExtra("label", context.getResources().getString(2131755074));
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                        Uri uri = Uri.parse("package:" + context.getPackageName());
                        intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                    }
                    context.startActivity(intent);
                }
            };
            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ReportUtils.trackEvent030003();
                    NotesUtils.dismissDialogSafely(dialog, (Activity) context);
                }
            };
            builder.setTitle(2131755908).setMessage(2131755346).setPositiveButton(2131755317, positiveListener).setNegativeButton(2131755319, negativeListener);
            return builder.create();
        }
    }

    /**
     * Reads folder_color for one folder id. -1 means no row was found or the query threw.
     */
    public static int getFolderColor(long folderId) {
        Cursor cursor = null;
        int folderColor = -1;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI, new String[]{"folder_color"}, "_id==?", new String[]{"" + folderId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                folderColor = cursor.getInt(cursor.getColumnIndex("folder_color"));
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getFolderColor exception, " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return folderColor;
    }

    /**
     * Shows the note's creation and modification times in an inflated layout, but only when the
     * activity, fragment, helper and NoteInfo all exist.
     */
    public static void showFolderInfoDialog(Activity activity, NotesBaseFragment fragment) {
        WeakReference<Activity> wr = new WeakReference<>(activity);
        final Activity mActivity = wr.get();
        if (mActivity != null && fragment != null) {
            NotesSaveLoadHelper editorHelper = fragment.getEditorHelper();
            if (editorHelper != null && editorHelper.getNoteInfo() != null) {
                View folderCreateTimeView = LayoutInflater.from(mActivity).inflate(2131493071, null);
                TextView createDateText = (TextView) folderCreateTimeView.findViewById(2131297213);
                TextView updatedateText = (TextView) folderCreateTimeView.findViewById(2131297216);
                String timeStr1 = NotesStaticUtils.formatIcuTime(editorHelper.getNoteInfo().getCreatedTime());
                String timeStr2 = NotesStaticUtils.formatIcuTime(editorHelper.getNoteInfo().getModifiedTime());
                createDateText.setText(timeStr1);
                updatedateText.setText(timeStr2);
                Dialog dialog = new MaterialAlertDialogBuilder(mActivity).setTitle(2131755865).setView(folderCreateTimeView).setPositiveButton(2131755415, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NotesUtils.dismissDialogSafely(dialog, mActivity);
                    }
                }).create();
                // Shows the dialog only while the activity is alive; tapping outside closes it.
                if (dialog != null && !dialog.isShowing() && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Dark mode reads a different colour array. An index outside that array returns -1 instead
     * of throwing.
     */
    public static int getFolderColorByIndex(int position) {
        int[] folderColorResources = NotesApplication.getInstance().getResources().getIntArray(2130903042);
        if (NotesStaticUtils.isDarkMode(NotesApplication.getInstance())) {
            folderColorResources = NotesApplication.getInstance().getResources().getIntArray(2130903043);
        }
        if (position < 0 || position >= folderColorResources.length) {
            return -1;
        }
        return folderColorResources[position];
    }

    /**
     * Ids above Integer.MAX_VALUE are ignored, because the cache keys are ints and casting would
     * wrap them onto other keys.
     */
    public static void updateFolderColorCache(long folderId, int color) {
        if (folderId > 2147483647L) {
            return;
        }
        LogUtils.d(TAG, "<updateFolderColorCache> update folder color, id: " + folderId + ", new color: " + color);
        folderColorCache.put((int) folderId, Integer.valueOf(color));
    }

    /**
     * Ids too large for an int key are always queried directly.
     */
    public static int getFolderColorFromCache(long folderId) {
        if (folderId > 2147483647L) {
            return getFolderColor(folderId);
        }
        // A cached -1 counts as a miss, so a folder whose lookup returned -1 is queried again on
        // each call.
        int folderColor = folderColorCache.get((int) folderId, Integer.valueOf(-1)).intValue();
        if (folderColor == -1) {
            folderColor = getFolderColor(folderId);
            folderColorCache.put((int) folderId, folderColor);
            LogUtils.d(TAG, "<getFolderColorIdFromCache> update folder color, id: " + folderId + ", new color: " + folderColor);
        }
        return folderColor;
    }

    /**
     * Runs the alarm query on the shared AsyncTask thread pool. The result lands in preferences
     * later, not in the return value.
     */
    public static void refreshLatestAlarm() {
        LogUtils.d(TAG, "---updateLatestAlarm---");
        new LatestAlarmTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * The provider is queried on the first call and then on every fifth read after it. Example:
     * calls 1, 6 and 11 query; calls 2 to 5 return the cached count. A failed query stores -1,
     * which forces another query on the next call.
     */
    public static int getFolderCountCached() {
        if (folderCountCache == -1 || folderCountAccesses >= 5) {
            folderCountCache = queryFolderCount();
            folderCountAccesses = 0;
        }
        folderCountAccesses++;
        return folderCountCache;
    }

    /**
     * Reloads both recent-delete values from preferences, replacing whatever the in-memory fields
     * held.
     */
    public static void loadRecentDeleteState() {
        recentDeleteDialogCount = getIntPrefOrZero(NotesApplication.getInstance(), "recently_delete_dialog_time");
        LogUtils.d(TAG, "update recently delete dialog show time: " + recentDeleteDialogCount);
        isRecentDeleteFolderVisited = getPrefs(NotesApplication.getInstance(), "notes_preferences").getBoolean("recently_delete_folder", false);
        LogUtils.d(TAG, "update is visit recently delete folder: " + isRecentDeleteFolderVisited);
    }

    /**
     * Counts all folder rows by querying with no projection or filter. -1 means a null cursor or a
     * failed query.
     */
    private static int queryFolderCount() {
        Cursor cursor = null;
        int folderCount = -1;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Folder.CONTENT_URI, null, null, null, null);
            if (cursor != null) {
                folderCount = cursor.getCount();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getFolderCount exception, " + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LogUtils.e(TAG, "getFolderCount folderCount: " + folderCount);
        return folderCount;
    }

    /**
     * On the first call, reads connect_internet_permission_tip. If that key is missing, a cleared
     * access_tips flag counts as granted and is written back as 1; otherwise the state stays -1.
     * Example: no stored permission with access_tips false gives 1, and later calls return the
     * cached 1 without reading preferences.
     */
    private static int getInternetPermission(Context context) {
        if (internetPermission == -1) {
            int i;
            int permission = getPrefs(context, "note_file").getInt("connect_internet_permission_tip", -1);
            if (permission < 0) {
                if (!getPrefs(context, "note_file").getBoolean("access_tips", true)) {
                    i = 1;
                } else {
                    i = -1;
                }
                permission = i;
                if (permission == 1) {
                    setInternetPermissionPref(context, true);
                }
            }
            internetPermission = permission;
        }
        LogUtils.d(TAG, "<getInternetPermission> mInternetPermission: " + internetPermission);
        return internetPermission;
    }

    /**
     * Starts the query and returns the task. On success it reports the two maps, saves today's
     * date and stores the current version code; on failure it only logs.
     */
    public static NotesDistributionTask startDailyDataCollection() {
        NotesDistributionTask distributionTask = new NotesDistributionTask(new ResultListener() {
            @Override
            public void onSuccess(Map<String, Map<String, String>> values) {
                Map<String, String> paramsSwitch = values.get("paramsSwitch");
                ReportUtils.trackEventWithExtras00007(paramsSwitch);
                Map<String, String> paramsDistribution = values.get("paramsDistribution");
                ReportUtils.trackEventWithExtras00003(paramsDistribution);
                NotesUtils.saveCurrentDate();
                NotesUtils.updateVersionCode(NotesStaticUtils.getAppVersionCode(NotesApplication.getInstance(), "com.vivo.notes"));
                LogUtils.d(TAG, "---daily data collection success---");
            }

            @Override
            public void onFailure(int code) {
                LogUtils.d(TAG, "---daily data collection FAILED!---");
            }
        });
        distributionTask.startQuery();
        return distributionTask;
    }

    /**
     * Counts rows with is_default 3, leaving out rows with dirty or has_passwd at 2 or more. There
     * is no catch here, so a query exception reaches the caller.
     */
    public static int getHiboardNoteCount() {
        Cursor c = null;
        int count;
        try {
            c = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"is_default"}, "dirty<2 AND has_passwd<2 AND is_default=3", null, null);
            if (c != null) {
                count = c.getCount();
            } else {
                count = 0;
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        LogUtils.d(TAG, "<getHiboardNoteCount> count=" + count);
        return count;
    }

    /**
     * Both callbacks only log; the isClear value is not used.
     */
    public static void startNotesOpenTask() {
        new NotesOpenTask(new BooleanCallback() {
            @Override
            public void onFailure(boolean isClear) {
                LogUtils.d(TAG, "---notes open task  FAILED!---");
            }

            @Override
            public void onSuccess(boolean isClear) {
                LogUtils.d(TAG, "---notes open task success---");
            }
        }).start();
    }

    /**
     * Reads the value stored by LatestAlarmTask; -1 when no value has been stored.
     */
    public static long getLatestAlarm() {
        long latestAlarm = getPrefs(NotesApplication.getInstance(), "preferences_fbe").getLong("fbe_alarm", -1);
        LogUtils.d(TAG, "---getLatestAlarm = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(latestAlarm)));
        return latestAlarm;
    }

    /**
     * Reloads from preferences on every call and refreshes the cache that setListDisplayStyle
     * compares against.
     */
    public static int getListDisplayStyle(Context context) {
        listDisplayStyle = getPrefs(context, "notes_preferences").getInt("list_display_style", -1);
        LogUtils.d(TAG, "getListDisplayStyleInt: " + listDisplayStyle);
        return listDisplayStyle;
    }

    /**
     * Reloads from preferences on every call. getNoteSortOrder calls this, so each sort lookup
     * reads preferences.
     */
    public static int getListSortOrder(Context context) {
        listSortOrder = getPrefs(context, "notes_preferences").getInt("list_sort_order", -1);
        LogUtils.d(TAG, "getListSortOrderInt: " + listSortOrder);
        return listSortOrder;
    }

    /**
     * Returns false for every context, so handleHiBoardCardTipsAfterNote skips its counting.
     */
    public static boolean shouldShowHiboardCard(Context context) {
        return false;
    }

    public static String getIdSortOrder() {
        return "_id ASC";
    }

    // Looks up the next pending alarm off the main thread and stores it for direct-boot use.
    private static class LatestAlarmTask extends AsyncTask<Void, Void, Long> {
        /**
         * Runs the provider query off the main thread.
         */
        @Override
        protected Long doInBackground(Void... voids) {
            return NotesUtils.queryLatestAlarm();
        }

        @Override
        protected void onPostExecute(Long latestAlarm) {
            // onPostExecute runs on the main thread. The value, including -1 when nothing is
            // pending, is stored with commit in preferences_fbe for getLatestAlarm.
            super.onPostExecute(latestAlarm);
            SharedPreferences.Editor editor = NotesUtils.getPrefs(NotesApplication.getInstance(), "preferences_fbe").edit();
            editor.putLong("fbe_alarm", latestAlarm);
            editor.commit();
            LogUtils.d(TAG, "---AsyncTaskGetLatestAlarm finish = " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(latestAlarm.longValue())));
        }
    }
}

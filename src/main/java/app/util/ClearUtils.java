/*
 * Storage housekeeping for notes. clearDuplicatedSketchNote runs on the shared thread pool, clears
 * the is_default flag on surplus default notes in one batch, and then sends a local notes-changed
 * broadcast. clearFileByDB works through a clear table of file names in two passes. First it
 * removes from that table each name still referenced by a picture or record row, checked through
 * isPictureUsed and isRecordUsed. Then it deletes the files behind the remaining names, plus
 * derived image variants, and removes those rows. The picture and record cursors are loaded once
 * and rewound before each scan.
 */
package app.util;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.VivoNotesContract;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClearUtils {
    /**
     * 将多余的默认手绘笔记修改为非默认
     */
    public static void clearDuplicatedSketchNote() {
        // Work is queued on the shared pool, so this method returns before any note has been
        // changed.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                boolean hasHiBoardNotesCard = NotesUtils.isHiboardNotesCardAdded();
                Cursor c = null;
                try {
                    // The sort order decides which matching note comes first and therefore which
                    // one keeps its default flag.
                    c = NotesApplication.getInstance().getContentResolver().query(
                            VivoNotesContract.Note.CONTENT_URI,
                            new String[]{"_id"},
                            "dirty<2 AND has_passwd<2 AND is_default=3", null, NotesUtils.getIdSortOrder());
                    if (c != null) {
                        int count = c.getCount();
                        // With a card added, one default note may remain, so the code acts only
                        // when there is more than one. Without a card, every match is cleared. For
                        // example, with a card and three matches, the first is skipped and two
                        // updates are built.
                        if ((hasHiBoardNotesCard && count > 1) || (!hasHiBoardNotesCard && count > 0)) {
                            LogUtils.debug("ClearUtils", "<clearDuplicatedSketchNote> count=" + count);
                            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                            // the first note stays default
                            if (hasHiBoardNotesCard) {
                                // Consumes the first row so that the loop below starts at the
                                // second.
                                c.moveToNext();
                            }
                            while (c.moveToNext()) {
                                long id = c.getLong(c.getColumnIndex("_id"));
                                // Yielding lets the provider release its transaction between
                                // updates in a large batch.
                                operations.add(ContentProviderOperation
                                        .newUpdate(
                                                ContentUris.withAppendedId(
                                                        VivoNotesContract.Note.CONTENT_URI,
                                                        id))
                                        .withValue("is_default", 0).withYieldAllowed(true).build());
                            }
                            // A failure here jumps to the catch block, so no broadcast is sent for
                            // a batch that did not apply.
                            NotesApplication.getInstance().getContentResolver().applyBatch("com.provider.notes", operations);
                            LocalBroadcastManager.getInstance(NotesApplication.getInstance()).sendBroadcast(new Intent("com.vivo.notes.ACTION_NOTES_CHANGED"));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error("ClearUtils", "<clearDuplicatedSketchNote> FAILED!!!" + e);
                    e.printStackTrace();
                } finally {
                    // The cursor is closed on every path, including early exit and exceptions.
                    if (c != null) {
                        c.close();
                    }
                }
            }
        });
    }

    /**
     * Returns true when the clear table is empty or unreadable, or when both passes finish. It
     * returns false only on an exception, which may leave the work half done.
     */
    static public boolean clearFileByDB() {
        LogUtils.debug("ClearUtils", "--clearFileByDB()--");
        Cursor cr = null;
        Cursor recCr = null;
        Cursor picCr = null;
        boolean isNotExistClrd = true;
        try {
            Context ctx = NotesApplication.getInstance();
            cr = ctx.getContentResolver().query(VivoNotesContract.ClearNotes.CLEAR_URI,
                    new String[]{"filename"}, null, null, null);
            // Nothing to clean. The finally block still closes whatever cursor came back.
            if (cr == null || cr.getCount() <= 0) {
                return true;
            }
            // Both reference cursors are read once and shared by every name in the loop below.
            recCr = ctx.getContentResolver().query(VivoNotesContract.Record.CONTENT_URI,
                    new String[]{"recordname"}, null, null, null);
            picCr = ctx.getContentResolver().query(VivoNotesContract.Picture.CONTENT_URI,
                    new String[]{"picture"}, null, null, null);
            String fileName;
            while (cr.moveToNext()) {
                fileName = cr.getString(cr.getColumnIndex("filename"));
                boolean isInUse = false;
                // Names are classed by substring. A name matching neither marker stays not in use,
                // so its row is removed in the second pass without any file deletion.
                if (fileName.contains("IMG_")) {
                    // moveToFirst rewinds the shared cursor, because the previous scan left it at
                    // a match or past the last row.
                    if (picCr != null && picCr.moveToFirst() && picCr.getCount() > 0) {
                        isInUse = isPictureUsed(fileName, picCr);
                    }
                } else if (fileName.contains("RECD_")) {
                    if (recCr != null && recCr.moveToFirst() && recCr.getCount() > 0) {
                        isInUse = isRecordUsed(fileName, recCr);
                    }
                }
                // Dropping in-use names from the table is what keeps the second pass from deleting
                // their files.
                if (isInUse) {
                    int count = ctx.getContentResolver().delete(VivoNotesContract.ClearNotes.CLEAR_URI,
                            "filename=?", new String[]{fileName});
                    LogUtils.verboseIfEnabled("ClearUtils", fileName + " out form ClearTable, row = " + count);
                    if (count < 0) {
                        LogUtils.error("ClearUtils", fileName + " out form ClearTable failed !");
                    }
                }
            }
            cr.close();
            // The table is queried again so that this pass sees only the rows left after the
            // removals above.
            cr = ctx.getContentResolver().query(VivoNotesContract.ClearNotes.CLEAR_URI,
                    new String[]{"filename"}, null, null, null);
            if (cr != null && cr.getCount() > 0) {
                while (cr.moveToNext()) {
                    fileName = cr.getString(cr.getColumnIndex("filename"));
                    if (fileName.contains("IMG_")) {
                        // The row is deleted afterwards whether or not the file deletion
                        // succeeded, because deleteFile logs failures instead of throwing them.
                        deleteImageFiles(fileName);
                    } else if (fileName.contains("RECD_")) {
                        deleteRecordFile(fileName);
                    }
                    int count = ctx.getContentResolver().delete(VivoNotesContract.ClearNotes.CLEAR_URI,
                            "filename=?", new String[]{fileName});
                    if (count < 0) {
                        LogUtils.error("ClearUtils", fileName + " delete form ClearTable failed !");
                    }
                }
            }
        } catch (Exception e) {
            isNotExistClrd = false;
            LogUtils.error("ClearUtils", "<clearFileByDB> FAILED!!!" + e);
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
            }
            if (recCr != null) {
                recCr.close();
            }
            if (picCr != null) {
                picCr.close();
            }
        }
        return isNotExistClrd;
    }

    /**
     * The cursor must already sit on its first row, because the do-while reads the current row
     * before moving. Only the IMG_digits_digits_ prefix is compared. For example,
     * IMG_12_34_gallery.jpg and IMG_12_34_gallery_thumb.jpg both reduce to IMG_12_34_ and count as
     * the same picture. A name without that prefix is compared whole.
     */
    static public boolean isPictureUsed(String imgName, Cursor cur) {
        if (TextUtils.isEmpty(imgName)) {
            return false;
        }
        Pattern p = Pattern.compile("IMG_\\d*_\\d*_");
        Matcher m = p.matcher(imgName);
        if (m.find()) {
            imgName = m.group(0);
        }
        do {
            String pictureUrl = cur.getString(cur.getColumnIndex("picture"));
            m = p.matcher(pictureUrl);
            if (m.find()) {
                pictureUrl = m.group(0);
            }
            if (imgName.equals(pictureUrl)) {
                LogUtils.verboseIfEnabled("ClearUtils", imgName + " is being used!");
                return true;
            }
        } while (cur.moveToNext());
        LogUtils.verboseIfEnabled("ClearUtils", imgName + " can be delete.");
        return false;
    }

    /**
     * Exact name match against each record row, starting from the cursor's current row, which the
     * caller has rewound with moveToFirst.
     */
    static private boolean isRecordUsed(String fileName, Cursor recCr) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        do {
            if (fileName.equals(recCr.getString(recCr.getColumnIndex("recordname")))) {
                LogUtils.verboseIfEnabled("ClearUtils", fileName + " is being used!");
                return true;
            }
        } while (recCr.moveToNext());
        LogUtils.verboseIfEnabled("ClearUtils", fileName + " can be delete.");
        return false;
    }

    /**
     * Errors are logged and swallowed. When isDelCache is true, the cached bitmap keyed by the
     * same path is removed as well.
     */
    static private void deleteFile(String filePath, boolean isDelCache, boolean isRecord) {
        FileUtils fileUtils = FileUtils.getInstance(NotesApplication.getInstance());
        try {
            fileUtils.deleteFile(filePath);
            if (isDelCache) {
                BitmapCache.getInstance().remove(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("ClearUtils", " file delete failed ! filePath is " + filePath);
        }
    }

    /**
     * Makes up to four deletions for one name: the file itself, a thumb variant, a widget variant
     * and, for thumb names, the full-size file.
     */
    static private void deleteImageFiles(String fileNmae) {
        String filePath = FileUtils.getInstance(NotesApplication.getInstance())
                .getPhotoFilePath(".vivoNotes") + "/" + fileNmae;
        deleteFile(filePath, true, false);
        // every variant is derived from the original path
        String relatedPath;
        if (filePath.contains("_gallery")) {
            relatedPath = filePath.replace("_gallery", "_gallery_thumb");
        } else if (filePath.contains("_camara")) {
            relatedPath = filePath.replace("_camara", "_camara_thumb");
        } else {
            relatedPath = filePath;
        }
        deleteFile(relatedPath, true, false);
        // _gallery_thumb must be tested before _gallery, and _camara_thumb before _camara, because
        // each shorter marker is a substring of the longer one. When no marker matches,
        // relatedPath keeps the value from the step above.
        if (filePath.contains("_gallery_thumb")) {
            relatedPath = filePath.replace("_gallery_thumb",
                    "_gallery_widget");
        } else if (filePath.contains("_gallery")) {
            relatedPath = filePath.replace("_gallery", "_gallery_widget");
        } else if (filePath.contains("_camara_thumb")) {
            relatedPath = filePath.replace("_camara_thumb",
                    "_camara_widget");
        } else if (filePath.contains("_camara")) {
            relatedPath = filePath.replace("_camara", "_camara_widget");
        } else if (filePath.contains("_tuya")) {
            relatedPath = filePath.replace("_tuya", "_tuya_widget");
        }
        deleteFile(relatedPath, true, false);
        // Maps a thumb name back to its full-size image. For other names, relatedPath still holds
        // the widget path from the step above.
        if (filePath.contains("_gallery_thumb")) {
            relatedPath = filePath.replace("_gallery_thumb", "_gallery");
        } else if (filePath.contains("_camara_thumb")) {
            relatedPath = filePath.replace("_camara_thumb", "_camara");
        }
        deleteFile(relatedPath, true, false);
    }

    static private void deleteRecordFile(String fileName) {
        FileUtils fileUtils = FileUtils.getInstance(NotesApplication.getInstance());
        // Record files live under their own folder and have no cached bitmap to evict.
        String filePath = fileUtils.getRecordFilePath("/.vivoNotes/record") + "/" + fileName;
        deleteFile(filePath, false, true);
    }
}

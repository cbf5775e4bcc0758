/*
 * Static helpers that read and save note data through the application's content resolver. hasPhoto
 * and savePictureDb find picture parts in note content with NoteInfo.PICTURE_PATTERN.
 * savePictureDb and saveRecordDb sync the picture and recording tables for one note id: they
 * delete stored rows that the content no longer names and insert the rest as one batch.
 * isNoteEmpty and getNotePreview strip markup tags and bullet symbols from note text before
 * judging or showing it.
 */
package app.editor;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.EditText;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.VivoNotesContract;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesUtils;

public class EditorUtils {
    /**
     * Removes every picture row of note i in one delete; unlike savePictureDb, it keeps no rows.
     */
    public static void deleteNotePictures(int i) {
        NotesApplication.getInstance().getContentResolver().delete(VivoNotesContract.Picture.CONTENT_URI, "noteid=?", new String[]{String.valueOf(i)});
    }

    /**
     * A null field reads as the empty string, so callers can trim the result without a null check.
     */
    public static String getTextOf(EditText editText) {
        return editText != null ? editText.getText().toString() : "";
    }

    /**
     * True when the trimmed content holds at least one picture part. str must not be null, since
     * trim is called on it.
     */
    public static boolean hasPhoto(String str) {
        LogUtils.verboseIfEnabled("EditorUtils", "--Utils:hasPhoto--");
        boolean find = NoteInfo.PICTURE_PATTERN.matcher(str.trim()).find();
        LogUtils.verboseIfEnabled("EditorUtils", "hasPhoto= " + find);
        return find;
    }

    /**
     * True when some note has an alarm time of exactly j and a dirty column of 0 or 1. A null or
     * empty cursor gives false, and a query exception is logged and also gives false. The cursor
     * is closed on the normal path, the exception path and the rethrow path.
     */
    public static boolean hasSameTimeAlarm(long j) {
        Cursor cursor = null;
        // i works as a flag: it starts at 1 and drops to 0 when no row matches or the query fails.
        int i = 1;
        try {
            cursor = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, "alarmtime=? AND(dirty=? OR dirty=?)", new String[]{String.valueOf(j), String.valueOf(0), String.valueOf(1)}, NotesUtils.getNoteSortOrder());
            if (cursor == null || cursor.getCount() <= 0) {
                i = 0;
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.e("EditorUtils", "haveSameTimeAlarm exception, " + e.toString());
            if (cursor != null) {
                cursor.close();
            }
            i = 0;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        return i != 0;
    }

    /**
     * Returns false only when both the stripped text and the summary are empty, and true
     * otherwise. A note with an alarm time above zero gives true at once. With no editor and no
     * note, it logs and gives false. Live editor text takes the place of the stored content and
     * summary.
     */
    public static boolean isNoteEmpty(NoteInfo noteInfo, EditText editText, EditText editText2) {
        boolean result = true;
        if (noteInfo != null && noteInfo.getAlarmTime() > 0L) {
            return true;
        }
        String content;
        if (editText != null) {
            content = getTextOf(editText).trim();
        } else {
            if (noteInfo == null) {
                LogUtils.e("EditorUtils", " edit == null && noteInfo == null!");
                return false;
            }
            // The stored content must be non-null here, since it is trimmed.
            content = noteInfo.getContent().trim();
        }
        boolean contentEmpty = TextUtils.isEmpty(content);
        String summary = "";
        // Markup tags, bullet symbols, spaces and zero-width spaces do not count as text
        boolean textEmpty = TextUtils.isEmpty((!contentEmpty
                ? content.replaceAll("_TAG_OF_NORMAL_|" + NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY + "| |\u200b", "") : "").trim());
        if (editText2 != null) {
            summary = getTextOf(editText2).trim();
        } else if (noteInfo != null) {
            // A stored summary may be null; it stays null, and TextUtils.isEmpty counts null as
            // empty.
            summary = noteInfo.getSummary();
            if (summary != null) {
                summary = summary.trim();
            }
        }
        boolean summaryEmpty = TextUtils.isEmpty(summary);
        LogUtils.debugPrivileged("EditorUtils", "contentTextString= , bool1=" + textEmpty + " , bool2=" + summaryEmpty);
        // Example: content "● ○" with a blank summary strips to nothing and gives false; the same
        // content with summary "Trip" gives true.
        return textEmpty && summaryEmpty ? false : result;
    }

    /**
     * Gives up to 15 chars of title plus a newline, then up to 15 chars of the first non-blank
     * text line. A null title adds no line; content must not be null. Image parts are matched
     * case-insensitively. Title "Shopping list for the weekend" gives "Shopping list f".
     */
    public static String getNotePreview(String title, String content) {
        StringBuilder builder = new StringBuilder();
        if (title != null) {
            if (title.length() > 15) {
                builder.append(title.substring(0, 15));
            } else {
                builder.append(title);
            }
            builder.append("\n");
        }
        // Record and end markers are dropped, and each bullet becomes a line break, so each
        // bulleted item starts its own line.
        String plainText = content.replaceAll("_TAG_OF_NORMAL_|__END_OF_CONTENT__|__RECORD__", "")
                .replaceAll(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY, System.lineSeparator());
        // First non-blank line of the text once image parts are removed
        String firstLine = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE).matcher(plainText).replaceAll("")
                .replaceAll("(?m)^\\s*$" + System.lineSeparator(), "").split(System.lineSeparator())[0];
        // Example, with a "\n" separator: content "●Milk●Eggs" becomes "\nMilk\nEggs". The leading
        // blank line is removed, so firstLine is "Milk". Content made only of markers leaves an
        // empty firstLine, so only the title line is returned.
        if (firstLine.length() > 15) {
            builder.append(firstLine.substring(0, 15));
        } else {
            builder.append(firstLine);
        }
        return builder.toString();
    }

    /**
     * Syncs note i's picture rows with the picture parts in content str. A stored row whose base
     * name matches a part is kept, and that part is dropped. A stored row matching no part is
     * deleted at once. The remaining parts become insert operations. The inserts are applied here
     * only when z is true; either way they are returned, so a caller can apply them itself.
     */
    public static ArrayList<ContentProviderOperation> savePictureDb(int i, String str, boolean z) {
        LogUtils.d("EditorUtils", "--savingPictureDB-- ID : " + i);
        Context context = NotesApplication.getInstance();
        ArrayList<ContentValues> list = new ArrayList<>();
        Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(str);
        while (matcher.find()) {
            // The stored name is the matched text with every __END_OF_PART__ marker removed.
            String picture = matcher.group().replaceAll("__END_OF_PART__", "");
            ContentValues values = new ContentValues();
            values.put("picture", picture);
            list.add(values);
            LogUtils.verboseIfEnabled("EditorUtils", "picture in content is :" + picture);
        }
        // Delete rows whose picture is no longer in the content; pictures already stored are not inserted again
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VivoNotesContract.Picture.CONTENT_URI, null, "noteid=?", new String[]{String.valueOf(i)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String nameInDb = cursor.getString(cursor.getColumnIndex("picture"));
                    // Empty stored names are skipped, so they are neither deleted nor matched.
                    if (TextUtils.isEmpty(nameInDb)) {
                        LogUtils.e("EditorUtils", "What? nameInDB is Empty? ");
                        continue;
                    }
                    // Names are compared without their extension. A stored "IMG_1.png" matches a
                    // part "IMG_1.jpg": the stored row is kept, and no "IMG_1.jpg" row is
                    // inserted.
                    String baseName = nameInDb.substring(0, nameInDb.lastIndexOf('.'));
                    boolean found = false;
                    Iterator<ContentValues> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ContentValues values = iterator.next();
                        String picture = (String) values.get("picture");
                        if (baseName.equals(picture.substring(0, picture.lastIndexOf('.')))) {
                            // Each stored row takes away at most one part. A picture named twice
                            // in the content against one stored row still yields one insert. The
                            // break right after the remove keeps the iterator from being used
                            // again.
                            list.remove(values);
                            LogUtils.verboseIfEnabled("EditorUtils", "Already has " + nameInDb);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        LogUtils.verboseIfEnabled("EditorUtils", "Delete in DB is " + nameInDb);
                        // Deletes run immediately, outside the returned batch, even when z is
                        // false.
                        context.getContentResolver().delete(VivoNotesContract.Picture.CONTENT_URI, "noteid=? AND picture=?", new String[]{String.valueOf(i), nameInDb});
                    }
                }
            }
        } catch (Exception e) {
            // A failed query or delete is only logged, and every part not yet matched becomes an
            // insert.
            LogUtils.d("EditorUtils", "---unable query PictureTable. Exception:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Parsing the id back from a URI ending in i gives i as a long.
        long noteId = ContentUris.parseId(Uri.parse(VivoNotesContract.Picture.CONTENT_URI + "/" + i));
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ContentValues values : list) {
            values.put("noteid", Long.valueOf(noteId));
            LogUtils.verboseIfEnabled("EditorUtils", "Final insert in DB is " + (String) values.get("picture"));
            operations.add(ContentProviderOperation.newInsert(VivoNotesContract.Picture.CONTENT_URI).withValues(values).build());
        }
        // Batch failures are only printed; the operations are returned regardless.
        if (z) {
            try {
                context.getContentResolver().applyBatch("com.provider.notes", operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
        return operations;
    }

    /**
     * Does the same sync as savePictureDb, but for recordings. It matches full names, suffix
     * included, and always applies the insert batch itself. A null str returns before any database
     * work.
     */
    public static void saveRecordDb(int i, String str) {
        LogUtils.d("EditorUtils", "--savingRecordDB-- ID : " + i);
        Context context = NotesApplication.getInstance();
        ArrayList<ContentValues> list = new ArrayList<>();
        if (str == null) {
            return;
        }
        // Parts are split on "/", and only parts containing RECORDER are read. Within such a part,
        // fields are comma-separated and field 0 is skipped.
        String[] parts = str.split("/");
        for (String part : parts) {
            if (part.contains("RECORDER")) {
                String[] fields = part.split(",");
                // Each recording takes seven fields; its name is the fifth one
                for (int j = 1; j < fields.length; j += 7) {
                    // Example: 13 fields give names at indices 5 and 12, and at j = 15 the loop
                    // ends. A group whose name index falls past the end is dropped.
                    int nameIndex = j + 4;
                    if (nameIndex >= fields.length) {
                        break;
                    }
                    String name = fields[nameIndex];
                    ContentValues values = new ContentValues();
                    // noteid is set here as an Integer and is overwritten below with a Long of the
                    // same value.
                    values.put("noteid", Integer.valueOf(i));
                    // The suffix from LayoutUtils becomes part of the stored name, so the
                    // comparison with stored rows below uses the suffixed name.
                    values.put("recordname", name + LayoutUtils.getRecordSuffix(name));
                    list.add(values);
                    LogUtils.verboseIfEnabled("EditorUtils", "record in content is :" + name + LayoutUtils.getRecordSuffix(name));
                }
            }
        }
        // Delete rows whose recording is no longer in the content; recordings already stored are not inserted again
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VivoNotesContract.Record.CONTENT_URI, null, "noteid=?", new String[]{String.valueOf(i)}, null);
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String nameInDb = cursor.getString(cursor.getColumnIndex("recordname"));
                    if (TextUtils.isEmpty(nameInDb)) {
                        LogUtils.e("EditorUtils", "What? nameInDB is Empty. ");
                        continue;
                    }
                    boolean found = false;
                    Iterator<ContentValues> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        ContentValues values = iterator.next();
                        // Exact name match; each stored row takes away at most one parsed entry.
                        if (nameInDb.equals((String) values.get("recordname"))) {
                            list.remove(values);
                            LogUtils.verboseIfEnabled("EditorUtils", "Already has " + nameInDb);
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        LogUtils.verboseIfEnabled("EditorUtils", "Delete in DB is " + nameInDb);
                        // Deletes run immediately, before and outside the insert batch.
                        context.getContentResolver().delete(VivoNotesContract.Record.CONTENT_URI, "noteid=? AND recordname=?", new String[]{String.valueOf(i), nameInDb});
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.d("EditorUtils", "---unable query RecordTable. Exception:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        long noteId = ContentUris.parseId(Uri.parse(VivoNotesContract.Record.CONTENT_URI + "/" + i));
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (ContentValues values : list) {
            values.put("noteid", Long.valueOf(noteId));
            LogUtils.verboseIfEnabled("EditorUtils", "Final insert in DB is " + (String) values.get("recordname"));
            operations.add(ContentProviderOperation.newInsert(VivoNotesContract.Record.CONTENT_URI).withValues(values).build());
        }
        // Unlike savePictureDb, the inserts are always applied here; failures are only printed.
        try {
            context.getContentResolver().applyBatch("com.provider.notes", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Repairs stored picture data for notes. rectifyPictureDb queries notes either by a
 * comma-separated id list or, when none is given, by the filter dirty<2 AND has_passwd<2. For each
 * row, the value in column 9 decides whether EditorUtils.savePictureDb rebuilds its picture
 * operations or EditorUtils.deleteNotePictures removes its pictures. Notes that produced
 * operations are also marked dirty=1, and all operations go to the provider in one applyBatch
 * call. If a Notes activity is on the application's activity stack, saving is switched off before
 * the batch runs.
 */
package com.vivo.notes.receiver;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.vivo.notes.Notes;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.db.VivoNotesContract;

import java.util.ArrayList;
import java.util.List;

import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

import app.editor.EditorUtils;

public class BroadcastUtils {
    /**
     * 修复图片数据库异常
     */
    static void rectifyPictureDb(Context context, String passwordIds) {
        String selectionNoteIds = null;
        // Builds an OR chain from the ids; for "3,7" it yields "_id=3 OR _id=7 OR 1=0", where the
        // always-false 1=0 closes the trailing OR without matching extra rows.
        if (!TextUtils.isEmpty(passwordIds)) {
            String[] passwordIdss = passwordIds.split(",");
            StringBuilder selection = new StringBuilder();

            for (String passwordId : passwordIdss) {
                selection.append("_id").append("=")
                        .append(passwordId).append(" OR ");
            }
            selectionNoteIds = selection.append("1=0").toString();
            LogUtils.debug("BroadcastUtils", "rectifyPictureDB selectionNoteIds:" + selectionNoteIds);
        }
        Cursor cursor = null;
        if (TextUtils.isEmpty(selectionNoteIds)) {
            cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null,
                    "dirty<2 AND has_passwd<2", null, NotesUtils.getNoteSortOrder());
        } else {
            cursor = context.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, null, selectionNoteIds, null, NotesUtils.getNoteSortOrder());
        }
        try {
            // An empty result or a null cursor skips all work; the cursor is still closed in
            // finally.
            if (cursor != null && cursor.moveToFirst()) {
                ArrayList<Long> modifiedPasswordId = new ArrayList<>();
                ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
                // 遍历游标获取所有便签
                do {
                    // Only the value 1 in column 9 takes the rebuild path; every other value
                    // deletes the note's pictures.
                    if (cursor.getInt(9) == 1) {
                        // 查看便签如果含有图片，重新写入数据库；
                        ArrayList<ContentProviderOperation> processedOperations = EditorUtils.savePictureDb(cursor.getInt(0), cursor.getString(17), false);
                        // Notes whose rebuild produced no operations are left out of the dirty
                        // update.
                        if (processedOperations != null && processedOperations.size() > 0) {
                            modifiedPasswordId.add(Long.valueOf(cursor.getInt(0)));
                            operationList.addAll(processedOperations);
                        }
                    } else {
                        EditorUtils.deleteNotePictures(cursor.getInt(0));
                    }
                } while (cursor.moveToNext());
                if (modifiedPasswordId.size() > 0) {
                    String idList = NotesStaticUtils.joinIdList(modifiedPasswordId);
                    ContentValues contentCaluesDirty = new ContentValues();
                    contentCaluesDirty.put("dirty", 1);
                    List<Activity> list = NotesApplication.getInstance().getActivityStack();
                    if (list != null && list.size() > 0) {
                        for (Activity activity : list) {
                            if (activity instanceof Notes) {
                                // 正在显示笔记页面
                                NotesStaticUtils.setSaveEnabled(false);
                                break;
                            }
                        }
                    }
                    // The dirty update is added after every picture operation, so it is the last
                    // entry in the batch.
                    operationList
                            .add(ContentProviderOperation
                                    .newUpdate(VivoNotesContract.Note.CONTENT_URI)
                                    .withValues(contentCaluesDirty)
                                    .withSelection("_id IN(" + idList + ")", null)
                                    .build());
                    NotesApplication.getInstance().getContentResolver().applyBatch("com.provider.notes", operationList);
                }
            }
        } catch (Exception e) {
            LogUtils.error("BroadcastUtils", "rectifyPictureDB e:" + e);
        } finally {
            NotesStaticUtils.closeQuietly(cursor);
        }
    }

}

/*
 * Static helpers for card thumbnails. trimTitle shortens titles, and the two path builders derive
 * file names from the note id and the picture name held in the content. loadThumbnail shows a
 * thumbnail on a NoteListItem straight from the bitmap cache, or starts ThumbLoadTask to decode it
 * on the thread pool. That task caches the bitmap and hands it to the item in onPostExecute.
 * Stamped items receive images through hideStamp, others through setThumbnail.
 */
package com.vivo.notes.notescard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.vivo.notes.NoteListItem;
import com.vivo.notes.NotesApplication;

import java.io.File;
import java.io.FileInputStream;

import app.bitmapcache.BitmapCacheHelper;
import app.util.FileUtils;
import app.util.ReportUtils;

public class NotesCardThumbs {

    /**
     * Keeps at most 15 characters and adds an ellipsis whenever 15 remain, so a title of exactly
     * 15 characters gets one too. A 20-character title becomes its first 15 plus "…", and a
     * 10-character title is unchanged. The builder passed in is modified and returned.
     */
    public static StringBuilder trimTitle(StringBuilder title) {
        int i = title.length() < 15 ? title.length() : 15;
        String str = title.toString().substring(0, i);
        if (15 == i) {
            str = str + "\u2026";
        }
        title.delete(0, title.length());
        title.append(str);
        return title;
    }

    /**
     * 加载图片，带缓存机制
     */
    public static void loadThumbnail(NoteListItem item, File thumbFile) {
        // When the file is missing, the item is still called with a null bitmap and the path.
        if (!thumbFile.exists()) {
            if (item != null) {
                if(item.isStamped()){
                    item.hideStamp(null, thumbFile.getAbsolutePath());
                } else {
                    item.setThumbnail(null, thumbFile.getAbsolutePath(), false);
                }
            }
            return;
        }

        String imgPath = thumbFile.getAbsolutePath();
        Bitmap bitmap = BitmapCacheHelper.getInstance(NotesApplication.getInstance()).getBitmap(imgPath);

        if (bitmap != null) {
            if (item != null) {
                if(item.isStamped()){
                    item.hideStamp(bitmap, imgPath);
                } else {
                    item.setThumbnail(bitmap, imgPath, false);
                }
            }
        } else {
            // Cache miss: decoding runs on the shared pool, and the task still fills the cache
            // when item is null.
            ThumbLoadTask task = new ThumbLoadTask(item, thumbFile);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * 检查笔记内容是否存在
     *
     * @param stamp 输入
     * @return 是否存在
     */
    public static boolean hasContent(NotesCardBean stamp) {
        // Null content is reported with code 203 and treated as missing; an empty string counts as
        // present.
        final String content = stamp.getNotesNewContent();
        if (content == null) {
            ReportUtils.reportCode(203, "saveUpdateNotes delete!");
            return false;
        }
        return true;
    }

    /**
     * @param id             note id
     * @param notesNewContent 笔记内容
     * @return 戳记缩略图路径
     */
    public static String buildStampThumbPath(int id, String notesNewContent) {
        String thumbPath;
        final FileUtils fileUtils = FileUtils.getInstance(NotesApplication.getInstance());

        // notesNewContent must be non-null. For id 7 and "x__END_OF_PART__p.png__END_OF_PART__y"
        // the result is <photo dir>/_stamp_thumb_7_p.png; without a separator it ends at "_7_".
        final String[] contents = notesNewContent.split("__END_OF_PART__", 3);

        thumbPath = fileUtils.getPhotoFilePath(".vivoNotes") + "/_stamp_thumb_" + id + "_";
        if (contents.length > 1) {
            thumbPath += contents[1];
        }
        return thumbPath;
    }

    /**
     * @param id             note id
     * @param notesNewContent 笔记内容
     * @return 笔记缩略图路径
     */
    public static String buildThumbPath(int id, String notesNewContent) {
        String thumbPath;
        final FileUtils fileUtils = FileUtils.getInstance(NotesApplication.getInstance());

        // Same split as the stamp path; only the "_thumb_" prefix differs, so id 7 with picture
        // p.png gives <photo dir>/_thumb_7_p.png.
        final String[] contents = notesNewContent.split("__END_OF_PART__", 3);

        thumbPath = fileUtils.getPhotoFilePath(".vivoNotes") + "/_thumb_" + id + "_";
        if (contents.length > 1) {
            thumbPath += contents[1];
        }
        return thumbPath;
    }

    public static class ThumbLoadTask extends AsyncTask<String, Integer, Bitmap> {

        private NoteListItem listItem = null;
        private File file = null;
        private boolean listMode = false;

        public ThumbLoadTask(NoteListItem listItem, File file) {
            this.listItem = listItem;
            this.file = file;
            this.listMode = listItem != null && listItem.isStamped();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            FileInputStream inStream = null;
            Bitmap bitmap = null;

            // Returns null when the file is gone by the time the task runs.
            if (!file.exists()) {
                return bitmap;
            }

            try {
                inStream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(inStream);

                BitmapCacheHelper.getInstance(NotesApplication.getInstance()).addBitmap(file.getAbsolutePath(),
                        bitmap);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (inStream != null) {
                        inStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }


        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Checks isStamped at delivery time, not at task creation, to choose hideStamp or
            // setThumbnail; a null bitmap from a failed decode is passed on too.
            if (listItem != null) {
                if(listItem.isStamped()){
                    listItem.hideStamp(bitmap, file.getAbsolutePath());
                } else {
                    listItem.setThumbnail(bitmap, file.getAbsolutePath(), false);
                }
            }
            super.onPostExecute(bitmap);
        }

    }
}

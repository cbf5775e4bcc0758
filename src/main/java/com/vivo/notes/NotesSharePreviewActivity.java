/*
 * Shows a read-only preview of a note rebuilt from intent extras, then turns it into a PNG that is
 * either sent to another app or saved to shared storage. onCreate reads the marked-up text, title,
 * style string and skin, starts ImageLoadTask, and calls showContent, which sets the text, adds
 * check spans, replays saved styles through setAllStyleSpan and attaches pictures through
 * loadImages; applyStyle and updateFrameWidth then size and color the layout. The share button
 * calls sharePicture or exportPicture, chosen by the isForShare extra. Both draw capture_layout
 * into screenBitmap on a pool thread through captureScreen and then write it out. Shares started
 * by voice carry a target package and are fired from ImageLoadTask.onPostExecute instead of the
 * button.
 */
package com.vivo.notes;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import notes.checklist.StrikeThroughSpan;
import app.editor.NoteInfo;
import app.input.TableSpan;
import app.recorder.RecordInfo;
import app.recorder.RecordSpan;
import app.span.AlignedImageSpan;
import app.span.LocationSpan;
import app.span.OrderedListSpan;
import app.span.SegmentedImageSpan;
import app.span.TypedSpan;
import app.distribution.StatsReporter;
import table.TableUtils;
import app.util.ActivityTracker;
import app.util.BitmapCache;
import app.util.DisplayHelper;
import app.util.FileUtils;
import app.util.LanguageUtils;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ResUtils;
import app.util.ThreadPoolUtils;
import app.util.VoiceUtils;
import com.vivo.notes.common.NoteAttribute;
import com.vivo.notes.span.NotesBoldSpan;
import com.vivo.notes.span.NotesBulletSpan;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.span.NotesHighlightSpan;
import com.vivo.notes.span.NotesItalicSpan;
import com.vivo.notes.span.NotesStrikethroughSpan;
import com.vivo.notes.span.NotesUnderlineSpan;
import com.vivo.notes.widget.ImageBt;
import com.vivo.notes.widget.TitleScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.TitleEditText;
import com.vos.widget.VToolBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotesSharePreviewActivity extends Activity {
    private static final String TAG = "NotesSharePreviewActivity";

    /**
     * Reads picture names out of content off the main thread and fetches each thumbnail through
     * the shared BitmapCache. It publishes each result so onProgressUpdate can attach the image
     * span on the main thread, where the editor may be touched. Pieces at odd indexes of the split
     * are treated as picture names, because content wraps each name between two __END_OF_PART__
     * markers.
     */
    private class ImageLoadTask extends AsyncTask<Void, Object, Void> {
        /**
         * Nothing needs undoing on cancel: onDestroy cancels the task, and the isCancelled check
         * in doInBackground stops any further publishing.
         */
        @Override
        protected void onCancelled() {
        }

        @Override
        protected Void doInBackground(Void[] params) {
            // Example: "text__END_OF_PART__a.jpg__END_OF_PART__more" splits into ["text", "a.jpg",
            // "more"], so the name lands at index 1 and the surrounding text at even indexes.
            String[] RE_MP = content.split("__END_OF_PART__");
            FileUtils fileUtils = FileUtils.getInstance(context);
            // The loop starts at index 2, so the odd indexes it visits are 3, 5, 7 and so on; the
            // name at index 1 gets its span from loadImages during showContent.
            int j = 2;
            for (int i = j; i < RE_MP.length; i++) {
                if (i % 2 == 1) {
                    String path = null;
                    NoteAttribute fileAttribute = new NoteAttribute();
                    fileAttribute.op = 1;
                    // Each name is resolved against the app photo directory. The path travels with
                    // the bitmap only so that a failed decode can be logged in onProgressUpdate.
                    path = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + RE_MP[i];
                    Object[] obj = new Object[]{imageLoader.getThumbnail(context, path), RE_MP[i], path};
                    // Checked after the thumbnail fetch, which is the slow step, so a task
                    // cancelled in onDestroy stops before it publishes to an editor that is going
                    // away.
                    if (isCancelled()) {
                        return null;
                    }
                    publishProgress(obj);
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after every name has been published. A non-empty
         * voiceShareTarget means the activity was opened to share straight away, so the picture is
         * taken and sent without a button tap. Posting sharePicture 100 ms later, instead of
         * calling it here, lets main-thread work already queued run first.
         */
        @Override
        protected void onPostExecute(Void result) {
            LogUtils.d(TAG, "---onPostExecute---" + "mVoiceShareTarget=" + voiceShareTarget);
            if (voiceShareTarget != null && !"".equals(voiceShareTarget)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sharePicture();
                    }
                }, 100);
            }
        }

        /**
         * values holds the bitmap, the name and the path, in the order doInBackground built them.
         * content is split again, and every odd index equal to the name gets the span, so a
         * picture used twice in the note is handled at each match; addPictureSpan itself also
         * spans every occurrence of the key.
         */
        @Override
        protected void onProgressUpdate(Object[] values) {
            Bitmap bitmap = (Bitmap) values[0];
            String filename = (String) values[1];
            String path = (String) values[2];
            try {
                String[] keys = content.split("__END_OF_PART__");
                for (int i = 0; i < keys.length; i++) {
                    if (i % 2 == 1 && keys[i].equals(filename)) {
                        // A null thumbnail falls back to a bundled broken-image drawable, chosen
                        // by whether the UI language is simplified Chinese; loadImages uses the
                        // same choice.
                        if (bitmap != null) {
                            addPictureSpan(keys[i], bitmap);
                        } else if (LanguageUtils.isSimplifiedChinese()) {
                            LogUtils.d(TAG, "can't create bitmap:" + path);
                            addPictureSpan(keys[i],
                                    BitmapFactory.decodeResource(getResources(), R.drawable.broken_image));
                        } else {
                            LogUtils.d(TAG, "can't create bitmap:" + path);
                            addPictureSpan(keys[i],
                                    BitmapFactory.decodeResource(getResources(), R.drawable.origin_broken_image));
                        }
                        // The editor is refreshed only when the matched name sits at the last or
                        // second-to-last split index and is not index 1. Example: 7 pieces give
                        // names at 3 and 5, and 5 equals length - 2, so the refresh fires once,
                        // after that last picture.
                        if (i != 1) {
                            if (i != keys.length - 1) {
                                if (i != keys.length - 2) {
                                    continue;
                                }
                            }
                        } else {
                            continue;
                        }
                        LogUtils.d(TAG, "---last image has loaded---");
                        // Re-setting the editable makes the editor lay out the new image spans.
                        refreshEditText();
                    }
                }
            } catch (Exception ex) {
                // Any failure here, such as the editor no longer being usable, is logged, and the
                // rest of this update is skipped.
                LogUtils.d(TAG, "---onProgressUpdate FAILED, fragment may be destroyed---" + ex);
            }
        }
    }

    /**
     * Builds the checkbox icon bitmap at a size that fits the text. useFirst true decodes
     * bg_list_check; false decodes the checked variant, picked by sIsApi33Allowed. At default font
     * scale the size is the intrinsic size of bg_list_check. Above scale 1.0 the height becomes
     * 1.1 times the editor line height and the width keeps the bitmap's aspect ratio. Example:
     * line height 60, bitmap width 48 and intrinsic height 48 give 66 by 66. It reads
     * contentEditor, so it is meant to run after initViews.
     */
    private Bitmap loadScaledIcon(boolean useFirst) {
        int iconWidth;
        int iconHeight = context.getResources()
                .getDrawable(R.drawable.bg_list_check, null).getIntrinsicHeight();
        iconWidth = context.getResources()
                .getDrawable(R.drawable.bg_list_check, null).getIntrinsicWidth();
        Bitmap bitmap;
        if (useFirst) {
            bitmap = NotesStaticUtils.getBitmapFromDrawable(context, R.drawable.bg_list_check);
        } else {
            bitmap = NotesStaticUtils
                    .getBitmapFromDrawable(context, NotesStaticUtils.sIsApi33Allowed ?
                            R.drawable.scale_bg_list_checked : R.drawable.bg_list_checked);
        }
        // Any failure in the scaling step, for example a zero intrinsic height or a missing
        // editor, keeps the intrinsic size read above.
        try {
            if (NotesStaticUtils.sFontScale > 1.0f) {
                iconHeight = (int) (contentEditor.getLineHeight() * 1.1D);
                iconWidth = (bitmap.getWidth() * iconHeight) / context.getResources()
                        .getDrawable(R.drawable.bg_list_check, null).getIntrinsicHeight();
            }
        } catch (Exception ignored) {
        }
        return Bitmap.createScaledBitmap(bitmap, iconWidth, iconHeight, true);
    }

    /**
     * Returns the widest table in the editor, or 0 when the text holds no TableSpan;
     * computeContentWidth treats 0 as no table.
     */
    private int maxSpanWidth() {
        TableSpan[] tableSpans = contentEditor.getEditableText()
                .getSpans(0, contentEditor.getText().length(), TableSpan.class);
        int maxSpanWidth = 0;

        for (TableSpan span : tableSpans) {
            maxSpanWidth = Math.max(maxSpanWidth, span.getTableWidth());
        }

        return maxSpanWidth;
    }

    /**
     * Picks the pixel width for the editor frame and the content area. The normal width is the
     * screen width minus the time-to-content and frame margins. A table wins only if its width
     * plus both horizontal paddings is larger. Example: screen 1080 and margins 40 and 30 give
     * 1010; a 1100 table with 20 padding per side needs 1140, which is returned, so the frame
     * grows wider than the screen.
     */
    private int computeContentWidth() {
        int tableMaxWidth = maxSpanWidth();
        int horizontalPadding = getResources()
                .getDimensionPixelSize(R.dimen.notes_edit_text_horizontal_padding) * 2;
        int timeToContentSpacing = getResources()
                .getDimensionPixelSize(R.dimen.time_content_layout_margin);
        int frameToContentSpacing = getResources()
                .getDimensionPixelSize(R.dimen.preview_margin);
        int combinedSpacing = timeToContentSpacing + frameToContentSpacing;
        int contentWidth = tableMaxWidth + horizontalPadding;
        int maxAllowedWidth = DisplayHelper.getInstance().getScreenWidth() - combinedSpacing;
        LogUtils.d(TAG, "<===>" + "width:" + contentWidth + "; normalWidth: " + maxAllowedWidth);
        // With no table, or with a table that fits inside the normal width, the normal width is
        // used.
        if (tableMaxWidth == 0 || contentWidth <= maxAllowedWidth) {
            return maxAllowedWidth;
        } else {
            return contentWidth;
        }
    }

    /**
     * This tag is 10 characters long, and that length is how far addRecordSpan stretches a
     * broken-recording span from its start.
     */
    private String getRecordTag() {
        return "__RECORD__";
    }

    /**
     * Hands the editor its own editable back so that span layout is recomputed while the selection
     * is kept. Errors are only logged, because this runs from progress callbacks.
     */
    private void refreshEditText() {
        try {
            contentEditor.setTextKeepState(contentEditor.getEditableText());
        } catch (Exception ex) {
            LogUtils.d(TAG, "---refreshEditText FAILED---" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Writes screenBitmap as a PNG and returns whether compress succeeded. On Android 12 (API 31)
     * and later it inserts a MediaStore Downloads entry under Download/Notes and writes through
     * that entry's file descriptor. Below that it writes into saveDir, which exportPicture sets
     * just before calling, and afterwards broadcasts a media-scan request for the file path.
     * picFileName is left holding the name actually used. Any exception returns the compress
     * result reached so far, which is false when the failure came before compressing.
     */
    private boolean savePicFile() {
        FileOutputStream os = null;
        boolean compressed = false;
        try {
            FileUtils utilsObj = FileUtils.getInstance(context);
            picFileName = "notes_" + utilsObj.createImageFileName(context) + ".png";
            String path;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Uri uri = utilsObj.insertMediaUri(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        picFileName, "image/png", "Download/Notes");
                LogUtils.d(TAG, "<savePicFile> uri：" + uri);
                ContentResolver resolver = context.getContentResolver();
                ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "w");
                os = new FileOutputStream(descriptor.getFileDescriptor());
                // A MediaStore entry has no file path, so path stays null and the scan broadcast
                // below is skipped.
                path = null;
            } else {
                String dir = saveDir;
                path = utilsObj.getInternalPhotoFilePath(dir) + "/" + picFileName;
                // If the name is taken, a new name with counter (1) is tried, then (2) and so on.
                // Each attempt calls createImageFileName again for the base part. Example:
                // notes_A.png exists, so notes_B(1).png is checked, and if that exists too,
                // notes_C(2).png.
                if (FileUtils.isInternalFileExists(dir + "/" + picFileName)) {
                    int seq = 1;
                    picFileName = "notes_" + utilsObj.createImageFileName(context) + "(" + seq + ")"
                            + ".png";
                    while (FileUtils.isInternalFileExists(dir + "/" + picFileName)) {
                        ++seq;
                        picFileName = "notes_" + utilsObj.createImageFileName(context) + "(" + seq
                                + ")" + ".png";
                    }
                    path = utilsObj.getInternalPhotoFilePath(dir) + "/" + picFileName;
                }
                File file = new File(path);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        LogUtils.e(TAG, "---mPhotoFile.createNewFile() Exception !---", e);
                    }
                }
                os = new FileOutputStream(file);
            }
            // PNG is lossless, so the quality value of 100 is ignored by the platform.
            compressed = screenBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
            os.close();
            if (path != null) {
                Uri uriScan = Uri.parse("file://" + path);
                Intent intent =
                        new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uriScan);
                context.sendBroadcast(intent);
            }
            return compressed;
        } catch (Exception ex) {
            LogUtils.e(TAG, "---savePicFile Exception !---", ex);
            return compressed;
        } finally {
            // The stream is closed here as well, so it is released when an exception skipped the
            // close above.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LogUtils.e(TAG, "---os.close() IOException !---", e);
                }
            }
        }
    }

    /**
     * Replays saved formatting onto the editor text. stylePosition holds segments joined by "/".
     * Each segment is comma-separated, with a tag word first and then records of four values, of
     * which the code reads the start, the end and sometimes the third. offset is added to every
     * start and end; showContent passes 0. Example: "BOLD,3,8,0,0" puts a bold span over 3 to 8.
     * The first tag word that the segment contains decides its branch, so the order of the checks
     * matters for a segment that matches more than one.
     */
    private void setAllStyleSpan(int offset) {
        // Nothing is replayed when the intent carried no style_position extra.
        if (stylePosition == null) {
            return;
        }
        String[] spanTagArray = stylePosition.split("/");
        Editable editable = contentEditor.getEditableText();
        for (int i = 0; i < spanTagArray.length; i++) {
            int j;
            if (spanTagArray[i].contains("BOLD")) {
                String[] boldPosition = spanTagArray[i].split(",");
                // Values go through Integer.parseInt, so a non-numeric or missing value throws out
                // of this method; only the LOCATION branch catches its own errors.
                for (j = 1; j < boldPosition.length; j += 4) {
                    // Codes 1 to 5 are the character styles. SPAN_EXCLUSIVE_INCLUSIVE makes each
                    // span take in text inserted at its end but not at its start.
                    editable.setSpan(createStyleSpan(1, -1),
                            Integer.parseInt(boldPosition[j]) + offset,
                            Integer.parseInt(boldPosition[j + 1]) + offset,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else if (spanTagArray[i].contains("ITALIC")) {
                String[] boldPosition = spanTagArray[i].split(",");
                for (j = 1; j < boldPosition.length; j += 4) {
                    editable.setSpan(createStyleSpan(2, -1),
                            Integer.parseInt(boldPosition[j]) + offset,
                            Integer.parseInt(boldPosition[j + 1]) + offset,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else if (spanTagArray[i].contains("UNDERLINE")) {
                String[] underlinePosition = spanTagArray[i].split(",");
                for (j = 1; j < underlinePosition.length; j += 4) {
                    editable.setSpan(createStyleSpan(3, -1),
                            Integer.parseInt(underlinePosition[j]) + offset,
                            Integer.parseInt(underlinePosition[j + 1]) + offset,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else if (spanTagArray[i].contains("STRIKETHROUGH")) {
                String[] strikePosition = spanTagArray[i].split(",");
                for (j = 1; j < strikePosition.length; j += 4) {
                    editable.setSpan(createStyleSpan(4, -1),
                            Integer.parseInt(strikePosition[j]) + offset,
                            Integer.parseInt(strikePosition[j + 1]) + offset,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else if (spanTagArray[i].contains("HIGHLIGHT")) {
                String[] boldPosition = spanTagArray[i].split(",");
                for (j = 1; j < boldPosition.length; j += 4) {
                    editable.setSpan(createStyleSpan(5, -1),
                            Integer.parseInt(boldPosition[j]) + offset,
                            Integer.parseInt(boldPosition[j + 1]) + offset,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else if (spanTagArray[i].contains("FONTSIZE")) {
                String[] fontSizePosition = spanTagArray[i].split(",");
                for (j = 1; j < fontSizePosition.length; j += 4) {
                    // Font records read three values, with the size level in the third;
                    // createStyleSpan turns that level into a multiplier.
                    int textSize = Integer.parseInt(fontSizePosition[j + 2]);
                    int start = Integer.parseInt(fontSizePosition[j]) + offset;
                    int end = Integer.parseInt(fontSizePosition[j + 1]) + offset;

                    boolean allowAdd = true;
                    // A range that already overlaps any NotesFontSizeSpan is skipped, so with
                    // duplicate or overlapping records the first size set wins.
                    NotesFontSizeSpan[] section = editable.getSpans(start, end, NotesFontSizeSpan.class);
                    if (section == null || section.length > 0) {
                        allowAdd = false;
                    }
                    if (allowAdd) {
                        editable.setSpan(createStyleSpan(6, textSize), start, end,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        LogUtils.d(TAG, "---already have NotesFontSizeSpan, do not set again---");
                    }
                }
            } else if (spanTagArray[i].contains("BULLET")) {
                String[] bulletPosition = spanTagArray[i].split(",");
                for (j = 1; j < bulletPosition.length; j += 4) {
                    // Bullet, number and check paragraphs use SPAN_MARK_POINT, and createStyleSpan
                    // gives all three the checkbox icon's width as their leading width, so they
                    // indent alike.
                    editable.setSpan(createStyleSpan(7, -1),
                            Integer.parseInt(bulletPosition[j]) + offset,
                            Integer.parseInt(bulletPosition[j + 1]) + offset, Spanned.SPAN_MARK_POINT);
                }
            } else if (spanTagArray[i].contains("NUMBER")) {
                String[] numberPosition = spanTagArray[i].split(",");
                for (j = 1; j < numberPosition.length; j += 4) {
                    editable.setSpan(createStyleSpan(8, -1),
                            Integer.parseInt(numberPosition[j]) + offset,
                            Integer.parseInt(numberPosition[j + 1]) + offset, Spanned.SPAN_MARK_POINT);
                }
            } else if (spanTagArray[i].contains("CHECK")) {
                String[] checkPosition = spanTagArray[i].split(",");
                for (j = 1; j < checkPosition.length; j += 4) {
                    // As with font sizes, a range that already overlaps a check leading span, for
                    // example one set by applyCheckSpans, is left alone.
                    boolean allowAdd = true;
                    NotesCheckLeadingSpan[] hasSpan =
                            editable.getSpans(Integer.parseInt(checkPosition[j]) + offset,
                                    Integer.parseInt(checkPosition[j + 1]) + offset, NotesCheckLeadingSpan.class);
                    if (hasSpan == null || hasSpan.length == 0) {
                        allowAdd = true;
                    } else {
                        allowAdd = false;
                    }
                    if (!allowAdd) {
                        LogUtils.d(TAG, "---already exists same paregraph span---");
                    } else {
                        editable.setSpan(createStyleSpan(9, -1),
                                Integer.parseInt(checkPosition[j]) + offset,
                                Integer.parseInt(checkPosition[j + 1]) + offset, Spanned.SPAN_MARK_POINT);
                    }
                }
                // After the paragraph spans, every filled or empty marker in the whole text, not
                // only within this segment's ranges, gets its icon, and filled ones get a
                // StrikeThroughSpan to the end of their line. These are the same icon and strike
                // spans applyCheckSpans sets, here placed on the editor's own editable.
                String equalReg = NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY;
                Pattern p = Pattern.compile(equalReg);
                String source = editable.toString();
                Matcher m = p.matcher(editable);
                Bitmap bitmapChecked = loadScaledIcon(true);
                Bitmap bitmapUnchecked = loadScaledIcon(false);
                while (m.find()) {
                    int index = m.start();
                    int endIndex = source.indexOf("\n", index);
                    if (NoteInfo.BULLET_FILLED.equals(m.group())) {
                        editable.setSpan(new AlignedImageSpan(context, bitmapChecked,
                                        DynamicDrawableSpan.ALIGN_BASELINE),
                                index, m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // indexOf gives -1 when the marker is on the last line. Since -1 is never
                        // greater than index, the strike then runs to the end of the text.
                        if (endIndex > index) {
                            editable.setSpan(new StrikeThroughSpan(),
                                    index, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            editable.setSpan(new StrikeThroughSpan(),
                                    index, source.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    } else {
                        editable.setSpan(new AlignedImageSpan(context, bitmapUnchecked,
                                        DynamicDrawableSpan.ALIGN_BASELINE),
                                index, m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } else if (spanTagArray[i].contains("RECORDER")) {
                // Records in this segment take seven values, the first five being start, end, id,
                // duration and name. The j + 4 check stops at a record too short to read instead
                // of running past the array.
                final String[] recorderPos = spanTagArray[i].split(",");
                ArrayList<String> indexList = new ArrayList<>();
                HashMap<String, RecordInfo> recorderSpanMap = new HashMap<>();
                for (j = 1; j < recorderPos.length; j += 7) {
                    if (j + 4 >= recorderPos.length) {
                        break;
                    }
                    RecordInfo recordInfo = new RecordInfo();
                    recordInfo.startPos = Integer.parseInt(recorderPos[j]);
                    recordInfo.endPos = Integer.parseInt(recorderPos[j + 1]);
                    recordInfo.recordId = recorderPos[j + 2];
                    recordInfo.duration = Integer.parseInt(recorderPos[j + 3]);
                    recordInfo.recordName = recorderPos[j + 4];
                    recordInfo.recordFileName = recordInfo.recordName;
                    indexList.add(recordInfo.recordId);
                    recorderSpanMap.put(recordInfo.recordId, recordInfo);
                }
                // Ids are sorted as strings, so "10" comes before "2". A repeated id keeps only
                // its last record in the map but appears twice in the list, so that record is
                // processed twice.
                Collections.sort(indexList);
                for (int r = 0; r < indexList.size(); r++) {
                    RecordInfo recordInfo = recorderSpanMap.get(indexList.get(r));
                    if (recordInfo != null) {
                        LogUtils.d("NotesRecordSpan", "setAllStyleSpan," + "startPos:" + recordInfo.startPos + "," + "endPos:" + recordInfo.endPos + "," + "index:" + recordInfo.recordId + "," + "duration:" + recordInfo.duration );
                        // Only ranges with a non-negative start before their end become spans;
                        // other records are dropped without a log.
                        if (recordInfo.startPos >= 0 && recordInfo.startPos < recordInfo.endPos) {
                            RecordSpan recordSpan = createRecordSpan(10,
                                    recordInfo.startPos + offset, recordInfo.endPos + offset, recordInfo.recordId, recordInfo.duration, recordInfo.recordName);
                            // If the recording exists, the recorder span covers its range, and the
                            // placeholder text is deleted when createRecordSpan returns null. If
                            // the recording is missing, addRecordSpan places a broken-file image
                            // over the tag length at the start. startPos and endPos in
                            // recordSpan's record already include offset.
                            if (LayoutUtils.hasRecording(recordInfo.recordName)) {
                                if (recordSpan != null) {
                                    editable.setSpan(recordSpan, recordInfo.startPos + offset, recordInfo.endPos + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    editable.replace(recordInfo.startPos + offset, recordInfo.endPos + offset, "");
                                }
                            } else if (recordSpan != null) {
                                addRecordSpan(recordSpan.getRecord());
                            }

                        }
                    }
                }
            } else if (spanTagArray[i].contains("LOCATION")) {
                // Errors in this branch are caught and logged. An error ends the remaining
                // location records of this segment, but later segments still run.
                try {
                    String[] locationPosition = spanTagArray[i].split(",");
                    for (j = 1; j < locationPosition.length; j += 4) {
                        boolean allowAdd;
                        LocationSpan[] hasSpan = editable.getSpans(
                                Integer.parseInt(locationPosition[j]) + offset,
                                Integer.parseInt(locationPosition[j + 1]) + offset, LocationSpan.class);
                        if (hasSpan == null || hasSpan.length == 0) {
                            allowAdd = true;
                        } else {
                            allowAdd = false;
                        }
                        if (!allowAdd) {
                            LogUtils.d(TAG, "---already exists LOCATION span---");
                        } else if (Integer.parseInt(locationPosition[j]) + offset >= 0 &&
                                Integer.parseInt(locationPosition[j + 1]) + offset <= editable.length()) {
                            editable.setSpan(
                                    createStyleSpan(11, Integer.parseInt(locationPosition[j + 2])),
                                    Integer.parseInt(locationPosition[j]) + offset,
                                    Integer.parseInt(locationPosition[j + 1]) + offset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } catch (Exception ex) {
                    LogUtils.d(TAG, "---setAllStyleSpan FAILED to set location---" + ex);
                }
            } else if (spanTagArray[i].contains("TABLE")) {
                // Table segments are handed to ComponentManager with manager id 1, and the table
                // skin is then applied again to match skinType. Any segment with an unknown tag
                // goes to manager id 0 in the else branch.
                ComponentManager.getManager(1, null).applyFontStyle(offset, spanTagArray[i], contentEditor.getText(), 2);

                TableUtils.setTableSkin(editable, skinType);
            } else {
                ComponentManager.getManager(0, null).applyFontStyle(offset, spanTagArray[i], contentEditor.getText(), 2);
            }
        }
    }

    /**
     * Theme number read from the skin extra, default 5. It selects backgrounds, margins and text
     * colors, the table skin, and the sizes of the record and location spans.
     */
    private int skinType;
    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private LinearLayout styleContainer;
    private RelativeLayout captureLayout;
    private FrameLayout editorFrame;
    private String title;
    /**
     * Note body with inline markers: picture names between __END_OF_PART__ pairs, check markers
     * and record tags. ImageLoadTask reads it on a worker thread, so onCreate sets it before
     * starting that task and nothing changes it afterwards.
     */
    private String content;
    /**
     * Saved span list decoded by setAllStyleSpan; null when the note has no formatting.
     */
    private String stylePosition;
    private ImageView firstStyleIcon;
    private ImageView secondStyleIcon;
    private ImageView thirdStyleIcon;
    private TextView timeText;
    private TextView headerText;
    private ImageView backgroundImage;
    private ImageBt shareButton;
    /**
     * Relative folder used by savePicFile below Android 12; exportPicture sets it just before
     * saving.
     */
    private String saveDir;
    private TitleEditText titleEditor;
    private LinedEditText contentEditor;
    /**
     * Name of the last saved export file, rewritten on each savePicFile call.
     */
    private String picFileName;
    private VToolBar toolbar;
    private Context context;
    private LayoutInflater layoutInflater;
    private TitleScrollView scrollView;

    /**
     * onCreate calls this after showContent, so the width computed for the content area already
     * counts the table spans.
     */
    private void applyStyle(int skinType) {
        setLayoutMargins(skinType);
        setTextColors(skinType);
        setStyleBackground(skinType);
    }

    /**
     * Skins 7 to 9 also swap the decorative icon backgrounds. Case 9 keeps the container
     * background from the layout. Skin numbers with no case of their own, such as 2, use the
     * default background.
     */
    private void setStyleBackground(int skinType) {
        switch (skinType) {
            case 1:
                styleContainer.setBackgroundResource(R.drawable.preview_flower_style_background_small);
                break;
            case 3:
                styleContainer.setBackgroundResource(R.drawable.preview_space_style_background);
                break;
            case 4:
                styleContainer.setBackgroundResource(R.drawable.preview_travel_style_background);
                break;
            case 5:
                styleContainer.setBackgroundResource(R.drawable.preview_def_style_background);
                break;
            case 6:
                styleContainer.setBackgroundResource(R.drawable.preview_flower_style_background);
                break;
            case 7:
                styleContainer.setBackgroundResource(R.color.preview_sanzang_audio_style_background);
                thirdStyleIcon.setBackgroundResource(R.drawable.ic_preview_sanzang_audio_3);
                break;
            case 8:
                styleContainer.setBackgroundResource(R.drawable.preview_flower_style_background_small);
                firstStyleIcon.setBackgroundResource(R.drawable.ic_preview_flower_small_1);
                secondStyleIcon.setBackgroundResource(R.drawable.ic_preview_flower_small_2);
                thirdStyleIcon.setBackgroundResource(R.drawable.ic_preview_flower_small_3);
                break;
            case 9:
                secondStyleIcon.setBackgroundResource(R.drawable.ic_preview_space_2);
                thirdStyleIcon.setBackgroundResource(R.drawable.ic_preview_space_3);
                break;
            case 10:
                styleContainer.setBackgroundResource(R.drawable.preview_sports_style_background);
                break;
            case 11:
                styleContainer.setBackgroundResource(R.drawable.preview_leaf_style_background);
                break;
            case 12:
                styleContainer.setBackgroundResource(R.drawable.preview_def_style_background_3);
                break;
            case 13:
                styleContainer.setBackgroundResource(R.drawable.preview_def_style_background_2);
                break;
            case 14:
                styleContainer.setBackgroundResource(R.drawable.preview_def_style_background_4);
                break;
            case 15:
                styleContainer.setBackgroundResource(R.drawable.preview_def_style_background_1);
                break;
            default:
                styleContainer.setBackgroundResource(R.drawable.preview_def_style_background);
                break;
        }
    }

    /**
     * Sets the root card's top and bottom margins per skin, converting from dp. The second
     * argument to updateContentLayoutWidth is the bottom padding of the content area.
     */
    private void setLayoutMargins(int skinType) {
        switch (skinType) {
            case 6:
                setContainerMargins(NotesStaticUtils.dpToPxInt(context,42),
                        NotesStaticUtils.dpToPxInt(context,162));
                updateContentLayoutWidth(NotesStaticUtils.dpToPxInt(context,131), NotesStaticUtils.dpToPxInt(context,24));
                break;
            case 7:
                setContainerMargins(NotesStaticUtils.dpToPxInt(context,13),
                        NotesStaticUtils.dpToPxInt(context,85));
                updateContentLayoutWidth(NotesStaticUtils.dpToPxInt(context,224), NotesStaticUtils.dpToPxInt(context,70));
                break;
            case 8:
                setContainerMargins(NotesStaticUtils.dpToPxInt(context,62),
                        NotesStaticUtils.dpToPxInt(context,124));
                updateContentLayoutWidth(NotesStaticUtils.dpToPxInt(context,130), NotesStaticUtils.dpToPxInt(context,26));
                break;
            case 9:
                setContainerMargins(NotesStaticUtils.dpToPxInt(context,42),
                        NotesStaticUtils.dpToPxInt(context,162));
                updateContentLayoutWidth(NotesStaticUtils.dpToPxInt(context,240), NotesStaticUtils.dpToPxInt(context,26));
                break;
            case 10:
                setContainerMargins(NotesStaticUtils.dpToPxInt(context,42),
                        NotesStaticUtils.dpToPxInt(context,185));
                updateContentLayoutWidth(NotesStaticUtils.dpToPxInt(context,223), NotesStaticUtils.dpToPxInt(context,42));
                break;
            default:
                setContainerMargins(NotesStaticUtils.dpToPxInt(context,13),
                        NotesStaticUtils.dpToPxInt(context,70));
                updateContentLayoutWidth(NotesStaticUtils.dpToPxInt(context,240), NotesStaticUtils.dpToPxInt(context,26));
                break;
        }
    }

    /**
     * Skins 8 and 10 and the default switch to a light text color in dark mode. In dark mode,
     * skins 8 and 10 recolor only the two editors, so the time and header text keep their earlier
     * colors. Skin 7 recolors only the editors in either mode.
     */
    private void setTextColors(int skinType) {
        switch (skinType) {
            case 6:
                contentEditor.setTextColor(context.getResources().getColor(R.color.flower_text_color,null));
                titleEditor.setTextColor(context.getResources().getColor(R.color.flower_text_color,null));
                timeText.setTextColor(context.getResources().getColor(R.color.flower_text_color,null));
                headerText.setTextColor(context.getResources().getColor(R.color.flower_text_color,null));
                backgroundImage.setBackgroundResource(R.drawable.notes_share_flower_style_main);
                break;
            case 7:
                contentEditor.setTextColor(context.getResources().getColor(R.color.sanzang_text_color,null));
                titleEditor.setTextColor(context.getResources().getColor(R.color.sanzang_text_color,null));
                backgroundImage.setBackgroundResource(R.drawable.notes_share_sanzang_style_main);
                break;
            case 8:
                if (NotesStaticUtils.isDarkMode(context)) {
                    contentEditor.setTextColor(context.getResources().getColor(R.color.rainbow_text_color,null));
                    titleEditor.setTextColor(context.getResources().getColor(R.color.rainbow_text_color,null));
                } else {
                    contentEditor.setTextColor(context.getResources().getColor(R.color.sanzang_text_color,null));
                    titleEditor.setTextColor(context.getResources().getColor(R.color.sanzang_text_color,null));
                    timeText.setTextColor(context.getResources().getColor(R.color.space_text_color,null));
                    headerText.setTextColor(context.getResources().getColor(R.color.space_text_color,null));
                }
                backgroundImage.setBackgroundResource(R.drawable.notes_share_space_style_main);
                break;
            case 9:
                contentEditor.setTextColor(context.getResources().getColor(R.color.leaf_text_color,null));
                titleEditor.setTextColor(context.getResources().getColor(R.color.leaf_text_color,null));
                timeText.setTextColor(context.getResources().getColor(R.color.leaf_text_color,null));
                headerText.setTextColor(context.getResources().getColor(R.color.leaf_text_color,null));
                backgroundImage.setBackgroundResource(R.drawable.notes_share_leaf_style_main);
                break;
            case 10:
                if (NotesStaticUtils.isDarkMode(context)) {
                    contentEditor.setTextColor(context.getResources().getColor(R.color.rainbow_text_color,null));
                    titleEditor.setTextColor(context.getResources().getColor(R.color.rainbow_text_color,null));
                } else {
                    contentEditor.setTextColor(context.getResources().getColor(R.color.sports_text_color,null));
                    titleEditor.setTextColor(context.getResources().getColor(R.color.sports_text_color,null));
                    timeText.setTextColor(context.getResources().getColor(R.color.sports_text_color,null));
                    headerText.setTextColor(context.getResources().getColor(R.color.sports_text_color,null));
                }
                backgroundImage.setBackgroundResource(R.drawable.notes_share_sports_style_main);
                break;
            default:
                if (NotesStaticUtils.isDarkMode(context)) {
                    contentEditor.setTextColor(context.getResources().getColor(R.color.rainbow_text_color,null));
                    titleEditor.setTextColor(context.getResources().getColor(R.color.rainbow_text_color,null));
                    timeText.setTextColor(context.getResources().getColor(R.color.rainbow_text_color,null));
                    headerText.setTextColor(context.getResources().getColor(R.color.rainbow_text_color,null));
                } else {
                    contentEditor.setTextColor(context.getResources().getColor(R.color.sanzang_text_color,null));
                    titleEditor.setTextColor(context.getResources().getColor(R.color.sanzang_text_color,null));
                    timeText.setTextColor(context.getResources().getColor(R.color.default_time_text_color,null));
                    headerText.setTextColor(context.getResources().getColor(R.color.default_time_text_color,null));
                }
                backgroundImage.setBackgroundResource(R.drawable.notes_share_sanzang_style_main);
                break;
        }
    }

    /**
     * This field is set when the activity is constructed on the main thread, so the no-argument
     * Handler binds to the main looper. handleMessage therefore runs there even though message
     * 1002 is sent from the export worker. It shows a result message on the previous screen,
     * chosen by SDK level, and then closes the preview.
     */
    private Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1002) {
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.S) {
                    ActivityTracker.showSnackbarOnPrevious(context.getString(R.string.note_export_failed_s));
                } else {
                    ActivityTracker.showSnackbarOnPrevious(context.getString(R.string.note_export_success));
                }
                finish();
            }
        }
    };
    /**
     * Comes from the isForShare extra. It picks share or export for the button's label, icon and
     * click action, and decides whether the header and background art are shown.
     */
    private boolean forShare = false;
    private String voiceShareTarget = null; // 值为空或“no_target”表示系统分享
    /**
     * Compared only against "moments", and only for the one target package that has two share
     * screens. It is cleared together with the target after a voice share.
     */
    private String voiceShareDirection = null;
    /**
     * Kept so that onDestroy can cancel it.
     */
    private ImageLoadTask imageLoadTask = null;

    /**
     * Thumbnail cache shared by ImageLoadTask and loadImages.
     */
    BitmapCache imageLoader = BitmapCache.getInstance();
    /**
     * Filled by captureScreen on a worker thread and then read on that same thread by savePicFile
     * or the share writer. onDestroy drops the reference.
     */
    private Bitmap screenBitmap;
    /**
     * Created anew on every share or export, and dismissed by the worker when it finishes or
     * fails.
     */
    private MessageDialog loadingDialog;
    /**
     * A negative value leaves that margin unchanged. rootLayout's params are cast, so it must sit
     * inside a FrameLayout.
     */
    private void setContainerMargins(int top, int bottom){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
        if(top >= 0){
            params.topMargin = top;
        }
        if(bottom >= 0){
            params.bottomMargin = bottom;
        }
        rootLayout.setLayoutParams(params);
    }
    /**
     * The width comes from computeContentWidth, so the content area matches the editor frame set
     * by updateFrameWidth. The end padding is a fixed 18dp; the bottom padding is the given value.
     */
    private void updateContentLayoutWidth(int width,int paddingBottom){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = computeContentWidth();
        contentLayout.setLayoutParams(params);
        contentLayout.setPaddingRelative(0,0, NotesStaticUtils.dpToPxInt(context,18),
                paddingBottom);
    }

    /**
     * Refuses to run in super power save mode, or when the photo root has less free space than the
     * limit. Otherwise it shows a loading dialog and, on a pool thread, captures the layout,
     * writes it as a PNG in the share subfolder of the photo directory and starts a send intent.
     * With no voice target, the system chooser opens. With a target, the intent is aimed at it,
     * and the target fields are cleared afterwards so a later tap uses the chooser.
     */
    private void sharePicture() {
        if (SystemProperties.getBoolean("sys.super_power_save",false)) {
            ActivityTracker.showSnackbar(getString(R.string.power_savemode_shareview));
            return;
        }
        FileUtils fileUtils = FileUtils.getInstance(context);
        String path = fileUtils.getPhotoRootPath();
        long availableSize = FileUtils.getAvailableSize(path);
        if(availableSize < 2097152L){//小于2M
            LogUtils.d(TAG,"----lackSpace---AvailableSize："+availableSize);
            NotesStaticUtils.sendLowMemoryWarning(this, 1);
            return;
        }
        loadingDialog = new MessageDialog(this);
        loadingDialog.setMessage(R.string.loadingMsg);
        loadingDialog.show();
        ThreadPoolUtils.execute(new Runnable(){

            @Override
            public void run() {

                FileOutputStream os = null;
                try {

                    captureScreen();

                    String tmpPath = fileUtils.getPhotoFilePath(".vivoNotes/share");
                    String fileName = fileUtils.createImageFileName(getApplicationContext()) + ".png";
                    String shareImagePath = tmpPath + "/" + fileName;
                    File photoFile = new File(shareImagePath);
                    if (!photoFile.exists()) {
                        try {
                            photoFile.createNewFile();
                        } catch (IOException e) {
                            LogUtils.e(TAG, "---IOException!---", e);
                        }
                    }
                    os = new FileOutputStream(photoFile);
                    // PNG is lossless, so quality 90 has no effect on the output.
                    screenBitmap.compress(Bitmap.CompressFormat.PNG, 90, os);
                    os.flush();
                    os.close();

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // Below Android 9 the raw file URI is sent. On 9 and later it is replaced by a
                    // FileProvider content URI, and read access is granted to every activity that
                    // can handle the send intent, since other apps can read a content URI only
                    // when given permission. If getUriForFile throws, the file URI is kept.
                    Uri uri = Uri.fromFile(photoFile);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        try {
                            uri = FileProvider.getUriForFile(NotesSharePreviewActivity.this,
                                    "com.vivo.notes.fileprovider", photoFile);
                        } catch (Exception e) {
                            LogUtils.e(TAG, "<sharePicture> Exception --- ", e);
                        }
                        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        List<ResolveInfo> resInfoList = getPackageManager()
                                .queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            if(resolveInfo != null){
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, uri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                        }
                    } else {
                        // On Android 7 and 8, an empty VmPolicy replaces the current one. This
                        // turns off StrictMode's file-URI exposure check, which would otherwise
                        // throw when the file URI leaves the app.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            StrictMode.VmPolicy.Builder builder =
                                    new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                        }
                    }
                    LogUtils.d(TAG, "set uri is " + uri);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // 分享完成
                    if (loadingDialog != null && !isFinishing()) {
                        loadingDialog.dismiss();
                    }
                    if (voiceShareTarget != null && !"".equals(voiceShareTarget)) {
                        LogUtils.d(TAG, "---voice share---"
                                + "mVoiceShareTarget=" + voiceShareTarget
                                + ", mVoiceShareDirect=" + voiceShareDirection);
                        // Three target packages get an intent fixed to a component by the share
                        // helpers, and "moments" selects the second screen of the first one.
                        // "no_target" opens the chooser. Any other package name limits the plain
                        // send intent to that package. VoiceUtils.respondResult is called only
                        // when an intent was produced.
                        switch (voiceShareTarget) {
                            case "com.tencent.mm":
                                if ("moments".equals(voiceShareDirection)) {
                                    shareIntent = shareToWeChatMoments(uri);
                                } else {
                                    shareIntent = shareToWeChatFriend(uri);
                                }
                                break;
                            case "com.tencent.mobileqq":
                                shareIntent = shareToQQ(uri);
                                break;
                            case "com.sina.weibo":
                                shareIntent = shareToWeibo(uri);
                                break;
                            case "no_target":
                                shareIntent = Intent.createChooser(shareIntent, context
                                        .getString(R.string.note_share));
                                break;
                            default:
                                shareIntent.setPackage(voiceShareTarget);
                                break;
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            VoiceUtils.respondResult(1009);
                        }
                        // 复位
                        voiceShareTarget = null;
                        voiceShareDirection = null;
                    } else {
                        startActivity(Intent.createChooser(shareIntent, context.getString(R.string.note_share)));
                    }
                    // 分享完成
                    if (loadingDialog != null && !isFinishing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    // Any failure, including a zero-size layout in captureScreen or no app able to
                    // take the intent, only closes the dialog; the user is not shown a message.
                    e.printStackTrace();
                    if (loadingDialog != null && !isFinishing()) {
                        loadingDialog.dismiss();
                    }
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds an image send intent fixed to one component in the target package, so no chooser
     * appears. It returns null only if building the intent throws.
     */
    private Intent shareToWeChatFriend(Uri uri) {
        LogUtils.d(TAG, "---voice shareToWXFriend---");
        try {
            Intent wxShareIntent = new Intent(Intent.ACTION_SEND);
            wxShareIntent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareImgUI"));
            wxShareIntent.setType("image/*");
            wxShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            return wxShareIntent;
        } catch (Exception ex) {
            LogUtils.d(TAG, "---shareToFriend--- Exception:");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same as shareToWeChatFriend, but aimed at the package's other share screen; used when
     * voiceShareDirection is "moments".
     */
    private Intent shareToWeChatMoments(Uri uri) {
        LogUtils.d(TAG, "---voice shareToWXFriendsLine---");
        try {
            Intent wxShareIntent = new Intent(Intent.ACTION_SEND);
            wxShareIntent.setComponent(new ComponentName("com.tencent.mm",
                    "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            wxShareIntent.setType("image/*");
            wxShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            return wxShareIntent;
        } catch (Exception ex) {
            LogUtils.d(TAG, "---shareToFriendsLine--- Exception:");
            ex.printStackTrace();
        }
        return null;
    }



    /**
     * Only type 10 builds a span. Any other type returns null, and setAllStyleSpan answers null by
     * deleting the placeholder text. The span starts idle at time 0 and share mode is switched on.
     * Its drawable takes the width LayoutUtils gives for the skin and a height of 53dp. startPos
     * and endPos arrive with the offset already added.
     */
    private RecordSpan createRecordSpan(int type, int startPos, int endPos, String recordIndex, int duration , String recordName) {
        Drawable dr;
        switch (type) {
            case 10:
                RecordInfo recordInfo = new RecordInfo();
                recordInfo.recordId = recordIndex;
                recordInfo.recordState = 0;
                recordInfo.duration = duration;
                recordInfo.currentTime = 0;
                recordInfo.startPos = startPos;
                recordInfo.endPos = endPos;
                recordInfo.seekbarMoving = false;
                recordInfo.recordName = recordName;
                recordInfo.recordFileName = recordInfo.recordName;

                dr = getResources().getDrawable(R.drawable.ic_notes_recorder_btn_view);
                dr.setBounds(0, 0, LayoutUtils.getItemWidthForType(context, skinType),
                        NotesStaticUtils.dpToPxInt(context,53));
                // Sum of one horizontal editor padding and the time-to-content margin, in pixels,
                // passed to RecordSpan; addRecordSpan and the location span compute the same
                // value.
                int screenContentWidth = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.notes_edit_text_horizontal_padding) + (
                        int) NotesApplication.getInstance().getResources().getDimension(R.dimen.time_content_layout_margin);
                RecordSpan recordSpan = new RecordSpan(context, dr, DynamicDrawableSpan.ALIGN_BASELINE, recordInfo, screenContentWidth);
                LogUtils.d("NotesRecordSpan", "spanCreator," + "New," + "recordIndex:" + recordInfo.recordId + "," + "recordName:" + recordInfo.recordName + "," + "recordSpan:" + recordSpan);
                recordInfo.themeType = skinType;
                recordSpan.setRecord(recordInfo);
                recordSpan.setShareMode(true);
                return recordSpan;
            default:
                break;
        }
        return null;
    }
    /**
     * Maps setAllStyleSpan's type codes to span objects; type 10 and unknown codes return null.
     * textSize is read only by type 6, as a size level, and by type 11, as LocationSpan's first
     * argument. Size levels 0, 2 and 3 give 0.8, 1.15 and 1.54 times the base size, and any other
     * level gives 1.0, so level 1 keeps the base size. List types 7 to 9 take their leading width
     * from the scaled checkbox icon.
     */
    private TypedSpan createStyleSpan(int type, int textSize) {
        TypedSpan span = null;
        switch (type) {
            case 1:
                span = new NotesBoldSpan();
                break;
            case 2:
                span = new NotesItalicSpan();
                break;
            case 3:
                span = new NotesUnderlineSpan();
                break;
            case 4:
                span = new NotesStrikethroughSpan();
                break;
            case 5:
                span = new NotesHighlightSpan(context.getResources().getColor(
                        R.color.nb_highlight_color));
                break;
            case 6:
                float multiple = 1.0f;
                if (textSize == 0) {
                    multiple = 0.8f;
                } else if (2 == textSize) {
                    multiple = 1.15f;
                }else if (3 == textSize){
                    multiple = 1.54f;
                }
                span = new NotesFontSizeSpan(multiple, textSize);
                break;
            case 7:
                Bitmap bitmap = loadScaledIcon(true);
                span = new NotesBulletSpan(context, bitmap.getWidth());
                break;
            case 8:
                Bitmap bitmap1 = loadScaledIcon(true);
                span = new OrderedListSpan(context, bitmap1.getWidth());
                break;
            case 9:
                Bitmap bitmap2 = loadScaledIcon(true);
                span = new NotesCheckLeadingSpan(0, bitmap2.getWidth());
                break;
            case 11:
                int screenContentWidth = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.notes_edit_text_horizontal_padding) + (
                        int) NotesApplication.getInstance().getResources().getDimension(R.dimen.time_content_layout_margin);
                span = new LocationSpan(textSize, screenContentWidth, skinType);
                break;
        }
        return span;
    }

    /**
     * Runs on the builder before it reaches the editor. Every check marker gets an icon and a
     * leading span to the end of its line. Checked markers also get StrikeThroughSpan. When no
     * newline follows, both run to the end of the text.
     */
    private SpannableStringBuilder applyCheckSpans(SpannableStringBuilder span){
        // source is a String copy taken once. Adding spans does not change the text, so its
        // indexes stay valid for the whole loop.
        String equalReg = NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY;
        Pattern p = Pattern.compile(equalReg);
        String source = span.toString();
        Matcher m = p.matcher(span);
        Bitmap bitmapChecked = loadScaledIcon(true);
        Bitmap bitmapUnchecked = loadScaledIcon(false);
        // Both marker kinds use the checked icon's width as their leading width.
        int width = bitmapChecked.getWidth();
        while (m.find()) {
            int index = m.start();
            int endIndex = source.indexOf("\n", index);
            if (NoteInfo.BULLET_FILLED.equals(m.group())) {
                span.setSpan(new AlignedImageSpan(context, bitmapChecked,
                        DynamicDrawableSpan.ALIGN_BASELINE), index, m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A marker matched at index, so a newline can never be at index itself; endIndex >
                // index therefore means a newline was found.
                if (endIndex > index) {
                    span.setSpan(new NotesCheckLeadingSpan(0, width), index,
                            source.indexOf("\n", index), Spanned.SPAN_MARK_POINT);
                    span.setSpan(new StrikeThroughSpan(), index, endIndex,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    span.setSpan(new NotesCheckLeadingSpan(0, width), index,
                            source.length(), Spanned.SPAN_MARK_POINT);
                    span.setSpan(new StrikeThroughSpan(), index,
                            source.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                span.setSpan(new AlignedImageSpan(context, bitmapUnchecked,
                        DynamicDrawableSpan.ALIGN_BASELINE), index, m.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (endIndex > index) {
                    span.setSpan(new NotesCheckLeadingSpan(0, width), index,
                            source.indexOf("\n", index), Spanned.SPAN_MARK_POINT);
                } else {
                    span.setSpan(new NotesCheckLeadingSpan(0, width), index,
                            source.length(), Spanned.SPAN_MARK_POINT);
                }
            }
        }
        return span;
    }
    /**
     * Runs on the main thread inside showContent and fetches each thumbnail synchronously, so
     * every picture has a span before the first draw. PICTURE_PATTERN matches a name together with
     * its markers, and stripping the markers leaves the file name. A missing file falls back to
     * the same broken-image drawables that onProgressUpdate uses.
     */
    private void loadImages() {
        Pattern pattern = NoteInfo.PICTURE_PATTERN;
        Matcher matcher = pattern.matcher(content);
        String tempName;
        while (matcher.find()) {
            tempName = matcher.group().replaceAll("__END_OF_PART__", "");
            LogUtils.d(TAG, "--loading image name-- tempName:"+tempName);
            FileUtils fileUtils = FileUtils.getInstance(context);
            NoteAttribute fileAttribute = new NoteAttribute();
            fileAttribute.op = 1;
            String path = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + tempName;
            Bitmap bm = imageLoader.getThumbnail(context, path);
            if (bm != null) {
                addPictureSpan(tempName, bm);
            } else {
                if(LanguageUtils.isSimplifiedChinese()){
                    addPictureSpan(tempName, BitmapFactory.decodeResource(getResources(),
                            R.drawable.broken_image));
                }else {
                    addPictureSpan(tempName, BitmapFactory.decodeResource(getResources(),
                            R.drawable.origin_broken_image));
                }
            }
        }
    }
    /**
     * Places a broken-recording image over the first getRecordTag().length() characters from
     * startPos; endPos is not used here. setAllStyleSpan calls it when the recording file is
     * missing. It returns early when there is no editor or no info.
     */
    private void addRecordSpan(RecordInfo recordInfo) {
        if (contentEditor == null || recordInfo == null) {
            return;
        }
        Bitmap bitmap;
        if (LanguageUtils.isSimplifiedChinese()) {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_file_broken);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.origin_broken_image);
        }
        int screenContentWidth = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.notes_edit_text_horizontal_padding) + (
                int) NotesApplication.getInstance().getResources().getDimension(R.dimen.time_content_layout_margin);
        RecordSpan recordSpan = new RecordSpan(context, bitmap, screenContentWidth);
        recordSpan.setRecord(recordInfo);
        recordSpan.setShowDrawable(true);
        Editable editable = contentEditor.getEditableText();
        editable.setSpan(recordSpan, recordInfo.startPos, recordInfo.startPos + getRecordTag().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    /**
     * Spans every occurrence of key, each span running from the opening marker through the closing
     * one. Example: a key at index 20 with length 9 gives a span from 5 to 44. A key found less
     * than 15 characters from the start makes setSpan throw; the exception is logged, and later
     * occurrences get no span.
     */
    private void addPictureSpan(String key, Bitmap bitmap) {
        Editable editable = contentEditor.getEditableText();
        String source = editable.toString();
        int index;
        // the picture key is wrapped in "__END_OF_PART__" markers of 15 characters each
        int backPadding = 15;
        try {
            index = source.indexOf(key);
            while (-1 != index) {
                editable.setSpan(new SegmentedImageSpan(context, bitmap), (index - backPadding), (index + key.length()
                        + backPadding), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                source = editable.toString();
                // The search resumes one character past the last hit, so each occurrence is
                // visited once.
                index = source.indexOf(key, index + 1);
            }
        } catch (Exception ex) {
            LogUtils.d(TAG, "---addPictureImageSpan FAILED---" + "mContent=");
            ex.printStackTrace();
        }
    }

    /**
     * setTextSize takes sp. The pixel dimension is multiplied by the font scale, divided by
     * scaledDensity, and then reduced by 1. Example: 48px at scale 1.0 with scaledDensity 3 gives
     * 16 - 1 = 15sp. Any failure leaves the layout's sizes in place.
     */
    private void adjustTextSize(){
        try {
            float fontScale = NotesStaticUtils.sFontScale;
            float oldContentSize = context.getResources().getDimension(R.dimen.notes_edit_text_size);
            float oldTitleSize = context.getResources().getDimension(R.dimen.title_edit_text_size);
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

            contentEditor.setTextSize(oldContentSize * fontScale / scaledDensity - 1);
            titleEditor.setTextSize(oldTitleSize * fontScale / scaledDensity - 1);

        } catch (Exception ex){
            //ignore
        }

    }

    /**
     * Called last in onCreate, after showContent, so the table spans are counted when the width is
     * computed.
     */
    private void updateFrameWidth(){
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams) editorFrame.getLayoutParams();
        params.width = computeContentWidth();
        editorFrame.setLayoutParams(params);
    }

    /**
     * Draws capture_layout at its current laid-out size into an RGB_565 bitmap, which has no alpha
     * channel, then stores a copy made by createBitmap. A layout with zero width or height makes
     * createBitmap throw IllegalArgumentException.
     */
    private void captureScreen() {
        screenBitmap = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(screenBitmap);
        captureLayout.draw(canvas);
        if (screenBitmap != null) {
            screenBitmap = Bitmap.createBitmap(screenBitmap, 0, 0, screenBitmap.getWidth(), screenBitmap.getHeight(), null, false);
        }
    }

    /**
     * Checks that external storage is mounted and that the document root has at least the space
     * limit free, sets saveDir, then captures and saves on a pool thread. Success sends message
     * 1002, so the main thread reports the result and closes the preview. Failure sends the
     * low-memory warning. The loading dialog is dismissed in both cases.
     */
    private void exportPicture() {
        String path = FileUtils.getInstance(context).getDocumentFileRootPath();
        getString(R.string.btrim_path_prefix);
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(getString(R.string.sdcard_removed));
            return;
        }
        String string32 = SystemProperties.get("persist.sys.primary.emulate", "0");
        boolean b = "1".equals(string32);
        String globalVersion = SystemProperties.get("ro.vivo.product.overseas", "no");
        if (globalVersion.equals("yes")) {
            getString(R.string.gvfs_path_global);
        } else if (b) {
            getString(R.string.btrim_path_def);
        } else {
            getString(R.string.btrim_path_sell);
        }
        // savePicFile uses this folder only below Android 12; from Android 12 on, the file goes to
        // Downloads.
        saveDir = "DCIM/Notes";
        long availableSize = FileUtils.getAvailableSize(path);
        // 2097152 bytes is 2 MiB, the same free-space floor that sharePicture uses.
        if (availableSize < 2097152L) {
            LogUtils.d(TAG, "----lackSpace---AvailableSize：" + availableSize);
            NotesStaticUtils.sendLowMemoryWarning(this, 1);
            return;
        }
        loadingDialog = new MessageDialog(this);
        loadingDialog.setMessage(R.string.loading_msg);
        loadingDialog.show();
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                captureScreen();
                long start = System.currentTimeMillis();
                boolean result = savePicFile();
                LogUtils.d("drawExportPic", "the drawExprotPicture is " + result);
                if (result) {
                    // Any pending success message is removed first, so repeated exports deliver a
                    // single result.
                    exportHandler.removeMessages(1002);
                    exportHandler.sendEmptyMessage(1002);
                } else {
                    NotesStaticUtils.sendLowMemoryWarning(NotesSharePreviewActivity.this, 1);
                }

                LogUtils.d(TAG, "The caculate time is " + (System.currentTimeMillis() - start));
                if (loadingDialog != null && !isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * The check-marker spans go on the builder before setText, so they are present from the start.
     * setAllStyleSpan and loadImages then work on the editable that setText created inside the
     * editor, so they must come after it. An empty title hides the title field rather than showing
     * it blank.
     */
    public void showContent() {
        SpannableStringBuilder span = new SpannableStringBuilder(content);
        span = applyCheckSpans(span);
        contentEditor.setText(span);
        if (titleEditor != null) {
            if (!TextUtils.isEmpty(title)) {
                titleEditor.setText(title);
            } else {
                titleEditor.setVisibility(View.GONE);
            }
        }
        setAllStyleSpan(0);
        loadImages();
    }

    /**
     * Built the same way as shareToWeChatFriend: a send intent fixed to one component of the
     * target package, or null if building it throws.
     */
    public Intent shareToQQ(Uri uri) {
        LogUtils.d(TAG, "---voice shareToQQ---");
        try {
            Intent qqShareIntent = new Intent(Intent.ACTION_SEND);
            qqShareIntent.setComponent(new ComponentName("com.tencent.mobileqq",
                    "com.tencent.mobileqq.activity.JumpActivity"));
            qqShareIntent.setType("image/*");
            qqShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            return qqShareIntent;
        } catch (Exception ex) {
            LogUtils.d(TAG, "---shareToQQ--- Exception:");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same pattern as shareToQQ, with a fixed component in its own target package.
     */
    public Intent shareToWeibo(Uri uri) {
        LogUtils.d(TAG, "---voiceshareToWeibo---");
        try {
            Intent weiboShareIntent = new Intent(Intent.ACTION_SEND);
            weiboShareIntent.setComponent(new ComponentName("com.sina.weibo",
                    "com.sina.weibo.composerinde.ComposerDispatchActivity"));
            weiboShareIntent.setType("image/*");
            weiboShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            return weiboShareIntent;
        } catch (Exception ex) {
            LogUtils.d(TAG, "---shareToWeibo--- Exception:");
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Both editors are made non-focusable and not long-clickable, so the preview cannot be edited
     * or selected. This must run before showContent, which writes into these views, and before any
     * span that reads the editor's line height.
     */
    public void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.capture_content_layout);
        contentEditor = (LinedEditText) rootLayout.findViewById(R.id.edittext_content);
        contentEditor.setFocusable(false);
        contentEditor.setFocusableInTouchMode(false);
        contentEditor.setLongClickable(false);
        titleEditor = rootLayout.findViewById(R.id.edittext_title);
        titleEditor.setFocusable(false);
        titleEditor.setFocusableInTouchMode(false);
        titleEditor.setLongClickable(false);
        adjustTextSize();
    }

    /**
     * When API 33 features are not allowed, the theme is set before super.onCreate so it is in
     * place before any view is inflated.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "---onCreate---");
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.NoApi33ThemeStyle);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_picture_layout);

        toolbar = (VToolBar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_vigour_back_light);
        toolbar.setTitle(R.string.share);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        captureLayout = findViewById(R.id.capture_layout);
        contentLayout = findViewById(R.id.content_layout);
        editorFrame = findViewById(R.id.notes_share_editor_frame);
        // The share and voice extras are read before the button listener is set, because the
        // listener and ImageLoadTask both read them.
        forShare = getIntent().getBooleanExtra("isForShare", false);
        voiceShareTarget = getIntent().getStringExtra("voice_share_target");
        voiceShareDirection = getIntent().getStringExtra("voice_share_direction");
        // context holds the application context and is used for resources and dp conversions;
        // dialogs and the low-memory warning use the activity itself.
        context = getApplicationContext();
        layoutInflater = getLayoutInflater();
        shareButton = (ImageBt) findViewById(R.id.share_button);
        timeText = (TextView) findViewById(R.id.top_text);
        if (NotesStaticUtils.sIsApi33Allowed) {
            timeText.setTextColor(ResUtils.getMonsterColor(R.color.note_option_time_color));
        } else {
            timeText.setTextColor(ResUtils.getMonsterColor(R.color.note_option_time_color_no_api33));
        }
        headerText = (TextView) findViewById(R.id.header_text);
        headerText.setText(NotesStaticUtils.exchangeVivoBrand(getString(R.string.share_content_by_color_memo)));
        // URDU language switch left to right
        if (Locale.getDefault().toString().startsWith("ur_PK")) {
            headerText.setTextDirection(View.TEXT_DIRECTION_LTR);
        }
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        scrollView = findViewById(R.id.notes_sharepreview_scrollview);
        styleContainer = (LinearLayout) findViewById(R.id.background_style_container);
        firstStyleIcon = (ImageView) findViewById(R.id.first_style_icon);
        secondStyleIcon = (ImageView) findViewById(R.id.second_style_icon);
        thirdStyleIcon = (ImageView) findViewById(R.id.third_style_icon);
        // Falls back to the current time when no modify_time extra was sent.
        long noteModifyTimeMillis = getIntent().getLongExtra("modify_time",
                System.currentTimeMillis());
        timeText.setText(NotesStaticUtils.formatLocaleDate(this, noteModifyTimeMillis));
        if (forShare) {
            shareButton.setText(getString(R.string.note_share));
            backgroundImage.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.VISIBLE);
            shareButton.setImageResource(R.drawable.ic_share);
        } else {
            shareButton.setText(getString(R.string.export));
            backgroundImage.setVisibility(View.INVISIBLE);
            headerText.setVisibility(View.INVISIBLE);
            shareButton.setImageResource(R.drawable.ic_export);
        }
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtils.d(TAG, "---ShareButton click---" + "isForShare:" + forShare);
                if (forShare) {
                    // Each branch reports its own event id once, then runs the share or the
                    // export.
                    StatsReporter.reportCounted(context, "015|001|01|040", StatsReporter.MODE_ONCE, null, null, Boolean.FALSE);
                    sharePicture();
                } else {
                    StatsReporter.reportCounted(context, "015|002|01|040", StatsReporter.MODE_ONCE, null, null, Boolean.FALSE);
                    exportPicture();
                }
            }
        });
        content = getIntent().getStringExtra("android.intent.extra.TEXT");
        title = getIntent().getStringExtra("note_title");
        // Without the note text there is nothing to preview, so the activity closes before
        // starting the task or setting up the views.
        if (content == null) {
            finish();
            return;
        }
        stylePosition = getIntent().getStringExtra("style_position");
        skinType = getIntent().getIntExtra("skin", 5);
        //设置拼图最大宽度
        NotesStaticUtils.sContentHeight =
                (int) (DisplayHelper.getInstance().getScreenWidth() - getApplicationContext().getResources().getDimensionPixelSize(R.dimen.notes_edit_text_horizontal_padding) * 2
                        - getResources().getDimension(R.dimen.time_content_layout_margin)
                        - getResources().getDimension(R.dimen.preview_margin) + 0.5f) - NotesStaticUtils.dpToPxInt(context,2);

        // Started before initViews and showContent. Its progress callbacks run on the main thread,
        // which is busy in onCreate, so they reach the editor only after setup has finished.
        // content must be set before this line because doInBackground reads it.
        imageLoadTask = new ImageLoadTask();
        imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        initViews();
        showContent();
        applyStyle(skinType);
        updateFrameWidth();
    }

    /**
     * Cancelling with interruption stops further thumbnails. The capture bitmap reference is
     * dropped, and pending export messages are removed so that a late 1002 cannot call finish on a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(TAG, "---onDestroy---");
        if (imageLoadTask != null) {
            imageLoadTask.cancel(true);
        }
        if (screenBitmap != null && !screenBitmap.isRecycled()) {
            screenBitmap = null;
        }
        if(exportHandler != null){
            exportHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * A recreated preview is not rebuilt from saved state. The main Notes screen is started in a
     * new, cleared task, and this activity closes.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtils.d(TAG, "---onRestoreInstanceState---");
        super.onRestoreInstanceState(savedInstanceState);
        Intent intent = new Intent(getApplicationContext(), Notes.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Once the window has focus, views have their sizes, so heights can be compared here rather
     * than in onCreate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            int viewHeight = ((View) scrollView.getParent()).getHeight();
            int scrollViewHeight = scrollView.getHeight() + NotesStaticUtils.dpToPxInt(context,24);

            int bottomMargin = NotesStaticUtils.dpToPxInt(context,110);
            // Parent height minus 110dp is the space the scroll view should fill, and a shorter
            // scroll view gets the gap added to its bottom padding. Example at density 3: parent
            // 2000, scroll view 1200 + 72 = 1272, limit 2000 - 330 = 1670, so the bottom padding
            // becomes 45 + 398 = 443px.
            if (scrollViewHeight < (viewHeight - bottomMargin)) {
                scrollView.setPaddingRelative(NotesStaticUtils.dpToPxInt(context,0), NotesStaticUtils.dpToPxInt(context,15),
                        NotesStaticUtils.dpToPxInt(context,0), NotesStaticUtils.dpToPxInt(context,15)
                                + (viewHeight - bottomMargin - scrollViewHeight));
            }
            // Skins that are not special styles get the share-specific side padding and 2dp of top
            // and bottom padding on the content editor.
            if (!NotesUtils.isSpecialStyle(skinType)) {
                contentEditor.setPaddingRelative(
                        context.getResources().getDimensionPixelSize(R.dimen.notes_share_edit_text_padding),
                        NotesStaticUtils.dpToPxInt(context,2),
                        context.getResources().getDimensionPixelSize(R.dimen.notes_share_edit_text_padding),
                        NotesStaticUtils.dpToPxInt(context,2));
            }
        }
    }
}

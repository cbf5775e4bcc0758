package com.vivo.notes;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.common.NoteAttribute;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.appwidget.WidgetAddHelper;
import com.vivo.notes.widget.BottomSheetListDialog;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;

import app.bitmapcache.BitmapCacheHelper;
import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.ImageSpanLoader;
import app.editor.EditAction;
import app.editor.NotesSaveLoadHelper;
import keyboard.KeyboardInputConnection;
import app.model.AlarmInfo;
import recorder.RecordInfo;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.notes.StyleSpanRenderer;
import app.input.TableSpan;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LanguageUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ThreadPoolUtils;
import app.util.TraceLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EditWidgetFragment extends BaseNoteFragment implements View.OnClickListener, LinedEditText.LinedEditListener, RecordManager.RecordListener, KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    private NotesSaveLoadHelper noteData;
    private EditWidget editWidget;
    private LinedEditText contentEditor;
    private TextView titleView;
    private TextView timeView;
    private TextView dateView2;
    private boolean contentChanged = false;
    private int scrollOffset = 0;
    public static String stateEdit = EditAction.ACTION_VIEW;
    private int lastCursorPosition = 0;
    EditReceiver broadcastReceiver;

    public boolean isEncrypted = false;
    private MessageDialog activityDelegate;
    private ImageTextButton recordButton;
    private Context context;
    private View rootView;
    private ImageTextButton btnBullet;
    private String photoPath;
    private LinearLayout toolbarLayout;
    private LinearLayout alignLayout;
    private LinearLayout bodyLayout;
    private ImageTextButton encryptButton;
    private String contentText;
    private Dialog dialog;
    private ImageTextButton decryptButton;
    private Dialog dialog3;
    private RelativeLayout bottomBar3;
    private String exportFileName;
    private Dialog dialog2;
    private boolean isRecording2 = false;
    private RecordSpan currentRecordSpan = null;
    private String recordPath = null;
    private boolean isPlaying = false;
    private int recordMode = -1;
    private String currentState;
    private boolean isBusy = false;
    private boolean isFirstLaunch = true;
    private int lastPlayedIndex = 0;
    private ImageSpanLoader attachmentCache;
    private StyleSpanRenderer attachmentLoader;
    public static int charLimitState;
    private RelativeLayout backgroundLayout;
    private HorizontalScrollView horizontalScrollView;
    private boolean isCameraPending = false;
    private ImageView checkIcon;
    private int lastEditPosition;

    private void focusEditText() {
        // 记录当前选区
        int selStart = contentEditor.getSelectionStart();
        int selEnd = contentEditor.getSelectionEnd();

        // 强制请求焦点，确保键盘弹出
        contentEditor.setShowSoftInputOnFocus(true);
        // setTextIsSelectable(false) also turns off focusability, clickability and the movement
        // method, so the calls after it must stay after it to switch those back on.
        contentEditor.setTextIsSelectable(false);
        contentEditor.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        contentEditor.setFocusable(true);
        contentEditor.setFocusableInTouchMode(true);
        contentEditor.setClickable(true);
        contentEditor.setLongClickable(true);
        contentEditor.setCursorVisible(true);

        contentEditor.requestFocus();
        // 恢复选区
        setSelectionRange(selStart, selEnd);
    }

    private boolean checkAndClearFirstFocus() {
        // Returns true only once, on the first call after launch when the content is not empty.
        // Every later call returns false.
        boolean shouldClearInitialState = isFirstLaunch && !TextUtils.isEmpty(contentText);
        // 标记首次焦点
        if (isFirstLaunch && !TextUtils.isEmpty(contentText)) {
            isFirstLaunch = false;
        }
        return shouldClearInitialState;
    }

    private void setSelectionRange(int selStart, int selEnd) {
        try {
            // The selection is applied only when 0 <= start <= end <= text length. Any other range
            // is ignored without an error.
            if (selStart >= 0 && selStart <= selEnd && selEnd <= contentEditor.getText().length()) {
                contentEditor.setSelection(selStart, selEnd);
            }
        } catch (Exception e) {
            LogUtils.debug("EditWidgetFragment", "---setNotesSelection FAILED 2!---" + e);
            e.printStackTrace();
        }
    }

    private void handleTuyaResult(Intent intent) {
        setNoteDirty(true);
        LogUtils.debug("EditWidgetFragment", "updateTuya, mState=" + currentState);
        String tuyaPath = intent.getStringExtra("tuya");
        boolean isEmpty = intent.getBooleanExtra("isEmpty", false);
        LogUtils.debug("EditWidgetFragment", "updateTuya, tuyaPath=" + tuyaPath + ", isEmpty=" + isEmpty);
        // This is read before the empty-path check, so the flag is updated even when the method
        // returns early. It later decides whether the note is saved.
        isBusy = intent.getBooleanExtra("isChange", false);

        // setNoteDirty has already run, so the note counts as changed even when there is no path.
        if (tuyaPath == null || tuyaPath.equals("") || TextUtils.isEmpty(tuyaPath)) {
            return;
        }

        if (isEmpty) {
            CharSequence content = contentEditor.getText();
            String contentStr = content.toString();
            String newTuyaPath = null;
            if (!"".equals(tuyaPath)) {
                newTuyaPath = tuyaPath;
                // Keeps the part of the path from the first "IMG" on, which is what is searched
                // for in the text. If the path has no "IMG", indexOf gives -1 and substring
                // throws.
                newTuyaPath = newTuyaPath.substring(newTuyaPath.indexOf("IMG"), newTuyaPath.length());
                LogUtils.debug("EditWidgetFragment", "---replace tuyaPath to empty=" + newTuyaPath);

                int viewPosition;
                if (EditAction.ACTION_VIEW.equals(currentState)) {
                    // In view mode the content is refreshed at the start of the opening marker. In
                    // other modes it is refreshed at 0.
                    viewPosition = contentStr.indexOf(newTuyaPath) - 15;
                } else {
                    viewPosition = 0;
                }
                refreshContent(viewPosition, true);
                // The marker "__END_OF_PART__" is 15 characters, so widening the range by 15 on
                // each side removes the name together with both markers around it. The indices
                // come from contentStr, which was read before refreshContent ran.
                contentEditor.getEditableText().replace(contentStr.indexOf(newTuyaPath) - 15, contentStr.indexOf(newTuyaPath) + newTuyaPath.length() + 15, "");
            }

            contentChanged = false;
        } else {
            File tuyaFile = new File(tuyaPath);
            String fileName = ImageSpanLoader.getFileName(tuyaPath);
            String[] paths = null;
            if (fileName != null) {
                paths = attachmentCache.resolveThumbPaths(fileName);
            }
            String thumbImagePath = paths != null ? paths[0] : null;
            String thumbTuyaPath = paths != null ? paths[1] : null;
            // Only when both thumbnail paths are non-blank does the scrawl thumbnail replace
            // tuyaPath, so the cache entry removed below belongs to that thumbnail. tuyaFile still
            // holds the path that was passed in.
            if (thumbImagePath != null && !TextUtils.isEmpty(thumbImagePath.trim()) && thumbTuyaPath != null && !TextUtils.isEmpty(thumbTuyaPath.trim())) {
                tuyaPath = thumbTuyaPath;
            }
            BitmapCacheHelper.getInstance(context).removeBitmap(ImageSpanLoader.getFileName(tuyaPath));
            LogUtils.debug("EditWidgetFragment", "update(): tuyaPath=" + tuyaPath);
            NoteAttribute dbAttribute = new NoteAttribute(1, null, 2);
            dbAttribute.attrGuid = tuyaFile.getName().toString();
            // The note is saved only when the drawing reported a change and the current state is
            // the edit state.
            if (isBusy && stateEdit.equals(currentState)) {
                saveNote();
            }
            updateFinishState();
        }
    }

    private void forwardSpanData(RecordInfo recordInfo) {
        attachmentLoader.addMissingRecordSpan(recordInfo);
    }

    private void encryptNote() {
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getId());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", Integer.valueOf(1));
        values.put("dirty", Integer.valueOf(1));
        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getLastEventTime();
        context.getContentResolver().update(uri, values, null, null);
        isEncrypted = true;
        encryptButton.setVisibility(View.GONE);
        decryptButton.setVisibility(View.VISIBLE);
        // The list is reloaded only when the editor was opened from a search.
        if (editWidget.getIntent().getStringExtra("searchText") != null) {
            editWidget.reloadNotes(noteData.getType());
        }
        NotesStaticUtils.sIsFlagEEnabled = false;

        NotesStaticUtils.blurEncryptedContent(context);

        // A failed calendar update is only logged, and the note stays encrypted.
        try {
            long calender = noteData.getNoteInfo().getCalendarId();
            if (calender > 0) {
                CalendarManager.getInstance(context).submitAlarm(new AlarmInfo(3, ContentUris.parseId(uri)));
            }
        } catch (Exception e) {
            LogUtils.debug("EditWidgetFragment", "encryptNote, delete calender FAILED!+" + e);
        }

    }

    /**
     * Returns true when there is no editor, so callers treat that case as over the limit.
     */
    private boolean isHeightExceedLimit() {
        if (contentEditor == null) {
            LogUtils.error("EditWidgetFragment", "Edittext height content is empty!");
            return true;
        }
        // The ratio is set up lazily. A value of 0 means it has not been set up yet.
        if (0 == NotesStaticUtils.sRatioEditToShare) {
            NotesStaticUtils.initRatios(context);
        }
        int imageHeightSum = 0;
        BitmapFactory.Options options = null;
        EmptyImageSpan[] thumbImageSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getEditableText().length(), EmptyImageSpan.class);
        // Only cropped image spans add extra height. Uncropped ones are already counted in the
        // editor's own height.
        for (EmptyImageSpan imageSpan : thumbImageSpans) {
            if (imageSpan.isCropped()) {
                String spanName = imageSpan.getSourceName();
                String basePath = FileUtils.getInstance(context).getPhotoFilePath(".vivoNotes");
                String decodePath = spanName;
                if (decodePath.contains("_gallery")) {
                    // The measurement uses the full-size gallery file rather than its thumbnail.
                    decodePath = decodePath.replace("_gallery_thumb", "_gallery");
                }
                options = NotesStaticUtils.getBitmapOptions(new File(basePath, decodePath).getAbsolutePath(), (int) NotesStaticUtils.sContentWidth);
                if (options != null && options.outHeight > 0) {
                    // 累加超出壹屏的图片高度
                    imageHeightSum += (options.outHeight - NotesStaticUtils.sMaxLongShotHeight);

                    LogUtils.debug("EditWidgetFragment", "--LinedEditText Height ExceedLimit-- spanName=" + imageSpan.getSourceName() + " options= " + options.outHeight);
                } else {
                    LogUtils.debug("EditWidgetFragment", "--heightExceedLimit-- : image width < 0" + imageSpan.getSourceName());
                }
            }
        }
        LogUtils.debug("EditWidgetFragment", "--LinedEditText Height ExceedLimit-- :" + (contentEditor.getHeight() + imageHeightSum));
        // The measured height is compared with the cropped long-shot limit scaled by the
        // edit-to-share ratio, so both values are in editor pixels.
        return ((contentEditor.getHeight() + imageHeightSum) > (int) (context.getResources().getDimensionPixelSize(R.dimen.max_long_shot_cropped_height) * NotesStaticUtils.sRatioEditToShare));
    }


    private void showInsertMenu(View view) {
        if (!canInsertPicture(2)) {
            return;
        }
        if (dialog2 != null && dialog2.isShowing()) {
            return;
        }
        // The menu is built once and then only shown again. The item ids 0, 1 and 2 are what the
        // listener tells the choices apart by.
        if (dialog2 == null) {
            List<BottomSheetListDialog.BottomSheetItem> bottomSheetItems = new ArrayList<>();
            bottomSheetItems.add(new BottomSheetListDialog.BottomSheetItem(0, context.getString(R.string.add_gallery_popupwindoww), R.drawable.ic_vigour_note_insert_image_outline));
            bottomSheetItems.add(new BottomSheetListDialog.BottomSheetItem(1, context.getString(R.string.pensignature), R.drawable.ic_vigour_note_scrawl_outline));
            bottomSheetItems.add(new BottomSheetListDialog.BottomSheetItem(2, context.getString(R.string.add_camera_popupwindoww), R.drawable.ic_vigour_note_insert_camera_outline));
            dialog2 = new BottomSheetListDialog(editWidget, bottomSheetItems, popupMenuListener);
        }
        showDialogSafely(dialog2);
    }

    private void exportTxt() {
        LogUtils.debug("EditWidgetFragment", "----exportTxt----");

        final FileUtils fileUtils = FileUtils.getInstance(context);
        String documentPath = fileUtils.getDocumentFileRootPath();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(context.getString(R.string.error_sdcard_unavailable));
            return;
        }
        if (dialog3 != null && dialog3.isShowing()) {
            return;
        }
        if (dialog3 == null) {
            // The dialog is built once and reused. The file name is worked out again on every Save
            // click.
            dialog3 = new MaterialAlertDialogBuilder(editWidget).setTitle(context.getString(R.string.export_note_file_title)).setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    final String exportTime = fileUtils.generateTimeFileName(context);
                    exportFileName = "notes_" + exportTime + ".txt";
                    // Storage is checked again because it may have changed while the dialog was
                    // open.
                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        ActivityTracker.showSnackbar(context.getString(R.string.error_sdcard_unavailable));
                        return;
                    }
                    // at least 2 MB of free space is needed
                    long lack = FileUtils.getAvailableSize(documentPath);
                    // 2097152 = 2 × 1024 × 1024 bytes.
                    if (lack < 2097152) {
                        LogUtils.debug("EditWidgetFragment", "----lackSpace---AvailableSize：" + FileUtils.getAvailableSize(documentPath));
                        NotesStaticUtils.sendLowMemoryWarning(editWidget, 0);
                        return;
                    }
                    // On a name clash the files are tried as notes_T(1).txt, notes_T(2).txt and so
                    // on, and the first free name is used. The check uses the same DCIM/Notes
                    // folder that the write below targets.
                    if (FileUtils.isInternalFileExists(Environment.DIRECTORY_DCIM + "/Notes/" + exportFileName)) {
                        String fileName = "notes_" + exportTime;
                        int number = 1;
                        String name = fileName + "(" + number + ").txt";
                        while (FileUtils.isInternalFileExists(Environment.DIRECTORY_DCIM + "/Notes/" + name)) {
                            number++;
                            name = fileName + "(" + number + ").txt";
                        }
                        exportFileName = name;
                    }
                    if (activityDelegate == null) {
                        activityDelegate = new MessageDialog(editWidget);
                        activityDelegate.setMessage(context.getString(R.string.export_note_doing));
                    }
                    showDialogSafely(activityDelegate.getDialog());
                    ThreadPoolUtils.execute(new Runnable() {
                        public void run() {
                            String time = noteData.getNoteInfo().getCreateDate();

                            String creationTime = time;
                            // createDate must start with yyyyMMdd. This turns it into yyyy.MM.dd,
                            // and substring(5, 10) below keeps only MM.dd.
                            creationTime = creationTime.substring(0, 4) + "." + creationTime.substring(4, 6) + "." + creationTime.substring(6, 8);
                            String creationHour = DateUtils.formatDateTime(context, noteData.getNoteInfo().getCreateTime(), DateUtils.FORMAT_SHOW_TIME);
                            Calendar now = Calendar.getInstance();
                            now.setTimeInMillis(System.currentTimeMillis());
                            String currentYear = (String) DateFormat.format("yyyy", now);
                            // same year: drop the year; otherwise the year may be shown as a Buddhist-era year (+543)
                            creationTime = time.substring(0, 4).equals(currentYear) ? creationTime.substring(5, 10) : (NotesStaticUtils.isCloudSwitchOn(context) ? creationTime.replaceFirst(time.substring(0, 4), Integer.toString(Integer.parseInt(time.substring(0, 4)) + 543)) : creationTime);
                            creationTime = creationTime + " " + creationHour + "\n" + noteData.getNoteInfo().getContent() + '\n';

                            boolean writeResult = FileUtils.getInstance(context).writeToPhone("DCIM/Notes", exportFileName, creationTime);
                            boolean result = writeResult;
                            if (!writeResult) {
                                NotesStaticUtils.sendLowMemoryWarning(editWidget, 0);
                            }
                            // The completion message is sent only when the write succeeded. Any
                            // pending copy is removed first so only one is queued. The progress
                            // dialog is dismissed in both cases.
                            if (result) {
                                messageHandler.removeMessages(2);
                                messageHandler.sendEmptyMessage(2);
                            }
                            dismissDialog(activityDelegate == null ? null : activityDelegate.getDialog());
                        }
                    });
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface v, int which) {
                    dismissDialog(dialog3);
                }
            }).create();
        }
        showDialogSafely(dialog3);
    }

    /**
     * 验证触摸位置是否在当前焦点行范围
     *
     * @param selectionStart 当前焦点位置
     * @param motionEvent    当前触摸位置
     * @return 验证是否成功
     */
    private boolean isTouchOnRecordSpan(int selectionStart, MotionEvent motionEvent) {
        if (contentEditor != null && motionEvent != null) {
            Layout layout = contentEditor.getLayout();
            if (layout == null) {
                return false;
            }
            // A null layout means the text has not been laid out yet, so no touch can match. The
            // line bounds are inclusive at both ends.
            int recordSpanIndex = layout.getLineForOffset(selectionStart);
            Rect rect = new Rect();
            layout.getLineBounds(recordSpanIndex, rect);
            LogUtils.debug("EditWidgetFragment", "isMoveRecordSpan,yPos:" + motionEvent.getY() + ",recordSpanRectTop:" + rect.top + ",recordSpanRectBottom:" + rect.bottom);
            if (motionEvent.getY() < rect.top || motionEvent.getY() > rect.bottom) {
                return false;
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * 设置录音条样式
     */
    private void applyRecordSpanStyle(int orientation) {
        if (contentEditor == null) {
            LogUtils.debug("EditWidgetFragment", "mContent is null, return");
            return;
        }
        // The spans are restyled only when the orientation differs from the last one applied.
        // Calling setSpan on a span that is already attached moves it to the range starting at
        // recordInfo.start and as long as the record placeholder.
        if (orientation != lastEditPosition) {
            RecordSpan[] recordSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(), RecordSpan.class);
            for (RecordSpan recordSpan : recordSpans) {
                if (recordSpan != null) {
                    RecordInfo recordInfo = recordSpan.getRecord();
                    if (recordInfo != null) {
                        recordInfo.style = orientation;
                        recordSpan.setRecord(recordInfo);
                        recordSpan.setEditable(false);
                        String recordName = getRecordPlaceholder();
                        Editable content = contentEditor.getEditableText();
                        content.setSpan(recordSpan, recordInfo.start, recordInfo.start + recordName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            lastEditPosition = orientation;
        }
    }

    private void handleCameraResult() {
        LogUtils.debug("EditWidgetFragment", "onActivityResult  REQUEST_CAMARA = mPhotoPath=" + photoPath);
        // The path is copied before photoPath is overwritten below, so the thumbnail task still
        // gets the photo file rather than the base directory.
        final String path = photoPath;

        ThreadPoolUtils.execute(new Runnable() {
            public void run() {
                NotesStaticUtils.createThumbPictures(context, path);
            }
        });
        EmptyImageSpan emptyImageSpan = attachmentCache.createImageSpan(photoPath, 2, 8);
        int offset = 1;
        photoPath = attachmentCache.getBasePath();
        Editable content = contentEditor.getEditableText();
        int cursorIndex = contentEditor.getSelectionStart();

        if (photoPath != null) {
            SpannableString spannableString;

            if (emptyImageSpan != null) {
                File file = new File(photoPath, emptyImageSpan.getSourceName());
                // If the photo file is missing, nothing is inserted.
                if (!file.exists()) {
                    return;
                }
                int end;

                String placeholder;
                // the placeholder gets a leading line break unless the cursor already starts a line
                if (cursorIndex - 1 >= 0 && "\n".equals(contentEditor.getText().toString().substring(cursorIndex - 1, cursorIndex))) {
                    placeholder = "__END_OF_PART__" + file.getName() + "__END_OF_PART__\n";
                    end = placeholder.length() - 1;
                    offset = 0;
                } else {
                    placeholder = "\n__END_OF_PART__" + file.getName() + "__END_OF_PART__\n";
                    end = placeholder.length() - 1;
                    cursorIndex++;
                }
                spannableString = new SpannableString(placeholder);
                spannableString.setSpan(emptyImageSpan, offset, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Inserts at the cursor, or at the end of the text when there is no selection
                // (-1).
                if (contentEditor.getSelectionStart() >= 0) {
                    LogUtils.debug("EditWidgetFragment", "---insert [Enter Key] 3=" + placeholder + "---SelectionStart=" + contentEditor.getSelectionStart());
                    content.insert(contentEditor.getSelectionStart(), spannableString);
                } else {
                    LogUtils.debug("EditWidgetFragment", "---insert [Enter Key] 4=" + placeholder + "---");
                    content.insert(contentEditor.getText().length(), spannableString);
                }
                clearCurrentParagraphSpan(cursorIndex, cursorIndex);
            } else {
                // Reached when no image span could be made. A placeholder error image in the
                // current language is inserted in its place.
                String fileName;

                if (LanguageUtils.isSimplifiedChinese()) {
                    LogUtils.debug("EditWidgetFragment", "emptyImageSpan2 == nullmPhotoPath=" + photoPath);
                    fileName = ImageSpanLoader.getFileName(photoPath);
                    addPictureSpan(fileName, BitmapFactory.decodeResource(getResources(), R.drawable.image_error_cn));
                    TraceLogger.logEvent("WidgetAddPictureFormCarmera", "NullPointerException");
                } else {
                    LogUtils.debug("EditWidgetFragment", "emptyImageSpan2 == nullmPhotoPath=" + photoPath);
                    fileName = ImageSpanLoader.getFileName(photoPath);
                    addPictureSpan(fileName, BitmapFactory.decodeResource(getResources(), R.drawable.image_error_en));
                    TraceLogger.logEvent("WidgetAddPictureFormCarmera", "NullPointerException");
                }
            }
        }
    }

    private void addNoteToDesktop() {
        LogUtils.debug("EditWidgetFragment", "---fixToDesktop---id:" + noteData.getNoteInfo().getId());
        // The widget id is recorded with the elapsed-realtime clock before the broadcast is sent.
        WidgetAddHelper.getInstance().addAddedWidget((int) noteData.getNoteInfo().getId(), SystemClock.elapsedRealtime());

        String extra = "packageName";
        String packageName = "com.vivo.notes";
        String extra2 = "className";
        String className = "com.vivo.notes.EditNote";
        String extra3 = "widgetPackageName";
        String extra4 = "widgetClassName";
        String widgetClassName = "com.vivo.notes.appwidget.ExhibitionAppWidgetProvider";

        Intent intent = new Intent("vivo.intent.action.WIDGET_ADD");
        intent.putExtra(extra, packageName);
        intent.putExtra(extra2, className);
        intent.putExtra(extra3, packageName);
        intent.putExtra(extra4, widgetClassName);

        intent.putExtra("note_id", noteData.getNoteInfo().getId());
        context.sendBroadcast(intent);

        // The success message is shown as soon as the broadcast is sent. It does not wait for any
        // reply.
        ActivityTracker.showSnackbar(context.getResources().getString(R.string.add_successfully));
    }

    /**
     *
     * @return true, 已有选中的录音条
     */
    private boolean hasSelectedRecordSpan() {
        if (contentEditor == null) {
            currentRecordSpan = null;
            return false;
        }
        RecordSpan[] recordSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(), RecordSpan.class);
        if (recordSpans.length == 0) {
            currentRecordSpan = null;
            return false;
        }
        // Spans are matched by record name, not by identity. If no span matches, or there are no
        // spans or no editor, the selection is cleared.
        int i = 0;
        while (i < recordSpans.length) {
            RecordSpan recordSpan = recordSpans[i];
            if (currentRecordSpan == null || !currentRecordSpan.getRecordName().equals(recordSpan.getRecordName())) {
                i++;
            } else {
                return true;
            }
        }
        if (i == recordSpans.length) {
            // 没有选中的录音条
            currentRecordSpan = null;
            return false;
        }
        return true;
    }
}

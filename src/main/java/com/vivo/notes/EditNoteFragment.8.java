package com.vivo.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.appwidget.WidgetAddHelper;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.bitmapcache.ImageSpanLoader;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.editor.NotesSpeechHelper;
import input.KeyboardInputConnection;
import app.recorder.RecordPlaybackManager;
import recorder.RecordSpan;
import app.span.AlignedImageSpan;
import app.distribution.StatsReporter;
import app.notes.StyleSpanRenderer;
import app.input.TableSpan;
import app.util.ActivityTracker;
import app.util.AllowUtils;
import app.util.AppInfoCache;
import app.util.FileUtils;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.ThreadPoolUtils;

/**
 * Note editing screen: exports, photo, scanner and recording input, checkbox lists, sharing,
 * speech input and table touches.
 */
public class EditNoteFragment extends BaseNoteFragment implements View.OnClickListener, LinedEditText.LinedEditListener,
        RecordPlaybackManager.RecordListener, KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {

    private static final String TAG = "EditNoteFragment";

    /**
     * Request codes tell the results apart when they come back, so each one must stay distinct.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 1;
    private static final int REQUEST_CODE_SCANNER_PHOTO = 12;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;

    /**
     * PHOTO_MAX caps the photos in one note; PHOTO_SHOW_NUM caps one gallery pick.
     */
    private static final int PHOTO_MAX = 50;
    private static final int PHOTO_SHOW_NUM = 10;

    /**
     * Delay in milliseconds before the speech-related dialogs are shown.
     */
    private static final int CHECK_DELAY_300 = 300;

    private HorizontalScrollView horizontalScroll;
    private RelativeLayout mRootLayout;
    private RelativeLayout mEditLayoutContainer;
    private Dialog mExportDialog;
    private ImageTextButton mImageTextButton;
    private AlertDialog mAlertDialog;
    private RelativeLayout mToolbarLayout;
    private SkinButton buttonUnderline;
    private String photoThumbPath;
    private ImageSpanLoader mPictureHelper;
    private MessageDialog mEditorView;
    private EditNote mEditNote;
    private Context mContext;
    private FinishReceiver mFinishReceiver;
    private TextView mTitleView;
    private TextView mWorldCountView;
    private TextView mCountView;
    private View mContentView;
    private TextViewNumber mNumberView;
    private LinearLayout bottomBar;
    private String exportFileName;
    private LinearLayout alignLayout;
    private ImageView mBackImageView;
    private NotesSaveLoadHelper noteData;
    private NotesSpeechHelper mCallback;
    private RelativeLayout mColorLayout;
    private PopupWindow popupWindow;
    private StyleSpanRenderer mStyleSpanHelper;
    private RelativeLayout toolbarLayout;
    private String photoPath;
    private LinedEditText contentEditText;
    private TitleEditText titleEditText;
    private CustomScrollView mScrollView;
    private boolean isPainted = false;
    private int selectionStartBeforeTextChanged = 0;
    private long mLastSaveTime = 0L;
    private boolean isStartingOtherActivity = false;
    private int attachmentCount = 0;
    private int cursorOffset = 0;
    private boolean mIsChanged = false;
    private boolean isAddingCheckbox = false;
    private boolean dirty = false;
    private int keyBackspace = 0;
    private boolean isSpeechInitRequested = false;
    private boolean isNeedFocus = false;
    private HashMap<String, RecordSpan> mRecordSpanMap = new HashMap<>();

    /**
     * Exports the note's date line and location as a .txt file under DCIM/Notes after the user
     * confirms in a dialog.
     */
    private void exportToTxt() {
        LogUtils.debug(TAG, "----exportTxt----");
        final FileUtils instance = FileUtils.getInstance(mContext);
        final String mAvaliableRootPath = instance.getDocumentFileRootPath();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(mContext.getString(R.string.enable_external_storage));
        } else {
            // Avoids opening a second copy while the dialog is already on screen.
            if (mExportDialog == null || (mExportDialog != null && !mExportDialog.isShowing())) {
                if (mExportDialog == null) {
                    // Built once and kept. Its listener holds the FileUtils instance and root path
                    // from the first call, and later calls only show it again.
                    mExportDialog = new MaterialAlertDialogBuilder(mEditNote)
                            .setTitle(mContext.getString(R.string.export_note))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Generated on each OK press, so every export gets its own
                                    // base name even though the dialog is reused.
                                    String fileNameSub = instance.generateTimeFileName(mContext);
                                    exportFileName = "notes_" + fileNameSub + ".txt";
                                    // Checked again because storage can be unmounted while the
                                    // dialog is open.
                                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        ActivityTracker.showSnackbar(mContext.getString(R.string.enable_external_storage));
                                    } else {
                                        // 2097152 bytes is 2 MiB (2 * 1024 * 1024); below that the
                                        // export stops before any file is written.
                                        if (FileUtils.getAvailableSize(mAvaliableRootPath) < 2097152L) {
                                            LogUtils.debug(TAG, "----lackSpace---AvailableSize：" + FileUtils.getAvailableSize(mAvaliableRootPath));
                                            NotesStaticUtils.sendLowMemoryWarning(mEditNote, 0);
                                            return;
                                        }
                                        // On a name clash the first free suffix is used: if
                                        // notes_X.txt and notes_X(1).txt exist, the export becomes
                                        // notes_X(2).txt.
                                        if (FileUtils.isInternalFileExists("DCIM/Notes/" + exportFileName)) {
                                            String name = "notes_" + fileNameSub + "(1).txt";
                                            int i = 1;
                                            while (FileUtils.isInternalFileExists("DCIM/Notes/" + name)) {
                                                i++;
                                                name = "notes_" + fileNameSub + "(" + i + ").txt";
                                            }
                                            exportFileName = name;
                                        }
                                        if (mEditorView == null) {
                                            mEditorView = new MessageDialog(mEditNote);
                                            mEditorView.setMessage(mContext.getString(R.string.please_wait));
                                        }
                                        showDialogIfAlive(mEditorView.getDialog());

                                        // The file is written off the main thread; the wait dialog
                                        // is dismissed whether the write succeeds or fails.
                                        ThreadPoolUtils.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                boolean exportState;
                                                String str = noteData.getNoteInfo().getTitle();
                                                // The title's first eight characters are read as
                                                // yyyyMMdd and turned into "yyyy.MM.dd". A title
                                                // shorter than eight characters makes substring
                                                // throw on this worker thread.
                                                String time = str.substring(0, 4) + "." + str.substring(4, 6) + "." + str.substring(6, 8);
                                                String clock = DateUtils.formatDateTime(mContext, noteData.getNoteInfo().getServerId(), DateUtils.FORMAT_SHOW_TIME);

                                                final Calendar c = Calendar.getInstance();
                                                final long currentTime = System.currentTimeMillis();
                                                c.setTimeInMillis(currentTime);
                                                String currentYear = (String) DateFormat.format("yyyy", c);
                                                String noteYear = str.substring(0, 4);
                                                // The year is compared as text against the note's
                                                // first four characters, so both must be four-digit
                                                // strings.
                                                if (currentYear.equals(noteYear)) {
                                                    // For a note from the current year only "MM.dd" is
                                                    // kept, i.e. characters 5 to 9 of "yyyy.MM.dd".
                                                    time = time.substring(5, 10);
                                                } else {
                                                    final boolean cloudOn = NotesStaticUtils.isCloudSwitchOn(mContext);
                                                    if (cloudOn) {
                                                        // +543 gives the Buddhist era year
                                                        time = time.replaceFirst(noteYear,
                                                                Integer.toString(Integer.parseInt(noteYear) + 543));
                                                    }
                                                }
                                                String content = time + " " + clock + "\n"
                                                        + noteData.getNoteInfo().getLocation() + "\n";
                                                FileUtils fileUtils = FileUtils.getInstance(mContext);
                                                exportState = fileUtils.writeToPhone("DCIM/Notes", exportFileName, content);
                                                if (!exportState) {
                                                    NotesStaticUtils.sendLowMemoryWarning(mEditNote, 0);
                                                }

                                                if (exportState) {
                                                    // Clears any pending message 2 first, so repeated
                                                    // exports leave at most one queued.
                                                    handler.removeMessages(2);
                                                    handler.sendEmptyMessage(2);
                                                }
                                                dismissDialog(mEditorView == null ? null : mEditorView.getDialog());
                                            }
                                        });
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dismissDialog(mExportDialog);
                                }
                            })
                            .create();
                }
                showDialogIfAlive(mExportDialog);
            }
        }
    }

    private void launchCamera() {
        // In super power-save mode the camera is not opened at all.
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            ActivityTracker.showSnackbar(mContext.getString(R.string.forbidden_during_power_save));
        } else {
            Intent intent = new Intent("android.media.action.VIVO_IMAGE_CAPTURE");
            FileUtils fileUtils = FileUtils.getInstance(mContext);
            String picPathBase = fileUtils.getPhotoFilePath(".vivoNotes");
            String fileName = fileUtils.createImageFileName(mContext);
            photoPath = picPathBase + "/" + fileName + "_camara.jpg";
            // The thumbnail sits beside the photo: ".../N_camara.jpg" becomes
            // ".../N_camara_thumb.jpg". replace changes every "_camara" in the path.
            photoThumbPath = photoPath.replace("_camara", "_camara_thumb");
            // Set before the launch and left set even if startActivityForResult throws.
            isStartingOtherActivity = true;
            Uri photoUri;
            // Write access to the output file is granted before launch so the camera app can store
            // the photo at photoPath.
            photoUri = fileUtils.grantPhotoUriPermissions(mEditNote, intent, photoPath);
            intent.putExtra("output", photoUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            } catch (Exception e) {
                AppInfoCache.ensureInitializedWithSuffix("10065_6", 2, 1, "10065_6_8",
                        "android.media.action.VIVO_IMAGE_CAPTURE", 8,
                        "Launch Camera Fail! " + ReportUtils.getErrorMessage(e));
                LogUtils.errorWithThrowable(TAG, "---<launchCamara> can't find app under AFW Exception !---", e);
            }
        }
    }

    private void addRecord() {
        // An ongoing call blocks recording; otherwise recording starts only when the audio
        // permission check returns true.
        if (isPhoneCallActive()) {
            LogUtils.debug(TAG, "TelephonyManager.getCallState is CALL_STATE_OFFHOOK");
            String news = mContext.getResources().getString(R.string.cannot_record_while_calling_toast);
            ActivityTracker.showSnackbar(news);
            LogUtils.debug(TAG, "addRecord--return reason: " + news);
        } else if (PermissionUtils.requestRecordAudioPermission(mEditNote)) {
            startOrdinaryRecord();
        }
    }

    private void fixToDesktop() {
        LogUtils.debug(TAG, "---fixToDesktop---id:" + noteData.getNoteInfo().getRemindTime());

        // getRemindTime serves as the widget's note id; it is narrowed to int for the helper,
        // while the broadcast below carries the full long.
        WidgetAddHelper.getInstance()
                .addAddedWidget((int) noteData.getNoteInfo().getRemindTime(), SystemClock.elapsedRealtime());
        Intent intentWidgetAdd = new Intent("vivo.intent.action.WIDGET_ADD");
        intentWidgetAdd.putExtra("packageName", "com.vivo.notes");
        intentWidgetAdd.putExtra("className", "com.vivo.notes.EditNote");
        intentWidgetAdd.putExtra("widgetPackageName", "com.vivo.notes");
        intentWidgetAdd.putExtra("widgetClassName", "com.vivo.notes.appwidget.ExhibitionAppWidgetProvider");
        intentWidgetAdd.putExtra("note_id", noteData.getNoteInfo().getRemindTime());
        mContext.sendBroadcast(intentWidgetAdd);
        ActivityTracker.showSnackbar(mContext.getString(R.string.fix_to_desktop_message));
    }

    private void launchGallery(Uri uri) {
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            ActivityTracker.showSnackbar(mContext.getString(R.string.forbidden_during_power_save));
        } else {
            try {
                Intent intent = new Intent("com.vivo.gallery.ACTION_PICK_MULTI");
                Bundle params = new Bundle();
                // At most ten photos per pick, and never more than the room left under the 50
                // total: 45 attached gives 5, 30 attached gives 10.
                if (PHOTO_MAX - attachmentCount > PHOTO_SHOW_NUM) {
                    params.putInt("get-multi-limit", PHOTO_SHOW_NUM);
                } else {
                    params.putInt("get-multi-limit", PHOTO_MAX - attachmentCount);
                }
                intent.putExtras(params);
                intent.setType("image/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                isStartingOtherActivity = true;
                startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
            } catch (ActivityNotFoundException e1) {
                AppInfoCache.ensureInitializedWithSuffix("10065_6", 2, 1, "10065_6_6",
                        "com.vivo.gallery.ACTION_PICK_MULTI", 6,
                        "Launch Gallery Fail! " + ReportUtils.getErrorMessage(e1));
                LogUtils.error(TAG, "<launchGallery> ActivityNotFoundException e: " + e1);
            }
        }
    }

    private void addScanner() {
        LogUtils.debug(TAG, "addScanner");
        if (AllowUtils.isScannerAllowed()) {
            Intent intent = new Intent();
            // The scanner is launched by explicit component only when AllowUtils permits it, and
            // any launch failure is reported and logged.
            intent.setClassName("com.vivo.scanner", "com.vivo.scanner.view.SingleModelActivity");
            intent.putExtra("mode", 103);
            intent.putExtra("come_from", "fromNote");
            intent.putExtra("from_activity", "com.vivo.notes.EditNote");
            try {
                startActivityForResult(intent, REQUEST_CODE_SCANNER_PHOTO);
            } catch (Exception e) {
                AppInfoCache.ensureInitializedWithSuffix("10065_6", 2, 1, "10065_6_1", "com.vivo.scanner", 1,
                        "Start Scanner Fail! " + ReportUtils.getErrorMessage(e));
                LogUtils.error(TAG, "<addScanner> start scanner is fail!");
            }
        }
    }

    private String buildStyleString(int selectionStart, int selectionEnd, Editable s) {
        return mStyleSpanHelper.getAllStyleSpanPosition(selectionStart, selectionEnd, s);
    }

    private void addSelectionCheckbox(int selectionStart, int selectionEnd) {
        Bitmap checkBitmap = getCheckboxBitmap(false);
        // Raised only while bullets are inserted and lowered after the loop.
        isAddingCheckbox = true;

        //此段逻辑保证首行顶格功能，首行一定添加一条列表
        int searchStart = 2;
        // With the cursor at 2 or later, start from the newline that ends the previous line.
        // lastIndexOf gives -1 when the cursor is on the first line, which falls through to the
        // insert at offset 0 below.
        if (selectionStart - 1 > 0) {
            searchStart = contentEditText.getEditableText().toString().lastIndexOf("\n", selectionStart - 1);

        } else if (selectionStart == 1 && ('\n' == contentEditText.getEditableText().toString().charAt(0))) {
            LogUtils.debug(TAG, "---insert TAG_UNCHECKED, addSelectionCheckbox---");
            contentEditText.getEditableText().insert(1, NoteInfo.BULLET_EMPTY);
            AlignedImageSpan checkSpan = new AlignedImageSpan(mEditNote, checkBitmap,
                    ImageSpan.ALIGN_BASELINE);
            contentEditText.getEditableText().setSpan(checkSpan,
                    1, 2, 0x21);

        } else {
            searchStart = -1;
        }
        LogUtils.debug(TAG, "---addSelectionCheckbox---searchStart=" + searchStart + " selectionEnd=" + selectionEnd);
        if (searchStart == -1) {
            LogUtils.debug(TAG, "---insert TAG_UNCHECKED, addSelectionCheckbox 2---");
            contentEditText.getEditableText().insert(0, NoteInfo.BULLET_EMPTY);
            AlignedImageSpan checkSpan = new AlignedImageSpan(mEditNote, checkBitmap,
                    ImageSpan.ALIGN_BASELINE);
            contentEditText.getEditableText().setSpan(checkSpan,
                    0, 1, 0x21);
            // Continue after the bullet just put at offset 0. selectionEnd is not moved for this
            // insert.
            searchStart = 1;
        }
        // Each pass finds the next newline at or after searchStart; nextLine is the start of the
        // following line, or 0 when there is none. For "ab\ncd\nef" selected 0..8: a bullet goes
        // in at 0, then at 4 (end becomes 9), then at 8 (end becomes 10), and the next search
        // finds no newline and stops.
        while (true) {
            if (searchStart >= selectionEnd) {
                break;
            }
            // 向下搜索换行符
            int nextLine = contentEditText.getEditableText().toString().indexOf("\n", searchStart) + 1;
            // 搜索下一个偏移位置
            searchStart = nextLine + 1;
            if (nextLine <= 0 || nextLine > selectionEnd) {
                break;
            }

            if (nextLine < contentEditText.length()) {
                String lineHead = contentEditText.getText().toString().substring(nextLine, nextLine + 1);
                if (NoteInfo.BULLET_EMPTY.equals(lineHead) || NoteInfo.BULLET_CHECKED.equals(lineHead)) {
                    // A line that already starts with an empty or checked bullet gets no second
                    // one, but selectionEnd still advances by one as in the insert path.
                    selectionEnd++;
                    continue;
                }
            }
            LogUtils.debug(TAG, "---insert TAG_UNCHECKED, addSelectionCheckbox 3---");
            contentEditText.getEditableText().insert(nextLine, NoteInfo.BULLET_EMPTY);
            // The insert shifted the text right by one, so the end moves too and still marks the
            // same character.
            selectionEnd++;

            AlignedImageSpan checkSpan = new AlignedImageSpan(mEditNote, checkBitmap,
                    ImageSpan.ALIGN_BASELINE);
            contentEditText.getEditableText().setSpan(checkSpan,
                    nextLine, nextLine + 1, 0x21);

        }
        isAddingCheckbox = false;
    }

    private Bitmap getCheckboxBitmap(boolean isChecked) {
        return mStyleSpanHelper.getCheckBitmap(isChecked);
    }

    private void showTitleInfoLayoutInEdit() {
        LogUtils.debug(TAG, "<loadTitleInfoLayoutInEditState>");
        RelativeLayout.LayoutParams paramsInfolayout = (RelativeLayout.LayoutParams) mRootLayout
                .getLayoutParams();
        // The root layout no longer sits below anything, and the scroll view is placed under
        // bottom_bar instead.
        paramsInfolayout.removeRule(RelativeLayout.BELOW);
        mRootLayout.setLayoutParams(paramsInfolayout);

        RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) mScrollView
                .getLayoutParams();
        scrollViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.bottom_bar);
        mScrollView.setLayoutParams(scrollViewLayoutParams);
        try {
            // The root layout must leave its old parent before it can be added to the new one;
            // adding a view that still has a parent throws IllegalStateException. A failure is
            // logged and the layout rules below are still applied.
            mColorLayout.removeView(mRootLayout);
            mEditLayoutContainer.addView(mRootLayout, 0);
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG,
                    "---loadTitleInfoLayoutInEditState addView Exception !---", e);
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentEditText
                .getLayoutParams();
        params.addRule(RelativeLayout.BELOW, 74271);
        contentEditText.setLayoutParams(params);
        initTitleViews();
    }

    private void shareNote2(View view) {
        LogUtils.debug(TAG, "---shareNote()---");
        // Sharing needs mounted external storage and stops with a hint otherwise.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(mContext.getString(R.string.enable_external_storage));
            return;
        }
        final PopupMenu popup = new PopupMenu(mEditNote, view, Gravity.END);

        final String content = contentEditText.getText().toString();
        // Menu choice: text with "__RECORD__" gets enter_share, otherwise text with
        // "__END_OF_PART__" gets share, otherwise share_only_text.
        if (content.contains("__END_OF_PART__")
                || contentEditText.getText().toString().contains("__RECORD__")) {
            if (contentEditText.getText().toString().contains("__RECORD__")) {
                popup.getMenuInflater().inflate(R.menu.enter_share, popup.getMenu());
            } else {
                popup.getMenuInflater().inflate(R.menu.share, popup.getMenu());
            }
        } else {
            popup.getMenuInflater().inflate(R.menu.share_only_text, popup.getMenu());
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.share_editnote_save:

                        // A note too tall for the preview is refused with a hint, and the menu
                        // closes without starting the preview.
                        if (isContentHeightExceeded()) {
                            ActivityTracker.showSnackbar(mContext.getString(R.string.share_note_you_tips_save));
                            popup.dismiss();
                            return false;
                        }
                        Intent intent_share = new Intent();
                        intent_share.setClass(mEditNote, NotesSharePreviewActivity.class);
                        final String content = contentEditText.getText().toString();
                        final String title = titleEditText.getText().toString();
                        if (null != content) {
                            intent_share.putExtra("modify_time", noteData.getNoteInfo().getServerId());
                            // The two preview entries differ only in isForShare and in the stats
                            // code they report.
                            intent_share.putExtra("isForShare", false);
                            intent_share.putExtra(Intent.EXTRA_TEXT, content);
                            if (!TextUtils.isEmpty(title)) {
                                intent_share.putExtra("note_title", title);
                            }
                            intent_share.putExtra("style_position", buildStyleString(-1, -1, contentEditText.getEditableText()));
                            intent_share.putExtra("skin", noteData.getNoteInfo().getFontSize());
                            startActivity(intent_share);
                            StatsReporter.reportCounted(mContext, "014|003|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                        } else {
                            return false;
                        }

                        break;
                    case R.id.share_editnote:

                        if (isContentHeightExceeded()) {
                            ActivityTracker.showSnackbar(mContext.getString(R.string.share_note_you_tips));
                            popup.dismiss();
                            return false;
                        }
                        Intent intent = new Intent();
                        intent.setClass(mEditNote, NotesSharePreviewActivity.class);
                        final String content_text = contentEditText.getText().toString();
                        final String title_text = titleEditText.getText().toString();
                        if (null != content_text) {
                            intent.putExtra("modify_time", noteData.getNoteInfo().getServerId());
                            intent.putExtra("isForShare", true);
                            intent.putExtra(Intent.EXTRA_TEXT, content_text);
                            if (!TextUtils.isEmpty(title_text)) {
                                intent.putExtra("note_title", title_text);
                            }
                            intent.putExtra("style_position", buildStyleString(-1, -1, contentEditText.getEditableText()));
                            intent.putExtra("skin", noteData.getNoteInfo().getFontSize());
                            startActivity(intent);
                            StatsReporter.reportCounted(mContext, "014|002|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                        } else {
                            return false;
                        }

                        break;
                    case R.id.share_location: {
                        String location = noteData.getNoteInfo().getLocation();
                        Intent intent3 = new Intent();
                        intent3.setAction(Intent.ACTION_SEND);
                        intent3.setType("text/plain");
                        // With no location there is nothing to send, and the click is reported as
                        // unhandled.
                        if (null != location) {
                            intent3.putExtra(Intent.EXTRA_TEXT, location);
                            try {
                                StatsReporter.reportCounted(mContext, "014|001|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                                startActivity(Intent.createChooser(intent3,
                                        mContext.getString(R.string.share)));
                            } catch (Throwable e) {
                                LogUtils.errorWithThrowable(TAG, " shareNote Throwable", e);
                            }
                        } else {
                            return false;
                        }
                        break;
                    }
                    case R.id.share_my_record:

                        // The record files are collected on a pool thread, and one failure aborts
                        // the whole share with only a log entry.
                        ThreadPoolUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ArrayList<Parcelable> uris = new ArrayList<>();
                                    Uri uri;
                                    FileUtils instance = FileUtils.getInstance(mContext);
                                    for (Map.Entry<String, RecordSpan> map : mRecordSpanMap.entrySet()) {
                                        String recordPath = instance.getRecordFilePath("/.vivoNotes/record")
                                                + "/" + (map.getValue()).getRecordFileName()
                                                + LayoutUtils.getRecordSuffix((map.getValue()).getRecordFileName());
                                        uri = Uri.fromFile(new File(recordPath));
                                        // From Android Q on, a FileProvider content Uri replaces
                                        // the file Uri; if that lookup throws, the file Uri is
                                        // shared as is.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                            try {
                                                uri = FileProvider.getUriForFile(mEditNote,
                                                        "com.vivo.notes.fileprovider",
                                                        new File(recordPath));
                                            } catch (Exception e) {
                                                LogUtils.errorWithThrowable(TAG, "<shareNote> Exception --- ", e);
                                            }
                                        }
                                        LogUtils.debug(TAG, "---share record recordUri=" + uri);
                                        uris.add(uri);
                                    }
                                    NotesStaticUtils.shareAudioList(mEditNote, uris, getContext());
                                    StatsReporter.reportCounted(mContext, "014|004|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                                } catch (Exception e) {
                                    LogUtils.errorWithThrowable(TAG, "---share record FAILED---",
                                            e);
                                }
                            }
                        });
                        break;
                    case R.id.share_save_txt: {
                        exportToTxt();
                        StatsReporter.reportCounted(mContext, "014|005|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
        // The popup is shown only while the host activity is alive.
        if (!mEditNote.isFinishing() && !mEditNote.isDestroyed()) {
            popup.show();
        }
    }

    private void onSpeechBtnClick() {
        // Checks run in this order: internet permission, then network, then an active call; each
        // failure ends the click. The two dialogs appear after a 300 ms delay.
        if (!NotesUtils.hasInternetPermission(mContext)) {
            LogUtils.debug(TAG, "onClick speechBtn, internet permission is not allow!!!");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTipDialog();
                }
            }, CHECK_DELAY_300);
            return;
        }
        // A network type of -1 is treated as no connection.
        if (NetworkUtils.getInstance().getNetworkType() == -1) {
            LogUtils.debug(TAG, "onClick speechBtn, Network is not connected, return!");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNetDisconnectDialog();
                }
            }, CHECK_DELAY_300);
            return;
        }
        if (isPhoneCallActive()) {
            LogUtils.debug(TAG, "TelephonyManager.getCallState is CALL_STATE_OFFHOOK");
            String news = mContext.getResources().getString(R.string.cannot_record_while_calling_toast);
            ActivityTracker.showSnackbar(news);
            LogUtils.debug(TAG, "addSpeech--return reason: " + news);
            return;
        }

        registerPlaybackCallback();
        // When the speech helper is ready only the voice UI is refreshed; otherwise the SDK is
        // initialised after permissions pass.
        if ((mCallback != null) && (mCallback.isReady())) {
            refreshVoiceUi();
        } else {
            LogUtils.debug(TAG, "onClick speechBtn, the speechSDK need to init!");
            // While permissions are still being requested, the click ends and the init flag stays
            // unset.
            if (!PermissionUtils.checkAndRequestPermissions(mEditNote, true)) {
                return;
            }
            isSpeechInitRequested = true;
            initSpeechSdk();
        }
    }

    /**
     * Returns the table span under the touch point, or null when the touch is outside every table.
     */
    private TableSpan findTableSpanAt(MotionEvent e) {
        final Editable text = contentEditText.getEditableText();
        int len = contentEditText.getText().length();
        TableSpan[] spans = text.getSpans(0, len, TableSpan.class);
        int offset = contentEditText.getOffsetForPosition(e.getX(), e.getY());
        for (TableSpan span : spans) {
            int begin = contentEditText.getEditableText().getSpanStart(span);
            int end = contentEditText.getEditableText().getSpanEnd(span);
            // In dark mode a touch one character before the span start also counts as a hit. Both
            // span ends count as inside, and the first matching span in getSpans order wins.
            if ((!darkMode && offset >= 0 && offset >= begin && offset <= end) || (darkMode && offset + 1 >= begin && offset + 1 <= end)
                    || (darkMode && offset >= begin && offset <= end)) {
                LogUtils.debug(TAG, "is click on table");
                return span;
            }
        }
        return null;
    }

    /**
     * False when no popup has been created yet.
     */
    private Boolean isPopupShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }

        return false;
    }
}

package com.vivo.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.TitleEditText;
import java.util.ArrayList;
import java.util.HashMap;

import attachment.AttachmentLoader;
import cache.PictureCache;
import calendar.CalendarEvent;
import image.ImageLoader;
import model.NoteInfo;
import model.NoteState;
import playback.PlaybackController;
import popup.PopupManager;
import record.RecordImageSpan;
import record.RecordInfo;
import record.RecordPlayer;
import undo.UndoManager;
import util.ClickUtils;
import util.EditModeState;
import app.util.LogUtils;
import util.NotesUtils;
import util.RecordManager;
import util.RecordUtils;
import app.util.ReportUtils;
import util.ThreadUtils;
import util.ToastUtils;

/**
 * Note editor fragment. It tracks its mode in mState (new, view or edit), keeps the voice-record
 * spans of the content in mRecordSpans keyed by display name, and writes note changes through the
 * content resolver.
 */
public class EditWidgetFragment extends BaseFragment implements View.OnClickListener, LinedEditText.EditCallback,
        RecordPlayer.Callback, AttachmentLoader.Callback, ImageLoader.Callback {
    private static final String TAG = "EditWidgetFragment";
    public static int sEditType;
    public static String sStateNew = NoteState.NEW;
    public static String sStateView = NoteState.VIEW;
    public static String sStateEdit = NoteState.EDIT;
    private MediaStateReceiver mMediaStateReceiver;
    public String mUpnpTitle;
    private ArrayList<Uri> mUpnpUris;
    private AlertDialog mTipDialog;
    private AlertDialog mConfirmDialog;
    ClearPictureCacheReceiver mClearCacheReceiver;
    private PlaybackController mPlaybackController;
    private FocusedEditInfo mFocusedEditInfo;
    private SkinButton mSkin1Button;
    private SkinButton mSkin3Button;
    private SkinButton mSkin4Button;
    private SkinButton mSkin5Button;
    private RelativeLayout mTopLayout;
    private SkinButton mSkin6Button;
    private RelativeLayout mBottomLayout;
    private SkinButton mSkin7Button;
    private SkinButton mSkin9Button;
    private SkinButton mSkin8Button;
    private SkinButton mSkin10Button;
    private SkinButton mSkin11Button;
    private SkinButton mSkin12Button;
    private SkinButton mSkin13Button;
    private SkinButton mSkin14Button;
    private SkinButton mSkin15Button;
    private ImageTextButton mEncryptButton;
    private ImageTextButton mDecryptButton;
    EditReceiver mEditReceiver;
    private FinishReceiver mFinishReceiver;
    private EditWidget mActivity;
    private Context mContext;
    private TextView mTimeView;
    private TextView mCountView;
    private TextView mFolderView;
    private String mExtraText;
    private LinearLayout mRootLayout;
    private LinearLayout mEditBar;
    private LinearLayout mViewBar;
    private LinearLayout mToolLayout;
    private ArrayList<Uri> mPendingUris;
    private LinearLayout mSkinLayout;
    private NoteInfo mNoteInfo;
    private Dialog mDeleteDialog;
    private ImageView mSkinImage;
    private Dialog mMenuDialog;
    private Uri mNoteUri;
    private Dialog mShareDialog;
    private LinedEditText mContentEdit;
    private String mState;
    private Dialog mPasswordDialog;
    private TitleEditText mTitleEdit;
    private CustomScrollView mScrollView;
    private boolean mIsViewMode = false;
    private int mSelectionStart = 0;
    private int mSelectionEnd = 0;
    public boolean mIsEncrypted = false;
    private boolean mIsPaused = false;
    private RecordImageSpan mCurrentRecordSpan = null;
    private boolean mIsFirstLoad = true;
    private String mPendingPath = null;
    private boolean mIsRecording = false;
    private int mRecordPosition = -1;
    public boolean mIsFromUpnp = false;
    private boolean mCanSave = true;
    private HashMap<String, RecordImageSpan> mRecordSpans = new HashMap<>();
    private int mRecordCurIndex = 0;
    private int mContentLength = 0;
    private boolean mIsSkinChanged = false;

    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PictureCache.getInstance().clear();
            EditWidgetFragment.this.mActivity.finish();
        }
    }

    private class ClearPictureCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH".equals(intent.getAction())) {
                String picture = intent.getStringExtra("picture");
                PictureCache.getInstance().remove(picture);
            }
        }
    }

    /**
     * Snapshot of the focused child of mContentLayout. When that child is the content view,
     * editText is set to its inner edit text and position to that text's length.
     */
    private class FocusedEditInfo {
        RelativeLayout layout;
        LinedEditText editText;
        int position;

        FocusedEditInfo() {
            RelativeLayout focusedChild = (RelativeLayout) EditWidgetFragment.this.mContentLayout.getFocusedChild();
            layout = focusedChild;
            EditText edit = editText;
            if (edit == null) {
                if (focusedChild != null && focusedChild.getId() == com.airbnb.lottie.R.id.content) {
                    position = (editText = (LinedEditText) layout.findViewById(2131296744)).getText().length();
                }
            } else {
                position = edit.getSelectionStart();
            }
        }

        public LinedEditText getEditText() {
            return editText;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setEditText(LinedEditText editText) {
            this.editText = editText;
        }
    }

    // Moves the note back to the default folder and re-registers its alarm
    private void restoreNote() {
        // The provider update runs on a worker thread. Activity calls go back to the UI thread
        // through runOnUiThread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                Integer zero = 0;
                values.put("has_passwd", zero);
                values.put("dirty", Integer.valueOf(1));
                values.put("folderID", zero);
                EditWidgetFragment.this.mContext.getContentResolver()
                        .update(VivoNotesContract.Note.CONTENT_URI, values, "_id=?",
                        new String[]{String.valueOf(EditWidgetFragment.this.mNoteInfo.getNote().getId())});
                // Same id the update above matched with "_id=?".
                long noteId = EditWidgetFragment.this.mNoteInfo.getNote().getId();
                long alarmTime = EditWidgetFragment.this.mNoteInfo.getNote().getAlarmTime();
                // Only notes with a positive alarm time get a calendar event re-posted.
                if (alarmTime > 0L) {
                    LogUtils.d(TAG, "reset calender, noteId=" + noteId + ", alarmTime=" + alarmTime);
                    String content = EditWidgetFragment.this.mNoteInfo.getNote().getContent();
                    CalendarEvent event = new CalendarEvent(1, noteId, content, alarmTime);
                    CalendarManager.getInstance(EditWidgetFragment.this.mContext).post(event);
                }
                // The activity may begin finishing between posting and running, so it is checked
                // again below. The toast then goes through the application context so it still
                // shows.
                if (EditWidgetFragment.this.mActivity != null && !EditWidgetFragment.this.mActivity.isFinishing()) {
                    EditWidgetFragment.this.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EditWidgetFragment.this.mActivity.setResultCode(-1);
                            EditWidgetFragment.this.mActivity.setResultPosition(EditWidgetFragment.this.mNoteInfo.getPosition());
                            if (EditWidgetFragment.this.mActivity.isFinishing()) {
                                ToastUtils.showOnAppContext(EditWidgetFragment.this.mContext.getString(2131755744));
                            } else {
                                ToastUtils.show(EditWidgetFragment.this.mContext.getString(2131755744));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * mSystemReceiver and mHomeKeyReceiver are unregistered without a null check.
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this must run exactly once after they were registered.
     */
    private void unregisterReceivers() {
        MediaStateReceiver mediaStateReceiver = mMediaStateReceiver;
        if (mediaStateReceiver != null) {
            mContext.unregisterReceiver(mediaStateReceiver);
        }
        mContext.unregisterReceiver(mSystemReceiver);
        EditReceiver editReceiver = mEditReceiver;
        if (editReceiver != null) {
            mContext.unregisterReceiver(editReceiver);
        }
        mContext.unregisterReceiver(mHomeKeyReceiver);
        ClearPictureCacheReceiver clearCacheReceiver = mClearCacheReceiver;
        if (clearCacheReceiver != null) {
            mContext.unregisterReceiver(clearCacheReceiver);
        }
        FinishReceiver finishReceiver = mFinishReceiver;
        if (finishReceiver != null) {
            mContext.unregisterReceiver(finishReceiver);
        }
    }

    /**
     * A null content leaves mContentLength at its previous value.
     */
    private void initContentLength() {
        String content = mNoteInfo.getNote().getContent();
        if (content != null) {
            mContentLength = content.length();
        }
    }

    // Returns the smallest number not yet used as a record name
    private String createNewRecordDisplayName() {
        // Starts at 1, so "0" is never produced. With keys "1", "2" and "4" present, this returns
        // "3".
        int index = 1;
        String name;
        do {
            name = String.valueOf(index);
            index++;
        } while (mRecordSpans.containsKey(name));
        LogUtils.d(TAG, "createNewRecordDisplayName,newRecordName:" + name);
        return name;
    }

    private void initUpnpDocShare() {
        LogUtils.d(TAG, "<initUpnpDocShare> mIsFromUpnp: " + mIsFromUpnp);
        if (mIsFromUpnp) {
            // Without the permission the whole share setup is skipped, including the title and the
            // pictures.
            if (!checkPermission(2)) {
                return;
            }
            // A title the note already has is kept. mUpnpTitle only fills an empty one.
            if (TextUtils.isEmpty(mNoteInfo.getNote().getTitle())) {
                mTitleEdit.setText(mUpnpTitle);
            }
            moveCursor(mContentEdit.getText().length(), true);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EditWidgetFragment fragment = EditWidgetFragment.this;
                    fragment.showSoftInput(fragment.mContentEdit);
                }
            }, 300L);
            ArrayList<Uri> list = mUpnpUris;
            if (list != null && !list.isEmpty()) {
                (mPendingUris = new ArrayList<>()).addAll(mUpnpUris);
                NotesUtils.hideSoftInput(mActivity);
                int count = mPendingUris.size();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditWidgetFragment fragment = EditWidgetFragment.this;
                        fragment.insertPictures(fragment.mPendingUris, 0, count);
                    }
                }, 300L);
                // Marks the note changed so doSaveTask will persist the inserted pictures.
                setNoteChanged(true);
            }
        }
    }

    private void decryptNote() {
        ReportUtils.reportEventWithParam("013|001|01|040", false, "is_secret", "0");
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + mNoteInfo.getNote().getId());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", Integer.valueOf(0));
        values.put("dirty", Integer.valueOf(1));
        // Set before the provider update and not cleared here.
        NotesUtils.sUpdatingNoteGuid = mNoteInfo.getNote().getGuid();
        mContext.getContentResolver().update(uri, values, null, null);
        mIsEncrypted = false;
        mEncryptButton.setVisibility(0);
        mDecryptButton.setVisibility(8);
        NotesUtils.notifyWidgetChanged(mContext);
        // A calendar failure is only logged. The decryption has already been written and the
        // buttons switched.
        try {
            long alarmTime = mNoteInfo.getNote().getAlarmTime();
            if (alarmTime > 0L) {
                CalendarEvent event = new CalendarEvent(1, ContentUris.parseId(uri), mNoteInfo.getNote().getContent(), alarmTime);
                CalendarManager.getInstance(mContext).post(event);
            }
        } catch (Exception ex) {
            LogUtils.d(TAG, "decryptNote, delete calender FAILED!+" + ex);
        }
    }

    private void enterViewMode() {
        setState(sStateView);
        EditModeState.sIsEditMode = false;
        sEditType = 0;
        mIsViewMode = true;
        // 19 is SOFT_INPUT_STATE_ALWAYS_HIDDEN | SOFT_INPUT_ADJUST_RESIZE.
        mActivity.getWindow().setSoftInputMode(19);
    }

    // Gives the whole paragraph around the cursor a single font size span
    private void mergeParagraphFontSize() {
        // The paragraph runs from just after the previous "\n" to the next "\n", or to the end of
        // the text. For "ab\ncd" with the cursor at 4, lastIndexOf("\n", 3) is 2, so the start is
        // 3, and indexOf finds nothing, so the end is 5. With the cursor at 0, lastIndexOf is
        // searched from -1 and returns -1, so the start is 0.
        int selectionStart = mContentEdit.getSelectionStart();
        int lastIndexOf = mContentEdit.getEditableText().toString().lastIndexOf("\n", selectionStart - 1);
        int finalSize = 1;
        int paragraphStart = lastIndexOf + 1;
        int paragraphEnd = mContentEdit.getEditableText().toString().indexOf("\n", selectionStart);
        if (-1 == paragraphEnd) {
            paragraphEnd = mContentEdit.getEditableText().length();
        }
        NotesFontSizeSpan[] spans = mContentEdit.getEditableText().getSpans(paragraphStart, paragraphEnd, NotesFontSizeSpan.class);
        if (spans.length == 0) {
            return;
        }
        int length = spans.length;
        int index = 0;
        // A lone span that starts after the paragraph start is removed entirely. A lone span that
        // starts at the paragraph start but ends early is stretched to the paragraph end with its
        // size kept. Any other lone span is left as is.
        if (length == 1) {
            if (mContentEdit.getEditableText().getSpanStart(spans[0]) > paragraphStart) {
                mContentEdit.getEditableText().removeSpan(spans[0]);
            } else if (mContentEdit.getEditableText().getSpanEnd(spans[0]) < paragraphEnd
                    && mContentEdit.getEditableText().getSpanStart(spans[0]) == paragraphStart) {
                int spanStart = mContentEdit.getEditableText().getSpanStart(spans[0]);
                int size = spans[0].getSize();
                mContentEdit.getEditableText().removeSpan(spans[0]);
                // Flag 18 is SPAN_INCLUSIVE_INCLUSIVE, so text typed at either edge of the
                // paragraph takes the span's size.
                mContentEdit.getEditableText().setSpan(createSpan(6, size), spanStart, paragraphEnd, 18);
            }
        } else if (spans.length >= 2) {
            int count = spans.length;
            int firstStart = paragraphEnd;
            for (; index < count; index++) {
                NotesFontSizeSpan span = spans[index];
                if (mContentEdit.getEditableText().getSpanStart(span) < firstStart) {
                    firstStart = mContentEdit.getEditableText().getSpanStart(span);
                    finalSize = span.getSize();
                }
                mContentEdit.getEditableText().removeSpan(span);
            }
            LogUtils.d(TAG,
                    "---have more than one font size, finalSize=" + finalSize + " selectionParagraphStart=" + paragraphStart
                    + " selectionParagraphEnd=" + paragraphEnd);
            mContentEdit.getEditableText().setSpan(createSpan(6, finalSize), paragraphStart, paragraphEnd, 18);
        }
    }

    private void deleteCurNote() {
        LogUtils.d(TAG, "----deleteCurNote");
        String message = mContext.getString(2131755338);
        (mDeleteDialog = new MaterialAlertDialogBuilder(mActivity).setMessage(message)
                .setPositiveButton(2131755317, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.d(TAG, " delete note");
                // Only notes already stored, with an id above 0, are written. An unsaved note just
                // has its dialog closed.
                if (EditWidgetFragment.this.mNoteInfo.getNote().getId() > 0L) {
                    // A fast repeat click on a type 1 note returns early and leaves the dialog
                    // open.
                    if (EditWidgetFragment.this.mNoteInfo.getType() == 1 && ClickUtils.isFastClick()) {
                        return;
                    }
                    EditWidgetFragment.this.mNoteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
                            + EditWidgetFragment.this.mNoteInfo.getNote().getId());
                    ContentValues values = new ContentValues();
                    values.put("has_passwd", Integer.valueOf(2));
                    values.put("dirty", Integer.valueOf(1));
                    values.put("curtimemillis", Long.valueOf(System.currentTimeMillis()));
                    values.put("is_default", Integer.valueOf(0));
                    NotesUtils.sUpdatingNoteGuid = EditWidgetFragment.this.mNoteInfo.getNote().getGuid();
                    EditWidgetFragment.this.mContext.getContentResolver().update(EditWidgetFragment.this.mNoteUri, values, null, null);
                    RecordManager.getInstance(EditWidgetFragment.this.mContext);
                    long noteId = ContentUris.parseId(EditWidgetFragment.this.mNoteUri);
                    CalendarManager.getInstance(EditWidgetFragment.this.mContext).post(new CalendarEvent(3, noteId));
                    EditWidgetFragment.this.mActivity.setResultCode(-1);
                    EditWidgetFragment.this.mActivity.setResultPosition(EditWidgetFragment.this.mNoteInfo.getPosition());
                    NotesUtils.sIsDefaultNote = false;
                    NotesUtils.notifyWidgetChanged(EditWidgetFragment.this.mContext);
                    if (EditWidgetFragment.this.mActivity.isFinishing()) {
                        ToastUtils.showOnAppContext(EditWidgetFragment.this.mContext.getString(2131755336));
                    } else {
                        ToastUtils.show(EditWidgetFragment.this.mContext.getString(2131755336));
                    }
                    EditModeState.onNoteDeleted();
                }
                // Runs whether or not the note was written.
                EditWidgetFragment.this.mDeleteDialog.cancel();
            }
        }).setNegativeButton(2131755319, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditWidgetFragment.this.mDeleteDialog.cancel();
                EditWidgetFragment.this.restoreEditFocus();
            }
        }).create()).setCanceledOnTouchOutside(true);
        showDialogSafely(mDeleteDialog);
    }

    /**
     * The placeholder always sits on its own line. A "\n" is prepended unless the cursor is
     * already right after one, and a "\n" is always appended. For "ab" with the cursor at 2, "\n"
     * + placeholder + "\n" is inserted, the span covers offsets 1 to 1 + length within that
     * string, and info.spanStart is 3.
     */
    private void insertRecordImageSpan(int recordMode) {
        Drawable drawable = mContext.getResources().getDrawable(2131231763);
        int recordWidth = RecordUtils.getRecordWidth(mContext, mNoteInfo.getNote().getSkinId());
        int recordHeight = NotesUtils.dip2px(mContext, 53);
        LogUtils.d(TAG,
                "insertRecordImageSpan,recordWidth:" + recordWidth + ",recordHeight:" + recordHeight + ",mRecordCurIndex:" + mRecordCurIndex);
        drawable.setBounds(0, 0, recordWidth, recordHeight);
        StringBuilder builder = new StringBuilder();
        int selectionStart = mContentEdit.getSelectionStart();
        int recordStart;
        int spanOffset;
        if (selectionStart > 0) {
            if (!mContentEdit.getText().toString().substring(selectionStart - 1, selectionStart).contains("\n")) {
                LogUtils.d(TAG, "insertRecordImageSpan,insert [Enter Key]");
                builder.append("\n");
                recordStart = selectionStart + 1;
                spanOffset = 1;
            } else {
                recordStart = selectionStart;
                spanOffset = 0;
            }
        } else {
            // A negative selection means there is no cursor, so nothing is inserted.
            if (selectionStart != 0) {
                LogUtils.e(TAG, "curSelectStart < 0,insert failed!");
                return;
            }
            LogUtils.d(TAG, "insertRecordImageSpan at first,insert [Enter Key]");
            builder.append("\n");
            recordStart = selectionStart + 1;
            spanOffset = 1;
        }
        String placeholder = getRecordPlaceholder();
        StringBuilder text = builder.append(placeholder).append("\n");
        RecordInfo info = new RecordInfo();
        info.displayName = createNewRecordDisplayName();
        info.duration = 0;
        info.playedTime = 0;
        info.state = 0;
        info.spanStart = recordStart;
        info.spanEnd = recordStart + placeholder.length();
        info.isPlaying = false;
        info.status = 2;
        info.recordMode = recordMode;
        info.skinId = mNoteInfo.getNote().getSkinId();
        info.recordName = RecordManager.getInstance(mContext).createRecordName(mActivity);
        int maxWidth = (int) NotesApplication.getInstance().getResources().getDimension(2131165538);
        RecordImageSpan span = new RecordImageSpan(mActivity, drawable, 1, info, maxWidth);
        SpannableString string = new SpannableString(text);
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed next to the placeholder does not join
        // the record span.
        string.setSpan(span, spanOffset, placeholder.length() + spanOffset, 33);
        mCurrentRecordSpan = span;
        span.setRecordSpanListener(mRecordSpanListener);
        span.setSelected(true);
        // The name comes from createNewRecordDisplayName, which only returns keys absent from
        // mRecordSpans, so this put runs every time here.
        if (!mRecordSpans.containsKey(info.displayName)) {
            LogUtils.d(TAG,
                    "insertRecordImageSpan,spanStart:" + selectionStart + ",imageSpan" + span + ",recordIndex:" + info.displayName
                    + ",recordName:" + info.recordName);
            mRecordSpans.put(info.displayName, span);
        }
        mContentEdit.setSelectItemClickSate(false);
        LogUtils.d(TAG, "--insert RECORD TAG, recordSpanStart=" + info.spanStart + " recordSpanEnd=" + info.spanEnd);
        // info.spanStart and info.spanEnd were computed against the text as it will be after this
        // insert at selectionStart.
        mContentEdit.getEditableText().insert(selectionStart, string);
        int start = info.spanStart;
        // Selects the first character of the placeholder, not the leading "\n".
        selectRange(start, start + 1);
    }

    private void updatePlayback(int state, String path) {
        mPlaybackController.update(state);
    }

    private void setNoteChanged(boolean changed) {
        mNoteInfo.getNote().setChanged(changed);
    }

    /**
     * A null stored title with an empty field stays null and does not mark the note changed.
     * Otherwise any difference replaces the title and sets the changed flag.
     */
    public void updateNoteTitle() {
        LogUtils.d(TAG, "---updateNoteTitle---");
        if (mTitleEdit != null) {
            String oldTitle = mNoteInfo.getNote().getTitle();
            String newTitle = mTitleEdit.getText().toString();
            if (oldTitle == null) {
                if (!TextUtils.isEmpty(newTitle)) {
                    setNoteChanged(true);
                    mNoteInfo.getNote().setTitle(newTitle);
                }
            } else if (!oldTitle.equals(newTitle)) {
                setNoteChanged(true);
                mNoteInfo.getNote().setTitle(newTitle);
            }
        }
    }

    /**
     * Entries are only added. A span with an existing display name replaces the old entry, and
     * names no longer in the text stay in the map.
     */
    public void collectRecordSpans() {
        Editable editableText = mContentEdit.getEditableText();
        int length = mContentEdit.getText().length();
        for (RecordImageSpan span : editableText.getSpans(0, length, RecordImageSpan.class)) {
            if (span != null) {
                mRecordSpans.put(span.getDisplayName(), span);
            }
        }
    }

    /**
     * There is no case for 2. Any id without its own button, 2 included, activates the skin 5
     * button. Other buttons are never deactivated here.
     */
    public void updateSkinButtons() {
        switch (mNoteInfo.getNote().getSkinId()) {
            case 1:
                mSkin1Button.setActiveState(true);
                break;
            case 3:
                mSkin3Button.setActiveState(true);
                break;
            case 4:
                mSkin4Button.setActiveState(true);
                break;
            case 5:
                mSkin5Button.setActiveState(true);
                break;
            case 6:
                mSkin6Button.setActiveState(true);
                break;
            case 7:
                mSkin7Button.setActiveState(true);
                break;
            case 8:
                mSkin8Button.setActiveState(true);
                break;
            case 9:
                mSkin9Button.setActiveState(true);
                break;
            case 10:
                mSkin10Button.setActiveState(true);
                break;
            case 11:
                mSkin11Button.setActiveState(true);
                break;
            case 12:
                mSkin12Button.setActiveState(true);
                break;
            case 13:
                mSkin13Button.setActiveState(true);
                break;
            case 14:
                mSkin14Button.setActiveState(true);
                break;
            case 15:
                mSkin15Button.setActiveState(true);
                break;
            default:
                mSkin5Button.setActiveState(true);
                break;
        }
        if (mNoteInfo.isStyleEnabled()) {
            applyFontColor(mNoteInfo.getNote().getFontColor());
        }
    }

    /**
     * Only dialogs currently showing are dismissed. The fields keep their references, so a later
     * isShowing check stays valid.
     */
    public void dismissDialogs(int type) {
        Dialog shareDialog = this.mShareDialog;
        if (shareDialog != null && shareDialog.isShowing()) {
            this.mShareDialog.dismiss();
        }
        Dialog menuDialog = this.mMenuDialog;
        if (menuDialog != null && menuDialog.isShowing()) {
            this.mMenuDialog.dismiss();
        }
        Dialog passwordDialog = this.mPasswordDialog;
        if (passwordDialog != null && passwordDialog.isShowing()) {
            this.mPasswordDialog.dismiss();
        }
        AlertDialog tipDialog = mTipDialog;
        if (tipDialog != null && tipDialog.isShowing()) {
            mTipDialog.dismiss();
        }
        AlertDialog confirmDialog = mConfirmDialog;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        Dialog deleteDialog = this.mDeleteDialog;
        if (deleteDialog != null && deleteDialog.isShowing()) {
            this.mDeleteDialog.dismiss();
        }
        PopupManager.dismissAll();
    }

    /**
     * From view, the state becomes edit, sIsEditMode is set and the activity is told. A new note
     * stays new and onEnterEditMode is not called. Any other state becomes edit without touching
     * sIsEditMode.
     */
    public void changeToEditMode(boolean showKeyboard, boolean requestFocus) {
        if (sStateView.equals(mState)) {
            LogUtils.d(TAG, "---change to edit mode---mPosition=" + mNoteInfo.getPosition());
            setState(sStateEdit);
            EditModeState.sIsEditMode = true;
            ReportUtils.reportEvent("006|000|02|040", true);
            mActivity.onEnterEditMode();
        } else if (sStateNew.equals(mState)) {
            setState(sStateNew);
        } else {
            setState(sStateEdit);
            mActivity.onEnterEditMode();
        }
        EditWidget activity = mActivity;
        activity.isEditing = true;
        activity.refreshMenu();
        if (requestFocus) {
            // Created once on first focus request and reused afterwards, so it keeps the edit text
            // it first found.
            if (mFocusedEditInfo == null) {
                mFocusedEditInfo = new FocusedEditInfo();
            }
            if (mFocusedEditInfo.getEditText() != null) {
                mFocusedEditInfo.getEditText().setFocusableInTouchMode(true);
                mFocusedEditInfo.getEditText().setFocusable(true);
                mFocusedEditInfo.getEditText().setLongClickable(true);
                mFocusedEditInfo.getEditText().requestFocus();
                mFocusedEditInfo.getEditText().setCursorVisible(true);
            }
        }
        // GONE for the view bar, VISIBLE for the edit bar.
        mViewBar.setVisibility(8);
        mEditBar.setVisibility(0);
        refreshToolbar();
        if (showKeyboard) {
            showSoftInput(mContentEdit);
        }
    }

    public void setEditTitle(String title) {
        LogUtils.d(TAG, "---setEditTitle---");
        EditText titleEdit = mTitleEdit;
        if (titleEdit != null) {
            titleEdit.setText(title);
        }
    }

    public void updateEncryptButtons() {
        if (mIsEncrypted) {
            mEncryptButton.setVisibility(8);
            mDecryptButton.setVisibility(0);
        } else {
            mEncryptButton.setVisibility(0);
            mDecryptButton.setVisibility(8);
        }
    }

    /**
     * Saves only in the new or edit state and only when the changed flag is set. View mode never
     * saves.
     */
    public void doSaveTask() {
        LogUtils.d(TAG, this + " doSaveTask mState:" + mState);
        if (sStateNew.equals(mState) || sStateEdit.equals(mState)) {
            NoteInfo noteInfo = this.mNoteInfo;
            if (noteInfo != null && noteInfo.getNote() != null && this.mNoteInfo.getNote().isChanged()) {
                LogUtils.d(TAG, "doSaveTask start");
                long currentTimeMillis = System.currentTimeMillis();
                saveNote(true);
                LogUtils.d(TAG, "doSaveTask end, " + (System.currentTimeMillis() - currentTimeMillis));
            }
        }
    }

    /**
     * Text goes to the current selection if it is within the text. Otherwise it goes to
     * sScannerSelectionStart if that is within the text. Otherwise it is appended. A picture is
     * used only when content is null.
     */
    public void addContentFromScanner(String content, String picture) {
        LogUtils.d(TAG, "---addContentFromScanner()---");
        EditText contentEdit = mContentEdit;
        if (contentEdit != null) {
            if (content != null) {
                if (contentEdit.getSelectionStart() >= 0 && mContentEdit.getSelectionStart() <= mContentEdit.length()) {
                    LogUtils.d(TAG, "getSelectionStart(" + mContentEdit.getSelectionStart() + ") >= 0");
                    mContentEdit.getEditableText().insert(mContentEdit.getSelectionStart(), content);
                } else {
                    int scannerStart = NotesUtils.sScannerSelectionStart;
                    if (scannerStart >= 0 && scannerStart <= mContentEdit.length()) {
                        LogUtils.d(TAG, "SCANNER_SELECTION_START(" + NotesUtils.sScannerSelectionStart + ") >= 0");
                        mContentEdit.getEditableText().insert(NotesUtils.sScannerSelectionStart, content);
                    } else if (mContentEdit.length() >= 0) {
                        LogUtils.d(TAG, "content.length(" + mContentEdit.getText().length() + ") >= 0");
                        mContentEdit.getEditableText().insert(mContentEdit.getText().length(), content);
                    }
                }
            } else if (picture != null) {
                addPictureFromScanner(picture);
            }
        }
        // Reset on every call, even when there is no content view, so a stale position is not
        // reused by the next scan.
        NotesUtils.sScannerSelectionStart = -1;
    }

    /**
     * The insert is wrapped in one undo batch so it undoes as a single step. If the insert throws,
     * BATCH_END is never set.
     */
    public void insertText(int position, CharSequence text) {
        UndoManager.getInstance().setState(UndoManager.BATCH_BEGIN);
        mContentEdit.getEditableText().insert(position, text);
        UndoManager.getInstance().setState(UndoManager.BATCH_END);
    }
}

package com.vivo.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.bitmapcache.GalleryBitmapCache;
import app.bitmapcache.ImageSpanLoader;
import broadcast.LocalBroadcastHelper;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TitleEditText;
import app.editor.EditAction;
import app.editor.EditorUtils;
import editor.NoteData;
import editor.SpeechHelper;
import java.util.HashMap;
import keyboard.KeyboardInputConnection;
import record.RecordManager;
import record.RecordSpan;
import span.SpanHandler;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;
import app.util.VoiceUtils;

public class EditNoteFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.LinedEditListener, RecordManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, SpanHandler.OnSpanClickListener {

    // the mode of activity
    private String mode;

    public static int charLimitState;

    private boolean clickHandled = false;

    private RecordManager mRecordPlayer;

    private Context context;

    private EditNote editNote;

    private View contentView;

    private String action;

    private Uri noteUri;

    private NoteData noteData;

    private ViewGroup bottomContainer;

    private ImageView backIcon;

    private LinearLayout alignLayout;

    private TitleEditText titleEditText;

    private CursorHolder focusState;

    private MessageDialog editorView;

    // whether this fragment is visible
    private boolean isPageVisible = false;

    private int cursorOffset;

    private ImageView backgroundImage;

    private TextView titleView;

    private TextView wordCountView;

    private TextView countView;

    private LinearLayout bottomBar;

    private LinearLayout editToolBar;

    private CustomScrollView scrollView;

    private LinearLayout bottomLayout;

    private ImageSpanLoader pictureHelper;

    private long lastVisibleTime = 0;

    private boolean ignoreHomeLock = false;

    public boolean isEncrypted = false;

    private Intent resultIntent = null;

    private boolean homeKeyPressed = false;

    private boolean recentAppsPressed = false;

    private HorizontalScrollView horizontalScroll;

    private ImageView centerIcon;

    private LinearLayout extraBar;

    private AlertDialog alertDialog;

    private ImageTextButton recordButton;

    private int scrollY;

    private boolean doodleChanged = false;

    private boolean recordTabActive = false;

    private int cursorPosition = -1;

    private StyleButton styleButton;

    private SkinButton buttonItalic;

    private SkinButton buttonUnderline;

    private SkinButton bottomButton;

    private ImageTextButton undoButton;

    private ImageTextButton toolButton;

    private ImageTextButton deleteButton;

    private HashMap<String, RecordSpan> mRecordSpanMap = new HashMap<String, RecordSpan>();

    private LinearLayout contentContainer;

    private LinearLayout extraLayout;

    private LinedEditText contentEditText;

    private SpeechHelper speechHelper;

    public boolean saveOnBackPressed() {
        LogUtils.debug("EditNoteFragment", "--saveBeforeBackPressed--");

        // Closes at most one overlay per back press, checked in this order. Returning true
        // consumes the press; false lets the caller go on with its own back handling.
        if (NotesStaticUtils.isViewVisibility(bottomLayout, View.VISIBLE)) {
            hideTargetLayoutAnimation(bottomLayout);
            return true;
        }

        // While the speech panel is showing, the press only dismisses speech input and the note is
        // left untouched.
        if (bottomContainer != null && bottomContainer.getVisibility() == View.VISIBLE) {
            if (speechHelper != null) {
                speechHelper.dismiss();
            }
            return true;
        }

        if (extraBar != null && extraBar.getVisibility() == View.VISIBLE) {
            hideSkinLayoutAnimation(false);
            return true;
        }

        LogUtils.debug("EditNoteFragment", "---saveBeforeBackPressed---isVisible:" + isPageVisible);

        if (isPageVisible) {
            // Recording is stopped and dialogs are closed before the emptiness check, so the check
            // sees the final text.
            stopRecordingOnError();
            dismissAllDialogs(0);
            if (EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_VIEW.equals(mode)) {
                // if the note is not empty
                if (EditorUtils.hasContent(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                    resetSpanState();
                } else {
                    // this may be a empty note,delete this
                    if (noteUri != null) {
                        // An empty note is recorded by updating its row rather than deleting it:
                        // has_passwd becomes 2, is_default 0, and curtimemillis takes the current
                        // time.
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", 2);
                        values.put("curtimemillis", System.currentTimeMillis());
                        values.put("is_default", 0);
                        // Assigned before the update is issued, so the value is already in place
                        // when the resolver change runs.
                        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getModifiedTime();
                        context.getContentResolver().update(noteUri, values, null, null);
                        // The save_note flag is set here, on back press. clickTitleLeftButton sets
                        // it to false instead.
                        NotesUtils.putBooleanPref(editNote, "save_note", true);
                    }
                }
            } else if (EditAction.ACTION_ADD.equals(mode)) {
                // a new note is only saved when it has content
                if (EditorUtils.hasContent(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                    resetSpanState();
                    NotesUtils.putBooleanPref(editNote, "save_note", true);
                    return false;
                }
            }
        }
        return false;
    }

    public void addAlarmAt(long mAlarm) {
        // -1 means no alarm; nothing is stored or shown.
        if (mAlarm != -1) {
            noteData.setAlarm(mAlarm);

            // Index 0 holds the date, 1 the time and 2 the weekday; showAlarmTime receives them in
            // that order.
            String[] time = new String[3];
            time[0] = DateUtils.formatDateTime(context, mAlarm,
                    DateUtils.FORMAT_SHOW_DATE);
            time[1] = DateUtils.formatDateTime(context, mAlarm,
                    DateUtils.FORMAT_SHOW_TIME);
            time[2] = DateUtils.formatDateTime(context, mAlarm,
                    DateUtils.FORMAT_SHOW_WEEKDAY);
            // When the alarm is now or already past, all three slots show the same resource string
            // instead of the formatted values.
            if (mAlarm <= System.currentTimeMillis()) {
                time[0] = context.getString(2131755907);
                time[1] = context.getString(2131755907);
                time[2] = context.getString(2131755907);
            }
            showAlarmTime(true, time);
        }
    }

    /**
     * The folder id is copied only when the editor was opened from a folder. Clearing dirty marks
     * the in-memory note as matching noteUri.
     */
    public void finishEditing() {
        if (editNote.isFromNoteFolder) {
            noteData.getNoteInfo().setFolderId(editNote.folderId);
        }
        noteData.getNoteInfo().setUri(noteUri);
        noteData.getNoteInfo().setDirty(false);
    }

    /**
     * Saves the current note, or marks it deleted when it is empty.
     **/
    protected void saveAndRelease() {
        // Runs even when the page is hidden. Only the save logic below depends on visibility.
        stopRecordingOnError();
        if (isPageVisible) {
            // Same branching as saveOnBackPressed, but no overlay is closed and no save_note flag
            // is written.
            if (EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_VIEW.equals(mode)) {
                // if the note is not empty
                if (EditorUtils.hasContent(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                    resetSpanState();
                } else {
                    // this may be a empty note,delete this
                    if (noteUri != null) {
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", 2);
                        values.put("curtimemillis", System.currentTimeMillis());
                        values.put("is_default", 0);
                        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getModifiedTime();
                        context.getContentResolver().update(noteUri, values, null, null);
                    }
                }
            } else if (EditAction.ACTION_ADD.equals(mode)) {
                // a new note is only saved when it has content
                if (EditorUtils.hasContent(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                    resetSpanState();
                    return;
                } else {
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isPageVisible = true;
            // Records when the page last became visible; it stays 0 until the first time.
            lastVisibleTime = System.currentTimeMillis();

            // Uses action (how the editor was opened), not mode, so this still fires after
            // switching from view to edit.
            if (EditAction.ACTION_VIEW.equals(action)) {
                handler.sendEmptyMessage(4);
            }
        } else {
            isPageVisible = false;
        }
    }

    @Override
    public boolean isEditable() {
        if (isEncrypted) {
            return true;
        }
        return false;
    }

    public void scrollToTop() {
        // Skipped while speech input is listening, so the view does not jump during dictation.
        if (speechHelper != null && speechHelper.isListening()) {
            return;
        }

        if (scrollView != null) {
            // Posted so the scroll runs after any pending layout of the scroll view.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollToEdge(View.FOCUS_UP);
                }
            });
        }
    }

    private class ModeListener implements SpeechHelper.SpeechCallback {
    }

    public void clickTitleLeftButton() {
        LogUtils.debug("EditNoteFragment", "<clickTitleLeftButton>");
        ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "1");
        stopRecordingOnError();
        dismissAllDialogs(0);
        VoiceUtils.inEditMode = false;

        // Uses action rather than mode, so a note opened with the add action is treated as new
        // even after it has been saved once.
        if (EditAction.ACTION_ADD.equals(action)) {

            // an empty new note is marked deleted
            if (!EditorUtils.hasContent(noteData.getNoteInfo(), contentEditText,
                    titleEditText)) {
                if (noteUri != null) {
                    ContentValues values = new ContentValues();
                    values.put("has_passwd", 2);
                    values.put("curtimemillis", System.currentTimeMillis());
                    values.put("is_default", 0);
                    NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getModifiedTime();
                    int count = context.getContentResolver().update(noteUri, values,
                            null, null);
                    LogUtils.debug("EditNoteFragment", "clickTitleLeftButton delete note, count:"
                            + count);
                }
            } else {
                resetSpanState();
            }

        } else {
            resetSpanState();
        }
        // Always cleared on this exit path, whether or not anything was kept.
        NotesUtils.putBooleanPref(editNote, "save_note", false);

        if (editNote != null) {
            editNote.finish();
            // The custom transition is applied only for notes opened as new, and it is skipped
            // when both the action is add and hasVigourBuildStyle() is true.
            if (!EditAction.ACTION_ADD.equals(action) || !NotesStaticUtils.hasVigourBuildStyle()) {
                if (editNote.isFromNewNote) {
                    editNote.overridePendingTransition(50593792, 50593793);
                }
            }
        }
    }

    public void updateNoteTitle() {
        LogUtils.debug("EditNoteFragment", "---updateNoteTitle---");
        if (titleEditText != null) {
            String title = noteData.getNoteInfo().getTitle();
            String editTitle = titleEditText.getText()
                    .toString();
            // A null stored title paired with an empty field counts as unchanged. Any other
            // difference updates the title and calls setNoteLocked(true).
            if (title == null) {
                if (!TextUtils.isEmpty(editTitle)) {
                    setNoteLocked(true);
                    noteData.getNoteInfo().setTitle(editTitle);
                }
            } else if (!title.equals(editTitle)) {
                setNoteLocked(true);
                noteData.getNoteInfo().setTitle(editTitle);
            }
        }
    }

    /**
     * Order matters: recording stops and spans are reset before focus is removed. focusState must
     * already be set, for example by switchMode with isSave.
     */
    public void resetEditor() {
        stopRecordingOnError();
        reportEditStatistics();
        resetSpanState();
        hideSoftInput();
        focusState.getContent().setCursorVisible(false);
        focusState.getContent().setFocusableInTouchMode(false);
        focusState.getContent().setFocusable(false);
        // Delayed 150 ms so the keyboard can hide before the read-only content is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEditContent();
                editNote.updateTitleBar();
            }
        }, 150);
        // Pager scrolling stays off until the list refresh runs 500 ms later. The refresh is
        // skipped if the activity is finishing or destroyed by then.
        if (noteUri != null) {
            editNote.disablePagerScroll();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editNote != null && !editNote.isDestroyed() && !editNote.isFinishing()) {
                        editNote.refreshFragmentLists(noteData.getPosition(),
                                ContentUris.parseId(noteUri), titleEditText.getVisibility() == View.GONE);
                        editNote.enablePagerScroll();
                    }
                }
            }, 500);
        }
        // Runs right away, before either delayed task.
        setNoteLocked(false);
    }

    public void relayoutContent() {
        contentEditText.requestLayout();
    }

    /**
     * Entries are keyed by record name. A repeated name keeps the last span found, and entries
     * from earlier calls are not removed.
     */
    public void collectSpans() {
        Editable edit = contentEditText.getEditableText();
        int index = contentEditText.getText().length();
        RecordSpan[] recordSpans = edit.getSpans(0, index, RecordSpan.class);
        for (RecordSpan recordSpan : recordSpans) {
            if (recordSpan != null) {
                mRecordSpanMap.put(recordSpan.getRecordName(), recordSpan);
            }
        }
    }

    public void switchMode(boolean isTextFocus, boolean isSave) {
        // View becomes edit, add stays add, and edit is reapplied. onEnterEditMode is called for
        // view and edit but never for add.
        if (EditAction.ACTION_VIEW.equals(mode)) {
            LogUtils.debug("EditNoteFragment", "---change to edit mode---mPosition="
                    + noteData.getPosition());
            setMode(EditAction.ACTION_EDIT);
            ReportUtils.trackEventRaw("006|000|02|040", true);
            VoiceUtils.inEditMode = true;
            editNote.onEnterEditMode();
        } else {
            if (EditAction.ACTION_ADD.equals(mode)) {
                setMode(EditAction.ACTION_ADD);
            } else {
                setMode(EditAction.ACTION_EDIT);
                editNote.onEnterEditMode();
            }
        }

        editNote.setupEditTitle();
        if (isSave) {
            if (focusState == null) {
                // Created lazily, so it captures whichever child of contentContainer has focus at
                // that moment.
                focusState = new CursorHolder();
            }
            if (focusState.getContent() != null) {
                focusState.getContent().setFocusableInTouchMode(true);
                focusState.getContent().setFocusable(true);
                focusState.getContent().setLongClickable(true);
                focusState.getContent().requestFocus();
                focusState.getContent().setCursorVisible(true);
            }
        }
        alignLayout.setVisibility(View.GONE);
        editToolBar.setVisibility(View.VISIBLE);

        // Runs after the layouts switch to the edit toolbar, so the refresh sees the edit state.
        refreshEditorState();

        if (isTextFocus) {
            showInputMethod(contentEditText);
        }
    }

    private String getRecordTag() {
        return "__RECORD__";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private class NoteEventListener implements NoteData.SaveCallback {

        @Override
        public void onSaveEnd() {
            // Refreshed from the saved note, so later updates and list refreshes target the row
            // the save produced.
            noteUri = noteData.getNoteInfo().getUri();

            setMode(noteData.getState());
            if (handler != null) {
                // The title text is set from inside the handler's queue rather than directly from
                // this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteData.getNoteInfo().headerText);
                    }
                });
            }
            Activity act = getActivity();
            // The list update is broadcast only while the fragment is attached.
            if (act != null) {
                LogUtils.debug("EditNoteFragment",
                        "activity.isInPictureInPictureMode() " + act.isInPictureInPictureMode());
                LocalBroadcastHelper.getInstance(act).sendBroadcast(
                        new Intent("com.vivo.notes.action.LIST_DATA_UPDATE"));
            }
        }

        @Override
        public void onSaveStart() {
            LogUtils.debug("EditNoteFragment", "---enter onNoteSaving---");
            // Resets the shared static limit state for the next edit session.
            charLimitState = 0;
            clickHandled = true;
            VoiceUtils.inEditMode = false;
        }

    }

    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the whole bitmap cache, not only this note's images, before the activity
            // finishes.
            GalleryBitmapCache.getInstance().clearAll();
            editNote.finish();
        }

    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH".equals(intent.getAction())) {
                // The "picture" extra is the cache key; only that one entry is evicted.
                String cachePic = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(cachePic);
            }
        }
    }

    private class CloseDialogReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // The doodle flag is read and reset on every broadcast, before the reason is checked.
            doodleChanged = NotesUtils.getBooleanPref(context, "isChangeTuya");
            NotesUtils.putBooleanPref(editNote, "isChangeTuya", false);
            // String.valueOf turns a missing reason into "null", so an absent extra ends here, and
            // so does a reason that is literally "null".
            if (String.valueOf(reason).equals("null")) {
                return;
            }

            if (reason.equals("homekey")) {
                LogUtils.debug("EditNoteFragment", "---homekey has touched---");

                // Applies only when the ROM version is strictly between 0 and 4.
                if (NotesStaticUtils.getRomVersion() < 4.0f &&
                        NotesStaticUtils.getRomVersion() > 0.0f) {
                    NotesStaticUtils.sNoteChooserActivityFocus = false;
                    LogUtils.debug("EditNoteFragment", "homekey set isNoteChooserActivityFocus=" +
                            NotesStaticUtils.sNoteChooserActivityFocus);
                }

                // sKeyEventHandled is set 300 ms after the key, not right away.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        NotesStaticUtils.sKeyEventHandled = true;
                    }
                }, 300);

                homeKeyPressed = true;
                dismissDialog(alertDialog);
                if (homeKeyPressed) {
                    // If the editor dialog is showing, closing it is all that happens. Otherwise
                    // an encrypted note in edit or add mode is flagged to lock on resume, unless
                    // ignoreHomeLock is set.
                    if (editorView != null && editorView.isShowing()) {
                        dismissDialog(editorView != null ? editorView.getDialog() : null);
                    } else {
                        if (EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_ADD.equals(mode)) {
                            if (!ignoreHomeLock && isEncrypted) {
                                NotesStaticUtils.sNeedLockOnResume = true;
                            }
                        }
                    }
                }
            } else if (reason.equals("recentapps")) {
                LogUtils.debug("EditNoteFragment", "---menukey has touched---");

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        NotesStaticUtils.sKeyEventHandled = true;
                    }
                }, 300);

                // Recent apps closes both dialogs but never sets the lock flag.
                recentAppsPressed = true;
                dismissDialog(alertDialog);
                dismissDialog(editorView != null ? editorView.getDialog() : null);
            }
        }
    }

    private class CursorHolder {
        RelativeLayout container;
        int cursorPosition;
        LinedEditText content;

        CursorHolder() {
            // Only a focused child whose id is content is used, with the cursor placed at the end
            // of its text. In every other case content stays null, so callers check getContent()
            // before using it.
            container = (RelativeLayout) contentContainer.getFocusedChild();
            if (content == null) {
                if (container != null && container.getId() == com.airbnb.lottie.R.id.content) {
                    content = (LinedEditText) container.findViewById(R.id.edit_note_content);
                    cursorPosition = content.getText().length();
                }
            } else {
                cursorPosition = content.getSelectionStart();
            }
        }

        public LinedEditText getContent() {
            return content;
        }

        public void setCursorPosition(int pos) {
            cursorPosition = pos;
        }

        public void setContent(LinedEditText content) {
            this.content = content;
        }

    }

    private class RecordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            // These extras are checked before the action, so any intent that carries them is
            // handled as a recording state or error, whatever its action.
            if (intent.hasExtra("is_recording")) {
                boolean isRecording = intent.getBooleanExtra("is_recording", false);
                // The boolean is passed on as 1 for recording and 0 otherwise.
                int state = isRecording ? 1 : 0;
                mRecordPlayer.setState(state);
            } else if (intent.hasExtra("error_code")) {
                int error = intent.getIntExtra("error_code", 0);
                mRecordPlayer.notifyError(error);
            } else if ("com.vivo.notes.Record.stopplayrecord".equals(intent.getAction())) {
                LogUtils.debug("EditNoteFragment", "onReceive,RECORDER_SERVICE_BROADCAST_STOP_PLAY");

                if (mRecordPlayer != null) {
                    mRecordPlayer.stopPlayback();
                }
                if (recordButton != null) {
                    // The restored icon depends on recordTabActive, and the button is enabled
                    // again.
                    int recordBtnResId = recordTabActive ? 2131231637 : 2131231636;
                    recordButton.setImgResource(recordBtnResId);
                    recordButton.setEnabled(true);
                }

                stopRecordingOnError();

                NotesStaticUtils.moveActivityToFront(editNote);
            } else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                LogUtils.debug("EditNoteFragment", "onReceive, headset has been " + "unplugged.");
                if (mRecordPlayer != null) {
                    mRecordPlayer.pausePlayback();
                }
            } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                LogUtils.debug("EditNoteFragment", "onReceive, action=" + action);
                // wired headset
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                case 0:
                    LogUtils.debug("EditNoteFragment", "onReceive, Headphone unplugged");
                    if (mRecordPlayer != null) {
                        mRecordPlayer.pausePlayback();
                    }
                    break;
                case 1:
                    LogUtils.debug("EditNoteFragment", "onReceive, Headphone plugged");
                    break;
                }

            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                // for bluetooth headset
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0);
                LogUtils.debug("EditNoteFragment", "onReceive, state=" + state);

                switch (state) {
                case 0:
                    LogUtils.debug("EditNoteFragment", "onReceive, Bluetooth Headphone unplugged");
                    if (mRecordPlayer != null) {
                        mRecordPlayer.pausePlayback();
                    }
                    break;
                case 2:
                    LogUtils.debug("EditNoteFragment", "onReceive, Bluetooth Headphone plugged");
                    break;
                }
            } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                // Resets the record button like the stop broadcast does, but neither stops
                // playback nor brings the activity to the front.
                LogUtils.debug("EditNoteFragment", "onReceive, ACTION_LOCALE_CHANGED");
                if (recordButton != null) {
                    int recordBtnResId = recordTabActive ? 2131231637 : 2131231636;
                    recordButton.setImgResource(recordBtnResId);
                    recordButton.setEnabled(true);
                }
                stopRecordingOnError();
            } else if (action.equals("com.android.settings.font_size_changed")) {
                LogUtils.debug("EditNoteFragment", "onReceive, font_size_changed");
                if (recordButton != null) {
                    int recordBtnResId = recordTabActive ? 2131231637 : 2131231636;
                    recordButton.setImgResource(recordBtnResId);
                    recordButton.setEnabled(true);
                }
                stopRecordingOnError();
            } else if (action.equals("com.vivo.notes.record.pauseplayrecord")) {
                if (mRecordPlayer != null) {
                    mRecordPlayer.pausePlayback();
                }
            } else if (action.equals("com.vivo.notes.record.startplayrecord")) {
                if (mRecordPlayer != null) {
                    mRecordPlayer.resumePlayback();
                }
            } else if (action.equals("com.vivo.notes.record.startrecord")) {
                if (mRecordPlayer != null) {
                    mRecordPlayer.resumeRecording();
                }

            } else if (action.equals("com.vivo.notes.record.pauserecord")) {
                if (mRecordPlayer != null) {
                    mRecordPlayer.pauseRecording();
                }
            }
        }
    }

}

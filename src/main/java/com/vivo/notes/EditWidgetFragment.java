package com.vivo.notes;

import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.vivo.notes.widget.CustomScrollView;
import com.vivo.notes.widget.EditPopupWindow;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import com.vivo.notes.widget.VoiceAnimatedView;
import com.vivo.provider.VivoSettings;
import app.bitmapcache.GalleryBitmapCache;
import app.bitmapcache.ImageSpanLoader;
import notes.checklist.EditCheckListMoveHelper;
import app.editor.EditAction;
import app.editor.NotesSaveLoadHelper;
import app.editor.NotesSpeechHelper;
import app.input.TableSpan;
import keyboard.KeyboardInputConnection;
import record.AudioRecorder;
import record.RecordManager;
import record.RecordSpan;
import app.recorder.RecorderControl;
import app.notes.StyleSpanRenderer;
import app.util.ActivityTracker;
import util.ActivityUtils;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.ReportUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.LinedEditListener, RecordManager.RecordListener, KeyboardInputConnection.KeyboardListener,
        TableSpan.OnSpanClickListener {

    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The whole bitmap cache is emptied, not only this note's pictures, before the editor
            // activity finishes.
            GalleryBitmapCache.getInstance().clearAll();
            EditWidgetFragment.this.editWidget.finish();
        }
    }

    private class ClearCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked here, so this receiver ignores any other broadcast it is
            // registered for. Only the single picture named by the "picture" extra is evicted from
            // the cache.
            if ("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH".equals(intent.getAction())) {
                String path = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(path);
            }
        }
    }

    /**
     * Snapshot of which bottomBar2 child has focus, and of the cursor inside its content editor.
     */
    private class CursorState {
        RelativeLayout focusedLayout;
        LinedEditText editor;
        /**
         * 每个Editor的Cursor的位置
         */
        int cursor;

        CursorState() {
            // The focused child of bottomBar2 must be a RelativeLayout or null; any other view
            // type makes this cast throw.
            RelativeLayout focusedChild = (RelativeLayout) EditWidgetFragment.this.bottomBar2.getFocusedChild();
            focusedLayout = focusedChild;
            EditText current = editor;
            if (current == null) {
                // When the focused child is not the content item, editor stays null and cursor
                // keeps its default of 0.
                if (focusedChild != null && focusedChild.getId() == R.id.content) {
                    // Cursor goes to the end of the focused editor's text
                    cursor = (editor = (LinedEditText) focusedLayout.findViewById(R.id.content_text)).getText().length();
                }
            } else {
                cursor = current.getSelectionStart();
            }
        }

        public LinedEditText getEditor() {
            return editor;
        }

        public void setCursor(int cursor) {
            this.cursor = cursor;
        }

        public void setEditor(LinedEditText editText) {
            editor = editText;
        }
    }

    /**
     * These drag values are static, so they are shared by every instance of this fragment.
     */
    private static float dragStartX;
    private static float dragStartY;
    private static float dragStartScale;
    public static int stepCount;
    /**
     * currentState is matched against these three with equals. stateNew is a new note, stateEdit
     * is viewing and stateEdit2 is editing.
     */
    public static String stateNew = EditAction.ACTION_ADD;
    public static String stateEdit = EditAction.ACTION_VIEW;
    public static String stateEdit2 = EditAction.ACTION_EDIT;
    private HorizontalScrollView horizontalScrollView;
    private String callerActivity;
    private SystemStateReceiver systemStateReceiver;
    public String attachedFileName;
    private ImageView imageView;
    private long lastRefreshTime;
    private AudioRecorder audioRecorder;
    private ArrayList<Uri> attachmentUris;
    private ImageView bulletIcon;
    private ImageTextButton alarmButton;
    private AlertDialog alertDialog;
    private ImageTextButton alarmButton2;
    private AlertDialog alertDialog2;
    private TelephonyManager telephonyManager;
    private ImageTextButton btnLink;
    private AlertDialog closeDialog;
    ClearCacheReceiver pictureCacheReceiver;
    private ImageTextButton btnFont;
    private AlertDialog noNetworkDialog;
    private EditCheckListMoveHelper checkboxEditor;
    private RelativeLayout formatLayout;
    private Dialog dialog;
    private PhoneStatusHelper phoneStatusHelper;
    private StyleSpanRenderer attachmentLoader;
    private ImageTextButton recordButton;
    private AudioManager audioManager;
    private ImageTextButton addButton;
    private CursorState currentItem;
    private int lastEditPosition;
    private SkinButton fontButton3;
    private SkinButton fontButton4;
    private SkinButton fontButton5;
    private String originalTitle;
    private SkinButton boldSkinButton;
    private RelativeLayout editItemRoot;
    private SkinButton alignLeftButton;
    private RelativeLayout rootLayout;
    private SkinButton alignCenterButton;
    private int lineCount;
    private SkinButton alignRightButton;
    private SkinButton fontButton8;
    private ArrayList<String> pendingTags;
    private SkinButton colorButton;
    private boolean showFinishIcon;
    private SkinButton fontButton11;
    private SkinButton fontButton12;
    private SkinButton fontButton13;
    private SkinButton skinButton;
    private boolean isKeyboardShown;
    private SkinButton fontButton15;
    private boolean insertedCheckbox;
    private ImageTextButton encryptButton;
    private ImageSpanLoader imageSpanLoader;
    private ImageTextButton decryptButton;
    private EditPopupWindow editPopupWindow;
    MediaStateReceiver mediaStateReceiver;
    private ImageTextButton btnIndent;
    private ImageTextButton btnBullet;
    private FinishReceiver finishReceiver;
    private EditWidget editWidget;
    private ImageButton bottomButton;
    private Context context;
    private ImageTextButton btnDrawing;
    private TextView dateView;
    private ImageTextButton pauseButton;
    private View dividerView;
    private TextView dateView2;
    private StyleButton boldStyleButton;
    private View lineView;
    private TextView timeView;
    private StyleButton italicButton;
    private String cameraThumbPath;
    private String photoPath;
    private TextView titleView;
    private StyleButton underlineButton;
    private String contentText;
    private LinearLayout alignLayout;
    private StyleButton strikeButton;
    private Uri photoUri;
    private LinearLayout bottomBar2;
    private StyleButton checkButton;
    private ArrayList<Uri> imageUris;
    private LinearLayout bottomLayout;
    private StyleButton bulletButton;
    private boolean isResumedFlag;
    private LinearLayout formatLayout2;
    private StyleButton numberButton;
    private LinearLayout bottomExtra;
    private StyleButton listButton;
    private ViewGroup parentView;
    private LinearLayout toolsLayout;
    private SeekBar fontSizeSeekBar;
    private ArrayList<Uri> sharedUris;
    private TextView countView;
    private LinearLayout styleLayout;
    private NotesSaveLoadHelper noteData;
    private Dialog progressDialog;
    private TextViewNumber wordCountView;
    private LinearLayout recordLayout;
    private NotesSpeechHelper speechHelper;
    private ImageView closeIcon;
    private LayoutInflater inflater;
    private View rootView;
    private ImageView checkIcon;
    private PopupWindow alignPop;
    private ImageView ivTitleIcon;
    private File cameraFile;
    private boolean isActivityLaunching;
    private RelativeLayout bottomBar;
    private String imagePath;
    private Dialog deleteDialog;
    private RelativeLayout bottomBar3;
    private Uri voiceUri;
    private Dialog alarmDialog;
    private boolean isRotated;
    private RelativeLayout backgroundLayout;
    private Dialog passwordDialog;
    private int keyboardHeight;
    private LinedEditText contentEditor;
    private String currentState;
    private Dialog recordDialog;
    private int windowHeight;
    private TitleEditText titleEditor;
    private MotionEvent lastMotionEvent;
    private CustomScrollView scrollView;
    private RecordManager recordManager;
    private int cursorMode = 0;
    private boolean contentChanged = false;
    private ArrayList<String> tagList = new ArrayList<>();
    private HashMap<String, ArrayList<String>> tagMap = new HashMap<>();
    private int cursorStart = 0;
    private int imeOptions = 0;
    private int imeFlags = 0;
    private boolean hasPendingEdit = false;
    private boolean checkboxTouched = false;
    private boolean isArchived = false;
    private boolean horizontalMove = false;
    private boolean isSelected = false;
    private int cursorIndex = 0;
    private boolean checkboxChanged = false;
    private boolean isRecording = false;
    private boolean isEditing = false;
    private int cursorPosition2 = 0;
    private boolean isWaitingForResult = false;
    private int scrollOffset = 0;
    private int lastCursorPosition = 0;
    public boolean isEncrypted = false;
    private int totalParts = 0;
    private boolean isLoaded = false;
    private boolean isInitialized = false;
    private boolean isPasting = false;
    private boolean audioReady = false;
    private RecordSpan currentRecordSpan = null;
    private BroadcastReceiver registeredReceiver = null;
    private boolean insertedDoubleEnter = false;
    private boolean callActive = false;
    private boolean isRecording2 = false;
    private boolean isInsertingCheckbox = false;
    private boolean isVisible = true;
    private int bottomBarHeight = 48;
    private boolean isBusy = false;
    private boolean fromAppWidgetConfig = false;
    private boolean showKeyboard = true;
    private int initialFontType = 0;
    private float initialFontScale = 0.0F;
    private boolean isDragging = false;
    private float lastX = 0.0F;
    private float lastY = 0.0F;
    private int selectedIndex = -1;
    private boolean isLocked = false;
    private String title = null;
    private String attachmentPath = null;
    private long alarmTime = -1L;
    private String voiceContent = null;
    private boolean isEditable = true;
    private String recordPath = null;
    private long noteId = -1L;
    private boolean isPlaying = false;
    private boolean isAlarmSet = false;
    private boolean hasExternalShare = false;
    private int characterCount = 0;
    private int lastContentLength = 0;
    private VoiceAnimatedView voiceAnimView = null;
    private int recordMode = -1;
    private boolean isRotating = false;
    private boolean isSharing = false;
    public boolean needRefresh = false;
    private int pendingRequestCode = -1;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // From Android 12 (S) the microphone-permission message is shown, and below
                    // that the speech-result message.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ActivityTracker.showSnackbar(context.getString(R.string.note_permission_denied_to_microphone));
                    } else {
                        ActivityTracker.showSnackbar(context.getString(R.string.note_speechresult_google));
                    }
                    break;
                case 4097:
                    // Refresh the recording notification every second while recording
                    if (recordManager != null && recordManager.getRecordState() == 1) {
                        recordManager.refreshNotification();
                        // The delayed re-post sits inside the state check, so the loop ends by
                        // itself once the state leaves 1 or recordManager becomes null.
                        messageHandler.sendEmptyMessageDelayed(4097, 1000L);
                    }
                    break;
                case 7:
                    // Stored content replaces the editor text and marks the note dirty only when
                    // it is non-empty. An empty or null value leaves the editor unchanged.
                    if (!TextUtils.isEmpty(contentText)) {
                        contentEditor.setText(contentText);
                        setNoteDirty(true);
                        updateFinishState();
                    }
                    break;
                case 8:
                    startSpeechRecord();
                    break;
                case 4098:
                    updateSpeechDuration();
                    // This re-posts every 500 ms with no condition. Nothing in this handler ends
                    // the loop; it runs until message 4098 is removed from the handler.
                    messageHandler.sendEmptyMessageDelayed(4098, 500L);
                    break;
                default:
                    break;
            }
        }
    };
    private boolean hasAlarmChanged = false;
    private boolean isFirstLaunch = true;
    private DialogInterface.OnClickListener clearListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The access-tips preference is cleared before the speech action is repeated.
            NotesUtils.clearAccessTipsPref(context);
            onSpeechButtonClick();
        }
    };
    private HashMap<String, RecordSpan> recordMap = new HashMap<>();
    private int lastPlayedIndex = 0;
    RecorderControl recordCallback = new RecorderControl() {
        @Override
        public void onStateChanged() {
            refreshRecordState();
            // The notification is refreshed on every state change, but only while the record state
            // is 1.
            if (recordManager != null && recordManager.getRecordState() == 1) {
                recordManager.refreshNotification();
            }
        }

        @Override
        public void onPlay(String path) {
            prepareRecordAction();
            startPlayback(path);
        }

        @Override
        public void onPause() {
            prepareRecordAction();
            pausePlayback();
        }

        @Override
        public void onResumePlay() {
            prepareRecordAction();
            resumePlayback();
        }

        @Override
        public void onStop() {
            // The stop is skipped when recordManager is null, but onPlaybackStopped still runs so
            // the UI is reset either way.
            if (recordManager != null) {
                recordManager.stop();
            }
            onPlaybackStopped();
        }

        @Override
        public void onSeek(int seekTime) {
            LogUtils.d("EditWidgetFragment", "seekTo,seekTime:" + seekTime);
            if (recordManager != null) {
                recordManager.seekTo(seekTime);
            }
        }

        @Override
        public void onStartRecording(String path) {
            LogUtils.d("EditWidgetFragment", "<startRecording>");
            // A blocked start shows the reason and returns before prepareRecordAction, so no
            // record preparation happens for a refused recording.
            if (isRecordingBlocked()) {
                String reason = context.getResources().getString(2131755161);
                ActivityTracker.showSnackbar(reason);
                LogUtils.d("EditWidgetFragment", "startRecording--return reason: " + reason);
                return;
            }
            prepareRecordAction();
            startRecording(path);
        }

        @Override
        public void onStopRecording() {
            // Recording is stopped before prepareRecordAction and onRecordingStopped run, so they
            // see a stopped recorder.
            if (recordManager != null) {
                recordManager.stop();
            }
            prepareRecordAction();
            onRecordingStopped();
        }

        @Override
        public void onReset() {
            // reset(true) is used here instead of stop; the UI reset afterwards is the same as in
            // onStop.
            if (recordManager != null) {
                recordManager.reset(true);
            }
            onPlaybackStopped();
        }
    };
    private boolean isReceiverRegistered = false;
    BroadcastReceiver noteActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            LogUtils.d("EditWidgetFragment", "action========" + action);
            if (action.equals("android.intent.action.TIME_SET")) {
                // A new note is stamped with the current time, while an existing note keeps its
                // stored time and is only re-formatted for the changed clock.
                if (!stateNew.equals(currentState)) {
                    noteData.refreshTime(noteData.getNoteInfo().getTimeStyle(), noteData.getNoteTime());
                    dateView.setText(noteData.getNoteInfo().getTimeText());
                } else {
                    noteData.refreshTime(noteData.getNoteInfo().getTimeStyle(), System.currentTimeMillis());
                    dateView.setText(noteData.getNoteInfo().getTimeText());
                }
                long alarm = noteData.getNoteInfo().getAlarmTime();
                // An alarm time of -1 means the note has no alarm, so the alarm line is left
                // alone.
                if (alarm != -1L) {
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(alarm);
                    String[] dateParts = NotesStaticUtils.formatDateParts(editWidget, instance);
                    // After the clock change, an alarm already in the past shows the alarm-end
                    // text in all three date parts, and its alarm state is reset to 0.
                    if (alarm < System.currentTimeMillis()) {
                        dateParts[0] = EditWidgetFragment.this.context.getString(R.string.date_prefix_alarmend);
                        dateParts[1] = EditWidgetFragment.this.context.getString(R.string.date_prefix_alarmend);
                        dateParts[2] = EditWidgetFragment.this.context.getString(R.string.date_prefix_alarmend);
                        noteData.getNoteInfo().setAlarmState(0);
                    }
                    updateDateText(true, dateParts);
                }
            } else if (action.equals("com.vivo.notes.voice_share_note")) {
                // Only a fragment in view state whose position matches the current page responds.
                // This keeps several page fragments from each starting a share for the same
                // broadcast.
                if (stateEdit.equals(currentState) && noteData.getPosition() == editWidget.getCurrentPageIndex()) {
                    LogUtils.d("EditWidgetFragment",
                            "---mPosition=" + noteData.getPosition() + ", currentPosition="
                            + editWidget.getCurrentPageIndex() + ", mState=" + currentState);
                    Intent shareIntent = new Intent();
                    shareIntent.setClass(editWidget, NotesSharePreviewActivity.class);
                    String content = contentEditor.getText().toString();
                    String target = intent.getStringExtra("voice_share_target");
                    String direction = intent.getStringExtra("voice_share_direction");
                    if (content != null) {
                        shareIntent.putExtra("modify_time", noteData.getNoteInfo().getModifyTime());
                        shareIntent.putExtra("isForShare", true);
                        shareIntent.putExtra("voice_share_target", target);
                        shareIntent.putExtra("voice_share_direction", direction);
                        shareIntent.putExtra("android.intent.extra.TEXT", content);
                        EditWidgetFragment fragment = EditWidgetFragment.this;
                        shareIntent.putExtra("style_position",
                                fragment.getStylePosition(-1, -1, fragment.contentEditor.getEditableText()));
                        startActivity(shareIntent);
                    }
                }
            } else if (action.equals("com.vivo.notes.voice_create_note")) {
                LogUtils.d("EditWidgetFragment",
                        "---second turn after voice create, insert content=, mState=" + currentState);
                if (stateNew.equals(currentState)) {
                    Editable text = titleEditor.getText();
                    String newContent = "";
                    String oldTitle = text != null ? titleEditor.getText().toString() : "";
                    String oldContent = contentEditor.getText() != null ? contentEditor.getText().toString() : "";
                    String newTitle;
                    if (intent.getStringExtra("voice_create_title") != null) {
                        newTitle = intent.getStringExtra("voice_create_title");
                    } else {
                        newTitle = "";
                    }
                    if (intent.getStringExtra("voice_create_content") != null) {
                        newContent = intent.getStringExtra("voice_create_content");
                    }
                    // The voice URI is stored on the note before the duplicate check, so it is
                    // updated even when no text is inserted.
                    if (intent.getStringExtra("voice_create_uri") != null) {
                        voiceUri = Uri.parse(intent.getStringExtra("voice_create_uri"));
                        noteData.getNoteInfo().setVoiceUri(voiceUri);
                    }
                    // Title and content are compared concatenated, so a repeated broadcast
                    // carrying the same text inserts nothing. The split point is not compared:
                    // title "ab" with content "c" counts as equal to title "a" with content "bc".
                    if ((oldTitle + oldContent).equals(newTitle + newContent)) {
                        LogUtils.d("EditWidgetFragment", "VOICE_CREATE_ACTION, same content, do not insert");
                    } else {
                        // New text is appended at the end of each field rather than replacing it.
                        // An empty or missing extra leaves that field untouched.
                        if (!TextUtils.isEmpty(newTitle)) {
                            titleEditor.getEditableText().insert(titleEditor.getText().length(), newTitle);
                        }
                        if (!TextUtils.isEmpty(newContent)) {
                            contentEditor.getEditableText().insert(contentEditor.getText().length(), newContent);
                        }
                        // The event is reported only when text was actually inserted.
                        ReportUtils.reportEvent(1001);
                    }
                }
            } else if (action.equals("com.vivo.notes.voice_cancel_note")) {
                // Cancel applies only to a new note or one being edited; in view state the
                // broadcast is ignored.
                if (stateNew.equals(currentState) || stateEdit2.equals(currentState)) {
                    LogUtils.d("EditWidgetFragment",
                            "---voice cancel action, mPosition=" + noteData.getPosition() + ", mState=" + currentState);
                    // If the notes list task is not running, it is started first, so cancelling
                    // does not leave the user with no notes screen. In the platform's Intent
                    // flags, 32768 is FLAG_ACTIVITY_CLEAR_TASK and 268435456 is
                    // FLAG_ACTIVITY_NEW_TASK.
                    if (!ActivityUtils.isNotesTaskRunning()) {
                        Intent notesIntent = new Intent(editWidget, Notes.class);
                        notesIntent.addFlags(32768);
                        notesIntent.addFlags(268435456);
                        startActivity(notesIntent);
                    }
                    ReportUtils.reportEvent(1011);
                    // cancelEdit runs whether or not the list was launched.
                    cancelEdit();
                }
            } else if (action.equals("com.vivo.notes.voice_add_alarm")) {
                if (stateNew.equals(currentState) || stateEdit2.equals(currentState)) {
                    LogUtils.d("EditWidgetFragment",
                            "---voice add alarm action, mPosition=" + noteData.getPosition() + ", mState=" + currentState);
                    long alarm = NotesStaticUtils.parseAlarmTime(intent.getStringExtra("voice_create_alarm"));
                    showAlarmTime(alarm);
                    ReportUtils.reportEvent(1013);
                }
            } else if (action.equals("com.vivo.notes.voice_save_note")) {
                if (stateNew.equals(currentState) || stateEdit2.equals(currentState)) {
                    LogUtils.d("EditWidgetFragment",
                            "---voice save action, mPosition=" + noteData.getPosition() + ", mState=" + currentState);
                    saveNote();
                    ReportUtils.reportEvent(1007);
                }
            } else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE") && noNetworkDialog != null
                    && noNetworkDialog.isShowing() && NetworkUtils.getInstance().getNetworkType() != -1) {
                LogUtils.d("EditWidgetFragment", "<onReceive>, Network connected, NoNetWorkDialog dismiss.");
                EditWidgetFragment fragment = EditWidgetFragment.this;
                fragment.dismissDialog(fragment.noNetworkDialog);
            }
        }
    };
    BroadcastReceiver closeSelfReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("EditWidgetFragment", "---receive close self broadcast---" + intent.getAction());
            EditWidgetFragment fragment = EditWidgetFragment.this;
            // Any broadcast reaching this receiver dismisses alertDialog, even one with an empty
            // action, because this runs before the action check.
            fragment.dismissDialog(fragment.alertDialog);
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equals("com.vivo.notes.action.FINISH_SELF")) {
                // The note is saved and the task closed only while this fragment is resumed;
                // otherwise the broadcast is ignored. finishAffinity finishes every activity below
                // this one that shares its affinity, not just this editor.
                if (isResumed()) {
                    saveOnStop();
                    editWidget.finishAffinity();
                }
            } else if (!intent.getAction().equals("android.intent.action.FONT_CONFIG_CHANGED")
                    && !intent.getAction().equals("com.vivo.notes.colse.editnotes")
                    && !intent.getAction().equals("android.settings.VisitMode.action.TURN_ON")) {
                // This branch finishes without calling saveOnStop, unlike the other closing
                // branches. Any exception while reading the settings is only logged, and the
                // editor stays open.
                if (intent.getAction().equals("android.intent.action.CONFIGURATION_CHANGED")) {
                    try {
                        int fontType = Settings.System.getInt(EditWidgetFragment.this.context.getContentResolver(),
                                VivoSettings.System.BBK_CUR_FONT_TYPE);
                        float fontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
                        LogUtils.d("EditWidgetFragment",
                                "mReceiverCloseSelf,CONFIGURATION_CHANGED,currentFontType:" + fontType
                                + ",mInitialFontType:" + initialFontType + ",currentFontScale:" + fontScale
                                + ",mInitialFontScale:" + initialFontScale);
                        // Close the editor when the system font or font scale changed
                        if (fontType != initialFontType) {
                            editWidget.finish();
                        } else if (!NotesStaticUtils.floatEquals(fontScale, initialFontScale)) {
                            editWidget.finish();
                        }
                    } catch (Exception e) {
                        LogUtils.d("EditWidgetFragment", "mReceiverCloseSelf,exception:" + e);
                    }
                }
            } else if (intent.getAction().equals("android.settings.VisitMode.action.TURN_ON")) {
                // The VisitMode setting reads as 0 when absent. Only the value 1 saves and closes
                // the editor.
                if (Settings.System.getInt(context.getContentResolver(), VivoSettings.System.VISIT_MODE, 0) == 1) {
                    saveOnStop();
                    editWidget.finish();
                }
            } else {
                saveOnStop();
                editWidget.finish();
            }
        }
    };
}

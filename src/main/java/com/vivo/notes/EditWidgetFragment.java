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
import android.os.Looper;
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
import com.vivo.notes.widget.TitleScrollView;
import com.vivo.notes.widget.ImageBt;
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
import app.recorder.MediaRecorderPort;
import app.recorder.RecordSpan;
import app.recorder.RecorderControl;
import app.notes.StyleSpanRenderer;
import app.util.ActivityTracker;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import android.database.ContentObserver;
import android.database.Cursor;
import android.text.TextWatcher;
import app.command.StartStopListener;
import app.editor.EditorUtils;
import app.undo.CommandFlags;
import app.undo.CommandQueue;
import app.undo.TextCommand;
import app.util.ThreadPoolUtils;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import app.autolink.TelephonyConfig;
import app.editor.NoteInfo;
import app.span.AlignedImageSpan;
import util.PermissionUtils;
import app.util.TraceLogger;
import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.widget.BottomSheetListDialog;
import com.vivo.notes.widget.MessageDialog;
import app.bitmapcache.EmptyImageSpan;
import folder.selector.FolderSelectorHandler;
import app.span.LocationSpan;
import app.distribution.StatsReporter;
import app.util.LanguageUtils;
import android.text.style.LeadingMarginSpan;
import notes.checklist.StrikeThroughSpan;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import app.recorder.RecordInfo;
import app.recorder.RecordPlaybackManager;
import table.TableUtils;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.util.SparseArray;
import app.autolink.AutolinkSpan;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.span.NotesFontSizeSpan;
import java.util.regex.Pattern;
import app.span.TypedSpan;
import app.util.FileUtils;
import android.content.ContentUris;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.method.ArrowKeyMovementMethod;
import com.vivo.notes.common.NoteAttribute;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.appwidget.WidgetAddHelper;
import app.bitmapcache.BitmapCacheHelper;
import app.model.AlarmInfo;
import java.util.List;
import android.util.DisplayMetrics;
import app.bitmapcache.AsyncBitmapLoader;
import app.util.Triple;
import android.content.ActivityNotFoundException;
import android.os.Parcelable;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.view.MenuItem;
import android.widget.CheckBox;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import app.util.AppInfoCache;
import app.util.LayoutUtils;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import app.util.SharedPrefsUtil;
import app.util.VoiceUtils;
import app.util.ResUtils;
import android.view.ViewStub;
import com.vivo.notes.span.NotesBoldSpan;
import com.vivo.notes.span.NotesBulletSpan;
import com.vivo.notes.span.NotesHighlightSpan;
import com.vivo.notes.span.NotesItalicSpan;
import android.bluetooth.BluetoothHeadset;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.style.DynamicDrawableSpan;
import android.view.WindowManager;
import com.vivo.notes.span.NotesStrikethroughSpan;
import com.vivo.notes.span.NotesUnderlineSpan;
import app.span.OrderedListSpan;
import android.graphics.drawable.Drawable;
import android.content.ComponentName;
import android.text.method.LinkMovementMethod;
import android.text.style.ReplacementSpan;
import android.content.res.Configuration;
import android.widget.FrameLayout;
import java.util.HashSet;
import android.graphics.Paint;
import java.util.Locale;
import android.bluetooth.BluetoothProfile;
import android.text.util.Linkify;
import com.vivo.notes.security.SecurityWrappedIntent;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.LineSelectionListener, RecordPlaybackManager.RecordListener, KeyboardInputConnection.KeyboardListener,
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
                    cursor = (editor = (LinedEditText) focusedLayout.findViewById(R.id.lined_edit_text)).getText().length();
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
    public String attachedFileName;
    private ImageView imageView;
    private long lastRefreshTime;
    private MediaRecorderPort audioRecorder;
    private ArrayList<Uri> attachmentUris;
    private ImageView bulletIcon;
    private ImageBt alarmButton;
    private AlertDialog alertDialog;
    private ImageBt alarmButton2;
    private AlertDialog alertDialog2;
    private TelephonyManager telephonyManager;
    private ImageBt btnLink;
    private AlertDialog closeDialog;
    ClearCacheReceiver pictureCacheReceiver;
    private ImageBt btnFont;
    private AlertDialog noNetworkDialog;
    private EditCheckListMoveHelper checkboxEditor;
    private LinearLayout formatLayout;
    private Dialog dialog;
    private PhoneStatusHelper phoneStatusHelper;
    private StyleSpanRenderer attachmentLoader;
    private ImageBt recordButton;
    private AudioManager audioManager;
    private ImageBt addButton;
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
    private ImageBt encryptButton;
    private ImageSpanLoader imageSpanLoader;
    private ImageBt decryptButton;
    private PopupWindow editPopupWindow;
    RecordReceiver mediaStateReceiver;
    private ImageBt btnIndent;
    private ImageBt btnBullet;
    private FinishReceiver finishReceiver;
    private EditWidget editWidget;
    private ImageButton bottomButton;
    private Context context;
    private ImageBt btnDrawing;
    private TextView dateView;
    private ImageBt pauseButton;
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
    private TitleScrollView scrollView;
    private RecordPlaybackManager recordManager;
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
    private String voiceTitle = null;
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
                    // The text export is done. Android 12 (S) and later show one message and
                    // earlier releases another, as in EditNoteFragment.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ActivityTracker.showSnackbar(context.getString(R.string.save_note_tip_content_text));
                    } else {
                        ActivityTracker.showSnackbar(context.getString(R.string.dialog_save_note_content_new));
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
        public void prepare() {
            refreshPlayTimeInside();
            // The notification is refreshed on every state change, but only while the record state
            // is 1.
            if (recordManager != null && recordManager.getRecordState() == 1) {
                recordManager.refreshNotification();
            }
        }

        @Override
        public void setOutputFile(String path) {
            resetOtherRecordSpans();
            playRecord(path);
        }

        @Override
        public void reset() {
            resetOtherRecordSpans();
            pausePlayback();
        }

        @Override
        public void close() {
            resetOtherRecordSpans();
            resumePlayback();
        }

        @Override
        public void start() {
            // The stop is skipped when recordManager is null, but onPlaybackStopped still runs so
            // the UI is reset either way.
            if (recordManager != null) {
                recordManager.stopAll();
            }
            refreshPlayComplete();
        }

        @Override
        public void setAudioSource(int seekTime) {
            LogUtils.d("EditWidgetFragment", "seekTo,seekTime:" + seekTime);
            if (recordManager != null) {
                recordManager.seekPlayback(seekTime);
            }
        }

        @Override
        public void setOutputFormat(String path) {
            LogUtils.d("EditWidgetFragment", "<startRecording>");
            // A blocked start shows the reason and returns before prepareRecordAction, so no
            // record preparation happens for a refused recording.
            if (isPhoneBusy()) {
                String reason = context.getResources().getString(2131755161);
                ActivityTracker.showSnackbar(reason);
                LogUtils.d("EditWidgetFragment", "startRecording--return reason: " + reason);
                return;
            }
            resetOtherRecordSpans();
            startRecordingInside(path);
        }

        @Override
        public void stop() {
            // Recording is stopped before prepareRecordAction and onRecordingStopped run, so they
            // see a stopped recorder.
            if (recordManager != null) {
                recordManager.stopAll();
            }
            resetOtherRecordSpans();
            refreshAfterRecording(false);
        }

        @Override
        public void finish() {
            // reset(true) is used here instead of stop; the UI reset afterwards is the same as in
            // onStop.
            if (recordManager != null) {
                recordManager.resetState();
            }
            refreshPlayComplete();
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
                    noteData.loadDate(noteData.getNoteInfo().date, noteData.getSortTime());
                    dateView.setText(noteData.getNoteInfo().displayTime);
                } else {
                    noteData.loadDate(noteData.getNoteInfo().date, System.currentTimeMillis());
                    dateView.setText(noteData.getNoteInfo().displayTime);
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
                if (stateEdit.equals(currentState) && noteData.getType() == editWidget.getCurrentPageIndex()) {
                    LogUtils.d("EditWidgetFragment",
                            "---mPosition=" + noteData.getType() + ", currentPosition="
                            + editWidget.getCurrentPageIndex() + ", mState=" + currentState);
                    Intent shareIntent = new Intent();
                    shareIntent.setClass(editWidget, NotesSharePreviewActivity.class);
                    String content = contentEditor.getText().toString();
                    String target = intent.getStringExtra("voice_share_target");
                    String direction = intent.getStringExtra("voice_share_direction");
                    if (content != null) {
                        shareIntent.putExtra("modify_time", noteData.getNoteInfo().getModifiedTime());
                        shareIntent.putExtra("isForShare", true);
                        shareIntent.putExtra("voice_share_target", target);
                        shareIntent.putExtra("voice_share_direction", direction);
                        shareIntent.putExtra("android.intent.extra.TEXT", content);
                        EditWidgetFragment fragment = EditWidgetFragment.this;
                        shareIntent.putExtra("style_position",
                                fragment.getSpannedText(-1, -1, fragment.contentEditor.getEditableText()));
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
                        noteData.getNoteInfo().setUri(voiceUri);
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
                        VoiceUtils.respondResult(1001);
                    }
                    String voiceAlarm = intent.getStringExtra("voice_create_alarm");
                    long alarmTime = TextUtils.isEmpty(voiceAlarm) || "None".equals(voiceAlarm)
                            ? intent.getLongExtra("create_alarm_millis", -1L)
                            : NotesStaticUtils.convertTimeStringToMillis(voiceAlarm);
                    if (alarmTime > 0) {
                        showAlarmTime(alarmTime);
                    }
                }
            } else if (action.equals("com.vivo.notes.voice_cancel_note")) {
                // Cancel applies only to a new note or one being edited; in view state the
                // broadcast is ignored.
                if (stateNew.equals(currentState) || stateEdit2.equals(currentState)) {
                    LogUtils.d("EditWidgetFragment",
                            "---voice cancel action, mPosition=" + noteData.getType() + ", mState=" + currentState);
                    // If the notes list task is not running, it is started first, so cancelling
                    // does not leave the user with no notes screen.
                    if (!ActivityTracker.isNotesTaskRunning()) {
                        Intent notesIntent = new Intent(editWidget, Notes.class);
                        notesIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        notesIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(notesIntent);
                    }
                    VoiceUtils.respondResult(1011);
                    // cancelEdit runs whether or not the list was launched.
                    cancelEdit();
                }
            } else if (action.equals("com.vivo.notes.voice_add_alarm")) {
                if (stateNew.equals(currentState) || stateEdit2.equals(currentState)) {
                    LogUtils.d("EditWidgetFragment",
                            "---voice add alarm action, mPosition=" + noteData.getType() + ", mState=" + currentState);
                    long alarm = NotesStaticUtils.convertTimeStringToMillis(intent.getStringExtra("voice_create_alarm"));
                    showAlarmTime(alarm);
                    VoiceUtils.respondResult(1013);
                }
            } else if (action.equals("com.vivo.notes.voice_save_note")) {
                if (stateNew.equals(currentState) || stateEdit2.equals(currentState)) {
                    LogUtils.d("EditWidgetFragment",
                            "---voice save action, mPosition=" + noteData.getType() + ", mState=" + currentState);
                    saveNote();
                    VoiceUtils.respondResult(1007);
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
    private static float downX2;
    private static float downScrollY;
    private static float defaultMargin;
    /**
     * This field is static, so every instance shares it. It is 0 while input is allowed and 1
     * after overflow has been trimmed.
     */
    public static int charLimitState;
    private Uri noteUri;
    private LinearLayout toolbarLayout;
    EditReceiver broadcastReceiver;


    /**
     * Reloads the alarm of the viewed note when its row changes and refreshes the shown date.
     */
    private ContentObserver alarmObserver = new ContentObserver(new Handler()) {
        // Returning true means changes caused by this app's own writes to the note row also reach
        // onChange.
        public boolean deliverSelfNotifications() {
            return true;
        }

        public void onChange(boolean selfChange) {
            // The alarm is reloaded only in the view state and while the activity is alive and not
            // finishing.
            if (!stateEdit.equals(currentState) || editWidget == null || editWidget.isFinishing()) {
                return;
            }
            // The query runs on a pool thread. The date text is handed back to the UI thread
            // further down.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        cursor = context.getContentResolver().query(noteUri,
                                new String[]{"state", "alarmtime", "alarm_old_time"},
                                null, null, NotesUtils.getNoteSortOrder());
                        if (editWidget == null || noteData == null || cursor == null || cursor.getCount() <= 0) {
                            return;
                        }

                        Calendar calendar;
                        while (cursor.moveToNext()) {
                            noteData.loadAlarm(cursor);
                            if (noteData.hasAlarm()) {
                                calendar = Calendar.getInstance();
                                // When an old alarm exists, its time is shown instead of the
                                // current alarm time.
                                if (noteData.hasOldAlarm()) {
                                    calendar.setTimeInMillis(noteData.getNoteInfo().getOldAlarmTime());
                                } else {
                                    calendar.setTimeInMillis(noteData.getNoteInfo().alarmTime);
                                }
                                final String[] dateParts = NotesStaticUtils.formatDateParts(context, calendar);
                                // If alarmTime has already passed, all three date parts show the
                                // no-alarm text and the alarm state is reset to 0. This happens
                                // even when the shown time came from the old alarm.
                                if (noteData.getNoteInfo().alarmTime < System.currentTimeMillis()) {
                                    dateParts[0] = context.getString(R.string.str_no_alarm);
                                    dateParts[1] = context.getString(R.string.str_no_alarm);
                                    dateParts[2] = context.getString(R.string.str_no_alarm);
                                    noteData.getNoteInfo().setAlarmState(0);
                                }
                                editWidget.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDateText(true, dateParts);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("EditWidgetFragment", "---ContentObserver Exception:" + e);
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            });
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
                private CharSequence currentText = "";
                private  CharSequence textBeforeChange = null;
                private StartStopListener command;
                private int changeStart;
                private int selectionStart, selectionEnd;

                public void afterTextChanged(Editable editable) {
                    // The note is marked dirty only once, and only in the edit or new state.
                    // Changes made while viewing never set it.
                    if (!noteData.getNoteInfo().isModified() && (stateEdit2.equals(currentState) || stateNew.equals(currentState))) {
                        setNoteDirty(true);
                    }
                    if (isWidgetAttached()) {
                        CommandQueue.getInstance().restoreSelection();
                        // When the flag stack holds entries and no command is in progress, only
                        // the save button is refreshed. Marker breaks, the length limit and span
                        // updates are all skipped.
                        if (!CommandQueue.getInstance().isFlagStackEmpty()
                                && !CommandFlags.isInProgress()) {
                            currentText = contentEditor.getText().toString();
                            // Empty content together with an empty title always disables saving,
                            // without asking canSave.
                            if (currentText.length() <= 0 && isTitleEmpty()) {
                                editWidget.disableTitleSaveButton();
                            } else if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                                editWidget.enableTitleSaveButton();
                            } else {
                                editWidget.disableTitleSaveButton();
                            }
                            LogUtils.debug("EditWidgetFragment", "afterTextChanged return");
                            return;
                        }
                    }

                    // A record or end-of-part marker right before the change is kept followed by a line break
                    boolean breakInserted = false;
                    String RECORD = "__RECORD__";
                    // This guard keeps the substring start from going negative. For example, with
                    // changeStart 5 and the 10-character "__RECORD__" marker, the start would be
                    // -5.
                    if (changeStart-RECORD.length()>=0){
                        String recordString = contentEditor.getText().toString().substring(changeStart-RECORD.length(),changeStart);
                        if (RECORD.equals(recordString)){
                            // The length check comes first so that the one-character substring
                            // never reads past the end. A marker at the very end of the text
                            // always gets a break.
                            if (changeStart >= contentEditor.length() || !"\n".equals(contentEditor.getText().toString().substring(changeStart, changeStart + 1))){
                                // The watcher is detached around the insertion so that adding the
                                // line break does not call back into this watcher or record a
                                // separate undo command. It is attached again right after.
                                contentEditor.removeTextChangedListener(textWatcher);
                                insertText(changeStart, "\n");
                                contentEditor.addTextChangedListener(textWatcher);
                                LogUtils.debug("EditWidgetFragment","---afterTextChanged---insert [Enter Key] 1---");
                                breakInserted = true;
                            }
                        }

                    }
                    String END_OF_PART = "__END_OF_PART__";
                    // When a break was already added after a record marker, this check is skipped,
                    // so a single change inserts at most one line break.
                    if (!breakInserted && changeStart-END_OF_PART.length()>=0){
                        String endOfPart = contentEditor.getText().toString().substring(changeStart-END_OF_PART.length(),changeStart);
                        if (END_OF_PART.equals(endOfPart)){
                            if (changeStart >= contentEditor.length() || !"\n".equals(contentEditor.getText().toString().substring(changeStart, changeStart + 1))){
                                contentEditor.removeTextChangedListener(textWatcher);
                                insertText(changeStart, "\n");
                                contentEditor.addTextChangedListener(textWatcher);
                                LogUtils.debug("EditWidgetFragment","---afterTextChanged---insert [Enter Key] 2---");
                            }
                        }
                    }

                    int imageCount = NotesStaticUtils.countImageParts(contentEditor.getText().toString());
                    // The selection comes from currentItem's editor, and the trim below edits that
                    // same editor.
                    selectionStart = currentItem.getEditor().getSelectionStart();
                    selectionEnd = currentItem.getEditor().getSelectionEnd();
                    if (imageCount > 0 || !isTitleEmpty()) {
                        // Content is limited to 9999 characters; the overflow before the cursor is cut off
                        if (currentText.length() < 9999) {
                            charLimitState = 0;
                        } else if (imageCount == 9999 && charLimitState == 0 && !contentChanged && !stateEdit.equals(currentState)) {
                            ActivityTracker.showSnackbar(context.getResources().getString(R.string.max_input_number));
                            charLimitState = 0;
                            if (speechHelper != null && speechHelper.isListening()) {
                                LogUtils.debug("EditWidgetFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                                speechHelper.stop();
                            }
                        } else if (imageCount >= 10000 && !stateEdit.equals(currentState)) {
                            ActivityTracker.showSnackbar(context.getResources().getString(R.string.max_input_number));
                            charLimitState = 1;
                            // The number of characters to drop is imageCount minus 9999, taken
                            // back from the cursor. For example, imageCount 10003 with
                            // selectionEnd 50 gives a start of 46, and 4 characters before the
                            // cursor are removed.
                            int beginCursorPosition = selectionEnd - (imageCount - 9999);

                            // The trim runs only when the start lies in the range 0 up to
                            // selectionEnd. Otherwise the text is left as it is and only the
                            // snackbar shows.
                            if ((beginCursorPosition < selectionEnd) && (beginCursorPosition >= 0)) {
                                LogUtils.debug("EditWidgetFragment", "---afterTextChanged replace startIndex=" + beginCursorPosition + " editEnd=" + selectionEnd);
                                currentItem.getEditor().getText().replace(beginCursorPosition, selectionEnd, "");
                            }

                            if (speechHelper != null && speechHelper.isListening()) {
                                LogUtils.debug("EditWidgetFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                                speechHelper.stop();
                            }
                        }
                        if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                            editWidget.enableTitleSaveButton();
                        } else {
                            editWidget.disableTitleSaveButton();
                        }
                    } else {
                        if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                            editWidget.enableTitleSaveButton();
                        } else {
                            editWidget.disableTitleSaveButton();
                        }
                    }
                    mergeParagraphFontSize();
                    checkLeadingSpan();
                    updateRecordAfterTextChanged();
                }

                public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
                    // The start of the change is kept so afterTextChanged can look for a marker
                    // that ends right at this position.
                    changeStart = start;
                    if (isWidgetAttached()) {
                        // A copy of the whole text before the edit is kept for the undo command
                        // built in onTextChanged.
                        textBeforeChange = cs.subSequence(0, cs.length());
                        // A command is prepared only under the same empty-flag-stack condition
                        // that onTextChanged checks before adding it to the queue.
                        if (CommandQueue.getInstance().isFlagStackEmpty()) {
                            command = new TextCommand(contentEditor);
                        }
                    }
                }

                public void onTextChanged(CharSequence cs, int start, int before,
                                          int count) {
                    // A deletion refreshes the selection state.
                    if (before > 0) {
                        refreshSelectionState(true);
                    }
                    if (isWidgetAttached() && textBeforeChange != null) {
                        if (CommandQueue.getInstance().isFlagStackEmpty()) {
                            LogUtils.debug("EditWidgetFragment", "CommandQueue.isReady!");
                            if (before < 0 || count < 0) {
                                return;
                            }
                            CharSequence textAfterChange = cs.subSequence(0, cs.length());
                            // The command prepared in beforeTextChanged is reused when present.
                            // Otherwise one is built from the before and after snapshots.
                            if (command != null) {
                                ((TextCommand) command).initCommand(textBeforeChange,
                                        textAfterChange, start, before, count, cs.length());
                            } else {
                                command = new TextCommand(textBeforeChange,
                                        textAfterChange, start, before, count, contentEditor);
                            }
                            CommandQueue.getInstance().addCommand(command);
                            if (editWidget != null) {
                                editWidget.updateSaveButtonState();
                            }
                        }
                    }
                    float oldLineSpacingExtra = contentEditor.getLineSpacingExtra();
                    float oldLineSpacingMultiplier = contentEditor.getLineSpacingMultiplier();
                    // Setting different values first makes the following call count as a real
                    // change, so the old spacing is applied again and the layout refreshed.
                    contentEditor.setLineSpacing(0f, 1f);
                    contentEditor.setLineSpacing(oldLineSpacingExtra, oldLineSpacingMultiplier);
                    updateWordCount(cs);
                }
            };

    private int beforeEditCount = 0;
    private int afterEditCount = 0;
    private boolean hasInitialized = false;

    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            LogUtils.debug("EditWidgetFragment", "Style Button is clicked,viewId=" + id);
            switch (id) {
                case R.id.bold_btn2:
                    applyBoldStyle();
                    // Style buttons set isInitialized, while the two list buttons set
                    // isRecording2 instead.
                    isInitialized = true;
                    break;
                case R.id.italic_btn:
                    applyItalicStyle();
                    isInitialized = true;
                    break;
                case R.id.strike_btn:
                    applyStrikethrough();
                    isInitialized = true;
                    break;
                case R.id.bullet_btn2:
                    applyHighlightStyle();
                    isInitialized = true;
                    break;
                case R.id.underline_btn:
                    applyUnderline();
                    isInitialized = true;
                    break;
                case R.id.number_btn2:
                    handleEnterKey();
                    isRecording2 = true;
                    break;
                case R.id.bullet_btn:
                    onEnterKeyBullet();
                    isRecording2 = true;
                    break;
                case R.id.image_button:
                    hideViewWithAnimation(alignLayout);
                    break;
                default:
                    break;
            }
        }
    };
	private LinearLayout bodyLayout;
	private Dialog dialog2;

	private PopupWindow popupWindow;
	private MotionEvent lastTouchEvent;

    private boolean isSaving;
	private boolean isRecordingVoice;

	/**
	 * Routes every touch on the editor. handleScrollTouch sees each event first; while speech
	 * input is listening, every later step is skipped and the event is consumed.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			handleScrollTouch(v, event);
			if (speechHelper != null && speechHelper.isListening()) {
				return true;
			}

			boolean isInPopup = false;

			// A cancel's coordinates are not kept, so lastX and lastY hold the last real touch
			// position.
			if (event.getAction() != MotionEvent.ACTION_CANCEL) {
				lastY = event.getY();
				lastX = event.getX();
			}

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				LogUtils.debug("EditWidgetFragment", "onTouch,ACTION_DOWN");
				// Reset on every down; set again below only when the touched character is a
				// checkbox, and set on every up.
				isArchived = false;

				defaultMargin = event.getY();
				downX2 = event.getX();
				downScrollY = scrollView.getScrollY();
				lastTouchEvent = event;
				String s = contentEditor.getEditableText().toString();

				// The substring checks below need checked + 1 <= length, because the offset can
				// equal the text length when the tap is past the last character.
				int checked = contentEditor.getOffsetForPosition(event.getX(), event.getY());

				// A touch that lands on a checkbox marks the gesture as a checkbox touch
				if (checked >= 0 && checked + 1 <= s.length() && NoteInfo.BULLET_FILLED.equals(s.substring(checked, checked + 1))) {
					isArchived = true;
				} else if (checked >= 0 && checked + 1 <= s.length() && NoteInfo.BULLET_EMPTY.equals(s.substring(checked, checked + 1))) {
					isArchived = true;
				}

                if (isClickRecordSpanDown(event)) {
                    return true;
                }

				break;
			case MotionEvent.ACTION_MOVE:
                // In view state, a horizontal drag of 15 px or more is handed back to the parent
                // unless a record span is playing or already being dragged.
                if ((Math.abs(event.getX() - downX2) >= 15.0F) && EditAction.ACTION_VIEW.equals(noteData.getState()) &&
						!isPlayingRecordSpan(currentRecordSpan) && !horizontalMove) {
					return false;
				}

				// Any vertical drift of 5 px or more on a move is also left to default handling.
				if (Math.abs(event.getY() - defaultMargin) >= 5.0F
						&& !horizontalMove) {
					return false;
				}

				// Dragging a playing record span locks the pager and the scroll view; the
				// ACTION_UP branch undoes both through isRecordingVoice.
				if (isPlayingRecordSpan(currentRecordSpan) && onRecordSpanMove(event)) {
					isRecordingVoice = true;
					if (stateEdit.equals(currentState)) {
						editWidget.resetPager();
					}
					scrollView.disableScroll();
					return true;
				}

				break;
			case MotionEvent.ACTION_UP:

				editWidget.requestDisallowIntercept(false);
				horizontalMove = false;
				isArchived = true;
				boolean isAciton = true;
				float currentY = event.getY();

				if (isRecordingVoice) {
					if (stateEdit.equals(currentState)) {
						editWidget.unlockPager();

					}
					scrollView.enableScroll();
					isRecordingVoice = false;
				}

				// While the record panel is open in edit state, the first tap only closes it and
				// is consumed.
				if (recordLayout != null && recordLayout.getVisibility() == View.VISIBLE
						&& stateEdit.equals(currentState)) {
					hideBottomPanel(false);
					isAciton = true;
					return isAciton;
				}

				if (stateNew.equals(noteData.getState())) {
					LogUtils.verboseIfEnabled("EditWidgetFragment", "ADD.changeLastEditTextLayoutParams");
					fixEditorHeight();
				}

				// An up within 15 px vertically of the down point counts as a tap; anything longer
				// goes to the else branch as a scroll or drag.
				if (Math.abs(currentY - defaultMargin) < 15.0F) {

					LogUtils.debug("EditWidgetFragment", "onTouch,ACTION_UP state=" + currentState);

					if (null == currentItem) {
						LogUtils.debug("EditWidgetFragment", "ontouch, null == mFocusViewData, return false");
						return false;
					}
					if (onRecordSpanUp(event)) {
						LogUtils.debug("EditWidgetFragment", "ontouch, isClickNotesRecordSpanUp, return true");
						horizontalMove = false;
						return true;
					}

					int clickPosition = contentEditor.getOffsetForPosition(event.getX(), event.getY());
					if (v instanceof LinedEditText) {
						// A tap inside the editor places the cursor at the tapped offset; a tap
						// elsewhere places it at the end and scrolls to the bottom.
						isAciton = false;
						currentItem.setEditor((LinedEditText) v);

						if (clickPosition < 0) {
							LogUtils.debug("EditWidgetFragment", "clickPosition < 0 !!!");
							return true;
						}
						int selectionStart = contentEditor.getSelectionStart();
						boolean spanHandled = handleSpanTouch(clickPosition, event, selectionStart);
						if (spanHandled) {
							return spanHandled;
						}

						if (isClickOnLocationSpan(clickPosition)) {
							return true;
						}

						if (isClickOnTable(clickPosition)) {
							return true;
						}

						AlignedImageSpan[] imageSpans = contentEditor.getEditableText().getSpans(0,
								contentEditor.getText().length(), AlignedImageSpan.class);

						SpannableStringBuilder contentBuffer = new SpannableStringBuilder(
								contentEditor.getEditableText().toString());

						if (imageSpans.length > 0 && clickPosition >= 0) {
							// In this mode a tap at the end of a span on the left half of the screen belongs to that span
							boolean rightBoundaryTouched = false;
							if (isRtlLayout) {
								for (AlignedImageSpan as : imageSpans) {
									if ((clickPosition) == contentEditor.getEditableText().getSpanEnd(as) && event.getX() < context
											.getResources().getDisplayMetrics().widthPixels * 0.5) {
										rightBoundaryTouched = true;
										break;
									}
								}
							}
							for (AlignedImageSpan imageSpan : imageSpans) {

								// With isRtlLayout set and no right-boundary hit, the test uses
								// clickPosition + 1. For a span covering 10..40, a tap reported at
								// offset 9 still selects it.
								if (!isRtlLayout && contentEditor.getEditableText().getSpanStart(imageSpan) <= clickPosition &&
										clickPosition <= contentEditor.getEditableText().getSpanEnd(imageSpan) ||
										(isRtlLayout && rightBoundaryTouched && contentEditor.getEditableText().getSpanStart
												(imageSpan) <= clickPosition &&
												clickPosition <= contentEditor.getEditableText().getSpanEnd(imageSpan)) ||
										isRtlLayout && !rightBoundaryTouched && contentEditor.getEditableText().getSpanStart
												(imageSpan) <= (clickPosition + 1) &&
												(clickPosition + 1) <= contentEditor.getEditableText().getSpanEnd(imageSpan)) {
									if (isClickSpanBelowMargin(contentEditor.getEditableText().getSpanEnd(imageSpan), event)) {
										continue;
									}

									LogUtils.debug("EditWidgetFragment", "----click imageSpan----start:"
											+ contentEditor.getEditableText().getSpanStart(imageSpan) + "  end:"
											+ contentEditor.getEditableText().getSpanEnd(imageSpan) + "  click:" +
											clickPosition + "  selectionStart:" + selectionStart + "  getX:" +
											event.getX() + "  getY:" + event.getY());

									String content = contentEditor.getEditableText().toString();
									int isCheck = 0;
									int checkboxed = 0;

									// In isRtlLayout the checkbox is looked for one character after
									// the tap, and the toggle below is then applied at
									// clickPosition + 1.
									if (isRtlLayout && (clickPosition + 1) + 1 <= content.length()) {
										String checkstr = content.substring(clickPosition + 1, clickPosition + 1 + 1);
										if (NoteInfo.BULLET_FILLED.equals(checkstr) && isTapBelowLastLine(event.getX(),
												event.getY(), clickPosition, contentEditor.getEditableText().getSpanStart(
														imageSpan))) {
											isCheck = 1;
										} else if (isRtlLayout && (clickPosition + 1) + 1 <= content.length()) {
											String uncheckstr = content.substring(clickPosition + 1, clickPosition + 1 + 1);
											if (NoteInfo.BULLET_EMPTY.equals(uncheckstr) && isTapBelowLastLine(
													event.getX(), event.getY(), clickPosition,
													contentEditor.getEditableText().getSpanStart(imageSpan))) {
												checkboxed = 2;
											}

										}

									}
									if (clickPosition + 1 <= content.length() && NoteInfo.BULLET_FILLED.equals(
											content.substring(clickPosition, clickPosition + 1)) || 1 == isCheck) {
										LogUtils.debug("EditWidgetFragment", "---click checkbox---");
										if (isLocked) {
											showConfirmDialog();
											return true;
										}
										if (1 == isCheck) {
											switchCheckboxImageSpan(false, false, clickPosition + 1);
										} else {
											switchCheckboxImageSpan(false, false, clickPosition);
										}
										checkboxChanged = true;
										if (stateEdit.equals(currentState)) {
											setNoteDirty(true);
											saveNote();
										}
										// Returning false after a toggle lets the editor still
										// handle the tap itself.
										return false;
									} else if (clickPosition + 1 <= content.length() && NoteInfo.BULLET_EMPTY.equals(
											content.substring(clickPosition, clickPosition + 1)) || 2 == checkboxed) {
										LogUtils.debug("EditWidgetFragment", "---click uncheckbox---");
										if (isLocked) {
											showConfirmDialog();
											return true;
										}

										if (2 == checkboxed) {
											switchCheckboxImageSpan(false, true, clickPosition + 1);
										} else {
											switchCheckboxImageSpan(false, true, clickPosition);
										}
										checkboxChanged = true;
										if (stateEdit.equals(currentState)) {
											setNoteDirty(true);
											saveNote();
										}
										return false;
									} else {

										// Only spans longer than one character, tapped away from
										// the margin, open the photo.
										if ((contentEditor.getEditableText().getSpanEnd(imageSpan) - contentEditor.getEditableText()
												.getSpanStart(imageSpan)) > 1 && !isTouchOnMargin(event)) {

											if (isTouchWithinLine(event.getY(), clickPosition, contentEditor.getEditableText
													().getSpanStart(imageSpan))) {
												LogUtils.debug("EditWidgetFragment", "listener touch picture !");
												hideSoftKeyboard();

												// the image path starts after the 15-character leading marker
												int imageText = contentEditor.getEditableText().getSpanStart(imageSpan) + 15;

												// and ends before the 15-character trailing marker
												int imageTail = contentEditor.getEditableText().getSpanEnd(imageSpan) - 15;

												// The markers need at least 30 characters. For a
												// span 100..160 the path is taken from 115..145; a
												// span shorter than 30 makes imageText greater than
												// imageTail and the tap is consumed.
												if (imageText > imageTail || contentEditor.getEditableText().getSpanStart
														(imageSpan) < 0 || contentEditor.getEditableText().getSpanEnd(imageSpan)
														< 0 || imageTail > contentEditor.getText().toString().length()) {
													LogUtils.debug("EditWidgetFragment", "onTouch : return true");
													return true;
												} else {
													// contentBuffer is a plain-text copy of the editor
													// text, so the span offsets index it directly.
													String fileStr = contentBuffer.toString().substring(imageText, imageTail);
													jumpToPhoto(fileStr);
													return true;
												}
											}
										}
									}
								}
							}
						}

						// A tap inside a link returns false so the editor's own link handling
						// runs.
						if (contentEditor.getAutoLinkMask() != 0) {
							Spannable buffer = SpannableString.valueOf(contentEditor.getText());
							for (URLSpan span : contentEditor.getUrls()) {

								int end = buffer.getSpanEnd(span);
								int start = buffer.getSpanStart(span);

								if (end > start && start >= 0) {

									if (start <= clickPosition && clickPosition < end) {
										if (span.getURL().startsWith("tel:") && TelephonyConfig.getInstance().detectMultiSim()) {
											// Because of &&, the call permission is requested only
											// once the phone-state permission is granted. Without
											// both, the tap is consumed and no dial happens.
											boolean hasPhonePermission = PermissionUtils.requestReadPhoneStatePermission(editWidget) && PermissionUtils
													.requestCallPhonePermission(editWidget);

											LogUtils.debug("EditWidgetFragment", "===hasPhonePermission="
													+ hasPhonePermission);
											if (!hasPhonePermission) {
												return true;
											}
										}
										return false;
									}
								}
							}
							// Taps within 10 dp of the left edge are consumed.
							if (event.getX() < NotesStaticUtils.dpToPxInt(context, 10)) {
								return true;
							}
						}
					} else {
						if (event.getX() < NotesStaticUtils.dpToPxInt(context, 10)) {
							return true;
						}
						LogUtils.debug("EditWidgetFragment", "---is Touching EditText Outside---");
					}
					contentChanged = false;

					if (isLocked) {
						showConfirmDialog();
						isAciton = true;
						return isAciton;
					}

					String checkStr;
					String uncheckStr;
					// Outside isRtlLayout, the character at the tap and the one before it are both
					// tested. The nearest offset to a tap on a character's right half is the
					// offset after that character.
					if (contentEditor.getAutoLinkMask() != 0 && !isRtlLayout &&
							!isAciton && clickPosition >= 0 && clickPosition + 1 <= contentEditor.getText().length()) {

						checkStr = NoteInfo.BULLET_FILLED;
						if (checkStr.equals(contentEditor.getText().toString().substring(clickPosition, clickPosition +
								1))) {
							switchCheckboxImageSpan(false, false, clickPosition);
							checkboxChanged = true;
							if (stateEdit.equals(currentState)) {
								setNoteDirty(true);
								saveNote();
							}
							return false;
						} else if (clickPosition - 1 >= 0 && checkStr.equals(contentEditor.getText().toString().substring(
								clickPosition - 1, clickPosition))) {
							switchCheckboxImageSpan(false, false, clickPosition - 1);
							checkboxChanged = true;
							if (stateEdit.equals(currentState)) {
								setNoteDirty(true);
								saveNote();
							}
							return false;
						}

						uncheckStr = NoteInfo.BULLET_EMPTY;
						if (uncheckStr.equals(contentEditor.getText().toString().substring(clickPosition, clickPosition +
								1))) {
							switchCheckboxImageSpan(false, true, clickPosition);
							checkboxChanged = true;
							if (stateEdit.equals(currentState)) {
								setNoteDirty(true);
								saveNote();
							}
							return false;
						} else if (clickPosition - 1 >= 0 && uncheckStr.equals(contentEditor.getText().toString().substring
								(clickPosition - 1, clickPosition))) {
							switchCheckboxImageSpan(false, true, clickPosition - 1);
							checkboxChanged = true;
							if (stateEdit.equals(currentState)) {
								setNoteDirty(true);
								saveNote();
							}
							return false;
						}

					}

					// Runs before focusability is cleared below, because it only applies while the
					// title is still focusable.
					if (titleEditor != null && titleEditor.isFocusable() == true) {
						updateScrollMarginForState(noteData.getNoteInfo().getColor());
					}

					if (titleEditor != null) {
						titleEditor.clearFocus();
						titleEditor.setFocusable(false);
						titleEditor.setFocusableInTouchMode(false);
					}

					if (isAciton) {

						// Posted so the cursor and scroll are set after this touch is done. The
						// context check skips the update if the fragment was detached in the
						// meantime.
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								if (getContext() == null) {
									LogUtils.debug("EditWidgetFragment", "mScrollView.post viewToEdit getContext() == null");
									return;
								}
								refreshContent(contentEditor.getText().length(), true);
							}
						});
					} else {
						if (clickPosition < 0) {
							return true;
						}
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								if (getContext() == null) {
									LogUtils.debug("EditWidgetFragment", "mScrollView.post viewToEdit getContext() == null");
									return;
								}
								refreshContent(clickPosition, true);
							}
						});
					}

					if (isAciton) {
						scrollView.fullScroll(View.FOCUS_DOWN);
					}

				} else {
					LogUtils.debug("EditWidgetFragment", "onTouch,ACTION_UP,OutSide RecordSpan,mRecordSpanHorizontalMove:" + horizontalMove);
					// A record span being dragged gets the up event so it can finish the drag. Any
					// exception is logged rather than thrown out of the touch handler.
					if (horizontalMove && currentRecordSpan != null) {
						try {
							currentRecordSpan.onTouch(null, event);
						} catch (Exception e) {
                            LogUtils.error("EditWidgetFragment", e.getMessage());
							TraceLogger.logEvent("WidgetRecordSpanTouch", "IllegalArgumentException");
						}
					}

					// After a scroll in edit state, or while the popup shows, the focused editor
					// loses focusability so the scroll does not start editing.
					if (stateEdit.equals(currentState) || isPopupShowing()) {
						if (null != currentItem) {

							View editText = currentItem.getEditor();
							if (null != editText) {
								editText.setFocusable(false);
								editText.setFocusableInTouchMode(false);
							}
						}
					}
				}
				horizontalMove = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				LogUtils.debug("EditWidgetFragment", "onTouch,ACTION_CANCEL");
				// While a playing record span is under the finger, the parent is kept from
				// intercepting the rest of the gesture.
				boolean isRequestDisallow = isTouchPlayingRecordSpan(contentEditor, event);
				editWidget.requestDisallowIntercept(isRequestDisallow);
				horizontalMove = false;

				if (v instanceof LinedEditText) {
					if (handleSpanTouchCancel(event)) return true;
				}
				break;
			}
			// Events not returned earlier fall through with false, so the view's default handling
			// still runs.
			return isInPopup;

		}
	};

	/**
	 * In edit state, or when the gesture did not start on a checkbox, the long press is consumed
	 * only while a save is running. Otherwise it is always consumed, so no text selection starts.
	 */
	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {

			LogUtils.debug("EditWidgetFragment", "----------OnLongClickListener-state:" + currentState);

			if (stateEdit.equals(currentState) || !isArchived) {
				boolean action = false;
				if (isSaving) {
					action = true;
				}
				return action;
			}

			return true;
		}
	};

	/**
	 * Applies the tapped background to the note. syncColor runs before setColor, and an unknown id
	 * falls back to the same value as the default button.
	 */
	private View.OnClickListener backgroundClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			noteData.syncColor();
			switch (view.getId()) {
				case R.id.btn_shape_bg_default:
					noteData.setColor(5);
					break;
				case R.id.btn_shape_bg_blue:
					noteData.setColor(7);
					break;
				case R.id.btn_shape_bg_pink:
					noteData.setColor(11);
					break;
				case R.id.btn_shape_bg_purple:
					noteData.setColor(14);
					break;
				case R.id.btn_shape_bg_yellow:
					noteData.setColor(10);
					break;
				case R.id.btn_shape_bg_green:
					noteData.setColor(3);
					break;
				case R.id.btn_shape_grid_default:
					noteData.setColor(15);
					break;
				case R.id.btn_shape_grid_blue:
					noteData.setColor(6);
					break;
				case R.id.btn_shape_grid_pink:
					noteData.setColor(13);
					break;
				case R.id.btn_shape_grid_purple:
					noteData.setColor(4);
					break;
				case R.id.btn_shape_grid_yellow:
					noteData.setColor(8);
					break;
				case R.id.btn_shape_grid_green:
					noteData.setColor(12);
					break;
				case R.id.btn_shape_lines_default:
					noteData.setColor(9);
					break;
				case R.id.btn_shape_lines_blue:
					noteData.setColor(1);
					break;
				default:
					noteData.setColor(5);
					break;
			}
			updateSkinButtons();
			LogUtils.debug("EditWidgetFragment", "mBGBtnListener() & setCurrentBG()");
			refreshEditorState(noteData.getNoteInfo().getColor());
			updateRecordButton();

			// The popup is closed only after the editor and record button are refreshed for the
			// new background.
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			editWidget.refreshTitleBar();
			noteData.getNoteInfo().setNoteChanged(true);

			// In view state the change is saved at once; in other states it is kept until the note
			// is saved later.
			if (EditAction.ACTION_VIEW.equals(currentState)) {
				saveNote();
			}
			// The report's type field carries the note's font size after the change.
			ReportUtils.trackEventVarargs("011|001|01|040", true, "type",
					String.valueOf(noteData.getNoteInfo().getColor()));
		}
	};

	private Dialog confirmDialog = null;

    private static final String TAG = "EditWidgetFragment";
    public static int sState;
    public static String stateEditing = EditAction.ACTION_EDIT;
    private PhoneStatusHelper audioFocusHelper;
    private ImageBt firstToolButton;
    private ImageBt secondToolButton;
    private ImageSpanLoader attachmentCache;
    private MessageDialog activityDelegate;
    private ImageBt thirdToolButton;
    private ImageBt fourthToolButton;
    private TextView primaryTextView;
    private TextView secondaryTextView;
    private String savedText;
    private LinearLayout topLayout;
    private int activeIndex = 0;
    private float mPreTouchPositionX = 0;
    private float mPreTouchPositionY = 0;
    private boolean isFirstShow = true;
    private long savedNoteId = -1L;
    private int bottomMargin = 0;
    private FolderSelectorHandler.FolderSelectorCallback mOnMoveNoteListener = new FolderSelectorHandler.FolderSelectorCallback() {
        @Override
        public void onFolderSelected(long[] ids, long id, String name) {
            int resultCode = 0;
            String showText;
            try {
                // The failure text is the default. It is replaced only on success, and any
                // exception falls back to it, so a snackbar is always shown.
                showText=context.getString(R.string.note_move_fail_too_long);
                Uri noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getNoteId());
                if (noteUri != null) {
                    LogUtils.debug(TAG, "the uri is " + noteUri);
                    ContentValues values = new ContentValues();
                    values.put("folderID", id);
                    values.put("dirty", 1);
                    // Moving a locked note also clears its password flag in the stored row.
                    if (isLocked) {
                        values.put("has_passwd", 0);
                    }
                    if (editWidget.getContentResolver().update(noteUri, values, null, null) > 0) {
                        resultCode = 1;
                    } else {
                        LogUtils.debug(TAG, "the move fail!");
                    }

                } else {
                    LogUtils.debug(TAG, "the url is null");
                }
                // The in-memory folder and the pages change only after the provider reports at
                // least one updated row. A failed move leaves them as they were.
                if(resultCode != 0) {
                    showText = context.getString(R.string.note_move, name);
                    noteData.getNoteInfo().setCreatedTime(id);
                    editWidget.onPagesReady();
                }
            }catch (Exception e){
                LogUtils.debug(TAG, "onActivityResult---REQUEST_FOLDERID---FAIL");
                showText=context.getString(R.string.note_move_fail_too_long);
            }
            ActivityTracker.showSnackbar(showText);
        }

        @Override
        public void onCancel() {
        }
    };

    private View.OnTouchListener touchListener2 = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // While speech input is listening, every touch is consumed and none reaches the views.
            if (speechHelper != null && speechHelper.isListening()) {
                return true;
            }
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // defaultMargin is static and holds the down Y used for the tap test on
                    // release.
                    defaultMargin = motionEvent.getY();
                    downX2 = motionEvent.getX();
                    return false;
                case MotionEvent.ACTION_MOVE:
                    Math.abs(motionEvent.getY() - defaultMargin);
                    return false;
                case MotionEvent.ACTION_UP:
                    float upY = motionEvent.getY();
                    // In view state an open record panel takes the tap. It only closes the panel
                    // and consumes the event.
                    if (recordLayout != null && recordLayout.getVisibility() == View.VISIBLE
                            && stateEdit.equals(currentState)) {
                        hideBottomPanel(false);
                        return true;
                    }
                    if (null != formatLayout && formatLayout.getVisibility() == View.VISIBLE) {
                        formatLayout.setVisibility(View.GONE);
                    }
                    // A short vertical movement counts as a tap
                    if (Math.abs(upY - defaultMargin) < 15) {
                        // A locked note asks for confirmation instead of entering edit mode.
                        if (isLocked) {
                            showConfirmDialog();
                            return true;
                        }
                        refreshContent(contentEditor.getText().length(), false);
                        titleEditor.setFocusable(true);
                        titleEditor.setFocusableInTouchMode(true);
                        titleEditor.requestFocus();
                        ReportUtils.trackEventRaw("006|000|01|040", true);
                        // Returns false so the editor still receives the tap.
                        hideBottomBar();
                        return false;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
            LogUtils.debug(TAG,"--onEditorAction-- click");
            // IME_NULL is the action id used when the Enter key triggers this callback. It moves
            // focus from the title to the body and shows the bottom bar. Other actions get the
            // default handling.
            if (i == EditorInfo.IME_NULL) {
                if (titleEditor != null ) {
                 titleEditor.clearFocus();
                }
                if (contentEditor != null) {
                    contentEditor.setCursorVisible(true);
                    contentEditor.requestFocus();
                    bottomLayout.setVisibility(View.VISIBLE);
                    setWidgetState(true);
                    changeScrollMarginBottom(bottomBarHeight);
                }
                isAlarmSet = true;
                return true;
            }
            return false;
        }
    };

    private ThreadPoolUtils.ResultCallback<String> locationListener = new ThreadPoolUtils.ResultCallback<String>() {
        @Override
        public void onResult(final String result) {
            if (editWidget == null || editWidget.isFinishing()) {
                return;
            } else {
                // Editor changes are posted to the UI thread. Nothing happens once the activity is
                // missing or finishing.
                editWidget.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder contentIns = new StringBuilder();
                        int start = contentEditor.getSelectionStart();
                        int spanStart = start;
                        // A newline is put in front unless the character before the cursor already
                        // is one; start then moves past it so the span won't cover it. At offset 0
                        // a newline is always put in front.
                        if (start > 0) {
                            String nextContent = contentEditor.getText().toString().substring(start - 1, start);
                            if (nextContent.contains("\n")) {
                                start = start;
                            } else {
                                start += 1;
                                contentIns.append("\n");
                            }
                        } else if (start == 0) {
                            start += 1;
                            contentIns.append("\n");
                        }
                        final String dotEnd = "\u25c0 ";
                        final String dotStart = " \u25b6";
                        contentIns.append(dotStart).append(result).append(dotEnd).append("\n");
                        String contentInsStr = contentIns.toString();
                        contentEditor.getEditableText().insert(spanStart, contentInsStr);
                        int contentInsLen = contentInsStr.length();
                        LocationSpan span = new LocationSpan((int) context.getResources().getDimension(R.dimen.text_size_large));
                        span.setMode(noteData.getNoteInfo().getColor());
                        // The span starts after any added newline and stops before the trailing
                        // one. With the cursor at 5 after "Hello" and a result of "Paris", the
                        // text "\n ▶Paris◀ \n" (11 characters) goes in at 5, so start is 6 and
                        // point is 5 + 11 - 1 = 15.
                        int point = spanStart + contentInsLen - 1;
                        contentEditor.getEditableText().setSpan(span, start, point, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Near the 9999 character limit, dictation is stopped and both counters
                        // are reset to the cursor position instead of being advanced.
                        if (characterCount + contentInsLen + 1 >= 9999) {
                            LogUtils.debug(TAG,"mLocationCallBack Maximum number of characters reached!");
                            if (speechHelper != null) {
                                speechHelper.stop();
                            }
                            characterCount = contentEditor.getSelectionStart();
                            lastContentLength = characterCount;
                        } else {
                            characterCount = characterCount + contentInsLen;
                            lastContentLength = lastContentLength + contentInsLen;
                        }
                        clearCurrentParagraphSpan(start, start + 1);
                    }
                });

            }
        }
    };

    TitleEditText.TextChangeListener titleListener = new TitleEditText.TextChangeListener() {
        @Override
        public void replaceSelection(int start, int end, String text) {
            LogUtils.debug(TAG, "---onTitleEditTextPaste---");
            if (start >= 0 && end >= 0) {
                // A paste position past the end turns into an insertion at the last index.
                if (start > titleEditor.length()) {
                    start = titleEditor.length() - 1;
                    end = start;
                }
                if (!TextUtils.isEmpty(text) && titleEditor != null) {
                    titleEditor.getEditableText().replace(start, end, text);
                }
            }
        }

        @Override
        public void onTextChange(int start, int count, String before, String after) {
            LogUtils.debug(TAG, "Note title has changed, mState=" + currentState);
            // Title changes count only in the new and editing states. In view state nothing is
            // marked or truncated.
            if (stateNew.equals(currentState) || stateEditing.equals(currentState)) {
                setNoteDirty(true);
                CharSequence title = titleEditor.getText();
                // Titles are limited to 64 characters
                if (title.length() > 64) {
                    ActivityTracker.showSnackbar(context.getString(2131755386));
                    // The overflow is deleted from the start of the changed range, so the front of
                    // the inserted text is dropped. A 60-character title with a 10-character paste
                    // at 60 is 70 long: excess 6 removes [60, 66) and keeps the last 4 pasted
                    // characters.
                    int excess = title.length() - 64;
                    titleEditor.getEditableText().delete(start, excess + start);
                }
            }
        }

        @Override
        public void onEmptyStateChanged(boolean hasTitle) {
            String content = contentEditor.getText().toString().toString()
                    .replaceAll(" |\n|\u200b|" + "__RECORD__" + "|" + "__END_OF_PART__", "");
            if (!hasTitle && content.length() <= 0) {
                editWidget.disableTitleSaveButton();
            } else {
                editWidget.enableTitleSaveButton();
            }
        }
    };

    private BottomSheetListDialog.ItemClickListener itemSelectListener = new BottomSheetListDialog.ItemClickListener() {
        @Override
        public void onItemSelected(int id, String text) {
            LogUtils.debug(TAG, "onSelect id:" + id);
            // Ids 0 and 1 close open dialogs and prepare image insertion before the camera or
            // picker starts. Ids 2 and 3 leave dialogs open.
            if (id == 0) {
                dismissAllDialogs(0);
                prepareInsertImage();
                StatsReporter.reportCounted(context, "007|001|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                launchCamera();
            } else if (id == 1) {
                dismissAllDialogs(0);
                prepareInsertImage();
                StatsReporter.reportCounted(context, "007|002|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                launchGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else if (id == 2) {
                StatsReporter.reportCounted(context, "006|005|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                openTuyaEditor();
            } else if (id == 3) {
                if (contentEditor != null) {
                    // Kept in a static field, so it is still there after the external activity
                    // returns.
                    NotesStaticUtils.sScannerSelectionStart = contentEditor.getSelectionStart();
                }
                ReportUtils.trackEventRaw("006|011|01|040", true);
                Intent intent = new Intent();
                intent.setClassName("com.vivo.scanner", "com.vivo.scanner.view.SingleModelActivity");
                intent.putExtra("mode", 103);
                intent.putExtra("come_from", "fromNote");
                intent.putExtra("from_activity", "com.android.notes.EditWidget");
                // Started from the fragment with request code 12, so the result is delivered to
                // this fragment's onActivityResult.
                EditWidgetFragment.this.startActivityForResult(intent, 12);
            }
        }

        @Override
        public void onCancel() {
        }
    };
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private String lastState = stateEdit;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public  EditWidgetFragment(){
        activeIndex=0;
    }

    /**
     * Closes every dialog the fragment may hold. A missing delegate passes null instead of calling
     * getDialog().
     */
    private void dismissAllDialogs(){
        dismissAllDialogs(0);
        dismissIfShowing(alertDialog2);
        dismissIfShowing(dialog);
        dismissIfShowing(activityDelegate==null?null:activityDelegate.getDialog());

    }

    private void insertTuyaFromIntent(Intent data) {
        String tuyaPath = data.getStringExtra("tuya");
        if (!TextUtils.isEmpty(tuyaPath)) {
            File bitmapFile = new File(tuyaPath);
            String imgName = ImageSpanLoader.getFileName(tuyaPath);
            String[] itemAttachmentPath = null;
            if (imgName != null) {
                itemAttachmentPath = attachmentCache.resolveThumbPaths(imgName);
            }
            String view = null;
            if (itemAttachmentPath != null) {
                view = itemAttachmentPath[0];
            }
            String mItemAttachmentPathThumb = null;
            if (itemAttachmentPath != null) {
                mItemAttachmentPathThumb = itemAttachmentPath[1];
            }
            // The thumbnail path is used only when both resolved paths are non-blank.
            if (!(view == null || TextUtils.isEmpty(view.trim())) && mItemAttachmentPathThumb != null && !TextUtils.isEmpty(mItemAttachmentPathThumb.trim())) {
                tuyaPath = mItemAttachmentPathThumb;
            }
            int start = 0;
            LogUtils.debug(TAG,"insertTuya: getBitmapFromMemCache path=" + tuyaPath + "  mPhotoPath=" + photoPath);
            EmptyImageSpan imageSpan = attachmentCache.createImageSpan(tuyaPath,2,8);
            photoPath = attachmentCache.getBasePath();
            Editable edit = contentEditor.getEditableText();
            int cursorPos = contentEditor.getSelectionStart();
            int contentLen;
            String insertContent;
            if ((cursorPos - 1) >= 0 && "\n".equals(contentEditor.getText().toString().substring(cursorPos - 1, cursorPos))) {
                // The image is kept in the text as its file name between two __END_OF_PART__
                // markers. For "a.png" that part is 35 characters. With the trailing newline it is
                // 36, and the span covers [0, 35). The name comes from the original path even when
                // the span loads the thumbnail.
                insertContent = "__END_OF_PART__" + bitmapFile.getName().toString() + "__END_OF_PART__\n";
                contentLen = (0 + insertContent.length()) - 1;
            } else {
                // Away from a line start, a newline goes first. For "a.png" that is 37 characters
                // with span [1, 36), and cursorPos moves past the added newline for the paragraph
                // clearing below.
                insertContent = "\n__END_OF_PART__" + bitmapFile.getName().toString() + "__END_OF_PART__\n";
                contentLen = (1 + insertContent.length()) - 2;
                start = 1;
                cursorPos++;
            }
            if (imageSpan != null) {
                SpannableString spannable = new SpannableString(insertContent);
                spannable.setSpan(imageSpan, start, contentLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A negative selection start means there is no cursor, so the image goes at the
                // end.
                if (contentEditor.getSelectionStart() >= 0) {
                    LogUtils.debug(TAG,"---insert [Enter Key] 5=" + insertContent + "---" + "SelectionStart=" + contentEditor.getSelectionStart());
                    edit.insert(contentEditor.getSelectionStart(), spannable);
                } else {
                    LogUtils.debug(TAG,"---insert [Enter Key] 6=" + insertContent + "---");
                    edit.insert(contentEditor.getText().length(), spannable);
                }
            } else {
                // If no span could be created, a placeholder bitmap is used instead, picked by
                // whether the UI language is Simplified Chinese.
                if (LanguageUtils.isSimplifiedChinese()) {
                    Bitmap imageLoader = BitmapFactory.decodeResource(this.getResources(), R.drawable.insert_image_failed);
                    addPictureSpan(ImageSpanLoader.getFileName(tuyaPath), imageLoader);
                } else {
                    Bitmap imageLoader = BitmapFactory.decodeResource(this.getResources(), R.drawable.insert_image_failed_en);
                    addPictureSpan(ImageSpanLoader.getFileName(tuyaPath), imageLoader);
                }

            }
            clearCurrentParagraphSpan(cursorPos, cursorPos);
            updateFinishState();
        }
    }

    private void initAudioHelper() {
        audioReady = true;
        audioFocusHelper = new PhoneStatusHelper(context);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioFocusHelper.startListening(new PhoneStatusHelper.ModeCallback() {
            @Override
            public void onModeChanged(int state) {
                LogUtils.debug(TAG,"setAudioCallback type: " + state);
                // Only mode 2 sets callActive and calls resumePresenter. Any other value clears
                // callActive.
                callActive = state == 2;
                if (state == 2) {
                    resumePresenter();
                }
            }
        });
    }

    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // Dismisses only while the host activity is neither finishing nor destroyed, since
            // dismissing against a window being torn down can throw.
            Activity activity = editWidget;
            if (activity != null && !activity.isFinishing() && !editWidget.isDestroyed()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Routes a cancelled touch to the record span under it. Returns true only when a span took the
     * event; false leaves it to the caller.
     */
    private boolean handleSpanTouchCancel(MotionEvent event) {
        LogUtils.debug(TAG,"isClickNotesRecordSpanCancel" + " mPreTouchPositionX:" + mPreTouchPositionX + " mPreTouchPositionY:" + mPreTouchPositionY);
        // Hit-testing uses the stored previous touch position, not this event's coordinates. The
        // event's X is used only for the span's own button checks.
        int clickPositionCancel = contentEditor.getOffsetForPosition(mPreTouchPositionX, mPreTouchPositionY);
        RecordSpan[] spans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(), RecordSpan.class);
        for (RecordSpan mRecordSpan : spans) {
            int spanStart = contentEditor.getEditableText().getSpanStart(mRecordSpan);
            int spanEnd = contentEditor.getEditableText().getSpanEnd(mRecordSpan);
            LogUtils.debug(TAG,"isClickNotesRecordSpanCancel,ACTION_CANCEL,spanStart:" + spanStart + ",spanEnd:" + spanEnd
                    + ",clickPositionCancel:" + clickPositionCancel + ",index:" + mRecordSpan.getRecordName()
                    + ",span:" + mRecordSpan  + ",XCoord:" + event.getX() + ",YCoord:" + event.getY());
            // Only spans containing the touched offset are handled
            if ((!isRtlLayout && (clickPositionCancel >= 0 && clickPositionCancel >= spanStart && clickPositionCancel <= spanEnd))
                    || (isRtlLayout && (clickPositionCancel + 1 >= spanStart && clickPositionCancel + 1 <= spanEnd))
                    || (isRtlLayout && (clickPositionCancel >= spanStart && clickPositionCancel <= spanEnd))) {

                if (mRecordSpan.isTouchable(event.getX())) {
                    LogUtils.debug(TAG,"isClickRecordSpanNotExisttrue");
                    return false;
                }
                // While another span is active, a touch outside this span's button goes to the
                // active span as the last recorded event, and that span stays active.
                if (currentRecordSpan != null && !mRecordSpan.getRecordName().equals(currentRecordSpan.getRecordName())) {
                    if (!mRecordSpan.isTouchInButton(event.getX())) {
                        currentRecordSpan.onTouch(null, lastTouchEvent);
                        return false;
                    }
                }
                if (null == currentRecordSpan) {
                    currentRecordSpan = mRecordSpan;
                    LogUtils.debug(TAG,"isClickNotesRecordSpanCancel,ACTION_CANCEL,mImageSpan == null,mImageSpan:"
                            + currentRecordSpan);
                }
                if (isTouchOnMargin(event)) {
                    return false;
                }
                if (isClickSpanBelowMargin(spanEnd, event)) {
                    currentRecordSpan.onTouch(null, event);
                    return true;
                }
                // The event goes to the span that was active before the switch. The touched span
                // becomes active only afterwards.
                currentRecordSpan.onTouch(null, event);
                currentRecordSpan = mRecordSpan;
                return  true;
            }
        }
        return false;
    }

    private void shrinkScrollBottomMargin() {
        int fontSize = noteData.getNoteInfo().getColor();
        // Only these font size values shrink the margin. Each call subtracts bottomBarHeight from
        // the current bottom margin again: at 48 with a margin of 100, two calls leave 4.
        if (fontSize == 1 || fontSize == 8 || fontSize == 11 || fontSize == 3 || fontSize == 4 || fontSize == 5) {
            int offset = -bottomBarHeight;
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
            setScrollMargins(layoutParams.topMargin, layoutParams.bottomMargin + offset);
        }
    }
    private View contentView;
    private String pendingContent;
    private int scrollOffsetY = 0;
    private int scrollOffsetX = 0;
    private boolean bulletPointInsertedFlag = false;
    private boolean isRestoringText = false;
    private boolean isFirstLoad = true;
    private boolean hasPendingSave = false;
    private boolean isTextChanging = false;
    private Dialog confirmDialog2;
    private float downX = 0.0F;
    private float downY = 0.0F;

    /**
     * Repairs the paragraph-level LeadingMarginSpans around the caret after a text change. When
     * bulletPointInsertedFlag is set, the flag is cleared and this one pass is skipped, so a
     * bullet just inserted is not rebuilt again.
     */
    private void checkLeadingSpan() {
        if (bulletPointInsertedFlag) {
            bulletPointInsertedFlag = false;

            return;
        }
        int selectionStart = contentEditor.getSelectionStart();
        String originText = contentEditor.getEditableText().toString();
        //查找selectionStart前一个\n的位置
        int previousEnterPosition = originText.lastIndexOf("\n", selectionStart - 1);
        //用来作为新的LeadingMarginSpan 的 start位置
        int selectionParagraphStart = previousEnterPosition + 1;
        //查找selectionStart后一个\n的位置
        int nextEnterPosition = contentEditor.getEditableText().toString().indexOf("\n", selectionStart);
        if (-1 == nextEnterPosition) {
            nextEnterPosition = contentEditor.getEditableText().length();
        }
        //用来作为新的LeadingMarginSpan 的 end位置
        int selectionParagraphEnd = nextEnterPosition;
        LeadingMarginSpan[] styleables = contentEditor.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, LeadingMarginSpan.class);
        if (styleables.length == 0) {
            return;
        }
        // A rebuild is needed when the caret paragraph holds more than one leading span, or when
        // its single span does not cover the whole paragraph. For example, text "ab\ncd" with the
        // caret at 4 gives a paragraph 3..5, so a span 3..4 triggers it.
        if (styleables.length > 1 || contentEditor.getEditableText().getSpanStart(styleables[0]) > selectionParagraphStart || contentEditor.getEditableText().getSpanEnd(styleables[0]) < selectionParagraphEnd) {
            LogUtils.debug("EditWidgetFragment", "---need update span   styleables.length:" + styleables.length + " paragraphStart:"
                    + selectionParagraphStart + " paragraphEnd:" + selectionParagraphEnd + " SpanStart:" + contentEditor.getEditableText().getSpanStart(styleables[0])
                    + " SpanEnd:" + contentEditor.getEditableText().getSpanEnd(styleables[0]));
            // Reads only the span covering the character under the caret. The bound check keeps
            // selectionStart + 1 within the text; at the very end nothing is read.
            if (selectionStart + 1 <= contentEditor.length()) {
                styleables = contentEditor.getEditableText().getSpans(selectionStart, selectionStart + 1, LeadingMarginSpan.class);
            } else {
                styleables = null;
            }
            if (styleables != null && styleables.length > 0) {
                for (LeadingMarginSpan styleable : styleables) {
                    int spanType = NotesStaticUtils.getSpanType(styleable);
                    int spanStart = contentEditor.getEditableText().getSpanStart(styleable);
                    int spanEnd = contentEditor.getEditableText().getSpanEnd(styleable);
                    contentEditor.getEditableText().removeSpan(styleable);
                    //判断原来的span是否经过原始进入键，有的话需要做span处理
                    if (contentEditor.getEditableText().toString().substring(spanStart, spanEnd).contains("\n")) {
                        int tabStart = contentEditor.getEditableText().toString().indexOf("\n", selectionStart) + 1;
                        LogUtils.debug("EditWidgetFragment", "---reset spans after enter  spanStart:" + tabStart + " spanEnd:" + spanEnd);
                        if (tabStart < spanEnd)
                            contentEditor.getEditableText().setSpan(getSpanProvider(spanType, -1), tabStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
            // Recomputed from the current text. lastIndexOf returns -1 when there is no earlier
            // newline, so the result is never below 0.
            selectionParagraphStart = contentEditor.getText().toString().lastIndexOf("\n", selectionStart - 1) + 1;
            if(selectionParagraphStart == -1){
                selectionParagraphStart = 0;
            }

            // With the caret at offset 0 there is no part of the paragraph to the left, so only a
            // caret after the first character looks up a span there.
            if (selectionStart - 1 >= 0) {
                styleables = contentEditor.getEditableText().getSpans(selectionParagraphStart, selectionParagraphStart + 1, LeadingMarginSpan.class);
            } else {
                styleables = null;
            }

            if (styleables != null && styleables.length > 0) {
                for (LeadingMarginSpan styleable : styleables) {
                    int spanType = NotesStaticUtils.getSpanType(styleable);
                    int spanStart = contentEditor.getEditableText().getSpanStart(styleable);
                    int spanEnd = contentEditor.getEditableText().getSpanEnd(styleable);
                    contentEditor.getEditableText().removeSpan(styleable);
                    // The left span is cut back to end at the first newline after the caret, or at
                    // the text end if there is none. It is re-applied only when it is still
                    // non-empty.
                    spanEnd = contentEditor.getEditableText().toString().indexOf("\n", selectionStart);
                    if(spanEnd == -1){
                        spanEnd = contentEditor.length();
                    }
                    LogUtils.debug("EditWidgetFragment", "---reset left spans    spanStart:" + spanStart + " spanEnd:" + spanEnd);
                    if (spanStart < spanEnd)
                        contentEditor.getEditableText().setSpan(getSpanProvider(spanType, -1), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // For span type 9, every strike span in the old paragraph range is collapsed
                    // into one. It runs from the start of the last span found to the new span end.
                    // The flag is SPAN_EXCLUSIVE_INCLUSIVE, so text typed at its end is also
                    // struck.
                    if(spanType == 9) {
                        StrikeThroughSpan[] strikeThroughSpans = contentEditor.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, StrikeThroughSpan.class);
                        if (strikeThroughSpans != null && strikeThroughSpans.length > 0) {
                            int strikeStart = selectionParagraphStart;
                            for (StrikeThroughSpan strikeSpan : strikeThroughSpans) {
                                strikeStart = contentEditor.getEditableText().getSpanStart(strikeSpan);
                                contentEditor.getEditableText().removeSpan(strikeSpan);
                            }
                            contentEditor.getEditableText().setSpan(new StrikeThroughSpan(), strikeStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        } else if (NotesStaticUtils.getSpanType(styleables[0]) == 9) {
            // Type 9 handling is skipped right after Enter, while text is being restored, and when
            // the paragraph holds an image or record tag.
            if (!LinedEditText.isEnterKeyPressed && !isRestoringText && selectionParagraphStart <= selectionParagraphEnd
                    && !contentEditor.getText().toString().substring(selectionParagraphStart, selectionParagraphEnd).contains("__END_OF_PART__")
                    && !contentEditor.getText().toString().substring(selectionParagraphStart, selectionParagraphEnd).contains("__RECORD__")) {
                LogUtils.debug("EditWidgetFragment", "---need update checkLeadingSpan---selectionParagraphStart=" + selectionParagraphStart
                        + " selectionParagraphEnd=" + selectionParagraphEnd + " spanEnd=" + contentEditor.getEditableText().getSpanEnd(styleables[0])
                        + " nextEnter=" + contentEditor.getEditableText().toString().indexOf("\n", selectionStart));
                updateSpanStyles(contentEditor.getSelectionStart(), contentEditor.getSelectionEnd(), false);
                StrikeThroughSpan[] strikeThroughSpans = contentEditor.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, StrikeThroughSpan.class);
                if (strikeThroughSpans != null && strikeThroughSpans.length > 0) {
                    for (StrikeThroughSpan strikeSpan : strikeThroughSpans) {
                        int spanStart = contentEditor.getEditableText().getSpanStart(strikeSpan);
                        int spanEnd = contentEditor.getEditableText().getSpanEnd(strikeSpan);
                        contentEditor.getEditableText().removeSpan(strikeSpan);
                        // Every strike span found is removed. Only one that ends exactly at the
                        // paragraph start is put back, one character shorter. For example, a span
                        // 0..3 with a paragraph start of 3 becomes 0..2.
                        if (spanEnd == selectionParagraphStart && --spanEnd >= spanStart) {
                            LogUtils.debug("EditWidgetFragment", "---updateParagraphSpanAfterTextChanged reset strikeSpan, strikeSpanStart="
                                    + spanStart + " greySpanEnd=" + spanEnd);
                            contentEditor.getEditableText().setSpan(new StrikeThroughSpan(), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        }
        // merge the paragraph's numbered span with a directly following numbered span
        styleables = contentEditor.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd, LeadingMarginSpan.class);
        if (styleables != null && styleables.length > 0 &&
                NotesStaticUtils.getSpanType(styleables[0]) == 8 && !LinedEditText.isEnterKeyPressed) {
            // The +1 skips the newline that ends the paragraph, so the query lands on the first
            // character of the next paragraph. It is made only if that position is inside the
            // text.
            int nextFromEndPosition = selectionParagraphEnd + 1;
            if (nextFromEndPosition < contentEditor.length()) {
                LeadingMarginSpan[] nextStyleables = contentEditor.getEditableText().getSpans(nextFromEndPosition, nextFromEndPosition, LeadingMarginSpan.class);
                if (nextStyleables != null && nextStyleables.length > 0 && NotesStaticUtils.getSpanType(nextStyleables[0]) == 8) {
                    int spanStart = contentEditor.getEditableText().getSpanStart(styleables[0]);
                    int nextSpanEnd = contentEditor.getEditableText().getSpanEnd(nextStyleables[0]);

                    LogUtils.debug("EditWidgetFragment", "---merge same number spans---" +
                            "spanStart:" + spanStart + " nextSpanEnd:" + nextSpanEnd);
                    contentEditor.getEditableText().removeSpan(styleables[0]);
                    contentEditor.getEditableText().removeSpan(nextStyleables[0]);
                    // The merged span runs from the first span's start to the second span's end,
                    // so the two type 8 paragraphs share one span.
                    contentEditor.getEditableText().setSpan(getSpanProvider(8, -1), spanStart, nextSpanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    private void dismissIfShowing(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Returns true only when a record span takes the ACTION_DOWN. Touches below the span, on the
     * margin, or where isTouchable is true are not consumed.
     */
    private boolean isClickRecordSpanDown(MotionEvent event) {
        LogUtils.debug("EditWidgetFragment", "---isClickNotesRecordSpanDown---");
        int clickPositionDown = contentEditor.getOffsetForPosition(event.getX(), event.getY());
        if (isRtlLayout) {
            clickPositionDown += 10;
        }
        RecordSpan[] mNotesImageSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(),
                RecordSpan.class);

        for (RecordSpan recordSpan : mNotesImageSpans) {
            int spanStart = contentEditor.getEditableText().getSpanStart(recordSpan);
            int spanEnd = contentEditor.getEditableText().getSpanEnd(recordSpan);
            LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,spanStart:" + spanStart + ","
                    + "spanEnd:" + spanEnd + "," + "clickPositionDown:" + clickPositionDown + "," + "index:" + recordSpan.getRecordName() +","
                    + "YCoord:" + event.getY());
            // In isRtlLayout the offset is shifted first. A match is also accepted when the offset
            // one past it falls inside the span, and the non-negative check applies only outside
            // isRtlLayout.
            if ((!isRtlLayout && clickPositionDown >= 0 && clickPositionDown >= spanStart && clickPositionDown <= spanEnd)
                    || (isRtlLayout && (clickPositionDown + 1 >= spanStart && clickPositionDown + 1 <= spanEnd))
                    || (isRtlLayout && clickPositionDown >= spanStart && clickPositionDown <= spanEnd)) {
                if (isClickSpanBelowMargin(spanEnd, event)) {
                    return false;
                } else {
                    if (recordSpan.isTouchable(event.getX())) {
                        LogUtils.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                        return false;
                    }
                    if (currentRecordSpan != null) {
                        if (!recordSpan.getRecordName().equals(currentRecordSpan.getRecordName())) {
                            if (recordSpan.isTouchInButton(event.getX())) {
                                if (!isTouchOnMargin(event)) {
                                    // The old span must be refreshed before currentRecordSpan is
                                    // replaced, because its record state is read here.
                                    // refreshAfterRecording gets true for states 2 and 4 and false
                                    // for 18 and 19.
                                    if (currentRecordSpan.getRecord().recordState == 2
                                            || currentRecordSpan.getRecord().recordState == 4
                                            || currentRecordSpan.getRecord().recordState == 18
                                            || currentRecordSpan.getRecord().recordState == 19) {
                                        if (recordButton != null) {
                                            recordButton.setImageResource(isPlaying ? 2131231637 : 2131231636);
                                            recordButton.setEnabled(true);
                                        }
                                        refreshAfterRecording((currentRecordSpan.getRecord().recordState != 18)
                                                && (currentRecordSpan.getRecord().recordState != 19));
                                    }

                                    currentRecordSpan = recordSpan;
                                    LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan:" + currentRecordSpan);
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else if (currentRecordSpan.getRecord().recordState != 2
                                && currentRecordSpan.getRecord().recordState != 4
                                && currentRecordSpan.getRecord().recordState != 18
                                && currentRecordSpan.getRecord().recordState != 19) {
                            return false;
                        }
                    }
                    if (currentRecordSpan == null) {
                        currentRecordSpan = recordSpan;
                        LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan == null,mImageSpan:" + currentRecordSpan);
                    }
                }
                if (isTouchOnMargin(event)) {
                    return false;
                } else {
                    recordSpan.onTouch(null, event);
                }
                return true;
            }
        }
        return false;
    }

    private void updateSpacerHeight() {
        int statusBarHeight = 0;
        // In multi-window mode the status bar height is left out, and only the fixed dimension is
        // used.
        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            statusBarHeight = getResources().getDimensionPixelOffset(2131166198);
        } else {
            statusBarHeight = NotesStaticUtils.getStatusBarHeight(editWidget) + getResources().getDimensionPixelOffset(2131166198);
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.height = statusBarHeight;
        contentView.setLayoutParams(layoutParams);
    }

    /**
     * Once a horizontal move has started on a record span, every later move goes straight to that
     * span, and the parent is kept from intercepting.
     */
    private boolean onRecordSpanMove(MotionEvent event) {
        if (horizontalMove && currentRecordSpan != null) {
            editWidget.requestDisallowIntercept(true);
            currentRecordSpan.onTouch(null, event);
            return true;
        } else {
            int clickPositionMove = contentEditor.getOffsetForPosition(event.getX(), event.getY());
            RecordSpan[] mNotesImageSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(),
                    RecordSpan.class);
            for (RecordSpan span : mNotesImageSpans) {
                int spanStart = contentEditor.getEditableText().getSpanStart(span);
                int spanEnd = contentEditor.getEditableText().getSpanEnd(span);
                if ((!isRtlLayout && clickPositionMove >= 0 && clickPositionMove >= spanStart && clickPositionMove <= spanEnd)
                        || (isRtlLayout && (clickPositionMove + 1 >= spanStart && clickPositionMove + 1 <= spanEnd))
                        || (isRtlLayout && clickPositionMove >= spanStart && clickPositionMove <= spanEnd)) {
                    if (isClickSpanBelowMargin(spanEnd, event)) {
                        return false;
                    }
                    if (span.isTouchable(event.getX())) {
                        LogUtils.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                        return false;
                    } else if (currentRecordSpan == null || span.getRecordName() == currentRecordSpan.getRecordName() || span.isTouchInButton(event.getX())) {
                        LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanMove,ACTION_MOVE,spanStart:" + spanStart + ","
                                + "spanEnd:" + spanEnd + "," + "clickPositionMove:" + clickPositionMove + "," + "index:" + span.getRecordName() +","
                                + "XCoord:" + event.getX());
                        if (isTouchOnRecordSpan(spanEnd, event)) {
                            editWidget.requestDisallowIntercept(true);
                        }
                        horizontalMove = true;
                        currentRecordSpan = span;
                        span.onTouch(null, event);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    private void refreshEditorState(int displayMode) {
        resetToolbarBackgrounds();
        applyStyleBackground(displayMode);
        applyTextColorForSkin(displayMode);
        applyEditMode(displayMode);
        applyRecordSpanStyle(displayMode);
        updateTableIndent(displayMode);
        applySpanSkin(displayMode);
        // The table skin is applied last, after updateTableIndent and the other span skins.
        TableUtils.setTableSkin(contentEditor.getEditableText(), displayMode);
    }

    /**
     * Copies each record span's current text offsets and note id into its RecordInfo, so the
     * stored positions follow the edits. State 19 on any record counts as looping.
     */
    private void updateRecordAfterTextChanged() {
        boolean isLooping = false;
        RecordSpan[] mNotesImageSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(), RecordSpan.class);
        ArrayList<String> keySet = new ArrayList<String>(); // 收录的key列表
        for (RecordSpan span : mNotesImageSpans) {
            if (span != null) {
                int spanStart = contentEditor.getEditableText().getSpanStart(span);
                int spanEnd = contentEditor.getEditableText().getSpanEnd(span);
                RecordInfo record = span.getRecord();
                LogUtils.debug("EditWidgetFragment", "updateRecordAfterTextChanged,recordIndex:" + span.getRecordName());
                if (record != null) {
                    LogUtils.debug("EditWidgetFragment", "updateRecordAfterTextChanged," + "oldStart:" + record.startPos + ",oldEnd:" + record.endPos + ",newStart:" + spanStart + ",newEnd:" + spanEnd);
                    record.startPos = spanStart;
                    record.endPos = spanEnd;
                    record.noteId = noteData.getNoteInfo().getNoteId();
                    if (record.recordState == 19) {
                        isLooping = true;
                    }
                    keySet.add(span.getRecordName());
                }
                // setRecord is called even when the record is null.
                span.setRecord(record);
            }
        }

        // With the manager in state 3 and no looping record, the button goes back from playing to
        // insert.
        if (recordManager != null && (recordManager.getRecordState() == 3) && !isLooping && recordButton != null) {
            LogUtils.debug("EditWidgetFragment", "updateRecordAfterTextChanged, change icon from Playing to Insert");
            recordButton.setImageResource(isPlaying ? 2131231637 : 2131231636);
            recordButton.setEnabled(true);
        }
        // Drops map entries whose record name no longer appears among the spans in the text.
        Iterator<Map.Entry<String, RecordSpan>> iterator = recordMap.entrySet().iterator();
        while (iterator != null && iterator.hasNext()) {
            Map.Entry<String, RecordSpan> entry = iterator.next();
            if (entry != null) {
                String key = entry.getKey();
                if (!keySet.contains(key)) {
                    RecordSpan span = recordMap.get(key);
                    if (span != null && NotesStaticUtils.isOverseasRom()
                            && (span.getRecordState() == 2 || span.getRecordState() == 4)) {
                        if (recordManager != null) {
                            recordManager.stopAll();
                        }
                        setErrorState();
                        LogUtils.debug("EditWidgetFragment", "\u8fdb\u5165\u5230\u5220\u9664\u5f55\u97f3\u90e8\u5206" + key);
                    }
                    // Removing through the map while its entry-set iterator is live would make the
                    // next call to next() throw ConcurrentModificationException. The iterator is
                    // therefore restarted; entries already checked are still in keySet and are
                    // skipped again.
                    recordMap.remove(key);
                    LogUtils.debug("EditWidgetFragment", "updateRecordAfterTextChanged, remove recordIndex:" + key);
                    iterator = recordMap.entrySet().iterator();
                }
            }
        }
    }

    /**
     * Puts an image span over every picture tag in the editor text. setSpan does not change the
     * text, so the matcher offsets stay valid. The flag is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed
     * at the edges is not covered.
     */
    private void applyTextSpans(String text) {
        Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(contentEditor.getText().toString());
        while (matcher.find()) {
            String imageTag = matcher.group();
            // The part marker is removed before the tag is resolved into paths.
            imageTag = imageTag.replaceAll("__END_OF_PART__", "");
            String[] map = attachmentCache.resolveThumbPaths(imageTag);
            String imagePath = null;
            String thumbnailPath = null;
            EmptyImageSpan imageSpan = null;
            if (map != null) {
                thumbnailPath = map[0];
            }
            if (map != null) {
                imagePath = map[1];
            }
            // map[0] is used as the thumbnail path and map[1] as the image path. Both must be
            // non-blank, or a placeholder bitmap chosen by language is shown instead.
            if (imagePath != null && !imagePath.trim().equals("") && !TextUtils.isEmpty(imagePath)
                    && thumbnailPath != null && !thumbnailPath.trim().equals("") && !TextUtils.isEmpty(thumbnailPath)) {
                imageSpan = attachmentCache.createImageSpan(imagePath, 2, 8);
                photoPath = attachmentCache.getBasePath();
            }
            if (imageSpan != null) {

                contentEditor.getEditableText().setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            } else {
                if (LanguageUtils.isSimplifiedChinese()) {
                    contentEditor.getEditableText().setSpan(
                            new AlignedImageSpan(context, BitmapFactory.decodeResource(context.getResources(), 2131231256)),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    contentEditor.getEditableText().setSpan(
                            new AlignedImageSpan(context, BitmapFactory.decodeResource(context.getResources(), 2131231257)),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }
        }
    }

    /**
     * Passes touches on a table span to the span while tables can scroll. isSaving stays true from
     * the first event over a span until UP or CANCEL, or until an event finds no span.
     */
    private boolean handleScrollTouch(View view, MotionEvent event) {
        if (!scrollView.canScrollTable()) {
            return false;
        }
        TableSpan span = findTableSpanAt(event);
        if (span == null) {
            isSaving = false;
            return false;
        }
        isSaving = true;
        int eventYint = (int) event.getY();
        int eventXint = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downY = eventYint;
                downX = eventXint;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float distanceY = eventYint - downY;
                // The direction is chosen from whole-pixel distances to the DOWN point. For
                // example, dx 30 and dy 10 counts as horizontal, so the scroll view keeps the
                // gesture from its parent. Otherwise the parent may intercept.
                if(Math.abs(eventXint - downX) < Math.abs(distanceY)) {
                    scrollView.getParent().requestDisallowInterceptTouchEvent(false);
                    return span.onTouch(view, event);
                }else{
                    if (EditAction.ACTION_VIEW.equals(getFragmentState())) {
                       // In view state, slide-back is turned off only when a horizontal move is at
                       // or above the table's bottom. UP or CANCEL turns it back on.
                       if(eventYint <= span.getBottomY()){
                           editWidget.resetPager();
                       }
                    }
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    return span.onTouch(view, event);
                }
            }
            // ACTION_UP falls through into ACTION_CANCEL, so both end the gesture the same way.
            case MotionEvent.ACTION_UP: {
            }
            case MotionEvent.ACTION_CANCEL: {
                if (EditAction.ACTION_VIEW.equals(getFragmentState())) {
                    editWidget.unlockPager();
                }
                isSaving = false;
                break;
            }
        }
        return span.onTouch(view, event);
    }

    /**
     * Returns true only when a record span completes the tap or move. Touches where isTouchable is
     * true or on the margin return false.
     */
    private boolean onRecordSpanUp(MotionEvent event) {
        LogUtils.debug("EditWidgetFragment", "---isClickNotesRecordSpanUp---");
        int clickPositionUp = contentEditor.getOffsetForPosition(event.getX(), event.getY());
        if (isRtlLayout) {
            clickPositionUp += 10;
        }
        RecordSpan[] mNotesImageSpans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(),
                RecordSpan.class);
        for (RecordSpan span : mNotesImageSpans) {
            int spanStart = contentEditor.getEditableText().getSpanStart(span);
            int spanEnd = contentEditor.getEditableText().getSpanEnd(span);
            LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,spanStart:" + spanStart + "," + "spanEnd:" + spanEnd + "," + "clickPositionUp:"
                    + clickPositionUp + "," + "index:" + span.getRecordName() + ",span:" + span +",isRTL:" + isRtlLayout);
            if ((!isRtlLayout && clickPositionUp >= 0 && clickPositionUp >= spanStart && clickPositionUp <= spanEnd)
                    || (isRtlLayout && (clickPositionUp + 1 >= spanStart && clickPositionUp + 1 <= spanEnd))
                    || (isRtlLayout && (clickPositionUp >= spanStart && clickPositionUp <= spanEnd))) {
                if (span.isTouchable(event.getX())) {
                    LogUtils.debug("EditWidgetFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                } else {
                    // As on DOWN, tapping another span's button refreshes the old current span
                    // before it is replaced.
                    if (currentRecordSpan != null && span.getRecordName() != currentRecordSpan.getRecordName()) {
                        if (span.isTouchInButton(event.getX())) {
                            if (!isTouchOnMargin(event)) {
                                if (currentRecordSpan.getRecord().recordState == 2
                                        || currentRecordSpan.getRecord().recordState == 4
                                        || currentRecordSpan.getRecord().recordState == 18
                                        || currentRecordSpan.getRecord().recordState == 19) {
                                    if (recordButton != null) {
                                        recordButton.setImageResource(isPlaying ? 2131231637 : 2131231636);
                                        recordButton.setEnabled(true);
                                    }
                                    refreshAfterRecording((currentRecordSpan.getRecord().recordState != 18)
                                            && (currentRecordSpan.getRecord().recordState != 19));
                                }
                                currentRecordSpan = span;
                                LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan:" + currentRecordSpan);
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    if (currentRecordSpan == null) {
                        currentRecordSpan = span;
                        LogUtils.debug("EditWidgetFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan == null,mImageSpan:" + currentRecordSpan);
                    }
                    if (isTouchOnMargin(event)) {
                        return false;
                    } else if (isClickSpanBelowMargin(spanEnd, event)) {
                        // below the span only a running horizontal move is finished here
                        if(horizontalMove){
                            span.onTouch(null, event);

                            // When the selection covers the whole span, the caret is moved just
                            // past it and kept within the text. For example, a span 5..6 in text
                            // of length 6 gives 7, which is clamped to 6.
                            if (contentEditor.getSelectionStart() <= spanStart && spanEnd <= contentEditor.getSelectionEnd()) {
                                int selectIndex = spanEnd + 1;
                                selectIndex = selectIndex > contentEditor.getText().length() ? contentEditor.getText().length() : selectIndex;
                                setContentSelection(selectIndex);
                            }
                            return true;
                        }
                    } else {
                        span.onTouch(null, event);

                        if (contentEditor.getSelectionStart() <= spanStart && spanEnd <= contentEditor.getSelectionEnd()) {
                            int selectIndex = spanEnd + 1;
                            selectIndex = selectIndex > contentEditor.getText().length() ? contentEditor.getText().length() : selectIndex;
                            setContentSelection(selectIndex);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }
    private TextViewNumber pageNumberView;

    private ArrayList<String> partIds;

    private boolean alarmChanged = false;
    public boolean isEditable2 = false;

    private StyleButton boldButton2;
    private StyleButton bulletButton2;
    private StyleButton numberButton2;
    private int currentSelection;

    /**
     * Shows the recording icon for record states 2 and 4 and the play icon for 18 and 19,
     * disabling the button in both cases. View state leaves it untouched.
     */
    private void updateRecordButton() {
        if ((currentRecordSpan != null) && (currentRecordSpan.getRecord() != null)) {
            if (EditAction.ACTION_VIEW.equals(currentState)) {
                return;
            }
            int recordState = currentRecordSpan.getRecord().recordState;
            if (recordState == 2 || recordState == 4) {
                ImageBt imageTextButton = recordButton;
                if (imageTextButton != null) {
                    imageTextButton.setImageResource(R.drawable.record_btn_recording);
                    recordButton.setEnabled(false);
                }
            } else if (currentRecordSpan.getRecord().recordState == 18 || currentRecordSpan.getRecord().recordState == 19) {
                ImageBt imageTextButton = recordButton;
                if (imageTextButton != null) {
                    imageTextButton.setImageResource(R.drawable.record_btn_play);
                    recordButton.setEnabled(false);
                }
            }
        } else {
            LogUtils.error(TAG, "updateRecordBtn mImageSpan or RecordSpanData is null");
        }
    }

    /**
     * Sets the builder as the editor's text first, so that getUrls() reports the links found in
     * it. The link positions are then copied onto the builder as AutolinkSpans. Note that this
     * replaces whatever the editor showed before.
     */
    private SpannableStringBuilder addAutoLinkSpans(SpannableStringBuilder builder, LinedEditText text) {
        text.setText(builder);
        Spannable url = SpannableString.valueOf(text.getText());
        for (URLSpan span : text.getUrls()) {
            int start = url.getSpanStart(span);
            int end = url.getSpanEnd(span);
            // Empty links are skipped. A link that fails to convert is logged and dropped, and the
            // remaining links are still processed.
            if (end > start) {
                try {
                    // The flag is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not
                    // join the link.
                    builder.setSpan(AutolinkSpan.fromUrl(span.getURL(), null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    LogUtils.debug(TAG, "---addAutolink FAILED---");
                    e.printStackTrace();
                }
            }
        }
        return builder;
    }

    /**
     * Copies the editor's text, fills NoteInfo, then hands off to doSave. If there is no editor,
     * or the copy throws, nothing is saved.
     */
    private void saveNoteInfo(boolean async) {
        updateNoteTitle();
        if (contentEditor != null) {
            Editable editable;
            try {
                // newEditable copies the text, so processText and getSpannedText below work on a
                // snapshot rather than the live editor content.
                editable = Editable.Factory.getInstance().newEditable(contentEditor.getEditableText());
            } catch (Exception e) {
                LogUtils.error(TAG, "doHelpSave exception, " + e.toString());
                return;
            }

            noteData.getNoteInfo().setContent(editable.toString());
            noteData.getNoteInfo().setUri(noteUri);
            noteData.getNoteInfo().setTrashed(isBusy);
            noteData.getNoteInfo().setReadOnly(checkboxChanged);
            noteData.getNoteInfo().setPictures(partIds);
            // Notes opened from Hiboard are saved with type 3.
            if (editWidget.isFromHiboard) {
                noteData.getNoteInfo().setType(3);
            }

            processText(editable);
            // The state and font style are set after processText has run on the snapshot, right
            // before the save is issued.
            noteData.setState(currentState);
            noteData.setFontStyle(getSpannedText(-1, -1, editable));
            noteData.doSave(async);
        } else {
            LogUtils.error(TAG, "doSave mContent is empty");
        }
    }

    /**
     * True when the position sits on the leading edge of any table span: the span end in RTL, the
     * span start otherwise. The first match ends the search.
     */
    private boolean isClickOnTable(int currentPosition) {
        Editable editable = contentEditor.getEditableText();
        int length = contentEditor.getText().length();
        boolean ret = false;
        for (TableSpan tableSpan : editable.getSpans(0, length, TableSpan.class)) {
            if ((isRtl && (currentPosition == contentEditor.getEditableText().getSpanEnd(tableSpan)))
            || (!isRtl && (currentPosition == contentEditor.getEditableText().getSpanStart(tableSpan)))) {
                ret = true;
                break;
            }
        }
        LogUtils.debug(TAG, "isClickOnTableStart ret:" + ret + " clickPosition:" + currentPosition);
        return ret;
    }

    /**
     * Rebuilds a typed span from getSpanProvider. For i == 6, the provider also receives the
     * span's font-size level; every other i passes level -1.
     */
    private void updateSpanFlag(int i, int style, int start, int end, int sizeStart, int sizeEnd, TypedSpan span, boolean isScheduledUri) {
        int level = -1;
        if (i == 6) {
            level = ((NotesFontSizeSpan) span).getLevel();
        }
        TypedSpan typeSpan = getSpanProvider(i, level);
        if (typeSpan != null) {
             // For scheduled URIs, only empty spans are removed and nothing else changes. An empty
             // span is one where start == end.
             if (isScheduledUri) {
                 if (start == end) {
                     try {
                         contentEditor.getEditableText().removeSpan(span);
                         return;
                     } catch (Exception e) {
                         LogUtils.debug(TAG, "---updateSpanFlag FAILED!---" + e);
                         e.printStackTrace();
                         return;
                     }
                 }
                 return;
             }
            try {
                if (start >= end) {
                    return;
                }
                // Replaces the span only when style is 18 and i is outside 6–9. The new span uses
                // flag 34 (SPAN_EXCLUSIVE_INCLUSIVE), so text typed at its end extends it.
                if (style == 18 && i != 7 && i != 8 && i != 9 && i != 6) {
                    contentEditor.getEditableText().removeSpan(span);
                    contentEditor.getEditableText().setSpan(typeSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } catch (Exception e2) {
                LogUtils.debug(TAG, "---updateSpanFlag FAILED!---" + e2);
                e2.printStackTrace();
            }
        }
    }

    private void onCheckButtonClick() {
        int start = contentEditor.getSelectionStart();
        // Each window is exactly as long as its marker (15, 10 and 2 chars), so the substring ends
        // at the cursor. The "> 0" guard keeps the substring start from going negative.
        if (start - 15 > 0 && contentEditor.getText().toString().substring(start - 15, start).contains("__END_OF_PART__")) {
            LogUtils.debug(TAG, "---contains TAG, insert [Enter Key]---");
            contentEditor.getEditableText().insert(start, "\n");
            start++;
        } else if (start - 10 > 0 && contentEditor.getText().toString().substring(start - 10, start).contains("__RECORD__")) {
            LogUtils.debug(TAG, "---contains TAG, insert [Enter Key]---");
            contentEditor.getEditableText().insert(start, "\n");
            start++;
        } else if (start - 2 > 0 && contentEditor.getText().toString().substring(start - 2, start).contains("\u25c0 ") || TableUtils.isCursorAfterTableEnd(contentEditor)) {
            LogUtils.debug(TAG, "---contains TAG, insert [Enter Key]---");
            contentEditor.getEditableText().insert(start, "\n");
            start++;
        }
        // Spans are read after any inserted newline, using the shifted start.
        LeadingMarginSpan[] spans = contentEditor.getEditableText().getSpans(start, contentEditor.getSelectionEnd(), LeadingMarginSpan.class);
        TypedSpan[] checkSpans = contentEditor.getEditableText().getSpans(0, contentEditor.length(), NotesCheckLeadingSpan.class);
        Map<String, String> report = new HashMap<>();
        report.put("status", checkButton.getActiveState() ? "1" : "0");
        StatsReporter.reportCounted(context, "006|002|01|040", StatsReporter.MODE_ONCE, report, null, false);
        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "2");
        applyParagraphStyle(checkButton, spans, checkSpans);
    }

    private void saveNote() {
        saveNoteInfo(false);
    }

    /**
     * Counts as a margin touch when the touch lies in the outer 10% on the trailing side. On a
     * 1080 px wide screen that means x > 972 for LTR, or x < 108 for RTL.
     */
    private boolean isTouchOnMargin(MotionEvent event) {
        return (isRtl
                ? event.getX() < ((double) context.getResources().getDisplayMetrics().widthPixels) * 0.1
                : event.getX() > ((double) context.getResources().getDisplayMetrics().widthPixels) * 0.9)
                ;
    }

    private void updateSpeechDuration() {
        String recordCurTime = NotesStaticUtils.formatDurationMinSec(speechHelper.getRecognizerState());
        LogUtils.verboseIfEnabled(TAG, "<updateSpeechDuration> recordCurTime: " + recordCurTime);
        pageNumberView.setText(recordCurTime);
    }

    /**
     * Turns filled and empty bullet markers into checkbox images with a hanging indent. Notes with
     * a voice path are returned unchanged. If reading that path throws, the method continues.
     */
    private SpannableStringBuilder addFontStyleSpans(SpannableStringBuilder builder) {
        try {
            if (noteData.getNoteInfo().getFontStyle() != null) {
                return builder;
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "---FONT_STYLE_POSITION DOES NOT EXISTS!---");
        }
        Pattern pattern = Pattern.compile(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY);
        String html = builder.toString();
        Matcher matcher = pattern.matcher(builder);
        Bitmap checkedBitmap = createCheckboxBitmap(true);
        Bitmap uncheckedBitmap = createCheckboxBitmap(false);
        // The indent is cursorMode plus the checkbox width. For example, with cursorMode 20 and a
        // 48 px bitmap, wrapped lines start 68 px in.
        int leadingMargin = cursorMode + checkedBitmap.getWidth();
        while (matcher.find()) {
            // Each item runs from its marker to the next newline. If there is no later newline
            // (indexOf gives -1), it runs to the end of the text. The html snapshot stays aligned
            // with the builder because setSpan never changes the characters.
            int nlIndex = html.indexOf("\n", matcher.start());
            if (NoteInfo.BULLET_FILLED.equals(matcher.group())) {
                builder.setSpan(new AlignedImageSpan(editWidget, checkedBitmap, 1), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (nlIndex > matcher.start()) {
                    // Flag 18 (SPAN_INCLUSIVE_INCLUSIVE) lets the indent grow as the item's line
                    // is edited.
                    builder.setSpan(new NotesCheckLeadingSpan(cursorMode, leadingMargin), matcher.start(), nlIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // Only filled markers get a CheckedItemSpan.
                    builder.setSpan(new StrikeThroughSpan(), matcher.start(), nlIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new NotesCheckLeadingSpan(cursorMode, leadingMargin), matcher.start(), html.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    builder.setSpan(new StrikeThroughSpan(), matcher.start(), html.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                builder.setSpan(new AlignedImageSpan(editWidget, uncheckedBitmap, 1), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (nlIndex > matcher.start()) {
                    builder.setSpan(new NotesCheckLeadingSpan(cursorMode, leadingMargin), matcher.start(), nlIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    builder.setSpan(new NotesCheckLeadingSpan(cursorMode, leadingMargin), matcher.start(), html.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return builder;
    }

    /**
     * True when the touch falls more than 10 px plus 16 dp below the bottom of the line holding
     * the offset. For example, at density 3 with a line bottom of 500, the threshold is y > 558. A
     * null editor, event or layout gives false.
     */
    private boolean isClickSpanBelowMargin(int currentLineEnd, MotionEvent e) {
        if (contentEditor == null || e == null) {
            return false;
        }
        Layout layout = contentEditor.getLayout();
        if (layout == null) {
            return false;
        }
        int currentLine = layout.getLineForOffset(currentLineEnd);
        Rect recordSpanRect = new Rect();
        layout.getLineBounds(currentLine, recordSpanRect);
        LogUtils.debug(TAG, "isClickSpanBelowMargin,yPos:" + e.getY() + ",recordSpanRectTop:" + recordSpanRect.top + ",recordSpanRectBottom:" + recordSpanRect.bottom);
        return e.getY() > ((float) (recordSpanRect.bottom + 10 + NotesStaticUtils.dpToPxInt(context, 16)));
    }

    /**
     * Pushes a new mode into every LocationSpan. The call is a no-op when the mode equals the last
     * one applied, which is kept in currentSelection.
     */
    private void updateTableIndent(int newMode) {
        if (contentEditor == null) {
            LogUtils.debug(TAG, "mContent is null, return");
            return;
        }

        if (newMode == currentSelection) {
            return;
        }

        Editable editable = contentEditor.getEditableText();
        int length = contentEditor.getText().length();
        for (LocationSpan tableSpan : editable.getSpans(0, length, LocationSpan.class)) {
            if (tableSpan != null) {
                tableSpan.setMode(newMode);
                // Setting each span again on its own range makes the editor re-layout with the new
                // mode.
                contentEditor.getEditableText().setSpan(tableSpan, contentEditor.getEditableText().getSpanStart(tableSpan), contentEditor.getEditableText().getSpanEnd(tableSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        currentSelection = newMode;
    }

    /**
     * Keeps the fragment's state and noteData's state in step.
     */
    private void setNoteType(String state) {
        currentState = state;
        noteData.setState(state);
    }

    private boolean isWidgetAttached() {
        return (editWidget != null && editWidget.isCurrentFragmentShowing(this));
    }

    /**
     * With an alarm set, this shows a reusable delete/modify list. Without one, it opens the
     * date-time picker after 20 ms. Both paths first hide the keyboard and close other dialogs.
     */
    private void showAlarmSetting(boolean fromWidget) {
        hideSoftKeyboard();
        dismissAllDialogs(0);
        LogUtils.debug(TAG, "---setNotesAlarmTime mNoteInfo.getHasAlarm()=" + noteData.getNoteInfo().getAlarmFlag());
        if (noteData.hasAlarm()) {
            // The dialog is built once, and the same instance is reused on later calls.
            if (this.alarmDialog != null && this.alarmDialog.isShowing()) {
                return;
            }
            if (this.alarmDialog == null) {
                ArrayList<String> items = new ArrayList<>(2);
                items.add(this.context.getString(R.string.delete_title));
                items.add(this.context.getString(R.string.str_modify));
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(editWidget).setPositiveButton(null, null).setNegativeButton(null, null);
                builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 is "delete" and index 1 is "modify", following the order the
                        // items were added.
                        if (which == 0) {
                            StatsReporter.reportCounted(EditWidgetFragment.this.context, "007|004|01|040", StatsReporter.MODE_DAILY, null, null, false);
                            EditWidgetFragment.this.showDiscardDialog();
                            if (EditAction.ACTION_VIEW.equals(EditWidgetFragment.this.currentState)) {
                                EditWidgetFragment.this.alarmChanged = false;
                            }
                        } else if (which == 1) {
                            StatsReporter.reportCounted(EditWidgetFragment.this.context, "007|003|01|040", StatsReporter.MODE_DAILY, null, null, false);
                            Intent intent = new Intent();
                            intent.setClass(EditWidgetFragment.this.editWidget, DateTimePickerActivity.class);
                            Bundle bundle = new Bundle();
                            if (EditWidgetFragment.this.noteData.isStateActive()) {
                                bundle.putLong("alarmTimeMillis", EditWidgetFragment.this.noteData.getNoteInfo().getAlarmTime());
                            } else {
                                // -1 tells the picker there is no active alarm time to preset.
                                bundle.putLong("alarmTimeMillis", -1L);
                            }
                            bundle.putBoolean("isFromModifyClick", true);
                            intent.putExtra("alarmTime", bundle);
                            if (EditWidgetFragment.this.isAdded()) {
                                EditWidgetFragment.this.startActivityWithAnim(intent, fromWidget);
                            }
                            if (EditWidgetFragment.this.currentState == EditAction.ACTION_VIEW) {
                                EditWidgetFragment.this.alarmChanged = false;
                            }
                        }
                    }
                });
                this.alarmDialog = builder.create();
            }
            showDialogSafely(this.alarmDialog);
        } else if (this.messageHandler != null) {
            this.messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(editWidget, DateTimePickerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("alarmTimeMillis", noteId);
                    intent.putExtra("alarmTime", bundle);
                    startActivityWithAnim(intent, fromWidget);
                    if (EditWidgetFragment.this.currentState == EditAction.ACTION_VIEW) {
                        ReportUtils.trackEventVarargs("013|013|01|040", true, "button_style", EditWidgetFragment.this.alarmChanged ? "1" : "2", "edit_status", "1");
                        EditWidgetFragment.this.alarmChanged = false;
                    }
                }
            }, 20L);
        }
    }

    /**
     * Restores toolbar states from the array. Key 9 is the checkbox, keys 1–8 map to the buttons
     * below, and key 6 holds a font-size level. Missing keys read as 0, which means inactive. The
     * checkbox is restored even when formatLayout is null.
     */
    private void restoreStyleState(SparseArray array) {
        boolean isActive = false;
        checkButton.setActiveState((Integer) array.get(9, 0) == 1);
        if (formatLayout != null)  {
            for (int styleNumber = 1; styleNumber <= 9; styleNumber++) {
                isActive = false;
                if ((Integer) array.get(styleNumber, 0) == 1) {
                    isActive = true;
                }
                switch (styleNumber) {
                    case 1:
                        boldButton2.setActiveState(isActive);
                        break;
                    case 2:
                        italicButton.setActiveState(isActive);
                        break;
                    case 3:
                        underlineButton.setActiveState(isActive);
                        break;
                    case 4:
                        strikeButton.setActiveState(isActive);
                        break;
                    case 5:
                        bulletButton2.setActiveState(isActive);
                        break;
                    case 6: {
                        // The level defaults to 1 when key 6 is absent. A value of -1, or the
                        // current progress, leaves the seek bar alone.
                        int level = (Integer) array.get(styleNumber, 1);
                        if (-1 != level && fontSizeSeekBar.getProgress() != level) {
                            fontSizeSeekBar.setProgress(level);
                            break;
                        } else {
                            break;
                        }
                    }
                    case 7:
                        bulletButton.setActiveState(isActive);
                        break;
                    case 8:
                        numberButton2.setActiveState(isActive);
                        break;
                }
            }
        }
    }

    /**
     * Adds a paragraph view to bottomBar2 and makes it the current editor. A negative position
     * appends the view at the end and puts the cursor after the text. Any other value inserts at
     * that child index.
     */
    private void addParagraphView(View layout, int position) {
        LinedEditText et = (LinedEditText) layout.findViewById(R.id.lined_edit_text);
        updateTextSizes();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (currentItem == null) {
            currentItem = new CursorState();
        }
        if (position < 0) {
            String text = et.getText().toString();
            bottomBar2.addView(layout, layoutParams);
            et.setOnTouchListener(touchListener);
            et.setOnLongClickListener(longClickListener);
            et.addTextChangedListener(textWatcher);
            et.setSelection(text.length());
            currentItem.setEditor(et);
            currentItem.setCursor(text.length());
        } else {
            bottomBar2.addView(layout, position, layoutParams);
            et.setOnTouchListener(touchListener);
            et.setOnLongClickListener(longClickListener);
            et.addTextChangedListener(textWatcher);
            et.append("");
            currentItem.setEditor(et);
        }
        // Outside edit and new states, the editor is made non-focusable and shows no cursor.
        if (!stateEdit2.equals(currentState) && !stateNew.equals(currentState)) {
            if (currentItem.getEditor() != null) {
                currentItem.getEditor().setCursorVisible(false);
                currentItem.getEditor().setFocusableInTouchMode(false);
                currentItem.getEditor().setFocusable(false);
            }
        } else if (currentItem.getEditor() != null) {
            currentItem.getEditor().setCursorVisible(true);
            currentItem.getEditor().setFocusableInTouchMode(true);
            currentItem.getEditor().setFocusable(true);
            currentItem.getEditor().requestFocus();
        }
    }

    /**
     * Save is always enabled with more than one paragraph view, and in states other than edit or
     * new. For a single view in edit or new state, it is enabled only if the body or the title has
     * text.
     */
    private void refreshEditState() {
        if (this.bottomBar2.getChildCount() > 1) {
            editWidget.enableTitleSaveButton();
        } else if (stateEdit2.equals(currentState) || stateNew.equals(currentState)) {
            if (this.currentItem.getEditor() != null) {
                if (this.currentItem.getEditor().getText().length() > 0 || titleEditor.getText().length() > 0) {
                    editWidget.enableTitleSaveButton();
                } else {
                    editWidget.disableTitleSaveButton();
                }
            }
        } else {
            editWidget.enableTitleSaveButton();
        }
        dateView.setEnabled(true);
        toolbarLayout.setEnabled(true);
        this.imageView.setEnabled(true);
        backgroundLayout.setEnabled(true);
        btnFont.setClickable(true);
        encryptButton.setClickable(true);
        decryptButton.setClickable(true);
        alarmButton.setEnabled(true);
        btnBullet.setClickable(true);
        btnDrawing.setClickable(true);
    }

    /**
     * Needs 5 MiB (5242880) free for i == 4 and 2 MiB (2097152) otherwise, under the music root
     * path. If storage is not mounted or space is short, the user is told and false is returned.
     */
    private boolean checkDiskSpace(int i) {
        String mDir = FileUtils.getInstance(this.context).getMusicRootPath();
        int mAvailableSize;
        if (!Environment.getExternalStorageState().equals("mounted")) {
            ActivityTracker.showSnackbar(this.context.getString(R.string.string_storage_unavailable));
            return false;
        }
        if (i == 4) {
            mAvailableSize = 5242880;
        } else {
            mAvailableSize = 2097152;
        }
        if (FileUtils.getAvailableSize(mDir) >= mAvailableSize) {
            return true;
        }
        LogUtils.debug(TAG, "isDiskAvailable()---AvailableSize\uff1a" + FileUtils.getAvailableSize(mDir));
        NotesStaticUtils.sendLowMemoryWarning(editWidget, i);
        return false;
    }

    /**
     * Positions outside 0..length are ignored, and the end of the text is allowed.
     */
    private void setContentSelection(int position) {
        try {
            if (position >= 0 && position <= contentEditor.getText().length()) {
                contentEditor.setSelection(position);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "---setNotesSelection FAILED!---" + e);
            e.printStackTrace();
        }
    }

    private void updateFinishState() {
        // Acts only when the note's type matches the widget's current position.
        if (noteData.getType() == editWidget.getCurrentPosition()) {
            if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                editWidget.enableTitleSaveButton();
            } else {
                editWidget.disableTitleSaveButton();
            }
        }
    }

    /**
     * Attaches an image span to each picture marker in the saved content. The marker text stays in
     * place, and only its display changes.
     */
    private void addLoadingImageSpans() {
        Matcher mMatcher = NoteInfo.PICTURE_PATTERN.matcher(noteData.getNoteInfo().getContent());
        int attachmentIndex = 1;
        while (mMatcher.find()) {
            try {
                // The index counts every match from 1 and increases even when the lookup fails, so
                // it follows the order of markers in the content. The log line prints the value
                // after the increment.
                EmptyImageSpan mPhotoSpan = this.attachmentCache.getImageSpan(mMatcher.group().replaceAll("__END_OF_PART__", ""), attachmentIndex++);
                if (mPhotoSpan != null) {
                    LogUtils.debug(TAG, " i = " + attachmentIndex + "  photoSpan = " + mPhotoSpan.getSourceName());
                    contentEditor.getEditableText().setSpan(mPhotoSpan, mMatcher.start(), mMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (LanguageUtils.isSimplifiedChinese()) {
                    contentEditor.getEditableText().setSpan(new AlignedImageSpan(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.screenshot_expired)), mMatcher.start(), mMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    contentEditor.getEditableText().setSpan(new AlignedImageSpan(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.screenshot_expired_eng)), mMatcher.start(), mMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "<addLoadingImageSpan> Exception e: " + e);
                e.printStackTrace();
                int textLength = -1;
                if (contentEditor != null) {
                    textLength = contentEditor.length();
                }
                ReportUtils.reportCode(406, "addLoadingImageSpan error, text length: " + textLength + ", Exception: " + ReportUtils.getErrorMessage(e));
            }
        }
    }
    private Dialog dialog3;
    private String exportFileName;
    private boolean isCameraPending = false;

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
        attachmentLoader.addNotExistRecordSpan(recordInfo);
    }

    private void encryptNote() {
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getNoteId());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", Integer.valueOf(1));
        values.put("dirty", Integer.valueOf(1));
        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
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
            long calender = noteData.getNoteInfo().getAlarmTime();
            if (calender > 0) {
                CalendarManager.getInstance(context).submitSyncTask(new AlarmInfo(3, ContentUris.parseId(uri)));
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
            bottomSheetItems.add(new BottomSheetListDialog.BottomSheetItem(1, context.getString(R.string.add_gallery_popupwindoww), R.drawable.ic_vigour_note_insert_image_outline));
            bottomSheetItems.add(new BottomSheetListDialog.BottomSheetItem(2, context.getString(R.string.pensignature), R.drawable.ic_vigour_note_scrawl_outline));
            bottomSheetItems.add(new BottomSheetListDialog.BottomSheetItem(0, context.getString(R.string.add_camera_popupwindoww), R.drawable.ic_vigour_note_insert_camera_outline));
            dialog2 = new BottomSheetListDialog(editWidget, bottomSheetItems, itemSelectListener);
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
                            String time = noteData.getNoteInfo().date;

                            String creationTime = time;
                            // createDate must start with yyyyMMdd. This turns it into yyyy.MM.dd,
                            // and substring(5, 10) below keeps only MM.dd.
                            creationTime = creationTime.substring(0, 4) + "." + creationTime.substring(4, 6) + "." + creationTime.substring(6, 8);
                            String creationHour = DateUtils.formatDateTime(context, noteData.getNoteInfo().getCreatedTime(), DateUtils.FORMAT_SHOW_TIME);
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
                            // The completion message is sent only when the write succeeded and
                            // the handler is still there (onDestroyView drops it). Any pending copy
                            // is removed first so only one is queued. The progress dialog is
                            // dismissed in both cases.
                            Handler handler = messageHandler;
                            if (result && handler != null) {
                                handler.removeMessages(2);
                                handler.sendEmptyMessage(2);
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
                        recordInfo.themeType = orientation;
                        recordSpan.setRecord(recordInfo);
                        recordSpan.setAnimating(false);
                        String recordName = getRecordPlaceholder();
                        Editable content = contentEditor.getEditableText();
                        content.setSpan(recordSpan, recordInfo.startPos, recordInfo.startPos + recordName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        LogUtils.debug("EditWidgetFragment", "---fixToDesktop---id:" + noteData.getNoteInfo().getNoteId());
        // The widget id is recorded with the elapsed-realtime clock before the broadcast is sent.
        WidgetAddHelper.getInstance().addAddedWidget((int) noteData.getNoteInfo().getNoteId(), SystemClock.elapsedRealtime());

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

        intent.putExtra("note_id", noteData.getNoteInfo().getNoteId());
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
    private RelativeLayout editBottomRoot;
        private ImageBt btnBold;
        private String tempPhotoPath;
    private File currentFile;

    private void addPicturesFromGallery(ArrayList<Uri> uris, int index, int count) {
        ArrayList<ThreadPoolUtils.BackgroundTask> tasks = new ArrayList<>();
        for (; index < count; index++) {
            LogUtils.debug(TAG, "----addPictureFormGallary---i:" + index);
            // The loop advances the index parameter itself, so each task captures its own copy.
            int finalIndex = index;
            // Each picture is copied in the background, then inserted into the editor on completion
            tasks.add(new ThreadPoolUtils.BackgroundTask<Triple<String, EmptyImageSpan, String>>() {
                @Override
                public Triple<String, EmptyImageSpan, String> compute() {
                    String picturePath = NotesStaticUtils.getImageRealPathFromUri(EditWidgetFragment.this.editWidget, uris, finalIndex);
                    LogUtils.debug(TAG, "addPictureFormGallary: finalI = " + finalIndex + " path=" + picturePath);
                    String copyPath = null;
                    if (picturePath != null) {
                        // A null result leaves imageSpan null and targetPath "", so onEnd falls
                        // back to addPictureSpan.
                        Triple result = EditWidgetFragment.this.attachmentCache.loadImageSpan(picturePath, 4, 8);
                        EmptyImageSpan imageSpan;
                        if (result != null) {
                            imageSpan = (EmptyImageSpan) result.first;
                        } else {
                            imageSpan = null;
                        }
                        String targetPath;
                        if (result != null) {
                            targetPath = (String) result.second;
                        } else {
                            targetPath = "";
                        }
                        if (imageSpan != null) {
                            copyPath = imageSpan.getSourceName();
                        }
                        LogUtils.debug(TAG, "cpoyPath=" + copyPath);
                        AsyncBitmapLoader bitmapUtils = new AsyncBitmapLoader(EditWidgetFragment.this.context, picturePath, copyPath);
                        // The bitmap only decides whether the file is copied. loadIntoCache fills
                        // GalleryBitmapCache when the picture is not there yet.
                        Bitmap pic = GalleryBitmapCache.getInstance().getBitmap(picturePath);
                        if (pic == null) {
                            bitmapUtils.loadIntoCache();
                            pic = GalleryBitmapCache.getInstance().getBitmap(picturePath);
                        } else if (pic != null && !pic.isRecycled()) {
                            LogUtils.debug(TAG, "pic != null");
                        }
                        if (pic != null && targetPath != null) {
                            FileUtils.getInstance(EditWidgetFragment.this.context);
                            LogUtils.debug(TAG, "addPictureFormGallary: photoPath=" + targetPath);
                            FileUtils.copyFile(new File(picturePath), new File(targetPath));
                        } else if (pic == null) {
                            LogUtils.error(TAG, "pic is null");
                        } else if (targetPath == null) {
                            LogUtils.error(TAG, "photoPath is null");
                        }
                        // Held in a local so the thumbnail job uses this picture's target path.
                        String thumbPath = targetPath;
                        ThreadPoolUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                NotesStaticUtils.createThumbPictures(EditWidgetFragment.this.context, thumbPath);
                            }
                        });
                        return new Triple<>(copyPath, imageSpan, picturePath);
                    }
                    return null;
                }

                @Override
                protected void deliver(Triple<String, EmptyImageSpan, String> result) {
                    LogUtils.debug(TAG, "onEnd start " + finalIndex);
                    LogUtils.debug(TAG, "onEnd start result = " + result);
                    if (result != null) {
                        String copyPath = result.first;
                        EmptyImageSpan imageSpan = result.second;
                        String picturePath = result.third;
                        Editable editable = EditWidgetFragment.this.contentEditor.getEditableText();
                        int spanStart = 0;
                        int selectionStart = EditWidgetFragment.this.contentEditor.getSelectionStart();
                        // A line break is put in front unless the character before the cursor is
                        // already "\n". In that case the span starts at 1 and selectionStart moves
                        // past that break.
                        int previousPos = selectionStart - 1;
                        String partText;
                        int partEnd;
                        // The last picture of the batch also gets a trailing line break
                        if (previousPos >= 0 && "\n".equals(EditWidgetFragment.this.contentEditor.getText().toString().substring(previousPos, selectionStart))) {
                            // totalParts decides which index counts as last. Only when it is 0
                            // does count - 1 of this batch serve.
                            if (finalIndex != EditWidgetFragment.this.totalParts - 1 && (EditWidgetFragment.this.totalParts != 0 || finalIndex != count - 1)) {
                                partText = "__END_OF_PART__" + copyPath + "__END_OF_PART__";
                                partEnd = partText.length();
                            } else {
                                partText = "__END_OF_PART__" + copyPath + "__END_OF_PART__\n";
                                // partEnd leaves the trailing "\n" outside the span. For copyPath
                                // "IMG_1.jpg" with a leading break, the text is 41 chars and the
                                // span runs 1..40.
                                partEnd = partText.length() - 1;
                            }
                        } else {
                            if (finalIndex != EditWidgetFragment.this.totalParts - 1 && (EditWidgetFragment.this.totalParts != 0 || finalIndex != count - 1)) {
                                partText = "\n__END_OF_PART__" + copyPath + "__END_OF_PART__";
                                partEnd = partText.length();
                            } else {
                                partText = "\n__END_OF_PART__" + copyPath + "__END_OF_PART__\n";
                                partEnd = partText.length() - 1;
                            }
                            selectionStart++;
                            spanStart = 1;
                        }
                        if (imageSpan != null) {
                            SpannableString spannable = new SpannableString(partText);
                            // The flag is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge
                            // stays outside the picture span.
                            spannable.setSpan(imageSpan, spanStart, partEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // With no selection (-1), the picture is appended at the end of the
                            // text.
                            if (EditWidgetFragment.this.contentEditor.getSelectionStart() >= 0) {
                                LogUtils.debug(TAG,
                                        "---insert [Enter Key]=" + partText + "---SelectionStart="
                                        + EditWidgetFragment.this.contentEditor.getSelectionStart());
                                editable.insert(EditWidgetFragment.this.contentEditor.getSelectionStart(), spannable);
                            } else {
                                LogUtils.debug(TAG, "---insert [Enter Key] 2=" + partText + "---");
                                editable.insert(EditWidgetFragment.this.contentEditor.getText().length(), spannable);
                            }
                        } else if (LanguageUtils.isSimplifiedChinese()) {
                            EditWidgetFragment.this.addPictureSpan(ImageSpanLoader.getFileName(picturePath), BitmapFactory.decodeResource(EditWidgetFragment.this.getResources(), 2131231256));
                        } else {
                            EditWidgetFragment.this.addPictureSpan(ImageSpanLoader.getFileName(picturePath), BitmapFactory.decodeResource(EditWidgetFragment.this.getResources(), 2131231257));
                        }
                        // selectionStart was read before the insert, so it points at the first
                        // marker character of the inserted part.
                        EditWidgetFragment.this.clearCurrentParagraphSpan(selectionStart, selectionStart);
                        EditWidgetFragment.this.updateFinishState();
                    } else {
                        // doInBackground returns null only when no path could be resolved for this
                        // URI.
                        ActivityTracker.showSnackbar(EditWidgetFragment.this.context.getString(2131755408));
                    }
                }
            });
        }
        ThreadPoolUtils.executeBatch(tasks, editWidget);
    }

    private String getSpannedText(int start, int end, Editable editable) {
        return attachmentLoader.getAllStyleSpanPosition(start, end, editable);
    }

    /**
     * Counts picture markers. The lazy .*? keeps adjacent markers apart, and '.' does not cross
     * line breaks. With 50 or more present it shows the limit message and refuses; otherwise
     * checkDiskSpace(msg) decides. The count is left in scrollOffset.
     */
    private boolean canInsertPicture(int msg) {
        String htmlStr = contentEditor.getText().toString();
        Pattern pattern = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(htmlStr);
        scrollOffset = 0;
        while (matcher.find()) {
            ++scrollOffset;
        }

        if (scrollOffset >= 50) {
            ActivityTracker.showSnackbar(context.getString(2131755498, 50));
            return false;
        }
        return checkDiskSpace(msg);
    }

    /**
     * A negative top or bottom leaves that margin as it is, so -1 changes only the other side.
     */
    private void setScrollMargins(int top, int bottom) {
        LogUtils.debug(TAG, "<setScrollMargin> top:" + top + ", bottom:" + bottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (top >= 0) {
            layoutParams.topMargin = top;
        }
        if (bottom >= 0) {
            layoutParams.bottomMargin = bottom;
        }
        scrollView.setLayoutParams(layoutParams);
    }

    /**
     * Runs on the calling thread: it loads the bitmap, copies the file to attachmentCache's base
     * path and inserts the picture part at the cursor. Only thumbnail creation goes to the pool.
     */
    private void addPictureFromScanner(String path) {
        LogUtils.debug(TAG, "addPictureFormScanner  picturePath=" + path);
        if (path != null) {
            String pictureName = path;
            currentFile = new File(path);
            EmptyImageSpan emptyImageSpan = attachmentCache.createImageSpan(pictureName, 4, 8);
            photoPath = attachmentCache.getBasePath();
            String cpoyPath = null;
            if (emptyImageSpan != null) {
                cpoyPath = emptyImageSpan.getSourceName();
            }
            LogUtils.debug(TAG, "cpoyPath=" + cpoyPath);
            AsyncBitmapLoader bitmapUtils = new AsyncBitmapLoader(context, pictureName, cpoyPath);
            Bitmap pic = GalleryBitmapCache.getInstance().getBitmap(pictureName);
            if (pic == null) {
                bitmapUtils.loadIntoCache();
                pic = GalleryBitmapCache.getInstance().getBitmap(pictureName);
            } else if (pic != null && !pic.isRecycled()) {
                LogUtils.debug(TAG, "pic != null");
            }
            if (pic != null && photoPath != null) {
                FileUtils.getInstance(context);
                LogUtils.debug(TAG, "addPictureFormScanner: mPhotoPath=" + photoPath);
                FileUtils.copyFile(new File(pictureName), new File(photoPath));
            } else if (pic == null) {
                LogUtils.error(TAG, "pic is null");
            } else if (photoPath == null) {
                LogUtils.error(TAG, "mPhotoPath is null");
            }
            // The runnable reads the photoPath field when it runs, not when it is queued.
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    NotesStaticUtils.createThumbPictures(context, photoPath);
                }
            });
            Editable editable = contentEditor.getEditableText();
            int selectionStart = 0;
            int selectionEnd = contentEditor.getSelectionStart();
            String fileName;
            if (photoPath != null) {
                if (emptyImageSpan != null) {
                    File file = new File(photoPath);
                    // Nothing is inserted unless the copied file exists at photoPath.
                    if (file.exists()) {
                        LogUtils.debug(TAG, "addPictureFormScanner  mSelectionStart=" + selectionEnd);
                        SpannableString imageSpan;
                        int partEnd;
                        // Both forms end in "\n" and the span leaves it out. After a "\n" the span
                        // covers 0..length-1; otherwise it covers 1..length-1 to skip the leading
                        // break.
                        if (selectionEnd - 1 >= 0 && "\n".equals(contentEditor.getText().toString().substring(selectionEnd - 1, selectionEnd))) {
                            fileName = file.getName();
                            String tempText = "__END_OF_PART__" + fileName + "__END_OF_PART__" + "\n";
                            imageSpan = new SpannableString(tempText);
                            partEnd = tempText.length() + selectionStart - 1;
                        } else {
                            fileName = file.getName();
                            String tempText = "\n__END_OF_PART__" + fileName + "__END_OF_PART__" + "\n";
                            imageSpan = new SpannableString(tempText);
                            partEnd = tempText.length() + selectionStart + 1 - 2;
                            ++selectionEnd;
                            selectionStart = 1;
                        }

                        imageSpan.setSpan(emptyImageSpan, selectionStart, partEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (contentEditor.getSelectionStart() >= 0) {
                            LogUtils.debug(TAG, "---insert [Enter Key] 3=---SelectionStart=" + contentEditor.getSelectionStart());
                            editable.insert(contentEditor.getSelectionStart(), imageSpan);
                        } else {
                            LogUtils.debug(TAG, "---insert [Enter Key] 4=---");
                            editable.insert(contentEditor.getText().length(), imageSpan);
                        }

                        // selectionEnd was moved past the leading break, so it points at the first
                        // marker character.
                        clearCurrentParagraphSpan(selectionEnd, selectionEnd);
                    }
                } else {
                    if (LanguageUtils.isSimplifiedChinese()) {
                        LogUtils.debug(TAG, "emptyImageSpan == nullmPhotoPath=" + photoPath);
                        addPictureSpan(ImageSpanLoader.getFileName(photoPath), BitmapFactory.decodeResource(this.getResources(), 2131231256));
                        TraceLogger.logEvent("WidgetAddPictureFormScanner", "NullPointerException");
                    } else {
                        LogUtils.debug(TAG, "emptyImageSpan == nullmPhotoPath=" + photoPath);
                        addPictureSpan(ImageSpanLoader.getFileName(photoPath), BitmapFactory.decodeResource(this.getResources(), 2131231257));
                        TraceLogger.logEvent("WidgetAddPictureFormScanner", "NullPointerException");
                    }
                }
            }
        }
    }

    private Bitmap createCheckboxBitmap(boolean checked) {
        return attachmentLoader.getCheckBitmap(checked);
    }

    /**
     * Stores styleType as the note color and sets matching backgrounds. Styles 1, 3 and 4 change
     * backgroundLayout; the rest change bottomExtra. Any other value, including 2, is stored as 5
     * with style 5's background.
     */
    private void applyStyleBackground(int styleType) {
        switch (styleType) {
            case 1:
                noteData.setColor(1);
                backgroundLayout.setBackgroundResource(2131231513);
                break;
            case 3:
                noteData.setColor(3);
                backgroundLayout.setBackgroundResource(2131231512);
                break;
            case 4:
                noteData.setColor(4);
                backgroundLayout.setBackgroundResource(2131231246);
                break;
            case 5:
                noteData.setColor(5);
                // Styles 5 and 11 choose their background by NotesStaticUtils.sIsApi33Allowed.
                if (NotesStaticUtils.sIsApi33Allowed) {
                    bottomExtra.setBackgroundResource(2131231518);
                } else {
                    bottomExtra.setBackgroundResource(2131231516);
                }
                break;
            case 6:
                noteData.setColor(6);
                bottomExtra.setBackgroundResource(2131231523);
                break;
            case 7:
                noteData.setColor(7);
                bottomExtra.setBackgroundResource(2131231514);
                bulletIcon.setBackgroundResource(2131231524);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bulletIcon.getLayoutParams();
                // bottomBarHeight is applied as a raw pixel margin, not scaled by display density.
                params.bottomMargin = bottomBarHeight;
                bulletIcon.setLayoutParams(params);
                break;
            case 8:
                noteData.setColor(8);
                bottomExtra.setBackgroundResource(2131231513);
                checkIcon.setBackgroundResource(2131231532);
                closeIcon.setBackgroundResource(2131231528);
                bulletIcon.setBackgroundResource(2131231527);
                break;
            case 9:
                noteData.setColor(9);
                closeIcon.setBackgroundResource(2131231522);
                bulletIcon.setBackgroundResource(2131231521);
                break;
            case 10:
                noteData.setColor(10);
                bottomExtra.setBackgroundResource(2131231534);
                break;
            case 11:
                noteData.setColor(11);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    bottomExtra.setBackgroundResource(2131231519);
                } else {
                    bottomExtra.setBackgroundResource(2131231517);
                }
                break;
            case 12:
                noteData.setColor(12);
                bottomExtra.setBackgroundResource(2131231510);
                break;
            case 13:
                noteData.setColor(13);
                bottomExtra.setBackgroundResource(2131231509);
                break;
            case 14:
                noteData.setColor(14);
                bottomExtra.setBackgroundResource(2131231511);
                break;
            case 15:
                noteData.setColor(15);
                bottomExtra.setBackgroundResource(2131231508);
                break;
            default:
                noteData.setColor(5);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    bottomExtra.setBackgroundResource(2131231518);
                } else {
                    bottomExtra.setBackgroundResource(2131231516);
                }
                break;
        }
    }

    /**
     * Covers every occurrence of iconName, overlapping ones included, since the search resumes at
     * a + 1. Example: a marker at 0 whose name "IMG_1.jpg" is found at 15 gets a span 0..39.
     */
    private void addPictureSpan(String iconName, Bitmap bitmap) {
        if (iconName == null) {
            LogUtils.error(TAG, "pictureName is null,return!");
            return;
        }
        Editable diaryEditable = contentEditor.getEditableText();
        int a = diaryEditable.toString().indexOf(iconName);
        while (-1 != a) {
            try {
                // The span also covers the surrounding "__END_OF_PART__" markers (15 chars each)
                AlignedImageSpan alignedImageSpan = new AlignedImageSpan(context, bitmap);
                diaryEditable.setSpan(alignedImageSpan, a - 15, iconName.length() + a + 15,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                a = diaryEditable.toString().indexOf(iconName, a + 1);
            } catch (Exception e) {
                LogUtils.debug(TAG, "---addPictureImageSpan FAILED---mContent=");
                e.printStackTrace();
                break;
            }
        }
    }


    /**
     * True only when the touch is right of 85% of the screen width, compatTouchMode is on, exactly
     * one character is selected, and y is more than 30 px below the bottom of the line holding
     * cursorStart. With widthPixels 1080, x must exceed 918.
     */
    private boolean isTapBelowLastLine(float x, float y, int cursorStart, int cursorEnd) {
        DisplayMetrics d = context.getResources().getDisplayMetrics();
        if (x <= (double) d.widthPixels * 0.85 || !compatTouchMode
                || cursorEnd - cursorStart != 1) {
            return false;
        } else {
            TextView widget = contentEditor;
            Layout layout = widget.getLayout();
            // Before the first layout pass there is no Layout, so the tap is not treated as below.
            if (layout == null) {
                return false;
            } else {
                Rect boundsOfLastLine = new Rect();
                int topOfLastCursorLine = layout.getLineForOffset(cursorStart);
                layout.getLineBounds(topOfLastCursorLine, boundsOfLastLine);
                return y > (float) (boundsOfLastLine.bottom + 30);
            }
        }
    }

    /**
     * In dark mode, mode 5 is handled as mode 9. Mode 9 selects the
     * alternate icons and text color and sets isPlaying. Every other mode uses the default set,
     * and mode 5 only changes the bar backgrounds.
     */
    private void applyEditMode(int editMode) {
        if (NotesStaticUtils.isDarkMode(context) && 5 == editMode) {
            editMode = 9;
        }
        if (9 != editMode) {
            isPlaying = false;
            alarmButton2.setImageResource(2131231650);
            checkButton.setImageResource(2131231570);
            btnBold.setImageResource(NotesStaticUtils.sIsApi33Allowed
                    ? 2131231633
                    : 2131231634);
            alarmButton.setImageResource(NotesStaticUtils.sIsApi33Allowed
                    ? 2131231572
                    : 2131231573);
            encryptButton.setImageResource(2131231581);
            decryptButton.setImageResource(2131231601);
            addButton.setImageResource(2131231604);
            btnFont.setImageResource(2131231626);
            // The negated test picks the same icon as alarmButton above.
            btnBullet.setImageResource(!NotesStaticUtils.sIsApi33Allowed
                    ? 2131231573
                    : 2131231572);
            btnDrawing.setImageResource(2131231644);
            btnIndent.setImageResource(2131231614);
            recordButton.setImageResource(2131231636);
            btnLink.setImageResource(2131231643);
            if (5 == editMode) {
                bottomLayout.setBackgroundResource(2131231678);
                alignLayout.setBackgroundResource(2131231678);
            } else {
                bottomLayout.setBackgroundResource(2131231677);
                alignLayout.setBackgroundResource(2131231677);
            }
            btnDrawing.setTextColor(context.getResources().getColor(2131100496, null));
            decryptButton.setTextColor(context.getResources().getColor(2131100496, null));
            encryptButton.setTextColor(context.getResources().getColor(2131100496, null));
            btnFont.setTextColor(context.getResources().getColor(2131100496, null));
            alarmButton2.setTextColor(context.getResources().getColor(2131100496, null));
            alarmButton.setTextColor(context.getResources().getColor(2131100496, null));
            btnBold.setTextColor(context.getResources().getColor(2131100496, null));
            btnBullet.setTextColor(context.getResources().getColor(2131100496, null));
            btnIndent.setTextColor(context.getResources().getColor(2131100496, null));
            recordButton.setTextColor(context.getResources().getColor(2131100496, null));
            addButton.setTextColor(context.getResources().getColor(2131100496, null));
            btnLink.setTextColor(context.getResources().getColor(2131100496, null));
        } else {
            isPlaying = true;
            alarmButton2.setImageResource(2131231651);
            checkButton.setImageResource(2131231571);
            btnBold.setImageResource(2131231635);
            alarmButton.setImageResource(2131231574);
            encryptButton.setImageResource(2131231582);
            decryptButton.setImageResource(2131231602);
            addButton.setImageResource(2131231605);
            btnFont.setImageResource(2131231627);
            btnBullet.setImageResource(2131231574);
            btnDrawing.setImageResource(2131231645);
            btnIndent.setImageResource(2131231615);
            recordButton.setImageResource(2131231637);
            btnLink.setImageResource(2131231631);
            bottomLayout.setBackgroundResource(2131231679);
            alignLayout.setBackgroundResource(2131231679);
            btnDrawing.setTextColor(context.getResources().getColor(2131100528, null));
            decryptButton.setTextColor(context.getResources().getColor(2131100528, null));
            encryptButton.setTextColor(context.getResources().getColor(2131100528, null));
            btnFont.setTextColor(context.getResources().getColor(2131100528, null));
            alarmButton2.setTextColor(context.getResources().getColor(2131100528, null));
            alarmButton.setTextColor(context.getResources().getColor(2131100528, null));
            btnBold.setTextColor(context.getResources().getColor(2131100528, null));
            btnBullet.setTextColor(context.getResources().getColor(2131100528, null));
            btnIndent.setTextColor(context.getResources().getColor(2131100528, null));
            recordButton.setTextColor(context.getResources().getColor(2131100528, null));
            addButton.setTextColor(context.getResources().getColor(2131100528, null));
            btnLink.setTextColor(context.getResources().getColor(2131100528, null));
        }
    }


    /**
     * Puts an unchecked bullet at the head of every line the selection touches. Lines that already
     * start with an empty or filled bullet are skipped. isInsertingCheckbox is true only while
     * these inserts run.
     */
    private void addSelectionCheckboxes(int selectionStart, int selectionEnd) {
        Bitmap subScriptChar = createCheckboxBitmap(false);
        isInsertingCheckbox = true;
        int previousPos = selectionStart - 1;
        int searchPos = 2;
        // With two or more characters before the cursor, the search starts at the newline that
        // ends the previous line, so the loop handles the cursor's own line. A result of -1 means
        // the cursor is on the first line.
        if (previousPos > 0) {
            searchPos = contentEditor.getEditableText().toString().lastIndexOf("\n", previousPos);
        } else if (selectionStart == 1 && contentEditor.getEditableText().toString().charAt(0) == '\n') {
            LogUtils.debug(TAG, "---insert TAG_UNCHECKED, addSelectionCheckbox---");
            contentEditor.getEditableText().insert(1, NoteInfo.BULLET_EMPTY);
            contentEditor.getEditableText().setSpan(new AlignedImageSpan(editWidget, subScriptChar, 1), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            searchPos = -1;
        }

        LogUtils.debug(TAG, "---addSelectionCheckbox---searchStart=" + searchPos + " selectionEnd=" + selectionEnd);
        // First-line case: the bullet goes at offset 0 and the scan resumes after it.
        if (searchPos == -1) {
            LogUtils.debug(TAG, "---insert TAG_UNCHECKED, addSelectionCheckbox 2---");
            contentEditor.getEditableText().insert(0, NoteInfo.BULLET_EMPTY);
            contentEditor.getEditableText().setSpan(new AlignedImageSpan(editWidget, subScriptChar, 1), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchPos = 1;
        }

        // Example: for "a\nb\nc" selected 0..5, bullets land at 0, then 3, then 6, since each
        // insert shifts the rest right. The scan stops when no newline follows offset 7.
        int beginLine;
        // Every inserted or skipped checkbox shifts the selection end by one character
        for (; searchPos < selectionEnd; searchPos = beginLine + 1, selectionEnd++) {
            beginLine = contentEditor.getEditableText().toString().indexOf("\n", searchPos) + 1;
            // Stops when no newline is left, or when the next line starts past the selection.
            if (beginLine <= 0 || beginLine > selectionEnd) {
                break;
            }

            // A trailing newline gives beginLine == length, which still gets a bullet at the very
            // end.
            if (beginLine < contentEditor.length()) {
                // Bullets are compared as one-character substrings and their spans cover one
                // character, so BULLET_EMPTY and BULLET_FILLED must each stay a single character.
                String lineHead = contentEditor.getText().toString().substring(beginLine, beginLine + 1);
                if (NoteInfo.BULLET_EMPTY.equals(lineHead) || NoteInfo.BULLET_FILLED.equals(contentEditor.getText().toString().substring(beginLine, beginLine + 1))) {
                    continue;
                }
            }
            LogUtils.debug(TAG, "---insert TAG_UNCHECKED, addSelectionCheckbox 3---");
            contentEditor.getEditableText().insert(beginLine, NoteInfo.BULLET_EMPTY);
            contentEditor.getEditableText().setSpan(new AlignedImageSpan(editWidget, subScriptChar, 1), beginLine, beginLine + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        isInsertingCheckbox = false;
    }

    /**
     * Returns the first TableSpan, in getSpans order, whose range holds the character offset under
     * the touch. Returns null when none does.
     */
    private TableSpan findTableSpanAt(MotionEvent ev) {
        TableSpan[] spans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(), TableSpan.class);
        int pntOffset = contentEditor.getOffsetForPosition(ev.getX(), ev.getY());

        for (TableSpan span : spans) {
            int start = contentEditor.getEditableText().getSpanStart(span);
            int end = contentEditor.getEditableText().getSpanEnd(span);
            boolean lenient = compatTouchMode;
            // A span matches when the touch offset lies in [start, end]. In compatTouchMode the
            // offset just before the span also counts (pntOffset + 1 in range), so for a span at
            // 10..20 an offset of 9 matches. Without that mode a negative offset never matches.
            if ((lenient || pntOffset < 0 || pntOffset < start || pntOffset > end)
                    && (!lenient || pntOffset + 1 < start || pntOffset + 1 > end)
                    && (!lenient || pntOffset < start || pntOffset > end)) {
                continue;
            }
            LogUtils.debug(TAG, "is click on table");
            return span;
        }
        return null;
    }
    private Uri imageUri;
    private LinearLayout bottomBarL;
    private RelativeLayout contentLayout;
    private boolean isTakingPhoto = false;
    private int cursorPosition = -1;
    private String cachedText = null;
    private boolean isPicking = false;
    private int llPosition = -1;
    private int pendingStart = 0;
    private int pendingEnd = 0;

	private boolean isTouchWithinLine(float touchY, int start, int end) {
		// The check only applies in dark mode to a one-character range; every other range counts
		// as a hit.
		if (isRtlLayout && end - start == 1) {
			Layout layout = this.contentEditor.getLayout();
			if (layout == null) {
				return false;
			}
			Rect rect = new Rect();
			layout.getLineBounds(layout.getLineForOffset(start), rect);
			// A touch above the bottom of that character's line is treated as outside it.
			if (touchY < ((float) rect.bottom)) {
				return false;
			}
		}
		return true;
	}

	private void updateScrollMarginForState(int state) {
		int bottomBarHeight2;
		// A locked note uses 35 dp in place of bottomBarHeight. Example: state 7 at density 3
		// gives 105 + 225 = 330 px.
		if (isLocked) {
			bottomBarHeight2 = NotesStaticUtils.dpToPxInt(context, 35);
		} else {
			bottomBarHeight2 = bottomBarHeight;
		}
		switch (state) {
			case 6:
				// States 6 to 10 use fixed margins. Only state 7 adds the bottom bar height.
				setScrollMargins(NotesStaticUtils.dpToPxInt(context, 0), NotesStaticUtils.dpToPxInt(context, 124));
				return;
			case 7:
				LogUtils.debug("EditWidgetFragment", "---setSkinScrollMargin leaf, is alarm visible:" + (toolbarLayout.getVisibility() == View.VISIBLE));
				setScrollMargins(NotesStaticUtils.dpToPxInt(context, 0), bottomBarHeight2 + NotesStaticUtils.dpToPxInt(context, 75));
				return;
			case 8:
				setScrollMargins(NotesStaticUtils.dpToPxInt(context, 24), NotesStaticUtils.dpToPxInt(context, 110));
				return;
			case 9:
				setScrollMargins(NotesStaticUtils.dpToPxInt(context, 0), NotesStaticUtils.dpToPxInt(context, 158));
				return;
			case 10:
				setScrollMargins(NotesStaticUtils.dpToPxInt(context, 0), NotesStaticUtils.dpToPxInt(context, 185));
				return;
			default:
				// bottomBarHeight is passed here without any dp conversion.
				setScrollMargins(0, bottomBarHeight2);
				return;
		}
	}

	private void insertTable() {
		// The dialogs and the keyboard are closed and edit mode is left before the limit checks,
		// so they are gone even if the insert is refused.
		dismissAllDialogs(0);
		hideSoftKeyboard();
		switchToEditMode(false, true);
		if (!canInsertPicture(3)) {
			return;
		}
		if (TableUtils.isTableLimitReached(this.context, this.contentEditor)) {
			LogUtils.debug("EditWidgetFragment", "insert a new NotesTableSpan, exceed 50 tables");
			return;
		}
		// The flag stops a second launch while one is already in progress. cursorPosition is reset
		// so that no stale insert position is used.
		if (!isActivityLaunching) {
			isActivityLaunching = true;
			ComponentManager.getManager(1, this).reset();
			cursorPosition = -1;
		}
	}

	private void jumpToPhoto(String pictureName) {
		if (pictureName == null) {
			return;
		}
		LogUtils.debug("EditWidgetFragment", "<jumpToPhoto> onTouch : pictureName=" + pictureName);
		FileUtils instance = FileUtils.getInstance(this.context);
		this.photoPath = instance.getPhotoFilePath(".vivoNotes") + "/" + pictureName;
		this.currentFile = new File(this.photoPath);
		if (!this.currentFile.exists()) {
			// Fall back to the thumbnail when the original picture is missing
			String str2 = this.photoPath;
			if (str2.contains("_gallery")) {
				this.currentFile = new File(str2.replace("_gallery", "_gallery_thumb"));
			} else if (str2.contains("_camara")) {
				this.currentFile = new File(str2.replace("_camara", "_camara_thumb"));
			}
		}
		File file = this.currentFile;
		if (file != null && file.exists() && this.currentFile.isFile()) {
			// For a drawing, the path is rebuilt from the name, which drops the thumbnail fallback
			// above. A "_tuya_thumb" name is mapped to "_tuya" so the editor opens the full
			// drawing.
			if (this.photoPath.contains("_tuya")) {
				this.photoPath = instance.getPhotoFilePath(".vivoNotes") + "/" + pictureName;
				this.currentFile = new File(this.photoPath);
				if (this.photoPath.contains("_tuya_thumb")) {
					this.photoPath = this.photoPath.replace("_tuya_thumb", "_tuya");
					this.currentFile = new File(this.photoPath);
				}
				// A locked note asks for confirmation instead of opening the drawing editor.
				if (isLocked) {
					showConfirmDialog();
				} else if (!isActivityLaunching) {
					isActivityLaunching = true;
					Intent intent = new Intent();
					intent.setClass(editWidget, TuyaActivity.class);
					intent.setData(Uri.fromFile(this.currentFile));
					intent.putExtra("tuya", this.photoPath);
					intent.putExtra("isEncrypted", this.isEncrypted);
					intent.putExtra("id", NotesStaticUtils.parseUriId(this.noteUri));
					startActivityForResult(intent, 6);
				}
			} else if (SystemProperties.getBoolean("sys.super_power_save", false)) {
				ActivityTracker.showSnackbar(context.getString(R.string.super_power_save_toast));
			} else if (!isActivityLaunching) {
				isActivityLaunching = true;
				Intent intent2 = new Intent();
				intent2.setAction("com.vivo.gallery.ACTION_VIEW");
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				Uri fromFile = Uri.fromFile(this.currentFile);
				// From API 29 the gallery gets a FileProvider uri with read permission instead of
				// a file uri.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					fromFile = instance.createPhotoFileProviderUri(this.editWidget, intent2, this.currentFile, 1);
					intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					intent2.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
				}
				intent2.setDataAndType(fromFile, "image/*");
				// Hand the gallery every picture of the note so it can page through them
				Bundle bundle = new Bundle();
				ArrayList<String> arrayList = new ArrayList<>();
				Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(this.contentEditor.getText().toString());
				ImageSpanLoader imageSpanLoader = new ImageSpanLoader(this.context);
				while (matcher.find()) {
					String imageName = matcher.group().replaceAll("__END_OF_PART__", "");
					String imagePath = instance.getPhotoFilePath(".vivoNotes") + "/" + imageName;
					boolean isRootExist = imageSpanLoader.isRootExist(this.context, imageName);
					LogUtils.info("EditWidgetFragment", "isRootExist=" + isRootExist);
					// Each picture falls back to its thumbnail when its original is missing, the
					// same way the tapped picture does.
					if (!isRootExist) {
						if (imagePath.contains("_gallery")) {
							imagePath = imagePath.replace("_gallery", "_gallery_thumb");
						} else if (imagePath.contains("_camara")) {
							imagePath = imagePath.replace("_camara", "_camara_thumb");
						}
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						Uri createPhotoFileProviderUri = instance.createPhotoFileProviderUri(this.editWidget, intent2, new File(imagePath), 1);
						// If the provider gives no uri, the raw file path stays in the list.
						if (createPhotoFileProviderUri != null) {
							imagePath = createPhotoFileProviderUri.toString();
						}
					} else {
						imagePath = "file://" + imagePath;
					}
					LogUtils.info("EditWidgetFragment", "<jumpToPhoto> path=" + imagePath + "  uri=" + fromFile.toString());
					arrayList.add(imagePath);
				}
				int indexOf = arrayList.indexOf(fromFile.toString());
				LogUtils.debug("EditWidgetFragment", "<jumpToPhoto> -image uri=" + fromFile.toString() + " index=" + indexOf);
				bundle.putStringArrayList("ImagesUri", arrayList);
				bundle.putInt("Index", indexOf);
				intent2.putExtras(bundle);
				intent2.putExtra("BBKNotes", true);
				try {
					startActivity(intent2);
				} catch (Exception e) {
					LogUtils.exception("EditWidgetFragment", "<jumpToPhoto> com.vivo.gallery.ACTION_VIEW FAILED!!!", e);
				}
			}
		}
	}

	private void applyTextColorForSkin(int skin) {
		int colorRes;
		if (skin != 5) {
			if (skin != 6) {
				if (skin != 9) {
					if (skin != 10) {
						contentEditor.setTextColor(context.getResources().getColor(R.color.body_text_default_color, null));
						titleEditor.setTextColor(context.getResources().getColor(R.color.body_text_default_color, null));
					} else if (NotesStaticUtils.isDarkMode(context)) {
						contentEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_green_dark_mode_color, null));
						titleEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_green_dark_mode_color, null));
					} else {
						contentEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_green_color, null));
						titleEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_green_color, null));
					}
				} else {
					contentEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_blue_color, null));
					titleEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_blue_color, null));
				}
			} else {
				contentEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_two_color, null));
				titleEditor.setTextColor(context.getResources().getColor(R.color.body_text_level_two_color, null));
			}
		} else {
			// Skin 5 picks its colour according to sIsApi33Allowed.
			if (NotesStaticUtils.sIsApi33Allowed) {
				colorRes = R.color.body_text_color;
			} else {
				colorRes = 2131100535;
			}
			contentEditor.setTextColor(context.getResources().getColor(colorRes, null));
			titleEditor.setTextColor(context.getResources().getColor(colorRes, null));
		}
	}

	/**
	 * Goes through the same picture limit check as tables before opening a blank drawing editor.
	 */
	private void openTuyaEditor() {
		if (!canInsertPicture(3)) {
			return;
		}
		if (!isActivityLaunching) {
			isActivityLaunching = true;
			Intent intent = new Intent();
			intent.putExtra("isEncrypted", this.isEncrypted);
			intent.setClass(editWidget, TuyaActivity.class);
			startActivityForResult(intent, 6);
		}
	}

	private void launchCamera() {
		// In super power save mode the camera is not opened, and a snackbar is shown instead.
		if (SystemProperties.getBoolean("sys.super_power_save", false)) {
			ActivityTracker.showSnackbar(context.getString(R.string.super_power_save_toast));
			return;
		}
		Intent intent = new Intent("android.media.action.VIVO_IMAGE_CAPTURE");
		FileUtils instance = FileUtils.getInstance(this.context);
		this.photoPath = instance.getPhotoFilePath(".vivoNotes") + "/" + instance.createImageFileName(this.editWidget.getApplicationContext()) + "_camara.jpg";
		// Example: "<name>_camara.jpg" gives "<name>_camara_thumb.jpg".
		this.cameraThumbPath = this.photoPath.replace("_camara", "_camara_thumb");
		intent.putExtra("output", instance.grantPhotoUriPermissions(this.editWidget, intent, this.photoPath));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		// Set before the launch. An exception below does not clear it.
		isTakingPhoto = true;
		try {
			startActivityForResult(intent, 2);
		} catch (Exception e) {
			AppInfoCache.ensureInitializedWithSuffix("10065_6", 2, 1, "10065_6_8", "android.media.action.VIVO_IMAGE_CAPTURE", 8, "Launch Camera Fail! " + ReportUtils.getErrorMessage(e));
			LogUtils.error("EditWidgetFragment", "<launchCamara> can't find app under AFW, Exception e: " + e);
		}
	}

	private void setWidgetState(boolean visible) {
		EditWidget editWidget2 = editWidget;
		// Does nothing when the fragment has no host widget.
		if (editWidget2 != null) {
			editWidget2.setRightIconVisible(visible);
		}
	}

	private void updateTextSizes() {
		CheckBox checkBox;
		RelativeLayout.LayoutParams checkBoxLayoutParams;
		try {
			checkBox = (CheckBox) contentEditor.findViewById(R.id.checkbox);
			float fontScale = NotesStaticUtils.sFontScale;
			float dimension = context.getResources().getDimension(R.dimen.titleedittext_textsize);
			float dimension2 = context.getResources().getDimension(R.dimen.view_header_img_textsize);
			float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
			// The dimensions are in px, and setTextSize takes sp, so they are divided by
			// scaledDensity. Example: 48 px at scale 1.0 and scaledDensity 3 gives 16 sp.
			contentEditor.setTextSize((dimension * fontScale) / scaledDensity);
			titleEditor.setTextSize((dimension2 * fontScale) / scaledDensity);
			if (checkBox == null || checkBox.getVisibility() != View.VISIBLE) {
				return;
			}
			checkBoxLayoutParams = (RelativeLayout.LayoutParams) checkBox.getLayoutParams();
			// Example: with a line height of 60 px the top margin is 27 above scale 1.3 and 21
			// otherwise.
			if (fontScale > 1.3) {
				checkBoxLayoutParams.topMargin = (int) (((double) contentEditor.getLineHeight()) * 0.45d);
			} else {
				checkBoxLayoutParams.topMargin = (int) (((double) contentEditor.getLineHeight()) * 0.35d);
			}
		} catch (Exception ignored) {
		}
	}

	private void launchGallery(Uri uri) {
		if (SystemProperties.getBoolean("sys.super_power_save", false)) {
			ActivityTracker.showSnackbar(context.getString(R.string.super_power_save_toast));
			return;
		}
		try {
			Intent intent = new Intent("com.vivo.gallery.ACTION_PICK_MULTI");
			Bundle bundle = new Bundle();
			// At most 10 per pick, and no more than what is left of the 50 allowed
			if (50 - this.scrollOffset > 10) {
				bundle.putInt("get-multi-limit", 10);
			} else {
				bundle.putInt("get-multi-limit", 50 - this.scrollOffset);
			}
			intent.putExtras(bundle);
			intent.setType("image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
			isTakingPhoto = true;
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			AppInfoCache.ensureInitializedWithSuffix("10065_6", 2, 1, "10065_6_6", "com.vivo.gallery.ACTION_PICK_MULTI", 6, "Launch Gallery Fail! " + ReportUtils.getErrorMessage(e));
			LogUtils.error("EditWidgetFragment", "<launchGallery> ActivityNotFoundException e: " + e);
		}
	}

	private void measureContent() {
		// Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the editor measures its full
		// content size.
		contentEditor.measure(0, 0);
	}

	/**
	 * The bar is hidden first so that the margin update sees it as gone.
	 */
	private void hideBottomBar() {
		bottomBarL.setVisibility(View.GONE);
		setWidgetState(false);
		updateBottomMargin();
	}

	private void updateSpanStyles(int start, int end, boolean skipExternal) {
		TypedSpan[] typedSpanArr = contentEditor.getEditableText().getSpans(start, end, TypedSpan.class);
		SparseArray sparseArray = new SparseArray<>(9);
		for (int i = 1; i <= 9; i++) {
			sparseArray.put(i, 0);
		}
		// Key 6 holds the font size level and defaults to 1; keys 1-5 and 7-9 are on/off flags
		// that default to 0.
		sparseArray.put(6, 1);
		if (typedSpanArr != null && typedSpanArr.length > 0) {
			for (int i3 = 0; i3 < typedSpanArr.length; i3++) {
				int spanType = typedSpanArr[i3].getSpanType();
				int spanFlags = contentEditor.getEditableText().getSpanFlags(typedSpanArr[i3]);
				int spanStart = contentEditor.getEditableText().getSpanStart(typedSpanArr[i3]);
				int spanEnd = contentEditor.getEditableText().getSpanEnd(typedSpanArr[i3]);
				if (spanType <= 5 && spanStart <= start && end <= spanEnd) {
					// A bare cursor at a span edge only counts when the span extends over it
					if (start != end || ((spanStart != start || contentEditor.getEditableText().getSpanFlags(typedSpanArr[i3]) == 18) && (spanEnd != start || contentEditor.getEditableText().getSpanFlags(typedSpanArr[i3]) != 33))) {
						sparseArray.put(spanType, 1);
					}
				} else if (spanType == 6) {
					if (spanStart <= start && end <= spanEnd) {
						// Later spans overwrite earlier ones, so if a partial size span comes
						// after a covering one, the result is -1 rather than the covering level.
						sparseArray.put(spanType, ((NotesFontSizeSpan) typedSpanArr[i3]).getLevel());
					} else {
						// -1 marks a size span that only partly overlaps the selection.
						sparseArray.put(spanType, -1);
					}
				} else if (7 <= spanType && spanType <= 9 && spanStart <= start && end <= spanEnd) {
					sparseArray.put(spanType, 1);
				}
				// This runs for every span in the range, including those that did not change the
				// style state above.
				updateSpanFlag(spanType, spanFlags, spanStart, spanEnd, start, end, typedSpanArr[i3], skipExternal);
			}
		}
		restoreStyleState(sparseArray);
	}

	private void showTitleInfoInEditState() {
		LogUtils.debug("EditWidgetFragment", "<loadTitleInfoLayoutInEditState>");
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomBar3.getLayoutParams();
		// The rule is removed before the bar moves to editItemRoot, so it no longer lays out
		// against its old sibling.
		layoutParams.removeRule(RelativeLayout.BELOW);
		bottomBar3.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
		layoutParams2.addRule(RelativeLayout.BELOW, R.id.toolbar_layout);
		scrollView.setLayoutParams(layoutParams2);
		try {
			backgroundLayout.removeView(bottomBar3);
			// Index 0 puts the bar first among editItemRoot's children. A failed move is logged,
			// and the layout changes still go on.
			editItemRoot.addView(bottomBar3, 0);
		} catch (Exception e) {
			LogUtils.exception("EditWidgetFragment", "---loadTitleInfoLayoutInEditState addView Exception !---", e);
		}
		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) contentEditor.getLayoutParams();
		layoutParams3.addRule(RelativeLayout.BELOW, 74271);
		contentEditor.setLayoutParams(layoutParams3);
		initTitleInfoViews();
	}

	private void showShareMenu(View view) {
		// Sharing is refused unless external storage is mounted.
		if (!Environment.getExternalStorageState().equals("mounted")) {
			ActivityTracker.showSnackbar(this.context.getString(R.string.saving_to_internal_storage));
			return;
		}
		final PopupMenu popupMenu = new PopupMenu(editWidget, view, 8388613);
		// A record marker selects the record menu even when pictures are present. Pictures alone
		// select the picture menu, and plain text gets the basic one.
		if (contentEditor.getText().toString().contains("__END_OF_PART__") || this.contentEditor.getText().toString().contains("__RECORD__")) {
			if (this.contentEditor.getText().toString().contains("__RECORD__")) {
				popupMenu.getMenuInflater().inflate(R.menu.edit_share_n_record_mode, popupMenu.getMenu());
			} else {
				popupMenu.getMenuInflater().inflate(R.menu.edit_share_n, popupMenu.getMenu());
			}
		} else {
			popupMenu.getMenuInflater().inflate(R.menu.edit_share, popupMenu.getMenu());
		}
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
					case R.id.share_as_plain_text: {
						// Over-long notes are refused with a snackbar, and the menu is closed.
						if (EditWidgetFragment.this.isHeightExceedLimit()) {
							ActivityTracker.showSnackbar(EditWidgetFragment.this.context.getString(R.string.share_limit));
							popupMenu.dismiss();
							return false;
						}
						Intent intent = new Intent();
						intent.setClass(EditWidgetFragment.this.editWidget, NotesSharePreviewActivity.class);
						String charSequence = EditWidgetFragment.this.contentEditor.getText().toString();
						String charSequence2 = EditWidgetFragment.this.titleEditor.getText().toString();
						if (charSequence == null) {
							return false;
						}
						intent.putExtra("modify_time", EditWidgetFragment.this.noteData.getNoteInfo().getModifiedTime());
						intent.putExtra("isForShare", false);
						intent.putExtra("android.intent.extra.TEXT", charSequence);
						if (!TextUtils.isEmpty(charSequence2)) {
							intent.putExtra("note_title", charSequence2);
						}
						intent.putExtra("style_position", EditWidgetFragment.this.getSpannedText(-1, -1, EditWidgetFragment.this.contentEditor.getEditableText()));
						intent.putExtra("skin", EditWidgetFragment.this.noteData.getNoteInfo().getColor());
						EditWidgetFragment.this.startActivity(intent);
						StatsReporter.reportCounted(EditWidgetFragment.this.context, "014|003|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
						break;
					}
					case 2131297002:
						EditWidgetFragment.this.shareAsImage();
						StatsReporter.reportCounted(EditWidgetFragment.this.context, "014|005|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
						break;
					case R.id.share_as_share_text: {
						if (EditWidgetFragment.this.isHeightExceedLimit()) {
							ActivityTracker.showSnackbar(EditWidgetFragment.this.context.getString(R.string.share_limit_text));
							popupMenu.dismiss();
							return false;
						}
						Intent intent2 = new Intent();
						intent2.setClass(EditWidgetFragment.this.editWidget, NotesSharePreviewActivity.class);
						String charSequence3 = EditWidgetFragment.this.contentEditor.getText().toString();
						String charSequence4 = EditWidgetFragment.this.titleEditor.getText().toString();
						if (charSequence3 == null) {
							return false;
						}
						intent2.putExtra("modify_time", EditWidgetFragment.this.noteData.getNoteInfo().getModifiedTime());
						intent2.putExtra("isForShare", true);
						intent2.putExtra("android.intent.extra.TEXT", charSequence3);
						if (!TextUtils.isEmpty(charSequence4)) {
							intent2.putExtra("note_title", charSequence4);
						}
						intent2.putExtra("style_position", EditWidgetFragment.this.getSpannedText(-1, -1, EditWidgetFragment.this.contentEditor.getEditableText()));
						intent2.putExtra("skin", EditWidgetFragment.this.noteData.getNoteInfo().getColor());
						EditWidgetFragment.this.startActivity(intent2);
						StatsReporter.reportCounted(EditWidgetFragment.this.context, "014|002|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
						break;
					}
					case R.id.share_record:
						// Record URIs are collected off the main thread, and any failure is only
						// logged.
						ThreadPoolUtils.execute(new Runnable() {
							@Override
							public void run() {
								try {
									ArrayList<Parcelable> arrayList = new ArrayList<>();
									Iterator it = EditWidgetFragment.this.recordMap.entrySet().iterator();
									FileUtils instance = FileUtils.getInstance(EditWidgetFragment.this.context);
									while (it.hasNext()) {
										Map.Entry entry = (Map.Entry) it.next();
										StringBuilder sb = new StringBuilder();
										sb.append(instance.getRecordFilePath("/.vivoNotes/record"));
										sb.append("/");
										sb.append(((RecordSpan) entry.getValue()).getRecordName());
										sb.append(LayoutUtils.getRecordSuffix(((RecordSpan) entry.getValue()).getRecordName()));
										String recordPath = sb.toString();
										Uri fromFile = Uri.fromFile(new File(recordPath));
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
											try {
												// If the FileProvider lookup fails, the file uri
												// built above is shared instead.
												fromFile = FileProvider.getUriForFile(EditWidgetFragment.this.editWidget, "com.vivo.notes.fileprovider", new File(recordPath));
											} catch (Exception e) {
												LogUtils.exception("EditWidgetFragment", "<shareNote> Exception --- ", e);
											}
										}
										LogUtils.debug("EditWidgetFragment", "---share record recordUri=" + fromFile);
										arrayList.add(fromFile);
									}
									NotesStaticUtils.shareAudioList(EditWidgetFragment.this.editWidget, arrayList, EditWidgetFragment.this.getContext());
									StatsReporter.reportCounted(EditWidgetFragment.this.context, "014|004|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
								} catch (Exception e2) {
									LogUtils.exception("EditWidgetFragment", "---share record FAILED---", e2);
								}
							}
						});
						break;
					case R.id.share_text: {
						// This option shares the note's location value, not its body, and does
						// nothing when that value is null.
						String shareContent = EditWidgetFragment.this.noteData.getNoteInfo().getPlainText();
						Intent intent3 = new Intent();
						intent3.setAction("android.intent.action.SEND");
						intent3.setType("text/plain");
						if (shareContent == null) {
							return false;
						}
						intent3.putExtra("android.intent.extra.TEXT", shareContent);
						try {
							StatsReporter.reportCounted(EditWidgetFragment.this.context, "014|001|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
							EditWidgetFragment.this.startActivity(Intent.createChooser(intent3, EditWidgetFragment.this.context.getString(R.string.share)));
							break;
						} catch (Throwable th) {
							LogUtils.exception("EditWidgetFragment", " shareNote Throwable", th);
							break;
						}
					}
					default:
						break;
				}
				return true;
			}
		});
		// The popup is not shown once the host activity is finishing or destroyed.
		if (!editWidget.isFinishing() && !editWidget.isDestroyed()) {
			popupMenu.show();
		}
	}

	/**
	 * Returns false when no popup has been created yet.
	 */
	private Boolean isPopupShowing() {
		PopupWindow popupWindow1 = popupWindow;
		if (popupWindow1 != null) {
			return popupWindow1.isShowing();
		}
		return Boolean.FALSE;
	}
    public static String stateView = EditAction.ACTION_VIEW;
    private TextView recordTimeLabel;

    private ViewGroup emojiPanel;

    private void updateDateText(boolean isSave, String[] dates) {
        String todayText = DateUtils.formatDateTime(editWidget, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE);
        // With no dates, or when not saving, the date toolbar is hidden. Otherwise parts are
        // joined with two spaces each.
        if (isSave && dates != null && dates.length > 0) {
            // When the first two parts match, the text is rebuilt from the note's own time, and a
            // fixed suffix string is appended.
            if (dates[0].equals(dates[1])) {
                Calendar calendar = Calendar.getInstance();
                if (noteData.hasOldAlarm()) {
                    calendar.setTimeInMillis(noteData.getNoteInfo().getOldAlarmTime());
                } else {
                    calendar.setTimeInMillis(noteData.getNoteInfo().getAlarmTime());
                }
                String[] ss = NotesStaticUtils.formatDateParts(context, calendar);
                String str = ss[0] + "  " + ss[1] + "  " + ss[2] + "  " + context.getResources()
                        .getString(2131755907);
                dateView.setText(str);
            } else if (dates[0].equals(todayText)) {
                String str = NotesStaticUtils.toBuddhistYear(context, dates[0])
                        + "  " + dates[1] + "  " + dates[2];
                dateView.setText(str);
            } else {
                String str = NotesStaticUtils.toBuddhistYear(context, dates[0])
                        + "  " + dates[1] + "  " + dates[2];
                dateView.setText(str);
            }
            toolbarLayout.setVisibility(View.VISIBLE);
        } else {
            toolbarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One-shot: the isCameraPending flag stops the editor's height from being forced to
     * MATCH_PARENT a second time.
     */
    private void fixEditorHeight() {
        RelativeLayout.LayoutParams params;
        if (contentEditor != null && !isCameraPending) {
            params = (RelativeLayout.LayoutParams) contentEditor.getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            contentEditor.setLayoutParams(params);
            isCameraPending = true;
        }
    }

    private void showDiscardDialog() {
        Dialog dialog = this.confirmDialog2;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        if (messageHandler == null) {
            return;
        }
        // The dialog is built and shown on a later pass of the handler loop rather than inside the
        // current call. It is not shown when the handler is null or a previous dialog is still
        // visible.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                confirmDialog2 = new MaterialAlertDialogBuilder(editWidget)
                        .setTitle(context.getString(2131755318))
                        .setPositiveButton(2131755298, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Confirming resets the note data, hides the date toolbar and
                                // updates the finish state. The note is saved again only when in
                                // the view state.
                                StatsReporter.reportCounted(context, "009|001|01|040",
                                        StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                                ReportUtils.trackEventVarargs("013|013|01|040", true,
                                        "button_style", "2", "edit_status", "3");
                                noteData.reset();
                                updateDateText(false, null);
                                updateFinishState();
                                if (stateView.equals(currentState)) {
                                    saveNote();
                                }
                            }
                        }).setNegativeButton(2131755319, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                refreshEditState();
                            }
                        }).create();
                confirmDialog2.setCanceledOnTouchOutside(true);
                showDialogSafely(confirmDialog2);
            }
        }, 0L);
    }

    private void changeScrollMarginBottom(int scrollMargin) {
        RelativeLayout.LayoutParams params;
        // The bottom margin changes only for font sizes up to 15; larger sizes leave the layout
        // untouched.
        if (noteData.getNoteInfo().getColor() <= 15) {
            params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            params.bottomMargin = scrollMargin;
            scrollView.setLayoutParams(params);
            LogUtils.debug("EditWidgetFragment", "<changeScrollMarginBottom> bottom:" + scrollMargin);
        }
    }

    /**
     * Returns true only when the touch landed on an EmptyImageSpan and was consumed. The keyboard
     * is hidden in that case. A negative clickPosition is never consumed.
     */
    private boolean handleSpanTouch(int clickPosition, MotionEvent event, int selectionStart) {
        if (clickPosition < 0) {
            return false;
        }
        EmptyImageSpan[] spans = contentEditor.getEditableText().getSpans(0, contentEditor.getText()
                .length(), EmptyImageSpan.class);
        // This is a plain-text copy taken before any edit, so the substring indices read from the
        // live spans must still match it.
        SpannableStringBuilder ssb = new SpannableStringBuilder(contentEditor.getEditableText().toString());
        if (spans.length > 0) {
            boolean found = false;
            // In isRtlLayout, a click exactly at a span's end on the left half of the display counts
            // as a hit on that span.
            if (isRtlLayout) {
                for (EmptyImageSpan span : spans) {
                    if (clickPosition == contentEditor.getEditableText().getSpanEnd(span) &&
                            event.getX() < context.getResources().getDisplayMetrics().widthPixels * 0.5) {
                        found = true;
                        break;
                    }
                }
            }
            // Outside isRtlLayout, a span is skipped unless clickPosition lies in its start..end
            // range. In isRtlLayout the range test only decides when an end-of-span hit was found on
            // the left half of the screen. Otherwise each span gets a second try with
            // clickPosition + 1.
            for (EmptyImageSpan imgSpan : spans) {
                // skip spans that the click position does not fall on
                if ((isRtlLayout || contentEditor.getEditableText().getSpanStart(imgSpan) > clickPosition
                        || clickPosition > contentEditor.getEditableText().getSpanEnd(imgSpan))
                        && (!isRtlLayout || !found || contentEditor.getEditableText().getSpanStart(imgSpan) > clickPosition
                        || clickPosition > contentEditor.getEditableText().getSpanEnd(imgSpan))) {
                    if (!isRtlLayout || found) {
                        continue;
                    }
                    int nextPosition = clickPosition + 1;
                    if (contentEditor.getEditableText().getSpanStart(imgSpan) > nextPosition
                            || nextPosition > contentEditor.getEditableText().getSpanEnd(imgSpan)) {
                        continue;
                    }
                }
                if (!isClickSpanBelowMargin(contentEditor.getEditableText()
                        .getSpanEnd(imgSpan), event)) {
                    LogUtils.debug("EditWidgetFragment", "----click emptyimageSpan----start:" + contentEditor.getEditableText().getSpanStart(imgSpan) +
                            "  end:" + contentEditor.getEditableText().getSpanEnd(imgSpan) +
                            "  click:" + clickPosition +
                            "  selectionStart:" + selectionStart +
                            "  getX:" + event.getX() +
                            "  getY:" + event.getY());
                    if (contentEditor.getEditableText().getSpanEnd(imgSpan) -
                            contentEditor.getEditableText().getSpanStart(imgSpan) > 1 && !isTouchOnMargin(event)
                            && isTouchWithinLine(event.getY(), clickPosition,
                            contentEditor.getEditableText().getSpanStart(imgSpan))) {
                        hideSoftKeyboard();
                        // The first and last 15 characters of the span are trimmed and only the
                        // middle goes to jumpToPhoto, so the span must be at least 30 characters
                        // long. For example, a span at 100..160 yields substring(115, 145). The
                        // touch is consumed even when these bounds fail.
                        if (contentEditor.getEditableText().getSpanStart(imgSpan) + 15 <= contentEditor.getEditableText().getSpanEnd(imgSpan) - 15
                                && contentEditor.getEditableText().getSpanStart(imgSpan) >= 0
                                && contentEditor.getEditableText().getSpanEnd(imgSpan) >= 0
                                && contentEditor.getEditableText().getSpanEnd(imgSpan) - 15 <= contentEditor.getText().toString().length()) {
                            jumpToPhoto(ssb.toString().substring(contentEditor
                                    .getEditableText().getSpanStart(imgSpan) + 15,
                                    contentEditor.getEditableText().getSpanEnd(imgSpan) - 15));
                            return true;
                        }
                        LogUtils.debug("EditWidgetFragment", "onTouch : return true");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Shows the dialog only when it is not already showing and the hosting activity is neither
     * finishing nor destroyed. Showing a dialog for a dead activity window throws.
     */
    private void showDialogSafely(Dialog alertDialog) {
        if (alertDialog != null && !alertDialog.isShowing() && editWidget != null && !editWidget.isFinishing() && !editWidget.isDestroyed()) {
            alertDialog.show();
        }
    }

    private void refreshSelectionState(boolean state) {
        if (contentEditor != null) {
            updateSpanStyles(contentEditor.getSelectionStart(), contentEditor.getSelectionEnd(), state);
            // Style buttons are re-read only while the format panel is on screen.
            if (formatLayout != null && formatLayout.getVisibility() == View.VISIBLE) {
                resetStyleButtons();
            }
        }
    }

    private boolean isClickOnLocationSpan(int clickPosition) {
        Editable editable = contentEditor.getEditableText();
        LocationSpan[] locationSpans = editable.getSpans(0, contentEditor.getText().length(), LocationSpan.class);
        boolean found = false;
        for (LocationSpan span : locationSpans) {
            // In isRtlLayout a location span is matched at its end offset, otherwise at its start.
            if ((isRtlLayout && clickPosition == contentEditor.getEditableText().getSpanEnd(span)) ||
                    (!isRtlLayout && clickPosition == contentEditor.getEditableText().getSpanStart(span))) {
                found = true;
                break;
            }
        }
        LogUtils.debug("EditWidgetFragment", "onClickOnLocationSpan ret:" + found +
                " clickPosition:" + clickPosition);
        return found;
    }

    private void showDeleteConfirmDialog() {
        alertDialog = new AlertDialog.Builder(editWidget)
                .setTitle(2131755390)
                .setMessage(2131755389)
                .setPositiveButton(2131755316, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        launchSettings(8);
                    }
                })
                .setNegativeButton(2131755319, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dismissDialog(alertDialog);
                    }
                })
                .create();
        showDialogSafely(alertDialog);
    }

    private void cleanSelectionCheckbox(int selectionStart, int selectionEnd) {
        int searchStart;
        Editable editable = contentEditor.getEditableText();
        String text = editable.toString();
        // searchStart points at the newline before the selection, not the character after it, so
        // the bullet that opens the selected line is included. It falls back to 0 near the start
        // of the text.
        if (selectionStart - 1 > 0) {
            searchStart = text.lastIndexOf("\n", selectionStart - 1);
        } else {
            searchStart = 0;
        }
        if (searchStart < 0) {
            searchStart = 0;
        }
        LogUtils.debug("EditWidgetFragment", "---cleanSelectionCheckbox   selectionStart=" + selectionStart +
                " selectionEnd=" + selectionEnd + " searchStart=" + searchStart);
        int index;
        // Returns early only when the selection ends before the end of the text and the range from
        // searchStart holds no bullet character. A selection reaching the end of the text is
        // always processed.
        if (selectionEnd < contentEditor.getText().length()
                && !editable.toString().substring(searchStart, selectionEnd)
                .contains(NoteInfo.BULLET_FILLED) && !editable.toString()
                .substring(searchStart, selectionEnd).contains(NoteInfo.BULLET_EMPTY)) {
            return;
        }
        StrikeThroughSpan[] strikeThroughSpans = contentEditor.getEditableText()
                .getSpans(selectionStart, selectionEnd, StrikeThroughSpan.class);
        // Strike-through styling inside the selection is dropped before the bullets are removed.
        for (int i = 0, len = strikeThroughSpans.length; i < len; i++) {
            contentEditor.getEditableText().removeSpan(strikeThroughSpans[i]);
        }

        // Each pass picks the earliest filled or empty bullet at or after searchStart. The scan
        // stops once none is left before selectionEnd.
        while (searchStart < selectionEnd) {
            int indexOfFilled = editable.toString().indexOf(NoteInfo.BULLET_FILLED, searchStart);
            int indexOfEmpty = editable.toString().indexOf(NoteInfo.BULLET_EMPTY, searchStart);
            if (indexOfFilled < 0 || indexOfEmpty < 0) {
                if (indexOfFilled >= 0) {
                    index = indexOfFilled;
                } else {
                    index = indexOfEmpty >= 0 ? indexOfEmpty : -1;
                }
            } else {
                index = indexOfFilled <= indexOfEmpty ?
                        indexOfFilled : indexOfEmpty;
            }
            if (index < 0 || index >= selectionEnd) {
                break;
            }
            AlignedImageSpan[] checkSpans = contentEditor.getEditableText()
                    .getSpans(index, index, AlignedImageSpan.class);
            for (AlignedImageSpan checkSpan : checkSpans) {
                // Only a check image span starting exactly at the bullet is removed, together with
                // its one character. The selection shrinks to match. For example, 10..20 becomes
                // 10..19 when the bullet is at 12, and 9..19 when it is at 8.
                if (contentEditor.getEditableText().getSpanStart(checkSpan) == index) {
                    contentEditor.getEditableText().removeSpan(checkSpan);
                    LogUtils.debug("EditWidgetFragment", "---clean Checkbox---" + contentEditor.getText()
                            .toString().substring(index, index + 1));
                    contentEditor.getEditableText().delete(index, index + 1);
                    if (index < selectionStart) {
                        selectionStart -= 1;
                    }
                    selectionEnd -= 1;
                }
            }
            searchStart = index + 1;
            // The selection is reapplied after every deletion, and any failure to set it is
            // swallowed so the scan carries on.
            try {
                setSelectionRange(selectionStart, selectionEnd);
            } catch (Exception e) {
                // ignored
            }
        }
    }

    private void hideSoftKeyboard() {
        if (null != this.scrollView) {
            ((InputMethodManager) editWidget.getSystemService(Activity.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(this.scrollView.getWindowToken(), 0);
        }
    }

    private void updateWordCount(CharSequence charSequence) {
        if (charSequence != null) {
            // The count kept in cursorPosition2 also picks the plural form of the label.
            cursorPosition2 = NotesStaticUtils.countImageParts(charSequence);
            timeView.setText(getResources().getQuantityString(2131623936,
                    cursorPosition2, cursorPosition2));
        }
    }

    private void showHiboardClearDialog() {
        LogUtils.debug("EditWidgetFragment", "<showHiboardClearDialog>");
        // The dialog cannot be cancelled, so the only way out is the button that deletes the note
        // by its Uri and finishes the activity. A null Uri skips the delete but still finishes.
        new AlertDialog.Builder(editWidget)
                .setTitle(2131755908)
                .setMessage(2131755179)
                .setPositiveButton(2131755117,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Uri uri = noteData.getNoteInfo().getUri();
                                LogUtils.debug("EditWidgetFragment", "<showHiboardClearDialog> delete empty note from hiboard, uri=" + uri);
                                if (uri != null) {
                                    NotesApplication.getInstance().getContentResolver().delete(uri, null, null);
                                }
                                editWidget.finish();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
    }

    private void resetToolbarBackgrounds() {
        bottomExtra.setBackgroundResource(0);
        checkIcon.setBackgroundResource(0);
        closeIcon.setBackgroundResource(0);
        bulletIcon.setBackgroundResource(0);
        // The bullet icon's bottom margin is reset along with the backgrounds.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bulletIcon.getLayoutParams();
        params.bottomMargin = 0;
        bulletIcon.setLayoutParams(params);
    }

    private void pausePresenter() {
        if (recordManager != null) {
            recordManager.pausePlayback();
        }
    }

    /**
     * An open format panel is closed instead of raising the keyboard. While the emoji panel is
     * visible, nothing happens.
     */
    private void showKeyboardIfNeeded(LinedEditText editText) {
        if (NotesStaticUtils.isViewVisibility(formatLayout, View.VISIBLE)) {
            formatLayout.setVisibility(View.GONE);
        } else if (!NotesStaticUtils.isViewVisibility(emojiPanel, View.VISIBLE)) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(editText, 0);
            }
        }
    }

    private void clearCurrentParagraphExtraSpace() {
        // Runs only in the edit or new states and does nothing before the editor exists.
        if (!(stateEdit.equals(currentState) || stateNew.equals(currentState)) || contentEditor == null) {
            return;
        }
        LeadingMarginSpan[] listSpans = contentEditor.getEditableText().getSpans(contentEditor.getSelectionStart(), contentEditor
                .getSelectionEnd(), LeadingMarginSpan.class);
        // When there is no earlier newline, lastIndexOf gives -1, so searchStart becomes 0, the
        // start of the text.
        int searchStart = contentEditor.getText().toString().lastIndexOf("\n", contentEditor
                .getSelectionStart() - 1) + 1;
        if (listSpans != null && listSpans.length > 0) {
            int spanType = NotesStaticUtils.getSpanType(listSpans[0]);
            if (0xffffffff == searchStart) {
                searchStart = 0;
            }
            if (spanType == 7 || spanType == 8) {
                // Exactly one leading space is deleted, and only when a non-space character
                // follows it. A paragraph made of a single trailing space, or of two spaces, is
                // left alone.
                if (searchStart + 1 <= contentEditor.getText().length()
                        && " ".equals(contentEditor.getText().toString()
                        .substring(searchStart, searchStart + 1))
                        && (searchStart + 2 <= contentEditor.getText().length()
                        && !" ".equals(contentEditor.getText().toString()
                        .substring(searchStart + 1, searchStart + 2)))) {
                    LogUtils.debug("EditWidgetFragment", "---clear extra space---clearCurrentParagraphExtraSpace");
                    contentEditor.getEditableText().delete(searchStart, searchStart + 1);
                }
            }
        }
    }

    private void hideBottomPanel(final boolean focus) {
        if (recordLayout == null || recordLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        final LinearLayout linearLayout = recordLayout;
        int height = linearLayout.getMeasuredHeight();
        PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1.0f);
        // Slides the record panel down by its own measured height over 250 ms.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(linearLayout, "translationY", 0.0f, height);
        objectAnimator.setDuration(250L);
        objectAnimator.setInterpolator(pathInterpolator);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The scroll margin, or the view-state layout, is updated as the slide starts, so
                // the editor grows while the panel moves away.
                if (!EditAction.ACTION_VIEW.equals(currentState)) {
                    changeScrollMarginBottom(bottomBarHeight);
                } else {
                    refreshEditorState(noteData.getNoteInfo().getColor());
                }
                NotesUtils.setNavigationBarColorByStyle(editWidget, noteData.getNoteInfo().getColor());
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Visibility flips to GONE only at the end so the panel stays drawn while sliding.
                // Animator also calls onAnimationEnd after a cancel, so it is hidden in that case
                // too.
                recordLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        objectAnimator.start();
        // With a zero delay the keyboard request runs on the next loop pass, while the slide is
        // still running.
        if (focus && messageHandler != null) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboardIfNeeded(contentEditor);
                }
            }, 0L);
        }
    }

    private void resumePresenter() {
        if (recordManager != null) {
            recordManager.pauseRecording();
        }
    }

    private void hideViewWithAnimation(final View view) {
        int height = view.getMeasuredHeight();
        PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1.0f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0.0f, height);
        objectAnimator.setDuration(250L);
        objectAnimator.setInterpolator(pathInterpolator);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                updateScrollMarginForState(noteData.getNoteInfo().getColor());
                NotesUtils.setNavigationBarColorByStyle(editWidget, noteData.getNoteInfo().getColor());
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                // Focus returns to the editor only once the view is fully hidden.
                focusEditText();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        objectAnimator.start();
        // The keyboard is requested 120 ms after the slide begins for every panel except the emoji
        // panel, which the keyboard would replace.
        if (view != emojiPanel) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboardIfNeeded(contentEditor);
                }
            }, 120L);
        }
    }

    private void showEditMoreMenu(View view) {
        LogUtils.debug("EditWidgetFragment", "<popEditMoreDialog>");
        PopupMenu popupMenu = new PopupMenu(editWidget, view, 8388613);
        popupMenu.getMenuInflater().inflate(2131558404, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_item_attachment:
                        ReportUtils.trackEventVarargs("006|013|01|040",
                                true, "module_name", "6");
                        StatsReporter.reportCounted(context, "006|006|01|040",
                                StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                        showBottomPanel();
                        break;
                    case R.id.menu_item_spreadsheet:
                        // Without storage permission the menu click is reported as not handled and
                        // no table is inserted.
                        if (!PermissionUtils.requestStoragePermission(editWidget)) {
                            return false;
                        }
                        ReportUtils.trackEventVarargs("006|013|01|040",
                                true, "module_name", "8");
                        insertTable();
                    default:
                        break;
                }
                return true;
            }
        });
        if (!editWidget.isFinishing() && !editWidget.isDestroyed()) {
            popupMenu.show();
        }
    }

    private void showHiboardDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // On confirmation, clearListener records the network permission and retries the speech
        // button.
        dialog = NetworkUtils.getInstance().createInterNetPermissionDialog(editWidget, dialog, clearListener);
        if (dialog != null && !editWidget.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Returns true when an empty note opened from hiboard with type 3 has been handled. In that
     * case either the clear dialog is up or the activity is finishing, so the caller should stop
     * its own exit path.
     */
    private boolean clearHiboardSketchIfNeed() {
        boolean result = false;
        if (editWidget.isFromHiboard && 3 == noteData.getNoteInfo().getType()) {
            if (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                // The preference defaults to TRUE, so the dialog appears the first time. It is
                // written synchronously right after, so every later empty note is deleted without
                // asking.
                boolean isNeedShowClearDialog = (Boolean) SharedPrefsUtil.getFromFile(NotesApplication.getInstance(),
                        "hiboard_preference", "is_need_show_clear_dialog", Boolean.TRUE);
                if (isNeedShowClearDialog) {
                    showHiboardClearDialog();
                    SharedPrefsUtil.putSync(NotesApplication.getInstance(), "hiboard_preference",
                            "is_need_show_clear_dialog", Boolean.FALSE);
                } else {
                    Uri uri = noteData.getNoteInfo().getUri();
                    LogUtils.debug("EditWidgetFragment", "<showHiboardClearDialog> delete empty note from hiboard, uri=" + uri);
                    if (uri != null) {
                        NotesApplication.getInstance().getContentResolver().delete(uri, null, null);
                    }
                    editWidget.finish();
                }
                result = true;
            }
        }

        LogUtils.debug("EditWidgetFragment", "<clearHiboardSketchIfNeed> result=" + result);
        return result;
    }

    private void initEditor() {
        setNoteType(stateNew);
        VoiceUtils.inEditMode = true;
        changeScrollMarginBottom(bottomBarHeight);
        // Multi-window mode, or a cursorPosition of 5 or 2, gets the same soft input mode.
        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            editWidget.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else if (5 == cursorPosition || 2 == cursorPosition) {
            editWidget.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        bottomLayout.setVisibility(View.VISIBLE);
        setWidgetState(true);
    }

    private long dateChangeTime;
    private int lastSelectionStart = 0;
    private int lastSelectionEnd = 0;
    private int panelState = 0;

    /**
     * Applies the seek bar's progress as a font size to every line of the paragraphs touched by
     * the selection, with one span per line. Type 1 only removes the size spans under the
     * selection, and layout is then not re-measured.
     */
    private void applyFontSize(int type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", Integer.toString(type));
        StatsReporter.reportCounted(this.context, "010|003|01|040", StatsReporter.MODE_ONCE, params, null, false);
        Editable editable = this.contentEditor.getEditableText();
        int selectionStart = this.contentEditor.getSelectionStart();
        int selectionEnd = this.contentEditor.getSelectionEnd();
        // The selection can arrive reversed when made backwards. Everything below assumes start <=
        // end.
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // Widen the range to whole paragraphs. It starts just after the newline before the
        // selection, or at 0 if there is none; a start of 0 searches from -1 and also gets -1. It
        // ends at the next newline at or after the selection end, or at the text length.
        // "ab\ncd\nef" with the cursor at 4 gives 3..5.
        int mLastEnter = editable.toString().lastIndexOf("\n", selectionStart - 1);
        int mNextEnter = editable.toString().indexOf("\n", selectionEnd);
        int mFinalStart = 0;
        if (-1 != mLastEnter) {
            mFinalStart = mLastEnter + 1;
        }
        int mFinalEnd = contentEditor.length();
        if (-1 != mNextEnter) {
            mFinalEnd = mNextEnter;
        }
        LogUtils.debug("EditWidgetFragment", "--------Touch FontSize SeekBar-----selectionStart:" + selectionStart + " selectionEnd:" + selectionEnd + " mLastEnter:"
                + mLastEnter + " mNextEnter:" + mNextEnter + " mFinalStart:" + mFinalStart + " mFinalEnd:" + mFinalEnd
                + " Progress:" + fontSizeSeekBar.getProgress());
        // Only size spans overlapping the selection itself are removed, not those over the rest of
        // the widened paragraphs.
        NotesFontSizeSpan[] oldspans = this.contentEditor.getEditableText().getSpans(selectionStart, selectionEnd, NotesFontSizeSpan.class);
        if (oldspans.length > 0) {
            for (NotesFontSizeSpan notesFontSizeSpan : oldspans) {
                editable.removeSpan(notesFontSizeSpan);
            }
        }
        if (type != 1) {
            // One SPAN_INCLUSIVE_INCLUSIVE span is set per line, so text typed at either edge
            // of a line takes the size. The loop ends once the line ending at mFinalEnd is done
            // and mFinalStart steps past it. An empty line gets a zero-length span.
            while (mFinalStart <= mFinalEnd) {
                mNextEnter = this.contentEditor.getEditableText().toString().indexOf("\n", mFinalStart);
                if (mNextEnter < 0) {
                    mNextEnter = mFinalEnd;
                }
                if (mFinalStart <= mNextEnter) {
                    editable.setSpan(getSpanProvider(6, this.fontSizeSeekBar.getProgress()), mFinalStart, mNextEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                mFinalStart = mNextEnter + 1;
            }
            measureContent();
            fixEditorHeight();
        }
    }

    private void showNetDisconnectDialog() {
        LogUtils.debug("EditWidgetFragment", "<showNetDisconnectDialog>");
        AlertDialog alertDialog = this.alertDialog2;
        // Shows the dialog only when none is already showing, the factory returned one, and the
        // host is not finishing. The assignment inside the condition replaces alertDialog2 even
        // when it is not shown.
        if ((alertDialog == null || !alertDialog.isShowing()) && (this.alertDialog2 = NetworkUtils.getInstance().createSettingsDialog(this.editWidget, this.alertDialog2)) != null && !this.editWidget.isFinishing()) {
            this.alertDialog2.show();
        }
    }

    private void refreshHeader() {
        this.titleView.setText(this.noteData.getNoteInfo().title);
        this.timeView.setText(getResources().getQuantityString(R.plurals.count_tab_text, this.beforeEditCount, Integer.valueOf(this.beforeEditCount)));
        // A pending date change is cleared on every refresh.
        this.dateChangeTime = 0L;
        if (stateEdit.equals(this.currentState)) {
            if (this.noteData.hasAlarm()) {
                updateDateText(true, this.noteData.getNoteInfo().getAlarmDateParts());
            } else {
                updateDateText(false, null);
            }
        }
    }

    /**
     * Toggles a character style of the button's type at the selection. When turning off, only
     * spans[0] is split or trimmed.
     */
    private void applyFontStyle(StyleButton styleButton, TypedSpan[] spans) {
        LogUtils.debug("EditWidgetFragment", "------Touch Font StyleButton------selectionStart:" + contentEditor.getSelectionStart() + " selectionEnd:" + contentEditor.getSelectionEnd()
                + " isActive:" + styleButton.getActiveState() + " type:" + styleButton.getType());
        HashMap<String, String> params = new HashMap<>();
        params.put("status", styleButton.getActiveState() ? "1" : "0");
        params.put("type", Integer.toString(styleButton.getType()));
        StatsReporter.reportCounted(this.context, "010|002|01|040", StatsReporter.MODE_ONCE, params, null, false);
        // The note is marked dirty before any check, even when nothing ends up changing.
        setNoteDirty(true);
        int selectionStart = this.contentEditor.getSelectionStart();
        int selectionEnd = this.contentEditor.getSelectionEnd();
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // 需要取消样式
        if (styleButton.getActiveState()) {
            // The style is only turned off, and the button only goes inactive, when a span was
            // passed in.
            if (spans != null && spans.length > 0) {
                int spanStart = this.contentEditor.getEditableText().getSpanStart(spans[0]);
                int spanEnd = this.contentEditor.getEditableText().getSpanEnd(spans[0]);
                LogUtils.debug("EditWidgetFragment", "--------processFontStyleButtonTouchEvent---reset span---spanStart:" + spanStart + " spanEnd:" + spanEnd);
                this.contentEditor.getEditableText().removeSpan(spans[0]);
                if (selectionStart == selectionEnd) {
                    if (selectionStart == spanEnd) {
                        // The cursor is at the span's end. The span is re-set over the same range
                        // as SPAN_EXCLUSIVE_EXCLUSIVE, so text typed next no longer extends
                        // it. This is how the style gets switched off without touching existing
                        // text.
                        this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, spanEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // The cursor is inside the span, so the span is split there. The left part
                        // is exclusive at both ends and the right part is SPAN_EXCLUSIVE_INCLUSIVE
                        // (34), so a character typed at the cursor falls outside both. A span 2..8
                        // with the cursor at 5 becomes 2..5 and 5..8.
                        this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, selectionStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), selectionStart, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else if (spanStart == selectionStart && spanEnd > selectionEnd) {
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), selectionEnd, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (spanStart < selectionStart && spanEnd == selectionEnd) {
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, selectionStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (spanStart < selectionStart && spanEnd > selectionEnd) {
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, selectionStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), selectionEnd, spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                styleButton.setActiveState(false);
            }
        } else {
            int spanStart = selectionStart;
            if (spans != null && spans.length > 0) { 
                int minStart = selectionStart;
                int maxEnd = selectionEnd;
                for (int i = 0; i < spans.length; i++) {
                    int spanStart2 = this.contentEditor.getEditableText().getSpanStart(spans[i]);
                    int spanEnd = this.contentEditor.getEditableText().getSpanEnd(spans[i]);
                    // The cursor sits exactly at the start of an existing span of this type. That
                    // span is re-set as SPAN_INCLUSIVE_INCLUSIVE so typing at the cursor
                    // joins it, and nothing is merged. getSpanStart gives -1 for a span that is no
                    // longer attached, hence the >= 0 check.
                    if (selectionStart == selectionEnd && spanStart2 == selectionEnd && spanStart2 >= 0) {
                        LogUtils.debug("EditWidgetFragment", "---same span after cursor, change span flag---");
                        this.contentEditor.getEditableText().removeSpan(spans[i]);
                        this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart2, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        styleButton.setActiveState(true);
                        return;
                    }
                    // Every other passed span is removed and folded into one range together with
                    // the selection. Selection 4..6 with spans 2..5 and 5..9 becomes one span
                    // 2..9.
                    if (spanStart2 < minStart) {
                        minStart = spanStart2;
                    }
                    if (spanEnd > maxEnd) {
                        maxEnd = spanEnd;
                    }
                    this.contentEditor.getEditableText().removeSpan(spans[i]);
                }
                spanStart = minStart;
                selectionEnd = maxEnd;
            }
            LogUtils.debug("EditWidgetFragment", "---processFontStyleButtonTouchEvent, setSpan spanStartMin=" + spanStart + " spanEndMax=" + selectionEnd);
            try {
                // A non-empty range gets SPAN_EXCLUSIVE_INCLUSIVE. A plain cursor gets
                // SPAN_INCLUSIVE_INCLUSIVE, so the next typed text is taken into it. Bounds are
                // checked first because setSpan throws on positions outside the text. Any throw
                // skips the button state change.
                if (spanStart >= 0 && spanStart < selectionEnd && selectionEnd <= this.contentEditor.getText().length()) {
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, selectionEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (spanStart >= 0 && spanStart == selectionEnd && selectionEnd <= this.contentEditor.getText().length()) {
                    this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), spanStart, selectionEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                styleButton.setActiveState(true);
            } catch (Exception e) {
                LogUtils.debug("EditWidgetFragment", "processFontStyleButtonTouchEvent add span" + e);
            }
        }
    }

    private void showConfirmDialog() {
        // Built once and reused. Confirming reports the event and resets the note state, while
        // cancelling only closes.
        if (confirmDialog == null) {
            confirmDialog = new MaterialAlertDialogBuilder(editWidget)
                .setMessage(R.string.yes_no_gotonoteLiset_edit_widget_message)
                .setPositiveButton(R.string.group_transfer_dialog_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ReportUtils.trackEventVarargs("031|003|01|040",true,"cfrom","4");
                            resetNoteState();
                        }
                    }).setNegativeButton(R.string.bottom_sheet_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create();
        }
        confirmDialog.setCanceledOnTouchOutside(true);
        showDialogSafely(confirmDialog);
    }

    /**
     * Dialogs are dismissed and playback stopped before anything else.
     */
    private void deleteNote() {
        dismissAllDialogs(0);
        refreshStopPlayingBeforeDelete();
        // Deletion is skipped when there is no editor or isDeleteRecordSpanInRange reports true
        // for the whole text. The report at the end fires in every case.
        if (contentEditor != null && !contentEditor.isDeleteRecordSpanInRange(0, contentEditor.getEditableText().toString().length())) {
            // When the recent-delete notice is due, deletion waits for confirmation and the notice
            // time is stored only on confirm. The dialog cannot be cancelled by back or by
            // touching outside.
            if (NotesUtils.canShowRecentDeleteDialog()) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(editWidget);
                builder.setTitle(R.string.delete)
                        .setMessage(context.getString(R.string.list_delete_dialog_detail))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NotesUtils.updateRecentDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                                deleteCurNote();
                            }
                    }).setCancelable(false);
                showDialogSafely(builder.create());
            } else {
                deleteCurNote();
            }
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "4");
    }

    private void applyParagraphLevel() {
        int noteType = noteData.getNoteInfo().getType();
        refreshEditorState(noteType);
    }

    private void processText(Editable editable) {
        attachmentLoader.processInvalidRecordTags(editable);
    }

    /**
     * Hides the keyboard, then 100 ms later slides the panel up from its own height to 0 over 300
     * ms. Nothing happens when messageHandler is null.
     */
    private void showBottomPanel() {
        hideSoftKeyboard();
        if (messageHandler != null) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // recordLayout is expected to exist after initStyleButtons.
                    if (recordLayout == null) {
                        initStyleButtons();
                    }
                    recordLayout.setVisibility(View.VISIBLE);
                    // measure(0, 0) passes UNSPECIFIED specs, so the panel reports its natural
                    // height before layout. That height is both the slide distance and the bottom
                    // scroll margin.
                    recordLayout.measure(0, 0);
                    // Outside view mode the editor stops being focusable while the panel is open.
                    if (!EditAction.ACTION_VIEW.equals(currentState)) {
                        contentEditor.setFocusable(false);
                    }
                    final int height = recordLayout.getMeasuredHeight();
                    final PathInterpolator quinticInterpolator = new PathInterpolator(0.28f, 0.81f, 0.36f, 1f);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(recordLayout, "translationY", height, 0).setDuration(300);
                    animator.setInterpolator(quinticInterpolator);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The margin and the navigation bar colour change when the slide
                            // starts, not when it ends.
                            changeScrollMarginBottom(height);
                            if (NotesStaticUtils.sIsApi33Allowed) {
                                editWidget.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.android_os_Build_VERSION_CODES_TIRAMISU_Navigation_bar_background_color));
                            } else {
                                editWidget.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.android_os_Build_VERSION_CODES_TIRAMISU_State_list_anim));
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animator.start();
                }
            }, 100);
        }
    }

    /**
     * The first event is reported even with no note. After that, playback is stopped and each
     * widget-bound note id is compared with the numeric id at the end of noteUri. A match asks for
     * confirmation; otherwise launchSettings(8) is called.
     */
    private void checkWidgetState() {
        ReportUtils.trackEventVarargs("013|001|01|040",false, "is_secret","1");
        if (this.noteUri == null) {
            return;
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "2");
        boolean isInWidget = false;
        Map<Integer, Integer> map = com.vivo.notes.appwidget.WidgetNoteDataManager.getInstance(this.context).getWidgetNoteIdMap();
        refreshStopPlayingBeforeDelete();
        for (Integer num : map.values()) {
            if (num == ContentUris.parseId(this.noteUri)) {
                isInWidget = true;
                break;
            }
        }

        if (isInWidget) {
            showDeleteConfirmDialog();
        }else{
            launchSettings(8);
        }
    }

    /**
     * Toggles a paragraph style of the button's type on the paragraphs touched by the selection.
     * Turning it on first trims overlapping paragraph spans to the parts outside those paragraphs.
     * It then adds one span, merged with same-kind spans on the neighbouring paragraphs.
     */
    private void applyParagraphStyle(StyleButton styleButton, LeadingMarginSpan[] spans, TypedSpan[] spanProviders) {
        LogUtils.debug("EditWidgetFragment", "--------Touch Paragraph StyleButton------selectionStart:" + this.contentEditor.getSelectionStart() + " selectionEnd:" + this.contentEditor.getSelectionEnd()
                + " isActive:" + styleButton.getActiveState() + " type:" + styleButton.getType());
        // Type 9 toggles are not reported.
        if (9 != styleButton.getType()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("status", styleButton.getActiveState() ? "1" : "0");
            params.put("type", Integer.toString(styleButton.getType()));
            StatsReporter.reportCounted(this.context, "010|001|01|040", StatsReporter.MODE_ONCE, params, null, false);
        }
        setNoteDirty(true);
        Editable editable = this.contentEditor.getEditableText();
        int selectionStart = this.contentEditor.getSelectionStart();
        int selectionEnd = this.contentEditor.getSelectionEnd();
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // Turning off clears the paragraph spans and checkboxes in the selection, but only when
        // spans were passed in.
        if (styleButton.getActiveState()) {
            if (spans != null && spans.length > 0) {
                clearCurrentParagraphSpan(selectionStart, selectionEnd);
                cleanSelectionCheckbox(selectionStart, selectionEnd);
                styleButton.setActiveState(false);
            }
        } else {
            // 当前段的起始位置
            int mLastEnter = editable.toString().lastIndexOf("\n", selectionStart - 1);
            // 当前段的结束位置
            int mNextEnter = editable.toString().indexOf("\n", selectionEnd);
            if (spans != null && spans.length > 0) {
                int count = 1;
                for (LeadingMarginSpan span : spans) {
                    int type = NotesStaticUtils.getSpanType(span);
                    int spanStart = this.contentEditor.getEditableText().getSpanStart(span);
                    int spanEnd = this.contentEditor.getEditableText().getSpanEnd(span);
                    LogUtils.debug("EditWidgetFragment", "---------processParagraphStyleButtonTouchEvent--------span数量:" + count + " type:" + type + " spanStart:" + spanStart + " spanEnd:" + spanEnd);
                    // Each existing paragraph span is handled by one of four cases. A span fully
                    // inside the selection is dropped. A span covering the selection is dropped
                    // and rebuilt outside it. A span starting before the selection and ending
                    // inside keeps the part before the current paragraph. The else branch,
                    // starting after the selection start and ending past its end, keeps the part
                    // after it.
                    if (spanStart <= selectionStart || spanEnd <= selectionEnd) {
                        if (spanStart >= selectionStart && spanEnd <= selectionEnd) {
                            this.contentEditor.getEditableText().removeSpan(span);
                        } else {
                            if (spanStart <= selectionStart && spanEnd >= selectionEnd) {
                                this.contentEditor.getEditableText().removeSpan(span);
                                // 根据选区前后是否还有换行，保留选区之外段落的样式
                                boolean isFirstParagraph = !this.contentEditor.getEditableText().toString().substring(spanStart, selectionStart).contains("\n");
                                boolean isLastParagraph = !this.contentEditor.getEditableText().toString().substring(selectionEnd, spanEnd).contains("\n");
                                LogUtils.debug("EditWidgetFragment", "---reset span---spanStart:" + spanStart + " spanEnd:" + spanEnd + " isFirstParagraph:" + isFirstParagraph + " isLastParagraph:" + isLastParagraph);
                                // For example, "aa\nbb\ncc" with one span 0..8 and the cursor at 4
                                // gives mLastEnter 2 and mNextEnter 5. Neither end paragraph is
                                // the cursor's, so 0..2 and 6..8 are restored.
                                if (!isFirstParagraph || !isLastParagraph) {
                                    if (isFirstParagraph && !isLastParagraph) {
                                        if (mNextEnter < spanEnd) {
                                            // 保留 mNextEnter-->spanEnd
                                            this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        }
                                    } else if (!isFirstParagraph && isLastParagraph) {
                                        // 保留 spanStart-->mLastEnter
                                        this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    } else {
                                        // spanStart-->mLastEnter和mNextEnter-->spanEnd
                                        LogUtils.debug("EditWidgetFragment", "------middle paragraph-----mLastEnter:" + mLastEnter + " mNextEnter:" + mNextEnter);
                                        this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                        this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                    }
                                }
                            } else if (spanStart < selectionStart && spanEnd < selectionEnd) {
                                this.contentEditor.getEditableText().removeSpan(span);
                                // The head is restored only when a newline lies between the span
                                // start and the selection, meaning the span reaches into an
                                // earlier paragraph.
                                if (this.contentEditor.getEditableText().toString().substring(spanStart, selectionStart).contains("\n")) {
                                    this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), spanStart, mLastEnter, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            }
                        }
                    } else {
                        this.contentEditor.getEditableText().removeSpan(span);
                        if (this.contentEditor.getEditableText().toString().substring(selectionEnd, spanEnd).contains("\n")) {
                            this.contentEditor.getEditableText().setSpan(getSpanProvider(type, -1), mNextEnter + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    count++;
                }
                cleanSelectionCheckbox(selectionStart, selectionEnd);
            }

            // The selection and paragraph bounds are read again after the edits above and
            // normalised the same way.
            selectionStart = this.contentEditor.getSelectionStart();
            selectionEnd = this.contentEditor.getSelectionEnd();
            if (selectionStart > selectionEnd) {
                int temp = selectionEnd;
                selectionEnd = selectionStart;
                selectionStart = temp;
            }
            mLastEnter = this.contentEditor.getText().toString().lastIndexOf("\n", selectionStart - 1);
            mNextEnter = this.contentEditor.getText().toString().indexOf("\n", selectionEnd);
            int mFinalStart;
            if (-1 != mLastEnter) {
                mFinalStart = mLastEnter + 1;
            } else {
                mFinalStart = 0;
            }
            int mFinalEnd;
            if (-1 != mNextEnter) {
                mFinalEnd = mNextEnter;
            } else {
                mFinalEnd = contentEditor.length();
            }
            LogUtils.debug("EditWidgetFragment", "----------active paragraph span 1----mFinalStart:" + mFinalStart + " mFinalEnd:" + mFinalEnd + " mLastEnter:" + mLastEnter + " mNextEnter:" + mNextEnter);
            if (spanProviders != null && spanProviders.length > 0) {
                for (int i = 0; i < spanProviders.length; i++) {
                    int spanStart2 = this.contentEditor.getEditableText().getSpanStart(spanProviders[i]);
                    int spanEnd = this.contentEditor.getEditableText().getSpanEnd(spanProviders[i]);
                    // A same-kind span that ends exactly at the newline before the paragraph, or
                    // starts right after the newline that ends it, is removed and its range
                    // absorbed. For "aa\nbb" with span 0..2 and the cursor at 4, mLastEnter 2
                    // equals its end, so the new span runs 0..5.
                    if (-1 != mLastEnter && mLastEnter == spanEnd) {
                        LogUtils.debug("EditWidgetFragment", "---merge last paragraph span---");
                        this.contentEditor.getEditableText().removeSpan(spanProviders[i]);
                        mFinalStart = spanStart2;
                    } else if (-1 != mNextEnter && mNextEnter + 1 == spanStart2) {
                        LogUtils.debug("EditWidgetFragment", "---merge next paragraph span---");
                        this.contentEditor.getEditableText().removeSpan(spanProviders[i]);
                        mFinalEnd = spanEnd;
                    }
                }
            }
            LogUtils.debug("EditWidgetFragment", "----------active paragraph span 2----mFinalStart:" + mFinalStart + " mFinalEnd:" + mFinalEnd);
            // If any paragraph span still overlaps the range, nothing is added, so a paragraph
            // never carries two paragraph styles.
            LeadingMarginSpan[] paragraphSpans = this.contentEditor.getEditableText().getSpans(mFinalStart, mFinalEnd, LeadingMarginSpan.class);
            if (paragraphSpans != null && paragraphSpans.length > 0) {
                return;
            }
            // SPAN_INCLUSIVE_INCLUSIVE keeps text typed at either edge inside the paragraph style.
            this.contentEditor.getEditableText().setSpan(getSpanProvider(styleButton.getType(), -1), mFinalStart, mFinalEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            // Types 7 and 8 get a zero-width space when the range is empty, or when a newline sits
            // at its last or first character.
            if (styleButton.getType() == 7 || styleButton.getType() == 8) {
                if (mFinalStart == mFinalEnd) {
                    LogUtils.debug("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent1");
                    insertText(mFinalStart, "\u200b");
                } else if (mFinalEnd - 1 >= 0 && mFinalEnd <= this.contentEditor.getText().length() && "\n".equals(this.contentEditor.getEditableText().toString().substring(mFinalEnd - 1, mFinalEnd))) {
                    LogUtils.debug("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent2");
                    insertText(mFinalEnd, "\u200b");
                } else if (mFinalStart >= 0 && mFinalStart + 1 <= this.contentEditor.getText().length() && "\n".equals(this.contentEditor.getEditableText().toString().substring(mFinalStart, mFinalStart + 1))) {
                    LogUtils.debug("EditWidgetFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent3");
                    insertText(mFinalStart, "\u200b");
                }
            } else if (styleButton.getType() == 9) {
                addSelectionCheckboxes(selectionStart, selectionEnd);
            }
            // 处理段落样式中包含图片的情况
            if (this.contentEditor.getEditableText().toString().substring(mFinalStart, mFinalEnd).contains("__END_OF_PART__")) {
                AlignedImageSpan[] imageSpans1 = this.contentEditor.getEditableText().getSpans(mFinalStart, mFinalEnd, AlignedImageSpan.class);
                for (AlignedImageSpan span2 : imageSpans1) {
                    int spanStart = this.contentEditor.getEditableText().getSpanStart(span2);
                    int spanEnd = this.contentEditor.getEditableText().getSpanEnd(span2);
                    if (spanEnd - spanStart > 1) {
                        LogUtils.debug("EditWidgetFragment", "---add paragraph span include image, clear paragraph span of image---spanStart=" + spanStart + " spanEnd=" + spanEnd);
                        clearCurrentParagraphSpan(spanStart, spanEnd);
                    }
                }
            }
            if (this.contentEditor.getEditableText().toString().substring(mFinalStart, mFinalEnd).contains("__RECORD__")) {
                RecordSpan[] recordSpans = this.contentEditor.getEditableText().getSpans(mFinalStart, mFinalEnd, RecordSpan.class);
                for (RecordSpan recordSpan : recordSpans) {
                    int spanStart = this.contentEditor.getEditableText().getSpanStart(recordSpan);
                    int spanEnd = this.contentEditor.getEditableText().getSpanEnd(recordSpan);
                    if (spanEnd - spanStart > 1) {
                        LogUtils.debug("EditWidgetFragment", "---add paragraph span include record, clear paragraph span of image---spanStart=" + spanStart + " spanEnd=" + spanEnd);
                        clearCurrentParagraphSpan(spanStart, spanEnd);
                    }
                }
            }

            // The current selection is re-applied after the span edits.
            setSelectionRange(this.contentEditor.getSelectionStart(), this.contentEditor.getSelectionEnd());
        }
    }
    private int queryLimit;
        private SkinButton boldButton;
        private SkinButton fontButton9;
    private Uri pendingUri;
    private String titleText;
    private ArrayList<Uri> attachmentUris2;

    private void showTargetLayout(final View view) {
        hideSoftKeyboard();
        Handler handler = messageHandler;
        if (handler != null) {
            // Runs 100 ms after the keyboard is asked to hide. Without messageHandler, the panel
            // is never shown.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    view.setVisibility(View.VISIBLE);
                    // measure(0, 0) gives the view's natural height before layout. That height
                    // sets both the scroll margin and the slide-in start offset.
                    view.measure(0, 0);
                    final int height = view.getMeasuredHeight();
                    changeScrollMarginBottom(height);
                    if (view == emojiPanel) {
                        // Near the 9999 character cap the emoji panel is not animated in. The
                        // speech helper is started and the runnable stops. With no speech helper,
                        // the normal path runs anyway.
                        if (characterCount + 1 >= 9999) {
                            LogUtils.debug(TAG, "<showTargetLayoutAnimation> Maximum number of characters reached!");
                            if (speechHelper != null) {
                                speechHelper.start();
                                return;
                            }
                        }
                        // These two edits sit between flagUndo and flagRedo, the same bracket
                        // refreshEditText uses around its rewrite.
                        CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                        // The text between characterCount and lastContentLength is replaced by one
                        // space, and that space is then deleted, so the whole range is removed.
                        // For example, with characterCount 5 and lastContentLength 8, the replace
                        // shrinks the text by 2 and the delete removes the space, so 3 characters
                        // go. The replace throws if characterCount > lastContentLength or either
                        // is past the text end.
                        contentEditor.getEditableText().replace(characterCount, lastContentLength, " ");
                        contentEditor.getEditableText().delete(characterCount, characterCount + 1);
                        CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                    }
                    PathInterpolator interpolator = new PathInterpolator(0.28f, 0.81f, 0.36f, 1.0f);
                    // Slides the panel up from its own height to its resting place over 300 ms.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", height ,0f).setDuration(300);
                    animator.setInterpolator(interpolator);
                    animator.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            if (NotesStaticUtils.sIsApi33Allowed) {
                                editWidget.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.app_tool_bar_bg));
                            } else {
                                editWidget.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(R.color.divider_color));
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    animator.start();
                }
            }, 100);
        }
    }

    private void onTargetButtonClick(View view) {
        StatsReporter.reportCounted(context, "006|003|01|040", StatsReporter.MODE_DAILY, null, null, false);
        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "3");
        hideSoftKeyboard();
        dismissAllDialogs(0);
        switchToEditMode(false, true);
        showInsertMenu(view);
    }

    /**
     * Below API 31 only an off-hook call counts, so a ringing phone does not block. From API 31
     * on, the callActive flag or MODE_IN_CALL audio mode counts.
     */
    private boolean isPhoneBusy() {
        if (NotesStaticUtils.isTargetBelowApi31()) {
            LogUtils.debug(TAG, "readPhoneStatus with Telephony, state: " + telephonyManager.getCallState());
            return (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK);
        } else {
            LogUtils.debug(TAG, "readPhoneStatus with AudioCallback, state: " + callActive + " mode: " + audioManager.getMode());
            return callActive || audioManager.getMode() == AudioManager.MODE_IN_CALL;
        }
    }

    private void onClickRecord() {
        LogUtils.debug(TAG, "EditWidgetFragment,insert a new NotesRecordSpan");
        // Recording is refused during a call, and the reason is shown as a snackbar.
        if (isPhoneBusy()) {
            String tips = context.getResources().getString(R.string.record_is_editing_or_playing_tips);
            ActivityTracker.showSnackbar(tips);
            LogUtils.debug(TAG, "clickListenerRecordButton--return reason: " + tips);
            return;
        }
        getRecordPlaceholder();
        if (contentEditor != null) {
            contentEditor.length();
            // Recording starts only when this returns true. fixEditorHeight below runs either way.
            if (PermissionUtils.requestRecordAudioPermission(editWidget)) {
                // A true result means no more record spans may be added, so nothing is inserted.
                if (NotesStaticUtils.checkSpanLimit(editWidget, context, contentEditor)) {
                    LogUtils.debug(TAG, "EditWidgetFragment,insert a new NotesRecordSpan, exceed 50 records");
                    return;
                }
                StatsReporter.reportCounted(context, "006|004|01|040", StatsReporter.MODE_ONCE, null, null, false);
                startOrdinaryRecord();
            }
            fixEditorHeight();
        }
    }

    private void initCursor(Intent intent) {
        LogUtils.debug(TAG, "<initCursor>");
        // State and type must be set on noteData before initCursor builds its query.
        noteData.setState(currentState);
        noteData.setType(activeIndex);
        if (intent != null) {
            if (editWidget.isRecycle) {
                noteData.initCursor(intent.getStringExtra("searchText"), "dirty<2", "", queryLimit);
            } else if (editWidget.isFromHiboard) {
                // Hiboard notes add is_default=3 and use id sort order, and they ignore any search
                // text. Recycle mode keeps encrypted notes, and the default query drops them.
                noteData.initCursor("", "dirty<2 AND has_passwd<2 AND is_default=3", NotesUtils.getIdSortOrder(), queryLimit);
            } else {
                noteData.initCursor(intent.getStringExtra("searchText"), "dirty<2 AND has_passwd<2", "", queryLimit);
            }

            // noteUri, isEncrypted and cursorIndex change only when an intent is given. A null
            // intent queries with empty selection and sort and keeps the old values.
            noteUri = noteData.getNoteInfo().getUri();
            isEncrypted = noteData.getNoteInfo().getEncryptedFlag() == 1;
            showViewLayout();
            cursorIndex = 0;
        } else {
            noteData.initCursor("", "", "", queryLimit);
        }
        List<EditWidget.NotePageInfo> infos = editWidget.getPageInfos();
        if (infos != null && !infos.isEmpty()) {
            // The page entry is updated only when activeIndex is a valid index into the page list.
            if (activeIndex >= 0 && activeIndex < infos.size()) {
                infos.get(activeIndex).noteId = (int) noteData.getNoteInfo().getNoteId();
                infos.get(activeIndex).encrypted = isEncrypted;
            }
        }
    }

    private void refreshEditText() {
        try {
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            // Re-sets the editor's own text to rebuild its layout while keeping the selection. Any
            // failure is logged and swallowed.
            contentEditor.setTextKeepState(contentEditor.getEditableText());
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
        } catch (Exception e) {
            LogUtils.debug(TAG, "---refreshEditText FAILED---" + e);
            e.printStackTrace();
        }
    }

    private TypedSpan getSpanProvider(int start, int end) {
        return attachmentLoader.createStyleSpan(start, end);
    }

    private void restoreDraftText() {
        if (recordPath != null) {
            contentEditor.setText(recordPath);
            // The color is set to 9 first, so the color passed below is always 9.
            noteData.setColor(9);
            refreshEditorState(noteData.getNoteInfo().getOldColor());
        }
    }

    private void refreshPlayComplete() {
        // The record button is reset even when there is no span to update.
        if (recordButton != null) {
            recordButton.setImageResource(isPlaying ? R.drawable.scroll_play : R.drawable.scroll_default);
            recordButton.setEnabled(true);
        }
        if (currentRecordSpan == null || contentEditor == null || recordManager == null) {
            return;
        }
        RecordInfo recordInfo = currentRecordSpan.getRecord();
        if (recordInfo == null) {
            return;
        }
        // When playback completes, play time and duration both become the player's duration, and
        // the state is set to 20.
        recordInfo.currentTime = recordInfo.duration = recordManager.getPlaybackDuration();
        recordInfo.recordState = 20;
        recordInfo.themeType = noteData.getNoteInfo().getOldColor();
        currentRecordSpan.setRecord(recordInfo);
        LogUtils.debug(TAG, "refreshPlayComplete,recordPlayTime:" + recordInfo.currentTime + ",recordDuration:" + recordInfo.duration + ",index:" + currentRecordSpan.getRecordName() + ",state:" + recordInfo.recordState);
        String pageInfo = getRecordPlaceholder();
        // The span is re-attached only if its placeholder still fits inside the text. 33 is
        // SPAN_EXCLUSIVE_EXCLUSIVE.
        if (recordInfo.startPos + pageInfo.length() <= contentEditor.getText().length()) {
            contentEditor.getEditableText().setSpan(currentRecordSpan, recordInfo.startPos, recordInfo.startPos + pageInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void onSpeechButtonClick() {
        if (isPhoneBusy()) {
            LogUtils.debug(TAG, "TelephonyManager.getCallState is CALL_STATE_OFFHOOK");
            String tips = context.getResources().getString(R.string.record_is_editing_or_playing_tips);
            ActivityTracker.showSnackbar(tips);
            LogUtils.debug(TAG, "speechBtnOperation--return reason: " + tips);
            return;
        }

        // Checks run in this order: call state, internet permission, then connectivity. A network
        // type of -1 means there is no connection.
        if (!NotesUtils.hasInternetPermission(context)) {
            LogUtils.debug(TAG, "onClick speechBtn, internet permission is not allow!!!");
            showHiboardDialog();
            return;
        }
        int network = NetworkUtils.getInstance().getNetworkType();
        if (network == -1) {
            LogUtils.debug(TAG, "onClick speechBtn, Network is not connected, return!");
            showNetDisconnectDialog();
            return;
        }

        if (speechHelper == null) {
            speechHelper = NotesSpeechHelper.getInstance();
        }
        if (contentEditor != null) {
            int editLength = contentEditor.length();
            LogUtils.debug(TAG, "EditNoteFragment,insert a new NotesRecordSpan,editLength:" + editLength);
            if (speechHelper.isStoreEnabled()) {
                getRecordPlaceholder();
            }
        }

        // The record span limit applies only when the speech helper stores a record in the note.
        if (speechHelper.isStoreEnabled() && NotesStaticUtils.checkSpanLimit(editWidget, context, contentEditor)) {
            LogUtils.debug(TAG, "EditNoteFragment,insert a new NotesRecordSpan, exceed 50 records");
            return;
        }
        // The listener is registered before either starting or initializing the SDK.
        registerListener();
        boolean ready = speechHelper.isReady();
        if (ready) {
            startSpeechRecord();
        } else {
            LogUtils.debug(TAG, "onClick speechBtn, the speechSDK need to init!");
            // When the SDK is not ready, it is initialized only after permissions are granted, and
            // isKeyboardShown is set true first.
            if (PermissionUtils.checkAndRequestPermissions(editWidget, true)) {
                isKeyboardShown = true;
                initSpeechSdk();
            }
        }
    }

    private void applyBoldStyle() {
        int selStart = contentEditor.getSelectionStart();
        int selEnd = contentEditor.getSelectionEnd();
        // A backward selection is swapped so getSpans gets start <= end.
        if (selStart > selEnd) {
            int t = selStart;
            selStart = selEnd;
            selEnd = t;
        }
        TypedSpan[] foregroundSpans = contentEditor.getEditableText().getSpans(selStart, selEnd, NotesBoldSpan.class);
        applyFontStyle(boldButton2, foregroundSpans);
    }

    private void initExternalShareData() {
        if (hasExternalShare) {
            setNoteType(stateNew);
            if (!TextUtils.isEmpty(titleText)) {
                titleEditor.setText(titleText);
                setNoteDirty(true);
            }
            if (!TextUtils.isEmpty(contentText)) {
                contentEditor.setText(contentText);
                contentEditor.setSelection(contentEditor.getText().length());
                setNoteDirty(true);
            }
            if (pendingUri != null) {
                // The shared text file is read on a pool thread. The editor update comes back
                // through message 7, unless onDestroyView has dropped the handler, and any queued 7
                // is removed first so only one is handled.
                ThreadPoolUtils.execute(new Runnable() {

                    @Override
                    public void run() {
                        contentText = NotesStaticUtils.readTxt(pendingUri);
                        Handler handler = messageHandler;
                        if (handler != null) {
                            handler.removeMessages(7);
                            handler.sendEmptyMessage(7);
                        }
                    }
                });
            }
            if (attachmentUris2 != null && !attachmentUris2.isEmpty()) {
                // A new note's cursor moves to the end so the images go after the text.
                if (noteData.getNoteInfo().getUri() == null) {
                    contentEditor.setSelection(contentEditor.getText().length());
                }
                imageUris = new ArrayList<Uri>();
                imageUris.addAll(attachmentUris2);
                NotesStaticUtils.initLayoutSizes(editWidget);
                int position = imageUris.size();

                boolean bn = false;
                // At most 10 shared images are inserted. For example, 13 shared images gives the
                // first 10 plus a snackbar after insertion.
                if (position > 10) {
                    bn = true;
                    LogUtils.debug(TAG, "initExternalShareData share image over 10!");
                    position = 10;
                }
                addPicturesFromGallery(imageUris, 0, position);
                setNoteDirty(true);
                if (bn) {
                    String toast = context.getString(R.string.note_image_over_count_toast);
                    ActivityTracker.showSnackbar(toast);
                }
            }
            updateFinishState();
        }
    }

    private void refreshPlayTimeInside() {
        if (currentRecordSpan != null && contentEditor != null && recordManager != null) {
            RecordInfo recordInfo = currentRecordSpan.getRecord();
            int state = recordInfo.recordState;
            // In state 18, play time follows the player. A new positive duration from the player
            // is saved into the note's new_content and font_style_position through noteUri.
            if (state == 18) {
                recordInfo.currentTime = recordManager.getPlaybackPosition();
                if (recordInfo.duration != recordManager.getPlaybackDuration() && recordManager.getPlaybackDuration() > 0) {
                    recordInfo.duration = recordManager.getPlaybackDuration();
                    LogUtils.debug(TAG, "refreshPlayTimeInside,recordDuration:" + recordInfo.duration);
                    if (noteUri != null) {
                        ContentValues values = new ContentValues();
                        processText(contentEditor.getEditableText());
                        LogUtils.debug(TAG, "refreshPlayTimeInside,NEW_CONTENT:");
                        values.put("new_content", contentEditor.getText().toString());
                        values.put("font_style_position", getSpannedText(-1, -1, contentEditor.getEditableText()));
                        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
                        context.getContentResolver().update(noteUri, values, null, null);
                    }
                }
            } else if (state != 20 && (state == 2 || state == 4)) {
                // In states 2 and 4, play time and duration both follow the elapsed record time.
                if (recordMode == 0) {
                    recordInfo.currentTime = recordManager.getPlaybackPosition();
                    recordInfo.duration = recordManager.getPlaybackPosition();
                } else {
                    recordInfo.currentTime = speechHelper.getRecognizerState();
                    recordInfo.duration = speechHelper.getRecognizerState();
                }
            }
            recordInfo.themeType = noteData.getNoteInfo().getOldColor();
            currentRecordSpan.setRecord(recordInfo);
            String pageInfo = getRecordPlaceholder();
            if (recordInfo.startPos + pageInfo.length() <= contentEditor.getText().length()) {
                // If the record file no longer exists, the span is replaced instead of
                // re-attached.
                if (LayoutUtils.hasRecording(recordInfo.recordFileName)) {
                    contentEditor.getEditableText().setSpan(currentRecordSpan, recordInfo.startPos, recordInfo.startPos + pageInfo.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    attachmentLoader.addNotExistRecordSpan(recordInfo);
                }
            }
        }
    }

    private void updateRecordSpan(int position) {
        // The position argument is not used. This opens the folder selector for the current note
        // only.
        FolderSelectorHandler.getInstance().startFolderSelector(editWidget, new long[] {noteData.getNoteInfo().getNoteId()}, (int)noteData.getNoteInfo().getCreatedTime(), mOnMoveNoteListener);
    }

    private void onEnterKeyBullet() {
        int start = contentEditor.getSelectionStart();

        // The cursor must have more than 15 characters before it for this check. A marker ending
        // at the cursor gets a newline first, so the bullet is applied to a fresh line rather than
        // to the marker's line. "__END_OF_PART__" is 15 characters and "__RECORD__" is 10.
        if (start - 15 > 0 && contentEditor.getText().toString().substring(start - 15, start).contains("__END_OF_PART__")) {

            LogUtils.debug(TAG, "---insert [" + "Enter Key"
                    + "], clickStyleButtonBullet---");
            contentEditor.getEditableText().insert(start, "\n");
            start = start + 1;
        } else if (start - 10 > 0 && contentEditor.getText().toString().substring(start - 10, start).contains("__RECORD__")) {
            LogUtils.debug(TAG, "---insert [" + "Enter Key"
                    + "], clickStyleButtonBullet---");
            contentEditor.getEditableText().insert(start, "\n");
            start = start + 1;
        }
        // Margin spans are taken from the selection only, while bullet spans are taken from the
        // whole text.
        LeadingMarginSpan[] marginSpans = contentEditor.getEditableText().getSpans(start, contentEditor.getSelectionEnd(), LeadingMarginSpan.class);
        TypedSpan[] list = contentEditor.getEditableText().getSpans(0, contentEditor.length(), NotesBulletSpan.class);
        applyParagraphStyle(bulletButton, marginSpans, list);
        refreshEditText();
    }

    private void initFontParameters() {
        // On any failure the previous values stay, which are 0 and 0.0f on first use.
        try {
            initialFontType = Settings.System.getInt(context.getContentResolver(), VivoSettings.System.BBK_CUR_FONT_TYPE);
            initialFontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
            LogUtils.debug(TAG, "initFontParameters,mInitialFontType:" + initialFontType + ",mInitialFontScale:" + initialFontScale);
        } catch (Exception e) {
            LogUtils.debug(TAG, "initFontParameters,exception:" + e);
        }
    }

    private void startOrdinaryRecord() {
        LogUtils.debug(TAG, "<startOrdinaryRecord>");
        // Recording is refused unless checkDiskSpace(4) passes, and the current span is left
        // untouched.
        if (!checkDiskSpace(4)) {
            LogUtils.debug(TAG, "Disk storage is insufficient, return");
            return;
        }
        // The previous record span is deactivated before a new one is inserted.
        if (currentRecordSpan != null)
            currentRecordSpan.setAnimating(false);
        setErrorState();
        if (recordButton != null) {
            recordButton.setImageResource(R.drawable.scroll_record);
            recordButton.setEnabled(false);
        }
        if (recordManager != null) {
            recordManager.resetState();
        }
        // recordMode is set before the span is inserted, since timing updates branch on it.
        recordMode = 0;
        insertRecordImageSpan(0);
        if (currentRecordSpan != null) {
            // Recording writes to the file named by the current record span.
            startRecordingInside(currentRecordSpan.getRecord().recordFileName);
        } else {
            LogUtils.error(TAG, "startOrdinaryRecord mImageSpan is null!");
        }
    }

    private void applyHighlightStyle() {
        int selStart = contentEditor.getSelectionStart();
        int selEnd = contentEditor.getSelectionEnd();
        if (selStart > selEnd) {
            int t = selStart;
            selStart = selEnd;
            selEnd = t;
        }
        TypedSpan[] foregroundSpans = contentEditor.getEditableText().getSpans(selStart, selEnd, NotesHighlightSpan.class);
        // Highlight spans drive bulletButton2's state.
        applyFontStyle(bulletButton2, foregroundSpans);
    }

    private void initStyleButtons() {
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.stub_f2fs);
        // A ViewStub can be inflated only once, so a second call to this method fails at
        // findViewById.
        recordLayout = (LinearLayout) viewStub.inflate();
        boldButton = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f7);
        // The description suffix follows the stylebutton_fN id. The type set below follows a
        // different numbering, for example f7 gets type 1 and f1 gets type 5.
        String contentDescription = context.getString(R.string.stylebutton_description) + "7";
        boldButton.setContentDescription(contentDescription);

        fontButton5 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f1);
        contentDescription = context.getString(R.string.stylebutton_description) + "1";
        fontButton5.setContentDescription(contentDescription);

        fontButton3 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f8);
        contentDescription = context.getString(R.string.stylebutton_description) + "8";
        fontButton3.setContentDescription(contentDescription);

        fontButton4 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f9);
        contentDescription = context.getString(R.string.stylebutton_description) + "9";
        fontButton4.setContentDescription(contentDescription);

        alignLeftButton = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f2);
        contentDescription = context.getString(R.string.stylebutton_description) + "2";
        alignLeftButton.setContentDescription(contentDescription);

        alignCenterButton = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f3);
        contentDescription = context.getString(R.string.stylebutton_description) + "3";
        alignCenterButton.setContentDescription(contentDescription);

        fontButton8 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f4);
        contentDescription = context.getString(R.string.stylebutton_description) + "4";
        fontButton8.setContentDescription(contentDescription);

        fontButton9 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f5);
        contentDescription = context.getString(R.string.stylebutton_description) + "5";
        fontButton9.setContentDescription(contentDescription);

        skinButton = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f6);
        contentDescription = context.getString(R.string.stylebutton_description) + "6";
        skinButton.setContentDescription(contentDescription);

        fontButton11 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f10);
        contentDescription = context.getString(R.string.stylebutton_description) + "10";
        fontButton11.setContentDescription(contentDescription);

        fontButton12 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f11);
        contentDescription = context.getString(R.string.stylebutton_description) + "11";
        fontButton12.setContentDescription(contentDescription);

        fontButton13 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f12);
        contentDescription = context.getString(R.string.stylebutton_description) + "12";
        fontButton13.setContentDescription(contentDescription);

        colorButton = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f13);
        contentDescription = context.getString(R.string.stylebutton_description) + "13";
        colorButton.setContentDescription(contentDescription);

        fontButton15 = (SkinButton) recordLayout.findViewById(R.id.stylebutton_f14);
        contentDescription = context.getString(R.string.stylebutton_description) + "14";
        fontButton15.setContentDescription(contentDescription);

        boldButton.setType(1);
        fontButton5.setType(5);
        fontButton3.setType(3);
        fontButton4.setType(4);
        alignLeftButton.setType(6);
        alignCenterButton.setType(7);
        fontButton8.setType(8);
        fontButton9.setType(9);
        skinButton.setType(10);
        fontButton11.setType(11);
        fontButton12.setType(12);
        fontButton13.setType(13);
        colorButton.setType(14);
        fontButton15.setType(15);

        // Called after every button has its type.
        updateSkinButtons();

        // All fourteen buttons share backgroundClickListener, which tells them apart by type.
        boldButton.setOnClickListener(backgroundClickListener);
        fontButton3.setOnClickListener(backgroundClickListener);
        fontButton4.setOnClickListener(backgroundClickListener);
        fontButton5.setOnClickListener(backgroundClickListener);

        alignLeftButton.setOnClickListener(backgroundClickListener);
        alignCenterButton.setOnClickListener(backgroundClickListener);
        fontButton8.setOnClickListener(backgroundClickListener);
        fontButton9.setOnClickListener(backgroundClickListener);
        skinButton.setOnClickListener(backgroundClickListener);

        fontButton11.setOnClickListener(backgroundClickListener);
        fontButton12.setOnClickListener(backgroundClickListener);
        fontButton13.setOnClickListener(backgroundClickListener);
        colorButton.setOnClickListener(backgroundClickListener);
        fontButton15.setOnClickListener(backgroundClickListener);
    }

    private void playRecord(String recordFile) {
        // Font settings are captured again each time playback starts.
        initFontParameters();
        if (recordLayout != null && recordLayout.getVisibility() == View.VISIBLE) {
            hideBottomPanel(false);
        }
        if (recordButton != null) {
            // The record button stays disabled while playing, and refreshPlayComplete re-enables
            // it.
            recordButton.setImageResource(R.drawable.scroll_playing);
            recordButton.setEnabled(false);
        }
        if (recordManager != null && currentRecordSpan != null)
            recordManager.startPlayback(recordFile, recordManager.getPlaybackPosition(), currentRecordSpan.getRecordName());
    }

    private void applyItalicStyle() {
        int selStart = contentEditor.getSelectionStart();
        int selEnd = contentEditor.getSelectionEnd();
        if (selStart > selEnd) {
            int t = selStart;
            selStart = selEnd;
            selEnd = t;
        }
        TypedSpan[] foregroundSpans = contentEditor.getEditableText().getSpans(selStart, selEnd, NotesItalicSpan.class);
        applyFontStyle(italicButton, foregroundSpans);
    }
    /**
     * Length of the "__END_OF_PART__" marker; handleEnterKey looks back exactly this many
     * characters from the cursor, so it must stay equal to the marker's length.
     */
    private static final int END_OF_LINE_OFFSET_LENGTH = 15; // "__END_OF_PART__",长度为15位
    /**
     * Length of the "__RECORD__" placeholder; it sets the look-back window for record markers in
     * handleEnterKey.
     */
    private static final int RECORD_SPAN_OFFSET_LENGTH = 10;
    private View bottomView;
    private String action = EditWidgetFragment.stateEdit;

    private void reportEditData() {
        afterEditCount = contentEditor.getText().length();
        HashMap<String, String> editTimeMap = new HashMap<String, String>();
        // "1" when hasInitialized is set, "2" otherwise. The same "1"/"2" pattern is used for the
        // flags below.
        editTimeMap.put("paste", hasInitialized ? "1" : "2");
        editTimeMap.put("edit_front", String.valueOf(beforeEditCount));
        editTimeMap.put("edit_after", String.valueOf(afterEditCount));
        // "revoke" is "1" when the last operation is 1 or more; "recovery" is "1" only when it is
        // 2 or more.
        editTimeMap.put("revoke", (CommandQueue.getInstance().getLastOperation() >= 1) ? "1" : "2");
        editTimeMap.put("recovery", (CommandQueue.getInstance().getLastOperation() < 2) ? "2" : "1");
        ReportUtils.trackEventWithParamsAlt("006|009|01|040", true, editTimeMap);
        // The weekly report is sent only when an existing note is being saved.
        if (EditAction.ACTION_EDIT.equals(currentState) && noteData.getNoteInfo().isTextChanged()) {
            try {
                Map<String, String> map = new HashMap<>();
                if (noteData.getNoteInfo().getCreatedTime() > 0) {
                    // The id is the note id with the folder id in brackets: note id 0 and
                    // folder 3 give "0(3)". Folder ids of 0 or less are not reported.
                    map.put("id", noteData.getNoteInfo().getNoteId() + "(" + noteData.getNoteInfo().getCreatedTime() + ")");
                    StatsReporter.reportWeekly(NotesApplication.getInstance(), "00005|040", Long.toString(System.currentTimeMillis()), "0", map);
                }
            } catch (Exception e) {
                LogUtils.error("EditWidgetFragment", "update data collection Exception:" + e.getMessage());
            }
        }
    }

    private void handleEnterKey() {
        int cursorSelectionStart = contentEditor.getSelectionStart();
        int newCursorPosition = cursorSelectionStart + 1;
        String text = contentEditor.getText().toString();
        // Start of the look-back window. With the cursor at 20 the window is [5, 20). The window
        // is only checked when the cursor is more than 15 characters in.
        int numberOfLines = cursorSelectionStart - END_OF_LINE_OFFSET_LENGTH;
        // If the marker ends right before the cursor, a newline is put after it so the list style
        // below starts on a fresh line, and the selection start moves one past the insert.
        if (numberOfLines > 0 && text.substring(numberOfLines, cursorSelectionStart).contains("__END_OF_PART__")) {
            contentEditor.getEditableText().insert(cursorSelectionStart, "\n");
            LogUtils.debug("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonNumber---");
            cursorSelectionStart = newCursorPosition;
        } else if (cursorSelectionStart - RECORD_SPAN_OFFSET_LENGTH > 0) {
            // There may be record images, which need to be processed separately.
            String recordText = text.substring(cursorSelectionStart - RECORD_SPAN_OFFSET_LENGTH, cursorSelectionStart);
            if (recordText.contains("__RECORD__")) {
                contentEditor.getEditableText().insert(cursorSelectionStart, "\n");
                LogUtils.debug("EditWidgetFragment", "---insert [Enter Key], clickStyleButtonNumber---");
                cursorSelectionStart = newCursorPosition;
            }
        }
        // Paragraph spans are read from the selection start after any newline was inserted, so
        // they belong to the line the cursor is now on.
        LeadingMarginSpan[] selectedParagraphs =
                contentEditor.getEditableText().getSpans(cursorSelectionStart, contentEditor.getSelectionEnd(),
                        LeadingMarginSpan.class);
        // Ordered list spans are read over the whole text, not just the selection, so numbering
        // can be set relative to the other lists.
        OrderedListSpan[] orderedListSpans = contentEditor.getEditableText().getSpans(0, contentEditor.length(), OrderedListSpan.class);
        applyParagraphStyle(numberButton2, selectedParagraphs, orderedListSpans);
        refreshEditText();
    }

    /**
     * 启动文本内录音
     */
    private void startRecordingInside(String strDestFilePath) {
        LogUtils.debug("EditWidgetFragment", "<startRecordingInside>");
        // Runs before the null check, so font parameters are set up even when recording does not
        // start.
        initFontParameters();
        if (null == recordManager) {
            LogUtils.debug("EditWidgetFragment", "mRecorder is null, return");
            return;
        }
        // 128 * 1000 = 128,000 bits per second.
        audioRecorder.setAudioEncodingBitRate(128 * 1000);
        // 50 * 1000 * 1000 = 50,000,000 bytes, in decimal units.
        long maxFileSize = 50 * 1000 * 1000;
        recordManager.startRecording(editWidget, 2, strDestFilePath,
                ".m4a", true, maxFileSize);
    }

    private void initRecordViews() {
        // A ViewStub can be inflated only once and is gone from the tree afterwards, so this may
        // run only once; callers check emojiPanel for null first.
        recordLayout = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.stub_record)).inflate();
        emojiPanel = recordLayout;
        recordTimeLabel = (TextView) rootView.findViewById(R.id.tv_record_total_time);
        pageNumberView = (TextViewNumber) rootView.findViewById(R.id.tv_page_num);
        voiceAnimView = (VoiceAnimatedView) rootView.findViewById(R.id.voice_anim_view);
        bottomView = rootView.findViewById(R.id.rl_record_main);
        emojiPanel.setOnClickListener(this);
        bottomView.setOnClickListener(this);
    }

    /**
     * 重置样式按钮状态
     */
    private void resetStyleButtons() {
        // The style buttons exist only after the format stub has been inflated in
        // initFormatToolbar.
        if (null == formatLayout) {
            return;
        }
        // The case values match the types set in initFormatToolbar. Type 6 has no button, so it
        // falls to default.
        for (int i = 1; i <= 8; i++) {
            switch (i) {
                case 1:
                    boldButton2.setActiveState(false);
                    break;
                case 2:
                    italicButton.setActiveState(false);
                    break;
                case 3:
                    underlineButton.setActiveState(false);
                    break;
                case 4:
                    strikeButton.setActiveState(false);
                    break;
                case 5:
                    bulletButton2.setActiveState(false);
                    break;
                case 7:
                    bulletButton.setActiveState(false);
                    break;
                case 8:
                    numberButton2.setActiveState(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 文本内语音录音
     */
    private void startSpeechRecord() {
        LogUtils.debug("EditWidgetFragment", "<startSpeechRecord>");
        setErrorState();
        String recordFileName;
        recordMode = 1;
        // When storing is on, insertRecordImageSpan must set currentRecordSpan, since the file
        // name is read from it next.
        if (speechHelper.isStoreEnabled()) {
            insertRecordImageSpan(1);
            recordFileName = currentRecordSpan.getRecord().recordName;
        } else {
            recordFileName = FileUtils.getInstance(context).createRecordFileName(editWidget);
        }
        if (currentRecordSpan == null) {
            LogUtils.error("EditWidgetFragment", "startOrdinaryRecord mImageSpan is null!");
        }
        speechHelper.onResult(recordFileName);
        // The cursor position is kept as the starting point for speech text; both counters begin
        // there.
        characterCount = contentEditor.getSelectionStart();
        lastContentLength = characterCount;
        speechHelper.cancel();
        if (emojiPanel == null) {
            initRecordViews();
        }
        voiceAnimView.init(context);
        voiceAnimView.startVoiceAnim();
        // 展示里面布局，隐藏键盘
        showTargetLayout(emojiPanel);
        contentEditor.setShowSoftInputOnFocus(false);
        // Removing any pending 4098 first leaves only one such message queued.
        messageHandler.removeMessages(4098);
        messageHandler.sendEmptyMessage(4098);
        setWidgetState(false);
        // The screen stays on while recording.
        editWidget.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void applyStrikethrough() {
        int selectionStart = contentEditor.getSelectionStart();
        int selectionEnd = contentEditor.getSelectionEnd();
        // The selection can run backwards when the anchor is after the cursor; swapping gives an
        // ordered range to search.
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }

        // 使用自定义的删除线
        applyFontStyle(strikeButton, contentEditor.getEditableText().getSpans(selectionStart, selectionEnd, NotesStrikethroughSpan.class));

    }

    /**
     * register receivers
     */
    private void registerReceivers() {
        // 语音播放、停止、暂停监听广播
        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction("com.android.soundrecorder.broadcast");
        mediaFilter.addAction("com.vivo.notes.Record.stopplayrecord");
        mediaFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        mediaFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mediaFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        mediaFilter.addAction("com.android.settings.font_size_changed");
        mediaFilter.addAction("com.vivo.notes.record.pauseplayrecord");
        mediaFilter.addAction("com.vivo.notes.record.startplayrecord");
        mediaFilter.addAction("com.vivo.notes.record.pauserecord");
        mediaFilter.addAction("com.vivo.notes.record.startrecord");
        // Each filter goes to its own receiver, so every receiver gets only the actions listed
        // with it. Not exported: only the app itself and the system reach the record actions;
        // the Bluetooth app's headset state comes through a filter of its own.
        context.registerReceiver(mediaStateReceiver, mediaFilter, Context.RECEIVER_NOT_EXPORTED);
        context.registerReceiver(mediaStateReceiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
        // 拔卡监听广播
        IntentFilter finishFilter = new IntentFilter();
        finishFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // ACTION_MEDIA_EJECT is sent with a file: data URI, so the filter must name that scheme or
        // it will not match.
        finishFilter.addDataScheme("file");
        context.registerReceiver(finishReceiver, finishFilter);
        // 关闭系统对话框（如按Home键）广播
        IntentFilter dialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(broadcastReceiver, dialogFilter);
        IntentFilter recordReceiver = new IntentFilter();
        recordReceiver.addAction("android.intent.action.FONT_CONFIG_CHANGED");
        recordReceiver.addAction("com.vivo.notes.colse.editnotes");
        recordReceiver.addAction("com.vivo.notes.action.FINISH_SELF");
        recordReceiver.addAction("android.settings.VisitMode.action.TURN_ON");
        recordReceiver.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        context.registerReceiver(closeSelfReceiver, recordReceiver);
        // 清除缓存监听广播
        IntentFilter cacheFilter = new IntentFilter();
        cacheFilter.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        context.registerReceiver(pictureCacheReceiver, cacheFilter);
        // 时间监听广播
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
        timeFilter.addAction(Intent.ACTION_DATE_CHANGED);
        timeFilter.addAction("com.vivo.notes.voice_share_note");
        timeFilter.addAction("com.vivo.notes.voice_create_note");
        timeFilter.addAction("com.vivo.notes.voice_cancel_note");
        timeFilter.addAction("com.vivo.notes.voice_add_alarm");
        timeFilter.addAction("com.vivo.notes.voice_save_note");
        timeFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Not exported: the voice actions come only from the app's own VoiceUtils.
        context.registerReceiver(noteActionReceiver, timeFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    private void startActivityWithAnim(Intent intent, boolean isAnim) {
        // Request code 3 identifies the result of this launch in onActivityResult.
        startActivityForResult(intent, 3);
        if (isAnim) {
            // The transition must be set right after starting the activity to apply to this
            // launch.
            editWidget.overridePendingTransition(R.anim.dialog_activity_enter, R.anim.dialog_activity_exit);
        }
    }

    private void applyUnderline() {
        int selectionStart = contentEditor.getSelectionStart();
        int selectionEnd = contentEditor.getSelectionEnd();
        // Same swap as in applyStrikethrough, so the search range is ordered.
        if (selectionStart > selectionEnd) {
            int temp = selectionEnd;
            selectionEnd = selectionStart;
            selectionStart = temp;
        }
        // 使用自定义的下划线
        applyFontStyle(underlineButton, contentEditor.getEditableText().getSpans(selectionStart, selectionEnd, NotesUnderlineSpan.class));

    }

    /**
     * 加载Hiboard传来的速记草稿
     */
    private void loadHiboardSketch() {
        // Only new notes opened from Hiboard load the draft.
        if (editWidget.isFromHiboard && (stateNew.equals(action))) {
            String sketchText = (String) SharedPrefsUtil.getFromFile(NotesApplication.getInstance(),
                    "hiboard_preference", "sketch_text", "");
            if (!TextUtils.isEmpty(sketchText)) {
                LogUtils.debug("EditWidgetFragment", "load hiboard sketch old sp");
                // An empty draft is skipped. A draft that is loaded marks the note dirty and puts
                // the cursor at the end of the text.
                contentEditor.setText(sketchText);
                setNoteDirty(true);
                setContentSelection(contentEditor.getText().length());
                // The draft is cleared synchronously after loading, so it is loaded only once.
                SharedPrefsUtil.putSync(NotesApplication.getInstance(), "hiboard_preference",
                        "sketch_text", "");
            }
        }
    }

    /**
     * 刷新录音按钮
     */
    private void refreshRecordButton() {
        if (null != recordButton) {
            // The icon follows isPlaying; the button is enabled again either way.
            recordButton.setImageResource(isPlaying? 2131231637 : 2131231636);
            recordButton.setEnabled(true);
        }
        // Playback is stopped after the button is refreshed.
        if (null != recordManager) {
            recordManager.stopPlayback();
        }
    }

    /**
     * 初始化工具栏控件
     */
    private void initFormatToolbar() {
        // 获取格式工具条控件
        formatLayout = (LinearLayout) ((ViewStub) rootView.findViewById(R.id.stub_format)).inflate();
        boldButton2 = (StyleButton) formatLayout.findViewById(R.id.bold_btn2);
        italicButton = (StyleButton) formatLayout.findViewById(R.id.italic_btn);
        underlineButton = (StyleButton) formatLayout.findViewById(R.id.underline_btn);
        strikeButton = (StyleButton) formatLayout.findViewById(R.id.strike_btn);
        bulletButton = (StyleButton) formatLayout.findViewById(R.id.bullet_btn);
        numberButton2 = (StyleButton) formatLayout.findViewById(R.id.number_btn2);
        // Both buttons share one label and are told apart by the "1" or "2" suffix.
        bulletButton.setContentDescription(context.getResources().getString(2131755600) + "1");
        numberButton2.setContentDescription(context.getResources().getString(2131755600) + "2");
        bulletButton2 = (StyleButton) formatLayout.findViewById(R.id.bullet_btn2);
        bottomButton = (ImageButton) formatLayout.findViewById(R.id.image_button);
        fontSizeSeekBar = (SeekBar) formatLayout.findViewById(R.id.font_size_seekbar);
        // These type numbers must match the cases in resetStyleButtons.
        boldButton2.setType(1);
        italicButton.setType(2);
        underlineButton.setType(3);
        strikeButton.setType(4);
        bulletButton.setType(7);
        numberButton2.setType(8);
        bulletButton2.setType(5);
        // 设置事件
        boldButton2.setOnClickListener(styleClickListener);
        italicButton.setOnClickListener(styleClickListener);
        underlineButton.setOnClickListener(styleClickListener);
        strikeButton.setOnClickListener(styleClickListener);
        bulletButton.setOnClickListener(styleClickListener);
        numberButton2.setOnClickListener(styleClickListener);
        bulletButton2.setOnClickListener(styleClickListener);
        bottomButton.setOnClickListener(styleClickListener);

        if (NotesStaticUtils.sIsApi33Allowed) {
            fontSizeSeekBar.setThumb(getResources().getDrawable(2131231706));
            fontSizeSeekBar.setProgressDrawable(getResources().getDrawable(2131232148));
        } else {
            fontSizeSeekBar.setThumb(getResources().getDrawable(2131231705));
            fontSizeSeekBar.setProgressDrawable(getResources().getDrawable(2131232147));
        }
        fontSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the font size and mark the note dirty; setProgress from
                // code does not.
                if (fromUser) {
                    applyFontSize(progress);
                    isResumedFlag = true;
                    setNoteDirty(true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * 重置其他录音Span
     */
    private void resetOtherRecordSpans() {
        LogUtils.debug("EditWidgetFragment", "<resetOtherRecordSpans>");
        if (null != contentEditor && currentRecordSpan != null) {
            RecordSpan[] recordSpans = contentEditor.getEditableText().getSpans(0,
                    contentEditor.getText().length(), RecordSpan.class);
            for (RecordSpan span : recordSpans) {
                if (span != null) {
                    // 只重置不是当前录音的span
                    if (!span.getRecordName().equals(currentRecordSpan.getRecordName())) {
                        RecordInfo record = span.getRecord();
                        // State 15 with play time 0 is the reset state; spans already in state 15
                        // are skipped.
                        if (null != record && record.recordState != 15) {
                            record.recordState = 15;
                            record.currentTime = 0;
                            record.themeType = noteData.getNoteInfo().getColor();
                            span.setRecord(record);
                            span.setAnimating(false);
                            String placeholder = getRecordPlaceholder();
                            int startPos = record.startPos;
                            if ((startPos + placeholder.length()) <= contentEditor.getText().length()) {
                                // Remove and set again over the placeholder with
                                // SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge does not
                                // join the span.
                                contentEditor.getEditableText().removeSpan(span);
                                if (LayoutUtils.hasRecording(record.recordName)) {
                                    contentEditor.getEditableText().setSpan(span, startPos, startPos + placeholder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    forwardSpanData(record);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            LogUtils.debug("EditWidgetFragment", "mContent is null or mImageSpan is null, return");
        }
    }

    /**
     * 停止文本内录音
     */
    private void stopRecordingInside() {
        LogUtils.debug("EditWidgetFragment", "<stopRecordingInside>.");
        if (null != recordButton) {
            recordButton.setImageResource(isPlaying? 2131231637 : 2131231636);
            recordButton.setEnabled(true);
        }
        if (null != recordManager) {
            // The play service is stopped before recording is force-stopped; the note is then
            // marked dirty so the recording is saved.
            recordManager.stopPlayService();
            recordManager.forceStopRecording();
        }
        setNoteDirty(true);
    }

    /**
     * 恢复所有录音span状态
     */
    private void restoreAllRecordImageSpans() {
        if (null == contentEditor) {
            return;
        }
        RecordSpan[] spans = contentEditor.getEditableText().getSpans(0, contentEditor.getText().length(), RecordSpan.class);
        for (RecordSpan span : spans) {
            if (span != null) {
                RecordInfo record = span.getRecord();
                if (null != record) {
                    record.themeType = noteData.getNoteInfo().getColor();
                    int recordState = record.recordState;
                    // State 18: both the play position and the playback duration come from the
                    // record manager.
                    if (recordState == 18) {
                        record.currentTime = recordManager.getSampleLength();
                        record.recordDuration = recordManager.getPlaybackDuration();
                    } else if (recordState == 20) {
                        return;
                    } else if (recordState == 2 || recordState == 4) {
                        record.currentTime = recordManager.getSampleLength();
                        if (record.currentTime < 0) {
                            LogUtils.debug("EditWidgetFragment", "<restoreAllRecordImageSpans> recordPlayTime < 0, stop record.");
                            record.currentTime = 0;
                            resetOtherRecordSpans();
                            stopRecordingInside();
                        }
                    }
                    span.setRecord(record);
                    LogUtils.debug("EditWidgetFragment", "restoreAllRecordImageSpans,"
                            + "recordPlayTime:" + record.currentTime + ",recordDuration:" + record.recordDuration + ",index:" + span.getRecordName() + ",recordState:" + record.recordState + ",recordName:" + record.recordName);
                    String placeholder = getRecordPlaceholder();
                    int currentIndex = record.startPos;
                    // Re-attach only when the placeholder still fits in the text; the start index
                    // may be stale after the text was shortened.
                    if ((currentIndex + placeholder.length()) <= contentEditor.getText().length()) {
                        // The span is removed before the range is searched, so any RecordSpan
                        // still found there is a different span, and this one is then not put
                        // back.
                        contentEditor.getEditableText().removeSpan(span);
                        // A span whose recording file is gone is not re-attached; its data goes to
                        // forwardSpanData instead.
                        if (LayoutUtils.hasRecording(record.recordName)) {
                            RecordSpan[] recordSpans = contentEditor.getEditableText().
                                    getSpans(currentIndex, currentIndex + placeholder.length(), RecordSpan.class);
                            if (recordSpans == null || recordSpans.length > 0) {
                                LogUtils.debug("EditWidgetFragment", "restoreAllRecordImageSpans,already exist the same NotesRecordSpan, no need set again---");
                            } else {
                                contentEditor.getEditableText().setSpan(span, currentIndex, currentIndex + placeholder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            forwardSpanData(record);
                        }
                    }
                }
            }
        }
    }

    /**
     * 切换勾选框图片span，删除原来span
     *
     * @param isFoucsChecked    是否插入勾选框
     * @param isCheckboxChecked 是否设置勾选
     * @param cursorPosition    切换组件光标位置
     */
    private void switchCheckboxImageSpan(boolean isFoucsChecked, boolean isCheckboxChecked, int cursorPosition) {
        // Quick repeated taps are ignored, so one tap is not handled twice.
        if (NotesStaticUtils.isFastClick()) {
            LogUtils.debug("EditWidgetFragment", "<switchCheckboxImageSpan> isFastClick");
            return;
        }
        LogUtils.debug("EditWidgetFragment", "---switchCheckboxImageSpan---" + "isInsert="
                + isFoucsChecked + " isChecked=" + isCheckboxChecked + " spanStart=" + cursorPosition);
        Editable editable = contentEditor.getEditableText();
        if (!isFoucsChecked) {
            NotesCheckLeadingSpan[] checkSpans = contentEditor.getEditableText().getSpans(cursorPosition, cursorPosition + 1, NotesCheckLeadingSpan.class);
            // Outside insert mode the position must start a line (offset 0 or after '\n') and
            // carry a NotesCheckLeadingSpan; anything else is not a checkbox and is left alone.
            if ((cursorPosition > 0 && '\n' != editable.charAt(cursorPosition - 1)) || (checkSpans == null || checkSpans.length == 0)) {
                LogUtils.debug("EditWidgetFragment", "---switchCheckboxImageSpan not a checkbox---");
                return;
            }
        }
        AlignedImageSpan[] imageSpans = contentEditor.getEditableText().getSpans(cursorPosition, cursorPosition + 1, AlignedImageSpan.class);
        if (isFoucsChecked) {
            // Any image span already at the position is removed first, so the new checkbox is the
            // only image on that character.
            if (imageSpans.length > 0) {
                editable.removeSpan(imageSpans[0]);
            }
            // 插入未选中状态
            editable.insert(cursorPosition, NoteInfo.BULLET_EMPTY);
            // The image span covers just the one bullet character that was inserted.
            editable.setSpan(new AlignedImageSpan(editWidget, createCheckboxBitmap(false), DynamicDrawableSpan.ALIGN_BASELINE), cursorPosition, cursorPosition + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            if (isCheckboxChecked) {
                try {
                    // 保存历史指令缓存
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                    // sinkCheckedItem gives the item's index after moving it; -1 means nothing was
                    // moved and no spans are changed.
                    int checkedIndex = checkboxEditor.sinkCheckedItem(editable, cursorPosition);

                    if (checkedIndex == -1) {
                        LogUtils.debug("EditWidgetFragment", "<sinkCheckedItem> invalid op");
                        return;
                    }
                    if (imageSpans.length > 0) {
                        editable.removeSpan(imageSpans[0]);
                    }
                    // 插入已选中状态
                    editable.replace(checkedIndex, checkedIndex + 1, NoteInfo.BULLET_FILLED);
                    editable.setSpan(new AlignedImageSpan(editWidget, createCheckboxBitmap(true), DynamicDrawableSpan.ALIGN_BASELINE), checkedIndex, checkedIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // The strikethrough runs from the checkbox to the next newline, or to the end
                    // of the text when no newline follows (indexOf gives -1).
                    int endOfLine = editable.toString().indexOf("\n", checkedIndex);
                    if (endOfLine > checkedIndex) {
                        // SPAN_EXCLUSIVE_INCLUSIVE lets text typed at the end of a checked line
                        // take the strikethrough too.
                        editable.setSpan(new StrikeThroughSpan(), checkedIndex, endOfLine, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        editable.setSpan(new StrikeThroughSpan(), checkedIndex, editable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    // 保存历史指令缓存
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                } catch (Exception e) {
                    LogUtils.error("EditWidgetFragment", "---sinkCheckedItem FAILED---" + e);
                }
            } else {
                try {
                    // 保存历史指令缓存
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                    // floatUncheckedItem works like sinkCheckedItem: it gives the new index, or -1
                    // when nothing moved.
                    int uncheckedIndex = checkboxEditor.floatUncheckedItem(editable, cursorPosition);

                    if (uncheckedIndex == -1) {
                        LogUtils.debug("EditWidgetFragment", "<floatUncheckedItem> invalid op");
                        return;
                    }
                    if (imageSpans.length > 0) {
                        editable.removeSpan(imageSpans[0]);
                    }
                    // 插入未选中状态
                    editable.replace(uncheckedIndex, uncheckedIndex + 1, NoteInfo.BULLET_EMPTY);
                    editable.setSpan(new AlignedImageSpan(editWidget, createCheckboxBitmap(false), DynamicDrawableSpan.ALIGN_BASELINE), uncheckedIndex, uncheckedIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // 清除删除线Span
                    StrikeThroughSpan[] throughSpans = contentEditor.getEditableText().getSpans(uncheckedIndex, uncheckedIndex + 1, StrikeThroughSpan.class);
                    for (StrikeThroughSpan span : throughSpans) {
                        editable.removeSpan(span);
                    }
                    // 保存历史指令缓存
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                } catch (Exception e) {
                    LogUtils.error("EditWidgetFragment", "---floatUncheckedItem FAILED---" + e);
                }
            }
        }
    }

    /**
     * init title info views
     */
    private void initTitleInfoViews() {
        LogUtils.debug("EditWidgetFragment", "initTitleInfoViews");
        // Requires bottomBar to be set before this is called.
        titleEditor = (TitleEditText) bottomBar.findViewById(R.id.title_edittext);
        // Font size 9 uses a different title text color.
        if (noteData != null && noteData.getNoteInfo() != null && noteData.getNoteInfo().getColor() == 9) {
            titleEditor.setTextColor(context.getResources().getColor(2131100528, null));
        }

        titleView = (TextView) bottomBar.findViewById(R.id.title_info);
        timeView = (TextView) bottomBar.findViewById(R.id.title_info_time);
        this.bodyLayout = (LinearLayout) bottomBar.findViewById(R.id.tab_content);
        this.bodyLayout.setOnClickListener(this);
        this.toolbarLayout = (LinearLayout) bottomBar.findViewById(R.id.tab_bar);
        imageView = (ImageView) bottomBar.findViewById(R.id.title_info_switch);
        imageView.setImageResource(NotesStaticUtils.sIsApi33Allowed ? 2131231622 : 2131231623);
        // 日期颜色
        dateView = (TextView) bottomBar.findViewById(R.id.note_show_date);
        dateView.setTextColor(ResUtils.getMonsterColor(NotesStaticUtils.sIsApi33Allowed ? 2131100637 : 2131100639));
        imageView.setOnClickListener(this);
        dateView.setOnClickListener(this);
    }
    public static int sEditType;
    private Dialog mShareDialog;
    private boolean mIsViewMode = false;

    // Moves the note back to the default folder and re-registers its alarm
    private void restoreNote() {
        // The provider update runs on a worker thread. Activity calls go back to the UI thread
        // through runOnUiThread.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                Integer zero = 0;
                values.put("has_passwd", zero);
                values.put("dirty", Integer.valueOf(1));
                values.put("folderID", zero);
                EditWidgetFragment.this.context.getContentResolver()
                        .update(VivoNotesContract.Note.CONTENT_URI, values, "_id=?",
                        new String[]{String.valueOf(EditWidgetFragment.this.noteData.getNoteInfo().getNoteId())});
                // Same id the update above matched with "_id=?".
                long noteId = EditWidgetFragment.this.noteData.getNoteInfo().getNoteId();
                long alarmTime = EditWidgetFragment.this.noteData.getNoteInfo().getAlarmTime();
                // Only notes with a positive alarm time get a calendar event re-posted.
                if (alarmTime > 0L) {
                    LogUtils.d(TAG, "reset calender, noteId=" + noteId + ", alarmTime=" + alarmTime);
                    String content = EditWidgetFragment.this.noteData.getNoteInfo().getContent();
                    AlarmInfo event = new AlarmInfo(1, noteId, content, alarmTime);
                    CalendarManager.getInstance(EditWidgetFragment.this.context).submitSyncTask(event);
                }
                // The activity may begin finishing between posting and running, so it is checked
                // again below. The toast then goes through the application context so it still
                // shows.
                if (EditWidgetFragment.this.editWidget != null && !EditWidgetFragment.this.editWidget.isFinishing()) {
                    EditWidgetFragment.this.editWidget.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            EditWidgetFragment.this.editWidget.setResult(-1);
                            EditWidgetFragment.this.editWidget.setSavedPosition(EditWidgetFragment.this.noteData.getType());
                            if (EditWidgetFragment.this.editWidget.isFinishing()) {
                                ActivityTracker.showSnackbarOnPrevious(EditWidgetFragment.this.context.getString(2131755744));
                            } else {
                                ActivityTracker.showSnackbar(EditWidgetFragment.this.context.getString(2131755744));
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
        RecordReceiver mediaStateReceiver = this.mediaStateReceiver;
        if (mediaStateReceiver != null) {
            context.unregisterReceiver(mediaStateReceiver);
        }
        context.unregisterReceiver(noteActionReceiver);
        EditReceiver editReceiver = broadcastReceiver;
        if (editReceiver != null) {
            context.unregisterReceiver(editReceiver);
        }
        context.unregisterReceiver(closeSelfReceiver);
        ClearCacheReceiver clearCacheReceiver = pictureCacheReceiver;
        if (clearCacheReceiver != null) {
            context.unregisterReceiver(clearCacheReceiver);
        }
        FinishReceiver finishReceiver = this.finishReceiver;
        if (finishReceiver != null) {
            context.unregisterReceiver(finishReceiver);
        }
    }

    /**
     * A null content leaves lastContentLength at its previous value.
     */
    private void initContentLength() {
        String content = noteData.getNoteInfo().getContent();
        if (content != null) {
            lastContentLength = content.length();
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
        } while (recordMap.containsKey(name));
        LogUtils.d(TAG, "createNewRecordDisplayName,newRecordName:" + name);
        return name;
    }

    private void initUpnpDocShare() {
        LogUtils.d(TAG, "<initUpnpDocShare> mIsFromUpnp: " + isEditable2);
        if (isEditable2) {
            // Without the permission the whole share setup is skipped, including the title and the
            // pictures.
            if (!PermissionUtils.requestStoragePermission(editWidget)) {
                return;
            }
            // A title the note already has is kept. attachedFileName only fills an empty one.
            if (TextUtils.isEmpty(noteData.getNoteInfo().getTitle())) {
                titleEditor.setText(attachedFileName);
            }
            setContentSelection(contentEditor.getText().length());
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EditWidgetFragment fragment = EditWidgetFragment.this;
                    fragment.showKeyboardIfNeeded(fragment.contentEditor);
                }
            }, 300L);
            ArrayList<Uri> list = attachmentUris;
            if (list != null && !list.isEmpty()) {
                (imageUris = new ArrayList<>()).addAll(attachmentUris);
                hideSoftKeyboard();
                int count = imageUris.size();
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditWidgetFragment fragment = EditWidgetFragment.this;
                        fragment.addPicturesFromGallery(fragment.imageUris, 0, count);
                    }
                }, 300L);
                // Marks the note changed so doSaveTask will persist the inserted pictures.
                setNoteDirty(true);
            }
        }
    }

    private void decryptNote() {
        ReportUtils.trackEventVarargs("013|001|01|040", false, "is_secret", "0");
        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getNoteId());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", Integer.valueOf(0));
        values.put("dirty", Integer.valueOf(1));
        // Set before the provider update and not cleared here.
        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
        context.getContentResolver().update(uri, values, null, null);
        isEncrypted = false;
        encryptButton.setVisibility(View.VISIBLE);
        decryptButton.setVisibility(View.GONE);
        NotesStaticUtils.notifyAllWidgetsUpdate(context);
        // A calendar failure is only logged. The decryption has already been written and the
        // buttons switched.
        try {
            long alarmTime = noteData.getNoteInfo().getAlarmTime();
            if (alarmTime > 0L) {
                AlarmInfo event = new AlarmInfo(1, ContentUris.parseId(uri), noteData.getNoteInfo().getContent(), alarmTime);
                CalendarManager.getInstance(context).submitSyncTask(event);
            }
        } catch (Exception ex) {
            LogUtils.d(TAG, "decryptNote, delete calender FAILED!+" + ex);
        }
    }

    private void enterViewMode() {
        setNoteType(stateEdit);
        VoiceUtils.inEditMode = false;
        sEditType = 0;
        mIsViewMode = true;
        editWidget.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    // Gives the whole paragraph around the cursor a single font size span
    private void mergeParagraphFontSize() {
        // The paragraph runs from just after the previous "\n" to the next "\n", or to the end of
        // the text. For "ab\ncd" with the cursor at 4, lastIndexOf("\n", 3) is 2, so the start is
        // 3, and indexOf finds nothing, so the end is 5. With the cursor at 0, lastIndexOf is
        // searched from -1 and returns -1, so the start is 0.
        int selectionStart = contentEditor.getSelectionStart();
        int lastIndexOf = contentEditor.getEditableText().toString().lastIndexOf("\n", selectionStart - 1);
        int finalSize = 1;
        int paragraphStart = lastIndexOf + 1;
        int paragraphEnd = contentEditor.getEditableText().toString().indexOf("\n", selectionStart);
        if (-1 == paragraphEnd) {
            paragraphEnd = contentEditor.getEditableText().length();
        }
        NotesFontSizeSpan[] spans = contentEditor.getEditableText().getSpans(paragraphStart, paragraphEnd, NotesFontSizeSpan.class);
        if (spans.length == 0) {
            return;
        }
        int length = spans.length;
        int index = 0;
        // A lone span that starts after the paragraph start is removed entirely. A lone span that
        // starts at the paragraph start but ends early is stretched to the paragraph end with its
        // size kept. Any other lone span is left as is.
        if (length == 1) {
            if (contentEditor.getEditableText().getSpanStart(spans[0]) > paragraphStart) {
                contentEditor.getEditableText().removeSpan(spans[0]);
            } else if (contentEditor.getEditableText().getSpanEnd(spans[0]) < paragraphEnd
                    && contentEditor.getEditableText().getSpanStart(spans[0]) == paragraphStart) {
                int spanStart = contentEditor.getEditableText().getSpanStart(spans[0]);
                int size = spans[0].getLevel();
                contentEditor.getEditableText().removeSpan(spans[0]);
                // The flag is SPAN_INCLUSIVE_INCLUSIVE, so text typed at either edge of the
                // paragraph takes the span's size.
                contentEditor.getEditableText().setSpan(attachmentLoader.createStyleSpan(6, size), spanStart, paragraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else if (spans.length >= 2) {
            int count = spans.length;
            int firstStart = paragraphEnd;
            for (; index < count; index++) {
                NotesFontSizeSpan span = spans[index];
                if (contentEditor.getEditableText().getSpanStart(span) < firstStart) {
                    firstStart = contentEditor.getEditableText().getSpanStart(span);
                    finalSize = span.getLevel();
                }
                contentEditor.getEditableText().removeSpan(span);
            }
            LogUtils.d(TAG,
                    "---have more than one font size, finalSize=" + finalSize + " selectionParagraphStart=" + paragraphStart
                    + " selectionParagraphEnd=" + paragraphEnd);
            contentEditor.getEditableText().setSpan(attachmentLoader.createStyleSpan(6, finalSize), paragraphStart, paragraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    private void deleteCurNote() {
        LogUtils.d(TAG, "----deleteCurNote");
        String message = context.getString(2131755338);
        (deleteDialog = new MaterialAlertDialogBuilder(editWidget).setMessage(message)
                .setPositiveButton(2131755317, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtils.d(TAG, " delete note");
                // Only notes already stored, with an id above 0, are written. An unsaved note just
                // has its dialog closed.
                if (EditWidgetFragment.this.noteData.getNoteInfo().getNoteId() > 0L) {
                    // A fast repeat click on a type 1 note returns early and leaves the dialog
                    // open.
                    if (EditWidgetFragment.this.noteData.getType() == 1 && NotesStaticUtils.isFastClick()) {
                        return;
                    }
                    EditWidgetFragment.this.noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
                            + EditWidgetFragment.this.noteData.getNoteInfo().getNoteId());
                    ContentValues values = new ContentValues();
                    values.put("has_passwd", Integer.valueOf(2));
                    values.put("dirty", Integer.valueOf(1));
                    values.put("curtimemillis", Long.valueOf(System.currentTimeMillis()));
                    values.put("is_default", Integer.valueOf(0));
                    NotesStaticUtils.sLastEventTime = EditWidgetFragment.this.noteData.getNoteInfo().getCreatedTime();
                    EditWidgetFragment.this.context.getContentResolver().update(EditWidgetFragment.this.noteUri, values, null, null);
                    long noteId = ContentUris.parseId(EditWidgetFragment.this.noteUri);
                    CalendarManager.getInstance(EditWidgetFragment.this.context).submitSyncTask(new AlarmInfo(3, noteId));
                    EditWidgetFragment.this.editWidget.setResult(-1);
                    EditWidgetFragment.this.editWidget.setSavedPosition(EditWidgetFragment.this.noteData.getType());
                    NotesUtils.sIsDefaultNote = false;
                    NotesStaticUtils.notifyAllWidgetsUpdate(EditWidgetFragment.this.context);
                    if (EditWidgetFragment.this.editWidget.isFinishing()) {
                        ActivityTracker.showSnackbarOnPrevious(EditWidgetFragment.this.context.getString(2131755336));
                    } else {
                        ActivityTracker.showSnackbar(EditWidgetFragment.this.context.getString(2131755336));
                    }
                    VoiceUtils.inEditMode = false;
                }
                // Runs whether or not the note was written.
                EditWidgetFragment.this.deleteDialog.cancel();
            }
        }).setNegativeButton(2131755319, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EditWidgetFragment.this.deleteDialog.cancel();
                EditWidgetFragment.this.focusEditText();
            }
        }).create()).setCanceledOnTouchOutside(true);
        showDialogSafely(deleteDialog);
    }

    /**
     * The placeholder always sits on its own line. A "\n" is prepended unless the cursor is
     * already right after one, and a "\n" is always appended. For "ab" with the cursor at 2, "\n"
     * + placeholder + "\n" is inserted, the span covers offsets 1 to 1 + length within that
     * string, and info.spanStart is 3.
     */
    private void insertRecordImageSpan(int recordMode) {
        Drawable drawable = context.getResources().getDrawable(2131231763);
        int recordWidth = LayoutUtils.getItemWidth(context, noteData.getNoteInfo().getOldColor());
        int recordHeight = NotesStaticUtils.dpToPxInt(context, 53);
        LogUtils.d(TAG,
                "insertRecordImageSpan,recordWidth:" + recordWidth + ",recordHeight:" + recordHeight + ",mRecordCurIndex:" + lastPlayedIndex);
        drawable.setBounds(0, 0, recordWidth, recordHeight);
        StringBuilder builder = new StringBuilder();
        int selectionStart = contentEditor.getSelectionStart();
        int recordStart;
        int spanOffset;
        if (selectionStart > 0) {
            if (!contentEditor.getText().toString().substring(selectionStart - 1, selectionStart).contains("\n")) {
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
        info.recordId = createNewRecordDisplayName();
        info.duration = 0;
        info.currentTime = 0;
        info.recordState = 0;
        info.startPos = recordStart;
        info.endPos = recordStart + placeholder.length();
        info.seekbarMoving = false;
        info.recordSource = 2;
        info.recordState = recordMode;
        info.themeType = noteData.getNoteInfo().getOldColor();
        info.recordName = FileUtils.getInstance(context).createRecordFileName(editWidget);
        info.recordFileName = info.recordName;
        int maxWidth = (int) NotesApplication.getInstance().getResources().getDimension(2131165538);
        RecordSpan span = new RecordSpan(editWidget, drawable, 1, info, maxWidth);
        SpannableString string = new SpannableString(text);
        // The flag is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed next to the placeholder does not join
        // the record span.
        string.setSpan(span, spanOffset, placeholder.length() + spanOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        currentRecordSpan = span;
        span.setListener(recordCallback);
        span.setAnimating(true);
        // The name comes from createNewRecordDisplayName, which only returns keys absent from
        // recordMap, so this put runs every time here.
        if (!recordMap.containsKey(info.recordId)) {
            LogUtils.d(TAG,
                    "insertRecordImageSpan,spanStart:" + selectionStart + ",imageSpan" + span + ",recordIndex:" + info.recordId
                    + ",recordName:" + info.recordName);
            recordMap.put(info.recordId, span);
        }
        contentEditor.setSelectItemClickSate(false);
        LogUtils.d(TAG, "--insert RECORD TAG, recordSpanStart=" + info.startPos + " recordSpanEnd=" + info.endPos);
        // info.spanStart and info.spanEnd were computed against the text as it will be after this
        // insert at selectionStart.
        contentEditor.getEditableText().insert(selectionStart, string);
        int start = info.startPos;
        // Selects the first character of the placeholder, not the leading "\n".
        setSelectionRange(start, start + 1);
    }

    private void updatePlayback(int state, String path) {
        recordManager.setState(state);
    }

    private void setNoteDirty(boolean changed) {
        noteData.getNoteInfo().setModified(changed);
        noteData.getNoteInfo().setTextChanged(changed);
    }

    /**
     * A null stored title with an empty field stays null and does not mark the note changed.
     * Otherwise any difference replaces the title and sets the changed flag.
     */
    public void updateNoteTitle() {
        LogUtils.d(TAG, "---updateNoteTitle---");
        if (titleEditor != null) {
            String oldTitle = noteData.getNoteInfo().getTitle();
            String newTitle = titleEditor.getText().toString();
            if (oldTitle == null) {
                if (!TextUtils.isEmpty(newTitle)) {
                    setNoteDirty(true);
                    noteData.getNoteInfo().setTitle(newTitle);
                }
            } else if (!oldTitle.equals(newTitle)) {
                setNoteDirty(true);
                noteData.getNoteInfo().setTitle(newTitle);
            }
        }
    }

    /**
     * Entries are only added. A span with an existing display name replaces the old entry, and
     * names no longer in the text stay in the map.
     */
    public void collectRecordSpans() {
        Editable editableText = contentEditor.getEditableText();
        int length = contentEditor.getText().length();
        for (RecordSpan span : editableText.getSpans(0, length, RecordSpan.class)) {
            if (span != null) {
                recordMap.put(span.getRecordName(), span);
            }
        }
    }

    /**
     * There is no case for 2. Any id without its own button, 2 included, activates the skin 5
     * button. Other buttons are never deactivated here.
     */
    public void updateSkinButtons() {
        // The buttons are built lazily by initStyleButtons, which applies this state itself.
        if (recordLayout == null) {
            return;
        }
        switch (noteData.getNoteInfo().getOldColor()) {
            case 1:
                boldButton.setActiveState(true);
                break;
            case 3:
                fontButton3.setActiveState(true);
                break;
            case 4:
                fontButton4.setActiveState(true);
                break;
            case 5:
                fontButton5.setActiveState(true);
                break;
            case 6:
                alignLeftButton.setActiveState(true);
                break;
            case 7:
                alignCenterButton.setActiveState(true);
                break;
            case 8:
                fontButton8.setActiveState(true);
                break;
            case 9:
                fontButton9.setActiveState(true);
                break;
            case 10:
                skinButton.setActiveState(true);
                break;
            case 11:
                fontButton11.setActiveState(true);
                break;
            case 12:
                fontButton12.setActiveState(true);
                break;
            case 13:
                fontButton13.setActiveState(true);
                break;
            case 14:
                colorButton.setActiveState(true);
                break;
            case 15:
                fontButton15.setActiveState(true);
                break;
            default:
                fontButton5.setActiveState(true);
                break;
        }
        applySpanSkin(noteData.getNoteInfo().getOldColor());
    }

    /**
     * Only dialogs currently showing are dismissed. The fields keep their references, so a later
     * isShowing check stays valid.
     */
    public void dismissAllDialogs(int type) {
        Dialog shareDialog = this.mShareDialog;
        if (shareDialog != null && shareDialog.isShowing()) {
            this.mShareDialog.dismiss();
        }
        Dialog menuDialog = this.dialog2;
        if (menuDialog != null && menuDialog.isShowing()) {
            this.dialog2.dismiss();
        }
        Dialog passwordDialog = this.passwordDialog;
        if (passwordDialog != null && passwordDialog.isShowing()) {
            this.passwordDialog.dismiss();
        }
        AlertDialog tipDialog = alertDialog;
        if (tipDialog != null && tipDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog confirmDialog = alertDialog2;
        if (confirmDialog != null && confirmDialog.isShowing()) {
            alertDialog2.dismiss();
        }
        Dialog deleteDialog = this.deleteDialog;
        if (deleteDialog != null && deleteDialog.isShowing()) {
            this.deleteDialog.dismiss();
        }
        if (isPopupShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * From view, the state becomes edit, sIsEditMode is set and the activity is told. A new note
     * stays new and onEnterEditMode is not called. Any other state becomes edit without touching
     * sIsEditMode.
     */
    public void switchToEditMode(boolean showKeyboard, boolean requestFocus) {
        if (stateEdit.equals(currentState)) {
            LogUtils.d(TAG, "---change to edit mode---mPosition=" + noteData.getType());
            setNoteType(stateEdit2);
            VoiceUtils.inEditMode = true;
            ReportUtils.trackEventRaw("006|000|02|040", true);
            editWidget.setupNormalTitleBar();
        } else if (stateNew.equals(currentState)) {
            setNoteType(stateNew);
        } else {
            setNoteType(stateEdit2);
            editWidget.setupNormalTitleBar();
        }
        EditWidget activity = editWidget;
        activity.refreshTitleBar();
        if (requestFocus) {
            // Created once on first focus request and reused afterwards, so it keeps the edit text
            // it first found.
            if (currentItem == null) {
                currentItem = new CursorState();
            }
            if (currentItem.getEditor() != null) {
                currentItem.getEditor().setFocusableInTouchMode(true);
                currentItem.getEditor().setFocusable(true);
                currentItem.getEditor().setLongClickable(true);
                currentItem.getEditor().requestFocus();
                currentItem.getEditor().setCursorVisible(true);
            }
        }
        // GONE for the view bar, VISIBLE for the edit bar.
        alignLayout.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        refreshEditState();
        if (showKeyboard) {
            showKeyboardIfNeeded(contentEditor);
        }
    }

    public void setEditTitle(String title) {
        LogUtils.d(TAG, "---setEditTitle---");
        EditText titleEdit = titleEditor;
        if (titleEdit != null) {
            titleEdit.setText(title);
        }
    }

    public void updateEncryptButtons() {
        if (isEncrypted) {
            encryptButton.setVisibility(View.GONE);
            decryptButton.setVisibility(View.VISIBLE);
        } else {
            encryptButton.setVisibility(View.VISIBLE);
            decryptButton.setVisibility(View.GONE);
        }
    }

    /**
     * Saves only in the new or edit state and only when the changed flag is set. View mode never
     * saves.
     */
    public void saveNoteTask() {
        LogUtils.d(TAG, this + " doSaveTask mState:" + currentState);
        if (stateNew.equals(currentState) || stateEdit2.equals(currentState)) {
            NotesSaveLoadHelper noteInfo = this.noteData;
            if (noteInfo != null && noteInfo.getNoteInfo() != null && this.noteData.getNoteInfo().isModified()) {
                LogUtils.d(TAG, "doSaveTask start");
                long currentTimeMillis = System.currentTimeMillis();
                saveNoteInfo(true);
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
        EditText contentEdit = contentEditor;
        if (contentEdit != null) {
            if (content != null) {
                if (contentEdit.getSelectionStart() >= 0 && contentEditor.getSelectionStart() <= contentEditor.length()) {
                    LogUtils.d(TAG, "getSelectionStart(" + contentEditor.getSelectionStart() + ") >= 0");
                    contentEditor.getEditableText().insert(contentEditor.getSelectionStart(), content);
                } else {
                    int scannerStart = NotesStaticUtils.sScannerSelectionStart;
                    if (scannerStart >= 0 && scannerStart <= contentEditor.length()) {
                        LogUtils.d(TAG, "SCANNER_SELECTION_START(" + NotesStaticUtils.sScannerSelectionStart + ") >= 0");
                        contentEditor.getEditableText().insert(NotesStaticUtils.sScannerSelectionStart, content);
                    } else if (contentEditor.length() >= 0) {
                        LogUtils.d(TAG, "content.length(" + contentEditor.getText().length() + ") >= 0");
                        contentEditor.getEditableText().insert(contentEditor.getText().length(), content);
                    }
                }
            } else if (picture != null) {
                addPictureFromScanner(picture);
            }
        }
        // Reset on every call, even when there is no content view, so a stale position is not
        // reused by the next scan.
        NotesStaticUtils.sScannerSelectionStart = -1;
    }

    /**
     * The insert is wrapped in one undo batch so it undoes as a single step. If the insert throws,
     * BATCH_END is never set.
     */
    public void insertText(int position, CharSequence text) {
        CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
        contentEditor.getEditableText().insert(position, text);
        CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
    }
    private static final int TIME_STAMP_EDITOR_DISPLAY_SWITCH_DELAY = 120;
    private StyleSpanRenderer styleSpanRenderer;
    private RelativeLayout editLayout;
    private int launchType;
    private long alarmMillis = -1L;
    private int appWidgetId = -1;
    private String defaultState = EditWidgetFragment.stateEdit;

    /**
     * Takes over the launch values of one pager page; EditWidget calls this on a fresh fragment
     * before it is attached. defaultState is read only while currentState is null, so calling
     * this after the list item is built does not change its layout.
     */
    public void restoreState(EditWidget.NotePageInfo params) {
        defaultState = params.action;
        activeIndex = params.position;
        cursorPosition = params.operationType;
        showKeyboard = params.showInputKeyboard;
        voiceTitle = params.voiceCreateTitle;
        voiceContent = params.voiceCreateContent;
        title = params.voiceCreateAlarm;
        alarmMillis = params.createAlarmMillis;
        attachmentPath = params.comeFrom;
        recordPath = params.expressContent;
        noteId = params.tipsTime;
        fromAppWidgetConfig = params.isFromAppWidgetConfig;
        hasExternalShare = params.isFromShare;
        titleText = params.shareTitle;
        contentText = params.shareText;
        pendingUri = params.shareStreamUri;
        attachmentUris = params.upnpImageUris;
        isEditable2 = params.isFromUpnp;
        attachedFileName = params.upnpDocumentTitle;
        attachmentUris2 = params.shareImageUris;
        appWidgetId = params.widgetId;
        // initCursor loads the page's note by this id.
        queryLimit = params.noteId;
    }

    public void setPendingFocus(boolean isActivityLaunching) {
        // This only ever clears the flag; a false argument leaves it as it was.
        if (isActivityLaunching) {
            this.isActivityLaunching = false;
        }
    }

    public void hideEditLayout() {
        editLayout.setVisibility(View.GONE);
        updateBottomMargin();
    }

    /**
     * Before the views exist, the title counts as empty.
     */
    public boolean isTitleEmpty() {
        if (titleEditor == null || titleEditor.getEditableText() == null) {
            return true;
        } else {
            return NotesStaticUtils.isBlankText(titleEditor.getEditableText().toString());
        }
    }

    /**
     * Returns null until createListItem has bound the editor.
     */
    public String getContentText() {
        if (contentEditor != null) {
            return contentEditor.getText().toString();
        }
        return null;
    }

    public View createListItem(String currentState, int position) {
        View contentView = LayoutInflater.from(editWidget).inflate(R.layout.edit_widget_list_item, null);
        editItemRoot = (RelativeLayout) contentView;
        contentEditor = (LinedEditText) contentView.findViewById(R.id.lined_edit_text);
        bottomBar = (RelativeLayout) LayoutInflater.from(editWidget).inflate(R.layout.notes_list_item_bottom, null);
        // This id is the anchor for the BELOW rules set below, so the same number must appear in
        // all three places.
        bottomBar.setId(74271);
        bottomBar.setOnClickListener(this);
        // The argument's value is not read. The state comes from the field and falls back to
        // defaultState while the field is null.
        currentState = this.currentState;
        if (currentState == null) {
            currentState = defaultState;
        }
        LogUtils.debug(TAG, "<getListItemForCreate> state: " + currentState);
        // In view mode the bar sits in the background layout and the scroll view goes beneath it.
        // Otherwise the bar is the first child of the item and the editor goes beneath it.
        if (EditAction.ACTION_VIEW.equals(currentState)) {
            backgroundLayout.addView(bottomBar, 2);
            RelativeLayout.LayoutParams bottomBarParams = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
            bottomBarParams.addRule(RelativeLayout.BELOW, 2131297238);
            bottomBar.setLayoutParams(bottomBarParams);
            RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollViewParams.addRule(RelativeLayout.BELOW, 74271);
            scrollView.setLayoutParams(scrollViewParams);
        } else {
            editItemRoot.addView(bottomBar, 0);
            RelativeLayout.LayoutParams contentEditorParams = (RelativeLayout.LayoutParams) contentEditor.getLayoutParams();
            contentEditorParams.addRule(RelativeLayout.BELOW, 74271);
            contentEditor.setLayoutParams(contentEditorParams);
        }
        initTitleInfoViews();
        // With no stored state, focusability is left unchanged. The edit branch makes only the
        // content editor focusable, and the title keeps its current setting.
        if (this.currentState != null) {
            if (stateEdit.equals(this.currentState) || isSelected) {
                contentEditor.setFocusable(false);
                contentEditor.setFocusableInTouchMode(false);
                titleEditor.setFocusable(false);
                titleEditor.setFocusableInTouchMode(false);
            } else {
                contentEditor.setFocusable(true);
                contentEditor.setFocusableInTouchMode(true);
            }
        }
        // Only the edit and new states request focus.
        if (stateEdit2.equals(this.currentState) || stateNew.equals(this.currentState)) {
            contentEditor.requestFocus();
        }
        contentEditor.setOnTextViewChangeListener(this);
        titleEditor.setOnTextChangedListener(titleListener);
        contentEditor.setKeyboardLisetener(this);
        titleEditor.setKeyboardLisetener(this);
        contentEditor.setIndex(position);
        return contentView;
    }

    public void refreshContent(int editIndex, boolean resetCursor) {
        int cursorPosition;
        if (EditAction.ACTION_VIEW.equals(currentState)) {
            hideEditLayout();
        }
        // A non-zero auto-link mask means the view-mode text from setViewEditTextContent is
        // showing. That text is reloaded without link spans before editing. The cursor moves only
        // on this reload path.
        if (contentEditor.getAutoLinkMask() != 0) {
            contentEditor.setAutoLinkMask(0);
            contentEditor.setMovementMethod(ArrowKeyMovementMethod.getInstance());
            SpannableStringBuilder styledText = new SpannableStringBuilder(noteData.getNoteInfo().getContent());
            styledText = addFontStyleSpans(styledText);
            // Each text change made by code here is bracketed by flagUndo then flagRedo, the same
            // pairing used when loading and pasting.
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            contentEditor.setText(styledText);
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            attachmentLoader.setAllStyleSpan(-1);
            applyTextSpans(styledText.toString());
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            refreshEditText();
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            cursorPosition = editIndex;
            setContentSelection(cursorPosition);
        }
        contentEditor.setFocusable(true);
        contentEditor.setFocusableInTouchMode(true);
        showKeyboardIfNeeded(contentEditor);
        setWidgetState(true);
        fixEditorHeight();
        switchToEditMode(true, resetCursor);
        editWidget.resetPager();
        String text = contentEditor.getText().toString();
        // charLimitState is static, so the over-limit tip shows once across all instances until
        // something resets it to 0.
        if (9999 < NotesStaticUtils.countImageParts(text) && charLimitState == 0) {
            ActivityTracker.showSnackbar(context.getString(R.string.notes_over_limit_image_tip));
            charLimitState = 1;
        }
        hideBottomPanel(true);
        dismissAllDialogs(0);
    }

    public int getWidgetMode() {
        return activeIndex;
    }

    public void setViewEditTextContent() {
        try {
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            String content = noteData.getNoteInfo().getContent();
            if (content == null) {
                LogUtils.error(TAG, "setViewEditTextContent == null");
            } else {
                // With LinkMovementMethod the links become clickable, and refreshContent relies on
                // this non-zero mask to detect view mode.
                contentEditor.setAutoLinkMask(Linkify.ALL);
                contentEditor.setMovementMethod(LinkMovementMethod.getInstance());
                LogUtils.debug(TAG, "setViewEditTextContent() & setCurrentBG()");
                SpannableStringBuilder styledText = addAutoLinkSpans(new SpannableStringBuilder(content), contentEditor);
                updateTextSizes();
                styledText = addFontStyleSpans(styledText);
                contentEditor.setText(styledText);
                setEditTitle(noteData.getNoteInfo().getTitle());
                attachmentLoader.setAllStyleSpan(-1);
                addLoadingImageSpans();
            }
        } finally {
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
        }
    }

    public String getFragmentState() {
        return currentState;
    }

    public void launchSettings(int requestCode) {
        LogUtils.debug(TAG, "---launchSettings---requestCode:" + requestCode);
        ComponentName componentName = new ComponentName(
                "com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        // The settings activity is addressed by an explicit component. Where it is absent, the
        // exception is only logged and no result arrives for requestCode.
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException ex) {
            LogUtils.debug(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    public void showViewLayout() {
        setNoteType(stateEdit);
        changeScrollMarginBottom(bottomBarHeight);
        bottomLayout.setVisibility(View.GONE);
        alignLayout.setVisibility(View.VISIBLE);
        updateEncryptButtons();
        editWidget.unlockPager();
    }

    /**
     * Location 2 and values outside 1 to 15 have no button and are ignored.
     */
    public void deactivateQuickButton(int location) {
        switch (location) {
            case 1:
                boldButton.setActiveState(false);
                break;
            case 3:
                fontButton3.setActiveState(false);
                break;
            case 4:
                fontButton4.setActiveState(false);
                break;
            case 5:
                fontButton5.setActiveState(false);
                break;
            case 6:
                alignLeftButton.setActiveState(false);
                break;
            case 7:
                alignCenterButton.setActiveState(false);
                break;
            case 8:
                fontButton8.setActiveState(false);
                break;
            case 9:
                fontButton9.setActiveState(false);
                break;
            case 10:
                skinButton.setActiveState(false);
                break;
            case 11:
                fontButton11.setActiveState(false);
                break;
            case 12:
                fontButton12.setActiveState(false);
                break;
            case 13:
                fontButton13.setActiveState(false);
                break;
            case 14:
                colorButton.setActiveState(false);
                break;
            case 15:
                fontButton15.setActiveState(false);
                break;
        }
    }

    public String getTitleText() {
        if (titleEditor != null) {
            return titleEditor.getText().toString();
        }
        return null;
    }

    public Uri getMediaUri() {
        return noteUri;
    }

    public void startRecording() {
        onClickRecord();
    }

    public void handleQuickAction(int actionIndex) {
        if (actionIndex > 0) {
            LogUtils.debug(TAG, "---quick launch num=" + actionIndex);
        }

        // While access tips apply, recording (4) and alarm (5) do nothing. This return, like the
        // busy-phone return below, skips the reset of cursorPosition at the end.
        if (NotesUtils.shouldShowAccessTips(context)) {
            if (4 == actionIndex || 5 == actionIndex) {
                return;
            }
        }
        switch (actionIndex) {
            case 1:
                StatsReporter.reportCounted(context, "016|005|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                onCheckButtonClick();
                break;
            case 2:
                StatsReporter.reportCounted(context, "016|003|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                launchCamera();
                break;
            case 3:
                StatsReporter.reportCounted(context, "016|001|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                break;
            case 4: {
                LogUtils.debug(TAG, "EditWidgetFragment,insert a new NotesRecordSpan");
                if (isPhoneBusy()) {
                    String reason = context.getResources().getString(R.string.notes_record_audio_unavailable);
                    ActivityTracker.showSnackbar(reason);
                    LogUtils.debug(TAG, "handleQuick--return reason: " + reason);
                    return;
                }
                getRecordPlaceholder();
                if (PermissionUtils.requestRecordAudioPermission(editWidget)) {
                    StatsReporter.reportCounted(context, "016|004|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                    startOrdinaryRecord();
                }
            }
            break;
            case 5: {
                if (PermissionUtils.isPermissionRequestAllowed(editWidget)) {
                    StatsReporter.reportCounted(context, "016|002|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                    showAlarmSetting(false);
                }
            }
            break;
            case 6: {
                LogUtils.debug(TAG, "---quick create note---mVoiceContent=, mCreateAlarmPackage=" + attachmentPath
                        + ", mVoiceAlarm=" + title + ", mCreateAlarmMillis=" + alarmMillis);
                if (!TextUtils.isEmpty(voiceTitle)) {
                    titleEditor.getEditableText().insert(titleEditor.getText().length(), voiceTitle);
                }
                // Voice content decides the path. Without it, only an alarm taken from the title
                // is applied, and "None" counts as no alarm. The title and alarmMillis are cleared
                // once used, so a later call does not set the alarm again.
                if (voiceContent == null || "".equals(voiceContent)) {
                    if (title != null && !"".equals(title) && !"None".equals(title)) {
                        long repeatTime = NotesStaticUtils.convertTimeStringToMillis(title);
                        if (repeatTime > 0) {
                            showAlarmTime(repeatTime);
                        }
                        title = null;
                    }
                    // Reply codes by branch: 1002 with no content, 1003 when the title gave an
                    // alarm time, 1004 when it gave none, and 1001 with content and no alarm.
                    if (attachmentPath != null && "com.vivo.aivoice".equals(attachmentPath)) {
                        VoiceUtils.respondResult(1002);
                    }
                } else {
                    contentEditor.getEditableText().insert(contentEditor.getText().length(), voiceContent);
                    if (attachmentPath != null && "com.vivo.scanner".equals(attachmentPath)) {
                        setContentSelection(0);
                    }
                    if (title != null && !"".equals(title) && !"None".equals(title)) {
                        long alarmTime = NotesStaticUtils.convertTimeStringToMillis(title);
                        if (alarmTime > 0) {
                            showAlarmTime(alarmTime);
                            if (attachmentPath != null && "com.vivo.aivoice".equals(attachmentPath)) {
                                VoiceUtils.respondResult(1003);
                            }
                        } else if (attachmentPath != null && "com.vivo.aivoice".equals(attachmentPath)) {
                            VoiceUtils.respondResult(1004);
                        }
                        title = null;
                    } else if (alarmMillis > 0) {
                        showAlarmTime(alarmMillis);
                        alarmMillis = -1;
                    } else if (attachmentPath != null && "com.vivo.aivoice".equals(attachmentPath)) {
                        VoiceUtils.respondResult(1001);
                    }
                }
                // Cleared so the reply and the selection handling run only once per launch.
                attachmentPath = null;
                break;
            }
            case 11:
                showAlarmSetting(true);
                break;
        }
        // cursorPosition holds the quick-action number from the launch params. Resetting it makes
        // the action one-shot.
        cursorPosition = -1;
    }

    @Override
    public void onPasteText(int selectionStart, int selectionEnd, String clipboardText) {
        String mClipText = clipboardText;
        int where = selectionStart;
        // Taken before any edit so the pair set below holds the pre-paste text. It is taken even
        // when the clip is null.
        Editable spanableBeforePaste = cloneEditable(contentEditor);
        if (mClipText != null) {
            LogUtils.debug(TAG, "---onEditTextPaste  notes inner paste---selectionStart=" + where);
            hasInitialized = true;
            int leftImgs = 0;
            int leftRecords = 0;
            try {
                CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                int where3 = selectionStart;
                int where4 = selectionEnd;
                // A backwards drag can give a start after the end. The pair is swapped so every
                // replace and span lookup below gets an ordered range.
                if (where3 > where4) {
                    where4 = selectionStart;
                    where3 = selectionEnd;
                }
                // A note keeps at most 50 images and 50 recordings; pasted ones beyond that are dropped.
                String regerx = "__END_OF_PART__IMG_.*?__END_OF_PART__";
                // scrollOffset here is a running count of
                // image parts, first those in the note and then those in the clip. It is read
                // again after the paste to choose the snackbar.
                Matcher matcher = Pattern.compile(regerx, Pattern.CASE_INSENSITIVE).matcher(contentEditor.getEditableText().toString());
                scrollOffset = 0;
                while (matcher.find()) {
                    scrollOffset++;
                }
                leftImgs = 50 - scrollOffset;
                matcher = Pattern.compile(regerx, Pattern.CASE_INSENSITIVE).matcher(mClipText);
                while (matcher.find()) {
                    scrollOffset++;
                }
                // When the images already in the note plus those in the clip exceed 50, every
                // image part and every recording placeholder is removed from the clip, not only
                // the surplus. Example: 45 in the note and 8 in the clip give 53, so leftImgs is 5
                // and the clip keeps no images.
                if (scrollOffset > 50) {
                    LogUtils.debug(TAG, "--PastePIC-- clip + already =" + scrollOffset);
                    // The pattern with the trailing newline must run first so a stripped part does
                    // not leave an empty line behind. The next line catches parts that have no
                    // newline after them.
                    mClipText = mClipText.replaceAll("__END_OF_PART__IMG_.*?__END_OF_PART__\n", "");
                    mClipText = mClipText.replaceAll("__END_OF_PART__IMG_.*?__END_OF_PART__", "");
                    mClipText = mClipText.replaceAll(getRecordPlaceholder() + "\n", "");
                    mClipText = mClipText.replaceAll(getRecordPlaceholder(), "");
                }
                String regerx2 = getRecordPlaceholder();
                Matcher matcher2 = Pattern.compile(regerx2, Pattern.CASE_INSENSITIVE).matcher(contentEditor.getEditableText().toString());
                // lastCursorPosition is reused as the recording placeholder count, built the same
                // way as the image count above.
                lastCursorPosition = 0;
                while (matcher2.find()) {
                    lastCursorPosition++;
                }
                leftRecords = 50 - lastCursorPosition;
                matcher2 = Pattern.compile(getRecordPlaceholder(), Pattern.CASE_INSENSITIVE).matcher(mClipText);
                while (matcher2.find()) {
                    lastCursorPosition++;
                }
                if (lastCursorPosition > 50) {
                    // This strips every recording placeholder from the clip. It also stores the
                    // stripped clip in sPendingNoteContent, which the structured-paste checks
                    // below read.
                    mClipText = matcher2.replaceAll("");
                    NotesStaticUtils.sPendingNoteContent = mClipText;
                }

                LeadingMarginSpan[] spans = contentEditor.getEditableText().getSpans(where3, where4, LeadingMarginSpan.class);
                if (spans.length > 0) {
                    LogUtils.debug(TAG, "---paste location include leadingSpans---mClipText=");
                    // Some pastes into a paragraph that carries a leading-margin span go onto a
                    // fresh line. This happens when the clip holds parts, bullets or line breaks,
                    // when a range is selected, or when the copied style marks numbering or
                    // bullets. Otherwise the selection is replaced in place.
                    if (mClipText.contains("__END_OF_PART__") ||
                            mClipText.contains("__RECORD__") ||
                            mClipText.contains(NoteInfo.BULLET_FILLED) ||
                            mClipText.contains(NoteInfo.BULLET_EMPTY) ||
                            where3 < where4 ||
                            mClipText.contains("\n") ||
                            NotesStaticUtils.sPendingNoteContent != null
                                    && (NotesStaticUtils.sPendingNoteContent.contains("NUMBER")
                                    || NotesStaticUtils.sPendingNoteContent.contains("BULLET"))) {
                        insertedDoubleEnter = true;
                        LogUtils.debug(TAG, "---onEditTextPaste insert double [Enter Key], selectionStart=" + where3);
                        // Two line breaks open an empty paragraph, and the cursor moves between
                        // them. Its leading span is then cleared so the clip does not inherit the
                        // list style. Example: where3 of 10 puts the breaks at 10 and 11 and the
                        // cursor at 11.
                        insertText(where3, "\n\n");
                        where3++;
                        setContentSelection(where3);
                        clearCurrentParagraphSpan(where3, where3);
                        // If the paragraph after the new line still carries a check span, it gets
                        // a fresh unchecked box character. A bitmap span covers that one
                        // character, so the item keeps a visible checkbox.
                        NotesCheckLeadingSpan[] spans22 = contentEditor.getEditableText().getSpans(where3 + 1, where3 + 1, NotesCheckLeadingSpan.class);
                        if (spans22.length > 0) {
                            insertText(where3 + 1, NoteInfo.BULLET_EMPTY);
                            Bitmap mask = createCheckboxBitmap(false);
                            contentEditor.getEditableText().setSpan(new AlignedImageSpan(editWidget, mask, 1), where3 + 1, where3 + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        LogUtils.debug(TAG, "---onEditTextPaste insert mClipText=--where=" + where3);
                        // where3 now points between the two inserted breaks.
                        contentEditor.getEditableText().insert(where3, mClipText);
                    } else {
                        LogUtils.debug(TAG, "---onEditTextPaste replace mClipText=--where=" + where3 + " " + where4);
                        contentEditor.getEditableText().replace(where3, where4, mClipText);
                    }
                } else {
                    try {
                        // Structured clips pasted outside a list paragraph are wrapped in line
                        // breaks so they start and end on their own lines. where3 then moves past
                        // the leading break for the record-span scan below.
                        if (mClipText.contains("__END_OF_PART__") ||
                                mClipText.contains("__RECORD__") ||
                                mClipText.contains(NoteInfo.BULLET_FILLED) ||
                                mClipText.contains(NoteInfo.BULLET_EMPTY) ||
                                NotesStaticUtils.sPendingNoteContent != null
                                        && (NotesStaticUtils.sPendingNoteContent.contains("NUMBER")
                                        || NotesStaticUtils.sPendingNoteContent.contains("BULLET"))) {
                            if (where3 > where4) {
                                LogUtils.verbose(TAG, "[B180518-140]outOfBounds selectionStart=" + where3
                                        + "  selectionEnd=" + where4);
                            } else {
                                contentEditor.getEditableText().replace(where3, where4, "\n" + mClipText + "\n");
                            }
                            where3++;
                        } else if (where3 >= 0 && where3 <= where4 && where4 <= contentEditor.getText().length()) {
                            contentEditor.getEditableText().replace(where3, where4, mClipText);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtils.error(TAG, "" + e.getMessage());
                        ReportUtils.trackEventVarargs("WidgetEditTextPaste", true, "reason", "IndexOutOfBoundsException");
                    }
                }
                // Record spans are rebuilt from where3 onward, and styles are reapplied from the
                // clip's markers, only after all text edits are done.
                attachmentLoader.setAllStyleSpan(where3);
                applyTextSpans(mClipText);
            } catch (Exception e) {
                LogUtils.errorWithThrowable(TAG, "onEditTextPaste: ", e);
            } finally {
                CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            }
            // The pre-paste copy is set under flagUndo and the pasted copy under flagRedo.
            // setTextKeepState keeps the selection, and the editor ends up showing the pasted
            // text.
            Editable spanableAfterPaste = cloneEditable(contentEditor);
            if (spanableBeforePaste != null && spanableAfterPaste != null) {
                CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                contentEditor.setTextKeepState(spanableBeforePaste);
                CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                contentEditor.setTextKeepState(spanableAfterPaste);
            }
            fixEditorHeight();
            LogUtils.debug(TAG, "---onEditTextPaste after paste, mContent=");
            // Past 9999 image parts this returns early, so the 50-item messages are not shown and
            // isPasting is not cleared.
            if (NotesStaticUtils.countImageParts(contentEditor.getEditableText().toString()) > 9999) {
                ActivityTracker.showSnackbar(context.getResources().getString(R.string.notes_over_limit_image_tip));
                return;
            }
            if (scrollOffset > 50) {
                // leftImgs is the room that was left before the paste, for example 5 when the note
                // already had 45 images.
                ActivityTracker.showSnackbar(context.getString(R.string.notes_output_limit, leftImgs));
            }
            if (lastCursorPosition > 50) {
                ActivityTracker.showSnackbar(context.getString(R.string.notes_input_limit, leftRecords));
            }
        }
        isPasting = false;
    }

    public void toggleSkinPanel() {
        // A null recordLayout is treated as hidden, so the panel is shown.
        if (contentView == null) {
            LogUtils.error(TAG, "changeSkinOperation fragment is not initialized, layout is null!");
        } else if (recordLayout == null || recordLayout.getVisibility() != View.VISIBLE) {
            showBottomPanel();
        } else {
            hideBottomPanel(false);
        }
    }

    @Override
    public void onBeforeCopy(int selectionStart, int selectionEnd) {
        // The styled form of the copied range is kept in a static field. onPasteText checks it for
        // numbering and bullet markers.
        NotesStaticUtils.sPendingNoteContent = getSpannedText(selectionStart, selectionEnd, contentEditor.getEditableText());
        LogUtils.debug(TAG, "---onEditTextCut,mCopyContentStyleForNotes=" + NotesStaticUtils.sPendingNoteContent);
    }

    @Override
    public void onDeleteSpan(int selectionStart, int isDeleteChangeCheckbox) {
        LogUtils.debug(TAG, "---onEditTextDelete---selectionStart=" + selectionStart
                + "--isDeleteChangeCheckbox=" + isDeleteChangeCheckbox);
        // Only code 4 acts, clearing the paragraph span over the current selection.
        // updateFinishState runs in every case.
        if (isDeleteChangeCheckbox > 0) {
            switch (isDeleteChangeCheckbox) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    break;
                case 4: {
                    int currentStart = contentEditor.getSelectionStart();
                    int currentEnd = contentEditor.getSelectionEnd();
                    clearCurrentParagraphSpan(currentStart, currentEnd);
                    break;
                }
            }
        }
        updateFinishState();
    }

    public void hideSkinPanel() {
        hideBottomPanel(false);
    }

    public void postRefreshEditText() {
        // The delay is 120 ms, posted on messageHandler.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboardIfNeeded(contentEditor);
            }
        }, TIME_STAMP_EDITOR_DISPLAY_SWITCH_DELAY);
    }
    private boolean isEditInListItem;
    private boolean isEncrypted2;
    public boolean needTransition = false;
    private boolean canEdit = true;
    private DialogInterface.OnClickListener dialogConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            NotesUtils.clearAccessTipsPref(EditWidgetFragment.this.context);
            EditWidgetFragment.this.onSpeechButtonClick();
        }
    };

    /**
     * The title item takes the current cursorIndex, and the index then advances. A long press is
     * consumed in view mode and passed on otherwise.
     */
    public void initTitleView() {
        View title = createListItem("", cursorIndex);
        cursorIndex++;
        titleEditor.setOnTouchListener(touchListener2);
        titleEditor.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (EditAction.ACTION_VIEW.equals(currentState)) {
                    return true;
                }
                return false;
            }
        });
        titleEditor.setOnEditorActionListener(editorActionListener);
        addParagraphView(title, -1);
    }

    private class NoteSaveCallback implements NotesSaveLoadHelper.SaveCallback {

        @Override
        public void onSaveStart() {
            LogUtils.debug(TAG, "---enter onNoteSaving---");
            charLimitState = 0;
            contentChanged = true;
            VoiceUtils.inEditMode = false;
        }

        /**
         * The title update is posted through messageHandler. It is skipped when there is no
         * handler.
         */
        @Override
        public void onSaveEnd() {
            noteUri = noteData.getNoteInfo().getUri();
            setNoteType(noteData.getState());
            if (messageHandler != null) {
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        titleView.setText(noteData.getNoteInfo().subject);
                    }
                });
            }
        }

    }

    public void registerSaveListener() {
        noteData.setCallBacks(new NoteSaveCallback());
    }

    /**
     * Syncs the current record span's state with the recorder's state. Each branch changes
     * record.state only when it holds the expected prior value: recorder 4 turns 2 into 4,
     * recorder 3 turns 18 into 19, recorder 2 turns 19 into 18, and recorder 1 turns 4 into 2. Any
     * other combination leaves the record as it is.
     */
    @Override
    public void onStateChanged(int state) {
        
        if (currentRecordSpan != null && recordManager != null) {
            LogUtils.debug(TAG, "onStateChanged,recordState:"+recordManager.getRecordState());
            RecordInfo record = currentRecordSpan.getRecord();
            if (record == null) {
                return;
            }
            // The note's current font size is copied onto the record before it is written back, so
            // the span's text size matches the note.
            record.themeType = noteData.getNoteInfo().getColor();
            if (recordManager.getRecordState() == 4) {
                LogUtils.debug(TAG, "Recorder.RECORDING_PAUSE_STATE:4");
                if (messageHandler != null) {
                    LogUtils.debug(TAG, "onStateChanged,removeMessages,MSG_UPDATE_NOTIFY_RECORD_TIME");
                    messageHandler.removeMessages(4097);
                    // This clears every pending callback and message on the handler, not only
                    // 4097.
                    messageHandler.removeCallbacksAndMessages(null);
                }
                if (record.recordState == 2) {
                    record.recordState = 4;
                    currentRecordSpan.setRecord(record);
                }
                setNoteDirty(true);
                refreshPlayTimeInside();
            } else if (recordManager.getRecordState() == 3) {
                if (record.recordState == 18) {
                    record.recordState = 19;
                    currentRecordSpan.setRecord(record);
                }
                refreshPlayTimeInside();
            } else if (recordManager.getRecordState() == 2) {
                if (record.recordState == 19) {
                    record.recordState = 18;
                    currentRecordSpan.setRecord(record);
                }
                refreshPlayTimeInside();
            } else if (recordManager.getRecordState() == 1) {
                if (record.recordState == 4) {
                    record.recordState = 2;
                    currentRecordSpan.setRecord(record);
                }
                refreshPlayTimeInside();
                if (isEncrypted2) {
                    messageHandler.removeMessages(4097);
                    messageHandler.sendEmptyMessage(4097);
                }
            }
        } else if (recordManager != null && recordManager.getRecordState() == 0) {
            recordManager.stopPlayService();
        }

        // The notification is refreshed on every state change whenever a recorder exists, even
        // after the early paths above.
        if (recordManager != null) {
            recordManager.refreshNotification();
        }
    }

    /**
     * Removes the first LeadingMarginSpan overlapping the selection. It then re-applies a span of
     * the same type to the parts of the old span that lie outside the selected paragraphs.
     * Example: span 0..30, a '\n' at 9 and 15, and selection 10..15 give a middle-paragraph case,
     * which restores 0..9 and 16..30.
     */
    public void clearCurrentParagraphSpan(int selectionStart, int selectionEnd) {
        try {
            LeadingMarginSpan ls[] = contentEditor.getEditableText().getSpans(selectionStart,
                    selectionEnd, LeadingMarginSpan.class);
            if (null != ls && ls.length > 0) {
                int spanStart = contentEditor.getEditableText().getSpanStart(ls[0]);
                int spanEnd = contentEditor.getEditableText().getSpanEnd(ls[0]);
                int spanType = NotesStaticUtils.getSpanType(ls[0]);
                contentEditor.getEditableText().removeSpan(ls[0]);

                // Index of the line break before the selection, or -1 when selectionStart is 0.
                int lastLineEnd = contentEditor.getEditableText().toString()
                        .lastIndexOf("\n", selectionStart - 1);
                int nextLineEnd = contentEditor.getEditableText().toString()
                        .indexOf("\n", selectionEnd);
                boolean isFirstParagraph = false;
                boolean isLastParagraph = false;
                // The selection is in the span's first paragraph when no '\n' lies between the
                // span start and the selection start. The last-paragraph test mirrors this after
                // the selection end.
                isFirstParagraph = !contentEditor.getEditableText().toString()
                        .substring(spanStart, selectionStart).contains("\n");
                isLastParagraph = !contentEditor.getEditableText().toString()
                        .substring(selectionEnd, spanEnd).contains("\n");
                LogUtils.debug(TAG, "---clearCurrentParagraphSpan---" + "spanStart:" + spanStart
                        + " spanEnd:" + spanEnd + " isFirstParagraph:" + isFirstParagraph
                         + " isLastParagraph:" + isLastParagraph);

                if (isFirstParagraph && isLastParagraph) {
                    // the span covered only the cleared paragraphs, nothing to restore
                } else if (isFirstParagraph && !isLastParagraph) {
                    if (nextLineEnd < spanEnd) {
                        LogUtils.debug(TAG, "------include first paragraph-----setSpan:"
                                +(nextLineEnd+1)+ " "+ spanEnd);
                        if ((nextLineEnd+1) < spanEnd) {
                            contentEditor.getEditableText().setSpan(
                                getSpanProvider(spanType, -1), (nextLineEnd + 1),
                                spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                } else if (!isFirstParagraph && isLastParagraph) {
                    LogUtils.debug(TAG, "------include last paragraph-----setSpan:"
                            +spanStart+ " "+ lastLineEnd);
                    if (spanStart < lastLineEnd) {
                        contentEditor.getEditableText().setSpan(getSpanProvider(spanType, -1),
                                spanStart, lastLineEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    LogUtils.debug(TAG, "------middle paragraph-----setSpan:"
                            +spanStart+ " "+ lastLineEnd+"/"+ (nextLineEnd + 1)+" "+spanEnd);
                    contentEditor.getEditableText().setSpan(getSpanProvider(spanType, -1),
                            spanStart, lastLineEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    // If the paragraph after the selection starts with another empty line, the
                    // restored tail begins one character later.
                    if ((nextLineEnd + 1) < spanEnd) {
                        if('\n' == contentEditor.getEditableText().charAt(nextLineEnd + 1)){
                            LogUtils.debug(TAG,"-----exist extra enter, shift right------");
                            nextLineEnd++;
                        }
                        contentEditor.getEditableText().setSpan(getSpanProvider(spanType, -1),
                                (nextLineEnd + 1), spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                // Checkbox cleanup and the refresh run only after the spans are re-applied, so
                // they see the final layout.
                cleanSelectionCheckbox(selectionStart, selectionEnd);
                refreshEditText();
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "---clearCurrentParagraphSpan Exception---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Runs on a snapshot of the text taken before the loop. The '.*' does not cross line breaks,
     * and it is greedy, so it spans from the first to the last __END_OF_PART__ on one line.
     */
    public void clearMarkedParagraphSpans() {
        String regEx = "__RECORD__|__END_OF_PART__.*__END_OF_PART__";
        final Pattern pattern = Pattern.compile(regEx);
        final Matcher matcher = pattern.matcher(contentEditor.getText().toString());

        while (matcher.find()) {
            int currentElementStart = matcher.start();
            // End + 1 pulls in the character after the marker. A marker at the very end of the
            // text fails the length check and is skipped.
            int currentElementEnd = (matcher.end() + 1);
            if (currentElementStart >= 0 && currentElementEnd >= 0
                    && currentElementEnd <= contentEditor.length()) {
                clearCurrentParagraphSpan(currentElementStart, currentElementEnd);
            }
        }
    }

    /**
     * Every backspace is handled here. The method always returns true, so the default deletion
     * never runs. When the content has a non-empty selection, nothing is deleted.
     */
    @Override
    public boolean onKeyboardBackspace() {
        int titleSelStart = titleEditor.getSelectionStart();
        LogUtils.debug(TAG, "---onKeyboardBackspace---" + "getSelectionStart()="
                + contentEditor.getSelectionStart() + ", titleSelStart=" + titleSelStart);
        if (titleEditor.hasFocus()) {
            LogUtils.debug(TAG, "is deleting TITLE");
            // At title position 0 there is nothing before the caret, so nothing is deleted.
            if (titleSelStart - 1 >= 0) {
                titleEditor.getEditableText().delete(titleSelStart - 1, titleSelStart);
            }
        } else {
            if (contentEditor.getSelectionStart() == contentEditor.getSelectionEnd()) {
                LeadingMarginSpan[] ls = contentEditor.getEditableText().getSpans(
                        contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                        LeadingMarginSpan.class);
                RecordSpan[] recordSpans = contentEditor.getEditableText().getSpans(
                        contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                        RecordSpan.class);
                EmptyImageSpan[] emptyImageSpans = contentEditor.getEditableText().getSpans(
                        contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                        EmptyImageSpan.class);
                LocationSpan[] locationSpans = contentEditor.getEditableText().getSpans(
                        contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                        LocationSpan.class);
                TableSpan[] tableSpans = contentEditor.getEditableText().getSpans(
                        contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                        TableSpan.class);
                int spanType = -1;

                if (null != ls && ls.length > 0) {
                    spanType = NotesStaticUtils.getSpanType(ls[0]);
                }
                // "__RECORD__" is 10 characters, and with its '\n' the window is 11. Example:
                // caret 20 checks text 9..20. If the marker line ends the text or is followed by a
                // non-empty line, the caret only steps back one and the break is kept.
                if (((contentEditor.getSelectionStart() - 10 - 1) >= 0)
                        && "__RECORD__\n".equals(contentEditor.getText().toString().substring(
                                contentEditor.getSelectionStart() - 10
                                        - 1, contentEditor.getSelectionStart()))
                        && ((contentEditor.getSelectionStart() < contentEditor.getText().length() && '\n' != contentEditor
                                .getText().toString().charAt(contentEditor.getSelectionStart()))
                                || (contentEditor.getSelectionStart() >= contentEditor.getText()
                                        .length()))) {
                    LogUtils.debug(TAG, "---/n after record span shouldn't be deleted---");
                    setContentSelection(contentEditor.getSelectionStart() - 1);
                    return true;
                } else if (((contentEditor.getSelectionStart() - 15 - 1) > 0)
                        && "__END_OF_PART__\n".equals(contentEditor.getText().toString()
                                .substring(
                                        contentEditor.getSelectionStart()
                                                - 15 - 1,
                                        contentEditor.getSelectionStart()))
                        && ((contentEditor.getSelectionStart() < contentEditor.getText().length() && '\n' != contentEditor
                                .getText().toString().charAt(contentEditor.getSelectionStart()))
                                || (contentEditor.getSelectionStart() >= contentEditor.getText()
                                        .length()))) {
                    LogUtils.debug(TAG, "---/n after image span shouldn't be deleted---");
                    setContentSelection(contentEditor.getSelectionStart() - 1);
                    return true;
                } else if (spanType == 8
                        || spanType == 7) {
                    if ((contentEditor.getSelectionStart() - 1 >= 0)
                            && "\u200B".equals(contentEditor.getText().toString()
                                    .substring(contentEditor.getSelectionStart() - 1,
                                            contentEditor.getSelectionStart()))) {
                        LogUtils.debug(TAG, "---delete extra space---onKeyDown");
                        contentEditor.getEditableText().delete(
                                contentEditor.getSelectionStart() - 1,
                                contentEditor.getSelectionStart());
                        onDeleteSpan(contentEditor.getSelectionStart(), 4);
                        return true;
                    } else if (((contentEditor.getSelectionStart() - 2 >= 0) && "\n".equals(contentEditor
                            .getText().toString()
                            .substring(contentEditor.getSelectionStart() - 2,
                                    contentEditor.getSelectionStart() - 1)))
                            || ((contentEditor.getSelectionStart() == 1) && !"\u200B"
                                    .equals(contentEditor.getText().toString().substring(0, 1)))) {
                        LogUtils.debug(TAG, "---add extra space---onKeyDown");
                        contentEditor.getEditableText().replace(
                                contentEditor.getSelectionStart() - 1,
                                contentEditor.getSelectionStart(), "\u200B");
                        return true;
                    } else if (((contentEditor.getSelectionStart() - 1 >= 0) && "\n"
                            .equals(contentEditor.getText().toString()
                                    .substring(contentEditor.getSelectionStart() - 1,
                                            contentEditor.getSelectionStart())))
                            || contentEditor.getSelectionStart() == 0) {
                        // delete leading space span of "\n"
                        LogUtils.debug(TAG, "---clear leadingSpan---onKeyDown");
                        onDeleteSpan(contentEditor.getSelectionStart(), 4);
                        return true;
                    }
                }

                // Playback is stopped before anything inside a record span is removed.
                int editStart = contentEditor.getSelectionStart();
                boolean isInRecordSpan = contentEditor.hasRecordSpanInRange(editStart, editStart);
                if (isInRecordSpan) {
                    onSpanRangeTouched();
                }
                // A true result means the record span was dealt with by the editor, and this key
                // press is consumed.
                if (contentEditor.isDeleteRecordSpanInRange(editStart, editStart)) {
                    return true;
                }
                // Only the first span of each kind is checked. Priority is record, then image,
                // then location, then table, then a single character. A hit deletes the span's
                // whole range in one press.
                if (recordSpans.length > 0) {
                    LogUtils.debug(TAG,
                            "is deleting RECORD, start="
                                    + contentEditor.getEditableText().getSpanStart(recordSpans[0])
                                    + ", end="
                                    + contentEditor.getEditableText().getSpanEnd(recordSpans[0]));
                    contentEditor.getEditableText().delete(
                            contentEditor.getEditableText().getSpanStart(recordSpans[0]),
                            contentEditor.getEditableText().getSpanEnd(recordSpans[0]));

                } else if (emptyImageSpans.length > 0) {
                    LogUtils.debug(TAG,
                            "is deleting PICTURE, start="
                                    + contentEditor.getEditableText().getSpanStart(
                                            emptyImageSpans[0])
                                    + ", end="
                                    + contentEditor.getEditableText().getSpanEnd(
                                            emptyImageSpans[0]));
                    contentEditor.getEditableText().delete(
                            contentEditor.getEditableText().getSpanStart(emptyImageSpans[0]),
                            contentEditor.getEditableText().getSpanEnd(emptyImageSpans[0]));

                } else if (locationSpans.length > 0) {
                    LogUtils.debug(TAG,
                            "is deleting LOCATION, start="
                                    + contentEditor.getEditableText().getSpanStart(
                                            locationSpans[0])
                                    + ", end="
                                    + contentEditor.getEditableText().getSpanEnd(locationSpans[0]));
                    contentEditor.getEditableText().delete(
                            contentEditor.getEditableText().getSpanStart(locationSpans[0]),
                            contentEditor.getEditableText().getSpanEnd(locationSpans[0]));
                } else if (tableSpans.length > 0) {
                    LogUtils.debug(TAG,
                            "is deleting Table, start="
                                    + contentEditor.getEditableText().getSpanStart(tableSpans[0])
                                    + ", end="
                                    + contentEditor.getEditableText().getSpanEnd(tableSpans[0]));
                    contentEditor.getEditableText().delete(
                            contentEditor.getEditableText().getSpanStart(tableSpans[0]),
                            contentEditor.getEditableText().getSpanEnd(tableSpans[0]));
                } else {
                    LogUtils.debug(TAG, "is deleting WORD");
                    // At position 0 a plain backspace deletes nothing.
                    if (editStart > 0) {
                        contentEditor.getEditableText().delete(editStart - 1, editStart);
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onCompleted() {
        refreshPlayComplete();
    }

    @Override
    public void onSpanRangeTouched() {
        refreshStopPlayingBeforeDelete();
    }

    /**
     * Fast repeated clicks and locked notes are ignored. The clicked span is cast to TypedSpan, so
     * it must be one.
     */
    @Override
    public void onSpanClick(ReplacementSpan clickedSpan) {
        if (NotesStaticUtils.isFastClick()) {
            // prevent click too quick
            return;
        }
        if (isLocked) {
            return;
        }

        ComponentManager dispacher = ComponentManager.getManager(1, this);
        dispacher.onSpanChanged((TypedSpan) clickedSpan);
        LogUtils.debug(TAG, "<onClickTableSpan>");
    }

    /**
     * Selection state is refreshed before extra spaces are cleared.
     */
    @Override
    public void onSelectionChanged() {
        refreshSelectionState(false);
        clearCurrentParagraphExtraSpace();
    }

    /**
     * Despite the name, this is the line-break path. Position is the caret after the new break,
     * and the previous paragraph ends at position - 1.
     */
    @Override
    public void onKeyDelete(int position, boolean hasSelection) {
        // With a selection, only the paragraph span is cleared. Height and finish state are not
        // updated on this path.
        if (hasSelection) {
            clearCurrentParagraphSpan(contentEditor.getSelectionStart(),
                    contentEditor.getSelectionEnd());
            return;
        }
        // A set isAlarmSet skips all list, font and space handling for exactly one call, because
        // it is reset below.
        if (contentEditor != null && !isAlarmSet) {
            String contentStr = contentEditor.getText().toString();
            if (contentStr.lastIndexOf(NoteInfo.BULLET_EMPTY, position) != -1
                    || contentStr.lastIndexOf(NoteInfo.BULLET_FILLED, position) != -1) {
                if ((contentStr.lastIndexOf(NoteInfo.BULLET_EMPTY, position) > contentStr
                        .lastIndexOf("\n", position - 2))
                        || (contentStr.lastIndexOf(NoteInfo.BULLET_FILLED, position) > contentStr
                                .lastIndexOf("\n", position - 2))) {
                    LogUtils.debug(TAG, "---enter after checkbox---" + "char before selection is:\""
                            + contentStr.substring((position - 2), (position - 1)) + "\"");
                    // A bullet right before the new break, followed by '\n' or the text end, means
                    // the line held only the bullet. Both characters are removed, and the
                    // checklist ends there.
                    if (NoteInfo.BULLET_EMPTY.equals(contentStr.substring((position - 2),
                            (position - 1)))
                            || NoteInfo.BULLET_FILLED.equals(contentStr.substring((position - 2),
                                    (position - 1)))) {
                        if (((position + 1) <= contentEditor.getText().length() && "\n"
                                .equals(contentEditor.getText().toString()
                                        .substring(position, (position + 1))))
                                || position == contentEditor.getText().length()) {
                            contentEditor.getEditableText().delete(position - 2, position);
                            clearCurrentParagraphSpan((position - 2), (position - 2));
                            updateFinishState();
                            return;
                        }
                    }
                    LogUtils.debug(TAG, "---add checkbox---");

                    // Otherwise the checklist continues. The current CheckedItemSpan is cut back
                    // to end at position - 1, and then a new checkbox is placed at position.
                    StrikeThroughSpan mSpans[] = contentEditor.getEditableText().getSpans(
                            position - 1, position, StrikeThroughSpan.class);
                    if (null != mSpans && mSpans.length > 0) {
                        int spanStart = contentEditor.getEditableText().getSpanStart(mSpans[0]);
                        contentEditor.getEditableText().removeSpan(mSpans[0]);
                        if (spanStart > position - 1) {
                            int spanEnd = contentEditor.getEditableText().getSpanEnd(mSpans[0]);
                            LogUtils.debug(TAG,
                                    "mSpans.length=" + mSpans.length + " | spanStart=" + spanStart
                                            + " | spanEnd=" + spanEnd + " | (selectionStart - 1)="
                                            + (position - 1));
                        } else {
                            contentEditor.getEditableText().setSpan(new StrikeThroughSpan(),
                                    spanStart, (position - 1),
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                    switchCheckboxImageSpan(true, false, position);
                    updateFinishState();
                    return;
                }
            }

            int currentParagraphStart = contentEditor.getEditableText().toString()
                    .lastIndexOf("\n", position - 1) + 1;
            int nextParagraphStart = contentEditor.getEditableText().toString()
                    .indexOf("\n", position);
            if (-1 == nextParagraphStart) {
                nextParagraphStart = contentEditor.getEditableText().length();
            }

            // Each font-size span at the caret is split in two with the same level. One part runs
            // up to the end of the previous paragraph, and the other covers the new paragraph.
            // Example: span 0..12, break at 5, caret 6 gives 0..5 and 6..12, where 12 is the next
            // '\n' or the text length.
            NotesFontSizeSpan[] pfs = contentEditor.getEditableText().getSpans(position, position,
                    NotesFontSizeSpan.class);
            if (null != pfs && pfs.length > 0) {
                for (NotesFontSizeSpan notesFontSizeSpan : pfs) {
                    int spanStart = contentEditor.getEditableText().getSpanStart(notesFontSizeSpan);
                    contentEditor.getEditableText().getSpanEnd(notesFontSizeSpan);
                    int fontLevel = notesFontSizeSpan.getLevel();
                    contentEditor.getEditableText().removeSpan(notesFontSizeSpan);
                    contentEditor.getEditableText().setSpan(
                            getSpanProvider(6, fontLevel), spanStart,
                            (currentParagraphStart - 1), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    contentEditor.getEditableText().setSpan(
                            getSpanProvider(6, fontLevel),
                            currentParagraphStart, nextParagraphStart,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }

            LeadingMarginSpan[] ls = contentEditor.getEditableText().getSpans(
                    contentEditor.getSelectionStart(), contentEditor.getSelectionStart(),
                    LeadingMarginSpan.class);
            if (null != ls && ls.length > 0) {
                for (LeadingMarginSpan leadingMarginSpan : ls) {
                    int spanType = NotesStaticUtils.getSpanType(leadingMarginSpan);
                    // A new line inside span types 8 or 7 gets a zero-width space. The backspace
                    // handling above relies on it.
                    if (spanType == 8
                            || spanType == 7) {
                        LogUtils.debug(TAG,
                                "---insert extra space---" + "onEditTextEnter   mContent.getSelectionStart()="
                                        + contentEditor.getSelectionStart());
                        insertText(contentEditor.getSelectionStart(), "\u200B");
                    }
                }
            }
        }
        isAlarmSet = false;
        fixEditorHeight();
        updateFinishState();
    }

    /**
     * Dialogs are dismissed and playback stopped before the power-save and storage checks. Either
     * check failing shows a snackbar and skips the event report.
     */
    public void onRecordClick(View view) {
        dismissAllDialogs(0);
        refreshStopPlayingBeforeDelete();
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            ActivityTracker.showSnackbar(context.getString(2131755875));
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(context.getString(2131755364));
            return;
        }
        // This guards against opening the menu twice. The flag is not cleared in this method.
        if (!isActivityLaunching) {
            isActivityLaunching = true;
            showShareMenu(view);
            NotesStaticUtils.sIsFlagFEnabled = true;
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "3");
    }

    /**
     * Does nothing unless the editor holds at least one record span. An early return keeps
     * currentRecordSpan set; only a full run clears it.
     */
    public void refreshStopPlayingBeforeDelete() {
        if (contentEditor != null && contentEditor.hasRecordSpanInRange(0, contentEditor.getEditableText().toString().length())) {

            if (recordButton != null) {
                recordButton.setImageResource((isEditable2) ? 2131231637 : 2131231636);
                recordButton.setEnabled(true);
            }

            if (currentRecordSpan == null || contentEditor == null || recordManager == null) {
                return;
            }
            recordManager.stopPlayService();
            if (!hasSelectedRecordSpan()) {
                return;
            }

            RecordInfo record = currentRecordSpan.getRecord();
            if (record == null) {
                return;
            }
            // A stop in states 18, 19 or 20 forces the record to its end: playTime becomes
            // duration, and state becomes 21.
            if (record.recordState == 18 || record.recordState == 19 || record.recordState == 20) {
                recordManager.stopPlayback();
                record.currentTime = record.duration;
                record.recordState = 21;
            }
            LogUtils.debug(
                    TAG,
                    "refreshStopPlayingBeforeDelete,recordPlayTime:" + record.currentTime + ",recordDuration:" + record.duration
                            + ",index:" + currentRecordSpan.getRecordName());

            record.themeType = noteData.getNoteInfo().getColor();
            currentRecordSpan.setRecord(record);
            currentRecordSpan.setAnimating(false);
            String placeholder = getRecordPlaceholder();
            int length = contentEditor.getEditableText().length();
            // The span is re-attached at startPosition..startPosition + placeholder length. If the
            // text has become shorter than that end, the span is left as is. If the recording file
            // is gone, the data is forwarded instead of being re-attached.
            int recordSpanEnd = record.startPos
                    + placeholder.length();
            if (length >= recordSpanEnd) {
                contentEditor.getEditableText().removeSpan(currentRecordSpan);

                if (LayoutUtils.hasRecording(record.recordFileName)) {
                    contentEditor.getEditableText().setSpan(currentRecordSpan, record.startPos,
                            recordSpanEnd,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    forwardSpanData(record);
                }
            }
            currentRecordSpan = null;
        }
    }

    @Override
    public void onError(int error) {
        LogUtils.debug(TAG, "onError,error:" + error);
        refreshAfterRecordingError();
    }

    public void showTransitionLayout() {
        try {
            LogUtils.debug(TAG, "showTransitionLayout()..");
            // The layout changes only when needTransition is set. Exceptions are logged and
            // swallowed.
            if (needTransition) {
                bottomBar3.setVisibility(View.GONE);
                backgroundLayout.setVisibility(View.VISIBLE);
                backgroundLayout.setBackgroundResource(2131231516);
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable(TAG, "---showTransitionLayout Exception !---", e);
        }
    }

    /**
     * Example: sMaxRecordCount 100 with cursorPosition2 30 gives 70.
     */
    @Override
    public int getPlaybackState() {
        return NotesStaticUtils.sMaxRecordCount - cursorPosition2;
    }

    /**
     * Height in dp of a record span, the same 53 dp that insertRecordImageSpan uses.
     */
    @Override
    public int getRecordSpanHeight() {
        return 53;
    }

    public void refreshAfterRecordingError() {
        refreshAfterRecording(true);
    }
    private ImageBt moreButton;
    private boolean isContentChanged;
    private boolean isStopped;
    private LinearLayout attachmentContainer;
    private LinearLayout toolPanel;
    private LinearLayout stylePanel;
    private LinearLayout fontPanel;
    private RelativeLayout titleLayout;
    private ImageView extraIcon;
    private MessageDialog messageDialog;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The host must be an EditWidget, otherwise this cast throws ClassCastException.
        editWidget = (EditWidget) act;
        isRtl = act.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // The application context is kept so that the receivers, the observer and the cache, which
        // are released in onDestroy, do not hold the activity.
        context = editWidget.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(2131492894, null);

        contentView = rootView.findViewById(2131297238);
        action = editWidget.getCurrentAction();
        LogUtils.debug("EditWidgetFragment", "<onCreateView> mAction="
                + action + ", mIsFromHiboard=" + editWidget.isFromHiboard);
        initViews();
        initTitleView();
        // Only the add and view actions are handled here; any other action skips both branches and
        // keeps the views from initViews.
        if (action.equals(stateNew)) {
            initEditor();
            switchToEditMode(true, true);
            initCursor(null);
            registerSaveListener();
        } else if (action.equals(stateEdit)) {
            enterViewMode();
            Intent intent = editWidget.getIntent();
            noteUri = intent.getData();
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                callerActivity = bundle.getString("context");
            }
            initCursor(intent);
            if (editWidget.isCurrentFragmentShowing(this)) {
                editWidget.updateTitleBar();
            }
        }
        registerListener();
        // The renderer shares recordManager and recordMap with this fragment, so clearing
        // recordMap in onDestroy also empties the renderer's map.
        StyleSpanRenderer renderer = attachmentLoader = new StyleSpanRenderer(this, contentEditor, recordManager,
                recordCallback, recordMap);
        checkboxEditor = new EditCheckListMoveHelper(renderer);
        if (stateEdit.equals(action)) {
            refreshHeader();
            setViewEditTextContent();
            if (noteData.getType() == editWidget.getCurrentPosition()) {
                String text = null;
                String form_display = null;
                text = ComponentManager.getManager(1, this).extractText(
                        contentEditor.getText());
                // The event reports "2" for empty extracted text and "1" otherwise.
                if (TextUtils.isEmpty(text)) {
                    form_display = "2";
                } else {
                    form_display = "1";
                }

                ReportUtils.trackEventVarargs(
                        "015|000|02|040",
                        true,
                        "is_form",form_display,"row_num",text,
                        "note_num",String.valueOf(cursorPosition2));

            }
        }
        updateSkinButtons();
        updateTextSizes();
        loadHiboardSketch();
        refreshEditorState(noteData.getNoteInfo().getColor());
        // Each flag is reset as it is read, so the transition layout is skipped only on this one
        // creation.
        if (editWidget.isAlarmDialog) {
            editWidget.isAlarmDialog = false;
        } else if (editWidget.isEncrypted) {
            editWidget.isEncrypted = false;
        } else {
            showTransitionLayout();
        }
        // In multi-window mode the keyboard is shown after a 400 ms delay rather than at once.
        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget) && isEditable) {
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug("EditWidgetFragment",
                            "change to floating window first time, show keyboard");
                    showKeyboardIfNeeded(contentEditor);
                }
            }, 400);
        }
        if (stateEdit.equals(action)) {
            // A note with a password is treated as locked, which also routes the attachment
            // buttons in onClick to the unlock dialog.
            isLocked = noteData.getNoteInfo().getPasswordFlag() == 1;
            if (isLocked) {
                refreshStopPlayingBeforeDelete();
            }
        }
        if (editWidget.isCurrentFragmentShowing(this)) {
           NotesUtils.setNavigationBarColorByStyle(editWidget, noteData
                   .getNoteInfo().getAlarmState());
        }

        restoreDraftText();
        refreshEditState();
        initExternalShareData();
        initUpnpDocShare();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug("EditWidgetFragment", " WidgetFragment onDestroy()!");
        dismissAllDialogs();
        // Pending callbacks are removed before the handler is dropped, so the delayed keyboard
        // runnables posted in onCreateView, onResume and onActivityResult never run against a
        // destroyed view.
        if (null != messageHandler) {
            messageHandler.removeCallbacksAndMessages(null);
            messageHandler = null;
        }
        if (speechHelper != null) {
            speechHelper.clearCallback();
        }
        isRecording = true;
        if (null != voiceAnimView) {
            voiceAnimView.stopVoiceAnim();
        }
        // stopListening is called only when audioReady is set.
        if (audioReady && audioFocusHelper != null) {
            audioFocusHelper.stopListening();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtils.debug("EditWidgetFragment", "--onDestroy--");
        super.onDestroy();
        // The bitmap cache is a singleton; it is cleared, which also closes its thread pool, only
        // when it has been created.
        if (!GalleryBitmapCache.isInstanceNull()) {
            GalleryBitmapCache.getInstance().clearAll();
        }
        // pendingThumbs is static and outlives this fragment; it is emptied so a later editor starts
        // with no entries.
        HashSet<CharSequence> loadingSet = ImageSpanLoader.pendingThumbs;
        if (loadingSet != null) {
            loadingSet.clear();
        }
        isContentChanged = false;
        isStopped = false;
        attachmentContainer.removeAllViews();
        rootView = null;
        // Matches the registration in onCreate; without it the resolver keeps a reference to this
        // fragment after it is destroyed.
        context.getContentResolver().unregisterContentObserver(alarmObserver);
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
        unregisterReceivers();
        recordMap.clear();
        releaseResources();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // dialog2 is dismissed on every configuration change, so it never survives a rotation or
        // resize.
        if (dialog2 != null) {
            dialog2.dismiss();
        }
    }

    @Override
    public void onPause() {
        LogUtils.debug("EditWidgetFragment", "---onPause---");
        // Set to true while paused and reset to false in onResume.
        isEncrypted2 = true;
        super.onPause();
        dismissAllDialogs(0);
        hideSoftKeyboard();
        // In view state the scroll view takes focus, so neither editor keeps it while paused.
        if (stateEdit.equals(currentState)) {
            FrameLayout scroll = scrollView;
            if (scroll != null) {
                scroll.setFocusable(true);
                scrollView.setFocusableInTouchMode(true);
                scrollView.requestFocus();
            }
        }
        hideBottomPanel(false);
        // Record states 1 to 4 keep the recorder running across the pause; any other state stops
        // all playback and recording. In state 1 a message is posted instead, and onResume removes
        // it if the fragment comes back before the handler runs it.
        if (this.recordManager.getRecordState() != 1
            && this.recordManager.getRecordState() != 4
                && this.recordManager.getRecordState() != 2
                    && this.recordManager.getRecordState() != 3) {
            this.recordManager.stopAll();
        } else {
            if (this.recordManager.getRecordState() == 1) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(4097);
                }
            }
        }
        if (speechHelper != null && speechHelper.isListening()) {
            speechHelper.release();
        }

    }

    @Override
    public void onResume() {
        LogUtils.debug("EditWidgetFragment", "---------onResume---------mUri=" + noteUri
                + ", mPosition=" + noteData.getType());
        isEncrypted2 = false;
        super.onResume();
        updateFinishState();
        isWaitingForResult = false;
        final int MIN_HEIGHT = 0;
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // Scrolls only when the view grew and neither edge is zero. The first layout, with
                // oldBottom 0, is ignored; a change from 900 to 1200 scrolls to the bottom, and a
                // change from 1200 to 900 does not.
                if (oldBottom != MIN_HEIGHT && bottom != MIN_HEIGHT
                        && (bottom - oldBottom) > MIN_HEIGHT) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        if (stateNew.equals(currentState)
                && NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            // Reset to -1, the field's initial value, before handleQuickAction receives it below.
            cursorPosition = -1;
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contentEditor.setFocusable(true);
                    contentEditor.setFocusableInTouchMode(true);
                    showKeyboardIfNeeded(contentEditor);
                }
            }, 300);
        }

        LogUtils.debug("EditWidgetFragment", "onResume()");
        restoreAllRecordImageSpans();
        // Without the record-audio permission the play service is stopped on every resume.
        if (!PermissionUtils.hasPermission(editWidget, "android.permission.RECORD_AUDIO")) {
            if (recordManager != null) {
                recordManager.stopPlayService();
            }

        }
        // Remove pending messages which were posted in onPause
        if (messageHandler != null) {
            messageHandler.removeMessages(4097);
        }
        // In view state the title cannot take focus until something makes it focusable again.
        if (stateEdit.equals(currentState)) {
            titleEditor.clearFocus();
            titleEditor.setFocusable(false);
            titleEditor.setFocusableInTouchMode(false);
        }
        if (!EditAction.ACTION_VIEW.equals(currentState)) {
            contentEditor.requestLayout();
        }
        NotesUtils.deleteTempNotes();

        handleQuickAction(cursorPosition);
        // Icon height is 1.1 times the editor line height, truncated. A 40 px line gives 44; a 45
        // px line gives 49, not 49.5.
        CheckSpanUtils.setIconHeight((int) (contentEditor.getLineHeight() * 1.1));
        if (null != voiceAnimView) {
            voiceAnimView.resumeVoiceAnim();
        }
        if (editWidget.isFromHiboard) {
            LogUtils.debug("EditWidgetFragment",
                    "launch from hiboard, viewToEdit. mState=" + currentState);
            refreshContent(contentEditor.getText().length(), true);
            // When the note is encrypted the keyboard is not shown.
            if (!isEncrypted) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboardIfNeeded(contentEditor);
                    }
                }, 300);
            }
        }

    }

    @Override
    public void onStop() {
        LogUtils.debug("EditWidgetFragment", "---onStop---");
        super.onStop();
    }

    /**
     * Declares no methods, so every callback it receives uses the interface's default
     * implementation.
     */
    private class EmptyCallback implements NotesSpeechHelper.SpeechCallback {
    }


    @Override
    public RecordSpan getPlayingSpan() {
        return currentRecordSpan;
    }

    @Override
    public void onClick(View view) {
        LogUtils.debug("EditWidgetFragment", "onClick");
        int id = view.getId();
        // The repeated-click check runs before the switch, so a fast second tap is dropped for
        // every button.
        if (NotesStaticUtils.isFastClick()) {
            return;
        }
        switch (id) {
            case 2131296349:
            case 2131296350:
            case 2131296352:
            case 2131296356:
            case 2131296561:
            case 2131296676:
                if (PermissionUtils.isPermissionRequestAllowed(editWidget)) {
                    // While speech input is listening these buttons do nothing.
                    if (speechHelper != null && speechHelper.isListening()) {
                        break;
                    }
                    StatsReporter.reportCounted(context, "006|001|01|040", StatsReporter.MODE_ONCE,
                            null, null, Boolean.FALSE);
                    ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "5");
                    // A locked note shows the unlock dialog instead of the attachment panel.
                    if (isLocked) {
                        showUnlockDialog();
                        break;
                    }
                    showAttachmentPanel(true);
                }
                break;
            case 2131296425:
                if (speechHelper != null && speechHelper.isListening()) {
                    break;
                }
                NotesUtils.showFolderInfoDialog(editWidget, this);
                ReportUtils.trackEventVarargs("013|014|01|040", true);
                break;
            case 2131296520:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "8");
                onRecordClick(view);
                break;
            case 2131296558:
                dismissAllDialogs(0);
                applyFontSizePanel(view);
                break;
            case 2131296559:
                // On API 33 and above the media permission is requested, on older releases
                // storage. The handler returns without opening the picker until it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!PermissionUtils.requestMediaImagesPermission(editWidget)) {
                        return;
                    }
                } else if (!PermissionUtils.requestStoragePermission(editWidget)) {
                    return;
                }
                showInsertMenu(view);
                break;
            case 2131296560:
                ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "4");
                if (!PermissionUtils.requestStoragePermission(editWidget)) {
                    return;
                }
                launchCamera();
                break;
            case 2131296563:
                StatsReporter.reportCounted(context, "006|007|01|040", StatsReporter.MODE_ONCE,
                        null, null, Boolean.FALSE);
                if (stylePanel == null) {
                    initStylePanel();
                }
                showTargetLayout(stylePanel);
                resetStyleButtons();
                contentEditor.getSelectionStart();
                contentEditor.getSelectionEnd();
                contentEditor.setShowSoftInputOnFocus(false);
                ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "1");
                refreshSelectionState(false);
                break;
            case 2131296564:
                toggleRecordPanel();
                break;
            case 2131296616:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "3");
                showAlarmSetting(false);
                break;
            case 2131296905:
                launchSettings(10);
                break;
            case 2131297043:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "4");
                if (!PermissionUtils.requestStoragePermission(editWidget)) {
                    return;
                }
                onClickRecord();
                break;
            case 2131297218:
                if (speechHelper != null) {
                    speechHelper.cancel();
                }
                break;
            case 2131297231:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "7");
                deleteNote();
                break;
            case 2131297232:
                ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "2");
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "7");
                exitStyleMode();
                decryptNote();
                break;
            case 2131297233:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "5");
                showAttachmentPanel(true);
                break;
            case 2131297234:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "6");
                ReportUtils.trackEventVarargs("013|008|01|040", true);
                onCheckButtonClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("EditWidgetFragment", "----onActivityResult--requestCode=" + requestCode
                + ", resultCode=" + resultCode);
        // A non-OK result goes to the second switch, which handles only the camera, alarm, lock
        // and password codes.
        if (resultCode == Activity.RESULT_OK) {
            // Read once for all cases. Cases that need storage call finish() when it is missing.
            boolean PERMISSION = PermissionUtils.hasStoragePermission(editWidget);
            switch (requestCode) {
                case 105:
                    try {
                        context.getString(2131755512);
                        // When the extra is absent the folder id defaults to 0.
                        long folderID = data.getLongExtra("selectFolderID", 0);
                        String folderName = data.getStringExtra("selectFolderName");
                        Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/"
                                + noteData.getNoteInfo().getNoteId());
                        int isSuccess = 0;
                        if (uri == null) {
                            LogUtils.debug("EditWidgetFragment", "the url is null");
                            isSuccess = 0;
                        } else {
                            LogUtils.debug("EditWidgetFragment", "the uri is " + uri);
                            ContentValues values = new ContentValues();
                            values.put("folderID", folderID);
                            values.put("dirty", 1);
                            // Moving a locked note also clears its password flag in the row.
                            if (isLocked) {
                                values.put("has_passwd", 0);
                            }
                            int updatecount = editWidget.getContentResolver().update(uri,
                                    values, null, null);
                            // The move counts as successful only when at least one row was
                            // updated.
                            if (updatecount > 0) {
                                isSuccess = 1;
                            } else {
                                LogUtils.debug("EditWidgetFragment", "the move fail!");
                                isSuccess = 0;
                            }
                        }
                        String ordertitle = null;
                        if (isSuccess != 0) {
                            ordertitle = context.getString(2131755515, folderName);
                            noteData.getNoteInfo().setCreatedTime(folderID);
                            editWidget.refreshTitleBar();
                        } else {
                            ordertitle = context.getString(2131755512);
                        }
                        ActivityTracker.showSnackbar(ordertitle);

                    } catch (Exception e) {
                        LogUtils.debug("EditWidgetFragment", "onActivityResult---REQUEST_FOLDERID---"
                                + "FAIL");
                        ActivityTracker.showSnackbar(
                                context.getString(2131755512));
                    }
                    break;
                case 22:
                    if (!PERMISSION) {
                        editWidget.finish();
                    }
                    int tableStartPos = ComponentManager.getManager(1,
                            this).getSelectionRange(contentEditor)[0];
                    LogUtils.debug("EditWidgetFragment", "onActivityResult table startPos:"
                            + tableStartPos);
                    // A negative start from getSelectionRange means there is no range, and nothing
                    // is cleared or saved.
                    if (tableStartPos >= 0) {
                        clearCurrentParagraphSpan(tableStartPos, (tableStartPos + 1));
                        // In view state the change is marked dirty and saved at once.
                        if (EditAction.ACTION_VIEW.equals(currentState)) {
                            setNoteDirty(true);
                            saveNote();
                        }
                    }
                    TableUtils.setTableSkin(contentEditor.getEditableText(), noteData
                            .getNoteInfo().getAlarmState());
                    fixEditorHeight();
                    break;
                case 2:
                    if (!PERMISSION) {
                        editWidget.finish();
                    }
                    editWidget.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    handleCameraResult();
                    break;
                case 6:
                    if (!PERMISSION) {
                        editWidget.finish();
                    }
                    // A missing op_type is treated as 1, which inserts from the intent.
                    int opType = data.getIntExtra("op_type", 1);
                    if (opType == 1) {
                        insertTuyaFromIntent(data);
                    } else {
                        handleTuyaResult(data);
                    }
                    fixEditorHeight();
                    break;
                case 3:
                    // A missing alarm time arrives as -1 and is passed on as is.
                    long alarmTime = data.getLongExtra("alarmTimeMillis", -1);
                    if (TextUtils.equals(currentState, stateNew)
                            || TextUtils.equals(currentState, stateEdit2)) {
                        editWidget.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                    showAlarmTime(alarmTime);
                    editWidget.enableTitleSaveButton();
                    break;
                // 插入图片
                case 1:
                    if (!PERMISSION) {
                        editWidget.finish();
                    }
                    ArrayList<Uri> uris = null;
                    int size = 0;
                    // imageUris is replaced only when the stream extra is present; otherwise the
                    // list stored by an earlier result, if any, is inserted.
                    if (data.getParcelableArrayListExtra("android.intent.extra.STREAM") != null) {
                        size = data.getParcelableArrayListExtra("android.intent.extra.STREAM").size();
                        uris = data.getParcelableArrayListExtra("android.intent.extra.STREAM");
                        imageUris = uris;
                    }
                    LogUtils.debug("EditWidgetFragment", "----onActivityResult---count:"
                            + size);
                    if (imageUris != null) {
                        addPicturesFromGallery(imageUris, 0, imageUris.size());
                    }
                    break;
                case 4:
                    // Lock and password-clear results run the same calls whether the result is OK
                    // or cancelled.
                    noteData.lockNote();
                    break;
                case 5:
                    noteData.clearPasswordFlag();
                    break;
                case 8:
                    encryptNote();
                    break;
                case 9:
                    NotesStaticUtils.showEncryptedContent(context);
                    break;
                case 10:
                    // A successful password check shows the edit layout and hides the root layout.
                    editLayout.setVisibility(View.VISIBLE);
                    rootLayout.setVisibility(View.GONE);
                    NotesStaticUtils.sPasswordVerifying = false;
                    editWidget.updateTitleBar();
                    NotesStaticUtils.blurEncryptedContent(context);
                    if (editWidget.isFromHiboard) {
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showKeyboardIfNeeded(contentEditor);
                            }
                        }, 300);
                    }
                    break;
                case 11:
                    decryptNote();
                    addNoteToDesktop();
                    break;
                default:
                    break;
            }
        } else {
            switch (requestCode) {
                // 拍照--从照相机直接返回
                case 2:
                    // A cancelled capture deletes the file prepared at photoPath.
                    FileUtils fileUtils = FileUtils.getInstance(context);
                    fileUtils.deleteFile(photoPath);
                    if (editWidget != null) {
                        editWidget.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    }
                    break;
                case 3:
                    if (TextUtils.equals(currentState, stateNew)
                            || TextUtils.equals(currentState, stateEdit2)) {
                        if (editWidget != null) {
                            editWidget.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                    }
                    if (checkAndClearFirstFocus()) {
                        if (data != null) {
                            long alarmTime = data.getLongExtra(
                                    "alarmTimeMillis", -1);
                            // A cancelled alarm result carrying 0 deletes the note, if it has a
                            // URI, and closes the screen. A missing extra yields -1 and leaves the
                            // note alone.
                            if (alarmTime == 0) {
                                if (editWidget != null) {
                                    if (null != noteData.getNoteInfo().getUri()) {
                                        editWidget.getContentResolver().delete(
                                                noteData.getNoteInfo().getUri(),
                                                null, null);
                                    }
                                    editWidget.finish();
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    noteData.lockNote();
                    break;
                case 5:
                    noteData.clearPasswordFlag();
                    break;
                case 10:
                    if (editWidget != null && isAdded()) {
                        NotesStaticUtils.sPasswordVerifying = false;
                        // CLEAR_TASK only takes effect together with NEW_TASK; the pair replaces
                        // the whole task with the note list, so a cancelled password check leaves
                        // no editor behind.
                        Intent intent = new Intent(editWidget, Notes.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        editWidget.startActivity(intent);
                        editWidget.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug("EditWidgetFragment", "<onCreate>");
        super.onCreate(savedInstanceState);
        // Passing true for descendants makes changes to any individual note URI under the content
        // URI reach the observer, not only the collection URI.
        context.getContentResolver().registerContentObserver(VivoNotesContract.Note.CONTENT_URI, true,
                alarmObserver);
        cursorMode = context.getResources().getDimensionPixelSize(2131165535);
        // The telephony manager is fetched only below the API 31 target, where isPhoneBusy reads
        // it; otherwise initAudioHelper runs instead.
        if (NotesStaticUtils.isTargetBelowApi31()) {
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } else {
            initAudioHelper();
        }
        recordManager = new RecordPlaybackManager(context);
        recordManager.setListener(this);
        mediaStateReceiver = new RecordReceiver();
        broadcastReceiver = new EditReceiver();
        pictureCacheReceiver = new ClearCacheReceiver();
        finishReceiver = new FinishReceiver();
        registerReceivers();
        audioRecorder = new MediaRecorderPort();
        initFontParameters();
        attachmentCache = new ImageSpanLoader(context);
        noteData = NotesSaveLoadHelper.create(1);
        // The undo queue is a shared instance and is cleared, so this editor starts with no undo
        // history.
        CommandQueue.getInstance().clear();
        speechHelper = NotesSpeechHelper.getInstance();
        // The speech SDK starts only when the click is not a fast click, internet permission is
        // held and the permission check passes.
        if (!NotesStaticUtils.isFastClick() && NotesUtils.hasInternetPermission(context)
                && PermissionUtils.checkAndRequestPermissions(editWidget, false)) {
            initSpeechSdk();
        }
    }

    /**
     * Replaces whatever callbacks the speech helper held with an EmptyCallback.
     */
    public void registerListener() {
        EmptyCallback emptyCallback = new EmptyCallback();
        if (speechHelper != null) {
            speechHelper.setCallBacks(emptyCallback);
        }
    }
    public static int saveState;
    private RelativeLayout bottomLayout2;
    EditReceiver editReceiver;
    private TextView noteLabelView;
    private TextView extraTextView;
    private LinearLayout extraLayout;
    private int extraState = 0;

    /**
     * Resets the record button first, then re-anchors the selected record span. Every missing
     * dependency returns early, so the button reset is the only step guaranteed to run.
     */
    public void refreshAfterRecording(boolean delayed) {
        if (recordButton != null) {
            // The icon depends only on isPlaying, and the button is re-enabled here even when the
            // method returns early below.
            recordButton.setImageResource(isPlaying ? 2131231637 : 2131231636);
            recordButton.setEnabled(true);
        }
        //更新Span中信息
        if (currentRecordSpan == null) {
            return;
        }
        if (contentEditor == null) {
            return;
        }
        if (recordManager == null) {
            return;
        }
        if (speechHelper == null) {
            return;
        }
        // When delayed is true, the play service is stopped before the record state is read, so
        // the switch below sees the state left after stopping.
        if (delayed) {
            recordManager.stopPlayService();
        }
        // Only the selected record span is updated. Other spans keep their state.
        boolean hasSelectedRecordSpan = hasSelectedRecordSpan();

        if (!hasSelectedRecordSpan) {
            return;
        }
        RecordInfo recordInfo = currentRecordSpan.getRecord();
        if (recordInfo == null) {
            return;
        }
        // States 2 and 4 both finish as 3 with playTime reset to 0. States 18 to 20 finish as 21
        // with playTime equal to duration. Any other state is left as it is, but the span is still
        // re-anchored below.
        switch (recordInfo.recordState) {
            case 2:
            case 4:
                // In mode 0 the duration comes from the recorder's sample length. In any other
                // mode it comes from the speech helper's state.
                if (recordMode == 0) {
                    recordInfo.duration = recordManager.getSampleLength();
                    recordManager.forceStopRecording();
                } else {
                    recordInfo.duration = speechHelper.getRecognizerState();
                    speechHelper.stop();
                }
                recordInfo.currentTime = 0;
                recordInfo.recordState = 3;
                //保存数据
                if (noteUri != null) {
                    ContentValues contentValues = new ContentValues();
                    // processText runs before the text is read, so both columns are built from the
                    // processed text.
                    processText(contentEditor.getEditableText());
                    LogUtils.debugPrivileged("EditWidgetFragment", "refreshStopRecording,NEW_CONTENT:");
                    contentValues.put("new_content", contentEditor.getText().toString());
                    contentValues.put("font_style_position", getSpannedText(-1, -1, contentEditor.getEditableText()));
                    // sLastEventTime is assigned before update(), the same order the other save
                    // paths in this class use.
                    NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
                    context.getContentResolver().update(noteUri, contentValues, null, null);
                }
                break;
            case 18:
            case 19:
            case 20:
                recordManager.stopPlayback();
                recordInfo.currentTime = recordInfo.duration;
                recordInfo.recordState = 21;
                break;
            default:
                break;
        }
        LogUtils.debug("EditWidgetFragment", "refreshStopRecording,recordPlayTime:" + recordInfo.currentTime + ",recordDuration:" + recordInfo.duration + ",index:" + currentRecordSpan.getRecordName());
        recordInfo.themeType = noteData.getNoteInfo().getAlarmState();
        currentRecordSpan.setRecord(recordInfo);
        currentRecordSpan.setAnimating(false);
        // The span covers exactly the placeholder length from recordInfo.start. With start 10 and
        // the 10-character placeholder, end is 20.
        String origin = getRecordPlaceholder();
        int orLen = contentEditor.getEditableText().length();
        int end = recordInfo.startPos + (origin.length());
        // The span is only touched if the text still reaches end. With text length 19 and end 20,
        // the span keeps its old range.
        if (orLen >= end) {
            // The span is removed in both branches. If the recording file is missing, the span is
            // not attached again here and forwardSpanData handles the record instead.
            contentEditor.getEditableText().removeSpan(currentRecordSpan);
            if (LayoutUtils.hasRecording(recordInfo.recordFileName)) {
                contentEditor.getEditableText().setSpan(currentRecordSpan, recordInfo.startPos, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                forwardSpanData(recordInfo);
            }
        }
    }

    @Override
    public EditText getEditText() {
        return contentEditor;
    }

    @Override
    public NotesSaveLoadHelper getEditorHelper() {
        return noteData;
    }

    /**
     * Always leaves the speech helper stopped. The helper is fetched from the singleton only on
     * first use.
     */
    public void initSpeechSdk() {
        LogUtils.debug("EditWidgetFragment", "<initSpeechSDK>");
        if (speechHelper != null) {
            speechHelper.stop();
        } else {
            LogUtils.debug("EditWidgetFragment", "<initSpeechSDK> mSpeechHelper == null, init!");
            speechHelper = NotesSpeechHelper.getInstance();
            speechHelper.stop();
        }
    }

    /**
     * Binds views and listeners, clears references to earlier bottom panels, and applies
     * locale-specific button weights.
     */
    public void initViews() {
        inflater = editWidget.getLayoutInflater();
        bottomBar3 = rootView.findViewById(R.id.bottom_bar3_btnLayout);
        editLayout = bottomBar3;
        titleView = rootView.findViewById(R.id.title_back);
        ivTitleIcon = rootView.findViewById(R.id.icon_title_back);
        alarmButton = rootView.findViewById(R.id.edit_add_alarm);
        bottomBar2 = rootView.findViewById(R.id.bottom_bar2_btnLayout);
        attachmentContainer = bottomBar2;
        btnBold = rootView.findViewById(R.id.edit_bold);
        alarmButton2 = rootView.findViewById(R.id.edit_add_alarm2);
        rootLayout = rootView.findViewById(R.id.layoutTool);
        checkButton = rootView.findViewById(R.id.edit_add_tickup);
        btnIndent = rootView.findViewById(R.id.edit_indent);
        recordButton = rootView.findViewById(R.id.edit_audios);
        btnBullet = rootView.findViewById(R.id.edit_nigul);
        btnDrawing = rootView.findViewById(R.id.edit_drawing);
        backgroundLayout = rootView.findViewById(R.id.background_layout);
        bottomLayout = rootView.findViewById(R.id.bottom_navigation);
        alignLayout = rootView.findViewById(R.id.bottom_align);
        bottomLayout2 = rootView.findViewById(R.id.bottom_bar2);
        scrollView = rootView.findViewById(R.id.edit_content_new);
        horizontalScrollView = rootView.findViewById(R.id.title_back_icon2);
        horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The title icon gets at least the measured width of the title string in the title's
        // paint, so it never renders narrower than that text.
        Paint p = titleView.getPaint();
        String titleString = context.getString(2131755677);
        int width = (int) p.measureText(titleString);
        ivTitleIcon.setMinimumWidth(width);
        btnFont = rootView.findViewById(R.id.edit_font_style);
        encryptButton =  rootView.findViewById(R.id.edit_encrypt);
        decryptButton =  rootView.findViewById(R.id.edit_decrypt);
        addButton = rootView.findViewById(R.id.edit_add);

        btnLink =  rootView.findViewById(R.id.edit_link);
        btnFont.setOnClickListener(this);
        encryptButton.setOnClickListener(this);
        decryptButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        btnBullet.setOnClickListener(this);
        btnDrawing.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        btnBold.setOnClickListener(this);
        alarmButton2.setOnClickListener(this);
        addButton.setOnClickListener(this);
        btnIndent.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        btnLink.setOnClickListener(this);
        checkButton.setType(9);
        checkButton.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

        partIds = new ArrayList<String>();
        scrollView.setOnTouchListener(touchListener);
        cursorStart = 16;
        imeOptions = 1;
        imeFlags = 32770;
        recordButton.setImageResource(2131231763);
        bottomExtra = rootView.findViewById(R.id.extra);
        checkIcon = rootView.findViewById(R.id.icon_add_tickup);
        closeIcon = rootView.findViewById(R.id.icon_good);
        bulletIcon = rootView.findViewById(R.id.icon_nigul);

        // Panels from an earlier pass are cleared and dropped so they are not reused with old
        // animations.
        if (recordLayout != null) {
            recordLayout.clearAnimation();
            recordLayout = null;
        }
        if (formatLayout != null) {
            formatLayout.clearAnimation();
            formatLayout = null;
        }
        if (emojiPanel != null) {
            emojiPanel.clearAnimation();
            emojiPanel = null;
        }
        updateSpacerHeight();

        // The 48 dp default is converted to pixels so a value exists before the first layout. The
        // listener below replaces it with the measured height.
        bottomBarHeight = NotesStaticUtils.dpToPxInt(context, bottomBarHeight);
        bottomLayout2.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Every layout change of the bar reapplies the background and the scroll margin
                // for the current style, using the new height.
                bottomBarHeight  = view.getMeasuredHeight();
                LogUtils.debug("EditWidgetFragment", "mFunctionBottomHeight = " + bottomBarHeight);
                applyStyleBackground(noteData.getNoteInfo().getAlarmState());
                updateScrollMarginForState(noteData.getNoteInfo().getAlarmState());
            }
        });

        // With width 0, the weights share the row. Russian widens four buttons to 1.4. Dutch
        // narrows and rebalances seven buttons. Other languages keep the layout's weights.
        if (Locale.getDefault().getLanguage().equals("ru")) {
            btnBold.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f));
            alarmButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f));
            btnBullet.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f));
            encryptButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.4f));
        } else if (Locale.getDefault().getLanguage().equals("nl")) {
            encryptButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));
            decryptButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));
            btnDrawing.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
            btnIndent.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
            alarmButton2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f));
            addButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.8f));
            btnFont.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.9f));
        }
    }

    /**
     * Writes nothing to the bundle and does not call super.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * May run more than once. Null args keep the previous values. Fields are filled by the key
     * strings shown, so the key names and field names differ in several places.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            action = args.getString("action", EditWidgetFragment.stateEdit);
            // Without the key, activeIndex becomes -1, not its initial 0.
            activeIndex = args.getInt("position", -1);
            cursorPosition = args.getInt("launch", -1);
            fromAppWidgetConfig = args.getBoolean("config", false);
            voiceContent = args.getString("voiceContent", null);
            title = args.getString("voiceAlarm", null);
            alarmMillis = args.getLong("alarmMillis", -1L);
            attachmentPath = args.getString("fromPackage", null);
            showKeyboard = args.getBoolean("inputkeyboard", true);//是否需要弹出输入法
            recordPath = args.getString("expressContent");
            noteId = args.getLong("expressAlarmTimeMillis", -1L);
            hasExternalShare = args.getBoolean("isFromShareIntent", false);
            titleText = args.getString("externalShareTitle");
            contentText = args.getString("externalShareText");
            pendingUri = args.getParcelable("externalShareTXTUri");
            attachmentUris2 = args.getParcelableArrayList("externalShareImages");
        }
    }

    /**
     * isEditing follows visibility and gates the saves in handleBackPressed and saveOnStop.
     * Message 4 is sent only for the stateEdit action.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            isEditing = true;
            if (action.equals(EditWidgetFragment.stateEdit)) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(4);
                }
            }
        } else {
            isEditing = false;
        }
    }
    @Override
    public boolean isEditable() {
        // Returns the encryption flag.
        return isEncrypted;
    }
    /**
     * Saves or flags the note, then picks one exit path in this order: the isEditable2 broadcast,
     * multi-window, the alarm caller, a relaunch of the list, and finally a plain finish.
     */
    public void onTitleLeftClick() {
        LogUtils.debug("EditWidgetFragment", "<clickTitleLeftButton>");
        ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "1");
        setErrorState();
        dismissAllDialogs(0);
        VoiceUtils.inEditMode = false;
        // A non-empty note opened with ACTION_ADD only gets these three columns updated. saveNote
        // is not called on this path.
        if ((EditAction.ACTION_ADD.equals(action)) && (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor))) {
            if (noteUri != null) {
                ContentValues values = new ContentValues();
                values.put("has_passwd", 2);
                values.put("curtimemillis", System.currentTimeMillis());
                values.put("is_default", 0);
                NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
                int count = context.getContentResolver().update(noteUri, values, null, null);
                LogUtils.debug("EditWidgetFragment", "clickTitleLeftButton delete note, count:" + count);
            }
        } else {
            // If clearHiboardSketchIfNeed returns true, the whole exit is skipped, including
            // saving.
            if (clearHiboardSketchIfNeed()) {
                return;
            }
            saveNote();
        }
        if (isEditable2 == true) {
            Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
            intent.setPackage("com.vivo.upnpserver");
            // Only receivers holding this permission get the broadcast.
            context.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
            editWidget.finish();
            return;
        }
        if (editWidget == null) {
            LogUtils.error("EditWidgetFragment","clickTitleLeftButton() : mActivity == null");
            return;
        }
        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            LogUtils.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            editWidget.finishAffinity();
            return;
        }
        if (stateEdit.equals(currentState) && !editWidget.isFromHiboard) {
            // Coming from either alarm activity, the flag is set and only this activity finishes,
            // without starting the list.
            if (callerActivity != null && (callerActivity.equals("AlarmDialogActivity") || callerActivity.equals("AlarmActivity"))) {
                NotesStaticUtils.sFinishFromAlarm = true;
                editWidget.finish();
                return;
            }
            // Outside lock task mode, Notes is started as the root of a fresh task because
            // CLEAR_TASK together with NEW_TASK wipes the existing task.
            if (!PermissionUtils.isInLockTaskMode()) {
                Intent intent = new Intent(editWidget, Notes.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        editWidget.finish();
    }

    public void detachNote() {
        noteData.getNoteInfo().setUri(noteUri);
        noteData.getNoteInfo().setModified(false);
    }
    /**
     * Saves first, then leaves editing. The early returns, in order, handle Hiboard, isEditable2,
     * multi-window, a missing URI, widget configuration and widget add.
     */
    public void exitEditor() {
        setErrorState();
        reportEditData();
        saveNote();
        if (editWidget.isFromHiboard) {
            editWidget.finish();
            return;
        }
        if (isEditable2 == true) {
            Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
            intent.setPackage("com.vivo.upnpserver");
            context.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
            editWidget.finish();
            return;
        }
        hideSoftKeyboard();
        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            LogUtils.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            ActivityTracker.showSnackbar(context.getResources().getString(2131755652));
            editWidget.finishAffinity();
            return;
        }
        // The editor loses its cursor and focus so no further input reaches it after saving.
        currentItem.getEditor().setCursorVisible(false);
        currentItem.getEditor().setFocusableInTouchMode(false);
        currentItem.getEditor().setFocusable(false);
        editWidget.needSaveTempNote = false;
        setNoteDirty(false);

        if (noteUri == null) {
            return;
        }
        if (fromAppWidgetConfig) {
            LogUtils.debug("EditWidgetFragment", "---isFromAppWidgetConfig---");
            Intent intent = new Intent();
            // The widget configuration caller gets the saved note id as its RESULT_OK extra.
            long noteId = ContentUris.parseId(noteUri);
            intent.putExtra("noteId", noteId);
            editWidget.setResult(Activity.RESULT_OK, intent);
            editWidget.finish();
            return;
        }
        if (appWidgetId != -1) {
            // Registers the note as an added widget with the boot-relative time, then refreshes
            // only that widget.
            WidgetAddHelper.getInstance().addAddedWidget((int) noteData.getNoteInfo().getNoteId(), SystemClock.elapsedRealtime());
            NotesStaticUtils.sWidgetPending = false;
            NotesStaticUtils.notifySpecificWidgetUpdate(context, appWidgetId);
            editWidget.finish();
            return;
        }
        // The view layout appears after 150 ms. The pager lists are rebuilt after 500 ms, once the
        // activity is confirmed still alive.
        if (messageHandler != null) {
            messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showViewLayout();
                                editWidget.updateTitleBar();
                            }
                        }, 150);
        }
        if (noteUri != null && messageHandler != null) {
            editWidget.resetPager();
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editWidget == null || editWidget.isDestroyed() || editWidget.isFinishing()) {
                        return;
                    }
                    editWidget.setFragmentLists(noteData.getType(), ContentUris.parseId(noteUri), titleEditor.getVisibility() == View.GONE ? true : false);
                    editWidget.unlockPager();
                }
            }, 500);
        }
    }
    public void relayoutContent() {
        contentEditor.requestLayout();
    }
    /**
     * Returns true when back was consumed. Open panels close first, in this order: format, emoji,
     * record. It returns false otherwise so the caller goes on with its own back handling.
     */
    public boolean handleBackPressed() {
        if (NotesStaticUtils.isViewVisibility(formatLayout, View.VISIBLE)) {
            hideViewWithAnimation(formatLayout);
            return true;
        }
        if (emojiPanel != null && emojiPanel.getVisibility() == View.VISIBLE) {
            if (speechHelper != null) {
                speechHelper.start();
            }
            return true;
        }
        if (recordLayout != null && recordLayout.getVisibility() == View.VISIBLE) {
            hideBottomPanel(false);
            return true;
        }
        LogUtils.debug("EditWidgetFragment", "---saveBeforeBackPressed---isVisible:" + isEditing);
        if (isEditing) {
            setErrorState();
            dismissAllDialogs(0);

            if ((stateEdit2.equals(currentState)) || (stateEdit.equals(currentState))) {
                if (clearHiboardSketchIfNeed()) {
                    return true;
                }
                // By the code, a non-empty note only gets the flag columns updated, and saveNote
                // runs when isNoteEmpty is true.
                if (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                    if (noteUri != null) {
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", 2);
                        values.put("curtimemillis", System.currentTimeMillis());
                        values.put("is_default", 0);
                        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
                        context.getContentResolver().update(noteUri, values, null, null);
                    }
                } else {
                    saveNote();
                }
                if (isEditable2 == true) {
                    Intent intent = new Intent("com.vivo.upnpserver.notes.completed");
                    intent.setPackage("com.vivo.upnpserver");
                    context.sendBroadcast(intent, "com.vivo.notes.export.permission.BROADCAST");
                    editWidget.finish();
                }
            } else if (stateNew.equals(currentState)
                    && EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                saveNote();
            }
            // Cleared after any visible back press, whichever branch ran.
            editWidget.needSaveTempNote = false;
        }

        if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
            LogUtils.debug("EditWidgetFragment", "is Floating Window, finishAffinity");
            editWidget.finishAffinity();
        }
        return false;
    }

    /**
     * Does nothing in the view state. In multi-window mode the widget state is set to false.
     */
    public void refreshEditLayout() {
        updateSpacerHeight();
        if (!EditAction.ACTION_VIEW.equals(currentState)) {
            switchToEditMode(false, true);
            if (NotesStaticUtils.isInMultiWindowModeReflect(editWidget)) {
                setWidgetState(false);
            } else {
                setWidgetState(true);
            }
        }
    }

    /**
     * Only saves while the page is visible. It uses the same empty and non-empty split as
     * handleBackPressed. For a new note in the non-empty case, only the keyboard is hidden.
     */
    protected void saveOnStop() {
        setErrorState();
        if (isEditing) {
            if (stateEdit2.equals(currentState) || stateEdit.equals(currentState)) {
                if (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                    if (noteUri != null) {
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", 2);
                        values.put("curtimemillis", System.currentTimeMillis());
                        values.put("is_default", 0);
                        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
                        context.getContentResolver().update(noteUri, values, null, null);
                    }
                } else {
                    saveNote();
                }
            } else if (stateNew.equals(currentState)) {
                if (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditor, titleEditor)) {
                    hideSoftKeyboard();
                } else {
                    saveNote();
                }
            }
        }
    }

    /**
     * A date of -1 leaves the alarm unchanged. A date at or before the current time replaces date,
     * time and weekday with one shared string.
     */
    public void showAlarmTime(long date) {
        if (date != -1L) {
            noteData.setAlarm(date);
            String dateWeek = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE);
            String time = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);
            String weekday = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_WEEKDAY);
            String[] drr = {dateWeek, time, weekday};
            if (date <= System.currentTimeMillis()) {
                drr[0] = context.getString(2131755907);
                drr[1] = context.getString(2131755907);
                drr[2] = context.getString(2131755907);
            }
            updateDateText(true, drr);
        }
    }

    /**
     * Skipped while speech is listening. The scroll is posted so it runs after pending layout.
     */
    public void scrollContentTop() {
        if ((speechHelper != null) && (speechHelper.isListening())) {
            return;
        }
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                });
        }
    }

    /**
     * Its length, 10, defines how many characters a record span covers.
     */
    private String getRecordPlaceholder() {
        return "__RECORD__";
    }

    private class SpeechCallbackStub implements NotesSpeechHelper.SpeechCallback {
    }

    // 监听 home 键和最近任务键
    private class EditReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Read before clearing: the flag is reset to false on every broadcast, even one with
            // no reason, so swapping these two lines would always leave isBusy false.
            isBusy = NotesUtils.getBooleanPref(context, "isChangeTuya");
            NotesUtils.putBooleanPref(context, "isChangeTuya", false);
            // String.valueOf turns a null reason into "null", so broadcasts without a reason extra
            // stop here; a literal "null" reason is skipped as well.
            if (!String.valueOf(reason).equals("null")) {
                if (reason.equals("homekey")) {
                    LogUtils.debug("EditWidgetFragment", "---homekey has touched---");
                    // Only a positive version below 4.0 counts, so a version of 0 or less leaves
                    // the chooser focus flag untouched.
                    if (NotesStaticUtils.getRomVersion() < (float) 4.0
                            && NotesStaticUtils.getRomVersion() > 0){
                        NotesStaticUtils.sIsNoteChooserActivityFocus = false;
                        LogUtils.debug("EditWidgetFragment", "homekey set isNoteChooserActivityFocus="+NotesStaticUtils.sIsNoteChooserActivityFocus);
                    }
                    if (messageHandler != null){
                        // The flag is set at once below and set again 300 ms later, so anything
                        // that clears it within that window is overwritten.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NotesStaticUtils.sKeyEventHandled = true;
                            }
                        }, 300);
                    }
                    hasPendingEdit = true;
                    NotesStaticUtils.sKeyEventHandled = true;
                    if (closeDialog != null) {
                        LogUtils.debug("EditWidgetFragment", "mDialog != null..");
                        dismissDialog(closeDialog);
                    }

                    // hasPendingEdit was set just above, so this branch is always entered on
                    // homekey.
                    if (hasPendingEdit) {
                        LogUtils.debug("EditWidgetFragment", "mKeyHomeFlag..");
                        // The checks run in order and only the first match acts: a showing
                        // delegate dialog finishes the activity, then a pending result removes the
                        // whole task, and only then does the edit or new state apply.
                        if (activityDelegate != null && activityDelegate.isShowing()) {
                            LogUtils.debug("EditWidgetFragment", "mActivity.finish()..");
                            editWidget.finish();
                        } else if (isWaitingForResult){
                            LogUtils.debug("EditWidgetFragment", "---home--- camera or gallery in background, finsh and remove Task!");
                            editWidget.finishAndRemoveTask();
                        } else if (stateEdit2.equals(currentState) || stateNew.equals(currentState)) {
                            LogUtils.debug("EditWidgetFragment", "EDIT.equals(mState)..");
                            if (!isWaitingForResult) {
                                LogUtils.debug("EditWidgetFragment", "!mLaunchPicFlag..");
                                // An encrypted note is marked to be locked again when the user
                                // comes back.
                                if (isEncrypted) {
                                    NotesStaticUtils.sNeedLockOnResume = true;
                                }

                                // Only notes opened from app widget configuration leave the editor
                                // on home; other edit or new notes stay open.
                                if (fromAppWidgetConfig) { // 添加类型
                                    LogUtils.debug("EditWidgetFragment", "isFromAppWidgetConfig == is New");
                                    exitEditor();
                                }
                            }
                        }
                    }
                } else if (reason.equals("recentapps")) {
                    LogUtils.debug("EditWidgetFragment", "---menukey has touched---");
                    if (messageHandler != null){
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NotesStaticUtils.sKeyEventHandled = true;
                            }
                        }, 300);
                    }
                    // Recent apps closes both dialogs but never finishes the activity; the
                    // delegate dialog is passed as null when there is no delegate.
                    checkboxTouched = true;
                    dismissDialog(closeDialog);
                    dismissDialog(activityDelegate == null ? null : activityDelegate.getDialog());
                }
            }
        }
    }
    // 装载其他模块广播的receiver
    private class RecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent is ignored.
            if (intent == null) {
                return;
            }

            SecurityWrappedIntent securityIntent = new SecurityWrappedIntent(intent);
            String action = securityIntent.getAction();
            // The extras are checked before the action, so an intent carrying is_recording or
            // error_code is handled here whatever its action is.
            if (securityIntent.hasExtra("is_recording")) {
                boolean isRecording = securityIntent.getBooleanExtra("is_recording", false);
                // true maps to state 1 and false to state 0.
                recordManager.setState(isRecording ? 1 : 0);
            } else if (securityIntent.hasExtra("error_code")) {
                int errorCode = securityIntent.getIntExtra("error_code", 0);
                recordManager.notifyError(errorCode);

            } else if ("com.vivo.notes.Record.stopplayrecord".equals(securityIntent
                    .getAction())) {
                LogUtils.debug("EditWidgetFragment", "onReceive,RECORDER_SERVICE_BROADCAST_STOP_PLAY");
                if (recordManager != null) {
                    recordManager.stopPlayback();
                }
                if (recordButton != null) {
                    // The icon follows isPlaying and the button is enabled again; locale and font
                    // size changes repeat this same refresh.
                    recordButton.setImageResource(isPlaying ? 2131231637 : 2131231636);
                    recordButton.setEnabled(true);
                }
                setErrorState();
                // After playback stops from outside, the editor activity is brought back to the
                // front.
                NotesStaticUtils.moveActivityToFront(editWidget);
            } else if (action.equals("android.media.AUDIO_BECOMING_NOISY")) {
                LogUtils.debug("EditWidgetFragment", "onReceive, headset has been unplugged.");
                if (recordManager != null) {
                    recordManager.pausePlayback();
                }
            } else if (action.equals(AudioManager.ACTION_HEADSET_PLUG)) {
                LogUtils.debug("EditWidgetFragment", "onReceive, action=" + action);
                // A missing state reads as -1, which matches neither case, so nothing happens.
                int state = securityIntent.getIntExtra(
                        "state", -1);
                switch (state) {
                    case 0:
                        LogUtils.debug("EditWidgetFragment", "onReceive, Headphone unplugged");
                        if (recordManager != null) {
                            recordManager.pausePlayback();
                        }
                        break;
                    // Plugging headphones in only logs and does not resume playback.
                    case 1:
                        LogUtils.debug("EditWidgetFragment", "onReceive, Headphone plugged");
                        break;
                }
            } else if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                int state = securityIntent.getIntExtra(
                        BluetoothProfile.EXTRA_STATE, 0);
                LogUtils.debug("EditWidgetFragment", "onReceive, state=" + state);
                switch (state) {
                    case BluetoothProfile.STATE_DISCONNECTED:
                        LogUtils.debug("EditWidgetFragment", "onReceive, Bluetooth Headphone unplugged");
                        if (recordManager != null) {
                            recordManager.pausePlayback();
                        }
                        break;
                    case BluetoothProfile.STATE_CONNECTED:
                        LogUtils.debug("EditWidgetFragment", "onReceive, Bluetooth Headphone plugged");
                        break;
                }
            }

            else if (action.equals("android.intent.action.LOCALE_CHANGED")) {
                LogUtils.debug("EditWidgetFragment", "onReceive, ACTION_LOCALE_CHANGED");
                if (recordButton != null) {
                    recordButton.setImageResource(isPlaying ? 2131231637 : 2131231636);
                    recordButton.setEnabled(true);
                }
                setErrorState();
            }

            else if (action
                    .equals("com.android.settings.font_size_changed")) {
                LogUtils.debug("EditWidgetFragment", "onReceive, font_size_changed");
                if (recordButton != null) {
                    recordButton.setImageResource(isPlaying ? 2131231637 : 2131231636);
                    recordButton.setEnabled(true);
                }
                setErrorState();
            }
            else if (action.equals("com.vivo.notes.record.pauseplayrecord")) {
                if (recordManager != null) {
                    recordManager.pausePlayback();
                }
            } else if (action.equals("com.vivo.notes.record.startplayrecord")) {
                if (recordManager != null) {
                    recordManager.resumePlayback();
                }
            } else if (action.equals("com.vivo.notes.record.startrecord")) {
                if (recordManager != null) {
                    recordManager.resumeRecording();
                }
            } else if (action.equals("com.vivo.notes.record.pauserecord")) {
                if (recordManager != null) {
                    recordManager.pauseRecording();
                }
            }
        }
    }

    // ---- Members that EditWidget and this fragment's own listeners call and that no piece held,
    // written from their callers. ----

    /**
     * Runs saveNoteTask on the UI thread once the caller has returned. saveNoteInfo reads and
     * copies the editors and the note info, which the UI thread changes as the user types.
     */
    public void saveNoteTaskAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                saveNoteTask();
            }
        });
    }

    /**
     * Saves a changed note before the host's layout changes.
     */
    public void onPauseSave() {
        saveNoteTask();
    }

    /**
     * The pager moved away from this page: the keyboard and dialogs go, and changes are saved.
     */
    public void onPageUnselected() {
        hideSoftKeyboard();
        dismissAllDialogs(0);
        saveNoteTask();
    }

    public void onTitleClick() {
        scrollContentTop();
    }

    /**
     * In the view state the title's right button opens the note for editing.
     */
    public void onRightButtonClick() {
        if (stateEdit.equals(currentState)) {
            switchToEditMode(true, true);
        }
    }

    public void onMarkButtonClick(View view) {
        NotesUtils.toggleNoteStamp(this, null);
    }

    public void showMoreOptions() {
        NotesUtils.showFolderInfoDialog(editWidget, this);
    }

    /**
     * The title's save button: saves and leaves editing.
     */
    public void onTitleSaveClick() {
        exitEditor();
    }

    public void restoreRecordSpans() {
        restoreAllRecordImageSpans();
    }

    /**
     * Stops whatever the selected record span is recording or playing and settles its state, so
     * the page can be left, saved or undone.
     */
    public void setErrorState() {
        refreshAfterRecordingError();
    }

    /**
     * Voice cancel: stops recording and playback, drops the unsaved changes and closes the
     * editor.
     */
    private void cancelEdit() {
        setErrorState();
        dismissAllDialogs(0);
        VoiceUtils.inEditMode = false;
        setNoteDirty(false);
        editWidget.finish();
    }

    private void pausePlayback() {
        if (recordManager != null) {
            recordManager.pausePlayback();
        }
    }

    private void resumePlayback() {
        if (recordManager != null) {
            recordManager.resumePlayback();
        }
    }

    /** Layout direction of the host, set in onAttach; touch tests pick the trailing edge by it. */
    private boolean isRtl;
    /** Lenient touch tests for table spans and the last line; never switched on here. */
    private boolean compatTouchMode;

    /**
     * Before the camera or the picture picker starts: the keyboard goes and the fragment notes
     * that it waits for a result, which the home-key handling in EditReceiver reads.
     */
    private void prepareInsertImage() {
        hideSoftKeyboard();
        isWaitingForResult = true;
    }

    /**
     * Gives the location spans the skin's colour. Setting a span again over its own range makes
     * the text redraw.
     */
    private void applySpanSkin(int color) {
        if (contentEditor == null) {
            return;
        }
        Editable editable = contentEditor.getEditableText();
        for (LocationSpan span : editable.getSpans(0, editable.length(), LocationSpan.class)) {
            span.setMode(color);
            editable.setSpan(span, editable.getSpanStart(span), editable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Recomputes the scroll margins for the current skin after a bar was hidden.
     */
    private void updateBottomMargin() {
        updateScrollMarginForState(noteData.getNoteInfo().getColor());
    }

    /**
     * Sends the note to the share preview, which renders it as a picture.
     */
    private void shareAsImage() {
        Intent intent = new Intent();
        intent.setClass(editWidget, NotesSharePreviewActivity.class);
        intent.putExtra("modify_time", noteData.getNoteInfo().getModifiedTime());
        intent.putExtra("isForShare", true);
        intent.putExtra("android.intent.extra.TEXT", contentEditor.getText().toString());
        intent.putExtra("style_position", getSpannedText(-1, -1, contentEditor.getEditableText()));
        intent.putExtra("skin", noteData.getNoteInfo().getColor());
        startActivity(intent);
    }

    /**
     * Confirmed "go to the notes list": the note is saved, the list opens as a new task and the
     * quick editor closes.
     */
    private void resetNoteState() {
        saveNote();
        Intent intent = new Intent(editWidget, Notes.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        editWidget.finish();
    }

    /**
     * A locked note asks for the secret password before its attachments can be changed.
     */
    private void showUnlockDialog() {
        launchSettings(10);
    }

    /**
     * The attachment button: shows the insert sheet (camera, gallery, drawing) or closes it.
     */
    private void showAttachmentPanel(boolean show) {
        if (show) {
            showInsertMenu(attachmentContainer);
        } else {
            dismissDialog(dialog2);
        }
    }

    /**
     * The font-size button opens or closes the style-button panel.
     */
    private void applyFontSizePanel(View view) {
        toggleSkinPanel();
    }

    private void initStylePanel() {
        initFormatToolbar();
        stylePanel = formatLayout;
    }

    private void exitStyleMode() {
        if (stylePanel != null && stylePanel.getVisibility() == View.VISIBLE) {
            hideViewWithAnimation(stylePanel);
        }
        contentEditor.setShowSoftInputOnFocus(true);
    }

    /**
     * The record button opens the speech and record panel, or closes it when it is showing.
     */
    private void toggleRecordPanel() {
        if (emojiPanel == null) {
            initRecordViews();
        }
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            hideViewWithAnimation(emojiPanel);
        } else {
            showTargetLayout(emojiPanel);
        }
    }

    /**
     * Stops recording and playback for good when the fragment goes.
     */
    private void releaseResources() {
        if (recordManager != null) {
            recordManager.stopAndRelease(true);
        }
    }
}

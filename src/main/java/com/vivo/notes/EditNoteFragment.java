package com.vivo.notes;

import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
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
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import com.vivo.notes.widget.VoiceAnimatedView;
import com.vivo.provider.VivoSettings;

import app.bitmapcache.GalleryBitmapCache;
import app.bitmapcache.ImageSpanLoader;
import component.ComponentManager;
import app.editor.EditAction;
import editor.NoteData;
import editor.NoteEditHelper;
import extension.ExtensionManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import keyboard.KeyboardHelper;
import recorder.AudioRecorder;
import recorder.RecordControl;
import recorder.RecordManager;
import recorder.RecordSpan;
import span.SpanClickHelper;
import app.util.ActivityTracker;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ThreadPoolUtils;
import app.util.VoiceUtils;

public class EditNoteFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.LinedEditListener, RecordManager.RecordListener, KeyboardHelper.KeyboardListener,
        SpanClickHelper.OnSpanClickListener {

    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The whole bitmap cache is cleared, not just this note's images, before the activity
            // finishes.
            GalleryBitmapCache.getInstance().clearAll();
            editNote.finish();
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this exact action is handled. The "picture" extra is passed to the cache as the
            // key of the bitmap to drop.
            if ("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH".equals(intent.getAction())) {
                String imageId = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(imageId);
            }
        }
    }

    private class CursorHolder {
        RelativeLayout container;
        LinedEditText content;
        int cursorPosition;

        /**
         * Fills the holder from whichever child of the content container has focus. That child is
         * cast to RelativeLayout, so a focused child of any other type throws here.
         */
        CursorHolder() {
            RelativeLayout focusedChild = (RelativeLayout) contentContainer.getFocusedChild();
            container = focusedChild;
            EditText current = content;
            // The field starts out null when the constructor runs. The position is then taken from
            // the focused row's editor, with the cursor after the last character: 12 characters of
            // text give position 12. If the focused child is missing or is not the content row,
            // content stays null and the position stays 0.
            if (current == null) {
                if (focusedChild != null && focusedChild.getId() == com.airbnb.lottie.R.id.content) {
                    content = (LinedEditText) container.findViewById(2131296744);
                    cursorPosition = content.getText().length();
                }
            } else {
                cursorPosition = current.getSelectionStart();
            }
        }

        public void setCursorPosition(int position) {
            cursorPosition = position;
        }

        public LinedEditText getContent() {
            return content;
        }

        public void setContent(LinedEditText content) {
            this.content = content;
        }
    }

    /**
     * These fields are static, so every instance of this fragment shares one set of values.
     */
    private static float touchDownX;
    private static float touchDownY;
    private static float defaultTextSize;
    /**
     * This field is public and static, so any class can read or change it, and the value is shared
     * across instances.
     */
    public static int charLimitState;
    private HorizontalScrollView horizontalScroll;
    private String mode;
    private ImageView backIcon;
    private MotionEvent downEvent;
    private Dialog configDialog;
    private RelativeLayout checkLayout;
    private ImageView centerIcon;
    private Dialog deleteDialog;
    private RelativeLayout insertLayout;
    private ImageTextButton undoButton;
    private long enterTime;
    private Dialog alarmDialog;
    private int cursorCheckPosition;
    private ImageTextButton redoButton;
    private String exportFileName;
    private Dialog shareDialog;
    private ImageTextButton checkButton;
    private AlertDialog alertDialog;
    private ImageTextButton fontButton;
    private AlertDialog confirmDialog;
    private RecordManager mRecordPlayer;
    private ImageTextButton listButton;
    private AlertDialog encryptDialog;
    private CloseSelfReceiver closeSelfReceiver;
    private ImageTextButton cameraButton;
    private AlertDialog mainDialog;
    private AudioRecorder audioRecorder;
    private RelativeLayout mRootLayout;
    private Dialog activeDialog;
    private CursorHolder focusState;
    private TelephonyManager telephonyManager;
    private SkinButton skinButton;
    private SkinButton italicButton;
    private SkinButton styleButton;
    private PhoneStatusHelper mAudioFocusMonitor;
    private SkinButton indentButton;
    private AudioManager mAudioManager;
    private SkinButton underlineButton;
    private String pendingText;
    private SkinButton strikeButton;
    private int recordMode;
    private SkinButton alignLeftButton;
    private SkinButton alignCenterButton;
    private SkinButton alignRightButton;
    private SkinButton bulletButton;
    private ArrayList<String> imagePaths;
    private SkinButton numberSkinButton;
    private boolean mFromWidget;
    private SkinButton colorButton;
    private SkinButton sizeButton;
    private SkinButton checklistButton;
    private boolean hasFocusChanged;
    private ImageTextButton galleryButton;
    private boolean isEncryptChecked;
    private ImageTextButton recordButton;
    private boolean isTextSelected;
    private ImageTextButton alarmButton;
    private ImageSpanLoader pictureHelper;
    private ImageTextButton shareButton;
    private MessageDialog editorView;
    private EditNote editNote;
    private ImageTextButton deleteButton;
    CloseDialogReceiver closeDialogReceiver;
    private Context context;
    private ImageTextButton decryptButton;
    private FinishReceiver receiver;
    private TextView titleView;
    private ImageButton imageButton;
    private TextView dateView;
    private ImageTextButton imageTextButton;
    private ViewGroup bottomContainer;
    private TextView countView;
    private ImageTextButton moreButton;
    private View mRootView;
    private TextView displayTimeView;
    private TextView wordCountView;
    private StyleButton boldStyleButton;
    private View decryptRootView;
    private TextViewNumber mNumberView;
    private LinearLayout bottomBar;
    private StyleButton italicStyleButton;
    private String checkMode;
    private LinearLayout contentContainer;
    private StyleButton underlineStyleButton;
    private View currentRecordView;
    private LinearLayout extraLayout;
    private StyleButton strikeStyleButton;
    private LinearLayout bottomLayout;
    private StyleButton alignStyleButton;
    private LinearLayout extraBar;
    private StyleButton numberButton;
    private boolean copyPending;
    private LinearLayout alignLayout;
    private StyleButton bulletStyleButton;
    private boolean isPasted;
    private LinearLayout decryptLayout;
    private StyleButton indentStyleButton;
    private int lastCursorPos;
    private LinearLayout colorBar;
    private SeekBar fontSizeSeekBar;
    private int curTextLength;
    private ImageView backgroundImage;
    private NoteData noteData;
    private ImageView imageView;
    private NoteEditHelper noteEditHelper;
    private ImageView shareIcon;
    private LayoutInflater layoutInflater;
    private ArrayList<Uri> mAttachUris;
    ClearPicCacheReceiver clearPicCacheReceiver;
    private RelativeLayout toolbarLayout;
    private PopupWindow popupWindow;
    private ExtensionManager extensionManager;
    private RelativeLayout colorLayout;
    private File photoFile;
    private Dialog progressDialog;
    private ComponentManager componentManager;
    private RelativeLayout editLayoutContainer;
    private String photoPath;
    private LinedEditText contentEditText;
    private Uri noteUri;
    private TitleEditText titleEditText;
    private CustomScrollView scrollView;
    private int selectionIndex = 0;
    private int cursorPosition = -1;
    private boolean isNoteChanged = false;
    private ArrayList<String> imageIds = new ArrayList<>();
    private HashMap<String, ArrayList<String>> imageIdMap = new HashMap<>();
    private int imageCount = 0;
    private int recordCount = 0;
    private int checkCount = 0;
    private boolean isSaving = false;
    private boolean mClicked = false;
    private boolean clickHandled = false;
    private boolean textZoomEnabled = false;
    private boolean isPlayState = false;
    private int saveCount = 0;
    private boolean dirty = false;
    private boolean isChanged = false;
    private boolean closeSelfEnabled = false;
    private int boldState = 0;
    private long lastSaveTime = 0L;
    private long lastSortTime = 0L;
    private long lastClickTime = 0L;
    private boolean checkChanged = false;
    private int cursorPosOnFingerUp = 0;
    private int textLengthOnFingerUp = 0;
    public boolean isEncrypted = false;
    private int attachmentCount = 0;
    private boolean mFromShare = false;
    private boolean isBroken = false;
    private boolean editable = false;
    private boolean mImeShow = false;
    private boolean backwardHit = false;
    private boolean checked = false;
    private RecordSpan activeRecordSpan = null;
    private BroadcastReceiver registeredReceiver = null;
    private boolean needCheck = false;
    private boolean isLocalDelete = false;
    private boolean alarmUnset = false;
    private boolean isKeyboardOpen = true;
    private int defaultBottomMargin = 48;
    private boolean isOldTime = false;
    private boolean isDialogShowing = false;
    private boolean onFinger = true;
    private int initialFontType = 0;
    private float initialFontScale = 0.0F;
    private float lastTouchX = 0.0F;
    private float lastTouchY = 0.0F;
    private Intent pendingIntent = null;
    private boolean sharingFlag = false;
    private boolean smallNote = false;
    private boolean alarmTagFlag = false;
    private int downX = 0;
    private int downY = 0;
    private VoiceAnimatedView voiceAnimatedView = null;
    private int index = -1;
    private boolean fontSizeChanged = false;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Android 12 (API 31) and later use a different snackbar text than earlier
                    // releases.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        ActivityTracker.showSnackbar(context.getString(2131755753));
                    } else {
                        ActivityTracker.showSnackbar(context.getString(2131755356));
                    }
                    break;
                case 5:
                    refreshVoiceUi();
                    break;
                // Re-posts itself every 1000 ms while the recorder state is 1. The loop stops by
                // itself at the first tick after the state changes.
                case 4097:
                    // refresh the notification every second while playing
                    if (mRecordPlayer != null && mRecordPlayer.getRecordState() == 1) {
                        mRecordPlayer.refreshNotification();
                        sendEmptyMessageDelayed(4097, 1000L);
                    }
                    break;
                // Re-posts itself every 500 ms with no state check, so this loop never ends on its
                // own. It is the last case, so the missing break does not fall into anything.
                case 4098:
                    updateSpeechDuration();
                    sendEmptyMessageDelayed(4098, 500L);
            }
        }
    };
    private boolean recordingStarted = false;
    private DialogInterface.OnClickListener clickListener2 = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            NotesUtils.clearAccessTipsPref(context);
            onSpeechButtonClick();
        }
    };
    private HashMap<String, RecordSpan> recordSpanMap = new HashMap<>();
    private int spanCount = 0;
    RecordControl voiceCallback = new RecordControl() {

        @Override
        public void prepare() {
            onVoiceRecordStart();
            if (mRecordPlayer != null && mRecordPlayer.getRecordState() == 1) {
                mRecordPlayer.refreshNotification();
            }
        }

        @Override
        public void setOutputFile(String s) {
            // The other record spans are reset before this span's state change is applied. Most
            // callbacks below keep this same order.
            resetOtherRecordSpans();
            onVoicePlaybackPath(s);
        }

        @Override
        public void reset() {
            if (mRecordPlayer != null) mRecordPlayer.abandonAudioFocus();
            onVoicePlayStopped();
        }

        @Override
        public void start() {
            resetOtherRecordSpans();
            onVoicePlayComplete();
        }

        @Override
        public void setAudioSource(int i) {
            // seek
            LogUtils.d("EditNoteFragment", "seekTo,seekTime:" + i);
            if (mRecordPlayer != null) mRecordPlayer.seekPlayback(i);
        }

        @Override
        public void stop() {
            resetOtherRecordSpans();
            onVoiceError();
        }

        @Override
        public void setOutputFormat(String s) {
            LogUtils.d("EditNoteFragment", "<startRecording>");
            if (isPhoneCallActive()) {
                String reason = context.getResources().getString(2131755161);
                ActivityTracker.showSnackbar(reason);
                LogUtils.d("EditNoteFragment", "startRecording--return reason: " + reason);
                return;
            }
            resetOtherRecordSpans();
            startRecordingAt(s);
        }

        @Override
        public void finish() {
            // Audio focus is abandoned before the spans are reset and the stop UI runs.
            if (mRecordPlayer != null) mRecordPlayer.abandonAudioFocus();
            resetOtherRecordSpans();
            onVoiceRecordStopped();
        }

        @Override
        public void close() {
            // Seeking is flagged on the player before the stopped UI runs.
            if (mRecordPlayer != null) mRecordPlayer.setSeeking(true);
            onVoicePlayStopped();
        }
    };
    private boolean isFirstLayout = false;
    BroadcastReceiver voiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.d("EditNoteFragment", "action========" + intent.getAction());
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (!action.equals(Intent.ACTION_TIME_CHANGED) && !action.equals(Intent.ACTION_DATE_CHANGED) &&
                    !action.equals("android.settings.ACTION_AREA_SETTINGS_CHANGED") &&
                    !action.equals("android.settings.ACTION_THAI_CALENDAR_CHANGED") &&
                    !action.equals("android.settings.ACTION_DATE_FORMAT_CHANGED")) {
                if (action.equals("com.vivo.notes.voice_share_note")) {
                    // 语音控制分享小记
                    if (EditAction.ACTION_VIEW.equals(mode) && noteData.getType() == editNote.getCurrentPage()) {
                        LogUtils.d("EditNoteFragment", "---mPosition=" + noteData.getType() + ", currentPosition="
                                + editNote.getCurrentPage() + ", mState=" + mode);
                        Intent shareIntent = new Intent();
                        shareIntent.setClass(editNote, NotesSharePreviewActivity.class);

                        String shareString = contentEditText.getText().toString();
                        String shareTarget = intent.getStringExtra("voice_share_target");
                        String shareDirection = intent.getStringExtra("voice_share_direction");
                        if (shareString != null) {
                            shareIntent.putExtra("modify_time", noteData.getNoteInfo().getModifyTime());
                            shareIntent.putExtra("isForShare", true);
                            shareIntent.putExtra("voice_share_target", shareTarget);
                            shareIntent.putExtra("voice_share_direction", shareDirection);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, shareString);

                            // Passing -1, -1 builds the style string over the whole editable text,
                            // not over a selection.
                            String stylePosition = buildStyleString(-1, -1, contentEditText.getEditableText());
                            shareIntent.putExtra("style_position", stylePosition);
                            startActivity(shareIntent);
                        }
                    }

                } else if (action.equals("com.vivo.notes.voice_cancel_note")) {
                    if (EditAction.ACTION_ADD.equals(mode) || EditAction.ACTION_EDIT.equals(mode)) {
                        LogUtils.d("EditNoteFragment", "---voice cancel action, mPosition=" + noteData.getType() + ", mState=" + mode);
                        // Launching the note list is skipped in lock task mode. The voice result
                        // is still reported and the note is still cancelled.
                        if (!PermissionUtils.isInLockTaskMode2()) {
                            Intent mainintent = new Intent(editNote, Notes.class);
                            mainintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            mainintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(mainintent);
                        }
                        VoiceUtils.respondResult(1011);
                        cancelVoiceNote();
                    }
                } else if (action.equals("com.vivo.notes.voice_add_alarm")) {
                    if (EditAction.ACTION_ADD.equals(mode) || EditAction.ACTION_EDIT.equals(mode)) {
                        LogUtils.d("EditNoteFragment", "---voice add alarm action, mPosition=" + noteData.getType() + ", mState=" + mode);
                        String alarmTime = intent.getStringExtra("voice_create_alarm");
                        long time = NotesStaticUtils.convertTimeStringToMillis(alarmTime);
                        addAlarmAt(time);
                        VoiceUtils.respondResult(1013);
                    }
                }
                else if (action.equals("com.vivo.notes.voice_save_note")) {
                    if (EditAction.ACTION_ADD.equals(mode) || EditAction.ACTION_EDIT.equals(mode)) {
                        LogUtils.d("EditNoteFragment", "---voice save action, mPosition=" + noteData.getType() + ", mState=" + mode);
                        resetEditor();
                        VoiceUtils.respondResult(1007);
                    }
                }
                else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    if (mainDialog != null && mainDialog.isShowing()) {
                        // -1 from getNetworkType means no network. Any other value closes the
                        // no-network dialog if it is showing.
                        if (NetworkUtils.getInstance().getNetworkType() != -1) {
                            LogUtils.d("EditNoteFragment", "<onReceive>, Network connected, NoNetWorkDialog dismiss.");
                            dismissDialog(mainDialog);
                        }
                    }
                }
            } else {
                // A note in add mode has no stored sort time yet, so the current time is used as
                // the second date instead.
                if (!EditAction.ACTION_ADD.equals(mode)) {
                    noteData.loadDate(noteData.getNoteInfo().getRawDate(), noteData.getSortTime());
                    titleView.setText(noteData.getNoteInfo().getDisplayDate());
                } else {
                    noteData.loadDate(noteData.getNoteInfo().getRawDate(), System.currentTimeMillis());
                    titleView.setText(noteData.getNoteInfo().getDisplayDate());
                }
                long alarmTime = noteData.getNoteInfo().getAlarmTime();
                // -1 means the note has no alarm. In that case the alarm line is left untouched.
                if (alarmTime != -1L) {
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTimeInMillis(alarmTime);
                    String[] strs = NotesStaticUtils.formatDateParts(EditNoteFragment.this.context, mCalendar);
                    // A past alarm gets the same placeholder string in all three parts and its
                    // alarm state is set to 0. For example, an alarm one minute in the past shows
                    // the placeholder three times.
                    if (alarmTime < System.currentTimeMillis()) {
                        strs[0] = EditNoteFragment.this.context.getString(2131755907);
                        strs[1] = EditNoteFragment.this.context.getString(2131755907);
                        strs[2] = EditNoteFragment.this.context.getString(2131755907);
                        noteData.getNoteInfo().setAlarmState(0);
                    }
                    showAlarmTime(true, strs);
                }

            }
        }
    };

    BroadcastReceiver closeSelfReceiverAnon = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d("EditNoteFragment", "---receive close self broadcast---" + intent.getAction());
            // The alert dialog is dismissed for every broadcast received here, before the enabled
            // check and before the action is inspected.
            dismissDialog(alertDialog);
            if (closeSelfEnabled) {
                if (TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                if (intent.getAction().equals("com.vivo.notes.action.FINISH_SELF")) {
                    // Only the resumed fragment saves and closes the task. This keeps fragments
                    // that are not in the foreground from acting on the same broadcast.
                    if (isResumed()) {
                        saveAndRelease();
                        editNote.finishAffinity();
                    }
                } else if (intent.getAction().equals("android.intent.action.FONT_CONFIG_CHANGED")
                        || intent.getAction().equals("com.vivo.notes.colse.editnotes")
                        || intent.getAction().equals("android.settings.VisitMode.action.TURN_ON")) {
                    if (intent.getAction().equals("android.settings.VisitMode.action.TURN_ON")) {
                        // The setting defaults to 0 when it is absent. Only the value 1 saves the
                        // note and finishes the screen.
                        int visitMode = Settings.System.getInt(context.getApplicationContext().getContentResolver(), VivoSettings.System.VISIT_MODE, 0);
                        if (visitMode == 1) {
                            saveAndRelease();
                            editNote.finish();
                        }
                    } else {
                        saveAndRelease();
                        editNote.finish();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                    try {
                        // This overload has no default value and throws when the setting is
                        // absent. The catch below then only logs, and the screen stays open.
                        int currentFontType = Settings.System.getInt(context.getApplicationContext().getContentResolver(), VivoSettings.System.BBK_CUR_FONT_TYPE);
                        float currentFontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
                        LogUtils.d("EditNoteFragment", "mReceiverCloseSelf,CONFIGURATION_CHANGED,currentFontType:" + currentFontType +
                                ",mInitialFontType:" + initialFontType + ",currentFontScale:" + currentFontScale + ",mInitialFontScale:" + initialFontScale);
                        // The screen finishes, without saving first, when the font type or the
                        // font scale differs from the values captured at start. The scale is
                        // compared as an exact float.
                        if (currentFontType != initialFontType) {
                            editNote.finish();
                        } else if (currentFontScale != initialFontScale) {
                            editNote.finish();
                        }
                    } catch (Exception exception) {
                        LogUtils.d("EditNoteFragment", "mReceiverCloseSelf,exception:" + exception);
                    }
                }
            }
        }
    };

    private ContentObserver contentObserver = new ContentObserver(handler) {

        // Returning true lets this observer fire even for changes this process made itself. Alarm
        // edits saved from this screen therefore refresh the alarm line too.
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            if (!EditAction.ACTION_VIEW.equals(mode)) {
                return;
            }
            // Changes that arrive after the activity has started finishing are ignored, so no
            // query or UI update is made for a closing screen.
            if (editNote == null || editNote.isFinishing()) {
                return;
            }
            // The provider query runs on a pool thread to keep it off the main thread. Only the
            // final showAlarmTime call is posted back to the UI thread.
            ThreadPoolUtils.execute(new Runnable() {

                @Override
                public void run() {
                    Cursor cursor = null;
                    try {
                        cursor = context.getContentResolver().query(noteUri,
                                new String[] { "state", "alarmtime", "alarm_old_time" }, null, null,
                                NotesUtils.getNoteSortOrder());
                        if (editNote == null || noteData == null || cursor == null) {
                            return;
                        }
                        if (cursor.getCount() <= 0) {
                            return;
                        }
                        while (cursor.moveToNext()) {
                            noteData.loadAlarm(cursor);
                            if (noteData.hasAlarm()) {
                                Calendar mCalendar = Calendar.getInstance();
                                // The old alarm time is shown when one exists. The past-due test
                                // below still compares against alarmTime, not the time that is
                                // displayed.
                                if (noteData.hasOldAlarm()) {
                                    mCalendar.setTimeInMillis(noteData.getNoteInfo().oldAlarmTime);
                                } else {
                                    mCalendar.setTimeInMillis(noteData.getNoteInfo().alarmTime);
                                }
                                // The array is final because the UI-thread runnable captures it.
                                // It must not be modified once that runnable has been posted.
                                final String[] strs = NotesStaticUtils.formatDateParts(context, mCalendar);
                                if (noteData.getNoteInfo().alarmTime < System.currentTimeMillis()) {
                                    strs[0] = context.getString(2131755907);
                                    strs[1] = context.getString(2131755907);
                                    strs[2] = context.getString(2131755907);
                                    noteData.getNoteInfo().setAlarmState(0);
                                }
                                editNote.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        showAlarmTime(true, strs);
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.d("EditNoteFragment", "---ContentObserver Exception:" + e);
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
}

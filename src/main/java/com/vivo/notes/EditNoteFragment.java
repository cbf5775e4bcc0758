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
import com.vivo.notes.widget.ImageBt;
import com.vivo.notes.widget.TitleScrollView;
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
import app.editor.EditAction;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import app.util.ActivityTracker;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ThreadPoolUtils;
import app.util.VoiceUtils;
import android.text.Editable;
import android.text.TextWatcher;
import app.command.StartStopListener;
import app.editor.EditorUtils;
import app.input.TableSpan;
import keyboard.KeyboardInputConnection;
import app.undo.CommandFlags;
import app.undo.CommandQueue;
import app.undo.TextCommand;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import app.editor.NoteInfo;
import app.autolink.TelephonyConfig;
import app.util.ReportUtils;
import app.util.TraceLogger;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import app.bitmapcache.EmptyImageSpan;
import app.distribution.StatsReporter;
import app.editor.NotesSaveLoadHelper;
import app.editor.NotesSpeechHelper;
import app.model.AlarmInfo;
import app.span.AlignedImageSpan;
import app.span.LocationSpan;
import app.span.TypedSpan;
import app.util.FileUtils;
import app.util.LanguageUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.BottomSheetListDialog;
import folder.selector.FolderSelectorHandler;
import java.util.regex.Matcher;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;
import android.util.SparseArray;
import com.vivo.notes.common.NoteAttribute;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import app.autolink.AutolinkSpan;
import app.bitmapcache.BitmapCacheHelper;
import notes.checklist.StrikeThroughSpan;
import app.recorder.RecordPlaybackManager;
import app.recorder.RecorderControl;
import app.recorder.MediaRecorderPort;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import table.TableUtils;
import java.util.Map;
import java.util.regex.Pattern;
import android.text.style.ForegroundColorSpan;
import app.recorder.RecordInfo;
import app.notes.StyleSpanRenderer;
import java.util.List;
import android.os.StrictMode;
import android.os.SystemProperties;
import android.text.method.ArrowKeyMovementMethod;
import app.bitmapcache.AsyncBitmapLoader;
import app.util.Triple;
import android.content.ActivityNotFoundException;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MenuItem;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import com.vivo.notes.appwidget.WidgetAddHelper;
import app.util.AllowUtils;
import app.util.AppInfoCache;
import app.util.LayoutUtils;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.animation.PathInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import app.util.ResUtils;
import app.recorder.RecordSpan;
import android.view.ViewStub;
import android.view.WindowManager;
import com.vivo.notes.appwidget.WidgetNoteDataManager;
import com.vivo.notes.span.NotesBoldSpan;
import android.content.IntentFilter;
import notes.checklist.EditCheckListMoveHelper;
import app.span.OrderedListSpan;
import com.vivo.notes.span.NotesBulletSpan;
import com.vivo.notes.span.NotesHighlightSpan;
import com.vivo.notes.span.NotesItalicSpan;
import com.vivo.notes.span.NotesStrikethroughSpan;
import com.vivo.notes.span.NotesUnderlineSpan;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import app.autolink.AutolinkClickHandler;
import java.util.Iterator;
import android.content.ComponentName;
import android.app.Activity;
import android.text.style.ReplacementSpan;
import app.util.LaunchFromUtils;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import java.util.HashSet;
import java.util.Locale;
import android.bluetooth.BluetoothHeadset;

public class EditNoteFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.LineSelectionListener, RecordPlaybackManager.RecordListener,
        KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {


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
    private ImageBt undoButton;
    private long enterTime;
    private Dialog alarmDialog;
    private int cursorCheckPosition;
    private ImageBt redoButton;
    private String exportFileName;
    private Dialog shareDialog;
    private ImageBt checkButton;
    private AlertDialog alertDialog;
    private ImageBt fontButton;
    private AlertDialog confirmDialog;
    private ImageBt listButton;
    private AlertDialog encryptDialog;
    private ImageBt cameraButton;
    private AlertDialog mainDialog;
    private RelativeLayout mRootLayout;
    private Dialog activeDialog;
    private CursorHolder focusState;
    private TelephonyManager telephonyManager;
    private SkinButton skinButton;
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
    private ImageBt galleryButton;
    private boolean isEncryptChecked;
    private ImageBt recordButton;
    private boolean isTextSelected;
    private ImageBt alarmButton;
    private ImageSpanLoader pictureHelper;
    private ImageBt shareButton;
    private MessageDialog editorView;
    private EditNote editNote;
    private ImageBt deleteButton;
    CloseDialogReceiver closeDialogReceiver;
    private Context context;
    private ImageBt decryptButton;
    private FinishReceiver receiver;
    private TextView titleView;
    private ImageButton imageButton;
    private TextView dateView;
    private ImageBt imageTextButton;
    private ViewGroup bottomContainer;
    private TextView countView;
    private ImageBt moreButton;
    private View mRootView;
    private TextView displayTimeView;
    private TextView wordCountView;
    private View decryptRootView;
    private TextViewNumber mNumberView;
    private LinearLayout bottomBar;
    private String checkMode;
    private LinearLayout contentContainer;
    private View currentRecordView;
    private LinearLayout extraLayout;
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
    private ImageView imageView;
    private ImageView shareIcon;
    private LayoutInflater layoutInflater;
    private ArrayList<Uri> mAttachUris;
    ClearPicCacheReceiver clearPicCacheReceiver;
    private RelativeLayout toolbarLayout;
    private PopupWindow popupWindow;
    private RelativeLayout colorLayout;
    private File photoFile;
    private Dialog progressDialog;
    private ComponentManager componentManager;
    private RelativeLayout editLayoutContainer;
    private String photoPath;
    private LinedEditText contentEditText;
    private Uri noteUri;
    private TitleEditText titleEditText;
    private TitleScrollView scrollView;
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
    RecorderControl voiceCallback = new RecorderControl() {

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
            stopRecordingInside();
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
                            shareIntent.putExtra("modify_time", noteData.getNoteInfo().getModifiedTime());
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
                        if (!PermissionUtils.isInLockTaskMode()) {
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
                    noteData.loadDate(noteData.getNoteInfo().date, noteData.getSortTime());
                    titleView.setText(noteData.getNoteInfo().displayTime);
                } else {
                    noteData.loadDate(noteData.getNoteInfo().date, System.currentTimeMillis());
                    titleView.setText(noteData.getNoteInfo().displayTime);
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
                                    mCalendar.setTimeInMillis(noteData.getNoteInfo().getOldAlarmTime());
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
    private View mNoteFragmentView;
    private LinearLayout contentLayout;
    private MotionEvent event;

    private int cursorOffset = 0;
    private long lastSaveTime2 = 0;

    private int editPolicy = 0;
    private boolean dialogShowing = false;

    private int lastSelectionStart = 0;
    private int contentLengthSaved = 0;

    private int mRecordMode = -1;
    private boolean switchEnabled = false;

    /**
     * Watches the content editor. It builds undo commands and keeps record and part markers on
     * their own lines.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        private CharSequence lastText = "";
        private CharSequence beforeText = null;
        private int editPosition;
        private StartStopListener command;

        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // start表示编辑内容起始位置，count表示替换文字数，after表示新加文字数
            editPosition = start;

            if (isNoteEditable()) {
                // Snapshot of the whole text before the change. onTextChanged uses it as the undo
                // "before" state.
                beforeText = s.subSequence(0, s.length());
                // A command is started only while the flag stack is empty. Otherwise this change
                // is not recorded.
                if (CommandQueue.getInstance().isFlagStackEmpty()) {
                    command = new TextCommand(contentEditText);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // start表示编辑内容起始位置，before表示替换文字数，count表示新加文字数
            LogUtils.debug("EditNoteFragment", "onTextChanged start:" + start + ", before:" + before + ", count:" + count + ", length:" + s.length());
            // A positive before means existing characters were removed or replaced, so the
            // selection spans are refreshed first.
            if (before > 0) {
                updateSelectionSpans(true);
            }
            if (isNoteEditable() && beforeText != null && CommandQueue.getInstance().isFlagStackEmpty()) {
                LogUtils.debug("EditNoteFragment", "CommandQueue.isReady!");
                // Negative counts leave the change unrecorded, but the spacing and word count
                // below still run.
                if (before < 0 || count < 0) {
                    return;
                }
                CharSequence before_text = beforeText;
                CharSequence after_text = s.subSequence(0, s.length());
                // Reuses the command created in beforeTextChanged. If there is none, a complete
                // command is built from both snapshots.
                if (command != null) {
                    ((TextCommand) command).initCommand(before_text, after_text, start, before, count, s.length());
                } else {
                    command = new TextCommand(before_text, after_text, start, before, count, contentEditText);
                }

                CommandQueue.getInstance().addCommand(command);

                if (editNote != null) {
                    editNote.updateRightButtonState();
                }
            }

            float spaceExtra = contentEditText.getLineSpacingExtra();
            float spaceMultiplier = contentEditText.getLineSpacingMultiplier();
            // TextView skips the relayout when setLineSpacing gets its current values, so
            // switching to 0 and 1 first and then restoring the old values forces the lines to be
            // measured again.
            contentEditText.setLineSpacing(0, 1);
            contentEditText.setLineSpacing(spaceExtra, spaceMultiplier);
            updateWordCount(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any text change to an unencrypted note in edit or add mode calls
            // setNoteLocked(true).
            boolean state = noteData.getNoteInfo().isNoteChanged();
            if (!state && (EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_ADD.equals(mode))) {
                setNoteLocked(true);
            }

            if (isNoteEditable()) {
                CommandQueue.getInstance().restoreSelection();
                // While the flag stack is not empty and CommandFlags reports no work in progress,
                // only the save button state is updated. The marker line breaks, the limit checks
                // and the span updates below are skipped.
                if (!CommandQueue.getInstance().isFlagStackEmpty() && !CommandFlags.isInProgress()) {
                    lastText = contentEditText.getText().toString();
                    if (lastText.length() <= 0 && isContentEmpty()) {
                        editNote.disableTitleSaveButton();
                    } else if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                        editNote.enableTitleSaveButton();
                    } else {
                        editNote.disableTitleSaveButton();
                    }
                    LogUtils.debug("EditNoteFragment", "afterTextChanged return");
                    return;
                }
            }

            // A record marker or a part end marker must be followed by a line break
            if (((editPosition - 10) >= 0)
                    && "__RECORD__".equals(contentEditText.getText().toString().substring((editPosition - 10), editPosition))
                    && ((editPosition >= contentEditText.length())
                    || !"\n".equals(contentEditText.getText().toString().substring(editPosition, (editPosition + 1))))) {
                // The watcher is detached while the line break is inserted, so that edit does not
                // re-enter these callbacks or get recorded as another undo command.
                contentEditText.removeTextChangedListener(textWatcher);
                insertText(editPosition, "\n");
                contentEditText.addTextChangedListener(textWatcher);
                LogUtils.debug("EditNoteFragment", "---afterTextChanged---insert [Enter Key] 1---");
            } else if (((editPosition - 15) >= 0)
                    && "__END_OF_PART__".equals(contentEditText.getText().toString().substring((editPosition - 15), editPosition))
                    && ((editPosition >= contentEditText.length())
                    || !"\n".equals(contentEditText.getText().toString().substring(editPosition, (editPosition + 1))))) {
                contentEditText.removeTextChangedListener(textWatcher);
                insertText(editPosition, "\n");
                contentEditText.addTextChangedListener(textWatcher);
                LogUtils.debug("EditNoteFragment", "---afterTextChanged---insert [Enter Key] 2---");
            }

            int imageCount = NotesStaticUtils.countImageParts(contentEditText.getText().toString());

            // The selection is read after any line break insertion, so the limit trimming works on
            // current offsets.
            selectionStart = focusState.getContent().getSelectionStart();
            selectionEnd = focusState.getContent().getSelectionEnd();

            // The note counts as empty only if it has no image parts and its content is empty.
            // Then only the save button is updated.
            boolean isEmpty = (imageCount <= 0) && isContentEmpty();
            if (!isEmpty) {
                if (imageCount < 9999) {
                    charLimitState = 0;
                } else if (imageCount == 9999) {
                    if (charLimitState == 0) {
                        // At exactly 9999 the snackbar shows only while the flag is 0, no click is
                        // being handled, and the mode is not view.
                        if (!clickHandled && !EditAction.ACTION_VIEW.equals(mode)) {
                            String msg = context.getResources().getString(R.string.char_limit_text);
                            ActivityTracker.showSnackbar(msg);
                            charLimitState = 0;
                            if (callback != null && callback.isListening()) {
                                LogUtils.debug("EditNoteFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                                callback.stop();
                            }
                        }
                    }
                } else {
                    if (imageCount >= 10000) {
                        if (!EditAction.ACTION_VIEW.equals(mode)) {
                            String msg = context.getResources().getString(R.string.char_limit_text);
                            ActivityTracker.showSnackbar(msg);
                            // The flag is static, so all instances share it. A count below 9999
                            // resets it to 0.
                            charLimitState = 1;
                            int editEnd = selectionEnd;
                            // Removes the overflow just before the selection end. With imageCount
                            // 10003 and selectionEnd 50, startIndex is 46, so the four characters
                            // 46 to 50 are deleted.
                            int startIndex = editEnd - (imageCount - 9999);
                            // Nothing is trimmed when the overflow is larger than selectionEnd,
                            // because startIndex would be negative.
                            if (startIndex < editEnd) {
                                if (startIndex >= 0) {
                                    LogUtils.debug("EditNoteFragment", "---afterTextChanged replace startIndex=" + startIndex + " editEnd=" + editEnd);
                                    focusState.getContent().getText().replace(startIndex, editEnd, "");
                                }
                            }
                            if (callback != null && callback.isListening()) {
                                LogUtils.debug("EditNoteFragment", "<afterTextChanged> Maximum number of characters reached, stop speech recognize.");
                                callback.stop();
                            }
                        }
                    }
                }

                // The save button is enabled exactly when EditorUtils.isNoteEmpty returns true.
                if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                    editNote.enableTitleSaveButton();
                } else {
                    editNote.disableTitleSaveButton();
                }
            } else {
                if (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                    editNote.disableTitleSaveButton();
                } else {
                    editNote.enableTitleSaveButton();
                }
            }

            // Spans and records are updated last, after marker line breaks and limit trimming have
            // changed the text.
            updateParagraphSpans();
            updateRecordsAfterTextChanged();
            adjustFontSizeSpans();
        }
    };

    private int beforeCursor = 0;
    private int afterCursor = 0;
    private boolean cursorMoved = false;

    private View.OnClickListener styleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            LogUtils.debug("EditNoteFragment", "Style Button is clicked,viewId=" + viewId);
            // Inline styles set editable; number and bullet lists set dialogShowing; close hides
            // bottomLayout.
            switch (viewId) {
                case R.id.style_bold: {// 加粗
                    updateBoldButtonState();
                    editable = true;
                    break;
                }

                case R.id.style_italic: {// 斜体
                    applyItalicStyle();
                    editable = true;
                    break;
                }

                case R.id.style_underline: {// 下划线
                    applyUnderlineStyle();
                    editable = true;
                    break;
                }

                case R.id.style_strikethroughline: {// 删除线
                    applyStrikethroughStyle();
                    editable = true;
                    break;
                }

                case R.id.style_cricle_dots_highlight: {// 高亮
                    applyHighlightStyle();
                    editable = true;
                    break;
                }

                case R.id.ordered: {// 数字列表
                    clickStyleButtonNumber();
                    dialogShowing = true;
                    break;
                }

                case R.id.unordered: {// 项目列表
                    clickStyleButtonBullet();
                    dialogShowing = true;
                    break;
                }

                case R.id.bt_menu_close: {
                    hideTargetLayoutAnimation(bottomLayout);
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Static, so every instance shares them. They are written on ACTION_DOWN and read on MOVE and
     * UP to measure how far the finger travelled.
     */
    private static float downY;
    private static float downX;
    private static float downScrollY;
    private RelativeLayout footerLayout;
    private SkinButton bottomButton;
    private boolean consumeLongClick;
    private ImageBt extraButtonA;
    private View contentView;
    private LinearLayout bottomBar2;
    private LinearLayout bottomBar3;
    private boolean recordSpanMoving;
    private RelativeLayout deleteBtnLayout;
    private int recordChildCount = 0;
    private boolean suppressLongClick = false;
    private boolean recordSpanHorizontalMove = false;
    private boolean showExitOnClick = false;
    private boolean layoutChanged = false;

    /**
     * Returning true consumes the event. Returning false lets the touched view run its own
     * handling, such as cursor placement and selection. Table touches are always forwarded first,
     * even while speech input swallows everything else.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            onTableTouch(v, event);
            if(callback != null &&  callback.isListening()){
                return true;
            }
            // A cancel carries no real position, so the last real touch point is kept.
            if (event.getAction() != MotionEvent.ACTION_CANCEL) {
                lastTouchY = event.getY();
                lastTouchX = event.getX();
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    LogUtils.debug("EditNoteFragment", "onTouch,ACTION_DOWN");
                    suppressLongClick = false;
                    downEvent = event;
                    downY = event.getY();
                    downX = event.getX();
                    downScrollY = scrollView.getScrollY();
                    // A down on a bullet character arms suppressLongClick, so the long click
                    // listener consumes a long press outside view mode. The "+ 1 <= length" checks
                    // keep substring inside the text, including when the offset is the text end.
                    final String checkString = contentEditText.getEditableText()
                            .toString();
                    int downOffset = contentEditText.getOffsetForPosition(
                            event.getX(), event.getY());
                    if (downOffset >= 0
                            && downOffset + 1 <= checkString.length()
                            && NoteInfo.BULLET_FILLED
                            .equals(checkString.substring(downOffset,
                                    downOffset + 1))) {
                        suppressLongClick = true;
                    } else if (downOffset >= 0
                            && downOffset + 1 <= checkString.length()
                            && NoteInfo.BULLET_EMPTY
                            .equals(checkString.substring(downOffset,
                                    downOffset + 1))) {
                        suppressLongClick = true;
                    }

                    // Down is consumed only when it lands on a record span. Otherwise the text
                    // view must see it or later taps would not place the cursor.
                    if (checkRecordSpanDown(event)) {
                        LogUtils.verboseIfEnabled("EditNoteFragment", "MotionEvent.ACTION_DOWN: isClickNotesRecordSpanDown return true;");
                        return true;
                    } else {
                        LogUtils.verboseIfEnabled("EditNoteFragment", "MotionEvent.ACTION_DOWN:  break;");
                        return false;
                    }

                }
                case MotionEvent.ACTION_MOVE: {
                    // In view mode, 15 px of sideways travel hands the gesture back unless a
                    // record span is playing or being dragged sideways. Any 5 px of vertical
                    // travel does the same unless a sideways drag is under way.
                    if (Math.abs(event.getX() - downX) >= 15 && EditAction.ACTION_VIEW.equals(noteData.getState())) {
                        if (!isPlayingRecordSpan(activeRecordSpan) && !recordSpanHorizontalMove) {
                            return false;
                        }
                    }
                    if (Math.abs(event.getY() - downY) >= 5 && !recordSpanHorizontalMove) {
                        return false;
                    }
                    // While a playing record span is dragged, pager scrolling (view mode only) and
                    // the scroll view are paused. recordSpanMoving records this so ACTION_UP can
                    // undo both.
                    if (isPlayingRecordSpan(activeRecordSpan)) {
                        if (handleRecordSpanMove(event)) {
                            recordSpanMoving = true;
                            if (EditAction.ACTION_VIEW.equals(getState())) {
                                editNote.disablePagerScroll();
                            }
                            scrollView.disableScroll();
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
                // The parent may intercept again unless the cancelled touch is on a playing record
                // span. The sideways-drag flag is cleared either way.
                case MotionEvent.ACTION_CANCEL:{
                    LogUtils.debug("EditNoteFragment", "onTouch,ACTION_CANCEL");
                    boolean touchPlayingRecordSpan = isTouchPlayingRecordSpan(contentEditText, event);
                    editNote.setDisallowIntercept(touchPlayingRecordSpan);
                    recordSpanHorizontalMove = false;
                    if(v instanceof LinedEditText) {
                        if(isClickNotesRecordSpanCancel(event)){
                            return true;
                        }
                    }
                }break;

                case MotionEvent.ACTION_UP: {
                    // Parent interception is always re-allowed on lift, whatever branch follows.
                    editNote.setDisallowIntercept(false);
                    suppressLongClick = true;
                    float upY = event.getY();
                    if (recordSpanMoving) {
                        if (EditAction.ACTION_VIEW.equals(getState())) {
                            editNote.enablePagerScroll();
                        }
                        scrollView.enableScroll();

                        recordSpanMoving = false;
                    }
                    // In view mode a lift while extraBar is shown only hides that bar. The tap
                    // does nothing else.
                    if (null != extraBar && extraBar.getVisibility() == View.VISIBLE
                            && EditAction.ACTION_VIEW.equals(mode)) {
                        hideSkinLayoutAnimation(false);
                        return true;
                    }

                    if (EditAction.ACTION_ADD.equals(noteData.getState())) {
                        LogUtils.verboseIfEnabled("EditNoteFragment", "ADD.changeLastEditTextLayoutParams");
                        expandEditText();
                    }
                    // Under 15 px of vertical travel counts as a tap. Anything longer is treated
                    // as a scroll or drag in the else branch.
                    if (Math.abs(upY - downY) < 15) {
                        LogUtils.debug("EditNoteFragment", "onTouch,ACTION_UP state=" + mode);
                        if (null == focusState) {
                            LogUtils.debug("EditNoteFragment", "ontouch, null == mFocusViewData, return false");
                            return false;
                        }
                        if (handleRecordSpanUp(event)) {
                            LogUtils.debug("EditNoteFragment", "ontouch, isClickNotesRecordSpanUp, return true");
                            recordSpanHorizontalMove = false;
                            return true;
                        }

                        boolean isTouchingEditText = true;
                        int touchState = contentEditText.getOffsetForPosition(
                                event.getX(), event.getY());
                        if (v instanceof LinedEditText) {
                            isTouchingEditText = true;
                            focusState.setContent(((LinedEditText) v));
                            // A negative offset means no text position could be resolved, so the
                            // tap is consumed.
                            if (touchState < 0) {
                                LogUtils.debug("EditNoteFragment", "clickPosition < 0 !!!");
                                return true;
                            }
                            int selectionStart = contentEditText.getSelectionStart();
                            boolean isClickWebSpan = handleSpanClick(touchState, event, selectionStart);
                            if(isClickWebSpan){
                               return isClickWebSpan;
                            }
                            // Location spans and table starts handle their own taps, so the tap
                            // ends here.
                            if(isClickOnLocationSpan(touchState) || isClickOnTableStart(touchState)){
                                return true;
                            }
                            EmptyImageSpan[] recyclerImageSpans = contentEditText.getEditableText().getSpans(0,
                                    contentEditText.getText().length(), EmptyImageSpan.class);
                            String src = contentEditText.getEditableText().toString();
                            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                                    src);
                            if (recyclerImageSpans.length > 0) {
                                // In dark mode a tap at a span's end on the left half of the screen counts as on the span
                                boolean isInterdictsTap = false;
                                if (isRtlLayout) {
                                    for (EmptyImageSpan recyclerImageSpan : recyclerImageSpans) {
                                        if (touchState == contentEditText.getEditableText().getSpanEnd(recyclerImageSpan)) {
                                            if (event.getX() < context.getResources().getDisplayMetrics().widthPixels * 0.5) {
                                                isInterdictsTap = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Matching rule per span [start, end]. Outside dark mode, and in
                                // dark mode after a left-half tap at a span end, start <= offset
                                // <= end. Otherwise in dark mode the offset is shifted one right.
                                // Example: span 10..40 in dark mode matches offset 9 (9 + 1 = 10),
                                // but offset 40 matches only for a left-half tap.
                                for (EmptyImageSpan recyclerImageSpan : recyclerImageSpans) {
                                    if (!isRtlLayout && contentEditText.getEditableText().getSpanStart(recyclerImageSpan) <= touchState
                                            && touchState <= contentEditText.getEditableText().getSpanEnd(
                                            recyclerImageSpan)
                                            || (isRtlLayout && isInterdictsTap && contentEditText.getEditableText()
                                            .getSpanStart(recyclerImageSpan) <= touchState
                                            && touchState <= contentEditText.getEditableText().getSpanEnd(recyclerImageSpan))
                                            || (isRtlLayout && !isInterdictsTap && contentEditText.getEditableText()
                                            .getSpanStart(recyclerImageSpan) <= touchState + 1 &&
                                            touchState + 1 <= contentEditText.getEditableText().getSpanEnd(recyclerImageSpan))) {
                                        // A tap below the span's bottom margin is not on the
                                        // image, so the next span is tried.
                                        if (isClickSpanBelowMargin(contentEditText.getEditableText().getSpanEnd(
                                                recyclerImageSpan), event)) {
                                            continue;
                                        }

                                        LogUtils.debug("EditNoteFragment", "----click imageSpan----"
                                                + "start:" + contentEditText.getEditableText().getSpanStart(
                                                recyclerImageSpan)
                                                + "  end:" + contentEditText.getEditableText().getSpanEnd(
                                                recyclerImageSpan) + "  click:" + touchState
                                                + "  selectionStart:" + selectionStart
                                                + "  getX:" + event.getX()
                                                + "  getY:" + event.getY());

                                        int checkState = 0;

                                        final String checkContent = contentEditText.getEditableText()
                                                .toString();
                                        // checkState records that a bullet sits one character
                                        // after the tapped offset at a line end. 1 means a filled
                                        // bullet, 2 an empty one. The toggle then uses touchState
                                        // + 1 instead of touchState.
                                        if (isRtlLayout && touchState + 2 <= checkContent.length() && NoteInfo.BULLET_FILLED
                                                .equals(checkContent.substring(touchState + 1,
                                                        touchState + 2))
                                                && isTapAtLineEnd(event.getX(), event.getY(), touchState, contentEditText.getEditableText().getSpanStart(recyclerImageSpan))) {
                                            checkState = 1;
                                        } else if (isRtlLayout && touchState + 2 <= checkContent.length() && NoteInfo.BULLET_EMPTY
                                                .equals(checkContent.substring(touchState + 1,
                                                        touchState + 2))
                                                && isTapAtLineEnd(event.getX(), event.getY(), touchState, contentEditText.getEditableText().getSpanStart(recyclerImageSpan))) {
                                            checkState = 2;
                                        }
                                        // A filled bullet is switched with (false, false) and an
                                        // empty one with (false, true). Both return false so the
                                        // text view still processes the lift.
                                        if (touchState + 1 <= checkContent.length()
                                                && NoteInfo.BULLET_FILLED
                                                .equals(checkContent.substring(touchState,
                                                        touchState + 1))
                                                || 1 == checkState) {
                                            LogUtils.debug("EditNoteFragment", "---click checkbox---");
                                            // When showExitOnClick is set, the exit dialog
                                            // replaces the toggle.
                                            if (showExitOnClick) {
                                                showExitDialog();
                                                return true;
                                            }
                                            if (1 == checkState) {
                                                switchCheckboxImageSpan(false, false, touchState + 1);
                                            } else {
                                                switchCheckboxImageSpan(false, false, touchState);
                                            }
                                            checkChanged = true;
                                            // A toggle in view mode locks the note and resets span
                                            // state.
                                            if (EditAction.ACTION_VIEW.equals(mode)) {
                                                setNoteLocked(true);
                                                resetSpanState();
                                            }
                                            return false;
                                        } else if (touchState + 1 <= checkContent.length() && NoteInfo.BULLET_EMPTY
                                                .equals(checkContent.substring(touchState,
                                                        touchState + 1)) || 2 == checkState) {
                                            LogUtils.debug("EditNoteFragment", "---click uncheckbox---");
                                            if (showExitOnClick) {
                                                showExitDialog();
                                                return true;
                                            }
                                            if (2 == checkState) {
                                                switchCheckboxImageSpan(false, true, touchState + 1);
                                            } else {
                                                switchCheckboxImageSpan(false, true, touchState);
                                            }
                                            checkChanged = true;
                                            if (EditAction.ACTION_VIEW.equals(mode)) {
                                                setNoteLocked(true);
                                                resetSpanState();
                                            }
                                            return false;
                                        } else if (contentEditText.getEditableText().getSpanEnd(recyclerImageSpan)
                                                - contentEditText.getEditableText().getSpanStart(
                                                recyclerImageSpan) > 1
                                                && !isNeedTriggerCursor(event)
                                                && isTouchWithinLine(event.getY(), touchState,
                                                contentEditText.getEditableText().getSpanStart(
                                                        recyclerImageSpan))) {

                                            LogUtils.debug("EditNoteFragment", "listener touch picture !");
                                            hideSoftInput();
                                            // The image path sits between 15 marker characters on each side of the span
                                            if (contentEditText.getEditableText().getSpanStart(recyclerImageSpan) + 15
                                                    <= contentEditText.getEditableText().getSpanEnd(recyclerImageSpan) - 15
                                                    && contentEditText.getEditableText().getSpanStart(recyclerImageSpan) >= 0
                                                    && contentEditText.getEditableText().getSpanEnd(recyclerImageSpan) >= 0
                                                    && contentEditText.getEditableText().getSpanEnd(recyclerImageSpan) - 15
                                                    <= contentEditText.getText().toString().length()) {
                                                String strPath = spannableStringBuilder.toString()
                                                        .substring(
                                                                contentEditText.getEditableText().getSpanStart(
                                                                        recyclerImageSpan) + 15,
                                                                contentEditText.getEditableText().getSpanEnd(
                                                                        recyclerImageSpan) - 15);
                                                jumpToPhoto(strPath);
                                                return true;
                                            } else {
                                                LogUtils.debug("EditNoteFragment", "onTouch : return true");
                                                return true;
                                            }
                                        }
                                    }
                                }

                            }
                            // With autolink on, a tap inside a URL span returns false so the text
                            // view follows the link. A tel: link on a multi-SIM device needs both
                            // phone permission requests to return true. Otherwise the tap is
                            // swallowed.
                            if (contentEditText.getAutoLinkMask() != 0) {
                                Spannable buffer = SpannableString
                                        .valueOf(contentEditText.getText());
                                for (URLSpan urlSpan : contentEditText.getUrls()) {
                                    int start = buffer.getSpanStart(urlSpan);
                                    int end = buffer.getSpanEnd(urlSpan);
                                    if (end > start && start >= 0 && start <= touchState && touchState < end) {
                                        String number = urlSpan.getURL();
                                        if (number.startsWith("tel:") && TelephonyConfig.getInstance().detectMultiSim()) {
                                            boolean hasPhonePermission = false;
                                            if (PermissionUtils.requestReadPhoneStatePermission(editNote) &&
                                                    PermissionUtils.requestCallPhonePermission(editNote)) {
                                                hasPhonePermission = true;
                                            }
                                            LogUtils.debug("EditNoteFragment", "===hasPhonePermission=" + hasPhonePermission);
                                            if (!hasPhonePermission) {
                                                return true;
                                            }
                                        }
                                        return false;
                                    }
                                }

                                // Taps within 10 dp of the left edge are consumed without moving
                                // the cursor. At density 3.0 that is 30 px.
                                if (event.getX() < NotesStaticUtils.dpToPxInt(context, 10)) {
                                    return true;
                                }
                            }
                        } else {
                            if (event.getX() < NotesStaticUtils.dpToPxInt(context, 10)) {
                                return true;
                            }
                            LogUtils.debug("EditNoteFragment", "---is Touching EditText Outside---");
                            isTouchingEditText = false;
                        }

                        // clickHandled is reset on every tap that gets this far.
                        clickHandled = false;
                        if (showExitOnClick) {
                            showExitDialog();
                            return true;
                        }
                        // This second checkbox pass runs only with autolink on and outside dark
                        // mode. It also toggles a bullet just before the offset, so a tap
                        // resolving to offset 6 toggles a bullet at 5. Every branch requires
                        // touchState + 1 <= length.
                        if (contentEditText.getAutoLinkMask() != 0 && !isRtlLayout) {
                            if (isTouchingEditText && touchState >= 0 && touchState + 1 <= contentEditText
                                    .getText().length() &&
                                    NoteInfo.BULLET_FILLED.equals
                                            (contentEditText.getText().toString()
                                                    .substring(touchState, touchState + 1))) {
                                switchCheckboxImageSpan(false, false, touchState);
                                checkChanged = true;
                                if (EditAction.ACTION_VIEW.equals(mode)) {
                                    setNoteLocked(true);
                                    resetSpanState();
                                }
                                return false;
                            } else if (isTouchingEditText && touchState >= 0 && touchState + 1 <=
                                    contentEditText.getText().length() &&
                                    touchState - 1 >= 0
                                    && NoteInfo.BULLET_FILLED
                                    .equals(contentEditText.getText()
                                            .toString().substring(touchState - 1, touchState))) {
                                switchCheckboxImageSpan(false, false, touchState - 1);
                                checkChanged = true;
                                if (EditAction.ACTION_VIEW.equals(mode)) {
                                    setNoteLocked(true);
                                    resetSpanState();
                                }
                                return false;
                            } else if (isTouchingEditText && touchState >= 0 &&
                                    touchState + 1 <=
                                            contentEditText.getText().length()
                                    && NoteInfo.BULLET_EMPTY
                                    .equals(contentEditText.getText()
                                            .toString().substring(touchState, touchState + 1))) {
                                switchCheckboxImageSpan(false, true, touchState);
                                checkChanged = true;
                                if (EditAction.ACTION_VIEW.equals(mode)) {
                                    setNoteLocked(true);
                                    resetSpanState();
                                }
                                return false;
                            } else if (isTouchingEditText && touchState >= 0 &&
                                    touchState + 1 <=
                                            contentEditText.getText().length()
                                    && touchState - 1 >= 0
                                    && NoteInfo.BULLET_EMPTY
                                    .equals(contentEditText.getText()
                                            .toString().substring(touchState - 1, touchState))) {
                                switchCheckboxImageSpan(false, true, touchState - 1);
                                checkChanged = true;
                                if (EditAction.ACTION_VIEW.equals(mode)) {
                                    setNoteLocked(true);
                                    resetSpanState();
                                }
                                return false;
                            }

                        }
                        // The title gives up focus so that edit focus moves to the content. The
                        // skin margin is applied only if the title was focusable before this tap.
                        if (titleEditText != null && titleEditText.isFocusable()) {
                            applySkinScrollMargin(noteData.getNoteInfo().getColor());
                        }
                        if (titleEditText != null) {
                            titleEditText.clearFocus();
                            titleEditText.setFocusable(false);
                            titleEditText.setFocusableInTouchMode(false);
                        }
                        // A tap outside the text moves the cursor to the end and scrolls to the
                        // bottom. isFastClick drops rapid repeats. The post runs after the current
                        // layout pass, when the fragment may already be detached, hence the
                        // context check.
                        if (!isTouchingEditText) {
                            if (!NotesStaticUtils.isFastClick()) {
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (getContext() != null) {
                                            viewToEdit(contentEditText.getText().length(), true);
                                        } else {
                                            LogUtils.debug("EditNoteFragment", "mScrollView.post viewToEdit getContext() == null");
                                        }
                                    }

                                });
                                scrollView.fullScroll(View.FOCUS_DOWN);
                            }
                        } else {
                            final int clickPosition = touchState;
                            if (clickPosition < 0) {
                                return true;
                            }
                            if (!NotesStaticUtils.isFastClick()) {
                                scrollView.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (getContext() != null) {
                                            viewToEdit(clickPosition, true);
                                        } else {
                                            LogUtils.debug("EditNoteFragment", "mScrollView.post viewToEdit getContext() == null");
                                        }
                                    }

                                });
                            }

                        }
                    } else {
                        // A lift after a long vertical travel ends any sideways record span drag.
                        // Exceptions from the span are logged and never rethrown.
                        LogUtils.debug("EditNoteFragment", "onTouch,ACTION_UP,OutSide RecordSpan,mRecordSpanHorizontalMove:" + recordSpanHorizontalMove);

                        if (recordSpanHorizontalMove && activeRecordSpan != null) {
                            try {
                                activeRecordSpan.onTouch(null, event);
                            } catch (Exception e) {
                                LogUtils.error("EditNoteFragment", e.getMessage());
                                TraceLogger.logEvent("NotesRecordSpanTouch", "IllegalArgumentException");
                            }
                        }
                        // In view mode, or while the popup shows, the focused content view is made
                        // unfocusable after such a drag.
                        if((EditAction.ACTION_VIEW.equals(mode) || isPopupShowing())
                                && focusState != null){
                            View content = focusState.getContent();
                            if(content != null) {
                                content.setFocusable(false);
                                content.setFocusableInTouchMode(false);
                            }
                        }
                    }
                    // Early returns above skip this reset. Only the record span branch clears the
                    // flag itself.
                    recordSpanHorizontalMove = false;

                }
                // ACTION_UP falls through here, so it returns false unless a branch returned
                // earlier.
                default:
                    break;
            }

            return false;
        }
    };

    /**
     * In view mode, or when the down did not arm suppressLongClick, the result is
     * consumeLongClick. Otherwise the long press is consumed.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            LogUtils.debug("EditNoteFragment", "----------OnLongClickListener-state:" + mode);
            if (EditAction.ACTION_VIEW.equals(mode) || !suppressLongClick) {
                return consumeLongClick;
            }
            return true;
        }
    };

    /**
     * The snapshot is taken before the type changes. Each button id maps to one note type, and
     * unknown ids fall back to type 5, the same as one listed button. The UI is then refreshed for
     * the new type, any popup is dismissed, the note is marked changed, and the new type is
     * reported.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            noteData.syncColor();
            switch (v.getId()) {
                case 2131296866:
                    noteData.setColor(15);
                    break;
                case 2131296867:
                    noteData.setColor(13);
                    break;
                case 2131296868:
                    noteData.setColor(12);
                    break;
                case 2131296869:
                    noteData.setColor(14);
                    break;
                case 2131296870:
                    noteData.setColor(4);
                    break;
                case 2131296871:
                    noteData.setColor(3);
                    break;
                case 2131296872:
                    noteData.setColor(9);
                    break;
                case 2131296873:
                    noteData.setColor(6);
                    break;
                case 2131296874:
                    noteData.setColor(7);
                    break;
                case 2131296875:
                    noteData.setColor(8);
                    break;
                case 2131296876:
                    noteData.setColor(10);
                    break;
                case 2131296877:
                    noteData.setColor(11);
                    break;
                case 2131296878:
                    noteData.setColor(5);
                    break;
                case 2131296879:
                    noteData.setColor(1);
                    break;
                default:
                    noteData.setColor(5);
                    break;
            }
            updateTypeButtons();
            LogUtils.debug("EditNoteFragment", "mBGBtnListener() & setCurrentBG()");
            refreshLayoutAt(noteData.getNoteInfo().getColor());
            updateRecordButton();
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            editNote.refreshTitleBar();
            noteData.getNoteInfo().setNoteChanged(true);
            if (EditAction.ACTION_VIEW.equals(mode)) {
                resetSpanState();
            }
            ReportUtils.trackEventVarargs("011|001|01|040", true, "type", String.valueOf(noteData.getNoteInfo().getType()));
        }
    };

    private Dialog exitDialog = null;
    private int mCursorPosition = -1;
    private int mLastSelectionStart = 0;
    private String mPhotoPath;
    private long mLastSaveTime = 0L;
    private View mainView;
    private NotesSaveLoadHelper noteData;
    private boolean hasPassword = false;
    private FolderSelectorHandler.FolderSelectorCallback folderSelectListener = new FolderSelectorHandler.FolderSelectorCallback() {

        @Override
        public void onFolderSelected(long[] noteIds, long folderId, String folderName) {
            try {
                String retStr = context.getString(R.string.move_note_to_folder_fail);
                boolean moveNoteSuccess;
                // The row URI is CONTENT_URI plus "/" plus the note's getNoteId(). The same
                // value is used as the row id when deleting.
                Uri uri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getNoteId());
                if (uri != null) {
                    LogUtils.d("EditNoteFragment", "the uri is " + uri);
                    ContentValues values = new ContentValues();
                    values.put("folderID", folderId);
                    values.put("dirty", 1);

                    // Moving a note that has a password also writes has_passwd = 0 into the same
                    // update.
                    if (hasPassword) {
                        values.put("has_passwd", 0);
                    }

                    int affectedNum = NotesApplication.getInstance().getContentResolver().update(uri, values, null, null);

                    // Success means at least one row was updated. Zero rows reports the failure
                    // text.
                    if (affectedNum > 0) moveNoteSuccess = true;
                    else {
                        LogUtils.d("EditNoteFragment", "the move fail!");
                        moveNoteSuccess = false;
                    }

                } else {
                    moveNoteSuccess = false;
                    LogUtils.d("EditNoteFragment", "the url is null");
                }
                if (moveNoteSuccess) {
                    retStr = context.getString(R.string.move_note_to_folder_success,
                            folderName);
                    // After a successful move, folderId is written back to the in-memory note
                    // through setFolderId. When the screen came from the view note screen, the
                    // note is reloaded and the title bar refreshed.
                    noteData.getNoteInfo().setFolderId(folderId);
                    editNote.onReservedHook();
                    if (editNote.isFromNoteFolder) {
                        reloadNote();
                        editNote.updateTitleBar();

                    }
                }
                ActivityTracker.showSnackbar(retStr);
            } catch (Exception e) {
                LogUtils.d("EditNoteFragment", "onActivityResult---REQUEST_FOLDERID---FAIL");
                ActivityTracker.showSnackbar(context.getString(R.string.move_note_to_folder_fail));
            }
        }

        @Override
        public void onCancel() {
        }
    };

    private StyleButton styleButton;

    private ImageBt extraButton;

    private NotesSpeechHelper callback;

    private int mCursorOffset = 0;

    private LinearLayout mBottomBar;

    private AlertDialog alertDialog2;

    private LinearLayout mRecordBar;

    private SkinButton buttonBullet;
    private SkinButton buttonIndent;
    private boolean isViewCreated;
    private ThreadPoolUtils.ResultCallback<String> spanCallback = new ThreadPoolUtils.ResultCallback<String>() {
        @Override
        public void onResult(final String s) {
            if (editNote != null && !editNote.isFinishing()) {
                editNote.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder locationContent = new StringBuilder();
                        int locationOffset;
                        int selectionStart = contentEditText.getSelectionStart();
                        // The location goes on its own line. A newline is added first unless the
                        // character before the cursor is already a newline. At position 0 a
                        // newline is always added.
                        if (selectionStart > 0) {
                            String text = contentEditText.getText().toString().substring(selectionStart - 1, selectionStart);
                            if (text.contains("\n")) {
                                locationOffset = selectionStart;
                            } else {
                                locationContent.append("\n");
                                locationOffset = selectionStart + 1;
                            }
                        } else if (selectionStart == 0) {
                            locationContent.append("\n");
                            locationOffset = selectionStart + 1;
                        } else {
                            locationOffset = selectionStart;
                        }
                        // Worked example: cursor at 10 after a non-newline character and s =
                        // "Park". The text becomes "\n ▶Park◀ \n" (length 10) and is inserted at
                        // 10. The span then runs from 11 to 19, covering " ▶Park◀ " and leaving
                        // out both newlines.
                        locationContent.append(" \u25b6").append(s).append("\u25c0 ").append("\n");
                        contentEditText.getEditableText().insert(selectionStart, locationContent.toString());
                        int contentLength = locationContent.length();
                        LocationSpan span = new LocationSpan((int) context.getResources().getDimension(R.dimen.note_location_image_widths));
                        span.setMode(noteData.getNoteInfo().getColor());
                        // The end is selectionStart + contentLength - 1, so the trailing newline
                        // always stays outside the span. A leading newline added above also stays
                        // outside, because locationOffset skips it.
                        contentEditText.getEditableText().setSpan(span, locationOffset, selectionStart + contentLength - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // 9999 is the content cap. When the insert would reach it,
                        // callback.start() runs and both counters are resynced from the real
                        // cursor instead of being advanced.
                        if (mLastSelectionStart + contentLength + 1 >= 9999) {
                            LogUtils.d("EditNoteFragment", "mLocationCallBack Maximum number of characters reached!");
                            if (callback != null) {
                                callback.start();
                            }
                            mLastSelectionStart = contentEditText.getSelectionStart();
                            mContentLengthSaved = mLastSelectionStart;
                        } else {
                            mLastSelectionStart += contentLength;
                            mContentLengthSaved += contentLength;
                        }
                        // Paragraph spans are cleared on the first character of the location text,
                        // so the location line does not take on the surrounding paragraph style.
                        clearCurrentParagraphSpan(locationOffset, locationOffset + 1);
                    }
                });
            }
        }
    };


    TitleEditText.TextChangeListener titleWatcher = new TitleEditText.TextChangeListener() {

        @Override
        public void replaceSelection(int selectionStart, int selectionEnd, String text) {
            LogUtils.d("EditNoteFragment", "---onTitleEditTextPaste---");

            // Negative selection bounds or empty text are ignored.
            if(selectionStart < 0 || selectionEnd < 0) {
                return;
            }

            // A start beyond the end is clamped to the last index, and the selection collapses
            // there.
            if(selectionStart > titleEditText.length()) {
                selectionStart = titleEditText.length() - 1;
                selectionEnd = selectionStart;
            }

            if (TextUtils.isEmpty(text)) {
                return;
            }

            if (null != titleEditText) {
                LogUtils.d("EditNoteFragment", "---onTitleEditTextPaste--- selectionStart=" + selectionStart + ", selectionEnd=" + selectionEnd);
                final Editable localEditable = titleEditText.getEditableText();
                localEditable.replace(selectionStart, selectionEnd, text);
            }
        }


        @Override
        public void onTextChange(int i, int i2, String s1, String s2) {
            int name_len;
            LogUtils.d("EditNoteFragment", "Note title has changed, mState=" + mode);
            // Title changes only lock the note and apply the cap in add or edit mode.
            if (EditAction.ACTION_ADD.equals(mode) ||
                    EditAction.ACTION_EDIT.equals(mode)) {
                setNoteLocked(true);
                CharSequence sequence = titleEditText.getText();

                // The title is capped at 64 characters, and the excess is deleted starting at i.
                // Example: pasting at i = 5 makes the length 70, so characters 5 to 10 are
                // removed.
                if (sequence.length() > 64) {
                    ActivityTracker.showSnackbar(context.getString(R.string.max_notes_length));
                    name_len = 64;
                    name_len = sequence.length() - name_len;
                    titleEditText.getEditableText().delete(i, name_len + i);
                }
            }
        }

        @Override
        public void onEmptyStateChanged(boolean empty) {
            // The content is checked with spaces, newlines, zero-width spaces and both bullet
            // marks removed. The save button is disabled when the flag is false and nothing else
            // is left.
            String content = String.valueOf(contentEditText.getText().toString())
                    .replaceAll(" |\n|\u200b|" + NoteInfo.BULLET_EMPTY + "|"
                            + NoteInfo.BULLET_FILLED, "");
            if (!empty && content.length() <= 0) {
                editNote.disableTitleSaveButton();
            } else {
                editNote.enableTitleSaveButton();
            }
        }
    };

    private boolean hasChanged = false;

    private BottomSheetListDialog.ItemClickListener popupMenuListener = new BottomSheetListDialog.ItemClickListener() {
        @Override
        public void onItemSelected(int index, String name) {
            LogUtils.d("EditNoteFragment", "onSelect id:" + index);
            // Index order is camera, gallery, drawing, scanner. It must match the order of the
            // bottom sheet items.
            if (index == 0) {
                dismissAllDialogs(0);
                hideSoftInput();

                StatsReporter.reportCounted(context, "007|001|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                launchCamera();
            } else if (index == 1) {
                dismissAllDialogs(0);
                hideSoftInput();

                StatsReporter.reportCounted(context, "007|002|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                launchGallery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else if (index == 2) {
                StatsReporter.reportCounted(context, "006|005|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                openTuyaDrawing();
            } else if (index == 3) {
                if (contentEditText != null) {
                    // The cursor position is kept in sScannerSelectionStart before the scanner opens.
                    NotesStaticUtils.sScannerSelectionStart = contentEditText.getSelectionStart();
                }
                ReportUtils.trackEventVarargs("006|011|01|040", true);
                addScanner();
            }
        }

        @Override
        public void onCancel() {
        }
    };

    private void showDeleteDialog() {
        LogUtils.d("EditNoteFragment", "----deleteCurNote");
        String message = context.getString(R.string.confirm_delete_note);
        activeDialog = new MaterialAlertDialogBuilder(editNote)
                .setMessage(message)
                .setPositiveButton(R.string.label_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogUtils.d("EditNoteFragment", " delete note");
                        // Nothing is written unless getNoteId() is positive. The dialog is
                        // still cancelled afterwards.
                        if (noteData.getNoteInfo().getNoteId() > 0) {
                            int numdele;
                            noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getNoteId());

                            // The row is updated, not removed: has_passwd = 2, dirty = 1, a time
                            // stamp, and is_default = 0.
                            ContentValues values = new ContentValues();
                            values.put("has_passwd", 2);
                            values.put("dirty", 1);
                            long currentTime = System.currentTimeMillis();
                            values.put("curtimemillis", currentTime);
                            values.put("is_default", 0);
                            // 将当前文件夹id保存
                            NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
                            numdele = context.getContentResolver().update(noteUri, values, null, null);
                            LogUtils.d("EditNoteFragment", "---------deleteCurNote---numDele:" + numdele);

                            FileUtils.getInstance(context);

                            // parseId reads back the same value appended to the URI above. That id
                            // goes to the calendar entry update with AlarmInfo code 3.
                            long localMid = ContentUris.parseId(noteUri);
                            AlarmInfo alarmInfo = new AlarmInfo(3, localMid);
                            CalendarManager.getInstance(context).submitSyncTask(alarmInfo);

                            editNote.setSavedPosition(-1);
                            editNote.loadNotes(noteData.getType());

                            NotesStaticUtils.sIsFlagEEnabled = false;
                            NotesStaticUtils.showEncryptedContent(context);
                            // If the activity is already finishing, the snackbar is shown on the
                            // previous activity so it stays visible.
                            if(editNote.isFinishing()) {
                                ActivityTracker.showSnackbarOnPrevious(context.getString(R.string.confirm_delete_deleted_note));
                            } else {
                                ActivityTracker.showSnackbar(context.getString(R.string.confirm_delete_deleted_note));
                            }
                            VoiceUtils.playDeleteSound();
                        }
                        activeDialog.cancel();
                    }
                })
                .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        LogUtils.d("EditNoteFragment", " cancel delete");
                        dismissDialog(activeDialog);
                        enableAllButtons();

                    }
                })
                .create();
        // Tapping outside cancels the dialog. It goes through neither button, so enableAllButtons
        // is not called on that path.
        activeDialog.setCanceledOnTouchOutside(true);
        showDialogIfAlive(activeDialog);
    }


    private View.OnTouchListener touchListener2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // While speech input is listening, every touch is consumed and the editor gets none.
            if (callback != null) {
                if (callback.isListening()) {
                    return true;
                }
            }

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downY = motionEvent.getY();
                    downX = motionEvent.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveDistanceY = Math.abs(motionEvent.getY() - downY);
                    break;

                case MotionEvent.ACTION_UP:
                    float mTouchUpY = motionEvent.getY();

                    // In view mode, lifting a finger while the extra bar is open only closes that
                    // bar.
                    if (extraBar != null && extraBar.getVisibility() == View.VISIBLE &&
                            EditAction.ACTION_VIEW.equals(mode)) {
                        hideSkinLayoutAnimation(false);
                        return true;
                    }
                    if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
                        bottomLayout.setVisibility(View.GONE);
                    }

                    // 如果滑动距离太小（<15px）按照点击已有便签对待
                    if (Math.abs(mTouchUpY - downY) < 15)
                    {
                        // A tap on a note with a password opens the exit dialog instead of
                        // entering edit mode.
                        if (hasPassword)
                        {
                            showExitDialog();
                            return true;
                        }
                        // The editor switches to edit mode with the cursor at the end of the
                        // content, and focus goes to the title.
                        viewToEdit(contentEditText.getText().length(), false);

                        titleEditText.setFocusable(true);
                        titleEditText.setFocusableInTouchMode(true);
                        titleEditText.requestFocus();
                        ReportUtils.trackEventRaw("006|000|01|040", true);

                        hideToolbar();
                    }
                    break;
            }
            // Returning false lets the EditText still handle the event itself.
            return false;
        }
    };
    private boolean isEditStarted = false;
    private boolean isRecording = false;
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            LogUtils.d("EditNoteFragment", "--onEditorAction-- click");
            // IME_ACTION_UNSPECIFIED from the title keyboard moves focus into the content. It also
            // shows the second bottom bar, enables editing and marks the note as changed.
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                if (titleEditText != null) {
                    titleEditText.clearFocus();
                }
                if (contentEditText != null) {
                    contentEditText.setCursorVisible(true);
                    contentEditText.requestFocus();
                    bottomBar2.setVisibility(View.VISIBLE);
                    setEditorEnabled(true);
                    changeScrollMarginBottom(defaultBottomMargin);
                }
                isNoteChanged = true;
                return true;
            }
            return false;
        }
    };
    private int mContentLengthSaved = 0;
    private boolean isRicherTextClick = false;
    private boolean isBottomSheetReturned = false;


    private boolean handleRecordSpanMove(MotionEvent motionEvent) {
        LogUtils.d("EditNoteFragment", "isClickNotesRecordSpanMove");
        LogUtils.d("EditNoteFragment", "mRecordSpanHorizontalMove=" + recordSpanHorizontalMove + ", mImageSpan=" + activeRecordSpan);

        // Once a horizontal move has started on a span, every later move goes straight to that
        // span and parent interception stays off. No hit test is repeated.
        if (recordSpanHorizontalMove == true && null != activeRecordSpan) {
            editNote.setDisallowIntercept(true);
            activeRecordSpan.onTouch(null, motionEvent);
            return true;
        }

        int offset = contentEditText.getOffsetForPosition(motionEvent.getX(), motionEvent.getY());
        RecordSpan[] recordSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        int count = recordSpans.length;
        for (int i = 0; i < count; i++) {
            RecordSpan span = recordSpans[i];

            final int spanStart = contentEditText.getEditableText().getSpanStart(span);
            final int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
            LogUtils.d("EditNoteFragment", "spanStart=" + spanStart + ", spanEnd=" + spanEnd);
            // Right-to-left layouts also accept the offset one past the touch point
            if ((!isRtl && offset >= 0 && offset >= spanStart && offset <= spanEnd) ||
                    (isRtl && (offset + 1 >= spanStart) && (offset + 1 <= spanEnd)) ||
                    (isRtl && (offset >= spanStart && offset <= spanEnd))) {
                LogUtils.d("EditNoteFragment", "touch on recordSpan range!");

                // Touches below the span's margin, or those the span reports as isTouchable, are
                // left to the editor.
                if (isClickSpanBelowMargin(spanEnd, motionEvent)) {
                    return false;
                }
                if (span.isTouchable(motionEvent.getX())) {
                    LogUtils.d("EditNoteFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                }
                if (null != activeRecordSpan) {
                    LogUtils.d("EditNoteFragment", "span.getRecordSpanIndex()=" + span.getRecordName() + ", mImageSpan.getRecordSpanIndex()=" + activeRecordSpan.getRecordName());
                }
                // While one span is active, a different span only takes the move when the touch is
                // inside its button.
                if (activeRecordSpan != null && !span.getRecordName().equals(activeRecordSpan.getRecordName())
                        && !span.isTouchInButton(motionEvent.getX())) {
                    LogUtils.d("EditNoteFragment", "return false;");
                    return false;
                }
                LogUtils.d("EditNoteFragment", "isClickNotesRecordSpanMove,ACTION_MOVE,spanStart:" + spanStart + ",spanEnd:" + spanEnd + ",clickPositionMove:" + offset + ",index:" + span.getRecordName() + ",XCoord:" + motionEvent.getX());
                // Parent interception is turned off only when the motion stays on the span's line,
                // so vertical scrolling still works elsewhere.
                if (isMotionOnSpanLine(spanEnd, motionEvent)) {
                    editNote.setDisallowIntercept(true);
                }
                recordSpanHorizontalMove = true;

                activeRecordSpan = span;
                span.onTouch(null, motionEvent);
                return true;
            }
        }
        return false;
    }


    private void updateSpanFlag(int spanFlag, int flag, int start, int end, int intUnComposing, int intComposing, TypedSpan typeSpan, boolean flag2) {
        TypedSpan newSpan = null;
        int level = -1;
        // Only spanFlag 6 carries a level, read from the NotesFontSizeSpan. For every other flag,
        // -1 goes to createStyleSpan.
        if (spanFlag == 6) {
            level = ((NotesFontSizeSpan) typeSpan).getLevel();
        }
        newSpan = createStyleSpan(spanFlag, level);
        if (null != newSpan) {
            // With flag2 set, the span is removed only for a collapsed selection (start == end). A
            // real range returns without any change.
            if (flag2) {
                if (start != end) {
                    return;
                }
                try {
                    contentEditText.getEditableText().removeSpan(typeSpan);
                } catch (Exception e) {
                    LogUtils.e("EditNoteFragment", "---updateSpanFlag FAILED!---", e);
                }
            } else {
                try {
                    // An INCLUSIVE_INCLUSIVE style over a real range is swapped for
                    // EXCLUSIVE_INCLUSIVE. After that, text typed at the start of the range no
                    // longer picks up the style, but text typed at the end still does. spanFlag
                    // values 6 to 9 are left as they are.
                    if (start < end && flag == Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            && spanFlag != 7 && spanFlag != 8 && spanFlag != 9 && spanFlag != 6) {
                        contentEditText.getEditableText().removeSpan(typeSpan);
                        contentEditText.getEditableText().setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } catch (Exception e) {
                    LogUtils.e("EditNoteFragment", "---updateSpanFlag FAILED!---", e);
                }

            }
        }
    }


    private boolean handleRecordSpanUp(MotionEvent motionEvent) {
        LogUtils.d("EditNoteFragment", "---isClickNotesRecordSpanUp---");

        int offset = contentEditText.getOffsetForPosition(motionEvent.getX(), motionEvent.getY());
        // In right-to-left layouts the offset is moved forward by 10 before the hit test below.
        if (isRtl) {
            offset += 10;
        }
        RecordSpan[] recordSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan span : recordSpans) {
            final int spanStart = contentEditText.getEditableText().getSpanStart(span);
            final int spanEnd = contentEditText.getEditableText().getSpanEnd(span);

            LogUtils.d("EditNoteFragment", "isClickNotesRecordSpanUp,ACTION_UP,spanStart:" + spanStart + ",spanEnd:" + spanEnd + ",clickPositionUp:" + offset + ",index:" + span.getRecordName() + ",span:" + span + ",isRTL:" + isRtl);
            // Right-to-left layouts also accept the offset one past the touch point
            if ((!isRtl && offset >= 0 && offset >= spanStart && offset <= spanEnd) || (isRtl && (offset + 1 >= spanStart) && (offset + 1 <= spanEnd)) || (isRtl && (offset >= spanStart && offset <= spanEnd))) {
                if (span.isTouchable(motionEvent.getX())) {
                    LogUtils.d("EditNoteFragment", "isClickRecordSpanNotExisttrue");
                    return false;
                }

                // Touching another record span's button first stops the active span when its
                // record state is 2, 4, 18 or 19. Control then passes to the touched span. A touch
                // outside the button is ignored.
                if (null != activeRecordSpan && span.getRecordName() != activeRecordSpan.getRecordName()) {
                    if (span.isTouchInButton(motionEvent.getX())) {
                        if (isNeedTriggerCursor(motionEvent)) {
                            return false;
                        }
                        if (activeRecordSpan.getRecord().recordState == 2 || activeRecordSpan.getRecord().recordState == 4 || activeRecordSpan.getRecord().recordState == 18 || activeRecordSpan.getRecord().recordState == 19) {
                            if (recordButton != null) {
                                recordButton.setImageResource(isRecording ? R.drawable.note_ic_play : R.drawable.note_ic_stop);
                                recordButton.setEnabled(true);
                            }
                            // The argument is false for states 18 and 19 and true for states 2 and
                            // 4.
                            stopRecordingAndRefresh(activeRecordSpan.getRecord().recordState != 18 && activeRecordSpan.getRecord().recordState != 19);
                        }
                    } else {
                        return false;
                    }
                    activeRecordSpan = span;
                    LogUtils.d("EditNoteFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan:" + activeRecordSpan);
                }
                if (null == activeRecordSpan) {
                    activeRecordSpan = span;
                    LogUtils.d("EditNoteFragment", "isClickNotesRecordSpanUp,ACTION_UP,mImageSpan == null,mImageSpan:" + activeRecordSpan);
                }
                if (isNeedTriggerCursor(motionEvent)) {
                    return false;
                }
                // Below the span's margin, the up event reaches the span only if a horizontal move
                // was already under way. Otherwise the touch falls through to the editor.
                if (isClickSpanBelowMargin(spanEnd, motionEvent)) {
                    if (recordSpanHorizontalMove == true) {
                        span.onTouch(null, motionEvent);
                        if (contentEditText.getSelectionStart() <= spanStart && spanEnd <= contentEditText.getSelectionEnd()) {
                            // When the selection covers the whole span, the cursor moves just past
                            // it, clamped to the text length. Example: span ending at 20 in text
                            // of length 20 puts the cursor at 20, not 21.
                            setNotesSelection(spanEnd + 1 > contentEditText.getText().length() ? contentEditText.getText().length() : spanEnd + 1);
                        }
                        return true;
                    }
                } else {
                    span.onTouch(null, motionEvent);

                    if (contentEditText.getSelectionStart() <= spanStart && spanEnd <= contentEditText.getSelectionEnd()) {
                        setNotesSelection(spanEnd + 1 > contentEditText.getText().length() ? contentEditText.getText().length() : spanEnd + 1);
                    }
                    return true;
                }
            }
        }
        return false;

    }

    private void updateSpeechDuration() {
        // The text shown is getRecognizerState() formatted as minutes and seconds.
        String recordCurTime = NotesStaticUtils.formatDurationMinSec(callback.getRecognizerState());
        LogUtils.v("EditNoteFragment", "<updateSpeechDuration> recordCurTime: " + recordCurTime);
        mNumberView.setText(recordCurTime);
    }

    private void addPictureSpans(String content) {

        // Existing EmptyImageSpans are removed first, so repeated calls never stack spans on the
        // same tag.
        EmptyImageSpan[] imageSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), EmptyImageSpan.class);
        LogUtils.d("EditNoteFragment", "--addAllPictureImageSpan---: ContentLength=" + contentEditText.getText().length());

        for (EmptyImageSpan span : imageSpans) {
            contentEditText.getEditableText().removeSpan(span);
        }
        Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(contentEditText.getText().toString());
        String start;
        String path;
        while (matcher.find()) {
            // The "__END_OF_PART__" marker is stripped before the tag is parsed.
            start = matcher.group().replaceAll("__END_OF_PART__", "");
            String[] filePathAndName = pictureHelper.resolveThumbPaths(start);
            path = filePathAndName != null ? filePathAndName[0] : null;
            String pathTemp = filePathAndName != null ? filePathAndName[1] : null;
            EmptyImageSpan span = null;
            // A loadable span is built only when both parsed parts are non-blank. mPhotoPath keeps
            // the path from the last one built.
            if (pathTemp != null && !pathTemp.trim().equals("") && !TextUtils.isEmpty(pathTemp) && path != null && !path.trim().equals("") && !TextUtils.isEmpty(path)) {
                span = pictureHelper.createImageSpan(pathTemp, 2, 8);
                mPhotoPath = pictureHelper.getBasePath();
            }
            if (span != null) {
                contentEditText.getEditableText().setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // Placeholder image for pictures that cannot be loaded
                if (LanguageUtils.isSimplifiedChinese()) {
                    contentEditText.getEditableText().setSpan(new AlignedImageSpan(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.nimg_damage_img_sc)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    contentEditText.getEditableText().setSpan(new AlignedImageSpan(context, BitmapFactory.decodeResource(context.getResources(), R.drawable.nimg_damage_img_tc)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
    private int bulletIndent;
    private int currentSpanColor;
    private StyleButton checkButton2;
    private StyleButton boldButton3;
    private StyleButton italicButton2;
    private StyleButton mStyleButton3;
    private StyleButton mStyleButton4;
    private StyleButton mStyleButton5;
    private StyleButton mStyleButton8;
    private boolean touchInTable;
    private boolean tuyaChanged = false;
    private Dialog deleteDialog2;
    private boolean alarmButtonClicked = false;
    private int fontColor;

    /**
     * Closes every dialog this fragment may own. A missing editorView is passed on as null.
     */
    private void hideAllDialogs() {
        dismissAllDialogs(0);
        dismissIfShowing(this.mainDialog);
        dismissIfShowing(this.deleteDialog2);
        dismissIfShowing(this.editorView == null ? null : this.editorView.getDialog());
    }

    private boolean isClickOnTableStart(int offset) {
        int index = 0;
        boolean isStart = false;
        Editable editable = this.contentEditText.getEditableText();
        TableSpan[] tableSpans = editable.getSpans(0, this.contentEditText.getText().length(), TableSpan.class);
        int length = tableSpans.length;
        while (index < length) {
            TableSpan tableSpan = tableSpans[index];
            // In isRtlLayout a table is entered at its span end, otherwise at its span start. The
            // first table whose boundary equals offset decides, and with no tables the result is
            // false.
            if ((isRtlLayout && offset == this.contentEditText.getEditableText().getSpanEnd(tableSpan)) || (!isRtlLayout && offset == this.contentEditText.getEditableText().getSpanStart(tableSpan))) {
                isStart = true;
                break;
            } else {
                index++;
            }
        }
        LogUtils.debug("EditNoteFragment", "isClickOnTableStart ret:" + isStart + " clickPosition:" + offset);
        return isStart;
    }

    /**
     * Applies a font color to every LocationSpan in the content and sets each
     * span again over its current range.
     * @param color
     */
    private void applyFontColor (int color) {
        if (this.contentEditText == null) {
            LogUtils.debug("EditNoteFragment", "mContent is null, return");
            return;
        }
        // fontColor caches the last applied color, so a repeat call with the same color does
        // nothing. The cache only changes when contentEditText exists.
        if (color != this.fontColor) {
            Editable editable = this.contentEditText.getEditableText();
            LocationSpan[] spans =
                    editable.getSpans (0, this.contentEditText.getText ().length (),
                            LocationSpan.class);
            for (LocationSpan span : spans) {
                if (span != null) {
                    span.setMode (color);
                    // Setting an existing span again over its own range makes the Editable report
                    // a span change, so the text redraws in the new color. The flags become
                    // SPAN_EXCLUSIVE_EXCLUSIVE whatever they were before.
                    this.contentEditText.getEditableText().setSpan(span, this.contentEditText.getEditableText().getSpanStart(span), this.contentEditText.getEditableText().getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            this.fontColor = color;
        }
    }

    /**
     * Keeps mode and noteData's state equal.
     */
    private void setMode(String state) {
        this.mode = state;
        this.noteData.setState(state);
    }

    private SpannableStringBuilder addAutolinks(SpannableStringBuilder input, LinedEditText content) {
        // The view must hold the text for getUrls to find links, so this replaces content's text
        // with input. Offsets read from the view's copy are put on input, so both must hold the
        // same characters.
        content.setText(input);
        SpannableString sp = SpannableString.valueOf(content.getText());

        URLSpan[] spans = content.getUrls();
        for (URLSpan urlSpan : spans) {
            int start = sp.getSpanStart(urlSpan);
            int end = sp.getSpanEnd(urlSpan);
            // Empty link ranges are skipped, and a failing URL is only logged, leaving the other
            // links in place.
            if (end > start) {
                try {
                    input.setSpan(AutolinkSpan.fromUrl(urlSpan.getURL(), null), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    LogUtils.errorWithThrowable("EditNoteFragment", "---addAutolink FAILED---", e);
                }
            }
        }
        return input;
    }

    /**
     * Dismisses the dialog if it is showing and the activity is still alive
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && this.editNote != null
                && !this.editNote.isFinishing() && !this.editNote.isDestroyed()) {
            dialog.dismiss();
        }
    }

    private boolean isNeedTriggerCursor(MotionEvent event) {
        boolean z = true;
        if (isRtlLayout) {
            // In isRtlLayout the cursor triggers only in the left tenth of the screen, otherwise only
            // in the right tenth. With a width of 1080 that means x below 108, or x above 972.
            if (event.getX() >= ((double) this.context.getResources().getDisplayMetrics().widthPixels * 0.1d)) {
                z = false;
            }
        } else if (event.getX() <= ((double) this.context.getResources().getDisplayMetrics().widthPixels * 0.9d)) {
            z = false;
        }
        LogUtils.verboseIfEnabled("EditNoteFragment", "isNeedTriggerCursor=" + z);
        return z;
    }

    private void showAlarmDialog() {
        // The keyboard and any other dialogs go away before the alarm options appear.
        hideSoftInput();
        dismissAllDialogs(0);
        // With an alarm set, a two-item list offers delete (0) and change time (1). Without one,
        // the time picker opens directly after 20 ms.
        if (this.noteData.hasAlarm()) {
            // The dialog is built once and reused, and it is not shown again while already
            // showing.
            if (this.alarmDialog == null || !this.alarmDialog.isShowing()) {
                if (this.alarmDialog == null) {
                    ArrayList<String> optionsList = new ArrayList<>(2);
                    optionsList.add(this.context.getString(2131755298));
                    optionsList.add(this.context.getString(2131755501));
                    MaterialAlertDialogBuilder builder1 = new MaterialAlertDialogBuilder(this.editNote).setPositiveButton(null, null).setNegativeButton(null, null);
                    builder1.setItems(optionsList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                StatsReporter.reportCounted(EditNoteFragment.this.context, "007|004|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.valueOf (false));
                                EditNoteFragment.this.showDeleteAlarmDialog();
                                if (EditAction.ACTION_VIEW.equals(EditNoteFragment.this.mode)) {
                                    EditNoteFragment.this.alarmButtonClicked = false;
                                }
                            } else if (which == 1) {
                                StatsReporter.reportCounted(EditNoteFragment.this.context, "007|003|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.valueOf (false));
                                Intent intent = new Intent();
                                intent.setClass(EditNoteFragment.this.editNote, DateTimePickerActivity.class);
                                Bundle bundle = new Bundle();
                                // An inactive alarm is sent as -1, so the picker gets no preset
                                // time, as in the no-alarm path.
                                if (EditNoteFragment.this.noteData.isStateActive()) {
                                    bundle.putLong("alarmTimeMillis", EditNoteFragment.this.noteData.getNoteInfo().getAlarmTime());
                                } else {
                                    bundle.putLong("alarmTimeMillis", -1L);
                                }
                                bundle.putBoolean("isFromModifyClick", true);
                                intent.putExtra("alarmTime", bundle);
                                // The item click can arrive after the fragment is detached, so the
                                // activity only starts while the fragment is added.
                                if (EditNoteFragment.this.isAdded()) {
                                    EditNoteFragment.this.openActivityWithTransition(intent);
                                }
                                if (EditNoteFragment.this.mode == EditAction.ACTION_VIEW) {
                                    EditNoteFragment.this.alarmButtonClicked = false;
                                }
                            }
                        }
                    });
                    this.alarmDialog = builder1.create();
                }
                showDialogIfAlive(this.alarmDialog);
            }
        } else if (this.handler != null) {
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(EditNoteFragment.this.editNote, DateTimePickerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putLong("alarmTimeMillis", -1L);
                    intent.putExtra("alarmTime", bundle);
                    EditNoteFragment.this.openActivityWithTransition(intent);
                    if (EditNoteFragment.this.mode == EditAction.ACTION_VIEW) {
                        ReportUtils.trackEventVarargs("013|013|01|040", true, "button_style", EditNoteFragment.this.alarmButtonClicked ? "1" : "2", "edit_status", "1");
                        EditNoteFragment.this.alarmButtonClicked = false;
                    }
                }
            }, 20L);
        }
    }

    private void updateStyleButtons(SparseArray<Integer> styleAndStateArray) {
        boolean Z;
        // Key 9 drives the check button and is applied even without bottomLayout; keys 1 to 8 need
        // bottomLayout. Missing keys count as 0, meaning inactive.
        Integer checkState = styleAndStateArray.get(9, Integer.valueOf(0));
        if (checkState.intValue() == 1) {
            Z = true;
        } else {
            Z = false;
        }
        this.checkButton2.setActiveState(Z);
        if (this.bottomLayout == null) {
            return;
        }
        boolean z;
        for (int i = 1; i <= 9; i++) {
            Integer styleState = styleAndStateArray.get(i, Integer.valueOf(0));
            if (styleState.intValue() == 1) {
                z = true;
            } else {
                z = false;
            }
            switch (i) {
                case 1:
                    this.boldButton3.setActiveState(z);
                    break;
                case 2:
                    this.italicButton2.setActiveState(z);
                    break;
                case 3:
                    this.mStyleButton3.setActiveState(z);
                    break;
                case 4:
                    this.mStyleButton4.setActiveState(z);
                    break;
                case 5:
                    this.mStyleButton5.setActiveState(z);
                    break;
                case 6:
                    // Key 6 holds the font size, not an on/off state. A missing key gives 1, and
                    // -1 leaves the seek bar as it is.
                    int size = styleAndStateArray.get(i, Integer.valueOf(1)).intValue();
                    if (-1 != size && this.fontSizeSeekBar.getProgress() != size) {
                        this.fontSizeSeekBar.setProgress(size);
                    }
                    break;
                case 7:
                    this.styleButton.setActiveState(z);
                    break;
                case 8:
                    this.mStyleButton8.setActiveState(z);
                    break;
                default:
                    break;
            }

        }
    }

    private void onEnterKeyPressed() {
        int cursor = this.contentEditText.getSelectionStart();
        // An extra line break goes in when the cursor follows a part, record or arrow tag, or ends a table cell
        int partTagStart = cursor - 15;
        // Each window is exactly as long as its tag (15 for "__END_OF_PART__", 10 for
        // "__RECORD__", 2 for the arrow and its space), so contains() here means the text just
        // before the cursor ends with that tag. The window start must be above 0, so a tag that
        // begins at offset 0 is not matched.
        if (partTagStart <= 0 || !this.contentEditText.getText().toString().substring(partTagStart, cursor).contains("__END_OF_PART__")) {
            int recordTagStart = cursor - 10;
            if (recordTagStart <= 0 || !this.contentEditText.getText().toString().substring(recordTagStart, cursor).contains("__RECORD__")) {
                int arrowTagStart = cursor - 2;
                if ((arrowTagStart > 0 && this.contentEditText.getText().toString().substring(arrowTagStart, cursor).contains("\u25c0 "))
                        || TableUtils.isCursorAfterTableEnd(this.contentEditText)) {
                    LogUtils.debug("EditNoteFragment", "---contains TAG, insert [Enter Key]---");
                    this.contentEditText.getEditableText().insert(cursor, "\n");
                    cursor++;
                }
            } else {
                LogUtils.debug("EditNoteFragment", "---contains TAG, insert [Enter Key]---");
                this.contentEditText.getEditableText().insert(cursor, "\n");
                cursor++;
            }
        } else {
            LogUtils.debug("EditNoteFragment", "---contains TAG, insert [Enter Key]---");
            this.contentEditText.getEditableText().insert(cursor, "\n");
            cursor++;
        }
        // The cursor has already moved past any inserted break, so the leading margin lookup
        // starts on the new line.
        LeadingMarginSpan[] spans = this.contentEditText.getEditableText().getSpans(cursor, this.contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
        TypedSpan[] checkSpans = this.contentEditText.getEditableText().getSpans(0, this.contentEditText.length(), NotesCheckLeadingSpan.class);
        Map<String, String> map = new HashMap<>();
        map.put("status", this.checkButton2.getActiveState() ? "1" : "0");
        StatsReporter.reportCounted(this.context, "006|002|01|040", StatsReporter.MODE_ONCE, map, null, Boolean.valueOf (false));
        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "2");
        processParagraphStyleTouch(this.checkButton2, spans, checkSpans);
    }

    /**
     * Unlike dismissDialog, this does not check whether the activity is finishing.
     */
    private void dismissIfShowing(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private boolean isClickSpanBelowMargin(int position, MotionEvent event) {
        if (this.contentEditText == null || event == null) {
            return false;
        }
        Layout layout = this.contentEditText.getLayout();
        // Before the first layout pass there is nothing to compare against, so the touch counts as
        // not below.
        if (layout == null) {
            return false;
        }
        int line = layout.getLineForOffset(position);
        Rect rect = new Rect();
        layout.getLineBounds(line, rect);
        LogUtils.debug("EditNoteFragment", "isClickSpanBelowMargin,yPos:" + event.getY() + ",recordSpanRectTop:" + rect.top + ",recordSpanRectBottom:" + rect.bottom);
        // True when the touch lies more than 10 px plus 16 dp below the bottom of the line holding
        // position. At density 3 that is rect.bottom + 58 px.
        if (event.getY() > rect.bottom + 10 + NotesStaticUtils.dpToPxInt(this.context, 16)) {
            LogUtils.verboseIfEnabled("EditNoteFragment", "return true;");
            return true;
        }
        LogUtils.verboseIfEnabled("EditNoteFragment", "return false;");
        return false;
    }

    private void setNotesSelection(int position) {
        try {
            // Offsets outside 0..length are ignored; length itself is allowed, for a caret at the
            // end.
            if (position >= 0 && position <= this.contentEditText.getText().length()) {
                this.contentEditText.setSelection(position);
            }
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment", "---setNotesSelection FAILED!---" + e);
            e.printStackTrace();
        }
    }

    private void refreshEditorState() {
        // This only acts when this fragment's note type matches editNote's position.
        if (this.noteData.getType() != this.editNote.getPosition()) {
            return;
        }
        if (EditorUtils.isNoteEmpty(this.noteData.getNoteInfo(), this.contentEditText, this.titleEditText)) {
            this.editNote.enableTitleSaveButton();
        } else {
            this.editNote.disableTitleSaveButton();
        }
    }

    // Puts checkbox images and leading margins on checklist markers
    private SpannableStringBuilder applyCheckSpans(SpannableStringBuilder input) {
        // Notes with a voice path are returned unchanged. If reading the path throws, the markers
        // are styled anyway.
        try {
            if (this.noteData.getNoteInfo().getFontStyle() != null) {
                return input;
            }
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment", "---FONT_STYLE_POSITION DOES NOT EXISTS!---");
        }
        Pattern p = Pattern.compile(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY);
        String inputInStr = input.toString();
        Matcher bulletMatcher = p.matcher(input);
        Bitmap checkedBitmap = getCheckboxBitmap(true);
        Bitmap unCheckedBitmap = getCheckboxBitmap(false);
        // The leading margin width is the checkbox bitmap width plus bulletIndent, e.g. 48 + 12 =
        // 60 px.
        int bulletWidth = checkedBitmap.getWidth() + this.bulletIndent;
        while (bulletMatcher.find()) {
            int nCurStart = bulletMatcher.start();
            // This is -1 when the marker is on the last line, and the spans then run to the end of
            // the text.
            int nNextLineStart = inputInStr.indexOf("\n", nCurStart);
            if (NoteInfo.BULLET_FILLED.equals(bulletMatcher.group())) {
                // The image span covers only the marker (SPAN_EXCLUSIVE_EXCLUSIVE). The margin
                // spans the line as SPAN_INCLUSIVE_INCLUSIVE, so text typed at either edge keeps
                // the indent. Checked lines also get a strike-through as SPAN_EXCLUSIVE_INCLUSIVE.
                input.setSpan(new AlignedImageSpan(this.editNote, checkedBitmap, 1), nCurStart, bulletMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (nNextLineStart > nCurStart) {
                    input.setSpan(new NotesCheckLeadingSpan(this.bulletIndent, bulletWidth), nCurStart, nNextLineStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    input.setSpan(new StrikeThroughSpan(), nCurStart, nNextLineStart, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    input.setSpan(new NotesCheckLeadingSpan(this.bulletIndent, bulletWidth), nCurStart, inputInStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    input.setSpan(new StrikeThroughSpan(), nCurStart, inputInStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                input.setSpan(new AlignedImageSpan(this.editNote, unCheckedBitmap, 1), nCurStart, bulletMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (nNextLineStart > nCurStart) {
                    input.setSpan(new NotesCheckLeadingSpan(this.bulletIndent, bulletWidth), nCurStart, nNextLineStart, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    input.setSpan(new NotesCheckLeadingSpan(this.bulletIndent, bulletWidth), nCurStart, inputInStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return input;
    }

    private boolean isNoteEditable() {
        return this.editNote != null && this.editNote.isCurrentFragmentShowing(this);
    }

    private void setNotesSelectionRange(int start, int end) {
        try {
            // This needs 0 ≤ start ≤ end ≤ length. Anything else leaves the selection as it is.
            if (start >= 0 && start <= end && end <= this.contentEditText.getText().length()) {
                this.contentEditText.setSelection(start, end);
            }
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment", "---setNotesSelection FAILED 2!---" + e);
            e.printStackTrace();
        }
    }

    /**
     * Applies the result of a doodle (tuya) edit
     *
     * @param data intent carrying the tuya path and its flags
     */
    private void handleTuyaResult(Intent data) {
        // The lock is set before the result is read, and no path here clears it.
        setNoteLocked(true);
        LogUtils.debug("EditNoteFragment", "updateTuya, mState=" + this.mode);

        String tuyaSrc = data.getStringExtra("tuya");
        boolean isEmpty = data.getBooleanExtra("isEmpty", false);
        LogUtils.debug("EditNoteFragment", "updateTuya, tuyaPath=" + tuyaSrc + ", isEmpty=" + isEmpty);
        // This is recorded even when no path comes back. saveNote later writes it through
        // setTrashed.
        this.tuyaChanged = data.getBooleanExtra("isChange", false);
        if (tuyaSrc != null && !tuyaSrc.equals("") && !TextUtils.isEmpty(tuyaSrc)) {
            // An empty doodle removes its image from the text instead of refreshing it.
            if (isEmpty) {
                String content = this.contentEditText.getText().toString();
                if (!"".equals(tuyaSrc)) {
                    tuyaSrc = tuyaSrc.substring(tuyaSrc.indexOf("IMG"), tuyaSrc.length());
                    LogUtils.debug("EditNoteFragment", "---replace tuyaPath to empty=" + tuyaSrc);
                    // In view mode the editor switches to edit at the name's offset minus 15
                    // first. The replace then removes the name plus 15 characters on each side,
                    // using offsets from content, which was read before that switch.
                    viewToEdit(this.mode == EditAction.ACTION_VIEW ? content.indexOf(tuyaSrc) - 15 : 0, true);
                    this.contentEditText.getEditableText().replace(content.indexOf(tuyaSrc) - 15, content.indexOf(tuyaSrc) + tuyaSrc.length() + 15, "");
                }
                this.clickHandled = false;
                return;
            }

            String tuyaPath = null;
            File file = new File(tuyaSrc);
            String[] singleImageNameAndPath = null;
            String fileName = ImageSpanLoader.getFileName(tuyaSrc);
            if (fileName != null) {
                singleImageNameAndPath = this.pictureHelper.resolveThumbPaths(fileName);
            }
            String nameAddPath = singleImageNameAndPath != null ? singleImageNameAndPath[0] : null;
            String path = singleImageNameAndPath != null ? singleImageNameAndPath[1] : null;
            // The helper's stored path is preferred only when both its name and path are
            // non-blank. Otherwise the path from the result is used.
            if (nameAddPath == null || TextUtils.isEmpty(nameAddPath.trim()) || path == null || TextUtils.isEmpty(path)) {
                tuyaPath = tuyaSrc;
            } else {
                tuyaPath = path;
            }
            // Dropping the cached bitmap makes the image reload from the updated file.
            BitmapCacheHelper.getInstance(this.context).removeBitmap(ImageSpanLoader.getFileName(tuyaPath));
            LogUtils.debug("EditNoteFragment", "update(): tuyaPath=" + tuyaPath);
            new NoteAttribute(1, null, 2).attrGuid = file.getName().toString();
            if (this.tuyaChanged && EditAction.ACTION_VIEW.equals(this.mode)) {
                resetSpanState();
            }
            refreshEditorState();
        }
    }

    private boolean onTableTouch(View v, MotionEvent event) {
        // Touches outside a table, or when the scroll view can't take table touches, return false
        // so the normal handlers run. touchInTable follows whether the current touch is on a
        // table.
        if (!this.scrollView.canScrollTable()) {
            return false;
        }
        TableSpan tableSpan = findTableSpanAt(event);
        if (tableSpan == null) { // not in a table
            this.touchInTable = false;
            return false;
        }
        this.touchInTable = true;

        // touch event occurs in table

        int yPoint = (int) event.getY();
        int xPoint = (int) event.getX();
        // getAction() is not masked, so pointer down and up events from a second finger fall to
        // default.
        switch (event.getAction()) {
            //手指按下
            case MotionEvent.ACTION_DOWN:
                this.touchDownX = xPoint;
                this.touchDownY = yPoint;
                break;
            //手指移动
            case MotionEvent.ACTION_MOVE: {
                float deltaY = yPoint - this.touchDownY;
                float deltaX = xPoint - this.touchDownX;
                // A mostly vertical move lets the scroll view's parents intercept the gesture. A
                // horizontal one keeps them out so the table gets the swipe.
                if (Math.abs(deltaX) < Math.abs(deltaY)) {
                    this.scrollView.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    // In view mode the pager is also stopped for swipes above the table's bottom
                    // edge. ACTION_UP and ACTION_CANCEL turn it back on, so both branches must
                    // stay paired.
                    if (EditAction.ACTION_VIEW.equals(getState()) && yPoint <= tableSpan.getBottomY()) {
                        this.editNote.disablePagerScroll();
                    }
                    this.scrollView.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            //手指抬起
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (EditAction.ACTION_VIEW.equals(getState())) {
                    this.editNote.enablePagerScroll();
                }
                this.touchInTable = false;
                break;
            default:
                break;
        }

        // The table span sees every event that reaches this point, and its result is returned.
        return tableSpan.onTouch(v, event);
    }

    private boolean isDiskSpaceAvailable(int mediaType) {
        String filePath = FileUtils.getInstance(this.context).getMusicRootPath();
        // Unmounted storage shows a snackbar and fails without checking space.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(this.context.getString(2131755364));
            return false;
        }
        // At least 2 MiB (2 × 1024 × 1024) must be free, or 5 MiB for mediaType 4. Space is always
        // measured on the music root path, whatever the media type.
        int minlimitSize = 2097152;
        if (mediaType == 4) {
            minlimitSize = 5242880;
        }
        if (FileUtils.getAvailableSize(filePath) >= minlimitSize) {
            return true;
        }
        LogUtils.debug("EditNoteFragment", "isDiskAvailable()---AvailableSize：" + FileUtils.getAvailableSize(filePath));
        NotesStaticUtils.sendLowMemoryWarning(this.editNote, mediaType);
        return false;
    }

    private void addTableRow(View tableRow, int index) {
        LinedEditText lastItem = (LinedEditText) tableRow.findViewById(2131296744);
        updateTextSize();
        ViewGroup.LayoutParams info = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Created on first use from whatever child has focus, so it may hold no content until set
        // below.
        if (this.focusState == null) {
            this.focusState = new CursorHolder();
        }
        CharSequence content;
        // A negative index appends the row and puts the caret at the end of its text. Otherwise
        // the row is inserted at index, and the stored cursor position is kept.
        if (index < 0) {
            content = lastItem.getText().toString();
            this.contentContainer.addView(tableRow, info);
            lastItem.setOnTouchListener(this.touchListener);
            lastItem.setOnLongClickListener(this.longClickListener);
            lastItem.addTextChangedListener(this.textWatcher);
            lastItem.setSelection(content.length());
            this.focusState.setContent(lastItem);
            this.focusState.setCursorPosition(content.length());
        } else {
            this.contentContainer.addView(tableRow, index, info);
            lastItem.setOnTouchListener(this.touchListener);
            lastItem.setOnLongClickListener(this.longClickListener);
            lastItem.addTextChangedListener(this.textWatcher);
            lastItem.append("");
            this.focusState.setContent(lastItem);
        }

        // Only edit and add modes let the row take focus and show a caret. Any other mode makes it
        // unfocusable.
        if (EditAction.ACTION_EDIT.equals(this.mode) || EditAction.ACTION_ADD.equals(this.mode)) {
            if (this.focusState.getContent() != null) {
                this.focusState.getContent().setCursorVisible(true);
                this.focusState.getContent().setFocusableInTouchMode(true);
                this.focusState.getContent().setFocusable(true);
                this.focusState.getContent().requestFocus();
            }
        } else if (this.focusState.getContent() != null) {
            this.focusState.getContent().setCursorVisible(false);
            this.focusState.getContent().setFocusableInTouchMode(false);
            this.focusState.getContent().setFocusable(false);
        }
    }

    void saveNote(boolean needsSaveToCloud) {
        // The title is updated before the content is read.
        updateNoteTitle();
        if (this.contentEditText != null) {
            Editable content;
            try {
                // The save works on a copy of the text, so refreshSpans and buildStyleString don't
                // touch the live editor. If copying fails, nothing is saved.
                content = Editable.Factory.getInstance().newEditable(this.contentEditText.getEditableText());
            } catch (Exception ex) {
                LogUtils.error("EditNoteFragment", "doHelpSave exception, " + ex.toString());
                return;
            }
            // Content is stored as plain text, and styling goes in through setFontStyle.
            this.noteData.getNoteInfo().setContent(content.toString());
            this.noteData.getNoteInfo().setUri(this.noteUri);
            this.noteData.getNoteInfo().setTrashed(this.tuyaChanged);
            this.noteData.getNoteInfo().setReadOnly(this.checkChanged);
            this.noteData.getNoteInfo().setPictures(this.imagePaths);

            refreshSpans(content);

            this.noteData.setState(this.mode);
            this.noteData.setFontStyle(buildStyleString(-1, -1, content));
            this.noteData.doSave(needsSaveToCloud);
            return;
        }
        LogUtils.error("EditNoteFragment", "doSave mContent is empty");
    }
    private static final String TAG = "EditNoteFragment";
    private static final int MAX_ATTACHMENT_COUNT = 50;
    private ImageBt boldButton;
    private ImageBt italicButton;
    private ImageBt boldButton2;
    private FinishReceiver finishReceiver;
    private TextView labelView;
    private TextView statusView;
    private ImageBt deleteButton2;
    private View rootView;
    private TextViewNumber numberView;
    private LinearLayout toolLayout;
    private boolean pendingFlag = false;
    private boolean isDarkToolbar = false;
    private boolean handledFlag = false;
    private boolean isExiting = false;

    /**
     * 获取编辑框高度异常，需要对内容进行判断，判断是否为长截图裁剪的超高图片
     *
     * @return true if the content is exceeding limitation.
     */
    private boolean isContentHeightExceeded() {
        // With no editor the content counts as exceeded, so callers take the limited path.
        if (null == contentEditText) {
            LogUtils.error(TAG, "Edittext height content is empty!");
            return true;
        }
        // A ratio of 0 means the ratios are not set up yet. Initialize them before the threshold
        // below uses them.
        if (0.0f == NotesStaticUtils.sRatioEditToShare) {
            NotesStaticUtils.initRatios(context);
        }
        EmptyImageSpan[] imageSpans = contentEditText.getEditableText().getSpans(0,
                contentEditText.getEditableText().length(), EmptyImageSpan.class);
        int heightDiff = 0;
        for (EmptyImageSpan emptyImageSpan : imageSpans) {
            // Only cropped images add height. Each adds its decoded height minus
            // sMaxLongShotHeight, i.e. the part cut off on screen. For example, an image decoded
            // at 5000 px with a 4000 px maximum adds 1000 px.
            if (emptyImageSpan.isCropped()) {
                BitmapFactory.Options options;
                String filePath = FileUtils.getInstance(context).getPhotoFilePath(".vivoNotes");
                String recordName = emptyImageSpan.getSourceName();
                // A gallery thumbnail name is mapped to the full gallery file, so the height
                // measured is that of the original image.
                if (recordName.contains("_gallery")) {
                    recordName = recordName.replace("_gallery_thumb", "_gallery");
                }
                String path = new File(filePath, recordName).getAbsolutePath();
                options = NotesStaticUtils.getBitmapOptions(path, (int) NotesStaticUtils.sContentWidth);
                // An image that cannot be decoded, or has no height, adds nothing to the
                // difference.
                if (options != null && options.outHeight > 0) {
                    heightDiff += options.outHeight - NotesStaticUtils.sMaxLongShotHeight;
                    LogUtils.debug(TAG, "--LinedEditText Height ExceedLimit-- spanName= " + emptyImageSpan.getSourceName()
                            + " options= " + options.outHeight);
                } else {
                    LogUtils.debug(TAG, "--heightExceedLimit-- : image width < 0" + emptyImageSpan.getSourceName());
                }
            }
        }

        LogUtils.debug(TAG, "--LinedEditText Height ExceedLimit-- :" + (contentEditText.getHeight() + heightDiff));
        // The limit is a dimension scaled by sRatioEditToShare. For example, a 2000 px dimension
        // with a ratio of 1.5 gives a 3000 px limit. Equal height is not exceeded.
        if (contentEditText.getHeight() + heightDiff > (int) (context.getResources()
                .getDimensionPixelSize(2131166125) * NotesStaticUtils.sRatioEditToShare)) {
            return true;
        }
        return false;
    }

    private void applySpanColorIndex(int spanColor) {
        if (null == contentEditText) {
            LogUtils.debug(TAG, "mContent is null, return");
            return;
        }
        // Nothing is done for an unchanged color, so repeated theme calls do not rewrite every
        // span.
        if (spanColor == currentSpanColor) {
            return;
        }
        RecordSpan[] recordSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan recordSpan : recordSpans) {
            if (recordSpan != null) {
                RecordInfo recordInfo = recordSpan.getRecord();
                if (recordInfo != null) {
                    recordInfo.themeType = spanColor;
                    recordSpan.setRecord(recordInfo);
                    // Each record span stops animating and is set again over startOffset to
                    // startOffset plus the record tag length. Setting an attached span again moves
                    // it and redraws it with the new color index.
                    recordSpan.setAnimating(false);
                    String record = getRecordTag();

                    contentEditText.getEditableText().setSpan(recordSpan, recordInfo.startPos,
                            recordInfo.startPos + record.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        // The current color is stored even when the text holds no record spans.
        currentSpanColor = spanColor;
    }

    private SpannableStringBuilder addSearchHighlight(SpannableStringBuilder spannableStringBuilder, EditText editText) {
        String searchWordText = editNote.getIntent().getStringExtra("searchText");
        // An empty search text must return here. indexOf with an empty needle matches at
        // startIndex every time, so the loop below would never advance or end.
        if (TextUtils.isEmpty(searchWordText)) {
            return spannableStringBuilder;
        }
        if (!TextUtils.isEmpty(spannableStringBuilder.toString())) {
            LogUtils.debug(TAG, "---addHighlight---");

            int lastIndex;
            int startIndex = 0;
            do {
                // The match ignores case by upper-casing both strings on every pass. startIndex
                // moves past the previous hit, so hits never overlap.
                lastIndex = spannableStringBuilder.toString().toUpperCase().indexOf(searchWordText.toUpperCase(), startIndex);
                if (lastIndex != -1 ) {
                    startIndex = lastIndex + searchWordText.length();
                    Spannable spannableString = SpannableString.valueOf(editText.getText());
                    URLSpan[] urlSpans = editText.getUrls();
                    // A hit that starts inside a link has its start moved to the link end. A hit
                    // that ends inside a link has its end pulled back to the link start. Link
                    // offsets come from the editor, so they are assumed to line up with the
                    // builder's text.
                    for (URLSpan urlSpan : urlSpans) {
                        int start = spannableString.getSpanStart(urlSpan);
                        int end = spannableString.getSpanEnd(urlSpan);
                        if (end > start) {
                            if (lastIndex >= start && lastIndex <= end) {
                                lastIndex = end;
                            } else if (startIndex >= start && startIndex <= end) {
                                startIndex = start;
                            }
                        }
                    }
                    // Color is applied only when the adjusted range is still non-empty and fits in
                    // the builder. A hit lying wholly inside a link ends up with lastIndex >=
                    // startIndex and stays uncolored.
                    if (lastIndex >= 0 && lastIndex < startIndex && startIndex <= spannableStringBuilder.length()) {
                        spannableStringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(NotesStaticUtils.sIsApi33Allowed ?
                                        2131099772 : 2131099771)),
                                lastIndex, startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } while (lastIndex != -1 );
        }
        return spannableStringBuilder;
    }

    private void resetSpanState() {
        saveNote(false);
    }

    private boolean isMotionOnSpanLine(int position, MotionEvent event) {
        if (null != contentEditText && null != event) {
            Layout layout = contentEditText.getLayout();
            if (null == layout) {
                return false;
            }
            // True only when the event's y lies within the bounds of the line holding position,
            // edges included. With no layout yet it is false.
            int line = layout.getLineForOffset(position);
            Rect recordSpanRect = new Rect();
            layout.getLineBounds(line, recordSpanRect);
            LogUtils.debug(TAG, "isMoveRecordSpan,yPos:" + event.getY() + ",recordSpanRectTop:" + recordSpanRect.top + ",recordSpanRectBottom:" + recordSpanRect.bottom);
            if (event.getY() < recordSpanRect.top || event.getY() > recordSpanRect.bottom) {
                LogUtils.verboseIfEnabled(TAG, "return false;");
                return false;
            } else {
                LogUtils.verboseIfEnabled(TAG, "return true;");
                return true;
            }
        } else {
            return false;
        }
    }

    private void addLoadingImageSpans() {
        // The index starts at 1 and is increased once per match, including matches whose span is
        // null or whose creation throws.
        int i = 1;
        EmptyImageSpan photoSpan;
        Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(noteData.getNoteInfo().getContent());
        while (matcher.find()) {
            try {
                // The delimiters are stripped before the name goes to the loader. The span itself
                // covers the whole match, delimiters included. Offsets come from the stored note
                // content, so that content must equal the editor text.
                photoSpan = pictureHelper.getImageSpan(matcher.group().replaceAll("__END_OF_PART__", ""), i++);
                if (photoSpan != null) {
                    LogUtils.debug(TAG, " i = " + i + "  photoSpan = " + photoSpan.getSourceName());
                    contentEditText.getEditableText().setSpan(photoSpan, matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (LanguageUtils.isSimplifiedChinese()) {
                    contentEditText.getEditableText().setSpan(new AlignedImageSpan(context,
                                    BitmapFactory.decodeResource(context.getResources(), 2131231256)),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    contentEditText.getEditableText().setSpan(new AlignedImageSpan(context,
                                    BitmapFactory.decodeResource(context.getResources(), 2131231257)),
                            matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
                // One failing picture is logged and reported with the text length, and the loop
                // goes on to the next match. The length is -1 when there is no editor.
                LogUtils.error(TAG, "<addLoadingImageSpan> Exception e: " + e);
                e.printStackTrace();
                int lenth = -1;
                if (null != contentEditText) {
                    lenth = contentEditText.length();
                }
                ReportUtils.reportCode(406, "addLoadingImageSpan error, text length: "
                        + lenth + ", Exception: " + ReportUtils.getErrorMessage(e));
            }

        }
    }

    /**
     * After this returns false, activeRecordSpan is always null. It stays set only when a span
     * with a matching record name is still in the text.
     */
    private boolean isCurrentSpanPresent() {
        if (null == contentEditText) {
            activeRecordSpan = null;
            return false;
        }
        RecordSpan[] spans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        if (0 == spans.length) {
            activeRecordSpan = null;
            return false;
        }
        int index;
        for (index = 0; index < spans.length; index++) {
            RecordSpan span = spans[index];
            if (null != activeRecordSpan && activeRecordSpan.getRecordName() == span.getRecordName()) {
                break;
            }
        }
        if (index == spans.length) {
            activeRecordSpan = null;
            return false;
        }
        return true;
    }

    private void setScrollMargins(int top, int bottom) {
        LogUtils.debug(TAG, "<setScrollMargin> top:" + top + ", bottom:" + bottom);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        // A negative argument leaves that margin as it is. For example, (-1, 0) resets only the
        // bottom margin.
        if (top >= 0) {
            params.topMargin = top;
        }
        if (bottom >= 0) {
            params.bottomMargin = bottom;
        }
        scrollView.setLayoutParams(params);
    }

    private void handleSpanUpdate(RecordInfo recordInfo) {
        spanHelper.addNotExistRecordSpan(recordInfo);
    }

    private boolean checkImageLimit(int count) {
        // Counts image markers in the current editor text, ignoring case. The non-greedy pattern
        // counts adjacent markers separately.
        String text = contentEditText.getText().toString();
        String regex = "__END_OF_PART__IMG_.*?__END_OF_PART__";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        attachmentCount = 0;

        while (matcher.find()) {
            attachmentCount++;
        }
        // At 50 images or more a tip is shown and insertion is refused. Below that, the answer
        // depends on free disk space for count items. attachmentCount keeps the last count taken.
        if (attachmentCount >= MAX_ATTACHMENT_COUNT) {
            String tip = context.getString(2131755498, MAX_ATTACHMENT_COUNT);
            ActivityTracker.showSnackbar(tip);
            return false;
        }
        return isDiskSpaceAvailable(count);
    }

    private void setSkinBackground(int color) {
        LogUtils.debug(TAG, "setSkinBackground() color: " + color);
        switch (color) {
            case 1:
                noteData.setColor(1);
                colorLayout.setBackgroundResource(2131231513);
                break;
            case 3:
                noteData.setColor(3);
                colorLayout.setBackgroundResource(2131231512);
                break;
            case 4:
                noteData.setColor(4);
                colorLayout.setBackgroundResource(2131231246);
                break;
            case 5:
                noteData.setColor(5);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    extraLayout.setBackgroundResource(2131231518);
                } else {
                    extraLayout.setBackgroundResource(2131231516);
                }
                break;
            case 6:
                noteData.setColor(6);
                extraLayout.setBackgroundResource(2131231523);
                break;
            case 7: {
                noteData.setColor(7);
                extraLayout.setBackgroundResource(2131231514);
                centerIcon.setBackgroundResource(2131231524);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) centerIcon.getLayoutParams();
                params.bottomMargin = defaultBottomMargin;
                centerIcon.setLayoutParams(params);
                break;
            }
            case 8:
                noteData.setColor(8);
                extraLayout.setBackgroundResource(2131231513);
                imageView.setBackgroundResource(2131231532);
                backgroundImage.setBackgroundResource(2131231528);
                centerIcon.setBackgroundResource(2131231527);
                break;
            case 9:
                noteData.setColor(9);
                backgroundImage.setBackgroundResource(2131231522);
                centerIcon.setBackgroundResource(2131231521);
                break;
            case 10:
                noteData.setColor(10);
                extraLayout.setBackgroundResource(2131231534);
                break;
            case 11:
                noteData.setColor(11);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    extraLayout.setBackgroundResource(2131231519);
                } else {
                    extraLayout.setBackgroundResource(2131231517);
                }
                LogUtils.debug(TAG, "--set white");
                break;
            case 12:
                noteData.setColor(12);
                extraLayout.setBackgroundResource(2131231510);
                break;
            case 13:
                noteData.setColor(13);
                extraLayout.setBackgroundResource(2131231509);
                break;
            case 14:
                noteData.setColor(14);
                extraLayout.setBackgroundResource(2131231511);
                break;
            case 15:
                noteData.setColor(15);
                extraLayout.setBackgroundResource(2131231508);
                break;
            // Any color not listed, including 2, is stored as 5 and gets the style of 5.
            default:
                noteData.setColor(5);
                if (NotesStaticUtils.sIsApi33Allowed) {
                    extraLayout.setBackgroundResource(2131231518);
                } else {
                    extraLayout.setBackgroundResource(2131231516);
                }
                break;
        }
    }

    private void showInsertMenu(View v) {
        // The limit and disk checks run before the dialog, so a full note never opens the menu.
        if (!checkImageLimit(2)) {
            return;
        }
        if (null != configDialog && configDialog.isShowing()) {
            return;
        }
        // The dialog is built once and reused. Its item ids 0 to 2 go to popupMenuListener, and
        // its icons follow the API flag as it was when the dialog was first built.
        if (null == configDialog) {
            List<BottomSheetListDialog.BottomSheetItem> items = new ArrayList<>();
            if (NotesStaticUtils.sIsApi33Allowed) {
                items.add(new BottomSheetListDialog.BottomSheetItem(0, context.getString(2131755162), 2131232070));
                items.add(new BottomSheetListDialog.BottomSheetItem(1, context.getString(2131755705), 2131232072));
                items.add(new BottomSheetListDialog.BottomSheetItem(2, context.getString(2131755926), 2131232074));
            } else {
                items.add(new BottomSheetListDialog.BottomSheetItem(0, context.getString(2131755162), 2131232069));
                items.add(new BottomSheetListDialog.BottomSheetItem(1, context.getString(2131755705), 2131232071));
                items.add(new BottomSheetListDialog.BottomSheetItem(2, context.getString(2131755926), 2131232073));
            }
            configDialog = new BottomSheetListDialog(editNote, items, popupMenuListener);
        }
        showDialogIfAlive(configDialog);
    }

    private void setToolbarTheme(int color) {
        // In night mode color 5 is shown with the dark toolbar of 9. Only 9 turns the dark toolbar
        // on. The light branch gives 5 its own bar background.
        if ((NotesStaticUtils.isDarkMode(context)) && (5 == color)) {
            color = 9;
        }

        if (color == 9) {
            isDarkToolbar = true;
            undoButton.setImageResource(2131231651);
            checkButton2.setImageResource(2131231571);
            boldButton.setImageResource(2131231635);
            italicButton.setImageResource(2131231574);
            boldButton2.setImageResource(2131231582);
            decryptButton.setImageResource(2131231602);
            listButton.setImageResource(2131231605);
            fontButton.setImageResource(2131231627);
            deleteButton.setImageResource(2131231574);
            checkButton.setImageResource(2131231645);
            imageTextButton.setImageResource(2131231615);
            recordButton.setImageResource(2131231637);
            deleteButton2.setImageResource(2131231631);
            bottomBar2.setBackgroundResource(2131231679);
            alignLayout.setBackgroundResource(2131231679);
            // The extra and camera buttons may be absent, so they are null-checked. All other
            // buttons must exist.
            if (null != extraButton) {
                extraButton.setImageResource(2131231627);
            }
            if (null != cameraButton) {
                cameraButton.setImageResource(2131231640);
            }
            int color1 = context.getResources().getColor(2131100528, null);
            checkButton.setTextColor(color1);
            decryptButton.setTextColor(color1);
            boldButton2.setTextColor(color1);
            fontButton.setTextColor(color1);
            undoButton.setTextColor(color1);
            italicButton.setTextColor(color1);
            boldButton.setTextColor(color1);
            deleteButton.setTextColor(color1);
            imageTextButton.setTextColor(color1);
            recordButton.setTextColor(color1);
            listButton.setTextColor(color1);
            deleteButton2.setTextColor(color1);
            if (null != extraButton) {
                extraButton.setTextColor(color1);
            }
            if (null != cameraButton) {
                cameraButton.setTextColor(color1);
            }
        } else {
            isDarkToolbar = false;
            undoButton.setImageResource(2131231650);
            checkButton2.setImageResource(2131231570);
            boldButton.setImageResource(2131231633);
            italicButton.setImageResource(2131231572);
            boldButton2.setImageResource(2131231581);
            decryptButton.setImageResource(2131231601);
            listButton.setImageResource(2131231604);
            fontButton.setImageResource(2131231626);
            deleteButton.setImageResource(2131231572);
            checkButton.setImageResource(2131231644);
            imageTextButton.setImageResource(2131231614);
            recordButton.setImageResource(2131231636);
            deleteButton2.setImageResource(2131231643);
            if (5 == color) {
                bottomBar2.setBackgroundResource(2131231678);
                alignLayout.setBackgroundResource(2131231678);
            } else {
                bottomBar2.setBackgroundResource(2131231677);
                alignLayout.setBackgroundResource(2131231677);
            }
            if (null != extraButton) {
                extraButton.setImageResource(2131231626);
            }
            if (null != cameraButton) {
                cameraButton.setImageResource(2131231639);
            }
            int color1 = context.getResources().getColor(2131100496, null);
            checkButton.setTextColor(color1);
            decryptButton.setTextColor(color1);
            boldButton2.setTextColor(color1);
            fontButton.setTextColor(color1);
            undoButton.setTextColor(color1);
            italicButton.setTextColor(color1);
            boldButton.setTextColor(color1);
            deleteButton.setTextColor(color1);
            imageTextButton.setTextColor(color1);
            recordButton.setTextColor(color1);
            listButton.setTextColor(color1);
            deleteButton2.setTextColor(color1);
            if (null != extraButton) {
                extraButton.setTextColor(color1);
            }
            if (null != cameraButton) {
                cameraButton.setTextColor(color1);
            }
        }
    }

    /**
     * 照相拍照完成处理
     */
    private void handleCameraResult() {
        LogUtils.debug(TAG, "onActivityResult  REQUEST_CAMARA = mPhotoPath=" + photoPath);
        // Snapshot the path before queuing the thumbnail task, because photoPath is overwritten a
        // few lines below with the photo directory. The worker must see the file path that was
        // current here.
        final String photoPathSnapshot = photoPath;
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                NotesStaticUtils.createThumbPictures(context, photoPathSnapshot);
            }
        });
        EmptyImageSpan emptyImageSpan = pictureHelper.createImageSpan(photoPath, 2, 8);
        // From here on photoPath holds the photo directory, not the taken file. The File below is
        // rebuilt from this directory plus the span's source name. When the directory is null
        // nothing is inserted, but the thumbnail task already queued still runs.
        photoPath = pictureHelper.getBasePath();
        String str = "";
        Editable editable = contentEditText.getEditableText();
        int index = contentEditText.getSelectionStart();
        if (photoPath == null) {
            return;
        }

        SpannableString ss;
        if (emptyImageSpan != null) {
            File file = new File(photoPath, emptyImageSpan.getSourceName());
            if (!file.exists()) {
                return;
            }
            int realIdx = index;
            int start = 1;
            int end = 0;
            boolean isNextLineFlg = false;
            //前方是回车换行
            if ((index - 1 >= 0) && ("\n".equals(contentEditText.getText().toString().substring(index - 1, index)))) {
                str = "__END_OF_PART__" + file.getName() + "__END_OF_PART__" + "\n";
                isNextLineFlg = true;
            }
            if (isNextLineFlg) {
                start = 0;
                // Worked numbers: a file name of 5 chars gives str = 15 + 5 + 15 + 1 = 36 chars.
                // That makes start 0 and end 35, so the span covers both delimiters but not the
                // trailing newline.
                end = str.length() + start - 1;
                ss = new SpannableString(str);
            } else {
                str = "\n" + "__END_OF_PART__" + file.getName() + "__END_OF_PART__"
                        + "\n";
                // Here str also has a leading newline, so the same name gives 37 chars. Then start
                // is 1 and end = 37 + 1 - 2 = 36, so the span covers indices 1 to 35 and skips
                // both newlines.
                end = str.length() + start - 2;
                ss = new SpannableString(str);
                // 避免光标位于回车前端
                realIdx = index + 1;
            }
            ss.setSpan(emptyImageSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Inserts at the live selection start. A negative selection means the editor has no
            // cursor, so the marker is appended at the end of the text.
            if (contentEditText.getSelectionStart() >= 0) {
                LogUtils.debug(TAG, "---insert [Enter Key] 3=" + str + "---"+ "SelectionStart="+ contentEditText.getSelectionStart());
                editable.insert(contentEditText.getSelectionStart(), ss);

            } else {
                LogUtils.debug(TAG, "---insert [Enter Key] 4=" + str + "---");
                editable.insert(contentEditText.getText().length(), ss);
            }
            // For the leading-newline case realIdx is one past the original cursor. That is the
            // first character of the inserted marker line.
            clearCurrentParagraphSpan(realIdx, realIdx);
        } else {
            // No span could be built for the photo, so a placeholder bitmap is added instead. The
            // bitmap is chosen by UI language.
            if (LanguageUtils.isSimplifiedChinese()) {
                LogUtils.debug(TAG, "emptyImageSpan2 == null" + "mPhotoPath="+photoPath);
                addPictureSpans(ImageSpanLoader.getFileName(photoPath), BitmapFactory.decodeResource(getResources(), 2131231256));
                TraceLogger.logEvent("NotesAddPictureFormCarmera", "NullPointerException");
            } else {
                LogUtils.debug(TAG, "emptyImageSpan2 == null" + "mPhotoPath="+photoPath);
                addPictureSpans(ImageSpanLoader.getFileName(photoPath), BitmapFactory.decodeResource(getResources(), 2131231257));
                TraceLogger.logEvent("NotesAddPictureFormCarmera", "NullPointerException");
            }
        }
    }

    private void enableAllButtons() {
        LogUtils.debug(TAG, "==enableAllButton==");
        // With more than one child in the container, save is always enabled. In edit or add mode
        // it is disabled only when both the body and the title are empty. If there is no focus
        // content, the save button is left as it was.
        if (contentContainer.getChildCount() > 1) {
            editNote.enableTitleSaveButton();
        } else if (EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_ADD.equals(mode)) {
            if (null != focusState && null != focusState.getContent()) {
                if (focusState.getContent().getText().length() <= 0
                        && 0 >= titleEditText.getText().length()) {
                    editNote.disableTitleSaveButton();
                } else {
                    editNote.enableTitleSaveButton();
                }
            }
        } else {
            editNote.enableTitleSaveButton();
        }
        dateView.setEnabled(true);
        bottomBar.setEnabled(true);
        backIcon.setEnabled(true);
        colorLayout.setEnabled(true);
        fontButton.setClickable(true);
        boldButton2.setClickable(true);
        decryptButton.setClickable(true);
        italicButton.setEnabled(true);
        deleteButton.setClickable(true);
        checkButton.setClickable(true);
        checkButton.setClickable(true);
    }

    private boolean isTapAtLineEnd(float x, float y, int currentOffset, int beforeEditNoteOffset) {
        // All three conditions must hold. The tap is beyond 85% of screen width (over 918 px on a
        // 1080 px screen), isRtlLayout is set, and the previous offset is exactly one past the
        // current one. Only then is y compared to the line bounds.
        boolean isScreenWide = x > context.getResources().getDisplayMetrics().widthPixels * 0.85;
        boolean isRtl = isRtlLayout;
        boolean isNextOffsetCloseFlag = beforeEditNoteOffset - currentOffset == 1;
        if (isScreenWide && isRtl && isNextOffsetCloseFlag) {
            Layout layout = contentEditText.getLayout();
            if (null == layout) {
                return false;
            }
            int line = layout.getLineForOffset(currentOffset);
            Rect bounds = new Rect();
            layout.getLineBounds(line, bounds);
            // True only when y is more than 30 px below the bottom of the line holding
            // currentOffset.
            if (y > bounds.bottom + 30) {
                return true;
            }
        }
        return false;
    }
    private static float sTextScale;

    private TextView txt_title;
    private TextView txt_note_content;
    private boolean isLocked = false;
    private Intent resultIntent = null;

    private boolean isFloatingKeyboardSplit = false;
    private boolean isFloatingKeyboardShown = false;

    private boolean isOpeningPicture; // 标识处理快速点击

    private boolean hasPendingChange = false;
    private Dialog currentDialog = null;

    private void applySkinScrollMargin(int scene) {
        // A locked note uses 58 dp in place of defaultBottomMargin as its normal second margin.
        int normalMargin = isLocked ? NotesStaticUtils.dpToPxInt(context, 58) : defaultBottomMargin;
        switch (scene) {
            case 7:
                LogUtils.debug("EditNoteFragment", "---setSkinScrollMargin leaf, is alarm visible:"+ (bottomBar.getVisibility() == View.VISIBLE));
                // Scene 7 adds 75 dp to that normal margin. The other listed scenes use fixed
                // values whatever the lock state.
                setScrollMargins(
                        NotesStaticUtils.dpToPxInt(context, 0),
                        normalMargin + NotesStaticUtils.dpToPxInt(context, 75)
                );
                break;
            case 6:
                setScrollMargins(
                        NotesStaticUtils.dpToPxInt(context, 0),
                        NotesStaticUtils.dpToPxInt(context, 124)
                );
                break;
            case 8:
                setScrollMargins(
                        NotesStaticUtils.dpToPxInt(context, 24),
                        NotesStaticUtils.dpToPxInt(context, 110)
                );
                break;
            case 9:
                setScrollMargins(
                        NotesStaticUtils.dpToPxInt(context, 0),
                        NotesStaticUtils.dpToPxInt(context, 158)
                );
                break;
            case 10:
                setScrollMargins(
                        NotesStaticUtils.dpToPxInt(context, 0),
                        NotesStaticUtils.dpToPxInt(context, 185)
                );
                break;
            default:
                // Unlisted scenes get a first margin of 0 and the normal second margin.
                setScrollMargins(0,normalMargin);
        }
    }

    /**
     * Multiple images from the picture library
     */
    private void addPicturesFromGallery(final ArrayList<Uri> uris, int startIndex, final int endIndex) {
        // Sub -threads read SD card to avoid blocked UI threads
        ArrayList<ThreadPoolUtils.BackgroundTask> imageLoadTasks = new ArrayList<>();
        while (startIndex < endIndex) {
            LogUtils.debug("EditNoteFragment", "----addPictureFormGallary---i:" + startIndex);
            // This is copied into a final local because the anonymous task must capture a fixed
            // value while startIndex keeps counting.
            final int index = startIndex;
            ThreadPoolUtils.BackgroundTask<Triple<String, EmptyImageSpan, String>> imageLoadTask = new ThreadPoolUtils.BackgroundTask<Triple<String, EmptyImageSpan, String>>() {

                @Override
                public Triple<String, EmptyImageSpan, String> compute() {
                    String path = NotesStaticUtils.getImageRealPathFromUri(editNote, uris, index);
                    // A source path that cannot be resolved yields null, which deliver reports
                    // with the failed-insert snackbar.
                    if (path == null) {
                        return null;
                    }
                    String photoPath;
                    String cpoyPath = null;
                    Triple triple = pictureHelper.loadImageSpan(path, 4, 8);
                    final EmptyImageSpan emptyImageSpan = null != triple ? (EmptyImageSpan) triple.first : null;
                    if (null != triple) {
                        photoPath = (String) triple.second;
                    } else {
                        // Without a loaded span, the copy target falls back to an empty path
                        // rather than null.
                        photoPath = "";
                    }
                    if (emptyImageSpan != null) {
                        cpoyPath = emptyImageSpan.getSourceName();
                    }
                    LogUtils.debug("EditNoteFragment", "cpoyPath=" + cpoyPath);
                    final AsyncBitmapLoader task = new AsyncBitmapLoader(context, path, cpoyPath);
                    Bitmap pic = GalleryBitmapCache.getInstance().getBitmap(path);

                    // The bitmap is decoded into the shared cache only on a miss and then read
                    // back. A failed decode leaves pic null, and the copy is skipped.
                    if (pic == null) {
                        task.loadIntoCache();
                        pic = GalleryBitmapCache.getInstance().getBitmap(path);
                    } else if (pic != null && !pic.isRecycled()) {
                        LogUtils.debug("EditNoteFragment", "pic != null");
                    }
                    if (pic != null && photoPath != null) {
                        FileUtils.getInstance(context);
                        LogUtils.debug("EditNoteFragment", "addPictureFormGallary: photoPath=" + photoPath);
                        FileUtils.copyFile(new File(path), new File(photoPath));
                    } else if (pic == null) {
                        LogUtils.error("EditNoteFragment", "pic is null");
                    } else if (photoPath == null) {
                        LogUtils.error("EditNoteFragment", "photoPath is null");
                    }
                    final String finalPhotoPath = photoPath;
                    // Thumbnails are built in a separate pool task so compute can return without
                    // waiting for them.
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            NotesStaticUtils.createThumbPictures(context, finalPhotoPath);
                        }
                    });
                    return new Triple<>(cpoyPath, emptyImageSpan, path);
                }
                @Override
                protected void deliver(Triple<String, EmptyImageSpan, String> result) {
                    LogUtils.debug("EditNoteFragment", "onEnd start " + index);
                    LogUtils.debug("EditNoteFragment", "onEnd start result = " + result);

                    EmptyImageSpan imageSpan = null;
                    if (result != null) {
                        imageSpan = result.second;
                    }
                    if (result == null) {
                        ActivityTracker.showSnackbar(context.getString(R.string.snackbar_insert_picture_failed));
                    } else {
                        Editable e = contentEditText.getEditableText();
                        String text;
                        int spanStart = 0;
                        int spanEnd = 0;
                        int mSelectionStart = contentEditText.getSelectionStart();
                        // A prevIndex below 0 (caret at the start, or no caret) counts as no break
                        // before, so a leading break is added.
                        int prevIndex = mSelectionStart - 1;
                        // The last picture of the batch also gets a trailing line break
                        if (prevIndex >= 0 && "\n".equals(contentEditText.getText().toString().substring(prevIndex, mSelectionStart))) {
                            // With a nonzero selectionIndex, the trailing break goes to the
                            // picture at selectionIndex - 1. With selectionIndex 0, it goes to the
                            // picture at endIndex - 1.
                            if (index != selectionIndex - 1 && !(selectionIndex == 0 && index == endIndex - 1)) {
                                // No break is needed before the picture, so the span covers the
                                // whole text. For "a.jpg" the text is 35 characters and the span
                                // runs from 0 to 35.
                                text = "__END_OF_PART__" + result.first + "__END_OF_PART__";
                                spanEnd = text.length() + spanEnd;
                            } else {
                                // The trailing break is kept outside the span: 36 characters, span
                                // from 0 to 35.
                                text = "__END_OF_PART__" + result.first + "__END_OF_PART__" + "\n";
                                spanEnd = text.length() + spanEnd - 1;
                            }
                        } else {
                            // The inserted leading break is kept outside the span, so the span
                            // starts at 1.
                            spanStart += 1;
                            if (index != selectionIndex - 1 && !(selectionIndex == 0 && index == endIndex - 1)) {
                                text = "\n" + "__END_OF_PART__" + result.first + "__END_OF_PART__";
                                // For "a.jpg": 36 characters, span from 1 to 36.
                                spanEnd = text.length() + spanStart - 1;
                            } else {
                                text = "\n" + "__END_OF_PART__" + result.first + "__END_OF_PART__" + "\n";
                                // Both breaks stay outside the span: 37 characters, span from 1 to
                                // 36.
                                spanEnd = text.length() + spanStart - 2;
                            }
                            // This steps past the inserted leading break, so the paragraph span
                            // clearing below starts at the picture itself.
                            mSelectionStart++;
                        }
                        if (imageSpan != null) {
                            SpannableString string = new SpannableString(text);
                            string.setSpan(imageSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // A negative selection start means there is no caret, so the picture
                            // is appended at the end of the text.
                            if (contentEditText.getSelectionStart() >= 0) {
                                LogUtils.debug("EditNoteFragment", "---insert [Enter Key]=" + text + "---" + "SelectionStart=" + contentEditText.getSelectionStart());
                                e.insert(contentEditText.getSelectionStart(), string);
                            } else {
                                LogUtils.debug("EditNoteFragment", "---insert [Enter Key] 2=" + text + "---");
                                e.insert(contentEditText.getText().length(), string);
                            }
                        } else if (LanguageUtils.isSimplifiedChinese()) {
                            Bitmap mBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.snb_sharealbum_cn);
                            addPictureSpans(ImageSpanLoader.getFileName(result.third), mBitmap3);
                        } else {
                            Bitmap mBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.snb_sharealbum_en);
                            addPictureSpans(ImageSpanLoader.getFileName(result.third), mBitmap3);
                        }
                        clearCurrentParagraphSpan(mSelectionStart, mSelectionStart);
                        expandEditText();
                    }
                }
            };
            imageLoadTasks.add(imageLoadTask);
            startIndex++;
        }
        ThreadPoolUtils.executeBatch(imageLoadTasks, editNote);
    }

    // editNote mode: switch to cursor editing capability while preserving existing selection
    private void refreshEditText() {
        // The selection is read before the focus and movement changes and restored after
        // requestFocus, so the caret stays where it was.
        int selectionStart = contentEditText.getSelectionStart();
        int selectionEnd = contentEditText.getSelectionEnd();
        contentEditText.setShowSoftInputOnFocus(true);
        contentEditText.setTextIsSelectable(false);
        contentEditText.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        contentEditText.setClickable(true);
        contentEditText.setLongClickable(true);
        contentEditText.setCursorVisible(true);
        contentEditText.requestFocus();
        setNotesSelectionRange(selectionStart, selectionEnd);
    }

    // Determine whether the indicated position is behind the text
    private boolean isTouchWithinLine(float downY, int start, int nextSelection) {
        // Outside dark mode, every touch counts as inside.
        if (!(isRtlLayout)) {
            return true;
        }
        // Only a one-character step is measured. A touch above the bottom of the line holding
        // start returns false.
        if (nextSelection - start == 1) {
            Layout layout = contentEditText.getLayout();
            if (layout == null) {
                // Without a layout the touch cannot be measured, so false is returned.
                return false;
            }
            int currentLine = layout.getLineForOffset(start);
            Rect linebound = new Rect();
            layout.getLineBounds(currentLine, linebound);
            if (downY < linebound.bottom) {
                return false;
            }
        }
        return true;
    }

    private void applyTextColor(int scene) {
        // Title and content always get the same color. Only scene 10 also depends on the dark
        // theme.
        switch (scene) {
            case 10:
                if (NotesStaticUtils.isDarkMode(this.context)) {
                    contentEditText.setTextColor(this.context.getResources().getColor(2131100428, null));
                    titleEditText.setTextColor(this.context.getResources().getColor(2131100428, null));
                } else {
                    contentEditText.setTextColor(this.context.getResources().getColor(2131100532, null));
                    titleEditText.setTextColor(this.context.getResources().getColor(2131100532, null));
                }
                break;
            case 5:
                contentEditText.setTextColor(this.context.getResources().getColor(2131100533, null));
                titleEditText.setTextColor(this.context.getResources().getColor(2131100533, null));
                break;
            case 6:
                contentEditText.setTextColor(this.context.getResources().getColor(2131100529, null));
                titleEditText.setTextColor(this.context.getResources().getColor(2131100529, null));
                break;
            case 9:
                contentEditText.setTextColor(this.context.getResources().getColor(2131100528, null));
                titleEditText.setTextColor(this.context.getResources().getColor(2131100528, null));
                break;
            default:
                contentEditText.setTextColor(this.context.getResources().getColor(2131100527, null));
                titleEditText.setTextColor(this.context.getResources().getColor(2131100527, null));
                break;
        }
    }


    //Add pictures from the camera
    private void addPictureFromScanner(String data) {
        LogUtils.debug("EditNoteFragment", "addPictureFormScanner  picturePath=" + data);
        // A null path inserts nothing.
        if (data != null) {

            photoFile = new File(data);
            final EmptyImageSpan emptyImageSpan = pictureHelper.createImageSpan(data, 4, 8);
            // This overwrites the photoPath field. The thumbnail task below reads the field when
            // it runs, not when it is scheduled.
            photoPath = pictureHelper.getBasePath();
            String cpoyPath = null;
            if (emptyImageSpan != null) {
                cpoyPath = emptyImageSpan.getSourceName();
            }
            LogUtils.debug("EditNoteFragment", "cpoyPath=" + cpoyPath);
            final AsyncBitmapLoader task = new AsyncBitmapLoader(context, data, cpoyPath);
            Bitmap pic = GalleryBitmapCache.getInstance().getBitmap(data);

            if (pic == null) {
                task.loadIntoCache();
                pic = GalleryBitmapCache.getInstance().getBitmap(data);
            } else if (pic != null && !pic.isRecycled()) {
                LogUtils.debug("EditNoteFragment", "pic != null");
            }
            if (pic != null && photoPath != null) {
                FileUtils.getInstance(context);
                LogUtils.debug("EditNoteFragment", "addPictureFormScanner: mPhotoPath=" + photoPath);
                FileUtils.copyFile(new File(data), new File(photoPath));
            } else if (pic == null) {
                LogUtils.error("EditNoteFragment", "pic is null");
            } else if (photoPath == null) {
                LogUtils.error("EditNoteFragment", "mPhotoPath is null");
            }
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    NotesStaticUtils.createThumbPictures(context, photoPath);
                }
            });
            Editable e = contentEditText.getEditableText();
            String text;
            int spanStart = 0;
            int spanEnd = 0;
            int mSelectionStart = contentEditText.getSelectionStart();
            if (photoPath != null) {
                if (emptyImageSpan != null) {
                    File file = new File(photoPath);
                    // Text is inserted only if the copied file exists. Otherwise nothing is added
                    // and no message is shown.
                    if (file.exists()) {
                        LogUtils.debug("EditNoteFragment", "addPictureFormScanner  mSelectionStart=" + mSelectionStart);
                        int index = mSelectionStart - 1;
                        if (index >= 0 && "\n".equals(contentEditText.getText().toString().substring(index, mSelectionStart))) {
                            // This follows the same layout as the gallery path, but the picture
                            // always ends with a break kept outside the span. For "a.jpg" the text
                            // is 36 characters and the span runs from 0 to 35.
                            text = "__END_OF_PART__" + file.getName() + "__END_OF_PART__" + "\n";
                            spanEnd = text.length() + spanEnd - 1;
                        } else {
                            spanStart += 1;
                            // With a leading break as well: 37 characters, span from 1 to 36.
                            text = "\n" + "__END_OF_PART__" + file.getName() + "__END_OF_PART__" + "\n";
                            spanEnd = text.length() + spanStart - 2;
                            mSelectionStart++;
                        }
                        SpannableString string = new SpannableString(text);
                        string.setSpan(emptyImageSpan, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (contentEditText.getSelectionStart() >= 0) {
                            LogUtils.debug("EditNoteFragment", "---insert [Enter Key] 3=" + text + "---" + "SelectionStart=" + contentEditText.getSelectionStart());
                            e.insert(contentEditText.getSelectionStart(), string);
                        } else {
                            LogUtils.debug("EditNoteFragment", "---insert [Enter Key] 4=" + text + "---");
                            e.insert(contentEditText.getText().length(), string);
                        }
                        clearCurrentParagraphSpan(mSelectionStart, mSelectionStart);
                    }
                } else if (LanguageUtils.isSimplifiedChinese()) {
                    Bitmap mBitmap3 = null;
                    LogUtils.debug("EditNoteFragment", "emptyImageSpan == nullmPhotoPath=" + photoPath);
                    mBitmap3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.snb_sharealbum_cn);
                    addPictureSpans(ImageSpanLoader.getFileName(photoPath), mBitmap3);
                    // Add omitted exception reporting when inserting images
                    TraceLogger.logEvent("NotesAddPictureFormScanner", "NullPointerException");
                } else {
                    Bitmap mBitmap3 = null;
                    LogUtils.debug("EditNoteFragment", "emptyImageSpan == nullmPhotoPath=" + photoPath);
                    mBitmap3 = BitmapFactory.decodeResource(this.getResources(), R.drawable.snb_sharealbum_en);
                    addPictureSpans(ImageSpanLoader.getFileName(photoPath), mBitmap3);
                    // Add omitted exception reporting when inserting images
                    TraceLogger.logEvent("NotesAddPictureFormScanner", "NullPointerException");
                }
            }
        }
    }

    /**
     * Marks the current note as encrypted and removes its calendar reminder.
     */
    private void encryptNote() {
        LogUtils.debug("EditNoteFragment", "encryptNote");
        // ContentUris.parseId reads the last segment of this URI back as the calendar event's row
        // id.
        Uri updateUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getNoteId());
        ContentValues values = new ContentValues();
        values.put("isEncrypted", 1);
        values.put("dirty", 1);
        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
        // The database flag is written before any UI or calendar change, so a later calendar
        // failure still leaves the note encrypted.
        editNote.getContentResolver().update(updateUri, values, null, null);

        setCheckedState(true);
        decryptButton.setVisibility(View.GONE);
        boldButton2.setVisibility(View.VISIBLE);

        // The note list is reloaded only when the editor was opened with a search text.
        if (editNote.getIntent().getStringExtra("searchText") != null) {
            editNote.loadNotes(noteData.getType());
        }
        NotesStaticUtils.sIsFlagEEnabled = false;
        NotesStaticUtils.blurEncryptedContent(context);

        try {
            // Notes whose alarm time is zero or negative have no calendar event to remove.
            if (noteData.getNoteInfo().getAlarmTime() <= 0) {
                return;
            }
            CalendarManager.getInstance(context).submitSyncTask(
                    new AlarmInfo(3, ContentUris.parseId(updateUri)));
        } catch (Exception e) {
            // Any failure here, including a non-numeric id in parseId, is only logged.
            LogUtils.debug("EditNoteFragment", "encryptNote, delete calender FAILED!+" + e);
        }
    }

    private void jumpToPhoto(String picName) {
        if(picName == null){
            return;
        }

        LogUtils.debug("EditNoteFragment", "<jumpToPhoto> onTouch : pictureName=" + picName);
        FileUtils fileUtils = FileUtils.getInstance(context);
        photoPath = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + picName;
        photoFile = new File(photoPath);
        // A missing original falls back to its thumbnail, but only for _gallery and _camara names.
        if (!photoFile.exists()) {
            // fall back to the thumbnail
            if (photoPath.contains("_gallery")) {
                photoFile = new File(photoPath.replace("_gallery", "_gallery_thumb"));
            } else if (photoPath.contains("_camara")) {
                photoFile = new File(photoPath.replace("_camara", "_camara_thumb"));
            }
        }
        // Nothing opens if neither the file nor its thumbnail exists.
        if (photoFile == null || !photoFile.exists() || !photoFile.isFile()) {
            return;
        }
        if (photoPath.contains("_tuya")) {
            // The path is rebuilt from picName, dropping any thumbnail fallback made above. A
            // _tuya_thumb name is then mapped to its _tuya original.
            photoPath = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + picName;
            photoFile = new File(photoPath);
            // jump to the original figure
            if (photoPath.contains("_tuya_thumb")) {
                photoPath = photoPath.replace("_tuya_thumb", "_tuya");
                photoFile = new File(photoPath);
            }
            // A locked editor shows the exit dialog instead of opening the drawing.
            if (isLocked) {
                showExitDialog();
                return;
            }
            // Only this method sets isOpeningPicture, and onResume clears it. While it stays true,
            // further taps open nothing.
            if (!isOpeningPicture) { // 处理快速点击
                isOpeningPicture = true;
                Intent intent = new Intent();
                intent.setClass(editNote, TuyaActivity.class);
                intent.setData(Uri.fromFile(photoFile));
                intent.putExtra("tuya", photoPath);
                intent.putExtra("isEncrypted", isEncrypted);
                intent.putExtra("id", NotesStaticUtils.parseUriId(noteUri));
                // Request code 6 identifies the result coming back from the drawing screen.
                startActivityForResult(intent, 6);
            }
        } else {
            // 超级省电模式时，屏蔽点击响应
            if (SystemProperties.getBoolean("sys.super_power_save", false)) {
                // While the power-save property is set, pictures are never opened.
                ActivityTracker.showSnackbar(context.getString(R.string.pictures_view_failed));
                return;
            }
            // 处理快速点击
            if (isOpeningPicture) {
                return;
            } else {
                isOpeningPicture = true;
            }
            Intent intent = new Intent();
            intent.setAction("com.vivo.gallery.ACTION_VIEW");
            //clear activity task
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Uri viewUri = Uri.fromFile(photoFile);
            // From Android Q on, the gallery gets a content URI with read permission. On N through
            // P, a file URI is sent after installing an empty VmPolicy. This drops the StrictMode
            // file-URI exposure check that would otherwise throw when the intent leaves the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                viewUri = fileUtils.createPhotoFileProviderUri(editNote, intent, photoFile, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
            intent.setDataAndType(viewUri, "image/*");

            // pass every picture of the note so the gallery can switch between them
            Bundle bundle = new Bundle();
            ArrayList<String> arrayListUri = new ArrayList<>();
            Matcher matcher = NoteInfo.PICTURE_PATTERN.matcher(contentEditText.getText().toString());
            ImageSpanLoader loader = new ImageSpanLoader(context);
            // Every picture marker in the note is converted the same way so the gallery can page
            // through all of them. Pictures whose original is gone are listed by their thumbnail.
            while (matcher.find()) {
                String imageName = matcher.group().replaceAll("__END_OF_PART__", "");
                String imagePath = fileUtils.getPhotoFilePath(".vivoNotes") + "/" + imageName;
                boolean isRootExist = loader.isRootExist(context, imageName);
                LogUtils.verboseIfEnabled("EditNoteFragment", "<jumpToPhoto> isRootExist=" + isRootExist);
                if (!isRootExist){
                    if (imagePath.contains("_gallery")) {
                        imagePath = imagePath.replace("_gallery", "_gallery_thumb");
                    } else if (imagePath.contains("_camara")) {
                        imagePath = imagePath.replace("_camara", "_camara_thumb");
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // If no provider URI can be made, the plain path is kept.
                    Uri pictureUri = fileUtils.createPhotoFileProviderUri(editNote, intent, new File(imagePath), 1);
                    if (pictureUri != null) {
                        imagePath = pictureUri.toString();
                    }
                } else {
                    imagePath = "file://" + imagePath;
                }

                LogUtils.verboseIfEnabled("EditNoteFragment", "<jumpToPhoto> : path=" + imagePath + "  uri=" + viewUri.toString());
                arrayListUri.add(imagePath);
            }
            // The tapped picture is found by exact string match against the list, so both strings
            // must be built the same way. The result is -1 when there is no match.
            int index = arrayListUri.indexOf(viewUri.toString());
            LogUtils.debug("EditNoteFragment", "<jumpToPhoto> -image uri=" + viewUri.toString() + " index=" + index);

            bundle.putStringArrayList("ImagesUri", arrayListUri);
            bundle.putInt("Index", index);
            intent.putExtras(bundle);
            intent.putExtra("BBKNotes", true);

            try {
                // A missing gallery handler, or any other start failure, is only logged.
                startActivity(intent);
            } catch (Exception e) {
                LogUtils.errorWithThrowable("EditNoteFragment", "<jumpToPhoto> com.vivo.gallery.ACTION_VIEW FAILED!!!", e);
            }
        }
    }

    private void setEditorEnabled(boolean isEnable) {
        // Does nothing until editNote is set.
        if (editNote != null) {
            editNote.setRightIconVisible(isEnable);
        }
    }

    private void addPictureSpans(String path, Bitmap imageBitmap) {
        // A null name sets no span.
        if(path == null){
            LogUtils.error("EditNoteFragment", "pictureName is null,return!");
            return;
        }

        Editable mEditable = contentEditText.getEditableText();
        int P = mEditable.toString().indexOf(path);
        // the picture name sits between two 15-character part markers
        while (-1 != P) {
            try {
                // Each occurrence of the name should sit between two __END_OF_PART__ markers of 15
                // characters each, so the span covers marker, name and marker. For "a.jpg" found
                // at P = 40, the span runs from 25 to 60.
                mEditable.setSpan(new AlignedImageSpan(context, imageBitmap), P - 15,
                        P + path.length() + 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Searching again from P + 1 finds every further copy of the same name.
                P = mEditable.toString().indexOf(path, P + 1);
            } catch (Exception e) {
                LogUtils.debug("EditNoteFragment", "---addPictureImageSpan FAILED---mContent=");
                e.printStackTrace();
                break;
            }
        }
    }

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
    private RelativeLayout mEditLayoutContainer;
    private Dialog mExportDialog;
    private ImageBt mImageTextButton;
    private AlertDialog mAlertDialog;
    private RelativeLayout mToolbarLayout;
    private SkinButton buttonUnderline;
    private String photoThumbPath;
    private ImageSpanLoader mPictureHelper;
    private MessageDialog mEditorView;
    private FinishReceiver mFinishReceiver;
    private TextView mTitleView;
    private TextView mWorldCountView;
    private TextView mCountView;
    private View mContentView;
    private ImageView mBackImageView;
    private boolean isPainted = false;
    private int selectionStartBeforeTextChanged = 0;
    private boolean isStartingOtherActivity = false;
    private boolean mIsChanged = false;
    private boolean isAddingCheckbox = false;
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
        final FileUtils instance = FileUtils.getInstance(context);
        final String mAvaliableRootPath = instance.getDocumentFileRootPath();
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(context.getString(R.string.enable_external_storage));
        } else {
            // Avoids opening a second copy while the dialog is already on screen.
            if (mExportDialog == null || (mExportDialog != null && !mExportDialog.isShowing())) {
                if (mExportDialog == null) {
                    // Built once and kept. Its listener holds the FileUtils instance and root path
                    // from the first call, and later calls only show it again.
                    mExportDialog = new MaterialAlertDialogBuilder(editNote)
                            .setTitle(context.getString(R.string.export_note))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Generated on each OK press, so every export gets its own
                                    // base name even though the dialog is reused.
                                    String fileNameSub = instance.generateTimeFileName(context);
                                    exportFileName = "notes_" + fileNameSub + ".txt";
                                    // Checked again because storage can be unmounted while the
                                    // dialog is open.
                                    if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                                        ActivityTracker.showSnackbar(context.getString(R.string.enable_external_storage));
                                    } else {
                                        // 2097152 bytes is 2 MiB (2 * 1024 * 1024); below that the
                                        // export stops before any file is written.
                                        if (FileUtils.getAvailableSize(mAvaliableRootPath) < 2097152L) {
                                            LogUtils.debug(TAG, "----lackSpace---AvailableSize：" + FileUtils.getAvailableSize(mAvaliableRootPath));
                                            NotesStaticUtils.sendLowMemoryWarning(editNote, 0);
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
                                            mEditorView = new MessageDialog(editNote);
                                            mEditorView.setMessage(context.getString(R.string.please_wait));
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
                                                String clock = DateUtils.formatDateTime(context, noteData.getNoteInfo().getModifiedTime(), DateUtils.FORMAT_SHOW_TIME);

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
                                                    final boolean cloudOn = NotesStaticUtils.isCloudSwitchOn(context);
                                                    if (cloudOn) {
                                                        // +543 gives the Buddhist era year
                                                        time = time.replaceFirst(noteYear,
                                                                Integer.toString(Integer.parseInt(noteYear) + 543));
                                                    }
                                                }
                                                String content = time + " " + clock + "\n"
                                                        + noteData.getNoteInfo().getPlainText() + "\n";
                                                FileUtils fileUtils = FileUtils.getInstance(context);
                                                exportState = fileUtils.writeToPhone("DCIM/Notes", exportFileName, content);
                                                if (!exportState) {
                                                    NotesStaticUtils.sendLowMemoryWarning(editNote, 0);
                                                }

                                                // The handler is gone once the editor is destroyed.
                                                Handler uiHandler = handler;
                                                if (exportState && uiHandler != null) {
                                                    // Clears any pending message 2 first, so repeated
                                                    // exports leave at most one queued.
                                                    uiHandler.removeMessages(2);
                                                    uiHandler.sendEmptyMessage(2);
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
            ActivityTracker.showSnackbar(context.getString(R.string.forbidden_during_power_save));
        } else {
            Intent intent = new Intent("android.media.action.VIVO_IMAGE_CAPTURE");
            FileUtils fileUtils = FileUtils.getInstance(context);
            String picPathBase = fileUtils.getPhotoFilePath(".vivoNotes");
            String fileName = fileUtils.createImageFileName(context);
            photoPath = picPathBase + "/" + fileName + "_camara.jpg";
            // The thumbnail sits beside the photo: ".../N_camara.jpg" becomes
            // ".../N_camara_thumb.jpg". replace changes every "_camara" in the path.
            photoThumbPath = photoPath.replace("_camara", "_camara_thumb");
            // Set before the launch and left set even if startActivityForResult throws.
            isStartingOtherActivity = true;
            Uri photoUri;
            // Write access to the output file is granted before launch so the camera app can store
            // the photo at photoPath.
            photoUri = fileUtils.grantPhotoUriPermissions(editNote, intent, photoPath);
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
            String news = context.getResources().getString(R.string.cannot_record_while_calling_toast);
            ActivityTracker.showSnackbar(news);
            LogUtils.debug(TAG, "addRecord--return reason: " + news);
        } else if (PermissionUtils.requestRecordAudioPermission(editNote)) {
            startOrdinaryRecord();
        }
    }

    private void fixToDesktop() {
        LogUtils.debug(TAG, "---fixToDesktop---id:" + noteData.getNoteInfo().getNoteId());

        // getNoteId serves as the widget's note id; it is narrowed to int for the helper,
        // while the broadcast below carries the full long.
        WidgetAddHelper.getInstance()
                .addAddedWidget((int) noteData.getNoteInfo().getNoteId(), SystemClock.elapsedRealtime());
        Intent intentWidgetAdd = new Intent("vivo.intent.action.WIDGET_ADD");
        intentWidgetAdd.putExtra("packageName", "com.vivo.notes");
        intentWidgetAdd.putExtra("className", "com.vivo.notes.EditNote");
        intentWidgetAdd.putExtra("widgetPackageName", "com.vivo.notes");
        intentWidgetAdd.putExtra("widgetClassName", "com.vivo.notes.appwidget.ExhibitionAppWidgetProvider");
        intentWidgetAdd.putExtra("note_id", noteData.getNoteInfo().getNoteId());
        context.sendBroadcast(intentWidgetAdd);
        ActivityTracker.showSnackbar(context.getString(R.string.fix_to_desktop_message));
    }

    private void launchGallery(Uri uri) {
        if (SystemProperties.getBoolean("sys.super_power_save", false)) {
            ActivityTracker.showSnackbar(context.getString(R.string.forbidden_during_power_save));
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
        return spanHelper.getAllStyleSpanPosition(selectionStart, selectionEnd, s);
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
            AlignedImageSpan checkSpan = new AlignedImageSpan(editNote, checkBitmap,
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
            AlignedImageSpan checkSpan = new AlignedImageSpan(editNote, checkBitmap,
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
                if (NoteInfo.BULLET_EMPTY.equals(lineHead) || NoteInfo.BULLET_FILLED.equals(lineHead)) {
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

            AlignedImageSpan checkSpan = new AlignedImageSpan(editNote, checkBitmap,
                    ImageSpan.ALIGN_BASELINE);
            contentEditText.getEditableText().setSpan(checkSpan,
                    nextLine, nextLine + 1, 0x21);

        }
        isAddingCheckbox = false;
    }

    private Bitmap getCheckboxBitmap(boolean isChecked) {
        return spanHelper.getCheckBitmap(isChecked);
    }

    private void showTitleInfoLayoutInEdit() {
        LogUtils.debug(TAG, "<loadTitleInfoLayoutInEditState>");
        RelativeLayout.LayoutParams paramsInfolayout = (RelativeLayout.LayoutParams) mRootLayout
                .getLayoutParams();
        // The root layout no longer sits below anything, and the scroll view is placed under
        // bottom_bar instead.
        paramsInfolayout.removeRule(RelativeLayout.BELOW);
        mRootLayout.setLayoutParams(paramsInfolayout);

        RelativeLayout.LayoutParams scrollViewLayoutParams = (RelativeLayout.LayoutParams) scrollView
                .getLayoutParams();
        scrollViewLayoutParams.addRule(RelativeLayout.BELOW, R.id.bottom_bar);
        scrollView.setLayoutParams(scrollViewLayoutParams);
        try {
            // The root layout must leave its old parent before it can be added to the new one;
            // adding a view that still has a parent throws IllegalStateException. A failure is
            // logged and the layout rules below are still applied.
            colorLayout.removeView(mRootLayout);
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

    private void shareNote(View view) {
        LogUtils.debug(TAG, "---shareNote()---");
        // Sharing needs mounted external storage and stops with a hint otherwise.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(context.getString(R.string.enable_external_storage));
            return;
        }
        final PopupMenu popup = new PopupMenu(editNote, view, Gravity.END);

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
                            ActivityTracker.showSnackbar(context.getString(R.string.share_note_you_tips_save));
                            popup.dismiss();
                            return false;
                        }
                        Intent intent_share = new Intent();
                        intent_share.setClass(editNote, NotesSharePreviewActivity.class);
                        final String content = contentEditText.getText().toString();
                        final String title = titleEditText.getText().toString();
                        if (null != content) {
                            intent_share.putExtra("modify_time", noteData.getNoteInfo().getModifiedTime());
                            // The two preview entries differ only in isForShare and in the stats
                            // code they report.
                            intent_share.putExtra("isForShare", false);
                            intent_share.putExtra(Intent.EXTRA_TEXT, content);
                            if (!TextUtils.isEmpty(title)) {
                                intent_share.putExtra("note_title", title);
                            }
                            intent_share.putExtra("style_position", buildStyleString(-1, -1, contentEditText.getEditableText()));
                            intent_share.putExtra("skin", noteData.getNoteInfo().getColor());
                            startActivity(intent_share);
                            StatsReporter.reportCounted(context, "014|003|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                        } else {
                            return false;
                        }

                        break;
                    case R.id.share_editnote:

                        if (isContentHeightExceeded()) {
                            ActivityTracker.showSnackbar(context.getString(R.string.share_note_you_tips));
                            popup.dismiss();
                            return false;
                        }
                        Intent intent = new Intent();
                        intent.setClass(editNote, NotesSharePreviewActivity.class);
                        final String content_text = contentEditText.getText().toString();
                        final String title_text = titleEditText.getText().toString();
                        if (null != content_text) {
                            intent.putExtra("modify_time", noteData.getNoteInfo().getModifiedTime());
                            intent.putExtra("isForShare", true);
                            intent.putExtra(Intent.EXTRA_TEXT, content_text);
                            if (!TextUtils.isEmpty(title_text)) {
                                intent.putExtra("note_title", title_text);
                            }
                            intent.putExtra("style_position", buildStyleString(-1, -1, contentEditText.getEditableText()));
                            intent.putExtra("skin", noteData.getNoteInfo().getColor());
                            startActivity(intent);
                            StatsReporter.reportCounted(context, "014|002|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                        } else {
                            return false;
                        }

                        break;
                    case R.id.share_location: {
                        String location = noteData.getNoteInfo().getPlainText();
                        Intent intent3 = new Intent();
                        intent3.setAction(Intent.ACTION_SEND);
                        intent3.setType("text/plain");
                        // With no location there is nothing to send, and the click is reported as
                        // unhandled.
                        if (null != location) {
                            intent3.putExtra(Intent.EXTRA_TEXT, location);
                            try {
                                StatsReporter.reportCounted(context, "014|001|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                                startActivity(Intent.createChooser(intent3,
                                        context.getString(R.string.share)));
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
                                    FileUtils instance = FileUtils.getInstance(context);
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
                                                uri = FileProvider.getUriForFile(editNote,
                                                        "com.vivo.notes.fileprovider",
                                                        new File(recordPath));
                                            } catch (Exception e) {
                                                LogUtils.errorWithThrowable(TAG, "<shareNote> Exception --- ", e);
                                            }
                                        }
                                        LogUtils.debug(TAG, "---share record recordUri=" + uri);
                                        uris.add(uri);
                                    }
                                    NotesStaticUtils.shareAudioList(editNote, uris, getContext());
                                    StatsReporter.reportCounted(context, "014|004|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                                } catch (Exception e) {
                                    LogUtils.errorWithThrowable(TAG, "---share record FAILED---",
                                            e);
                                }
                            }
                        });
                        break;
                    case R.id.share_save_txt: {
                        exportToTxt();
                        StatsReporter.reportCounted(context, "014|005|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
        // Closing the menu, with or without a choice, lets the next share tap open it again.
        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                isSharing = false;
            }
        });
        // The popup is shown only while the host activity is alive.
        if (!editNote.isFinishing() && !editNote.isDestroyed()) {
            popup.show();
        }
    }

    private void onSpeechBtnClick() {
        // Checks run in this order: internet permission, then network, then an active call; each
        // failure ends the click. The two dialogs appear after a 300 ms delay.
        if (!NotesUtils.hasInternetPermission(context)) {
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
            String news = context.getResources().getString(R.string.cannot_record_while_calling_toast);
            ActivityTracker.showSnackbar(news);
            LogUtils.debug(TAG, "addSpeech--return reason: " + news);
            return;
        }

        registerPlaybackCallback();
        // When the speech helper is ready only the voice UI is refreshed; otherwise the SDK is
        // initialised after permissions pass.
        if ((callback != null) && (callback.isReady())) {
            refreshVoiceUi();
        } else {
            LogUtils.debug(TAG, "onClick speechBtn, the speechSDK need to init!");
            // While permissions are still being requested, the click ends and the init flag stays
            // unset.
            if (!PermissionUtils.checkAndRequestPermissions(editNote, true)) {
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
            if ((!isRtlLayout && offset >= 0 && offset >= begin && offset <= end) || (isRtlLayout && offset + 1 >= begin && offset + 1 <= end)
                    || (isRtlLayout && offset >= begin && offset <= end)) {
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

    private static float sDownX;
    private static float sDownY;

    private boolean isEditActionRunning, hasRestored;
    private boolean speechEnded;
    private RecordPlaybackManager mRecordPlayer;

    private boolean isScrolling = false;

    private boolean isEditTextExpanded = false;

    private AlertDialog alertDialog3;

    private void showAlarmTime(boolean show, String[] strings) {
        LogUtils.debug("EditNoteFragment", "---showAlarmTime---show:" + show);

        String today = DateUtils.formatDateTime(context,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE);
        if (show && strings != null && strings.length > 0) {
            // When show is true, strings needs at least two entries, and three for the branches
            // below. Equal first and second entries switch to the note's stored alarm time, and
            // the old alarm time wins when one exists.
            if (strings[0].equals(strings[1])) {
                Calendar cal = Calendar.getInstance();
                if (noteData.hasOldAlarm()) {
                    cal.setTimeInMillis(noteData.getNoteInfo().getOldAlarmTime());
                } else {
                    cal.setTimeInMillis(noteData.getNoteInfo().getAlarmTime());
                }
                String[] dateAndTime = NotesStaticUtils.formatDateParts(context,
                        cal);
                dateView.setText(dateAndTime[0] + "  " + dateAndTime[1] + "  "
                        + dateAndTime[2] + "  "
                        + context.getResources().getString(2131755907));

            } else if (strings[0].equals(today)) {
                dateView.setText(NotesStaticUtils.toBuddhistYear(context, strings[0]) + "  "
                        + strings[1] + "  " + strings[2]);
            } else {
                dateView.setText(NotesStaticUtils.toBuddhistYear(context, strings[0]) + "  "
                        + strings[1] + "  " + strings[2]);
            }
            // The date row is visible only while an alarm is shown. showAlarmTime(false, null) is
            // the way to hide it.
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
    }

    private void insertTable() {
        dismissAllDialogs(0);
        hideSoftInput();
        switchMode(false, true);
        if (!checkImageLimit(3)) {
            return;
        }
        if (TableUtils.isTableLimitReached(context, contentEditText)) {
            LogUtils.debug("EditNoteFragment", "insert a new NotesTableSpan, exceed 50 tables");
            return;
        }
        // isEditActionRunning blocks a second start while one edit action is still running. The
        // limit checks come after the dialogs, keyboard and mode have already been reset, so those
        // resets happen even when the insert is refused.
        if (!isEditActionRunning) {
            isEditActionRunning = true;
            ComponentManager.getManager(1, this).reset();
            cursorPosition = -1;
        }
    }

    private void showDeleteAlarmDialog() {
        // The check runs before the dialog is built, and building it is posted to the handler. A
        // dialog that is already showing is not stacked again.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                deleteDialog = new MaterialAlertDialogBuilder(editNote, 2131820842)
                        .setMessage(context.getString(2131755318))
                        .setPositiveButton(
                                2131755298,
                                new android.content.DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        StatsReporter
                                                .reportCounted(context,
                                                        "009|001|01|040",
                                                        StatsReporter.MODE_DAILY,
                                                        null, null,
                                                        Boolean.FALSE);

                                        ReportUtils.trackEventVarargs("013|013|01|040", true, "button_style", "2", "edit_status", "3");
                                        // The note data is reset first, and the alarm row is then
                                        // hidden and the editor state refreshed to match it.
                                        noteData.reset();
                                        showAlarmTime(false, null);
                                        refreshEditorState();
                                        if (EditAction.ACTION_VIEW.equals(mode)) {
                                            resetSpanState();
                                        }
                                    }
                                })
                        .setNegativeButton(2131755319, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling re-enables the buttons that were disabled while the
                                // dialog was up.
                                enableAllButtons();
                            }
                        }).create();
                deleteDialog.setCanceledOnTouchOutside(true);
                showDialogIfAlive(deleteDialog);
            }
        }, 0L);
    }

    private void openTuyaDrawing() {
        dismissAllDialogs(0);
        hideSoftInput();
        switchMode(false, true);
        if (!checkImageLimit(3)) {
            return;
        }
        if (!isEditActionRunning) {
            isEditActionRunning = true;
            Intent intentDrawing = new Intent();
            intentDrawing.putExtra("isEncrypted", isEncrypted);
            intentDrawing.setClass(editNote, TuyaActivity.class);
            // Only a cursorPosition of 10 adds the tuya action, and it is then cleared back to -1.
            // The result comes back under request code 6.
            if (cursorPosition == 10) {
                intentDrawing.setAction("com.vivo.notes.ACTION_ADD_TUYA");
                cursorPosition = -1;
            }
            startActivityForResult(intentDrawing, 6);
        }
    }

    /**
     * Check if the click action is a click on an image span; if so, this method
     * handles the action and returns true, which means the further processing of
     * this click will be canceled.
     *
     * @param offset              int : position information of the EditText service
     * @param event               MotionEvent motion event of the onTouchEvent
     * @param currentCursorOffset int : cursor position information
     * @return {@code true} this click is a span click and this click is handled;<br>
     * {@code false} this click is not a span click, or this click is
     * ignored.
     */
    private boolean handleSpanClick(int offset, MotionEvent event, int currentCursorOffset) {
        // Returns true only when the touch lands inside the text line of a multi-character
        // EmptyImageSpan that is not below the margin. Every other case returns false, so normal
        // cursor handling still runs for it.
        if (offset < 0) {
            return false;
        }

        String spanText = null;
        EmptyImageSpan[] emptyImageSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), EmptyImageSpan.class);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(
                contentEditText.getEditableText().toString());

        // With isRtlLayout set, a click whose offset equals a span's end counts as a hit only on the
        // left half of the screen (x under half the display width). Otherwise the offset is tested
        // one character later, at offset + 1. Without isRtlLayout the raw offset is tested against
        // [start, end], both ends inclusive.
        if (emptyImageSpans.length > 0) {
            boolean isOnRight = false;
            if (isRtlLayout) {
                for (EmptyImageSpan emptyImageSpan : emptyImageSpans) {
                    if (offset == contentEditText.getEditableText().getSpanEnd(emptyImageSpan) &&
                            event.getX() < context.getResources().getDisplayMetrics().widthPixels * 0.5) {
                        isOnRight = true;
                        break;
                    }
                }
            }
            for (EmptyImageSpan emptyImageSpan : emptyImageSpans) {
                if (!isRtlLayout &&
                        (contentEditText.getEditableText().getSpanStart(emptyImageSpan) <= offset &&
                                offset <= contentEditText.getEditableText().getSpanEnd(emptyImageSpan)) ||
                        (isRtlLayout &&
                                isOnRight &&
                                (contentEditText.getEditableText().getSpanStart(emptyImageSpan) <= offset &&
                                        offset <= contentEditText.getEditableText().getSpanEnd(emptyImageSpan)))
                        ||
                        (isRtlLayout &&
                                !isOnRight &&
                                (contentEditText.getEditableText().getSpanStart(emptyImageSpan) <= offset + 1 &&
                                        offset + 1 <= contentEditText.getEditableText().getSpanEnd(emptyImageSpan)))
                ) {
                    if (isClickSpanBelowMargin(contentEditText.getEditableText().getSpanEnd(emptyImageSpan), event)) {
                        continue;
                    }
                    LogUtils.debug("EditNoteFragment", "----click emptyimageSpan----start:" +
                            contentEditText.getEditableText().getSpanStart(emptyImageSpan) +
                            "  end:" + contentEditText.getEditableText().getSpanEnd(emptyImageSpan) +
                            "  click:" + offset +
                            "  selectionStart:" + currentCursorOffset +
                            "  getX:" + event.getX() +
                            "  getY:" + event.getY());
                    // Spans one character long or shorter are never opened. A touch that
                    // isNeedTriggerCursor accepts also falls through, so the cursor can still be
                    // placed next to the image.
                    if (contentEditText.getEditableText().getSpanEnd(emptyImageSpan) -
                            contentEditText.getEditableText().getSpanStart(emptyImageSpan) > 1 &&
                            !isNeedTriggerCursor(event)) {
                        if (isTouchWithinLine(event.getY(), offset, contentEditText.getEditableText().getSpanStart(emptyImageSpan))) {
                            hideSoftInput();
                            // The path passed to jumpToPhoto drops 15 characters from each end of
                            // the span. For a span covering 100..150, that is substring(115, 135).
                            // If the span is shorter than 30 characters, or the end minus 15 goes
                            // past the text, nothing opens, but the click is still consumed.
                            if (contentEditText.getEditableText().getSpanStart(emptyImageSpan) + 15 <=
                                    contentEditText.getEditableText().getSpanEnd(emptyImageSpan) - 15 &&
                                    contentEditText.getEditableText().getSpanStart(emptyImageSpan) >= 0 &&
                                    contentEditText.getEditableText().getSpanEnd(emptyImageSpan) >= 0 &&
                                    contentEditText.getEditableText().getSpanEnd(emptyImageSpan) - 15
                                            <= contentEditText.getText().toString().length()) {
                                spanText = spannableString.toString().substring(
                                        contentEditText.getEditableText().getSpanStart(emptyImageSpan) + 15,
                                        contentEditText.getEditableText().getSpanEnd(emptyImageSpan) - 15);
                                jumpToPhoto(spanText);
                            } else {
                                LogUtils.debug("EditNoteFragment", "onTouch : return true");
                            }
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private void showDialogIfAlive(Dialog dialog) {
        // Showing a dialog on a finishing or destroyed activity throws, so the call is skipped
        // then. A dialog that is already showing is not shown twice.
        if (dialog != null && !dialog.isShowing()
                && editNote != null && !(editNote.isFinishing() || editNote.isDestroyed())) {
            dialog.show();
        }
    }

    private void updateTextSize() {
        // Any failure while resizing is swallowed, which leaves the earlier sizes in place.
        try {
            CheckBox ck = contentEditText.findViewById(com.airbnb.lottie.R.id.checkbox);
            float currentScale = NotesStaticUtils.sFontScale;
            float textSize = context.getResources().getDimension(2131165369);
            float textTileSize = context.getResources().getDimension(2131165453);
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            // 设置正文与标题文字缩放
            contentEditText.setTextSize(textSize * currentScale / scaledDensity);
            titleEditText.setTextSize(textTileSize * currentScale / scaledDensity);
            if (ck != null && ck.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams ckParams = (RelativeLayout.LayoutParams) ck.getLayoutParams();
                // 按行高调整复选框的上边距
                if (currentScale > 1.3) {
                    ckParams.topMargin = (int) ((contentEditText.getLineHeight()) * 0.45);
                } else {
                    ckParams.topMargin = (int) ((contentEditText.getLineHeight()) * 0.35);
                }
            }
        } catch (Exception e) {
        }
    }

    private boolean isClickOnLocationSpan(int clickPosition) {
        LocationSpan[] endSpans = contentEditText.getEditableText().getSpans(0,
                contentEditText.getText().length(), LocationSpan.class);
        boolean isClickOnSpan = false;
        for (LocationSpan span : endSpans) {
            // With isRtlLayout set, a click counts only at a location span's end. Otherwise it counts
            // only at the span's start.
            if ((isRtlLayout && clickPosition == contentEditText.getEditableText().getSpanEnd(span))
                    ||
                    (!isRtlLayout && clickPosition == contentEditText.getEditableText().getSpanStart(span))
            ) {
                isClickOnSpan = true;
                break;
            }
        }
        LogUtils.debug("EditNoteFragment", "onClickOnLocationSpan ret:" + isClickOnSpan
                + " clickPosition:" + clickPosition);
        return isClickOnSpan;
    }

    private void showConfirmDialog() {
        alertDialog3 = new AlertDialog.Builder(editNote)
                .setTitle(2131755390)
                .setMessage(2131755389)
                .setPositiveButton(2131755316,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                launchSettings(8);
                            }
                        })
                .setNegativeButton(2131755319,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dismissDialog(alertDialog3);
                            }
                        }).create();
        showDialogIfAlive(alertDialog3);
    }

    private void measureEditText() {
        // measure(0, 0) measures with no size limit in either direction.
        contentEditText.measure(0, 0);
    }

    private void updateWordCount(CharSequence newText) {
        if (newText != null) {
            // The count is kept in cursorOffset. It serves both to pick the plural form and as the
            // format argument.
            cursorOffset = NotesStaticUtils.countImageParts(newText);
            wordCountView.setText(context.getResources().getQuantityString(2131623936, cursorOffset, cursorOffset));
        }
    }

    private void showInputMethod(LinedEditText inputText) {
        // A tap while the style panel is open only closes the panel. While bottomContainer is
        // visible, no keyboard is shown at all.
        if (NotesStaticUtils.isViewVisibility(bottomLayout, View.VISIBLE)) {
            bottomLayout.setVisibility(View.GONE);
        } else if (!NotesStaticUtils.isViewVisibility(bottomContainer, View.VISIBLE)) { //底部面板显示时，点击输入框不弹出输入法
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputText, 0);
            }
        }
    }

    private void hideToolbar() {
        bottomBar2.setVisibility(View.GONE);
        setEditorEnabled(false);
        adjustScrollViewMargin();
    }

    private void updateSpanStates(int selectionStart, int selectionEnd, boolean overridePrevious) {
        SparseArray<Integer> flagsMap;
        TypedSpan[] existingSpans = contentEditText.getEditableText().getSpans(selectionStart,
                selectionEnd,
                TypedSpan.class);

        // 创建标志位映射，索引从1到9，初始化为0（表示未设置）
        flagsMap = new SparseArray<>(9);
        for (int index = 1; index <= 9; index++) {
            flagsMap.put(index, 0);
        }
        flagsMap.put(6, 1);

        if (existingSpans == null || existingSpans.length <= 0) {
            updateStyleButtons(flagsMap);
            return;
        }

        for (int spanIndex = 0; spanIndex < existingSpans.length; spanIndex++) {
            int typedSpanType = existingSpans[spanIndex].getSpanType();
            int spanFlags = contentEditText.getEditableText().getSpanFlags(existingSpans[spanIndex]);
            int spanStart = contentEditText.getEditableText().getSpanStart(existingSpans[spanIndex]);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(existingSpans[spanIndex]);

            if (typedSpanType <= 5) {
                // A span that does not cover the entire selection leaves its flag at 0. With a
                // collapsed cursor, a span counts at its start only if it is INCLUSIVE_INCLUSIVE,
                // and at its end only if it is not EXCLUSIVE_EXCLUSIVE. This matches whether text
                // typed there would take the style.
                if (spanStart > selectionStart || selectionEnd > spanEnd) {
                    // Span超出了选择区域，不进行处理
                } else if (selectionStart == selectionEnd &&
                        ((spanStart == selectionStart
                                && contentEditText.getEditableText().getSpanFlags(existingSpans[spanIndex]) != Spanned.SPAN_INCLUSIVE_INCLUSIVE) ||
                                (spanEnd == selectionStart && contentEditText.getEditableText().getSpanFlags(existingSpans[spanIndex]) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE))) {
                    // ignore this case
                } else {
                    // 设置Span的状态
                    flagsMap.put(typedSpanType, 1);
                }

            } else if (typedSpanType == 6) {
                // 对于字体大小Span，特殊处理状态
                if (spanStart > selectionStart || selectionEnd > spanEnd) {
                    flagsMap.put(6, -1);
                } else {
                    NotesFontSizeSpan fontSizeSpan = (NotesFontSizeSpan) existingSpans[spanIndex];
                    int fontSizeLevel = fontSizeSpan.getLevel();
                    // When several size spans cover the selection, the last one returned sets the
                    // level.
                    flagsMap.put(6, fontSizeLevel);
                }

            } else if (7 <= typedSpanType && typedSpanType <= 9) {
                // 对于类型7到9的Span，设置相应的状态
                if (spanStart > selectionStart || selectionEnd > spanEnd) {
                    // Span超出了选择区域，不进行处理
                } else {
                    flagsMap.put(typedSpanType, 1);
                }
            }
            // Every span is passed on here, including those skipped above for the button state.
            updateSpanFlag(typedSpanType, spanFlags, spanStart, spanEnd, selectionStart, selectionEnd, existingSpans[spanIndex], overridePrevious);
        }
        updateStyleButtons(flagsMap);
    }

    private void onVoicePlayStopped() {
        if (mRecordPlayer != null) {
            mRecordPlayer.pausePlayback();
        }
    }

    private void showTipDialog() {
        if (deleteDialog2 != null && deleteDialog2.isShowing()) {
            return;
        }
        deleteDialog2 = NetworkUtils.getInstance().createInterNetPermissionDialog(
                editNote, deleteDialog2, clickListener2);
        if (deleteDialog2 != null && !editNote.isFinishing()) {
            deleteDialog2.show();
        }
    }

    private void onVoiceRecordStopped() {
        if (mRecordPlayer != null) {
            mRecordPlayer.pauseRecording();
        }
    }

    /**
     * Displays a dialog indicating a network disconnection.
     * If the dialog is not already shown and the activity is in a valid state,
     * this method will display the dialog.
     */
    private void showNetDisconnectDialog() {
        // Logging the start of showNetDisconnectDialog method for debugging purposes
        LogUtils.debug("EditNoteFragment", "<showNetDisconnectDialog>");
        // Check if the dialog is already shown
        if (mainDialog != null && mainDialog.isShowing()) {
            // If the dialog is already showing, return to avoid duplicate display
            return;
        }

        // Create a settings dialog indicating network disconnection
        mainDialog = NetworkUtils.getInstance().createSettingsDialog(editNote, mainDialog);
        // Check if the dialog is created and the activity is in a valid state
        if (mainDialog != null && !editNote.isFinishing()) {
            // Show the dialog
            mainDialog.show();
        }
    }

    /**
     * 扩展编辑内容文本的可编辑框，使得编辑框能够填充整个可用空间
     */
    private void expandEditText() {
        // 检查contentEditText是否已初始化，并且isEditTextExpanded为false（表示未执行扩展操作）
        if (contentEditText != null && !isEditTextExpanded) {
            // 获取contentEditText的布局参数
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();

            // 设置布局参数的高度为MATCH_PARENT，表示占满父容器的高度
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;

            // 重新设置contentEditText的布局参数
            contentEditText.setLayoutParams(params);

            // 将isEditTextExpanded标志设置为true，表示执行了扩展操作
            isEditTextExpanded = true;
        }
    }

    /**
     * 根据当前选定区域刷新样式状态
     */
    private void updateSelectionSpans(boolean overridePrevious) {
        // 检查contentEditText是否已初始化
        if (contentEditText != null) {
            // 获取选定区域的起始和结束位置
            int selectionStart = contentEditText.getSelectionStart();
            int selectionEnd = contentEditText.getSelectionEnd();

            updateSpanStates(selectionStart, selectionEnd, overridePrevious);

            // 检查bottomLayout是否已初始化，并且其可视状态为VISIBLE
            if (bottomLayout != null && bottomLayout.getVisibility() == View.VISIBLE) {
                updateStyleButtons();
            }
        }
    }

    void popEditMoreDialog(View view) {
        LogUtils.debug("EditNoteFragment", "<popEditMoreDialog>");
        PopupMenu popupMenu = new PopupMenu(editNote, view, Gravity.END);
        popupMenu.getMenuInflater().inflate(2131558404, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // This item opens the format bar through showFormatBar, not openTuyaDrawing.
                    case R.id.menu_edit_insert_tuya:
                        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "6");
                        StatsReporter.reportCounted(context, "006|006|01|040",
                                StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                        showFormatBar();
                        break;
                    case R.id.menu_edit_insert_table:
                        // Returning false without inserting leaves the table insert to a later tap
                        // once storage permission is granted.
                        if (!PermissionUtils.requestStoragePermission(editNote)) {
                            return false;
                        }
                        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "8");
                        insertTable();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // The popup is shown only while the activity is alive, since it needs a valid window.
        if (!editNote.isFinishing() && !editNote.isDestroyed()) {
            popupMenu.show();
        }
    }

    private void showExitDialog() {
        // The dialog is built once and reused. Only the positive button saves, and the negative
        // button just lets the dialog close.
        if (exitDialog == null) {
            exitDialog = new MaterialAlertDialogBuilder(editNote)
                    .setMessage(2131755341)
                    .setPositiveButton(2131755934,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ReportUtils.trackEventVarargs("031|003|01|040", true, "cfrom", "4");
                                    saveNote(true);
                                }
                            })
                    .setNegativeButton(2131755319,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create();
        }
        exitDialog.setCanceledOnTouchOutside(true);
        showDialogIfAlive(exitDialog);
    }

    private void changeScrollMarginBottom(int bottom) {
        // The bottom margin is changed only for note types up to 15.
        if (noteData.getNoteInfo().getType() <= 15) {
            RelativeLayout.LayoutParams scrollLayoutParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollLayoutParams.bottomMargin = bottom;

            scrollView.setLayoutParams(scrollLayoutParams);
            LogUtils.debug("EditNoteFragment", "<changeScrollMarginBottom> bottom:" + bottom);
        }
    }

    private void hideSoftInput() {
        // Nothing happens before scrollView exists, because its window token is used to hide the
        // keyboard.
        if (scrollView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
        }
    }

    private void changeFontSize(int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("type", Integer.toString(type));
        StatsReporter.reportCounted(context,
                "010|003|01|040",
                StatsReporter.MODE_ONCE, map, null, Boolean.FALSE);
        // Delete all spans first
        Editable content = contentEditText.getEditableText();
        int start = contentEditText.getSelectionStart();
        int end = contentEditText.getSelectionEnd();
        // A selection dragged backwards reports start > end, so the two are swapped before the
        // lines are looked up.
        if (start > end) {
            int temp;
            temp = end;
            end = start;
            start = temp;
        }
        // The change always covers whole lines. For "ab\ncd\nef" with the cursor at 4,
        // lastIndexOf("\n", 3) = 2 gives mFinalStart 3, and indexOf("\n", 4) = 5 gives mFinalEnd
        // 5, so only "cd" is styled. With start 0 the search from -1 finds nothing and the range
        // starts at 0.
        int mLastEnter = content.toString().lastIndexOf("\n", start - 1);
        int mNextEnter = content.toString().indexOf("\n", end);
        int mFinalStart = 0;
        int mFinalEnd = 0;
        if (-1 != mLastEnter) {
            mFinalStart = mLastEnter + 1;
        } else {
            mFinalStart = 0;
        }
        if (-1 != mNextEnter) {
            mFinalEnd = mNextEnter;
        } else {
            mFinalEnd = contentEditText.length();
        }

        LogUtils.debug("EditNoteFragment", "--------Touch FontSize SeekBar-----selectionStart:"
                + start + " selectionEnd:" + end
                + " mLastEnter:" + mLastEnter
                + " mNextEnter:" + mNextEnter
                + " mFinalStart:" + mFinalStart
                + " mFinalEnd:" + mFinalEnd
                + " Progress:" + fontSizeSeekBar.getProgress());

        // Old font-size spans are removed only where they overlap the selection, and this happens
        // before any new span is added. Type 1 stops after the removal, which leaves the lines
        // with no size span.
        TypedSpan[] existingSpans = contentEditText.getEditableText().getSpans(start,
                end,
                NotesFontSizeSpan.class);
        if (existingSpans.length > 0) {
            for (int j = 0; j < existingSpans.length; j++) {
                content.removeSpan(existingSpans[j]);
            }
        }
        // the first menu segment is to cancel format.
        if (type != 1) {
            // Each pass covers one line, from mFinalStart up to the next newline, capped at
            // mFinalEnd. indexOf never returns less than mFinalStart, so every pass moves forward
            // by at least one and the loop ends. A blank last line gets a zero-length span, which
            // INCLUSIVE_INCLUSIVE lets grow as text is typed into it.
            while (mFinalStart <= mFinalEnd) {
                int temp = contentEditText.getEditableText().toString()
                        .indexOf("\n", mFinalStart);
                if (temp < 0) {
                    temp = mFinalEnd;
                }
                if (mFinalStart <= temp) {
                    content.setSpan(
                            createStyleSpan(6, fontSizeSeekBar.getProgress()),
                            mFinalStart, temp, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                mFinalStart = temp + 1;
            }
            measureEditText();
            expandEditText();
        }
    }

    private void showFormatBar() {
        hideSoftInput();
        // The bar appears 100 ms after the keyboard hide request, and extraBar is created on first
        // use.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (extraBar == null) {
                    initSpeechToolbar();
                }
                extraBar.setVisibility(View.VISIBLE);
                // Measuring unspecified in both directions gives the bar's natural height, which
                // is the distance it slides up from.
                extraBar.measure(0, 0);
                // Outside view mode the editor stops taking focus, so it cannot bring the keyboard
                // back over the bar.
                if (!EditAction.ACTION_VIEW.equals(mode)) {
                    contentEditText.setFocusable(false);
                }
                final int height = extraBar.getMeasuredHeight();

                PathInterpolator interpolator = new PathInterpolator(
                        0.28f, 0.81f, 0.36f, 1.00f);
                // The bar slides from its own height below its spot up to 0 over 300 ms.
                ObjectAnimator anim = ObjectAnimator
                        .ofFloat(extraBar, "translationY", height, 0).setDuration(300);
                anim.setInterpolator(interpolator);
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The margin is applied when the slide starts, so the content above the
                        // bar is not covered while it moves.
                        changeScrollMarginBottom(height);
                        if (NotesStaticUtils.sIsApi33Allowed) {
                            editNote.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131100460));
                        } else {
                            editNote.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131100463));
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
                anim.start();

            }
        }, 100L);
    }
    private TextView titleTextView;
    private TextView timeTextView;
    private TextView tipTextView;
    private LinearLayout styleLayout;
    //文本样式抽取
    private StyleSpanRenderer spanHelper;

    /**
     * 处理字体格式按钮的点击事件
     */
    private void processFontStyleTouch(StyleButton v, TypedSpan[] replaceSpan) {
        LogUtils.debug("EditNoteFragment", "------Touch Font StyleButton------selectionStart:" + contentEditText.getSelectionStart() + " selectionEnd:" + contentEditText.getSelectionEnd() + " isActive:" + v.getActiveState() + " type:" + v.getType());
        int spanStart, spanEnd, spanStartMin, spanEndMax;
        Map<String, String> params = new HashMap<String, String>();
        // The reported status is the button state before this click, so "1" means it was active
        // and is being turned off.
        params.put("status", v.getActiveState() ? "1" : "0");
        params.put("type", Integer.toString(v.getType()));
        StatsReporter.reportCounted(context, "010|002|01|040", StatsReporter.MODE_ONCE, params, null, Boolean.FALSE);
        setNoteLocked(true);
        spanStartMin = contentEditText.getSelectionStart();
        spanEndMax = contentEditText.getSelectionEnd();
        // The selection start is greater than the end after a backwards selection, so the pair is
        // put in order before any range test.
        if (spanStartMin > spanEndMax) {
            int temp = spanEndMax;
            spanEndMax = spanStartMin;
            spanStartMin = temp;
        }
        spanStart = spanStartMin;
        spanEnd = spanEndMax;
        if (v.getActiveState()) {
            // 字体格式按钮置灰，字体格式复位
            if (replaceSpan != null && replaceSpan.length > 0) {
                // Only the first span passed in is reset; any others keep their style.
                spanStart = contentEditText.getEditableText().getSpanStart(replaceSpan[0]);
                spanEnd = contentEditText.getEditableText().getSpanEnd(replaceSpan[0]);
                LogUtils.debug("EditNoteFragment", "--------processFontStyleButtonTouchEvent---reset span---spanStart:" + spanStart + " spanEnd:" + spanEnd);
                contentEditText.getEditableText().removeSpan(replaceSpan[0]);
                if (spanStartMin == spanEndMax) {
                    // 没有选中文字，光标位置复位
                    if (spanStartMin == spanEnd) {
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStart, spanStartMin, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStartMin, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else {
                    // Only the parts of the old span outside the selection get the style back.
                    // Example: a span over 0..10 with selection 3..6 gives 0..3 and 6..10. A span
                    // equal to the selection is not re-added.
                    if (spanStart == spanStartMin && spanEnd > spanEndMax) {
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanEndMax, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (spanStart < spanStartMin && spanEnd == spanEndMax) {
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStart, spanStartMin, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else if (spanStart < spanStartMin && spanEnd > spanEndMax) {
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStart, spanStartMin, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanEndMax, spanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
                v.setActiveState(false);
            }
        } else {
            // 字体格式按钮激活，对选中内容进行字体格式设置
            if (replaceSpan != null && replaceSpan.length > 0) {
                int newStart = spanStartMin;
                int newEnd = spanEndMax;
                for (int i = 0; i < replaceSpan.length; i++) {
                    spanStart = contentEditText.getEditableText().getSpanStart(replaceSpan[i]);
                    spanEnd = contentEditText.getEditableText().getSpanEnd(replaceSpan[i]);
                    // A span that starts exactly at a bare cursor is re-created with inclusive
                    // ends and the method returns. The next typed character then picks up the
                    // style, and no other span is touched.
                    if (spanStartMin == spanEndMax && spanStart == spanEndMax && spanStart >= 0) {
                        // 没有选中内容，光标位置未使用这个格式，只是开启输入时使用当前格式
                        LogUtils.debug("EditNoteFragment", "---same span after cursor, change span flag---");
                        contentEditText.getEditableText().removeSpan(replaceSpan[i]);
                        contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStart, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        v.setActiveState(true);
                        return;
                    }
                    // Otherwise every given span is removed, and the new range becomes the union
                    // of those spans and the selection. Example: selection 4..8 with spans over
                    // 2..5 and 7..12 gives one span over 2..12.
                    if (spanStart < newStart) {
                        newStart = spanStart;
                    }
                    if (spanEnd > newEnd) {
                        newEnd = spanEnd;
                    }
                    contentEditText.getEditableText().removeSpan(replaceSpan[i]);
                }
                spanStartMin = newStart;
                spanEndMax = newEnd;
            }
            LogUtils.debug("EditNoteFragment", "---processFontStyleButtonTouchEvent, setSpan spanStartMin=" + spanStartMin + " spanEndMax=" + spanEndMax);
            try {
                // setSpan throws for positions outside the text, hence the bounds checks. A
                // collapsed range is set inclusive on both ends so it grows around typed text.
                if (spanStartMin >= 0 && spanStartMin < spanEndMax && spanEndMax <= contentEditText.getText().length()) {
                    contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStartMin, spanEndMax, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                } else if (spanStartMin >= 0 && spanStartMin == spanEndMax && spanEndMax <= contentEditText.getText().length()) {
                    contentEditText.getEditableText().setSpan(createStyleSpan(v.getType(), -1), spanStartMin, spanEndMax, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                }
                v.setActiveState(true);
            } catch (Exception e) {
                LogUtils.debug("EditNoteFragment", "processFontStyleButtonTouchEvent add span" + e);
            }
        }
    }

    //做Skin栏和输入法的互斥处理（换为显示Skin栏）
    private void showTargetLayoutAnimation(final View layout) {
        hideSoftInput();
        //因为Skin栏的输入栏的隐藏动画时常为250毫秒，所以让显示输入栏的动画延时100毫秒播放。
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                layout.setVisibility(View.VISIBLE);
                // measure(0, 0) asks for the unspecified natural size, so the height is known
                // before the view is laid out at its new visibility.
                layout.measure(0, 0);
                final int height = layout.getMeasuredHeight();
                changeScrollMarginBottom(height);
                if (layout == bottomContainer) {
                    // At the character cap, callback.start() runs instead of the edit and the
                    // animation. With a null callback the method carries on as usual.
                    if ((lastSelectionStart + 1) >= 9999) {
                        LogUtils.debug("EditNoteFragment", "<showTargetLayoutAnimation> Maximum number of characters reached!");
                        if (callback != null) {
                            callback.start();
                            return;
                        }
                    }
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                    // Replacing lastSelectionStart..contentLengthSaved with one space and then
                    // deleting that space removes the text in between. Both edits sit between the
                    // two CommandQueue flag updates. Example: values 5 and 12 remove 7 characters.
                    // Both offsets must lie within the text and in order, or replace throws.
                    contentEditText.getEditableText().replace(lastSelectionStart, contentLengthSaved, " ");
                    contentEditText.getEditableText().delete(lastSelectionStart, lastSelectionStart + 1);// 删除空字符
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                }
                // 将Skin栏或输入栏从下至上的弹出动画
                final PathInterpolator pathInterpolator = new PathInterpolator(0.28f, 0.81f, 0.36f, 1);
                // The translation starts at the panel's own height, so the panel slides up from
                // fully below its resting place to 0 over 300 ms.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(layout, "translationY", height, 0f).setDuration(300);
                objectAnimator.setInterpolator(pathInterpolator);
                // 添加动画事件监听，以达到导航栏颜色做相应修改
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The navigation bar color is chosen by sIsApi33Allowed as the slide
                        // begins.
                        if (NotesStaticUtils.sIsApi33Allowed) {
                            editNote.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131100460));
                        } else {
                            editNote.getWindow().setNavigationBarColor(ResUtils.getMonsterColor(2131100463));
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
                objectAnimator.start();
            }
        }, 100);
    }

    /**
     * 删除起始位置所在行到结束位置之间的勾选框
     */
    private void cleanSelectionCheckbox(int origStart, int origEnd) {
        int spanStart, spanEnd, startSearchPosition;
        int selectionStart = origStart;
        int selectionEnd = origEnd;
        Editable editable = contentEditText.getEditableText();
        startSearchPosition = selectionStart - 1;
        // The search starts one before the selection, so a cursor at the very start of a line
        // still finds that line's own break. When no earlier break exists, or the start is 0 or 1,
        // scanning begins at 0.
        if (startSearchPosition > 0) {
            // 往前找到最近的回车位置
            startSearchPosition = editable.toString().lastIndexOf("\n", startSearchPosition);
        } else {
            startSearchPosition = 0;
        }
        if (startSearchPosition < 0) {
            startSearchPosition = 0;
        }
        LogUtils.debug("EditNoteFragment", "---cleanSelectionCheckbox   selectionStart=" + selectionStart + " selectionEnd=" + selectionEnd + " searchStart=" + startSearchPosition);
        // Work is done only when the range from the line start holds a bullet, or when the
        // selection reaches the end of the text. The length test comes first, so substring is
        // never called with an end past the text.
        if (selectionEnd >= contentEditText.getText().length() || editable.toString().substring(startSearchPosition, selectionEnd).contains(NoteInfo.BULLET_FILLED) || editable.toString().substring(startSearchPosition, selectionEnd).contains(NoteInfo.BULLET_EMPTY)) {
            // Strike-through marks are dropped for the whole selection before any bullet is
            // deleted and offsets shift.
            StrikeThroughSpan spans[] = contentEditText.getEditableText().getSpans(selectionStart, selectionEnd, StrikeThroughSpan.class);
            for (StrikeThroughSpan span : spans) {
                contentEditText.getEditableText().removeSpan(span);
            }
            for (int i = startSearchPosition; i < selectionEnd; i++) {
                spanStart = editable.toString().indexOf(NoteInfo.BULLET_FILLED, i);
                spanEnd = editable.toString().indexOf(NoteInfo.BULLET_EMPTY, i);
                // Take the nearer of the two bullet kinds and ignore a kind that no longer occurs.
                // A result of -1 means neither kind is left after i. Example: filled at 12 and
                // empty at 7 gives 7; filled at 12 with no empty gives 12.
                if (spanStart < 0 || spanEnd < 0) {
                    if (spanStart < 0) {
                        spanStart = spanEnd < 0 ? -1 : spanEnd;
                    }
                } else {
                    spanStart = spanStart > spanEnd ? spanEnd : spanStart;
                }
                if (spanStart < 0 || spanStart >= selectionEnd) {
                    break;
                } else {
                    // A bullet is removed only when an image span begins exactly on it. A bullet
                    // character without such a span is left in the text.
                    AlignedImageSpan spans2[] = contentEditText.getEditableText().getSpans(spanStart, spanStart, AlignedImageSpan.class);
                    for (AlignedImageSpan span : spans2) {
                        if (contentEditText.getEditableText().getSpanStart(span) == spanStart) {
                            contentEditText.getEditableText().removeSpan(span);
                            LogUtils.debug("EditNoteFragment", "---clean Checkbox---" + contentEditText.getText().toString().substring(spanStart, spanStart + 1));
                            deleteText(contentEditText.getEditableText(), spanStart, spanStart + 1);
                            // Each deleted character shifts later text left by one. The selection
                            // end therefore always moves back, and the start moves only when the
                            // deletion lay before it. Example: with selection 4..10, deleting a
                            // bullet at 2 gives 3..9, and deleting one at 6 gives 4..9.
                            if (spanStart < selectionStart) {
                                selectionStart--;
                            }
                            selectionEnd--;
                        }
                    }
                    setNotesSelectionRange(selectionStart, selectionEnd);
                }
                // Scanning continues from the bullet just found, and the loop increment resumes
                // one position after it.
                i = spanStart;
            }
        }
    }

    // 隐藏Skin栏动画
    private void hideSkinLayoutAnimation(boolean isShowSoftKeyboard) {
        LogUtils.debug("EditNoteFragment", "hideSkinLayoutAnimation isShowSoftKeyboard:" + isShowSoftKeyboard);
        // Nothing happens unless the bar is visible, and then the keyboard is not shown either.
        if (extraBar != null && extraBar.getVisibility() == View.VISIBLE) {
            final int skinLayoutHeight = extraBar.getMeasuredHeight();
            PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(extraBar, "translationY", 0f, skinLayoutHeight).setDuration(250);
            objectAnimator.setInterpolator(pathInterpolator);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The layout or margin is restored at the start of the slide-out, so the
                    // content reflows while the bar is still moving.
                    if (EditAction.ACTION_VIEW.equals(mode)) {
                        refreshLayoutAt(noteData.getNoteInfo().getColor());
                    } else {
                        changeScrollMarginBottom(defaultBottomMargin);
                    }
                    // 按当前样式设置导航栏颜色
                    NotesUtils.setNavigationBarColorByStyle(editNote,noteData.getNoteInfo().getColor());
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Visibility changes only at the end, so the bar stays drawn during the 250 ms
                    // slide.
                    extraBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            objectAnimator.start();

            if (isShowSoftKeyboard) {
                // A zero delay still posts to the handler, so the keyboard is requested after this
                // method returns and the animator has started.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showInputMethod(contentEditText);
                    }
                }, 0);

            }
        }
    }

    private void refreshSpans(Editable editable) {
       spanHelper.processInvalidRecordTags(editable);
    }

    /**
     * Resource id 0 clears each background. The margin change takes effect only once the params
     * are set back on the view.
     */
    private void resetLayoutBackgrounds() {
        extraLayout.setBackgroundResource(0);
        imageView.setBackgroundResource(0);
        backgroundImage.setBackgroundResource(0);
        centerIcon.setBackgroundResource(0);
        LinearLayout.LayoutParams centerParams = (LinearLayout.LayoutParams) centerIcon.getLayoutParams();
        centerParams.bottomMargin = 0;
        centerIcon.setLayoutParams(centerParams);
    }

    // 隐藏Skin栏或输入栏从下至上的弹回动画
    private void hideTargetLayoutAnimation(final View view) {
        LogUtils.debug("EditNoteFragment", "--hideTargetLayoutAnimation--");
        final int height = view.getMeasuredHeight();
        PathInterpolator pathInterpolator = new PathInterpolator(0.32f, 0.94f, 0.95f, 1f);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, height).setDuration(250);
        objectAnimator.setInterpolator(pathInterpolator);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
               applySkinScrollMargin(noteData.getNoteInfo().getColor());
               NotesUtils.setNavigationBarColorByStyle(editNote,noteData.getNoteInfo().getColor());
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
                refreshEditText();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        objectAnimator.start();
        // The keyboard comes back only when a panel other than bottomContainer is hidden, 120 ms
        // after the slide starts.
        if (view != bottomContainer) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputMethod(contentEditText);
                }
            }, 120);
        }
    }

    /**
     * 处理段落格式按钮的点击事件
     */
    private void processParagraphStyleTouch(StyleButton v,LeadingMarginSpan replaceSpan[],
                                                         TypedSpan[] fontStyleSpans) {
        final Editable content = contentEditText.getEditableText();
        LogUtils.debug("EditNoteFragment", "--------Touch Paragraph StyleButton------selectionStart:" + contentEditText.getSelectionStart() + " selectionEnd:" + contentEditText.getSelectionEnd()
                + " isActive:" + v.getActiveState() + " type:" + v.getType());
        int spanStart, spanEnd, spanStartMin, spanEndMax;
        // Type 9 is the checkbox button, and its clicks are not counted here.
        if (9 != v.getType()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("status", v.getActiveState() ? "1" : "0");
            params.put("type", Integer.toString(v.getType()));
            StatsReporter.reportCounted(context, "010|001|01|040", StatsReporter.MODE_ONCE, params, null, Boolean.FALSE);
        }
        setNoteLocked(true);
        spanStartMin = contentEditText.getSelectionStart();
        spanEndMax = contentEditText.getSelectionEnd();
        // The selection is put in order as in processFontStyleTouch.
        if (spanStartMin > spanEndMax) {
            int temp = spanEndMax;
            spanEndMax = spanStartMin;
            spanStartMin = temp;
        }
        spanStart = spanStartMin;
        spanEnd = spanEndMax;
        if (v.getActiveState()) {
            // 段落格式按钮置灰，段落格式复位
            if (replaceSpan != null && replaceSpan.length > 0) {
                clearCurrentParagraphSpan(spanStartMin, spanEndMax);
                cleanSelectionCheckbox(spanStartMin, spanEndMax);
                v.setActiveState(false);
            }
        } else {
            // 段落格式按钮激活，对选中内容进行段落格式设置
            int mLastEnter = 0, mNextEnter = 0, mfinalStart = 0, mfinalEnd = 0;

            // When spanStartMin is 0 the search index is -1 and lastIndexOf returns -1, so -1
            // means the selection starts in the first line. mNextEnter is -1 when the selection
            // ends in the last line.
            mLastEnter = content.toString().lastIndexOf("\n", spanStartMin - 1);
            mNextEnter = content.toString().indexOf("\n", spanEndMax);
            if (replaceSpan != null && replaceSpan.length > 0) {
                int i = 1;
                for (LeadingMarginSpan span : replaceSpan) {
                    int type = NotesStaticUtils.getSpanType(span);
                    spanStart = content.getSpanStart(span);
                    spanEnd = content.getSpanEnd(span);
                    LogUtils.debug("EditNoteFragment", "---------processParagraphStyleButtonTouchEvent--------span数量:" + (i++) + " type:" + type + " spanStart:" + spanStart + " spanEnd:" + spanEnd);
                    // The order of these tests matters. A span that starts inside the selection
                    // and runs past it is trimmed to the paragraphs after the selection instead of
                    // being removed whole.
                    if (spanStart > spanStartMin && spanEnd > spanEndMax) {
                        content.removeSpan(span);
                        if (content.toString().substring(spanEndMax, spanEnd).contains("\n")) {
                            content.setSpan(createStyleSpan(type, -1), mNextEnter + 1, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else if (spanStart >= spanStartMin && spanEnd <= spanEndMax) {
                        content.removeSpan(span);
                    } else if (spanStart <= spanStartMin && spanEnd >= spanEndMax) {
                        // A span covering the selection is split at the selection's line breaks,
                        // so paragraphs outside the selection keep their format. Example: in
                        // "ab\ncd\nef" with a span over 0..8 and the cursor at 4, mLastEnter is 2
                        // and mNextEnter is 5, so 0..2 and 6..8 are kept.
                        boolean isFirstParagraph = false;
                        boolean isLastParagraph = false;
                        content.removeSpan(span);
                        if (!content.toString().substring(spanStart, spanStartMin).contains("\n")) {
                            isFirstParagraph = true;
                        }
                        if (!content.toString().substring(spanEndMax, spanEnd).contains("\n")) {
                            isLastParagraph = true;
                        }
                        LogUtils.debug("EditNoteFragment", "---reset span---spanStart:" + spanStart + " spanEnd:" + spanEnd + " isFirstParagraph:" + isFirstParagraph + " isLastParagraph:" + isLastParagraph);
                        if (isFirstParagraph && isLastParagraph) {
                            //当前选择段为选中的第一段且只有一段，不做处理
                        } else if (isFirstParagraph && !isLastParagraph) {
                            //当前选择段为第一段
                            if (mNextEnter < spanEnd) {
                                content.setSpan(createStyleSpan(type, -1), mNextEnter + 1, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        } else if (!isFirstParagraph && isLastParagraph) {
                            //当前选择段为最后一段
                            content.setSpan(createStyleSpan(type, -1), spanStart, mLastEnter, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        } else {
                            //当前选择段为中间段
                            LogUtils.debug("EditNoteFragment", "------middle paragraph-----mLastEnter:" + mLastEnter + " mNextEnter:" + mNextEnter);
                            content.setSpan(createStyleSpan(type, -1), spanStart, mLastEnter, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            content.setSpan(createStyleSpan(type, -1), mNextEnter + 1, spanEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else if (spanStart < spanStartMin && spanEnd < spanEndMax) {
                        content.removeSpan(span);
                        if (content.toString().substring(spanStart, spanStartMin).contains("\n")) {
                            content.setSpan(createStyleSpan(type, -1), spanStart, mLastEnter, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                // This runs only when old paragraph spans existed. Checkbox characters in the
                // selection are removed before the new format is applied.
                cleanSelectionCheckbox(spanStartMin, spanEndMax);
            }

            // 在每个段落的下一段的开头增加不可视段落字符串
            spanStartMin = contentEditText.getSelectionStart();
            spanEndMax = contentEditText.getSelectionEnd();
            if (spanStartMin > spanEndMax) {
                int temp = spanEndMax;
                spanEndMax = spanStartMin;
                spanStartMin = temp;
            }
            spanStart = spanStartMin;
            spanEnd = spanEndMax;
            mLastEnter = content.toString().lastIndexOf("\n", spanStartMin - 1);
            mNextEnter = content.toString().indexOf("\n", spanEndMax);
            // With no earlier break the paragraph starts at 0. With no later break it ends at the
            // end of the text.
            if (-1 != mLastEnter) {
                mfinalStart = mLastEnter + 1;
            }
            if (-1 != mNextEnter) {
                mfinalEnd = mNextEnter;
            } else {
                mfinalEnd = contentEditText.length();
            }
            LogUtils.debug("EditNoteFragment", "----------active paragraph span 1----mFinalStart:" + mfinalStart + " mFinalEnd:" + mfinalEnd + " mLastEnter:" + mLastEnter + " mNextEnter:" + mNextEnter);
            // 段落格式跨段时，如果段落两端有相同的字体样式，将段落两端的字体样式做合并
            if (fontStyleSpans != null && fontStyleSpans.length > 0) {
                for (int j = 0; j < fontStyleSpans.length; j++) {
                    spanStart = content.getSpanStart(fontStyleSpans[j]);
                    spanEnd = content.getSpanEnd(fontStyleSpans[j]);
                    // 与上一段的段落字体样式合并
                    if (-1 != mLastEnter && mLastEnter == spanEnd) {
                        LogUtils.debug("EditNoteFragment", "---merge last paragraph span---");
                        content.removeSpan(fontStyleSpans[j]);
                        mfinalStart = spanStart;
                    }
                    // 与下一段的格式合并
                    else if (-1 != mNextEnter && mNextEnter + 1 == spanStart) {
                        LogUtils.debug("EditNoteFragment", "---merge next paragraph span---");
                        content.removeSpan(fontStyleSpans[j]);
                        mfinalEnd = spanEnd;
                    }
                }
            }
            LogUtils.debug("EditNoteFragment", "----------active paragraph span 2----mFinalStart:" + mfinalStart + " mFinalEnd:" + mfinalEnd);
            // If any paragraph span is still in the range, nothing is added. All later steps are
            // skipped too, including the selection update.
            LeadingMarginSpan[] replaceSpan2 = content.getSpans(mfinalStart, mfinalEnd, LeadingMarginSpan.class);
            if (replaceSpan2 != null && replaceSpan2.length > 0) {
                return;
            } else {
                content.setSpan(createStyleSpan(v.getType(), -1), mfinalStart, mfinalEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if ((v.getType() == 7 || v.getType() == 8)) {
                // For types 7 and 8 an invisible zero-width space is inserted. This gives an empty
                // line, or a range ending or starting on a break, a character covered by the
                // inclusive span.
                if (mfinalStart == mfinalEnd) {
                    //无选中文字，光标在空行
                    LogUtils.debug("EditNoteFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent1");
                    insertText(mfinalStart, "\u200b");
                } else if (mfinalEnd - 1 >= 0 && mfinalEnd <= contentEditText.getText().length() && "\n".equals(content.toString().substring(mfinalEnd - 1, mfinalEnd))) {
                    //结果分段在某段尾
                    LogUtils.debug("EditNoteFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent2");
                    insertText(mfinalEnd, "\u200b");
                } else if (mfinalStart >= 0 && mfinalStart + 1 <= contentEditText.getText().length() && "\n".equals(content.toString().substring(mfinalStart, mfinalStart + 1))) {
                    //结果分段在某段头
                    LogUtils.debug("EditNoteFragment", "---insert TAG_INVISIBLE---processParagraphStyleButtonTouchEvent3");
                    insertText(mfinalStart, "\u200b");
                }
            } else if (v.getType() == 9) {//点击勾选框
                addSelectionCheckbox(spanStartMin, spanEndMax);
            }
            // Images and recordings longer than one character lose every paragraph format on their
            // own paragraphs, even if the new span covered them.
            if (content.toString().substring(mfinalStart, mfinalEnd).contains("__END_OF_PART__")) {
                // 选中段落的span范围内可能包含了图片，这里将图片所在的每个段落的所有段落格式进行清除
                AlignedImageSpan spans2[] = contentEditText.getEditableText().getSpans(mfinalStart, mfinalEnd, AlignedImageSpan.class);
                for (AlignedImageSpan span : spans2) {
                    spanStart = contentEditText.getEditableText().getSpanStart(span);
                    spanEnd = contentEditText.getEditableText().getSpanEnd(span);
                    if (spanEnd - spanStart > 1) {
                        LogUtils.debug("EditNoteFragment", "---add paragraph span include image, clear paragraph span of image---spanStart=" + spanStart + " spanEnd=" + spanEnd);
                        clearCurrentParagraphSpan(spanStart, spanEnd);
                    }
                }
            }
            if (content.toString().substring(mfinalStart, mfinalEnd).contains("__RECORD__")) {
                // 选中段落的span范围内可能包含了录音，这里将录音所在的每个段落的所有段落格式进行清除
                RecordSpan spans2[] = contentEditText.getEditableText().getSpans(mfinalStart, mfinalEnd, RecordSpan.class);
                for (RecordSpan span : spans2) {
                    spanStart = contentEditText.getEditableText().getSpanStart(span);
                    spanEnd = contentEditText.getEditableText().getSpanEnd(span);
                    if (spanEnd - spanStart > 1) {
                        LogUtils.debug("EditNoteFragment", "---add paragraph span include record, clear paragraph span of image---spanStart=" + spanStart + " spanEnd=" + spanEnd);
                        clearCurrentParagraphSpan(spanStart, spanEnd);
                    }
                }
            }
            // The selection is passed on as the widget now holds it, after any insertions above.
            setNotesSelectionRange(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());

        }
    }

    private TypedSpan createStyleSpan(int styleType, int spanValue) {
        return spanHelper.createStyleSpan(styleType, spanValue);
    }
    private TextView extraTextView;
    private MediaRecorderPort mAudioEncoder;
    private SkinButton buttonBold;
    private SkinButton buttonStrike;
    private SkinButton buttonItalic;
    private SkinButton buttonNumber;
    private SkinButton buttonQuote;
    private SkinButton buttonAlignRight;
    private SkinButton buttonOutdent;
    private SkinButton buttonAlignLeft;
    private SkinButton buttonAlignCenter;
    private View auxiliaryView;
    private int cursorMode;

    private int cursorPos = 0;
    private int changeCount = 0;
    private int wordCount = 0;
    private long previousSaveTime = 0L;
    private boolean isPending = false;
    private boolean isAudioCallActive = false;
    private boolean useAlternateIcon = false;
    private VoiceAnimatedView voiceAnimView = null;
    private boolean pendingSpeechStart = false;

    /**
     * If the paragraph at the cursor carries a list or quote style and starts with
     * a single " " followed by text, that leading space is removed.
     */
    private void clearParagraphExtraSpace() {
        // Applies only in edit or add mode. View mode never changes the text here.
        if ((EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_ADD.equals(mode))
                && contentEditText != null) {
            // Only the first span overlapping the selection decides the style. Other overlapping
            // spans are not looked at.
            LeadingMarginSpan[] listParagraphSpans = (contentEditText.getEditableText()).getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
            // The paragraph start is one past the last newline before the cursor. With no earlier
            // newline, lastIndexOf returns -1 and start becomes 0. Example: text "ab\n cd" with
            // the cursor at 5 gives lastIndexOf("\n", 4) = 2, so start = 3.
            int start = contentEditText.getText().toString().lastIndexOf("\n", contentEditText.getSelectionStart() - 1) + 1;
            if (listParagraphSpans != null && listParagraphSpans.length > 0) {
                int spanStyle = NotesStaticUtils.getSpanType(listParagraphSpans[0]);
                if (-1 == start) {
                    start = 0;
                }
                // Only span types 7 and 8 are trimmed. Paragraphs with any other leading-margin
                // style keep their leading space.
                if (spanStyle == 7 || spanStyle == 8) {
                    //The paragraph starts with " "
                    if (start + 1 <= contentEditText.getText().length() && " ".equals(contentEditText.getText().toString().substring(start, start + 1))) {
                        //The next character is not a " "
                        if (start + 2 <= contentEditText.getText().length() && !" ".equals(contentEditText.getText().toString().substring(start + 1, start + 2))) {
                            LogUtils.debug("EditNoteFragment", "---clear extra space---" + "clearCurrentParagraphExtraSpace");
                            deleteText(contentEditText.getEditableText(), start, start + 1);
                        }
                    }
                }
            }
        }
    }

    ///===========================================================
    /// 用于切换到正常的模式
    ///===========================================================
    private void switchToNormalMode() {
        // Returning to normal mode restores the default bottom scroll margin of 48.
        setMode(EditAction.ACTION_ADD);
        VoiceUtils.inEditMode = true;
        changeScrollMarginBottom(defaultBottomMargin);
    }

    ///===========================================================
    /// 判断是否有通话状态
    ///===========================================================
    private boolean isPhoneCallActive() {
        boolean callActive = false;
        // Apps targeting API 31 or later need READ_PHONE_STATE for getCallState. On that path the
        // audio mode and the isAudioCallActive flag are used instead. Only OFFHOOK counts as a
        // call, so a ringing phone does not block recording.
        if (NotesStaticUtils.isTargetBelowApi31()) {
            LogUtils.debug("EditNoteFragment", "readPhoneStatus with Telephony, state: " + telephonyManager.getCallState());
            callActive = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
        } else {
            LogUtils.debug("EditNoteFragment", "readPhoneStatus with AudioCallback, state: " + isAudioCallActive + " mode: " + mAudioManager.getMode());
            // Only MODE_IN_CALL is checked. Any other audio mode counts as a call only when
            // isAudioCallActive is set.
            callActive = isAudioCallActive || mAudioManager.getMode() == AudioManager.MODE_IN_CALL;
        }
        return callActive;
    }

    ///===========================================================
    /// 语音录制点击响应
    ///===========================================================
    private void onSpeechButtonClick() {
        // The checks run in a fixed order: call state, internet permission, then network. Each
        // failure shows its own message and returns before any recorder or speech state changes.
        if (isPhoneCallActive()) {
            LogUtils.debug("EditNoteFragment", "TelephonyManager.getCallState is CALL_STATE_OFFHOOK");
            String tipMessage = context.getResources().getString(2131755161);
            ActivityTracker.showSnackbar(tipMessage);
            LogUtils.debug("EditNoteFragment", "speechBtnOperation--return reason: " + tipMessage);
            return;
        }
        if (!NotesUtils.hasInternetPermission(context)) {
            LogUtils.debug("EditNoteFragment", "onClick speechBtn, internet permission is not allow!!!");
            showTipDialog();
            return;
        }
        int networkType = NetworkUtils.getInstance().getNetworkType();
        // A network type of -1 is treated as no connection.
        if (networkType == -1) {
            LogUtils.debug("EditNoteFragment", "onClick speechBtn, Network is not connected, return!");
            showNetDisconnectDialog();
            return;
        }
        if (callback == null) {
            callback = NotesSpeechHelper.getInstance();
        }
        if (contentEditText != null) {
            LogUtils.debug("EditNoteFragment", "EditNoteFragment,insert a new NotesRecordSpan,editLength:" + contentEditText.length());
            if (callback.isStoreEnabled()) {
                getRecordTag();
            }
        }
        // The record-span limit matters only when speech audio is stored. Without storage
        // refreshVoiceUi inserts no span, so the limit is skipped.
        if (callback.isStoreEnabled() && NotesStaticUtils.checkSpanLimit(editNote, context, contentEditText)) {
            LogUtils.debug("EditNoteFragment", "EditNoteFragment,insert a new NotesRecordSpan, exceed 50 records");
        } else {
            registerPlaybackCallback();
            if (callback.isReady()) {
                refreshVoiceUi();
            } else {
                LogUtils.debug("EditNoteFragment", "onClick speechBtn, the speechSDK need to init!");
                // pendingSpeechStart is set only when the permission check returns true. Otherwise
                // nothing is remembered, and speech starts only on a later tap.
                if (PermissionUtils.checkAndRequestPermissions(editNote, true)) {
                    pendingSpeechStart = true;
                    initSpeechSdk();
                }
            }
        }
    }

    ///===========================================================
    /// 刷新笔记的信息
    ///===========================================================
    private void refreshNoteInfo() {
        titleView.setText(noteData.getNoteInfo().title);

        // getQuantityString picks the plural form from wordCount and also formats it into the
        // text.
        wordCountView.setText(getResources().getQuantityString(2131623936, wordCount, wordCount));
        lastSaveTime = 0;

        // The alarm line is shown or hidden only in view mode.
        if (EditAction.ACTION_VIEW.equals(mode)) {
            if (noteData.hasAlarm()) {
                showAlarmTime(true, noteData.getNoteInfo().getAlarmDateParts());
            } else {
                showAlarmTime(false, null);
            }
        }
    }

    ///===========================================================
    /// 保持当前光标/滚动条位置
    ///===========================================================
    private void refreshEditTextKeepState() {
        try {
            // The two flag updates bracket the text reset. If setTextKeepState throws, the second
            // update is skipped and the queue keeps flagUndo.
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            // Re-setting the same Editable keeps the selection and scroll position.
            contentEditText.setTextKeepState(contentEditText.getEditableText());
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment", "---refreshEditText FAILED---" + e);
            e.printStackTrace();
        }
    }

    ///===========================================================
    /// 为当前笔记打开文件夹选择
    ///===========================================================
    private void shareRecord(int curPage) {
        long noteId = noteData.getNoteInfo().getNoteId();
        // The folder selector receives a single-element id array, and the folder id is narrowed to
        // int.
        long[] ids = {noteId};
        int noteFolderId = (int) noteData.getNoteInfo().getCreatedTime();
        FolderSelectorHandler.getInstance().startFolderSelector(editNote, ids, noteFolderId, folderSelectListener);
    }

    private void updateRecordDisplay() {
        refreshLayoutAt(noteData.getNoteInfo().getColor());
    }

    ///===========================================================
    /// 刷新播放完成之后图标和相应的状态
    ///===========================================================
    private void refreshPlayComplete() {
        if (recordButton != null) {
            int playImg = useAlternateIcon ? 2131231637 : 2131231636;
            recordButton.setImageResource(playImg);
            recordButton.setEnabled(true);
        }
        if (activeRecordSpan != null && contentEditText != null && mRecordPlayer != null) {
            RecordInfo record = activeRecordSpan.getRecord();
            if (record == null) {
                return;
            }
            // On completion playTime and duration are both set to the full length, so the span
            // shows the whole recording.
            record.currentTime = record.duration = mRecordPlayer.getPlaybackDuration();
            record.recordState = 20;
            record.themeType = noteData.getNoteInfo().getColor();

            activeRecordSpan.setRecord(record);
            LogUtils.debug("EditNoteFragment", "refreshPlayComplete,recordPlayTime:" + record.currentTime + ",recordDuration:" + record.duration + ",index:" + activeRecordSpan.getRecordName() + ",state:" + record.recordState);

            String tag = getRecordTag();
            // Same bound as in onVoiceRecordStart. A span whose tag would run past the end of the
            // text is left off.
            if (record.startPos + tag.length() <= contentEditText.getText().length()) {
                contentEditText.getEditableText().setSpan(activeRecordSpan, record.startPos, record.startPos + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    ///=============================================
    /// 开始普通的录制，不带有录制语音的记录方式
    ///=============================================
    private void startOrdinaryRecord() {
        LogUtils.debug("EditNoteFragment", "<startOrdinaryRecord>");
        if (isDiskSpaceAvailable(4)) {
            if (activeRecordSpan != null) {
                activeRecordSpan.setAnimating(false);
            }
            // Any running recording is stopped before a new one starts.
            stopRecordingOnError();
            if (recordButton != null) {
                recordButton.setImageResource(2131232099);
                // The record button stays disabled until playback completion or stop re-enables
                // it.
                recordButton.setEnabled(false);
            }
            if (mRecordPlayer != null) {
                mRecordPlayer.resetState();
            }
            mRecordMode = 0;
            // The span is inserted before recording starts because its RecordInfo supplies the
            // file path to record to.
            insertRecordImageSpan(0);
            if (activeRecordSpan != null) {
                RecordInfo record = activeRecordSpan.getRecord();
                startRecordingAt(record.recordFileName);
            } else {
                LogUtils.error("EditNoteFragment", "startOrdinaryRecord mImageSpan is null!");
            }
        } else {
            LogUtils.debug("EditNoteFragment", "Disk storage is insufficient, return");
        }
    }

    ///===========================================================
    /// 确认删除笔记
    ///===========================================================
    private void confirmDeleteNote() {
        dismissAllDialogs(0);
        stopPlayingBeforeDelete();
        // The delete prompt appears only when isDeleteRecordSpanInRange is false for the whole
        // text. The report event below is sent in every case.
        if (contentEditText != null && !contentEditText.isDeleteRecordSpanInRange(0, contentEditText.getEditableText().toString().length())) {
            if (NotesUtils.canShowRecentDeleteDialog()) {
                MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(editNote);
                alertDialog.setTitle(2131755908)
                        .setMessage(this.context.getString(2131755733))
                        .setPositiveButton(2131755117,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int which) {
                                        NotesUtils.updateRecentDeleteDialogTime(NotesApplication.getInstance(), "recently_delete_dialog_time");
                                        EditNoteFragment.this.showDeleteDialog();
                                    }
                                }).setCancelable(false);
                showDialogIfAlive(alertDialog.create());
            } else {
                showDeleteDialog();
            }
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "4");
    }

    ///===========================================================
    /// 刷新录音的播放时间和时长
    ///===========================================================
    private void onVoiceRecordStart() {
        if (activeRecordSpan != null && contentEditText != null && mRecordPlayer != null) {
            RecordInfo info = activeRecordSpan.getRecord();
            // Playback (state 18) takes the live position. Recording (states 2 and 4) sets
            // playTime and duration to the same growing value. State 20 keeps the stored values.
            switch (info.recordState) {
                case 18: {
                    info.currentTime = mRecordPlayer.getPlaybackPosition();
                    // A zero or negative duration from the player never replaces the stored one.
                    // The note row is rewritten only when a positive, different duration arrives.
                    if (info.duration != mRecordPlayer.getPlaybackDuration()) {
                        if (mRecordPlayer.getPlaybackDuration() > 0) {
                            info.duration = mRecordPlayer.getPlaybackDuration();

                            LogUtils.debug("EditNoteFragment", "refreshPlayTimeInside,recordDuration:" + info.duration);
                            if (noteUri != null) {
                                ContentValues values = new ContentValues();
                                // Spans are refreshed before the text and style string are
                                // written, so both columns describe the same content.
                                refreshSpans(contentEditText.getEditableText());

                                LogUtils.debugPrivileged("EditNoteFragment", "refreshPlayTimeInside,NEW_CONTENT:");
                                values.put("new_content", contentEditText.getText().toString());
                                String spanInfo = buildStyleString(-1, -1, contentEditText.getEditableText());
                                values.put("font_style_position", spanInfo);
                                // sLastEventTime is set before the update is issued, not after.
                                NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
                                context.getContentResolver().update(noteUri, values, null, null);
                            }
                        }
                    }
                    break;
                }
                case 20:
                    break;
                case 2:
                case 4:
                    // mRecordMode 0 is an ordinary recording, measured by the player's sample
                    // length. Any other mode takes its length from the speech helper.
                    if (mRecordMode == 0) {
                        info.currentTime = mRecordPlayer.getSampleLength();
                        info.duration = mRecordPlayer.getSampleLength();
                    } else {
                        info.currentTime = callback.getRecognizerState();
                        info.duration = callback.getRecognizerState();
                    }
                    break;
                default:
                    break;
            }

            info.themeType = noteData.getNoteInfo().getColor();
            activeRecordSpan.setRecord(info);
            String tag = getRecordTag();
            // The span is put back only if its whole tag still fits in the text. Example: position
            // 10 and tag length 3 need a text length of at least 13.
            if (info.startPos + tag.length() <= contentEditText.getText().length()) {
                // A record whose file holds no recording goes to handleSpanUpdate instead of being
                // re-attached.
                if (!LayoutUtils.hasRecording(info.recordFileName)) {
                    handleSpanUpdate(info);
                } else {
                    contentEditText.getEditableText().setSpan(activeRecordSpan, info.startPos, info.startPos + tag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    ///===========================================================
    /// 从指定路径播放录音
    ///===========================================================
    private void onVoicePlaybackPath(String path) {
        initFontParameters();
        if (extraBar != null && extraBar.getVisibility() == View.VISIBLE) {
            hideSkinLayoutAnimation(false);
        }
        if (recordButton != null) {
            recordButton.setImageResource(2131232098);
            recordButton.setEnabled(false);
        }
        if (mRecordPlayer != null && activeRecordSpan != null) {
            // Playback resumes from the player's current position, not from the start.
            mRecordPlayer.startPlayback(path, mRecordPlayer.getPlaybackPosition(), activeRecordSpan.getRecordName());
        }
    }

    ///===========================================================
    /// 检查笔记是否绑定了小部件，再进入密码设置
    ///===========================================================
    private void checkWidgetBinding() {
        String[] keys = {"is_secret", "1"};
        ReportUtils.trackEventVarargs("013|001|01|040", false, keys);
        // Without a note URI only the first event is reported.
        if (noteUri == null) {
            return;
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "2");
        boolean bindingWidget = false;
        stopPlayingBeforeDelete();
        for (Integer widgetNoteId : WidgetNoteDataManager.getInstance(this.context).getWidgetNoteIdMap().values()) {
            // parseId reads the last path segment as a long. The widget id is widened before
            // comparing. Any match sends the user to the confirmation dialog instead of the lock
            // settings.
            if (widgetNoteId.intValue() == ContentUris.parseId(noteUri)) {
                bindingWidget = true;
                break;
            }
        }
        if (bindingWidget) {
            showConfirmDialog();
        } else {
            launchSettings(8);
        }
    }

    ///===========================================================
    /// 在指定的path录制
    ///===========================================================
    private void startRecordingAt(String path) {
        LogUtils.debug("EditNoteFragment", "startRecordingInside");
        initFontParameters();
        if (mRecordPlayer == null) {
            LogUtils.debug("EditNoteFragment", "mRecorder is null, return");
            return;
        }
        // 128 * 1000 bits per second, i.e. 128 kbps.
        mAudioEncoder.setAudioEncodingBitRate(128 * 1000);
        mRecordPlayer.startRecording(this.editNote, 2, path, ".m4a", true, 50000000L);
    }

    void showOptionsMenu(View view) {
        StatsReporter.reportCounted(this.context, "006|003|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
        ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "3");
        hideSoftInput();
        dismissAllDialogs(0);
        switchMode(false, true);
        showInsertMenu(view);
    }

    ///===========================================================
    /// 装载Note数据
    ///===========================================================
    private void loadNoteFromIntent(Intent intent) {
        // State and type must be set before initCursor reads them.
        noteData.setState(mode);
        noteData.setType(cursorPos);
        if (intent != null) {
            String keyword = intent.getStringExtra("searchText");
            String selection = editNote.selection;
            // Folder id -110 orders notes by alarm time ascending. Every other folder uses the
            // configured sort order.
            String order = (-110L == editNote.folderId) ? "alarmtime ASC" : NotesUtils.getNoteSortOrder();
            noteData.initCursor(keyword, selection, order, cursorMode);
            noteUri = noteData.getNoteInfo().getUri();
            setCheckedState(noteData.getNoteInfo().getPasswordFlag() == 1);
            showEditContent();
            // changeCount starts from zero once the loaded content is shown.
            changeCount = 0;
        } else {
            // Without an intent the cursor is opened with empty keyword, selection and order, and
            // noteUri is not refreshed.
            noteData.initCursor("", "", "", cursorMode);
        }
        List<EditNote.PageItem> pageItems = editNote.getPageItems();
        // cursorPos is bounds-checked, so an empty list or an out-of-range position leaves the
        // page items untouched.
        if (pageItems != null && !pageItems.isEmpty() && cursorPos >= 0 && cursorPos < pageItems.size()) {
            pageItems.get(cursorPos).isRecycle = noteData.getNoteInfo().isModified();
            pageItems.get(cursorPos).showsTitleBar = isEncrypted;
        }
    }

    ///===========================================================
    /// 开始语音识别录音并刷新语音UI
    ///===========================================================
    private void refreshVoiceUi() {
        LogUtils.debug("EditNoteFragment", "<startSpeechRecord>");
        stopRecordingOnError();
        String path = "";
        // Mode 1 makes onVoiceRecordStart take lengths from the speech helper.
        mRecordMode = 1;
        // A record span, and so a stored file path, exists only when storage is enabled. Otherwise
        // a fresh file name is made and no span is inserted.
        if (callback.isStoreEnabled()) {
            insertRecordImageSpan(1);
            if (activeRecordSpan != null) {
                RecordInfo record = activeRecordSpan.getRecord();
                path = record.recordFileName;
            }
        } else {
            FileUtils fileUtils = FileUtils.getInstance(context);
            path = fileUtils.createRecordFileName(editNote);
        }
        callback.onResult(path);
        // Both saved positions take the cursor position at the moment speech starts.
        contentLengthSaved = lastSelectionStart = contentEditText.getSelectionStart();
        callback.cancel();
        if (bottomContainer == null) {
            inflateRecordView();
        }
        voiceAnimView.init(context);
        voiceAnimView.startVoiceAnim();
        showTargetLayoutAnimation(bottomContainer);
        // The soft keyboard and editor stay disabled, and the screen stays on, while speech input
        // runs.
        contentEditText.setShowSoftInputOnFocus(false);
        // Removing before sending leaves at most one 4098 message queued.
        handler.removeMessages(4098);
        handler.sendEmptyMessage(4098);
        setEditorEnabled(false);
        editNote.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    ///===========================================================
    /// 录制按钮点击的响应
    ///===========================================================
    void onRecordButtonClick() {
        LogUtils.debug("EditNoteFragment", "EditNoteFragment,insert a new NotesRecordSpan");
        if (isPhoneCallActive()) {
            String tipMessage = context.getResources().getString(2131755161);
            ActivityTracker.showSnackbar(tipMessage);
            LogUtils.debug("EditNoteFragment", "clickListenerRecordButton--return reason: " + tipMessage);
            return;
        }
        // getRecordTag runs even when contentEditText is null.
        getRecordTag();
        if (contentEditText != null) {
            LogUtils.debug("EditNoteFragment", "EditNoteFragment,insert a new NotesRecordSpan,editLength:" + contentEditText.length());
            // When the audio permission request returns false no recording starts, but the editor
            // is still expanded. Only the span-limit case returns before expanding.
            if (PermissionUtils.requestRecordAudioPermission(editNote)) {
                if (NotesStaticUtils.checkSpanLimit(editNote, context, contentEditText)) {
                    LogUtils.debug("EditNoteFragment", "EditNoteFragment,insert a new NotesRecordSpan, exceed 50 records");
                    return;
                } else {
                    StatsReporter.reportCounted(this.context, "006|004|01|040", StatsReporter.MODE_ONCE, null, null, Boolean.FALSE);
                    startOrdinaryRecord();
                }
            }
            expandEditText();
        }
    }

    ///===========================================================
    /// 读取当前的字体类型和字体缩放
    ///===========================================================
    private void initFontParameters() {
        try {
            // getInt without a default throws when the setting is missing. The catch then leaves
            // the font type and scale at their previous values.
            initialFontType = Settings.System.getInt(
                    context.getContentResolver(),
                    VivoSettings.System.BBK_CUR_FONT_TYPE);
            initialFontScale = ActivityManagerNative.getDefault().getConfiguration().fontScale;
            LogUtils.debug("EditNoteFragment", "initFontParameters,mInitialFontType:" + initialFontType + ",mInitialFontScale:" + initialFontScale);
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment", "initFontParameters,exception:" + e);
        }
    }

    ///===========================================================
    /** 带切换动画打开页面
     * @param intent 需要打开的Activity意图 */
    ///===========================================================
    private void openActivityWithTransition(Intent intent) {
        // Request code 3 identifies this result in onActivityResult.
        startActivityForResult(intent, 3);
        editNote.overridePendingTransition(R.anim.dialog_activity_enter, R.anim.dialog_activity_exit);
    }

    private void initSpeechToolbar() {
        // A ViewStub inflates once and then leaves the hierarchy, so this must run only once per
        // root view.
        extraBar = (LinearLayout) ((ViewStub) mRootView.findViewById(R.id.item_stub_split)).inflate();

        buttonBold = ((SkinButton) extraBar.findViewById(R.id.note_skin_yellow));
        // Each description is the same string with a different number appended, so accessibility
        // services can tell the buttons apart.
        buttonBold.setContentDescription(context.getString(2131755609) + 7);
        buttonStrike = ((SkinButton) extraBar.findViewById(R.id.note_skin_white));
        buttonStrike.setContentDescription(context.getString(2131755609) + 1);
        buttonItalic = ((SkinButton) extraBar.findViewById(R.id.note_skin_leaf));
        buttonItalic.setContentDescription(context.getString(2131755609) + 8);
        buttonUnderline = ((SkinButton) extraBar.findViewById(R.id.note_skin_green));
        buttonUnderline.setContentDescription(context.getString(2131755609) + 9);
        buttonNumber = ((SkinButton) extraBar.findViewById(R.id.note_skin_new_flower));
        buttonNumber.setContentDescription(context.getString(2131755609) + 2);
        buttonBullet = ((SkinButton) extraBar.findViewById(R.id.note_skin_new_leaf));
        buttonBullet.setContentDescription(context.getString(2131755609) + 3);
        buttonQuote = ((SkinButton) extraBar.findViewById(R.id.note_skin_new_letter));
        buttonQuote.setContentDescription(context.getString(2131755609) + 4);
        buttonAlignRight = ((SkinButton) extraBar.findViewById(R.id.note_skin_new_boat));
        buttonAlignRight.setContentDescription(context.getString(2131755609) + 5);
        buttonIndent = ((SkinButton) extraBar.findViewById(R.id.note_skin_new_soda));
        buttonIndent.setContentDescription(context.getString(2131755609) + 6);
        buttonOutdent = ((SkinButton) extraBar.findViewById(R.id.note_skin_new_white));
        buttonOutdent.setContentDescription(context.getString(2131755609) + 10);
        buttonAlignLeft = ((SkinButton) extraBar.findViewById(R.id.note_skin_grad_purple));
        buttonAlignLeft.setContentDescription(context.getString(2131755609) + 11);
        buttonAlignCenter = ((SkinButton) extraBar.findViewById(R.id.note_skin_grad_green));
        buttonAlignCenter.setContentDescription(context.getString(2131755609) + 12);

        skinButton = ((SkinButton) extraBar.findViewById(R.id.note_skin_grad_red));
        skinButton.setContentDescription(context.getString(2131755609) + 13);
        bottomButton = ((SkinButton) extraBar.findViewById(R.id.note_skin_grad_blue));
        bottomButton.setContentDescription(context.getString(2131755609) + 14);

        buttonBold.setType(1);
        buttonStrike.setType(5);
        buttonItalic.setType(3);
        buttonUnderline.setType(4);
        buttonNumber.setType(6);
        buttonBullet.setType(7);
        buttonQuote.setType(8);
        buttonAlignRight.setType(9);
        buttonIndent.setType(10);
        buttonOutdent.setType(11);
        buttonAlignLeft.setType(12);
        buttonAlignCenter.setType(13);
        skinButton.setType(14);
        bottomButton.setType(15);
        // Runs after every setType so the buttons are refreshed with their final types.
        updateTypeButtons();
        buttonBold.setOnClickListener(clickListener);
        buttonItalic.setOnClickListener(clickListener);
        buttonUnderline.setOnClickListener(clickListener);
        buttonStrike.setOnClickListener(clickListener);
        buttonNumber.setOnClickListener(clickListener);
        buttonBullet.setOnClickListener(clickListener);
        buttonQuote.setOnClickListener(clickListener);
        buttonAlignRight.setOnClickListener(clickListener);
        buttonIndent.setOnClickListener(clickListener);
        buttonOutdent.setOnClickListener(clickListener);
        buttonAlignLeft.setOnClickListener(clickListener);
        buttonAlignCenter.setOnClickListener(clickListener);
        skinButton.setOnClickListener(clickListener);
        bottomButton.setOnClickListener(clickListener);
    }

    ///===========================================================
    /// 更新所有的按钮
    ///===========================================================
    private void updateStyleButtons() {
        // Nothing is refreshed until the bottom layout exists.
        if (bottomLayout == null) {
            return;
        }
        // Value 6 has no case, so seven buttons are refreshed.
        for (int i = 1; i <= 8; ++i) {
            switch (i) {
                case 1: {
                    (boldButton3).updateIcon();
                    break;
                }
                case 2: {
                    (italicButton2).updateIcon();
                    break;
                }
                case 3: {
                    mStyleButton3.updateIcon();
                    break;
                }
                case 4: {
                    mStyleButton4.updateIcon();
                    break;
                }
                case 5: {
                    mStyleButton5.updateIcon();
                    break;
                }
                case 7: {
                    styleButton.updateIcon();
                    break;
                }
                case 8: {
                    mStyleButton8.updateIcon();
                    break;
                }
            }
        }
    }

    ///===========================================================
    /// 停止播放录音
    ///===========================================================
    private void onVoicePlayComplete() {
        if (recordButton != null) {
            int playImg = useAlternateIcon ? 2131231637 : 2131231636;
            recordButton.setImageResource(playImg);
            recordButton.setEnabled(true);
        }
        if (mRecordPlayer != null) {
            // The button is reset before playback stops, and the reset happens even when there is
            // no player.
            mRecordPlayer.stopPlayback();
        }
    }

    ///===========================================================
    /// 更新粗体按钮的状态
    ///===========================================================
    private void updateBoldButtonState() {
        int iStart = contentEditText.getSelectionStart();
        int iEnd = contentEditText.getSelectionEnd();
        // A selection made backwards has start after end. The swap gives getSpans an ordered
        // range.
        if (iStart > iEnd) {
            int iTemp = iStart;
            iStart = iEnd;
            iEnd = iTemp;
        }

        // The bold spans are read through the TypedSpan array type that processFontStyleTouch
        // takes.
        TypedSpan[] typedSpans = contentEditText.getEditableText().getSpans(iStart, iEnd, NotesBoldSpan.class);
        processFontStyleTouch(boldButton3, typedSpans);
    }

    private View recordStopView;
    private TextView recordTimeTextView;

    private RecordReceiver actionReceiver;
    private EditCheckListMoveHelper checkListHelper;
    private boolean isDarkMode = false;
    private int savedState = 0;
    private int savedOffset = 0;
    private TextView textView5HorizontalView;

    private void registerReceivers() {
        IntentFilter filter0 = new IntentFilter();
        filter0.addAction("com.android.soundrecorder.broadcast");
        filter0.addAction("com.vivo.notes.Record.stopplayrecord");
        filter0.addAction("com.vivo.notes.record.pauseplayrecord");
        filter0.addAction("com.vivo.notes.record.startplayrecord");
        filter0.addAction("com.vivo.notes.record.pauserecord");
        filter0.addAction("com.vivo.notes.record.startrecord");
        filter0.addAction("android.media.AUDIO_BECOMING_NOISY");
        filter0.addAction("android.intent.action.HEADSET_PLUG");
        filter0.addAction("android.intent.action.LOCALE_CHANGED");
        filter0.addAction("com.android.settings.font_size_changed");
        // Not exported: only the app itself and the system reach the record actions; the Bluetooth
        // app's headset state comes through a filter of its own.
        context.registerReceiver(actionReceiver, filter0, Context.RECEIVER_NOT_EXPORTED);
        context.registerReceiver(actionReceiver,
                new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED"));

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("android.intent.action.MEDIA_EJECT");
        filter1.addDataScheme("file");
        context.registerReceiver(receiver, filter1);

        IntentFilter filter2 = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        context.registerReceiver(closeDialogReceiver, filter2);

        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("android.intent.action.FONT_CONFIG_CHANGED");
        filter3.addAction("com.vivo.notes.colse.editnotes");
        filter3.addAction("com.vivo.notes.action.FINISH_SELF");
        filter3.addAction("android.settings.VisitMode.action.TURN_ON");
        filter3.addAction("android.intent.action.CONFIGURATION_CHANGED");
        context.registerReceiver(closeSelfReceiverAnon, filter3);

        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH");
        context.registerReceiver(clearPicCacheReceiver, filter4);

        IntentFilter filter5 = new IntentFilter();
        filter5.addAction("android.intent.action.TIME_SET");
        filter5.addAction("android.intent.action.DATE_CHANGED");
        filter5.addAction("android.settings.ACTION_AREA_SETTINGS_CHANGED");
        filter5.addAction("android.settings.ACTION_DATE_FORMAT_CHANGED");
        filter5.addAction("android.settings.ACTION_THAI_CALENDAR_CHANGED");
        filter5.addAction("com.vivo.notes.voice_share_note");
        filter5.addAction("com.vivo.notes.voice_cancel_note");
        filter5.addAction("com.vivo.notes.voice_add_alarm");
        filter5.addAction("com.vivo.notes.voice_save_note");
        filter5.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Not exported: the voice actions come only from the app's own VoiceUtils.
        context.registerReceiver(voiceReceiver, filter5, Context.RECEIVER_NOT_EXPORTED);
    }

    private void stopRecordingInside() {
        LogUtils.debug("EditNoteFragment", "<stopRecordingInside>.");

        if (recordButton != null) {
            recordButton.setImageResource(isDarkMode ? 2131231637 : 2131231636);
            recordButton.setEnabled(true);
        }
        if (mRecordPlayer != null) {
            mRecordPlayer.stopPlayService();
            mRecordPlayer.forceStopRecording();
        }
        setNoteLocked(true);
    }

    private void clickStyleButtonBullet() {
        int selectionStart = contentEditText.getSelectionStart();
        int startIndex1 = selectionStart - 15;
        int startIndex2 = selectionStart - 10;
        // Start a new line when the cursor directly follows a part divider or a record tag
        if(startIndex1 > 0 && contentEditText.getText().toString().substring(startIndex1, selectionStart).contains("__END_OF_PART__")){
            LogUtils.debug("EditNoteFragment", "---insert [Enter Key], clickStyleButtonBullet---");
            contentEditText.getEditableText().insert(selectionStart, "\n");
            selectionStart++;
        }else if (startIndex2 > 0 && contentEditText.getText().toString().substring(startIndex2, selectionStart).contains("__RECORD__")) {
            LogUtils.debug("EditNoteFragment", "---insert [Enter Key], clickStyleButtonBullet---");
            contentEditText.getEditableText().insert(selectionStart, "\n");
            selectionStart++;
        }

        LeadingMarginSpan[] lineSpans = contentEditText.getEditableText().getSpans(selectionStart,
                contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
        TypedSpan[] styleSpans = contentEditText.getEditableText().getSpans(0, contentEditText
                .length(), NotesBulletSpan.class);
        processParagraphStyleTouch(styleButton, lineSpans, styleSpans);
        refreshEditTextKeepState();
    }

    private void inflateRecordView() {
        bottomContainer = extraBar = (LinearLayout) ((ViewStub) mRootView.findViewById(R.id.tool_record_area)).inflate();
        recordTimeTextView = (TextView) mRootView.findViewById(R.id.record_time_text_horizontal);
        mNumberView = (TextViewNumber) mRootView.findViewById(R.id.record_time_number_horizontal);
        voiceAnimView = (VoiceAnimatedView) mRootView.findViewById(R.id.animated_view_play_horizontal);
        recordStopView = mRootView.findViewById(R.id.record_stop_button);

        bottomContainer.setOnClickListener(this);
        recordStopView.setOnClickListener(this);
    }

    private void resetOtherRecordSpans() {
        LogUtils.debug("EditNoteFragment", "<resetOtherRecordSpans>");
        if (contentEditText == null || activeRecordSpan == null) {
            LogUtils.debug("EditNoteFragment", "mContent is null or mImageSpan is null, return");
            return;
        }
        RecordSpan[] spans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan styleSpan : spans) {
            if (styleSpan == null) {
                continue;
            }
            if (styleSpan.getRecordName().equals(activeRecordSpan.getRecordName())) {
                continue; // Exclude current select record span
            }
            RecordInfo recordInfo = styleSpan.getRecord();
            if (recordInfo == null || recordInfo.recordState == 15) {
                continue; // Exclude record span that already reseted
            }
            recordInfo.recordState = 15;
            recordInfo.currentTime = 0;
            recordInfo.themeType = noteData.getNoteInfo().getColor();
            styleSpan.setRecord(recordInfo);
            styleSpan.setAnimating(false);
            String str = getRecordTag();
            if (recordInfo.startPos + str.length() <= contentEditText.getText().length()) {
                contentEditText.getEditableText().removeSpan(styleSpan);
                if (!LayoutUtils.hasRecording(recordInfo.recordName)) {
                    handleSpanUpdate(recordInfo);
                    continue;
                }
                contentEditText.getEditableText().setSpan(styleSpan, recordInfo.startPos, recordInfo.startPos + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

    private void switchCheckboxImageSpan(boolean isInsert, boolean isChecked, int spanStart) {
        if (NotesStaticUtils.isFastClick()) {
            LogUtils.debug("EditNoteFragment", "<switchCheckboxImageSpan> isFastClick");
            return;
        }
        LogUtils.debug("EditNoteFragment", "---switchCheckboxImageSpan---" + "isInsert=" + isInsert + " isChecked=" + isChecked
                + " spanStart=" + spanStart);
        Editable editText = contentEditText.getEditableText();
        if (!isInsert) {
            NotesCheckLeadingSpan[] checkBoxSpans = contentEditText.getEditableText().getSpans(spanStart, spanStart + 1, NotesCheckLeadingSpan.class);
            if (spanStart > 0 && '\n' != editText.charAt(spanStart - 1) || checkBoxSpans == null || checkBoxSpans.length == 0) {
                LogUtils.debug("EditNoteFragment", "---switchCheckboxImageSpan not a checkbox---");
                return;
            }
        }
        AlignedImageSpan[] imageSpans = contentEditText.getEditableText().getSpans(spanStart, spanStart + 1,
                AlignedImageSpan.class);
        if (isInsert) {
            if (imageSpans.length > 0) {
                editText.removeSpan(imageSpans[0]);
            }
            editText.insert(spanStart, NoteInfo.BULLET_EMPTY);
            editText.setSpan(new AlignedImageSpan(editNote, getCheckboxBitmap(false),
                    1), spanStart, spanStart + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (isChecked) {
            try {
                CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);

                int fixResult = checkListHelper.sinkCheckedItem(editText, spanStart);
                if (fixResult == -1) {
                    LogUtils.debug("EditNoteFragment", "<sinkCheckedItem> invalid op");
                    return;
                }

                if (imageSpans.length > 0) {
                    editText.removeSpan(imageSpans[0]);
                }
                editText.replace(fixResult, fixResult + 1, NoteInfo.BULLET_FILLED);
                editText.setSpan(new AlignedImageSpan(editNote, getCheckboxBitmap(true), 1),
                        fixResult, fixResult + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int newLineIndex = editText.toString().indexOf("\n", fixResult);
                if (newLineIndex > fixResult) {
                    editText.setSpan(new StrikeThroughSpan(), fixResult, newLineIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    editText.setSpan(new StrikeThroughSpan(), fixResult, editText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            } catch (Exception e) {
                LogUtils.error("EditNoteFragment", "---sinkCheckedItem FAILED---" + e);
            }
        } else {
            try {
                CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                int fixResult = checkListHelper.floatUncheckedItem(editText, spanStart);
                if (fixResult == -1) {
                    LogUtils.debug("EditNoteFragment", "<floatUncheckedItem> invalid op");
                    return;
                }

                if (imageSpans.length > 0) {
                    editText.removeSpan(imageSpans[0]);
                }
                editText.replace(fixResult, fixResult + 1, NoteInfo.BULLET_EMPTY);
                editText.setSpan(new AlignedImageSpan(editNote, getCheckboxBitmap(false),
                        1), fixResult, fixResult + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                StrikeThroughSpan[] itemSpans = contentEditText.getEditableText().getSpans(fixResult, fixResult + 1,
                        StrikeThroughSpan.class);
                for (StrikeThroughSpan span : itemSpans) {
                    editText.removeSpan(span);
                }
                CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            } catch (Exception e) {
                LogUtils.error("EditNoteFragment", "---floatUncheckedItem FAILED---" + e);
            }
        }
    }

    private void applyHighlightStyle() {
        int styleStart = contentEditText.getSelectionStart();
        int styleEnd = contentEditText.getSelectionEnd();
        if (styleStart > styleEnd) {
            int temp = styleEnd;
            styleEnd = styleStart;
            styleStart = temp;
        }
        TypedSpan[] styleSpans = contentEditText.getEditableText().getSpans(
                styleStart, styleEnd, NotesHighlightSpan.class);
        processFontStyleTouch(mStyleButton5, styleSpans);
    }

    private void restoreAllRecordImageSpans() {
        if (contentEditText == null) {
            return;
        }
        RecordSpan[] spans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan styleSpan : spans) {
            if (styleSpan != null) {
                RecordInfo recordInfo = styleSpan.getRecord();
                if (recordInfo != null) {
                    recordInfo.themeType = noteData.getNoteInfo().getColor();
                    if (recordInfo.recordState == 18) {
                        recordInfo.currentTime = mRecordPlayer.getSampleLength();
                        recordInfo.duration = mRecordPlayer.getPlaybackDuration();
                    } else if (recordInfo.recordState == 20) {
                        break;
                    } else if((recordInfo.recordState == 2 || recordInfo.recordState == 4) && ((recordInfo.currentTime = mRecordPlayer.getSampleLength()) < 0)) {
                        LogUtils.debug("EditNoteFragment", "<restoreAllRecordImageSpans> recordPlayTime < 0, stop record.");
                        recordInfo.currentTime = 0;
                        resetOtherRecordSpans();
                        stopRecordingInside();
                    }
                    styleSpan.setRecord(recordInfo);
                    LogUtils.debug("EditNoteFragment", "restoreAllRecordImageSpans,recordPlayTime:" + recordInfo.currentTime + ",recordDuration:" + recordInfo.duration +
                            ",index:" + styleSpan.getRecordName() + ",recordState:" + recordInfo.recordState + ",recordName:" + recordInfo.recordName);
                    String str = getRecordTag();
                    if (recordInfo.startPos + str.length() <= contentEditText.getText().length()) {
                        contentEditText.getEditableText().removeSpan(styleSpan);
                        if (!LayoutUtils.hasRecording(recordInfo.recordName)) {
                            handleSpanUpdate(recordInfo);
                            continue;
                        }
                        RecordSpan[] spansCheck = contentEditText.getEditableText().getSpans(recordInfo.startPos, recordInfo.startPos
                                + str.length(), RecordSpan.class);
                        if (spansCheck == null || spansCheck.length > 0) {
                            LogUtils.debug("EditNoteFragment", "restoreAllRecordImageSpans,already exist the same NotesRecordSpan, no need set again---");
                        } else {
                            contentEditText.getEditableText().setSpan(styleSpan, recordInfo.startPos, recordInfo.startPos + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }

    }

    private void unregisterReceivers() {
        if(actionReceiver != null) {
            context.unregisterReceiver(actionReceiver);
        }
        context.unregisterReceiver(voiceReceiver);
        if (closeDialogReceiver != null) {
            context.unregisterReceiver(closeDialogReceiver);
        }
        context.unregisterReceiver(closeSelfReceiverAnon);
        if (clearPicCacheReceiver != null) {
            context.unregisterReceiver(clearPicCacheReceiver);
        }
        if(receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private void applyItalicStyle() {
        int styleStart = contentEditText.getSelectionStart();
        int styleEnd = contentEditText.getSelectionEnd();
        if (styleStart > styleEnd) {
            int temp = styleEnd;
            styleEnd = styleStart;
            styleStart = temp;
        }
        TypedSpan[] styleSpans = contentEditText.getEditableText().getSpans(styleStart,
                styleEnd, NotesItalicSpan.class);
        processFontStyleTouch(italicButton2, styleSpans);
    }

    private void removePasswordAndResetAlarm() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("has_passwd", 0);
                values.put("dirty", 1);
                values.put("folderID", 0);
                context.getContentResolver().update(VivoNotesContract.Note.CONTENT_URI, values, "_id=?",
                        new String[] { String.valueOf(noteData.getNoteInfo().getNoteId()) });
                long noteId = noteData.getNoteInfo().getNoteId();
                long alarmTime = noteData.getNoteInfo().getAlarmTime();
                if (alarmTime > 0L) {
                    LogUtils.debug("EditNoteFragment", "reset calender, noteId=" + noteId + ", alarmTime="
                            + alarmTime);
                    String content = noteData.getNoteInfo().getContent();
                    AlarmInfo info = new AlarmInfo(1, noteId, content, alarmTime);
                    CalendarManager.getInstance(context).submitSyncTask(info);
                }
                if (editNote != null && !editNote.isFinishing()) {
                    editNote.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            editNote.setSavedPosition(-1);
                            editNote.loadNotes(noteData.getType());
                            if (editNote.isFinishing()) {
                                ActivityTracker.showSnackbarOnPrevious(
                                        context.getString(2131755744));
                            } else {
                                ActivityTracker.showSnackbar(context.getString(2131755744));
                            }
                        }
                    });
                }
            }
        });
    }

    private void clickStyleButtonNumber() {
        int selectionStart = contentEditText.getSelectionStart();
        int startIndex1 = selectionStart - 15;
        int startIndex2 = selectionStart - 10;
        // Start a new line when the cursor directly follows a part divider or a record tag
        if(startIndex1 > 0 && contentEditText.getText().toString().substring(startIndex1, selectionStart).contains("__END_OF_PART__")){
            contentEditText.getEditableText().insert(selectionStart, "\n");
            LogUtils.debug("EditNoteFragment", "---insert [Enter Key], clickStyleButtonNumber---");
            selectionStart++;
        }else if (startIndex2 > 0 && contentEditText.getText().toString().substring(startIndex2, selectionStart).contains("__RECORD__")) {
            contentEditText.getEditableText().insert(selectionStart, "\n");
            LogUtils.debug("EditNoteFragment", "---insert [Enter Key], clickStyleButtonNumber---");
            selectionStart++;
        }

        LeadingMarginSpan[] lineSpans = contentEditText.getEditableText().getSpans(selectionStart,
                contentEditText.getSelectionEnd(), LeadingMarginSpan.class);
        TypedSpan[] styleSpans = contentEditText.getEditableText().getSpans(0, contentEditText
                .length(), OrderedListSpan.class);
        processParagraphStyleTouch(mStyleButton8, lineSpans, styleSpans);
        refreshEditTextKeepState();
    }

    private void initStyleButtons() {
        bottomLayout = (LinearLayout) ((ViewStub) mRootView.findViewById(R.id.tool_area_2)).inflate();
        boldButton3 = (StyleButton) bottomLayout.findViewById(R.id.style_bold);
        italicButton2 = (StyleButton) bottomLayout.findViewById(R.id.style_italic);
        mStyleButton3 = (StyleButton) bottomLayout.findViewById(R.id.style_underline);
        mStyleButton4 = (StyleButton) bottomLayout.findViewById(R.id.style_strikethroughline);
        styleButton = (StyleButton) bottomLayout.findViewById(R.id.unordered);
        mStyleButton8 = (StyleButton) bottomLayout.findViewById(R.id.ordered);
        styleButton.setContentDescription(context.getResources().getString(2131755600) + "1");
        mStyleButton8.setContentDescription(context.getResources().getString(2131755600) + "2");
        mStyleButton5 = (StyleButton) bottomLayout.findViewById(R.id.style_cricle_dots_highlight);
        imageButton = (ImageButton) bottomLayout.findViewById(R.id.insert_image_button);
        fontSizeSeekBar = (SeekBar) bottomLayout.findViewById(R.id.font_size_seek_bar);
        boldButton3.setType(1);
        italicButton2.setType(2);
        mStyleButton3.setType(3);
        mStyleButton4.setType(4);
        styleButton.setType(7);
        mStyleButton8.setType(8);
        mStyleButton5.setType(5);
        boldButton3.setOnClickListener(styleClickListener);
        italicButton2.setOnClickListener(styleClickListener);
        mStyleButton3.setOnClickListener(styleClickListener);
        mStyleButton4.setOnClickListener(styleClickListener);
        styleButton.setOnClickListener(styleClickListener);
        mStyleButton8.setOnClickListener(styleClickListener);
        mStyleButton5.setOnClickListener(styleClickListener);
        imageButton.setOnClickListener(styleClickListener);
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
                if (fromUser) {
                    changeFontSize(progress);
                    fontSizeChanged = true;
                    setNoteLocked(true);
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

    private void applyStrikethroughStyle() {
        int styleStart = contentEditText.getSelectionStart();
        int styleEnd = contentEditText.getSelectionEnd();
        if (styleStart > styleEnd) {
            int temp = styleEnd;
            styleEnd = styleStart;
            styleStart = temp;
        }
        TypedSpan[] styleSpans = contentEditText.getEditableText().getSpans(
                styleStart, styleEnd, NotesStrikethroughSpan.class);
        processFontStyleTouch(mStyleButton4, styleSpans);
    }

    private void setCheckedState(boolean isReadMode) {
        isEncrypted = isReadMode;
        List<EditNote.PageItem> pageItems = editNote.getPageItems();
        if (pageItems != null && !pageItems.isEmpty() && cursorPos >= 0 &&
                cursorPos < pageItems.size()) {
            pageItems.get(cursorPos).showsTitleBar = isReadMode;
        }
    }

    private void applyUnderlineStyle() {
        int styleStart = contentEditText.getSelectionStart();
        int styleEnd = contentEditText.getSelectionEnd();
        if (styleStart > styleEnd) {
            int temp = styleEnd;
            styleEnd = styleStart;
            styleStart = temp;
        }
        TypedSpan[] styleSpans = contentEditText.getEditableText().getSpans(styleStart,
                styleEnd, NotesUnderlineSpan.class);
        processFontStyleTouch(mStyleButton3, styleSpans);
    }
    private ImageView mImageBack;
    private PhoneStatusHelper mPhoneStatusHelper;
    private TextView mNotesTitle;
    private TextView mModifyTime;
    private TextView mWordsNum;
    private View mTopSpaceView;
    private TextViewNumber mTextViewNumber;
    private LinearLayout mLayoutExitEdit;
    private LinearLayout mBottomViewlayout;
    private TitleEditText mTitleEdit;

    private boolean isClickHandle = false;
    private boolean isAudioCallbackInit = false;
    private boolean isInCall = false;
    private boolean extraEnterInserted = false;
    private boolean skipStrikeUpdate = false;
    private boolean isRestoring = false;
    private int mRecordCurIndex = 0;

    private void initTitleViews() {
        LogUtils.d("EditNoteFragment", "initTitleInfoViews");
        mTitleEdit = (TitleEditText) mRootLayout.findViewById(R.id.notes_title_edit);
        mTitleEdit.setHintTextColor(getResources().getColor(NotesStaticUtils.sIsApi33Allowed ? R.color.common_blue_color : R.color.common_blue_color_10));
        // Font size 9 gets its own title text color. A null helper or note info keeps the default.
        if (noteData != null && noteData.getNoteInfo() != null && noteData.getNoteInfo().getColor() == 9) {
            mTitleEdit.setTextColor(context.getResources().getColor(R.color.text_aboutvivo, null));
        }
        mNotesTitle = (TextView) mRootLayout.findViewById(R.id.notes_title);
        mWordsNum = (TextView) mRootLayout.findViewById(R.id.words_num);

        mBottomViewlayout = (LinearLayout) mRootLayout.findViewById(R.id.bottom_layout3);
        mBottomViewlayout.setOnClickListener(this);

        mLayoutExitEdit = (LinearLayout) mRootLayout.findViewById(R.id.layout_exit_edit);
        mImageBack = (ImageView) mRootLayout.findViewById(R.id.picture);
        mImageBack.setImageResource(NotesStaticUtils.sIsApi33Allowed ? R.drawable.note_detail_bg_pic9 : R.drawable.note_detail_bg_pic11);
        mModifyTime = (TextView) mRootLayout.findViewById(R.id.current_time);
        mModifyTime.setTextColor(ResUtils.getMonsterColor(NotesStaticUtils.sIsApi33Allowed ? R.color.monster_alpha_30 : R.color.monster_alpha_40));
        mLayoutExitEdit.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mModifyTime.setOnClickListener(this);
    }

    /**
     * 根据光标所在位置调整FontSizeSpans
     */
    private void adjustFontSizeSpans() {
        int selectionStart = contentEditText.getSelectionStart();

        int selectionParagraphStart = contentEditText.getEditableText().toString().lastIndexOf("\n", selectionStart - 1) + 1;
        int selectionParagraphEnd = contentEditText.getEditableText().toString().indexOf("\n", selectionStart);

        selectionParagraphEnd = (-1 != selectionParagraphEnd ? selectionParagraphEnd
                : contentEditText.getEditableText().length());

        // Spans that only touch a paragraph boundary are returned as well.
        NotesFontSizeSpan[] styleables = contentEditText.getEditableText()
                .getSpans(selectionParagraphStart, selectionParagraphEnd, NotesFontSizeSpan.class);
        //check paragraph's spans
        if (styleables.length == 0) {
            return;
        } else if (styleables.length == 1) {
            // 若span开始位置大于paragraph开始位置, remove
            if (contentEditText.getEditableText().getSpanStart(styleables[0]) > (selectionParagraphStart)) {
                contentEditText.getEditableText().removeSpan(styleables[0]);
            } else if (contentEditText.getEditableText().getSpanEnd(styleables[0]) < (selectionParagraphEnd)
                    && contentEditText.getEditableText().getSpanStart(styleables[0]) == (selectionParagraphStart)) {
                // if the spanStart same to paragraph start and spanEnd < paragraph end, need update span
                int selectionStartTemp = contentEditText.getEditableText().getSpanStart(styleables[0]);
                int indentationLevel = styleables[0].getLevel();
                contentEditText.getEditableText().removeSpan(styleables[0]);
                contentEditText.getEditableText().setSpan(createStyleSpan(6, indentationLevel), selectionStartTemp, selectionParagraphEnd,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else if (styleables.length >= 2) {
            // 若有多个FontSizeSpan, 保留最靠前的字号并清掉段落中的全部FontSizeSpan, 再按该字号重新设置整段
            int finalSize = 1;
            int smallestEnd = selectionParagraphEnd;
            // The earliest-starting span's level wins, and on equal starts the first in array
            // order is kept. finalSize stays 1 when no span starts before the paragraph end. For
            // example, spans 10..11 at level 2 and 11..13 at level 3 in paragraph 10..13 become
            // one span 10..13 at level 2.
            for (NotesFontSizeSpan currentLevel : styleables) {
                //find the span that starts first
                if (smallestEnd > contentEditText.getEditableText().getSpanStart(currentLevel)) {
                    smallestEnd = contentEditText.getEditableText().getSpanStart(currentLevel);
                    finalSize = currentLevel.getLevel();
                }
                //clear all spans with in this paragraph
                contentEditText.getEditableText().removeSpan(currentLevel);
            }
            LogUtils.d("EditNoteFragment", "---have more than one font size, finalSize=" + finalSize + " selectionParagraphStart=" + selectionParagraphStart
                    + " selectionParagraphEnd=" + selectionParagraphEnd);
            contentEditText.getEditableText().setSpan(createStyleSpan(6, finalSize), selectionParagraphStart, selectionParagraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * 缓存编辑前正文的长度
     */
    private void cacheEditTextLength() {
        String content = noteData.getNoteInfo().getContent();
        // Null content keeps the previous value, which is 0 before the first cache.
        if (content != null) {
            beforeCursor = content.length();
        }
    }

    private void updateMenuState(int type) {
        spanHelper.setAllStyleSpan(type);
    }

    /**
     * 设置笔记的保存状态
     * @param isSaving 是否正在保存
     */
    private void setNoteLocked(boolean isSaving) {
        // Sets only the note's text-changed flag, which reportEditStatistics checks before the
        // weekly report.
        noteData.getNoteInfo().setTextChanged(isSaving);
    }

    private void reportEditStatistics() {
        afterCursor = contentEditText.getText().length();
        HashMap<String, String> map = new HashMap<>();
        // "1" means yes and "2" means no. paste follows isExiting, revoke is set when the last
        // operation is at least 1, and recovery when it is at least 2.
        map.put("paste", isExiting ? "1" : "2");
        // beforeCursor is the body length cached by cacheEditTextLength, and afterCursor is the
        // current length.
        map.put("edit_front", String.valueOf(beforeCursor));
        map.put("edit_after", String.valueOf(afterCursor));
        map.put("revoke", CommandQueue.getInstance().getLastOperation() >= 1 ? "1" : "2");
        map.put("recovery", CommandQueue.getInstance().getLastOperation() < 2 ? "2" : "1");
        ReportUtils.trackEventWithParamsAlt("006|009|01|040", true, map);
        // The weekly report is sent only for a note in edit mode that is saving and has a folder
        // id above 0. Any exception is logged and swallowed, so statistics never interrupt the
        // caller.
        if (EditAction.ACTION_EDIT.equals(mode) && noteData.getNoteInfo().isTextChanged()) {
            try {
                Map<String, String> params = new HashMap<>();
                if (noteData.getNoteInfo().getCreatedTime() > 0L) {
                    params.put("id", noteData.getNoteInfo().getNoteId() + "(" + noteData.getNoteInfo().getCreatedTime() + ")");
                    StatsReporter.reportWeekly(NotesApplication.getInstance(), "00005|040", Long.toString(System.currentTimeMillis()), "0", params);
                }
            } catch (Exception e) {
                LogUtils.e("EditNoteFragment", "update data collection Exception:" + e.getMessage());
            }
        }
    }

    private void resetEditorState() {
        setMode(EditAction.ACTION_VIEW);
        VoiceUtils.inEditMode = false;
        // Because charLimitState is static, this reset is seen by all instances.
        charLimitState = 0;
        isClickHandle = true;
        // Keeps the soft keyboard hidden in view mode while still resizing for it.
        editNote.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    /**
     * 设置音频播放和来电监听
     */
    private void initAudioCallback() {
        // Set before the helper is created, marking setup as done.
        isAudioCallbackInit = true;
        mPhoneStatusHelper = new PhoneStatusHelper(context);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // isInCall is true only while off-hook; ringing or idle clears it. Going off-hook stops an
        // ongoing voice record.
        mPhoneStatusHelper.startListening(new PhoneStatusHelper.ModeCallback() {

            @Override
            public void onModeChanged(int type) {
                LogUtils.d("EditNoteFragment", "setAudioCallback type: " + type);
                isInCall = (type == TelephonyManager.CALL_STATE_OFFHOOK);
                if (type == TelephonyManager.CALL_STATE_OFFHOOK) {
                    onVoiceRecordStopped();
                }
            }
        });
    }

    /**
     * 插入录音ImageSpan、保存录音record data实体、保存RecordSpan
     * @param recordState 录音状态
     */
    private void insertRecordImageSpan(int recordState) {
        Drawable imageSpanDrawable = context.getResources().getDrawable(R.drawable.record_background);
        int recordWidth = LayoutUtils.getItemWidth(context, noteData.getNoteInfo().getColor());
        final int recordHeight = NotesStaticUtils.dpToPxInt(context, 70);
        LogUtils.d("EditNoteFragment", "insertRecordImageSpan,recordWidth:" + recordWidth + ",recordHeight:" + recordHeight
                + ",mRecordCurIndex:" + mRecordCurIndex);
        imageSpanDrawable.setBounds(0, 0, recordWidth, recordHeight);
        StringBuilder sb = new StringBuilder();
        //如果当前光标位置 > 0，且前一个字符不是换行，则在录音前插入回车键
        //如果当前光标位置 == 0，则在录音前插入回车键
        //否则说明操作有误，不予插入
        int curSelectStart = contentEditText.getSelectionStart();
        int spanStart = 0;
        // spanStart is the tag's offset inside the placeholder, and recordStart is its absolute
        // position after the insert. For example, with the cursor at 5 after "hello", "\n" + tag +
        // "\n" goes in at 5, so the span sits at 1 in the placeholder and the record starts at 6.
        int recordStart = curSelectStart;
        if (curSelectStart > 0) {
            String lastWord = contentEditText.getText().toString().substring(curSelectStart - 1, curSelectStart);
            if (!lastWord.contains("\n")) {
                LogUtils.d("EditNoteFragment", "insertRecordImageSpan,insert [Enter Key]");
                sb.append("\n");
                spanStart = 1;//offset
                recordStart = curSelectStart + 1;
            }
        } else if (curSelectStart == 0) {
            LogUtils.d("EditNoteFragment", "insertRecordImageSpan at first,insert [Enter Key]");
            sb.append("\n");
            spanStart = 1;//offset
            recordStart = curSelectStart + 1;
        } else {
            LogUtils.e("EditNoteFragment", "curSelectStart < 0,insert failed!");
            return;
        }

        String recordTag = getRecordTag();
        sb.append(recordTag).append("\n");
        RecordInfo recordInfo = new RecordInfo();
        recordInfo.recordId = createNewRecordDisplayName();
        recordInfo.duration = 0;
        recordInfo.currentTime = 0;
        recordInfo.recordState = 0;
        recordInfo.startPos = recordStart;
        // spanEnd is exclusive: recordStart plus the tag length.
        recordInfo.endPos = recordStart + recordTag.length();
        recordInfo.seekbarMoving = false;
        recordInfo.recordSource = 2;
        recordInfo.recordState = recordState;
        recordInfo.themeType = noteData.getNoteInfo().getColor();
        recordInfo.recordFileName = FileUtils.getInstance(context).createRecordFileName(editNote);
        recordInfo.recordName = recordInfo.recordFileName;
        int mRecordDefaultWidth = (int) NotesApplication.getInstance().getResources()
                .getDimension(R.dimen.item_emui_margin_bottom);

        RecordSpan imageSpan =
                new RecordSpan(editNote, imageSpanDrawable, DynamicDrawableSpan.ALIGN_BASELINE,
                        recordInfo, mRecordDefaultWidth);
        SpannableString imagePlaceHolder = new SpannableString(sb);
        imagePlaceHolder.setSpan(imageSpan, spanStart, spanStart + recordTag.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The new span becomes the active record before the text is inserted.
        activeRecordSpan = imageSpan;
        imageSpan.setListener(voiceCallback);
        imageSpan.setAnimating(true);
        if (!mRecordSpanMap.containsKey(recordInfo.recordId)) {
            LogUtils.d("EditNoteFragment", "insertRecordImageSpan,spanStart:" + curSelectStart + ",imageSpan" + imageSpan
                    + ",recordIndex:" + recordInfo.recordId + ",recordName:" + recordInfo.recordFileName);
            mRecordSpanMap.put(recordInfo.recordId, imageSpan);
        }
        contentEditText.setSelectItemClickSate(false);

        LogUtils.d("EditNoteFragment", "--insert RECORD TAG, recordSpanStart=" + recordInfo.startPos + " recordSpanEnd=" + recordInfo.endPos);
        contentEditText.getEditableText().insert(curSelectStart, imagePlaceHolder);
        // Positions here are absolute in the text after the insert, so this must follow it.
        clearCurrentParagraphSpan(recordInfo.startPos, recordInfo.startPos + 1);
    }

    /**
     * 根据字体大小调整ScrollView的bottomMargin
     */
    private void adjustScrollViewMargin() {
        int fontSize = noteData.getNoteInfo().getColor();
        if (fontSize == 1 || fontSize == 8
                || fontSize == 11
                || fontSize == 3
                || fontSize == 4
                || fontSize == 5) {
            // The value is subtracted from the current bottom margin, so each call for these sizes
            // moves it another 48. Two calls give -96 against the start.
            int bottomMargin = -defaultBottomMargin;
            ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
            setScrollMargins(mParams.topMargin, mParams.bottomMargin + bottomMargin);
        }
    }

    /**
     * 更新paragraph span
     */
    private void updateParagraphSpans() {
        // One-shot flag: it skips exactly one update and is cleared here.
        if (extraEnterInserted) {
            extraEnterInserted = false;
            return;
        }
        int selectionStart = contentEditText.getSelectionStart();
        String content = contentEditText.getEditableText().toString();

        // For selectionStart 0, lastIndexOf from -1 returns -1, so the paragraph starts at 0.
        int selectionParagraphStart = content.lastIndexOf("\n", selectionStart - 1) + 1;

        String bodyText = contentEditText.getEditableText().toString();
        int selectionParagraphEnd = bodyText.indexOf("\n", selectionStart);

        // 未找到换行符时说明是最后一行，段落结尾取全文长度
        selectionParagraphEnd = (-1 != selectionParagraphEnd ? selectionParagraphEnd
                : contentEditText.getEditableText().length());

        LeadingMarginSpan[] styleables = contentEditText.getEditableText()
                .getSpans(selectionParagraphStart, selectionParagraphEnd,
                        LeadingMarginSpan.class);
        // check leading span: if zero, means without any leading span; if one and it covers
        // the whole paragraph, only strike spans may need update, else spans need reset
        if (styleables.length == 0) {
            return;
        } else if (styleables.length <= 1 && contentEditText.getEditableText().getSpanStart(styleables[0])
                <= selectionParagraphStart
                && contentEditText.getEditableText().getSpanEnd(styleables[0])
                >= selectionParagraphEnd){
            // Style 9 is the checklist style. A checklist paragraph that has lost both bullet
            // marks has its paragraph span cleared and its strike spans trimmed, except while
            // Enter is pressed or skipStrikeUpdate is set.
            if (NotesStaticUtils.getSpanType(styleables[0]) == 9) {
                // 待办段落不含勾选符号时修正删除线范围
                if (!LinedEditText.isEnterKeyPressed && !skipStrikeUpdate
                        && selectionParagraphStart <= selectionParagraphEnd
                        && !contentEditText.getText().toString().substring(selectionParagraphStart,
                        selectionParagraphEnd).contains(NoteInfo.BULLET_FILLED)
                        && !contentEditText.getText().toString().substring(selectionParagraphStart,
                        selectionParagraphEnd).contains(NoteInfo.BULLET_EMPTY)) {
                    LogUtils.d("EditNoteFragment", "---need update checkLeadingSpan---"
                            + "selectionParagraphStart=" + selectionParagraphStart
                            + " selectionParagraphEnd=" + selectionParagraphEnd
                            + " spanEnd=" + contentEditText.getEditableText().getSpanEnd(styleables[0])
                            + " nextEnter=" + contentEditText.getEditableText().toString().indexOf("\n", selectionStart));

                    clearCurrentParagraphSpan(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());

                    StrikeThroughSpan[] strikeSpans = contentEditText.getEditableText()
                            .getSpans(selectionParagraphStart, selectionParagraphEnd, StrikeThroughSpan.class);
                    if (strikeSpans != null && strikeSpans.length > 0) {
                        // 删除线结束于本段开头时，将其截止到上一段末尾
                        for (StrikeThroughSpan strikeSpan : strikeSpans) {
                            int strikeSpanStart = contentEditText.getEditableText().getSpanStart(strikeSpan);
                            int greySpanEnd = contentEditText.getEditableText().getSpanEnd(strikeSpan);

                            contentEditText.getEditableText().removeSpan(strikeSpan);

                            // A strike span ending exactly at this paragraph's start is cut back
                            // by one so it stops before the previous line's newline. For example,
                            // 5..11 with the paragraph at 11 becomes 5..10. A span that would then
                            // end before its start is dropped, and strike spans not ending there
                            // are removed and not restored.
                            if (greySpanEnd == selectionParagraphStart) {
                                greySpanEnd--;
                                if (greySpanEnd < strikeSpanStart) {
                                    continue;
                                }
                                LogUtils.d("EditNoteFragment", "---updateParagraphSpanAfterTextChanged reset strikeSpan, strikeSpanStart="
                                        + strikeSpanStart + " greySpanEnd=" + greySpanEnd);
                                contentEditText.getEditableText().setSpan(new StrikeThroughSpan(),
                                        strikeSpanStart, greySpanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
            }
        } else {
            LogUtils.d("EditNoteFragment", "---need update span   "
                    + "styleables.length:" + styleables.length
                    + " paragraphStart:" + selectionParagraphStart
                    + " paragraphEnd:" + selectionParagraphEnd
                    + " SpanStart:" + contentEditText.getEditableText().getSpanStart(styleables[0])
                    + " SpanEnd:" + contentEditText.getEditableText().getSpanEnd(styleables[0]));

            // 光标处的段落样式若被回车分割，移除后从下一个\n之后重新设置
            int selectionParagraphStartTemp = selectionStart + 1;
            LeadingMarginSpan[] allStyles;

            // The probe covers the one character after the cursor, so it is skipped when the
            // cursor sits at the very end of the text.
            if (selectionParagraphStartTemp <= contentEditText.length()) {
                allStyles = contentEditText.getEditableText().getSpans(selectionStart,
                        selectionParagraphStartTemp, LeadingMarginSpan.class);
            } else {
                allStyles = null;
            }

            if (allStyles != null && allStyles.length > 0) {
                for (LeadingMarginSpan style : allStyles) {
                    int savedStyle = NotesStaticUtils.getSpanType(style);
                    int rightBound = contentEditText.getEditableText().getSpanStart(style);
                    int leftBound = contentEditText.getEditableText().getSpanEnd(style);
                    contentEditText.getEditableText().removeSpan(style);
                    // Span start is held in rightBound and span end in leftBound. If the span's
                    // text holds a newline, Enter has split it. The part after the first newline
                    // following the cursor gets the saved style again with level -1, and the loop
                    // below rebuilds the part before it.
                    int enterNum = contentEditText.getEditableText().toString().substring(rightBound,
                            leftBound).contains("\n") ? 1 : 0;
                    if (enterNum > 0) {
                        int tempPos = contentEditText.getEditableText().toString().indexOf("\n", selectionStart) + 1;
                        LogUtils.d("EditNoteFragment", "---reset spans after enter  spanStart:" + tempPos + " spanEnd:" + leftBound);
                        if (tempPos < leftBound) {
                            contentEditText.getEditableText().setSpan(createStyleSpan(savedStyle, -1), tempPos, leftBound, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }

            // 扩展光标所在段落开头的span区域至段落结尾
            selectionParagraphStart = contentEditText.getText().toString().lastIndexOf("\n", selectionStart
                    - 1) + 1;
            if (selectionParagraphStart == -1) {
                selectionParagraphStart = 0;
            }
            // Runs only when the cursor is past position 0. The span found at the first character
            // of the cursor's paragraph is stretched from its own start to the first newline at or
            // after the cursor, or to the text end.
            if (selectionStart - 1 >= 0) {
                allStyles = contentEditText.getEditableText().getSpans(selectionParagraphStart,
                        selectionParagraphStart + 1, LeadingMarginSpan.class);
            } else {
                allStyles = null;
            }
            if (allStyles != null && allStyles.length > 0) {
                for (LeadingMarginSpan style : allStyles) {
                    int savedStyle = NotesStaticUtils.getSpanType(style);
                    int rightBound = contentEditText.getEditableText().getSpanStart(style);
                    contentEditText.getEditableText().getSpanEnd(style);
                    contentEditText.getEditableText().removeSpan(style);
                    // 获取到第一个\n，无\n时取全文长度
                    int paragraphEnd = contentEditText.getEditableText().toString().indexOf("\n",
                            selectionStart);
                    paragraphEnd = (paragraphEnd == -1 ? contentEditText.length() : paragraphEnd);
                    LogUtils.d("EditNoteFragment", "---reset left spans    spanStart:" + rightBound + " spanEnd:"
                            + paragraphEnd);
                    if (rightBound < paragraphEnd) {
                        contentEditText.getEditableText().setSpan(createStyleSpan(savedStyle, -1), rightBound,
                                paragraphEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    // 如果存在删除线样式，需要同时扩展删除线样式
                    if (savedStyle == 9) {
                        // selectionParagraphEnd still holds the value computed before these edits.
                        // Every strike span in range is removed, and a single one is set from the
                        // start of the last one in array order up to paragraphEnd.
                        StrikeThroughSpan[] strikeSpans = contentEditText.getEditableText()
                                .getSpans(selectionParagraphStart, selectionParagraphEnd, StrikeThroughSpan.class);
                        if (strikeSpans != null && strikeSpans.length > 0) {
                            // 以最后一个删除线的开始位置重新设置到段落结尾
                            for (StrikeThroughSpan strikeSpan : strikeSpans) {
                                rightBound = contentEditText.getEditableText().getSpanStart(strikeSpan);
                                contentEditText.getEditableText().removeSpan(strikeSpan);
                            }
                            StrikeThroughSpan strikeNewSpan = new StrikeThroughSpan();
                            contentEditText.getEditableText().setSpan(strikeNewSpan, rightBound, paragraphEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        }

        LeadingMarginSpan[] value = contentEditText.getEditableText().getSpans(selectionParagraphStart, selectionParagraphEnd,
                LeadingMarginSpan.class);
        // Style 8 is the numbered style. Only a numbered paragraph is merged with a numbered row
        // right after it.
        if (value != null && value.length > 0 && NotesStaticUtils.getSpanType(value[0]) == 8) {
            // 当前段落为编号样式时，检查下一行是否也为编号样式
            if (!LinedEditText.isEnterKeyPressed && (selectionParagraphEnd + 1) < contentEditText.length()) {
                LeadingMarginSpan[] nextRowSpan = contentEditText.getEditableText().getSpans(
                        (selectionParagraphEnd + 1), (selectionParagraphEnd + 1),
                        LeadingMarginSpan.class);
                if (nextRowSpan != null && nextRowSpan.length > 0
                        && NotesStaticUtils.getSpanType(nextRowSpan[0]) == 8) {
                    // 若下一行也为编号样式，将两个span合并
                    int spanStart = contentEditText.getEditableText().getSpanStart(value[0]);
                    int nextSpanEnd = contentEditText.getEditableText().getSpanEnd(nextRowSpan[0]);
                    LogUtils.d("EditNoteFragment", "---merge same number spans---spanStart:" + spanStart + " nextSpanEnd:"
                            + nextSpanEnd);
                    contentEditText.getEditableText().removeSpan(value[0]);
                    contentEditText.getEditableText().removeSpan(nextRowSpan[0]);
                    // The merged span runs from this row's span start to the next row's span end,
                    // so both rows share one numbering span.
                    contentEditText.getEditableText().setSpan(createStyleSpan(8, -1), spanStart, nextSpanEnd,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * 插入涂鸦图片
     * @param intent 携带涂鸦图片路径的Intent
     */
    private void insertTuyaFromIntent(Intent intent) {
        final String draw = intent.getStringExtra("tuya");
        // A missing or empty extra does nothing.
        if (!TextUtils.isEmpty(draw)) {
            File file = new File(draw);
            String imageFileName = ImageSpanLoader.getFileName(draw);
            String tuyaPath = draw;
            String[] spstr = null;
            if (imageFileName != null) {
                spstr = pictureHelper.resolveThumbPaths(imageFileName);
            }
            String cachedPath = spstr != null ? spstr[0] : null;
            String savedPath = spstr != null ? spstr[1] : null;
            // When both cached paths are non-blank, the second entry replaces the intent path for
            // building the span. The inserted text still uses the intent file's name.
            if (cachedPath != null && !TextUtils.isEmpty(cachedPath.trim())
                    && savedPath != null && !TextUtils.isEmpty(savedPath.trim())) {
                tuyaPath = savedPath;
            }
            LogUtils.d("EditNoteFragment", "insertTuya: getBitmapFromMemCache path=" + tuyaPath + "  mPhotoPath="
                    + photoPath);
            EmptyImageSpan imageSpan = pictureHelper.createImageSpan(tuyaPath, 2, 8);

            // Read after createImageSpan, so the log above prints the earlier value.
            photoPath = pictureHelper.getBasePath();
            Editable data = contentEditText.getEditableText();

            int curPos = contentEditText.getSelectionStart();
            int startPos = 0;
            int endPos = 0;
            String editStr = "";
            // At position 0 this check fails, so a leading newline is added even at the start of
            // the text.
            if (curPos - 1 >= 0
                    && "\n".equals(contentEditText.getText().toString().substring(curPos - 1, curPos))) {
                // cursor is at the start of a line
                editStr =
                        "__END_OF_PART__"
                                + file.getName().toString()
                                + "__END_OF_PART__"
                                + "\n";
                startPos = 0;
                // The span leaves out the trailing newline. For example, "a.png" gives 15 + 5 + 15
                // + 1 = 36 characters, and the span covers 0..35.
                endPos = editStr.length() - (2 - 1);
            } else {
                // cursor is not at the start of a line
                editStr =
                        "\n" + "__END_OF_PART__" + file.getName().toString()
                                + "__END_OF_PART__" + "\n";
                startPos = 1;
                // With the leading newline the same name gives 37 characters and a span of 1..36,
                // and curPos moves past that newline.
                endPos = editStr.length() - (2 - 1);
                curPos += 1;
            }

            if (imageSpan != null) {
                SpannableString ss = new SpannableString(editStr);
                ss.setSpan(imageSpan, startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // With no selection the image is appended at the end of the text.
                if (contentEditText.getSelectionStart() >= 0) {
                    LogUtils.d("EditNoteFragment", "---insert [Enter Key] 5=" + editStr + "---SelectionStart="
                            + contentEditText.getSelectionStart());
                    data.insert(contentEditText.getSelectionStart(), ss);
                } else {
                    LogUtils.d("EditNoteFragment", "---insert [Enter Key] 6=" + editStr + "---");
                    data.insert(contentEditText.getText().length(), ss);
                }
            } else {
                // The "broken image" picture
                if (LanguageUtils.isSimplifiedChinese()) {
                    Bitmap bm =
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.insertimg_default_failed);
                    addPictureSpans(ImageSpanLoader.getFileName(tuyaPath), bm);
                } else {
                    Bitmap bm =
                            BitmapFactory.decodeResource(getResources(),
                                    R.drawable.insertimg_default_failed_cn);
                    addPictureSpans(ImageSpanLoader.getFileName(tuyaPath), bm);
                }
            }
            // curPos is the cursor before the insert, plus one when a newline was put in front.
            clearCurrentParagraphSpan(curPos, curPos);
            refreshEditorState();
        }
    }

    private void updateTopSpaceHeight() {
        int curHeight = 0;
        // The status bar height is left out in multi-window mode.
        if (NotesStaticUtils.isInMultiWindowModeReflect(editNote)) {
            curHeight = getResources().getDimensionPixelOffset(R.dimen.font_padding_left);
        } else {
            curHeight = NotesStaticUtils.getStatusBarHeight(editNote)
                    + getResources().getDimensionPixelOffset(R.dimen.font_padding_left);
        }
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mTopSpaceView.getLayoutParams();
        mParams.height = curHeight;
        mTopSpaceView.setLayoutParams(mParams);
    }

    /**
     * Returns the smallest positive number not already a key, as a string. For example, keys "1",
     * "2" and "4" give "3". The loop ends because the map is finite.
     */
    private String createNewRecordDisplayName() {
        int index = 1;
        do {
            String newRecordName = String.valueOf(index);
            if (mRecordSpanMap.containsKey(newRecordName)) {
                index++;
            } else {
                LogUtils.d("EditNoteFragment", "createNewRecordDisplayName,newRecordName:" + newRecordName);
                return String.valueOf(newRecordName);
            }
        } while (true);
    }
    private String action;
    private RelativeLayout headerLayout;
    private RelativeLayout recordLayout;
    private int layoutOffset;
    private int pagePosition;
    private ImageBt layerButton;
    private boolean suppressInputMethod=false;
    private boolean isTouchMoved = false;
    private boolean isNightMode = false;
    /**
     * Handles a cancelled touch on the first record span under the last touch point; every
     * matching branch returns. Returns true only when the event was passed to the active span.
     * Returns false for a touchable area, a switch away from the previous span, a touch that
     * should move the cursor, or no match.
     */
    private boolean isClickNotesRecordSpanCancel(MotionEvent e) {
        LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanCancel mPreTouchPositionX:" + lastTouchX + " mPreTouchPositionY:" + lastTouchY);
        // The offset comes from the last stored touch point. isTouchable and isTouchInButton below
        // use the x of the cancel event itself.
        int clickPositionCancel = contentEditText.getOffsetForPosition(lastTouchX, lastTouchY);
        RecordSpan[] imageSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        RecordSpan span;
        for (RecordSpan imageSpan : imageSpans) {
            span = imageSpan;
            int spanStart = contentEditText.getEditableText().getSpanStart(span);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
            LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanCancel,ACTION_CANCEL,spanStart:" + spanStart
                    + ",spanEnd:" + spanEnd + ",clickPositionCancel:" + clickPositionCancel
                    + ",index:" + span.getRecordName() + ",span:" + span + ",XCoord:" + e.getX() + ",YCoord:" + e.getY());
            // Outside isRtlLayout the offset must be non-negative and inside [spanStart, spanEnd],
            // both ends included. In isRtlLayout either the offset or offset + 1 may fall inside, so
            // offset 9 matches a span starting at 10.
            if ((!isRtlLayout && (clickPositionCancel >= 0)
                    && (clickPositionCancel >= spanStart && clickPositionCancel <= spanEnd))
                    || (isRtlLayout && (clickPositionCancel + 1) >= spanStart && (clickPositionCancel + 1) <= spanEnd)
                    || (isRtlLayout && (clickPositionCancel >= spanStart && clickPositionCancel <= spanEnd))) {
                // 录音按钮可点击
                if (span.isTouchable(e.getX())) {
                    LogUtils.debug("EditNoteFragment","isClickRecordSpanNotExisttrue");
                    return false;
                }

                // 判断是否需要更改当前选中图片的项目
                if (activeRecordSpan != null
                        && span.getRecordName() != activeRecordSpan.getRecordName()
                        && !span.isTouchInButton(e.getX())) {
                    // 判断上一个选中图片是否要隐藏删除按钮
                  activeRecordSpan.onTouch(null, downEvent);
                    return false;
                }

                if (activeRecordSpan == null) {
                    activeRecordSpan = span;
                    LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanCancel,ACTION_CANCEL,mImageSpan == null,mImageSpan:" + activeRecordSpan);
                }

                if (isNeedTriggerCursor(e)) return false;

                // 录音项下边距空白区域
                if (isClickSpanBelowMargin(spanEnd, e)) {
                    activeRecordSpan.onTouch(null, e);
                    return true;
                } else {
                    activeRecordSpan.onTouch(null, e);
                    activeRecordSpan = span;
                    return true;
                }
            }
        }
        return false;
    }

        /**
         * Applies one skin index to every part of the page, the table skin last on the current
         * text.
         */
        private void refreshLayoutAt(int index) {
        resetLayoutBackgrounds();
        applySkinScrollMargin(index);
        applyTextColor(index);
        setSkinBackground(index);
        setToolbarTheme(index);
        applySpanColorIndex(index);
        applyFontColor(index);
        TableUtils.setTableSkin(contentEditText.getEditableText(), index);
    }

    /**
     * Copies each span's current position into its record, with the note type, after an edit. Map
     * entries whose span has left the text are then dropped.
     */
    private void updateRecordsAfterTextChanged() {
        RecordSpan span;
        RecordSpan[] imageSpans = contentEditText.getEditableText().getSpans(0, contentEditText.getText().length(), RecordSpan.class);
        ArrayList list = new ArrayList<>();
        boolean hasRecordRecording = false;
        for(RecordSpan imageSpan : imageSpans) {
            span = imageSpan;
            if(span != null) {
                int spanStart = contentEditText.getEditableText().getSpanStart(span);
                int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
                RecordInfo record = span.getRecord();
                LogUtils.debug("EditNoteFragment","updateRecordAfterTextChanged,recordIndex:" + span.getRecordName());
                if(record != null) {
                    LogUtils.debug("EditNoteFragment","updateRecordAfterTextChanged,oldStart:" + record.startPos + ",oldEnd:" + record.endPos + ",newStart:" + spanStart + ",newEnd:" + spanEnd);
                    record.startPos = spanStart;
                    record.endPos = spanEnd;
                    record.themeType = noteData.getNoteInfo().getType();
                    // A type 19 record still in the text keeps the button as is. With the player
                    // in state 3 and no type 19 left, the insert icon comes back and the button is
                    // enabled.
                    if(record.recordState == 19) hasRecordRecording = true;
                    list.add(span.getRecordName());
                }
                // Runs for null records too, so the span's record is set even when it has none.
                span.setRecord(record);
            }
        }

        if(mRecordPlayer != null && mRecordPlayer.getRecordState() == 3
                && !hasRecordRecording && recordButton != null) {
            LogUtils.debug("EditNoteFragment","updateRecordAfterTextChanged, change icon from Playing to Insert");
            recordButton.setImageResource(isNightMode ? R.drawable.fun_edit_sound_night : R.drawable.fun_edit_sound_default);
            recordButton.setEnabled(true);
        }

        Iterator<Map.Entry<String, RecordSpan>> iterator = mRecordSpanMap.entrySet().iterator();
        while(iterator != null && iterator.hasNext()) {
            Map.Entry<String, RecordSpan> next = iterator.next();
            if(next != null) {
                String key = next.getKey();
                // list holds the record names of spans still present that carry a record. Any key
                // missing from it belongs to a removed span.
                if(!list.contains(key)) {
                    RecordSpan recordSpan = mRecordSpanMap.get(key);
                    // Only on an overseas ROM, and only for a span in state 2 or 4, is playback
                    // stopped before its entry is removed.
                    if (recordSpan != null && NotesStaticUtils.isOverseasRom() && (recordSpan.getRecordState() ==
                            2 || recordSpan.getRecordState() == 4)) {
                        if (mRecordPlayer != null) {
                            mRecordPlayer.stopAll();
                        }
                        stopRecordingOnError();
                        LogUtils.debug("EditNoteFragment", "进入到删除录音部分" + key);
                    }
                    mRecordSpanMap.remove(key);
                    LogUtils.debug("EditNoteFragment","updateRecordAfterTextChanged, remove recordIndex:" + key);
                    // Removing through the map while its entry iterator is live makes the next
                    // hasNext or next throw ConcurrentModificationException. The scan therefore
                    // restarts from a fresh iterator after each removal. Kept keys are checked
                    // again, but removed keys are gone, so the loop ends.
                    iterator = mRecordSpanMap.entrySet().iterator();
                }
            }
        }
    }

    private void decryptNote() {
        ReportUtils.trackEventVarargs("013|001|01|040", false, "is_secret", "0");
        LogUtils.debug("EditNoteFragment","decryptNote");

        // The id is appended after "/", so ContentUris.parseId below reads the same id back.
        Uri mNoteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getNoteId());
        ContentValues values = new ContentValues();

        values.put("isEncrypted", 0);
        values.put("dirty", 1);
        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
        editNote.getContentResolver().update(mNoteUri, values, null, null);
        setCheckedState(false);
        boldButton2.setVisibility(View.VISIBLE);
        decryptButton.setVisibility(View.GONE);
        NotesStaticUtils.showEncryptedContent(context);

        // 删除加密便签的日程提醒
        try {
            long alarm = noteData.getNoteInfo().getAlarmTime();
            if (alarm > 0) {
                AlarmInfo alarmInfo = new AlarmInfo(1, ContentUris.parseId(mNoteUri),
                        noteData.getNoteInfo().getContent(), alarm);
                CalendarManager.getInstance(context).submitSyncTask(alarmInfo);
            }
        } catch (Exception e) {
            LogUtils.debug("EditNoteFragment","decryptNote, delete calender FAILED!+" + e);
        }
    }

    /**
     * Returns true only when the down event was passed to the matched span's onTouch; false leaves
     * the touch to the editor.
     */
    private boolean checkRecordSpanDown(MotionEvent e) {
        LogUtils.debug("EditNoteFragment","---isClickNotesRecordSpanDown---");
        int clickPositionDown = contentEditText.getOffsetForPosition(e.getX(), e.getY());
        if (isRtlLayout) {
            // In isRtlLayout the hit offset is shifted by 10 before matching, and the match below
            // also accepts offset + 1. A touch at offset 5 becomes 15, so it hits a span at [14,
            // 16] directly or one at [16, 17] through the +1 test.
            clickPositionDown = clickPositionDown + 10;
        }
        RecordSpan span;
        RecordSpan[] imageSpans = contentEditText.getEditableText().getSpans(0,
                contentEditText.getText().length(), RecordSpan.class);
        for (RecordSpan imageSpan : imageSpans) {
            span = imageSpan;
            int spanStart = contentEditText.getEditableText().getSpanStart(span);
            int spanEnd = contentEditText.getEditableText().getSpanEnd(span);
            LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanDown,ACTION_DOWN,spanStart:" + spanStart
                    + ",spanEnd:" + spanEnd + ",clickPositionDown:" + clickPositionDown + ",index:" + span.getRecordName()
                    + ",YCoord:" + e.getY() + ",XCoord:" + e.getX());
            if ((!isRtlLayout && (clickPositionDown >= 0) && (clickPositionDown >= spanStart
                    && clickPositionDown <= spanEnd))
                    || (isRtlLayout && (clickPositionDown + 1) >= spanStart && (clickPositionDown + 1) <= spanEnd)
                    || (isRtlLayout && (clickPositionDown >= spanStart && clickPositionDown <= spanEnd))) {

                // 录音项下边距空白区域
                if (isClickSpanBelowMargin(spanEnd, e)) return false;

                // 切换
                if (span.isTouchable(e.getX())) {
                    LogUtils.debug("EditNoteFragment","isClickRecordSpanNotExisttrue");
                    return false;
                } else if (activeRecordSpan != null) {
                    LogUtils.verboseIfEnabled("EditNoteFragment","span.getRecordSpanIndex()=" + span.getRecordName()
                            + ", mImageSpan.getRecordSpanIndex()dex()=" + activeRecordSpan.getRecordName());
                    if (!span.getRecordName().equals(activeRecordSpan.getRecordName())) {
                        // When another span is already active, the switch continues only for a
                        // touch inside the new span's button.
                        if (!span.isTouchInButton(e.getX())) return false;
                        if (isNeedTriggerCursor(e)) return false;
                        // Leaving a span of type 2, 4, 18 or 19 resets the record button to the
                        // insert icon and stops recording. The argument is true only for types 2
                        // and 4.
                        if (activeRecordSpan.getRecord().recordState == 2
                                || activeRecordSpan.getRecord().recordState == 4
                                || activeRecordSpan.getRecord().recordState == 18
                                || activeRecordSpan.getRecord().recordState == 19) {
                            if (recordButton != null) {
                                recordButton.setImageResource(
                                        isNightMode ? R.drawable.fun_edit_sound_night : R.drawable.fun_edit_sound_default);
                                recordButton.setEnabled(true);
                            }
                            stopRecordingAndRefresh(activeRecordSpan.getRecord().recordState != 18
                                    && activeRecordSpan.getRecord().recordState != 19);
                        }

                       activeRecordSpan = span;
                        LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan:" + activeRecordSpan);
                    } else {
                        // A repeat touch on the active span continues only for types 2, 4, 18 and
                        // 19.
                        if (activeRecordSpan.getRecord().recordState != 2
                                && activeRecordSpan.getRecord().recordState != 4
                                && activeRecordSpan.getRecord().recordState != 18
                                && activeRecordSpan.getRecord().recordState != 19) {
                            return false;
                        }
                    }
                }

                if (activeRecordSpan == null) {
                    activeRecordSpan = span;
                    LogUtils.debug("EditNoteFragment","isClickNotesRecordSpanDown,ACTION_DOWN,mImageSpan == null,mImageSpan:" + activeRecordSpan);
                }

                if (isNeedTriggerCursor(e)) return false;

                span.onTouch(null, e);
                return true;
            }
        }
        return false;
    }

    private boolean pageFlag=true;

    /**
     * Does nothing in view mode or when no active span or record exists. Types 2/4 and 18/19 each
     * disable the button with their own icon; other types leave it unchanged.
     */
    private void updateRecordButton() {
        if (activeRecordSpan == null
                || activeRecordSpan.getRecord() == null) {
            LogUtils.error("EditNoteFragment","updateRecordBtn mImageSpan or RecordSpanData is null");
            return;
        }
        if (EditAction.ACTION_VIEW.equals(mode)) {
            return;
        }
        if (activeRecordSpan.getRecord().recordState == 2
                || activeRecordSpan.getRecord().recordState == 4) {
            if (recordButton != null) {
                recordButton.setImageResource(2131232099);
                recordButton.setEnabled(false);
            }
        } else if (activeRecordSpan.getRecord().recordState == 18
                || activeRecordSpan.getRecord().recordState == 19) {
            if (recordButton != null) {
                recordButton.setImageResource(2131232098);
                recordButton.setEnabled(false);
            }
        }
    }

    public void setEditTitle(String content) {
        LogUtils.debug("EditNoteFragment","---setEditTitle---");
        if (titleEditText == null) {
            return;
        }
        if (!TextUtils.isEmpty(content)) {
            SpannableStringBuilder sp = new SpannableStringBuilder(content);
            titleEditText.setText(addSearchHighlight(sp, titleEditText));
        }
    }
    /**
     * Only turns one button on and never clears the others. Type 2 and unlisted types fall to the
     * strike button.
     */
    public void updateTypeButtons() {
        switch (noteData.getNoteInfo().getType()) {
            case 1:
                buttonBold.setActiveState(true);
                break;
            case 3:
                buttonItalic.setActiveState(true);
                break;
            case 4:
                buttonUnderline.setActiveState(true);
                break;
            case 5:
                buttonStrike.setActiveState(true);
                break;
            case 6:
                buttonNumber.setActiveState(true);
                break;
            case 7:
                buttonBullet.setActiveState(true);
                break;
            case 8:
                buttonQuote.setActiveState(true);
                break;
            case 9:
                buttonAlignRight.setActiveState(true);
                break;
            case 10:
                buttonIndent.setActiveState(true);
                break;
            case 11:
                buttonOutdent.setActiveState(true);
                break;
            case 12:
                buttonAlignLeft.setActiveState(true);
                break;
            case 13:
                buttonAlignCenter.setActiveState(true);
                break;
            case 14:
                skinButton.setActiveState(true);
                break;
            case 15:
                bottomButton.setActiveState(true);
                break;
            default:
                buttonStrike.setActiveState(true);
                break;
        }
        if (noteData.isColorChanged()) {
            deactivateButton(noteData.getNoteInfo().getOldColor());
        }
    }

    /**
     * Runs only for a positive note id. The note row is updated to dirty 2 with has_passwd 0,
     * while picture and record rows for that id are deleted.
     */
    public void deleteNoteForever() {
        long noteId = noteData.getNoteInfo().getNoteId();
        LogUtils.debug("EditNoteFragment"," delete note forever, noteId: " + noteId);
        if (noteId > 0) {
            noteUri = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteId);

            ContentValues values = new ContentValues();
            values.put("has_passwd", 0);
            values.put("dirty", 2);

            NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
            int numDele = context.getContentResolver().update(noteUri, values, null, null);
            LogUtils.debug("EditNoteFragment","---------deleteNoteforeverOperation---numDele:" + numDele);
            // 删除便签的日程提醒
            AlarmInfo info = new AlarmInfo(3, noteId);
            CalendarManager.getInstance(context).submitSyncTask(info);

            // 强制删除图片和录音
            Uri uri = ContentUris.withAppendedId(VivoNotesContract.Picture.CONTENT_URI, noteId);
            int deletePicture = context.getContentResolver().delete(uri, null, null);
            Uri uriRefRecord = ContentUris.withAppendedId(VivoNotesContract.Record.CONTENT_URI, noteId);
            LogUtils.debug("EditNoteFragment","deleteNoteForever,delete noteId : " + noteId
                    + ", delete picture result =" + deletePicture
                    + ", delete record result =" + context.getContentResolver().delete(uriRefRecord, null, null));

            ReportUtils.trackEventVarargs("031|001|01|040", true, "delete_num", "1", "cfrom", "5");
            editNote.setSavedPosition(-1);
            editNote.loadNotes(noteData.getType());
            NotesStaticUtils.sIsFlagEEnabled = false;
            NotesStaticUtils.showEncryptedContent(context);
            // When the activity is finishing, the snackbar goes to the previous screen so it stays
            // visible.
            if (editNote.isFinishing()) {
                ActivityTracker.showSnackbarOnPrevious(context.getString(R.string.delete_success));
            } else {
                ActivityTracker.showSnackbar(context.getString(R.string.delete_success));
            }

            VoiceUtils.playDeleteSound();
        }
    }

    public void updateEncryptViews() {
        if (isEncrypted) {
            boldButton2.setVisibility(View.GONE);
            decryptButton.setVisibility(View.VISIBLE);
        } else {
            boldButton2.setVisibility(View.VISIBLE);
            decryptButton.setVisibility(View.GONE);
        }
    }

    /**
     * Each dialog is dismissed only while showing, so repeat calls are harmless.
     */
    public void dismissAllDialogs(int position) {
        if (configDialog != null && configDialog.isShowing()) {
            configDialog.dismiss();
        }

        if (alarmDialog != null && alarmDialog.isShowing()) {
            alarmDialog.dismiss();
        }

        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }

        if (alertDialog2 != null && alertDialog2.isShowing()) {
            alertDialog2.dismiss();
        }

        if (alertDialog3 != null && alertDialog3.isShowing()) {
            alertDialog3.dismiss();
        }

        if (activeDialog != null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
        // 分享高亮弹窗移除
        AutolinkClickHandler.dismissDialog();
    }

    /**
     * Text wins over uri. The insertion point is the current selection start, then the stored
     * scanner position, then the end of the content; length() is never negative, so the last
     * branch always applies. The stored position is reset to -1 even when no editor exists.
     */
    public void addContentFromScanner(String str, String uri) {
        LogUtils.debug("EditNoteFragment","---addContentFromScanner()---");
        if (contentEditText != null) {
            if (str != null) {
                if (contentEditText.getSelectionStart() >= 0 && contentEditText.getSelectionStart() <= contentEditText.length()) {
                    LogUtils.debug("EditNoteFragment","getSelectionStart(" + contentEditText.getSelectionStart() + ") >= 0");
                    contentEditText.getEditableText().insert(contentEditText.getSelectionStart(), str);

                } else if (NotesStaticUtils.sScannerSelectionStart >= 0 && NotesStaticUtils.sScannerSelectionStart <= contentEditText.length()) {
                    LogUtils.debug("EditNoteFragment","SCANNER_SELECTION_START(" + NotesStaticUtils.sScannerSelectionStart + ") >= 0");
                    contentEditText.getEditableText().insert(NotesStaticUtils.sScannerSelectionStart, str);
                } else if (contentEditText.length() >= 0) {
                    LogUtils.debug("EditNoteFragment","content.length(" + contentEditText.getText().length() + ") >= 0");
                    contentEditText.getEditableText().insert(contentEditText.getText().length(), str);
                }
            } else if (uri != null) {
                addPictureFromScanner(uri);
            }
        }
        NotesStaticUtils.sScannerSelectionStart = -1;
    }

    public void setEditSnapshot(EditNote.PageItem item) {
        action = item.action;
        cursorPos = item.position;
        cursorPosition = item.viewPosition;
        pageFlag = item.isSearchResult;
        pagePosition = item.position;
        cursorMode = item.noteId;
    }

    /**
     * A non-zero autolink mask means the content still shows view-mode rendering from
     * setViewEditTextContent. It is then rebuilt from stored content without links, and the
     * title's color spans are removed.
     */
    public void viewToEdit(int clickPositon, boolean isContent) {
        if (EditAction.ACTION_VIEW.equals(mode)) {
            prepareEditMode();
            TableUtils.removeTableHighlight(contentEditText);
        }
        LogUtils.debug("EditNoteFragment","viewToEdit, clickPosititon=" + clickPositon + ", isContent=" + isContent);

        int type = contentEditText.getAutoLinkMask();
        if (type != 0) {
            contentEditText.setAutoLinkMask(0);
            contentEditText.setMovementMethod(ArrowKeyMovementMethod.getInstance());

            if (titleEditText != null) {
                ForegroundColorSpan[] spans =
                        titleEditText.getEditableText().getSpans(0, titleEditText.getText().length(),
                                ForegroundColorSpan.class);
                if (spans != null && spans.length > 0) {
                    for (ForegroundColorSpan span : spans) {
                        titleEditText.getEditableText().removeSpan(span);
                    }
                }
            }

            SpannableStringBuilder content = applyCheckSpans(new SpannableStringBuilder(noteData.getNoteInfo().getContent()));
            // Each programmatic change here sits between flagUndo and flagRedo on the
            // CommandQueue; keep each pair around its change.
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            contentEditText.setText(content);
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            updateMenuState(-1);

            addPictureSpans(content.toString());
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            refreshEditText();
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
            setNotesSelection(clickPositon);
        }

        contentEditText.setFocusable(true);
        contentEditText.setFocusableInTouchMode(true);
        setEditorEnabled(true);

        expandEditText();
        switchMode(true, isContent);

        // 解绑滑动翻页
        editNote.disablePagerScroll();

        if (!suppressInputMethod) {
            showInputMethod(contentEditText);
        }

        // charLimitState is static, so this tip appears at most once per process while it stays 0.
        // It fires when the content holds more than 9999 image parts.
        if (NotesStaticUtils.countImageParts(contentEditText.getText().toString())
                > 9999
                && charLimitState == 0) {
            ActivityTracker.showSnackbar(context.getString(R.string.pcitures_too_much_tips));
            charLimitState = 1;
        }
        hideSkinLayoutAnimation(true);
        dismissAllDialogs(0);
    }

    /**
     * A ViewStub leaves the hierarchy once inflated, so the footer buttons are found and wired
     * only on the first call.
     */
    public void inflateBottomBar() {
        footerLayout.setVisibility(View.GONE);
        ViewStub stub = (ViewStub) mRootView.findViewById(R.id.footer_stub);
        if (stub != null) {
            View stubView = stub.inflate();
            layerButton = (ImageBt) stubView.findViewById(R.id.layer_button);
            cameraButton = (ImageBt) stubView.findViewById(R.id.camera_button);
            layerButton.setOnClickListener(this);
            cameraButton.setOnClickListener(this);
        }
    }

    /**
     * Saves only in add or edit mode and only when the note is marked modified.
     */
    public void doSaveTask() {
        LogUtils.debug("EditNoteFragment",this + " doSaveTask mState:" + mode);
        if (EditAction.ACTION_ADD.equals(mode) || EditAction.ACTION_EDIT.equals(mode)) {
            if (noteData != null && noteData.getNoteInfo() != null && noteData.getNoteInfo().isModified()) {
                LogUtils.debug("EditNoteFragment","doSaveTask start");
                long before = System.currentTimeMillis();
                saveNote(true);

                long after = System.currentTimeMillis();
                LogUtils.debug("EditNoteFragment","doSaveTask end, " + (after - before));
            }
        }
    }

    public void deleteText(Editable editable, int start, int end) {
        editable.delete(start, end);
    }

    public void insertText(int where, CharSequence text) {
        CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
        contentEditText.getEditableText().insert(where, text);
        CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
    }

    /**
     * Only the title is checked; a missing title view counts as empty.
     */
    public boolean isContentEmpty() {
        return titleEditText == null
                || (titleEditText.getEditableText() == null
                || (NotesStaticUtils.isBlankText(titleEditText.getEditableText().toString())));
    }

    public void setViewEditTextContent() {
        try {
            // The finally block restores flagRedo on the null-content early return too.
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            String data = noteData.getNoteInfo().getContent();
            if (data == null) {
                LogUtils.error("EditNoteFragment","setViewEditTextContent == null");
                return;
            }
            // View mode turns on Linkify.ALL with LinkMovementMethod. viewToEdit relies on this
            // mask to detect view rendering.
            contentEditText.setAutoLinkMask(Linkify.ALL);
            contentEditText.setMovementMethod(LinkMovementMethod.getInstance());
            LogUtils.debug("EditNoteFragment","setViewEditTextContent() & setCurrentBG()");
            SpannableStringBuilder sp = new SpannableStringBuilder(data);
            sp = addAutolinks(sp, contentEditText);
            sp = addSearchHighlight(sp, contentEditText);
            updateTextSize();
            sp = applyCheckSpans(sp);
            contentEditText.setText(sp);

            setEditTitle(noteData.getNoteInfo().getSummary());
            updateMenuState(-1);
            addLoadingImageSpans();
            TableUtils.highlightSearchText(editNote, contentEditText);
        } finally {
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
        }
    }

    /**
     * Enters view mode, hides the toolbar and turns pager swiping back on after viewToEdit.
     */
    public void showEditContent() {
        setMode(EditAction.ACTION_VIEW);
        changeScrollMarginBottom(defaultBottomMargin);
        bottomBar.setVisibility(View.GONE);
        alignLayout.setVisibility(View.VISIBLE);
        updateEncryptViews();
        // 绑定滑动翻页
        editNote.enablePagerScroll();
    }
    private RelativeLayout itemLayout;
    private TextView timeView;
    private LinearLayout menuLayout;
    private boolean recordNotificationShown;
    private int editMode = 0;
    private int quickLaunchMode = -1;
    private boolean readOnly = false;
    private int clickCount = 0;
    private boolean contentChanged = false;
    private int lastCursorIndex = -1;
    private boolean hasPasted = false;
    private boolean isRtl = NotesStaticUtils.isRtlLayout();

    /**
     * The settings screen is started by an explicit component name and given this package's name.
     * If that activity does not exist, the exception is only logged and no result ever comes back
     * for requestCode.
     */
    public void launchSettings(int requestCode) {
        LogUtils.debug("EditNoteFragment", "---launchSettings---requestCode:" + requestCode);
        ComponentName name = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(name);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug("EditNoteFragment", "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Passing false leaves the flag as it is. This method never sets it.
     */
    public void clearPendingFlag(boolean clear) {
        if (clear) {
            pendingFlag = false;
        }
    }

    /**
     * This also replaces the itemLayout and contentEditText fields, and takes the title editor and
     * the alarm line from the new header. colorLayout and scrollView must already be set before it
     * is called.
     */
    public View getListItemForCreate(String content, int index) {
        View view = LayoutInflater.from(editNote).inflate(2131492986, null);
        itemLayout = (RelativeLayout) view;
        LinedEditText text = (LinedEditText) view.findViewById(2131296744);
        contentEditText = text;
        if (NotesStaticUtils.sIsApi33Allowed) {
            text.setTextColor(ResUtils.getMonsterColor(2131099799));
        } else {
            text.setTextColor(ResUtils.getMonsterColor(2131099801));
        }
        (headerLayout = (RelativeLayout) LayoutInflater.from(editNote).inflate(2131492988, null)).setId(74271);
        headerLayout.setOnClickListener(this);
        mRootLayout = headerLayout;
        mEditLayoutContainer = itemLayout;
        titleEditText = headerLayout.findViewById(R.id.edittext_title);
        bottomBar = headerLayout.findViewById(R.id.bottom_bar);
        backIcon = headerLayout.findViewById(R.id.img_alarm);
        dateView = headerLayout.findViewById(R.id.alarm_date_view);
        String state = mode;
        // Placement falls back to action when mode is null.
        if (state == null) {
            state = action;
        }
        LogUtils.debug("EditNoteFragment", "<getListItemForCreate> state: " + state);
        if (EditAction.ACTION_VIEW.equals(state)) {
            colorLayout.addView(headerLayout, 2);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, 2131297238);
            headerLayout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            layoutParams1.addRule(RelativeLayout.BELOW, 74271);
            scrollView.setLayoutParams(layoutParams1);
        } else {
            itemLayout.addView(headerLayout, 0);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, 74271);
            contentEditText.setLayoutParams(layoutParams);
        }
        // The view is set up only after the header has been placed.
        updateTextSize();
        String currentState = mode;
        // Focusability is set only when mode is non-null; otherwise the views keep their inflated
        // defaults.
        if (currentState != null) {
            if (!EditAction.ACTION_VIEW.equals(currentState) && !readOnly) {
                contentEditText.setFocusable(true);
                contentEditText.setFocusableInTouchMode(true);
            } else {
                contentEditText.setFocusable(false);
                contentEditText.setFocusableInTouchMode(false);
                titleEditText.setFocusable(false);
                titleEditText.setFocusableInTouchMode(false);
            }
        }
        // Focus is requested only in edit or add mode, which the branch above has already made
        // focusable.
        if (EditAction.ACTION_EDIT.equals(mode) || EditAction.ACTION_ADD.equals(mode)) {
            contentEditText.requestFocus();
        }
        contentEditText.setOnTextViewChangeListener(this);
        titleEditText.setOnTextChangedListener(titleWatcher);
        contentEditText.setKeyboardLisetener(this);
        titleEditText.setKeyboardLisetener(this);
        contentEditText.setIndex(index);
        return view;
    }

    public void onAddPictureClick() {
        shareRecord(105);
    }

    public int getEditMode() {
        return editMode;
    }

    public String getState() {
        return mode;
    }

    /**
     * Code 2 and any unknown code do nothing.
     */
    public void deactivateButton(int buttonCode) {
        switch (buttonCode) {
            case 1:
                buttonBold.setActiveState(false);
                break;
            case 3:
                buttonItalic.setActiveState(false);
                break;
            case 4:
                buttonUnderline.setActiveState(false);
                break;
            case 5:
                buttonStrike.setActiveState(false);
                break;
            case 6:
                buttonNumber.setActiveState(false);
                break;
            case 7:
                buttonBullet.setActiveState(false);
                break;
            case 8:
                buttonQuote.setActiveState(false);
                break;
            case 9:
                buttonAlignRight.setActiveState(false);
                break;
            case 10:
                buttonIndent.setActiveState(false);
                break;
            case 11:
                buttonOutdent.setActiveState(false);
                break;
            case 12:
                buttonAlignLeft.setActiveState(false);
                break;
            case 13:
                buttonAlignCenter.setActiveState(false);
                break;
            case 14:
                skinButton.setActiveState(false);
                break;
            case 15:
                bottomButton.setActiveState(false);
                break;
            default:
                break;
        }
    }

    /**
     * Codes 1, 4 and 9 to 12 start an action, and any other code is ignored. The stored mode is
     * always reset to -1 so the same launch is not handled twice.
     */
    public void handleQuickLaunchMode(int launchMode) {
        if (launchMode > 0) {
            LogUtils.debug("EditNoteFragment", "quick launch mode =" + launchMode);
        }
        if (launchMode != 1) {
            if (launchMode != 4) {
                switch (launchMode) {
                    case 9:
                        addScanner();
                        break;
                    case 10:
                        openTuyaDrawing();
                        break;
                    case 11:
                        showAlarmDialog();
                        break;
                    case 12:
                        onSpeechBtnClick();
                        break;
                    default:
                        break;
                }
            } else {
                addRecord();
            }
        } else {
            onEnterKeyPressed();
        }
        cursorPosition = -1;
    }

    @Override
    public void onPasteText(int upper, int lower, String clipText) {
        String text = clipText;
        // The note text is captured before anything changes. After the paste it is put back and
        // the pasted result is set again, so undo sees the whole paste as one step.
        Editable editable = snapshotText(contentEditText);
        if (clipText != null) {
            LogUtils.debug("EditNoteFragment", "---onEditTextPaste  notes inner paste---selectionStart=" + upper);
            hasPasted = true;
            int recordsLeft = 0;
            int picturesLeft;
            pasteDone: {
                try {
                    Exception error;
                    countFailed: {
                        try {
                            // Recording is paused so the separate edits below do not each become
                            // undo entries. The finally block always pops that marker, even when an
                            // exception ends the paste early.
                            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                            // order the bounds so that lower <= upper
                            if (upper <= lower) {
                                int swap = lower;
                                lower = upper;
                                upper = swap;
                            }
                            // The lazy ".*?" makes each image
                            // marker match on its own, so two adjacent images count as 2, not 1.
                            Matcher matcher = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE)
                                    .matcher(contentEditText.getEditableText().toString());
                            attachmentCount = 0;
                            while (matcher.find()) {
                                attachmentCount++;
                            }
                            LogUtils.debug("EditNoteFragment", "--PastePIC-- already =" + attachmentCount);
                            // This is worked out from the images already in the note, before the
                            // clip's images are added. For example, 47 existing images leave 3,
                            // and that number is what the toast shows.
                            picturesLeft = 50 - attachmentCount;
                            recordsLeft = 0;
                        } catch (Exception e) {
                            // If counting fails, picturesLeft becomes 0 and control jumps straight
                            // to the error log. Nothing is inserted, but the snapshot restore and
                            // toasts still run.
                            error = e;
                            picturesLeft = 0;
                            break countFailed;
                        }
                        insertFailed: {
                            inserted: {
                                try {
                                    Matcher matcher = Pattern.compile("__END_OF_PART__IMG_.*?__END_OF_PART__", Pattern.CASE_INSENSITIVE)
                                            .matcher(clipText);
                                    while (matcher.find()) {
                                        attachmentCount++;
                                    }
                                    // From here attachmentCount is existing plus clip images. Past
                                    // 50, every image and record marker is removed from the clip,
                                    // not just the excess: 48 existing plus 5 pasted gives 53, and
                                    // all 5 are dropped. The "\n" forms are removed first so no
                                    // empty lines are left behind.
                                    if (attachmentCount > 50) {
                                        LogUtils.debug("EditNoteFragment", "--PastePIC-- clip + already =" + attachmentCount);
                                        text = clipText.replaceAll("__END_OF_PART__IMG_.*?__END_OF_PART__\n", "")
                                                .replaceAll("__END_OF_PART__IMG_.*?__END_OF_PART__", "")
                                                .replaceAll(getRecordTag() + "\n", "").replaceAll(getRecordTag(), "");
                                    }
                                    Matcher matcher1 = Pattern.compile(getRecordTag(), Pattern.CASE_INSENSITIVE).matcher(contentEditText.getEditableText().toString());
                                    recordCount = 0;
                                    while (matcher1.find()) {
                                        recordCount++;
                                    }
                                    LogUtils.debug("EditNoteFragment", "--PasteREC-- already =" + recordCount);
                                    // As with pictures, this counts only records already in the
                                    // note. The clip's records are added to recordCount next.
                                    recordsLeft = 50 - recordCount;
                                    Matcher matcher2 = Pattern.compile(getRecordTag(), Pattern.CASE_INSENSITIVE).matcher(text);
                                    while (matcher2.find()) {
                                        recordCount++;
                                    }
                                    if (recordCount > 50) {
                                        LogUtils.debug("EditNoteFragment", "--PasteREC-- clip + already =" + recordCount);
                                        text = matcher2.replaceAll("");
                                        NotesStaticUtils.sPendingNoteContent = text;
                                    }
                                    // The paste position is inside a list or checkbox paragraph.
                                    if (contentEditText.getEditableText().getSpans(lower, upper, LeadingMarginSpan.class).length > 0) {
                                        LogUtils.debug("EditNoteFragment",
                                                "---paste location include leadingSpans---mClipText=");
                                        // Plain single-line text with no markers goes in place
                                        // when the selection is collapsed and the copied style is
                                        // neither NUMBER nor BULLET. Because the bounds were
                                        // ordered, lower >= upper means lower == upper. The text
                                        // then keeps the paragraph's style.
                                        if (!text.contains("__END_OF_PART__") && !text.contains("__RECORD__")
                                                && !text.contains(NoteInfo.BULLET_FILLED) && !text.contains(NoteInfo.BULLET_EMPTY) && lower >= upper
                                                && !text.contains("\n")) {
                                            String copyStyle = NotesStaticUtils.sPendingNoteContent;
                                            if (copyStyle == null || !copyStyle.contains("NUMBER") && !NotesStaticUtils.sPendingNoteContent.contains("BULLET")) {
                                                LogUtils.debug("EditNoteFragment",
                                                        "---onEditTextPaste replace mClipText=--where=" + lower + " " + upper);
                                                contentEditText.getEditableText().replace(lower, upper, text);
                                                break inserted;
                                            }
                                        }
                                        extraEnterInserted = true;
                                        LogUtils.debug("EditNoteFragment",
                                                "---onEditTextPaste insert double [Enter Key], selectionStart=" + lower);
                                        // In every other case the text gets its own paragraph
                                        // between two new line breaks. Its leading style is
                                        // cleared at lower + 1 so it does not inherit the list
                                        // formatting.
                                        insertText(lower, "\n\n");
                                        int insertPos = lower + 1;
                                        setNotesSelection(insertPos);
                                        clearCurrentParagraphSpan(insertPos, insertPos);
                                        Editable editableText = contentEditText.getEditableText();
                                        int checkPos = lower + 2;
                                        // If the paragraph after the inserted text is a checklist
                                        // line, it gets a fresh unchecked box. For example, with
                                        // lower = 10 the box goes at 12 and the image span covers
                                        // 12 to 13.
                                        if (editableText.getSpans(checkPos, checkPos, NotesCheckLeadingSpan.class).length > 0) {
                                            insertText(checkPos, NoteInfo.BULLET_EMPTY);
                                            Bitmap bitmap = getCheckboxBitmap(false);
                                            Editable editableText1 = contentEditText.getEditableText();
                                            AlignedImageSpan imageSpan = new AlignedImageSpan(editNote, bitmap, 1);
                                            lower += 3;
                                            editableText1.setSpan(imageSpan, checkPos, lower, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                        LogUtils.debug("EditNoteFragment",
                                                "---onEditTextPaste insert mClipText=--where=" + insertPos);
                                        contentEditText.getEditableText().insert(insertPos, text);
                                        // The selection step below receives insertPos, where the
                                        // pasted text begins.
                                        lower = insertPos;
                                        break inserted;
                                    }
                                } catch (Exception e) {
                                    error = e;
                                    break insertFailed;
                                }
                                try {
                                    // Outside a list paragraph, plain marker-free text replaces
                                    // the selection directly. This happens only when both bounds
                                    // lie inside the text; otherwise nothing is inserted.
                                    if (!text.contains("__END_OF_PART__") && !text.contains("__RECORD__")
                                            && !text.contains(NoteInfo.BULLET_FILLED) && !text.contains(NoteInfo.BULLET_EMPTY)) {
                                        String copyStyle = NotesStaticUtils.sPendingNoteContent;
                                        if (copyStyle == null || !copyStyle.contains("NUMBER") && !NotesStaticUtils.sPendingNoteContent.contains("BULLET")) {
                                            if (lower >= 0 && lower <= upper && upper <= contentEditText.getText().length()) {
                                                contentEditText.getEditableText().replace(lower, upper, text);
                                            }
                                            break inserted;
                                        }
                                    }
                                    if (lower > upper) {
                                        LogUtils.warn("EditNoteFragment",
                                                "[B180518-140]outOfBounds selectionStart=" + lower + "  selectionEnd=" + upper);
                                    } else {
                                        // Text with image, record or checkbox markers, or a copied
                                        // NUMBER or BULLET style, is wrapped in line breaks so it
                                        // starts and ends on lines of its own. The lower++ below
                                        // points just past the leading break.
                                        contentEditText.getEditableText().replace(lower, upper, "\n" + text + "\n");
                                    }
                                    lower++;
                                } catch (Exception e) {
                                    // A failed replace is logged and reported, and control still
                                    // goes on to set the selection and build picture spans. Only a
                                    // failure while reporting jumps to the error log.
                                    try {
                                        LogUtils.errorWithThrowable("EditNoteFragment", "---Exception !---", e);
                                        ReportUtils.trackEventVarargs("NotesEditTextPaste", true, "reason", "IndexOutOfBoundsException");
                                    } catch (Exception reportError) {
                                        error = reportError;
                                        break insertFailed;
                                    }
                                }
                            }
                            try {
                                setNotesSelection(lower);
                                // Image markers in the final text are turned into picture spans.
                                // When the count was over 50 there are none left to turn.
                                addPictureSpans(text);
                                break pasteDone;
                            } catch (Exception e) {
                                error = e;
                            }
                        }
                    }
                    LogUtils.errorWithThrowable("EditNoteFragment", "onEditTextPaste: ", error);
                } finally {
                    CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                }
            }
            // The restoring flag is set around the rebuild and cleared afterwards.
            CommandFlags.setInProgress(true);
            Editable editable1 = snapshotText(contentEditText);
            // If either snapshot is null, the paste stays as it was made while recording was
            // paused.
            if (editable != null && editable1 != null) {
                // restore the old text without recording, then set the pasted text as one recorded step
                CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
                contentEditText.setTextKeepState(editable);
                CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
                contentEditText.setTextKeepState(editable1);
            }
            CommandFlags.setInProgress(false);
            refreshEditorState();
            LogUtils.debug("EditNoteFragment", "---onEditTextPaste after paste, mContent=");
            // When the note is longer than 9999 characters, only the length toast appears and the
            // method returns here.
            if (NotesStaticUtils.countImageParts(contentEditText.getEditableText().toString()) > 9999) {
                ActivityTracker.showSnackbar(context.getResources().getString(2131755721));
                return;
            }
            // Both toasts show how many slots were free before the paste, not how many items were
            // dropped.
            if (attachmentCount > 50) {
                ActivityTracker.showSnackbar(context.getString(2131755165, Integer.valueOf(picturesLeft)));
            }
            if (recordCount > 50) {
                ActivityTracker.showSnackbar(context.getString(2131755724, Integer.valueOf(recordsLeft)));
            }
        }
        hasPasted = false;
    }

    @Override
    public void onBeforeCopy(int start, int end) {
        // The style of the cut range is stored statically. A later paste reads it and treats
        // NUMBER or BULLET content as a separate paragraph.
        NotesStaticUtils.sPendingNoteContent = buildStyleString(start, end, contentEditText.getEditableText());
        LogUtils.debug("EditNoteFragment", "---onEditTextCut,mCopyContentStyleForNotes=" + NotesStaticUtils.sPendingNoteContent);
    }

    @Override
    public void onDeleteSpan(int selectionStart, int deleteChangeCheckbox) {
        LogUtils.debug("EditNoteFragment", "---onEditTextDelete---selectionStart=" + selectionStart + "--isDeleteChangeCheckbox=" + deleteChangeCheckbox);
        // Only a value of 4 passes this guard.
        if (deleteChangeCheckbox > 0 && deleteChangeCheckbox != 1 && deleteChangeCheckbox != 2 && deleteChangeCheckbox != 3 && deleteChangeCheckbox == 4) {
            clearCurrentParagraphSpan(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
        }
        // The style buttons are refreshed after every delete, whether or not a span was cleared.
        updateSelectionSpans(true);
    }

    public void changeSkinOperation() {
        if (contentView == null) {
            LogUtils.error("EditNoteFragment", "changeSkinOperation fragment is not initialized, layout is null!");
            return;
        }
        LinearLayout panel = extraBar;
        // This toggles the panel.
        if (panel != null && panel.getVisibility() == View.VISIBLE) {
            hideSkinLayoutAnimation(false);
        } else {
            showFormatBar();
        }
    }

    public void closeSkinPanel() {
        hideSkinLayoutAnimation(false);
    }

    public void showTransitionLayout() {
        try {
            boolean showTransition;

            // The transition shows only for an encrypted note. It also needs the editor to have
            // scrolled, or its saved position to differ from the note's type.
            if ((editNote.hasScrolled() && isEncrypted)
                    || (!editNote.hasScrolled() && editNote.getSavedPosition() != noteData.getType() && isEncrypted)) {
                showTransition = true;
            } else {
                showTransition = false;
            }
            if (showTransition) {
                colorLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.VISIBLE);
                footerLayout.setBackgroundResource(2131231516);
            }
        } catch (Exception e) {
            LogUtils.errorWithThrowable("EditNoteFragment", "---showTransitionLayout Exception !---", e);
        }
    }

    @Override
    public void onStateChanged(int state) {
        if (activeRecordSpan != null && mRecordPlayer != null) {
            LogUtils.debug("EditNoteFragment", "onStateChanged,recordState:" + mRecordPlayer.getRecordState());
            RecordInfo rModels = activeRecordSpan.getRecord();
            // A span without a record returns here before the notification refresh below.
            if (rModels == null) {
                return;
            }
            rModels.themeType = noteData.getNoteInfo().getColor();
            // The log names state 4 as the recording pause state. All pending handler messages are
            // dropped, so the notification timer stops updating.
            if (mRecordPlayer.getRecordState() == 4) {
                LogUtils.debug("EditNoteFragment", "Recorder.RECORDING_PAUSE_STATE:4");
                if (handler != null) {
                    LogUtils.debug("EditNoteFragment", "onStateChanged,removeMessages,MSG_UPDATE_NOTIFY_RECORD_TIME");
                    // 4097 is the message the log names MSG_UPDATE_NOTIFY_RECORD_TIME.
                    handler.removeMessages(4097);
                    handler.removeCallbacksAndMessages(null);
                }
                // Each recorder state moves the span's record between two paired values. A value
                // outside the pair is left unchanged.
                if (rModels.recordState == 2) {
                    rModels.recordState = 4;
                    activeRecordSpan.setRecord(rModels);
                }
                setNoteLocked(true);
                onVoiceRecordStart();
            } else if (mRecordPlayer.getRecordState() == 3) {
                if (rModels.recordState == 18) {
                    rModels.recordState = 19;
                    activeRecordSpan.setRecord(rModels);
                }
                onVoiceRecordStart();
            } else if (mRecordPlayer.getRecordState() == 2) {
                if (rModels.recordState == 19) {
                    rModels.recordState = 18;
                    activeRecordSpan.setRecord(rModels);
                }
                onVoiceRecordStart();
            } else if (mRecordPlayer.getRecordState() == 1) {
                if (rModels.recordState == 4) {
                    rModels.recordState = 2;
                    activeRecordSpan.setRecord(rModels);
                }
                onVoiceRecordStart();
                if (recordNotificationShown) {
                    // Any queued timer message is removed before one is sent, so only one update
                    // loop runs.
                    handler.removeMessages(4097);
                    handler.sendEmptyMessage(4097);
                }
            }
        } else if (mRecordPlayer != null && mRecordPlayer.getRecordState() == 0) {
            mRecordPlayer.stopPlayService();
        }
        if (mRecordPlayer != null) {
            mRecordPlayer.refreshNotification();
        }
    }

    @Override
    public void onCompleted() {
        refreshPlayComplete();
    }

    public void onKeyboardHidden() {
        updateKeyboardState(false);
        updateBottomBar();
    }

    public void clearCurrentParagraphSpan(int start, int end) {
        try {
            LeadingMarginSpan[] spans = contentEditText.getEditableText().getSpans(start, end, LeadingMarginSpan.class);
            if (spans != null && spans.length > 0) {
                Editable editableText = contentEditText.getEditableText();
                boolean isLastParagraph = false;
                int spanStart = editableText.getSpanStart(spans[0]);
                int spanEnd = contentEditText.getEditableText().getSpanEnd(spans[0]);
                int spanType = NotesStaticUtils.getSpanType(spans[0]);
                contentEditText.getEditableText().removeSpan(spans[0]);
                // These are the line breaks just before start and just after end. They bound the
                // paragraph or paragraphs the range touches.
                int lastIndexOf = contentEditText.getEditableText().toString().lastIndexOf("\n", start - 1);
                int indexOf = contentEditText.getEditableText().toString().indexOf("\n", end);
                boolean isFirstParagraph;
                // The touched paragraph is the first one the span covers when no line break lies
                // between spanStart and start. It is the last when none lies between end and
                // spanEnd.
                if (!contentEditText.getEditableText().toString().substring(spanStart, start).contains("\n")) {
                    isFirstParagraph = true;
                } else {
                    isFirstParagraph = false;
                }
                if (!contentEditText.getEditableText().toString().substring(end, spanEnd).contains("\n")) {
                    isLastParagraph = true;
                }
                LogUtils.debug("EditNoteFragment",
                        "---clearCurrentParagraphSpan---spanStart:" + spanStart + " spanEnd:" + spanEnd
                        + " isFirstParagraph:" + isFirstParagraph + " isLastParagraph:" + isLastParagraph);
                // Only the first span found is handled. If it covers just the touched paragraph,
                // removing it is enough. Otherwise the same type is applied again to the parts
                // outside the touched paragraphs, with flag 18 (SPAN_INCLUSIVE_INCLUSIVE).
                if (!isFirstParagraph || !isLastParagraph) {
                    if (isFirstParagraph && !isLastParagraph) {
                        if (indexOf < spanEnd) {
                            int nextStart = indexOf + 1;
                            LogUtils.debug("EditNoteFragment",
                                    "------include first paragraph-----setSpan:" + nextStart + " " + spanEnd);
                            if (nextStart < spanEnd) {
                                contentEditText.getEditableText().setSpan(createStyleSpan(spanType, -1), nextStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    } else if (!isFirstParagraph && isLastParagraph) {
                        LogUtils.debug("EditNoteFragment",
                                "------include last paragraph-----setSpan:" + spanStart + " " + lastIndexOf);
                        if (spanStart < lastIndexOf) {
                            contentEditText.getEditableText().setSpan(createStyleSpan(spanType, -1), spanStart, lastIndexOf, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    } else {
                        // In "a\nb\nc" with a span over 0..5 and the cursor at 2, the span is
                        // restored over 0..1 and 4..5, so only "b" loses its style.
                        int nextStart = indexOf + 1;
                        LogUtils.debug("EditNoteFragment",
                                "------middle paragraph-----setSpan:" + spanStart + " " + lastIndexOf + "/" + nextStart + " "
                                + spanEnd);
                        contentEditText.getEditableText().setSpan(createStyleSpan(spanType, -1), spanStart, lastIndexOf, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        if (nextStart < spanEnd) {
                            // If a second line break directly follows the touched paragraph, the
                            // lower piece starts after it, so the empty line is not styled.
                            if ('\n' == contentEditText.getEditableText().charAt(nextStart)) {
                                LogUtils.debug("EditNoteFragment", "-----exist extra enter, shift right------");
                                indexOf = nextStart;
                            }
                            contentEditText.getEditableText().setSpan(createStyleSpan(spanType, -1), indexOf + 1, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                }
                updateSpanStates(start, end, true);
                updateStyleButtons();
            }
        } catch (Exception e) {
            // Out-of-range substring or span positions end up here and are only logged. The span
            // may already have been removed by then.
            LogUtils.errorWithThrowable("EditNoteFragment", "---clearCurrentParagraphSpan Exception---", e);
        }
    }
    private static float sScaleFactor;

    private boolean isSharing;
    private TextView reserveView;

    private LinearLayout noteInfoLayout;

    private int listItemCount = 0;

    private int lastSelection = 0;

    private boolean hasAddedPictures = false;

    private boolean useSelectedRecordIcon = false;

    private boolean hasEnteredEdit = false;

    private boolean isDrag = false;

    @Override
    public boolean onKeyboardBackspace() {
        int titleSelectionStart = titleEditText.getSelectionStart();
        LogUtils.debug("EditNoteFragment", "---onKeyboardBackspace---getSelectionStart()=" + contentEditText.getSelectionStart() + ", titleSelStart=" + titleSelectionStart);
        if (titleEditText.hasFocus()) {
            LogUtils.debug("EditNoteFragment", "is deleting TITLE");
            if (titleSelectionStart - 1 >= 0) {
                titleEditText.getEditableText().delete(titleSelectionStart - 1, titleSelectionStart);
            }
        } else {
            if (contentEditText.getSelectionStart() == contentEditText.getSelectionEnd()) {
                LeadingMarginSpan[] span = contentEditText.getEditableText().getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionStart(), LeadingMarginSpan.class);
                RecordSpan[] recordSpans = contentEditText.getEditableText().getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionStart(), RecordSpan.class);
                EmptyImageSpan[] imageSpans = contentEditText.getEditableText().getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionStart(), EmptyImageSpan.class);
                LocationSpan[] locationSpans = contentEditText.getEditableText().getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionStart(), LocationSpan.class);
                TableSpan[] tableSpans = contentEditText.getEditableText().getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionStart(), TableSpan.class);
                int spanType = -1;
                if (span != null && span.length > 0) {
                    spanType = NotesStaticUtils.getSpanType(span[0]);
                }
                // Backspace right after the 11-character "__RECORD__\n" (tag plus newline) only
                // moves the cursor one step left, so the newline that ends the record line is
                // kept. This applies only when the next character is not a newline or the cursor
                // is at the end of the text. Example: with the tag at 3..13 and the newline at 13,
                // a cursor at 14 moves to 13 and nothing is deleted.
                if (contentEditText.getSelectionStart() - 10 - 1 >= 0 && "__RECORD__\n".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 10 - 1, contentEditText.getSelectionStart())) && (contentEditText.getSelectionStart() < contentEditText.getText().length() && '\n' != contentEditText.getText().toString().charAt(contentEditText.getSelectionStart()) || contentEditText.getSelectionStart() >= contentEditText.getText().length())) {
                    LogUtils.debug("EditNoteFragment", "---/n after record span shouldn't be deleted---");
                    setNotesSelection(contentEditText.getSelectionStart() - 1);
                    return true;
                } else if (contentEditText.getSelectionStart() - 15 - 1 > 0 && "__END_OF_PART__\n".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 15 - 1, contentEditText.getSelectionStart())) &&
                        (contentEditText.getSelectionStart() < contentEditText.getText().length() && '\n' != contentEditText.getText().toString().charAt(contentEditText.getSelectionStart()) || contentEditText.getSelectionStart() >= contentEditText.getText().length())) {
                    // Same rule for the 16-character "__END_OF_PART__\n" marker that closes a
                    // picture block: the cursor steps back over the newline and the text is left
                    // as it is.
                    LogUtils.debug("EditNoteFragment", "---/n after image span shouldn't be deleted---");
                    setNotesSelection(contentEditText.getSelectionStart() - 1);
                    return true;
                } else if (spanType == 8 || spanType == 7) {
                    // For paragraph span types 7 and 8, the outcome depends on the character
                    // before the cursor. A zero-width space there is deleted and the span is
                    // dropped. If the cursor sits after the first character of a line, that
                    // character is swapped for a zero-width space so the line stays non-empty and
                    // keeps its span. If the cursor is at the start of a line, only the span is
                    // cleared.
                    if (contentEditText.getSelectionStart() - 1 >= 0 && "\u200B".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 1, contentEditText.getSelectionStart()))) {
                        LogUtils.debug("EditNoteFragment", "---delete extra space---onKeyDown");
                        contentEditText.getEditableText().delete(contentEditText.getSelectionStart() - 1, contentEditText.getSelectionStart());
                        onDeleteSpan(contentEditText.getSelectionStart(), 4);
                        return true;
                    } else if ((contentEditText.getSelectionStart() - 2 >= 0 && "\n".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 2, contentEditText.getSelectionStart() - 1)) || contentEditText.getSelectionStart() == 1 && !"\u200B".equals(contentEditText.getText().toString().substring(0, 1)))) {
                        LogUtils.debug("EditNoteFragment", "---add extra space---onKeyDown");
                        contentEditText.getEditableText().replace(contentEditText.getSelectionStart() - 1, contentEditText.getSelectionStart(), "\u200B");
                        return true;
                    } else if ((contentEditText.getSelectionStart() - 1 >= 0 && "\n".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 1, contentEditText.getSelectionStart()))) || contentEditText.getSelectionStart() == 0) {
                        LogUtils.debug("EditNoteFragment", "---clear leadingSpan---onKeyDown");
                        onDeleteSpan(contentEditText.getSelectionStart(), 4);
                        return true;
                    }
                }

                int selectionStart = contentEditText.getSelectionStart();
                // A record span at the cursor stops playback before anything around it is deleted.
                if (contentEditText.hasRecordSpanInRange(selectionStart, selectionStart)) {
                    onSpanRangeTouched();
                }
                // When this returns true, the key is consumed and nothing else is deleted.
                if (contentEditText.isDeleteRecordSpanInRange(selectionStart, selectionStart)) {
                    return true;
                } else if (recordSpans.length > 0) {
                    LogUtils.debug("EditNoteFragment", "is deleting RECORD, start=" + contentEditText.getEditableText().getSpanStart(recordSpans[0]) + ", end=" + contentEditText.getEditableText().getSpanEnd(recordSpans[0]));
                    // One backspace removes the whole span range, not a single character. The same
                    // holds for pictures, locations and tables below.
                    contentEditText.getEditableText().delete(contentEditText.getEditableText().getSpanStart(recordSpans[0]), contentEditText.getEditableText().getSpanEnd(recordSpans[0]));
                } else if (imageSpans.length > 0) {
                    LogUtils.debug("EditNoteFragment", "is deleting PICTURE, start=" + contentEditText.getEditableText().getSpanStart(imageSpans[0]) + ", end=" + contentEditText.getEditableText().getSpanEnd(imageSpans[0]));
                    contentEditText.getEditableText().delete(contentEditText.getEditableText().getSpanStart(imageSpans[0]), contentEditText.getEditableText().getSpanEnd(imageSpans[0]));
                } else if (locationSpans.length > 0) {
                    LogUtils.debug("EditNoteFragment", "is deleting LOCATION, start=" + contentEditText.getEditableText().getSpanStart(locationSpans[0]) + ", end=" + contentEditText.getEditableText().getSpanEnd(locationSpans[0]));
                    contentEditText.getEditableText().delete(contentEditText.getEditableText().getSpanStart(locationSpans[0]), contentEditText.getEditableText().getSpanEnd(locationSpans[0]));
                } else if (tableSpans.length > 0) {
                    LogUtils.debug("EditNoteFragment", "is deleting Table, start=" + contentEditText.getEditableText().getSpanStart(tableSpans[0]) + ", end=" + contentEditText.getEditableText().getSpanEnd(tableSpans[0]));
                    contentEditText.getEditableText().delete(contentEditText.getEditableText().getSpanStart(tableSpans[0]), contentEditText.getEditableText().getSpanEnd(tableSpans[0]));
                } else {
                    LogUtils.debug("EditNoteFragment", "is deleting WORD");
                    // Guard for a cursor at offset 0.
                    if (selectionStart > 0) {
                        contentEditText.getEditableText().delete(selectionStart - 1, selectionStart);
                    }
                }
            }

        }
        // The key is always reported as handled. With a non-empty selection in the content,
        // nothing is deleted.
        return true;
    }

    // Clears the paragraph spans over every record tag and every tagged picture block.
    public void markSpecialSpans() {
        // ".*" is greedy and does not cross line breaks, so one match runs from the first to the
        // last part marker on the same line.
        String regex = "__RECORD__|__END_OF_PART__.*__END_OF_PART__";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(contentEditText.getText().toString());
        while (matcher.find()) {
            int start = matcher.start();
            // The +1 takes in the character after the match. A match that ends at the very end of
            // the text would run past the length, so it is skipped.
            int end = matcher.end() + 1;
            if (start < 0 || end < 0 || end > contentEditText.length()) {
                continue;
            }
            clearCurrentParagraphSpan(start, end);
        }
    }

    @Override
    public void onSpanRangeTouched() {
        stopPlayingBeforeDelete();
    }

    private class ModeListener implements NotesSpeechHelper.SpeechCallback {

    }

    public void postRecordCallback() {
        noteData.setCallBacks(new NoteEventListener());
    }

    @Override
    public void onSpanClick(ReplacementSpan what) {
        // Rapid repeated clicks and clicks on encrypted notes are ignored.
        if (NotesStaticUtils.isFastClick()) {
            return;
        }

        if (isEncrypted) {
            return;
        }

        ComponentManager componentManager = ComponentManager.getManager(1, this);
        componentManager.onSpanChanged((TypedSpan) what);
        LogUtils.debug("EditNoteFragment", "<onClickTableSpan>");
    }

    public void initTitleAndContent() {
        // The item takes the current count as its index before the counter is advanced.
        View emptyCheckBoxItem = getListItemForCreate("", listItemCount);
        listItemCount++;

        titleEditText.setOnTouchListener(touchListener2);
        titleEditText.setOnEditorActionListener(editorActionListener);
        titleEditText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long click, so view mode starts no selection on the
                // title.
                if (EditAction.ACTION_VIEW.equals(mode)) {
                    return true;
                }
                return false;
            }
        });

        addTableRow(emptyCheckBoxItem, -1);
    }

    public void stopPlayingBeforeDelete() {
        if (contentEditText != null) {
            // This only acts when the content holds at least one record span.
            if (contentEditText.hasRecordSpanInRange(0, contentEditText.getEditableText().toString().length())) {
                if (recordButton != null) {
                    recordButton.setImageResource(useSelectedRecordIcon ? R.mipmap.vivo_switch_ic_pause_select
                            : R.mipmap.guide_record_play_btn);
                    recordButton.setEnabled(true);
                }
                if (activeRecordSpan != null && contentEditText != null && mRecordPlayer != null) {
                    mRecordPlayer.stopAll();
                    if (!isCurrentSpanPresent()) {
                        return;
                    }
                    RecordInfo record = activeRecordSpan.getRecord();
                    if (record == null) {
                        return;
                    }
                    final int state = record.recordState;
                    // Playback states 18 to 20 all end in state 21, with the play time set to the
                    // full duration.
                    if (state == 18 || state == 19 || state == 20) {
                        mRecordPlayer.stopPlayback();
                        record.currentTime = record.duration;
                        record.recordState = 21;
                    }
                    LogUtils.debug("EditNoteFragment", "refreshStopPlayingBeforeDelete,recordPlayTime:" + record.currentTime + ",recordDuration:" + record.duration + ",index:" + activeRecordSpan.getRecordName());
                    // The record takes the note's current font size so the redrawn span matches
                    // the text.
                    record.themeType = noteData.getNoteInfo().getColor();

                    activeRecordSpan.setRecord(record);
                    activeRecordSpan.setShareMode(false);
                    String recordTag = getRecordTag();
                    int length = contentEditText.getEditableText().length();
                    // The span covers record.start up to the tag length past it. Example: start 5
                    // and a 10-character tag give end 15. When the text is shorter than that, the
                    // span is left as it is.
                    int end = record.startPos + recordTag.length();
                    if (length >= end) {
                        // The span is set again with EXCLUSIVE_EXCLUSIVE, so text typed at either
                        // edge stays outside it. If the recording file is missing,
                        // handleSpanUpdate takes over instead.
                        contentEditText.getEditableText().removeSpan(activeRecordSpan);
                        if (LayoutUtils.hasRecording(record.recordFileName)) {
                            contentEditText.getEditableText().setSpan(activeRecordSpan, record.startPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            handleSpanUpdate(record);
                        }
                    }
                    // Cleared so later stop calls do nothing until another record span is made
                    // active.
                    activeRecordSpan = null;

                }
            }

        }
    }

    @Override
    public void onError(int error) {
        LogUtils.debug("EditNoteFragment", "onError,error:" + error);
        stopRecordingOnError();
    }

    public void stopRecordingOnError() {
        // Passing true also stops mRecordPlayer before the span is updated.
        stopRecordingAndRefresh(true);
    }

    @Override
    public void onKeyDelete(int selectionStart, boolean isDeletingLeadingSpan) {
        LogUtils.debug("EditNoteFragment", "selectionStart: " + selectionStart + ", isDeletingLeadingSpan:" + isDeletingLeadingSpan);
        if (isDeletingLeadingSpan) {
            clearCurrentParagraphSpan(contentEditText.getSelectionStart(), contentEditText.getSelectionEnd());
        } else {
            if(contentEditText != null){
                // The whole Enter handling is skipped while isNoteChanged is set. The flag is
                // cleared below, so it suppresses exactly one call.
                if(!isNoteChanged){
                    String content = contentEditText.getText().toString();
                    if((content.lastIndexOf(NoteInfo.BULLET_EMPTY, selectionStart) != -1) || (content.lastIndexOf(NoteInfo.BULLET_FILLED, selectionStart) != -1)){
                        // A bullet found at or before the cursor counts only if it lies after the
                        // newline found at selectionStart - 2, which means it is on the line where
                        // Enter was just pressed.
                        if((content.lastIndexOf(NoteInfo.BULLET_EMPTY, selectionStart) > content.lastIndexOf("\n", selectionStart - 2))
                                || (content.lastIndexOf(NoteInfo.BULLET_FILLED, selectionStart) > content.lastIndexOf("\n", selectionStart - 2))) {
                            LogUtils.debug("EditNoteFragment", "---enter after checkbox---char before selection is:\"" + content.substring(selectionStart - 2, selectionStart - 1)+"\"");
                            // Enter on a line holding only a bullet, followed by a newline or the
                            // end of the text, removes the bullet and the new newline (2
                            // characters) and clears the paragraph span. This ends the list
                            // instead of adding an empty item.
                            if (NoteInfo.BULLET_EMPTY.equals(content.substring(selectionStart - 2, selectionStart - 1)) || NoteInfo.BULLET_FILLED.equals(content.substring(selectionStart - 2, selectionStart - 1)) ) {
                                if ((selectionStart + 1 <= contentEditText.getText().length() && "\n".equals(contentEditText.getText().toString().substring(selectionStart, selectionStart + 1))) || selectionStart == contentEditText.getText().length()) {
                                    contentEditText.getEditableText().delete(selectionStart - 2, selectionStart);
                                    clearCurrentParagraphSpan(selectionStart - 2, selectionStart - 2);
                                    refreshEditorState();
                                    return;
                                }
                            }

                            LogUtils.debug("EditNoteFragment", "---add checkbox---");
                            // Otherwise the checkbox span is cut so it ends just before the new
                            // newline. EXCLUSIVE_INCLUSIVE lets text typed at its end still extend
                            // it. If the span starts past that point, it is not re-added.
                            StrikeThroughSpan[] checkBoxSpans = contentEditText.getEditableText().getSpans(selectionStart - 1, selectionStart, StrikeThroughSpan.class);
                            if (checkBoxSpans != null && checkBoxSpans.length > 0) {
                                int checkBoxStart = contentEditText.getEditableText().getSpanStart(checkBoxSpans[0]);
                                contentEditText.getEditableText().removeSpan(checkBoxSpans[0]);
                                if(checkBoxStart > selectionStart - 1 ){
                                    int checkBoxEnd = contentEditText.getEditableText().getSpanEnd(checkBoxSpans[0]);
                                    LogUtils.debug("EditNoteFragment", "[B180518-140]outOfBounds mSpans.length=" + checkBoxSpans.length + " | spanStart=" + checkBoxStart + " | spanEnd=" + checkBoxEnd + " | (selectionStart - 1)=" + (selectionStart - 1));
                                }else{
                                    contentEditText.getEditableText().setSpan(new StrikeThroughSpan(), checkBoxStart, selectionStart - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                                }
                            }
                            switchCheckboxImageSpan(true, false, selectionStart);
                            refreshEditorState();
                            return;
                        }
                    }

                    // divide the style position by enter and apply the origin style to the separated ones
                    int lineStart = contentEditText.getEditableText().toString().lastIndexOf("\n", selectionStart-1) + 1;
                    int lineEnd = contentEditText.getEditableText().toString().indexOf("\n", selectionStart);
                    if (-1 == lineEnd) {
                        lineEnd = contentEditText.getEditableText().length();
                    }
                    NotesFontSizeSpan[] majorSizeSpans = contentEditText.getEditableText().getSpans(selectionStart, selectionStart, NotesFontSizeSpan.class);
                    if(majorSizeSpans != null && majorSizeSpans.length > 0){
                        for (NotesFontSizeSpan span : majorSizeSpans) {
                            int spanStart = contentEditText.getEditableText().getSpanStart(span);
                            contentEditText.getEditableText().getSpanEnd(span);
                            int styleSizeSpan = span.getLevel();
                            contentEditText.getEditableText().removeSpan(span);
                            // The first half stops at lineStart - 1 so the newline itself is left
                            // outside both halves. Each half keeps the original size.
                            contentEditText.getEditableText().setSpan(createStyleSpan(6, styleSizeSpan), spanStart, lineStart - 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            contentEditText.getEditableText().setSpan(createStyleSpan(6, styleSizeSpan), lineStart, lineEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }

                    // Each type 7 or 8 paragraph span at the cursor gets a zero-width space on the
                    // new line. This is the placeholder that the backspace handling in
                    // onKeyboardBackspace removes together with the span.
                    LeadingMarginSpan[] spans = contentEditText.getEditableText().getSpans(contentEditText.getSelectionStart(), contentEditText.getSelectionStart(), LeadingMarginSpan.class);
                    if(spans != null && spans.length > 0){
                        for (LeadingMarginSpan span : spans) {
                            int spanType = NotesStaticUtils.getSpanType(span);
                            if(spanType == 7 || spanType == 8){
                                LogUtils.debug("EditNoteFragment", "---insert extra space---onEditTextEnter   mContent.getSelectionStart()=" + contentEditText.getSelectionStart());
                                insertText(contentEditText.getSelectionStart(), "\u200B");
                            }
                        }
                    }
                }
            }
            isNoteChanged = false;
            expandEditText();
            refreshEditorState();
        }
    }

    public void stopRecordingAndRefresh(boolean stopPlayer) {
        if (recordButton != null) {
            recordButton.setImageResource(useSelectedRecordIcon ? R.mipmap.vivo_switch_ic_pause_select
                    : R.mipmap.guide_record_play_btn);
            recordButton.setEnabled(true);
        }
        // Nothing below runs unless speechHelper is set, even when only the player is active.
        if (activeRecordSpan != null && contentEditText != null && mRecordPlayer != null && callback != null) {
            if (stopPlayer) {
                mRecordPlayer.stopAll();
            }
            if (!isCurrentSpanPresent()) {
                return;
            }
            RecordInfo record = activeRecordSpan.getRecord();
            if (record == null) {
                return;
            }
            final int state = record.recordState;
            // States 2 and 4 take their duration from the recorder when mRecordMode is 0 and from
            // speechHelper otherwise. The note text and style string are then written straight to
            // the provider, but only when noteUri is set.
            if (state == 2 || state == 4) {
                if (mRecordMode == 0) {
                    record.duration = mRecordPlayer.getSampleLength();
                    mRecordPlayer.stopRecording(true);
                } else {
                    record.duration = callback.getRecognizerState();
                    callback.stop();
                }
                record.currentTime = 0;
                record.recordState = 3;
                if(noteUri != null){
                    ContentValues values = new ContentValues();

                    // Spans are refreshed before the text and the style string are read, so both
                    // reflect the stopped record.
                    refreshSpans(contentEditText.getEditableText());

                    LogUtils.debugPrivileged("EditNoteFragment", "refreshStopRecording,NEW_CONTENT:");
                    values.put("new_content", contentEditText.getText().toString());
                    values.put("font_style_position", buildStyleString(-1, -1, contentEditText.getEditableText()));

                    NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
                    context.getContentResolver().update(noteUri, values, null, null);
                }
            } else if(state == 18 ||
                    state == 19 ||
                    state == 20){
                mRecordPlayer.stopPlayback();
                record.currentTime = record.duration;
                record.recordState = 21;
            }
            LogUtils.debug("EditNoteFragment", "refreshStopRecording,recordPlayTime:" + record.currentTime + ",recordDuration:" + record.duration + ",index:" + activeRecordSpan.getRecordName());
            record.themeType = noteData.getNoteInfo().getColor();
            activeRecordSpan.setRecord(record);
            activeRecordSpan.setShareMode(false);
            String recordTag = getRecordTag();
            int length = contentEditText.getEditableText().length();
            int end = record.startPos + recordTag.length();
            if (length >= end) {
                contentEditText.getEditableText().removeSpan(activeRecordSpan);
                if (LayoutUtils.hasRecording(record.recordFileName)) {
                    contentEditText.getEditableText().setSpan(activeRecordSpan, record.startPos, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    handleSpanUpdate(record);
                }
            }
        }
    }

    public void onShareClick(View view) {
        dismissAllDialogs(0);
        stopPlayingBeforeDelete();

        // Sharing is refused in super power save or without mounted external storage.
        boolean isSuperSave = android.os.SystemProperties.getBoolean("sys.super_power_save", false);
        if (isSuperSave) {
            ActivityTracker.showSnackbar(context.getString(R.string.save_power_update));
            return;
        }
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ActivityTracker.showSnackbar(context.getString(R.string.no_space));
            return;
        }
        LogUtils.debug("EditNoteFragment", "R.id.share_btn");
        // isSharing blocks a second share while its menu is open. The tracking event below is
        // still sent for every click that passes the checks above.
        if (!isSharing){
            isSharing = true;
            shareNote(view);
            NotesStaticUtils.sIsFlagFEnabled = true;
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "3");
    }

    public void registerPlaybackCallback() {
        ModeListener modeListener = new ModeListener();
        if (callback != null) {
            callback.setCallBacks(modeListener);
        }
    }

    @Override
    public int getPlaybackState() {
        return NotesStaticUtils.sMaxRecordCount - cursorOffset;
    }

    /**
     * Height in dp of a record span, the same 70 dp that insertRecordImageSpan uses.
     */
    @Override
    public int getRecordSpanHeight() {
        return 70;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("EditNoteFragment", "----onActivityResult--requestCode=" + requestCode + ", resultCode=" + resultCode);
        // Only codes 2, 10, 4 and 5 react to a cancelled or failed result. A cancelled camera shot
        // deletes the file reserved at photoPath. Codes 4 and 5 act the same way whatever the
        // result.
        if (resultCode != Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    FileUtils.getInstance(context).deleteFile(photoPath);
                    break;
                case 10:
                    NotesStaticUtils.sPasswordVerifying = false;
                    editNote.finish();
                    break;
                case 4:
                    noteData.lockNote();
                    break;
                case 5:
                    noteData.clearPasswordFlag();
                    break;
                default:
                    break;
            }
            return;
        }
        boolean hasStoragePermission = PermissionUtils.hasStoragePermission(editNote);

        switch (requestCode) {
            case 1:
                // finish() does not return early, so the picked pictures are still inserted in
                // this call.
                if (!hasStoragePermission) {
                    editNote.finish();
                }
                int pictureSize = 0;
                // If the stream extra is missing, mAttachUris keeps its earlier value and the
                // count passed on is 0.
                if(data.getParcelableArrayListExtra(Intent.EXTRA_STREAM) != null){
                    pictureSize = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size();
                    mAttachUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                }
                LogUtils.debug("EditNoteFragment", "----onActivityResult---count:" + pictureSize);
                addPicturesFromGallery(mAttachUris, 0, pictureSize);
                hasAddedPictures = true;
                break;
            case 2:
                if (!hasStoragePermission) {
                    editNote.finish();
                }
                handleCameraResult();
                break;
            case 3:
                addAlarmAt(data.getLongExtra("alarmTimeMillis", -1L));
                LaunchFromUtils.whereComeFromNotes = EditAction.ACTION_VIEW.equals(mode) ? "com.notes.view" : "com.notes.edit";
                editNote.refreshTitleBar();
                break;
            case 4:
                noteData.lockNote();
                break;
            case 5:
                noteData.clearPasswordFlag();
                break;
            case 6:
                if (!hasStoragePermission) {
                    editNote.finish();
                }
                // A missing op_type counts as 1 and takes the insert path.
                if( data.getIntExtra("op_type", 1) == 1){
                    insertTuyaFromIntent(data);
                }else{
                    handleTuyaResult(data);
                }
                expandEditText();
                break;
            case 8:
                encryptNote();
                break;
            case 10:
                colorLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.GONE);
                NotesStaticUtils.sPasswordVerifying = false;
                editNote.refreshTitleBar();
                NotesStaticUtils.blurEncryptedContent(context);
                break;
            case 11:
                decryptNote();
                fixToDesktop();
                break;
            case 22:
                if (!hasStoragePermission) {
                    editNote.finish();
                }
                ComponentManager componentManager = ComponentManager
                        .getManager(1, this);
                int tablePos = componentManager
                        .getSelectionRange(contentEditText)[0];
                LogUtils.debug("EditNoteFragment", "onActivityResult table startPos:" + tablePos);
                // A negative start means no table range was found, so no paragraph span is
                // cleared.
                if (tablePos >= 0) {
                    clearCurrentParagraphSpan(tablePos, tablePos + 1);
                    if (EditAction.ACTION_VIEW.equals(mode)){
                        setNoteLocked(true);
                        resetSpanState();
                    }
                }
                TableUtils.setTableSkin(contentEditText.getEditableText(), noteData.getNoteInfo().getColor());
                expandEditText();
                break;
            case 105:
                try {
                    String hintMessage = null;
                    context.getString(R.string.move_fail);
                    long folderID = data.getLongExtra("selectFolderID", 0L);
                    String folderName = data.getStringExtra("selectFolderName");
                    Uri urlNote = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + noteData.getNoteInfo().getNoteId());
                    boolean success = false;
                    if (urlNote != null) {
                        LogUtils.debug("EditNoteFragment", "the uri is " + urlNote);
                        ContentValues values = new ContentValues();
                        // Moving marks the note dirty. An encrypted note also loses its password
                        // flag.
                        values.put("folderID", Long.valueOf(folderID));
                        values.put("dirty", Integer.valueOf(1));
                        if (isEncrypted) {
                            values.put("has_passwd", Integer.valueOf(0));
                        }
                        int result = NotesApplication.getInstance().getContentResolver().update(urlNote, values, null, null);
                        if (result > 0) {
                            success = true;
                        } else {
                            LogUtils.debug("EditNoteFragment", "the move fail!");
                        }
                    } else {
                        LogUtils.debug("EditNoteFragment", "the url is null");
                    }
                    if (success) {
                        hintMessage = context.getString(R.string.move_success, folderName);
                        noteData.getNoteInfo().setFolderId(folderID);
                        editNote.onReservedHook();
                        if (editNote.isFromNoteFolder) {
                            cancelVoiceNote();
                            editNote.refreshTitleBar();
                        }
                    } else {
                        hintMessage = context.getString(R.string.move_fail);
                    }
                    ActivityTracker.showSnackbar(hintMessage);
                } catch (Exception e) {
                    LogUtils.debug("EditNoteFragment", "onActivityResult---REQUEST_FOLDERID---FAIL");
                    ActivityTracker.showSnackbar(context.getString(R.string.move_fail));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sent in onPause while the record state is 1, and removed again in onResume.
     */
    private static final int MSG_PERIODIC_RECORD_CHECK = 4097;
    private ImageView titleImage;
    private RelativeLayout completeLayout;
    private boolean titleEdited;
    private boolean contentEdited;
    private FinishReceiver clearCacheReceiver;
    private boolean isPaused;
    private RelativeLayout footerLayout2;
    private HashMap<String, ArrayList<String>> imagePathMap = new HashMap<>();
    private int layoutMode = 0;
    private int textStyle = 0;
    private int fontMode = 0;
    private int scrollState = 0;
    private boolean noteChanged = false;
    private boolean layoutAdjusted = false;
    private boolean inputAnimating = false;
    private boolean skipAutoInput = false;
    private boolean skipAutoFocus = false;
    private boolean phoneListening = false;
    private boolean noteLocked = false;

    /**
     * The host activity must be an EditNote; any other activity fails the cast here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.editNote = (EditNote) activity;
        // The application context is kept so that resolver, resource and system-service calls do
        // not hold on to the activity.
        this.context = editNote.getApplicationContext();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        LogUtils.debug(TAG, "FunctionButton is clicked,viewId=" + id);
        // The log line above is written even for rejected fast repeats. The early return stops any
        // case from running twice.
        if (NotesStaticUtils.isFastClick()) {
            return;
        }
        switch (id) {
            case 2131296349:
            case 2131296350:
            case 2131296352:
            case 2131296356:
            case 2131296676:
            case R.id.bt_style_italic:
                // Handled after the switch
                break;
            case R.id.bt_theme:
                // Opening the folder dialog is ignored while speech input is listening.
                if (callback != null && callback.isListening()) {
                    return;
                }
                NotesUtils.showFolderInfoDialog(editNote, this);
                ReportUtils.trackEventVarargs("013|014|01|040", true);
                return;
            case R.id.sv_iv:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "8");
                confirmDeleteNote();
                return;
            case R.id.fiv_cancel:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "3");
                onAddPictureClick();
                return;
            case R.id.activity_title:
                launchSettings(10);
                return;
            case R.id.img_background:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "4");
                // If the storage permission request does not return true, the click is dropped and
                // the user must tap again.
                if (!PermissionUtils.requestStoragePermission(editNote)) {
                    return;
                }
                onShareClick(view);
                return;
            case R.id.activity_record_play:
                if (callback != null) {
                    callback.start();
                }
                return;
            case 2131296557:
                ReportUtils.trackEventVarargs("012|003|01|040", false, "position", "2", "cfrom", "5");
                deleteNoteForever();
                return;
            case R.id.bt_record:
                // Open dialogs are closed first so the more-options popup is the only one showing.
                dismissAllDialogs(0);
                popEditMoreDialog(view);
                return;
            case R.id.bt_style_bold:
                // From API 33, image access uses the media-images permission. Older releases use
                // the storage permission.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (!PermissionUtils.requestMediaImagesPermission(editNote)) {
                        return;
                    }
                } else if (!PermissionUtils.requestStoragePermission(editNote)) {
                    return;
                }
                showOptionsMenu(view);
                return;
            case R.id.Record_image:
                ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "4");
                if (!PermissionUtils.requestStoragePermission(editNote)) {
                    return;
                }
                onRecordButtonClick();
                return;
            case 2131296562:
                ReportUtils.trackEventVarargs("031|003|01|040", true, "cfrom", "3");
                removePasswordAndResetAlarm();
                return;
            case R.id.bt_undo:
                StatsReporter.reportCounted(context, "006|007|01|040",
                        StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                // The style panel is created lazily. initViews nulls it, so each new view builds
                // its own panel on first use.
                if (bottomLayout == null) {
                    initStyleButtons();
                }
                showTargetLayoutAnimation(bottomLayout);
                updateStyleButtons();
                contentEditText.getSelectionStart();
                contentEditText.getSelectionEnd();
                // Keeps the soft keyboard from popping up when the editor regains focus while the
                // style panel is shown.
                contentEditText.setShowSoftInputOnFocus(false);
                ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "1");
                refreshEditTextKeepState();
                return;
            case R.id.complete:
                onEnterKeyPressed();
                return;
            case R.id.xjlz_symbol:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "7");
                checkWidgetBinding();
                return;
            case R.id.activity_encrypt:
                ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "2");
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "7");
                prepareEncrypt();
                showEncryptOptions();
                return;
            case R.id.bt_style_strikethrough:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "5");
                showAlarmDialog();
                return;
            case R.id.bt_style_checklist:
                ReportUtils.trackEventVarargs("015|000|01|040", true, "module_name", "6");
                ReportUtils.trackEventVarargs("013|008|01|040", true);
                changeSkinOperation();
                return;
            default:
                return;
        }
        // Only the cases that break out of the switch reach this point. Nothing happens while
        // speech input is listening, and a locked note gets the exit dialog instead of the alarm
        // dialog.
        if (PermissionUtils.isPermissionRequestAllowed(editNote)) {
            if (callback == null || !callback.isListening()) {
                StatsReporter.reportCounted(context, "006|001|01|040",
                        StatsReporter.MODE_DAILY, null, null, Boolean.FALSE);
                ReportUtils.trackEventVarargs("006|013|01|040", true, "module_name", "5");
                if (noteLocked) {
                    showExitDialog();
                } else {
                    showAlarmDialog();
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is dismissed before the layout is reloaded for the new configuration.
        if (configDialog != null) {
            configDialog.dismiss();
        }
        reloadLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "--onCreate==getPageScrollState():" + editNote.hasScrolled());
        // Descendant notifications are enabled, so changes to any URI under the notes content URI
        // reach the observer.
        context.getContentResolver().registerContentObserver(
                VivoNotesContract.Note.CONTENT_URI, true, contentObserver);
        bulletIndent = context.getResources().getDimensionPixelSize(R.dimen.bullet_span_indent_gap);
        // Below the API 31 target the telephony service is used directly. Otherwise an audio
        // callback is set up instead.
        if (NotesStaticUtils.isTargetBelowApi31()) {
            // Get TelephonyManager object
            telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        } else {
            initAudioCallback();
        }
        mRecordPlayer = new RecordPlaybackManager(context);
        mRecordPlayer.setListener(this);
        closeDialogReceiver = new CloseDialogReceiver();
        actionReceiver = new RecordReceiver();
        receiver = new FinishReceiver();
        clearPicCacheReceiver = new ClearPicCacheReceiver();
        // All four receivers must exist before registration.
        registerReceivers();
        mAudioEncoder = new MediaRecorderPort();
        initFontParameters();
        // Picture loading initialization
        pictureHelper = new ImageSpanLoader(context);
        noteData = NotesSaveLoadHelper.create(0);
        // The command queue is a shared singleton. It is cleared on every creation so earlier
        // commands do not carry into this editor.
        CommandQueue.getInstance().clear();
        callback = NotesSpeechHelper.getInstance();
        // Speech is initialised only on non-overseas ROMs with internet permission, and only when
        // the permission check succeeds.
        if (!NotesStaticUtils.isOverseasRom() && NotesUtils.hasInternetPermission(context)
                && PermissionUtils.checkAndRequestPermissions(editNote, false)) {
            initSpeechSdk();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.v5_activity_note_container, null);
        contentView = mRootView.findViewById(R.id.left_layout);
        action = editNote.getAction();
        LogUtils.debug(TAG, "---onCreateView-- :action =" + action);
        initViews();
        initTitleAndContent();

        // Only ADD and VIEW load content; any other action leaves the editor unloaded.
        if (EditAction.ACTION_ADD.equals(action)) {
            switchToNormalMode();
            switchMode(true, true);
            // create new note
            loadNoteFromIntent(null);
            updateTextSize();

        } else if (EditAction.ACTION_VIEW.equals(action)) {
            resetEditorState();
            Intent intent = editNote.getIntent();
            noteUri = intent.getData();
            // View or edit the note
            loadNoteFromIntent(intent);
            if (editNote.isCurrentFragmentShowing(this)) {
                editNote.updateTitleBar();
            }
        }
        postRecordCallback();
        // Style display helper
        spanHelper = new StyleSpanRenderer(this,
                contentEditText, mRecordPlayer, voiceCallback, mRecordSpanMap);
        // Depends on spanHelper, so it must be created after it.
        checkListHelper = new EditCheckListMoveHelper(spanHelper);
        if (EditAction.ACTION_VIEW.equals(action)) {
            setViewEditTextContent();
            if (noteData.getType() == editNote.getPosition()) {
                String textContent = ComponentManager.getManager(1, this)
                        .extractText(contentEditText.getText());
                // is_form is "2" when the extracted text is empty and "1" otherwise.
                ReportUtils.trackEventVarargs("015|000|02|040", true,
                        "is_form", TextUtils.isEmpty(textContent) ? "2" : "1",
                        "row_num", textContent, "note_num", String.valueOf(cursorOffset));
            }
        }
        finishEditing();

        if (EditAction.ACTION_VIEW.equals(action)) {
            // Only VIEW reads the lock flag; in ADD it keeps its initial false.
            noteLocked = noteData.getNoteInfo().isPinned();
            if (noteLocked) {
                inflateBottomBar();
            }
        }

        refreshNoteInfo();
        updateRecordDisplay();
        showTransitionLayout();
        if (editNote.isCurrentFragmentShowing(this)) {
            NotesUtils.setNavigationBarColorByStyle(editNote, noteData.getNoteInfo().getColor());
        }
        // Runs last so the cached length reflects the fully loaded and rendered content.
        cacheEditTextLength();
        return mRootView;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "--onDestroy--");
        super.onDestroy();
        // Checked first so that getInstance is only called on an existing cache.
        if (!GalleryBitmapCache.isInstanceNull()) {
            GalleryBitmapCache.getInstance().clearAll();
            GalleryBitmapCache.getInstance().closeThreadPool();
        }
        // This set is static and shared, so clearing it affects every loader.
        HashSet<CharSequence> pendingThumbs = ImageSpanLoader.pendingThumbs;
        if (pendingThumbs != null) {
            pendingThumbs.clear();
        }
        titleEdited = false;
        contentEdited = false;
        if (editorView != null && editorView.isShowing()) {
            editorView.dismiss();
        }
        stopRecordingOnError();
        mRecordSpanMap.clear();
    }

    @Override
    public void onDestroyView() {
        LogUtils.debug(TAG, "--onDestroyView--");
        hideAllDialogs();
        // Drops pending messages and delayed runnables, including the keyboard-and-fade runnable
        // posted in onResume, so none run against a destroyed view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        contentContainer.removeAllViews();
        unregisterReceivers();
        context.getContentResolver().unregisterContentObserver(contentObserver);
        if (callback != null) {
            callback.clearCallback();
        }
        dirty = true;
        if (voiceAnimView != null) {
            voiceAnimView.stopVoiceAnim();
        }
        scrollState = 0;
        mRootView = null;
        // Stopped only if listening was actually started.
        if (phoneListening && mAudioFocusMonitor != null) {
            mAudioFocusMonitor.stopListening();
        }
        // The superclass is called after the fragment's own teardown.
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        LogUtils.debug(TAG, "---onPause----");
        // Set before the superclass call so the paused state is visible during the rest of this
        // method.
        isPaused = true;
        super.onPause();
        dismissAllDialogs(0);
        hideSoftInput();
        // In VIEW mode the scroll container takes focus, so neither editor keeps focus or the
        // keyboard.
        if (EditAction.ACTION_VIEW.equals(mode) && scrollView != null) {
            scrollView.setFocusable(true);
            scrollView.setFocusableInTouchMode(true);
            scrollView.requestFocus();
        }
        hideSkinLayoutAnimation(false);
        LogUtils.debug(TAG, "onPause(),recordState:" + mRecordPlayer.getRecordState());

        // Record states 1 to 4 keep the player running. Any other state stops everything, and
        // state 1 also starts the periodic check.
        if (mRecordPlayer.getRecordState() == 1 ||
                mRecordPlayer.getRecordState() == 4 ||
                mRecordPlayer.getRecordState() == 2 || mRecordPlayer.getRecordState() == 3) {
            if (mRecordPlayer.getRecordState() == 1) {
                handler.sendEmptyMessage(MSG_PERIODIC_RECORD_CHECK);
            }
        } else {
            mRecordPlayer.stopAll();
        }
        // Active speech listening is released, because the speech helper is a shared singleton.
        if (callback != null && callback.isListening()) {
            callback.release();
        }
    }

    @Override
    public void onResume() {
        LogUtils.debug(TAG, "---------onResume---------mUri=" + noteUri + ", mPosition=" + noteData.getType());
        isPaused = false;
        // The picture or drawing that a tap opened has been left, so the next tap opens one again.
        isOpeningPicture = false;
        // Likewise the table or drawing screen that an insert opened.
        isEditActionRunning = false;
        super.onResume();
        dismissAllDialogs(0);
        refreshEditorState();
        layoutAdjusted = false;
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                // The layout grew taller
                if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > 0) {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }
        });

        // The keyboard opens automatically only when adding, when neither skip flag is set, and
        // when cursorPosition is not 9 to 12.
        if (EditAction.ACTION_ADD.equals(mode)
                && !skipAutoInput && !skipAutoFocus
                && cursorPosition != 9
                && cursorPosition != 10
                && cursorPosition != 11
                && cursorPosition != 12) {
            skipAutoInput = false;
            skipAutoFocus = false;
            inputAnimating = true;
            // inputAnimating stays true until this runnable runs. Timeline: the keyboard shows at
            // 210 ms, the 150 ms sleep ends near 360 ms, and the 250 ms fade ends near 610 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showInputMethod(contentEditText);
                    try {
                        Thread.currentThread();
                        Thread.sleep(150);
                    } catch (Exception exception) {
                        LogUtils.error(TAG, exception.toString());
                    }

                    ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
                    valueAnimator.setDuration(250);
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            Object obj = animation.getAnimatedValue();
                            if (obj != null) {
                                float alpha = (Float) obj;
                                bottomBar2.setAlpha(alpha);
                            }
                        }
                    });
                    inputAnimating = false;
                    // On overseas ROMs the fade does not start, so the bar keeps whatever alpha it
                    // already had.
                    if (!NotesStaticUtils.isOverseasRom()) {
                        valueAnimator.start();
                    }
                }
            }, 210);
        }

        // The bottom bar is shown in add mode only while the title does not hold focus.
        if ((EditAction.ACTION_ADD.equals(mode) && !titleEditText.hasFocus())) {
            bottomBar2.setVisibility(View.VISIBLE);
            setEditorEnabled(true);
        }
        // In VIEW mode the title cannot take focus until something re-enables it.
        if (EditAction.ACTION_VIEW.equals(mode)) {
            titleEditText.clearFocus();
            titleEditText.setFocusable(false);
            titleEditText.setFocusableInTouchMode(false);
        }
        if (!EditAction.ACTION_VIEW.equals(mode)) {
            contentEditText.requestLayout();
        }

        LogUtils.debug(TAG, "onResume()");

        restoreAllRecordImageSpans();
        // Without the record-audio permission the play service is stopped.
        if (!PermissionUtils.hasPermission(editNote, "android.permission.RECORD_AUDIO")) {
            if (mRecordPlayer != null) {
                mRecordPlayer.stopPlayService();
            }
        }
        // Cancels the periodic record check that onPause may have started.
        handler.removeMessages(MSG_PERIODIC_RECORD_CHECK);
        NotesUtils.deleteTempNotes();
        // Icon height is 1.1 times the editor line height, truncated. For example, a 45 px line
        // gives 49.5, which becomes 49 px.
        CheckSpanUtils.setIconHeight((int) (contentEditText.getLineHeight() * 1.1));
        handleQuickLaunchMode(cursorPosition);
        if (voiceAnimView != null) {
            voiceAnimView.resumeVoiceAnim();
        }
    }

    @Override
    public void onStop() {
        LogUtils.debug(TAG, "---onStop---");
        super.onStop();
    }

    @Override
    public RecordSpan getPlayingSpan() {
        return activeRecordSpan;
    }

    public void initSpeechSdk() {
        LogUtils.debug(TAG, "<initSpeechSDK>");
        if (callback != null) {
            callback.stop();
        } else {
            LogUtils.debug(TAG, "<initSpeechSDK> mSpeechHelper == null, init!");
            callback = NotesSpeechHelper.getInstance();
            callback.stop();
        }
    }

    @Override
    public EditText getEditText() {
        return contentEditText;
    }

    public void initViews() {
        layoutInflater = editNote.getLayoutInflater();
        toolbarLayout = mRootView.findViewById(R.id.activity_buttons);
        titleView = mRootView.findViewById(R.id.activity_title);
        titleImage = mRootView.findViewById(R.id.titlebar_img);
        italicButton = mRootView.findViewById(R.id.bt_style_italic);
        contentContainer = mRootView.findViewById(R.id.activity_normal_content_container);
        boldButton = mRootView.findViewById(R.id.bt_style_bold);
        undoButton = mRootView.findViewById(R.id.bt_undo);
        completeLayout = mRootView.findViewById(R.id.complete);
        checkButton2 = mRootView.findViewById(R.id.complete_button);
        imageTextButton = mRootView.findViewById(R.id.bt_record);
        recordButton = mRootView.findViewById(R.id.Record_image);
        deleteButton = mRootView.findViewById(R.id.bt_style_strikethrough);
        checkButton = mRootView.findViewById(R.id.bt_style_checklist);
        footerLayout = mRootView.findViewById(R.id.activity_record_container2);
        bottomBar2 = mRootView.findViewById(R.id.bottom_bar2);
        alignLayout = mRootView.findViewById(R.id.fl_list_bottom);
        footerLayout2 = mRootView.findViewById(R.id.bottom_sheet);
        scrollView = mRootView.findViewById(R.id.odsv_main_container);
        colorLayout = mRootView.findViewById(R.id.background_layout);
        mTopSpaceView = mRootView.findViewById(R.id.view_title_padding);
        wordCountView = mRootView.findViewById(R.id.words_num);
        editToolBar = mRootView.findViewById(R.id.bottom_navigation);
        horizontalScroll = mRootView.findViewById(R.id.hsv_title);
        horizontalScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The title image is at least as wide as the add-note string drawn in the title's paint.
        int textViewWidth = (int) titleView.getPaint().measureText(context.getString(R.string.add_note));
        titleImage.setMinimumWidth(textViewWidth);
        fontButton = mRootView.findViewById(R.id.sv_iv);
        boldButton2 = mRootView.findViewById(R.id.xjlz_symbol);
        decryptButton = mRootView.findViewById(R.id.activity_encrypt);
        listButton = mRootView.findViewById(R.id.fiv_cancel);
        deleteButton2 = mRootView.findViewById(R.id.img_background);
        fontButton.setOnClickListener(this);
        boldButton2.setOnClickListener(this);
        decryptButton.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        italicButton.setOnClickListener(this);
        boldButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        deleteButton2.setOnClickListener(this);
        checkButton2.setType(9);
        imageTextButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        completeLayout.setOnClickListener(this);
        imagePaths = new ArrayList<>();
        scrollView.setOnTouchListener(touchListener);
        layoutMode = 16;
        textStyle = 1;
        fontMode = 32770;
        recordButton.setImageResource(R.drawable.notes_rtf_record);
        extraLayout = mRootView.findViewById(R.id.title_container);
        imageView = mRootView.findViewById(R.id.img);
        backgroundImage = mRootView.findViewById(R.id.add_face_text);
        centerIcon = mRootView.findViewById(R.id.bottom_badge_linearlayout);

        // Panels left over from a previous view are stopped and dropped so they are not reused
        // with the new root.
        if (extraBar != null) {
            extraBar.clearAnimation();
            extraBar = null;
        }
        if (bottomLayout != null) {
            bottomLayout.clearAnimation();
            bottomLayout = null;
        }
        if (bottomContainer != null) {
            bottomContainer.clearAnimation();
            bottomContainer = null;
        }
        updateTopSpaceHeight();
        // Converts the initial dp value to pixels; for example, 48 dp at density 3.0 gives 144 px.
        defaultBottomMargin = NotesStaticUtils.dpToPxInt(context, defaultBottomMargin);

        // Every layout of the bottom sheet re-measures its height and re-applies the skin
        // background and scroll margin for the current skin.
        footerLayout2.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            defaultBottomMargin = v.getMeasuredHeight();
            LogUtils.debug(TAG, "mFunctionBottomHeight = " + defaultBottomMargin);
            setSkinBackground(noteData.getNoteInfo().getColor());
            applySkinScrollMargin(noteData.getNoteInfo().getColor());
        });

        // Russian and Dutch get adjusted button weights
        if ("ru".equals(Locale.getDefault().getLanguage())) {
            // A zero width with a weight makes the parent LinearLayout share the free width in
            // proportion to the weights.
            deleteButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
            italicButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
            boldButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
            boldButton2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.4f));
        } else if ("nl".equals(Locale.getDefault().getLanguage())) {
            boldButton2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f));
            decryptButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f));
            checkButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
            imageTextButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
            undoButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));
            listButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f));
            fontButton.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.9f));
        }
    }

    public void reloadLayout() {
        updateTopSpaceHeight();

        if (!EditAction.ACTION_VIEW.equals(mode)) {
            switchMode(false, true);
            // In multi-window mode the editor is set to the disabled state
            if (NotesStaticUtils.isInMultiWindowModeReflect(editNote)) {
                setEditorEnabled(false);
            } else {
                setEditorEnabled(true);
            }
        }
    }

    @Override
    public NotesSaveLoadHelper getEditorHelper() {
        return noteData;
    }

    // whether this fragment is visible
    private boolean isPageVisible = false;

    private LinearLayout editToolBar;

    private long lastVisibleTime = 0;

    private boolean ignoreHomeLock = false;

    private boolean homeKeyPressed = false;

    private boolean recentAppsPressed = false;

    private int scrollY;

    private boolean doodleChanged = false;

    private boolean recordTabActive = false;

    private ImageBt toolButton;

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
            if (callback != null) {
                callback.cancel();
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
                if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText, titleEditText)) {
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
                        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
                        context.getContentResolver().update(noteUri, values, null, null);
                        // The save_note flag is set here, on back press. clickTitleLeftButton sets
                        // it to false instead.
                        NotesUtils.putBooleanPref(editNote, "save_note", true);
                    }
                }
            } else if (EditAction.ACTION_ADD.equals(mode)) {
                // a new note is only saved when it has content
                if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText, titleEditText)) {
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
            noteData.getNoteInfo().setCreatedTime(editNote.folderId);
        }
        noteData.getNoteInfo().setUri(noteUri);
        noteData.getNoteInfo().setModified(false);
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
                if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText, titleEditText)) {
                    resetSpanState();
                } else {
                    // this may be a empty note,delete this
                    if (noteUri != null) {
                        ContentValues values = new ContentValues();
                        values.put("has_passwd", 2);
                        values.put("curtimemillis", System.currentTimeMillis());
                        values.put("is_default", 0);
                        NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
                        context.getContentResolver().update(noteUri, values, null, null);
                    }
                }
            } else if (EditAction.ACTION_ADD.equals(mode)) {
                // a new note is only saved when it has content
                if (EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText, titleEditText)) {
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
        if (callback != null && callback.isListening()) {
            return;
        }

        if (scrollView != null) {
            // Posted so the scroll runs after any pending layout of the scroll view.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            });
        }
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
            if (!EditorUtils.isNoteEmpty(noteData.getNoteInfo(), contentEditText,
                    titleEditText)) {
                if (noteUri != null) {
                    ContentValues values = new ContentValues();
                    values.put("has_passwd", 2);
                    values.put("curtimemillis", System.currentTimeMillis());
                    values.put("is_default", 0);
                    NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getCreatedTime();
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
            String title = noteData.getNoteInfo().getSummary();
            String editTitle = titleEditText.getText()
                    .toString();
            // A null stored title paired with an empty field counts as unchanged. Any other
            // difference updates the title and calls setNoteLocked(true).
            if (title == null) {
                if (!TextUtils.isEmpty(editTitle)) {
                    setNoteLocked(true);
                    noteData.getNoteInfo().setSummary(editTitle);
                }
            } else if (!title.equals(editTitle)) {
                setNoteLocked(true);
                noteData.getNoteInfo().setSummary(editTitle);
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
                        editNote.refreshFragmentLists(noteData.getType(),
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
                    + noteData.getType());
            setMode(EditAction.ACTION_EDIT);
            ReportUtils.trackEventRaw("006|000|02|040", true);
            VoiceUtils.inEditMode = true;
            editNote.disablePagerScroll();
        } else {
            if (EditAction.ACTION_ADD.equals(mode)) {
                setMode(EditAction.ACTION_ADD);
            } else {
                setMode(EditAction.ACTION_EDIT);
                editNote.disablePagerScroll();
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

    private class NoteEventListener implements NotesSaveLoadHelper.SaveCallback {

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
                        titleView.setText(noteData.getNoteInfo().subject);
                    }
                });
            }
            Activity act = getActivity();
            // The list update is broadcast only while the fragment is attached.
            if (act != null) {
                LogUtils.debug("EditNoteFragment",
                        "activity.isInPictureInPictureMode() " + act.isInPictureInPictureMode());
                LocalBroadcastManager.getInstance(act).sendBroadcast(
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
                    NotesStaticUtils.sIsNoteChooserActivityFocus = false;
                    LogUtils.debug("EditNoteFragment", "homekey set isNoteChooserActivityFocus=" +
                            NotesStaticUtils.sIsNoteChooserActivityFocus);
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
                    recordButton.setImageResource(recordBtnResId);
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
                    recordButton.setImageResource(recordBtnResId);
                    recordButton.setEnabled(true);
                }
                stopRecordingOnError();
            } else if (action.equals("com.android.settings.font_size_changed")) {
                LogUtils.debug("EditNoteFragment", "onReceive, font_size_changed");
                if (recordButton != null) {
                    int recordBtnResId = recordTabActive ? 2131231637 : 2131231636;
                    recordButton.setImageResource(recordBtnResId);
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

    /**
     * The page index this fragment was created for; EditNote matches pages by it.
     */
    public int getPosition() {
        return cursorPos;
    }

    @Override
    public void onSelectionChanged() {
        updateSelectionSpans(false);
    }

    public void onRedone() {
        // A redo can bring back record tags, so their spans are checked again.
        refreshSpans(contentEditText.getEditableText());
    }

    public void onUndoRedoFinished() {
        // The save button and the style buttons follow the restored text.
        refreshEditorState();
        updateSelectionSpans(true);
    }

    public void onPageUnselected() {
        dismissAllDialogs(0);
        hideSoftInput();
    }

    public void onHostWindowFocusChanged(boolean hasFocus) {
        hasFocusChanged = hasFocus;
    }

    private void cancelVoiceNote() {
        // The editor is left without saving.
        editNote.finish();
    }

    private Editable snapshotText(LinedEditText editText) {
        if (editText == null) {
            return null;
        }
        return new SpannableStringBuilder(editText.getText());
    }

    private void reloadNote() {
        // The note is read again from the provider and shown as in view mode.
        loadNoteFromIntent(editNote.getIntent());
        setViewEditTextContent();
    }

    private void prepareEditMode() {
        // Search hits are coloured only in view mode.
        ForegroundColorSpan[] spans = contentEditText.getEditableText().getSpans(0,
                contentEditText.getText().length(), ForegroundColorSpan.class);
        for (ForegroundColorSpan span : spans) {
            contentEditText.getEditableText().removeSpan(span);
        }
    }

    private void prepareEncrypt() {
        hideSoftInput();
        dismissAllDialogs(0);
    }

    private void showEncryptOptions() {
        // The lock screen answers with request code 11, which decrypts the note.
        launchSettings(11);
    }

    private void updateKeyboardState(boolean isOpen) {
        isKeyboardOpen = isOpen;
    }

    private void updateBottomBar() {
        // Without the keyboard the content keeps only the bottom bar's margin.
        changeScrollMarginBottom(defaultBottomMargin);
    }
}

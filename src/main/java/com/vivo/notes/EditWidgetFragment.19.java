package com.vivo.notes;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.vivo.notes.security.SecurityWrappedIntent;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import app.editor.EditAction;
import app.input.TableSpan;
import keyboard.KeyboardInputConnection;
import recorder.RecordManager;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

public class EditWidgetFragment extends NotesBaseFragment implements View.OnClickListener,
        LinedEditText.LinedEditListener, RecordManager.RecordListener, KeyboardInputConnection.KeyboardListener,
        TableSpan.OnSpanClickListener{

    public static String stateNew = EditAction.ACTION_ADD;
    public static String stateEdit2 = EditAction.ACTION_EDIT;

    private Context context;
    private String contentText;
    public boolean isEncrypted = false;
    private boolean fromAppWidgetConfig = false;
    private boolean hasPendingEdit = false;
    private boolean checkboxTouched = false;
    private int cursorPosition2 = 0;
    private int scrollOffset = 0;
    private int lastCursorPosition = 0;
    private boolean isPlaying = false;
    private String currentState;
    private MessageDialog activityDelegate;
    private EditWidget editWidget;// 编辑界面activity

    private HorizontalScrollView horizontalScrollView;
    private TextView titleView;
    private LinearLayout recordLayout;
    private ImageTextButton recordButton;//录音控制按钮，暂停录制/播放
    private ImageTextButton alarmButton2;
    private SkinButton skinButton;
    private StyleButton italicButton;
    private LinedEditText contentEditor;
    private SkinButton fontButton3;
    private ImageView imageView;
    private StyleButton bulletButton2;
    private LinearLayout bottomExtra;
    private LinearLayout bottomBar2;
    private RelativeLayout rootLayout;

    private AlertDialog closeDialog;

    private String attachmentPath = null;
    private String recordPath = null;

    private boolean isWaitingForResult = false;
    EditReceiver broadcastReceiver;
    private RecordManager recordManager;
    private boolean isBusy = false;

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
                        NotesStaticUtils.isNoteChooserActivityFocus = false;
                        LogUtils.debug("EditWidgetFragment", "homekey set isNoteChooserActivityFocus="+NotesStaticUtils.isNoteChooserActivityFocus);
                    }
                    if (messageHandler != null){
                        // The flag is set at once below and set again 300 ms later, so anything
                        // that clears it within that window is overwritten.
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                NotesStaticUtils.sHomeOrRecentKeyPressed = true;
                            }
                        }, 300);
                    }
                    hasPendingEdit = true;
                    NotesStaticUtils.sHomeOrRecentKeyPressed = true;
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
                                    NotesStaticUtils.sNeedRelock = true;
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
                                NotesStaticUtils.sHomeOrRecentKeyPressed = true;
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

    // 文本状态类
    private class CursorState {
        RelativeLayout focusedLayout;
        LinedEditText editor;
        int cursor;

        CursorState() {
            // The focused child of bottomBar2 must be a RelativeLayout or null, or this cast
            // throws.
            focusedLayout = (RelativeLayout) bottomBar2.getFocusedChild();

            // editor is still null at this point, so the cursor is taken from the focused row's
            // text.
            if (editor == null) {
                if ((focusedLayout != null) && (focusedLayout.getId() == com.airbnb.lottie.R.id.content)) {
                    editor = (LinedEditText) focusedLayout.findViewById(2131296744);
                    // The cursor goes to the end of the text: for "abc" it is 3.
                    cursor = editor.getText().length();
                }
            } else {
                cursor = editor.getSelectionStart();
            }
        }

        public LinedEditText getEditor() {
            return editor;
        }

        public void setCursor(int cursor) {
            this.cursor = cursor;
        }

        public void setEditor(LinedEditText editor) {
            this.editor = editor;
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
                    recordButton.setImgResource(isPlaying ? 2131231637 : 2131231636);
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
                    recordButton.setImgResource(isPlaying ? 2131231637 : 2131231636);
                    recordButton.setEnabled(true);
                }
                setErrorState();
            }

            else if (action
                    .equals("com.android.settings.font_size_changed")) {
                LogUtils.debug("EditWidgetFragment", "onReceive, font_size_changed");
                if (recordButton != null) {
                    recordButton.setImgResource(isPlaying ? 2131231637 : 2131231636);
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

} // 整个编辑类结束

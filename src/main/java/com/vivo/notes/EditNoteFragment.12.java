package com.vivo.notes;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.bitmapcache.GalleryBitmapCache;
import app.bitmapcache.ImageSpanLoader;
import checklist.CheckedItemSpan;
import notes.checklist.EditCheckListMoveHelper;
import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;
import app.input.TableSpan;
import keyboard.KeyboardInputConnection;
import app.model.AlarmInfo;
import recorder.RecordInfo;
import app.recorder.RecordPlaybackManager;
import recorder.RecordSpan;
import app.span.AlignedImageSpan;
import app.span.OrderedListSpan;
import app.span.TypedSpan;
import app.undo.CommandQueue;
import app.util.ActivityTracker;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.ThreadPoolUtils;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.span.NotesBulletSpan;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.span.NotesHighlightSpan;
import com.vivo.notes.span.NotesItalicSpan;
import com.vivo.notes.span.NotesStrikethroughSpan;
import com.vivo.notes.span.NotesUnderlineSpan;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.SkinButton;
import com.vivo.notes.widget.StyleButton;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.VoiceAnimatedView;
import java.util.List;

public class EditNoteFragment extends BaseNoteFragment implements View.OnClickListener,
        LinedEditText.LinedEditListener,
        RecordPlaybackManager.RecordListener,
        KeyboardInputConnection.KeyboardListener,
        TableSpan.OnSpanClickListener {

    private View mRootView;
    private ImageTextButton recordButton;
    private ImageButton imageButton;

    private View recordStopView;
    private TextViewNumber mNumberView;
    private TextView recordTimeTextView;
    private SkinButton skinButton;

    private RecordActionReceiver actionReceiver;
    private FinishReceiver receiver;

    private Context context;
    private LinedEditText contentEditText;
    private EditCheckListMoveHelper checkListHelper;
    private ImageSpanLoader pictureHelper;

    private NotesSaveLoadHelper noteData;
    private EditNote editNote;
    private View contentView;

    private Uri noteUri;

    private RecordPlaybackManager mRecordPlayer;
    private RecordSpan activeRecordSpan = null;
    private int cursorPos = 0;

    private boolean dirty = false;

    private int cursorOffset = 0;

    private long lastSaveTime2 = 0L;

    private int attachmentCount = 0;
    public boolean isEncrypted = false;

    private int selectionIndex = 0;
    private TextView titleView;
    private boolean dialogShowing = false;
    private boolean isDarkMode = false;
    private int savedState = 0;
    private int savedOffset = 0;
    private TextView textView5HorizontalView;
    private boolean fontSizeChanged = false;

    private VoiceAnimatedView voiceAnimView = null;
    private boolean isExiting = false;

    private ViewGroup bottomContainer;
    private LinearLayout bottomBar;
    private LinearLayout bottomLayout;
    private StyleButton boldButton3;
    private StyleButton italicButton2;
    private StyleButton mStyleButton3;
    private StyleButton mStyleButton4;
    private StyleButton styleButton;
    private StyleButton mStyleButton8;
    private StyleButton mStyleButton5;
    private SeekBar fontSizeSeekBar;
    private LinearLayout extraBar;
    CloseDialogReceiver closeDialogReceiver;
    ClearPicCacheReceiver clearPicCacheReceiver;

    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            GalleryBitmapCache.getInstance().clearAll();
            editNote.finish();
        }
    }

    private class ClearPicCacheReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.vivo.cloud.action.CLEAR_NOTEPIC_CACH".equals(intent.getAction())) {
                String picName = intent.getStringExtra("picture");
                GalleryBitmapCache.getInstance().removeBitmap(picName);
            }
        }
    }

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
        filter0.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter0.addAction("android.intent.action.LOCALE_CHANGED");
        filter0.addAction("com.android.settings.font_size_changed");
        context.registerReceiver(actionReceiver, filter0);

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
        context.registerReceiver(voiceReceiver, filter5);
    }

    private void stopRecordingInside() {
        LogUtils.debug("EditNoteFragment", "<stopRecordingInside>.");

        if (recordButton != null) {
            recordButton.setImgResource(isDarkMode ? 2131231637 : 2131231636);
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
        refreshEditText2();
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
            if (recordInfo == null || recordInfo.state == 15) {
                continue; // Exclude record span that already reseted
            }
            recordInfo.state = 15;
            recordInfo.playTime = 0;
            recordInfo.fontSize = noteData.getNoteInfo().getFontSize();
            styleSpan.setRecord(recordInfo);
            styleSpan.setRecordVisible(false);
            String str = getRecordTag();
            if (recordInfo.position + str.length() <= contentEditText.getText().length()) {
                contentEditText.getEditableText().removeSpan(styleSpan);
                if (!LayoutUtils.hasRecording(recordInfo.name)) {
                    handleSpanUpdate(recordInfo);
                    continue;
                }
                contentEditText.getEditableText().setSpan(styleSpan, recordInfo.position, recordInfo.position + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
                    editText.setSpan(new CheckedItemSpan(), fixResult, newLineIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    editText.setSpan(new CheckedItemSpan(), fixResult, editText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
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
                CheckedItemSpan[] itemSpans = contentEditText.getEditableText().getSpans(fixResult, fixResult + 1,
                        CheckedItemSpan.class);
                for (CheckedItemSpan span : itemSpans) {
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
                    recordInfo.fontSize = noteData.getNoteInfo().getFontSize();
                    if (recordInfo.state == 18) {
                        recordInfo.playTime = mRecordPlayer.getSampleLength();
                        recordInfo.duration = mRecordPlayer.getPlaybackDuration();
                    } else if (recordInfo.state == 20) {
                        break;
                    } else if((recordInfo.state == 2 || recordInfo.state == 4) && ((recordInfo.playTime = mRecordPlayer.getSampleLength()) < 0)) {
                        LogUtils.debug("EditNoteFragment", "<restoreAllRecordImageSpans> recordPlayTime < 0, stop record.");
                        recordInfo.playTime = 0;
                        resetOtherRecordSpans();
                        stopRecordingInside();
                    }
                    styleSpan.setRecord(recordInfo);
                    LogUtils.debug("EditNoteFragment", "restoreAllRecordImageSpans,recordPlayTime:" + recordInfo.playTime + ",recordDuration:" + recordInfo.duration +
                            ",index:" + styleSpan.getRecordName() + ",recordState:" + recordInfo.state + ",recordName:" + recordInfo.name);
                    String str = getRecordTag();
                    if (recordInfo.position + str.length() <= contentEditText.getText().length()) {
                        contentEditText.getEditableText().removeSpan(styleSpan);
                        if (!LayoutUtils.hasRecording(recordInfo.name)) {
                            handleSpanUpdate(recordInfo);
                            continue;
                        }
                        RecordSpan[] spansCheck = contentEditText.getEditableText().getSpans(recordInfo.position, recordInfo.position
                                + str.length(), RecordSpan.class);
                        if (spansCheck == null || spansCheck.length > 0) {
                            LogUtils.debug("EditNoteFragment", "restoreAllRecordImageSpans,already exist the same NotesRecordSpan, no need set again---");
                        } else {
                            contentEditText.getEditableText().setSpan(styleSpan, recordInfo.position, recordInfo.position + str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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
                    CalendarManager.getInstance(context).addEvent(info);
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
        refreshEditText2();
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

}

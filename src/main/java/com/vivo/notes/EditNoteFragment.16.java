package com.vivo.notes;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemProperties;
import android.text.Spannable;
import android.text.style.LeadingMarginSpan;
import android.text.style.ReplacementSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.ImageSpanLoader;
import checklist.CheckedItemSpan;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.TextViewNumber;
import com.vivo.notes.widget.TitleEditText;
import app.editor.EditAction;
import editor.NoteData;
import app.editor.NoteInfo;
import app.editor.NotesSpeechHelper;
import input.KeyboardInputConnection;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import recorder.RecordInfo;
import recorder.RecordManager;
import recorder.RecordSpan;
import app.span.LocationSpan;
import app.span.TypedSpan;
import table.TableUtils;
import app.input.TableSpan;
import app.util.ActivityTracker;
import app.util.FileUtils;
import app.util.LaunchFromUtils;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import util.PermissionUtils;
import app.util.ReportUtils;

// Fragment that edits a note: title and content text, checkbox lists,
// record, picture, location and table spans, and the results of the
// activities it starts.
public class EditNoteFragment extends NotesBaseFragment implements View.OnClickListener, LinedEditText.OnSwipeListener,
        RecordManager.RecordListener, KeyboardInputConnection.KeyboardListener, TableSpan.OnSpanClickListener {
    private static float sScaleFactor;

    private String mode;

    private RecordManager mRecordPlayer;

    private ImageTextButton recordButton;

    private boolean isSharing;

    private ImageSpanLoader pictureHelper;

    private EditNote editNote;
    private Context context;

    private FinishReceiver receiver;

    private TextView wordCountView;
    private TextView countView;
    private TextView reserveView;

    private View contentView;

    private TextViewNumber mNumberView;

    private LinearLayout contentContainer;

    private String exportFileName;

    private LinearLayout bottomBar;

    private LinearLayout bottomLayout;

    private LinearLayout noteInfoLayout;

    private NoteData noteData;
    private NotesSpeechHelper speechHelper;

    private ArrayList<Uri> mAttachUris;

    private RelativeLayout colorLayout;
    private RelativeLayout footerLayout;

    private String photoPath;

    private LinedEditText contentEditText;

    private Uri noteUri;

    private TitleEditText titleEditText;

    private int listItemCount = 0;
    private boolean dirty = false;

    private int cursorOffset = 0;

    private long lastSaveTime = 0L;

    private int lastSelection = 0;

    private boolean hasAddedPictures = false;

    private RecordSpan activeRecordSpan = null;

    private boolean isEncrypted = false;

    private boolean isExiting = false;

    private boolean useSelectedRecordIcon = false;

    private boolean isNoteChanged = false;

    private int recordMode = -1;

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
                // a cursor at 14 moves to 13 and nothing is deleted. The strict "> 0" means a tag
                // that begins at offset 0 does not match this branch.
                if (contentEditText.getSelectionStart() - 10 - 1 > 0 && "__RECORD__\n".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 10 - 1, contentEditText.getSelectionStart())) && (contentEditText.getSelectionStart() < contentEditText.getText().length() && '\n' != contentEditText.getText().toString().charAt(contentEditText.getSelectionStart()) || contentEditText.getSelectionStart() >= contentEditText.getText().length())) {
                    LogUtils.debug("EditNoteFragment", "---/n after record span shouldn't be deleted---");
                    setNotesSelection2(contentEditText.getSelectionStart() - 1);
                    return true;
                } else if (contentEditText.getSelectionStart() - 15 - 1 > 0 && "__END_OF_PART__\n".equals(contentEditText.getText().toString().substring(contentEditText.getSelectionStart() - 15 - 1, contentEditText.getSelectionStart())) &&
                        (contentEditText.getSelectionStart() < contentEditText.getText().length() && '\n' != contentEditText.getText().toString().charAt(contentEditText.getSelectionStart()) || contentEditText.getSelectionStart() >= contentEditText.getText().length())) {
                    // Same rule for the 16-character "__END_OF_PART__\n" marker that closes a
                    // picture block: the cursor steps back over the newline and the text is left
                    // as it is.
                    LogUtils.debug("EditNoteFragment", "---/n after image span shouldn't be deleted---");
                    setNotesSelection2(contentEditText.getSelectionStart() - 1);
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
        noteData.setEventListener(new NoteEventListener());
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
        View emptyCheckBoxItem = createListItem("", listItemCount);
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
                    recordButton.setImgResource(useSelectedRecordIcon ? R.mipmap.vivo_switch_ic_pause_select
                            : R.mipmap.guide_record_play_btn);
                    recordButton.setEnabled(true);
                }
                if (activeRecordSpan != null && contentEditText != null && mRecordPlayer != null) {
                    mRecordPlayer.stop();
                    if (!isCurrentSpanPresent()) {
                        return;
                    }
                    RecordInfo record = activeRecordSpan.getRecord();
                    if (record == null) {
                        return;
                    }
                    final int state = record.state;
                    // Playback states 18 to 20 all end in state 21, with the play time set to the
                    // full duration.
                    if (state == 18 || state == 19 || state == 20) {
                        mRecordPlayer.stopPlaying();
                        record.playTime = record.duration;
                        record.state = 21;
                    }
                    LogUtils.debug("EditNoteFragment", "refreshStopPlayingBeforeDelete,recordPlayTime:" + record.playTime + ",recordDuration:" + record.duration + ",index:" + activeRecordSpan.getRecordName());
                    // The record takes the note's current font size so the redrawn span matches
                    // the text.
                    record.fontSize = noteData.getNoteInfo().getFontSize();

                    activeRecordSpan.setRecord(record);
                    activeRecordSpan.setShareMode(false);
                    String recordTag = getRecordTag();
                    int length = contentEditText.getEditableText().length();
                    // The span covers record.start up to the tag length past it. Example: start 5
                    // and a 10-character tag give end 15. When the text is shorter than that, the
                    // span is left as it is.
                    int end = record.start + recordTag.length();
                    if (length >= end) {
                        // The span is set again with EXCLUSIVE_EXCLUSIVE, so text typed at either
                        // edge stays outside it. If the recording file is missing,
                        // handleSpanUpdate takes over instead.
                        contentEditText.getEditableText().removeSpan(activeRecordSpan);
                        if (LayoutUtils.hasRecording(record.path)) {
                            contentEditText.getEditableText().setSpan(activeRecordSpan, record.start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
    public void onError2(int error) {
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
                            CheckedItemSpan[] checkBoxSpans = contentEditText.getEditableText().getSpans(selectionStart - 1, selectionStart, CheckedItemSpan.class);
                            if (checkBoxSpans != null && checkBoxSpans.length > 0) {
                                int checkBoxStart = contentEditText.getEditableText().getSpanStart(checkBoxSpans[0]);
                                contentEditText.getEditableText().removeSpan(checkBoxSpans[0]);
                                if(checkBoxStart > selectionStart - 1 ){
                                    int checkBoxEnd = contentEditText.getEditableText().getSpanEnd(checkBoxSpans[0]);
                                    LogUtils.debug("EditNoteFragment", "[B180518-140]outOfBounds mSpans.length=" + checkBoxSpans.length + " | spanStart=" + checkBoxStart + " | spanEnd=" + checkBoxEnd + " | (selectionStart - 1)=" + (selectionStart - 1));
                                }else{
                                    contentEditText.getEditableText().setSpan(new CheckedItemSpan(), checkBoxStart, selectionStart - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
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
                            int styleSizeSpan = span.getSize();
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
            recordButton.setImgResource(useSelectedRecordIcon ? R.mipmap.vivo_switch_ic_pause_select
                    : R.mipmap.guide_record_play_btn);
            recordButton.setEnabled(true);
        }
        // Nothing below runs unless speechHelper is set, even when only the player is active.
        if (activeRecordSpan != null && contentEditText != null && mRecordPlayer != null && speechHelper != null) {
            if (stopPlayer) {
                mRecordPlayer.stop();
            }
            if (!isCurrentSpanPresent()) {
                return;
            }
            RecordInfo record = activeRecordSpan.getRecord();
            if (record == null) {
                return;
            }
            final int state = record.state;
            // States 2 and 4 take their duration from the recorder when recordMode is 0 and from
            // speechHelper otherwise. The note text and style string are then written straight to
            // the provider, but only when noteUri is set.
            if (state == 2 || state == 4) {
                if (recordMode == 0) {
                    record.duration = mRecordPlayer.getDuration();
                    mRecordPlayer.stopRecording();
                } else {
                    record.duration = speechHelper.getDuration();
                    speechHelper.stop();
                }
                record.playTime = 0;
                record.state = 3;
                if(noteUri != null){
                    ContentValues values = new ContentValues();

                    // Spans are refreshed before the text and the style string are read, so both
                    // reflect the stopped record.
                    refreshSpans(contentEditText.getEditableText());

                    LogUtils.debugPrivileged("EditNoteFragment", "refreshStopRecording,NEW_CONTENT:");
                    values.put("new_content", contentEditText.getText().toString());
                    values.put("font_style_position", buildStyleString(-1, -1, contentEditText.getEditableText()));

                    NotesStaticUtils.sLastEventTime = noteData.getNoteInfo().getFolderId();
                    context.getContentResolver().update(noteUri, values, null, null);
                }
            } else if(state == 18 ||
                    state == 19 ||
                    state == 20){
                mRecordPlayer.stopPlaying();
                record.playTime = record.duration;
                record.state = 21;
            }
            LogUtils.debug("EditNoteFragment", "refreshStopRecording,recordPlayTime:" + record.playTime + ",recordDuration:" + record.duration + ",index:" + activeRecordSpan.getRecordName());
            record.fontSize = noteData.getNoteInfo().getFontSize();
            activeRecordSpan.setRecord(record);
            activeRecordSpan.setShareMode(false);
            String recordTag = getRecordTag();
            int length = contentEditText.getEditableText().length();
            int end = record.start + recordTag.length();
            if (length >= end) {
                contentEditText.getEditableText().removeSpan(activeRecordSpan);
                if (LayoutUtils.hasRecording(record.path)) {
                    contentEditText.getEditableText().setSpan(activeRecordSpan, record.start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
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
        // isSharing blocks a second share while one is under way. The tracking event below is
        // still sent for every click that passes the checks above.
        if (!isSharing){
            isSharing = true;
            shareNote2(view);
            NotesStaticUtils.sIsShareStarted = true;
        }
        ReportUtils.trackEventVarargs("013|018|01|040", true, "module_name", "3");
    }

    public void registerPlaybackCallback() {
        ModeListener modeListener = new ModeListener();
        if (speechHelper != null) {
            speechHelper.setCallback(modeListener);
        }
    }

    @Override
    public int getPlaybackState() {
        return NotesStaticUtils.sMaxRecordCount - cursorOffset;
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
                    NotesStaticUtils.sIsPasswordPending = false;
                    editNote.finish();
                    break;
                case 4:
                    noteData.removeNoteInfoMark();
                    break;
                case 5:
                    noteData.reloadNote();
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
                LaunchFromUtils.sLaunchAction = EditAction.ACTION_VIEW.equals(mode) ? "com.notes.view" : "com.notes.edit";
                editNote.refreshAlarm();
                break;
            case 4:
                noteData.removeNoteInfoMark();
                break;
            case 5:
                noteData.reloadNote();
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
                NotesStaticUtils.sIsPasswordPending = false;
                editNote.refreshMenu();
                NotesStaticUtils.updateLockState(context);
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
                TableUtils.setTableSkin(contentEditText.getEditableText(), noteData.getNoteInfo().getFontSize());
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
                        noteData.getNoteInfo().setCreatedTime(folderID);
                        editNote.onReservedHook();
                        if (editNote.isFromNoteFolder) {
                            cancelVoiceNote();
                            editNote.refreshMenu();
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
}

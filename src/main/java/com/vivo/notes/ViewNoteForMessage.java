/*
 * Shows one stored note read-only, with its formatting, check icons, photos, recordings, skin and
 * alarm, and can return it as share data to the activity that started it. onCreate queries the
 * notes provider and moves noteCursor to the row given by the "position" extra, but the text,
 * title and style string come from other intent extras. The text is set into a single inflated
 * item view; setCheckIconSpans, applyStyleSpans and applyPhotoSpans then add spans to it, and
 * applySkin styles the screen from the row's color. shareNote rebuilds plain text, a merged photo
 * and recording URIs from the cursor row and finishes with RESULT_OK. For encrypted notes,
 * ScreenOffReceiver and onWindowFocusChanged together open a lock-settings screen, whose result
 * comes back to onActivityResult.
 */
package com.vivo.notes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.bitmapcache.EmptyImageSpan;
import app.bitmapcache.ImageSpanLoader;
import notes.checklist.StrikeThroughSpan;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.security.SecurityWrappedIntent;
import com.vivo.notes.span.NotesBoldSpan;
import com.vivo.notes.span.NotesBulletSpan;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.span.NotesHighlightSpan;
import com.vivo.notes.span.NotesItalicSpan;
import com.vivo.notes.span.NotesStrikethroughSpan;
import com.vivo.notes.span.NotesUnderlineSpan;
import com.vivo.notes.widget.TitleScrollView;
import com.vivo.notes.widget.LinedEditText;
import com.vivo.notes.widget.MessageDialog;
import com.vivo.notes.widget.TitleEditText;
import com.vos.widget.VToolBar;
import app.editor.NoteInfo;
import app.recorder.RecordInfo;
import app.recorder.RecordSpan;
import app.span.AlignedImageSpan;
import app.span.LocationSpan;
import app.span.OrderedListSpan;
import app.span.TypedSpan;
import table.TableUtils;
import app.util.BitmapCache;
import app.util.FileUtils;
import app.util.LayoutUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能:显示短信跳转来的的便签
 */
public class ViewNoteForMessage extends BaseActivity {

    private static final String TAG = "ViewNoteForMessage";
    private String title;
    private String content;
    /**
     * Style string from the "style_position" extra. Segments are separated by "/" and fields by
     * ","; the field at index 0 is not read as a number, and numeric groups start at index 1. Null
     * means applyStyleSpans adds nothing.
     */
    private String stylePosition;
    /**
     * Raised once after the only item view is built; the value before the raise goes to
     * LinedEditText.setIndex.
     */
    private int viewIndex;
    private RelativeLayout itemLayout;
    private LinedEditText contentEditText;
    private ImageSpanLoader styleHelper;
    private TitleEditText titleEditText;
    private RelativeLayout titleLayout;
    private LayoutInflater layoutInflater;
    /**
     * Set to FORMAT_SHOW_DATE in onCreate. It formats the creation date and, in updateAlarmView,
     * today's date for comparison with the alarm date.
     */
    int dateFlags = 0;
    String separatorLeft = " ";
    String separatorMiddle = " ";
    String separatorRight = " ";
    private RelativeLayout mainBgLayout;
    private LinearLayout skinBgLayout;
    private ImageView secondaryIcon;
    private ImageView thirdIcon;
    private ImageView fourthIcon;
    private ImageView logoImage;
    private TitleScrollView scrollView;
    private ScreenOffReceiver screenOffReceiver;
    /**
     * Set by ScreenOffReceiver and cleared by onWindowFocusChanged just before that method opens
     * the lock settings.
     */
    private boolean launchSettingsPending = false;
    private MessageDialog timerHelper;
    /**
     * Read from the "isEncrypted" extra (default false); only encrypted notes open the lock
     * settings when focus returns.
     */
    private boolean isEncrypted;
    private Context appContext;
    /**
     * Opened in onCreate and left on the row at "position" until onDestroy closes it. The time
     * receiver, updateAlarmView and both share paths read that current row without moving it.
     */
    private Cursor noteCursor;
    /**
     * onCreate sets FORMAT_SHOW_TIME here, so the string this yields is the time of day, not a
     * month and day.
     */
    int monthDayFlags = 0;
    /**
     * Weekday flags; onCreate and the time receiver append the resulting text after the
     * time-of-day string.
     */
    private int timeFlags = 0;
    BitmapCache bitmapLoader = BitmapCache.getInstance();
    private VToolBar toolbar;
    private LinearLayout noteContainer;
    private LinearLayout alarmContainer;
    /**
     * The row's "color" column. It picks the skin, margins, text color and table skin, and it
     * sizes record and location spans, so it must be read before any spans are built.
     */
    private int noteColor;

    private TextView timeView;
    private TextView createTimeView;
    private TextView modifyTimeView;
    private TextView alarmLabelView;
    private TextView alarmDateView;
    private TextView alarmTimeView;
    /**
     * Rebuilds the time text and the alarm display when the system clock changes, using the row
     * noteCursor currently points at.
     */
    BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Intents without an action are ignored, so the equals call below never runs on a null
            // action.
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }

            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED)
                    && noteCursor != null
                    && noteCursor.getCount() > 0) {
                // Joins the time-of-day string and the weekday string with a space. For example,
                // "10:30" and "Mon" become "10:30 Mon".
                String date = DateUtils.formatDateTime(ViewNoteForMessage.this,
                        noteCursor.getLong(noteCursor.getColumnIndex("curtimemillis")),
                        monthDayFlags);
                String time = DateUtils.formatDateTime(ViewNoteForMessage.this,
                        noteCursor.getLong(noteCursor.getColumnIndex("curtimemillis")),
                        timeFlags);
                java.lang.StringBuilder sb = new java.lang.StringBuilder(date);
                sb.append(" ");
                sb.append(time);
                date = sb.toString();
                timeView.setText(date);
                // An alarmtime of -1 means the note has no alarm, and the alarm view is left as it
                // is.
                long alarmTime = noteCursor.getLong(noteCursor.getColumnIndex("alarmtime"));
                if (alarmTime != -1) {
                    Calendar alarmCal = Calendar.getInstance();
                    alarmCal.setTimeInMillis(alarmTime);
                    String[] alarmDate = NotesStaticUtils.formatDateParts(ViewNoteForMessage.this, alarmCal);
                    // For a past alarm, both parts get the same string. updateAlarmView treats
                    // equal parts as a signal and then shows the time stored in the cursor instead
                    // of these parts.
                    if (alarmTime < System.currentTimeMillis()) {
                        alarmDate[0] = getString(2131755907);
                        alarmDate[1] = getString(2131755907);
                    }
                    updateAlarmView(true, alarmDate);
                }
            }
        }
    };

    /**
     * Content text color by note color: colors 6 and 9 use fixed colors, while 10 and every other
     * value switch between two colors on dark mode.
     */
    private void setTextColorByColor(int colorIndex) {
        switch (colorIndex) {
            case 6:
                contentEditText.setTextColor(appContext.getResources().getColor(2131100529, null));
                break;
            case 9:
                contentEditText.setTextColor(appContext.getResources().getColor(2131100528, null));
                break;
            case 10:
                if (NotesStaticUtils.isDarkMode(appContext)) {
                    contentEditText.setTextColor(appContext.getResources().getColor(2131100428, null));
                } else {
                    contentEditText.setTextColor(appContext.getResources().getColor(2131100532, null));
                }
                break;
            default:
                if (NotesStaticUtils.isDarkMode(appContext)) {
                    contentEditText.setTextColor(appContext.getResources().getColor(2131100428, null));
                } else {
                    contentEditText.setTextColor(appContext.getResources().getColor(2131100527, null));
                }
        }
    }

    /**
     * Marker length used by addRecordSpan. The string has 10 characters, so a placeholder span
     * covers startPos to startPos + 10.
     */
    private String getRecordTag() {
        return "__RECORD__";
    }

    /**
     * contentEditText and titleEditText are assigned inside createItemView, so the view must be
     * built before setContentText or the title write. An empty or null title hides the title
     * editor instead of showing empty text.
     */
    private void initItemView() {
        View viewItem = createItemView("", viewIndex);
        viewIndex++;
        addViewToContainer(viewItem, -1);
        setContentText(content);
        if (TextUtils.isEmpty(title)) {
            titleEditText.setVisibility(View.GONE);

        } else {
            titleEditText.setText(title);
        }

        // Runs after the text is set, so the content's line height is known when the check box
        // margin is scaled.
        adjustFontSize();
    }

    /**
     * Check icons are added to a fresh builder before setText. Style and photo spans go onto the
     * editor's Editable afterwards, because their range checks use the length of the text already
     * in the editor.
     */
    private void setContentText(String text) {

        SpannableStringBuilder stringBuilder = setCheckIconSpans(new SpannableStringBuilder(text));
        contentEditText.setText(stringBuilder);

        applyStyleSpans(0);
        applyPhotoSpans();
    }

    /**
     * Walks each "/" segment of stylePosition and adds spans to the editor's text, shifting every
     * stored position by offset. For example, the segment "BOLD,2,6,0,0" with offset 0 has j = 1,
     * so bold covers 2..6; then j = 5 reaches the length 5 and the loop ends.
     */
    private void applyStyleSpans(int offset) {
        if (stylePosition != null) {
            String[] stylePos = stylePosition.split("/");
            Editable editable = contentEditText.getEditableText();

            for (int i = 0; i < stylePos.length; i++) {

                // Tags are found with contains on the whole segment, so a segment holding more
                // than one tag word takes the first branch that matches in this order.
                if (stylePos[i].contains("BOLD")) {
                    String[] boldpos = stylePos[i].split(",");
                    // Each group has four fields, and only the fields at j and j + 1 are used here
                    // as start and end.
                    for (int j = 1; j < boldpos.length; j = j + 4) {
                        if (isRangeValid(boldpos, j, offset)) {
                            // With EXCLUSIVE_INCLUSIVE, text inserted at the span's end extends
                            // the style, while text inserted at its start does not.
                            editable.setSpan(createStyleSpan(1, -1),
                                    Integer.parseInt(boldpos[j]) + offset, Integer.parseInt(boldpos[j + 1]) + offset,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }

                } else if (stylePos[i].contains("ITALIC")) {
                    String[] italicpos = stylePos[i].split(",");
                    for (int j = 1; j < italicpos.length; j = j + 4) {
                        if (isRangeValid(italicpos, j, offset)) {
                            editable.setSpan(createStyleSpan(2, -1),
                                    Integer.parseInt(italicpos[j]) + offset, Integer.parseInt(italicpos[j + 1]) + offset,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }

                } else if (stylePos[i].contains("UNDERLINE")) {
                    String[] underlinepos = stylePos[i].split(",");
                    for (int j = 1; j < underlinepos.length; j = j + 4) {
                        if (isRangeValid(underlinepos, j, offset)) {
                            editable.setSpan(createStyleSpan(3, -1),
                                    Integer.parseInt(underlinepos[j]) + offset, Integer.parseInt(underlinepos[j + 1]) + offset,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }

                } else if (stylePos[i].contains("STRIKETHROUGH")) {
                    String[] strikethroughpos = stylePos[i].split(",");
                    for (int j = 1; j < strikethroughpos.length; j = j + 4) {
                        if (isRangeValid(strikethroughpos, j, offset)) {
                            editable.setSpan(createStyleSpan(4, -1),
                                    Integer.parseInt(strikethroughpos[j]) + offset, Integer.parseInt(strikethroughpos[j + 1]) + offset,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }

                } else if (stylePos[i].contains("HIGHLIGHT")) {
                    String[] highlightpos = stylePos[i].split(",");
                    for (int j = 1; j < highlightpos.length; j = j + 4) {
                        if (isRangeValid(highlightpos, j, offset)) {
                            // Style code 5 gets the highlight color from createStyleSpan, so every
                            // highlight in the note uses the same color.
                            editable.setSpan(createStyleSpan(5, -1),
                                    Integer.parseInt(highlightpos[j]) + offset, Integer.parseInt(highlightpos[j + 1]) + offset,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }

                } else if (stylePos[i].contains("FONTSIZE")) {
                    String[] fontsizepos = stylePos[i].split(",");
                    for (int j = 1; j < fontsizepos.length; j = j + 4) {
                        // The size index sits at j + 2, so a final group too short to have it ends
                        // the loop instead of reading past the array.
                        if (j + 2 >= fontsizepos.length) {
                            break;
                        }
                        if (!isRangeValid(fontsizepos, j, offset)) {
                            continue;
                        }
                        // createStyleSpan maps this index to a scale: 0 gives 0.8, 2 gives 1.15, 3
                        // gives 1.54, and any other value gives 1.0.
                        int index = Integer.parseInt(fontsizepos[j + 2]);
                        int start = Integer.parseInt(fontsizepos[j]) + offset;
                        int end = Integer.parseInt(fontsizepos[j + 1]) + offset;
                        NotesFontSizeSpan[] spans = editable.getSpans(start, end, NotesFontSizeSpan.class);
                        // If any NotesFontSizeSpan already overlaps the range, the first size wins
                        // and later ones are only logged. The range is checked with isRangeValid
                        // above.
                        if (spans != null && spans.length <= 0) {
                            editable.setSpan(createStyleSpan(6, index),
                                    start, end,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            LogUtils.d(TAG, "---already have NotesFontSizeSpan, do not set again---");
                        }
                    }

                } else if (stylePos[i].contains("BULLET")) {
                    // Bullet and numbered spans are INCLUSIVE_INCLUSIVE, so text added at either
                    // edge of the paragraph stays inside the list item.
                    String[] bulletpos = stylePos[i].split(",");
                    for (int j = 1; j < bulletpos.length; j = j + 4) {
                        if (isRangeValid(bulletpos, j, offset)) {
                            editable.setSpan(createStyleSpan(7, -1),
                                    Integer.parseInt(bulletpos[j]) + offset, Integer.parseInt(bulletpos[j + 1]) + offset,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }

                } else if (stylePos[i].contains("NUMBER")) {
                    String[] numberpos = stylePos[i].split(",");
                    for (int j = 1; j < numberpos.length; j = j + 4) {
                        if (isRangeValid(numberpos, j, offset)) {
                            editable.setSpan(createStyleSpan(8, -1),
                                    Integer.parseInt(numberpos[j]) + offset, Integer.parseInt(numberpos[j + 1]) + offset,
                                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }

                } else if (stylePos[i].contains("CHECK")) {
                    // Each group adds a check leading span only where none already overlaps.
                    // setContentText has already added such spans from the markers, so most groups
                    // will find one and only log.
                    String[] checkpos = stylePos[i].split(",");
                    for (int j = 1; j < checkpos.length; j = j + 4) {
                        int start = Integer.parseInt(checkpos[j]) + offset;
                        int end = Integer.parseInt(checkpos[j + 1]) + offset;
                        NotesCheckLeadingSpan[] spanCheck = editable.getSpans(start, end,
                                NotesCheckLeadingSpan.class);
                        if (spanCheck.length == 0) {
                            if (isRangeValid(checkpos, j, offset)) {
                                editable.setSpan(createStyleSpan(9, -1),
                                        Integer.parseInt(checkpos[j]) + offset, Integer.parseInt(checkpos[j + 1]) + offset,
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            LogUtils.d(TAG, "---already exists same paregraph span---");
                        }
                    }
                    int indexCheckIcon;
                    int beginOffset;
                    Pattern ITEM_PREFIX_PATTERN = Pattern.compile(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY);
                    final String mText = editable.toString();
                    Matcher itemMatch = ITEM_PREFIX_PATTERN.matcher(editable);
                    Bitmap bitmapChecked;
                    Bitmap bitmapUncheck;
                    int bitmapChekedWidth;
                    // Both icons are rebuilt for each CHECK segment. getCheckBitmap scales them to
                    // the current line height when the font scale is above 1.
                    bitmapChecked = getCheckBitmap(true);
                    bitmapUncheck = getCheckBitmap(false);
                    bitmapChekedWidth = bitmapChecked.getWidth();
                    // The check icons and StrikeThroughSpan are re-applied on the editable for
                    // every filled or empty marker. No leading span is added here, because the
                    // loop above handles those.
                    while (itemMatch.find()) {
                        indexCheckIcon = itemMatch.start();
                        // indexOf returns the next newline after the marker, or -1 on the last
                        // line. For example, a marker at 4 with a newline at 9 strikes 4..9; with
                        // no newline, -1 is not greater than 4, so the strike runs to the end of
                        // the text.
                        beginOffset = mText.indexOf('\n', indexCheckIcon);
                        if (NoteInfo.BULLET_FILLED.equals(itemMatch.group())) {
                            editable.setSpan(new AlignedImageSpan(appContext, bitmapChecked,
                                            ImageSpan.ALIGN_BASELINE), indexCheckIcon, itemMatch.end(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            if (beginOffset > indexCheckIcon) {
                                editable.setSpan(new StrikeThroughSpan(), indexCheckIcon, beginOffset,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                editable.setSpan(new StrikeThroughSpan(), indexCheckIcon, mText.length(),
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            editable.setSpan(new AlignedImageSpan(appContext, bitmapUncheck,
                                            ImageSpan.ALIGN_BASELINE), indexCheckIcon, itemMatch.end(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                } else if (stylePos[i].contains("RECORDER")) {

                    // Recorder groups have seven fields: start, end, id, duration and name at j..j
                    // + 4, with the last two not read.
                    String[] recorderpos = stylePos[i].split(",");
                    ArrayList<String> recordList = new ArrayList<String>();
                    HashMap<String, RecordInfo> records = new HashMap<String, RecordInfo>();
                    for (int j = 1; j < recorderpos.length; j = j + 7) {
                        // A final group without the name field at j + 4 ends parsing, so only
                        // complete groups are recorded.
                        if (j + 4 >= recorderpos.length) {
                            break;
                        }
                        RecordInfo recordInfoSaved = new RecordInfo();
                        recordInfoSaved.startPos = Integer.parseInt(recorderpos[j]);
                        recordInfoSaved.endPos = Integer.parseInt(recorderpos[j + 1]);
                        recordInfoSaved.recordId = recorderpos[j + 2];
                        recordInfoSaved.duration = Integer.parseInt(recorderpos[j + 3]);
                        recordInfoSaved.recordName = recorderpos[j + 4];
                        recordInfoSaved.recordFileName = recordInfoSaved.recordName;
                        // The map is keyed by id. A repeated id keeps the data of its last group
                        // but appears twice in the list, so that record is handled twice.
                        recordList.add(recordInfoSaved.recordId);
                        records.put(recordInfoSaved.recordId, recordInfoSaved);
                    }
                    // Ids are sorted as strings, so "10" comes before "9". That order decides the
                    // order in which record spans are added.
                    Collections.sort(recordList);
                    for (int k = 0; k < recordList.size(); k++) {
                        RecordInfo recordInfo = records.get(recordList.get(k));
                        if (recordInfo != null) {
                            LogUtils.d("NotesRecordSpan", "setAllStyleSpan" + ",startPos:" + recordInfo.startPos + ",endPos:"
                                    + recordInfo.endPos + ",index:" + recordInfo.recordId
                                    + ",duration:" + recordInfo.duration);
                            // Stored ranges that are negative or empty are skipped. The check uses
                            // the positions before offset is added.
                            if (recordInfo.startPos < 0 || recordInfo.startPos >= recordInfo.endPos) {
                                continue;
                            }
                            // Style 10 always yields a span whose RecordInfo holds the shifted
                            // positions, theme color and share mode.
                            RecordSpan recordSpan = createRecordSpan(10,
                                    recordInfo.startPos + offset, recordInfo.endPos + offset, recordInfo.recordId,
                                    recordInfo.duration, recordInfo.recordName);

                            // If the recording file exists, the full RecordSpan covers the stored
                            // range. If it is missing, addRecordSpan puts a placeholder image over
                            // the first ten characters, starting at the span record's shifted
                            // startPos.
                            boolean existRecord = LayoutUtils.hasRecording(recordInfo.recordName);
                            if (!existRecord) {
                                if (recordSpan != null) {
                                    addRecordSpan(recordSpan.getRecord());
                                }
                            } else {
                                if (recordSpan != null) {
                                    editable.setSpan(recordSpan, recordInfo.startPos + offset, recordInfo.endPos + offset,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } else {
                                    editable.replace(recordInfo.startPos + offset, recordInfo.endPos + offset, "");
                                }
                            }
                        }
                    }
                } else if (stylePos[i].contains("LOCATION")) {
                    // Any exception while parsing or setting a location span is caught and logged.
                    // The rest of this segment's location groups are skipped, but later segments
                    // are still processed.
                    try {
                        String[] locationpos = stylePos[i].split(",");
                        for (int j = 1; j < locationpos.length; j = j + 4) {
                            if (editable.getSpans(
                                    Integer.parseInt(locationpos[j]) + offset,
                                    Integer.parseInt(locationpos[j + 1]) + offset,
                                    LocationSpan.class).length == 0) {
                                // Unlike isRangeValid, this check does not require start to be at
                                // most end.
                                if (Integer.parseInt(locationpos[j]) + offset >= 0
                                        && Integer.parseInt(locationpos[j + 1]) + offset <= editable.length()) {
                                    // The field at j + 2 becomes the LocationSpan's index; its
                                    // icon width and color come from createStyleSpan.
                                    editable.setSpan(createStyleSpan(11, Integer
                                                    .parseInt(locationpos[j + 2])),
                                            Integer.parseInt(locationpos[j]) + offset,
                                            Integer.parseInt(locationpos[j + 1]) + offset,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else {
                                LogUtils.d(TAG, "---already exists LOCATION span---");
                            }
                        }
                    } catch (Exception e) {
                       LogUtils.d(TAG, "---setAllStyleSpan FAILED to set location---" + e);
                    }
                } else if (stylePos[i].contains("TABLE")) {
                    //创建table
                    ComponentManager.getManager(1, null).applyFontStyle(offset,
                            stylePos[i], contentEditText.getText(), 0x03);
                    TableUtils.setTableSkin(editable, noteColor);
                } else {
                    // Every segment with no tag matched above goes to component manager 0.
                    ComponentManager.getManager(0, null).applyFontStyle(offset,
                            stylePos[i], contentEditText.getText(), 0x03);
                }

            }
        }
    }

    /**
     * Only colors below 6 and color 7 change the bottom margin here. When called from applySkin
     * with 70 dp, this equals the bottom margin setScrollMarginsByColor already gave those colors.
     */
    private void setScrollBottomMargin(int margin) {
        if (noteColor < 6
                || noteColor == 7) {

            RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollViewParams.bottomMargin = margin;
            scrollView.setLayoutParams(scrollViewParams);
        }
    }

    /**
     * A negative argument leaves that margin unchanged, so callers can update just one side.
     */
    private void setScrollMargins(int top,int bottom){
        RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        if (top >= 0) {
            scrollViewParams.topMargin = top;
        }
        if (bottom >= 0) {
            scrollViewParams.bottomMargin = bottom;
        }
        scrollView.setLayoutParams(scrollViewParams);
    }

    /**
     * True when 0 <= start <= end <= text length after adding offset. For example, with a text
     * length of 10, positions "3" and "12" give false. A field that is not a number throws
     * NumberFormatException from parseInt.
     */
    private boolean isRangeValid(String[] positions, int index, int offset) {
        int length = contentEditText.getText().length();
        int start = Integer.parseInt(positions[index]) + offset;
        int end = Integer.parseInt(positions[index + 1]) + offset;

        return start >= 0 && end <= length && start <= end;
    }

    private void applyEmptySkin(int color) {

    }

    /**
     * Converts pixel dimensions to sp by dividing by scaledDensity, then multiplies by the app
     * font scale. For example, 48 px with a scaledDensity of 3 and a scale of 1.0 gives 16 sp. Any
     * exception, including a missing check box lookup, is only logged.
     */
    private void adjustFontSize() {
        try {
            CheckBox checkBox = (CheckBox)contentEditText.findViewById(com.airbnb.lottie.R.id.checkbox);

            float fontscale = NotesStaticUtils.sFontScale;
            float textSize = appContext.getResources().getDimension(2131165369);
            float titlesize = appContext.getResources().getDimension(2131165453);
            float rate = appContext.getResources().getDisplayMetrics().scaledDensity;

            contentEditText.setTextSize(fontscale * textSize / rate);
            titleEditText.setTextSize(fontscale * titlesize / rate);

            if(checkBox != null && checkBox.getVisibility() == View.VISIBLE){
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)checkBox.getLayoutParams();
                // Above a scale of 1.3 the check box top margin is 45% of the line height instead
                // of 35%. For example, a 60 px line gives 27 px instead of 21 px.
                if(fontscale > 1.3){
                    layoutParams.topMargin = (int)(contentEditText.getLineHeight() *0.45);
                }else {
                    layoutParams.topMargin = (int)(contentEditText.getLineHeight() *0.35);
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG,"--------adjustFontSize FAIL---------");
        }
    }

    /**
     * Only a negative index adds the view, at the end of noteContainer, full width and wrapping
     * its height; other indexes add nothing.
     */
    private void addViewToContainer(View viewItem, int index) {
        ViewGroup.LayoutParams layparams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if(index < 0){
            noteContainer.addView(viewItem, layparams);
        }

    }

    /**
     * The default size is the intrinsic size of the checked drawable, even when the unchecked icon
     * is built, so both icons come out the same size.
     */
    private Bitmap getCheckBitmap(boolean isChecked) {
        int tmpHeight = appContext.getResources().getDrawable(2131231848, null).getIntrinsicHeight();
        int tmpWidth = appContext.getResources().getDrawable(2131231848, null).getIntrinsicWidth();

        Bitmap sourceBitmap;
        if (isChecked) {
            sourceBitmap = NotesStaticUtils.getBitmapFromDrawable(appContext, 2131231848);
        } else {
            sourceBitmap = NotesStaticUtils.getBitmapFromDrawable(appContext, NotesStaticUtils.sIsApi33Allowed ? 2131231850 : 2131231849);
        }

        try {
            //适配字号调节
            if (NotesStaticUtils.sFontScale > 1.0f) {
                // When the font scale is above 1, the height becomes 1.1 times the line height and
                // the width keeps the source's proportions. For example, a 60 px line gives 66 px;
                // a 48 px wide source over a 48 px drawable height then gives a width of 66 px.
                tmpHeight = (int) (contentEditText.getLineHeight() * 1.1);
                tmpWidth = tmpHeight * sourceBitmap.getWidth() / appContext.getResources().getDrawable(2131231848, null).getIntrinsicHeight();
            }
        } catch (Exception fontscaleException) {
            // keep the default icon size
        }

        // Bitmap scaling uses filtering. If the lookup above threw, the intrinsic drawable size is
        // kept.
        return Bitmap.createScaledBitmap(sourceBitmap, tmpWidth, tmpHeight, true);
    }

    /**
     * For every filled or empty marker in the raw text, puts an image span on the marker and a
     * leading span from the marker to the end of its line. Only filled markers also get
     * StrikeThroughSpan. The builder is changed in place and returned.
     */
    private SpannableStringBuilder setCheckIconSpans(SpannableStringBuilder span) {

        Pattern ITEM_PREFIX_PATTERN = Pattern.compile(NoteInfo.BULLET_FILLED + "|" + NoteInfo.BULLET_EMPTY);
        final String mText= span.toString();
        Matcher itemMatch = ITEM_PREFIX_PATTERN.matcher(span);
        int indexCheckIcon;
        int beginOffset;
        Bitmap bitmapChecked;
        Bitmap bitmapUncheck;
        int bitmapChekedWidth;
        bitmapChecked = getCheckBitmap(true);
        bitmapUncheck = getCheckBitmap(false);
        bitmapChekedWidth = bitmapChecked.getWidth();
        // Matching runs on the builder, whose characters never change here, so positions found by
        // the matcher stay valid while spans are added.
        while (itemMatch.find()) {
            indexCheckIcon = itemMatch.start();
            beginOffset = mText.indexOf('\n', indexCheckIcon);
            if (NoteInfo.BULLET_FILLED.equals(itemMatch.group())) {
                span.setSpan(new AlignedImageSpan(appContext, bitmapChecked,
                                ImageSpan.ALIGN_BASELINE), indexCheckIcon, itemMatch.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The leading span ends at the same newline as beginOffset; on the last line it
                // runs to the text end.
                if (beginOffset > indexCheckIcon) {
                    span.setSpan(new NotesCheckLeadingSpan(0, bitmapChekedWidth), indexCheckIcon,
                            mText.indexOf('\n', indexCheckIcon),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    span.setSpan(new StrikeThroughSpan(), indexCheckIcon, beginOffset,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    span.setSpan(new NotesCheckLeadingSpan(0, bitmapChekedWidth), indexCheckIcon, mText.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    span.setSpan(new StrikeThroughSpan(), indexCheckIcon, mText.length(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            } else {
                span.setSpan(new AlignedImageSpan(appContext, bitmapUncheck,
                                ImageSpan.ALIGN_BASELINE), indexCheckIcon, itemMatch.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (beginOffset > indexCheckIcon) {
                    // Unchecked items get the same leading span but no StrikeThroughSpan.
                    span.setSpan(new NotesCheckLeadingSpan(0, bitmapChekedWidth), indexCheckIcon,
                            mText.indexOf('\n', indexCheckIcon),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                } else {
                    span.setSpan(new NotesCheckLeadingSpan(0, bitmapChekedWidth), indexCheckIcon, mText.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
        return span;
    }


    /**
     * Finds picture tags in content, not in the editor, so the match positions are correct only
     * while the editor text matches content character for character. The loader gets a count
     * starting at 1 for each match.
     */
    private void applyPhotoSpans() {
        final Pattern IMAGE_TAG_PATTERN = NoteInfo.PICTURE_PATTERN;
        Matcher matcher = IMAGE_TAG_PATTERN.matcher(content);
        EmptyImageSpan photo;
        int i = 1;
        while (matcher.find()) {
            // The part marker is removed from the match, so the loader receives only the file
            // name.
            String fileName = matcher.group().replaceAll("__END_OF_PART__", "");
            photo = styleHelper.getImageSpan(fileName, i);
            i++;
            if (photo != null) {
                LogUtils.d(TAG, " i = " + i + "  photoSpan = " + photo.getSourceName()
                        + " [start:" + matcher.start() + "] [end:" + matcher.end() + "]");
                contentEditText.getEditableText().setSpan(photo,
                        matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                // When the loader returns no image, a fallback drawable is chosen by layout
                // direction and spans the tag instead.
                if (NotesStaticUtils.isRtlLayout()) {//是左滑语言
                    contentEditText.getEditableText().setSpan(new AlignedImageSpan(appContext,
                                    BitmapFactory.decodeResource(appContext.getResources(),
                                            2131231256)),
                            matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else{ //非左滑语言
                    contentEditText.getEditableText().setSpan(new AlignedImageSpan(appContext,
                                    BitmapFactory.decodeResource(appContext.getResources(),
                                            2131231257)),
                            matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Chooses one of three alarm displays. Equal parts mean the alarm is past, so the stored time
     * from the cursor is shown with its label. A date equal to today's date, formatted with
     * dateFlags, shows only the time. Any other date shows converted date and time. hasAlarm true
     * needs non-null alarmDate and a positioned noteCursor.
     */
    private void updateAlarmView(boolean hasAlarm, String[] alarmDate) {
        String dateformat = DateUtils.formatDateTime(appContext, System.currentTimeMillis(), dateFlags);
        if (hasAlarm) {
            if (alarmDate[0].equals(alarmDate[1])) {
                Calendar c = Calendar.getInstance();
                // alarm_old_time takes priority when positive; otherwise alarmtime is shown.
                if(noteCursor.getLong(noteCursor
                                .getColumnIndex("alarm_old_time")) > 0) {
                    c.setTimeInMillis(noteCursor.getLong(noteCursor
                                    .getColumnIndex("alarm_old_time")));

                } else {
                    c.setTimeInMillis(noteCursor.getLong(noteCursor
                                    .getColumnIndex("alarmtime")));

                }
                String[] alarmTime = NotesStaticUtils.formatDateParts(appContext, c);
                alarmLabelView.setVisibility(View.VISIBLE);
                alarmDateView.setVisibility(View.VISIBLE);
                alarmDateView.setText(alarmTime[0]);
                alarmTimeView.setText(alarmTime[1]);
            } else {
                if (alarmDate[0].equals(dateformat)) {
                    alarmLabelView.setVisibility(View.GONE);
                    alarmDateView.setVisibility(View.GONE);
                    alarmTimeView.setText(alarmDate[1]);
                } else {
                    alarmLabelView.setVisibility(View.GONE);
                    alarmDateView.setVisibility(View.VISIBLE);
                    alarmDateView.setText(NotesStaticUtils.toBuddhistYear(appContext, alarmDate[0]));
                    alarmTimeView.setText(alarmDate[1]);
                }
            }
            alarmContainer.setVisibility(View.VISIBLE);
            // For special styles the scroll view loses its rule to sit below the alarm row, so the
            // two may overlap. Other colors place it below that row.
            if (NotesUtils.isSpecialStyle(noteColor)) {
                RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                scrollViewParams.removeRule(RelativeLayout.BELOW);
                scrollView.setLayoutParams(scrollViewParams);
            } else {
                RelativeLayout.LayoutParams scrollViewParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
                scrollViewParams.addRule(RelativeLayout.BELOW, 2131296352);
                scrollView.setLayoutParams(scrollViewParams);
            }
        } else {
            alarmContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Only style 10 builds a span; any other style returns null. The span starts stopped with zero
     * progress, and its RecordInfo holds the positions already shifted by the caller.
     */
    private RecordSpan createRecordSpan(int style, int mSelectStart, int mSelectEnd,
                                        String index, int duration, String recordName) {
        RecordSpan recordSpan = null;
        if (style == 10) {
            RecordInfo recordInfo = new RecordInfo();
            recordInfo.recordId = index;
            recordInfo.recordState = 0;
            recordInfo.duration = duration;
            recordInfo.currentTime = 0;
            recordInfo.startPos = mSelectStart;
            recordInfo.endPos = mSelectEnd;
            recordInfo.seekbarMoving = false;
            recordInfo.recordName = recordName;
            recordInfo.recordFileName = recordInfo.recordName;
            recordInfo.themeType = noteColor;
            Drawable drawable = getResources().getDrawable(2131231763);
            // The width follows noteColor through LayoutUtils, so the card size can differ between
            // skins.
            int width = LayoutUtils.getItemWidth(appContext, noteColor);
            // The span is 53 dp tall, with a width that depends on noteColor. It starts stopped,
            // with zero progress, and is drawn in share mode.
            int height = NotesStaticUtils.dpToPxInt(appContext, 53);
            drawable.setBounds(0,
                    0, width, height);
            int recodeSpanBottomSpace = (int) NotesApplication.getInstance().getResources()
                    .getDimension(2131165538);
            recordSpan = new RecordSpan(appContext, drawable, DynamicDrawableSpan.ALIGN_BASELINE,
                    recordInfo, recodeSpanBottomSpace);

            LogUtils.d("NotesRecordSpan", "spanCreator,New" + ",recordIndex:" + recordInfo.recordId
                    + ",recordName:" + recordInfo.recordName
                    + ",recordSpan:" + recordSpan);

            recordSpan.setRecord(recordInfo);
            recordSpan.setShareMode(true);
        }
        return recordSpan;
    }

    /**
     * Placeholder for a recording whose file is missing: a bitmap chosen by layout direction,
     * drawn over the record marker's length starting at info.startPos. Nothing is added if the
     * editor or info is null.
     */
    private void addRecordSpan(RecordInfo info) {
        if (contentEditText == null || info == null) {
            return;
        }
        Bitmap src;
        if (NotesStaticUtils.isRtlLayout()) {
            src = BitmapFactory.decodeResource(this.getResources(),
                    2131231467);
        } else {
            src = BitmapFactory.decodeResource(this.getResources(),
                    2131231257);
        }
        int recodeSpanBottomSpace = (int) NotesApplication.getInstance().getResources()
                .getDimension(2131165538);
        final RecordSpan recordSpan = new RecordSpan(appContext, src, recodeSpanBottomSpace);
        recordSpan.setRecord(info);
        recordSpan.setShowDrawable(true);
        Editable editable = contentEditText.getEditableText();
        editable.setSpan(recordSpan, info.startPos, info.startPos + getRecordTag().length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Maps style codes to spans: 1 to 5 for character styles, 6 for font size, 7 to 9 for list and
     * check leading spans, and 11 for location. Code 10 is built by createRecordSpan, and any code
     * not listed returns null.
     */
    private TypedSpan createStyleSpan(int style, int index) {
        TypedSpan typedSpan;
        switch (style) {
            case 1:
                typedSpan = new NotesBoldSpan();
                break;

            case 2:
                typedSpan = new NotesItalicSpan();
                break;

            case 3:
                typedSpan = new NotesUnderlineSpan();
                break;

            case 4:
                typedSpan = new NotesStrikethroughSpan();
                break;

            case 5:
                typedSpan = new NotesHighlightSpan(appContext.getResources().getColor(2131100560));
                break;

            // For example, index 2 yields a span at 1.15 times the size, and the index is stored
            // with it.
            case 6:
                float size = 1.0f;
                if (index == 0) {
                    size = 0.8f;
                } else if (2 == index) {
                    size = 1.15f;
                } else if (3 == index) {
                    size = 1.54f;
                }
                typedSpan = new NotesFontSizeSpan(size, index);
                break;

            // Codes 7, 8 and 9 each build a new checked icon only to read its width, so bullet,
            // number and check indents match the check icon at the current font scale.
            case 7:
                Bitmap bullet = getCheckBitmap(true);
                int bitmapChekedWidth = bullet.getWidth();
                typedSpan = new NotesBulletSpan(appContext, bitmapChekedWidth);
                break;

            case 8:
                Bitmap ordered = getCheckBitmap(true);
                int orderedChekedWidth = ordered.getWidth();
                typedSpan = new OrderedListSpan(appContext, orderedChekedWidth);
                break;

            case 9:
                Bitmap bitmapChecked = getCheckBitmap(true);
                int bitmapChekedWidth2 = bitmapChecked.getWidth();
                typedSpan = new NotesCheckLeadingSpan(0, bitmapChekedWidth2);
                break;
            case 11:
                // The location icon width uses the same dimension as the record span's bottom
                // space.
                int iconWidth = (int) appContext.getResources().getDimension(2131165538);
                typedSpan = new LocationSpan(index, iconWidth, noteColor);
                break;
            default:
                typedSpan = null;


        }
        return typedSpan;
    }

    /**
     * Clears skin layers, then sets backgrounds by color. Colors 1, 3, 4 and all values not listed
     * set the main layer. Colors 5 to 10 set only the skin layer or icons and leave the main layer
     * as it was.
     */
    private void setSkinBackground(int color) {
        clearSkinBackgrounds();
        switch (color) {
            case 1:
                mainBgLayout.setBackgroundResource(2131231513);
                break;
            case 3:
                mainBgLayout.setBackgroundResource(2131231512);
                break;
            case 4:
                mainBgLayout.setBackgroundResource(2131231246);
                break;
            case 5:
                skinBgLayout.setBackgroundResource(2131231516);
                break;
            case 6:
                skinBgLayout.setBackgroundResource(2131231523);
                break;
            case 7:
                skinBgLayout.setBackgroundResource(2131231516);
                secondaryIcon.setBackgroundResource(2131231525);
                break;
            case 8:
                skinBgLayout.setBackgroundResource(2131231513);
                secondaryIcon.setBackgroundResource(2131231532);
                thirdIcon.setBackgroundResource(2131231528);
                fourthIcon.setBackgroundResource(2131231527);
                break;
            case 9:
                thirdIcon.setBackgroundResource(2131231522);
                fourthIcon.setBackgroundResource(2131231521);
                break;
            case 10:
                skinBgLayout.setBackgroundResource(2131231534);
                break;
            default:
                mainBgLayout.setBackgroundResource(2131231516);
                break;
        }
    }

    /**
     * 清除每个便签的皮肤背景
     */
    private void clearSkinBackgrounds() {
        skinBgLayout.setBackgroundResource(0);
        secondaryIcon.setBackgroundResource(0);
        thirdIcon.setBackgroundResource(0);
        fourthIcon.setBackgroundResource(0);
    }

    /**
     * A successful result for request 10 blurs the encrypted content and keeps the screen open.
     * Every other result, including a cancelled one, finishes the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 10) {
                NotesStaticUtils.blurEncryptedContentForMms(getApplicationContext());
                return;
            }
        }
        finish();
    }

    /**
     * Inflates the item root and a title layout. The title layout gets a fixed id and is inserted
     * first, and the content editor is ruled to sit below that id. Both editors are made
     * non-focusable so the note cannot be edited. The activity's item, editor and title fields are
     * reassigned as a side effect.
     */
    private View createItemView(String mItemText, int index) {
        View llroot_view = LayoutInflater.from(this).inflate(
                2131492986, null);
        itemLayout = (RelativeLayout) llroot_view;
        contentEditText = (LinedEditText) llroot_view.findViewById(R.id.edittext_content);
        contentEditText.setFocusable(false);
        contentEditText.setFocusableInTouchMode(false);
        contentEditText.setIndex(index);
        int titleLayoutId = 74271;

        titleLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                2131492988, null);
        titleLayout.setId(titleLayoutId);
        itemLayout.addView(titleLayout, 0);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentEditText.getLayoutParams();
        layoutParams.addRule(RelativeLayout.BELOW, titleLayoutId);
        contentEditText.setLayoutParams(layoutParams);

        titleEditText = (TitleEditText) titleLayout.findViewById(R.id.edittext_title);
        titleEditText.setFocusable(false);
        titleEditText.setFocusableInTouchMode(false);

        return llroot_view;
    }

    /**
     * Navigation button handler set in onCreate; it closes the screen without returning a result.
     */
    View.OnClickListener finishClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ViewNoteForMessage.this.finish();
        }
    };

    /**
     * Builds the same share result as shareNote, but with plain file URIs, no permission grants
     * and no removal of table separators.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ViewNoteForMessage.this, NotesForMessage.class);
            Bundle bundle = new Bundle();
            FileUtils fileUtils = FileUtils.getInstance(appContext);
            String contentSave = noteCursor.getString(noteCursor.getColumnIndex("content"));
            String[] parts = contentSave.split("__END_OF_PART__");
            String picturePath = "";
            Bitmap picture = null;
            String tmpcontent = "";
            String sourchPath = "";
            FileOutputStream b = null;
            for (int j = 0; j < parts.length; j++) {
                if (j % 2 == 0) {
                    String text = parts[j];
                    if (text.contains("__END_OF_CONTENT__")) {
                        String replacepart = text.replace("__RECORD__", "");
                        String[] textArr = replacepart.split("__END_OF_CONTENT__");
                        text = "";
                        for (int i = 0; i < textArr.length; i++) {
                            if (!textArr[i].equals("")) {
                                textArr[i] = textArr[i].replace("_TAG_OF_NORMAL_", "");
                                text = text + textArr[i] + "\n";
                            }
                        }
                    }
                    if (!"\n".equals(text)) {
                        tmpcontent = tmpcontent + text;
                    }
                } else {
                    // The same photo limit as in shareNote: odd indexes 1 to 19, at most ten
                    // thumbnails.
                    if (j < 21) {
                        sourchPath = fileUtils
                                .getPhotoFilePath(".vivoNotes")
                                + "/"
                                + parts[j];
                        picture = NotesStaticUtils.mergeBitmaps(picture, BitmapCache.getInstance().getThumbnail(ViewNoteForMessage.this, sourchPath));
                    }
                }
            }
            String filePath = fileUtils
                    .getPhotoFilePath(".vivoNotes/share") + "/" + fileUtils.createImageFileName(getApplicationContext()) + ".jpg";

            File file = new File(filePath);
            try {
                b = new FileOutputStream(file);
                if (picture != null) {
                    picture.compress(Bitmap.CompressFormat.JPEG, 100, b);
                    picturePath = filePath;
                }
                b.flush();
            } catch (Exception e) {
                LogUtils.logException(TAG, "--- Exception ---", e);
            } finally {
                if (b != null) {
                    try {
                        b.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
            ArrayList<Uri> mShareFiles = null;
            String mFontStylePosition = noteCursor.getString(noteCursor
                    .getColumnIndex("font_style_position"));
            if(mFontStylePosition != null) {
                mShareFiles = new ArrayList<Uri>();
                String[] params = mFontStylePosition.split("/");
                for (int i = 0; i < params.length; i++) {
                    if (params[i].contains("RECORDER")) {
                        String[] ps = params[i].split(",");
                        for (int j = 1; j < ps.length; j=j+7) {
                            if (j + 4 >= ps.length) {
                                break;
                            }
                            String recordName = ps[j + 4];
                            // Recording paths are built under external storage from the name plus
                            // the suffix LayoutUtils gives for it.
                            String recordPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                    + "/.vivoNotes/record/" + recordName + LayoutUtils.getRecordSuffix(recordName);
                            mShareFiles.add(Uri.fromFile(new File(recordPath)));
                        }
                    }
                }
            }
            tmpcontent = tmpcontent.replaceAll("\n\n", "\n");
            bundle.putString("content", TextUtils.isEmpty(title) ? tmpcontent : title + "\n" + tmpcontent);
            bundle.putString("picture", picturePath);
            bundle.putBoolean("append_note", true);
            intent.putExtras(bundle);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mShareFiles);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /**
     * Builds the share result from the cursor row and finishes. Text parts, a merged photo JPEG
     * and recording URIs go into an intent for NotesForMessage, returned as RESULT_OK. The title
     * from the intent is put on its own line in front of the text.
     */
    private void shareNote() {
        Intent intent = new Intent(ViewNoteForMessage.this, NotesForMessage.class);
        Bundle bundle = new Bundle();
        FileUtils fileUtils = FileUtils.getInstance(appContext);
        String contentSave = noteCursor.getString(noteCursor.getColumnIndex("content"));
        // Parts alternate between text and photo file names. For example,
        // "A__END_OF_PART__p1.jpg__END_OF_PART__B" splits into "A", "p1.jpg" and "B", so even
        // indexes are text and odd indexes are photos.
        String[] parts = contentSave.split("__END_OF_PART__");
        String picturePath = "";
        Bitmap picture = null;
        String tmpcontent = "";
        String sourchPath = "";
        FileOutputStream b = null;
        for (int j = 0; j < parts.length; j++) {
            if (j % 2 == 0) {
                String text = parts[j];
                // Inside a text part, record markers are removed, pieces are split on the content
                // marker, and each non-empty piece loses its normal tag and gains a trailing
                // newline.
                if (text.contains("__END_OF_CONTENT__")) {
                    String replacepart = text.replace("__RECORD__", "");
                    String[] textArr;
                    textArr = replacepart.split("__END_OF_CONTENT__");
                    text = "";
                    for (int i = 0; i < textArr.length; i++) {
                        if (!textArr[i].equals("")) {
                            textArr[i] = textArr[i].replace("_TAG_OF_NORMAL_", "");
                            text = text + textArr[i] + "\n";
                        }
                    }
                }
                // A part that reduced to a single newline adds nothing, so empty pieces do not add
                // blank lines.
                if (!"\n".equals(text)) {
                    tmpcontent = tmpcontent + text;
                }
            } else {
                // Only odd indexes 1, 3, … 19 pass, so at most ten thumbnails are merged into one
                // bitmap.
                if (j < 21) {
                    sourchPath = fileUtils
                            .getPhotoFilePath(".vivoNotes")
                            + "/"
                            + parts[j];
                    picture = NotesStaticUtils.mergeBitmaps(picture, BitmapCache.getInstance().getThumbnail(ViewNoteForMessage.this, sourchPath));
                }
            }
        }
        String filePath = fileUtils
                .getPhotoFilePath(".vivoNotes/share") + "/" + fileUtils.createImageFileName(getApplicationContext()) + ".jpg";

        File file = new File(filePath);
        Uri photo = null;
        try {
            // The file is created even when there is no picture; it is then left empty and the
            // picture extra becomes an empty string.
            b = new FileOutputStream(file);
            if (picture != null) {
                picture.compress(Bitmap.CompressFormat.JPEG, 100, b);
                // Read access to the JPEG is granted to the named package through a content URI,
                // since a plain file path could not be opened there.
                photo = fileUtils.createPhotoFileProviderUriForPackage(ViewNoteForMessage.this, "com.android.mms", file,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                LogUtils.d(TAG, "<confirmBtnOnClickListener> kpn photoUri: " + photo);
            } else {
                photo = null;
            }
            b.flush();
        } catch (Exception e) {
            LogUtils.logException(TAG, "--- <confirmBtnOnClickOperation> Exception ---", e);
        } finally {
            if (b != null) {
                try {
                    b.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        ArrayList<Uri> mShareFiles = null;
        String mFontStylePosition = noteCursor.getString(noteCursor
                .getColumnIndex("font_style_position"));
        // Without a style string, EXTRA_STREAM carries null; otherwise it holds one URI per
        // complete recorder group, even when that group yields no file.
        if(mFontStylePosition != null) {
            mShareFiles = new ArrayList<Uri>();
            String[] params = mFontStylePosition.split("/");
            for (int i = 0; i < params.length; i++) {
                if (params[i].contains("RECORDER")) {
                    String[] ps = params[i].split(",");
                    // Recorder groups use the same seven-field layout as applyStyleSpans, with the
                    // name at j + 4.
                    for (int j = 1; j < ps.length; j=j+7) {
                        if (j + 4 >= ps.length) {
                            break;
                        }
                        String recordName = ps[j + 4];
                        String recordPath = fileUtils.getRecordFilePath("/.vivoNotes/record/")+ recordName +
                                LayoutUtils.getRecordSuffix(recordName);
                        mShareFiles.add(fileUtils.createPhotoFileProviderUriForPackage(ViewNoteForMessage.this, "com.android.mms",
                                new File(recordPath), Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    }
                }
            }
        }
        // A single pass over non-overlapping pairs, so four newlines become two and three become
        // two rather than one.
        tmpcontent = tmpcontent.replaceAll("\n\n", "\n");
        // Table cell, row and newline separators, plus the two escaped characters, are each
        // replaced with a space, so a table shares as plain words.
        tmpcontent = (TextUtils.isEmpty(title) ? tmpcontent : title + "\n" + tmpcontent).replaceAll(
                TableUtils.CELL_SEPARATOR + "|" + TableUtils.ROW_SEPARATOR + "|\u2a3c|\u2a3d|" + TableUtils.NEWLINE_CHAR, " ");
        bundle.putString("content", tmpcontent);
        bundle.putString("picture", photo != null ? photo.toString() : picturePath);
        bundle.putBoolean("append_note", true);
        // The grant flag on the result lets the receiving activity read the content URIs. The
        // caller gets this intent through its own activity result once finish runs.
        intent.setFlags((Intent.FLAG_GRANT_READ_URI_PERMISSION));
        intent.putExtras(bundle);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mShareFiles);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Opens a lock-setup activity by explicit component and passes this app's package name. The
     * request code comes back to onActivityResult. If no such activity exists, the failure is only
     * logged, no result comes back and the screen stays open.
     */
    private void launchSettings(int requestCode) {
        LogUtils.d(TAG, "---launchSettings---" + "requestCode:" + requestCode);
        ComponentName component = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent settingsIntent = new Intent();
        settingsIntent.setComponent(component);
        Bundle myBundle = new Bundle();
        myBundle.putString("package_name", "com.vivo.notes");
        settingsIntent.putExtras(myBundle);
        try {
            startActivityForResult(settingsIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.d(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Message 1 scrolls the note back to the top; all other message codes are ignored. The handler
     * runs on the looper of the thread that created the activity.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    scrollToTop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Focus is moved to the scroll view before it scrolls, and postInvalidate queues a redraw
     * after the jump.
     */
    private void scrollToTop(){
        if(scrollView != null){
            scrollView.requestFocus();
            scrollView.scrollTo(0,0); //定位
            scrollView.postInvalidate(); //强制重绘
        }
    }

    /**
     * Marks that lock settings should open when focus returns. A screen-off event with no reason
     * extra sets the flag, as does a close-dialog reason of "homekey" or "recentapps".
     * String.valueOf turns a missing reason into "null", so a reason equal to that text also
     * counts as missing.
     */
    private class ScreenOffReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent i) {
            LogUtils.d(TAG, "---ScreenOff---");
            SecurityWrappedIntent intent = new SecurityWrappedIntent(i);
            String reason = intent.getStringExtra("reason");
            if (String.valueOf(reason).equals("null")) {
                if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                    launchSettingsPending = true;
                }
            } else if ("homekey".equals(reason) || "recentapps".equals(reason)) {
                launchSettingsPending = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "---onCreate---");
        // The theme is set before super.onCreate so it applies when the layout is inflated.
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(2131820868);
        }
        super.onCreate(savedInstanceState);
        setContentView(2131492909);
        toolbar = (VToolBar) findViewById(R.id.view_tool_bar);
        toolbar.setNavigationIcon(2131231657);
        toolbar.setNavigationOnClickListener(finishClickListener);
        toolbar.inflateMenu(2131558415);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_share) {
                    shareNote();
                }
                return true;
            }
        });
        createTimeView = (TextView) findViewById(R.id.create_time_text);
        modifyTimeView = (TextView) findViewById(R.id.modify_time_text);
        alarmLabelView = (TextView) findViewById(R.id.alarm_time_label);
        mainBgLayout = (RelativeLayout) findViewById(R.id.main_bg_layout);
        alarmContainer = (LinearLayout) findViewById(2131296352);
        logoImage = (ImageView) findViewById(R.id.first_icon);
        logoImage.setImageResource(NotesStaticUtils.sIsApi33Allowed ? 2131231622 : 2131231623);
        alarmLabelView = (TextView) findViewById(R.id.alarm_time_label);
        alarmDateView = (TextView) findViewById(R.id.alarm_date);
        alarmTimeView = (TextView) findViewById(R.id.alarm_time);
        scrollView = (TitleScrollView) findViewById(R.id.scroll_view);
        skinBgLayout = (LinearLayout) findViewById(R.id.skin_bg_layout);
        secondaryIcon = (ImageView) findViewById(R.id.second_icon);
        thirdIcon = (ImageView) findViewById(R.id.third_icon);
        fourthIcon = (ImageView) findViewById(R.id.fourth_icon);
        LogUtils.d(TAG, "mSkinWholeBgLayout = " + skinBgLayout);
        Bundle b = getIntent().getExtras();
        // The position indexes rows filtered by dirty and has_passwd and sorted by the app's note
        // order. The caller must count rows the same way, or a different note is shown. A missing
        // key reads as 0.
        int position = b.getInt("position");
        noteCursor = getContentResolver()
                .query(VivoNotesContract.Note.CONTENT_URI, new String[]{
                                "curtimemillis",
                                "color",
                                "alarmtime",
                                "alarm_old_time",
                                "content",
                                "font_style_position"},
                        "dirty<2 AND has_passwd<2",
                        null, NotesUtils.getNoteSortOrder());
        // If the query fails or the position is outside the result, the activity finishes without
        // showing anything.
        if (noteCursor != null && noteCursor.moveToPosition(position)) {
            isEncrypted = b.getBoolean("isEncrypted", false);
            content = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            title = getIntent().getStringExtra("title");
            // Without note text there is nothing to show, so the screen closes at once.
            if (content == null) {
                finish();
                return;
            }
            stylePosition = getIntent().getStringExtra("style_position");

            dateFlags = DateUtils.FORMAT_SHOW_DATE;
            monthDayFlags = DateUtils.FORMAT_SHOW_TIME;
            timeFlags = DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_WEEKDAY;

            String date = DateUtils.formatDateTime(this,
                    noteCursor.getLong(noteCursor.getColumnIndex("curtimemillis")),
                    dateFlags);
            // Only the creation date passes through the Buddhist-year conversion; the time text
            // below does not.
            date = NotesStaticUtils.toBuddhistYear(this, date);

            String monthDay = DateUtils.formatDateTime(this,
                    noteCursor.getLong(noteCursor.getColumnIndex("curtimemillis")),
                    monthDayFlags);
            String time = DateUtils.formatDateTime(this,
                    noteCursor.getLong(noteCursor.getColumnIndex("curtimemillis")),
                    timeFlags);
            // The modified line shows the time of day followed by the weekday, both from
            // curtimemillis.
            String newDate = monthDay + " " + time;
            createTimeView.setText(date);
            modifyTimeView.setText(newDate);
            noteContainer = (LinearLayout) findViewById(2131296758);
            // appContext and styleHelper must exist before initItemView, because icon, span and
            // photo building all use them.
            appContext = getApplicationContext();
            layoutInflater = getLayoutInflater();
            styleHelper = new ImageSpanLoader(appContext);
            noteColor = noteCursor.getInt(noteCursor.getColumnIndex("color"));
            initItemView();
            applySkin(noteColor);
            long alarmTime = noteCursor.getLong(noteCursor.getColumnIndex("alarmtime"));
            long mAlarmOldTime = noteCursor.getLong(noteCursor.getColumnIndex("alarm_old_time"));
            LogUtils.d(TAG, "----------mAlarmTime=" + alarmTime + " mAlarmOldTime="+mAlarmOldTime);
            if (alarmTime != -1) {
                Calendar alarmCal = Calendar.getInstance();
                // The shown time prefers a positive alarm_old_time, while the past check below
                // uses alarmtime alone.
                alarmCal.setTimeInMillis(mAlarmOldTime > 0 ? mAlarmOldTime : alarmTime);
                String[] alarmDate = NotesStaticUtils.formatDateParts(appContext, alarmCal);
                if (alarmTime < System.currentTimeMillis()) {
                    alarmDate[0] = appContext.getString(2131755907);
                    alarmDate[1] = appContext.getString(2131755907);
                }
                updateAlarmView(true, alarmDate);
            } else {
                updateAlarmView(false, null);
            }
            // The receiver is created and registered only on this successful path; onDestroy
            // unregisters it only when it was created.
            screenOffReceiver = new ScreenOffReceiver();
            registerScreenOffReceiver();
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The cursor stays open for the whole life of the screen because the alarm and share code
        // read from it; it is released here.
        if (noteCursor != null) {
            noteCursor.close();
        }
        if (timerHelper != null) {
            timerHelper.dismiss();
        }
        unregisterScreenOffReceiver();

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Lock settings open only when a screen-off or home event happened, the note is encrypted,
        // the note lock is off, and the window has focus. The flag is cleared first, so each event
        // opens them at most once.
        if (launchSettingsPending && isEncrypted && !NotesUtils.isNoteLocked() && hasFocus) {
            LogUtils.d(TAG, "---onWindowFocusChanged launchSettings---");
            launchSettingsPending = false;
            NotesStaticUtils.showEncryptedContentForMms(getApplicationContext());
            // Request code 10 is the code onActivityResult checks before blurring and staying
            // open.
            launchSettings(10);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.d(TAG, "-----onRestart-----");
    }

    /**
     * Clears skin layers, sets margins, applies text color, then backgrounds. The final
     * bottom-margin call repeats the 70 dp value for colors below 6 and color 7.
     */
    private void applySkin(int noteColor) {
        clearSkinBackgrounds();
        setScrollMarginsByColor(noteColor);
        applyEmptySkin(noteColor);
        setTextColorByColor(noteColor);
        setSkinBackground(noteColor);
        setScrollBottomMargin(NotesStaticUtils.dpToPxInt(appContext, 70));
    }

    /**
     * Top and bottom scroll margins per skin. For example, color 8 gives 62 dp and 124 dp; colors
     * not listed get no top margin and a 70 dp bottom.
     */
    private void setScrollMarginsByColor(int noteColor) {
        switch (noteColor) {
            case 6:
                setScrollMargins(NotesStaticUtils.dpToPxInt(appContext, 42), NotesStaticUtils.dpToPxInt(appContext, 162));
                break;
            case 7:
                setScrollMargins(NotesStaticUtils.dpToPxInt(appContext, 80), NotesStaticUtils.dpToPxInt(appContext, 70));
                break;
            case 8:
                setScrollMargins(NotesStaticUtils.dpToPxInt(appContext, 62), NotesStaticUtils.dpToPxInt(appContext, 124));
                break;
            case 9:
                setScrollMargins(NotesStaticUtils.dpToPxInt(appContext, 42), NotesStaticUtils.dpToPxInt(appContext, 162));
                break;
            case 10:
                setScrollMargins(NotesStaticUtils.dpToPxInt(appContext, 42), NotesStaticUtils.dpToPxInt(appContext, 185));
                break;
            default:
                setScrollMargins(0, NotesStaticUtils.dpToPxInt(appContext, 70));
                break;
        }
    }
    /**
     * Listens for screen-off and close-system-dialogs so ScreenOffReceiver can set the pending
     * flag for either event.
     */
    private void registerScreenOffReceiver() {
        IntentFilter lockFilter = new IntentFilter();
        lockFilter.addAction(Intent.ACTION_SCREEN_OFF);
        lockFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(screenOffReceiver, lockFilter);
    }

    private void unregisterScreenOffReceiver() {
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }
    }
    /**
     * Calls finishAffinity for any intent it receives, whether or not the action matches the named
     * one.
     */
    BroadcastReceiver finishAffinityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.vivo.notes.action.FINISH_SELF".equals(intent.getAction())) {
                finishAffinity();
            } else {
                finishAffinity();
            }
        }
    };
}

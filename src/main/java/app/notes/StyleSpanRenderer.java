/*
 * Converts a note's rich formatting to a compact position string and back again on the editor's
 * text. Saving walks each span class in a fixed order and writes '/'-separated segments such as
 * 'BOLD,0,5,-1,-1', with offsets made relative to the requested range. Loading splits that string,
 * shifts each range by a paste offset and recreates the matching spans, and hands table and
 * NormalTextSpan segments to ComponentManager. Recording attachments need extra care: record spans
 * are cached per record id in a map shared with the caller, and the '__RECORD__' tags in the text
 * are reconciled with the spans when their counts differ. copyMode is on only while pasted content
 * is applied, so that a reused recording id gets a fresh copy name.
 */
package app.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.text.style.LeadingMarginSpan;

import app.recorder.RecordInfo;
import app.recorder.RecordPlaybackManager;
import app.recorder.RecordSpan;
import app.recorder.RecorderControl;

import com.vivo.notes.NotesBaseFragment;
import com.vivo.notes.ComponentManager;
import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;
import com.vivo.notes.span.NotesBoldSpan;
import com.vivo.notes.span.NotesBulletSpan;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.span.NotesHighlightSpan;
import com.vivo.notes.span.NotesItalicSpan;
import com.vivo.notes.span.NotesStrikethroughSpan;
import com.vivo.notes.span.NotesUnderlineSpan;
import com.vivo.notes.widget.LinedEditText;

import app.span.AlignedImageSpan;
import app.span.LocationSpan;
import app.span.NormalTextSpan;
import app.span.OrderedListSpan;
import app.span.TypedSpan;

import notes.checklist.StrikeThroughSpan;

import app.input.TableSpan;

import app.util.LayoutUtils;
import app.util.LanguageUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

import app.distribution.StatsReporter;

import app.undo.CommandQueue;

import app.editor.NoteInfo;
import app.editor.NotesSaveLoadHelper;

import table.TableUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Bound to the one editor, fragment and note helper passed in, so each restore can look up note
 * color, line height and playback state through them.
 */
public class StyleSpanRenderer {
    /**
     * Record id to span cache. The constructor replaces this initial map with the caller's, so
     * entries added here are seen by the caller too. createRecordSpan reuses its entries and
     * createCopyDisplayName checks it for free names.
     */
    public HashMap<String, RecordSpan> recordSpanMap = new HashMap<>();
    private Context context;
    /**
     * True only while setAllStyleSpan applies pasted content; createRecordSpan then gives an
     * already cached recording id a new copy id instead of reusing its span.
     */
    public boolean copyMode = false;
    private LinedEditText editText;
    private NotesBaseFragment noteView;
    private NotesSaveLoadHelper appConfig;
    /**
     * Static, so it is read from the application resources once, when the class loads. It is added
     * to the check bitmap width to form list and checkbox margins.
     */
    private static final int leadingMarginPx =
            NotesApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.check_red_span_leading);
    private RecorderControl recordStyle;
    private RecordPlaybackManager recordState;

    /**
     * Uses the application context rather than a fragment context. The note helper is fetched from
     * the fragment once here, so every later note color and font style lookup goes through the
     * helper that existed at construction.
     */
    public StyleSpanRenderer(NotesBaseFragment noteView, LinedEditText editText,
                             RecordPlaybackManager rec, RecorderControl style,
                             HashMap<String, RecordSpan> spanMap) {
        this.noteView = noteView;
        this.editText = editText;
        context = NotesApplication.getInstance();
        appConfig = this.noteView.getEditorHelper();
        recordState = rec;
        recordStyle = style;
        recordSpanMap = spanMap;
    }


    /**
     * Reports whether the count of '__RECORD__' tags in the text equals the number of spans given;
     * a null array yields false. On a mismatch a weekly statistics event with errortype 1 is sent,
     * and a failure to send is only logged. Example: two tags and two spans return true; two tags
     * and three spans return false and report.
     */
    private boolean checkRecordSpansValid(RecordSpan[] spans, Editable text) {
        boolean valid = false;
        if (spans != null && spans.length >= 0) {
            int recordTagsCount = NotesStaticUtils.countMatches(text.toString(), "__RECORD__");
            if (recordTagsCount == spans.length) {
                valid = true;
                LogUtils.debug("SpanRender", "checkRecordTagsAndSpansAreValid,recordtags&recordspans are valid,length:" + recordTagsCount);
            } else {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("errortype", "1");
                    StatsReporter.reportWeekly(NotesApplication.getInstance().getApplicationContext(),
                            "00006|040", Long.toString(System.currentTimeMillis()),
                            "0", params);
                } catch (Exception exception) {
                    LogUtils.error("SpanRender", exception.getMessage());
                }
            }
        }
        return valid;
    }

    /**
     * Marks a recording whose file is missing. A 'no link' picture, chosen by whether the UI
     * language is Simplified Chinese, is shown over the tag at recordInfo.startPos, and the note
     * color is copied into the info first. Does nothing without an editor or an info.
     */
    public void addNotExistRecordSpan(RecordInfo recordInfo) {
        if (editText != null && recordInfo != null) {
            LogUtils.debug("SpanRender", "addNotExistRecordSpan,recordFileName:" + recordInfo.recordName);
            Bitmap creat;
            if (LanguageUtils.isSimplifiedChinese()) {
                creat = BitmapFactory.decodeResource(context.getResources(), R.drawable.recode_tip_no_link_zh);
            } else {
                creat = BitmapFactory.decodeResource(context.getResources(), R.drawable.recode_tip_no_link_small);
            }
            int recorderSpanMargin = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.recorder_span_margin);
            RecordSpan span = new RecordSpan(context, creat, recorderSpanMargin);
            recordInfo.themeType = appConfig.getNoteInfo().getColor();
            span.setRecord(recordInfo);
            span.setShowDrawable(true);
            Editable text = editText.getEditableText();
            // the record tag text is 10 characters long
            text.setSpan(span, recordInfo.startPos, recordInfo.startPos + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Before saving, drops surplus record spans when there are more spans than tags. With equal
     * counts, or more tags than spans, the input array comes back unchanged; null input gives
     * null. A span is kept once per record id: if it alone covers its tag range and that range
     * reads '__RECORD__', it is kept, and a later such span with the same id replaces it. If
     * several spans overlap the range, the first one seen for the id is kept. Spans with no info,
     * or whose range throws, are dropped.
     */
    private RecordSpan[] processInvalidRecordSpans(RecordSpan[] spans, Editable text) {
        if (spans != null && text != null) {
            RecordSpan[] finalSpans = spans;
            boolean valid = checkRecordSpansValid(spans, text);
            if (valid) {
                LogUtils.debug("SpanRender", "processInvalidRecordSpansBeforeSave,recordtags&recordspans are valid");
            } else {
                int recordTagsCount = NotesStaticUtils.countMatches(text.toString(), "__RECORD__");
                LogUtils.debug("SpanRender", "processInvalidRecordSpansBeforeSave,recordtags&recordspans are invalid,recordTagsCount:"
                        + recordTagsCount + ",recordSpansCount:" + spans.length);
                if (recordTagsCount < spans.length) {
                    Map<String, Integer> validRecordList = new HashMap<>();
                    for (int i = 0; i < spans.length; i++) {
                        RecordSpan recordSpan = spans[i];
                        if (recordSpan == null) {
                            continue;
                        }
                        RecordInfo recordInfo = recordSpan.getRecord();
                        if (recordInfo == null) {
                            continue;
                        }
                        try {
                            // Both lookups use the startPos stored in the span's info, not the
                            // span's current position. A range past the text end makes substring
                            // throw; the exception is caught below and the span is dropped.
                            RecordSpan[] sameRecordSpans = text.getSpans(recordInfo.startPos, recordInfo.startPos + 10, RecordSpan.class);
                            String subTagStr = text.toString().substring(recordInfo.startPos, recordInfo.startPos + 10);
                            LogUtils.debug("SpanRender", "processInvalidRecordSpansBeforeSave,sameRecordSpans.length:"
                                    + sameRecordSpans.length + ",subTagStr:" + subTagStr);
                            if (sameRecordSpans.length == 1) {
                                if ("__RECORD__".equals(subTagStr)) {
                                    validRecordList.put(recordInfo.recordId, i);
                                }
                            } else if (sameRecordSpans.length > 1) {
                                if (!validRecordList.containsKey(recordInfo.recordId)) {
                                    validRecordList.put(recordInfo.recordId, i);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtils.debug("SpanRender", "processInvalidRecordSpansBeforeSave,after process the invalid recordspan,validRecordList.size:"
                            + validRecordList.size());
                    // The result is sized to the kept ids and filled in HashMap iteration order,
                    // which need not follow text position. Example: span 0 alone on a real tag,
                    // plus spans 1 and 2 sharing an id and overlapping one range, keeps indexes 0
                    // and 1.
                    int recordNums = validRecordList.size();
                    finalSpans = new RecordSpan[recordNums];
                    Iterator iterator = validRecordList.entrySet().iterator();
                    int i = 0;
                    Map.Entry<String, Integer> entry = null;
                    while (iterator != null && iterator.hasNext()) {
                        entry = (Map.Entry<String, Integer>) iterator.next();
                        if (entry != null) {
                            String recordIndex = entry.getKey();
                            int index = entry.getValue();
                            // Each map value came from the loop index, so it is below spans.length
                            // and every entry is copied.
                            if (i < validRecordList.size() && index < spans.length) {
                                finalSpans[i] = spans[index];
                                i++;
                            }
                        }
                    }
                    LogUtils.debug("SpanRender", "processInvalidRecordSpansBeforeSave,after process,return valid validRecordSpans.length:"
                            + finalSpans.length);
                } else {
                    LogUtils.debug("SpanRender", "processInvalidRecordSpansBeforeSave,return valid spans.length:" + spans.length);
                }
            }
            return finalSpans;
        } else {
            return null;
        }
    }

    /**
     * Rebuilds spans on editableText from a position string of '/'-separated segments, adding
     * incremental to every stored offset. A segment is 'NAME,start,end,level,-1' repeated per
     * range, so ranges are read four fields apart starting at index 1. Example:
     * 'BOLD,0,5,-1,-1,10,12,-1,-1' with incremental 3 bolds 3..8 and 13..15. Names are tested with
     * contains in the order below, and the first match wins. Unmatched segments go to
     * ComponentManager type 0, the manager that writes NormalTextSpan segments on save. Null input
     * does nothing.
     */
    public void setAllStyleSpanInside(Editable editableText, int incremental, String styleSpanPosition) {
        LogUtils.debug("SpanRender", "---setAllStyleSpanInside, mStylePosition:" + styleSpanPosition + "---offsetForPaste:" + incremental);
        if (styleSpanPosition != null) {
            String styleType = null;
            String[] styleSpans = styleSpanPosition.split("/");
            for (int i = 0; i < styleSpans.length; i++) {
                if (styleSpans[i].contains("BOLD")) {
                    // A parse or index failure abandons only this segment's remaining ranges; the
                    // outer loop goes on with the next segment. A range is applied only when the
                    // shifted start is at least 0 and the shifted end lies within the text.
                    // EXCLUSIVE_INCLUSIVE lets text typed at the range's end take the style.
                    try {
                        styleType = styleSpans[i];
                        String[] indexes = styleType.split(",");
                        for (int j = 1; j < indexes.length; j += 4) {
                            if (Integer.parseInt(indexes[j]) + incremental >= 0
                                    && Integer.parseInt(indexes[j + 1]) + incremental <= editableText.length()) {

                                editableText.setSpan(createStyleSpan(1, -1),
                                        Integer.parseInt(indexes[j]) + incremental,
                                        Integer.parseInt(indexes[j + 1]) + incremental,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set STYLE_BOLD---" + e);
                    }

                } else if (styleSpans[i].contains("ITALIC")) {
                    try {
                        styleType = styleSpans[i];
                        String[] indexes = styleType.split(",");
                        for (int j = 1; j < indexes.length; j += 4) {
                            if (Integer.parseInt(indexes[j]) + incremental >= 0
                                    && Integer.parseInt(indexes[j + 1]) + incremental <= editableText.length()) {
                                editableText.setSpan(createStyleSpan(2, -1),
                                        Integer.parseInt(indexes[j]) + incremental,
                                        Integer.parseInt(indexes[j + 1]) + incremental,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set STYLE_ITALIC---" + e);
                    }

                } else if (styleSpans[i].contains("UNDERLINE")) {
                    try {
                        styleType = styleSpans[i];
                        String[] indexes = styleType.split(",");
                        for (int j = 1; j < indexes.length; j += 4) {
                            if (Integer.parseInt(indexes[j]) + incremental >= 0
                                    && Integer.parseInt(indexes[j + 1]) + incremental <= editableText.length()) {
                                editableText.setSpan(createStyleSpan(3, -1),
                                        Integer.parseInt(indexes[j]) + incremental,
                                        Integer.parseInt(indexes[j + 1]) + incremental,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set STYLE_UNDERLINE---" + e);
                    }

                } else if (styleSpans[i].contains("STRIKETHROUGH")) {
                    try {
                        styleType = styleSpans[i];
                        String[] indexes = styleType.split(",");
                        for (int j = 1; j < indexes.length; j += 4) {
                            if (Integer.parseInt(indexes[j]) + incremental >= 0
                                    && Integer.parseInt(indexes[j + 1]) + incremental <= editableText.length()) {
                                editableText.setSpan(createStyleSpan(4, -1),
                                        Integer.parseInt(indexes[j]) + incremental,
                                        Integer.parseInt(indexes[j + 1]) + incremental,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set STYLE_STRIKETHROUGH---" + e);
                    }

                } else if (styleSpans[i].contains("HIGHLIGHT")) {
                    try {
                        styleType = styleSpans[i];
                        String[] indexes = styleType.split(",");
                        for (int j = 1; j < indexes.length; j += 4) {

                            if (Integer.parseInt(indexes[j]) + incremental >= 0
                                    && Integer.parseInt(indexes[j + 1]) + incremental <= editableText.length()) {
                                editableText.setSpan(createStyleSpan(5, -1),
                                        Integer.parseInt(indexes[j]) + incremental,
                                        Integer.parseInt(indexes[j + 1]) + incremental,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set STYLE_HIGHLIGHT---" + e);
                    }

                } else if (styleSpans[i].contains("FONTSIZE")) {
                    try {
                        styleType = styleSpans[i];
                        String[] indexes = styleType.split(",");
                        for (int j = 1; j < indexes.length; j += 4) {
                            // Font size reads its level from the third field and skips any range
                            // that already holds a NotesFontSizeSpan, so restoring twice does not
                            // stack sizes. An offset outside the text makes setSpan throw, which
                            // ends this segment through the catch.
                            int level = Integer.parseInt(indexes[j + 2]);
                            int fontSizeSpanStart = Integer.parseInt(indexes[j]) + incremental;
                            int fontSizeSpanEnd = Integer.parseInt(indexes[j + 1]) + incremental;
                            NotesFontSizeSpan[] um = editableText.getSpans(fontSizeSpanStart, fontSizeSpanEnd, NotesFontSizeSpan.class);
                            if (um != null && um.length <= 0) {
                                editableText.setSpan(createStyleSpan(6, level),
                                        fontSizeSpanStart,
                                        fontSizeSpanEnd,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                LogUtils.debug("SpanRender", "---already have NotesFontSizeSpan, do not set again---");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set STYLE_FONTSIZE---" + e);
                    }

                } else if (styleSpans[i].contains("BULLET")) {
                    try {
                        styleType = styleSpans[i];
                        String[] indexes = styleType.split(",");
                        // Bullet ranges use INCLUSIVE_INCLUSIVE, so the paragraph span also grows
                        // when text is inserted at its start.
                        for (int j = 1; j < indexes.length; j += 4) {
                            if (Integer.parseInt(indexes[j]) + incremental >= 0
                                    && Integer.parseInt(indexes[j + 1]) + incremental <= editableText.length()) {
                                editableText.setSpan(createStyleSpan(7, -1),
                                        Integer.parseInt(indexes[j]) + incremental,
                                        Integer.parseInt(indexes[j + 1]) + incremental,
                                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set STYLE_BULLET---" + e);
                    }

                } else if (styleSpans[i].contains("NUMBER")) {
                    try {
                        styleType = styleSpans[i];

                        String[] indexes = styleType.split(",");
                        for (int j = 1; j < indexes.length; j += 4) {
                            int numberSpanStart = Integer.parseInt(indexes[j]) + incremental;
                            int numberSpanEnd = Integer.parseInt(indexes[j + 1]) + incremental;
                            // A numbered range is added only when no LeadingMarginSpan of any kind
                            // already covers it, so a paragraph that already has a leading margin
                            // span is left as it is.
                            if (numberSpanStart >= 0 && numberSpanEnd <= editableText.length()) {
                                LeadingMarginSpan[] ums = editableText.getSpans(numberSpanStart, numberSpanEnd, LeadingMarginSpan.class);

                                if (ums.length == 0) {
                                    editableText.setSpan(createStyleSpan(8, -1),
                                            numberSpanStart,
                                            numberSpanEnd,
                                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                }
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set STYLE_NUMBER---" + e);
                    }

                } else if (styleSpans[i].contains("CHECK")) {
                    setCheckSpans(incremental, styleSpans, i, editableText);
                } else if (styleSpans[i].contains("LOCATION")) {
                    try {
                        styleType = styleSpans[i];
                        String[] indexes = styleType.split(",");
                        // The saved level field holds the location value passed to LocationSpan.
                        // An existing LocationSpan in the range blocks a second one, and
                        // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is typed at
                        // its edges.
                        for (int j = 1; j < indexes.length; j += 4) {
                            int locationSpanStart = Integer.parseInt(indexes[j]) + incremental;
                            int locationSpanEnd = Integer.parseInt(indexes[j + 1]) + incremental;
                            LocationSpan[] ls = editableText.getSpans(locationSpanStart, locationSpanEnd, LocationSpan.class);
                            if (ls.length == 0) {
                                if (Integer.parseInt(indexes[j]) + incremental >= 0
                                        && Integer.parseInt(indexes[j + 1]) + incremental <= editableText.length()) {
                                    editableText.setSpan(createStyleSpan(11, Integer.parseInt(indexes[j + 2])),
                                            Integer.parseInt(indexes[j]) + incremental,
                                            Integer.parseInt(indexes[j + 1]) + incremental,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else {
                                LogUtils.debug("SpanRender", "---already exists LOCATION span---");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set location---" + e);
                    }
                } else if (styleSpans[i].contains("RECORDER")) {
                    setRecorderSpans(incremental, styleSpans, i, editableText);
                } else if (styleSpans[i].contains("TABLE")) {
                    // Table segments go to ComponentManager type 1, and the table skin is then
                    // recolored with the note's color.
                    ComponentManager.getManager(1, noteView).applyFontStyle(incremental, styleSpans[i], editableText, 0);
                    TableUtils.setTableSkin(editableText, appConfig.getNoteInfo().getColor());
                } else {
                    ComponentManager.getManager(0, noteView).applyFontStyle(incremental, styleSpans[i], editableText, 0);
                }
            }
        }
    }

    /**
     * Recording segments hold seven fields per recording: start, end, id, duration, name and two
     * -1 fillers. Groups are therefore read seven apart, and parsing stops once fewer than five
     * fields remain. Recordings are applied sorted by id as strings, for example '10' before '9'.
     * For a repeated id, the map keeps the last group's info.
     */
    private void setRecorderSpans(int incremental, String[] styleSpans, int i, Editable editableText) {
        try {
            String styleType = styleSpans[i];
            String[] indexes = styleType.split(",");
            List<String> recordindexs = new ArrayList<>();
            HashMap<String, RecordInfo> map = new HashMap<String, RecordInfo>();
            for (int j = 1; j < indexes.length; j += 7) {
                if (j + 4 >= indexes.length) {
                    break;
                }
                RecordInfo info = new RecordInfo();
                info.startPos = Integer.parseInt(indexes[j]);
                info.endPos = Integer.parseInt(indexes[j + 1]);
                info.recordId = indexes[j + 2];
                info.duration = Integer.parseInt(indexes[j + 3]);
                info.recordName = indexes[j + 4];
                info.recordFileName = info.recordName;
                LogUtils.debug("SpanRender", "setAllStyleSpan, startPos:" + info.startPos
                        + ",endPos:" + info.endPos + ",index:" + info.recordId + ",duration:" + info.duration);
                recordindexs.add(info.recordId);
                map.put(info.recordId, info);
            }
            Collections.sort(recordindexs);
            // Bounds are checked on the unshifted positions against the current text length.
            // Entries with a negative start, an empty or reversed range, or an end past the text
            // are skipped.
            int totalLength = editableText.toString().length();
            for (int j = 0; j < recordindexs.size(); j++) {
                RecordInfo info = map.get(recordindexs.get(j));
                if (info != null) {
                    LogUtils.debug("SpanRender", "setAllStyleSpan,startPos:" + info.startPos
                            + ",endPos:" + info.endPos + ",index:" + info.recordId + ",duration:" + info.duration);
                    if (info.startPos < 0 || info.startPos >= info.endPos || info.startPos >= totalLength || info.endPos > totalLength) {
                        continue;
                    }
                    RecordSpan recordSpan = createRecordSpan(10,
                            info.startPos + incremental, info.endPos + incremental,
                            info.recordId, info.duration, info.recordName);
                    // When the recording file exists, the span is attached over the shifted range;
                    // if no span came back, the tag text is deleted instead. When the file is
                    // missing, a placeholder is drawn at the span info's start, which already
                    // includes incremental.
                    if (LayoutUtils.hasRecording(info.recordName)) {
                        if (recordSpan != null) {
                            editableText.setSpan(recordSpan, info.startPos + incremental, info.endPos + incremental,
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            LogUtils.debug("SpanRender", "---setAllStyleSpan replace empty, start=" + info.startPos + incremental + " end=" + info.endPos + incremental);
                            editableText.replace(info.startPos + incremental, info.endPos + incremental, "");
                        }
                    } else {
                        if (recordSpan != null) {
                            RecordInfo recordInfo = recordSpan.getRecord();
                            addNotExistRecordSpan(recordInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set STYLE_RECORDER---" + e);
        }
    }

    /**
     * Restores checkbox paragraphs in two passes. First, each CHECK range gets a
     * NotesCheckLeadingSpan unless one is already there, with the bound checked against the editor
     * field's text length. Then the whole editable, not only the pasted range, is scanned for the
     * filled and empty bullet strings, and each one gets a checked or unchecked image.
     */
    private void setCheckSpans(int incremental, String[] styleSpans, int i, Editable editableText) {
        try {
            String styleType = styleSpans[i];
            String[] indexes = styleType.split(",");
            for (int j = 1; j < indexes.length; j += 4) {
                NotesCheckLeadingSpan[] ps = editableText.getSpans(
                        Integer.parseInt(indexes[j]) + incremental,
                        Integer.parseInt(indexes[j + 1]) + incremental,
                        NotesCheckLeadingSpan.class);

                if (ps.length == 0) {
                    if (Integer.parseInt(indexes[j]) + incremental >= 0
                            && Integer.parseInt(indexes[j + 1]) + incremental <= editText.getText().length()) {
                        editableText.setSpan(createStyleSpan(9, -1),
                                Integer.parseInt(indexes[j]) + incremental,
                                Integer.parseInt(indexes[j + 1]) + incremental,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                } else {
                    LogUtils.debug("SpanRender", "---already exists same paregraph span---");
                }
            }

            // The two bullet strings are joined into one alternation pattern so that a single scan
            // finds both kinds.
            String replaceAll = NoteInfo.BULLET_FILLED + "|"
                    + NoteInfo.BULLET_EMPTY;
            String type_str = editableText.toString();
            Pattern compileChecholder = Pattern.compile(replaceAll);
            Matcher matcherChecholder = compileChecholder.matcher(editableText);
            Bitmap checkBitmap = getCheckBitmap(true);
            Bitmap emptyCheckBitmap = getCheckBitmap(false);
            checkBitmap.getWidth();
            while (matcherChecholder.find()) {
                // A match counts as a checkbox only at the very start of the text or right after a
                // newline; a bullet in mid-line is left as plain text.
                if (matcherChecholder.start() > 0 && '\n' != editableText.charAt(matcherChecholder.start() - 1)) {
                    LogUtils.debug("SpanRender", "---setAllStyleSpan not a checkbox---");
                    continue;
                }
                int spanStart = matcherChecholder.start();
                // A checked item is struck through from its bullet to the next newline, or to the
                // end of the text on the last line; the newline itself is excluded.
                // EXCLUSIVE_INCLUSIVE lets text appended at the end of the line join the strike.
                int enterNum = type_str.indexOf("\n", spanStart);
                if (NoteInfo.BULLET_FILLED.equals(matcherChecholder.group())) {
                    editableText.setSpan(new AlignedImageSpan(context, checkBitmap, DynamicDrawableSpan.ALIGN_BASELINE), spanStart, matcherChecholder.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (enterNum > spanStart) {
                        editableText.setSpan(new StrikeThroughSpan(), spanStart, enterNum, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    } else {
                        editableText.setSpan(new StrikeThroughSpan(), spanStart, type_str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                } else {
                    editableText.setSpan(new AlignedImageSpan(context, emptyCheckBitmap, DynamicDrawableSpan.ALIGN_BASELINE), spanStart, matcherChecholder.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            LogUtils.debug("SpanRender", "---setAllStyleSpan FAILED to set STYLE_CHECK---" + e);
        }
    }

    /**
     * Both icon states are scaled to the done drawable's intrinsic size, so checked and unchecked
     * icons match; the unchecked drawable is chosen by sIsApi33Allowed. With a font scale above 1,
     * the height becomes 1.1 line heights and the width keeps the bitmap's ratio to that intrinsic
     * height. Example: a line height of 60 gives height 66, and a 48-wide bitmap with intrinsic
     * height 48 becomes 66 wide. A null bitmap is returned as null.
     */
    public Bitmap getCheckBitmap(boolean isChecked) {
        Bitmap checkBitmap;
        Drawable drawable = context.getResources().getDrawable(R.drawable.check_done_drawable, null);
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int intrinsicWidth = drawable.getIntrinsicWidth();

        if (isChecked) {
            checkBitmap = NotesStaticUtils.getBitmapFromDrawable(context, R.drawable.check_done_drawable);
        } else {
            checkBitmap = NotesStaticUtils.getBitmapFromDrawable(context, NotesStaticUtils.sIsApi33Allowed
                    ? R.drawable.check_undo_drawable_api33 : R.drawable.check_undo_drawable);
        }
        if (checkBitmap != null) {
            if (NotesStaticUtils.sFontScale > 1.0f) {
                intrinsicHeight = (int) (editText.getLineHeight() * 1.1);
                intrinsicWidth = checkBitmap.getWidth() * intrinsicHeight /
                        context.getResources().getDrawable(R.drawable.check_done_drawable, null).getIntrinsicHeight();
            }
            checkBitmap = Bitmap.createScaledBitmap(checkBitmap, intrinsicWidth, intrinsicHeight, true);
        }
        return checkBitmap;
    }


    /**
     * Logs the range, then replaces it in place; processInvalidRecordTags makes its text edits
     * through this method.
     */
    public void replaceEditableText(Editable editableText, int start, int end, CharSequence text) {
        LogUtils.debug("SpanRender", "---editableTextReplace--- st=" + start + ", en=" + end);
        editableText.replace(start, end, text);
    }

    /**
     * Entry point for restoring spans on the editor. A non-negative offset means a paste: the
     * pending content in NotesStaticUtils is applied at that offset with copyMode on. A negative
     * offset restores the note's own saved style string at offset 0. The command queue flag is
     * flagUndo while spans are applied and is set to flagRedo in finally, even when applying
     * throws.
     */
    public void setAllStyleSpan(int offsetForPaste) {
        try {
            String mStylePosition;
            CommandQueue.getInstance().updateFlag(CommandQueue.flagUndo);
            if (offsetForPaste >= 0) {
                mStylePosition = NotesStaticUtils.sPendingNoteContent;
                copyMode = true;
            } else {
                mStylePosition = appConfig.getNoteInfo().getFontStyle();
                copyMode = false;
                offsetForPaste = 0;
            }
            setAllStyleSpanInside(editText.getEditableText(), offsetForPaste, mStylePosition);
            // Cleared again so that later createRecordSpan calls outside a paste reuse cached
            // spans.
            copyMode = false;
        } finally {
            CommandQueue.getInstance().updateFlag(CommandQueue.flagRedo);
        }
    }


    /**
     * Builds or fetches the span for one recording; any type but 10 returns null. A fresh
     * RecordInfo is filled from the arguments. The divider style chosen by the API flag is applied
     * to the shared context theme before the placeholder drawable is resolved. The drawable is
     * sized to the note's item width and to the fragment's record span height, given in dp.
     */
    private RecordSpan createRecordSpan(int type, int startPos, int endPos, String recordIndex, int duration, String fileName) {
        RecordSpan span = null;
        if (10 == type) {
            RecordInfo info = new RecordInfo();
            info.recordId = recordIndex;
            info.recordState = 0;
            info.duration = duration;
            info.currentTime = 0;
            info.startPos = startPos;
            info.endPos = endPos;
            info.seekbarMoving = false;
            info.recordName = fileName;
            info.recordFileName = fileName;
            int dividerId = R.style.StyleRecordDivider;
            if (NotesStaticUtils.sIsApi33Allowed) {
                dividerId = R.style.StyleRecordDividerApi33;
            }
            context.getTheme().applyStyle(dividerId, false);

            Drawable creat = context.getResources().getDrawable(R.drawable.recorder_default, context.getTheme());
            creat.setBounds(0, 0, LayoutUtils.getItemWidth(context,
                    appConfig.getNoteInfo().getColor()), NotesStaticUtils.dpToPxInt(context, noteView.getRecordSpanHeight()));
            // Spans are reused by id. An unseen id gets a new span cached under it. A known id in
            // copyMode gets a new span under a copy id, for example 'r1' becomes 'r1(1)', so the
            // pasted recording and the original keep separate spans. Otherwise the cached span is
            // returned, and its record is replaced with this fresh info below.
            if (!recordSpanMap.containsKey(recordIndex)) {
                int recorderSpanMargin = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.recorder_span_margin);
                span = new RecordSpan(context, creat, 1, info, recorderSpanMargin);
                LogUtils.debug("SpanRender", "spanCreator,New,recordIndex:" + info.recordId
                        + ",recordName:" + info.recordName + ",recordSpan:" + span);
                recordSpanMap.put(recordIndex, span);
            } else {
                if (copyMode) {
                    RecordSpan recordSpan = recordSpanMap.get(recordIndex);
                    int recorderSpanMargin = (int) NotesApplication.getInstance().getResources().getDimension(R.dimen.recorder_span_margin);
                    span = new RecordSpan(context, creat, 1, info, recorderSpanMargin);
                    recordIndex = createCopyDisplayName(info.recordId);
                    info.recordId = recordIndex;
                    recordSpanMap.put(info.recordId, span);
                    LogUtils.debug("SpanRender", "spanCreator,Copy,recordIndex:" + info.recordId
                            + ",recordName:" + info.recordName + ",recordSpan:" + span);
                } else {
                    span = recordSpanMap.get(String.valueOf(recordIndex));
                    LogUtils.debug("SpanRender", "spanCreator,Old,recordIndex:" + info.recordId
                            + ",recordName:" + info.recordName + ",recordSpan:" + span);
                }
            }

            //set icon while play
            info.recordState = 15;
            // When this id matches the record name of the span the fragment reports as playing,
            // playback manager states 1, 2, 3 and 4 are mapped to record states 2, 18, 19 and 4.
            // Any other state, or any other recording, keeps 15.
            if (null != recordState && null != noteView
                    && noteView.getPlayingSpan() != null
                    && info.recordId.equals(noteView.getPlayingSpan().getRecordName())) {
                switch (recordState.getRecordState()) {
                    case 1:
                        info.recordState = 2;
                        break;
                    case 2:
                        info.recordState = 18;
                        break;
                    case 3:
                        info.recordState = 19;
                        break;
                    case 4:
                        info.recordState = 4;
                        break;
                }
            }

            // The info, with the play state already set, is attached only to a non-null span,
            // together with the note color and the recorder listener.
            if (span != null) {
                info.themeType = appConfig.getNoteInfo().getColor();
                span.setRecord(info);
                span.setListener(recordStyle);
            }
        }
        return span;
    }

    /**
     * A non-negative start means copying [start,end): positions are saved relative to start, and
     * font sizes are left out. A negative start saves the whole text from 0 with font sizes.
     * Example: copying 5..15 over a bold span 3..20 yields 'BOLD,0,10,-1,-1'.
     */
    public String getAllStyleSpanPosition(int start, int end, Editable editableText) {
        StringBuffer styleSpanPosition = new StringBuffer();
        boolean isCopy;
        if (start >= 0) {//copy
            isCopy = true;
        } else {
            start = 0;
            end = editableText.length();
            isCopy = false;
        }
        // The segments are appended into the buffer passed in, so the return value is not needed
        // here.
        appendAllStyleSpans(isCopy, styleSpanPosition, start, end, editableText);
        LogUtils.debug("SpanRender", "<getAllStyleSpanPosition> styleSpanPosition:" + styleSpanPosition + " isCopy:" + isCopy);
        return styleSpanPosition.toString();
    }

    /**
     * Writes one segment per span kind in a fixed order: bold, italic, underline, strikethrough,
     * highlight, font size (skipped when copying), bullet, number, check, recorder and location.
     * Table and NormalTextSpan segments follow through ComponentManager. A kind with no spans in
     * range adds nothing.
     */
    private StringBuffer appendAllStyleSpans(boolean isCopy, StringBuffer styleSpanPosition, int start, int end, Editable editableText) {
        NotesBoldSpan[] stylespanbold = editableText.getSpans(start, end, NotesBoldSpan.class);
        styleSpanPosition = saveStyleSpanPosition(styleSpanPosition, stylespanbold, "BOLD", start, end, editableText);
        NotesItalicSpan[] stylespanitalic = editableText.getSpans(start, end, NotesItalicSpan.class);
        styleSpanPosition = saveStyleSpanPosition(styleSpanPosition, stylespanitalic, "ITALIC", start, end, editableText);
        NotesUnderlineSpan[] stylespanunderline = editableText.getSpans(start, end, NotesUnderlineSpan.class);
        styleSpanPosition = saveStyleSpanPosition(styleSpanPosition, stylespanunderline, "UNDERLINE", start, end, editableText);
        NotesStrikethroughSpan[] stylespanst = editableText.getSpans(start, end, NotesStrikethroughSpan.class);
        styleSpanPosition = saveStyleSpanPosition(styleSpanPosition, stylespanst, "STRIKETHROUGH", start, end, editableText);
        NotesHighlightSpan[] stylespanhighlight = editableText.getSpans(start, end, NotesHighlightSpan.class);
        styleSpanPosition = saveStyleSpanPosition(styleSpanPosition, stylespanhighlight, "HIGHLIGHT", start, end, editableText);
        if (!isCopy) {
            NotesFontSizeSpan[] stylespanfontsize = editableText.getSpans(start, end, NotesFontSizeSpan.class);
            styleSpanPosition = saveStyleSpanPosition(styleSpanPosition, stylespanfontsize, "FONTSIZE", start, end, editableText);
        }
        NotesBulletSpan[] stylespanbullet = editableText.getSpans(start, end, NotesBulletSpan.class);
        styleSpanPosition = saveStyleSpanPosition(styleSpanPosition, stylespanbullet, "BULLET", start, end, editableText);
        OrderedListSpan[] stylespannumber = editableText.getSpans(start, end, OrderedListSpan.class);
        styleSpanPosition = saveStyleSpanPosition(styleSpanPosition, stylespannumber, "NUMBER", start, end, editableText);
        String subStr = editableText.toString().substring(start, end);
        // Check spans are collected only when the range contains a bullet string, and they are
        // searched from the earliest filled or empty bullet at or after start. A
        // NotesCheckLeadingSpan ending before that bullet is therefore not saved. Example: bullets
        // at 12 and 8 start the search at 8.
        if (subStr.contains(NoteInfo.BULLET_EMPTY) || subStr.contains(NoteInfo.BULLET_FILLED)) {
            int findAllCheckBulletStartIndex = editableText.toString().indexOf(NoteInfo.BULLET_FILLED, start);
            int findAllUnCheckBulletStartIndex = editableText.toString().indexOf(NoteInfo.BULLET_EMPTY, start);
            if (findAllCheckBulletStartIndex >= 0 && findAllUnCheckBulletStartIndex >= 0) {
                findAllCheckBulletStartIndex = findAllCheckBulletStartIndex < findAllUnCheckBulletStartIndex
                        ? findAllCheckBulletStartIndex
                        : findAllUnCheckBulletStartIndex;
            } else {
                if (findAllCheckBulletStartIndex < 0) {
                    findAllCheckBulletStartIndex = findAllUnCheckBulletStartIndex >= 0
                            ? findAllUnCheckBulletStartIndex
                            : -1;
                }
            }
            NotesCheckLeadingSpan[] stylespancheck = editableText.getSpans(findAllCheckBulletStartIndex, end, NotesCheckLeadingSpan.class);
            styleSpanPosition = saveStyleSpanPosition(styleSpanPosition, stylespancheck, "CHECK", start, end, editableText);
        }
        RecordSpan[] recorderspan = editableText.getSpans(start, end, RecordSpan.class);
        styleSpanPosition = saveRecordSpanPosition(styleSpanPosition, recorderspan, "RECORDER", start, end, editableText);
        LocationSpan[] locationspan = editableText.getSpans(start, end, LocationSpan.class);
        styleSpanPosition = saveStyleSpanPosition(styleSpanPosition, locationspan, "LOCATION", start, end, editableText);

        TableSpan[] tablespan = editableText.getSpans(start, end, TableSpan.class);
        ComponentManager comp = ComponentManager.getManager(1, null);
        // Tables are written by ComponentManager type 1 under the name TABLE, and NormalTextSpan
        // ranges by type 0 with no name; both append to the same buffer.
        styleSpanPosition = comp.appendFontStyles(styleSpanPosition, tablespan, "TABLE", start, end, editableText);

        NormalTextSpan[] text = editableText.getSpans(start, end, NormalTextSpan.class);
        comp = ComponentManager.getManager(0, null);
        styleSpanPosition = comp.appendFontStyles(styleSpanPosition, text, null, start, end, editableText);
        return styleSpanPosition;
    }

    /**
     * Like getAllStyleSpanPosition for a given range, but never in copy mode, so font sizes are
     * included and offsets are relative to startPos.
     */
    public String getStyleSpanPosition(int startPos, int endPos, Editable editText) {
        StringBuffer styleSpanPosition = new StringBuffer();
        appendAllStyleSpans(false, styleSpanPosition, startPos, endPos, editText);
        LogUtils.debug("SpanRender", "<getStyleSpanPosition> styleSpanPosition:" + styleSpanPosition);
        return styleSpanPosition.toString();
    }

    /**
     * The note's saved style string, the same one setAllStyleSpan restores when given a negative
     * offset.
     */
    public String getDefaultStylePosition() {
        return appConfig.getNoteInfo().getFontStyle();
    }

    /**
     * Repairs the text before saving when it holds more '__RECORD__' tags than record spans: each
     * tag with no overlapping RecordSpan is overwritten with spaces. Replacements run from the
     * last tag backward, so the stored offsets of earlier tags stay valid even if the lengths
     * differ. Equal counts or fewer tags change nothing, and null text is ignored.
     */
    public void processInvalidRecordTags(Editable text) {
        if (text == null) {
            return;
        }
        String originalText = text.toString();
        RecordSpan[] spans = text.getSpans(0, text.length(), RecordSpan.class);

        boolean valid = checkRecordSpansValid(spans, text);
        if (valid) {
            LogUtils.debug("SpanRender", "processInvalidRecordTagsBeforeSave,recordtags&recordspans are valid");
        } else {
            int recordTagsCount = NotesStaticUtils.countMatches(originalText, "__RECORD__");
            LogUtils.debug("SpanRender", "processInvalidRecordTagsBeforeSave,recordtags&recordspans are invalid,recordTagsCount:"
                    + recordTagsCount + ",recordSpansCount:" + spans.length);

            if (recordTagsCount > spans.length) {
                Pattern pattern = Pattern.compile("__RECORD__");
                Matcher matcher = pattern.matcher(originalText);

                // Start and end offsets are stored as consecutive pairs, so the list size is even
                // and each pair sits at i and i+1.
                List<Integer> invalidIndex = new ArrayList<>();
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    RecordSpan[] existRecordSpans = text.getSpans(start, end, RecordSpan.class);
                    LogUtils.debug("SpanRender", "processInvalidRecordTagsBeforeSave,start:" + start
                            + ",end:" + end + ",existRecordSpans.length:" + existRecordSpans.length);
                    if (existRecordSpans.length < 1) {
                        invalidIndex.add(start);
                        invalidIndex.add(end);
                    }
                }

                LogUtils.debug("SpanRender", "processInvalidRecordTagsBeforeSave,invalid text:" + originalText);
                int invalidIndexSize = invalidIndex.size();
                if (invalidIndexSize >= 2) {
                    String spaceText = "          ";
                    for (int i = invalidIndexSize - 2; i >= 0; i -= 2) {
                        replaceEditableText(text, invalidIndex.get(i), invalidIndex.get(i + 1), spaceText);
                    }
                }
                LogUtils.debug("SpanRender", "processInvalidRecordTagsBeforeSave,after process,valid text:" + originalText);
                LogUtils.debug("SpanRender", "processInvalidRecordTagsBeforeSave,after process invalid record tag,recordTagsCount:"
                        + NotesStaticUtils.countMatches(originalText, "__RECORD__"));
            }
        }
    }

    /**
     * Writes the RECORDER segment after surplus spans are dropped. Each kept span contributes its
     * start and end relative to startPos, its id, duration and name, and two -1 fillers: the seven
     * fields that setRecorderSpans reads back. A '/' is prefixed only when the buffer already
     * holds a segment, and the offsets are not clamped to the range.
     */
    private StringBuffer saveRecordSpanPosition(StringBuffer styleSpanPosition, RecordSpan[] stylespan, String string,
                                                int startPos, int endPos, Editable editText) {
        RecordSpan[] processValidStylespan = processInvalidRecordSpans(stylespan, editText);
        if (null != processValidStylespan && processValidStylespan.length > 0) {
            if ("".equals(styleSpanPosition.toString())) {
                styleSpanPosition.append(string + ",");
            } else {
                styleSpanPosition.append("/" + string + ",");
            }
            for (int i = 0; i < processValidStylespan.length; i++) {
                if (i > 0) {
                    styleSpanPosition.append(",");
                }
                RecordSpan recordSpan = processValidStylespan[i];
                RecordInfo recordInfo = recordSpan.getRecord();
                if (recordInfo != null) {
                    LogUtils.debug("SpanRender", "saveRecordSpanPosition,startPos:" + editText.getSpanStart(recordSpan)
                            + ",endPos:" + editText.getSpanEnd(recordSpan) + ",index:" + recordInfo.recordId
                            + ",duration:" + recordInfo.duration + ",i:" + i);
                    styleSpanPosition.append(editText.getSpanStart(recordSpan) - startPos).append(",");
                    styleSpanPosition.append(editText.getSpanEnd(recordSpan) - startPos).append(",");
                    styleSpanPosition.append(recordInfo.recordId).append(",");
                    styleSpanPosition.append(recordInfo.duration).append(",");
                    styleSpanPosition.append(recordInfo.recordName).append(",");
                    styleSpanPosition.append(-1).append(",");
                    styleSpanPosition.append(-1);
                }
            }
        }
        LogUtils.debug("SpanRender", "saveRecordSpanPosition,mStyleSpanPosition:" + styleSpanPosition);
        return styleSpanPosition;
    }

    /**
     * Appends one segment for a span kind: the name, then for each span its clamped relative start
     * and end, a level field and a trailing -1. The level field is the font size level for
     * FONTSIZE and -1 for every other kind. A '/' separates it from earlier segments. An empty
     * array leaves the buffer unchanged.
     */
    private StringBuffer saveStyleSpanPosition(StringBuffer styleSpanPosition, TypedSpan[] stylespan, String string,
                                               int startPos, int endPos, Editable editText) {
        if (stylespan.length > 0) {
            int stylestart = 0;
            int styleend = 0;
            if ("".equals(styleSpanPosition.toString())) {
                styleSpanPosition.append(string + ",");
            } else {
                styleSpanPosition.append("/" + string + ",");
            }
            for (int i = 0; i < stylespan.length; i++) {
                if (i > 0) {
                    styleSpanPosition.append(",");
                }
                stylestart = editText.getSpanStart(stylespan[i]);
                styleend = editText.getSpanEnd(stylespan[i]);

                // clamp the span to the requested range and make it relative to its start
                stylestart = stylestart < startPos ? startPos : stylestart;
                styleend = styleend > endPos ? endPos : styleend;
                // Example: a span 2..8 read over range 4..30 is clamped to 4..8 and saved as 0,4.
                stylestart = stylestart - startPos;
                styleend = styleend - startPos;
                styleSpanPosition.append(stylestart).append(",");
                styleSpanPosition.append(styleend).append(",");
                if ("FONTSIZE".equals(string)) {
                    // The cast holds because appendAllStyleSpans passes the FONTSIZE name only
                    // with a NotesFontSizeSpan array.
                    NotesFontSizeSpan fontSizeSpan = (NotesFontSizeSpan) stylespan[i];
                    styleSpanPosition.append(fontSizeSpan.getLevel()).append(",");
                } else {
                    styleSpanPosition.append(-1).append(",");
                }
                styleSpanPosition.append(-1);
            }
        }
        return styleSpanPosition;
    }

    /**
     * Appends '(n)', with n counting up from 1, until the name is not a key in recordSpanMap; for
     * example, 'r1' with 'r1(1)' already cached gives 'r1(2)'. This method only checks the map;
     * createRecordSpan caches the result.
     */
    public String createCopyDisplayName(String name) {
        String displayName = null;
        int CopyNum = 1;
        do {
            displayName = name + "(" + CopyNum + ")";
            CopyNum++;
        } while (recordSpanMap.containsKey(displayName));
        LogUtils.debug("SpanRender", "createNewCopyRecordDisplayName,displayName:" + displayName);
        return displayName;
    }

    /**
     * Maps the numeric codes used on restore to span objects: 1 bold, 2 italic, 3 underline, 4
     * strikethrough, 5 highlight, 6 font size, 7 bullet, 8 numbered list, 9 checkbox leading
     * margin, 11 location. Any other code returns null.
     */
    public TypedSpan createStyleSpan(int type, int level) {
        float size;
        switch (type) {
            case 1:
                return new NotesBoldSpan();
            case 2:
                return new NotesItalicSpan();
            case 3:
                return new NotesUnderlineSpan();
            case 4:
                return new NotesStrikethroughSpan();
            case 5:
                return new NotesHighlightSpan(context.getResources().getColor(R.color.note_text_selected_color));
            // Level 0 scales to 0.8, 2 to 1.15 and 3 to 1.54; any other level, including 1 or -1,
            // scales to 1.0. The level is kept on the span so that saveStyleSpanPosition can write
            // it back.
            case 6:
                size = 1.0f;
                if (0 == level) {
                    size = 0.8f;
                } else if (2 == level) {
                    size = 1.15f;
                } else if (3 == level) {
                    size = 1.54f;
                }
                return new NotesFontSizeSpan(size, level);
            case 7:
                Bitmap bitmap = getCheckBitmap(true);
                // List and checkbox margins come from the checked icon's width, so they follow the
                // font-scale resizing in getCheckBitmap; for example, a 66-pixel icon gives a
                // margin of 66 plus leadingMarginPx.
                int listMargin = bitmap.getWidth() + leadingMarginPx;
                return new NotesBulletSpan(context, listMargin);
            case 8:
                bitmap = getCheckBitmap(true);
                listMargin = bitmap.getWidth() + leadingMarginPx;
                return new OrderedListSpan(context, listMargin);
            case 9:
                bitmap = getCheckBitmap(true);
                return new NotesCheckLeadingSpan(leadingMarginPx, leadingMarginPx + bitmap.getWidth());
            case 11:
                // Location spans take the saved level field as their value, the recorder margin
                // dimension as their icon width, and the note's color.
                int iconWidth = (int) context.getResources().getDimension(R.dimen.recorder_span_margin);
                return new LocationSpan(level, iconWidth, appConfig.getNoteInfo().getColor());
            default:
                return null;
        }
    }
}

/*
 * Converts rich-text styling between live spans in an editable text and a compact string of
 * records, and back again. serializeSpans walks the bold, italic, underline, strikethrough,
 * highlight and font-size spans in a range and writes each kind as one slash-separated record of
 * comma-separated positions. It also copies list, check, recorder, location and table records from
 * the stored style text. parseSpans reads such a string, builds spans through createSpan, and
 * places them with applyParagraphSpan, splitting them per line when list records are present.
 * applySpans and the whole-text path of serializeSpans both use the text, style string and
 * paragraph list that setSourceData stores, so setSourceData must be called first.
 */
package app.notes;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import com.vivo.notes.span.NotesBoldSpan;
import com.vivo.notes.span.NotesBulletSpan;
import com.vivo.notes.span.NotesCheckLeadingSpan;
import com.vivo.notes.span.NotesFontSizeSpan;
import com.vivo.notes.span.NotesHighlightSpan;
import com.vivo.notes.span.NotesItalicSpan;
import com.vivo.notes.span.NotesStrikethroughSpan;
import com.vivo.notes.span.NotesUnderlineSpan;

import app.span.OrderedListSpan;
import app.span.TypedSpan;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.LogUtils;
import app.util.NotesStaticUtils;
import model2.ParagraphSpanInfo;

public class SpanRenderer {
    private static final String TAG = "AppWidgetSpanRender";
    /**
     * Used for resource lookups in createSpan and createBulletBitmap.
     */
    private Context context;

    // 数据源
    private SpannableStringBuilder spannable;
    /**
     * Style string in the record format that parseSpans reads; the whole-text path of
     * serializeSpans copies its paragraph-type records, and Pattern.matcher throws on null.
     */
    private String styleText;
    /**
     * Receives a ParagraphSpanInfo for each BULLET or NUMBER entry when parseSpans runs through
     * applySpans.
     */
    private List<ParagraphSpanInfo> paragraphs;

    // 构造函数
    public SpanRenderer(Context context) {
        this.context = context;
    }

    /**
     * Creates a Bitmap of list bullet.
     *
     * @param highlighted If {@code true} returns list bullet bitmap as highlighted.
     */
    private Bitmap createBulletBitmap(boolean highlighted) {

        // The result is always scaled to this drawable's intrinsic size, whichever drawable
        // supplies the pixels.
        int height = context.getResources().getDrawable(2131231848, null).getIntrinsicHeight();
        int width = context.getResources().getDrawable(2131231848, null).getIntrinsicWidth();
        Bitmap tempBitmap = highlighted ? NotesStaticUtils.getBitmapFromDrawable(
                context, 2131231848):NotesStaticUtils.getBitmapFromDrawable(
                context, NotesStaticUtils.sIsApi33Allowed ? 2131231850 : 2131231849);
        return Bitmap.createScaledBitmap(tempBitmap, width, height, true);
    }

    /**
     * Appends one record for the spans of one kind: the type name, then four values per span
     * (start, end, level, -1). Positions are clamped to [start, end] and made relative to start.
     * For example, a bold span covering 2..20, written for the range 5..10, becomes
     * "BOLD,0,5,-1,-1". A second span adds ",s,e,L,-1", so every span takes exactly four fields
     * after the name. An empty array leaves the buffer unchanged.
     */
    private StringBuffer appendSpanRecords(StringBuffer buffer, TypedSpan[] spans, String spanType, int start, int end, Editable editText) {
        if (spans.length > 0) {
            // The first record has no leading separator; later records are joined to it with "/".
            if ("".equals(buffer.toString())) {
                buffer.append(spanType + ",");
            } else {
                buffer.append("/" + spanType + ",");
            }
            for (int i = 0; i < spans.length; i++) {
                if (i > 0) {
                    buffer.append(",");
                }
                int spanStart = editText.getSpanStart(spans[i]);
                int spanEnd = editText.getSpanEnd(spans[i]);
                if (spanStart < start) {
                    spanStart = start;
                }
                if (spanEnd > end) {
                    spanEnd = end;
                }
                // Only the end is made relative here; the start is made relative when it is
                // appended on the next line.
                spanEnd -= start;
                buffer.append(spanStart - start + ",");
                buffer.append(spanEnd + ",");
                if ("FONTSIZE".equals(spanType)) {
                    buffer.append(((NotesFontSizeSpan) spans[i]).getLevel() + ",");
                } else {
                    buffer.append("-1,");
                }
                buffer.append(-1);
            }
        }
        return buffer;
    }


    /**
     * Sets one span of the given style over [startPosition, endPosition). If the whole style
     * string holds no BULLET or NUMBER record, one span covers the range. Otherwise a separate
     * span is set on each non-empty line, so no span crosses a line break. For example, with
     * "ab\n\ncd" at 0..6, spans go on 0..2 and 4..6. The check looks at the full style string, not
     * only the current record.
     */
    private void applyParagraphSpan(SpannableStringBuilder span, String paragraphSpanStr, int level, int startPosition, int endPosition) {
        if (paragraphSpanStr == null || !(paragraphSpanStr.contains("BULLET") || paragraphSpanStr.contains("NUMBER"))) {
            // 若没有有序列表/无序列表，则按照原来的逻辑设置字体样式
            LogUtils.widgetDebug(TAG, "setFontStyle: not has  ParagraphStyle");
            // The flag is the same as the per-line spans below, so the
            // span does not grow with text typed at its end.
            span.setSpan(createSpan(level, -1), (int) startPosition, (int) endPosition, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // 若有有序列表/无序列表，则以换行符和换行符之间为一个子string进行处理
            LogUtils.widgetDebug(TAG, "setFontStyle: has ParagraphStyle");
            String spanStr = span.subSequence(startPosition, endPosition).toString();
            if (spanStr == null) {
                LogUtils.widgetError(TAG, "setFontStyle: content == null");
                return;
            }
            // split drops trailing empty strings, so trailing newlines get no span and do not
            // advance the position.
            String[] splitSpanStr = spanStr.split("\n");
            for (int i = 0; i < splitSpanStr.length; i++) {
                String tmpSpanStr = splitSpanStr[i];
                if (TextUtils.isEmpty(tmpSpanStr)) { // 空行直接跳过，步进一个单位
                    // Skips the newline that follows the empty line.
                    startPosition++;
                    continue;
                }
                int tmpEnd = startPosition + tmpSpanStr.length();
                span.setSpan(createSpan(level, -1),
                        startPosition, tmpEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The +1 steps over the newline that split removed.
                startPosition = tmpEnd + 1;
            }
        }
    }

    /**
     * Builds the record string for [start, end) of the given text. A negative start means the
     * whole text: the range becomes 0..length, and list, check, recorder, location and table
     * records are copied from the stored style text. A plain range (isCopy) writes only the six
     * character-style kinds. The result never ends with "/" when it is longer than one character.
     */
    public String serializeSpans(int start, int end, Editable spannable) {
        StringBuffer buffer = new StringBuffer();
        // True unless start is negative, in which case the whole text is serialized.
        boolean isCopy = true;
        if (start < 0) {
            // 无传入范围参数，序列化全部内容
            start = 0;
            isCopy = false;
            end = spannable.length();
        }
        LogUtils.debug(TAG, "<getStyleSpanPosition> isCopy: " + isCopy + ", start: " + start + ", end: " + end);
        // 获取指定范围内所有TypedSpan
        NotesBoldSpan[] spansB = spannable.getSpans(start, end, NotesBoldSpan.class);
        NotesItalicSpan[] spansI = spannable.getSpans(start, end, NotesItalicSpan.class);
        NotesUnderlineSpan[] spansU = spannable.getSpans(start, end, NotesUnderlineSpan.class);
        NotesStrikethroughSpan[] spansS = spannable.getSpans(start, end, NotesStrikethroughSpan.class);
        NotesHighlightSpan[] spansH = spannable.getSpans(start, end, NotesHighlightSpan.class);
        NotesFontSizeSpan[] spansF = spannable.getSpans(start, end, NotesFontSizeSpan.class);

        // 序列化
        buffer = appendSpanRecords(buffer, spansB, "BOLD", start, end, spannable);
        buffer = appendSpanRecords(buffer, spansI, "ITALIC", start, end, spannable);
        buffer = appendSpanRecords(buffer, spansU, "UNDERLINE", start, end, spannable);
        buffer = appendSpanRecords(buffer, spansS, "STRIKETHROUGH", start, end, spannable);
        buffer = appendSpanRecords(buffer, spansH, "HIGHLIGHT", start, end, spannable);
        buffer = appendSpanRecords(buffer, spansF, "FONTSIZE", start, end, spannable);

        // Ends the character-style part with "/" so that the paragraph records appended below
        // start as separate records.
        if (!isCopy && !TextUtils.isEmpty(buffer.toString()) && !"/".equals(buffer.substring(buffer.length() - 1))) {
            buffer.append("/");
        }

        if (!isCopy) {
            // Each alternative matches a paragraph-type record up to and including its "/", or,
            // for the last record, up to the end of the line. Case is ignored, so lower-case names
            // also match.
            Pattern pattern = Pattern.compile("BULLET.*?/|NUMBER.*?/|CHECK.*?/|"
                            + "RECORDER.*?/|LOCATION.*?/|TABLE.*?/|BULLET[^\n]*?$|NUMBER[^\n]*?$|"
                            + "CHECK[^\n]*?$|RECORDER[^\n]*?$|LOCATION[^\n]*?$|TABLE[^\n]*?$",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(styleText);
            while (matcher.find()) {
                String content = matcher.group();
                if (content.contains("/")) {
                    buffer.append(content);
                } else {
                    buffer.append(content);
                    buffer.append("/");
                }
            }
        }
        // Removes the single trailing separator; a buffer holding only "/" is returned unchanged.
        if ((buffer.length() > 1) && ("/".equals(buffer.substring(buffer.length() - 1)))) {
            return buffer.substring(0, buffer.length() - 1);
        } else {
            return buffer.toString();
        }
    }

    /**
     * 对外接口，应用所有样式Span
     * @param offset
     */
    public void applySpans(int offset) {
        // Uses the fields set by setSourceData; with a null style string nothing happens.
        parseSpans(offset, spannable, styleText, paragraphs);
    }

    /**
     * Reads the record string from serializeSpans and applies it to span. Every position is
     * shifted by offsetTotal, so a record "ITALIC,0,5,-1,-1" with an offset of 10 styles 10..15.
     * Each record is matched by the first style name it contains, in the order of the branches.
     * Style records become spans, while BULLET and NUMBER records are only added to paragraphSpan
     * and are not drawn here.
     */
    public void parseSpans(int offsetTotal, SpannableStringBuilder span, String styleSpanPosition, List<ParagraphSpanInfo> paragraphSpan) {
        /**
         * 若包含字体格式，则拆分字符串判断开始字符对应的index、结束字符对应index，并设置粗体
         * 粗体字符串如：BOLD,5,15,-1,-1
         */
        try {
            if (styleSpanPosition == null) {
                return;
            }
            // One record per style kind; within a record, fields come in groups of four after the
            // name, hence the step of 4 from index 1.
            String[] lineStyleSpans = styleSpanPosition.split("/");
            for (int lineStyleIndex = 0; lineStyleIndex < lineStyleSpans.length; lineStyleIndex++) {
                if (lineStyleSpans[lineStyleIndex].contains("BOLD")) {
                    String[] spanArray = lineStyleSpans[lineStyleIndex].split(",");
                    for (int spanIndex = 1; spanIndex < spanArray.length; spanIndex += 4) {
                        int startPosition = offsetTotal + Integer.parseInt(spanArray[spanIndex]);
                        int endPosition = offsetTotal + Integer.parseInt(spanArray[spanIndex + 1]);
                        // 若起始位置为cursor标识符，则起始索引-1，以包括cursor标识符
                        String startChar = (startPosition - 1 < 0) ? null : span.toString().substring(startPosition - 1, startPosition);
                        // Widens the span by one to the left when the character just before it is
                        // a zero-width space, for example start 4 becomes 3 if index 3 holds
                        // U+200B.
                        if ("\u200b".equals(startChar)) {
                            startPosition--;
                        }
                        applyParagraphSpan(span, styleSpanPosition, 1, startPosition, endPosition);
                    }

                } else if (lineStyleSpans[lineStyleIndex].contains("ITALIC")) {
                    String[] spanArray = lineStyleSpans[lineStyleIndex].split(",");
                    for (int j = 1; j < spanArray.length; j += 4) {
                        int startPosition = offsetTotal + Integer.parseInt(spanArray[j]);
                        int endPosition = offsetTotal + Integer.parseInt(spanArray[j + 1]);
                        // 若起始位置为cursor标识符，则起始索引-1，以包括cursor标识符
                        String startChar = (startPosition - 1 < 0) ? null : span.toString().substring(startPosition - 1, startPosition);
                        if ("\u200b".equals(startChar)) {
                            startPosition--;
                        }
                        applyParagraphSpan(span, styleSpanPosition, 2, startPosition, endPosition);
                    }
                } else if (lineStyleSpans[lineStyleIndex].contains("UNDERLINE")) {
                    String[] spanArray = lineStyleSpans[lineStyleIndex].split(",");
                    for (int j = 1; j < spanArray.length; j += 4) {
                        int startPosition = offsetTotal + Integer.parseInt(spanArray[j]);
                        int endPosition = offsetTotal + Integer.parseInt(spanArray[j + 1]);
                        // 若起始位置为cursor标识符，则起始索引-1，以包括cursor标识符
                        String startChar = (startPosition - 1 < 0) ? null : span.toString().substring(startPosition - 1, startPosition);
                        if ("\u200b".equals(startChar)) {
                            startPosition--;
                        }
                        applyParagraphSpan(span, styleSpanPosition,
                                3, startPosition,
                                endPosition);
                    }
                } else if (lineStyleSpans[lineStyleIndex].contains("STRIKETHROUGH")) {
                    String[] spanArray = lineStyleSpans[lineStyleIndex].split(",");
                    for (int j = 1; j < spanArray.length; j += 4) {
                        int startPosition = offsetTotal + Integer.parseInt(spanArray[j]);
                        int endPosition = offsetTotal + Integer.parseInt(spanArray[j + 1]);
                        // 若起始位置为cursor标识符，则起始索引-1，以包括cursor标识符
                        String startChar = (startPosition - 1 < 0) ? null : span.toString().substring(startPosition - 1, startPosition);
                        if ("\u200b".equals(startChar)) {
                            startPosition--;
                        }
                        applyParagraphSpan(span, styleSpanPosition,
                                4,
                                startPosition, endPosition);
                    }
                } else if (lineStyleSpans[lineStyleIndex].contains("HIGHLIGHT")) {
                    String[] spanArray = lineStyleSpans[lineStyleIndex].split(",");
                    for (int j = 1; j < spanArray.length; j += 4) {
                        int startPosition = offsetTotal + Integer.parseInt(spanArray[j]);
                        int endPosition = offsetTotal + Integer.parseInt(spanArray[j + 1]);
                        // 若起始位置为cursor标识符，则起始索引-1，以包括cursor标识符
                        String startChar = (startPosition - 1 < 0) ? null : span.toString().substring(startPosition - 1, startPosition);
                        if ("\u200b".equals(startChar)) {
                            startPosition--;
                        }
                        applyParagraphSpan(span, styleSpanPosition,
                                5,
                                startPosition, endPosition);
                    }
                } else if (lineStyleSpans[lineStyleIndex].contains("FONTSIZE")) {
                    String[] spanArray = lineStyleSpans[lineStyleIndex].split(",");
                    for (int j = 1; j < spanArray.length; j += 4) {

                        // Third field of the group; serializeSpans writes the span's level here,
                        // and -1 for the other kinds.
                        int level = Integer.parseInt(spanArray[j + 2]);

                        int startPosition = offsetTotal + Integer.parseInt(spanArray[j]);
                        int endPosition = offsetTotal + Integer.parseInt(spanArray[j + 1]);
                        // 若起始位置为cursor标识符，则起始索引-1，以包括cursor标识符
                        String startChar = (startPosition - 1 < 0) ? null : span.toString().substring(startPosition - 1, startPosition);
                        if ("\u200b".equals(startChar)) {
                            startPosition--;
                        }
                        // getSpans also returns spans that only overlap the range, so any
                        // font-size span touching it blocks a new one. Font size is never split
                        // per line, unlike the other styles.
                        NotesFontSizeSpan[] fontSizeSpans = span.getSpans(startPosition, endPosition, NotesFontSizeSpan.class);
                        // 设置字号样式之前，判断该范围内是否有fontsizeSpan
                        if (fontSizeSpans != null && fontSizeSpans.length <= 0) {
                            span.setSpan(createSpan(6,
                                    level), (int) startPosition, (int) endPosition,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            LogUtils.widgetDebug(TAG, "---already have NotesFontSizeSpan, do not set again---");
                        }
                    }
                } else if (lineStyleSpans[lineStyleIndex].contains("BULLET")) {
                    String[] spanArray = lineStyleSpans[lineStyleIndex].split(",");
                    for (int j = 1; j < spanArray.length; j += 4) {
                        if (paragraphSpan != null) {
                            // Type 1 marks a bulleted range and type 2, below, a numbered one,
                            // both with absolute positions.
                            paragraphSpan.add(new ParagraphSpanInfo(1,
                                    offsetTotal + Integer.parseInt(spanArray[j]),
                                    offsetTotal + Integer.parseInt(spanArray[j + 1])));
                        }
                    }
                } else if (lineStyleSpans[lineStyleIndex].contains("NUMBER")) {
                    String[] spanArray = lineStyleSpans[lineStyleIndex].split(",");
                    for (int j = 1; j < spanArray.length; j += 4) {
                        if (paragraphSpan != null) {
                            paragraphSpan.add(new ParagraphSpanInfo(2,
                                    offsetTotal + Integer.parseInt(spanArray[j]),
                                    offsetTotal + Integer.parseInt(spanArray[j + 1])));
                        }
                    }
                }
            }
        } catch (IndexOutOfBoundsException exception) {
            // A position outside the text ends parsing here, and spans already set stay in place.
            // Non-numeric fields throw NumberFormatException, which is not caught.
            LogUtils.widgetDebug(TAG, "setSpan Exception:" + exception.getMessage());
        }
    }

    /**
     * Maps a style code to a new span: 1 to 5 are bold, italic, underline, strikethrough and
     * highlight, and 6 is font size. Codes 7 to 9 give bullet, ordered-list and check spans sized
     * by the bullet bitmap's width. Any other code returns null.
     */
    public TypedSpan createSpan(int styleType, int level) {
        switch (styleType) {
            case 1:
                return new NotesBoldSpan();
            case 2:
                return new NotesItalicSpan();
            case 3:
                return new NotesUnderlineSpan();
            case 4:
                return new NotesStrikethroughSpan();
            case 5:
                return new NotesHighlightSpan(context.getResources().getColor(2131100560));
            case 6:
                // Level 0 gives 0.8, 2 gives 1.15 and 3 gives 1.54; any other level, including 1
                // and -1, keeps 1.0.
                float scale = 1.0f ;
                if (level == 0) {
                    scale = 0.8f;
                } else if (2 == level) {
                    scale = 1.15f;
                } else if (3 == level) {
                    scale = 1.54f;
                }
                return new NotesFontSizeSpan(scale, level);
            case 7:
                // Only the bitmap's width is used, as the span's width argument; the bitmap itself
                // is not kept.
                Bitmap bitmap = createBulletBitmap(true);
                return new NotesBulletSpan(context, bitmap.getWidth());
            case 8:
                Bitmap bitmap2 = createBulletBitmap(true);
                return new OrderedListSpan(context, bitmap2.getWidth());
            case 9:
                Bitmap bitmap3 = createBulletBitmap(true);
                return new NotesCheckLeadingSpan(0, bitmap3.getWidth());
            default:
                return null;
        }
    }

    /**
     * Stores the text, style string and paragraph list that applySpans and the whole-text path of
     * serializeSpans read. The same objects are kept, so spans applied later land in the caller's
     * builder and list.
     */
    public void setSourceData(SpannableStringBuilder spannable, String styleText, List<ParagraphSpanInfo> paragraphs) {
        this.spannable = spannable;
        this.styleText = styleText;
        this.paragraphs = paragraphs;
    }
}

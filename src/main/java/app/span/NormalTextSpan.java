/*
 * Draws a text range as wrapped lines on a rounded, filled background whose width comes from the
 * screen width and a margin resource. Before wrapping, computeLines takes the span's substring,
 * replaces every stop-word match with a space and trims the result. That cleaned string, not the
 * source text, is what gets measured and drawn. getSize redoes this work only when the source text
 * or range has changed and sizes the line box for all lines plus padding, and draw relies on the
 * resulting offsets. The constructor's text is only kept for getOriginalText.
 */
package app.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import com.vivo.notes.NotesApplication;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import app.util.DisplayHelper;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class NormalTextSpan   extends ReplacementSpan implements TypedSpan{

    public NormalTextSpan(String text){
        super();
        this.originalText = text;
        init();
    }

    private void init(){
        //相关资源初始化
        mContext = NotesApplication.getInstance();
        horizontalMargin = (int) NotesApplication.getInstance().getResources().
                getDimension(2131165538);
        mPaint = new Paint();
        float textSize = mContext.getResources().getDimension(
                2131166035);
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        mBackgroundColor = new Paint();
        mBackgroundColor.setStyle(Paint.Style.FILL);
        mBackgroundColor.setColor(mContext.getResources().getColor(
                2131100487));
        topPadding = (int)mContext.getResources().getDimension(2131166034);
        bottomPadding = (int)mContext.getResources().getDimension(2131166031);
        startPadding = (int)mContext.getResources().getDimension(2131166032);
        endPadding = (int)mContext.getResources().getDimension(2131166032);

        maxWidth = (int) (DisplayHelper.getInstance().getScreenWidth()
                - horizontalMargin*2 + 0.5f) - NotesStaticUtils.dpToPxInt(mContext,2);
        cornerRadius = NotesStaticUtils.dpToPxInt(NotesApplication.getInstance(),12);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Uses white text when night mode is on and mode is 5, or whenever mode is 9. This class
        // never changes mode from its default of 5.
        if (NotesStaticUtils.sIsNightMode && 5 == mode || 9 == mode) {
            mPaint.setColor(Color.WHITE);
        } else {
            mPaint.setColor(Color.BLACK);
        }

        NotesStaticUtils.switchCanvasNightMode(canvas, 0);

        int spanTop = top+3;
        int spanBottom = bottom;

        // The background covers the line box minus 3 pixels at the top and at the bottom.
        canvas.drawRoundRect(x,spanTop, maxWidth, spanBottom - 3,cornerRadius,cornerRadius,mBackgroundColor);
        drawLines(canvas,x,top,maxWidth,spanBottom);

    }

    public List<String> getStopWords() {
        return stopWords;
    }

    public String getOriginalText() {
        return originalText;
    }

    /**
     * Offsets index the cleaned string, and the last line runs to its full length, textLength.
     */
    private void drawLines(Canvas mCanvas, float x, int top, int maxWidth, int bottom) {
        //画文字，每行文字单独画；每行开始/结束位置 可从lineOffsets中获取
        int textTop0 = top + topPadding - mPaint.getFontMetricsInt().top;
        float textLeft = x + startPadding;

        for (int i = 0; i < lineCount; i++) {
            if (i == lineCount - 1) {
                mCanvas.drawText(text, lineOffsets[i], textLength, textLeft, textTop0, mPaint);
            } else {
                mCanvas.drawText(text, lineOffsets[i], lineOffsets[i + 1], textLeft, textTop0, mPaint);
            }
            textTop0 = textTop0 + lineHeight;
        }
    }

    @Override
    public int getSpanType() {
        return 100;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        if(fm != null) {
            if (!TextUtils.equals(this.sourceText, text)
                    || this.sourceStart != start || this.sourceEnd != end) {
                computeLines(text, start, end);
            }
            int fontHeight = mPaint.getFontMetricsInt().bottom - mPaint.getFontMetricsInt().top;
            int linesHeight = lineCount * fontHeight;
            // lineHeight always equals one font height; adding the paddings then gives the full
            // box height.
            lineHeight = linesHeight/lineCount;
            linesHeight = linesHeight + bottomPadding + topPadding;

            // Centers the box on the baseline, with half the total height above it and half below.
            fm.ascent = -linesHeight/2;
            fm.top = fm.ascent;
            fm.bottom = linesHeight/2;
            fm.descent = linesHeight/2;
        }
        return maxWidth;
    }

    /**
     * Replaces the list with the given entries. They apply only when the lines are next
     * recomputed, which happens only after the text or range changes.
     */
    public void setStopWords(List<String> stopWords) {
        this.stopWords.clear();
        this.stopWords.addAll(stopWords);
    }

    private void computeLines(CharSequence text, int start, int end) {
        lineOffsets = new int[10];//暂时按缺省值10行字初始化

        this.sourceText = text.toString();
        this.sourceStart = start;
        this.sourceEnd = end;
        this.text = text.subSequence(start, end).toString();

        //将文本中的stopWords 替换成空格，
        StringBuilder stopWordPattern = new StringBuilder();
        // The stop words are joined with "|" into one regular expression, so any character with
        // regex meaning inside a word acts as regex syntax; an empty list leaves the text
        // unchanged.
        for (int i=0; i<stopWords.size();i++) {
            stopWordPattern.append(stopWords.get(i));
            if (i < stopWords.size() - 1) {
                stopWordPattern.append("|");
            }
        }

        if (stopWordPattern.length() > 0) {
            this.text = this.text.replaceAll(stopWordPattern.toString(), " ");
        }
        //去掉首尾的空格
        this.text = this.text.trim();
        textLength = this.text.length();

        lineOffsets[0] = 0;
        lineCount = 1;
        // The width available to text is maxWidth minus the start and end padding.
        float widthConstraints = maxWidth-startPadding-endPadding;
        float textWidth;

        int charStart = 0;
        for (int i = 1; i < textLength; i++) {
            textWidth = mPaint.measureText(this.text, charStart, i);
            if (textWidth > widthConstraints) {
                if (lineCount >= lineOffsets.length) {
                    lineOffsets = Arrays.copyOf(lineOffsets, lineOffsets.length * 2);
                }
                // If the first character measured already overflows (i - 1 equals charStart), the
                // break goes at i, so every line keeps at least one character and the loop moves
                // on. For example, with charStart 5, an overflow at i 6 breaks at 6 and an
                // overflow at i 9 breaks at 8.
                int lineEnd = i - 1 > charStart ? i - 1 : i;
                lineOffsets[lineCount++] = lineEnd;
                charStart = lineEnd;
            }
        }
        LogUtils.debug("NotesNormalSpan", "getTextLines:" + lineCount);
    }
    private int category = 0;
    private int horizontalMargin = 0;
    private int maxWidth = 0;
    private int cornerRadius =0;
    private int mode = 5;
    private Context mContext;
    private Paint mPaint;
    private Paint mBackgroundColor;
    private int topPadding = 0;
    private int bottomPadding = 0;
    private int startPadding = 0;
    private int endPadding = 0;
    private int textLength;
    private String sourceText = null;
    private int[] lineOffsets;
    private int lineCount = 0;
    private int lineHeight =0;
    private int sourceEnd = 0;
    private int sourceStart =0;
    private String text = null;

    private String originalText;
    private List<String> stopWords = new LinkedList<>();
}

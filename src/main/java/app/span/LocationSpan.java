/*
 * Renders a span's text as a rounded, filled block with an icon, wrapping the text into lines that
 * fit a width derived from the screen width. getSize recomputes the line breaks only when the text
 * or range has changed, sizes the line box to hold every wrapped line plus padding, and returns
 * the fixed width. draw then paints the background, the lines and the icon from that cached layout
 * state. Text color and icon switch between black and white variants depending on mode and dark
 * mode.
 */
package app.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;

import java.util.Arrays;

import com.vivo.notes.NotesApplication;

import app.util.DisplayHelper;
import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class LocationSpan extends ReplacementSpan implements TypedSpan{

    /**
     * Uses category 0 and keeps the default mode of 5.
     */
    public LocationSpan(int marginPx){
        this(0, marginPx);
    }


    public LocationSpan(int category,int marginPx){
        super();
        this.category = category;
        this.horizontalMargin = marginPx;
        init();
    }

    public LocationSpan(int category,int marginPx, int mode){
        super();
        this.category = category;
        this.horizontalMargin = marginPx;
        this.mode = mode;
        init();
    }

    /**
     * Loads text size, background color, paddings and icon sizes from app resources; it runs after
     * horizontalMargin is assigned because maxWidth is computed from it.
     */
    private void init(){
        //相关资源初始化
        mContext = NotesApplication.getInstance();
        mPaint = new Paint();
        float textSize = mContext.getResources().getDimension(2131166035);
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        mBackgroundColor = new Paint();
        mBackgroundColor.setStyle(Paint.Style.FILL);
        mBackgroundColor.setColor(mContext.getResources().getColor(2131100487));

        topPadding = (int)mContext.getResources().getDimension(2131166034);
        bottomPadding = (int)mContext.getResources().getDimension(2131166031);
        startPadding = (int)mContext.getResources().getDimension(2131166033);
        endPadding = (int)mContext.getResources().getDimension(2131166032);
        //图标左侧margin
        iconStartPadding = (int)mContext.getResources().getDimension(2131166028);
        //图标top
        iconTopPadding = (int)mContext.getResources().getDimension(2131166029);
        iconWidth = (int)mContext.getResources().getDimension(2131166030);
        iconHeight = (int)mContext.getResources().getDimension(2131166027);

        // Example: a 1080-pixel screen with a 48-pixel margin gives (int) 984.5 = 984, then 2 dp
        // is subtracted (6 pixels at density 3), giving 978.
        maxWidth = (int) (DisplayHelper.getInstance().getScreenWidth()
                - horizontalMargin*2 + 0.5f ) - NotesStaticUtils.dpToPxInt(mContext, 2);
        //背景圆角半径
        cornerRadius = NotesStaticUtils.dpToPxInt(NotesApplication.getInstance(),12);
        whiteIcon = mContext.getDrawable(2131231977);
        blackIcon = mContext.getDrawable(2131231976);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Picks white text and the white icon when dark mode is on and mode is 5, or whenever mode
        // is 9 whatever the dark mode; otherwise it picks black.
        if (NotesStaticUtils.isDarkMode(NotesApplication.getInstance()) && 5 == mode || 9 == mode) {
            mPaint.setColor(Color.WHITE);
            icon = whiteIcon;
        } else {
            mPaint.setColor(Color.BLACK);
            icon = blackIcon;
        }
        // The background is inset 3 pixels from the top and from the bottom of the line box.
        int spanTop = top+3;
        int spanBottom = bottom;

        canvas.drawRoundRect(x,spanTop, maxWidth, spanBottom - 3,cornerRadius,cornerRadius,mBackgroundColor);
        // Until getSize has run with non-null metrics, lineCount is 0 and only the background and
        // icon appear.
        drawLines(canvas,x,top,maxWidth,spanBottom);
        drawIcon(canvas,x,top);
    }

    /**
     * The new mode takes effect at the next draw.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    private void drawLines(Canvas mCanvas, float x, int top, int maxWidth,
            int bottom) {

        // Baseline of the first line: top plus padding minus the negative font top, so the tallest
        // glyphs start exactly topPadding below the line box top.
        int textTop0 = top + topPadding - mPaint.getFontMetricsInt().top;
        float textLeft = x + startPadding;

        for (int i = 0; i < lineCount; i++) {
            if (i == lineCount - 1) {
                // Offsets index the whole text string. The last line runs to textEnd, which may
                // exclude the trailing marker cut in computeLines, and every earlier line ends
                // where the next one begins.
                mCanvas.drawText(text, lineOffsets[i], textEnd, textLeft, textTop0, mPaint);
            } else {
                mCanvas.drawText(text, lineOffsets[i], lineOffsets[i + 1], textLeft, textTop0, mPaint);
            }
            textTop0 += lineHeight;
        }
    }

    private void drawIcon(Canvas mCanvas, float x, int top) {
        // The icon's position is fixed relative to the span's left edge and the line top,
        // independent of how many text lines there are.
        icon.setBounds((int)x+iconStartPadding,top+iconTopPadding,(int)x+iconStartPadding+iconWidth,top+iconTopPadding+iconHeight);
        icon.draw(mCanvas);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {

        if(fm != null) {

            // The line breaks are kept while the text content and the start and end match the last
            // computed ones.
            if (!TextUtils.equals(this.text, text)
                    || this.cachedStart != start || this.cachedEnd != end) {
                computeLines(text, start, end);
            }
            int fontHeight = mPaint.getFontMetricsInt().bottom - mPaint.getFontMetricsInt().top;
            // lineHeight always equals one font height; for example, 3 lines of 40 pixels with
            // 10-pixel top and bottom padding give 140, so ascent is -70 and descent is 70.
            int linesHeight = lineCount * fontHeight;
            lineHeight = linesHeight/lineCount;
            linesHeight = linesHeight + bottomPadding + topPadding;
            fm.ascent = -linesHeight/2;
            fm.top = -linesHeight/2;
            fm.bottom = linesHeight/2;
            fm.descent = linesHeight/2;
        }
        return maxWidth;
    }

    private void computeLines(CharSequence text, int start, int end) {
        // Starts with room for 10 line offsets and doubles the array when it is full.
        lineOffsets = new int[10];//暂时按缺省值10行字初始化
        this.text = text.toString();
        this.textEnd = end;

        this.cachedStart = start;
        this.cachedEnd = end;
        String emojaString = " \u25B6";
        String emojaString1 = "\u25C0 ";

        if (text.subSequence(start, end).toString().startsWith(emojaString)) {
            start = start + 2;
        }

        if (text.subSequence(start, end).toString().endsWith(emojaString1)) {
            textEnd = textEnd - 2;
        }

        lineOffsets[0]=start;
        lineCount = 1;
        float widthConstraints = maxWidth-startPadding-endPadding;
        float textWidth;
        int charStart = start;
        // Greedy wrap: once the characters from charStart up to i are wider than maxWidth minus
        // start and end padding, a new line starts at i - 1, the character that overflowed.
        for (int i = charStart+1; i < textEnd; i++) {
            textWidth = mPaint.measureText(text, charStart, i);
            if (textWidth > widthConstraints) {
                // Grows the offset array before writing past its end, for example from 10 to 20
                // entries when the eleventh line starts.
                if (lineCount == lineOffsets.length) {
                    lineOffsets = Arrays.copyOf(lineOffsets, lineCount * 2);
                }
                lineOffsets[lineCount++] = i - 1;
                charStart = i - 1;
            }
        }
        LogUtils.debug("NotesLocationSpan", "getTextLines:" + lineCount);
    }

    @Override
    public int getSpanType() {
        // Type code 11 identifies this span kind through TypedSpan.
        return 11;
    }
    private int category = 0;
    private int horizontalMargin = 0;
    private int mode = 5;
    private int maxWidth = 0;
    private int cornerRadius =0;
    private Context mContext;
    private int lineHeight =0;
    private int iconStartPadding = 0;
    private int iconTopPadding = 0;
    private int iconWidth = 0;
    private int iconHeight = 0;
    private Drawable whiteIcon;
    private Drawable blackIcon;
    private Drawable icon;
    private Paint mPaint;
    private Paint mBackgroundColor;
    private int topPadding = 0;
    private int bottomPadding = 0;
    private int startPadding = 0;
    private int endPadding = 0;
    private int[] lineOffsets;
    private int lineCount = 0;
    private int textEnd;
    private int cachedStart =0;
    private int cachedEnd = 0;
    private String text = null;

}

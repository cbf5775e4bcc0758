/*
 * Draws an ordered-list number in the leading margin of each paragraph the span covers, as "3."
 * for left-to-right text and ".3" for right-to-left text. The number is one plus the count of
 * newlines between the span start and the current paragraph start. The margin width is fixed by
 * the constructor.
 */
package app.span;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.LeadingMarginSpan;

import app.util.NotesStaticUtils;

public class OrderedListSpan implements LeadingMarginSpan, TypedSpan {

    private int			leadingMargin;
    private final int			gapOffset;
    private final boolean firstLineOnly;

    public OrderedListSpan(Context context, int mLeadingMargin) {
        this.firstLineOnly = false;
        this.gapOffset = 0;
        this.context = context;
        this.leadingMargin = mLeadingMargin;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return leadingMargin;
    }

    @Override
    public void drawLeadingMargin(Canvas canvas, Paint paint, int x, int dir,
                                  int top, int baseline, int bottom, CharSequence text, int start,
                                  int end, boolean first, Layout layout) {
        int number = 0;
        int pos = ((Spanned) text).getSpanStart(this);
        // Wrapped continuation lines, whose previous character is not a newline, get no number.
        if (start - 1 >= 0 && '\n' != text.charAt(start - 1)) {
            return;
        }
        String content = text.toString();
        // 有序列表序号计算
        do {
            // Example: span at 0 in "a\nb\nc", drawing the line that starts at 4. The newlines at
            // 1 and 3 both lie before it, so number reaches 2; the next search returns -1 and the
            // loop ends, giving label 3. A detached span has pos -1 and gets label 1.
            if (-1 != pos) {
                pos = content.indexOf("\n", pos + 1);
                if (-1 != pos && (pos + 1 <= start)) {
                    number++;
                } else if (-1 != pos && pos + 1 > start) {
                    break;
                }
            } else {
                break;
            }
        } while (true);
        final Paint.Style style = paint.getStyle();
        paint.setStyle(Paint.Style.FILL);
        number = number + 1;
        if (number > 0) {
            canvas.save();
            // 序号高度计算
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // Takes the vertical center of this line's text and raises it by 12 dp times the font
            // scale, which becomes the label layout's top.
            float y = (baseline + fm.descent + baseline + fm.ascent) / 2f
                    - NotesStaticUtils.dpToPxInt(context, 12)* NotesStaticUtils.sFontScale;
            if (dir < 0) {
                canvas.translate(x - NotesStaticUtils.dpToPxInt(context, 31), y);
            } else {
                // Three-digit numbers shift 7 pixels further left.
                if (number > 99) {
                    canvas.translate(x + dir * 3 - 7, y);// 序号宽度大于2时向左排
                } else {
                    canvas.translate(x + dir * 3, y);
                }
            }
            // A fresh paint copies only color, style and size from the line paint; the label
            // layout is 240 pixels wide.
            TextPaint listnumberpaint = new TextPaint();
            listnumberpaint.setColor(paint.getColor());
            listnumberpaint.setStyle(paint.getStyle());
            listnumberpaint.setTextSize(paint.getTextSize());
            listnumberpaint.setAntiAlias(true);
            StaticLayout staticLayout = null;
            if (dir < 0) {
                staticLayout = new StaticLayout("." + number, listnumberpaint, 240,
                        Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);
            } else {
                staticLayout = new StaticLayout(number + ".", listnumberpaint, 240,
                        Layout.Alignment.ALIGN_NORMAL, 1F, 0F, true);
            }
            staticLayout.draw(canvas);
            canvas.restore();
            // Restores the style that was switched to FILL above.
            paint.setStyle(style);
        }
    }

    private Context context;

    @Override
    public int getSpanType() {
        return 8;
    }
}

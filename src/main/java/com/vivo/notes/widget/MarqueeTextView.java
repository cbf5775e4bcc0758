/*
 * A TextView that, on a ROM version of 4.5 or later as reported by FtBuild, becomes single-line
 * with marquee ellipsis and always claims focus. A marquee scrolls only while its view is focused
 * or selected, so the claimed focus keeps it moving. On older versions it behaves as a plain
 * TextView.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.os.FtBuild;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        if (FtBuild.getRomVersion() >= 4.5f) {
            setSingleLine();
            setEllipsize(TextUtils.TruncateAt.MARQUEE);
            setFocusable(true);
        }
    }

    @Override
    public boolean isFocused() {
        // Always reporting focus keeps the marquee running even while another view actually holds
        // input focus.
        if (FtBuild.getRomVersion() >= 4.5f) {
            return true;
        }
        return super.isFocused();
    }
}

/*
 * Caps a view's top margin at 240 px after first scaling it down by any font scale above 1.
 */
package app.util;

import android.view.View;
import android.view.ViewGroup;

public class DimenUtils {
    /**
     * 将marginTop的值卡上限
     */
    public static void clampTopMargin(View view) {
        if (view == null) {
            return;
        }
        // The change runs 10 ms later on the view's queue, so the method returns before the margin
        // is updated.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view.getLayoutParams() == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
                    return;
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int marginTop = lp.topMargin;
                if (NotesStaticUtils.sFontScale > 1.0F) {
                    LogUtils.debug("DimenUtils", "marginTop: " + marginTop + " zoom ration: " + NotesStaticUtils.sFontScale);
                    // For example, a margin of 300 at scale 1.5 becomes 200 and stays under the
                    // cap. A margin of 400 at scale 1.0 is capped to 240.
                    marginTop = (int) (marginTop / NotesStaticUtils.sFontScale);
                }
                int top = Math.min(marginTop, 240);
                lp.topMargin = top;
                LogUtils.debug("DimenUtils", "marginTop: " + marginTop);
                view.setLayoutParams(lp);
            }
        }, 10);
    }
}

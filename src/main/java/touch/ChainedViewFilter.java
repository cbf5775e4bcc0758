/*
 * Scroll check that defers to a delegate ScrollChecker when one is set and otherwise asks
 * TouchUtils using the stored touch point; requireInside is passed only to the upward check, so it
 * has no effect on canScrollDown or whenever a delegate exists.
 */
package touch;

import android.graphics.PointF;
import android.view.View;

import app.refresh.ScrollChecker;
import app.scroll.TouchUtils;

public class ChainedViewFilter implements ScrollChecker {

    public PointF point;
    public ScrollChecker delegate;
    public boolean requireInside = true;

    // Uses the delegate when set, otherwise the point-based check
    @Override
    public boolean canScrollUp(View view) {
        if (delegate != null) {
            return delegate.canScrollUp(view);
        } else {
            return TouchUtils.canScrollUp(view, point, requireInside);
        }
    }

    @Override
    public boolean canScrollDown(View target) {
        if (delegate != null) {
            return delegate.canScrollDown(target);
        } else {
            return TouchUtils.canScrollDown(target, point);
        }
    }
}

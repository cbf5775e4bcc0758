/*
 * Process-wide holder for screen size in pixels. Width is the shorter side of the default
 * display's metrics. Height is the longer side of its real metrics minus the navigation bar
 * height. Taking min and max makes both values the same in either orientation. Each is computed on
 * its first call and then kept for the life of the process.
 */
package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.vivo.notes.NotesApplication;

public final class DisplayHelper {

    /**
     * A value of -1 means the size has not been computed yet.
     */
    private int mScreenWidth = -1;
    private int mScreenHeight = -1;

    private DisplayMetrics displayMetrics;
    private DisplayMetrics realDisplayMetrics;

    public static DisplayHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The instance is created when getInstance first loads this holder class, and class
     * initialization makes that creation happen once.
     */
    private static class SingletonHolder {
        private static final DisplayHelper INSTANCE = new DisplayHelper();
    }

    private void initMetrics() {
        if (null != displayMetrics) {
            return;
        }
        WindowManager wm = (WindowManager) NotesApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }
    }

    private void initRealMetrics() {
        if (null != realDisplayMetrics) {
            return;
        }
        WindowManager wm = (WindowManager) NotesApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (null != wm) {
            realDisplayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
        }
    }

    /**
     * Height from the real display metrics minus the navigation bar height
     */
    public int getScreenHeight() {
        if (mScreenHeight == -1) {
            initRealMetrics();
            // For example, real metrics of 1080 by 2400 with a 100 px navigation bar give 2300.
            mScreenHeight = Math.max(realDisplayMetrics.widthPixels, realDisplayMetrics.heightPixels) - NotesStaticUtils.getNavigationBarHeight();
        }
        LogUtils.debug("DisplayHelper", "<getScreenHeight> mScreenHeight= " + mScreenHeight);
        return mScreenHeight;
    }

    /**
     * For display width only the width is display width, not contain virtual key
     */
    public int getScreenWidth() {
        if (mScreenWidth == -1) {
            initMetrics();
            // For example, metrics of 1080 by 2160 give 1080, whatever the rotation.
            mScreenWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        LogUtils.debug("DisplayHelper", "<getScreenWidth>  mScreenWidth= " + mScreenWidth);
        return mScreenWidth;
    }

    private DisplayHelper() {

    }

}

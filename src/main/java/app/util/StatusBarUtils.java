package app.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar styling for the app's screens: a transparent bar whose icons are dark on light
 * pages and white on dark ones.
 */
public class StatusBarUtils {
    /**
     * For ordinary pages: the page colour shows through the bar, icons follow the night mode.
     */
    public static void setupStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        if (NotesStaticUtils.isDarkMode(activity)) {
            useWhiteIcons(activity);
        } else {
            useDarkIcons(activity);
        }
    }

    /**
     * For the editors: the page is laid out under the transparent bar, and the caller moves its
     * title below the bar itself.
     */
    public static void initStatusBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /**
     * The view takes no status bar inset as padding; its caller places it below the bar by margin.
     */
    public static void fitStatusBar(View view) {
        if (view != null) {
            view.setFitsSystemWindows(false);
        }
    }

    public static void useWhiteIcons(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void useDarkIcons(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}

/*
 * Maps color, dimension, style and drawable resource ids to "monster_"-prefixed variants when that
 * mode is on. Each public method first gets the prefixed entry name from getMonsterEntryName, then
 * resolves it by name in the app package through getResourceId. If the mode is off, the name can't
 * be read, or no variant resource exists, the id that was passed in is used unchanged. The mode is
 * on only on API 29 (Q) or later and when the DeviceSeriesUtils device check passes.
 */
package app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.vivo.notes.NotesApplication;

import androidx.core.content.ContextCompat;

public class ResUtils {
    /**
     * Example: an id whose entry name is "note_bg" resolves "monster_note_bg" as a color. If that
     * name isn't found, getResourceId returns 0 and the original color is used.
     */
    public static final int getMonsterColor(int i) {
        Context instance = NotesApplication.getInstance();
        String entryName = getMonsterEntryName(instance, i);
        if (entryName == null) {
            return ContextCompat.getColor(instance, i);
        }
        int resourceId = getResourceId(entryName, "color");
        if (resourceId != 0) {
            i = resourceId;
        }
        return ContextCompat.getColor(instance, i);
    }

    public static final int getMonsterDimen(int i) {
        Context instance = NotesApplication.getInstance();
        String entryName = getMonsterEntryName(instance, i);
        if (entryName == null) {
            return instance.getResources().getDimensionPixelSize(i);
        }
        int resourceId = getResourceId(entryName, "dimen");
        if (resourceId != 0) {
            i = resourceId;
        }
        return instance.getResources().getDimensionPixelSize(i);
    }

    /**
     * Returns null when the mode is off or the entry name lookup throws, and callers take null as
     * "use the original id".
     */
    private static String getMonsterEntryName(Context context, int i) {
        String str = null;
        try {
            if (isMonsterEnabled()) {
                str = "monster_" + context.getResources().getResourceEntryName(i);
            }
        } catch (Exception e) {
            LogUtils.error("ResUtils", "<getEntryName> exception, " + e.toString());
        }
        return str;
    }

    /**
     * getIdentifier returns 0 for an unknown name. A thrown exception is also turned into 0, and
     * both cases are logged.
     */
    private static int getResourceId(String str, String str2) {
        int i;
        try {
            i = NotesApplication.getInstance().getResources().getIdentifier(str, str2, NotesApplication.getInstance().getPackageName());
        } catch (Exception e) {
            LogUtils.error("ResUtils", "<getId> exception, " + e.toString());
            i = 0;
        }
        if (i == 0) {
            LogUtils.error("ResUtils", "<getId> failed getId by entryName " + str);
        }
        return i;
    }

    public static int getMonsterStyle(int i) {
        String entryName = getMonsterEntryName(NotesApplication.getInstance(), i);
        if (entryName == null) {
            return i;
        }
        int resourceId = getResourceId(entryName, "style");
        return resourceId != 0 ? resourceId : i;
    }

    public static boolean isMonsterEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && DeviceSeriesUtils.isIqoo();
    }

    /**
     * z only matters when no variant name could be built. With z true the view is left unchanged,
     * and with z false the original drawable is set. When a variant name exists, a drawable is
     * always set, either the variant or the original.
     */
    public static final void setMonsterDrawable(View view, int i, boolean z) {
        NotesApplication instance = NotesApplication.getInstance();
        String entryName = getMonsterEntryName(instance, i);
        if (entryName == null) {
            if (!z) {
                setDrawableOn(view, ContextCompat.getDrawable(instance, i));
                return;
            }
            return;
        }
        int resourceId = getResourceId(entryName, "drawable");
        if (resourceId != 0) {
            i = resourceId;
        }
        setDrawableOn(view, ContextCompat.getDrawable(instance, i));
    }

    /**
     * ImageViews get the drawable as their image; every other view gets it as its background.
     */
    private static void setDrawableOn(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }
}

/*
 * Works out pixel widths for note list and grid items, plus the toolbar height and padding, and
 * checks for a note's recording file. Every width getter calls initDimens first. initDimens fills
 * any cached static field that is still 0 from the screen width and dimension resources, then the
 * getter returns that field. Because the fields are shared statics, values are computed once and
 * then reused by every caller. Recording lookups probe the music root's record folder for the .m4a
 * file first and the .wav file second.
 */
package app.util;

import android.content.Context;

import com.vivo.notes.NotesApplication;

import java.io.File;

public class LayoutUtils {
    /**
     * A value of 0 means "not yet computed"; initDimens fills only fields that are still 0.
     */
    public static int listItemWidth = 0;
    public static int listItemWidthSmall = 0;
    public static int gridItemWidth = 0;
    public static int gridItemWidthSmall = 0;
    public static int toolbarHeight = 0;
    public static int toolbarPadding = 0;

    public static int getListItemWidth(Context context) {
        initDimens(context);
        return listItemWidth;
    }

    public static int getGridItemWidth(Context context) {
        initDimens(context);
        return gridItemWidth;
    }

    public static int getListItemWidthSmall(Context context) {
        initDimens(context);
        return listItemWidthSmall;
    }

    public static int getGridItemWidthSmall(Context context) {
        initDimens(context);
        return gridItemWidthSmall;
    }

    /**
     * Returns ".m4a" when that file exists, otherwise ".wav" when that exists, otherwise "". If
     * both files exist, .m4a wins.
     */
    public static String getRecordSuffix(String str) {
        FileUtils instance = FileUtils.getInstance(NotesApplication.getInstance());
        if (new File(instance.getMusicRootPath() + "/.vivoNotes/record/" + str + ".m4a").exists()) {
            return ".m4a";
        } else if (!new File(instance.getMusicRootPath() + "/.vivoNotes/record/" + str + ".wav").exists()) {
            return "";
        } else {
            return ".wav";
        }
    }

    /**
     * Notes with the special style get the full list width; all others get the small one.
     */
    public static int getItemWidth(Context context, int i) {
        return NotesUtils.isSpecialStyle(i) ? getListItemWidth(context) : getListItemWidthSmall(context);
    }

    public static int getItemWidthForType(Context context, int i) {
        return NotesUtils.isSpecialStyle(i) ? getGridItemWidth(context) : getGridItemWidthSmall(context);
    }

    /**
     * With a null context nothing is computed, so getters return whatever is cached, which is 0 if
     * nothing was computed before.
     */
    private static void initDimens(Context context) {
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (toolbarHeight == 0) {
            toolbarHeight = applicationContext.getResources().getDimensionPixelOffset(2131166090);
        }
        if (toolbarPadding == 0) {
            toolbarPadding = applicationContext.getResources().getDimensionPixelOffset(2131166089);
        }
        int screenWidth = DisplayHelper.getInstance().getScreenWidth();
        if (listItemWidth == 0) {
            // Screen width minus twice a side-margin dimension, rounded by adding 0.5 before the
            // int cast, minus 2dp. For example, 1080 − 2×24.0 = 1032.0, +0.5 truncates to 1032,
            // and subtracting 6 (if 2dp is 6px) gives 1026.
            listItemWidth = ((int) ((((float) screenWidth) - (applicationContext.getResources().getDimension(2131165538) * 2.0f)) + 0.5f)) - NotesStaticUtils.dpToPxInt(applicationContext, 2);
        }
        if (listItemWidthSmall == 0) {
            listItemWidthSmall = ((int) ((((float) screenWidth) - (applicationContext.getResources().getDimension(2131165538) * 2.0f)) + 0.5f)) - NotesStaticUtils.dpToPxInt(applicationContext, 2);
        }
        if (gridItemWidth == 0) {
            // The grid width also subtracts two more dimension values after the doubled margin,
            // then rounds and removes 2dp the same way.
            gridItemWidth = ((int) (((float) screenWidth) - applicationContext.getResources().getDimension(2131165445) * 2.0f - applicationContext.getResources().getDimension(2131165719) - applicationContext.getResources().getDimension(2131165718) + 0.5f)) - NotesStaticUtils.dpToPxInt(applicationContext, 2);
        }
        if (gridItemWidthSmall == 0) {
            gridItemWidthSmall = ((int) (((float) screenWidth) - applicationContext.getResources().getDimension(2131165445) * 2.0f - applicationContext.getResources().getDimension(2131165719) - applicationContext.getResources().getDimension(2131165718) + 0.5f)) - NotesStaticUtils.dpToPxInt(applicationContext, 2);
        }
    }

    /**
     * True if either recording file exists, using the same .m4a-then-.wav check as
     * getRecordSuffix.
     */
    public static boolean hasRecording(String str) {
        FileUtils instance = FileUtils.getInstance(NotesApplication.getInstance());
        if (new File(instance.getMusicRootPath() + "/.vivoNotes/record/" + str + ".m4a").exists()) {
            return true;
        }
        return new File(instance.getMusicRootPath() + "/.vivoNotes/record/" + str + ".wav").exists();
    }
}

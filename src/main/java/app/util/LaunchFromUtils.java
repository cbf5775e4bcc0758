/*
 * Works out where the notes screen or its widget was opened from. It either reports that source as
 * a weekly statistics event or stores it in two public static strings that other code reads and
 * clears. reportLaunchSource turns the intent's "come_from" extra into a numeric s_from code and a
 * new_from source name, using the calling package when the extra is absent. recordNotesSource
 * fills whereComeFromNotes; recordWidgetSource does the same but falls back to the intent's
 * "operation" extra when the notes step leaves it empty.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemProperties;
import android.text.TextUtils;

import app.distribution.StatsReporter;

import java.util.HashMap;
import java.util.Map;

public class LaunchFromUtils {

    private static final String tag = "LaunchFromUtils";

    /**
     * Shared mutable launch source; within this class only resetWidgetSource writes it.
     */
    public static String whereComeFromWidget = "";

    public static String whereComeFromNotes = "";

    public static void resetWidgetSource() {
        whereComeFromWidget = "";
    }

    public static void resetNotesSource() {
        whereComeFromNotes = "";
    }

    /**
     * Example: come_from "hiboard" gives s_from "2" with new_from left as pkgName. With no
     * come_from extra and pkgName "com.android.launcher3", s_from is "1". Any unrecognised
     * come_from gives "100". andver and romver are added to every report.
     */
    public static void reportLaunchSource(Context context, Intent intent, String pkgName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("andver", Integer.toString(Build.VERSION.SDK_INT));
        params.put("romver", SystemProperties.get("ro.vivo.rom.version", "unknown"));
        String comeFrom = null;
        String newFrom = pkgName;

        if (intent != null && intent.hasExtra("come_from")) {
            comeFrom = intent.getStringExtra("come_from");
            LogUtils.d(tag, "---collectLaunchSourceData, start from:" + comeFrom);

            if ("launcher".equals(comeFrom)) {
                params.put("s_from", "1");
            } else if ("hiboard".equals(comeFrom)) {
                params.put("s_from", "2");
            } else if ("globalsearch".equals(comeFrom) || "com.vivo.globalsearch".equals(comeFrom)) {
                params.put("s_from", "3");
            } else if ("noteswidget".equals(comeFrom)) {
                params.put("s_from", "4");
                // For widget launches new_from becomes the widget action name; for example,
                // operation 2 gives the "-camera" suffix.
                String widgetfrom = widgetOperationToSource(intent.getIntExtra("operation", -1));
                if (!TextUtils.isEmpty(widgetfrom)) {
                    newFrom = widgetfrom;
                }
            } else {
                params.put("s_from", "100");
            }
        } else {
            if ("com.android.launcher3".equals(newFrom)) {
                params.put("s_from", "1");
            } else {
                params.put("s_from", "100");
            }
        }

        LogUtils.d(tag, "<launchFromByEarlyNameNotes> newFrom:" + newFrom);
        params.put("new_from", newFrom);
        StatsReporter.reportWeekly(context,
                "00001|040",
                Long.toString(System.currentTimeMillis()),
                "0", params);
    }

    public static void recordNotesSource(Activity ac, Intent intent) {
        whereComeFromNotes = "";
        // Throws NullPointerException if intent is null. A missing extra becomes an empty string
        // rather than null.
        whereComeFromNotes = intent.getStringExtra("come_from");

        if (whereComeFromNotes == null) {
            whereComeFromNotes = "";
        }

        // In multi-window mode the extra is overridden by a fixed source name, whatever the intent
        // said.
        if (ac != null && (NotesStaticUtils.isInMultiWindowModeReflect(ac))) {
            whereComeFromNotes = "com.vivo.floatingball";
        }
        LogUtils.d(tag, "Notes :whereComeFromNotes=" + whereComeFromNotes);
    }

    public static void recordWidgetSource(Activity ac, Intent intent) {
        recordNotesSource(ac, intent);

        // The operation fallback runs only when neither the extra nor multi-window mode set a
        // source. Operations 1 to 5 share one name and 6 and 8 each have their own. Anything else,
        // including a missing extra (-1), leaves the source empty.
        if (whereComeFromNotes == null || "".equals(whereComeFromNotes)) {
            switch (intent.getIntExtra("operation", -1)) {
                case 1:
                    whereComeFromNotes = "com.widget.fast";
                    break;
                case 2:
                    whereComeFromNotes = "com.widget.fast";
                    break;
                case 3:
                    whereComeFromNotes = "com.widget.fast";
                    break;
                case 4:
                    whereComeFromNotes = "com.widget.fast";
                    break;
                case 5:
                    whereComeFromNotes = "com.widget.fast";
                    break;
                case 6:
                    whereComeFromNotes = "com.vivo.aivoice";
                    break;
                case 8:
                    whereComeFromNotes = "com.widget.exhibition";
                    break;
                default:
                    whereComeFromNotes = "";
            }
        }
        LogUtils.d(tag, "Widget :whereComeFromNotes=" + whereComeFromNotes);
    }

    /**
     * Maps a widget operation code to a prefixed source name. Codes without a case, such as 6 or
     * -1, get the "unknown" suffix, so the result is never empty.
     */
    private static String widgetOperationToSource(int operation) {
        String fromSource = "com.vivo.notes-widget-";
        switch (operation) {
            case 1:
                return fromSource + "check";
            case 2:
                return fromSource + "camera";
            case 3:
                return fromSource + "edit";
            case 4:
                return fromSource + "record";
            case 5:
                return fromSource + "alarm";
            case 8:
                return fromSource + "exhibition";
        }
        return fromSource + "unknown";
    }
}

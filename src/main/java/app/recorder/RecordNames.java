/*
 * Turns a recording file name made of the RECD_ prefix and a yyyyMMdd_HHmmssSS timestamp into a
 * readable label. The label is the date with its year, formatted by DateUtils for the app context,
 * followed by the time as HH:mm:ss. A name without the prefix, a null name or a timestamp that
 * fails to parse yields null.
 */
package app.recorder;

import android.text.format.DateUtils;

import com.vivo.notes.NotesApplication;

import java.text.SimpleDateFormat;

import app.util.LogUtils;

public class RecordNames {
    public static String getDisplayNameFromFileName(String fileName) {
        String displayName = null;
        try {
            if (!fileName.startsWith("RECD_")) {
                return null;
            }
            fileName = fileName.substring("RECD_".length());
            long dataTaken = new SimpleDateFormat("yyyyMMdd_HHmmssSS").parse(fileName).getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
            // The time is appended in 24-hour form.
            displayName = DateUtils.formatDateTime(NotesApplication.getInstance(), dataTaken, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR) + " " + sdf.format(dataTaken);
            LogUtils.debug("RecorderUtils", "buildRecordDisplayName displayTime:" + displayName);
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("RecorderUtils", "<getDisplayNameFromFileName> e:" + e.getClass() + " msg:" + e.getMessage());
        }
        return displayName;
    }
}

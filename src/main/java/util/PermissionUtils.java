package util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.vivo.notes.NotesApplication;

/**
 * Runtime permissions the notes app asks for. Request code 129 is the calendar request, which
 * the editor activities answer in onRequestPermissionsResult.
 */
public class PermissionUtils {
    private static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR
    };

    /**
     * Both calendar permissions, with their app ops, must be granted.
     */
    public static boolean hasCalendarPermission() {
        Context context = NotesApplication.getInstance();
        for (String calendarPermission : CALENDAR_PERMISSIONS) {
            if (permission.PermissionUtils.checkPermission(context, calendarPermission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the calendar may be used now. Otherwise the activity, when there is one, asks the
     * user, and false is returned; the answer arrives later with request code 129.
     */
    public static boolean requestCalendarPermission(Activity activity) {
        if (hasCalendarPermission()) {
            return true;
        }
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, CALENDAR_PERMISSIONS, 129);
        }
        return false;
    }
}

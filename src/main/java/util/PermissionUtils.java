package util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import app.util.LogUtils;

/**
 * Runtime permissions the notes app asks for. The request codes are the ones the activities
 * answer in onRequestPermissionsResult: 126 storage, 127 phone state, 128 phone calls,
 * 129 calendar, 131 microphone, 132 notifications. A denial
 * there shows showPermissionDeniedDialog with type 0 storage, 1 phone state, 2 phone calls,
 * 3 calendar or microphone, 4 notifications.
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";
    private static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR
    };
    /**
     * Set once the running permissions have been asked for; cleared when they are granted.
     */
    public static boolean permissionRequested = false;
    /**
     * Set when the denied dialog sent the user to the app's settings page.
     */
    public static boolean settingsOpened = false;
    private static AlertDialog permissionDialog;

    private static boolean isGranted(Context context, String name) {
        return permission.PermissionUtils.checkPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both calendar permissions, with their app ops, must be granted.
     */
    public static boolean hasCalendarPermission() {
        Context context = NotesApplication.getInstance();
        for (String calendarPermission : CALENDAR_PERMISSIONS) {
            if (!isGranted(context, calendarPermission)) {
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

    /**
     * From API 33 pictures are read with the media permission, before that with both storage
     * permissions.
     */
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    public static boolean hasStoragePermission(Context context) {
        for (String storagePermission : storagePermissions()) {
            if (!isGranted(context, storagePermission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String name) {
        return isGranted(context, name);
    }

    /**
     * True when the permission is held. Otherwise the user is asked with the given request code,
     * and false is returned; the answer comes to the activity's onRequestPermissionsResult.
     */
    private static boolean requestPermission(Activity activity, String name, int requestCode) {
        if (isGranted(activity, name)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{name}, requestCode);
        return false;
    }

    /**
     * Storage (pictures from API 33), request code 126.
     */
    public static boolean requestStoragePermission(Activity activity) {
        if (hasStoragePermission(activity)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, storagePermissions(), 126);
        return false;
    }

    /**
     * Pictures on API 33 and later, request code 126 like storage.
     */
    public static boolean requestMediaImagesPermission(Activity activity) {
        return requestPermission(activity, Manifest.permission.READ_MEDIA_IMAGES, 126);
    }

    public static boolean requestReadPhoneStatePermission(Activity activity) {
        return requestPermission(activity, Manifest.permission.READ_PHONE_STATE, 127);
    }

    public static boolean requestCallPhonePermission(Activity activity) {
        return requestPermission(activity, Manifest.permission.CALL_PHONE, 128);
    }

    /**
     * The microphone, request code 131.
     */
    public static boolean requestRecordAudioPermission(Activity activity) {
        return requestPermission(activity, Manifest.permission.RECORD_AUDIO, 131);
    }

    /**
     * Speech input needs the microphone. When it is missing, the user is asked (request code 131)
     * only if request is true; false is returned either way.
     */
    public static boolean checkAndRequestPermissions(Activity activity, boolean request) {
        if (isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            return true;
        }
        if (request) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 131);
        }
        return false;
    }

    /**
     * Asks once for what the editor needs to run, the storage permission (request code 126).
     */
    public static void requestRunningPermissions(Activity activity) {
        if (permissionRequested || hasStoragePermission(activity)) {
            return;
        }
        permissionRequested = true;
        ActivityCompat.requestPermissions(activity, storagePermissions(), 126);
    }

    /**
     * Reminders are shown as notifications, which from API 33 need a runtime permission. True when
     * a reminder may be set now; otherwise the user is asked (request code 132) and false is
     * returned.
     */
    public static boolean isPermissionRequestAllowed(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || isGranted(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 132);
        return false;
    }

    /**
     * True while the app is pinned to the screen (lock task mode).
     */
    public static boolean isInLockTaskMode() {
        ActivityManager activityManager = (ActivityManager) NotesApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null
                && activityManager.getLockTaskModeState() != ActivityManager.LOCK_TASK_MODE_NONE;
    }

    /**
     * Tells the user which permission was refused and offers the app's settings page. Only one
     * such dialog is shown at a time.
     */
    public static void showPermissionDeniedDialog(final Activity activity, int type) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        dismissPermissionDialogForActivity();
        int labelId;
        switch (type) {
            case 1:
            case 2:
                labelId = R.string.phone_permission;
                break;
            case 3:
                labelId = R.string.calendar_permission;
                break;
            default:
                labelId = R.string.phone_storage;
                break;
        }
        String message = type == 4 ? activity.getString(R.string.dialog_need_notification_allow)
                : activity.getString(R.string.permission_content, activity.getString(labelId));
        permissionDialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(message)
                .setPositiveButton(R.string.btn_setting_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        try {
                            activity.startActivity(intent);
                            settingsOpened = true;
                        } catch (Exception e) {
                            LogUtils.error(TAG, "open settings failed, " + e);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        permissionDialog.show();
    }

    /**
     * Closes the denied dialog, if one is showing, when its activity goes away.
     */
    public static void dismissPermissionDialogForActivity() {
        if (permissionDialog != null) {
            try {
                if (permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
            } catch (Exception e) {
                LogUtils.error(TAG, "dismiss permission dialog failed, " + e);
            }
            permissionDialog = null;
        }
    }
}

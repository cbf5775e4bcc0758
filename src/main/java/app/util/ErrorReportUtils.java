package app.util;

/**
 * Error reporting entry point. As with ReportUtils, nothing is sent anywhere here: the error is
 * written to the log.
 */
public class ErrorReportUtils {
    private static final String TAG = "ErrorReportUtils";

    public static void reportError(String eventId, int type, int level, String subEventId, String packageName,
                                   int reason, String message) {
        LogUtils.error(TAG, "reportError eventId=" + eventId + ", type=" + type + ", level=" + level
                + ", subEventId=" + subEventId + ", package=" + packageName + ", reason=" + reason + ", " + message);
    }
}

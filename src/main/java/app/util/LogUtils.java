/*
 * Logging front end that prefixes every tag with one of two fixed strings, one for the app and one
 * for the widget, and forwards to the platform logger. Verbose output and some widget debug output
 * are gated by a flag computed once at class load. A privileged debug path is gated by two system
 * properties checked on each call. The short-named methods near the end are plain aliases that
 * delegate to the longer ones.
 */
package app.util;

import android.os.Build;
import android.os.SystemProperties;

import vivo.util.VLog;

public class LogUtils {

    private static final String PREFIX = "BBKNotes-";

    private static final String WIDGET_PREFIX = "BBKNoteWidget-";

    public static final boolean isEngBuild = Build.TYPE.equals("eng");

    /**
     * Spaces are stripped before comparing, so a property value of "y e s" also enables logging.
     * The flag is fixed for the life of the process.
     */
    public static final boolean isLogCtrlEnabled =
            "yes".equals(SystemProperties.get("persist.sys.log.ctrl", "unknown").replace(" ", ""));

    static final boolean isLogEnabled = isEngBuild || isLogCtrlEnabled;

    /**
     * For example, tag "Foo" is logged as "BBKNotes-Foo".
     */
    public static void d(String tag, String msg) {
        VLog.d(PREFIX + tag, msg);
    }

    public static void d(String tag, String msg, Throwable throwable) {
        VLog.d(PREFIX + tag, msg, throwable);
    }

    public static void error(String tag, String msg) {
        VLog.e(PREFIX + tag, msg);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        VLog.e(PREFIX + tag, msg, throwable);
    }

    public static void info(String tag, String msg) {
        VLog.i(PREFIX + tag, msg);
    }

    public static void verboseIfEnabled(String tag, String msg) {
        if (isLogEnabled) {
            VLog.v(PREFIX + tag, msg);
        }
    }

    /**
     * Logs only when the boolean property is true and the root property, with spaces removed,
     * equals "1". Both properties are reread on every call.
     */
    public static void debugPrivileged(String tag, String msg) {
        if (SystemProperties.getBoolean("bbk.note.bill.log.priv", false)
                && "1".equals(SystemProperties.get("persist.sys.is_root", "unknown").replace(" ",
                        ""))) {
            VLog.d(PREFIX + tag, msg);
        }
    }

    /**
     * Unlike verboseIfEnabled, this logs unconditionally.
     */
    public static void verbose(String tag, String msg) {
        VLog.v(PREFIX + tag, msg);
    }

    public static void warn(String tag, String msg) {
        VLog.w(PREFIX + tag, msg);
    }

    public static void widgetDebug(String tag, String msg) {
        VLog.d(WIDGET_PREFIX + tag, msg);
    }

    public static void widgetDebugIfEnabled(String tag, String msg) {
        if (isLogEnabled) {
            VLog.d(WIDGET_PREFIX + tag, msg);
        }
    }

    public static void widgetError(String tag, String msg) {
        VLog.e(WIDGET_PREFIX + tag, msg);
    }

    public static void widgetErrorWithThrowable(String tag, String msg, Throwable throwable) {
        VLog.e(WIDGET_PREFIX + tag, msg, throwable);
    }
    /**
     * The aliases below add nothing of their own; each forwards unchanged, so any change of
     * behaviour belongs in the target method.
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void debugWithoutProguard(String tag, String msg) {
        d(tag, msg);
    }

    public static void dp(String tag, String msg) {
        debugPrivileged(tag, msg);
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void exception(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void logException(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }

    public static void ex(String tag, String msg, Throwable throwable) {
        errorWithThrowable(tag, msg, throwable);
    }
}

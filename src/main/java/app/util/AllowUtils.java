/*
 * Reports whether the scanner app may be used. That app must have a version code of at least
 * 11003, and its "vivo.scan.suport.singledoc" meta-data must be true.
 */
package app.util;

import com.vivo.notes.NotesApplication;

public class AllowUtils {
    public static boolean isScannerAllowed() {
        NotesApplication instance = NotesApplication.getInstance();
        int appVersionCode = NotesStaticUtils.getAppVersionCode(instance, "com.vivo.scanner");
        Object appMetaData = NotesStaticUtils.getAppMetaData(instance, "com.vivo.scanner", (String) null, "vivo.scan.suport.singledoc", 2);
        // Missing meta-data counts as false, so the Boolean cast below sees a value.
        if (appMetaData == null) {
            appMetaData = Boolean.FALSE;
        }
        if (appVersionCode < 11003 || !((Boolean) appMetaData).booleanValue()) {
            LogUtils.debug("AllowUtils", "-forbiddenScanner()-");
            return false;
        }
        LogUtils.debug("AllowUtils", "-allowScanner()-");
        return true;
    }
}

/*
 * Named reporting calls pass a fixed, pipe-separated event id with the error flag false. The
 * no-argument ones go to trackEventRaw, and the map ones go to trackEventWithParams with their map
 * as the parameters. Callers can therefore use the named methods without knowing the id strings.
 */
package app.util;

import java.util.Map;

/**
 * Event reporting entry points; the reporting itself does nothing here
 */
public class ReportUtils {
    public static void flushEvents() {
    }

    public static void reportCode(int errCode, String errMessage) {
    }

    public static String getErrorMessage(Exception e) {
        return "";
    }

    public static void trackEvent029() {
        trackEventRaw("029|001|48|040", false);
    }

    public static void trackEvent030003() {
        trackEventRaw("030|003|01|040", false);
    }

    public static void trackEvent030002() {
        trackEventRaw("030|002|01|040", false);
    }

    public static void trackEventWithParams(String eventId, boolean error, Map<String, String> paramMap) {
    }

    /**
     * The caller's map is handed on unchanged as the event parameters.
     */
    public static void trackEventWithExtras00003(Map<String, String> videoTuple) {
        trackEventWithParams("00003|040", false, videoTuple);
    }

    public static void trackEventWithExtras00007(Map<String, String> cameraTuple) {
        trackEventWithParams("00007|040", false, cameraTuple);
    }

    /**
     * These alternative signatures are not called by any wrapper in this class.
     */
    public static void trackEventWithParamsAlt(String eventId, boolean error, Map<String, String> paramMap) {
    }

    public static void trackEventVarargs(String eventId, boolean error, String... paramKvs) {
    }

    public static void trackEvent028() {
        trackEventRaw("028|001|48|040", false);
    }

    public static void trackEvent028Alt() {
        trackEventRaw("028|001|01|040", false);
    }

    public static void trackEventRaw(String eventId, boolean error) {
    }
}

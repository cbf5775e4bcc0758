/*
 * A single logging hook whose body is empty, so calls record nothing.
 */
package app.util;

public class TraceLogger {
    public static void logEvent(String context, String eventName) {
    }

}

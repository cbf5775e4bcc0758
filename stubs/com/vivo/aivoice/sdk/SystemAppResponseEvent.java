package com.vivo.aivoice.sdk;

import java.util.Map;

/**
 * Stand-in for the voice assistant SDK's response event, serialised to JSON by the app: the
 * result ("success"/"failure"), a message, the command's payload, two ids and the sending package.
 * Field names are the stand-in's own, taken from how the app fills them.
 */
public class SystemAppResponseEvent {
    private final String result;
    private final String message;
    private final Map<String, String> payload;
    private final String sessionId;
    private final String requestId;
    private final String packageName;

    public SystemAppResponseEvent(String result, String message, Map<String, String> payload,
                                  String sessionId, String requestId, String packageName) {
        this.result = result;
        this.message = message;
        this.payload = payload;
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.packageName = packageName;
    }
}

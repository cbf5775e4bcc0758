package com.vivo.aivoice.sdk.command;

import java.util.Map;

/**
 * Stand-in for the voice assistant SDK's command, read by Gson from the command JSON: its
 * "intent" name and its "payload" map (keys such as content, keyword, alarm, channel, share_to).
 */
public class SystemIntentCommand {
    private String intent;
    private Map<String, String> payload;

    public Map<String, String> getPayload() {
        return payload;
    }
}

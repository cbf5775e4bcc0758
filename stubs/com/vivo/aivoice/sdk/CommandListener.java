package com.vivo.aivoice.sdk;

/** Stand-in for the voice assistant SDK's command listener: receives a voice command as JSON text. */
public interface CommandListener {
    void handleCommand(String command);
}

package com.vivo.aivoice.sdk;

import android.util.Log;

/**
 * Stand-in for the voice assistant SDK's entry point: keeps the app's command listener and gives
 * the API the app reports results through. With no voice assistant behind the stand-in, reported
 * events are logged and go no further.
 */
public final class AiInterfaceModel {
    private static final String TAG = "AiInterfaceModel";
    private static final AivoiceManagerApi API = new AivoiceManagerApi();
    private static volatile CommandListener commandListener;

    private AiInterfaceModel() {
    }

    /** The listener voice commands are delivered to. */
    public static void setmCommandListener(CommandListener listener) {
        commandListener = listener;
    }

    public static AivoiceManagerApi getmAivoiceManagerApi() {
        return API;
    }

    /** Channel back to the voice assistant. */
    public static final class AivoiceManagerApi {
        private AivoiceManagerApi() {
        }

        /** Sends a response event (JSON) to the assistant; the stand-in logs it. */
        public void onEvent(String event) {
            Log.i(TAG, "voice event (no assistant connected): " + event);
        }
    }
}

package android.media;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone maker's audio-feature channel (framework): an app registers a callback
 * for a feature key (e.g. "get_mode") and the maker's audio service sends it text reports. The
 * stand-in has no such service behind it: it keeps registrations, and no reports arrive.
 */
public class AudioFeatures {
    private final List<AudioFeatureCallback> callbacks = new ArrayList<>();

    public AudioFeatures(Context context, String key, Object extra) {
    }

    public void registerAudioFeatureCallback(AudioFeatureCallback callback, String key, Object extra) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public void unregisterAudioFeatureCallback(AudioFeatureCallback callback, String key, Object extra) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /** Receives the service's text report for the feature key it was made for. */
    public abstract static class AudioFeatureCallback {
        public AudioFeatureCallback(Context context, String key, Object extra) {
        }

        /** Handles a report; returns the reply for the service (the base has none: null). */
        public String onCallback(String data, Object extra) {
            return null;
        }
    }
}

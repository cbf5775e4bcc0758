package com.vivo.notes.recorder;

import java.lang.reflect.Field;

import app.recorder.RecordPlaybackManager;
import app.util.FileUtils;

/** Process-wide recorder state a fresh process starts without: no recorder, idle manager, this test's file paths. */
public final class RecorderTestSupport {
    private RecorderTestSupport() {
    }

    public static void reset() throws Exception {
        set(FileUtils.class, "instance", null);
        set(RecorderService.class, "recorder", null);
        set(RecorderService.class, "recorderState", 0);
        set(RecordPlaybackManager.class, "state", 0);
        set(RecordPlaybackManager.class, "sampleLength", 0);
    }

    private static void set(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}

/*
 * Holds one process-wide speech helper, created lazily, that keeps a SpeechCallback and reads the
 * speech_preferences store to tell whether recordings are kept.
 */
package app.editor;

import android.content.Context;

import com.vivo.notes.NotesApplication;

import app.util.LogUtils;
import app.util.NotesUtils;

public class NotesSpeechHelper {
    public interface SpeechCallback {
    }

    private static volatile NotesSpeechHelper instance = null;

    private Context context;

    private StringBuilder partialText = new StringBuilder();

    private StringBuilder finalText = new StringBuilder();

    private SpeechCallback callback;

    private boolean listening = false;

    private boolean ready = false;

    private boolean recognizerReady = false;

    private NotesSpeechHelper() {
        context = NotesApplication.getInstance();
    }

    /**
     * Double-checked locking: the volatile field makes the second check see a fully built
     * instance, so only one is ever created.
     */
    public static NotesSpeechHelper getInstance() {
        if (instance == null) {
            synchronized (NotesSpeechHelper.class) {
                if (instance == null) {
                    instance = new NotesSpeechHelper();
                }
            }
        }
        return instance;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Both flags must be true.
     */
    public boolean isReady() {
        return ready && recognizerReady;
    }

    /**
     * A missing key counts as false.
     */
    public boolean isStoreEnabled() {
        // 记录是否保留录音文件
        return NotesUtils.getPrefs(context, "speech_preferences").getBoolean("speech_store_enable", false);
    }

    /**
     * Drops the callback; setCallBacks replaces it with a new one.
     */
    public void clearCallback() {
        callback = null;
    }

    public void setCallBacks(SpeechCallback call) {
        LogUtils.info("NotesSpeechHelper", "---setCallBacks---");
        callback = call;
    }

    public void start() {
    }

    public void onResult(String msg) {
    }

    public int getRecognizerState() {
        return 0;
    }

    public void cancel() {
    }

    public void stop() {
    }

    public void release() {
    }
}

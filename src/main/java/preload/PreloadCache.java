package preload;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import app.util.LogUtils;

/**
 * Views inflated ahead of time, kept by name until a screen asks for them. Each preloaded view is
 * handed out once; later requests inflate a new view.
 */
public class PreloadCache {
    private static final String TAG = "PreloadCache";
    private static PreloadCache instance;
    private final HashMap<String, PreloadItem> items = new HashMap<>();

    public static synchronized PreloadCache getInstance() {
        if (instance == null) {
            instance = new PreloadCache();
        }
        return instance;
    }

    /**
     * Inflates the item's layout now. A failure is only logged, and obtain then inflates as usual.
     */
    public synchronized void preload(Context context, PreloadItem item) {
        try {
            View view = LayoutInflater.from(context).inflate(item.getLayoutId(), item.getParent(), false);
            item.setView(view);
            item.setPreloaded(true);
            items.put(item.getName(), item);
        } catch (Exception e) {
            LogUtils.error(TAG, "preload " + item.getName() + " failed, " + e);
        }
    }

    /**
     * The preloaded view of that name, moved onto the given context, or a newly inflated one when
     * none is left.
     */
    public synchronized View obtain(Context context, int layoutId, ViewGroup parent, String name, LayoutInflater inflater) {
        PreloadItem item = items.get(name);
        if (item != null && item.isPreloaded() && !item.isConsumed() && item.getView() != null) {
            View view = item.getView();
            item.setConsumed(true);
            item.setView(null);
            if (view.getContext() instanceof MutableContextWrapper) {
                ((MutableContextWrapper) view.getContext()).setBaseContext(context);
            }
            return view;
        }
        return inflater.inflate(layoutId, parent, false);
    }
}

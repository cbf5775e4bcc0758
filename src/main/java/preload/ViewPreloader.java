/*
 * Maps a fixed set of layout names to resource ids and routes view requests through the shared
 * PreloadCache. preloadViews builds one PreloadItem for each mapped name and hands it to the cache
 * with a MutableContextWrapper around the application context. obtainView looks up a name's id and
 * asks the cache for the view.
 */
package preload;

import android.content.Context;
import android.content.MutableContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import java.util.HashMap;

public class ViewPreloader {
    public static View obtainView(Context context, ViewGroup parent, String name, LayoutInflater inflater){
        PreloadCache cache = PreloadCache.getInstance();
        // The map value is unboxed here, so a name missing from LayoutIdMap throws
        // NullPointerException before the cache is reached.
        int layoutId = LayoutIdMap.layoutIds.get(name);
        return cache.obtain(context, layoutId, parent, name,inflater);
    }

    public static void preloadViews(){
        Context context = new MutableContextWrapper(NotesApplication.getInstance().getApplicationContext());
        for(String name : LayoutIdMap.layoutIds.keySet()){
            PreloadItem item = new PreloadItem(name, LayoutIdMap.layoutIds.get(name));
            PreloadCache.getInstance().preload(context, item);
        }
    }

    public static class LayoutIdMap {
        public static HashMap<String, Integer> layoutIds = new HashMap<>();
        static {
            layoutIds.put("quick_entry_bar_header_view", R.layout.quick_entry_bar_header_view);
            layoutIds.put("stick_top_header_view", R.layout.stick_top_header_view);
            layoutIds.put("stick_top_header_bill_view", R.layout.stick_top_header_bill_view);
        }
    }
}

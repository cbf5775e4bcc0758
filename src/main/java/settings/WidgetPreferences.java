/*
 * Lazily created singleton that keeps per-widget settings in three preference files: a note id for
 * each widget, a color name for each widget, and an upgrade map from string keys to ints. Widget
 * ids are stored as string keys and parsed back to ints on read. The note and upgrade saves clear
 * their file and commit synchronously. The color save merges into existing entries, and
 * applyNoteMap merges and writes asynchronously.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.vivo.notes.appwidget.WidgetNoteDataManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.util.NotesUtils;

public final class WidgetPreferences {
    private static volatile WidgetPreferences instance;
    private Context context;

    private WidgetPreferences(Context context){
        this.context=context;
    }

    public static WidgetPreferences getInstance(Context context){
        if(instance==null){
            // Locks on WidgetNoteDataManager's class object, not this class. The context from the
            // first call is kept for every later caller.
            synchronized (WidgetNoteDataManager.class){
                if(instance==null){
                    instance=new WidgetPreferences(context);
                }
            }
        }
        return instance;
    }

    public SparseArray<Boolean> getBlackFlags() {
        SparseArray<Boolean> blackFlags = new SparseArray<>();
        SharedPreferences widgetColorPreference = NotesUtils.getPrefs(context, "widgetColorPreference");
        Iterator<String> iterator;
        Map<String, ?> entries = widgetColorPreference.getAll();
        iterator = entries.keySet().iterator();
        while (iterator.hasNext()) {
            String appWidgetId = iterator.next();
            Object isBlack = entries.get(appWidgetId);
            // Each key must be an integer string or parseInt throws. A value maps to true only
            // when it equals the string "black"; any other color or non-string gives false.
            blackFlags.put(Integer.parseInt(appWidgetId), "black".equals(isBlack));
        }
        return blackFlags;
    }


    public ConcurrentHashMap<Integer, Integer> getNoteMap() {
        Map<String, ?> entries = NotesUtils.getPrefs(context, "widgetNotePreference").getAll();
        Iterator<String> iterator = entries.keySet().iterator();
        ConcurrentHashMap<Integer, Integer> mNoteMap = new ConcurrentHashMap<>();
        String appWidgetId;
        int folderId;
        while (iterator.hasNext()) {
            appWidgetId = iterator.next();
            // The cast expects every entry to have been written as an int, as saveNoteMap and
            // applyNoteMap do; any other type throws ClassCastException.
            folderId = (Integer) entries.get(appWidgetId);
            mNoteMap.put(Integer.parseInt(appWidgetId),folderId);
        }
        return mNoteMap;
    }

    public HashMap<String, Integer> getUpgradeMap() {
        // The unchecked cast treats every value as Integer; a value of another type fails only
        // when it is read as one.
        return (HashMap<String, Integer>) NotesUtils.getPrefs(context, "widgetUpgradePreference").getAll();
    }

    public void saveNoteMap(Map<Integer, Integer> noteMap){
        SharedPreferences.Editor editor = NotesUtils.getPrefs(context, "widgetNotePreference").edit();
        // Clearing first leaves the file holding exactly noteMap's entries; an empty map leaves
        // the file empty.
        editor.clear();
        for (Integer key : noteMap.keySet()) {
            editor.putInt(String.valueOf(key), noteMap.get(key));
        }
        editor.commit();
    }

    public void saveUpgradeMap(HashMap<String,Integer> upgradeMap){
        SharedPreferences.Editor editor = NotesUtils.getPrefs(context, "widgetUpgradePreference").edit();
        editor.clear();
        Set<String> keySet = upgradeMap.keySet();
        for (String key : keySet) {
            editor.putInt(key, upgradeMap.get(key));
        }
        editor.commit();
    }

    public void saveColorMap(HashMap<Integer, String> colorMap){
        SharedPreferences.Editor editor =  NotesUtils.getPrefs(context, "widgetColorPreference").edit();
        // Nothing is cleared, so widgets missing from colorMap keep their stored color.
        for (Integer key : colorMap.keySet()) {
            editor.putString(String.valueOf(key), colorMap.get(key));
        }
        editor.commit();
    }

    /**
     * Unlike saveNoteMap, this keeps old entries and does not wait: apply updates memory at once
     * and writes to disk in the background.
     */
    public void applyNoteMap(Map<Integer, Integer> noteMap){
        SharedPreferences.Editor editor =  NotesUtils.getPrefs(context, "widgetNotePreference").edit();
        for (Integer key : noteMap.keySet()) {
            editor.putInt(String.valueOf(key), noteMap.get(key));
        }
        editor.apply();
    }
}

/*
 * Renders the five-button quick-entry widget, where each button opens EditWidget with a different
 * operation code. Color broadcasts carry a map from widget id to style. handleColorChanged saves
 * that map to preferences, records a black flag for each widget in the static blackWidgetFlags,
 * and rebroadcasts a force-update for the affected ids. onReceive routes that force-update to
 * forceUpdateWidgets, which splits the ids by flag and pushes one shared RemoteViews per style
 * group.
 */
package com.vivo.notes.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RemoteViews;

import com.vivo.notes.EditWidget;
import com.vivo.notes.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;

public class FastEntranceAppWidgetProvider extends AppWidgetProvider {

    /**
     * Static, so it outlives individual receiver instances within the process. It is keyed by
     * widget id, and a missing entry means not black. In this class it is filled only by
     * handleColorChanged.
     */
    static final SparseArray<Boolean> blackWidgetFlags = new SparseArray<Boolean>();
    private static final String TAG = "FastEntranceAppWidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Returns early for a null or empty array, so the logging loop below is only guarded
        // against null.
        forceUpdateWidgets(context, appWidgetIds);
        if (appWidgetIds != null) {
            for (int i = 0; i < appWidgetIds.length; i++) {
                LogUtils.info(TAG, "onUpdate,appwidgetId = " + appWidgetIds[i]);
            }
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
    /**
     * 构建远程视图，负责更新方法.
     */
    private RemoteViews createRemoteViews(Context context, boolean isBlackStype) {
        LogUtils.widgetDebugIfEnabled(TAG, "getAndSetRemoteViews() isBlack: " + isBlackStype);
        RemoteViews updateView = new RemoteViews(context.getPackageName(),
                (NotesStaticUtils.isSpecialApi33Enabled() && !isBlackStype) ? R.layout.fast_entrance_widget_white : R.layout.fast_entrance_widget);

        updateView.setImageViewResource(R.id.textentrance, (NotesStaticUtils.isSpecialApi33Enabled() && !isBlackStype) ? R.drawable.textentrance_white : R.drawable.textentrance);
        updateView.setImageViewResource(R.id.plantentrance, (NotesStaticUtils.isSpecialApi33Enabled() && !isBlackStype) ? R.drawable.plantentrance_white : R.drawable.plantentrance);
        updateView.setImageViewResource(R.id.multientrance, (NotesStaticUtils.isSpecialApi33Enabled() && !isBlackStype) ? R.drawable.multientrance_white : R.drawable.multientrance);
        updateView.setImageViewResource(R.id.soundentrance, (NotesStaticUtils.isSpecialApi33Enabled() && !isBlackStype) ? R.drawable.soundentrance_white : R.drawable.soundentrance);
        updateView.setImageViewResource(R.id.checkentrance, (NotesStaticUtils.isSpecialApi33Enabled() && !isBlackStype) ? R.drawable.checkentrance_white : R.drawable.checkentrance);

        Intent noteEntranceIntent = new Intent(context, EditWidget.class);
        // NEW_TASK is needed to start an activity from a widget click; combined with CLEAR_TASK it
        // replaces any existing task of that activity.
        noteEntranceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Operations 1 to 5 go to the text, plan, multi, sound and check buttons, in that order.
        noteEntranceIntent.putExtra("operation", 1);
        noteEntranceIntent.putExtra("come_from", "noteswidget");
        PendingIntent noteEntracnePendingIntent = NotesStaticUtils.getPendingIntent(1, context, 0, noteEntranceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent planEntranceIntent = new Intent(context, EditWidget.class);
        planEntranceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        planEntranceIntent.putExtra("operation", 2);
        planEntranceIntent.putExtra("come_from", "noteswidget");
        PendingIntent planNoteEntracnePendingIntent = NotesStaticUtils.getPendingIntent(1, context, 1, planEntranceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent multiEntranceIntent = new Intent(context, EditWidget.class);
        multiEntranceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        multiEntranceIntent.putExtra("operation", 3);
        multiEntranceIntent.putExtra("come_from", "noteswidget");

        PendingIntent multiNoteEntracnePendingIntent = NotesStaticUtils.getPendingIntent(1, context, 2, multiEntranceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent audioEntranceIntent = new Intent(context, EditWidget.class);
        audioEntranceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        audioEntranceIntent.putExtra("operation", 4);
        audioEntranceIntent.putExtra("come_from", "noteswidget");
        PendingIntent audioNoteEntracnePendingIntent = NotesStaticUtils.getPendingIntent(1, context, 3, audioEntranceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Intent checkEntranceIntent = new Intent(context, EditWidget.class);
        checkEntranceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        checkEntranceIntent.putExtra("operation", 5);
        checkEntranceIntent.putExtra("come_from", "noteswidget");
        PendingIntent checkNoteEntrancePendingIntent = NotesStaticUtils.getPendingIntent(1, context, 4, checkEntranceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        updateView.setOnClickPendingIntent(R.id.textentrance, noteEntracnePendingIntent);
        updateView.setOnClickPendingIntent(R.id.plantentrance, planNoteEntracnePendingIntent);
        updateView.setOnClickPendingIntent(R.id.multientrance, multiNoteEntracnePendingIntent);
        updateView.setOnClickPendingIntent(R.id.soundentrance, audioNoteEntracnePendingIntent);
        updateView.setOnClickPendingIntent(R.id.checkentrance, checkNoteEntrancePendingIntent);

        return updateView;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard update actions first; the custom actions are
        // handled afterwards.
        super.onReceive(context, intent);
        String action = intent.getAction();
        LogUtils.info(TAG, "onReceive,action = " + action);
        if ("com.widget.color.changed".equals(action)) {
            handleColorChanged(context, intent);
        }

        // Sent by sendForceUpdate. A missing extras bundle ends handling, and a missing or empty
        // id array is caught in forceUpdateWidgets.
        if ("com.vivo.notes.action.force.update".equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            int[] ids = extras.getIntArray("updateAppWidgetIds");
            forceUpdateWidgets(context, ids);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize rebuilds only the affected widget.
        onUpdate(context, appWidgetManager, new int[]{appWidgetId});
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LogUtils.info(TAG, "onDeleted.......appWidgetIds==null:" + (appWidgetIds == null));
        WidgetNoteDataManager.getInstance(context).removeDeletedWidgets(appWidgetIds);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    /**
     * 处理后台换色广播
     *
     * @param context
     * @param intent
     */
    private void handleColorChanged(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.widget.color.changed".equals(action)) {
            ComponentName thisWidget = new ComponentName(context, getClass());
            int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(thisWidget);
            HashMap<Integer, String> colors = (HashMap) intent.getSerializableExtra("colors");

            if (colors == null) {
                return;
            }
            /**
             * 保存参数
             */
            saveColors(context, colors);
            List<Integer> ids = new ArrayList<Integer>();
            for (int i = 0; i < appWidgetIds.length; i++) {
                int appWidgetId = appWidgetIds[i];

                boolean containsKey = colors.containsKey(appWidgetId);
                String mapStyle = colors.get(appWidgetId);

                if (containsKey && mapStyle != null) {
                    String style = mapStyle;
                    if (style != null) {
                        boolean isBlack = "black".equals(style);
                        blackWidgetFlags.put(appWidgetId, isBlack);
                        ids.add(appWidgetId);
                    }
                }
            }
            int[] updateAppWidgetIds = new int[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                updateAppWidgetIds[i] = ids.get(i).intValue();
            }
            LogUtils.info(TAG, "doubletimezone ids is " + Arrays.toString(appWidgetIds) + " recolor ids is " + colors
                    + "recolor doubletimezone ids is " + Arrays.toString(updateAppWidgetIds));

            // The refresh goes out as a broadcast to this provider, so forceUpdateWidgets runs in
            // a later onReceive instead of this one.
            sendForceUpdate(context, updateAppWidgetIds);
        }
    }

    /**
     * 保存小部件换色参数.
     *
     * @param context
     * @param colors
     */
    public static void saveColors(Context context, HashMap<Integer, String> colors) {
        SharedPreferences.Editor editor = NotesUtils.getPrefs(context, "colorPreference").edit();
        Iterator<Integer> iterator = colors.keySet().iterator();
        while (iterator.hasNext()) {
            Integer key = iterator.next();
            editor.putString(String.valueOf(key), colors.get(key));
        }
        editor.commit();
    }

    /**
     * Returns the live shared array itself, so callers see and change the same flags.
     */
    public static SparseArray<Boolean> getBlackWidgetFlags() {
        return blackWidgetFlags;
    }

    /**
     * An explicit intent aimed at this class, so the broadcast reaches only this provider's
     * onReceive.
     */
    public static void sendForceUpdate(Context context, int[] appWidgetIds) {
        Intent intent = new Intent(context, FastEntranceAppWidgetProvider.class);
        intent.setAction("com.vivo.notes.action.force.update");
        intent.putExtra("updateAppWidgetIds", appWidgetIds);
        context.sendBroadcast(intent);
    }

    /**
     * Builds at most two RemoteViews, however many ids are given. Example: ids [3, 4, 8] with only
     * 4 flagged black produces updateAppWidget([4]) with the black views and updateAppWidget([3,
     * 8]) with the other views.
     */
    public void forceUpdateWidgets(Context context, int[] appWidgetIds) {
        if (appWidgetIds == null || appWidgetIds.length == 0) {
            LogUtils.info(TAG, "update  widgetIds = null,or length = 0,so return!");
            return;
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

        LogUtils.info(TAG, "update FastEntranceWidget start widgetIds.size =" + appWidgetIds.length);
        long startTime = System.currentTimeMillis();
        SparseArray<Boolean> widgetBlackFlag = getBlackWidgetFlags();
        List<Integer> blackWidgets = new ArrayList<Integer>();
        List<Integer> whiteWidgets = new ArrayList<Integer>();
        for (int id : appWidgetIds) {
            LogUtils.info(TAG, "update FastEntranceWidget widgetid is：" + id + ";");
            // An id with no flag counts as not black.
            boolean isBlack = widgetBlackFlag.get(id) == null ? false : widgetBlackFlag.get(id).booleanValue();
            if (isBlack) {
                blackWidgets.add(id);
            } else {
                whiteWidgets.add(id);
            }
        }
        if (blackWidgets.size() > 0) {
            RemoteViews views = createRemoteViews(context, true);
            int[] ids = new int[blackWidgets.size()];
            for (int i = 0; i < blackWidgets.size(); i++) {
                ids[i] = blackWidgets.get(i);
            }
            appWidgetManager.updateAppWidget(ids, views);
        }
        if (whiteWidgets.size() > 0) {
            RemoteViews views = createRemoteViews(context, false);
            int[] ids = new int[whiteWidgets.size()];
            for (int i = 0; i < whiteWidgets.size(); i++) {
                ids[i] = whiteWidgets.get(i);
            }
            appWidgetManager.updateAppWidget(ids, views);
        }
        long endTime = System.currentTimeMillis();

        LogUtils.info(TAG, "update FastEntranceWidget end....spendtime =  " + (endTime - startTime));
    }
}

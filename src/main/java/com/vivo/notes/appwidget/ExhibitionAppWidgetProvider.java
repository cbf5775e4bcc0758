/*
 * Drives the note-display home-screen widgets. System and app broadcasts arrive in onReceive and
 * the lifecycle callbacks, which bind widgets to notes and hand the work to the
 * WidgetNoteDataManager singleton. When note data changes, that manager calls back into the
 * WidgetCallbacks methods here. Each widget is a RemoteViews layout whose list is filled by
 * ExhibitionRemoteViewsService, keyed by widget id, and list taps come back as
 * NOTE_LIST_CLICK_ACTION broadcasts. Per-widget timestamps limit non-checklist refreshes to one
 * per 20 seconds.
 */
package com.vivo.notes.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import java.util.Arrays;
import java.util.HashMap;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

/**
 * Implements WidgetCallbacks so the data manager can push refreshes; the provider registers itself
 * through setCallbacks whenever the manager has no callbacks set, because Android may create a
 * fresh receiver instance for each broadcast.
 */
public class ExhibitionAppWidgetProvider extends AppWidgetProvider implements WidgetNoteDataManager.WidgetCallbacks {
    private static final String TAG = "ExhibitionAppWidgetProvider";
    /**
     * Action of the PendingIntent set on the add button and used as the list item template;
     * onReceive passes such intents to handleListClick.
     */
    private static final String NOTE_LIST_CLICK_ACTION = "com.vivo.notes.ExhibitionAppWidgetProvider.note.list.click";
    private static final String TIMEZONE_CHANGED = "android.intent.action.TIMEZONE_CHANGED";
    //获取泰历settings参数
    private static final String THAI_CALENDAR_SETTING = "android.settings.ACTION_THAI_CALENDAR_CHANGED";
    /**
     * Throttle window in milliseconds used by isUpdateFrequently.
     */
    private static final long UPDATE_TIME_DIFF = 20000;
    /**
     * Application context, set once by ensureContext; the callback methods get no Context argument
     * and rely on it.
     */
    private Context appContext;
    /**
     * 1 when the Thai calendar setting reads exactly "true", otherwise 0; the
     * THAI_CALENDAR_SETTING branch of onReceive passes it to the manager.
     */
    private int calendarFlag = 0;
    // 记录每个小部件最后更新时间
    private HashMap<Integer, Long> lastUpdateTimes = new HashMap<Integer, Long>();

    /**
     * 规范 context 使用方式，避免使用已销毁的 context
     */
    private void ensureContext(Context context) {
        // Only the first call sets appContext, and later calls keep it even when given a different
        // context. A null argument, as passed by the callback methods, falls back to the
        // NotesApplication singleton.
        if (appContext == null) {
            if (context != null) {
                appContext = context.getApplicationContext();
            } else {
                appContext = NotesApplication.getInstance();
            }
        }
    }

    /**
     * Returns false and stores currentTimeMillis when the widget's last update is more than 20 000
     * ms away in either direction. Otherwise it returns true and leaves the stored time unchanged.
     * An unseen widget counts as last updated at 0, so its first check passes. Example: stored 1
     * 000 and now 15 000 gives 14 000, which is not above 20 000, so true; now 25 000 gives 24
     * 000, so false and 25 000 is stored.
     */
    private boolean isUpdateFrequently(int widgetId, long currentTimeMillis) {
        Long lastUpdateTime = lastUpdateTimes.get(widgetId);
        long lastUpdateTimeMill = lastUpdateTime == null ? 0 : lastUpdateTime;

        Long aLong = lastUpdateTimes.get(widgetId);
        if (Math.abs(currentTimeMillis - lastUpdateTimeMill) > UPDATE_TIME_DIFF) {
            lastUpdateTimes.put(widgetId, currentTimeMillis);
            return false;
        }
        LogUtils.widgetDebug(TAG, "<isUpdateFrequently> widget:" + widgetId +
                " update frequently, last update time: " + lastUpdateTimeMill);
        return true;
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        LogUtils.widgetDebug(TAG, "onAppWidgetOptionsChanged.......");
        ensureContext(context);
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // Passes skipRecycleViewFactory true so the list service discards its cached factory for
        // this widget and builds a new one after a resize.
        updateWidgets(context, appWidgetManager, new int[]{appWidgetId}, true);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        LogUtils.widgetDebug(TAG, "onDeleted.......appWidgetIds==null:" + (appWidgetIds == null));
        ensureContext(context);
        // The manager drops its state for the removed ids; appContext is used in place of the
        // argument.
        WidgetNoteDataManager.getInstance(appContext).removeDeletedWidgets(appWidgetIds);
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        LogUtils.widgetDebug(TAG, "onDisabled.......");
        ensureContext(context);
        // No instances remain, so the per-widget throttle timestamps are discarded.
        lastUpdateTimes.clear();
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        LogUtils.widgetDebug(TAG, "onEnabled.......");
        ensureContext(context);
        WidgetNoteDataManager.getInstance(appContext).setCallbacks(this);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ensureContext(context);
        String action = intent.getAction();
        LogUtils.widgetDebug(TAG, "onReceive,action = " + action);
        // Runs on every broadcast, before the action is dispatched.
        WidgetNoteDataManager.getInstance(appContext).registerAppLockListener();
        if ("android.widget.action.WIDGET_UPDATE".equals(action) ||
                Intent.ACTION_LOCALE_CHANGED.equals(action) || TIMEZONE_CHANGED.equals(action)) {
            // A specific-widget update binds widgetId, which is -1 when the extra is missing, to a
            // note. It uses the id from the pending WidgetAddHelper task if one is queued, and the
            // most recently modified note otherwise.
            if (intent.getBooleanExtra("isUpdateSpecificWidget", false)) {
                int widgetId = intent.getIntExtra("widgetId", -1);
                WidgetAddHelper.AddedWidgetTask addedTask = WidgetAddHelper.getInstance().consumeAddedWidget();
                if (addedTask != null) {
                    WidgetNoteDataManager.getInstance(context).bindWidgetToNote(widgetId, addedTask.widgetId);
                    LogUtils.widgetDebug(TAG, "<onReceive> ACTION_WIDGET_UPDATE specific widgetId: "
                            + widgetId + ", noteId: " + addedTask.widgetId);
                } else {
                    WidgetNoteDataManager.getInstance(context).bindWidgetToNote(widgetId, WidgetAddHelper.getRecentModifiedNoteId(context));
                }
            }
            if (WidgetNoteDataManager.getInstance(appContext).getCallbacks() == null) {
                WidgetNoteDataManager.getInstance(appContext).setCallbacks(this);
            }
            // Pending checklist edits are applied through updateNoteDataByCheckList in place of a
            // plain refreshWidgets.
            if (WidgetNoteDataManager.getInstance(appContext).hasPendingUpdate()) {
                WidgetNoteDataManager.getInstance(appContext).updateNoteDataByCheckList();
            } else {
                WidgetNoteDataManager.getInstance(appContext).refreshWidgets();
            }
        } else if (THAI_CALENDAR_SETTING.equals(action)) {
            // A null or empty setting, or any value other than exactly "true", gives flag 0.
            String value = NotesApplication.getInstance().getUseThaiCalendarSettingsValue();
            if (TextUtils.isEmpty(value)) {
                calendarFlag = 0;
            } else {
                calendarFlag = value.equals("true") ? 1 : 0;
            }
            WidgetNoteDataManager.getInstance(appContext).setUseThaiCalendar(calendarFlag);
            WidgetNoteDataManager.getInstance(appContext).refreshWidgets();
        } else if ("com.widget.color.changed".equals(action)) {
            if (WidgetNoteDataManager.getInstance(appContext).getCallbacks() == null) {
                WidgetNoteDataManager.getInstance(appContext).setCallbacks(this);
            }
            if (WidgetNoteDataManager.getInstance(appContext) != null){
                WidgetNoteDataManager.getInstance(appContext).handleRecolorBroadcast(intent);
            }
        } else if (NOTE_LIST_CLICK_ACTION.equals(action)) {
            WidgetNoteDataManager.getInstance(appContext).handleListClick(intent);
        } else if ("com.vivo.notes.action.update.check.list".equals(action)) {
            // A missing int extra reads as 0 and a missing "check" reads as false. After the
            // manager records the toggle, only this widget's list is invalidated so that its
            // factory reloads.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                int position = extras.getInt("list_position");
                int noteId = extras.getInt("noteId");
                int widgetId = extras.getInt("widgetId");
                boolean check = extras.getBoolean("check");
                int startPos = extras.getInt("startPos");
                int endPos = extras.getInt("endPos");
                WidgetNoteDataManager.getInstance(appContext).updateNotesCheckList(noteId, widgetId, position, check, startPos, endPos);
                // 刷新特定的小部件
                AppWidgetManager.getInstance(appContext).notifyAppWidgetViewDataChanged(widgetId, R.id.listView);
            }
        } else if ("com.vivo.action.SOFTWARE_LOCK_LIST_CHANGE".equals(action) || "com.vivo.action.SOFTWARE_LOCK_LIST_CLEAR".equals(action)) {
            // A change to the lock list only ensures callbacks are registered here.
            if (WidgetNoteDataManager.getInstance(appContext).getCallbacks() == null) {
                WidgetNoteDataManager.getInstance(appContext).setCallbacks(this);
            }
        }

        // Runs after the custom handling so that the base class still dispatches the standard
        // widget actions to onUpdate and the other lifecycle methods.
        super.onReceive(context, intent);
    }

    @Override
    public void onRestored(final Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        LogUtils.widgetDebug(TAG, "onRestored.......");
        ensureContext(context);
        LogUtils.widgetDebug(TAG, "oldWidgetIds=" + Arrays.toString(oldWidgetIds) + ", newWidgetIds=" + Arrays.toString(newWidgetIds));
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // A regular update keeps the cached list factory.
        updateWidgets(context, appWidgetManager, appWidgetIds, false);
    }

    /**
     * Reads the Thai calendar flag, then builds and pushes the layout for each widget bound to a
     * note. The white layout is used when isSpecialApi33Enabled. Widgets whose note id is -1 are
     * skipped and keep their current views.
     */
    private void updateWidgets(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean skipRecycleViewFactory) {
        LogUtils.widgetDebug(TAG, "-----onUpdate-----");
        ensureContext(context);
        if (WidgetNoteDataManager.getInstance(appContext).getCallbacks() == null) {
            WidgetNoteDataManager.getInstance(appContext).setCallbacks(this);
        }
        String settingsParam = NotesApplication.getInstance().getUseThaiCalendarSettingsValue();
        if (TextUtils.isEmpty(settingsParam)) {
            calendarFlag = 0;
        } else {
            calendarFlag = settingsParam.equals("true") ? 1 : 0;
        }

        final int length = appWidgetIds.length;
        LogUtils.widgetDebug(TAG, "<onUpdate> appWidget length: " + length);
        LogUtils.widgetDebug(TAG, "<onUpdate> appWidgetIds: " + Arrays.toString(appWidgetIds));
        for (int i = 0; i < length; i++) {
            int widgetId = appWidgetIds[i];
            int noteId = WidgetNoteDataManager.getInstance(context).getNoteIdForWidget(widgetId);
            if (noteId == -1) {
                LogUtils.info(TAG, "onUpdate  noteId = -1");
                continue;
            }
            ComponentName thisWidget = new ComponentName(appContext, ExhibitionAppWidgetProvider.class);
            RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(),
                    (NotesStaticUtils.isSpecialApi33Enabled()) ? R.layout.exhibition_appwidget_white : R.layout.exhibition_appwidget);

            Intent serviceIntent = new Intent(appContext, ExhibitionRemoteViewsService.class);

            if (skipRecycleViewFactory) {
                // The extra is added only when true; the service reads false when it is absent.
                serviceIntent.putExtra("skip_recycle_view_factory", skipRecycleViewFactory);
            }
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // A per-widget type makes each service intent distinct under Intent.filterEquals, so
            // the system keeps a separate list factory for each widget instead of sharing one.
            serviceIntent.setType("com.vivo.notes.ExhibitionAppWidgetProvider.intent.type" + widgetId);
            remoteViews.setRemoteAdapter(R.id.listView, serviceIntent);
            Intent pendingIntent = new Intent(appContext, ExhibitionAppWidgetProvider.class);
            pendingIntent.setAction(NOTE_LIST_CLICK_ACTION);
            pendingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // Using widgetId as the request code keeps each widget's PendingIntent separate.
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
            PendingIntent pending = NotesStaticUtils.getPendingIntent
                    (2, appContext, widgetId, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.addButton, pending);
            // The same PendingIntent serves as the add button's click and as the template that
            // each list item fills in with its own extras.
            remoteViews.setPendingIntentTemplate(R.id.listView, pending);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Matches one iteration of updateWidgets, except that the intent type also appends
     * elapsedRealtime. Each call therefore produces an intent the service has not cached, which
     * forces a new list factory; photo widgets are rebuilt this way.
     */
    private void updateRemoteViews(Context context, int appwidgetId, AppWidgetManager mAppWidgetM) {
        LogUtils.widgetDebug(TAG, "-<updateRemoteViews>-, appwidgetId: " + appwidgetId);
        ensureContext(context);
        ComponentName thisWidget = new ComponentName(appContext, ExhibitionAppWidgetProvider.class);
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), (NotesStaticUtils.isSpecialApi33Enabled()) ? R.layout.exhibition_appwidget_white : R.layout.exhibition_appwidget);

        Intent serviceIntent = new Intent(appContext, ExhibitionRemoteViewsService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);
        serviceIntent.setType("com.vivo.notes.ExhibitionAppWidgetProvider.intent.type" + appwidgetId + SystemClock.elapsedRealtime());
        remoteViews.setRemoteAdapter(R.id.listView, serviceIntent);

        Intent pendingIntent = new Intent(appContext, ExhibitionAppWidgetProvider.class);
        pendingIntent.setAction(NOTE_LIST_CLICK_ACTION);
        pendingIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appwidgetId);
        PendingIntent pending = NotesStaticUtils.getPendingIntent(2, appContext, appwidgetId, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.addButton, pending);
        remoteViews.setPendingIntentTemplate(R.id.listView, pending);
        mAppWidgetM.updateAppWidget(appwidgetId, remoteViews);
    }

    @Override
    public void onWidgetStateChanged(int noteId, int widgetId) {
        // Keeps any earlier context, or takes the application singleton.
        ensureContext(null);
        LogUtils.widgetDebug(TAG, "onNoteUpdate widgetId: " + widgetId);

        AppWidgetManager mAppWidgetM = AppWidgetManager.getInstance(appContext);
        // Photo widgets get fully rebuilt views with a fresh adapter; all other widgets only have
        // their list data invalidated.
        if (WidgetNoteDataManager.getInstance(appContext).isWidgetHasPhoto(widgetId)) {
            updateRemoteViews(appContext, widgetId, mAppWidgetM);
        } else {
            mAppWidgetM.notifyAppWidgetViewDataChanged(widgetId, R.id.listView);
        }
    }

    /**
     * Refreshes every placed instance and stamps each one with the same time. An onWidgetsUpdated
     * call of a non-checklist type within the next 20 s therefore skips these widgets.
     */
    @Override
    public void onWidgetUpdate(int noteId) {
        ensureContext(null);
        // 刷新所有实例
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(appContext);
        ComponentName thisWidget = new ComponentName(appContext, ExhibitionAppWidgetProvider.class);

        int[] appWidgetIds = mAppWidgetManager.getAppWidgetIds(thisWidget);
        LogUtils.widgetDebug(TAG, "<onNoteUpdateAll> widgetIds: " + Arrays.toString(appWidgetIds));
        long currentTimeMillis = System.currentTimeMillis();
        int length = appWidgetIds.length;
        for (int i = 0; i < length; i++) {
            int widgetId = appWidgetIds[i];
            lastUpdateTimes.put(widgetId, currentTimeMillis);
            if (WidgetNoteDataManager.getInstance(appContext).isWidgetHasPhoto(widgetId)) {
                updateRemoteViews(appContext, widgetId, mAppWidgetManager);
            } else {
                mAppWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.listView);
            }
        }
    }

    @Override
    public void onWidgetsUpdated(int checkListUpdateType, int[] widgetIds) {
        ensureContext(null);
        if (widgetIds != null) {
            LogUtils.widgetDebug(TAG, "<onNoteUpdate> widgetIds.length: " + widgetIds.length);
            LogUtils.widgetDebug(TAG, "<onNoteUpdate> action: " + checkListUpdateType +
                    ", widgetIds: " + Arrays.toString(widgetIds));
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(appContext);
            long currentTimeMillis = System.currentTimeMillis();
            for (int i : widgetIds) {
                if (WidgetNoteDataManager.checkListUpdateType == checkListUpdateType) {
                    mAppWidgetManager.notifyAppWidgetViewDataChanged(i, R.id.listView);
                    continue;
                }
                if (isUpdateFrequently(i, currentTimeMillis)) {
                    continue;
                }
                if (WidgetNoteDataManager.getInstance(appContext).isWidgetHasPhoto(i)) {
                    updateRemoteViews(appContext, i, mAppWidgetManager);
                } else {
                    mAppWidgetManager.notifyAppWidgetViewDataChanged(i, R.id.listView);
                }
            }
        } else {
            LogUtils.widgetDebug(TAG, "<onNoteUpdate> int[] widgetIds = null!");
        }
    }
}

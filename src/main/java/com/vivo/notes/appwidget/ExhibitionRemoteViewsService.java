/*
 * Supplies the list items for the note widgets: onGetViewFactory creates an
 * ExhibitionRemoteViewsFactory for each bound intent. When ExhibitionAppWidgetProvider sets
 * skip_recycle_view_factory on a resize, onBind first evicts the cached factory.
 */
package com.vivo.notes.appwidget;

import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViewsService;

import app.util2.ReflectionUtils;

import java.util.HashMap;

import app.util.IntentExtras;
import app.util.LogUtils;

public class ExhibitionRemoteViewsService extends RemoteViewsService {
    private static final String TAG = "ExhibitionRemoteViewsService";

    @Override
    public void onCreate() {
        LogUtils.widgetDebug(TAG, "onCreate......");
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The base RemoteViewsService caches factories in its sRemoteViewFactories map, keyed by
        // the intent's FilterComparison. Removing the entry, reached by reflection, before
        // super.onBind makes the base class call onGetViewFactory again for this intent. Any
        // failure in that step is logged, and binding goes on with the cached factory.
        boolean skip = IntentExtras.getBooleanExtra(intent, "skip_recycle_view_factory", false);
        if (skip) {
            LogUtils.widgetDebug(TAG, "onBind: KEY_SKIP_RECYCLE_VIEW_FACTORY");
            try {
                // 移除缓存的 factory，使下次绑定重新创建
                HashMap viewFactories = (HashMap) ReflectionUtils.getFieldValue(this, "sRemoteViewFactories", RemoteViewsService.class);
                viewFactories.remove(new Intent.FilterComparison(intent));
            } catch (Throwable e) {
                LogUtils.widgetErrorWithThrowable(TAG, "onBind: ", e);
            }
        }
        LogUtils.widgetDebug(TAG, "onBind......");
        // A null binder is only logged and is returned unchanged.
        final IBinder binder = super.onBind(intent);
        if (binder == null){
            LogUtils.widgetDebug(TAG, "iBinder == null ,onBind failed!");
        }
        return binder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.widgetDebug(TAG, "onStartCommand......");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtils.widgetDebug(TAG, "onDestroy......");
        super.onDestroy();
    }

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        LogUtils.widgetDebug(TAG, "onGetViewFactory......");
        return new ExhibitionRemoteViewsFactory(this, intent);
    }
}

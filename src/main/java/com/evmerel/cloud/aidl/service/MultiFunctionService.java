/*
 * Bound Android Service whose binder forwards every execute request to each handler in
 * MultiFunctionAidlUtil's "other" listener list. onBind links a death recipient to that binder,
 * calls getHandlers so subclasses can fill the list, and returns the binder. When the death
 * recipient fires, it sends "serviceUnBind" to the interface stored in the singleton. onUnbind
 * only unlinks, while onDestroy also clears both fields and releases the singleton.
 */
package com.evmerel.cloud.aidl.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import app.aidl.MultiAidlCallBack;
import app.aidl.MultiFunctionAidl;
import app.aidl.MultiFunctionAidlUtil;

import app.fileshare.api.HandlerProvider;
import app.fileshare.api.RequestHandler;

import app.fileutil.BundleFactory;

import java.util.List;

import vivo.util.VLog;

/**
 * 服务端接收客户端对象的Service
 */
public abstract class MultiFunctionService extends Service implements HandlerProvider {

    private static final String TAG = "MultiFunctionService";

    /**
     * Requests without a callback are dropped, because every result is delivered through the
     * callback.
     */
    private IBinder binder = new MultiFunctionAidl.MultiFunctionAidlStub() {

        @Override
        public void execute(Bundle bundle, MultiAidlCallBack multiAidlCallBack) throws RemoteException {
            if (multiAidlCallBack == null) {
                VLog.d(TAG,  "The client did not register a callback");
                return;
            }
            VLog.d(TAG,  "methodName = " + bundle.getString("methodName"));
            List<RequestHandler> handlers = MultiFunctionAidlUtil.getInstance().getOtherListeners();
            // Only a null list yields a failure bundle with code -1. An empty list runs no handler
            // and sends nothing back.
            if (handlers == null) {
                VLog.d(TAG,
                        "The server side is not configured with the relevant functionality");
                multiAidlCallBack.onResult(BundleFactory.createFailureBundle(-1,
                        "The server side is not configured with the relevant functionality"));
            } else {
                for (RequestHandler handler : handlers) {
                    handler.handleRequest(bundle, multiAidlCallBack);
                }
            }
        }
    };

    /**
     * Runs when the linked binder dies and asks the stored remote interface to unbind.
     */
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        /**
         * 客户端进程死亡时通知其解绑服务
         */
        @Override
        public void binderDied() {
            MultiFunctionAidlUtil mAidlUtil = MultiFunctionAidlUtil.getInstance();
            MultiFunctionAidl aldeVoService = mAidlUtil.getAidl();
            if (aldeVoService == null) {
                VLog.d(TAG, "binderDied aldeVoService is null");
            } else {
                // This method name is the one case that AldeVoService.UnbindHandler acts on.
                Bundle serviceUnBindBundle = BundleFactory.createMethodNameBundle("serviceUnBind");
                try {
                    // The result is not needed, so the callback body is empty. Any exception from
                    // the call is only logged.
                    aldeVoService.execute(serviceUnBindBundle, new MultiAidlCallBack.MultiAidlCallBackStub() {
                        @Override
                        public void onResult(Bundle bundle) {

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    VLog.d(TAG, "serviceUnBind exception ", ex);
                }
            }
        }
    };

    /**
     * The null check covers calls made after release has cleared the binder.
     */
    private void unlinkBinder() {
        if (binder != null) {
            VLog.d(TAG, "unLinkToDeath");
            binder.unlinkToDeath(deathRecipient, 0);
        }
    }


    /**
     * Unlinks first, while the recipient is still set, and then drops both references.
     */
    public void release() {
        VLog.d(TAG, "release");
        unlinkBinder();
        deathRecipient = null;
        binder = null;
    }


    @Override
    public IBinder onBind(Intent intent) {
        try {
            // A linkToDeath failure is printed and binding continues without death notification.
            binder.linkToDeath(deathRecipient, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The returned list is discarded; the call is made for its side effect of registering
        // handlers in the singleton.
        getHandlers();
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        VLog.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        VLog.d(TAG, "onUnbind");
        unlinkBinder();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        VLog.d(TAG, "onDestroy");
        // The service's own references are released before the shared singleton.
        release();
        MultiFunctionAidlUtil.getInstance().release();
        super.onDestroy();
    }
}

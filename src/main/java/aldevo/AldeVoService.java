/*
 * Binder stub that passes each incoming execute call to every RequestHandler in the
 * MultiFunctionAidlUtil singleton's listener list. getHandlers hands a new UnbindHandler to
 * addListener and then reads that list back, so handler lookup happens on every request.
 * UnbindHandler reacts only to a "serviceUnBind" method name, by releasing the singleton.
 */
package aldevo;

import android.os.Bundle;

import app.aidl.MultiAidlCallBack;
import app.aidl.MultiFunctionAidl;
import app.aidl.MultiFunctionAidlUtil;
import app.fileshare.api.HandlerProvider;
import app.fileshare.api.RequestHandler;

import java.util.List;

import vivo.util.VLog;

/**
 * 服务端给客户端提供方法的Service
 */
public class AldeVoService extends MultiFunctionAidl.MultiFunctionAidlStub implements HandlerProvider {
    private static final String TAG = "AldeVoService";


    public AldeVoService() {
    }

    @Override
    public void execute(Bundle bundle, MultiAidlCallBack multiAidlCallBack) {
        // The handler list is fetched on each request rather than cached, so every call also runs
        // the registration in getHandlers.
        List<RequestHandler> handlers = getHandlers();
        // With no handlers the request is only logged and the callback is never invoked, so the
        // caller gets no result.
        if (handlers == null || handlers.size() == 0) {
            VLog.d(TAG, "the server does not provide the corresponding method");
        } else {
            for (RequestHandler handler : handlers) {
                handler.handleRequest(bundle, multiAidlCallBack);
            }
        }
    }

    @Override
    public List<RequestHandler> getHandlers() {
        MultiFunctionAidlUtil.getInstance().addListener(new UnbindHandler());
        return MultiFunctionAidlUtil.getInstance().getListeners();
    }

    /**
     * Handler that recognises a single method name and ignores all others apart from a log line.
     */
    public static class UnbindHandler implements RequestHandler {

        private void releaseService(Bundle bundle, MultiAidlCallBack multiAidlCallBack) {
            try {
                VLog.d(TAG, "serviceUnBind");
                // Any exception from release is printed and swallowed, so a failed release does
                // not propagate back over the binder call.
                MultiFunctionAidlUtil.getInstance().release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleRequest(Bundle request, MultiAidlCallBack multiAidlCallBack) {
            String methodName = request.getString("methodName");
            VLog.d(TAG, "methodName = " + methodName);
            // A missing "methodName" is mapped to the empty string, because a switch on a null
            // String throws NullPointerException; the empty string then reaches the default
            // branch.
            switch (methodName == null ? "" : methodName) {
                case "serviceUnBind":
                    releaseService(request, multiAidlCallBack);
                    break;
                default:
                    VLog.d(TAG, "The client did not find the corresponding method + methodName = " + methodName);
                    break;
            }
        }
    }
}

package app.aidl;

import android.annotation.SuppressLint;
import android.content.Context;

import app.fileshare.api.CloudAidlBinder;
import app.fileshare.api.RequestHandler;

import aldevo.AldeVoService;

import java.util.ArrayList;
import java.util.List;

import vivo.util.VLog;

/**
 * Process-wide holder of the MultiFunctionAidl in use and of two lists of RequestHandler objects.
 * getInstance creates the single instance lazily, the add methods append handlers, and release
 * empties and drops everything so that the same instance can be set up again.
 */
public class MultiFunctionAidlUtil {
    @SuppressLint("StaticFieldLeak")
    private static volatile MultiFunctionAidlUtil instance;
    private Context context;
    private MultiFunctionAidl aidl;
    private List<RequestHandler> listeners;
    private List<RequestHandler> otherListeners;
    private CloudAidlBinder session;
    private boolean initialized ;

    public MultiFunctionAidlUtil() {
        // Starts with a local AldeVoService; setAidl can replace it.
        aidl = new AldeVoService();
        listeners = new ArrayList<RequestHandler>();
        otherListeners = new ArrayList<RequestHandler>();
        initialized = false;
    }

    public static MultiFunctionAidlUtil getInstance() {
        if (instance == null) {
            synchronized (MultiFunctionAidlUtil.class) {
                if (instance == null) {
                    instance = new MultiFunctionAidlUtil();
                }
            }
        }
        return instance;
    }

    public void addListener(RequestHandler listener) {
        // The list is null after release, so it is recreated here before the handler is added.
        if (listeners == null) {
            listeners = new ArrayList<RequestHandler>();
        }
        listeners.add(listener);
    }

    public void addOtherListener(RequestHandler listener) {
        if (otherListeners == null) {
            otherListeners = new ArrayList<RequestHandler>();
        }
        otherListeners.add(listener);
    }

    public void setAidl(MultiFunctionAidl aidl) {
        this.aidl = aidl;
    }

    /**
     * Returns the live list, not a copy; it is null after release until addListener runs again.
     */
    public List<RequestHandler> getListeners() {
        return listeners;
    }

    public MultiFunctionAidl getAidl() {
        return aidl;
    }

    public List<RequestHandler> getOtherListeners() {
        return otherListeners;
    }

    /**
     * Clears the lists before dropping them, so anyone still holding one from a getter sees it
     * empty. The singleton itself is kept, and getAidl returns null until setAidl is called.
     */
    public void release() {
        VLog.d("MultiFunctionAidlUtil", "release");
        context = null;
        aidl = null;
        if (otherListeners != null) {
            otherListeners.clear();
        }
        otherListeners = null;
        if (listeners != null) {
            listeners.clear();
        }
        listeners = null;
        session = null;
        initialized = false;
    }
}

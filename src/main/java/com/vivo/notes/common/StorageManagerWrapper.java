/*
 * Reaches the system storage service through reflection, looking up its declared methods
 * getVolumePaths and getVolumeState once in the constructor. A lookup failure becomes a
 * RuntimeException thrown out of getInstance. getInstance builds one shared instance on first use
 * with double-checked locking. getVolumePaths invokes the reflected method and falls back to an
 * empty array. getStorageType classifies a path by its text alone and makes no reflective call.
 */
package com.vivo.notes.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class StorageManagerWrapper {
    private static volatile StorageManagerWrapper instance;
    private Object storageManager;
    /**
     * Resolved once and reused on each call, so later calls pay no lookup cost.
     */
    private Method getVolumePathsMethod;
    private Method getVolumeStateMethod;

    public enum StorageType {
        InternalStorage,
        ExternalStorage,
        UsbStorage
    }

    private StorageManagerWrapper(Object _storageManager) {
        Class<?> storageManagerClazz = _storageManager.getClass();
        try {
            this.storageManager = _storageManager;
            this.getVolumePathsMethod = storageManagerClazz.getDeclaredMethod("getVolumePaths", new Class[0]);
            this.getVolumeStateMethod = storageManagerClazz.getDeclaredMethod("getVolumeState", new Class[]{String.class});
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static StorageManagerWrapper getInstance(Context context) {
        if (instance == null) {
            synchronized (StorageManagerWrapper.class) {
                if (instance == null) {
                    // "storage" is the value of Context.STORAGE_SERVICE; as with the other
                    // singleton, only the first caller's context is used.
                    Object storageManager = (StorageManager) context.getSystemService("storage");
                    instance = new StorageManagerWrapper(storageManager);
                }
            }
        }
        return instance;
    }

    @SuppressLint({"SdCardPath"})
    public StorageType getStorageType(String rootPath) {
        if (!rootPath.contains("/external_sd")) {
            if (!rootPath.contains("/sdcard1")) {
                if (!rootPath.contains("/sdcard0")) {
                    if (!rootPath.contains("/sdcard")) {
                        if (!rootPath.contains("/otg")) {
                            if (!rootPath.contains("/usbotg")) {
                                if (!rootPath.matches("/storage/sd[a-z]")) {
                                    return StorageType.InternalStorage;
                                }
                            }
                        }
                        return StorageType.UsbStorage;
                    }
                }
                return StorageType.InternalStorage;
            }
        }
        return StorageType.ExternalStorage;
    }

    public String[] getVolumePaths() {
        try {
            // Any reflective or invocation failure yields an empty array instead of an exception.
            return (String[]) this.getVolumePathsMethod.invoke(this.storageManager, new Object[0]);
        } catch (Exception e) {
            return new String[0];
        }
    }
}

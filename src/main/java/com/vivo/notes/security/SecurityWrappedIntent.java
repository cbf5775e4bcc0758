/*
 * Wraps an Intent so that reading bundle, int, long or string extras cannot throw. Each overridden
 * getter delegates to the wrapped intent inside a try block, logs any exception, and falls back to
 * null or to the caller's default. Other extra getters are inherited unchanged and read the copy
 * made by the superclass constructor.
 */
package com.vivo.notes.security;

import android.content.Intent;
import android.os.Bundle;

import app.util.LogUtils;

public class SecurityWrappedIntent extends Intent {

    /**
     * Original intent, kept so the four guarded getters read from it rather than from the copy.
     */
    private Intent wrappedIntent;

    public SecurityWrappedIntent(Intent intent) {
        super(intent);
        this.wrappedIntent = intent;
    }

    @Override
    public Bundle getBundleExtra(String name) {
        Bundle result = null;
        try {
            result = wrappedIntent.getBundleExtra(name);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("SecurityWrappedIntent", "getBundleExtra", e);
        }
        return result;
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        int result = defaultValue;
        try {
            result = wrappedIntent.getIntExtra(name, defaultValue);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("SecurityWrappedIntent", "getIntExtra", e);
        }
        return result;
    }

    @Override
    public long getLongExtra(String name, long defaultValue) {
        long result = defaultValue;
        try {
            result = wrappedIntent.getLongExtra(name, defaultValue);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("SecurityWrappedIntent", "getLongExtra", e);
        }
        return result;
    }

    @Override
    public String getStringExtra(String name) {
        String result = null;
        try {
            result = wrappedIntent.getStringExtra(name);
        } catch (Exception e) {
            LogUtils.errorWithThrowable("SecurityWrappedIntent", "getStringExtra", e);
        }
        return result;
    }
}

/*
 * Turns system close-dialogs broadcasts into home-key and recent-apps callbacks. setListener must
 * come first, because it stores the callback and creates the receiver, and register only registers
 * when a receiver exists. register and unregister keep a flag, so repeated calls neither register
 * twice nor unregister a receiver that is not registered.
 */
package com.vivo.notes.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.util.LogUtils;

public class HomeKeyListener {
    private Context context;
    private IntentFilter filter;
    private HomeKeyCallback listener;
    private HomeKeyReceiver receiver;
    /**
     * True between a successful register and the next unregister.
     */
    private boolean registered = false;

    public interface HomeKeyCallback {
        void onHomeKey();

        void onRecentAppsKey();
    }

    // Home and recent-apps presses arrive as a close-system-dialogs broadcast with a reason extra
    class HomeKeyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug("HomeListener", "onReceive" + action);
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // A broadcast without a reason, or one that arrives before a listener is set, is
                // ignored; reasons other than the two checked below are ignored too.
                if (reason != null && HomeKeyListener.this.listener != null) {
                    if (reason.equals("homekey")) {
                        HomeKeyListener.this.listener.onHomeKey();
                    } else if (reason.equals("recentapps")) {
                        HomeKeyListener.this.listener.onRecentAppsKey();
                    }
                }
            }
        }
    }

    public HomeKeyListener(Context context) {
        this.context = context;
    }

    private void registerReceiver() {
        // The filter is rebuilt on each registration, and only the close-system-dialogs action
        // reaches the receiver.
        this.filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        this.context.registerReceiver(this.receiver, this.filter);
    }

    private void unregisterReceiver() {
        if (this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
        }
    }

    public void setListener(HomeKeyCallback listener) {
        this.listener = listener;
        // Each call creates a new receiver, so call this before register.
        this.receiver = new HomeKeyReceiver();
    }

    public void register() {
        if (this.receiver != null && !this.registered) {
            registerReceiver();
            this.registered = true;
        }
    }

    public void unregister() {
        if (this.registered) {
            unregisterReceiver();
            this.registered = false;
        }
    }
}

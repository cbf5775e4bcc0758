/*
 * On every broadcast it receives, rereads the system setting VivoSettings.System.USE_THAI_CALENDAR
 * and stores it in NotesStaticUtils.sCachedCloudSwitchValue, replacing the cached value.
 */
package com.vivo.notes.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.vivo.provider.VivoSettings;

import app.util.NotesStaticUtils;

public class BuddhistSetReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotesStaticUtils.sCachedCloudSwitchValue = Settings.System.getString(context.getContentResolver(), VivoSettings.System.USE_THAI_CALENDAR);
    }
}

package com.vivo.notes.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.cloudsync.CloudOpenSyncHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * J17: with no cloud app installed, a sync request opens the cloud account settings. The helper is driven with the
 * activity it is given, as the main screen's sync menu does (the main screen itself cannot inflate here: its Lottie
 * icons need okio, which is not on the class path).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    @Test
    public void syncWithoutTheCloudAppFallsBackToAccountSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new CloudOpenSyncHelper(activity, null).startSync(true);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", settings);
        assertEquals("com.evmerel.cloud.ACTION_ACCOUNT_SETTINGS", settings.getAction());
        assertEquals(8, settings.getIntExtra("source_id", 0));
    }
}

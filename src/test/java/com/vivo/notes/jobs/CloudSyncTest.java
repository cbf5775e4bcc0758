/*
 * Checks the main screen's sync action against a faked cloud app. startNotesWithTheCloudApp
 * installs a package info that carries sync meta-data, accepts the agreement and launches Notes
 * from the launcher. The first two tests tap the sync item and confirm the dialog, then inspect
 * the service binding this leaves, either while the screen lives or after it is destroyed. The
 * last test calls CloudOpenSyncHelper directly on a bare activity with no cloud package installed
 * and expects the account settings screen instead.
 */
package com.vivo.notes.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.vivo.notes.FreshProcess;
import com.vivo.notes.Notes;
import com.vivo.notes.R;

import app.cloudsync.CloudOpenSyncHelper;
import app.util.NotesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's sync menu binds the cloud app's sync service; without the cloud app, account settings open. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /** Starts Notes from the launcher with the cloud app installed and the agreement accepted. */
    private static ActivityController<Notes> startNotesWithTheCloudApp() throws Exception {
        FreshProcess.reset();
        NotesUtils.setAgreementAccepted(RuntimeEnvironment.getApplication(), true);
        PackageInfo cloud = new PackageInfo();
        cloud.packageName = "com.evmerel.cloud";
        cloud.applicationInfo = new ApplicationInfo();
        cloud.applicationInfo.packageName = cloud.packageName;
        cloud.applicationInfo.metaData = new Bundle();
        cloud.applicationInfo.metaData.putInt("bbkcloud_support_boot", 2);
        cloud.applicationInfo.metaData.putInt("manual_sync", 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(cloud);
        // A launcher MAIN intent with an explicit class name starts Notes as if from the home
        // screen, and setup runs it up to the resumed state.
        return Robolectric.buildActivity(Notes.class, new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setClassName(RuntimeEnvironment.getApplication(), Notes.class.getName()))
                .setup();
    }

    @Test
    public void syncMenuBindsTheCloudSyncService() throws Exception {
        Notes notes = startNotesWithTheCloudApp().get();

        Toolbar toolbar = notes.findViewById(R.id.micro_titlebar);
        assertTrue("no sync item in the main menu", toolbar.getMenu().performIdentifierAction(R.id.action_sync, 0));
        // Auto sync is off: the open-service question comes first.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog click, including the bind,
        // before the connections are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one connection is expected, so a second bind from the same tap would also fail
        // here.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        // The recorded service intent must name the backup service's action and be limited to the
        // cloud app's package.
        Intent bound = shadowOf(notes).getNextStartedService();
        assertEquals("com.evmerel.cloud.services.BackgroundBackUpService", bound.getAction());
        assertEquals("com.evmerel.cloud", bound.getPackage());
    }

    @Test
    public void leavingTheScreenBeforeTheSyncServiceConnectsUnbindsIt() throws Exception {
        ActivityController<Notes> screen = startNotesWithTheCloudApp();

        ((Toolbar) screen.get().findViewById(R.id.micro_titlebar)).getMenu().performIdentifierAction(R.id.action_sync, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is destroyed right after the bind, with no service ever connected. Any
        // binding kept past destroy would show up as a count of one.
        screen.pause().stop().destroy();
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void syncWithoutTheCloudAppFallsBackToAccountSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This test installs no cloud package and passes null as the second argument;
        // startSync(true) must then start the account settings screen from the activity.
        new CloudOpenSyncHelper(activity, null).startSync(true);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was started", settings);
        assertEquals("com.evmerel.cloud.ACTION_ACCOUNT_SETTINGS", settings.getAction());
        // getIntExtra defaults to 0, so a missing source_id fails against the expected 8.
        assertEquals(8, settings.getIntExtra("source_id", 0));
    }
}

/*
 * Checks that the sort choice in settings changes the order of the note list. Two notes are
 * inserted with opposite create and edit times, and JobSupport.query reads the list in mode 0
 * before and after. Between the two reads, SettingsActivity is opened, its sort preference is
 * clicked, and the first entry of the dialog is picked. The preference summary must then show the
 * create-time text, and the two notes must come back in the other order.
 */
package com.vivo.notes.search;

import static com.vivo.notes.search.JobSupport.note;
import static com.vivo.notes.search.JobSupport.query;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.vivo.notes.R;
import com.vivo.notes.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The list-sort choice made in SettingsFragment changes the order the note list is read in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSortTest {
    @Before
    public void setUp() throws Exception {
        JobSupport.reset();
    }

    @Test
    public void choosingCreateTimeSortReordersTheList() throws Exception {
        // Note one: created at 1, edited at 5000. Note two: created at 2, edited at 1000. The
        // default read puts note one first, so it must follow the larger edit time; once the order
        // uses create time, note two, created at 2, comes first.
        note("written first, edited last", "createtime", 1, "curtimemillis", 5000);
        note("written last", "createtime", 2, "curtimemillis", 1000);
        // Mode 0 with no words and folder -1 reads the whole list as the list screen does.
        assertEquals(asList("written first, edited last", "written last"), query(0, null, -1));

        // Android records the calling package as the referrer; here the app's own menu is the caller.
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent("com.vivo.notes.settings"));
        // mReferrer is private to Activity; it is set on the unstarted instance, before setup, so
        // the activity sees its own package as the caller when it is created.
        Field referrer = Activity.class.getDeclaredField("mReferrer");
        referrer.setAccessible(true);
        referrer.set(controller.get(), "com.vivo.notes");
        SettingsActivity activity = controller.setup().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.settings_fragment_container);
        Preference sort = fragment.findPreference("display_list_sort");
        // The listener is invoked directly because clicking a preference row is not simulated
        // here.
        sort.getOnPreferenceClickListener().onPreferenceClick(sort);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) dialog).getListView().performItemClick(null, 0, 0);
        // Idling lets the choice be stored and the summary updated before both are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.settings_list_sort_create), sort.getSummary());
        assertEquals(asList("written last", "written first, edited last"), query(0, null, -1));
    }
}

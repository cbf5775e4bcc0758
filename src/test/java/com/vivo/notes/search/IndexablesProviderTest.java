/*
 * Queries the settings-search provider's raw indexables path as system Settings search would. The
 * test collects each row's key and checks that the row's class name is SettingsActivity. It also
 * resolves the row's intent action through the package manager. Exactly the two list settings must
 * appear, sort and style.
 */
package com.vivo.notes.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchIndexablesContract;

import com.vivo.notes.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** System Settings search reads the two list settings as raw rows that lead back to SettingsActivity. */
@RunWith(RobolectricTestRunner.class)
public class IndexablesProviderTest {
    @Test
    public void rawRowsPointAtTheListSettings() {
        Application app = RuntimeEnvironment.getApplication();
        // The raw path is taken from SearchIndexablesContract and appended to the provider's
        // authority.
        Uri raw = Uri.parse("content://com.vivo.notes.settingsearch/" + SearchIndexablesContract.INDEXABLES_RAW_PATH);
        List<String> keys = new ArrayList<>();
        // The projection is INDEXABLES_RAW_COLUMNS, so the COLUMN_INDEX_RAW_* constants match the
        // cursor's column positions.
        try (Cursor c = app.getContentResolver().query(raw, SearchIndexablesContract.INDEXABLES_RAW_COLUMNS, null, null, null)) {
            while (c.moveToNext()) {
                keys.add(c.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_KEY));
                assertEquals(SettingsActivity.class.getName(), c.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_CLASS_NAME));
                String action = c.getString(SearchIndexablesContract.COLUMN_INDEX_RAW_INTENT_ACTION);
                // Each row's action must resolve from the manifest, with SettingsActivity as the
                // first match; no match would fail on get(0).
                List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(new Intent(action), 0);
                assertEquals(SettingsActivity.class.getName(), found.get(0).activityInfo.name);
            }
        }
        // A count of 2 also rules out duplicate rows for either key.
        assertEquals(2, keys.size());
        assertTrue(keys.contains("display_list_sort") && keys.contains("display_list_style"));
    }
}

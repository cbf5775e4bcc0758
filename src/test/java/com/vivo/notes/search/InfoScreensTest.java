/*
 * Follows each info link from its custom-scheme URI to the activity the manifest maps it to. The
 * test builds that activity with the view intent and checks that the given text view is not blank.
 * The helper resolves the link, makes the intent explicit, and loads the activity class by name so
 * Robolectric can build it.
 */
package com.vivo.notes.search;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.vivo.notes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The info links (user instructions, cloud learn-more) open their screens, which show their text. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    @Test
    public void infoLinksOpenScreensWithText() throws Exception {
        assertShowsText("notes_user_instructions://com.vivo.notes", R.id.user_instructions_content);
        assertShowsText("notes_vcloud_learn_more://com.vivo.notes", R.id.tip_textview1);
    }

    private static void assertShowsText(String link, int textId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The manifest's intent filter for the link's scheme decides the activity; no match
        // returns null and the test fails on the next line.
        ResolveInfo found = app.getPackageManager().resolveActivity(view, 0);
        // Naming the class makes the intent explicit, so the built activity receives the same
        // intent, data URI included.
        view.setClassName(app, found.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(found.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, view).setup().get();
        // Trimming first makes whitespace-only text count as empty; the link is the failure
        // message.
        assertFalse(link, ((TextView) activity.findViewById(textId)).getText().toString().trim().isEmpty());
    }
}

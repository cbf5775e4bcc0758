package com.vivo.notes.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.vivo.notes.R;
import com.vivo.notes.UserInstructionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J22: the user-instructions link opens the instructions screen with its text. */
@RunWith(RobolectricTestRunner.class)
public class UserInstructionsTest {
    @Test
    public void instructionsLinkShowsTheInstructions() {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("notes_user_instructions://com.vivo.notes"));
        ResolveInfo found = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(UserInstructionsActivity.class.getName(), found.activityInfo.name);

        view.setClassName(app, found.activityInfo.name);
        UserInstructionsActivity activity = Robolectric.buildActivity(UserInstructionsActivity.class, view).setup().get();
        assertFalse(((TextView) activity.findViewById(R.id.user_instructions_content)).getText().toString().trim().isEmpty());
    }
}

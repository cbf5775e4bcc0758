package com.vivo.notes.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.vivo.notes.EditWidget;
import com.vivo.notes.R;
import com.vivo.notes.SmsHandlerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.editor.EditAction;

/** J1 (EditWidget), J13 (shares) and J15 (notes from other apps), each entered the way Android enters it. */
@RunWith(RobolectricTestRunner.class)
public class EditEntryTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        EditTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void addTypeAndLeaveSavesTheNote() throws Exception {
        Intent add = new Intent(EditAction.ACTION_ADD).setClass(app, EditWidget.class);
        ActivityController<EditWidget> editor = EditTestSupport.start(add);
        EditText text = editor.get().findViewById(R.id.lined_edit_text);
        assertNotNull("the editor shows no text field", text);
        text.append("buy milk");
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertNotNull("no note holds the typed text", EditTestSupport.noteWith("buy milk"));
    }
}

package com.vivo.notes.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.vivo.notes.EditNote;
import com.vivo.notes.EditNoteFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J2: write, style, list, picture, undo/redo and save a note in EditNote, and find it again. */
@RunWith(RobolectricTestRunner.class)
public class EditNoteTest {
    @Before
    public void setUp() throws Exception {
        EditorTestSupport.reset();
    }

    @Test
    public void newNoteTypedAndBackPressedIsSaved() throws Exception {
        ActivityController<EditNote> controller = EditorTestSupport.startNew();
        EditNoteFragment page = EditorTestSupport.page(controller.get());
        assertNotNull("no editor page", page);
        page.getEditText().append("Shopping\nmilk and bread");
        controller.get().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals("__END_OF_CONTENT___TAG_OF_NORMAL_Shopping__END_OF_CONTENT____END_OF_CONTENT___TAG_OF_NORMAL_"
                + "milk and bread__END_OF_CONTENT__", EditorTestSupport.newest("content"));
        assertEquals("Shopping\nmilk and bread", EditorTestSupport.newest("content_no_tag").trim());
    }
}

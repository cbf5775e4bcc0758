/*
 * Checks that Robolectric builds the manifest's Application class, NotesApplication, and that its
 * string resources resolve, with app_name read as "Notes".
 */
package com.vivo.notes;

import static org.junit.Assert.assertEquals;

import android.app.Application;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void applicationFromManifestReadsAppStrings() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        assertEquals(NotesApplication.class, app.getClass());
        assertEquals("Notes", app.getString(R.string.app_name));
    }
}

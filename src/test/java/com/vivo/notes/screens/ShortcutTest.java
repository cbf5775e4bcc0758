/*
 * Checks that the shortcut refresh publishes one dynamic shortcut once setup has finished. The
 * test marks the device as set up, asks NotesStaticUtils for a refresh, and waits for
 * ShortcutManager to list a shortcut. It then checks that shortcut's id, its label string and the
 * intent it fires.
 */
package com.vivo.notes.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.provider.Settings;

import com.vivo.notes.EditNote;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.util.NotesStaticUtils;

/** Once setup has finished, the shortcut refresh registers "createNotes", which opens a new note in folder 0. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
    @Test
    public void shortcutRefreshRegistersCreateNotes() throws Exception {
        // The refresh only registers shortcuts once the device_provisioned global flag is 1.
        Settings.Global.putInt(Screens.app().getContentResolver(), "device_provisioned", 1);
        ShortcutManager manager = Screens.app().getSystemService(ShortcutManager.class);
        NotesStaticUtils.updateShortcuts(Screens.app());
        // The shortcut is published off the test thread: poll up to 100 times at 20 ms, about 2 s,
        // and let the assertions below report a timeout.
        for (int i = 0; i < 100 && manager.getDynamicShortcuts().isEmpty(); i++) {
            Thread.sleep(20);
        }
        List<ShortcutInfo> shortcuts = manager.getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        ShortcutInfo shortcut = shortcuts.get(0);
        assertEquals("createNotes", shortcut.getId());
        assertEquals(Screens.app().getString(com.vivo.notes.R.string.createNotes), shortcut.getShortLabel().toString());
        Intent intent = shortcut.getIntent();
        assertEquals(EditNote.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isFromNewNote", false));
        // A default of -1 tells a missing extra apart from the required folder 0.
        assertEquals(0L, intent.getLongExtra("folderid", -1L));
    }
}

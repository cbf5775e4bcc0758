/*
 * Binds NotesDbService the way a client app would and checks the column list sent back over
 * INotesDbManager against the live schema. The binder comes from a service built by Robolectric
 * and is registered with the application shadow, so bindService hands it to the connection; idling
 * the main looper then runs onServiceConnected. The JSON must report db_version 35, and each
 * listed column of each listed table must be selectable from the database NoteDBHelper opens.
 */
package com.vivo.notes.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.os.Looper;

import com.vivo.notes.INotesDbManager;
import com.vivo.notes.NotesDbService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Binding NotesDbService gives INotesDbManager, whose getNewColumns lists the newest columns. */
@RunWith(RobolectricTestRunner.class)
public class NotesDbServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        DbTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void bindingReturnsTheColumnsOfTheNewestDbVersion() throws Exception {
        ComponentName name = new ComponentName(app, NotesDbService.class);
        // getServiceInfo throws NameNotFoundException when the manifest does not declare the
        // service, which fails the test.
        app.getPackageManager().getServiceInfo(name, 0); // declared in the manifest
        Intent intent = new Intent().setComponent(name);
        IBinder serviceBinder = Robolectric.buildService(NotesDbService.class, intent).create().get().onBind(intent);
        // Without this registration Robolectric has no binder to deliver for this component.
        shadowOf(app).setComponentNameAndServiceForBindService(name, serviceBinder);
        IBinder[] bound = new IBinder[1];
        assertTrue(app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName n, IBinder service) {
                bound[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName n) {
            }
        }, Context.BIND_AUTO_CREATE));
        // The connection callback is posted to the main looper; bound[0] stays null until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject json = new JSONObject(INotesDbManager.Stub.asInterface(bound[0]).getNewColumns());
        assertEquals(35, json.getInt("db_version"));
        SQLiteDatabase db = NoteDBHelper.getInstance(app).getReadableDatabase();
        JSONArray tables = json.getJSONArray("tables");
        for (int i = 0; i < tables.length(); i++) {
            JSONObject table = tables.getJSONObject(i);
            JSONArray columns = table.getJSONArray("columns");
            for (int j = 0; j < columns.length(); j++) {
                String column = columns.getJSONObject(j).getString("name");
                // A select on an empty table still yields column metadata, and a missing column
                // throws an SQLiteException instead.
                try (Cursor c = db.rawQuery("select " + column + " from " + table.getString("table"), null)) {
                    assertEquals(column, c.getColumnName(0));
                }
            }
        }
    }
}

/*
 * Drives the two home-screen widgets as the system would. Widgets are created through
 * ShadowAppWidgetManager, broadcasts go to the providers named in the manifest, the configuration
 * activity binds a note, and the RemoteViewsFactory is run by hand to read the rows its list would
 * show. Notes go in through the content provider via WidgetTestSupport, which also resets
 * singletons before each test. Each broadcast is followed by idling the main looper; the refresh
 * after a deletion runs on WidgetWorkExecutor and is awaited on its own.
 */
package com.vivo.notes.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.vivo.notes.EditWidget;
import com.vivo.notes.R;
import com.vivo.notes.db.VivoNotesContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.database.Cursor;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.editor.EditAction;
import app.util.NotesUtils;
import app.util.WidgetWorkExecutor;

/** The quick-create widget and the note widget, driven through the manifest receivers, the config activity and the factory. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        // Resets the database helpers, cached paths, widget preferences and the widget-to-note
        // mapping, which would otherwise carry over from the previous test.
        WidgetTestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    /** Each of the five buttons opens EditWidget with its operation, marked as coming from the widget. */
    @Test
    public void fastEntranceButtonsOpenEditorWithTheirOperation() {
        int id = widgets.createWidget(FastEntranceAppWidgetProvider.class, R.layout.fast_entrance_widget);
        View view = widgets.getViewFor(id);
        int[] buttons = {R.id.textentrance, R.id.plantentrance, R.id.multientrance, R.id.soundentrance, R.id.checkentrance};
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            // getNextStartedActivity takes the next started intent off the shadow's list, so each
            // pass reads the intent its own click started.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(EditWidget.class.getName(), started.getComponent().getClassName());
            // Operations follow the button order: textentrance gives 1 and plantentrance 2, on up
            // to checkentrance with 5.
            assertEquals(i + 1, started.getIntExtra("operation", -1));
            assertEquals("noteswidget", started.getStringExtra("come_from"));
        }
    }

    /** A colour-change broadcast stores the widget's colour and marks it dark for the forced update. */
    @Test
    public void colorChangeBroadcastRecolorsFastEntranceWidget() {
        int id = widgets.createWidget(FastEntranceAppWidgetProvider.class, R.layout.fast_entrance_widget);
        HashMap<Integer, String> colors = new HashMap<>();
        colors.put(id, "black");
        app.sendBroadcast(new Intent("com.widget.color.changed")
                .setComponent(new ComponentName(app, FastEntranceAppWidgetProvider.class)).putExtra("colors", colors));
        shadowOf(Looper.getMainLooper()).idle();
        // The colours map is keyed by widget id. After the broadcast, the provider's flag for that
        // id is true and the colorPreference file holds "black" under the id written as a string.
        assertTrue(FastEntranceAppWidgetProvider.getBlackWidgetFlags().get(id));
        assertEquals("black", NotesUtils.getPrefs(app, "colorPreference").getString(String.valueOf(id), null));
    }

    /** The config screen binds the picked note, the update builds the widget and the factory serves the note's text. */
    @Test
    public void configuredWidgetShowsThePickedNote() {
        int noteId = WidgetTestSupport.addNote("milk and bread", null);
        int id = widgets.createWidget(ExhibitionAppWidgetProvider.class, R.layout.exhibition_appwidget);

        ActivityController<NotesForWidgetConfig> config = Robolectric.buildActivity(NotesForWidgetConfig.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra("appWidgetId", id)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = config.get().findViewById(R.id.notes_list);
        // Clicks the list row at position 1, passing that row's adapter id, and expects the bound
        // note to be the one just added.
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        assertEquals(Activity.RESULT_OK, shadowOf(config.get()).getResultCode());
        assertEquals(noteId, WidgetNoteDataManager.getInstance(app).getNoteIdForWidget(id));

        // The explicit component sends the update straight to this provider with the one widget
        // id, the way the system asks a provider to redraw.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, ExhibitionAppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.listView));

        String text = factoryText(id);
        assertTrue(text, text.contains("milk and bread"));
    }

    /** The check-list broadcast moves the ticked item in the stored note. */
    @Test
    public void checkListBroadcastTicksItemInDatabase() {
        int noteId = WidgetTestSupport.addNote("\u25cb milk\n\u25cb eggs\n", "CHECK,0,14,0,0");
        int id = widgets.createWidget(ExhibitionAppWidgetProvider.class, R.layout.exhibition_appwidget);
        WidgetNoteDataManager.getInstance(app).bindWidgetToNote(id, noteId);

        app.sendBroadcast(new Intent("com.vivo.notes.action.update.check.list")
                .setComponent(new ComponentName(app, ExhibitionAppWidgetProvider.class))
                .putExtra("noteId", noteId).putExtra("widgetId", id).putExtra("list_position", 0)
                .putExtra("check", false).putExtra("startPos", 0).putExtra("endPos", 7));
        shadowOf(Looper.getMainLooper()).idle();

        try (Cursor c = app.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"new_content"},
                "_id=?", new String[]{String.valueOf(noteId)}, null)) {
            c.moveToFirst();
            // The ticked line moves below the other one and its open circle becomes a filled one:
            // "○ milk\n○ eggs\n" becomes "○ eggs\n● milk\n".
            assertEquals("\u25cb eggs\n\u25cf milk\n", c.getString(0));
        }
    }

    /** Once the shown note is deleted, a refresh unbinds the widget and a tap on it opens a new note. */
    @Test
    public void deletedNoteUnbindsWidgetAndTapAddsNote() throws Exception {
        int noteId = WidgetTestSupport.addNote("gone soon", null);
        int id = widgets.createWidget(ExhibitionAppWidgetProvider.class, R.layout.exhibition_appwidget);
        WidgetNoteDataManager.getInstance(app).bindWidgetToNote(id, noteId);
        app.getContentResolver().delete(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, noteId), null, null);

        app.sendBroadcast(new Intent("android.widget.action.WIDGET_UPDATE").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch refreshed = new CountDownLatch(1);
        // The refresh runs on WidgetWorkExecutor. A marker task posted after it counts the latch
        // down, so waiting up to 10 seconds for the marker waits for the refresh; this relies on
        // the executor running tasks in the order they were posted.
        WidgetWorkExecutor.getInstance().post(refreshed::countDown);
        assertTrue(refreshed.await(10, TimeUnit.SECONDS));
        // After the refresh, the widget's note id must read -1000 and no longer the deleted note's
        // id.
        assertEquals(-1000, WidgetNoteDataManager.getInstance(app).getNoteIdForWidget(id));

        app.sendBroadcast(new Intent("com.vivo.notes.ExhibitionAppWidgetProvider.note.list.click")
                .setComponent(new ComponentName(app, ExhibitionAppWidgetProvider.class)).putExtra("appWidgetId", id));
        shadowOf(Looper.getMainLooper()).idle();
        // With no note bound, the list click starts the editor's add action and passes the widget
        // id along.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(EditAction.ACTION_ADD, started.getAction());
        assertEquals(id, started.getIntExtra("widgetId", -1));
    }

    /**
     * Builds the widget's RemoteViewsService and calls onCreate, then onDataSetChanged, in the
     * order a host does. It inflates the first row into a FrameLayout parent and returns the text
     * of every TextView, one per line.
     */
    private String factoryText(int widgetId) {
        Intent intent = new Intent(app, ExhibitionRemoteViewsService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ExhibitionRemoteViewsService service = Robolectric.buildService(ExhibitionRemoteViewsService.class, intent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        factory.onCreate();
        factory.onDataSetChanged();
        View row = factory.getViewAt(0).apply(app, new FrameLayout(app));
        StringBuilder sb = new StringBuilder();
        collect(row, sb);
        return sb.toString();
    }

    /**
     * Walks the view tree depth first, appending each TextView's text followed by a newline; a row
     * with no TextView gives an empty string.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

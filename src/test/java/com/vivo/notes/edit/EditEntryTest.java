/*
 * Drives the note editor and the app's entry points the way the system starts them: intents
 * resolved against the manifest, broadcasts limited to the app's own package, and activity
 * controllers taken through their lifecycle. Each test starts from EditTestSupport.reset, opens a
 * screen with EditTestSupport.start, acts on its views, then usually presses back, destroys the
 * activity and idles the main looper before reading the notes table through noteWith, column or a
 * direct query. Activities and services the code starts are read back from the application
 * shadow's queues in the order they were started.
 */
package com.vivo.notes.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import app.editor.NoteInfo;
import android.net.Uri;
import com.vivo.notes.db.VivoNotesContract;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Environment;
import android.text.style.ReplacementSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.vivo.notes.DateTimePickerActivity;
import com.vivo.notes.EditWidget;
import com.vivo.notes.R;
import com.vivo.notes.SmsHandlerActivity;
import com.vivo.notes.recorder.RecorderService;
import com.vivo.notes.span.NotesBoldSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

import app.editor.EditAction;
import app.recorder.RecordSpan;
import app.util.FileUtils;
import app.util.NotesStaticUtils;

/** EditWidget, shares and notes from other apps, each entered the way Android enters it. */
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
        View save = editor.get().findViewById(R.id.edit_title_more);
        assertTrue("typing leaves saving off", save.isEnabled());
        assertEquals("the enabled save button shows the disabled picture", NotesStaticUtils.sIsApi33Allowed
                ? R.drawable.title_btn_save_in_om4 : R.drawable.title_btn_save,
                shadowOf(((android.widget.ImageButton) save).getDrawable()).getCreatedFromResId());
        // Back, then the rest of the lifecycle, then an idle of the main looper, so any work the
        // editor posted there runs before the notes table is read.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertNotNull("no note holds the typed text", EditTestSupport.noteWith("buy milk"));
    }

    @Test
    public void sharedTextFromTheManifestFilterMakesANewNote() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "shared line").setPackage(app.getPackageName());
        // setPackage keeps resolution to this app, so exactly one activity must declare a matching
        // filter.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(send, 0);
        assertEquals("ACTION_SEND text/plain does not resolve to EditWidget", 1, found.size());
        assertEquals(EditWidget.class.getName(), found.get(0).activityInfo.name);
        // The editor is started under the class name the resolution returned, as the system would
        // start it.
        ActivityController<EditWidget> editor = EditTestSupport.start(send.setClassName(app, found.get(0).activityInfo.name));
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertNotNull("the shared text made no note", EditTestSupport.noteWith("shared line"));
    }

    @Test
    public void sharedImagesMakeANoteWithThePictures() throws Exception {
        ArrayList<Uri> images = new ArrayList<>();
        for (String name : new String[]{"a.png", "b.png"}) {
            // An 8 by 8 PNG written into the cache directory stands for each shared image.
            File file = new File(app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            images.add(Uri.fromFile(file));
        }
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, images).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(send, 0);
        assertEquals(EditWidget.class.getName(), found.get(0).activityInfo.name);
        ActivityController<EditWidget> editor = EditTestSupport.start(send.setClassName(app, found.get(0).activityInfo.name));
        // The pictures are copied on the program's thread pool, then placed on the main thread.
        EditText text = editor.get().findViewById(R.id.lined_edit_text);
        // Polls up to 100 times at 100 ms, about ten seconds in all, idling the main looper each
        // time until two replacement spans are in the text.
        for (int i = 0; i < 100 && text.getText().getSpans(0, text.length(), ReplacementSpan.class).length < 2; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        String content = EditTestSupport.noteWith("");
        assertNotNull("the shared images made no note", content);
        // Splitting on the image marker gives one piece before the first picture and one after
        // each, so two pictures make 3 pieces.
        assertEquals(3, content.split("__END_OF_PART__IMG_").length);
    }

    @Test
    public void scannedPictureIsCopiedIntoTheNoteUnderItsNewName() throws Exception {
        File scan = new File(app.getCacheDir(), "scan.png");
        try (FileOutputStream out = new FileOutputStream(scan)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<EditWidget> editor = EditTestSupport.start(
                new Intent(EditAction.ACTION_ADD).setClass(app, EditWidget.class));
        // newIntent hands the scanned file's path to the editor that is already open.
        editor.newIntent(new Intent().putExtra("image_path", scan.getAbsolutePath()));
        String text = ((EditText) editor.get().findViewById(R.id.lined_edit_text)).getText().toString();
        // Piece 1, between the first two part markers, is the copied picture's file name.
        String name = text.split("__END_OF_PART__")[1];
        // The copy has a _gallery.png suffix and the same byte length as the source file.
        assertTrue(text, name.endsWith("_gallery.png")
                && new File(FileUtils.getInstance(app).getPhotoFilePath(".vivoNotes"), name).length() == scan.length());
    }

    @Test
    public void parcelSmsOpensTheEditorWithAReminderAnHourLater() throws Exception {
        Intent sms = new Intent("com.vivo.notes.action.SMS_HANDLER").setClass(app, SmsHandlerActivity.class)
                .putExtra("data_type", 2).putExtra("content", "Parcel 123 at the locker")
                .putExtra("tips_time", 1000L).putExtra("come_from", "com.android.mms");
        ActivityController<SmsHandlerActivity> handler = EditTestSupport.start(sms);
        // The handler finishes at once after handing the text on to the editor.
        assertTrue(handler.get().isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EditWidget.class.getName(), next.getComponent().getClassName());
        assertEquals(EditAction.ACTION_ADD, next.getAction());
        assertEquals(5, next.getIntExtra("operation", -1));
        // The reminder is an hour after tips_time: 1000 + 3600000 = 3601000.
        assertEquals(3601000L, next.getLongExtra("tips_time", -1));
        assertEquals("Parcel 123 at the locker", next.getStringExtra("content"));

        // The editor shows the parcel text and opens the reminder picker at tips_time.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        EditText text = EditTestSupport.start(next).get().findViewById(R.id.lined_edit_text);
        // Runs main-looper work due within the next 100 ms, which includes the editor's delayed
        // steps.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("Parcel 123 at the locker", text.getText().toString());
        Intent picker = shadowOf(app).getNextStartedActivity();
        while (picker.getComponent() == null) { // the editor's own permission requests come first
            picker = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(DateTimePickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker gets the reminder time inside the alarmTime bundle, not as a top-level extra.
        assertEquals(3601000L, picker.getBundleExtra("alarmTime").getLong("alarmTimeMillis"));
    }

    @Test
    public void smsHandOffWithoutExtrasClosesItsScreen() throws Exception {
        Intent sms = new Intent("com.vivo.notes.action.SMS_HANDLER").setClass(app, SmsHandlerActivity.class);
        // With no data_type or content extras the handler has nothing to hand on and finishes.
        assertTrue(EditTestSupport.start(sms).get().isFinishing());
    }

    @Test
    public void insertNewNoteBroadcastInsertsARow() {
        // The receiver writes the note itself; no editor is opened for this broadcast.
        app.sendBroadcast(new Intent("vivo.intent.action.INSERT_NEW_NOTE").setPackage(app.getPackageName())
                .putExtra("note_content", "call the bank").putExtra("from_package", "com.example.caller"));
        // Idling delivers the broadcast to the app's receiver.
        ShadowLooper.idleMainLooper();
        assertEquals("call the bank", EditTestSupport.noteWith("call the bank"));
    }

    @Test
    public void createNoteAndControlCenterBroadcastsOpenTheEditor() throws Exception {
        app.sendBroadcast(new Intent("vivo.intent.action.CREATE_NEW_NOTE").setPackage(app.getPackageName())
                .putExtra("note_title", "Trip").putExtra("note_content", "pack the tent"));
        ShadowLooper.idleMainLooper();
        Intent voice = shadowOf(app).getNextStartedActivity();
        assertNotNull("CREATE_NEW_NOTE started nothing", voice);
        assertEquals(EditWidget.class.getName(), voice.getComponent().getClassName());
        // Operation 6 carries the broadcast's note_content as voice_create_content to the editor.
        assertEquals(6, voice.getIntExtra("operation", -1));
        assertEquals("pack the tent", voice.getStringExtra("voice_create_content"));
        ActivityController<EditWidget> editor = EditTestSupport.start(voice);
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("pack the tent", EditTestSupport.noteWith("pack the tent"));
        // The broadcast's note_title ends up in the saved note's note_title column.
        assertEquals("Trip", EditTestSupport.column("pack the tent", "note_title"));

        app.sendBroadcast(new Intent("com.vivo.notes.action.CONTROL_CENTER").setPackage(app.getPackageName())
                .putExtra("come_from", "com.vivo.upslide").putExtra("mode", "record"));
        ShadowLooper.idleMainLooper();
        Intent record = shadowOf(app).getNextStartedActivity();
        assertNotNull("CONTROL_CENTER started nothing", record);
        assertEquals(EditWidget.class.getName(), record.getComponent().getClassName());
        // The control-center broadcast with mode record opens the editor with operation 4.
        assertEquals(4, record.getIntExtra("operation", -1));
    }

    @Test
    public void widgetViewShowsTheStoredNoteAndTakesScannerText() throws Exception {
        Intent view = new Intent("WIDGET_VIEW_NOTE").setClass(app, EditWidget.class)
                .putExtra("id", EditTestSupport.storeNote("milk and eggs"));
        ActivityController<EditWidget> editor = EditTestSupport.start(view);
        EditText text = editor.get().findViewById(R.id.lined_edit_text);
        assertTrue("the editor does not show the note: " + text.getText(), text.getText().toString().contains("milk and eggs"));
        // A second intent with note_content adds the scanner's text to the open note.
        editor.newIntent(new Intent().putExtra("note_content", "scanned words"));
        assertTrue("the scanner text did not reach the editor", text.getText().toString().contains("scanned words"));
    }

    @Test
    public void viewedNoteTappedAndTypedIntoIsSavedOnItsRow() throws Exception {
        long id = EditTestSupport.storeNote("milk");
        ActivityController<EditWidget> editor = EditTestSupport.start(new Intent(EditAction.ACTION_VIEW)
                .setClass(app, EditWidget.class).putExtra("id", id));
        EditText text = editor.get().findViewById(R.id.lined_edit_text);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same point form a tap on the text field before typing.
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 40, 10, 0));
        }
        ShadowLooper.idleMainLooper();
        // The text is added at the end, after the stored "milk".
        text.getText().insert(text.length(), " and bread");
        NotesStaticUtils.resetLastClickTime();
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(VivoNotesContract.Note.CONTENT_URI, id),
                new String[]{"content_no_tag"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // The edit is saved on the viewed note's own row, not on a new one.
            assertEquals("milk and bread", c.getString(0));
        }
    }

    @Test
    public void toolbarRecordBoldAndChecklistButtonsAct() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES);
        // Registers free space at the music root path so the recorder finds room to record.
        ShadowStatFs.registerStats(FileUtils.getInstance(app).getMusicRootPath(), 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<EditWidget> editor = EditTestSupport.start(
                new Intent(EditAction.ACTION_ADD).setClass(app, EditWidget.class));
        View window = editor.get().getWindow().getDecorView();
        EditText text = window.findViewById(R.id.lined_edit_text);
        text.append("milk");
        EditTestSupport.tap(window, R.id.edit_add_tickup);
        // The checklist button turns the current line into an empty checklist item.
        assertTrue("no checklist item: " + text.getText(), text.getText().toString().startsWith(NoteInfo.BULLET_EMPTY));

        // Selects the last four characters, "milk", for the bold buttons.
        text.setSelection(text.length() - 4, text.length());
        EditTestSupport.tap(window, R.id.edit_bold);
        EditTestSupport.tap(window, R.id.bold_btn2);
        NotesBoldSpan[] bold = text.getText().getSpans(0, text.length(), NotesBoldSpan.class);
        assertEquals(1, bold.length);
        assertEquals("milk", text.getText().subSequence(text.getText().getSpanStart(bold[0]), text.getText().getSpanEnd(bold[0])).toString());

        // The caret goes to the end, where the recording span is placed.
        text.setSelection(text.length());
        EditTestSupport.tap(window, R.id.edit_audios);
        Intent record = shadowOf(app).getNextStartedService();
        assertNotNull("the record button started no recorder", record);
        assertEquals(RecorderService.class.getName(), record.getComponent().getClassName());
        // Exactly one record span was inserted into the text.
        assertEquals(1, text.getText().getSpans(0, text.length(), RecordSpan.class).length);
    }

    @Test
    public void recordButtonStartsTheRecorderForATargetBelowApi31() throws Exception {
        app.getApplicationInfo().targetSdkVersion = 30; // such targets read the call state from TelephonyManager
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES);
        ShadowStatFs.registerStats(FileUtils.getInstance(app).getMusicRootPath(), 100000, 100000, 100000);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<EditWidget> editor = EditTestSupport.start(
                new Intent(EditAction.ACTION_ADD).setClass(app, EditWidget.class));
        EditTestSupport.tap(editor.get().getWindow().getDecorView(), R.id.edit_audios);
        assertNotNull("the record button started no recorder", shadowOf(app).getNextStartedService());
    }

    @Test
    public void widgetOperationCodesRunTheirQuickAction() throws Exception {
        // Each operation code runs a different quick action: 1 starts a checklist, 2 opens the
        // camera, 4 asks for the microphone, 6 fills in the voice text.
        assertTrue("operation 1 made no checklist item", open(1).getText().toString().startsWith(NoteInfo.BULLET_EMPTY));
        open(2);
        assertEquals("android.media.action.VIVO_IMAGE_CAPTURE", shadowOf(app).getNextStartedActivity().getAction());
        open(4);
        assertTrue("operation 4 did not ask for the microphone", shadowOf(app).getNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0].contains("RECORD_AUDIO"));
        assertEquals("voice words", open(6).getText().toString());
    }

    /** Opens EditWidget "add" with a widget/voice operation code and returns the page's text field. */
    private EditText open(int operation) throws Exception {
        // Every call passes the voice content, but only operation 6 puts it in the text field.
        Intent add = new Intent(EditAction.ACTION_ADD).setClass(app, EditWidget.class)
                .putExtra("operation", operation).putExtra("come_from", "noteswidget")
                .putExtra("voice_create_content", "voice words");
        return EditTestSupport.start(add).get().findViewById(R.id.lined_edit_text);
    }
}

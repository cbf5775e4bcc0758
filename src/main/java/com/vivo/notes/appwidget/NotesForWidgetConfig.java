/*
 * Lets the user choose which note a home-screen widget shows. onCreate reads the widget id,
 * reports a cancelled result up front, and wires up the list, header, toolbar and add button.
 * onResume then loads notes asynchronously into noteList, which backs both the adapter and the
 * switch between list and empty view. Tapping a plain note, or returning from the new-note editor
 * with an id, reaches completeConfigByNoteId, which binds the widget, pushes its RemoteViews and
 * finishes with RESULT_OK. An encrypted note first passes through a confirmation dialog and a
 * settings screen, and selectedPosition carries its index across that round trip.
 */
package com.vivo.notes.appwidget;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vivo.notes.EditWidget;
import com.vivo.notes.NotesListAdapter;
import com.vivo.notes.R;
import com.vivo.notes.ViewNoteForMessage;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.notescard.NotesCardBean;
import com.vos.widget.VToolBar;

import java.util.ArrayList;

import app.editor.EditAction;
import app.notes.task.NoteRecord;
import app.notes.task.NotesQueryTask;
import app.notes.task.QueryCallback;
import app.util.DimenUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import util.PermissionUtils;

public class NotesForWidgetConfig extends Activity {

    private NotesListAdapter adapter;
    private boolean isFirstResume = true;
    ListView listView;
    /**
     * Rows loaded by loadNotesList, in the same order as the adapter's data. onCreate replaces
     * this list, and every callback clears it before refilling it.
     */
    private ArrayList<NotesCardBean> noteList = new ArrayList();
    private View.OnClickListener addNoteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view){
            createNewNote();
        }
    };
    /**
     * Stays -1 when the launching intent carries no "appWidgetId" extra. The same value is then
     * echoed into every result intent.
     */
    int appWidgetId = -1;
    View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            NotesForWidgetConfig.this.finish();
        }
    };
    /**
     * Registered in onCreate and unregistered in onDestroy. On the matching action it closes this
     * activity and every activity below it with the same affinity, not just this one.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if ("com.vivo.notes.action.FINISH_SELF".equals(intent.getAction())) {
                NotesForWidgetConfig.this.finishAffinity();
            }
        }
    };
    /**
     * Index into noteList, already adjusted for the header row, of the encrypted note awaiting
     * confirmation. onActivityResult reads it for request codes 11 and 12.
     */
    int selectedPosition;
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override // android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
            // The padding header added in onCreate occupies adapter position 0, so rows are
            // shifted by one. Tapping the first note gives i = 1, which maps to noteList index 0.
            int i2 = i - 1;
            if (Boolean.valueOf(NotesForWidgetConfig.this.noteList.get(i2).isEncrypted()).booleanValue()) {
                NotesForWidgetConfig.this.selectedPosition = i2;
                NotesForWidgetConfig.this.showEncryptedNoteDialog();
                return;
            }
            NotesForWidgetConfig.this.configureByPosition(i2);
        }
    };

    /**
     * Writes to the single-note URI built as CONTENT_URI + "/" + id. It sets isEncrypted to 0 and
     * dirty to 1 on that row only.
     */
    private void clearNoteEncryption(int i) {
        Uri parse = Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + this.noteList.get(i).getId());
        ContentValues contentValues = new ContentValues();
        contentValues.put("isEncrypted", (Integer) 0);
        contentValues.put("dirty", (Integer) 1);
        getContentResolver().update(parse, contentValues, null, null);
    }

    private Dialog dialog;
    private View emptyView;
    private ViewStub emptyViewStub;

    private void showList() {
        this.emptyViewStub.setVisibility(View.GONE);
        this.listView.setVisibility(View.VISIBLE);
    }

    /**
     * The request code comes back to onActivityResult. Code 12, sent from the encrypted-note
     * dialog, makes a RESULT_OK there clear the note's encryption and bind it.
     */
    private void launchSettings(int i) {
        LogUtils.i("NotesForWidgetConfig", "---launchSettings---requestCode:" + i);
        // An explicit component in the system settings app, carrying this app's package name as an
        // extra. If that activity is absent the exception is only logged and the widget stays
        // unconfigured.
        ComponentName componentName = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, i);
        } catch (ActivityNotFoundException unused) {
            LogUtils.i("NotesForWidgetConfig", "==launchSettings=ActivityNotFoundException");
        }
    }

    /**
     * Opens the editor in add mode, flagged as coming from widget configuration. It uses request
     * code 21, whose result must carry a long "noteId" for the widget to be bound.
     */
    private void createNewNote() {
        LogUtils.i("NotesForWidgetConfig", "---create new note---");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromAppWidgetConfig", true);
        intent.putExtras(bundle);
        intent.putExtra("operation", 8);
        intent.setAction(EditAction.ACTION_ADD);
        intent.setClass(this, EditWidget.class);
        startActivityForResult(intent, 21);
        overridePendingTransition(50593794, 50593795);
    }

    private VToolBar toolBar;
    private FloatingActionButton addButton;

    private void configureByPosition(int i) {
        LogUtils.i("NotesForWidgetConfig", "onUpdate....");
        int id = this.noteList.get(i).getId();
        LogUtils.i("NotesForWidgetConfig", "config noteId = " + id);
        completeConfigByNoteId(id);
    }

    /**
     * Binds the widget to the note and refreshes the widgets, then builds a fresh layout whose
     * list is backed by ExhibitionRemoteViewsService. It reports RESULT_OK with the widget id and
     * finishes.
     */
    private void completeConfigByNoteId(int i) {
        Intent intent;
        LogUtils.debugPrivileged("NotesForWidgetConfig", "onCompletedConfigureByNoteId noteId: " + i);
        WidgetNoteDataManager.getInstance(getApplicationContext()).bindWidgetToNote(this.appWidgetId, i);
        WidgetNoteDataManager.getInstance(getApplicationContext()).refreshWidgets();
        NotesStaticUtils.sHasFlagW = false;
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.notes_appwidget_exhibition);
        Intent intent2 = new Intent(this, ExhibitionRemoteViewsService.class);
        intent2.putExtra("appWidgetId", this.appWidgetId);
        // The MIME type carries the widget id so each widget's service intent differs under Intent
        // equality. Without it, two widgets could end up sharing one remote adapter.
        intent2.setType("com.vivo.notes.ExhibitionAppWidgetProvider.intent.type" + this.appWidgetId);
        remoteViews.setRemoteAdapter(R.id.note_list, intent2);
        intent = new Intent(this, ExhibitionAppWidgetProvider.class);
        intent.setAction("com.vivo.notes.ExhibitionAppWidgetProvider.note.list.click");
        intent.putExtra("appWidgetId", this.appWidgetId);
        // Using appWidgetId as the request code gives each
        // widget its own PendingIntent.
        PendingIntent broadcast = NotesStaticUtils.getPendingIntent(2, this, this.appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // One broadcast serves both as the add button's click and as the template for list item
        // clicks, so both are delivered to ExhibitionAppWidgetProvider.
        remoteViews.setOnClickPendingIntent(R.id.add_new_note, broadcast);
        remoteViews.setPendingIntentTemplate(R.id.note_list, broadcast);
        AppWidgetManager.getInstance(this).updateAppWidget(this.appWidgetId, remoteViews);
        Intent intent3 = new Intent();
        intent3.putExtra("appWidgetId", this.appWidgetId);
        setResult(Activity.RESULT_OK, intent3);
        finish();
    }

    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.notes.action.FINISH_SELF");
        registerReceiver(this.finishReceiver, intentFilter);
    }

    private void updateEmptyState() {
        // An empty noteList shows the empty view and hides the list; otherwise the list is shown
        // and the stub hidden.
        if (this.noteList.size() <= 0) {
            showEmptyView();
        } else {
            showList();
        }
    }

    /**
     * Confirming sends the user to the settings screen with request code 12. Cancel only dismisses
     * the dialog, leaving selectedPosition set but unused.
     */
    private void showEncryptedNoteDialog() {
        this.dialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.tip).setMessage(R.string.note_encrypt_msg).setPositiveButton(R.string.confirm_tip, new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                NotesForWidgetConfig.this.launchSettings(12);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialogInterface, int i) {
                NotesForWidgetConfig.this.dialog.dismiss();
            }
        }).create();
        this.dialog.show();
    }

    private void showEmptyView() {
        // The stub can be inflated only once, so later calls reuse the saved view and only toggle
        // visibility.
        if (this.emptyView == null) {
            this.emptyView = this.emptyViewStub.inflate();
            ((ImageView) this.emptyView.findViewById(R.id.no_cotent_panda)).setImageResource(R.drawable.empty_view_panda);
            ((TextView) this.emptyView.findViewById(R.id.no_cotent_text)).setText(R.string.empty_text_fab);
        }
        this.listView.setVisibility(View.GONE);
        this.emptyViewStub.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the note with its content URI, position, encryption flag, text and style, using
     * request code 10. A RESULT_OK from that screen is passed straight back as this activity's
     * result.
     */
    private void viewNote(int i) {
        NotesCardBean notesCardBean = this.noteList.get(i);
        Intent intent = new Intent(this, ViewNoteForMessage.class);
        Boolean valueOf = Boolean.valueOf(notesCardBean.isEncrypted());
        Bundle bundle = new Bundle();
        bundle.putInt("position", i);
        bundle.putBoolean("isEncrypted", valueOf.booleanValue());
        intent.putExtras(bundle);
        intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI + "/" + notesCardBean.getId()));
        String notesNewContent = notesCardBean.getNotesNewContent();
        if (notesNewContent == null) {
            finish();
        }
        intent.putExtra("android.intent.extra.TEXT", notesNewContent);
        intent.putExtra("style_position", notesCardBean.getStyle());
        startActivityForResult(intent, 10);
    }

    private void unregisterFinishReceiver() {
        unregisterReceiver(this.finishReceiver);
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        LogUtils.i("NotesForWidgetConfig", "---onActivityResult requestCode:" + i);
        super.onActivityResult(i, i2, intent);
        // -1 is Activity.RESULT_OK, so any cancelled or failed child activity is ignored here.
        if (i2 != -1) {
            return;
        }
        if (i == 10) {
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (i == 11) {
            viewNote(this.selectedPosition);
            NotesStaticUtils.blurEncryptedContentForMms(getApplicationContext());
        }
        if (i == 21) {
            if (intent != null) {
                // The editor's id arrives as a long and is narrowed to int. If it is missing,
                // getLong returns -1 and nothing is bound.
                int i3 = (int) intent.getExtras().getLong("noteId", -1);
                LogUtils.i("NotesForWidgetConfig", "---noteId=" + i3);
                if (i3 != -1) {
                    completeConfigByNoteId(i3);
                }
            } else {
                LogUtils.i("NotesForWidgetConfig", "data==null!do nothing");
            }
        }
        if (i == 22) {
            if (intent != null) {
                // Unlike code 21, this result carries the id as an int extra. -1 again means there
                // is no note to bind.
                int i4 = intent.getExtras().getInt("noteId", -1);
                if (i4 != -1) {
                    completeConfigByNoteId(i4);
                }
            } else {
                LogUtils.i("NotesForWidgetConfig", "data==null!do nothing");
            }
        }
        // The user confirmed removing encryption through settings. The stored flag is cleared
        // first, then the same row is bound to the widget.
        if (i == 12) {
            clearNoteEncryption(this.selectedPosition);
            configureByPosition(this.selectedPosition);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug("NotesForWidgetConfig", " WidgetConfig onDestroy()!");
        unregisterFinishReceiver();
        PermissionUtils.dismissPermissionDialogForActivity();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        // Request 126 counts as denied when no result is returned, for example after a cancelled
        // prompt, or when the first result is not 0 (PERMISSION_GRANTED).
        if (i == 126 && (iArr.length <= 0 || iArr[0] != 0)) {
            PermissionUtils.showPermissionDeniedDialog(this, 0);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        listView.setVisibility(View.VISIBLE);
        isFirstResume = false;
        // The query is asynchronous, so the list refreshes once its callback fires. Reloading on
        // each resume picks up notes added or edited in child screens.
        loadNotesList();
        adapter.updateData(noteList);
    }


    @Override // android.app.Activity
    protected void onCreate(Bundle bundle) {
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.AppTheme_Fg);
        }
        super.onCreate(bundle);
        // The result with RESULT_CANCELED is set before any user choice. Leaving by back, or
        // through the finish broadcast, therefore tells the widget host the configuration was
        // abandoned.
        this.appWidgetId = getIntent().getIntExtra("appWidgetId", -1);
        setContentView(R.layout.notes_empty);

        getWindow().setFeatureInt(1, 1);

        toolBar = findViewById(R.id.toolbar);
        toolBar.setTitle(R.string.notes_widget_config_title);
        toolBar.setNavigationIcon(R.drawable.vigour_back_arrow_dark);
        toolBar.setNavigationOnClickListener(backClickListener);

        addButton = findViewById(R.id.btn_add_notes);
        addButton.setOnClickListener(addNoteClickListener);
        this.listView = (ListView) findViewById(R.id.notes_list);
        this.adapter = new NotesListAdapter(this, -1);
        this.noteList = new ArrayList<>();
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);

        View inflate = LayoutInflater.from(this).inflate(R.layout.notes_list_padding_view, null);
        DimenUtils.clampTopMargin(inflate.findViewById(R.id.padding_view));
        // Passing false makes the header unselectable. It is the reason item positions are offset
        // by one in itemClickListener.
        this.listView.addHeaderView(inflate, null, false);
        registerFinishReceiver();
        Intent intent = new Intent();
        intent.putExtra("appWidgetId", this.appWidgetId);
        setResult(Activity.RESULT_CANCELED, intent);
        // The stub must be found here because updateEmptyState, reached from the query started in
        // onResume, relies on it.
        this.emptyViewStub = (ViewStub) findViewById(R.id.no_note_empty_view);
    }

    public void loadNotesList(){
        LogUtils.debug("NotesForWidgetConfig", "queryNotesListData");
        new NotesQueryTask(new QueryCallback(){
            @Override
            public void onError(int code){
                LogUtils.debug("NotesForWidgetConfig", "queryNotesListData fail:" + code);
            }

            @Override
            public void onResult(Cursor cursor){
                // Clearing first means a null or empty cursor leaves noteList empty. Those paths
                // return before updateEmptyState or the adapter refresh runs.
                noteList.clear();
                if(cursor == null){
                    LogUtils.debug("NotesForWidgetConfig", "no list data.");
                    return;
                }

                if(cursor.getCount() == 0){
                    LogUtils.debug("NotesForWidgetConfig", "no list data.");
                    return;
                }

                // Each cursor row is turned into a NoteRecord and wrapped as a NotesCardBean,
                // keeping the cursor order.
                cursor.moveToFirst();
                NoteRecord record = null;
                while(!cursor.isAfterLast()){
                    record = NotesQueryTask.toRecord(cursor);
                    noteList.add(new NotesCardBean(record));
                    cursor.moveToNext();
                }

                updateEmptyState();
                adapter.updateData(noteList);
                LogUtils.debug("NotesForWidgetConfig", "queryNotesListData onQuerySuccess");
            }

            @Override
            public void onEmpty(){
                // Unlike the empty-cursor path in onResult, this refreshes both the adapter and
                // the empty view.
                noteList.clear();
                adapter.updateData(noteList);
                updateEmptyState();
                LogUtils.debug("NotesForWidgetConfig", "queryNotesListData onQueryEncrypt");
            }
        }, 0).start();
    }
}

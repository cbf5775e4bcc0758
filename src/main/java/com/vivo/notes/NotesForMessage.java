/*
 * Notes list opened from the messaging app so the user can pick a note to share. onCreate builds
 * the list only for an empty, own-package or messaging referrer and otherwise finishes. onResume
 * queries the notes, fills the adapter and shows the empty view when none exist. A tap on a plain
 * note opens ViewNoteForMessage. A tap on an encrypted note goes through the secret-lock screen
 * first, and the note opens when that returns OK. A result from the viewer is passed back and the
 * list closes.
 */
package com.vivo.notes;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.notescard.NotesCardBean;
import com.vos.widget.VToolBar;

import java.util.ArrayList;

import app.notes.task.NoteRecord;
import app.notes.task.NotesQueryTask;
import app.notes.task.QueryCallback;
import app.util.DimenUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import util.PermissionUtils;

public class NotesForMessage extends BaseActivity {
    private static final String TAG = "NotesForMessage";
    private NotesListAdapter adapter;
    private View emptyView;
    private boolean initialResume = true;
    ListView listView;
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list has a header view at position 0, so the tapped row maps to position - 1 in
            // notesList.
            NotesCardBean notes = notesList.get(position - 1);
            boolean isEncrypted = notes.isEncrypted();
            if (isEncrypted) {
                // The index is kept until the secret-lock screen returns with request code 11,
                // when onActivityResult opens this note.
                pendingPosition = position - 1;
                launchSecretSettings(11);
            } else {
                openNote(position - 1);
            }
        }
    };
    Uri notesUri = VivoNotesContract.Note.CONTENT_URI;
    VToolBar toolbar;
    private ArrayList<NotesCardBean> notesList = new ArrayList<>();
    int pendingPosition;
    /**
     * On the finish-self broadcast the whole task affinity is finished, not just this activity.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ("com.vivo.notes.action.FINISH_SELF".equals(intent.getAction())) {
                finishAffinity();
            }
        }
    };

    private void launchSecretSettings(int REQUEST_CODE) {
        LogUtils.debug(TAG, "---launchSettings---requestCode:" + REQUEST_CODE);
        ComponentName componentName = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(componentName);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.vivo.notes.action.FINISH_SELF");
        registerReceiver(this.finishReceiver, intentFilter);
    }

    private void updateEmptyView() {
        if (notesList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the note's content, style and title in the intent, with its URI as the data, and
     * starts the viewer with request code 10; a note with null content closes this screen instead.
     */
    private void openNote(int position) {
        NotesCardBean noteWithId = notesList.get(position);
        Intent intent = new Intent(this, ViewNoteForMessage.class);
        Boolean isEncrypted = noteWithId.isEncrypted();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("isEncrypted", isEncrypted);
        intent.putExtras(bundle);
        intent.setData(Uri.parse(VivoNotesContract.Note.CONTENT_URI
                + "/"
                + noteWithId.getId()));
        String mTextContent = noteWithId.getNotesNewContent();
        String mTitle = noteWithId.getEditTitle();
        if (mTextContent == null) {
            finish();
            return;
        }
        intent.putExtra(Intent.EXTRA_TEXT, mTextContent);
        intent.putExtra("style_position", noteWithId.getStyle());
        intent.putExtra("title", mTitle);
        startActivityForResult(intent, 10);
    }

    private void unregisterFinishReceiver() {
        unregisterReceiver(this.finishReceiver);
    }

    public void queryNotesList() {
        LogUtils.debug(TAG, "queryNotesListData");
        new NotesQueryTask(new QueryCallback() {
            @Override
            public void onError(int code) {
                LogUtils.debug(TAG, "queryNotesListData fail:" + code);
            }

            @Override
            public void onEmpty() {
                // Clears the list, then pushes it to the adapter and shows the empty view.
                notesList.clear();
                adapter.updateData(notesList);
                updateEmptyView();
                LogUtils.debug(TAG, "queryNotesListData onQueryEncrypt");
            }

            @Override
            public void onResult(Cursor data) {
                // For a null or empty cursor the method returns right after clearing, before the
                // adapter or empty view are refreshed.
                notesList.clear();
                if (data == null) {
                    LogUtils.debug(TAG, "no list data.");
                    return;
                }
                if (data.getCount() == 0) {
                    LogUtils.debug(TAG, "no list data.");
                    return;
                }
                data.moveToFirst();
                while (!data.isAfterLast()) {
                    NoteRecord record = NotesQueryTask.toRecord(data);
                    notesList.add(new NotesCardBean(record));
                    data.moveToNext();
                }
                updateEmptyView();
                adapter.updateData(notesList);
                LogUtils.debug(TAG, "queryNotesListData onQuerySuccess");
            }
        }, 0).start();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; other result codes do nothing.
        switch (resultCode) {
            case -1:
                if (requestCode == 10) {
                    // The viewer's result data is passed back to the caller and the picker closes.
                    setResult(-1, data);
                    finish();
                    break;
                } else if (requestCode == 11) {
                    openNote(pendingPosition);
                    NotesStaticUtils.blurEncryptedContentForMms(this.getApplicationContext());
                    break;
                }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String reflectReferrer = NotesStaticUtils.getReflectReferrer(this);
        LogUtils.debug(TAG, "---onCreate--- from:" + reflectReferrer);
        // Registered before the referrer check, so an early finish still pairs with the unregister
        // in onDestroy.
        registerFinishReceiver();
        // Only an empty referrer, this app or the messaging app gets the list; any other caller is
        // finished at once.
        if (TextUtils.isEmpty(reflectReferrer) || "com.vivo.notes".equals(reflectReferrer) || "com.android.mms".equals(reflectReferrer)) {
            setContentView(2131492907);
            getWindow().setFeatureInt(1, 1);
            this.toolbar = (VToolBar) findViewById(2131296863);
            this.toolbar.setTitle(2131755074);
            this.toolbar.setNavigationIcon(2131231657);
            this.toolbar.setNavigationOnClickListener(this.navigationClickListener);
            this.listView = (ListView) findViewById(2131296860);
            this.adapter = new NotesListAdapter(this, -1);
            // Replaces the field's initial list before the adapter is attached.
            this.notesList = new ArrayList<>();
            this.listView.setAdapter(this.adapter);
            this.listView.setOnItemClickListener(this.itemClickListener);
            View view = LayoutInflater.from(this).inflate(2131493063, null);
            this.emptyView = view.findViewById(2131296851);
            DimenUtils.clampTopMargin(this.emptyView);
            // The empty view sits in a non-selectable header, which is why item positions are
            // shifted by one.
            this.listView.addHeaderView(view, null, false);
            return;
        }
        finish();
    }

    protected void onDestroy() {
        unregisterFinishReceiver();
        PermissionUtils.dismissPermissionDialogForActivity();
        super.onDestroy();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 126:
                // 0 is PackageManager.PERMISSION_GRANTED; an empty or denied result shows the
                // denied dialog.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    return;
                }
                PermissionUtils.showPermissionDeniedDialog(this, 0);
                return;
            default:
                return;
        }
    }

    protected void onResume() {
        super.onResume();
        this.listView.setVisibility(View.VISIBLE);
        this.initialResume = false;
        // The query's callbacks replace notesList and refresh the adapter when they run; the next
        // line shows the current list until then.
        queryNotesList();
        this.adapter.updateData(this.notesList);
    }
}

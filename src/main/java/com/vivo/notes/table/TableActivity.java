/*
 * Screen for editing a table. On create it sets up the toolbar and loads any String[][] held by
 * ComponentManager.getManager(1, null) into the TableWrapperLayout. saveTable writes the layout's
 * data back to that same manager and sets RESULT_OK. The toolbar save item and the back press both
 * save; the navigation icon finishes without saving. For an encrypted note, gaining window focus
 * while the flag and lock checks pass opens the settings lock chooser. A non-OK result from it
 * closes the note editor and this screen.
 */
package com.vivo.notes.table;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.vivo.notes.ComponentManager;
import com.vivo.notes.Notes;
import com.vivo.notes.R;
import com.vos.widget.VToolBar;

import app.util.NotesStaticUtils;
import app.util.LogUtils;
import app.util.NotesUtils;

public class TableActivity extends AppCompatActivity {
    private VToolBar toolBar;
    private static final String MESSAGE_THREAD = "tableSave";
    private HandlerThread saveThread;
    private TableWrapperLayout tableLayout;
    /**
     * Set on the first back press so that onBackPressed saves only once.
     */
    private boolean saved = false;
    private boolean settingsPending = false;
    private Handler saveHandler;
    /**
     * Taken from the launching intent's isEncrypted extra; it gates the settings redirect in
     * onWindowFocusChanged.
     */
    private boolean encrypted = false;

    public static final int MMSG_SAVE_TABLE = 1;
    /**
     * Delay between refreshTableText runs: 3 * 1000 = 3000 ms.
     */
    private static final int INTERVAL_SAVE_TABLE = 3 * 1000;

    class RefreshHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MMSG_SAVE_TABLE:
                    refreshTableText();
                    // Each handled message posts the next one, so once started the refresh repeats
                    // every 3 seconds.
                    sendEmptyMessageDelayed(MMSG_SAVE_TABLE, INTERVAL_SAVE_TABLE);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    /**
     * 表格数据定时保存
     */
    private void refreshTableText() {
        tableLayout.getTableDataText();
    }

    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtils.debug("TableActivity", "click save button");
            saveTable();
            finish();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            LogUtils.debug("TableActivity", "click cancael button");
            //放弃保存
            finish();
        }
    };

    private void initData() {
        saveThread = new HandlerThread(MESSAGE_THREAD);
        saveThread.start();
        saveHandler = new RefreshHandler();

        Intent intent = getIntent();
        if (intent != null) {
            encrypted = intent
                    .getBooleanExtra("isEncrypted", false);
        }

        // Table data is used only when it is a String[][]; anything else, including null, leaves
        // the layout as it is.
        Object obj = ComponentManager.getManager(1, null).saveState();
        if (obj instanceof String[][]) {
            tableLayout.setTableData((String[][]) obj);
        }
    }

    private void initToolbar() {
        toolBar.setTitle(R.string.table_title);
        toolBar.getMenu().clear();
        toolBar.setNavigationIcon(R.drawable.ic_abc_back_icon);
        toolBar.inflateMenu(R.menu.table_menu);
        // The navigation icon discards edits by finishing without saving.
        toolBar.setNavigationOnClickListener(cancelClickListener);
        toolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Only the save item saves and finishes, but every menu click returns true to
                // report it handled.
                if (menuItem.getItemId() == R.id.table_title_right) {
                    saveTable();
                    finish();
                }
                return true;
            }
        });
    }

    private void initViews() {
        toolBar = (VToolBar)findViewById(R.id.toolbar);
        tableLayout = (TableWrapperLayout) findViewById(R.id.table_layout);
        NotesStaticUtils.switchViewNightMode(tableLayout, 0);
        initToolbar();
    }

    private void launchSettings(int requestCode) {
        LogUtils.debug("TableActivity", "---launchSettings---requestCode:" + requestCode);
        ComponentName component = new ComponentName("com.android.settings",
                "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(component);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        try {
            // If the settings activity is missing, the exception is only logged and this screen
            // stays open.
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            LogUtils.debug("TableActivity", "==launchSettings=ActivityNotFoundException");
        }
    }

    private void saveTable() {
        ComponentManager.getManager(1, null)
                .restoreState(tableLayout.getTableData());
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("TableActivity", "----onActivityResult--resultCode=" + resultCode);
        // Any non-OK result, whatever the request code, closes the note editor and then this
        // screen.
        if (resultCode != RESULT_OK) {
            NotesStaticUtils.sendCloseEditNotes(getApplicationContext());
            finish();
        } else {
            // Request code 1 comes from launchSettings in onWindowFocusChanged; on success it
            // calls blurEncryptedContent and clears sIsFlagEEnabled.
            if (requestCode == 1) {
                NotesStaticUtils.blurEncryptedContent(getApplicationContext());
                NotesStaticUtils.sIsFlagEEnabled = false;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!saved) {
            saved = true;
            saveTable();
            LogUtils.debug("TableActivity", "save the Image sucess");
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore from saved state, the main Notes activity is started in a new, cleared
        // task and this activity finishes, so the restored table editor is not kept.
        Intent intent = new Intent(getApplicationContext(), Notes.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.NotesAppTheme);
        }
        super.onCreate(savedInstanceState);
        LogUtils.debug("TableActivity", "---onCreate---");
        setContentView(R.layout.activity_table);

        initViews();
        // initViews must run first because initData writes into tableLayout, which initViews looks
        // up.
        initData();

        Intent intent = getIntent();
        if(intent != null && "com.android.notes.ACTION_ADD_TABLE".equals(intent.getAction())){
            String styleName = "vigourNewBuildActivity";
            String packageName = "android";
            Resources res = getResources();
            // The style is looked up by name in the android package; getIdentifier returns 0 when
            // it is absent, so the animation is applied only when it is found.
            int resId = res.getIdentifier(styleName, "style", packageName);
            LogUtils.debug("TableActivity", "<onCreate> resId:" + resId);
            if(resId > 0){
                getWindow().setWindowAnimations(resId);
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The redirect needs sIsFlagEEnabled set, an encrypted note and an unlocked state. The
        // flag is cleared before launching so that later focus changes do not open settings again.
        if (NotesStaticUtils.sIsFlagEEnabled && encrypted && !NotesUtils.isNoteLocked()) {
            if (hasFocus) {
                LogUtils.debug("TableActivity", "---onWindowFocusChanged launchSettings---");
                NotesStaticUtils.sIsFlagEEnabled = false;
                NotesStaticUtils.showEncryptedContent(getApplicationContext());
                launchSettings(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (saveThread != null) {
            saveThread.quit();
        }
        tableLayout.resetTable();
    }
}

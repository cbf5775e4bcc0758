/*
 * Hosts the app's main screen: a notes page and a folders page in a view pager, kept in step with
 * a bottom navigation bar, under a collapsing toolbar that swaps between a normal menu and a
 * multi-choice menu. onCreate either sends the user to the agreement screen and finishes, or calls
 * initViews and then starts background work on the thread pool (default notes, a daily note-count
 * check, the desktop icon status) and wires the cloud sync callbacks, the locale receiver and the
 * home-key watcher. The field currentPage (0 for notes, 1 for folders) is the shared state:
 * toolbar actions, the floating button, back presses and deletes all go to the fragment of that
 * page. onResume chooses between the access-tips dialog and the agreement dialog. onDestroy
 * releases what onCreate set up, and skips that when onCreate took the early agreement path.
 */
package com.vivo.notes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.VCollapsingToolbarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vivo.notes.db.NoteDBHelper;
import com.vivo.notes.db.VivoNotesContract;
import com.vivo.notes.search.NotesSearchActivity;
import com.vivo.notes.security.SecurityWrappedIntent;
import com.vivo.notes.utils.CalendarManager;
import com.vivo.notes.widget.HomeKeyListener;
import com.vivo.notes.widget.NotesScaleToolbarLayout;
import com.vivo.notes.widget.NotesViewPager;
import com.vivo.notes.widget.PrivacyAgreementHelper;
import com.vivo.notes.widget.navigation.CustomNavigationView;
import com.vos.widget.VToolBar;

import backup.DbBackupTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.cloudsync.CloudOpenSyncHelper;
import app.editor.EditAction;
import app.model.AlarmInfo;
import app.distribution.NotesDistributionTask;
import app.distribution.StatsReporter;
import app.util.ActivityTracker;
import app.util.AreaTierAdapter;
import app.util.DialogStyleUtils;
import app.util.GdprFlagUtils;
import app.util.LaunchFromUtils;
import app.util.LogUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import util.PermissionUtils;
import app.util.ReportUtils;
import app.util.StatusBarUtils;
import app.util.ThreadPoolUtils;
import app.util.VersionPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own bottom-navigation listener, so tapping a navigation item drives the pager
 * through onItemSelected, while swipes come back through pageChangeListener.
 */
public class Notes extends FragmentActivity
        implements OnClickListener,
                   CustomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept in step with the pager by selectPage, so the highlighted item always matches
     * currentPage.
     */
    private CustomNavigationView bottomNavigation;
    /**
     * The group that animateNavigationView slides; its measured height is the distance it moves
     * when hidden.
     */
    private LinearLayout navigationContainer;

    /**
     * Both fragments are created fresh in initViews. Most dispatching methods null-check them,
     * because they can run before initViews has finished.
     */
    private NotesFragment notesFragment;
    private NotesFolderFragment folderFragment;

    private NotesFragmentAdapter pagerAdapter;
    private NotesViewPager viewPager;

    /**
     * Holds two titles in the same order as the fragments list: index 0 for notes, 1 for folders.
     */
    private List<String> tabTitles;
    private NotesScaleToolbarLayout scaleToolbarLayout;
    /**
     * Starts true to match the bar's initial on-screen position, so the first
     * animateNavigationView(true) during setup returns at once.
     */
    private boolean navigationVisible = true;

    private Context appContext;
    private boolean visibleFlag = true;

    /**
     * Read from the launch intent in initViews; when true, one extra tracking event is sent at the
     * end of that method.
     */
    private boolean fromUpdateNotification;
    private FloatingActionButton fab;

    protected FrameLayout contentContainer;
    private Dialog dialog = null;

    /**
     * Set in onCreate only when the area flag is 2; while it stays true, onResume shows a tips
     * dialog instead of the agreement dialog.
     */
    private boolean needAccessTips = false;
    /**
     * Chooses the dialog onResume shows: 1 for the TW tips dialog, 0 for the network-access
     * dialog, -1 when neither was requested.
     */
    private int tipsType = -1;
    /**
     * After onCreate this reflects only which path was taken: true when the activity started the
     * agreement screen and finished, so onDestroy must not release receivers and helpers that were
     * never set up.
     */
    private boolean agreementShown = false;
    private LocalBroadcastManager helper;
    private NotesDistributionTask trackerHelper;
    private AlertDialog tipsDialog;

    /**
     * Handles the quick-entry buttons, with a 500 ms debounce measured from the last accepted
     * click. Every entry except the bill entry opens the editor with its own launch value; the
     * bill entry only sends a tracking event.
     */
    public View.OnClickListener quickEntryClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {

            long timestamp = System.currentTimeMillis();
            // The second test keeps clicks working if the wall clock moves backwards. Example:
            // last accepted click at 10000 ms; a click at 10300 is dropped, one at 10600 is
            // accepted, and one at 9000 is accepted because the timestamp is not greater than
            // lastClickTime.
            if ((timestamp - lastClickTime) < 500 && timestamp > lastClickTime) {
                return;
            }
            // The time is recorded before the switch, so a click that does nothing (for example,
            // an alarm click without permission) still starts a new 500 ms window.
            lastClickTime = timestamp;
            switch (view.getId()) {
                case R.id.quick_entry_do_check_list:
                    LogUtils.debug(TAG, "-quick_entry_do_check_list-");
                    ReportUtils.trackEventVarargs("004|008|01|040", true, "oper_type", "1");
                    openEditorWithLaunch(1);
                    break;
                case R.id.quick_entry_do_alarm:
                    // The alarm entry opens the editor only when PermissionUtils allows a
                    // permission request; otherwise the click is consumed silently.
                    if (PermissionUtils.isPermissionRequestAllowed(Notes.this)) {
                        LogUtils.debug(TAG, "-quick_entry_do_alarm-");
                        ReportUtils.trackEventVarargs("004|014|01|040", true, "note_list_from", "1");
                        openEditorWithLaunch(11);
                    }
                    break;
                case R.id.quick_entry_do_scanner:
                    LogUtils.debug(TAG, "-quick_entry_do_scanner-");
                    ReportUtils.trackEventVarargs("004|009|01|040", true, "oper_type", "1");
                    openEditorWithLaunch(9);
                    break;
                case R.id.quick_entry_do_speech:
                    LogUtils.debug(TAG, "-quick_entry_do_speech-");
                    ReportUtils.trackEventVarargs("004|018|01|040", true, "page_from", "1");
                    openEditorWithLaunch(12);
                    break;
                case R.id.quick_entry_do_bill:
                    LogUtils.debug(TAG, "-quick_entry_do_bill-");
                    ReportUtils.trackEventVarargs("004|002|01|040", false, "channel", "2");
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Clears the stored access-tips preference and then starts a user-visible sync. It needs
     * permissionManager, which initPermissionManager assigns in onCreate.
     */
    private DialogInterface.OnClickListener confirmClickListener =
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    NotesUtils.clearAccessTipsPref(appContext);
                    permissionManager.startSync(true);
                }
            };

    private static final String TAG = "Notes";
    private boolean initialFlag = true;
    private final PrivacyAgreementHelper gestureHelper = new PrivacyAgreementHelper(this);
    /**
     * Bundle key shared by onSaveInstanceState and onCreate for the selected page index.
     */
    private String currentTabKey = "current_selection_tab";
    /**
     * Built with no looper argument during construction, so it runs on the thread that created the
     * activity. It is passed to NotesUtils.createDefaultNotes; a message with what 1001 reloads
     * the folder list. Pending messages are dropped in onDestroy.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001 && Notes.this.folderFragment != null) {
                Notes.this.folderFragment.refreshFolderList();
            }
        }
    };
    private long lastClickTime;
    /**
     * The swipe path for changing pages; taps on the navigation bar reach the pager through
     * onItemSelected instead.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.debug(TAG, "mPageChangeListener#onPageSelected(" + position + ")");
            // Selections are ignored until both fragments are in the list.
            if (Notes.this.fragments == null || Notes.this.fragments.size() == 1) {
                LogUtils.debug(TAG, "mFragments not complete.");
                return;
            }
            // selectPage runs first because reportCurrentPage and updateMenuVisibility both read
            // currentPage.
            Notes.this.selectPage(position);
            Notes.this.reportCurrentPage();
            Notes.this.updateMenuVisibility();
        }
    };

    /**
     * Uptime at which the last navigation-bar slide started. openFolderAction and
     * onNavigationClick ignore input within 400 ms of it, a window longer than the 250 ms slide.
     */
    private long lastNavigationTime = 0L;
    /**
     * True when the window was free-form at creation; onConfigurationChanged uses it once and then
     * clears it.
     */
    private boolean pipModeOnEnter = false;

    /**
     * The common outcome of sync success, failure and disconnection: the notes page shows its
     * loading state and the folders page reloads.
     */
    private void refreshFragmentData() {
        if (this.notesFragment != null) {
            this.notesFragment.showLoading();
        }
        if (this.folderFragment != null) {
            this.folderFragment.refreshFolderList();
        }
    }

    /**
     * Must run before anything that uses permissionManager (the sync menu item,
     * confirmClickListener, onActivityResult); onCreate calls it near the end. Progress updates
     * are ignored; only start, end and disconnection change the UI.
     */
    private void initPermissionManager() {
        this.permissionManager = new CloudOpenSyncHelper(this, new CloudOpenSyncHelper.SyncListener() {
            @Override
            public void onStart() {
                Notes.this.showCurrentPageLoading();
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onSuccess() {
                Notes.this.refreshFragmentData();
            }

            @Override
            public void onFail(int status, String message) {
                Notes.this.refreshFragmentData();
            }

            @Override
            public void onDisconnected() {
                // On disconnection the user sees a snackbar before the pages refresh, unlike a
                // plain failure.
                ActivityTracker.showSnackbar(Notes.this.appContext.getResources().getString(R.string.disconnected_from_open_service));
                Notes.this.refreshFragmentData();
            }
        });
    }

    /**
     * The watcher is registered in onResume and unregistered in onPause. A home press reaches
     * onHomeKeyPressed, whose body is empty; recent-apps presses are ignored.
     */
    private void initHomeKeyWatcher() {
        this.homeKeyWatcher = new HomeKeyListener(this);
        this.homeKeyWatcher.setListener(new HomeKeyListener.HomeKeyCallback() {
            @Override
            public void onHomeKey() {
                LogUtils.debug(TAG, "=====onHomePressed=====");
                Notes.this.onHomeKeyPressed();
            }

            @Override
            public void onRecentAppsKey() {
            }
        });
    }

    /**
     * Needs setContentView to have run and appContext to be set, since the intent handling and
     * setupNormalToolbar read appContext; onCreate also restores currentPage before calling this,
     * so selectPage below starts on the restored page.
     */
    private void initViews() {
        LogUtils.debug(TAG, "-initResources()-");
        this.navigationContainer = findViewById(R.id.ll_navigation_group);
        this.scaleToolbarLayout = findViewById(R.id.scaletoolbar_layout);
        this.collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        this.toolbar = findViewById(R.id.micro_titlebar);
        try {
            // Any exception from this toolbar call is printed and ignored, so setup continues.
            this.toolbar.b(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Here fab is still null, so its show() is skipped, and animateNavigationView(true)
        // returns at once because navigationVisible already starts true.
        setupNormalToolbar();

        this.toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Notes.this.onNavigationClick();
            }
        });

        this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Every menu click is reported as handled, including ids not listed here.
                switch (item.getItemId()) {
                    case R.id.action_select:
                        Notes.this.resetPageSelection();
                        break;
                    case R.id.action_select_all:
                        Notes.this.toggleSelectAll();
                        break;

                    case R.id.menu_search:
                        Intent searchIntent = new Intent(Notes.this.appContext, NotesSearchActivity.class);
                        searchIntent.putExtra("search_mode", 2);
                        Notes.this.startActivity(searchIntent);
                        break;

                    case R.id.menu_settings:
                        Notes.this.openSettings();
                        break;

                    case R.id.menu_add:
                        Notes.this.openFolderAction();
                        break;

                    case R.id.action_delete:
                        Notes.this.performDelete();
                        break;

                    case R.id.action_sync:
                        Notes.this.permissionManager.startSync(true);
                        break;
                }
                return true;
            }
        });
        // Tapping the title bar scrolls both pages back to the top, with
        // NotesStaticUtils.isFastClick filtering repeated taps.
        this.toolbar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NotesStaticUtils.isFastClick()) {
                    return;
                }
                Notes.this.notesFragment.scrollToTop();
                Notes.this.folderFragment.returnToTop();
            }
        });
        this.fab = findViewById(R.id.fa_bt_main_add);
        this.fab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NotesStaticUtils.isFastClick()) {
                    return;
                }
                // The floating button acts on the visible page: on the notes page it opens a new
                // note and sends a daily counted report; on the folders page it starts folder
                // creation.
                if (Notes.this.currentPage == 0 && Notes.this.notesFragment != null) {
                    Notes.this.notesFragment.openNewNote();
                    Map<String, String> param = new HashMap<>();
                    param.put("note_list_from", "1");
                    StatsReporter.reportCounted(Notes.this.appContext, "003|002|01|040", StatsReporter.MODE_DAILY, param, null, false);
                } else if (Notes.this.currentPage == 1 && Notes.this.folderFragment != null) {
                    Notes.this.openCreateFolder();
                }

            }
        });
        this.contentContainer = findViewById(R.id.ll_content_container);


        ((ViewStub) findViewById(R.id.vs_loading_error)).inflate();
        this.tabTitles = new ArrayList<>();

        this.tabTitles.add(getString(R.string.tab_notes_title));
        this.tabTitles.add(getString(R.string.tab_folders_title));

        // Prevent duplicate instance to be created.
        // Get the support fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();
        // commitNow removes the restored fragments right away, before the adapter below attaches
        // the new instances.
        List<Fragment> existingFragments = fragmentManager.getFragments();
        if (!existingFragments.isEmpty()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (Fragment fragment : existingFragments) {
                LogUtils.debug(TAG, "<initResources> remove cached fragment:" + fragment.toString());
                transaction.remove(fragment);
            }
            transaction.commitNow();
        }

        // The order here fixes the page indexes: notes must be index 0 and folders index 1,
        // matching tabTitles and every currentPage check.
        this.notesFragment = new NotesFragment();
        this.folderFragment = new NotesFolderFragment();
        this.fragments.add(this.notesFragment);

        this.fragments.add(this.folderFragment);


        this.pagerAdapter = new NotesFragmentAdapter(fragmentManager, this.fragments, this.tabTitles);
        this.viewPager = (NotesViewPager) findViewById(R.id.notes_pager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);

        this.bottomNavigation = findViewById(R.id.bottom_navigation);
        this.bottomNavigation.setOnNavigationItemSelectedListener(this);

        // getIntent is overridden below, so this is always the wrapped intent.
        Intent intent = getIntent();
        if (intent != null) {
            this.voiceSearchContent = intent.getStringExtra("voice_search_content");
            this.fromUpdateNotification = intent.getBooleanExtra("isNotificationForUpdateApplication", false);
            LaunchFromUtils.reportLaunchSource(this.appContext, intent, NotesStaticUtils.getReflectReferrer(this));

            Uri uri = intent.getData();
            if (uri != null) {
                LogUtils.debug(TAG, "initResource deepLink uri:" + uri.toString());
                // A deep link overrides the restored page. A path ending in "folder" (for example
                // "/open/folder") selects page 1; any other path selects page 0.
                if (uri.getPath().endsWith("folder")) {
                    this.currentPage = 1;
                } else {
                    this.currentPage = 0;
                }
            }
        }
        // selectPage sets currentPage and the navigation item; setCurrentItem then moves the pager
        // itself.
        selectPage(this.currentPage);
        this.viewPager.setCurrentItem(this.currentPage);
        // A one-shot callback: it waits until the view of the current page's fragment is created,
        // reports that page once and unregisters itself. Views created for the other page are
        // ignored. The false argument limits it to top-level fragments.
        fragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {

            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                if (!(Notes.this.currentPage == 1 && f == Notes.this.folderFragment) && !(Notes.this.currentPage == 0 && f == Notes.this.notesFragment)) {
                    return;
                }

                reportCurrentPage();
                fragmentManager.unregisterFragmentLifecycleCallbacks(this);

            }
        }, false);
        if (this.fromUpdateNotification) {
            ReportUtils.trackEvent028Alt();
        }
    }

    /**
     * Records whether the activity starts in a free-form window so that the first later
     * configuration change can react to leaving it.
     */
    private void updatePipMode() {
        if (getResources() == null) {
            return;
        }
        Configuration configuration = getResources().getConfiguration();
        this.pipModeOnEnter = NotesStaticUtils.isWindowInFreeForm(configuration);
        LogUtils.info(TAG, "onCreate: mPipModeWhenEnter = " + this.pipModeOnEnter);
    }

    /**
     * Drives the add and search items: false when the visible page's list is empty; true for any
     * page index other than 0 or 1.
     */
    private boolean hasCurrentPageContent() {
        boolean result = true;
        if (this.currentPage == 0) {
            result = this.notesFragment.isListNotEmpty();
        } else if (this.currentPage == 1) {
            result = this.folderFragment.hasFolderItems();
        }
        return result;
    }

    /**
     * Opens a new note in the root folder (folder id 0). The "launch" extra is added only for
     * positive values, so 0 opens a plain editor. The custom transition is skipped when the build
     * style check returns true.
     */
    private void openEditorWithLaunch(int launchFlag) {
        Intent intent = new Intent();

        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromNewNote", true);
        bundle.putLong("folderid", 0L);
        if (launchFlag > 0) {
            bundle.putInt("launch", launchFlag);
        }

        intent.putExtras(bundle);

        intent.setAction(EditAction.ACTION_ADD);
        intent.setClass(this, EditNote.class);
        intent.putExtra("come_from", "com.notes.home");

        startActivity(intent);
        if (!NotesStaticUtils.hasVigourBuildStyle()) {
            overridePendingTransition(50593794, 50593795);
        }
        NotesStaticUtils.showEncryptedContent(this.appContext);
    }

    /**
     * Opens the system secret-lock chooser with request code 2002, which onActivityResult turns
     * into allowing or cancelling encrypted sync. If no activity can handle the intent, the call
     * is only logged.
     */
    public void launchSecretSettings() {
        ComponentName component = new ComponentName("com.android.settings", "com.vivo.settings.secret.ChooseSecretLockGeneric");
        Intent intent = new Intent();
        intent.setComponent(component);
        Bundle bundle = new Bundle();
        bundle.putString("package_name", "com.vivo.notes");
        intent.putExtras(bundle);
        try {
            startActivityForResult(intent, 2002);
        } catch (ActivityNotFoundException e) {
            LogUtils.widgetDebug(TAG, "==launchSettings=ActivityNotFoundException");
        }
    }

    public void onRefreshData() {
        this.folderFragment.refreshFolderList();
    }

    /** Opens the search screen with the assistant's text, which its search field then queries. */
    public void openVoiceSearch(String searchContent) {
        // Null or empty text returns early, so onCreate and onNewIntent can pass the intent extra
        // unchecked.
        if (searchContent == null || searchContent.isEmpty()) {
            return;
        }
        Intent searchIntent = new Intent(this, NotesSearchActivity.class);
        searchIntent.putExtra("search_mode", 2);
        searchIntent.putExtra("voice_search_content", searchContent);
        startActivity(searchIntent);
    }

    /** The folders page's select-all state: the label the multi-choice select-all item shows. */
    public void onVoiceQueryChanged(String label) {
        // findItem returns null when the inflated menu has no such item; the title is then left
        // unchanged.
        MenuItem selectAllItem = this.toolbar.getMenu().findItem(R.id.action_select_all);
        if (selectAllItem != null) {
            selectAllItem.setTitle(label);
        }
    }

    public void setToolbarTitle(String title) {
        this.toolbar.setTitle(title);
        this.toolbar.setTitleTextAppearance(this, R.style.TextAppearance_MAIN_TITLE_12_0);
    }

    /**
     * The counterpart of setupNormalToolbar: it inflates the notes or folders multi-choice menu
     * for the current page, hides the floating button and slides the navigation bar off screen.
     */
    protected void setupMultiChoiceToolbar() {
        this.toolbar.getMenu().clear();
        this.toolbar.setNavigationIcon(2131231845);
        this.collapsingToolbar.setMultiChoiceMode(true);
        if (this.currentPage == 0) {
            this.toolbar.inflateMenu(R.menu.menu_main_multi);
            this.collapsingToolbar.setTranslationToolbar(this.toolbar, R.menu.menu_main_multi);
        } else {
            this.toolbar.inflateMenu(R.menu.menu_main_multi_folder);
            this.collapsingToolbar.setTranslationToolbar(this.toolbar, R.menu.menu_main_multi_folder);
        }
        if (this.fab != null) {
            this.fab.hide();
        }
        animateNavigationView(false);
    }

    /**
     * Chooses the normal menu. At the base tier with an area flag other than 1 it uses the no-sync
     * menu; otherwise it shows the menu with sync only when the cloud package is installed, with
     * the sync title depending on a stored version check. Every branch must leave menu_search and
     * menu_add in the menu, because both are looked up unchecked afterwards.
     */
    protected void setupNormalToolbar() {
        this.toolbar.getMenu().clear();
        this.collapsingToolbar.setMultiChoiceMode(false);
        this.toolbar.setTitle("");
        this.collapsingToolbar.setTitle(getString(R.string.app_name));
        this.toolbar.setNavigationIcon(null);
        if (AreaTierAdapter.getAreaTierLevel() == AreaTierAdapter.BASE_TIER_LEVEL && GdprFlagUtils.getAreaTierFlag() != 1) {
            this.setupNormalToolbarMenu();
        }  else if (NotesStaticUtils.isApplicationInstalled("com.evmerel.cloud")) {
            toolbar.inflateMenu(R.menu.menu_main);
            this.collapsingToolbar.setTranslationToolbar(this.toolbar, R.menu.menu_main);
            if (this.toolbar == null) {
                return;
            }
            if (VersionPrefs.isBeforeVersion30133User(this.appContext)) {
                this.toolbar.getMenu().findItem(R.id.action_sync).setTitle(R.string.menu_open_gsync);
            } else {
                this.toolbar.getMenu().findItem(R.id.action_sync).setTitle(R.string.menu_session_gsync);
            }
        }else {
            LogUtils.info(TAG, "changeToolBarNormal: isHasBBkCloud = false");
            this.setupNormalToolbarMenu();
        }
        this.toolbar.getMenu().findItem(R.id.menu_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        this.toolbar.getMenu().findItem(R.id.menu_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (this.fab != null) {
            this.fab.show();
        }
        animateNavigationView(true);
    }

    /**
     * Hides add and search when the visible page has no content. It is called on every page change
     * so the menu matches the new page.
     */
    public void updateMenuVisibility() {
        MenuItem addItem = this.toolbar.getMenu().findItem(R.id.menu_add);
        if (addItem != null) {
            addItem.setVisible(hasCurrentPageContent());
        }
        MenuItem searchItem = this.toolbar.getMenu().findItem(R.id.menu_search);
        if (searchItem != null) {
            searchItem.setVisible(hasCurrentPageContent());
        }

    }

    /**
     * Only the first argument is used; it turns pager swiping on or off.
     */
    protected void setPagerScrollEnabled(boolean isChecked, float processScroll) {
        if (this.viewPager != null) {
            this.viewPager.setScanScroll(isChecked);
        }
    }

    /**
     * Shown only if it is not already visible, so repeated calls don't restart the show animation.
     */
    public void showFab() {
        if (this.fab != null && this.fab.getVisibility() != View.VISIBLE) {
            this.fab.show();
        }
    }


    /**
     * Reloads the notes list only when the stored list display style is 2.
     */
    public void refreshNotesIfNeeded() {
        if (NotesUtils.getListDisplayStyle(this.appContext) == 2) {
            this.notesFragment.updateNotesList();
        }
    }

    /**
     * Inverts the current all-selected state of the visible page. Example: with every note
     * selected, isSelectAll returns true, so everything is deselected.
     */
    private void toggleSelectAll() {
        boolean isChecked;
        if (this.currentPage == 0 && this.notesFragment != null) {
            isChecked = !this.notesFragment.isSelectAll();
            this.notesFragment.setAllSelected(isChecked);

        } else if (this.currentPage == 1 && this.folderFragment != null) {
            isChecked = !this.folderFragment.isAllChecked();
            this.folderFragment.selectAllFolders(isChecked);

        }
    }

    /**
     * Reports "2" as the page name for folders and "1" otherwise, then binds the scaling toolbar
     * to the page now in front.
     */
    private void reportCurrentPage() {
        ReportUtils.trackEventVarargs("041|001|02|040", true, "page_name", this.currentPage == 1 ? "2" : "1");
        if (this.currentPage == 0) {
            this.notesFragment.updateToolbarBindings();
        } else if (this.currentPage == 1) {
            NotesStaticUtils.showEncryptedContent(this.appContext);
            this.folderFragment.attachScaleToolbar();
        }
    }

    /**
     * Cannot be cancelled, so the user must choose: accepting clears the stored tips flag and
     * needAccessTips and runs ensureNotificationPermission; declining finishes the activity.
     */
    private void showAccessTWTipsDialog() {

        LogUtils.debug(TAG, "---showAccessTWTipsDialog---");
        this.tipsDialog = new MaterialAlertDialogBuilder(this).setTitle(this.appContext.getString(R.string.tips_title_tw)).setMessage(this.appContext.getString(R.string.tips_tw)).setPositiveButton(R.string.batch_sure,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        LogUtils.debug(TAG, "Tips Positive");
                        NotesUtils.clearAccessTipsPref(NotesApplication.getInstance().getApplicationContext());
                        Notes.this.dismissDialogSafely(Notes.this.tipsDialog);
                        Notes.this.needAccessTips = false;
                        Notes.this.ensureNotificationPermission();
                        Notes.this.updateNavigationState(false);
                    }
                }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.debug(TAG, "Tips Negative");
                        Notes.this.dismissDialogSafely(Notes.this.tipsDialog);
                        Notes.this.finish();

                    }
                }
        ).create();
        this.tipsDialog.setCancelable(false);
        showDialogSafely(this.tipsDialog);
    }

    /**
     * Returns without a dialog on API 31 and later. needAccessTips then stays true, so each
     * onResume comes back here.
     */
    private void showAccessTipsDialog() {
        LogUtils.debug(TAG, "---showAccessTipsDialog---");
        if (NotesStaticUtils.isApi31OrLater()) {
            return;
        }
        this.tipsDialog = new MaterialAlertDialogBuilder(this).setTitle(R.string.allow_access_network).setMessage(R.string.access_network_hint).setPositiveButton(R.string.gsync_allow,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        LogUtils.debug(TAG, "Tips Positive");
                        NotesUtils.clearAccessTipsPref(NotesApplication.getInstance().getApplicationContext());
                        Notes.this.dismissDialogSafely(Notes.this.tipsDialog);
                        Notes.this.needAccessTips = false;
                        Notes.this.ensureNotificationPermission();
                        // needAccessTips was cleared just above, so this reduces to
                        // !sNeedAgreementUpdate. The navigation state is updated only when no
                        // agreement dialog is pending.
                        if (Notes.this.needAccessTips || !NotesStaticUtils.sNeedAgreementUpdate) {
                            Notes.this.updateNavigationState(false);
                        }
                    }
                }).setNegativeButton(R.string.gsync_deny,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.debug(TAG, "Tips Negative");
                        Notes.this.dismissDialogSafely(Notes.this.tipsDialog);
                        // Denying clears a different stored preference than accepting does, and
                        // skips ensureNotificationPermission.
                        NotesUtils.clearDenyInternetPermissionPref(NotesApplication.getInstance().getApplicationContext());
                        Notes.this.needAccessTips = false;
                        if (Notes.this.needAccessTips || !NotesStaticUtils.sNeedAgreementUpdate) {
                            Notes.this.updateNavigationState(false);
                        }
                    }
                }
        ).create();
        this.tipsDialog.setCancelable(false);
        this.tipsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        showDialogSafely(this.tipsDialog);
        // Hides the platform title divider, found by resource name. If the name is missing,
        // getIdentifier returns 0, findViewById returns null, and the resulting exception is
        // caught and printed.
        try {
            Resources resources = this.tipsDialog.getContext().getResources();
            int dividerViewId = resources.getIdentifier("titleDivider", "id", "android");
            View divider = this.tipsDialog.getWindow().getDecorView().findViewById(dividerViewId);
            divider.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DialogStyleUtils.applyDialogStyle(this.appContext, this.tipsDialog, false);
    }

    /**
     * Null until initPermissionManager runs in onCreate.
     */
    private CloudOpenSyncHelper permissionManager = null;

    /**
     * Shows the dialog only while the activity is alive and the dialog isn't already up, so a
     * second call during a resume doesn't stack dialogs.
     */
    private void showDialogSafely(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && !isFinishing() && !isDestroyed()) {
            dialog.show();
        }
    }

    /**
     * Called when a sync starts: the notes page shows loading text, and any other page index falls
     * through to the folders page.
     */
    private void showCurrentPageLoading() {
        if (this.currentPage == 0) {
            if (this.notesFragment != null) {
                this.notesFragment.showLoadingText();
            }
        } else if (this.folderFragment != null) {
            this.folderFragment.onPageEnter();
        }
    }

    private HomeKeyListener homeKeyWatcher = null;
    private String voiceSearchContent = null;
    /**
     * 0 for notes, 1 for folders; selectPage and onItemSelected mirror it into
     * NotesStaticUtils.sCounter.
     */
    private int currentPage;

    /**
     * Does something only on the notes page, where it starts the folder selector with -1.
     */
    private void resetPageSelection() {
        if (this.currentPage == 0 && this.notesFragment != null) {
            this.notesFragment.startFolderSelector(-1);
        }
    }

    /**
     * Runs on locale change and in onDestroy.
     */
    private void releaseCaches() {
        AppStateHelper.reset();
    }

    private void setupNormalToolbarMenu() {
        this.toolbar.inflateMenu(R.menu.menu_main_no_sync);
        this.collapsingToolbar.setTranslationToolbar(this.toolbar, R.menu.menu_main_no_sync);
    }

    /**
     * Paired with registerLocaleReceiver in onCreate. onDestroy calls it only on the normal path,
     * the same path that registered the receiver.
     */
    private void unregisterLocaleReceiver() {
        unregisterReceiver(this.localeReceiver);
    }

    /**
     * On the thread pool, queries at most one note with dirty<2 and has_passwd<2 and writes "1" or
     * "0" to a system setting. Query errors are logged and the cursor is always closed.
     */
    private void updateDesktopIconStatus() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = NotesApplication.getInstance().getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, "dirty<2 AND has_passwd<2", null, NotesUtils.getNoteSortOrder() + " limit 1");
                    if (cursor == null || cursor.getCount() <= 0) {
                        LogUtils.debug(TAG, "<updateDesktopIcon> none");
                        Settings.System.putString(NotesApplication.getInstance().getContentResolver(), "com.vivo.notes.icon.status", "0");
                    } else {
                        LogUtils.debug(TAG, "<updateDesktopIcon> has note");
                        Settings.System.putString(NotesApplication.getInstance().getContentResolver(), "com.vivo.notes.icon.status", "1");
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "<updateDesktopIcon> error : " + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * On a locale change, releases caches and rebuilds the shortcuts so their labels follow the
     * new language.
     */
    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtils.debug(TAG, "mReceiver action ==" + action);
            if ("android.intent.action.LOCALE_CHANGED".equals(action)) {
                Notes.this.releaseCaches();
                NotesStaticUtils.updateShortcuts(Notes.this.appContext);
            }
        }
    };

    /**
     * Updates the page state and the navigation highlight only; callers move the pager themselves
     * with setCurrentItem.
     */
    private void selectPage(int idx) {
        this.currentPage = idx;
        NotesStaticUtils.sCounter = idx;
        this.bottomNavigation.setCurrentItem(idx);
    }

    /**
     * The add menu item: on the notes page it enters edit mode, on the folders page it switches
     * the folder list to edit view; each sends its own tracking event. It is ignored within 400 ms
     * of a navigation-bar slide.
     */
    private void openFolderAction() {
        if ((SystemClock.uptimeMillis() - this.lastNavigationTime) < 400) {
            return;
        }
        if (this.currentPage == 0 && this.notesFragment != null) {
            this.notesFragment.enterEditMode();
            ReportUtils.trackEventVarargs("004|011|01|040", true, "folder_from", "0", "folder_type", "1");
            return;
        }
        if (this.currentPage == 1 && this.folderFragment != null) {
            this.folderFragment.changeEditView();
            ReportUtils.trackEventVarargs("037|001|01|040", true);
            ReportUtils.trackEventVarargs("004|011|01|040", true, "folder_from", "1", "folder_type", "1");
        }
    }

    /**
     * Leaves multi-choice mode on the visible page. It is also called from onBackPressed and
     * onPause, and has the same 400 ms guard as openFolderAction.
     */
    private void onNavigationClick() {
        if ((SystemClock.uptimeMillis() - this.lastNavigationTime) < 400) {
            return;
        }
        if (this.currentPage == 0 && this.notesFragment != null) {
            this.notesFragment.exitEditMode();
        } else if (this.currentPage == 1 && this.folderFragment != null) {
            this.folderFragment.changeNormalView();
        }
    }

    /**
     * Initialises AppStateHelper if it isn't enabled, then updates its mode on a background thread
     * only if the init left it enabled.
     */
    private void ensureNotificationPermission() {
        if (!AppStateHelper.isEnabled()) {
            AppStateHelper.init(NotesApplication.getInstance());
        }
        if (AppStateHelper.isEnabled()) {
            ThreadPoolUtils.execute(new Runnable() {
                @Override
                public void run() {
                    AppStateHelper.updateMode(NotesApplication.getInstance(), 3);
                }
            });
        }
    }

    private void openCreateFolder() {
        if (this.folderFragment != null) {
            this.folderFragment.newFolder();
        }
    }

    /**
     * Counts nothing beyond the first row of an unfiltered note query: any existing note skips the
     * work; an empty table creates the default notes and submits a calendar sync task. Errors are
     * logged, and the cursor is closed in every case.
     */
    private void createDefaultNotesIfNeeded() {
        ThreadPoolUtils.execute(new Runnable() {

            @Override
            public void run() {
                Cursor cursor = null;
                LogUtils.debug(TAG, "<defaultNotes>, check if need create default notes.");
                try {
                    cursor = Notes.this.appContext.getContentResolver().query(VivoNotesContract.Note.CONTENT_URI, new String[]{"_id"}, null, null, NotesUtils.getNoteSortOrder() + " limit 1", null);
                    if (cursor != null && cursor.getCount() > 0) {
                        LogUtils.debug(TAG, "<defaultNotes>, There's at least one note, don't need create default notes!");
                    } else {
                        LogUtils.debug(TAG, "<defaultNotes>, There's no note, need create default notes!");
                        NotesUtils.createDefaultNotes(Notes.this.handler, Notes.this.appContext);
                        CalendarManager.getInstance(Notes.this.appContext).submitSyncTask(new AlarmInfo(5, -1L));
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "<defaultNotes> error : " + e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * The delete menu item, sent to the visible page's fragment.
     */
    private void performDelete() {
        if (this.currentPage == 0 && this.notesFragment != null) {
            this.notesFragment.deleteSelectedOnClick();
        } else if (this.currentPage == 1 && this.folderFragment != null) {
            this.folderFragment.onDeleteButtonClicked();
        }
    }

    /**
     * Used while the activity runs, for example in onPause and in the dialog buttons; it skips
     * dismissal once the activity is finishing or destroyed.
     */
    private void dismissDialogSafely(Dialog dialog) {
        if (dialog != null && dialog.isShowing() && !isFinishing() && !isDestroyed()) {
            dialog.dismiss();
        }
    }

    /**
     * Has no lifecycle check, so onDestroy can still close the dialog even though isFinishing is
     * usually true there and would make dismissDialogSafely skip it.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onHomeKeyPressed() {
    }

    /**
     * Opens settings at inner key 0 after sending a daily counted event.
     */
    private void openSettings() {
        LogUtils.info(TAG, "go to settings");
        StatsReporter.reportCounted(this.appContext, "004|001|01|040", StatsReporter.MODE_DAILY, null, null, false);
        Intent prefIntent = new Intent(this, SettingsActivity.class);
        prefIntent.putExtra("extra_inner_key", 0);
        startActivity(prefIntent);
        NotesStaticUtils.showEncryptedContent(this.appContext);
    }

    /**
     * A one-shot flag: the first resume that sees it set clears it and runs the card-tips
     * handling.
     */
    private void applyPendingLanguageChange() {
        if (NotesUtils.debugFlag) {
            NotesUtils.debugFlag = false;
            NotesUtils.handleHiBoardCardTipsAfterNote(this);
        }
    }

    public void hideFab() {

        if (this.fab != null && this.fab.getVisibility() == View.VISIBLE) {
            this.fab.hide();
        }

    }

    /**
     * Slides the navigation group down by its own height to hide it, or back to 0 to show it, over
     * 250 ms. Example: a 150 px bar animates translationY from 0 to 150 when hidden. A running
     * slide is cancelled first, so the last request wins; calls that repeat the current state do
     * nothing.
     */
    public void animateNavigationView(boolean visible) {
        if (this.navigationVisible == visible) {
            return;
        }
        LogUtils.debug(TAG, "<animateNavigationView>: " + visible);
        if (this.navigationAnimator != null) {
            this.navigationAnimator.cancel();
            this.navigationContainer.clearAnimation();
        }
        this.navigationVisible = visible;
        float target = visible ? 0 : this.navigationContainer.getMeasuredHeight();
        this.lastNavigationTime = SystemClock.uptimeMillis();
        this.navigationAnimator = this.navigationContainer.animate().translationY(target).setDuration(250L).setInterpolator(new PathInterpolator(0.4f, 0.14f, 0.2f, 1f)).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field marks that no slide is in progress, so the next call does not
                // cancel an animation that has already ended.
                Notes.this.navigationAnimator = null;
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Notes.this.scaleToolbarLayout.getLayoutParams();
                if (visible) {
                    lp.addRule(RelativeLayout.ABOVE, R.id.ll_navigation_group);
                }
                Notes.this.scaleToolbarLayout.setLayoutParams(lp);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // The ABOVE rule is removed when hiding starts, so the toolbar
                // layout can take the freed space. It is restored only after showing ends, so
                // content does not overlap the bar while it slides back.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) Notes.this.scaleToolbarLayout.getLayoutParams();
                if (!visible) {
                    lp.removeRule(RelativeLayout.ABOVE);
                }
                Notes.this.scaleToolbarLayout.setLayoutParams(lp);
            }
        });
    }

    /**
     * Reselecting the current tab scrolls that page's list to the top.
     */
    @Override
    public void onItemReselected(View navigationView, int position) {
        LogUtils.debug(TAG, "onNavigationItemReSelected: position: " + position);
        switch (position) {
            //当前NavigationItem被重新选择时 相当于返回顶部
            case 0:
                // Item is reselected, scroll to the top
                if (Notes.this.notesFragment != null) {
                    Notes.this.notesFragment.scrollToTop();
                }
                break;
            case 1:
                // Item is reselected, scroll to the top
                if (Notes.this.folderFragment != null) {
                    Notes.this.folderFragment.returnToTop();
                }
                break;
        }

    }

    @Override
    public void onFunctionalItemClick(View navigationView, int position) {

    }

    /**
     * Tap path: the pager jumps without scrolling; when the page actually changes,
     * pageChangeListener also fires and refreshes the report and the menu.
     */
    @Override
    public void onItemSelected(View navigationView, int position) {
        this.viewPager.setCurrentItem(position, false);
        this.currentPage = position;
        NotesStaticUtils.sCounter = this.currentPage;
    }

    /**
     * Delete and the select item are enabled only when at least one item is selected (for example,
     * a count of 0 disables both and 3 enables them); the select-all icon shows whether everything
     * is checked.
     */
    protected void updateToolbarMenuState(int selectCount, boolean isAllChecked) {
        boolean isDelOrMove = false;
        if (selectCount > 0) {
            isDelOrMove = true;
        }
        MenuItem deleteItem = this.toolbar.getMenu().findItem(R.id.action_delete);
        MenuItem selectItem = this.toolbar.getMenu().findItem(R.id.action_select);
        MenuItem selectAllItem = this.toolbar.getMenu().findItem(R.id.action_select_all);
        if (deleteItem != null) {
            deleteItem.setEnabled(isDelOrMove);
        }
        if (selectItem != null) {
            selectItem.setEnabled(isDelOrMove);
        }
        if (selectAllItem != null) {
            selectAllItem.setIcon(isAllChecked ? R.drawable.visual_selector_cross_icon : R.drawable.visual_icon_selectall_eyeshield);
        }
    }

    /**
     * On the thread pool, at most once per calendar day. It compares today's note count with the
     * count saved at the previous check and reports code 402 when the count drops to zero or falls
     * by three or more. Example: 10 before and 7 now is reported; 10 before and 8 now is not. The
     * default of -1 means the first check never reports.
     */
    public void checkIfDataLost() {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    LogUtils.debug(TAG, "---checkIfDataLost()---");
                    SharedPreferences preferences = NotesUtils.getPrefs(NotesApplication.getInstance().getApplicationContext(), "note_file");
                    String currentDate = NotesStaticUtils.formatDateSlash(System.currentTimeMillis());
                    String lastDate = preferences.getString("check_db_time", "");
                    LogUtils.verbose(TAG, "--checkIfDataLost-- lastDate=" + lastDate + "  currentDate=" + currentDate);
                    // Checked once a day; a drop in the note count since the last check is reported.
                    if (!lastDate.equals(currentDate)) {
                        SharedPreferences.Editor editor = preferences.edit();
                        int currentCount = NoteDBHelper.getInstance(NotesApplication.getInstance()).queryNotesCount();
                        int lastCount = preferences.getInt("notes_db_count", -1);
                        if (lastCount > 0) {
                            if (currentCount == 0) {
                                ReportUtils.reportCode(402, "lastCount=" + lastCount + ", currentCount=" + currentCount);
                            } else if (lastCount - currentCount >= 3) {
                                ReportUtils.reportCode(402, "lastCount=" + lastCount + ", currentCount=" + currentCount);
                            }
                        }
                        editor.putInt("notes_db_count", currentCount);
                        editor.putString("check_db_time", currentDate);
                        // Writing with commit is synchronous, which is acceptable here because
                        // this runs off the main thread.
                        editor.commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.error(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * The visible fragment handles back first, for example to leave a mode; onNavigationClick then
     * always runs. Only an unhandled press calls the empty home-key hook and the default back
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        boolean handled = false;
        if (this.currentPage == 0 && this.notesFragment != null) {
            handled = this.notesFragment.onBackPressedToNormal();
        } else if (this.currentPage == 1 && this.folderFragment != null) {

            handled = this.folderFragment.handleBackPressed();

        }
        onNavigationClick();
        if (!handled) {
            if (this.notesFragment != null) {
                onHomeKeyPressed();
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        System.currentTimeMillis();
    }

    /**
     * Acts only on the first configuration change after starting in a free-form window: if the
     * window is no longer free-form, the toolbar's scaling range is recomputed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.pipModeOnEnter) {
            boolean fromFreeForm = NotesStaticUtils.isWindowInFreeForm(newConfig);
            LogUtils.info(TAG, "onConfigurationChanged: modeFreeForm = " + fromFreeForm);
            if (!fromFreeForm && this.scaleToolbarLayout != null) {
                this.scaleToolbarLayout.forceUpdateRange();
            }
            this.pipModeOnEnter = false;
        }

    }

    /**
     * setTheme must come before super.onCreate and setContentView to take effect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.AppWidgetTheme_notitlebar_Light);
        }
        Intent agreementIntent = getIntent();
        if (agreementIntent != null) {
            this.agreementShown = agreementIntent.getBooleanExtra(AgreementActivity.FROM_AGREEMENT_KEY, false);
        }
        // On API 31 and later without accepted terms, the activity shows an empty layout, starts
        // the agreement screen and finishes; everything below is skipped, which is why onDestroy
        // checks agreementShown.
        if (NotesStaticUtils.isApi31OrLater() && !NotesUtils.isAgreementAccepted(this)) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.empty_activity);
            this.agreementShown = true;
            AgreementActivity.start(this, 1);
            finish();
            return;
        }
        this.agreementShown = false;
        LogUtils.debug(TAG, "------onCreate-----");
        LogUtils.debug(TAG, "<onCreate> ti: " + AreaTierAdapter.getAreaTierLevel() + ", re: " + GdprFlagUtils.getAreaTierFlag());
        NotesStaticUtils.resetTimer();
        if (!NotesStaticUtils.isStatusBarSet(this)) {
            StatusBarUtils.setupStatusBar(this);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState != null) {
            // Restored before initViews, so the restored page is selected unless a deep link
            // overrides it.
            this.currentPage = savedInstanceState.getInt(this.currentTabKey, 0);
        }

        this.appContext = getApplicationContext();

        initViews();
        if (savedInstanceState == null) {
            // Only on first creation, so a recreated activity does not reopen the search screen.
            openVoiceSearch(this.voiceSearchContent);
        }
        NotesStaticUtils.sIsFlagDEnabled = false;
        NotesStaticUtils.showEncryptedContent(this.appContext);
        NotesApplication.setFloating(false);
        // When both tips apply, the TW tips take precedence.
        if (GdprFlagUtils.getAreaTierFlag() == 2) {
            if (NotesUtils.shouldShowAccessTwTips(this.appContext)) {
                this.needAccessTips = true;
                this.tipsType = 1;
            } else if (NotesUtils.shouldShowAccessTips(this.appContext)) {
                this.needAccessTips = true;
                this.tipsType = 0;
            }
        }

        createDefaultNotesIfNeeded();
        if (NotesUtils.hasInternetPermission(NotesApplication.getInstance().getApplicationContext())) {
            ensureNotificationPermission();
        }
        checkIfDataLost();
        NotesStaticUtils.initLayoutSizes(this.appContext);
        this.helper = LocalBroadcastManager.getInstance(this);
        registerLocaleReceiver();
        initHomeKeyWatcher();
        this.trackerHelper = NotesUtils.startDailyDataCollection();
        this.gestureHelper.checkAgreementVersion();
        NotesUtils.loadRecentDeleteState();
        NotesUtils.startNotesOpenTask();
        initPermissionManager();
        DbBackupTask.startBackup();
        updateDesktopIconStatus();
        NotesStaticUtils.updateShortcuts(this.appContext);
        updatePipMode();
        NotesStaticUtils.logTimeSpent(TAG, "onCreate");
    }

    /**
     * On the agreement path only the superclass runs. Otherwise it tears down the receiver,
     * dialogs, handler messages, sync helper, caches and the daily collection query before calling
     * super.
     */
    @Override
    protected void onDestroy() {
        LogUtils.debug(TAG, "----onDestroy----");
        if (this.agreementShown) {
            super.onDestroy();
            return;
        }
        unregisterLocaleReceiver();
        dismissDialog(this.dialog);
        PermissionUtils.dismissPermissionDialogForActivity();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        if (this.permissionManager != null) {
            this.permissionManager.release();
        }
        releaseCaches();
        if (this.trackerHelper != null) {
            this.trackerHelper.cancelQuery();
        }
        ComponentManager.destroyAll();
        super.onDestroy();
    }

    /**
     * If voice text arrives while the folders page is shown, the activity switches to the notes
     * page first and then opens search. A "launcher" come_from returns before referrer reporting,
     * and a referrer of the launcher3 package is not reported either.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug(TAG, "---onNewIntent---");
        if (intent != null) {
            this.voiceSearchContent = intent.getStringExtra("voice_search_content");
            if (!(this.voiceSearchContent == null || "".equals(this.voiceSearchContent) || this.currentPage != 1)) {
                selectPage(0);
                this.viewPager.setCurrentItem(this.currentPage);
                reportCurrentPage();
            }
            openVoiceSearch(this.voiceSearchContent);
            if (intent.hasExtra("come_from") && "launcher".equals(intent.getStringExtra("come_from"))) {
                return;
            }
            String packageName = NotesStaticUtils.getReflectReferrer(this);
            if (packageName == null || !packageName.equals("com.android.launcher3")) {
                LaunchFromUtils.reportLaunchSource(this.appContext, intent, packageName);
            }
        }
    }

    /**
     * Leaves multi-choice mode and closes the tips dialog; because needAccessTips is still set,
     * onResume shows the dialog again.
     */
    @Override
    protected void onPause() {
        LogUtils.debug(TAG, "----onPause----");
        super.onPause();
        onNavigationClick();
        if (this.homeKeyWatcher != null) {
            this.homeKeyWatcher.unregister();
        }
        dismissDialogSafely(this.tipsDialog);
    }

    /**
     * Shows the protected content again once after a restart if the flag was set in the meantime.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.debug(TAG, "-----onRestart-----");
        if (NotesStaticUtils.sIsFlagDEnabled) {
            NotesStaticUtils.sIsFlagDEnabled = false;
            NotesStaticUtils.showEncryptedContent(this.appContext);
        }
    }

    protected NotesScaleToolbarLayout getScaleToolbarLayout() {
        return this.scaleToolbarLayout;
    }

    /**
     * Only one of three things happens: a pending tips dialog, else a pending agreement dialog,
     * else the (empty) navigation state update. Returning early when the tips dialog is already up
     * also skips the home-key registration and the pending language handling below.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "---onResume---");

        if (this.needAccessTips) {
            LogUtils.debug(TAG, "<onResume> need show tips.");
            if (this.tipsDialog != null && this.tipsDialog.isShowing()) {
                return;
            }
            if (this.tipsType == 0) {
                showAccessTipsDialog();
            } else if (this.tipsType == 1) {
                showAccessTWTipsDialog();
            }
        } else if (!this.needAccessTips && NotesStaticUtils.sNeedAgreementUpdate) {
            this.gestureHelper.showAgreementDialog();
        } else {
            updateNavigationState(true);
        }
        if (this.homeKeyWatcher != null) {
            this.homeKeyWatcher.register();
        }
        applyPendingLanguageChange();
    }

    /**
     * Saves the page index that onCreate reads back under the same key.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int currentTabIndex = this.currentPage;
        outState.putInt(this.currentTabKey, currentTabIndex);
    }

    @Override
    protected void onStop() {
        LogUtils.debug(TAG, "----onStop----");
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean changed) {
        super.onWindowFocusChanged(changed);
        // Passes the focus change to the notes fragment; anything it throws is printed and
        // ignored.
        if (this.notesFragment != null) {
            try {
                this.notesFragment.clearClickSuppress(changed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void updateNavigationState(boolean visible) {
    }

    /**
     * Called once in onCreate; the matching unregisterReceiver happens in onDestroy.
     */
    private void registerLocaleReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        registerReceiver(this.localeReceiver, filter);
        filter = new IntentFilter();
        filter.addAction("com.vivo.notes.databasechange");
    }

    private VCollapsingToolbarLayout collapsingToolbar;
    private ViewPropertyAnimator navigationAnimator;
    private List<Fragment> fragments = new ArrayList<>();
    private VToolBar toolbar;

    /**
     * Only request 2002, from launchSecretSettings, is handled. A result of -1 (RESULT_OK) allows
     * encrypted sync and starts a non-user sync; any other result cancels the pending sync.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug(TAG, "onActivityResult, requestCode=" + requestCode + ", resultCode=" + resultCode);
        if (resultCode == -1) {
            if (requestCode == 2002) {
                if (this.permissionManager != null) {
                    this.permissionManager.allowEncryptSync();

                    this.permissionManager.startSync(false);
                }
            }
        } else if (requestCode == 2002) {
            this.permissionManager.cancelSync();
        }
    }

    /**
     * Wraps the intent only once: setIntent stores the wrapper, so later calls find it already
     * wrapped and return it unchanged.
     */
    @Override
    public Intent getIntent() {
        Intent intent = super.getIntent();
        if (!(intent instanceof SecurityWrappedIntent)) {
            SecurityWrappedIntent wrappedIntent = new SecurityWrappedIntent(intent);
            setIntent(wrappedIntent);
            intent = wrappedIntent;
        }
        return intent;
    }

    public void refreshMainList() {
    }

    protected void onPrepareMultiChoice() {
    }

    protected void onExitMultiChoice() {
    }

    // The selected tab is restored in onCreate.
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}

/*
 * Builds the settings screen from the preference XML and routes each row's click through
 * onPreferenceClick. The rows are list style, sort order, recently deleted, user protocol and
 * check update. The style and sort dialogs store the tapped index through NotesUtils, and
 * initDisplayPreference turns the stored codes back into summaries on every resume. onCreate must
 * run before onCreateView, because it loads the preferences and sets the contexts that
 * initPreferenceRefs and readBillSetting use. Dialogs are held in fields so onPause and onDestroy
 * can dismiss them, and onCreateView reports which channel opened the screen.
 */
package com.vivo.notes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vos.widget.VToolBar;

import java.util.ArrayList;
import java.util.List;

import app.autolink.AutolinkClickHandler;
import app.util.ErrorReportUtils;
import app.util.GdprFlagUtils;
import app.util.LogUtils;
import app.util.NetworkUtils;
import app.util.NotesStaticUtils;
import app.util.NotesUtils;
import app.util.ReportUtils;

public class SettingsFragment extends PreferenceFragment implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    private static final String TAG = "SettingsFragment";
    /**
     * These keys must match keys in R.xml.settings_preference; findPreference returns null for an
     * unknown key, and initPreferenceRefs dereferences the results without checks.
     */
    private static final String HORIZONTAL_DIVIDER_CATEGORY = "horizontal_divider_category";
    private static final String PREF_RECENTLY_DELETED = "recently_deleted";
    private static final String PREF_CHECK_UPDATE = "check_update";
    private static final String PREF_USER_PROTOCOL = "user_protocol";
    private static final String USER_PRO_HORIZONTAL_DIVIDER_CATEGORY = "user_protocol_category";
    private static final String DISPLAY_LIST_STYLE = "display_list_style";
    private static final String DISPLAY_LIST_SORT = "display_list_sort";
    /**
     * popDisplayDialog only tests for DIALOG_TYPE_LIST_STYLE, so any other value, not just
     * DIALOG_TYPE_LIST_SORT, opens the sort dialog.
     */
    private static final int DIALOG_TYPE_LIST_STYLE = 0;
    private static final int DIALOG_TYPE_LIST_SORT = 1;
    /**
     * When the launching intent's come_from extra equals VALUE_FROM, the reported channel becomes
     * "1".
     */
    private static final String KEY_FROM = "come_from";
    private static final String VALUE_FROM = "com.vivo.hiboard";

    /**
     * Matched in onActivityResult to tell a decrypt result from an encrypt result.
     */
    private static final int REQUEST_CODE_BILL_DECRYPT = 1;
    private static final int REQUEST_CODE_BILL_ENCRYPT = 2;

    /**
     * activity and context are captured in onCreate; appContext is the application context, used
     * for preference reads and package lookups.
     */
    private Activity activity;
    private Context context;
    private Context appContext;
    private Preference checkUpdatePref;  //check for upgrades
    private Preference userProtocolPref; //user protocol
    private Preference recentlyDeletedPref; //recently deleted
    private PreferenceCategory updateCategory;
    private PreferenceCategory dividerCategory;
    private PreferenceCategory userProtocolCategory;

    private Preference displayStylePref; // set the display list style
    private Preference displaySortPref; //set the display list sort
    /**
     * Shared by showAccessTipsDialog and showCommonDialog, so only one of those dialogs is tracked
     * at a time; onPause dismisses whichever is held.
     */
    private Dialog accessTipsDialog;
    private VToolBar toolBar;

    /**
     * Each is built once by popDisplayDialog and reused on later clicks; onDestroy dismisses them
     * if showing.
     */
    private Dialog styleDialog;
    private Dialog sortDialog;

    /**
     * Set in onCreateView when tips are due and cleared by either tips button; while true, every
     * onResume tries to show the tips dialog.
     */
    private boolean needShowTips = false;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // no messages are handled
        }
    };

    private AlertDialog alertDialog = null;

    /**
     * true after an encrypt or decrypt result of RESULT_OK, false after RESULT_CANCELED; any other
     * result code leaves it unchanged.
     */
    private boolean encryptChanged = false;
    /**
     * Passed to showCommonDialog when the internet permission is missing; confirming clears the
     * access-tips preference and then makes the same AppStateHelper.setMode call as the direct
     * path in onPreferenceClick.
     */
    private DialogInterface.OnClickListener upgradeListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            NotesUtils.clearAccessTipsPref(context);
            AppStateHelper.setMode(appContext, 2);
        }
    };

    private DialogInterface.OnClickListener cloudRecycleListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            NotesUtils.clearAccessTipsPref(context);
            startCloudRecycleBin();
        }
    };

    /**
     * Used as the check-update summary: a versionName of "5.0.1" gives "V5.0.1", while a null or
     * empty name, or any exception from the package lookup, gives "" and a blank summary.
     */
    public String getAppVersion() {
        String str = "";
        PackageInfo localPackageInfo = null;
        try {
            localPackageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            String versionName = localPackageInfo.versionName;
            if (versionName != null && versionName.length() > 0) {
                str = "V" + versionName;
            }
        } catch (Exception localtionException) {
        }
        return str;
    }

    /**
     * Reads the int "bill_function" from the "note_file" preferences, with sStateE as the default,
     * and sets static flags on NotesStaticUtils from it. Any exception forces sIsFeatureYEnabled
     * to false.
     */
    private void readBillSetting() {
        LogUtils.debug(TAG, "--Setting--");
        try {
            SharedPreferences sp = NotesUtils.getPrefs(appContext, "note_file");
            int featureFun = sp.getInt("bill_function", NotesStaticUtils.sStateE);
            // Only the non-overseas case with a value other than sStateB reaches the inner
            // branches; every other case turns sIsFeatureYEnabled off.
            if (!NotesStaticUtils.isOverseasRom() && NotesStaticUtils.sStateB != featureFun) {
                if (NotesStaticUtils.sStateD == featureFun) { //default
                    LogUtils.debug(TAG, "--Setting-- default !");
                    boolean isInstall = AutolinkClickHandler.isPackageInstalled(appContext, "com.vivo.aiengine");
                    // The || short-circuits, so the version code is only queried when the package
                    // is installed. sIsFeatureZEnabled is only ever cleared here, never set.
                    if (!isInstall || NotesStaticUtils.getAppVersionCode(appContext, "com.vivo.aiengine") < NotesStaticUtils.sMaxPendingHeight) {
                        NotesStaticUtils.sIsFeatureZEnabled = false;
                    }
                } else if (NotesStaticUtils.sStateC == featureFun) {
                    NotesStaticUtils.sIsFeatureYEnabled = true;
                    LogUtils.debug(TAG, "--Setting-- allow billing! = " + NotesStaticUtils.sIsFeatureYEnabled);
                }
            } else {
                NotesStaticUtils.sIsFeatureYEnabled = false;
                LogUtils.debug(TAG, "--Setting-- not allow billing!  = " + NotesStaticUtils.sIsFeatureYEnabled);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "--Setting-- FATAL return!" + e.getMessage());
            e.printStackTrace();
            NotesStaticUtils.sIsFeatureYEnabled = false;
        }
    }

    /**
     * Assumes R.layout.preference_main holds a ListView with id android.R.id.list; otherwise
     * setDivider fails on null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ListView list = (ListView) getView().findViewById(android.R.id.list);
        list.setDivider(null);
    }

    /**
     * A decrypt result with RESULT_OK calls setBillEncrypt(false), and an encrypt result with
     * RESULT_OK calls it with true; unknown request codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_BILL_ENCRYPT:
                if (resultCode == Activity.RESULT_OK) {
                    setBillEncrypt(true);
                    encryptChanged = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.debug(TAG,
                            "REQUEST_FOR_BILL_ENCRYPT=onActivityResult==RESULT_CANCELED");
                    encryptChanged = false;
                }
                break;
            case REQUEST_CODE_BILL_DECRYPT:
                if (resultCode == Activity.RESULT_OK) {
                    setBillEncrypt(false);
                    encryptChanged = true;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    LogUtils.debug(TAG,
                            "REQUEST_FOR_BILL_DECRYPT=onActivityResult==RESULT_CANCELED");
                    encryptChanged = false;
                }
                break;

            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "---onCreate---");
        // Loading the hierarchy here is what makes the findPreference calls in initPreferenceRefs,
        // run from onCreateView, return rows.
        addPreferencesFromResource(R.xml.settings_preference);
        activity = getActivity();
        context = getContext();
        appContext = NotesApplication.getInstance().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.preference_main, container, false);
        initToolBar(rootView);
        initPreferenceRefs();

        Intent intent = activity.getIntent();
        // The channel starts at "3" and stays there when the intent is null; in that case the
        // toolbar title is also never set.
        String from = "3"; //3 in other applications
        if (intent != null) {
            int key = intent.getIntExtra("extra_inner_key", -1);
            // Only an extra_inner_key of 0 gives the note_word title and channel "2"; a missing
            // extra reads as -1 and gets the settings title.
            if (key == 0) {
                toolBar.setTitle(R.string.note_word);
                from = "2"; //2 in notes
            } else {
                toolBar.setTitle(R.string.settings);
                readBillSetting();
            }

            String comeFrom = intent.getStringExtra(KEY_FROM);
            // Checked after the key test, so it overrides: key 0 plus come_from equal to
            // VALUE_FROM reports "1", not "2".
            if (VALUE_FROM.equals(comeFrom)) {
                from = "1"; // 1 in hiboard
            }
            readBillSetting();
        } 
        ReportUtils.trackEventVarargs("002|000|02|040", true, "channel", from);

        // Only records the need here; the dialog itself is shown from onResume.
        if (NotesUtils.shouldShowAccessTips(appContext)) {
            needShowTips = true;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        LogUtils.debug(TAG, "-----onDestroy-----");
        // Dialogs still showing when the fragment dies are dismissed so their windows do not
        // outlive the activity.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (styleDialog != null && styleDialog.isShowing()) {
            styleDialog.dismiss();
        }
        if (sortDialog != null && sortDialog.isShowing()) {
            sortDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        AppStateHelper.reset();
    }

    @Override
    public void onPause() {
        // needShowTips stays true unless a tips button was pressed, so the next onResume builds a
        // fresh tips dialog.
        if (accessTipsDialog != null)
            accessTipsDialog.dismiss();
        super.onPause();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object result) {
        LogUtils.debug(TAG, "onPreferenceChange getKey()=" + preference.getKey());
        boolean chooseResult = (Boolean) result;
        // Returning false tells the preference framework not to store the new value.
        return false;
    }

    public void setBillEncrypt(boolean isBillEncrypt) {
        LogUtils.verboseIfEnabled(TAG, "-setBillEncrypt()--");
    }

    /**
     * Rows are matched by identity against the fields set in initPreferenceRefs. Style and sort
     * ignore rapid repeat clicks through isFastClick, and the method always returns true to mark
     * the click handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == checkUpdatePref) {
            LogUtils.debug(TAG, "onPreferenceClick, upgrade mannully");
            ReportUtils.trackEventVarargs("002|020|01|040", true);
            // Without internet permission, the update step is deferred to upgradeListener, which
            // runs only if the user confirms the permission dialog.
            if (!NotesUtils.hasInternetPermission(context)) {
                showCommonDialog(upgradeListener);
                return true;
            }
            AppStateHelper.setMode(appContext, 2);
        } else if (preference == displayStylePref && !NotesStaticUtils.isFastClick()) {
            ReportUtils.trackEventVarargs("002|025|01|040", true, "module_name", "1");
            popDisplayDialog(DIALOG_TYPE_LIST_STYLE);
        } else if (preference == displaySortPref && !NotesStaticUtils.isFastClick()) {
            ReportUtils.trackEventVarargs("002|025|01|040", true, "module_name", "2");
            popDisplayDialog(DIALOG_TYPE_LIST_SORT);
        } else if (preference == recentlyDeletedPref) {
            ReportUtils.trackEventVarargs("002|025|01|040", true, "module_name", "3");
            // Recently deleted reuses NotesListActivity with is_recycle set to true.
            Intent intent = new Intent(activity, NotesListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_recycle", true);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        } else if (preference == userProtocolPref) {
            // Click to enter the privacy agreement page
            Intent instructionIntent = new Intent(activity, UserInstructionsActivity.class);
            instructionIntent.putExtra("is_from_user_protocol", true);
            activity.startActivity(instructionIntent);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.debug(TAG, "-----onResume-----");
        // The isShowing check stops a second tips dialog from stacking over one already on screen.
        if (needShowTips) {
            LogUtils.debug(TAG, "---need show tips---");
            if (accessTipsDialog != null && accessTipsDialog.isShowing()) {
                return;
            }
            showAccessTipsDialog();
        }
        // Re-reading here lets the summaries pick up style or sort values that changed while the
        // screen was paused.
        initDisplayPreference();
    }

    /**
     * Must run after addPreferencesFromResource in onCreate, and is called from onCreateView so
     * initDisplayPreference and getAppVersion have their contexts.
     */
    private void initPreferenceRefs() {
        LogUtils.debug(TAG, "initResourceRefs start---");
        recentlyDeletedPref = findPreference(PREF_RECENTLY_DELETED);
        checkUpdatePref = findPreference(PREF_CHECK_UPDATE);
        userProtocolPref = findPreference(PREF_USER_PROTOCOL);
        userProtocolCategory = (PreferenceCategory) findPreference(USER_PRO_HORIZONTAL_DIVIDER_CATEGORY);
        // The check-update preference sits in the same category as the user protocol.
        updateCategory = userProtocolCategory;
        dividerCategory = (PreferenceCategory) findPreference(HORIZONTAL_DIVIDER_CATEGORY);
        displayStylePref = findPreference(DISPLAY_LIST_STYLE);
        displaySortPref = findPreference(DISPLAY_LIST_SORT);

        initDisplayPreference();
        checkUpdatePref.setIcon(null);
        checkUpdatePref.setSummary(getAppVersion());
        // For area tier flags 0 and 1 the row gets the local title and is disabled with no click
        // listener; every other flag makes it clickable.
        if (GdprFlagUtils.getAreaTierFlag() != 0 && GdprFlagUtils.getAreaTierFlag() != 1) {
            checkUpdatePref.setOnPreferenceClickListener(this);
        } else {
            checkUpdatePref.setTitle(getString(R.string.pref_upgrade_title_local));
            checkUpdatePref.setEnabled(false);
        }
        displayStylePref.setOnPreferenceClickListener(this);
        displaySortPref.setOnPreferenceClickListener(this);
        recentlyDeletedPref.setOnPreferenceClickListener(this);
        userProtocolPref.setOnPreferenceClickListener(this);

        // Removal takes the row off the screen whatever its enabled state; updateCategory is the
        // same object as userProtocolCategory.
        if (!AppStateHelper.isSupported()) {
            updateCategory.removePreference(checkUpdatePref);
        }

        if (!NotesStaticUtils.isApi31OrLater()) {
            userProtocolCategory.removePreference(userProtocolPref);
        }
    }

    /**
     * The back icon finishes the host activity instead of popping a back stack.
     */
    private void initToolBar(View view) {
        LogUtils.debug(TAG, "initResourceRefs start---");
        toolBar = (VToolBar) view.findViewById(R.id.tool_bar);
        toolBar.f(true);

        toolBar.setNavigationIcon(R.drawable.ic_title_bar_back);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                activity.finish();
            }
        });
    }

    /**
     * The codes follow the dialog item order in popDisplayDialog. Style 0 is interval and split
     * lines, 1 is split lines and 2 is interval; sort 0 is create time and 1 is modify time.
     * Unknown codes leave the summary as it was.
     */
    private void initDisplayPreference() {
        int displayStyle = NotesUtils.getListDisplayStyle(appContext);
        switch (displayStyle) {
            case 2:
                displayStylePref.setSummary(getResources().getString(R.string.settings_list_style_interval));
                break;
            case 1:
                displayStylePref.setSummary(getResources().getString(R.string.settings_list_style_split_lines));
                break;
            case 0:
                displayStylePref.setSummary(getResources().getString(R.string.settings_list_style_interval_and_split_lines));
                break;
            default:
                break;
        }

        int listOrder = NotesUtils.getListSortOrder(appContext);
        switch (listOrder) {
            case 1:
                displaySortPref.setSummary(getResources().getString(R.string.settings_list_sort_modify));
                break;
            case 0:
                displaySortPref.setSummary(getResources().getString(R.string.settings_list_sort_create));
                break;
            default:
                break;
        }
        LogUtils.debug(TAG, "<initDisplayPreference> displayStyle: " + displayStyle + ", listOrder: " + listOrder);
    }

    /**
     * The position of each item is the value stored. For example, tapping the third style item
     * passes which = 2 to setListDisplayStyle, and initDisplayPreference later maps 2 back to the
     * interval summary.
     */
    private void popDisplayDialog(int type) {
        LogUtils.debug(TAG, "popDisplayDialog dialog type: " + type);
        final List<String> items = new ArrayList<String>();
        if (type == DIALOG_TYPE_LIST_STYLE) {
            items.add(getString(R.string.settings_list_style_interval_and_split_lines));
            items.add(getString(R.string.settings_list_style_split_lines));
            items.add(getString(R.string.settings_list_style_interval));
            // The item array is captured when the dialog is first built, and later calls only show
            // the same dialog again.
            if (styleDialog == null) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                        .setPositiveButton(null, null)
                        .setNegativeButton(null, null);
                final String[] itemArray = items.toArray(new String[0]);

                builder.setItems(itemArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String choice = itemArray[which];
                        displayStylePref.setSummary(choice);
                        NotesUtils.setListDisplayStyle(appContext, which);
                    }
                });

                styleDialog = builder.create();
            }
            showDialog(styleDialog);
        } else {
            items.add(getString(R.string.settings_list_sort_create));
            items.add(getString(R.string.settings_list_sort_modify));
            if (sortDialog == null) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity)
                        .setPositiveButton(null, null)
                        .setNegativeButton(null, null);
                final String[] itemArray = items.toArray(new String[0]);

                builder.setItems(itemArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String choice = itemArray[which];
                        displaySortPref.setSummary(choice);
                        NotesUtils.setListSortOrder(appContext, which);
                    }
                });

                sortDialog = builder.create();
            }
            showDialog(sortDialog);
        }
    }

    /**
     * On API 31 or later this returns without showing anything, and because needShowTips stays
     * true, each onResume calls it again with no effect.
     */
    private void showAccessTipsDialog() {
        LogUtils.debug(TAG, "---showAccessTipsDialog---");
        if (NotesStaticUtils.isApi31OrLater()) {
            return;
        }

        // The positive button clears the access-tips preference and the negative one clears the
        // deny-internet preference; both reset needShowTips so the dialog is not shown again.
        accessTipsDialog = new AlertDialog.Builder(context).setTitle(R.string.permission_privacy)
                .setMessage(R.string.permission_tips)
                .setPositiveButton(R.string.to_authorize,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtils.debug(TAG, "Tips Positive");
                                NotesUtils.clearAccessTipsPref(appContext);
                                accessTipsDialog.dismiss();
                                needShowTips = false;
                            }
                        }).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtils.debug(TAG, "Tips Negative");
                        accessTipsDialog.dismiss();
                        NotesUtils.clearDenyInternetPermissionPref(appContext);
                        needShowTips = false;
                    }
                }).create();
        // Not cancelable, so the dialog can only close through a button, which is what resets
        // needShowTips.
        accessTipsDialog.setCancelable(false);
        accessTipsDialog.show();

        // hide the dialog's title divider line
        try {
            // If the platform has no titleDivider id, getIdentifier returns 0 and findViewById
            // gives null; the catch absorbs the resulting exception and the dialog stays up with
            // its divider.
            int dividerId = accessTipsDialog.getContext().getResources().
                    getIdentifier("titleDivider", "id", "android");
            View dividerFView = accessTipsDialog.getWindow().getDecorView().findViewById(dividerId);
            dividerFView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips a dialog that is already showing, or an activity that is finishing or destroyed,
     * because showing a dialog on a dead window fails.
     */
    private void showDialog(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                dialog.show();
            }
        }
    }

    /**
     * Returns early while a tips dialog is up. The factory may return null, and then nothing is
     * shown.
     */
    private void showCommonDialog(DialogInterface.OnClickListener listener) {
        if (accessTipsDialog != null && accessTipsDialog.isShowing()) {
            return;
        }

        accessTipsDialog = null;
        accessTipsDialog = NetworkUtils.getInstance().createInterNetPermissionDialog(activity, accessTipsDialog, listener);
        if (accessTipsDialog == null || activity.isFinishing()) {
            return;
        }
        accessTipsDialog.show();
    }

    /**
     * Starts an explicit component with source_id 110. Any exception, such as the target activity
     * being absent, is reported, logged and swallowed.
     */
    private void startCloudRecycleBin() {
        try {
            Intent cloudPSIntent = new Intent();
            cloudPSIntent.setClassName("com.evmerel.cloud", "com.evmerel.cloud.ui.DelegateActivity");
            Bundle bundle = new Bundle();
            bundle.putInt("source_id", 110);
            cloudPSIntent.putExtras(bundle);
            startActivity(cloudPSIntent);
        } catch (Exception e) {
            ErrorReportUtils.reportError("10065_6", 2, 1, "10065_6_5", "com.evmerel.cloud", 5,
                    "Start Cloud Recycle Fail! " + ReportUtils.getErrorMessage(e));
            LogUtils.error(TAG, "startCloudRecycleBin e:" + e.getMessage());
            e.printStackTrace();
        }
    }
}

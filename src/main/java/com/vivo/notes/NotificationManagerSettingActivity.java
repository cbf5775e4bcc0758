/*
 * Shows the notification settings screen from a preference resource, with a title bar whose left
 * button closes the activity. The daily-alarm time preference is hidden on overseas ROMs.
 * Otherwise its summary is refreshed from alarmTime on each resume. A launch flagged from a theme
 * card at once tries to turn the daily alarm on, first building a notification-permission dialog
 * when notifications are off. An access-tips dialog is dismissed on pause and rebuilt on resume
 * for as long as needShowTips stays true.
 */
package com.vivo.notes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.google.android.material.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.vivo.notes.security.SecurityWrappedIntent;
import com.vivo.notes.widget.NotesTitleView;

import java.util.Calendar;
import java.util.Date;

import app.util.AlarmUtils;
import app.util.LogUtils;
import app.util.NotesUtils;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;
import util.PermissionUtils;

public class NotificationManagerSettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Boolean extra that, when true, makes onCreate run the alarm-enable path straight away.
     */
    private static final String EXTRA_IS_DAILY_ALARM_KEY = "extra_is_daily_alarm_key";
    /**
     * Alarm time in milliseconds, where -1 means none set; onResume skips the summary refresh for
     * it. Only updateAlarmSummary writes it, and only after formatting succeeds.
     */
    public long alarmTime = -1;//闹钟
    boolean alarmEnabled = true;
    private Preference dailyAlarmPref;
    private Dialog accessTipsDialog;//访问权限提示框
    private boolean needShowTips = false;//是否需要显示访问提示框
    private NotesTitleView titleView;
    private Button leftButton;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
            }
        }
    };
    /**
     * Kept across calls so NotesUtils.createNotificationPermissionDialog receives the previous
     * dialog instance; onDestroy dismisses it if still showing.
     */
    private AlertDialog dailyAlarmCheckedDialog = null;
    /**
     * Key of the preference last passed to onPreferenceChange.
     */
    public String lastChangedKey;
    private boolean isDailyAlarmByThemeCard;

    private long getAlarmTime() {
        return alarmTime;
    }

    /**
     * Must run after addPreferencesFromResource in onCreate, because findPreference returns null
     * until the preference hierarchy is loaded.
     */
    private void initResourceRefs() {
        LogUtils.debug("NotificationManagerSettingActivity", "initResourceRefs start---");
        titleView = (NotesTitleView) LayoutInflater.from(this).inflate(2131492953, null);
        titleView.setBackgroundResource(2131231162);
        titleView.resetState();
        titleView.setLeftButtonIcon(2131231657);
        titleView.setCenterText(getString(2131755661));
        leftButton = titleView.getLeftButton();
        leftButton.setContentDescription(getResources().getString(2131755747));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dailyAlarmPref =  findPreference("daily_alarm_time");
        // Removal detaches the preference from the group keyed base, but the field still holds it,
        // so the click listener below is still set on it.
        if (NotesStaticUtils.isOverseasRom()) {
            removePreference(dailyAlarmPref);// 海外版隐藏
        }
        if (dailyAlarmPref != null) {
            dailyAlarmPref.setOnPreferenceClickListener(this);
        }
        LogUtils.debug("NotificationManagerSettingActivity", "initResourceRefs end ---");
    }

    private void setDailyAlarmChecked(boolean isChecked) {
        LogUtils.debug("NotificationManagerSettingActivity", "setDailyAlarmChecked, isChecked=" + isChecked);

        AlarmUtils.updateDailyAlarm(isChecked, getAlarmTime());
    }

    /**
     * Formats only the time of day, in 24- or 12-hour style from the system setting, e.g. an
     * evening time as 19:30 rather than a 7:30 PM style string when 24-hour is on; alarmTime is
     * replaced only when formatting yields a string.
     */
    private void updateAlarmSummary(long time) {
        int timeformat = DateFormat.is24HourFormat(this) ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR;
        String temp = DateUtils.formatDateTime(this, time, DateUtils.FORMAT_SHOW_TIME | timeformat);
        if (temp != null) {
            dailyAlarmPref.setSummary(temp);
            alarmTime = time;
        }
    }

    /**
     * 改变提醒时间，并预判是否需要提醒用户开启通知权限
     */
    private boolean handleDailyAlarmToggle(boolean enable) {
        // Every path returns true. Enabling while notifications are blocked builds the permission
        // dialog and leaves the alarm as it was. Disabling, or enabling with notifications
        // allowed, passes the flag and the current alarmTime to AlarmUtils.
        String packName = "com.vivo.notes";

        if (enable && !NotesStaticUtils.areNotificationsEnabled(packName)) {
            LogUtils.debug("NotificationManagerSettingActivity", "notification is close!");
            dailyAlarmCheckedDialog =  NotesUtils.createNotificationPermissionDialog(this, dailyAlarmCheckedDialog);
            if (null == dailyAlarmCheckedDialog) {
                LogUtils.error("NotificationManagerSettingActivity", "null == DailyAlarmCheckedDialog");
                return true;
            }
            // Back and outside taps cannot close this dialog, so only its own buttons do.
            dailyAlarmCheckedDialog.setCancelable(false);
        } else {
            setDailyAlarmChecked(enable);
        }
        return true;
    }

    private boolean billCryptoGranted = false;

    /**
     * 显示访问提示框
     */
    private void showAccessTipsDialog() {
        LogUtils.debug("NotificationManagerSettingActivity", "---showAccessTipsDialog---");
        View TipsDialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog, null);
        // Both buttons dismiss the dialog and clear needShowTips, so onResume stops rebuilding it.
        // They differ only in the stored preference they clear: the access-tips one for positive,
        // the deny-internet one for negative.
        accessTipsDialog =  new MaterialAlertDialogBuilder(this)
                .setTitle(2131755039)
                .setView(TipsDialogView)
                .setPositiveButton(2131755316,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtils.debug("NotificationManagerSettingActivity", "Tips Positive");
                                NotesUtils.clearAccessTipsPref(NotesApplication.getInstance().getApplicationContext());
                                accessTipsDialog.dismiss();
                                needShowTips = false;
                            }
                        }).setNegativeButton(2131755348,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                LogUtils.debug("NotificationManagerSettingActivity", "Tips Negative");
                                accessTipsDialog.dismiss();
                                NotesUtils.clearDenyInternetPermissionPref(NotesApplication.getInstance().getApplicationContext());
                                needShowTips = false;
                            }

                        }).create();
        // Not cancelable, so a choice must be made through a button.
        accessTipsDialog.setCancelable(false);
        accessTipsDialog.show();
        // Hides the platform title divider after show(), once the decor view exists; any failure
        // in finding it is caught and printed, leaving the dialog shown as is.
        try {
            Resources r = accessTipsDialog.getContext().getResources();
            final int titleDividerId = r.getIdentifier("titleDivider", "id", "android");
            View titleDivider = accessTipsDialog.getWindow().getDecorView().findViewById(titleDividerId);
            titleDivider.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the given preference from the "base" preference group.
     */
    public void removePreference(Preference pref) {
        LogUtils.debug("NotificationManagerSettingActivity", "removePreference()");
        // If no group with key base exists, nothing is removed and only a log line records it.
        PreferenceGroup rootNode = (PreferenceGroup) findPreference("base");
        if (rootNode != null) {
            rootNode.removePreference(pref);
        } else {
            LogUtils.debug("NotificationManagerSettingActivity", "removePreference : base is null exception ! remove failed");
        }
    }

    @Override
    public Intent getIntent() {
        // Wraps the launch intent once and stores the wrapper with setIntent, so later calls,
        // including the one in onCreate, get that same SecurityWrappedIntent instead of a new
        // wrapper.
        Intent s = super.getIntent();
        if (!(s instanceof SecurityWrappedIntent)) {
            s = new SecurityWrappedIntent(s);
            setIntent(s);
        }
        return s;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.debug("NotificationManagerSettingActivity", "onActivityResult requestCode=" + requestCode
                + ", resultCode=" + resultCode + ", isChecked()=");
        // Requests 1 and 2 (logged as bill decrypt and encrypt) treat results alike: -1 sets
        // billCryptoGranted, 0 clears it, and any other code leaves it unchanged; other request
        // codes are ignored.
        switch (requestCode) {
            case 1:
                if (resultCode == -1) {
                    billCryptoGranted = true;
                } else if (resultCode == 0) {
                    LogUtils.debug("NotificationManagerSettingActivity", "REQUEST_FOR_BILL_DECRYPT=onActivityResult==RESULT_CANCELED");
                    billCryptoGranted = false;
                }
                break;
            case 2:
                if (resultCode == -1) {
                    billCryptoGranted = true;
                } else if (resultCode == 0) {
                    LogUtils.debug("NotificationManagerSettingActivity", "REQUEST_FOR_BILL_ENCRYPT=onActivityResult==RESULT_CANCELED");
                    billCryptoGranted = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("NotificationManagerSettingActivity", "---onCreate---");
        // The layout is set before addPreferencesFromResource, and preferences are loaded before
        // initResourceRefs looks them up.
        setContentView(2131493132);
        addPreferencesFromResource(2132017159);
        if (getWindow() != null) {
            // ROM version 5.0 and up gets a drawable background and a navigation bar colour; older
            // versions only get a different background resource.
            if (NotesStaticUtils.getRomVersion() >= 5.0F) {
                getWindow().setBackgroundDrawableResource(2131232303);
                getWindow().setNavigationBarColor(getResources()
                        .getColor(2131100736));
            } else {
                getWindow().setBackgroundDrawableResource(2131099915);
            }
        }

        initResourceRefs();

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra counts as false, so a normal launch leaves the alarm untouched.
            isDailyAlarmByThemeCard = intent.getBooleanExtra(EXTRA_IS_DAILY_ALARM_KEY, false);
            LogUtils.debug("NotificationManagerSettingActivity", "onCreate isDailyAlarmByThemeCard: " + isDailyAlarmByThemeCard);

            if (isDailyAlarmByThemeCard) {
                //显示通知栏权限引导
                handleDailyAlarmToggle(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.debug("NotificationManagerSettingActivity", "-----onDestroy-----");
        // Dismissing a still-showing dialog here keeps it from outliving its activity's window.
        if (dailyAlarmCheckedDialog != null && dailyAlarmCheckedDialog.isShowing()) {
            dailyAlarmCheckedDialog.dismiss();
        }
        if (handler != null) {
            // A null token removes every pending callback and message, so none reaches the handler
            // after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
        PermissionUtils.dismissPermissionDialogForActivity();
    }

    @Override
    protected void onPause() {
        // Dismissed but not reset; onResume shows a fresh one while needShowTips is still true.
        if (accessTipsDialog != null) {
            accessTipsDialog.dismiss();
        }
        super.onPause();
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onPreferenceChange(final Preference preference, final Object objVal) {
        LogUtils.debug("NotificationManagerSettingActivity", "onPreferenceChange getKey()=" + preference.getKey());
        // The cast throws ClassCastException if the new value is not a Boolean.
        final boolean isChecked = ((Boolean) objVal).booleanValue();
        lastChangedKey = preference.getKey();
        // Returning false tells the framework to reject the new value, so nothing is persisted for
        // any preference routed here.
        return false;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Only a click on the daily-alarm preference is reported; returning true marks every click
        // as handled.
        if (preference == dailyAlarmPref) {
            Date date = new Date(getAlarmTime());
            Calendar c = Calendar.getInstance();
            c.setTime(date);

            ReportUtils.trackEventRaw("002|016|01|040", true);
        }

        return true;
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Returning false for every name makes PreferenceActivity refuse to instantiate any
        // fragment passed to it.
        return false;
    }

    @Override
    protected void onResume() {
        LogUtils.debug("NotificationManagerSettingActivity", "onResume ");
        super.onResume();

        // With the -1 sentinel the summary is left unchanged.
        if (dailyAlarmPref != null && getAlarmTime() != -1) {
            updateAlarmSummary(getAlarmTime());
        }

        if (needShowTips) {
            LogUtils.debug("NotificationManagerSettingActivity", "---need show tips---");
            // Avoids stacking a second dialog when resume comes while one is still showing.
            if (accessTipsDialog != null && accessTipsDialog.isShowing()) {
                return;
            }
            showAccessTipsDialog();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}

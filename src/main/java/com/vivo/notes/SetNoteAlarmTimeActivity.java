/*
 * Shows a dialog-style screen where a date and time are picked, starting from the alarmTime bundle
 * or from now. Each picker change is mirrored into a weekday-date label, which goes to
 * billTimeView instead of dateTimeView for bill sources. Confirm returns the picked milliseconds
 * under alarmTimeMillis with RESULT_OK; cancel returns 0 with RESULT_CANCELED. Receivers
 * registered at the end of onCreate and released in onDestroy close the screen on time changes,
 * media eject and the home key. A touch reaching the activity itself closes it too.
 */
package com.vivo.notes;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.R;
import com.vivo.notes.datetimepicker.BBKNoteAlarmTimePicker;
import com.vivo.notes.security.SecurityWrappedIntent;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class SetNoteAlarmTimeActivity extends Activity implements
        android.view.View.OnClickListener, BBKNoteAlarmTimePicker.OnTimeChangedListener {
    private static final String TAG = SetNoteAlarmTimeActivity.class.getSimpleName();
    private TextView dateTimeView; // 日期、时间
    private TextView billTimeView;
    private BBKNoteAlarmTimePicker timePicker;// 时间选择控件

    private int year;
    private int month;
    private int monthDay;
    private int hour;
    private int minute;
    private boolean is24Hour;
    private DateFormat timeFormat;
    private Context appContext;
    private Calendar calendar;
    private Button confirmButton;
    private Button cancelButton;
    private String[] yearStrings;
    private String[] monthStrings;
    private String[] dayStrings;
    private String dateText;
    private String timeText;
    private String dateFormatPattern;
    private String title;
    private boolean isReady = false;
    private boolean isChineseLocale = false;
    /**
     * Either bill flag moves the label into billTimeView and flips the weekday-format flag passed
     * in updateTimeDisplay.
     */
    private boolean isFromBillEdit = false;
    private boolean isFromBillDaily = false;
    HomeKeyReceiver homeKeyReceiver;
    private FinishReceiver mediaEjectReceiver;
    /**
     * Set only by the home-key receiver, so finish() exits without animation.
     */
    private boolean isHomeKeyPressed = false;

    /**
     * An intent with no action is ignored. Only a time change or the Thai calendar action
     * finishes; ACTION_DATE_CHANGED is registered too but has no effect here.
     */
    BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals("android.settings.ACTION_THAI_CALENDAR_CHANGED")) {
                finish();
            }
        }
    };

    /**
     * 注册广播
     */
    private void registerReceivers() {
        IntentFilter filter_time = new IntentFilter();
        filter_time.addAction(Intent.ACTION_TIME_CHANGED);
        filter_time.addAction(Intent.ACTION_DATE_CHANGED);
        filter_time.addAction("android.settings.ACTION_THAI_CALENDAR_CHANGED");
        registerReceiver(timeChangeReceiver, filter_time);

        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // ACTION_MEDIA_EJECT broadcasts carry a file: URI, so without this scheme the filter would
        // not match them.
        mediaFilter.addDataScheme("file");
        registerReceiver(mediaEjectReceiver, mediaFilter);

        // HomeKeyReceiver reads the reason extra of this broadcast.
        IntentFilter intentFilter = new IntentFilter(
                "android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(homeKeyReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        // timeChangeReceiver is created with the object, so it needs no null check; the other two
        // exist only once onCreate has built them.
        unregisterReceiver(timeChangeReceiver);
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }

        if (mediaEjectReceiver != null) {
            unregisterReceiver(mediaEjectReceiver);
        }
    }

    /**
     * Update the time display(date,time) according to this received time source
     */
    private void updateTimeDisplay(int year, int month, int date, int hourOfDay, int minute) {
        // Months are zero-based as in Calendar; fields not set here keep their previous values in
        // the shared calendar.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, date);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        // The flag is false for bill sources and true otherwise; the text then passes through
        // toBuddhistYear before display.
        String dateWeekStr = NotesStaticUtils.formatDateWithWeekday(appContext.getApplicationContext(), calendar,
                !(isFromBillEdit || isFromBillDaily));

        String dateWeekStrThai = NotesStaticUtils.toBuddhistYear(appContext.getApplicationContext(), dateWeekStr);
        // Bill sources hide dateTimeView and write to billTimeView; others show dateTimeView with
        // the text.
        if (isFromBillEdit || isFromBillDaily) {
            dateTimeView.setVisibility(View.GONE);
            billTimeView.setText(dateWeekStrThai);
        } else {
            dateTimeView.setVisibility(View.VISIBLE);
            dateTimeView.setText(dateWeekStrThai);
        }
    }

    @Override
    public void onTimeChanged(BBKNoteAlarmTimePicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
        // The picker calls this once init has registered the activity as listener, keeping the
        // label in step with each change.
        updateTimeDisplay(year, monthOfYear, dayOfMonth, hourOfDay, minute);
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition is called right after super.finish() so it applies to this
        // exit: none after the home key, the dialog enter and exit animations otherwise.
        if (isHomeKeyPressed) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.dialog_activity_enter, R.anim.dialog_activity_exit);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case 2131296437:
                Intent intentOk = new Intent();
                // Same id as confirmButton; the picked time is returned in milliseconds.
                intentOk.putExtra("alarmTimeMillis", timePicker.getTimeInMillis());
                setResult(RESULT_OK, intentOk);
                finish();
                break;
            case 2131296429:
                Intent intentCancel = new Intent();
                // An explicit 0 is sent so the cancel result still carries the key.
                intentCancel.putExtra("alarmTimeMillis", 0L);
                setResult(RESULT_CANCELED, intentCancel);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate the setNoteAlarmTimeActivity");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        appContext = this.getApplicationContext();
        // On ROM 4.0 and up the window sits at the bottom, raised 16 dp, with the background
        // dimmed to 40 percent, and a different layout is used.
        if (NotesStaticUtils.getRomVersion() >= 4.0F) {
            Window window = this.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = NotesStaticUtils.dpToPxInt(appContext, 16);
            window.setAttributes(lp);
            window.setDimAmount(0.4f);
            setContentView(2131492918);
        } else {
            setContentView(2131492917);
        }
        timePicker = (BBKNoteAlarmTimePicker) findViewById(2131296399);
        dateTimeView = (TextView) findViewById(2131296512);
        billTimeView = (TextView) findViewById(2131297184);

        // Without the bundle or its key, alarmTimeMillis stays -1 and both bill flags stay false.
        Bundle bundle = getIntent().getBundleExtra("alarmTime");
        long alarmTimeMillis = -1L;
        if (bundle != null) {
            alarmTimeMillis = bundle.getLong("alarmTimeMillis", -1L);
            isFromBillEdit = bundle.getBoolean("isFromBillEdit", false);
            isFromBillDaily = bundle.getBoolean("isFromBillDaily", false);
        }
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.title);
        // setOnClickListener(null) still makes the view clickable, so taps on the title and the
        // time text are consumed there and never reach onTouchEvent, which would close the screen.
        rl.setOnClickListener(null);// 拦截点击事件
        FrameLayout timeTextLayout = (FrameLayout) findViewById(2131296514);
        timeTextLayout.setOnClickListener(null);

        /** get date and time */
        Time now = new Time();
        // -1 means no time was supplied, so the current time is used; e.g. with no bundle the
        // picker opens at now.
        if (alarmTimeMillis == -1) {
            now.setToNow();
        } else {
            now.set(alarmTimeMillis);
        }

        year = now.year;
        month = now.month;
        monthDay = now.monthDay;
        hour = now.hour;
        minute = now.minute;

        is24Hour = android.text.format.DateFormat.is24HourFormat(appContext);
        timeFormat = android.text.format.DateFormat.getTimeFormat(appContext);
        calendar = Calendar.getInstance();
        yearStrings = new String[24837];
        monthStrings = new String[100];
        dayStrings = new String[100 * 8];
        isChineseLocale = Locale.getDefault().toString().startsWith("zh_");
        // Get title.
        title = appContext.getResources().getString(2131755918);
        Calendar rightNow = Calendar.getInstance();
        rightNow.setTimeInMillis(System.currentTimeMillis());
        String country = Locale.getDefault().getCountry();
        if (Locale.getDefault().toString().startsWith("zh_")) {
            LogUtils.debug(TAG, "country=" + country);
            dateFormatPattern = appContext.getResources().getString(
                    2131755709);
        } else {
            dateFormatPattern = appContext.getResources().getString(
                    2131755708);
        }
        // These texts are formatted from the current time, not from the supplied alarm time.
        dateText = (String) android.text.format.DateFormat.format(dateFormatPattern, rightNow);
        timeText = (String) android.text.format.DateFormat.format(appContext.getResources()
                .getString(2131755710), rightNow);
        long currTimeMillis = now.toMillis(true);
        confirmButton = (Button) findViewById(2131296437);
        cancelButton = (Button) findViewById(2131296429);
        View cancelSplit = findViewById(2131296541);
        if (NotesStaticUtils.shouldTintDivider(appContext)) {
            cancelSplit.setBackgroundColor(getResources().getColor(
                    2131099810, null));
        }
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The label is filled before the picker is initialised, so it shows the start time before
        // any change callback.
        updateTimeDisplay(year, month, monthDay, hour, minute);
        timePicker.setIs24HourView(is24Hour);
        // Passing this makes onTimeChanged the picker's listener.
        timePicker.init(year, month, monthDay, hour, minute, this);

        // Both receivers are built before registerReceivers hands them to registerReceiver.
        homeKeyReceiver = new HomeKeyReceiver();
        mediaEjectReceiver = new FinishReceiver();
        registerReceivers();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy releases the receivers registered in onCreate.
        unregisterReceivers();
        super.onDestroy();
    }


    private class HomeKeyReceiver extends BroadcastReceiver {
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a missing reason into the text null, so the check skips it
            // before reason.equals could throw; a reason that is literally that text is skipped
            // too.
            String reason = new SecurityWrappedIntent(intent).getStringExtra(SYSTEM_REASON);
            if (!String.valueOf(reason).equals("null")) {
                if (reason.equals(SYSTEM_HOME_KEY)) {
                    // Set before finish() so the exit runs without animation.
                    isHomeKeyPressed = true;
                    finish();
                } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                    // recent apps
                }
            }
        }
    }

    /**
     * Closes the screen on any broadcast it gets; it is registered only for media eject.
     */
    private class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 点击空白区域弹框消失
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP closes the screen and reports the event handled; other actions fall
        // through to the default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                LogUtils.verboseIfEnabled(TAG, "onTouchEvent ACTION_UP: finish()!");
                this.finish();
                return true;
        }
        return super.onTouchEvent(event);
    }
}

/*
 * Lets the user pick a reminder date and time and returns the result to the caller as epoch
 * milliseconds. The start value comes from a nested bundle, falling back to the current time.
 * Tapping the date or time row opens a dialog whose callback replaces only the chosen fields of
 * alarmTime and refreshes that row. The toolbar's done item reports stats and returns alarmTime
 * with RESULT_OK. A receiver registered in onCreate and unregistered in onDestroy finishes the
 * screen without animation when a home-key broadcast arrives.
 */
package com.vivo.notes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.vivo.notes.security.SecurityWrappedIntent;
import com.vivo.notes.widget.TimePickerDialog;
import com.vos.widget.VTimePicker;
import com.vos.widget.VToolBar;

import app.distribution.StatsReporter;
import app.util.NotesStaticUtils;
import app.util.ReportUtils;

public class DateTimePickerActivity extends Activity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
    // 私有变量
    private long lastClickTime = 0;
    /**
     * Never negative once readIntentExtras has run. An extra of exactly 0 is kept as is.
     */
    private long alarmTime = 0;  // 闹钟时间


    private RelativeLayout timeLayout;    // 时间布局
    private RelativeLayout dateLayout;   // 日期布局

    private TextView timeText;   // 时间文本显示
    private TextView dateText;   // 日期文本显示
    private TimePickerDialog timePickerDialog;  // 时间选择对话框
    private DatePickerDialog datePickerDialog;  // 日期选择对话框

    /**
     * The receiver sets this before calling finish, so finish skips the exit animation.
     */
    private boolean finishedByHomeKey = false;   // 是否因HOME键关闭
    private SystemDialogReceiver closeReceiver = new SystemDialogReceiver(); // 系统对话框关闭接收器
    /**
     * Selects the edit_status value reported on done: 2 when true, 1 otherwise.
     */
    private boolean fromModify = false;  // 是否来自修改操作
    private VToolBar toolbar;   // 工具栏

   // 设置页面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for the content view to use it.
        if (!NotesStaticUtils.sIsApi33Allowed) {
            setTheme(R.style.Black_Vivo_Toolbar_Title_Gravity);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notes_datetime_picker_view);
        // Extras must be read before initViews, which formats alarmTime into the two text rows.
        readIntentExtras();
        initViews();
        registerCloseReceiver();
    }

    // 销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterCloseReceiver();  // 取消注册关闭接收器
    }

    // 获取闹钟时间
    private long getAlarmTime() {
        return alarmTime;
    }

    // 读取Intent参数
    private void readIntentExtras() {
        // Both values sit in a nested Bundle under the alarmTime key, not in the top-level extras.
        // fromModify stays false when that bundle or its key is missing.
        final Bundle extras = getIntent().getBundleExtra("alarmTime");
        if (extras != null) {
            alarmTime = extras.getLong("alarmTimeMillis", -1);   // 获取闹钟时间(默认-1)
            fromModify = extras.getBoolean("isFromModifyClick");
        }
        // 如果时间无效，使用当前时间作为默认值
        if (alarmTime < 0) {
            alarmTime = System.currentTimeMillis();
        }
    }


    // 更新显示的时间内容(显示日期和时间)
    private void updateDisplayedTime() {
        // A time of exactly 0 fails this check, so both rows keep the layout's default text.
        if (alarmTime > 0) {
            updateDateText();
            updateTimeText();
        }
    }


    /**
     * Reads the reason extra of the close-system-dialogs broadcast. Only homekey has an effect: it
     * finishes the activity after setting finishedByHomeKey. A recentapps reason changes nothing.
     */
    private class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            SecurityWrappedIntent wrappedIntent = new SecurityWrappedIntent(intent);
            String reason = wrappedIntent.getStringExtra("reason");
            // String.valueOf turns a missing reason into the text "null", so this check protects
            // the equals calls below from a null reason.
            if (!String.valueOf(reason).equals("null")) {
                if (reason.equals("homekey")) {
                    finishedByHomeKey = true;
                    DateTimePickerActivity.this.finish();
                } else {
                    reason.equals("recentapps");
                }
            }
        }
    }

    // 设置工具栏
    private void setupToolbar() {
        // 设置标题
        toolbar.setTitle(R.string.fragment_activity_alarm_title);
        // The menu is cleared before inflating so repeated setup does not add duplicate items.
        toolbar.getMenu().clear();

        // 设置返回按钮
        toolbar.setNavigationIcon(R.drawable.vigour_titlebar_icon_back_dark);
        toolbar.inflateMenu(R.menu.alarm_date_time_setting_actionbar);  // 加载菜单

        // 设置导航点击事件
        toolbar.setNavigationOnClickListener(navigationClickListener);

        // 设置菜单点击事件
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_done) {
                    // Reports a daily counted event, then a tracked event that pairs button_style
                    // with 2 and edit_status with 1 for a new alarm or 2 when fromModify is true.
                    StatsReporter.reportCounted(NotesApplication.getInstance(), "008|001|01|040", StatsReporter.MODE_DAILY, null, null, Boolean.valueOf(false));
                    String[] strArr = new String[4];
                    strArr[0] = "button_style";
                    strArr[1] = "2";
                    strArr[2] = "edit_status";
                    strArr[3] = !fromModify ? "1" : "2";

                    ReportUtils.trackEventVarargs("013|013|01|040", true, strArr);
                    long alarmTime = getAlarmTime();
                    Intent data = new Intent();
                    data.putExtra("alarmTimeMillis", alarmTime);
                    // The caller reads the chosen time from the alarmTimeMillis extra.
                    DateTimePickerActivity.this.setResult(Activity.RESULT_OK, data);
                    DateTimePickerActivity.this.finish();
                }
                return true;
            }
        });
    }


    // 导航点击监听器
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            // Accepts a tap when at least 300 ms have passed since the last accepted one, or when
            // the clock reads no later than it, such as after the system time was set back. For
            // example, with the last tap at 1000, a tap at 1200 is dropped and one at 1300 is
            // accepted.
            if (currentTime - lastClickTime >= 300 || currentTime <= lastClickTime) {
                lastClickTime = currentTime;
                onBackPressed();
            }
        }
    };

    // 初始化视图
    private void initViews() {
        toolbar = (VToolBar) findViewById(R.id.alarm_datatime_picker_toolbar);
        timeLayout = (RelativeLayout) findViewById(R.id.time_layout);
        dateLayout = (RelativeLayout) findViewById(R.id.date_layout);

        timeText = (TextView) findViewById(com.airbnb.lottie.R.id.time);
        dateText = (TextView) findViewById(R.id.date);

        timeLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);

        setupToolbar();  // 设置工具栏
        updateDisplayedTime();  // 更新显示的时间
    }

    // 更新时间文本
    private void updateTimeText() {
        // The local variable shadows the field, so the field must be written as this.timeText.
        String timeText = DateUtils.formatDateTime(this, alarmTime, DateUtils.FORMAT_SHOW_TIME);  // 格式化闹钟时间为时间格式
        this.timeText.setText(timeText);
    }

    // 更新日期文本
    private void updateDateText() {
        String dateText = DateUtils.formatDateTime(this, alarmTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        this.dateText.setText(dateText);
    }

    // 注册关闭接收器
    private void registerCloseReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(closeReceiver, intentFilter);
    }

    // 取消注册关闭接收器
    private void unregisterCloseReceiver() {
        // Paired with the registration in onCreate. A receiver must be unregistered exactly once,
        // or unregisterReceiver throws.
        unregisterReceiver(closeReceiver);
    }

    // 重写方法
    @Override
    public void finish() {
        super.finish();
        // The transition is overridden after super.finish so it applies to this exit. Home-key
        // exits use no animation.
        if (finishedByHomeKey) {
            overridePendingTransition(0, 0);
        } else {
            overridePendingTransition(R.anim.vivo_notes_translate_up, R.anim.vivo_notes_alpha_out);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the date and time rows are registered with this listener, so other IDs do nothing.
        switch (v.getId()) {
            case R.id.date_layout:
                showDatePicker();
                break;
            case R.id.time_layout:
                showTimePicker();
                break;
        }
    }

    // 显示日期选择器
    private void showDatePicker() {
        // Opens a dialog only while the activity is alive and no date dialog is showing, so double
        // taps do not stack dialogs. The old dialog's listener is detached so that dialog can no
        // longer write alarmTime.
        if (!isFinishing() && !isDestroyed() && (datePickerDialog == null || !datePickerDialog.isShowing())) {
            if (datePickerDialog != null) {
                datePickerDialog.setOnDateSetListener(null);
            }
            int currentColor;
            final Calendar c = Calendar.getInstance();
            // The dialog starts from alarmTime. Calendar.MONTH is zero-based, and onDateSet
            // receives a zero-based month as well.
            c.setTimeInMillis(alarmTime);
            datePickerDialog = new DatePickerDialog(this, this, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().post(new Runnable() {
                public void run() {
                    datePickerDialog.getButton(-1).setTextColor(DateTimePickerActivity.this
                            .getResources().getColor(R.color.note_color_9));
                    datePickerDialog.getButton(-2).setTextColor(DateTimePickerActivity.this
                            .getResources().getColor(R.color.note_color_9));
                }
            });
            datePickerDialog.show();
            // Buttons -1 and -2 are the positive and negative buttons. They exist only after show,
            // so they are colored here.
            if (NotesStaticUtils.sIsApi33Allowed) {
                currentColor = R.color.note_color_9;
            } else {
                currentColor = R.color.bbk_theme_color;
            }
            currentColor = getResources().getColor(currentColor);
            datePickerDialog.getButton(-1).setTextColor(currentColor);
            datePickerDialog.getButton(-2).setTextColor(currentColor);
        }
    }

    // 显示时间选择器
    private void showTimePicker() {
        // Uses the same guard as showDatePicker, applied to the time dialog.
        if (!isFinishing() && !isDestroyed() && (timePickerDialog == null || !timePickerDialog.isShowing())) {
            if (timePickerDialog != null) {
                timePickerDialog.setOnTimeSetListener(null);
            }
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(alarmTime);
            timePickerDialog = new TimePickerDialog(this, this, c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE), NotesApplication.is24HourFormat());
            timePickerDialog.show();
        }
    }

    @Override
    public void onTimeSet(VTimePicker timePicker, int hourOfDay, int minute) {  // 时间设置后的回调方法
        // Keeps the date of alarmTime, replaces hour and minute, and zeroes seconds and
        // milliseconds. For example, 10:15:42.500 set to 18:05 becomes 18:05:00.000 on the same
        // day.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(alarmTime);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);

        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        alarmTime = c.getTimeInMillis();

        updateTimeText();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int monthOfYear,int dayOfMonth) {// 日期设置后的回调方法
        // Keeps the time of day, including seconds, and replaces year, month and day. Fields are
        // only recomputed in getTimeInMillis, so Jan 31 set to Feb 28 gives Feb 28, not an
        // overflow into March.
        Calendar c = Calendar.getInstance();  // 获取当前日历实例
        c.setTimeInMillis(alarmTime);
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        alarmTime = c.getTimeInMillis();
        updateDateText();
    }
}

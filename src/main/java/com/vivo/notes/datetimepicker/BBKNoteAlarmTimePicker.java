/*
 * Combines four scroll wheels (date, hour, minute and AM/PM) into one date-and-time chooser whose
 * single source of truth is selectedCalendar. Wheel listeners parse the chosen text back into
 * hourOfDay, minuteOfHour or a calendar date, write it into selectedCalendar and report the full
 * year, month, day, hour and minute to the OnTimeChangedListener. Programmatic setters go the
 * other way: they update selectedCalendar and then reposition the wheels. The constructor must
 * create the calendars through setCurrentLocale before init(Context), which uses them for the 1900
 * to 2100 bounds and the initial selection. minDateTemp is a scratch calendar shared by the bound
 * setters and by date parsing, and instance state saves and restores the five date-time fields.
 */
package com.vivo.notes.datetimepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.vivo.notes.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import app.util.LogUtils;
import app.util.ResUtils;

public class BBKNoteAlarmTimePicker extends FrameLayout {

    /**
     * Receives the whole selection after each change; month is zero-based as in Calendar, and
     * hourOfDay is in 0 to 23 whatever the display mode.
     */
    public interface OnTimeChangedListener {

        void onTimeChanged(BBKNoteAlarmTimePicker view, int year, int month,
                           int dayOfMonth, int hourOfDay, int minute);
    }

    /** No-op listener installed during initialization. */
    private static final OnTimeChangedListener emptyTimeListener =
            new OnTimeChangedListener() {
                public void onTimeChanged(BBKNoteAlarmTimePicker view, int year,
                                          int month, int dayOfMonth,
                                          int hourOfDay, int minute) {
                }
            };
    /**
     * Chooses between a 0 to 23 hour wheel and a 0 to 11 wheel plus the AM/PM wheel; change it
     * through setIs24HourView so the hour wheel is rebuilt.
     */
    private boolean is24HourView = false;

    private OnTimeChangedListener timeChangedListener;

    private Locale locale;


    private ScrollNumberPicker datePicker;
    private ScrollNumberPicker hourPicker;
    private ScrollNumberPicker minutePicker;
    private ScrollNumberPicker amPmPicker;
    /**
     * Scratch calendar reused by setMinDate, setMaxDate, init and onDateSelected; its contents
     * only matter within a single call.
     */
    private Calendar minDateTemp;
    private Calendar minDateCalendar;
    private Calendar maxDateCalendar;
    /**
     * The selected date and time; every getter and every listener notification reads from it, and
     * the wheels are positioned from it.
     */
    private Calendar selectedCalendar;
    private int monthCount;
    private String[] monthNames;
    private String yearSuffix;
    private String monthSuffix;
    private String daySuffix;
    private String datePattern;
    private static String defaultDatePattern;
    private Calendar timeDescriptionCalendar;
    private DateScrollAdapter dateAdapter;
    private String todayLabel;
    /**
     * Kept at 1970-01-01 with the selected hour and minute, so its distance to selectedCalendar is
     * a whole number of days, which is the date wheel's index.
     */
    private Calendar epochCalendar;
    /**
     * True when the default locale string begins with zh_; it selects which parser onDateSelected
     * uses.
     */
    private boolean isChineseLocaleFlag = true;
    /**
     * Stays in 0 to 23 even in 12-hour mode; AM/PM changes add or remove 12 from it.
     */
    private int hourOfDay = 0;
    private int minuteOfHour = 0;
    /**
     * Whether the AM/PM wheel shows amPmStrings[0]; onAmPmSelected flips it on every change of
     * that wheel.
     */
    private boolean isAm;
    private boolean enabledState = true;
    private String[] amPmStrings;
    private float density;

    public BBKNoteAlarmTimePicker(Context context) {
        this(context, null);
    }

    public BBKNoteAlarmTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BBKNoteAlarmTimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // defaultDatePattern is static, so every construction overwrites it for all instances with
        // the current locale's pattern.
        defaultDatePattern = getDatePattern(context);
        // Must run before init: with this.locale still null it always proceeds, and its
        // copyCalendar calls create the calendars that init dereferences.
        setCurrentLocale(Locale.getDefault());

        init(context);
        todayLabel = getResources().getString(R.string.bbk_datepicker_today);

    }

    /**
     * Formats the current moment with the static defaultDatePattern.
     */
    private String getTodayStr() {
        Calendar c = Calendar.getInstance();
        long mSelectedDate = System.currentTimeMillis();
        c.setTimeInMillis(mSelectedDate);
        String format =
                (String) DateFormat.format(defaultDatePattern, c);

        return format;
    }

    /**
     * Rebuilds the hour wheel for the current mode: 24-hour lists 00 to 23 and hides AM/PM, while
     * 12-hour lists 00 to 11 and shows the AM/PM wheel.
     */
    private void updateHourPicker() {

        if (is24HourView) {
            amPmPicker.setVisibility(View.GONE);

            NumberScrollAdapter numberScrollAdapter = new NumberScrollAdapter(0, 23);
            hourPicker.setRange(numberScrollAdapter, 5);

        } else {
            String[] hourStrs = new String[12];
            for (int i = 0; i < hourStrs.length; i++)
                hourStrs[i] = String.format("%02d", i);

            amPmPicker.setVisibility(View.VISIBLE);

            NumberScrollAdapter numberScrollAdapter = new NumberScrollAdapter(0, 11);
            hourPicker.setRange(numberScrollAdapter, 5);
        }

    }

    /**
     * Returns a calendar for the given locale holding the same instant as c, or the current time
     * when c is null; the constructor relies on the null case to create each calendar.
     */
    private Calendar copyCalendar(Calendar c, Locale locale) {
        if (c == null) {
            return Calendar.getInstance(locale);
        } else {
            final long currentTimeMillis = c.getTimeInMillis();
            final Calendar newCalendar = Calendar.getInstance(locale);
            newCalendar.setTimeInMillis(currentTimeMillis);
            return newCalendar;
        }
    }

    /**
     * Picks the pattern resource by whether the default locale's string form starts with zh_, such
     * as zh_CN; every other locale gets the second pattern.
     */
    public static String getDatePattern(Context context) {

        if (Locale.getDefault().getCountry() != null) {

        }

        if ((Locale.getDefault().toString()).startsWith("zh_")) {

            return context.getString(R.string.bbk_datepitcker_date_format);
        } else {

            return context.getString(R.string.bbk_datepitcker_date_italy_france);
        }
    }

    /**
     * Inflates the layout, wires the four wheels, sets the bounds and applies the initial
     * selection; every step that touches a calendar depends on setCurrentLocale having run first.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bbk_note_alarm_time_picker_new, this, true);
        density = context.getResources().getDisplayMetrics().density;
        final Resources resources = context.getResources();

        if (Locale.getDefault().getCountry() != null) {

        }

        if ((Locale.getDefault().toString()).startsWith("zh_")) {

            datePattern = resources.getString(R.string.bbk_datepitcker_date_format);
        } else {

            datePattern = resources.getString(R.string.bbk_datepitcker_date_italy_france);
        }

        if ((Locale.getDefault().toString()).startsWith("zh_")) {

            isChineseLocaleFlag = true;
        } else {

            isChineseLocaleFlag = false;
        }

        yearSuffix = resources.getString(R.string.bbk_year_suffix);
        monthSuffix = resources.getString(R.string.bbk_month_suffix);
        daySuffix = resources.getString(R.string.bbk_day_suffix);


        datePicker = (ScrollNumberPicker) findViewById(R.id.bbk_alarm_date_picker_new);
        hourPicker = (ScrollNumberPicker) findViewById(R.id.bbk_alarm_hour_picker_new);
        minutePicker = (ScrollNumberPicker) findViewById(R.id.bbk_alarm_minute_picker_new);
        amPmPicker = (ScrollNumberPicker) findViewById(R.id.bbk_alarm_am_pm_picker_new);

        dateAdapter = new DateScrollAdapter();

        // The date wheel lists days counted from 1970-01-01, as DateScrollAdapter defines them;
        // its text is parsed back by onDateSelected.
        datePicker.setRange(dateAdapter, 5);
        datePicker.setOnSelectChangedListener(new ScrollNumberPicker.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(int index, String oldValue, String newValue) {
                onDateSelected(newValue);
            }

        });
        datePicker.setIsDate(true);

        hourPicker.setOnSelectChangedListener(new ScrollNumberPicker.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(int index, String oldValue, String newValue) {
                onHourSelected(newValue);
            }
        });
        // Minute items start at 0, so a wheel position equals its minute value, which
        // setCurrentMinute relies on.
        NumberScrollAdapter minuteScrollAdapter = new NumberScrollAdapter(0, 59);
        minutePicker.setRange(minuteScrollAdapter, 5);
        minutePicker.setOnSelectChangedListener(new ScrollNumberPicker.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(int index, String oldValue, String newValue) {
                // Only the minute field changes; the date and hour already in selectedCalendar are
                // kept.
                minuteOfHour = Integer.valueOf(newValue);
                selectedCalendar.set(Calendar.MINUTE, minuteOfHour);
                notifyTimeChangedListener();
            }
        });

        // Runs after all four wheels are looked up because it changes the AM/PM wheel's
        // visibility.
        updateHourPicker();

        // The init call below passes null, which replaces this listener; until
        // setOnTimeChangedListener is called, notifications reach no listener.
        setOnTimeChangedListener(emptyTimeListener);

        // hourOfDay is still 0 here, so the AM/PM wheel starts on AM; setDate later moves it to
        // match the real hour.
        isAm = hourOfDay < 12;

        DateFormatSymbols symbols = new DateFormatSymbols();
        // For the default locale, index 0 is the AM string and index 1 the PM string;
        // updateAmPmPosition indexes them that way.
        amPmStrings = symbols.getAmPmStrings();

        ScrollNumberPicker.WheelData amPmData = new ScrollNumberPicker.WheelData();
        amPmData.setItems(amPmStrings);

        amPmPicker.setRange(amPmData, 5);

        if (isAm) {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[0]);
        } else {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[1]);
        }

        amPmPicker.setOnSelectChangedListener(new ScrollNumberPicker.OnSelectChangedListener() {
            @Override
            public void onSelectChanged(int index, String oldValue, String newValue) {
                onAmPmSelected(newValue);
            }

        });

        // clear() resets every field, including the time, so each bound falls at midnight of its
        // day.
        minDateTemp.clear();
        minDateTemp.set(1900, Calendar.JANUARY, 1);

        setMinDate(minDateTemp.getTimeInMillis());

        minDateTemp.clear();
        minDateTemp.set(2100, Calendar.DECEMBER, 31);

        setMaxDate(minDateTemp.getTimeInMillis());


        // Re-applies the construction-time selection so each wheel is positioned and the selection
        // is clamped into the new bounds.
        init(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH),
                selectedCalendar.get(Calendar.DAY_OF_MONTH), selectedCalendar.get(Calendar.HOUR_OF_DAY),
                selectedCalendar.get(Calendar.MINUTE), null);

        if (!isEnabled()) {
            setEnabled(false);
        }

        // Highlights the selected item of every wheel in the primary colour.
        setSelectedItemTextColor(ResUtils.getMonsterColor(R.color.bbk_color_primary));

    }

    /**
     * Sends an accessibility selection event, then reports values read back from selectedCalendar
     * rather than from the wheels.
     */
    private void notifyTimeChanged() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (timeChangedListener != null) {
            timeChangedListener.onTimeChanged(this, getYear(), getMonth(), getDayOfMonth(), getCurrentHour(), getCurrentMinute());
        }
    }

    private void notifyTimeChangedListener() {
        sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
        if (timeChangedListener != null) {
            timeChangedListener.onTimeChanged(this, getYear(), getMonth(), getDayOfMonth(), getCurrentHour(), getCurrentMinute());
        }
    }

    /**
     * Writes the selection without moving the date wheel, so callers follow with updateAllPickers.
     * setCurrentHour and setCurrentMinute notify the listener before the clamp below runs.
     */
    private void setDate(int year, int month, int dayOfMonth, int hourOfDay, int minuteOfHour) {
        selectedCalendar.set(year, month, dayOfMonth, hourOfDay, minuteOfHour);
        epochCalendar.set(1970, 0, 1, hourOfDay, minuteOfHour);
        LogUtils.debug("BBKNoteAlarmTimePicker", "setDate------------------>" + selectedCalendar);

        setCurrentHour(hourOfDay);
        setCurrentMinute(minuteOfHour);

        // Clamp the selected date into the allowed range.
        if (selectedCalendar.before(minDateCalendar)) {
            selectedCalendar.setTimeInMillis(minDateCalendar.getTimeInMillis());
        } else if (selectedCalendar.after(maxDateCalendar)) {
            selectedCalendar.setTimeInMillis(maxDateCalendar.getTimeInMillis());
        }
    }

    /**
     * Positions the AM/PM wheel from hourOfDay: hours 0 to 11 select amPmStrings[0] and 12 to 23
     * select amPmStrings[1], and isAm is refreshed to match.
     */
    private void updateAmPmPosition() {
        isAm = hourOfDay < 12;
        if (isAm) {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[0]);
        } else {
            amPmPicker.setScrollItemPositionByRange(amPmStrings[1]);
        }
    }

    /**
     * Ignores value and flips the half-day from isAm, so isAm must match what the wheel showed
     * before the change. Example: with isAm true, hour 9 becomes 21 and isAm becomes false; with
     * isAm false, hour 21 becomes 9.
     */
    private void onAmPmSelected(String value) {

        if (isAm) {
            if (hourOfDay < 12)
                hourOfDay += 12;
        } else {
            if (hourOfDay >= 12) {
                hourOfDay -= 12;
            }
        }

        isAm = !isAm;

        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        notifyTimeChangedListener();
    }

    private void onDateSelected(String newValue) {

        // The today item's text is replaced by today's date in datePattern so it can be parsed
        // like any other item.
        if (newValue.startsWith(getResources().getString(R.string.bbk_datepicker_today))) {
            long selectedDate = System.currentTimeMillis();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(selectedDate);
            newValue = (String) DateFormat.format(datePattern, c);
        }

        // For zh_ locales the first four characters are the year, the digits between the year and
        // month suffixes are the month, and those between the month and day suffixes are the day;
        // the month is reduced by one for Calendar's zero-based months.
        if (isChineseLocaleFlag) {
            int year = Integer.valueOf(newValue.substring(0, 4));
            int monthStart = newValue.indexOf(yearSuffix) + 1;
            int dayStart = newValue.indexOf(monthSuffix) + 1;
            int dayEnd = newValue.indexOf(daySuffix);
            int monthNumber = Integer.valueOf(newValue.substring(monthStart, dayStart - 1)) - 1;
            int dayOfMonth = Integer.valueOf(newValue.substring(dayStart, dayEnd));
            minDateTemp.set(Calendar.YEAR, year);
            minDateTemp.set(Calendar.MONTH, monthNumber);
            minDateTemp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        } else {
            // Other locales are read as four year digits, a month between the first two dots and a
            // day from the second dot up to the first space. Example: 2024.03.15 followed by a
            // space gives monthStart 5, dayStart 8, month 3 - 1 = 2 and day 15. A value with no
            // space makes dayEnd -1, and substring throws.
            int year = Integer.valueOf(newValue.substring(0, 4));
            int monthStart = newValue.indexOf(".") + 1;
            int dayStart = newValue.indexOf(".", monthStart) + 1;
            int dayEnd = newValue.indexOf(" ");
            int monthNumber = Integer.valueOf(newValue.substring(monthStart, dayStart - 1)) - 1;
            int dayOfMonth = Integer.valueOf(newValue.substring(dayStart, dayEnd));
            minDateTemp.set(Calendar.YEAR, year);
            minDateTemp.set(Calendar.MONTH, monthNumber);
            minDateTemp.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }

        // Only year, month and day come from the parsed value; the hour and minute are kept from
        // selectedCalendar.
        setDate(minDateTemp.get(Calendar.YEAR), minDateTemp.get(Calendar.MONTH),
                minDateTemp.get(Calendar.DAY_OF_MONTH), selectedCalendar.get(Calendar.HOUR_OF_DAY),
                selectedCalendar.get(Calendar.MINUTE));

        updateAllPickers();
        onSelectionUpdated();
        notifyTimeChanged();

    }

    /**
     * Converts the wheel text to an hour in 0 to 23. In 12-hour mode a 12 is treated as 0, then 12
     * is added for PM; for example, "03" with isAm false gives 15.
     */
    private void onHourSelected(String newValue) {

        hourOfDay = Integer.valueOf(newValue);

        if (!is24HourView) {

            if (hourOfDay == 12) {
                hourOfDay = 0;
            }

            if (!isAm) {
                hourOfDay += 12;
            }
        }

        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        notifyTimeChangedListener();

    }

    /**
     * Returns early when the locale is unchanged. Otherwise each calendar is re-created in the new
     * locale at the same instant and the month names are rebuilt; for a Gregorian calendar
     * getActualMaximum(MONTH) is 11, so monthCount is 12.
     */
    private void setCurrentLocale(Locale locale) {
        if (locale.equals(this.locale)) {
            return;
        }
        this.locale = locale;
        minDateTemp = copyCalendar(minDateTemp, locale);
        minDateCalendar = copyCalendar(minDateCalendar, locale);
        maxDateCalendar = copyCalendar(maxDateCalendar, locale);
        selectedCalendar = copyCalendar(selectedCalendar, locale);
        epochCalendar = copyCalendar(epochCalendar, locale);

        monthCount = minDateTemp.getActualMaximum(Calendar.MONTH) + 1;
        monthNames = new String[monthCount];
        for (int i = 0; i < monthCount; i++) {
            monthNames[i] = DateUtils.getMonthString(Calendar.JANUARY + i, DateUtils.LENGTH_MEDIUM);
        }

        timeDescriptionCalendar = Calendar.getInstance(locale);
    }

    /**
     * In 12-hour mode, maps 12..23 to 0..11; for example, 15 becomes 3.
     */
    private void updateHourPosition() {
        int hourPos = hourOfDay;
        if (!is24HourView) {
            if (hourPos >= 12) {
                hourPos -= 12;
            }
        }

        hourPicker.setScrollItemPositionByRange(hourPos);
    }

    /**
     * Repositions the date, hour and AM/PM wheels; only setCurrentMinute moves the minute wheel.
     */
    private void updateAllPickers() {
        updateDatePosition();
        updateHourPosition();
        updateAmPmPosition();
    }

    /**
     * Fills the event only from this view's own time text and reports it as handled, so the
     * wheels' item texts are not added.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        onPopulateAccessibilityEvent(event);
        return true;
    }

    /**
     * Thaws only this view's own state; the wheels are repositioned from SavedState in
     * onRestoreInstanceState instead of restoring their own state.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    public ScrollNumberPicker getAmPmPicker(){
        return amPmPicker;
    }


    public Integer getCurrentHour() {
        return selectedCalendar.get(Calendar.HOUR_OF_DAY);
    }


    public Integer getCurrentMinute() {
        return selectedCalendar.get(Calendar.MINUTE);
    }

    public ScrollNumberPicker getDatePicker() {
        return datePicker;
    }

    public int getDayOfMonth() {
        return selectedCalendar.get(Calendar.DAY_OF_MONTH);
    }

    public ScrollNumberPicker getHourPicker() {
        return hourPicker;
    }

    public long getMaxDate() {
        return maxDateCalendar.getTimeInMillis();
    }

    public long getMinDate() {
        return minDateCalendar.getTimeInMillis();
    }

    public ScrollNumberPicker getMinutePicker() {
        return minutePicker;
    }

    public int getMonth() {
        return selectedCalendar.get(Calendar.MONTH);
    }

    /**
     * Zeroes seconds and milliseconds on selectedCalendar itself before reading, so the value lies
     * on a minute boundary and later reads keep the zeroed fields.
     */
    public long getTimeInMillis() {

        selectedCalendar.set(Calendar.SECOND, 0);
        selectedCalendar.set(Calendar.MILLISECOND, 0);

        return selectedCalendar.getTimeInMillis();
    }

    public int getYear() {
        return selectedCalendar.get(Calendar.YEAR);
    }

    @Override
    public boolean isEnabled() {
        return enabledState;
    }

    /**
     * The listener is assigned last, so the notifications fired inside setDate go to the
     * previously set listener, not to onTimeChangedListener.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minuteOfHour, OnTimeChangedListener onTimeChangedListener) {
        setDate(year, monthOfYear, dayOfMonth, hourOfDay, minuteOfHour);
        updateAllPickers();
        onSelectionUpdated();
        this.timeChangedListener = onTimeChangedListener;
    }

    private void onSelectionUpdated() {

    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-creates the calendars and month names when the system locale may have changed.
        setCurrentLocale(Locale.getDefault());
    }

    /**
     * Speaks only the selected time, in 12-hour or 24-hour form according to is24HourView; the
     * date part of timeDescriptionCalendar is left as it was when created.
     */
    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (this.is24HourView) {
            flags |= DateUtils.FORMAT_24HOUR;
        } else {
            flags |= DateUtils.FORMAT_12HOUR;
        }
        timeDescriptionCalendar.set(Calendar.HOUR_OF_DAY, getCurrentHour());
        timeDescriptionCalendar.set(Calendar.MINUTE, getCurrentMinute());

        String selectedDateUtterance = DateUtils.formatDateTime(getContext(),
                timeDescriptionCalendar.getTimeInMillis(), flags);
        event.getText().add(selectedDateUtterance);
    }


    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects a state produced by onSaveInstanceState; the restored fields go through
        // setDate, so they are clamped to the current bounds.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        setDate(ss.year, ss.month, ss.dayOfMonth, ss.hour, ss.minute);
        updateAllPickers();
        onSelectionUpdated();
    }


    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Saves the month zero-based and the hour in 0 to 23, exactly as the getters return them.
        return new SavedState(superState, getYear(), getMonth(), getDayOfMonth(), getCurrentHour(), getCurrentMinute());
    }


    /**
     * The Integer is unboxed, so null throws. Updates the calendar, moves the hour and AM/PM
     * wheels and notifies the listener, without touching the date wheel.
     */
    public void setCurrentHour(Integer currentHour) {
        this.hourOfDay = currentHour;
        selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        updateHourPosition();
        updateAmPmPosition();
        notifyTimeChangedListener();
    }

    /**
     * The Integer is unboxed, so null throws; the minute is also used directly as the wheel
     * position.
     */
    public void setCurrentMinute(Integer currentMinute) {
        this.minuteOfHour = currentMinute;
        selectedCalendar.set(Calendar.MINUTE, minuteOfHour);
        minutePicker.setScrollItemPositionByPosition(minuteOfHour);
        notifyTimeChangedListener();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Repeated calls with the same value are ignored; isEnabled reports enabledState rather
        // than the View flag.
        if (enabledState == enabled) {
            return;
        }
        super.setEnabled(enabled);


        datePicker.setEnabled(enabled);
        minutePicker.setEnabled(enabled);
        hourPicker.setEnabled(enabled);
        amPmPicker.setEnabled(enabled);
        enabledState = enabled;
    }

    public void setIs24HourView(Boolean is24HourView) {
        // Comparing unboxes the Boolean, so null throws; the hour wheel is rebuilt only when the
        // mode really changes.
        if (this.is24HourView == is24HourView) {
            return;
        }
        this.is24HourView = is24HourView;
        updateHourPicker();
    }

    /**
     * The new bound is ignored when it falls on the same day as the current maximum. Otherwise
     * the selection is clamped and the wheels are repositioned.
     */
    public void setMaxDate(long maxDate) {
        // minDateTemp holds the candidate so the comparison leaves maxDateCalendar untouched.
        // Example: a current maximum of 2100-12-31 00:00 and a new value of 2100-12-31 18:00 match
        // on year and day of year, so nothing changes.
        minDateTemp.setTimeInMillis(maxDate);
        if (minDateTemp.get(Calendar.YEAR) == maxDateCalendar.get(Calendar.YEAR) && minDateTemp.get(Calendar.DAY_OF_YEAR) == maxDateCalendar.get(Calendar.DAY_OF_YEAR)) {
            return;
        }

        maxDateCalendar.setTimeInMillis(maxDate);

        if (selectedCalendar.after(maxDateCalendar)) {
            selectedCalendar.setTimeInMillis(maxDateCalendar.getTimeInMillis());
        }

        updateAllPickers();

    }

    /**
     * Uses the same same-day skip rule as setMaxDate. Unlike setMaxDate, this
     * method does not clamp the selection.
     */
    public void setMinDate(long minDate) {
        // On the first call from init, the construction-time date is compared with 1900-01-01, so
        // the new bound is always applied.
        minDateTemp.setTimeInMillis(minDate);
        if (minDateTemp.get(Calendar.YEAR) == minDateCalendar.get(Calendar.YEAR)
                && minDateTemp.get(Calendar.DAY_OF_YEAR) == minDateCalendar
                .get(Calendar.DAY_OF_YEAR)) {
            return;
        }

        minDateCalendar.setTimeInMillis(minDate);

        updateAllPickers();
    }

    public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
        this.timeChangedListener = onTimeChangedListener;
    }

     public void setSelectedItemTextColor(int color) {
        datePicker.setSelectedItemTextColor(color);
        hourPicker.setSelectedItemTextColor(color);
        minutePicker.setSelectedItemTextColor(color);
        amPmPicker.setSelectedItemTextColor(color);
    }

    /**
     * 86400000 ms is one day. The difference is rounded to the nearest whole day, so a
     * daylight-saving hour does not shift the result.
     */
    public void updateDatePosition() {
        // Example: a selection of 1970-01-03 10:30 and an epoch of 1970-01-01 10:30 differ by
        // 172800000 ms, giving position 2, which is the DateScrollAdapter index for 1970-01-03.
        long initMills = epochCalendar.getTimeInMillis();
        long selectedMills = selectedCalendar.getTimeInMillis();
        int days = (int) Math.round((selectedMills - initMills) / 86400000d);
        datePicker.setScrollItemPositionByPosition(days);
    }


    /**
     * Parcelable snapshot of the five date-time fields, written after the View's own saved state.
     */
    private static class SavedState extends BaseSavedState {

        private final int year;
        private final int month;
        private final int dayOfMonth;
        private final int hour;
        private final int minute;

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };

        /**
         * The write order must match the read order in SavedState(Parcel): year, month, day, hour,
         * minute.
         */
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(year);
            dest.writeInt(month);
            dest.writeInt(dayOfMonth);
            dest.writeInt(hour);
            dest.writeInt(minute);
        }

        private SavedState(Parcelable superState, int year, int month, int dayOfMonth, int hour, int minute) {
            super(superState);
            this.year = year;
            this.month = month;
            this.dayOfMonth = dayOfMonth;
            this.hour = hour;
            this.minute = minute;
        }

        private SavedState(Parcel in) {
            super(in);
            year = in.readInt();
            month = in.readInt();
            dayOfMonth = in.readInt();
            hour = in.readInt();
            minute = in.readInt();
        }
    }
}

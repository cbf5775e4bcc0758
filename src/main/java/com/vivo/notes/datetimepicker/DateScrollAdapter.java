/*
 * Supplies the date wheel's texts: item n is the date n days after 1970-01-01, with a fixed 24837
 * items. The item at today's index shows a today label joined to today's date, and the other items
 * are formatted with the locale's date pattern when requested.
 */
package com.vivo.notes.datetimepicker;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import java.util.Calendar;
import java.util.Locale;

public class DateScrollAdapter extends ScrollNumberPicker.WheelData {

    private String datePattern = null;
    private String[] dateCache;
    private String todayLabel;
    private String todayText;
    private Context context;
    private int todayIndex;
    
    public DateScrollAdapter(){
        // Slots start null, and getItem formats any empty slot on demand.
        this.dateCache = new String[24837];
        this.context = NotesApplication.getInstance();
        if ((Locale.getDefault().toString()).startsWith("zh_")) {

            this.datePattern = context.getResources().getString(R.string.bbk_datepitcker_date_format);
        } else {

            this.datePattern = context.getResources().getString(R.string.bbk_datepitcker_date_italy_france);
        }
        todayLabel = context.getResources().getString(R.string.bbk_datepicker_today);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        todayText = (String) DateFormat.format(context.getResources().getString(R.string.bbk_datetimepick_today), calendar);
        // Only the date is reset to 1970-01-01; the time of day stays the current one. The
        // difference is therefore whole days, give or take a daylight saving offset, so it is
        // rounded to the nearest day to get today's index.
        calendar.set(1970,0,1);
        long todayMillis = calendar.getTimeInMillis();
        // Example: at 1970-01-03 14:00 local time the calendar becomes 1970-01-01 14:00 and the
        // difference rounds to 2, so item 2 is today.
        todayIndex = (int) Math.round((System.currentTimeMillis() - todayMillis) / 86400000.0);
        
    }

    @Override
    public int size() {
        return dateCache.length;
    }

    @Override
    public String getItem(int index) {
        String result;

        if (todayIndex == index) {
            if (Locale.getDefault().toString().startsWith("zh_")){
                // zh_ locales join the label and the date directly; other locales put a space
                // between them.
                result = todayLabel + todayText;    
            } else {
                result = todayLabel +" "+ todayText;
            }
        } else {
            if (TextUtils.isEmpty(dateCache[index])) {
                Calendar mCalendar = Calendar.getInstance();
                // Resetting the date while keeping the current time, then adding index days, gives
                // 1970-02-01 for index 31.
                mCalendar.set(1970,0,1);
                mCalendar.add(Calendar.DAY_OF_YEAR, index);

                // Dates outside the years 1970 to 2037 show as empty strings.
                if (mCalendar.get(Calendar.YEAR) < 1970 || mCalendar.get(Calendar.YEAR) > 2037)
                {
                    result = "";
                } else {
                    result = (String) DateFormat.format(datePattern, mCalendar);
                }       
            } else {
                result = dateCache[index];
            }
        }
        return result;
    }
}

/*
 * Supplies wheel texts for a run of consecutive integers, such as 0 to 59 for minutes, as
 * two-digit strings.
 */
package com.vivo.notes.datetimepicker;

import android.content.res.Resources;

import java.text.NumberFormat;
import java.util.Locale;

public class NumberScrollAdapter extends ScrollNumberPicker.WheelData {

    private int minValue;
    private int maxValue;

    public NumberScrollAdapter(int min, int max){
        minValue = min;
        maxValue = max;
    }
    
    private boolean needsLocalizedDigits() {

        if ("ar".equals(Locale.getDefault().getLanguage()) || "bn".equals(Locale.getDefault().getLanguage()) || "ne".equals(Locale.getDefault().getLanguage())
                || "as".equals(Locale.getDefault().getLanguage()) || "mr".equals(Locale.getDefault().getLanguage())) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public String getItem(int index) {
        // Index 0 maps to minValue, and indexes past the end stay at maxValue; with 0 to 59, index
        // 5 gives "05" and index 70 gives "59".
        index = Math.min(minValue + index , maxValue);
        String value = String.format("%02d", index);
        
        if (needsLocalizedDigits()) {
            // For the listed languages the number is reformatted in the system locale's digits,
            // which drops the zero padding, so 5 appears without a leading zero.
            value = NumberFormat.getInstance(Resources.getSystem().getConfiguration().locale).format(Integer.parseInt(value));
        }
        return value;
    }

    @Override
    public int size() {
        // Counts both ends, so the range 0 to 23 gives 24 items.
        return maxValue - minValue + 1;
    }    
}

package com.vos.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * Stand-in for the phone maker's OS time picker widget: the platform TimePicker, with its
 * time-changed listener type and 24-hour query under the maker's short names.
 */
public class VTimePicker extends TimePicker {
    /** b_2: told of every hour/minute change as a(picker, hourOfDay, minute). */
    public interface b_2 {
        void a(VTimePicker view, int hourOfDay, int minute);
    }

    public VTimePicker(Context context) {
        super(context);
    }

    public VTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets (or clears, with null) the b_2 listener for time changes. */
    public void setOnTimeChangedListener(final b_2 listener) {
        super.setOnTimeChangedListener(listener == null ? null : new OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                listener.a(VTimePicker.this, hourOfDay, minute);
            }
        });
    }

    /** b: whether the picker shows 24-hour time. */
    public boolean b() {
        return is24HourView();
    }
}

/*
 * Shows an alert dialog holding a VTimePicker, set from the hour, minute and 24-hour flag given to
 * the constructor, with OK and Cancel buttons. Pressing OK runs the handler that show() installs:
 * it reports the picker's current hour and minute to the OnTimeSetListener, clears the picker's
 * focus and dismisses the dialog, while Cancel cancels it. The picker's time and mode are written
 * into the saved instance state and put back into the picker on restore. The dialog registers
 * itself as the picker's VTimePicker.b_2 listener, and its a method does nothing.
 */
package com.vivo.notes.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.vivo.notes.R;
import com.vos.widget.VTimePicker;

public class TimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener,
		VTimePicker.b_2 {

    /**
     * Receives a time only when the positive button is clicked, never on cancel.
     */
    public interface OnTimeSetListener {

		/**
		 * @param view
		 *            已创建的此对话框关联的VTimePicker视图
		 * @param hourOfDay
		 *            选择的小时
		 * @param minute
		 *            选择的分钟
		 */
		void onTimeSet(VTimePicker view, int hourOfDay, int minute);
	}

	private VTimePicker timePicker;

    private OnTimeSetListener listener;

    private final int hour;

    private final int minute;

    private final boolean is24Hour;

	public TimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
		// A theme of 0 makes resolveDialogTheme take the time picker dialog theme from the
		// context's theme.
		this(context, 0, listener, hourOfDay, minute, is24HourView);
	}
	
    public TimePickerDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, resolveDialogTheme(context, theme));

        this.listener = listener;
        this.hour = hourOfDay;
        this.minute = minute;
        this.is24Hour = is24HourView;

        // Inflating with the dialog's own context lets the view pick up the resolved dialog theme
        // rather than the caller's.
        final Context dialogContext = getContext();
        final LayoutInflater inflater = LayoutInflater.from(dialogContext);
        View view = inflater.inflate(2131493166, null);
        setView(view);
        setButton(DialogInterface.BUTTON_POSITIVE, dialogContext.getString(android.R.string.ok), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, dialogContext.getString(android.R.string.cancel), this);
        // The inflated layout must contain a VTimePicker with id timePicker, because the cast and
        // every later picker call depend on it.
        timePicker = (VTimePicker) view.findViewById(R.id.timePicker);
        // initialize state
        timePicker.setIs24HourView(is24HourView);
        timePicker.setCurrentHour(hourOfDay);
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(this);
    }

    /**
     * Returns resid unchanged when it is nonzero. For 0 it resolves
     * android.R.attr.timePickerDialogTheme against the context's theme, following references, and
     * returns that resource id, which stays 0 if the theme does not define the attribute.
     */
    static int resolveDialogTheme(Context context, int resid) {
        if (resid == 0) {
            final TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.timePickerDialogTheme, outValue, true);
            return outValue.resourceId;
        } else {
            return resid;
        }
    }

    /**
     * 设置回调
     */
    public void setOnTimeSetListener(OnTimeSetListener listener) {
    	this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reports a time, read live from the picker so changes made after
        // construction are included. The negative button cancels, which also fires any cancel
        // listener.
        switch (which) {
        case DialogInterface.BUTTON_POSITIVE:
            if (listener != null) {
                listener.onTimeSet(timePicker, timePicker.getCurrentHour(),
                        timePicker.getCurrentMinute());
            }
            break;

        case DialogInterface.BUTTON_NEGATIVE:
            cancel();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getButton needs the dialog to be created, so the sizing comes after super.onCreate.
        // getDimension yields pixels, hence COMPLEX_UNIT_PX, and both buttons get the same size.
        getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(2131166192));
        getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getContext().getResources().getDimension(2131166192));
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These keys must match the ones written in onSaveInstanceState. The restored values go
        // into the picker only, not into the final hour and minute fields.
        final int hour = savedInstanceState.getInt("hour");
        final int minute = savedInstanceState.getInt("minute");
        timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle state = super.onSaveInstanceState();
        state.putInt("hour", timePicker.getCurrentHour());
        state.putInt("minute", timePicker.getCurrentMinute());
        state.putBoolean("is24hour", timePicker.b());
        return state;
    }

	@Override
	public void show() {
		super.show();
		// This replaces the positive button's default handler, and the button only exists once
		// super.show() has created the dialog. The new handler calls onClick itself, clears the
		// picker's focus, then dismisses explicitly.
		getButton(BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog.this.onClick(TimePickerDialog.this, BUTTON_POSITIVE);
				timePicker.clearFocus();
				dismiss();
			}
		});
	}

	@Override
	public void a(VTimePicker view, int hour, int minute) {
		
	}
}

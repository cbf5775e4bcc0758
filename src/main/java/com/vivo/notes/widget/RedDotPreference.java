/*
 * A Preference whose row shows or hides an ImageView with id red_dot. The dot starts hidden.
 * setDotVisible stores the new state and triggers a rebind, and onBindView applies the stored
 * state to the view.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.vivo.notes.R;

public class RedDotPreference extends Preference {
	private boolean dotVisible;

	private ImageView dotView;

	public RedDotPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.dotVisible = false;
	}

	public RedDotPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.dotVisible = false;
	}

	public void setDotVisible(boolean visible) {
		this.dotVisible = visible;
		// Rebinds the view, which applies the new visibility.
		notifyChanged();
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The bound layout must contain a view with id red_dot. It is looked up again on every
		// bind, so the stored flag is applied to whichever row view is current.
		this.dotView = (ImageView) view.findViewById(R.id.red_dot);
		this.dotView.setVisibility(this.dotVisible ? View.VISIBLE : View.GONE);
	}
}

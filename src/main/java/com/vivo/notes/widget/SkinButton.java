/*
 * An image button whose icon and foreground are chosen from a type code and an active flag.
 * setType stores the code and swaps the icon through updateIcon. updateIcon also resets the
 * foreground to the default ripple, which discards an active highlight, so the active state has to
 * be reapplied after a type change. setActiveState stores the flag and swaps only the foreground.
 * The type starts at 5, but no icon is applied until setType is called.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.vivo.notes.NotesApplication;
import com.vivo.notes.R;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class SkinButton extends ImageButton {
	private boolean activeState = false;

	private int type = 5;

	public SkinButton(Context context) {
		super(context);
	}

	public SkinButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateIcon() {
		this.setForeground(this.getResources().getDrawable(
				R.drawable.ripple_default_theme_radius, null));
		// Of all the codes, only 5 depends on dark mode. Unlisted codes, including 2, leave the
		// previous icon in place while still resetting the foreground.
		switch (this.type) {
			case 1:
				this.setImageResource(2131231407);
				return;

			case 3:
				this.setImageResource(2131231397);
				return;

			case 4:
				this.setImageResource(2131231382);
				return;

			case 5:
				if (NotesStaticUtils.isDarkMode(NotesApplication.getInstance())) {
					this.setImageResource(2131231406);
				} else {
					this.setImageResource(2131231405);
				}
				return;

			case 6:
				this.setImageResource(2131231399);
				return;

			case 7:
				this.setImageResource(2131231400);
				return;

			case 8:
				this.setImageResource(2131231401);
				return;

			case 9:
				this.setImageResource(2131231398);
				return;

			case 10:
				this.setImageResource(2131231402);
		}

	}

	public void updateForeground() {
		LogUtils.debug("SkinButton", "mType = " + this.type);
		if (this.activeState) {
			// Picks between two highlight drawables based on a shared API flag.
			if (NotesStaticUtils.sIsApi33Allowed) {
				this.setForeground(this.getResources().getDrawable(
						2131231497, null));
			} else {
				this.setForeground(this.getResources().getDrawable(
						2131231496, null));
			}
		} else {
			this.setForeground(this.getResources().getDrawable(
					R.drawable.ripple_default_theme_radius, null));

		}

	}

	public boolean getActiveState() {
		return this.activeState;
	}

	public int getType() {
		return this.type;
	}

	public void setActiveState(boolean state) {
		this.activeState = state;
		this.updateForeground();
	}

	public void setType(int type) {
		this.type = type;
		this.updateIcon();
	}
}

/*
 * An image button that shows one of two icons for its type code, the second one while active, and
 * a highlight background while active. setType only stores the code. The icon changes only when
 * setActiveState runs, which sets or clears the background, stores the flag and then calls
 * updateIcon.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import app.util.NotesStaticUtils;

public class StyleButton extends ImageButton {
	private boolean activeState = false;

	private int type;

	public StyleButton(Context context) {
		super(context);
	}

	public StyleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void setIconForState(int defaultResId, int activeResId) {
		if (this.activeState) {
			this.setImageResource(activeResId);
		} else {
			this.setImageResource(defaultResId);
		}

	}

	public void updateIcon() {
		// Codes 6 and 9, and any unlisted value, leave the current icon unchanged.
		switch (this.type) {
			case 1:
				this.setIconForState(2131231690, 2131231691);
				return;

			case 2:
				this.setIconForState(2131231700, 2131231701);
				return;

			case 3:
				this.setIconForState(2131231710, 2131231711);
				return;

			case 4:
				this.setIconForState(2131231708, 2131231709);
				return;

			case 5:
				this.setIconForState(2131231698, 2131231699);
				return;

			case 7:
				this.setIconForState(2131231696, 2131231697);
				return;

			case 8:
				this.setIconForState(2131231702, 2131231703);
		}

	}

	public boolean getActiveState() {
		return this.activeState;
	}

	public int getType() {
		return this.type;
	}

	public void setActiveState(boolean state) {
		if (state) {
			// Type 9 never gets the highlight background, although its state is still stored.
			if (this.type != 9) {
				if (NotesStaticUtils.sIsApi33Allowed) {
					this.setBackground(this.getResources().getDrawable(
							2131231500, null));
				} else {
					this.setBackground(this.getResources().getDrawable(
							2131231499, null));
				}
			}
		} else {
			this.setBackground(null);
		}

		// The flag is stored before updateIcon so that setIconForState picks the icon for the new
		// state.
		this.activeState = state;
		this.updateIcon();
	}

	public void setType(int type) {
		this.type = type;
	}
}

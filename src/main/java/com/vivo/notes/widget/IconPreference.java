/*
 * A preference row with an image view whose background can be set before or after the row's view
 * exists. setIcon stores the resource id and applies it at once only if the view has already been
 * created. onCreateView applies the stored id when it builds the view.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.util.LogUtils;

public class IconPreference extends Preference {

	private ImageView iconView;
	private boolean iconVisible = true;
	private int iconRes = -1;

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IconPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LogUtils.debug("IconPreference", "onCreateView ");
		View view = super.onCreateView(parent);
		// iconRes starts at -1, so a background is set only for a positive id. Nothing in this
		// class changes iconVisible, so the icon is always made visible.
		iconView = (ImageView) view.findViewById(2131296937);
		if (iconRes > 0) {
			iconView.setBackgroundResource(iconRes);
		}
		iconView.setVisibility(iconVisible ? View.VISIBLE : View.GONE);
		return view;
	}

	@Override
	public void setIcon(int iconResId) {
		iconRes = iconResId;
		if (iconView != null) iconView.setBackgroundResource(iconResId);
	}
}

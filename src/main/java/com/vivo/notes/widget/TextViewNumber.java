/*
 * A TextView that applies the typeface from FontUtils.getTypeface in each constructor.
 * applyNumberTypeface is public and can be called again to reapply that typeface, since nothing
 * else here reapplies it.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.util.FontUtils;

public class TextViewNumber extends TextView {
	public TextViewNumber(Context context) {
		super(context);
		this.applyNumberTypeface(context);
	}

	public TextViewNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.applyNumberTypeface(context);
	}

	public TextViewNumber(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.applyNumberTypeface(context);
	}

	public void applyNumberTypeface(Context context) {
		Typeface typeface = FontUtils.getTypeface();
		this.setTypeface(typeface);

	}
}

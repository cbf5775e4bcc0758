/*
 * A RelativeLayout that clips its children to a rounded rectangle. The radii start as the card
 * corner dimension on all four corners. onMeasure builds the clip path from those radii and from
 * the measured size minus the start and end padding, and dispatchDraw applies it before the
 * children draw. Both setRadius overloads replace the radii and request a new layout so the path
 * is rebuilt.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vivo.notes.R;

import app.util.ResUtils;

public class RoundedCornerRelativeLayout extends RelativeLayout {
	private final Path clipPath = new Path();

	private final float cornerRadius;

	/**
	 * Eight values, an x/y pair for each corner in Path.addRoundRect order: top-left, top-right,
	 * bottom-right, bottom-left.
	 */
	private float[] radii;

	public RoundedCornerRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.radii = new float[8];
		this.cornerRadius = ResUtils.getMonsterDimen(R.dimen.rect_card_item_corner_radius);
		this.applyRadius();
	}

	public RoundedCornerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.radii = new float[8];
		this.cornerRadius = (float) ResUtils.getMonsterDimen(
				R.dimen.rect_card_item_corner_radius);
		this.applyRadius();
	}

	private void applyRadius() {
		for (int i = 0; i < this.radii.length; ++i) {
			this.radii[i] = this.cornerRadius;
		}

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The clip is set before super, so the children are cut to the rounded shape. This view's
		// background, drawn earlier in the draw pass, is not clipped.
		canvas.clipPath(this.clipPath);
		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.clipPath.reset();
		// The rectangle is inset by the start and end padding only. Top and bottom span the full
		// measured height.
		this.clipPath.addRoundRect(
				new RectF((float) this.getPaddingStart(), 0.0F,
						(float) (this.getMeasuredWidth() - this.getPaddingEnd()),
						(float) this.getMeasuredHeight()), this.radii, Path.Direction.CW);
	}

	public void setRadius(float[] radius) {
		// A null array or one of the wrong length is ignored and the old radii are kept, but a
		// layout is still requested.
		if (radius != null && radius.length == this.radii.length) {
			for (int i = 0; i < this.radii.length; ++i) {
				this.radii[i] = radius[i];
			}
		}

		// The clip path is rebuilt in onMeasure, so the new radii need a new measure pass.
		this.requestLayout();
		this.invalidate();
	}

	public void setRadius(int radius) {
		// Zero or negative values are ignored, so this overload cannot square the corners. The
		// array overload accepts zeros.
		if (radius > 0) {
			for (int i = 0; i < this.radii.length; ++i) {
				this.radii[i] = (float) radius;
			}
		}

		// The clip path is rebuilt in onMeasure, so the new radii need a new measure pass.
		this.requestLayout();
		this.invalidate();
	}
}

/*
 * An ImageView that clips its drawing to a rectangle with only the top two corners rounded, using
 * the card corner radius. onMeasure rebuilds the clip path from the measured size. onDraw applies
 * it around the ImageView drawing, with save and restore keeping the clip to that call.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vivo.notes.R;

import app.util.ResUtils;

public class StampImageView extends ImageView {
	private float radius;

	private float[] radii;

	private final Path clipPath = new Path();

	private Context context;

	public StampImageView(Context context) {
		super(context);
		this.context = context;
		this.initRadii();
	}

	public StampImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.initRadii();
	}

	public StampImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		this.initRadii();
	}

	public StampImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		this.initRadii();
	}

	private void initRadii() {
		this.radius = ResUtils.getMonsterDimen(R.dimen.rect_card_item_corner_radius);
		// Round only the top corners
		this.radii = new float[] {this.radius, this.radius, this.radius, this.radius,
				0.0F, 0.0F, 0.0F, 0.0F};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Only the image content is clipped. The background, drawn before onDraw, keeps square
		// corners.
		canvas.clipPath(this.clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		this.clipPath.reset();
		this.clipPath.addRoundRect(new RectF(0.0F, 0.0F, (float) this.getMeasuredWidth(),
				(float) this.getMeasuredHeight()), this.radii, Path.Direction.CW);
	}
}

/*
 * The circle's geometry is derived in onMeasure. The fill colour is picked once at construction
 * from the app-wide dark-mode setting, so it stays fixed for the life of the view. dispatchDraw
 * paints the circle before calling super, so the children are drawn over it.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vivo.notes.NotesApplication;

import app.util.NotesStaticUtils;

/**
 * Layout that can paint a filled circle centred behind its children, with a radius of 3/8 of the
 * smaller measured side. It is off until setCircleEnabled(true) is called.
 */
public class RoundedBackgroundRelativeLayout extends RelativeLayout {
	private Paint circlePaint;

	private Path circlePath;

	private float radius = 0.0F;

	/**
	 * This is only an initial value, because initPaint replaces it in every constructor.
	 */
	private int fillColor = 15921906;

	private boolean circleEnabled = false;

	public RoundedBackgroundRelativeLayout(Context context) {
		super(context);
		this.circlePath = new Path();
		this.initPaint();
	}

	public RoundedBackgroundRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.circlePath = new Path();
		this.initPaint();
	}

	public RoundedBackgroundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.circlePath = new Path();
		this.initPaint();
	}

	public RoundedBackgroundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.circlePath = new Path();
		this.initPaint();
	}

	private void initPaint() {
		// Chooses between two colour resources by dark mode. The application instance is used, not
		// this view's context, and each constructor runs this once.
		if (NotesStaticUtils.isDarkMode(NotesApplication.getInstance())) {
			this.fillColor = NotesApplication.getInstance().getColor(2131099746);
		} else {
			this.fillColor = NotesApplication.getInstance().getColor(2131099745);
		}

		this.circlePaint = new Paint();
		this.circlePaint.setStyle(Paint.Style.FILL);
		this.circlePaint.setColor(this.fillColor);
	}

	/**
	 * Only a redraw is needed, because the radius is already known from the last measure pass.
	 */
	public void setCircleEnabled(boolean enabled) {
		this.circleEnabled = enabled;
		this.invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (this.circleEnabled) {
			// The circle is drawn before super.dispatchDraw so it lies under every child. It is
			// centred on the measured size as it is at draw time.
			this.circlePaint.setColor(this.fillColor);
			canvas.drawCircle(this.getMeasuredWidth() / 2.0F, this.getMeasuredHeight() / 2.0F,
					this.radius, this.circlePaint);
		}

		super.dispatchDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: a measured size of 200x120 gives a radius of 120 * 3 / 8 = 45. The int product
		// is divided by a float, so no fraction is lost to integer division.
		this.radius = Math.min(this.getMeasuredHeight(), this.getMeasuredWidth()) * 3 / 8.0F;
		this.circlePath.reset();
		this.circlePath.addCircle(this.getMeasuredWidth() / 2.0F, this.getMeasuredHeight() / 2.0F,
				this.radius, Path.Direction.CW);
	}
}

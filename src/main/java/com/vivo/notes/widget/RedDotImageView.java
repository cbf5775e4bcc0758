/*
 * An ImageView that paints a filled dot on top of whatever the ImageView draws. The radius is
 * fixed at construction from the screen density. The dot's centre is recomputed in onSizeChanged
 * from the new size and from showAtEdge, which is read from the first attribute of the
 * RedDotImageView styleable. onDraw paints the circle only while dotVisible is true, and
 * setDotVisibility toggles that flag and invalidates the view to redraw it.
 */
package com.vivo.notes.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vivo.notes.R;

import app.util.LogUtils;
import app.util.NotesStaticUtils;

public class RedDotImageView extends ImageView {
	private int dotX;
	private int dotY;
	private int viewWidth;
	private int viewHeight;
	/**
	 * Every constructor overwrites this through initDotPaint with a pixel value that depends on
	 * density.
	 */
	private int dotRadius = 8;
	private boolean showAtEdge = true;
	private boolean dotVisible = true;
	private Paint dotPaint;

	public RedDotImageView(Context context) {
		this(context, null);
	}

	public RedDotImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RedDotImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (attrs != null) {
			final TypedArray arr = context.obtainStyledAttributes(attrs,
					R.styleable.RedDotImageView);
			if (arr != null) {
				this.showAtEdge = arr.getBoolean(0, true);
				arr.recycle();
			}
		}
		this.initDotPaint();
	}

	private void initDotPaint() {
		// Screens at density 2.0 or below get a 3dp radius, and denser screens get 2.5dp.
		if (this.getResources().getDisplayMetrics().density <= 2.0F) {
			this.dotRadius = NotesStaticUtils.dpToPx(this.getContext(), 3.0F);
		} else {
			this.dotRadius = NotesStaticUtils.dpToPx(this.getContext(), 2.5F);
		}

		this.dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.dotPaint.setFilterBitmap(true);
		this.dotPaint.setColor(this.getResources().getColor(
				R.color.notes_reddot_color));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.dotVisible) {
			canvas.save();
			canvas.drawCircle((float) this.dotX, (float) this.dotY,
					(float) this.dotRadius, this.dotPaint);
			canvas.restore();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldwidth, int oldheight) {
		super.onSizeChanged(w, h, oldwidth, oldheight);
		this.viewWidth = w;
		this.viewHeight = h;
		LogUtils.debug("RedDotImageView", "radius : " + this.dotRadius);
		if (this.showAtEdge) {
			// Example: a width of 100px and a radius of 6px give dotX = 76, which is 24px in from
			// the right edge. A height of 60px gives dotY = 30 - 18 = 12. Math.abs keeps x
			// non-negative when the view is narrower than four radii.
			this.dotX = Math.abs(this.viewWidth - this.dotRadius * 4);
			this.dotY = this.viewHeight / 2 - this.dotRadius * 3;
		} else {
			// Otherwise the dot sits 5dp in from the right edge and 15dp from the top, whatever
			// the height.
			this.dotX = this.viewWidth - NotesStaticUtils.dpToPxInt(this.getContext(), 5);
			this.dotY = NotesStaticUtils.dpToPxInt(this.getContext(), 15);
		}

	}

	public void setDotVisibility(boolean visible) {
		this.dotVisible = visible;
		this.invalidate();
	}
}

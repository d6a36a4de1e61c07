/*
 * Drawable that paints a filled circle centred in its bounds while its view's state includes
 * state_checked, and nothing otherwise. Being stateful, it hears each state change through
 * onStateChange, updates checked and asks for a redraw only when the value changes.
 */
package com.quadalix.seltania.v2.components.weekday;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Background of a week button: a filled circle of the given colour and size while the view is
 * checked, nothing otherwise.
 */
public class CheckableDrawable extends Drawable {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int size;
	private boolean checked;

	public CheckableDrawable(int color, boolean checked, int size) {
		this.paint.setColor(color);
		this.checked = checked;
		this.size = size;
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean nowChecked = false;
		// The state array lists the active state attributes, and checked is whether state_checked
		// appears among them.
		for (int s : state)
			if (s == android.R.attr.state_checked)
				nowChecked = true;
		if (nowChecked != checked) {
			checked = nowChecked;
			invalidateSelf();
			// Returning true tells the caller the look changed, and invalidateSelf redraws.
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas) {
		if (!checked)
			return;
		Rect bounds = getBounds();
		// The circle fits both the requested size and the bounds: with size 40 and bounds 30x50,
		// the radius is 15.
		float radius = Math.min(size, Math.min(bounds.width(), bounds.height())) / 2f;
		canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Translucent, since nothing is drawn outside the circle and nothing at all while
		// unchecked.
		return PixelFormat.TRANSLUCENT;
	}
}

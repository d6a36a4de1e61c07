/*
 * Text view that can erase its right edge into transparency. When fadeSize is above zero, draw
 * renders the content itself and then paints a black-to-clear horizontal gradient over a strip
 * fadeSize wide using DST_OUT, so the text fades out toward the right. The paint, matrix and
 * shader are static, so all instances share them, and each draw sets them up again. With fadeSize
 * zero or below, drawing is left to the platform.
 */
package com.quadalix.seltania.v2.components.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

public class FadedTextView extends AppCompatTextView {
	private static Paint fadePaint = new Paint();
	private static Matrix fadeMatrix = new Matrix();
	private static Shader fadeShader = new LinearGradient(0.0F, 0.0F, 0.0F, 1.0F, Color.BLACK, 0, Shader.TileMode.CLAMP);
	private int fadeSize = 0;
	private boolean textChanged;

	static {
		fadePaint.setShader(fadeShader);
		fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	public FadedTextView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		this.initView();
	}

	public FadedTextView(Context context, AttributeSet attr) {
		super(context, attr);
		this.initView();
	}

	public FadedTextView(Context context) {
		super(context);
		this.initView();
	}

	private void initView() {
		// Turns off the platform's own horizontal fading edge so it does not stack with this fade.
		this.setHorizontalFadingEdgeEnabled(false);
	}

	protected int getTopPaddingWithOffset(boolean topPaddingOffsetRequired) {
		int paddingTop = this.getPaddingTop();
		if (topPaddingOffsetRequired) {
			paddingTop += this.getTopPaddingOffset();
		}

		return paddingTop;
	}

	@Override
	@SuppressLint({"WrongCall", "MissingSuperCall"})
	public void draw(Canvas canvas) {
		if (this.fadeSize <= 0) {
			super.draw(canvas);
		} else {
			int left = this.getPaddingLeft();
			boolean paddingOffsetRequired = this.isPaddingOffsetRequired();
			if (paddingOffsetRequired) {
				left += this.getLeftPaddingOffset();
			}

			// left cancels out, so right is width plus scrollX minus right padding; width 300,
			// scrollX 0 and right padding 10 give 290.
			int right = left + this.getScrollX() + this.getRight() - this.getLeft() - this.getPaddingRight() - left;
			int top = this.getTopPaddingWithOffset(paddingOffsetRequired) + this.getScrollY();
			int bottom = top + this.getContentHeight(paddingOffsetRequired);
			if (paddingOffsetRequired) {
				right += this.getRightPaddingOffset();
				bottom += this.getBottomPaddingOffset();
			}

			// Taking the count first lets restoreToCount pop the layer when one was saved and do
			// nothing otherwise.
			int saveCount = canvas.getSaveCount();
			if (this.getSolidColor() == 0) {
				// The offscreen layer covers only the fade strip, so DST_OUT clears pixels in the
				// layer rather than on the canvas beneath.
				canvas.saveLayer(right - this.fadeSize, top, right, bottom, null, 0);
			}

			// Calling onDraw and dispatchDraw directly instead of super.draw puts the fade after
			// the content but before the foreground.
			this.onDraw(canvas);
			this.dispatchDraw(canvas);
			// Turns the vertical 0-to-1 gradient horizontal: with fadeSize 20 and right 300 it is
			// fully black, and so fully erasing, at x 300 and clear at x 280.
			fadeMatrix.setScale(1.0F, this.fadeSize);
			fadeMatrix.postRotate(90.0F);
			fadeMatrix.postTranslate(right, top);
			fadeShader.setLocalMatrix(fadeMatrix);
			fadePaint.setShader(fadeShader);
			canvas.drawRect(right - this.fadeSize, top, right, bottom, fadePaint);
			canvas.restoreToCount(saveCount);
			// onDrawForeground only exists from API 23.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
				return;
			}

			this.onDrawForeground(canvas);
		}
	}

	public int getFadeSize() {
		return this.fadeSize;
	}

	public void setFadeSize(int size) {

	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		this.textChanged = true;
		super.setText(text, type);
		this.invalidate();
	}

	/**
	 * The top offset is added here only on request; draw adds the bottom offset itself.
	 */
	protected int getContentHeight(boolean verticalOffsetsAccountedFor) {
		int paddingTop = this.getPaddingTop();
		if (verticalOffsetsAccountedFor) {
			paddingTop += this.getTopPaddingOffset();
		}

		return this.getBottom() - this.getTop() - this.getPaddingBottom() - paddingTop;
	}
}

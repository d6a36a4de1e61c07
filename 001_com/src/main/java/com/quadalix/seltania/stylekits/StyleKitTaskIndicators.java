package com.quadalix.seltania.stylekits;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Drawing helpers for task indicators. Every shape is scaled from the rectangle passed in, so one
 * routine serves any icon size.
 */
public class StyleKitTaskIndicators {
	
	/**
	 * These colours are public and not final, so reassigning one changes every later draw that
	 * reads it.
	 */
	public static int slateColor = Color.argb(255, 104, 133, 162);
	public static int redColor = Color.argb(255, 176, 52, 41);
	public static int grayColor = Color.argb(255, 190, 200, 207);
	public static int whiteColor = Color.argb(255, 255, 255, 255);
	public static int blueColor = Color.argb(255, 133, 201, 253);
	public static int colorWhite = Color.argb(255, 255, 255, 255);
	public static int brownColor = Color.argb(255, 182, 149, 113);

	/**
	 * Drawing objects are kept in statics and reused on every call, so drawing allocates nothing.
	 * Each one is reset or fully set before use, so nothing carries over from an earlier call.
	 */
	private static class CacheForTaskIndicatorDuration {
		private static Paint paint = new Paint();
		private static RectF bounds = new RectF();
		private static RectF clipBounds = new RectF();
		private static Path outerPath = new Path();
		private static RectF centerBounds = new RectF();
		private static Path handPath = new Path();
		private static RectF dotBounds = new RectF();
		private static Path dotPath = new Path();
	}

	/**
	 * Draws a gray clock-like duration mark: a ring, a hand toward the lower right and a center
	 * dot, all inside targetSize.
	 */
	private static void drawDurationIndicator(Canvas canvas, RectF targetSize) {
		//// durationIndicator Drawing
		Paint paint = CacheForTaskIndicatorDuration.paint;

		RectF bounds = CacheForTaskIndicatorDuration.bounds;
		// Insets targetSize by 1/12 on each side and rounds each edge to a whole pixel. For a
		// width of 24, left is +floor(2.0+0.5)=2 and right is +floor(22.0+0.5)=22, so the drawn
		// square is 20 px.
		bounds.set(targetSize.left + (float) Math.floor(targetSize.width() * 0.08333f + 0.5f),
				targetSize.top + (float) Math.floor(targetSize.height() * 0.08333f + 0.5f),
				targetSize.left
						+ (float) Math.floor(targetSize.width() * 0.91667f + 0.5f),
				targetSize.top
						+ (float) Math.floor(targetSize.height() * 0.91667f + 0.5f));

		RectF clipBounds = CacheForTaskIndicatorDuration.clipBounds;
		clipBounds.set(bounds.left, bounds.top, bounds.left
				+ (float) Math.floor(bounds.width() + 0.5f), bounds.top
				+ (float) Math.floor(bounds.height() + 0.5f));

		//// outerPath Drawing
		Path outerPath = CacheForTaskIndicatorDuration.outerPath;
		outerPath.reset();

		// The first circle has radius 0.4 of bounds and runs counterclockwise from the top. The
		// second, from the top, has radius 0.5 and runs clockwise. With the default winding fill,
		// the opposite directions cancel inside the inner circle, leaving a ring 0.1 of bounds
		// thick, 2 px at a width of 20.
		outerPath.moveTo(bounds.left + bounds.width() * 0.50000f, bounds.top + bounds.height() * 0.10000f);
		// Each 0.27906 and 0.72094 is 0.5 ± 0.4 × 0.5523, the usual control offset for drawing a
		// quarter circle with one cubic curve.
		outerPath.cubicTo(bounds.left + bounds.width() * 0.27906f, bounds.top + bounds.height() * 0.10000f, bounds.left + bounds.width() * 0.10000f, bounds.top + bounds.height() * 0.27906f, bounds.left + bounds.width() * 0.10000f, bounds.top + bounds.height() * 0.50000f);
		outerPath.cubicTo(bounds.left + bounds.width() * 0.10000f, bounds.top + bounds.height() * 0.72094f, bounds.left + bounds.width() * 0.27906f, bounds.top + bounds.height() * 0.90000f, bounds.left + bounds.width() * 0.50000f, bounds.top + bounds.height() * 0.90000f);
		outerPath.cubicTo(bounds.left + bounds.width() * 0.72094f, bounds.top + bounds.height() * 0.90000f, bounds.left + bounds.width() * 0.90000f, bounds.top + bounds.height() * 0.72094f, bounds.left + bounds.width() * 0.90000f, bounds.top + bounds.height() * 0.50000f);
		outerPath.cubicTo(bounds.left + bounds.width() * 0.90000f, bounds.top + bounds.height() * 0.27906f, bounds.left + bounds.width() * 0.72094f, bounds.top + bounds.height() * 0.10000f, bounds.left + bounds.width() * 0.50000f, bounds.top + bounds.height() * 0.10000f);
		outerPath.close();
		outerPath.moveTo(bounds.left + bounds.width() * 0.50000f, bounds.top);
		// 0.22384 and 0.77616 are the same control offset applied to radius 0.5.
		outerPath.cubicTo(bounds.left + bounds.width() * 0.77616f, bounds.top, bounds.left + bounds.width(), bounds.top + bounds.height() * 0.22384f, bounds.left + bounds.width(), bounds.top + bounds.height() * 0.50000f);
		outerPath.cubicTo(bounds.left + bounds.width(), bounds.top + bounds.height() * 0.77616f, bounds.left + bounds.width() * 0.77616f, bounds.top + bounds.height(), bounds.left + bounds.width() * 0.50000f, bounds.top + bounds.height());
		outerPath.cubicTo(bounds.left + bounds.width() * 0.22384f, bounds.top + bounds.height(), bounds.left, bounds.top + bounds.height() * 0.77616f, bounds.left, bounds.top + bounds.height() * 0.50000f);
		outerPath.cubicTo(bounds.left, bounds.top + bounds.height() * 0.22384f, bounds.left + bounds.width() * 0.22384f, bounds.top, bounds.left + bounds.width() * 0.50000f, bounds.top);
		outerPath.close();
		// The paint is reset before each shape so that flags and style from a previous shape or
		// call never leak in.
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(grayColor);
		canvas.drawPath(outerPath, paint);

		//// centerHand Drawing
		RectF centerBounds = CacheForTaskIndicatorDuration.centerBounds;
		centerBounds.set(bounds.left + (float) Math.floor(bounds.width() * 0.46464f - 0.15f) + 0.65f,
				bounds.top + (float) Math.floor(bounds.height() * 0.46464f - 0.15f) + 0.65f,
				bounds.left + (float) Math.floor(bounds.width() * 0.73536f + 0.15f) + 0.35f,
				bounds.top + (float) Math.floor(bounds.height() * 0.73536f + 0.15f) + 0.35f);

		
		Path handPath = CacheForTaskIndicatorDuration.handPath;
		handPath.reset();

		// The hand is a thin square-ended bar, about 0.1 of bounds wide. It runs diagonally from
		// the center toward the lower right and overlaps the center dot.
		handPath.moveTo(bounds.left + bounds.width() * 0.53536f, bounds.top + bounds.height() * 0.46464f);
		handPath.lineTo(bounds.left + bounds.width() * 0.73536f, bounds.top + bounds.height() * 0.66464f);
		handPath.lineTo(bounds.left + bounds.width() * 0.66464f, bounds.top + bounds.height() * 0.73536f);
		handPath.lineTo(bounds.left + bounds.width() * 0.46464f, bounds.top + bounds.height() * 0.53536f);
		handPath.lineTo(bounds.left + bounds.width() * 0.53536f, bounds.top + bounds.height() * 0.46464f);
		handPath.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(grayColor);
		canvas.drawPath(handPath, paint);

		//// centerDot Drawing
		RectF dotBounds = CacheForTaskIndicatorDuration.dotBounds;
		dotBounds.set(bounds.left + (float) Math.floor(bounds.width() * 0.45f) + 0.5f,
				bounds.top + (float) Math.floor(bounds.height() * 0.45f) + 0.5f,
				bounds.left + (float) Math.floor(bounds.width() * 0.55f) + 0.5f,
				bounds.top + (float) Math.floor(bounds.height() * 0.55f) + 0.5f);

		Path dotPath = CacheForTaskIndicatorDuration.dotPath;
		dotPath.reset();

		// The dot is a circle of radius 0.05 of bounds, centered on bounds, built from four cubic
		// curves with control offset 0.02761.
		dotPath.moveTo(bounds.left + bounds.width() * 0.55f, bounds.top + bounds.height() * 0.50f);
		dotPath.cubicTo(bounds.left + bounds.width() * 0.55f, bounds.top + bounds.height() * 0.52761f, bounds.left + bounds.width() * 0.52761f, bounds.top + bounds.height() * 0.55f, bounds.left + bounds.width() * 0.50f, bounds.top + bounds.height() * 0.55f);
		dotPath.cubicTo(bounds.left + bounds.width() * 0.47239f, bounds.top + bounds.height() * 0.55f, bounds.left + bounds.width() * 0.45f, bounds.top + bounds.height() * 0.52761f, bounds.left + bounds.width() * 0.45f, bounds.top + bounds.height() * 0.50f);
		dotPath.cubicTo(bounds.left + bounds.width() * 0.45f, bounds.top + bounds.height() * 0.47239f, bounds.left + bounds.width() * 0.47239f, bounds.top + bounds.height() * 0.45f, bounds.left + bounds.width() * 0.50f, bounds.top + bounds.height() * 0.45f);
		dotPath.cubicTo(bounds.left + bounds.width() * 0.52761f, bounds.top + bounds.height() * 0.45f, bounds.left + bounds.width() * 0.55f, bounds.top + bounds.height() * 0.47239f, bounds.left + bounds.width() * 0.55f, bounds.top + bounds.height() * 0.50f);
		dotPath.close();
		dotPath.moveTo(bounds.left + bounds.width() * 0.50f, bounds.top + bounds.height() * 0.50f);
		dotPath.lineTo(bounds.left + bounds.width() * 0.50f, bounds.top + bounds.height() * 0.50f);
		dotPath.lineTo(bounds.left + bounds.width() * 0.50f, bounds.top + bounds.height() * 0.50f);
		dotPath.lineTo(bounds.left + bounds.width() * 0.50f, bounds.top + bounds.height() * 0.50f);
		dotPath.lineTo(bounds.left + bounds.width() * 0.50f, bounds.top + bounds.height() * 0.50f);
		dotPath.close();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(grayColor);
		canvas.drawPath(dotPath, paint);
	}
}

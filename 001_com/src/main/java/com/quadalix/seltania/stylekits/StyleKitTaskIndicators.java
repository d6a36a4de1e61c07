/*
 * Draws a set of small vector icons, mostly in one gray, onto an Android Canvas, and exposes each
 * icon as a newly allocated ARGB_8888 Bitmap. Every public factory truncates the requested PointF
 * size to whole pixels, creates the bitmap, wraps it in a Canvas and passes the full rectangle (0,
 * 0, size) to one private draw method. Each draw method first derives an inner frame from that
 * rectangle with floor-based rounding. It then builds Paths whose coordinates are fixed fractions
 * of that frame, so one shape scales to any size, and fills them with an anti-aliased Paint. The
 * Paint, RectF and Path objects come from a private static holder class, one per icon, and are
 * reset and rewritten on every call, so two calls that share a holder must not run at the same
 * time. Ring and outline shapes rely on the default non-zero fill rule: an inner contour traced in
 * the opposite direction to its outer contour stays unfilled.
 */
package com.quadalix.seltania.stylekits;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Every member is static, so callers reach everything through the class name. The nested holder
 * classes are private, so only the draw methods in this class can touch the cached drawing
 * objects.
 */
public class StyleKitTaskIndicators {
	
	/**
	 * Palette values packed by Color.argb with alpha 255, so all are fully opaque. They are
	 * public, static and not final, so other code can reassign them. The draw methods read these
	 * fields at the moment they set the Paint color, so a reassignment changes every icon drawn
	 * afterward but leaves bitmaps already rendered as they were.
	 */
	public static int slateColor = Color.argb(255, 104, 133, 162);
	public static int redColor = Color.argb(255, 176, 52, 41);
	/**
	 * Components 190, 200, 207. It fills nearly every shape in this class, and it is also
	 * drawAlarm's inactive color when a white body is not requested.
	 */
	public static int grayColor = Color.argb(255, 190, 200, 207);
	/**
	 * Opaque white. drawAlarm uses it for all its shapes when shouldDrawAsActive is false and
	 * usingWhiteBodyColor is true.
	 */
	public static int whiteColor = Color.argb(255, 255, 255, 255);
	public static int blueColor = Color.argb(255, 133, 201, 253);
	/**
	 * Holds the same components as whiteColor. The two are separate fields, so reassigning one
	 * does not change the other.
	 */
	public static int colorWhite = Color.argb(255, 255, 255, 255);
	public static int brownColor = Color.argb(255, 182, 149, 113);

	/**
	 * Scratch objects for drawDurationIndicator, created once when this holder class is first
	 * loaded and reused on every call to avoid per-draw allocation. Each call rewrites the RectFs
	 * with set and empties each Path with reset before adding contours, so nothing from an earlier
	 * call at another size survives. The objects are shared by every caller, so two draws of this
	 * icon must not overlap.
	 */
	private static class CacheForTaskIndicatorDuration {
		/**
		 * A single Paint serves all three fills of the icon; because it is shared, each fill
		 * resets it before applying flags, style and color.
		 */
		private static Paint paint = new Paint();
		/**
		 * Holds the frame inset one twelfth from the target; every coordinate in
		 * drawDurationIndicator is a fraction of this rectangle.
		 */
		private static RectF bounds = new RectF();
		/**
		 * Same origin as bounds, with its width and height rounded to whole pixels.
		 */
		private static RectF clipBounds = new RectF();
		/**
		 * Receives the two concentric circle contours that together fill as a ring.
		 */
		private static Path outerPath = new Path();
		/**
		 * Pixel-snapped box spanning the hand's extent, 0.46464 to 0.73536 of the frame on both
		 * axes.
		 */
		private static RectF centerBounds = new RectF();
		/**
		 * Receives the four corners of the diagonal bar.
		 */
		private static Path handPath = new Path();
		/**
		 * Pixel-snapped box around the center disc, 0.45 to 0.55 of the frame.
		 */
		private static RectF dotBounds = new RectF();
		/**
		 * Receives the small center disc that caps the hand's inner end.
		 */
		private static Path dotPath = new Path();
	}

	/**
	 * Fills three gray shapes inside a frame inset one twelfth from targetSize: a ring, a short
	 * bar at 45 degrees running from the center toward the lower right, and a small disc at the
	 * center. Every coordinate is a fraction of that frame, so the drawing scales with targetSize.
	 * The canvas is neither transformed nor clipped here.
	 */
	private static void drawDurationIndicator(Canvas canvas, RectF targetSize) {
		//// durationIndicator Drawing
		Paint paint = CacheForTaskIndicatorDuration.paint;

		// Insets targetSize by one twelfth per side and rounds each edge offset to a whole pixel
		// with floor(x + 0.5). For a 24 by 24 target at the origin: 24 * 0.08333 = 1.99992, plus
		// 0.5 floors to 2; 24 * 0.91667 = 22.00008, plus 0.5 floors to 22. So bounds becomes (2,
		// 2, 22, 22), a 20-pixel square with a 2-pixel margin on every side.
		RectF bounds = CacheForTaskIndicatorDuration.bounds;
		bounds.set(targetSize.left + (float) Math.floor(targetSize.width() * 0.08333f + 0.5f),
				targetSize.top + (float) Math.floor(targetSize.height() * 0.08333f + 0.5f),
				targetSize.left
						+ (float) Math.floor(targetSize.width() * 0.91667f + 0.5f),
				targetSize.top
						+ (float) Math.floor(targetSize.height() * 0.91667f + 0.5f));

		// Keeps the origin of bounds and rounds its width and height with floor(x + 0.5). With the
		// 20-pixel bounds above, this equals bounds exactly. A bounds width of 20.4 would round to
		// 20, and one of 20.6 would round to 21.
		RectF clipBounds = CacheForTaskIndicatorDuration.clipBounds;
		clipBounds.set(bounds.left, bounds.top, bounds.left
				+ (float) Math.floor(bounds.width() + 0.5f), bounds.top
				+ (float) Math.floor(bounds.height() + 0.5f));

		//// outerPath Drawing
		Path outerPath = CacheForTaskIndicatorDuration.outerPath;
		// The Path is a shared static, so it is reset first. Without the reset, the new contours
		// would be appended to the previous call's contours, and stale shapes from an earlier size
		// would be filled along with the current ones.
		outerPath.reset();

		// Inner circle of radius 0.4 around the frame center. It starts at the top and runs
		// through left, bottom and right. Each quarter is one cubic whose control points lie
		// 0.22094 from its end points; that is 0.4 times about 0.5523, the usual factor for
		// approximating a quarter circle with a single Bézier segment.
		outerPath.moveTo(bounds.left + bounds.width() * 0.50000f, bounds.top + bounds.height() * 0.10000f);
		outerPath.cubicTo(bounds.left + bounds.width() * 0.27906f, bounds.top + bounds.height() * 0.10000f, bounds.left + bounds.width() * 0.10000f, bounds.top + bounds.height() * 0.27906f, bounds.left + bounds.width() * 0.10000f, bounds.top + bounds.height() * 0.50000f);
		outerPath.cubicTo(bounds.left + bounds.width() * 0.10000f, bounds.top + bounds.height() * 0.72094f, bounds.left + bounds.width() * 0.27906f, bounds.top + bounds.height() * 0.90000f, bounds.left + bounds.width() * 0.50000f, bounds.top + bounds.height() * 0.90000f);
		outerPath.cubicTo(bounds.left + bounds.width() * 0.72094f, bounds.top + bounds.height() * 0.90000f, bounds.left + bounds.width() * 0.90000f, bounds.top + bounds.height() * 0.72094f, bounds.left + bounds.width() * 0.90000f, bounds.top + bounds.height() * 0.50000f);
		outerPath.cubicTo(bounds.left + bounds.width() * 0.90000f, bounds.top + bounds.height() * 0.27906f, bounds.left + bounds.width() * 0.72094f, bounds.top + bounds.height() * 0.10000f, bounds.left + bounds.width() * 0.50000f, bounds.top + bounds.height() * 0.10000f);
		outerPath.close();
		// Outer circle of radius 0.5, touching all four frame edges, traced the other way round
		// (top, right, bottom, left) with control offsets 0.27616, which is 0.5 * 0.5523. The two
		// contours wind in opposite directions, so the default non-zero fill leaves the inner disc
		// empty and paints a ring 0.1 of the frame thick: 2 pixels in the 20-pixel example.
		// Tracing both circles the same way would fill a solid disc.
		outerPath.moveTo(bounds.left + bounds.width() * 0.50000f, bounds.top);
		outerPath.cubicTo(bounds.left + bounds.width() * 0.77616f, bounds.top, bounds.left + bounds.width(), bounds.top + bounds.height() * 0.22384f, bounds.left + bounds.width(), bounds.top + bounds.height() * 0.50000f);
		outerPath.cubicTo(bounds.left + bounds.width(), bounds.top + bounds.height() * 0.77616f, bounds.left + bounds.width() * 0.77616f, bounds.top + bounds.height(), bounds.left + bounds.width() * 0.50000f, bounds.top + bounds.height());
		outerPath.cubicTo(bounds.left + bounds.width() * 0.22384f, bounds.top + bounds.height(), bounds.left, bounds.top + bounds.height() * 0.77616f, bounds.left, bounds.top + bounds.height() * 0.50000f);
		outerPath.cubicTo(bounds.left, bounds.top + bounds.height() * 0.22384f, bounds.left + bounds.width() * 0.22384f, bounds.top, bounds.left + bounds.width() * 0.50000f, bounds.top);
		outerPath.close();
		// The shared Paint may still carry state from an earlier fill or from another caller, so
		// it is cleared before anti-aliasing, the fill style and the color are applied.
		paint.reset();
		// setFlags replaces the whole flag set, so after the reset anti-aliasing is the only flag
		// on. Edges at fractional coordinates then blend into neighboring pixels instead of
		// stair-stepping.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(grayColor);
		canvas.drawPath(outerPath, paint);

		//// centerHand Drawing
		RectF centerBounds = CacheForTaskIndicatorDuration.centerBounds;
		// Rounds the hand's extent onto the pixel grid with fractional offsets. With bounds (2, 2,
		// 22, 22): 20 * 0.46464 = 9.2928, minus 0.15 floors to 9, plus 0.65 and the origin gives
		// 11.65 for left and top. Then 20 * 0.73536 = 14.7072, plus 0.15 floors to 14, plus 0.35
		// and the origin gives 16.35 for right and bottom.
		centerBounds.set(bounds.left + (float) Math.floor(bounds.width() * 0.46464f - 0.15f) + 0.65f,
				bounds.top + (float) Math.floor(bounds.height() * 0.46464f - 0.15f) + 0.65f,
				bounds.left + (float) Math.floor(bounds.width() * 0.73536f + 0.15f) + 0.35f,
				bounds.top + (float) Math.floor(bounds.height() * 0.73536f + 0.15f) + 0.35f);

		
		Path handPath = CacheForTaskIndicatorDuration.handPath;
		// Emptied for the same reason as the ring's path; the hand is rebuilt from nothing on
		// every call.
		handPath.reset();

		// Four corners of a bar 0.1 of the frame wide, laid at 45 degrees. Its short inner edge is
		// centered on the frame center (0.5, 0.5) and its far edge on (0.7, 0.7), so the bar is
		// about 0.28 of the frame long. The final lineTo returns to the first corner, so close
		// adds no visible edge.
		handPath.moveTo(bounds.left + bounds.width() * 0.53536f, bounds.top + bounds.height() * 0.46464f);
		handPath.lineTo(bounds.left + bounds.width() * 0.73536f, bounds.top + bounds.height() * 0.66464f);
		handPath.lineTo(bounds.left + bounds.width() * 0.66464f, bounds.top + bounds.height() * 0.73536f);
		handPath.lineTo(bounds.left + bounds.width() * 0.46464f, bounds.top + bounds.height() * 0.53536f);
		handPath.lineTo(bounds.left + bounds.width() * 0.53536f, bounds.top + bounds.height() * 0.46464f);
		handPath.close();
		// Reset again before the second fill, so this step does not depend on what the ring's fill
		// left on the shared Paint.
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(grayColor);
		canvas.drawPath(handPath, paint);

		//// centerDot Drawing
		RectF dotBounds = CacheForTaskIndicatorDuration.dotBounds;
		// Snaps each edge to a half pixel using floor(size * 0.45) + 0.5 and floor(size * 0.55) +
		// 0.5, whatever the fractional part of the product is.
		dotBounds.set(bounds.left + (float) Math.floor(bounds.width() * 0.45f) + 0.5f,
				bounds.top + (float) Math.floor(bounds.height() * 0.45f) + 0.5f,
				bounds.left + (float) Math.floor(bounds.width() * 0.55f) + 0.5f,
				bounds.top + (float) Math.floor(bounds.height() * 0.55f) + 0.5f);

		Path dotPath = CacheForTaskIndicatorDuration.dotPath;
		// Cleared before use because the Path object lives across calls.
		dotPath.reset();

		// Disc of radius 0.05 at the frame center, traced from its right point through bottom,
		// left and top, with control offsets 0.02761, which is 0.05 * 0.5523. It is filled after
		// the hand, so it covers the hand's inner end. In a 20-pixel frame it is 2 pixels across.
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
		// Third reset of the shared Paint in this method; the values match the earlier fills, but
		// each step sets its own state instead of relying on the previous one.
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(grayColor);
		canvas.drawPath(dotPath, paint);
	}
    //// Colors
    public static int indicatorRed = Color.argb(0xff, 0xb0, 0x34, 0x29);
    /**
     * Components 0xbe, 0xc8, 0xcf are 190, 200, 207, the same as grayColor, just as indicatorRed
     * above carries redColor's 176, 52, 41. These are separate fields, so reassigning one does not
     * change its twin. The four-argument drawIndicator reads indicatorGray, not grayColor.
     */
    public static int indicatorGray = Color.argb(0xff, 0xbe, 0xc8, 0xcf);

    //// Cached drawing objects
    private static class CacheForVector_taskindicatortag {
        /**
         * Scratch objects for the four-argument drawIndicator. The tag fields serve the branch
         * taken when flagged is false, and the pause fields serve the branch taken when it is
         * true, so one call rewrites only one group. Both groups share this Paint.
         */
        private static Paint paint = new Paint();
        /**
         * Frame for the unflagged shapes; the method reads it through a local called starFrame.
         */
        private static RectF tagFrame = new RectF();
        private static RectF tagHoleRect = new RectF();
        private static Path tagHolePath = new Path();
        private static RectF tagOutlineRect = new RectF();
        private static Path tagOutlinePath = new Path();
        /**
         * Frame for the flagged shapes; the method reads it through a local that is also called
         * starFrame, in the other branch.
         */
        private static RectF pauseFrame = new RectF();
        private static RectF pauseGroupRect = new RectF();
        /**
         * Receives both curved bands of the flagged drawing as two closed contours in one Path.
         */
        private static Path pauseArcsPath = new Path();
        private static RectF pauseLeftBarRect = new RectF();
        private static Path pauseLeftBarPath = new Path();
        private static RectF pauseRightBarRect = new RectF();
        private static Path pauseRightBarPath = new Path();
    }

    //// Drawing Methods
    private static void drawIndicator(Canvas canvas, RectF targetFrame, boolean flagged, boolean completed) {
        //// General Declarations
        Paint paint = CacheForVector_taskindicatortag.paint;

        // Derives the color for the flagged branch's curved bands by passing indicatorGray and 0.1
        // to the adjustColor helper; it is evaluated before either branch runs. The method then
        // draws exactly one of two gray figures, because its two if blocks test flagged and
        // !flagged: a rounded tag outline with a small ring, or two upright bars over two curved
        // bands.
        int translucentFontColor = PaintCodeColor.adjustColor(indicatorGray, .1f);

        //// Subframes
        // The cached rectangles and paths are reused on every draw instead of being allocated.
        if (!flagged) {
            // Tag shape: a ring-shaped hole and the tag outline.
            RectF starFrame = CacheForVector_taskindicatortag.tagFrame;
            // Same one-twelfth inset as the other icons; a 24-pixel target yields (2, 2, 22, 22),
            // a 20-pixel square.
            starFrame.set(targetFrame.left + (float) Math.floor(targetFrame.width() * .08333f + 0.5f), targetFrame.top + (float) Math.floor(targetFrame.height() * .08333f + 0.5f), targetFrame.left + (float) Math.floor(targetFrame.width() * .91667f + 0.5f), targetFrame.top + (float) Math.floor(targetFrame.height() * .91667f + 0.5f));

            RectF starFrameEllipse = CacheForVector_taskindicatortag.tagHoleRect;
            // Box around the small ring. Left and top use floor(size * 0.2 + 0.5); right and
            // bottom use floor(size * 0.45) + 0.5. With the 20-pixel frame at (2, 2): 4 + 2 gives
            // 6 for left and top, and 9 + 0.5 + 2 gives 11.5 for right and bottom.
            starFrameEllipse.set(starFrame.left + (float) Math.floor(starFrame.width() * .20000f + 0.5f), starFrame.top + (float) Math.floor(starFrame.height() * .20000f + 0.5f), starFrame.left + (float) Math.floor(starFrame.width() * .45000f) + 0.5f, starFrame.top + (float) Math.floor(starFrame.height() * .45000f) + 0.5f);

            Path starFrameEllipsePath = CacheForVector_taskindicatortag.tagHolePath;
            // Reset so the ring is not added to the contours from the previous unflagged call.
            starFrameEllipsePath.reset();
            // Outer edge of the small ring: a circle of radius 0.125 around (0.325, 0.325) of the
            // frame, traced right, bottom, left, top, with control offsets 0.06904, which is 0.125
            // * 0.5523.
            starFrameEllipsePath.moveTo(starFrame.left + starFrame.width() * .45000f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .45000f, starFrame.top + starFrame.height() * .39404f, starFrame.left + starFrame.width() * .39404f, starFrame.top + starFrame.height() * .45000f, starFrame.left + starFrame.width() * .32500f, starFrame.top + starFrame.height() * .45000f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .25596f, starFrame.top + starFrame.height() * .45000f, starFrame.left + starFrame.width() * .20000f, starFrame.top + starFrame.height() * .39404f, starFrame.left + starFrame.width() * .20000f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .20000f, starFrame.top + starFrame.height() * .25596f, starFrame.left + starFrame.width() * .25596f, starFrame.top + starFrame.height() * .20000f, starFrame.left + starFrame.width() * .32500f, starFrame.top + starFrame.height() * .20000f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .39404f, starFrame.top + starFrame.height() * .20000f, starFrame.left + starFrame.width() * .45000f, starFrame.top + starFrame.height() * .25596f, starFrame.left + starFrame.width() * .45000f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.close();
            // Inner edge: a circle of radius 0.04167 around the same center, traced right, top,
            // left, bottom, the opposite direction, so non-zero filling leaves its middle empty.
            // In the 20-pixel frame the ring's outer radius is 2.5 pixels and its hole's radius
            // under 1 pixel.
            starFrameEllipsePath.moveTo(starFrame.left + starFrame.width() * .36667f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .36667f, starFrame.top + starFrame.height() * .30199f, starFrame.left + starFrame.width() * .34801f, starFrame.top + starFrame.height() * .28333f, starFrame.left + starFrame.width() * .32500f, starFrame.top + starFrame.height() * .28333f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .30199f, starFrame.top + starFrame.height() * .28333f, starFrame.left + starFrame.width() * .28333f, starFrame.top + starFrame.height() * .30199f, starFrame.left + starFrame.width() * .28333f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .28333f, starFrame.top + starFrame.height() * .34801f, starFrame.left + starFrame.width() * .30199f, starFrame.top + starFrame.height() * .36667f, starFrame.left + starFrame.width() * .32500f, starFrame.top + starFrame.height() * .36667f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .34801f, starFrame.top + starFrame.height() * .36667f, starFrame.left + starFrame.width() * .36667f, starFrame.top + starFrame.height() * .34801f, starFrame.left + starFrame.width() * .36667f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.close();
            // Prepares the shared Paint afresh for the ring's fill.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorGray);
            canvas.drawPath(starFrameEllipsePath, paint);

            RectF starFrameCircle = CacheForVector_taskindicatortag.tagOutlineRect;
            // Same origin as the frame, with width and height rounded by floor(x + 0.5); it equals
            // the frame whenever the frame's size is whole, as in the 24-pixel example.
            starFrameCircle.set(starFrame.left, starFrame.top, starFrame.left + (float) Math.floor(starFrame.width() + 0.5f), starFrame.top + (float) Math.floor(starFrame.height() + 0.5f));

            Path starFrameCirclePath = CacheForVector_taskindicatortag.tagOutlinePath;
            // Emptied because the Path keeps its contours between calls.
            starFrameCirclePath.reset();
            // Inner contour of the tag outline, a band with rounded ends lying diagonally from
            // upper left to lower right. It starts near the top left, runs down the left side to
            // the lower end and back up the right side, which winds opposite to the outer contour
            // below, so the two together fill only the border between them.
            starFrameCirclePath.moveTo(starFrame.left + starFrame.width() * .16739f, starFrame.top + starFrame.height() * .17621f);
            starFrameCirclePath.cubicTo(starFrame.left + starFrame.width() * .07309f, starFrame.top + starFrame.height() * .26733f, starFrame.left + starFrame.width() * .07111f, starFrame.top + starFrame.height() * .41704f, starFrame.left + starFrame.width() * .16296f, starFrame.top + starFrame.height() * .51059f);
            starFrameCirclePath.lineTo(starFrame.left + starFrame.width() * .48049f, starFrame.top + starFrame.height() * .83395f);
            starFrameCirclePath.cubicTo(starFrame.left + starFrame.width() * .57234f, starFrame.top + starFrame.height() * .92750f, starFrame.left + starFrame.width() * .72325f, starFrame.top + starFrame.height() * .92946f, starFrame.left + starFrame.width() * .81755f, starFrame.top + starFrame.height() * .83834f);
            starFrameCirclePath.lineTo(starFrame.left + starFrame.width() * .83261f, starFrame.top + starFrame.height() * .82379f);
            starFrameCirclePath.cubicTo(starFrame.left + starFrame.width() * .92691f, starFrame.top + starFrame.height() * .73267f, starFrame.left + starFrame.width() * .92889f, starFrame.top + starFrame.height() * .58296f, starFrame.left + starFrame.width() * .83704f, starFrame.top + starFrame.height() * .48941f);
            starFrameCirclePath.lineTo(starFrame.left + starFrame.width() * .51951f, starFrame.top + starFrame.height() * .16605f);
            starFrameCirclePath.cubicTo(starFrame.left + starFrame.width() * .42766f, starFrame.top + starFrame.height() * .07250f, starFrame.left + starFrame.width() * .27675f, starFrame.top + starFrame.height() * .07054f, starFrame.left + starFrame.width() * .18245f, starFrame.top + starFrame.height() * .16166f);
            starFrameCirclePath.lineTo(starFrame.left + starFrame.width() * .16739f, starFrame.top + starFrame.height() * .17621f);
            starFrameCirclePath.close();
            // Outer contour of the same band, starting at its upper-left end and running
            // clockwise. Several control points fall just outside 0 to 1 (down to -0.034 and up to
            // 1.034), which lets the rounded ends reach the frame edges. At the midpoint of the
            // top curve, y works out to about 0 of the frame.
            starFrameCirclePath.moveTo(starFrame.left + starFrame.width() * .10086f, starFrame.top + starFrame.height() * .10846f);
            starFrameCirclePath.lineTo(starFrame.left + starFrame.width() * .11592f, starFrame.top + starFrame.height() * .09391f);
            starFrameCirclePath.cubicTo(starFrame.left + starFrame.width() * .24794f, starFrame.top + starFrame.height() * -.03366f, starFrame.left + starFrame.width() * .45921f, starFrame.top + starFrame.height() * -.03091f, starFrame.left + starFrame.width() * .58781f, starFrame.top + starFrame.height() * .10005f);
            starFrameCirclePath.lineTo(starFrame.left + starFrame.width() * .90534f, starFrame.top + starFrame.height() * .42342f);
            starFrameCirclePath.cubicTo(starFrame.left + starFrame.width() * 1.03394f, starFrame.top + starFrame.height() * .55438f, starFrame.left + starFrame.width() * 1.03116f, starFrame.top + starFrame.height() * .76397f, starFrame.left + starFrame.width() * .89914f, starFrame.top + starFrame.height() * .89154f);
            starFrameCirclePath.lineTo(starFrame.left + starFrame.width() * .88408f, starFrame.top + starFrame.height() * .90609f);
            starFrameCirclePath.cubicTo(starFrame.left + starFrame.width() * .75206f, starFrame.top + starFrame.height() * 1.03366f, starFrame.left + starFrame.width() * .54079f, starFrame.top + starFrame.height() * 1.03091f, starFrame.left + starFrame.width() * .41219f, starFrame.top + starFrame.height() * .89995f);
            starFrameCirclePath.lineTo(starFrame.left + starFrame.width() * .09466f, starFrame.top + starFrame.height() * .57658f);
            starFrameCirclePath.cubicTo(starFrame.left + starFrame.width() * -.03394f, starFrame.top + starFrame.height() * .44562f, starFrame.left + starFrame.width() * -.03116f, starFrame.top + starFrame.height() * .23603f, starFrame.left + starFrame.width() * .10086f, starFrame.top + starFrame.height() * .10846f);
            starFrameCirclePath.close();
            // Reset before the second fill. The ring and the outline both use indicatorGray, so
            // they read as one gray figure.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorGray);
            canvas.drawPath(starFrameCirclePath, paint);
        }

        // Runs only when flagged is true, so at most one of the two figures is ever drawn on a
        // given call.
        if (flagged) {
            // Two bars over a pair of translucent arcs.
            RectF starFrame = CacheForVector_taskindicatortag.pauseFrame;
            // Frame for the flagged shapes, rounded with per-edge offsets so that each edge lands
            // on a fixed fractional pixel position. For a 24-pixel target: 24 * 0.0714 = 1.7136,
            // minus 0.36 floors to 1, plus 0.86 gives 1.86. Top: 1.38552 - 0.19 floors to 1, plus
            // 0.69 gives 1.69. Right: 22.99416 floors to 22, plus 0.5 gives 22.5. Bottom: 22.61448
            // + 0.19 floors to 22, plus 0.31 gives 22.31. The frame is 20.64 by 20.62.
            starFrame.set(targetFrame.left + (float) Math.floor(targetFrame.width() * .07140f - 0.36f) + .86f, targetFrame.top + (float) Math.floor(targetFrame.height() * .05773f - 0.19f) + .69f, targetFrame.left + (float) Math.floor(targetFrame.width() * .95809f + 0.0f) + .5f, targetFrame.top + (float) Math.floor(targetFrame.height() * .94227f + 0.19f) + .31f);

            RectF theoreticalFrame = CacheForVector_taskindicatortag.pauseGroupRect;
            // Same origin as the pause frame, with its size snapped by floor(w - 0.14) + 0.64 and
            // floor(h - 0.11) + 0.61. In the example, floor(20.5) + 0.64 = 20.64 matches the frame
            // width, and floor(20.51) + 0.61 = 20.61, which is 0.01 less than the frame height.
            theoreticalFrame.set(starFrame.left, starFrame.top, starFrame.left + (float) Math.floor(starFrame.width() - 0.14f) + .64f, starFrame.top + (float) Math.floor(starFrame.height() - 0.11f) + .61f);

            Path starPath = CacheForVector_taskindicatortag.pauseArcsPath;
            // Reset so the bands are not appended to the previous flagged call's bands.
            starPath.reset();
            // First curved band. It starts at (0.075, 0.544) on the left and sweeps up around the
            // upper-left corner along its outer edge to (0.540, 0.075) near the top. It then steps
            // inward to (0.492, 0.137) and returns along an inner edge. Some control points fall
            // below 0, so the outer curve reaches the frame's left and top edges.
            starPath.moveTo(starFrame.left + starFrame.width() * .07547f, starFrame.top + starFrame.height() * .54449f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .06164f, starFrame.top + starFrame.height() * .52796f, starFrame.left + starFrame.width() * .05317f, starFrame.top + starFrame.height() * .51579f, starFrame.left + starFrame.width() * .04575f, starFrame.top + starFrame.height() * .50217f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .04383f, starFrame.top + starFrame.height() * .49860f, starFrame.left + starFrame.width() * .04383f, starFrame.top + starFrame.height() * .49860f, starFrame.left + starFrame.width() * .04206f, starFrame.top + starFrame.height() * .49517f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .03885f, starFrame.top + starFrame.height() * .48878f, starFrame.left + starFrame.width() * .03885f, starFrame.top + starFrame.height() * .48878f, starFrame.left + starFrame.width() * .03567f, starFrame.top + starFrame.height() * .48240f);
            starPath.lineTo(starFrame.left + starFrame.width() * .03109f, starFrame.top + starFrame.height() * .47506f);
            starPath.cubicTo(starFrame.left + starFrame.width() * -.02705f, starFrame.top + starFrame.height() * .35068f, starFrame.left + starFrame.width() * -.00191f, starFrame.top + starFrame.height() * .20780f, starFrame.left + starFrame.width() * .09198f, starFrame.top + starFrame.height() * .11372f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .10246f, starFrame.top + starFrame.height() * .10321f, starFrame.left + starFrame.width() * .10246f, starFrame.top + starFrame.height() * .10321f, starFrame.left + starFrame.width() * .10246f, starFrame.top + starFrame.height() * .10321f);
            starPath.lineTo(starFrame.left + starFrame.width() * .11295f, starFrame.top + starFrame.height() * .09270f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .20684f, starFrame.top + starFrame.height() * -.00137f, starFrame.left + starFrame.width() * .34942f, starFrame.top + starFrame.height() * -.02657f, starFrame.left + starFrame.width() * .46975f, starFrame.top + starFrame.height() * .02966f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .49535f, starFrame.top + starFrame.height() * .04294f, starFrame.left + starFrame.width() * .51737f, starFrame.top + starFrame.height() * .05715f, starFrame.left + starFrame.width() * .53990f, starFrame.top + starFrame.height() * .07457f);
            starPath.lineTo(starFrame.left + starFrame.width() * .49156f, starFrame.top + starFrame.height() * .13733f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .47268f, starFrame.top + starFrame.height() * .12273f, starFrame.left + starFrame.width() * .45461f, starFrame.top + starFrame.height() * .11107f, starFrame.left + starFrame.width() * .43480f, starFrame.top + starFrame.height() * .10076f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .34613f, starFrame.top + starFrame.height() * .05936f, starFrame.left + starFrame.width() * .23926f, starFrame.top + starFrame.height() * .07825f, starFrame.left + starFrame.width() * .16889f, starFrame.top + starFrame.height() * .14876f);
            starPath.lineTo(starFrame.left + starFrame.width() * .15841f, starFrame.top + starFrame.height() * .15927f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .15841f, starFrame.top + starFrame.height() * .15927f, starFrame.left + starFrame.width() * .15841f, starFrame.top + starFrame.height() * .15927f, starFrame.left + starFrame.width() * .14792f, starFrame.top + starFrame.height() * .16978f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .07755f, starFrame.top + starFrame.height() * .24029f, starFrame.left + starFrame.width() * .05870f, starFrame.top + starFrame.height() * .34738f, starFrame.left + starFrame.width() * .10076f, starFrame.top + starFrame.height() * .43776f);
            starPath.lineTo(starFrame.left + starFrame.width() * .10482f, starFrame.top + starFrame.height() * .44401f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .10975f, starFrame.top + starFrame.height() * .45360f, starFrame.left + starFrame.width() * .10975f, starFrame.top + starFrame.height() * .45360f, starFrame.left + starFrame.width() * .11251f, starFrame.top + starFrame.height() * .45909f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .11387f, starFrame.top + starFrame.height() * .46175f, starFrame.left + starFrame.width() * .11387f, starFrame.top + starFrame.height() * .46175f, starFrame.left + starFrame.width() * .11518f, starFrame.top + starFrame.height() * .46417f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .11996f, starFrame.top + starFrame.height() * .47294f, starFrame.left + starFrame.width() * .12547f, starFrame.top + starFrame.height() * .48086f, starFrame.left + starFrame.width() * .13609f, starFrame.top + starFrame.height() * .49356f);
            starPath.lineTo(starFrame.left + starFrame.width() * .07547f, starFrame.top + starFrame.height() * .54449f);
            starPath.close();
            // Second band: each point is the first band's point reflected through the frame
            // center, (x, y) to (1 - x, 1 - y). For example, (0.07547, 0.54449) becomes (0.92453,
            // 0.45551). This band therefore wraps the lower-right corner. The two bands do not
            // overlap, so their tracing directions do not affect the fill.
            starPath.moveTo(starFrame.left + starFrame.width() * .92453f, starFrame.top + starFrame.height() * .45551f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .93836f, starFrame.top + starFrame.height() * .47204f, starFrame.left + starFrame.width() * .94683f, starFrame.top + starFrame.height() * .48421f, starFrame.left + starFrame.width() * .95425f, starFrame.top + starFrame.height() * .49783f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .95617f, starFrame.top + starFrame.height() * .50140f, starFrame.left + starFrame.width() * .95617f, starFrame.top + starFrame.height() * .50140f, starFrame.left + starFrame.width() * .95794f, starFrame.top + starFrame.height() * .50483f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .96115f, starFrame.top + starFrame.height() * .51122f, starFrame.left + starFrame.width() * .96115f, starFrame.top + starFrame.height() * .51122f, starFrame.left + starFrame.width() * .96433f, starFrame.top + starFrame.height() * .51760f);
            starPath.lineTo(starFrame.left + starFrame.width() * .96891f, starFrame.top + starFrame.height() * .52494f);
            starPath.cubicTo(starFrame.left + starFrame.width() * 1.02705f, starFrame.top + starFrame.height() * .64932f, starFrame.left + starFrame.width() * 1.00191f, starFrame.top + starFrame.height() * .79220f, starFrame.left + starFrame.width() * .90802f, starFrame.top + starFrame.height() * .88628f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .89754f, starFrame.top + starFrame.height() * .89679f, starFrame.left + starFrame.width() * .89754f, starFrame.top + starFrame.height() * .89679f, starFrame.left + starFrame.width() * .89754f, starFrame.top + starFrame.height() * .89679f);
            starPath.lineTo(starFrame.left + starFrame.width() * .88705f, starFrame.top + starFrame.height() * .90730f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .79316f, starFrame.top + starFrame.height() * 1.00138f, starFrame.left + starFrame.width() * .65058f, starFrame.top + starFrame.height() * 1.02657f, starFrame.left + starFrame.width() * .53025f, starFrame.top + starFrame.height() * .97034f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .50465f, starFrame.top + starFrame.height() * .95706f, starFrame.left + starFrame.width() * .48263f, starFrame.top + starFrame.height() * .94285f, starFrame.left + starFrame.width() * .46010f, starFrame.top + starFrame.height() * .92543f);
            starPath.lineTo(starFrame.left + starFrame.width() * .50844f, starFrame.top + starFrame.height() * .86267f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .52732f, starFrame.top + starFrame.height() * .87727f, starFrame.left + starFrame.width() * .54539f, starFrame.top + starFrame.height() * .88893f, starFrame.left + starFrame.width() * .56520f, starFrame.top + starFrame.height() * .89924f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .65387f, starFrame.top + starFrame.height() * .94064f, starFrame.left + starFrame.width() * .76074f, starFrame.top + starFrame.height() * .92175f, starFrame.left + starFrame.width() * .83111f, starFrame.top + starFrame.height() * .85124f);
            starPath.lineTo(starFrame.left + starFrame.width() * .84159f, starFrame.top + starFrame.height() * .84073f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .84159f, starFrame.top + starFrame.height() * .84073f, starFrame.left + starFrame.width() * .84159f, starFrame.top + starFrame.height() * .84073f, starFrame.left + starFrame.width() * .85208f, starFrame.top + starFrame.height() * .83022f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .92245f, starFrame.top + starFrame.height() * .75971f, starFrame.left + starFrame.width() * .94130f, starFrame.top + starFrame.height() * .65262f, starFrame.left + starFrame.width() * .89924f, starFrame.top + starFrame.height() * .56224f);
            starPath.lineTo(starFrame.left + starFrame.width() * .89518f, starFrame.top + starFrame.height() * .55599f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .89025f, starFrame.top + starFrame.height() * .54640f, starFrame.left + starFrame.width() * .89025f, starFrame.top + starFrame.height() * .54640f, starFrame.left + starFrame.width() * .88749f, starFrame.top + starFrame.height() * .54091f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .88613f, starFrame.top + starFrame.height() * .53825f, starFrame.left + starFrame.width() * .88613f, starFrame.top + starFrame.height() * .53825f, starFrame.left + starFrame.width() * .88482f, starFrame.top + starFrame.height() * .53583f);
            starPath.cubicTo(starFrame.left + starFrame.width() * .88004f, starFrame.top + starFrame.height() * .52706f, starFrame.left + starFrame.width() * .87453f, starFrame.top + starFrame.height() * .51914f, starFrame.left + starFrame.width() * .86391f, starFrame.top + starFrame.height() * .50644f);
            starPath.lineTo(starFrame.left + starFrame.width() * .92453f, starFrame.top + starFrame.height() * .45551f);
            starPath.close();
            // Reset before switching to the adjusted color for the bands.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(translucentFontColor);
            // The bands are filled first, so any later fill that overlaps them paints over them.
            canvas.drawPath(starPath, paint);

            // Left bar.
            RectF exclamationLeftRect = CacheForVector_taskindicatortag.pauseLeftBarRect;
            // Bounding box of the left bar, snapped per edge. With the 20.64 by 20.62 pause frame
            // at (1.86, 1.69): 20.64 * 0.24867 = 5.1325, minus 0.15 floors to 4, plus 0.65 and
            // 1.86 gives 6.51 for left. For top, 20.62 * 0.26218 = 5.406, minus 0.28 floors to 5,
            // plus 0.78 and 1.69 gives 7.47.
            exclamationLeftRect.set(starFrame.left + (float) Math.floor(starFrame.width() * .24867f - 0.15f) + .65f, starFrame.top + (float) Math.floor(starFrame.height() * .26218f - 0.28f) + .78f, starFrame.left + (float) Math.floor(starFrame.width() * .40692f + 0.17f) + .33f, starFrame.top + (float) Math.floor(starFrame.height() * .73782f - 0.33f) + .83f);
            Path exclamationLeftPath = CacheForVector_taskindicatortag.pauseLeftBarPath;
            exclamationLeftPath.reset();
            // The left bar is a plain rectangle from x 0.24867 to 0.40692 and y 0.26218 to 0.73782
            // of the pause frame, about 0.158 wide and 0.476 tall. Its y range is symmetric about
            // 0.5, because 0.26218 + 0.73782 = 1.
            exclamationLeftPath.moveTo(starFrame.left + starFrame.width() * .24867f, starFrame.top + starFrame.height() * .73782f);
            exclamationLeftPath.lineTo(starFrame.left + starFrame.width() * .40692f, starFrame.top + starFrame.height() * .73782f);
            exclamationLeftPath.lineTo(starFrame.left + starFrame.width() * .40692f, starFrame.top + starFrame.height() * .26218f);
            exclamationLeftPath.lineTo(starFrame.left + starFrame.width() * .24867f, starFrame.top + starFrame.height() * .26218f);
            exclamationLeftPath.lineTo(starFrame.left + starFrame.width() * .24867f, starFrame.top + starFrame.height() * .73782f);
            exclamationLeftPath.close();
            // Reset before the opaque bar fill so that the previous color does not carry over.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorGray);
            canvas.drawPath(exclamationLeftPath, paint);

            // Right bar.
            RectF exclamationRightRect = CacheForVector_taskindicatortag.pauseRightBarRect;
            // Box of the right bar, with its own rounding offsets for left and right. Its top and
            // bottom use exactly the left bar's formulas, so both bars cover the same vertical
            // pixel span.
            exclamationRightRect.set(starFrame.left + (float) Math.floor(starFrame.width() * .56515f + 0.49f) + .01f, starFrame.top + (float) Math.floor(starFrame.height() * .26218f - 0.28f) + .78f, starFrame.left + (float) Math.floor(starFrame.width() * .72334f - 0.20f) + .70f, starFrame.top + (float) Math.floor(starFrame.height() * .73782f - 0.33f) + .83f);
            Path exclamationRightPath = CacheForVector_taskindicatortag.pauseRightBarPath;
            exclamationRightPath.reset();
            // Right bar from x 0.56515 to 0.72334, the same height as the left bar. The gap
            // between the bars runs from 0.40692 to 0.56515, about 0.158 of the frame, close to
            // one bar's width.
            exclamationRightPath.moveTo(starFrame.left + starFrame.width() * .56515f, starFrame.top + starFrame.height() * .73782f);
            exclamationRightPath.lineTo(starFrame.left + starFrame.width() * .72334f, starFrame.top + starFrame.height() * .73782f);
            exclamationRightPath.lineTo(starFrame.left + starFrame.width() * .72334f, starFrame.top + starFrame.height() * .26218f);
            exclamationRightPath.lineTo(starFrame.left + starFrame.width() * .56515f, starFrame.top + starFrame.height() * .26218f);
            exclamationRightPath.lineTo(starFrame.left + starFrame.width() * .56515f, starFrame.top + starFrame.height() * .73782f);
            exclamationRightPath.close();
            // Last fill of the flagged branch; it resets the shared Paint like every earlier step.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorGray);
            canvas.drawPath(exclamationRightPath, paint);
        }
    }
    /**
     * Scratch objects for drawMailIcon. They are rewritten on every call, so concurrent draws of
     * this icon would overwrite each other's frame and path.
     */
    private static class CacheForTaskIndicatorActionMail {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        /**
         * Receives all three contours of the envelope. How the contours wind decides which regions
         * end up filled.
         */
        static private Path envelopePath = new Path();
    }

    /**
     * Fills a gray envelope figure inside a one-twelfth inset of bounds as one Path of three
     * contours. The two inner contours wind against the outer one, so they are cut out of the
     * fill.
     */
    private static void drawMailIcon(Canvas canvas, RectF bounds, boolean highlighted) {
        //// Icon Action-Mail
        {
            Paint paint = CacheForTaskIndicatorActionMail.paint;
            RectF b = CacheForTaskIndicatorActionMail.bounds;
            // Same one-twelfth inset with rounding as the other icons; a 24-pixel target gives (2,
            // 2, 22, 22).
            b.set(bounds.left + (float)Math.floor(bounds.width() * 0.08333f + 0.5f),
                  bounds.top + (float)Math.floor(bounds.height() * 0.08333f + 0.5f),
                  bounds.left + (float)Math.floor(bounds.width() * 0.91667f + 0.5f),
                  bounds.top + (float)Math.floor(bounds.height() * 0.91667f + 0.5f));

            RectF clipRect = CacheForTaskIndicatorActionMail.clipBounds;
            // Same origin as the frame, with its size rounded by floor(x + 0.5); equal to the
            // frame in the 24-pixel example.
            clipRect.set(b.left, b.top, b.left + (float)Math.floor(b.width() + 0.5f), b.top + (float)Math.floor(b.height() + 0.5f));

            Path envelopePath = CacheForTaskIndicatorActionMail.envelopePath;
            // Cleared so the three contours start fresh on each call.
            envelopePath.reset();
            // First contour: the flap triangle under the top edge. It runs from (0.85, 0.111) left
            // to (0.15, 0.111) and curves down to a point at (0.5, 0.419). It runs
            // counterclockwise on screen, opposite to the outer border built last, so its interior
            // is cut out of the fill.
            envelopePath.moveTo(b.left + b.width() * 0.85f, b.top + b.height() * 0.11111f);
            envelopePath.lineTo(b.left + b.width() * 0.15f, b.top + b.height() * 0.11111f);
            envelopePath.cubicTo(b.left + b.width() * 0.25263f, b.top + b.height() * 0.20761f, b.left + b.width() * 0.50000f, b.top + b.height() * 0.41863f, b.left + b.width() * 0.50000f, b.top + b.height() * 0.41863f);
            envelopePath.cubicTo(b.left + b.width() * 0.50000f, b.top + b.height() * 0.41863f, b.left + b.width() * 0.74737f, b.top + b.height() * 0.20761f, b.left + b.width() * 0.85932f, b.top + b.height() * 0.11211f);
            envelopePath.lineTo(b.left + b.width() * 0.85000f, b.top + b.height() * 0.11111f);
            envelopePath.close();
            // Second contour: the lower opening. It runs from (0.9, 0.209) along a V that bottoms
            // out just below the flap point at about y 0.52, across to (0.1, 0.209), down the left
            // side and along the bottom at y 0.889. It also winds counterclockwise, so it is cut
            // out too, leaving a filled V-shaped strip about 0.1 of the frame thick between it and
            // the flap.
            envelopePath.moveTo(b.left + b.width() * 0.90000f, b.top + b.height() * 0.20886f);
            envelopePath.cubicTo(b.left + b.width() * 0.76923f, b.top + b.height() * 0.32187f, b.left + b.width() * 0.53679f, b.top + b.height() * 0.52275f, b.left + b.width() * 0.53679f, b.top + b.height() * 0.52275f);
            envelopePath.cubicTo(b.left + b.width() * 0.51698f, b.top + b.height() * 0.54427f, b.left + b.width() * 0.48302f, b.top + b.height() * 0.54427f, b.left + b.width() * 0.46321f, b.top + b.height() * 0.52275f);
            envelopePath.cubicTo(b.left + b.width() * 0.46321f, b.top + b.height() * 0.52275f, b.left + b.width() * 0.23077f, b.top + b.height() * 0.32187f, b.left + b.width() * 0.10000f, b.top + b.height() * 0.20886f);
            envelopePath.cubicTo(b.left + b.width() * 0.10000f, b.top + b.height() * 0.35540f, b.left + b.width() * 0.10000f, b.top + b.height() * 0.83333f, b.left + b.width() * 0.10000f, b.top + b.height() * 0.83333f);
            envelopePath.cubicTo(b.left + b.width() * 0.10000f, b.top + b.height() * 0.86402f, b.left + b.width() * 0.12239f, b.top + b.height() * 0.88889f, b.left + b.width() * 0.15000f, b.top + b.height() * 0.88889f);
            envelopePath.lineTo(b.left + b.width() * 0.85000f, b.top + b.height() * 0.88889f);
            envelopePath.cubicTo(b.left + b.width() * 0.87761f, b.top + b.height() * 0.88889f, b.left + b.width() * 0.90000f, b.top + b.height() * 0.86402f, b.left + b.width() * 0.90000f, b.top + b.height() * 0.83333f);
            envelopePath.cubicTo(b.left + b.width() * 0.90000f, b.top + b.height() * 0.83333f, b.left + b.width() * 0.90000f, b.top + b.height() * 0.35540f, b.left + b.width() * 0.90000f, b.top + b.height() * 0.20886f);
            envelopePath.close();
            // Third contour: the outer border, the full frame with corners rounded by 0.15 of the
            // width and 0.167 of the height, traced clockwise. Its winding is cancelled inside the
            // two counterclockwise holes, so what gets filled is the border band, the top strip
            // above the flap and the V strip.
            envelopePath.moveTo(b.left + b.width() * 1.00000f, b.top + b.height() * 0.16667f);
            envelopePath.lineTo(b.left + b.width() * 1.00000f, b.top + b.height() * 0.83333f);
            envelopePath.cubicTo(b.left + b.width() * 1.00000f, b.top + b.height() * 0.92538f, b.left + b.width() * 0.93284f, b.top + b.height() * 1.00000f, b.left + b.width() * 0.85000f, b.top + b.height() * 1.00000f);
            envelopePath.lineTo(b.left + b.width() * 0.15000f, b.top + b.height() * 1.00000f);
            envelopePath.cubicTo(b.left + b.width() * 0.06716f, b.top + b.height() * 1.00000f, b.left + b.width() * 0.00000f, b.top + b.height() * 0.92538f, b.left + b.width() * 0.00000f, b.top + b.height() * 0.83333f);
            envelopePath.lineTo(b.left + b.width() * 0.00000f, b.top + b.height() * 0.16667f);
            envelopePath.cubicTo(b.left + b.width() * 0.00000f, b.top + b.height() * 0.14337f, b.left + b.width() * 0.00430f, b.top + b.height() * 0.12119f, b.left + b.width() * 0.01207f, b.top + b.height() * 0.10105f);
            envelopePath.cubicTo(b.left + b.width() * 0.03500f, b.top + b.height() * 0.04163f, b.left + b.width() * 0.08813f, b.top + b.height() * 0.00000f, b.left + b.width() * 0.15000f, b.top + b.height() * 0.00000f);
            envelopePath.lineTo(b.left + b.width() * 0.85000f, b.top + b.height() * 0.00000f);
            envelopePath.cubicTo(b.left + b.width() * 0.93284f, b.top + b.height() * 0.00000f, b.left + b.width() * 1.00000f, b.top + b.height() * 0.07462f, b.left + b.width() * 1.00000f, b.top + b.height() * 0.16667f);
            envelopePath.close();

            // The envelope is filled in one call, so the shared Paint is prepared once after the
            // whole Path is built.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(grayColor);
            canvas.drawPath(envelopePath, paint);

        }
    }

    /**
     * Scratch objects for the ring-and-bar icon drawn by the next method. They are reused and
     * rewritten on every call, like the other holders.
     */
    private static class CacheForTaskIndicatorActionGoogle {
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static RectF clipBounds = new RectF();
        private static Path outerPath = new Path();
        private static RectF dotBounds = new RectF();
        private static Path highlightOutline = new Path();
    }

    /**
     * Fills a gray ring plus a short diagonal bar that runs from the ring's lower right to the
     * frame's far corner. The frame is inset one twelfth at the top and left but only about one
     * twentieth at the right and bottom. The ring fills the upper-left 0.821 of the frame, and the
     * bar fills the rest of the diagonal.
     */
    private static void drawGoogleIcon(Canvas canvas, RectF bounds, boolean highlighted) {
        //// Icon Action-Google
        {
            Paint paint = CacheForTaskIndicatorActionGoogle.paint;
            RectF b = CacheForTaskIndicatorActionGoogle.bounds;
            // For a 24-pixel target: left and top are 2 as elsewhere. For right and bottom, 24 *
            // 0.94613 = 22.70712, plus 0.15 floors to 22, plus 0.35 gives 22.35. The frame is
            // therefore 20.35 pixels across, which is not a whole number.
            b.set(bounds.left + (float)Math.floor(bounds.width() * 0.08333f + 0.5f),
                  bounds.top + (float)Math.floor(bounds.height() * 0.08333f + 0.5f),
                  bounds.left + (float)Math.floor(bounds.width() * 0.94613f + 0.15f) + 0.35f,
                  bounds.top + (float)Math.floor(bounds.height() * 0.94613f + 0.15f) + 0.35f);

            RectF clipRect = CacheForTaskIndicatorActionGoogle.clipBounds;
            // Covers the ring's square, 0 to 0.82097 of the frame, snapped with floor(x) + 0.5. In
            // the example, 20.35 * 0.82097 = 16.707 floors to 16, so right and bottom land at 2 +
            // 16.5 = 18.5.
            clipRect.set(b.left, b.top, b.left + (float)Math.floor(b.width() * 0.82097f) + 0.5f, b.top + (float)Math.floor(b.height() * 0.82097f) + 0.5f);

            Path outerPath = CacheForTaskIndicatorActionGoogle.outerPath;
            // Reset so the ring's two contours are the only ones in the Path.
            outerPath.reset();
            // Outer circle of radius 0.41049 centered at (0.41049, 0.41049), touching the frame's
            // left and top edges, traced right, bottom, left, top. The inner circle that follows
            // has radius 0.30787 (0.71835 - 0.41049) and is traced right, top, left, bottom. The
            // opposite winding leaves a ring 0.10262 of the frame thick, about 2.1 pixels at
            // 20.35.
            outerPath.moveTo(b.left + b.width() * 0.82097f, b.top + b.height() * 0.41049f);
            outerPath.cubicTo(b.left + b.width() * 0.82097f, b.top + b.height() * 0.63719f, b.left + b.width() * 0.63719f, b.top  + b.height() * 0.82097f, b.left + b.width() * 0.41049f, b.top + b.height() * 0.82097f);
            outerPath.cubicTo(b.left + b.width() * 0.18378f, b.top + b.height() * 0.82097f, b.left, b.top + b.height() * 0.63719f, b.left, b.top + b.height() * 0.41049f);
            outerPath.cubicTo(b.left, b.top + b.height() * 0.18378f, b.left + b.width() * 0.18378f, b.top, b.left + b.width() * 0.41049f, b.top);
            outerPath.cubicTo(b.left + b.width() * 0.63719f, b.top, b.left + b.width() * 0.82097f, b.top + b.height() * 0.18378f, b.left + b.width() * 0.82097f, b.top + b.height() * 0.41049f);
            outerPath.close();
            outerPath.moveTo(b.left + b.width() * 0.71835f,b.top + b.height() * 0.41049f);
            outerPath.cubicTo(b.left + b.width() * 0.71835f,b.top + b.height() * 0.24046f,b.left + b.width() * 0.58052f,b.top + b.height() * 0.10262f,b.left + b.width() * 0.41049f,b.top + b.height() * 0.10262f);
            outerPath.cubicTo(b.left + b.width() * 0.24046f,b.top + b.height() * 0.10262f,b.left + b.width() * 0.10262f,b.top + b.height() * 0.24046f,b.left + b.width() * 0.10262f,b.top + b.height() * 0.41049f);
            outerPath.cubicTo(b.left + b.width() * 0.10262f,b.top + b.height() * 0.58052f,b.left + b.width() * 0.24046f,b.top + b.height() * 0.71835f,b.left + b.width() * 0.41049f,b.top + b.height() * 0.71835f);
            outerPath.cubicTo(b.left + b.width() * 0.58052f,b.top + b.height() * 0.71835f,b.left + b.width() * 0.71835f,b.top + b.height() * 0.58052f,b.left + b.width() * 0.71835f,b.top + b.height() * 0.41049f);
            outerPath.close();

            // Resets the shared Paint before the ring's fill.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(grayColor);
            canvas.drawPath(outerPath, paint);

            RectF dotBounds = CacheForTaskIndicatorActionGoogle.dotBounds;
            // Box of the bar, from 0.64195 of the frame to its far corner. In the example, 20.35 *
            // 0.64195 = 13.064, minus 0.15 floors to 12, plus 0.65 and the origin 2 gives 14.65.
            // The far edge is floor(20.35 + 0.15) + 0.35 + 2 = 22.35, the frame's own right and
            // bottom.
            dotBounds.set(b.left + (float)Math.floor(b.width() * 0.64195f - 0.15f) + 0.65f,
                          b.top + (float)Math.floor(b.height() * 0.64195f - 0.15f) + 0.65f,
                          b.left + (float)Math.floor(b.width() * 1.00000f + 0.15f) + 0.35f,
                          b.top + (float)Math.floor(b.height() * 1.00000f + 0.15f) + 0.35f);

            Path highlightOutline = CacheForTaskIndicatorActionGoogle.highlightOutline;
            // Cleared because the holder keeps the bar's Path between calls.
            highlightOutline.reset();
            // The bar lies at 45 degrees. Its corners are (0.710, 0.642) and (0.642, 0.710) on the
            // ring side, and (1, 0.932) and (0.932, 1) at the frame corner, making it about 0.097
            // of the frame wide. Its inner corners lie about 0.379 from the ring's center, within
            // the ring band (0.308 to 0.410), so the bar and the ring join without a gap.
            highlightOutline.moveTo(b.left + b.width() * 0.71024f,b.top + b.height() * 0.64195f);
            highlightOutline.lineTo(b.left + b.width() * 1.00000f,b.top + b.height() * 0.93170f);
            highlightOutline.lineTo(b.left + b.width() * 0.93170f,b.top + b.height() * 1.00000f);
            highlightOutline.lineTo(b.left + b.width() * 0.64195f,b.top + b.height() * 0.71024f);
            highlightOutline.lineTo(b.left + b.width() * 0.71024f,b.top + b.height() * 0.64195f);
            highlightOutline.close();

            // A second reset with the same settings, so the bar's fill never depends on the
            // ring's.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(grayColor);
            canvas.drawPath(highlightOutline, paint);

        }

    }

    /**
     * Scratch objects for drawMessageIcon, overwritten on every call.
     */
    private static class CacheForTaskIndicatorActionMessage {
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static RectF clipBounds = new RectF();
        private static Path iconPath = new Path();
    }

    /**
     * Fills the outline of a rounded box with a pointed tail at its bottom center. It is built as
     * one Path with an outer and an inner contour in grayColor.
     */
    private static void drawMessageIcon(Canvas canvas, RectF bounds, boolean hasBadge) {
        Paint paint = CacheForTaskIndicatorActionMessage.paint;
        RectF maxBounds = CacheForTaskIndicatorActionMessage.bounds;
        // Inset one twelfth on three sides but extended further at the bottom. For a 24-pixel
        // target, left and top are 2 and right is 22, as in the other icons. For the bottom, 24 *
        // 0.97559 = 23.414, minus 0.21 floors to 23, plus 0.71 gives 23.71. The frame is therefore
        // 20 by 21.71.
        maxBounds.set(bounds.left + (float) Math.floor(bounds.width() * 0.0833300f + 0.5f), bounds.top + (float) Math.floor(bounds.height() * 0.0833300f + 0.5f), bounds.left + (float) Math.floor(bounds.width() * 0.9166700f + 0.5f), bounds.top + (float) Math.floor(bounds.height() * 0.975590f - 0.21f) + 0.71f);
        RectF resizedFrame = CacheForTaskIndicatorActionMessage.clipBounds;
        // Same origin, with width rounded by floor(w + 0.5) and height snapped by floor(h - 0.21)
        // + 0.71. In the example, 21.71 gives floor(21.5) + 0.71 = 21.71, which matches the frame.
        resizedFrame.set(maxBounds.left, maxBounds.top, maxBounds.left + (float) Math.floor(maxBounds.width() + 0.5f), maxBounds.top + (float) Math.floor(maxBounds.height() - 0.21f) + 0.71f);
        // Shape
        Path path = CacheForTaskIndicatorActionMessage.iconPath;
        // Reset so the previous call's outline is not filled a second time.
        path.reset();
        // Outer contour. It starts at the bottom-left corner (0.175, 0.841), goes up the left
        // side, across the top at y 0 and down the right side to 0.841. It then runs left along
        // the bottom, where the tail dips from x 0.65 to its tip at (0.5, 1) and rises again at
        // 0.35. On screen this runs clockwise.
        path.moveTo(maxBounds.left + 0.17507f * maxBounds.width(), maxBounds.top + 0.84056f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.12335f * maxBounds.width(), maxBounds.top + 0.84056f * maxBounds.height(), maxBounds.left + 0.11004f * maxBounds.width(), maxBounds.top + 0.83976f * maxBounds.height(), maxBounds.left + 0.08817f * maxBounds.width(), maxBounds.top + 0.83255f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.08900f * maxBounds.width(), maxBounds.top + 0.83292f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.04840f * maxBounds.width(), maxBounds.top + 0.81849f * maxBounds.height(), maxBounds.left + 0.02119f * maxBounds.width(), maxBounds.top + 0.79130f * maxBounds.height(), maxBounds.left + 0.00880f * maxBounds.width(), maxBounds.top + 0.75730f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.00093f * maxBounds.width(), maxBounds.top + 0.73259f * maxBounds.height(), maxBounds.left + 0.00000f * maxBounds.width(), maxBounds.top + 0.71874f * maxBounds.height(), maxBounds.left + 0.00000f * maxBounds.width(), maxBounds.top + 0.66894f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.00000f * maxBounds.width(), maxBounds.top + 0.17162f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.00000f * maxBounds.width(), maxBounds.top + 0.17162f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.00000f * maxBounds.width(), maxBounds.top + 0.12109f * maxBounds.height(), maxBounds.left + 0.00078f * maxBounds.width(), maxBounds.top + 0.10826f * maxBounds.height(), maxBounds.left + 0.00758f * maxBounds.width(), maxBounds.top + 0.08768f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.00739f * maxBounds.width(), maxBounds.top + 0.08788f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.02119f * maxBounds.width(), maxBounds.top + 0.04926f * maxBounds.height(), maxBounds.left + 0.04840f * maxBounds.width(), maxBounds.top + 0.02207f * maxBounds.height(), maxBounds.left + 0.08353f * maxBounds.width(), maxBounds.top + 0.00930f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.08867f * maxBounds.width(), maxBounds.top + 0.00765f * maxBounds.height(), maxBounds.left + 0.12741f * maxBounds.width(), maxBounds.top + 0.00000f * maxBounds.height(), maxBounds.left + 0.17507f * maxBounds.width(), maxBounds.top + 0.00000f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.17507f * maxBounds.width(), maxBounds.top + 0.00000f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.82493f * maxBounds.width(), maxBounds.top + 0.00000f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.87665f * maxBounds.width(), maxBounds.top + 0.00000f * maxBounds.height(), maxBounds.left + 0.88996f * maxBounds.width(), maxBounds.top + 0.00081f * maxBounds.height(), maxBounds.left + 0.91183f * maxBounds.width(), maxBounds.top + 0.00801f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.91100f * maxBounds.width(), maxBounds.top + 0.00765f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.95160f * maxBounds.width(), maxBounds.top + 0.02207f * maxBounds.height(), maxBounds.left + 0.97881f * maxBounds.width(), maxBounds.top + 0.04926f * maxBounds.height(), maxBounds.left + 0.99120f * maxBounds.width(), maxBounds.top + 0.08326f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.99271f * maxBounds.width(), maxBounds.top + 0.08793f * maxBounds.height(), maxBounds.left + 1.00000f * maxBounds.width(), maxBounds.top + 0.17162f * maxBounds.height(), maxBounds.left + 1.00000f * maxBounds.width(), maxBounds.top + 0.17162f * maxBounds.height());
        path.lineTo(maxBounds.left + 1.00000f * maxBounds.width(), maxBounds.top + 0.17162f * maxBounds.height());
        path.lineTo(maxBounds.left + 1.00000f * maxBounds.width(), maxBounds.top + 0.66894f * maxBounds.height());
        path.cubicTo(maxBounds.left + 1.00000f * maxBounds.width(), maxBounds.top + 0.71947f * maxBounds.height(), maxBounds.left + 0.99922f * maxBounds.width(), maxBounds.top + 0.73230f * maxBounds.height(), maxBounds.left + 0.99242f * maxBounds.width(), maxBounds.top + 0.75289f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.99261f * maxBounds.width(), maxBounds.top + 0.75268f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.97881f * maxBounds.width(), maxBounds.top + 0.79130f * maxBounds.height(), maxBounds.left + 0.95160f * maxBounds.width(), maxBounds.top + 0.81849f * maxBounds.height(), maxBounds.left + 0.91647f * maxBounds.width(), maxBounds.top + 0.83126f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.91133f * maxBounds.width(), maxBounds.top + 0.83291f * maxBounds.height(), maxBounds.left + 0.91133f * maxBounds.width(), maxBounds.top + 0.83291f * maxBounds.height(), maxBounds.left + 0.90829f * maxBounds.width(), maxBounds.top + 0.83377f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.88630f * maxBounds.width(), maxBounds.top + 0.83979f * maxBounds.height(), maxBounds.left + 0.87259f * maxBounds.width(), maxBounds.top + 0.84056f * maxBounds.height(), maxBounds.left + 0.82493f * maxBounds.width(), maxBounds.top + 0.84056f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.65000f * maxBounds.width(), maxBounds.top + 0.84056f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.68536f * maxBounds.width(), maxBounds.top + 0.82689f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.53536f * maxBounds.width(), maxBounds.top + 0.96698f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.50000f * maxBounds.width(), maxBounds.top + 1.00000f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.46464f * maxBounds.width(), maxBounds.top + 0.96698f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.31464f * maxBounds.width(), maxBounds.top + 0.82689f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.35000f * maxBounds.width(), maxBounds.top + 0.84056f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.17507f * maxBounds.width(), maxBounds.top + 0.84056f * maxBounds.height());
        path.close();
        // Inner contour: the same box shrunk to x 0.1 to 0.9 and y 0.093 to 0.747, with a notch at
        // the bottom reaching down into the tail to about y 0.901. It runs counterclockwise,
        // opposite to the outer contour, so only the band between them is filled. The band is 0.1
        // of the width at the sides and about 0.093 of the height at the top and bottom, roughly 2
        // pixels in the 24-pixel example.
        path.moveTo(maxBounds.left + 0.17507f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.35000f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.37071f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.38536f * maxBounds.width(), maxBounds.top + 0.76084f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.53536f * maxBounds.width(), maxBounds.top + 0.90094f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.46464f * maxBounds.width(), maxBounds.top + 0.90094f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.61464f * maxBounds.width(), maxBounds.top + 0.76084f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.62929f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.65000f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.82493f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.86209f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height(), maxBounds.left + 0.87094f * maxBounds.width(), maxBounds.top + 0.74667f * maxBounds.height(), maxBounds.left + 0.88014f * maxBounds.width(), maxBounds.top + 0.74415f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.88121f * maxBounds.width(), maxBounds.top + 0.74385f * maxBounds.height(), maxBounds.left + 0.88121f * maxBounds.width(), maxBounds.top + 0.74385f * maxBounds.height(), maxBounds.left + 0.88232f * maxBounds.width(), maxBounds.top + 0.74351f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.88740f * maxBounds.width(), maxBounds.top + 0.74161f * maxBounds.height(), maxBounds.left + 0.89352f * maxBounds.width(), maxBounds.top + 0.73549f * maxBounds.height(), maxBounds.left + 0.89654f * maxBounds.width(), maxBounds.top + 0.72721f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.89590f * maxBounds.width(), maxBounds.top + 0.72869f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.89944f * maxBounds.width(), maxBounds.top + 0.71755f * maxBounds.height(), maxBounds.left + 0.90000f * maxBounds.width(), maxBounds.top + 0.70834f * maxBounds.height(), maxBounds.left + 0.90000f * maxBounds.width(), maxBounds.top + 0.66894f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.90000f * maxBounds.width(), maxBounds.top + 0.17162f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.90000f * maxBounds.width(), maxBounds.top + 0.17162f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.90000f * maxBounds.width(), maxBounds.top + 0.13359f * maxBounds.height(), maxBounds.left + 0.89948f * maxBounds.width(), maxBounds.top + 0.12429f * maxBounds.height(), maxBounds.left + 0.89665f * maxBounds.width(), maxBounds.top + 0.11402f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.89631f * maxBounds.width(), maxBounds.top + 0.11279f * maxBounds.height(), maxBounds.left + 0.89631f * maxBounds.width(), maxBounds.top + 0.11279f * maxBounds.height(), maxBounds.left + 0.89592f * maxBounds.width(), maxBounds.top + 0.11154f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.89352f * maxBounds.width(), maxBounds.top + 0.10507f * maxBounds.height(), maxBounds.left + 0.88740f * maxBounds.width(), maxBounds.top + 0.09895f * maxBounds.height(), maxBounds.left + 0.88020f * maxBounds.width(), maxBounds.top + 0.09634f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.88252f * maxBounds.width(), maxBounds.top + 0.09722f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.87200f * maxBounds.width(), maxBounds.top + 0.09393f * maxBounds.height(), maxBounds.left + 0.86324f * maxBounds.width(), maxBounds.top + 0.09340f * maxBounds.height(), maxBounds.left + 0.82493f * maxBounds.width(), maxBounds.top + 0.09340f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.17507f * maxBounds.width(), maxBounds.top + 0.09340f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.17507f * maxBounds.width(), maxBounds.top + 0.09340f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.13791f * maxBounds.width(), maxBounds.top + 0.09340f * maxBounds.height(), maxBounds.left + 0.12906f * maxBounds.width(), maxBounds.top + 0.09389f * maxBounds.height(), maxBounds.left + 0.11986f * maxBounds.width(), maxBounds.top + 0.09642f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.11879f * maxBounds.width(), maxBounds.top + 0.09672f * maxBounds.height(), maxBounds.left + 0.11879f * maxBounds.width(), maxBounds.top + 0.09672f * maxBounds.height(), maxBounds.left + 0.11768f * maxBounds.width(), maxBounds.top + 0.09706f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.11260f * maxBounds.width(), maxBounds.top + 0.09895f * maxBounds.height(), maxBounds.left + 0.10648f * maxBounds.width(), maxBounds.top + 0.10507f * maxBounds.height(), maxBounds.left + 0.10346f * maxBounds.width(), maxBounds.top + 0.11335f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.10410f * maxBounds.width(), maxBounds.top + 0.11187f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.10056f * maxBounds.width(), maxBounds.top + 0.12301f * maxBounds.height(), maxBounds.left + 0.10000f * maxBounds.width(), maxBounds.top + 0.13222f * maxBounds.height(), maxBounds.left + 0.10000f * maxBounds.width(), maxBounds.top + 0.17162f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.10000f * maxBounds.width(), maxBounds.top + 0.17162f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.10000f * maxBounds.width(), maxBounds.top + 0.66894f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.10000f * maxBounds.width(), maxBounds.top + 0.70907f * maxBounds.height(), maxBounds.left + 0.10060f * maxBounds.width(), maxBounds.top + 0.71804f * maxBounds.height(), maxBounds.left + 0.10408f * maxBounds.width(), maxBounds.top + 0.72902f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.10648f * maxBounds.width(), maxBounds.top + 0.73549f * maxBounds.height(), maxBounds.left + 0.11260f * maxBounds.width(), maxBounds.top + 0.74161f * maxBounds.height(), maxBounds.left + 0.11980f * maxBounds.width(), maxBounds.top + 0.74423f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.11748f * maxBounds.width(), maxBounds.top + 0.74334f * maxBounds.height());
        path.cubicTo(maxBounds.left + 0.12800f * maxBounds.width(), maxBounds.top + 0.74664f * maxBounds.height(), maxBounds.left + 0.13676f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height(), maxBounds.left + 0.17507f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height());
        path.close();
        // A single fill covers both contours, so the shared Paint is prepared once.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(path, paint);
    }

    /**
     * Scratch objects for the three-argument drawIndicator: a frame, two disc paths with their
     * boxes, and the body outline with its box.
     */
    private static class CacheForTaskIndicatorActionVisit {

        private static Paint paint = new Paint();

        private static RectF bounds = new RectF();
        private static RectF clipBounds = new RectF();
        private static Path outline = new Path();

        private static RectF leftDotBounds = new RectF();
        private static Path highlightOutline = new Path();

        private static RectF highlightBounds = new RectF();
        private static Path outlinePath = new Path();

    }

    // /////////////////////////////////////////
    // DRAW INDIVIDUAL INDICATORS
    // METHODS
    // /////////////////////////////////////////

    private static void drawIndicator(Canvas canvas, RectF rect, boolean highlighted)
    {
        // Begins the three-argument overload of drawIndicator, which renderVisitBitmap reaches;
        // Java picks it over the four-argument version by argument count. In grayColor, it fills
        // two small discs side by side in the lower middle, plus a hollow body outline with two
        // solid blocks below it.
        Paint paint = CacheForTaskIndicatorActionVisit.paint;

        // The frame assigned just below is inset 1/24 on the left and right and 1/12 at the top
        // and bottom. Its left and right edges are snapped to half pixels and its top and bottom
        // rounded to whole pixels. For a 24-pixel target: 24 * 0.04167 = 1.00008 floors to 1,
        // giving 1.5 for left; 24 * 0.95833 = 22.99992 floors to 22, giving 22.5 for right; top
        // and bottom are 2 and 22. The frame is therefore 21 by 20.
        RectF bounds = CacheForTaskIndicatorActionVisit.bounds;

        // Frames
        bounds.set(rect.left + (float)Math.floor(rect.width() * 0.04167F) + 0.5F, rect.top + (float)Math.floor(rect.height() * 0.08333F + 0.5F), rect.left + (float)Math.floor(rect.width() * 0.95833F) + 0.5F, rect.top + (float)Math.floor(rect.height() * 0.91667F + 0.5F));

        RectF clipBounds = CacheForTaskIndicatorActionVisit.clipBounds;
        // Box around the right-hand disc, 0.636 to 0.773 across and 0.5 to 0.65 down. Its left and
        // top edges round with floor(x + 0.5), while its right and bottom snap to half pixels with
        // floor(x) + 0.5.
        clipBounds.set(bounds.left + (float)Math.floor(bounds.width() * 0.63636F + 0.5F), bounds.top + (float)Math.floor(bounds.height() * 0.5F + 0.5F), bounds.left + (float)Math.floor(bounds.width() * 0.77273F) + 0.5F, bounds.top + (float)Math.floor(bounds.height() * 0.65F) + 0.5F);

        Path outline = CacheForTaskIndicatorActionVisit.outline;
        // Reset so the disc is rebuilt rather than appended.
        outline.reset();
        // Right disc centered at (0.70455, 0.575), with radii of 0.06818 of the width and 0.075 of
        // the height. In the 21 by 20 example these are 1.43 and 1.5 pixels, so the disc is nearly
        // round. The contour starts at its bottom and runs through left, top and right.
        outline.moveTo(bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.65F);
        outline.cubicTo(bounds.left + bounds.width() * 0.66690F, bounds.top + bounds.height() * 0.65F, bounds.left + bounds.width() * 0.63636F, bounds.top + bounds.height() * 0.61641F, bounds.left + bounds.width() * 0.63636F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.63636F, bounds.top + bounds.height() * 0.53359F, bounds.left + bounds.width() * 0.66690F, bounds.top + bounds.height() * 0.5F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.5F);
        outline.cubicTo(bounds.left + bounds.width() * 0.74219F, bounds.top + bounds.height() * 0.5F, bounds.left + bounds.width() * 0.77273F, bounds.top + bounds.height() * 0.53359F, bounds.left + bounds.width() * 0.77273F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.77273F, bounds.top + bounds.height() * 0.61641F, bounds.left + bounds.width() * 0.74219F, bounds.top + bounds.height() * 0.65F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.65F);
        outline.close();
        outline.moveTo(bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.70454F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.57499F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.57501F, bounds.left + bounds.width() * 0.70454F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.70456F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.57501F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.57499F, bounds.left + bounds.width() * 0.70456F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.575F);
        outline.close();

        // Resets the shared Paint before the first disc's fill.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);

        canvas.drawPath(outline, paint);

        RectF leftDotBounds = CacheForTaskIndicatorActionVisit.leftDotBounds;
        // Box around the left disc, 0.227 to 0.364 across and 0.5 to 0.65 down, rounded with the
        // same mix of floor(x + 0.5) and floor(x) + 0.5 as the right disc's box, but with the two
        // styles swapped between left and right.
        leftDotBounds.set(bounds.left + (float)Math.floor(bounds.width() * 0.22727F) + 0.5F, bounds.top + (float)Math.floor(bounds.height() * 0.5F + 0.5F), bounds.left + (float)Math.floor(bounds.width() * 0.36364F + 0.5F), bounds.top + (float)Math.floor(bounds.height() * 0.65F) + 0.5F);

        Path highlightOutline = CacheForTaskIndicatorActionVisit.highlightOutline;
        highlightOutline.reset();
        // Left disc, the mirror image of the right one: its center x of 0.29545 is 1 - 0.70455,
        // and it has the same radii and the same center y of 0.575.
        highlightOutline.moveTo(bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.65F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.25781F, bounds.top + bounds.height() * 0.65F, bounds.left + bounds.width() * 0.22727F, bounds.top + bounds.height() * 0.61641F, bounds.left + bounds.width() * 0.22727F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.22727F, bounds.top + bounds.height() * 0.53359F, bounds.left + bounds.width() * 0.25781F, bounds.top + bounds.height() * 0.5F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.5F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.3331F, bounds.top + bounds.height() * 0.5F, bounds.left + bounds.width() * 0.36364F, bounds.top + bounds.height() * 0.53359F, bounds.left + bounds.width() * 0.36364F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.36364F, bounds.top + bounds.height() * 0.61641F, bounds.left + bounds.width() * 0.3331F, bounds.top + bounds.height() * 0.65F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.65F);
        highlightOutline.close();
        highlightOutline.moveTo(bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.29544F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.57499F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.57501F, bounds.left + bounds.width() * 0.29544F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.29546F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.57501F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.57499F, bounds.left + bounds.width() * 0.29546F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.close();

        // Reset again so that the second disc's fill stands on its own.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);

        canvas.drawPath(highlightOutline, paint);

        RectF highlightBounds = CacheForTaskIndicatorActionVisit.highlightBounds;
        // The full frame with its size rounded by floor(x + 0.5), 21 by 20 in the example, serving
        // as the box for the outline that follows. The right edge is written as the rounded width
        // plus left, which is the same sum in the other order.
        highlightBounds.set(bounds.left, bounds.top, (float)Math.floor(bounds.width() + 0.5F) + bounds.left, bounds.top + (float)Math.floor(bounds.height() + 0.5F));

        Path outlinePath = CacheForTaskIndicatorActionVisit.outlinePath;

        // Cleared so the outline and the four blocks are the only contours in the Path.
        outlinePath.reset();
        // Inner contour of the body outline. It starts at (0.689, 0.112) near the top right, runs
        // left along the top to 0.311 and down a slanting left side to about y 0.833. It then
        // follows a bottom edge at 0.778 that juts out to x 0.045 and 0.955, and climbs back up
        // the right side. On screen it winds counterclockwise.
        outlinePath.moveTo(bounds.left + bounds.width() * 0.68939F, bounds.top + bounds.height() * 0.11164F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.66922F, bounds.top + bounds.height() * 0.11164F, bounds.left + bounds.width() * 0.67416F, bounds.top + bounds.height() * 0.11165F, bounds.left + bounds.width() * 0.58096F, bounds.top + bounds.height() * 0.11134F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.53988F, bounds.top + bounds.height() * 0.1112F, bounds.left + bounds.width() * 0.51012F, bounds.top + bounds.height() * 0.11112F, bounds.left + bounds.width() * 0.48031F, bounds.top + bounds.height() * 0.11108F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.40774F, bounds.top + bounds.height() * 0.11097F, bounds.left + bounds.width() * 0.35171F, bounds.top + bounds.height() * 0.11112F, bounds.left + bounds.width() * 0.31107F, bounds.top + bounds.height() * 0.11163F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.30928F, bounds.top + bounds.height() * 0.11164F, bounds.left + bounds.width() * 0.28234F, bounds.top + bounds.height() * 0.14581F, bounds.left + bounds.width() * 0.25177F, bounds.top + bounds.height() * 0.20361F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.23668F, bounds.top + bounds.height() * 0.23214F, bounds.left + bounds.width() * 0.22068F, bounds.top + bounds.height() * 0.26551F, bounds.left + bounds.width() * 0.20398F, bounds.top + bounds.height() * 0.30292F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.17169F, bounds.top + bounds.height() * 0.37526F, bounds.left + bounds.width() * 0.11063F, bounds.top + bounds.height() * 0.52973F, bounds.left + bounds.width() * 0.11347F, bounds.top + bounds.height() * 0.52379F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.10725F, bounds.top + bounds.height() * 0.53678F, bounds.left + bounds.width() * 0.10005F, bounds.top + bounds.height() * 0.59085F, bounds.left + bounds.width() * 0.09587F, bounds.top + bounds.height() * 0.66283F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.09371F, bounds.top + bounds.height() * 0.70004F, bounds.left + bounds.width() * 0.09231F, bounds.top + bounds.height() * 0.74011F, bounds.left + bounds.width() * 0.09153F, bounds.top + bounds.height() * 0.7802F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.09106F, bounds.top + bounds.height() * 0.80428F, bounds.left + bounds.width() * 0.09091F, bounds.top + bounds.height() * 0.82294F, bounds.left + bounds.width() * 0.09091F, bounds.top + bounds.height() * 0.83343F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.04545F, bounds.top + bounds.height() * 0.77791F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.12121F, bounds.top + bounds.height() * 0.77791F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.87879F, bounds.top + bounds.height() * 0.77791F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.95455F, bounds.top + bounds.height() * 0.77791F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.90909F, bounds.top + bounds.height() * 0.83343F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.90909F, bounds.top + bounds.height() * 0.82007F, bounds.left + bounds.width() * 0.90858F, bounds.top + bounds.height() * 0.79594F, bounds.left + bounds.width() * 0.90705F, bounds.top + bounds.height() * 0.76472F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.9045F, bounds.top + bounds.height() * 0.71272F, bounds.left + bounds.width() * 0.8999F, bounds.top + bounds.height() * 0.66079F, bounds.left + bounds.width() * 0.89283F, bounds.top + bounds.height() * 0.61276F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.88309F, bounds.top + bounds.height() * 0.54669F, bounds.left + bounds.width() * 0.8694F, bounds.top + bounds.height() * 0.49395F, bounds.left + bounds.width() * 0.85249F, bounds.top + bounds.height() * 0.46082F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.84525F, bounds.top + bounds.height() * 0.44133F, bounds.left + bounds.width() * 0.83827F, bounds.top + bounds.height() * 0.42138F, bounds.left + bounds.width() * 0.82877F, bounds.top + bounds.height() * 0.39562F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.81291F, bounds.top + bounds.height() * 0.35268F, bounds.left + bounds.width() * 0.79592F, bounds.top + bounds.height() * 0.30975F, bounds.left + bounds.width() * 0.77852F, bounds.top + bounds.height() * 0.2699F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.75989F, bounds.top + bounds.height() * 0.22719F, bounds.left + bounds.width() * 0.74194F, bounds.top + bounds.height() * 0.19068F, bounds.left + bounds.width() * 0.72537F, bounds.top + bounds.height() * 0.16255F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.70548F, bounds.top + bounds.height() * 0.12878F, bounds.left + bounds.width() * 0.68932F, bounds.top + bounds.height() * 0.11164F, bounds.left + bounds.width() * 0.68939F, bounds.top + bounds.height() * 0.11164F);
        outlinePath.close();
        // Outer contour, clockwise: it starts at (0.689, 0.0006) at the top, runs down the right
        // side to (1, 0.833), along a flat bottom at 0.889 and up the left side to the top again.
        // Because it winds opposite to the inner contour, the outline is hollow. The band is 0.111
        // of the height at the top and at the bottom (0.778 to 0.889), and about 0.09 of the width
        // at the sides.
        outlinePath.moveTo(bounds.left + bounds.width() * 0.68939F, bounds.top + bounds.height() * 0.00059F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.72955F, bounds.top + bounds.height() * 0.00059F, bounds.left + bounds.width() * 0.76265F, bounds.top + bounds.height() * 0.03569F, bounds.left + bounds.width() * 0.79917F, bounds.top + bounds.height() * 0.09771F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.81844F, bounds.top + bounds.height() * 0.13043F, bounds.left + bounds.width() * 0.83836F, bounds.top + bounds.height() * 0.17094F, bounds.left + bounds.width() * 0.85875F, bounds.top + bounds.height() * 0.21766F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.87718F, bounds.top + bounds.height() * 0.25991F, bounds.left + bounds.width() * 0.89502F, bounds.top + bounds.height() * 0.30496F, bounds.left + bounds.width() * 0.91164F, bounds.top + bounds.height() * 0.34998F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.92161F, bounds.top + bounds.height() * 0.377F, bounds.left + bounds.width() * 0.929F, bounds.top + bounds.height() * 0.39811F, bounds.left + bounds.width() * 0.93312F, bounds.top + bounds.height() * 0.4104F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.95387F, bounds.top + bounds.height() * 0.44955F, bounds.left + bounds.width() * 0.9707F, bounds.top + bounds.height() * 0.51436F, bounds.left + bounds.width() * 0.9823F, bounds.top + bounds.height() * 0.59309F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.99008F, bounds.top + bounds.height() * 0.64591F, bounds.left + bounds.width() * 0.99504F, bounds.top + bounds.height() * 0.70203F, bounds.left + bounds.width() * 0.9978F, bounds.top + bounds.height() * 0.75807F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.99945F, bounds.top + bounds.height() * 0.79168F, bounds.left + bounds.width(), bounds.top + bounds.height() * 0.81798F, bounds.left + bounds.width(), bounds.top + bounds.height() * 0.83343F);
        outlinePath.lineTo(bounds.left + bounds.width(), bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.95455F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.87879F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.12121F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.04545F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left, bounds.top + bounds.height() * 0.83343F);
        outlinePath.cubicTo(bounds.left, bounds.top + bounds.height() * 0.82211F, bounds.left + bounds.width() * 0.00016F, bounds.top + bounds.height() * 0.80259F, bounds.left + bounds.width() * 0.00065F, bounds.top + bounds.height() * 0.77758F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.00146F, bounds.top + bounds.height() * 0.73586F, bounds.left + bounds.width() * 0.00291F, bounds.top + bounds.height() * 0.69412F, bounds.left + bounds.width() * 0.00519F, bounds.top + bounds.height() * 0.65497F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.01051F, bounds.top + bounds.height() * 0.5634F, bounds.left + bounds.width() * 0.01872F, bounds.top + bounds.height() * 0.5017F, bounds.left + bounds.width() * 0.03501F, bounds.top + bounds.height() * 0.4677F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.02991F, bounds.top + bounds.height() * 0.47834F, bounds.left + bounds.width() * 0.09015F, bounds.top + bounds.height() * 0.32595F, bounds.left + bounds.width() * 0.12417F, bounds.top + bounds.height() * 0.24975F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.14187F, bounds.top + bounds.height() * 0.2101F, bounds.left + bounds.width() * 0.15897F, bounds.top + bounds.height() * 0.17443F, bounds.left + bounds.width() * 0.17541F, bounds.top + bounds.height() * 0.14335F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.22469F, bounds.top + bounds.height() * 0.05018F, bounds.left + bounds.width() * 0.26378F, bounds.top + bounds.height() * 0.00059F, bounds.left + bounds.width() * 0.31061F, bounds.top + bounds.height() * 0.00059F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.35121F, bounds.top + bounds.height() * 8.0E-5F, bounds.left + bounds.width() * 0.40753F, bounds.top + bounds.height() * -8.0E-5F, bounds.left + bounds.width() * 0.48042F, bounds.top + bounds.height() * 3.0E-5F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.51028F, bounds.top + bounds.height() * 8.0E-5F, bounds.left + bounds.width() * 0.54009F, bounds.top + bounds.height() * 0.00016F, bounds.left + bounds.width() * 0.58121F, bounds.top + bounds.height() * 0.0003F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.67421F, bounds.top + bounds.height() * 0.00061F, bounds.left + bounds.width() * 0.66935F, bounds.top + bounds.height() * 0.00059F, bounds.left + bounds.width() * 0.68939F, bounds.top + bounds.height() * 0.00059F);
        outlinePath.close();
        // Four rectangles under the outline, each spanning y 0.889 to 1. Two sit on the left, at x
        // 0.076 to 0.167 and 0.152 to 0.242, and two on the right, at 0.758 to 0.848 and 0.833 to
        // 0.924. Each is traced clockwise like the outer contour, so where a pair overlaps the
        // winding adds to 2, which the non-zero rule still fills. The result is one block from
        // 0.076 to 0.242 and one from 0.758 to 0.924.
        outlinePath.moveTo(bounds.left + bounds.width() * 0.16667F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.16667F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.07576F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.07576F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.16667F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.close();
        outlinePath.moveTo(bounds.left + bounds.width() * 0.92424F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.92424F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.83333F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.83333F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.92424F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.close();
        outlinePath.moveTo(bounds.left + bounds.width() * 0.24242F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.24242F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.15152F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.15152F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.24242F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.close();
        outlinePath.moveTo(bounds.left + bounds.width() * 0.84848F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.84848F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.75758F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.75758F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.84848F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.close();

        // One fill draws the outline and all four blocks, since they share one Path.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);

        canvas.drawPath(outlinePath, paint);
    }

    /**
     * Scratch objects for drawImageIndicator, one box and one Path per shape, rewritten on every
     * call.
     */
    private static class CacheForTaskIndicatorImage {
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static RectF clipBounds = new RectF();
        private static Path framePath = new Path();
        private static RectF checkRect = new RectF();
        private static Path checkPath = new Path();
        private static RectF highlightBounds = new RectF();
        private static Path penPath = new Path();
        private static RectF detailBounds = new RectF();
        private static Path detailOutline = new Path();
    }

    /**
     * Scratch objects for drawLocationIndicator, rewritten on every call.
     */
    private static class CacheForTaskIndicatorLocation {
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static RectF clipBounds = new RectF();
        private static Path outline = new Path();
        private static RectF holeRect = new RectF();
        private static Path highlightOutline = new Path();
    }

    //region Drawing Helpers

    private static void drawImageIndicator(Canvas canvas, RectF targetFrame, boolean resizing)
    {
        // Begins drawImageIndicator, which fills four gray shapes: a rounded-square frame outline,
        // two bent bands in the lower part and a small ring in the upper right. Every coordinate
        // is a fraction of a frame inset by about 0.092 of targetFrame on each side.
        Paint paint = CacheForTaskIndicatorImage.paint;
        RectF boundsRect = CacheForTaskIndicatorImage.bounds;
        // For a 24-pixel target: 24 * 0.09167 = 2.2, plus 0.4 floors to 2, plus 0.1 gives 2.1. For
        // the far edges, 24 * 0.90833 = 21.8, minus 0.4 floors to 21, plus 0.9 gives 21.9. The
        // result is a 19.8-pixel square whose edges sit at tenths of a pixel.
        boundsRect.set(
                targetFrame.left + (float)Math.floor(0.09167f * targetFrame.width() + 0.4f) + 0.1f,
                targetFrame.top + (float)Math.floor(0.09167f * targetFrame.height() + 0.4f) + 0.1f,
                targetFrame.left + (float)Math.floor(0.90833f * targetFrame.width() - 0.4f) + 0.9f,
                targetFrame.top + (float)Math.floor(0.90833f * targetFrame.height() - 0.4f) + 0.9f);
        RectF clipBounds = CacheForTaskIndicatorImage.clipBounds;
        // Same origin as the frame, with its size snapped by floor(x - 0.3) + 0.8. A size of 19.8
        // gives floor(19.5) + 0.8 = 19.8, so in the example this equals the frame.
        clipBounds.set(
                boundsRect.left,
                boundsRect.top,
                boundsRect.left + (float)Math.floor(boundsRect.width() - 0.3f) + 0.8f,
                boundsRect.top + (float)Math.floor(boundsRect.height() - 0.3f) + 0.8f);
        //// Image Drawing
        {
            Path image110NormalPath = CacheForTaskIndicatorImage.framePath;
            // Reset because the frame's Path persists in the holder across calls.
            image110NormalPath.reset();
            // Inner contour of the frame outline: a square from 0.092 to 0.908 with corners of
            // radius 0.153. It starts low on the left side and runs down, right, up and left,
            // which is counterclockwise on screen.
            image110NormalPath.moveTo(boundsRect.left + 0.09184f * boundsRect.width(),  boundsRect.top + 0.75510f * boundsRect.height());
            image110NormalPath.cubicTo(boundsRect.left + 0.09184f * boundsRect.width(), boundsRect.top + 0.83964f * boundsRect.height(), boundsRect.left + 0.16036f * boundsRect.width(), boundsRect.top + 0.90816f * boundsRect.height(), boundsRect.left + 0.24490f * boundsRect.width(), boundsRect.top + 0.90816f * boundsRect.height());
            image110NormalPath.lineTo(boundsRect.left + 0.75510f * boundsRect.width(), boundsRect.top + 0.90816f * boundsRect.height());
            image110NormalPath.cubicTo(boundsRect.left + 0.83964f * boundsRect.width(), boundsRect.top + 0.90816f * boundsRect.height(), boundsRect.left + 0.90816f * boundsRect.width(), boundsRect.top + 0.83964f * boundsRect.height(), boundsRect.left + 0.90816f * boundsRect.width(), boundsRect.top + 0.75510f * boundsRect.height());
            image110NormalPath.lineTo(boundsRect.left + 0.90816f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            image110NormalPath.cubicTo(boundsRect.left + 0.90816f * boundsRect.width(), boundsRect.top + 0.16036f * boundsRect.height(), boundsRect.left + 0.83964f * boundsRect.width(), boundsRect.top + 0.09184f * boundsRect.height(), boundsRect.left + 0.75510f * boundsRect.width(), boundsRect.top + 0.09184f * boundsRect.height());
            image110NormalPath.lineTo(boundsRect.left + 0.24490f * boundsRect.width(), boundsRect.top + 0.09184f * boundsRect.height());
            image110NormalPath.cubicTo(boundsRect.left + 0.16036f * boundsRect.width(), boundsRect.top + 0.09184f * boundsRect.height(), boundsRect.left + 0.09184f * boundsRect.width(), boundsRect.top + 0.16036f * boundsRect.height(), boundsRect.left + 0.09184f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            image110NormalPath.lineTo(boundsRect.left + 0.09184f * boundsRect.width(), boundsRect.top + 0.75510f * boundsRect.height());
            image110NormalPath.close();
            // Outer contour: the full frame with corners of radius 0.245, traced clockwise, up the
            // left side first. Because it winds opposite to the inner contour, the outline is a
            // band 0.092 of the frame thick, about 1.8 pixels in the 19.8-pixel example.
            image110NormalPath.moveTo(boundsRect.left, boundsRect.top + 0.75510f * boundsRect.height());
            image110NormalPath.lineTo(boundsRect.left, boundsRect.top + 0.24490f * boundsRect.height());
            image110NormalPath.cubicTo(boundsRect.left, boundsRect.top + 0.10401f * boundsRect.height(), boundsRect.left + 0.10401f * boundsRect.width(), boundsRect.top, boundsRect.left + 0.24490f * boundsRect.width(), boundsRect.top);
            image110NormalPath.lineTo(boundsRect.left + 0.75510f * boundsRect.width(), boundsRect.top);
            image110NormalPath.cubicTo(boundsRect.left + 0.89599f * boundsRect.width(), boundsRect.top, boundsRect.left + boundsRect.width(), boundsRect.top + 0.10401f * boundsRect.height(), boundsRect.left + boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            image110NormalPath.lineTo(boundsRect.left + boundsRect.width(), boundsRect.top + 0.75510f * boundsRect.height());
            image110NormalPath.cubicTo(boundsRect.left + boundsRect.width(), boundsRect.top + 0.89599f * boundsRect.height(), boundsRect.left + 0.89599f * boundsRect.width(), boundsRect.top + boundsRect.height(), boundsRect.left + 0.75510f * boundsRect.width(), boundsRect.top + boundsRect.height());
            image110NormalPath.lineTo(boundsRect.left + 0.24490f * boundsRect.width(), boundsRect.top + boundsRect.height());
            image110NormalPath.cubicTo(boundsRect.left + 0.10401f * boundsRect.width(), boundsRect.top + boundsRect.height(), boundsRect.left, boundsRect.top + 0.89599f * boundsRect.height(), boundsRect.left, boundsRect.top + 0.75510f * boundsRect.height());
            image110NormalPath.close();
            // Resets the shared Paint before the outline's fill.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(grayColor);
            canvas.drawPath(image110NormalPath, paint);
        }

        //// Check Drawing
        {
            RectF checkRect = CacheForTaskIndicatorImage.checkRect;
            // Box of the first band, 0.003 to 0.793 across and 0.324 to 0.990 down, with each edge
            // snapped to its own fractional pixel offset.
            checkRect.set(
                    boundsRect.left + (float)Math.floor( 0.00274f * boundsRect.width() + 0.47f) + 0.03f,
                    boundsRect.top + (float)Math.floor( 0.32375f * boundsRect.height() + 0.33f) + 0.17f,
                    boundsRect.left + (float)Math.floor( 0.79283f * boundsRect.width() - 0.27f) + 0.77f,
                    boundsRect.top + (float)Math.floor( 0.98980f * boundsRect.height() - 0.2f) + 0.7f
            );
            Path checkPath = CacheForTaskIndicatorImage.checkPath;
            // Cleared so the band is not appended to the previous call's band.
            checkPath.reset();
            // First band, one closed contour with rounded joints. It rises from the left edge at
            // about y 0.51 to a peak near (0.24, 0.33) and falls to the lower right near (0.79,
            // 0.93), about 0.1 of the frame thick. It overlaps the lower part of the frame
            // outline, but both are opaque grayColor, so the overlap cannot be seen.
            checkPath.moveTo(boundsRect.left + 0.00685f * boundsRect.width(), boundsRect.top + 0.51295f * boundsRect.height());
            checkPath.lineTo(boundsRect.left + 0.20444f * boundsRect.width(), boundsRect.top + 0.33669f * boundsRect.height());
            checkPath.cubicTo(boundsRect.left + 0.22560f * boundsRect.width(), boundsRect.top + 0.31782f * boundsRect.height(), boundsRect.left + 0.25809f * boundsRect.width(), boundsRect.top + 0.31982f * boundsRect.height(), boundsRect.left + 0.27678f * boundsRect.width(), boundsRect.top + 0.34115f * boundsRect.height());
            checkPath.lineTo(boundsRect.left + 0.78884f * boundsRect.width(), boundsRect.top + 0.92556f * boundsRect.height());
            checkPath.cubicTo(boundsRect.left + 0.80741f * boundsRect.width(), boundsRect.top + 0.94675f * boundsRect.height(), boundsRect.left + 0.75510f * boundsRect.width(), boundsRect.top + 0.95918f * boundsRect.height(), boundsRect.left + 0.75510f * boundsRect.width(), boundsRect.top + 0.95918f * boundsRect.height());
            checkPath.lineTo(boundsRect.left + 0.70408f * boundsRect.width(), boundsRect.top + 0.98980f * boundsRect.height());
            checkPath.lineTo(boundsRect.left + 0.23345f * boundsRect.width(), boundsRect.top + 0.44694f * boundsRect.height());
            checkPath.lineTo(boundsRect.left + 0.07478f * boundsRect.width(), boundsRect.top + 0.58909f * boundsRect.height());
            checkPath.cubicTo(boundsRect.left + 0.05375f * boundsRect.width(), boundsRect.top + 0.60785f * boundsRect.height(), boundsRect.left + 0.00274f * boundsRect.width(), boundsRect.top + 0.58498f * boundsRect.height(), boundsRect.left + 0.00274f * boundsRect.width(), boundsRect.top + 0.58498f * boundsRect.height());
            checkPath.lineTo(boundsRect.left + 0.00685f * boundsRect.width(), boundsRect.top + 0.51295f * boundsRect.height());
            checkPath.close();
            // Each block prepares the shared Paint itself rather than relying on the previous
            // block.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(grayColor);
            canvas.drawPath(checkPath, paint);
        }

        //// Highlight Drawing
        {
            RectF highlightBounds = CacheForTaskIndicatorImage.highlightBounds;
            // Box of the second band, 0.532 to 0.992 across and 0.502 to 0.866 down, snapped per
            // edge.
            highlightBounds.set(
                    boundsRect.left + (float)Math.floor(0.53246f * boundsRect.width() + 0.28f) + 0.22f,
                    boundsRect.top  + (float)Math.floor(0.50150f * boundsRect.height() - 0.41f) + 0.91f,
                    boundsRect.left + (float)Math.floor(0.99165f * boundsRect.width() - 0.22f) + 0.72f,
                    boundsRect.top  + (float)Math.floor(0.86612f * boundsRect.height() + 0.01f) + 0.49f
                    );
            Path highlightPath = CacheForTaskIndicatorImage.penPath;
            highlightPath.reset();
            // Second, smaller band. It rises to a rounded peak near (0.73, 0.51) and has rounded
            // ends near (0.57, 0.76) and (0.94, 0.85); the contour starts at its lower-right end.
            highlightPath.moveTo(boundsRect.left + 0.90102f * boundsRect.width(), boundsRect.top + 0.84725f * boundsRect.height());
            highlightPath.lineTo(boundsRect.left + 0.68791f * boundsRect.width(), boundsRect.top + 0.58467f * boundsRect.height());
            highlightPath.lineTo(boundsRect.left + 0.76878f * boundsRect.width(), boundsRect.top + 0.58254f * boundsRect.height());
            highlightPath.lineTo(boundsRect.left + 0.62474f * boundsRect.width(), boundsRect.top + 0.78048f * boundsRect.height());
            highlightPath.cubicTo(boundsRect.left + 0.60816f * boundsRect.width(), boundsRect.top + 0.80327f * boundsRect.height(), boundsRect.left + 0.57625f * boundsRect.width(), boundsRect.top + 0.80830f * boundsRect.height(), boundsRect.left + 0.55347f * boundsRect.width(), boundsRect.top + 0.79172f * boundsRect.height());
            highlightPath.cubicTo(boundsRect.left + 0.53068f * boundsRect.width(), boundsRect.top + 0.77514f * boundsRect.height(), boundsRect.left + 0.52565f * boundsRect.width(), boundsRect.top + 0.74323f * boundsRect.height(), boundsRect.left + 0.54223f * boundsRect.width(), boundsRect.top + 0.72045f * boundsRect.height());
            highlightPath.lineTo(boundsRect.left + 0.68627f * boundsRect.width(), boundsRect.top + 0.52250f * boundsRect.height());
            highlightPath.cubicTo(boundsRect.left + 0.70598f * boundsRect.width(), boundsRect.top + 0.49540f * boundsRect.height(), boundsRect.left + 0.74602f * boundsRect.width(), boundsRect.top + 0.49435f * boundsRect.height(), boundsRect.left + 0.76714f * boundsRect.width(), boundsRect.top + 0.52037f * boundsRect.height());
            highlightPath.lineTo(boundsRect.left + 0.98025f * boundsRect.width(), boundsRect.top + 0.78295f * boundsRect.height());
            highlightPath.cubicTo(boundsRect.left + 0.99800f * boundsRect.width(), boundsRect.top + 0.80483f * boundsRect.height(), boundsRect.left + 0.99466f * boundsRect.width(), boundsRect.top + 0.83696f * boundsRect.height(), boundsRect.left + 0.97278f * boundsRect.width(), boundsRect.top + 0.85471f * boundsRect.height());
            highlightPath.cubicTo(boundsRect.left + 0.95090f * boundsRect.width(), boundsRect.top + 0.87247f * boundsRect.height(), boundsRect.left + 0.91877f * boundsRect.width(), boundsRect.top + 0.86913f * boundsRect.height(), boundsRect.left + 0.90102f * boundsRect.width(), boundsRect.top + 0.84725f * boundsRect.height());
            highlightPath.close();

            // Reset before the second band's fill.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(grayColor);
            canvas.drawPath(highlightPath, paint);
        }

        //// Detail Drawing
        {
            RectF detailBounds = CacheForTaskIndicatorImage.detailBounds;
            // Box of the small ring, 0.602 to 0.806 across and 0.143 to 0.347 down. Horizontal
            // edges are snapped by floor(x - 0.4) + 0.9 and vertical ones by floor(y + 0.1) + 0.4.
            detailBounds.set(
                    boundsRect.left + (float)Math.floor(0.60204f * boundsRect.width() - 0.4f) + 0.9f,
                    boundsRect.top  + (float)Math.floor(0.14286f * boundsRect.height() + 0.1f) + 0.4f,
                    boundsRect.left + (float)Math.floor(0.80612f * boundsRect.width() - 0.4f) + 0.9f,
                    boundsRect.top  + (float)Math.floor(0.34694f * boundsRect.height() + 0.1f) + 0.4f
                    );
            Path detailOutline = CacheForTaskIndicatorImage.detailOutline;
            detailOutline.reset();
            // Small ring centered at (0.704, 0.245), with an outer radius of 0.102 and an inner
            // radius of 0.034. The outer contour runs right, bottom, left, top and the inner one
            // right, top, left, bottom, so the center stays empty. The radii are about 2 and 0.7
            // pixels in the 19.8-pixel example.
            detailOutline.moveTo(boundsRect.left + 0.80612f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.80612f * boundsRect.width(), boundsRect.top + 0.30125f * boundsRect.height(), boundsRect.left + 0.76044f * boundsRect.width(), boundsRect.top + 0.34694f * boundsRect.height(), boundsRect.left + 0.70408f * boundsRect.width(), boundsRect.top + 0.34694f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.64773f * boundsRect.width(), boundsRect.top + 0.34694f * boundsRect.height(), boundsRect.left + 0.60204f * boundsRect.width(), boundsRect.top + 0.30125f * boundsRect.height(), boundsRect.left + 0.60204f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.60204f * boundsRect.width(), boundsRect.top + 0.18854f * boundsRect.height(), boundsRect.left + 0.64773f * boundsRect.width(), boundsRect.top + 0.14286f * boundsRect.height(), boundsRect.left + 0.70408f * boundsRect.width(), boundsRect.top + 0.14286f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.76044f * boundsRect.width(), boundsRect.top + 0.14286f * boundsRect.height(), boundsRect.left + 0.80612f * boundsRect.width(), boundsRect.top + 0.18854f * boundsRect.height(), boundsRect.left + 0.80612f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.close();
            detailOutline.moveTo(boundsRect.left + 0.73810f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.73810f * boundsRect.width(), boundsRect.top + 0.22611f * boundsRect.height(), boundsRect.left + 0.72287f * boundsRect.width(), boundsRect.top + 0.21088f * boundsRect.height(), boundsRect.left + 0.70408f * boundsRect.width(), boundsRect.top + 0.21088f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.68530f * boundsRect.width(), boundsRect.top + 0.21088f * boundsRect.height(), boundsRect.left + 0.67007f * boundsRect.width(), boundsRect.top + 0.22611f * boundsRect.height(), boundsRect.left + 0.67007f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.67007f * boundsRect.width(), boundsRect.top + 0.26368f * boundsRect.height(), boundsRect.left + 0.68530f * boundsRect.width(), boundsRect.top + 0.27891f * boundsRect.height(), boundsRect.left + 0.70408f * boundsRect.width(), boundsRect.top + 0.27891f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.72287f * boundsRect.width(), boundsRect.top + 0.27891f * boundsRect.height(), boundsRect.left + 0.73810f * boundsRect.width(), boundsRect.top + 0.26368f * boundsRect.height(), boundsRect.left + 0.73810f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.close();
            // Last reset of the method, before the ring's fill.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(grayColor);
            canvas.drawPath(detailOutline, paint);
        }
    }

    /**
     * Fills a pin-shaped outline, a rounded head narrowing to a point at the bottom center, and a
     * small ring inside the head, both in grayColor. The frame is inset one sixth horizontally and
     * one twelfth vertically, so it is taller than it is wide.
     */
    private static void drawLocationIndicator(Canvas canvas, RectF targetFrame, boolean resizing)
    {
        Paint paint = CacheForTaskIndicatorLocation.paint;
        RectF boundsRect = CacheForTaskIndicatorLocation.bounds;

        // For a 24-pixel target: 24 * 0.16667 = 4.00008, plus 0.5 floors to 4, and 24 * 0.83333 =
        // 19.99992, plus 0.5 floors to 20. Top and bottom are 2 and 22, so boundsRect is (4, 2,
        // 20, 22), 16 by 20.
        boundsRect.set(
                targetFrame.left + (float)Math.floor(0.16667f * targetFrame.width() + 0.5f),
                targetFrame.top + (float)Math.floor(0.08333f * targetFrame.height() + 0.5f),
                targetFrame.left + (float)Math.floor(0.83333f * targetFrame.width() + 0.5f),
                targetFrame.top + (float)Math.floor(0.91667f * targetFrame.height() + 0.5f)
        );
        RectF clipBounds = CacheForTaskIndicatorLocation.clipBounds;
        // Same origin, with the size rounded by floor(x + 0.5); equal to boundsRect in the 16 by
        // 20 example.
        clipBounds.set(
                boundsRect.left,
                boundsRect.top,
                boundsRect.left + (float)Math.floor(boundsRect.width() + 0.5f),
                boundsRect.top + (float)Math.floor(boundsRect.height() + 0.5f)
        );
        //// Location Drawing
        {
            Path locationNormalPath = CacheForTaskIndicatorLocation.outline;
            // Reset so the pin's contours do not accumulate across calls.
            locationNormalPath.reset();
            // Inner contour. It starts at the top of the head (0.5, 0.1) and runs down the left
            // side, where the curve turns into a straight line at about y 0.55, toward the bottom
            // near y 0.919. There it crosses to the right side and climbs back up. It winds
            // counterclockwise on screen.
            locationNormalPath.moveTo(boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top + 0.10000f * boundsRect.height());
            locationNormalPath.cubicTo(boundsRect.left + 0.29284f * boundsRect.width(), boundsRect.top + 0.10000f * boundsRect.height(), boundsRect.left + 0.12500f * boundsRect.width(), boundsRect.top + 0.23012f * boundsRect.height(), boundsRect.left + 0.12500f * boundsRect.width(), boundsRect.top + 0.38913f * boundsRect.height());
            locationNormalPath.cubicTo(boundsRect.left + 0.12500f * boundsRect.width(), boundsRect.top + 0.44675f * boundsRect.height(), boundsRect.left + 0.14691f * boundsRect.width(), boundsRect.top + 0.50225f * boundsRect.height(), boundsRect.left + 0.18854f * boundsRect.width(), boundsRect.top + 0.54992f * boundsRect.height());
            locationNormalPath.lineTo(boundsRect.left + 0.19399f * boundsRect.width(), boundsRect.top + 0.55630f * boundsRect.height());
            locationNormalPath.lineTo(boundsRect.left + 0.54922f * boundsRect.width(), boundsRect.top + 0.91918f * boundsRect.height());
            locationNormalPath.lineTo(boundsRect.left + 0.45079f * boundsRect.width(), boundsRect.top + 0.91918f * boundsRect.height());
            locationNormalPath.lineTo(boundsRect.left + 0.80932f * boundsRect.width(), boundsRect.top + 0.55276f * boundsRect.height());
            locationNormalPath.lineTo(boundsRect.left + 0.81135f * boundsRect.width(), boundsRect.top + 0.55025f * boundsRect.height());
            locationNormalPath.cubicTo(boundsRect.left + 0.85311f * boundsRect.width(), boundsRect.top + 0.50227f * boundsRect.height(), boundsRect.left + 0.87500f * boundsRect.width(), boundsRect.top + 0.44672f * boundsRect.height(), boundsRect.left + 0.87500f * boundsRect.width(), boundsRect.top + 0.38913f * boundsRect.height());
            locationNormalPath.cubicTo(boundsRect.left + 0.87500f * boundsRect.width(), boundsRect.top + 0.23012f * boundsRect.height(), boundsRect.left + 0.70716f * boundsRect.width(), boundsRect.top + 0.10000f * boundsRect.height(), boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top + 0.10000f * boundsRect.height());
            locationNormalPath.close();
            // Outer contour, clockwise: a round head spanning the full width, with straight sides
            // meeting in a rounded point near (0.5, 1). Because it winds opposite to the inner
            // contour, the pin is hollow. The wall is 0.1 of the height thick at the top and 0.125
            // of the width at the widest point, 2 pixels either way in the 16 by 20 example.
            locationNormalPath.moveTo(boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top);
            locationNormalPath.cubicTo(boundsRect.left + 0.77534f * boundsRect.width(), boundsRect.top, boundsRect.left + boundsRect.width(), boundsRect.top + 0.17417f * boundsRect.height(), boundsRect.left + boundsRect.width(), boundsRect.top + 0.38913f * boundsRect.height());
            locationNormalPath.cubicTo(boundsRect.left + boundsRect.width(), boundsRect.top + 0.46720f * boundsRect.height(), boundsRect.left + 0.97025f * boundsRect.width(), boundsRect.top + 0.54268f * boundsRect.height(), boundsRect.left + 0.91409f * boundsRect.width(), boundsRect.top + 0.60721f * boundsRect.height());
            locationNormalPath.lineTo(boundsRect.left + 0.90998f * boundsRect.width(), boundsRect.top + 0.61197f * boundsRect.height());
            locationNormalPath.lineTo(boundsRect.left + 0.54921f * boundsRect.width(), boundsRect.top + 0.98082f * boundsRect.height());
            locationNormalPath.cubicTo(boundsRect.left + 0.52419f * boundsRect.width(), boundsRect.top + 1.00639f * boundsRect.height(), boundsRect.left + 0.47581f * boundsRect.width(), boundsRect.top + 1.00639f * boundsRect.height(), boundsRect.left + 0.45078f * boundsRect.width(), boundsRect.top + 0.98082f * boundsRect.height());
            locationNormalPath.lineTo(boundsRect.left + 0.09313f * boundsRect.width(), boundsRect.top + 0.61528f * boundsRect.height());
            locationNormalPath.lineTo(boundsRect.left + 0.08567f * boundsRect.width(), boundsRect.top + 0.60672f * boundsRect.height());
            locationNormalPath.cubicTo(boundsRect.left + 0.02980f * boundsRect.width(), boundsRect.top + 0.54276f * boundsRect.height(), boundsRect.left, boundsRect.top + 0.46727f * boundsRect.height(), boundsRect.left, boundsRect.top + 0.38913f * boundsRect.height());
            locationNormalPath.cubicTo(boundsRect.left, boundsRect.top + 0.17417f * boundsRect.height(), boundsRect.left + 0.22466f * boundsRect.width(), boundsRect.top, boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top);
            locationNormalPath.close();
            // Resets the shared Paint before the pin's fill.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(grayColor);
            canvas.drawPath(locationNormalPath, paint);
        }

        //// Location Highlight Drawing
        {
            RectF holeRect = CacheForTaskIndicatorLocation.holeRect;
            // Box of the ring in the head. With boundsRect (4, 2, 20, 22): 16 * 0.34375 = 5.5,
            // minus 0.25 floors to 5, plus 0.75 gives left 9.75. Top is 2 + 5 + 0.5 = 7.5. For
            // right, 16 * 0.65625 = 10.5, plus 0.25 floors to 10, plus 0.25 gives 14.25. Bottom is
            // 2 + floor(10.5) = 12. The box is therefore (9.75, 7.5, 14.25, 12).
            holeRect.set(
                    boundsRect.left + (float)Math.floor(0.34375f * boundsRect.width() - 0.25f) + 0.75f,
                    boundsRect.top  + (float)Math.floor(0.25000f * boundsRect.height()) + 0.5f,
                    boundsRect.left + (float)Math.floor(0.65625f * boundsRect.width() + 0.25f) + 0.25f,
                    boundsRect.top  + (float)Math.floor(0.50000f * boundsRect.height() + 0.5f)
                    );
            Path highlightOval = CacheForTaskIndicatorLocation.highlightOutline;
            // Cleared before the ring's two contours are added.
            highlightOval.reset();
            // Ring centered at (0.5, 0.375), with outer radii of 0.15625 of the width and 0.125 of
            // the height, and inner radii of 0.05208 and 0.04167. In the 16 by 20 example both
            // outer radii are 2.5 pixels and both inner radii about 0.83, so the ring comes out
            // round even though the frame is not square. The two contours are traced in opposite
            // directions, which hollows the ring.
            highlightOval.moveTo(boundsRect.left + 0.65625f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.65625f * boundsRect.width(), boundsRect.top + 0.44404f * boundsRect.height(), boundsRect.left + 0.58629f * boundsRect.width(), boundsRect.top + 0.50000f * boundsRect.height(), boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top + 0.50000f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.41371f * boundsRect.width(), boundsRect.top + 0.50000f * boundsRect.height(), boundsRect.left + 0.34375f * boundsRect.width(), boundsRect.top + 0.44404f * boundsRect.height(), boundsRect.left + 0.34375f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.34375f * boundsRect.width(), boundsRect.top + 0.30596f * boundsRect.height(), boundsRect.left + 0.41371f * boundsRect.width(), boundsRect.top + 0.25000f * boundsRect.height(), boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top + 0.25000f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.58629f * boundsRect.width(), boundsRect.top + 0.25000f * boundsRect.height(), boundsRect.left + 0.65625f * boundsRect.width(), boundsRect.top + 0.30596f * boundsRect.height(), boundsRect.left + 0.65625f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.close();
            highlightOval.moveTo(boundsRect.left + 0.55208f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.55208f * boundsRect.width(), boundsRect.top + 0.35199f * boundsRect.height(), boundsRect.left + 0.52876f * boundsRect.width(), boundsRect.top + 0.33333f * boundsRect.height(), boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top + 0.33333f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.47124f * boundsRect.width(), boundsRect.top + 0.33333f * boundsRect.height(), boundsRect.left + 0.44792f * boundsRect.width(), boundsRect.top + 0.35199f * boundsRect.height(), boundsRect.left + 0.44792f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.44792f * boundsRect.width(), boundsRect.top + 0.39801f * boundsRect.height(), boundsRect.left + 0.47124f * boundsRect.width(), boundsRect.top + 0.41667f * boundsRect.height(), boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top + 0.41667f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.52876f * boundsRect.width(), boundsRect.top + 0.41667f * boundsRect.height(), boundsRect.left + 0.55208f * boundsRect.width(), boundsRect.top + 0.39801f * boundsRect.height(), boundsRect.left + 0.55208f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.close();
            // Reset before the ring is filled over the pin's head.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(grayColor);
            canvas.drawPath(highlightOval, paint);
        }
    }
    
    
    // -------------------------------------------------------------------------------------------
    // --(Scheduled INDICATOR)------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------
    
    private static class CacheForTaskIndicatorScheduled {
        /**
         * Scratch objects for drawScheduledIndicator: one Paint, a frame, and a box and Path for
         * the ring and for the hand.
         */
        private static Paint paint = new Paint();
        private static RectF baseRect = new RectF();
        private static RectF bodyRect = new RectF();
        private static Path bodyPath = new Path();
        private static RectF handRect = new RectF();
        private static Path handPath = new Path();
    }
    
    /**
     * Fills a gray ring with the same geometry as the ring in drawDurationIndicator, plus a hand
     * inside it made of a vertical stroke joined to a horizontal one.
     */
    private static void drawScheduledIndicator(Canvas canvas, RectF bounds, boolean drawingForPreview) {
        
        final Paint paint = CacheForTaskIndicatorScheduled.paint;
        
        final RectF baseRect = CacheForTaskIndicatorScheduled.baseRect;
        // Horizontal edges use floor(x - 0.5) + 1, which equals floor(x + 0.5) for every x, so
        // both axes round the same way. For 24 pixels: 24 * 0.08317 = 1.996, minus 0.5 floors to
        // 1, plus 1 gives 2; and 24 * 0.9165 = 21.996 gives 22. Top and bottom are 2 and 22, so
        // baseRect is (2, 2, 22, 22).
        baseRect.set(
                bounds.left + (float) Math.floor(bounds.width() * 0.08317f - 0.5f) + 1.0f,
                bounds.top + (float) Math.floor(bounds.height() * 0.08333f + 0.5f),
                bounds.left + (float) Math.floor(bounds.width() * 0.9165f - 0.5f) + 1.0f,
                bounds.top + (float) Math.floor(bounds.height() * 0.91667f + 0.5f));
        
        final RectF bodyRect = CacheForTaskIndicatorScheduled.bodyRect;
        // Same origin, with the size rounded by floor(x + 0.5); equal to baseRect when its size is
        // whole.
        bodyRect.set(
                baseRect.left,
                baseRect.top,
                baseRect.left + (float)Math.floor(baseRect.width() + 0.5f),
                baseRect.top + (float)Math.floor(baseRect.height() + 0.5f));
        
        
        final Path bodyPath = CacheForTaskIndicatorScheduled.bodyPath;
        // Reset because the ring Path is shared across calls.
        bodyPath.reset();
        
        
        // mark: body
        bodyPath.moveTo(baseRect.left + baseRect.width() * 0.5f, baseRect.top + baseRect.height() * 0.1f);
        // Inner circle of radius 0.4. This first quarter goes from the top to the left point, and
        // with the three cubics after it the contour runs counterclockwise on screen. The control
        // offsets of 0.22094 are 0.4 times about 0.5523.
        bodyPath.cubicTo(
                baseRect.left + baseRect.width() * 0.27906f, baseRect.top + baseRect.height() * 0.1f,
                baseRect.left + baseRect.width() * 0.1f, baseRect.top + baseRect.height() * 0.27906f,
                baseRect.left + baseRect.width() * 0.1f, baseRect.top + baseRect.height() * 0.5f);
        bodyPath.cubicTo(
                baseRect.left + baseRect.width() * 0.1f, baseRect.top + baseRect.height() * 0.72094f,
                baseRect.left + baseRect.width() * 0.27906f, baseRect.top + baseRect.height() * 0.9f,
                baseRect.left + baseRect.width() * 0.5f, baseRect.top + baseRect.height() * 0.9f);
        bodyPath.cubicTo(
                baseRect.left + baseRect.width() * 0.72094f, baseRect.top + baseRect.height() * 0.9f,
                baseRect.left + baseRect.width() * 0.9f, baseRect.top + baseRect.height() * 0.72094f,
                baseRect.left + baseRect.width() * 0.9f, baseRect.top + baseRect.height() * 0.5f);
        bodyPath.cubicTo(
                baseRect.left + baseRect.width() * 0.9f, baseRect.top + baseRect.height() * 0.27906f,
                baseRect.left + baseRect.width() * 0.72094f, baseRect.top + baseRect.height() * 0.1f,
                baseRect.left + baseRect.width() * 0.5f, baseRect.top + baseRect.height() * 0.1f);
        bodyPath.close();
        
        
        // Outer circle of radius 0.5, traced clockwise. Because it winds opposite to the inner
        // circle, a ring 0.1 of the frame thick is filled: 2 pixels at 20.
        bodyPath.moveTo(baseRect.left + baseRect.width() * 0.5f, baseRect.top);
        bodyPath.cubicTo(
                baseRect.left + baseRect.width() * 0.77616f, baseRect.top,
                baseRect.left + baseRect.width(), baseRect.top + baseRect.height() * 0.22384f,
                baseRect.left + baseRect.width(), baseRect.top + baseRect.height() * 0.5f);
        bodyPath.cubicTo(
                baseRect.left + baseRect.width(), baseRect.top + baseRect.height() * 0.77616f,
                baseRect.left + baseRect.width() * 0.77616f, baseRect.top + baseRect.height(),
                baseRect.left + baseRect.width() * 0.5f, baseRect.top + baseRect.height());
        bodyPath.cubicTo(
                baseRect.left + baseRect.width() * 0.22384f, baseRect.top + baseRect.height(),
                baseRect.left, baseRect.top + baseRect.height() * 0.77616f,
                baseRect.left, baseRect.top + baseRect.height() * 0.5f);
        bodyPath.cubicTo(
                baseRect.left, baseRect.top + baseRect.height() * 0.22384f,
                baseRect.left + baseRect.width() * 0.22384f, baseRect.top,
                baseRect.left + baseRect.width() * 0.5f, baseRect.top);
        bodyPath.close();
        
        
        // Resets the shared Paint before the ring's fill.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(bodyPath, paint);
        
        // mark: hand
        
        final RectF handRect = CacheForTaskIndicatorScheduled.handRect;
        // Box of the hand. With baseRect (2, 2, 22, 22): left is 2 + floor(9.004) + 0.5 = 11.5;
        // top is 2 + floor(6.5) = 8; right is 2 + floor(15.004) + 0.5 = 17.5; bottom is 2 +
        // floor(12.5) = 14.
        handRect.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.4502f - 0.0f) + 0.5f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.3f + 0.5f),
                baseRect.left + (float)Math.floor(baseRect.width() * 0.7502f - 0.0f) + 0.5f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.6f + 0.5f)
        );
        
        final Path handPath = CacheForTaskIndicatorScheduled.handPath;
        // Cleared so the hand is rebuilt from nothing on each call.
        handPath.reset();
        
        // Hand outline: a vertical stroke from x 0.45 to 0.55 running from y 0.3 down to 0.6,
        // joined to a horizontal stroke from y 0.5 to 0.6 that reaches right to x 0.75. The 0.0002
        // added to each x shifts the hand a fraction of a percent to the right of the frame's
        // center line.
        handPath.moveTo(baseRect.left + baseRect.width() * 0.7502f, baseRect.top + baseRect.height() * 0.6f);
        handPath.lineTo(baseRect.left + baseRect.width() * 0.5002f, baseRect.top + baseRect.height() * 0.6f);
        handPath.lineTo(baseRect.left + baseRect.width() * 0.4502f, baseRect.top + baseRect.height() * 0.6f);
        handPath.lineTo(baseRect.left + baseRect.width() * 0.4502f, baseRect.top + baseRect.height() * 0.55f);
        handPath.lineTo(baseRect.left + baseRect.width() * 0.4502f, baseRect.top + baseRect.height() * 0.3f);
        handPath.lineTo(baseRect.left + baseRect.width() * 0.5502f, baseRect.top + baseRect.height() * 0.3f);
        handPath.lineTo(baseRect.left + baseRect.width() * 0.5502f, baseRect.top + baseRect.height() * 0.55f);
        handPath.lineTo(baseRect.left + baseRect.width() * 0.5002f, baseRect.top + baseRect.height() * 0.5f);
        handPath.lineTo(baseRect.left + baseRect.width() * 0.7502f, baseRect.top + baseRect.height() * 0.5f);
        handPath.lineTo(baseRect.left + baseRect.width() * 0.7502f, baseRect.top + baseRect.height() * 0.6f);
        handPath.close();
        
        // Reset before the hand's fill.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(handPath, paint);
    }
    
    // -------------------------------------------------------------------------------------------
    // --(HAS AUDIO NOTE)------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------
    
    private static class CacheForVector_taskindicatoraudionote {
        /**
         * Scratch objects for drawAudioNoteIndicator: one Paint plus a box and a Path for each of
         * its seven fills.
         */
        private static Paint paint = new Paint();
        private static RectF baseRect = new RectF();
        private static RectF bodyRect = new RectF();
        private static Path bodyPath = new Path();
        private static RectF shadowBounds = new RectF();
        private static Path highlightOutline = new Path();
        private static RectF dotRect1 = new RectF();
        private static Path dotPath1 = new Path();
        private static RectF detailBounds = new RectF();
        private static Path detailOutline = new Path();
        private static RectF accentBounds = new RectF();
        private static Path accentOutline = new Path();
        private static RectF dotRect4 = new RectF();
        private static Path dotPath4 = new Path();
        private static RectF baseRect2 = new RectF();
        private static Path basePath = new Path();
    }
    
    /**
     * Fills seven gray pieces in this order: a stand at the bottom, a capsule-shaped ring, four
     * small rectangles at the capsule's sides, and a curved band below the capsule. Every
     * coordinate is a fraction of a frame inset one tenth horizontally and about one twenty-fourth
     * vertically.
     */
    private static void drawAudioNoteIndicator(Canvas canvas, RectF bounds, boolean drawingForPreview) {
        
        final Paint paint = CacheForVector_taskindicatoraudionote.paint;
        
        final RectF baseRect = CacheForVector_taskindicatoraudionote.baseRect;
        // For a 24-pixel target: 24 * 0.1 = 2.4, plus 0.3 floors to 2, plus 0.2 gives 2.2. Top:
        // 1.00008 floors to 1, plus 0.5 gives 1.5. Right: 21.6 - 0.3 floors to 21, plus 0.8 gives
        // 21.8. Bottom: 22.99992 floors to 22, plus 0.5 gives 22.5. The frame is therefore (2.2,
        // 1.5, 21.8, 22.5), 19.6 by 21.
        baseRect.set(
                bounds.left + (float) Math.floor(bounds.width() * 0.1f + 0.3f) + 0.2f,
                bounds.top + (float) Math.floor(bounds.height() * 0.04167f) + 0.5f,
                bounds.left + (float) Math.floor(bounds.width() * 0.9f - 0.3f) + 0.8f,
                bounds.top + (float) Math.floor(bounds.height() * 0.95833f) + 0.5f);
        
        final RectF bodyRect = CacheForVector_taskindicatoraudionote.bodyRect;
        // Box of the stand. With the 19.6 by 21 frame: left is 2.2 + floor(3.258) + 0.69 = 5.89,
        // top is 1.5 + floor(16.227) + 0.5 = 18, right is 2.2 + floor(15.742) + 0.91 = 18.11, and
        // bottom is 1.5 + floor(21.5) = 22.5.
        bodyRect.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.17593f - 0.19f) + 0.69f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.77273f) + 0.5f,
                baseRect.left + (float)Math.floor(baseRect.width() * 0.82407f - 0.41f) + 0.91f,
                baseRect.top + (float)Math.floor(baseRect.height() + 0.5f));
        
        final Path bodyPath = CacheForVector_taskindicatoraudionote.bodyPath;
        // Reset because the holder keeps this Path between calls.
        bodyPath.reset();
        
        
        // The stand covers a horizontal bar from x 0.176 to 0.824 between y 0.909 and the frame
        // bottom, and a stem from x 0.448 to 0.552 that rises to y 0.773, the extent recorded in
        // the stand's box above.
        bodyPath.moveTo(baseRect.left + baseRect.width() * 0.82407f, baseRect.top + baseRect.height());
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.17593f, baseRect.top + baseRect.height());
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.17593f, baseRect.top + baseRect.height() * 0.90909f);
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.5f, baseRect.top + baseRect.height() * 0.90909f);
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.44792f, baseRect.top + baseRect.height() * 0.95455f);
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.44792f, baseRect.top + baseRect.height() * 0.77273f);
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.55208f, baseRect.top + baseRect.height() * 0.77273f);
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.55208f, baseRect.top + baseRect.height() * 0.95455f);
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.55208f, baseRect.top + baseRect.height());
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.5f, baseRect.top + baseRect.height());
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.17593f, baseRect.top + baseRect.height());
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.17593f, baseRect.top + baseRect.height() * 0.90909f);
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.82407f, baseRect.top + baseRect.height() * 0.90909f);
        bodyPath.lineTo(baseRect.left + baseRect.width() * 0.82407f, baseRect.top + baseRect.height());
        bodyPath.close();
        
        // Resets the shared Paint before the stand's fill.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(bodyPath, paint);
        
        
        final RectF shadowBounds = CacheForVector_taskindicatoraudionote.shadowBounds;
        // Box of the capsule: x 0.1875 to 0.8125, and y from the frame top down to 0.727.
        shadowBounds.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.1875f - 0.3f) + 0.8f,
                baseRect.top,
                baseRect.left + (float)Math.floor(baseRect.width() * 0.8125f - 0.3f) + 0.8f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.72727f + 0.5f)
        );
        
        final Path highlightOutline = CacheForVector_taskindicatoraudionote.highlightOutline;
        // Cleared before both capsule contours are added.
        highlightOutline.reset();
        
        // Inner contour of the capsule. It starts on the left side at y 0.455, curves down around
        // the bottom at 0.636, climbs the right side, and arcs over the top at 0.091, which is
        // counterclockwise on screen.
        highlightOutline.moveTo(baseRect.left + baseRect.width() * 0.29167f, baseRect.top + baseRect.height() * 0.45455f);
        highlightOutline.cubicTo(
                baseRect.left + baseRect.width() * 0.29167f, baseRect.top + baseRect.height() * 0.55496f,
                baseRect.left + baseRect.width() * 0.38494f, baseRect.top + baseRect.height() * 0.63636f,
                baseRect.left + baseRect.width() * 0.5f, baseRect.top + baseRect.height() * 0.63636f);
        highlightOutline.cubicTo(
                baseRect.left + baseRect.width() * 0.61506f, baseRect.top + baseRect.height() * 0.63636f,
                baseRect.left + baseRect.width() * 0.70833f, baseRect.top + baseRect.height() * 0.55496f,
                baseRect.left + baseRect.width() * 0.70833f, baseRect.top + baseRect.height() * 0.45455f
        );
        highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.70833f, baseRect.top + baseRect.height() * 0.27273f);
        highlightOutline.cubicTo(
                baseRect.left + baseRect.width() * 0.70833f, baseRect.top + baseRect.height() * 0.17231f,
                baseRect.left + baseRect.width() * 0.61506f, baseRect.top + baseRect.height() * 0.09091f,
                baseRect.left + baseRect.width() * 0.5f, baseRect.top + baseRect.height() * 0.09091f
        );
        highlightOutline.cubicTo(
                baseRect.left + baseRect.width() * 0.38494f, baseRect.top + baseRect.height() * 0.09091f,
                baseRect.left + baseRect.width() * 0.29167f, baseRect.top + baseRect.height() * 0.17231f,
                baseRect.left + baseRect.width() * 0.29167f, baseRect.top + baseRect.height() * 0.27273f
        );
        highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.29167f, baseRect.top + baseRect.height() * 0.45455f);
        highlightOutline.close();
        
        
        // Outer contour, from x 0.1875 to 0.8125 and y 0 to 0.727, traced clockwise starting up
        // the left side. With the inner contour it leaves a wall about 0.104 of the width thick at
        // the sides and 0.091 of the height at the top and bottom.
        highlightOutline.moveTo(baseRect.left + baseRect.width() * 0.1875f, baseRect.top + baseRect.height() * 0.45455f);
        highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.1875f, baseRect.top + baseRect.height() * 0.27273f);
        highlightOutline.cubicTo(
                baseRect.left + baseRect.width() * 0.1875f, baseRect.top + baseRect.height() * 0.1221f,
                baseRect.left + baseRect.width() * 0.32741f, baseRect.top,
                baseRect.left + baseRect.width() * 0.5f, baseRect.top
        );
        highlightOutline.cubicTo(
                baseRect.left + baseRect.width() * 0.67259f, baseRect.top,
                baseRect.left + baseRect.width() * 0.8125f, baseRect.top + baseRect.height() * 0.1221f,
                baseRect.left + baseRect.width() * 0.8125f, baseRect.top + baseRect.height() * 0.27273f
        );
        highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.8125f, baseRect.top + baseRect.height() * 0.45455f);
        highlightOutline.cubicTo(
                baseRect.left + baseRect.width() * 0.8125f, baseRect.top + baseRect.height() * 0.60517f,
                baseRect.left + baseRect.width() * 0.67259f, baseRect.top + baseRect.height() * 0.72727f,
                baseRect.left + baseRect.width() * 0.5f, baseRect.top + baseRect.height() * 0.72727f
        );
        highlightOutline.cubicTo(
                baseRect.left + baseRect.width() * 0.32741f, baseRect.top + baseRect.height() * 0.72727f,
                baseRect.left + baseRect.width() * 0.1875f, baseRect.top + baseRect.height() * 0.60517f,
                baseRect.left + baseRect.width() * 0.1875f, baseRect.top + baseRect.height() * 0.45455f
        );
        highlightOutline.close();
        
        // Reset before the capsule's fill.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(highlightOutline, paint);
        
        
        final RectF dotRect1 = CacheForVector_taskindicatoraudionote.dotRect1;
        // Box of the first small rectangle, snapped per edge with fractional offsets; the other
        // three boxes use the same formulas on their own edges.
        dotRect1.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.21644f + 0.42f) + 0.08f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.37879f + 0.33f) + 0.17f,
                baseRect.left + (float)Math.floor(baseRect.width() * 0.37847f - 0.13f) + 0.63f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.4697f + 0.33f) + 0.17f
        );
        
        final Path dotPath1 = CacheForVector_taskindicatoraudionote.dotPath1;
        dotPath1.reset();
        
        // Four small rectangles follow, each 0.162 of the width by 0.091 of the height: two at x
        // 0.216 to 0.378 and two at 0.622 to 0.784, in rows at y 0.227 to 0.318 and 0.379 to
        // 0.470. Each begins inside a side wall of the capsule (0.1875 to 0.292 on the left, 0.708
        // to 0.8125 on the right) and reaches into its hollow.
        dotPath1.moveTo(baseRect.left + baseRect.width() * 0.21644f, baseRect.top + baseRect.height() * 0.37879f);
        dotPath1.lineTo(baseRect.left + baseRect.width() * 0.37847f, baseRect.top + baseRect.height() * 0.37879f);
        dotPath1.lineTo(baseRect.left + baseRect.width() * 0.37847f, baseRect.top + baseRect.height() * 0.4697f);
        dotPath1.lineTo(baseRect.left + baseRect.width() * 0.21644f, baseRect.top + baseRect.height() * 0.4697f);
        dotPath1.lineTo(baseRect.left + baseRect.width() * 0.21644f, baseRect.top + baseRect.height() * 0.37879f);
        dotPath1.close();
        
        
        // Every small rectangle gets its own reset and fill, and each sets the same state afresh.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(dotPath1, paint);
        
        
        final RectF detailBounds = CacheForVector_taskindicatoraudionote.detailBounds;
        // Box of the right rectangle in the lower row; its left and right use offsets different
        // from the left rectangles, so the two columns snap independently.
        detailBounds.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.62153f - 0.47f) + 0.97f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.37879f + 0.33f) + 0.17f,
                baseRect.left + (float)Math.floor(baseRect.width() * 0.78357f - 0.02f) + 0.52f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.4697f + 0.33f) + 0.17f
        );
        
        final Path detailOutline = CacheForVector_taskindicatoraudionote.detailOutline;
        detailOutline.reset();
        
        detailOutline.moveTo(baseRect.left + baseRect.width() * 0.62153f, baseRect.top + baseRect.height() * 0.37879f);
        detailOutline.lineTo(baseRect.left + baseRect.width() * 0.78356f, baseRect.top + baseRect.height() * 0.37879f);
        detailOutline.lineTo(baseRect.left + baseRect.width() * 0.78356f, baseRect.top + baseRect.height() * 0.4697f);
        detailOutline.lineTo(baseRect.left + baseRect.width() * 0.62153f, baseRect.top + baseRect.height() * 0.4697f);
        detailOutline.lineTo(baseRect.left + baseRect.width() * 0.62153f, baseRect.top + baseRect.height() * 0.37879f);
        detailOutline.close();
        
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(detailOutline, paint);
        
        
        final RectF accentBounds = CacheForVector_taskindicatoraudionote.accentBounds;
        // Box of the left rectangle in the upper row, sharing the horizontal formulas with the
        // lower-left rectangle so the two line up.
        accentBounds.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.21644f + 0.42f) + 0.08f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.22727f) + 0.5f,
                baseRect.left + (float)Math.floor(baseRect.width() * 0.37847f - 0.13f) + 0.63f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.31818f) + 0.5f);
        
        final Path accentOutline = CacheForVector_taskindicatoraudionote.accentOutline;
        accentOutline.reset();
        
        accentOutline.moveTo(baseRect.left + baseRect.width() * 0.21644f, baseRect.top + baseRect.height() * 0.22727f);
        accentOutline.lineTo(baseRect.left + baseRect.width() * 0.37847f, baseRect.top + baseRect.height() * 0.22727f);
        accentOutline.lineTo(baseRect.left + baseRect.width() * 0.37847f, baseRect.top + baseRect.height() * 0.31818f);
        accentOutline.lineTo(baseRect.left + baseRect.width() * 0.21644f, baseRect.top + baseRect.height() * 0.31818f);
        accentOutline.lineTo(baseRect.left + baseRect.width() * 0.21644f, baseRect.top + baseRect.height() * 0.22727f);
        accentOutline.close();
        
        
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(accentOutline, paint);
        
        
        final RectF dotRect4 = CacheForVector_taskindicatoraudionote.dotRect4;
        // Box of the right rectangle in the upper row, using the same horizontal formulas as the
        // lower-right one.
        dotRect4.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.62153f - 0.47f) + 0.97f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.22727f) + 0.5f,
                baseRect.left + (float)Math.floor(baseRect.width() * 0.78357f - 0.02f) + 0.52f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.31818f) + 0.5f
        );
        
        final Path dotPath4 = CacheForVector_taskindicatoraudionote.dotPath4;
        dotPath4.reset();
        
        dotPath4.moveTo(baseRect.left + baseRect.width() * 0.62153f, baseRect.top + baseRect.height() * 0.22727f);
        dotPath4.lineTo(baseRect.left + baseRect.width() * 0.78356f, baseRect.top + baseRect.height() * 0.22727f);
        dotPath4.lineTo(baseRect.left + baseRect.width() * 0.78356f, baseRect.top + baseRect.height() * 0.31818f);
        dotPath4.lineTo(baseRect.left + baseRect.width() * 0.62153f, baseRect.top + baseRect.height() * 0.31818f);
        dotPath4.lineTo(baseRect.left + baseRect.width() * 0.62153f, baseRect.top + baseRect.height() * 0.22727f);
        dotPath4.close();
        
        
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(dotPath4, paint);
        
        
        final RectF baseRect2 = CacheForVector_taskindicatoraudionote.baseRect2;
        // Box of the curved band. With the example frame: top is 1.5 + floor(10.5) + 0.5 = 12;
        // right is 2.2 + floor(19.5) + 0.6 = 21.8; bottom is 1.5 + floor(17.761) + 0.08 = 18.58;
        // giving (2.2, 12, 21.8, 18.58).
        baseRect2.set(
                baseRect.left,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.5f) + 0.5f,
                baseRect.left + (float)Math.floor(baseRect.width() - 0.1f) + 0.6f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.82576f + 0.42f) + 0.08f
        );
        
        final Path basePath = CacheForVector_taskindicatoraudionote.basePath;
        // Cleared because the band's Path persists across calls.
        basePath.reset();
        
        
        // Curved band under the capsule. The inner curve runs from (0.109, 0.5) down to a flat
        // stretch at y 0.745 and back up to (0.891, 0.5). The contour then steps out to the
        // frame's right edge and returns along an outer curve that bottoms out at y 0.826 and
        // climbs the left edge back to y 0.5. The band is 0.109 of the width wide at its tips and
        // 0.081 of the height thick at the bottom.
        basePath.moveTo(baseRect.left + baseRect.width() * 0.10938f, baseRect.top + baseRect.height() * 0.5f);
        basePath.cubicTo(
                baseRect.left + baseRect.width() * 0.10938f, baseRect.top + baseRect.height() * 0.67702f,
                baseRect.left + baseRect.width() * 0.24531f, baseRect.top + baseRect.height() * 0.74545f,
                baseRect.left + baseRect.width() * 0.4349f, baseRect.top + baseRect.height() * 0.74545f
        );
        basePath.lineTo(baseRect.left + baseRect.width() * 0.5651f, baseRect.top + baseRect.height() * 0.74545f);
        basePath.cubicTo(
                baseRect.left + baseRect.width() * 0.75469f, baseRect.top + baseRect.height() * 0.74545f,
                baseRect.left + baseRect.width() * 0.89062f, baseRect.top + baseRect.height() * 0.67702f,
                baseRect.left + baseRect.width() * 0.89062f, baseRect.top + baseRect.height() * 0.5f
        );
        basePath.lineTo(baseRect.left + baseRect.width(), baseRect.top + baseRect.height() * 0.5f);
        basePath.cubicTo(
                baseRect.left + baseRect.width(), baseRect.top + baseRect.height() * 0.63391f,
                baseRect.left + baseRect.width() * 0.94976f, baseRect.top + baseRect.height() * 0.72611f,
                baseRect.left + baseRect.width() * 0.82685f, baseRect.top + baseRect.height() * 0.7784f
        );
        basePath.cubicTo(
                baseRect.left + baseRect.width() * 0.74451f, baseRect.top + baseRect.height() * 0.81343f,
                baseRect.left + baseRect.width() * 0.65435f, baseRect.top + baseRect.height() * 0.82576f,
                baseRect.left + baseRect.width() * 0.5651f, baseRect.top + baseRect.height() * 0.82576f
        );
        basePath.lineTo(baseRect.left + baseRect.width() * 0.4349f, baseRect.top + baseRect.height() * 0.82576f);
        basePath.cubicTo(
                baseRect.left + baseRect.width() * 0.34565f, baseRect.top + baseRect.height() * 0.82576f,
                baseRect.left + baseRect.width() * 0.25549f, baseRect.top + baseRect.height() * 0.81343f,
                baseRect.left + baseRect.width() * 0.17315f, baseRect.top + baseRect.height() * 0.7784f
        );
        basePath.cubicTo(
                baseRect.left + baseRect.width() * 0.05024f, baseRect.top + baseRect.height() * 0.72611f,
                baseRect.left, baseRect.top + baseRect.height() * 0.63391f,
                baseRect.left, baseRect.top + baseRect.height() * 0.5f
        );
        basePath.lineTo(baseRect.left + baseRect.width() * 0.10938f, baseRect.top + baseRect.height() * 0.5f);
        basePath.close();
        
        // Last reset and fill of the method.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(basePath, paint);
    }

    /**
     * Renders the ring-and-bar icon into a new ARGB_8888 bitmap. Both dimensions are truncated
     * toward zero by the int casts, so 23.9 gives 23, and Bitmap.createBitmap throws
     * IllegalArgumentException when either becomes 0 or less. Every call allocates a new bitmap,
     * which belongs to the caller.
     */
    public static Bitmap createGoogleIconBitmap(PointF size, boolean drawingForPreview) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole bitmap is passed as bounds, and the draw method applies its own inset, so the
        // icon sits about one twelfth in from the top and left edges. The float size is used here,
        // not the truncated ints, so a fractional size scales the shape past the bitmap's last
        // pixel.
        RectF bounds = new RectF(0f,0f,size.x,size.y);
        drawGoogleIcon(canvas,bounds,drawingForPreview);
        return bitmap;
    }

    /**
     * Renders the envelope into a new bitmap of the truncated size; a size under 1 in either
     * dimension makes createBitmap throw.
     */
    public static Bitmap createMailIconBitmap(PointF size, boolean drawingForPreview) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF bounds = new RectF(0f,0f,size.x,size.y);
        // drawingForPreview is passed as the highlighted argument.
        drawMailIcon(canvas,bounds,drawingForPreview);
        return bitmap;
    }

    /**
     * Renders the ring-with-hand icon into a new bitmap of the truncated size, which the caller
     * owns.
     */
    public static Bitmap createScheduledBitmap(PointF size, boolean drawingForPreview) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF bounds = new RectF(0f,0f,size.x,size.y);
        // drawingForPreview goes through under the same name.
        drawScheduledIndicator(canvas,bounds,drawingForPreview);
        return bitmap;
    }

    /**
     * Scratch objects for drawLinkIcon. Its three fills all take the same Paint from here and
     * reset it each time.
     */
    private static class CacheForTaskIndicatorActionBrowse {
        private static Paint paint = new Paint();
        private static RectF baseRect = new RectF();
        private static RectF checkRect = new RectF();
        private static Path checkPath = new Path();
        private static RectF shadowBounds = new RectF();
        private static Path highlightOutline = new Path();
        private static RectF highlightBounds = new RectF();
        private static Path lowerPath = new Path();
    }

    /**
     * Renders the pin icon into a new bitmap of the truncated size, passing highlighted as the
     * draw method's resizing argument. A size under 1 in either dimension makes createBitmap
     * throw.
     */
    public static Bitmap renderLocationBitmap(PointF size, boolean highlighted) {
        Bitmap bitmap = Bitmap.createBitmap((int)size.x, (int)size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawLocationIndicator(canvas, new RectF(0, 0, size.x, size.y), highlighted);
        return bitmap;
    }

    // Draws a link icon: a diagonal bar between two rounded link halves, all in gray.
    private static void drawLinkIcon(Canvas canvas, RectF rect, boolean highlighted) {
        // Group
        {
            RectF baseRect = CacheForTaskIndicatorActionBrowse.baseRect;
            // Frame with per-edge fractional offsets. For a 24-pixel target: left 1.3428 - 0.17
            // floors to 1, plus 0.67 gives 1.67. Top: 1.7904 - 0.4 floors to 1, plus 0.9 gives
            // 1.9. Right: 22.587 + 0.21 floors to 22, plus 0.29 gives 22.29. Bottom: 22.346 + 0.33
            // floors to 22, plus 0.17 gives 22.17.
            baseRect.set(rect.left + (float)Math.floor(rect.width() * 0.05595f - 0.17f) + 0.67f, rect.top + (float)Math.floor(rect.height() * 0.0746f - 0.4f) + 0.9f, rect.left + (float)Math.floor(rect.width() * 0.94113f + 0.21f) + 0.29f, rect.top + (float)Math.floor(rect.height() * 0.93107f + 0.33f) + 0.17f);

            RectF checkRect = CacheForTaskIndicatorActionBrowse.checkRect;
            // Box of the diagonal bar, 0.310 to 0.697 across and 0.296 to 0.696 down, snapped with
            // fractional offsets.
            checkRect.set(baseRect.left + (float)Math.floor(baseRect.width() * 0.31042f + 0.2f) + 0.3f, baseRect.top + (float)Math.floor(baseRect.height() * 0.29643f + 0.45f) + 0.05f, baseRect.left + (float)Math.floor(baseRect.width() * 0.69740f + 0.09f) + 0.41f, baseRect.top + (float)Math.floor(baseRect.height() * 0.69552f + 0.35f) + 0.15f);
            {
                // GRAY
                {
                    Path checkmarkPath = CacheForTaskIndicatorActionBrowse.checkPath;
                    // Reset so the bar is not appended to the previous call's bar.
                    checkmarkPath.reset();
                    // Bar at 45 degrees between the two halves, with corners at (0.310, 0.627),
                    // (0.631, 0.296), (0.697, 0.365) and (0.377, 0.696). It forms a strip about
                    // 0.095 of the frame wide running from lower left to upper right.
                    checkmarkPath.moveTo(baseRect.left + baseRect.width() * 0.31042f, baseRect.top + baseRect.height() * 0.62660f);
                    checkmarkPath.lineTo(baseRect.left + baseRect.width() * 0.63094f, baseRect.top + baseRect.height() * 0.29643f);
                    checkmarkPath.lineTo(baseRect.left + baseRect.width() * 0.69740f, baseRect.top + baseRect.height() * 0.36534f);
                    checkmarkPath.lineTo(baseRect.left + baseRect.width() * 0.37687f, baseRect.top + baseRect.height() * 0.69552f);
                    checkmarkPath.lineTo(baseRect.left + baseRect.width() * 0.31042f, baseRect.top + baseRect.height() * 0.62660f);
                    checkmarkPath.close();

                    Paint paint = CacheForTaskIndicatorActionBrowse.paint;
                    // The Paint is the holder's shared one, so it is reset before each of the
                    // three fills.
                    paint.reset();
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(grayColor);
                    canvas.drawPath(checkmarkPath, paint);
                }
            }

            RectF shadowBounds = CacheForTaskIndicatorActionBrowse.shadowBounds;
            // Box of the upper-right half, from 0.392 across to the right edge and from the top
            // down to 0.614.
            shadowBounds.set(baseRect.left + (float)Math.floor(baseRect.width() * 0.39217f + 0.33f) + 0.17f, baseRect.top, baseRect.left + (float)Math.floor(baseRect.width() * 1.00000f - 0.12f) + 0.62f, baseRect.top + (float)Math.floor(baseRect.height() * 0.61445f + 0.18f) + 0.32f);
            {
                // GRAY
                {
                    Path highlightOutline = CacheForTaskIndicatorActionBrowse.highlightOutline;
                    highlightOutline.reset();
                    // Upper-right half: a single closed contour in the shape of a hooked band. Its
                    // outer edge reaches the frame's right and top edges through control points at
                    // 1.02455 and -0.02476, and its inner edge bends back toward the center. With
                    // only one contour there is no winding cancellation to consider.
                    highlightOutline.moveTo(baseRect.left + baseRect.width() * 0.42162f, baseRect.top + baseRect.height() * 0.40600f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 0.37459f, baseRect.top + baseRect.height() * 0.33235f, baseRect.left + baseRect.width() * 0.38281f, baseRect.top + baseRect.height() * 0.25696f, baseRect.left + baseRect.width() * 0.45402f, baseRect.top + baseRect.height() * 0.18478f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.56306f, baseRect.top + baseRect.height() * 0.07426f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 0.66075f, baseRect.top + baseRect.height() * -0.02476f, baseRect.left + baseRect.width() * 0.81876f, baseRect.top + baseRect.height() * -0.02476f, baseRect.left + baseRect.width() * 0.91644f, baseRect.top + baseRect.height() * 0.07427f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.92635f, baseRect.top + baseRect.height() * 0.08431f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 1.02455f, baseRect.top + baseRect.height() * 0.18386f, baseRect.left + baseRect.width() * 1.02455f, baseRect.top + baseRect.height() * 0.34563f, baseRect.left + baseRect.width() * 0.92636f, baseRect.top + baseRect.height() * 0.44517f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.81732f, baseRect.top + baseRect.height() * 0.55569f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 0.74700f, baseRect.top + baseRect.height() * 0.62697f, baseRect.left + baseRect.width() * 0.67499f, baseRect.top + baseRect.height() * 0.63023f, baseRect.left + baseRect.width() * 0.59397f, baseRect.top + baseRect.height() * 0.58254f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.64056f, baseRect.top + baseRect.height() * 0.49799f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 0.68750f, baseRect.top + baseRect.height() * 0.52562f, baseRect.left + baseRect.width() * 0.71371f, baseRect.top + baseRect.height() * 0.52444f, baseRect.left + baseRect.width() * 0.75141f, baseRect.top + baseRect.height() * 0.48623f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.86044f, baseRect.top + baseRect.height() * 0.37571f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 0.92100f, baseRect.top + baseRect.height() * 0.31432f, baseRect.left + baseRect.width() * 0.92100f, baseRect.top + baseRect.height() * 0.21518f, baseRect.left + baseRect.width() * 0.86043f, baseRect.top + baseRect.height() * 0.15378f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.85052f, baseRect.top + baseRect.height() * 0.14373f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 0.78945f, baseRect.top + baseRect.height() * 0.08182f, baseRect.left + baseRect.width() * 0.69005f, baseRect.top + baseRect.height() * 0.08182f, baseRect.left + baseRect.width() * 0.62897f, baseRect.top + baseRect.height() * 0.14373f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.51994f, baseRect.top + baseRect.height() * 0.25425f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 0.48072f, baseRect.top + baseRect.height() * 0.29400f, baseRect.left + baseRect.width() * 0.47812f, baseRect.top + baseRect.height() * 0.31784f, baseRect.left + baseRect.width() * 0.50020f, baseRect.top + baseRect.height() * 0.35241f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.42162f, baseRect.top + baseRect.height() * 0.40600f);
                    highlightOutline.close();

                    Paint paint = CacheForTaskIndicatorActionBrowse.paint;
                    // Reset before the upper half's fill.
                    paint.reset();
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(grayColor);
                    canvas.drawPath(highlightOutline, paint);
                }
            }

            RectF highlightBounds = CacheForTaskIndicatorActionBrowse.highlightBounds;
            // Box of the lower-left half, from the left edge to 0.608 across and from 0.386 down
            // to the bottom.
            highlightBounds.set(baseRect.left, baseRect.top + (float)Math.floor(baseRect.height() * 0.38555f - 0.46f) + 0.96f, baseRect.left + (float)Math.floor(baseRect.width() * 0.60783f + 0.04f) + 0.46f, baseRect.top + (float)Math.floor(baseRect.height() * 1.00000f + 0.22f) + 0.28f);
            {
                // GRAY
                {
                    Path lowerPath = CacheForTaskIndicatorActionBrowse.lowerPath;
                    lowerPath.reset();
                    // Lower-left half: each point is the upper half's point reflected through the
                    // center, (x, y) to (1 - x, 1 - y), to within 0.00001. For example, (0.42162,
                    // 0.40600) becomes (0.57837, 0.59400). All three shapes share grayColor.
                    lowerPath.moveTo(baseRect.left + baseRect.width() * 0.57837f, baseRect.top + baseRect.height() * 0.59400f);
                    lowerPath.cubicTo(baseRect.left + baseRect.width() * 0.62541f, baseRect.top + baseRect.height() * 0.66765f, baseRect.left + baseRect.width() * 0.61719f, baseRect.top + baseRect.height() * 0.74304f, baseRect.left + baseRect.width() * 0.54598f, baseRect.top + baseRect.height() * 0.81522f);
                    lowerPath.lineTo(baseRect.left + baseRect.width() * 0.43694f, baseRect.top + baseRect.height() * 0.92574f);
                    lowerPath.cubicTo(baseRect.left + baseRect.width() * 0.33925f, baseRect.top + baseRect.height() * 1.02476f, baseRect.left + baseRect.width() * 0.18124f, baseRect.top + baseRect.height() * 1.02476f, baseRect.left + baseRect.width() * 0.08356f, baseRect.top + baseRect.height() * 0.92573f);
                    lowerPath.lineTo(baseRect.left + baseRect.width() * 0.07365f, baseRect.top + baseRect.height() * 0.91569f);
                    lowerPath.cubicTo(baseRect.left + baseRect.width() * -0.02455f, baseRect.top + baseRect.height() * 0.81614f, baseRect.left + baseRect.width() * -0.02455f, baseRect.top + baseRect.height() * 0.65437f, baseRect.left + baseRect.width() * 0.07364f, baseRect.top + baseRect.height() * 0.55483f);
                    lowerPath.lineTo(baseRect.left + baseRect.width() * 0.18268f, baseRect.top + baseRect.height() * 0.44431f);
                    lowerPath.cubicTo(baseRect.left + baseRect.width() * 0.25300f, baseRect.top + baseRect.height() * 0.37303f, baseRect.left + baseRect.width() * 0.32501f, baseRect.top + baseRect.height() * 0.36977f, baseRect.left + baseRect.width() * 0.40603f, baseRect.top + baseRect.height() * 0.41746f);
                    lowerPath.lineTo(baseRect.left + baseRect.width() * 0.35944f, baseRect.top + baseRect.height() * 0.50201f);
                    lowerPath.cubicTo(baseRect.left + baseRect.width() * 0.31250f, baseRect.top + baseRect.height() * 0.47438f, baseRect.left + baseRect.width() * 0.28629f, baseRect.top + baseRect.height() * 0.47556f, baseRect.left + baseRect.width() * 0.24859f, baseRect.top + baseRect.height() * 0.51377f);
                    lowerPath.lineTo(baseRect.left + baseRect.width() * 0.13956f, baseRect.top + baseRect.height() * 0.62429f);
                    lowerPath.cubicTo(baseRect.left + baseRect.width() * 0.07900f, baseRect.top + baseRect.height() * 0.68568f, baseRect.left + baseRect.width() * 0.07900f, baseRect.top + baseRect.height() * 0.78482f, baseRect.left + baseRect.width() * 0.13957f, baseRect.top + baseRect.height() * 0.84623f);
                    lowerPath.lineTo(baseRect.left + baseRect.width() * 0.14948f, baseRect.top + baseRect.height() * 0.85627f);
                    lowerPath.cubicTo(baseRect.left + baseRect.width() * 0.21055f, baseRect.top + baseRect.height() * 0.91818f, baseRect.left + baseRect.width() * 0.30995f, baseRect.top + baseRect.height() * 0.91818f, baseRect.left + baseRect.width() * 0.37103f, baseRect.top + baseRect.height() * 0.85627f);
                    lowerPath.lineTo(baseRect.left + baseRect.width() * 0.48006f, baseRect.top + baseRect.height() * 0.74575f);
                    lowerPath.cubicTo(baseRect.left + baseRect.width() * 0.51928f, baseRect.top + baseRect.height() * 0.70600f, baseRect.left + baseRect.width() * 0.52188f, baseRect.top + baseRect.height() * 0.68216f, baseRect.left + baseRect.width() * 0.49980f, baseRect.top + baseRect.height() * 0.64759f);
                    lowerPath.lineTo(baseRect.left + baseRect.width() * 0.57837f, baseRect.top + baseRect.height() * 0.59400f);
                    lowerPath.close();

                    Paint paint = CacheForTaskIndicatorActionBrowse.paint;
                    // Final reset and fill of the link icon.
                    paint.reset();
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(grayColor);
                    canvas.drawPath(lowerPath, paint);
                }
            }
        }
    }

    /**
     * Allocates a new bitmap each call, using the same size rules as renderLocationBitmap.
     */
    public static Bitmap renderMessageBitmap(PointF size, boolean highlighted) {
        Bitmap bitmap = Bitmap.createBitmap((int)size.x, (int)size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // highlighted is passed through as the draw method's hasBadge argument.
        drawMessageIcon(canvas, new RectF(0, 0, size.x, size.y), highlighted);
        return bitmap;
    }

    /**
     * Allocates a new bitmap each call, using the same size rules as renderLocationBitmap.
     */
    public static Bitmap renderImageBitmap(PointF size, boolean highlighted) {
        Bitmap bitmap = Bitmap.createBitmap((int)size.x, (int)size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // highlighted arrives in drawImageIndicator as its resizing argument.
        drawImageIndicator(canvas, new RectF(0, 0, size.x, size.y), highlighted);
        return bitmap;
    }

    /**
     * Allocates a new bitmap each call, using the same size rules as renderLocationBitmap.
     */
    public static Bitmap renderVisitBitmap(PointF size, boolean highlighted) {
        Bitmap bitmap = Bitmap.createBitmap((int)size.x, (int)size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // With three arguments, this call binds to the overload that draws the two discs and the
        // body outline, not to the four-argument tag indicator.
        drawIndicator(canvas, new RectF(0, 0, size.x, size.y), highlighted);
        return bitmap;
    }

    /**
     * Scratch objects for drawAlarm: a frame, plus a box and a Path for each of the ring, the hand
     * and the two top lugs.
     */
    private static class CacheForVector_taskindicatoralarm {
        // Paint definition...
        private static Paint paint = new Paint();

        // Target rects...
        private static RectF bounds = new RectF();
        /**
         * Rounded copy of the frame, recomputed on every call.
         */
        private static RectF circleClipRect = new RectF();
        private static Path circlePath = new Path();

        private static RectF handRect = new RectF();
        private static Path handPath = new Path();

        private static RectF highlightBounds = new RectF();
        private static Path leftLugPath = new Path();

        private static RectF detailBounds = new RectF();
        private static Path detailOutline = new Path();
    }

    /**
     * Fills four shapes in one color chosen from the two flags: a ring, a bent hand inside it, and
     * two partial rings at the top corners that overlap the ring's upper edge.
     */
    private static void drawAlarm(Canvas canvas, RectF bounds, boolean shouldDrawAsActive,
                                  boolean usingWhiteBodyColor) {
        Paint paint = CacheForVector_taskindicatoralarm.paint;

        // Active drawings use this fixed opaque color whatever usingWhiteBodyColor says. Only when
        // shouldDrawAsActive is false does the second flag pick a palette color. The cases: (true,
        // any) gives the fixed color; (false, true) gives whiteColor; (false, false) gives
        // grayColor.
        int backgroundFill = Color.argb(255, 249, 210, 19);
        if (!shouldDrawAsActive) {
            if (usingWhiteBodyColor)
                backgroundFill = whiteColor;
            else
                backgroundFill = grayColor;
        }

        RectF target = CacheForVector_taskindicatoralarm.bounds;
        // Same one-twelfth inset as the other icons; a 24-pixel target gives (2, 2, 22, 22).
        target.set(bounds.left + (float) Math.floor(bounds.width() * 0.08333f + 0.5f),
                bounds.top + (float) Math.floor(bounds.height() * 0.08333f + 0.5f),
                bounds.left + (float) Math.floor(bounds.width() * 0.91667f + 0.5f),
                bounds.top + (float) Math.floor(bounds.height() * 0.91667f + 0.5f));

        // circle.
        {
            RectF circleMaskRect = CacheForVector_taskindicatoralarm.circleClipRect;

            // The origin is copied from the frame, while width and height are rounded by floor(x +
            // 0.5). With the 20-pixel frame, the resulting rectangle is (2, 2, 22, 22).
            float circleMaskX = target.left;
            float circleMaskY = target.top;
            float circleMaskWidth = (float) Math.floor(target.width() + 0.5f);
            float circleMaskHeight = (float) Math.floor(target.height() + 0.5f);

            circleMaskRect.set(circleMaskX, circleMaskY, circleMaskX + circleMaskWidth, circleMaskY + circleMaskHeight);

            Path circlePath = CacheForVector_taskindicatoralarm.circlePath;
            // Reset because the circle Path is shared across calls.
            circlePath.reset();
            // Inner circle of radius 0.4, traced counterclockwise on screen. The outer circle of
            // radius 0.5 that follows is traced clockwise, so the fill is a ring 0.1 of the frame
            // thick.
            circlePath.moveTo(target.left + target.width() * 0.50000f, target.top + target.height() * 0.10000f);
            circlePath.cubicTo(target.left + target.width() * 0.27906f, target.top + target.height() * 0.10000f, target.left + target.width() * 0.10000f, target.top + target.height() * 0.27906f, target.left + target.width() * 0.10000f, target.top + target.height() * 0.50000f);
            circlePath.cubicTo(target.left + target.width() * 0.10000f, target.top + target.height() * 0.72094f, target.left + target.width() * 0.27906f, target.top + target.height() * 0.90000f, target.left + target.width() * 0.50000f, target.top + target.height() * 0.90000f);
            circlePath.cubicTo(target.left + target.width() * 0.72094f, target.top + target.height() * 0.90000f, target.left + target.width() * 0.90000f, target.top + target.height() * 0.72094f, target.left + target.width() * 0.90000f, target.top + target.height() * 0.50000f);
            circlePath.cubicTo(target.left + target.width() * 0.90000f, target.top + target.height() * 0.27906f, target.left + target.width() * 0.72094f, target.top + target.height() * 0.10000f, target.left + target.width() * 0.50000f, target.top + target.height() * 0.10000f);
            circlePath.close();

            circlePath.moveTo(target.left + target.width() * 0.50000f, target.top);
            circlePath.cubicTo(target.left + target.width() * 0.77616f, target.top, target.left + target.width(), target.top + target.height() * 0.22384f, target.left + target.width(), target.top + target.height() * 0.50000f);
            circlePath.cubicTo(target.left + target.width(), target.top + target.height() * 0.77616f, target.left + target.width() * 0.77616f, target.top + target.height(), target.left + target.width() * 0.50000f, target.top + target.height());
            circlePath.cubicTo(target.left + target.width() * 0.22384f, target.top + target.height(), target.left, target.top + target.height() * 0.77616f, target.left, target.top + target.height() * 0.50000f);
            circlePath.cubicTo(target.left, target.top + target.height() * 0.22384f, target.left + target.width() * 0.22384f, target.top, target.left + target.width() * 0.50000f, target.top);
            circlePath.close();

            // fill
            paint.reset();
            // After the reset above, anti-aliasing, fill style and the chosen color are applied;
            // each of the four fills repeats this.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundFill);
            canvas.drawPath(circlePath, paint);
        }

        {
            RectF handRect = CacheForVector_taskindicatoralarm.handRect;

            // Box of the hand. With the 20-pixel frame at (2, 2): left is 2 + floor(6.778) + 0.27
            // = 8.27, top is 2 + floor(5.001) + 0.51 = 7.51, right is 2 + floor(11.304) + 0.81 =
            // 13.81, and bottom is 2 + floor(13.219) + 0.71 = 15.71.
            float left = target.left + (float) Math.floor(target.width() * 0.32738f + 0.23f) + 0.27f;
            float top = target.top + (float) Math.floor(target.height() * 0.25056f - 0.01f) + 0.51f;
            float right = target.left + (float) Math.floor(target.width() * 0.58068f - 0.31f) + 0.81f;
            float bottom = target.top + (float) Math.floor(target.height() * 0.67147f - 0.21f) + 0.71f;

            handRect.set(left, top, right, bottom);

            // hand
            Path handPath = CacheForVector_taskindicatoralarm.handPath;
            // Cleared so the hand is rebuilt on every call.
            handPath.reset();
            // Hand made of two strokes 0.1 of the frame wide, joined near the center. One rises
            // from about y 0.55 to a round end centered at (0.531, 0.301); the other runs down and
            // to the left to a round end near (0.377, 0.62).
            handPath.moveTo(target.left + target.width() * 0.34802f, target.top + target.height() * 0.58099f);
            handPath.lineTo(target.left + target.width() * 0.50132f, target.top + target.height() * 0.46978f);
            handPath.lineTo(target.left + target.width() * 0.48068f, target.top + target.height() * 0.51025f);
            handPath.lineTo(target.left + target.width() * 0.48068f, target.top + target.height() * 0.30056f);
            handPath.cubicTo(target.left + target.width() * 0.48068f, target.top + target.height() * 0.27295f, target.left + target.width() * 0.50306f, target.top + target.height() * 0.25056f, target.left + target.width() * 0.53068f, target.top + target.height() * 0.25056f);
            handPath.cubicTo(target.left + target.width() * 0.55829f, target.top + target.height() * 0.25056f, target.left + target.width() * 0.58068f, target.top + target.height() * 0.27295f, target.left + target.width() * 0.58068f, target.top + target.height() * 0.30056f);
            handPath.lineTo(target.left + target.width() * 0.58068f, target.top + target.height() * 0.51025f);
            handPath.lineTo(target.left + target.width() * 0.58068f, target.top + target.height() * 0.53575f);
            handPath.lineTo(target.left + target.width() * 0.56004f, target.top + target.height() * 0.55073f);
            handPath.lineTo(target.left + target.width() * 0.40674f, target.top + target.height() * 0.66193f);
            handPath.cubicTo(target.left + target.width() * 0.38439f, target.top + target.height() * 0.67815f, target.left + target.width() * 0.35313f, target.top + target.height() * 0.67318f, target.left + target.width() * 0.33691f, target.top + target.height() * 0.65082f);
            handPath.cubicTo(target.left + target.width() * 0.32070f, target.top + target.height() * 0.62847f, target.left + target.width() * 0.32567f, target.top + target.height() * 0.59721f, target.left + target.width() * 0.34802f, target.top + target.height() * 0.58099f);
            handPath.close();

            // fill
            paint.reset();
            // Reset before the hand's fill.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundFill);
            canvas.drawPath(handPath, paint);
        }

        {
            RectF highlightRect = CacheForVector_taskindicatoralarm.highlightBounds;

            float left = target.left;
            float top = target.top;
            // Box of the left lug. Its right edge is 2 + floor(6.5) = 8, and its bottom is 2 +
            // floor(5.3196) + 0.81 = 7.81, giving (2, 2, 8, 7.81) for the 20-pixel frame.
            float right = target.left + (float) Math.floor(target.width() * 0.30000f + 0.5f);
            float bottom = target.top + (float) Math.floor(target.height() * 0.28148f - 0.31f) + 0.81f;

            highlightRect.set(left, top, right, bottom);

            // path
            Path leftLugPath = CacheForVector_taskindicatoralarm.leftLugPath;
            // Reset so that only the left lug is in this Path.
            leftLugPath.reset();
            // Left lug: a thick arc around (0.15, 0.15). Its outer edge is a circle of radius
            // 0.15, running from near (0.076, 0.281) over the top to (0.3, 0.15). Its inner edge
            // is a full circle of radius 0.05 traced in the opposite direction within the same
            // contour, so the center stays open.
            leftLugPath.moveTo(target.left + target.width() * 0.07641f, target.top + target.height() * 0.28074f);
            leftLugPath.cubicTo(target.left + target.width() * 0.03080f, target.top + target.height() * 0.25501f, target.left, target.top + target.height() * 0.20610f, target.left, target.top + target.height() * 0.15000f);
            leftLugPath.cubicTo(target.left, target.top + target.height() * 0.06716f, target.left + target.width() * 0.06716f, target.top, target.left + target.width() * 0.15000f, target.top);
            leftLugPath.cubicTo(target.left + target.width() * 0.21015f, target.top, target.left + target.width() * 0.26203f, target.top + target.height() * 0.03540f, target.left + target.width() * 0.28594f, target.top + target.height() * 0.08651f);
            leftLugPath.cubicTo(target.left + target.width() * 0.29496f, target.top + target.height() * 0.10579f, target.left + target.width() * 0.30000f, target.top + target.height() * 0.12731f, target.left + target.width() * 0.30000f, target.top + target.height() * 0.15000f);
            leftLugPath.lineTo(target.left + target.width() * 0.20000f, target.top + target.height() * 0.15000f);
            leftLugPath.cubicTo(target.left + target.width() * 0.20000f, target.top + target.height() * 0.12239f, target.left + target.width() * 0.17761f, target.top + target.height() * 0.10000f, target.left + target.width() * 0.15000f, target.top + target.height() * 0.10000f);
            leftLugPath.cubicTo(target.left + target.width() * 0.12239f, target.top + target.height() * 0.10000f, target.left + target.width() * 0.10000f, target.top + target.height() * 0.12239f, target.left + target.width() * 0.10000f, target.top + target.height() * 0.15000f);
            leftLugPath.cubicTo(target.left + target.width() * 0.10000f, target.top + target.height() * 0.17761f, target.left + target.width() * 0.12239f, target.top + target.height() * 0.20000f, target.left + target.width() * 0.15000f, target.top + target.height() * 0.20000f);
            leftLugPath.cubicTo(target.left + target.width() * 0.17761f, target.top + target.height() * 0.20000f, target.left + target.width() * 0.20000f, target.top + target.height() * 0.17761f, target.left + target.width() * 0.20000f, target.top + target.height() * 0.15000f);
            leftLugPath.cubicTo(target.left + target.width() * 0.20000f, target.top + target.height() * 0.15000f, target.left + target.width() * 0.09815f, target.top + target.height() * 0.29300f, target.left + target.width() * 0.07641f, target.top + target.height() * 0.28074f);
            leftLugPath.close();

            // fill
            paint.reset();
            // Reset before the left lug's fill.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundFill);
            canvas.drawPath(leftLugPath, paint);
        }

        {
            RectF detailRect = CacheForVector_taskindicatoralarm.detailBounds;

            // Box of the right lug. Its left edge is 2 + floor(14.5) = 16, and its right is the
            // frame's rounded right edge, 22, giving (16, 2, 22, 7.81).
            float left = target.left + (float) Math.floor(target.width() * 0.70000f + 0.5f);
            float top = target.top;
            float right = target.left + (float) Math.floor(target.width() + 0.5f);
            float bottom = target.top + (float) Math.floor(target.height() * 0.28148f - 0.31f) + 0.81f;

            detailRect.set(left, top, right, bottom);

            // path
            Path rightLugPath = CacheForVector_taskindicatoralarm.detailOutline;
            // Cleared so the right lug is rebuilt on every call.
            rightLugPath.reset();
            // Right lug: the left lug mirrored across the vertical center line, with each x
            // replaced by 1 - x (0.07641 becomes 0.92359) and each y unchanged.
            rightLugPath.moveTo(target.left + target.width() * 0.92359f, target.top + target.height() * 0.28074f);
            rightLugPath.cubicTo(target.left + target.width() * 0.96920f, target.top + target.height() * 0.25501f, target.left + target.width(), target.top + target.height() * 0.20610f, target.left + target.width(), target.top + target.height() * 0.15000f);
            rightLugPath.cubicTo(target.left + target.width(), target.top + target.height() * 0.06716f, target.left + target.width() * 0.93284f, target.top, target.left + target.width() * 0.85000f, target.top);
            rightLugPath.cubicTo(target.left + target.width() * 0.78985f, target.top, target.left + target.width() * 0.73797f, target.top + target.height() * 0.03540f, target.left + target.width() * 0.71406f, target.top + target.height() * 0.08651f);
            rightLugPath.cubicTo(target.left + target.width() * 0.70504f, target.top + target.height() * 0.10579f, target.left + target.width() * 0.70000f, target.top + target.height() * 0.12731f, target.left + target.width() * 0.70000f, target.top + target.height() * 0.15000f);
            rightLugPath.lineTo(target.left + target.width() * 0.80000f, target.top + target.height() * 0.15000f);
            rightLugPath.cubicTo(target.left + target.width() * 0.80000f, target.top + target.height() * 0.12239f, target.left + target.width() * 0.82239f, target.top + target.height() * 0.10000f, target.left + target.width() * 0.85000f, target.top + target.height() * 0.10000f);
            rightLugPath.cubicTo(target.left + target.width() * 0.87761f, target.top + target.height() * 0.10000f, target.left + target.width() * 0.90000f, target.top + target.height() * 0.12239f, target.left + target.width() * 0.90000f, target.top + target.height() * 0.15000f);
            rightLugPath.cubicTo(target.left + target.width() * 0.90000f, target.top + target.height() * 0.17761f, target.left + target.width() * 0.87761f, target.top + target.height() * 0.20000f, target.left + target.width() * 0.85000f, target.top + target.height() * 0.20000f);
            rightLugPath.cubicTo(target.left + target.width() * 0.82239f, target.top + target.height() * 0.20000f, target.left + target.width() * 0.80000f, target.top + target.height() * 0.17761f, target.left + target.width() * 0.80000f, target.top + target.height() * 0.15000f);
            rightLugPath.cubicTo(target.left + target.width() * 0.80000f, target.top + target.height() * 0.15000f, target.left + target.width() * 0.90185f, target.top + target.height() * 0.29300f, target.left + target.width() * 0.92359f, target.top + target.height() * 0.28074f);
            rightLugPath.close();

            // fill
            paint.reset();
            // Last reset and fill; all four shapes share the one color chosen at the start.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundFill);
            canvas.drawPath(rightLugPath, paint);
        }
    }

    /**
     * Renders the stand-and-capsule icon into a new bitmap of the truncated size, passing
     * shouldDrawAsActive as drawingForPreview. A size under 1 in either dimension makes
     * createBitmap throw.
     */
    public static Bitmap renderAudioNoteBitmap(PointF size, boolean shouldDrawAsActive) {
        Bitmap bmp = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        RectF r = new RectF(0,0,size.x,size.y );
        drawAudioNoteIndicator(c, r, shouldDrawAsActive);
        return bmp;
    }

    /**
     * Scratch objects for drawCall, rewritten on every call.
     */
    private static class CacheForTaskIndicatorActionCall {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
    }

    /**
     * Fills a single gray outline shape made of an inner and an outer contour, inside a frame
     * inset about one twelfth from resizedFrame.
     */
    private static void drawCall(Canvas canvas, RectF resizedFrame, boolean filled)
    {
        //// General Declarations
        Paint p = CacheForTaskIndicatorActionCall.paint;

        //// Resize to Target Frame
        RectF resizedBounds = CacheForTaskIndicatorActionCall.bounds;
        // For a 24-pixel target: left is floor(2.002 + 0.5) = 2 and top is 2. For right, 24 *
        // 0.91947 = 22.067, plus 0.47 floors to 22, plus 0.03 gives 22.03. Bottom is 22, so the
        // frame is (2, 2, 22.03, 22).
        resizedBounds.set(resizedFrame.left + (float) Math.floor(resizedFrame.width() * 0.08342f + 0.5f) + 0, resizedFrame.top + (float) Math.floor(resizedFrame.height() * 0.08333f + 0.5f) + 0,
                                resizedFrame.left + (float) Math.floor(resizedFrame.width() * 0.91947f + 0.47f) + 0.03f, resizedFrame.top + (float) Math.floor(resizedFrame.height() * 0.91667f + 0.5f)    +0);

        RectF resizingBehavior = CacheForTaskIndicatorActionCall.clipBounds;
        // Same origin, with its width snapped by floor(w + 0.47) + 0.03 and its height rounded. In
        // the example, 20.03 gives floor(20.5) + 0.03 = 20.03, equal to the frame.
        resizingBehavior.set(resizedBounds.left, resizedBounds.top,resizedBounds.left + (float) Math.floor(resizedBounds.width() + 0.47f) + 0.03f, resizedBounds.top + (float) Math.floor(resizedBounds.height() + 0.5f));

        {
            Path outlinePath = CacheForTaskIndicatorActionCall.outline;
            // Reset so the outline's two contours are the only ones present.
            outlinePath.reset();
            // Inner contour. It starts at (0.187, 0.1) near the top left, goes down and around to
            // the lower right near (0.89, 0.79), and returns up through the middle. It winds
            // counterclockwise on screen.
            outlinePath.moveTo(resizedBounds.left + resizedBounds.width() * 0.18735f, resizedBounds.top + resizedBounds.height() * 0.10000f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.17600f, resizedBounds.top + resizedBounds.height() * 0.10000f, resizedBounds.left + resizedBounds.width() * 0.15444f, resizedBounds.top + resizedBounds.height() * 0.11529f, resizedBounds.left + resizedBounds.width() * 0.11434f, resizedBounds.top + resizedBounds.height() * 0.15564f);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.11273f, resizedBounds.top + resizedBounds.height() * 0.15723f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.10008f, resizedBounds.top + resizedBounds.height() * 0.16982f, resizedBounds.left + resizedBounds.width() * 0.09608f, resizedBounds.top + resizedBounds.height() * 0.18244f, resizedBounds.left + resizedBounds.width() * 0.10141f, resizedBounds.top + resizedBounds.height() * 0.22806f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.11335f, resizedBounds.top + resizedBounds.height() * 0.30050f, resizedBounds.left + resizedBounds.width() * 0.14297f, resizedBounds.top + resizedBounds.height() * 0.36838f, resizedBounds.left + resizedBounds.width() * 0.20174f, resizedBounds.top + resizedBounds.height() * 0.45477f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.23671f, resizedBounds.top + resizedBounds.height() * 0.50615f, resizedBounds.left + resizedBounds.width() * 0.29499f, resizedBounds.top + resizedBounds.height() * 0.57464f, resizedBounds.left + resizedBounds.width() * 0.35701f, resizedBounds.top + resizedBounds.height() * 0.63705f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.42643f, resizedBounds.top + resizedBounds.height() * 0.70687f, resizedBounds.left + resizedBounds.width() * 0.49150f, resizedBounds.top + resizedBounds.height() * 0.76538f, resizedBounds.left + resizedBounds.width() * 0.54157f, resizedBounds.top + resizedBounds.height() * 0.79954f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.62728f, resizedBounds.top + resizedBounds.height() * 0.85802f, resizedBounds.left + resizedBounds.width() * 0.69474f, resizedBounds.top + resizedBounds.height() * 0.88713f, resizedBounds.left + resizedBounds.width() * 0.76996f, resizedBounds.top + resizedBounds.height() * 0.89879f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.77714f, resizedBounds.top + resizedBounds.height() * 0.89951f, resizedBounds.left + resizedBounds.width() * 0.78565f, resizedBounds.top + resizedBounds.height() * 0.90000f, resizedBounds.left + resizedBounds.width() * 0.79332f, resizedBounds.top + resizedBounds.height() * 0.90000f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.81987f, resizedBounds.top + resizedBounds.height() * 0.90000f, resizedBounds.left + resizedBounds.width() * 0.82799f, resizedBounds.top + resizedBounds.height() * 0.89642f, resizedBounds.left + resizedBounds.width() * 0.83847f, resizedBounds.top + resizedBounds.height() * 0.88576f);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.83992f, resizedBounds.top + resizedBounds.height() * 0.88430f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.89827f, resizedBounds.top + resizedBounds.height() * 0.82559f, resizedBounds.left + resizedBounds.width() * 0.90453f, resizedBounds.top + resizedBounds.height() * 0.81086f, resizedBounds.left + resizedBounds.width() * 0.88795f, resizedBounds.top + resizedBounds.height() * 0.79376f);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.88669f, resizedBounds.top + resizedBounds.height() * 0.79247f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.87020f, resizedBounds.top + resizedBounds.height() * 0.77588f, resizedBounds.left + resizedBounds.width() * 0.81424f, resizedBounds.top + resizedBounds.height() * 0.73074f, resizedBounds.left + resizedBounds.width() * 0.79102f, resizedBounds.top + resizedBounds.height() * 0.71382f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.74626f, resizedBounds.top + resizedBounds.height() * 0.68115f, resizedBounds.left + resizedBounds.width() * 0.73235f, resizedBounds.top + resizedBounds.height() * 0.67352f, resizedBounds.left + resizedBounds.width() * 0.72342f, resizedBounds.top + resizedBounds.height() * 0.67352f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.71728f, resizedBounds.top + resizedBounds.height() * 0.67352f, resizedBounds.left + resizedBounds.width() * 0.70699f, resizedBounds.top + resizedBounds.height() * 0.67724f, resizedBounds.left + resizedBounds.width() * 0.68805f, resizedBounds.top + resizedBounds.height() * 0.68818f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.63264f, resizedBounds.top + resizedBounds.height() * 0.72017f, resizedBounds.left + resizedBounds.width() * 0.61123f, resizedBounds.top + resizedBounds.height() * 0.72984f, resizedBounds.left + resizedBounds.width() * 0.58216f, resizedBounds.top + resizedBounds.height() * 0.72984f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.55117f, resizedBounds.top + resizedBounds.height() * 0.72984f, resizedBounds.left + resizedBounds.width() * 0.52897f, resizedBounds.top + resizedBounds.height() * 0.71661f, resizedBounds.left + resizedBounds.width() * 0.50206f, resizedBounds.top + resizedBounds.height() * 0.68954f);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.30909f, resizedBounds.top + resizedBounds.height() * 0.49561f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.25322f, resizedBounds.top + resizedBounds.height() * 0.43939f, resizedBounds.left + resizedBounds.width() * 0.25617f, resizedBounds.top + resizedBounds.height() * 0.40490f, resizedBounds.left + resizedBounds.width() * 0.30925f, resizedBounds.top + resizedBounds.height() * 0.31067f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.33078f, resizedBounds.top + resizedBounds.height() * 0.27243f, resizedBounds.left + resizedBounds.width() * 0.33122f, resizedBounds.top + resizedBounds.height() * 0.27433f, resizedBounds.left + resizedBounds.width() * 0.28252f, resizedBounds.top + resizedBounds.height() * 0.20730f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.26503f, resizedBounds.top + resizedBounds.height() * 0.18330f, resizedBounds.left + resizedBounds.width() * 0.22010f, resizedBounds.top + resizedBounds.height() * 0.12721f, resizedBounds.left + resizedBounds.width() * 0.20331f, resizedBounds.top + resizedBounds.height() * 0.11032f);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.20231f, resizedBounds.top + resizedBounds.height() * 0.10934f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.19479f, resizedBounds.top + resizedBounds.height() * 0.10197f, resizedBounds.left + resizedBounds.width() * 0.19054f, resizedBounds.top + resizedBounds.height() * 0.10000f, resizedBounds.left + resizedBounds.width() * 0.18735f, resizedBounds.top + resizedBounds.height() * 0.10000f);
            outlinePath.close();
            // Outer contour. It starts at (0.187, 0) and follows the same shape clockwise, with
            // control points at -0.00637 and 1.03082 so the curves reach the frame's left and
            // right edges. Because the two contours wind in opposite directions, only the band
            // between them is filled, about 0.1 of the frame wide.
            outlinePath.moveTo(resizedBounds.left + resizedBounds.width() * 0.18735f, resizedBounds.top + resizedBounds.height() * 0.00000f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.21836f, resizedBounds.top + resizedBounds.height() * 0.00000f, resizedBounds.left + resizedBounds.width() * 0.24686f, resizedBounds.top + resizedBounds.height() * 0.01318f, resizedBounds.left + resizedBounds.width() * 0.27202f, resizedBounds.top + resizedBounds.height() * 0.03786f);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.27347f, resizedBounds.top + resizedBounds.height() * 0.03929f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.29519f, resizedBounds.top + resizedBounds.height() * 0.06114f, resizedBounds.left + resizedBounds.width() * 0.34269f, resizedBounds.top + resizedBounds.height() * 0.12044f, resizedBounds.left + resizedBounds.width() * 0.36302f, resizedBounds.top + resizedBounds.height() * 0.14833f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.43230f, resizedBounds.top + resizedBounds.height() * 0.24368f, resizedBounds.left + resizedBounds.width() * 0.44082f, resizedBounds.top + resizedBounds.height() * 0.28032f, resizedBounds.left + resizedBounds.width() * 0.39604f, resizedBounds.top + resizedBounds.height() * 0.35986f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.36238f, resizedBounds.top + resizedBounds.height() * 0.41960f, resizedBounds.left + resizedBounds.width() * 0.36333f, resizedBounds.top + resizedBounds.height() * 0.40856f, resizedBounds.left + resizedBounds.width() * 0.37965f, resizedBounds.top + resizedBounds.height() * 0.42498f);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.57261f, resizedBounds.top + resizedBounds.height() * 0.61891f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.58256f, resizedBounds.top + resizedBounds.height() * 0.62891f, resizedBounds.left + resizedBounds.width() * 0.58412f, resizedBounds.top + resizedBounds.height() * 0.62984f, resizedBounds.left + resizedBounds.width() * 0.58216f, resizedBounds.top + resizedBounds.height() * 0.62984f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.58607f, resizedBounds.top + resizedBounds.height() * 0.62984f, resizedBounds.left + resizedBounds.width() * 0.60074f, resizedBounds.top + resizedBounds.height() * 0.62321f, resizedBounds.left + resizedBounds.width() * 0.63832f, resizedBounds.top + resizedBounds.height() * 0.60152f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.67102f, resizedBounds.top + resizedBounds.height() * 0.58262f, resizedBounds.left + resizedBounds.width() * 0.69620f, resizedBounds.top + resizedBounds.height() * 0.57352f, resizedBounds.left + resizedBounds.width() * 0.72342f, resizedBounds.top + resizedBounds.height() * 0.57352f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.76237f, resizedBounds.top + resizedBounds.height() * 0.57352f, resizedBounds.left + resizedBounds.width() * 0.78596f, resizedBounds.top + resizedBounds.height() * 0.58647f, resizedBounds.left + resizedBounds.width() * 0.84963f, resizedBounds.top + resizedBounds.height() * 0.63293f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.87678f, resizedBounds.top + resizedBounds.height() * 0.65272f, resizedBounds.left + resizedBounds.width() * 0.93615f, resizedBounds.top + resizedBounds.height() * 0.70061f, resizedBounds.left + resizedBounds.width() * 0.95758f, resizedBounds.top + resizedBounds.height() * 0.72217f);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.95929f, resizedBounds.top + resizedBounds.height() * 0.72391f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 1.03082f, resizedBounds.top + resizedBounds.height() * 0.79774f, resizedBounds.left + resizedBounds.width() * 1.00404f, resizedBounds.top + resizedBounds.height() * 0.86080f, resizedBounds.left + resizedBounds.width() * 0.91062f, resizedBounds.top + resizedBounds.height() * 0.95478f);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.90938f, resizedBounds.top + resizedBounds.height() * 0.95604f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.88066f, resizedBounds.top + resizedBounds.height() * 0.98527f, resizedBounds.left + resizedBounds.width() * 0.84719f, resizedBounds.top + resizedBounds.height() * 1.00000f, resizedBounds.left + resizedBounds.width() * 0.79332f, resizedBounds.top + resizedBounds.height() * 1.00000f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.78197f, resizedBounds.top + resizedBounds.height() * 1.00000f, resizedBounds.left + resizedBounds.width() * 0.76988f, resizedBounds.top + resizedBounds.height() * 0.99931f, resizedBounds.left + resizedBounds.width() * 0.75698f, resizedBounds.top + resizedBounds.height() * 0.99791f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.66372f, resizedBounds.top + resizedBounds.height() * 0.98351f, resizedBounds.left + resizedBounds.width() * 0.58275f, resizedBounds.top + resizedBounds.height() * 0.94857f, resizedBounds.left + resizedBounds.width() * 0.48551f, resizedBounds.top + resizedBounds.height() * 0.88223f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.42886f, resizedBounds.top + resizedBounds.height() * 0.84357f, resizedBounds.left + resizedBounds.width() * 0.36002f, resizedBounds.top + resizedBounds.height() * 0.78167f, resizedBounds.left + resizedBounds.width() * 0.28643f, resizedBounds.top + resizedBounds.height() * 0.70766f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.22035f, resizedBounds.top + resizedBounds.height() * 0.64117f, resizedBounds.left + resizedBounds.width() * 0.15819f, resizedBounds.top + resizedBounds.height() * 0.56811f, resizedBounds.left + resizedBounds.width() * 0.11942f, resizedBounds.top + resizedBounds.height() * 0.51115f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.05295f, resizedBounds.top + resizedBounds.height() * 0.41345f, resizedBounds.left + resizedBounds.width() * 0.01756f, resizedBounds.top + resizedBounds.height() * 0.33233f, resizedBounds.left + resizedBounds.width() * 0.00273f, resizedBounds.top + resizedBounds.height() * 0.24200f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * -0.00637f, resizedBounds.top + resizedBounds.height() * 0.16453f, resizedBounds.left + resizedBounds.width() * 0.00735f, resizedBounds.top + resizedBounds.height() * 0.12123f, resizedBounds.left + resizedBounds.width() * 0.04260f, resizedBounds.top + resizedBounds.height() * 0.08617f);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.04401f, resizedBounds.top + resizedBounds.height() * 0.08478f);
            outlinePath.cubicTo(resizedBounds.left + resizedBounds.width() * 0.10354f, resizedBounds.top + resizedBounds.height() * 0.02488f, resizedBounds.left + resizedBounds.width() * 0.13862f, resizedBounds.top + resizedBounds.height() * 0.00000f, resizedBounds.left + resizedBounds.width() * 0.18735f, resizedBounds.top + resizedBounds.height() * 0.00000f);
            outlinePath.close();
            // Reset once, since the outline is a single fill.
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(grayColor);
            canvas.drawPath(outlinePath, p);
        }
    }

    /**
     * Scratch objects for drawNote: one Paint, plus a box and a Path for each of its two
     * triangles.
     */
    private static class CacheForTaskIndicatorNote {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF shadowBounds = new RectF();
        static private Path highlightOutline = new Path();
    }

    /**
     * Fills two right triangles in the top-right corner of resizedFrame, a darker one and a
     * lighter one laid over it. Both colors are defined locally, not in the shared palette fields.
     */
    private static void drawNote(Canvas canvas, RectF resizedFrame)
    {
        //// General Declarations
        Paint p = CacheForTaskIndicatorNote.paint;

        //// Local Colors
        int highlightColor = Color.argb(255, 255, 202, 40);
        // Both local colors are opaque and fixed. darkYellow fills the first, larger triangle, and
        // highlightColor above fills the second, smaller one.
        int darkYellow = Color.argb(255, 218, 172, 32);

        //// Resize to Target Frame
        RectF resizedBounds = CacheForTaskIndicatorNote.bounds;
        // Covers only the top-right part of resizedFrame. Left is at floor(w * 0.45833) + 0.5,
        // right at the rounded full width, top at the frame top, and bottom at floor(h * 0.54167)
        // + 0.5. For 24 pixels: 10.99992 floors to 10, so left is 10.5; right is floor(24.5) = 24;
        // 13.00008 floors to 13, so bottom is 13.5. This makes a 13.5-pixel square in the corner.
        resizedBounds.set(resizedFrame.left + (float) Math.floor(resizedFrame.width() * 0.45833f) + 0.5f, resizedFrame.top,
                                resizedFrame.left + (float) Math.floor(resizedFrame.width() + 0.5f), resizedFrame.top + (float) Math.floor(resizedFrame.height() * 0.54167f) + 0.5f);

        RectF resizingBehavior = CacheForTaskIndicatorNote.clipBounds;
        // Same origin, with the size snapped by floor(x) + 0.5; 13.5 gives 13.5 again.
        resizingBehavior.set(resizedBounds.left, resizedBounds.top,resizedBounds.left + (float) Math.floor(resizedBounds.width()) + 0.5f, resizedBounds.top + (float) Math.floor(resizedBounds.height()) + 0.5f);

        {
            Path outlinePath = CacheForTaskIndicatorNote.outline;
            // Reset so that only the dark triangle is in this Path.
            outlinePath.reset();
            // Right triangle with its right angle at the top-right corner. The contour goes from
            // the bottom right up the right edge, across the top to the top left, and diagonally
            // back.
            outlinePath.moveTo(resizedBounds.left + resizedBounds.width(), resizedBounds.top + resizedBounds.height());
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width(), resizedBounds.top);
            outlinePath.lineTo(resizedBounds.left, resizedBounds.top);
            outlinePath.lineTo(resizedBounds.left + resizedBounds.width(), resizedBounds.top + resizedBounds.height());
            outlinePath.close();
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(darkYellow);
            canvas.drawPath(outlinePath, p);
        }

        RectF shadowBoundsRect = CacheForTaskIndicatorNote.shadowBounds;
        // Box of the lighter triangle. In the 13.5-pixel example, left is 1.5 in from the corner
        // box (floor(1.038) + 0.5) and right is floor(13.5) + 0.5 = 13.5. Bottom is floor(12.46 +
        // 0.5) = 12.
        shadowBoundsRect.set(resizedBounds.left + (float) Math.floor(resizedBounds.width() * 0.07692f) + 0.5f, resizedBounds.top, resizedBounds.left + (float) Math.floor(resizedBounds.width()) + 0.5f, resizedBounds.top + (float) Math.floor(resizedBounds.height() * 0.92308f + 0.5f));

        {
            Path highlightOutlinePath = CacheForTaskIndicatorNote.highlightOutline;
            // Cleared so the light triangle is rebuilt on every call.
            highlightOutlinePath.reset();
            // Lighter triangle sharing the top-right corner, with legs 0.923 as long as the darker
            // one's. Its diagonal runs parallel to the darker diagonal but shifted inward, so a
            // strip of darkYellow stays visible along the diagonal. The strip is 0.077 of the size
            // wide measured horizontally, about 1 pixel in the 13.5-pixel example.
            highlightOutlinePath.moveTo(resizedBounds.left + resizedBounds.width(), resizedBounds.top + resizedBounds.height() * 0.92308f);
            highlightOutlinePath.lineTo(resizedBounds.left + resizedBounds.width(), resizedBounds.top);
            highlightOutlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.07692f, resizedBounds.top);
            highlightOutlinePath.lineTo(resizedBounds.left + resizedBounds.width(), resizedBounds.top + resizedBounds.height() * 0.92308f);
            highlightOutlinePath.close();
            // Reset before the lighter fill, which paints over the dark triangle.
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(highlightColor);
            canvas.drawPath(highlightOutlinePath, p);
        }
    }

    /**
     * Renders the ring-with-bar icon into a new bitmap of the truncated size, which the caller
     * owns. A size under 1 in either dimension makes createBitmap throw.
     */
    public static Bitmap renderDurationBitmap(PointF size) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawDurationIndicator(canvas, new RectF(0, 0, size.x, size.y));
        return bitmap;
    }

    /**
     * Renders the link icon into a new bitmap of the truncated size, passing flagged as the draw
     * method's highlighted argument.
     */
    public static Bitmap renderLinkBitmap(PointF size, boolean flagged) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawLinkIcon(canvas, new RectF(0, 0, size.x, size.y), flagged);
        return bitmap;
    }

    /**
     * Passes repeat as shouldDrawAsActive and showCheck as usingWhiteBodyColor. So repeat true
     * gives the fixed active color whatever showCheck is; repeat false with showCheck true gives
     * white; both false give gray.
     */
    public static Bitmap renderAlarmBitmap(PointF size, boolean repeat, boolean showCheck) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawAlarm(canvas, new RectF(0, 0, size.x, size.y), repeat, showCheck);
        return bitmap;
    }

    /**
     * Passes repeat as flagged and showCheck as completed. repeat true therefore draws the two
     * bars over the curved bands, and repeat false draws the tag outline with its small ring.
     */
    public static Bitmap renderTagBitmap(PointF size, boolean repeat, boolean showCheck) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawIndicator(canvas, new RectF(0, 0, size.x, size.y), repeat, showCheck);
        return bitmap;
    }

    /**
     * Renders the outline shape into a new bitmap of the truncated size, passing showCheck as
     * filled.
     */
    public static Bitmap renderCallBitmap(PointF size, boolean showCheck) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawCall(canvas, new RectF(0, 0, size.x, size.y), showCheck);
        return bitmap;
    }

    /**
     * Renders the two corner triangles into a new bitmap of the truncated size; only the top-right
     * part of the bitmap is drawn.
     */
    public static Bitmap renderNoteBitmap(PointF size) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawNote(canvas, new RectF(0, 0, size.x, size.y));
        return bitmap;
    }
}

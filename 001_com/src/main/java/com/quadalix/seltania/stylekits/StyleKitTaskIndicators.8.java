package com.quadalix.seltania.stylekits;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Non-final and public, so reassigning any of these colors changes every icon drawn afterwards.
 */
public class StyleKitTaskIndicators {
    public static int slateColor = Color.argb(255, 104, 133, 162);
    public static int grayColor = Color.argb(255, 190, 200, 207);
    public static int blueColor = Color.argb(255, 133, 201, 253);
    public static int colorWhite = Color.argb(255, 255, 255, 255);
    public static int brownColor = Color.argb(255, 182, 149, 113);

    /**
     * Drawing objects shared by every call so no Paint, Path or RectF is allocated per draw. Each
     * call overwrites them, so two draws must never run at the same time on different threads.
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
     * Returns a new ARGB_8888 bitmap of the requested size, drawn with the highlighted flag. Each
     * call allocates a fresh bitmap; only the drawing objects are shared.
     */
    public static Bitmap renderLinkBitmap(PointF size, boolean highlighted) {
        // The size is truncated toward zero, so 24.9 becomes 24. The drawing rect below still uses
        // the unrounded size, so the last fractional pixel is clipped. A size below 1 in either
        // axis gives a zero dimension, which Bitmap.createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap((int)size.x, (int)size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawing rect starts at the origin and matches the bitmap, so the icon fills the
        // whole bitmap.
        drawLocationIndicator(canvas, new RectF(0, 0, size.x, size.y), highlighted);
        return bitmap;
    }

    // Draws a link icon: a diagonal bar between two rounded link halves, all in gray.
    private static void drawLinkIcon(Canvas canvas, RectF rect, boolean highlighted) {
        // Group
        {
            RectF baseRect = CacheForTaskIndicatorActionBrowse.baseRect;
            // Snaps each edge of the icon's box to a fixed fraction of a pixel so the strokes land
            // the same way at every size. For a 100x100 rect: left = floor(5.595 - 0.17) + 0.67 =
            // 5.67, top = floor(7.46 - 0.4) + 0.9 = 7.9, right = floor(94.113 + 0.21) + 0.29 =
            // 94.29, bottom = floor(93.107 + 0.33) + 0.17 = 93.17.
            baseRect.set(rect.left + (float)Math.floor(rect.width() * 0.05595f - 0.17f) + 0.67f, rect.top + (float)Math.floor(rect.height() * 0.0746f - 0.4f) + 0.9f, rect.left + (float)Math.floor(rect.width() * 0.94113f + 0.21f) + 0.29f, rect.top + (float)Math.floor(rect.height() * 0.93107f + 0.33f) + 0.17f);

            RectF checkRect = CacheForTaskIndicatorActionBrowse.checkRect;
            checkRect.set(baseRect.left + (float)Math.floor(baseRect.width() * 0.31042f + 0.2f) + 0.3f, baseRect.top + (float)Math.floor(baseRect.height() * 0.29643f + 0.45f) + 0.05f, baseRect.left + (float)Math.floor(baseRect.width() * 0.69740f + 0.09f) + 0.41f, baseRect.top + (float)Math.floor(baseRect.height() * 0.69552f + 0.35f) + 0.15f);
            {
                // GRAY
                {
                    Path checkmarkPath = CacheForTaskIndicatorActionBrowse.checkPath;
                    // The path object is shared, so it must be cleared first. Otherwise the new
                    // points would be added to the shape from the previous draw.
                    checkmarkPath.reset();
                    // All points are fractions of baseRect, so the shape scales with the rect. It
                    // stays inside it apart from the few control points at -0.02 or 1.02.
                    checkmarkPath.moveTo(baseRect.left + baseRect.width() * 0.31042f, baseRect.top + baseRect.height() * 0.62660f);
                    checkmarkPath.lineTo(baseRect.left + baseRect.width() * 0.63094f, baseRect.top + baseRect.height() * 0.29643f);
                    checkmarkPath.lineTo(baseRect.left + baseRect.width() * 0.69740f, baseRect.top + baseRect.height() * 0.36534f);
                    checkmarkPath.lineTo(baseRect.left + baseRect.width() * 0.37687f, baseRect.top + baseRect.height() * 0.69552f);
                    checkmarkPath.lineTo(baseRect.left + baseRect.width() * 0.31042f, baseRect.top + baseRect.height() * 0.62660f);
                    checkmarkPath.close();

                    Paint paint = CacheForTaskIndicatorActionBrowse.paint;
                    // The paint is shared, so it is reset before use. Otherwise color, style or
                    // flags left by an earlier draw would leak into this one.
                    paint.reset();
                    // setFlags replaces all flags, leaving only anti-aliasing on.
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(grayColor);
                    canvas.drawPath(checkmarkPath, paint);
                }
            }

            RectF shadowBounds = CacheForTaskIndicatorActionBrowse.shadowBounds;
            shadowBounds.set(baseRect.left + (float)Math.floor(baseRect.width() * 0.39217f + 0.33f) + 0.17f, baseRect.top, baseRect.left + (float)Math.floor(baseRect.width() * 1.00000f - 0.12f) + 0.62f, baseRect.top + (float)Math.floor(baseRect.height() * 0.61445f + 0.18f) + 0.32f);
            {
                // GRAY
                {
                    Path highlightOutline = CacheForTaskIndicatorActionBrowse.highlightOutline;
                    // Cleared for the same reason as the first path: the object is shared across
                    // draws.
                    highlightOutline.reset();
                    highlightOutline.moveTo(baseRect.left + baseRect.width() * 0.42162f, baseRect.top + baseRect.height() * 0.40600f);
                    // The cubic corners at both ends round off the link half. The straight lineTo
                    // segments between them form its parallel sides.
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 0.37459f, baseRect.top + baseRect.height() * 0.33235f, baseRect.left + baseRect.width() * 0.38281f, baseRect.top + baseRect.height() * 0.25696f, baseRect.left + baseRect.width() * 0.45402f, baseRect.top + baseRect.height() * 0.18478f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.56306f, baseRect.top + baseRect.height() * 0.07426f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 0.66075f, baseRect.top + baseRect.height() * -0.02476f, baseRect.left + baseRect.width() * 0.81876f, baseRect.top + baseRect.height() * -0.02476f, baseRect.left + baseRect.width() * 0.91644f, baseRect.top + baseRect.height() * 0.07427f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.92635f, baseRect.top + baseRect.height() * 0.08431f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 1.02455f, baseRect.top + baseRect.height() * 0.18386f, baseRect.left + baseRect.width() * 1.02455f, baseRect.top + baseRect.height() * 0.34563f, baseRect.left + baseRect.width() * 0.92636f, baseRect.top + baseRect.height() * 0.44517f);
                    highlightOutline.lineTo(baseRect.left + baseRect.width() * 0.81732f, baseRect.top + baseRect.height() * 0.55569f);
                    highlightOutline.cubicTo(baseRect.left + baseRect.width() * 0.74700f, baseRect.top + baseRect.height() * 0.62697f, baseRect.left + baseRect.width() * 0.67499f, baseRect.top + baseRect.height() * 0.63023f, baseRect.left + baseRect.width() * 0.59397f, baseRect.top + baseRect.height() * 0.58254f);
                    // Starts the inner edge, which follows the outer edge back in the opposite
                    // direction. The fill therefore forms a hollow band rather than a solid shape.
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

                    // The same Paint instance is used for all three shapes. Each is reset and
                    // reconfigured, so their order does not matter for styling.
                    Paint paint = CacheForTaskIndicatorActionBrowse.paint;
                    paint.reset();
                    paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(grayColor);
                    canvas.drawPath(highlightOutline, paint);
                }
            }

            RectF highlightBounds = CacheForTaskIndicatorActionBrowse.highlightBounds;
            highlightBounds.set(baseRect.left, baseRect.top + (float)Math.floor(baseRect.height() * 0.38555f - 0.46f) + 0.96f, baseRect.left + (float)Math.floor(baseRect.width() * 0.60783f + 0.04f) + 0.46f, baseRect.top + (float)Math.floor(baseRect.height() * 1.00000f + 0.22f) + 0.28f);
            {
                // GRAY
                {
                    Path lowerPath = CacheForTaskIndicatorActionBrowse.lowerPath;
                    // Cleared before use because the path is shared.
                    lowerPath.reset();
                    // This shape mirrors the upper one through the centre of baseRect: each x here
                    // is 1 minus the upper x, and each y is 1 minus the upper y. Changing one half
                    // without the other breaks the symmetry.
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
     * Allocates a new bitmap each call, using the same size rules as renderLinkBitmap.
     */
    public static Bitmap renderChainBitmap(PointF size, boolean highlighted) {
        Bitmap bitmap = Bitmap.createBitmap((int)size.x, (int)size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawMessageIcon(canvas, new RectF(0, 0, size.x, size.y), highlighted);
        return bitmap;
    }

    /**
     * Allocates a new bitmap each call, using the same size rules as renderLinkBitmap.
     */
    public static Bitmap renderPencilBitmap(PointF size, boolean highlighted) {
        Bitmap bitmap = Bitmap.createBitmap((int)size.x, (int)size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawImageIndicator(canvas, new RectF(0, 0, size.x, size.y), highlighted);
        return bitmap;
    }

    /**
     * Allocates a new bitmap each call, using the same size rules as renderLinkBitmap.
     */
    public static Bitmap renderCheckBitmap(PointF size, boolean highlighted) {
        Bitmap bitmap = Bitmap.createBitmap((int)size.x, (int)size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawIndicator(canvas, new RectF(0, 0, size.x, size.y), highlighted);
        return bitmap;
    }

}

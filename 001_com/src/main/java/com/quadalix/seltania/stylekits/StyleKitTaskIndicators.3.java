package com.quadalix.seltania.stylekits;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws small gray task-indicator icons into a caller-given rectangle. Both draw methods reuse
 * static Paint, RectF and Path objects, so they must only be called from one thread at a time,
 * usually the UI thread that owns the Canvas.
 */
public class StyleKitTaskIndicators {
    public static int grayColor = Color.argb(255, 190, 200, 207);
    public static int whiteColor = Color.argb(255, 255, 255, 255);
    /**
     * Holds preallocated drawing objects so each frame of drawing allocates nothing. Every field
     * is overwritten or reset on each call, so no state carries over between draws.
     */
    private static class CacheForTaskIndicatorActionMail {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path envelopePath = new Path();
    };

    /**
     * The highlighted flag is accepted but not read; the icon is always filled with grayColor.
     */
    private static void drawMailIcon(Canvas canvas, RectF bounds, boolean highlighted) {
        //// Icon Action-Mail
        {
            Paint paint = CacheForTaskIndicatorActionMail.paint;
            RectF b = CacheForTaskIndicatorActionMail.bounds;
            // Insets the icon by one twelfth on each side and rounds each edge to a whole pixel
            // offset. For a 24 x 24 box at the origin this gives 2..22 in both axes, a 20 x 20
            // area.
            b.set(bounds.left + (float)Math.floor(bounds.width() * 0.08333f + 0.5f),
                  bounds.top + (float)Math.floor(bounds.height() * 0.08333f + 0.5f),
                  bounds.left + (float)Math.floor(bounds.width() * 0.91667f + 0.5f),
                  bounds.top + (float)Math.floor(bounds.height() * 0.91667f + 0.5f));

            RectF clipRect = CacheForTaskIndicatorActionMail.clipBounds;
            // Same rectangle with its size rounded to whole pixels. It is computed but never
            // applied to the canvas, so drawing is not clipped.
            clipRect.set(b.left, b.top, b.left + (float)Math.floor(b.width() + 0.5f), b.top + (float)Math.floor(b.height() + 0.5f));

            Path envelopePath = CacheForTaskIndicatorActionMail.envelopePath;
            // The cached path still holds the previous call's contours; without the reset each
            // call would append another envelope.
            envelopePath.reset();
            // First contour is the flap triangle along the top edge, coordinates given as
            // fractions of b.
            envelopePath.moveTo(b.left + b.width() * 0.85f, b.top + b.height() * 0.11111f);
            envelopePath.lineTo(b.left + b.width() * 0.15f, b.top + b.height() * 0.11111f);
            envelopePath.cubicTo(b.left + b.width() * 0.25263f, b.top + b.height() * 0.20761f, b.left + b.width() * 0.50000f, b.top + b.height() * 0.41863f, b.left + b.width() * 0.50000f, b.top + b.height() * 0.41863f);
            envelopePath.cubicTo(b.left + b.width() * 0.50000f, b.top + b.height() * 0.41863f, b.left + b.width() * 0.74737f, b.top + b.height() * 0.20761f, b.left + b.width() * 0.85932f, b.top + b.height() * 0.11211f);
            envelopePath.lineTo(b.left + b.width() * 0.85000f, b.top + b.height() * 0.11111f);
            envelopePath.close();
            // Second contour is the envelope body below the flap. It lies inside the outer rounded
            // rectangle, so with the default winding fill the overlapping areas stay filled.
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
            // Third contour is the outer rounded rectangle spanning all of b, with corners of
            // about 0.15 of the width.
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

            // Reset clears any style left by an earlier draw before the fill settings are applied.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(grayColor);
            canvas.drawPath(envelopePath, paint);

        }
    }

    /**
     * Preallocated objects for the search icon, reused the same way as the mail cache.
     */
    private static class CacheForTaskIndicatorActionGoogle {
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static RectF clipBounds = new RectF();
        private static Path outerPath = new Path();
        private static RectF dotBounds = new RectF();
        private static Path highlightOutline = new Path();
    };

    /**
     * The highlighted flag is accepted but not read here either; both shapes use grayColor.
     */
    private static void drawGoogleIcon(Canvas canvas, RectF bounds, boolean highlighted) {
        //// Icon Action-Google
        {
            Paint paint = CacheForTaskIndicatorActionGoogle.paint;
            RectF b = CacheForTaskIndicatorActionGoogle.bounds;
            // The right and bottom edges use a different rounding from the left and top, floor(x +
            // 0.15) + 0.35, so the far edge can land off the pixel grid. For a 24 px box the right
            // edge is floor(22.857) + 0.35 = 22.35.
            b.set(bounds.left + (float)Math.floor(bounds.width() * 0.08333f + 0.5f),
                  bounds.top + (float)Math.floor(bounds.height() * 0.08333f + 0.5f),
                  bounds.left + (float)Math.floor(bounds.width() * 0.94613f + 0.15f) + 0.35f,
                  bounds.top + (float)Math.floor(bounds.height() * 0.94613f + 0.15f) + 0.35f);

            RectF clipRect = CacheForTaskIndicatorActionGoogle.clipBounds;
            // Covers only the circle part of the icon, about 0.82 of b. It is computed but not
            // applied to the canvas.
            clipRect.set(b.left, b.top, b.left + (float)Math.floor(b.width() * 0.82097f) + 0.5f, b.top + (float)Math.floor(b.height() * 0.82097f) + 0.5f);

            Path outerPath = CacheForTaskIndicatorActionGoogle.outerPath;
            outerPath.reset();
            // Outer circle centred at 0.41049 of b with that same radius, drawn as four cubic
            // quarter arcs.
            outerPath.moveTo(b.left + b.width() * 0.82097f, b.top + b.height() * 0.41049f);
            outerPath.cubicTo(b.left + b.width() * 0.82097f, b.top + b.height() * 0.63719f, b.left + b.width() * 0.63719f, b.top  + b.height() * 0.82097f, b.left + b.width() * 0.41049f, b.top + b.height() * 0.82097f);
            outerPath.cubicTo(b.left + b.width() * 0.18378f, b.top + b.height() * 0.82097f, b.left, b.top + b.height() * 0.63719f, b.left, b.top + b.height() * 0.41049f);
            outerPath.cubicTo(b.left, b.top + b.height() * 0.18378f, b.left + b.width() * 0.18378f, b.top, b.left + b.width() * 0.41049f, b.top);
            outerPath.cubicTo(b.left + b.width() * 0.63719f, b.top, b.left + b.width() * 0.82097f, b.top + b.height() * 0.18378f, b.left + b.width() * 0.82097f, b.top + b.height() * 0.41049f);
            outerPath.close();
            // Inner circle of radius about 0.308 of b. It is traced in the opposite direction to
            // the outer one, so under the default winding fill it cuts a hole and leaves a ring.
            outerPath.moveTo(b.left + b.width() * 0.71835f,b.top + b.height() * 0.41049f);
            outerPath.cubicTo(b.left + b.width() * 0.71835f,b.top + b.height() * 0.24046f,b.left + b.width() * 0.58052f,b.top + b.height() * 0.10262f,b.left + b.width() * 0.41049f,b.top + b.height() * 0.10262f);
            outerPath.cubicTo(b.left + b.width() * 0.24046f,b.top + b.height() * 0.10262f,b.left + b.width() * 0.10262f,b.top + b.height() * 0.24046f,b.left + b.width() * 0.10262f,b.top + b.height() * 0.41049f);
            outerPath.cubicTo(b.left + b.width() * 0.10262f,b.top + b.height() * 0.58052f,b.left + b.width() * 0.24046f,b.top + b.height() * 0.71835f,b.left + b.width() * 0.41049f,b.top + b.height() * 0.71835f);
            outerPath.cubicTo(b.left + b.width() * 0.58052f,b.top + b.height() * 0.71835f,b.left + b.width() * 0.71835f,b.top + b.height() * 0.58052f,b.left + b.width() * 0.71835f,b.top + b.height() * 0.41049f);
            outerPath.close();

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(grayColor);
            canvas.drawPath(outerPath, paint);

            RectF dotBounds = CacheForTaskIndicatorActionGoogle.dotBounds;
            // Rectangle around the handle, rounded like the outer bounds. It is computed but never
            // drawn or used as a clip.
            dotBounds.set(b.left + (float)Math.floor(b.width() * 0.64195f - 0.15f) + 0.65f,
                          b.top + (float)Math.floor(b.height() * 0.64195f - 0.15f) + 0.65f,
                          b.left + (float)Math.floor(b.width() * 1.00000f + 0.15f) + 0.35f,
                          b.top + (float)Math.floor(b.height() * 1.00000f + 0.15f) + 0.35f);

            Path highlightOutline = CacheForTaskIndicatorActionGoogle.highlightOutline;
            highlightOutline.reset();
            // Handle drawn as a diagonal bar from the ring's lower right towards the corner of b,
            // roughly 0.1 of the width thick.
            highlightOutline.moveTo(b.left + b.width() * 0.71024f,b.top + b.height() * 0.64195f);
            highlightOutline.lineTo(b.left + b.width() * 1.00000f,b.top + b.height() * 0.93170f);
            highlightOutline.lineTo(b.left + b.width() * 0.93170f,b.top + b.height() * 1.00000f);
            highlightOutline.lineTo(b.left + b.width() * 0.64195f,b.top + b.height() * 0.71024f);
            highlightOutline.lineTo(b.left + b.width() * 0.71024f,b.top + b.height() * 0.64195f);
            highlightOutline.close();

            // The paint is reset again so this draw does not rely on settings left by the ring
            // draw above.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(grayColor);
            canvas.drawPath(highlightOutline, paint);

        }

    }

}

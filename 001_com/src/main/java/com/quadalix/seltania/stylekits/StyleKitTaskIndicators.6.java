package com.quadalix.seltania.stylekits;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

// Draws task indicator icons on a canvas. Holds the colour constants used by the icons, the cached
// paint and geometry holders for the image and location indicators, and the methods that draw them.
public class StyleKitTaskIndicators {

    public static int grayColor = Color.argb(255, 190, 200, 207);
    public static int brownColor = Color.argb(255, 182, 149, 113);

    /**
     * These objects are allocated once and reused on every draw, so drawing allocates nothing.
     * They are single shared static instances, so image-indicator draws must not overlap across
     * threads.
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
     * These objects are allocated once and reused on every location draw. They are separate from
     * the image cache, so one indicator's draw does not overwrite the other's geometry. Location
     * draws must still not overlap each other across threads.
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
        Paint paint = CacheForTaskIndicatorImage.paint;
        RectF boundsRect = CacheForTaskIndicatorImage.bounds;
        // The frame is inset by about 9.2% on each side, with the edges floored onto the pixel
        // grid. For a 24-pixel frame at 0: left is floor(2.2+0.4)+0.1 = 2.1, and right is
        // floor(21.8-0.4)+0.9 = 21.9. That gives a width of 19.8.
        boundsRect.set(
                targetFrame.left + (float)Math.floor(0.09167f * targetFrame.width() + 0.4f) + 0.1f,
                targetFrame.top + (float)Math.floor(0.09167f * targetFrame.height() + 0.4f) + 0.1f,
                targetFrame.left + (float)Math.floor(0.90833f * targetFrame.width() - 0.4f) + 0.9f,
                targetFrame.top + (float)Math.floor(0.90833f * targetFrame.height() - 0.4f) + 0.9f);
        // The right and bottom edges are snapped down to the pixel grid from the inset bounds.
        // With a width of 19.8: floor(19.5)+0.8 = 19.8, so the edge stays at 21.9.
        RectF clipBounds = CacheForTaskIndicatorImage.clipBounds;
        clipBounds.set(
                boundsRect.left,
                boundsRect.top,
                boundsRect.left + (float)Math.floor(boundsRect.width() - 0.3f) + 0.8f,
                boundsRect.top + (float)Math.floor(boundsRect.height() - 0.3f) + 0.8f);
        //// Image Drawing
        {
            Path image110NormalPath = CacheForTaskIndicatorImage.framePath;
            // The cached path still holds the previous call's contours, so it must be cleared
            // before new points are added.
            image110NormalPath.reset();
            // The inner rounded rectangle is traced one way and the outer one the opposite way.
            // The fill type is never set here, so Path keeps its default nonzero winding. Under
            // that rule the space between the two contours fills and the middle stays empty,
            // leaving a ring. Reversing either contour would fill the whole square.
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
            // This is the outer contour, running to the full bounds edges. Its corner radius is
            // 24.5% of the bounds, against about 15.3% for the inner contour.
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
            // The shared paint keeps whatever the last block set on it. Resetting restores the
            // defaults before anti-aliasing, fill style and colour are applied again.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(grayColor);
            canvas.drawPath(image110NormalPath, paint);
        }

        //// Check Drawing
        {
            // This rectangle is snapped to the pixel grid like the other bounds. Only the path
            // below is drawn, and it uses raw fractions of boundsRect rather than this rectangle.
            RectF checkRect = CacheForTaskIndicatorImage.checkRect;
            checkRect.set(
                    boundsRect.left + (float)Math.floor( 0.00274f * boundsRect.width() + 0.47f) + 0.03f,
                    boundsRect.top + (float)Math.floor( 0.32375f * boundsRect.height() + 0.33f) + 0.17f,
                    boundsRect.left + (float)Math.floor( 0.79283f * boundsRect.width() - 0.27f) + 0.77f,
                    boundsRect.top + (float)Math.floor( 0.98980f * boundsRect.height() - 0.2f) + 0.7f
            );
            Path checkPath = CacheForTaskIndicatorImage.checkPath;
            checkPath.reset();
            // The check is traced as a single closed outline, starting and ending at the same
            // point, and is filled rather than stroked. Its coordinates reach nearly to the bottom
            // edge (0.9898), so it overlaps the lower part of the frame ring.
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
            // The paint is reset again so that nothing from the frame fill carries over, even
            // though the settings are the same.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(grayColor);
            canvas.drawPath(checkPath, paint);
        }

        //// Highlight Drawing
        {
            RectF highlightBounds = CacheForTaskIndicatorImage.highlightBounds;
            // The right edge of this snapped rectangle comes to almost the full bounds width. For
            // a width of 19.8: floor(19.63-0.22)+0.72 = 19.72.
            highlightBounds.set(
                    boundsRect.left + (float)Math.floor(0.53246f * boundsRect.width() + 0.28f) + 0.22f,
                    boundsRect.top  + (float)Math.floor(0.50150f * boundsRect.height() - 0.41f) + 0.91f,
                    boundsRect.left + (float)Math.floor(0.99165f * boundsRect.width() - 0.22f) + 0.72f,
                    boundsRect.top  + (float)Math.floor(0.86612f * boundsRect.height() + 0.01f) + 0.49f
                    );
            Path highlightPath = CacheForTaskIndicatorImage.penPath;
            highlightPath.reset();
            // The pen stroke is one closed filled outline whose rounded ends are cubic curves. It
            // spans roughly 0.53 to 0.99 across and 0.49 to 0.87 down.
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

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(grayColor);
            canvas.drawPath(highlightPath, paint);
        }

        //// Detail Drawing
        {
            // The ring sits inside a box from 0.602 to 0.806 across and 0.143 to 0.347 down,
            // snapped to half-pixel positions.
            RectF detailBounds = CacheForTaskIndicatorImage.detailBounds;
            detailBounds.set(
                    boundsRect.left + (float)Math.floor(0.60204f * boundsRect.width() - 0.4f) + 0.9f,
                    boundsRect.top  + (float)Math.floor(0.14286f * boundsRect.height() + 0.1f) + 0.4f,
                    boundsRect.left + (float)Math.floor(0.80612f * boundsRect.width() - 0.4f) + 0.9f,
                    boundsRect.top  + (float)Math.floor(0.34694f * boundsRect.height() + 0.1f) + 0.4f
                    );
            Path detailOutline = CacheForTaskIndicatorImage.detailOutline;
            detailOutline.reset();
            // The ring is a circle of radius about 0.102 around (0.704, 0.245). It is made of two
            // concentric contours traced in opposite directions, so under nonzero winding the
            // inner circle (radius about 0.034) stays unfilled.
            detailOutline.moveTo(boundsRect.left + 0.80612f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.80612f * boundsRect.width(), boundsRect.top + 0.30125f * boundsRect.height(), boundsRect.left + 0.76044f * boundsRect.width(), boundsRect.top + 0.34694f * boundsRect.height(), boundsRect.left + 0.70408f * boundsRect.width(), boundsRect.top + 0.34694f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.64773f * boundsRect.width(), boundsRect.top + 0.34694f * boundsRect.height(), boundsRect.left + 0.60204f * boundsRect.width(), boundsRect.top + 0.30125f * boundsRect.height(), boundsRect.left + 0.60204f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.60204f * boundsRect.width(), boundsRect.top + 0.18854f * boundsRect.height(), boundsRect.left + 0.64773f * boundsRect.width(), boundsRect.top + 0.14286f * boundsRect.height(), boundsRect.left + 0.70408f * boundsRect.width(), boundsRect.top + 0.14286f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.76044f * boundsRect.width(), boundsRect.top + 0.14286f * boundsRect.height(), boundsRect.left + 0.80612f * boundsRect.width(), boundsRect.top + 0.18854f * boundsRect.height(), boundsRect.left + 0.80612f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.close();
            // This inner circle runs the opposite way to the outer one above. Keeping that
            // direction is what leaves the hole.
            detailOutline.moveTo(boundsRect.left + 0.73810f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.73810f * boundsRect.width(), boundsRect.top + 0.22611f * boundsRect.height(), boundsRect.left + 0.72287f * boundsRect.width(), boundsRect.top + 0.21088f * boundsRect.height(), boundsRect.left + 0.70408f * boundsRect.width(), boundsRect.top + 0.21088f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.68530f * boundsRect.width(), boundsRect.top + 0.21088f * boundsRect.height(), boundsRect.left + 0.67007f * boundsRect.width(), boundsRect.top + 0.22611f * boundsRect.height(), boundsRect.left + 0.67007f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.67007f * boundsRect.width(), boundsRect.top + 0.26368f * boundsRect.height(), boundsRect.left + 0.68530f * boundsRect.width(), boundsRect.top + 0.27891f * boundsRect.height(), boundsRect.left + 0.70408f * boundsRect.width(), boundsRect.top + 0.27891f * boundsRect.height());
            detailOutline.cubicTo(boundsRect.left + 0.72287f * boundsRect.width(), boundsRect.top + 0.27891f * boundsRect.height(), boundsRect.left + 0.73810f * boundsRect.width(), boundsRect.top + 0.26368f * boundsRect.height(), boundsRect.left + 0.73810f * boundsRect.width(), boundsRect.top + 0.24490f * boundsRect.height());
            detailOutline.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(grayColor);
            canvas.drawPath(detailOutline, paint);
        }
    }

    /**
     * Draws the location pin indicator inside targetFrame. It insets the frame to whole pixels,
     * fills the pin outline as a ring, and then fills a small ring inside the pin's head. All
     * points are fractions of the inset bounds.
     */
    private static void drawLocationIndicator(Canvas canvas, RectF targetFrame, boolean resizing)
    {
        Paint paint = CacheForTaskIndicatorLocation.paint;
        RectF boundsRect = CacheForTaskIndicatorLocation.bounds;

        // The frame is inset by one sixth on each side horizontally and one twelfth vertically,
        // with each edge rounded to the nearest whole pixel. For a 24x24 frame at 0: left
        // floor(4.5) = 4, right floor(20.5) = 20, top floor(2.5) = 2 and bottom floor(22.5) = 22.
        // That gives 16x20 bounds.
        boundsRect.set(
                targetFrame.left + (float)Math.floor(0.16667f * targetFrame.width() + 0.5f),
                targetFrame.top + (float)Math.floor(0.08333f * targetFrame.height() + 0.5f),
                targetFrame.left + (float)Math.floor(0.83333f * targetFrame.width() + 0.5f),
                targetFrame.top + (float)Math.floor(0.91667f * targetFrame.height() + 0.5f)
        );
        RectF clipBounds = CacheForTaskIndicatorLocation.clipBounds;
        // The bounds width and height are rounded to whole pixels. With the whole-pixel bounds
        // above, this rectangle equals boundsRect.
        clipBounds.set(
                boundsRect.left,
                boundsRect.top,
                boundsRect.left + (float)Math.floor(boundsRect.width() + 0.5f),
                boundsRect.top + (float)Math.floor(boundsRect.height() + 0.5f)
        );
        //// Location Drawing
        {
            Path locationNormalPath = CacheForTaskIndicatorLocation.outline;
            // The cached path still holds the previous call's contours and must be cleared first.
            locationNormalPath.reset();
            // The inner pin contour is traced first and the outer one after it in the opposite
            // direction. Under the default nonzero winding, only the band between them is filled,
            // which draws the pin as an outline. The inner contour's tip at 0.919 sits inside the
            // outer tip at about 1.0.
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
            // This is the outer contour. Its tip curve bulges slightly past the bottom of the
            // bounds (1.00639 of the height), so a fraction of a pixel can fall below
            // boundsRect.bottom.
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
            // The paint is reset so that settings from any earlier use of the shared paint do not
            // carry over.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(grayColor);
            canvas.drawPath(locationNormalPath, paint);
        }

        //// Location Highlight Drawing
        {
            RectF holeRect = CacheForTaskIndicatorLocation.holeRect;
            // The top and bottom rows here use different rounding offsets, so the edges land on
            // half and whole pixels. For bounds 16x20 at 0: left floor(5.25)+0.75 = 5.75, top
            // 5+0.5 = 5.5, right floor(10.75)+0.25 = 10.25 and bottom floor(10.5) = 10.
            holeRect.set(
                    boundsRect.left + (float)Math.floor(0.34375f * boundsRect.width() - 0.25f) + 0.75f,
                    boundsRect.top  + (float)Math.floor(0.25000f * boundsRect.height()) + 0.5f,
                    boundsRect.left + (float)Math.floor(0.65625f * boundsRect.width() + 0.25f) + 0.25f,
                    boundsRect.top  + (float)Math.floor(0.50000f * boundsRect.height() + 0.5f)
                    );
            Path highlightOval = CacheForTaskIndicatorLocation.highlightOutline;
            highlightOval.reset();
            // The head is an ellipse centred at (0.5, 0.375) with radii 0.156 by 0.125. The inner
            // ellipse (0.052 by 0.042) runs in the opposite direction, so it stays a hole under
            // nonzero winding. The result is a ring inside the pin's head.
            highlightOval.moveTo(boundsRect.left + 0.65625f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.65625f * boundsRect.width(), boundsRect.top + 0.44404f * boundsRect.height(), boundsRect.left + 0.58629f * boundsRect.width(), boundsRect.top + 0.50000f * boundsRect.height(), boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top + 0.50000f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.41371f * boundsRect.width(), boundsRect.top + 0.50000f * boundsRect.height(), boundsRect.left + 0.34375f * boundsRect.width(), boundsRect.top + 0.44404f * boundsRect.height(), boundsRect.left + 0.34375f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.34375f * boundsRect.width(), boundsRect.top + 0.30596f * boundsRect.height(), boundsRect.left + 0.41371f * boundsRect.width(), boundsRect.top + 0.25000f * boundsRect.height(), boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top + 0.25000f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.58629f * boundsRect.width(), boundsRect.top + 0.25000f * boundsRect.height(), boundsRect.left + 0.65625f * boundsRect.width(), boundsRect.top + 0.30596f * boundsRect.height(), boundsRect.left + 0.65625f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.close();
            // This inner ellipse is traced opposite to the outer one. Reversing it would fill the
            // hole solid.
            highlightOval.moveTo(boundsRect.left + 0.55208f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.55208f * boundsRect.width(), boundsRect.top + 0.35199f * boundsRect.height(), boundsRect.left + 0.52876f * boundsRect.width(), boundsRect.top + 0.33333f * boundsRect.height(), boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top + 0.33333f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.47124f * boundsRect.width(), boundsRect.top + 0.33333f * boundsRect.height(), boundsRect.left + 0.44792f * boundsRect.width(), boundsRect.top + 0.35199f * boundsRect.height(), boundsRect.left + 0.44792f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.44792f * boundsRect.width(), boundsRect.top + 0.39801f * boundsRect.height(), boundsRect.left + 0.47124f * boundsRect.width(), boundsRect.top + 0.41667f * boundsRect.height(), boundsRect.left + 0.50000f * boundsRect.width(), boundsRect.top + 0.41667f * boundsRect.height());
            highlightOval.cubicTo(boundsRect.left + 0.52876f * boundsRect.width(), boundsRect.top + 0.41667f * boundsRect.height(), boundsRect.left + 0.55208f * boundsRect.width(), boundsRect.top + 0.39801f * boundsRect.height(), boundsRect.left + 0.55208f * boundsRect.width(), boundsRect.top + 0.37500f * boundsRect.height());
            highlightOval.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);

            paint.setColor(grayColor);
            canvas.drawPath(highlightOval, paint);
        }
    }

    //endregion
}

package com.quadalix.seltania.stylekits;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Drawing routines and bitmap factories for the small task indicator glyphs. Each glyph is scaled
 * to whatever frame it is given, so one shape definition serves every pixel size.
 */
public class StyleKitTaskIndicators {

    /**
     * These three colors are public and mutable. drawCall reads grayColor each time it paints, so
     * changing it affects every later draw, including bitmaps rendered afterwards.
     */
    public static int slateColor = Color.argb(255, 104, 133, 162);

    public static int redColor = Color.argb(255, 176, 52, 41);

    public static int grayColor = Color.argb(255, 190, 200, 207);

    /**
     * Holds the Paint, rects and Path that drawCall reuses on every call, so repeated row draws do
     * not allocate. Because the objects are static and shared, two threads must never draw the
     * same glyph at once, or one would overwrite the other's bounds and path mid-draw.
     */
    private static class CacheForTaskIndicatorActionCall {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
    }

    /**
     * Draws the call glyph as a single gray filled outline. The whole shape is built from
     * fractions of the inset bounds, so it stretches with the frame's aspect ratio. The filled
     * argument does not change anything in this body.
     */
    private static void drawCall(Canvas canvas, RectF resizedFrame, boolean filled)
    {
        //// General Declarations
        Paint p = CacheForTaskIndicatorActionCall.paint;

        //// Resize to Target Frame
        RectF resizedBounds = CacheForTaskIndicatorActionCall.bounds;
        // Insets the frame by about 8.3% on each side and snaps the edges to whole pixels so the
        // glyph lands on the pixel grid. For a 24x24 frame, left is floor(24*0.08342+0.5)=2, top
        // is floor(24*0.08333+0.5)=2, right is floor(24*0.91947+0.47)+0.03=22.03 and bottom is
        // floor(24*0.91667+0.5)=22, giving a box of roughly 20x20.
        resizedBounds.set(resizedFrame.left + (float) Math.floor(resizedFrame.width() * 0.08342f + 0.5f) + 0, resizedFrame.top + (float) Math.floor(resizedFrame.height() * 0.08333f + 0.5f) + 0,
                                resizedFrame.left + (float) Math.floor(resizedFrame.width() * 0.91947f + 0.47f) + 0.03f, resizedFrame.top + (float) Math.floor(resizedFrame.height() * 0.91667f + 0.5f)    +0);

        // Pixel-snapped copy of the inset box. The path below is built from resizedBounds, not
        // from this rect.
        RectF resizingBehavior = CacheForTaskIndicatorActionCall.clipBounds;
        resizingBehavior.set(resizedBounds.left, resizedBounds.top,resizedBounds.left + (float) Math.floor(resizedBounds.width() + 0.47f) + 0.03f, resizedBounds.top + (float) Math.floor(resizedBounds.height() + 0.5f));

        {
            // The cached path must be reset first, or the contours from the previous call would
            // accumulate and be painted again.
            Path outlinePath = CacheForTaskIndicatorActionCall.outline;
            outlinePath.reset();
            // The first contour is the inner edge of the glyph. It runs in the opposite direction
            // to the outer contour that starts further down. Under the default winding fill, the
            // overlap cancels out, so only the ring between the two contours is painted and the
            // middle stays transparent. Reversing either contour would fill the glyph solid.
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
            // The second contour is the outer edge, starting at the top of the box (y fraction 0).
            // A few control points fall just outside 0..1, such as 1.03082 and -0.00637. They bend
            // the curve, but the curve itself stays close to the box.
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
            // The shared Paint is reset before it is configured, so no style or color left over
            // from an earlier draw can leak into this one.
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(grayColor);
            canvas.drawPath(outlinePath, p);
        }
    }

    /**
     * Reusable drawing objects for drawNote. They are shared statically under the same
     * single-thread rule as the other caches.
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
     * Draws the note glyph as a folded corner in the top-right of the frame. A darker triangle is
     * drawn first, and a lighter triangle is then painted over all of it except a thin strip along
     * the diagonal. That strip of dark yellow shows through as an edge.
     */
    private static void drawNote(Canvas canvas, RectF resizedFrame)
    {
        //// General Declarations
        Paint p = CacheForTaskIndicatorNote.paint;

        //// Local Colors
        int highlightColor = Color.argb(255, 255, 202, 40);
        // Used only for the back triangle, and visible only along the diagonal strip that the
        // highlight leaves uncovered.
        int darkYellow = Color.argb(255, 218, 172, 32);

        //// Resize to Target Frame
        RectF resizedBounds = CacheForTaskIndicatorNote.bounds;
        // Limits the glyph to the right part of the frame (from about 45.8% of the width) and the
        // top part (down to about 54.2% of the height). A half-pixel offset keeps the edges crisp.
        // For a 24x24 frame, left is floor(24*0.45833)+0.5=10.5, right is floor(24.5)=24, top is 0
        // and bottom is floor(24*0.54167)+0.5=13.5, which gives a 13.5x13.5 corner box.
        resizedBounds.set(resizedFrame.left + (float) Math.floor(resizedFrame.width() * 0.45833f) + 0.5f, resizedFrame.top,
                                resizedFrame.left + (float) Math.floor(resizedFrame.width() + 0.5f), resizedFrame.top + (float) Math.floor(resizedFrame.height() * 0.54167f) + 0.5f);

        // Pixel-snapped copy of the corner box. Neither triangle below is built from it.
        RectF resizingBehavior = CacheForTaskIndicatorNote.clipBounds;
        resizingBehavior.set(resizedBounds.left, resizedBounds.top,resizedBounds.left + (float) Math.floor(resizedBounds.width()) + 0.5f, resizedBounds.top + (float) Math.floor(resizedBounds.height()) + 0.5f);

        {
            Path outlinePath = CacheForTaskIndicatorNote.outline;
            outlinePath.reset();
            // The triangle runs from the box's bottom-right up to its top-right, then to its
            // top-left, and back. This covers the half of the box above the diagonal that joins
            // its top-left and bottom-right corners.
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

        // Box for the highlight: about 7.7% is trimmed from the left and about 7.7% from the
        // bottom, relative to the corner box. For the 13.5 box, that is
        // floor(13.5*0.07692)+0.5=1.5 in from the left, and the bottom is
        // floor(13.5*0.92308+0.5)=12 down. The triangle below is built from resizedBounds, not
        // from this rect.
        RectF shadowBoundsRect = CacheForTaskIndicatorNote.shadowBounds;
        shadowBoundsRect.set(resizedBounds.left + (float) Math.floor(resizedBounds.width() * 0.07692f) + 0.5f, resizedBounds.top, resizedBounds.left + (float) Math.floor(resizedBounds.width()) + 0.5f, resizedBounds.top + (float) Math.floor(resizedBounds.height() * 0.92308f + 0.5f));

        {
            // This triangle must be drawn after the dark one so that it sits on top. Its left and
            // bottom corners are pulled in by the same 7.7% fractions, so its diagonal runs
            // parallel to the dark diagonal but slightly inside it. For the 13.5 box, that offset
            // is about one pixel, which is the width of the dark edge left showing.
            Path highlightOutlinePath = CacheForTaskIndicatorNote.highlightOutline;
            highlightOutlinePath.reset();
            highlightOutlinePath.moveTo(resizedBounds.left + resizedBounds.width(), resizedBounds.top + resizedBounds.height() * 0.92308f);
            highlightOutlinePath.lineTo(resizedBounds.left + resizedBounds.width(), resizedBounds.top);
            highlightOutlinePath.lineTo(resizedBounds.left + resizedBounds.width() * 0.07692f, resizedBounds.top);
            highlightOutlinePath.lineTo(resizedBounds.left + resizedBounds.width(), resizedBounds.top + resizedBounds.height() * 0.92308f);
            highlightOutlinePath.close();
            p.reset();
            p.setFlags(Paint.ANTI_ALIAS_FLAG);
            p.setStyle(Paint.Style.FILL);
            p.setColor(highlightColor);
            canvas.drawPath(highlightOutlinePath, p);
        }
    }

    /**
     * Renders the duration indicator into a new bitmap of the given size. The size is truncated to
     * whole pixels: 24.7 becomes 24 for the bitmap, while the drawing frame still uses 24.7, so
     * the right and bottom edges can be clipped. Bitmap.createBitmap throws if either truncated
     * dimension is zero or negative, so sizes under one pixel are not accepted.
     */
    public static Bitmap renderBitmap(PointF size) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawDurationIndicator(canvas, new RectF(0, 0, size.x, size.y));
        return bitmap;
    }

    /**
     * Same sizing rules as above. It renders the link icon, and flagged is passed straight through
     * to decide its variant.
     */
    public static Bitmap renderBitmap(PointF size, boolean flagged) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawLinkIcon(canvas, new RectF(0, 0, size.x, size.y), flagged);
        return bitmap;
    }

    /**
     * Same sizing rules. It renders the alarm glyph, with repeat and showCheck passed through
     * unchanged.
     */
    public static Bitmap renderBitmap(PointF size, boolean repeat, boolean showCheck) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawAlarm(canvas, new RectF(0, 0, size.x, size.y), repeat, showCheck);
        return bitmap;
    }

    /**
     * Same inputs as the alarm renderer above, but it draws through drawIndicator instead of
     * drawAlarm.
     */
    public static Bitmap renderBitmap2(PointF size, boolean repeat, boolean showCheck) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawIndicator(canvas, new RectF(0, 0, size.x, size.y), repeat, showCheck);
        return bitmap;
    }

    /**
     * Renders the call glyph. Only a frame that is at least a few pixels wide gives a visible
     * ring, because the inset and the outline thickness are both fractions of the frame. showCheck
     * goes into drawCall's filled parameter.
     */
    public static Bitmap renderCallBitmap(PointF size, boolean showCheck) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawCall(canvas, new RectF(0, 0, size.x, size.y), showCheck);
        return bitmap;
    }

    /**
     * Renders the note corner into a new bitmap. It only paints the top-right part of the bitmap
     * and leaves the rest transparent, so the result is meant to be laid over other content.
     */
    public static Bitmap renderNoteBitmap(PointF size) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawNote(canvas, new RectF(0, 0, size.x, size.y));
        return bitmap;
    }

    /**
     * The classes that follow hold reusable Paint, RectF and Path objects for the other glyphs,
     * one set for each glyph. Each set has one bounds/path pair per separately filled shape in
     * that glyph. Like the caches above, they are static and shared, so each glyph must be drawn
     * from one thread at a time.
     */
    private static class CacheForTaskIndicatorActionVisit {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF secondBounds = new RectF();
        static private Path secondPath = new Path();
        static private RectF thirdBounds = new RectF();
        static private Path thirdPath = new Path();
    }

    private static class CacheForVector_taskindicatoralarm {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF secondBounds = new RectF();
        static private Path secondPath = new Path();
        static private RectF thirdBounds = new RectF();
        static private Path thirdPath = new Path();
        static private RectF fourthBounds = new RectF();
        static private Path fourthPath = new Path();
    }

    private static class CacheForTaskIndicatorActionGoogle {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF secondBounds = new RectF();
        static private Path secondPath = new Path();
    }

    private static class CacheForTaskIndicatorActionBrowse {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF secondBounds = new RectF();
        static private Path secondPath = new Path();
        static private RectF thirdBounds = new RectF();
        static private Path thirdPath = new Path();
    }

    private static class CacheForTaskIndicatorImage {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF secondBounds = new RectF();
        static private Path secondPath = new Path();
        static private RectF thirdBounds = new RectF();
        static private Path thirdPath = new Path();
        static private RectF fourthBounds = new RectF();
        static private Path fourthPath = new Path();
    }

    private static class CacheForTaskIndicatorActionMessage {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
    }

    private static class CacheForTaskIndicatorLocation {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF secondBounds = new RectF();
        static private Path secondPath = new Path();
    }

    private static class CacheForTaskIndicatorActionMail {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
    }

    private static class CacheForTaskIndicatorDuration {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF secondBounds = new RectF();
        static private Path secondPath = new Path();
        static private RectF thirdBounds = new RectF();
        static private Path thirdPath = new Path();
    }

    private static class CacheForVector_taskindicatoraudionote {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF secondBounds = new RectF();
        static private Path secondPath = new Path();
        static private RectF thirdBounds = new RectF();
        static private Path thirdPath = new Path();
        static private RectF fourthBounds = new RectF();
        static private Path fourthPath = new Path();
        static private RectF fifthBounds = new RectF();
        static private Path fifthPath = new Path();
        static private RectF sixthBounds = new RectF();
        static private Path sixthPath = new Path();
        static private RectF seventhBounds = new RectF();
        static private Path seventhPath = new Path();
    }

    private static class CacheForTaskIndicatorScheduled {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF secondBounds = new RectF();
        static private Path secondPath = new Path();
    }

    /**
     * groupBounds is the only rect here without a matching path, so it sets a frame for grouped
     * shapes rather than an outline of its own.
     */
    private static class CacheForVector_taskindicatortag {
        static private Paint paint = new Paint();
        static private RectF bounds = new RectF();
        static private RectF clipBounds = new RectF();
        static private Path outline = new Path();
        static private RectF secondBounds = new RectF();
        static private Path secondPath = new Path();
        static private RectF groupBounds = new RectF();
        static private RectF thirdBounds = new RectF();
        static private Path thirdPath = new Path();
        static private RectF fourthBounds = new RectF();
        static private Path fourthPath = new Path();
        static private RectF fifthBounds = new RectF();
        static private Path fifthPath = new Path();
    }

}

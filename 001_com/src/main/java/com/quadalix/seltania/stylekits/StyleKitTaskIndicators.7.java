package com.quadalix.seltania.stylekits;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Draws the task indicator glyphs in `grayColor` into caller-supplied bounds. Every shape is
 * computed as fractions of a snapped base rectangle, so glyphs scale with `bounds`.
 */
public class StyleKitTaskIndicators {
    
    /**
     * Fill colour for every glyph drawn here. It is a public mutable static, so changing it
     * recolours all later draws, including bitmaps built by other callers.
     */
    public static int grayColor = Color.argb(255,190,200,207);
    public static int whiteColor = Color.argb(255,255,255,255);
    
    
    // -------------------------------------------------------------------------------------------
    // --(Scheduled INDICATOR)------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------
    
    private static class CacheForTaskIndicatorScheduled {
        /**
         * These static objects are shared by every call so that drawing does not allocate. Because
         * of that, two threads drawing the scheduled indicator at once would overwrite each
         * other's rects and paths.
         */
        private static Paint paint = new Paint();
        private static RectF baseRect = new RectF();
        private static RectF bodyRect = new RectF();
        private static Path bodyPath = new Path();
        private static RectF handRect = new RectF();
        private static Path handPath = new Path();
    }
    
    /**
     * Draws the scheduled glyph: a ring with an L-shaped hand. The output depends only on
     * `bounds`; `drawingForPreview` is not read here.
     */
    private static void drawScheduledIndicator(Canvas canvas, RectF bounds, boolean drawingForPreview) {
        
        // This is the shared cached Paint. It is reset before each fill so that state left by an
        // earlier draw cannot leak in.
        final Paint paint = CacheForTaskIndicatorScheduled.paint;
        
        final RectF baseRect = CacheForTaskIndicatorScheduled.baseRect;
        // Snaps the glyph box to whole pixels inside `bounds`. `floor(v + 0.5)` rounds to the
        // nearest integer, and the `-0.5 ... +1` form rounds `v - 0.5` down and then adds 1. With
        // 24x24 bounds: left = floor(1.996 - 0.5) + 1 = 2, top = floor(2.0 + 0.5) = 2, right =
        // floor(21.996 - 0.5) + 1 = 22, bottom = 22. That gives a 20x20 box with a 2 px margin.
        baseRect.set(
                bounds.left + (float) Math.floor(bounds.width() * 0.08317f - 0.5f) + 1.0f,
                bounds.top + (float) Math.floor(bounds.height() * 0.08333f + 0.5f),
                bounds.left + (float) Math.floor(bounds.width() * 0.9165f - 0.5f) + 1.0f,
                bounds.top + (float) Math.floor(bounds.height() * 0.91667f + 0.5f));
        
        final RectF bodyRect = CacheForTaskIndicatorScheduled.bodyRect;
        // The same box rounded again. The paths below are built from `baseRect` directly, so this
        // rect does not change what is drawn.
        bodyRect.set(
                baseRect.left,
                baseRect.top,
                baseRect.left + (float)Math.floor(baseRect.width() + 0.5f),
                baseRect.top + (float)Math.floor(baseRect.height() + 0.5f));
        
        
        final Path bodyPath = CacheForTaskIndicatorScheduled.bodyPath;
        // The path is reused across calls, so it must be cleared before it is rebuilt. Without the
        // reset, each call would append another copy of the ring.
        bodyPath.reset();
        
        
        // mark: body
        bodyPath.moveTo(baseRect.left + baseRect.width() * 0.5f, baseRect.top + baseRect.height() * 0.1f);
        // Inner circle, radius 0.4 of the box. It runs top -> left -> bottom -> right, which is
        // counter-clockwise on screen. The 0.27906/0.72094 control points are the usual cubic
        // circle approximation: 0.5 ± 0.4 * 0.5523 ≈ 0.5 ± 0.2209.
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
        
        
        // Outer circle, radius 0.5 of the box, traced top -> right -> bottom -> left, which is
        // clockwise. The direction is opposite to the inner circle. Under the Paint's default
        // winding fill, that opposite direction leaves the inner disc unpainted, so a ring is
        // drawn instead of a solid disc. Keep the two directions opposed if you edit either
        // circle.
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
        
        
        // Filled, anti-aliased and gray. Without the reset, a style or colour left on the shared
        // Paint would carry over.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(bodyPath, paint);
        
        // mark: hand
        
        final RectF handRect = CacheForTaskIndicatorScheduled.handRect;
        // Snapped box of the hand, from 0.45 to 0.75 across and 0.3 to 0.6 down. In the 20 px
        // example this is x 9.5..15.5 and y 6..12 from the box origin. The hand polygon below uses
        // raw fractions and does not read this rect.
        handRect.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.4502f - 0.0f) + 0.5f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.3f + 0.5f),
                baseRect.left + (float)Math.floor(baseRect.width() * 0.7502f - 0.0f) + 0.5f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.6f + 0.5f)
        );
        
        final Path handPath = CacheForTaskIndicatorScheduled.handPath;
        // Reset for the same reason as `bodyPath`: the cached path would otherwise grow on every
        // call.
        handPath.reset();
        
        // One closed polygon tracing an L. The vertical bar runs from 0.45 to 0.55 across and from
        // 0.3 down to 0.6. The horizontal bar runs from 0.5 to 0.75 across and from 0.5 to 0.6
        // down. The bars overlap, so the shape is a single filled area and no hole is formed.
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
        
        // The hand is filled in the same gray over the ring. Draw order does not matter because
        // both fills share one colour.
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
         * Shared per-glyph scratch objects, with the same reuse rule as the scheduled cache.
         * Concurrent draws of this glyph would corrupt each other.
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
     * Draws the audio-note glyph: a stand, a capsule outline with four small squares, and a curved
     * cradle. It is built from six separately filled paths, and `drawingForPreview` is not read.
     */
    private static void drawAudioNoteIndicator(Canvas canvas, RectF bounds, boolean drawingForPreview) {
        
        final Paint paint = CacheForVector_taskindicatoraudionote.paint;
        
        final RectF baseRect = CacheForVector_taskindicatoraudionote.baseRect;
        // The box is inset 10% horizontally and about 4% vertically, and edges are snapped to x.2
        // / x.8 / x.5 pixel positions. With 24x24 bounds: left = floor(2.7) + 0.2 = 2.2, top =
        // floor(1.0) + 0.5 = 1.5, right = floor(21.3) + 0.8 = 21.8, bottom = floor(23.0) + 0.5 =
        // 23.5.
        baseRect.set(
                bounds.left + (float) Math.floor(bounds.width() * 0.1f + 0.3f) + 0.2f,
                bounds.top + (float) Math.floor(bounds.height() * 0.04167f) + 0.5f,
                bounds.left + (float) Math.floor(bounds.width() * 0.9f - 0.3f) + 0.8f,
                bounds.top + (float) Math.floor(bounds.height() * 0.95833f) + 0.5f);
        
        final RectF bodyRect = CacheForVector_taskindicatoraudionote.bodyRect;
        bodyRect.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.17593f - 0.19f) + 0.69f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.77273f) + 0.5f,
                baseRect.left + (float)Math.floor(baseRect.width() * 0.82407f - 0.41f) + 0.91f,
                baseRect.top + (float)Math.floor(baseRect.height() + 0.5f));
        
        final Path bodyPath = CacheForVector_taskindicatoraudionote.bodyPath;
        bodyPath.reset();
        
        
        // The stand is a bar across the bottom tenth of the box, joined to a stem from 0.44792 to
        // 0.55208 wide that rises to 0.77273. The outline doubles back over its own edges, but
        // every part lies in the same filled region, so the result is one solid shape.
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
        
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(bodyPath, paint);
        
        
        final RectF shadowBounds = CacheForVector_taskindicatoraudionote.shadowBounds;
        shadowBounds.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.1875f - 0.3f) + 0.8f,
                baseRect.top,
                baseRect.left + (float)Math.floor(baseRect.width() * 0.8125f - 0.3f) + 0.8f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.72727f + 0.5f)
        );
        
        // Two closed loops form the capsule outline. The inner loop (0.29..0.71 wide) runs left ->
        // bottom -> right -> top, and the outer loop (0.1875..0.8125 wide) runs left -> top ->
        // right -> bottom. The directions are opposite, so the winding fill paints only the band
        // between them. Reversing one loop would give a solid capsule.
        final Path highlightOutline = CacheForVector_taskindicatoraudionote.highlightOutline;
        highlightOutline.reset();
        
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
        // Straight right side of the inner loop, from 0.45455 up to 0.27273. The left side at 233
        // matches it, so the inner loop is a stadium shape and not an ellipse.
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
        
        
        // Outer loop, starting on its left side so that it reads as a second subpath after the
        // `close()` above.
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
        
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(highlightOutline, paint);
        
        
        // The four squares are each about 0.16 wide and 0.09 tall. They sit in two columns
        // (0.216..0.378 and 0.622..0.784) and two rows (0.227..0.318 and 0.379..0.470), all inside
        // the capsule band. This rect and the similar ones below are not used by the paths, which
        // use raw fractions.
        final RectF dotRect1 = CacheForVector_taskindicatoraudionote.dotRect1;
        dotRect1.set(
                baseRect.left + (float)Math.floor(baseRect.width() * 0.21644f + 0.42f) + 0.08f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.37879f + 0.33f) + 0.17f,
                baseRect.left + (float)Math.floor(baseRect.width() * 0.37847f - 0.13f) + 0.63f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.4697f + 0.33f) + 0.17f
        );
        
        final Path dotPath1 = CacheForVector_taskindicatoraudionote.dotPath1;
        dotPath1.reset();
        
        // Each square is a closed rectangle filled on its own. The right edge uses 0.78356 while
        // the matching rect uses 0.78357; the difference is far below one pixel.
        dotPath1.moveTo(baseRect.left + baseRect.width() * 0.21644f, baseRect.top + baseRect.height() * 0.37879f);
        dotPath1.lineTo(baseRect.left + baseRect.width() * 0.37847f, baseRect.top + baseRect.height() * 0.37879f);
        dotPath1.lineTo(baseRect.left + baseRect.width() * 0.37847f, baseRect.top + baseRect.height() * 0.4697f);
        dotPath1.lineTo(baseRect.left + baseRect.width() * 0.21644f, baseRect.top + baseRect.height() * 0.4697f);
        dotPath1.lineTo(baseRect.left + baseRect.width() * 0.21644f, baseRect.top + baseRect.height() * 0.37879f);
        dotPath1.close();
        
        
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(dotPath1, paint);
        
        
        final RectF detailBounds = CacheForVector_taskindicatoraudionote.detailBounds;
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
        baseRect2.set(
                baseRect.left,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.5f) + 0.5f,
                baseRect.left + (float)Math.floor(baseRect.width() - 0.1f) + 0.6f,
                baseRect.top + (float)Math.floor(baseRect.height() * 0.82576f + 0.42f) + 0.08f
        );
        
        final Path basePath = CacheForVector_taskindicatoraudionote.basePath;
        basePath.reset();
        
        
        // The cradle is a U-shaped band from y 0.5 to 0.826. The inner curve runs from 0.109 to
        // 0.891, and the outer curve spans the full box width. It is traced as one closed loop, so
        // no winding trick is involved, and it is filled solid.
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
        // Step out to the full right edge before the outer curve. This flat segment gives the
        // cradle's upper ends their 0.109 thickness.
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
        
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);
        canvas.drawPath(basePath, paint);
    }

    public static Bitmap createGoogleIconBitmap(PointF size, boolean drawingForPreview) {
        // The size is truncated to whole pixels, so 23.9 becomes 23. `Bitmap.createBitmap` throws
        // if either dimension truncates to 0 or below. ARGB_8888 keeps the area outside the glyph
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds use the untruncated float size, so a fractional size can let the snapped
        // glyph reach past the last pixel column or row, where it is clipped.
        RectF bounds = new RectF(0f,0f,size.x,size.y);
        drawGoogleIcon(canvas,bounds,drawingForPreview);
        return bitmap;
    }

    public static Bitmap createMailIconBitmap(PointF size, boolean drawingForPreview) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF bounds = new RectF(0f,0f,size.x,size.y);
        drawMailIcon(canvas,bounds,drawingForPreview);
        return bitmap;
    }

    /**
     * Returns a new bitmap on each call, holding the scheduled ring glyph on a transparent
     * background. Nothing is cached between calls.
     */
    public static Bitmap createScheduledBitmap(PointF size, boolean drawingForPreview) {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF bounds = new RectF(0f,0f,size.x,size.y);
        drawScheduledIndicator(canvas,bounds,drawingForPreview);
        return bitmap;
    }


}

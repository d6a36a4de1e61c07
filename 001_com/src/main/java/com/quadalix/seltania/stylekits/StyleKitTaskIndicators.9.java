package com.quadalix.seltania.stylekits;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Shared colours for the indicator shapes. The inactive alarm uses whiteColor or grayColor.
 */
public class StyleKitTaskIndicators {
    public static int slateColor = Color.argb(255, 104, 133, 162);
    public static int grayColor = Color.argb(255, 190, 200, 207);
    public static int whiteColor = Color.argb(255, 255, 255, 255);

    /**
     * Holds the Paint, rects and paths that drawAlarm reuses on every call, so drawing allocates
     * no new objects. All calls share these static instances, and each call overwrites them before
     * use.
     */
    private static class CacheForVector_taskindicatoralarm {
        // Paint definition...
        private static Paint paint = new Paint();

        // Target rects...
        private static RectF bounds = new RectF();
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
     * Draws the alarm indicator inside bounds: a ring, a hand and two lugs, all filled with one
     * colour. The shapes are placed relative to an inset square, so they scale with bounds.
     */
    private static void drawAlarm(Canvas canvas, RectF bounds, boolean shouldDrawAsActive,
                                  boolean usingWhiteBodyColor) {
        Paint paint = CacheForVector_taskindicatoralarm.paint;

        // The active state uses this fixed opaque fill. The inactive state switches to white or
        // gray below.
        int backgroundFill = Color.argb(255, 249, 210, 19);
        if (!shouldDrawAsActive) {
            if (usingWhiteBodyColor)
                backgroundFill = whiteColor;
            else
                backgroundFill = grayColor;
        }

        // Insets the drawing area by about 1/12 on each side and rounds each edge to a whole
        // pixel. For example, with bounds 0..48 it gives floor(3.99984+0.5)=4 and
        // floor(44.00016+0.5)=44, so target is 4..44.
        RectF target = CacheForVector_taskindicatoralarm.bounds;
        target.set(bounds.left + (float) Math.floor(bounds.width() * 0.08333f + 0.5f),
                bounds.top + (float) Math.floor(bounds.height() * 0.08333f + 0.5f),
                bounds.left + (float) Math.floor(bounds.width() * 0.91667f + 0.5f),
                bounds.top + (float) Math.floor(bounds.height() * 0.91667f + 0.5f));

        // circle.
        {
            // This rect is set from target with its size rounded to whole pixels. No path below
            // reads it.
            RectF circleMaskRect = CacheForVector_taskindicatoralarm.circleClipRect;

            float circleMaskX = target.left;
            float circleMaskY = target.top;
            float circleMaskWidth = (float) Math.floor(target.width() + 0.5f);
            float circleMaskHeight = (float) Math.floor(target.height() + 0.5f);

            circleMaskRect.set(circleMaskX, circleMaskY, circleMaskX + circleMaskWidth, circleMaskY + circleMaskHeight);

            // Reset first, because the Path is shared across calls and would otherwise keep the
            // previous frame's contours.
            Path circlePath = CacheForVector_taskindicatoralarm.circlePath;
            circlePath.reset();
            // The inner circle has radius 0.4 of target. It is traced top, left, bottom, right,
            // which is the opposite direction to the outer circle below.
            circlePath.moveTo(target.left + target.width() * 0.50000f, target.top + target.height() * 0.10000f);
            circlePath.cubicTo(target.left + target.width() * 0.27906f, target.top + target.height() * 0.10000f, target.left + target.width() * 0.10000f, target.top + target.height() * 0.27906f, target.left + target.width() * 0.10000f, target.top + target.height() * 0.50000f);
            circlePath.cubicTo(target.left + target.width() * 0.10000f, target.top + target.height() * 0.72094f, target.left + target.width() * 0.27906f, target.top + target.height() * 0.90000f, target.left + target.width() * 0.50000f, target.top + target.height() * 0.90000f);
            circlePath.cubicTo(target.left + target.width() * 0.72094f, target.top + target.height() * 0.90000f, target.left + target.width() * 0.90000f, target.top + target.height() * 0.72094f, target.left + target.width() * 0.90000f, target.top + target.height() * 0.50000f);
            circlePath.cubicTo(target.left + target.width() * 0.90000f, target.top + target.height() * 0.27906f, target.left + target.width() * 0.72094f, target.top + target.height() * 0.10000f, target.left + target.width() * 0.50000f, target.top + target.height() * 0.10000f);
            circlePath.close();

            // The outer circle has radius 0.5 of target and is traced top, right, bottom, left.
            // With the default non-zero winding fill, the two opposite-direction contours cancel
            // inside the inner circle, so the fill is a ring rather than a disc.
            circlePath.moveTo(target.left + target.width() * 0.50000f, target.top);
            circlePath.cubicTo(target.left + target.width() * 0.77616f, target.top, target.left + target.width(), target.top + target.height() * 0.22384f, target.left + target.width(), target.top + target.height() * 0.50000f);
            circlePath.cubicTo(target.left + target.width(), target.top + target.height() * 0.77616f, target.left + target.width() * 0.77616f, target.top + target.height(), target.left + target.width() * 0.50000f, target.top + target.height());
            circlePath.cubicTo(target.left + target.width() * 0.22384f, target.top + target.height(), target.left, target.top + target.height() * 0.77616f, target.left, target.top + target.height() * 0.50000f);
            circlePath.cubicTo(target.left, target.top + target.height() * 0.22384f, target.left + target.width() * 0.22384f, target.top, target.left + target.width() * 0.50000f, target.top);
            circlePath.close();

            // fill
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundFill);
            canvas.drawPath(circlePath, paint);
        }

        {
            RectF handRect = CacheForVector_taskindicatoralarm.handRect;

            // These pixel-snapped bounds of the hand are computed, but the hand path below is
            // built directly from target.
            float left = target.left + (float) Math.floor(target.width() * 0.32738f + 0.23f) + 0.27f;
            float top = target.top + (float) Math.floor(target.height() * 0.25056f - 0.01f) + 0.51f;
            float right = target.left + (float) Math.floor(target.width() * 0.58068f - 0.31f) + 0.81f;
            float bottom = target.top + (float) Math.floor(target.height() * 0.67147f - 0.21f) + 0.71f;

            handRect.set(left, top, right, bottom);

            // hand
            Path handPath = CacheForVector_taskindicatoralarm.handPath;
            // The hand is one closed outline. It forms an upright stroke with a rounded top at x
            // 0.48 to 0.58 of target, plus a diagonal stroke with a rounded end toward the lower
            // left. It is filled solid.
            handPath.reset();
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
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundFill);
            canvas.drawPath(handPath, paint);
        }

        {
            // These bounds cover the left lug's area: the left 30% of the width and about the top
            // 28% of the height.
            RectF highlightRect = CacheForVector_taskindicatoralarm.highlightBounds;

            float left = target.left;
            float top = target.top;
            float right = target.left + (float) Math.floor(target.width() * 0.30000f + 0.5f);
            float bottom = target.top + (float) Math.floor(target.height() * 0.28148f - 0.31f) + 0.81f;

            highlightRect.set(left, top, right, bottom);

            // path
            Path leftLugPath = CacheForVector_taskindicatoralarm.leftLugPath;
            leftLugPath.reset();
            // The left lug's outline runs clockwise around a rounded shape near the top-left
            // corner. It then traces a small loop of radius 0.05 centred at (0.15, 0.15) in the
            // opposite direction. Non-zero winding leaves that loop unfilled, so it appears as a
            // hole.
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
            // This curve joins the inner loop back to the start point, so the outline stays a
            // single contour.
            leftLugPath.cubicTo(target.left + target.width() * 0.20000f, target.top + target.height() * 0.15000f, target.left + target.width() * 0.09815f, target.top + target.height() * 0.29300f, target.left + target.width() * 0.07641f, target.top + target.height() * 0.28074f);
            leftLugPath.close();

            // fill
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundFill);
            canvas.drawPath(leftLugPath, paint);
        }

        {
            RectF detailRect = CacheForVector_taskindicatoralarm.detailBounds;

            // These bounds are the mirror image of the left lug's bounds: x from 70% to 100% of
            // the width.
            float left = target.left + (float) Math.floor(target.width() * 0.70000f + 0.5f);
            float top = target.top;
            float right = target.left + (float) Math.floor(target.width() + 0.5f);
            float bottom = target.top + (float) Math.floor(target.height() * 0.28148f - 0.31f) + 0.81f;

            detailRect.set(left, top, right, bottom);

            // path
            Path rightLugPath = CacheForVector_taskindicatoralarm.detailOutline;
            rightLugPath.reset();
            // This lug mirrors the left lug around x = 0.5 of target. Each x factor is 1 minus the
            // matching left factor, for example 0.92359 = 1 - 0.07641. Change both lugs together
            // to keep them symmetric.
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
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundFill);
            canvas.drawPath(rightLugPath, paint);
        }
    }

    /**
     * Creates an ARGB_8888 bitmap of the given size and draws into it, scaled to the full bitmap
     * area. Casting to int truncates the size, so 23.9 becomes 23. Bitmap.createBitmap throws if
     * either dimension is zero or less.
     */
    public static Bitmap renderAlarmBitmap(PointF size, boolean shouldDrawAsActive) {
        Bitmap bmp = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bmp);
        RectF r = new RectF(0,0,size.x,size.y );
        drawAudioNoteIndicator(c, r, shouldDrawAsActive);
        return bmp;
    }
}

/*
 * Draws a set of small task-indicator icons onto an Android Canvas, and for each icon offers a
 * helper that renders it into a new ARGB_8888 Bitmap. Each drawX method builds Paths at fixed
 * distances from targetBounds.left and targetBounds.top, often as fractions of an intermediate
 * RectF, and then strokes or fills them, mostly with the shared static colors declared first. No
 * method reads the width or height of targetBounds, so every shape keeps the same size whatever
 * rectangle is passed. The Paint, RectF and Path objects come from a private nested holder class
 * per icon, so every call resets and rewrites the same static objects and calls into one icon must
 * not overlap. The xBitmap helpers size a canvas from a PointF and pass a rectangle at the origin,
 * so the icon lands in the bitmap's top-left corner.
 */
package com.quadalix.seltania.stylekit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Stack;

/**
 * Drawing methods for the task indicator icons.
 */
public class StyleKit2DoAndroid {

    //// Color Declarations
    static int darkSlate = Color.argb(255, 67, 73, 82);
    /**
     * Derived colors are computed once, when the class initializes, by passing the field above
     * them to PaintCodeColor. Java runs static initializers in text order and rejects a
     * simple-name reference to a field declared further down, so a base color must stay above
     * every field derived from it.
     */
    static int darkSlateFaded = PaintCodeColor.tint(darkSlate, 0.5f);
    /**
     * Every field here is a non-final, package-private static int. Code in the same package can
     * therefore reassign one, and the draw methods pick up the new value on their next call
     * because they read the field at draw time.
     */
    static int tan = Color.argb(255, 178, 146, 111);
    /**
     * drawAlarm uses this as the outline color when inverted is true and overdue is false.
     */
    static int white = Color.argb(255, 255, 255, 255);
    static int whiteTint = PaintCodeColor.shade(white, 0.05f);
    static int paleSkyBlue = Color.argb(255, 133, 201, 253);
    static int brightBlue = Color.argb(255, 37, 160, 255);
    static int steelBlue = Color.argb(255, 82, 132, 190);
    static int slateGray = Color.argb(255, 110, 112, 134);
    static int slateGrayFaded = PaintCodeColor.tint(slateGray, 0.5f);
    static int slateGrayLight = PaintCodeColor.tint(slateGrayFaded, 0.8f);
    static int terraCotta = Color.argb(255, 189, 92, 70);
    static int brickRed = Color.argb(255, 176, 52, 41);
    static int brickRedFaded = PaintCodeColor.tint(brickRed, 0.4f);
    static int brickRedDark = PaintCodeColor.withValue(brickRed, 0.7f);
    static int mauve = Color.argb(255, 144, 91, 97);
    /**
     * Default outline color. drawAlarm uses it when neither overdue nor inverted is set, and
     * drawTag bases its strokes and its derived fill on it. It is also the stroke color of the
     * repeat, duration, google, location, scheduled, visit, message and call icons.
     */
    static int strokeBlue = Color.argb(255, 155, 182, 210);
    static int lightGray = Color.argb(255, 238, 240, 243);
    /**
     * Alpha 140 of 255 makes this color about 55% opaque (140 / 255 ≈ 0.55).
     */
    static int translucentGray = Color.argb(140, 166, 166, 166);
    static int azure = Color.argb(255, 50, 137, 210);
    static int forestGreen = Color.argb(255, 55, 148, 23);
    static int violet = Color.argb(255, 105, 70, 205);
    static int olive = Color.argb(255, 117, 113, 91);
    static int darkRed = Color.argb(255, 163, 33, 36);
    static int orange = Color.argb(255, 255, 139, 0);
    static int mintGreen = Color.argb(255, 85, 180, 86);
    static int paleRose = Color.argb(255, 255, 192, 189);
    static int lilac = Color.argb(255, 176, 141, 170);
    static int brightYellow = Color.argb(255, 238, 220, 27);
    static int charcoal = Color.argb(255, 77, 75, 75);
    static int skyBlue = Color.argb(255, 84, 185, 229);
    static int grassGreen = Color.argb(255, 71, 185, 75);
    /**
     * Copies grassGreen's value at class initialization. An int field holds a value, not a
     * reference, so reassigning grassGreen later leaves defaultGreen unchanged.
     */
    static int defaultGreen = grassGreen;
    static int cadetBlue = Color.argb(255, 120, 158, 181);
    static int paleGray = Color.argb(255, 235, 234, 231);
    static int paleGrayShade = PaintCodeColor.shade(paleGray, 0.6f);
    static int offWhite = Color.argb(255, 248, 248, 248);
    static int offWhiteShade = PaintCodeColor.tint(offWhite, 0.4f);
    static int offWhiteAlias = offWhite;
    /**
     * Stroke color for both the rotated tag and its hole in drawTagBubbleSmallTag.
     */
    static int softWhite = Color.argb(255, 247, 247, 247);
    static int softWhiteTranslucent = PaintCodeColor.withAlpha(softWhite, 229);
    static int slateBlue = Color.argb(255, 84, 111, 131);
    static int graphite = Color.argb(255, 87, 100, 110);
    static int graphiteTint02 = PaintCodeColor.tint(graphite, 0.2f);
    static int graphiteTint03 = PaintCodeColor.tint(graphite, 0.3f);
    static int graphiteTint021 = PaintCodeColor.shade(graphite, 0.21f);
    static int silverGray = Color.argb(255, 164, 164, 164);
    static int pureWhite = Color.argb(255, 255, 255, 255);
    static int sunYellow = Color.argb(255, 254, 207, 57);
    static int turquoise = Color.argb(255, 53, 198, 215);
    static int limeGreen = Color.argb(255, 142, 227, 35);
    static int tangerine = Color.argb(255, 253, 166, 48);
    static int redCoral = Color.argb(255, 228, 71, 77);
    static int dimGray = Color.argb(255, 108, 108, 108);
    static int skyBright = Color.argb(255, 0, 175, 243);
    /**
     * Alpha 64 of 255, about 25% opaque.
     */
    static int translucentGray64 = Color.argb(64, 170, 170, 170);
    static int nearBlack = Color.argb(255, 75, 75, 78);
    static int lightSilver = Color.argb(255, 207, 206, 203);
    static int rust = Color.argb(255, 186, 80, 63);
    static int slateBlueGray = Color.argb(255, 112, 135, 154);
    static int slateBlueGrayTint = PaintCodeColor.tint(slateBlueGray, 0.05f);
    static int paleSilver = Color.argb(255, 237, 237, 237);
    /**
     * Black at alpha 54, about 21% opaque; softBlack on the next line uses alpha 77, about 30%.
     */
    static int translucentBlack = Color.argb(54, 0, 0, 0);
    static int softBlack = Color.argb(77, 0, 0, 0);
    static int brightWhite = Color.argb(255, 255, 255, 255);
    static int frostGray = Color.argb(255, 214, 218, 224);
    static int cloudGray = Color.argb(255, 177, 177, 188);
    static int oceanBlue = Color.argb(255, 46, 161, 215);
    static int vividGreen = Color.argb(255, 23, 187, 2);
    static int sageGreen = Color.argb(255, 85, 180, 86);
    static int crimson = Color.argb(255, 197, 41, 50);
    static int paleSkyBlueBright = Color.argb(255, 114, 197, 233);
    /**
     * Same alpha 77 as softBlack, about 30% opaque, over a near-white base.
     */
    static int translucentOffWhite = Color.argb(77, 247, 247, 247);
    static int plainWhite = Color.argb(255, 255, 255, 255);
    static int cream = Color.argb(255, 247, 246, 236);
    static int creamShade = PaintCodeColor.withSaturation(cream, 0.2f);
    static int creamShadeAlt = PaintCodeColor.withSaturation(cream, 0.2f);
    static int royalPurple = Color.argb(255, 102, 53, 147);
    static int leafGreen = Color.argb(255, 83, 176, 84);
    static int forestGreenDeep = Color.argb(255, 75, 154, 75);
    static int cobaltBlue = Color.argb(255, 50, 137, 210);
    static int deepBlue = Color.argb(255, 42, 118, 182);
    static int scarlet = Color.argb(255, 246, 47, 56);
    static int cornflower = Color.argb(255, 62, 115, 240);
    static int sandBeige = Color.argb(255, 182, 149, 113);
    static int sandBeigeAlias = sandBeige;
    static int sandBeigeFaded = PaintCodeColor.shade(sandBeige, 0.02f);
    static int sandBeigeFadedAlias = sandBeigeFaded;
    /**
     * Two derivations deep: sandBeige is shaded by 0.02, and that result, read through the alias,
     * is shaded again by 0.4. This line therefore depends on all three sand fields above it
     * keeping their order.
     */
    static int sandBeigeDeep = PaintCodeColor.shade(sandBeigeFadedAlias, 0.4f);
    static int goldenrod = Color.argb(255, 233, 201, 90);
    static int peachCream = Color.argb(255, 255, 236, 215);
    static int steelTeal = Color.argb(255, 120, 158, 181);
    static int steelTealClear = PaintCodeColor.shade(steelTeal, 0.0f);
    static int steelTealFaded = PaintCodeColor.shade(steelTeal, 0.21f);
    static int steelTealClearAlias = PaintCodeColor.shade(steelTeal, 0.0f);
    static int steelTealFadedAlias = PaintCodeColor.shade(steelTeal, 0.21f);
    static int slateTeal = Color.argb(255, 94, 124, 146);
    static int darkSlateTeal = Color.argb(255, 79, 109, 128);
    static int mistGray = Color.argb(255, 209, 217, 221);
    static int mistGrayAlias = mistGray;
    static int frostWhite = Color.argb(255, 249, 249, 250);
    static int oliveBrown = Color.argb(255, 104, 91, 49);
    static int fernGreen = Color.argb(255, 127, 159, 91);
    static int slateBlueDim = Color.argb(255, 86, 109, 128);
    /**
     * Alpha 110 of 255, about 43% opaque.
     */
    static int translucentSlate = Color.argb(110, 234, 234, 238);
    static int slateBlueDeep = Color.argb(255, 94, 115, 140);
    static int paleWhite = Color.argb(255, 248, 248, 248);
    static int paleWhiteAlias = paleWhite;
    static int paleWhiteShadeA = PaintCodeColor.shade(paleWhiteAlias, 0.01f);
    static int paleWhiteShadeB = PaintCodeColor.shade(paleWhiteAlias, 0.07f);
    static int paleWhiteShadeC = PaintCodeColor.shade(paleWhiteAlias, 0.01f);
    static int paleWhiteShadeD = PaintCodeColor.shade(paleWhiteAlias, 0.03f);
    static int stoneBlue = Color.argb(255, 140, 157, 174);
    static int salmon = Color.argb(255, 202, 94, 91);
    static int navyGray = Color.argb(255, 76, 102, 123);
    static int iceBlue = Color.argb(255, 230, 236, 247);
    /**
     * Despite its name, the alpha is 255, so this color is fully opaque.
     */
    static int charcoalTranslucent = Color.argb(255, 55, 55, 55);
    static int lightPearl = Color.argb(255, 238, 240, 241);
    static int amber = Color.argb(255, 255, 165, 40);
    /**
     * Built from the same four arguments as brightBlue rather than by copying it, so reassigning
     * brightBlue at run time leaves this field unchanged.
     */
    static int brightBlueAlias = Color.argb(255, 37, 160, 255);
    static int softSteel = Color.argb(255, 133, 165, 197);
    /**
     * Shared outline color of the audio note, image, browse and mail icons. It is derived from
     * softSteel once at class load, so changing softSteel at run time does not recolor those
     * icons.
     */
    static int softSteelShade= PaintCodeColor.tint(softSteel, 0.20f);

    //// Shadow Declarations
    static PaintCodeShadow defaultShadow = new PaintCodeShadow(Color.BLACK, 0f, -0.5f, 0f);

    //// Drawing Methods


    private static class CacheForVector_taskindicatoralarm {
        /**
         * Scratch objects for drawAlarm. The JVM initializes this nested class, and so allocates
         * them, the first time drawAlarm touches it. Every later call resets and rewrites the same
         * Paint, Paths and RectFs, so two drawAlarm calls must not run at once.
         */
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static RectF bounds2 = new RectF();
        private static Path path = new Path();
        private static RectF bounds3 = new RectF();
        private static Path path2 = new Path();
        private static RectF bounds4 = new RectF();
        private static RectF bounds5 = new RectF();
        private static Path path3 = new Path();
    }

    /**
     * Draws the alarm icon as three stroked parts that share one color: a ring, a two-segment hand
     * inside it, and two short arcs over its top. overdue takes priority over inverted when the
     * color is chosen, and boldStroke widens only the ring.
     */
    public static void drawAlarm(Canvas canvas, RectF targetBounds, boolean inverted, boolean overdue, boolean boldStroke)
    {
        Paint paint = CacheForVector_taskindicatoralarm.paint;

        //// Color Declarations
        int bellColor = Color.argb(255, 252, 212, 73);
        // boldStroke doubles only the ring's width; the hand and the arcs later set a fixed width
        // of 1.
        float strokeStyleWidth = boldStroke ? 2 : 1;
        // Color by case: overdue true gives bellColor whatever inverted is; overdue false with
        // inverted true gives white; both false gives strokeBlue.
        int color = overdue ? bellColor : (inverted ? white : strokeBlue);

        //// Bell Drawing
        RectF bellBounds = CacheForVector_taskindicatoralarm.bounds;
        // Only left and top of targetBounds are read, so the bell box has a fixed size. With
        // targetBounds at the origin it runs from (0.58, 2.00) to (13.42, 12.11), 12.84 wide and
        // 10.11 high, and every fraction below scales from those two numbers.
        bellBounds.set(targetBounds.left + 0.58f, targetBounds.top + 2.00f, targetBounds.left + 13.42f, targetBounds.top + 12.11f);
        RectF ovalBounds = CacheForVector_taskindicatoralarm.bounds2;
        ovalBounds.set(
                bellBounds.left + (float)Math.floor(bellBounds.width() * 0.11082f + 0.08f) + 0.42f,
                bellBounds.top + (float) Math.floor(bellBounds.height() * 0.01125f + 0.39f) + 0.11f,
                bellBounds.left + (float)Math.floor(bellBounds.width() * 0.88925f + 0.08f) + 0.42f,
                bellBounds.top + (float)Math.floor(bellBounds.height() * 1.00000f + 0.39f) + 0.11f);
        // Four cubic segments pass through the top, left, bottom and right of the ring and close
        // back on the start. Traced at the origin, x spans 0.58 + 12.84 × 0.11082 ≈ 2.00 to 0.58 +
        // 12.84 × 0.88925 ≈ 12.00 and y spans 2 + 10.11 × 0.01125 ≈ 2.11 to 12.11. The result is a
        // 10 by 10 ring centred near (7, 7.11).
        Path polyOval = CacheForVector_taskindicatoralarm.path;
        // The Path is static and reused, so reset must come before the first moveTo; otherwise the
        // segments left from the previous call would be drawn again.
        polyOval.reset();
        polyOval.moveTo(bellBounds.left + bellBounds.width() * 0.50004f, bellBounds.top + bellBounds.height() * 0.01125f);
        polyOval.cubicTo(bellBounds.left + bellBounds.width() * 0.28506f, bellBounds.top + bellBounds.height() * 0.01125f, bellBounds.left + bellBounds.width() * 0.11082f, bellBounds.top + bellBounds.height() * 0.23257f, bellBounds.left + bellBounds.width() * 0.11082f, bellBounds.top + bellBounds.height() * 0.50563f);
        polyOval.cubicTo(bellBounds.left + bellBounds.width() * 0.11082f, bellBounds.top + bellBounds.height() * 0.77868f, bellBounds.left + bellBounds.width() * 0.28506f, bellBounds.top + bellBounds.height() * 1.00000f, bellBounds.left + bellBounds.width() * 0.50004f, bellBounds.top + bellBounds.height() * 1.00000f);
        polyOval.cubicTo(bellBounds.left + bellBounds.width() * 0.71501f, bellBounds.top + bellBounds.height() * 1.00000f, bellBounds.left + bellBounds.width() * 0.88925f, bellBounds.top + bellBounds.height() * 0.77868f, bellBounds.left + bellBounds.width() * 0.88925f, bellBounds.top + bellBounds.height() * 0.50563f);
        polyOval.cubicTo(bellBounds.left + bellBounds.width() * 0.88925f, bellBounds.top + bellBounds.height() * 0.23257f, bellBounds.left + bellBounds.width() * 0.71501f, bellBounds.top + bellBounds.height() * 0.01125f, bellBounds.left + bellBounds.width() * 0.50004f, bellBounds.top + bellBounds.height() * 0.01125f);
        polyOval.close();
        // reset returns the shared Paint to its defaults, dropping the width, cap and color left
        // by the previous part or the previous call. setFlags then replaces the whole flag set
        // with anti-aliasing alone.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        // The save and restore pair returns the canvas matrix and clip to the caller's state after
        // this part.
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawPath(polyOval, paint);
        canvas.restore();


        //// Hand Drawing
        RectF handBounds = CacheForVector_taskindicatoralarm.bounds3;
        handBounds.set(
                bellBounds.left + (float)Math.floor(bellBounds.width() * 0.38327f - 0.42f) + 0.92f,
                bellBounds.top + (float) Math.floor(bellBounds.height() * 0.24719f) + 0.5f,
                bellBounds.left + (float)Math.floor(bellBounds.width() * 0.53896f - 0.42f) + 0.92f,
                bellBounds.top + (float)Math.floor(bellBounds.height() * 0.64269f) + 0.5f);
        // An open polyline. At the origin it runs from (0.58 + 12.84 × 0.38327 ≈ 5.50, 2 + 10.11 ×
        // 0.64269 ≈ 8.50) to (≈ 7.50, ≈ 7.11), then up to (7.50, ≈ 4.50).
        Path polyOval2 = CacheForVector_taskindicatoralarm.path2;
        polyOval2.reset();
        polyOval2.moveTo(bellBounds.left + bellBounds.width() * 0.38327f, bellBounds.top + bellBounds.height() * 0.64269f);
        polyOval2.lineTo(bellBounds.left + bellBounds.width() * 0.53896f, bellBounds.top + bellBounds.height() * 0.50563f);
        polyOval2.lineTo(bellBounds.left + bellBounds.width() * 0.53896f, bellBounds.top + bellBounds.height() * 0.24719f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The hand ignores boldStroke and is always 1 wide; round caps soften its two open ends.
        paint.setStrokeWidth(1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawPath(polyOval2, paint);
        canvas.restore();


        //// Stand Drawing
        RectF standBounds = CacheForVector_taskindicatoralarm.bounds4;
        // Built from bellBounds with the floor-and-offset pattern. The right edge is 0.58 +
        // floor(12.84 − 0.35) + 0.85 = 13.43. The bottom is 2 + floor(10.11 × 0.35731 − 0.11) +
        // 0.61 = 2 + floor(3.50) + 0.61 = 5.61. The result is a strip 12.85 wide and 3.61 high
        // across the top of the ring.
        standBounds.set(bellBounds.left, bellBounds.top,
                bellBounds.left + (float) Math.floor(bellBounds.width() - 0.35f ) + 0.85f,
                bellBounds.top + (float) Math.floor(bellBounds.height() * 0.35731f - 0.11f ) + 0.61f);
        RectF croppedBounds = CacheForVector_taskindicatoralarm.bounds5;
        croppedBounds.set(bellBounds.left, bellBounds.top,
                bellBounds.left + (float) Math.floor(bellBounds.width() - 0.35f ) + 0.85f,
                bellBounds.top + (float) Math.floor(bellBounds.height() * 0.35731f - 0.11f ) + 0.61f);
        // Two separate open strokes, because the second moveTo starts a new contour. At the origin
        // the left stroke curves from about (2.60, 2.02) down to (0.58, 5.61), and the right one
        // curves from (13.43, 5.60) up to about (11.39, 2.00).
        Path path =  CacheForVector_taskindicatoralarm.path3;
        path.reset();
        path.moveTo(standBounds.left + standBounds.width() * 0.15689f, standBounds.top + standBounds.height() * 0.00576f);
        path.cubicTo(standBounds.left + standBounds.width() * 0.07508f, standBounds.top + standBounds.height() * 0.25561f, standBounds.left + standBounds.width() * 0.01789f, standBounds.top + standBounds.height() * 0.60443f, standBounds.left, standBounds.top + standBounds.height() * 1.00000f);
        path.moveTo(standBounds.left + standBounds.width() * 1.00000f, standBounds.top + standBounds.height() * 0.99837f);
        path.cubicTo(standBounds.left + standBounds.width() * 0.98189f, standBounds.top + standBounds.height() * 0.60042f, standBounds.left + standBounds.width() * 0.92400f, standBounds.top + standBounds.height() * 0.24990f, standBounds.left + standBounds.width() * 0.84129f, standBounds.top);

        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Fixed width 1 with round caps, independent of boldStroke.
        paint.setStrokeWidth(1);
        paint.setStrokeCap(Paint.Cap.ROUND);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Scratch objects for drawTag. The outline branch and the filled branch both write into them,
     * so the same reuse rule applies: one drawTag call at a time.
     */
    private static class CacheForVector_taskindicatortag {
        private static Paint paint = new Paint();
        private static RectF boundsTop = new RectF();
        private static RectF ovalBounds = new RectF();
        private static Path path2 = new Path();
        private static RectF path2Bounds = new RectF();
        private static Path ovalPath = new Path();
        private static RectF boundsBottom = new RectF();
        private static RectF tempOvalBounds = new RectF();
        private static Path path3 = new Path();
        private static RectF barcodeBounds = new RectF();
        private static Path barcodePath = new Path();
        private static RectF barcodeOffsetBounds = new RectF();
        private static Path barcodeOffsetPath = new Path();
    }

    /**
     * Draws the tag icon in one of two forms chosen by filled. false gives a filled outline shape
     * with a stroked ring for its hole; true gives a filled pair of arcs with two solid bars,
     * placed by translating the canvas. boldStroke affects only the hole ring in the outline form.
     */
    public static void drawTag(Canvas canvas, RectF targetBounds, boolean filled, boolean boldStroke)
    {
        Paint paint = CacheForVector_taskindicatortag.paint;
        //// Color Declarations
        int fillColor = PaintCodeColor.tint(strokeBlue, 0.1f);
        // Applied only to the hole ring; every other part of this icon is filled, and stroke width
        // has no effect on fills.
        float strokeStyleWidth = boldStroke ? 2f : 1f;

        // The two if blocks test opposite values of the same flag, so exactly one of them runs per
        // call.
        if (!filled) {
            //// Top Drawing
            RectF topBounds = CacheForVector_taskindicatortag.boundsTop;
            // Fixed box from (1.00, 0.69) to (13.49, 13.20) past the target's top-left corner,
            // 12.49 wide and 12.51 high.
            topBounds.set(targetBounds.left + 1.00f, targetBounds.top + 0.69f, targetBounds.left + 13.49f, targetBounds.top + 13.20f);
            RectF ovalBounds = CacheForVector_taskindicatortag.ovalBounds;
            ovalBounds.set(
                    topBounds.left,
                    topBounds.top,
                    topBounds.left + (float) Math.floor(topBounds.width() + 0.01f) + 0.49f,
                    topBounds.top + (float) Math.floor(topBounds.height() - 0.00f) + 0.50f
            );
            // One path made of two closed contours. The second, started by the moveTo after the
            // first close, traces inside the first, and a single drawPath fills both together with
            // strokeBlue.
            Path polyPath = CacheForVector_taskindicatortag.path2;
            polyPath.reset();
            polyPath.moveTo(topBounds.left + topBounds.width() * 0.10370f, topBounds.top + topBounds.height() * 0.10413f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.11431f, topBounds.top + topBounds.height() * 0.09353f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.20933f, topBounds.top + topBounds.height() * -0.00139f, topBounds.left + topBounds.width() * 0.35363f, topBounds.top + topBounds.height() * -0.02680f, topBounds.left + topBounds.width() * 0.47541f, topBounds.top + topBounds.height() * 0.02992f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.53992f, topBounds.top + topBounds.height() * 0.06336f, topBounds.left + topBounds.width() * 0.57325f, topBounds.top + topBounds.height() * 0.09247f, topBounds.left + topBounds.width() * 0.69318f, topBounds.top + topBounds.height() * 0.21227f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.84897f, topBounds.top + topBounds.height() * 0.36789f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.90781f, topBounds.top + topBounds.height() * 0.42667f, topBounds.left + topBounds.width() * 0.93836f, topBounds.top + topBounds.height() * 0.46269f, topBounds.left + topBounds.width() * 0.96390f, topBounds.top + topBounds.height() * 0.51332f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.96853f, topBounds.top + topBounds.height() * 0.52072f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 1.02738f, topBounds.top + topBounds.height() * 0.64621f, topBounds.left + topBounds.width() * 1.00193f, topBounds.top + topBounds.height() * 0.79035f, topBounds.left + topBounds.width() * 0.90692f, topBounds.top + topBounds.height() * 0.88527f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.89630f, topBounds.top + topBounds.height() * 0.89587f, topBounds.left + topBounds.width() * 0.89630f, topBounds.top + topBounds.height() * 0.89587f, topBounds.left + topBounds.width() * 0.89630f, topBounds.top + topBounds.height() * 0.89587f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.86799f, topBounds.top + topBounds.height() * 0.86759f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.88569f, topBounds.top + topBounds.height() * 0.90647f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.79067f, topBounds.top + topBounds.height() * 1.00139f, topBounds.left + topBounds.width() * 0.64637f, topBounds.top + topBounds.height() * 1.02680f, topBounds.left + topBounds.width() * 0.52459f, topBounds.top + topBounds.height() * 0.97008f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.46008f, topBounds.top + topBounds.height() * 0.93664f, topBounds.left + topBounds.width() * 0.42675f, topBounds.top + topBounds.height() * 0.90753f, topBounds.left + topBounds.width() * 0.30682f, topBounds.top + topBounds.height() * 0.78773f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.36344f, topBounds.top + topBounds.height() * 0.73118f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.42436f, topBounds.top + topBounds.height() * 0.79204f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.36775f, topBounds.top + topBounds.height() * 0.84859f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.09746f, topBounds.top + topBounds.height() * 0.57859f, topBounds.left + topBounds.width() * 0.07006f, topBounds.top + topBounds.height() * 0.54945f, topBounds.left + topBounds.width() * 0.04053f, topBounds.top + topBounds.height() * 0.49512f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.03825f, topBounds.top + topBounds.height() * 0.49089f, topBounds.left + topBounds.width() * 0.03825f, topBounds.top + topBounds.height() * 0.49089f, topBounds.left + topBounds.width() * 0.03610f, topBounds.top + topBounds.height() * 0.48668f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.03147f, topBounds.top + topBounds.height() * 0.47928f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * -0.02738f, topBounds.top + topBounds.height() * 0.35379f, topBounds.left + topBounds.width() * -0.00193f, topBounds.top + topBounds.height() * 0.20965f, topBounds.left + topBounds.width() * 0.09308f, topBounds.top + topBounds.height() * 0.11473f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.10370f, topBounds.top + topBounds.height() * 0.10413f, topBounds.left + topBounds.width() * 0.10370f, topBounds.top + topBounds.height() * 0.10413f, topBounds.left + topBounds.width() * 0.10370f, topBounds.top + topBounds.height() * 0.10413f);
            polyPath.close();
            polyPath.moveTo(topBounds.left + topBounds.width() * 0.16031f, topBounds.top + topBounds.height() * 0.16068f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.16031f, topBounds.top + topBounds.height() * 0.16068f, topBounds.left + topBounds.width() * 0.16031f, topBounds.top + topBounds.height() * 0.16068f, topBounds.left + topBounds.width() * 0.14970f, topBounds.top + topBounds.height() * 0.17129f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.07848f, topBounds.top + topBounds.height() * 0.24242f, topBounds.left + topBounds.width() * 0.05941f, topBounds.top + topBounds.height() * 0.35046f, topBounds.left + topBounds.width() * 0.10198f, topBounds.top + topBounds.height() * 0.44164f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.10609f, topBounds.top + topBounds.height() * 0.44795f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.10922f, topBounds.top + topBounds.height() * 0.45385f, topBounds.left + topBounds.width() * 0.10922f, topBounds.top + topBounds.height() * 0.45385f, topBounds.left + topBounds.width() * 0.11088f, topBounds.top + topBounds.height() * 0.45695f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.13466f, topBounds.top + topBounds.height() * 0.50069f, topBounds.left + topBounds.width() * 0.16491f, topBounds.top + topBounds.height() * 0.53286f, topBounds.left + topBounds.width() * 0.42436f, topBounds.top + topBounds.height() * 0.79204f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.36775f, topBounds.top + topBounds.height() * 0.84859f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.30682f, topBounds.top + topBounds.height() * 0.78773f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.36344f, topBounds.top + topBounds.height() * 0.73118f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.47713f, topBounds.top + topBounds.height() * 0.84475f, topBounds.left + topBounds.width() * 0.50707f, topBounds.top + topBounds.height() * 0.87090f, topBounds.left + topBounds.width() * 0.55996f, topBounds.top + topBounds.height() * 0.89835f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.64970f, topBounds.top + topBounds.height() * 0.94011f, topBounds.left + topBounds.width() * 0.75786f, topBounds.top + topBounds.height() * 0.92106f, topBounds.left + topBounds.width() * 0.82907f, topBounds.top + topBounds.height() * 0.84992f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.83969f, topBounds.top + topBounds.height() * 0.83932f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.86799f, topBounds.top + topBounds.height() * 0.86759f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.83969f, topBounds.top + topBounds.height() * 0.83932f, topBounds.left + topBounds.width() * 0.83969f, topBounds.top + topBounds.height() * 0.83932f, topBounds.left + topBounds.width() * 0.85030f, topBounds.top + topBounds.height() * 0.82871f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.92152f, topBounds.top + topBounds.height() * 0.75758f, topBounds.left + topBounds.width() * 0.94059f, topBounds.top + topBounds.height() * 0.64954f, topBounds.left + topBounds.width() * 0.89802f, topBounds.top + topBounds.height() * 0.55836f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.89391f, topBounds.top + topBounds.height() * 0.55205f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.87193f, topBounds.top + topBounds.height() * 0.50873f, topBounds.left + topBounds.width() * 0.84529f, topBounds.top + topBounds.height() * 0.47732f, topBounds.left + topBounds.width() * 0.79236f, topBounds.top + topBounds.height() * 0.42445f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.63656f, topBounds.top + topBounds.height() * 0.26882f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.52287f, topBounds.top + topBounds.height() * 0.15525f, topBounds.left + topBounds.width() * 0.49293f, topBounds.top + topBounds.height() * 0.12910f, topBounds.left + topBounds.width() * 0.44004f, topBounds.top + topBounds.height() * 0.10165f);
            polyPath.cubicTo(topBounds.left + topBounds.width() * 0.35030f, topBounds.top + topBounds.height() * 0.05989f, topBounds.left + topBounds.width() * 0.24214f, topBounds.top + topBounds.height() * 0.07894f, topBounds.left + topBounds.width() * 0.17093f, topBounds.top + topBounds.height() * 0.15008f);
            polyPath.lineTo(topBounds.left + topBounds.width() * 0.16031f, topBounds.top + topBounds.height() * 0.16068f);
            polyPath.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // FILL style with no stroke width set, so boldStroke cannot change this part.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(strokeBlue);
            canvas.drawPath(polyPath, paint);

            //// Path 2 Drawing
            RectF path2Bounds = CacheForVector_taskindicatortag.path2Bounds;
            // The hole's box, snapped with floor. Left = 1 + floor(12.49 × 0.26398 + 0.2) + 0.3 =
            // 4.3 and top = 0.69 + floor(3.31 + 0.19) + 0.31 = 4.0. Right = 1 + floor(5.30 + 0.2)
            // + 0.3 = 6.3 and bottom = 0.69 + floor(5.31 + 0.19) + 0.31 = 6.0. The result is a 2
            // by 2 circle centred at (5.3, 5.0).
            path2Bounds.set(
                    topBounds.left + (float)Math.floor(topBounds.width() * 0.26398f + 0.2f) + 0.3f,
                    topBounds.top + (float)Math.floor(topBounds.height() * 0.26450f + 0.19f) + 0.31f,
                    topBounds.left + (float)Math.floor(topBounds.width() * 0.42411f + 0.2f) + 0.3f,
                    topBounds.top + (float)Math.floor(topBounds.height() * 0.42446f + 0.19f) + 0.31f);
            Path ovalPath = CacheForVector_taskindicatortag.ovalPath;
            ovalPath.reset();
            // addOval uses the snapped box, and the ring is stroked with strokeStyleWidth, so
            // boldStroke thickens it from 1 to 2.
            ovalPath.addOval(path2Bounds, Path.Direction.CW);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(strokeStyleWidth);
            paint.setStrokeMiter(10);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeBlue);
            canvas.drawPath(ovalPath, paint);
            canvas.restore();
        }

        if (filled) {
            RectF bottomBounds = CacheForVector_taskindicatortag.boundsBottom;
            // A fixed box near the origin, from (−6.14, −6.31) to (6.50, 6.31), 12.64 wide and
            // 12.62 high. The coordinates below are fractions of it and stay local until the
            // canvas translation moves them into place.
            bottomBounds.set(-6.14f, -6.31f, 6.50f, 6.31f);

            //// Bottom Drawing
            canvas.save();
            // Moves the local origin 7 units right and 7 down from the target's top-left corner.
            // bottomBounds, whose centre is (0.18, 0), therefore lands at about (7.18, 7.00). The
            // restore at the end of this block undoes the move.
            canvas.translate(targetBounds.left + 7.00f, targetBounds.top + 7.00f);
            RectF tempOvalRect = CacheForVector_taskindicatortag.tempOvalBounds;
            tempOvalRect.set(-6.14f, -6.31f, 6.50f, 6.31f);

            // Two closed contours that mirror each other through the centre of bottomBounds. The
            // first starts at (−6.14 + 12.64 × 0.07547 ≈ −5.19, −6.31 + 12.62 × 0.54449 ≈ 0.56)
            // and the second at (≈ 5.55, ≈ −0.56); 2 × 0.18 − (−5.19) = 5.55 shows the symmetry.
            Path path3 = CacheForVector_taskindicatortag.path3;
            path3.reset();
            path3.moveTo(bottomBounds.left + bottomBounds.width() * 0.07547f, bottomBounds.top + bottomBounds.height() * 0.54449f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.06164f, bottomBounds.top + bottomBounds.height() * 0.52796f, bottomBounds.left + bottomBounds.width() * 0.05317f, bottomBounds.top + bottomBounds.height() * 0.51579f, bottomBounds.left + bottomBounds.width() * 0.04575f, bottomBounds.top + bottomBounds.height() * 0.50217f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.04383f, bottomBounds.top + bottomBounds.height() * 0.49860f, bottomBounds.left + bottomBounds.width() * 0.04383f, bottomBounds.top + bottomBounds.height() * 0.49860f, bottomBounds.left + bottomBounds.width() * 0.04206f, bottomBounds.top + bottomBounds.height() * 0.49517f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.03885f, bottomBounds.top + bottomBounds.height() * 0.48878f, bottomBounds.left + bottomBounds.width() * 0.03885f, bottomBounds.top + bottomBounds.height() * 0.48878f, bottomBounds.left + bottomBounds.width() * 0.03567f, bottomBounds.top + bottomBounds.height() * 0.48240f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.03109f, bottomBounds.top + bottomBounds.height() * 0.47506f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * -0.02705f, bottomBounds.top + bottomBounds.height() * 0.35068f, bottomBounds.left + bottomBounds.width() * -0.00191f, bottomBounds.top + bottomBounds.height() * 0.20780f, bottomBounds.left + bottomBounds.width() * 0.09198f, bottomBounds.top + bottomBounds.height() * 0.11372f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.10246f, bottomBounds.top + bottomBounds.height() * 0.10321f, bottomBounds.left + bottomBounds.width() * 0.10246f, bottomBounds.top + bottomBounds.height() * 0.10321f, bottomBounds.left + bottomBounds.width() * 0.10246f, bottomBounds.top + bottomBounds.height() * 0.10321f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.11295f, bottomBounds.top + bottomBounds.height() * 0.09270f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.20684f, bottomBounds.top + bottomBounds.height() * -0.00137f, bottomBounds.left + bottomBounds.width() * 0.34942f, bottomBounds.top + bottomBounds.height() * -0.02657f, bottomBounds.left + bottomBounds.width() * 0.46975f, bottomBounds.top + bottomBounds.height() * 0.02966f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.49535f, bottomBounds.top + bottomBounds.height() * 0.04294f, bottomBounds.left + bottomBounds.width() * 0.51737f, bottomBounds.top + bottomBounds.height() * 0.05715f, bottomBounds.left + bottomBounds.width() * 0.53990f, bottomBounds.top + bottomBounds.height() * 0.07457f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.49156f, bottomBounds.top + bottomBounds.height() * 0.13733f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.47268f, bottomBounds.top + bottomBounds.height() * 0.12273f, bottomBounds.left + bottomBounds.width() * 0.45461f, bottomBounds.top + bottomBounds.height() * 0.11107f, bottomBounds.left + bottomBounds.width() * 0.43480f, bottomBounds.top + bottomBounds.height() * 0.10076f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.34613f, bottomBounds.top + bottomBounds.height() * 0.05936f, bottomBounds.left + bottomBounds.width() * 0.23926f, bottomBounds.top + bottomBounds.height() * 0.07825f, bottomBounds.left + bottomBounds.width() * 0.16889f, bottomBounds.top + bottomBounds.height() * 0.14876f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.15841f, bottomBounds.top + bottomBounds.height() * 0.15927f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.15841f, bottomBounds.top + bottomBounds.height() * 0.15927f, bottomBounds.left + bottomBounds.width() * 0.15841f, bottomBounds.top + bottomBounds.height() * 0.15927f, bottomBounds.left + bottomBounds.width() * 0.14792f, bottomBounds.top + bottomBounds.height() * 0.16978f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.07755f, bottomBounds.top + bottomBounds.height() * 0.24029f, bottomBounds.left + bottomBounds.width() * 0.05870f, bottomBounds.top + bottomBounds.height() * 0.34738f, bottomBounds.left + bottomBounds.width() * 0.10076f, bottomBounds.top + bottomBounds.height() * 0.43776f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.10482f, bottomBounds.top + bottomBounds.height() * 0.44401f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.10975f, bottomBounds.top + bottomBounds.height() * 0.45360f, bottomBounds.left + bottomBounds.width() * 0.10975f, bottomBounds.top + bottomBounds.height() * 0.45360f, bottomBounds.left + bottomBounds.width() * 0.11251f, bottomBounds.top + bottomBounds.height() * 0.45909f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.11387f, bottomBounds.top + bottomBounds.height() * 0.46175f, bottomBounds.left + bottomBounds.width() * 0.11387f, bottomBounds.top + bottomBounds.height() * 0.46175f, bottomBounds.left + bottomBounds.width() * 0.11518f, bottomBounds.top + bottomBounds.height() * 0.46417f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.11996f, bottomBounds.top + bottomBounds.height() * 0.47294f, bottomBounds.left + bottomBounds.width() * 0.12547f, bottomBounds.top + bottomBounds.height() * 0.48086f, bottomBounds.left + bottomBounds.width() * 0.13609f, bottomBounds.top + bottomBounds.height() * 0.49356f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.07547f, bottomBounds.top + bottomBounds.height() * 0.54449f);
            path3.close();
            path3.moveTo(bottomBounds.left + bottomBounds.width() * 0.92453f, bottomBounds.top + bottomBounds.height() * 0.45551f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.93836f, bottomBounds.top + bottomBounds.height() * 0.47204f, bottomBounds.left + bottomBounds.width() * 0.94683f, bottomBounds.top + bottomBounds.height() * 0.48421f, bottomBounds.left + bottomBounds.width() * 0.95425f, bottomBounds.top + bottomBounds.height() * 0.49783f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.95617f, bottomBounds.top + bottomBounds.height() * 0.50140f, bottomBounds.left + bottomBounds.width() * 0.95617f, bottomBounds.top + bottomBounds.height() * 0.50140f, bottomBounds.left + bottomBounds.width() * 0.95794f, bottomBounds.top + bottomBounds.height() * 0.50483f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.96115f, bottomBounds.top + bottomBounds.height() * 0.51122f, bottomBounds.left + bottomBounds.width() * 0.96115f, bottomBounds.top + bottomBounds.height() * 0.51122f, bottomBounds.left + bottomBounds.width() * 0.96433f, bottomBounds.top + bottomBounds.height() * 0.51760f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.96891f, bottomBounds.top + bottomBounds.height() * 0.52494f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 1.02705f, bottomBounds.top + bottomBounds.height() * 0.64932f, bottomBounds.left + bottomBounds.width() * 1.00191f, bottomBounds.top + bottomBounds.height() * 0.79220f, bottomBounds.left + bottomBounds.width() * 0.90802f, bottomBounds.top + bottomBounds.height() * 0.88628f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.89754f, bottomBounds.top + bottomBounds.height() * 0.89679f, bottomBounds.left + bottomBounds.width() * 0.89754f, bottomBounds.top + bottomBounds.height() * 0.89679f, bottomBounds.left + bottomBounds.width() * 0.89754f, bottomBounds.top + bottomBounds.height() * 0.89679f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.88705f, bottomBounds.top + bottomBounds.height() * 0.90730f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.79316f, bottomBounds.top + bottomBounds.height() * 1.00138f, bottomBounds.left + bottomBounds.width() * 0.65058f, bottomBounds.top + bottomBounds.height() * 1.02657f, bottomBounds.left + bottomBounds.width() * 0.53025f, bottomBounds.top + bottomBounds.height() * 0.97034f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.50465f, bottomBounds.top + bottomBounds.height() * 0.95706f, bottomBounds.left + bottomBounds.width() * 0.48263f, bottomBounds.top + bottomBounds.height() * 0.94285f, bottomBounds.left + bottomBounds.width() * 0.46010f, bottomBounds.top + bottomBounds.height() * 0.92543f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.50844f, bottomBounds.top + bottomBounds.height() * 0.86267f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.52732f, bottomBounds.top + bottomBounds.height() * 0.87727f, bottomBounds.left + bottomBounds.width() * 0.54539f, bottomBounds.top + bottomBounds.height() * 0.88893f, bottomBounds.left + bottomBounds.width() * 0.56520f, bottomBounds.top + bottomBounds.height() * 0.89924f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.65387f, bottomBounds.top + bottomBounds.height() * 0.94064f, bottomBounds.left + bottomBounds.width() * 0.76074f, bottomBounds.top + bottomBounds.height() * 0.92175f, bottomBounds.left + bottomBounds.width() * 0.83111f, bottomBounds.top + bottomBounds.height() * 0.85124f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.84159f, bottomBounds.top + bottomBounds.height() * 0.84073f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.84159f, bottomBounds.top + bottomBounds.height() * 0.84073f, bottomBounds.left + bottomBounds.width() * 0.84159f, bottomBounds.top + bottomBounds.height() * 0.84073f, bottomBounds.left + bottomBounds.width() * 0.85208f, bottomBounds.top + bottomBounds.height() * 0.83022f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.92245f, bottomBounds.top + bottomBounds.height() * 0.75971f, bottomBounds.left + bottomBounds.width() * 0.94130f, bottomBounds.top + bottomBounds.height() * 0.65262f, bottomBounds.left + bottomBounds.width() * 0.89924f, bottomBounds.top + bottomBounds.height() * 0.56224f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.89518f, bottomBounds.top + bottomBounds.height() * 0.55599f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.89025f, bottomBounds.top + bottomBounds.height() * 0.54640f, bottomBounds.left + bottomBounds.width() * 0.89025f, bottomBounds.top + bottomBounds.height() * 0.54640f, bottomBounds.left + bottomBounds.width() * 0.88749f, bottomBounds.top + bottomBounds.height() * 0.54091f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.88613f, bottomBounds.top + bottomBounds.height() * 0.53825f, bottomBounds.left + bottomBounds.width() * 0.88613f, bottomBounds.top + bottomBounds.height() * 0.53825f, bottomBounds.left + bottomBounds.width() * 0.88482f, bottomBounds.top + bottomBounds.height() * 0.53583f);
            path3.cubicTo(bottomBounds.left + bottomBounds.width() * 0.88004f, bottomBounds.top + bottomBounds.height() * 0.52706f, bottomBounds.left + bottomBounds.width() * 0.87453f, bottomBounds.top + bottomBounds.height() * 0.51914f, bottomBounds.left + bottomBounds.width() * 0.86391f, bottomBounds.top + bottomBounds.height() * 0.50644f);
            path3.lineTo(bottomBounds.left + bottomBounds.width() * 0.92453f, bottomBounds.top + bottomBounds.height() * 0.45551f);
            path3.close();
            // Filled with fillColor, the tinted strokeBlue; the bars after it use strokeBlue
            // itself.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            canvas.drawPath(path3, paint);


            //// Barcode Drawing
            RectF barcodeBounds = CacheForVector_taskindicatortag.barcodeBounds;
            // Holds the first bar's box in local coordinates. The path below reaches the same box
            // through bottomBounds fractions: x runs from −6.14 + 12.64 × 0.24867 ≈ −3.00 to −6.14
            // + 12.64 × 0.40692 ≈ −1.00, and y from −6.31 + 12.62 × 0.26218 ≈ −3.00 to −6.31 +
            // 12.62 × 0.73782 ≈ 3.00.
            barcodeBounds.set(-3, -3, -1, 3);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(strokeBlue);

            // A closed four-sided outline filled as a solid 2 by 6 bar. It is drawn while the
            // canvas is still translated, so on the target it covers about (4, 4) to (6, 10).
            Path ovalRect = CacheForVector_taskindicatortag.barcodePath;
            ovalRect.reset();
            ovalRect.moveTo(bottomBounds.left + bottomBounds.width() * 0.24867f, bottomBounds.top + bottomBounds.height() * 0.73782f);
            ovalRect.lineTo(bottomBounds.left + bottomBounds.width() * 0.40692f, bottomBounds.top + bottomBounds.height() * 0.73782f);
            ovalRect.lineTo(bottomBounds.left + bottomBounds.width() * 0.40692f, bottomBounds.top + bottomBounds.height() * 0.26218f);
            ovalRect.lineTo(bottomBounds.left + bottomBounds.width() * 0.24867f, bottomBounds.top + bottomBounds.height() * 0.26218f);
            ovalRect.lineTo(bottomBounds.left + bottomBounds.width() * 0.24867f, bottomBounds.top + bottomBounds.height() * 0.73782f);
            ovalRect.close();
            canvas.drawPath(ovalRect, paint);


            //// BarcodeOffset Drawing
            RectF barcodeOffsetBounds = CacheForVector_taskindicatortag.barcodeOffsetBounds;
            // Second bar, 4 units right of the first. Its edges are 12.64 × 0.56515 − 6.14 ≈ 1.00
            // and 12.64 × 0.72334 − 6.14 ≈ 3.00, matching this box, so on the target it covers
            // about (8, 4) to (10, 10).
            barcodeOffsetBounds.set(1, -3, 3, 3);

            Path ovalRectOffset = CacheForVector_taskindicatortag.barcodeOffsetPath;
            ovalRectOffset.reset();
            ovalRectOffset.moveTo(bottomBounds.left + bottomBounds.width() * 0.56515f, bottomBounds.top + bottomBounds.height() * 0.73782f);
            ovalRectOffset.lineTo(bottomBounds.left + bottomBounds.width() * 0.72334f, bottomBounds.top + bottomBounds.height() * 0.73782f);
            ovalRectOffset.lineTo(bottomBounds.left + bottomBounds.width() * 0.72334f, bottomBounds.top + bottomBounds.height() * 0.26218f);
            ovalRectOffset.lineTo(bottomBounds.left + bottomBounds.width() * 0.56515f, bottomBounds.top + bottomBounds.height() * 0.26218f);
            ovalRectOffset.lineTo(bottomBounds.left + bottomBounds.width() * 0.56515f, bottomBounds.top + bottomBounds.height() * 0.73782f);
            ovalRectOffset.close();

            // The paint is reset to the same values set before the first bar, so both bars share
            // one style.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(strokeBlue);
            canvas.drawPath(ovalRectOffset, paint);
            // Pairs with the save before the translation; without it the caller's canvas would
            // stay shifted by (7, 7) after drawTag returns.
            canvas.restore();
        }
    }

    /**
     * Renders drawAlarm into a new ARGB_8888 bitmap of the given size, with the icon's corner at
     * (0, 0); the caller receives the bitmap.
     */
    public static Bitmap alarmBitmap(PointF size, boolean inverted, boolean overdue, boolean boldStroke)
    {
        // The int casts drop fractions, so size (14.9, 14.9) gives a 14 by 14 bitmap. A width or
        // height that truncates to 0 or less makes Bitmap.createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Only this rectangle's origin matters to the draw call, which never reads its width or
        // height.
        RectF targetBounds = new RectF(0f, 0f, (float) size.x, (float) size.y);
        drawAlarm(canvas, targetBounds, inverted, overdue, boldStroke);
        return bitmap;
    }

    /**
     * Same steps as alarmBitmap, passing filled and boldStroke on to drawTag.
     */
    public static Bitmap tagBitmap(PointF size, boolean filled, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, (float) size.x, (float) size.y);
        drawTag(canvas, targetBounds, filled, boldStroke);
        return bitmap;
    }

    /**
     * Scratch objects for drawRepeat, created on first use and rewritten by every call.
     */
    private static class CacheForTaskIndicatorRepeat {
        private static Paint paint = new Paint();
        private static RectF boundsTop = new RectF();
        private static Path pathTop = new Path();
        private static RectF boundsBottom = new RectF();
        private static Path pathBottom = new Path();
    }

    /**
     * Scratch objects for drawNote, created the first time drawNote touches this class.
     */
    private static class CacheForTaskIndicatorNote {
        private static Paint paint = new Paint();
        private static RectF topBounds = new RectF();
        private static RectF topCroppedBounds = new RectF();
        private static Path pathTop = new Path();
        private static RectF bottomBounds = new RectF();
        private static Path pathBottom = new Path();
    }

    private static class GlobalCache {
        static PaintCodeBitmap bitmap;
        static {
            bitmap = new PaintCodeBitmap();
        }
    }


    /**
     * Draws the repeat icon: an open circular arc with a gap across the top, and an L-shaped
     * corner placed at the arc's left end. Both parts use strokeBlue at strokeStyleWidth.
     */
    public static void drawRepeat(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForTaskIndicatorRepeat.paint;
        //// Color Declarations
        float strokeStyleWidth = boldStroke ? 2 : 1;

        //// Top Drawing
        RectF topBounds = CacheForTaskIndicatorRepeat.boundsTop;
        // The arc coordinates are written against targetBounds directly and fall inside this 11 by
        // 10.51 box, from (1.50, 1.99) to (12.50, 12.50).
        topBounds.set(targetBounds.left + 1.50f, targetBounds.top + 1.99f, targetBounds.left + 12.50f, targetBounds.top + 12.50f);
        Path topPath = CacheForTaskIndicatorRepeat.pathTop;
        topPath.reset();
        // Open curve with no close. It starts at (5.50, 1.99), sweeps down the left side through
        // (1.50, 7.13), along the bottom at (7.00, 12.50) and up the right through (12.50, 7.13),
        // stopping at (9.00, 2.49). This leaves a gap of about 3.5 units across the top.
        topPath.moveTo(targetBounds.left + 5.50f, targetBounds.top + 1.99f);
        topPath.cubicTo(targetBounds.left + 3.20f, targetBounds.top + 2.63f, targetBounds.left + 1.50f, targetBounds.top + 4.67f, targetBounds.left + 1.50f, targetBounds.top + 7.13f);
        topPath.cubicTo(targetBounds.left + 1.50f, targetBounds.top + 10.09f, targetBounds.left + 3.96f, targetBounds.top + 12.50f, targetBounds.left + 7.00f, targetBounds.top + 12.50f);
        topPath.cubicTo(targetBounds.left + 10.04f, targetBounds.top + 12.50f, targetBounds.left + 12.50f, targetBounds.top + 10.09f, targetBounds.left + 12.50f, targetBounds.top + 7.13f);
        topPath.cubicTo(targetBounds.left + 12.50f, targetBounds.top + 4.99f, targetBounds.left + 10.50f, targetBounds.top + 2.50f, targetBounds.left + 9.00f, targetBounds.top + 2.49f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(topPath, paint);
        canvas.restore();

        //// Bottom Drawing
        RectF bottomBounds = CacheForTaskIndicatorRepeat.boundsBottom;
        bottomBounds.set(targetBounds.left + 1.00f, targetBounds.top + 1.50f, targetBounds.left + 5.50f, targetBounds.top + 6.00f);
        Path bottomPath = CacheForTaskIndicatorRepeat.pathBottom;
        bottomPath.reset();
        // An L from (1.00, 1.50) across to (5.50, 1.50) and down to (5.50, 6.00); its corner sits
        // half a unit above the arc's start at (5.50, 1.99).
        bottomPath.moveTo(targetBounds.left + 1.00f, targetBounds.top + 1.50f);
        bottomPath.lineTo(targetBounds.left + 5.50f, targetBounds.top + 1.50f);
        bottomPath.lineTo(targetBounds.left + 5.50f, targetBounds.top + 6.00f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        // Miter limit 10 keeps the L's right-angle corner sharp, since a 90° join needs a miter
        // ratio of only about 1.41.
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(bottomPath, paint);
        canvas.restore();
    }

    /**
     * Scratch objects for drawTagBubbleSmallTag, shared by every call.
     */
    private static class CacheForTaskIndicatorTagBubbleSmallTag {
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static RectF bounds2 = new RectF();
        private static Path path = new Path();
        private static RectF bounds3 = new RectF();
        private static Path path2 = new Path();
    }

    /**
     * Draws a small rounded tag rotated by −45 degrees plus a round hole, both in softWhite at
     * width 1. It uses fixed canvas coordinates and never reads targetBounds, so the icon always
     * sits at the canvas origin.
     */
    public static void drawTagBubbleSmallTag(Canvas canvas, RectF targetBounds)
    {
        Stack<Matrix> resizingBehaviorGroup = new Stack<>();
        resizingBehaviorGroup.push(new Matrix());

        Paint paint = CacheForTaskIndicatorTagBubbleSmallTag.paint;

        //// Tag Drawing
        RectF tagBounds = CacheForTaskIndicatorTagBubbleSmallTag.bounds;
        // Box the rotated tag covers, 9.9 by 9.9; only its left and bottom are read, to place the
        // rotation pivot.
        tagBounds.set(0, 0.06f, 9.9f, 9.96f);
        canvas.save();

        float tagAngle = -45;
        // Puts the pivot at (0, 9.96 − 5.66) = (0, 4.30). Rotated −45 degrees about it, the
        // corners of the 6 by 8 rectangle below land at (0, 4.30), (4.24, 0.06), (9.90, 5.72) and
        // (5.66, 9.96). That is the same extent tagBounds holds.
        canvas.translate(tagBounds.left, tagBounds.bottom - 5.66f);
        // A negative angle turns the canvas anticlockwise on screen, because Android's y axis
        // points down. rotate pivots about the current origin, which is why the translate must
        // come first.
        canvas.rotate(tagAngle);
        resizingBehaviorGroup.peek().postRotate(tagAngle);


        RectF croppedBounds = CacheForTaskIndicatorTagBubbleSmallTag.bounds2;
        croppedBounds.set(0, 0, 6, 8);

        Path tagRect = CacheForTaskIndicatorTagBubbleSmallTag.path;
        tagRect.reset();
        // Rectangle from (0, 0) to (6, 8) in the rotated frame, with corner radius 2.
        tagRect.addRoundRect(croppedBounds, 2, 2, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softWhite);
        canvas.drawPath(tagRect, paint);
        // Two restores: the first closes the save made just before drawing, and the second closes
        // the one before the translate and rotate. The hole below is therefore drawn unrotated.
        canvas.restore();
        canvas.restore();


        //// Tag Hole Drawing
        RectF tagHoleBounds = CacheForTaskIndicatorTagBubbleSmallTag.bounds3;
        // Fixed 1 by 1 box centred at (4, 4) in canvas coordinates; stroked at width 1, the circle
        // paints a small disc about 2 units across.
        tagHoleBounds.set(3.5f, 3.5f, 4.5f, 4.5f);

        Path tagHoleRect = CacheForTaskIndicatorTagBubbleSmallTag.path2;
        tagHoleRect.reset();
        tagHoleRect.addOval(tagHoleBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softWhite);
        canvas.drawPath(tagHoleRect, paint);
        canvas.restore();
    }


    /**
     * Scratch objects for drawDuration; both ring branches and the always-drawn parts write into
     * them.
     */
    private static class CacheForTaskIndicatorDuration {
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static RectF bounds2 = new RectF();
        private static Path path = new Path();
        private static RectF bounds3 = new RectF();
        private static Path path2 = new Path();
        private static RectF bounds4 = new RectF();
        private static RectF bounds5 = new RectF();
        private static Path path3 = new Path();
        private static RectF bounds6 = new RectF();
        private static Path path4 = new Path();
        private static RectF bounds7 = new RectF();
        private static Path path5 = new Path();
        private static RectF bounds8 = new RectF();
        private static Path path6 = new Path();
    }

    /**
     * Draws the duration clock. hours chooses which ring and hand appear, degrees turns the hand,
     * and the centre dot is always drawn. Both rings and both hands use fixed canvas coordinates
     * centred at (7, 7), while the dot is placed from targetBounds.
     */
    public static void drawDuration(Canvas canvas, RectF targetBounds, float degrees, boolean boldStroke, float hours)
    {
        Stack<Matrix> resizingBehaviorGroup = new Stack<>();
        resizingBehaviorGroup.push(new Matrix());

        Paint paint = CacheForTaskIndicatorDuration.paint;

        //// Color Declarations
        boolean shouldAnimateClockLine = hours < 2;
        // Cases for hours: exactly 1 gives the radius-5.5 ring with a 2-wide hand, and 2 or more
        // gives the radius-5 ring with a 1-wide hand. Any other value, such as 0.5 or 1.5, draws
        // neither and leaves only the dot. The == test is an exact float comparison, so 0.9999
        // does not count as 1.
        boolean shouldDrawFinishedArc = hours == 1;
        boolean shouldDrawRunningArc = hours >= 2;
        float strokeStyleWidth = boldStroke ? 2 : 1;

        // This block runs only when hours == 1, so the hours < 2 test inside it always passes
        // here.
        if (shouldDrawFinishedArc) {
            //// Finished Arc Drawing
            RectF finishedArcBounds = CacheForTaskIndicatorDuration.bounds;
            // An 11 by 11 box centred at (7, 7); circleBounds receives the same numbers.
            finishedArcBounds.set(1.50f, 1.50f, 12.50f, 12.50f);
            RectF circleBounds = CacheForTaskIndicatorDuration.bounds2;
            circleBounds.set(1.50f, 1.50f, 12.50f, 12.50f);

            // Four cubic segments start at the top midpoint, pass through the left, bottom and
            // right midpoints and close, tracing a circle of radius 5.5.
            Path path = CacheForTaskIndicatorDuration.path;
            path.reset();
            path.moveTo(finishedArcBounds.left + finishedArcBounds.width() * 0.50f, finishedArcBounds.top);
            path.cubicTo(finishedArcBounds.left + finishedArcBounds.width() * 0.22383f, finishedArcBounds.top, finishedArcBounds.left, finishedArcBounds.top + finishedArcBounds.height() * 0.22383f, finishedArcBounds.left, finishedArcBounds.top + finishedArcBounds.height() * 0.50f);
            path.cubicTo(finishedArcBounds.left, finishedArcBounds.top + finishedArcBounds.height() * 0.77617f, finishedArcBounds.left + finishedArcBounds.width() * 0.22383f, finishedArcBounds.top + finishedArcBounds.height(), finishedArcBounds.left + finishedArcBounds.width() * 0.50f, finishedArcBounds.top + finishedArcBounds.height());
            path.cubicTo(finishedArcBounds.left + finishedArcBounds.width() * 0.77617f, finishedArcBounds.top + finishedArcBounds.height(), finishedArcBounds.left + finishedArcBounds.width(), finishedArcBounds.top + finishedArcBounds.height() * 0.77617f, finishedArcBounds.left + finishedArcBounds.width(), finishedArcBounds.top + finishedArcBounds.height() * 0.50f);
            path.cubicTo(finishedArcBounds.left + finishedArcBounds.width(), finishedArcBounds.top + finishedArcBounds.height() * 0.22383f, finishedArcBounds.left + finishedArcBounds.width() * 0.77617f, finishedArcBounds.top, finishedArcBounds.left + finishedArcBounds.width() * 0.50f, finishedArcBounds.top);
            path.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // Ring width follows boldStroke: 1 or 2.
            paint.setStrokeWidth(strokeStyleWidth);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeBlue);
            canvas.drawPath(path, paint);
            canvas.restore();

            // Entered only when the ring above was drawn, so this hand never appears without its
            // ring.
            if (shouldAnimateClockLine) {
                //// Rotate Drawing
                canvas.save();
                // Pivot at (1.50 + 5.50, 12.50 − 5.50) = (7, 7), the ring's centre.
                canvas.translate(finishedArcBounds.left + 5.50f, finishedArcBounds.bottom - 5.50f);
                // The hand is built pointing left, so the turn −(degrees − 90) sets its direction.
                // degrees 90 gives a turn of 0 and the hand points left. degrees 0 gives a turn of
                // 90, clockwise on screen, and it points up; degrees 180 gives −90 and it points
                // down.
                canvas.rotate(-(degrees - 90));
                resizingBehaviorGroup.peek().postRotate(-(degrees - 90));

                RectF handCircleBounds = CacheForTaskIndicatorDuration.bounds3;
                handCircleBounds.set(-4, -0.00f, 0, 0.00f);
                Path path2 = CacheForTaskIndicatorDuration.path2;
                path2.reset();
                // A 4-unit segment from the pivot to (−4, 0) in the rotated frame.
                path2.moveTo(0, 0.00f);
                path2.lineTo(-4, -0.00f);
                path2.lineTo(-4, -0.00f);
                path2.lineTo(-4, -0.00f);

                //// Bezier 2 Drawing
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                // Fixed width 2 for this hand, not strokeStyleWidth.
                paint.setStrokeWidth(2);
                paint.setStrokeMiter(10);
                canvas.save();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(strokeBlue);
                canvas.drawPath(path2, paint);
                canvas.restore();
                // Closes the save made before the translate and rotate, so the dot and the clock
                // circle below are not rotated.
                canvas.restore();
            }
        }
        if (shouldDrawRunningArc) {
            //// Running Arc Drawing
            RectF runningArcBounds = CacheForTaskIndicatorDuration.bounds4;
            // A 10 by 10 box, also centred at (7, 7), so this ring has radius 5, half a unit
            // smaller than the radius-5.5 ring.
            runningArcBounds.set(2, 2, 12, 12);
            RectF circleBounds = CacheForTaskIndicatorDuration.bounds5;
            circleBounds.set(2, 2, 12, 12);

            Path path3 = CacheForTaskIndicatorDuration.path3;
            path3.reset();
            path3.moveTo(runningArcBounds.left + runningArcBounds.width() * 0.50f, runningArcBounds.top);
            path3.cubicTo(runningArcBounds.left + runningArcBounds.width() * 0.22383f, runningArcBounds.top, runningArcBounds.left, runningArcBounds.top + runningArcBounds.height() * 0.22383f, runningArcBounds.left, runningArcBounds.top + runningArcBounds.height() * 0.50f);
            path3.cubicTo(runningArcBounds.left, runningArcBounds.top + runningArcBounds.height() * 0.77617f, runningArcBounds.left + runningArcBounds.width() * 0.22383f, runningArcBounds.top + runningArcBounds.height(), runningArcBounds.left + runningArcBounds.width() * 0.50f, runningArcBounds.top + runningArcBounds.height());
            path3.cubicTo(runningArcBounds.left + runningArcBounds.width() * 0.77617f, runningArcBounds.top + runningArcBounds.height(), runningArcBounds.left + runningArcBounds.width(), runningArcBounds.top + runningArcBounds.height() * 0.77617f, runningArcBounds.left + runningArcBounds.width(), runningArcBounds.top + runningArcBounds.height() * 0.50f);
            path3.cubicTo(runningArcBounds.left + runningArcBounds.width(), runningArcBounds.top + runningArcBounds.height() * 0.22383f, runningArcBounds.left + runningArcBounds.width() * 0.77617f, runningArcBounds.top, runningArcBounds.left + runningArcBounds.width() * 0.50f, runningArcBounds.top);
            path3.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(strokeStyleWidth);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeBlue);
            canvas.drawPath(path3, paint);
            canvas.restore();

            //// Line 2 Drawing
            canvas.save();
            // Pivot at (2 + 5, 12 − 5) = (7, 7), the same centre used by the other hand.
            canvas.translate(runningArcBounds.left + 5.0f, runningArcBounds.bottom - 5.0f);
            // Same angle rule as the other hand: degrees 90 points the line left and degrees 0
            // points it up.
            canvas.rotate(-(degrees - 90));
            resizingBehaviorGroup.peek().postRotate(-(degrees - 90));

            RectF line2Bounds = CacheForTaskIndicatorDuration.bounds6;
            line2Bounds.set(-4, -0.00f, 0, 0.00f);
            Path line2Rect = CacheForTaskIndicatorDuration.path4;
            line2Rect.reset();
            line2Rect.moveTo(0, 0.00f);
            line2Rect.lineTo(-4, -0.00f);
            line2Rect.lineTo(-4, -0.00f);
            line2Rect.lineTo(-4, -0.00f);
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            // This hand keeps width 1 whatever boldStroke is.
            paint.setStrokeWidth(1);
            paint.setStrokeMiter(10);
            canvas.save();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(strokeBlue);
            canvas.drawPath(line2Rect, paint);
            canvas.restore();
            // Undoes the translate and rotate before the parts below.
            canvas.restore();
        }


        //// Dot Drawing
        RectF dotBounds = CacheForTaskIndicatorDuration.bounds7;
        // Unlike the rings, the dot is placed from targetBounds: a 1 by 1 box from (6.5, 6.5) to
        // (7.5, 7.5). It is centred at (7, 7) on the canvas only when targetBounds starts at the
        // origin, as the bitmap helper passes it.
        dotBounds.set(targetBounds.left + 6.50f, targetBounds.top + 6.50f, targetBounds.left + 7.50f, targetBounds.top + 7.50f);
        Path dotRect = CacheForTaskIndicatorDuration.path5;
        dotRect.reset();
        dotRect.addOval(dotBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // A width-1 stroke on a circle of radius 0.5 covers from the centre out to radius 1, so
        // the dot renders as a solid disc about 2 units across.
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(dotRect, paint);
        canvas.restore();


        //// Clock Circle Drawing
        RectF clockCircleBounds = CacheForTaskIndicatorDuration.bounds8;
        // Same 11 by 11 box as the radius-5.5 ring, but offset from targetBounds.
        clockCircleBounds.set(targetBounds.left + 1.50f, targetBounds.top + 1.50f, targetBounds.left + 12.50f, targetBounds.top + 12.50f);

        canvas.save();
        Path globalBackgroundOval =  CacheForTaskIndicatorDuration.path6;
        globalBackgroundOval.reset();
        // Starts at the left midpoint and adds three cubic segments through the bottom, right and
        // top midpoints, with no close.
        globalBackgroundOval.moveTo(clockCircleBounds.left, clockCircleBounds.top + clockCircleBounds.height() * 0.50f);
        globalBackgroundOval.cubicTo(clockCircleBounds.left, clockCircleBounds.top + clockCircleBounds.height() * 0.77617f, clockCircleBounds.left + clockCircleBounds.width() * 0.22383f, clockCircleBounds.top + clockCircleBounds.height(), clockCircleBounds.left + clockCircleBounds.width() * 0.50f, clockCircleBounds.top + clockCircleBounds.height());
        globalBackgroundOval.cubicTo(clockCircleBounds.left + clockCircleBounds.width() * 0.77617f, clockCircleBounds.top + clockCircleBounds.height(), clockCircleBounds.left + clockCircleBounds.width(), clockCircleBounds.top + clockCircleBounds.height() * 0.77617f, clockCircleBounds.left + clockCircleBounds.width(), clockCircleBounds.top + clockCircleBounds.height() * 0.50f);
        globalBackgroundOval.cubicTo(clockCircleBounds.left + clockCircleBounds.width(), clockCircleBounds.top + clockCircleBounds.height() * 0.22383f, clockCircleBounds.left + clockCircleBounds.width() * 0.77617f, clockCircleBounds.top, clockCircleBounds.left + clockCircleBounds.width() * 0.50f, clockCircleBounds.top);
        canvas.clipPath(globalBackgroundOval);
        canvas.restore();
    }


    /**
     * Scratch objects for drawActionGoogle, shared by every call.
     */
    private static class CacheForTaskIndicatorActionGoogle {
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static RectF bounds2 = new RectF();
        private static Path path = new Path();
        private static RectF bounds3 = new RectF();
        private static Path path2 = new Path();
    }

    /**
     * Draws an 8 by 8 stroked circle and a diagonal line running from beside it out to the corner
     * of an 11 by 11 box, both in strokeBlue at strokeStyleWidth.
     */
    public static void drawActionGoogle(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForTaskIndicatorActionGoogle.paint;

        //// Color Declarations
        float strokeStyleWidth=boldStroke ? 2 : 1;

        //// Oval Drawing
        RectF ovalBounds = CacheForTaskIndicatorActionGoogle.bounds;
        // An 11 by 11 box from (1.5, 1.5); the circle and the line below are both measured from
        // it.
        ovalBounds.set(targetBounds.left + 1.50f, targetBounds.top + 1.50f, targetBounds.left + 12.50f, targetBounds.top + 12.50f);
        RectF polyOvalBounds = CacheForTaskIndicatorActionGoogle.bounds2;
        // floor(x + 0.5) rounds to the nearest whole number, halves rounding up. Here 11 × 0.72727
        // = 7.99997, plus 0.5 is 8.49997, and floor gives 8, so the circle's box is 8 by 8, from
        // (1.5, 1.5) to (9.5, 9.5).
        polyOvalBounds.set(
                ovalBounds.left,
                ovalBounds.top,
                ovalBounds.left + (float)Math.floor(ovalBounds.width() * 0.72727f + 0.5f),
                ovalBounds.top + (float)Math.floor(ovalBounds.height() * 0.72727f + 0.5f));

        Path polyOvalRect = CacheForTaskIndicatorActionGoogle.path;
        polyOvalRect.reset();
        polyOvalRect.addOval(polyOvalBounds, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(polyOvalRect, paint);
        canvas.restore();

        //// Line Drawing
        RectF lineBounds = CacheForTaskIndicatorActionGoogle.bounds3;
        lineBounds.set(
                ovalBounds.left + (float)Math.floor(ovalBounds.width() * 0.59091f) + 0.5f,
                ovalBounds.top + (float)Math.floor(ovalBounds.height() * 0.59091f) + 0.5f,
                ovalBounds.left + (float)Math.floor(ovalBounds.width() + 0.5f),
                ovalBounds.top + (float)Math.floor(ovalBounds.height() + 0.5f));

        Path lineRect = CacheForTaskIndicatorActionGoogle.path2;
        lineRect.reset();
        // From (1.5 + 11 × 0.59091, the same) ≈ (8.0, 8.0) to (12.5, 12.5): a 45-degree line on
        // the diagonal through the circle's centre at (5.5, 5.5), pointing away from it.
        lineRect.moveTo(ovalBounds.left + ovalBounds.width() * 0.59091f, ovalBounds.top + ovalBounds.height() * 0.59091f);
        lineRect.lineTo(ovalBounds.left + ovalBounds.width(), ovalBounds.top + ovalBounds.height());
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(lineRect, paint);
        canvas.restore();
    }

    /**
     * Draws two filled triangles that share the corner (14, 0). The second is painted over the
     * first, so only a strip of the first color shows along the diagonal. Both colors are local to
     * this method and no stroke width applies.
     */
    public static void drawNote(Canvas canvas, RectF targetBounds)
    {
        Paint paint = CacheForTaskIndicatorNote.paint;

        //// Color Declarations
        int topColor = Color.argb(255, 218, 172, 32);
        // Both colors are opaque and set on each call, so changing the shared fields does not
        // affect this icon.
        int bottomColor = Color.argb(255, 255, 202, 40);

        //// Top Drawing
        RectF topBounds = CacheForTaskIndicatorNote.topBounds;
        // Box from (5.5, 0) to (14, 9), 8.5 wide and 9 high. Its right edge reaches 14 units past
        // the target's left, so a bitmap narrower than 14 pixels crops it.
        topBounds.set(targetBounds.left + 5.50f, targetBounds.top + 0.00f, targetBounds.left + 14.00f, targetBounds.top + 9.00f);
        RectF topCroppedBounds = CacheForTaskIndicatorNote.topCroppedBounds;
        topCroppedBounds.set(
                topBounds.left,
                topBounds.top,
                topBounds.left + (float)Math.floor(topBounds.width()) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() + 0.5f));

        // Right triangle with corners (14, 9), (14, 0) and (5.5, 0) at the origin: down the right
        // edge, across the top, and a diagonal back.
        Path polygonRect = CacheForTaskIndicatorNote.pathTop;
        polygonRect.reset();
        polygonRect.moveTo(topBounds.left + topBounds.width(), topBounds.top + topBounds.height());
        polygonRect.lineTo(topBounds.left + topBounds.width(), topBounds.top + 0.00f);
        polygonRect.lineTo(topBounds.left + 0.00f, topBounds.top + 0.00f);
        polygonRect.lineTo(topBounds.left + topBounds.width(), topBounds.top + topBounds.height());
        polygonRect.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(topColor);
        // Drawn first, so the smaller triangle below covers most of it.
        canvas.drawPath(polygonRect, paint);

        //// Bottom Drawing
        RectF bottomBounds = CacheForTaskIndicatorNote.bottomBounds;
        bottomBounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.05882f) + 0.5f,
                topBounds.top + 0.00f,
                topBounds.left + (float)Math.floor(topBounds.width()) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() * 0.88889f + 0.5f));
        // Smaller triangle sharing the corner at (14, 0). Its other corners are (14, 9 × 0.88889 ≈
        // 8.0) and (5.5 + 8.5 × 0.05882 ≈ 6.0, 0), so a strip of the first triangle stays visible
        // along the diagonal.
        Path bottomPath = CacheForTaskIndicatorNote.pathBottom;
        bottomPath.reset();
        bottomPath.moveTo(topBounds.left + topBounds.width(), topBounds.top + topBounds.height() * 0.88889f);
        bottomPath.lineTo(topBounds.left + topBounds.width(), topBounds.top + 0.00f);
        bottomPath.lineTo(topBounds.left + topBounds.width() * 0.05882f, topBounds.top + 0.00f);
        bottomPath.lineTo(topBounds.left + topBounds.width(), topBounds.top + topBounds.height() * 0.88889f);
        bottomPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bottomColor);
        canvas.drawPath(bottomPath, paint);
    }

    /**
     * Scratch objects for drawLocation, shared by every call.
     */
    private static class CacheForTaskIndicatorLocation {
        private static Paint paint = new Paint();
        private static RectF boundsTop = new RectF();
        private static Path path = new Path();
    }

    /**
     * Draws one stroked path with two closed contours: an outline that is round at the top and
     * narrows to a point at (7, 12.5), and a small circle inside it near the top. Both use
     * strokeBlue at strokeStyleWidth.
     */
    public static void drawLocation(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForTaskIndicatorLocation.paint;
        //// Color Declarations
        float strokeStyleWidth = boldStroke ? 2 : 1;

        //// Top Drawing
        RectF topBounds = CacheForTaskIndicatorLocation.boundsTop;
        // The outline fits this box, from (3, 1.5) to (11, 12.5).
        topBounds.set(targetBounds.left + 3.00f, targetBounds.top + 1.50f, targetBounds.left + 11.00f, targetBounds.top + 12.50f);

        Path topPath = CacheForTaskIndicatorLocation.path;
        topPath.reset();
        // The outer contour starts at the top centre (7, 1.5) and curves down the left side to
        // (3.73, 8.03). It then runs straight to the point at (7, 12.5), back up to (10.28, 8.02),
        // and curves over the right side to close at the start.
        topPath.moveTo(targetBounds.left + 7.00f, targetBounds.top + 1.50f);
        topPath.cubicTo(targetBounds.left + 4.79f, targetBounds.top + 1.50f, targetBounds.left + 3.00f, targetBounds.top + 3.36f, targetBounds.left + 3.00f, targetBounds.top + 5.64f);
        topPath.cubicTo(targetBounds.left + 3.00f, targetBounds.top + 6.47f, targetBounds.left + 3.24f, targetBounds.top + 7.27f, targetBounds.left + 3.68f, targetBounds.top + 7.96f);
        topPath.lineTo(targetBounds.left + 3.73f, targetBounds.top + 8.03f);
        topPath.lineTo(targetBounds.left + 7.00f, targetBounds.top + 12.50f);
        topPath.lineTo(targetBounds.left + 10.28f, targetBounds.top + 8.02f);
        topPath.lineTo(targetBounds.left + 10.32f, targetBounds.top + 7.96f);
        topPath.cubicTo(targetBounds.left + 10.76f, targetBounds.top + 7.27f, targetBounds.left + 11.00f, targetBounds.top + 6.47f, targetBounds.left + 11.00f, targetBounds.top + 5.64f);
        topPath.cubicTo(targetBounds.left + 11.00f, targetBounds.top + 3.36f, targetBounds.left + 9.21f, targetBounds.top + 1.50f, targetBounds.left + 7.00f, targetBounds.top + 1.50f);
        topPath.close();
        // Second contour, started by moveTo: four cubics around a circle centred at (7, 5.40), 1
        // unit in radius across and about 0.98 up and down.
        topPath.moveTo(targetBounds.left + 7.00f, targetBounds.top + 6.38f);
        topPath.cubicTo(targetBounds.left + 6.45f, targetBounds.top + 6.38f, targetBounds.left + 6.00f, targetBounds.top + 5.94f, targetBounds.left + 6.00f, targetBounds.top + 5.40f);
        topPath.cubicTo(targetBounds.left + 6.00f, targetBounds.top + 4.86f, targetBounds.left + 6.45f, targetBounds.top + 4.43f, targetBounds.left + 7.00f, targetBounds.top + 4.43f);
        topPath.cubicTo(targetBounds.left + 7.55f, targetBounds.top + 4.43f, targetBounds.left + 8.00f, targetBounds.top + 4.86f, targetBounds.left + 8.00f, targetBounds.top + 5.40f);
        topPath.cubicTo(targetBounds.left + 8.00f, targetBounds.top + 5.94f, targetBounds.left + 7.55f, targetBounds.top + 6.38f, targetBounds.left + 7.00f, targetBounds.top + 6.38f);
        topPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        // Round joins soften the corners where the straight sides meet at the point and where they
        // meet the curves.
        paint.setStrokeJoin(Paint.Join.ROUND);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(topPath, paint);
        canvas.restore();
    }

    /**
     * Scratch objects for drawScheduled, shared by every call.
     */
    private static class CacheForTaskIndicatorScheduled {
        private static Paint paint = new Paint();
        private static RectF boundsTop = new RectF();
        private static Path path = new Path();
        private static RectF boundsBottom = new RectF();
        private static Path path2 = new Path();
    }

    /**
     * Draws a clock face, a stroked circle of radius 5.5 centred at (7, 7), with an L-shaped pair
     * of hands. Both parts use strokeBlue at strokeStyleWidth.
     */
    public static void drawScheduled(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForTaskIndicatorScheduled.paint;
        //// Color Declarations
        float strokeStyleWidth = boldStroke ? 2 : 1;

        //// Top Drawing
        RectF topBounds = CacheForTaskIndicatorScheduled.boundsTop;
        topBounds.set(targetBounds.left + 1.50f, targetBounds.top + 1.50f, targetBounds.left + 12.50f, targetBounds.top + 12.50f);

        Path topPath = CacheForTaskIndicatorScheduled.path;
        topPath.reset();
        // Four cubics from the top midpoint (7, 1.5) through (1.5, 7), (7, 12.5) and (12.5, 7),
        // then closed.
        topPath.moveTo(targetBounds.left + 7.00f, targetBounds.top + 1.50f);
        topPath.cubicTo(targetBounds.left + 3.96f, targetBounds.top + 1.50f, targetBounds.left + 1.50f, targetBounds.top + 3.96f, targetBounds.left + 1.50f, targetBounds.top + 7.00f);
        topPath.cubicTo(targetBounds.left + 1.50f, targetBounds.top + 10.04f, targetBounds.left + 3.96f, targetBounds.top + 12.50f, targetBounds.left + 7.00f, targetBounds.top + 12.50f);
        topPath.cubicTo(targetBounds.left + 10.04f, targetBounds.top + 12.50f, targetBounds.left + 12.50f, targetBounds.top + 10.04f, targetBounds.left + 12.50f, targetBounds.top + 7.00f);
        topPath.cubicTo(targetBounds.left + 12.50f, targetBounds.top + 3.96f, targetBounds.left + 10.04f, targetBounds.top + 1.50f, targetBounds.left + 7.00f, targetBounds.top + 1.50f);
        topPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(topPath, paint);
        canvas.restore();

        //// Bottom Drawing
        RectF bottomBounds = CacheForTaskIndicatorScheduled.boundsBottom;
        bottomBounds.set(targetBounds.left + 6.50f, targetBounds.top + 4.00f, targetBounds.left + 10.00f, targetBounds.top + 7.50f);

        Path bottomPath = CacheForTaskIndicatorScheduled.path2;
        bottomPath.reset();
        // Open polyline from (10, 7.5) left to (6.5, 7.5) and up to (6.5, 4): two 3.5-unit hands
        // meeting half a unit from the centre.
        bottomPath.moveTo(targetBounds.left + 10.00f, targetBounds.top + 7.50f);
        bottomPath.lineTo(targetBounds.left + 6.50f, targetBounds.top + 7.50f);
        bottomPath.lineTo(targetBounds.left + 6.50f, targetBounds.top + 4.00f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        // Miter limit 10 keeps the right-angle join pointed rather than bevelled.
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(bottomPath, paint);
        canvas.restore();
    }

    /**
     * Scratch objects for drawAudioNote, shared by every call.
     */
    private static class CacheForVector_taskindicatoraudionote {
        private static Paint paint = new Paint();
        private static RectF topBounds = new RectF();
        private static RectF polygonBounds = new RectF();
        private static Path polygonRect = new Path();
        private static RectF polygon2Bounds = new RectF();
        private static Path polygonRect2 = new Path();
        private static RectF bottomBounds = new RectF();
        private static Path pathRect = new Path();
        private static RectF roundedBounds = new RectF();
        private static Path roundedRect = new Path();
        private static RectF minutesBounds = new RectF();
        private static Path minutesRect = new Path();
        private static RectF roundedRect3Bounds = new RectF();
        private static Path roundedRect3 = new Path();
        private static RectF roundedRect4Bounds = new RectF();
        private static Path roundedRect4 = new Path();
        private static RectF line5Bounds = new RectF();
        private static Path line5Rect = new Path();
    }

    /**
     * Draws a stroked rounded rectangle with two short ticks on each side, two curves that meet
     * under it, and a stand made of a stem and a base line. All parts use softSteelShade, and only
     * the rectangle and the stand follow boldStroke.
     */
    public static void drawAudioNote(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForVector_taskindicatoraudionote.paint;

        //// Color Declarations
        float strokeStyleWidth = boldStroke ? 2 : 1;

        //// Top Drawing
        RectF topBounds = CacheForVector_taskindicatoraudionote.topBounds;
        // Reference box from (2.5, 1) to (11.5, 13), 9 wide and 12 high; every part below is a
        // fraction of it.
        topBounds.set(targetBounds.left + 2.50f, targetBounds.top + 1.00f, targetBounds.left + 11.50f, targetBounds.top + 13.00f);
        RectF polygonBounds = CacheForVector_taskindicatoraudionote.polygonBounds;
        polygonBounds.set(
                topBounds.left + 0.00f,
                topBounds.top + (float)Math.floor(topBounds.height() * 0.54167f) + 0.5f,
                topBounds.left + (float)Math.floor(topBounds.width() * 0.5f) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() * 0.79372f - 0.02f) + 0.52f);
        // Left curve from (2.5, 1 + 12 × 0.54167 = 7.5) down and across to (2.5 + 9 × 0.5 = 7, 1 +
        // 12 × 0.79167 = 10.5), where the stem begins.
        Path polygon2Rect = CacheForVector_taskindicatoraudionote.polygonRect;
        polygon2Rect.reset();
        polygon2Rect.moveTo(topBounds.left + 0.00f, topBounds.top + topBounds.height() * 0.54167f);
        polygon2Rect.cubicTo(topBounds.left + 0.00f, topBounds.top + topBounds.height() * 0.83333f, topBounds.left + topBounds.width() * 0.5f, topBounds.top + topBounds.height() * 0.79167f, topBounds.left + topBounds.width() * 0.5f, topBounds.top + topBounds.height() * 0.79167f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The curves are fixed at width 1.
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(polygon2Rect, paint);
        canvas.restore();

        //// Top Right Drawing
        RectF topRightBounds = CacheForVector_taskindicatoraudionote.polygon2Bounds;
        topRightBounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.5f) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() * 0.54167f) + 0.5f,
                topBounds.left + (float)Math.floor(topBounds.width() + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.79372f - 0.02f) + 0.52f);
        // Right curve, the mirror of the left: it runs from (11.5, 7.5) to the same end point (7,
        // 10.5), so the two meet at the stem's top.
        Path polygon2Rect2 = CacheForVector_taskindicatoraudionote.polygonRect2;
        polygon2Rect2.reset();
        polygon2Rect2.moveTo(topBounds.left + topBounds.width(), topBounds.top + topBounds.height() * 0.54167f);
        polygon2Rect2.cubicTo(topBounds.left + topBounds.width(), topBounds.top + topBounds.height() * 0.83333f, topBounds.left + topBounds.width() * 0.59524f, topBounds.top + topBounds.height() * 0.79167f, topBounds.left + topBounds.width() * 0.5f, topBounds.top + topBounds.height() * 0.79167f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(polygon2Rect2, paint);
        canvas.restore();

        //// Bottom Drawing
        RectF bottomBounds = CacheForVector_taskindicatoraudionote.bottomBounds;
        bottomBounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.05556f) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() * 0.79167f) + 0.5f,
                topBounds.left + (float)Math.floor(topBounds.width() * 0.94444f) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() + 0.5f));
        // One open polyline: from (2.5 + 9 × 0.94444 = 11, 13) left to (3, 13), back right to (7,
        // 13), then up to (7, 10.5). The base between 3 and 7 is drawn over itself.
        Path pathRect = CacheForVector_taskindicatoraudionote.pathRect;
        pathRect.reset();
        pathRect.moveTo(topBounds.left + topBounds.width() * 0.94444f, topBounds.top + topBounds.height());
        pathRect.lineTo(topBounds.left + topBounds.width() * 0.05556f, topBounds.top + topBounds.height());
        pathRect.lineTo(topBounds.left + topBounds.width() * 0.5f, topBounds.top + topBounds.height());
        pathRect.lineTo(topBounds.left + topBounds.width() * 0.5f, topBounds.top + topBounds.height() * 0.79167f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Base and stem follow boldStroke.
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(pathRect, paint);
        canvas.restore();

        //// Rounded Rectangle Drawing
        RectF roundedRectBounds = CacheForVector_taskindicatoraudionote.roundedBounds;
        // Snapped with floor(x + 0.5). Left = 2.5 + floor(0.99999 + 0.5) = 3.5, right = 2.5 +
        // floor(8.00001 + 0.5) = 10.5, top = 1, and bottom = 1 + floor(8.00004 + 0.5) = 9. The
        // result is a 7 by 8 box.
        roundedRectBounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.11111f + 0.5f),
                topBounds.top + 0.00f,
                topBounds.left + (float)Math.floor(topBounds.width() * 0.88889f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.66667f + 0.5f));
        Path roundedRectPath = CacheForVector_taskindicatoraudionote.roundedRect;
        roundedRectPath.reset();
        // Corner radius 2.5 on the 7 by 8 box leaves 2 units of straight edge across the top and
        // bottom and 3 units up each side.
        roundedRectPath.addRoundRect(roundedRectBounds, 2.5f, 2.5f, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(roundedRectPath, paint);
        canvas.restore();

        //// Minutes Drawing
        RectF minutesBounds = CacheForVector_taskindicatoraudionote.minutesBounds;
        minutesBounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.11111f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.41658f - 0.5f) + 1.0f,
                topBounds.left + (float)Math.floor(topBounds.width() * 0.33333f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.41667f + 0.5f));

        // Tick at y = 1 + 12 × 0.41667 ≈ 6.0, from x ≈ 3.5 to 2.5 + 9 × 0.33333 ≈ 5.5; it starts
        // on the rectangle's left edge and runs 2 units inward.
        Path minutesPath = CacheForVector_taskindicatoraudionote.minutesRect;
        minutesPath.reset();
        minutesPath.moveTo(topBounds.left + topBounds.width() * 0.11111f, topBounds.top + topBounds.height() * 0.41667f);
        minutesPath.lineTo(topBounds.left + topBounds.width() * 0.33333f, topBounds.top + topBounds.height() * 0.41667f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Ticks stay at width 1 whatever boldStroke is.
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(minutesPath, paint);
        canvas.restore();

        //// Rounded Rectangle 3 Drawing
        RectF roundedRect3Bounds = CacheForVector_taskindicatoraudionote.roundedRect3Bounds;
        roundedRect3Bounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.66667f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.41658f - 0.5f) + 1.0f,
                topBounds.left + (float)Math.floor(topBounds.width() * 0.88889f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.41667f + 0.5f));

        // Right-hand tick at the same height, from 2.5 + 9 × 0.66667 ≈ 8.5 to ≈ 10.5, ending on
        // the rectangle's right edge.
        Path roundedRect3Path = CacheForVector_taskindicatoraudionote.roundedRect3;
        roundedRect3Path.reset();
        roundedRect3Path.moveTo(topBounds.left + topBounds.width() * 0.66667f, topBounds.top + topBounds.height() * 0.41667f);
        roundedRect3Path.lineTo(topBounds.left + topBounds.width() * 0.88889f, topBounds.top + topBounds.height() * 0.41667f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(roundedRect3Path, paint);
        canvas.restore();

        //// Rounded Rectangle 4 Drawing
        RectF roundedRect4Bounds = CacheForVector_taskindicatoraudionote.roundedRect4Bounds;
        roundedRect4Bounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.11111f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.24992f - 0.5f) + 1.0f,
                topBounds.left + (float)Math.floor(topBounds.width() * 0.33333f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.25f + 0.5f));
        // Upper left tick at y = 1 + 12 × 0.25 = 4, with the same x span as the lower one and 2
        // units above it.
        Path roundedRect4Path = CacheForVector_taskindicatoraudionote.roundedRect4;
        roundedRect4Path.reset();
        roundedRect4Path.moveTo(topBounds.left + topBounds.width() * 0.11111f, topBounds.top + topBounds.height() * 0.25f);
        roundedRect4Path.lineTo(topBounds.left + topBounds.width() * 0.33333f, topBounds.top + topBounds.height() * 0.25f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(roundedRect4Path, paint);
        canvas.restore();

        //// Line 5 Drawing
        RectF line5Bounds = CacheForVector_taskindicatoraudionote.line5Bounds;
        line5Bounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.66667f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.24992f - 0.5f) + 1.0f,
                topBounds.left + (float)Math.floor(topBounds.width() * 0.88889f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.25f + 0.5f));

        // Upper right tick at y = 4, from 8.5 to 10.5.
        Path line5Path = CacheForVector_taskindicatoraudionote.line5Rect;
        line5Path.reset();
        line5Path.moveTo(topBounds.left + topBounds.width() * 0.66667f, topBounds.top + topBounds.height() * 0.25f);
        line5Path.lineTo(topBounds.left + topBounds.width() * 0.88889f, topBounds.top + topBounds.height() * 0.25f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(line5Path, paint);
        canvas.restore();
    }

    /**
     * Scratch objects for drawImage, shared by every call.
     */
    private static class CacheForTaskIndicatorImage {
        private static Paint paint = new Paint();
        private static RectF boundsTop = new RectF();
        private static RectF boundsBottom = new RectF();
        private static Path pathRect = new Path();
        private static RectF line2Bounds = new RectF();
        private static Path path = new Path();
        private static RectF minutesBounds = new RectF();
        private static Path repeatPath = new Path();
        private static RectF repeatBounds = new RectF();
        private static Path repeatOvalPath = new Path();
    }

    /**
     * Draws a framed picture: a rounded square frame, two peaked lines inside it and a small
     * circle near the top right, all in softSteelShade at strokeStyleWidth.
     */
    public static void drawImage(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForTaskIndicatorImage.paint;
        //// Color Declarations
        float strokeStyleWidth = boldStroke ? 2 : 1;

        //// Top Drawing
        RectF topBounds = CacheForTaskIndicatorImage.boundsTop;
        // An 11 by 11 box from (1.5, 1.5).
        topBounds.set(targetBounds.left + 1.50f, targetBounds.top + 1.50f, targetBounds.left + 12.50f, targetBounds.top + 12.50f);
        RectF line4Bounds = CacheForTaskIndicatorImage.boundsBottom;
        // floor(11 + 0.5) is 11, so the frame box equals topBounds, (1.5, 1.5) to (12.5, 12.5).
        line4Bounds.set(
                topBounds.left,
                topBounds.top,
                topBounds.left + (float)Math.floor(topBounds.width() + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() + 0.5f));

        Path line4Rect = CacheForTaskIndicatorImage.pathRect;
        line4Rect.reset();
        // Corner radius 2 on both axes.
        line4Rect.addRoundRect(line4Bounds, 2, 2, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(line4Rect, paint);
        canvas.restore();

        //// Line 2 Drawing
        RectF line2Bounds = CacheForTaskIndicatorImage.line2Bounds;
        line2Bounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.04545f) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() * 0.36364f + 0.5f),
                topBounds.left + (float)Math.floor(topBounds.width() * 0.77273f) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() + 0.5f));

        // Larger peak, at the origin: from (1.5 + 11 × 0.04545 ≈ 2.0, 1.5 + 11 × 0.55731 ≈ 7.63)
        // up to (≈ 3.87, 5.5), then down to (1.5 + 11 × 0.77273 ≈ 10.0, 12.5) on the frame's
        // bottom edge.
        Path line2Rect = CacheForTaskIndicatorImage.path;
        line2Rect.reset();
        line2Rect.moveTo(topBounds.left + topBounds.width() * 0.04545f, topBounds.top + topBounds.height() * 0.55731f);
        line2Rect.lineTo(topBounds.left + topBounds.width() * 0.21515f, topBounds.top + topBounds.height() * 0.36364f);
        line2Rect.lineTo(topBounds.left + topBounds.width() * 0.77273f, topBounds.top + topBounds.height());
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        // Round joins and caps keep the peak and the open ends from showing sharp points.
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(line2Rect, paint);
        canvas.restore();

        //// Line 3 Drawing
        RectF line3Bounds = CacheForTaskIndicatorImage.minutesBounds;
        line3Bounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.59091f) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() * 0.55718f + 0.37f) + 0.13f,
                topBounds.left + (float)Math.floor(topBounds.width() + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.84311f + 0.23f) + 0.27f);
        // Smaller peak, drawn from right to left: (12.5, ≈ 10.77) up to (≈ 9.81, ≈ 7.63), then
        // down to (8.0, 10.0).
        Path line3Rect = CacheForTaskIndicatorImage.repeatPath;
        line3Rect.reset();
        line3Rect.moveTo(topBounds.left + topBounds.width(), topBounds.top + topBounds.height() * 0.84311f);
        line3Rect.lineTo(topBounds.left + topBounds.width() * 0.75589f, topBounds.top + topBounds.height() * 0.55718f);
        line3Rect.lineTo(topBounds.left + topBounds.width() * 0.59091f, topBounds.top + topBounds.height() * 0.77273f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(line3Rect, paint);
        canvas.restore();

        //// Repeat Drawing
        RectF line4Bounds2 = CacheForTaskIndicatorImage.repeatBounds;
        // Circle box snapped as follows: left 1.5 + floor(5.99995 + 0.5) = 7.5 and top 1.5 +
        // floor(1.49996) + 0.5 = 3.0. Right is 1.5 + floor(8.99998 + 0.5) = 10.5 and bottom 1.5 +
        // floor(4.49999) + 0.5 = 6.0. The result is a 3 by 3 circle centred at (9, 4.5).
        line4Bounds2.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.54545f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.13636f) + 0.5f,
                topBounds.left + (float)Math.floor(topBounds.width() * 0.81818f + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.40909f) + 0.5f);
        Path repeatRect = CacheForTaskIndicatorImage.repeatOvalPath;
        repeatRect.reset();
        repeatRect.addOval(line4Bounds2, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(repeatRect, paint);
        canvas.restore();
    }

    /**
     * Scratch objects for drawActionBrowse, shared by every call.
     */
    private static class CacheForTaskIndicatorActionBrowse {
        private static Paint paint = new Paint();
        private static RectF topBounds = new RectF();
        private static RectF polygonBounds = new RectF();
        private static Path polygonRect = new Path();
        private static RectF polygon2Bounds = new RectF();
        private static Path polygonRect2 = new Path();
        private static RectF polygon3Bounds = new RectF();
        private static Path polygonRect3 = new Path();
    }

    /**
     * Draws two open hook shapes on a diagonal with a short line between them, all in
     * softSteelShade. The hooks follow boldStroke and the line is fixed at width 1.
     */
    public static void drawActionBrowse(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForTaskIndicatorActionBrowse.paint;

        //// Color Declarations
        float strokeStyleWidth = boldStroke ? 2 : 1;

        //// Top Drawing
        RectF topBounds = CacheForTaskIndicatorActionBrowse.topBounds;
        // Box from (1, 1.4) to (12.79, 13), 11.79 wide and 11.6 high.
        topBounds.set(targetBounds.left + 1.00f, targetBounds.top + 1.40f, targetBounds.left + 12.79f, targetBounds.top + 13.00f);

        RectF polygonBounds = CacheForTaskIndicatorActionBrowse.polygonBounds;
        polygonBounds.set(
                topBounds.left + (float) Math.floor(topBounds.width() * 0.33917f + 0.5f),
                topBounds.top + (float) Math.floor(topBounds.height() * 0.30201f - 0.0f) + 0.5f,
                topBounds.left + (float) Math.floor(topBounds.width() * 0.68681f + 0.4f) + 0.1f,
                topBounds.top + (float) Math.floor(topBounds.height() * 0.65531f - 0.1f) + 0.6f);
        Path polygonRect = CacheForTaskIndicatorActionBrowse.polygonRect;
        polygonRect.reset();
        // Diagonal from (1 + 11.79 × 0.33917 ≈ 5.0, 1.4 + 11.6 × 0.65531 ≈ 9.0) up to (1 + 11.79 ×
        // 0.68681 ≈ 9.10, 1.4 + 11.6 × 0.30201 ≈ 4.90).
        polygonRect.moveTo(topBounds.left + topBounds.width() * 0.33917f, topBounds.top + topBounds.height() * 0.65531f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.68681f, topBounds.top + topBounds.height() * 0.30201f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The connecting line keeps width 1 whatever boldStroke is.
        paint.setStrokeWidth(1);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(polygonRect, paint);
        canvas.restore();

        //// Polygon 2 Drawing
        RectF polygon2Bounds = CacheForTaskIndicatorActionBrowse.polygon2Bounds;
        polygon2Bounds.set(
                topBounds.left + (float) Math.floor(topBounds.width() * 0.44291f + 0.28f) + 0.22f,
                topBounds.top + (float) Math.floor(topBounds.height() * 0.0f + 0.5f) + 0.0f,
                topBounds.left + (float) Math.floor(topBounds.width() * 1.0f - 0.29f) + 0.79f,
                topBounds.top + (float) Math.floor(topBounds.height() * 0.55319f + 0.08f) + 0.42f);
        // Upper hook: an open path from (1 + 11.79 × 0.46635 ≈ 6.50, ≈ 5.50) that loops round the
        // top-right corner of the box and ends at (1 + 11.79 × 0.63594 ≈ 8.50, 1.4 + 11.6 ×
        // 0.52606 ≈ 7.50).
        Path polygon2Rect = CacheForTaskIndicatorActionBrowse.polygonRect2;
        polygon2Rect.reset();
        polygon2Rect.moveTo(topBounds.left + topBounds.width() * 0.46635f, topBounds.top + topBounds.height() * 0.35371f);
        polygon2Rect.cubicTo(topBounds.left + topBounds.width() * 0.43289f, topBounds.top + topBounds.height() * 0.30201f, topBounds.left + topBounds.width() * 0.42946f, topBounds.top + topBounds.height() * 0.24800f, topBounds.left + topBounds.width() * 0.49463f, topBounds.top + topBounds.height() * 0.18284f);
        polygon2Rect.lineTo(topBounds.left + topBounds.width() * 0.61289f, topBounds.top + topBounds.height() * 0.06458f);
        polygon2Rect.cubicTo(topBounds.left + topBounds.width() * 0.69899f, topBounds.top + topBounds.height() * -0.02153f, topBounds.left + topBounds.width() * 0.83858f, topBounds.top + topBounds.height() * -0.02153f, topBounds.left + topBounds.width() * 0.92467f, topBounds.top + topBounds.height() * 0.06458f);
        polygon2Rect.lineTo(topBounds.left + topBounds.width() * 0.93542f, topBounds.top + topBounds.height() * 0.07533f);
        polygon2Rect.cubicTo(topBounds.left + topBounds.width() * 1.02152f, topBounds.top + topBounds.height() * 0.16144f, topBounds.left + topBounds.width() * 1.02152f, topBounds.top + topBounds.height() * 0.30104f, topBounds.left + topBounds.width() * 0.93544f, topBounds.top + topBounds.height() * 0.38714f);
        polygon2Rect.lineTo(topBounds.left + topBounds.width() * 0.81717f, topBounds.top + topBounds.height() * 0.50540f);
        polygon2Rect.cubicTo(topBounds.left + topBounds.width() * 0.75202f, topBounds.top + topBounds.height() * 0.57055f, topBounds.left + topBounds.width() * 0.69529f, topBounds.top + topBounds.height() * 0.56052f, topBounds.left + topBounds.width() * 0.63594f, topBounds.top + topBounds.height() * 0.52606f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(polygon2Rect, paint);
        canvas.restore();

        //// Polygon 3 Drawing
        RectF polygon3Bounds = CacheForTaskIndicatorActionBrowse.polygon3Bounds;
        polygon3Bounds.set(
                topBounds.left + (float) Math.floor(topBounds.width() * 0.0175f + 0.29f) + 0.21f,
                topBounds.top + (float) Math.floor(topBounds.height() * 0.41275f - 0.29f) + 0.79f,
                topBounds.left + (float) Math.floor(topBounds.width() * 0.57459f - 0.28f) + 0.78f,
                topBounds.top + (float) Math.floor(topBounds.height() * 0.96594f + 0.29f) + 0.21f);
        // Lower hook: from (≈ 7.50, ≈ 8.50) round the bottom-left corner to (≈ 5.50, ≈ 6.50), also
        // open. Each of its end points is the upper hook's matching end point turned half a turn
        // about (7, 7).
        Path polygon3Rect = CacheForTaskIndicatorActionBrowse.polygonRect3;
        polygon3Rect.reset();
        polygon3Rect.moveTo(topBounds.left + topBounds.width() * 0.55115f, topBounds.top + topBounds.height() * 0.61223f);
        polygon3Rect.cubicTo(topBounds.left + topBounds.width() * 0.58461f, topBounds.top + topBounds.height() * 0.66393f, topBounds.left + topBounds.width() * 0.58804f, topBounds.top + topBounds.height() * 0.71794f, topBounds.left + topBounds.width() * 0.52287f, topBounds.top + topBounds.height() * 0.78310f);
        polygon3Rect.lineTo(topBounds.left + topBounds.width() * 0.40461f, topBounds.top + topBounds.height() * 0.90136f);
        polygon3Rect.cubicTo(topBounds.left + topBounds.width() * 0.31851f, topBounds.top + topBounds.height() * 0.98747f, topBounds.left + topBounds.width() * 0.17892f, topBounds.top + topBounds.height() * 0.98747f, topBounds.left + topBounds.width() * 0.09283f, topBounds.top + topBounds.height() * 0.90136f);
        polygon3Rect.lineTo(topBounds.left + topBounds.width() * 0.08208f, topBounds.top + topBounds.height() * 0.89061f);
        polygon3Rect.cubicTo(topBounds.left + topBounds.width() * -0.00402f, topBounds.top + topBounds.height() * 0.80450f, topBounds.left + topBounds.width() * -0.00402f, topBounds.top + topBounds.height() * 0.66490f, topBounds.left + topBounds.width() * 0.08206f, topBounds.top + topBounds.height() * 0.57880f);
        polygon3Rect.lineTo(topBounds.left + topBounds.width() * 0.20032f, topBounds.top + topBounds.height() * 0.46054f);
        polygon3Rect.cubicTo(topBounds.left + topBounds.width() * 0.26548f, topBounds.top + topBounds.height() * 0.39539f, topBounds.left + topBounds.width() * 0.32221f, topBounds.top + topBounds.height() * 0.40542f, topBounds.left + topBounds.width() * 0.38156f, topBounds.top + topBounds.height() * 0.43988f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(polygon3Rect, paint);
        canvas.restore();
    }

    /**
     * Scratch objects for drawActionVisit, shared by every call.
     */
    private static class CacheForTaskIndicatorActionVisit {
        private static Paint paint = new Paint();
        private static RectF topBounds = new RectF();
        private static RectF line2Bounds = new RectF();
        private static Path line2Path = new Path();
        private static RectF line3Bounds = new RectF();
        private static Path line3Path = new Path();
        private static RectF polygonBounds = new RectF();
        private static Path polygonRect = new Path();
    }

    /**
     * Draws a stroked outline with two small circles inside it and four short strokes below, all
     * in strokeBlue at strokeStyleWidth.
     */
    public static void drawActionVisit(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForTaskIndicatorActionVisit.paint;
        //// Color Declarations
        float strokeStyleWidth =  boldStroke ? 2 : 1;

        //// Top Drawing
        RectF topBounds = CacheForTaskIndicatorActionVisit.topBounds;
        // Box from (1, 3.49) to (13, 12), 12 wide and 8.51 high.
        topBounds.set(targetBounds.left + 1.00f, targetBounds.top + 3.49f, targetBounds.left + 13.00f, targetBounds.top + 12.00f);
        RectF ovalBounds = CacheForTaskIndicatorActionVisit.line2Bounds;
        ovalBounds.set(
                topBounds.left + (float)Math.floor(topBounds.width() * 0.70833f) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() * 0.47092f + 0.49f) + 0.01f,
                topBounds.left + (float)Math.floor(topBounds.width() * 0.79167f) + 0.5f,
                topBounds.top + (float)Math.floor(topBounds.height() * 0.58849f + 0.49f) + 0.01f);

        // Right circle centred at (1 + 12 × 0.75 = 10, 3.49 + 8.51 × 0.52971 ≈ 8.0). Its radius is
        // 12 × 0.04167 ≈ 0.5 across and 8.51 × 0.05878 ≈ 0.5 down; it is drawn as four cubics and
        // closed.
        Path ovalPath = CacheForTaskIndicatorActionVisit.line2Path;
        ovalPath.reset();
        ovalPath.moveTo(topBounds.left + topBounds.width() * 0.75000f, topBounds.top + topBounds.height() * 0.58849f);
        ovalPath.cubicTo(topBounds.left + topBounds.width() * 0.72700f, topBounds.top + topBounds.height() * 0.58849f, topBounds.left + topBounds.width() * 0.70833f, topBounds.top + topBounds.height() * 0.56216f, topBounds.left + topBounds.width() * 0.70833f, topBounds.top + topBounds.height() * 0.52971f);
        ovalPath.cubicTo(topBounds.left + topBounds.width() * 0.70833f, topBounds.top + topBounds.height() * 0.49726f, topBounds.left + topBounds.width() * 0.72700f, topBounds.top + topBounds.height() * 0.47092f, topBounds.left + topBounds.width() * 0.75000f, topBounds.top + topBounds.height() * 0.47092f);
        ovalPath.cubicTo(topBounds.left + topBounds.width() * 0.77300f, topBounds.top + topBounds.height() * 0.47092f, topBounds.left + topBounds.width() * 0.79167f, topBounds.top + topBounds.height() * 0.49726f, topBounds.left + topBounds.width() * 0.79167f, topBounds.top + topBounds.height() * 0.52971f);
        ovalPath.cubicTo(topBounds.left + topBounds.width() * 0.79167f, topBounds.top + topBounds.height() * 0.56216f, topBounds.left + topBounds.width() * 0.77300f, topBounds.top + topBounds.height() * 0.58849f, topBounds.left + topBounds.width() * 0.75000f, topBounds.top + topBounds.height() * 0.58849f);
        ovalPath.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(ovalPath, paint);
        canvas.restore();

        //// Line 3 Drawing
        RectF line3Bounds = CacheForTaskIndicatorActionVisit.line3Bounds;
        line3Bounds.set(
                topBounds.left + (float) Math.floor(topBounds.width() * 0.20833f) + 0.5f,
                topBounds.top + (float) Math.floor(topBounds.height() * 0.47092f + 0.49f) + 0.01f,
                topBounds.left + (float) Math.floor(topBounds.width() * 0.29167f) + 0.5f,
                topBounds.top + (float) Math.floor(topBounds.height() * 0.58849f + 0.49f) + 0.01f);

        // Left circle, the same shape centred at (1 + 12 × 0.25 = 4, ≈ 8.0).
        Path line3Path = CacheForTaskIndicatorActionVisit.line3Path;
        line3Path.reset();
        line3Path.moveTo(topBounds.left + topBounds.width() * 0.25000f, topBounds.top + topBounds.height() * 0.58849f);
        line3Path.cubicTo(topBounds.left + topBounds.width() * 0.22700f, topBounds.top + topBounds.height() * 0.58849f, topBounds.left + topBounds.width() * 0.20833f, topBounds.top + topBounds.height() * 0.56216f, topBounds.left + topBounds.width() * 0.20833f, topBounds.top + topBounds.height() * 0.52971f);
        line3Path.cubicTo(topBounds.left + topBounds.width() * 0.20833f, topBounds.top + topBounds.height() * 0.49726f, topBounds.left + topBounds.width() * 0.22700f, topBounds.top + topBounds.height() * 0.47092f, topBounds.left + topBounds.width() * 0.25000f, topBounds.top + topBounds.height() * 0.47092f);
        line3Path.cubicTo(topBounds.left + topBounds.width() * 0.27300f, topBounds.top + topBounds.height() * 0.47092f, topBounds.left + topBounds.width() * 0.29167f, topBounds.top + topBounds.height() * 0.49726f, topBounds.left + topBounds.width() * 0.29167f, topBounds.top + topBounds.height() * 0.52971f);
        line3Path.cubicTo(topBounds.left + topBounds.width() * 0.29167f, topBounds.top + topBounds.height() * 0.56216f, topBounds.left + topBounds.width() * 0.27300f, topBounds.top + topBounds.height() * 0.58849f, topBounds.left + topBounds.width() * 0.25000f, topBounds.top + topBounds.height() * 0.58849f);
        line3Path.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(line3Path, paint);
        canvas.restore();

        //// Polygon Drawing
        RectF polygonBounds = CacheForTaskIndicatorActionVisit.polygonBounds;
        polygonBounds.set(
                topBounds.left + 0.00f,
                topBounds.top + 0.00f,
                topBounds.left + (float)Math.floor(topBounds.width() + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() - 0.01f) + 0.51f);
        // Outline starting at the top right (1 + 12 × 0.70833 ≈ 9.5, ≈ 3.5). It runs across the
        // top, slopes down the left, goes straight along y = 3.49 + 8.51 × 0.82364 ≈ 10.5, and
        // climbs the right side to close.
        Path polygonRect = CacheForTaskIndicatorActionVisit.polygonRect;
        polygonRect.reset();
        polygonRect.moveTo(topBounds.left + topBounds.width() * 0.70833f, topBounds.top + topBounds.height() * 0.00063f);
        polygonRect.cubicTo(topBounds.left + topBounds.width() * 0.62500f, topBounds.top + topBounds.height() * 0.00063f, topBounds.left + topBounds.width() * 0.40833f, topBounds.top + topBounds.height() * -0.00078f, topBounds.left + topBounds.width() * 0.29167f, topBounds.top + topBounds.height() * 0.00063f);
        polygonRect.cubicTo(topBounds.left + topBounds.width() * 0.20833f, topBounds.top + topBounds.height() * 0.00063f, topBounds.left + topBounds.width() * 0.04271f, topBounds.top + topBounds.height() * 0.44392f, topBounds.left + topBounds.width() * 0.03167f, topBounds.top + topBounds.height() * 0.46610f);
        polygonRect.cubicTo(topBounds.left + topBounds.width() * 0.00000f, topBounds.top + topBounds.height() * 0.52971f, topBounds.left + topBounds.width() * 0.00000f, topBounds.top + topBounds.height() * 0.82364f, topBounds.left + topBounds.width() * 0.00000f, topBounds.top + topBounds.height() * 0.82364f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.08333f, topBounds.top + topBounds.height() * 0.82364f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.91667f, topBounds.top + topBounds.height() * 0.82364f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 1.00000f, topBounds.top + topBounds.height() * 0.82364f);
        polygonRect.cubicTo(topBounds.left + topBounds.width() * 1.00000f, topBounds.top + topBounds.height() * 0.82364f, topBounds.left + topBounds.width() * 1.00000f, topBounds.top + topBounds.height() * 0.52971f, topBounds.left + topBounds.width() * 0.93017f, topBounds.top + topBounds.height() * 0.39802f);
        polygonRect.cubicTo(topBounds.left + topBounds.width() * 0.93017f, topBounds.top + topBounds.height() * 0.39802f, topBounds.left + topBounds.width() * 0.79167f, topBounds.top + topBounds.height() * 0.00063f, topBounds.left + topBounds.width() * 0.70833f, topBounds.top + topBounds.height() * 0.00063f);
        polygonRect.close();
        // Four more contours, each a moveTo then lineTo, make vertical strokes at x = 2, 12, 3 and
        // 11. Each runs from y = 3.49 + 8.51 × 0.88243 ≈ 11.0 to y = 12.
        polygonRect.moveTo(topBounds.left + topBounds.width() * 0.08333f, topBounds.top + topBounds.height() * 0.88243f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.08333f, topBounds.top + topBounds.height() * 1.00000f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.08333f, topBounds.top + topBounds.height() * 1.00000f);
        polygonRect.moveTo(topBounds.left + topBounds.width() * 0.91667f, topBounds.top + topBounds.height() * 0.88243f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.91667f, topBounds.top + topBounds.height() * 1.00000f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.91667f, topBounds.top + topBounds.height() * 1.00000f);
        polygonRect.moveTo(topBounds.left + topBounds.width() * 0.16667f, topBounds.top + topBounds.height() * 0.88243f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.16667f, topBounds.top + topBounds.height() * 1.00000f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.16667f, topBounds.top + topBounds.height() * 1.00000f);
        polygonRect.moveTo(topBounds.left + topBounds.width() * 0.83333f, topBounds.top + topBounds.height() * 0.88243f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.83333f, topBounds.top + topBounds.height() * 1.00000f);
        polygonRect.lineTo(topBounds.left + topBounds.width() * 0.83333f, topBounds.top + topBounds.height() * 1.00000f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(polygonRect, paint);
        canvas.restore();
    }

    /**
     * Scratch objects for drawActionMail, shared by every call.
     */
    private static class CacheForTaskIndicatorActionMail {
        private static Paint paint = new Paint();
        private static RectF topBounds = new RectF();
        private static RectF polygonBounds = new RectF();
        private static Path polygonRect = new Path();
        private static RectF polygon2Bounds = new RectF();
        private static Path pathRect = new Path();
    }

    /**
     * Draws a stroked rounded rectangle with an open V from its top corners to a point inside it,
     * both in softSteelShade at strokeStyleWidth.
     */
    public static void drawActionMail(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForTaskIndicatorActionMail.paint;

        //// Color Declarations
        float strokeStyleWidth = boldStroke ? 2 : 1;

        //// Top Drawing
        RectF topBounds = CacheForTaskIndicatorActionMail.topBounds;
        // Box from (1.5, 2.5) to (12.5, 11.5), 11 wide and 9 high.
        topBounds.set(targetBounds.left + 1.50f, targetBounds.top + 2.50f, targetBounds.left + 12.50f, targetBounds.top + 11.50f);
        RectF polygonBounds = CacheForTaskIndicatorActionMail.polygonBounds;
        // floor(11 + 0.5) = 11 and floor(9 + 0.5) = 9, so this box equals topBounds.
        polygonBounds.set(
                topBounds.left + 0.00f,
                topBounds.top + 0.00f,
                topBounds.left + (float)Math.floor(topBounds.width() + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() + 0.5f));
        Path polygonPath = CacheForTaskIndicatorActionMail.polygonRect;
        polygonPath.reset();
        // Corner radius 1.
        polygonPath.addRoundRect(polygonBounds, 1, 1, Path.Direction.CW);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(polygonPath, paint);
        canvas.restore();

        //// Polygon 2 Drawing
        RectF polygon2Bounds = CacheForTaskIndicatorActionMail.polygon2Bounds;
        polygon2Bounds.set(
                topBounds.left + 0.00f,
                topBounds.top + 0.00f,
                topBounds.left + (float)Math.floor(topBounds.width() + 0.5f),
                topBounds.top + (float)Math.floor(topBounds.height() * 0.61111f) + 0.5f);
        Path polygon2Path = CacheForTaskIndicatorActionMail.pathRect;
        polygon2Path.reset();
        // Open V from the top right (12.5, 2.5) down to (1.5 + 11 × 0.5 = 7, 2.5 + 9 × 0.61111 ≈
        // 8.0) and back up to the top left (1.5, 2.5).
        polygon2Path.moveTo(topBounds.left + topBounds.width(), topBounds.top + 0.00f);
        polygon2Path.lineTo(topBounds.left + topBounds.width() * 0.50000f, topBounds.top + topBounds.height() * 0.61111f);
        polygon2Path.lineTo(topBounds.left + 0.00f, topBounds.top + 0.00f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(softSteelShade);
        canvas.drawPath(polygon2Path, paint);
        canvas.restore();
    }

    /**
     * Scratch objects for drawActionMessage, shared by every call.
     */
    private static class CacheForTaskIndicatorActionMessage {
        private static Paint paint = new Paint();
        private static RectF topBounds = new RectF();
        private static Path polygonRect = new Path();
        private static RectF bottomBounds = new RectF();
        private static Path pathRect = new Path();
    }

    /**
     * Draws an open rounded body with a gap in its bottom edge and a V-shaped tail hanging below
     * that gap, both in strokeBlue at strokeStyleWidth.
     */
    public static void drawActionMessage(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForTaskIndicatorActionMessage.paint;
        //// Color Declarations
        float strokeStyleWidth = boldStroke ? 2 : 1;

        //// Top Drawing
        RectF topBounds = CacheForTaskIndicatorActionMessage.topBounds;
        topBounds.set(targetBounds.left + 5.50f, targetBounds.top + 11.50f, targetBounds.left + 8.50f, targetBounds.top + 13.00f);

        Path polygonRect = CacheForTaskIndicatorActionMessage.polygonRect;
        polygonRect.reset();
        // Tail: an open V from (8.5, 11.5) down to (7, 13) and back up to (5.5, 11.5). Its lowest
        // point reaches 13 units below the target's top.
        polygonRect.moveTo(targetBounds.left + 8.50f, targetBounds.top + 11.50f);
        polygonRect.lineTo(targetBounds.left + 7.00f, targetBounds.top + 13.00f);
        polygonRect.lineTo(targetBounds.left + 5.50f, targetBounds.top + 11.50f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(polygonRect, paint);
        canvas.restore();

        //// Bottom Drawing
        RectF bottomBounds = CacheForTaskIndicatorActionMessage.bottomBounds;
        bottomBounds.set(targetBounds.left + 1.50f, targetBounds.top + 2.50f, targetBounds.left + 12.50f, targetBounds.top + 11.50f);

        Path pathRect = CacheForTaskIndicatorActionMessage.pathRect;
        pathRect.reset();
        // The body starts at (6, 11.5), runs left and round all four corners, and stops at (8,
        // 11.5) without closing, leaving a 2-unit gap in the bottom edge. The tail's ends at 5.5
        // and 8.5 reach half a unit past the gap on each side.
        pathRect.moveTo(targetBounds.left + 6.00f, targetBounds.top + 11.50f);
        pathRect.lineTo(targetBounds.left + 3.03f, targetBounds.top + 11.50f);
        pathRect.cubicTo(targetBounds.left + 2.59f, targetBounds.top + 11.50f, targetBounds.left + 2.37f, targetBounds.top + 11.50f, targetBounds.left + 2.17f, targetBounds.top + 11.43f);
        pathRect.lineTo(targetBounds.left + 2.13f, targetBounds.top + 11.42f);
        pathRect.cubicTo(targetBounds.left + 1.87f, targetBounds.top + 11.31f, targetBounds.left + 1.67f, targetBounds.top + 11.08f, targetBounds.left + 1.57f, targetBounds.top + 10.79f);
        pathRect.cubicTo(targetBounds.left + 1.50f, targetBounds.top + 10.52f, targetBounds.left + 1.50f, targetBounds.top + 10.28f, targetBounds.left + 1.50f, targetBounds.top + 9.78f);
        pathRect.lineTo(targetBounds.left + 1.50f, targetBounds.top + 4.22f);
        pathRect.cubicTo(targetBounds.left + 1.50f, targetBounds.top + 3.72f, targetBounds.left + 1.50f, targetBounds.top + 3.48f, targetBounds.left + 1.57f, targetBounds.top + 3.25f);
        pathRect.lineTo(targetBounds.left + 1.57f, targetBounds.top + 3.21f);
        pathRect.cubicTo(targetBounds.left + 1.67f, targetBounds.top + 2.92f, targetBounds.left + 1.87f, targetBounds.top + 2.69f, targetBounds.left + 2.13f, targetBounds.top + 2.58f);
        pathRect.cubicTo(targetBounds.left + 2.37f, targetBounds.top + 2.50f, targetBounds.left + 2.59f, targetBounds.top + 2.50f, targetBounds.left + 3.03f, targetBounds.top + 2.50f);
        pathRect.lineTo(targetBounds.left + 10.97f, targetBounds.top + 2.50f);
        pathRect.cubicTo(targetBounds.left + 11.41f, targetBounds.top + 2.50f, targetBounds.left + 11.63f, targetBounds.top + 2.50f, targetBounds.left + 11.83f, targetBounds.top + 2.57f);
        pathRect.lineTo(targetBounds.left + 11.87f, targetBounds.top + 2.58f);
        pathRect.cubicTo(targetBounds.left + 12.13f, targetBounds.top + 2.69f, targetBounds.left + 12.33f, targetBounds.top + 2.92f, targetBounds.left + 12.43f, targetBounds.top + 3.21f);
        pathRect.cubicTo(targetBounds.left + 12.50f, targetBounds.top + 3.48f, targetBounds.left + 12.50f, targetBounds.top + 3.72f, targetBounds.left + 12.50f, targetBounds.top + 4.22f);
        pathRect.lineTo(targetBounds.left + 12.50f, targetBounds.top + 9.78f);
        pathRect.cubicTo(targetBounds.left + 12.50f, targetBounds.top + 10.28f, targetBounds.left + 12.50f, targetBounds.top + 10.52f, targetBounds.left + 12.43f, targetBounds.top + 10.75f);
        pathRect.lineTo(targetBounds.left + 12.43f, targetBounds.top + 10.79f);
        pathRect.cubicTo(targetBounds.left + 12.33f, targetBounds.top + 11.08f, targetBounds.left + 12.13f, targetBounds.top + 11.31f, targetBounds.left + 11.87f, targetBounds.top + 11.42f);
        pathRect.cubicTo(targetBounds.left + 11.63f, targetBounds.top + 11.50f, targetBounds.left + 11.41f, targetBounds.top + 11.50f, targetBounds.left + 10.97f, targetBounds.top + 11.50f);
        pathRect.lineTo(targetBounds.left + 8.00f, targetBounds.top + 11.50f);
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        paint.setStrokeMiter(10);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(pathRect, paint);
        canvas.restore();
    }

    /**
     * Scratch objects for drawActionCall, shared by every call.
     */
    private static class CacheForTaskIndicatorActionCall {
        private static Paint paint = new Paint();
        private static RectF voice_menuBounds = new RectF();
        private static Path voice_menuRect = new Path();
    }

    /**
     * Draws a single closed outline inside the box from (1.5, 1.5) to (12.5, 12.5), in strokeBlue
     * at strokeStyleWidth.
     */
    public static void drawActionCall(Canvas canvas, RectF targetBounds, boolean boldStroke)
    {
        Paint paint = CacheForTaskIndicatorActionCall.paint;

        //// Color Declarations
        float strokeStyleWidth = boldStroke ? 2 : 1;

        //// voice_menu Drawing
        RectF voice_menuBounds = CacheForTaskIndicatorActionCall.voice_menuBounds;
        voice_menuBounds.set(targetBounds.left + 1.50f, targetBounds.top + 1.50f, targetBounds.left + 12.50f, targetBounds.top + 12.50f);
        // Every point is written as an offset from targetBounds. The contour starts at (3.19,
        // 1.5), runs down the left side and along the bottom to about (10.62, 12.5), turns back
        // through the inside past (5.11, 6.51), and returns to the start before close joins it.
        Path voice_menuRect = CacheForTaskIndicatorActionCall.voice_menuRect;
        voice_menuRect.reset();
        voice_menuRect.moveTo(targetBounds.left + 3.19f, targetBounds.top + 1.50f);
        voice_menuRect.cubicTo(targetBounds.left + 2.76f, targetBounds.top + 1.50f, targetBounds.left + 2.34f, targetBounds.top + 1.88f, targetBounds.left + 1.86f, targetBounds.top + 2.36f);
        voice_menuRect.lineTo(targetBounds.left + 1.84f, targetBounds.top + 2.38f);
        voice_menuRect.cubicTo(targetBounds.left + 1.64f, targetBounds.top + 2.58f, targetBounds.left + 1.42f, targetBounds.top + 2.87f, targetBounds.left + 1.53f, targetBounds.top + 3.75f);
        voice_menuRect.cubicTo(targetBounds.left + 1.69f, targetBounds.top + 4.76f, targetBounds.left + 2.09f, targetBounds.top + 5.67f, targetBounds.left + 2.86f, targetBounds.top + 6.79f);
        voice_menuRect.cubicTo(targetBounds.left + 3.31f, targetBounds.top + 7.45f, targetBounds.left + 4.05f, targetBounds.top + 8.32f, targetBounds.left + 4.84f, targetBounds.top + 9.11f);
        voice_menuRect.cubicTo(targetBounds.left + 5.49f, targetBounds.top + 9.76f, targetBounds.left + 6.42f, targetBounds.top + 10.65f, targetBounds.left + 7.19f, targetBounds.top + 11.17f);
        voice_menuRect.cubicTo(targetBounds.left + 8.31f, targetBounds.top + 11.93f, targetBounds.left + 9.22f, targetBounds.top + 12.32f, targetBounds.left + 10.24f, targetBounds.top + 12.48f);
        voice_menuRect.cubicTo(targetBounds.left + 10.38f, targetBounds.top + 12.49f, targetBounds.left + 10.50f, targetBounds.top + 12.50f, targetBounds.left + 10.62f, targetBounds.top + 12.50f);
        voice_menuRect.cubicTo(targetBounds.left + 11.20f, targetBounds.top + 12.50f, targetBounds.left + 11.43f, targetBounds.top + 12.32f, targetBounds.left + 11.61f, targetBounds.top + 12.14f);
        voice_menuRect.lineTo(targetBounds.left + 11.62f, targetBounds.top + 12.13f);
        voice_menuRect.cubicTo(targetBounds.left + 12.34f, targetBounds.top + 11.41f, targetBounds.left + 12.84f, targetBounds.top + 10.81f, targetBounds.left + 12.22f, targetBounds.top + 10.16f);
        voice_menuRect.lineTo(targetBounds.left + 12.20f, targetBounds.top + 10.15f);
        voice_menuRect.cubicTo(targetBounds.left + 11.91f, targetBounds.top + 9.85f, targetBounds.left + 11.11f, targetBounds.top + 9.24f, targetBounds.left + 10.95f, targetBounds.top + 9.12f);
        voice_menuRect.cubicTo(targetBounds.left + 10.40f, targetBounds.top + 8.72f, targetBounds.left + 10.09f, targetBounds.top + 8.51f, targetBounds.left + 9.76f, targetBounds.top + 8.51f);
        voice_menuRect.cubicTo(targetBounds.left + 9.55f, targetBounds.top + 8.51f, targetBounds.left + 9.33f, targetBounds.top + 8.60f, targetBounds.left + 9.02f, targetBounds.top + 8.77f);
        voice_menuRect.cubicTo(targetBounds.left + 8.53f, targetBounds.top + 9.05f, targetBounds.left + 8.25f, targetBounds.top + 9.20f, targetBounds.left + 8.03f, targetBounds.top + 9.20f);
        voice_menuRect.cubicTo(targetBounds.left + 7.84f, targetBounds.top + 9.20f, targetBounds.left + 7.69f, targetBounds.top + 9.09f, targetBounds.left + 7.48f, targetBounds.top + 8.89f);
        voice_menuRect.lineTo(targetBounds.left + 5.11f, targetBounds.top + 6.51f);
        voice_menuRect.cubicTo(targetBounds.left + 4.66f, targetBounds.top + 6.06f, targetBounds.left + 4.70f, targetBounds.top + 5.90f, targetBounds.left + 5.21f, targetBounds.top + 4.99f);
        voice_menuRect.cubicTo(targetBounds.left + 5.65f, targetBounds.top + 4.21f, targetBounds.left + 5.51f, targetBounds.top + 3.97f, targetBounds.left + 4.85f, targetBounds.top + 3.06f);
        voice_menuRect.cubicTo(targetBounds.left + 4.73f, targetBounds.top + 2.90f, targetBounds.left + 4.11f, targetBounds.top + 2.10f, targetBounds.left + 3.82f, targetBounds.top + 1.81f);
        voice_menuRect.lineTo(targetBounds.left + 3.80f, targetBounds.top + 1.79f);
        voice_menuRect.cubicTo(targetBounds.left + 3.59f, targetBounds.top + 1.59f, targetBounds.left + 3.39f, targetBounds.top + 1.50f, targetBounds.left + 3.19f, targetBounds.top + 1.50f);
        voice_menuRect.lineTo(targetBounds.left + 3.19f, targetBounds.top + 1.50f);
        voice_menuRect.close();
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(strokeStyleWidth);
        canvas.save();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(strokeBlue);
        canvas.drawPath(voice_menuRect, paint);
        canvas.restore();
    }

    /**
     * Renders drawRepeat into a new bitmap whose size is truncated to whole pixels. The icon's
     * strokes reach past 12.5 units, so a smaller bitmap clips them.
     */
    public static Bitmap repeatBitmap(PointF size, boolean boldStroke)
    {
        // As in every helper here, a size that truncates to 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawRepeat(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * Renders drawLocation at the bitmap origin; the outline's lowest point sits at 12.5.
     */
    public static Bitmap locationBitmap(PointF size, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawLocation(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * Renders drawScheduled at the bitmap origin; the circle spans 1.5 to 12.5 on both axes before
     * stroke width.
     */
    public static Bitmap scheduledBitmap(PointF size, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawScheduled(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * Renders drawAudioNote at the bitmap origin; the base line sits at y 13, so at least 14
     * pixels of height keep its stroke whole.
     */
    public static Bitmap audioNoteBitmap(PointF size, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawAudioNote(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * Renders drawImage at the bitmap origin; the frame spans 1.5 to 12.5.
     */
    public static Bitmap imageBitmap(PointF size, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawImage(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * Renders drawActionBrowse at the bitmap origin; its box spans x 1 to 12.79 and y 1.4 to 13.
     */
    public static Bitmap actionBrowseBitmap(PointF size, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawActionBrowse(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * Renders drawActionVisit at the bitmap origin; the short strokes below the outline end at y
     * 12.
     */
    public static Bitmap actionVisitBitmap(PointF size, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawActionVisit(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * Renders drawActionMail at the bitmap origin; the rectangle spans x 1.5 to 12.5 and y 2.5 to
     * 11.5.
     */
    public static Bitmap actionMailBitmap(PointF size, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawActionMail(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * Renders drawActionMessage at the bitmap origin; the tail's point reaches y 13.
     */
    public static Bitmap actionMessageBitmap(PointF size, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawActionMessage(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * Renders drawActionCall at the bitmap origin; the outline stays inside 1.5 to 12.5 on both
     * axes.
     */
    public static Bitmap actionCallBitmap(PointF size, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawActionCall(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * The rectangle passed on is not read by drawTagBubbleSmallTag, which draws at the canvas
     * origin anyway; the tag reaches 9.9 across and 9.96 down.
     */
    public static Bitmap tagBubbleSmallTagBitmap(PointF size)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawTagBubbleSmallTag(canvas, targetBounds);
        return bitmap;
    }

    /**
     * degrees and hours pass through unchanged, so the same case rules apply: hours 1.5, for
     * example, yields a bitmap with only the centre dot.
     */
    public static Bitmap durationBitmap(PointF size, float degrees, boolean boldStroke, float hours)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawDuration(canvas, targetBounds, degrees, boldStroke, hours);
        return bitmap;
    }

    /**
     * Renders drawActionGoogle at the bitmap origin; the line ends at (12.5, 12.5).
     */
    public static Bitmap actionGoogleBitmap(PointF size, boolean boldStroke)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawActionGoogle(canvas, targetBounds, boldStroke);
        return bitmap;
    }

    /**
     * Renders drawNote at the bitmap origin; the triangles reach x 14, so a bitmap narrower than
     * 14 pixels crops their right edge.
     */
    public static Bitmap noteBitmap(PointF size)
    {
        Bitmap bitmap = Bitmap.createBitmap((int) size.x, (int) size.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF targetBounds = new RectF(0f, 0f, size.x, size.y);
        drawNote(canvas, targetBounds);
        return bitmap;
    }

}

package com.quadalix.seltania.stylekits;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Drawing code for task indicator glyphs. All geometry is computed as fractions of the frame
 * handed in, so the glyph scales to any size. Every draw shares the static cache of one Paint and
 * several RectF and Path objects. Overlapping calls from different threads would therefore
 * overwrite each other's geometry and paint state mid-draw.
 */
public class StyleKitTaskIndicators {
    //// Colors
    public static int indicatorRed = Color.argb(0xff, 0xb0, 0x34, 0x29);
    /**
     * This gray fills all indicator shapes except the arcs. The arcs use a color derived from it
     * once per draw.
     */
    public static int indicatorGray = Color.argb(0xff, 0xbe, 0xc8, 0xcf);

    //// Cached drawing objects
    private static class CacheForVector_taskindicatortag {
        /**
         * A single Paint, reset and reconfigured before each fill.
         */
        private static Paint paint = new Paint();
        private static RectF tagFrame = new RectF();
        private static RectF tagHoleRect = new RectF();
        private static Path tagHolePath = new Path();
        private static RectF tagOutlineRect = new RectF();
        private static Path tagOutlinePath = new Path();
        private static RectF pauseFrame = new RectF();
        private static RectF pauseGroupRect = new RectF();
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

        // This value is computed on every call but read only in the flagged branch, where it
        // colors the arcs.
        int translucentFontColor = PaintCodeColor.adjustColor(indicatorGray, .1f);

        //// Subframes
        // The cached rectangles and paths are reused on every draw instead of being allocated.
        if (!flagged) {
            // Tag shape: a ring-shaped hole and the tag outline.
            RectF starFrame = CacheForVector_taskindicatortag.tagFrame;
            // Worked example: for a 24 by 24 target at the origin, 24 × .08333 = 2.0, and 2.0 +
            // 0.5 floors to 2. 24 × .91667 = 22.0 floors to 22. The tag frame is then (2, 2, 22,
            // 22), 20 pixels wide, with a 2 pixel margin on each side. Adding 0.5 before the floor
            // rounds each edge to the nearest whole pixel.
            starFrame.set(targetFrame.left + (float) Math.floor(targetFrame.width() * .08333f + 0.5f), targetFrame.top + (float) Math.floor(targetFrame.height() * .08333f + 0.5f), targetFrame.left + (float) Math.floor(targetFrame.width() * .91667f + 0.5f), targetFrame.top + (float) Math.floor(targetFrame.height() * .91667f + 0.5f));

            RectF starFrameEllipse = CacheForVector_taskindicatortag.tagHoleRect;
            // Left and top are rounded to the nearest pixel, but right and bottom are floored
            // first and then shifted by half a pixel. With the 20 pixel frame above this gives
            // left 2 + 4 = 6 and right 2 + 9 + 0.5 = 11.5.
            starFrameEllipse.set(starFrame.left + (float) Math.floor(starFrame.width() * .20000f + 0.5f), starFrame.top + (float) Math.floor(starFrame.height() * .20000f + 0.5f), starFrame.left + (float) Math.floor(starFrame.width() * .45000f) + 0.5f, starFrame.top + (float) Math.floor(starFrame.height() * .45000f) + 0.5f);

            Path starFrameEllipsePath = CacheForVector_taskindicatortag.tagHolePath;
            // The cached path must be reset first. Otherwise the subpaths from the previous draw
            // would accumulate in it and be filled again.
            starFrameEllipsePath.reset();
            // The outer circle is centred at (.325, .325) of the frame with radius .125. The
            // control offset .39404 − .325 = .06904 is about .5523 of the radius, which is the
            // usual factor for approximating a quarter circle with one cubic.
            starFrameEllipsePath.moveTo(starFrame.left + starFrame.width() * .45000f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .45000f, starFrame.top + starFrame.height() * .39404f, starFrame.left + starFrame.width() * .39404f, starFrame.top + starFrame.height() * .45000f, starFrame.left + starFrame.width() * .32500f, starFrame.top + starFrame.height() * .45000f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .25596f, starFrame.top + starFrame.height() * .45000f, starFrame.left + starFrame.width() * .20000f, starFrame.top + starFrame.height() * .39404f, starFrame.left + starFrame.width() * .20000f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .20000f, starFrame.top + starFrame.height() * .25596f, starFrame.left + starFrame.width() * .25596f, starFrame.top + starFrame.height() * .20000f, starFrame.left + starFrame.width() * .32500f, starFrame.top + starFrame.height() * .20000f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .39404f, starFrame.top + starFrame.height() * .20000f, starFrame.left + starFrame.width() * .45000f, starFrame.top + starFrame.height() * .25596f, starFrame.left + starFrame.width() * .45000f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.close();
            // This inner circle, radius .04167, is traced in the opposite direction to the outer
            // one. Under the default winding fill rule that turns it into a hole and leaves a
            // ring. Reversing either subpath would fill the hole solid.
            starFrameEllipsePath.moveTo(starFrame.left + starFrame.width() * .36667f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .36667f, starFrame.top + starFrame.height() * .30199f, starFrame.left + starFrame.width() * .34801f, starFrame.top + starFrame.height() * .28333f, starFrame.left + starFrame.width() * .32500f, starFrame.top + starFrame.height() * .28333f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .30199f, starFrame.top + starFrame.height() * .28333f, starFrame.left + starFrame.width() * .28333f, starFrame.top + starFrame.height() * .30199f, starFrame.left + starFrame.width() * .28333f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .28333f, starFrame.top + starFrame.height() * .34801f, starFrame.left + starFrame.width() * .30199f, starFrame.top + starFrame.height() * .36667f, starFrame.left + starFrame.width() * .32500f, starFrame.top + starFrame.height() * .36667f);
            starFrameEllipsePath.cubicTo(starFrame.left + starFrame.width() * .34801f, starFrame.top + starFrame.height() * .36667f, starFrame.left + starFrame.width() * .36667f, starFrame.top + starFrame.height() * .34801f, starFrame.left + starFrame.width() * .36667f, starFrame.top + starFrame.height() * .32500f);
            starFrameEllipsePath.close();
            // One Paint object is shared by every shape, so it is reset before each use. Without
            // the reset, color or style left over from the previous shape would carry over.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorGray);
            canvas.drawPath(starFrameEllipsePath, paint);

            RectF starFrameCircle = CacheForVector_taskindicatortag.tagOutlineRect;
            // Adding 0.5 and flooring rounds the width and height to whole pixels. With a frame
            // exactly 20 wide the rect stays 20 wide.
            starFrameCircle.set(starFrame.left, starFrame.top, starFrame.left + (float) Math.floor(starFrame.width() + 0.5f), starFrame.top + (float) Math.floor(starFrame.height() + 0.5f));

            Path starFrameCirclePath = CacheForVector_taskindicatortag.tagOutlinePath;
            starFrameCirclePath.reset();
            // This first subpath is the inner edge of the tag outline. It runs opposite to the
            // subpath that follows, so the area between them is filled and the middle stays empty.
            // The points are symmetric under the map x to 1 − x, y to 1 − y, for example (.16739,
            // .17621) and (.83261, .82379).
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
            // This is the outer edge. Control points reach slightly outside the frame, at −.03394
            // and 1.03394, so the drawn curve can touch or slightly pass the frame edges. This is
            // why the frame keeps a margin inside the target.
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
            // The paint settings repeat those of the ring because of the reset before each shape.
            // The fill order has no visual effect here, since both shapes use the same color.
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorGray);
            canvas.drawPath(starFrameCirclePath, paint);
        }

        // Exactly one branch runs, because this test is the negation of the earlier one. Unflagged
        // draws the tag, and flagged draws the bars and arcs. Both branches reuse the local name
        // starFrame, but it refers to different cached rectangles.
        if (flagged) {
            // Two bars over a pair of translucent arcs.
            RectF starFrame = CacheForVector_taskindicatortag.pauseFrame;
            // Every constant pair here, and in the other offset roundings below, sums to 0.5:
            // −0.36 with .86, −0.19 with .69, 0 with .5, and .19 with .31. Each edge is therefore
            // floor(v − c) + c + 0.5. Worked example for 24 by 24: the left edge is floor(1.7136 −
            // 0.36) + .86 = 1.86, and the top edge is floor(1.3855 − 0.19) + .69 = 1.69. The right
            // edge is floor(22.994) + .5 = 22.5, and the bottom edge is floor(22.6145 + 0.19) +
            // .31 = 22.31.
            starFrame.set(targetFrame.left + (float) Math.floor(targetFrame.width() * .07140f - 0.36f) + .86f, targetFrame.top + (float) Math.floor(targetFrame.height() * .05773f - 0.19f) + .69f, targetFrame.left + (float) Math.floor(targetFrame.width() * .95809f + 0.0f) + .5f, targetFrame.top + (float) Math.floor(targetFrame.height() * .94227f + 0.19f) + .31f);

            RectF theoreticalFrame = CacheForVector_taskindicatortag.pauseGroupRect;
            // With the 24 pixel example, the width is 20.64, and floor(20.64 − 0.14) + .64 =
            // 20.64. The rect keeps the frame width when width minus 0.14 lands on a whole number,
            // and otherwise shifts to the nearest grid offset.
            theoreticalFrame.set(starFrame.left, starFrame.top, starFrame.left + (float) Math.floor(starFrame.width() - 0.14f) + .64f, starFrame.top + (float) Math.floor(starFrame.height() - 0.11f) + .61f);

            Path starPath = CacheForVector_taskindicatortag.pauseArcsPath;
            starPath.reset();
            // The two arc subpaths are point-symmetric about the frame centre. The start point
            // (.07547, .54449) mirrors (.92453, .45551), and each coordinate pair sums to 1. Edits
            // to one arc must be mirrored in the other to keep the shape balanced.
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
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            // The arcs are filled with the derived color. The bars that follow use the base gray,
            // so the bars are painted over the arcs wherever the two overlap.
            paint.setColor(translucentFontColor);
            canvas.drawPath(starPath, paint);

            // Left bar.
            RectF exclamationLeftRect = CacheForVector_taskindicatortag.pauseLeftBarRect;
            // The bar spans .24867 to .40692 horizontally, a width of .15825. Vertically it spans
            // .26218 to .73782, which is centred on .5 because .26218 + .73782 = 1. Here too each
            // constant pair sums to 0.5, for example −0.15 with .65.
            exclamationLeftRect.set(starFrame.left + (float) Math.floor(starFrame.width() * .24867f - 0.15f) + .65f, starFrame.top + (float) Math.floor(starFrame.height() * .26218f - 0.28f) + .78f, starFrame.left + (float) Math.floor(starFrame.width() * .40692f + 0.17f) + .33f, starFrame.top + (float) Math.floor(starFrame.height() * .73782f - 0.33f) + .83f);
            Path exclamationLeftPath = CacheForVector_taskindicatortag.pauseLeftBarPath;
            exclamationLeftPath.reset();
            // The bar outline is built from the unrounded fractions, not from the snapped rect
            // above. On fractional frames its edges can land between pixels.
            exclamationLeftPath.moveTo(starFrame.left + starFrame.width() * .24867f, starFrame.top + starFrame.height() * .73782f);
            exclamationLeftPath.lineTo(starFrame.left + starFrame.width() * .40692f, starFrame.top + starFrame.height() * .73782f);
            exclamationLeftPath.lineTo(starFrame.left + starFrame.width() * .40692f, starFrame.top + starFrame.height() * .26218f);
            exclamationLeftPath.lineTo(starFrame.left + starFrame.width() * .24867f, starFrame.top + starFrame.height() * .26218f);
            exclamationLeftPath.lineTo(starFrame.left + starFrame.width() * .24867f, starFrame.top + starFrame.height() * .73782f);
            exclamationLeftPath.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorGray);
            canvas.drawPath(exclamationLeftPath, paint);

            // Right bar.
            RectF exclamationRightRect = CacheForVector_taskindicatortag.pauseRightBarRect;
            // The right bar mirrors the left bar, with widths .72334 − .56515 = .15819 against
            // .15825. It uses the same vertical span, so both bars stay level. The constant pairs
            // .49 with .01 and −0.20 with .70 again sum to 0.5.
            exclamationRightRect.set(starFrame.left + (float) Math.floor(starFrame.width() * .56515f + 0.49f) + .01f, starFrame.top + (float) Math.floor(starFrame.height() * .26218f - 0.28f) + .78f, starFrame.left + (float) Math.floor(starFrame.width() * .72334f - 0.20f) + .70f, starFrame.top + (float) Math.floor(starFrame.height() * .73782f - 0.33f) + .83f);
            Path exclamationRightPath = CacheForVector_taskindicatortag.pauseRightBarPath;
            exclamationRightPath.reset();
            // The right bar is traced in the same order as the left bar, starting at the bottom
            // left and going clockwise on screen.
            exclamationRightPath.moveTo(starFrame.left + starFrame.width() * .56515f, starFrame.top + starFrame.height() * .73782f);
            exclamationRightPath.lineTo(starFrame.left + starFrame.width() * .72334f, starFrame.top + starFrame.height() * .73782f);
            exclamationRightPath.lineTo(starFrame.left + starFrame.width() * .72334f, starFrame.top + starFrame.height() * .26218f);
            exclamationRightPath.lineTo(starFrame.left + starFrame.width() * .56515f, starFrame.top + starFrame.height() * .26218f);
            exclamationRightPath.lineTo(starFrame.left + starFrame.width() * .56515f, starFrame.top + starFrame.height() * .73782f);
            exclamationRightPath.close();
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(indicatorGray);
            canvas.drawPath(exclamationRightPath, paint);
        }
    }
}

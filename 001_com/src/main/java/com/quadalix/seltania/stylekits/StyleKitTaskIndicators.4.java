package com.quadalix.seltania.stylekits;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class StyleKitTaskIndicators {
    public static int grayColor = Color.argb(255, 190, 200, 207);
    public static int blueColor = Color.argb(255, 133, 201, 253);

    private static class CacheForTaskIndicatorActionMessage {
        private static Paint paint = new Paint();
        private static RectF bounds = new RectF();
        private static RectF clipBounds = new RectF();
        private static Path iconPath = new Path();
    };

    /**
     * Fills a speech-bubble outline with a downward-pointing tail, scaled to the given bounds. The
     * hasBadge flag is never read, so the drawing is identical whether it is true or false. A
     * bounds with zero width or height collapses the path to a line or a point and paints nothing
     * visible.
     */
    private static void drawMessageIcon(Canvas canvas, RectF bounds, boolean hasBadge) {
        // The paint, rectangles and path are shared statics that are reset and rewritten on every
        // call, so two threads drawing at once would corrupt each other's geometry. Calls should
        // stay on the thread that does the drawing.
        Paint paint = CacheForTaskIndicatorActionMessage.paint;
        RectF maxBounds = CacheForTaskIndicatorActionMessage.bounds;
        // The inset rectangle is snapped to whole pixels: left, top and right round to the nearest
        // pixel (floor of x + 0.5), while the bottom uses floor(h*0.97559 - 0.21) + 0.71, which
        // lands the bottom edge 0.71 px past a pixel boundary. For a 24x24 bounds at the origin
        // this gives left 2, top 2, right 22 and bottom 23.71, so maxBounds is 20 wide and 21.71
        // tall.
        maxBounds.set(bounds.left + (float) Math.floor(bounds.width() * 0.0833300f + 0.5f), bounds.top + (float) Math.floor(bounds.height() * 0.0833300f + 0.5f), bounds.left + (float) Math.floor(bounds.width() * 0.9166700f + 0.5f), bounds.top + (float) Math.floor(bounds.height() * 0.975590f - 0.21f) + 0.71f);
        RectF resizedFrame = CacheForTaskIndicatorActionMessage.clipBounds;
        // resizedFrame repeats the same rounding on maxBounds and is stored in the clipBounds
        // cache, but nothing below reads it; the path is laid out only against maxBounds.
        resizedFrame.set(maxBounds.left, maxBounds.top, maxBounds.left + (float) Math.floor(maxBounds.width() + 0.5f), maxBounds.top + (float) Math.floor(maxBounds.height() - 0.21f) + 0.71f);
        // Shape
        Path path = CacheForTaskIndicatorActionMessage.iconPath;
        // The cached path keeps the previous icon's contours until it is reset, so the reset must
        // come before the first moveTo.
        path.reset();
        // Every coordinate is a fraction of maxBounds, with 0 at the left or top edge and 1 at the
        // right or bottom edge. The icon therefore stretches to the box's aspect ratio instead of
        // keeping a fixed shape.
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
        // These lines trace the tail along the bubble's bottom edge, from x 0.65 down to its tip
        // at x 0.50 on the bottom edge (y 1.0) and back up to x 0.35. The tip is the only point
        // that reaches the full height of maxBounds.
        path.lineTo(maxBounds.left + 0.65000f * maxBounds.width(), maxBounds.top + 0.84056f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.68536f * maxBounds.width(), maxBounds.top + 0.82689f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.53536f * maxBounds.width(), maxBounds.top + 0.96698f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.50000f * maxBounds.width(), maxBounds.top + 1.00000f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.46464f * maxBounds.width(), maxBounds.top + 0.96698f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.31464f * maxBounds.width(), maxBounds.top + 0.82689f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.35000f * maxBounds.width(), maxBounds.top + 0.84056f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.17507f * maxBounds.width(), maxBounds.top + 0.84056f * maxBounds.height());
        // Closing here finishes the outer contour. The inner contour that follows starts a new
        // subpath and must remain a separate contour to cut out the hollow middle.
        path.close();
        // This second contour traces the inner edge of the outline, inset about 0.1 of the width
        // on each side. With the default nonzero fill rule it only becomes a hole if it winds
        // opposite to the outer contour. Reversing the order of its points would fill the bubble
        // solid.
        path.moveTo(maxBounds.left + 0.17507f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.35000f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.37071f * maxBounds.width(), maxBounds.top + 0.74717f * maxBounds.height());
        path.lineTo(maxBounds.left + 0.38536f * maxBounds.width(), maxBounds.top + 0.76084f * maxBounds.height());
        // These two lines cross each other to form the inner edge of the tail. The order of the
        // points is deliberate, and reordering them changes which region the fill treats as
        // inside.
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
        // Resetting clears any flags, style or shader left on the shared paint by earlier use
        // before the fill settings are applied.
        paint.reset();
        // Anti-aliasing smooths the curved corners. Without it, the fractional 0.71 px bottom edge
        // would snap to hard pixel steps.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        // The fill color is read from the public static grayColor at draw time, so assigning a new
        // value to that field changes every icon drawn afterwards.
        paint.setColor(grayColor);
        canvas.drawPath(path, paint);
    }

}

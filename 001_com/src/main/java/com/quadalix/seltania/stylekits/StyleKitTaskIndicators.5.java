package com.quadalix.seltania.stylekits;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Draws a task indicator scaled to any target rectangle. Every coordinate is a fraction of an
 * inset frame, so the shape keeps its proportions at any size.
 */
public class StyleKitTaskIndicators {

    // //////////////////////////////////////////////////////////////////
    // VARIABLES
    // //////////////////////////////////////////////////////////////////

    public static int grayColor = Color.argb(0xff, 0xbe, 0xc8, 0xcf);
    /**
     * Both colors are public and mutable. Assigning a new value changes every later draw, because
     * paint colors are read from these fields on each call.
     */
    public static int colorWhite = Color.argb(0xff, 0xff, 0xff, 0xff);

    /**
     * Holds preallocated drawing objects so that drawing creates nothing per frame. All calls
     * share these single static instances, so drawing must stay on one thread and must not
     * re-enter itself while a draw is in progress.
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
        // The paint is shared and may still hold settings from an earlier draw. It is reset before
        // every fill below, not only once.
        Paint paint = CacheForTaskIndicatorActionVisit.paint;

        // The frame is written in place on every call, so it holds values only for the duration of
        // this draw.
        RectF bounds = CacheForTaskIndicatorActionVisit.bounds;

        // Frames
        bounds.set(rect.left + (float)Math.floor(rect.width() * 0.04167F) + 0.5F, rect.top + (float)Math.floor(rect.height() * 0.08333F + 0.5F), rect.left + (float)Math.floor(rect.width() * 0.95833F) + 0.5F, rect.top + (float)Math.floor(rect.height() * 0.91667F + 0.5F));

        // Horizontal edges are floored and then given +0.5, which puts them on pixel centers.
        // Vertical edges are rounded to whole pixels instead.
        RectF clipBounds = CacheForTaskIndicatorActionVisit.clipBounds;
        // This rectangle matches the right dot's box: 0.63636 to 0.77273 of the width and 0.5 to
        // 0.65 of the height.
        clipBounds.set(bounds.left + (float)Math.floor(bounds.width() * 0.63636F + 0.5F), bounds.top + (float)Math.floor(bounds.height() * 0.5F + 0.5F), bounds.left + (float)Math.floor(bounds.width() * 0.77273F) + 0.5F, bounds.top + (float)Math.floor(bounds.height() * 0.65F) + 0.5F);

        // This path is reused across calls. It must be reset before any segments are added, or
        // they would pile up on top of the previous draw's geometry.
        Path outline = CacheForTaskIndicatorActionVisit.outline;
        // Without this reset, the shape from the previous call would be filled again together with
        // the new one.
        outline.reset();
        // This starts the right dot, an ellipse centred at (0.70455, 0.575) of the frame. For the
        // 21 by 20 frame given below, its radii are about 1.43 px horizontally and 1.5 px
        // vertically.
        outline.moveTo(bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.65F);
        outline.cubicTo(bounds.left + bounds.width() * 0.66690F, bounds.top + bounds.height() * 0.65F, bounds.left + bounds.width() * 0.63636F, bounds.top + bounds.height() * 0.61641F, bounds.left + bounds.width() * 0.63636F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.63636F, bounds.top + bounds.height() * 0.53359F, bounds.left + bounds.width() * 0.66690F, bounds.top + bounds.height() * 0.5F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.5F);
        outline.cubicTo(bounds.left + bounds.width() * 0.74219F, bounds.top + bounds.height() * 0.5F, bounds.left + bounds.width() * 0.77273F, bounds.top + bounds.height() * 0.53359F, bounds.left + bounds.width() * 0.77273F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.77273F, bounds.top + bounds.height() * 0.61641F, bounds.left + bounds.width() * 0.74219F, bounds.top + bounds.height() * 0.65F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.65F);
        outline.close();
        // This second subpath is a tiny loop around the dot's centre. It encloses almost no area,
        // so the filled dot looks solid.
        outline.moveTo(bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.70454F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.57499F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.57501F, bounds.left + bounds.width() * 0.70454F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.70456F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.57501F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.575F);
        outline.cubicTo(bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.57499F, bounds.left + bounds.width() * 0.70456F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.70455F, bounds.top + bounds.height() * 0.575F);
        outline.close();

        // Resetting clears any style, stroke or shader left on the shared paint. Only
        // anti-aliasing, fill style and color are then set.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);

        // The right dot is painted before the remaining shapes. Everything is drawn in the same
        // gray, so the order does not change the visible result.
        canvas.drawPath(outline, paint);

        RectF leftDotBounds = CacheForTaskIndicatorActionVisit.leftDotBounds;
        // This rectangle matches the left dot's box, 0.22727 to 0.36364 of the width. It has the
        // same vertical span as the right dot.
        leftDotBounds.set(bounds.left + (float)Math.floor(bounds.width() * 0.22727F) + 0.5F, bounds.top + (float)Math.floor(bounds.height() * 0.5F + 0.5F), bounds.left + (float)Math.floor(bounds.width() * 0.36364F + 0.5F), bounds.top + (float)Math.floor(bounds.height() * 0.65F) + 0.5F);

        // The left dot mirrors the right one, with its centre shifted to 0.29545 of the width.
        // Keep the two in sync if the dot size changes.
        Path highlightOutline = CacheForTaskIndicatorActionVisit.highlightOutline;
        highlightOutline.reset();
        highlightOutline.moveTo(bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.65F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.25781F, bounds.top + bounds.height() * 0.65F, bounds.left + bounds.width() * 0.22727F, bounds.top + bounds.height() * 0.61641F, bounds.left + bounds.width() * 0.22727F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.22727F, bounds.top + bounds.height() * 0.53359F, bounds.left + bounds.width() * 0.25781F, bounds.top + bounds.height() * 0.5F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.5F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.3331F, bounds.top + bounds.height() * 0.5F, bounds.left + bounds.width() * 0.36364F, bounds.top + bounds.height() * 0.53359F, bounds.left + bounds.width() * 0.36364F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.36364F, bounds.top + bounds.height() * 0.61641F, bounds.left + bounds.width() * 0.3331F, bounds.top + bounds.height() * 0.65F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.65F);
        highlightOutline.close();
        // As with the right dot, this is a near-zero loop at the centre. It adds no visible area.
        highlightOutline.moveTo(bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.29544F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.57499F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.57501F, bounds.left + bounds.width() * 0.29544F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.29546F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.57501F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.cubicTo(bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.57499F, bounds.left + bounds.width() * 0.29546F, bounds.top + bounds.height() * 0.575F, bounds.left + bounds.width() * 0.29545F, bounds.top + bounds.height() * 0.575F);
        highlightOutline.close();

        // The paint is set up again, even though nothing changed it since the last fill. This
        // keeps each fill block self-contained if one of them is edited.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);

        canvas.drawPath(highlightOutline, paint);

        RectF highlightBounds = CacheForTaskIndicatorActionVisit.highlightBounds;
        // Width and height are rounded to whole pixels here, while left and top are kept exactly
        // as in the frame.
        highlightBounds.set(bounds.left, bounds.top, (float)Math.floor(bounds.width() + 0.5F) + bounds.left, bounds.top + (float)Math.floor(bounds.height() + 0.5F));

        // This path holds the main body. It is built from an inner contour and an outer contour,
        // followed by four small rectangles along the bottom edge.
        Path outlinePath = CacheForTaskIndicatorActionVisit.outlinePath;

        outlinePath.reset();
        // The inner contour starts at the top and runs leftwards, which is the opposite direction
        // to the outer contour below. Under the default non-zero fill, this opposite winding cuts
        // it out of the outer shape, leaving a gray band. Reversing either contour would fill the
        // hollow centre.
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
        // These straight segments form the inner edge of the base at 0.77791 of the height.
        // Together with the outer edge at 0.88895, they give a base band about 11% of the frame
        // tall.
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
        // The outer contour starts near the very top of the frame, at 0.00059, and runs
        // rightwards, so it winds clockwise on screen.
        outlinePath.moveTo(bounds.left + bounds.width() * 0.68939F, bounds.top + bounds.height() * 0.00059F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.72955F, bounds.top + bounds.height() * 0.00059F, bounds.left + bounds.width() * 0.76265F, bounds.top + bounds.height() * 0.03569F, bounds.left + bounds.width() * 0.79917F, bounds.top + bounds.height() * 0.09771F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.81844F, bounds.top + bounds.height() * 0.13043F, bounds.left + bounds.width() * 0.83836F, bounds.top + bounds.height() * 0.17094F, bounds.left + bounds.width() * 0.85875F, bounds.top + bounds.height() * 0.21766F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.87718F, bounds.top + bounds.height() * 0.25991F, bounds.left + bounds.width() * 0.89502F, bounds.top + bounds.height() * 0.30496F, bounds.left + bounds.width() * 0.91164F, bounds.top + bounds.height() * 0.34998F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.92161F, bounds.top + bounds.height() * 0.377F, bounds.left + bounds.width() * 0.929F, bounds.top + bounds.height() * 0.39811F, bounds.left + bounds.width() * 0.93312F, bounds.top + bounds.height() * 0.4104F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.95387F, bounds.top + bounds.height() * 0.44955F, bounds.left + bounds.width() * 0.9707F, bounds.top + bounds.height() * 0.51436F, bounds.left + bounds.width() * 0.9823F, bounds.top + bounds.height() * 0.59309F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.99008F, bounds.top + bounds.height() * 0.64591F, bounds.left + bounds.width() * 0.99504F, bounds.top + bounds.height() * 0.70203F, bounds.left + bounds.width() * 0.9978F, bounds.top + bounds.height() * 0.75807F);
        // At this point the x coordinate uses the full width, so the shape reaches the right edge
        // of the frame.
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
        // The control points dip slightly above the frame top, with a small negative fraction. The
        // stroke can therefore reach a fraction of a pixel past the frame's top edge.
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.35121F, bounds.top + bounds.height() * 8.0E-5F, bounds.left + bounds.width() * 0.40753F, bounds.top + bounds.height() * -8.0E-5F, bounds.left + bounds.width() * 0.48042F, bounds.top + bounds.height() * 3.0E-5F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.51028F, bounds.top + bounds.height() * 8.0E-5F, bounds.left + bounds.width() * 0.54009F, bounds.top + bounds.height() * 0.00016F, bounds.left + bounds.width() * 0.58121F, bounds.top + bounds.height() * 0.0003F);
        outlinePath.cubicTo(bounds.left + bounds.width() * 0.67421F, bounds.top + bounds.height() * 0.00061F, bounds.left + bounds.width() * 0.66935F, bounds.top + bounds.height() * 0.00059F, bounds.left + bounds.width() * 0.68939F, bounds.top + bounds.height() * 0.00059F);
        outlinePath.close();
        // The four rectangles that follow hang from 0.88895 of the height down to the bottom edge.
        // Each one is about 0.0909 of the width wide.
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
        // This rectangle overlaps the first one, spanning 0.15152 to 0.16667 of the width. Because
        // both wind the same way, the shared strip is still filled under non-zero fill and does
        // not cancel out.
        outlinePath.moveTo(bounds.left + bounds.width() * 0.24242F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.24242F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.15152F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.15152F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.24242F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.close();
        // This rectangle likewise overlaps its neighbour on the right, spanning 0.83333 to 0.84848
        // of the width.
        outlinePath.moveTo(bounds.left + bounds.width() * 0.84848F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.84848F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.75758F, bounds.top + bounds.height());
        outlinePath.lineTo(bounds.left + bounds.width() * 0.75758F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.lineTo(bounds.left + bounds.width() * 0.84848F, bounds.top + bounds.height() * 0.88895F);
        outlinePath.close();

        // Same paint setup as before. All three shapes use grayColor, and colorWhite is not used
        // in this method.
        paint.reset();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(grayColor);

        // Empty or negative target rectangles produce a collapsed or inverted frame. Nothing is
        // clipped or checked, so the caller must pass a positive-sized rect.
        canvas.drawPath(outlinePath, paint);
    }

}

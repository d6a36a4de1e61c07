/*
 * Draws a square, ring-shaped progress indicator made of a track arc and a progress arc whose
 * lengths follow progress relative to max. onMeasure forces a square size and derives the arc
 * rectangle from the stroke width, padding and a fixed inset. onDraw then reuses that rectangle
 * with the paints prepared in init through the base class setup methods. Progress, max, padding,
 * stroke width and the paints come from BaseProgressView.
 */
package com.quadalix.seltania.v2.components.progresspercent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class CircularProgress extends BaseProgressView {

    private static final int FULL_ANGLE = 360;
    private final float arcRotationDegrees = 180;
    private final int textMargin = 5;
    private final int trackStartAngle = -80;
    private final int progressStartAngle = -92;
    private float arcTop;
    private float arcBottom;
    private float arcLeft;
    private float arcRight;
    private float sweepAngle;
    private int arcInset;
    /**
     * Created in init, filled in onMeasure and read in onDraw, so drawing relies on a measure pass
     * having run first.
     */
    private RectF arcBounds;
    private int measuredSize;
    private int textOffsetX;
    private int textOffsetY;
    private float textY;
    private float textAngleRad;
    private float textEndAngleRad;
    private float textX;

    public CircularProgress(Context context) {
        this(context, null);
    }

    public CircularProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        this.context = context;

        arcBounds = new RectF();

        setProgress(0);
        setupPaints();
        setupTrack();
        setupLabels();
    }

    @Override
    protected void setupPaints() {
        super.setupPaints();
    }

    @Override
    protected void setupTrack() {
        super.setupTrack();
    }

    @Override
    protected void setupLabels() {
        super.setupLabels();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Degrees of the circle the progress covers: progress 25 of max 100 gives 9000 / 100 = 90.
        // The track then sweeps sweepAngle - 360, a negative sweep that Canvas draws
        // counterclockwise from -80, so at 90 it covers the other 270 degrees.
        sweepAngle = progress * 360 / max;

        //track
        canvas.drawArc(
                arcBounds,
                trackStartAngle,
                sweepAngle - 360,
                false, trackPaint);


        //progress
        if (progress > 1) {
            // Only drawn once progress exceeds 1, so values 0 and 1 show the track alone. It runs
            // clockwise from -92, just before the top of the circle at -90.
            canvas.drawArc(
                    arcBounds,
                    progressStartAngle,
                    sweepAngle,
                    false,
                    progressPaint);
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Also calls setMeasuredDimension, replacing the size super.onMeasure set with a square.
        measuredSize = measureSize(widthMeasureSpec, heightMeasureSpec);
        arcInset = 30;

        // A stroke is centred on its path, so the arc is pulled in by half the stroke width to
        // keep it inside the view. With size 200, stroke 10 and padding 5, left becomes 5 + 5 + 30
        // = 40 and right 195 - 5 - 30 = 160, a 120-pixel square.
        float arcHalfStroke = strokeWidth / 2.0F;
        arcLeft = arcHalfStroke;
        arcTop = arcHalfStroke;
        arcRight = measuredSize - arcHalfStroke;
        arcBottom = measuredSize - arcHalfStroke;

        arcBounds.set(arcLeft + padding + arcInset, arcTop + padding + arcInset,
                arcRight - padding - arcInset, arcBottom - padding - arcInset);
    }

    private void drawPercentLabel(Canvas canvas) {
        textAngleRad = (float) ((sweepAngle + 1.5) * Math.PI / 180);
        textEndAngleRad = (float) ((sweepAngle + 2.0F) * Math.PI / 180);
        textX = (float) ((measuredSize / 2 - textMargin)
                + ((arcBounds.width() / 2) * Math.sin(textAngleRad)));
        textY = (float) ((measuredSize / 2 + textMargin)
                - ((arcBounds.width() / 2) * Math.cos(textEndAngleRad)));

        if (progress > 98) {
            canvas.save();

            textOffsetX = 30;
            textOffsetY = -10;
            canvas.rotate(sweepAngle, textX, textY);
            canvas.drawText(
                    String.format(Locale.getDefault(), "%d%%", progress),
                    textX - textOffsetX,
                    textY + textOffsetY,
                    labelPaint);

            canvas.restore();
        } else {
            textOffsetX = 18;
            textOffsetY = 25;
            canvas.drawText(
                    String.format(Locale.getDefault(), "%d%%", progress),
                    textX - textOffsetX,
                    textY + textMargin,
                    labelPaint);
        }
    }

    /**
     * getDefaultSize gives the spec size for AT_MOST and EXACTLY, or the suggested minimum when
     * the spec is unspecified. The smaller side wins, so a 300 by 200 slot yields 200 by 200,
     * while the raw width and height are kept in the base fields.
     */
    protected int measureSize(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = getSuggestedMinimumHeight();
        int defaultWidth = getSuggestedMinimumWidth();

        int size;

        measuredHeight = View.getDefaultSize(defaultHeight, heightMeasureSpec);
        measuredWidth = View.getDefaultSize(defaultWidth, widthMeasureSpec);
        size = Math.min(measuredWidth, measuredHeight);

        setMeasuredDimension(size, size);

        return size;
    }
}

/*
 * Draws a horizontal progress bar, then a percentage label, then the remaining track, all on the
 * vertical centre line. onSizeChanged records the content size, and each onDraw lays out bar,
 * track and label from it using the base class paints, progress and max.
 */
package com.quadalix.seltania.v2.components.progresspercent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

public class LineProgress extends BaseProgressView {

    private RectF barBounds;

    public LineProgress(Context context) {
        this(context, null);
    }

    public LineProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        this.context = context;

        progress = 0;

        setupPaints();
        setupTrack();
        setupLabels();

        barBounds = new RectF();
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
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawBarAndLabel(canvas);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Puts the base padding on the left only and sets the other three sides to zero, replacing
        // any padding set on the view.
        setPadding(padding, 0, 0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Content size inside the padding, which drawBarAndLabel uses for every position.
        measuredWidth = w - (getPaddingLeft() + getPaddingRight());
        measuredHeight = h - (getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private void drawBarAndLabel(Canvas canvas) {
        int y = measuredHeight / 2;
        Rect bounds = new Rect();
        String labelText = progress + "%";
        labelPaint.getTextBounds(labelText, 0, labelText.length(), bounds);
        // Room reserved for the label is its text width plus 40 plus one per character, so "50%"
        // at 30 pixels gives 30 + 40 + 3 = 73.
        float labelWidth = labelPaint.measureText(labelText) + 40 + labelText.length();

        // The bar gets a share of what the label leaves: with 473 content width, 73 label room and
        // progress 50 of 100, (473 - 73) * 50 / 100 = 200.
        int progressWidth = (int) ((measuredWidth - labelWidth) * progress / max);

        barBounds.left = getPaddingLeft();
        // Top and bottom both equal y, so the rectangle has no height.
        barBounds.top = y;
        barBounds.right = barBounds.left + progressWidth;
        barBounds.bottom = y;


        //progress bar
        if (progress > 2) {
            canvas.drawRect(barBounds, progressPaint);
        }

        //track
        if (progress < max) {
            // Starts after the label room plus the bar, 73 + 200 = 273 in the example, and is
            // skipped once progress reaches max.
            float trackLeft = labelWidth + barBounds.width();
            float trackTop = y;
            float trackRight = measuredWidth - getPaddingRight();
            float trackBottom = y;
            canvas.drawRect(trackLeft, trackTop, trackRight, trackBottom, trackPaint);
        }

        //label
        float labelLeft = (float) progressWidth + 10;
        // The label starts 10 pixels past the bar's width, 210 in the example, and its baseline is
        // shifted from the centre line by the base class offset.
        float labelTop = y + textBaselineOffset;

        canvas.drawText(labelText, labelLeft, labelTop, labelPaint);
    }
}

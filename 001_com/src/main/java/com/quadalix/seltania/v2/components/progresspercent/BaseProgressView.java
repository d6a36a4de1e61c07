/*
 * Base for views that draw a progress value out of a maximum, with a percent label. The
 * constructor derives the stroke width and padding from screen density and then calls the
 * subclass's init. init can build the paints with setupPaints and style them with setupTrack and
 * setupLabels. The last two read the paints, so setupPaints has to run first. setProgress clamps
 * the value and redraws.
 */
package com.quadalix.seltania.v2.components.progresspercent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shared state of the percent progress views: the progress (0..max), the paints of the progress,
 * the track and the percent label, and the measured size the subclasses draw into.
 */
public abstract class BaseProgressView extends View {

    protected Context context;
    protected int progress;
    /**
     * Upper bound for setProgress. The percent shown is progress out of this value.
     */
    protected int max = 100;
    protected int measuredWidth;
    protected int measuredHeight;
    protected int padding;
    protected float strokeWidth;
    /**
     * Added to a vertical centre to get the y at which text is drawn so it appears centred.
     */
    protected int textBaselineOffset;
    protected Paint progressPaint;
    protected Paint trackPaint;
    protected Paint labelPaint;

    public BaseProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // Set before init runs, so subclass setup can already use the stroke width and padding,
        // e.g. 9 px and 6 px at density 3.
        strokeWidth = 3 * density;
        padding = (int) (2 * density);
        init(context);
    }

    protected abstract void init(Context context);

    protected void setupPaints() {
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(Color.rgb(0x4c, 0xaf, 0x50));
        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.LTGRAY);
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.DKGRAY);
    }

    protected void setupTrack() {
        for (Paint paint : new Paint[]{progressPaint, trackPaint}) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeCap(Paint.Cap.ROUND);
        }
    }

    protected void setupLabels() {
        // scaledDensity makes the 12 units follow the user's font size setting, not only screen
        // density.
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        Paint.FontMetrics metrics = labelPaint.getFontMetrics();
        // Offset from the vertical centre to the baseline of a centred line of text.
        textBaselineOffset = (int) ((metrics.descent - metrics.ascent) / 2 - metrics.descent);
    }

    public void setProgress(int progress) {
        // Clamps to 0..max: with max 100, -5 becomes 0 and 140 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }
}

/*
 * Draws a three-dot track for the list modes: one dot at each edge and one in the center, with the
 * current mode's dot filled in the selected colour. During a pinch, the HUD passes a signed travel
 * percentage. A selected segment then grows from the current dot toward the neighbouring mode,
 * positive toward Extended and negative toward Compressed. RTL swaps which edge dot stands for
 * Compressed and which for Extended. setDisplayMode clears travel, and setNextModeTravelPercentage
 * only redraws the partial segment.
 */
package com.quadalix.seltania.v2.screens.tasks.displaymode;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class TasksListDisplayModeHudPagerIndicatorView extends View {

    /**
     * Default until the HUD calls setDisplayMode.
     */
    TasksListDisplayMode displayMode = TasksListDisplayMode.Compressed;
    /**
     * Zero means no partial segment is drawn.
     */
    float travelPercentage = 0f;

    /**
     * Read from dimension resources, so it is already in pixels.
     */
    float indicatorRadius;
    float connectingWidth;

    Paint unselectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint selectedFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint unselectedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint selectedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    boolean isRtl;

    public TasksListDisplayModeHudPagerIndicatorView(Context context) {
        super(context);
        initPaints();
    }

    public TasksListDisplayModeHudPagerIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TasksListDisplayModeHudPagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(21)
    public TasksListDisplayModeHudPagerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    /**
     * Reads the sizes and colours once per construction. The two stroke paints share the
     * connecting width, and each selected and unselected pair shares its colour.
     */
    private void initPaints() {
        indicatorRadius = getResources().getDimension(R.dimen.v2_hud_indicator_radius);
        connectingWidth = getResources().getDimension(R.dimen.v2_hud_indicator_connecting_width);

        unselectedFillPaint.setStyle(Paint.Style.FILL);
        unselectedFillPaint.setColor(getResources().getColor(R.color.v2_taskslist_hud_unselected_bg));

        selectedFillPaint.setStyle(Paint.Style.FILL);
        selectedFillPaint.setColor(getResources().getColor(R.color.v2_taskslist_hud_selected_bg));

        unselectedStrokePaint.setStyle(Paint.Style.STROKE);
        unselectedStrokePaint.setColor(getResources().getColor(R.color.v2_taskslist_hud_unselected_bg));
        unselectedStrokePaint.setStrokeWidth(connectingWidth);

        selectedStrokePaint.setStyle(Paint.Style.STROKE);
        selectedStrokePaint.setColor(getResources().getColor(R.color.v2_taskslist_hud_selected_bg));
        selectedStrokePaint.setStrokeWidth(connectingWidth);

        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isRtl = ViewUtils.isRtl(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The full track spans the view, inset by half the dot radius at each end.
        canvas.drawLine(indicatorRadius / 2, getHeight()/2, getWidth() - indicatorRadius / 2, getHeight() / 2, unselectedStrokePaint);

        if (travelPercentage != 0) {
            float startX = 0, endX = 0;

            // Only Compressed and Normal have a mode above them. For example, with width 200,
            // radius 10, Compressed, LTR and 50 percent, the segment runs from 5 to 5 + 95 * 0.5 =
            // 52.5.
            if (travelPercentage > 0) {
                switch (displayMode) {
                    case Compressed: {
                        if (isRtl) {
                            startX = getWidth() - indicatorRadius / 2;
                            // Mirrored: the segment starts at the right edge and grows left toward
                            // the center.
                            endX = startX - scaleTravel((getWidth() / 2) - indicatorRadius / 2, travelPercentage);
                        } else {
                            startX = indicatorRadius / 2;
                            endX = startX + scaleTravel((getWidth() / 2)  - startX, travelPercentage);
                        }
                    }
                    break;
                    case Normal: {
                        if (isRtl) {
                            startX = getWidth() / 2;
                            endX = startX - scaleTravel((getWidth() - indicatorRadius + 1) - startX, travelPercentage);
                        } else {
                            startX = getWidth() / 2;
                            endX = startX + scaleTravel((getWidth() - indicatorRadius + 1) - startX, travelPercentage);
                        }
                    }
                    break;
                }
            } else {
                // Negative travel draws a segment anchored at the current dot. scaleTravel returns
                // the far point's offset, so in Normal, LTR and -25 with width 200, it runs from 5
                // + 95 * 0.75 = 76.25 to the center at 100.
                switch (displayMode) {
                    case Normal: {
                        if (isRtl) {
                            startX = (getWidth() - indicatorRadius / 2) - scaleTravel((getWidth() / 2) - indicatorRadius / 2, travelPercentage);
                            endX = getWidth() / 2; // Center
                        } else {
                            startX = indicatorRadius / 2 + scaleTravel((getWidth() / 2) - indicatorRadius / 2, travelPercentage);
                            endX = getWidth() / 2;
                        }
                    }
                    break;
                    case Extended: {
                        if (isRtl) {
                            startX = getWidth() / 2 - scaleTravel(getWidth() - indicatorRadius / 2 - (getWidth() / 2), travelPercentage);
                            endX = indicatorRadius / 2;
                        } else {
                            // For Extended, LTR and -25: span 95, start 100 + 71.25 = 171.25, end
                            // 195. That is a quarter-length segment next to the right dot.
                            startX = getWidth() / 2 + scaleTravel(getWidth() - indicatorRadius / 2 - (getWidth() / 2), travelPercentage);
                            endX = getWidth() - indicatorRadius / 2;
                        }
                    }
                    break;
                }
            }

            // Modes with no neighbour in the travel direction leave both ends at 0, so no segment
            // is drawn.
            if (startX != 0 && endX != 0)
                canvas.drawLine(startX, getHeight() / 2, endX, getHeight() / 2, selectedStrokePaint);
        }

        // The left dot sits radius + 1 from the edge. It stands for Compressed in LTR and Extended
        // in RTL.
        canvas.drawCircle(
                indicatorRadius + 1,
                getHeight() / 2,
                indicatorRadius,
                displayMode == (isRtl ? TasksListDisplayMode.Extended : TasksListDisplayMode.Compressed) ?  selectedFillPaint : unselectedFillPaint
        );

        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2,
                indicatorRadius,
                displayMode == TasksListDisplayMode.Normal ?  selectedFillPaint : unselectedFillPaint
        );

        // The right dot mirrors the left one's RTL choice.
        canvas.drawCircle(
                getWidth() - indicatorRadius - 1,
                getHeight() / 2,
                indicatorRadius,
                displayMode == (isRtl ? TasksListDisplayMode.Compressed : TasksListDisplayMode.Extended) ?  selectedFillPaint : unselectedFillPaint
        );
    }

    /**
     * Positive travel gives that percent of the span. Negative travel gives the remainder, so -25
     * gives 75 percent, which callers measure from the far dot, leaving a 25 percent segment at
     * the current one.
     */
    private float scaleTravel(float span, float travelPercentage) {
        float percentage = travelPercentage > 0 ? travelPercentage : 100 + travelPercentage;
        return span * percentage / 100;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        int widthActual;
        int heightActual;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            widthActual = widthSize;
        } else {
            widthActual = desiredWidth;
        }

        if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            heightActual = heightSize;
        } else {
            heightActual = desiredHeight;
        }

        setMeasuredDimension(widthActual, heightActual);
    }

    /**
     * Clearing travel here makes the partial segment vanish when the HUD steps to a new mode.
     */
    public void setDisplayMode(TasksListDisplayMode displayMode) {
        this.displayMode = displayMode;
        this.travelPercentage = 0f;
        invalidate();
    }

    /**
     * The value is stored as given, without clamping, and the view redraws.
     */
    public void setNextModeTravelPercentage(float travelPercentage) {
        this.travelPercentage = travelPercentage;
        invalidate();
    }
}

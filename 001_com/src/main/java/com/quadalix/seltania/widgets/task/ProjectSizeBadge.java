/*
 * Count badge drawn as a white, partly transparent oval behind TextView text. Every constructor
 * builds the oval once. onDraw sizes it to the view and paints it before the text, and setCount
 * shows an integer as decimal text.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quadalix.seltania.R;

public class ProjectSizeBadge extends TextView {

    private ShapeDrawable badgeDrawable;

    private float[] cornerRadii = new float[] { 6, 6, 6, 6, 6, 6, 6, 6 };
    private float[] outerRadii = new float[] { 6, 6, 6, 6, 6, 6, 6, 6 };

    public ProjectSizeBadge(Context context) {
        super(context);
        initDrawable();
    }

    public ProjectSizeBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public ProjectSizeBadge(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        initDrawable();
    }

    private void initDrawable() {
        badgeDrawable = new ShapeDrawable(new OvalShape());
        // An alpha of 140 out of 255 leaves the oval about 55% opaque.
        badgeDrawable.setAlpha(140);
        applyColor();
    }

    private void applyColor() {
        badgeDrawable.getPaint().setColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is resized to the view on each draw and painted before super, so the count text
        // lands on top.
        badgeDrawable.setBounds(0, 0, getWidth(), getHeight());
        badgeDrawable.draw(canvas);
        super.onDraw(canvas);
    }

    public void setCount(int count) {
        // String concatenation renders 7 as "7" and -3 as "-3".
        setText(""+count);
    }
}

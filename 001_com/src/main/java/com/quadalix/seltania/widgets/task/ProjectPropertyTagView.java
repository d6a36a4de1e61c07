/*
 * Text view that paints a white oval filling its whole bounds behind its text. Every constructor
 * creates the oval drawable once. On each pass onDraw resizes it to the current width and height,
 * then lets TextView draw the text on top.
 */
package com.quadalix.seltania.widgets.task;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.TextView;

import com.quadalix.seltania.R;

public class ProjectPropertyTagView extends TextView {

    private ShapeDrawable dotDrawable;

    private float[] cornerRadii = new float[] { 6, 6, 6, 6, 6, 6, 6, 6 };
    private float[] outerRadii = new float[] { 6, 6, 6, 6, 6, 6, 6, 6 };

    public ProjectPropertyTagView(Context context) {
        super(context);
        initDrawable();
    }

    public ProjectPropertyTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable();
    }

    public ProjectPropertyTagView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
        initDrawable();
    }

    private void initDrawable() {
        dotDrawable = new ShapeDrawable(new OvalShape());
        applyColor();
    }

    private void applyColor() {
        // getColor resolves the color resource once, at construction, and the paint keeps that
        // value afterwards.
        dotDrawable.getPaint().setColor(getResources().getColor(R.color.white));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds follow the current size on every draw, so the oval stretches with the view.
        // Drawing before super keeps it beneath the text.
        dotDrawable.setBounds(0, 0, getWidth(), getHeight());
        dotDrawable.draw(canvas);
        super.onDraw(canvas);
    }
}

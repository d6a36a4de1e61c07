/*
 * Reserves space below and, optionally, to the right of each RecyclerView item and draws a thin
 * line under items. getItemOffsets uses sizes fixed in the constructor, while onDraw walks the
 * laid-out children through the layout manager and draws from leftInset to each child's right edge
 * at its bottom. No line is drawn next to an invisible or excluded neighbour, or after the last
 * child unless setDrawAfterLastChild(true) was called. leftInset and drawAfterLastChild can change
 * after construction and apply on the next draw.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class TaskListItemDivider extends RecyclerView.ItemDecoration {
	private final Drawable fallbackDrawable;

	private final Drawable drawable;

	private final int dividerHeight;
	private final int dividerWidth;

	private final boolean noDividers;
	private final int excludedViewId;
    private final Paint dividerPaint;

    private float leftInset;
    private RecyclerView.LayoutManager layoutManager;
    private boolean drawAfterLastChild;


    /**
     * Uses the application context, no fallback drawable (so no right offset) and no excluded
     * view.
     */
    public TaskListItemDivider(@Nullable Drawable drawable, boolean noDividers)	{
		// An excludedViewId of View.NO_ID excludes no children.
		this(null, drawable, null, noDividers, View.NO_ID);
	}

    public void setLeftInset(float leftInset) {
        this.leftInset = leftInset;
    }

    @Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// With noDividers no space is reserved; otherwise dividerHeight goes below each item and
		// dividerWidth to its right.
		if (noDividers)
			outRect.set(0, 0, 0, 0);
		else
			outRect.set(0, 0, dividerWidth, dividerHeight);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Cached from the first parent drawn and reused on every later draw.
        if (layoutManager == null) {
            layoutManager = parent.getLayoutManager();
        }

        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View child = layoutManager.getChildAt(i);
            // For the last child the index is past the end and nextChild is null.
            View nextChild = layoutManager.getChildAt(i + 1);

            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (nextChild != null && nextChild.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (nextChild == null && !drawAfterLastChild) {
                continue;
            }
            if (excludedViewId != View.NO_ID && (child.getId() == excludedViewId || (nextChild != null && nextChild.getId() == excludedViewId))) {
                continue;
            }
            // If the 0.5dp height converts to 0 pixels, no line is drawn at all.
            if (dividerHeight == 0) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int leftMargin = 0;
            int rightMargin = 0;
            int left = (int) leftInset + leftMargin;
            int right = child.getRight() + rightMargin;

            // Adding the rounded translation keeps the line under items while they animate.
            float top = child.getBottom() + params.bottomMargin +
                    Math.round(child.getTranslationY()) - (noDividers ? dividerHeight : 0);
            c.drawLine(left, top, right, top, dividerPaint);
        }
    }

    public TaskListItemDivider(@NonNull Context context, @Nullable Drawable drawable, @Nullable Drawable fallbackDrawable, boolean noDividers, int excludedViewId) {
        if (context == null)
            context = A2DOApplication.getInstance().getApplicationContext();

        this.drawable = drawable;
		this.fallbackDrawable = fallbackDrawable;

		this.dividerHeight = (int) ViewUtils.dpToPixels(context, 0.5f);
		// The right offset follows the fallback drawable's intrinsic width, and is 0 without one.
		this.dividerWidth = (this.fallbackDrawable == null) ? 0 : this.fallbackDrawable.getIntrinsicWidth();
		this.noDividers = noDividers;
		this.excludedViewId = excludedViewId;
        dividerPaint = new Paint();
        dividerPaint.setColor(Color.argb(117, 176, 190, 197));
        dividerPaint.setStrokeWidth(ViewUtils.dpToPixels(context, 0.5f));
        leftInset =  ViewUtils.dpToPixels(context, 48);
	}

    public void setDrawAfterLastChild(boolean drawAfterLastChild) {
        this.drawAfterLastChild = drawAfterLastChild;
    }
}

/*
 * Text view that sets end ellipsizing in each of its three constructors, so any overflowing title
 * is cut off with an ellipsis at its end.
 */
package com.quadalix.seltania.v2.components.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TaskTitleFadingTextView extends AppCompatTextView
{
	public TaskTitleFadingTextView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initEllipsize();
	}

	public TaskTitleFadingTextView(Context context, AttributeSet attr) {
		super(context, attr);
		initEllipsize();
	}

	public TaskTitleFadingTextView(Context context) {
		super(context);
		initEllipsize();
	}

	private void initEllipsize() {
		setEllipsize(TextUtils.TruncateAt.END);
	}
}

package com.quadalix.seltania.v2.components.weekday;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatToggleButton;

/**
 * Toggle button for one weekday; its text takes the checked or unchecked colour that
 * setTextColors gave all week buttons.
 */
public class WeekButton extends AppCompatToggleButton {
	private static int uncheckedTextColor = 0xFF000000;
	private static int checkedTextColor = 0xFFFFFFFF;

	public WeekButton(Context context) {
		super(context);
	}

	public WeekButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WeekButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public static void setTextColors(int unchecked, int checked) {
		uncheckedTextColor = unchecked;
		checkedTextColor = checked;
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setTextColor(checked ? checkedTextColor : uncheckedTextColor);
	}

	/** Sets the state without the background's transition, e.g. when a task is loaded. */
	public void setCheckedNoAnimate(boolean checked) {
		setChecked(checked);
		if (getBackground() != null)
			getBackground().jumpToCurrentState();
	}
}

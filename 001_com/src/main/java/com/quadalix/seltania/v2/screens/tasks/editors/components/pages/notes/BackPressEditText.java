/*
 * An edit text that gives up its own focus when the back key is released while it is active.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class BackPressEditText extends AppCompatEditText {

	public BackPressEditText(final Context context) {
		this(context, null);
	}

	public BackPressEditText(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BackPressEditText(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * onKeyPreIme sees the key before the input method does, so focus is cleared only on
	 * ACTION_UP. The call still falls through to super, so the default back handling carries on.
	 */
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

			if (event.getAction() == KeyEvent.ACTION_UP) {
				this.clearFocus();
			}
		}

		return super.onKeyPreIme(keyCode, event);
	}
}

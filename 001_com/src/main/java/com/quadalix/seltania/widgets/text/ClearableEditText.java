/*
 * An EditText that shows a clear icon at its right end only while it has focus and holds text, and
 * empties itself when a press lands near that end. Both text and focus changes recompute the icon.
 */
package com.quadalix.seltania.widgets.text;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quadalix.seltania.R;

public class ClearableEditText extends EditText {

    public ClearableEditText(Context context) {
        super(context);
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A resource id of 0 removes the right drawable, which the touch handler then reads as "icon
     * hidden".
     */
    public void updateClearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, (!TextUtils.isEmpty(getText()) && hasFocus()) ? R.drawable.edittext_clear : 0, 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Losing focus hides the icon even though the text stays.
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A press within 50 raw pixels of the right padding edge clears the text and eats the
            // event, but only while the clear icon is showing.
            if (getCompoundDrawables()[2] != null && event.getX() > getMeasuredWidth() - getPaddingRight() - 50) {
                // setText fires onTextChanged, so the icon disappears right after the clear.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}

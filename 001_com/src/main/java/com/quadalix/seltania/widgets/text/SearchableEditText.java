/*
 * An EditText that always shows a search icon on the left and shows a clear icon on the right once
 * text is entered. Text changes recompute the icons.
 */
package com.quadalix.seltania.widgets.text;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quadalix.seltania.R;

public class SearchableEditText extends EditText {

    public SearchableEditText(Context context) {
        super(context);
    }

    public SearchableEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void updateSearchIcon() {
        setCompoundDrawablesWithIntrinsicBounds(R.drawable.seachtext_icon, 0, TextUtils.isEmpty(getText()) ? 0 : R.drawable.edittext_clear, 0);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateSearchIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Unlike the icon, this test ignores whether text exists: any down within 50 raw
            // pixels of the right padding edge clears the field and consumes the event.
            if (event.getX() > getMeasuredWidth() - getPaddingRight() - 50) {
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}

/*
 * EditText that reports keyboard-related events to one optional KeyboardListener. A back key
 * release seen before the input method handles it reports false, and every focus change reports
 * true.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;

public class EditTextBackEvent extends androidx.appcompat.widget.AppCompatEditText {

    private KeyboardListener keyboardListener;

    public interface KeyboardListener {
        boolean onKeyboardEvent(EditTextBackEvent v, boolean isFocused);
    }

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, @NonNull KeyEvent event) {
        // Only the key-up half of back is caught; when a listener exists, its return value decides
        // whether the event is consumed, and the superclass is skipped.
        if (event.getKeyCode() ==  KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyboardListener != null)
                return keyboardListener.onKeyboardEvent(this, false);
        }

        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // Reports true for both gaining and losing focus, since the focused argument is not passed
        // on.
        if (keyboardListener != null)
            keyboardListener.onKeyboardEvent(this, true);
    }
}

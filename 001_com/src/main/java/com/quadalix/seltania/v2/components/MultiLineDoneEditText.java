/*
 * An EditText that lets the keyboard show its editor action key even when the text is multi-line,
 * by clearing the no-enter-action flag.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

public class MultiLineDoneEditText extends AppCompatEditText {

    public MultiLineDoneEditText(Context context) {
        this(context, null);
    }

    public MultiLineDoneEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiLineDoneEditText(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection conn = super.onCreateInputConnection(editorInfo);
        if (conn == null) {
            return null;
        } else {
            // TextView sets this flag for multi-line input, which makes Enter insert a newline;
            // clearing it restores the configured IME action.
            editorInfo.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
            return conn;
        }
    }
}

/*
 * Clickable row holding a label and a checkbox, inflated from v2_view_checkbox_preference. A click
 * anywhere on the row toggles the checkbox through setChecked. That path can also bold the label
 * while checked when boldWhenChecked is on.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.quadalix.seltania.R;

public class CheckBoxPreferenceFrameLayout extends FrameLayout implements View.OnClickListener {
    private TextView label;
    private CheckBox checkBox;
    private boolean boldWhenChecked = false;

    public CheckBoxPreferenceFrameLayout(Context context) {
        this(context, null);
    }

    public CheckBoxPreferenceFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called only from the three-argument constructor, which the other constructors chain to, so
     * label and checkBox are set before any other method runs.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_checkbox_preference, this, true);
        label = findViewById(R.id.text);
        checkBox = findViewById(R.id.checkbox);

        setOnClickListener(this);
    }

    public CheckBoxPreferenceFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        // The listener fires for row clicks and for programmatic setChecked calls alike, since
        // both change the checkbox state.
        checkBox.setOnCheckedChangeListener(listener);
    }

    public void setText(@StringRes int message) {
        label.setText(message);
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        // With boldWhenChecked off the typeface is left alone, so an earlier bold state persists.
        if (boldWhenChecked)
            setBold(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void onClick(View v) {
        setChecked(!isChecked());
    }

    public void setBold(boolean newValue) {
        if (newValue)
            label.setTypeface(null, Typeface.BOLD);
        else
            label.setTypeface(null, Typeface.NORMAL);
    }

    public void setBoldWhenChecked(boolean boldWhenChecked) {
        this.boldWhenChecked = boldWhenChecked;
        // Re-applies the bold state for the current check value at once, whether the flag is being
        // enabled or disabled.
        if (checkBox.isChecked())
            setBold(true);
        else
            setBold(false);
    }
}

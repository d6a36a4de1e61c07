/*
 * A settings row that inflates a title and a Switch into itself and toggles the switch when the
 * whole row is clicked. Checked state lives only in the Switch: isChecked and setChecked pass
 * straight through to it, so a row click reaches any listener set with setOnCheckedListener just
 * as a direct change would.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.quadalix.seltania.R;

public class SwitchPreferenceFrameLayout extends FrameLayout implements View.OnClickListener {
    private TextView titleView;
    private Switch switchView;

    public SwitchPreferenceFrameLayout(Context context) {
        this(context, null);
    }

    public SwitchPreferenceFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchPreferenceFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
    }

    /**
     * The lookups must follow the inflate with attachToRoot true, since the inflated views become
     * children of this frame.
     */
    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        layoutInflater.inflate(R.layout.v2_view_switch_preference, this, true);

        titleView = findViewById(R.id.text);
        switchView = findViewById(R.id.switchView);

        setOnClickListener(this);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    @Override
    public void onClick(View v) {
        // Reads and then inverts the switch's current state, so repeated clicks alternate.
        setChecked(!isChecked());
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener listener){
        switchView.setOnCheckedChangeListener(listener);
    }

    public void setText(@StringRes int resId) {
        titleView.setText(resId);
    }
}

/*
 * Extends the single-button preference with a second button beside the first, sharing its text
 * color and its binding flow. The parent constructor first picks its own layout, which this
 * constructor replaces. The parent's bind sets up the first button before this class wires the
 * second one. The second button can be hidden, which also stretches the first across the row, and
 * that choice is reapplied on every bind.
 */
package com.quadalix.seltania.v2.components.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceViewHolder;

import com.quadalix.seltania.R;

public class TwoButtonsPreference extends ButtonPreference {
    private String secondTitle;
    private View.OnClickListener secondClickListener;
    private AppCompatButton secondButton;
    /**
     * Set by hideSecondButton and checked on every bind, so the hidden state is reapplied when a
     * row is bound again.
     */
    private boolean secondButtonHidden;

    public TwoButtonsPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Replaces the parent's layout, so this layout must also contain the buttonTitle view that
        // the parent's bind looks up.
        setLayoutResource(R.layout.preference_twobuttons);
    }

    public TwoButtonsPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TwoButtonsPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoButtonsPreference(Context context) {
        this(context, null);
    }

    public void setSecondClickListener(View.OnClickListener clickListener) {
        this.secondClickListener = clickListener;

        if (secondButton != null) {
            secondButton.setOnClickListener(this.secondClickListener);
        }
    }

    public void setSecondTitleRes(@StringRes int titleRes) {
        this.secondTitle = getContext().getString(titleRes);
        if (secondButton != null) {
            secondButton.setText(secondTitle);
        }
    }

    public void setSecondTitle(CharSequence title) {
        this.secondTitle = title != null ? title.toString() : null;

        if (secondButton != null) {
            secondButton.setText(title);
        }
    }

    @Override
    public void setTextColor(@ColorInt int textColor) {
        // The parent stores the color in textColor and applies it to the first button, so the
        // stored field is read here for the second one.
        super.setTextColor(textColor);

        if (secondButton != null) {
            secondButton.setTextColor(this.textColor);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Runs after the parent has applied its own divider flags, so this row shows no dividers
        // whatever setDividerAllowedAbove or setDividerAllowedBelow received.
        holder.setDividerAllowedAbove(false);
        holder.setDividerAllowedBelow(false);

        secondButton = (AppCompatButton) holder.findViewById(R.id.buttonTitle2);
        secondButton.setText(secondTitle);

        if (textColor != 0) {
            secondButton.setTextColor(textColor);
        }

        if (secondClickListener != null) {
            secondButton.setOnClickListener(secondClickListener);
        } else {
            secondButton.setOnClickListener(v -> {

            });
        }

        if (secondButtonHidden) {
            expandPrimaryButton();
        }
    }

    /**
     * Needs both buttons bound. Both margins become the larger side so the widened button sits
     * evenly: left 8 and right 16 become 16 and 16. With any other kind of layout params only the
     * second button is hidden.
     */
    private void expandPrimaryButton() {
        secondButton.setVisibility(View.GONE);

        if (button.getLayoutParams() instanceof ConstraintLayout.LayoutParams) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) button.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            int margin = Math.max(params.leftMargin, params.rightMargin);
            params.leftMargin = margin;
            params.rightMargin = margin;
        }
    }

    public void hideSecondButton() {
        secondButtonHidden = true;

        // Before the first bind only the flag is kept, and onBindViewHolder applies it later.
        if (button != null && secondButton != null) {
            expandPrimaryButton();
        }
    }
}

/*
 * Preference that shows its title as a single button instead of the usual title and summary rows.
 * Text color, tint, dividers and the click listener are kept in fields and applied each time
 * onBindViewHolder binds a row. The setters also push a change straight to the button when a row
 * has already been bound, since the cached button field is only set during binding.
 */
package com.quadalix.seltania.v2.components.preferences;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.quadalix.seltania.R;

public class ButtonPreference extends Preference {
    /**
     * Kept apart from the Preference title because the text is written onto the button, not onto
     * the standard title view.
     */
    String title;
    /**
     * At bind time 0 counts as unset, so onBindViewHolder leaves the layout's own text color in
     * place.
     */
    int textColor = 0;
    @ColorRes
    int tintColorRes = 0;
    boolean dividerAllowedAbove = true;
    boolean dividerAllowedBelow = true;
    /**
     * Null until the first bind, then the button of the most recently bound row.
     */
    Button button;
    View.OnClickListener clickListener;

    public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setLayoutResource(R.layout.preference_button);
        title = getTitle() != null ? getTitle().toString() : null;
     }

    public ButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ButtonPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ButtonPreference(Context context) {
        this(context, null);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;

        if (button != null)
            button.setOnClickListener(this.clickListener);
    }

    public void setDividerAllowedBelow(boolean dividerAllowedBelow) {
        this.dividerAllowedBelow = dividerAllowedBelow;
    }

    public void setDividerAllowedAbove(boolean dividerAllowedAbove) {
        this.dividerAllowedAbove = dividerAllowedAbove;
    }

    public void setTintColorRes(@ColorRes int tintColorRes) {
        this.tintColorRes = tintColorRes;

        if (button != null) {
            button.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), tintColorRes));
        }
    }

    public void setTextColor(@ColorInt int textColor) {
        this.textColor = textColor;

        if (button != null)
            button.setTextColor(this.textColor);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        holder.setDividerAllowedAbove(dividerAllowedAbove);
        holder.setDividerAllowedBelow(dividerAllowedBelow);

        // The bound layout must contain a Button with id buttonTitle, or the cast or the setText
        // call fails.
        button = (Button) holder.findViewById(R.id.buttonTitle);
        button.setText(title);

        if (textColor != 0) {
            button.setTextColor(textColor);
        }

        if (tintColorRes != 0)
            button.setBackgroundTintList(ContextCompat.getColorStateList(getContext(), tintColorRes));

        // With no listener set, a no-op listener still replaces whatever listener a reused row's
        // button carried from an earlier bind.
        if (clickListener != null)
            button.setOnClickListener(clickListener);
        else
            button.setOnClickListener(v -> {
            });
    }

    @Override
    public void setTitle(@StringRes int titleResource) {
        this.title = getContext().getString(titleResource);

        if (button != null)
            button.setText(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = (String) title;

        if (button != null)
            button.setText(title);
    }

    /**
     * Both summary setters do nothing, so no summary is stored through them.
     */
    @Override
    public void setSummary(CharSequence summary) {
        //NA
    }

    @Override
    public void setSummary(int resId) {
        //NA
    }
}

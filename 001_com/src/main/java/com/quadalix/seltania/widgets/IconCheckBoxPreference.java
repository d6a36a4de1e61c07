/*
 * A check-box preference that uses its own row layout and shows an icon taken from the first
 * attribute of the IconPreferenceScreen styleable. The constructor reads the drawable once,
 * onBindView puts it into the row's icon view each time the row is bound, and setIcon swaps it and
 * triggers a rebind.
 */
package com.quadalix.seltania.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quadalix.seltania.R;

public class IconCheckBoxPreference extends CheckBoxPreference {
    private Drawable icon;

    public IconCheckBoxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_icon);
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.IconPreferenceScreen, defStyle, 0);
        // getDrawable(0) gives null when the attribute is absent, which leaves the preference
        // without an icon.
        icon = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
    }

    @Override
    public Drawable getIcon() {
        return icon;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);

        ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        // When there is no icon, or the layout has no R.id.icon view, the image view stays as the
        // layout defines it.
        if (imageView != null && icon != null) {
            imageView.setImageDrawable(icon);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        // Does nothing when both icons are null or they are equal. Otherwise it stores the new
        // icon, and notifyChanged makes the list rebind so that onBindView shows it.
        if (icon == null && this.icon == null || icon != null
                && icon.equals(this.icon)) {
            return;
        }

        this.icon = icon;

        notifyChanged();
    }
}

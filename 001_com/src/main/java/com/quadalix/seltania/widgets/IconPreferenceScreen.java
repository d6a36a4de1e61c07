/*
 * A preference row used in place of a preference screen that adds an icon. It inflates the
 * launcher-style layout and reads the drawable from the first attribute of the
 * IconPreferenceScreen styleable. Because it extends Preference and not PreferenceScreen, it holds
 * no child preferences of its own. The icon is applied on each bind, and setIcon replaces it and
 * calls notifyChanged.
 */
package com.quadalix.seltania.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quadalix.seltania.R;

/**
 * <p>
 * Use this widget in xml layouts files, much like {@link android.preference.PreferenceScreen}
 * but with an additional icon attribute.
 * </p>
 */
public class IconPreferenceScreen extends Preference {
    private Drawable icon;

    public IconPreferenceScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPreferenceScreen(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_launcher);
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.IconPreferenceScreen, defStyle, 0);
        // Index 0 is the first attribute of the styleable; if it is absent this gives null, and
        // the row then shows no icon from this class.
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
        // Skipped when either the icon or the R.id.icon view is missing, so layouts without that
        // view still bind.
        if (imageView != null && icon != null) {
            imageView.setImageDrawable(icon);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        // Returns without a rebind when both icons are null or they are equal. Any other value is
        // stored, and notifyChanged makes the list redraw the row.
        if (icon == null && this.icon == null || icon != null
                && icon.equals(this.icon)) {
            return;
        }

        this.icon = icon;

        notifyChanged();
    }
}

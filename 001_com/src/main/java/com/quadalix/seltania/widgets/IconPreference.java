/*
 * A plain preference row that uses the launcher-style layout and shows an icon from the first
 * attribute of the IconPreferenceScreen styleable. The drawable is read once at construction and
 * set on the row's icon view each time it is bound. setIcon stores a different drawable and calls
 * notifyChanged so that the next bind shows it.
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
 * A {@link Preference} that also shows the icon given by its icon attribute.
 */
public class IconPreference extends Preference {
    private Drawable icon;

    public IconPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.preference_launcher);
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.IconPreferenceScreen, defStyle, 0);
        // Null when the XML gives no icon attribute, in which case binding leaves the image view
        // untouched.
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
        // Both the icon and an R.id.icon view in the layout must exist for anything to be set.
        if (imageView != null && icon != null) {
            imageView.setImageDrawable(icon);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        // Treats two nulls, or two drawables that are equal, as no change and skips the rebind.
        if (icon == null && this.icon == null || icon != null
                && icon.equals(this.icon)) {
            return;
        }

        this.icon = icon;

        notifyChanged();
    }
}

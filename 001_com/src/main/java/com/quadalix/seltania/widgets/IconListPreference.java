/*
 * A list preference that uses its own row layout and shows an icon read from the first attribute
 * of the IconPreferenceScreen styleable. The icon is read once in the constructor and pushed into
 * the row's icon view on every bind. setIcon replaces it and triggers a rebind. Unlike the sibling
 * widgets, it has only the two-argument constructor.
 */
package com.quadalix.seltania.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.quadalix.seltania.R;

/**
 * <p>
 * Use this widget in xml layouts files, much like {@link android.preference.ListPreference} but with
 * an additional icon attribute.
 * </p>
 */
public class IconListPreference extends ListPreference {
    private Drawable icon;


    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        setLayoutResource(R.layout.preference_list);
        // A default style of 0 applies no theme style, so the icon can come only from attributes
        // written in the XML.
        int defStyle = 0;
        
        final TypedArray styledAttributes = context.obtainStyledAttributes(attrs,
                R.styleable.IconPreferenceScreen, defStyle, 0);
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
        // A null icon, or a layout with no R.id.icon view, leaves the image view unchanged.
        if (imageView != null && icon != null) {
            imageView.setImageDrawable(icon);
        }
    }

    @Override
    public void setIcon(Drawable icon) {
        // Returns early when both icons are null or equal. Otherwise it stores the new icon and
        // calls notifyChanged so the row is rebound with it.
        if (icon == null && this.icon == null || icon != null
                && icon.equals(this.icon)) {
            return;
        }

        this.icon = icon;

        notifyChanged();
    }
}

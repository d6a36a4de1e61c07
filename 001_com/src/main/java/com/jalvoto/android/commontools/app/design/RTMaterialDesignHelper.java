/*
 * Recolours a Toolbar and its menu. Every icon goes through tinted, which wraps and mutates the
 * drawable before tinting so the tint stays off other users of the same resource. Colours given as
 * resources are resolved against the toolbar's context first.
 */
package com.jalvoto.android.commontools.app.design;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Colours a Toolbar: its action icons, navigation icon, texts and background.
 */
public class RTMaterialDesignHelper {

    /* Tints the icons of the toolbar's menu items and its overflow icon with a colour resource. */
    public static void tintToolbarIcons(Toolbar toolbar, @ColorRes int colorRes) {
        // Resolves the colour resource once, then uses the same tinting path as colorToolbar.
        tintActions(toolbar, ContextCompat.getColor(toolbar.getContext(), colorRes));
    }

    public static void setTintedNavigationIcon(Toolbar toolbar, @DrawableRes int iconRes, @ColorRes int colorRes) {
        Drawable icon = AppCompatResources.getDrawable(toolbar.getContext(), iconRes);
        // If getDrawable gives null, tinted returns null and the toolbar is left with no
        // navigation icon.
        toolbar.setNavigationIcon(tinted(icon, ContextCompat.getColor(toolbar.getContext(), colorRes)));
    }

    /* Background colour, and the foreground colour for title, subtitle and every icon. */
    public static void colorToolbar(Toolbar toolbar, @ColorInt int backgroundColor, @ColorInt int foregroundColor) {
        toolbar.setBackgroundColor(backgroundColor);
        toolbar.setTitleTextColor(foregroundColor);
        toolbar.setSubtitleTextColor(foregroundColor);
        // Sets the current navigation icon again in tinted form; with no icon, null goes back in
        // its place.
        toolbar.setNavigationIcon(tinted(toolbar.getNavigationIcon(), foregroundColor));
        tintActions(toolbar, foregroundColor);
    }

    /* Tints the item's icon; a text-only item gets its title coloured. */
    public static void tintMenuItem(MenuItem item, @ColorInt int color) {
        if (item == null)
            return;
        // Icons take priority, so an item with both an icon and a title keeps its title
        // uncoloured.
        if (item.getIcon() != null) {
            item.setIcon(tinted(item.getIcon(), color));
        } else if (item.getTitle() != null) {
            SpannableString title = new SpannableString(item.getTitle().toString());
            title.setSpan(new ForegroundColorSpan(color), 0, title.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            item.setTitle(title);
        }
    }

    /**
     * Tints only items that have icons, leaving text-only actions untouched, and tints the
     * overflow icon last.
     */
    private static void tintActions(Toolbar toolbar, @ColorInt int color) {
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getIcon() != null)
                item.setIcon(tinted(item.getIcon(), color));
        }
        toolbar.setOverflowIcon(tinted(toolbar.getOverflowIcon(), color));
    }

    private static Drawable tinted(Drawable drawable, @ColorInt int color) {
        if (drawable == null)
            return null;
        // wrap gives a drawable that accepts a tint on every API level, and mutate stops the tint
        // from reaching other drawables sharing its state.
        Drawable result = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(result, color);
        return result;
    }
}

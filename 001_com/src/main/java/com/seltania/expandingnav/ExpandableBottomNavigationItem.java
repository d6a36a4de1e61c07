/*
 * Holds one item's settings and views. The two setters record state and push it to whichever views
 * exist. Builder fills the settings, turning title and colour resources into values at call time.
 */
package com.seltania.expandingnav;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * One item of an ExpandableBottomNavigationBar: its data, icon, title and colours, and the views the
 * bar inflates for it. A highlighted item shows its indicator (the task has a value for it).
 */
public class ExpandableBottomNavigationItem {
    /**
     * Resolved colour values, not resource ids, filled in by Builder.setColors.
     */
    int activeColor;
    int inactiveColor;
    int dimmedColor;
    int backgroundColor;
    int iconRes;
    String title;
    boolean selectionBackgroundEnabled;
    int selectionBackgroundRes;

    /**
     * Null until the item's views are assigned; the setters below check each one, so state set
     * before then is kept only in the fields.
     */
    FrameLayout container;
    ImageView iconView;
    TextView titleView;
    ImageView indicatorView;
    View view;

    private Object data;
    private boolean enabled = true;
    private boolean highlighted;

    public Object getData() {
        return data;
    }

    /**
     * Returns the same object as getData.
     */
    public Object getTag() {
        return data;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isIndicatorVisible() {
        return highlighted;
    }

    /**
     * The flag is kept even with no indicator view, so isIndicatorVisible reports the requested
     * state, not what is shown.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (indicatorView != null)
            indicatorView.setVisibility(highlighted ? View.VISIBLE : View.GONE);
    }

    public void setItemEnabled(boolean enabled) {
        this.enabled = enabled;
        if (container != null)
            container.setEnabled(enabled);
        if (iconView != null)
            iconView.setImageAlpha(enabled ? 255 : 100);
    }

    /**
     * Fills the one item it creates; build returns that same instance, so setters called after
     * build still change it.
     */
    public static class Builder {
        private final Context context;
        private final ExpandableBottomNavigationItem item = new ExpandableBottomNavigationItem();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setData(Object data) {
            item.data = data;
            return this;
        }

        public Builder setIcon(@DrawableRes int iconRes) {
            item.iconRes = iconRes;
            return this;
        }

        public Builder setTitle(@StringRes int titleRes) {
            // The title is resolved to a string now, with the builder's context.
            item.title = context.getString(titleRes);
            return this;
        }

        /**
         * Colour resources: the icon and title when nothing is selected, when this item is selected,
         * when another item is selected, and the bar background while this item is selected.
         */
        public Builder setColors(@ColorRes int inactive, @ColorRes int active, @ColorRes int dimmed, @ColorRes int background) {
            // ContextCompat.getColor resolves each resource against the builder's context, so the
            // colour values are fixed at this call.
            item.inactiveColor = ContextCompat.getColor(context, inactive);
            item.activeColor = ContextCompat.getColor(context, active);
            item.dimmedColor = ContextCompat.getColor(context, dimmed);
            item.backgroundColor = ContextCompat.getColor(context, background);
            return this;
        }

        public Builder setSelectionBackground(boolean enabled, @DrawableRes int drawableRes) {
            item.selectionBackgroundEnabled = enabled;
            item.selectionBackgroundRes = drawableRes;
            return this;
        }

        public ExpandableBottomNavigationItem build() {
            return item;
        }
    }
}

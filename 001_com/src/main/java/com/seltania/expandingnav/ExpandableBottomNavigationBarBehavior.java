package com.seltania.expandingnav;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Behavior the bar installs on itself inside a CoordinatorLayout; it keeps the bar where the bar
 * puts itself (no scroll translation of its own).
 */
public class ExpandableBottomNavigationBarBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public ExpandableBottomNavigationBarBehavior() {
        super();
    }
}

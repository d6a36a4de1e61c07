package com.quadalix.seltania.v2.components.search;

import android.view.MenuItem;

/**
 * Interface that allows a class to process select menu items from a tool overflow
 * popup menu. This is same as onOptionsItemSelected() available in Activities, but
 * for the overflow menu associated with the toolbar.
 */
public interface OptionsMenuListener {
    /**
     * Responds to user selection inside a toolbar
     * @param menuItem The selected item
     */
    void onMenuItemSelected(MenuItem menuItem);
}

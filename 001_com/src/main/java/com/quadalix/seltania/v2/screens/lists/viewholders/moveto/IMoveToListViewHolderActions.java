/*
 * Callbacks a move-to row fires when it is tapped: an existing item, the create-new row, or the
 * last-used row.
 */
package com.quadalix.seltania.v2.screens.lists.viewholders.moveto;

public interface IMoveToListViewHolderActions {

    public void onItemSelected(Object item, int listPosition);
    public void onCreateNewSelected();
    public void onLastListSelected();

}

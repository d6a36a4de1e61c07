/*
 * Base row holder for the move-to picker that keeps the tap callback and the row's selected flag,
 * which subclasses read when a row is tapped.
 */
package com.quadalix.seltania.v2.screens.lists.viewholders.moveto;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AbstractMoveToItemViewHolder extends RecyclerView.ViewHolder {

    public IMoveToListViewHolderActions actions;
    public boolean selected;

    public AbstractMoveToItemViewHolder(View itemView) {
        super(itemView);
    }

    public void setActions(IMoveToListViewHolderActions actions) {
        this.actions = actions;
    }
}

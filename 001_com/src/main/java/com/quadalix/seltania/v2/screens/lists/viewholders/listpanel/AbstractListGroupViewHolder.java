package com.quadalix.seltania.v2.screens.lists.viewholders.listpanel;

import android.view.View;

import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

/**
 * Base holder for list-panel group rows in an expandable list; subclasses supply the group binding
 * and the container visibility, while this class keeps the group position and compact flag.
 */
public abstract class AbstractListGroupViewHolder extends AbstractExpandableItemViewHolder {
    protected int groupPosition;
    protected boolean compact;
    protected boolean isRtl;

    public AbstractListGroupViewHolder(View itemView) {
        super(itemView);
        // Evaluated once for the item view when the holder is created: phone layouts are compact
        compact = !ViewUtils.isTabletLayout(itemView.getContext());
        isRtl = ViewUtils.isRtl(itemView);
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    /**
     * Always true here, so every group row can be expanded.
     */
    public boolean isExpandable() {
        return true;
    }

    public boolean isExpanded() {
        return (getExpandStateFlags() & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0;
    }

    public abstract void bind(TaskListGroup group, int position);

    public abstract int getContainerVisibility();
}

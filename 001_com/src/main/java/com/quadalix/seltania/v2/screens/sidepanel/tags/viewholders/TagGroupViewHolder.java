/*
 * Renders one tag group header in an expandable, draggable list and turns taps into requests. The
 * add button posts an EventCreateNewTag for the bound group on RxBus. The context menu is offered
 * only for non-default groups, and it routes rename and delete to the ITagGroupViewHolderActions
 * given through setActions. The expandable list library stores expand flags here and bind reads
 * them for the collapsed-state icon, so flags set after bind show only on the next bind.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventCreateNewTag;
import com.quadalix.seltania.v2.utils.RxBus;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class TagGroupViewHolder extends AbstractDraggableItemViewHolder implements ExpandableItemViewHolder, MenuItem.OnMenuItemClickListener {
    /**
     * Set by bind and read by the click and menu listeners, so each tap acts on the group most
     * recently bound to this reused row.
     */
    public TagGroup group;
    public ImageView addListButton;
    public View groupContainer;
    public TextView titleView;
    public ImageView collapsedStateIcon;
    public AppCompatImageView dragHandle;
    private ITagGroupViewHolderActions actions;
    /**
     * Bit flags written by the expandable list through setExpandStateFlags; bind tests only the
     * expanded bit.
     */
    private int expandStateFlags;

    public TagGroupViewHolder(ViewGroup parent, int viewType) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_tags_group, parent, false));
        groupContainer = itemView.findViewById(R.id.groupContainer);
        titleView = itemView.findViewById(R.id.groupTitle);
        collapsedStateIcon = itemView.findViewById(R.id.groupCollapsedStateIcon);
        dragHandle = itemView.findViewById(R.id.tagDragHandle);
        addListButton = itemView.findViewById(R.id.groupAddListButton);
        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so the event carries whichever group is bound
                // now, not one from construction.
                RxBus.instance.post(new EventCreateNewTag(group));
            }
        });
        groupContainer.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Default groups get no menu at all; for other groups the host is told the menu is
                // opening before the items are added.
                if (!group.isDefaultGroup()) {
                    actions.onContextMenuOpened();
                    menu.setHeaderTitle(group.getTitle());
                    // Both items share id 0, so onMenuItemClick tells them apart by order: 0 for
                    // rename and 1 for delete.
                    menu.add(0, 0, 0, R.string.rename).setOnMenuItemClickListener(TagGroupViewHolder.this);
                    menu.add(0, 0, 1, R.string.delete).setOnMenuItemClickListener(TagGroupViewHolder.this);

                }
            }
        });
    }

    @Override
    public void setExpandStateFlags(int expandStateFlags) {
        this.expandStateFlags = expandStateFlags;
    }

    @Override
    public int getExpandStateFlags() {
        return expandStateFlags;
    }

    @Override
    public ExpandableItemState getExpandState() {
        ExpandableItemState state = new ExpandableItemState();
        state.setFlags(expandStateFlags);
        return state;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getOrder() == 0) {
            if (this.actions != null) {
                this.actions.renameGroup(group);
            }
        } else if (menuItem.getOrder() == 1) {
            actions.deleteGroup(group);
        }

        return true;
    }

    public void bind(TagGroup group, boolean draggable) {
        this.group = group;

        if (this.group != null) {
            titleView.setText(this.group.getTitle());
            itemView.setClickable(true);

            // A group whose id is focus, in any letter case, never shows the icon; for other
            // groups flags without STATE_FLAG_IS_EXPANDED give VISIBLE and expanded flags give
            // INVISIBLE.
            if ("focus".equalsIgnoreCase(this.group.getId())) {
                collapsedStateIcon.setVisibility(View.INVISIBLE);
            } else {
                collapsedStateIcon.setVisibility((getExpandStateFlags() & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) == 0 ? View.VISIBLE : View.INVISIBLE);
            }

        }

        // The handle needs all three: a draggable list, a bound group and a non-default group;
        // otherwise GONE removes it from the layout.
        if (draggable && group != null && !group.isDefaultGroup()) {
            dragHandle.setVisibility(View.VISIBLE);
        } else {
            dragHandle.setVisibility(View.GONE);
        }

    }

    public void setActions(ITagGroupViewHolderActions actions) {
        this.actions = actions;
    }
}

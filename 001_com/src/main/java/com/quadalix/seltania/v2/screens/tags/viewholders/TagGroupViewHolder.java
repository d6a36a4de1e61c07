/*
 * Displays one tag group header in a draggable, expandable list. bind fills the title, the
 * collapse icon and the drag handle from the group, the edit-mode flag and the expand flags that
 * the list stores through setExpandStateFlags. The add button posts a create-tag event for the
 * bound group on RxBus. A context menu on non-default groups forwards rename and delete to the
 * ITagGroupViewHolderActions given to setActions.
 */
package com.quadalix.seltania.v2.screens.tags.viewholders;

import android.support.v7.widget.AppCompatImageView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventCreateNewTag;
import com.quadalix.seltania.v2.utils.RxBus;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class TagGroupViewHolder extends AbstractDraggableItemViewHolder implements
        MenuItem.OnMenuItemClickListener,
        ExpandableItemViewHolder {

    public TagGroup group;
    public View groupContainer;
    public TextView titleView;
    public ImageView collapsedStateIcon;
    public AppCompatImageView dragHandle;
    public ImageView addListButton;
    private int expandStateFlags;
    private ITagGroupViewHolderActions actions;

    public TagGroupViewHolder(ViewGroup parent, int viewType) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_tags_group, parent, false));
        groupContainer = itemView.findViewById(R.id.groupContainer);
        titleView = itemView.findViewById(R.id.groupTitle);
        collapsedStateIcon = itemView.findViewById(R.id.groupCollapsedStateIcon);
        dragHandle = itemView.findViewById(R.id.tagDragHandle);
        addListButton =itemView.findViewById(R.id.groupAddListButton);

        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the group field at click time, so the event carries whichever group was
                // bound last, not the one present when the listener was made.
                RxBus.instance.send(new EventCreateNewTag(group));
            }
        });

        groupContainer.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Default groups get no menu items and no onContextMenuOpened call, so they cannot
                // be renamed or deleted from here.
                if (!group.isDefaultGroup()) {
                    actions.onContextMenuOpened();
                    menu.setHeaderTitle(group.getGroupName());

                    // Items are told apart only by their order, 0 for rename and 1 for delete,
                    // which onMenuItemClick matches; changing an order here means changing it
                    // there too.
                    menu.add(Menu.NONE, Menu.NONE, 0, R.string.rename)
                            .setOnMenuItemClickListener(TagGroupViewHolder.this);

                    menu.add(Menu.NONE, Menu.NONE, 1, R.string.delete)
                            .setOnMenuItemClickListener(TagGroupViewHolder.this);
                }
            }
        });
    }

    public void bind(TagGroup group, boolean editMode) {
        this.group = group;

        if (this.group != null) {
            titleView.setText(this.group.getGroupName());
            itemView.setClickable(true);
            // the icon is hidden for the focus group and while the group is expanded (flag 4)
            collapsedStateIcon.setVisibility(!"focus".equalsIgnoreCase(this.group.getId()) && ((getExpandStateFlags() & 4) == 0) ? View.VISIBLE : View.INVISIBLE);
        }

        // The drag handle is shown only in edit mode for a non-default group; it is GONE rather
        // than INVISIBLE so it takes no room otherwise.
        if (editMode && group != null && !group.isDefaultGroup())
            dragHandle.setVisibility(View.VISIBLE);
        else
            dragHandle.setVisibility(View.GONE);
    }

    @Override
    public void setExpandStateFlags(int flags) {
        // bind reads the stored flags, so they must be set before bind runs for the collapse icon
        // to match the current expand state.
        expandStateFlags = flags;
    }

    @Override
    public int getExpandStateFlags() {
        return expandStateFlags;
    }

    public void setActions(ITagGroupViewHolderActions actions) {
        this.actions = actions;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getOrder() == 0) {
            if (actions != null)
                actions.onGroupRename(this.group);
        } else if (item.getOrder() == 1) {
            actions.onGroupDelete(this.group);
        }
        // Returns true for every item, consuming the click even when no action runs.
        return true;
    }
}

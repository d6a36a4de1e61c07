/*
 * Renders a list-group header row and handles its interactions. bind shows the title, the add
 * button and an expand-state indicator only at position 0; at other positions it hides them and
 * shows a spacer only at position 4. The title's context menu offers rename, manage lists and
 * delete, which are dispatched by item order to a ListGroupViewHolderListener set through
 * setListener. The add button posts a create-list event on RxBus. Both handlers act on the group
 * stored by the most recent bind.
 */
package com.quadalix.seltania.v2.screens.lists.viewholders.listpanel;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventCreateNewList;
import com.quadalix.seltania.v2.components.text.FadedTextView;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemConstants;

public class ListGroupViewHolder extends AbstractListGroupViewHolder implements MenuItem.OnMenuItemClickListener {

    /**
     * Each callback receives the bound group and the holder's adapter position at the time of the
     * click.
     */
    public interface ListGroupViewHolderListener {
        void onDeleteGroup(TaskListGroup group, int position);
        void onRenameGroup(TaskListGroup group, int position);
        void onManageLists(TaskListGroup group, int position);

    }

    View groupContainer;
    View emptyMarginView;
    FadedTextView titleView;
    public View addListButton;

    private final Context context;
    private final int titleMinMarginLeft;

    private TaskListGroup group;

    /**
     * Optional; while it is null, menu clicks are consumed without effect.
     */
    private ListGroupViewHolderListener listener;

    public ListGroupViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_list_group, parent, false));
        groupContainer = itemView.findViewById(R.id.groupContainer);
        emptyMarginView = itemView.findViewById(R.id.emptyMarginView);
        context = parent.getContext();
        titleMinMarginLeft = (int) context.getResources().getDimension(R.dimen.v2_menu_item_group_title_min_margin_left);

        titleView = (FadedTextView) itemView.findViewById(R.id.groupTitle);

        // Turns off TextView ellipsizing, so long titles are not cut with an ellipsis.
        titleView.setEllipsize(null);

        titleView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Stops the parent from intercepting the touch stream while the menu opens, so the
                // gesture is not taken over by the parent.
                titleView.getParent().requestDisallowInterceptTouchEvent(true);

                menu.setHeaderTitle(group.getTitle());

                // Delete is disabled for the four built-in group ids, and rename is disabled only
                // for the focus group id.
                boolean canDelete = group == null || !group.getId().equals("2DoCalGroupFocus")
                        && !group.getId().equals("2DoCalGroupInbox")
                        && !group.getId().equals("2DoCalGroupLists")
                        && !group.getId().equals("2DoCalGroupSmart");

                boolean canRename = group == null || !group.getId().equals("2DoCalGroupFocus");

                if (group != null) {
                    menu.setHeaderTitle(group.getTitle());
                    // All items share id 0, so the order argument (0, 1, 2) is what
                    // onMenuItemClick uses to tell them apart.
                    menu.add(0, 0,0, R.string.rename).setOnMenuItemClickListener(ListGroupViewHolder.this).setEnabled(canRename);
                    menu.add(0, 0,1, R.string.manage_lists).setOnMenuItemClickListener(ListGroupViewHolder.this);
                    menu.add(0, 0,2, R.string.delete).setOnMenuItemClickListener(ListGroupViewHolder.this).setEnabled(canDelete);
                }
            }
        });

        addListButton = itemView.findViewById(R.id.groupAddListButton);
        addListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts whichever group the latest bind stored.
                RxBus.instance.post(new EventCreateNewList(group));
            }
        });
    }

    @Override
    public int getContainerVisibility() {
        // Reports the container view's current visibility rather than a fixed value.
        return groupContainer.getVisibility();
    }

    @Override
    public boolean isExpanded() {
        // Reports expanded while STATE_FLAG_IS_EXPANDED is clear; bind draws the empty
        // indicator when that bit is set.
        return (getExpandStateFlags() & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) == 0;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Order 0 is rename, 1 is manage lists and 2 is delete, matching the menu built on the
        // title.
        if (item.getOrder() == 0) {
            if (listener != null)
                listener.onRenameGroup(group, getAdapterPosition());
        }
        else if (item.getOrder() == 1) {
            if (listener != null)
                listener.onManageLists(group, getAdapterPosition());
        }
        else if (item.getOrder() == 2) {
            if (listener != null)
                listener.onDeleteGroup(group, getAdapterPosition());
        }

        // Returns true for every item, so the click is consumed even when no listener is set.
        return true;
    }


    @Override
    public void bind (TaskListGroup group, int position){
        // Layout direction is re-read on each bind, so the indicator's side follows the current
        // direction.
        isRtl = ViewUtils.isRtl(itemView);
        this.group = group;
        // Only position 0 shows header content; the other positions act as spacers.
        if (position == 0) {
            if (group != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(group.getTitle());
                // The focus and inbox ids, compared case-insensitively here, hide the add button
                // with INVISIBLE so it keeps its space.
                addListButton.setVisibility(("2DoCalGroupFocus".equalsIgnoreCase(group.getId()) || "2DoCalGroupInbox".equalsIgnoreCase(group.getId())) ? View.INVISIBLE : View.VISIBLE);
                // The indicator sits at the start: as the left drawable in LTR and the right one
                // in RTL. The focus group always gets the empty indicator, whatever its expand
                // state.
                if (group.getId().equals("2DoCalGroupFocus")) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(isRtl ? 0 : R.drawable.vector_listgroupempty, 0, !isRtl ? 0 : R.drawable.vector_listgroupempty, 0);
                } else {
                    // Other groups show the empty drawable when STATE_FLAG_IS_EXPANDED is set and
                    // the collapse indicator otherwise.
                    if ((getExpandStateFlags() & ExpandableItemConstants.STATE_FLAG_IS_EXPANDED) != 0)
                        titleView.setCompoundDrawablesWithIntrinsicBounds(isRtl ? 0 : R.drawable.vector_listgroupempty, 0, !isRtl ? 0 : R.drawable.vector_listgroupempty, 0);
                    else
                        titleView.setCompoundDrawablesWithIntrinsicBounds(isRtl ? 0 : R.drawable.vector_listgroupcollapseindicator_normal, 0, !isRtl ? 0 : R.drawable.vector_listgroupcollapseindicator_normal, 0);
                }

            } else {
                // With no group the header collapses entirely, clearing the title, the add button
                // and the drawables.
                titleView.setVisibility(View.GONE);
                addListButton.setVisibility(View.GONE);
                titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
            emptyMarginView.setVisibility(View.GONE);
        }
        else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            addListButton.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            // Position 4 is the only one that shows the extra empty margin.
            if (position == 4)
                emptyMarginView.setVisibility(View.VISIBLE);
            else
                emptyMarginView.setVisibility(View.GONE);
        }
    }

    public void setListener(ListGroupViewHolderListener listener) {
        this.listener = listener;
    }
}

/*
 * Displays one tag in a draggable tag list: a title icon for held and selected state, a
 * usage-count badge and, in edit mode, a delete button and drag handle. Outside edit mode a tap
 * toggles the tag's selected flag. In edit mode a tap opens a context menu with rename, delete and
 * pause or unpause. Actions go to the ITagViewHolderActions given to setActions, and those that
 * change the tag's state call bind again to refresh the row.
 */
package com.quadalix.seltania.v2.screens.tags.viewholders;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class TagViewHolder extends AbstractDraggableItemViewHolder implements MenuItem.OnMenuItemClickListener {

    public Tag tag;

    private Context context;
    public View container;
    public TextView titleView;
    public TextView badgeView;
    public AppCompatImageView dragHandle;
    public AppCompatImageView deleteButton;

    /**
     * Copied from the editMode argument of the last bind; it decides what a tap on the row and on
     * the delete button does.
     */
    private boolean selectionMode;
    private ITagViewHolderActions actions;

    public TagViewHolder(ViewGroup parent, int viewType) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_tags_tag, parent, false));
        context = parent.getContext();
        container = itemView.findViewById(R.id.groupContainer);
        titleView = itemView.findViewById(R.id.tagTitle);
        badgeView = itemView.findViewById(R.id.tagBadge);
        dragHandle = itemView.findViewById(R.id.tagDragHandle);
        deleteButton = itemView.findViewById(R.id.tagDeleteButton);

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is flipped on the tag before the listener runs, so onTagClicked sees
                // the new value, and the rebind then redraws the icon for it.
                if ((tag != null) && (!selectionMode)) {
                    tag.setSelected(!tag.isSelected());
                    if (getActions() != null)
                        getActions().onTagClicked(tag);
                    bind(tag, selectionMode);
                } else if ((tag != null) && (selectionMode)) {
                    container.showContextMenu();
                }
            }
        });

        container.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(tag.getTitle());

                menu.add(Menu.NONE, Menu.NONE, 0, R.string.rename)
                        .setOnMenuItemClickListener(TagViewHolder.this);

                menu.add(Menu.NONE, Menu.NONE, 1, R.string.delete)
                        .setOnMenuItemClickListener(TagViewHolder.this);

                // The third item's label depends on the tag's held state when the menu opens:
                // unpause for a held tag, pause otherwise.
                menu.add(Menu.NONE, Menu.NONE, 2, tag.isHeld() ? R.string.unpause : R.string.pause)
                        .setOnMenuItemClickListener(TagViewHolder.this);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button acts only in edit mode, matching bind, which makes it visible
                // only then.
                if ((tag != null) && (selectionMode) && (getActions() != null)) {
                    getActions().onTagDelete(tag);
                }
            }
        });
    }

    public void bind(Tag tag, boolean editMode) {
        this.tag = tag;
        this.selectionMode = editMode;

        if (this.tag != null) {
            titleView.setText(tag.getTitle());
        } else {
            titleView.setText("");
        }

        if (this.tag != null) {
            // The title view's tag holds a code for the icon last applied: 1 held, 2 plain, 3
            // selected, 4 held and selected. icon stays -1 when the code already matches, so the
            // drawable is replaced only when the state changes. For example, rebinding a selected,
            // unheld tag whose code is already 3 skips setIcon.
            int icon = -1;

            if (this.tag.isHeld()) {
                if (this.tag.isSelected()) {
                    if (titleView.getTag() != (Integer) 4) {
                        titleView.setTag(4);
                        icon = R.drawable.vector_tagsviewtagicon_held_selected;
                    }
                } else {
                    if (titleView.getTag() != (Integer) 1) {
                        titleView.setTag(1);
                        icon = R.drawable.vector_tagsviewtagicon_held_normal;
                    }
                }
            } else {
                if (this.tag.isSelected()) {
                    if (titleView.getTag() != (Integer) 3) {
                        titleView.setTag(3);
                        icon = R.drawable.vector_tagsviewtagicon_selected;
                    }
                } else {
                    if (titleView.getTag() != (Integer) 2) {
                        titleView.setTag(2);
                        icon = R.drawable.vector_tagsviewtagicon_normal;
                    }
                }
            }
            if (icon != -1)
                ViewUtils.setIcon(titleView, icon);

            // A zero count leaves the previous text in place; outside edit mode bind hides the
            // badge in that case instead.
            if (tag.getTagUsedCount() != 0)
                badgeView.setText(String.valueOf(tag.getTagUsedCount()));
        }

        if (editMode) {
            deleteButton.setVisibility(View.VISIBLE);
            badgeView.setVisibility(View.GONE);
            dragHandle.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the badge's space for a zero count, and with a null
            // tag the badge stays visible.
            if (((tag) != null) && (tag.getTagUsedCount() == 0))
                badgeView.setVisibility(View.INVISIBLE);
            else
                badgeView.setVisibility(View.VISIBLE);
            dragHandle.setVisibility(View.GONE);
        }
    }

    public ITagViewHolderActions getActions() {
        return actions;
    }

    public void setActions(ITagViewHolderActions actions) {
        this.actions = actions;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getOrder() == 0) {
            if (getActions() != null)
                getActions().onTagRename(this.tag);
        } else if (item.getOrder() == 1) {
            if (getActions() != null)
                getActions().onTagDelete(this.tag);
        } else if (item.getOrder() == 2) {
            if (getActions() != null) {
                // Passes the current adapter position along with the tag, then rebinds so the icon
                // reflects any held change the listener made to the tag.
                getActions().onTagHoldToggled(this.tag, getAdapterPosition());
                bind(this.tag, this.selectionMode);
            }
        }
        // Returns true for every item, consuming the click even when no listener is set.
        return true;
    }
}

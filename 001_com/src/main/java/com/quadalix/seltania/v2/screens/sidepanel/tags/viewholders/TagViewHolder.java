/*
 * Shows one tag in the side panel tag list with its icon and usage badge, plus a delete button and
 * drag handle in edit mode. In normal mode a tap flips the tag's selected flag and rebinds. In
 * edit mode a tap opens the context menu instead, whose rename, delete and pause items are told
 * apart by order and passed to ITagViewHolderActions. bind picks one of four icons from the held
 * and selected flags and caches that choice in the title view's tag, so reused rows skip redundant
 * drawable updates.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class TagViewHolder extends AbstractDraggableItemViewHolder implements MenuItem.OnMenuItemClickListener {
    public View container;
    public TextView titleView;
    public TextView badgeView;
    public AppCompatImageView dragHandle;
    public Tag tag;
    public AppCompatImageView deleteButton;
    private ITagViewHolderActions actions;
    /**
     * Copied from the last bind; both click listeners branch on it.
     */
    private boolean editMode;
    private Context context;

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
                if ((tag != null) && (!editMode)) {
                    // The tag is changed before the callback, and bind then redraws the icon for
                    // the new state.
                    tag.setSelected(!tag.isSelected());
                    if (getActions() != null) getActions().onTagSelectionChanged(tag);
                    bind(tag, editMode);
                } else if ((tag != null) && editMode) {
                    // In edit mode a plain tap does the same as a long press.
                    container.showContextMenu();
                }
            }
        });
        container.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle(tag.getTitle());
                menu.add(0, 0, 0, R.string.rename).setOnMenuItemClickListener(TagViewHolder.this);
                menu.add(0, 0, 1, R.string.delete).setOnMenuItemClickListener(TagViewHolder.this);
                // Order 2 carries the pause item, labelled unpause when the tag is already held.
                menu.add(0, 0, 2, tag.isHeld() ? R.string.unpause : R.string.pause).setOnMenuItemClickListener(TagViewHolder.this);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((tag != null) && (editMode)) {
                    if (getActions() != null) getActions().onTagDelete(tag);
                }
            }
        });
    }

    public ITagViewHolderActions getActions() {
        return actions;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getOrder() == 0) {
            if (getActions() != null)
                getActions().onTagRename(tag);
        } else if (menuItem.getOrder() == 1) {
            if (getActions() != null)
                getActions().onTagDelete(tag);
        } else if (menuItem.getOrder() == 2) {
            if (getActions() != null) {
                // Passes the adapter position so the host can locate the row, then rebinds to
                // redraw the icon for whatever held state the tag has after the callback.
                getActions().onTagHeldToggled(tag, getAdapterPosition());
                bind(tag, editMode);
            }
        }

        return true;
    }

    public void bind(Tag tag, boolean editMode) {
        this.tag = tag;
        this.editMode = editMode;

        if (this.tag != null) {
            titleView.setText(this.tag.getTitle());
        } else {
            titleView.setText("");
        }

        if (this.tag != null) {
            // Stays -1 when the cached icon code already matches, so no drawable is set.
            int newIconRes = -1;

            // the title view's tag remembers which icon is shown, so it is only set when it changes
            if (this.tag.isHeld()) {
                if (this.tag.isSelected()) {
                    // Codes: 1 held, 2 plain, 3 selected, 4 held and selected. Integer.valueOf
                    // returns cached instances for small values, so these identity checks compare
                    // the same objects; for example, a held selected tag bound twice sets its icon
                    // only the first time.
                    if (titleView.getTag() != Integer.valueOf(4)) {
                        newIconRes = R.drawable.vector_tagsviewtagicon_held_selected;
                        titleView.setTag(Integer.valueOf(4));
                    }
                } else {
                    if (titleView.getTag() != Integer.valueOf(1)) {
                        newIconRes = R.drawable.vector_tagsviewtagicon_held_normal;
                        titleView.setTag(Integer.valueOf(1));
                    }
                }
            } else {
                if (this.tag.isSelected()) {
                    if (titleView.getTag() != Integer.valueOf(3)) {
                        newIconRes = R.drawable.vector_tagsviewtagicon_selected;
                        titleView.setTag(Integer.valueOf(3));

                    }
                } else {
                    if (titleView.getTag() != Integer.valueOf(2)) {
                        newIconRes = R.drawable.vector_tagsviewtagicon_normal;
                        titleView.setTag(Integer.valueOf(2));
                    }
                }
            }

            if (newIconRes != -1)
                ViewUtils.setStartDrawable(titleView, newIconRes);

            // Text is written only for a non-zero count; with zero, the badge is hidden in normal
            // mode and removed in edit mode below.
            if (tag.getTagUsedCount() != 0)
                badgeView.setText(String.valueOf(tag.getTagUsedCount()));

        }

        // Edit mode swaps the badge for the delete button and drag handle.
        if (editMode) {
            deleteButton.setVisibility(View.VISIBLE);
            badgeView.setVisibility(View.GONE);
            dragHandle.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            // INVISIBLE, unlike GONE, keeps the badge's layout space for a zero count; a null tag
            // leaves the badge visible.
            if ((tag != null) && (tag.getTagUsedCount() == 0))
                badgeView.setVisibility(View.INVISIBLE);
            else
                badgeView.setVisibility(View.VISIBLE);
            dragHandle.setVisibility(View.GONE);
        }
    }

    public void setActions(ITagViewHolderActions actions) {
        this.actions = actions;
    }
}

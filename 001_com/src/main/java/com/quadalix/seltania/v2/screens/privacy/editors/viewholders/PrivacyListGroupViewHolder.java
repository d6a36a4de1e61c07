/*
 * Renders one group header row in a draggable, expandable list. bindGroup stores the group and the
 * edit flag, then shows or hides the title, separator and drag handle; a null group collapses the
 * row to an empty, unclickable header. In edit mode a tap on the title opens a context menu whose
 * rename and delete items are enabled by the group's id. Choosing an item forwards the stored
 * group to whatever actions object was set through setActions. The expand state flags are only
 * stored here, so the expandable list library can write and read them back.
 */
package com.quadalix.seltania.v2.screens.privacy.editors.viewholders;

import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemState;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class PrivacyListGroupViewHolder extends AbstractDraggableItemViewHolder implements ExpandableItemViewHolder, MenuItem.OnMenuItemClickListener {

  /**
   * Receives the bound group when its rename or delete menu item is chosen.
   */
  public interface IListPrivacyHolderGroupActions {
    void onRenameGroup(TaskListGroup group);
    void onDeleteGroup(TaskListGroup group);
  }

  private final View      separator;
  private final TextView  titleView;
  private final ImageView dragHandle;

  private TaskListGroup group;

  private IListPrivacyHolderGroupActions actions;
  private boolean editable;

  /**
   * Written by the library through setExpandStateFlags and returned unchanged; this class never
   * derives it from the group.
   */
  private int expandStateFlags;

  public PrivacyListGroupViewHolder(ViewGroup parent) {
    this(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_privacy_list_group, parent, false));
  }

  public PrivacyListGroupViewHolder(View view) {
    super(view);

    separator  = itemView.findViewById(R.id.separator);
    titleView  = itemView.findViewById(R.id.groupTitle);
    dragHandle = itemView.findViewById(R.id.dragHandle);

    titleView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The title only opens the menu when the row was bound in edit mode with a real group;
        // bindGroup also sets clickable to match.
        if (editable && group != null)
          titleView.showContextMenu();
      }
    });

    titleView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
      @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // built-in groups cannot be deleted
        boolean canDelete = group == null || group != null &&
            !(group.getId().equals("2DoCalGroupFocus")  ||
              group.getId().equals("2DoCalGroupInbox")  ||
              group.getId().equals("2DoCalGroupLists")  ||
              group.getId().equals("2DoCalGroupSmart"));

        // Only the first of the four ids blocks renaming, so the other three built-in groups can
        // be renamed but not deleted. Both flags are true for a null group, but no items are added
        // in that case.
        boolean canRename = group == null || group != null &&
            !(group.getId().equals("2DoCalGroupFocus"));

        if (group != null) {
          menu.setHeaderTitle(group.getTitle());
          // Both items share id 0 and differ only by their order, 0 for rename and 1 for delete,
          // which is what onMenuItemClick checks.
          menu.add(0, 0, 0, R.string.rename).setOnMenuItemClickListener(PrivacyListGroupViewHolder.this).setEnabled(canRename);
          menu.add(0, 0, 1, R.string.delete).setOnMenuItemClickListener(PrivacyListGroupViewHolder.this).setEnabled(canDelete);
        }
      }
    });
  }

  /**
   * Returns true, marking the click handled, even when no actions are set and nothing is called.
   */
  @Override public boolean onMenuItemClick(MenuItem item) {
    if (item.getOrder() == 0) {
      if (actions != null)
        actions.onRenameGroup(group);
    }
    else
      if (item.getOrder() == 1) {
        if (actions != null)
          actions.onDeleteGroup(group);
      }

    return true;
  }

  /**
   * Call this on every bind, because the menu, the click guard and the callbacks all read the
   * stored group and edit flag.
   */
  public void bindGroup(TaskListGroup group, boolean showSeparator, boolean isEdit) {
    this.group    = group;
    this.editable = isEdit;

    if (group != null) {
      separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
      titleView.setText(group.getTitle());
      titleView.setVisibility(View.VISIBLE);
      dragHandle.setVisibility(isEdit ? View.VISIBLE : View.GONE);

      titleView.setClickable(isEdit);
    }
    else {
      separator.setVisibility(View.GONE);
      titleView.setText("");
      titleView.setVisibility(View.GONE);
      titleView.setClickable(false);

      dragHandle.setVisibility(View.GONE);
    }
  }

  public void setActions(IListPrivacyHolderGroupActions actions) {
    this.actions = actions;
  }

  @Override public void setExpandStateFlags(int flags) {
    this.expandStateFlags = flags;
  }

  @Override public int getExpandStateFlags() {
    return expandStateFlags;
  }

  /**
   * Builds a new state object on each call, holding only the stored flags.
   */
  @Override public ExpandableItemState getExpandState() {
    ExpandableItemState state = new ExpandableItemState();
    state.setFlags(expandStateFlags);
    return state;
  }

  public ImageView getDragHandle() {
    return dragHandle;
  }
}

/*
 * Renders one task-list row that can be checked, renamed, deleted or dragged. When it is bound
 * with a null list it becomes a create row showing the add icon and a label. bindList picks the
 * row's icon, sets the title, and shows either the checkbox or, in manage mode, the drag handle.
 * The binding flag keeps the checkbox listener quiet while bindList restores the checked state. A
 * user toggle, made on the box or by tapping the title outside manage mode, reaches the actions as
 * onListChecked or onListUnchecked. In manage mode a title tap opens a rename and delete menu, and
 * both items forward the bound list.
 */
package com.quadalix.seltania.v2.screens.privacy.editors.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.drawable.DrawableCompat;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

public class PrivacyListViewHolder extends AbstractDraggableItemViewHolder implements MenuItem.OnMenuItemClickListener {

  /**
   * Static, so one instance is shared by every holder; iconDrawable is replaced with a fresh
   * mutated copy on each bind of a real list.
   */
  private static Drawable iconDrawable;
  private static Drawable addIcon;

  private final AppCompatCheckBox checkBox;
  private final TextView titleView;
  private final View groupContainer;
  private final ImageView dragHandle;
  private final Context context;

  TaskList           list;
  private boolean    managing;
  private boolean    binding;

  private IListPrivacyHolderActions actions;

  public PrivacyListViewHolder(ViewGroup parent) {
    super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_privacy_list, parent, false));

    context = parent.getContext();

    // Created once, by the first holder that is constructed. mutate() gives this copy its own
    // state, so the tint does not change other users of the same drawable resource.
    if (addIcon == null) {
      addIcon = context.getDrawable(R.drawable.vector_addnewtask).mutate();
      DrawableCompat.setTint(addIcon, Color.argb(255, 0x37, 0x96, 0xF3));
    }

    groupContainer = itemView.findViewById(R.id.groupContainer);
    titleView      = itemView.findViewById(R.id.listTitle);
    checkBox       = itemView.findViewById(R.id.listCheckbox);
    dragHandle     = itemView.findViewById(R.id.dragHandle);

    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Without this guard, the setChecked call inside bindList would fire the list callbacks
        // for a state that was only restored, not chosen by the user.
        if (!binding)
          applyCheckedState(isChecked, false);
      }
    });

    titleView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // In manage mode a tap opens the rename/delete menu; otherwise it toggles the checkbox,
        // but only when the box is shown.
        if (managing)
          titleView.showContextMenu();
        else
          if (checkBox.getVisibility() == View.VISIBLE)
            checkBox.setChecked(!checkBox.isChecked());
      }
    });

    titleView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
      @Override public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The create row has no menu.
        if (list == null)
          return;

        boolean canRename = false;
        boolean canDelete = false;

        // System lists can never be deleted and, but for the Done list, can be renamed; other lists
        // are always renamable and deletable, but for the inbox, which cannot be deleted.
        if (SystemListUtils.isSystemList(list)) {
          canRename = !SystemListUtils.isDoneList(list);
          canDelete = false;
        }
        else {
          if (!SystemListUtils.isInboxList(list)) {
            canRename = true;
            canDelete = true;
          }
          else {
            canRename = true;
          }
        }

        menu.setHeaderTitle(list.getTitle());
        // Both items use id 0; their order, 0 or 1, decides which callback onMenuItemClick calls.
        menu.add(0, 0, 0, R.string.rename).setOnMenuItemClickListener(PrivacyListViewHolder.this).setEnabled(canRename);
        menu.add(0, 0, 1, R.string.delete).setOnMenuItemClickListener(PrivacyListViewHolder.this).setEnabled(canDelete);
      }
    });

  }

  public ImageView getDragHandle() {
    return dragHandle;
  }

  public IListPrivacyHolderActions getActions() {
    return actions;
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    if (item.getOrder() == 0) {
      if (getActions() != null)
        getActions().onRenameList(list);
    }
    else
      if (item.getOrder() == 1) {
        if (getActions() != null)
          getActions().onDeleteList(list);
      }

    return true;
  }

  /**
   * A null list, the create row, is ignored. Setting the box to the value it already has does not
   * fire the change listener again, so this call from the listener does not loop.
   */
  private void applyCheckedState(boolean checked, boolean callListeners) {
    if (list != null) {
      checkBox.setChecked(checked);

      if (actions != null) {
        if (checked)
          actions.onListChecked(list);
        else
          actions.onListUnchecked(list);
      }
    }
  }

  /**
   * addAnyLabel fills the create_any string and is used only when list is null. Each bind replaces
   * the stored list and the manage flag.
   */
  public void bindList(TaskList list, boolean checked, String addAnyLabel, boolean managing) {
    this.list             = list;
    this.managing         = managing;

    if (list == null) {
      ViewUtils.setStartDrawable(titleView, addIcon);
      titleView.setText(context.getString(R.string.create_any, addAnyLabel));
      checkBox.setVisibility(View.GONE);
      dragHandle.setVisibility(View.GONE);
    }
    else {
      // A system list with a non-zero tab icon gets that icon, tinted with the editor icon color,
      // and 20dp of padding. Every other list gets a circle tinted with the list's color and 32dp
      // of padding.
      if (SystemListUtils.isSystemList(list) && SystemListUtils.getTabIconRes(this.list) != 0) {
        iconDrawable = context.getDrawable(SystemListUtils.getTabIconRes(this.list)).mutate();
        DrawableCompat.setTint(iconDrawable, context.getResources().getColor(R.color.v2_editor_icon_color));
        titleView.setCompoundDrawablePadding((int) ViewUtils.dpToPixels(context, 20.0F));
      }
      else {
        iconDrawable = context.getDrawable(R.drawable.list_circle).mutate();
        DrawableCompat.setTint(iconDrawable, list.getColor());
        titleView.setCompoundDrawablePadding((int) ViewUtils.dpToPixels(context, 32.0F));
      }

      ViewUtils.setStartDrawable(titleView, iconDrawable);

      titleView.setText(list.getTitle());
      // Overridden a few lines below; in manage mode the checkbox hides and the drag handle
      // shows in its place.
      checkBox.setVisibility(View.VISIBLE);
      // Set just before setChecked and cleared just after, so the listener ignores only this
      // programmatic change.
      binding = true;
      checkBox.setChecked(checked);
      binding = false;

      // In manage mode the drag handle replaces the checkbox, and a title tap then opens the menu
      // rather than toggling the box.
      dragHandle.setVisibility(managing ? View.VISIBLE : View.GONE);

      checkBox.setVisibility(managing ? View.GONE : View.VISIBLE);
    }
  }

  public void setActions(IListPrivacyHolderActions actions) {
    this.actions = actions;
  }
}

/*
 * Row holder for a move-to picker row that is either a TaskList or, when bound with a null list,
 * an action row: "last list used" or "create", chosen by the lastUsed flag. bindList sets the
 * icon, title, padding, opacity and check mark for the case at hand. A tap goes to notifySelected,
 * which reports the list with its adapter position or, when there is no list, fires
 * onLastListSelected or onCreateNewSelected. The two action icons are static and built once; the
 * list icon is rebuilt on every bind.
 */
package com.quadalix.seltania.v2.screens.lists.viewholders.moveto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class MoveToListViewHolder extends AbstractMoveToItemViewHolder {

    /**
     * Static but reassigned on every list bind. Each bind sets it and passes it to its own title
     * view in the same call, so the field only ever holds the latest drawable.
     */
    private static Drawable listIcon;
    private static Drawable addNewListIcon;
    private static Drawable lastUsedIcon;
    private final Context context;
    private final View groupContainer;
    private final TextView titleView;
    private final ImageView checkboxView;
    TaskList taskList;
    private int pickerMode;
    private boolean lastUsed;

    public MoveToListViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_moveto_list, parent, false));

        context = parent.getContext();

        // Only addNewListIcon is checked because both action icons are created together in this
        // block.
        if (addNewListIcon == null) {
            addNewListIcon = context.getDrawable(R.drawable.vector_addnewtask).mutate();
            // mutate() gives each icon its own state, so the blue tint does not reach other users
            // of these resources.
            lastUsedIcon = context.getDrawable(R.drawable.ic_history_black_24dp).mutate();
            DrawableCompat.setTint(addNewListIcon, Color.argb(255, 55, 150, 243));
            DrawableCompat.setTint(lastUsedIcon, Color.argb(255, 55, 150, 243));
        }

        groupContainer = itemView.findViewById(R.id.groupContainer);
        titleView = itemView.findViewById(R.id.listTitle);
        checkboxView = itemView.findViewById(R.id.listCheckbox);

        groupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps react on rows without a list, and on rows whose list is editable.
                if (taskList == null || taskList.isEditable()) {
                    notifySelected(!selected);
                }
            }
        });

    }

    private void notifySelected(boolean newValue) {
        // A bound list goes to onItemSelected only when a callback is set. With no list, lastUsed
        // decides which action fires; for example, after bindList(null, false, "milk", true, m), a
        // tap calls onLastListSelected.
        if (this.taskList != null && actions != null) {
            actions.onItemSelected(taskList, getAdapterPosition());
        } else {
            if (actions != null) {
                if (lastUsed)
                    actions.onLastListSelected();
                else
                    actions.onCreateNewSelected();
            }
        }
    }

    public void bindList(TaskList list, boolean isSelected, String filterText, boolean lastUsed, int pickerMode) {
        this.taskList = list;
        this.selected = isSelected;
        this.lastUsed = lastUsed;
        this.pickerMode = pickerMode;
        // Reset first because, among list rows, only the colored-circle branch sets alpha. Action
        // rows and focus lists would otherwise keep a dimmed value from a recycled row.
        titleView.setAlpha(1F);

        if (list == null) {
            ViewUtils.setStartDrawable(titleView,(lastUsed ? lastUsedIcon : addNewListIcon));
            // filterText is passed to whichever string is picked.
            titleView.setText(context.getString(lastUsed ? R.string.last_list_used : R.string.create_any, filterText));
            // On action rows the check mark appears only for a selected last-used row. GONE
            // removes its space here, unlike the INVISIBLE used on list rows.
            if (selected  && lastUsed)
                checkboxView.setVisibility(View.VISIBLE);
            else
                checkboxView.setVisibility(View.GONE);
        } else {
            // A focus list uses its tab icon only when getTabIconRes returns a non-zero id; a zero
            // id falls through to the circle tinted with the list's own color.
            if (list.isFocusList() && SystemListUtils.getTabIconRes(list) != 0) {
                listIcon = context.getDrawable(SystemListUtils.getTabIconRes(list)).mutate();
                DrawableCompat.setTint(listIcon,
                        context.getResources().getColor(R.color.v2_color_theme_bluegrey_primary));
                // The padding is converted from dp to pixels, and the int cast truncates the
                // fraction. Focus-list icons get 24dp, circles 32dp.
                titleView.setCompoundDrawablePadding((int) ViewUtils.dpToPixels(context, 24));
            } else {
                listIcon = context.getDrawable(R.drawable.list_circle).mutate();
                DrawableCompat.setTint(listIcon, list.getColor());
                titleView.setCompoundDrawablePadding((int) ViewUtils.dpToPixels(context, 32));

                // Only colored-circle lists are dimmed when they are not editable; focus lists
                // keep the full opacity set by the reset.
                if (!list.isEditable())
                    titleView.setAlpha(0.5F);
                else
                    titleView.setAlpha(1F);
            }

            ViewUtils.setStartDrawable(titleView, listIcon);
            titleView.setText(list.getTitle());
            checkboxView.setVisibility(View.VISIBLE);

            // Overrides the visibility set above: unselected list rows use INVISIBLE, so the check
            // mark keeps its space and titles stay aligned.
            if (selected)
                checkboxView.setVisibility(View.VISIBLE);
            else
                checkboxView.setVisibility(View.INVISIBLE);
        }
    }
}

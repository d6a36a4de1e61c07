/*
 * Row holder that shows a Task as a move-to target. bindProject stores the task and its selected
 * state, then sets an icon chosen by task type, the title, the check mark, and a dimmed look for
 * tasks that are not editable. A tap on the row reports the bound task and its adapter position to
 * the actions callback, but only for an editable task.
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
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class MoveToListProjectViewHolder extends AbstractMoveToItemViewHolder {

    /**
     * Shared by all instances and built on the first construction; mutate() gives it its own
     * state, so tinting it leaves the drawable that other users load from resources untouched.
     */
    private static Drawable tintedAddIcon;
    private final Context context;
    private final View groupContainer;
    private final TextView titleView;
    private final ImageView checkboxView;
    private Task task;
    private int pickerMode;

    public MoveToListProjectViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_moveto_project, parent, false));

        context = parent.getContext();

        if (tintedAddIcon == null) {
            tintedAddIcon = context.getDrawable(R.drawable.vector_addnewtask).mutate();
            DrawableCompat.setTint(tintedAddIcon, Color.argb(255, 55, 150, 243));
        }

        groupContainer = itemView.findViewById(R.id.groupContainer);
        titleView = itemView.findViewById(R.id.listTitle);
        checkboxView = itemView.findViewById(R.id.listCheckbox);

        groupContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before any bind, or on a task that is not editable, are ignored.
                if (task != null && task.isEditable()) {
                    notifySelected(!selected);
                }
            }
        });

    }

    private void notifySelected(boolean newValue) {
        // Needs both a bound task and a callback set through setActions. The adapter position is
        // read at tap time, so it follows later moves of the row.
        if (task != null && actions != null)
            actions.onItemSelected(task, getAdapterPosition());
    }

    public void bindProject(Task task, boolean selected, String filterText, int pickerMode) {
        this.task = task;
        this.selected = selected;
        this.pickerMode = pickerMode;

        if (task != null) {
            // Task type 2 gets the project icon; every other type gets the checklist icon.
            ViewUtils.setStartDrawable(titleView,(context.getDrawable(this.task.getTaskType() == 2 ? R.drawable.vector_taskcheckmarkproject_normal : R.drawable.vector_taskcheckmarkchecklists_normal)));
            titleView.setText(task.getTitle());
            checkboxView.setVisibility(View.VISIBLE);

            // This overrides the visibility set just above: unselected rows use INVISIBLE, which
            // keeps the check mark's space so titles stay aligned.
            if (selected)
                checkboxView.setVisibility(View.VISIBLE);
            else
                checkboxView.setVisibility(View.INVISIBLE);

            // Tasks that are not editable show at half opacity, matching the tap guard in the
            // click listener.
            if (!task.isEditable())
                titleView.setAlpha(0.5F);
            else
                titleView.setAlpha(1F);
        }
    }
}

/*
 * Row holder for a group header in the expandable move-to list, built on the expandable-item
 * holder from the advrecyclerview library. bindGroup shows the group title and, only when
 * lastGroup is true, the separator. A null group hides both parts and clears the text.
 */
package com.quadalix.seltania.v2.screens.lists.viewholders.moveto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

public class MoveToListGroupViewHolder extends AbstractExpandableItemViewHolder {

    private View separatorView;
    private TextView titleView;
    private boolean highlighted;

    public MoveToListGroupViewHolder(View itemView) {
        super(itemView);

        separatorView = itemView.findViewById(R.id.separator);
        titleView = itemView.findViewById(R.id.groupTitle);
    }

    /**
     * Inflates the group layout without attaching it, so the RecyclerView can add the view itself.
     */
    public MoveToListGroupViewHolder(ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_moveto_list_group, parent, false));
    }

    public void bindGroup(TaskListGroup group, boolean lastGroup, boolean highlighted) {
        this.highlighted = highlighted;
        if (group != null) {
            separatorView.setVisibility(lastGroup ? View.VISIBLE : View.GONE);
            titleView.setText(group.getTitle());
            titleView.setVisibility(View.VISIBLE);
        }  else {
            // With a null group every part is hidden and the text cleared, so a recycled holder
            // shows no stale title.
            separatorView.setVisibility(View.GONE);
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
    }
}

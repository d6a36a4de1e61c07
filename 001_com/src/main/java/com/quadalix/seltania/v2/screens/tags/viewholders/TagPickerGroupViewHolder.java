/*
 * Shows a group header in the tag picker list, with a separator that the caller can turn on or
 * off.
 */
package com.quadalix.seltania.v2.screens.tags.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TagGroup;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

public class TagPickerGroupViewHolder extends AbstractExpandableItemViewHolder {

    TextView titleView;
    View separator;

    public TagPickerGroupViewHolder(ViewGroup parent) {
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_pick_tag_group, parent, false));
    }

    /**
     * Takes an already inflated view, which must contain the separator and groupTitle ids.
     */
    public TagPickerGroupViewHolder(View view) {
        super(view);

        separator = view.findViewById(R.id.separator);
        titleView = view.findViewById(R.id.groupTitle);
    }

    public void bind(TagGroup group, boolean showSeparator) {
        // A null group hides both the title and the separator, and clears the text so no earlier
        // group's name lingers in a recycled row.
        if (group != null) {
            separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
            titleView.setText(group.getGroupName());
            titleView.setVisibility(View.VISIBLE);
        } else {
            separator.setVisibility(View.GONE);
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
    }
}

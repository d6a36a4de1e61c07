/*
 * Shows a group title heading in the tag picker list, with an optional separator above it; a null
 * group leaves the row with nothing visible.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TagGroup;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

public class TagPickerGroupViewHolder extends AbstractExpandableItemViewHolder {

    View separator;
    TextView titleView;

    public TagPickerGroupViewHolder(ViewGroup parent) {
        // Inflates the row layout and hands it to the View constructor, which looks up the
        // separator and title.
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_pick_tag_group, parent, false));
    }

    public void bind(TagGroup group, boolean displayTopSeparator) {
        if (group != null) {
            separator.setVisibility(displayTopSeparator ? View.VISIBLE : View.GONE);
            titleView.setText(group.getTitle());
            titleView.setVisibility(View.VISIBLE);
        } else {
            separator.setVisibility(View.GONE);
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
    }

    public TagPickerGroupViewHolder(View itemView) {
        super(itemView);
        separator = itemView.findViewById(R.id.separator);
        titleView = itemView.findViewById(R.id.groupTitle);
    }
}

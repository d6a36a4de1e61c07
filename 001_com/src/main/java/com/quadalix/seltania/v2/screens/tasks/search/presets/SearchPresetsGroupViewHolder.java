/*
 * Header row for one preset section, showing an optional title and a separator line. The adapter
 * binds each section through bindSection, passing whether the separator should show.
 */
package com.quadalix.seltania.v2.screens.tasks.search.presets;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.loading.SimpleGroupSection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

public class SearchPresetsGroupViewHolder extends AbstractExpandableItemViewHolder {
    TextView titleView;
    View     separator;

    public SearchPresetsGroupViewHolder(ViewGroup viewGroup) {
        this(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.v2_view_presets_group, viewGroup, false));
    }

    public SearchPresetsGroupViewHolder(View itemView) {
        super(itemView);

        separator = itemView.findViewById(R.id.separator);
        titleView = itemView.findViewById(R.id.groupTitle);
    }

    public void bindSection(SimpleGroupSection groupSection, boolean showSeparator) {
        if (groupSection != null) {
            // The separator follows the flag, which the adapter sets false only for the first
            // group.
            separator.setVisibility(showSeparator ? View.VISIBLE : View.GONE);
            titleView.setText(groupSection.getSectionTitle());

            // A section with an empty or null title hides the text view, so only the separator
            // remains.
            if (TextUtils.isEmpty(groupSection.getSectionTitle())) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
            }
        } else {
            // A null section hides both the separator and the title.
            separator.setVisibility(View.GONE);
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }
    }
}

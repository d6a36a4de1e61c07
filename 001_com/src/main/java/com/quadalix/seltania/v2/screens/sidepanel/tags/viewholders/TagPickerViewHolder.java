/*
 * Displays one tag picker row: either a tag with a checkbox, or, when bound with a null tag, a
 * create row labelled with the filter text. Taps on the row and on the checkbox both funnel into
 * updateSelection, which writes the selected flag into the tag and reports it through
 * ITagPickerHolderActions. The binding flag keeps bind's own setChecked from counting as a tap.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class TagPickerViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final View container;
    private final TextView titleView;
    private final AppCompatCheckBox checkBox;
    /**
     * Static drawables shared by every picker row; the first constructor loads and tints them, and
     * mutate keeps the tint off other users of the same resources.
     */
    private static Drawable selectedIcon;
    private static Drawable addNewIcon;
    private ITagPickerHolderActions actions;
    /**
     * True only during bind's setChecked call, so the checkbox listener ignores that programmatic
     * change.
     */
    private boolean binding;
    /**
     * Null means this row is the create row.
     */
    Tag tag;

    public TagPickerViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_pick_tag, parent, false));

        context = parent.getContext();
        if (selectedIcon == null) {
            selectedIcon = context.getDrawable(R.drawable.vector_tagsviewtagicon_pick).mutate();
            addNewIcon = context.getDrawable(R.drawable.vector_addnewtask).mutate();
            DrawableCompat.setTint(selectedIcon, Color.argb(255, 190, 190, 190));
            DrawableCompat.setTint(addNewIcon, Color.argb(255, 55, 150, 243));
        }

        container = itemView.findViewById(R.id.groupContainer);
        titleView = itemView.findViewById(R.id.tagTitle);
        checkBox = itemView.findViewById(R.id.tagCheckbox);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap asks for the opposite of the current check state; the checkbox
                // listener then completes the change.
                updateSelection(!checkBox.isChecked());
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!binding)
                    updateSelection(isChecked);
            }
        });

    }

    /**
     * Can run twice per tap: once from the click and again from onCheckedChanged when setChecked
     * changes the state. Only the pass where the state already matches reports the change.
     */
    private void updateSelection(boolean value) {
        if (tag != null) {
            if (checkBox.isChecked() != value) {
                checkBox.setChecked(value);
                return;
            }
            // Writes the new state into the tag itself, then calls whichever callback matches the
            // tag's stored state.
            tag.setSelected(value);

            if (actions != null)
                if (tag.isSelected())
                    actions.onTagSelected(tag);
                else
                    actions.onTagDeselected(tag);

        } else {
            // No tag is bound, so the tap came from the create row, whose checkbox is GONE; it
            // asks the host to create a tag instead.
            if (actions != null) {
                actions.onCreateNewTag();
            }
        }
    }


    public ITagPickerHolderActions getActions() {
        return actions;
    }

    public void bind(Tag tag, String filterText) {
        this.tag = tag;

        if (this.tag == null) {
            ViewUtils.setStartDrawable(titleView, addNewIcon);
            // The create row names the tag it would create (the filter text), via create_any.
            titleView.setText(context.getString(R.string.create_any, filterText));
            checkBox.setVisibility(View.GONE);
        } else {
            ViewUtils.setStartDrawable(titleView, selectedIcon);
            titleView.setText(this.tag.getTitle());
            checkBox.setVisibility(View.VISIBLE);
            // Restoring the bound state is not a user change, so the listener ignores it.
            binding = true;
            checkBox.setChecked(this.tag.isSelected());
            binding = false;
        }
    }

    public void setActions(ITagPickerHolderActions actions) {
        this.actions = actions;
    }
}

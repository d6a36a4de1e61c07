/*
 * Renders one row of the tag picker: a tag with a checkbox, or, when bound to a null tag, a create
 * row built from the filter text. Tapping the row and toggling the checkbox both go through
 * applySelection. It updates the checkbox and the tag's selected flag, then reports the result to
 * ITagPickerHolderActions.
 */
package com.quadalix.seltania.v2.screens.tags.viewholders;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class TagPickerViewHolder extends RecyclerView.ViewHolder {
    /**
     * The icons are static, so they are loaded and tinted once from the first holder's context and
     * shared by every row after that.
     */
    private static Drawable tagIcon;
    private static Drawable addIcon;

    private final Context context;
    private final View container;
    private final TextView titleView;
    private final AppCompatCheckBox checkBox;

    private ITagPickerHolderActions actions;

    private boolean binding;

    Tag tag;

    public TagPickerViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_pick_tag, parent, false));
        context = parent.getContext();

        if (tagIcon == null)
        {
            // mutate() gives these drawables their own state, so the tint set below does not
            // change other drawables loaded from the same resources.
            tagIcon = context.getDrawable(R.drawable.vector_tagsviewtagicon_pick).mutate();
            addIcon = context.getDrawable(R.drawable.vector_addnewtask).mutate();
            DrawableCompat.setTint(tagIcon, Color.argb(255, 190,190,190));
            DrawableCompat.setTint(addIcon, Color.argb(255, 55,150,243));
        }


        container = itemView.findViewById(R.id.groupContainer);
        titleView = itemView.findViewById(R.id.tagTitle);
        checkBox = itemView.findViewById(R.id.tagCheckbox);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current checkbox state, so a tap anywhere on the row acts like a tap
                // on the checkbox.
                applySelection(!checkBox.isChecked());
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!binding)
                    applySelection(isChecked);
            }
        });

    }

    private void applySelection(boolean checked) {
        if (tag != null) {
            if (checkBox.isChecked() != checked) {
                // The checkbox listener calls back here once the state has changed.
                checkBox.setChecked(checked);
                return;
            }
            tag.setSelected(checked);
            if (actions != null) {
                if (tag.isSelected())
                    actions.onTagSelected(tag);
                else
                    actions.onTagDeselected(tag);
            }
        } else {
            // A null tag marks the create row, so any tap on it asks for a new tag instead.
            if (actions != null)
                actions.onCreateNewTag();
        }
    }

    public void bind(Tag tag, String filter) {
        this.tag = tag;

        if (tag == null) {
            ViewUtils.setIcon(titleView, addIcon);
            titleView.setText(context.getString(R.string.create_any, filter));
            checkBox.setVisibility(View.GONE);
        } else {
            ViewUtils.setIcon(titleView, tagIcon);
            titleView.setText(tag.getTitle());
            checkBox.setVisibility(View.VISIBLE);
            // Sets the checkbox from the tag's selected flag on every bind, since a recycled row
            // would otherwise keep the previous tag's check state.
            binding = true;
            checkBox.setChecked(this.tag.isSelected());
            binding = false;
        }
    }

    public ITagPickerHolderActions getActions() {
        return actions;
    }

    public void setActions(ITagPickerHolderActions actions) {
        this.actions = actions;
    }
}

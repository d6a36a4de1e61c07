/*
 * Shows one search preset as a row with a checkbox and an exclude button, and keeps the bound
 * SearchPreset's enabled and negated flags in step with them. bindPreset attaches the preset and
 * sets up the views. User taps then go through setPresetChecked or toggleExclude, which edit the
 * preset in place and report it to the actions callback if one is set. The exclude button's text
 * colour follows the negated flag: black when negated, gray otherwise.
 */
package com.quadalix.seltania.v2.screens.tasks.search.presets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.R;

public class SearchPresetsItemViewHolder extends RecyclerView.ViewHolder {
    private final Context context;
    private final AppCompatCheckBox checkBox;
    private final AppCompatButton excludeButton;
    private final View separator;
    private ISearchPresetPickerHolderActions actions;

    /**
     * The bound preset is kept by reference, so edits made here show up on the same object the
     * caller passed to bindPreset.
     */
    SearchPreset preset;

    public SearchPresetsItemViewHolder(ViewGroup parent)
    {
        super(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.v2_view_presets_item, parent, false));

        this.context = parent.getContext();

        checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.checkbox);
        excludeButton = (AppCompatButton) itemView.findViewById(R.id.exclude);
        separator = itemView.findViewById(R.id.separator);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                setPresetChecked(isChecked);
            }
        });

        excludeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExclude();
            }
        });
    }

    private void setPresetChecked(boolean isChecked) {
        if (preset != null) {
            checkBox.setChecked(isChecked);
            preset.enabled = isChecked;
            // Unchecking also clears the exclude state, so this path never leaves a disabled
            // preset negated.
            if (!isChecked)
                preset.negated = false;

            updateExcludeColor();

            if (actions != null)
                if (isChecked)
                    actions.updatePreset(preset);
                else
                    actions.removePreset(preset);
        }
    }

    /**
     * Flips negated and enables the preset if needed. When the box was unchecked, setChecked(true)
     * fires the checkbox listener, so updatePreset runs before addPreset here.
     */
    private void toggleExclude() {
        preset.negated = !preset.negated;

        if (!preset.enabled) {
            preset.enabled = true;
            checkBox.setChecked(true);
        }

        if (actions != null)
            actions.addPreset(preset);

        updateExcludeColor();
    }

    private void updateExcludeColor() {
        if (preset.negated) {
            excludeButton.setTextColor(Color.BLACK);
        } else {
            excludeButton.setTextColor(Color.GRAY);
        }
    }

    public ISearchPresetPickerHolderActions getActions() {
        return actions;
    }

    public void bindPreset(SearchPreset preset, boolean showSeparator) {
        // The preset is stored after setChecked because a change in checked state runs the
        // listener, which must not act on or report any preset while binding.
        this.preset = null;

        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(preset.enabled);
        this.preset = preset;
        checkBox.setText(this.preset.label);

        separator.setVisibility(showSeparator ? View.VISIBLE : View.INVISIBLE);

        updateExcludeColor();
    }

    public void setActions(ISearchPresetPickerHolderActions actions) {
        this.actions = actions;
    }
}

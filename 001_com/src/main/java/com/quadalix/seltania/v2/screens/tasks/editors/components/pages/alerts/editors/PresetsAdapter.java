/*
 * Holds the eleven preset rows and keeps their ticked flags in step. The ticks are either computed
 * by asking the listener whether each offset is active, or set directly when a row is tapped,
 * after which the listener is told which offset was chosen.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import com.mikepenz.fastadapter.adapters.FastItemAdapter;

public class PresetsAdapter extends FastItemAdapter<PresetListItem> implements PresetListItem.Callback {
    private Callback listener;

    public PresetsAdapter(Callback callback) {
        super();
        setHasStableIds(true);
        // Rows are added before the listener is stored, and refreshSelection runs last so the
        // first ticks come from the listener.
        addPresets();
        this.listener = callback;
        refreshSelection();
    }

    // offsets in minutes relative to the due time
    private void addPresets() {
        add(new PresetListItem(0, this));
        add(new PresetListItem(-5, this));
        add(new PresetListItem(-10, this));
        add(new PresetListItem(-15, this));
        add(new PresetListItem(-30, this));
        add(new PresetListItem(-60, this));
        add(new PresetListItem(-120, this));
        add(new PresetListItem(-360, this));
        add(new PresetListItem(-720, this));
        add(new PresetListItem(-1440, this));
        add(new PresetListItem(-2880, this));
    }

    public int getSelectedOffset() {
        for (PresetListItem item : getAdapterItems()) {
            if (item.checked)
                return item.offset;
        }

        // Also 0 when nothing is ticked, which is the same value as the 0 preset.
        return 0;
    }

    public void refreshSelection() {
        int i = 0;
        for (PresetListItem item : getAdapterItems()) {
            boolean isActive = false;

            if (listener != null) {
                isActive = listener.isPresetActive(item.offset);
            }

            if (item.checked != isActive) {
                item.checked = isActive;
                // Only rows whose tick changes are redrawn; i is the row's position in the order
                // the rows were added.
                notifyItemChanged(i);
            }

            i++;
        }
    }

    @Override
    public void onPresetClick(PresetListItem preset) {
        int i = 0;
        for (PresetListItem item : getAdapterItems()) {
            // Rows are matched by offset, so the tapped row becomes the only ticked one. For
            // example, going from -5 ticked to a tap on -15 notifies only positions 1 and 3.
            if (item.checked != (item.offset == preset.offset)) {
                item.checked = (item.offset == preset.offset);
                notifyItemChanged(i);
            }
            i++;
        }

        if (listener != null) {
            listener.onPresetSelected(preset.offset);
        }
    }

    public interface Callback {
        boolean isPresetActive(int preset);

        void onPresetSelected(int preset);
    }
}

/*
 * Holds the list rows for the presets page and keeps at most one of them selected. A row click is
 * passed on to the listener as a preset type.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.repeat;

import com.mikepenz.fastadapter.adapters.FastItemAdapter;

public class RepeatPresetsAdapter extends FastItemAdapter<RepeatPresetListItem>
	implements RepeatPresetListItem.Callback {

	public interface Callback {
		void onPresetSelected(RepeatPresetType presetType);
	}


	Callback listener;

	public RepeatPresetsAdapter(Callback listener) {
		this.listener = listener;
		addPresets();
	}

	private void addPresets() {
	  // Six rows are added in this order; Custom is not among them, so it can never show as
	  // selected.
	  add(new RepeatPresetListItem(RepeatPresetType.Never, this));
	  add(new RepeatPresetListItem(RepeatPresetType.Daily, this));
	  add(new RepeatPresetListItem(RepeatPresetType.Weekly, this));
	  add(new RepeatPresetListItem(RepeatPresetType.Every2Weeks, this));
	  add(new RepeatPresetListItem(RepeatPresetType.Monthly, this));
	  add(new RepeatPresetListItem(RepeatPresetType.Yearly, this));
	}

	public void setSelectedPreset(RepeatPresetType presetType) {
	  int count = 0;
	  for (RepeatPresetListItem item : getAdapterItems()) {
	    boolean wasSelected = item.selected;
	    item.selected = item.presetType == presetType;
	    // Only rows whose flag flipped are redrawn, at the position counted in this loop.
	    if (wasSelected != item.selected) notifyItemChanged(count);
	    count++;
    }
  }

  @Override
  public void onItemClicked(RepeatPresetListItem repeatPresetListItem) {
    // The selection is updated before the listener is told of the click.
    setSelectedPreset(repeatPresetListItem.presetType);
    if (listener != null) listener.onPresetSelected(repeatPresetListItem.presetType);
  }
}

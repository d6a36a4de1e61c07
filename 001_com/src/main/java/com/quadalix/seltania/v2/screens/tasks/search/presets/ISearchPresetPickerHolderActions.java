/*
 * Callbacks the presets adapter implements and hands to each preset row, so the row can add,
 * update or remove a preset in the selection.
 */
package com.quadalix.seltania.v2.screens.tasks.search.presets;

public interface ISearchPresetPickerHolderActions {
	void addPreset(SearchPreset preset);

	void updatePreset(SearchPreset preset);

	void removePreset(SearchPreset preset);
}

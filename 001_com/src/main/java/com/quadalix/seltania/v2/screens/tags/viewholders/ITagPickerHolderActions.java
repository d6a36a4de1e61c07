/*
 * Callbacks from a tag picker row: create a new tag, or select or deselect one.
 */
package com.quadalix.seltania.v2.screens.tags.viewholders;

import com.quadalix.seltania.model.entity.Tag;

public interface ITagPickerHolderActions {
    void onCreateNewTag();
    void onTagSelected(Tag tag);
    void onTagDeselected(Tag tag);
}

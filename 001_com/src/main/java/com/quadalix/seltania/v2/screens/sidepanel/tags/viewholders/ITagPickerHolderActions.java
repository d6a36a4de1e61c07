/*
 * Callbacks from a tag picker row: a tag checked or unchecked, or the create row tapped.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders;

import com.quadalix.seltania.model.entity.Tag;

public interface ITagPickerHolderActions {
    void onTagSelected(Tag tag);

    void onTagDeselected(Tag tag);

    void onCreateNewTag();
}

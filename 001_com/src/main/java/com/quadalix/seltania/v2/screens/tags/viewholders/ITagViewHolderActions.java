/*
 * Callbacks from a tag row: rename, delete, click, and toggling hold with the row's adapter
 * position.
 */
package com.quadalix.seltania.v2.screens.tags.viewholders;

import com.quadalix.seltania.model.entity.Tag;

public interface ITagViewHolderActions {
    void onTagRename(Tag tag);
    void onTagHoldToggled(Tag tag, int adapterPosition);
    void onTagDelete(Tag tag);
    void onTagClicked(Tag tag);
}

/*
 * Callbacks from a side panel tag row: selection changed, pause toggled with the row's adapter
 * position, rename and delete.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders;

import com.quadalix.seltania.model.entity.Tag;

public interface ITagViewHolderActions {
    void onTagSelectionChanged(Tag tag);

    void onTagHeldToggled(Tag tag, int position);

    void onTagRename(Tag tag);

    void onTagDelete(Tag tag);
}

/*
 * Callbacks from a tag group row: rename or delete a group, and context menu opened.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.viewholders;

import com.quadalix.seltania.model.entity.TagGroup;

public interface ITagGroupViewHolderActions {
    void deleteGroup(TagGroup group);

    void renameGroup(TagGroup group);

    void onContextMenuOpened();
}

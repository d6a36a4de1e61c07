/*
 * Callbacks a tag group row raises when its context menu opens or an item is chosen.
 */
package com.quadalix.seltania.v2.screens.tags.viewholders;

import com.quadalix.seltania.model.entity.TagGroup;

public interface ITagGroupViewHolderActions {
    void onGroupRename(TagGroup group);
    void onGroupDelete(TagGroup group);
    void onContextMenuOpened();
}

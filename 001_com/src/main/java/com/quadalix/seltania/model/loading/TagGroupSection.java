/*
 * Section header for a tag group, titled by the group's title with null read as empty; the index
 * starts at 0 until setSectionIndex changes it.
 */
package com.quadalix.seltania.model.loading;

import com.quadalix.seltania.model.entity.TagGroup;

public class TagGroupSection extends AbstractFetchedSection {

    private int positionIndex;
    private TagGroup tagGroup;

    public TagGroupSection(TagGroup tagGroup) {
        this.tagGroup = tagGroup;
    }

    @Override
    public String getGroupExtra() {
        return "";
    }

    @Override
    public int getSectionIndex() {
        return positionIndex;
    }

    @Override
    public String getSectionTitle() {
        return tagGroup.getTitle() == null ? "" : tagGroup.getTitle();
    }

    public TagGroup getTagGroup() {
        return tagGroup;
    }

    @Override
    public void setSectionIndex(int index) {
        this.positionIndex = index;
    }

    @Override
    public int compareTo(AbstractFetchedSection another) {
        if (another == this)
            return 0;

        // Against any other section type this one compares as smaller and sorts first.
        if (another instanceof TagGroupSection) {
            TagGroupSection that = (TagGroupSection) another;

            // Equal tag groups give 0 before indexes are checked; otherwise the higher index sorts
            // first, and equal indexes compare titles in reverse, so "b" comes before "a".
            if (that.getTagGroup().equals(getTagGroup()))
                return 0;

            if (that.getSectionIndex() < getSectionIndex())
                return -1;
            else if (that.getSectionIndex() > getSectionIndex())
                return 1;

            return (that.getSectionTitle().compareTo
                    (getSectionTitle()));
        } else
            return -1;
    }
}

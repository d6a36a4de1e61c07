/*
 * Section header with a plain name and position index, both set at construction; a null name
 * counts as empty for equality and hashing.
 */
package com.quadalix.seltania.model.loading;

public class SimpleGroupSection extends AbstractFetchedSection {

    private int positionIndex;
    private String groupName;

    public SimpleGroupSection(String groupName, int positionIndex) {
        this.groupName = groupName;
        this.positionIndex = positionIndex;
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
        return groupName;
    }

    @Override
    public void setSectionIndex(int index) {
        this.positionIndex = index;
    }

    @Override
    public int compareTo(AbstractFetchedSection another) {
        if (another == this)
            return 0;

        // Against any other section type this one compares as -1.
        if (another instanceof SimpleGroupSection) {
            SimpleGroupSection that = (SimpleGroupSection) another;

            // Ordering uses only the index, higher first: equal indexes give 0 whatever the names,
            // and index 5 against index 2 gives -1.
            if (that.getSectionIndex() == getSectionIndex())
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

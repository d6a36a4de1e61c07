/*
 * Single fixed section header titled "Locations", so by the title rule any two are equal and share
 * one hash. compareTo returns 0 against every section, and the index starts at 0.
 */
package com.quadalix.seltania.model.loading;

public class LocationGroupSection extends AbstractFetchedSection {

    private int positionIndex = 0;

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
        return "Locations";
    }

    @Override
    public void setSectionIndex(int index) {
        this.positionIndex = index;
    }

    @Override
    public int compareTo(AbstractFetchedSection another) {
        return 0;
    }
}

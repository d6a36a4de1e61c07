/*
 * Base for the header of one group in a sectioned list, giving each subclass a title, a position
 * index and an extra string. Equality and hashing use only the title, ignoring case and treating
 * null like empty, so sections of different subclasses with the same title are equal.
 */
package com.quadalix.seltania.model.loading;

import android.text.TextUtils;

public abstract class AbstractFetchedSection implements Comparable<AbstractFetchedSection> {

    public abstract String getGroupExtra();

    public abstract int getSectionIndex();

    public abstract String getSectionTitle();

    public abstract void setSectionIndex(int index);

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (this == o) return true;
        if (!(o instanceof AbstractFetchedSection)) return false;

        AbstractFetchedSection that = (AbstractFetchedSection) o;

        // Null and empty titles count as the same, so two untitled sections are equal. A section
        // titled "Work" at index 2 equals one titled "WORK" at index 5.
        if ((TextUtils.isEmpty(getSectionTitle())) && (TextUtils.isEmpty(that.getSectionTitle())))
            return true;

        if ((TextUtils.isEmpty(getSectionTitle())) && (!TextUtils.isEmpty(that.getSectionTitle())))
            return false;

        if ((!TextUtils.isEmpty(getSectionTitle())) && (TextUtils.isEmpty(that.getSectionTitle())))
            return false;

        if (getSectionTitle().equalsIgnoreCase(that.getSectionTitle())) return true;

        return false;
    }

    /**
     * The hash folds the case of each character the way equalsIgnoreCase does. Empty and null
     * titles share one hash.
     */
    @Override
    public int hashCode() {
        String title = getSectionTitle();
        if (TextUtils.isEmpty(title)) return 0;
        int h = 0;
        for (int i = 0; i < title.length(); i++)
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(title.charAt(i)));
        return h & 0xfffffff;
    }

    @Override
    public String toString() {
        // Gives "Work (2)" for a section titled Work at index 2.
        return getSectionTitle() + " (" + getSectionIndex() + ")";
    }
}

/*
 * Represents a list section keyed by a time zone string; it carries a title and a position index,
 * and compares so that sections with a title come before sections without one.
 */
package com.quadalix.seltania.model.loading;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class TimeZoneSection extends AbstractFetchedSection {

    /**
     * Stays 0 until setSectionIndex is called, so the index is only meaningful after the owner
     * assigns positions.
     */
    private int positionIndex;
    private String titleString;

    public TimeZoneSection(String tz) {
        this.titleString = tz;
    }

    @Override
    public int getSectionIndex() {
        return positionIndex;
    }

    @Override
    public String getSectionTitle() {
        // A null or empty time zone both give "", so callers never receive null from this getter.
        return TextUtils.isEmpty(titleString) ? "" : titleString;
    }

    @Override
    public void setSectionIndex(int sectionIndex) {
        positionIndex = sectionIndex;
    }

    @Override
    public String getGroupExtra() {
        return "";
    }

    @Override
    public int compareTo(@NonNull AbstractFetchedSection o) {
        // Sections without a time zone title sort after titled ones
        if (TextUtils.isEmpty(titleString) && !TextUtils.isEmpty(o.getSectionTitle())) return 1;
        if (!TextUtils.isEmpty(titleString) && TextUtils.isEmpty(o.getSectionTitle())) return -1;

        // Two titled or two untitled sections compare as 0, so this comparison leaves their
        // relative order to whatever sort calls it.
        return 0;
    }
}

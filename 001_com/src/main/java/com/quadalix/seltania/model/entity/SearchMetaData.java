/*
 * Holds the options of one task search: a query string, a smart-search list UID, a date range and
 * an exclude-scheduled flag. It records in valueChanged whether a setter altered any of them. The
 * scope-this-list and soundex getters and setters read and write the application settings instead
 * of fields, so every instance shares those two values. Setters flag a change only when the value
 * really differs, treating null and empty text as equal and comparing text without regard to case.
 * Callers read isValueChanged and clear it with resetValueChangeDetection, and Parceler copies the
 * object through its getters and setters.
 */
package com.quadalix.seltania.model.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quadalix.seltania.A2DOApplication;

import java.io.Serializable;

import org.parceler.Parcel;
import org.parceler.Transient;

@Parcel(Parcel.Serialization.BEAN)
public class SearchMetaData implements Serializable {
    public static final transient long serialVersionUID = 1L;

    public boolean excludeScheduledTasks;
    public String searchString;
    public long dateFrom;
    public long dateTo;
    public String smartSearchListUID;
    /**
     * Only clearAll and copyValuesFrom touch this field; the getter and setter use the application
     * setting instead.
     */
    public boolean searchScopeThisListOnly;


    // Transient, As we don't want to serialize this or send this around.
    @Transient
    private transient boolean valueChanged;

    /**
     * Assigns fields directly, bypassing the setters, so afterwards valueChanged is false and the
     * application-wide scope and soundex settings are left as they were.
     */
    public void clearAll() {
        this.searchScopeThisListOnly = false;
        this.excludeScheduledTasks = false;
        this.searchString = "";
        this.smartSearchListUID = "";
        this.dateFrom = 0;
        this.dateTo = 0;
        valueChanged = false;
    }

    /**
     * Copies by plain assignment, so valueChanged is not raised. Soundex is not copied, and scope
     * copies the other object's field rather than the shared setting. A null argument throws
     * NullPointerException.
     */
    public void copyValuesFrom(SearchMetaData aSearchOptions) {
        this.excludeScheduledTasks = aSearchOptions.excludeScheduledTasks;
        this.searchString = aSearchOptions.searchString;
        this.smartSearchListUID = aSearchOptions.smartSearchListUID;
        this.dateFrom = aSearchOptions.dateFrom;
        this.dateTo = aSearchOptions.dateTo;
        this.searchScopeThisListOnly = aSearchOptions.searchScopeThisListOnly;
    }

    /**
     * Takes the query, list UID, date range and exclude flag from the task list's smart-search
     * settings without raising valueChanged; scope keeps its current value.
     */
    public void copyValuesFromList(TaskList aTaskList) {
        this.excludeScheduledTasks = aTaskList.isSmartRangeExcludesScheduled();
        this.searchString = aTaskList.getSmartSearch();
        this.smartSearchListUID = aTaskList.getSmartSearchCalUID();
        this.dateFrom = aTaskList.getSmartRangeFrom();
        this.dateTo = aTaskList.getSmartRangeTo();
    }

    /**
     * The text fields match when both sides are empty (null or "") or hold the same text. Soundex
     * is read from the application-wide setting, so it always matches between two
     * instances.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof SearchMetaData) {
            SearchMetaData loOptions = (SearchMetaData) obj;

            boolean lbSearch = false;
            boolean lbSmartList = false;
            boolean lbDateFrom = false;
            boolean lbDateTo = false;
            boolean lbSoundex = false;

            // Unlike setSearchString, this comparison is case-sensitive. With "Milk" stored,
            // setSearchString("milk") is ignored, yet equals against an object holding "milk"
            // returns false.
            if (TextUtils.isEmpty(loOptions.getSearchString()) && TextUtils.isEmpty(getSearchString()))
                lbSearch = true;
            else if (!TextUtils.isEmpty(loOptions.getSearchString()) && !TextUtils.isEmpty(getSearchString()))
                if (loOptions.getSearchString().equals(getSearchString()))
                    lbSearch = true;

            if (TextUtils.isEmpty(loOptions.getSmartSearchListUID()) && TextUtils.isEmpty(getSmartSearchListUID()))
                lbSmartList = true;
            else if (!TextUtils.isEmpty(loOptions.getSmartSearchListUID()) && !TextUtils.isEmpty(getSmartSearchListUID()))
                if (loOptions.getSmartSearchListUID().equals(getSmartSearchListUID()))
                    lbSmartList = true;

            // Dates must match exactly. excludeScheduledTasks and the scope flag are not compared,
            // so objects that differ only there are equal.
            if (loOptions.getDateFrom() == getDateFrom())
                lbDateFrom = true;
            if (loOptions.getDateTo() == getDateTo())
                lbDateTo = true;

            if (loOptions.isSoundexON() == isSoundexON())
                lbSoundex = true;

            return lbDateFrom && lbDateTo && lbSmartList && lbSearch && lbSoundex;
        }

        return false;
    }

    public long getDateFrom() {
        return this.dateFrom;
    }

    public long getDateTo() {
        return this.dateTo;
    }

    public String getGroupsSearchPortion() {
        return TaskList.extractSearchQueryForGroupsFromSearchString(getSearchString(), null, null);
    }

    public String getLocationsSearchPortion() {
        return TaskList.extractSearchQueryForTagOrLocation("locations:", getSearchString(), null, null);
    }

    public String getPresetSearchPortion() {
        return TaskList.extractTypeSearchQuery(getSearchString(), null, null);
    }

    @NonNull
    public String getSearchString() {
        // Null and empty both come back as "", so callers can call string methods on the result
        // without a check.
        return TextUtils.isEmpty(searchString) ? "" : searchString;
    }

    public String getSmartSearchListUID() {
        return smartSearchListUID;
    }

    public String getTagsSearchPortion() {
        return TaskList.extractSearchQueryForTagOrLocation("tags:", getSearchString(), null, null);
    }

    public String getUserEnteredSearchPortion() {
        return TaskList.extractUserEnteredSearchQueryFromString(getSearchString());
    }

    @Override
    public int hashCode() {
        // Equal objects always have the same getSearchString value, since equals requires matching
        // text or both empty, so hashing only that keeps the equals contract.
        return getSearchString().hashCode();
    }

    public boolean isExcludeScheduledTasks() {
        return excludeScheduledTasks;
    }

    public boolean isSearchScopeThisListOnly() {
        return A2DOApplication.getSettings().isSearchScopeThisListOnly();
    }

    public boolean isSoundexON() {
        return A2DOApplication.getSettings().isUseSoundexSearch();
    }

    public boolean isValueChanged() {
        return valueChanged;
    }

    /**
     * Lets a caller start a fresh round of change detection after acting on the current values;
     * clearAll does the same.
     */
    public void resetValueChangeDetection() {
        valueChanged = false;
    }

    public void setDateFrom(long aDate) {
        if (dateFrom != aDate) {
            dateFrom = aDate;
            valueChanged = true;
        }
    }

    public void setDateTo(long aDate) {
        if (dateTo != aDate) {
            dateTo = aDate;
            valueChanged = true;
        }
    }

    public void setExcludeScheduledTasks(boolean excludeScheduledTasks) {
        if (this.excludeScheduledTasks != excludeScheduledTasks) {
            this.excludeScheduledTasks = excludeScheduledTasks;
            valueChanged = true;
        }
    }

    public void setSearchScopeThisListOnly(boolean searchScopeThisListOnly) {
        // Compares with the shared setting, not the field, and writing it changes the value that
        // every instance's getter returns.
        if (A2DOApplication.getSettings().isSearchScopeThisListOnly() != searchScopeThisListOnly) {
            A2DOApplication.getSettings().setSearchScopeThisListOnly(searchScopeThisListOnly);
            valueChanged = true;
        }
    }

    public void setSearchString(String aString) {
        // For example, with searchString null, setSearchString("") returns without flagging a
        // change, and so does replacing "Milk" with "MILK". A case-only edit is therefore never
        // stored.
        if (TextUtils.isEmpty(aString) && TextUtils.isEmpty(searchString))
            return;

        if (!TextUtils.isEmpty(aString) && !TextUtils.isEmpty(searchString))
            if (aString.equalsIgnoreCase(searchString))
                return;

        searchString = aString;
        valueChanged = true;
    }

    public void setSmartSearchListUID(String smartSearchListUID) {
        // Same rules as setSearchString: empty and null count as equal, and a UID that differs
        // only in case is ignored.
        if (TextUtils.isEmpty(smartSearchListUID) && TextUtils.isEmpty(this.smartSearchListUID))
            return;

        if (!TextUtils.isEmpty(smartSearchListUID) && !TextUtils.isEmpty(this.smartSearchListUID))
            if (smartSearchListUID.equalsIgnoreCase(this.smartSearchListUID))
                return;

        this.smartSearchListUID = smartSearchListUID;
        valueChanged = true;
    }

    public void setSoundexON(boolean aValue) {
        // Writes the application-wide soundex setting, so the change shows in every
        // SearchMetaData, not only this one.
        if (A2DOApplication.getSettings().isUseSoundexSearch() != aValue) {
            A2DOApplication.getSettings().setUseSoundexSearch(aValue);
            valueChanged = true;
        }
    }

    @Override
    public String toString() {
        return "[SEARCH OPTIONS: " + getSearchString() +
                " (List: " + getSmartSearchListUID() + ", From: " + getDateFrom() +
                ", To: " + getDateTo() +
                ", Exclude: " + isExcludeScheduledTasks() +
                ", Soundex: " + isSoundexON() +
                ")]";
    }

    /**
     * Joins the non-empty parts, each trimmed, with single spaces in the order user text, tags,
     * type, location, groups. For example, ("milk ", "tags:home", null, "", null) gives "milk
     * tags:home".
     */
    public void buildSearchStringFromUserEntered(String aUserString, String aTagString, String aTypeString, String aLocationString, String aGroupString) {
        StringBuilder sb = new StringBuilder();

        boolean addAnd = false;

        if (!TextUtils.isEmpty(aUserString)) {
            sb.append(aUserString.trim());
            addAnd = true;
        }

        if (!TextUtils.isEmpty(aTagString)) {
            if (addAnd)
                sb.append(" ");

            sb.append(aTagString.trim());
            addAnd = true;
        }

        if (!TextUtils.isEmpty(aTypeString)) {
            if (addAnd)
                sb.append(" ");

            sb.append(aTypeString.trim());
            addAnd = true;
        }

        if (!TextUtils.isEmpty(aLocationString)) {
            if (addAnd)
                sb.append(" ");

            sb.append(aLocationString.trim());
            addAnd = true;
        }

        if (!TextUtils.isEmpty(aGroupString)) {
            if (addAnd)
                sb.append(" ");

            sb.append(aGroupString.trim());
        }

        // A date filter marker in the current query, matched without regard to case, is carried
        // over to the new one in upper case, and " or" is checked before " and". For example, a
        // current "x or {datefilter}" with user text "milk" gives "milk OR {datefilter}".
        String loDateFilter = "";
        if (getSearchString().toLowerCase().contains(" or {datefilter}"))
            loDateFilter = " OR {datefilter}";
        else {
            if (getSearchString().toLowerCase().contains(" and {datefilter}"))
                loDateFilter = " AND {datefilter}";
        }

        // The marker is appended after trimming, so with every part empty the result is " OR
        // {datefilter}" with its leading space. Going through setSearchString means valueChanged
        // is set only when the text differs ignoring case.
        if (loDateFilter.length() > 0)
            setSearchString(sb.toString().trim() + loDateFilter);
        else
            setSearchString(sb.toString().trim());
    }
}

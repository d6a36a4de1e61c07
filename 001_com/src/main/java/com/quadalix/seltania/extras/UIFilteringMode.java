/*
 * Holds a serializable set of task-list display choices: which kinds of tasks to show, which key
 * and direction to sort by, and an optional search text. Callers write the choices through setters
 * and read them back through getters; nothing here applies them to any tasks. A new instance hides
 * done, starred, undated, subtask and overdue items and sorts by CALENDAR in ascending order.
 */
package com.quadalix.seltania.extras;

import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.SortingOrder;

import java.io.Serializable;

public class UIFilteringMode implements Serializable {

    private boolean showDone;
    private boolean showStarred;
    private boolean showNoDate;
    private boolean showSubtasks;
    private boolean showOverdue;

    private SortBy sortBy;
    private SortingOrder sortingOrder;

    /**
     * The constructor never sets this, so it stays null until setSearchText is called; readers
     * must treat null as no search text.
     */
    private String searchText;

    /**
     * Starts with every show flag off, which means a filter built from these defaults hides each
     * of those kinds of task until a setter turns it on.
     */
    public UIFilteringMode() {
        showDone = false;
        showStarred = false;
        showNoDate = false;
        showSubtasks = false;
        showOverdue = false;
        sortBy = SortBy.CALENDAR;
        sortingOrder = SortingOrder.ASC;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSortBy (SortBy sortBy) {
        this.sortBy = sortBy;
    }

    public void setSortingOrder (SortingOrder sortingOrder) {
        this.sortingOrder = sortingOrder;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setShowDone (boolean showDone) {
        this.showDone = showDone;
    }

    public void setShowNoDate(boolean showNoDate) {
        this.showNoDate = showNoDate;
    }

    public boolean isShowDone () {
        return showDone;
    }

    public void setShowStarred (boolean showStarred) {
        this.showStarred = showStarred;
    }

    public boolean isShowNoDate() {
        return showNoDate;
    }

    public void setShowOverdue(boolean showOverdue) {
        this.showOverdue = showOverdue;
    }

    public boolean isShowStarred () {
        return showStarred;
    }

    public SortBy getSortBy() {
        return sortBy;
    }

    public void setShowSubtasks(boolean showSubtasks) {
        this.showSubtasks = showSubtasks;
    }

    public SortingOrder getSortingOrder() {
        return sortingOrder;
    }

    public boolean isShowOverdue() {
        return showOverdue;
    }

    public boolean isShowSubtasks() {
        return showSubtasks;
    }
}

package com.quadalix.seltania.v2.screens.tasks.calendar;

import com.quadalix.seltania.model.entity.SearchMetaData;

import org.joda.time.LocalDate;

/**
 * Receives what the user does in a month calendar: the calendar sheet on phones, the right panel's
 * two calendars on tablets.
 */
public interface DragSelectionCalendarListener {
    /**
     * The sheet's close control was tapped.
     */
    void onCalendarSheetClosed();

    /**
     * Another month is shown, so the days that have tasks must be marked again.
     */
    void onCalendarChanged();

    /**
     * A day or a day range was picked (dateFrom and dateTo set) or the selection was cleared
     * (both unset).
     */
    void applySearchMetaData(SearchMetaData searchMetaData);

    /**
     * "Create new task" was chosen on a long-pressed day.
     */
    void onDueDatePicked(LocalDate pickedDate);
}

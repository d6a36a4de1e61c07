package com.seltania.vcalendar;

import org.joda.time.LocalDate;

public interface IDragSelectionCalendarController {

    /**
     * Fires at most once per press, after 1000 ms without moving. x and y are the initial touch
     * point.
     */
    void onDayLongPress(DragSelectionCalendarView sView, LocalDate date, float x, float y);

    /**
     * Notification that a day has been selected.
     * @param sView The view associated with this listener.
     * @param day The day that has been selected.
     */
    void onDaySelected(DragSelectionCalendarView sView, LocalDate day);

    /**
     * Notification that a day range has been selected.
     * @param sView The view associated with this listener.
     * @param startDate The date that has been selected as a range start.
     * @param endDate The date that has been selected as a range end.
     */
    void onDayRangeSelected(DragSelectionCalendarView sView, LocalDate startDate, LocalDate endDate);

    /**
     * Called after the month-change fade-in ends.
     */
    void onMonthChanged();

    void onSelectionCleared();

    /**
     * Used as week_start. Without a controller the view uses 1.
     */
    int getFirstDayOfWeek();

    void onDismiss();
}

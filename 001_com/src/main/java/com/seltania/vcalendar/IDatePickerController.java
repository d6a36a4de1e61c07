package com.seltania.vcalendar;

import org.joda.time.LocalDate;

public interface IDatePickerController {

    /**
     * Notification that a day has been selected with this date.
     * @param day The day that has been selected.
     */
    void onDateSelected(LocalDate day);

    /**
     * Inclusive year bounds. Position 0 is January of getMinYear.
     */
    int getMinYear();
    int getMaxYear();
    int getStartOfWeek();
}

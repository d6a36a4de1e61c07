package com.seltania.vcalendar;

import androidx.annotation.Nullable;

import java.io.Serializable;

import org.joda.time.LocalDate;

/**
 * The <code>SelectedDays</code> class represents a selection of date(s) by a user.<br>
 * A selection is composed of a <b>begin</b> date and a <b>end</b> date.<br>
 * If the <b>begin</b> date and <b>end</b> date are equals it means that only one date has been selected.
 */
class SelectedDays implements Serializable {

    private static final long serialVersionUID = 3942549765282708376L;
    private LocalDate startDate;
    private LocalDate endDate;

    SelectedDays() {
    }

    @Nullable
    public LocalDate getStartDate() {
        return startDate;
    }

    /**
     * Set the start date of a selection
     */
    public void setStartDate(LocalDate begin) {
        startDate = begin;
    }

    /**
     * Set the end date of a selection
     */
    public void setEndDate(LocalDate end) {
        endDate = end;
    }

    /**
     * Endpoints are stored as given, with no ordering check.
     */
    public SelectedDays(LocalDate start, LocalDate end) {
        startDate = start;
        endDate = end;
    }

    /**
     * Indicate if a Date is selected
     */
    public boolean isSelected(LocalDate day) {
        // An incomplete selection matches nothing.
        if (startDate == null || endDate == null)
            return false;
        // Endpoints match by year and day of year, and inner days by ordering. If start is after
        // end, only the two endpoints match.
        return ((day.getYear() == startDate.getYear() && day.getDayOfYear() == startDate.getDayOfYear())
                ||  (day.getYear() == endDate.getYear() && day.getDayOfYear() == endDate.getDayOfYear())
                || (day.isAfter(startDate) && day.isBefore(endDate)));
    }

    @Nullable
    public LocalDate getEndDate() {
        return endDate;
    }
}

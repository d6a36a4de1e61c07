package com.quadalix.seltania.model.types;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * RFC 5545 FREQ names; ICAL_NO_RECURRENCE is the empty string and stands for no FREQ.
 */
@StringDef({ICalRecurrenceType.ICAL_NO_RECURRENCE, ICalRecurrenceType.ICAL_DAILY_RECURRENCE, ICalRecurrenceType.ICAL_WEEKLY_RECURRENCE, ICalRecurrenceType.ICAL_MONTHLY_RECURRENCE, ICalRecurrenceType.ICAL_YEARLY_RECURRENCE, ICalRecurrenceType.ICAL_MINUTELY_RECURRENCE, ICalRecurrenceType.ICAL_SECONDLY_RECURRENCE, ICalRecurrenceType.ICAL_HOURLY_RECURRENCE})
@Retention(RetentionPolicy.SOURCE)
public @interface ICalRecurrenceType {
    String ICAL_NO_RECURRENCE = "";
    String ICAL_DAILY_RECURRENCE = "DAILY";
    String ICAL_WEEKLY_RECURRENCE = "WEEKLY";
    String ICAL_MONTHLY_RECURRENCE = "MONTHLY";
    String ICAL_YEARLY_RECURRENCE = "YEARLY";
    String ICAL_MINUTELY_RECURRENCE = "MINUTELY";
    String ICAL_SECONDLY_RECURRENCE = "SECONDLY";
    String ICAL_HOURLY_RECURRENCE = "HOURLY";
}

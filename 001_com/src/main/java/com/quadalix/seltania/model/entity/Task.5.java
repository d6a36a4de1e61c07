/*
 * Task is a persisted, syncable entity, and this class section turns one of its dates, or its
 * duration, into display text. The formatting method first picks a time zone and builds a cache
 * key from the date type, the format type and that zone's ID. On a cache miss it reads the
 * timestamp that matches the date type and, for floating-time tasks, re-bases it into another
 * zone. It then branches on the format type to build relative, countdown or calendar text, and may
 * append a time of day. Non-null results are stored in the per-instance map; countdown text and
 * the empty fallback are never stored.
 */
package com.quadalix.seltania.model.entity;

import android.text.TextUtils;
import com.quadalix.SORM.CustomInflatable;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.converter.TaskParcelConverter;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.v2.utils.TimeUtils;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import org.joda.time.LocalTime;
import org.parceler.Parcel;
import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

/**
 * The entity annotation maps the class to the TASKS table, and the Parcel annotation routes
 * Android parcelling through TaskParcelConverter rather than field-by-field copying.
 */
@Entity(table = "TASKS", inheritance = true, fulltextSupport = true, requiresIncrementalSaveOnly = true)
@Parcel(converter = TaskParcelConverter.class)
public class Task extends AbstractSyncableObject implements Serializable, CustomInflatable {

    /**
     * Formatted strings cached per instance, keyed by date type, format type and zone ID. The
     * field is transient, so Java serialization skips it, and a deserialized Task has it null
     * because field initializers do not run then. For that reason both the cache lookup and the
     * cache store check for null, and caching simply turns off for that instance.
     */
    private transient HashMap<String, String> hashMapFormattedDates = new HashMap<>();

    /**
     * The method never returns null: a missing result becomes an empty string at the end.
     * dateAsTimestamp is read only for CUSTOM and CUSTOM_WITH_TIME. ignoreFloatingTZ only affects
     * fixedWithFloating, which chooses between the zone from TimeUtils.b() and the task's dynamic
     * zone.
     */
    public String getFormattedStringToDisplay(DateType dateType, DateFormatType dateFormatType, long dateAsTimestamp, boolean ignoreFloatingTZ) {
        boolean useFloatingTime = shouldUseFloatingTime();
        boolean hasTZ = true;
        long dtInMillis = 0;
        // dueTime stays at Joda's 00:00 unless hasTZ is true, in which case it is read from the
        // timestamp. Only the countdown path uses it.
        LocalTime dueTime = new LocalTime(0, 0);
        String strOut = null;
        boolean isStartDate = false;

        // fixedWithFloating is true only when the task does not use floating time and the caller
        // did not ask to ignore it. For example, useFloatingTime false with ignoreFloatingTZ false
        // gives true, and so the zone from TimeUtils.b().
        boolean fixedWithFloating = !useFloatingTime && !ignoreFloatingTZ;
        TimeZone tzToUse = fixedWithFloating ? TimeUtils.b() : getDynTimeZone();

        // The key is a plain concatenation, for example DUE_DATE followed by DESCRIPTIVE followed
        // by the zone ID. It is built before the zone can change for date-only due and start
        // dates, so the key keeps the first zone choice.
        String neededDate = dateType.name() +
                dateFormatType.name() +
                tzToUse.getID();

        boolean formattedDateAvailable = hashMapFormattedDates != null && hashMapFormattedDates.containsKey(neededDate);
        if (formattedDateAvailable)
            return hashMapFormattedDates.get(neededDate);

        // DURATION skips all timestamp work and falls through to the else branch near the end,
        // which formats getTaskDuration() instead.
        if (dateType != DateType.DURATION) {
            if ((dateType == DateType.CUSTOM) || (dateType == DateType.CUSTOM_WITH_TIME)) {
                dtInMillis = dateAsTimestamp;
                // CUSTOM carries a date only; CUSTOM_WITH_TIME keeps hasTZ true, so a time of day
                // can be read and appended.
                hasTZ = dateType == DateType.CUSTOM_WITH_TIME;
            } else if (dateType == DateType.DUE_DATE) {
                // A due date counts as timed only when the task has a due time. The timestamp
                // comes from the combined due date and time accessor.
                hasTZ = hasDueTime();
                dtInMillis = getDueDateWithDueTime();
            } else if (dateType == DateType.START_DATE) {
                hasTZ = hasStartTime();
                dtInMillis = getStartDate();
                // isStartDate only selects the no-start-date text over the no-due-date text when
                // the timestamp is rejected by TimeUtils.n.
                isStartDate = true;
            } else if (dateType == DateType.DUE_DATE_WITH_DURATION) {
                dtInMillis = getDueDateWithDuration();
            } else if (dateType == DateType.PROJECT_DUE_DATE) {
                // A project due date is the earliest due date among the project and its subtasks,
                // always treated as date-only.
                dtInMillis = getEarliestDueDateForProjectOrItsSubTask();
                hasTZ = false;
            } else if (dateType == DateType.PROJECT_START_DATE) {
                // Unlike the project due date, the project start date leaves hasTZ at its default
                // of true, so its time can be shown.
                dtInMillis = getStartDateForProjectTask();
                isStartDate = true;
            } else if (dateType == DateType.COMPLETION_DATE) {
                // Completion, creation and last-modified dates keep hasTZ true and are formatted
                // with their time where the format allows it.
                dtInMillis = getCompletionDate();
            } else if (dateType == DateType.CREATION_DATE) {
                dtInMillis = getCreationDate();
            } else if (dateType == DateType.LAST_MODIFIED_DATE) {
                dtInMillis = getLastModified();
            } else if (dateType == DateType.RECURRENCE_END_DATE) {
                // Recurrence end dates are date-only, so no time is appended.
                dtInMillis = getRecurrenceEndDate();
                hasTZ = false;
            } else {
                // Any other date type gets this fixed constant timestamp and no time.
                dtInMillis = 6406192800000L;
                hasTZ = false;
            }

            if (hasTZ) {
                // The zone expression repeats the one used to build the key, so for timed dates
                // dueTime is read in the same zone the key names.
                dueTime = TimeUtils.h(dtInMillis, fixedWithFloating ? TimeUtils.b() : getDynTimeZone());
            } else if (dateType == DateType.DUE_DATE || dateType == DateType.START_DATE) {
                tzToUse = getDynTimeZone();
            }

            // This re-basing runs whether or not the date has a time. It reads from tzToUse as it
            // stands after the switch above, and afterwards every later step formats in the zone
            // from TimeUtils.b().
            if (useFloatingTime) {
                // This timestamp is not absolute, we need to re-generate it from it's floating version
                // i.e. Generate the date in its floating timezone, then go back to reality

                TimeZone defaultTimezone = TimeUtils.b();
                LocalDateTime floatingDateTime = ZonedDateTime.a(Instant.i(dtInMillis), ZoneId.a(tzToUse.getID())).d();
                // The value returned by b() is multiplied by 1000 to give the new dtInMillis.
                dtInMillis = floatingDateTime.a(ZoneId.a(defaultTimezone.getID())).b() * 1000L;
                tzToUse = defaultTimezone;
            }

            // When TimeUtils.n accepts the timestamp, descriptive formats show a no-start-date or
            // no-due-date text and all other formats show an empty string. That empty string is
            // non-null, so it is cached.
            if (TimeUtils.n(dtInMillis)) {
                if ((dateFormatType == DateFormatType.DESCRIPTIVE || dateFormatType == DateFormatType.DESCRIPTIVE_COUNTDOWN)) {
                    String noDateString = isStartDate ? A2DOApplication.J().getResources().getString(R.string.no_start_date) : A2DOApplication.J().getResources().getString(R.string.no_due_date);
                    strOut = noDateString;
                } else {
                    strOut = "";
                }
            } else if (dateType == DateType.COMPLETION_DATE) {
                if (dateFormatType == DateFormatType.SHORT || dateFormatType == DateFormatType.SHORT_NO_TIME) {
                    // The two-digit year, written with a literal apostrophe in front (''yy in the
                    // pattern), is added only when TimeUtils.k returns false for this timestamp
                    // and zone.
                    if (!TimeUtils.k(dtInMillis, tzToUse)) {
                        strOut = TimeUtils.a(tzToUse, dtInMillis, "dd MMM ''yy");
                    } else {
                        strOut = TimeUtils.a(tzToUse, dtInMillis, "dd MMM");
                    }
                } else {
                    if (!TimeUtils.k(dtInMillis, tzToUse)) {
                        strOut = TimeUtils.a(tzToUse, dtInMillis, "dd MMM ''yy " + (A2DOApplication.N() ? "HH:mm" : "h:mm a"));
                    } else {
                        strOut = TimeUtils.a(tzToUse, dtInMillis, "dd MMM " + (A2DOApplication.N() ? "HH:mm" : "h:mm a"));
                    }
                }
            } else {
                long midnightDateTimeOfTimeStampToDisplay = TimeUtils.f(dtInMillis, tzToUse);
                long midnightDateTimeOfNow = TimeUtils.g(tzToUse);

                long diffInDays = TimeUtils.c(midnightDateTimeOfTimeStampToDisplay,
                        midnightDateTimeOfNow,
                        tzToUse);

                // isPastDate compares the two day values directly, apart from diffInDays. The
                // yesterday, overdue and days-ago branches below rely on it for direction, while
                // diffInDays supplies the count.
                boolean isPastDate = midnightDateTimeOfTimeStampToDisplay < midnightDateTimeOfNow;
                // addTime starts from hasTZ. Descriptive formats and past FRIENDLY or DESCRIPTIVE
                // texts turn it off, so date-only values never get a time suffix.
                boolean addTime = hasTZ;

                if ((dateFormatType == DateFormatType.DESCRIPTIVE ||
                        dateFormatType == DateFormatType.DESCRIPTIVE_COUNTDOWN))
                    addTime = false;

                // The countdown path builds its own text and returns early, so nothing after it,
                // including caching and the time suffix, applies to it.
                if (dateFormatType == DateFormatType.DESCRIPTIVE_COUNTDOWN) {
                    this.isDynTaskOverdue(false);
                    boolean isOverdue = true;
                    // A negative difference means the moment has not been reached yet, so the item
                    // is not overdue. The sign is dropped below so all later arithmetic works on a
                    // magnitude.
                    long absoluteDiffInMillis = TimeUtils.f() - TimeUtils.c(midnightDateTimeOfTimeStampToDisplay, dueTime, tzToUse);

                    boolean hasTimeOfDay = dueTime.F() != 0 || dueTime.L() != 0;
                    // This case covers a day difference of zero with neither dueTime field set,
                    // which includes every date-only value, since dueTime keeps its 00:00 default
                    // then.
                    boolean isDueTodayAndNoDueTime = diffInDays == 0 && !hasTimeOfDay;

                    if (absoluteDiffInMillis < 0 || isDueTodayAndNoDueTime) {
                        isOverdue = false;

                        if (isDueTodayAndNoDueTime) {
                            // Example: a difference of 30,000,000 becomes 86,400,000 − 30,000,000
                            // = 56,400,000. Because hasTimeOfDay is false, the day-based branch
                            // below is still taken, finalDiff becomes 0, and the text ends up as
                            // today or due today.
                            absoluteDiffInMillis = (1000L * 60 * 60 * 24) - absoluteDiffInMillis;
                        } else {
                            absoluteDiffInMillis = -1 * absoluteDiffInMillis;
                        }
                    }

                    int finalDiff = 0;
                    float absoluteDiffInHours = 0;

                    boolean isAbsoluteDiffInHours = false;
                    boolean isAbsoluteDiffInMin = false;
                    // Countdown shown as hours and minutes together
                    boolean isDiffInHoursAndMins = false;
                    // Countdown shown as the name of the weekday
                    boolean isDiffOnWeekday = false;

                    // Whole days are used when a full day or more remains, or when there is no
                    // time of day. Otherwise the gap is shown in hours and minutes.
                    if (absoluteDiffInMillis >= (1000L * 60 * 60 * 24) || !hasTimeOfDay) {
                        finalDiff = (int) diffInDays;

                        // Only a future date less than seven days away is named by its weekday.
                        // Later code replaces that name for finalDiff 0 and 1 with today and
                        // tomorrow, while overdue items keep the bare number.
                        if (diffInDays < 7 && !isOverdue) {
                            isDiffOnWeekday = true;
                            strOut = TimeUtils.a(tzToUse, dtInMillis, "EEEE");
                        } else {
                            strOut = finalDiff + "";
                        }
                    } else {
                        isAbsoluteDiffInHours = true;
                        // finalDiff truncates to whole hours, while absoluteDiffInHours keeps the
                        // fraction so the code can tell whether minutes remain.
                        finalDiff = (int) (absoluteDiffInMillis / (1000L * 60 * 60));

                        absoluteDiffInHours = (float) absoluteDiffInMillis / (1000L * 60 * 60);
                        // Under one hour, finalDiff is recomputed in minutes. For example,
                        // 1,500,000 ms gives 0 hours and then 25 minutes, and the text is "25".
                        isAbsoluteDiffInMin = finalDiff == 0;

                        if (isAbsoluteDiffInMin) {
                            finalDiff = (int) (absoluteDiffInMillis / (1000L * 60));
                            isAbsoluteDiffInHours = false;
                        }

                        // This float comparison detects leftover minutes. For example, 9,000,000
                        // ms gives finalDiff 2 and 2.5 hours, so full info is shown.
                        boolean showFullInfo = absoluteDiffInHours != finalDiff && !isAbsoluteDiffInMin;

                        if (showFullInfo) {
                            // Continuing the example, 150 minutes minus 2 × 60 gives 30, so the
                            // text is "2h 30m". For 2h 0m 30s the result is 0, and only "2" is
                            // kept.
                            int minsToShow = (int) (absoluteDiffInMillis / (1000L * 60)) - (finalDiff * 60);

                            if (minsToShow != 0) {
                                strOut = String.format(Locale.getDefault(), "%dh %dm", finalDiff, minsToShow);
                                isDiffInHoursAndMins = true;
                            } else {
                                strOut = finalDiff + "";
                            }
                        } else {
                            strOut = finalDiff + "";
                        }
                    }


                    // Overdue texts come in three units. CUSTOM_WITH_TIME uses the "ago" wording
                    // and every other type uses the "overdue by" wording.
                    if (isOverdue) {
                        if (isAbsoluteDiffInHours) {
                            // An exact single hour, where the truncated and fractional hours are
                            // both 1, uses the plural resource with quantity 1. A mixed value such
                            // as 1h 20m goes to the combined-text branch instead.
                            if (finalDiff == 1 && absoluteDiffInHours == 1.0F) {
                                strOut = A2DOApplication.J().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_x_hour_ago : R.plurals.v2_overdue_by_x_hour, 1, 1);
                            } else if (isDiffInHoursAndMins) {
                                strOut = A2DOApplication.J().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.x_ago : R.string.overdue_by_x, strOut);
                            } else {
                                strOut = A2DOApplication.J().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.x_hours_ago : R.string.overdue_by_x_hours, strOut);
                            }
                        } else if (isAbsoluteDiffInMin) {
                            if (finalDiff == 1) {
                                strOut = A2DOApplication.J().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_x_min_ago : R.plurals.v2_overdue_by_x_min, 1, 1);
                            } else if (finalDiff == 0) {
                                // Overdue by under a minute, for example 40,000 ms giving 0 hours
                                // and then 0 minutes, shows the just-now text whatever the date
                                // type.
                                strOut = A2DOApplication.J().getResources().getString(R.string.just_now);
                            } else {
                                strOut = A2DOApplication.J().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.x_min_ago : R.string.overdue_by_x_mins, strOut);
                            }
                        } else {
                            if (finalDiff == 1) {
                                strOut = A2DOApplication.J().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_x_day_ago : R.plurals.v2_overdue_by_x_day, 1, 1);
                            } else {
                                strOut = A2DOApplication.J().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.x_days_ago : R.string.overdue_by_x_days, strOut);
                            }
                        }
                    } else if (dateType == DateType.COMPLETION_DATE) {
                        if (isAbsoluteDiffInHours) {
                            if (finalDiff == 1 && absoluteDiffInHours == 1.0F) {
                                strOut = A2DOApplication.J().getResources().getQuantityString(R.plurals.v2_completed_x_hours_ago, 1, finalDiff);
                            } else {
                                if (isDiffInHoursAndMins) {
                                    strOut = A2DOApplication.J().getResources().getString(R.string.v2_completed_x_ago, strOut);
                                } else {
                                    strOut = A2DOApplication.J().getResources().getQuantityString(R.plurals.v2_completed_x_hours_ago, finalDiff, finalDiff);
                                }
                            }
                        } else if (isAbsoluteDiffInMin) {
                            if (finalDiff == 1) {
                                strOut = A2DOApplication.J().getResources().getQuantityString(R.plurals.v2_completed_x_min_ago, 1, finalDiff);
                            } else {
                                strOut = A2DOApplication.J().getResources().getQuantityString(R.plurals.v2_completed_x_min_ago, finalDiff, finalDiff);
                            }
                        } else {
                            if (finalDiff == 1) {
                                strOut = A2DOApplication.J().getResources().getQuantityString(R.plurals.v2_completed_x_days_ago, 1, finalDiff);
                            } else {
                                strOut = A2DOApplication.J().getResources().getQuantityString(R.plurals.v2_completed_x_days_ago, finalDiff, finalDiff);
                            }
                        }
                    } else {
                        // Upcoming texts: CUSTOM_WITH_TIME uses the "in …" wording and every other
                        // type uses the "due in …" wording.
                        if (isAbsoluteDiffInHours) {
                            if (finalDiff == 1 && absoluteDiffInHours == 1.0F) {
                                strOut = A2DOApplication.J().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_in_x_hours : R.plurals.v2_due_in_x_hours, 1, 1);
                            } else {
                                if (isDiffInHoursAndMins) {
                                    strOut = A2DOApplication.J().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.in_x : R.string.v2_due_in_x, strOut);
                                } else {
                                    strOut = A2DOApplication.J().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_in_x_hours : R.plurals.v2_due_in_x_hours, finalDiff, finalDiff);
                                }
                            }
                        } else if (isAbsoluteDiffInMin) {
                            // A zero-minute upcoming gap is not special-cased here; it goes to the
                            // plural resource with quantity 0.
                            if (finalDiff == 1) {
                                strOut = A2DOApplication.J().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_in_x_mins : R.plurals.v2_due_in_x_mins, 1, 1);
                            } else {
                                strOut = A2DOApplication.J().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_in_x_mins : R.plurals.v2_due_in_x_mins, finalDiff, finalDiff);
                            }
                        } else {
                            if (finalDiff == 1) {
                                // A finalDiff of 1 or 0 replaces the weekday name set earlier.
                                // From 2 to 6 the weekday is kept, and from 7 on the plural day
                                // count is used.
                                strOut = A2DOApplication.J().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.tomorrow : R.string.due_tomorrow);
                            } else if (finalDiff == 0) {
                                strOut = A2DOApplication.J().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.today : R.string.due_today);
                            } else {
                                if (isDiffOnWeekday) {
                                    strOut = A2DOApplication.J().getResources().getString(dateType == DateType.CUSTOM_WITH_TIME ? R.string.on_weekday : R.string.v2_due_on_x, strOut);
                                } else {
                                    strOut = A2DOApplication.J().getResources().getQuantityString(dateType == DateType.CUSTOM_WITH_TIME ? R.plurals.v2_in_x_days : R.plurals.v2_due_in_x_days, finalDiff, finalDiff);
                                }
                            }
                        }
                    }

                    // Countdown strings depend on the current time, so they are not cached
                    return strOut;
                } else if ((diffInDays == 0) && (dateFormatType != DateFormatType.LONG_EXACT_DATE)) {
                    // PROJECT_DUE_DATE gets the due-today wording here, but the tomorrow branch
                    // below does not list it, so it gets the plain tomorrow text there.
                    if ((dateType == DateType.DUE_DATE || dateType == DateType.DUE_DATE_WITH_DURATION || dateType == DateType.PROJECT_DUE_DATE) && dateFormatType == DateFormatType.DESCRIPTIVE) {
                        strOut = A2DOApplication.J().getResources().getString(R.string.due_today);
                    } else if ((dateType == DateType.START_DATE || dateType == DateType.PROJECT_START_DATE) && dateFormatType == DateFormatType.DESCRIPTIVE) {
                        strOut = A2DOApplication.J().getResources().getString(R.string.starts_today);
                    } else {
                        strOut = A2DOApplication.J().getResources().getString(R.string.today);
                    }
                } else if (!isPastDate && (diffInDays == 1) && (dateFormatType != DateFormatType.LONG_EXACT_DATE)) {
                    if ((dateType == DateType.DUE_DATE || dateType == DateType.DUE_DATE_WITH_DURATION) && dateFormatType == DateFormatType.DESCRIPTIVE) {
                        strOut = A2DOApplication.J().getResources().getString(R.string.due_tomorrow);
                    } else if ((dateType == DateType.START_DATE || dateType == DateType.PROJECT_START_DATE) && dateFormatType == DateFormatType.DESCRIPTIVE) {
                        strOut = A2DOApplication.J().getResources().getString(R.string.starts_tomorrow);
                    } else {
                        strOut = A2DOApplication.J().getResources().getString(R.string.tomorrow);
                    }
                } else if (isPastDate && (diffInDays == 1) && (dateFormatType != DateFormatType.LONG_EXACT_DATE)) {
                    // Yesterday has one wording for every date type and format except
                    // LONG_EXACT_DATE. addTime stays as it was, so a timed value still gets its
                    // time appended.
                    strOut = A2DOApplication.J().getResources().getString(R.string.yesterday);
                } else {
                    // Every date type other than the three due-date kinds, including CUSTOM and
                    // the start dates, gets the start wording. diffInDays is passed as a string
                    // into the resource's format pattern.
                    if (dateFormatType == DateFormatType.DESCRIPTIVE) {
                        if (!isPastDate) {
                            if ((dateType == DateType.DUE_DATE || dateType == DateType.DUE_DATE_WITH_DURATION || dateType == DateType.PROJECT_DUE_DATE))
                                strOut = String.format(A2DOApplication.J().getResources().getString(R.string.due_in_x_days), String.valueOf(diffInDays));
                            else
                                strOut = String.format(A2DOApplication.J().getResources().getString(R.string.starts_in_x_days), String.valueOf(diffInDays));
                        } else {

                            if ((dateType == DateType.DUE_DATE || dateType == DateType.DUE_DATE_WITH_DURATION || dateType == DateType.PROJECT_DUE_DATE))
                                strOut = String.format(A2DOApplication.J().getResources().getString(R.string.overdue_by_x_days), String.valueOf(diffInDays));
                            else
                                strOut = String.format(A2DOApplication.J().getResources().getString(R.string.started_x_days_ago), String.valueOf(diffInDays));

                            addTime = false;
                        }
                    } else if (dateFormatType == DateFormatType.FRIENDLY) {
                        // For FRIENDLY, 0 to 6 days ahead shows the weekday, more than 30 shows a
                        // calendar date, and 7 to 30 inclusive shows the "in x days" text. Past
                        // dates use "x days ago" without a time.
                        if (!isPastDate) {
                            if (diffInDays < 7) {
                                strOut = TimeUtils.a(tzToUse, dtInMillis, "EEEE");
                            } else if (diffInDays > 30) {
                                if (!TimeUtils.k(dtInMillis, tzToUse)) {
                                    strOut = TimeUtils.a(tzToUse, dtInMillis, "EEE dd MMM ''yy");
                                } else {
                                    strOut = TimeUtils.a(tzToUse, dtInMillis, "EEE dd MMM");
                                }
                            } else {
                                strOut = String.format(A2DOApplication.J().getResources().getString(R.string.in_x_days), String.valueOf(diffInDays));
                            }
                        } else {
                            strOut = String.format(A2DOApplication.J().getResources().getString(R.string.x_days_ago), String.valueOf(diffInDays));
                            addTime = false;
                        }
                    } else if (dateFormatType == DateFormatType.LONG) {
                        if (!TimeUtils.k(dtInMillis, tzToUse)) {
                            strOut = TimeUtils.a(tzToUse, dtInMillis, "EEE dd MMM ''yy");
                        } else {
                            strOut = TimeUtils.a(tzToUse, dtInMillis, "EEE dd MMM");
                        }
                    } else if (dateFormatType == DateFormatType.LONG_WITH_TIME || dateFormatType == DateFormatType.LONG_EXACT_DATE) {
                        if (!TimeUtils.k(dtInMillis, tzToUse)) {
                            strOut = TimeUtils.a(tzToUse, dtInMillis, "EEE, dd MMM ''yy");
                        } else {
                            strOut = TimeUtils.a(tzToUse, dtInMillis, "EEE, dd MMM");
                        }
                    } else if (dateFormatType == DateFormatType.SHORT || dateFormatType == DateFormatType.SHORT_NO_TIME) {
                        // A format type matched by none of these branches leaves strOut null; it
                        // then becomes an empty string and is not cached.
                        if (!TimeUtils.k(dtInMillis, tzToUse)) {
                            strOut = TimeUtils.a(tzToUse, dtInMillis, "dd MMM ''yy");
                        } else {
                            strOut = TimeUtils.a(tzToUse, dtInMillis, "dd MMM");
                        }
                    }
                }

                // SHORT_NO_TIME never gets a time even when addTime is true. The time is read
                // again here because tzToUse and dtInMillis may have changed after dueTime was
                // taken.
                if (addTime && (dateFormatType != DateFormatType.SHORT_NO_TIME)) {
                    LocalTime secondTime = TimeUtils.h(dtInMillis, tzToUse);

                    // Since && binds tighter than ||, the time is added when either field of
                    // secondTime is non-zero, or when fixedWithFloating holds and TimeUtils.i
                    // accepts the dynamic zone.
                    if (fixedWithFloating && TimeUtils.i(getDynTimeZone()) ||
                            secondTime.F() != 0 || secondTime.L() != 0) {
                        if (dateFormatType == DateFormatType.LONG_WITH_TIME || dateFormatType == DateFormatType.LONG_EXACT_DATE) {
                            strOut += " at " + TimeUtils.a(tzToUse, dtInMillis, A2DOApplication.N() ? "HH:mm" : "h:mm a");
                        } else {
                            strOut += ", " + TimeUtils.a(tzToUse, dtInMillis, A2DOApplication.N() ? "HH:mm" : "h:mm a");
                        }
                    }
                }
            }
        } else {
            // Duration
            dtInMillis = 6406192800000L;
            strOut = null;

            // Durations are compared in seconds, as the 60, 3600 and 86400 steps show. Zero or
            // negative values give the none text, which is cached.
            if (getTaskDuration() <= 0) {
                strOut = A2DOApplication.J().getResources().getString(R.string.none);
            } else {
                String unit = "";
                int duration = 0;

                // Exactly one minute, hour, day or week gets the singular long unit. SHORT uses
                // the abbreviated unit in every case.
                if (getTaskDuration() == 1 * 60) {
                    // 1 minute
                    if (dateFormatType == DateFormatType.SHORT) {
                        unit = A2DOApplication.J().getResources().getString(R.string.short_min);
                    } else {
                        unit = A2DOApplication.J().getResources().getString(R.string.long_min);
                    }
                    duration = 1;
                } else if (getTaskDuration() == 1 * 60 * 60) {
                    // 1 hour
                    if (dateFormatType == DateFormatType.SHORT) {
                        unit = A2DOApplication.J().getResources().getString(R.string.short_hour);
                    } else {
                        unit = A2DOApplication.J().getResources().getString(R.string.long_hour);
                    }
                    duration = 1;
                } else if (getTaskDuration() == 1 * 60 * 60 * 24) {
                    // 1 day
                    if (dateFormatType == DateFormatType.SHORT) {
                        unit = A2DOApplication.J().getResources().getString(R.string.short_day);
                    } else {
                        unit = A2DOApplication.J().getResources().getString(R.string.long_day);
                    }
                    duration = 1;
                } else if (getTaskDuration() == 1 * 60 * 60 * 24 * 7) {
                    // 1 week
                    if (dateFormatType == DateFormatType.SHORT) {
                        unit = A2DOApplication.J().getResources().getString(R.string.short_week);
                    } else {
                        unit = A2DOApplication.J().getResources().getString(R.string.long_week);
                    }
                    duration = 1;
                } else {
                    if (getTaskDuration() < 1 * 60 * 60) {
                        // In minutes
                        if (dateFormatType == DateFormatType.SHORT) {
                            unit = A2DOApplication.J().getResources().getString(R.string.short_min);
                        } else {
                            unit = A2DOApplication.J().getResources().getString(R.string.long_mins);
                        }
                        // Under an hour, integer division drops the seconds. For example, 150
                        // seconds gives "2" plus the minutes unit, and even 1 minute here uses the
                        // plural long unit.
                        duration = (int) (getTaskDuration() / 60);
                    } else if (getTaskDuration() < (1 * 60 * 60 * 24)) {
                        // Under a day, whole hours are preferred and anything else is shown in
                        // minutes. For example, 7200 gives 2 hours, while 5400 gives 90 minutes.
                        if (getTaskDuration() % 3600 == 0) {
                            // In hours
                            duration = (int) (getTaskDuration() / (60 * 60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.J().getResources().getString(R.string.short_hour);
                            } else {
                                if (duration == 1) {
                                    unit = A2DOApplication.J().getResources().getString(R.string.long_hour);
                                } else {
                                    unit = A2DOApplication.J().getResources().getString(R.string.long_hours);
                                }
                            }
                        } else {
                            // In mins
                            duration = (int) (getTaskDuration() / (60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.J().getResources().getString(R.string.short_min);
                            } else {
                                if (duration == 1) {
                                    unit = A2DOApplication.J().getResources().getString(R.string.long_min);
                                } else {
                                    unit = A2DOApplication.J().getResources().getString(R.string.long_mins);
                                }
                            }
                        }
                    } else if (getTaskDuration() < (1 * 60 * 60 * 24 * 7)) {
                        // Under a week the units are tried in the order days, hours, then minutes.
                        // For example, 172800 gives 2 days, and 90000 gives 25 hours because it is
                        // not a whole number of days.
                        if (getTaskDuration() % (60 * 60 * 24) == 0) {
                            // In days
                            duration = (int) (getTaskDuration() / (60 * 60 * 24));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.J().getResources().getString(R.string.short_day);
                            } else {
                                if (duration == 1) {
                                    unit = A2DOApplication.J().getResources().getString(R.string.long_day);
                                } else {
                                    unit = A2DOApplication.J().getResources().getString(R.string.long_days);
                                }
                            }
                        } else if (getTaskDuration() % (3600) == 0) {
                            // In hours
                            duration = (int) (getTaskDuration() / (60 * 60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.J().getResources().getString(R.string.short_hour);
                            } else {
                                if (duration == 1) {
                                    unit = A2DOApplication.J().getResources().getString(R.string.long_hour);
                                } else {
                                    unit = A2DOApplication.J().getResources().getString(R.string.long_hours);
                                }
                            }
                        } else {
                            // In mins
                            duration = (int) (getTaskDuration() / (60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.J().getResources().getString(R.string.short_min);
                            } else {
                                if (duration == 1) {
                                    unit = A2DOApplication.J().getResources().getString(R.string.long_min);
                                } else {
                                    unit = A2DOApplication.J().getResources().getString(R.string.long_mins);
                                }
                            }
                        }
                    } else if (getTaskDuration() > (1 * 60 * 60 * 24 * 7)) {
                        if (getTaskDuration() % (60 * 60 * 24 * 7) == 0) {
                            // In weeks
                            duration = (int) (getTaskDuration() / (60 * 60 * 24 * 7));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.J().getResources().getString(R.string.short_week);
                            } else {
                                unit = A2DOApplication.J().getResources().getString(R.string.long_weeks);
                            }
                        } else if (getTaskDuration() % (60 * 60 * 24) == 0) {
                            // In days
                            duration = (int) (getTaskDuration() / (60 * 60 * 24));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.J().getResources().getString(R.string.short_day);
                            } else {
                                unit = A2DOApplication.J().getResources().getString(R.string.long_days);
                            }
                        } else if (getTaskDuration() % (3600) == 0) {
                            // In hours
                            duration = (int) (getTaskDuration() / (60 * 60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.J().getResources().getString(R.string.short_hour);
                            } else {
                                unit = A2DOApplication.J().getResources().getString(R.string.long_hours);
                            }
                        } else if (getTaskDuration() % (60) == 0) {
                            // In minutes
                            duration = (int) (getTaskDuration() / (60));
                            if (dateFormatType == DateFormatType.SHORT) {
                                unit = A2DOApplication.J().getResources().getString(R.string.short_min);
                            } else {
                                unit = A2DOApplication.J().getResources().getString(R.string.long_mins);
                            }
                        }
                    }
                }

                // An empty unit makes the result null, so the caller gets an empty string and
                // nothing is cached.
                if (TextUtils.isEmpty(unit)) {
                    strOut = null;
                } else {
                    strOut = duration + " " + unit;
                }
            }
        }

        // Only non-null results are stored, and only while the map exists. Null results, whether
        // from an empty duration unit or an unmatched format, become an empty string that is
        // recomputed on every call.
        if (strOut != null) {
            if (hashMapFormattedDates != null)
                hashMapFormattedDates.put(neededDate, strOut);
        } else {
            strOut = "";
        }

        return strOut;
    }


}

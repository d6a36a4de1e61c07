/*
 * Computes task recurrence dates, expands recurring tasks into lists of dated occurrences, picks a
 * default due date from settings, and shares a task through the Android share sheet.
 * nextRecurrenceTime turns a task's recurrence type and value into the next date after a base
 * time, using Joda-Time in the task's own zone. expandRecurrences calls it repeatedly on chained
 * copies of each recurring task, so each copy's dates are derived from the one before. Both depend
 * on TimeUtils for the unset marker and date arithmetic.
 */
package com.quadalix.seltania.v2.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;

public class TaskUtils {

    /**
     * A set from overrides the base date; otherwise the base is the due date, falling back to the
     * start date. Unset input, type 0 and unrecognised types all give NO_DATE_MILLIS.
     */
    public static long nextRecurrenceTime(Task task, long from) {
        long date;

        if (!TimeUtils.isUnset(task.getDueDate()))
            date = task.getDueDate();
        else
            date = task.getStartDate();

        if (!TimeUtils.isUnset(from))
            date = from;

        if (TimeUtils.isUnset(date)) return TimeUtils.NO_DATE_MILLIS;

        // Arithmetic runs in the task's zone, so day and month steps follow that zone's calendar
        // rather than fixed millisecond counts.
        MutableDateTime mdt = new DateTime(date, DateTimeZone.forTimeZone(task.getDynTimeZone())).toMutableDateTime();

        if (task.getRecurrenceType() == 0) {
            return TimeUtils.NO_DATE_MILLIS;
        }

        // The low seven bits form a weekday mask; 0x7F, every bit set, is taken as daily.
        if (task.getRecurrenceType() <= 0x7F) {
            if (task.getRecurrenceType() == 0x7F) { // Daily.
                mdt.addDays(1);
                return mdt.getMillis();
            }
            // Build list.
            int dtW = mdt.getDayOfWeek();
            List<Integer> weekdays = new ArrayList<Integer>();
            // Joda numbers Monday 1 to Sunday 7, so bit 0x40 maps to Monday and 0x01 to Sunday,
            // keeping the list in ascending order.
            if ((task.getRecurrenceType() & 0x40) != 0) weekdays.add(1);
            if ((task.getRecurrenceType() & 0x20) != 0) weekdays.add(2);
            if ((task.getRecurrenceType() & 0x10) != 0) weekdays.add(3);
            if ((task.getRecurrenceType() & 0x08) != 0) weekdays.add(4);
            if ((task.getRecurrenceType() & 0x04) != 0) weekdays.add(5);
            if ((task.getRecurrenceType() & 0x02) != 0) weekdays.add(6);
            if ((task.getRecurrenceType() & 0x01) != 0) weekdays.add(7);
            int minValue = 0;
            int upperValue = -1;
            // minValue ends as the earliest chosen weekday and upperValue as the first one
            // strictly after today's weekday.
            for (Integer weekday : weekdays) {
                if (minValue == 0) {
                    minValue = weekday;
                }
                if (weekday > dtW) {
                    upperValue = weekday;
                    break;
                }
            }

            // No later weekday this week wraps to minValue next week; mask 0x28 gives [2,4], so on
            // a Thursday (4) it adds 7-4+2=5 days to reach Tuesday, and on a Monday it adds 2-1=1.
            if (upperValue == -1) {
                mdt.addDays(7 - dtW + minValue);
            } else
                mdt.addDays(upperValue - dtW);

            return mdt.getMillis();
        } else if (task.getRecurrenceType() >= 0x104 && task.getRecurrenceType() <= 0x10A) {
            // Types 0x104 to 0x10A map to weekday p 1 to 7, so 0x106 gives p=3.
            int p = (task.getRecurrenceType() == 0x105 ? 2 : 1);
            p = (task.getRecurrenceType() == 0x106 ? 3 : p);
            p = (task.getRecurrenceType() == 0x107 ? 4 : p);
            p = (task.getRecurrenceType() == 0x108 ? 5 : p);
            p = (task.getRecurrenceType() == 0x109 ? 6 : p);
            p = (task.getRecurrenceType() == 0x10A ? 7 : p);

            long firstDate = TimeUtils.nextMonthWeekday(date, p, task.getDynTimeZone());
            mdt.setMillis(firstDate);
            // Value 1 keeps the date from nextMonthWeekday unchanged and falls through to the
            // final return.
            if (task.getRecurrenceValue() == 0x01) {
            } else {
                // Values 2, 3 and 4 add 1, 2 or 3 weeks to that date to reach the second, third or
                // fourth matching weekday.
                if (task.getRecurrenceValue() == 0x02) {
                    mdt.addWeeks(1);
                    return mdt.getMillis();
                } else if (task.getRecurrenceValue() == 0x03) {
                    mdt.addWeeks(2);
                    return mdt.getMillis();
                } else if (task.getRecurrenceValue() == 0x04) {
                    mdt.addWeeks(3);
                    return mdt.getMillis();
                } else if (task.getRecurrenceValue() == 0x05) {
                    // Steps to the next month whose first matching weekday still has a fifth
                    // occurrence. Adding 4 weeks staying in the same month means a fifth exists.
                    // Otherwise it moves on to the following month's first match. It returns that
                    // month's fifth occurrence.
                    int month = mdt.getMonthOfYear();
                    while (true) {
                        mdt.addWeeks(4);
                        if (mdt.getMonthOfYear() != month) {
                            // Advances from the previous first match rather than from mdt, which
                            // has already been moved four weeks.
                            firstDate = TimeUtils.nextMonthWeekday(firstDate, p, task.getDynTimeZone());
                            month = mdt.getMonthOfYear();
                            mdt.setMillis(firstDate);
                        } else {
                            // Done.
                            break;
                        }
                    }

                    return mdt.getMillis();
                } else if (task.getRecurrenceValue() >= 0x06 || task.getRecurrenceValue() < 1) {

                    // Last matching weekday that still falls in the same month.
                    long lastDate = mdt.getMillis();
                    int month = mdt.getMonthOfYear();
                    while (true) {
                        mdt.addWeeks(1);
                        if (mdt.getMonthOfYear() != month) {
                            // Done.
                            break;
                        } else {
                            lastDate = mdt.getMillis();
                        }
                    }
                    return lastDate;
                }
            }
            return mdt.getMillis();
        } else if (task.getRecurrenceType() >= 0x100 && task.getRecurrenceType() <= 0x103) {
            // Both branches give the same result for value 1; otherwise the step is scaled, so
            // type 0x102 with value 3 adds three months, and Joda clamps the day when the target
            // month is shorter.
            if (task.getRecurrenceValue() == 1) {
                if (task.getRecurrenceType() == 0x100) {
                    mdt.addDays(1);
                    return mdt.getMillis();
                } else if (task.getRecurrenceType() == 0x101) {
                    mdt.addDays(7);
                    return mdt.getMillis();
                } else if (task.getRecurrenceType() == 0x102) {
                    mdt.addMonths(1);
                    return mdt.getMillis();
                } else if (task.getRecurrenceType() == 0x103) {
                    mdt.addYears(1);
                    return mdt.getMillis();
                }
            } else {
                if (task.getRecurrenceType() == 0x100) {
                    mdt.addDays(task.getRecurrenceValue());
                    return mdt.getMillis();
                } else if (task.getRecurrenceType() == 0x101) {
                    mdt.addWeeks(task.getRecurrenceValue());
                    return mdt.getMillis();
                } else if (task.getRecurrenceType() == 0x102) {
                    mdt.addMonths(task.getRecurrenceValue());
                    return mdt.getMillis();
                } else if (task.getRecurrenceType() == 0x103) {
                    mdt.addYears(task.getRecurrenceValue());
                    return mdt.getMillis();
                }
            }
        }

        return TimeUtils.NO_DATE_MILLIS;
    }

    /**
     * Returns each input task once plus up to numberToExpand generated copies of every recurring
     * one; curDate anchors the monthAgo and twoMonthsLater cutoffs.
     */
    public static List<Task>  expandRecurrences(List<Task> tasks, int numberToExpand, boolean currentOnly, long curDate) {
        List<Task> newTasks = new ArrayList<Task>();

        long monthAgo = TimeUtils.addPeriod(0, 0, -1, 0, curDate, TimeUtils.getUserTimeZone());
        long twoMonthsLater = TimeUtils.dayOffsetMillis(curDate, 40, false, TimeUtils.getUserTimeZone());

        // Only allocated when currentOnly, and every later use is guarded by currentOnly. It
        // dedupes occurrences of the same task id sharing the exact same millisecond date.
        List<String> processedDateList = currentOnly ? new ArrayList<String>() : null;

        for (Task t : tasks) {
            // Skipping tasks that have no due date and no start date.
            if (TimeUtils.isUnset(t.getDueDate()) && TimeUtils.isUnset(t.getStartDate())) {
                continue;
            }

            long masterDateToUse = TimeUtils.isUnset(t.getDueDate()) ? t.getStartDate() : t.getDueDate();
            // Only feeds the id/millis dedupe key, whose decimal text matches the long occurrence
            // dates used later.
            Long masterDueDateLong = 0L;
            try {
                masterDueDateLong = masterDateToUse;
            } catch (Exception e) {

            }

            // Non-recurring tasks and those with recurrenceFrom 2 are passed through without
            // expansion.
            if ((t.getRecurrenceType() == 0) || (t.getRecurrenceFrom() == 2)) {
                if (currentOnly) {
                    // When the same id and date come in twice, only the first is kept.
                    if (!TimeUtils.isUnset(masterDateToUse) && (processedDateList.contains(t.getId() + "/" + masterDueDateLong))) continue;
                    if (!TimeUtils.isUnset(masterDateToUse))
                        processedDateList.add(t.getId() + "/" + masterDueDateLong);
                }
                if (!TimeUtils.isUnset(masterDateToUse))
                    newTasks.add(t);
            } else {
                // The master itself is always added, with no monthAgo filter or dedupe check.
                newTasks.add(t);

                if (currentOnly && !TimeUtils.isUnset(masterDateToUse))
                    processedDateList.add(t.getId() + "/" + masterDueDateLong);

                // Every generated copy carries the master's id, so dedupe keys of the master and
                // its copies line up.
                String currentID = new String(t.getId());

                for (int i = 0; i < numberToExpand; i++) {
                    // After the first pass t is the previous copy, so the repetition count
                    // decremented on it decides whether another copy may follow.
                    if (!t.checkCanRepeat(false))
                        break;

                    Task newT = new Task();
                    newT.copyValuesFrom(t);
                    newT.setInitializing(true);
                    newT.setStub(true);
                    // Each copy records the master's date, not its predecessor's.
                    newT.setOrigRecurringDueDate(masterDateToUse);

                    // Due and start dates are advanced separately, each passed as from so it
                    // overrides the default base inside nextRecurrenceTime.
                    if (!TimeUtils.isUnset(newT.getDueDate()))
                        newT.setDueDate(nextRecurrenceTime(newT, newT.getDueDate()));
                    if (!TimeUtils.isUnset(newT.getStartDate()))
                        newT.setStartDate(nextRecurrenceTime(newT, newT.getStartDate()));

                    newT.setId(currentID);

                    // Chains the next iteration onto this copy; reassigning the loop variable does
                    // not alter the input list.
                    t = newT;

                    // If number of repetitions left, decrement it by 1.
                    if (t.getRecurrenceEnds() == 2)
                        t.setRecurrenceRepetitions(t.getRecurrenceRepetitions() - 1);

                    long occurrenceDate = TimeUtils.isUnset(t.getDueDate()) ? t.getStartDate() : t.getDueDate();

                    boolean canAdd = true;

                    if (currentOnly && processedDateList.contains(t.getId() + "/" + occurrenceDate))
                        canAdd = false;
                    else canAdd = true;

                    // Old occurrences are dropped from the output but still chained through, so
                    // expansion can walk forward into the window.
                    if (occurrenceDate < monthAgo) {
                        canAdd = false;
                    }

                    if (canAdd)
                        newTasks.add(t);

                    // Recorded even when not added, so a later copy of this task with the same
                    // date is skipped.
                    if (currentOnly && !TimeUtils.isUnset(occurrenceDate)) {
                        processedDateList.add(t.getId() + "/" + occurrenceDate);
                    }

                    // The check runs after adding, so the first occurrence past twoMonthsLater is
                    // still included before the loop stops.
                    if (TimeUtils.isUnset(t.getDueDate())) {
                        if (t.getStartDate() > twoMonthsLater)
                            break;
                    } else {
                        if (t.getDueDate() > twoMonthsLater)
                            break;
                    }
                }
            }
        }

        return newTasks;
    }

    /**
     * The stored setting must parse as an integer or Integer.parseInt throws
     * NumberFormatException; codes 0 to 5 mean today's start or 1, 2, 3, 7 or 14 days ahead.
     */
    public static long getDefaultDueDate(boolean forNewTask) {
        if (A2DOApplication.getSettings().isUseDefaultDueDate()) {
            int dueDateType = Integer.parseInt(A2DOApplication.getSettings().getDefaultDueDate());
            if (dueDateType == 0)
                return TimeUtils.todayStartMillis();
            else if (dueDateType == 1) {
                return TimeUtils.dayOffsetMillis(1);
            } else if (dueDateType == 2) {
                return TimeUtils.dayOffsetMillis(2);
            } else if (dueDateType == 3) {
                return TimeUtils.dayOffsetMillis(3);
            } else if (dueDateType == 4) {
                return TimeUtils.dayOffsetMillis(7);
            } else if (dueDateType == 5) {
                return TimeUtils.dayOffsetMillis(14);
            } else if (dueDateType == 6) {
                // Code 6 is delegated to nextMonthWeekday with -1 from today's start in the user
                // zone; any other code gives no date.
                return TimeUtils.nextMonthWeekday(TimeUtils.todayStartMillis(), -1, TimeUtils.getUserTimeZone());
            }
        }

        return TimeUtils.NO_DATE_MILLIS;
    }

    /**
     * Does nothing when either argument is null; otherwise shares the task's toString text, adding
     * its picture when it has one.
     */
    public static void shareTask(Task task, FragmentActivity fragmentActivity) {
        if ((fragmentActivity == null) || (task == null))
            return;

        String shareText = task.toString();
        ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(fragmentActivity)
                .setType("text/plain")
                .setText(shareText)
                .setChooserTitle(R.string.share_chooser_title);

        if (task.getTaskPicture() != null) {
            File f = task.getTaskPicture().getPictureFile();
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // Build.VERSION.SDK_INT >= 24

                String authority = fragmentActivity.getPackageName() + ".fileprovider";
                // getUriForFile throws IllegalArgumentException unless a provider with this
                // authority covers the file's path.
                uri = FileProvider.getUriForFile(fragmentActivity, authority, f);
            } else uri = Uri.fromFile(f);

            intentBuilder.setStream(uri);
            // The MIME type is replaced by image/png once a picture is attached, while the text is
            // kept.
            intentBuilder.setType("image/png");
            intentBuilder.createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // The read-grant flag lets the chosen app open the content URI of the attached picture.
        fragmentActivity.startActivity(intentBuilder.createChooserIntent().addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}

/*
 * Picks icons for tasks, computes the next date of a recurring task from its integer recurrence
 * code, and expands a task list into originals plus dated stub repetitions. expandRecurringTasks
 * drives the other routines: for each recurring task it asks isRecurrenceValid whether another
 * repetition is allowed, then moves the copy's due and start dates forward with
 * getNextRecurrenceDate. isRecurrenceValid itself calls getNextRecurrenceDate when a recurrence
 * ends on a date. No state is shared between calls; each method builds its own Calendar.
 */
package com.quadalix.seltania.util;

import android.content.Context;
import android.widget.ImageView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskUtils
{
	public static int getTaskIconResource(Context context, Task task)
	{
		int iconResource = R.drawable.ic_checklist_inline_explanation_white_18dp;

		if ((task.getTaskType() == TaskType.TODO) && (task.isCompleted()))
			iconResource = R.drawable.ic_notification;
		else if (task.getTaskType() == TaskType.TODO)
			iconResource = R.drawable.ic_checklist_inline_explanation_white_18dp;
		else if (task.getTaskType() == TaskType.CHECKLIST)
			iconResource = R.drawable.ic_checklist_inline_check_white_18dp;
		else if (task.getTaskType() == TaskType.PROJECT)
			iconResource = R.drawable.ic_project_inline_explanation_white_18dp;

		return iconResource;
	}

	/**
	 * Returns every dated non-recurring task once, and every dated recurring task followed by up
	 * to recurringDaysToExpand stub copies sharing its id. With byDates, a non-recurring task
	 * whose date is already taken is dropped, and stubs on a taken date are left out.
	 */
	public static List expandRecurringTasks(List allTasks, int recurringDaysToExpand, boolean byDates, long fromDate) {
		List returnedTasks = new ArrayList();

		Calendar theCalendar = Calendar.getInstance();

		// The window runs from a boundary one day before fromDate to one 5 * 8 = 40 days after it,
		// both computed by TimeUtils on the shared Calendar.
		long dateBegin = TimeUtils.boundaryBeforeDaysFrom(1, fromDate, false, theCalendar);
		long dateEnd = TimeUtils.boundaryAfterUnitsFrom(5 * 8, fromDate, Calendar.DAY_OF_MONTH, false, theCalendar);

		// Stays null unless byDates is set, so every later use is guarded by byDates.
		List recurringDates = null;
		if (byDates)
			recurringDates = new ArrayList();

		for (Object allTask : allTasks) {
			Task editedTask = (Task) allTask;
			// Tasks with neither a due date nor a start date cannot be placed, so they are skipped
			// entirely; the due date wins over the start date when both are set.
			if (TimeUtils.isUnset(editedTask.getDueDate()) && TimeUtils.isUnset(editedTask.getStartDate()))
				continue;

			long referenceDate = editedTask.getDueDate();
			if (TimeUtils.isUnset(editedTask.getDueDate()))
				referenceDate = editedTask.getStartDate();

			Long editedDate = 0l;
			try {
				editedDate = (Long) referenceDate;
			} catch (Exception ex) {
			}

			// If it's not recurring, or its recurrence-from mode is 2, it is added as is
			int recurrence = editedTask.getRecurrence();
			// Recurrence code 0 means no repetition; tasks whose recurrenceFrom is 2 are also
			// treated as single tasks and never expanded.
			if (((recurrence == 0)) ||
					(editedTask.getRecurrenceFrom() == 2)) {
				// If we are expanding it by dates
				if (byDates) {
					// In date mode the first task seen on a date claims it, so later single tasks
					// on the same date are skipped.
					if ((!TimeUtils.isUnset(referenceDate)) && recurringDates.contains(editedDate))
						continue;
					else if (!TimeUtils.isUnset(referenceDate))
						recurringDates.add(editedDate);
				}
				if (!TimeUtils.isUnset(referenceDate))
					returnedTasks.add(editedTask);
				continue;
			}

			// Add the original. This is a recurring task so we want to make sure
			// its date is added to the list of repeated dates.
			returnedTasks.add(editedTask);
			if (byDates && !TimeUtils.isUnset(referenceDate))
				recurringDates.add(editedDate);


			// Create stub repetitions of the recurring task
			String baseId = new String(editedTask.getId());
			// Every stub records the original's date as origRecurringDueDate, so stubs can be
			// traced back to the occurrence they came from.
			long baseOrigDate = referenceDate;

			int counter = 0;
			Task currentBase = editedTask;
			// Each stub is copied from the previous stub, not from the original, so dates and
			// remaining repetition counts advance step by step. With recurrenceEnds 2 and 3
			// repetitions, the stubs carry 2, 1 and 0, and the check then fails, giving three
			// stubs.
			while ((counter < recurringDaysToExpand) && isRecurrenceValid(currentBase, false)) {
				Task repetition = new Task();

				repetition.copyValuesFrom(currentBase);
				repetition.setIsInitializing(true);
				repetition.setStub(true);
				repetition.setOrigRecurringDueDate(baseOrigDate);

				if (!TimeUtils.isUnset(repetition.getDueDate()))
					repetition.setDueDate(getNextRecurrenceDate(repetition, false), false);
				if (!TimeUtils.isUnset(repetition.getStartDate()))
					repetition.setStartDate(getNextRecurrenceDate(repetition, true), false);

				// The copy takes the original's id, so all repetitions of one task share an id and
				// are told apart by their dates and the stub flag.
				repetition.setId(baseId);

				// Recurrence ends after a number of repetitions
				if (repetition.getRecurrenceEnds() == 2)
					repetition.setRecurrenceRepetitions(repetition.getRecurrenceRepetitions() - 1);

				long probableDate = repetition.getDueDate();
				if (TimeUtils.isUnset(repetition.getDueDate()))
					probableDate = repetition.getStartDate();

				boolean includeThis = true;

				if (byDates && recurringDates.contains(probableDate))
					includeThis = false;

				// Stubs before the window are still chained on, since the next stub is built from
				// this one, but they are not returned.
				if (probableDate < dateBegin)
					includeThis = false;

				if (includeThis)
					returnedTasks.add(repetition);

				// The date is recorded even when the stub was excluded, so later tasks on that
				// date are still treated as duplicates.
				if (byDates && !TimeUtils.isUnset(probableDate))
					recurringDates.add(probableDate);

				referenceDate = repetition.getDueDate();
				if (TimeUtils.isUnset(repetition.getDueDate()))
					referenceDate = repetition.getStartDate();

				counter++;

				// The stub that first passes dateEnd has already been added if included; expansion
				// of this task then stops, even if the count limit is not reached.
				if (referenceDate > dateEnd) {
					break;
				}

				currentBase = repetition;
			}

		}
		return returnedTasks;
	}

	public static void setTaskTypeIcon(ImageView taskTypeIconImageView, TaskType taskType)
	{
		// Task types not listed leave the ImageView's image unchanged; a null taskType makes the
		// enum switch throw NullPointerException.
		switch (taskType)
		{
			case CHECKLIST:
				taskTypeIconImageView.setImageResource(R.drawable.ic_format_list_bulleted_white_36dp);
				break;
			case PROJECT:
				taskTypeIconImageView.setImageResource(R.drawable.ic_assignment_white_36dp);
				break;
			case TODO:
				taskTypeIconImageView.setImageResource(R.drawable.ic_check_box_white_36dp);
				break;
		}
	}

	public static boolean isRecurrenceValid(Task task)
	{
		return isRecurrenceValid(task, true);
	}

	/**
	 * A task is valid only if its recurrence code is non-zero and its end rule, if any, still
	 * allows another repetition; a null task is invalid.
	 */
	public static boolean isRecurrenceValid(Task task, boolean strictCountFromStart)
	{
		boolean recurrenceValid = false;

		if (task != null) {
			recurrenceValid = (task.getRecurrence() != 0);

			if (recurrenceValid) {
				// Ends after a number of repetitions
				if (task.getRecurrenceEnds() == 2) {
					if (strictCountFromStart) {
						recurrenceValid = ((task.getRecurrenceRepetitions() > 0));
					} else
						recurrenceValid = ((task.getRecurrenceRepetitions() > 0));
				// Ends on a date
				} else if (task.getRecurrenceEnds() == 1) {
					// For an end date, the next occurrence is computed first (due date preferred,
					// else start date), and it must fall on or before the recurrence end date.
					long refDate = 0;

					if (!TimeUtils.isUnset(task.getDueDate()))
						refDate = getNextRecurrenceDate(task, false);
					else if (!TimeUtils.isUnset(task.getStartDate()))
						refDate = getNextRecurrenceDate(task, true);

					if (strictCountFromStart) {
						recurrenceValid = ((refDate - task.getRecurrenceEndDate()) <= 0);
					} else
						recurrenceValid = ((refDate - task.getRecurrenceEndDate()) <= 0);
				}
			}
		}

		return recurrenceValid;
	}

	public static long getNextRecurrenceDate(Task task, boolean forStartDate)
	{
		// The chosen date is first normalised by TimeUtils.startOfDayNow, and every branch below
		// moves from that value.
		long refDate = 0;

		if (forStartDate)
			refDate = TimeUtils.startOfDayNow(task.getStartDate());
		else
			refDate = TimeUtils.startOfDayNow(task.getDueDate());

		Calendar referenceDate = Calendar.getInstance();
		referenceDate.setTimeInMillis(refDate);

		if (task.getRecurrence() == 0)
			return refDate;

		// Codes 1 to 127 are a weekday bit mask: 1 Sunday, 2 Saturday, 4 Friday, 8 Thursday, 16
		// Wednesday, 32 Tuesday, 64 Monday; 127 sets all seven bits.
		if (task.getRecurrence() <= 127) // Bit mask of recurring weekdays
		{
			if (task.getRecurrence() == 127) // Everyday
			{
				referenceDate.add(Calendar.DAY_OF_MONTH, 1);
				refDate = referenceDate.getTimeInMillis();
			} else {
				int today = referenceDate.get(Calendar.DAY_OF_WEEK);
				int minValue = 0;
				int estimatedValue = -1;

				// Days are added in Calendar order, Sunday = 1 up to Saturday = 7, so the list is
				// ascending and its first entry is the smallest.
				List<Integer> days2Check = new ArrayList<Integer>();
				if ((task.getRecurrence() & 1) != 0)
					days2Check.add(new Integer(Calendar.SUNDAY));

				if ((task.getRecurrence() & 64) != 0)
					days2Check.add(new Integer(Calendar.MONDAY));

				if ((task.getRecurrence() & 32) != 0)
					days2Check.add(new Integer(Calendar.TUESDAY));

				if ((task.getRecurrence() & 16) != 0)
					days2Check.add(new Integer(Calendar.WEDNESDAY));

				if ((task.getRecurrence() & 8) != 0)
					days2Check.add(new Integer(Calendar.THURSDAY));

				if ((task.getRecurrence() & 4) != 0)
					days2Check.add(new Integer(Calendar.FRIDAY));

				if ((task.getRecurrence() & 2) != 0)
					days2Check.add(new Integer(Calendar.SATURDAY));

				// The first listed day later in the week than today wins. For code 68 (Monday and
				// Friday) on a Wednesday (4), Friday (6) is found and 2 days are added.
				for (int estimatedIndex = 0; estimatedIndex < days2Check.size(); estimatedIndex++) {
					int estimatedDay = days2Check.get(estimatedIndex);
					if (minValue == 0)
						minValue = estimatedDay;

					if (estimatedDay > today) {
						estimatedValue = estimatedDay;
						break;
					}
				}

				// No later day this week, so wrap to the smallest day next week: from Saturday (7)
				// with Monday (2) as minimum, 7 - 7 + 2 = 2 days ahead.
				if (estimatedValue == -1) {
					referenceDate.add(Calendar.DAY_OF_MONTH, 7 - today + minValue);
					return referenceDate.getTimeInMillis();
				} else {
					referenceDate.add(Calendar.DAY_OF_MONTH, estimatedValue - today);
					return referenceDate.getTimeInMillis();
				}
			}
		} else if ((task.getRecurrence() >= 260) && (task.getRecurrence() <= 266)) // A given weekday within the month
		{
			// 266 keeps Sunday
			int weekOfMonth = Calendar.SUNDAY;

			if (task.getRecurrence() == 260) {
				weekOfMonth = Calendar.MONDAY;
			}
			if (task.getRecurrence() == 261) {
				weekOfMonth = Calendar.TUESDAY;
			}
			if (task.getRecurrence() == 262) {
				weekOfMonth = Calendar.WEDNESDAY;
			}
			if (task.getRecurrence() == 263) {
				weekOfMonth = Calendar.THURSDAY;
			}
			if (task.getRecurrence() == 264) {
				weekOfMonth = Calendar.FRIDAY;
			}
			if (task.getRecurrence() == 265) {
				weekOfMonth = Calendar.SATURDAY;
			}

			// Codes 260 to 265 select Monday to Saturday; the start date is moved to that weekday
			// by TimeUtils.nextWeekdayStart before the week offset is applied.
			refDate = TimeUtils.nextWeekdayStart(refDate, weekOfMonth, referenceDate);

			referenceDate.setTimeInMillis(refDate);
			if (task.getRecurrenceValue() == 1)
			{
				return refDate;
			} else if (task.getRecurrenceValue() == 2) // 2nd Week of Month
			{
				// Values 2 to 4 add one to three weeks to the first matching weekday; values
				// outside 1 to 6 fall through and return refDate as it stands.
				referenceDate.add(Calendar.WEEK_OF_MONTH, 1);
				return referenceDate.getTimeInMillis();
			} else if (task.getRecurrenceValue() == 3) // 3rd Week of Month
			{
				referenceDate.add(Calendar.WEEK_OF_MONTH, 2);
				return referenceDate.getTimeInMillis();
			} else if (task.getRecurrenceValue() == 4) // 4th Week of Month
			{
				referenceDate.add(Calendar.WEEK_OF_MONTH, 3);
				return referenceDate.getTimeInMillis();
			} else if (task.getRecurrenceValue() == 5)
			{
				int recurrenceMonth = referenceDate.get(Calendar.MONTH);

				boolean done = false;
				while (!done) {
					// Value 5 steps four weeks ahead and accepts the result only if it is still in
					// the same month; otherwise it recomputes the weekday from refDate and tries
					// again.
					referenceDate.add(Calendar.WEEK_OF_MONTH, 4); // Move 4 weeks ahead

					if (referenceDate.get(Calendar.MONTH) == recurrenceMonth) {
						done = true;
						return referenceDate.getTimeInMillis();
					} else {
						// Re-adjust to the wanted weekday and try again
						refDate = TimeUtils.nextWeekdayStart(refDate, weekOfMonth, referenceDate);
						recurrenceMonth = referenceDate.get(Calendar.MONTH);
						referenceDate.setTimeInMillis(refDate);
					}
				}
			} else if (task.getRecurrenceValue() == 6) // Last occurrence within the month
			{
				// Value 6 walks forward a week at a time, keeping the last date still inside the
				// starting month, which is the last such weekday of that month.
				int recurrenceMonth = referenceDate.get(Calendar.MONTH);

				while (referenceDate.get(Calendar.MONTH) == recurrenceMonth) {
					refDate = referenceDate.getTimeInMillis();
					recurrenceMonth = referenceDate.get(Calendar.MONTH);

					referenceDate.add(Calendar.WEEK_OF_MONTH, 1);
				}

				return refDate;
			}
		} else if ((task.getRecurrence() >= 256) && (task.getRecurrence() <= 259)) {
			// Codes 256 to 259 step by days, weeks, months or years; value 1 is one unit, any
			// other value is that many units, e.g. 257 with value 3 adds 21 days.
			if (task.getRecurrenceValue() == 1) {
				if (task.getRecurrence() == 256) // Daily
				{
					referenceDate.add(Calendar.DAY_OF_MONTH, 1);
					refDate = referenceDate.getTimeInMillis();
				} else if (task.getRecurrence() == 257) // Weekly
				{
					referenceDate.add(Calendar.DAY_OF_MONTH, 7);
					refDate = referenceDate.getTimeInMillis();
				} else if (task.getRecurrence() == 258) // Monthly
				{
					// Calendar.add on MONTH clamps the day to the target month's length, so
					// January 31 plus one month gives the last day of February.
					referenceDate.add(Calendar.MONTH, 1);
					refDate = referenceDate.getTimeInMillis();
				} else if (task.getRecurrence() == 259) // Yearly
				{
					referenceDate.add(Calendar.YEAR, 1);
					refDate = referenceDate.getTimeInMillis();
				}
			} else {
				if (task.getRecurrence() == 256) // Every X days
				{
					referenceDate.add(Calendar.DAY_OF_MONTH, task.getRecurrenceValue());
					refDate = referenceDate.getTimeInMillis();
				} else if (task.getRecurrence() == 257) // Every X weeks
				{
					referenceDate.add(Calendar.DAY_OF_MONTH, 7 * task.getRecurrenceValue());
					refDate = referenceDate.getTimeInMillis();
				} else if (task.getRecurrence() == 258) // Every X months
				{
					referenceDate.add(Calendar.MONTH, task.getRecurrenceValue());
					refDate = referenceDate.getTimeInMillis();
				} else if (task.getRecurrence() == 259) // Every X years
				{
					referenceDate.add(Calendar.YEAR, task.getRecurrenceValue());
					refDate = referenceDate.getTimeInMillis();
				}
			}
		}

		// Codes outside the ranges handled above return the normalised date unchanged.
		return refDate;
	}

}

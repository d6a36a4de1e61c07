/*
 * Assigns each task to a titled list section and orders those sections. getListSectionForTask
 * takes the sort key from the list, or from the parent task or project when one is given. It then
 * either builds a section straight from a task field (priority, tags, notes, list and so on) or
 * picks a date and passes it to getListSectionForDate, which sorts that date into relative buckets
 * such as overdue, today or next seven days. Each section carries a type, an optional date and,
 * for list sorting, a colour and list id; its id comes from a hash of the title. The two
 * comparators order finished sections by type rank then date, or by tag-specific labels then
 * title.
 */
package com.quadalix.seltania.model.loading;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.DateFormatType;
import com.quadalix.seltania.model.types.DateType;
import com.quadalix.seltania.model.types.SortBy;
import com.quadalix.seltania.model.types.TaskType;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.Comparator;

import org.joda.time.DateTime;

/**
 * A section's identity is its title: the constructor and setSectionTitle both rehash it into
 * sectionId, so two tasks that produce the same title share an id. The type and date set later
 * only affect ordering.
 */
public class TaskListSection extends AbstractFetchedSection {

    /**
     * Kinds of section used to rank sections against each other. Every section starts out Normal
     * unless a factory branch picks another kind.
     */
    public static enum ListSectiontype {
        ListSectionTypeIsOverdue,
        ListSectionTypeIsStillWorkingOn,
        ListSectionTypeNormal,
        ListSectionTypeScheduled,
        ListSectionTypeNoDate,
        ListSectionTypeIsPaused,
        ListSectionTypeIsDone;

        /**
         * Returns the 1-based declaration position of the constant (overdue 1 through done 7).
         * ListSectionSort uses this directly as the ascending rank outside the Today list.
         */
        public int toInt() {
            if (this == ListSectionTypeIsOverdue) return 1;
            if (this == ListSectionTypeIsStillWorkingOn) return 2;
            if (this == ListSectionTypeNormal) return 3;
            if (this == ListSectionTypeScheduled) return 4;
            if (this == ListSectionTypeNoDate) return 5;
            if (this == ListSectionTypeIsPaused) return 6;
            if (this == ListSectionTypeIsDone) return 7;

            // Reached only by a constant that has no branch above; such a constant would rank
            // alongside overdue.
            return 1;
        }
    }

    /**
     * Must not be null when set, because updateSectionID calls hashCode on it; getSectionTitle
     * still maps null to an empty string.
     */
    private String sectionTitle;
    private ListSectiontype listSectiontype;

    /**
     * Holds the low 20 bits of the title's hash; getSectionId adds the position index on top of
     * it.
     */
    private long sectionId;
    /**
     * Stays 0 until setSectionIndex is called by the section holder.
     */
    private int positionIndex;
    /**
     * Epoch milliseconds used only as the tie-breaker in ListSectionSort. A value of 0 means no
     * date and puts the section after dated ones when ascending.
     */
    private long dateForSection;
    /**
     * Packed colour set only for sections grouped by list, built from the task's list RGB
     * components.
     */
    private int colorForList;
    private String listId;

    /**
     * Stored for callers only; nothing here computes or reads it.
     */
    private int totalTasks;

    /**
     * Computes the id from the title straight away, so the title must be non-null here.
     */
    public TaskListSection(String sectionTitle, ListSectiontype listSectiontype) {
        this.sectionTitle = sectionTitle;
        this.listSectiontype = listSectiontype;

        updateSectionID();
    }

    public int getTotalTasks() {
        return totalTasks;
    }

    public void setTotalTasks(int totalTasks) {
        this.totalTasks = totalTasks;
    }

    /**
     * Buckets date d for task t into a new section, measuring most gaps as d minus timestamp.
     * isStartDate means d came from a start date, checkForStillWorkingOn mirrors the user setting,
     * and isToday means the list is the Today list. The section starts as Normal with an empty
     * title, and each branch below overwrites the title and sometimes the type. Sections moved
     * into "still working on" on the Today list get their date pushed a year ahead.
     */
    private static TaskListSection getListSectionForDate(Task t,
                                                         long d,
                                                         boolean isStartDate,
                                                         int sortBy,
                                                         boolean checkForStillWorkingOn,
                                                         long timestamp,
                                                         boolean isToday) {
        TaskListSection s = new TaskListSection("", ListSectiontype.ListSectionTypeNormal);

        // An unset date gets a no-date title and type and keeps dateForSection at 0, so it never
        // enters the date bucketing below.
        if (TimeUtils.isUnset(d)) {
            if (isStartDate) {
                s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.no_start_date));
            } else {
                s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.no_due_date));
            }

            s.setListSectiontype(ListSectiontype.ListSectionTypeNoDate);
        } else {
            // Add date for relative sort purpose
            s.setDateForSection(d);

            // Due-date sorting: overdue tasks are handled first, then tasks whose date came from a
            // start date, then plain due dates.
            if (sortBy == SortBy.DUE) { // due date

                // The Today-list branch only applies while the show-still-working-on setting is on
                // and the start date is already past. isToday is always true inside it, so the
                // section date is always a year from now, which sorts it after other
                // still-working-on sections by date.
                if (t.isDynTaskOverdue(true)) {
                    // Example: a task on the Today list that is overdue, with the setting on and a
                    // start date an hour ago, lands here as still working on.
                    if ((isToday) && A2DOApplication.getSettings().isShowStillWorkingOn() &&
                            !TimeUtils.isUnset(t.getStartDate()) && (t.getStartDate() < System.currentTimeMillis())) {
                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.still_working_on));
                        s.setListSectiontype(ListSectiontype.ListSectionTypeIsStillWorkingOn);
                        s.setDateForSection(isToday ? TimeUtils.daysFromNowMillis(365) : d);
                    } else
                    if (isToday && !isStartDate) {
                        if ((t.getTaskDuration() != 0) && (!TimeUtils.isUnset(t.getDueDate())) && t.didTaskDurationStart()) {
                            s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.task_in_progress));
                            s.setListSectiontype(ListSectiontype.ListSectionTypeIsStillWorkingOn);
                        } else {
                            s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.overdue));
                            s.setListSectiontype(ListSectiontype.ListSectionTypeIsOverdue);
                        }
                    } else {
                        // Outside the Today list, or when the date came from a start date, an
                        // overdue task always lands in the overdue section.
                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.overdue));
                        s.setListSectiontype(ListSectiontype.ListSectionTypeIsOverdue);
                    }
                } else {
                    // Not overdue, and d is a start date because the due date is unset.
                    if (isStartDate) {
                        // For a task due today, a start time still ahead gives "later today" and
                        // keeps the Normal type. A start time already passed moves the task to
                        // still working on.
                        if (t.isDynTaskDueToday(true)) {
                                if (d > TimeUtils.nowMillis()) {
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.later_today));
                                } else {
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.still_working_on));
                                    s.setListSectiontype(ListSectiontype.ListSectionTypeIsStillWorkingOn);
                                    s.setDateForSection(isToday ? TimeUtils.daysFromNowMillis(365) : d);
                                }
                        } else {
                            // Example: with d 30 hours after timestamp and still in the future,
                            // diff is 108,000,000 ms, which is at least 86,400,000 ms, so the
                            // section is scheduled. At 5 hours the section would be later today.
                            if (d > TimeUtils.nowMillis()) {
                                long diff = d - timestamp;
                                if ((diff >= 0) && (diff < 24L * 60L * 60L * 1000L)) {
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.later_today));
                                } else {
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.scheduled));
                                    s.setListSectiontype(ListSectiontype.ListSectionTypeScheduled);
                                }
                            } else {
                                // A start date that has already passed, on a task not due today,
                                // also counts as still working on.
                                s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.still_working_on));
                                s.setListSectiontype(ListSectiontype.ListSectionTypeIsStillWorkingOn);
                                s.setDateForSection(isToday ? TimeUtils.daysFromNowMillis(365) : d);
                            }
                        }
                    } else if (checkForStillWorkingOn) {
                        if (isToday && (t.getTaskDuration() != 0) && (!TimeUtils.isUnset(t.getDueDate())) && t.didTaskDurationStart()) {
                            s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.task_in_progress));
                            s.setListSectiontype(ListSectiontype.ListSectionTypeIsStillWorkingOn);
                        } else {
                            // Example: diff of 50 hours is 180,000,000 ms, which is at least
                            // 172,800,000 and below 259,200,000, so the title is day after
                            // tomorrow. Any negative diff gives overdue.
                            long diff = d - timestamp;

                            if (diff <= -1) {
                                s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.overdue));
                                s.setListSectiontype(ListSectiontype.ListSectionTypeIsOverdue);
                            } else {
                                if ((diff >= 0) && (diff < 24L * 60L * 60L * 1000L))
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.today));
                                else if ((diff >= 24L * 60L * 60L * 1000L) && (diff < 48L * 60L * 60L * 1000L))
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.tomorrow));
                                else if ((diff >= 48L * 60L * 60L * 1000L) && (diff < 72L * 60L * 60L * 1000L))
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.day_after_tomorrow));
                                else if ((diff >= 72L * 60L * 60L * 1000L) && (diff < 168L * 60L * 60L * 1000L))
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.next_seven_days));
                                else if ((diff >= 168L * 60L * 60L * 1000L) && (diff < 336L * 60L * 60L * 1000L))
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.next_two_weeks));
                                else if ((diff >= 336L * 60L * 60L * 1000L) && (diff < 720L * 60L * 60L * 1000L))
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.next_thirty_days));
                                else
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.future));
                            }
                        }
                    } else {
                        // With the setting off, the title is the formatted short due date. Tasks
                        // on the same day therefore share a section, and each day has its own.
                        s.setSectionTitle(t.getFormattedStringToDisplay(DateType.DUE_DATE, DateFormatType.SHORT_NO_TIME, 0, false));
                    }
                }
            } else if (sortBy == SortBy.START) { // start date
                // An overdue task is still working on. On the Today list its section date moves a
                // year ahead; elsewhere it keeps d.
                if (t.isDynTaskOverdue(true)) {
                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.still_working_on));
                    s.setListSectiontype(ListSectiontype.ListSectionTypeIsStillWorkingOn);
                    s.setDateForSection(isToday ? TimeUtils.daysFromNowMillis(365) : d);
                } else {
                    // A start time later on a day the task is due gives "later today" before the
                    // bucketing below.
                    if (isStartDate && t.isDynTaskDueToday(true) && (d > System.currentTimeMillis())) {
                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.later_today));
                    } else {
                        if (checkForStillWorkingOn) {
                            // Same in-progress test as the due-date branch: Today list, non-zero
                            // duration, due date set and duration started.
                            if (isToday && (t.getTaskDuration() != 0) && (!TimeUtils.isUnset(t.getDueDate())) && t.didTaskDurationStart()) {
                                s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.task_in_progress));
                                s.setListSectiontype(ListSectiontype.ListSectionTypeIsStillWorkingOn);
                            } else {
                                // Any start date before timestamp is treated as still working on.
                                long diff = d - timestamp;

                                if (diff <= -1) {
                                    s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.still_working_on));
                                    s.setListSectiontype(ListSectiontype.ListSectionTypeIsStillWorkingOn);
                                    s.setDateForSection(isToday ? TimeUtils.daysFromNowMillis(365) : d);
                                } else {
                                    // Within the first 24 hours, a start time still after now
                                    // reads "later today", and one already passed reads "today".
                                    if ((diff >= 0) && (diff < 24L * 60L * 60L * 1000L)) {
                                        if (d > TimeUtils.nowMillis()) {
                                            s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.later_today));
                                        } else {
                                            s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.today));
                                        }
                                    } else if ((diff >= 24L * 60L * 60L * 1000L) && (diff < 48L * 60L * 60L * 1000L))
                                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.tomorrow));
                                    else if ((diff >= 48L * 60L * 60L * 1000L) && (diff < 72L * 60L * 60L * 1000L))
                                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.day_after_tomorrow));
                                    else if ((diff >= 72L * 60L * 60L * 1000L) && (diff < 168L * 60L * 60L * 1000L))
                                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.next_seven_days));
                                    else if ((diff >= 168L * 60L * 60L * 1000L) && (diff < 336L * 60L * 60L * 1000L))
                                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.next_two_weeks));
                                    else if ((diff >= 336L * 60L * 60L * 1000L) && (diff < 720L * 60L * 60L * 1000L))
                                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.next_thirty_days));
                                    else
                                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.future));
                                }
                            }
                        } else {
                            // With the setting off, the title is the formatted short start date,
                            // giving one section per day.
                            s.setSectionTitle(t.getFormattedStringToDisplay(DateType.START_DATE, DateFormatType.SHORT_NO_TIME, 0, false));
                        }
                    }
                }
            } else if ((sortBy == SortBy.CREATION) || (sortBy == SortBy.MODIFICATION)) { // creation or modification date
                if (d < timestamp) {
                    // Compares the start of d's day for exact equality with
                    // TimeUtils.daysAgoMillis(1), (2) and (3). A date matching none of them falls
                    // through to the 7- and 14-day windows.
                    if (TimeUtils.startOfDayMillis(d) == TimeUtils.daysAgoMillis(1)) {
                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.yesterday));
                    } else if (TimeUtils.startOfDayMillis(d) == TimeUtils.daysAgoMillis(2))
                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.day_before_yesterday));
                    else if (TimeUtils.startOfDayMillis(d) == TimeUtils.daysAgoMillis(3))
                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.x_days_ago, String.valueOf(3)));
                    else if (d >= new DateTime().minusDays(7).getMillis())
                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.less_than_week_ago));
                    else if (d >= new DateTime().minusDays(14).getMillis())
                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.less_than_two_week_ago));
                    else {
                        s.setSectionTitle(t.getFormattedStringToDisplay(sortBy == SortBy.CREATION ? DateType.CREATION_DATE : DateType.LAST_MODIFIED_DATE, DateFormatType.SHORT_NO_TIME, 0, false));
                    }
                } else {
                    // Example: if d is today and now minus d is 300,000 ms (5 minutes), that is
                    // above 60,000 and at most 600,000, so the title is moments ago. A gap of 2
                    // hours would give few hours ago.
                    if (TimeUtils.isTodayInUserZone(d)) {
                        if ((TimeUtils.nowMillis() - d) <= (60L * 1000L))
                            s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.just_now));
                        else if ((TimeUtils.nowMillis() - d) <= (10L * 60L * 1000L))
                            s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.moments_ago));
                        else if ((TimeUtils.nowMillis() - d) < (90L * 60L * 1000L))
                            s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.hour_ago));
                        else if ((TimeUtils.nowMillis() - d) < (6L * 60L * 60L * 1000L))
                            s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.few_hours_ago));
                        else
                            s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.today));
                    } else {
                        // A date at or after timestamp that is not today in the user's zone gets
                        // the generic all-tasks title.
                        s.setSectionTitle(A2DOApplication.getInstance().getResources().getString(R.string.all_tasks));
                    }
                }
            }
        }

        return s;
    }

    /**
     * Builds the section for task t in aTaskList. The checks run in order: completed tasks come
     * first, then combined-view lists, then the sort key. A non-null parent task or project
     * supplies the sort key instead of the list. Date-based keys delegate to getListSectionForDate
     * with currentTimeStamp as the reference time. isPlannedList is not read.
     */
    public static TaskListSection getListSectionForTask(Task t,
                                                        TaskList aTaskList,
                                                        Task aParentTaskOrProject,
                                                        boolean isPlannedList,
                                                        long currentTimeStamp) {
        int sortBy = aTaskList.getSortBy();
        int sortOrder = aTaskList.getSortOrder();

        // A parent task or project overrides the list's sort settings, so subtasks are grouped by
        // the parent's choice.
        if (aParentTaskOrProject != null) {
            sortBy = aParentTaskOrProject.getSortBy();
            sortOrder = aParentTaskOrProject.getSortOrder();
        }

        // Every completed task goes into one done section whatever the sort key, except in the
        // Done list itself, where completed tasks are sectioned by the sort key.
        if (t.isCompleted() && !SystemListUtils.isDoneList(aTaskList)) {
            String title = A2DOApplication.getInstance().getResources().getString(R.string.done_list_section_title);
            return new TaskListSection(title, ListSectiontype.ListSectionTypeIsDone);
        } else if (aTaskList.isCombineViewList()) {
            String title = A2DOApplication.getInstance().getResources().getString(R.string.all_tasks_in_list_section_title, aTaskList.getTitle());
            return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
        } else if (sortBy == SortBy.STATUS) { // no sorting
            String title = A2DOApplication.getInstance().getResources().getString(R.string.not_done_section_title);
            return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
        } else if (sortBy == SortBy.DUE) { // due date
            long sectionDate = 0;
            boolean isStartDate = false;

            // For projects, the earliest due date across the project and its subtasks takes
            // precedence. If that is unset, the due date with time is used, and failing that the
            // plain due date.
            if (t.getTaskType() == TaskType.PROJECT) { // project
                if (TimeUtils.isUnset(t.getEarliestDueDateForProjectOrItsSubTask())) {
                    if (TimeUtils.isUnset(t.getDueDateWithDueTime())) {
                        sectionDate = t.getDueDate();
                    } else {
                        sectionDate = t.getDueDateWithDueTime();
                    }
                } else {
                    sectionDate = t.getEarliestDueDateForProjectOrItsSubTask();
                }
            } else {
                // without a due date, a set start date is used instead
                isStartDate = TimeUtils.isUnset(t.getDueDate()) && (!TimeUtils.isUnset(t.getStartDate()));

                // The due date with time is preferred when set. When isStartDate is true, the
                // start date replaces it in the next step.
                if (TimeUtils.isUnset(t.getDueDateWithDueTime())) {
                    sectionDate = t.getDueDate();
                } else {
                    sectionDate = t.getDueDateWithDueTime();
                }

                if (isStartDate) {
                    sectionDate = t.getStartDate();
                }
            }

            // The date is converted with the task's time zone before bucketing. The
            // show-still-working-on setting and whether this is the Today list are passed along.
            return getListSectionForDate(t,
                    TimeUtils.toUserTimeZone(sectionDate, t.getDynTimeZone()),
                    isStartDate,
                    sortBy,
                    A2DOApplication.getSettings().isShowStillWorkingOn(),
                    currentTimeStamp,
                    SystemListUtils.isTodayList(aTaskList));
        } else if (sortBy == SortBy.NOTE) { // notes
            // Two sections only: tasks whose notes preview is non-empty, and the rest.
            if (!TextUtils.isEmpty(t.getDynNotesPreview(null))) {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.with_notes);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            } else {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.without_notes);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            }
        } else if (sortBy == SortBy.URL) { // url
            if (!TextUtils.isEmpty(t.getUrl())) {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.with_url);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            } else {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.without_url);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            }
        } else if (sortBy == SortBy.PRIORITY) { // priority
            // When the starred-above-high-priority setting is on, starred tasks get their own
            // section regardless of priority.
            if (A2DOApplication.getSettings().isStarredAboveHiprio() && t.isStarred()) {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.starred);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            } else if (t.getPriority() == 0) {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.no_priority);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            } else if (t.getPriority() == 1) {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.low_priority);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            } else if (t.getPriority() == 2) {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.med_priority);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            } else if (t.getPriority() == 3) {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.high_priority);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            }
            String title = A2DOApplication.getInstance().getResources().getString(R.string.unknown);
            return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
        } else if (sortBy == SortBy.LIST) { // list
            // Each list gets its own section, carrying the list colour and id. Note that the id
            // still comes only from the list title.
            String title = t.getDynListTitle();
            TaskListSection l = new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            l.setColorForList(Color.rgb(t.getListColorR(), t.getListColorG(), t.getListColorB()));
            l.setListId(t.getTaskListID());
            return l;
        } else if (sortBy == SortBy.TITLE) {
            // Title sorting puts every task in one section named after the list.
            String title = A2DOApplication.getInstance().getResources().getString(R.string.all_tasks_in_list_section_title, aTaskList.getTitle());
            return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
        } else if (sortBy == SortBy.MANUAL) { // manual
            String title = A2DOApplication.getInstance().getResources().getString(R.string.manual_sort);
            return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
        } else if (sortBy == SortBy.DONEDATE) { // completion date
            // One section per formatted completion date.
            String sectionTitle = t.getFormattedStringToDisplay(DateType.COMPLETION_DATE, DateFormatType.SHORT_NO_TIME, 0, false);
            return new TaskListSection(sectionTitle, ListSectiontype.ListSectionTypeNormal);
        } else if (sortBy == SortBy.TAGS) { // tags
            // With exactly one tag, a held tag sends the task to the paused section and any other
            // tag uses its title. Two or more tags share the multiple section.
            if (t.getTagsCount() > 0) {
                if (t.getTagsCount() == 1) {
                    if (t.getDyncTagsAsArray(false).get(0).isHeld()) {
                        String title = A2DOApplication.getInstance().getResources().getString(R.string.paused);
                        return new TaskListSection(title, ListSectiontype.ListSectionTypeIsPaused);
                    } else {
                        return new TaskListSection(t.getDyncTagsAsArray(false).get(0).getTitle(), ListSectiontype.ListSectionTypeNormal);
                    }
                } else {
                    String title = A2DOApplication.getInstance().getResources().getString(R.string.multiple_section_title);
                    return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
                }
            } else {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.no_tags);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            }
        } else if (sortBy == SortBy.LOCATIONS) { // locations
            // With exactly one location, the section is named after it; several locations share
            // the multiple section, and none gives the no-locations section.
            if (t.getLocationsCount() > 0) {
                if (t.getLocationsCount() == 1) {
                    return new TaskListSection(t.getDynLocationsAsArray(false).get(0).getTitle(), ListSectiontype.ListSectionTypeNormal);
                } else {
                    String title = A2DOApplication.getInstance().getResources().getString(R.string.multiple_section_title);
                    return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
                }
            } else {
                String title = A2DOApplication.getInstance().getResources().getString(R.string.no_locations);
                return new TaskListSection(title, ListSectiontype.ListSectionTypeNormal);
            }
        } else if (sortBy == SortBy.START) { // start date
            // Uses the project-aware start date in the user's time zone, flagged as a start date.
            long at = t.getStartDateForProjectTask();
            return getListSectionForDate(t,
                    TimeUtils.toUserTimeZone(at, t.getDynTimeZone()),
                    true,
                    sortBy,
                    A2DOApplication.getSettings().isShowStillWorkingOn(),
                    currentTimeStamp,
                    SystemListUtils.isTodayList(aTaskList));
        } else if (sortBy == SortBy.CREATION) { // creation date
            // The creation date is passed without time-zone conversion, unlike the due and start
            // branches.
            return getListSectionForDate(t,
                    t.getCreationDate(),
                    true,
                    sortBy,
                    A2DOApplication.getSettings().isShowStillWorkingOn(),
                    currentTimeStamp,
                    SystemListUtils.isTodayList(aTaskList));
        } else if (sortBy == SortBy.DURATION) { // duration
            // Sections by the formatted duration, passing 0 as the clock-in timestamp.
            long clockInTimeStamp = 0;
            String sectionTitle = t.getFormattedStringToDisplay(DateType.DURATION, DateFormatType.LONG, clockInTimeStamp, false);
            return new TaskListSection(sectionTitle, ListSectiontype.ListSectionTypeNormal);
        } else if (sortBy == SortBy.MODIFICATION) { // modification date
            // The last-modified date is passed without time-zone conversion, like creation.
            return getListSectionForDate(t,
                    t.getLastModified(),
                    true,
                    sortBy,
                    A2DOApplication.getSettings().isShowStillWorkingOn(),
                    currentTimeStamp,
                    SystemListUtils.isTodayList(aTaskList));
        }

        // Unrecognised sort keys get a literal, non-localised title.
        return new TaskListSection("UNKNOWN", ListSectiontype.ListSectionTypeNormal);

    }

    public int getColorForList() {
        return colorForList;
    }

    public long getDateForSection() {
        return dateForSection;
    }

    @Override
    public String getGroupExtra() {
        return "";
    }

    public String getListId() {
        return listId;
    }

    public ListSectiontype getListSectiontype() {
        return listSectiontype;
    }

    /**
     * Example: a masked title hash of 74,565 with section index 3 gives 74,565 + 3000 = 77,565.
     */
    public long getSectionId() {
        return sectionId + (getSectionIndex() * 1000);
    }

    @Override
    public int getSectionIndex() {
        return positionIndex;
    }

    @Override
    public String getSectionTitle() {
        // Callers always get a non-null title, even when a null was stored.
        return (sectionTitle == null) ? "" : sectionTitle;
    }

    public void setColorForList(int colorForList) {
        this.colorForList = colorForList;
    }

    public void setDateForSection(long dateForSection) {
        this.dateForSection = dateForSection;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public void setListSectiontype(ListSectiontype listSectiontype) {
        this.listSectiontype = listSectiontype;
    }

    @Override
    public void setSectionIndex(int index) {
        this.positionIndex = index;
    }

    /**
     * Changing the title also changes the id. Changing the type or date never changes it.
     */
    public void setSectionTitle(String sectionTitle) {
        this.sectionTitle = sectionTitle;

        updateSectionID();
    }

    @Override
    public String toString() {
        // Example output: "Today (2 / 76565)" for title Today at index 2 with masked hash 74,565.
        return this.getSectionTitle() + " (" + this.getSectionIndex() + " / " + this.getSectionId() + ")";
    }

    /**
     * Returns the rank ListSectionSort compares first; lower ranks come first. On the Today list,
     * ascending order is overdue, normal, scheduled, still working on, no date, paused, done.
     * Ascending elsewhere uses toInt. Descending order in both cases is no date, scheduled,
     * normal, still working on, overdue, paused, done, so paused and done stay last in every
     * order.
     */
    public int typeValueForAscendingSort(boolean ascending, boolean isToday) {
        if (isToday) {
            if (ascending) {
                if (getListSectiontype() == ListSectiontype.ListSectionTypeIsOverdue) return 1;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeNormal)
                    return 2;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeScheduled)
                    return 3;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsStillWorkingOn)
                    return 4;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeNoDate) return 5;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsPaused) return 6;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsDone) return 7;
            } else {
                if (getListSectiontype() == ListSectiontype.ListSectionTypeNoDate) return 1;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeScheduled) return 2;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeNormal) return 3;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsStillWorkingOn)
                    return 4;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsOverdue)
                    return 5;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsPaused) return 6;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsDone) return 7;
            }
        } else {
            if (ascending) {
                return getListSectiontype().toInt();
            } else {
                if (getListSectiontype() == ListSectiontype.ListSectionTypeNoDate) return 1;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeScheduled) return 2;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeNormal) return 3;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsStillWorkingOn)
                    return 4;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsOverdue)
                    return 5;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsPaused) return 6;
                else if (getListSectiontype() == ListSectiontype.ListSectionTypeIsDone) return 7;
            }
        }

        // Fallback when no branch above matched the type.
        return getListSectiontype().toInt();
    }

    /**
     * The 0xfffff mask keeps 20 bits, so the id is between 0 and 1,048,575 even for negative
     * hashes. For example, a hashCode of -1 gives 1,048,575.
     */
    public void updateSectionID() {
        sectionId =sectionTitle.hashCode() & 0xfffff;
    }

    /**
     * Two task sections compare equal when they share a title or a position index. Otherwise the
     * one with the higher index comes first: with this at index 5 and the other at 2, the result
     * is -1. Any other section type makes this one sort first.
     */
    @Override
    public int compareTo(@NonNull AbstractFetchedSection section) {
        if (section == this) return 0;

        if (section instanceof TaskListSection) {
            if (!section.getSectionTitle().equals(getSectionTitle()) && section.getSectionIndex() != getSectionIndex()) {
                if (section.getSectionIndex() < getSectionIndex()) return -1;
                else if (section.getSectionIndex() > getSectionIndex()) return 1;

                return section.getSectionTitle().compareTo(getSectionTitle());
            }
            return 0;
        }

        return -1;
    }

    /**
     * Orders sections by type rank, computed with ascending set to the opposite of isSortingDesc,
     * then by dateForSection. Zero dates go last when ascending and first when descending.
     */
    public static class ListSectionSort implements Comparator<AbstractFetchedSection> {

        boolean isSortingDesc;
        boolean forToday;

        public ListSectionSort(boolean desc, boolean forToday) {
            this.isSortingDesc = desc;
            this.forToday = forToday;
        }

        @Override
        public int compare(AbstractFetchedSection o1, AbstractFetchedSection o2) {
            // Both arguments must be TaskListSection instances; any other type throws
            // ClassCastException.
            TaskListSection s1 = (TaskListSection) o1;
            TaskListSection s2 = (TaskListSection) o2;

            int s1SortingType = s1.typeValueForAscendingSort(!isSortingDesc, forToday);
            int s2SortingType = s2.typeValueForAscendingSort(!isSortingDesc, forToday);

            if (s1SortingType < s2SortingType) return -1;
            else if (s1SortingType > s2SortingType) return 1;
            else {
                // Example: ascending, both Normal, with dates 1000 and 2000 gives -1. If the first
                // date were 0 instead, the result would be 1, putting the dateless section after
                // the dated one.
                if ((s1.getDateForSection() == 0) && (s2.getDateForSection() == 0))
                    return 0;
                else if ((s1.getDateForSection() == 0) && (s2.getDateForSection() != 0))
                    return isSortingDesc ? -1 : 1;
                else if ((s1.getDateForSection() != 0) && (s2.getDateForSection() == 0))
                    return isSortingDesc ? 1 : -1;
                else if ((s1.getDateForSection() != 0) && (s2.getDateForSection() != 0)) {
                    if (s1.getDateForSection() == s2.getDateForSection()) return 0;
                    else if (s1.getDateForSection() < s2.getDateForSection())
                        return isSortingDesc ? 1 : -1;
                    else if (s1.getDateForSection() > s2.getDateForSection())
                        return isSortingDesc ? -1 : 1;
                }

                int res = Long.compare(s1.getDateForSection(), s2.getDateForSection());
                if (isSortingDesc) {
                    if (res == 1) res = -1;
                    else if (res == -1) res = 1;
                }

                return res;
            }
        }
    }

    /**
     * Orders tag sections. Done sections come last when ascending and first when descending, then
     * paused sections do the same. The no-tags section also goes last when ascending, and the
     * multiple section goes first when ascending. The remaining sections are ordered by title,
     * with the order flipped for descending.
     */
    public static class ListSectionSortForMultipleTags implements Comparator<AbstractFetchedSection> {

        /**
         * The labels are resolved from resources once, when the comparator is built, and matched
         * against section titles by string equality.
         */
        private final String multipleLabel = A2DOApplication.getInstance().getResources().getString(R.string.multiple_section_title);
        private final String noTagsLabel = A2DOApplication.getInstance().getResources().getString(R.string.no_tags);
        boolean isSortingDesc;

        public ListSectionSortForMultipleTags(boolean desc) {
            this.isSortingDesc = desc;
        }

        @Override
        public int compare(AbstractFetchedSection o1, AbstractFetchedSection o2) {
            TaskListSection s1 = (TaskListSection) o1;
            TaskListSection s2 = (TaskListSection) o2;

            if ((s1.getListSectiontype() == ListSectiontype.ListSectionTypeIsDone) && (s2.getListSectiontype()!= ListSectiontype.ListSectionTypeIsDone))
                return  isSortingDesc ? -1 : 1;
            else if ((s1.getListSectiontype() != ListSectiontype.ListSectionTypeIsDone) && (s2.getListSectiontype() == ListSectiontype.ListSectionTypeIsDone))
                return  isSortingDesc ? 1 : -1;
            else if ((s1.getListSectiontype() == ListSectiontype.ListSectionTypeIsDone) && (s2.getListSectiontype() == ListSectiontype.ListSectionTypeIsDone))
                return 0;

            if ((s1.getListSectiontype() == ListSectiontype.ListSectionTypeIsPaused) && (s2.getListSectiontype()!= ListSectiontype.ListSectionTypeIsPaused))
                return  isSortingDesc ? -1 : 1;
            else if ((s1.getListSectiontype() != ListSectiontype.ListSectionTypeIsPaused) && (s2.getListSectiontype() == ListSectiontype.ListSectionTypeIsPaused))
                return  isSortingDesc ? 1 : -1;
            else if ((s1.getListSectiontype() == ListSectiontype.ListSectionTypeIsPaused) && (s2.getListSectiontype() == ListSectiontype.ListSectionTypeIsPaused))
                return 0;

            // Equal titles tie before any label check, so two no-tags or two multiple sections
            // compare as 0.
            if (s1.getSectionTitle().equals(s2.getSectionTitle())) return 0;
            else if (s1.getSectionTitle().equals(noTagsLabel) && !s2.getSectionTitle().equals(noTagsLabel)) {
                    return isSortingDesc ? -1 : 1;
                } else if (s2.getSectionTitle().equals(noTagsLabel) && !s1.getSectionTitle().equals(noTagsLabel)) {
                    return isSortingDesc ? 1 : -1;
                } else if (s1.getSectionTitle().equals(multipleLabel) && !s2.getSectionTitle().equals(multipleLabel)) {
                        return isSortingDesc ? 1 : -1;
                    } else if (s2.getSectionTitle().equals(multipleLabel) && !s1.getSectionTitle().equals(multipleLabel)) {
                        return isSortingDesc ? -1 : 1;
                    } else {
                        // String.compareTo orders by UTF-16 code units, so it is case-sensitive.
                        // For descending order any non-zero result is replaced by 1 or -1 with the
                        // sign flipped.
                        int res = s1.getSectionTitle().compareTo(s2.getSectionTitle());
                        if (res < 0) res = isSortingDesc ? 1 : res;
                        else if (res > 0) res = isSortingDesc ? -1 : res;

                        return res;
            }
        }
    }
}

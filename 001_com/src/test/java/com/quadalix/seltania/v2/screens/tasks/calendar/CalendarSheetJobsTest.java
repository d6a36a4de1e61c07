/*
 * Drives the calendar sheet the way a user would. The main activity starts, five Home tasks are
 * saved directly (due today, in one, two and five days, and one with no date), and Home is chosen.
 * The calendar then opens from the second of the three extra rows at the end of the lists panel.
 * Day cells are found by probing the DragSelectionCalendarView with getDayFromLocation, and
 * synthetic touches are sent to them. The tests compare the fragment's search date bounds with
 * TimeUtils.dateToMillis and check that each shown task's due or start date falls inside them.
 */
package com.quadalix.seltania.v2.screens.tasks.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.quadalix.seltania.v2.screens.tasks.TasksListJobsTest.choose;
import static com.quadalix.seltania.v2.screens.tasks.TasksListJobsTest.settle;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.StartedActivities;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.ExtraListViewHolder;
import com.quadalix.seltania.v2.screens.tasks.TasksListFragment;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.seltania.vcalendar.DragSelectionCalendarView;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Day picks as a user does it on the main screen: the program starts, the user opens the calendar
 * from the lists panel, and picks a day or drags over a range of days in the sheet; the task list
 * then shows the tasks due (or starting) in it.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarSheetJobsTest {
    @Rule
    public final StartedActivities activities = new StartedActivities();

    private MainAppActivity activity;
    private TodoDAO dao;
    private TaskList home;
    private CalendarSheetFrameLayout sheet;
    /**
     * Today in the user's time zone, so day boundaries agree with TimeUtils and with the
     * calendar's cells.
     */
    private LocalDate today;

    @Before
    public void start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        activity = activities.buildActivity(MainAppActivity.class, launcher).setup().get();
        settle();
        sheet = (CalendarSheetFrameLayout) activity.findViewById(R.id.v2_calendar_sheet);
        today = LocalDate.now(DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));

        // the user's tasks in the Home list: due today, tomorrow, in two and in five days, and one without a date
        dao = A2DOApplication.getTodoDAO();
        // Home is an existing list looked up by its localized title, not one created by the test.
        home = dao.getTaskListByTitle(activity.getString(R.string.home), false);
        addTask("Pay the rent", 0);
        addTask("Buy a birthday card", 1);
        addTask("Book the car service", 2);
        addTask("Renew the passport", 5);
        addTask("Water the plants", -1);
        choose(activity, home);
    }

    // region helpers

    /** A task of the Home list due the given number of days from today (negative: no due date). */
    private void addTask(String title, int days) {
        Task task = new Task(true);
        task.setTitle(title);
        task.setTaskList(home);
        // A negative offset leaves the due date unset; any other offset sets the due date that
        // many days after today.
        if (days >= 0)
            task.setDueDate(TimeUtils.dateToMillis(today.plusDays(days)));
        // Saved through the entity manager with Task.save rather than the DAO's saveTask.
        task.save(dao.getEntityManager());
    }

    /**
     * Width is exactly 1080 and height at most the given value; the layout then uses the height
     * the view measured.
     */
    private static void layOut(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private TasksListFragment tasks() {
        return activity.getActiveTaskFragment();
    }

    /** The user taps the calendar row at the end of the lists panel. */
    private void openCalendar() {
        RecyclerView lists = (RecyclerView) activity.findViewById(R.id.listRecyclerView);
        // A panel 20000 px tall makes every row, including the trailing extra rows, an attached
        // child.
        lists.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        lists.layout(0, 0, 1080, 20000);
        List<View> extras = new ArrayList<>();
        for (int i = 0; i < lists.getChildCount(); i++)
            if (lists.getChildViewHolder(lists.getChildAt(i)) instanceof ExtraListViewHolder)
                extras.add(lists.getChildAt(i));
        // Exactly three extra rows are expected, and the second of them (index 1) is taken to be
        // the calendar row.
        assertEquals("new list, calendar and settings rows", 3, extras.size());
        extras.get(1).performClick();
        settle();
        assertEquals(View.VISIBLE, sheet.getVisibility());
        // The sheet gets up to 4000 px of height so the calendar has a real size before cellOf
        // probes it.
        layOut(sheet, 4000);
    }

    /** The centre of the cell that shows the day. */
    private float[] cellOf(LocalDate day) {
        DragSelectionCalendarView calendar = sheet.calendar;
        // Integer division: a 1080 px calendar gives 154 px columns, so column 2 is probed at x =
        // 2*154 + 77 = 385.
        int columnWidth = calendar.getWidth() / 7;
        // Rows are probed from the bottom up in 8 px steps, each at the centre of all seven
        // columns; y = 0 is never probed, and null means the day is not in the shown grid.
        for (int y = calendar.getHeight() - 1; y > 0; y -= 8)
            for (int column = 0; column < 7; column++) {
                float x = column * columnWidth + columnWidth / 2f;
                if (day.equals(calendar.getDayFromLocation(x, y)))
                    return new float[]{x, y};
            }
        return null;
    }

    private void touch(int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant; the event is recycled after dispatch
        // because MotionEvent.obtain takes it from a pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        sheet.calendar.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tapDay(LocalDate day) {
        float[] at = cellOf(day);
        assertNotNull("the sheet shows " + day, at);
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
        settle();
    }

    /** Due or starting between the two times. */
    private static boolean fallsIn(Task task, long from, long to) {
        return (!TimeUtils.isUnset(task.getDueDate()) && task.getDueDate() >= from && task.getDueDate() <= to)
                || (!TimeUtils.isUnset(task.getStartDate()) && task.getStartDate() >= from && task.getStartDate() <= to);
    }

    // endregion

    @Test
    public void pickingADayOrARangeInTheCalendarSheetShowsTheTasksInIt() {
        List<Task> dueToday = new ArrayList<>();
        for (Task task : tasks().getTaskResults())
            if (!TimeUtils.isUnset(task.getDueDate()) && new LocalDate(task.getDueDate(), DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone())).equals(today))
                dueToday.add(task);
        // Only "Pay the rent" is due today.
        assertEquals(1, dueToday.size());
        int allCount = tasks().getTaskResults().size();

        openCalendar();
        tapDay(today);

        long from = TimeUtils.dateToMillis(today);
        // The true flag gives the upper bound of the day, which fallsIn then uses as its "to"
        // value.
        long to = TimeUtils.dateToMillis(today, true);
        assertEquals(from, tasks().getActiveSearchMetaData().getDateFrom());
        List<Task> shown = new ArrayList<>(tasks().getTaskResults());
        assertTrue(shown.size() < allCount);
        for (Task task : dueToday)
            assertTrue(task.getTitle() + " is shown", shown.contains(task));
        for (Task task : shown)
            assertTrue(task.getTitle() + " falls on the picked day", fallsIn(task, from, to));

        // dragging from today over the next two days picks the range
        LocalDate last = cellOf(today.plusDays(2)) != null ? today.plusDays(2) : today.minusDays(2);
        touch(MotionEvent.ACTION_DOWN, cellOf(last.isAfter(today) ? today.plusDays(1) : today.minusDays(1)));
        touch(MotionEvent.ACTION_MOVE, cellOf(last));
        touch(MotionEvent.ACTION_UP, cellOf(last));
        settle();
        LocalDate first = last.isAfter(today) ? today.plusDays(1) : last;
        LocalDate end = last.isAfter(today) ? last : today.minusDays(1);
        long rangeFrom = TimeUtils.dateToMillis(first);
        long rangeTo = TimeUtils.dateToMillis(end, true);
        assertEquals(rangeFrom, tasks().getActiveSearchMetaData().getDateFrom());
        assertEquals(rangeTo, tasks().getActiveSearchMetaData().getDateTo());
        List<String> titles = new ArrayList<>();
        for (Task task : tasks().getTaskResults()) {
            assertTrue(task.getTitle() + " falls in the range", fallsIn(task, rangeFrom, rangeTo));
            titles.add(task.getTitle());
        }
        // The titles are checked only for the forward drag, which should cover exactly the tasks
        // due in one and in two days.
        if (last.isAfter(today)) {
            assertTrue(titles.contains("Buy a birthday card"));
            assertTrue(titles.contains("Book the car service"));
            assertEquals(2, titles.size());
        }
    }

    @Test
    public void tappingThePickedDayAgainClearsTheDateFilter() {
        int allCount = tasks().getTaskResults().size();
        openCalendar();
        tapDay(today);
        assertTrue(tasks().getTaskResults().size() < allCount);

        // A second tap on the picked day is expected to unset both date bounds and bring the full
        // task count back.
        tapDay(today);

        assertTrue(TimeUtils.isUnset(tasks().getActiveSearchMetaData().getDateFrom()));
        assertTrue(TimeUtils.isUnset(tasks().getActiveSearchMetaData().getDateTo()));
        assertEquals(allCount, tasks().getTaskResults().size());
    }
}

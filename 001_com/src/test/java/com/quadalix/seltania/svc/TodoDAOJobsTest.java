package com.quadalix.seltania.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.SortBy;
import com.quadalix.seltania.model.types.TaskType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType.EventTaskUpdateScope;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The data jobs through the Application's own TodoDAO: a full task round trip, a
 * project's child counts, search, and a list's badge counts.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoDAOJobsTest {
    private TodoDAO dao;
    private TaskList list;

    @Before
    public void setUp() {
        // Fetches the Robolectric application first, so that it exists before the DAO is read from
        // the application's static accessor.
        RuntimeEnvironment.getApplication();
        dao = A2DOApplication.getTodoDAO();
        list = new TaskList();
        list.setId("work");
        list.setTitle("Work");
        // The list returned by saveTaskList replaces the local object, so the tests go on with the
        // list as the DAO stored it.
        list = dao.saveTaskList(list, false);
    }

    /**
     * Creates a task in the given list, under the parent if one is given (null gives a top-level
     * task), and saves it with the flag true. The returned saved task supplies the ids that later
     * lookups use.
     */
    static Task newTask(TodoDAO dao, TaskList list, Task parent, String title, String notes) {
        Task task = dao.createNewTask(list, parent, false, false);
        task.setTitle(title);
        task.setNotes(notes);
        return dao.saveTask(task, true);
    }

    @Test
    public void taskWithAllPropertiesIsReadBackEditedAndDeleted() {
        // Both dates are whole days from the start of today: the task starts one day later and is
        // due three days later.
        long due = TimeUtils.todayStartMillis() + 3 * TimeUtils.MILLIS_PER_DAY;
        long start = TimeUtils.todayStartMillis() + TimeUtils.MILLIS_PER_DAY;
        Tag tag = new Tag();
        tag.setTitle("errands");
        Location shop = new Location();
        shop.setTitle("Corner shop");
        shop.setLat(48.2);
        shop.setLon(16.37);
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle("Buy milk");
        task.setNotes("two litres");
        task.setStartDate(start);
        task.setDueDate(due);
        task.setPriority(3);
        // The tag and the location pass through addMissingTags and addMissingLocations before they
        // are serialized, so the task holds the stored entries rather than the unsaved objects.
        task.setTags(TagsUtil.serializeTags(dao.addMissingTags(Collections.singletonList(tag), false, true)));
        task.setLocations(LocationsUtil.formatLocations(dao.addMissingLocations(Collections.singletonList(shop), false, true)));
        Alarm alarm = new Alarm();
        alarm.setId("alarm-1");
        // The alarm is bound to the task's id before the task is saved, and it fires one hour
        // before the due date.
        alarm.setTaskId(task.getId());
        alarm.setNextAlarmTime(due - TimeUtils.MILLIS_PER_HOUR);
        task.addAlarm(alarm);
        dao.saveTask(task, true);

        // Every value is read from a fresh getTaskById rather than from the object in hand, so
        // each assertion checks what was persisted.
        Task back = dao.getTaskById(task.getId());
        assertEquals("Buy milk", back.getTitle());
        assertEquals("two litres", back.getNotes());
        assertEquals(start, back.getStartDate());
        assertEquals(due, back.getDueDate());
        assertEquals(3, back.getPriority());
        assertEquals("work", back.getTaskListID());
        assertEquals("errands", back.getDyncTagsAsArray(true).get(0).getTitle());
        assertEquals("Corner shop", back.getDynLocationsAsArray(true).get(0).getTitle());
        assertEquals("", back.getDynLocationsAsArray(false).get(0).getAddress()); // no address stays empty
        assertEquals(1, back.getDynAlarmCount());
        assertEquals(due - TimeUtils.MILLIS_PER_HOUR, back.getAlarmsAsArray(true).get(0).getNextAlarmTime());

        back.setTitle("Buy oat milk");
        back.setPriority(1);
        dao.saveTask(back, true);
        Task edited = dao.getTaskById(task.getId());
        assertEquals("Buy oat milk", edited.getTitle());
        assertEquals(1, edited.getPriority());

        // After deleteTask with both flags true, a lookup by the same id returns null.
        dao.deleteTask(edited, true, true);
        assertNull(dao.getTaskById(task.getId()));
    }

    /**
     * Creates a top-level task, sets its type (PROJECT or CHECKLIST here) and saves it, so it can
     * act as a parent for newTask.
     */
    static Task newParent(TodoDAO dao, TaskList list, String title, int taskType) {
        Task task = dao.createNewTask(list, null, false, false);
        task.setTitle(title);
        task.setTaskType(taskType);
        return dao.saveTask(task, true);
    }

    @Test
    public void projectAndChecklistChildCountsFollowTheirChildren() {
        Task project = newParent(dao, list, "Move house", TaskType.PROJECT);
        Task call = newTask(dao, list, project, "Call movers", "");
        Task boxes = newTask(dao, list, project, "Buy boxes", "");
        Task checklist = newParent(dao, list, "Packing list", TaskType.CHECKLIST);
        newTask(dao, list, checklist, "Books", "");

        // The child counts are read from parents reloaded after their children were saved, not
        // from the objects created earlier.
        assertEquals(2, dao.getTaskById(project.getId()).getDynChildTaskCount());
        assertEquals(1, dao.getTaskById(checklist.getId()).getDynChildTaskCount());
        assertEquals(project.getId(), dao.getTaskById(call.getId()).getParentTaskID());

        // Completing one of the two children drops the project's child count from 2 to 1 and
        // raises the done count to 1. getDynChildTaskCount therefore counts only open children.
        dao.setTaskCompleted(call, true, EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
        Task reloaded = dao.getTaskById(project.getId());
        assertEquals(1, reloaded.getDynChildTaskCount());
        assertEquals(1, reloaded.getDynChildDoneTaskCount());

        // Deleting the last open child leaves 0 open children, yet getSubTasks still returns the
        // completed one.
        dao.deleteTask(boxes, true, true);
        reloaded = dao.getTaskById(project.getId());
        assertEquals(0, reloaded.getDynChildTaskCount());
        assertEquals(1, dao.getSubTasks(reloaded).size());

        // Deleting the checklist takes its child along, so a lookup by the old parent id finds no
        // sub-tasks.
        dao.deleteTask(dao.getTaskById(checklist.getId()), true, true);
        assertEquals(0, dao.getSubTasks(checklist.getId()).size());
    }

    @Test
    public void searchFindsTasksByAWordOfTitleOrNotesOnly() {
        Task byTitle = newTask(dao, list, null, "Call the plumber", "");
        Task byNotes = newTask(dao, list, null, "Kitchen", "ask the plumber about the leak");
        newTask(dao, list, null, "Buy bread", "wholemeal");

        List<String> found = new ArrayList<>();
        // Searches the list for the text "plumber", sorted by title. The third task has the word
        // in neither its title nor its notes, so exactly two ids come back.
        for (Task task : dao.queryTasks(list, null, SortBy.TITLE, 0, false, true, true, "plumber", 0, 0, false, true, false, 100, false))
            found.add(task.getId());

        assertEquals(2, found.size());
        assertTrue(found.contains(byTitle.getId()));
        assertTrue(found.contains(byNotes.getId()));
    }

    @Test
    public void listBadgeCountsFollowTasksAddedCompletedAndDeleted() {
        Task overdue = newTask(dao, list, null, "Pay rent", "");
        // One task is due two days before today's start, one is due at today's start, and the
        // third gets no due date.
        dao.updateTaskDate(overdue, TimeUtils.todayStartMillis() - 2 * TimeUtils.MILLIS_PER_DAY, false, false, true, false, EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
        Task today = newTask(dao, list, null, "Water plants", "");
        dao.updateTaskDate(today, TimeUtils.todayStartMillis(), false, false, true, false, EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
        Task later = newTask(dao, list, null, "Read book", "");

        // All three tasks are undone, but only the dated ones count as overdue or due today, one
        // each.
        assertEquals(3, dao.countUndone(list, false));
        assertEquals(1, dao.countOverdue(list, false));
        assertEquals(1, dao.countDueToday(list, false));

        // Completing the task due today lowers the undone count from 3 to 2 and the due-today
        // count from 1 to 0.
        dao.setTaskCompleted(today, true, EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, true);
        assertEquals(2, dao.countUndone(list, false));
        assertEquals(0, dao.countDueToday(list, false));

        // Deleting the overdue task lowers the undone count from 2 to 1 and the overdue count to
        // 0. Deleting the last task then leaves 0.
        dao.deleteTask(overdue, true, true);
        assertEquals(1, dao.countUndone(list, false));
        assertEquals(0, dao.countOverdue(list, false));

        dao.deleteTask(later, true, true);
        assertEquals(0, dao.countUndone(list, false));
    }
}

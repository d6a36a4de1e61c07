package com.quadalix.seltania.svc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.BadgeType;
import com.quadalix.seltania.model.types.TaskType;
import com.quadalix.seltania.svc.broadcastevents.EventPermissionsRequestResult;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType.EventTaskUpdateScope;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * The rules the data jobs rest on: completion of repeating tasks, deletion with and without a
 * sync method, where new tasks go, tags kept once by title, unique list titles, badges, undo.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoDAORulesTest {
    private TodoDAO dao;
    private TaskList list;

    @Before
    public void setUp() {
        // The application is fetched before the DAO is read from its static accessor.
        RuntimeEnvironment.getApplication();
        dao = A2DOApplication.getTodoDAO();
        list = new TaskList();
        list.setId("home");
        list.setTitle("Home");
        list = dao.saveTaskList(list, false);
    }

    @Test
    public void completingARepeatingTaskMovesItOnAndTogglingReopensAPlainOne() {
        long due = TimeUtils.todayStartMillis();
        Task daily = TodoDAOJobsTest.newTask(dao, list, null, "Stretch", "");
        daily.setDueDate(due);
        daily.setRecurrenceType(0x7F); // every day
        dao.saveTask(daily, false);
        // Completing a repeating task leaves it open and moves its due date past the old one.
        dao.setTaskCompleted(daily, true, EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
        Task next = dao.getTaskById(daily.getId());
        assertFalse(next.isCompleted());
        assertTrue(next.getDueDate() > due);

        Task plain = TodoDAOJobsTest.newTask(dao, list, null, "Post letter", "");
        // toggleTaskCompleted flips the state of the task with this id. The first call completes
        // it and sets a completion date above 0, and the second reopens it.
        dao.toggleTaskCompleted(plain.getId(), false, true);
        assertTrue(dao.getTaskById(plain.getId()).isCompleted());
        assertTrue(dao.getTaskById(plain.getId()).getCompletionDate() > 0);
        dao.toggleTaskCompleted(plain.getId(), false, true);
        assertFalse(dao.getTaskById(plain.getId()).isCompleted());
    }

    @Test
    public void deletionIsOnlyMarkedWhileASyncMethodIsSetAndTakesSubTasksAlong() {
        Task project = TodoDAOJobsTest.newParent(dao, list, "Garden", TaskType.PROJECT);
        Task child = TodoDAOJobsTest.newTask(dao, list, project, "Mow", "");

        // With a non-empty sync method ("1"), deletion hides the parent and its child from
        // getTaskById. The list still reports tasks with sync status 1.
        A2DOApplication.getSettings().setSyncMethod("1");
        dao.deleteTask(project, false, false);
        assertNull(dao.getTaskById(project.getId()));
        assertNull(dao.getTaskById(child.getId()));
        assertTrue(dao.hasTasksWithSyncStatus(1, true, list.getId()));

        // With the sync method empty, the deleted task leaves no such record in the list.
        A2DOApplication.getSettings().setSyncMethod("");
        Task other = TodoDAOJobsTest.newTask(dao, list, null, "Rake", "");
        dao.deleteTask(other, false, false);
        assertNull(dao.getTaskById(other.getId()));
        assertFalse(dao.hasTasksWithSyncStatus(1, false, list.getId()));
    }

    @Test
    public void newTasksGoToTheParentsListThenTheGivenListThenTheDefault() {
        TaskList other = new TaskList();
        other.setId("errands");
        other.setTitle("Errands");
        other = dao.saveTaskList(other, false);
        Task project = dao.createNewTask(other, null, false, false);
        project.setTaskType(TaskType.PROJECT);
        project = dao.saveTask(project, false);

        // The parent's list wins over the list passed in: the project lives in "errands", so its
        // new child goes there even though "home" was given.
        assertEquals("errands", dao.createNewTask(list, project, false, false).getTaskListID());
        assertEquals(project.getId(), dao.createNewTask(list, project, false, false).getParentTaskID());
        // Without a parent, the given list is used when the third argument is false. When it is
        // true, the default list from the settings is used instead.
        assertEquals("home", dao.createNewTask(list, null, false, false).getTaskListID());
        A2DOApplication.getSettings().setDefaultListId("errands");
        assertEquals("errands", dao.createNewTask(list, null, true, false).getTaskListID());
    }

    @Test
    public void tagsAreKeptOnceByTitleAndRenamesAndRemovalsReachTheTasks() {
        Tag first = new Tag();
        first.setTitle("Urgent");
        Tag stored = dao.addMissingTags(Collections.singletonList(first), false, true).get(0);
        Tag again = new Tag();
        again.setTitle("urgent");
        // Tag titles match regardless of case, so "urgent" resolves to the stored "Urgent" tag and
        // only one tag exists.
        assertEquals(stored.getId(), dao.addMissingTags(Collections.singletonList(again), false, true).get(0).getId());
        assertEquals(1, dao.getAllTags(false, null).size());

        Task task = TodoDAOJobsTest.newTask(dao, list, null, "File taxes", "");
        task.setTags(TagsUtil.serializeTags(Collections.singletonList(stored)));
        dao.saveTask(task, false);
        stored.setTitle("Critical");
        // The rename is saved on the tag entity itself. onTagRenamed then carries the old and new
        // titles into the tasks' tag strings.
        stored.save(dao.getEntityManager());
        dao.onTagRenamed("Urgent", "Critical");
        assertEquals("Critical", dao.getTaskById(task.getId()).getDyncTagsAsArray(true).get(0).getTitle());

        // Deleting the tag removes it from the title lookup and from the task's tags, which read
        // back empty.
        dao.deleteTag(dao.findTagByTitle("Critical"), true, true, false);
        assertNull(dao.findTagByTitle("Critical"));
        assertEquals(0, dao.getTaskById(task.getId()).getDyncTagsAsArray(true).size());
    }

    @Test
    public void listTitlesAreMadeUniqueExceptForTheListItself() {
        // The title check ignores case and skips the list passed as the second argument. "home"
        // clashes with "Home", but "Home" does not clash with the list itself.
        assertTrue(dao.listTitleExists("home", null));
        assertFalse(dao.listTitleExists("Home", list));
        // A taken title gets the next free number: "Home" is taken, so "Home 2" is suggested.
        // After duplicateList creates "Home 2", the suggestion is "Home 3". Passing the list
        // itself returns its own title unchanged.
        assertEquals("Home 2", dao.getSimilarListTitle("Home", null));
        assertEquals("Home", dao.getSimilarListTitle("Home", list));
        dao.duplicateList(list, false);
        assertNotNull(dao.getTaskListByTitle("Home 2", false));
        assertEquals("Home 3", dao.getSimilarListTitle("Home", null));
    }

    @Test
    public void badgeCountsPickTheirTasks() {
        Task overdue = TodoDAOJobsTest.newTask(dao, list, null, "Overdue", "");
        dao.updateTaskDate(overdue, TimeUtils.todayStartMillis() - TimeUtils.MILLIS_PER_DAY, false, false, true, false, EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
        Task tomorrow = TodoDAOJobsTest.newTask(dao, list, null, "Tomorrow", "");
        dao.updateTaskDate(tomorrow, TimeUtils.tomorrowStartMillis(), false, false, true, false, EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
        dao.setTaskStarred(tomorrow, true, EventTaskUpdateScope.UPDATED_FROM_OTHER, true);
        TodoDAOJobsTest.newTask(dao, list, null, "Someday", "");

        // Of three undone tasks, one is due yesterday, one is due tomorrow and starred, and one
        // has no date. That gives 1 OVERDUE, 0 TODAY, 1 TOMORROW, 1 STARRED, and one task counted
        // under NEXT_WEEK.
        assertEquals(3, dao.getBadgeCount(BadgeType.ALL));
        assertEquals(1, dao.getBadgeCount(BadgeType.OVERDUE));
        assertEquals(0, dao.getBadgeCount(BadgeType.TODAY));
        assertEquals(1, dao.getBadgeCount(BadgeType.TOMORROW));
        assertEquals(1, dao.getBadgeCount(BadgeType.STARRED));
        assertEquals(1, dao.getBadgeCount(BadgeType.NEXT_WEEK));
    }

    @Test
    public void undoAndRedoWalkTheSnapshotsAndANewEditDropsRedo() {
        // undo takes the current state and returns the latest pushed snapshot. After pushes "a"
        // and "ab", undo("abc") gives "ab", then undo("ab") gives "a", and nothing is left to
        // undo. redo("a") gives "ab" back, and a new push then clears redo.
        UndoManager<String> undo = new UndoManager<>();
        undo.push("a");
        undo.push("ab");
        assertEquals("ab", undo.undo("abc"));
        assertEquals("a", undo.undo("ab"));
        assertFalse(undo.canUndo());
        assertEquals("ab", undo.redo("a"));
        undo.push("ab");
        assertFalse(undo.canRedo());
    }

    @Test
    public void permissionResultNeedsEveryAskedPermissionGranted() {
        String read = Manifest.permission.READ_EXTERNAL_STORAGE, write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Permissions and results pair up by position, so read is granted and write is denied.
        EventPermissionsRequestResult result = new EventPermissionsRequestResult(new String[]{read, write},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(result.isForPermissions(new String[]{read, write}));
        assertTrue(result.arePermissionsGranted(read));
        // arePermissionsGranted is true only when every named permission was granted, and
        // isForPermissions rejects a permission that was never asked for.
        assertFalse(result.arePermissionsGranted(read, write));
        assertFalse(result.isForPermissions(new String[]{Manifest.permission.CAMERA}));
    }
}

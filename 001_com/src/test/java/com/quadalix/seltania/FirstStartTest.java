/*
 * Runs the start-up database setup twice over one database. The first run must seed the system
 * lists and groups, the default lists and the default settings. The second run, after the
 * Application is created again, must leave the number of lists, groups and tasks unchanged and
 * find the same system list. The private setupDatabase method mirrors the main screen's steps, so
 * the test exercises the same order of calls.
 */
package com.quadalix.seltania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.preferences.AppSettings;
import com.quadalix.seltania.v2.utils.DefaultsGenerator;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The first start: the Application opens the database, then the main screen's setup (the steps of
 * MainAppActivity.setupDatabase) creates the system groups and lists, the default settings and the
 * default lists. A second start over the same database keeps them and adds no copies.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    /** The database setup MainAppActivity.setupDatabase runs at each start. */
    private static void setupDatabase(A2DOApplication app) {
        TodoDAO dao = A2DOApplication.getTodoDAO();
        SystemListUtils.ensureDefaultGroups(dao);
        // A missing type-1 list marks a fresh database. Only then are the two first-start settings
        // written and the system and default lists created; otherwise only the settings schema is
        // upgraded.
        if (dao.getTaskListByType(1) == null) {
            com.quadalix.seltania.v2.utils.AppSettings.setBooleanSetting(app, R.string.prefs_show_overdue_in_today, true);
            com.quadalix.seltania.v2.utils.AppSettings.setStringSetting(app, R.string.prefs_show_done_in_todos_interval, "7");
            DefaultsGenerator.upgradeSettingsSchema(app);
            SystemListUtils.createSystemLists(dao);
            DefaultsGenerator.generateDefaultLists(dao);
        } else {
            DefaultsGenerator.upgradeSettingsSchema(app);
        }
        // Maintenance runs last on both paths.
        dao.runMaintenance();
    }

    @Test
    public void firstStartSeedsTheDatabaseAndSecondStartKeepsIt() {
        A2DOApplication app = (A2DOApplication) RuntimeEnvironment.getApplication();
        setupDatabase(app);

        TodoDAO dao = A2DOApplication.getTodoDAO();
        // Each system list type from 1 to 5 must exist after the first run.
        for (int type = 1; type <= 5; type++)
            assertNotNull("system list " + type, dao.getTaskListByType(type));
        assertNotNull(dao.getTaskListByTitle("This Week", false));
        assertNotNull(dao.getTaskListByTitle(app.getString(R.string.home), false));
        assertNotNull(dao.getTaskListByTitle(app.getString(R.string.default_list_name_work), false));
        assertNotNull(dao.getTaskListGroupById(SystemListUtils.focusGroupId));
        assertNotNull(dao.getTaskListGroupById(SystemListUtils.listsGroupId));
        assertNotNull(dao.getTaskListGroupById(SystemListUtils.smartGroupId));
        AppSettings settings = A2DOApplication.getSettings();
        assertTrue(settings.isShowOverdueInToday());
        assertTrue(settings.isDelayAutodeleteSubtasks());
        // The stored schema version is read as a float, so it is compared with 2.1 within a small
        // tolerance.
        assertEquals(2.1f, com.quadalix.seltania.v2.utils.AppSettings.getFloatSetting(app, R.string.prefs_settings_schema, 0f), 0.001f);
        // These counts are taken after the first run and compared after the second, to show the
        // second run added no copies.
        int lists = dao.getTaskLists(true, true, false).size();
        int groups = dao.getTaskListGroups(true, false).size();
        long tasks = dao.getTaskCount();

        // second start: the Application opens the same database file again
        app.onCreate();
        setupDatabase(app);

        dao = A2DOApplication.getTodoDAO();
        assertEquals(lists, dao.getTaskLists(true, true, false).size());
        assertEquals(groups, dao.getTaskListGroups(true, false).size());
        assertEquals(tasks, dao.getTaskCount());
        // The type-1 list still has the fixed id allCalListId, so the second run found the
        // existing list instead of creating a new one.
        TaskList all = dao.getTaskListByType(1);
        assertEquals(SystemListUtils.allCalListId, all.getId());
    }
}

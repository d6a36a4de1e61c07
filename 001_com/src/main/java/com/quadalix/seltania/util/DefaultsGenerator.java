package com.quadalix.seltania.util;

import android.content.Context;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.ActionType;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.Priority;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.SortingOrder;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoDAO;

import java.util.List;

public class DefaultsGenerator {

    /**
     * When true, populateDefaults makes five passes instead of one, each pass builds five projects
     * instead of one, and each project runs five subtask rounds instead of one. Each round then
     * also adds ten top-level Home tasks on top of its 21 subtasks.
     */
    private static boolean useLargeDataset = false;
    /**
     * When true, each pass creates the sample calendars and tasks and skips the project section
     * entirely. When false, only the project section runs.
     */
    private static boolean includeSampleData = false;

    private static Task createTask(TodoDAO dao,
            Calendar calendar,
            Task parent,
            String title,
            String notes,
            int dispOrder,
            boolean starred,
            Priority priority,
            long dueValue) {
        Task t = new Task();
        t.setCalendarId(calendar.getId());
        t.setTaskType(TaskType.TODO);
        t.setTitle(title);
        t.setNotes(notes);
        t.setDispOrder(dispOrder);
        t.setStarred(starred);
        t.setPriority(priority);
        t.setDueDate(dueValue);
        if (parent != null)
            t.setParent(parent.getId());
        // The DAO's returned object replaces the local one. Callers keep this returned instance,
        // re-save it after further edits and read its id when it becomes a parent.
        t = dao.saveTask(t, TaskPropertyType.EMPTY, true);
        return t;
    }

    /**
     * Loads calendars with getCalendars(false) and returns true at the first one
     * SystemCalendarUtils.isSystemCalendar accepts. A null list, an empty list or no match all
     * give false.
     */
    public static boolean containsSystemCalendar(TodoDAO dao) {
        List<Calendar> result = dao.getCalendars(false);
        if (result != null) {
            for (Calendar calendar : result) {
                if (SystemCalendarUtils.isSystemCalendar(calendar))
                    return true;
            }
        }


        return false;
    }

    /**
     * Returns true only when every pass finished; a failing pass is logged, rolled back and
     * makes it return false at once.
     */
    public static boolean populateDefaults(TodoDAO dao) {
        // Each pass saves its own Home and Work calendars, so five passes leave five calendars of
        // each title.
        int numLoops = 1;

        if (useLargeDataset)
            numLoops = 5;

        // One java.util.Calendar taken at the start, passed to every TimeUtils helper below that
        // computes a date relative to it (today, tomorrow, N days away).
        java.util.Calendar c = java.util.Calendar.getInstance();
        // The application context is used here only to read string resources for titles and notes.
        Context ctx = A2DOApplication.getContext();

        // The transaction opens once, before the loop; commitTransaction or rollbackTransaction is
        // called at the end of each pass's try block.
        dao.beginTransaction();

        for (int cnt = 0; cnt < numLoops; cnt++) {
            /*
             * Create the default calendars!
             */

            Calendar cal1 = new Calendar();
            Calendar cal2 = new Calendar();

            // Colour is stored as separate red, green and blue components; both default calendars
            // sort by due date, ascending.
            cal1.setTitle("Home");
            cal1.setRedColor(50);
            cal1.setGreenColor(137);
            cal1.setBlueColor(210);
            cal1.setSortBy(SortBy.DUE);
            cal1.setSortOrder(SortingOrder.ASC);

            cal2.setTitle("Work");
            cal2.setRedColor(55);
            cal2.setGreenColor(148);
            cal2.setBlueColor(23);
            cal2.setSortBy(SortBy.DUE);
            cal2.setSortOrder(SortingOrder.ASC);

            // The saved calendars replace the local ones so their ids are available to every task
            // created below in this pass; both saves must come before any createTask call.
            cal1 = dao.saveCalendar(cal1, true);
            cal2 = dao.saveCalendar(cal2, true);

            /*
             * Create the sample calendars and tasks
             */

            if (includeSampleData) {
                /*
                 * TASK: Call James
                 */

                Task call_james = createTask(dao, cal2, null,
                        ctx.getString(R.string.task_call_james), "",
                        1, false, Priority.P0,
                        6406192800000L);


                // createTask has no parameters for actions, so the action type and value are set
                // on the returned task and it is saved a second time. The result of this second
                // save is discarded, and the same pattern repeats for each sample task with an
                // action.
                call_james.setActionType(ActionType.CALL);
                call_james.setActionValue("James");
                dao.saveTask(call_james, TaskPropertyType.EMPTY, true);

                /*
                 * TASK Email Evans
                 */

                Task email_evans = createTask(dao, cal2, null,
                        ctx.getString(R.string.task_email_evans), "", 2, false,
                        Priority.P0, 6406192800000L);


                email_evans.setActionType(ActionType.EMAIL);
                email_evans.setActionValue("Evans");
                dao.saveTask(email_evans, TaskPropertyType.EMPTY, true);

                /*
                 * TASK Visit garage
                 */

                Task garage = createTask(dao, cal2, null,
                        ctx.getString(R.string.task_visit_garage),
                        "", 3, false, Priority.P0, TimeUtils.getDateInDays(7, c));

                // Unlike the fixed due value used elsewhere, this due date is computed as seven
                // days from c.
                garage.setActionType(ActionType.VISIT);
                garage.setActionValue("Garage, Slough");
                dao.saveTask(garage, TaskPropertyType.EMPTY, true);


                /*
                 * TASK Safari Tour
                 */
                Task safari_tour = createTask(dao, cal2, null, ctx
                                .getString(R.string.task_safari_tour),
                        "", 4, false, Priority.P0, 6406192800000L);

                // Turning the task into a PROJECT needs a second save. The reassigned result is
                // the parent of the next five tasks, from the travel call through departure.
                safari_tour.setTaskType(TaskType.PROJECT);
                safari_tour = dao
                        .saveTask(safari_tour, TaskPropertyType.EMPTY, true);

                /*
                 * TASK Call Travel Agency
                 */
                Task call_travel = createTask(dao, cal2, safari_tour, ctx
                                .getString(R.string.task_call_travel_agency),
                        ctx.getString(R.string.task_call_travel_agency_notes),
                        5, false, Priority.P0, 6406192800000L);


                // Starred is switched on here even though createTask was given false; the second
                // save below stores it together with the action.
                call_travel.setStarred(true);
                call_travel.setActionType(ActionType.CALL);
                call_travel.setActionValue("Travel Agency");
                dao.saveTask(call_travel, TaskPropertyType.EMPTY, true);


                /*
                 * TASK Search African Safari
                 */
                Task search_safari = createTask(dao, cal2, safari_tour, ctx
                                .getString(R.string.task_search_safari_name),
                        ctx.getString(R.string.task_search_safari_notes), 6,
                        false, Priority.P3, 6406192800000L);

                search_safari.setActionType(ActionType.WWW);
                search_safari.setActionValue("african-safari.com");
                dao.saveTask(search_safari, TaskPropertyType.EMPTY, true);

                /*
                 * TASK Search Google for African Landmarks
                 */
                Task landmarks = createTask(dao, cal2, safari_tour, ctx
                                .getString(R.string.task_search_google_name),
                        ctx.getString(R.string.task_search_google_notes), 7,
                        false, Priority.P2, 6406192800000L);

                landmarks.setActionType(ActionType.GOOGLE);
                landmarks.setActionValue("African Landmarks");
                dao.saveTask(landmarks, TaskPropertyType.EMPTY, true);

                /*
                 * TASK Get some gear
                 */
                Task get_some_gear = createTask(dao, cal2, safari_tour, ctx
                                .getString(R.string.task_get_gear),
                        ctx.getString(R.string.task_get_gear_notes), 8, false,
                        Priority.P1, 6406192800000L);

                get_some_gear.setActionType(ActionType.VISIT);
                get_some_gear.setActionValue("Safari Gear Store");

                dao.saveTask(get_some_gear, TaskPropertyType.EMPTY, true);

                /*
                 * TASK Depart
                 */
                Task admin = createTask(dao, cal2, safari_tour, ctx
                                .getString(R.string.task_depart),
                        "", 9, false,
                        Priority.P0, 6406192800000L);

                /*
                 * Work Tasks end here !
                 */

                /*
                 * Buy stuff for home TASK
                 */
                Task buy_stuff = createTask(dao, cal1, null,
                        ctx.getString(R.string.task_buy_stuff),
                        "", 10, false, Priority.P0, TimeUtils.getTomorrow(c));


                /*
                 * Do chores for home task
                 */
                Task do_chores = createTask(dao, cal1, null,
                        ctx.getString(R.string.task_do_chores),
                        "", 11, false, Priority.P0,
                        TimeUtils.getToday(c));

                // Recurrence fields are also absent from createTask's parameters, so they are set
                // on the returned task and persisted by the second save.
                do_chores.setRecurrence(1 << 8);
                do_chores.setRecurrenceValue(1);
                dao.saveTask(do_chores, TaskPropertyType.EMPTY, true);

                /*
                 * Find job for home task
                 */
                Task find_job = createTask(dao, cal1, null,
                        ctx.getString(R.string.task_getting_a_job),
                        "", 12, false, Priority.P0,
                        TimeUtils.getDateInDays(4, c));

                // The checklist type is saved and the result reassigned, so the three items below
                // take the saved instance as their parent.
                find_job.setTaskType(TaskType.CHECKLIST);
                find_job = dao.saveTask(find_job, TaskPropertyType.EMPTY, true);

                // ------------------- Checklist items for the job
                Task do_pers_chore = createTask(dao, cal1, find_job,
                        ctx.getString(R.string.task_setup_facebook_name),
                        ctx.getString(R.string.task_setup_facebook_notes),
                        1, false, Priority.P0,
                        6406192800000L);
                Task do_dr_chore = createTask(dao, cal1, find_job,
                        ctx.getString(R.string.task_setup_facebook_name),
                        ctx.getString(R.string.task_setup_facebook_notes),
                        1, false, Priority.P0,
                        6406192800000L);
                Task do_ds_chore = createTask(dao, cal1, find_job,
                        ctx.getString(R.string.task_setup_facebook_name),
                        ctx.getString(R.string.task_setup_facebook_notes),
                        1, false, Priority.P0,
                        6406192800000L);

                /*
                 * Create Family calendar
                 */

                Calendar cal3 = new Calendar();

                // The Family calendar exists only in the sample branch. It is saved before its
                // tasks because createTask reads its id.
                cal3.setTitle("Family");
                cal3.setRedColor(146);
                cal3.setGreenColor(105);
                cal3.setBlueColor(211);
                cal3.setSortBy(SortBy.DUE);
                cal3.setSortOrder(SortingOrder.ASC);
                cal3 = dao.saveCalendar(cal3, true);

                /*
                 * Create tasks for the Family Calendar
                 */

                Task pay_bills = createTask(dao, cal3, null,
                        ctx.getString(R.string.task_pay_bills),
                        ctx.getString(R.string.task_setup_facebook_notes), 1,
                        false, Priority.P0, TimeUtils.getNow());

                // Both Family tasks are due at TimeUtils.getNow(), the moment they are created.
                Task give_gifts = createTask(dao, cal3, null,
                        ctx.getString(R.string.task_give_gifts),
                        ctx.getString(R.string.task_setup_facebook_notes), 1,
                        false, Priority.P0, TimeUtils.getNow());

                /*
                 * Create another testing calendar!
                 */

                Calendar cal4 = new Calendar();

                // Shopping sets no sort field or sort order, unlike Home, Work and Family, so it
                // keeps whatever a new Calendar holds.
                cal4.setTitle("Shopping");
                cal4.setRedColor(202);
                cal4.setGreenColor(102);
                cal4.setBlueColor(181);
                cal4 = dao.saveCalendar(cal4, true);

                // Three Shopping tasks with identical title, notes, order, priority and due value.
                Task event1 = createTask(dao, cal4, null,
                        ctx.getString(R.string.task_setup_facebook_name),
                        ctx.getString(R.string.task_setup_facebook_notes),
                        1, false, Priority.P0,
                        6406192800000L);

                Task event2 = createTask(dao, cal4, null,
                        ctx.getString(R.string.task_setup_facebook_name),
                        ctx.getString(R.string.task_setup_facebook_notes),
                        1, false, Priority.P0,
                        6406192800000L);

                Task event3 = createTask(dao, cal4, null,
                        ctx.getString(R.string.task_setup_facebook_name),
                        ctx.getString(R.string.task_setup_facebook_notes),
                        1, false, Priority.P0,
                        6406192800000L);

                /*
                 * Create another testing calendar!
                 */
                Calendar cal5 = new Calendar();

                // Someday is saved with no tasks in it.
                cal5.setTitle("Someday");
                cal5.setRedColor(198);
                cal5.setGreenColor(62);
                cal5.setBlueColor(67);
                cal5 = dao.saveCalendar(cal5, true);

            }

            // numTimes is the number of projects per pass and subtaskCount the number of subtask
            // rounds per project: both 1, or 5 with useLargeDataset. These counters are declared
            // inside the pass loop, so they restart at zero on every pass.
            int numTimes = 1;
            int count = 0;
            int projectCount = 0;
            int subtaskCount = 1;

            if (useLargeDataset) {
                numTimes = 5;
                subtaskCount = 5;
            }

            // Only the project section and the commit sit inside this try. An exception thrown
            // while saving the calendars or the sample data above is not caught here and leaves
            // populateDefaults directly.
            try {
                // With includeSampleData the project section is skipped and the pass goes straight
                // to the commit.
                if (!includeSampleData) {

                    while (projectCount < numTimes) {
                        Log.debug("SETUP", "Project count: " + projectCount);

                        /*
                         * A Project!
                         */

                        Task pprj = new Task();
                        // The project is built directly rather than through createTask because it
                        // needs the PROJECT type and its own sort field and order (due date,
                        // descending). No due date, priority or parent is set on it.
                        pprj.setTaskType(TaskType.PROJECT);
                        pprj.setTitle(ctx.getString(R.string.task_promo_name));
                        pprj.setCalendarId(cal1.getId());
                        pprj.setNotes(ctx.getString(R.string.task_promo_notes));
                        pprj.setSortField(SortBy.DUE);
                        pprj.setSortOrder(SortingOrder.DESC);
                        // Reassigned so that every subtask below takes the saved project's id as
                        // its parent.
                        pprj = dao.saveTask(pprj, TaskPropertyType.EMPTY, true);

                        int disp = 0;

                        // count restarts for every project, so each project gets a full
                        // subtaskCount rounds.
                        count = 0;
                        // Asks the VM for a garbage collection before each project's subtasks; the
                        // VM may treat this only as a hint.
                        System.gc();
                        // Every createTask in a round pre-increments disp, so round count gets
                        // display orders count+1 through count+21. For example, round 0 gives
                        // 1..21 and round 1 gives 2..22, so the orders of consecutive rounds
                        // overlap.
                        while (count < subtaskCount) {
                            Log.debug("SETUP", "Subtask count: " + count);
                            // display order starts one past the subtask round
                            disp = count;
                            /*
                             * Task 1
                             */
                            Task st1 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_create_banner_name),
                                    ctx.getString(R.string.task_create_banner_notes),
                                    ++disp, false, Priority.P3,
                                    6406192800000L);

                            // The first three subtasks carry priorities P3, P2 and P1; every later
                            // subtask uses P0.
                            Task t2 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_setup_facebook_name),
                                    ctx.getString(R.string.task_setup_facebook_notes),
                                    ++disp, false, Priority.P2,
                                    6406192800000L);

                            Task t3 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_publish_campaign_name),
                                    ctx.getString(R.string.task_publish_campaign_notes),
                                    ++disp, false, Priority.P1,
                                    6406192800000L);

                            Task t4 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_promo_email_name),
                                    ctx.getString(R.string.task_promo_emailnotes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t5 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_arrange_interviews_name),
                                    ctx.getString(R.string.task_arrange_interviews_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t6 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_shortlist_candidates_name),
                                    ctx.getString(R.string.task_shortlist_candidates_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t7 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_publish_classifieds_name),
                                    ctx.getString(R.string.task_publish_classifieds_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t8 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_pick_office_equipment),
                                    ctx.getString(R.string.task_pick_office_equipment_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t9 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_pick_work_stationname),
                                    ctx.getString(R.string.task_pick_work_station_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t10 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_setup_computers_name),
                                    ctx.getString(R.string.task_setup_computers_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t11 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_build_synergy_name),
                                    ctx.getString(R.string.task_build_synergy_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t12 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_build_platform_name),
                                    ctx.getString(R.string.task_build_platform_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            // The only subtask created starred.
                            Task t13 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_implement_ui_name),
                                    ctx.getString(R.string.task_implement_ui_notes),
                                    ++disp, true, Priority.P0,
                                    6406192800000L);

                            Task t14 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_start_developing_app_name),
                                    ctx.getString(R.string.task_start_developing_app_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t15 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_pricing_models_name),
                                    ctx.getString(R.string.task_pricing_models_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t16 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_configure_servers_name),
                                    ctx.getString(R.string.task_configure_servers_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t17 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_develop_price_model_name),
                                    ctx.getString(R.string.task_develop_price_model_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t18 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_submit_business_plan_name),
                                    ctx.getString(R.string.task_submit_business_plan_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            Task t19 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_pick_image_name),
                                    ctx.getString(R.string.task_pick_image_notes),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            // Title and notes come from numeric resource ids rather than R.string
                            // fields. getString throws Resources.NotFoundException for an id that
                            // does not resolve, and the catch below turns that into a rollback and
                            // false.
                            Task t20 = createTask(dao, cal1, pprj,
                                    ctx.getString(2131493431),
                                    ctx.getString(2131493432),
                                    ++disp, false, Priority.P0,
                                    6406192800000L);

                            // The one subtask with a relative due date, six days from c; every
                            // other subtask uses the fixed due value.
                            Task t21 = createTask(dao, cal1, pprj,
                                    ctx.getString(R.string.task_canvasibility_name),
                                    ctx.getString(R.string.task_canvasibility_notes),
                                    ++disp, false, Priority.P0,
                                    TimeUtils.getDateInDays(6, c));

                            // These extra tasks have a null parent, so they sit at the top level
                            // of Home rather than under the project. They reuse the variables
                            // t2..t12, skipping t8 and t9, and carry on disp from the round's last
                            // subtask.
                            if (useLargeDataset) {

                                Task t1 = createTask(dao, cal1,
                                        null, ctx
                                        .getString(R.string.task_create_banner_name),
                                        ctx
                                                .getString(R.string.task_create_banner_notes),
                                        ++disp, false, Priority.P0,
                                        TimeUtils
                                                .getTomorrow(c));

                                t2 = createTask(dao, cal1, null,
                                        ctx.getString(R.string.task_publish_campaign_name),
                                        ctx.getString(R.string.task_publish_campaign_notes),
                                        ++disp, false, Priority.P0,
                                        TimeUtils
                                                .getTomorrow(c));

                                t3 = createTask(dao, cal1, null,
                                        ctx.getString(R.string.task_promo_email_name),
                                        ctx.getString(R.string.task_promo_emailnotes),
                                        ++disp, false, Priority.P0,
                                        TimeUtils
                                                .getTomorrow(c));

                                t4 = createTask(dao, cal1, null,
                                        ctx.getString(R.string.task_arrange_interviews_name),
                                        ctx.getString(R.string.task_arrange_interviews_notes),
                                        ++disp, false, Priority.P0,
                                        TimeUtils
                                                .getToday(c));

                                t5 = createTask(dao, cal1, null,
                                        ctx.getString(R.string
                                                .task_shortlist_candidates_name),
                                        ctx.getString(R.string
                                                .task_shortlist_candidates_notes),
                                        ++disp, false, Priority.P0,
                                        TimeUtils
                                                .getToday(c));

                                t6 = createTask(dao, cal1, null,
                                        ctx.getString(R.string
                                                .task_publish_classifieds_name),
                                        ctx.getString(R.string
                                                .task_publish_classifieds_notes),
                                        ++disp, false, Priority.P0,
                                        TimeUtils
                                                .getDateInDays(15, c));

                                // A negative day offset gives a date five days before c's date, so
                                // this task is already overdue when created; t10 below is three
                                // days overdue.
                                t7 = createTask(dao, cal1, null,
                                        ctx.getString(R.string
                                                .task_pick_office_equipment),
                                        ctx.getString(R.string
                                                .task_pick_office_equipment_notes),
                                        ++disp, false, Priority.P0,
                                        TimeUtils
                                                .getDateInDays(-5, c));

                                t10 = createTask(dao, cal1, null,
                                        ctx.getString(R.string
                                                .task_setup_computers_name),
                                        ctx.getString(R.string
                                                .task_setup_computers_notes),
                                        ++disp, false, Priority.P0,
                                        TimeUtils
                                                .getDateInDays(-3, c));

                                t11 = createTask(dao, cal1, null,
                                        ctx.getString(R.string
                                                .task_build_synergy_name),
                                        ctx.getString(R.string
                                                .task_build_synergy_notes),
                                        ++disp, false, Priority.P0,
                                        TimeUtils
                                                .getDateInDays(4, c));

                                // The offset grows with the round: round 0 is due in 5 days and
                                // round 4 in 9 days.
                                t12 = createTask(dao, cal1, null,
                                        ctx.getString(R.string
                                                .task_build_platform_name),
                                        ctx.getString(R.string
                                                .task_build_platform_notes),
                                        ++disp, false, Priority.P0,
                                        TimeUtils
                                                .getDateInDays(count + 5, c));

                            }
                            // Ends one subtask round; the outer counter below ends one project.
                            count++;
                        }
                        projectCount++;
                    }


                }

                // Committed at the end of every pass, including a sample-data pass whose try body
                // holds nothing else.
                dao.commitTransaction();
            } catch (Exception e) {
                dao.rollbackTransaction();
                // The error reaches only the log; the caller sees just false.
                Log.error("SETUP", "populateDefaults: " + e.toString());
                return false;
            }

        }
        // Reached only after every pass has committed.
        return true;
    }

}

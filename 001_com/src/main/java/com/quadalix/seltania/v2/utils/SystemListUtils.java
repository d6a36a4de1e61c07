package com.quadalix.seltania.v2.utils;

import android.content.Context;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.svc.TodoDAO;

public class SystemListUtils {
    public static final String inboxListId = "inbox";
    public static final String allListId = "all";
    public static final String todayListId = "today";
    public static final String starredListId = "starred";
    public static final String scheduledListId = "scheduled";
    public static final String doneListId = "done";
    public static final String anyCalListId = "anycal";
    public static final String anySysCalListId = "anysyscal";

    public static final String isSmartKey = "issmart";
    public static final String isActualKey = "isactual";

    public static final String allUserListsGroupId = "2DoCalGroupAllUserLists";
    public static final String anyNonFocusListGroupId = "2DoCalGroupAnyNonFocusList";
    public static final String anyListGroupId = "2DoCalGroupAnyList";

    /**
     * Ids of the fixed list groups. isSystemGroup counts inbox, focus, lists and smart but not
     * extraGroupId, and ensureDefaultGroups creates only focus, lists and smart.
     */
    public static final String inboxGroupId = "2DoCalGroupInbox";
    public static final String focusGroupId = "2DoCalGroupFocus";
	public static final String listsGroupId = "2DoCalGroupLists";
    public static final String smartGroupId = "2DoCalGroupSmart";
    public static final String extraGroupId = "2DoCalGroupExtra";

    /**
     * Suffixes that createSystemLists appends to StringUtils.idPrefix() to build the ids of the
     * all and today lists. The done, starred and scheduled lists use doneListName, starredListName
     * and scheduledListName as their suffix instead.
     */
    public static final String allCalListId = "2DoAllCal";
	public static final String todayCalListId = "2DoAllToday";

    public static final String doneListName = "Done";
    public static final String starredListName = "Starred";
    public static final String scheduledListName = "Scheduled";
    public static final String inboxCalListId = "2DoAllInbox";



    /**
     * Matches by exact id against four of the group constants; a null group gives false.
     */
    public static boolean isSystemGroup(TaskListGroup group) {
        if (group == null)
            return false;

        return (group.getId().equals(focusGroupId) ||
                group.getId().equals(inboxGroupId) ||
                group.getId().equals(listsGroupId) ||
                group.getId().equals(smartGroupId));
    }

    /**
     * Looks up each built-in list by the same type number createSystemLists gave it and refreshes
     * it with the same flags. A list that is not found is skipped, so this works on a store where
     * some system lists were never created.
     */
    public static void refreshSystemLists(TodoDAO dao) {
        TaskList all = dao.getTaskListByType(1);
        if (all != null)
            dao.refreshList(all, true, false);

        TaskList today = dao.getTaskListByType(2);
        if (today != null)
            dao.refreshList(today, true, false);

        TaskList starred = dao.getTaskListByType(3);
        if (starred != null)
            dao.refreshList(starred, true, false);

        TaskList done = dao.getTaskListByType(5);
        if (done != null)
            dao.refreshList(done, true, false);

        TaskList scheduled = dao.getTaskListByType(4);
        if (scheduled != null)
            dao.refreshList(scheduled, true, false);

        // This Week gets no list type in createSystemLists, so it can only be found by its title
        // here.
        TaskList thisWeek = dao.getTaskListByTitle("This Week", false);
        if (thisWeek != null)
            dao.refreshList(thisWeek, true, false);
    }


    /**
     * Creates each of the focus, lists and smart groups only when a lookup by its fixed id finds
     * nothing, so repeated calls add no duplicates. The inbox group is not created here.
     */
    public static boolean ensureDefaultGroups(TodoDAO dao) {
        boolean changed = false;

        TaskListGroup aGroup = dao.getTaskListGroupById(focusGroupId);

        if (aGroup == null) {
            if (Log.debugEnabled) Log.debug("DEBUG", "SETTING UP FOCUS GROUP");
            aGroup = new TaskListGroup();
            // The setters run between setInitializing(true) and setInitializing(false), and save
            // comes only after that; each group below follows the same order.
            aGroup.setInitializing(true);
            aGroup.setTitle(A2DOApplication.getInstance().getString(R.string.focus).toUpperCase());
            aGroup.setId(focusGroupId);
            // Display orders 1, 2 and 3 fix the relative order focus, lists, smart.
            aGroup.setDisplayOrder(1);
            aGroup.setInitializing(false);
            aGroup.save(dao.getEntityManager());
            changed = true;
        }

        aGroup = dao.getTaskListGroupById(listsGroupId);

        if (aGroup == null) {
            if (Log.debugEnabled) Log.debug("DEBUG", "SETTING UP LISTS GROUP");
            aGroup = new TaskListGroup();
            aGroup.setInitializing(true);
            aGroup.setId(listsGroupId);
            aGroup.setTitle(A2DOApplication.getInstance().getString(R.string.lists).toUpperCase());
            aGroup.setDisplayOrder(2);
            aGroup.setInitializing(false);
            aGroup.save(dao.getEntityManager());
            changed = true;
        }

        aGroup = dao.getTaskListGroupById(smartGroupId);
        if (aGroup == null) {
            if (Log.debugEnabled) Log.debug("DEBUG", "SETTING UP SMART LISTS");
            aGroup = new TaskListGroup();
            aGroup.setInitializing(true);
            aGroup.setId(smartGroupId);
            aGroup.setTitle(A2DOApplication.getInstance().getString(R.string.smart_lists).toUpperCase());
            aGroup.setDisplayOrder(3);
            aGroup.setInitializing(false);
            aGroup.save(dao.getEntityManager());
            changed = true;
        }

        // True if at least one group was created in this call, false if all three already existed.
        return changed;
    }


    public static boolean isDoneList(TaskList aList) {
        if (aList == null) return false;
        return aList.getListType() == 5;
    }

    public static boolean isTodayList(TaskList aList) {
        if (aList == null) return false;
        return aList.getListType() == 2;
    }

    public static boolean isStarredList(TaskList aList) {
        if (aList == null) return false;
        return aList.getListType() == 3;
    }

    public static boolean isScheduledList(TaskList aList) {
        if (aList == null) return false;
        return aList.getListType() == 4;
    }

    public static boolean isAllList(TaskList aList) {
        if (aList == null) return false;
        return aList.getListType() == 1;
    }

    /**
     * True for types 1 to 5 only; inbox (6) and the extra calendar types (7 to 9) are not built
     * in.
     */
    public static boolean isBuiltInList(TaskList aList) {
        if (aList == null) return false;
        return isAllList(aList) || isScheduledList(aList) || isStarredList(aList) ||
                isTodayList(aList) || isDoneList(aList);
    }

    public static boolean isFocusGroup(TaskListGroup aGroup) {
        if (aGroup == null) return false;
        return aGroup.getId().equals(SystemListUtils.focusGroupId);
    }
    public static boolean isListsGroup(TaskListGroup aGroup) {
        if (aGroup == null) return false;
        return aGroup.getId().equals(SystemListUtils.listsGroupId);
    }
    public static boolean isSmartGroup(TaskListGroup aGroup) {
        if (aGroup == null) return false;
        return aGroup.getId().equals(SystemListUtils.smartGroupId);
    }

    public static boolean isInboxList(TaskList aList) {
        if (aList == null) return false;
        return aList.getListType() == 6;
    }

    public static boolean isInboxGroup(TaskListGroup aGroup) {
        if (aGroup == null) return false;
        return aGroup.getId().equals(SystemListUtils.inboxGroupId);
    }

    /**
     * Unlike isBuiltInList, any list with the focus flag also counts, whatever its type. An inbox
     * list counts only if it carries that flag.
     */
    public static boolean isSystemList(TaskList aList) {
        if (aList == null) return false;
        return (aList.isFocusList() || isScheduledList(aList) || isAllList(aList) || isDoneList(aList) || isStarredList(aList) || isTodayList(aList));
    }


    /**
     * Saves the five typed system lists and This Week with no lookup of existing lists first.
     * Display orders are consecutive in creation order, -100 for all up to -95 for This Week.
     */
    public static void createSystemLists(TodoDAO dao) {

        // create an all list
        TaskList all = new TaskList(true);
        all.setTitle(A2DOApplication.getInstance().getString(R.string.all));
        all.setListType(1);
        // Id is the prefix followed by the suffix; for example, a prefix "P" gives "P2DoAllCal".
        all.setId(String.format("%s%s", StringUtils.idPrefix(), allCalListId));
        all.setFocusList(true);
        // Red, green and blue components of the list colour; all and today share one colour.
        all.setRedColor(108); all.setGreenColor(137); all.setBlueColor(165);
        all.setDisplayOrder(-100);
        all.setSortBy(1);
        all.setSortOrder(0);
        all.save(dao.getEntityManager());

        // create a today list
        TaskList today = new TaskList(true);
        today.setTitle(A2DOApplication.getInstance().getString(R.string.today));
        today.setListType(2);
        today.setId(String.format("%s%s", StringUtils.idPrefix(), todayCalListId));
        today.setFocusList(true);
        today.setRedColor(108); today.setGreenColor(137); today.setBlueColor(165);
        today.setDisplayOrder(-99);
        today.setSortBy(1);
        today.setSortOrder(0);
        today.save(dao.getEntityManager());

        // create a done list
        TaskList done = new TaskList(true);
        done.setTitle(A2DOApplication.getInstance().getString(R.string.done_list_name));
        done.setListType(5);
        done.setId(String.format("%s%s", StringUtils.idPrefix(), doneListName));
        done.setFocusList(true);
        done.setRedColor(118); done.setGreenColor(158); done.setBlueColor(114);
        done.setDisplayOrder(-98);
        done.setSortBy(8);
        done.setSortOrder(1);
        done.save(dao.getEntityManager());

        // create a starred list
        TaskList starred = new TaskList(true);
        starred.setTitle(A2DOApplication.getInstance().getString(R.string.starred));
        starred.setListType(3);
        starred.setId(String.format("%s%s", StringUtils.idPrefix(),starredListName));
        starred.setFocusList(true);
        starred.setRedColor(214); starred.setGreenColor(177); starred.setBlueColor(29);
        starred.setDisplayOrder(-97);
        starred.setSortBy(1);
        starred.setSortOrder(0);
        starred.save(dao.getEntityManager());

        // create a scheduled list
        TaskList scheduled = new TaskList(true);
        scheduled.setTitle(A2DOApplication.getInstance().getString(R.string.scheduled));
        scheduled.setListType(4);
        scheduled.setId(String.format("%s%s", StringUtils.idPrefix(), scheduledListName));
        scheduled.setFocusList(true);
        scheduled.setRedColor(197); scheduled.setGreenColor(131); scheduled.setBlueColor(26);
        scheduled.setDisplayOrder(-96);
        scheduled.setSortBy(11);
        scheduled.setSortOrder(0);
        scheduled.save(dao.getEntityManager());

        // create a this week smart list
        TaskList thisWeek = new TaskList(true);
        thisWeek.setTitle(A2DOApplication.getInstance().getString(R.string.preset_this_week));
        thisWeek.setRedColor(153); thisWeek.setGreenColor(110); thisWeek.setBlueColor(156);
        thisWeek.setDisplayOrder(-95);
        thisWeek.setSmartSearchCalUID("");
        thisWeek.setSmartSearch("*");
        thisWeek.setSmartRangeFrom(6L);
        thisWeek.setSmartRangeTo(1L);
        thisWeek.setSmartSearchSoundex(0);
        thisWeek.setSortBy(1);
        thisWeek.setSortOrder(0);
        thisWeek.save(dao.getEntityManager());
    }


    /**
     * Returns a drawable resource id for system and inbox lists, and 0 otherwise.
     */
    public static int getTabIconRes(TaskList list) {
        if ((list != null) && (SystemListUtils.isSystemList(list))) {
            if (SystemListUtils.isAllList(list)) {
                return R.drawable.vector_alltabicon_normal;
            } else if (SystemListUtils.isDoneList(list)) {
                return R.drawable.vector_donetabicon_normal;
            } else if (SystemListUtils.isScheduledList(list)) {
                return R.drawable.vector_scheduledtabicon_normal;
            } else if (SystemListUtils.isStarredList(list)) {
                return R.drawable.vector_starredtabicon_normal;
            } else if (SystemListUtils.isTodayList(list)) {
                return R.drawable.vector_todaytabicon_normal;
            } else if (SystemListUtils.isInboxList(list)) {
                return R.drawable.vector_inboxtabicon_normal;
            }

        } else if ((list != null) && (SystemListUtils.isInboxList(list))) {
            return R.drawable.vector_inboxtabicon_normal;
        }
        // Reached for null, for ordinary lists, and for focus-flagged lists whose type is none of
        // the ones checked above.
        return 0;
    }

    /**
     * Null gives an empty string, and non-system lists keep their own title. The all and today
     * lists show the system_calendars strings. Other system lists, such as done or a focus-flagged
     * user list, also keep their own title.
     */
    public static String getDisplayTitle(Context context, TaskList aList) {
        if (aList == null) return "";
        if (!isSystemList(aList)) return aList.getTitle();

        if (isAllList(aList)) {
            return context.getString(R.string.system_calendars_all);
        } else if (isTodayList(aList)) {
            return context.getString(R.string.system_calendars_today);
        } else {
            return aList.getTitle();
        }
    }

    /**
     * Types 7, 8 and 9 are the extra calendar lists; isSystemList and isBuiltInList do not count
     * them.
     */
    public static boolean isExtraCalendarList(TaskList sel) {
        if (sel == null) return false;
        return ((sel.getListType() == 7) ||
                (sel.getListType() == 8) ||
                (sel.getListType() == 9));
    }
}

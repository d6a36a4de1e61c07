package com.quadalix.seltania.model.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;
import com.quadalix.SORM.EntityManager;
import com.quadalix.SORM.annotations.Entity;
import com.quadalix.SORM.annotations.OnUpgrade;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.converter.ListParcelConverter;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventDatabaseUpgraded;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TagsUtil;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.joda.time.LocalTime;
import org.parceler.Parcel;

@Entity(inheritance = true, requiresIncrementalSaveOnly = true, table = "CALENDARS")
@Parcel(converter = ListParcelConverter.class)
public class TaskList extends AbstractSyncableObject implements Serializable {
    private transient boolean isSmartList = false;

    /**
     * Builds a SQL condition on b.CAL_ID from group names, where a leading "!" negates a name;
     * null or empty input gives an empty string.
     */
    public static String queryStringWhereClauseForSearchingGroupsFromParsedKeywords(ArrayList<String> keywords) {
        if (keywords == null || keywords.size() == 0) return "";

        StringBuilder sb = new StringBuilder();
        if (keywords.size() > 0)
            sb.append(" (");

        boolean hasNegations = false;
        int validGroups = 0;
        Map<String, Boolean> groups = new HashMap<>();
        for (String group : keywords) {
            // Names are trimmed and lower-cased so they match group titles case-insensitively;
            // blank keywords are skipped.
            String gName = group.trim().toLowerCase();
            if (gName.length() == 0) continue;

            boolean negation = gName.startsWith("!");

            if (negation) {
                gName = gName.substring(1);
                hasNegations = true;
            }
            // A duplicate name keeps the negation of its last occurrence, e.g. "home, !home" is
            // treated as negated.
            groups.put(gName, negation);
        }
        ArrayList<String> titles = new ArrayList<>();
        for (Object object : Arrays.asList(groups.keySet().toArray())) titles.add((String) object);

        // All list groups
        List<TaskListGroup> taskListGroups = A2DOApplication.getDataService().getGroups(true, false);

        for (TaskListGroup group : taskListGroups) {
            if (titles.contains(group.getTitle().toLowerCase())) {
                ArrayList<String> listsForGroup = new ArrayList<>();
                for (TaskList list : A2DOApplication.getDataService().getListsInGroup(group.getId(), taskListGroups)) {
                    // Smart, hidden, archived and system lists are never part of a group filter.
                    if (list.isSmartList() ||
                            list.isHidden() ||
                            list.isArchived() ||
                            SystemListUtils.isSystemList(list))
                        continue;
                    // Ids are quoted one by one for the SQL IN list; a group whose lists are all
                    // skipped yields "IN ()".
                    listsForGroup.add("'" + list.getId() + "'");
                }

                // Clauses are joined with AND as soon as any keyword was negated, otherwise with
                // OR; a single negation switches the whole clause, e.g. "work, !home" gives "(IN
                // work) AND (NOT IN home)".
                if (validGroups > 0)
                    sb.append(hasNegations ? " AND " : " OR ");

                // A negated group becomes NOT IN, a plain one IN; the value was keyed by the
                // lower-cased title, so the lookup must lower-case too or it returns null and
                // unboxing throws.
                if (groups.get(group.getTitle().toLowerCase()))
                    sb.append(" (b.CAL_ID NOT IN (" + TextUtils.join(", ", listsForGroup) + ")) ");
                else
                    sb.append(" (b.CAL_ID IN (" + TextUtils.join(", ", listsForGroup) + ")) ");

                validGroups++;
            }
        }

        if (keywords.size() > 0) {
            sb.append(" )");
            // When no keyword matched a group only the opening and closing brackets were written,
            // so the clause is dropped and the caller gets an empty string rather than an empty "
            // ( )".
            if (sb.toString().compareTo(" ( )") == 0)
                sb = new StringBuilder();
        }

        return sb.toString();
    }

    @NonNull
    public static String extractTypeSearchQuery(String search, ArrayList<String> typeSearchQueryComponentsOut, ArrayList<Boolean> operationOut) {
        search = search.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "");
        search = search.replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "");

        search = search.trim().toLowerCase();

        String[] components = search.split(" ");
        search = "";

        int index = 0;
        for (String component : components) {
            component = component.trim();

            if (component.startsWith("type:"))
                search = TextUtils.join(" ", Arrays.copyOfRange(components, index, components.length)).trim();
            index++;
        }

        if (!search.startsWith("type:")) return "";

        ArrayList<String> refinedSearch = new ArrayList<String>();

        String[] typeComponents = search.split(Pattern.quote("type:"));
        // More than one "type:" in the remaining text is rejected as a whole.
        if (typeComponents.length != 2) return "";

        // Commas and brackets are padded with spaces so they split into tokens of their own, and
        // "! " is joined so a negation stays with its term.
        typeComponents = typeComponents[1].trim().replaceAll("(?i)" + Pattern.quote(","), " , ").replaceAll("(?i)" + Pattern.quote("("), " ( ").replaceAll("(?i)" + Pattern.quote(")"), " ) ").replaceAll("(?i)" + Pattern.quote("! "), "!").replaceAll("(?i)" + Pattern.quote("  "), " ").split(" ");

        boolean isValidSearch = false;

        // Only the first operator decides the reported operation
        boolean isOperationSet = false;
        boolean isLastItemOperator = false;
        boolean isLastItemTypeTerm = false;
        int openBrackets = 0;
        for (String typeComponent : typeComponents) {
            isLastItemTypeTerm = false;

            typeComponent = typeComponent.trim();

            if (typeComponent.equals(",")) {
                // A leading comma is skipped, while a leading "or" or "and" ends parsing at once.
                if (!isValidSearch) continue;
                refinedSearch.add("AND");
                if (!isOperationSet && operationOut != null) {
                    operationOut.clear();
                    operationOut.add(false);
                }
                isOperationSet = true;
                isLastItemOperator = true;
                continue;
            } else if (typeComponent.equals("or")) {
                if (!isValidSearch) break;
                refinedSearch.add("OR");
                if (!isOperationSet && operationOut != null) {
                    operationOut.clear();
                    operationOut.add(true);
                }
                isOperationSet = true;
                isLastItemOperator = true;
                continue;
            } else if (typeComponent.equals("and")) {
                if (!isValidSearch) {
                    break;
                } else {
                    refinedSearch.add("AND");
                    if (!isOperationSet && operationOut != null) {
                        operationOut.clear();
                        operationOut.add(false);
                    }
                    isOperationSet = true;
                    isLastItemOperator = true;
                    continue;
                }
            } else if (typeComponent.length() == 0)
                continue;

            String previousItem = "";
            if (refinedSearch.size() > 0)
                previousItem = refinedSearch.get(refinedSearch.size() - 1);

            previousItem = previousItem.toLowerCase();

            if (isValidSearch) {
                // Implicit AND before an opening bracket
                if ((typeComponent.startsWith("(")) && (!previousItem.equals("and")) && (!previousItem.equals("or"))) {
                    refinedSearch.add("AND");

                    if (!isOperationSet && operationOut != null) {
                        operationOut.clear();
                        operationOut.add(false);
                    }
                    isOperationSet = true;
                }
            }

            boolean leftAlignBracket = false;
            boolean rightAlignBracket = false;
            int numberRightAlignedBrackets = 0;
            boolean hasNot = false;

            while (typeComponent.startsWith("(")) {
                openBrackets++;
                refinedSearch.add("(");
                typeComponent = typeComponent.substring(1).trim();
                leftAlignBracket = true;
            }

            // Closing brackets are only consumed while an opening one is still unmatched; extra
            // ones stay on the term and make it unknown.
            if (typeComponent.endsWith(")") && (openBrackets != 0)) {
                while (typeComponent.endsWith(")") && (openBrackets != 0)) {
                    openBrackets--;
                    numberRightAlignedBrackets++;
                    typeComponent = typeComponent.substring(0, typeComponent.length() - 1).trim();
                    rightAlignBracket = true;
                }
            }

            while (typeComponent.startsWith("!")) {
                typeComponent = typeComponent.substring(1).trim();
                hasNot = true;
            }

            if (isStringBuiltInSearchType(typeComponent)) {
                String latestComponent = "";

                if (refinedSearch.size() > 0)
                    latestComponent = refinedSearch.get(refinedSearch.size() - 1);

                // Two terms in a row, e.g. "call email", get an implicit AND between them unless
                // the term follows an operator or an opening bracket.
                if ((!isLastItemOperator) && (!latestComponent.equals("(")) && (isValidSearch)) {
                    refinedSearch.add("AND");
                    if (!isOperationSet && operationOut != null) {
                        operationOut.clear();
                        operationOut.add(false);
                    }
                    isOperationSet = true;
                }
                if (hasNot)
                    refinedSearch.add("!" + typeComponent);
                else
                    refinedSearch.add(typeComponent);
                isValidSearch = true;
                isLastItemTypeTerm = true;
            }

            for (int k = 0; k < numberRightAlignedBrackets; k++)
                refinedSearch.add(")");

            // Remove Empty ()
            if ((refinedSearch.size() >= 2) &&
                    (refinedSearch.get(refinedSearch.size() - 1).equals(")")) &&
                    (refinedSearch.get(refinedSearch.size() - 2).equals("("))) {
                refinedSearch.remove(refinedSearch.size() - 1);
                refinedSearch.remove(refinedSearch.size() - 1);
            }

            // A token that is neither a bracket, a known term nor negated stops parsing, so
            // unknown words end the type query.
            if (leftAlignBracket || rightAlignBracket || isLastItemTypeTerm || hasNot) {
                isLastItemOperator = false;
            } else {
                break;
            }
        }

        if (refinedSearch.size() > 0) {
            // Trailing operators are dropped so the query never ends in AND or OR.
            while ((refinedSearch.get(refinedSearch.size() - 1).toLowerCase().equals("and")) ||
                    (refinedSearch.get(refinedSearch.size() - 1).toLowerCase().equals("or"))) {
                refinedSearch.remove(refinedSearch.size() - 1);
            }
        }

        // Brackets still open at the end are closed here, e.g. "(call or sms" becomes "( call OR
        // sms )".
        for (int k = 0; k < openBrackets; k++) {
            refinedSearch.add(")");
        }

        // Remove Empty ()
        if ((refinedSearch.size() >= 2) &&
                (refinedSearch.get(refinedSearch.size() - 1).equals(")")) &&
                (refinedSearch.get(refinedSearch.size() - 2).equals("("))) {
            refinedSearch.remove(refinedSearch.size() - 1);
            refinedSearch.remove(refinedSearch.size() - 1);
        }

        if (refinedSearch.size() > 0) {
            if (typeSearchQueryComponentsOut != null)
                typeSearchQueryComponentsOut.addAll(refinedSearch);

            StringBuilder sb = new StringBuilder();

            sb.append("type:");
            boolean lastRightParenthesis = false;
            for (String operation : refinedSearch) {
                // No space goes before ")" or right after "(", e.g. tokens "(", "call", ")" print
                // as "type: (call)".
                if ((lastRightParenthesis) || (operation.equals(")"))) {
                    sb.append(operation);
                } else {
                    sb.append(" ");
                    sb.append(operation);
                }

                lastRightParenthesis = false;

                if (operation.equals("("))
                    lastRightParenthesis = true;
            }

            return sb.toString();
        }

        return "";
    }

    /**
     * Known type keywords; terms are compared after lower-casing, so this list must stay
     * lower-case.
     */
    public static boolean isStringBuiltInSearchType(String keyword) {
        return Arrays.asList(new String[]{"proj",
                "chck",
                "call",
                "sms",
                "email",
                "browse",
                "visit",
                "google",
                "action",
                "audio",
                "pict",
                "repeat",
                "overdue",
                "tasksoverdue",
                "hiprio",
                "medprio",
                "lowprio",
                "task",
                "today",
                "tomorrow",
                "thisweek",
                "duetoday",
                "duetomorrow",
                "duethisweek",
                "starttoday",
                "starttomorrow",
                "startthisweek",
                "anytoday",
                "anytomorrow",
                "anythisweek",
                "donetoday",
                "doneyesterday",
                "donethisweek",
                "note",
                "prio",
                "noprio",
                "due",
                "subtasks",
                "alltasks",
                "starred",
                "alarms",
                "nodue", "nostart", "start", "anytag", "notag", "anylocation", "nolocation", "duration", "inprogress"
                , "capturedmail", "emptyproj", "emptychck", "paused", "scheduled"}).contains(keyword);
    }

    /**
     * Strips user entered search query out of a String containing search query.
     * <p>
     * It works as follows:
     * - the " or {datefilter}" and " and {datefilter}" constructs are removed and the string is trimmed
     * - the string is split into words and the first word starting with one of the prefixes
     * type:, locations:, tags: or groups: is looked up
     * - if such a word is found, the (lower cased) words before it are returned, otherwise the whole string
     *
     * @param searchString A full String as being entered by the user in the search bar.
     * @return A String that contains only user entered part of the query
     */
    public static String extractUserEnteredSearchQueryFromString(@NonNull String searchString) {
        // Null is still tolerated despite the annotation and handled like an empty string.
        if (searchString == null) searchString = "";

        searchString = searchString.replaceAll("(?i)" + Pattern.quote(" or {datefilter}"), "");
        searchString = searchString.replaceAll("(?i)" + Pattern.quote(" and {datefilter}"), "");

        searchString = searchString.trim();

        String initialSearchString = searchString;

        int indexOfFirstTypeSearchComponent = -1;
        searchString = searchString.toLowerCase();

        String[] searchComponents = searchString.split(" ");

        int k = 0;
        for (String string : searchComponents) {
            string = string.trim();
            if (string.startsWith("type:") || string.startsWith("locations:") || string.startsWith("tags:") || string.startsWith("groups:")) {
                // Found one!
                indexOfFirstTypeSearchComponent = k;
                break;
            }
            k++;
        }

        if (indexOfFirstTypeSearchComponent != -1) {
            searchString = TextUtils.join(" ", Arrays.copyOfRange(searchComponents, 0, indexOfFirstTypeSearchComponent));
            searchString = searchString.trim();
        } else searchString = initialSearchString;

        return searchString;
    }

    public static Drawable getEmptyListPlaceholderIconBackgroundDrawable(Context context, TaskList list) {
        if ((context == null) || (list == null))
            return null;

        // The drawable is mutated before tinting so the tint does not spread to other users of the
        // same resource.
        Drawable placeholderIcon = context.getResources().getDrawable(R.drawable.vector_emptyplaceholderbackground).mutate();
        DrawableCompat.setTint(placeholderIcon, list.getColor());

        // A locked list takes priority, then smart lists; among system lists a later match
        // overrides an earlier tint.
        if (AuthManager.listLockChecker.isLockedList(list)) {
            DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_locked));
        } else if (list.isSmartList()) {
            DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_search));
        } else {
            if (SystemListUtils.isDoneList(list))
                DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_done));
            if (SystemListUtils.isInboxList(list))
                DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_inbox));
            if (SystemListUtils.isScheduledList(list))
                DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_scheduled));
            if (SystemListUtils.isStarredList(list))
                DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_starred));
            if (SystemListUtils.isTodayList(list))
                DrawableCompat.setTint(placeholderIcon, context.getResources().getColor(R.color.v2_taskslist_empty_placeholder_bg_today));
        }

        return placeholderIcon;
    }

    @OnUpgrade
    public static void onDatabaseUpgraded(EntityManager manager, int oldVer, int newVer) {
        Log.info("UPGRADE", "DB Update hook List: " + oldVer + " to " + newVer);

        // The in-progress flag is cleared at the end; an exception escaping this method would
        // leave it set.
        A2DOApplication.getInstance().setUpgradeInProgress(true);

        boolean beenNotified = false;

        TodoDAO todoDAO = null;

        // Each block runs when the stored version is below its threshold, and -1 is accepted as a
        // version too; steps run in the written order, not sorted by threshold.
        if ((oldVer >= -1) && (oldVer < 5235)) {
            Log.info("UPGRADE", "FIXING " + "list IDs");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            Log.info("UPGRADE", "Step 1: Fixing list UIDs");

            try {
                todoDAO.fixListUids();
            } catch (Exception e) {
                // Ignored...
            }

            Log.info("UPGRADE", "Step 2: Fixing Tag UIDs");

            try {
                todoDAO.fixTagUids();
            } catch (Exception e) {
                // Ignored...
            }

            Log.info("UPGRADE", "Step 3: Fixing Tasks with Tags");

            int totalTasksFixed = 0;

            try {
                // "?" is passed as the tag query to fetch tasks for tag re-serialisation; only
                // tasks with at least one tag are rewritten.
                Collection<Task> tasks = todoDAO.findTasksByTagQuery("?");

                if (tasks != null) {
                    for (Task task : tasks) {
                        if (task.getTagsCount() > 0) {
                            if (Log.debugEnabled)
                                Log.debug("UPGRADE", "Fixing Task with Tag '" + task.getTitle() + "'");
                            List<Tag> fixedTags = Task.oldRawStringToTags(task.getTags());
                            task.setTags(TagsUtil.serializeTags(fixedTags));
                            task.setTagsCount(fixedTags.size());
                            manager.save(task);
                            totalTasksFixed++;
                        }
                    }
                }
            } catch (Exception e) {
                // Ignored...
            }

            Log.info("UPGRADE", "Total Fixed Tasks: " + totalTasksFixed);

            Log.info("UPGRADE", "Step 3: Fixing Due time");

            try {
                Collection<Task> tasks = todoDAO.getTasksWithDueDate();
                int totalDueTasksFixed = 0;

                if (tasks != null) {
                    if (Log.debugEnabled)
                        Log.debug("UPGRADE", "Tasks with Due DueDate: " + tasks.size());

                    for (Task task : tasks) {
                        LocalTime dueTime = TimeUtils.getTimeOfDay(task.getDueDate());

                        // A due date at exactly 00:00 or flagged date-only is treated as having no
                        // time.
                        boolean includeTime = (!TimeUtils.isDateOnly(task.getDueDate())) && !((dueTime.F() == 0) && (dueTime.L() == 0));

                        // Stored due times of 0 or 999999 count as unset, so the time is moved out
                        // of the date: the date becomes midnight and the time of day goes into
                        // dueTime.
                        if (includeTime && ((task.getDueTime() == 0) || (task.getDueTime() == 999999))) {
                            Log.info("DEBUG", "Fixing due time for task '" + task.getTitle() + "', due date: " + task.getDueDate() + ", due time: " + task.getDueTime() + " (midnight: " + TimeUtils.getMidnight(task.getDueDate(), false) + ")  time: " + dueTime);
                            task.setDueDate(TimeUtils.getMidnight(task.getDueDate(), false));
                            task.setDueTime(TimeUtils.timeToInt(dueTime));
                            Log.info("DEBUG", "Now date: " + task.getDueDate() + "  time: " + task.getDueTime());
                            // Only the two changed columns are written.
                            manager.save(task, "dueDate", "dueTime");
                            totalDueTasksFixed++;
                        }
                    }
                }

                Log.info("UPGRADE", "Total Fixed Tasks with Due Date: " + totalDueTasksFixed);
            } catch (Exception e) {
                // Ignored...
            }

            beenNotified = true;
        }

        if ((oldVer >= -1) && (oldVer < 5328)) {
            Log.info("UPGRADE", "FIXING " + "null start and due dates");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            try {
                todoDAO.fixNullStartAndDueDates();
            } catch (Exception e) {
                // Ignored...
            }

            beenNotified = true;
        }

        if (oldVer < 6068) {
            Log.info("UPGRADE", "Fixing sync status of all tables");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            try {
                todoDAO.fixSyncStatuses();
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("UPGRADE", "ERROR updating Sync Statuses: " + e.toString());
            }

            beenNotified = true;
        }

        if (oldVer < 6216) {
            Log.info("UPGRADE", "Fixing sync status of all tables");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            try {
                todoDAO.fixSyncStatusesV2();
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("UPGRADE", "ERROR updating Sync Statuses: " + e.toString());
            }

            beenNotified = true;
        }

        if (oldVer < 5420) {
            Log.info("UPGRADE", "FIXING " + "non-mac style system UIDs");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            try {
                todoDAO.fixSystemUids();
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("UPGRADE", "ERROR updating UIDs: " + e.toString());
            }

            beenNotified = true;
        }

        if (oldVer < 6504) {
            Log.info("UPGRADE", "Insert time zone id to tasks with dates");

            if (todoDAO == null)
                todoDAO = A2DOApplication.getTodoDAO(manager);

            try {
                todoDAO.fixTimeZoneIds();

                // Task time zone ids are only filled in for existing databases, not when the
                // version is -1.
                if (oldVer != -1) {
                    todoDAO.fixTimeZoneIdsForTasks();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.error("UPGRADE", "ERROR updating Time Zone Ids: " + e.toString());
            }

            beenNotified = true;
        }

        A2DOApplication.getInstance().setUpgradeInProgress(false);

        // The upgrade event is posted only if at least one step ran.
        if (beenNotified) {
            Log.info("UPGRADE", "Finished upgrading schema");
            RxBus.bus.post(new EventDatabaseUpgraded());
        }
    }
}

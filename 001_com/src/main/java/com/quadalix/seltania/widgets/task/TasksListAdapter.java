package com.quadalix.seltania.widgets.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.drag.GWDragArea;
import com.quadalix.seltania.model.FilteredTasksSet;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.Priority;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.SortingOrder;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.CollectionGroup;
import com.quadalix.seltania.util.GroupResolver;
import com.quadalix.seltania.util.GroupedCollection;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.StringUtils;
import com.quadalix.seltania.util.SystemCalendarUtils;
import com.quadalix.seltania.util.TimeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The raw List and Map fields hold Task, Calendar and Integer group-size values that are cast at
 * each use; the suppressed warnings cover those casts and the deprecated AsyncTask and Handler
 * APIs.
 */
@SuppressWarnings({"deprecation", "rawtypes", "unchecked"})
public class TasksListAdapter extends BaseAdapter implements GroupResolver, TaskListItem.TaskListItemStateListener, Comparator {
    public static final int VIEW_TYPE_TASK = 0;
    public static final int VIEW_TYPE_PARTITION = 1;
    // VIEW_TYPE_GROUP has the same value as VIEW_TYPE_PARTITION, so getViewTypeCount counts only
    // the two distinct values 0 and 1.
    public static final int VIEW_TYPE_GROUP = 1;
    // Row cap passed to the DAO for every non-empty search, and for normal loads unless showAll
    // asks for -1 instead.
    public static final int MAX_SEARCH_RESULTS = 250;
    Context context;

    private boolean showNotePreview;
    private boolean showMultiLineTasks;
    private boolean showOverdueInRed;
    private boolean showCalendarCapsule;
    boolean showGroupedDates;
    private boolean is24HourMode;


    TodoDAO todoDao;

    // Passed to getFilteredTasks unless ignoreSearchResults is set, in which case null goes
    // instead; a non-empty list also marks every task row as being in a dated search.
    List searchResults;
    boolean ignoreSearchResults;
    // Id and type of the selected task, set together by setSelectedTask and passed to each
    // filtered query; both are null when no task is selected.
    String selectedTaskId;
    TaskType selectedTaskType;

    Calendar calendar;
    boolean showCompleted;
    private boolean editMode;
    private boolean dragMode;
    String searchText;
    // Date bounds passed unchanged to the query; setSearchFilter sets both at once, and the
    // separate setters change one side only.
    long rangeStart;
    long rangeEnd;
    boolean showAll;
    TaskItemsListUpdateListener listener;

    // Holds the loaded tasks twice: getItemsAsList is the flat task order, and getGroupedItems is
    // the row list the adapter shows, with a TaskPartition header row before each group's tasks.
    GroupedCollection groupedCollection = new GroupedCollection(this);
    // Written by doInBackground on the worker thread and read by reloadTask and removeTaskById, so
    // it is a concurrent map; it keeps only the tasks of the most recent load.
    Map tasksById = new ConcurrentHashMap();

    // Calendar id to Calendar; getCalendar stores only non-null lookups, and onTodoMessage drops
    // entries when calendars are removed or updated.
    private Map calendarCache = new HashMap();

    SortBy sortBy = SortBy.STATUS;
    SortingOrder sortOrder = SortingOrder.ASC;

    private TodoMessagesReceiver messagesReceiver = new TodoMessagesReceiver(this);
    private TasksList tasksList;

    // What 1 carries a task id in its data bundle, keyed by the Task class's canonical name, and
    // reloads that task without external changes; other codes go only to the base handler. The
    // no-argument Handler binds to the looper of the thread that builds the adapter.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    reloadTask(msg.getData().getString(Task.class.getCanonicalName()), false);
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };
    // Set when a refresh is asked for while a load is still running; onPreExecute clears it, and
    // onPostExecute starts one more load if it was set again meanwhile.
    boolean refreshPending;
    // The load in flight or the last one; startRefresh inspects its status to decide between
    // starting a new load and deferring.
    private AsyncTask refreshTask;


    public TasksListAdapter(Context context, TodoDAO todoDao, GWDragArea dragArea, TasksList tasksList) {
        super();

        this.dragArea = dragArea;
        this.todoDao = todoDao;
        this.context = context;
        this.tasksList = tasksList;

        // Preferences are read before the first views are built, since getView copies them into
        // each new row.
        loadPreferences();

        // Registered on the application context, so it is not tied to an activity. It is
        // unregistered only in finalize, which can run because the receiver holds this adapter
        // weakly.
        this.context.getApplicationContext().registerReceiver(messagesReceiver, new IntentFilter("com.quadalix.seltania.MESSAGE"));
    }

    // P0 to P3 map to the no, low, medium and high priority strings, so P2 gives the medium label;
    // any other value keeps the "( name )" text built first.
    private String priorityLabel(Priority p) {
        String s = "( " + p + " )";
        switch (p) {
            case P0:
                s = A2DOApplication.getInstance().getString(R.string.no_priority);
                break;
            case P1:
                s = A2DOApplication.getInstance().getString(R.string.low_priority);
                break;
            case P2:
                s = A2DOApplication.getInstance().getString(R.string.medium_priority);
                break;
            case P3:
                s = A2DOApplication.getInstance().getString(R.string.high_priority);
                break;
        }
        return s;
    }

    private String formatDate(long val) {
        return DateFormat.getDateFormat(A2DOApplication.getInstance()).format(new Date(val));
    }

    // Does nothing without a task list or listener, or while the task list reports its own pending
    // refresh; these requests are dropped, not deferred.
    private void startRefresh() {
        if (tasksList == null)
            return;
        if (listener == null || tasksList.isPendingRefresh()) return;

        // A load that is neither cancelled nor finished is still running, so the request is only
        // recorded and replayed when that load ends; three calls during one load give one extra
        // load, not three.
        if (refreshTask != null && !refreshTask.isCancelled() && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
            refreshPending = true;
            return;
        }

        refreshTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                Object retVal;

                try {
                    // The row limit is 250 when searchText is non-empty; with no search text it is
                    // -1 when showAll is set and 250 otherwise. The search-results list is
                    // replaced by null while ignoreSearchResults is set.
                    FilteredTasksSet results = todoDao.getFilteredTasks(calendar, selectedTaskId, selectedTaskType, sortBy, sortOrder, showCompleted, searchText, true, rangeStart, rangeEnd, (searchText != null && searchText.length() > 0) ? MAX_SEARCH_RESULTS : showAll ? -1 : MAX_SEARCH_RESULTS, false, ignoreSearchResults ? null : searchResults, false);

                    // Clearing first leaves only this load's tasks in tasksById, so reloadTask and
                    // removeTaskById act on the rows about to be shown.
                    tasksById.clear();

                    for (Task task : (List<Task>) results.getTasks()) {
                        tasksById.put(task.getId(), task);
                    }

                    retVal = results;

                } catch (Throwable e) {
                    e.printStackTrace();
                    retVal = e;
                }

                return retVal;
            }

            // A cancelled load still ends the listener's loading state and reports zero visible
            // and hidden tasks.
            @Override
            protected void onCancelled(Object o) {
                super.onCancelled();
                if (listener != null) {
                    listener.onLoadFinished();
                    listener.onCountsChanged(0, 0);
                }
            }

            // Runs on the main thread; a failed load empties the list and reports 0 and 0, while a
            // good one replaces the collection with the new tasks and reports the group count and
            // the set's hidden count.
            @Override
            protected void onPostExecute(Object o) {
                listener.onLoadFinished();
                if (o instanceof Throwable) {
                    groupedCollection.clear();
                    notifyDataSetChanged();
                    if (listener != null) listener.onCountsChanged(0, 0);
                    if (refreshPending) {
                        // AsyncTask marks itself FINISHED only after onPostExecute returns, so
                        // refreshTask is cleared first; otherwise startRefresh would still see a
                        // running load and just set refreshPending again.
                        refreshTask = null;
                        startRefresh();
                    }
                } else {
                    FilteredTasksSet filteredSet = (FilteredTasksSet) o;
                    List newItems = filteredSet.getTasks();

                    groupedCollection.clear();
                    groupedCollection.addAll(newItems);

                    notifyDataSetChanged();

                    if (listener != null)
                        listener.onCountsChanged(groupedCollection.size(), filteredSet.getHiddenCount());
                    if (refreshPending) {
                        refreshTask = null;
                        startRefresh();
                    }
                }
            }

            // Runs on the main thread before the query starts; clearing refreshPending here means
            // only requests made during this load trigger the follow-up, and preferences are
            // reread for the views built from it.
            @Override
            protected void onPreExecute() {
                refreshPending = false;
                loadPreferences();

                if (listener != null)
                    listener.onLoadStarted();
            }
        }.execute();
    }

    // Counts one header row before each group's tasks and returns the index of the group whose
    // rows reach rowNumber. With sizes [3, 2]: position becomes 4, so task rows 1 to 3 give 0;
    // then 5 and 7, so rows 5 and 6 give 1. Rows past the last group give 0.
    public int getGroupIndex(int rowNumber) {
        int idx = 0;
        int position = 1;
        for (Integer groupSize : (List<Integer>) groupedCollection.getGroupSizes()) {
            position += groupSize.intValue();
            if (rowNumber <= position) return idx;
            position++;
            idx++;
        }

        return 0;
    }

    @Override
    public int compare(Object o, Object o2) {
        return compareTasks((Task) o, (Task) o2);
    }

    // Each case compares in ascending order and swaps the operands for DESC, so the same key
    // serves both directions.
    public int compareTasks(Task lhs, Task rhs) {
        switch (sortBy) {
            case CALENDAR:
                if (sortOrder == SortingOrder.ASC) {
                    // Compares calendar titles looked up through getCalendar, which may call the
                    // DAO for ids not yet cached.
                    return getCalendar(lhs.getCalendarId()).getTitle().compareTo(getCalendar(rhs.getCalendarId()).getTitle());
                } else {
                    return getCalendar(rhs.getCalendarId()).getTitle().compareTo(getCalendar(lhs.getCalendarId()).getTitle());
                }
            case DUE:
                if (sortOrder == SortingOrder.ASC) {
                    return Long.valueOf(lhs.getDueDate()).compareTo(Long.valueOf(rhs.getDueDate()));
                } else {
                    return Long.valueOf(rhs.getDueDate()).compareTo(Long.valueOf(lhs.getDueDate()));
                }
            case NOTE:
                if (sortOrder == SortingOrder.ASC) {
                    // Boolean false sorts before true, so ascending puts tasks with notes ahead of
                    // tasks whose notes are empty or null.
                    return Boolean.valueOf(TextUtils.isEmpty(lhs.getNotes())).compareTo(Boolean.valueOf(TextUtils.isEmpty(rhs.getNotes())));
                } else {
                    return Boolean.valueOf(TextUtils.isEmpty(rhs.getNotes())).compareTo(Boolean.valueOf(TextUtils.isEmpty(lhs.getNotes())));
                }
            case PRIORITY:
                if (sortOrder == SortingOrder.ASC) {
                    // Priorities compare by enum name as strings, so ascending runs P0, P1, P2,
                    // P3.
                    return lhs.getPriority().name().compareTo(rhs.getPriority().name());
                } else {
                    return rhs.getPriority().name().compareTo(lhs.getPriority().name());
                }
            case START:
                if (sortOrder == SortingOrder.ASC) {
                    return Long.valueOf(lhs.getStartDate()).compareTo(Long.valueOf(rhs.getStartDate()));
                } else {
                    return Long.valueOf(rhs.getStartDate()).compareTo(Long.valueOf(lhs.getStartDate()));
                }
            case STATUS:
                if (sortOrder == SortingOrder.ASC) {
                    // false before true: ascending lists open tasks ahead of completed ones.
                    return Boolean.valueOf(lhs.isCompleted()).compareTo(Boolean.valueOf(rhs.isCompleted()));
                } else {
                    return Boolean.valueOf(rhs.isCompleted()).compareTo(Boolean.valueOf(lhs.isCompleted()));
                }
            case TITLE:
                if (sortOrder == SortingOrder.ASC) {
                    return lhs.getTitle().compareTo(rhs.getTitle());
                } else {
                    return rhs.getTitle().compareTo(lhs.getTitle());
                }
            case MANUAL:
                if (sortOrder == SortingOrder.ASC) {
                    // Manual order uses the dispOrder values written by saveOrder.
                    return Integer.valueOf(lhs.getDispOrder()).compareTo(Integer.valueOf(rhs.getDispOrder()));
                } else {
                    return Integer.valueOf(rhs.getDispOrder()).compareTo(Integer.valueOf(lhs.getDispOrder()));
                }
        }

        // A sortBy that matches no case ranks every pair as equal.
        return 0;
    }

    // A null result from the DAO is not cached, so a later call for the same id asks the DAO again
    // and still returns null if it is still missing.
    public Calendar getCalendar(String uuid) {
        if (!calendarCache.containsKey(uuid)) {
            Calendar cal = todoDao.getCalendar(uuid);
            if (cal != null) calendarCache.put(uuid, cal);
        }

        return (Calendar) calendarCache.get(uuid);
    }


    public SortBy getSortBy() {
        return sortBy;
    }


    // Grouped Collection Items.
    @Override
    public TaskPartition resolvePartition(Object o) {
        // Maps a task to its header group for the current sortBy; partitions with equal sort keys
        // are ordered together by compareSortKey.
        Task task = (Task) o;
        // Stays as the default "All Tasks" partition only if sortBy matches none of the cases
        // below.
        TaskPartition partition = new TaskPartition();

        switch (sortBy) {
            case CALENDAR:
                partition = new TaskPartition(getCalendar(task.getCalendarId()));
                break;
            case DUE:
                // Completed tasks share one "completed" group under DUE instead of being grouped
                // by date.
                if (task.isCompleted()) {
                    partition = new TaskPartition(context.getString(R.string.completed));
                } else {
                    if (task.getTaskType() == TaskType.PROJECT) {
                        // Projects group by their children's dates. When the child due date is
                        // unset but the child start date is set, the start date is used with the
                        // start flag true; otherwise the due date is used with the flag false.
                        partition = new TaskPartition((TimeUtils.isUnset(task.getChildDueDate()) && !TimeUtils.isUnset(task.getChildStartDate())) ? task.getChildStartDate() : task.getChildDueDate(), TimeUtils.isUnset(task.getChildDueDate()) && !TimeUtils.isUnset(task.getChildStartDate()), SortBy.DUE);
                    } else {
                        // A task with no due date but a start date S is grouped by S with the
                        // start flag true; with any due date D it is grouped by D with the flag
                        // false.
                        partition = new TaskPartition((TimeUtils.isUnset(task.getDueDate()) && !TimeUtils.isUnset(task.getStartDate())) ? task.getStartDate() : task.getDueDate(), TimeUtils.isUnset(task.getDueDate()) && !TimeUtils.isUnset(task.getStartDate()), SortBy.DUE);
                    }
                }
                break;
            case NOTE:
                partition = new TaskPartition(TextUtils.isEmpty(task.getNotesPreview()) ? context.getString(R.string.without_attachment) : context.getString(R.string.with_attachment));
                break;
            case PRIORITY:
                partition = new TaskPartition(priorityLabel(task.getPriority()), task.getPriority().name());
                break;
            case START:
                if (task.isCompleted()) {
                    partition = new TaskPartition(context.getString(R.string.completed));
                } else {
                    partition = new TaskPartition(task.getStartDate(), true, SortBy.START);
                }
                break;
            case STATUS:
                partition = new TaskPartition((task.isCompleted()) ? context.getString(R.string.completed) : context.getString(R.string.todo));
                break;
            case TITLE:
                // TITLE and MANUAL put every task in one partition titled "".
                partition = new TaskPartition("");
                break;
            case MANUAL:
                partition = new TaskPartition("");
                break;
        }

        return partition;
    }

    public void setRangeStart(long rangeStart) {
        this.rangeStart = rangeStart;
    }

    // Adopts the calendar's own sort settings, so calendar must not be null.
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        sortBy = calendar.getSortBy();
        sortOrder = calendar.getSortOrder();
    }

    public void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
    }

    public void setSortByAndOrder(SortBy newSortBy, SortingOrder newSortOrder) {
        sortBy = newSortBy;
        sortOrder = newSortOrder;
    }

    public void setSortOrder(SortingOrder sortOrder) {
        this.sortOrder = sortOrder;
    }


    // Selecting a task while a built-in calendar other than the all-tasks calendar is shown
    // switches to the calendar stored under the all-calendar id and takes its sort settings; the
    // new selection is then queried there.
    public void setSelectedTask(Task task) {
        selectedTaskId = (task == null) ? null : task.getId();
        selectedTaskType = (task != null) ? task.getTaskType() : null;

        if (calendar != null && !SystemCalendarUtils.isAllCalendar(calendar) && SystemCalendarUtils.isBuiltInCalendar(calendar)) {
            calendar = todoDao.getCalendar("com.quadalix.a2do.cal.all");
            sortBy = calendar.getSortBy();
            sortOrder = calendar.getSortOrder();
        }
    }

    // Adds the task at the grouped row position and one place earlier in the flat list; group
    // sizes and tasksById are left as they were. Any failure, such as an index out of range, is
    // printed and answered with a redraw.
    public void insertTask(Task task, int position) {

        if (task != null) {
            try {
                groupedCollection.getGroupedItems().add(position, task);
                groupedCollection.getItemsAsList().add(position-1, task);
            } catch (Exception e) {
                e.printStackTrace();
                notifyDataSetChanged();
            }
        }
    }

    public void setTodoDao(TodoDAO todoDao) {
        this.todoDao = todoDao;
    }
    private GWDragArea dragArea;

    // A highlight change is reported to the listener as the end of a drag.
    @Override
    public void onHighlightChanged(TaskListItem taskListItem) {
        if (listener != null) listener.onItemDragEnded(taskListItem);
    }

    @Override
    public void onSelectionChanged(TaskListItem taskListItem, boolean selected) {
        if (listener != null) listener.onItemChecked(taskListItem, selected);
    }

    public void setListener(TaskItemsListUpdateListener listener) {
        this.listener = listener;
    }

    // A null filter becomes "", so startRefresh sees an empty search and applies the showAll
    // limit.
    public void setSearchFilter(String filter, long fromDate, long toDate) {
        this.searchText = filter;
        this.rangeStart = fromDate;
        this.rangeEnd = toDate;

        if (searchText == null) searchText = "";
    }

    // Calendar removal empties the whole cache; an update drops only the calendar named by
    // MESSAGE_ID, or the whole cache when that extra is missing. Cached calendars serve titles and
    // row views, so stale ones would show old data until reloaded.
    public void onTodoMessage(String mmessage, Intent intent) {
        if (StringUtils.containsIgnoreCase(mmessage, new String[]{"CALS_REMOVED"})) {
            clearCalendarCache();
        } else if (StringUtils.containsIgnoreCase(mmessage, new String[]{"CALS_UPDATED"})) {
            String updatedItem = intent.getStringExtra("MESSAGE_ID");
            if (updatedItem != null)
                calendarCache.remove(updatedItem);
            else
                clearCalendarCache();
        }
    }

    // Replaces any cached entry for calendarId with the given calendar.
    public void putCalendar(String calendarId, Calendar calendar) {
        calendarCache.remove(calendarId);
        calendarCache.put(calendarId, calendar);
    }

    // Marks each loaded task as selected exactly when its id appears in the given list and clears
    // the rest; a null list leaves every flag unchanged. No redraw is requested.
    public void setSelectedTasks(ArrayList<Task> selectedTasks) {
        if (selectedTasks == null) return;
        List<String> selectedIDs = new ArrayList<>();
        for (Task t : selectedTasks) selectedIDs.add(t.getId());
        for (Task t : (List<Task>) groupedCollection.getItemsAsList()) {
            t.setSelected(selectedIDs.contains(t.getId()));
        }
    }

    public void setSearchResults(List searchResults) {
        this.searchResults = searchResults;
    }

    public void setIgnoreSearchResults(boolean ignoreSearchResults) {
        this.ignoreSearchResults = ignoreSearchResults;
    }

    // Only tasks from the last load, held in tasksById, can be reloaded. It returns true for those
    // even if the task has since been deleted. includeExternalChanges picks reloadTask over
    // getTask on the store. A fresh copy replaces the old object in place in both lists. A missing
    // one is removed as by removeTaskById. No change notification is sent here.
    public boolean reloadTask(String taskId, boolean includeExternalChanges) {
        if (TextUtils.isEmpty(taskId)) return false;

        Task t = (Task) tasksById.get(taskId);

        if (t != null) {

            Task newTask = (includeExternalChanges) ? todoDao.reloadTask(taskId) : todoDao.getTask(taskId);

            if (newTask != null) {
                groupedCollection.getItemsAsList().set(groupedCollection.getItemsAsList().indexOf(t), newTask);
                groupedCollection.getGroupedItems().set(groupedCollection.getGroupedItems().indexOf(t), newTask);
                tasksById.put(taskId, newTask);
            } else {
                removeTaskById(taskId);
            }

            return true;
        }

        return false;
    }

    // Scans backwards from position to the nearest header. Casting a Task row throws, and the
    // catch lets the scan go on. The header found records its own row index. For rows [header,
    // task, task], position 2 gives the header with position 0; an out-of-range or negative
    // position gives null.
    public TaskPartition getPartitionAt(int position) {
        List items = groupedCollection.getGroupedItems();
        if (position < items.size()) {
            for (int i = position; i >= 0; i--) {
                TaskPartition partition = null;
                try {
                    partition = (TaskPartition) items.get(i);
                } catch (Exception e) {
                }

                if (partition != null) {
                    partition.setPosition(i);
                    return partition;
                }
            }
        }

        return null;
    }

    public void setRangeEnd(long rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    // Removes the task from both lists only; tasksById and the group sizes are left as they were.
    public void detachTask(Task detachedTask) {
        if (detachedTask != null) {
            groupedCollection.getGroupedItems().remove(detachedTask);
            groupedCollection.getItemsAsList().remove(detachedTask);
        }
    }

    @Override
    public void onDoubleTapped(TaskListItem taskListItem) {
        if (listener != null)
            listener.onItemDoubleTapped(taskListItem);
    }

    @Override
    public void onDragStateChanged(TaskListItem taskListItem, boolean dragging) {
        if (listener != null)
            listener.onItemDragStateChanged(taskListItem, dragging);
    }

    // Ids missing from tasksById are ignored. The task's row, group index and header are read
    // before anything is removed, because removal shifts the later rows.
    public void removeTaskById(String taskId) {
        if (taskId != null) {
            Task task = (Task) tasksById.remove(taskId);

            if (task != null) {

                int position = groupedCollection.getGroupedItems().indexOf(task);

                int groupIndex = getGroupIndex(position);

                TaskPartition partition = getPartitionAt(position);

                groupedCollection.getGroupedItems().remove(task);
                groupedCollection.getItemsAsList().remove(task);

                Integer groupSize = (Integer) groupedCollection.getGroupSizes().get(groupIndex);

                // The removed task was the group's last, so its header and size entry go too; with
                // sizes [3, 2], removing a task from the second group leaves [3, 1].
                if (groupSize.intValue() == 1) {
                    Log.debug("DEBUG", "..... remove task group as well");
                    groupedCollection.getGroupedItems().remove(partition);
                    groupedCollection.getGroupSizes().remove(groupIndex);
                } else {
                    groupedCollection.getGroupSizes().set(groupIndex, Integer.valueOf(groupSize.intValue() - 1));
                }
            }
        }
    }

    // Changing drag mode redraws every row so each item picks up the new mode in getView.
    public void setDragMode(boolean drag) {
        this.dragMode = drag;

        notifyDataSetChanged();
    }

    public boolean isDragMode() {
        return dragMode;
    }

    public List getSearchResults() {
        return searchResults;
    }

    public void removeTask(Task taskToText) {
        removeTaskById(taskToText.getId());
    }

    public void setShowCompleted(boolean showCompleted) {
        this.showCompleted = showCompleted;
    }

    public String getSearchText() {
        return searchText;
    }

    // editMode is set before deselectAll runs, since deselectAll acts only in edit mode; entering
    // it clears all selections and tells the listener, and leaving it just redraws.
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        if (editMode)
            deselectAll();
        else
            notifyDataSetChanged();
    }

    public long getRangeStart() {
        return rangeStart;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public long getRangeEnd() {
        return rangeEnd;
    }

    // Removes the broadcast receiver registered in the constructor once the adapter is collected;
    // a failure is only printed.
    @Override
    protected void finalize() {
        try {
            context.getApplicationContext().unregisterReceiver(messagesReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Acts only in edit mode; the null item in onItemChecked reports a bulk change instead of one
    // row.
    public void selectAll() {
        if (editMode) {
            for (Task t : (List<Task>) groupedCollection.getItemsAsList()) {
                t.setSelected(true);
            }

            notifyDataSetChanged();
            listener.onItemChecked(null, true);
        }
    }

    @Override
    public int getCount() {
        // Counts grouped rows, headers included, so it can exceed getTaskCount.
        return groupedCollection.getRowCount();
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected; only task rows are enabled.
        return (getItemViewType(position) == VIEW_TYPE_TASK);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = getItem(position);

        // Rows that are neither a Task nor a TaskPartition, including positions getItem rejects,
        // give -1.
        return (o instanceof Task) ? VIEW_TYPE_TASK : (o instanceof TaskPartition) ? VIEW_TYPE_PARTITION : -1;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the grouped row list, so headers are items too; positions outside it give null.
        return (position < groupedCollection.getGroupedItems().size() && (position >= 0)) ? groupedCollection.getGroupedItems().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Tasks use their database key. A header is found by getPartitionAt at its own row, so its
        // id is its row index; anything else also uses the position.
        Object e = getItem(position);

        if (e != null) {
            if (e instanceof Task)
                return ((Task) e).getPk();
            else if (e instanceof TaskPartition)
                return getPartitionAt(position).getPosition();
            else
                return position;
        } else {
            return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are reused as they come; the view type check decides whether convertView
        // is a TaskListItem or a TaskListPartition.
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_TASK) {
            if (convertView == null) {
                // A new row gets its data source, drag area, listener and display settings once
                // here; reused rows get the settings refreshed below when they are rebound.
                TaskListItem newItem = new TaskListItem(context);
                newItem.enableCompactMode();
                newItem.setDatasource(todoDao);
                newItem.setGWDragArea(dragArea);
                newItem.setTaskItemStateListener(this);
                newItem.setTasksList(tasksList);
                newItem.setShowNotePreview(showNotePreview);
                newItem.setShowMultiLineTasks(showMultiLineTasks);
                newItem.setShowOverdueInRed(showOverdueInRed);
                newItem.setShowCalendarCapsule(showCalendarCapsule);
                newItem.setShowGroupedDates(showGroupedDates);
                newItem.setIs24HourMode(is24HourMode);
                // A non-empty searchResults list marks the row as shown inside a dated search.
                newItem.setIsInDatedSearch(searchResults != null && searchResults.size() > 0);
                newItem.collapse();
                convertView = newItem;
            }
        } else {
            if (convertView == null) {
                convertView = new TaskListPartition(context);
            }
        }

        if (viewType == VIEW_TYPE_TASK) {
            Task task = (Task) getItem(position);

            TaskListItem item = (TaskListItem) convertView;
            item.enableCompactMode();
            item.setPartitionType(false);
            item.setDragMode(dragMode);

            // Item already bound in the same edit mode: nothing else to refresh
            if (!item.bind(getCalendar(task.getCalendarId()), task) && item.isEditMode() == editMode) {
                item.collapse();
            } else {
                // Task rows show their calendar only when the shown calendar is built-in or smart
                // and that calendar does not itself sort by CALENDAR.
                item.setCalendarVisible((SystemCalendarUtils.isBuiltInCalendar(calendar) || calendar.isSmartCalendar()) && (calendar.getSortBy() != SortBy.CALENDAR));
                item.setEditMode(editMode);
                item.setShowNotePreview(showNotePreview);
                item.setShowMultiLineTasks(showMultiLineTasks);
                item.setShowOverdueInRed(showOverdueInRed);
                item.setShowGroupedDates(showGroupedDates);
                item.setShowCalendarCapsule(showCalendarCapsule);
                item.setIs24HourMode(is24HourMode);
                item.setIsInDatedSearch(searchResults != null && searchResults.size() > 0);
                // A row is last when it ends the list or the next row is a header; with rows
                // [header, task, task, header, task], rows 2 and 4 are last.
                item.setLastItem(((getCount() - 1) == position) || (((position + 1) < getCount()) && (getItemViewType(position + 1) == VIEW_TYPE_PARTITION)));
                item.showDetails(true);
            }
        } else if (viewType == VIEW_TYPE_PARTITION) {
            TaskListPartition partition = (TaskListPartition) convertView;
            partition.setPartitionType(true);
            // Header rows show the partition title and the relative-time text from its secondary
            // key.
            partition.setTitle(((TaskPartition) getItem(position)).getPrimaryKey());
            partition.setDaysAgo(((TaskPartition) getItem(position)).getSecondaryKey());
        }

        return convertView;
    }

    // Acts only in edit mode, clearing every selection flag, redrawing, and reporting a bulk
    // change with a null item.
    public void deselectAll() {
        if (editMode) {
            for (Task t : (List<Task>) groupedCollection.getItemsAsList()) {
                t.setSelected(false);
            }

            notifyDataSetChanged();
            listener.onItemChecked(null, false);
        }
    }

    // Stable ids rest on task keys, and for headers on their row index.
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onItemClicked(TaskListItem taskListItem) {
        if (listener != null)
            listener.onItemClicked(taskListItem);
    }

    @Override
    public void onNotesClicked(TaskListItem taskListItem) {
        // A tap on a task's notes is reported as a click on the item.
        if (listener != null)
            listener.onItemClicked(taskListItem);
    }

    @Override
    public void onLongPress(TaskListItem taskListItem) {
        if (listener != null)
            listener.onItemLongPressed(taskListItem);
    }

    @Override
    public void onImageClicked(TaskListItem taskListItem) {
        // A tap on a task's image is reported as a long press.
        if (listener != null)
            listener.onItemLongPressed(taskListItem);
    }

    // Walks the flat list, so headers never appear among the selected items.
    public List getSelectedTasks() {
        List selected = new ArrayList();
        for (Task t : (List<Task>) groupedCollection.getItemsAsList()) {
            if (t.isSelected())
                selected.add(t);
        }
        return selected;
    }

    public int countSelected() {
        int cnt = 0;

        for (Task t : (List<Task>) groupedCollection.getItemsAsList()) {
            cnt = (t.isSelected()) ? cnt + 1 : cnt;
        }

        return cnt;
    }

    // Writes the current flat order into dispOrder inside one transaction. Ascending gives 0, 1,
    // 2; descending gives 5000, 4999, 4998, so MANUAL sorting in the same direction brings back
    // the same order. Any exception rolls back every write and is not reported.
    public void saveOrder() {
        todoDao.beginTransaction();
        try {
            int startValue = 0;
            int step = 1;
            if (sortOrder == SortingOrder.DESC) {
                startValue = 5000;
                step = -1;
            }

            for (Task task : (List<Task>) groupedCollection.getItemsAsList()) {
                // Each task is fetched again from the store and that copy is updated, not the
                // object held by the list.
                Task editable = todoDao.getTask(task.getId());
                editable.setDispOrder(startValue);
                todoDao.updateTask(editable);
                startValue += step;
            }

            todoDao.commitTransaction();
        } catch (Exception e) {
            todoDao.rollbackTransaction();
        }
    }

    public void clearCalendarCache() {
        calendarCache.clear();
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void refresh() {
        startRefresh();
    }

    // Counts tasks only, without header rows.
    public int getTaskCount() {
        return groupedCollection.getItemsAsList().size();
    }

    public void clearGroups() {
        if (groupedCollection != null)
            groupedCollection.regroup();
    }

    // Each setting has its own default, with the calendar capsule off and the others on; the
    // 24-hour flag follows the device's clock setting. It runs at construction and before each
    // load.
    public void loadPreferences() {
        showNotePreview = AppSettings.getBooleanSetting(context, R.string.app_settings_show_note_preview, true);
        showMultiLineTasks = AppSettings.getBooleanSetting(context, R.string.app_settings_show_multiline_tasks, true);
        showOverdueInRed = AppSettings.getBooleanSetting(context, R.string.app_settings_show_overdue_in_red, true);
        showCalendarCapsule = AppSettings.getBooleanSetting(context, R.string.app_settings_show_calendar_capsule, false);
        showGroupedDates = AppSettings.getBooleanSetting(context, R.string.app_settings_show_tasks_grouped_dates, true);
        is24HourMode = DateFormat.is24HourFormat(context);
    }

    // Callbacks for row events, loading state and counts; the adapter's row listeners forward to
    // it, some of them under a different name.
    public static interface TaskItemsListUpdateListener {
        public void onItemClicked(TaskListItem item);

        public void onItemChecked(TaskListItem item, boolean checked);

        public void onItemLongPressed(TaskListItem item);

        public void onItemDragStateChanged(TaskListItem item, boolean dragging);

        public void onItemDoubleTapped(TaskListItem item);

        public void onCountsChanged(int visibleCount, int hiddenCount);

        public void onItemSwiped(TaskListItem taskListItem);

        public void onItemDragStarted(TaskListItem taskListItem);

        public void onItemDragEnded(TaskListItem taskListItem);

        public void onLoadStarted();

        public void onLoadFinished();
    }

    // Inner class, so it reads the adapter's context, calendar, showGroupedDates and sortOrder at
    // construction or comparison time.
    public class TaskPartition extends CollectionGroup {
        /**
         * Captured when the partition is built; the day checks below compare against it.
         */
        private java.util.Calendar today = java.util.Calendar.getInstance();
        private String title = "All Tasks";
        private String daysAgo = "";
        /**
         * Two-digit keys order date groups as text: 00 overdue, 01, 02 today, 03 tomorrow, 04
         * within two days, 05 this week, 06 later, 07 no date. String-titled partitions use their
         * title, and a partition given no key keeps "0".
         */
        private String sortKey = "0";
        private int position = 0;

        public TaskPartition() {
            super();
        }

        public TaskPartition(String title) {
            super();
            this.title = title;
            this.sortKey = this.title;
        }

        public TaskPartition(String title, String sortKey) {
            super();
            this.title = title;
            this.sortKey = sortKey;
        }

        public TaskPartition(Calendar calendar) {
            super();
            this.title = calendar.getTitle();
            this.sortKey = this.title;
        }

        public TaskPartition(long date, boolean start, SortBy sortBy) {
            if (sortBy == SortBy.DUE) {

                // Takes the due-date path when the date is a due date, or when it is flagged as a
                // start but unset.
                if (!start || (start && TimeUtils.isUnset(date))) {

                    // The checks run in order and the first match wins, so a date that fits both
                    // the overdue test and the today test is grouped as overdue.
                    if (!TimeUtils.isUnset(date)) {
                        if (TimeUtils.isTomorrowIn(date, today)) {
                            title = context.getString(R.string.groups_due_yesterday);
                            sortKey = "01";
                        } else if (TimeUtils.isBeforeDayOffsetIn(date, 1, today)) {
                            title = context.getString(R.string.groups_due_overdue);
                            sortKey = "00";
                            computeDaysAgo(date);
                        } else if (TimeUtils.isToday(date)) {
                            title = context.getString(R.string.groups_due_today);
                            sortKey = "02";
                        } else if (TimeUtils.isInTomorrow(date, today)) {
                            title = context.getString(R.string.groups_due_tomorrow);
                            sortKey = "03";
                        } else if (TimeUtils.isWithinDayRangeIn(date, 2, today)) {
                            title = context.getString(R.string.groups_due_within_2_days);
                            sortKey = "04";
                            computeDaysAgo(date);
                        } else {
                            // With grouped dates on, later dates fall into this-week or later
                            // groups; with it off, each date gets its own formatted title and
                            // keeps the default sort key "0".
                            if (showGroupedDates) {
                                if (TimeUtils.isUntilDayOffset(date, 7, today)) {
                                    title = context.getString(R.string.groups_due_this_week);
                                    sortKey = "05";
                                } else {
                                    title = context.getString(R.string.groups_due_later);
                                    sortKey = "06";
                                }
                            } else {
                                computeDaysAgo(date);
                                if (TimeUtils.isUntilDayOffset(date, 7, today)) {
                                    // Dates until seven days ahead add the weekday to the title;
                                    // later ones show day and month only.
                                    title = TimeUtils.formatMillis(date, "EEE dd MMM");
                                } else {
                                    title = TimeUtils.formatMillis(date, "dd MMM");
                                }
                            }
                        }
                    } else {
                        title = context.getString(R.string.groups_due_later_no_date);
                        sortKey = "07";
                    }
                } else if (start && !TimeUtils.isUnset(date)) {
                    if (SystemCalendarUtils.isTodayCalendar(calendar) && (date > System.currentTimeMillis())) {
                        title = context.getString(R.string.groups_start_upcoming_no_date);
                    } else {
                        title = context.getString(R.string.groups_start_since_no_date);
                    }

                    sortKey = "07";
                }
            } else if (sortBy == SortBy.START) {
                daysAgo = "";
                if (TimeUtils.isUnset(date)) {
                    title = context.getString(R.string.groups_start_later_no_date);
                    sortKey = "07";
                } else {
                    if (TimeUtils.isTomorrowIn(date, today)) {
                        title = context.getString(R.string.groups_due_yesterday);
                        sortKey = "01";
                    } else if (TimeUtils.isBeforeDayOffsetIn(date, 1, today)) {
                        title = context.getString(R.string.groups_due_overdue);
                        sortKey = "00";
                    } else if (TimeUtils.isToday(date)) {
                        title = context.getString(R.string.groups_due_today);
                        sortKey = "02";
                    } else if (TimeUtils.isInTomorrow(date, today)) {
                        title = context.getString(R.string.groups_due_tomorrow);
                        sortKey = "03";
                    } else if (TimeUtils.isWithinDayRangeIn(date, 2, today)) {
                        title = context.getString(R.string.groups_due_within_2_days);
                        sortKey = "04";
                    } else {
                        if (showGroupedDates) {
                            if (TimeUtils.isUntilDayOffset(date, 7, today)) {
                                title = context.getString(R.string.groups_due_this_week);
                                sortKey = "05";
                            } else {
                                title = context.getString(R.string.groups_due_later);
                                sortKey = "06";
                            }
                        } else {
                            if (TimeUtils.isUntilDayOffset(date, 7, today)) {
                                title = TimeUtils.formatMillis(date, "EEE dd MMM");
                            } else {
                                title = TimeUtils.formatMillis(date, "dd MMM");
                            }
                        }
                    }
                }
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public String getSecondaryKey() {
            return daysAgo;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Fills the relative-time text for headers when grouped dates are off. The gap from now is
         * rounded to whole days: positive means ahead, zero or below means past.
         */
        private void computeDaysAgo(long millis) {
            //Stop calculating here if grouped dates mode is on
            daysAgo = "";
            if (showGroupedDates) return;
            if (TimeUtils.isUnset(millis)) return;

            long diff = millis - System.currentTimeMillis();

            if (diff > 0) {
                // Future: 3 days gives in_x_days 3, 10 days gives in_x_weeks 1, 45 days gives
                // in_x_months 1, and 800 days gives in_x_years_1 2. Rounded gaps of 0 or 1 days
                // leave the text empty.
                long days = (int) Math.round(diff / (double) DateUtils.DAY_IN_MILLIS);

                if (days >= 2) {

                    // The exact 7, 14 and 21 day cases are tested before the ranges, so they use
                    // their own strings.
                    if (days == 7) {
                        daysAgo = context.getString(R.string.in_x_week_exact, 1);
                    } else if (days == 14) {
                        daysAgo = context.getString(R.string.in_x_weeks_2, 2);
                    } else if (days == 21) {
                        daysAgo = context.getString(R.string.in_x_weeks_2, 3);
                    } else if (days >= 7 && days < 14) {
                        daysAgo = context.getString(R.string.in_x_weeks, 1);
                    } else if (days >= 14 && days < 21) {
                        daysAgo = context.getString(R.string.in_x_weeks_1, 2);
                    } else if (days >= 365) {
                        if (days == 365)
                            daysAgo = context.getString(R.string.in_x_years, 1);
                        else if ((int) (days / 365) == 1)
                            daysAgo = context.getString(R.string.in_x_years_4, 1);
                        else
                            daysAgo = context.getString(R.string.in_x_years_1, (int) (days / 365));

                    } else {
                        // Gaps from 22 to 364 days count in 30-day months; below 30 days they fall
                        // back to 7-day weeks.
                        int months = (int) (days / 30);

                        if (months == 0) {
                            int weeks = (int) (days / 7);

                            if (weeks == 0)
                                daysAgo = context.getString(R.string.in_x_days, (int) days);
                            else
                                daysAgo = context.getString(R.string.in_x_weeks_3, weeks);
                        } else if (months == 1)
                            daysAgo = context.getString(R.string.in_x_months, 1);
                        else
                            daysAgo = context.getString(R.string.in_x_months_1, months);
                    }
                }
            } else {

                // Past: -1 gives the yesterday string and -2 the two-days string; -3 to -6 give
                // the count as a positive number, and 0 leaves the text empty.
                long days = (int) Math.round(diff / (double) DateUtils.DAY_IN_MILLIS);
                //yesterday, dayBeforeYesterday, daysAgo, weeksAgo, monthsAgo, yearsAgo

                if (days == -1) {
                    daysAgo = context.getString(R.string.groups_due_yesterday);
                } else if (days == -2) {
                    daysAgo = context.getString(R.string.days_ago_2, 2);
                } else if (days > -7 && days <= -3) {
                    daysAgo = context.getString(R.string.days_ago_x, days * -1);
                } else if (days <= -7 && days >= -29) {
                    // -7 to -29 days count in weeks rounded down: -10 gives 1 week and -20 gives
                    // 2.
                    int weeks = (int) (days * -1 / 7);
                    if (weeks <= 1)
                        daysAgo = context.getString(R.string.last_weeks_2, 1);
                    else
                        daysAgo = context.getString(R.string.last_weeks_1, weeks);
                } else if (days <= -30) {
                    // From -30 days on, 30-day months are counted, and 12 or more become years:
                    // -45 gives 1 month, -400 gives 13 months and so 1 year.
                    int months = (int) (days * -1 / 30);

                    if (months == 0)
                        daysAgo = context.getString(R.string.last_months_2, 1);
                    else if (months == 1)
                        daysAgo = context.getString(R.string.last_months_2, 1);
                    else if (months < 12)
                        daysAgo = context.getString(R.string.last_months_1, months);
                    else {
                        int years = months / 12;
                        if (years <= 1) {
                            daysAgo = context.getString(R.string.last_years_2, 1);
                        } else
                            daysAgo = context.getString(R.string.last_years_1, years);
                    }
                }
            }
        }

        @Override
        public String getPrimaryKey() {
            return title;
        }

        /**
         * Compares the raw sort keys, reversed for DESC, so the group order flips together with
         * the task order; ascending puts "00" overdue ahead of "02" today.
         */
        public int compareSortKey(CollectionGroup collectionGroup) {
            String otherSortKey = ((TaskPartition) collectionGroup).sortKey;

            if (sortOrder == SortingOrder.ASC)
                return sortKey.compareTo(otherSortKey);
            else
                return otherSortKey.compareTo(sortKey);
        }

        @Override
        public int compareTo(Object collectionGroup) {
            return compareSortKey((CollectionGroup) collectionGroup);
        }
    }

    // Forwards each broadcast's MESSAGE_NAME extra and the intent to the adapter while it is still
    // reachable; the weak hold lets a dropped adapter be collected and unregister this receiver.
    private static class TodoMessagesReceiver extends BroadcastReceiver {
        /**
         * A weak reference, so the registered receiver alone does not keep the adapter alive.
         */
        final WeakReference<TasksListAdapter> adapter;

        private TodoMessagesReceiver(TasksListAdapter tasksListAdapter) {
            this.adapter = new WeakReference<TasksListAdapter>(tasksListAdapter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            TasksListAdapter tasksListAdapter = adapter.get();
            if (tasksListAdapter != null)
                tasksListAdapter.onTodoMessage(intent.getStringExtra("MESSAGE_NAME"), intent);
        }
    }
}

/*
 * Shows the tasks of a list or a project in a RecyclerView and keeps them current. loadList picks
 * the list. loadTasks reads through fetchTasks, which applies the search or a smart list's range,
 * list locks, the done interval, held tasks and the show-more limit; buildSections then groups the
 * result, and the adapter, sort bar and empty placeholder are updated from it. Bus events arrive
 * on the main thread and are merged by requestReload into one reload, but only while the fragment
 * is active. Batch editing keeps selectedTasks, matches it to the new rows by task id after each
 * reload, and reports it to a callback. Nothing is read until onCreateView has made the adapter.
 */
package com.quadalix.seltania.v2.screens.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ScrollingView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.IRestorableState;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.loading.AbstractFetchedSection;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.TaskListSection;
import com.quadalix.seltania.model.loading.TaskLoadingDataset;
import com.quadalix.seltania.model.types.ShowDoneInListType;
import com.quadalix.seltania.model.types.TaskListRefreshReason;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.list.AbstractEventListType;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncNow;
import com.quadalix.seltania.svc.broadcastevents.tag.AbstractEventTagType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType.EventTaskUpdateScope;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventAppUnlocked;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventListUnlocked;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventSearchTextChanged;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTaskListDidReload;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTaskListShouldRefresh;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTasksListDisplayModeChanged;
import com.quadalix.seltania.v2.components.MultipleViewsSwipeRefreshLayout;
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;
import com.quadalix.seltania.v2.dialogs.DatePickerDialog;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerFragment;
import com.quadalix.seltania.v2.screens.tasks.adapters.TasksRecyclerAdapter;
import com.quadalix.seltania.v2.screens.tasks.sortbar.SortBarFrameLayout;
import com.quadalix.seltania.v2.screens.tasks.viewholders.ITaskViewActions;
import com.quadalix.seltania.v2.screens.tasks.viewholders.TaskListFooterViewHolder;
import com.quadalix.seltania.v2.screens.tasks.viewholders.TaskPartitionViewHolder;
import com.quadalix.seltania.v2.screens.tasks.viewholders.TaskViewHolder;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.SortByUtils;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The centre panel: the tasks of the selected list (or of an open project), grouped in sections,
 * with the sort bar above them. It runs the list's search, batch selection, and the actions of a
 * task row's long-tap menu.
 */
public class TasksListFragment extends Fragment implements IRestorableState,
        MainSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider,
        ITaskViewActions, TaskViewHolder.TaskViewSelectionListener, SortBarFrameLayout.ISortBarListner,
        TaskListFooterViewHolder.TaskListFooterViewListener, TaskPartitionViewHolder.TaskPartitionViewListener {

    /**
     * Set by the host through setTaskListListener; while it is null, both callbacks are skipped.
     */
    public interface TaskListListener {
        /** The "no tasks" placeholder was tapped: a new task is wanted. */
        void onEmptyPlaceholderTapped();

        /** "Batch edit" was chosen in a task's long-tap menu. */
        void onBatchEditFromContext();
    }

    /** Receives the selection of batch editing each time it changes (the same list object). */
    public interface SelectedTasksCallback {
        void onSelectedTasks(List<Task> selectedTasks);
    }

    /** The most tasks a list shows before "show more". */
    public static final int TASKS_LIMIT = 250;

    private View rootView;
    private RecyclerView recyclerView;
    private SortBarFrameLayout sortBar;
    private View emptyPlaceholder;
    private TextView emptyTitle;
    private TextView emptySubtitle;
    private LinearLayoutManager layoutManager;
    private TasksRecyclerAdapter adapter;

    private TaskListListener taskListListener;
    private TaskList taskList;
    private Task projectTask;
    private boolean projectMode;
    /**
     * Gates the event-driven reloads in onEventTasksChanged and onEventListChanged;
     * setBehindProjectView turns it off while a project is shown over this list.
     */
    private boolean active = true;
    private boolean interactive = true;
    private boolean sliderOpen;
    private boolean behindProjectView;
    private boolean coveredByProjectView;
    private boolean loading;
    /**
     * How many tasks fetchTasks keeps before it reports more. It grows by TASKS_LIMIT for each
     * show-more tap and resets when another list or project is loaded.
     */
    private int limit = TASKS_LIMIT;

    /**
     * One object for the fragment's whole life. getSearchMetaData hands it out, so it is changed
     * in place (clearAll, copyValuesFrom) and never replaced.
     */
    private final SearchMetaData searchMetaData = new SearchMetaData();
    /**
     * True while the search has text or a date range; fetchTasks then applies the search text and
     * range and takes sub tasks in.
     */
    private boolean searching;
    private boolean searchFilterMode;

    /**
     * Replaced by each load; its Task objects are the ones the rows show and the ones that batch
     * flags are set on.
     */
    private FetchedResultList<Task> taskResults = new FetchedResultList<>();

    private boolean batchEditing;
    /**
     * Tasks chosen in batch editing, matched by id; after each reload it holds the new instances
     * of the tasks still shown.
     */
    private final List<Task> selectedTasks = new ArrayList<>();
    private SelectedTasksCallback selectionCallback;

    private Handler mainHandler;
    private CompositeDisposable disposables;
    /**
     * A single instance, so removeCallbacks in requestReload and onDestroyView can find and drop a
     * pending post.
     */
    private final Runnable reloadRunnable = () -> loadTasks(new TaskLoadingDataset(TaskListRefreshReason.DATA_CHANGED, false, "Data changed"), false);

    public TasksListFragment() {
        // Starts from an empty search before any settings are read.
        searchMetaData.clearAll();
    }

    // region Lifecycle

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created here, so requestReload does nothing before the view exists.
        mainHandler = new Handler(Looper.getMainLooper());
        // Whether search covers this list only or all lists comes from the saved setting each time
        // the view is made.
        searchMetaData.setSearchScopeThisListOnly(A2DOApplication.getSettings().isSearchScopeThisListOnly());
        rootView = inflater.inflate(R.layout.v2_fragment_tasks_list, container, false);
        recyclerView = rootView.findViewById(R.id.tasksRecyclerView);
        sortBar = rootView.findViewById(R.id.tasksSortBar);
        emptyPlaceholder = rootView.findViewById(R.id.tasksEmptyPlaceholder);
        emptyTitle = rootView.findViewById(R.id.tasksEmptyTitle);
        emptySubtitle = rootView.findViewById(R.id.tasksEmptySubtitle);
        MultipleViewsSwipeRefreshLayout swipeRefresh = rootView.findViewById(R.id.tasksSwipeRefresh);

        layoutManager = new LinearLayoutManager(getActivity());
        // The fragment itself is handed to the adapter for each of its four listener arguments.
        adapter = new TasksRecyclerAdapter(this, this, this, this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // With no item animator, data changes redraw the rows without change animations.
        recyclerView.setItemAnimator(null);

        sortBar.setSortBarListner(this);
        emptyPlaceholder.setOnClickListener(v -> {
            if (taskListListener != null)
                taskListListener.onEmptyPlaceholderTapped();
        });
        // Pulling the list (or its empty placeholder) down asks the main screen for a sync now.
        swipeRefresh.setSwipeableChildren(R.id.tasksRecyclerView, R.id.tasksEmptyPlaceholder);
        swipeRefresh.setOnRefreshListener(() -> {
            // The spinner stops at once; the pull only posts the sync request and waits for
            // nothing.
            swipeRefresh.setRefreshing(false);
            RxBus.instance.post(new EventSyncNow());
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new composite is made for each view, because onDestroyView disposes the old one and a
        // disposed composite would dispose anything added to it later.
        disposables = new CompositeDisposable();
        // Events are delivered on the main thread, so the handlers below can touch views and the
        // handler-based reload directly.
        disposables.add(RxBus.instance.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event instanceof AbstractEventTaskType)
                        onEventTasksChanged((AbstractEventTaskType) event);
                    else if (event instanceof AbstractEventListType)
                        onEventListChanged((AbstractEventListType) event);
                    else if (event instanceof EventTaskListShouldRefresh || event instanceof EventAppUnlocked
                            || event instanceof EventListUnlocked || event instanceof AbstractEventTagType)
                        requestReload();
                    else if (event instanceof EventTasksListDisplayModeChanged) {
                        // A display mode change only redraws the rows; no tasks are read.
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }, error -> Log.error("BUS", "Task list error: " + error)));
    }

    @Override
    public void onDestroyView() {
        // Disposing stops bus events from reaching a destroyed view, and removing the runnable
        // drops a reload that was posted but has not run yet.
        if (disposables != null)
            disposables.dispose();
        if (mainHandler != null)
            mainHandler.removeCallbacks(reloadRunnable);
        super.onDestroyView();
    }

    /**
     * Any task event reloads, whatever task it names.
     */
    private void onEventTasksChanged(AbstractEventTaskType event) {
        // Changes of this list's tasks arrive from everywhere (rows, editor, batch sheet, sync).
        if (taskList != null && active)
            requestReload();
    }

    private void onEventListChanged(AbstractEventListType event) {
        // An empty list id stands for any list. The list is read again so that a changed sort,
        // focus mode or smart range is used; a missing or deleted list keeps the old object.
        if (taskList != null && active && (TextUtils.isEmpty(event.getListId()) || event.getListId().equals(taskList.getId()))) {
            TaskList reloaded = A2DOApplication.getTodoDAO().getTaskListById(taskList.getId());
            if (reloaded != null && !reloaded.isDeleted())
                taskList = reloaded;
            requestReload();
        }
    }

    /**
     * Reloads once after the events of one change are in.
     */
    private void requestReload() {
        // Removing before posting merges a burst: five task events that arrive before the main
        // looper runs the runnable give one loadTasks, not five.
        if (mainHandler != null) {
            mainHandler.removeCallbacks(reloadRunnable);
            mainHandler.post(reloadRunnable);
        }
    }

    // endregion

    // region Loading

    public void setTaskListListener(TaskListListener listener) {
        this.taskListListener = listener;
    }

    /**
     * Shows the tasks of the list, or the sub tasks of the project when one is given.
     */
    public void loadList(TaskList list, Task project, boolean forced) {
        // The list counts as changed when either list is null, the list ids differ, a project
        // appears or disappears, or the project ids differ. Short-circuiting keeps getId off null
        // objects.
        boolean changed = list == null || taskList == null || !list.getId().equals(taskList.getId())
                || (project == null) != (projectTask == null)
                || (project != null && !project.getId().equals(projectTask.getId()));

        taskList = list;
        projectTask = project;

        // A new list starts at the first limit, outside batch editing, scrolled to the top.
        if (changed) {
            limit = TASKS_LIMIT;
            if (batchEditing)
                endBatchEdit();
            if (layoutManager != null)
                layoutManager.scrollToPosition(0);
        }

        // With no list, the rows are emptied directly without reading anything.
        if (list == null) {
            taskResults = new FetchedResultList<>();
            if (adapter != null)
                adapter.setData(taskResults, null, null);
            return;
        }

        // The same list and project again reload only when forced.
        if (changed || forced)
            loadTasks(new TaskLoadingDataset(TaskListRefreshReason.NEW_LIST_SELECTION, false, "List selected"), false);
    }

    /**
     * Reads the tasks again with the list's sort order, focus mode, the search and the display
     * settings, groups them in sections and shows them.
     */
    public void loadTasks(TaskLoadingDataset dataset, boolean animated) {
        // Does nothing until both a list and the adapter exist, so a loadList before onCreateView
        // only stores the list.
        if (taskList == null || adapter == null)
            return;

        Log.debug("TASKLIST", String.valueOf(dataset));
        // finally clears the flag even if the fetch throws, so isLoading never stays true.
        loading = true;
        try {
            taskResults = fetchTasks(dataset != null && dataset.showAllTasks);
        } finally {
            loading = false;
        }

        // A task selected for batch editing stays selected when it is still shown.
        if (batchEditing) {
            // The fetch builds new Task objects, so the selection is carried over by id. Each new
            // instance is flagged and kept, and tasks no longer shown drop out of the selection.
            List<Task> stillShown = new ArrayList<>();
            for (Task selected : selectedTasks) {
                for (Task shown : taskResults) {
                    if (shown.getId().equals(selected.getId())) {
                        shown.setBatchSelected(true);
                        stillShown.add(shown);
                    }
                }
            }
            selectedTasks.clear();
            selectedTasks.addAll(stillShown);
            notifySelectionChanged();
        }

        // The sort bar and placeholder are refreshed after setData because they read the new
        // taskResults and the paused count it now holds.
        adapter.setData(taskResults, taskList, projectTask);
        refreshSortBar();
        refreshEmptyPlaceholder();

        // The event carries the number of tasks now shown, after all filters.
        RxBus.instance.post(new EventTaskListDidReload(taskResults.size()));
    }

    private FetchedResultList<Task> fetchTasks(boolean showAll) {
        TodoDAO dao = A2DOApplication.getTodoDAO();

        // A project's own sort wins over its list's, and focus mode applies only to plain lists,
        // never inside a project.
        int sortBy = projectTask != null ? projectTask.getSortBy() : taskList.getSortBy();
        int sortOrder = projectTask != null ? projectTask.getSortOrder() : taskList.getSortOrder();
        boolean focusMode = projectTask == null && taskList.isInFocusMode();
        boolean showScheduled = A2DOApplication.getSettings().isShouldShowScheduledTasks();
        boolean showPaused = A2DOApplication.getSettings().isShouldShowPausedTasks();
        int doneInterval = A2DOApplication.getSettings().getShowDoneInTodosInterval();
        // Completed tasks are read unless the setting is NEVER, and the done list always reads
        // them.
        boolean showCompleted = doneInterval != ShowDoneInListType.NEVER || SystemListUtils.isDoneList(taskList);
        // Sub tasks are read inside a project, while searching, or when the setting lists them
        // separately.
        boolean includeSubTasks = projectTask != null || searching || A2DOApplication.getSettings().isListSubtasksSeparately();

        // The defaults mean no text, no date range, and scheduled tasks not excluded.
        String search = "";
        long from = 0;
        long to = 0;
        boolean excludeScheduled = false;
        TaskList list = taskList;

        if (searching) {
            search = searchMetaData.getSearchString().trim();
            // "*" stands for "any task": only the date range narrows them.
            if (search.equals("*"))
                search = "";
            // resolveDateRange gives 0/0 when the search has no usable range.
            long[] range = resolveDateRange(searchMetaData.getDateFrom(), searchMetaData.getDateTo());
            from = range[0];
            to = range[1];
            excludeScheduled = searchMetaData.isExcludeScheduledTasks();
            // Searching all lists: every task of every list is a candidate.
            if (!searchMetaData.isSearchScopeThisListOnly() && projectTask == null)
                list = null;
        } else if (taskList.isSmartList()) {
            // A smart list filters by its stored range only when no search is running.
            long[] range = resolveDateRange(taskList.getSmartRangeFrom(), taskList.getSmartRangeTo());
            from = range[0];
            to = range[1];
            excludeScheduled = taskList.isSmartRangeExcludesScheduled();
        }

        // One task more than the limit is asked for, so the code can tell whether more exist: a
        // limit of 250 reads up to 251. With showAll, Integer.MAX_VALUE - 1 plus one stays at
        // Integer.MAX_VALUE instead of overflowing.
        List<Task> fetched = dao.fetchTasks(list, projectTask, sortBy, sortOrder, focusMode, includeSubTasks, showCompleted,
                search, from, to, excludeScheduled, showScheduled, !includeSubTasks, (showAll ? Integer.MAX_VALUE - 1 : limit) + 1)
                .getAllFetchedItems();

        // One "now" serves both the done-interval test and the fetch time stored on the results.
        long now = TimeUtils.nowMillis();
        // 0 for NEVER, or -1 for ALWAYS, which the done test below skips.
        long doneShownFor = doneIntervalMillis(doneInterval);
        List<Task> shown = new ArrayList<>();
        // Counts every undone held task, shown or not; the footer and the sort bar use this count.
        int paused = 0;
        for (Task task : fetched) {
            // With a PIN set, the tasks of a locked list stay hidden until it is unlocked.
            if (AuthManager.isLockEnabled() && AuthManager.INSTANCE.isTaskLocked(task))
                continue;
            // Completed tasks stay in a list only for the "show done tasks" interval.
            if (task.isCompleted() && !SystemListUtils.isDoneList(taskList) && doneShownFor >= 0
                    && now - task.getCompletionDate() > doneShownFor)
                continue;
            // A held tag on the task or on its parent pauses it; completed tasks are never counted
            // as paused.
            if (!task.isCompleted() && (task.getDynHasAtleastOneHeldTag() || task.getDynParentHasAtleastOneHeldTag())) {
                paused++;
                if (!showPaused)
                    continue;
            }
            shown.add(task);
        }

        // More is judged on what was read before filtering: 251 read with a limit of 250 gives
        // more, and shown is cut back to 250 only if the filters left more than 250.
        boolean more = !showAll && fetched.size() > limit;
        if (more && shown.size() > limit)
            shown = new ArrayList<>(shown.subList(0, limit));

        // Grouping runs on the cut list, so sections count only the tasks shown.
        FetchedResultList<Task> results = buildSections(shown, sortOrder);
        results.setTimeOfFetch(now);
        // refreshSortBar reads "paused" back from this map.
        results.getExtraFetchedMetaData().put("paused", paused);
        results.getExtraFetchedMetaData().put("more", more);

        // The first argument is false for the scheduled and done lists; the others pass the paused
        // count and whether more exist.
        adapter.setFooterState(!SystemListUtils.isScheduledList(taskList) && !SystemListUtils.isDoneList(taskList),
                paused > 0, paused, more);
        return results;
    }

    /**
     * An absolute range (millis) is kept. A dynamic one (period 0-99 and unit 1-4: days, weeks,
     * months, years, as the dynamic range tab writes it) runs from the start of today to the end
     * of the day that many units later. "No due date" (-1/-1) and no range (0/0) give 0/0.
     */
    static long[] resolveDateRange(long dateFrom, long dateTo) {
        // An absolute pair needs both ends above 99; a mixed pair falls through to the dynamic
        // checks.
        if (dateFrom > 99 && dateTo > 99)
            return new long[]{dateFrom, dateTo};
        // For example, (-1, -1), (0, 0) and (5, 7) all give 0/0 here.
        if (dateFrom < 0 || dateTo < 1 || dateTo > 4)
            return new long[]{0, 0};

        int period = (int) dateFrom;
        long start = TimeUtils.todayStartMillis(TimeUtils.getUserTimeZone());
        // Only the slot that matches the unit gets the period and the others get 0, so (3, 2) puts
        // 3 in the second slot, weeks in the unit order above.
        long end = TimeUtils.addPeriod(dateTo == 1 ? period : 0, dateTo == 2 ? period : 0,
                dateTo == 3 ? period : 0, dateTo == 4 ? period : 0, start, TimeUtils.getUserTimeZone());
        // The end is moved to the end of its day, so (0, 1) spans today only, from its start to
        // its end.
        return new long[]{start, TimeUtils.endOfDayMillis(end, TimeUtils.getUserTimeZone())};
    }

    /**
     * How long a completed task stays in a list, in millis; -1 when it stays (ALWAYS).
     */
    static long doneIntervalMillis(int doneInterval) {
        final long minute = 60L * 1000L;
        final long hour = 60L * minute;
        final long day = 24L * hour;
        // For example, DAYS2 gives 2 × 86,400,000 = 172,800,000 ms, so a task completed three days
        // ago is then hidden.
        switch (doneInterval) {
            // NEVER gives 0, so any completed task with a past completion time is dropped;
            // showCompleted is also false then, outside the done list.
            case ShowDoneInListType.NEVER: return 0;
            case ShowDoneInListType.ALWAYS: return -1;
            case ShowDoneInListType.MIN1: return minute;
            case ShowDoneInListType.MINS5: return 5 * minute;
            case ShowDoneInListType.MINS15: return 15 * minute;
            case ShowDoneInListType.MINS30: return 30 * minute;
            case ShowDoneInListType.HOURS1: return hour;
            case ShowDoneInListType.HOURS6: return 6 * hour;
            case ShowDoneInListType.DAYS1: return day;
            case ShowDoneInListType.DAYS2: return 2 * day;
            case ShowDoneInListType.DAYS3: return 3 * day;
            case ShowDoneInListType.WEEKS1: return 7 * day;
            case ShowDoneInListType.WEEKS2: return 14 * day;
            case ShowDoneInListType.MONTHS1: return 30 * day;
            case ShowDoneInListType.SECONDS5: return 5000;
            // Unknown values fall back to six hours, the same as HOURS6.
            default: return 6 * hour;
        }
    }

    /**
     * Puts each task under the section its list's sort gives it (overdue, today, a list, a
     * priority ...) and orders the sections; tasks keep the order they were read in.
     */
    private FetchedResultList<Task> buildSections(List<Task> tasks, int sortOrder) {
        long now = TimeUtils.nowMillis();
        // Sections that compare equal share one entry, and LinkedHashMap keeps them in first-seen
        // order until the sort below.
        Map<AbstractFetchedSection, FetchedSectionItems<Task>> sections = new LinkedHashMap<>();

        for (Task task : tasks) {
            TaskListSection section = TaskListSection.getListSectionForTask(task, taskList, projectTask, false, now);
            // A task without a section goes under a normal section with an empty title.
            if (section == null)
                section = new TaskListSection("", TaskListSection.ListSectiontype.ListSectionTypeNormal);

            FetchedSectionItems<Task> items = sections.get(section);
            if (items == null) {
                items = new FetchedSectionItems<>(section);
                sections.put(section, items);
            }
            items.addFetchedItem(task);
        }

        List<AbstractFetchedSection> ordered = new ArrayList<>(sections.keySet());
        // The first flag is true for sort order 1; the second marks the Today list.
        Collections.sort(ordered, new TaskListSection.ListSectionSort(sortOrder == 1, SystemListUtils.isTodayList(taskList)));

        FetchedResultList<Task> results = new FetchedResultList<>();
        // Indexes are given after sorting, so they follow the row order; the flat list is filled
        // section by section in that same order.
        int index = 0;
        for (AbstractFetchedSection section : ordered) {
            FetchedSectionItems<Task> items = sections.get(section);
            if (section instanceof TaskListSection)
                ((TaskListSection) section).setTotalTasks(items.size());
            section.setSectionIndex(index++);
            results.getAllFetchedSections().add(section);
            results.getAllFetchedSectionItems().add(items);
            results.addAll(items.getFetchedItems());
        }
        return results;
    }

    private void refreshSortBar() {
        if (sortBar == null || taskList == null)
            return;

        int sortBy = projectTask != null ? projectTask.getSortBy() : taskList.getSortBy();
        int sortOrder = projectTask != null ? projectTask.getSortOrder() : taskList.getSortOrder();
        boolean focus = projectTask == null && taskList.isInFocusMode();

        int hidden = 0;
        // The extra count is the difference between the two undone counts, never below zero, and
        // it is worked out only in focus mode.
        if (focus)
            hidden = Math.max(0, A2DOApplication.getTodoDAO().countUndone(taskList, false) - A2DOApplication.getTodoDAO().countUndone(taskList, true));

        sortBar.setSortMode(sortBy, sortOrder);
        sortBar.setExtraCount(focus, hidden);
        sortBar.setScheduledState(A2DOApplication.getSettings().isShouldShowScheduledTasks(), focus);
        // The paused count comes from the last fetch's metadata; before any load it is absent and
        // counts as none.
        Object paused = taskResults.getExtraFetchedMetaData().get("paused");
        sortBar.setHeldState(A2DOApplication.getSettings().isShouldShowPausedTasks(), paused instanceof Integer && (Integer) paused > 0);
        sortBar.setIsInSearchMode(searching);
        sortBar.setIsInBatchEditMode(batchEditing);
        sortBar.refresh();
    }

    private void refreshEmptyPlaceholder() {
        if (emptyPlaceholder == null)
            return;

        // The placeholder appears only when no tasks are shown, and its texts depend on the list.
        boolean empty = taskResults.isEmpty();
        emptyPlaceholder.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (empty && taskList != null) {
            emptyTitle.setText(TaskList.getEmptyListPlaceholderTitleResource(taskList));
            emptySubtitle.setText(TaskList.getEmptyListPlaceholderSubtitleResource(taskList));
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public FetchedResultList<Task> getTaskResults() {
        return taskResults;
    }

    public void refresh() {
        loadTasks(new TaskLoadingDataset(TaskListRefreshReason.DATA_CHANGED, false, "Refresh"), false);
    }

    /**
     * The batch sheet changed the selected tasks: the list is read again.
     */
    public void notifyTasksUpdated() {
        loadTasks(new TaskLoadingDataset(TaskListRefreshReason.DATA_CHANGED, false, "Tasks updated"), true);
    }

    /**
     * The day changed: dates and sections are worked out again.
     */
    public void refreshDates() {
        refresh();
    }

    // endregion

    // region Search

    public SearchMetaData getSearchMetaData() {
        return searchMetaData;
    }

    /**
     * Returns the same object as getSearchMetaData.
     */
    public SearchMetaData getActiveSearchMetaData() {
        return searchMetaData;
    }

    public boolean isSearching() {
        return searching;
    }

    /**
     * The search text changed; apply reads the tasks again with it.
     */
    public void search(String text, boolean apply) {
        // null counts as empty text, and the event is posted even when the search is not applied
        // yet.
        searchMetaData.setSearchString(text == null ? "" : text);
        RxBus.instance.post(new EventSearchTextChanged());
        if (apply)
            applySearch();
    }

    /**
     * Reads the tasks again with the search as it stands: its text and its date range. Without
     * either the list shows all its tasks again.
     */
    public void applySearch() {
        // For example, text "" with range 0/0 ends searching, and the list shows normally; text
        // "*" counts as searching, and fetchTasks then matches every task in the range.
        searching = !TextUtils.isEmpty(searchMetaData.getSearchString())
                || (searchMetaData.getDateFrom() != 0 || searchMetaData.getDateTo() != 0);
        loadTasks(new TaskLoadingDataset(TaskListRefreshReason.SEARCH_PERFORMED, false, "Search"), false);
    }

    public void toggleSearchScope() {
        // The new scope is saved in settings, so the next onCreateView starts with it.
        searchMetaData.setSearchScopeThisListOnly(!searchMetaData.isSearchScopeThisListOnly());
        A2DOApplication.getSettings().setSearchScopeThisListOnly(searchMetaData.isSearchScopeThisListOnly());
        applySearch();
    }

    public void setSearchFilterMode(boolean searchFilterMode) {
        this.searchFilterMode = searchFilterMode;
    }

    /**
     * Sets the search up for a change from one list to another: a smart list brings its own date
     * range, a project can inherit the list's search, and leaving a smart list clears it.
     */
    public void prepareListChange(TaskList fromList, TaskList toList, int countDueToday, int countScheduledTomorrow, SearchMetaData anytimeModeMetaData) {
        if (toList == null)
            return;

        // In a project, the list's search is copied when inheriting is on, unless it is already
        // this object. With inheriting on and no search given, the current one stays.
        if (projectMode) {
            if (A2DOApplication.getSettings().isInheritSearchInProj() && anytimeModeMetaData != null && anytimeModeMetaData != searchMetaData)
                searchMetaData.copyValuesFrom(anytimeModeMetaData);
            else if (!A2DOApplication.getSettings().isInheritSearchInProj())
                searchMetaData.clearAll();
        } else if (toList.isSmartList()) {
            // A smart list brings its range only when it is entered from another list; reloading
            // the same smart list keeps any search typed in it.
            if (fromList == null || !fromList.getId().equals(toList.getId())) {
                searchMetaData.clearAll();
                searchMetaData.copyValuesFromList(toList);
                searchMetaData.setSearchScopeThisListOnly(true);
            }
        } else if (fromList == null || fromList.isSmartList()) {
            searchMetaData.clearAll();
            searchMetaData.setSearchScopeThisListOnly(A2DOApplication.getSettings().isSearchScopeThisListOnly());
        }

        // searching follows the search as prepared, but nothing is read until the next load.
        searching = !TextUtils.isEmpty(searchMetaData.getSearchString())
                || (searchMetaData.getDateFrom() != 0 || searchMetaData.getDateTo() != 0);
    }

    // endregion

    // region Batch editing

    public boolean isBatchEditing() {
        return batchEditing;
    }

    /**
     * Starts batch editing: the rows take taps as selections, and the callback gets the selection
     * whenever it changes.
     */
    public void getSelectedTasks(SelectedTasksCallback callback) {
        selectionCallback = callback;
        // When batch editing is already on, only the callback is replaced, and it gets the current
        // selection.
        if (!batchEditing) {
            batchEditing = true;
            clearSelection();
            if (adapter != null)
                adapter.setBatchMode(true);
            refreshSortBar();
        }
        // The callback receives the selection at once, which is empty when batch editing has just
        // started.
        notifySelectionChanged();
    }

    public void endBatchEdit() {
        batchEditing = false;
        // The flags are cleared before the adapter leaves batch mode.
        clearSelection();
        selectionCallback = null;
        if (adapter != null)
            adapter.setBatchMode(false);
        refreshSortBar();
    }

    private void clearSelection() {
        // Both loops are needed because the selected tasks may be older instances than the rows
        // now shown.
        for (Task task : selectedTasks)
            task.setBatchSelected(false);
        for (Task task : taskResults)
            task.setBatchSelected(false);
        selectedTasks.clear();
    }

    private void notifySelectionChanged() {
        if (selectionCallback != null)
            selectionCallback.onSelectedTasks(selectedTasks);
        if (sortBar != null) {
            // Select-all shows as on only when every shown task is selected: 3 of 3 yes, 2 of 3
            // no, and 0 of 0 no.
            sortBar.setBatchToggleSelectAll(!selectedTasks.isEmpty() && selectedTasks.size() == taskResults.size());
        }
    }

    private void setTaskSelected(Task task, boolean selected) {
        task.setBatchSelected(selected);
        Task listed = null;
        // Matching by id means a different instance of an already selected task is not added
        // twice, and removal finds the stored instance.
        for (Task t : selectedTasks)
            if (t.getId().equals(task.getId()))
                listed = t;
        if (selected && listed == null)
            selectedTasks.add(task);
        else if (!selected && listed != null)
            selectedTasks.remove(listed);
    }

    // endregion

    // region Row callbacks (TaskViewSelectionListener)

    @Override
    public boolean isSelectionMode() {
        return batchEditing;
    }

    /**
     * A row opened or closed its priority bar; the row itself is drawn again.
     */
    @Override
    public void onSelectionChanged(Task task, boolean selected, int position) {
        // A negative position cannot be redrawn and is ignored.
        if (adapter != null && position >= 0)
            adapter.notifyItemChanged(position);
    }

    @Override
    public void onTaskClick(Task task) {
    }

    /**
     * In batch editing a tap toggled the row's selection (the task's batch flag).
     */
    @Override
    public void onTaskLongClick(Task task) {
        // The flag already holds the new state, so it is passed through as it is; outside batch
        // editing nothing happens.
        if (task == null || !batchEditing)
            return;
        setTaskSelected(task, task.isBatchSelected());
        notifySelectionChanged();
    }

    // endregion

    // region Long-tap menu (ITaskViewActions)

    @Override
    public void onTaskSchedule(Task task, int position) {
        if (task == null || getActivity() == null)
            return;

        // An unset due date opens the picker on today; a set one opens on its day in the user's
        // time zone.
        LocalDate current = TimeUtils.isUnset(task.getDueDate())
                ? new LocalDate(TimeUtils.nowMillis())
                : new LocalDate(task.getDueDate(), org.joda.time.DateTimeZone.forTimeZone(TimeUtils.getUserTimeZone()));

        // The picked day is saved as millis through the DAO; this method does not reload the list
        // itself.
        new DatePickerDialog().show(getActivity(), current, date ->
                A2DOApplication.getTodoDAO().updateTaskDate(task, TimeUtils.dateToMillis(date), false, true, true, true,
                        EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, true));
    }

    /**
     * A copy of the task, in the same list, under a new id.
     */
    @Override
    public void onTaskCopy(Task task, int position) {
        if (task == null)
            return;

        Task copy = new Task(true);
        copy.copyValuesFrom(task);
        // A zero pk and a new random id keep the copy from sharing the original's identity; its
        // creation date is now, and it starts unselected.
        copy.setPk(0);
        copy.setId(StringUtils.randomId());
        copy.setCreationDate(TimeUtils.nowMillis());
        copy.setBatchSelected(false);
        A2DOApplication.getTodoDAO().saveTask(copy, true);
    }

    /**
     * Makes the task a normal task, a project or a checklist.
     */
    @Override
    public void onTaskConvert(Task task, int position) {
        if (task == null || getActivity() == null)
            return;

        new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .title(task.getTitle())
                .items(R.array.v2_task_convert_options)
                .itemsCallback((dialog, view, which, text) -> {
                    // The chosen menu position is stored as the task type, and picking the current
                    // type saves nothing.
                    if (which != task.getTaskType()) {
                        task.setTaskType(which);
                        A2DOApplication.getTodoDAO().saveTask(task, true);
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Moves the task to the list (or under the project) picked.
     */
    @Override
    public void onTaskMove(Task task, int position) {
        if (task == null || getActivity() == null)
            return;

        final MoveToListPickerFragment fragment = MoveToListPickerFragment.newInstance(task.getId(), task.getTaskListID(), task.getParentTaskID());
        fragment.listPickingMode = 1;
        fragment.setListener(new MoveToListPickerFragment.IListPickerListener() {
            @Override
            public void onListPicked(Object listOrProject) {
                if (listOrProject == null)
                    return;

                TaskList list = null;
                Task parent = null;
                if (listOrProject instanceof TaskList) {
                    list = (TaskList) listOrProject;
                } else if (listOrProject instanceof Task) {
                    parent = (Task) listOrProject;
                    // Picking a project moves the task under it, in the project's own list.
                    list = A2DOApplication.getTodoDAO().getTaskListById(parent.getTaskListID());
                }

                // If that list is not found, nothing moves, though the picker is still closed.
                if (list != null)
                    A2DOApplication.getTodoDAO().moveTask(task, list, parent, EventTaskUpdateScope.UPDATED_FROM_TASK_LIST, true);

                fragment.hideKeyboard();
                // dismissAllowingStateLoss lets the picker close even after the activity has saved
                // its state.
                fragment.dismissAllowingStateLoss();
            }

            @Override
            public void onPickerCancelled() {
            }
        });
        fragment.show(getActivity().getSupportFragmentManager(), "MoveToList");
    }

    @Override
    public void onTaskBatchEdit(Task task, int position) {
        if (taskListListener != null)
            taskListListener.onBatchEditFromContext();
    }

    @Override
    public void onTaskShare(Task task, int position) {
        if (task == null || getActivity() == null)
            return;

        // The task's title goes in as the subject and its toString as the text, offered through a
        // chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, task.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, task.toString());
        startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));
    }

    @Override
    public void onTaskDelete(Task task, int position) {
        if (task == null || getActivity() == null)
            return;

        // Deletes only after the user confirms; cancel leaves the task as it is.
        new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .title(task.getTitle())
                .content(R.string.batch_delete_task_confirmation)
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> A2DOApplication.getTodoDAO().deleteTask(task, false, true))
                .show();
    }

    // endregion

    // region Sort bar, footer, sections

    /**
     * In batch editing this selects or clears every task. Otherwise the sort bar's text picks the
     * list's sort: a new sort field, or the same one again to reverse the order.
     */
    @Override
    public void onSelectAllToggled(SortBarFrameLayout view, boolean selectAll) {
        if (batchEditing) {
            // The selection is cleared first, and every shown task is then selected when selectAll
            // is true, so an off toggle leaves the selection empty.
            clearSelection();
            if (selectAll)
                for (Task task : taskResults)
                    setTaskSelected(task, true);
            // Many rows change, so the whole list is redrawn.
            adapter.notifyDataSetChanged();
            notifySelectionChanged();
            return;
        }

        // The sort menu opens only for lists that can be edited.
        if (taskList == null || getActivity() == null || !taskList.isEditable())
            return;

        // Menu positions map to these sort codes in order, and the tapped position picks the code
        // passed to changeSort.
        final int[] sortTypes = {1, 11, 4, 6, 0, 5, 7, 9, 10, 13, 15, 14, 8, 12};
        CharSequence[] names = new CharSequence[sortTypes.length];
        for (int i = 0; i < sortTypes.length; i++)
            names[i] = SortByUtils.getSortTypeName(getActivity(), sortTypes[i]);

        new MaterialDialog.Builder(getActivity())
                .theme(Theme.LIGHT)
                .items(names)
                .itemsCallback((dialog, itemView, which, text) -> changeSort(sortTypes[which]))
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Sorts by the field; the field already in use reverses the order.
     */
    public void changeSort(int sortBy) {
        // For example, with sort 4 and order 0, choosing 4 gives order 1, and choosing 6 gives
        // sort 6 with order 0. A project stores its sort on the task; a plain list stores it on
        // the list.
        if (projectTask != null) {
            if (projectTask.getSortBy() == sortBy)
                projectTask.setSortOrder(projectTask.getSortOrder() == 0 ? 1 : 0);
            else {
                projectTask.setSortBy(sortBy);
                projectTask.setSortOrder(0);
            }
            A2DOApplication.getTodoDAO().saveTask(projectTask, false);
        } else {
            if (taskList.getSortBy() == sortBy)
                taskList.setSortOrder(taskList.getSortOrder() == 0 ? 1 : 0);
            else {
                taskList.setSortBy(sortBy);
                taskList.setSortOrder(0);
            }
            taskList.save(A2DOApplication.getTodoDAO().getEntityManager());
        }
        // Reloads directly with the new sort.
        loadTasks(new TaskLoadingDataset(TaskListRefreshReason.DATA_CHANGED, false, "Sort changed"), true);
    }

    @Override
    public void onScheduledClick(SortBarFrameLayout view) {
        toggleScheduledTasks();
    }

    @Override
    public void onHeldClick(SortBarFrameLayout view) {
        togglePausedTasks();
    }

    @Override
    public void onFocusModeClick(SortBarFrameLayout view) {
        // Focus mode belongs to plain lists, so inside a project the button does nothing.
        if (taskList == null || projectTask != null)
            return;
        // The toggled mode is saved on the list before the reload, so fetchTasks and the sort bar
        // read the new value.
        taskList.setInFocusMode(!taskList.isInFocusMode());
        taskList.save(A2DOApplication.getTodoDAO().getEntityManager());
        loadTasks(new TaskLoadingDataset(TaskListRefreshReason.DATA_CHANGED, false, "Focus mode"), true);
    }

    @Override
    public void onFocusModeLongClick(SortBarFrameLayout view) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), taskList != null && taskList.isInFocusMode() ? R.string.v2_empty_focus : R.string.v2_empty_focus_subtitle, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onShowMoreClick() {
        // Each tap adds 250: 250, 500, 750 and so on, until another list resets it.
        limit += TASKS_LIMIT;
        loadTasks(new TaskLoadingDataset(TaskListRefreshReason.DATA_CHANGED, false, "Show more"), false);
    }

    @Override
    public void onScheduledClick() {
        toggleScheduledTasks();
    }

    @Override
    public void onPausedClick() {
        togglePausedTasks();
    }

    private void toggleScheduledTasks() {
        // The setting is global, so the change applies to every list.
        A2DOApplication.getSettings().setShouldShowScheduledTasks(!A2DOApplication.getSettings().isShouldShowScheduledTasks());
        loadTasks(new TaskLoadingDataset(TaskListRefreshReason.DATA_CHANGED, false, "Scheduled toggled"), true);
    }

    private void togglePausedTasks() {
        A2DOApplication.getSettings().setShouldShowPausedTasks(!A2DOApplication.getSettings().isShouldShowPausedTasks());
        loadTasks(new TaskLoadingDataset(TaskListRefreshReason.DATA_CHANGED, false, "Paused toggled"), true);
    }

    /**
     * In batch editing a section header selects (or clears) all tasks of its section.
     */
    @Override
    public void onPartitionClick(int position) {
        if (!batchEditing || adapter == null || position < 0)
            return;

        // An empty section leaves allSelected true, and nothing changes.
        List<Task> tasks = adapter.getTasksOfSection(position);
        boolean allSelected = true;
        for (Task task : tasks)
            allSelected &= task.isBatchSelected();
        // If all were selected they are cleared; otherwise all are selected, so 2 of 3 selected
        // gives 3 of 3.
        for (Task task : tasks)
            setTaskSelected(task, !allSelected);
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    // endregion

    // region Panel state (MainAppActivity)

    public View getContentView() {
        return rootView;
    }

    @Override
    public ScrollingView getChildScrollViewToAdjust() {
        return recyclerView;
    }

    public void activate() {
        active = true;
    }

    public void deactivate() {
        active = false;
    }

    public void setProjectMode(boolean projectMode) {
        this.projectMode = projectMode;
    }

    public void onShown() {
        if (recyclerView != null)
            recyclerView.requestLayout();
    }

    public void onAppClosed() {
        if (batchEditing)
            endBatchEdit();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        if (recyclerView != null)
            recyclerView.setEnabled(interactive);
        if (sortBar != null)
            sortBar.setEnabled(interactive);
    }

    public void setSliderOpen(boolean sliderOpen) {
        this.sliderOpen = sliderOpen;
    }

    public void onSliderMoved(View slidingView, int dx, int maxDx) {
        // Any fling in progress stops while the side panel slides.
        if (recyclerView != null)
            recyclerView.stopScroll();
    }

    public void setBehindProjectView(boolean behindProjectView) {
        this.behindProjectView = behindProjectView;
        // While it is behind a project view, the list ignores task and list events.
        if (behindProjectView)
            deactivate();
        else
            activate();
    }

    public void setCoveredByProjectView(boolean covered, boolean animated) {
        this.coveredByProjectView = covered;
        // Uncovering reloads the list at once; covering only sets the flag.
        if (!covered)
            refresh();
    }

    /**
     * Back closes an open priority bar first (a row redraw closes it).
     */
    public boolean handleBackPressed() {
        // Only the first open bar is closed for each press, and true tells the caller the press
        // was used.
        for (Task task : taskResults) {
            if (task.isDynExtendedPriorityBarOpen()) {
                task.setDynExtendedPriorityBarOpen(false);
                adapter.notifyDataSetChanged();
                return true;
            }
        }
        return false;
    }

    @Override
    public Bundle getRestorableState(boolean includeScrollPositions) {
        Bundle state = new Bundle();
        // The scroll position is stored only when asked for; the search and the searching flag
        // always are.
        if (layoutManager != null && includeScrollPositions)
            state.putParcelable("TASKS_RECYCLER_VIEW", layoutManager.onSaveInstanceState());
        state.putSerializable("TASKS_SEARCH", searchMetaData);
        state.putBoolean("TASKS_SEARCHING", searching);
        return state;
    }

    @Override
    public void restoreRestorableState(Bundle state) {
        if (state == null)
            return;

        Object search = state.getSerializable("TASKS_SEARCH");
        // Values are copied into the existing search object, which others may hold, rather than
        // replacing it.
        if (search instanceof SearchMetaData)
            searchMetaData.copyValuesFrom((SearchMetaData) search);
        // searching is restored as stored, not worked out again, and nothing is reloaded here.
        searching = state.getBoolean("TASKS_SEARCHING", false);

        Parcelable scroll = state.getParcelable("TASKS_RECYCLER_VIEW");
        // Restoring the scroll needs the layout manager, so state restored before onCreateView
        // keeps its search but not its scroll.
        if (scroll != null && layoutManager != null)
            layoutManager.onRestoreInstanceState(scroll);
    }

    // endregion
}

package com.quadalix.seltania.widgets.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.dnd.DragListener;
import com.quadalix.seltania.dnd.DropListener;
import com.quadalix.seltania.drag.GWDragArea;
import com.quadalix.seltania.model.entity.SortBy;
import com.quadalix.seltania.model.entity.SortingOrder;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskPropertyType;
import com.quadalix.seltania.model.entity.TaskType;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AuthManager;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.util.ShareTools;
import com.quadalix.seltania.util.SystemCalendarUtils;
import com.quadalix.seltania.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as the list's scroll, click, selection, drop and trackball listener, and as the target for
 * both row popups and the adapter's update callbacks, so most traffic between the adapter, the
 * popups and the host passes through this one object.
 */
public class TasksList extends FrameLayout
        implements View.OnClickListener,
        View.OnLongClickListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener,
        DropListener,
        StoppableListView.ListViewTrackballListener,
        TaskActionsPopup.TaskActionRequested,
        TaskPriorityPopup.TaskChangedViaPopupEvent,
        TasksListAdapter.TaskItemsListUpdateListener {

    /**
     * Host callback target; many forwarders check it for null, so events are dropped until
     * setTasksListEventListener is called.
     */
    TasksListEventListener eventListener;

    /**
     * Has a header view added in initViews, so its positions are one higher than the adapter's
     * indices.
     */
    StoppableListView       listView;
    EmptyTasksSheet         emptySheet;

    private LinearLayout        headerLayout;
    private LinearLayout        stickyHeader;
    private TextView            stickyTitle;
    private TextView            stickySubtitle;
    private ProgressBar         loadingIndicator;

    private Task projectTask;
    /**
     * Index of the partition whose title the sticky header currently shows; -1 means none, which
     * makes the next onScroll reload the title and subtitle.
     */
    private int                 currentPartition;
    /**
     * Pixel sizes read from dimension resources in initViews; onScroll uses them to decide when to
     * push the sticky header up as the next partition row arrives.
     */
    private int                 stickyHeaderTopOffset;
    private int                 stickyHeaderBottomOffset;

    private View headerView;
    private View footerView;

    private ImageView sortIcon;
    private ImageView focusIcon;
    private TextView taskCountText;
    private TextView selectButton;
    private TextView loadMoreButton;

    /**
     * Only stored and read back here; getCurrentWidth uses it to choose between the expanded and
     * normal widths.
     */
    private boolean                 expanded;

    private int                     normalWidth;
    private int                     expandedWidth;

    private TaskActionsPopup		actionsPopup;
    private TaskPriorityPopup priorityPopup;
    private GWDragArea dragArea;

    private TextView dateRangeText;

    Context                         context;


    /**
     * Clears the flag set by markPendingRefresh, so refreshIfNotPending can load again; passing
     * true also redraws the header.
     */
    public void resetPendingRefresh(boolean updateUI) {
        pendingRefresh = false;

        if (updateUI)
            updateHeaderUi();
    }


    /**
     * While true, refreshIfNotPending does nothing; markPendingRefresh sets it and
     * resetPendingRefresh or clearPendingRefresh clears it.
     */
    private boolean                 pendingRefresh;
    /**
     * True between onLoadingStarted and onLoadingFinished; onScroll skips sticky-header work while
     * it is set, and it lets the list stay visible with zero tasks.
     */
    private boolean                 loading;

    TasksListAdapter                adapter;
    /**
     * Latest count from onTasksUpdated; updateHeaderUi and exitSearchMode hide the count text when
     * it is zero.
     */
    private int                     taskCount;

    /**
     * The row currently marked highlighted; clearHighlightedItem unmarks it and sets it to null,
     * and each path that highlights a new row clears or replaces the old one first.
     */
    private TaskListItem            highlightedItem;

    com.quadalix.seltania.model.entity.Calendar calendar;

    private boolean                 focused;
    private boolean 			    selectionMode;
    private boolean                 searchMode;
    /**
     * Created lazily by getSharedGregCalendar and then reused, so every caller gets the same
     * mutable instance.
     */
    private Calendar                sharedCalendar;

    /**
     * Date filter bounds: 0 in either means no range; -1 and -1 mean overdue; a count from 1 to 99
     * with a unit code from 1 to 4 means a forward period; any other values are formatted as dates
     * in the header.
     */
    private long                    rangeFrom;
    private long                    rangeTo;


    /**
     * Asks the adapter to load tasks only when no refresh is pending and the adapter exists;
     * setSearchOnDates ends here.
     */
    public void refreshIfNotPending() {
        if (!isPendingRefresh() && adapter != null) {
            adapter.loadTasks();
        }
    }

    TodoDAO dao;
    private boolean searchOnDates;


    /**
     * Set true by openProjectList and false by closeProjectList; this class only stores it for
     * callers of the getter.
     */
    private boolean canIgnoreSelectedDatesSearch;

    /**
     * The highlight is recorded only when a listener is set, so without a listener a press changes
     * nothing here.
     */
    @Override
    public void onItemPressed(TaskListItem item) {
        if (eventListener != null) {
            highlightedItem = item;
            eventListener.onTaskItemPressed(item);
        }
    }

    public void setIsExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public void onItemHighlighted(TaskListItem rootLayout) {
        rootLayout.setHighlighted(true);
        if (eventListener != null) {
            eventListener.onTaskItemHighlighted(rootLayout);
        }
    }

    @Override
    public void onItemSelectionToggled(TaskListItem rootLayout, boolean highlightedItem) {
        if (eventListener != null) {
            eventListener.onTaskItemSelectionToggled(rootLayout, highlightedItem);
        }
    }


    /**
     * Moves the highlight to the focused row without redrawing the old one, since
     * clearHighlightedItem is called with false; the same row focused twice is left alone.
     */
    @Override
    public void onItemFocused(TaskListItem rootLayout) {
        if (highlightedItem != rootLayout) {
            clearHighlightedItem(false);
            highlightedItem = rootLayout;
        }
    }

    @Override
    public void onItemChecked(TaskListItem rootLayout, boolean checked) {
        if (eventListener != null) {
            eventListener.onTaskItemChecked(rootLayout, checked);
        }
    }

    @Override
    public void onItemActivated(TaskListItem rootLayout) {
        if (eventListener != null) {
            highlightedItem = rootLayout;
            eventListener.onTaskItemActivated(rootLayout);
        }
    }

    /**
     * A long press on the sticky header scrolls the list back to its first row; returning false
     * leaves the event unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        listView.smoothScrollToPosition(0, 0);
        return false;
    }

    public TasksList(Context context) {
        super(context);

        this.context = context;
        initViews();
    }

    public TasksList(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initViews();
    }

    public TasksList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;
        initViews();
    }

    /**
     * Each constructor ends here, so every instance inflates its layout into itself and wires its
     * listeners before any other method can run.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.widget_tasks_list, this, true);

        listView = (StoppableListView) findViewById(R.id.tasksListView);
        // Dragging starts off; enterSearchMode turns it on only when the sort is MANUAL, and
        // exitSearchMode turns it off again.
        listView.setCanDrag(false);
        stickyHeader = (LinearLayout) findViewById(R.id.tasksListStickyHeader);
        stickyTitle = (TextView) findViewById(R.id.tasksListStickyHeaderTitle);
        stickySubtitle = (TextView) findViewById(R.id.tasksListStickyHeaderSubtitle);

        emptySheet = (EmptyTasksSheet) findViewById(R.id.emptySheetContainer);

        loadingIndicator = (ProgressBar) findViewById(R.id.loadingIndicator);

        headerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_tasklist_header, null, false);
        footerView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cell_tasklist_footer, null, false);
        loadMoreButton = (TextView) footerView.findViewById(R.id.btnLoadMore);
        focusIcon = (ImageView) headerView.findViewById(R.id.imgFocused);
        taskCountText = (TextView) headerView.findViewById(R.id.txtTaskCount);
        selectButton = (TextView) headerView.findViewById(R.id.btnSelect);
        dateRangeText = (TextView) headerView.findViewById(R.id.txtDateRange);

        headerLayout = (LinearLayout) headerView.findViewById(R.id.tasksListHeader);
        sortIcon = (ImageView) headerView.findViewById(R.id.imgSortBy);
        // Adding the header makes ListView position 0 the header, which is why onDrop subtracts
        // one from both positions.
        listView.addHeaderView(headerView);

        loadMoreButton.setOnClickListener(this);
        focusIcon.setOnClickListener(this);
        headerLayout.setOnClickListener(this);

        listView.setDivider(null);
        listView.setOnListViewTrackballListener(this);

        listView.setOnItemSelectedListener(this);

        listView.setOnScrollListener(this);

        stickyHeader.setOnLongClickListener(this);

        stickyHeaderTopOffset = (int) getResources().getDimension(R.dimen.tasks_list_sticky_header_height);
        stickyHeaderBottomOffset = (int) getResources().getDimension(R.dimen.tasks_list_sticky_header_margin_top);

        // The sticky header stays hidden until onScroll finds a partition, and currentPartition -1
        // forces the first match to load its titles.
        stickyHeader.setVisibility(INVISIBLE);
        currentPartition = -1;

        listView.setDropListener(this);

        // Drag start and stop are passed to the adapter only once it exists, since dragging can be
        // reported before setDatasource.
        listView.setDragListener(new DragListener() {

            @Override
            public void onDragStopped(BaseListItem draggedTask, int x, int y) {
                if (adapter != null) {
                    adapter.onDragStopped(draggedTask, x, y);
                }
            }

            @Override
            public void onDragStarted(BaseListItem draggedTask) {
                if (adapter != null) {
                    adapter.onDragStarted(draggedTask);
                }
            }

        });

        emptySheet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // just eat click to cancel effect on below items;
            }
        });

        // Sets the focus icon, sort icon and date-range text once with the initial state, before
        // any calendar is shown.
        updateHeaderUi();
    }

    public boolean isProjectOpen() {
        return projectTask != null;
    }

    /**
     * Converts list positions to adapter indices by subtracting one for the header view, then
     * moves the task by removing and reinserting it; for example, a drop from 3 to 1 moves adapter
     * item 2 to index 0. invalidateViews redraws rows without reloading data.
     */
    @Override
    public void onDrop(int from, int to) {
        Task task = (Task) adapter.getItem(from - 1);
        adapter.removeTask(task);
        adapter.insertTask(task, to - 1);
        listView.invalidateViews();
    }

    // called from StopppableListView
    @Override
    public void onItemClicked(AdapterView<?> adapterView, View view, int position, long id) {
        onItemClick(adapterView, view, position, id);
    }

    /**
     * Recomputes the header from the current fields alone, so it can be called after any state
     * change; many setters and mode switches call it last.
     */
    private void updateHeaderUi() {
        int resId = focused ? R.drawable.ic_calendar_focus_on : R.drawable.ic_calendar_focus_off;
        focusIcon.setImageResource(resId);

        // A project or a search hides both the focus toggle and the count; otherwise the count is
        // shown only when taskCount is above zero.
        if (isProjectOpen() || isSearchMode()) {
            focusIcon.setVisibility(View.GONE);

            taskCountText.setVisibility(View.GONE);
        } else {
            focusIcon.setVisibility(View.VISIBLE);

            if (taskCount == 0) {
                taskCountText.setVisibility(View.GONE);
            } else {
                taskCountText.setVisibility(View.VISIBLE);
            }
        }

        // TITLE is the fallback when neither a project nor a calendar is set; a project's own sort
        // field wins over the calendar's while it is open.
        SortBy sortBy = SortBy.TITLE;
        if (isProjectOpen() && projectTask != null) {
            sortBy = projectTask.getSortField();
        } else if (!isProjectOpen() && calendar != null) {
            sortBy = calendar.getSortBy();
        }
        switch (sortBy) {
            case CALENDAR:
                sortIcon.setImageResource(R.drawable.ic_sort_calendar);
                break;
            case DUE:
                sortIcon.setImageResource(R.drawable.ic_sort_due);
                break;
            case NOTE:
                sortIcon.setImageResource(R.drawable.ic_sort_notes);
                break;
            case TITLE:
                sortIcon.setImageResource(R.drawable.ic_sort_title);
                break;
            case PRIORITY:
                sortIcon.setImageResource(R.drawable.ic_sort_priority);
                break;
            case START:
                sortIcon.setImageResource(R.drawable.ic_sort_start);
                break;
            case STATUS:
                sortIcon.setImageResource(R.drawable.ic_sort_status);
                break;
            case URL:
                sortIcon.setImageResource(R.drawable.ic_sort_url);
                break;
            case MANUAL:
                sortIcon.setImageResource(R.drawable.ic_sort_manual);
                break;
            default:
                sortIcon.setImageResource(R.drawable.ic_sort_title);
                break;
        }

        // The range text is hidden in search mode or when either bound is 0, the value
        // displayCalendar uses for calendars that are not smart.
        if (!searchMode && rangeFrom != 0 && rangeTo != 0) {

            dateRangeText.setVisibility(VISIBLE);

            if (rangeFrom == -1 && rangeTo == -1) {
                dateRangeText.setText(R.string.tasks_list_hdr_overdue);
            } else if ((rangeFrom >= 1 && rangeFrom <= 99 && rangeTo >= 1 && rangeTo <= 4)) {
                if (rangeTo == 1) {
                    dateRangeText.setText(context.getString(rangeFrom == 1 ? R.string.tasks_list_hdr_forward_days_single : R.string.tasks_list_hdr_forward_days, rangeFrom));
                } else if (rangeTo == 2) {
                    dateRangeText.setText(context.getString(rangeFrom == 1 ? R.string.tasks_list_hdr_forward_weeks_single : R.string.tasks_list_hdr_forward_weeks, rangeFrom));
                } else if (rangeTo == 3) {
                    dateRangeText.setText(context.getString(rangeFrom == 1 ? R.string.tasks_list_hdr_forward_months_single : R.string.tasks_list_hdr_forward_months, rangeFrom));
                } else {
                    dateRangeText.setText(context.getString(rangeFrom == 1 ? R.string.tasks_list_hdr_forward_years_single : R.string.tasks_list_hdr_forward_years, rangeFrom));
                }
            } else {
                // Any other pair is treated as two timestamps and shown as a day and month span.
                dateRangeText.setText(TimeUtils.formatDate(rangeFrom, "dd MMM") + " - " + TimeUtils.formatDate(rangeTo, "dd MMM"));
            }
        } else {
            dateRangeText.setVisibility(GONE);
        }
    }




    /**
     * In search mode the header acts as a select-all or deselect-all toggle; the button label is
     * set to the opposite action each time.
     */
    private void toggleSelectionMode() {
        if (!selectionMode) {
            selectionMode = true;
            selectButton.setText(R.string.tasks_list_deselect_all);

            if (adapter != null) {
                adapter.selectAll();
            }
        } else {
            selectionMode = false;
            selectButton.setText(R.string.tasks_list_select_all);

            if (adapter != null) {
                adapter.deselectAll();
            }
        }
    }

    private void onHeaderClicked() {
        if (eventListener != null) {
            eventListener.onHeaderClicked();
        }
    }


    /**
     * Chooses which empty sheet to show: locked when the calendar is not accessible, which also
     * hides the list; otherwise one based on the open project's type, or on which built-in
     * calendar is shown.
     */
    private void updateEmptySheet() {
        if (!AuthManager.canAccessCalendar(context, calendar)) {
            showEmptySheet(EmptyTasksSheet.EmptySheetType.LOCKED, true);
        }
        else if (projectTask != null) {
            switch (projectTask.getTaskType()) {
                case PROJECT:
                    showEmptySheet(EmptyTasksSheet.EmptySheetType.PROJECT, false);
                    break;
                case CHECKLIST:
                    showEmptySheet(EmptyTasksSheet.EmptySheetType.CHECKLIST, false);
                    break;
                default:
                    showEmptySheet(EmptyTasksSheet.EmptySheetType.CALENDAR, false);
                    break;
            }
        } else {
            // These checks are not chained with else, so when several match, the last call decides
            // the sheet type; when none match, no sheet is shown by this branch.
            if (SystemCalendarUtils.isAllCalendar(calendar) || !SystemCalendarUtils.isBuiltInCalendar(calendar))
                showEmptySheet(EmptyTasksSheet.EmptySheetType.CALENDAR, false);
            if (SystemCalendarUtils.isTodayCalendar(calendar))
                showEmptySheet(EmptyTasksSheet.EmptySheetType.TODAY, false);
            if (SystemCalendarUtils.isDoneCalendar(calendar))
                showEmptySheet(EmptyTasksSheet.EmptySheetType.DONE, false);
            if (SystemCalendarUtils.isStarredCalendar(calendar))
                showEmptySheet(EmptyTasksSheet.EmptySheetType.STARRED, false);
            if (SystemCalendarUtils.isScheduledCalendar(calendar))
                showEmptySheet(EmptyTasksSheet.EmptySheetType.SCHEDULED, false);
        }
    }

    /**
     * Hides the list until the next load finishes, resets the sticky partition and switches the
     * adapter to project mode; setProject supplies the project itself.
     */
    public void openProjectList() {
        Log.debug("DEBUG", "open Project tasklist");
        currentPartition = -1;
        listView.setVisibility(View.INVISIBLE);
        setCanIgnoreSelectedDatesSearch(true);
        if (adapter != null) {
            adapter.setProjectMode(true);
        }
    }

    public boolean isSearchOnDates() {
        return searchOnDates;
    }

    @Override
    public void onActionFinished() {
        dismissActionsPopup();
    }

    /**
     * Mirrors openProjectList: hides the list, resets the sticky partition and turns project mode
     * off in the adapter.
     */
    public void closeProjectList() {
        currentPartition = -1;
        listView.setVisibility(View.INVISIBLE);
        setCanIgnoreSelectedDatesSearch(false);
        if (adapter != null) {
            adapter.setProjectMode(false);
        }
    }


    public void setSelectedTasks(ArrayList selectedTasks) {
        if (adapter != null) {
            adapter.setSelectedTasks(selectedTasks);
        }
    }

    public void hideList() {
        listView.setVisibility(INVISIBLE);
    }

    public void setCanIgnoreSelectedDatesSearch(boolean canIgnoreSelectedDatesSearch) {
        this.canIgnoreSelectedDatesSearch = canIgnoreSelectedDatesSearch;
    }

    public boolean getCanIgnoreSelectedDatesSearch() {
        return canIgnoreSelectedDatesSearch;
    }

    /**
     * Called by the adapter when a load begins; the list is disabled and the empty sheet hidden
     * until onLoadingFinished. Unlike most forwarders, the listener is called here without a null
     * check, so it must be set before the first load.
     */
    @Override
    public void onLoadingStarted() {
        Log.debug("METHOD", "taskListWillBeginLoading");
        loading = true;

        clearHighlightedItem(false);

        currentPartition = -1;
        listView.setEnabled(false);

        loadingIndicator.setVisibility(VISIBLE);
        emptySheet.setVisibility(GONE);

        eventListener.onTasksLoadingStarted();
    }

    /**
     * Re-enables and shows the list and resets the partition, so the next scroll rebuilds the
     * sticky header for the new data.
     */
    @Override
    public void onLoadingFinished() {
        Log.debug("METHOD", "taskListHasEndedLoadingData");

        loading = false;
        currentPartition = -1;
        loadingIndicator.setVisibility(GONE);
        listView.setEnabled(true);
        listView.setVisibility(VISIBLE);

        if (eventListener != null) {
            eventListener.onTasksLoadingFinished();
        }
    }

    /**
     * Does nothing if the list is already visible. Otherwise it shows the list when the calendar
     * is accessible and the adapter has rows or a load is running, and falls back to the empty
     * sheet if not.
     */
    public void ensureListVisible() {
        if (listView.getVisibility() != VISIBLE) {
            if (AuthManager.canAccessCalendar(context, calendar) &&
                    (adapter.getCount() != 0 || loading)) {
                showList();
            } else {
                Log.debug("METHOD", "ensureListIsVisible, no data loaded");
                updateEmptySheet();
            }
        }
    }

    /**
     * Drops the adapter's tasks and redraws right away; loading again is left to other calls.
     */
    public void reloadTasks() {
        if (adapter != null) {
            adapter.resetTasks();
            adapter.notifyDataSetChanged();
        }
    }

    public TaskPriorityPopup getPriorityPopup() {
        return priorityPopup;
    }

    /**
     * Clears and redraws the highlighted row, detaches the task from the popup and nulls the
     * field, so isPriorityPopupShowing reports false afterwards.
     */
    public void dismissPriorityPopup() {
        if (priorityPopup != null) {
            clearHighlightedItem(true);

            priorityPopup.setTask(null);
            priorityPopup.dismiss();
            priorityPopup = null;
        }
    }

    /**
     * Same teardown as for the priority popup; a second call finds the field null and does
     * nothing.
     */
    public void dismissActionsPopup() {
        if (actionsPopup != null) {
            clearHighlightedItem(true);

            actionsPopup.setTask(null);
            actionsPopup.dismiss();
            actionsPopup = null;
        }
    }

    /**
     * Resets the sticky header for the new content and passes the project to the adapter; a
     * non-null project also sets its own sort. The adapter is used without a null check, so
     * setDatasource must run first.
     */
    public void setProject(Task projectTask) {
        stickyTitle.setText("");
        stickySubtitle.setText("");
        stickyHeader.setVisibility(INVISIBLE);

        this.projectTask = projectTask;
        adapter.setProject(projectTask);
        if (projectTask != null) {
            adapter.setSorting(projectTask.getSortField(), projectTask.getSortOrder());
        }
    }

    /**
     * The first call builds the adapter and binds it to the list; later calls only swap the DAO.
     * The adapter receives dragArea only at construction, so setGWDragArea must be called before
     * the first setDatasource.
     */
    public void setDatasource(TodoDAO dao) {
        this.dao = dao;
        if (adapter == null) {
            adapter = new TasksListAdapter(getContext(), dao, dragArea, this);
            listView.setAdapter(adapter);
            adapter.setTasksListUpdateListener(this);
        } else {
            adapter.setDatasource(dao);
        }
    }

    public void setGWDragArea(GWDragArea area) {
        this.dragArea = area;
    }

    /**
     * The expanded width is always stored, but rows are redrawn only when the normal width
     * changes.
     */
    public void updateWidth(int newExpandedWidth, int newNormalWidth) {
        expandedWidth = newExpandedWidth;

        Log.debug("DEBUG", "updateWithExpandedWidth, old width: " + normalWidth + "  newWidth: " + newNormalWidth);
        if (normalWidth != newNormalWidth) {
            normalWidth = newNormalWidth;
            refreshVisibleItems();
        }
    }

    /**
     * Walks child indices up to the last visible position; getChildAt returns null past the child
     * count, and the instanceof check skips header and partition views.
     */
    public void refreshVisibleItems() {
        if (listView != null) {
            for (int i = 0; i <= listView.getLastVisiblePosition(); i ++) {
                View child = listView.getChildAt(i);
                if (child != null && child instanceof TaskListItem)
                    ((TaskListItem)child).refresh();
            }
        }
    }


    /**
     * Closes the priority popup, saves the new star and priority through the DAO, then redraws
     * just that task's row.
     */
    @Override
    public void onTaskChanged(Task task) {
        dismissPriorityPopup();

        dao.updateTaskStarAndPriority(task.getId(),
                task.isStarred(),
                task.getPriority(),
                false);

        refreshTasksById(task.getId());
    }

    /**
     * Called by the adapter after each data change. It records the count, switches between the
     * list and the empty sheet, manages the load-more footer, updates the count text, notifies the
     * host and may schedule another refresh.
     */
    @Override
    public void onTasksUpdated(int changeType, int tasksCount) {
        taskCount = tasksCount;

        if (adapter != null)
            Log.debug("METHOD", "tasksListUpdated: " + adapter.getLoadedTasksCount());

        if (AuthManager.canAccessCalendar(context, calendar) &&
                (tasksCount != 0 || loading))
            showList();
        else {
            Log.debug("METHOD", "tasksListUpdated, tasksDisplayed");
            updateEmptySheet();
        }

        // The footer is offered only without a search text, when exactly 250 tasks were loaded and
        // the calendar reports more than 250; for example, 250 loaded of 400 adds the footer. The
        // footer-count checks keep it from being added or removed twice.
        if (!hasSearchText() && adapter.getLoadedTasksCount() == 250 && calendar.getNotificationCount(dao) > 250) {
            // we got LIMITED items to display, display load more button;
            if (listView.getFooterViewsCount() == 0) {
                listView.addFooterView(footerView);
            }
        } else {
            if (listView.getFooterViewsCount() == 1)
                listView.removeFooterView(footerView);
        }

        if (tasksCount == 0) {
            taskCountText.setVisibility(View.GONE);
        } else {
            taskCountText.setVisibility(View.VISIBLE);
        }

        taskCountText.setText((tasksCount > 0) ? getContext().getString(R.string.tasks_list_x_tasks_fmt, tasksCount) : "");

        if (eventListener != null)
            eventListener.onTasksListUpdated();

        // When the adapter asks for it, one more refresh runs 500 ms later on the view's handler.
        if (adapter.doesRequireRefreshAgain()) {
            Log.debug("DEBUG", "yes doesRequireRefreshAgain, refreshing again");
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    adapter.refresh();
                }
            }, 500);
        }
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public void onDelete(Task task) {
        if (task.getTaskType() != TaskType.TODO && task.getChildrenCount() > 0) {
            AppTools.showConfirmationAlert(context,
                    context.getString(R.string.delete),
                    context.getString(R.string.alert_body_delete_group_and_todos,
                            (task.getTaskType() == TaskType.PROJECT)?context.getString(R.string.projects_lowercase):context.getString(R.string.checklists_lowercase)),
                    new AppTools.AlertCallback() {

                        @Override
                        public void onSuccess() {
                            dao.deleteTask(task, true, true, false);
                        }
                    });
        } else {
            dao.deleteTask(task, true, true, false);
        }
    }

    /**
     * Removes each id from the adapter, then redraws once for the whole batch.
     */
    public void removeTasksById(String... ids) {
        for (String id : ids)
            adapter.removeTaskWithId(id);

        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the list only if at least one task was refreshed; an exception on one id is
     * swallowed so the rest are still tried. A null array does nothing.
     */
    public void refreshTasksById(String... ids) {
        if (ids != null) {
            boolean refresh = false;
            for (String id : ids) {
                try {
                    if (adapter.refreshTask(id, true)) {
                        refresh = true;
                    }
                } catch (Exception e) {
                    // no op
                }
            }
            if (refresh)
                adapter.notifyDataSetChanged();
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    public TaskListItem getHighlightedItem() {
        return highlightedItem;
    }

    /**
     * Offers three move choices in a single-choice dialog; picking any choice closes the dialog.
     */
    @Override
    public void onMove(Task task) {
        String[] options = new String[]{context.getString(R.string.message_move_here),
                context.getString(R.string.message_move_below),
                context.getString(R.string.message_move_above)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.move_dialog_title));
        builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setTasksListEventListener(TasksListEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public Task getProjectTask() {
        return projectTask;
    }

    /**
     * Leaves search mode: a MANUAL ordering built during the search is saved first, the header
     * controls are restored, and dragging is disabled again.
     */
    public void exitSearchMode() {
        if (!searchMode)
            return;

        if (adapter != null && adapter.getSortBy() == SortBy.MANUAL) {
            adapter.saveManualOrder();
        }

        Animation searchOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_up);
        sortIcon.setVisibility(View.VISIBLE);
        focusIcon.setVisibility(View.VISIBLE);
        taskCountText.setVisibility(View.VISIBLE);
        selectButton.setVisibility(View.GONE);
        selectButton.startAnimation(searchOut);

        searchMode = false;

        // Restores the count text based on the last count, since showing all controls above would
        // otherwise show an empty count.
        if (taskCount == 0) {
            taskCountText.setVisibility(View.GONE);
        } else {
            taskCountText.setVisibility(View.VISIBLE);
        }

        if (rangeFrom != 0 && rangeTo != 0) {
            dateRangeText.setVisibility(View.VISIBLE);
        } else {
            dateRangeText.setVisibility(View.GONE);
        }

        if (adapter != null) {
            adapter.setSearchMode(false);
            adapter.setManualSortingEnabled(false);
            listView.setCanDrag(false);
        }
        updateHeaderUi();
    }

    /**
     * Enters search mode: the header shows the select button in place of the other controls, and
     * drag reordering is enabled only when the adapter sorts MANUAL. The guard makes repeated
     * calls do nothing.
     */
    public void enterSearchMode() {
        if (searchMode)
            return;

        Animation searchIn  = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        sortIcon.setVisibility(View.GONE);
        focusIcon.setVisibility(View.GONE);
        taskCountText.setVisibility(View.GONE);
        selectButton.setVisibility(View.VISIBLE);
        dateRangeText.setVisibility(View.GONE);
        selectButton.startAnimation(searchIn);

        searchMode = true;

        if (adapter != null) {
            adapter.setSearchMode(true);
            adapter.setManualSortingEnabled(adapter.getSortBy() == SortBy.MANUAL);
            listView.setCanDrag(adapter.getSortBy() == SortBy.MANUAL);
        }
        updateHeaderUi();
    }

    /**
     * Flips completion through the DAO based on the task's current state, then reports the
     * highlighted row, if any, to the host as selected.
     */
    @Override
    public void onToggleComplete(Task task) {
        if (task.isCompleted()) {
            dao.markTaskIncomplete(task.getId(), false, true);
        } else {
            dao.markTaskCompleted(task.getId(), false, true);
        }

        if (highlightedItem != null) {
            onItemSelectionToggled(highlightedItem, true);
        }
    }

    /**
     * The footer button reports to the host, then makes the adapter load all tasks past the limit.
     * The header row has two roles: select-all toggle in search mode, host action otherwise.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLoadMore:
                if (eventListener != null)
                    eventListener.onLoadMoreClicked();
                adapter.setLoadAll(true);
                adapter.loadTasks();
                break;
            case R.id.imgFocused:
                toggleFocused();
                break;

            case R.id.tasksListHeader:
                if (searchMode) {
                    toggleSelectionMode();
                } else {
                    onHeaderClicked();
                }
                break;
        }
    }

    /**
     * Flips focus and saves it on the calendar when both the DAO and calendar exist; the header,
     * adapter and host are updated either way.
     */
    public void toggleFocused() {
        focused = !focused;
        if (dao != null && calendar != null) {
            calendar.setIsFocused(focused);
            dao.updateCalendar(calendar, true);
        }
        updateHeaderUi();

        if (adapter != null) {
            adapter.setFocused(focused);
        }

        if (eventListener != null) {
            eventListener.onFocusToggled();
        }
    }

    public boolean isSearchMode() {
        return searchMode;
    }

    public void clearPendingRefresh() {
        resetPendingRefresh(false);
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }


    /**
     * Closes any open popup, highlights the row and stops list scrolling until this popup is
     * dismissed. The context is cast to Activity, so this view must live in an Activity.
     */
    @Override
    public void showActionsPopup(TaskListItem item) {
        dismissActionsPopup();
        dismissPriorityPopup();

        highlightedItem = item;

        listView.setShouldStopScrolling(true);

        if (eventListener != null) {
            eventListener.onActionsPopupWillShow(item.getTask());
        }

        actionsPopup = new TaskActionsPopup((Activity) getContext(), item.getTask());
        actionsPopup.setTaskActionRequestedListener(this);
        actionsPopup.setAnimationStyle(0);
        actionsPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listView.setShouldStopScrolling(false);
            }
        });
        actionsPopup.getTask().setHighlighted(true);
        actionsPopup.showAsDropDown(item.getRowAnchorView());

        if (eventListener != null) {
            eventListener.onActionsPopupShown(item.getTask());
        }
    }

    /**
     * Same flow as the actions popup but anchored on the row's priority button; the result returns
     * through onTaskChanged.
     */
    @Override
    public void showPriorityPopup(TaskListItem item) {
        Log.debug("DEBUG", "priority change request");
        dismissActionsPopup();
        dismissPriorityPopup();

        if (eventListener != null) {
            eventListener.onPriorityPopupWillShow(item.getTask());
        }

        listView.setShouldStopScrolling(true);

        priorityPopup = new TaskPriorityPopup((Activity) getContext(), item.getTask(), false);
        priorityPopup.setTaskChangedListener(this);
        priorityPopup.setAnimationStyle(0);
        priorityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                listView.setShouldStopScrolling(false);
            }
        });

        priorityPopup.showAsDropDown(item.getPriorityPopupButton());

        if (eventListener != null) {
            eventListener.onPriorityPopupShown(item.getTask());
        }
    }

    @Override
    public void onReschedule(Task task, long due, boolean overDue) {
        // far-future fallback when no due date is given
        long dueDate = due>0?due:6406192800000L;

        // The task is reloaded by id so the reschedule works on the DAO's current copy rather than
        // the row's.
        Task taskToReschedule = dao.getTaskById(task.getId());
        dao.rescheduleTask(taskToReschedule, dueDate, true,
                overDue, true, false);
    }


    /**
     * Shows the empty sheet of the given type and hides the sticky header; tasksHidden decides
     * whether the list stays visible under the sheet.
     */
    public void showEmptySheet(EmptyTasksSheet.EmptySheetType type, boolean tasksHidden) {
        Log.debug("METHOD" , "TasksList SetEmpty");
        stickyHeader.setVisibility(View.INVISIBLE);
        stickyHeader.setPadding(0, 0, 0, 0);
        if (tasksHidden)
            listView.setVisibility(View.INVISIBLE);
        else
            listView.setVisibility(VISIBLE);
        emptySheet.setVisibility(View.VISIBLE);
        emptySheet.setSheetType(type);
        updateHeaderUi();
    }

    /**
     * Hides the empty sheet and shows an enabled list; the header is redrawn so counts and icons
     * match.
     */
    public void showList() {
        Log.debug("METHOD" , "TasksList SetNonEmpty");
        listView.setEnabled(true);
        listView.setVisibility(View.VISIBLE);
        emptySheet.setVisibility(View.GONE);
        updateHeaderUi();
    }

    /**
     * Shares the task's title and its string form as text.
     */
    @Override
    public void onDuplicate(Task task) {
        ShareTools.shareText(context, task.getTitle(), task.toString());
    }

    /**
     * Stores the dates on the adapter and marks date search only for a non-empty list, then
     * reloads unless a refresh is pending. When both old and new dates are null, it returns
     * without reloading.
     */
    public void setSearchOnDates(List dates) {
        if (adapter != null) {
            if (adapter.getSearchDates() == null && dates == null) {
                searchOnDates = false;
                return;
            }

            if (dates!= null && dates.size() > 0) {
                searchOnDates = true;
            } else {
                searchOnDates = false;
            }

            adapter.setSearchDates(dates);
        }

        refreshIfNotPending();
    }

    /**
     * A tap while the actions popup is open only closes the popups; otherwise the tapped row
     * becomes the highlighted item and is redrawn.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        boolean shouldReturn = isActionsPopupShowing();

        dismissActionsPopup();
        dismissPriorityPopup();

        if (shouldReturn) return;

        clearHighlightedItem(false);

        highlightedItem = ((TaskListItem) view);
        if (highlightedItem != null) {
            highlightedItem.getTask().setHighlighted(true);
            highlightedItem.refresh();
        }

        if (eventListener != null && highlightedItem != null) {
            eventListener.onTaskItemHighlighted(((TaskListItem) view));
        }
    }

    /**
     * Failures while unmarking the old row are ignored, and the field is cleared in every case, so
     * a new highlight can always be set.
     */
    public void clearHighlightedItem(boolean refresh) {
        if (highlightedItem != null) {
            try {
                highlightedItem.setHighlighted(false);
                if (refresh) {
                    highlightedItem.refresh();
                }
            } catch (Exception e) {
            }
            highlightedItem = null;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * For trackball or key selection, the cast fails for views that are not task rows; the
     * exception leaves the variable null and nothing changes.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        TaskListItem taskListItem = null;
        try {
            taskListItem = (TaskListItem) view;
        } catch (Exception e) {
        }

        if (taskListItem != null) {

            dismissActionsPopup();
            dismissPriorityPopup();

            clearHighlightedItem(false);

            highlightedItem = taskListItem;
            if (highlightedItem != null) {
                highlightedItem.setHighlighted(true);
            }
        }
    }

    /**
     * Only the start of a touch scroll and the return to idle are reported; a fling sends no event
     * of its own.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            if (eventListener != null) {
                eventListener.onScrollStarted();
            }
        } else if (scrollState == SCROLL_STATE_IDLE) {
            if (eventListener != null) {
                eventListener.onScrollStopped();
            }
        }
    }

    /**
     * Keeps the sticky header in step with the partition at the top and skips all work during a
     * load. When a partition row is first visible, the header is pushed by padding as the next row
     * nears the top. For example, with a top offset of 48 and a row at -60, the padding becomes
     * -12. At position 0 the header hides, and otherwise it rests at padding 0.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (adapter != null && !loading) {
            boolean headerShown = (adapter.getItemViewType(firstVisibleItem) == 1);

            if (headerShown && firstVisibleItem != 0) {
                // When child 0 is not a partition row, child 1 is measured and onTop stays true;
                // when child 0 is a partition row, onTop becomes false and child 0 itself is
                // measured.
                View neighbourToHeader = listView.getChildAt((headerShown)?0:1);
                boolean onTop = true;
                if (!(neighbourToHeader instanceof TaskListPartition) && headerShown) {
                    neighbourToHeader = listView.getChildAt(1);
                } else {
                    onTop = false;
                }

                if (neighbourToHeader != null) {
                    int top = neighbourToHeader.getTop();
                    // Partition lookups use firstVisibleItem minus one in this branch, and the
                    // titles are rewritten only when the partition index changes.
                    int tmpCurPartition = adapter.getPartitionIndex(firstVisibleItem - 1);
                    if (currentPartition != tmpCurPartition) {
                        TasksListAdapter.TaskPartition partition = adapter.getPartition(firstVisibleItem - 1);
                        if (partition != null) {
                            stickyTitle.setText(partition.getTitle());
                            stickySubtitle.setText(partition.getSubtitle());
                        }
                        currentPartition = tmpCurPartition;
                    }

                    if ((onTop && (top <= stickyHeaderBottomOffset)) || (!onTop && (top < -stickyHeaderTopOffset))) {
                        stickyHeader.setVisibility(View.VISIBLE);
                        int y = (!onTop)?(top + stickyHeaderTopOffset) : top - stickyHeaderBottomOffset;
                        stickyHeader.setPadding(0, y, 0, 0);
                    } else {
                        stickyHeader.setVisibility(View.VISIBLE);
                        stickyHeader.setPadding(0, 0, 0, 0);
                    }

                }
            } else if (firstVisibleItem == 0) {
                stickyHeader.setVisibility(View.INVISIBLE);
            } else
            {
                stickyHeader.setVisibility(View.VISIBLE);
                stickyHeader.setPadding(0, 0, 0, 0);
                int tmpCurPartition = adapter.getPartitionIndex(firstVisibleItem);
                if (currentPartition != tmpCurPartition) {
                    TasksListAdapter.TaskPartition partition = adapter.getPartition(firstVisibleItem);
                    if (partition != null) {
                        stickyTitle.setText(partition.getTitle());
                        stickySubtitle.setText(partition.getSubtitle());
                    }
                    currentPartition = tmpCurPartition;
                }
            }
        }
    }

    public List getSelectedTasks() {
        return (adapter != null)?adapter.getSelectedTasks():null;
    }

    public int getSelectedTasksCount() {
        return (adapter != null)?adapter.getSelectedTasksCount():0;
    }

    /**
     * Returns the width for the current expanded state, as last set by updateWidth.
     */
    public int getCurrentWidth() {
        return expanded?expandedWidth:normalWidth;
    }

    public Calendar getSharedGregCalendar() {
        if (sharedCalendar == null) {
            sharedCalendar = Calendar.getInstance();
        }
        return sharedCalendar;
    }

    /**
     * Switches the shown calendar: a null argument is ignored. It removes the load-more footer,
     * takes the smart date range or clears it, resets load-all, and sets the adapter's sort from
     * the open project or the calendar. It shows the locked sheet when access is denied.
     */
    public void displayCalendar(com.quadalix.seltania.model.entity.Calendar calendar) {
        Log.debug("METHOD", "taskList displayCalendar START");
        if (calendar != null) {
            this.calendar = calendar;
            if (listView.getFooterViewsCount() == 1 && footerView != null) {
                listView.removeFooterView(footerView);
            }
            if (calendar.isSmartCalendar()) {
                rangeFrom = calendar.getSmartRangeFrom();
                rangeTo = calendar.getSmartRangeTo();
            } else {
                rangeFrom = 0;
                rangeTo = 0;
            }
            if (adapter != null) {
                adapter.setLoadAll(false);
                adapter.setCalendar(calendar);
                adapter.setFocused(calendar.getIsFocused());
                if (!isProjectOpen()) {
                    if (calendar != null) {
                        adapter.setSorting(calendar.getSortBy(), calendar.getSortOrder());
                    }
                } else {
                    adapter.setSorting(projectTask.getSortField(), projectTask.getSortOrder());
                }
            }
            focused = calendar.getIsFocused();
            if (!AuthManager.canAccessCalendar(context, calendar)) {
                showEmptySheet(EmptyTasksSheet.EmptySheetType.LOCKED, true);
            }
            updateHeaderUi();
        }
        Log.debug("METHOD", "taskList displayCalendar ENDED");
    }

    /**
     * Saves the new sort on the open project or on the calendar through the DAO, then re-sorts the
     * adapter and updates the sort icon.
     */
    public void applySort(SortBy sortBy, SortingOrder sortingOrder) {
        if (isProjectOpen()) {
            projectTask.setSortField(sortBy);
            projectTask.setSortOrder(sortingOrder);

            dao.updateTaskProperty(projectTask, TaskPropertyType.SORT, false);
        } else {
            calendar.setSortOrder(sortingOrder);
            calendar.setSortBy(sortBy);

            dao.updateCalendar(calendar, false);
        }
        adapter.setSorting(sortBy, sortingOrder);
        updateHeaderUi();
    }

    /**
     * Stores the bounds the header uses and passes the range and field to the adapter; the adapter
     * must exist.
     */
    public void filterByDateRange(String dateField, long rangeFrom, long rangeTo) {
        this.rangeFrom = rangeFrom;
        this.rangeTo = rangeTo;
        adapter.setDateRange(dateField, rangeFrom, rangeTo);
        updateHeaderUi();
    }

    /**
     * Marks a refresh as pending, so refreshIfNotPending does nothing until the flag is cleared.
     */
    public void markPendingRefresh() {
        pendingRefresh = true;
    }


    /**
     * Callbacks from this list to its host: row gestures, popup lifecycle, scrolling, loading and
     * header actions.
     */
    public interface TasksListEventListener {
        void onTaskItemPressed(TaskListItem item);
        void onTaskItemChecked(TaskListItem item, boolean checked);
        void onTaskItemActivated(TaskListItem item);
        void onTaskItemSelectionToggled(TaskListItem item, boolean selected);
        void onPriorityPopupWillShow(Task task);
        void onTaskItemHighlighted(TaskListItem item);
        void onPriorityPopupShown(Task task);
        void onActionsPopupWillShow(Task task);
        void onActionsPopupShown(Task task);
        void onScrollStarted();
        void onScrollStopped();
        void onTasksLoadingStarted();
        void onTasksLoadingFinished();
        void onTasksListUpdated();
        void onHeaderClicked();
        void onFocusToggled();
        void onLoadMoreClicked();
    }

    /**
     * The popup fields are nulled on dismiss, so these checks are false once the popup has been
     * closed through dismissActionsPopup or dismissPriorityPopup.
     */
    public boolean isActionsPopupShowing() {
        return actionsPopup != null && actionsPopup.isShowing();
    }

    public boolean isPriorityPopupShowing() {
        return priorityPopup != null && priorityPopup.isShowing();
    }

    public TaskActionsPopup getActionsPopup() {
        return actionsPopup;
    }

    /**
     * Treats null and empty search text alike; onTasksUpdated uses it to hide the load-more footer
     * during searches.
     */
    public boolean hasSearchText() {
        return adapter.getSearchText() != null && adapter.getSearchText().length() > 0;
    }

    public boolean isLoading() {
        return loading;
    }

    public com.quadalix.seltania.model.entity.Calendar getCurrentlyDisplayingCalendar() {
        return calendar;
    }
}

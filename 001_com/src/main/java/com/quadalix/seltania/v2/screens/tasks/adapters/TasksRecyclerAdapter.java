/*
 * Flattens a FetchedResultList of tasks into one list of row objects (optional section headers,
 * the tasks, then a footer marker and a spacer marker) that RecyclerView reads by position.
 * setData rebuilds that list and redraws everything, while setFooterState and setBatchMode store
 * values that are read only when rows are bound. getItemViewType derives each row's type from its
 * class or, for the two markers, its identity. onCreateViewHolder attaches the matching listener
 * once per holder, and onBindViewHolder fills it with the row plus the adapter's stored list,
 * parent task, batch mode and footer state.
 */
package com.quadalix.seltania.v2.screens.tasks.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.loading.AbstractFetchedSection;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.TaskListSection;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes.MarkdownManager;
import com.quadalix.seltania.v2.screens.tasks.viewholders.ITaskViewActions;
import com.quadalix.seltania.v2.screens.tasks.viewholders.TaskListFooterSectionViewHolder;
import com.quadalix.seltania.v2.screens.tasks.viewholders.TaskListFooterViewHolder;
import com.quadalix.seltania.v2.screens.tasks.viewholders.TaskPartitionViewHolder;
import com.quadalix.seltania.v2.screens.tasks.viewholders.TaskViewContent;
import com.quadalix.seltania.v2.screens.tasks.viewholders.TaskViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the task list: a header per section (when the list has titled sections), the tasks of
 * each section, then the footer (show more, scheduled and paused links) and a bottom spacer.
 */
public class TasksRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each row kind maps to one code, and TYPE_TASK is also the default branch in
     * onCreateViewHolder.
     */
    public static final int TYPE_TASK = 0;
    public static final int TYPE_SECTION = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_FOOTER_SPACE = 3;

    /**
     * Marker rows compared by identity (==) in getItemViewType, so the footer and spacer need no
     * class of their own; any row that is neither a Task, a section nor FOOTER is typed as the
     * spacer.
     */
    private static final Object FOOTER = new Object();
    private static final Object FOOTER_SPACE = new Object();

    /**
     * Display order of everything shown: Task objects, section objects and the two markers; after
     * setData it always ends with FOOTER then FOOTER_SPACE.
     */
    private final List<Object> rows = new ArrayList<>();
    private final TaskViewHolder.TaskViewSelectionListener selectionListener;
    private final ITaskViewActions taskViewActions;
    private final TaskListFooterViewHolder.TaskListFooterViewListener footerListener;
    private final TaskPartitionViewHolder.TaskPartitionViewListener partitionListener;
    /**
     * One MarkdownManager shared by every task row and passed into each bindTask call.
     */
    private final MarkdownManager markdownManager = new MarkdownManager();

    /**
     * Stored by setData and passed to every task bind; taskList is also compared with a section's
     * list id when binding headers.
     */
    private TaskList taskList;
    private Task parentTask;
    private boolean batchMode;
    private boolean footerScheduledVisible;
    private boolean footerPausedVisible;
    private boolean footerMoreVisible;
    private int pausedCount;
    /**
     * Set from results.size() in setData and handed to both the section headers and the footer.
     */
    private int totalCount;

    public TasksRecyclerAdapter(TaskViewHolder.TaskViewSelectionListener selectionListener, ITaskViewActions taskViewActions,
                                TaskListFooterViewHolder.TaskListFooterViewListener footerListener,
                                TaskPartitionViewHolder.TaskPartitionViewListener partitionListener) {
        this.selectionListener = selectionListener;
        this.taskViewActions = taskViewActions;
        this.footerListener = footerListener;
        this.partitionListener = partitionListener;
    }

    /**
     * Replaces the rows. Section headers are shown when the results have more than one section or
     * a section with a title.
     */
    public void setData(FetchedResultList<Task> results, TaskList taskList, Task parentTask) {
        this.taskList = taskList;
        this.parentTask = parentTask;
        rows.clear();
        totalCount = results.size();

        // Example: two sections give headers; one section titled "Today" gives a header; one
        // section with a null or empty title gives tasks only, with no header.
        boolean showSections = results.getAllFetchedSections().size() > 1;
        if (!showSections && results.getAllFetchedSections().size() == 1) {
            String title = results.getAllFetchedSections().get(0).getSectionTitle();
            showSections = title != null && title.length() > 0;
        }

        // Iterates the item groups, not the sections; a header is added only while the index is
        // also inside the sections list, so an extra item group gets its tasks without a header.
        for (int i = 0; i < results.getAllFetchedSectionItems().size(); i++) {
            FetchedSectionItems<Task> items = results.getAllFetchedSectionItems().get(i);
            if (showSections && i < results.getAllFetchedSections().size())
                rows.add(results.getAllFetchedSections().get(i));
            rows.addAll(items.getFetchedItems());
        }

        // The markers are added even for an empty result, so the adapter holds at least two rows
        // after setData.
        rows.add(FOOTER);
        rows.add(FOOTER_SPACE);
        notifyDataSetChanged();
    }

    /**
     * Does not notify the adapter; the new values appear when the footer row is next bound, for
     * example after setData or a batch mode change.
     */
    public void setFooterState(boolean scheduledVisible, boolean pausedVisible, int pausedCount, boolean moreVisible) {
        this.footerScheduledVisible = scheduledVisible;
        this.footerPausedVisible = pausedVisible;
        this.pausedCount = pausedCount;
        this.footerMoreVisible = moreVisible;
    }

    public void setBatchMode(boolean batchMode) {
        // Notifies only on a real change, so every task and header row rebinds with the new mode.
        if (this.batchMode != batchMode) {
            this.batchMode = batchMode;
            notifyDataSetChanged();
        }
    }

    public boolean isBatchMode() {
        return batchMode;
    }

    /**
     * Returns null outside the list, which lets onBindViewHolder ask for position + 1 without a
     * range check.
     */
    public Object getRow(int position) {
        return (position >= 0 && position < rows.size()) ? rows.get(position) : null;
    }

    /**
     * The tasks shown below the section header at the given position.
     */
    public List<Task> getTasksOfSection(int sectionPosition) {
        // Walks forward from the row after the header and stops at the first non-Task row (the
        // next header or FOOTER). Example: rows [S1, T1, T2, S2, T3, FOOTER, SPACE] with position
        // 0 give [T1, T2].
        List<Task> tasks = new ArrayList<>();
        for (int i = sectionPosition + 1; i < rows.size() && rows.get(i) instanceof Task; i++)
            tasks.add((Task) rows.get(i));
        return tasks;
    }

    public int getPositionOfTask(String taskId) {
        // Linear scan by id with equals; returns the first match, or -1 when no task row has that
        // id.
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i) instanceof Task && ((Task) rows.get(i)).getId().equals(taskId))
                return i;
        return -1;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Task is checked before AbstractFetchedSection, and everything unmatched falls through to
        // the spacer type.
        Object row = rows.get(position);
        if (row instanceof Task)
            return TYPE_TASK;
        if (row instanceof AbstractFetchedSection)
            return TYPE_SECTION;
        if (row == FOOTER)
            return TYPE_FOOTER;
        return TYPE_FOOTER_SPACE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Listeners are attached once here, so binding only has to supply data.
        switch (viewType) {
            case TYPE_SECTION:
                TaskPartitionViewHolder partitionViewHolder = new TaskPartitionViewHolder(parent);
                partitionViewHolder.setViewListener(partitionListener);
                return partitionViewHolder;
            case TYPE_FOOTER:
                TaskListFooterViewHolder footerViewHolder = new TaskListFooterViewHolder(parent);
                footerViewHolder.setViewListener(footerListener);
                return footerViewHolder;
            case TYPE_FOOTER_SPACE:
                return new TaskListFooterSectionViewHolder(parent);
            default:
                // getContent() can be null, and then no actions are attached; onBindViewHolder
                // skips such a holder too.
                TaskViewHolder taskViewHolder = new TaskViewHolder(parent, selectionListener);
                if (taskViewHolder.getContent() != null)
                    taskViewHolder.getContent().setTaskViewActions(taskViewActions);
                return taskViewHolder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);

        if (holder instanceof TaskViewHolder) {
            TaskViewContent content = ((TaskViewHolder) holder).getContent();
            if (content != null) {
                // The following row picks the dividers: T1 followed by T2 sets the first flag, T1
                // followed by a header sets the second, and the last task before FOOTER sets
                // neither.
                Object next = getRow(position + 1);
                content.setDividers(next instanceof Task, next instanceof AbstractFetchedSection);
                content.applyBackground();
                content.bindTask((Task) row, taskList, parentTask, batchMode, markdownManager);
            }
        } else if (holder instanceof TaskPartitionViewHolder) {
            // A header row that is an AbstractFetchedSection but not a TaskListSection is bound
            // with a null section.
            TaskListSection section = row instanceof TaskListSection ? (TaskListSection) row : null;
            TaskPartitionViewHolder partitionViewHolder = (TaskPartitionViewHolder) holder;
            // The last argument is true only when the section's list id equals the id of the list
            // set in setData.
            partitionViewHolder.bind(section, totalCount, section != null && taskList != null && taskList.getId().equals(section.getListId()));
            // Section headers take taps only while tasks are being selected.
            partitionViewHolder.setEnabledState(batchMode);
        } else if (holder instanceof TaskListFooterViewHolder) {
            ((TaskListFooterViewHolder) holder).bind(footerScheduledVisible, totalCount, footerPausedVisible, pausedCount, footerMoreVisible);
        }
    }
}

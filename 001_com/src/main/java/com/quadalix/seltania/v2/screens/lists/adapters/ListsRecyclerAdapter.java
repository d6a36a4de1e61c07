package com.quadalix.seltania.v2.screens.lists.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.model.types.ListRefreshReason;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventCalendarClicked;
import com.quadalix.seltania.svc.broadcastevents.uievents.EventSettingsNeeded;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventCreateNewList;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.AbstractListGroupViewHolder;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.AbstractListViewHolder;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.ExtraListGroupViewHolder;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.ExtraListViewHolder;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.FocusListViewHolder;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.IListViewHolderActions;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.ListGroupViewHolder;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.ListViewHolder;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lists panel's data: list groups (focus, lists, user groups, smart lists and, on phones, the
 * extra tabs) with their lists as children. The selected list is kept here; a tap on another list
 * selects it and reports the change through IListViewHolderActions.onMove.
 */
public class ListsRecyclerAdapter extends AbstractExpandableItemAdapter<AbstractListGroupViewHolder, AbstractExpandableItemViewHolder>
        implements AbstractListViewHolder.ListViewHolderClickListener, ExtraListViewHolder.ExtraViewHolderClickListener,
        ListGroupViewHolder.ListGroupViewHolderListener, IRecyclerScrollEventsProvider {

    /**
     * Callbacks to the panel that owns this adapter; set through setListener and dropped by
     * release.
     */
    public interface ListsRecyclerAdapterListener {
        Activity getHostActivity();

        /** The data of the adapter changed: the panel redraws it (now, or when it is shown again). */
        void requestReload();

        /** Group expansions and rows are to be restored after the next layout. */
        void scheduleRestoreOnLayout();
    }

    /**
     * GROUP_TYPE_EXTRA marks the in-memory extra group; the child types tell extra entries, focus
     * lists and other lists apart.
     */
    private static final int GROUP_TYPE_LIST = 0;
    private static final int GROUP_TYPE_EXTRA = 1;
    private static final int CHILD_TYPE_LIST = 1;
    private static final int CHILD_TYPE_FOCUS = 2;
    private static final int CHILD_TYPE_EXTRA = 3;

    private final IListViewHolderActions actions;
    private final boolean showExtraTabs;
    private ListsRecyclerAdapterListener listener;

    /**
     * groups and groupLists are parallel: groupLists.get(i) holds the lists of groups.get(i), and
     * loadData keeps both the same length.
     */
    private final List<TaskListGroup> groups = new ArrayList<>();
    private final List<List<TaskList>> groupLists = new ArrayList<>();
    /**
     * Keys are "group:" or "list:" plus an id; each gets the next number on its first request.
     * Cleared only by a full reload, so ids survive every other reload.
     */
    private final Map<String, Long> stableIds = new HashMap<>();

    /**
     * Kept as the object from groupLists where possible; reload and selectList swap it for the
     * current copy with the same id.
     */
    private TaskList selectedList;
    /**
     * False until the first selectList, which therefore reports no previous list.
     */
    private boolean selectionReported;
    /**
     * Group and child position used to pick a selection when reload finds none; -1 means not set.
     */
    private int pendingGroupPosition = -1;
    private int pendingChildPosition = -1;
    /**
     * True only while reload reads data; reset in finally, so it clears even when loading throws.
     */
    private boolean reloading;
    private boolean scrolling;
    /**
     * Set by release; from then on reload returns at once.
     */
    private boolean released;
    /**
     * Panel widths and swipe state handed to every list row when it is bound.
     */
    private int slideThreshold;
    private int panelWidth;
    private int restPosition;
    private int[] swipeLocation;

    public ListsRecyclerAdapter(IListViewHolderActions actions, boolean showExtraTabs) {
        this.actions = actions;
        this.showExtraTabs = showExtraTabs;
    }

    public void setListener(ListsRecyclerAdapterListener listener) {
        this.listener = listener;
    }

    // region Data

    /**
     * Reads the groups and lists again. REQUIRES_FULL_RELOAD also forgets the selection, so the
     * caller selects a list afterwards. whenDone runs after the panel was told to redraw.
     */
    public void reload(@ListRefreshReason int reason, Runnable whenDone, boolean restoreScrollPosition) {
        // After release the adapter has no listener and no data, so a late reload is ignored.
        if (released)
            return;

        reloading = true;
        try {
            loadData();

            // A full reload also renumbers the row ids and drops the selection; right after, the
            // pending positions, if both are set, choose a new one in the branch below.
            if (reason == ListRefreshReason.REQUIRES_FULL_RELOAD) {
                stableIds.clear();
                selectedList = null;
            }

            // The selected list object is replaced by the reloaded one, so its fresh values show.
            if (selectedList != null) {
                TaskList reloaded = findList(selectedList.getId());
                // If the list no longer exists after the reload, the old object stays selected.
                if (reloaded != null)
                    selectedList = reloaded;
            } else if (pendingGroupPosition >= 0 && pendingChildPosition >= 0) {
                // getList gives null for positions out of range, and then nothing is selected.
                selectedList = getList(pendingGroupPosition, pendingChildPosition);
            }
        } finally {
            reloading = false;
        }

        // The listener is called after reloading is reset, so isReloading reads false while it
        // redraws.
        if (listener != null) {
            listener.requestReload();
            if (restoreScrollPosition)
                listener.scheduleRestoreOnLayout();
        }

        // whenDone runs even when no listener is attached.
        if (whenDone != null)
            whenDone.run();
    }

    public void reloadGroups(@ListRefreshReason int reason, boolean restoreScrollPosition) {
        reload(reason, null, restoreScrollPosition);
    }

    private void loadData() {
        TodoDAO dao = A2DOApplication.getTodoDAO();

        // Both lists are rebuilt from scratch; groupLists gets one entry per group, in the DAO's
        // order.
        groups.clear();
        groupLists.clear();

        TaskListGroup focusGroup = null;
        TaskListGroup listsGroup = null;
        TaskListGroup smartGroup = null;
        Map<String, List<TaskList>> byGroup = new HashMap<>();

        // If the DAO returns several groups of one built-in kind, the last one is used as that
        // kind's fallback.
        for (TaskListGroup group : dao.getTaskListGroups(true, false)) {
            groups.add(group);
            List<TaskList> lists = new ArrayList<>();
            groupLists.add(lists);
            byGroup.put(group.getId(), lists);

            if (SystemListUtils.isFocusGroup(group))
                focusGroup = group;
            else if (SystemListUtils.isListsGroup(group))
                listsGroup = group;
            else if (SystemListUtils.isSmartGroup(group))
                smartGroup = group;
        }

        // Each list goes to at most one group; a list whose target stays null is left out of the
        // panel.
        for (TaskList list : dao.getTaskLists(true, true, false, false, null)) {
            // lists hidden on the privacy screen stay out of the panel
            if (list.isHidden())
                continue;
            List<TaskList> target = null;
            // A group id that matches no loaded group gives null from the map, and the list then
            // falls back like a list without a group.
            if (list.getTaskListGroupID() != null)
                target = byGroup.get(list.getTaskListGroupID());

            // Lists without a group of their own go to the built-in group of their kind.
            if (target == null) {
                // Focus lists go to the focus group and smart lists to the smart group when those
                // exist; everything else goes to the lists group.
                if (list.isFocusList() && focusGroup != null)
                    target = byGroup.get(focusGroup.getId());
                else if (list.isSmartList() && smartGroup != null)
                    target = byGroup.get(smartGroup.getId());
                else if (listsGroup != null)
                    target = byGroup.get(listsGroup.getId());
            }

            if (target != null)
                target.add(list);
        }

        // The extra tabs (new list, calendar, settings) close the phone panel.
        if (showExtraTabs) {
            // The extra group is built in memory with extraGroupId, which the view type and expand
            // checks recognise; it is never stored.
            TaskListGroup extraGroup = new TaskListGroup();
            extraGroup.setId(SystemListUtils.extraGroupId);
            extraGroup.setTitle("");
            List<TaskList> extras = new ArrayList<>();
            // Types 7, 8 and 9 make the three entries, with ids of extraGroupId followed by the
            // type; onItemClick(ExtraListViewHolder, int) maps the same numbers to the new list,
            // calendar and settings events.
            for (int type = 7; type <= 9; type++) {
                TaskList extra = new TaskList(true);
                extra.setId(SystemListUtils.extraGroupId + type);
                extra.setTitle("");
                extra.setListType(type);
                extras.add(extra);
            }
            // Added last, so when present the extra group ends the panel.
            groups.add(extraGroup);
            groupLists.add(extras);
        }
    }

    /**
     * Linear search by id through every group; returns the first match, or null.
     */
    private TaskList findList(String id) {
        for (List<TaskList> lists : groupLists)
            for (TaskList list : lists)
                if (list.getId().equals(id))
                    return list;
        return null;
    }

    /**
     * Numbers are handed out as the map's current size, so keys get 0, 1, 2 in the order they are
     * first asked for, and a key keeps its number until stableIds is cleared.
     */
    private long stableId(String key) {
        Long id = stableIds.get(key);
        if (id == null) {
            id = (long) stableIds.size();
            stableIds.put(key, id);
        }
        return id;
    }

    public boolean isReloading() {
        return reloading;
    }

    public TaskListGroup getListGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Returns null, not an exception, for any position out of range.
     */
    public TaskList getList(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= groupLists.size())
            return null;
        List<TaskList> lists = groupLists.get(groupPosition);
        return (childPosition >= 0 && childPosition < lists.size()) ? lists.get(childPosition) : null;
    }

    /**
     * Expansion is read from the group's own collapsed flag; getInitialGroupExpandedState uses it
     * for the first layout.
     */
    public boolean isGroupExpanded(int groupPosition) {
        return !groups.get(groupPosition).isCollapsed();
    }

    /**
     * The position of the list's row when every group is expanded (one row per group header), or
     * -1 when the list is not shown.
     */
    public int getPositionOf(TaskList list) {
        // Example: with groups of 2 and 3 lists, the first header is row 0, its lists rows 1 and
        // 2, the second header row 3 and its lists rows 4 to 6. Lists are matched by id; a null
        // list gives -1.
        int position = 0;
        for (List<TaskList> lists : groupLists) {
            position++;
            for (TaskList aList : lists) {
                if (list != null && aList.getId().equals(list.getId()))
                    return position;
                position++;
            }
        }
        return -1;
    }

    public TaskList getSelectedList() {
        return selectedList;
    }

    /**
     * Only stored here; reload uses them when it finds no selected list.
     */
    public void setSelectionPositions(int groupPosition, int childPosition) {
        pendingGroupPosition = groupPosition;
        pendingChildPosition = childPosition;
    }

    /**
     * Makes the list the selected one and reports the change (or the repeated selection) to the
     * panel, which tells the task list to show it. The first report has no previous list: a list
     * pre-selected from the saved position has not been shown yet.
     */
    public void selectList(TaskList list, int position, boolean animated) {
        if (list == null)
            return;

        // On the first call previous is null, so changed is true even when reload had already
        // pre-selected the same list.
        TaskList previous = selectionReported ? selectedList : null;
        selectionReported = true;
        // The panel's own copy is preferred, so later id checks and binds use the reloaded object.
        TaskList shown = findList(list.getId());
        selectedList = shown != null ? shown : list;

        // changed is false only when the same id is selected again.
        boolean changed = previous == null || !previous.getId().equals(selectedList.getId());

        // Redraws, so the old row loses and the new row gets the selected look.
        if (listener != null)
            listener.requestReload();

        // onMove runs even when changed is false, so a repeated tap is reported too.
        if (actions != null)
            actions.onMove(previous, selectedList, -1, position, changed);
    }

    /**
     * Counts of the lists named by the tags are read again: a list id, "anycal" for every list,
     * "issmart" for the smart lists, or the ids of the built-in lists ("all", "today", ...).
     */
    public void refreshTaggedLists(List<String> tags) {
        // Only the counters of matching lists are reset, and the panel redraws only when at least
        // one list matched.
        boolean any = false;
        for (List<TaskList> lists : groupLists) {
            for (TaskList list : lists) {
                // Extra entries carry no counts and are skipped.
                if (SystemListUtils.isExtraCalendarList(list))
                    continue;
                if (matchesTags(list, tags)) {
                    list.resetCounters();
                    any = true;
                }
            }
        }

        if (any)
            notifyDataSetChanged();
    }

    private boolean matchesTags(TaskList list, List<String> tags) {
        // One matching tag is enough; null tags are skipped, and an empty tag list matches
        // nothing.
        for (String tag : tags) {
            if (tag == null)
                continue;
            // The any-calendar tag matches every list, whatever its kind.
            if (tag.equals(SystemListUtils.anyCalListId) || tag.equals(list.getId()))
                return true;
            if (tag.equals(SystemListUtils.anySysCalListId) && SystemListUtils.isSystemList(list))
                return true;
            if (tag.equals(SystemListUtils.isSmartKey) && list.isSmartList())
                return true;
            if ((tag.equals(SystemListUtils.allListId) && SystemListUtils.isAllList(list))
                    || (tag.equals(SystemListUtils.todayListId) && SystemListUtils.isTodayList(list))
                    || (tag.equals(SystemListUtils.starredListId) && SystemListUtils.isStarredList(list))
                    || (tag.equals(SystemListUtils.scheduledListId) && SystemListUtils.isScheduledList(list))
                    || (tag.equals(SystemListUtils.doneListId) && SystemListUtils.isDoneList(list)))
                return true;
        }
        return false;
    }

    /** Every row draws again (the Today icon shows the day of month). */
    public void refreshViewHolders() {
        notifyDataSetChanged();
    }

    /**
     * Selects the list at the given positions the same way a tap does, with childPosition as its
     * position; positions out of range select nothing.
     */
    public void highlightItem(View view, int groupPosition, int childPosition, int[] screenLocation) {
        TaskList list = getList(groupPosition, childPosition);
        if (list != null)
            selectList(list, childPosition, true);
    }

    /**
     * Set by the panel while its list scrolls; rows read it through this adapter as their
     * IRecyclerScrollEventsProvider.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * The panel's widths: the part shown while the panel is closed, and the whole panel.
     */
    public void setPanelSize(int slideThreshold, int panelWidth) {
        this.slideThreshold = slideThreshold;
        this.panelWidth = panelWidth;
    }

    /**
     * Remembers how far the panel is open, so rows bound later lay out the same way.
     */
    public void setSwipePosition(int restPosition, int[] swipeLocation) {
        // swipeLocation is kept by reference, so later changes to that array show in rows bound
        // afterwards.
        this.restPosition = restPosition;
        this.swipeLocation = swipeLocation;
    }

    /**
     * Drops the listener and the data: getGroupCount then returns 0 and reload does nothing.
     */
    public void release() {
        released = true;
        listener = null;
        groups.clear();
        groupLists.clear();
    }

    // endregion

    // region Expandable adapter

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return groupLists.get(groupPosition).size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The prefixes keep a group and a list with the same id from sharing a row id.
        return stableId("group:" + groups.get(groupPosition).getId());
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return stableId("list:" + groupLists.get(groupPosition).get(childPosition).getId());
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // Only the in-memory extra group gets the extra view type.
        return SystemListUtils.extraGroupId.equals(groups.get(groupPosition).getId()) ? GROUP_TYPE_EXTRA : GROUP_TYPE_LIST;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        TaskList list = groupLists.get(groupPosition).get(childPosition);
        // Extra entries are checked first, so they never get the focus or list view type.
        if (SystemListUtils.isExtraCalendarList(list))
            return CHILD_TYPE_EXTRA;
        if (list.isFocusList())
            return CHILD_TYPE_FOCUS;
        return CHILD_TYPE_LIST;
    }

    @NonNull
    @Override
    public AbstractListGroupViewHolder onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Extra headers get no listener; only list group headers report rename, delete and manage
        // to this adapter.
        if (viewType == GROUP_TYPE_EXTRA)
            return new ExtraListGroupViewHolder(parent);

        ListGroupViewHolder holder = new ListGroupViewHolder(parent);
        holder.setListener(this);
        return holder;
    }

    @NonNull
    @Override
    public AbstractExpandableItemViewHolder onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == CHILD_TYPE_EXTRA)
            return new ExtraListViewHolder(parent, this);

        // Focus lists get their own row class; both list row kinds get the actions and this
        // adapter as scroll state provider.
        AbstractListViewHolder holder = viewType == CHILD_TYPE_FOCUS
                ? new FocusListViewHolder(parent, this)
                : new ListViewHolder(parent, 0, this);
        holder.setActions(actions);
        holder.setScrollEventsProvider(this);
        return holder;
    }

    @Override
    public void onBindGroupViewHolder(@NonNull AbstractListGroupViewHolder holder, int groupPosition, int viewType) {
        // The position is stored before binding, so the header's callbacks can report which group
        // they belong to.
        holder.setGroupPosition(groupPosition);
        // Position 0 is the group's header row (title and add button).
        holder.bind(groups.get(groupPosition), 0);
    }

    @Override
    public void onBindChildViewHolder(@NonNull AbstractExpandableItemViewHolder holder, int groupPosition, int childPosition, int viewType) {
        TaskList list = groupLists.get(groupPosition).get(childPosition);

        // Extra entries only get their list; panel size, selection and swipe below apply to list
        // rows.
        if (holder instanceof ExtraListViewHolder) {
            ((ExtraListViewHolder) holder).bind(list);
            return;
        }

        AbstractListViewHolder listHolder = (AbstractListViewHolder) holder;
        listHolder.setPanelSize(slideThreshold, panelWidth);
        // The row gets its index and its group's size, e.g. child 2 of 3 is the last row of its
        // group.
        listHolder.setOffsets(childPosition, getChildCount(groupPosition));
        listHolder.bind(list);
        // Selection is matched by id, so a reloaded copy of the selected list still shows as
        // selected.
        listHolder.applySelection(selectedList != null && selectedList.getId().equals(list.getId()), false);
        // Every bound row gets the stored swipe state, so a row bound while the panel is open
        // lines up with the rows already shown.
        listHolder.applySwipePosition(restPosition, restPosition, swipeLocation, 0);
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(@NonNull AbstractListGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // The focus group always stays open; the others fold when their header is tapped.
        return holder.isExpandable() && !SystemListUtils.isFocusGroup(groups.get(groupPosition))
                && !SystemListUtils.extraGroupId.equals(groups.get(groupPosition).getId());
    }

    @Override
    public boolean getInitialGroupExpandedState(int groupPosition) {
        return isGroupExpanded(groupPosition);
    }

    // endregion

    // region Row callbacks

    @Override
    public void onItemClick(AbstractListViewHolder holder, int position) {
        // The holder's list decides what is selected; a holder without a list ignores the tap.
        TaskList list = holder.taskList;
        if (list != null)
            selectList(list, position, true);
    }

    @Override
    public void onItemLongClick(AbstractListViewHolder holder, int position) {
        // The row's context menu carries the list actions.
    }

    @Override
    public void onItemClick(ExtraListViewHolder viewHolder, int listType) {
        // Only types 7, 8 and 9 post an event; any other type does nothing.
        if (listType == 7)
            RxBus.instance.post(new EventCreateNewList(null));
        else if (listType == 8)
            RxBus.instance.post(new EventCalendarClicked());
        else if (listType == 9)
            RxBus.instance.post(new EventSettingsNeeded());
    }

    @Override
    public void onDeleteGroup(TaskListGroup group, int position) {
        // Skipped after release or while the listener has no host activity.
        if (listener != null && listener.getHostActivity() != null)
            A2DOApplication.getTodoDAO().deleteListGroup(group, true, false, false);
    }

    @Override
    public void onRenameGroup(TaskListGroup group, int position) {
        // The dialog is shown on the host activity with the group to rename.
        if (listener != null && listener.getHostActivity() != null)
            TodoDAO.showNewGroupDialog(listener.getHostActivity(), group, null, null);
    }

    @Override
    public void onManageLists(TaskListGroup group, int position) {
        // Opens a screen through the actions with no list, passing the group's position.
        if (actions != null)
            actions.onOpenScreen(null, position);
    }

    // endregion
}

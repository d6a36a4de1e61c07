/*
 * Loads list groups and lists in the background and serves them, by group, to an expandable,
 * draggable RecyclerView adapter. reload builds a fresh result and swaps it in only on success,
 * then tells the loading listener. Group and child positions index fetchedResults' parallel
 * section lists. Checkbox events from the view holders go through setChecked, which saves mode
 * flags at once. Drags only rearrange fetchedResults and retarget a list's group in memory.
 * modifiedLists collects the touched lists for the screen to read, clear or restore.
 */
package com.quadalix.seltania.v2.screens.privacy.editors.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.expandable.ExpandableDraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.ListGroupSection;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.v2.screens.privacy.editors.PrivacyListsManagerFragment;
import com.quadalix.seltania.v2.screens.privacy.editors.viewholders.IListPrivacyHolderActions;
import com.quadalix.seltania.v2.screens.privacy.editors.viewholders.PrivacyListGroupViewHolder;
import com.quadalix.seltania.v2.screens.privacy.editors.viewholders.PrivacyListViewHolder;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.SystemListUtils;

import in.workarounds.bundler.Bundler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The lists of PrivacyListsManagerFragment, by list group. A row's checkbox shows and sets the flag
 * of the screen's mode (locked, hidden, archived, left out of sync), and saves the list at once;
 * in export mode it only chooses the list. Lists changed here are kept until the screen reports
 * them. In manage mode the rows are dragged by their handles and renamed or deleted from their
 * menus.
 */
public class PrivacyListsManagerAdapter extends AbstractExpandableItemAdapter<PrivacyListGroupViewHolder, PrivacyListViewHolder>
        implements ExpandableDraggableItemAdapter<PrivacyListGroupViewHolder, PrivacyListViewHolder>,
        IListPrivacyHolderActions, PrivacyListGroupViewHolder.IListPrivacyHolderGroupActions {

    /**
     * onLoadStarted comes before the background work starts; onLoadFinished receives the same
     * runnable that was passed to reload, which may be null.
     */
    public interface IPrivacyListsLoadingListener {
        void onLoadStarted();

        void onLoadFinished(Runnable afterLoad);
    }

    private final FragmentActivity activity;
    private final IPrivacyListsLoadingListener loadingListener;
    /**
     * One of PrivacyListsManagerFragment's MODE_ constants; it decides which lists are offered and
     * which flag a checkbox shows.
     */
    private final int mode;
    /**
     * Null means no filtering. Otherwise it is trimmed and compared without regard to case.
     */
    private final String filter;
    /**
     * Empty until the first successful load, so every count is 0 before then.
     */
    private FetchedResultList<TaskList> fetchedResults = new FetchedResultList<>();
    private List<TaskList> modifiedLists = new ArrayList<>();

    public PrivacyListsManagerAdapter(FragmentActivity activity, IPrivacyListsLoadingListener loadingListener, int mode, String filter) {
        this.activity = activity;
        this.loadingListener = loadingListener;
        this.mode = mode;
        this.filter = filter;
        // Ids come from the entities' pk values, so rows keep their identity across
        // notifyDataSetChanged and drags.
        setHasStableIds(true);
    }

    private boolean isManaging() {
        return mode == PrivacyListsManagerFragment.MODE_MANAGE_LISTS;
    }

    /**
     * Only manage and hidden modes offer the built-in lists; archived lists show in archived mode
     * alone, and smart lists are neither archived, left out of sync nor exported.
     */
    private boolean isOffered(TaskList list) {
        if (list.isArchived() && mode != PrivacyListsManagerFragment.MODE_ARCHIVED_LISTS)
            return false;
        if (list.isSmartList() && (mode == PrivacyListsManagerFragment.MODE_ARCHIVED_LISTS
                || mode == PrivacyListsManagerFragment.MODE_EXCLUDED_SYNC_LISTS || mode == PrivacyListsManagerFragment.MODE_EXPORT))
            return false;
        // Example: the filter " Work " becomes "work", which matches the title "Homework" once
        // that is lowered to "homework".
        return filter == null || list.getTitle().toLowerCase().contains(filter.trim().toLowerCase());
    }

    /**
     * In export and manage modes, the checked state is membership in modifiedLists rather than a
     * stored flag.
     */
    private boolean isChecked(TaskList list) {
        switch (mode) {
            case PrivacyListsManagerFragment.MODE_PROTECTED_LISTS: return list.isSecured();
            case PrivacyListsManagerFragment.MODE_HIDDEN_LISTS: return list.isHidden();
            case PrivacyListsManagerFragment.MODE_ARCHIVED_LISTS: return list.isArchived();
            case PrivacyListsManagerFragment.MODE_EXCLUDED_SYNC_LISTS: return list.isSkipFromSync();
            default: return modifiedLists.contains(list);
        }
    }

    /**
     * A row reports its state again when it is bound, so a list that already has the state is left
     * alone.
     */
    private void setChecked(TaskList list, boolean checked) {
        // Without this check, each bind would write the list to the database again.
        if (isChecked(list) == checked)
            return;

        // Export only records the choice; nothing is saved.
        if (mode == PrivacyListsManagerFragment.MODE_EXPORT) {
            if (checked)
                modifiedLists.add(list);
            else
                modifiedLists.remove(list);
            return;
        }

        if (mode == PrivacyListsManagerFragment.MODE_PROTECTED_LISTS)
            list.setSecured(checked);
        else if (mode == PrivacyListsManagerFragment.MODE_HIDDEN_LISTS)
            list.setHidden(checked);
        else if (mode == PrivacyListsManagerFragment.MODE_ARCHIVED_LISTS)
            list.setArchived(checked);
        else if (mode == PrivacyListsManagerFragment.MODE_EXCLUDED_SYNC_LISTS)
            list.setSkipFromSync(checked);
        // The flag is saved at once, so leaving the screen without any further step keeps it.
        list.save(A2DOApplication.getTodoDAO().getEntityManager());

        // Each list is kept once. A list that is checked and then unchecked stays here, since it
        // was saved twice.
        if (!modifiedLists.contains(list))
            modifiedLists.add(list);
    }

    /**
     * afterLoad reaches nothing unless a loading listener is set, because only the listener is
     * handed it.
     */
    public void reload(Runnable afterLoad) {
        if (loadingListener != null)
            loadingListener.onLoadStarted();

        new RTAsyncTask() {
            // Built off to the side and swapped in only on success, so a failed load keeps the
            // rows already shown.
            final FetchedResultList<TaskList> results = new FetchedResultList<>();

            @Override
            protected void doInBackground() throws Throwable {
                TodoDAO dao = A2DOApplication.getTodoDAO();
                boolean withBuiltIn = isManaging() || mode == PrivacyListsManagerFragment.MODE_HIDDEN_LISTS;
                List<TaskListGroup> groups = dao.getTaskListGroups(true, false);
                // The known group ids, so a list's group can be tested without scanning the
                // groups.
                Set<String> groupIds = new HashSet<>();
                for (TaskListGroup group : groups)
                    groupIds.add(group.getId());
                List<TaskList> lists = dao.getTaskLists(withBuiltIn, true, false, true, null);

                // Sections follow the DAO's group order, and the lists in each section follow the
                // DAO's list order.
                for (TaskListGroup group : groups) {
                    FetchedSectionItems<TaskList> items = new FetchedSectionItems<>();
                    for (TaskList list : lists) {
                        // a list of no known group shows in the built-in group of its kind, as in
                        // the lists panel
                        String groupId = list.getTaskListGroupID();
                        // A list whose group id is null also falls here and gets a built-in group
                        // id.
                        if (!groupIds.contains(groupId))
                            groupId = list.isFocusList() ? SystemListUtils.focusGroupId
                                    : list.isSmartList() ? SystemListUtils.smartGroupId : SystemListUtils.listsGroupId;
                        if (groupId.equals(group.getId()) && isOffered(list))
                            items.addFetchedItem(list);
                    }

                    // Manage mode keeps empty groups, so lists can be dragged into them.
                    if (items.size() > 0 || isManaging()) {
                        // The three adds keep section i and its items at the same index, which
                        // getGroup, getList and getChildCount rely on.
                        results.getAllFetchedSections().add(new ListGroupSection(group));
                        results.getAllFetchedSectionItems().add(items);
                        results.getAllFetchedItems().addAll(items.getFetchedItems());
                    }
                }
            }

            @Override
            protected void onSuccess() {
                // Replaced in one assignment, so binding never sees a half-built result.
                fetchedResults = results;
            }

            @Override
            protected void onError(Throwable error) {
                // Only logged; the previous results stay in place.
                Log.error("PRIVACY LISTS", "Loading the lists failed: " + error);
            }

            @Override
            protected void onFinished() {
                // Redraws from whichever results are current, then passes afterLoad back to the
                // listener.
                notifyDataSetChanged();
                if (loadingListener != null)
                    loadingListener.onLoadFinished(afterLoad);
            }
        }.execute();
    }

    /**
     * Returns the live object, which drags reorder in place.
     */
    public FetchedResultList<TaskList> getFetchedResults() {
        return fetchedResults;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<TaskList> getModifiedLists() {
        return modifiedLists;
    }

    /**
     * A new list, so a list obtained earlier from getModifiedLists keeps its contents.
     */
    public void clearModifiedLists() {
        modifiedLists = new ArrayList<>();
    }

    /**
     * Keeps the given list itself; notifying redraws the export checkboxes from it.
     */
    public void setModifiedLists(ArrayList<TaskList> lists) {
        modifiedLists = lists != null ? lists : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Every section added by reload is a ListGroupSection, so the cast holds.
     */
    private TaskListGroup getGroup(int groupPosition) {
        return ((ListGroupSection) fetchedResults.getAllFetchedSections().get(groupPosition)).getListGroup();
    }

    private TaskList getList(int groupPosition, int childPosition) {
        return fetchedResults.getAllFetchedSectionItems().get(groupPosition).getFetchedItem(childPosition);
    }

    @Override
    public int getGroupCount() {
        return fetchedResults.getAllFetchedSections().size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return fetchedResults.getAllFetchedSectionItems().get(groupPosition).size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).getPk();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return getList(groupPosition, childPosition).getPk();
    }

    @Override
    public PrivacyListGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        PrivacyListGroupViewHolder holder = new PrivacyListGroupViewHolder(parent);
        holder.setActions(this);
        return holder;
    }

    @Override
    public PrivacyListViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        PrivacyListViewHolder holder = new PrivacyListViewHolder(parent);
        holder.setActions(this);
        return holder;
    }

    @Override
    public void onBindGroupViewHolder(PrivacyListGroupViewHolder holder, int groupPosition, int viewType) {
        holder.bindGroup(getGroup(groupPosition), groupPosition != 0, isManaging());
    }

    @Override
    public void onBindChildViewHolder(PrivacyListViewHolder holder, int groupPosition, int childPosition, int viewType) {
        TaskList list = getList(groupPosition, childPosition);
        holder.bindList(list, isChecked(list), "", isManaging());
    }

    /**
     * Tapping a group header never expands or collapses it.
     */
    @Override
    public boolean onCheckCanExpandOrCollapseGroup(PrivacyListGroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        return false;
    }

    @Override
    public void onListChecked(TaskList list) {
        setChecked(list, true);
    }

    @Override
    public void onListUnchecked(TaskList list) {
        setChecked(list, false);
    }

    @Override
    public void onRenameList(TaskList list) {
        // Only opens the edit screen; nothing is reloaded here.
        activity.startActivity(Bundler.listAddEditActivity().setListToEditId(list.getId()).toIntent(activity));
    }

    @Override
    public void onDeleteList(TaskList list) {
        // Reloads without an afterLoad once the DAO reports the deletion.
        A2DOApplication.getTodoDAO().deleteList(activity, list, () -> reload(null));
    }

    @Override
    public void onRenameGroup(TaskListGroup group) {
        // The dialog prefills the current title and refuses empty input. The result is trimmed,
        // saved and broadcast, and the lists are then reloaded.
        new MaterialDialog.Builder(activity)
                .title(R.string.rename)
                .input(null, group.getTitle(), false, (dialog, input) -> {
                    group.setTitle(input.toString().trim());
                    group.save(A2DOApplication.getTodoDAO().getEntityManager());
                    BroadcastManager.notifyListGroupUpdated(group);
                    reload(null);
                })
                .negativeText(R.string.cancel)
                .show();
    }

    @Override
    public void onDeleteGroup(TaskListGroup group) {
        new MaterialDialog.Builder(activity)
                .title(group.getTitle())
                .positiveText(R.string.delete)
                .negativeText(R.string.cancel)
                .onPositive((dialog, which) -> {
                    // The group's lists move to the lists group.
                    A2DOApplication.getTodoDAO().deleteListGroup(group, true, false, false);
                    // Reloads so the moved lists appear under their new group.
                    reload(null);
                })
                .show();
    }

    /**
     * x and y are relative to the row; the handle may sit inside nested layouts of it.
     */
    private static boolean isOnHandle(View row, View handle, int x, int y) {
        // A missing or hidden handle never starts a drag.
        if (handle == null || handle.getVisibility() != View.VISIBLE)
            return false;
        int left = 0;
        int top = 0;
        // Sums the offsets up to the row. Example: a handle at left 8 inside a layout at left 40
        // in the row gives left 48, so with width 24 a touch at x 50 hits.
        for (View v = handle; v != row && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
            top += v.getTop();
            // Tested before the next cast, so reaching a parent that is not a View, outside the
            // row, returns false instead of failing.
            if (!(v.getParent() instanceof View))
                return false;
        }
        // The bounds are half-open, matching the view's width and height.
        return x >= left && x < left + handle.getWidth() && y >= top && y < top + handle.getHeight();
    }

    @Override
    public boolean onCheckGroupCanStartDrag(PrivacyListGroupViewHolder holder, int groupPosition, int x, int y) {
        // Groups are dragged only in manage mode, and only from their handles.
        return isManaging() && isOnHandle(holder.itemView, holder.getDragHandle(), x, y);
    }

    @Override
    public boolean onCheckChildCanStartDrag(PrivacyListViewHolder holder, int groupPosition, int childPosition, int x, int y) {
        return isManaging() && isOnHandle(holder.itemView, holder.getDragHandle(), x, y);
    }

    @Override
    public ItemDraggableRange onGetGroupItemDraggableRange(PrivacyListGroupViewHolder holder, int groupPosition) {
        // No range is returned, so a group may be dropped at any position.
        return null;
    }

    @Override
    public ItemDraggableRange onGetChildItemDraggableRange(PrivacyListViewHolder holder, int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public void onMoveGroupItem(int fromGroupPosition, int toGroupPosition) {
        // Changes the order in memory only; nothing is saved here.
        fetchedResults.moveSection(fromGroupPosition, toGroupPosition);
    }

    /**
     * A list dropped into another group joins that group; the screen saves the new order and
     * groups when it closes.
     */
    @Override
    public void onMoveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        // Read before the move, because the positions change afterwards.
        TaskList list = getList(fromGroupPosition, fromChildPosition);
        fetchedResults.moveFetchedItem(fromGroupPosition, toGroupPosition, fromChildPosition, toChildPosition);
        // Within a group only the order changes; across groups both the id and the shown name
        // follow the new group.
        if (fromGroupPosition != toGroupPosition) {
            TaskListGroup group = getGroup(toGroupPosition);
            list.setTaskListGroupID(group.getId());
            list.setTaskListGroupName(group.getTitle());
        }
    }

    @Override
    public boolean onCheckGroupCanDrop(int draggingGroupPosition, int dropGroupPosition) {
        // Every drop is accepted.
        return true;
    }

    @Override
    public boolean onCheckChildCanDrop(int draggingGroupPosition, int draggingChildPosition, int dropGroupPosition, int dropChildPosition) {
        return true;
    }

    /**
     * Nothing happens at drag start or end, because each move is applied as it happens.
     */
    @Override
    public void onGroupDragStarted(int groupPosition) {
    }

    @Override
    public void onChildDragStarted(int groupPosition, int childPosition) {
    }

    @Override
    public void onGroupDragFinished(int fromGroupPosition, int toGroupPosition, boolean result) {
    }

    @Override
    public void onChildDragFinished(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition, boolean result) {
    }
}

/*
 * Feeds an expandable picker of task lists and, in MODE_DEFAULT and MODE_MOVE_LIST, the projects
 * under each list. A background load builds per-group sections into allResults, and filter copies
 * the matches into displayedResults. Every count, id, view-type and bind method maps adapter
 * positions onto displayedResults after skipping up to two special top groups. These are a
 * last-used group in MODE_MOVE_TASK, and a create-new group unless suppressSpecialRows is set or
 * the mode is MODE_WIDGET. Taps come back through the holder actions, update the selected list and
 * task ids, redraw, and then notify the selection listener on the main looper.
 */
package com.quadalix.seltania.v2.screens.lists.adapters;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.ListGroupSection;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.v2.screens.lists.viewholders.moveto.AbstractMoveToItemViewHolder;
import com.quadalix.seltania.v2.screens.lists.viewholders.moveto.IMoveToListViewHolderActions;
import com.quadalix.seltania.v2.screens.lists.viewholders.moveto.MoveToListGroupViewHolder;
import com.quadalix.seltania.v2.screens.lists.viewholders.moveto.MoveToListProjectViewHolder;
import com.quadalix.seltania.v2.screens.lists.viewholders.moveto.MoveToListViewHolder;
import com.quadalix.seltania.v2.utils.AppSettings;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Groups are list-group sections plus the special top groups. Children are lists and projects, and
 * each project sits right after its list within a section.
 */
public class MoveToListPickerAdapter extends AbstractExpandableItemAdapter<MoveToListGroupViewHolder, AbstractMoveToItemViewHolder> implements IMoveToListViewHolderActions {

  /**
   * Receives each pick; usedLastList is true for the last-used row and for a list just created
   * from the filter text.
   */
  public interface IMoveToListsSelectionChanged {
    void onSelectionChanged(Object selectedItem, boolean usedLastList);
  }

  /**
   * showLoading is called as loadData starts, and hideLoading once its results have been applied.
   */
  public interface IMoveToListsLoadingListener {
    void showLoading();

    void hideLoading();
  }

  /**
   * Child view types; the special top rows also use VIEW_TYPE_LIST because they bind through
   * MoveToListViewHolder.
   */
  private static final int VIEW_TYPE_LIST    = 1;
  private static final int VIEW_TYPE_PROJECT = 2;

  /**
   * The mode decides which lists are shown, whether projects follow them, and which top rows
   * exist.
   */
  public static final int MODE_DEFAULT   = 0;
  public static final int MODE_MOVE_LIST = 1;
  public static final int MODE_MOVE_TASK = 2;
  public static final int MODE_WIDGET    = 3;

  /**
   * Negative ids for rows with no backing entity; all other group and child ids come from entity
   * pks.
   */
  private static final long STABLE_ID_LAST_USED      = -1L;
  private static final long STABLE_ID_ROOT_HEADER    = -2L;
  private static final long STABLE_ID_NO_LIST_HEADER = -3L;
  private static final long STABLE_ID_SECTION_HEADER = -4L;

  /**
   * Everything loaded, the recently used section included; applyResults is the only place that
   * replaces it.
   */
  private       FetchedResultList<Object> allResults          = new FetchedResultList<Object>();
  /**
   * What the adapter shows. Only filter fills it, so until filter has run once only the top rows
   * appear.
   */
  private       FetchedResultList<Object> displayedResults    = new FetchedResultList<Object>();
  private       String                    filterText;
  /**
   * Hides the create-new group. filter resets it to false, then sets it for empty text, for a
   * title exactly equal to the text, and always in MODE_WIDGET.
   */
  private       boolean                   suppressSpecialRows = false;
  private final Context                   context;
  /**
   * Adapter position of the last bound highlighted row; it is read only by the selection log.
   */
  private       int                       lastPosition        = -1;
  private       IMoveToListsSelectionChanged selectionChangedListener;
  /**
   * Id of a task dropped from the project rows; null or empty drops none.
   */
  private final String                       excludedTaskId;
  /**
   * Drive highlighting: an empty list id highlights the last-used row, and a non-empty task id
   * means a project is selected rather than a list.
   */
  private               String                     selectedListId;
  private               String                     selectedTaskId;
  private final         int                        pickerMode;
  private IMoveToListsLoadingListener loadingListener;
  /**
   * True from loadData until applyResults; while it is set, group and child counts are zero.
   */
  private boolean                     loading;
  /**
   * Handler on the main looper, used to defer listener calls out of selectItem.
   */
  private android.os.Handler handler;

  public MoveToListPickerAdapter(Context context,
                                 IMoveToListsLoadingListener loadingListener,
                                 IMoveToListsSelectionChanged childClickListener,
                                 String excludedTaskId,
                                 String selectedListId,
                                 String selectedTaskId,
                                 int pickerMode) {
    super();
    this.context          = context;

    setHasStableIds(true);
    handler               = new android.os.Handler(Looper.getMainLooper());
    selectionChangedListener = childClickListener;
    this.loadingListener  = loadingListener;
    this.excludedTaskId   = excludedTaskId;
    this.selectedListId   = selectedListId;
    this.selectedTaskId   = selectedTaskId;
    this.pickerMode       = pickerMode;

    // Loading starts inside the constructor, so showLoading is called before the constructor
    // returns.
    loadData();
  }

  private void loadData() {
    Log.debug("MOVE LIST", "Loading Data");
    // Set before showLoading so any redraw during the load sees zero groups.
    this.loading = true;

    if (loadingListener != null) loadingListener.showLoading();

    // Queries run in doInBackground, and the outcome is handed back through onSuccess, onCancelled
    // or onError.
    new RTAsyncTask() {
      FetchedResultList<Object> results = null;

      @Override
      protected void doInBackground() throws Throwable {
        results = new FetchedResultList<Object>();

        List<TaskListGroup> listGroups = A2DOApplication.getTodoDAO().getTaskListGroups(true, false);
        List<TaskList> lists = A2DOApplication.getTodoDAO().getTaskLists(true, false, true, true, "2DoCalGroupAnyList");

        // Visible lists that carry a last used date; these are the candidates for the recently
        // used section.
        List<TaskList> recentLists = new ArrayList<TaskList>();
        int visibleListCount = 0;

        for (TaskListGroup listGroup : listGroups) {
          List<TaskList> listGroupLists = A2DOApplication.getTodoDAO().getListsInGroup(listGroup.getId(), listGroups);
          // Sections and section items must line up by index. The section is added now and removed
          // below if no list in the group passed the mode checks.
          ListGroupSection newListSection = new ListGroupSection(listGroup);

          results.getAllFetchedSections().add(newListSection);
          FetchedSectionItems<Object> listItems = new FetchedSectionItems<>();

          for (TaskList list : listGroupLists) {
            boolean displayList;
            if (pickerMode == MODE_WIDGET) {
              // Only display lists that are not DONE lists, are visible and not archived, and not locked unless widget access is allowed.
              displayList = !SystemListUtils.isDoneList(list) && !list.isHidden() && !list.isArchived() && (!AuthManager.shouldLockList(list) || AppSettings.getBooleanSetting(context, R.string.pref_widget_access));
            } else {
              // Outside widget mode, smart, all, scheduled, archived and hidden lists are left
              // out. System lists are kept only in MODE_MOVE_LIST.
              displayList = !list.isSmartList() && !SystemListUtils.isAllList(list) && !SystemListUtils.isScheduledList(list) && !list.isArchived() && !list.isHidden() && (pickerMode == MODE_MOVE_LIST || !SystemListUtils.isSystemList(list));
            }
            if (displayList) {
              results.getAllFetchedItems().add(list);
              listItems.addFetchedItem(list);
              visibleListCount++;
              if (!TimeUtils.isUnset(list.getLastUsedDate()))
                recentLists.add(list);

              // Projects go right after their list, which filter relies on to pair a matching
              // project with its list. Only non-system lists get them, and only outside task and
              // widget modes.
              if (!SystemListUtils.isSystemList(list) && pickerMode != MODE_MOVE_TASK && pickerMode != MODE_WIDGET) {
                List<Task> listTasks = projectsInList(list);
                List<Task> filteredTasks = new ArrayList<>();
                // Example: projects A, B and C with B's id excluded give A and C.
                if (!TextUtils.isEmpty(excludedTaskId)) {
                  for (Task task : listTasks) {
                    if (task.getId().equals(excludedTaskId)) continue;

                    filteredTasks.add(task);
                  }
                  listTasks = filteredTasks;
                }
                results.getAllFetchedItems().addAll(listTasks);
                listItems.addFetchedItems(listTasks);
              }
            }
          }
          if (listItems.size() == 0) {
            results.getAllFetchedSections().remove(newListSection);
          } else
            results.getAllFetchedSectionItems().add(listItems);
        }

        // Needs at least five visible lists and at least one with a last used date, and never
        // appears in widget or task mode.
        if ((visibleListCount >= 5) && (recentLists.size() != 0) && (pickerMode != MODE_WIDGET) && (pickerMode != MODE_MOVE_TASK)) {
          TaskListGroup rlGroup = new TaskListGroup();
          rlGroup.setTemporary(true);
          rlGroup.setTitle(context.getString(R.string.recently_used));
          ListGroupSection rlSection = new ListGroupSection(rlGroup);
          // Inserted at index 0 of both sections and section items so the two stay aligned; filter
          // expects this section at index 0.
          results.getAllFetchedSections().add(0, rlSection);
          if (recentLists.size() > 1) {
            Collections.sort(recentLists, new Comparator<TaskList>() {
              @Override
              public int compare(TaskList lhs, TaskList rhs) {
                // Newest first: dates 10, 40, 20 and 30 sort to 40, 30, 20, 10, and the cap below
                // keeps 40, 30 and 20.
                return (lhs.getLastUsedDate() > rhs.getLastUsedDate()) ? -1 : ((lhs.getLastUsedDate() < rhs.getLastUsedDate()) ? 1 : 0);
              }
            });
          }
          if(recentLists.size() > 3)
            recentLists = recentLists.subList(0, 3);

          results.getAllFetchedSectionItems().add(0, new FetchedSectionItems(recentLists));
          results.getAllFetchedItems().add(0, recentLists);
        }
        Log.verbose("MOVE TO", "Finished loading");
      }

      // Cancel and error both apply an empty result, so loading still ends and the listener still
      // gets hideLoading.
      @Override
      protected void onCancelled() {
        applyResults(new FetchedResultList<>());
      }

      @Override
      protected void onSuccess() {
        applyResults(results);
      }

      @Override
      protected void onError(Throwable t) {
        applyResults(new FetchedResultList<>());
      }

      @Override
      protected void onFinished() {
      }

      // loading is cleared before filter runs, so its notifyDataSetChanged sees real counts; a
      // filter set earlier is re-applied to the new data.
      void applyResults(FetchedResultList<Object> newResults) {
        // A null result keeps the previous data.
        if (newResults != null)
          allResults.replaceWith(newResults);
        loading = false;
        if (filterText != null) {
          filter(filterText);
        }
        if (loadingListener != null) loadingListener.hideLoading();
      }
    }.execute();

  }

  @Override
  public long getGroupId(int position) {
    // Rows above the list groups: the last used row (task mode) and the create new list row.
    int topItems = 0;
    // Position 0 is the last-used group in task mode even while the special rows are suppressed.
    if (pickerMode == MODE_MOVE_TASK) {
      if (position == 0) return STABLE_ID_LAST_USED;
      topItems += (suppressSpecialRows ? 0 : 1);
    }
    if (!suppressSpecialRows && pickerMode != MODE_WIDGET && position == topItems) return STABLE_ID_NO_LIST_HEADER;
    int actualIndex = position;

    // Example: MODE_MOVE_TASK with both top groups maps position 3 to section 3 - (1 + 1) = 1.
    // MODE_DEFAULT with the create group maps position 2 to 1, and MODE_WIDGET maps positions
    // directly.
    if ((!suppressSpecialRows && pickerMode != MODE_WIDGET) || pickerMode == MODE_MOVE_TASK)
      actualIndex = position - (topItems + 1);

    ListGroupSection section = (ListGroupSection) displayedResults.getAllFetchedSections().get(actualIndex);

    // A section group's id is its list group's pk.
    return section.getListGroup().getPk();
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Same position mapping as getGroupId; each special group has exactly one child with a fixed
    // negative id.
    int topItems = 0;
    if (pickerMode == MODE_MOVE_TASK) {
      if (groupPosition == 0 && childPosition == 0) return STABLE_ID_ROOT_HEADER;
      topItems += (suppressSpecialRows ? 0 : 1);
    }

    if (!suppressSpecialRows && pickerMode != MODE_WIDGET && groupPosition == topItems && childPosition == 0)
      return STABLE_ID_SECTION_HEADER;

    int actualGroup = groupPosition;

    if ((!suppressSpecialRows && pickerMode != MODE_WIDGET) || pickerMode == MODE_MOVE_TASK)
      actualGroup = groupPosition - (topItems + 1);

    List<FetchedSectionItems<Object>> allSectionItems = displayedResults.getAllFetchedSectionItems();
    FetchedSectionItems<Object> sectionItems = allSectionItems.get(actualGroup);

    // Each child is either a list or a project, so its id is that entity's pk.
    Object item = sectionItems.getFetchedItem(childPosition);
    if (item instanceof TaskList) {
      return ((TaskList) item).getPk();
    } else {
      return ((Task) item).getPk();
    }
  }

  @Override
  public int getGroupCount() {
    // Zero while loading hides every row, the top rows included.
    if (this.loading) return 0;

    // Example: MODE_MOVE_TASK with the create group and 4 sections gives 1 + 1 + 4 = 6 groups.
    int topItems = (pickerMode == MODE_MOVE_TASK ? 1 : 0);
    topItems += ((suppressSpecialRows || pickerMode == MODE_WIDGET) ? 0 : 1);
    return topItems + displayedResults.getAllFetchedSections().size();
  }

  @Override
  public void onBindGroupViewHolder(MoveToListGroupViewHolder groupViewHolder, int groupPosition, int viewType) {
    // Same mapping written another way: special groups get a negative actualPosition and bind with
    // a null group. The second flag is false only for the first group, and the third is true at
    // index topItems, which is the create-new group whenever that group is shown.
    int topItems = (((pickerMode == MODE_MOVE_TASK) && !suppressSpecialRows) ? 1 : 0);
    int actualPosition = ((suppressSpecialRows || pickerMode == MODE_WIDGET) && pickerMode != MODE_MOVE_TASK ? groupPosition : groupPosition - (topItems + 1));
    groupViewHolder.bindGroup(actualPosition >= 0 ? ((ListGroupSection) displayedResults.getAllFetchedSections().get(actualPosition)).getListGroup() : null,
                              groupPosition != 0, groupPosition == topItems);
  }

  @Override
  public MoveToListGroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
    return new MoveToListGroupViewHolder(parent);
  }

  /**
   * A list matches on a case-insensitive title substring. A matching project also brings in its
   * preceding list, once. Empty text, or a title equal to the text, hides the create-new group.
   */
  public void filter(@NonNull String text) {
    this.filterText = text.trim();
    Log.debug("MOVE TO", "Filter: " + filterText);
    suppressSpecialRows = false;
    FetchedResultList<Object> newResults = new FetchedResultList<Object>();
    // idx follows the section index in allResults, which lines up with its section items because
    // loadData builds them together.
    int idx = 0;
    if (!TextUtils.isEmpty(filterText)) {
      String lowerName = filterText.toLowerCase();
      for (FetchedSectionItems<Object> items : allResults.getAllFetchedSectionItems()) {

        FetchedSectionItems<Object> newItems = new FetchedSectionItems<Object>();
        TaskList lastList = null;
        boolean added = false;

        for (Object item : items.getFetchedItems()) {

          boolean listFound = (item instanceof TaskList);
          // Remembers the latest list seen so a matching project can pull it in.
          if (listFound) lastList = ((TaskList) item);

          boolean match = (listFound && (((TaskList) item).getTitle().toLowerCase().contains(lowerName)));
          if (match) {
            if (((TaskList) item).getTitle().toLowerCase().compareTo(lowerName) == 0) suppressSpecialRows = true;
          }

          if (!match && (item instanceof Task)) {
            match = ((Task) item).getTitle().toLowerCase().contains(lowerName);
            if (match) {
              if (((Task) item).getTitle().toLowerCase().compareTo(lowerName) == 0) suppressSpecialRows = true;
            }
          }

          if (match) {
            // Example: for the text home with items Errands and its project Home repair, Errands
            // is added before the project. A second matching project under Errands skips this
            // because lastList was cleared.
            if ((item instanceof Task) && (lastList != null) && !newItems.contains(lastList)) {
              newResults.getAllFetchedItems().add(lastList);
              newItems.addFetchedItem(lastList);
              lastList = null;
            }
            added = true;
            newResults.getAllFetchedItems().add(item);
            newItems.addFetchedItem(item);
          }
        }

        if (added) {
          ListGroupSection section = (ListGroupSection) allResults.getAllFetchedSections().get(idx);
          // Section 0 counts as recently used when its title equals that string, ignoring case; it
          // is left out of filtered results.
          if (!((idx == 0) && (section.getSectionTitle().toLowerCase().equals(context.getString(R.string.recently_used).toLowerCase())))) {
            newResults.getAllFetchedSections().add(section);
            newResults.getAllFetchedSectionItems().add(newItems);
          }
        }
        idx++;
      }
    } else {
      // Empty text shows all loaded data, the recently used section included, with the create-new
      // group hidden.
      suppressSpecialRows = true;
      newResults = allResults;
    }

    if (pickerMode == MODE_WIDGET) {
      suppressSpecialRows = true;
    }

    displayedResults.replaceWith(newResults);

    // Full refresh because group counts and every position may shift.
    notifyDataSetChanged();
  }

  @Override
  public int getChildCount(int groupPosition) {
    if (this.loading) return 0;

    int topItems = 0;
    if (pickerMode == MODE_MOVE_TASK) {
      // The last-used group always has exactly one child.
      if (groupPosition == 0) return 1;
      topItems += (suppressSpecialRows ? 0 : 1);
    }

    if ((!suppressSpecialRows && pickerMode != MODE_WIDGET) && groupPosition == topItems) {
      // The create-new group has a single child row.
      return 1;
    }

    // A position past the last section returns 0 rather than throwing.
    int actualPosition = ((suppressSpecialRows || pickerMode == MODE_WIDGET) && (pickerMode != MODE_MOVE_TASK) ? groupPosition : groupPosition - (topItems + 1));
    if (actualPosition < displayedResults.getAllFetchedSectionItems().size()) {
      return displayedResults.getAllFetchedSectionItems().get(actualPosition).getFetchedItems().size();
    }

    return 0;
  }

  @Override
  public int getChildItemViewType(int groupPosition, int childPosition) {
    int topItems = 0;
    if (pickerMode == MODE_MOVE_TASK) {
      if ((groupPosition == 0) && (childPosition == 0))
        return VIEW_TYPE_LIST;
      topItems += (suppressSpecialRows ? 0 : 1);
    }

    // The special rows bind through the list holder, so they take VIEW_TYPE_LIST.
    if (!suppressSpecialRows && pickerMode != MODE_WIDGET && groupPosition == topItems && childPosition == 0)
      return VIEW_TYPE_LIST;

    int actualGroup = groupPosition;

    if ((!suppressSpecialRows && pickerMode != MODE_WIDGET) || (pickerMode == MODE_MOVE_TASK))
      actualGroup = groupPosition - (topItems + 1);

    FetchedSectionItems<Object> sectionItems = displayedResults.getAllFetchedSectionItems().get(actualGroup);
    Object item = sectionItems.getFetchedItem(childPosition);
    return (item instanceof TaskList) ? VIEW_TYPE_LIST : VIEW_TYPE_PROJECT;
  }

  @Override
  public boolean onCheckCanExpandOrCollapseGroup(MoveToListGroupViewHolder moveToListGroupViewHolder, int groupPosition, int x, int y, boolean expandGroup) {
    // Expanding is allowed and collapsing is refused, so an expanded group stays open.
    if (expandGroup) return true;
    return false;
  }

  @Override
  public AbstractMoveToItemViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
    // Any type other than VIEW_TYPE_LIST gets a project holder.
    if (viewType == VIEW_TYPE_LIST) {
      return new MoveToListViewHolder(parent);
    } else {
      return new MoveToListProjectViewHolder(parent);
    }
  }

  @Override
  public void onBindChildViewHolder(AbstractMoveToItemViewHolder childViewHolder, int groupPosition, int childPosition, int viewType) {
    // Set on every bind so recycled holders also report to this adapter.
    childViewHolder.setActions(this);

    int topItems = 0;
    if (pickerMode == MODE_MOVE_TASK) {
      // The last-used row is highlighted when no list id is selected.
      if ((groupPosition == 0) && (childPosition == 0)) {
        ((MoveToListViewHolder) childViewHolder).bindList(null, TextUtils.isEmpty(selectedListId), filterText == null ? "" : filterText, true, pickerMode);
        return;
      }
      topItems += (suppressSpecialRows ? 0 : 1);
    }

    // The create-new row binds with no list and is never highlighted; the filter text is passed
    // along.
    if (!suppressSpecialRows && pickerMode != MODE_WIDGET && groupPosition == topItems && childPosition == 0) {
      ((MoveToListViewHolder) childViewHolder).bindList(null, false, filterText == null ? "" : filterText, false, pickerMode);
      return;
    }

    int actualGroup = groupPosition;

    if ((!suppressSpecialRows && pickerMode != MODE_WIDGET) || (pickerMode == MODE_MOVE_TASK))
      actualGroup = groupPosition - (topItems + 1);

    FetchedSectionItems<Object> sectionItems = displayedResults.getAllFetchedSectionItems().get(actualGroup);
    Object item = sectionItems.getFetchedItem(childPosition);
    boolean isLast;
    if (item instanceof TaskList) {
      TaskList list = (TaskList) item;
      // A list is highlighted only when it is selected and no project is. Picking a project in
      // list L highlights the project, not L.
      isLast = list.getId().equals(selectedListId) && TextUtils.isEmpty(selectedTaskId);
      // Rows in the temporary section at index 0 are never highlighted, so a selected list shows
      // as selected only in its own group.
      if (isLast && (actualGroup == 0) && (((ListGroupSection) displayedResults.getAllFetchedSections().get(actualGroup)).getListGroup().isTemporary())) {
        isLast = false;
      }
      ((MoveToListViewHolder) childViewHolder).bindList(list, isLast, filterText == null ? "" : filterText, false, pickerMode);
    } else {
      Task task = (Task) item;
      isLast = task.getId().equals(selectedTaskId);
      if (isLast && (actualGroup == 0) && (((ListGroupSection) displayedResults.getAllFetchedSections().get(actualGroup)).getListGroup().isTemporary())) {
        isLast = false;
      }
      ((MoveToListProjectViewHolder) childViewHolder).bindProject(task, isLast, filterText == null ? "" : filterText, pickerMode);
    }

    // Records where the highlighted row sits, for the selection log.
    if (isLast) {
      lastPosition = childViewHolder.getAdapterPosition();
    }
  }

  @Override
  public void onItemSelected(Object item, int position) {
    Log.debug("MOVE LIST", "Selected list / project Position: " + position + ", Last: " + lastPosition);
    selectItem(item, false, position);
  }

  @Override
  public void onLastListSelected() {
    Log.debug("MOVE LIST", "Last used list");
    // Clears the stored last used list before selecting nothing, so the listener gets a null item
    // with usedLastList true.
    A2DOApplication.getSettings().setLastUsedListUid("");
    selectItem(null, true, -1);
  }

  private void selectItem(final Object item, final boolean usedLastList, int position) {
    // A list clears the task id, a project selects its own list as well, and null clears both.
    if (item != null) {
      if (item instanceof TaskList) {
        selectedListId = ((TaskList) item).getId();
        selectedTaskId = "";
      } else {
        selectedListId = ((Task) item).getTaskListID();
        selectedTaskId = ((Task) item).getId();
      }
    } else {
      selectedListId = "";
      selectedTaskId = "";
    }
    // Redraws first so the highlight moves. The listener call is then posted to the main looper,
    // so it runs after this call returns.
    notifyDataSetChanged();
    handler.post(new Runnable() {
      @Override
      public void run() {
        if (selectionChangedListener != null) {
          selectionChangedListener.onSelectionChanged(item, usedLastList);
        }
      }
    });
  }

  @Override
  public void onCreateNewSelected() {
    // Does nothing without filter text. When the create-new group is hidden, or in widget mode, it
    // only re-applies the filter.
    if (!TextUtils.isEmpty(filterText)) {
      if (suppressSpecialRows || (pickerMode == MODE_WIDGET)) {
        filter(filterText);
      } else {
        // Otherwise a list is created from the filter text, with a title from getSimilarListTitle
        // and a random color. It is saved, announced through BroadcastManager and selected with
        // usedLastList true.
        TaskList newList = new TaskList(true);
        newList.setTitle(A2DOApplication.getTodoDAO().getSimilarListTitle(filterText.trim(), null));
        newList.setRandomNewColor(context);
        newList.save(A2DOApplication.getTodoDAO().getEntityManager());
        if (pickerMode == MODE_MOVE_TASK) {
          // In task mode the new list also becomes the stored last used list.
          A2DOApplication.getSettings().setLastUsedListUid(newList.getId());
        }

        BroadcastManager.notifyListAdded(newList);

        selectItem(newList, true, -1);
      }
    }
  }

  public void setLoadingListener(IMoveToListsLoadingListener loadingListener) {
    // applyResults reads this field when it runs, so a load already in progress reports
    // hideLoading to the new listener.
    this.loadingListener = loadingListener;
  }

  /**
   * The projects and checklists of a list, which tasks can be moved under.
   */
  private static List<Task> projectsInList(TaskList list) {
    List<Task> projects = new ArrayList<>();
    for (Task task : A2DOApplication.getTodoDAO().getTasks(list, false))
      if (task.getTaskType() != 0 && !task.isSubTask())
        projects.add(task);
    return projects;
  }
}

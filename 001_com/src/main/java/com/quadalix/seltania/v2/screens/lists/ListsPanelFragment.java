/*
 * Hosts the side panel's expandable list of task lists and list groups in a RecyclerView, which
 * setupRecyclerViews builds from onViewCreated and onDestroyView tears down again. All data
 * refreshes go through the adapter. While the panel is hidden, requestReload only sets
 * reloadPending, and setPanelHidden(false) later replays it on the main handler. Bus events arrive
 * on the main thread and turn into adapter reloads, tag-filtered row refreshes or list selections.
 * Layout and expansion state go into a Bundle, while the top row and its offset go to settings and
 * are scrolled back after the first non-empty layout. Row actions from the view holders open
 * dialogs, start activities or call the DAO.
 */
package com.quadalix.seltania.v2.screens.lists;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.view.ScrollingView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.IRestorableState;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.entity.TaskListGroup;
import com.quadalix.seltania.model.types.ListRefreshReason;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.list.AbstractEventListType;
import com.quadalix.seltania.svc.broadcastevents.list.EventListAdded;
import com.quadalix.seltania.svc.broadcastevents.listgroup.AbstractEventListGroupType;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventListSelected;
import com.quadalix.seltania.svc.broadcastevents.uievents.lists.EventListsSetupFirstTime;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventAppUnlocked;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventListUnlocked;
import com.quadalix.seltania.v2.components.recyclerview.BottomPaddingDecorator;
import com.quadalix.seltania.v2.components.recyclerview.StoppableLinearLayoutManager;
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;
import com.quadalix.seltania.v2.screens.lists.adapters.ListsRecyclerAdapter;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.AbstractListViewHolder;
import com.quadalix.seltania.v2.screens.lists.viewholders.listpanel.IListViewHolderActions;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import hugo.weaving.DebugLog;

import in.workarounds.bundler.Bundler;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as the adapter's listener and as the sink for view holder actions. Most view-related fields
 * are null between onDestroyView and the next onViewCreated, so the public entry points check
 * listsAdapter or recyclerView before using them.
 */
public class ListsPanelFragment extends DialogFragment implements
IRestorableState,
MainSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider,
RecyclerViewExpandableItemManager.OnGroupCollapseListener,
RecyclerViewExpandableItemManager.OnGroupExpandListener,
ListsRecyclerAdapter.ListsRecyclerAdapterListener,
IListViewHolderActions
{
    /**
     * Read in onCreateView and passed negated to the adapter constructor in setupRecyclerViews, so
     * it has to be set before the recycler setup runs.
     */
    private boolean isTablet;
    View rootView;
    RecyclerView recyclerView;

    private StoppableLinearLayoutManager layoutManager;
    private ListsRecyclerAdapter listsAdapter;
    /**
     * The adapter the expandable item manager builds around listsAdapter. It is what the
     * RecyclerView holds, while this class sends change notifications to listsAdapter directly.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewExpandableItemManager expandableItemManager;
    private BottomPaddingDecorator bottomPaddingDecorator;
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Created in setupRecyclerViews and bound to the main looper. It defers reloads, scroll
     * restores and filtering so they run after the current call or layout pass.
     */
    private Handler mainHandler;
    /**
     * Set by requestReload while the panel is hidden and cleared first thing in
     * applyPendingReload. The global-layout listener in scheduleRestoreOnLayout also waits while
     * it is true.
     */
    private boolean reloadPending;
    private boolean panelHidden;
    /**
     * A reused buffer for getLocationOnScreen, allocated on the first highlight only.
     */
    private int[] screenLocation;

    /**
     * A snapshot of whether the selected list needed unlocking at the last reload or unlock event.
     * refreshLockState redraws the rows only when the current requirement differs from this value.
     */
    private boolean listLocked;
    /**
     * Kept in fields so that an adapter created later in setupRecyclerViews still receives a
     * selection requested before the view existed.
     */
    private int pendingGroupPosition;
    private int pendingChildPosition;
    /**
     * The bundle captured in onDestroyView. getRestorableState returns it as long as layoutManager
     * is null.
     */
    private Bundle savedState;

    /**
     * Created in onViewCreated and disposed in onDestroyView, so bus handlers only run while the
     * adapter and views exist.
     */
    private CompositeDisposable disposables;
    private volatile boolean unusedFlag = false;
    /**
     * A value of -1 means no pending scroll. A value of zero or more is scrolled to once in
     * restoreGroupExpansions and then reset to -1.
     */
    private int pendingScrollPosition = -1;

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Acts only when the value changes. When the panel becomes visible with a reload pending, the
     * reload is posted rather than run inline. Example: requestReload while hidden sets
     * reloadPending, and a later setPanelHidden(false) posts applyPendingReload.
     */
    public void setPanelHidden(boolean panelHidden) {
        if (this.panelHidden != panelHidden) {
            this.panelHidden = panelHidden;
            if (!this.panelHidden && reloadPending)
                mainHandler.post(this::applyPendingReload);
        }
    }

    /**
     * If the selected list is secured and locking is enabled, the list is relocked first. The rows
     * are then redrawn only if the lock requirement now differs from listLocked. Exceptions from
     * the notification are printed and swallowed.
     */
    public void refreshLockState() {
        TaskList currentDisplayedList = listsAdapter.getSelectedList();

        if ((listsAdapter != null) && (currentDisplayedList != null) && (currentDisplayedList.isSecured()) && (AuthManager.isLockEnabled()))
        {
            AuthManager.INSTANCE.relockList(listsAdapter.getSelectedList());
        }

        // Example: listLocked is false because the list was unlocked at the last reload, and the
        // relock above makes requiresUnlock true, so the values differ and every row rebinds.
        // listLocked itself is not updated here; it changes on the next reload or unlock event.
        if ((listsAdapter != null) && (currentDisplayedList != null) && (listLocked != AuthManager.INSTANCE.requiresUnlock(currentDisplayedList))) {
            try {
                listsAdapter.notifyDataSetChanged();
            } catch (Exception e) {e.printStackTrace();}
        }
    }

    /**
     * The app went to the background: secured lists lock again.
     */
    public void onAppClosed() {
        if (listsAdapter != null)
            refreshLockState();
    }

    /**
     * The day changed: rows draw again (the Today tab shows the day of month).
     */
    public void refreshDates() {
        refreshRowHolders();
    }

    /**
     * The part of the panel shown while it is closed, and its full width, for the rows' swipe
     * layout.
     */
    public void setPanelWidths(int partialWidth, int fullWidth) {
        if (listsAdapter != null) {
            listsAdapter.setPanelSize(partialWidth, fullWidth);
            listsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the opening transition refreshes the rows; closing does nothing.
     */
    public void setSliderOpen(boolean sliderOpen) {
        if (sliderOpen)
            refreshRowHolders();
    }

    /**
     * The centre panel moved by dx (of at most maxDx): rows show their titles and counters as the
     * panel opens.
     */
    public void onSliderMoved(View slidingView, int dx, int maxDx) {
        if (listsAdapter == null || recyclerView == null)
            return;

        // dx is signed by direction, so its magnitude is used. In right-to-left layouts the
        // location is measured from the other edge. Example: maxDx 300 and dx -100 give opened 100
        // and a location of 200 in RTL, or 100 otherwise.
        int opened = Math.abs(dx);
        int[] location = new int[]{ViewUtils.isRtl(recyclerView) ? maxDx - opened : opened};
        // The adapter keeps the position so that rows bound later match the attached ones updated
        // in the loop below. Holders that are not AbstractListViewHolder are skipped.
        listsAdapter.setSwipePosition(opened, location);

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (holder instanceof AbstractListViewHolder)
                ((AbstractListViewHolder) holder).applySwipePosition(opened, opened, location, 0);
        }
    }

    /**
     * Refreshes only the rows tagged "anycal", through filterByTags.
     */
    public void showAnyCalendarLists() {
        filterByTags(Collections.singletonList("anycal"));
    }

    @Override
    public ScrollingView getChildScrollViewToAdjust() {
        return recyclerView;
    }

    /**
     * Once onDestroyView has stored a bundle in savedState, that same bundle is returned while the
     * view stays destroyed. Otherwise the layout manager and expansion state go into the bundle. Scroll
     * position goes to preferences instead.
     */
    @Override
    public Bundle getRestorableState(boolean includeScrollPositions) {
        if ((savedState != null) && (layoutManager == null))
            return savedState;

        Bundle state = new Bundle();

        if (layoutManager != null) {
            state.putParcelable("LISTS_RECYCLER_VIEW", layoutManager.onSaveInstanceState());

            if (includeScrollPositions) {
                // Example: first visible row 4, its view top at 10px, and recycler top padding
                // 16px give an offset of -6, so restoring scrolls row 4 to 6px above the padding
                // edge.
                int topRow = layoutManager.findFirstVisibleItemPosition();
                int topOffset = 0;

                // With no visible row, for example an empty list, NO_POSITION is stored with
                // offset 0, and restoreScrollPosition then skips the scroll.
                if (topRow != RecyclerView.NO_POSITION) {
                    View topView = recyclerView.getChildAt(0);
                    if (topView != null) {
                        topOffset = topView.getTop() - recyclerView.getPaddingTop();
                    }
                } else topRow = RecyclerView.NO_POSITION;

                A2DOApplication.getSettings().setLastListsListPosition(topRow);
                A2DOApplication.getSettings().setLastListsListOffset(topOffset);
            }
        }

        if (expandableItemManager != null) {
            state.putParcelable("LIST_EXPANDABLE_MANAGER", expandableItemManager.getSavedState());
        }

        return state;
    }

    /**
     * The positions are stored before they are forwarded, so they survive a destroyed view and
     * reach the next adapter.
     */
    public void setSelectionPending(int groupPosition, int childPosition){
        pendingChildPosition = childPosition;
        pendingGroupPosition = groupPosition;

        if (listsAdapter != null) {
            listsAdapter.setSelectionPositions(pendingGroupPosition, pendingChildPosition);
        }
    }

    @Override
    @DebugLog
    public void scheduleRestoreOnLayout() {
        // The listener stays registered across layouts until one happens while the adapter exists
        // and no reload is running or pending. It then removes itself and posts the expansion
        // restore and row refresh, so they run outside the layout pass. Nothing is scheduled while
        // recyclerView is null.
        if (recyclerView != null) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if ((listsAdapter != null) && (!listsAdapter.isReloading()) && (!reloadPending)) {
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                restoreGroupExpansions();
                                refreshRowHolders();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Clears the pending flag before anything else. Around the full data change, any fling is
     * stopped and layout manager scrolling is switched off, so the list does not move while rows
     * are replaced. It then arms the one-time scroll restore. If the view is gone, only the flag
     * is cleared.
     */
    private synchronized void applyPendingReload() {
        reloadPending = false;

        if (recyclerView != null) {
            recyclerView.stopScroll();
            layoutManager.setScrollEnabled(false);

            Log.debug("ListsPanel", "Notifying dataset changed");
            try { listsAdapter.notifyDataSetChanged(); } catch (Exception e) {e.printStackTrace();}

            restoreScrollPosition();
            layoutManager.setScrollEnabled(true);
        }
    }

    /**
     * restoreScrollPosition arms its listener only once per fragment instance; later reloads do
     * not scroll back to the saved row. The flag is not reset in onDestroyView.
     */
    private boolean firstLayoutPending = true;
    private void restoreScrollPosition() {
        if (firstLayoutPending) {
            firstLayoutPending = false;

            recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // All-zero bounds mean the view has no size yet, so the listener stays
                    // registered for the next layout.
                    if ((left == 0) && (top == 0) && (right == 0) && (bottom == 0)) return;

                    // If the adapter is null the listener also stays registered. Otherwise it
                    // removes itself so the restore happens only once.
                    if (listsAdapter != null) {
                        recyclerView.removeOnLayoutChangeListener(this);

                        // Posted so the scroll happens after the current layout pass. It reads the
                        // row and offset that getRestorableState(true) wrote to settings, and any
                        // exception from the scroll is ignored.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                int topRow = A2DOApplication.getSettings().getLastListsListPosition();
                                int topOffset = A2DOApplication.getSettings().getLastListsListOffset();

                                if ((layoutManager != null) && (topRow != RecyclerView.NO_POSITION))
                                    try {
                                        layoutManager.scrollToPositionWithOffset(topRow, topOffset);
                                    } catch (Exception e) {}

                            }
                        });

                    }
                }
            });
        }
    }

    private void scrollToGroup(int groupPosition) {
        // The margin is 16dp converted to pixels and used both above and below. Example: density
        // 2.0 gives 32px.
        int childItemHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.v2_tagsrow_height);
        int margin = (int) (getActivity().getResources().getDisplayMetrics().density * 16.0f);
        expandableItemManager.scrollToGroup(groupPosition, childItemHeight, margin, margin);
    }

    /**
     * Stops any scroll, then sets each group's expansion in the item manager and applies a pending
     * scroll position once. Does nothing until the adapter and layout manager exist.
     */
    @DebugLog
    public void restoreGroupExpansions() {
        if ((listsAdapter != null) && (layoutManager != null)) {
            if (recyclerView != null) {
                recyclerView.stopScroll();
            }

            Log.debug("ListPanelFragment", "restore group expansions");
            for (int i = 0; i < listsAdapter.getGroupCount(); i++) {
                TaskListGroup group = listsAdapter.getListGroup(i);

                // The adapter's expansion state is applied first.
                if (listsAdapter.isGroupExpanded(i)) {
                    expandableItemManager.expandGroup(i);
                } else {
                    expandableItemManager.collapseGroup(i);
                }

                // The group entity's stored collapsed flag is applied second, so it decides the
                // final state when the two disagree. These calls are not from the user, so
                // onGroupExpand and onGroupCollapse do not save anything back.
                if (!group.isCollapsed()) {
                    expandableItemManager.expandGroup(i);
                } else {
                    expandableItemManager.collapseGroup(i);
                }
            }

            if (pendingScrollPosition >= 0) {
                layoutManager.scrollToPosition(pendingScrollPosition);
                pendingScrollPosition = -1;
            }
            Log.debug("ListPanelFragment", "restored..");
        }
    }

    /**
     * Does nothing while the view is destroyed.
     */
    public void refreshRowHolders() {
        if (listsAdapter != null) {
            listsAdapter.refreshViewHolders();
        }
    }

    @Override
    @DebugLog
    public void requestReload() {
        // Calls arriving after the fragment is detached are ignored. While the panel is hidden the
        // reload is only marked, and setPanelHidden(false) runs it later.
        if (isDetached() || !isAdded()) return;

        if (panelHidden) {
            reloadPending = true;
        }
        else applyPendingReload();
    }

    public void scrollListBy(int pixels) {
        // The list scrolls by the offset. The animation runs over 300ms with an
        // accelerating curve.
        final int[] scrolled = {0};
        // Each frame scrolls by the difference between the animated value and the amount scrolled
        // so far, so the total equals pixels even if frames are skipped. Example: pixels 120 with
        // values 0, 30 and 120 scrolls by 30 and then by 90.
        ValueAnimator objAnimator = ValueAnimator.ofInt(0, pixels);
        objAnimator.addUpdateListener(animation -> {
            int value = (int) animation.getAnimatedValue();
            // If the view is destroyed mid-animation, the remaining frames do not scroll but the
            // running total still advances.
            if (recyclerView != null)
                recyclerView.scrollBy(0, value - scrolled[0]);
            scrolled[0] = value;
        });
        objAnimator.setDuration(300);
        objAnimator.setInterpolator(new AccelerateInterpolator(1f));
        objAnimator.start();
    }

    @Nullable
    @Override
    @DebugLog
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflation and the tablet flag happen here. The adapter and layout manager are built
        // in onViewCreated through setupRecyclerViews.
        rootView = inflater.inflate(R.layout.v2_view_start_panel_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.listRecyclerView);
        isTablet = getResources().getBoolean(R.bool.isTabletVersion);

        return rootView;
    }

    @Override
    @DebugLog
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    @DebugLog
    public void onDestroyView() {
        super.onDestroyView();
        // Captured before anything is released, while layoutManager is still set, so the bundle
        // holds layout and expansion state and the scroll position reaches settings. Run after the
        // nulling below, it would instead return the older savedState or an empty bundle.
        savedState = getRestorableState(true);


        disposables.dispose();

        if (expandableItemManager != null) {
            expandableItemManager.release();
            expandableItemManager = null;
        }

        // The decoration, animator, adapter, layout manager and scroll listener are all detached
        // before the reference is dropped.
        if (recyclerView != null) {
            recyclerView.stopScroll();
            recyclerView.removeItemDecoration(bottomPaddingDecorator);
            recyclerView.setItemAnimator(null);
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null);
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView = null;
        }

        // After these lines getRestorableState returns savedState, and restoreRestorableState
        // returns at once.
        listsAdapter.release();
        listsAdapter = null;
        layoutManager = null;

        scrollListener = null;
    }

    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
        // Only user taps are persisted. Programmatic collapses, for example from
        // restoreGroupExpansions, leave the stored flag alone. The group is saved through the
        // DAO's entity manager and then broadcast.
        if (fromUser) {
            TaskListGroup collapsedListGroup = listsAdapter.getListGroup(groupPosition);
            collapsedListGroup.setCollapsed(true);
            collapsedListGroup.save(A2DOApplication.getTodoDAO().getEntityManager());

            BroadcastManager.notifyListGroupUpdated(collapsedListGroup);
        }
    }

    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        // Same as onGroupCollapse: a user expand clears the stored collapsed flag, saves the group
        // and broadcasts it.
        if (fromUser) {
            TaskListGroup expandedListGroup = listsAdapter.getListGroup(groupPosition);
            expandedListGroup.setCollapsed(false);
            expandedListGroup.save(A2DOApplication.getTodoDAO().getEntityManager());

            BroadcastManager.notifyListGroupUpdated(expandedListGroup);
        }
    }

    @DebugLog
    public void onEvent2DoSetupForFirstTime(EventListsSetupFirstTime event) {
        // A full reload that also restores the scroll position. After it, the list the DAO returns
        // for type 1 is selected through showListAdded.
        reloadLists(ListRefreshReason.REQUIRES_FULL_RELOAD, null, true);
        showListAdded(A2DOApplication.getTodoDAO().getTaskListByType(1));
    }

    /**
     * Reached from the second bus subscription, on the main thread.
     * listLocked is refreshed before the reload, so refreshLockState compares against the current
     * requirement.
     */
    public void onEventAppDidUnlock(EventAppUnlocked event) {
        listLocked = AuthManager.INSTANCE.requiresUnlock(listsAdapter.getSelectedList());
        listsAdapter.reload(ListRefreshReason.DATA_CHANGED, null, false);
    }

    public void onEventListDidUnlock(EventListUnlocked event) {
        // Same as onEventAppDidUnlock: the lock snapshot is updated first, then the adapter
        // reloads without restoring the scroll position.
        listLocked = AuthManager.INSTANCE.requiresUnlock(listsAdapter.getSelectedList());
        listsAdapter.reload(ListRefreshReason.DATA_CHANGED, null, false);
    }

    @DebugLog
    public void onEventListGroupUpdatedOrDeleted(final AbstractEventListGroupType event) {
        if (event == null) return;

        StringUtils.containsIgnoreCase(event.getEventType(), "MESSAGE_CALENDAR_GROUP_REMOVED");

        // Only the groups are reloaded, not the whole list set.
        listsAdapter.reloadGroups(ListRefreshReason.DATA_CHANGED, true);
    }

    /**
     * Works out three things from the event: whether the adapter reloads (needsChecks), whether
     * that reload gets the updateUI flag, and which tagged rows are refreshed afterwards.
     */
    public void onEventListUpdatedOrDeleted(final AbstractEventListType event) {
        if (event == null) return;

        boolean updateUI;
        boolean needsChecks = true;
        final List<String> tags = new ArrayList<>();

        // updateUI starts true for any added, removed or updated event type.
        updateUI = StringUtils.containsIgnoreCase(event.getEventType(), "CALS_ADDED", "CALS_REMOVED", "CALS_UPDATED");

        // Some updates, depending on their changed properties, skip the reload entirely and only
        // refresh the tagged rows. Example: an update with listId "L" and property "14" gives
        // needsChecks false and tags ["L"].
        if (StringUtils.containsIgnoreCase(event.getEventType(),  "CALS_UPDATED") && (event.getChangedProperties().contains("14") || (event.getChangedProperties().contains("1") && !event.getChangedProperties().contains("13")))) {
            needsChecks = false;
            updateUI = false;
        }

        if (StringUtils.containsIgnoreCase(event.getEventType(), "CALS_UPDATED")) {
            // For updates, a non-empty list id is always a tag. Only the first matching property
            // branch below applies, in the order written. The "14", "17" and "21" branches add
            // tags only when the list id is empty, while the last branch adds its tags regardless.
            if (event.getListId().length() > 0) {
                tags.add(event.getListId());
            }

            if (event.getChangedProperties().contains("14")) {
                if (event.getListId().length() == 0)
                    tags.add("anycal");
            } else if (event.getChangedProperties().contains("17")) {
                if (event.getListId().length() == 0) {
                    tags.add("all");
                    tags.add("today");
                    tags.add("starred");
                    tags.add("issmart");
                }
            } else if (event.getChangedProperties().contains("21")) {
                if (event.getListId().length() == 0) {
                    tags.add("today");
                    tags.add("starred");
                }
            } else if (event.getChangedProperties().contains("51") || event.getChangedProperties().contains("55") || event.getChangedProperties().contains("12")) {
                tags.add("all");
                tags.add("today");
                tags.add("starred");
                tags.add("scheduled");
                tags.add("issmart");
            }
        } else if (StringUtils.containsIgnoreCase(event.getEventType(),  "CALS_REMOVED")) {
            tags.add("all");
            tags.add("today");
            tags.add("starred");
            tags.add("scheduled");
            tags.add("issmart");
        } else if (StringUtils.containsIgnoreCase(event.getEventType(),  "CALS_ADDED")) {
            // An addition records the change time and adds no tags. Its selection is handled in
            // the completion callback below.
            BroadcastManager.recordChangeTime();
        }

        final AbstractEventListType finalEvent = event;

        if (needsChecks) {
            // Handed to adapter.reload as the completion callback, so filtering and selection use
            // the reloaded data.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // A reload deferred while the panel was hidden is applied here even though the
                    // panel may still be hidden.
                    if (reloadPending) {
                        applyPendingReload();
                    }

                    // The cast to EventListAdded happens only for added events. The new list is
                    // selected only if the event asks for it and the DAO finds the list by id.
                    if (!StringUtils.containsIgnoreCase(finalEvent.getEventType(), "CALS_REMOVED") && StringUtils.containsIgnoreCase(finalEvent.getEventType(), "CALS_ADDED") && ((EventListAdded)finalEvent).shouldSelect) {
                        TaskList taskList = A2DOApplication.getTodoDAO().getTaskListById(finalEvent.getListId());
                        if ((taskList != null) && (listsAdapter != null))
                            listsAdapter.selectList(taskList, -1, false);
                    }

                    filterByTags(tags);
                }
            };

            listsAdapter.reload(ListRefreshReason.DATA_CHANGED, runnable, updateUI);
        } else {
            // The bus subscriptions already deliver on the main thread, so the direct branch
            // applies there. A call from another thread is posted to the main handler, because
            // filterByTags touches the adapter.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        filterByTags(tags);
                    }
                });
            } else {
                filterByTags(tags);
            }
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The recycler is set up before subscribing, so bus handlers always find an adapter.
        setupRecyclerViews(savedInstanceState);

        disposables = new CompositeDisposable();

        // List and group events are handled on the main thread because they touch the adapter and
        // views. Unlock events use a separate subscription, also on the main thread (they reload
        // the adapter).
        disposables.add(RxBus.instance.asObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(event -> {
            if (event instanceof AbstractEventListGroupType)
                onEventListGroupUpdatedOrDeleted((AbstractEventListGroupType) event);
            else if (event instanceof EventListsSetupFirstTime)
                onEvent2DoSetupForFirstTime((EventListsSetupFirstTime) event);
            else if (event instanceof AbstractEventListType) {
                onEventListUpdatedOrDeleted((AbstractEventListType) event);
            }
        }, error -> {
            Log.error("BUS", "List Panel ERror: "+error);
        }));

        disposables.add(RxBus.instance.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    if (event instanceof EventListUnlocked)
                        onEventListDidUnlock((EventListUnlocked)event);
                    else if (event instanceof EventAppUnlocked)
                        onEventAppDidUnlock((EventAppUnlocked)event);
                }, error -> {
                    Log.error("BUS", "Unlock Error: "+error);
                }));
    }

    @Override
    public void restoreRestorableState(Bundle savedInstanceState) {

        // Does nothing before the recycler is set up, or after teardown, or when given a null
        // bundle. Each part is restored only if its key is present.
        if ((savedInstanceState == null) || (layoutManager == null))
            return;

        Parcelable state = savedInstanceState.getParcelable("LISTS_RECYCLER_VIEW");
        if (state != null)
            layoutManager.onRestoreInstanceState(state);

        state = savedInstanceState.getParcelable("LIST_EXPANDABLE_MANAGER");
        if (state != null)
            expandableItemManager.restoreState(state);
    }

    @DebugLog
    private void setupRecyclerViews(Bundle savedInstanceState) {
        // The handler is created here, so methods that post to it depend on this setup having run.
        mainHandler = new Handler(Looper.getMainLooper());
        recyclerView.setClipToPadding(false);

        Parcelable eimSavedState = (savedInstanceState != null) ? savedInstanceState.getParcelable("LIST_EXPANDABLE_MANAGER") : null;

        // The manager is created with any saved expansion state before the adapter is wrapped.
        // Groups without saved state start expanded.
        expandableItemManager = new RecyclerViewExpandableItemManager(eimSavedState);
        expandableItemManager.setOnGroupExpandListener(this);
        expandableItemManager.setOnGroupCollapseListener(this);
        expandableItemManager.setDefaultGroupsExpandedState(true);

        listsAdapter = new ListsRecyclerAdapter(this, !isTablet);
        listsAdapter.setHasStableIds(true);
        listsAdapter.setSelectionPositions(pendingGroupPosition, pendingChildPosition);
        listsAdapter.setListener(this);

        // The RecyclerView gets this wrapper, not listsAdapter itself.
        wrappedAdapter = expandableItemManager.createWrappedAdapter(listsAdapter);

        layoutManager = new StoppableLinearLayoutManager(getActivity());
        RefactoredDefaultItemAnimator animator = new RefactoredDefaultItemAnimator();
        // Change animations are off, so rows updated through notifyItemChanged rebind in place
        // without a cross-fade.
        animator.setSupportsChangeAnimations(false);


        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(animator);
        recyclerView.setHasFixedSize(true);

        // Keeps up to 50 recycled views each for view types 1 and 2.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(1, 50);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(2, 50);

        // 20dp converted to pixels. Example: density 3.0 gives 60px.
        bottomPaddingDecorator = new BottomPaddingDecorator((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics()));

        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any non-idle state, dragging or settling, counts as scrolling for the adapter.
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                    listsAdapter.setScrolling(false);
                else
                    listsAdapter.setScrolling(true);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Attached only after the adapter and layout manager are set on the view.
        expandableItemManager.attachRecyclerView(recyclerView);

        // The first load does not restore the scroll position.
        reloadLists(ListRefreshReason.DATA_CHANGED, null, false);
    }

    public int findListPosition(TaskList list) {
        return listsAdapter.getPositionOf(list);
    }

    @DebugLog
    public void showListAdded(@NonNull TaskList list) {
        if (listsAdapter != null)
            listsAdapter.selectList(list, -1, false);
    }

    public void reloadLists(int reason, final Runnable whenDone, boolean restoreScrollPosition) {
        // The lock snapshot is taken before the reload, so refreshLockState later compares against
        // the state this reload used.
        listLocked = AuthManager.INSTANCE.requiresUnlock(listsAdapter.getSelectedList());
        listsAdapter.reload(reason, whenDone, restoreScrollPosition);
    }

    /**
     * Passes the recycler's on-screen origin so the adapter can place the highlight in screen
     * coordinates. Does nothing while the adapter is null.
     */
    public void highlightItemAt(final View view, final int groupPos, final int childPos) {
        if (listsAdapter != null) {
            if (screenLocation == null)
                screenLocation = new int[2];

            recyclerView.getLocationOnScreen(screenLocation);

            listsAdapter.highlightItem(view, groupPos, childPos, screenLocation);
        }
    }

    @UiThread
    public void filterByTags(List<String> tags) {
        // A null or empty tag list is ignored.
        if ((listsAdapter != null) && (tags != null) && (tags.size() > 0))
            listsAdapter.refreshTaggedLists(tags);
    }

    @Override
    public void onMove(final TaskList currentSelectedList, final TaskList changedList, final int fromGroup, final int fromItem, final boolean anyCalendarChange) {
        if ((recyclerView != null)) {
            boolean done = false;
            if ((fromGroup != -1) && anyCalendarChange) {
                listsAdapter.notifyItemChanged(fromGroup, null);
                listsAdapter.notifyItemChanged(fromItem, null);
            } else {
                listsAdapter.notifyDataSetChanged();
                EventListSelected event = new EventListSelected(currentSelectedList, changedList, anyCalendarChange);
                RxBus.instance.post(event);
                done = true;
            }

            if (!done) {
                recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // Zero bounds mean the view has not been laid out, so the listener waits.
                        // If the adapter is null the listener also stays registered.
                        if ((left == 0) && (top == 0) && (right == 0) && (bottom == 0)) return;

                        if (listsAdapter != null) {
                            recyclerView.removeOnLayoutChangeListener(this);

                            RxBus.instance.post(new EventListSelected(currentSelectedList, changedList, anyCalendarChange));
                        }
                    }
                });

                // Forces a layout pass so the listener above fires and the selection event is
                // posted.
                recyclerView.requestLayout();

            }

        }
    }

    @Override
    public void onDuplicateSmartListRequested(final TaskList list, int position) {
        // The list is duplicated only on the positive button; cancel just closes the dialog.
        new MaterialDialog.Builder(getActivity())
            .theme(Theme.LIGHT)
            .title(list.getTitle())
            .content(R.string.ask_duplicate_smart_list)
            .positiveText(R.string.duplicate)
            .negativeText(R.string.cancel)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    A2DOApplication.getTodoDAO().duplicateList(list, true);
                }
            })
        .show();
    }

    @Override
    public void onPerformSecondaryListAction(final TaskList list, int position) {
        A2DOApplication.getTodoDAO().performSecondaryListAction(getActivity(), list, null);
    }

    @Override
    public void onOpenScreen(final TaskList list, int position) {
        // Ignores the list and position and opens the same screen every time.
        startActivity(Bundler.privacyListsManagerActivity(5).intent(getActivity()));
    }

    @Override
    public void onPerformListAction(final TaskList list, int position) {
        A2DOApplication.getTodoDAO().performListAction( getActivity(), list, null);
    }

    @Override
    public void onEditListRequested(final TaskList list, int position) {
        // The edit screen receives only the list id and opens with custom enter and exit
        // animations.
        startActivity(Bundler.listAddEditActivity().setListToEditId(list.getId()).toIntent(getActivity()), ActivityOptionsCompat.makeCustomAnimation(getActivity(), R.anim.activity_open_enter, R.anim.activity_close_exit).toBundle());
    }

    @Override
    public void onChangeStatusesRequested(final TaskList list, int position) {
        // A read-only list only shows a toast and no dialog.
        if (!list.isEditable()) {
            Toast.makeText(getActivity(), getString(R.string.cannot_modify_readonly_list), Toast.LENGTH_SHORT).show();
            return;
        }

        MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(new MaterialSimpleListAdapter.Callback() {
            @Override
            public void onMaterialListItemSelected(final MaterialDialog materialDialog, final int which, MaterialSimpleListItem materialSimpleListItem) {
                // Index 0 is the first item added below (mark as done), so which == 0 marks all
                // tasks done and any other index marks them undone. The work runs in the
                // background with a progress UI, and the dialog is dismissed on both success and
                // error.
                AppTools.runInBackgroundWithProgress(getActivity(), new AppTools.BackgroundUIOPeration() {
                    @Override
                    public String getMessage() {
                        return getActivity().getString(R.string.please_wait_dots);
                    }

                    @Override
                    public String getTitle() {
                        return getActivity().getString(which == 0 ? R.string.marking_all_done : R.string.marking_all_undone);
                    }

                    @Override
                    public Object run() throws Throwable {
                        A2DOApplication.getTodoDAO().markAllTasks(which == 0, list, true);
                        return null;
                    }

                    @Override
                    public void onSuccess(Object o) {
                        materialDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        materialDialog.dismiss();
                        AppTools.showErrorDialog(getActivity(), throwable.getMessage());
                    }
                });
            }
        });

        adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                .content(R.string.mark_as_done)
                .build());

        adapter.add(new MaterialSimpleListItem.Builder(getActivity())
                .content(R.string.mark_as_undone)
                .build());


        // The dialog is shown only while the fragment is still attached to an activity.
        if ((getActivity() != null) && (!isDetached()) && (isAdded())) {
            new MaterialDialog.Builder(getActivity())
                    .title(R.string.change_statuses)
                    .autoDismiss(true)
                    .adapter(adapter, null)
                    .show();

        }
    }

    /**
     * Actions that reach this method have no effect in this panel.
     */
    @Override
    public void onUnhandledAction(final TaskList list, int position) {

    }

}

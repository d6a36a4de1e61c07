/*
 * Shows the tags side panel: tags grouped by tag group in collapsible sections, manual drag
 * ordering, a filter bar driven by "tags:" search text, sort and visibility toggles, and an
 * empty-state placeholder. RxBus subscriptions set up in onViewCreated turn bus events into
 * requests: most set needsRefresh and push panelVisible into refreshSubject, whose debounced
 * subscriber calls refreshPendingData and then refreshIfVisible, which asks the adapter to reload.
 * The adapter answers through onDataChanged, which runs performRefresh, or postpones it while
 * refreshSuspended, to reapply the search filter, rebind rows, re-collapse groups and update the
 * placeholder. needsRefresh and panelVisible are read and written both from the computation-pool
 * subscriber and from the main thread. setUpViews must run before anything touches adapter, and
 * onDestroyView sets adapter and the list managers to null.
 */
package com.quadalix.seltania.v2.screens.tags;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ScrollingView;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvoto.android.commontools.app.design.RTMaterialDesignHelper;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.IRestorableState;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.loading.AbstractFetchedSection;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.TagGroupSection;
import com.quadalix.seltania.model.loading.TaskLoadingDataset;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncType;
import com.quadalix.seltania.svc.broadcastevents.tag.AbstractEventTagType;
import com.quadalix.seltania.svc.broadcastevents.taggroup.AbstractEventTagGroupType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventCloseTagsPanel;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventCreateNewTag;
import com.quadalix.seltania.svc.broadcastevents.uievents.tags.EventCreateNewTagGroup;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.AbstractEventProjectView;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventSearchTextChanged;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventSearchTextShouldClear;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTaskListDidReload;
import com.quadalix.seltania.sync.SyncResult;
import com.quadalix.seltania.v2.components.recyclerview.BottomPaddingDecorator;
import com.quadalix.seltania.v2.components.recyclerview.StoppableLinearLayoutManager;
import com.quadalix.seltania.v2.components.slidingpanels.ThreePanelPhoneSliderFrameLayout;
import com.quadalix.seltania.v2.screens.tags.adapters.TagsRecyclerAdapter;
import com.quadalix.seltania.v2.screens.tags.editors.NewTagDialog;
import com.quadalix.seltania.v2.screens.tags.editors.NewTagGroupDialog;
import com.quadalix.seltania.v2.screens.tasks.adapters.ITaskResultConsumer;
import com.quadalix.seltania.v2.screens.tasks.adapters.ITaskResultProvider;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.RxBus;
import com.quadalix.seltania.v2.utils.StringUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import hugo.weaving.DebugLog;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class TagsPanelFragment extends DialogFragment implements IRestorableState,
    ThreePanelPhoneSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider,
    TagsRecyclerAdapter.TagRecyclerAdapterListener,
    ITaskResultConsumer,
    RecyclerViewDragDropManager.OnItemDragEventListener,
    RecyclerViewExpandableItemManager.OnGroupCollapseListener,
    RecyclerViewExpandableItemManager.OnGroupExpandListener {

  /**
   * Container that updateSortMode hides while manual sort mode is on and shows again when it ends;
   * setUpViews also animates it visible at start.
   */
  @BindView(R.id.appBarLayoutForFilterBar)
  ViewGroup                             appBarLayoutForFilterBar;
  /**
   * Inner adapter; it holds the source tags, which are every fetched tag, and the displayed tags,
   * which are the rows in the list. It is created in setUpViews and set to null in onDestroyView.
   */
  TagsRecyclerAdapter adapter;
  @BindView(R.id.tagsBottomToolbar)
  Toolbar bottomToolbar;
  /**
   * The adapter actually set on the RecyclerView: the drag-drop wrapper around the expandable
   * wrapper around adapter.
   */
  private RecyclerView.Adapter                wrappedAdapter;
  private RecyclerViewTouchActionGuardManager touchActionGuardManager;
  private RecyclerViewDragDropManager         dragDropManager;

  /**
   * Root of the empty-state placeholder; updateEmptyPlaceholder switches it between VISIBLE and
   * INVISIBLE.
   */
  @BindView(R.id.emptyViewRoot)
  View emplyPlaceholderRoot;
  @BindView(R.id.emptyViewSubtitle)
  TextView emptyPlaceholderSubtitleTextView;
  @BindView(R.id.emptyViewTitle)
  TextView emptyPlaceholderTitleTextView;
  private RecyclerViewExpandableItemManager   expandableItemManager;
  private GeneralItemAnimator itemAnimator;
  @BindView(R.id.tagsBottomToolbarSort)
  AppCompatImageView imgAlphaSort;
  @BindView(R.id.emptyViewIcon)
  ImageView                 imgEmptyPlaceholderIcon;
  @BindView(R.id.tagsBottomToolbarVisibility)
  AppCompatImageView imgVisibility;

  private Unbinder unbinder;
  private View fragmentView;
  private BottomPaddingDecorator     bottomPaddingDecorator;
  @BindView(R.id.loadingProgressView)
  ProgressBar        loadingProgressView;

  /**
   * Bound to the main looper, so every Runnable posted here touches views on the UI thread;
   * onDestroyView removes all of its pending callbacks.
   */
  private Handler                    handler;
  /**
   * While true, onDataChanged only records refreshPostponed; setRefreshSuspended(false) then
   * replays the postponed refresh.
   */
  private boolean                    refreshSuspended;
  /**
   * True when the last "tags:" search matched at least one tag; a later search without "tags:"
   * clears tag selections only while this is set.
   */
  private boolean                    searchFilterActive;

  @BindView(R.id.rootView)
  View                        rootView;
  /**
   * Snapshot taken in onDestroyView and returned by getRestorableState until onViewCreated sets it
   * back to null.
   */
  private Bundle                     savedRestorableState;
  /**
   * Each value pushed is panelVisible, but the subscriber ignores the value and acts on
   * needsRefresh instead.
   */
  Subject<Boolean> refreshSubject;
  @BindView(R.id.tagPanelHint)
  TextView                    tagPanelHint;
  @BindView(R.id.tagsFilterBar)
  View tagsFilterBar;
  @BindView(R.id.tagsFilterBarClose)
  AppCompatImageView tagsFilterBarClose;
  @BindView(R.id.tagsFilterBarTitle)
  AppCompatTextView  tagsFilterBarTitle;
  @BindView(R.id.tagsRecyclerView)
  RecyclerView  tagsRecyclerView;
  @BindView(R.id.v2_tags_toolbar)
  Toolbar tagsTopBar;
  private StoppableLinearLayoutManager layoutManager;
  private CompositeDisposable     disposables;
  /**
   * One-shot 100 ms retry timer used while the adapter is still reloading; a new retry disposes
   * the previous one, so at most one is pending.
   */
  Disposable        pendingShowDisposable;


  /**
   * Registered on the inner adapter so full data-set changes can apply pendingScrollPosition.
   */
  private DataObserver dataObserver = new DataObserver();

  /**
   * -1 means no scroll is pending; DataObserver scrolls to any non-negative value on the next full
   * change and resets it to -1.
   */
  private int pendingScrollPosition = -1;


  /**
   * Starts true, so refreshes run before any setPanelVisible call.
   */
  boolean panelVisible = true;
  /**
   * Set whenever tag data may be stale; refreshIfVisible clears it just before it starts an
   * adapter reload.
   */
  boolean needsRefresh = false;
  /**
   * Set by onDataChanged while refreshSuspended; performRefresh clears it.
   */
  private boolean refreshPostponed = false;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Created before the subscriptions in onViewCreated, because their handlers post work to it.
    handler = new Handler(Looper.getMainLooper());
    fragmentView = inflater.inflate(R.layout.v2_view_tag_panel_fragment, container, false);
    // Released by unbinder.unbind() as the last step of onDestroyView.
    unbinder = ButterKnife.bind(this, fragmentView);

    return fragmentView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    savedRestorableState = null;
    // A new subject each time the view is created; its only subscriber is the debounced refresh
    // chain added below.
    refreshSubject = PublishSubject.create();

    // Holds every subscription made here; onDestroyView clears it so no bus event reaches views
    // that have been torn down.
    disposables = new CompositeDisposable();
    // Editor-opening events are observed on the main thread, because they build and show dialogs.
    disposables.add(RxBus.instance.toObservable()
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(event -> {
        if (event instanceof EventCreateNewTag)
          onEventNewTagWanted(((EventCreateNewTag) event));
        else if (event instanceof EventCreateNewTagGroup)
          onEventNewTagGroupWanted(((EventCreateNewTagGroup) event));
      }, throwable -> Log.e("BUS", "Tags New Error: " + throwable))); //$NON-NLS-1$

    // The remaining bus work runs on the computation pool; the handlers it calls post their view
    // work through handler.
    Scheduler pool = Schedulers.computation();

    disposables.add(RxBus.instance.toObservable()
      .observeOn(pool)
      .subscribe(event -> {
        if (event instanceof EventSearchTextChanged)
          onEventSearchTextChanged(((EventSearchTextChanged) event));
        else if (event instanceof AbstractEventTagGroupType)
          onEventTagGroupChanged(((AbstractEventTagGroupType) event));
        else if (event instanceof AbstractEventTagType)
          onEventTagChanged((AbstractEventTagType) event);
        else if (event instanceof EventSyncType)
          onEventSyncStatusChanged(((EventSyncType) event));
      }, throwable -> Log.e("BUS", "Tags Panel Error: " + throwable))); //$NON-NLS-1$

    // Passes only task-list reloads not caused by a search, project-view events, and TASKS_UPDATED
    // events whose changed properties include TAGS or EMPTY. The 1500 ms debounce merges a burst
    // into one reloadTags: five matching task updates 200 ms apart cause a single reload 1.5 s
    // after the last one.
    disposables.add(RxBus.instance.toObservable()
        .observeOn(pool)
        .filter(event -> {
          boolean result = false;
          if ((event instanceof EventTaskListDidReload) && (((EventTaskListDidReload) event).getReason() != TaskLoadingDataset.TaskListRefreshReason.SEARCH_PERFORMED))
            result = true;
          else if (event instanceof AbstractEventProjectView)
            result = true;
          else if (event instanceof AbstractEventTaskType) {
            AbstractEventTaskType abstractEventTaskType = ((AbstractEventTaskType) event);
            if ((StringUtils.equalsAny(abstractEventTaskType.getAction(), "TASKS_UPDATED") && ((abstractEventTaskType.getChangedProperties().contains(TaskPropertyType.TAGS)) || (abstractEventTaskType.getChangedProperties().contains(TaskPropertyType.EMPTY))))) {
              result = true;
            }
          }
          return result;
        }).debounce(1500, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(event -> reloadTags()));


    // The 100 ms debounce merges rapid requests, and needsRefresh is checked at delivery time. If
    // the adapter is still reloading, a timer pushes panelVisible again after 100 ms, which goes
    // back through the debounce, so a retry comes about 200 ms later. Otherwise refreshPendingData
    // runs on the main thread.
    disposables.add(refreshSubject
                      .debounce(100, TimeUnit.MILLISECONDS).filter(show -> needsRefresh)
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(show -> {
                        if (adapter.isReloading()) {
                          if (pendingShowDisposable != null)
                            pendingShowDisposable.dispose();
                          pendingShowDisposable = Observable.timer(100, TimeUnit.MILLISECONDS)
                                                            .subscribe(t -> refreshSubject.onNext(panelVisible));
                        } else
                          refreshPendingData();
                      }));

    setUpViews();
  }

  /**
   * The adapter is created before updateHintVisibility and updateSortAndVisibilityIcons run,
   * because both read its source tags.
   */
  private void setUpViews() {
    setUpToolbar();

    emptyPlaceholderTitleTextView.setTextColor(getResources().getColor(R.color.v2_tagslist_empty_placeholder_title));
    emptyPlaceholderSubtitleTextView.setTextColor(getResources().getColor(R.color.v2_tagslist_empty_placeholder_subtitle));

    layoutManager = new StoppableLinearLayoutManager(getActivity(), StoppableLinearLayoutManager.VERTICAL, false);

    // Built with null saved state, so groups start from the default expanded state; performRefresh
    // collapses the groups marked as collapsed afterwards.
    expandableItemManager = new RecyclerViewExpandableItemManager(null);

    expandableItemManager.setOnGroupCollapseListener(this);
    expandableItemManager.setOnGroupExpandListener(this);
    expandableItemManager.setDefaultGroupsExpandedState(true);

    touchActionGuardManager = new RecyclerViewTouchActionGuardManager();
    touchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
    touchActionGuardManager.setEnabled(true);

    dragDropManager = new RecyclerViewDragDropManager();
    // With drop checking enabled, a drag can only land where the adapter allows it.
    dragDropManager.setCheckCanDropEnabled(true);
    dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable)ContextCompat.getDrawable(getActivity(),R.drawable.v2_material_shadow_z3));
    dragDropManager.setOnItemDragEventListener(this);

    adapter = new TagsRecyclerAdapter(getActivity());
    // Both the expandable wrapper and the drag-drop wrapper from advrecyclerview rely on stable
    // item ids.
    adapter.setHasStableIds(true);
    adapter.registerAdapterDataObserver(dataObserver);
    adapter.setListener(this);

    wrappedAdapter = expandableItemManager.createWrappedAdapter(adapter);       // wrap for expanding
    // The drag-drop wrapper is the outermost layer, and this outer adapter is the one given to the
    // RecyclerView.
    wrappedAdapter = dragDropManager.createWrappedAdapter(wrappedAdapter);


    itemAnimator = new RefactoredDefaultItemAnimator();

    // Kept hidden until a "tags:" search selects tags or uses "?" or "~".
    tagsFilterBar.setVisibility(View.GONE);

    // Tapping the filter title sends a close request on the bus instead of closing the panel
    // directly.
    tagsFilterBarTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        closeTagsPanel();
      }
    });

    tagsFilterBarClose.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clearSearchText();
      }
    });

    updateHintVisibility();

    tagsRecyclerView.setLayoutManager(layoutManager);
    tagsRecyclerView.setAdapter(wrappedAdapter);  // requires *wrapped* adapter
    tagsRecyclerView.setItemAnimator(itemAnimator);
    tagsRecyclerView.setHasFixedSize(true);
    // The managers are attached only after the adapter, layout manager and animator are set on the
    // view.
    touchActionGuardManager.attachRecyclerView(tagsRecyclerView);
    dragDropManager.attachRecyclerView(tagsRecyclerView);
    expandableItemManager.attachRecyclerView(tagsRecyclerView);

    imgAlphaSort.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Changing the sort order needs a full adapter reload, so it forces needsRefresh instead
        // of going through reloadTags.
        A2DOApplication.getSettings().setTagsSortedAlphabetically(!A2DOApplication.getSettings().isTagsSortedAlphabetically());
        updateSortAndVisibilityIcons();
        needsRefresh = true;
        refreshIfVisible();
      }
    });

    imgVisibility.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Goes through reloadTags, which may reapply tags in place instead of doing a full reload.
        A2DOApplication.getSettings().setTagsVisibilityFilterEnabled(!A2DOApplication.getSettings().isTagsVisibilityFilterEnabled());
        updateSortAndVisibilityIcons();
        reloadTags();
      }
    });

    updateSortAndVisibilityIcons();

    appBarLayoutForFilterBar.setElevation(0f);
    ViewUtils.animateVisibility(appBarLayoutForFilterBar, true);
  }

  private void setUpToolbar() {
    tagsTopBar.setElevation(0);
    tagsTopBar.setTitle(R.string.tags);
    // This navigation icon is the manual-sort toggle; updateToolbarForSortMode swaps it for a done
    // icon while sorting.
    tagsTopBar.setNavigationIcon(R.drawable.v2_vector_tags_sort);
    tagsTopBar.inflateMenu(R.menu.v2_phone_tags_appbar);
    tagsTopBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        handleMenuAction(item.getItemId());
        // Returns true for every menu item, even ids that handleMenuAction does not handle.
        return true;
      }
    });
    tagsTopBar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        updateToolbarForSortMode();
      }
    });
    RTMaterialDesignHelper.colorizeToolbar(tagsTopBar, getResources().getColor(R.color.v2_appbar_tags_top), Color.WHITE);
  }

  /**
   * Icons mirror the stored settings. The visibility toggle is disabled when there are no source
   * tags at all, so it has nothing to filter.
   */
  private void updateSortAndVisibilityIcons() {
    if (A2DOApplication.getSettings().isTagsSortedAlphabetically())
      imgAlphaSort.setImageResource(R.drawable.vector_tagssortingmethod_selected);
    else
      imgAlphaSort.setImageResource(R.drawable.vector_tagssortingmethod_normal);

    if (A2DOApplication.getSettings().isTagsVisibilityFilterEnabled())
      imgVisibility.setImageResource(R.drawable.vector_tagstoolbarvisibility_selected);
    else
      imgVisibility.setImageResource(R.drawable.vector_tagstoolbarvisibility_normal);

    if (adapter.getSourceTags().size() == 0)
      imgVisibility.setEnabled(false);
    else
      imgVisibility.setEnabled(true);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Changes that arrived while paused only set needsRefresh; they are applied here.
    if (needsRefresh)
      refreshIfVisible();
  }

  @DebugLog
  @Override
  public void onDetach() {
    super.onDetach();
  }

  @DebugLog
  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Taken before layoutManager is set to null below, because getRestorableState reads its scroll
    // state.
    savedRestorableState = getRestorableState(true);

    if (pendingShowDisposable != null)
      pendingShowDisposable.dispose();

    disposables.clear();

    // Removes every posted runnable, including the 500 ms retry scheduled by refreshIfVisible.
    handler.removeCallbacksAndMessages(null);

    // Each manager is released in its own try block, so an exception from one does not stop the
    // rest of the teardown.
    try {
      if (dragDropManager != null) {
        dragDropManager.release();
        dragDropManager = null;
      }
    } catch (Exception e) {
    }

    try {
      if (touchActionGuardManager != null) {
        touchActionGuardManager.release();
        touchActionGuardManager = null;
      }
    }catch (Exception e) {}

    try {
      if (expandableItemManager != null) {
        expandableItemManager.release();
        expandableItemManager = null;
      }
    } catch (Exception e) {}

    // The adapter, animator and layout manager are detached from the RecyclerView before the
    // wrapper adapters are released.
    if (tagsRecyclerView != null) {
      tagsRecyclerView.setItemAnimator(null);
      tagsRecyclerView.setAdapter(null);
      tagsRecyclerView.setLayoutManager(null);
      tagsRecyclerView = null;
    }

    if (wrappedAdapter != null) {
      WrapperAdapterUtils.releaseAll(wrappedAdapter);
      wrappedAdapter = null;
    }

    // The listener is cleared so the adapter no longer calls back into this fragment.
    adapter.setListener(null);
    adapter = null;

    layoutManager = null;
    bottomPaddingDecorator = null;
    unbinder.unbind();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * In manual sort mode, back leaves sort mode, which also saves the order, and consumes the
   * press. Otherwise it returns false so the caller handles back.
   */
  public boolean handleBackPressed() {
    if (isAdapterBusy()) {
      updateToolbarForSortMode();
      return true;
    } else
      return false;
  }

  private void closeTagsPanel() {
    RxBus.instance.send(new EventCloseTagsPanel());
  }

  private void clearSearchText() {
    RxBus.instance.send(new EventSearchTextShouldClear());
  }

  /**
   * updateSortMode toggles the mode and returns true when manual sorting is now on; only the
   * toolbar look is switched here.
   */
  public void updateToolbarForSortMode() {
    boolean isSortMode = updateSortMode();
    if (isSortMode) {
      tagsTopBar.setNavigationIcon(R.drawable.vector_navicon_done);
      tagsTopBar.setBackgroundColor(getResources().getColor(R.color.v2_color_theme_bluegrey_primarydarkerstroke));
      tagsTopBar.setTitle(R.string.manual_sort_tags);
    } else {
      tagsTopBar.setTitle(R.string.tags);
      tagsTopBar.setBackground(getResources().getDrawable(R.drawable.v2_appbar_primary_bg_nosep));
      tagsTopBar.setNavigationIcon(R.drawable.v2_vector_tags_sort);
    }
  }

  @Override
  public Bundle getRestorableState(boolean full) {
    // Once the view has been destroyed, the snapshot taken in onDestroyView wins over live state.
    // It is cleared when the view is created again, so live state is used from then on.
    if (savedRestorableState != null)
      return savedRestorableState;
    else {
      // Stores the scroll state under "TAGS_RECYCLER_VIEW", the key restoreRestorableState reads.
      // The bundle stays empty once the layout manager has been released.
      Bundle bundle = new Bundle();

      if (layoutManager != null)
        bundle.putParcelable("TAGS_RECYCLER_VIEW", layoutManager.onSaveInstanceState());

      return bundle;
    }
  }

  @Override
  public void restoreRestorableState(Bundle bundle) {
    // Does nothing when the bundle is null or no layout manager exists, that is before setUpViews
    // or after onDestroyView.
    if ((bundle != null) && (layoutManager != null)) {
      Parcelable view = bundle.getParcelable("TAGS_RECYCLER_VIEW");
      if (view != null)
        layoutManager.onRestoreInstanceState(view);
    }
  }

  @Override
  public ScrollingView getScrollingView() {
    // Returns null after onDestroyView, which sets tagsRecyclerView to null.
    return tagsRecyclerView;
  }

  private void showFilterBar(boolean included, boolean excluded, boolean animated) {
    if (tagsFilterBar != null)
      tagsFilterBar.setVisibility(View.VISIBLE);
  }

  private void hideFilterBar(boolean animated) {
    if (tagsFilterBar != null)
      tagsFilterBar.setVisibility(View.GONE);
  }

  /**
   * Counts selected source tags and stops at two, since only 0, 1 or more matters. One selected
   * tag named Home gives the single-tag text with "Home"; two or more give the multiple-tags text;
   * none clears the title.
   */
  private void updateFilterBarTitle() {
    int includedTagsCount = 0;
    Tag oneTag = null;
    if (adapter != null) {
      for (Tag tag : adapter.getSourceTags().getAllFetchedItems()) {
        if (tag.isSelected()) {
          oneTag = tag;
          includedTagsCount++;
        }

        if (includedTagsCount > 1)
          break;
      }
    }

    if (tagsFilterBarTitle != null) {
      if (includedTagsCount == 1)
        tagsFilterBarTitle.setText(getString(R.string.filtering_on_one, oneTag.getTitle()));
      else if (includedTagsCount > 1)
        tagsFilterBarTitle.setText(getString(R.string.filtering_on_multiple));
      else if (includedTagsCount == 0)
        tagsFilterBarTitle.setText("");
    }
  }

  /**
   * The new-tag item opens a choice list. Index 0 sends EventCreateNewTag with no group and any
   * other choice sends EventCreateNewTagGroup; both come back through the main-thread bus
   * subscription to open the editors. Other ids return false.
   */
  boolean handleMenuAction(int itemId) {
    boolean handled = true;
    switch (itemId) {
      case R.id.v2_action_new_tag:
        new MaterialDialog.Builder(getActivity())
            .title(R.string.new_any)
            .items(R.array.new_tag_options)
            .itemsCallback(new MaterialDialog.ListCallback() {
              @Override
              public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                if (which == 0)
                  RxBus.instance.send(new EventCreateNewTag(null));
                else
                  RxBus.instance.send(new EventCreateNewTagGroup());
              }
            })
            .show();
      break;
      default:
        handled = false;
    }
    return handled;
  }

  public void onEventNewTagGroupWanted(EventCreateNewTagGroup event) {
    NewTagGroupDialog newGroupDialog = new NewTagGroupDialog(getActivity());
    // Shows the keyboard when the dialog appears, aimed at the group-name field.
    ViewUtils.showKeyboardWhenShown(newGroupDialog.getMaterialDialog(), newGroupDialog.getMaterialDialog().getCustomView().findViewById(R.id.txtTagGroupName));
    newGroupDialog.show();
  }

  public void onEventNewTagWanted(EventCreateNewTag eventCreateNewTag) {
    NewTagDialog newTagDialog = new NewTagDialog(getActivity(), eventCreateNewTag.getTagGroup());
    // The keyboard is shown when the dialog opens, and the window pans instead of resizing.
    newTagDialog.getMaterialDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    newTagDialog.show();
  }

  public void onEventSearchTextChanged(EventSearchTextChanged resultEvent) {
    // Called from the computation-pool subscriber, so the filter work is moved to the main thread.
    handler.post(() -> applyTagSearchFilter());
  }

  public void onEventSyncStatusChanged(EventSyncType resultEvent) {
    // Only the end of a sync matters; every other sync action is ignored.
    if (StringUtils.equalsAny(resultEvent.getAction(), "SYNC_END")) {
      SyncResult result = resultEvent.getSyncResult();
      // Only tags or tag groups changed: refresh right away unless sorting manually
      if ((!result.fullSync) && ((result.tagGroupsUpdated > 0) || (result.tagGroupsAdded > 0) || (result.tagGroupsDeleted > 0) || (result.tagsAdded > 0) || (result.tagsDeleted > 0) || (result.tagsUpdated > 0)) &&
              (result.tasksUpdated == 0) && (result.tasksAdded == 0) && (result.tasksDeleted == 0)) {
        // Under manual sort the flag is only set, so the list is not rebuilt during sorting; the
        // next refresh trigger consumes it.
        if (adapter.isManualSort()) {
          needsRefresh = true;
        } else {
          needsRefresh = true;
          refreshSubject.onNext(panelVisible);
        }
      } else if (result.fullSync || result.tagGroupsAdded > 0 || result.tagGroupsDeleted > 0 || result.tagGroupsUpdated > 0 || result.tagsAdded > 0 || result.tagsDeleted > 0 || result.tagsUpdated > 0) {
        // Full syncs, and tag changes that came with task changes, only mark the data stale. For
        // example tagsAdded 2 with tasksUpdated 1 lands here, and the reload then comes from
        // onResume, a visibility change or the debounced task-list path.
        needsRefresh = true;
      }
    }
  }

  @DebugLog
  public void onEventTagChanged(AbstractEventTagType resultEvent) {
    // Called on the computation pool. Actions other than tag updated, added or removed are
    // ignored.
    if (StringUtils.equalsAny(resultEvent.getAction(), "MESSAGE_TAG_UPDATED", "MESSAGE_TAG_ADDED", "MESSAGE_TAG_REMOVED")) {
      BroadcastManager.onTagsChanged();

      if (StringUtils.equalsAny(resultEvent.getAction(), "MESSAGE_TAG_ADDED", "MESSAGE_TAG_REMOVED")) {
        // Adding or removing a tag requests a debounced refresh; a plain update only marks the
        // data stale.
        needsRefresh = true;
        refreshSubject.onNext(panelVisible);
      } else {
        needsRefresh = true;
      }
    }
  }

  @DebugLog
  public void onEventTagGroupChanged(AbstractEventTagGroupType resultEvent) {
    if (StringUtils.equalsAny(resultEvent.getAction(), "MESSAGE_TAG_GROUP_ADDED",
                      "MESSAGE_TAG_GROUP_UPDATED",
                      "MESSAGE_TAG_GROUP_REMOVED")) {
      // A group change calls refreshIfVisible directly on the computation thread instead of going
      // through the debounced subject; any other group action still sets needsRefresh.
      BroadcastManager.onTagsChanged();
      needsRefresh = true;
      refreshIfVisible();
    } else
      needsRefresh = true;
  }

  /**
   * Runs on the main thread (search events post it there), so tag selection flags are changed
   * right here; view work is still posted to the main thread.
   */
  private void applyTagSearchFilter() {
    // The search string comes from the task result provider's metadata; missing metadata is
    // treated as an empty string.
    SearchMetaData searchMetaData = adapter.getTaskResultProvider().getSearchMetaData();
    ArrayList<String> tagValues = new ArrayList<>();
    String searchString = searchMetaData == null ? "" : searchMetaData.getSearchString();
    // Tag names found in the query are collected into tagValues; the returned string is then
    // checked for the "tags:" prefix, ignoring case.
    searchString = Calendar.extractSearchQueryForTagOrLocation("tags:", searchString, tagValues, null);
    // No tag query: selections are cleared, but only if a previous search had made them, and the
    // filter bar is hidden.
    if ((TextUtils.isEmpty(searchString)) || (!searchString.toLowerCase().startsWith("tags:"))) {
      // Clear all selections;
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (searchFilterActive)
            clearTagSelection();

          hideFilterBar(true);
        }
      });

    } else {
      // Removes every "tags:" prefix, ignoring case; Pattern.quote makes it a literal match.
      // "TAGS: ?" becomes " ?", which trims to "?".
      String commaSeparatedTags = searchString.replaceAll("(?i)" + Pattern.quote("tags:"), "");
      boolean foundOneTag = false;
      commaSeparatedTags = commaSeparatedTags.trim();

      final ArrayList<Tag> selectedTags = new ArrayList<>();
      final ArrayList<Tag> unSelectedTags = new ArrayList<>();

      boolean included = false;
      boolean excluded = false;

      // Remembers which tags were selected before clearing every selection flag; this list later
      // decides which rows need rebinding.
      for (Tag tag : adapter.getSourceTags().getAllFetchedItems()) {
        if (tag.isSelected())
          selectedTags.add(tag);
        tag.setSelected(false);
      }

      searchFilterActive = false;

      // Each name is compared exactly with a tag's lowercase title, and the first tag that matches
      // wins.
      for (String lowercaseTagName : tagValues) {
        lowercaseTagName = lowercaseTagName.toLowerCase();

        Tag matchingTag = null;
        {
          for (Tag tag : adapter.getSourceTags().getAllFetchedItems()) {
            if (tag.getTitleLower().compareTo(lowercaseTagName) == 0) {
              matchingTag = tag;
              break;
            }
          }
        }

        // Builds the set of rows whose state changed. If A and B were selected and the search
        // matches B and C, the list ends as A and C: A lost its selection, C gained one, and B did
        // not change.
        if (matchingTag != null) {
          if (!selectedTags.contains(matchingTag))
            selectedTags.add(matchingTag);
          else
            selectedTags.remove(matchingTag);

          matchingTag.setSelected(true);
          foundOneTag = true;
          searchFilterActive = true;
        }
      }

      // "?" and "~" always show the filter bar
      if (commaSeparatedTags.trim().compareTo("?") == 0) {
        included = true;
        foundOneTag = true;
      } else if (commaSeparatedTags.trim().compareTo("~") == 0) {
        excluded = true;
        included = false;
        foundOneTag = true;
      }

      final boolean finalFoundOneTag = foundOneTag;
      final boolean finalIncluded = included;
      final boolean finalExcluded = excluded;
      // When something matched, the changed rows are rebound and the bar is shown and retitled;
      // otherwise the bar is hidden.
      handler.post(new Runnable() {
        @Override
        public void run() {
          if (finalFoundOneTag) {
            notifyTagsChanged(selectedTags);
            showFilterBar(finalIncluded, finalExcluded, true);
            updateFilterBarTitle();
          } else {
            hideFilterBar(true);
          }
        }
      });
    }
  }

  /**
   * Posted to the main thread; each selected tag is deselected and the row at its displayed
   * position is rebound.
   */
  public void clearTagSelection() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        for (Tag tag : adapter.getSourceTags().getAllFetchedItems()) {
          if (tag.isSelected()) {
            tag.setSelected(false);
            adapter.notifyItemChanged(adapter.getDisplayedTags().getPositionForFetchedItem(tag));
          }
        }
        searchFilterActive = false;
        updateFilterBarTitle();
      }
    });
  }

  /**
   * Row positions are looked up in the displayed list when the runnable runs, not when it is
   * posted.
   */
  public void notifyTagsChanged(final ArrayList<Tag> tags) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        for (Tag tag : tags) {
          final int pos = adapter.getDisplayedTags().getPositionForFetchedItem(tag);
          adapter.notifyItemChanged(pos);
        }
      }
    });
  }

  /**
   * Does nothing unless needsRefresh is set. Exceptions are dropped here, so none reaches the
   * refresh subscription, which has no error handler.
   */
  public void refreshPendingData() {
    if (needsRefresh)
      try {
        updateEmptyPlaceholder();
        refreshIfVisible();
      } catch (Exception e) {
      }
  }

  /**
   * Fast path: when the panel is visible, tags are loaded, no full refresh is pending and the
   * adapter is idle, tags are reapplied in place. Any other case turns into a full refresh
   * request; for example, with the panel hidden it only leaves needsRefresh set until
   * setPanelVisible(true).
   */
  public void reloadTags() {
    if ((panelVisible) && (adapter != null) && (adapter.getSourceTags().size() != 0) && (!needsRefresh) && (!adapter.isReloading())) {
      adapter.reapplyTags(true, null);
    } else {
      needsRefresh = true;
      refreshIfVisible();
    }
  }

  /**
   * When visible and needed, the placeholder update is posted. If the adapter is still reloading,
   * this method retries itself every 500 ms until the adapter is idle. Otherwise needsRefresh is
   * cleared before the reload starts, so a request arriving during the reload sets it again. Every
   * other case, including visible with nothing pending, only sets needsRefresh, and so does any
   * exception.
   */
  @DebugLog
  public void refreshIfVisible() {
    Log.d("TAG PANEL", "Tag Panel Visible [" + panelVisible + "] Needs To Refresh [" + needsRefresh + "]");
    try {
      if ((panelVisible) && (needsRefresh)) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              updateEmptyPlaceholder();
            } catch (Exception e) {
            }
          }
        });

        boolean reloading = adapter.isReloading();
        if (reloading) {
          Log.d("TAG PANEL", ".... busy loading, will try again in a bit");
          handler.postDelayed(new Runnable() {
            @DebugLog
            @Override
            public void run() {
              try {
                refreshIfVisible();
              } catch (Exception e) {
              }
            }
          }, 500);
        } else {
          needsRefresh = false;
          adapter.reloadTags(TagsRecyclerAdapter.TagListRefreshReason.DATA_CHANGED);
        }
      } else
        needsRefresh = true;
    } catch (Exception e) {
      needsRefresh = true;
    }
  }

  @DebugLog
  public void setPanelVisible(boolean show) {
    // Acts only on a real change. Showing the panel pushes into refreshSubject, so a pending
    // refresh runs about 100 ms later; hiding it ends in refreshIfVisible, which just keeps the
    // flag set.
    if (panelVisible != show) {
      panelVisible = show;
      refreshSubject.onNext(panelVisible);
    }
  }

  public boolean isAdapterBusy() {
    // The adapter counts as busy only while manual sort mode is on.
    return adapter.isManualSort();
  }

  /**
   * Entering manual sort hides the filter bar area and the hint. Leaving it restores the hint,
   * saves the new order, then shows the bar again.
   */
  public boolean updateSortMode() {
    boolean updated = adapter.toggleManualSort();
    if (updated) {
      ViewUtils.animateVisibility(appBarLayoutForFilterBar, false);
      tagPanelHint.setVisibility(View.GONE);
    } else {
      updateHintVisibility();
      saveManualTagOrder();
      ViewUtils.animateVisibility(appBarLayoutForFilterBar, true);
    }
    return updated;
  }

  public void updateHintVisibility() {
    // Hidden when the hint was dismissed in settings or when there are no source tags.
    if ((A2DOApplication.getSettings().isTagPanelHintDismissed()) || (adapter.getSourceTags() == null) || (adapter.getSourceTags().size() == 0)) {
      tagPanelHint.setVisibility(View.GONE);
    } else
      tagPanelHint.setVisibility(View.VISIBLE);
  }

  private void saveManualTagOrder() {
    // Order is saved only when tags are not sorted alphabetically.
    if (!A2DOApplication.getSettings().isTagsSortedAlphabetically()) {
      FetchedResultList tags = adapter.getDisplayedTags();
      List<Tag> modifiedTags = new ArrayList<Tag>();

      TagGroup modifiedTagGroup = null;

      int index = 0;
      int groupIndex = 0;
      // Tags are numbered with one running index across all groups, not per group: groups of 3 and
      // 2 tags get indexes 0 to 2 and then 3 to 4. A tag is saved only if its index changed or it
      // is dirty; a group is numbered by section order and saved only if isDirty is true after its
      // index is set.
      for (AbstractFetchedSection section : (List<AbstractFetchedSection>) tags.getAllFetchedSections()) {
        TagGroup tagGroup = ((TagGroupSection) section).getTagGroup();
        // A section's items are found at the same position in getAllFetchedSectionItems as the
        // section has in getAllFetchedSections.
        ArrayList<Tag> tagsInGroup = (ArrayList<Tag>) ((FetchedSectionItems) tags.getAllFetchedSectionItems().get(tags.getAllFetchedSections().indexOf(section))).getFetchedItems();
        for (Tag tag : tagsInGroup) {
          if ((tag.getVerticalIndex() != index) || (tag.isDirty())) {
            tag.setVerticalIndex(index);
            tag.save(A2DOApplication.getDataStore().getDatabase());
            modifiedTags.add(tag);
          }
          index++;
        }

        tagGroup.setVerticalIndex(groupIndex);
        if (tagGroup.isDirty()) {
          tagGroup.save(A2DOApplication.getDataStore().getDatabase());
          modifiedTagGroup = tagGroup;
        }
        groupIndex++;
      }

      // Updated tags are broadcast when any exist; otherwise only the last saved group is
      // broadcast.
      if (modifiedTags.size() > 0) {
        BroadcastManager.broadcastTagsUpdated(modifiedTags);
      } else if (modifiedTagGroup != null) {
        BroadcastManager.broadcastTagGroupUpdated(modifiedTagGroup);
      }
    }
  }

  private void scrollToGroup(int groupIndex) {
    // The tag row height stands in for the group height, and the margins are 16 dp converted to
    // pixels, so 32 px at density 2.0.
    int groupHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.v2_tagsrow_height);
    int verticalMarginPixels = (int) (16 * getActivity().getResources().getDisplayMetrics().density); //convert to pixels
    expandableItemManager.scrollToGroup(groupIndex, groupHeight, verticalMarginPixels, verticalMarginPixels);
  }

  @Override
  public void setTaskResultProvider(ITaskResultProvider taskResultProvider) {
    // Must run after setUpViews has created adapter; applyTagSearchFilter reads the search
    // metadata through this provider.
    adapter.setTaskResultProvider(taskResultProvider);
  }

  public void setRefreshSuspended(boolean suspended) {
    if (refreshSuspended != suspended) {
      refreshSuspended = suspended;
      // Lifting the suspension replays a postponed refresh on the main thread; exceptions from it
      // are dropped.
      if ((!suspended) && (refreshPostponed)) {
        // Refresh NOW
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              performRefresh();
            }
            catch (Exception e) {}
          }
        });
      }
    }
  }

  @Override
  public void onGroupCollapse(int groupPosition, boolean fromUser) {
    // Only collapses made by the user are stored. The default group's state goes into settings and
    // other groups are saved with the flag, which performRefresh reads to re-collapse them.
    if (fromUser) {
      TagGroup tagGroup = adapter.getGroup(groupPosition);
      if (tagGroup.isDefaultGroup())
        A2DOApplication.getSettings().setDefaultTagGroupCollapsed(true);
      else {
        tagGroup.setIsCollapsed(true);
        A2DOApplication.getDataStore().saveTagGroup(tagGroup, true);
      }
    }
  }

  @Override
  public void onGroupExpand(int groupPosition, boolean fromUser) {
    if (fromUser) {
      TagGroup tagGroup = adapter.getGroup(groupPosition);
      if (tagGroup.isDefaultGroup())
        A2DOApplication.getSettings().setDefaultTagGroupCollapsed(false);
      else {
        tagGroup.setIsCollapsed(false);
        A2DOApplication.getDataStore().saveTagGroup(tagGroup, true);
      }
      // Expanding a group also scrolls it into view.
      scrollToGroup(groupPosition);
    }
  }

  @Override
  @DebugLog
  public void onRefresh(TagsRecyclerAdapter.TagListRefreshReason reason) {

  }

  @Override
  @DebugLog
  public void onDataChanged(TagsRecyclerAdapter.TagListRefreshReason reason) {
    // Adapter callback after a reload. It is ignored once the fragment is detached, and only
    // recorded while refreshes are suspended.
    if (!isDetached()) {
      if (refreshSuspended) {
        Log.d("TAGS PANEL", "Refresh POSTPONED.... ");
        refreshPostponed = true;
      } else {
        Log.d("TAGS PANEL", "Refreshing Tags List Now...");
        performRefresh();
      }
    }
  }

  @DebugLog
  public void performRefresh() {
    // The search filter runs first, so selection flags are set before the rows are rebound.
    // Scrolling is stopped and disabled around notifyDataSetChanged.
    refreshPostponed = false;
    applyTagSearchFilter();
    tagsRecyclerView.stopScroll();
    layoutManager.setScrollEnabled(false);
    try {
      adapter.notifyDataSetChanged();
    } catch (Exception e) {}
    layoutManager.setScrollEnabled(true);

    // Auto-Collapse Groups Marked Collapsed
    for (int i=0; i<adapter.getGroupCount(); i++) {
      TagGroup tagGroup = adapter.getGroup(i);
      if (tagGroup.isDefaultGroup()) {
        if (A2DOApplication.getSettings().isDefaultTagGroupCollapsed())
          expandableItemManager.collapseGroup(i);
      } else if (tagGroup.isCollapsed())
        expandableItemManager.collapseGroup(i);
    }

    updateEmptyPlaceholder();
    // The icons are refreshed last, because enabling the visibility toggle depends on the reloaded
    // source tags.
    updateSortAndVisibilityIcons();
  }

  private void updateEmptyPlaceholder() {
    // Three states. With nothing displayed, no reload running and no refresh pending, the empty
    // placeholder is shown. While a reload runs or a refresh is pending, the spinner is shown. In
    // every other case the list is shown.
    if ((adapter != null) && (adapter.getDisplayedTags().size() == 0 || adapter.isReloading())) {
      if (((!adapter.isReloading()) && (!needsRefresh))) {
        tagPanelHint.setVisibility(View.GONE);
        boolean wasEmptyPlaceholderVisible = emplyPlaceholderRoot.getVisibility() == View.VISIBLE;
        Drawable placeholderIcon = getResources().getDrawable(R.drawable.vector_emptyplaceholderbackground);
        DrawableCompat.setTint(placeholderIcon,
                               getResources().getColor(R.color.v2_tagslist_badge_bg));
        imgEmptyPlaceholderIcon.setBackground(placeholderIcon);
        imgEmptyPlaceholderIcon.setImageDrawable(getResources().getDrawable(R.drawable.vector_emptyplaceholderlist));
        // Source tags exist but none are displayed, so the "no tags in use" text is used; with no
        // tags at all, the "no tags" text is used.
        if (adapter.getSourceTags().size() != 0) {
          emptyPlaceholderTitleTextView.setText(R.string.v2_no_tags_in_use_title);
          emptyPlaceholderSubtitleTextView.setText(R.string.v2_no_tags_in_use_subtitle);
        } else {
          emptyPlaceholderTitleTextView.setText(R.string.v2_empty_tags_title);
          emptyPlaceholderSubtitleTextView.setText(R.string.v2_empty_tag_subtitle);
        }
        layoutManager.setScrollEnabled(true);
        loadingProgressView.setVisibility(View.GONE);
        emplyPlaceholderRoot.setVisibility(View.VISIBLE);
        // Animates only when the placeholder was not already visible: the icon scales from 0.85 to
        // 1 and fades from 0.3 to 1 over 550 ms, and the texts fade in over 400 ms.
        if (!wasEmptyPlaceholderVisible) {
          AnimatorSet set = new AnimatorSet();
          set.play(ObjectAnimator.ofFloat(imgEmptyPlaceholderIcon, "scaleX", 0.85f, 1f))
                   .with(ObjectAnimator.ofFloat(imgEmptyPlaceholderIcon, "scaleY", 0.85f, 1f))
                   .with(ObjectAnimator.ofFloat(imgEmptyPlaceholderIcon, "alpha", .3f, 1f));
          set.setDuration(550);
          set.setInterpolator(new OvershootInterpolator(0.9f));
          set.start();
          AnimatorSet set2 = new AnimatorSet();
          set2.play(ObjectAnimator.ofFloat(emptyPlaceholderTitleTextView, "alpha", 0f, 1f))
               .with(ObjectAnimator.ofFloat(emptyPlaceholderSubtitleTextView, "alpha", 0f, 1f));
          set2.setDuration(400);
          set2.start();
        }
        Log.d("TAGS PANEL", "Empty Placeholder will show");
      } else {
        loadingProgressView.setIndeterminate(true);
        loadingProgressView.setVisibility(View.VISIBLE);
        layoutManager.setScrollEnabled(false);
        // During loading, the placeholder stays visible only when nothing is displayed and the
        // visibility filter is on; otherwise it is hidden while the spinner runs.
        if ((adapter.getDisplayedTags().size() == 0) && (A2DOApplication.getSettings().isTagsVisibilityFilterEnabled()))
          emplyPlaceholderRoot.setVisibility(View.VISIBLE);
        else
          emplyPlaceholderRoot.setVisibility(View.INVISIBLE);
        if (adapter.getDisplayedTags().size() == 0) {
          tagPanelHint.setVisibility(View.GONE);
        }
      }
    } else {
      layoutManager.setScrollEnabled(true);
      loadingProgressView.setVisibility(View.GONE);
      emplyPlaceholderRoot.setVisibility(View.INVISIBLE);
      updateHintVisibility();
      Log.d("TAGS PANEL", "Empty Placeholder will hide");
    }
  }

  @Override
  public void onItemDragStarted(int position) {

  }

  @Override
  public void onItemDragPositionChanged(int fromPosition, int toPosition) {
  }

  @Override
  public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
  }

  @Override
  public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

  }

  /**
   * RecyclerView calls onChanged for full data-set changes such as notifyDataSetChanged; each
   * pending scroll position is used once.
   */
  class DataObserver extends RecyclerView.AdapterDataObserver {

    @Override
    public void onChanged() {
      if (pendingScrollPosition >= 0) {
        layoutManager.scrollToPosition(pendingScrollPosition);
        pendingScrollPosition = -1;
      }
    }

  }
}

/*
 * Shows the user's tags as expandable, draggable groups in a side panel and keeps that list in
 * step with app-wide bus events. Tag, tag-group, sync, search and task events arrive on bus
 * subscriptions and set the shared needsRefresh flag. The flag is honoured through the debounced
 * visibilitySubject, refreshIfNeeded or scheduleRefresh, which ends in adapter.reloadTags. The
 * adapter's onRefreshRequested callback then runs refreshTagsList, unless refreshes are postponed,
 * in which case refreshPending holds the request. A "tags:" search string is turned into a tag
 * selection and a filter bar. In manual sort mode, the dragged order is written back to the tags
 * and groups. setupContentViews must run before any other member, and onDetachedFromWindow tears
 * everything down.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ScrollingView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.IRestorableState;
import com.quadalix.seltania.model.entity.SearchMetaData;
import com.quadalix.seltania.model.entity.Tag;
import com.quadalix.seltania.model.entity.TagGroup;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.loading.AbstractFetchedSection;
import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.model.loading.TagGroupSection;
import com.quadalix.seltania.svc.BroadcastManager;
import com.quadalix.seltania.svc.broadcastevents.sync.EventSyncType;
import com.quadalix.seltania.svc.broadcastevents.tag.AbstractEventTagType;
import com.quadalix.seltania.svc.broadcastevents.tag.EventTagsPanelOpened;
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
import com.quadalix.seltania.v2.components.slidingpanels.MainSliderFrameLayout;
import com.quadalix.seltania.v2.screens.sidepanel.AbstractSidePanelRelativeLayout;
import com.quadalix.seltania.v2.screens.sidepanel.tags.adapters.TagsRecyclerAdapter;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.NewTagDialog;
import com.quadalix.seltania.v2.screens.sidepanel.tags.editors.NewTagGroupDialog;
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

/**
 * Acts as its own listener for the tag adapter, the group expand and collapse callbacks and the
 * drag events, so all list state changes come back through this class.
 */
public class TagsPanelRelativeLayout extends AbstractSidePanelRelativeLayout implements IRestorableState, ITaskResultConsumer, MainSliderFrameLayout.ISliderPanelChildAdjustableScollableListProvider, TagsRecyclerAdapter.TagRecyclerAdapterListener, RecyclerViewExpandableItemManager.OnGroupCollapseListener, RecyclerViewExpandableItemManager.OnGroupExpandListener, RecyclerViewDragDropManager.OnItemDragEventListener {

    /**
     * Declares no methods; an instance is only stored in panelListener by setTagsPanelListener.
     */
    public interface ITagsPanelListener {

    }

    @BindView(R.id.rootView)
    View rootView;

    @BindView(R.id.tagsFilterBar)
    View tagsFilterBar;
    @BindView(R.id.tagsFilterBarClose)
    AppCompatImageView tagsFilterBarClose;
    @BindView(R.id.appBarLayoutForFilterBar)
    ViewGroup appBarLayoutForFilterBar;
    @BindView(R.id.tagsFilterBarTitle)
    AppCompatTextView tagsFilterBarTitle;

    /**
     * Receives the wrapped adapter, not the TagsRecyclerAdapter directly; set to null on detach.
     */
    @BindView(R.id.tagsRecyclerView)
    RecyclerView tagsRecyclerView;
    /**
     * Scrolling is switched off while the list loads or is rebuilt and switched on again
     * afterwards; see updateEmptyPlaceholder and refreshTagsList.
     */
    private StoppableLinearLayoutManager layoutManager;
    private TagsRecyclerAdapter adapter;
    /**
     * Outermost adapter of the chain: drag-drop wrapping around expandable wrapping around the
     * tags adapter. This is the one the RecyclerView holds.
     */
    private RecyclerView.Adapter wrappedAdapter;

    @BindView(R.id.tagsBottomToolbar)
    FrameLayout bottomToolbar;

    /**
     * Toggles the alphabetical-sort setting; when that setting is on, saveTagOrder writes nothing.
     */
    @BindView(R.id.tagsBottomToolbarSort)
    AppCompatImageView imgAlphaSort;

    /**
     * Toggles the in-use-only setting; updateToolbarIcons dims and disables it when no tags exist
     * at all.
     */
    @BindView(R.id.tagsBottomToolbarVisibility)
    AppCompatImageView imgVisibility;

    @BindView(R.id.loadingProgressView)
    ProgressBar loadingProgressView;

    @BindView(R.id.emptyViewRoot)
    View emptyPlaceholderRoot;

    @BindView(R.id.emptyViewIcon)
    ImageView imgEmptyPlaceholderIcon;

    @BindView(R.id.emptyViewTitle)
    TextView emptyPlaceholderTitleTextView;

    @BindView(R.id.emptyViewSubtitle)
    TextView emptyPlaceholderSubtitleTextView;

    /**
     * Shown only until the user has tapped a tag once and only when at least one tag exists; see
     * updateHintVisibility.
     */
    @BindView(R.id.tagPanelHint)
    TextView tagPanelHint;

    ITagsPanelListener panelListener;

    /**
     * Builds the manager and adapter chain, wires the toolbar clicks and attaches everything to
     * the RecyclerView. It reads ButterKnife-bound views, so it must run after binding;
     * setupContentViews calls it last. It ends by posting EventTagsPanelOpened, which the third
     * bus subscription lets through, so opening the panel leads to a debounced refreshIfNeeded.
     */
    private void setUpAdapters() {
        emptyPlaceholderTitleTextView.setTextColor(getResources().getColor(R.color.v2_tagslist_empty_placeholder_title));
        emptyPlaceholderSubtitleTextView.setTextColor(getResources().getColor(R.color.v2_tagslist_empty_placeholder_subtitle));

        // Groups start expanded; refreshTagsList later collapses those stored as collapsed.
        expandableItemManager = new RecyclerViewExpandableItemManager(null);
        expandableItemManager.setOnGroupCollapseListener(this);
        expandableItemManager.setOnGroupExpandListener(this);
        expandableItemManager.setDefaultGroupsExpandedState(true);

        touchGuardManager = new RecyclerViewTouchActionGuardManager();
        // While item animations run, vertical scroll gestures are intercepted.
        touchGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        touchGuardManager.setEnabled(true);

        dragDropManager = new RecyclerViewDragDropManager();
        dragDropManager.setCheckCanDropEnabled(true);
        // The shadow resource must be a nine-patch, or this cast throws ClassCastException.
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.v2_material_shadow_z3));
        dragDropManager.setOnItemDragEventListener(this);

        RecyclerView.AdapterDataObserver observer = new DataObserver();

        adapter = new TagsRecyclerAdapter(getContext());

        // Set before registering the observer on the next line:
        // RecyclerView.Adapter.setHasStableIds throws once the adapter has observers.
        adapter.setHasStableIds(true);
        adapter.registerAdapterDataObserver(observer);
        adapter.setListener(this);

        // Expandable wrapping goes innermost and drag-drop outermost. The resulting wrappedAdapter
        // is what WrapperAdapterUtils.releaseAll unwinds on detach.
        wrappedAdapter = expandableItemManager.createWrappedAdapter(adapter);
        wrappedAdapter = dragDropManager.createWrappedAdapter(wrappedAdapter);

        layoutManager = new StoppableLinearLayoutManager(getContext());
        itemAnimator = new RefactoredDefaultItemAnimator();

        // Starts hidden; only applyTagSearchQuery's UI step shows it.
        tagsFilterBar.setVisibility(GONE);
        tagsFilterBarTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postCloseTagsPanel();
            }
        });

        tagsFilterBarClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                postClearSearch();
            }
        });

        // Runs before the first reload, so it sees whatever the new adapter holds at construction.
        updateHintVisibility();

        tagsRecyclerView.setLayoutManager(layoutManager);
        tagsRecyclerView.setAdapter(wrappedAdapter);
        tagsRecyclerView.setItemAnimator(itemAnimator);
        // Keeps up to 50 recycled views of view type 0 in the pool.
        tagsRecyclerView.getRecycledViewPool().setMaxRecycledViews(0, 50);
        tagsRecyclerView.setHasFixedSize(true);

        touchGuardManager.attachRecyclerView(tagsRecyclerView);
        dragDropManager.attachRecyclerView(tagsRecyclerView);
        expandableItemManager.attachRecyclerView(tagsRecyclerView);

        imgAlphaSort.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored sort setting. needsRefresh is set first because scheduleRefresh
                // only reloads when the flag is already true. Without it, the first call would
                // just mark the flag and return.
                A2DOApplication.getSettings().setTagsUsingAlphaSort(!(A2DOApplication.getSettings().isTagsUsingAlphaSort()));

                updateToolbarIcons();

                needsRefresh = true;
                scheduleRefresh();
            }
        });

        imgVisibility.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the sort toggle, this leaves the choice to refreshIfNeeded: an in-place
                // usage update when a reload isn't pending, otherwise a scheduled full reload.
                A2DOApplication.getSettings().setTagsShowInUseOnly(!(A2DOApplication.getSettings().isTagsShowInUseOnly()));

                updateToolbarIcons();

                refreshIfNeeded();
            }
        });

        updateToolbarIcons();

        appBarLayoutForFilterBar.setElevation(0f);
        ViewUtils.setEnabledState(appBarLayoutForFilterBar, true);
        // Delivered asynchronously, so the refresh it causes comes after this setup has finished.
        RxBus.instance.postAsync(new EventTagsPanelOpened());
    }



    private void postClearSearch() {
        RxBus.instance.postAsync(new EventSearchTextShouldClear());
    }

    private void postCloseTagsPanel() {
        RxBus.instance.postAsync(new EventCloseTagsPanel());
    }

    /**
     * Turns the "tags:" part of the current search into tag selections on the adapter's unfiltered
     * tags. Callers run it on the UI handler. It needs the task result provider to be set, and a
     * null SearchMetaData is treated as an empty string. Each word that
     * extractSearchQueryForTagOrLocation puts in wordsInQuery is lowercased and compared whole
     * against getTitleLower; the first tag with an equal title is selected. What is left after
     * removing "tags:" picks the mode: "?" sets andMode, "~" sets onlyMode.
     */
    private void applyTagSearchQuery() {
        SearchMetaData searchMetaData = adapter.getTaskResultProvider().getSearchMetaData();
        ArrayList<String> wordsInQuery = new ArrayList<String>();

        String query = TaskList.extractSearchQueryForTagOrLocation("tags:", (searchMetaData != null ? searchMetaData.getSearchString() : ""), wordsInQuery, null);

        if (!TextUtils.isEmpty(query) && query.toLowerCase().startsWith("tags:")) {
            // "(?i)" with Pattern.quote removes every "tags:" regardless of case, so "TAGS:~"
            // leaves "~" and "tags: ?" leaves " ?", which trims to "?".
            String andOr = query.replaceAll("(?i)" + Pattern.quote("tags:"), "");

            andOr = andOr.trim();

            ArrayList<Tag> foundTags = new ArrayList<Tag>();
            // This list starts as the tags selected before the query and is toggled per matched
            // word, so it ends up holding exactly the tags whose selection changed. Only their
            // rows are notified. A tag named twice in the query is toggled once.
            ArrayList<Tag> changedTags = new ArrayList<Tag>();

            boolean foundAnySearchedTag = false;

            // First pass: every tag is deselected and the ones that were selected are remembered
            // in changedTags.
            for (Tag tag : adapter.getUnfilteredTags().getAllFetchedItems()) {
                if (tag.isSelected())
                    changedTags.add(tag);
                tag.setSelected(false);
            }

            // Cleared here and set again only when some word selects a tag; clearSelection relies
            // on it later.
            filterActive = false;

            for (String title : wordsInQuery) {
                Tag tagToSelect = null;
                title = title.toLowerCase();

                for (Tag tag : adapter.getUnfilteredTags().getAllFetchedItems()) {
                    String titleLower = tag.getTitleLower();
                    if (titleLower.compareTo(title) == 0) {
                        tagToSelect = tag;
                        break;
                    }
                }

                // The isSelected check skips a word whose tag was already selected by an earlier
                // word in this loop.
                if (tagToSelect != null && !tagToSelect.isSelected()) {
                    if (!changedTags.contains(tagToSelect)) {
                        changedTags.add(tagToSelect);
                    } else {
                        changedTags.remove(tagToSelect);
                    }

                    tagToSelect.setSelected(true);
                    filterActive = true;
                    foundAnySearchedTag = true;

                    // Any newly selected tag marks the list dirty for the next refresh.
                    needsRefresh = true;
                }

            }

            boolean andMode = false;
            boolean onlyMode = false;
            // A "?" or "~" operator shows the filter bar even without a matching tag
            boolean showFilter = foundAnySearchedTag;

            if (andOr.trim().compareTo("?") == 0) {
                andMode = true;
                showFilter = true;
            } else if (andOr.trim().compareTo("~") == 0) {
                onlyMode = true;
                showFilter = true;
            }

            // Copies into single-assignment locals so the anonymous Runnable can capture them;
            // showFilter itself is reassigned.
            boolean finalShowFilter = showFilter;
            boolean finalAndMode = andMode;
            boolean finalOnlyMode = onlyMode;
            // The view changes go through the UI handler. notifyTagsChanged posts once more, so
            // the row updates land one handler turn after the filter bar is shown.
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (finalShowFilter) {
                        notifyTagsChanged(changedTags);
                        showFilterBar(finalAndMode, finalOnlyMode, true);
                        updateFilterBarTitle();
                    } else {
                        hideFilterBar(true);
                    }
                }
            });
        } else {
            // No "tags:" query is present: a selection left by an earlier query is cleared before
            // the bar is hidden.
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (filterActive) {
                        clearSelection();
                    }

                    // The search string has no tags in it, so the filter bar is hidden
                    hideFilterBar(true);
                }
            });
        }
    }

    /**
     * Picks one of three states. If the adapter is loading, or is empty with a refresh pending, it
     * shows the spinner and stops scrolling. An empty list with a refresh pending also shows the
     * placeholder in in-use-only mode. If the list is empty and nothing is pending, it shows the
     * empty placeholder with text chosen by whether any tags exist. Otherwise, as with tags shown
     * and not loading, it hides both and re-evaluates the hint.
     */
    private void updateEmptyPlaceholder() {
        if (adapter != null && (adapter.getTags().size() == 0 || adapter.isLoading())) {
            if (adapter.isLoading() || needsRefresh) {
                loadingProgressView.setIndeterminate(true);
                loadingProgressView.setVisibility(View.VISIBLE);
                layoutManager.setScrollEnabled(false);

                if (adapter.getTags().size() == 0 && A2DOApplication.getSettings().isTagsShowInUseOnly()) {
                    emptyPlaceholderRoot.setVisibility(View.VISIBLE);
                } else {
                    emptyPlaceholderRoot.setVisibility(INVISIBLE);
                }

                if (adapter.getTags().size() == 0) {
                    tagPanelHint.setVisibility(GONE);
                }

            } else {
                tagPanelHint.setVisibility(GONE);
                boolean wasVisible = emptyPlaceholderRoot.getVisibility() == VISIBLE;

                // mutate() gives this drawable its own state, so the tint isn't shared with other
                // users of the same resource.
                Drawable drawable = getResources().getDrawable(R.drawable.vector_emptyplaceholderbackground).mutate();
                DrawableCompat.setTint(drawable, getResources().getColor(R.color.v2_tagslist_badge_bg));

                imgEmptyPlaceholderIcon.setBackground(drawable);
                imgEmptyPlaceholderIcon.setImageDrawable(getResources().getDrawable(R.drawable.vector_emptyplaceholderlist));

                // Tags exist but none are shown, as in in-use-only mode with no tag in use, so the
                // "none in use" text is used; with no tags at all, the "empty" text is used.
                if (adapter.getUnfilteredTags().size() != 0) {
                    emptyPlaceholderTitleTextView.setText(R.string.v2_no_tags_in_use_title);
                    emptyPlaceholderSubtitleTextView.setText(R.string.v2_no_tags_in_use_subtitle);
                } else {
                    emptyPlaceholderTitleTextView.setText(R.string.v2_empty_tags_title);
                    emptyPlaceholderSubtitleTextView.setText(R.string.v2_empty_tag_subtitle);
                }

                layoutManager.setScrollEnabled(true);

                loadingProgressView.setIndeterminate(false);
                loadingProgressView.setVisibility(View.GONE);

                emptyPlaceholderRoot.setVisibility(View.VISIBLE);

                // Animates only on the change from hidden to shown, so repeated calls while the
                // placeholder is up don't replay it. The icon grows from 0.85 to 1.0 scale and
                // from 0.3 to 1.0 alpha over 550 ms with a slight overshoot, and both texts fade
                // in over 400 ms.
                if (!wasVisible) {
                    ObjectAnimator iconScaleX = ObjectAnimator.ofFloat(imgEmptyPlaceholderIcon, "scaleX", 0.85f, 1.0f);
                    iconScaleX.setDuration(550);
                    ObjectAnimator iconScaleY = ObjectAnimator.ofFloat(imgEmptyPlaceholderIcon, "scaleY", 0.85f, 1.0f);
                    iconScaleY.setDuration(550);
                    ObjectAnimator iconAlpha = ObjectAnimator.ofFloat(imgEmptyPlaceholderIcon, "alpha", 0.3f, 1.0f);
                    iconAlpha.setDuration(550);

                    AnimatorSet iconAnimatorSet = new AnimatorSet();
                    iconAnimatorSet.play(iconScaleX).with(iconScaleY).with(iconAlpha);
                    iconAnimatorSet.setInterpolator(new OvershootInterpolator(0.9f));
                    iconAnimatorSet.start();

                    ObjectAnimator titleAlpha = ObjectAnimator.ofFloat(emptyPlaceholderTitleTextView, "alpha", 0.0f, 1.0f);
                    ObjectAnimator subtitleAlpha = ObjectAnimator.ofFloat(emptyPlaceholderSubtitleTextView, "alpha", 0.0f, 1.0f);
                    titleAlpha.setDuration(400);
                    subtitleAlpha.setDuration(400);

                    AnimatorSet textAnimatorSet = new AnimatorSet();
                    textAnimatorSet.play(titleAlpha).with(subtitleAlpha);
                    textAnimatorSet.start();
                }

                if (Log.FILE_LOGGING_ENABLED) {
                    Log.debug("TAGS PANEL", "Empty Placeholder will show");
                }
            }
        } else {
            layoutManager.setScrollEnabled(true);

            loadingProgressView.setIndeterminate(false);
            loadingProgressView.setVisibility(View.GONE);
            emptyPlaceholderRoot.setVisibility(INVISIBLE);

            updateHintVisibility();

            if (Log.FILE_LOGGING_ENABLED) {
                Log.debug("TAGS PANEL", "Empty Placeholder will hide");
            }
        }
    }

    /**
     * Writes the on-screen manual order back to the tags and groups; with alphabetical sort on it
     * does nothing. displayOrder runs on across all groups and is not reset per group. With group
     * A holding 2 tags and group B holding 3, A's tags get 0 and 1, B's get 2, 3 and 4, and the
     * groups get 0 and 1. Only one broadcast goes out: the changed tags if any were saved,
     * otherwise the last group that was saved.
     */
    private void saveTagOrder() {
        if (A2DOApplication.getSettings().isTagsUsingAlphaSort())
            return;

        FetchedResultList<Tag> allResults = adapter.getTags();

        int groupIndex = 0;
        int displayOrder = 0;
        TagGroup tagGroupToNotify = null;
        List<Tag> itemsToBroadcast = new ArrayList<Tag>();
        for (AbstractFetchedSection section : allResults.getAllFetchedSections()) {
            // Every section of the tag list must be a TagGroupSection, or this cast throws.
            TagGroupSection tagsSection = (TagGroupSection) section;
            TagGroup groupToUpdate = tagsSection.getTagGroup();

            // The sections and the section item lists are parallel lists, so a section's items are
            // found at that section's index.
            FetchedSectionItems<Tag> tagItems = allResults.getAllFetchedSectionItems().get(allResults.getAllFetchedSections().indexOf(section));

            for (Tag tag : tagItems.getFetchedItems()) {
                // A tag is saved when its stored order differs from its position or it is already
                // dirty; untouched tags cost no write.
                if ((tag.getDisplayOrder() != displayOrder) || tag.isDirty()) {
                    tag.setDisplayOrder(displayOrder);
                    tag.save(A2DOApplication.getTodoDAO().getEntityManager());
                    itemsToBroadcast.add(tag);
                }

                displayOrder++;
            }

            // The order is always assigned, but the group is saved and broadcast only when it then
            // reports itself dirty.
            groupToUpdate.setDisplayOrder(groupIndex);
            if (groupToUpdate.isDirty()) {
                groupToUpdate.save(A2DOApplication.getTodoDAO().getEntityManager());
                tagGroupToNotify = groupToUpdate;
            }
            groupIndex++;
        }

        if (itemsToBroadcast.size() > 0) {
            BroadcastManager.notifyTagUpdated(itemsToBroadcast);
        } else if (tagGroupToNotify != null)
            BroadcastManager.notifyTagGroupUpdated(tagGroupToNotify);
    }

    /**
     * Icon state mirrors the two settings. With no tags at all, the visibility toggle is drawn at
     * alpha 64 of 255 and disabled.
     */
    private void updateToolbarIcons() {
        if (A2DOApplication.getSettings().isTagsUsingAlphaSort())
            imgAlphaSort.setImageResource(R.drawable.vector_sortingmethod_selected);
        else
            imgAlphaSort.setImageResource(R.drawable.vector_sortingmethod_normal);

        if (A2DOApplication.getSettings().isTagsShowInUseOnly()) {
            imgVisibility.setImageResource(R.drawable.vector_toolbarvisibility_selected);
        } else {
            imgVisibility.setImageResource(R.drawable.vector_toolbarvisibility_normal);
        }

        if (adapter.getUnfilteredTags().size() == 0) {
            imgVisibility.setImageAlpha(64);
            imgVisibility.setEnabled(false);
        } else {
            imgVisibility.setImageAlpha(255);
            imgVisibility.setEnabled(true);
        }
    }

    /**
     * Counts selected tags but stops once it finds a second one, since only zero, one or "more
     * than one" changes the title. For exactly one, the tag's title is put in the text.
     */
    private void updateFilterBarTitle() {
        int selectedTags = 0;
        Tag selectedTag = null;

        if (adapter != null)
            for (Tag tag : adapter.getUnfilteredTags().getAllFetchedItems()) {
                if (tag.isSelected()) {
                    selectedTags++;
                    selectedTag = tag;
                }

                if (selectedTags > 1)
                    break;
            }

        if (tagsFilterBarTitle != null) {
            if (selectedTags == 1) {
                tagsFilterBarTitle.setText(getResources().getString(R.string.filtering_on_one, selectedTag.getTitle()));
            } else if (selectedTags > 1)
                tagsFilterBarTitle.setText(getResources().getString(R.string.filtering_on_multiple));
            else if (selectedTags == 0)
                tagsFilterBarTitle.setText("");
        }
    }

    /**
     * Reacts only to full data-set changes (onChanged), not to item-range notifications. It
     * applies a pending scroll position once and resets it to -1, which means none.
     */
    private class DataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            if (pendingScrollPosition >= 0) {
                layoutManager.scrollToPosition(pendingScrollPosition);
                pendingScrollPosition = -1;
            }
        }
    }

    /**
     * Hands the tag list to the sliding panel as the scrollable child it adjusts.
     */
    @Override
    public ScrollingView getChildScrollViewToAdjust() {
        return tagsRecyclerView;
    }


    /**
     * Once detached, the layout manager is gone, so the bundle captured in onDetachedFromWindow is
     * returned instead. The "TAGS_RECYCLER_VIEW" key must match restoreRestorableState.
     */
    @Override
    public Bundle getRestorableState(boolean destroyState) {
        if (savedState != null)
            return savedState;

        Bundle bundle = new Bundle();

        if (layoutManager != null) {
            Parcelable recyclerViewVO = layoutManager.onSaveInstanceState();

            bundle.putParcelable("TAGS_RECYCLER_VIEW", recyclerViewVO);
        }

        return bundle;
    }

    /**
     * The hint needs both conditions: the user has never tapped a tag, and the unfiltered tag list
     * is present and non-empty.
     */
    public void updateHintVisibility() {
        if (!A2DOApplication.getSettings().isTappedTagOnce() && adapter.getUnfilteredTags() != null && adapter.getUnfilteredTags().size() != 0)
            tagPanelHint.setVisibility(VISIBLE);
        else
            tagPanelHint.setVisibility(GONE);
    }

    public TagsPanelRelativeLayout(Context context) {
        super(context);
    }

    public TagsPanelRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
    }

    /**
     * True while the adapter is in manual sort mode; false before the adapter exists or after
     * detach.
     */
    public boolean isAdapterBusy() {
        return adapter != null ? adapter.isSortingManually() : false;
    }

    public TagsPanelRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Bundle savedState;
    /**
     * Serialized because onNext is called from the io-scheduler bus handlers, the main thread and
     * an Observable.timer callback, which RxJava runs on its computation scheduler.
     */
    private Subject<Boolean> visibilitySubject;

    /**
     * Captures the scroll state first, while the layout manager still exists. It then disposes the
     * retry timer and all bus subscriptions so no event reaches the torn-down view. Each manager
     * is released in its own try, so one failure doesn't stop the rest. The RecyclerView is
     * detached before its wrapped adapter is released. After this, onRefreshRequested does nothing
     * because the view is no longer attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        savedState = getRestorableState(true);

        if (delayedRefresh != null)
            delayedRefresh.dispose();

        // clear() disposes every subscription but leaves the container usable.
        disposables.clear();

        if (dragDropManager != null) {
            try {
                dragDropManager.release();
                dragDropManager = null;
            } catch (Exception e) {
                // Ignore..
            }
        }

        if (touchGuardManager != null) {
            try {
                touchGuardManager.release();
                touchGuardManager = null;
            } catch (Exception e) {
                // Ignore..
            }
        }

        if (expandableItemManager != null) {
            try {
                expandableItemManager.release();
                expandableItemManager = null;
            } catch (Exception e) {
                // Ignore..
            }
        }

        if (tagsRecyclerView != null) {
            // Clearing the animator, adapter and layout manager lets the RecyclerView drop its
            // references before the wrappers are released below.
            tagsRecyclerView.setItemAnimator(null);
            tagsRecyclerView.setAdapter(null);
            tagsRecyclerView.setLayoutManager(null);
            tagsRecyclerView = null;
        }

        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }

        if (adapter != null)
            adapter.setListener(null);

        adapter = null;
        layoutManager = null;
        paddingDecorator = null;

        try {
            // ButterKnife's unbind resets the bound view fields to null; the null checks in
            // showFilterBar, hideFilterBar and updateFilterBarTitle depend on that.
            butterKnifeUnbinder.unbind();
        } catch (Exception e) {
            // Ignore
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.v2_view_tag_panel_fragment;
    }

    private CompositeDisposable disposables;
    /**
     * Retry timer used while the adapter is still loading; disposed before it is replaced and on
     * detach.
     */
    private Disposable delayedRefresh;

    /**
     * -1 means no scroll is pending; see DataObserver.
     */
    private int pendingScrollPosition = -1;

    private Unbinder butterKnifeUnbinder;
    private RecyclerViewTouchActionGuardManager touchGuardManager;
    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerViewExpandableItemManager expandableItemManager;

    private GeneralItemAnimator itemAnimator;
    private BottomPaddingDecorator paddingDecorator;


    /**
     * Binds the views, creates the visibility subject and four subscriptions, and then builds the
     * adapters. The subject must exist before any bus handler can call onNext on it. The first
     * subscription opens create dialogs on the main thread. The second routes search, tag, group
     * and sync events on an io thread, so those handlers only set flags, post to the UI handler or
     * push the subject.
     */
    @Override
    protected void setupContentViews() {
        butterKnifeUnbinder = ButterKnife.bind(this, getMainRootView());
        visibilitySubject = PublishSubject.<Boolean>create().toSerialized();

        disposables = new CompositeDisposable();

        disposables.add(RxBus.instance.asObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Object o) -> {
                    if (o instanceof EventCreateNewTag) {
                        onEventNewTagWanted((EventCreateNewTag) o);
                    } else if (o instanceof EventCreateNewTagGroup) {
                        onEventNewTagGroupWanted((EventCreateNewTagGroup) o);
                    }
                }, (Throwable throwable) -> {
                    Log.error("BUS", "Tags New Error: " + throwable);
                })
        );

        disposables.add(RxBus.instance.asObservable()
                .observeOn(Schedulers.io())
                .subscribe((Object o) -> {
                    if (o instanceof EventSearchTextChanged) {
                        onEventSearchTextChanged((EventSearchTextChanged) o);
                    } else if (o instanceof AbstractEventTagGroupType) {
                        onEventTagGroupChanged((AbstractEventTagGroupType) o);
                    } else if (o instanceof AbstractEventTagType) {
                        onEventTagChanged((AbstractEventTagType) o);
                    } else if (o instanceof EventSyncType) {
                        onEventSyncStatusChanged((EventSyncType) o);
                    }
                }, (Throwable throwable) -> {
                    Log.error("BUS", "Tags Panel Error: " + throwable);
                })
        );

        // Lets through list reloads, panel openings, project-view events and task updates. A task
        // update passes only when its event type matches "TASKS_UPDATED" and its changed fields
        // include 11 or 22. debounce(1500 ms) passes only the last event of a burst after 1.5 s of
        // quiet, so many task edits cause a single refreshIfNeeded on the main thread.
        disposables.add(RxBus.instance.asObservable()
                .observeOn(Schedulers.io())
                .filter((Object o) -> {
                    if (o instanceof EventTaskListDidReload)
                        return true;
                    else if (o instanceof EventTagsPanelOpened)
                        return true;
                    else if (o instanceof AbstractEventProjectView)
                        return true;
                    else if (o instanceof AbstractEventTaskType) {
                        AbstractEventTaskType taskChanged = (AbstractEventTaskType) o;
                        return (StringUtils.containsIgnoreCase(taskChanged.getEventType(), new String[]{"TASKS_UPDATED"}) &&
                                (taskChanged.getChangedFields().contains(11) || taskChanged.getChangedFields().contains(22)));
                    }

                    return false;
                })
                .debounce(1500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Object o) -> {
                    refreshIfNeeded();

                }));

        // Reacts to visibility pushes only while needsRefresh is true, read when the value
        // arrives; the emitted value itself is not used. After 100 ms of quiet, it calls
        // initViews. If the adapter is still loading, it re-pushes panelVisible after another 100
        // ms, which loops back through this same pipeline until loading ends.
        disposables.add(visibilitySubject
                .filter((Boolean visible) -> needsRefresh)
                .debounce(100, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Boolean visible) -> {
                    if (adapter.isLoading()) {
                        if (delayedRefresh != null)
                            delayedRefresh.dispose();

                        delayedRefresh = Observable.timer(100, TimeUnit.MILLISECONDS)
                                .subscribe((Object tick) -> {
                                    visibilitySubject.onNext(panelVisible);
                                });
                    } else
                        initViews();
                }));
        setUpAdapters();
    }

    /**
     * Does nothing unless a refresh is pending. Exceptions from the placeholder update or the
     * scheduling are swallowed.
     */
    public void initViews() {
        if (needsRefresh) {
            try {
                updateEmptyPlaceholder();
                scheduleRefresh();
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Tags not shown in the current filtered list map to NO_POSITION and are skipped; the adapter
     * is checked again inside the posted task because it may be gone by then.
     */
    public void notifyTagsChanged(ArrayList<Tag> changedTags) {
        getUiHandler().post(() -> {
            if (adapter != null) {
                for (Tag tag : changedTags) {
                    int position = adapter.getTags().getPositionForFetchedItem(tag);
                    if (position != RecyclerView.NO_POSITION)
                        adapter.notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * In manual sort mode, the dragged order is saved before the dialog opens, so the new tag
     * joins a list whose order is already stored.
     */
    public void onEventNewTagWanted(EventCreateNewTag eventNewTagWanted) {
        if ((adapter != null) && adapter.isSortingManually())
            saveTagOrder();

        NewTagDialog newTagDialog = new NewTagDialog(getContext(), eventNewTagWanted.getTagGroup());
        newTagDialog.show();
    }

    public void onEventNewTagGroupWanted(EventCreateNewTagGroup eventNewTagGroupWanted) {
        if ((adapter != null) && adapter.isSortingManually())
            saveTagOrder();

        NewTagGroupDialog dialog = new NewTagGroupDialog(getContext());
        dialog.show();
    }

    /**
     * Hops from the io-thread bus subscription to the UI handler; the adapter is null after
     * detach.
     */
    public void onEventSearchTextChanged(EventSearchTextChanged eventSearchTextChanged) {
        getUiHandler().post(() -> {
            if (adapter != null)
                applyTagSearchQuery();
        });
    }

    /**
     * Added or removed tags also push the visibility subject, so a visible panel reloads after the
     * debounce. An update only marks the list dirty for whatever refresh comes next.
     */
    @DebugLog
    public void onEventTagChanged(AbstractEventTagType tagsUpdatedBroadcast) {
        if (StringUtils.containsIgnoreCase(tagsUpdatedBroadcast.getEventType(),
                new String[]{"MESSAGE_TAG_UPDATED", "MESSAGE_TAG_ADDED", "MESSAGE_TAG_REMOVED"})) {
            BroadcastManager.recordChangeTime();

            if (StringUtils.containsIgnoreCase(tagsUpdatedBroadcast.getEventType(), new String[]{"MESSAGE_TAG_ADDED", "MESSAGE_TAG_REMOVED"})) {
                needsRefresh = true;
                visibilitySubject.onNext(panelVisible);
            } else
                needsRefresh = true;
        }
    }

    /**
     * Any matching group event reloads at once through scheduleRefresh, and any other group event
     * only marks the list dirty.
     */
    @DebugLog
    public void onEventTagGroupChanged(AbstractEventTagGroupType groupChanged) {
        if (StringUtils.containsIgnoreCase(groupChanged.getEventType(),
                new String[]{"MESSAGE_TAG_GROUP_ADDED", "MESSAGE_TAG_GROUP_UPDATED", "MESSAGE_TAG_GROUP_REMOVED"})) {
            BroadcastManager.recordChangeTime();

            needsRefresh = true;
            scheduleRefresh();
        } else
            needsRefresh = true;
    }

    /**
     * Only SYNC_END is handled. A sync that was not aborted, reported something added or a problem
     * count, and moved and deleted nothing marks the list dirty. It also pushes the subject unless
     * the user is sorting by hand. For example, listsAdded 1 with all move and delete counts at 0
     * triggers a reload. With remoteAdded 1 and remoteMoved 2, the first test fails and the second
     * only marks the list dirty.
     */
    public void onEventSyncStatusChanged(EventSyncType ev) {
        if (StringUtils.containsIgnoreCase(ev.getEventType(), new String[]{"SYNC_END"})) {
            SyncResult result = ev.getSyncResult();
            if ((!result.aborted) &&
                    (result.listsAdded > 0 || result.remoteAdded > 0 ||
                            result.duplicates > 0 || result.conflicts > 0 ||
                            result.warnings > 0 || result.errors > 0) &&
                    (result.remoteMoved == 0 && result.localDeleted == 0 && result.listsMoved == 0)) {
                if (adapter.isSortingManually()) {
                    needsRefresh = true;
                } else {
                    needsRefresh = true;
                    visibilitySubject.onNext(panelVisible);
                }
            } else {
                if ((result.aborted) || (result.remoteAdded > 0 || result.duplicates > 0 ||
                        result.listsAdded > 0 || result.conflicts > 0 ||
                        result.warnings > 0 || result.errors > 0)) {
                    needsRefresh = true;
                }
            }
        }
    }

    @Override
    public void restoreRestorableState(Bundle savedInstanceState) {
        // Does nothing before setUpAdapters or after detach, when the layout manager is null.
        if (savedInstanceState != null && layoutManager != null) {
            Parcelable recyclerViewVO = savedInstanceState.getParcelable("TAGS_RECYCLER_VIEW");

            if (recyclerViewVO != null)
                layoutManager.onRestoreInstanceState(recyclerViewVO);

        }
    }

    /**
     * While postponed, onRefreshRequested sets refreshPending instead of refreshing;
     * setPostponeRefreshes(false) then runs the one held refresh.
     */
    private boolean refreshPostponed;
    public boolean refreshPending = false;

    private boolean panelVisible = true;
    /**
     * Main dirty flag: set by events, toggles and failures, and cleared only in scheduleRefresh
     * just before adapter.reloadTags.
     */
    private boolean needsRefresh = false;

    /**
     * Pushes only on an actual change. Showing the panel while a refresh is pending therefore
     * starts the debounced reload; hiding it pushes too, but the refresh chain then only marks the
     * list dirty.
     */
    @DebugLog
    public void setPanelIsVisible(boolean state) {
        if (panelVisible != state) {
            panelVisible = state;
            visibilitySubject.onNext(panelVisible);
        }
    }

    public void setPostponeRefreshes(boolean postpone) {
        if (refreshPostponed != postpone) {
            refreshPostponed = postpone;

            // Only releasing a postponement with a refresh waiting posts refreshTagsList; any
            // exception from it is swallowed.
            if (!refreshPostponed && refreshPending) {
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            refreshTagsList();
                        } catch (Exception ignore) {
                        }
                    }
                });
            }
        }
    }

    public void setTagsPanelListener(ITagsPanelListener tagPanelListener) {
        this.panelListener = tagPanelListener;
    }

    /**
     * applyTagSearchQuery reads the provider back from the adapter, so it must be set before
     * search events arrive.
     */
    @Override
    public void setTaskResultProvider(ITaskResultProvider taskResultProvider) {
        adapter.setTaskResultProvider(taskResultProvider);
    }

    @Override
    @DebugLog
    public void onDataChanged(TagsRecyclerAdapter.TagListRefreshReason reason) {

    }

    /**
     * Rebuilds the shown list after the adapter has new data. It re-applies the search selection
     * to the reloaded tags, then stops any fling and blocks scrolling around the full
     * notifyDataSetChanged. Groups start expanded, so only collapsing is needed. The default group
     * follows the collapse setting, and every other group follows its own collapsed flag.
     */
    @DebugLog
    public void refreshTagsList() {
        refreshPending = false;
        applyTagSearchQuery();

        tagsRecyclerView.stopScroll();
        layoutManager.setScrollEnabled(false);
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception ignore) {
        }
        layoutManager.setScrollEnabled(true);

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            TagGroup groupToUpdate = adapter.getTagGroup(i);

            if (groupToUpdate.isDefaultGroup()) {
                if (A2DOApplication.getSettings().isTagsDefaultGroupCollapsed()) {
                    expandableItemManager.collapseGroup(i);
                }
            } else {
                if (groupToUpdate.isCollapsed()) {
                    expandableItemManager.collapseGroup(i);
                }
            }
        }

        updateEmptyPlaceholder();
        updateToolbarIcons();
    }

    public void onTagRowMoved(int from, int to) {

    }

    /**
     * The adapter's request is ignored once the view is detached, held while refreshes are
     * postponed, and run at once otherwise.
     */
    @Override
    @DebugLog
    public void onRefreshRequested(TagsRecyclerAdapter.TagListRefreshReason reason) {
        if (isAttachedToWindow()) {
            if (refreshPostponed) {
                if (Log.FILE_LOGGING_ENABLED) {
                    Log.debug("TAGS PANEL", "Refresh POSTPONED.... ");
                }
                refreshPending = true;
            } else {
                if (Log.FILE_LOGGING_ENABLED) {
                    Log.debug("TAGS PANEL", "Refreshing Tags List Now...");
                }
                refreshTagsList();
            }
        }
    }

    /**
     * Takes the cheap path, a usage update in place, only when the panel is visible, tags exist,
     * no refresh is pending and nothing is loading. Otherwise it marks the list dirty and
     * schedules a full reload.
     */
    @DebugLog
    public void refreshIfNeeded() {
        if (panelVisible && adapter != null && (adapter.getUnfilteredTags().size() != 0 && (!needsRefresh) && (!adapter.isLoading()))) {
            adapter.updateTagUsage(true, null);
        } else {
            needsRefresh = true;
            scheduleRefresh();
        }
    }

    /**
     * Reloads only when the panel is visible and needsRefresh is already true; otherwise it just
     * sets the flag and returns. So a call with the flag false does no reload, and the next call
     * or visibility push does. While the adapter loads, it retries every 500 ms on the UI handler.
     * Any exception leaves the flag set so a later call tries again.
     */
    @DebugLog
    public void scheduleRefresh() {
        if (Log.FILE_LOGGING_ENABLED) {
            Log.debug("TAG PANEL", "Tag Panel Visible [" + panelVisible + "] Needs To Refresh [" + needsRefresh + "]");
        }

        try {
            if (!panelVisible || !needsRefresh) {
                needsRefresh = true;
                return;
            }

            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateEmptyPlaceholder();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            if (adapter.isLoading()) {
                if (Log.FILE_LOGGING_ENABLED) {
                    Log.debug("TAG PANEL", ".... busy loading, will try again in a bit");
                }
                getUiHandler().postDelayed(new Runnable() {
                    @Override
                    @DebugLog
                    public void run() {
                        try {
                            scheduleRefresh();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            } else {
                // Cleared before reloadTags, so an event arriving during the reload sets it again
                // rather than being lost.
                needsRefresh = false;
                adapter.reloadTags(TagsRecyclerAdapter.TagListRefreshReason.DATA_CHANGED);
            }
        } catch (Exception e) {
            e.printStackTrace();
            needsRefresh = true;
        }
    }

    // Sort toggles
    public boolean toggleManualSort() {
        boolean manual = adapter.toggleManualSort();

        if (manual) {
            ViewUtils.setEnabledState(appBarLayoutForFilterBar, false);
            tagPanelHint.setVisibility(GONE);
        } else {
            updateHintVisibility();
            saveTagOrder();
            ViewUtils.setEnabledState(appBarLayoutForFilterBar, true);
        }

        return manual;
    }

    /**
     * Only user expansions are persisted: the default group's state lives in settings, any other
     * group's on the entity saved through the DAO. Programmatic expands from refreshTagsList are
     * ignored.
     */
    @Override
    public void onGroupExpand(int groupPosition, boolean fromUser, Object payload) {
        if (fromUser) {
            TagGroup tagGroup = adapter.getTagGroup(groupPosition);

            if (tagGroup.isDefaultGroup()) {
                A2DOApplication.getSettings().setTagsDefaultGroupCollapsed(false);
            } else {
                tagGroup.setCollapsed(false);
                A2DOApplication.getTodoDAO().saveTagGroup(tagGroup, true);
            }

            animateGroupExpand(groupPosition);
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

    private void noOp() {

    }

    /**
     * Scrolls so the expanded group comes into view, passing the tag row height and a 16 dp margin
     * in pixels.
     */
    private void animateGroupExpand(int groupPosition) {
        int expandFromHeight = getResources().getDimensionPixelSize(R.dimen.v2_tagsrow_height);
        // The result is truncated after multiplying. At a density of 2.625 this gives 2.625 × 16 =
        // 42 px.
        int expandToHeight = (int) (getResources().getDisplayMetrics().density * 16);

        expandableItemManager.scrollToGroup(groupPosition, expandFromHeight, expandToHeight, expandToHeight);
    }

    /**
     * Mirrors onGroupExpand, so refreshTagsList can restore the same state on the next rebuild;
     * collapsing does not scroll.
     */
    @Override
    public void onGroupCollapse(int groupPosition, boolean fromUser, Object payload) {
        if (fromUser) {
            TagGroup tagGroup = adapter.getTagGroup(groupPosition);

            if (tagGroup.isDefaultGroup()) {
                A2DOApplication.getSettings().setTagsDefaultGroupCollapsed(true);
            } else {
                tagGroup.setCollapsed(true);
                A2DOApplication.getTodoDAO().saveTagGroup(tagGroup, true);
            }
        }
    }

    /**
     * Runs on the UI handler. It deselects every tag, redraws only the rows currently shown,
     * clears filterActive and empties the filter bar title.
     */
    public void clearSelection() {
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (Tag tag : adapter.getUnfilteredTags().getAllFetchedItems()) {
                    if (tag.isSelected()) {
                        tag.setSelected(false);
                        int position = adapter.getTags().getPositionForFetchedItem(tag);
                        if (position != RecyclerView.NO_POSITION)
                            adapter.notifyItemChanged(position);
                    }
                }

                filterActive = false;
                updateFilterBarTitle();
            }
        });
    }

    /**
     * Only visibility changes here; the null check covers calls after ButterKnife unbinding.
     */
    private void showFilterBar(boolean andMode, boolean onlySearchedTags, boolean isFromSearch) {
        if (tagsFilterBar != null)
            tagsFilterBar.setVisibility(VISIBLE);
    }

    private void hideFilterBar(boolean isFromSearch) {
        if (tagsFilterBar != null)
            tagsFilterBar.setVisibility(GONE);
    }

    /**
     * True while a search query has selected at least one tag; applyTagSearchQuery and
     * clearSelection maintain it.
     */
    private boolean filterActive;
}

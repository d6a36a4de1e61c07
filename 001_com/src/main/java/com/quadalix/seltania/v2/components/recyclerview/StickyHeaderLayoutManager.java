package com.quadalix.seltania.v2.components.recyclerview;

import android.content.Context;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.model.loading.FetchedResultList;
import com.quadalix.seltania.model.loading.FetchedSectionItems;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements a floating header above the recyclerview, which updates
 * as the user scrolls the contents of the recyclerview.
 * <p>
 * This needs to be added as a layoutManager to a recyclerview, and have its data
 * provided by an object that indicates what headers we need to calculate during
 * scrolling
 */
public class StickyHeaderLayoutManager extends StoppableLinearLayoutManager {
    /**
     * Set as the id of whichever view is currently the sticky header.
     */
    private static final int stickyHeaderId = 0xfffffe;
    private static final int noPosition = -1;
    private static final int headerDepth = 2;   // maximum header elevation, in dp
    private static final int noValue = -1;

    /**
     * An object that needs to provide the data needed by the manager to calculate
     * headers
     */
    public interface DatasetProvider {
        FetchedResultList getFetchedResultList();
    }

    private DatasetProvider datasetProvider;
    private RecyclerView recyclerView;
    /**
     * Adapter positions of section header rows, in ascending order. findHeaderPositionFor stops at
     * the first larger entry, so it depends on this order.
     */
    private List<Integer> headerPositions = new ArrayList<>();
    private int stickyPosition = noPosition;
    private View stickyHeaderView;
    private RecyclerView.ViewHolder stickyViewHolder;
    /**
     * Scroll offset at which the current header row's top reaches the top of the list. Recomputed
     * in updateElevation while headerNeedsReset is set.
     */
    private float headerOffset = 0;
    private final float headerSlideDistance;
    private final float maxElevation;

    private boolean headerNeedsReset;

    /**
     * Initializes a new instance
     *
     * @param context         The current context
     * @param datasetProvider A DatasetProvider object
     */
    public StickyHeaderLayoutManager(Context context, DatasetProvider datasetProvider) {
        // Only vertical, non-reversed lists are handled. The header math assumes rows run top to
        // bottom.
        super(context, VERTICAL, false);
        maxElevation = ViewUtils.dpToPixels(context, headerDepth);
        headerSlideDistance = ViewUtils.dpToPixels(context, 30);
        this.datasetProvider = datasetProvider;
    }


    /**
     * Collects the headers that are currently visible in the recyclerview
     *
     * @return A Map of Integers (Adapter positions) to Views
     */
    private Map<Integer, View> collectVisibleHeaders() {
        Map<Integer, View> visibleHeaders = new LinkedHashMap<>();
        View childView;
        int adapterPosition;

        for (int i = 0; i < getChildCount(); i++) {
            if ((childView = getChildAt(i)) != null) {
                adapterPosition = getPosition(childView);
                if (this.headerPositions.contains(adapterPosition))
                    visibleHeaders.put(adapterPosition, childView);
            }
        }

        return visibleHeaders;
    }

    /**
     * Creates a click listener to detect whenever a user clicks on the layoutManager header.
     *
     * @return A View.OnClickListener to attach to the sticky header View
     */
    private View.OnClickListener createHeaderClickListener() {
        if (recyclerView != null)
            return v -> {
                if (stickyPosition != noPosition)
                    smoothScrollToPosition(recyclerView, null, stickyPosition);
            };

        return null;
    }


    /**
     * Recalculate all headers in the current data set
     */
    private void recalculateHeaders() {
        int position = 0;

        // Cleared first, so a null result list also leaves no header positions behind.
        this.headerPositions.clear();

        FetchedResultList fetchedResultList = datasetProvider.getFetchedResultList();

        if (fetchedResultList == null) {
            removeStickyHeader();
            return;    // No point if there are no sections
        }

        List sections = fetchedResultList.getAllFetchedSectionItems();

        for (Object resultSection : sections) {
            if (resultSection instanceof FetchedSectionItems) {
                // Each section takes one header row plus one row per item. With sections of 3 and
                // 2 items, the headers sit at 0 and 4, and a third section would start at 7.
                // Entries that are not FetchedSectionItems take no rows.
                this.headerPositions.add(position);
                position = position + ((FetchedSectionItems) resultSection).getFetchedItems().size() + 1;
            }
        }

        // Forced, because the data may have changed while the sticky position stayed the same.
        // Forcing rebinds the holder anyway.
        updateStickyHeader(true);
    }

    /**
     * Updates the layoutManager offset when we need to bring in a new layoutManager
     */
    private void updateStickyTranslation() {
        if (this.stickyHeaderView == null)
            return;

        // A height of 0 means the header has not been measured yet, so no push offset can be
        // computed. The work waits for the next global layout.
        if (this.stickyHeaderView.getHeight() == 0) {
            this.updateHeaderAfterLayout();
        } else {
            Map<Integer, View> visibleHeaders = collectVisibleHeaders();
            boolean zeroTranslationNeeded = true;

            // Headers arrive in child order. Only the first header below the stuck one can push
            // it, hence the break after it. With no such header, translation returns to 0.
            for (Map.Entry<Integer, View> headerEntry : visibleHeaders.entrySet()) {
                if (headerEntry.getKey() <= this.stickyPosition)
                    continue;

                if (this.translateHeaderFor(headerEntry.getValue()) != noValue)
                    zeroTranslationNeeded = false;

                break;
            }

            if (zeroTranslationNeeded)
                this.stickyHeaderView.setTranslationY(0);
        }

    }

    /**
     * Forces an update of the headerview after it has laid itself out and we can properly
     * know its dimensions
     */
    private void updateHeaderAfterLayout() {
        this.stickyHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The header may have been removed before layout ran.
                        if (stickyHeaderView == null) {
                            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            return;
                        }
                        // Removed before doing any work, so the listener runs once per request.
                        stickyHeaderView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        getParentViewGroup().requestLayout();
                        updateStickyTranslation();
                    }
                }
        );

    }

    /**
     * Keeps a reference to the recyclerview this manager is attached to
     *
     * @param recyclerView The current recyclerview
     */
    @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;

        super.onAttachedToWindow(recyclerView);
    }

    /**
     * Monitors whenever the list goes thru a layoutManager pass, so it can recalculate and update all
     * relevant headers. Used for both initial layoutManager, as well during resize and refresh calls.
     *
     * @param recycler The recycler
     * @param state    The state
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);

        // recyclerView is only set in onAttachedToWindow. Layout before attachment would fail
        // here.
        if (!recyclerView.isInLayout())
            recalculateHeaders();
        else
        {
            // A layout pass is in progress, so the headers are updated on the next animation frame
            postOnAnimation(this::recalculateHeaders);
        }
    }

    /**
     * Removes the sticky header if all views are cleared
     *
     * @param recycler The recycler
     */
    @Override
    public void removeAndRecycleAllViews(@NonNull RecyclerView.Recycler recycler) {
        super.removeAndRecycleAllViews(recycler);

        removeStickyHeader();
    }

    /**
     * Forces a scroll to a particular position, ignoring any header offsets that may
     * currently be active in the list
     *
     * @param position The adapter position to scroll to
     */
    @Override
    public void scrollToPosition(int position) {
        // Offset 0 puts the target row's top at the top of the list, not the minimal scroll that
        // would merely bring it into view.
        super.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Scrolls the list and updates the sticky header afterwards.
     *
     * @param dy       The distance to scroll
     * @param recycler The recycler
     * @param state    The state
     * @return The distance actually scrolled
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollVerticallyBy(dy, recycler, state);

        if (Math.abs(scrolled) >= 0) {
            // Not forced: the header is rebound only when the section under the top row changes.
            updateStickyHeader(false);
        }

        return scrolled;
    }

    /**
     * Custom implementation of the smooth scrolling, to properly account for the header
     *
     * @param recyclerView The current recyclerview
     * @param state        The current state
     * @param position     The adapter position to scroll to
     */
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            private static final float MILLISECONDS_PER_INCH = 75f;

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 75 ms per inch. At densityDpi 480 that is 75 / 480 ≈ 0.156 ms per pixel.
                return MILLISECONDS_PER_INCH / (float) displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return StickyHeaderLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        // For a target below the first visible row, scroll by its top so it lands at the top of
        // the list. If the target is not laid out, the smooth scroller is used. The state argument is
        // never read, so callers may pass null.
        View view = findViewByPosition(position);
        if (findFirstVisibleItemPosition() < position && view != null) {
            recyclerView.smoothScrollBy(0, view.getTop());
        } else {
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }

    /**
     * Inserts the sticky header into the view hierarchy and binds the view holder to it
     *
     * @param viewHolder      The layoutManager viewholder
     * @param adapterPosition The adapter position for the data
     */
    private void bindStickyHeader(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
        if (adapterPosition == noPosition)
            return;

        // Positions past the adapter's item count are ignored. The current header, if any, stays
        // as it was.
        if (recyclerView != null && recyclerView.getAdapter() != null && adapterPosition < recyclerView.getAdapter().getItemCount()) {
            stickyViewHolder = viewHolder;
            // Bound straight through the adapter. The holder never enters the Recycler's pool.
            recyclerView.getAdapter().onBindViewHolder(stickyViewHolder, adapterPosition);

            stickyHeaderView = stickyViewHolder.itemView;
            stickyHeaderView.setOutlineProvider(ViewOutlineProvider.BOUNDS);
            stickyHeaderView.setId(stickyHeaderId);
            // Clicks are ignored while no position is stuck. The listener reads stickyPosition when
            // clicked, not when it is created.
            stickyHeaderView.setOnClickListener(createHeaderClickListener());

            // The header is added to the RecyclerView's parent, not to the list, so it floats
            // above the rows. It is added only once and reused on later binds.
            if (stickyHeaderView.getParent() != getParentViewGroup()) {
                applyHorizontalPadding(stickyHeaderView);

                // The header goes just before the current last child, but never below the
                // RecyclerView.
                int headerIndex = getParentViewGroup().getChildCount() - 1;
                int recyclerviewIndex = getParentViewGroup().indexOfChild(recyclerView);

                getParentViewGroup().addView(stickyHeaderView, Math.max(headerIndex, recyclerviewIndex + 1));
            }
        }
    }

    /**
     * Updates the position of the header based on the layoutManager data
     *
     * @param force Forces an update even if the adapter position hasn't changed
     */
    private void updateStickyHeader(boolean force) {
        int firstVisiblePosition = findFirstVisibleItemPosition();
        int headerPosition = findHeaderPositionFor(firstVisiblePosition);

        if (headerPosition != stickyPosition || force) {
            // No header lies at or above the first visible row. This covers an empty list, where
            // the first visible position is -1. Removal is posted to the parent's queue, not done
            // during the scroll or layout pass.
            if (headerPosition == noPosition) {
                getParentViewGroup().post(() ->
                        removeStickyHeader());
                stickyPosition = noPosition;
                return;
            }

            // One holder serves every section. Its view type comes from the header it was first
            // created for, so headers are expected to share that type.
            RecyclerView.ViewHolder viewHolder = getOrCreateHeaderViewHolder(headerPosition);
            if (viewHolder != null) {
                bindStickyHeader(viewHolder, headerPosition);
                stickyPosition = headerPosition;
                // Makes updateElevation recompute headerOffset once this header's row is the first
                // visible one.
                headerNeedsReset = true;
            }
        }

        updateStickyTranslation();
        updateElevation(firstVisiblePosition);
    }

    /**
     * Returns the parent viewgroup of the current recyclerview.
     *
     * @return The parent viewgroup
     */
    private ViewGroup getParentViewGroup() {
        return (ViewGroup) recyclerView.getParent();
    }

    /**
     * Checks if a particular view is somewhere inside the headerview's layout
     *
     * @param view The touched view
     * @return True if view is sandwiched inside the header view
     */
    private boolean isViewUnderHeader(View view) {
        // Compares against the header's height only. This assumes the header sits at the top of
        // the list, with its own translation ignored.
        return view.getY() < stickyHeaderView.getHeight();
    }

    /**
     * Updates the elevation of the header based on the scrolled position of the layoutManager.
     *
     * @param firstVisiblePosition The first visible adapter position
     */
    private void updateElevation(int firstVisiblePosition) {
        float elevation = maxElevation;

        if (elevation != noValue && stickyHeaderView != null) {
            float scrollOffset = recyclerView.computeVerticalScrollOffset();
            float translation = Math.abs(stickyHeaderView.getTranslationY());
            if (headerNeedsReset && headerPositions.contains(firstVisiblePosition)) {
                int offset = 0;
                View firstVisibleView = findViewByPosition(firstVisiblePosition);
                if (firstVisibleView != null)
                    offset = firstVisibleView.getTop();

                // headerOffset: scroll offset at which the header comes to rest at the top
                headerOffset = (firstVisiblePosition == 0) ? 0 : (offset + scrollOffset);
                headerNeedsReset = false;
            }

            // Exactly at rest and not pushed, the header lies flat.
            if (scrollOffset == headerOffset && translation == 0) {
                elevation = 0;
            } else if (scrollOffset >= headerOffset && scrollOffset <= headerOffset + headerSlideDistance && headerPositions.contains(firstVisiblePosition)) {
                // this is when the actual header hits the top and sticks.
                float offsetDelta = headerSlideDistance + this.headerOffset - scrollOffset;
                float difference = headerSlideDistance - offsetDelta;
                elevation = (difference / headerSlideDistance) * maxElevation;
            } else if (translation <= 0 || translation > stickyHeaderView.getHeight()) {
                // the header keeps its full elevation
            } else {
                // this is when a new header is hitting the bottom of the stuck header
                if (translation > headerSlideDistance) {
                    elevation = 0;
                } else {
                    // Elevation falls as the next header pushes in. A push of 30 px gives (90 −
                    // 30) / 90 × 6 = 4 px; beyond 90 px it is 0.
                    float difference = headerSlideDistance - translation;
                    elevation = (difference / headerSlideDistance) * maxElevation;
                }
            }

            if (stickyHeaderView.getElevation() != elevation) {
                stickyHeaderView.setElevation(elevation);
                // The header is disabled while flat and enabled while raised.
                stickyHeaderView.setEnabled(elevation != 0);
            }
        }
    }

    /**
     * Applies the RecyclerView horizontal padding to the header
     *
     * @param view The header view
     */
    private void applyHorizontalPadding(View view) {
        // Margins match the list's side padding so the header lines up with the rows. Other layout
        // param types are left untouched.
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(
                    recyclerView.getPaddingLeft(), 0,
                    recyclerView.getPaddingRight(), 0);
    }

    /**
     * Removes the header from the hierarchy
     */
    private void removeStickyHeader() {
        if (stickyHeaderView != null) {
            getParentViewGroup().removeView(stickyHeaderView);
            stickyHeaderView.setOnClickListener(null);
            stickyHeaderView = null;
            // Clearing the holder makes the next header build a fresh one.
            stickyViewHolder = null;
        }
    }

    /**
     * Looks for a header position given an adapter position for the data
     *
     * @param position THe adapter position
     * @return THe header position, or noPosition if none was found
     */
    private int findHeaderPositionFor(int position) {
        // For example, headers [0, 4, 7] and position 5 give 4. A position before the first
        // header, or an empty list, gives noPosition.
        int result = noPosition;

        for (int index : headerPositions) {
            if (index > position)
                break;
            result = index;
        }

        return result;
    }

    /**
     * Creates a new viewholder if needed for the header
     *
     * @param adapterPosition The adapter position for the data
     * @return The layoutManager viewholder
     */
    private RecyclerView.ViewHolder getOrCreateHeaderViewHolder(int adapterPosition) {
        if (stickyViewHolder == null)
            if (recyclerView != null && recyclerView.getAdapter() != null) {
                int viewType = recyclerView.getAdapter().getItemViewType(adapterPosition);

                // Created against the RecyclerView's parent, the same parent the header is later
                // added to.
                stickyViewHolder = recyclerView.getAdapter().createViewHolder((ViewGroup) recyclerView.getParent(), viewType);
            }

        return stickyViewHolder;
    }

    /**
     * Translates the layoutManager view offset so that it always sits at the same height as the headerview,
     * effectively giving it a hard push down pattern
     *
     * @param view The touched view
     * @return The offset for the view if it was translated under the header
     */
    private float translateHeaderFor(View view) {
        float offsetY = -1.0f;

        if (isViewUnderHeader(view)) {
            // Moves the header up just enough that its bottom meets the pushing row's top. A 120
            // px header with the next header at y 80 gets −40.
            offsetY = -(stickyHeaderView.getHeight() - view.getY());
            stickyHeaderView.setTranslationY(offsetY);
        }

        // -1 signals that no translation was applied.
        return offsetY;
    }

}

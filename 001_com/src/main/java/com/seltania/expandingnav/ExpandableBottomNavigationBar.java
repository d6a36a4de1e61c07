/*
 * A bottom navigation bar starts collapsed, showing only a thin strip of icons, and expands when
 * an item is selected. The chosen item widens, shows its label and floods the bar with its own
 * colour through a circular reveal. Items are kept in a list and turned into inflated views by
 * layoutItems, which runs once after the first global layout and again whenever the list is
 * replaced or shortened. All visual changes go through selectItem, which compares each view's
 * selected or unselected tag with the requested index and starts matching animator sets; selectTab
 * adds the listener veto and slides the bar up or down around it. The index -1 means nothing is
 * selected and the bar is collapsed, and it is the value saved and restored across configuration
 * changes.
 */
package com.seltania.expandingnav;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;

import com.quadalix.seltania.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Subclasses can change the inflated item layout and hook into initialization. The bar stacks
 * three children: a base colour view, a reveal view above it, and the row of items on top.
 */
public abstract class ExpandableBottomNavigationBar extends FrameLayout implements View.OnLayoutChangeListener {
    private static final int MIN_ITEM_COUNT = 3;
    /**
     * Pixels subtracted from the indicator's bottom margin in layoutItems.
     */
    private static final int INDICATOR_MARGIN = 6;
    /**
     * Identity markers stored as view tags; selectItem compares them with == to find the item that
     * is currently expanded, so they must never be swapped for equal but distinct objects.
     */
    private static final Object SELECTED_TAG = new Object();
    private static final Object UNSELECTED_TAG = new Object();
    /**
     * Model list. Item views in itemViews are built in the same order, and selectItem reads
     * items.get(i) for every view index, so the two lists must line up whenever views exist.
     */
    protected ArrayList<ExpandableBottomNavigationItem> items = new ArrayList<>();
    private View baseBackgroundView;
    private View revealView;
    private LinearLayout itemContainer;
    private ArrayList<View> itemViews = new ArrayList<>();
    private BottomNavigationListener tabSelectedListener;
    /**
     * Both widths are derived in layoutItems and used as the start and end values of each item's
     * width animation in selectItem.
     */
    private float unselectedItemWidth;
    private float totalSelectedWidth;
    private boolean behaviorApplied = false;
    /**
     * Index of the expanded item, or -1 when the bar is collapsed with nothing selected.
     */
    private int currentIndex = -1;
    /**
     * Set by revealBackground and cleared by concealBackground, so that a listener from an earlier
     * reveal or conceal that ends after the other one has started does not overwrite the newer
     * colour.
     */
    private boolean revealing;
    private Context hostContext;
    private Resources resources;
    private int backgroundColor;
    private boolean behaviorTranslationEnabled = true;

    public ExpandableBottomNavigationBar(Context context) {
        this(context, null);
    }

    public ExpandableBottomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableBottomNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public ExpandableBottomNavigationBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(context);
    }

    /**
     * Builds the fixed child views and puts the bar into its collapsed position. Item inflation
     * waits for the first global layout, when the bar has a width to divide among the items.
     */
    protected void init(Context context) {
        this.hostContext = context;
        this.resources = context.getResources();
        // Runs before the child views exist, so setBackgroundBGColor only stores the colour here;
        // the views pick it up later in layoutItems or selectItem.
        setBackgroundBGColor(resources.getColor(R.color.bottom_navigation_inactive_color));
        int barHeight = (int) resources.getDimension(R.dimen.bottom_navigation_height);
        setElevation(resources.getDimension(R.dimen.navigation_elevation));
        setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        baseBackgroundView = new View(context);
        addView(baseBackgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        revealView = new View(context);
        addView(revealView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        itemContainer = new LinearLayout(context);
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setGravity(Gravity.CENTER);
        addView(itemContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Start collapsed: only the minified part of the bar is visible
        float barHidePX = getContext().getResources().getDimension(R.dimen.bottom_navigation_height) - getContext().getResources().getDimension(R.dimen.bottom_navigation_height_minified);
        // The whole bar slides down by the height difference, and the item row moves up by half of
        // it so the icons sit centred in the visible strip. For heights of 56 and 28 the bar moves
        // down 28 and the row up 14; expand and collapse use the same two offsets.
        setTranslationY(barHidePX);
        itemContainer.setTranslationY(-(barHidePX / 2f));
        onInitialized();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so this path builds the item views only once;
                // later rebuilds come from setItems and removeItemAt.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                layoutItems();
                // Applies any index set through setCurrentItem or restored from saved state before
                // the views existed; with -1 it only resets the colours.
                reselect(true);
            }
        });
    }

    /**
     * Hook for subclasses. It is called at the end of init, after the child views and collapsed
     * offsets are set up but before any item view exists.
     */
    protected void onInitialized() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Item widths and the reveal radius depend on the bar size, so the current selection is
        // re-applied with manual set, which skips the early exit in selectItem.
        if (itemViews.size() > 0 && (oldw != w || oldh != h)) {
            reselect(true);
        }
    }

    /**
     * Inflates one view per item, sizes them from the bar width and attaches them to the row. It
     * appends to itemViews without clearing it, so old views must be removed first with
     * removeItemViews.
     */
    private void layoutItems() {
        final LayoutInflater inflater = (LayoutInflater) hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final float barHeightPX = resources.getDimension(R.dimen.bottom_navigation_height);
        final float barHeightMinifiedPX = resources.getDimension(R.dimen.bottom_navigation_height_minified);
        final float itemMinWidthPX = resources.getDimension(R.dimen.bottom_navigation_small_inactive_min_width);
        final float itemMaxWidthPX = resources.getDimension(R.dimen.bottom_navigation_small_inactive_max_width);
        final float iconHeightPX = resources.getDimension(R.dimen.bottom_navigation_icon);
        // Before the first layout both sizes can be zero, and measure(0, 0) passes unspecified
        // specs so the bar reports a natural width. If the width is still zero, or there are no
        // items, nothing is built and a later call has to build the views.
        int barWidthPX = Math.max(getMeasuredWidth(), getWidth());
        if (barWidthPX == 0) {
            measure(0, 0);
            barWidthPX = Math.max(getMeasuredWidth(), getWidth());
        }

        if (barWidthPX == 0) {
            return;
        }

        if (items.size() == 0) {
            return;
        }

        if (currentIndex <= 0) {
            baseBackgroundView.setBackgroundColor(backgroundColor);
            revealView.setBackgroundColor(backgroundColor);
        }

        // Integer division of the bar width by the item count, then clamped to the min and max
        // dimensions. For example, 1080 px over 5 items gives 216, which is replaced by the max
        // width if the max is smaller.
        float idealItemWidth = barWidthPX / items.size();
        float availableItemWidth;
        if (idealItemWidth < itemMinWidthPX) {
            availableItemWidth = itemMinWidthPX;
        } else if (idealItemWidth > itemMaxWidthPX) {
            availableItemWidth = itemMaxWidthPX;
        } else {
            availableItemWidth = idealItemWidth;
        }
        float activeExtraPX = resources.getDimension(R.dimen.bottom_navigation_small_selected_width_difference);
        // The selected item grows by one extra step per item and every other item shrinks by one
        // step. With an available width of 200, an extra of 10 and 5 items, the selected item is
        // 250 wide and each of the others 190.
        totalSelectedWidth = availableItemWidth + (items.size() * activeExtraPX);
        unselectedItemWidth = availableItemWidth - activeExtraPX;
        float itemTextHeightPX = 0;
        for (int i = 0; i < items.size(); ++i) {
            ExpandableBottomNavigationItem item = items.get(i);
            item.view = inflater.inflate(getResourceForNavItem(), this, false);
            item.container = item.view.findViewById(R.id.bottom_navigation_small_container);
            item.iconView = (ImageView) item.view.findViewById(R.id.bottom_navigation_small_item_icon);
            item.titleView = (TextView) item.view.findViewById(R.id.bottom_navigation_small_item_title);
            item.indicatorView = (ImageView) item.view.findViewById(R.id.bottom_navigation_indicator);

            item.container.setEnabled(item.isEnabled());
            item.iconView.setImageResource(item.iconRes);
            item.iconView.setImageAlpha(item.isEnabled() ? 255 : 100);
            item.titleView.setText(item.title);
            item.indicatorView.setVisibility(View.VISIBLE);
            item.view.setTag(UNSELECTED_TAG);

            // The label height is measured once, from the first item, and reused for every item,
            // so all titles are treated as having the same height.
            if (itemTextHeightPX == 0) {
                final int widthSpec = MeasureSpec.makeMeasureSpec(barWidthPX, MeasureSpec.AT_MOST);
                final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                item.titleView.measure(widthSpec, heightSpec);
                itemTextHeightPX = item.titleView.getMeasuredHeight();
            }
            float availableMarginPX = barHeightPX - iconHeightPX;
            int iconMarginPX = (int) (availableMarginPX / 2f);
            // The label's bottom margin splits the space left under the icon. With a bar of 56, an
            // icon of 24 and a label of 14, the icon's top margin is 16 and the label margin is
            // (32 - 14 - 4) / 2 = 7, set as 5 after the two-pixel trim.
            int labelMarginPX = (int) ((availableMarginPX - itemTextHeightPX - iconMarginPX / 4) / 2f);

            // Inflating with this bar as root gives item.view layout params generated by the bar;
            // the checks skip the margin changes when those params carry no margins.
            if (item.view.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams labelLP = (MarginLayoutParams) item.titleView.getLayoutParams();
                labelLP.setMargins(labelLP.leftMargin, labelLP.topMargin, labelLP.rightMargin, labelMarginPX - 2);

                MarginLayoutParams indicatorLP = (MarginLayoutParams) item.indicatorView.getLayoutParams();
                // The indicator's bottom margin is half of the minified height left after the icon
                // and the indicator, less INDICATOR_MARGIN.
                indicatorLP.setMargins(indicatorLP.leftMargin, indicatorLP.topMargin, indicatorLP.rightMargin, (int) (barHeightMinifiedPX - iconHeightPX - item.indicatorView.getMeasuredHeight()) / 2 - INDICATOR_MARGIN);
            }

            item.titleView.setTextColor(item.inactiveColor);
            // Every item starts in the unselected look: inactive colour, a hidden label and the
            // icon pushed down by its top margin.
            item.titleView.setAlpha(0f);
            if (item.view.getLayoutParams() instanceof MarginLayoutParams) {
                MarginLayoutParams iconLP = (MarginLayoutParams) item.iconView.getLayoutParams();
                iconLP.setMargins(iconLP.leftMargin, iconMarginPX, iconLP.rightMargin, iconLP.bottomMargin);
                item.view.requestLayout();
            }
            item.iconView.setImageTintList(Utils.toColorStateList(item.inactiveColor));

            final int index = i;
            item.view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is captured per item. Tapping the already selected item passes
                    // false as fromInteraction, so selectItem returns at its first check, but the
                    // listener still receives onTabSelected.
                    selectTab(items.get(index), currentIndex != index);
                }
            });
            // Each view starts at the unselected width; selectItem later animates its container
            // between the two widths.
            itemContainer.addView(item.view, new FrameLayout.LayoutParams((int) unselectedItemWidth, (int) barHeightPX));
            itemViews.add(item.view);
        }

        // measure(0, 0) gives the row unspecified specs so its children have sizes before the next
        // pass; the calls that follow queue a new layout of the row and the bar.
        itemContainer.measure(0, 0);
        itemContainer.requestLayout();
        itemContainer.invalidate();
        requestLayout();
        forceLayout();
    }

    /**
     * Only the inflated views are dropped; the items list and currentIndex stay as they are.
     */
    private void removeItemViews() {
        if (itemViews.size() > 0) {
            itemContainer.removeAllViews();
            itemViews.clear();
        }
    }

    /**
     * A subclass can return another layout. It needs views with the container, icon, title and
     * indicator ids that layoutItems looks up: the container a FrameLayout and the icon and
     * indicator ImageViews.
     */
    protected int getResourceForNavItem() {
        return R.layout.bottom_navigation_item_small;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean changed = false;
        if (v.getWidth() != (oldRight - oldLeft)) {
            changed = true;
        }

        if (v.getHeight() != (oldBottom - oldTop)) {
            changed = true;
        }

        if (changed) {
            selectItem(currentIndex, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The behaviour is attached on the first measure, when the bar already has a parent and
        // layout params; the flag keeps later measure passes from replacing it.
        if (!behaviorApplied) {
            setBehaviorTranslationEnabled(behaviorTranslationEnabled);
            behaviorApplied = true;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.currentItemIndex = currentIndex;
        savedState.childHierarchyStates = new SparseArray();

        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).saveHierarchyState(savedState.childHierarchyStates);
        }

        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state produced by onSaveInstanceState; any other Parcelable fails the cast.
        // Only the index is restored here, and the visual selection follows when the views are
        // built and reselect runs.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.currentIndex = savedState.currentItemIndex;

        for (int i = 0; i < getChildCount(); ++i) {
            getChildAt(i).restoreHierarchyState(savedState.childHierarchyStates);
        }
    }

    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Stops the framework from saving children by their ids; their state travels inside
        // SavedState instead.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    public ExpandableBottomNavigationItem getCurrentItem() {
        // With nothing selected currentIndex is -1, and ArrayList.get then throws
        // IndexOutOfBoundsException.
        return items.get(currentIndex);
    }

    public int getItemsCount() {
        return items.size();
    }

    public void setBackgroundBGColor(int color) {
        // This colour is used for the collapsed look and when concealing. Before init creates the
        // two layers, only the field is set.
        this.backgroundColor = color;
        if (baseBackgroundView != null && revealView != null) {
            baseBackgroundView.setBackgroundColor(color);
            revealView.setBackgroundColor(backgroundColor);
        }
    }

    /**
     * Attaches ExpandableBottomNavigationBarBehavior, or clears it, only when the direct parent is
     * a CoordinatorLayout and layout params exist. Otherwise only the flag is stored, and the
     * first onMeasure applies it.
     */
    public void setBehaviorTranslationEnabled(boolean translationEnabled) {
        this.behaviorTranslationEnabled = translationEnabled;
        ViewParent parent = getParent();
        if (parent instanceof CoordinatorLayout) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp != null) {
                CoordinatorLayout.Behavior behavior = translationEnabled ? new ExpandableBottomNavigationBarBehavior<>() : null;
                ((CoordinatorLayout.LayoutParams) lp).setBehavior(behavior);
            }
        }
    }

    public void setCurrentItem(ExpandableBottomNavigationItem currentItem) {
        // An item that is not in the list gives indexOf -1, which collapses the selection.
        setCurrentItem(items.indexOf(currentItem));
    }

    /**
     * Rebuilds all item views from the given items, refilling the same list object. currentIndex
     * is left unchanged, even if it now lies past the end of the new list.
     */
    public void setItems(ExpandableBottomNavigationItem... items_) {
        removeItemViews();
        items.clear();
        items.addAll(Arrays.asList(items_));
        layoutItems();
    }

    /**
     * Grows revealView in the new colour from the centre of the given item out to a radius
     * covering the whole bar while fading it in, then copies the colour to the base view so the
     * next reveal starts on top of it. With forward false the base view is recoloured at once and
     * revealView keeps the new colour.
     */
    private void revealBackground(final View itemView, final int color, boolean forward) {
        revealing = true;
        if (baseBackgroundView != null) {
            baseBackgroundView.clearAnimation();
            revealView.clearAnimation();
            if (baseBackgroundView.getAnimation() != null) {
                baseBackgroundView.getAnimation().cancel();
            }
            if (revealView.getAnimation() != null) {
                revealView.getAnimation().cancel();
            }
            // Animator sets started by earlier calls keep running; the revealing flag guards their
            // end callbacks.
            revealView.setBackgroundColor(color);
            if (forward) {
                float finalRadius = Math.max(getWidth(), getHeight());
                int cx = (int) (itemView.getX()) + itemView.getWidth() / 2;
                // getX includes translation, so the centre follows the item in bar coordinates
                // while its width is animating.
                int cy = itemView.getHeight() / 2;
                Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, 0, finalRadius);

                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (revealing) {
                            baseBackgroundView.setBackgroundColor(color);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        if (revealing) {
                            baseBackgroundView.setBackgroundColor(color);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                anim.setDuration(200);
                // Three evenly spaced keyframes: alpha climbs from 0.25 to full during the first
                // 100 ms and holds for the last 100 ms.
                ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(revealView, "alpha", 0.25f, 1.0f, 1.0f);
                alphaAnim2.setDuration(200);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(anim, alphaAnim2);
                set.start();
            } else {
                baseBackgroundView.setBackgroundColor(color);
            }
        }
    }

    /**
     * Brings every item view to the look for the given position, where -1 means collapsed, by
     * starting animator sets, and then stores the position. manual bypasses the same-index check
     * so a size change can redo an unchanged selection; -1 is never skipped by that check.
     */
    private void selectItem(int position, boolean manual) {
        if (currentIndex == position && position != -1 && !manual) {
            return;
        }

        if (revealView == null) {
            return;
        }
        final float barHeightPX = resources.getDimension(R.dimen.bottom_navigation_height);
        final float barHeightMinifiedPX = resources.getDimension(R.dimen.bottom_navigation_height_minified);
        final float iconHeightPX = resources.getDimension(R.dimen.bottom_navigation_icon);

        // Moving into or out of the collapsed state. From a selection, the coloured layer shrinks
        // away into the bar colour; from no selection, both layers are set to the bar colour
        // directly.
        if (currentIndex == -1 || position == -1) {
            if (currentIndex != -1) {
                // The bounds check passes null when the views were rebuilt with fewer items, and
                // concealBackground then recolours without animating.
                concealBackground(currentIndex < itemViews.size() ? itemViews.get(currentIndex) : null, backgroundColor, true);
            } else {
                revealView.setBackgroundColor(backgroundColor);
                baseBackgroundView.setBackgroundColor(backgroundColor);
            }
        }

        int itemHeight = 0;
        // Iterates over the views, not the items, and reads items.get(i) for each, so there must
        // never be more views than items.
        for (int i = 0; i < itemViews.size(); ++i) {
            ExpandableBottomNavigationItem item = items.get(i);
            FrameLayout itemContainer_ = item.container;
            TextView itemText = item.titleView;
            ImageView itemIcon = item.iconView;
            ImageView indicatorIcon = item.indicatorView;

            if (itemHeight == 0) {
                final int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
                final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                itemText.measure(widthSpec, heightSpec);
                itemHeight = itemText.getMeasuredHeight();
            }

            // The two margin values passed to marginAnimator: one from the minified height less a
            // quarter of the label height, and one centring the icon in the full bar. For heights
            // of 56 and 28, an icon of 24 and a label of 16 they are 0 and 16; selecting passes
            // them in one order and deselecting in the other.
            int itemBottomMarginTranslationPX = (int) ((barHeightMinifiedPX - iconHeightPX - itemHeight / 4) / 2f);
            int itemTopMarginTranslationPX = (int) ((barHeightPX - iconHeightPX) / 2f);

            itemContainer_.setEnabled(item.isEnabled());
            itemIcon.setImageAlpha(item.isEnabled() ? 255 : 100);
            // Enabled state and indicator visibility are read from the item on every call, so
            // changes to an item show up on the next selection or reselect.
            indicatorIcon.setVisibility(item.isIndicatorVisible() ? View.VISIBLE : View.GONE);

            // The chosen item widens, shows its label in the active colour, tints its icon, and
            // its indicator moves down by half the container height. position is at least 0 in
            // this branch, so the background reveal always animates.
            if (i == position) {
                item.view.setTag(SELECTED_TAG);
                Animator animatorIcon = ExpandableBottomNavigationAnimator.marginAnimator(itemIcon, itemTopMarginTranslationPX, itemBottomMarginTranslationPX);
                Animator animatorLabelColor = ExpandableBottomNavigationAnimator.textColorAnimator(itemText, item.inactiveColor, item.activeColor);
                Animator animatorLabelAlpha = ExpandableBottomNavigationAnimator.alphaAnimator(itemText, 0.0f, 1.0f);
                Animator animatorContainer = ExpandableBottomNavigationAnimator.widthAnimator(itemContainer_, unselectedItemWidth, totalSelectedWidth);
                Animator animatorIconTint = ExpandableBottomNavigationAnimator.tintAnimator(hostContext, itemIcon, item.inactiveColor, item.activeColor);
                Animator animatorIndicator = ExpandableBottomNavigationAnimator.translationYAnimator(indicatorIcon, 0.0f, itemContainer_.getMeasuredHeight() / 2);

                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorIcon, animatorLabelColor, animatorLabelAlpha, animatorContainer, animatorIconTint, animatorIndicator);
                set.start();
                revealBackground(item.view, item.backgroundColor, position >= 0);
            } else {
                // Only the item tagged as selected runs the reverse set. Its label and icon go to
                // the inactive colour when the bar collapses and to the dimmed colour when another
                // item takes over.
                if (SELECTED_TAG == item.view.getTag()) {
                    item.view.setTag(UNSELECTED_TAG);
                    Animator animatorIcon = ExpandableBottomNavigationAnimator.marginAnimator(itemIcon, itemBottomMarginTranslationPX, itemTopMarginTranslationPX);
                    Animator animatorLabelColor = position == -1 ? ExpandableBottomNavigationAnimator.textColorAnimator(itemText, item.activeColor, item.inactiveColor) : ExpandableBottomNavigationAnimator.textColorAnimator(itemText, item.activeColor, item.dimmedColor);
                    Animator animatorLabelAlpha = ExpandableBottomNavigationAnimator.alphaAnimator(itemText, 1.0f, 0.0f);
                    Animator animatorContainer = ExpandableBottomNavigationAnimator.widthAnimator(itemContainer_, totalSelectedWidth, unselectedItemWidth);
                    Animator animatorIconTint = position == -1 ? ExpandableBottomNavigationAnimator.tintAnimator(hostContext, itemIcon, item.activeColor, item.inactiveColor) : ExpandableBottomNavigationAnimator.tintAnimator(hostContext, itemIcon, item.activeColor, item.dimmedColor);
                    Animator animatorIndicator = ExpandableBottomNavigationAnimator.translationYAnimator(indicatorIcon, itemContainer_.getMeasuredHeight() / 2, 0.0f);

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(animatorIcon, animatorLabelColor, animatorLabelAlpha, animatorContainer, animatorIconTint, animatorIndicator);
                    set.start();
                } else {
                    // Items that were not selected only change colour, starting from the label's
                    // current colour: dimmed while another item is expanded, inactive when the bar
                    // collapses. A view tagged neither way is left alone.
                    if (UNSELECTED_TAG == item.view.getTag() && position != -1) {
                        Animator animatorLabelColor = ExpandableBottomNavigationAnimator.textColorAnimator(itemText, itemText.getCurrentTextColor(), item.dimmedColor);
                        Animator animatorIconTint = ExpandableBottomNavigationAnimator.tintAnimator(hostContext, itemIcon, itemText.getCurrentTextColor(), item.dimmedColor);

                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(animatorLabelColor, animatorIconTint);
                        set.start();
                    } else if (UNSELECTED_TAG == item.view.getTag() && position == -1) {
                        Animator animatorLabelColor = ExpandableBottomNavigationAnimator.textColorAnimator(itemText, itemText.getCurrentTextColor(), item.inactiveColor);
                        Animator animatorIconTint = ExpandableBottomNavigationAnimator.tintAnimator(hostContext, itemIcon, itemText.getCurrentTextColor(), item.inactiveColor);

                        AnimatorSet set = new AnimatorSet();
                        set.playTogether(animatorLabelColor, animatorIconTint);
                        set.start();
                    }
                }
            }
        }
        // Stored after the loop, so the branches above still see the previous index through
        // currentIndex.
        currentIndex = position;
    }

    /**
     * Reverse of revealBackground: the base view takes the target colour at once, and revealView
     * shrinks from full radius to the centre of the given view while fading out, then takes the
     * target colour itself. Without a view, or with forward false, revealView is recoloured
     * immediately.
     */
    private void concealBackground(final View selectedView, final int color, boolean forward) {
        revealing = false;
        if (baseBackgroundView != null) {
            baseBackgroundView.clearAnimation();
            revealView.clearAnimation();
            if (baseBackgroundView.getAnimation() != null) {
                baseBackgroundView.getAnimation().cancel();
            }
            if (revealView.getAnimation() != null) {
                revealView.getAnimation().cancel();
            }
            baseBackgroundView.setBackgroundColor(color);
            if (forward && selectedView != null) {
                float finalRadius = Math.max(getWidth(), getHeight());
                int cx = (int) (selectedView.getX()) + selectedView.getWidth() / 2;
                int cy = selectedView.getHeight() / 2;
                Animator anim = ViewAnimationUtils.createCircularReveal(revealView, cx, cy, finalRadius, 0);

                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if (!revealing) {
                            revealView.setBackgroundColor(color);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        if (!revealing) {
                            revealView.setBackgroundColor(color);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                anim.setDuration(200);
                ObjectAnimator alphaAnim2 = ObjectAnimator.ofFloat(revealView, "alpha", 1.0f, 0.0f);
                alphaAnim2.setDuration(200);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(anim, alphaAnim2);
                set.start();
            } else {
                revealView.setBackgroundColor(color);
            }
        }
    }

    public void setOnTabSelectedListener(BottomNavigationListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * Brings the bar and the item row back to zero offset. The slide is animated only when animate
     * is set and nothing is selected yet, that is, while the bar still sits in its collapsed
     * position; otherwise both offsets are set to zero at once.
     */
    public void expand(boolean animate) {
        float barHideMaxPX = getContext().getResources().getDimension(R.dimen.bottom_navigation_height) - getContext().getResources().getDimension(R.dimen.bottom_navigation_height_minified);
        if (currentIndex < 0) {
            if (animate) {
                Animator animatorBar = ExpandableBottomNavigationAnimator.translationYAnimator(this, barHideMaxPX, 0);
                Animator animatorContainer = ExpandableBottomNavigationAnimator.translationYAnimator(itemContainer, -(barHideMaxPX / 2f), 0);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorBar, animatorContainer);
                set.start();
            } else {
                setTranslationY(0);
                if (itemContainer != null) {
                    itemContainer.setTranslationY(0);
                }
            }
        } else {
            setTranslationY(0);
            if (itemContainer != null) {
                itemContainer.setTranslationY(0);
            }
        }
    }

    /**
     * Deselects the current item, returning every item to the inactive look, and moves the bar and
     * the row to the collapsed offsets set up in init. When nothing is selected, the offsets are
     * set directly, with no animation and no change of selection.
     */
    public void collapse(boolean animate) {
        float barHideMaxPX = getContext().getResources().getDimension(R.dimen.bottom_navigation_height) - getContext().getResources().getDimension(R.dimen.bottom_navigation_height_minified);
        if (currentIndex >= 0) {
            selectItem(-1, false);
            if (animate) {
                Animator animatorBar = ExpandableBottomNavigationAnimator.translationYAnimator(this, 0, barHideMaxPX);
                Animator animatorContainer = ExpandableBottomNavigationAnimator.translationYAnimator(itemContainer, 0, -(barHideMaxPX / 2f));
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animatorBar, animatorContainer);
                set.start();
            } else {
                setTranslationY(barHideMaxPX);
                if (itemContainer != null) {
                    itemContainer.setTranslationY(-(barHideMaxPX / 2f));
                }
            }
        } else {
            setTranslationY(barHideMaxPX);
            if (itemContainer != null) {
                itemContainer.setTranslationY(-(barHideMaxPX / 2f));
            }
        }
    }

    public void reselect(boolean fromSizeChanged) {
        // Passing true re-runs selectItem for the current index even though it has not changed.
        selectItem(currentIndex, fromSizeChanged);
    }

    public void clearItems() {
        removeItemViews();
        items.clear();
    }

    /**
     * Before any item view exists only the index is stored, to be applied by a later reselect such
     * as the one after the first global layout; once views exist, the change is animated at once.
     */
    public void setCurrentItem(int index) {
        if (itemViews.size() == 0) {
            currentIndex = index;
        } else {
            selectItem(index, false);
        }
    }

    /**
     * Only extends the list; no view is built until layoutItems runs, for example after the first
     * global layout or through removeItemAt.
     */
    public void addItem(ExpandableBottomNavigationItem item) {
        items.add(item);
    }

    public void removeItem(ExpandableBottomNavigationItem item) {
        int indexOfItem = items.indexOf(item);
        if (indexOfItem >= 0) {
            removeItemAt(indexOfItem);
        }
    }

    public boolean isBehaviorTranslationEnabled() {
        return behaviorTranslationEnabled;
    }

    public void removeItemAt(int index) {
        if (index >= 0 && index < items.size()) {
            // All item views are rebuilt from the list. The selection index is kept, clamped to
            // the list, and re-applied to the new views.
            items.remove(index);
            // For example, removing an item from four while the last one (index 3) is selected
            // leaves index 2 selected. Removing an item before the selected one keeps the number,
            // so the item that followed becomes the selected one.
            if (currentIndex >= items.size()) {
                currentIndex = items.size() - 1;
            }
            removeItemViews();
            layoutItems();
            reselect(true);
        }
    }

    /**
     * Asks the listener first. A veto collapses the bar, with no selection change and no
     * onTabSelected. Otherwise null collapses and any item expands before setCurrentItem, because
     * expand and collapse check currentIndex while it still holds the previous selection; the
     * listener is told afterwards.
     */
    public void selectTab(ExpandableBottomNavigationItem item, boolean fromInteraction) {
        boolean selectionAllowed = true;
        if (this.tabSelectedListener != null) {
            selectionAllowed = this.tabSelectedListener.onTabSelectRequested(item);
        }
        if (selectionAllowed) {
            if (item == null) {
                collapse(fromInteraction);
            } else {
                expand(fromInteraction);
            }

            setCurrentItem(item);

            if (this.tabSelectedListener != null) {
                this.tabSelectedListener.onTabSelected(item, fromInteraction);
            }
        } else {
            collapse(fromInteraction);
        }

    }

    /**
     * Unlike the varargs overload, this replaces the list with a copy, so later changes to the
     * caller's list do not reach the bar.
     */
    public void setItems(ArrayList<ExpandableBottomNavigationItem> items_) {
        removeItemViews();
        items = new ArrayList<>(items_);
        layoutItems();
    }

    /**
     * onTabSelectRequested returning false vetoes the selection; onTabSelected follows an accepted
     * one with the same fromInteraction flag.
     */
    public interface BottomNavigationListener {
        boolean onTabSelectRequested(ExpandableBottomNavigationItem item);

        void onTabSelected(ExpandableBottomNavigationItem item, boolean fromInteraction);
    }

    /**
     * Parcelable state of the bar: the selected index, an item list and the children's hierarchy
     * states, written and read in that order.
     */
    public static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        });
        int currentItemIndex = -1;
        ArrayList savedItems = new ArrayList();
        SparseArray childHierarchyStates;
        ClassLoader loader;

        public SavedState(Parcelable p) {
            super(p);
        }

        public SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // A null loader falls back to this class's loader, which is then used to read the
            // child states.
            if (loader == null) {
                loader = ExpandableBottomNavigationBar.SavedState.class.getClassLoader();
            }

            this.currentItemIndex = in.readInt();
            this.savedItems = in.readArrayList(ExpandableBottomNavigationItem.class.getClassLoader());
            this.childHierarchyStates = in.readSparseArray(loader);
            this.loader = loader;
        }

        @Override
        public String toString() {
            return "ExpandableBottomNav.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " currentItemIndex=" + this.currentItemIndex + "}";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            // The field order must match the Parcel constructor: index, item list, then child
            // states.
            dest.writeInt(this.currentItemIndex);
            dest.writeTypedList(this.savedItems);
            dest.writeSparseArray(this.childHierarchyStates);
        }
    }
}

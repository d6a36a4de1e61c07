/*
 * Builds a collapsing app bar in code: a CollapsingToolbarLayout holding a parallax header image
 * and a pinned Toolbar with a one-line white title. The constructor reads colors and sizes, picks
 * the toolbar height, registers an offset listener that keeps currentState up to date, and only
 * then builds the child views. bindTask fills the header from a task's picture, sizes it to a
 * fraction of the screen and applies the expanded state through the nested FlexibleAppBarBehavior.
 * That behavior's drag flag gates dragging and nested scrolling. The saved instance state carries
 * the expanded flag, which waits in pendingExpandedState until the next bindTask with a picture.
 */
package com.quadalix.seltania.v2.components;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.v2.utils.DisplayUtils;

public class FlexibleAppBarLayout extends AppBarLayout implements
        CoordinatorLayout.AttachedBehavior {

    /**
     * Expanded state restored from saved state: -1 means none pending, 1 means expanded and 0
     * means collapsed. It is set by onRestoreInstanceState and reset to -1 by bindTask once
     * applied.
     */
    int pendingExpandedState = -1;

    public enum State {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Created lazily by getBehavior; it stays null until first requested.
     */
    private FlexibleAppBarBehavior behavior = null;

    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView headerImage;
    private AppCompatTextView titleView;
    private Toolbar toolbar;
    /**
     * Used as both the collapsing toolbar's minimum height and the toolbar's height, so it must
     * hold its final value before buildViews runs.
     */
    private int toolbarHeight;

    private int backgroundColor;
    private int statusBarColor;
    /**
     * Written only by the offset listener, so it stays null until the first offset callback;
     * isExpanded is false while it is null.
     */
    State currentState;

    public FlexibleAppBarLayout(Context context) {
        this(context, null);
    }

    /**
     * The collapsing toolbar must be created first, because the header image and toolbar are added
     * into it.
     */
    private void buildViews(){
        // Create the layout
        addCollapsingToolbar();
        addHeaderImage();
        addToolbarAndTitle();
    }

    private void addCollapsingToolbar() {
        // Collapsing Toolbar Layout.
        collapsingToolbar = new CollapsingToolbarLayout(getContext());
        collapsingToolbar.setContentScrimColor(backgroundColor);
        collapsingToolbar.setStatusBarScrimColor(statusBarColor);
        collapsingToolbar.setFitsSystemWindows(true);
        collapsingToolbar.setClipChildren(false);
        collapsingToolbar.setMinimumHeight(toolbarHeight);
        collapsingToolbar.setScrimAnimationDuration(200);

        // The view must be added before its layout params are cast below, because a view that has
        // not been added to a parent has no layout params.
        addView(collapsingToolbar);

        AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) collapsingToolbar.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        // The bar scrolls away with content but stops at its minimum height (toolbarHeight). It
        // re-enters on any downward scroll and snaps to fully expanded or fully collapsed.
        layoutParams.setScrollFlags(
            AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
          | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED
          | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
          | AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP);
    }

    private void addHeaderImage(){
        // The header image.
        headerImage = new ImageView(getContext());
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerImage.setPadding(0,0,0,0);
        collapsingToolbar.addView(headerImage);
        CollapsingToolbarLayout.LayoutParams headerParams = (CollapsingToolbarLayout.LayoutParams) headerImage.getLayoutParams();
        headerParams.width = LayoutParams.MATCH_PARENT;
        headerParams.height = LayoutParams.WRAP_CONTENT;
        // Parallax makes the image scroll at a different rate from the content while the bar
        // collapses.
        headerParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX);
    }

    private void addToolbarAndTitle(){
        // Toolbar + Title
        toolbar = new Toolbar(getContext());
        toolbar.setPadding(0,0,0,0);
        collapsingToolbar.addView(toolbar);

        CollapsingToolbarLayout.LayoutParams toolbarParams = (CollapsingToolbarLayout.LayoutParams) toolbar.getLayoutParams();
        toolbarParams.width = LayoutParams.MATCH_PARENT;
        toolbarParams.height = toolbarHeight;
        toolbarParams.gravity = Gravity.TOP;
        // Pin mode keeps the toolbar fixed at the top while the rest of the bar collapses
        // underneath it.
        toolbarParams.setCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN);

        titleView = new AppCompatTextView(getContext());
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setFitsSystemWindows(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMarqueeRepeatLimit(0);
        titleView.setMaxLines(1);
        titleView.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Title);
        // This is set after the text appearance so that white overrides the appearance's color.
        titleView.setTextColor(Color.WHITE);
        toolbar.addView(titleView);

        ViewGroup.LayoutParams titleParams = titleView.getLayoutParams();
        titleParams.width = LayoutParams.WRAP_CONTENT;
        titleParams.height = LayoutParams.MATCH_PARENT;
    }

    public CollapsingToolbarLayout getCollapsingToolbar() {
        return collapsingToolbar;
    }

    public ImageView getHeaderImage() {
        return headerImage;
    }

    public boolean isExpanded() {
        return currentState == State.EXPANDED;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public AppCompatTextView getTitleView() {
        return titleView;
    }

    public State getCurrentState() {
        return currentState;
    }

    /**
     * Reports the behavior's drag flag rather than the View's own enabled state.
     */
    @Override
    public boolean isEnabled() {
        return getBehavior().isDragEnabled();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Foreign state goes straight to super. The bar's own state is not applied here; it is
        // kept pending for bindTask.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        pendingExpandedState = ss.expandedState;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState result = new SavedState(superState);
        // A null currentState (no offset callback yet) is saved as 0, which is collapsed.
        result.expandedState = isExpanded() ? 1 : 0;
        return result;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only toggles dragging on the behavior; the View's own enabled flag is not changed
        // because super is not called.
        getBehavior().setDragEnabled(enabled);
    }

    public FlexibleAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default toolbar height; on tablets it is replaced below by the theme's actionBarSize.
        toolbarHeight = (int) (context.getResources().getDimension(R.dimen.flexible_appbar_with_image_size) );
        backgroundColor = ContextCompat.getColor(context, R.color.v2_color_theme_bluegrey_primary);
        statusBarColor = ContextCompat.getColor(context, R.color.v2_color_theme_bluegrey_primarystroke);
        float elevationPixels = context.getResources().getDimension(R.dimen.flexible_appbar_elevation);

        setBackground(new ColorDrawable(backgroundColor));

        setElevation(elevationPixels);
        setFitsSystemWindows(true);
        setExpanded(true, false);
        setClipChildren(false);

        // Fires only on state transitions (see AppBarStateChangeListener), so currentState always
        // holds the last reported state.
        addOnOffsetChangedListener(new AppBarStateChangeListener(){
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                currentState = state;
            }
        });

        // if in tablet version...
        if (getResources().getBoolean(R.bool.isTabletVersion)) {
            // Calculate ActionBar height and catch real default height.
            TypedArray actionBarSize = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
            // Falls back to 0 if the theme does not define actionBarSize. The TypedArray is
            // recycled right after reading.
            toolbarHeight = (int)actionBarSize.getDimension(0, 0);
            actionBarSize.recycle();
        }

        // Let's build the sub-views.
        buildViews();
    }

    /**
     * Does nothing when the views are not built or task is null. With a picture, the header gets
     * full screen width and a height of screen height divided by 3 on phones or 5 on tablets. For
     * example, a screen height of 1920 gives 640 on a phone and 384 on a tablet. Without a
     * picture, the header image is cleared instead.
     */
    public void bindTask(Task task, boolean expand, OnClickListener clickListener){
        if (headerImage == null)
            return;

        if (task == null)
            return;

        if (task.getTaskPicture() != null) {
            // Decodes the full file into a bitmap on the calling thread.
            Bitmap bitmap = BitmapFactory.decodeFile(task.getTaskPicture().getPictureFile().getAbsolutePath());

            // Size the header image based on the device type.
            boolean isTablet = getResources().getBoolean(R.bool.isTabletVersion);
            int imageDiv = 3;
            if (isTablet)
                imageDiv = 5;

            headerImage.getLayoutParams().width = DisplayUtils.getScreenWidth(getContext());
            headerImage.getLayoutParams().height = DisplayUtils.getScreenHeight(getContext()) / imageDiv;
            headerImage.setImageBitmap(bitmap);
            headerImage.setOnClickListener(clickListener);

            // A restored collapsed state (0) keeps the bar collapsed on the next bind even when
            // expand is true. Dragging still follows expand, and the change is never animated here.
            if (pendingExpandedState != -1) {
                setExpandedState((pendingExpandedState == 1) ? expand : false, false, expand);
                pendingExpandedState = -1;
            } else
                setExpandedState(expand, false, expand);
        } else
            clearTaskImage();
    }

    /**
     * The return type is narrowed to FlexibleAppBarBehavior so callers can reach the drag methods
     * without a cast.
     */
    @Override
    public @NonNull
    FlexibleAppBarBehavior getBehavior() {
        // Created on first call. CoordinatorLayout takes it through AttachedBehavior, so drag
        // settings and setExpandedAndDragEnabled act on this one instance.
        if (behavior == null)
            behavior = new FlexibleAppBarBehavior();
        return behavior;
    }

    /**
     * The configuration arguments are not read. The header is resized with the same 3 or 5 divisor
     * as bindTask, and it collapses to 0 by 0 when no image is set.
     */
    public void updateImageSize(Configuration oldConfig, Configuration newConfig) {
        boolean isTablet = getResources().getBoolean(R.bool.isTabletVersion);
        int imageDiv = 3;
        if (isTablet)
            imageDiv = 5;

        if (headerImage.getDrawable() != null) {
            headerImage.getLayoutParams().width = DisplayUtils.getScreenWidth(getContext());
            headerImage.getLayoutParams().height = DisplayUtils.getScreenHeight(getContext()) / imageDiv;
        } else {
            headerImage.getLayoutParams().width = 0;
            headerImage.getLayoutParams().height = 0;
        }
    }

    /**
     * Has no effect until the behavior has measured this layout once; see setExpandedAndDragEnabled.
     */
    public void setExpandedState(boolean expand, boolean animate, boolean canDrag) {
        getBehavior().setExpandedAndDragEnabled(expand, animate, canDrag);
    }

    /**
     * Acts only while an image is shown. It shrinks the header to the toolbar's current laid-out
     * size (0 if the toolbar has not been laid out) and sets this bar to wrap content.
     */
    public void clearTaskImage() {
        if (headerImage != null && headerImage.getDrawable() != null){
            headerImage.setImageDrawable(null);
            headerImage.setOnClickListener(null);
            headerImage.getLayoutParams().width = toolbar.getWidth();
            headerImage.getLayoutParams().height = toolbar.getHeight();
            getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Extends AppBarLayout.Behavior with a drag flag. The flag starts false, so dragging and
     * nested scrolling are refused until it is set.
     */
    public static class FlexibleAppBarBehavior extends Behavior {

        public FlexibleAppBarBehavior(){
            super();
            setupDragCallback();
        }
        private void setupDragCallback() {
            setDragCallback(new DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return dragEnabled;
                }
            });
        }

        public void setDragEnabled(boolean dragEnabled) {
            this.dragEnabled = dragEnabled;
        }

        private boolean dragEnabled;
        /**
         * The bar this behavior drives; it is captured during measuring.
         */
        private FlexibleAppBarLayout headerLayout;

        @Override
        public boolean onMeasureChild(CoordinatorLayout parent, AppBarLayout child, int
                parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int
                heightUsed) {
            // This is the only place headerLayout is set, so setExpandedAndDragEnabled does nothing
            // before the first measure pass.
            headerLayout = (FlexibleAppBarLayout) child;
            return super.onMeasureChild(parent, child, parentWidthMeasureSpec, widthUsed,
                    parentHeightMeasureSpec, heightUsed);
        }

        @Override
        public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
            // Negative dy is zeroed, so the pre-scroll pass can collapse the bar but never expand
            // it.
            if (dy < 0) {
                dy = 0;
            }
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        }

        @Override
        public boolean onStartNestedScroll(CoordinatorLayout parent, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
            // When drag is disabled, no nested scroll starts, so scrolling content never moves the
            // bar.
            return dragEnabled && super.onStartNestedScroll(parent, child, directTargetChild, target, nestedScrollAxes, type);
        }

        public FlexibleAppBarBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
            setupDragCallback();
        }

        @Override
        public void onNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
            // A scroll that has already started is still dropped once drag is disabled.
            if (! isDragEnabled())
                return;

            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        }

        public boolean isDragEnabled() {
            return dragEnabled;
        }

        /**
         * Collapsing runs before the drag flag changes and expanding runs after it. When
         * headerLayout is null, the drag flag is left unchanged as well.
         */
        public void setExpandedAndDragEnabled(boolean expanded, boolean animated, boolean dragEnabled) {
            if (headerLayout != null) {
                if (!expanded) {
                    headerLayout.setExpanded(false, animated);
                }
                setDragEnabled(dragEnabled);
                if (expanded) {
                    headerLayout.setExpanded(true, animated);
                }
            }
        }
    }

    /**
     * Turns raw offsets into three states and notifies only on change. An offset of 0 is EXPANDED,
     * an absolute offset at or beyond the total scroll range is COLLAPSED, and anything between is
     * IDLE. For example, with a range of 300, -150 is IDLE and -300 is COLLAPSED. lastState starts
     * as IDLE, so a first partial offset sends no notification.
     */
    abstract class AppBarStateChangeListener implements OnOffsetChangedListener {

        private State lastState = State.IDLE;

        @Override
        public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (verticalOffset == 0) {
                if (lastState != State.EXPANDED) {
                    onStateChanged(appBarLayout, State.EXPANDED);
                }
                lastState = State.EXPANDED;
            } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                if (lastState != State.COLLAPSED) {
                    onStateChanged(appBarLayout, State.COLLAPSED);
                }
                lastState = State.COLLAPSED;
            } else {
                if (lastState != State.IDLE) {
                    onStateChanged(appBarLayout, State.IDLE);
                }
                lastState = State.IDLE;
            }
        }

        /**
         * Notifies when state of AppbarLayout changes.
         *
         * @param appBarLayout
         * @param state        {@link State}
         */
        public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    }

    /**
     * Adds the expanded flag to the View's saved state.
     */
    static class SavedState extends BaseSavedState {
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            // Written after the super state; the Parcel constructor reads it back in the same
            // order.
            out.writeInt(expandedState);
        }

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        int expandedState = -1;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            expandedState = in.readInt();
        }
    }
}

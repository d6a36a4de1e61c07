/*
 * Lays out a draggable center panel between a start panel, an end panel and, in four-panel mode, a
 * right panel, with toolbars stacked above them. Panel widths come from the measured size, the
 * panel mode (read from a boolean resource) and the landscape flag. Every panel edge is then
 * derived from the two stored center-panel edges through the getResolved methods, which mirror the
 * geometry for right-to-left layout. A ViewDragHelper moves only the center panel: each move
 * stores the new edges and places the panels directly, and a release snaps to a SliderState whose
 * target setSliderState slides to. Each relayout publishes the center edges on a serialized Rx
 * subject, and state and visibility changes go to optional callbacks.
 */
package com.quadalix.seltania.v2.components.slidingpanels;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;
import androidx.core.view.ScrollingView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.v2.components.behaviors.MainSliderBottomSheetBehavior;
import com.quadalix.seltania.v2.components.slidingpanels.toolbars.SlidingPanelToolbar;
import com.quadalix.seltania.v2.components.slidingpanels.util.PanelsMode;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderMathUtil;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderPanel;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderState;
import com.quadalix.seltania.v2.screens.rightpanel.RightPanelFrameLayout;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.view.ViewDragHelper;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import hugo.weaving.DebugLog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static androidx.customview.widget.ViewDragHelper.STATE_DRAGGING;
import static androidx.customview.widget.ViewDragHelper.STATE_IDLE;
import static androidx.customview.widget.ViewDragHelper.STATE_SETTLING;

public class MainSliderFrameLayout extends FrameLayout implements CoordinatorLayout.AttachedBehavior {
    /**
     * Read-only wrapper of sliderSubject built in initialize. Every emission carries the same
     * TranslateXPositionData instance, whose fields are overwritten on the next relayout.
     */
    private Observable<TranslateXPositionData> sliderObservable;

    /**
     * Sizes come from the shorter of the measured width and height. Example, three-panel mode at
     * 1080x1920 px and density 3: start = min((int)(1080*0.55)=594, 600) = 594, end =
     * (int)(1080*0.80) = 864, right = 0. Runs in onMeasure after updatePanelsMode, so the mode and
     * the cached sizes are current.
     */
    private void calculatePanelWidths() {
        // isTablet() returns isTabletLayout, which initialize and onConfigurationChanged set from
        // ViewUtils.isLandscape, so this is the landscape flag.
        boolean isLandscape = isTablet();
        startPanelWidth  = (int) (Math.min(measuredTotalWidth, measuredTotalHeight) * startPanelMaxWidthFraction);
        startPanelWidth = Math.min(startPanelWidth, startPanelMaxWidth);
        // In four-panel landscape the end panel copies the start width; otherwise it is its own
        // fraction of the shorter side.
        if ((panelsMode == PanelsMode.MODE_FOUR_PANELS) && isLandscape)
            endPanelWidth = startPanelWidth;
        else
            endPanelWidth  = (int) (Math.min(measuredTotalWidth, measuredTotalHeight) * endPanelWidthFraction);

        // If in 3 panel mode, no right panel
        rightPanelWidth = (panelsMode == PanelsMode.MODE_THREE_PANELS) ? 0 : startPanelWidth;
        // Landscape widens the right panel by a fifth; in three-panel mode 0 * 1.2 stays 0.
        if (isLandscape)               rightPanelWidth = (int) (rightPanelWidth * 1.2f);

        // Only in four-panel mode, and only when the right panel would fall below the minimum read
        // from the dimension resource: the right panel is raised to that minimum and the start
        // panel (and in landscape the end panel) is resized from it, replacing the fraction-based
        // values. Example: a 400 px minimum in landscape gives start = end = (int)(400*0.7) = 280.
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS && rightPanelWidth < rightPanelMinWidth) {
            rightPanelWidth = rightPanelMinWidth;
            if (isLandscape) {
                startPanelWidth = (int) (rightPanelMinWidth * 0.7f);
                endPanelWidth = (int) (rightPanelMinWidth * 0.7f);
            } else {
                startPanelWidth = rightPanelMinWidth;
            }
        }
    }

    /**
     * Width the center panel is measured at, and the width used to turn one stored center edge
     * into the other. Four-panel mode subtracts the fixed side panels. Three-panel mode subtracts
     * the partial start strip only once the center has moved at least that far onto it.
     */
    private int getCenterPanelVisibleWidth() {
        int result = getCachedCalculatedTotalWidth();
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS) {
            // In four-panel landscape both the start and right panels sit beside the center, so
            // both are subtracted; in portrait only the start panel is. Example: total 2000, start
            // 500, right 600 gives 900 in landscape and 1500 in portrait.
            if (isTablet()) {
                result = getCachedCalculatedTotalWidth() - getStartPanelWidth() - getRightPanelWidth();
            } else
                result = getCachedCalculatedTotalWidth() - getStartPanelWidth();
        } else {
            // RTL tests the right edge: full width while it lies beyond total minus the strip,
            // otherwise total minus the strip.
            if (isRtl) {
                if (centerPanelRightPosition > getCachedCalculatedTotalWidth() - getStartPanelPartialWidth()) {
                    result = getCachedCalculatedTotalWidth();
                } else {
                    result = getCachedCalculatedTotalWidth() - getStartPanelPartialWidth();
                }
            } else {
                // The first two branches both give the full width, so in effect: full width while
                // the left edge is below the strip width (negative included, when the end panel
                // shows), and width minus the strip once it reaches it. Example, total 1080 and
                // strip 216: left 100 gives 1080, left 216 gives 864.
                if (centerPanelLeftPosition >= 0 && centerPanelLeftPosition < getStartPanelPartialWidth()) {
                    result = getCachedCalculatedTotalWidth();
                } else if (centerPanelLeftPosition < getStartPanelPartialWidth()) {
                    result = getCachedCalculatedTotalWidth();
                } else {
                    result = getCachedCalculatedTotalWidth() - getStartPanelPartialWidth();
                }
            }
        }

        return result;
    }

    public MainSliderFrameLayout(Context context) {
        this(context, null);
    }

    public MainSliderFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MainSliderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors all chain here, so initialize runs once per instance, after super
     * has set up resources and context.
     */
    public MainSliderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(attrs);
    }

    /**
     * LTR stores the left edge directly. RTL stores the right edge and derives the left by
     * subtracting the visible width, so layout and settle code can read both edges the same way.
     * Example RTL, total 1080, end 864: a right edge of 1944 gives visible 1080 and left 864.
     */
    public int getResolvedCenterPanelLeftPosition() {
        if (isRtl) {
            return centerPanelRightPosition - getCenterPanelVisibleWidth();
        } else
            return centerPanelLeftPosition;
    }

    /**
     * Counterpart of the left edge: RTL returns the stored right edge, LTR adds the visible width
     * to the stored left edge.
     */
    public int getResolvedCenterPanelRightPosition() {
        if (isRtl) {
            return centerPanelRightPosition;
        } else
            return centerPanelLeftPosition + getCenterPanelVisibleWidth();
    }

    /**
     * The start panel's bounds depend only on total width and start width: x=0 in LTR, flush with
     * the right edge in RTL. Only its translationX changes while the center moves.
     */
    public int getResolvedStartPanelLeft() {
        if (isRtl) {
            return getCachedCalculatedTotalWidth() - getStartPanelWidth();
        } else
            return 0;
    }

    public int getResolvedStartPanelRight() {
        return getResolvedStartPanelLeft() + getStartPanelWidth();
    }

    /**
     * Three-panel LTR puts the end panel just right of the center: min(total, total + centerLeft).
     * With centerLeft -864 and total 1080 it starts at 216; any non-negative centerLeft leaves it
     * at total, outside the view. RTL puts it left of the center: a right edge of total+end gives
     * 0, a right edge of total gives -end.
     */
    public int getResolvedEndPanelLeft() {
        int result = getCachedCalculatedTotalWidth();

        if (isRtl) {
            result =  -getEndPanelWidth() + (getResolvedCenterPanelRightPosition() - getCachedCalculatedTotalWidth());
        } else {
            result = Math.min(getCachedCalculatedTotalWidth(), getCachedCalculatedTotalWidth() + getResolvedCenterPanelLeftPosition());
        }

        // Four-panel mode ignores the center position and pins the end panel to x=0 in RTL or to
        // the right edge in LTR.
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS) {
            if (isRtl)
                result = 0;
            else
                result = getCachedCalculatedTotalWidth() - getEndPanelWidth();
        }

        return result;
    }

    public int getResolvedEndPanelRight() {
        return getResolvedEndPanelLeft() + getEndPanelWidth();
    }

    private boolean isTablet() {
        return isTabletLayout;
    }

    /**
     * After this notifySliderPosition skips emitting, so existing subscribers of the observable
     * stop receiving positions from this view.
     */
    public void releaseSubject() {
        sliderSubject = null;
    }

    /**
     * dragHelper stays null until createDragHelper runs again. smoothScrollCenterPanel and the
     * restore tasks check for null, while touch handling and computeScroll call it directly, so a
     * new helper is needed before the view receives touches or draws again.
     */
    public void releaseDragHelper() {
        dragHelper = null;
    }

    /**
     * Acts only in four-panel mode when the right child is a RightPanelFrameLayout.
     */
    public void refreshRightPanel() {
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS && rightPanel != null) {
            if (rightPanel instanceof RightPanelFrameLayout) {
                ((RightPanelFrameLayout)rightPanel).runAfterFirstLayout();
            }
        }
    }

    /**
     * True while a finger drags the center or the helper animates it; updatePanelVisibility uses
     * it to hold off hiding panels until motion stops.
     */
    private boolean isDraggingOrSettling() {
        return dragState == STATE_DRAGGING || dragState == STATE_SETTLING;
    }

    /**
     * Parcel layout is fixed: five ints, the slider state's int value, then the children's
     * SparseArray. The reading constructor must read in exactly this order.
     */
    public static class SavedState extends BaseSavedState {
        int leftPanelWidth;
        int leftPanelPartialWidth;
        int rightPanelWidth;
        int centerPanelLeftPosition;
        int centerPanelRightPosition;
        /**
         * Must be non-null when written, since writeToParcel and toString call methods on it.
         */
        SliderState sliderState;
        /**
         * Children's view state, gathered into this object by onSaveInstanceState because this
         * view freezes only itself during the framework's save pass.
         */
        SparseArray hierarchyState;
        ClassLoader classLoader;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public String toString() {
            return "MainSliderRelativeLayout.SavedState{" +
                    Integer.toHexString(System.identityHashCode(this)) +
                    " leftPanelWidth=" + leftPanelWidth +
                    " leftPanelPartialWidth=" + leftPanelPartialWidth +
                    " rightPanelWidth=" + rightPanelWidth +
                    " cenerPanelPosition=" + centerPanelLeftPosition +
                    " centerPanelRightPosition=" + centerPanelRightPosition +
                    " sliderState=" + sliderState.name() +
                    "}";
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(leftPanelWidth);
            dest.writeInt(leftPanelPartialWidth);
            dest.writeInt(rightPanelWidth);
            dest.writeInt(centerPanelLeftPosition);
            dest.writeInt(centerPanelRightPosition);
            dest.writeInt(sliderState.toValue());
            dest.writeSparseArray(hierarchyState);
        }

        /**
         * ParcelableCompat hands the ClassLoader to the reading constructor so the hierarchy
         * SparseArray can be unparceled.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
                ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                        return new SavedState(in, loader);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                });

        /**
         * Falls back to this class's loader when none is given. Any exception while reading is
         * caught and ignored, so the fields not yet read keep their defaults (0 or null).
         */
        public SavedState(Parcel source, ClassLoader loader) {
            super(source);
            if (loader == null) {
                loader = SavedState.class.getClassLoader();
            }
            try {
                leftPanelWidth = source.readInt();
                leftPanelPartialWidth = source.readInt();
                rightPanelWidth = source.readInt();
                centerPanelLeftPosition = source.readInt();
                centerPanelRightPosition = source.readInt();
                sliderState = SliderState.fromValue(source.readInt());
                hierarchyState = source.readSparseArray(loader);
                classLoader = loader;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Saves the center edges, the slider state and the children's state; panel widths are
     * recomputed on the next measure. All children write into one SparseArray keyed by view id, so
     * their state survives only if their ids differ.
     */
    @Override
    @DebugLog
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.centerPanelLeftPosition = centerPanelLeftPosition;
        ss.centerPanelRightPosition = centerPanelRightPosition;
        ss.sliderState = this.sliderState;
        ss.hierarchyState = new SparseArray<>();
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).saveHierarchyState(ss.hierarchyState);
        return ss;
    }

    @Override
    @DebugLog
    public void onRestoreInstanceState(Parcelable state) {
        // The incoming state must have been produced by this class; any other Parcelable fails the
        // cast.
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        centerPanelLeftPosition = ss.centerPanelLeftPosition;
        centerPanelRightPosition = ss.centerPanelRightPosition;
        // The edges are copied at once, but the rest runs in a task posted to the main looper,
        // after the current message. With initializing set, smoothScrollCenterPanel aborts the
        // helper instead of leaving a slide running.
        handler.post(() -> {
            setInitializing(true);
            // adjustStateForPanelsMode converts a state saved in one orientation to the current
            // one; for example TABLET_LANDSCAPE_SHOWING_END restored in portrait becomes
            // TABLET_PORTRAIT_SHOWING_RIGHT.
            setSliderState(adjustStateForPanelsMode(ss.sliderState), true);
            setInitializing(false);
            notifySliderStateCallback();
            relayoutPanels(true);
            // Slides to the resolved left edge so RTL targets go through the same conversion as
            // LTR ones.
            smoothScrollCenterPanel(getResolvedCenterPanelLeftPosition(), 200.0f);
            if (dragHelper != null)
                dragHelper.abort();
            // Children restore only after the panels are placed again. A failure in one child is
            // ignored, so the others still restore.
            for (int i = 0; i < getChildCount(); i++)
                try {
                    getChildAt(i).restoreHierarchyState(ss.hierarchyState);
                } catch (Exception e) {

                }
        });
    }

    /**
     * Children are skipped in the framework's restore pass; the task posted by
     * onRestoreInstanceState restores them after the panel positions are applied.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    /**
     * This is the LTR settle. It picks a state from the center's resolved left edge and velocityX,
     * which is the release velocity or 0. Range checks run in order and the first one that reaches
     * setSliderState wins. A switch that matches no case falls through to the next check. If
     * nothing matches, the state is left unchanged.
     */
    private void settleAfterDrag(float velocityX, boolean animate) {
        // Three-panel LTR bands on the center's left edge, using total 1080, strip 216, start 594
        // and end 864: [-864, 0] picks END or CENTER, [0, 216] CENTER or START, [216, 594] START
        // or START_EXTENDED, then two wider bands from 594.
        if (panelsMode == PanelsMode.MODE_THREE_PANELS) {
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, -getEndPanelWidth(), 0)) {
                case AtTheCenter:
                case NearToLeftTarget:
                    setSliderState(SliderState.PHONE_SHOWING_END, animate);
                    return;
                case NearToRightTarget:
                    setSliderState(SliderState.PHONE_SHOWING_CENTER, animate);
                    return;
            }
            // This band tests the fixed value -end, not the current edge, so its result depends
            // only on velocity and overscrollOffset. It keeps PHONE_SHOWING_END only when already
            // in that state with the center left of 0; otherwise the break moves on to the next
            // band.
            switch (SliderMathUtil.classifyPosition(-getEndPanelWidth(), velocityX, -(getEndPanelWidth()  + overscrollOffset), 0)) {
                case AtTheCenter:
                case NearToLeftTarget:
                case NearToRightTarget:
                    if (sliderState == SliderState.PHONE_SHOWING_END && getResolvedCenterPanelLeftPosition() < 0) {
                        setSliderState(SliderState.PHONE_SHOWING_END, animate);
                        return;
                    }
                    break;
            }
            // Between rest and the partial strip: the left-target side returns to CENTER, the
            // right-target side opens START.
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, 0, getStartPanelPartialWidth())) {
                case AtTheCenter:
                case NearToLeftTarget:
                    setSliderState(SliderState.PHONE_SHOWING_CENTER, animate);
                    return;
                case NearToRightTarget:
                    setSliderState(SliderState.PHONE_SHOWING_START, animate);
                    return;
            }
            // Between the strip and the full start width: START or START_EXTENDED.
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, getStartPanelPartialWidth(), getStartPanelWidth())) {
                case AtTheCenter:
                case NearToLeftTarget:
                    setSliderState(SliderState.PHONE_SHOWING_START, animate);
                    return;
                case NearToRightTarget:
                    setSliderState(SliderState.PHONE_SHOWING_START_EXTENDED, animate);
                    return;
            }
            // From the start width to the full width, each listed result gives START_EXTENDED, so
            // the next band is reached only when classifyPosition returns none of them.
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, getStartPanelWidth(), getCachedCalculatedTotalWidth())) {
                case NearToLeftTarget:
                case AtTheCenter:
                case NearToRightTarget:
                    setSliderState(SliderState.PHONE_SHOWING_START_EXTENDED, animate);
                    return;
            }
            // Last band, reaching twice the visible width: the left-target side keeps
            // START_EXTENDED, the other results go back to CENTER.
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, getStartPanelWidth(), getCenterPanelVisibleWidth() * 2)) {
                case NearToLeftTarget:
                    setSliderState(SliderState.PHONE_SHOWING_START_EXTENDED, animate);
                    return;
                case AtTheCenter:
                case NearToRightTarget:
                    setSliderState(SliderState.PHONE_SHOWING_CENTER, animate);
                    return;
            }
        } else {
            // Four-panel LTR: isTablet picks the landscape or portrait variant of each target, so
            // in landscape both sides of [-end, 0] map to TABLET_LANDSCAPE_SHOWING_END.
            boolean isTablet = isTablet();
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, -getEndPanelWidth(), 0)) {
                case AtTheCenter:
                case NearToLeftTarget:
                    setSliderState(isTablet ? SliderState.TABLET_LANDSCAPE_SHOWING_END : SliderState.TABLET_PORTRAIT_SHOWING_END,
                            animate);
                    return;
                case NearToRightTarget:
                    setSliderState(isTablet ? SliderState.TABLET_LANDSCAPE_SHOWING_END : SliderState.TABLET_PORTRAIT_SHOWING_RIGHT,
                            animate);
                    return;
            }
            // Anything in [-2*end, -end] maps to the END state of the current orientation.
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, -getEndPanelWidth() * 2, -getEndPanelWidth())) {
                case NearToLeftTarget:
                case AtTheCenter:
                case NearToRightTarget:
                    setSliderState(isTablet ? SliderState.TABLET_LANDSCAPE_SHOWING_END : SliderState.TABLET_PORTRAIT_SHOWING_END,
                            animate);
                    return;
            }
            // In [0, start] the left-target side keeps the end or right view, and the right-target
            // side opens START.
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, 0, getStartPanelWidth())) {
                case AtTheCenter:
                case NearToLeftTarget:
                    setSliderState(isTablet ? SliderState.TABLET_LANDSCAPE_SHOWING_END : SliderState.TABLET_PORTRAIT_SHOWING_RIGHT,
                            animate);
                    return;
                case NearToRightTarget:
                    setSliderState(isTablet ? SliderState.TABLET_LANDSCAPE_SHOWING_START : SliderState.TABLET_PORTRAIT_SHOWING_START,
                            animate);
                    return;
            }
            // From the start width up to total plus start, each listed result opens START.
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, getStartPanelWidth(), getCachedCalculatedTotalWidth())) {
                case NearToLeftTarget:
                case AtTheCenter:
                case NearToRightTarget:
                    setSliderState(isTablet ? SliderState.TABLET_LANDSCAPE_SHOWING_START : SliderState.TABLET_PORTRAIT_SHOWING_START,
                            animate);
                    return;
            }
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX,
                    getCachedCalculatedTotalWidth(), getCachedCalculatedTotalWidth() + getStartPanelWidth())) {
                case NearToLeftTarget:
                case AtTheCenter:
                case NearToRightTarget:
                    setSliderState(isTablet ? SliderState.TABLET_LANDSCAPE_SHOWING_START : SliderState.TABLET_PORTRAIT_SHOWING_START,
                            animate);
                    return;
            }
        }
    }

    /**
     * RTL counterpart of settleAfterDrag, chosen by setSliderPosition when isRtl. Most bands test
     * the center's right edge against positions measured from the right; bands run in order, the
     * first one reaching setSliderState wins, and a result not listed moves on to the next band.
     */
    private void settleToNearestState(float velocityX, boolean animate) {
        if (panelsMode == PanelsMode.MODE_THREE_PANELS) {
            // In RTL the end panel appears on the left. With END fully open the left edge equals
            // the end width (right 1944 minus visible 1080 = 864), the lower bound of this band,
            // and any listed result keeps END.
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, getEndPanelWidth(), getResolvedCenterPanelRightPosition())) {
                case AtTheCenter:
                case NearToLeftTarget:
                case NearToRightTarget:
                    setSliderState(SliderState.PHONE_SHOWING_END, animate);
                    return;
            }
            // Right edge between the strip's left and total: START or CENTER. Example, total 1080
            // and strip 216: the band is [864, 1080], and a settled START has its right edge at
            // 864.
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelRightPosition(), velocityX, getResolvedStartPanelPartialLeft(), getCachedCalculatedTotalWidth())) {
                case AtTheCenter:
                case NearToLeftTarget:
                    setSliderState(SliderState.PHONE_SHOWING_START, animate);
                    return;
                case NearToRightTarget:
                    setSliderState(SliderState.PHONE_SHOWING_CENTER, animate);
                    return;
            }
            // Right edge between the full start panel's left and the strip's left: START_EXTENDED
            // or START. With start 594 the band is [486, 864].
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelRightPosition(), velocityX, getResolvedStartPanelLeft(), getResolvedStartPanelPartialLeft())) {
                case AtTheCenter:
                case NearToLeftTarget:
                    setSliderState(SliderState.PHONE_SHOWING_START_EXTENDED, animate);
                    return;
                case NearToRightTarget:
                    setSliderState(SliderState.PHONE_SHOWING_START, animate);
                    return;
            }
            // Fallback bands on the left edge, for positions the right-edge bands left
            // unclassified.
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, 0,  getResolvedStartPanelRight())) {
                case NearToLeftTarget:
                    setSliderState(SliderState.PHONE_SHOWING_CENTER, animate);
                    return;
                case AtTheCenter:
                case NearToRightTarget:
                    setSliderState(SliderState.PHONE_SHOWING_END, animate);
                    return;
            }
            switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelLeftPosition(), velocityX, -getCachedCalculatedTotalWidth(), getResolvedStartPanelLeft())) {
                case NearToLeftTarget:
                    setSliderState(SliderState.PHONE_SHOWING_CENTER, animate);
                    return;
                case AtTheCenter:
                case NearToRightTarget:
                    setSliderState(SliderState.PHONE_SHOWING_START_EXTENDED, animate);
                    return;
            }
        } else {
            // Four-panel RTL landscape: right edge in [total, total+end] keeps END, [total-end,
            // total] chooses START or END, and anything from 0 to total-end opens START.
            if (isTablet()) {
                switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelRightPosition(), velocityX, getCachedCalculatedTotalWidth(), getCachedCalculatedTotalWidth() + getEndPanelWidth())) {
                    case AtTheCenter:
                    case NearToLeftTarget:
                    case NearToRightTarget:
                        setSliderState(SliderState.TABLET_LANDSCAPE_SHOWING_END, animate);
                        return;
                }
                switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelRightPosition(), velocityX, getCachedCalculatedTotalWidth() - getEndPanelWidth(), getCachedCalculatedTotalWidth())) {
                    case AtTheCenter:
                    case NearToLeftTarget:
                        setSliderState(SliderState.TABLET_LANDSCAPE_SHOWING_START, animate);
                        return;
                    case NearToRightTarget:
                        setSliderState(SliderState.TABLET_LANDSCAPE_SHOWING_END, animate);
                        return;
                }
                switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelRightPosition(), velocityX, 0, getCachedCalculatedTotalWidth() - getEndPanelWidth())) {
                    case NearToLeftTarget:
                    case AtTheCenter:
                    case NearToRightTarget:
                        setSliderState(SliderState.TABLET_LANDSCAPE_SHOWING_START, animate);
                        return;
                }
            } else {
                // Four-panel RTL portrait: beyond total+end keeps END, [total, total+end] chooses
                // RIGHT or END, [total-start, total] START or RIGHT, and below that START.
                switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelRightPosition(), velocityX,
                        getCachedCalculatedTotalWidth() + getEndPanelWidth(),
                        getCachedCalculatedTotalWidth() + getEndPanelWidth() * 2)) {
                    case AtTheCenter:
                    case NearToLeftTarget:
                    case NearToRightTarget:
                        setSliderState(SliderState.TABLET_PORTRAIT_SHOWING_END, animate);
                        return;
                }
                switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelRightPosition(), velocityX, getCachedCalculatedTotalWidth(), getCachedCalculatedTotalWidth() + getEndPanelWidth())) {
                    case AtTheCenter:
                    case NearToLeftTarget:
                        setSliderState(SliderState.TABLET_PORTRAIT_SHOWING_RIGHT, animate);
                        return;
                    case NearToRightTarget:
                        setSliderState(SliderState.TABLET_PORTRAIT_SHOWING_END, animate);
                        return;
                }
                switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelRightPosition(), velocityX, getCachedCalculatedTotalWidth() - getStartPanelWidth(), getCachedCalculatedTotalWidth())) {
                    case AtTheCenter:
                    case NearToLeftTarget:
                        setSliderState(SliderState.TABLET_PORTRAIT_SHOWING_START, animate);
                        return;
                    case NearToRightTarget:
                        setSliderState(SliderState.TABLET_PORTRAIT_SHOWING_RIGHT, animate);
                        return;
                }
                switch (SliderMathUtil.classifyPosition(getResolvedCenterPanelRightPosition(), velocityX, 0, getCachedCalculatedTotalWidth() - getStartPanelWidth())) {
                    case AtTheCenter:
                    case NearToLeftTarget:
                    case NearToRightTarget:
                        setSliderState(SliderState.TABLET_PORTRAIT_SHOWING_START, animate);
                        return;
                }
            }
        }
    }

    /**
     * Single-pointer events go to the drag helper only while it is dragging or settling, which
     * follows a capture in onInterceptTouchEvent. A helper exception is logged and the event still
     * counts as consumed. Multi-pointer events return false and never reach FrameLayout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // handle touch event
        if (event.getPointerCount() == 1) {
            if (isDraggingOrSettling()) {
                try {
                    dragHelper.processTouchEvent(event);
                } catch (Throwable e) {
                    Log.error(MainSliderFrameLayout.class.getSimpleName(), e.getMessage());
                }
                return true;
            } else
                return super.onTouchEvent(event);
        }
        return false;
    }

    /**
     * The handler and the subject are created before anything can post or emit. density must be
     * set before updatePanelFractions turns dp caps into pixels. onAttachedToWindow reads isRtl
     * again and relayouts if it changed.
     */
    private void initialize(AttributeSet attrs) {
        handler = new Handler(Looper.getMainLooper());
        isTabletLayout = ViewUtils.isLandscape(getContext());
        // toSerialized lets onNext be called from several threads without breaking Rx's serial
        // delivery, and hide() keeps subscribers from casting back to the subject.
        sliderSubject = PublishSubject.<TranslateXPositionData>create().toSerialized();
        sliderObservable = sliderSubject.hide();
        setSaveEnabled(true);
        setSaveFromParentEnabled(true);
        // dragCallback is a field initializer, which runs before the constructor body calls
        // initialize, so it is already set when the helper is created here.
        createDragHelper();
        isRtl = ViewUtils.isRtl(this);
        density = getResources().getDisplayMetrics().density;
        updatePanelsMode();
        updatePanelFractions();
    }

    /**
     * Creates the behavior on first request and returns the same instance afterwards.
     */
    @Override
    @NonNull
    public CoordinatorLayout.Behavior getBehavior() {
        if (bottomSheetBehavior == null) {
            bottomSheetBehavior = new MainSliderBottomSheetBehavior(getContext(), null);
        }
        return bottomSheetBehavior;
    }

    /**
     * Lets a panel's content expose a scrolling child; this class only stores and returns the
     * providers.
     */
    public static interface ISliderPanelChildAdjustableScollableListProvider {
        ScrollingView getChildScrollViewToAdjust();
    }

    private int measuredTotalWidth;
    private int measuredTotalHeight;
    /**
     * While true, the width setters skip requestLayout and smoothScrollCenterPanel aborts the
     * helper around each settle step.
     */
    private boolean initializing;
    /**
     * Down position recorded in onInterceptTouchEvent; move events are compared with it to get the
     * drag distance and angle.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Main-looper handler for the deferred restore and initial-state tasks and the visibility
     * callbacks.
     */
    private Handler handler;

    private boolean isRtl;

    /**
     * Extra pixels beyond the end width, read only by the overscroll band in settleAfterDrag.
     */
    private int overscrollOffset;

    private MainSliderBottomSheetBehavior bottomSheetBehavior;

    public ISliderPanelChildAdjustableScollableListProvider getCenterPanelAdjustableScrolllistProvider() {
        return centerPanelListProvider;
    }

    /**
     * Actual bounds of the end panel as last laid out, unlike getResolvedEndPanel*, which compute
     * where it should go.
     */
    public int getCurrentEndPanelLeft() {
        return endPanel.getLeft();
    }

    public int getCurrentEndPanelRight() {
        return endPanel.getRight();
    }

    /**
     * Replaces only null with PHONE_SHOWING_START. The field starts as UNDEFINED, not null, so
     * before any state is set UNDEFINED is returned as is.
     */
    public SliderState getCurrentSliderState() {
        if (sliderState == null)
            sliderState = SliderState.PHONE_SHOWING_START;
        return sliderState;
    }

    public int getEndPanelWidth() {
        return endPanelWidth;
    }

    public ISliderPanelChildAdjustableScollableListProvider getLeftPanelAdjustableScrolllistProvider() {
        return startPanelListProvider;
    }

    /**
     * Four-panel right panel. Landscape attaches it to the center's trailing side. LTR portrait
     * pins it to the right edge while the center is shifted right, otherwise just after the
     * center. Example: total 1200, start 400, right width 500; center left 400 gives 700, center
     * left 0 with visible 800 gives 800. RTL portrait offsets it by how far the center's right
     * edge passes total, else 0.
     */
    public int getResolvedRightPanelLeftPosition() {
        if (isRtl) {
            if (isTablet()) {
                return getResolvedCenterPanelLeftPosition() - getRightPanelWidth();
            } else
                return getResolvedCenterPanelRightPosition() > getCachedCalculatedTotalWidth() ?
                        getResolvedCenterPanelRightPosition() - getCachedCalculatedTotalWidth() : 0;
        } else {
            if (isTablet()) {
                return getResolvedCenterPanelRightPosition();
            } else
                return getResolvedCenterPanelLeftPosition() > 0 ?
                        getCachedCalculatedTotalWidth() - getRightPanelWidth() : getResolvedCenterPanelRightPosition();
        }
    }

    public int getResolvedRightPanelRightPosition() {
        return getResolvedRightPanelLeftPosition() + getRightPanelWidth();
    }

    public ISliderPanelChildAdjustableScollableListProvider getRightPanelAdjustableScrolllistProvider() {
        return rightPanelListProvider;
    }

    public Observable<TranslateXPositionData> getSliderObservable() {
        return sliderObservable;
    }

    /**
     * Cache of the measured size, where 0 means unknown and falls back to getMeasuredHeight.
     * onMeasure fills it from the spec; onSizeChanged and onConfigurationChanged reset it to 0.
     */
    private int getCachedCalculatedTotalHeight() {
        if (measuredTotalHeight == 0)
            measuredTotalHeight = getMeasuredHeight();
        return measuredTotalHeight;
    }

    private int getCachedCalculatedTotalWidth() {
        if (measuredTotalWidth == 0) {
            measuredTotalWidth = getMeasuredWidth();
        }
        return measuredTotalWidth;
    }

    /**
     * Width of the start strip shown in the START state: a fraction of the shorter side, capped at
     * a dp maximum. At 1080x1920 and density 3 this is min(216, 216) = 216. In four-panel mode
     * both fraction and cap are 0, so the result is 0.
     */
    public int getStartPanelPartialWidth() {
        int result = (int) (Math.min(getCachedCalculatedTotalWidth(), getCachedCalculatedTotalHeight()) * startPanelMinWidthFraction);
        return Math.min(result, startPanelPartialMaxWidth);
    }

    public int getResolvedStartPanelPartialLeft() {
        if (isRtl) {
            return getCachedCalculatedTotalWidth() - getStartPanelPartialWidth();
        } else
            return 0;
    }

    public int getResolvedStartPanelPartialRight() {
        return getResolvedStartPanelPartialLeft() + getStartPanelPartialWidth();
    }

    public int getStartPanelWidth() {
        return startPanelWidth;
    }



    /**
     * Defaults come from updatePanelFractions; the setters below can override them until
     * updatePanelFractions runs again after a configuration change. calculatePanelWidths reads
     * them on the next measure.
     */
    private float startPanelMinWidthFraction;

    private float startPanelMaxWidthFraction;

    private float endPanelWidthFraction;

    private int startPanelMaxWidth;

    private int startPanelPartialMaxWidth;


    public void setSliderStateCallback(SliderStateCallback sliderStateCallback) {
        this.sliderStateCallback = sliderStateCallback;
    }

    public void setCenterPanelProvider(ISliderPanelChildAdjustableScollableListProvider centerPanelListProvider) {
        this.centerPanelListProvider = centerPanelListProvider;
    }

    /**
     * Stored in the field returned by getRightPanelAdjustableScrolllistProvider.
     */
    public void setEndPanelProvider(ISliderPanelChildAdjustableScollableListProvider endPanelListProvider) {
        this.rightPanelListProvider = endPanelListProvider;
    }

    /**
     * Takes a fraction, such as 0.8 for 80%, that calculatePanelWidths multiplies by the shorter
     * side. A relayout is requested unless initializing.
     */
    public void setEndPanelWidthPercentage(float endPanelWidthPercentage) {
        this.endPanelWidthFraction = endPanelWidthPercentage;
        if (!initializing) {
            requestLayout();
        }
    }

    /**
     * Posted, so it runs after the caller's current message. UNDEFINED leaves the state as it is,
     * but the callback is still notified and the panels relaid out. disableAnimation true makes
     * setSliderState store the target edges at once; the helper is aborted afterwards.
     */
    public void setInitialSliderState(SliderState state) {
        handler.post(() -> {
            if (state != SliderState.UNDEFINED)
                setSliderState(adjustStateForPanelsMode(state), true);
            notifySliderStateCallback();
            relayoutPanels(true);
            if (dragHelper != null)
                dragHelper.abort();
        });
    }

    /**
     * Clearing the flag requests one layout, which applies width changes the setters skipped while
     * it was set.
     */
    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
        if (!initializing)
            requestLayout();
    }

    public void setOverscrollOffset(int offset) {
        overscrollOffset = offset;
    }

    public void setSliderPanelVisibilityCallback(SliderPanelVisibilityCallback sliderPanelVisibilityCallback) {
        this.sliderPanelVisibilityCallback = sliderPanelVisibilityCallback;
    }

    public void setStartPanelMaxWidth(int startPanelMaxWidth) {
        this.startPanelMaxWidth = startPanelMaxWidth;
        if (!initializing)
            requestLayout();
    }

    public void setStartPanelMaxWidthPercentage(float startPanelMaxWidthPercentage) {
        this.startPanelMaxWidthFraction = startPanelMaxWidthPercentage;
        if (!initializing)
            requestLayout();
    }

    public void setStartPanelMinWidthPercentage(float startPanelMinWidthPercentage) {
        this.startPanelMinWidthFraction = startPanelMinWidthPercentage;
        if (!initializing)
            requestLayout();
    }

    public void setStartPanelProvider(ISliderPanelChildAdjustableScollableListProvider leftPanelListProvider) {
        this.startPanelListProvider = leftPanelListProvider;
    }

    /**
     * One instance reused for every emission of sliderSubject.
     */
    private TranslateXPositionData translateXPositionData = new TranslateXPositionData();

    /**
     * Holds ViewUtils.isLandscape, refreshed in initialize and onConfigurationChanged; isTablet()
     * returns it.
     */
    private boolean isTabletLayout;

    /**
     * Three-panel states pass through unchanged. In four-panel mode portrait states become
     * landscape ones when landscape, and the reverse when not. Portrait RIGHT and START both
     * become LANDSCAPE_START, and LANDSCAPE_END becomes PORTRAIT_RIGHT, so PORTRAIT_END becomes
     * LANDSCAPE_END and then PORTRAIT_RIGHT over two rotations. Other states are returned
     * unchanged.
     */
    private SliderState adjustStateForPanelsMode(SliderState sliderState) {
        if (panelsMode == PanelsMode.MODE_THREE_PANELS)
            return sliderState;
        switch (sliderState) {
            case TABLET_PORTRAIT_SHOWING_START:
                if (isTabletLayout)
                    return SliderState.TABLET_LANDSCAPE_SHOWING_START;
                else
                    return sliderState;
            case TABLET_PORTRAIT_SHOWING_RIGHT:
                if (isTabletLayout)
                    return SliderState.TABLET_LANDSCAPE_SHOWING_START;
                else
                    return sliderState;
            case TABLET_PORTRAIT_SHOWING_END:
                if (isTabletLayout)
                    return SliderState.TABLET_LANDSCAPE_SHOWING_END;
                else
                    return sliderState;
            case TABLET_LANDSCAPE_SHOWING_START:
                if (!isTabletLayout)
                    return SliderState.TABLET_PORTRAIT_SHOWING_START;
                else
                    return sliderState;
            case TABLET_LANDSCAPE_SHOWING_END:
                if (!isTabletLayout)
                    return SliderState.TABLET_PORTRAIT_SHOWING_RIGHT;
                else
                    return sliderState;
        }
        return sliderState;
    }

    private PanelsMode panelsMode = PanelsMode.UNDEFINED;

    /**
     * The mode follows the isTabletVersion boolean resource and is read again on every measure.
     * The right panel is looked up by id only if onFinishInflate has not set it, and its minimum
     * width is read only in four-panel mode.
     */
    private void updatePanelsMode() {
        panelsMode = getResources().getBoolean(R.bool.isTabletVersion) ? PanelsMode.MODE_FOUR_PANELS : PanelsMode.MODE_THREE_PANELS;
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS) {
            if (rightPanel == null)
                rightPanel = findViewById(R.id.sliderPanelRight);
            rightPanelMinWidth = (int) getResources().getDimension(R.dimen.tablet_right_panel_min_width);
        } else
            rightPanelMinWidth = 0;
    }

    /**
     * UNDEFINED until the first setSliderState; the default branches there handle it like START in
     * three-panel mode and like rest in four-panel mode.
     */
    private SliderState sliderState = SliderState.UNDEFINED;

    private int rightPanelMinWidth = 0;
    /**
     * Starting widths; calculatePanelWidths replaces them on each measure.
     */
    private int rightPanelWidth = 200;
    private int startPanelWidth = 200;
    private int endPanelWidth = 200;

    /**
     * The two stored center edges. LTR code reads the left one and RTL code the right one,
     * deriving the other from the visible width.
     */
    private int centerPanelLeftPosition = 0;
    private int centerPanelRightPosition = 0;
    private float density;

    /**
     * Per-mode defaults. The dp caps are converted with density plus 0.5 and truncated, which
     * rounds to the nearest pixel. Example, three-panel at density 2: start cap (int)(200*2+0.5) =
     * 400 px and strip cap (int)(72*2+0.5) = 144 px. Four-panel fractions differ between landscape
     * and portrait.
     */
    private void updatePanelFractions() {
        this.startPanelMaxWidthFraction = panelsMode == PanelsMode.MODE_THREE_PANELS ? 0.55f : isTablet() ? 0.25f : 0.45f;
        this.startPanelMinWidthFraction = panelsMode == PanelsMode.MODE_THREE_PANELS ? 0.20f : 0.0f;
        this.startPanelMaxWidth = (int) (((panelsMode == PanelsMode.MODE_THREE_PANELS) ? 200.0f : 800.0f) * density + 0.5f);
        this.startPanelPartialMaxWidth = (int) ((panelsMode == PanelsMode.MODE_THREE_PANELS ? 72.0f : 0.0f) * density + 0.5f);
        this.endPanelWidthFraction = panelsMode == PanelsMode.MODE_THREE_PANELS ? 0.80f : isTablet() ? 0.25f : 0.40f;
    }

    private int getRightPanelWidth() {
        return rightPanelWidth;
    }

    /**
     * Runs from onMeasure. In three-panel mode the start panel shows while the center is at or
     * right of 0 and the end panel while it is left of 0, mirrored on the right edge in RTL;
     * four-panel mode shows all three. A change to visible applies at once, while hiding waits
     * until no drag or settle is active, so a panel stays drawn during motion.
     */
    private void updatePanelVisibility() {
        int oldStartPanelVisibility = startPanel.getVisibility();
        int oldEndPanelVisibility = endPanel.getVisibility();
        int oldRightPanelVisibility = rightPanel != null ? rightPanel.getVisibility() : View.GONE;
        int cpLeft = getResolvedCenterPanelLeftPosition();
        int cpRight = getResolvedCenterPanelRightPosition();

        int startPanelNewVisibility = (panelsMode == PanelsMode.MODE_FOUR_PANELS || cpLeft >= 0) ? View.VISIBLE : View.INVISIBLE;
        int endPanelNewVisibility = (panelsMode == PanelsMode.MODE_FOUR_PANELS || cpLeft < 0 )?  View.VISIBLE : View.INVISIBLE;
        int rightPanelNewVisibility = panelsMode == PanelsMode.MODE_FOUR_PANELS ?  View.VISIBLE : View.INVISIBLE;

        // In RTL the end panel is on the left, so a right edge beyond total means the center has
        // shifted toward it.
        if (isRtl && panelsMode != PanelsMode.MODE_FOUR_PANELS) {
            startPanelNewVisibility = cpRight > getCachedCalculatedTotalWidth() ? View.INVISIBLE : View.VISIBLE;
            endPanelNewVisibility   = cpRight > getCachedCalculatedTotalWidth() ? View.VISIBLE : View.INVISIBLE;
        }

        if (oldStartPanelVisibility != startPanelNewVisibility) {
            if (!isDraggingOrSettling() || startPanelNewVisibility == VISIBLE) {
                startPanel.setVisibility(startPanelNewVisibility);
                if (sliderPanelVisibilityCallback != null) {
                    // Copied into a local so the posted Runnable can capture it; the callback then
                    // runs after the measure pass has finished.
                    int finalStartPanelNewVisibility = startPanelNewVisibility;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sliderPanelVisibilityCallback.onPanelVisibilityChanged(SliderPanel.PANEL_START,
                                    finalStartPanelNewVisibility == VISIBLE);
                        }
                    });
                }
            }
        }

        if (oldEndPanelVisibility != endPanelNewVisibility) {
            if (!isDraggingOrSettling() || endPanelNewVisibility == VISIBLE) {
                if (Log.debugEnabled)
                    Log.verbose("THREE PANEL", "  ........ END PANEL VISIBILITY CHANGED: " +
                            "Visible? " + (endPanelNewVisibility == VISIBLE) +
                            "  centerPanelPosition: " + cpLeft +
                            "  isMoving(): " + isDraggingOrSettling());
                endPanel.setVisibility(endPanelNewVisibility);
                if (sliderPanelVisibilityCallback != null) {
                    int finalEndPanelNewVisibility = endPanelNewVisibility;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            sliderPanelVisibilityCallback.onPanelVisibilityChanged(SliderPanel.PANEL_END,
                                    finalEndPanelNewVisibility == VISIBLE);
                        }
                    });
                }
            }
        }

        // The right panel changes visibility without the motion guard and without a callback.
        if (rightPanel != null && oldRightPanelVisibility != rightPanelNewVisibility) {
            rightPanel.setVisibility(rightPanelNewVisibility);
        }
    }


    /**
     * Slides the center to left padding plus the target. When motion is needed it runs one settle
     * step and schedules frames, and computeScroll carries the slide on; dragHelper must be
     * non-null.
     */
    private void scrollCenterPanelTo(int targetPosition) {
        int startX = getPaddingLeft() + targetPosition;
        if (dragHelper.smoothSlideViewTo(centerPanel, startX, centerPanel.getTop())) {
            dragHelper.continueSettling(false);
            postInvalidateOnAnimation();
        }
    }

    /**
     * Four-panel only. With the start panel open in portrait it first switches to
     * TABLET_PORTRAIT_SHOWING_RIGHT, which moves the center back to 0, then passes the task to the
     * right panel.
     */
    public void showTaskInRightPanel(Task task, boolean noAnimation) {
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS && rightPanel != null) {
            if (rightPanel instanceof RightPanelFrameLayout) {
                if (sliderState == SliderState.TABLET_PORTRAIT_SHOWING_START)
                    setSliderState(SliderState.TABLET_PORTRAIT_SHOWING_RIGHT, true);
                ((RightPanelFrameLayout) rightPanel).editTask(task, noAnimation);
            }
        }
    }

    /**
     * True when the editor fragment consumed back; otherwise returns whatever closing the editor
     * returns. Returns false outside four-panel mode or when no editor fragment exists, so the
     * caller handles back itself.
     */
    public boolean handleBackPressed() {
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS && rightPanel != null) {
            if (rightPanel instanceof RightPanelFrameLayout &&
                    (((RightPanelFrameLayout)rightPanel).getTaskEditorFragment() != null)) {
                if (((RightPanelFrameLayout) rightPanel).getTaskEditorFragment().handleBackPressed())
                    return true;
                 else
                    return hideRightPanel(true);
            }
        }
        return false;
    }

    /**
     * A null or deleted task closes the editor with true as the first argument; otherwise it opens
     * portrait RIGHT if needed and shows the task.
     */
    public void showOrCloseRightPanelTask(Task task, boolean animated) {
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS && rightPanel != null) {
            if (rightPanel instanceof RightPanelFrameLayout) {
                if (task == null || task.isDeleted()) {
                    ((RightPanelFrameLayout) rightPanel).closeEditor(true, animated);
                } else {
                    if (sliderState == SliderState.TABLET_PORTRAIT_SHOWING_START)
                        setSliderState(SliderState.TABLET_PORTRAIT_SHOWING_RIGHT, true);
                    ((RightPanelFrameLayout) rightPanel).showTask(task, animated);
                }
            }
        }
    }

    /**
     * Closes the editor with false as the first argument. Returns false outside four-panel mode or
     * when the right child is another view type.
     */
    public boolean hideRightPanel(boolean animated) {
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS && rightPanel != null) {
            if (rightPanel instanceof RightPanelFrameLayout) {
                return ((RightPanelFrameLayout)rightPanel).closeEditor(false, animated);
            }
        }
        return false;
    }

    public static interface SliderPanelVisibilityCallback {
        void onPanelVisibilityChanged(SliderPanel panel, boolean visible);
    }

    /**
     * onSliderStateChanged fires from setSliderState only on a real change, but the restore and
     * initial-state tasks call it unconditionally.
     */
    public static interface SliderStateCallback {
        void onSliderStateChanged(SliderState sliderState);

        /** A drag started, or the slider settled beside the center panel. */
        void onSliderOpened();

        /** The slider settled on the center panel. */
        void onSliderClosed();
    }

    /**
     * Inner, non-static class, so each instance keeps a reference to this layout.
     */
    public class TranslateXPositionData {
        public View view;
        public int leftPosition;
        public int rightPosition;
    }

    /**
     * Makes the end panel trail the center by a quarter of the part still hidden. LTR, end 864:
     * center left -400 gives (864-400)/4 = 116, which layoutPanels applies negated, shifting the
     * panel 116 px left. The result is 0 when fully open (-864), when the center is at or right of
     * 0, and in four-panel mode. RTL returns the negative counterpart while the center's right
     * edge is past total.
     */
    public int getEndPanelTranslationX() {
        int cpLeft = getResolvedCenterPanelLeftPosition();
        int cpRight = getResolvedCenterPanelRightPosition();
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS)
            return 0;
        if (isRtl) {
            if (cpRight > getCachedCalculatedTotalWidth() &&
                    cpLeft < getEndPanelWidth()) {
                return 0 - ((getEndPanelWidth() - cpLeft) / 4);
            } else
                return 0;
        }

        if (cpLeft >= 0)
            return 0;

        if (cpLeft < -getEndPanelWidth())
            return 0;
        return (getEndPanelWidth() + cpLeft) / 4;
    }

    /**
     * LTR: while the center's left edge is between 0 and the strip width, the start panel is
     * pulled left by a quarter of the uncovered part. Strip 216 and left 116 give 0 - 100/4 = -25.
     * The result is 0 once the strip is fully shown and in four-panel mode. RTL shifts it right in
     * the matching range.
     */
    private int getStartPanelTranslationX() {
        int cpLeft = getResolvedCenterPanelLeftPosition();
        int cpRight = getResolvedCenterPanelRightPosition();
        if (panelsMode == PanelsMode.MODE_FOUR_PANELS)
            return 0;
        if (isRtl) {
            if (cpRight > getCachedCalculatedTotalWidth() - getStartPanelPartialWidth() &&
                    cpRight < getCachedCalculatedTotalWidth()) {
                return (cpRight - (getCachedCalculatedTotalWidth() - getStartPanelPartialWidth())) / 4;
            } else
                return 0;
        }

        if (cpLeft < getStartPanelPartialWidth() && cpLeft > 0) {
            return 0 - (getStartPanelPartialWidth() - cpLeft) / 4;
        } else
            return 0;
    }

    /**
     * Null-checked slide to left padding plus the target. While initializing, the helper is
     * aborted before and after its first settle step, so no slide keeps running after restore.
     */
    private void smoothScrollCenterPanel(int targetPosition, float duration) {
        int startX = getPaddingLeft() + targetPosition;
        if (dragHelper != null && dragHelper.smoothSlideViewTo(centerPanel, startX, centerPanel.getTop())) {
            if (initializing)
                dragHelper.abort();
            if (dragHelper.continueSettling(false)) {
                postInvalidateOnAnimation();
            }
            if (initializing)
                dragHelper.abort();
        }
    }

    private void notifySliderStateCallback() {
        if (sliderStateCallback != null)
            sliderStateCallback.onSliderStateChanged(this.sliderState);
    }

    /**
     * Notifies only on a real change, then computes the state's target edges; LTR uses newLeft,
     * RTL newRight. With disableAnimation true the stored edges jump to the target first;
     * otherwise onViewPositionChanged updates them as the helper moves the view.
     */
    @DebugLog
    public void setSliderState(SliderState newState, boolean disableAnimation) {
        if (this.sliderState != newState) {
            this.sliderState = newState;
            notifySliderStateCallback();
        }

        // newRight starts as the stored right edge, so LTR paths leave it unchanged.
        int newLeft = 0;
        int newRight = centerPanelRightPosition;

        // Three-panel targets as LTR left / RTL right, with total 1080, strip 216, start 594 and
        // end 864: CENTER 0/1080, START 216/864, START_EXTENDED 594/486, END -864/1944. Any other
        // state, UNDEFINED included, uses the START values.
        if (panelsMode == PanelsMode.MODE_THREE_PANELS) {
            switch (newState) {
                case PHONE_SHOWING_CENTER:
                    newLeft = 0;
                    if (isRtl) {
                        newRight = getCachedCalculatedTotalWidth();
                    }
                    break;
                case PHONE_SHOWING_START:
                    newLeft = getStartPanelPartialWidth();
                    if (isRtl) {
                        newRight = getResolvedStartPanelPartialLeft();
                    }
                    break;
                case PHONE_SHOWING_START_EXTENDED:
                    newLeft = getStartPanelWidth();
                    if (isRtl) {
                        newRight = getResolvedStartPanelLeft();
                    }
                    break;
                case PHONE_SHOWING_END:
                    newLeft = -getEndPanelWidth();
                    if (isRtl) {
                        newRight = getCachedCalculatedTotalWidth() + getEndPanelWidth();
                    }
                    break;
                default:
                    newLeft = getStartPanelPartialWidth();
                    if (isRtl) {
                        newRight = getCachedCalculatedTotalWidth() - getStartPanelPartialWidth();
                    }
                    break;
            }
        } else {
            // Four-panel targets: both START states shift the center by the start width,
            // LANDSCAPE_END, PORTRAIT_RIGHT and the default put it at 0, and PORTRAIT_END moves it
            // left by the end width.
            switch (newState) {
                case TABLET_LANDSCAPE_SHOWING_START:
                    newLeft = getStartPanelWidth();
                    if (isRtl) {
                        newRight = getCachedCalculatedTotalWidth() - getStartPanelWidth();
                    }
                    break;
                case TABLET_LANDSCAPE_SHOWING_END:
                    newLeft = 0;
                    if (isRtl) {
                        newRight = getCachedCalculatedTotalWidth();
                    }
                    break;
                case TABLET_PORTRAIT_SHOWING_START:
                    newLeft = getStartPanelWidth();
                    if (isRtl) {
                        newRight = getCenterPanelVisibleWidth();
                    }
                    break;
                case TABLET_PORTRAIT_SHOWING_RIGHT:
                    newLeft = 0;
                    if (isRtl) {
                        newRight = getCachedCalculatedTotalWidth();
                    }
                    break;
                case TABLET_PORTRAIT_SHOWING_END:
                    newLeft = -getEndPanelWidth();
                    if (isRtl) {
                        newRight = getCachedCalculatedTotalWidth() + getEndPanelWidth();
                    }
                    break;
                default:
                    newLeft = 0;
                    if (isRtl) {
                        newRight = getCachedCalculatedTotalWidth();
                    }
                    break;
            }
        }

        if (disableAnimation) {
            centerPanelLeftPosition = newLeft;
            centerPanelRightPosition = newRight;
        }

        // RTL turns the target right edge into the view's left offset by subtracting the center's
        // width at that edge. Total 1080, strip 216: END has newRight 1944 and width 1080, so the
        // slide target is 864; START has newRight 864 and width 864, so 0.
        if (isRtl) {

            int newStartPosition = getCachedCalculatedTotalWidth();
            if (newRight <= getCachedCalculatedTotalWidth() - getStartPanelPartialWidth()) {
                newStartPosition -= getStartPanelPartialWidth();
            }
            if (panelsMode == PanelsMode.MODE_FOUR_PANELS) {
                newStartPosition = getCenterPanelVisibleWidth();
            }

            int centerPanelVisibleWidth = getCenterPanelVisibleWidth();
            // When that width differs from the current visible width, the left edge is set to the
            // slide target, and the right edge reduces to the current visible width, since
            // newRight + (visible - newRight) equals it.
            if (newStartPosition != centerPanelVisibleWidth) {
                centerPanelLeftPosition = newRight - newStartPosition;
                centerPanelRightPosition = newRight + (centerPanelVisibleWidth - newRight);
            }

            smoothScrollCenterPanel(newRight - newStartPosition, 200.0f);
        } else
            smoothScrollCenterPanel(newLeft, 200.0f);
    }

    /**
     * Rereads direction and the landscape flag and clears the size cache, then waits for the next
     * global layout, when the new sizes exist, to refresh mode and fractions, relayout, and
     * re-snap. The listener removes itself first so it runs once. setSliderPosition(0, true) picks
     * the state from the current edges with zero velocity.
     */
    @Override
    @DebugLog
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isRtl = ViewUtils.isRtl(this);
        isTabletLayout = ViewUtils.isLandscape(getContext());
        measuredTotalWidth = 0;
        measuredTotalHeight = 0;
        getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updatePanelsMode();
                    updatePanelFractions();
                    relayoutPanels(true);
                    setSliderPosition(0, true);
                    centerPanel.requestLayout();
                }
            }
        );
    }

    /**
     * Advances the helper's slide by one step per draw and schedules another frame while it
     * reports more to do; dragHelper must be non-null.
     */
    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Only this view is frozen; onSaveInstanceState gathers the children's state into SavedState,
     * matching dispatchRestoreInstanceState.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    /**
     * Acts only on a real, non-zero size change. The size cache is cleared, and a right edge still
     * at 0 takes the new width, so RTL math starts with the center flush against the right edge.
     */
    @Override
    @DebugLog
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        if ((oldW != w || oldH != h) && w > 0) {
            measuredTotalHeight = measuredTotalWidth = 0;

            if (centerPanelRightPosition == 0)
                centerPanelRightPosition = w;
            relayoutPanels(true);
        }
    }

    /**
     * Rereads the layout direction and relayouts only if it differs from the value read in
     * initialize.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        boolean wasRtl = isRtl;
        isRtl = ViewUtils.isRtl(this);
        if (wasRtl != isRtl) {
            relayoutPanels(true);
        }
    }

    /**
     * Finds panels by id among direct children and hides start, end and right until the first
     * measure sets their visibility. Every SlidingPanelToolbar child is collected, and reversing
     * the list makes measure and layout visit the last child first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child.getId() == R.id.sliderPanelStart) {
                startPanel = child;
                startPanel.setVisibility(View.INVISIBLE);
            } else if (child.getId() == R.id.sliderPanelCenter) {
                centerPanel = child;
            } else if (child.getId() == R.id.sliderPanelEnd) {
                endPanel = child;
                endPanel.setVisibility(View.INVISIBLE);
            }
            if (child.getId() == R.id.sliderPanelRight) {
                rightPanel = child;
                if (rightPanel != null)
                    rightPanel.setVisibility(View.INVISIBLE);
            }
            if (child instanceof SlidingPanelToolbar) {
                if (toolbars == null)
                    toolbars = new ArrayList<SlidingPanelToolbar>();
                toolbars.add((SlidingPanelToolbar) child);
            }
        }
        Collections.reverse(toolbars);
    }

    /**
     * RTL and LTR use separate band tables: settleToNearestState mostly tests right edges,
     * settleAfterDrag left edges. The boolean becomes setSliderState's disableAnimation.
     */
    public void setSliderPosition(float velocityX, boolean disableAnimations) {
        if (isRtl)
            settleToNearestState(velocityX, disableAnimations);
        else
            settleAfterDrag(velocityX, disableAnimations);
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean isHorizontalDragEnabled() {
            return true;
        }

        @Override
        public boolean isVerticalDragEnabled() {
            return false;
        }

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // Only the center panel can be captured; the other panels follow it through layout.
            return view == centerPanel;
        }

        /**
         * Bounds for the center's left offset. LTR allows -end (0 in four-panel landscape) up to
         * the start width, e.g. [-864, 594] in three-panel mode. RTL four-panel allows [right,
         * right+end] in landscape and [0, end+right] in portrait. RTL three-panel allows
         * start-panel left minus (total - strip) up to end: 486 - 864 = -378 to 864.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int startLeft = panelsMode == PanelsMode.MODE_FOUR_PANELS && isTablet() ? 0 : -getEndPanelWidth();
            int startRight = getStartPanelWidth();

            if (isRtl) {
                if (panelsMode == PanelsMode.MODE_FOUR_PANELS) {
                    startLeft = isTablet() ? getRightPanelWidth() : 0;
                    if (isTablet()) {
                        startRight = getRightPanelWidth() + getEndPanelWidth();
                    } else {
                        startRight = getEndPanelWidth() + getRightPanelWidth();
                    }
                } else {
                    startLeft = getResolvedStartPanelLeft() - (getCachedCalculatedTotalWidth() - getStartPanelPartialWidth());
                    startRight = getEndPanelWidth();
                }
            }
            return Math.min(Math.max(left, startLeft), startRight);
        }

        /**
         * Each helper move stores the new edges and places the panels directly, without
         * requestLayout, so side panels and translations follow every frame. A move with an
         * unchanged left offset is ignored.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (centerPanelLeftPosition != left) {
                centerPanelLeftPosition = left;
                centerPanelRightPosition = changedView.getRight();
                relayoutPanels(false);
            }
        }

        @Override
        @DebugLog
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Passing false lets the stored edges keep following the view through
            // onViewPositionChanged while the helper slides it.
            setSliderPosition(xvel, false);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == dragState) { // no change
                return;
            }
            // When motion ends the callback hears closed only for PHONE_SHOWING_CENTER and opened
            // for any other state; entering DRAGGING also reports opened. IDLE triggers one last
            // direct relayout so the panels match the final position.
            int prevState = dragState;
            dragState = state;

            if ((prevState != STATE_IDLE && state == STATE_IDLE)
                && sliderStateCallback != null) {
                if (sliderState == SliderState.PHONE_SHOWING_CENTER)
                    sliderStateCallback.onSliderClosed();
                else
                    sliderStateCallback.onSliderOpened();
            }

            if ((state == STATE_DRAGGING) && sliderStateCallback != null) {
                sliderStateCallback.onSliderOpened();
            }

            if (state == STATE_IDLE) {
                Log.verbose("THREE PANEL", " DRAGGING IS IDLE");
                relayoutPanels(false);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getCachedCalculatedTotalWidth();
        }
    }



    /**
     * true schedules a full measure and layout pass, with forceLayout marking this view too. false
     * places panels at once through layoutPanels, where isInLayout() is false, so bounds are set
     * directly. Either way the new center edges are published.
     */
    private void relayoutPanels(boolean withRequestLayout) {
        if (withRequestLayout) {
            requestLayout();
            forceLayout();
        } else
            layoutPanels(getLeft(), getTop(), getRight(), getBottom());

        notifySliderPosition(centerPanel, getResolvedCenterPanelLeftPosition(), getResolvedCenterPanelRightPosition());
    }

    /**
     * Overwrites and re-emits the shared instance; skipped after releaseSubject.
     */
    private void notifySliderPosition(View view, int leftPosition, int rightPosition) {
        translateXPositionData.view = view;
        translateXPositionData.leftPosition = leftPosition;
        translateXPositionData.rightPosition = rightPosition;
        if (sliderSubject != null)
            sliderSubject.onNext(translateXPositionData);
    }

    /**
     * Replaces any existing helper; the same callback instance is reused across helpers.
     */
    public void createDragHelper() {
        if (dragHelper != null)
            releaseDragHelper();
        final float sensitivity = 1.0f;
        dragHelper = ViewDragHelper.create(this, sensitivity, dragCallback);
    }

    private Subject<TranslateXPositionData> sliderSubject;
    private SliderPanelVisibilityCallback sliderPanelVisibilityCallback;
    private SliderStateCallback sliderStateCallback;

    private ISliderPanelChildAdjustableScollableListProvider startPanelListProvider;
    private ISliderPanelChildAdjustableScollableListProvider centerPanelListProvider;
    private ISliderPanelChildAdjustableScollableListProvider endPanelListProvider;
    private ISliderPanelChildAdjustableScollableListProvider rightPanelListProvider;
    private View startPanel;
    private View centerPanel;
    private View rightPanel;
    private View endPanel;

    /**
     * Null when inflation found no toolbar; measure and layout check for null.
     */
    private List<SlidingPanelToolbar> toolbars;

    /**
     * Shared by onLayout, where isInLayout() is true and children get layout(), and by
     * relayoutPanels(false) during drags, where it is false and each child's width param and
     * bounds are set directly without a new pass. Toolbars come first because each one pushes down
     * the tops of the panels beneath it.
     */
    private void layoutPanels(int l, int t, int r, int b) {
        int endPanelL = getResolvedEndPanelLeft();
        int endPanelR = getResolvedEndPanelRight();
        int startPanelL = getResolvedStartPanelLeft();
        int startPanelR = getResolvedStartPanelRight();
        int centerPanelL = getResolvedCenterPanelLeftPosition();
        int centerPanelR = getResolvedCenterPanelRightPosition();
        int rightPanelL = getResolvedRightPanelLeftPosition();
        int rightPanelR = getResolvedRightPanelRightPosition();

        // Layout regular Panels
        int paddingTop = getPaddingTop();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getMeasuredWidth() - getPaddingRight();
        int startPanelBottom = getMeasuredHeight() - getPaddingBottom();
        int centerPanelBottom = getMeasuredHeight() - getPaddingBottom();
        int endPanelBottom = getMeasuredHeight() - getPaddingBottom();
        int rightPanelBottom = getMeasuredHeight() - getPaddingBottom();

        int endPanelTop = paddingTop;
        int startPanelTop = paddingTop;
        int centerPanelTop = paddingTop;

        // Heights of toolbars already placed above each panel, so toolbars over the same panel
        // stack downward.
        int toolbarAboveStart = 0;
        int toolbarAboveEnd = 0;
        int toolbarAboveCenter = 0;

        // Layout all Toolbars !
        if (toolbars != null) {
            for (SlidingPanelToolbar toolbar : toolbars) {
                if (toolbar.getVisibility() != View.VISIBLE) continue;
                boolean aboveStart   = toolbar.isAboveStartPanel();
                boolean aboveCenter  = toolbar.isAboveCenterPanel();
                boolean aboveEnd  = toolbar.isAboveEndPanel();

                int topOffset = (int) toolbar.getTopOffsetY();
                int toolbarHeight = toolbar.getMeasuredHeight();
                int toolbarTotalHeight = toolbarHeight + topOffset;
                // The top is the toolbar's own offset plus the earlier toolbars over its first
                // matching panel, checked in the order start, center, end.
                int childTop = topOffset + paddingTop;
                if (aboveStart)
                    childTop += toolbarAboveStart;
                else if (aboveCenter)
                    childTop += toolbarAboveCenter;
                else if (aboveEnd)
                    childTop += toolbarAboveEnd;

                // A toolbar over all three panels runs from the leftmost of start and center to
                // the end panel's right edge and pushes all three panels down.
                if (aboveStart && aboveCenter && aboveEnd) {
                    // Spanning all three HORIZONTAL panels
                    startPanelTop += toolbarTotalHeight;
                    centerPanelTop += toolbarTotalHeight;
                    endPanelTop += toolbarTotalHeight;
                    if (toolbarTotalHeight > 0 && ((toolbar.getVisibility() == View.VISIBLE) || (!isInLayout()))) {
                        if (isInLayout()) {
                            toolbar.layout(Math.min(startPanelL, centerPanelL), childTop,
                                    endPanelR, childTop + toolbarHeight);
                        } else {
                            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                            if ((endPanelR - Math.min(startPanelL, centerPanelL)) != lp.width) {
                                lp.width = endPanelR - Math.min(startPanelL, centerPanelL);
                                toolbar.setLayoutParams(lp);
                            }
                            toolbar.setLeft(Math.min(startPanelL, centerPanelL));
                            toolbar.setRight(endPanelR);
                            toolbar.setBottom(childTop + toolbarHeight);
                            toolbar.setTop(childTop);
                        }
                    }
                } else if (aboveStart && aboveCenter) {
                    startPanelTop += toolbarTotalHeight;
                    centerPanelTop += toolbarTotalHeight;
                    if (toolbarTotalHeight > 0 && ((toolbar.getVisibility() == View.VISIBLE) || (!isInLayout()))) {
                        // A start-plus-center toolbar ends at the view's right edge, or at the
                        // center's right edge while the end panel is being revealed (LTR left
                        // below 0, RTL right beyond total).
                        int endPosition = getCachedCalculatedTotalWidth();
                        if ((!isRtl && centerPanelL < 0) || (isRtl && centerPanelR > getCachedCalculatedTotalWidth())) {
                            endPosition = centerPanelR;
                        }
                        if (isInLayout()) {
                            int startLeft = Math.min(startPanelL, centerPanelL);
                            if (isRtl) {
                                // In RTL the left edge is the center's left clamped to 0.
                                startLeft = Math.max(centerPanelL, 0);

                            }
                            toolbar.layout(startLeft, childTop, endPosition, childTop + toolbarHeight);
                        } else {
                            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                            if ((endPosition - Math.min(startPanelL, centerPanelL)) != lp.width) {
                                lp.width =  endPosition - Math.min(startPanelL, centerPanelL);
                                toolbar.setLayoutParams(lp);
                            }
                            toolbar.setLeft(isRtl ? Math.max(centerPanelL, 0) : Math.min(startPanelL, centerPanelL));
                            toolbar.setRight(endPosition);
                            toolbar.setBottom(childTop + toolbarHeight);
                            toolbar.setTop(childTop);
                        }
                    }

                } else if (aboveStart) {
                    startPanelTop += toolbarTotalHeight;
                    if (toolbarTotalHeight > 0 && ((toolbar.getVisibility() == View.VISIBLE) || (!isInLayout()))) {
                        if (isInLayout()) {
                            toolbar.layout(startPanelL, childTop, startPanelR, childTop + toolbarHeight);
                        } else {
                            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                            if ((startPanelR - startPanelL) != lp.width) {
                                lp.width = startPanelR - startPanelL;
                                toolbar.setLayoutParams(lp);
                            }
                            toolbar.setLeft(startPanelL);
                            toolbar.setRight(startPanelR);
                            toolbar.setBottom(childTop + toolbarHeight);
                            toolbar.setTop(childTop);
                        }
                    }
                } else if (aboveCenter) {
                    centerPanelTop += toolbarTotalHeight;
                    // Outside four-panel mode a center-only toolbar also raises the center panel's
                    // bottom by its height.
                    if (panelsMode != PanelsMode.MODE_FOUR_PANELS) centerPanelBottom -= toolbarTotalHeight;
                    if (toolbarTotalHeight > 0 && ((toolbar.getVisibility() == View.VISIBLE) || (!isInLayout()))) {
                        if (isInLayout()) {
                            toolbar.layout(centerPanelL, childTop, centerPanelR, childTop + toolbarHeight);
                        } else {
                            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                            if ((centerPanelR - centerPanelL) != lp.width) {
                                lp.width = centerPanelR - centerPanelL;
                                toolbar.setLayoutParams(lp);
                            }
                            toolbar.setLeft(centerPanelL);
                            toolbar.setRight(centerPanelR);
                            toolbar.setBottom(childTop + toolbarHeight);
                            toolbar.setTop(childTop);
                        }
                    }

                } else if (aboveEnd) {
                    // An end-only toolbar shortens the end panel at both top and bottom, is placed
                    // only while the end panel is visible, and shares its parallax shift.
                    endPanelTop += toolbarTotalHeight;
                    endPanelBottom -= toolbarTotalHeight;
                    if (endPanel.getVisibility() == View.VISIBLE) {
                        if (toolbarTotalHeight > 0 && (toolbar.getVisibility() == View.VISIBLE || (!isInLayout()))) {
                            if (isInLayout()) {
                                toolbar.layout(endPanelL, childTop, endPanelR, childTop + toolbarHeight);
                            } else {
                                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                                if ((endPanelR - endPanelL) != lp.width) {
                                    lp.width = endPanelR - endPanelL;
                                    toolbar.setLayoutParams(lp);
                                }
                                toolbar.setLeft(endPanelL);
                                toolbar.setRight(endPanelR);
                                toolbar.setBottom(childTop + toolbarHeight);
                                toolbar.setTop(childTop);
                            }
                        }
                        toolbar.setTranslationX(0 - getEndPanelTranslationX());
                    }
                }

                // Accumulates with the same start, center, end priority used for the top above.
                if (toolbar.isAboveStartPanel())
                    toolbarAboveStart += toolbarTotalHeight;
                else if (toolbar.isAboveCenterPanel())
                    toolbarAboveCenter += toolbarTotalHeight;
                else if (toolbar.isAboveEndPanel())
                    toolbarAboveEnd += toolbarTotalHeight;
            }
        }

        // Invisible panels are skipped and keep their previous bounds.
        if (endPanel.getVisibility() == VISIBLE) {
            if (isInLayout()) {
                try {
                    endPanel.layout(endPanelL, endPanelTop, endPanelR, endPanelBottom);
                } catch (IndexOutOfBoundsException e) {
                    // ignored
                }
            } else {
                ViewGroup.LayoutParams lp = endPanel.getLayoutParams();
                if ((endPanelR - endPanelL) != lp.width) {
                    lp.width = endPanelR - endPanelL;
                    endPanel.setLayoutParams(lp);
                }
                endPanel.setLeft(endPanelL);
                endPanel.setRight(endPanelR);
                endPanel.setBottom(endPanelBottom);
                endPanel.setTop(endPanelTop);
            }
        }
        if (startPanel.getVisibility() == VISIBLE) {
            if (isInLayout()) {
                startPanel.layout(startPanelL, startPanelTop, startPanelR, startPanelBottom);
            } else {
                ViewGroup.LayoutParams lp = startPanel.getLayoutParams();
                if ((startPanelR - startPanelL) != lp.width) {
                    lp.width = startPanelR - startPanelL;
                    startPanel.setLayoutParams(lp);
                }
                startPanel.setLeft(startPanelL);
                startPanel.setRight(startPanelR);
                startPanel.setBottom(startPanelBottom);
                startPanel.setTop(startPanelTop);
            }
        }
        if (rightPanel != null && panelsMode == PanelsMode.MODE_FOUR_PANELS) {
            if (rightPanel.getVisibility() == View.VISIBLE) {
                if (isInLayout()) {
                    try {
                        rightPanel.layout(rightPanelL, paddingTop, rightPanelR, rightPanelBottom);
                    } catch (Exception ex) {

                    }
                } else {
                    ViewGroup.LayoutParams lp = rightPanel.getLayoutParams();
                    if ((rightPanelR - rightPanelL) != lp.width) {
                        lp.width = rightPanelR - rightPanelL;
                        rightPanel.setLayoutParams(lp);
                    }
                    rightPanel.setLeft(rightPanelL);
                    rightPanel.setRight(rightPanelR);
                    rightPanel.setBottom(rightPanelBottom);
                    rightPanel.setTop(paddingTop);
                }
            }
        }
        if (isInLayout()) {
            try {
                centerPanel.layout(centerPanelL, centerPanelTop, centerPanelR, centerPanelBottom);
            } catch (Exception e) {
                // ignored
            }
        } else {
            ViewGroup.LayoutParams lp = centerPanel.getLayoutParams();
            lp.width = centerPanelR - centerPanelL;
            centerPanel.setLayoutParams(lp);

            centerPanel.setLeft(centerPanelL);
            centerPanel.setRight(centerPanelR);
            centerPanel.setBottom(centerPanelBottom);
            centerPanel.setTop(centerPanelTop);
        }

        // Translation is set after the bounds, so the parallax offset applies to the final
        // position.
        if (startPanel != null && startPanel.getVisibility() == View.VISIBLE)
            startPanel.setTranslationX(getStartPanelTranslationX());

        if (endPanel != null && endPanel.getVisibility() == View.VISIBLE)
            endPanel.setTranslationX(0 - getEndPanelTranslationX());

        // Only after direct placement during drags: pending view animations on the panels are
        // cleared.
        if (!isInLayout()) {
            centerPanel.clearAnimation();
            endPanel.clearAnimation();
            startPanel.clearAnimation();
            if (panelsMode == PanelsMode.MODE_FOUR_PANELS && rightPanel != null)
                rightPanel.clearAnimation();
        }
    }

    /**
     * DOWN always reaches the helper and records the position. MOVE intercepts only with one
     * pointer, a horizontal distance above touch slop and an angle of at most 30 degrees. Example
     * with slop below 40: dX 40, dY 20 gives about 26.6 degrees and goes to the helper; dY 30
     * gives about 36.9 and is left to the children. Other actions return false.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            {
                result = dragHelper.shouldInterceptTouchEvent(event);
                // Save the ev x position
                touchDownX = event.getX();
                touchDownY =  event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                float xMove = event.getX();
                float yMove = event.getY();
                float dX = Math.abs(Math.abs(xMove) - Math.abs(touchDownX));
                float dY = Math.abs(Math.abs(yMove) - Math.abs(touchDownY));
                int touchSlop = dragHelper.getTouchSlop();
                double angle = Math.atan2(dY, dX) * 180 / Math.PI;
                if (event.getPointerCount() != 1 || angle > 30 || dX <= touchSlop) {
                    result = false;
                } else {
                    result = dragHelper.shouldInterceptTouchEvent(event);
                }
                break;
            }
        }
        return result;
    }


    /**
     * Last state reported to onViewDragStateChanged; isDraggingOrSettling reads it.
     */
    private int dragState = STATE_IDLE;
    private ViewDragHelper.Callback dragCallback = new DragHelperCallback();
    private ViewDragHelper dragHelper;

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // isInLayout() is true here, so layoutPanels calls layout() on each child.
        layoutPanels(left, top, right, bottom);
    }

    /**
     * Uses both spec sizes as this view's size whatever their mode, refreshes the mode, and
     * decides panel visibility before computing widths. Toolbars and visible panels are then
     * measured at exact widths; panels get the full height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuredTotalWidth = MeasureSpec.getSize(widthMeasureSpec);
        measuredTotalHeight = MeasureSpec.getSize(heightMeasureSpec);
        updatePanelsMode();
        updatePanelVisibility();
        calculatePanelWidths();
        int maxHeight = measuredTotalHeight;

        if (toolbars != null) {
            for (SlidingPanelToolbar toolbar : toolbars) {
                boolean aboveStart  = toolbar.isAboveStartPanel();
                boolean aboveCenter = toolbar.isAboveCenterPanel();
                boolean aboveEnd    = toolbar.isAboveEndPanel();

                int topOffset = (int) toolbar.getTopOffsetY();
                int childMeasuredHeight = toolbar.getMeasuredHeight() + topOffset;
                // Toolbars over all panels or over start and center show whenever they have
                // height. Start-only ones show only while the center is shifted right, end-only
                // ones only while it is shifted left, and in four-panel mode any toolbar with
                // height over the center shows.
                if (aboveStart && aboveCenter && aboveEnd)
                    toolbar.setVisibility((childMeasuredHeight > 0) ? View.VISIBLE : View.INVISIBLE);
                else if (aboveStart && aboveCenter)
                    toolbar.setVisibility((childMeasuredHeight > 0) ? View.VISIBLE : View.INVISIBLE);
                else if (aboveStart && !aboveCenter && !aboveEnd)
                    toolbar.setVisibility((getResolvedCenterPanelLeftPosition() > 0 && childMeasuredHeight > 0) ? View.VISIBLE : View.INVISIBLE);
                else if (aboveEnd && !aboveCenter)
                    toolbar.setVisibility((getResolvedCenterPanelLeftPosition() < 0 && childMeasuredHeight > 0) ? View.VISIBLE : View.INVISIBLE);
                if (panelsMode == PanelsMode.MODE_FOUR_PANELS && aboveCenter)
                    toolbar.setVisibility((childMeasuredHeight > 0) ? View.VISIBLE : View.INVISIBLE);

                // Width defaults to the full width. A start-plus-center toolbar narrows to the
                // center's visible width while the end panel is being revealed, start-only and
                // end-only toolbars take their panel's width, and in four-panel mode center
                // toolbars take the center's visible width.
                int widthSpecValue = measuredTotalWidth;
                if (!aboveStart || !aboveCenter || !aboveEnd) {
                    if (aboveStart && aboveCenter) {
                        widthSpecValue = measuredTotalWidth;
                        if (isRtl || getResolvedCenterPanelLeftPosition() >= 0) {
                            if (isRtl && getResolvedCenterPanelRightPosition() > getCachedCalculatedTotalWidth())
                                widthSpecValue = getCenterPanelVisibleWidth();
                        } else
                            widthSpecValue = getCenterPanelVisibleWidth();
                    }
                    else if (aboveStart && !aboveCenter && !aboveEnd) {
                        widthSpecValue = getStartPanelWidth();
                    } else if (aboveEnd && !aboveCenter) {
                        widthSpecValue = getEndPanelWidth();
                    }
                }

                if (panelsMode == PanelsMode.MODE_FOUR_PANELS)  {
                    if (aboveCenter)
                        widthSpecValue = getCenterPanelVisibleWidth();
                }

                // A negative wanted height falls back to heightMeasureSpec, and the value becomes
                // an AT_MOST bound for the toolbar.
                int heightSpecValue = toolbar.getWantedHeight();
                if (heightSpecValue < 0)
                    heightSpecValue = heightMeasureSpec;
                toolbar.measure(
                        MeasureSpec.makeMeasureSpec(widthSpecValue, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(heightSpecValue, MeasureSpec.AT_MOST));
            }
        }

        // Only visible panels are measured, each at an exact width and the full height;
        // layoutPanels then moves their tops below the toolbars.
        if (startPanel != null && startPanel.getVisibility() == View.VISIBLE)
            startPanel.measure(
                    MeasureSpec.makeMeasureSpec(getStartPanelWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        if (centerPanel != null && centerPanel.getVisibility() == View.VISIBLE)
            centerPanel.measure(
                    MeasureSpec.makeMeasureSpec(getCenterPanelVisibleWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        if (rightPanel != null && rightPanel.getVisibility() == View.VISIBLE && panelsMode == PanelsMode.MODE_FOUR_PANELS)
            rightPanel.measure(
                    MeasureSpec.makeMeasureSpec(getRightPanelWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        if (endPanel != null && endPanel.getVisibility() == View.VISIBLE)
            endPanel.measure(
                    MeasureSpec.makeMeasureSpec(getEndPanelWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
        // Reports the spec sizes unchanged, so this view takes whatever size the parent offers.
        setMeasuredDimension(measuredTotalWidth, measuredTotalHeight);
    }



}

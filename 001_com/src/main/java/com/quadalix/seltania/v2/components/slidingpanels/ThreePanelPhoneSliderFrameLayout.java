/*
 * A FrameLayout that places three child panels (start, center, end) side by side and lets the user
 * drag the center panel sideways to reveal the start panel, partly or fully, or the end panel,
 * mirrored for right-to-left layouts. One stored edge of the center panel is the source every
 * other value is derived from: its left edge (centerPanelPosition) in LTR and its right edge
 * (centerPanelRightPosition) in RTL. Measuring, layout, panel visibility, parallax offsets and
 * toolbar placement all read that edge through the getResolved* helpers. A ViewDragHelper captures
 * only the center panel; on release settleAt picks the nearest SliderState, setSliderState slides
 * the panel there, and computeScroll drives the animation. Each position change is pushed to an
 * RxJava observable, state, drag and visibility changes go to optional callbacks, and saved state
 * is reapplied only after the first layout pass.
 */
package com.quadalix.seltania.v2.components.slidingpanels;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.components.behaviors.ThreePanelPhoneSliderBottomSheetBehavior;
import com.quadalix.seltania.v2.components.slidingpanels.toolbars.SlidingPanelToolbar;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderMathUtil;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderPanel;
import com.quadalix.seltania.v2.components.slidingpanels.util.SliderState;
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

/**
 * Inside a CoordinatorLayout, ThreePanelPhoneSliderBottomSheetBehavior is attached to this view
 * unless the layout params name another behavior.
 */
@CoordinatorLayout.DefaultBehavior(ThreePanelPhoneSliderBottomSheetBehavior.class)
public class ThreePanelPhoneSliderFrameLayout extends FrameLayout {

    /**
     * A single instance of this holder is reused by publishPosition, so every emission hands out
     * the same object with its fields overwritten; translateX is the center panel's resolved left
     * edge and rightX its resolved right edge.
     */
    public class TranslateXPositionData {
        public View view;
        public int translateX;
        public int rightX;
    }

    /**
     * onSliderStateChanged comes from notifyStateChanged, onDragStarted when the drag state enters
     * 1 (dragging), and onDragEnded when it returns to 0 (idle) from any other state.
     */
    public interface SliderStateCallback {
        public void onSliderStateChanged(SliderState state);
        public void onDragStarted();
        public void onDragEnded();
    }

    /**
     * This class only stores and returns these providers per panel through the setters and getters
     * below; it calls none of their methods itself.
     */
    public interface ISliderPanelChildAdjustableScollableListProvider {
        public ScrollingView getChildScrollViewToAdjust();
    }

    /**
     * Invoked through mainHandler after updatePanelVisibility changes the start or end panel's
     * visibility, so it runs after the measure pass that caused the change.
     */
    public interface SliderPanelVisibilityCallback {
        public void onPanelVisibilityChanged(SliderPanel panel, boolean visible);
    }

    /**
     * Found by id in onFinishInflate; layoutPanels, updatePanelVisibility and onFinishInflate use
     * all three without null checks, so the layout must contain all three ids.
     */
    private View startPanel;
    private View endPanel;
    private View centerPanel;

    private ISliderPanelChildAdjustableScollableListProvider startPanelProvider;
    private ISliderPanelChildAdjustableScollableListProvider centerPanelProvider;
    private ISliderPanelChildAdjustableScollableListProvider endPanelProvider;

    /**
     * Stays null when no child is a SlidingPanelToolbar; filled in child order and then reversed,
     * so the measure and layout loops visit the last toolbar child first.
     */
    private List<SlidingPanelToolbar> toolbars;
    /**
     * UNDEFINED until a state is applied; setSliderState treats it like SHOWING_START when
     * choosing a target position.
     */
    private SliderState sliderState = SliderState.UNDEFINED;
    /**
     * Fraction of the smaller of the view's width and height used for the fully opened start
     * panel, capped by startPanelMaxWidth.
     */
    private float startPanelMaxWidthPercentage = 0.55f;
    /**
     * Fraction of the smaller dimension used for the partly opened start panel, capped by
     * startPanelPartialMaxWidth.
     */
    private float startPanelMinWidthPercentage = 0.2f;
    /**
     * These raw defaults are replaced in readAttributes by dp-scaled pixel values, from the
     * attributes or from 200dp and 80dp.
     */
    private int startPanelMaxWidth = 200;
    private int startPanelPartialMaxWidth  = 80;
    /**
     * Fraction of the smaller dimension used as the end panel width; 0.9 of a 1080 px wide
     * portrait screen gives 972 px.
     */
    private float endPanelWidthPercentage = 0.9f;
    private ViewDragHelper dragHelper;
    /**
     * Extra distance past the end panel width used only by the second check in settleLtr; 0 until
     * setOverscrollOffset is called.
     */
    private int overscrollOffset;
    /**
     * Left edge of the center panel, the position used in LTR; in RTL setSliderState and the drag
     * callback also write it, but the resolved positions read only centerPanelRightPosition.
     */
    private int centerPanelPosition = 0;
    /**
     * Right edge of the center panel, the position used in RTL; onSizeChanged sets it to the width
     * when it is still 0.
     */
    private int centerPanelRightPosition = 0;
    private TranslateXPositionData translateData = new TranslateXPositionData();
    private SliderStateCallback sliderStateCallback;
    private SliderPanelVisibilityCallback panelVisibilityCallback;
    /**
     * Pointer position at ACTION_DOWN, kept so ACTION_MOVE can measure the gesture's distance and
     * angle from it.
     */
    private float touchDownX;
    private float touchDownY;

    private ViewDragHelper.Callback dragCallback = new DragHelperCallback();
    // 0 = idle, 1 = dragging, 2 = settling
    private int dragState = 0;

    /**
     * Serialized so that onNext calls from more than one thread reach subscribers one at a time;
     * as a PublishSubject it gives late subscribers only later positions.
     */
    private Subject<TranslateXPositionData> positionSubject;
    private Observable<TranslateXPositionData> positionObservable;
    /**
     * Bound to the main looper so that callbacks and restore work posted from here always run on
     * the UI thread.
     */
    private Handler mainHandler;

    /**
     * While true, settleCenterPanel calls abort on the drag helper around its first settle step
     * and the width setters skip requestLayout; setInitializing(false) requests the deferred
     * layout.
     */
    private boolean initializing;
    /**
     * Read once during construction; nothing in this class reads the layout direction again.
     */
    private boolean isRtl;
    private float density;
    /**
     * Zero means the size is unknown; getCachedCalculatedTotalWidth and
     * getCachedCalculatedTotalHeight then refill it from the measured size.
     */
    private int cachedWidth;
    private int cachedHeight;


    public ThreePanelPhoneSliderFrameLayout(Context context) {
        this(context, null);
    }

    public ThreePanelPhoneSliderFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThreePanelPhoneSliderFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API level 21, and each shorter
     * constructor ends up here.
     */
    public ThreePanelPhoneSliderFrameLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRed) {
        super(context, attrs, defStyle, defStyleRed);
        readAttributes(attrs);
    }

    /**
     * Besides reading the styled attributes, this sets up the handler, the position subject, the
     * drag helper, the RTL flag and the density, so every constructor path gets them.
     */
    private void readAttributes(AttributeSet attrs) {
        mainHandler = new Handler(Looper.getMainLooper());
        positionSubject = PublishSubject.<TranslateXPositionData>create().toSerialized();
        positionObservable = positionSubject.share();

        // Both flags are set so this view's own onSaveInstanceState and onRestoreInstanceState run
        // when the parent saves and restores.
        setSaveEnabled(true);
        setSaveFromParentEnabled(true);

        initDragHelper();

        isRtl = ViewUtils.isRtl(this);
        density = getResources().getDisplayMetrics().density;

        if (attrs != null) {
            // The indices 0 to 4 passed to the getters are positions in this styleable array and
            // must follow the order its attributes are declared in.
            TypedArray sA = getContext().obtainStyledAttributes(attrs, R.styleable.ThreePanelPhoneSliderFrameLayout);

            try {
                startPanelMaxWidthPercentage = sA.getFloat(0, 0.55f);
                startPanelMinWidthPercentage = sA.getFloat(1, 0.2f);
                // getDimension returns pixels; the default is 200dp rounded to the nearest pixel,
                // e.g. density 3.0 gives (int) 600.5 = 600.
                startPanelMaxWidth = (int) sA.getDimension(2, ((200 * density) + 0.5f));
                startPanelPartialMaxWidth = (int) sA.getDimension(3, ((80 * density) + 0.5f));
                endPanelWidthPercentage = sA.getFloat(4, 0.9f);
            }
            catch (Exception e) {
                // Do nothing really
            }
            finally {
                sA.recycle();
            }
        }
        else {
            // Without attributes the limits are still scaled by density with +0.5 rounding:
            // density 1.5 gives 300 px and (int) 120.5 = 120 px.
            startPanelMaxWidth = (int) ((200 * density) + 0.5f);
            startPanelPartialMaxWidth = (int) ((80 * density) + 0.5f);
        }
    }

    @Override
    protected void onFinishInflate() {
        // Start and end panels begin INVISIBLE; updatePanelVisibility reveals one of them at the
        // first measure once the center panel position is known.
        super.onFinishInflate();

        // Find panels and keep references to them
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getId() == R.id.sliderPanelStart) {
                startPanel = v;
                startPanel.setVisibility(View.INVISIBLE);
            }
            else
            if (v.getId() == R.id.sliderPanelCenter)
                centerPanel = v;
            else
            if (v.getId() == R.id.sliderPanelEnd) {
                endPanel = v;
                endPanel.setVisibility(View.INVISIBLE);
            }
            // This check is separate from the id chain, so a child is collected as a toolbar by
            // type alone, whatever its id.
            if (v instanceof SlidingPanelToolbar) {
                if (toolbars == null) {
                    toolbars = new ArrayList<>();
                }
                toolbars.add((SlidingPanelToolbar) v);
            }
        }

        if (toolbars != null)
            Collections.reverse(toolbars);

        // One-shot listener: it removes itself on its first global layout callback and then asks
        // for one more layout pass of this view.
        ViewTreeObserver viewTreeObserver = centerPanel.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    centerPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    requestLayout();
                }
            });
        }
    }

    @DebugLog
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.centerPanelPosition = centerPanelPosition;
        ss.centerPanelRightPosition = centerPanelRightPosition;
        ss.sliderState = sliderState;

        ss.hierarchyState = new SparseArray();
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).saveHierarchyState(ss.hierarchyState);

        return ss;
    }

    /**
     * The cast assumes the state came from onSaveInstanceState above. The positions are restored
     * at once, but the state is applied only after this view reports isLaidOut, and then in a
     * posted runnable, so the panel sizes used by setSliderState come from a real measurement.
     */
    @DebugLog
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        centerPanelPosition = ss.centerPanelPosition;
        centerPanelRightPosition = ss.centerPanelRightPosition;

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isLaidOut()) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // With initializing set, the first settle toward the restored state
                            // calls abort on the helper around its first step; notifyStateChanged
                            // then runs even if setSliderState already notified, so listeners hear
                            // the restored state at least once.
                            setInitializing(true);
                            setSliderState(ss.sliderState, true);
                            setInitializing(false);
                            notifyStateChanged();
                            updateLayout(true);
                            // A second settle runs with initializing cleared, then any drag the
                            // helper started is aborted and the children's saved state is restored
                            // last, after the panels have been placed.
                            settleCenterPanel(getResolvedCenterPanelLeftPosition(), 200);
                            if (dragHelper != null)
                                dragHelper.abort();
                            for (int i = 0; i < getChildCount(); i++)
                                getChildAt(i).restoreHierarchyState(ss.hierarchyState);
                        }
                    });
                }
            }
        });

    }

    /**
     * Children are not saved by the framework pass; onSaveInstanceState collects their state into
     * SavedState.hierarchyState instead.
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        dispatchFreezeSelfOnly(container);
    }

    /**
     * Matches dispatchSaveInstanceState: only this view is restored here, and the children get
     * their state in the runnable posted by onRestoreInstanceState.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    /**
     * The cached sizes are cleared so the next reads use the new measurement; after 100 ms the
     * layout is forced and settleAt with zero velocity snaps the panel to the nearest state under
     * the new sizes.
     */
    @DebugLog
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        cachedWidth = 0;
        cachedHeight = 0;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLayout(true);
                settleAt(0, true);
            }
        }, 100);
    }

    @DebugLog
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);


        // Runs only for a real change to a non-zero width. A right edge of 0 means no position has
        // been set yet, so it starts at the full width, e.g. 1080, which is the center panel's
        // resting right edge in RTL.
        if (((oldw != w) || (oldh != h)) && (w > 0)) {
            cachedWidth = 0;
            cachedHeight = 0;
            if (centerPanelRightPosition == 0)
                centerPanelRightPosition = w;
            updateLayout(true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The sizes are taken from the specs without looking at their modes, so this view always
        // measures itself to exactly the size the parent offers.
        cachedWidth = MeasureSpec.getSize(widthMeasureSpec);
        cachedHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Visibility is updated first because the panel and toolbar measuring below is skipped or
        // changed by the visibility it sets.
        updatePanelVisibility();

        int startPanelHeightMeasureSpec = cachedHeight;
        int centerPanelHeightMeasureSpec = cachedHeight;
        int endPanelHeightMeasureSpec = cachedHeight;

        // Example: on a 1080x1920 screen at density 3, min(594, 600) gives a start panel of 594
        // px, and the end panel gets 1080 * 0.9 = 972 px.
        int startPanelWidth = Math.min((int) (Math.min(cachedWidth, cachedHeight) * startPanelMaxWidthPercentage), startPanelMaxWidth);
        int endPanelWidth = (int) (Math.min(cachedWidth, cachedHeight) * endPanelWidthPercentage);

        if (toolbars != null) {
            for (SlidingPanelToolbar toolbar : toolbars) {
                boolean ta = toolbar.coversStartPanel();
                boolean tb = toolbar.coversCenterPanel();
                boolean tc = toolbar.coversEndPanel();

                // th is the bottom of the toolbar's measured area after its top offset; a result
                // of 0 or less hides the toolbar in the branches below.
                int offset = (int) toolbar.getTopOffsetY();
                int th = offset + toolbar.getMeasuredHeight();
                if (ta && tb && tc)
                    toolbar.setVisibility(th > 0 ? VISIBLE : INVISIBLE);

                else
                if (ta && tb) {
                    toolbar.setVisibility(th > 0 ? VISIBLE : INVISIBLE);
                }

                else
                if (ta && !tb && !tc) {
                    // A toolbar covering only the start panel is shown only while the center
                    // panel's left edge is right of 0, i.e. while the start panel is exposed.
                    toolbar.setVisibility((getResolvedCenterPanelLeftPosition() > 0) && (th > 0) ? VISIBLE : INVISIBLE);
                }
                else
                if (tc && !tb) {
                    // A toolbar over the end panel but not the center one is shown only while the
                    // center panel's left edge is left of 0.
                    toolbar.setVisibility((getResolvedCenterPanelLeftPosition() < 0) && (th > 0) ? VISIBLE : INVISIBLE);
                }

                int tw = cachedWidth;
                if (ta && tb && tc)
                    tw = cachedWidth;
                else
                if (ta && tb) {
                    tw = cachedWidth;
                    if (!isRtl && (getResolvedCenterPanelLeftPosition() < 0))
                        tw = getCenterPanelWidth();
                    else
                    if (isRtl && (getResolvedCenterPanelRightPosition() > getCachedCalculatedTotalWidth()))
                        tw = getCenterPanelWidth();

                }
                else
                if (ta && !tb && !tc)
                    tw = startPanelWidth;
                else
                if (tc && !tb)
                    tw = endPanelWidth;

                // When getWantedHeight is negative, the incoming heightMeasureSpec value is passed
                // on as the AT_MOST height.
                int th2 = toolbar.getWantedHeight() < 0 ? heightMeasureSpec  : toolbar.getWantedHeight();
                toolbar.measure(MeasureSpec.makeMeasureSpec(tw, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(th2, MeasureSpec.AT_MOST));
            }
        }

        // Panels are measured only while VISIBLE; a hidden panel keeps whatever measurement it had
        // before.
        if (startPanel != null &&
                (startPanel.getVisibility() == View.VISIBLE)) {
            startPanel.measure(MeasureSpec.makeMeasureSpec(startPanelWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(startPanelHeightMeasureSpec, MeasureSpec.EXACTLY));
        }

        if (centerPanel != null &&
                (centerPanel.getVisibility() == View.VISIBLE))
            centerPanel.measure(MeasureSpec.makeMeasureSpec(getCenterPanelWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(centerPanelHeightMeasureSpec, MeasureSpec.EXACTLY));

        if (endPanel != null &&
                (endPanel.getVisibility() == View.VISIBLE))
            endPanel.measure(MeasureSpec.makeMeasureSpec(endPanelWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(endPanelHeightMeasureSpec, MeasureSpec.EXACTLY));

        setMeasuredDimension(cachedWidth, cachedHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutPanels(l, t, r, b);
    }

    /**
     * Computes each panel's bounds from the resolved positions and stacks visible toolbars above
     * the panels they cover, pushing those panels' tops down. During a layout pass it calls
     * layout(); otherwise, when updateLayout(false) calls it during a drag, it writes the layout
     * params width and sets the four edges directly so the move shows immediately.
     */
    private void layoutPanels(int l, int t, int r, int b) {
        int endPanelLeft = getResolvedEndPanelLeft();
        int endPanelRight = getResolvedEndPanelRight();

        int startPanelLeft = getResolvedStartPanelLeft();
        int startPanelRight = getResolvedStartPanelRight();

        int centerPanelLeft = getResolvedCenterPanelLeftPosition();
        int centerPanelRight = getResolvedCenterPanelRightPosition();

        int top = getPaddingTop();
        int left = getPaddingLeft();
        int right = getMeasuredWidth() - getPaddingRight();
        int bottomStartP = getMeasuredHeight() - getPaddingBottom();
        int bottomCenterP = getMeasuredHeight() - getPaddingBottom();
        int bottomEndP = getMeasuredHeight() - getPaddingBottom();

        int topEndP = top;
        int topCenterP = top;
        int topStartP = top;

        if (toolbars != null) {
            // Per panel, the total height of toolbars already placed, so each new toolbar over the
            // same panel starts below them; two 56 px toolbars over the start panel get tops at
            // offset + top and offset + top + 56.
            int topStartPanelAcc = 0;
            int topEndPanelAcc = 0;
            int topCenterPanelAcc = 0;

            for (SlidingPanelToolbar toolbar : toolbars) {
                if (toolbar.getVisibility() == View.VISIBLE) {
                    boolean ta = toolbar.coversStartPanel();
                    boolean tb = toolbar.coversCenterPanel();
                    boolean tc = toolbar.coversEndPanel();

                    int offset = (int) toolbar.getTopOffsetY();
                    int th2 = toolbar.getMeasuredHeight();
                    int th = offset + th2;
                    int tt = offset + top;

                    // The stacking offset comes from the first panel the toolbar covers, checked
                    // in the order start, center, end.
                    if (ta)
                        tt+= topStartPanelAcc;
                    else
                    if (tb)
                        tt+= topCenterPanelAcc;
                    else
                    if (tc)
                        tt+= topEndPanelAcc;

                    if (ta && tb && tc) {
                        topStartP += th;
                        topCenterP += th;
                        topEndP += th;

                        if (th > 0 && ((toolbar.getVisibility() == View.VISIBLE) || (!isInLayout())))
                            if (isInLayout())
                                toolbar.layout(Math.min(startPanelLeft, centerPanelLeft), tt,
                                        endPanelRight, tt + th2);
                            else {
                                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                                if ((endPanelRight - Math.min(startPanelLeft, centerPanelLeft)) != lp.width) {
                                    lp.width = endPanelRight - Math.min(startPanelLeft, centerPanelLeft);
                                    toolbar.setLayoutParams(lp);
                                }

                                int l2 = Math.min(startPanelLeft, centerPanelLeft);
                                toolbar.setLeft(l2);
                                toolbar.setRight(endPanelRight);
                                toolbar.setBottom(tt + th2);
                                toolbar.setTop(tt);
                            }
                    } else if (ta && tb) {
                        topStartP += th;
                        topCenterP += th;

                        if (th > 0 && ((toolbar.getVisibility() == View.VISIBLE) || (!isInLayout()))) {
                            // The right edge is the full width, or the center panel's right edge
                            // once the center panel has slid past the screen edge toward the end
                            // panel; in RTL the left edge is clamped to at least 0.
                            int tr = getCachedCalculatedTotalWidth();
                            if (!isRtl && (centerPanelLeft < 0))
                                tr = centerPanelRight;
                            else
                            if (isRtl && (centerPanelRight > getCachedCalculatedTotalWidth()))
                                tr = centerPanelRight;

                            if (isInLayout()) {
                                int tl = Math.min(startPanelLeft, centerPanelLeft);
                                if (isRtl)
                                    tl = Math.max(centerPanelLeft, 0);
                                toolbar.layout(tl, tt, tr, tt + th2);
                            }
                            else {
                                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                                if ((tr - Math.min(startPanelLeft, centerPanelLeft)) != lp.width) {
                                    lp.width = tr - Math.min(startPanelLeft, centerPanelLeft);
                                    toolbar.setLayoutParams(lp);
                                }

                                int l2 = Math.min(startPanelLeft, centerPanelLeft);
                                if (isRtl)
                                    l2 = Math.max(centerPanelLeft, 0);

                                toolbar.setLeft(l2);
                                toolbar.setRight(tr);
                                toolbar.setBottom(tt + th2);
                                toolbar.setTop(tt);

                            }
                        }
                    } else if (ta) {
                        topStartP += th;
                        if (th > 0 && ((toolbar.getVisibility() == View.VISIBLE) || (!isInLayout()))) {
                            if (isInLayout()) {
                                toolbar.layout(startPanelLeft, tt, startPanelRight, tt + th2);
                            }
                            else {
                                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                                if ((startPanelRight - startPanelLeft) != lp.width) {
                                    lp.width = startPanelRight - startPanelLeft;
                                    toolbar.setLayoutParams(lp);
                                }

                                toolbar.setLeft(startPanelLeft);
                                toolbar.setRight(startPanelRight);
                                toolbar.setBottom(tt + th2);
                                toolbar.setTop(tt);
                            }
                        }
                    }
                    else if (tb) {
                        // A toolbar over the center panel only also raises the center panel's
                        // bottom by its height, besides pushing its top down.
                        topCenterP += th;
                        bottomCenterP-= th;
                        if (th > 0 && ((toolbar.getVisibility() == View.VISIBLE) || (!isInLayout())))
                            if (isInLayout()) {
                                toolbar.layout(centerPanelLeft, tt, centerPanelRight, tt + th2);
                            }
                            else {
                                ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                                if ((centerPanelRight - centerPanelLeft) != lp.width) {
                                    lp.width = centerPanelRight - centerPanelLeft;
                                    toolbar.setLayoutParams(lp);
                                }

                                toolbar.setLeft(centerPanelLeft);
                                toolbar.setRight(centerPanelRight);
                                toolbar.setBottom(tt + th2);
                                toolbar.setTop(tt);
                            }
                    } else if (tc) {
                        topEndP += th;
                        bottomEndP-= th;
                        // An end-only toolbar is placed only while the end panel is visible and
                        // gets the same parallax translation as the end panel.
                        if (endPanel.getVisibility() == View.VISIBLE) {
                            if (th > 0 && ((toolbar.getVisibility() == View.VISIBLE) || (!isInLayout()))) {
                                if (isInLayout()) {
                                    toolbar.layout(endPanelLeft, tt, endPanelRight, tt + th2);
                                }
                                else {
                                    ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
                                    if ((endPanelRight - endPanelLeft) != lp.width) {
                                        lp.width = endPanelRight - endPanelLeft;
                                        toolbar.setLayoutParams(lp);
                                    }

                                    toolbar.setLeft(endPanelLeft);
                                    toolbar.setRight(endPanelRight);
                                    toolbar.setBottom(tt + th2);
                                    toolbar.setTop(tt);
                                }
                            }

                            toolbar.setTranslationX(-getEndPanelTranslation());
                        }
                    }

                    // The height is added to the accumulator of the first covered panel only, in
                    // the same start, center, end order used for tt.
                    if (toolbar.coversStartPanel())
                        topStartPanelAcc+= th;
                    else if (toolbar.coversCenterPanel())
                        topCenterPanelAcc+= th;
                    else if (toolbar.coversEndPanel())
                        topEndPanelAcc+= th;
                }
            }
        }

        if (endPanel.getVisibility() == View.VISIBLE) {
            if (isInLayout()) {
                endPanel.layout(endPanelLeft, topEndP, endPanelRight, bottomEndP);
            } else {
                ViewGroup.LayoutParams lp = endPanel.getLayoutParams();
                if (lp.width != (endPanelRight - endPanelLeft)) {
                    lp.width = (endPanelRight - endPanelLeft);
                    endPanel.setLayoutParams(lp);
                }

                endPanel.setLeft(endPanelLeft);
                endPanel.setRight(endPanelRight);
                endPanel.setBottom(bottomEndP);
                endPanel.setTop(topEndP);
            }
        }
        if (startPanel.getVisibility() == View.VISIBLE) {
            if (isInLayout()) {
                startPanel.layout(startPanelLeft, topStartP, startPanelRight, bottomStartP);
            } else {
                ViewGroup.LayoutParams lp = startPanel.getLayoutParams();
                if (lp.width != (startPanelRight - startPanelLeft)) {
                    lp.width = (startPanelRight - startPanelLeft);
                    startPanel.setLayoutParams(lp);
                }

                startPanel.setLeft(startPanelLeft);
                startPanel.setRight(startPanelRight);
                startPanel.setBottom(bottomStartP);
                startPanel.setTop(topStartP);
            }
        }
        // The center panel is always positioned, unlike the start and end panels, which are
        // skipped while not VISIBLE.
        if (isInLayout())
            centerPanel.layout(centerPanelLeft, topCenterP, centerPanelRight, bottomCenterP);
        else {
            ViewGroup.LayoutParams lp = centerPanel.getLayoutParams();
            lp.width = centerPanelRight - centerPanelLeft;
            centerPanel.setLayoutParams(lp);

            centerPanel.setLeft(centerPanelLeft);
            centerPanel.setRight(centerPanelRight);
            centerPanel.setBottom(bottomCenterP);
            centerPanel.setTop(topCenterP);
        }

        // Parallax offsets are applied after the bounds are set; translation moves the drawn panel
        // without changing its layout bounds.
        if (startPanel.getVisibility() == View.VISIBLE)
            startPanel.setTranslationX(getStartPanelTranslation());

        if (endPanel.getVisibility() == View.VISIBLE)
            endPanel.setTranslationX(-getEndPanelTranslation());

        // Outside a layout pass any running view animation on the panels is cleared so it does not
        // draw over the new bounds.
        if (!isInLayout()) {
            centerPanel.clearAnimation();
            endPanel.clearAnimation();
            startPanel.clearAnimation();
        }
    }

    /**
     * true marks this view for a full measure and layout on the next pass; false lays the panels
     * out at once with the current bounds. Either way the position is published from the current
     * fields, before a forced pass has run.
     */
    private void updateLayout(boolean forceRelayout) {
        if (forceRelayout) {
            requestLayout();
            forceLayout();
        }
        else
            layoutPanels(getLeft(), getTop(), getRight(), getBottom());

        publishPosition(centerPanel, getResolvedCenterPanelLeftPosition(), getResolvedCenterPanelRightPosition());
    }

    /**
     * Exactly one of the start and end panels is made visible: in LTR the start panel while the
     * center's left edge is at or right of 0, in RTL while its right edge is within the width.
     * While dragging or settling a panel may be shown but not hidden, so hiding waits for a
     * measure pass when the helper is idle.
     */
    private void updatePanelVisibility() {
        int startPanelOldVisibility = startPanel.getVisibility();
        int endPanelOldVisibility = endPanel.getVisibility();

        int cl = getResolvedCenterPanelLeftPosition();
        int cr = getResolvedCenterPanelRightPosition();

        int newStartPanelVisibility = cl < 0 ? View.INVISIBLE : View.VISIBLE;
        int newEndPanelVisibility = cl >= 0 ? View.INVISIBLE : View.VISIBLE;

        if (isRtl) {
            newStartPanelVisibility = (cr > getCachedCalculatedTotalWidth()) ? View.INVISIBLE : View.VISIBLE;
            newEndPanelVisibility = (cr > getCachedCalculatedTotalWidth()) ? View.VISIBLE : View.INVISIBLE;
        }

        boolean moving = isMoving2();
        if ((startPanelOldVisibility != newStartPanelVisibility) &&
                ((!moving) || (newStartPanelVisibility == VISIBLE))) {
            startPanel.setVisibility(newStartPanelVisibility);
            if (panelVisibilityCallback != null) {
                final int fNewStartPanelVisibility = newStartPanelVisibility;
                // The callback is posted rather than called directly because this runs inside
                // onMeasure.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        panelVisibilityCallback.onPanelVisibilityChanged(SliderPanel.PANEL_START, fNewStartPanelVisibility == VISIBLE);
                    }
                });
            }
        }

        if ((endPanelOldVisibility != newEndPanelVisibility) &&
                ((!moving) || (newEndPanelVisibility == VISIBLE))) {
            if (Log.debugEnabled)
                Log.d("THREE PANEL", "  ........ END PANEL VISIBILITY CHANGED: Visible? "+(newEndPanelVisibility == VISIBLE ? true : false)+"  centerPanelPosition: "+cl+"  isMoving(): "+moving);
            endPanel.setVisibility(newEndPanelVisibility);
            if (panelVisibilityCallback != null) {
                final int fNewEndPanelVisibility = newEndPanelVisibility;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        panelVisibilityCallback.onPanelVisibilityChanged(SliderPanel.PANEL_END, fNewEndPanelVisibility == VISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Parallax for the end panel, one quarter of how much of it is still covered. LTR example:
     * with a 972 px end panel and the center's left edge at -486, this returns (972 - 486) / 4 =
     * 121 and the end panel gets translationX -121; at -972 or at 0 and beyond it returns 0.
     */
    public int getEndPanelTranslation() {
        int cl = getResolvedCenterPanelLeftPosition();
        int cr = getResolvedCenterPanelRightPosition();

        if (isRtl) {
            if (cr > getCachedCalculatedTotalWidth() && (cl < getEndPanelWidth())) {
                return -((getEndPanelWidth() - cl) / 4);
            }
            return 0;
        }
        else {
            if ((cl < 0) && (cl >= -getEndPanelWidth())) {
                return (getEndPanelWidth() + cl) / 4;
            }
            return 0;
        }
    }

    /**
     * Parallax for the start panel while it is less than partly open. LTR example with a 216 px
     * partial width: a left edge of 108 returns -(216 - 108) / 4 = -27; at 0 or at 216 and beyond
     * it returns 0.
     */
    private int getStartPanelTranslation() {
        int cl = getResolvedCenterPanelLeftPosition();
        int cr = getResolvedCenterPanelRightPosition();

        if (isRtl) {
            if (cr > (getCachedCalculatedTotalWidth()-getStartPanelPartialWidth()) && (cr < getCachedCalculatedTotalWidth()))
                return (cr - (getCachedCalculatedTotalWidth()-getStartPanelPartialWidth())) / 4;

        }
        else {
            if ((cl < getStartPanelPartialWidth()) && (cl > 0))
                return -(getStartPanelPartialWidth() - cl) / 4;
        }

        return 0;
    }

    /**
     * ACTION_DOWN is always passed to the drag helper and the down point is stored. ACTION_MOVE is
     * passed on only for one pointer that has moved more than the touch slop horizontally at no
     * more than 30 degrees from horizontal: dx 40, dy 20 gives 26.6 degrees and can be
     * intercepted, while dx 40, dy 30 gives 36.9 degrees and is left to the children. Other
     * actions are never intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean interceptForDrag = false;
        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN : {
                interceptForDrag = dragHelper.shouldInterceptTouchEvent(event);
                touchDownX = event.getX();
                touchDownY = event.getY();
            } break;

            case MotionEvent.ACTION_MOVE : {
                float x = event.getX();
                float y = event.getY();
                float dx = Math.abs(Math.abs(x) - Math.abs(touchDownX));
                float dy = Math.abs(Math.abs(y) - Math.abs(touchDownY));
                int touchSlop = dragHelper.getTouchSlop();
                double angle = Math.atan2(dy, dx) * 180 / Math.PI;
                if ((event.getPointerCount() == 1) && (angle <= 30) && (dx > touchSlop))
                    interceptForDrag = dragHelper.shouldInterceptTouchEvent(event);
            } break;
        }

        return interceptForDrag;
    }

    /**
     * Only single-pointer events are handled, and they reach the drag helper only while it reports
     * dragging or settling, which begins through onInterceptTouchEvent; otherwise FrameLayout
     * handles them. Errors from the helper are logged and the event is still reported as consumed;
     * multi-pointer events return false.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        if (event.getPointerCount() == 1) {
            if (isMoving2()) {
               try {
                   dragHelper.processTouchEvent(event);
               }
               catch (Throwable e) {
                   Log.e(ThreePanelPhoneSliderFrameLayout.class.getSimpleName(), e.getMessage());
               }
            } else
                ret = super.onTouchEvent(event);
        } else
            ret = false;
        return ret;
    }

    /**
     * The center panel narrows by the partial start width once it has moved at least that far:
     * with a width of 1080 and a partial width of 216, an LTR left edge of 216 or more gives 864,
     * and less gives 1080.
     */
    private int getCenterPanelWidth() {
        int retWidth = getCachedCalculatedTotalWidth();

        // The center panel narrows by the partial start panel width while the start panel is showing
        if (isRtl) {
            if (centerPanelRightPosition <= (retWidth - getStartPanelPartialWidth())) {
                retWidth -= getStartPanelPartialWidth();
            }
        }
        else {
            if (centerPanelPosition >= getStartPanelPartialWidth())
                retWidth -= getStartPanelPartialWidth();
        }

        return retWidth;
    }

    /**
     * Zero after a size or configuration change; until the next onMeasure it falls back to the
     * last measured width.
     */
    private int getCachedCalculatedTotalWidth() {
        if (cachedWidth == 0)
            cachedWidth = getMeasuredWidth();
        return cachedWidth;
    }

    private int getCachedCalculatedTotalHeight() {
        if (cachedHeight == 0)
            cachedHeight = getMeasuredHeight();
        return cachedHeight;
    }

    /**
     * The panel widths use the smaller of width and height, so the same screen gives the same
     * panel widths in portrait and landscape.
     */
    public int getEndPanelWidth() {
        return (int) (Math.min(getCachedCalculatedTotalWidth(), getCachedCalculatedTotalHeight()) * endPanelWidthPercentage);
    }

    public int getStartPanelPartialWidth() {
        return Math.min((int) (Math.min(getCachedCalculatedTotalWidth(), getCachedCalculatedTotalHeight()) * startPanelMinWidthPercentage), startPanelPartialMaxWidth);
    }

    public int getStartPanelWidth() {
        return Math.min((int) (Math.min(getCachedCalculatedTotalWidth(), getCachedCalculatedTotalHeight()) * startPanelMaxWidthPercentage), startPanelMaxWidth);
    }

    /**
     * In RTL the start panel is pinned to the right edge: 1080 - 594 = 486; in LTR it starts at 0.
     */
    public int getResolvedStartPanelLeft() {
        return isRtl ? getCachedCalculatedTotalWidth() - getStartPanelWidth() : 0;
    }

    public int getResolvedStartPanelPartialLeft() {
        return isRtl ? getCachedCalculatedTotalWidth() - getStartPanelPartialWidth() : 0;
    }

    public int getResolvedStartPanelRight() {
        return getResolvedStartPanelLeft() + getStartPanelWidth();
    }

    public int getResolvedStartPanelPartialRight() {
        return getResolvedStartPanelPartialLeft() + getStartPanelPartialWidth();
    }

    /**
     * In LTR the end panel starts at the center panel's left edge plus the full width, so a left
     * edge of -972 puts it at 108 and any left edge of 0 or more puts it at the width, off-screen.
     * In RTL it ends where the center panel starts: a right edge of 2052 with a 972 px panel gives
     * a left edge of 0.
     */
    public int getResolvedEndPanelLeft() {
        int borderLeft = Math.min(getCachedCalculatedTotalWidth(), getCachedCalculatedTotalWidth()+getResolvedCenterPanelLeftPosition());
        if (isRtl)
            borderLeft = -getEndPanelWidth() + (getResolvedCenterPanelRightPosition() - getCachedCalculatedTotalWidth());
        return borderLeft;
    }

    public int getResolvedEndPanelRight() {
        int borderRight = getResolvedEndPanelLeft() + getEndPanelWidth();
        return borderRight;
    }

    /**
     * These return the end panel's actual bounds from its last layout, which can differ from the
     * resolved values mid-drag.
     */
    public int getCurrentEndPanelLeft() {
        return endPanel.getLeft();
    }

    public int getCurrentEndPanelRight() {
        return endPanel.getRight();
    }


    /**
     * Starts a slide of the center panel to finalLeft plus the left padding and runs one settle
     * step, scheduling further frames for computeScroll. While initializing, abort is called on
     * the helper before and after that step.
     */
    private void settleCenterPanel(int finalLeft, float velocity) {
        int sc = getPaddingLeft() + finalLeft;
        if (dragHelper != null && (dragHelper.smoothSlideViewTo(centerPanel, sc, centerPanel.getTop()))) {
            if (initializing)
                dragHelper.abort();
            if (dragHelper.continueSettling(false))
                postInvalidateOnAnimation();
            if (initializing)
                dragHelper.abort();
        }
    }

    /**
     * Returns UNDEFINED until a state has been set, since the field starts as UNDEFINED and only
     * null is replaced with SHOWING_START.
     */
    public SliderState getCurrentSliderState() {
        if (sliderState == null)
            sliderState = SliderState.SHOWING_START;
        return sliderState;
    }

    /**
     * Notifies listeners only when the state actually changes, then picks the target edge: in LTR
     * the left edge, e.g. 216 for SHOWING_START, 594 for SHOWING_START_EXTENDED, -972 for
     * SHOWING_END and 0 for SHOWING_CENTER; in RTL the right edge, e.g. 864, 486, 2052 and 1080.
     */
    @DebugLog
    public void setSliderState(SliderState toState, boolean animate) {
        if (sliderState != toState) {
            sliderState = toState;
            notifyStateChanged();
        }

        int l = centerPanelPosition;
        int r = centerPanelRightPosition;

        switch (toState) {
            case SHOWING_CENTER : {
                l = 0;

                if (isRtl) {
                    r = getCachedCalculatedTotalWidth();
                    l = 0;
                }
            } break;

            case SHOWING_START : {
                l = getStartPanelPartialWidth();

                if (isRtl)
                    r = getResolvedStartPanelPartialLeft();
            } break;

            case SHOWING_START_EXTENDED : {
                l = getStartPanelWidth();

                if (isRtl)
                    r = getResolvedStartPanelLeft();
            } break;

            case SHOWING_END : {
                l = -getEndPanelWidth();

                if (isRtl)
                    r = getCachedCalculatedTotalWidth() + getEndPanelWidth();
            } break;

            default : {
                l = getStartPanelPartialWidth();

                if (isRtl)
                    r = getCachedCalculatedTotalWidth() - getStartPanelPartialWidth();
            } break;

        }

        // With animate the stored edges jump to the target before the slide; without it they are
        // left for onViewPositionChanged to update as the panel moves.
        if (animate) {
            centerPanelPosition = l;
            centerPanelRightPosition = r;
        }

        // rr is the center width the target right edge implies, so r - rr is the target left edge:
        // SHOWING_END gives 2052 - 1080 = 972, SHOWING_START gives 864 - 864 = 0. When rr differs
        // from the current width, the stored left edge becomes r - rr and the stored right edge
        // becomes wd.
        if (isRtl) {
            int rr = getCachedCalculatedTotalWidth();
            if (r <= (getCachedCalculatedTotalWidth() - getStartPanelPartialWidth())) {
                rr -= getStartPanelPartialWidth();
            }

            int wd = getCenterPanelWidth();
            if (rr != wd) {
                centerPanelPosition = (r - rr);
                centerPanelRightPosition = r + (wd - r);
            }
            settleCenterPanel(r - rr, 200);
        }
        else
            settleCenterPanel(l, 200);
    }

    /**
     * Checks run in order, each passing the left edge, velocity and a pair of targets to
     * SliderMathUtil.findNearestTarget; the first result that matches a listed case sets the state
     * and returns, and any other result falls through. First pair (-endWidth, 0): left or center
     * goes to SHOWING_END, right to SHOWING_CENTER.
     */
    private void settleLtr(float velocity, boolean animate) {
        switch(SliderMathUtil.findNearestTarget(getResolvedCenterPanelLeftPosition(), velocity, -getEndPanelWidth(), 0)) {
            case NearToLeftTarget :
            case AtTheCenter: {
                setSliderState(SliderState.SHOWING_END, animate);
                return;
            }
            case NearToRightTarget : {
                setSliderState(SliderState.SHOWING_CENTER, animate);
                return;
            }
        }

        // This check uses -endWidth instead of the current edge, and snaps back to SHOWING_END
        // only when that is already the state and the panel is still left of 0.
        switch(SliderMathUtil.findNearestTarget(-getEndPanelWidth(), velocity, -(getEndPanelWidth()+overscrollOffset), 0)) {
            case NearToLeftTarget :
            case AtTheCenter:
            case NearToRightTarget : {
                if ((sliderState == SliderState.SHOWING_END) && (getResolvedCenterPanelLeftPosition() < 0)) {
                    setSliderState(SliderState.SHOWING_END, animate);
                    return;
                }
            }
        }

        // Between 0 and the partial width, left or center goes to SHOWING_CENTER and right to
        // SHOWING_START; between the partial and full start widths, left or center goes to
        // SHOWING_START and right to SHOWING_START_EXTENDED.
        switch (SliderMathUtil.findNearestTarget(getResolvedCenterPanelLeftPosition(), velocity, 0, getStartPanelPartialWidth())) {
            case NearToLeftTarget:
            case AtTheCenter:
                setSliderState(SliderState.SHOWING_CENTER, animate);
                return;
            case NearToRightTarget:
                setSliderState(SliderState.SHOWING_START, animate);
                return;
        }


        switch (SliderMathUtil.findNearestTarget(getResolvedCenterPanelLeftPosition(), velocity, getStartPanelPartialWidth(), getStartPanelWidth())) {
            case NearToLeftTarget:
            case AtTheCenter:
                setSliderState(SliderState.SHOWING_START, animate);
                return;
            case NearToRightTarget:
                setSliderState(SliderState.SHOWING_START_EXTENDED, animate);
                return;
        }

        // Any listed result between the full start width and the total width keeps
        // SHOWING_START_EXTENDED; the last check only runs if no earlier one matched.
        switch (SliderMathUtil.findNearestTarget(getResolvedCenterPanelLeftPosition(), velocity, getStartPanelWidth(), getCachedCalculatedTotalWidth())) {
            case NearToLeftTarget:
            case AtTheCenter:
            case NearToRightTarget: {
                setSliderState(SliderState.SHOWING_START_EXTENDED, animate);
                return;
            }
        }

        switch (SliderMathUtil.findNearestTarget(getResolvedCenterPanelLeftPosition(), velocity, getStartPanelWidth(), getCenterPanelWidth()*2)) {
            case NearToLeftTarget : {
                setSliderState(SliderState.SHOWING_START_EXTENDED, animate);
                return;
            }
            case AtTheCenter:
            case NearToRightTarget: {
                setSliderState(SliderState.SHOWING_CENTER, animate);
                return;
            }
        }

    }

    /**
     * The RTL cascade uses the same first-match order. Its first check, between endWidth and the
     * center panel's right edge, sends every listed result to SHOWING_END.
     */
    private void settleRtl(float velocity, boolean animate) {
        switch(SliderMathUtil.findNearestTarget(getResolvedCenterPanelLeftPosition(), velocity, getEndPanelWidth(), getResolvedCenterPanelRightPosition())) {
            case NearToLeftTarget :
            case AtTheCenter:
            case NearToRightTarget : {
                setSliderState(SliderState.SHOWING_END, animate);
                return;
            }
        }

        // This compares the right edge with the partly open start edge and the full width, e.g.
        // 864 and 1080: left or center gives SHOWING_START, right gives SHOWING_CENTER.
        switch(SliderMathUtil.findNearestTarget(getResolvedCenterPanelRightPosition(), velocity, getResolvedStartPanelPartialLeft(), getCachedCalculatedTotalWidth())) {
            case NearToLeftTarget :
            case AtTheCenter: {
                setSliderState(SliderState.SHOWING_START, animate);
                return;
            }
            case NearToRightTarget : {
                setSliderState(SliderState.SHOWING_CENTER, animate);
                return;
            }
        }

        switch (SliderMathUtil.findNearestTarget(getResolvedCenterPanelRightPosition(), velocity, getResolvedStartPanelLeft(), getResolvedStartPanelPartialLeft())) {
            case NearToLeftTarget:
            case AtTheCenter:
                setSliderState(SliderState.SHOWING_START_EXTENDED, animate);
                return;
            case NearToRightTarget:
                setSliderState(SliderState.SHOWING_START, animate);
                return;
        }

        switch (SliderMathUtil.findNearestTarget(getResolvedCenterPanelLeftPosition(), velocity, 0, getResolvedStartPanelRight())) {
            case NearToLeftTarget:
                setSliderState(SliderState.SHOWING_CENTER, animate);
                return;
            case AtTheCenter:
            case NearToRightTarget:
                setSliderState(SliderState.SHOWING_END, animate);
                return;
        }

        switch (SliderMathUtil.findNearestTarget(getResolvedCenterPanelLeftPosition(), velocity, -getCachedCalculatedTotalWidth(), getResolvedStartPanelLeft())) {
            case NearToLeftTarget: {
                setSliderState(SliderState.SHOWING_CENTER, animate);
                return;
            }
            case NearToRightTarget : {
                setSliderState(SliderState.SHOWING_START_EXTENDED, animate);
                return;
            }
            case AtTheCenter: {
                setSliderState(SliderState.SHOWING_START_EXTENDED, animate);
                return;
            }
        }

    }

    /**
     * Like settleCenterPanel, but with no initializing handling: after a successful start it runs
     * one settle step and always posts an animation frame.
     */
    private void settleCenterAt(int finalLeft) {
        int sc = getPaddingLeft() + finalLeft;
        if (dragHelper.smoothSlideViewTo(centerPanel, sc, centerPanel.getTop())) {
            dragHelper.continueSettling(false);
            postInvalidateOnAnimation();
        }
    }

    /**
     * Widens the range of the second check in settleLtr by this many pixels past the end panel
     * width.
     */
    public void setOverscrollOffset(int offset) {
        overscrollOffset = offset;
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the center panel can be dragged; touches on the start or end panel never start
            // a drag.
            return child == centerPanel;
        }

        @Override
        public boolean isHorizontalDragEnabled() {
            return true;
        }

        /**
         * LTR limits run from -endWidth to the full start width, e.g. -972 to 594. RTL limits run
         * from partialWidth - startWidth to endWidth, e.g. 216 - 594 = -378 to 972; -378 is the
         * left edge that SHOWING_START_EXTENDED's right edge of 486 gives with a center width of
         * 864.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            int minLeft = -getEndPanelWidth();
            int maxLeft = getStartPanelWidth();

            if (isRtl) {
                minLeft = getResolvedStartPanelLeft() - (getCachedCalculatedTotalWidth() - getStartPanelPartialWidth());
                maxLeft =  getEndPanelWidth();
            }

            int widthRet = Math.min(Math.max(left, minLeft), maxLeft);
            return widthRet;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getCachedCalculatedTotalWidth();
        }

        @Override
        public boolean isVerticalDragEnabled() {
            return false;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Only real changes are handled: leaving any state for 0 reports a drag end, entering
            // 1 reports a drag start, and reaching 0 lays the panels out at their final position.
            if (state != dragState) {
                int oldState = dragState;
                dragState = state;
                if ((oldState != 0) && (state == 0) && (sliderStateCallback != null))
                    sliderStateCallback.onDragEnded();

                if ((state == 1) && (sliderStateCallback != null))
                    sliderStateCallback.onDragStarted();

                if (state == 0) {
                    Log.d("THREE PANEL", " DRAGGING IS IDLE");
                    updateLayout(false);
                }
            }
        }

       @Override
        public void onViewPositionChanged(View changedView, int l, int t, int dx, int dy) {
            // The drag helper reports the new left edge; it is stored with the view's right edge,
            // and the panels are moved and the position published at once, with no layout pass.
            if (centerPanelPosition != l) {
                centerPanelPosition = l;
                centerPanelRightPosition  = changedView.getRight();
                updateLayout(false);
            }
        }

        @DebugLog
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // The horizontal release velocity picks the target state; animate is false so the
            // stored edges follow the slide through onViewPositionChanged.
            settleAt(xvel, false);
        }
    }

    // True while the center panel is being dragged (1) or settling (2)
    private boolean isMoving2() {
        return (dragState == 2) || (dragState == 1);
    }

    /**
     * Clearing the flag requests the layout that the width setters skipped while it was set.
     */
    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
        if (!this.initializing)
            requestLayout();
    }

    /**
     * Builds a new helper with sensitivity 1.0 that reuses dragCallback, replacing any existing
     * one.
     */
    public void initDragHelper() {
        if (dragHelper != null)
            releaseDragHelper();
        dragHelper = ViewDragHelper.create(this, 1.0f, dragCallback);
    }

    /**
     * computeScroll and the touch handlers use dragHelper without a null check, so after this they
     * must not run until initDragHelper is called again.
     */
    public void releaseDragHelper() {
        dragHelper = null;
    }

    @Override
    public void computeScroll() {
        // Called by the framework every frame; while the helper still has settling to do, another
        // animation frame is requested.
        if (dragHelper.continueSettling(true))
            postInvalidateOnAnimation();
    }

    public void settleAt(float vel, boolean animate) {
        if (isRtl)
            settleRtl(vel, animate);
        else
            settleLtr(vel, animate);
    }

    /**
     * Every emission is the same TranslateXPositionData object, so a subscriber that keeps values
     * must copy its fields before the next emission.
     */
    public Observable<TranslateXPositionData> getSliderObservable() {
        return positionObservable;
    }

    public void setSliderStateCallback(SliderStateCallback sliderStateCallback) {
        this.sliderStateCallback  = sliderStateCallback;
    }

    public void setSliderPanelVisibilityCallback(SliderPanelVisibilityCallback panelVisibilityCallback) {
        this.panelVisibilityCallback  = panelVisibilityCallback;
    }

    /**
     * publishPosition checks for null, so emissions just stop after this; no onComplete is sent to
     * existing subscribers.
     */
    public void releasePositionSubject() {
        positionSubject = null;
    }


    private void publishPosition(View view, int left, int right) {
        translateData.view = view;
        translateData.translateX = left;
        translateData.rightX = right;

        if (positionSubject != null)
            positionSubject.onNext(translateData);
    }


    /**
     * Posted so it runs after any pending layout. UNDEFINED becomes SHOWING_START, and
     * notifyStateChanged runs here only when setSliderState left the state unchanged and did not
     * notify; a forced layout follows and any started drag is aborted.
     */
    public void setInitialSliderState(final SliderState initialSliderState) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SliderState previousState = sliderState;
                if (initialSliderState != SliderState.UNDEFINED)
                    setSliderState(initialSliderState, true);
                else
                    setSliderState(SliderState.SHOWING_START, true);

                if (sliderState == previousState)
                    notifyStateChanged();
                updateLayout(true);
                if (dragHelper != null)
                    dragHelper.abort();
            }
        });
    }

    private void notifyStateChanged() {
        if (sliderStateCallback != null)
            sliderStateCallback.onSliderStateChanged(sliderState);
    }

    /**
     * Each width setter skips requestLayout while initializing; setInitializing(false) then
     * requests one layout for all changes.
     */
    public void setStartPanelMaxWidthPercentage(float startPanelMaxWidthPercentage) {
        this.startPanelMaxWidthPercentage = startPanelMaxWidthPercentage;
        if (!initializing)
            requestLayout();
    }

    public void setStartPanelMinWidthPercentage(float startPanelMinWidthPercentage) {
        this.startPanelMinWidthPercentage = startPanelMinWidthPercentage;
        if (!initializing)
            requestLayout();
    }

    public void setStartPanelMaxWidth(int startPanelMaxWidth) {
        this.startPanelMaxWidth = startPanelMaxWidth;
        if (!initializing)
            requestLayout();
    }

    public void setEndPanelWidthPercentage(float endPanelWidthPercentage) {
        this.endPanelWidthPercentage = endPanelWidthPercentage;
        if (!initializing)
            requestLayout();
    }

    /**
     * LTR stores the left edge and RTL the right edge; the other edge is derived with
     * getCenterPanelWidth, e.g. an RTL right edge of 864 with a center width of 864 gives a left
     * edge of 0.
     */
    public int getResolvedCenterPanelLeftPosition() {
        return isRtl ? centerPanelRightPosition - getCenterPanelWidth() : centerPanelPosition;
    }

    public int getResolvedCenterPanelRightPosition() {
        return isRtl ? centerPanelRightPosition : centerPanelPosition + getCenterPanelWidth();
    }

    /**
     * The Left and Right getters return the start and end panel providers respectively.
     */
    public ISliderPanelChildAdjustableScollableListProvider getLeftPanelAdjustableScrolllistProvider() {
        return startPanelProvider;
    }

    public ISliderPanelChildAdjustableScollableListProvider getCenterPanelAdjustableScrolllistProvider() {
        return centerPanelProvider;
    }

    public ISliderPanelChildAdjustableScollableListProvider getRightPanelAdjustableScrolllistProvider() {
        return endPanelProvider;
    }

    public void setStartPanelProvider(ISliderPanelChildAdjustableScollableListProvider startPanelProvider) {
        this.startPanelProvider = startPanelProvider;
    }

    public void setCenterPanelProvider(ISliderPanelChildAdjustableScollableListProvider centerPanelProvider) {
        this.centerPanelProvider = centerPanelProvider;
    }

    public void setEndPanelProvider(ISliderPanelChildAdjustableScollableListProvider endPanelProvider) {
        this.endPanelProvider = endPanelProvider;
    }

    /**
     * writeToParcel and the parcel constructor must keep the same field order: five ints, the
     * slider state value, then the child hierarchy sparse array.
     */
    public static class SavedState extends BaseSavedState {
        ClassLoader classLoader;
        SparseArray hierarchyState;
        SliderState sliderState;

        int leftPanelWidth;
        int leftPanelPartialWidth;
        int rightPanelWidth;
        int centerPanelPosition;
        int centerPanelRightPosition;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public SavedState(Parcel parcel, ClassLoader loader) {
            super(parcel);
            // Without a loader, this class's own class loader is used to read the child states in
            // the sparse array.
            if (loader == null)
                loader = getClass().getClassLoader();

            // A failure while reading is swallowed, leaving the fields not yet read at their
            // defaults, including a null sliderState.
            try {
                leftPanelWidth = parcel.readInt();
                leftPanelPartialWidth = parcel.readInt();;
                rightPanelWidth = parcel.readInt();
                centerPanelPosition = parcel.readInt();
                centerPanelRightPosition = parcel.readInt();
                sliderState = SliderState.fromValue(parcel.readInt());
                hierarchyState = parcel.readSparseArray(loader);

                classLoader = loader;
            } catch (Exception e) {
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);

            dest.writeInt(leftPanelWidth);
            dest.writeInt(leftPanelPartialWidth);
            dest.writeInt(rightPanelWidth);
            dest.writeInt(centerPanelPosition);
            dest.writeInt(centerPanelRightPosition);
            // getValue is the counterpart of SliderState.fromValue in the parcel constructor; the
            // value is read back as a plain int.
            dest.writeInt(sliderState.getValue());
            dest.writeSparseArray(hierarchyState);
        }

        public String toString() {
            return "ThreePanelPhoneSliderRelativeLayout.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " leftPanelWidth=" + leftPanelWidth
                    + " leftPanelPartialWidth=" + leftPanelPartialWidth
                    + " rightPanelWidth=" + rightPanelWidth
                    + " cenerPanelPosition=" + centerPanelPosition
                    + " centerPanelRightPosition=" + centerPanelRightPosition
                    + " sliderState=" + sliderState.name() + "}";
        }

        /**
         * ParcelableCompat hands the class loader to createFromParcel, so the loader-aware
         * constructor is always the one used.
         */
        public static final Creator<SavedState> CREATOR = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel, ClassLoader loader) {
                return new SavedState(parcel, loader);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        });
    }


}

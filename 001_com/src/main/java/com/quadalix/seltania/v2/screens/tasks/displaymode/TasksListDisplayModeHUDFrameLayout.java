/*
 * Turns pinch-zoom scale changes from GWPinchToZoomCoordinatorLayout into a choice among the
 * Compressed, Normal and Extended list modes. setPincher registers this view for both kinds of
 * scale callback. onScale measures the change from a baseline scale, pinchStartScale. Past 0.07 it
 * starts feeding a travel percentage to the indicator, and past 0.16 it steps one mode and
 * re-bases. onScaleHudEnd applies the final mode and stores it in settings when a list is set.
 * applyDisplayMode keeps the title pager page, the subtitle, the indicator and the three button
 * icons in step, mirroring the page order for RTL.
 */
package com.quadalix.seltania.v2.screens.tasks.displaymode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.components.layout.GWPinchToZoomCoordinatorLayout;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import hugo.weaving.DebugLog;

public class TasksListDisplayModeHUDFrameLayout extends FrameLayout implements GWPinchToZoomCoordinatorLayout.ScaleHudEventListener, GWPinchToZoomCoordinatorLayout.ScaleEventListener {
    /**
     * Scale change needed before the indicator starts tracking travel toward the next mode.
     */
    public static final float SCALE_START_THRESHOLD = 0.07f;
    /**
     * Scale change needed to step to the adjacent mode. The travel percentage is measured against
     * this, so a change of 0.08 gives 50.
     */
    private static final float MODE_CHANGE_THRESHOLD = 0.16f;
    /**
     * Baseline scale for the current step. A value of 0 means unset, and the next scale callback
     * stores its own scale here.
     */
    float pinchStartScale = 0;
    ViewPager titlePager;
    TextView subtitleView;
    ImageView compressedButton, normalButton, extendedButton;
    TasksListDisplayModeHudPagerIndicatorView indicatorView;
    /**
     * Set once the change passes SCALE_START_THRESHOLD. From then on, onScale sends travel
     * percentages instead of waiting.
     */
    boolean isTravelling;
    /**
     * Null until the first applyDisplayMode. Because it is compared by identity, applying the same
     * mode twice does nothing.
     */
    private TasksListDisplayMode displayMode;
    private DisplayHUDListener displayHudListener;
    private TaskList taskList;
    /**
     * Read on attach. Until then it is false, so the LTR page order is used.
     */
    private boolean isRtl;

    public TasksListDisplayModeHUDFrameLayout(Context context) {
        this(context, null);
    }

    public TasksListDisplayModeHUDFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TasksListDisplayModeHUDFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public TasksListDisplayModeHUDFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Inflates the HUD layout into this view and attaches the three-page title adapter. The HUD
     * starts hidden, and nothing in this class makes it visible.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.v2_view_hud_tasksdisplaymode, this);
        titlePager = (ViewPager) findViewById(R.id.tlv_hud_title_pager);
        subtitleView = (TextView) findViewById(R.id.tlv_hud_subtitle);
        compressedButton = (ImageView) findViewById(R.id.tlv_hud_btn_compressed);
        normalButton = (ImageView) findViewById(R.id.tlv_hud_btn_normal);
        extendedButton = (ImageView) findViewById(R.id.tlv_hud_btn_extended);
        indicatorView = (TasksListDisplayModeHudPagerIndicatorView) findViewById(R.id.tlv_indicator);
        titlePager.setAdapter(new HudPagerAdaper());
        setVisibility(INVISIBLE);
    }

    public void setDisplayHUDListener(DisplayHUDListener displayHudListener) {
        this.displayHudListener = displayHudListener;
    }

    @Override
    public boolean onScaleHudTapped(GWPinchToZoomCoordinatorLayout layout) {
        // With a listener, the listener's result is returned; without one, the tap reports true.
        if (displayHudListener != null)
            return displayHudListener.onHudTapped(this);

        return true;
    }

    /**
     * Clears any gesture baseline and travel state left from a previous list. It then shows the
     * mode stored in settings without animation.
     */
    public void setList(TaskList list) {
        this.taskList = list;
        pinchStartScale = 0;
        isTravelling = false;
        applyDisplayMode(A2DOApplication.getSettings().getDisplayMode(), false);
    }

    /**
     * Must be called for onScale and onScaleHudEnd to reach this view at all.
     */
    public void setPincher(GWPinchToZoomCoordinatorLayout pinchView) {
        pinchView.setScaleHudEventListener(this);
        pinchView.setScaleEventListener(this);
    }

    @Override
    public void onScaleHudEnd(float pinchOriginX, float newScale) {
        // Applies the mode for the final scale before the baseline is cleared, so a step passed at
        // release still takes effect.
        applyDisplayMode(modeForScale(newScale), false);
        pinchStartScale = 0;
        isTravelling = false;
        if (taskList != null) {
            // pinchStartScale was just reset, so this call re-seeds it with newScale. The change
            // is then 0 and the call returns the mode applied above, so the saved setting matches
            // what is shown.
            A2DOApplication.getSettings().setDisplayMode(modeForScale(newScale));
        }
    }

    @DebugLog
    private void applyDisplayMode(TasksListDisplayMode displayMode, boolean withAnimation) {
        // Skipped when the mode is unchanged, which keeps the pager from being reset on every
        // scale callback.
        if (this.displayMode != displayMode) {
            this.displayMode = displayMode;
            switch (displayMode) {
                case Compressed:
                    // Page 0 is leftmost. In RTL the adapter puts Extended first, so Compressed is
                    // page 2.
                    titlePager.setCurrentItem(isRtl ? 2 : 0, withAnimation);
                    break;
                case Normal:
                    titlePager.setCurrentItem(1, withAnimation);
                    break;
                case Extended:
                    titlePager.setCurrentItem(isRtl ? 0 : 2, withAnimation);
                    break;
                default:
                    titlePager.setCurrentItem(0, withAnimation);
                    break;
            }

            subtitleView.setText(displayMode.getHintText(getContext()));

            // setDisplayMode also clears the indicator's travel, so any partial segment disappears
            // after a step.
            indicatorView.setDisplayMode(displayMode);
            // The current mode's button gets the first drawable of its pair and the other two get
            // the second.
            compressedButton.setImageResource(displayMode == TasksListDisplayMode.Compressed ? R.drawable.v2_hud_tlm_compressed_t : R.drawable.v2_hud_tlm_compressed_n);
            normalButton.setImageResource(displayMode == TasksListDisplayMode.Normal ? R.drawable.v2_hud_tlm_normal_t : R.drawable.v2_hud_tlm_normal_n);
            extendedButton.setImageResource(displayMode == TasksListDisplayMode.Extended ? R.drawable.v2_hud_tlm_extended_t : R.drawable.v2_hud_tlm_extended_n);
        }
    }

    /**
     * Starts from the current mode, or Normal if none is set yet. It steps one mode only when the
     * change from the baseline exceeds 0.16: down when shrinking, up when growing. For example, a
     * baseline of 1.0 and a scale of 0.8 in Normal give a change of -0.2, which becomes
     * Compressed. Shrinking further in Compressed stays Compressed through the default branch.
     */
    private TasksListDisplayMode modeForScale(float currentScale) {
        TasksListDisplayMode newMode = displayMode == null ? TasksListDisplayMode.Normal : displayMode;

        // Side effect: the first call of a gesture fixes the baseline here, and that call always
        // returns the current mode.
        if (pinchStartScale == 0) {
            pinchStartScale = currentScale;
        }

        float change = currentScale - pinchStartScale;
        // Strict comparison, so a change of exactly 0.16 does not step.
        boolean newModeSelected = Math.abs(change) > MODE_CHANGE_THRESHOLD;

        if (newModeSelected) {
            if (change < 0) {
                switch (displayMode) {
                    case Normal: newMode = TasksListDisplayMode.Compressed; break;
                    case Extended: newMode = TasksListDisplayMode.Normal; break;
                    default: newMode = TasksListDisplayMode.Compressed; break;
                }
            } else {
                switch (displayMode) {
                    case Compressed: newMode = TasksListDisplayMode.Normal; break;
                    case Normal: newMode = TasksListDisplayMode.Extended; break;
                    default: newMode = TasksListDisplayMode.Extended; break;
                }
            }

        }

        return newMode;
    }

    @Override
    public void onScale(GWPinchToZoomCoordinatorLayout layout, float scaleFactor, float pinchOriginX, float newScale) {
        if (pinchStartScale == 0) {
            pinchStartScale = newScale;
        }

        TasksListDisplayMode newMode = modeForScale(newScale);

        // After a step, the baseline moves to the current scale and travel restarts, so the next
        // step needs a fresh change.
        if (newMode != displayMode) {
            pinchStartScale = newScale;
            isTravelling = false;
            applyDisplayMode(newMode, true);
        } else {
            float change = newScale - pinchStartScale;
            // At either end mode, pushing further has no next mode, so the baseline follows the
            // scale. The local change keeps its earlier value for the checks below.
            if (change < 0 && displayMode == TasksListDisplayMode.Compressed) {
                pinchStartScale = newScale;
            } else if (change > 0 && displayMode == TasksListDisplayMode.Extended) {
                pinchStartScale = newScale;
            }
            if (!isTravelling) {
                // Re-basing when travel starts means the percentage counts from this point, not
                // from the gesture start.
                if (Math.abs(change) > SCALE_START_THRESHOLD) {
                    pinchStartScale = newScale;
                    isTravelling = true;
                }
            } else {
                // Signed percent of one step, for example -0.04 * 100 / 0.16 = -25. The sign gives
                // the direction.
                float travelPercentage = (change * 100 / MODE_CHANGE_THRESHOLD);
                // Indicator travel by percentage
                indicatorView.setNextModeTravelPercentage(travelPercentage);
            }
        }
    }

    /**
     * No state is cleared here. The baseline and travel are reset only by onScaleHudEnd, setList
     * or a mode step.
     */
    @Override
    public void onScaleBegin(GWPinchToZoomCoordinatorLayout layout) {
    }

    @Override
    public void onScaleCancel(GWPinchToZoomCoordinatorLayout layout) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.isRtl = ViewUtils.isRtl(this);
    }

    /**
     * Its result becomes the return value of onScaleHudTapped.
     */
    public interface DisplayHUDListener {
        boolean onHudTapped(TasksListDisplayModeHUDFrameLayout view);
    }

    /**
     * Three fixed pages, each holding only a title. The position order mirrors for RTL to match
     * the page numbers chosen in applyDisplayMode.
     */
    public class HudPagerAdaper extends PagerAdapter {

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            // Each page's key object is the page view itself, as returned by instantiateItem.
            return v == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int pos) {
            // Inflated without a parent and then added to the container, because the adapter must
            // add its own page view.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.v2_view_hud_tasksdisplaymode_tadapteritem_title, null);
            // Normal remains the mode for any position outside 0 to 2.
            TasksListDisplayMode mode = TasksListDisplayMode.Normal;
            switch (pos) {
                case 0 : mode = isRtl ? TasksListDisplayMode.Extended : TasksListDisplayMode.Compressed; break;
                case 1 : mode = TasksListDisplayMode.Normal; break;
                case 2 : mode = isRtl ? TasksListDisplayMode.Compressed : TasksListDisplayMode.Extended; break;
            }

            TextView textView = (TextView) v.findViewById(R.id.tlv_hud_title);
            textView.setText(mode.getTitle(getContext()));
            container.addView(v);

            return v;
        }

    }
}

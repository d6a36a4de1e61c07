/*
 * Implements the bar above the task list that shows the sort mode and direction, the scheduled,
 * held and focus-mode buttons, a hidden-task count and a search indicator, or a select-all label
 * while batch editing. The setters only store state, so callers set what changed and then call
 * refresh(), which is the single place that updates views. refresh() picks between the batch-edit
 * layout and the normal layout, and animates the direction arrow, the count text and the focus
 * icon. It compares the current state with the state saved at the end of the previous normal
 * refresh. Taps go to ISortBarListner, except that the select-all tap also flips the local flag
 * and refreshes the bar itself. The bar also gives its CoordinatorLayout parent a scrolling
 * behavior.
 */
package com.quadalix.seltania.v2.screens.tasks.sortbar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.jalvoto.android.commontools.ui.RTViewPropertiesHelper;
import com.google.android.material.appbar.AppBarLayout;
import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.SortByUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

public class SortBarFrameLayout extends RelativeLayout implements CoordinatorLayout.AttachedBehavior {

  TextView sortingModeText;
  TextView extraCountText;
  AppCompatImageView sortingDirectionIcon;
  AppCompatImageView focusModeIcon;
  AppCompatImageView scheduledIcon;
  AppCompatImageView pausedIcon;
  AppCompatImageView searchIndicator;
  View               searchGap;
  View               batchModeGap;

  /**
   * Sort direction as passed to setSortMode; refresh points the arrow at 0 degrees for 0 and at
   * 180 degrees for any other value.
   */
  private int  sortMode;
  private int  sortDirection;
  /**
   * Shown only while focus mode is active: 1 uses the singular string, any value above 1 uses the
   * formatted plural, and 0 or a negative value shows no count.
   */
  private int  sortBarHiddenCount;
  private boolean scheduledSelected;
  private boolean heldSelected;
  private boolean showHeldButton;
  private boolean showScheduledButton;
  private boolean focusModeActive;
  private boolean inSearchMode;
  private boolean inBatchEditMode;
  private boolean batchSelectAll;

  private View rootView;

  // Starts out visible so that the first refresh without hidden tasks fades the count out.
  private boolean lastExtraCountVisible = true;
  /**
   * Focus state at the last normal-mode refresh; the icon's pop animation plays only when the
   * current state differs from it.
   */
  private boolean lastFocusModeActive;

  /**
   * Receives the bar's taps; every handler checks for null first, so taps do nothing until a
   * listener is set.
   */
  public interface ISortBarListner {
    void onSelectAllToggled(SortBarFrameLayout view, boolean selectAll);

    void onScheduledClick(SortBarFrameLayout view);

    void onHeldClick(SortBarFrameLayout view);

    void onFocusModeClick(SortBarFrameLayout view);

    void onFocusModeLongClick(SortBarFrameLayout view);
  }

  private ISortBarListner listener;

  public ISortBarListner getSortBarListner() {
    return listener;
  }

  /**
   * Only stores the flag; the select or deselect label changes on the next refresh.
   */
  public void setBatchToggleSelectAll(boolean selectAll) {
    if (batchSelectAll != selectAll) {
      batchSelectAll = selectAll;
    }
  }

  /**
   * Applies the enabled state to the sort label and the focus, scheduled and paused icons through
   * the helper.
   */
  @Override
  public void setEnabled(boolean enabled) {
    RTViewPropertiesHelper.setViewsEnabled(enabled, sortingModeText, focusModeIcon, scheduledIcon, pausedIcon);
  }

  /**
   * Entering or leaving batch edit clears select-all, so the next batch-mode refresh shows the
   * select-all label rather than deselect-all.
   */
  public void setIsInBatchEditMode(boolean isInBatchEditMode) {
    if (inBatchEditMode != isInBatchEditMode) {
      inBatchEditMode = isInBatchEditMode;
      batchSelectAll = false;
    }
  }

  public void setIsInSearchMode(boolean isInSearchMode) {
    if (inSearchMode != isInSearchMode) {
      inSearchMode = isInSearchMode;
    }
  }

  public void setSortBarListner(ISortBarListner listener) {
    this.listener = listener;
  }

  public SortBarFrameLayout(Context context) {
    this(context, null);
  }

  public SortBarFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * The other constructors end here, so the layout is inflated and the listeners are wired once
   * per instance.
   */
  public SortBarFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews(context);
  }

  private void initViews(Context context) {
    // When a root is given, inflate attaches the layout's children to this view and returns this
    // view, so rootView is the bar itself.
    rootView = inflate(context, R.layout.v2_view_task_sortbar, this);
    sortingModeText       = findViewById(R.id.sortBarSortingMode);
    extraCountText        = findViewById(R.id.sortBarExtraCount);
    sortingDirectionIcon  = findViewById(R.id.sortBarSortingDirection);
    focusModeIcon         = findViewById(R.id.sortBarFocusMode);
    scheduledIcon         = findViewById(R.id.sortBarScheduledButton);
    pausedIcon            = findViewById(R.id.sortBarPausedButton);
    searchIndicator       = findViewById(R.id.sortBarSearchIndicator);
    searchGap             = findViewById(R.id.sortBarSearchGap);
    batchModeGap          = findViewById(R.id.batchModeGap);

    // The listener is told the new value before the flag flips, then refresh swaps the label: from
    // false, the listener receives true, the flag becomes true and the label reads deselect all.
    // With no listener the tap changes nothing.
    final OnClickListener selectAllClickListener = v -> {
      if (listener != null) {
        listener.onSelectAllToggled(SortBarFrameLayout.this, !batchSelectAll);
        batchSelectAll = !batchSelectAll;
        refresh();
      }
    };

    // The whole bar and the sort label share one select-all handler.
    rootView.setOnClickListener(selectAllClickListener);
    sortingModeText.setOnClickListener(selectAllClickListener);

    focusModeIcon.setOnClickListener(v -> {
      if (listener != null)
        listener.onFocusModeClick(SortBarFrameLayout.this);
    });

    focusModeIcon.setOnLongClickListener(v -> {
      if (listener != null)
        listener.onFocusModeLongClick(SortBarFrameLayout.this);
      // Returning true consumes the long press, so a click is not also delivered when the finger
      // lifts.
      return true;
    });

    scheduledIcon.setOnClickListener(v -> {
      if (listener != null)
        listener.onScheduledClick(SortBarFrameLayout.this);
    });

    pausedIcon.setOnClickListener(v -> {
      if (listener != null)
        listener.onHeldClick(SortBarFrameLayout.this);
    });

  }

  /**
   * A new ScrollingViewBehavior is returned on each call; it lets the CoordinatorLayout lay this
   * bar out below its AppBarLayout.
   */
  @NonNull
  @Override
  public CoordinatorLayout.Behavior getBehavior() {
    return new AppBarLayout.ScrollingViewBehavior();
  }

  /**
   * Like the other setters, this only stores state; nothing changes on screen until refresh runs.
   */
  public void setScheduledState(boolean isScheduledSelected, boolean showScheduledButton) {
    scheduledSelected = isScheduledSelected;
    this.showScheduledButton = showScheduledButton;
  }

  public void setExtraCount(boolean focusModeIsActive, int sortBarHiddenCount) {
    focusModeActive = focusModeIsActive;
    this. sortBarHiddenCount = sortBarHiddenCount;
  }

  public void setHeldState(boolean isHeldSelected, boolean showHeldButton) {
    heldSelected = isHeldSelected;
    this.showHeldButton = showHeldButton;
  }

  public void setSortMode(int sortMode, int sortDirection) {
    this.sortMode = sortMode;
    this.sortDirection = sortDirection;
  }

  /**
   * Rebuilds every child's text, icon and visibility from the stored fields, so it is safe to call
   * after any combination of setters.
   */
  public void refresh() {
    if (inBatchEditMode) {
      // Reset the visibility of the other controls. We activate only a few.
      if (batchSelectAll)
        sortingModeText.setText(getContext().getString(R.string.deselect_all));
      else
        sortingModeText.setText(getContext().getString(R.string.select_all));

      // Batch edit shows only the select-all label and the two gaps.
      sortingDirectionIcon.setVisibility(View.GONE);
      focusModeIcon.setVisibility(View.GONE);
      extraCountText.setVisibility(View.GONE);
      scheduledIcon.setVisibility(View.GONE);
      pausedIcon.setVisibility(View.GONE);
      searchIndicator.setVisibility(View.GONE);
      searchGap.setVisibility(VISIBLE);
      batchModeGap.setVisibility(VISIBLE);
      // Batch mode returns before the last-state fields are saved, so the first normal refresh
      // afterwards compares against the state from before batch edit.
      rootView.setBackground(getResources().getDrawable(R.drawable.v2_taskslist_sortbar_batchedit_bg));
    } else {
      rootView.setBackground(getResources().getDrawable(R.drawable.v2_taskslist_sortbar_bg));

      // The search indicator and searchGap are never both visible in normal mode; one takes the
      // other's place.
      if (inSearchMode) {
        searchIndicator.setVisibility(VISIBLE);
        searchGap.setVisibility(GONE);
      } else {
        searchIndicator.setVisibility(GONE);
        searchGap.setVisibility(VISIBLE);
      }

      batchModeGap.setVisibility(GONE);

      sortingDirectionIcon.setVisibility(VISIBLE);

      // Rotation is animated to an absolute angle, so repeated refreshes with the same direction
      // leave the arrow still. The overshoot makes it swing slightly past the target and settle.
      if (sortDirection == 0) {
        sortingDirectionIcon.animate().rotation(0)
                                      .setDuration(400)
                                      .setInterpolator(new OvershootInterpolator(0.9f))
                                      .start();
      } else {
        sortingDirectionIcon.animate().rotation(180)
                                      .setDuration(400)
                                      .setInterpolator(new OvershootInterpolator(0.9f))
                                      .start();
      }

      sortingModeText.setText(SortByUtils.getSortTypeName(getContext(), sortMode));

      if (showHeldButton) {
        // The held icon is chosen on every refresh, so the selected state stays current even when
        // the button's visibility does not change.
        pausedIcon.setImageResource((heldSelected ? R.drawable.vector_sortbarheldbutton_selected : R.drawable.vector_sortbarheldbutton_normal));
        pausedIcon.setVisibility(VISIBLE);
      } else
        pausedIcon.setVisibility(GONE);

      if (showScheduledButton) {
        scheduledIcon.setVisibility(VISIBLE);
        scheduledIcon.setImageResource((scheduledSelected ? R.drawable.vector_sortbarscheduledbutton_selectedasc : R.drawable.vector_sortbarscheduledbutton_normalasc));
      } else
        scheduledIcon.setVisibility(GONE);

      // True when the count text should be shown after this refresh; it stays false outside focus
      // mode whatever the count is.
      boolean extraItemsHidden = false;

      if (focusModeActive) {
        if (sortBarHiddenCount == 1) {
          extraItemsHidden = true;
          extraCountText.setText(R.string.v2_task_hidden);
        } else if (sortBarHiddenCount > 1) {
          extraItemsHidden = true;
          // With a count of 3 this formats the plural string with "3".
          extraCountText.setText(getContext().getString(R.string.v2_tasks_hidden, String.valueOf(sortBarHiddenCount)));
        }
      }

      // The count is animated only when its visibility changes from the last normal refresh;
      // otherwise the branches below set the final state at once.
      if (lastExtraCountVisible != extraItemsHidden) {
        if (extraItemsHidden) {
          extraCountText.setVisibility(VISIBLE);
          // The fade-in starts 10 dp to the right and fully transparent, then slides left into
          // place over 250 ms.
          extraCountText.setTranslationX(ViewUtils.dpToPixels(getContext(), 10.0f));
          extraCountText.setAlpha(0.0f);

          extraCountText.animate().translationX(0f)
                                  .alpha(1f)
                                  .setDuration(250)
                                  .setListener(new Animator.AnimatorListener() {
                                    boolean cancelled = false;

                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                      if (!cancelled && extraCountText != null)
                                        extraCountText.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                      cancelled = false;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                  })
                                  .start();
        } else {
          // The fade-out starts from full opacity at the current position and slides 10 dp right
          // while fading.
          extraCountText.setVisibility(VISIBLE);
          extraCountText.setAlpha(1);

          extraCountText.animate().translationX(ViewUtils.dpToPixels(getContext(), 10.0f))
                                  .alpha(0f)
                                  .setDuration(250)
                                  .setListener(new Animator.AnimatorListener() {
                                    boolean cancelled = false;

                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                      // The cancelled check keeps a fade-out that was cancelled
                                      // before it finished from clearing and hiding the text.
                                      if (!cancelled && extraCountText != null) {
                                        extraCountText.setText("");
                                        extraCountText.setVisibility(View.GONE);
                                      }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                      cancelled = true;
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }
                                  })
                                  .start();
        }
      } else if (extraItemsHidden) {
        extraCountText.setVisibility(VISIBLE);
      } else {
        extraCountText.setText("");
        extraCountText.setVisibility(GONE);
      }

      focusModeIcon.setVisibility(View.VISIBLE);
      focusModeIcon.setImageResource((focusModeActive ? R.drawable.vector_sortbarfocusbutton_selectedasc : R.drawable.vector_sortbarfocusbutton_normalasc));
      // When focus mode changes, the icon scales from 85% back to full size in both axes over 550
      // ms, with an overshoot that briefly passes full size.
      if (lastFocusModeActive != focusModeActive) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(focusModeIcon, "scaleX", 0.85f, 1.0f);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(focusModeIcon, "scaleY", 0.85f, 1.0f);
        anim1.setDuration(450 + 100);
        anim2.setDuration(450 + 100);
        AnimatorSet setAnim = new AnimatorSet();
        setAnim.play(anim1).with(anim2);
        setAnim.setInterpolator(new OvershootInterpolator(1.0f));
        setAnim.start();
      }

      // Saved for the next refresh's comparisons.
      lastExtraCountVisible = extraItemsHidden;
      lastFocusModeActive = focusModeActive;
    }
  }


}

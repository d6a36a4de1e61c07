/*
 * Binds one TaskList to a row of an expandable recycler list and shows its title, a task-count
 * text, a small colored indicator and a selection ribbon. bind stores the list and reads the
 * counter mode from settings. It blanks stale counters and calls loadCounters, which either
 * renders at once or first computes the counts on a background task once scrolling stops, then
 * hands off to refreshCounters for the text, colors and indicator. applySelection switches the
 * highlight with circular-reveal animations, and cancelAnimations stops earlier ones first.
 * applySwipePosition moves the counters, progress bar and indicator using panel sizes given
 * earlier through setPanelSize. A per-row context menu, built according to the list's kind, sends
 * item clicks by their order number to IListViewHolderActions.
 */
package com.quadalix.seltania.v2.screens.lists.viewholders.listpanel;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvoto.android.commontools.os.RTAsyncTask;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.components.text.FadedTextView;
import com.quadalix.seltania.v2.screens.lists.adapters.IRecyclerScrollEventsProvider;
import com.quadalix.seltania.v2.utils.SystemListUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.Locale;

/**
 * State here is shared by three paths: counter loading, selection animation and swipe layout.
 * Protected fields such as panelWidth, slideThreshold and translationBase are exposed to
 * subclasses.
 */
public abstract class AbstractListViewHolder extends AbstractExpandableItemViewHolder implements MenuItem.OnMenuItemClickListener {
  /**
   * One span instance is reused on every refresh to color the overdue prefix of the counter text.
   */
  private final ForegroundColorSpan overdueSpan;
  protected final float density;
  private ListViewHolderClickListener clickListener;
  private IRecyclerScrollEventsProvider scrollEventsProvider;
  /**
   * Set by bind when the counters shown are stale. While it is true, refreshCounters posts
   * loadCounters instead of rendering, and the selection paths skip their counter refresh.
   */
  protected boolean needsCounterRefresh;
  /**
   * Guards against overlapping loads. Set in loadCounters and cleared either on its synchronous
   * paths or in the background task's onSuccess.
   */
  private boolean countersLoading;

  public View listContainer;
  public FadedTextView titleView;
  public TextView titleIconView;
  public TextView countersView;
  public View colorIndicator;
  public View selectedRibbon;
  protected Context context;
  protected boolean isRtl;
  private boolean swipeEnabled;
  public ProgressBar loadingProgress;

  public TaskList taskList;
  protected boolean highlighted;
  protected int slideThreshold;
  protected int panelWidth;
  protected int panelOffset;

  private boolean isFocusList;
  protected int colorIndicatorWidth;
  /**
   * Parsed from settings in bind: 0 shows no counters, 1 shows only the overdue count, 2 shows
   * "overdue | undone".
   */
  private int counterMode;
  /**
   * Only index 0 is read, as the row's x position when computing the drag distances.
   */
  protected int[] itemLocation;
  private int startOffset;
  protected int translationBase;

  android.os.Handler handler;
  protected AnimatorSet revealAnimatorSet;
  private IListViewHolderActions actions;


  public AbstractListViewHolder(final View view, final ListViewHolderClickListener listener) {
    super(view);

    context = view.getContext();
    isRtl = ViewUtils.isRtl(view);
    density = context.getResources().getDisplayMetrics().density;

    // Runnables posted here run on the main thread after the current call returns. This is used to
    // defer loadCounters and the long-click callback.
    handler = new android.os.Handler(Looper.getMainLooper());

    overdueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.v2_taskslist_task_overdue));

    // Initialize views
    listContainer = view.findViewById(R.id.listContainer);
    titleView = (FadedTextView) view.findViewById(R.id.listTitle);
    titleIconView = (TextView) view.findViewById(R.id.listTitleIcon);
    countersView = (TextView) view.findViewById(R.id.listCounters);
    selectedRibbon = view.findViewById(R.id.listSelectedStateRibbon);
    colorIndicator = view.findViewById(R.id.colorIndicator);
    loadingProgress = (ProgressBar) view.findViewById(R.id.loadingProgressView);

    countersView.setText("");

    loadingProgress.setIndeterminate(false);
    loadingProgress.setVisibility(View.GONE);

    colorIndicatorWidth = (int) context.getResources().getDimension(R.dimen.list_color_indicator_width);

    this.clickListener = listener;

    // The adapter position is read when the click happens, so it follows moves made after binding.
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null)
          listener.onItemClick(AbstractListViewHolder.this, getAdapterPosition());
      }
    });

    view.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
      @Override
      public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        menu.setHeaderTitle(taskList.getTitle());

        boolean canDuplicate = false;
        boolean canArchive = false;
        boolean canDelete = false;
        boolean canEdit = true;

        if (SystemListUtils.isInboxList(taskList)) {
          canEdit = true;
          canDelete = false;
        } else if (SystemListUtils.isSystemList(taskList)) {
          canEdit = !SystemListUtils.isDoneList(taskList);
        } else if (taskList.isSmartList()) {
          canEdit = true;
          canDuplicate = true;
          canDelete = true;
          canArchive = false;
        } else if (taskList.isCaldavIsFamilyShared() || taskList.doesCaldavSupportsOtherThanTodos()) {
          canEdit = true;
          canDelete = false;
          canArchive = true;
        } else {
          canEdit = true;
          canDuplicate = false;
          canArchive = true;
          canDelete = true;
        }

        if (canEdit) {
          // All items share id 0, so the order argument (0 to 5) is what onMenuItemClick uses to
          // tell them apart.
          menu.add(0, 0, 0, R.string.edit).setOnMenuItemClickListener(AbstractListViewHolder.this);
        }

        menu.add(0, 0, 1, R.string.change_statuses).setOnMenuItemClickListener(AbstractListViewHolder.this);

        menu.add(0, 0, 2, R.string.manage_lists).setOnMenuItemClickListener(AbstractListViewHolder.this);

        if (canDuplicate) {
          menu.add(0, 0, 3, R.string.duplicate).setOnMenuItemClickListener(AbstractListViewHolder.this);
        }

        if (canArchive){
          menu.add(0, 0, 4, R.string.archive).setOnMenuItemClickListener(AbstractListViewHolder.this);
        }

        if (canDelete) {
          menu.add(0, 0, 5, R.string.delete).setOnMenuItemClickListener(AbstractListViewHolder.this);
        }

        // Posted so the long-click callback runs after the menu has been built and this method has
        // returned.
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onItemLongClick(AbstractListViewHolder.this, getAdapterPosition());
          }
        });
      }
    });
  }

  /**
   * Renders the counters from the list's current counts. It returns at once while a load is
   * running, and hands off to a posted loadCounters when a refresh is still pending.
   */
  private void refreshCounters(boolean animated) {
    if (countersLoading) return;

    if (needsCounterRefresh) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          loadCounters();
        }
      });

      return;
    }

    loadingProgress.setIndeterminate(false);
    loadingProgress.setVisibility(View.GONE);

    // The indicator's visibility before this refresh decides whether it fades in at the end.
    boolean colorIndicatorVisible = (colorIndicator.getVisibility() == View.VISIBLE);

    needsCounterRefresh = false;

    int undoneCount = taskList.getDynNotDoneTaskCount(A2DOApplication.getTodoDAO(), false);
    int overdueCount = taskList.getDynOverdueTaskCount(A2DOApplication.getTodoDAO(), false);
    int duetodayCount = taskList.getDynDueTodayTaskCount(A2DOApplication.getTodoDAO(), false);

    // Due-today tasks alone produce no text, but they still affect the indicator below.
    if (undoneCount == 0 && overdueCount == 0) {
      countersView.setText("");
    } else {
      String overdueSubtitle = "";
      String undoneSubtitle = "";
      String subTitle = "";

      if (counterMode == 1) {
        if (overdueCount > 0) {
          // Counts above 999 are shown as "..". For example, overdue 1200 and undone 5 in mode 2
          // give ".. | 5".
          if (overdueCount > 999)
            overdueSubtitle = "..";
          else
            overdueSubtitle = String.format(Locale.getDefault(), "%d", overdueCount);

          subTitle = overdueSubtitle;
        }
      } else if (counterMode == 2) {
        if (overdueCount > 0) {
          if (overdueCount > 999)
            overdueSubtitle = "..";
          else
            overdueSubtitle = String.format(Locale.getDefault(), "%d", overdueCount);
        }

        // The separator appears only when both counts are present. Overdue 3 and undone 12 give "3
        // | 12"; overdue 0 and undone 12 give "12".
        if (overdueCount > 0 && undoneCount > 0) {
          undoneSubtitle = " | ";
        }

        if (undoneCount > 0) {
          if (undoneCount > 999)
            undoneSubtitle += "..";
          else
            undoneSubtitle += String.format(Locale.getDefault(), "%d", undoneCount);
        }

        subTitle = overdueSubtitle + undoneSubtitle;
      }
      if (subTitle.length() <= 0) {
        countersView.setText("");
      } else {
        // Lists that are not editable get a partly transparent text color (alpha 200 instead of
        // 255).
        int counterTextColorAlpha = taskList.isEditable() ? 255 : 200;
        // Dark grey on light custom list colors, white otherwise. System and inbox lists always
        // get white.
        int colorToSet = (!TaskList.isColorDark(taskList.getRedColor(), taskList.getGreenColor(), taskList.getBlueColor(), false) && !SystemListUtils.isSystemList(taskList) && !SystemListUtils.isInboxList(taskList)) ? Color.argb(counterTextColorAlpha, 80, 80, 80) : Color.argb(counterTextColorAlpha, 255, 255, 255);

        // Unhighlighted rows end on the theme stroke color. Highlighted rows animate from it to
        // colorToSet.
        Integer colorFrom = context.getResources().getColor(R.color.v2_color_theme_bluegrey_primarydarkerstroke);
        Integer colorTo = isHighlighted() ? colorToSet : colorFrom;
        if (animated) {
          // Stored in counterAnimator so cancelAnimations can stop it.
          counterAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
          counterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
              if (countersView != null)
                countersView.setTextColor((Integer) animator.getAnimatedValue());
            }
          });
          counterAnimator.start();
        } else {
          countersView.setTextColor(colorTo);
        }

        if (isHighlighted()) {
          countersView.setText(subTitle);
        } else {
          // The span covers the first overdueSubtitle.length() characters, which is the overdue
          // number. When there are no overdue tasks the span is empty, so the undone count stays
          // uncolored.
          Spannable colorfulSpan = new SpannableString(subTitle);
          colorfulSpan.setSpan(overdueSpan, 0, overdueSubtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
          countersView.setText(colorfulSpan, TextView.BufferType.SPANNABLE);
        }
      }
    }

    // Overdue takes priority over due-today when picking the indicator drawable.
    if (overdueCount == 0 && duetodayCount == 0) {
      colorIndicator.setVisibility(View.GONE);
    } else if (overdueCount > 0) {
      colorIndicator.setVisibility(View.VISIBLE);
      colorIndicator.setBackgroundResource(R.drawable.overdue_rounded_rect_indicator);
    } else if (duetodayCount > 0) {
      colorIndicator.setVisibility(View.VISIBLE);
      colorIndicator.setBackgroundResource(R.drawable.white_rounded_rect_indicator);
    }

    // Fades the indicator in only on an animated refresh that has just made it visible.
    if (animated && colorIndicator.getVisibility() == View.VISIBLE  && !colorIndicatorVisible) {
      colorIndicator.setAlpha(0f);
      ObjectAnimator fadeIn = ObjectAnimator.ofFloat(colorIndicator, "alpha", 0f, 1f);
      fadeIn.setDuration(250);
      fadeIn.start();
    }
  }

  private void revealSelect() {
    cancelAnimations();

    int startRadius = 0;
    // Using the larger container dimension as the end radius lets the circle cover the whole
    // ribbon.
    int finalRadius = Math.max(listContainer.getWidth(), listContainer.getHeight());
    // The rest position is clamped to the ribbon width, raised to at least slideThreshold, then
    // halved. Rest position 300, width 1000 and threshold 120 give a center x of 150.
    int xCenter = Math.max(Math.min(this.restPosition, selectedRibbon.getWidth()), slideThreshold) / 2;
    int yCenter = selectedRibbon.getHeight() / 2;

    Animator revealAnimator = ViewAnimationUtils.createCircularReveal(selectedRibbon, xCenter, yCenter, startRadius, finalRadius);

    revealAnimator.addListener(new Animator.AnimatorListener() {
      boolean cancelled = false;

      @Override
      public void onAnimationStart(Animator animator) {
        showRibbon();
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // Selection is reported to actions only after the reveal finishes. As in
        // revealDeselect, a cancelled reveal reports nothing.
        if (!cancelled && actions != null)
          actions.onUnhandledAction(taskList, getAdapterPosition());
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        cancelled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });

    revealAnimator.setDuration(220);

    // Runs alongside the reveal over the same 220 ms, going 0.35 to 1 and then holding at 1.
    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(selectedRibbon, "alpha", 0.35f, 1f, 1.0f);
    alphaAnimator.setDuration(220);

    revealAnimatorSet = new AnimatorSet();
    revealAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    revealAnimatorSet.playTogether(revealAnimator, alphaAnimator);
    revealAnimatorSet.start();

    // Counters are skipped while a load is pending, because refreshCounters would only defer to it
    // anyway.
    updateTitleColor(true);

    if (!needsCounterRefresh)
      refreshCounters(true);
  }

  /**
   * Shrinks a circle centered on the top edge at the indicator's width, while the ribbon fades
   * out.
   */
  private void revealDeselect() {
    cancelAnimations();

    int finalRadius = Math.max(listContainer.getWidth(), listContainer.getHeight());
    int yCenter = 0;
    int xCenter = colorIndicator.getWidth();

    Animator startAnimator = ViewAnimationUtils.createCircularReveal(selectedRibbon, xCenter, yCenter, finalRadius, 0);

    startAnimator.addListener(new Animator.AnimatorListener() {
      boolean cancelled = false;

      @Override
      public void onAnimationStart(Animator animator) {
        showRibbon();
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // Hides the ribbon only if the animation finished. A select that cancels this animation
        // keeps the ribbon visible.
        if (!cancelled) {
          selectedRibbon.setVisibility(View.GONE);
        }
      }

      @Override
      public void onAnimationCancel(Animator animator) {
        cancelled = true;
      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });

    startAnimator.setDuration(220);

    ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(selectedRibbon, "alpha", 1f, 0.35f, 0.0f);
    alphaAnimator.setDuration(220);

    revealAnimatorSet = new AnimatorSet();
    revealAnimatorSet.playTogether(startAnimator, alphaAnimator);
    revealAnimatorSet.start();

    updateTitleColor(true);

    if (!needsCounterRefresh)
      refreshCounters(true);
  }

  /**
   * Cancelling the set cancels its reveal animator, whose listener then skips its end action
   * (hiding the ribbon or reporting the selection). The counter and title color animators are
   * stopped as well.
   */
  private void cancelAnimations() {
    if (revealAnimatorSet != null) {
      revealAnimatorSet.cancel();
      revealAnimatorSet = null;
    }

    selectedRibbon.clearAnimation();
    selectedRibbon.animate().cancel();

    if (counterAnimator != null) {
      counterAnimator.cancel();
      countersView.animate().cancel();
      counterAnimator = null;
    }

    if (titleColorAnimator != null) {
      titleColorAnimator.cancel();
      titleColorAnimator = null;
    }
  }

  /**
   * Changes the ribbon without animation. The field is set before refreshCounters runs because
   * that method reads isHighlighted.
   */
  public void setHighlighted(boolean highlighted) {
    if (highlighted)
      showRibbon();
    else
      hideRibbon();

    this.highlighted = highlighted;

    if (!needsCounterRefresh)
      refreshCounters(false);
  }

  /**
   * The target is dark grey for a highlighted row with a light custom color, and white otherwise.
   * The animated path starts from the title's current text color.
   */
  protected void updateTitleColor(boolean animated) {
    int counterTextColorAlpha = taskList.isEditable() ? 255 : 200;
    if (animated) {
      int colorToSet = Color.argb(counterTextColorAlpha, 255, 255, 255);
      if (!TaskList.isColorDark(taskList.getRedColor(), taskList.getGreenColor(), taskList.getBlueColor(), false) && !SystemListUtils.isSystemList(taskList) && !SystemListUtils.isInboxList(taskList))
        colorToSet = Color.argb(counterTextColorAlpha, 80, 80, 80);

      Integer colorFrom = titleView.getCurrentTextColor();
      Integer colorTo = isHighlighted() ? colorToSet : Color.argb(counterTextColorAlpha, 255, 255, 255);
      if (animated && colorTo != colorFrom) {
        titleColorAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        titleColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animator) {
            if (titleView != null)
              titleView.setTextColor((Integer) animator.getAnimatedValue());
          }
        });

        titleColorAnimator.start();
      } else {
        titleView.setTextColor(colorTo);
      }
    } else {
      // The non-animated path computes the same target and applies it directly.
      int colorToSet = Color.argb(counterTextColorAlpha, 255, 255, 255);
      if (isHighlighted() && !SystemListUtils.isSystemList(taskList) && !SystemListUtils.isInboxList(taskList) && (!TaskList.isColorDark(taskList.getRedColor(), taskList.getGreenColor(), taskList.getBlueColor(), false)))
        colorToSet = Color.argb(counterTextColorAlpha, 80, 80, 80);

      titleView.setTextColor(colorToSet);
    }
  }

  public void setSwipeDistance(int offset) {
    this.swipeDistance = offset;
  }

  public boolean isSwipeEnabled() {
    return swipeEnabled;
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  /**
   * Swipe geometry set by applySwipePosition. dragDistance and dragOffset keep their values
   * between calls.
   */
  protected int restPosition = 0;
  protected int touchEnd = 0;
  protected int dragDistance = 0;
  protected int dragOffset = 0;
  protected int swipeDistance;
  protected boolean isPastThreshold;
  protected boolean isSwiped;
  ValueAnimator counterAnimator;
  ValueAnimator titleColorAnimator;

  /**
   * Dispatches on the menu order: 0 edit, 1 change statuses, 2 manage lists, 3 duplicate, 4
   * archive (secondary action), 5 delete (list action). It always returns true, so the click
   * counts as handled even when actions is null.
   */
  @Override
  public boolean onMenuItemClick(MenuItem item) {
    if (item.getOrder() == 0 && actions != null) {
      actions.onEditListRequested(taskList, getAdapterPosition());
    } else if (item.getOrder() == 1 && actions != null) {
      actions.onChangeStatusesRequested(taskList, getAdapterPosition());
    } else if (item.getOrder() == 2 && actions != null) {
      actions.onOpenScreen(taskList, getAdapterPosition());
    } else if (item.getOrder() == 3 && actions != null) {
      actions.onDuplicateSmartListRequested(taskList, getAdapterPosition());
    } else if (item.getOrder() == 4 && actions != null) {
      actions.onPerformSecondaryListAction(taskList, getAdapterPosition());
    } else if (item.getOrder() == 5 && actions != null) {
      actions.onPerformListAction(taskList, getAdapterPosition());
    }

    return true;
  }

  protected void showRibbon() {
    selectedRibbon.setVisibility(View.VISIBLE);
    // Resets alpha because a cancelled fade can leave the ribbon at 0 or 0.35.
    selectedRibbon.setAlpha(1.0f);
  }

  protected void hideRibbon() {
    selectedRibbon.setVisibility(View.GONE);
  }

  public void loadCounters() {
    if (countersLoading)
      return;

    countersLoading = true;
    // Cleared before rendering so that refreshCounters draws the counters instead of posting
    // another load.
    needsCounterRefresh = false;

    // Mode 0 shows nothing and computes no counts.
    if (counterMode == 0) {
      countersView.setText("");
      loadingProgress.setIndeterminate(false);
      loadingProgress.setVisibility(View.GONE);
      countersLoading = false;
      return;
    }

    loadingProgress.setIndeterminate(true);
    loadingProgress.setVisibility(View.VISIBLE);

    // When the list has no counters loaded yet, the work runs in the background. It polls every
    // 200 ms until scrolling stops, so setScrollEventsProvider must have been called before this
    // point.
    if (!taskList.didLoadCounters()) {
      new RTAsyncTask() {
        @Override
        protected void doInBackground() throws Throwable {
          // wait until the list stops scrolling before computing the counters
          while (scrollEventsProvider.isScrolling()) {
            try {
              Thread.sleep(200);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }

          // The returned count is discarded; refreshCounters asks for the counts again from
          // onSuccess.
          taskList.getDynNotDoneTaskCount(A2DOApplication.getTodoDAO(), false);
        }

        @Override
        protected void onSuccess() {
          countersLoading = false;
          refreshCounters(true);
        }
      }.execute();
    } else {
      // Counters are already loaded, so they are rendered right away without animation.
      countersLoading = false;
      refreshCounters(false);
    }
  }

  /**
   * Must be called before applySwipePosition or revealSelect, since both read these values.
   */
  public void setPanelSize(int slideThreshold, int panelWidth) {
    this.slideThreshold = slideThreshold;
    this.panelWidth = panelWidth;
  }

  public void setSwipeEnabled(boolean swipeEnabled) {
    this.swipeEnabled = swipeEnabled;
    // Refreshes the layout direction from the item view along with the flag.
    this.isRtl = ViewUtils.isRtl(itemView);
  }

  /**
   * Returns true when no list was bound before or the new list is not equal to the old one.
   * Counters are blanked when the row is at or inside the threshold, the list changed, or counts
   * are enabled but not loaded; loadCounters then runs.
   */
  public boolean bind(TaskList taskList) {
    boolean listChanged = false;

    if ((this.taskList == null) || (!this.taskList.equals(taskList)))
      listChanged = true;

    this.taskList = taskList;

    // The setting is stored as a string. A non-numeric value makes Integer.valueOf throw
    // NumberFormatException.
    counterMode = Integer.valueOf(A2DOApplication.getSettings().getListCounts());
    isFocusList = taskList.isFocusList();

    if ((restPosition <= slideThreshold) ||
            (listChanged) ||
            ((counterMode != 0) && !this.taskList.didLoadCounters())) {
      countersView.setText("");
      colorIndicator.setVisibility(View.GONE);
      loadingProgress.setIndeterminate(false);
      loadingProgress.setVisibility(View.GONE);
      // Left unset while a load is running, so that load's onSuccess renders the counters instead.
      if (!countersLoading)
        needsCounterRefresh = true;
    }
    loadCounters();

    return listChanged;
  }

  /**
   * Stored only, for use by subclasses.
   */
  public void setOffsets(int translationBase, int panelOffset) {
    this.panelOffset = panelOffset;
    this.translationBase = translationBase;
  }

  public void applySelection(boolean selected, boolean animate) {
    if (!animate)
      cancelAnimations();

    // With animation and no change in state, or with no list bound, the ribbon is only set to
    // match without animating.
    if ((highlighted == selected && animate) || taskList == null) {
      if (!selected) {
        selectedRibbon.setVisibility(View.GONE);
      } else {
        selectedRibbon.setVisibility(View.VISIBLE);
      }

      if (!needsCounterRefresh && taskList != null)
        refreshCounters(false);

      if (taskList != null)
        updateTitleColor(false);
    } else {
      // Updated before the reveal starts, because the counter and title refreshes read
      // isHighlighted.
      highlighted = selected;

      if (selected) {
        if (animate) {
          // createCircularReveal throws when, for example, the view is not attached. The fallback
          // applies the final state, still reports the selection, and clears animate so the
          // closing refresh runs.
          try {
            revealSelect();
          } catch (Exception ex) {
            showRibbon();
            updateTitleColor(false);
            if (!needsCounterRefresh)
              refreshCounters(true);

            if (actions != null)
              actions.onUnhandledAction(taskList, getAdapterPosition());

            animate = false;
          }
        } else {
          showRibbon();
          updateTitleColor(false);
        }
      } else {
        if (animate) {
          try {
            revealDeselect();
          } catch (Exception ex) {
            hideRibbon();
            updateTitleColor(false);
            if (!needsCounterRefresh)
              refreshCounters(true);
          }
        } else {
          hideRibbon();
          updateTitleColor(false);
        }
      }

      // Only the non-animated paths refresh counters here; the animated reveal paths already did.
      if (!animate && !needsCounterRefresh)
        refreshCounters(false);
    }
  }

  public void applySwipePosition(int restPosition, int touchEnd, int[] itemLocation, int startOffset) {
    this.restPosition = restPosition;
    this.touchEnd = touchEnd;
    this.itemLocation = itemLocation;
    this.startOffset = startOffset;

    boolean isTabletVersion = context.getResources().getBoolean(R.bool.isTabletVersion);

    if (this.itemLocation != null) {
      // The drag distance is the item's x minus the start offset. The drag offset adds the touch
      // travel on top of that.
      this.dragDistance = this.itemLocation[0] - this.startOffset;
      this.dragOffset = this.itemLocation[0] + (this.touchEnd - this.restPosition) - this.startOffset;
    } else {
      // Without a location, dragOffset is initialized to slideThreshold only while it is still 0.
      if (dragOffset == 0) {
        dragDistance = 0;
        dragOffset = slideThreshold;
      }
    }

    // Two thirds of the panel width is the mark. For a panel of 600 that is 399.6, so an LTR drag
    // distance of 300 counts as past the threshold.
    isPastThreshold = (!isRtl && dragDistance <= (panelWidth * 0.666f)) || (isRtl && dragOffset >= panelWidth - (panelWidth * 0.666f));

    // In LTR a row is swiped once its drag distance exceeds slideThreshold; in RTL the test is
    // mirrored against the drag offset.
    isSwiped = (!isRtl && dragDistance > (slideThreshold)) || (isRtl && dragOffset < panelWidth - slideThreshold);

    if (isSwiped) {
      // Panel 600 with drag distance 300 gives xOffset -300 and centerOffset 99, so past the
      // threshold the counters sit at -201.
      int xOffset = !isRtl ? -(panelWidth - dragDistance)  : dragOffset;
      int centerOffset = (int) ((panelWidth * 0.666f) - dragDistance);
      if (isRtl)
        centerOffset = (int) ((dragOffset - (panelWidth - (panelWidth * 0.666f)))) * -1;

      // Tablets keep the counters and progress bar at no translation.
      if (isTabletVersion) {
        countersView.setTranslationX(0);
        loadingProgress.setTranslationX(0);
      } else if (isPastThreshold) {
        countersView.setTranslationX(xOffset + centerOffset);
        loadingProgress.setTranslationX(xOffset + centerOffset);
      } else {
        countersView.setTranslationX(xOffset);
        loadingProgress.setTranslationX(xOffset);
      }
      if (needsCounterRefresh)
        loadCounters();
    } else {
      // When not swiped, the counters are pushed one full panel width out, in the direction set by
      // layout direction.
      countersView.setTranslationX((isRtl ? -1 : 1) * panelWidth);
      loadingProgress.setTranslationX((isRtl ? -1 : 1) * panelWidth);
    }

    // The indicator follows the panel from the threshold onward; this test uses >= while isSwiped
    // uses >. It is then shifted by half its own width.
    int xOffset = ((!isRtl && dragDistance >= slideThreshold) || (isRtl && dragOffset <= panelWidth - slideThreshold)) ? ((!isRtl) ? -(panelWidth - dragDistance)  : dragOffset) : 0;
    colorIndicator.setTranslationX(xOffset + (colorIndicatorWidth / 2) * ((isRtl ? -1 : 1)));

    // Focus lists fade the indicator as the drag passes the threshold. In LTR, width 600,
    // threshold 120 and drag 360 give 1 - 240/480 = 0.5. The result is clamped at 0.
    if (isFocusList) {
      if (isRtl) {
        if (dragOffset >= panelWidth - slideThreshold) {
          colorIndicator.setAlpha(1.0f);
        } else {
          colorIndicator.setAlpha(Math.max((float) (dragOffset) / (float) (panelWidth - slideThreshold), 0));
        }
      } else {
        if (dragDistance <= slideThreshold) {
          colorIndicator.setAlpha(1.0f);
        } else {
          float numerator = dragDistance - slideThreshold;
          float denominator = panelWidth - slideThreshold;
          colorIndicator.setAlpha(Math.max((float) (1.0 - (numerator / denominator)), 0));
        }
      }
    } else {
      colorIndicator.setAlpha(1.0f);
    }

  }

  /**
   * Required before loadCounters can take its background path, which polls this provider.
   */
  public void setScrollEventsProvider(IRecyclerScrollEventsProvider scrollEventsProvider) {
    this.scrollEventsProvider = scrollEventsProvider;
  }

  public void setActions(IListViewHolderActions actions) {
    this.actions = actions;
  }

  /**
   * The click reports the adapter position at click time. The long-click report is posted to run
   * after the context menu has been built.
   */
  public interface ListViewHolderClickListener {
	  void onItemClick(AbstractListViewHolder holder, int position);
	  void onItemLongClick(AbstractListViewHolder holder, int position);
  }
}

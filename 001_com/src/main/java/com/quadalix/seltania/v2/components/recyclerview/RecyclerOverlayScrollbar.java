/*
 * Adds a thin scroll thumb next to a RecyclerView by inserting itself into the RecyclerView's
 * parent, pinned to the end edge. The thumb's height and offset come from the RecyclerView's
 * vertical scroll offset and range, and are recomputed on measure, on each scroll event and before
 * showing. Leaving the idle scroll state slides the bar in; returning to idle schedules a delayed
 * slide out through translationX. isScrolling, isShown and isShowing are shared by the scroll
 * listener, show() and the hide runnable. An adapter observer requests a relayout when the data
 * set changes.
 */
package com.quadalix.seltania.v2.components.recyclerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;
import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.v2.utils.view.ViewUtils;

import hugo.weaving.DebugLog;

public class RecyclerOverlayScrollbar extends ViewGroup {
	private View thumb;

	private RecyclerView recyclerView;
	private RecyclerView.Adapter adapter;
	private RecyclerView.AdapterDataObserver adapterDataObserver;

	/**
	 * isScrolling mirrors the RecyclerView's non-idle state, isShown is whether the bar is meant
	 * to be visible, and isShowing is true only while the slide-in animation runs.
	 */
	private boolean isScrolling;
	private boolean isShown;
	private boolean isShowing;
	private boolean pendingScrollUpdate;
	private boolean isObserverRegistered;

	private Runnable hideRunnable;
	private AnimatorSet animatorSet;

	private float density;
	private int thumbWidth;
	private int thumbHeight;
	private int thumbOffset;

	private int hiddenTranslationX;

	private final static int HIDE_DELAY_MS = 500;
	private final static int SHOW_DURATION_MS = 150;

	/**
	 * Only reachable through attachTo. initScrollbar must run first so the layout params it sets
	 * are in place when attachToRecyclerView adds this view to the parent.
	 */
	private RecyclerOverlayScrollbar(Context context, RecyclerView recyclerView) {
		super(context);
		initScrollbar();
		attachToRecyclerView(recyclerView);
	}

	private void initScrollbar() {
		final DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
		this.density = displayMetrics.density;

		// 4 dp converted to pixels: a density of 2.0 gives 8 px.
		this.thumbWidth = (int) (density * 4);

		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(thumbWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.END;
		setLayoutParams(layoutParams);
		setElevation(thumbWidth);
		// Elevation lifts the bar in drawing order, and the null outline provider keeps it from
		// casting a shadow.
		setOutlineProvider(null);

		// translation that moves the bar off-screen past the end edge
		this.hiddenTranslationX = thumbWidth * (ViewUtils.isRtl(this) ? -1 : 1);

		this.hideRunnable = () -> {
			// A scroll that starts after the runnable was posted keeps the bar visible; the next
			// return to idle schedules another hide.
			if (!isScrolling) {
				if (animatorSet != null && animatorSet.isStarted()) {
					animatorSet.cancel();
				}

				animatorSet = new AnimatorSet();

				ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this, TRANSLATION_X, hiddenTranslationX);
				slideAnimator.setInterpolator(new FastOutLinearInInterpolator());
				slideAnimator.setDuration(SHOW_DURATION_MS);

				animatorSet.play(slideAnimator);
				animatorSet.start();
				// Cleared when the slide-out starts, so a show() call during the slide-out can
				// start sliding the bar back in.
				isShown = false;
			}
		};
	}

	private void layoutThumb() {
		if (thumb == null || recyclerView == null) return;

		if (isInLayout()) {
			// during a layout pass the thumb's bounds are set through layout(...)
			thumb.layout(0, thumbOffset, thumbWidth, thumbOffset + thumb.getMeasuredHeight());
		} else {
			// outside of a layout pass the bounds are updated directly
			thumb.setTop(thumbOffset);
			// Uses the thumbHeight from updateThumbPosition rather than the measured height, so
			// scroll updates take effect without a new measure pass.
			thumb.setBottom(thumbOffset + thumbHeight);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// unregister adapterDataObserver
		if (adapter != null && adapterDataObserver != null && isObserverRegistered) {
			adapter.unregisterAdapterDataObserver(adapterDataObserver);
			// Clearing the reference and the flag makes a second detach do nothing.
			adapterDataObserver = null;
			isObserverRegistered = false;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
			layoutThumb();
			if (pendingScrollUpdate) {
					// The flag is consumed once, and show runs in a posted task after this layout
					// pass has finished.
					pendingScrollUpdate = false;
					post(() -> {
							show(true, false);
					});
			}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		if (thumb != null && recyclerView != null) {
			// Recomputing first means the thumb is measured at its current height, not the height
			// from the last scroll event.
			updateThumbPosition();

			thumb.measure(MeasureSpec.makeMeasureSpec(thumbWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(thumbHeight, MeasureSpec.EXACTLY));
		}
		// The width is always the thumb width; the height is whatever the parent offers.
		setMeasuredDimension(thumbWidth, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (oldw != w || oldh != h) {
			// A change to zero width does not request a new layout.
			if (w > 0) {
				requestLayout();
			}
		}
	}

	private void updateThumbPosition() {
		if (thumb == null || recyclerView == null) {
			thumbHeight = 0;
			return;
		}

		int computedOffset = recyclerView.computeVerticalScrollOffset();
		int computedRange = recyclerView.computeVerticalScrollRange();
		int height = getMeasuredHeight() - recyclerView.getPaddingBottom();
		// Example: a measured height of 1000, no bottom padding, a range of 4000 and an offset of
		// 1000 give a thumb of 1000/4000 × 1000 = 250 px at offset 1000/3000 × 750 = 250.
		int newThumbHeight = (int) ((height / (float) computedRange) * (float) height);
		int newThumbOffset = (int) ((computedOffset / (float) (computedRange - height)) * (float) (height - newThumbHeight));

		// If the content fits (range no larger than the height), or the range is 0, the thumb
		// would fill the height or more, so both values become 0 and show() keeps the bar hidden.
		if (newThumbHeight >= height) {
			newThumbOffset = 0;
			newThumbHeight = 0;
		}

		this.thumbOffset = newThumbOffset;
		this.thumbHeight = newThumbHeight;
	}

	void scheduleHide() {
		if (recyclerView != null) {
			// Removing the pending runnable first restarts the delay, so the bar hides 500 ms
			// after the last call.
			recyclerView.removeCallbacks(hideRunnable);
			recyclerView.postDelayed(hideRunnable, HIDE_DELAY_MS);
		}
	}

	public static void attachTo(RecyclerView recyclerView) {
	  // No reference needs to be kept, because the parent holds the new instance as a child and
	  // the RecyclerView holds its listeners.
	  new RecyclerOverlayScrollbar(recyclerView.getContext(), recyclerView);

	}

	@DebugLog
	public void attachToRecyclerView(RecyclerView recyclerView) {
		// The RecyclerView must already have a ViewGroup parent; the bar is added there with the
		// end-gravity params set in initScrollbar.
		ViewGroup parent = (ViewGroup) recyclerView.getParent();
		parent.addView(this);

		// the thumb
		View thumb = new View(getContext());
		thumb.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		thumb.setBackgroundColor((Color.parseColor("#4D000000")));

		addView(thumb);
		this.thumb = thumb;
		this.recyclerView = recyclerView;

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
		  @Override
		  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		  	super.onScrollStateChanged(recyclerView, newState);

		  	// Acts only on changes between idle and non-idle; going from dragging to settling
		  	// keeps isScrolling true and does nothing.
		  	boolean scrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
		  	if (isScrolling != scrolling) {
		  		isScrolling = scrolling;
		  		if (isScrolling) {
		  			show(true, false);
		  		} else {
		  			scheduleHide();
		  		}
		  	}
		  }

		  @Override
		  public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		  	super.onScrolled(recyclerView, dx, dy);
		  	updateThumbPosition();
		  	layoutThumb();
		  }
		});

		// Only the adapter set at this moment is observed; nothing here re-registers for an
		// adapter set later.
		registerAdapterObserver(recyclerView.getAdapter());

		requestLayout();
	}

	public void registerAdapterObserver(RecyclerView.Adapter adapter) {
		if (adapter != null) {
			RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
				@Override
				public void onChanged() {
					super.onChanged();
					// Posting the relayout defers it until after the adapter callback returns.
					RecyclerOverlayScrollbar.this.post(() -> {
						RecyclerOverlayScrollbar.this.requestLayout();
					});
				}  
			};
			this.adapterDataObserver = observer;
			this.adapter = adapter;
			adapter.registerAdapterDataObserver(observer);
			isObserverRegistered = true;
		}
	}

	/**
	 * Returns true only when this call switches the bar from hidden to shown. A thumbHeight of 0
	 * (content fits) keeps the bar hidden. With animated false, the bar snaps to translation 0.
	 */
	public boolean show(boolean animated, boolean debounce)
	{
		updateThumbPosition();

		if (!isShown && thumbHeight != 0) { // recompute position when showing
			isShown = true;

			if (animated)
			{
				// Skips the animation if a slide-in is already running or the bar is already at
				// translation 0.
				if (!isShowing && getTranslationX() != 0)
				{
					if (animatorSet != null && animatorSet.isStarted()) {
						animatorSet.cancel();
					}

					animatorSet = new AnimatorSet();

 					ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(this, TRANSLATION_X, 0);
					slideAnimator.setInterpolator(new LinearOutSlowInInterpolator());
					slideAnimator.setDuration(SHOW_DURATION_MS);
					slideAnimator.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							isShowing = false;
						}
					});

					isShowing = true;
					animatorSet.play(slideAnimator);
					animatorSet.start();
				}
				if (debounce) {
					// With debounce, a hide is also queued on the RecyclerView to run after the
					// delay.
					recyclerView.postDelayed(hideRunnable, HIDE_DELAY_MS);
				}
			} else {
				setTranslationX(0);
			}

			return true;
		}

		return false;
	}

}

/*
 * Shows one of two side panels, tags at position 0 and locations at position 1, inside two stacked
 * FrameLayout hosts, with a PagerAdapter that creates, reuses and destroys the panel views. A
 * switch enters through switchPanelListener into switchToPage. That method asks selectLayouts
 * which host is current, then builds the new panel in the other host and cross-fades, or, without
 * animation, rebuilds it in firstPageLayout. The switch logic shares state through currentItem,
 * currentInstantiatedPage and the two host references. State saving is routed through SavedState,
 * which carries currentItem together with the hierarchy state of both hosts.
 */
package com.quadalix.seltania.v2.screens.sidepanel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;
import androidx.viewpager.widget.PagerAdapter;

import com.quadalix.seltania.v2.screens.sidepanel.locations.LocationsPanelRelativeLayout;
import com.quadalix.seltania.v2.screens.sidepanel.tags.TagsPanelRelativeLayout;

import hugo.weaving.DebugLog;

public class SidePanelViewPager extends FrameLayout {

	/**
	 * Joins both panel listener types so that one object can be handed to whichever panel the
	 * adapter creates.
	 */
	public interface ISidePanelPagerListener extends TagsPanelRelativeLayout.ITagsPanelListener,
			LocationsPanelRelativeLayout.ILocationsPanelListener {
	}

	public enum SidePanelType {
		Tags,
		Locations;

		/**
		 * Returns the adapter position of the panel: Tags is 0 and Locations is 1.
		 */
		public int getIndex() {
			switch (this) {
				default:
				case Tags:
					return 0;
				case Locations:
					return 1;
			}
		}
	}

	/**
	 * Writes the super state, then currentItem, then isExpanded as 1 or 0, then childStates; the
	 * Parcel constructor must read them back in this same order.
	 */
	public static class SavedState extends BaseSavedState {
		int currentItem = -1;
		SparseArray childStates;
		ClassLoader classLoader;
		boolean isExpanded;

		@Override
		public String toString() {
			return "SidePanelViewPager.SavedState{"
					+ Integer.toHexString(System.identityHashCode(this))
					+ " currentItem=" + currentItem
					+ " isExpanded=" + isExpanded
					+ "}";
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(currentItem);
			out.writeInt(isExpanded ? 1 : 0);
			out.writeSparseArray(childStates);
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel in, ClassLoader loader) {
			super(in);
			// A null loader falls back to this class's loader so that readSparseArray can unparcel
			// the child states.
			if (loader == null) {
				loader = SavedState.class.getClassLoader();
			}
			currentItem = in.readInt();
			isExpanded = (in.readInt() == 1);
			childStates = in.readSparseArray(loader);
			classLoader = loader;
		}

		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat.newCreator(
				new ParcelableCompatCreatorCallbacks<SavedState>() {
					@Override
					public SavedState createFromParcel(Parcel in, ClassLoader loader) {
						return new SavedState(in, loader);
					}

					@Override
					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
				});
	}

	/**
	 * The instance built in initViews forwards every call to switchToPage.
	 */
	public interface SwitchPanelListener {
		void onPageSwitch(int index, boolean animated);
	}

	/**
	 * Both are assigned by selectLayouts at the start of each switch and stay null until the first
	 * one.
	 */
	FrameLayout nextLayout;
	FrameLayout currentLayout;

	/**
	 * These are the two hosts for panel pages; firstPageLayout is added last, so when both are
	 * visible it draws on top.
	 */
	FrameLayout firstPageLayout;
	FrameLayout secondPageLayout;

	SwitchPanelListener switchPanelListener;

	/**
	 * Fade length in milliseconds, taken from the platform's short animation time.
	 */
	int animationDuration;

	/**
	 * Holds the panel object returned by the adapter for currentItem; currentItem stays -1 until a
	 * page has been shown.
	 */
	Object currentInstantiatedPage;
	int currentItem = -1;

	boolean isExpanded ;

	private SidePanelViewPagerAdapter pagerAdapter;

	public SidePanelViewPager(Context context) {
		this(context, null);
	}

	public SidePanelViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SidePanelViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * Every shorter constructor chains here; the four-argument FrameLayout constructor needs API
	 * 21.
	 */
	@TargetApi(21)
	public SidePanelViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}

	private void initViews() {

		secondPageLayout = new FrameLayout(getContext());
		firstPageLayout = new FrameLayout(getContext());

		addView(secondPageLayout);
		addView(firstPageLayout);

		animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		// After addView the FrameLayout has given the child default params, so getLayoutParams is
		// non-null here.
		ViewGroup.LayoutParams firstLayoutParams = firstPageLayout.getLayoutParams();
		firstLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		firstLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
		firstPageLayout.setLayoutParams(firstLayoutParams);

		ViewGroup.LayoutParams secondLayoutParams = secondPageLayout.getLayoutParams();
		secondLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		secondLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
		secondPageLayout.setLayoutParams(secondLayoutParams);

		// The first page starts as the visible one. selectLayouts picks the current layout from
		// this visibility and, while both are visible, from the layout holding the current page.
		secondPageLayout.setVisibility(GONE);
		firstPageLayout.setVisibility(VISIBLE);

		pagerAdapter = new SidePanelViewPagerAdapter();

		switchPanelListener = (index, animated) -> switchToPage(index, animated);

		// The listener removes itself on the first global layout pass, so it runs only once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	/**
	 * Keeps at most one live panel per position; the stored listener lets panels created later
	 * receive it as well.
	 */
	class SidePanelViewPagerAdapter extends PagerAdapter {

		TagsPanelRelativeLayout tagsPanel = null;
		LocationsPanelRelativeLayout locationsPanel = null;

		ISidePanelPagerListener listener ;

		/**
		 * Matches the object by identity against the two panels; any other object is ignored.
		 */
		public void attachListener(Object object) {
			if (object == tagsPanel)
				tagsPanel.setTagsPanelListener(listener);
			else if (object == locationsPanel)
				locationsPanel.setLocationsPanelListener(listener);
		}

		@Override
		@DebugLog
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the listener and the field, so the next instantiateItem for that position
			// builds a new panel.
			container.removeView((View) object);

			if (object == tagsPanel) {
				tagsPanel.setTagsPanelListener(null);
				tagsPanel = null;
			} else if (object == locationsPanel) {
				locationsPanel.setLocationsPanelListener(null);
				locationsPanel = null;
			}
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		@DebugLog
		public Object instantiateItem(ViewGroup container, int position) {
			AbstractSidePanelRelativeLayout result = null;
			switch (position) {
				case 0: {
					if (tagsPanel == null) {
						tagsPanel = new TagsPanelRelativeLayout(getContext());
						tagsPanel.setTagsPanelListener(listener);
					} else
						tagsPanel.setTagsPanelListener(listener);
					result = tagsPanel;
					break;
				}
				case 1: {
					if (locationsPanel == null) {
						locationsPanel = new LocationsPanelRelativeLayout(getContext());
						locationsPanel.setLocationsPanelListener(listener);
					} else
						locationsPanel.setLocationsPanelListener(listener);
					result = locationsPanel;
					break;
				}
				default:
					throw new IllegalArgumentException("Unsupported page index " + position);
			}
			container.addView(result);
			return result;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		/**
		 * Pushes the new listener to any panels that already exist.
		 */
		public void setListener(ISidePanelPagerListener listener) {
			this.listener = listener;
			attachListeners();
		}

		public void attachListeners() {
			if (tagsPanel != null)
				tagsPanel.setTagsPanelListener(listener);
			if (locationsPanel != null)
				locationsPanel.setLocationsPanelListener(listener);
		}
	}

	/**
	 * Restores only this view; the children's state comes back through SavedState.childStates in
	 * onRestoreInstanceState.
	 */
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		this.dispatchThawSelfOnly(container);
	}

	/**
	 * Freezes only this view, which calls onSaveInstanceState and stores both hosts' hierarchy
	 * state inside SavedState.
	 */
	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		dispatchFreezeSelfOnly(container);
	}

	@DebugLog
	private void crossFade(final FrameLayout showLayout, final FrameLayout hideLayout) {
		// The old index is captured here because switchToPage sets currentItem only after this
		// call returns.
		final int itemToDestroy = currentItem;

		showLayout.setAlpha(0f);
		showLayout.setVisibility(View.VISIBLE);

		showLayout.animate()
				.alpha(1f)
				.setDuration(animationDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						showLayout.setAlpha(1f);
					}
				})
				.start();

		hideLayout.animate()
				.alpha(0f)
				.setDuration(animationDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// destroy the page still held by the faded-out layout
						if (itemToDestroy >= 0 && hideLayout.getChildCount() > 0)
							pagerAdapter.destroyItem(hideLayout, itemToDestroy, hideLayout.getChildAt(0));
						// Alpha is reset to 1 after hiding, so a later crossFade that shows this
						// host starts from an explicit 0.
						hideLayout.setVisibility(View.GONE);
						hideLayout.setAlpha(1f);
					}
				})
				.start();
	}

	public Object getCurrentInstantiatedPage() {
		return currentInstantiatedPage;
	}

	/**
	 * Any value other than 1, including the initial -1, is reported as Tags.
	 */
	public SidePanelType getCurrentPage() {
		switch (currentItem) {
			default:
			case 0:
				return SidePanelType.Tags;
			case 1:
				return SidePanelType.Locations;
		}
	}

	public SidePanelViewPagerAdapter getSidePanelViewPagerAdapter() {
		return pagerAdapter;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// This cast fails with ClassCastException if the state was not produced by
		// onSaveInstanceState.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		currentItem = ss.currentItem;
		this.forceLayout();
		// Each host restores from the shared array, which is keyed by view id.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).restoreHierarchyState(ss.childStates);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.currentItem = currentItem;
		ss.childStates = new SparseArray();
		// Both hosts write into one SparseArray, so views in different hosts that share an id
		// overwrite each other's entries.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).saveHierarchyState(ss.childStates);
		}
		return ss;
	}

	@DebugLog
	private void switchToPage(int index, boolean animate) {
		// When the same page is requested and it exists, only its listener is reattached; if no
		// page exists yet, it is built below.
		if (index == currentItem) {
			if (currentInstantiatedPage != null) {
				pagerAdapter.attachListener(currentInstantiatedPage);
				return;
			}
		}

		selectLayouts();

		if (pagerAdapter != null && pagerAdapter.getCount() > 0) {

			if (index < 0 || index >= pagerAdapter.getCount()) {
				// For example, index 2 gives "Index 2 is out of adapter availability - 0...1".
				throw new IllegalArgumentException(String.format("Index %s is out of adapter availability - %s...%s", index, 0, pagerAdapter.getCount() - 1));
			}

			if (animate) {

				// Stops any fade still running on the target host and empties it before the new
				// page goes in.
				nextLayout.clearAnimation();
				nextLayout.animate().cancel();
				nextLayout.removeAllViews();

				if (currentInstantiatedPage != null) {
					// This clears the old page's listener and the adapter's reference to it; its
					// view stays in currentLayout until crossFade's end listener removes it.
					pagerAdapter.destroyItem(nextLayout, currentItem, currentInstantiatedPage);
					currentInstantiatedPage = null;
				}

				currentInstantiatedPage = pagerAdapter.instantiateItem(nextLayout, index);

				crossFade(nextLayout, currentLayout);

				// Updated after crossFade so that the fade's end listener destroys the old index
				// and not the new one.
				currentItem = index;
			} else {
				// a fade still running from an earlier switch is ended before the layouts are reused
				firstPageLayout.animate().cancel();
				secondPageLayout.animate().cancel();

				// destroy the page currently shown, if any
				if (currentLayout.getChildCount() > 0)
					pagerAdapter.destroyItem(currentLayout, currentItem, currentLayout.getChildAt(0));

				firstPageLayout.removeAllViews();
				secondPageLayout.removeAllViews();

				if (currentInstantiatedPage != null) {
					pagerAdapter.destroyItem(nextLayout, currentItem, currentInstantiatedPage);
					currentInstantiatedPage = null;
				}

				// The non-animated path always ends with the page in firstPageLayout,
				// firstPageLayout visible and secondPageLayout gone.
				currentInstantiatedPage = pagerAdapter.instantiateItem(firstPageLayout, index);

				firstPageLayout.setVisibility(VISIBLE);
				secondPageLayout.setVisibility(GONE);

				currentItem = index;
			}
		}
	}

	private void selectLayouts() {
		// Both hosts are visible only during a fade; the current host is then the one holding the
		// page, so after fading from first to second, second is current and first is next.
		if (firstPageLayout.getVisibility() == VISIBLE && secondPageLayout.getVisibility() == VISIBLE
				&& currentInstantiatedPage instanceof View
				&& ((View) currentInstantiatedPage).getParent() == secondPageLayout) {
			currentLayout = secondPageLayout;
			nextLayout = firstPageLayout;
		} else if (firstPageLayout.getVisibility() == VISIBLE) {
			currentLayout = firstPageLayout;
			nextLayout = secondPageLayout;
		} else {
			currentLayout = secondPageLayout;
			nextLayout = firstPageLayout;
		}
	}
}

/*
 * Shows one of six task-property pages (dates, alerts, repeat, action, location, attachment) in a
 * panel driven by an expandable bottom navigation bar, and slides the panel in and out by its
 * vertical translation. Two stacked child frames take turns: a new page is built into the hidden
 * frame and faded in while the visible frame fades out, and the old page is destroyed when that
 * fade ends. A private PagerAdapter keeps at most one instance of each page, binds the current
 * Task and the shared listener to it, and passes task updates to a page only when that page shows
 * one of the changed fields. The expanded flag, current page index and dates sub-page survive
 * recreation through SavedState, and the animating flag makes setExpanded refuse requests while an
 * expand or collapse is running.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ParcelableCompat;
import androidx.core.os.ParcelableCompatCreatorCallbacks;
import androidx.viewpager.widget.PagerAdapter;

import com.seltania.expandingnav.ExpandableBottomNavigationBar;
import com.seltania.expandingnav.ExpandableBottomNavigationItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.model.entity.Task;
import com.quadalix.seltania.model.types.TaskPropertyType;
import com.quadalix.seltania.svc.broadcastevents.task.AbstractEventTaskType;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.AbstractTaskPropertyPageRelativeLayout;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.action.ActionPageRelativeLayout;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.AlertsPageRelativeLayout;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.attachment.AttachmentPageRelativeLayout;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.dates.DatesPageRelativeLayout;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.dates.IDatesPageListener;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.location.LocationPageRelativeLayout;
import com.quadalix.seltania.v2.screens.tasks.editors.components.pages.repeat.RepeatPageRelativeLayout;
import com.quadalix.seltania.v2.screens.tasks.editors.mvc.ITaskEditorDataViewer;
import com.quadalix.seltania.v2.utils.ContactUtils;

import hugo.weaving.DebugLog;

import java.util.List;

public class TaskPropertiesViewPager extends FrameLayout implements ExpandableBottomNavigationBar.BottomNavigationListener, ITaskEditorDataViewer {
	/**
	 * Duration in milliseconds of the expand slide; collapse uses a fixed 200 ms instead.
	 */
	public static final int EXPAND_DURATION = 350;
	/**
	 * Navigation tabs carry these values as tags; the four date-related values all open page 0,
	 * and onTabSelected then picks the sub-page inside the dates page.
	 */
	public enum TaskEditorPropertyType {
		DueDate,
		StartDate,
		DueDateTime,
		Duration,
		Alerts,
		Repeat,
		Action,
		Location,
		Attachment;

		/**
		 * Maps a property to its page slot in the adapter, e.g. Duration gives 0 and Location
		 * gives 4.
		 */
		public int getPageIndex() {
			switch (this) {
				case DueDateTime:
				case Duration:
				case StartDate:
				case DueDate: {
					return 0;
				}

				case Alerts: {
					return 1;
				}

				case Repeat: {
					return 2;
				}

				case Action: {
					return 3;
				}

				case Location: {
					return 4;
				}

				case Attachment: {
					return 5;
				}

				default: {
					return 1;
				}
			}
		}
	}

	/**
	 * The Start callbacks fire before any movement; Expanded and Collapsed fire when the slide
	 * ends, or at once when the change is not animated.
	 */
	public interface TaskPropertiesViewPagerExpansionListener {
		void onExpanded();
		void onCollapsed();
		void onCollapseStart();
		void onExpandStart();
	}

	/**
	 * Both frames fill this view and are stacked; outside a crossfade only one is VISIBLE.
	 */
	FrameLayout primaryFrame;
	FrameLayout secondaryFrame;

	/**
	 * Recomputed by updateCurrentFrame from the frames' visibility before each page switch.
	 */
	FrameLayout currentFrame;
	FrameLayout otherFrame;

	TasksPropertiesViewPagerAdapter pagerAdapter;

	/**
	 * Page view now on screen, or null before the first showPage.
	 */
	AbstractTaskPropertyPageRelativeLayout currentPage;

	/**
	 * Adapter slot of currentPage; -1 until a page has been shown.
	 */
	int currentIndex = -1;

	/**
	 * Dates sub-page read back from saved state and reapplied by showTask.
	 */
	int currentDatesPageIndex = -1;

	/**
	 * Crossfade duration, taken from the platform short animation time.
	 */
	int animationDuration;

	/**
	 * Supplied from outside; it is moved by the same offset as this view so both hide and show
	 * together.
	 */
	private View topShadowView;

	ITaskMiniEditorEventsListener eventsListener;

	TaskPropertiesViewPagerExpansionListener expansionListener;

	/**
	 * Set by setExpanded before the slide starts, so it reports the target state during an
	 * animation.
	 */
	private boolean expanded;

	/**
	 * True from the start of expand or collapse until its end callback, or at once for a
	 * non-animated change.
	 */
	boolean animating;

	public TaskPropertiesViewPager(Context context) {
		this(context, null);
	}

	/**
	 * The new height is only known after relayout, so the offset is recomputed on the next global
	 * layout; the listener removes itself so it runs once.
	 */
	public void onConfigurationChanged(Configuration previousConfiguration, Configuration newConfiguration) {
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateTranslation();
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}

	public TaskPropertiesViewPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TaskPropertiesViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * The four-argument FrameLayout constructor exists from API 21, and the shorter constructors
	 * all chain into this one.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public TaskPropertiesViewPager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initLayouts();
	}

	public void refreshAlerts() {
		if (pagerAdapter != null)
			pagerAdapter.refreshAlerts();
	}

	/**
	 * Only this view's own state goes through the normal hierarchy pass; children's states are
	 * carried inside SavedState.childrenStates instead.
	 */
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		dispatchThawSelfOnly(container);
	}

	@Override
	protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
		dispatchFreezeSelfOnly(container);
	}

	public Object getCurrentInstantiatedPage() {
		return currentPage;
	}

	/**
	 * Turns currentIndex back into a property; on page 0 it asks the dates page for its sub-page
	 * (0 due, 1 start, 2 duration, anything else due). It never returns DueDateTime, and it throws
	 * while currentIndex is still -1.
	 */
	public TaskEditorPropertyType getCurrentPage() {
		switch (currentIndex) {
			case 1: {
				return TaskEditorPropertyType.Alerts;
			} case 0: {
				if (currentPage instanceof DatesPageRelativeLayout) {
					if (((DatesPageRelativeLayout) currentPage).getCurrentlyShowingPage() == 0) {
						return TaskEditorPropertyType.DueDate;
					} else
					if (((DatesPageRelativeLayout) currentPage).getCurrentlyShowingPage() == 1) {
						return TaskEditorPropertyType.StartDate;
					} else
					if (((DatesPageRelativeLayout) currentPage).getCurrentlyShowingPage() == 2) {
						return TaskEditorPropertyType.Duration;
					}
				}
				return TaskEditorPropertyType.DueDate;
			} case 2: {
				return TaskEditorPropertyType.Repeat;
			} case 3: {
				return TaskEditorPropertyType.Action;
			} case 4: {
				return TaskEditorPropertyType.Location;
			} case 5: {
				return TaskEditorPropertyType.Attachment;
			} default: {
				throw new IllegalArgumentException("Unsupported page index " + currentIndex);
			}
		}
	}

	public ITaskMiniEditorEventsListener getTaskEditorEventsListener() {
		return eventsListener;
	}

	/**
	 * Joins every page's listener interface so one object can be handed to all six pages.
	 */
	public interface ITaskPropertiesPagerListener extends AttachmentPageRelativeLayout.IAttachmentPageListener, IDatesPageListener, AlertsPageRelativeLayout.IAlertsPageListener,
			RepeatPageRelativeLayout.IRepeatPageListener, ActionPageRelativeLayout.IActionPageListener, LocationPageRelativeLayout.ILocationPageListener {}

	/**
	 * Adds the callback that onTabSelected fires after switching pages.
	 */
	public interface ITaskMiniEditorEventsListener extends ITaskPropertiesPagerListener {
		void onPropertySelected(TaskEditorPropertyType propertyType);
	}

	public interface ITaskEditorClearMenuItemProvider {
		MenuItem getClearMenuItem(boolean visible);
		AppCompatActivity getActivity();
	}

	/**
	 * The outer view calls instantiateItem and destroyItem itself rather than through a ViewPager;
	 * each field caches one page and null means that page is not built.
	 */
	private class TasksPropertiesViewPagerAdapter extends PagerAdapter {

		DatesPageRelativeLayout datesPage = null;
		AlertsPageRelativeLayout alertsPage = null;
		RepeatPageRelativeLayout repeatPage = null;
		ActionPageRelativeLayout actionPage = null;
		LocationPageRelativeLayout locationPage = null;
		AttachmentPageRelativeLayout attachmentPage = null;

		ITaskPropertiesPagerListener listener;

		Task task;

		@Override
		public int getCount() {
			// Six slots, matching indexes 0 to 5 from getPageIndex.
			return 6;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view.
			return view.equals(object);
		}

		/**
		 * Removes the view, then matches it by identity against the cached pages, clears its
		 * listener and drops the cache entry, so the next instantiateItem for that slot builds a
		 * fresh page bound to the current task. An object that matches no cache entry is only
		 * removed from the container.
		 */
		@DebugLog
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

			if (object == datesPage) {
				datesPage.setDatesPageListener(null);
				datesPage = null;
			} else
				if (object == alertsPage) {
					alertsPage.setAlertsPageListener(null);
					alertsPage = null;
				} else
					if (object == repeatPage) {
						repeatPage.setRepeatPageListener(null);
						repeatPage = null;
					} else
						if (object == actionPage) {
							actionPage.setActionPageListener(null);
							actionPage = null;
						} else
							if (object == locationPage) {
								locationPage.setLocationsPageListener(null);
								locationPage = null;
							} else
								if (object == attachmentPage) {
									attachmentPage.setAttachmentPageListener(null);
									attachmentPage = null;
								}

		}

		@DebugLog
		@Override
		public AbstractTaskPropertyPageRelativeLayout instantiateItem(ViewGroup container, int position) {
			AbstractTaskPropertyPageRelativeLayout layout;

			switch (position){
				case 0: {
					if (datesPage == null) {
						datesPage = new DatesPageRelativeLayout(getContext());
						datesPage.setDatesPageListener(listener);
						datesPage.bindTask(task);
					} else {
						datesPage.setDatesPageListener(listener);
					}
					layout = datesPage;
					break;
				}

				case 1: {
					if (alertsPage == null) {
						alertsPage = new AlertsPageRelativeLayout(getContext());
						alertsPage.setAlertsPageListener(listener);
						alertsPage.bindTask(task);
						alertsPage.loadAlerts();
					} else {
						alertsPage.setAlertsPageListener(listener);
					}
					layout = alertsPage;
					break;
				}

				case 2: {
					if (repeatPage == null) {
						repeatPage = new RepeatPageRelativeLayout(getContext());
						repeatPage.setRepeatPageListener(listener);
						repeatPage.bindTask(task);
					} else {
						repeatPage.setRepeatPageListener(listener);
					}
					layout = repeatPage;
					break;
				}

				case 3: {
					if (actionPage == null) {
						actionPage = new ActionPageRelativeLayout(getContext());
						actionPage.setActionPageListener(listener);
						actionPage.bindTask(task);
					} else {
						actionPage.setActionPageListener(listener);
					}
					layout = actionPage;
					break;
				}

				case 4: {
					if (locationPage == null) {
						locationPage = new LocationPageRelativeLayout(getContext());
						locationPage.setLocationsPageListener(listener);
						locationPage.bindTask(task);
					} else {
						locationPage.setLocationsPageListener(listener);
					}
					layout = locationPage;
					break;
				}

				case 5: {
					if (attachmentPage == null) {
						attachmentPage = new AttachmentPageRelativeLayout(getContext());
						attachmentPage.setAttachmentPageListener(listener);
						attachmentPage.bindTask(task);
					} else {
						attachmentPage.setAttachmentPageListener(listener);
					}
					layout = attachmentPage;
					break;
				}

				default: {
					// showPage checks the range first, so this only fires on direct misuse.
					throw new IllegalArgumentException("Unsupported page index " + position);
				}
			}

			container.addView(layout);
			return layout;
		}

		@DebugLog
		public void onTaskEvent(Task task, List<Integer> updatedFields, AbstractEventTaskType.EventTaskUpdateScope scope) {
			this.task = task;

			// Pages are only refreshed while the pager is expanded, and only for the fields they show
			if (isExpanded()) {
				if ((datesPage != null))
					if (updatedFields.contains(TaskPropertyType.EMPTY) ||
							updatedFields.contains(TaskPropertyType.DUE) ||
							updatedFields.contains(TaskPropertyType.START) ||
							updatedFields.contains(TaskPropertyType.DURATION) ||
							updatedFields.contains(TaskPropertyType.TIME_ZONE) ||
							updatedFields.contains(TaskPropertyType.TIME) ||
							updatedFields.contains(TaskPropertyType.REPEAT) ||
							updatedFields.contains(TaskPropertyType.ALARM))
						datesPage.bindTaskChanges(task, updatedFields, scope);

				// The alerts page reacts to the same set of fields as the dates page.
				if ((alertsPage != null))
					if (updatedFields.contains(TaskPropertyType.EMPTY) ||
							updatedFields.contains(TaskPropertyType.DUE) ||
							updatedFields.contains(TaskPropertyType.START) ||
							updatedFields.contains(TaskPropertyType.DURATION) ||
							updatedFields.contains(TaskPropertyType.TIME_ZONE) ||
							updatedFields.contains(TaskPropertyType.TIME) ||
							updatedFields.contains(TaskPropertyType.REPEAT) ||
							updatedFields.contains(TaskPropertyType.ALARM))
						alertsPage.bindTaskChanges(task, updatedFields, scope);

				// The repeat page ignores DURATION, TIME and ALARM changes.
				if ((repeatPage != null))
					if (updatedFields.contains(TaskPropertyType.EMPTY) ||
							updatedFields.contains(TaskPropertyType.DUE) ||
							updatedFields.contains(TaskPropertyType.START) ||
							updatedFields.contains(TaskPropertyType.TIME_ZONE) ||
							updatedFields.contains(TaskPropertyType.REPEAT))
						repeatPage.bindTaskChanges(task, updatedFields, scope);

				// The action, location and attachment pages each react only to their own fields or
				// to EMPTY.
				if ((actionPage != null))
					if (updatedFields.contains(TaskPropertyType.EMPTY) ||
							updatedFields.contains(TaskPropertyType.ACTION))
						actionPage.bindTaskChanges(task, updatedFields, scope);

				if ((locationPage != null))
					if (updatedFields.contains(TaskPropertyType.EMPTY) ||
							updatedFields.contains(TaskPropertyType.LOCATIONS))
						locationPage.bindTaskChanges(task, updatedFields, scope);

				if ((attachmentPage != null))
					if (updatedFields.contains(TaskPropertyType.EMPTY) ||
							updatedFields.contains(TaskPropertyType.AUDIO) ||
							updatedFields.contains(TaskPropertyType.PICTURE))
						attachmentPage.bindTaskChanges(task, updatedFields, scope);
			}
		}

		/**
		 * Dropped when the action page is not built.
		 */
		public void setPhoneContact(ContactUtils.PhoneContact phoneContact, int contactType) {
			if (actionPage != null) actionPage.setContactAction(phoneContact, contactType);
		}

		/**
		 * Dropped when the location page is not built.
		 */
		public void setLocation(Location location) {
			if (locationPage != null) locationPage.setLocation(location);
		}

		/**
		 * Every page gets onPageHidden and then, null excepted, is marked not visible.
		 */
		public void releasePage(AbstractTaskPropertyPageRelativeLayout layout) {
			// Only a layout identical to one of the cached pages receives onPageHidden; any other
			// non-null layout is only marked not visible below.
			if (layout == datesPage)
				datesPage.onPageHidden(); else
			if (layout == alertsPage)
				alertsPage.onPageHidden(); else
			if (layout == repeatPage)
				repeatPage.onPageHidden(); else
			if (layout == actionPage)
				actionPage.onPageHidden(); else
			if (layout == locationPage)
				locationPage.onPageHidden(); else
			if (layout == attachmentPage)
				attachmentPage.onPageHidden();

			if (layout != null)
				layout.setPageVisible(false);
		}

		/**
		 * Used when the tab of the page already on screen is chosen again: it reattaches the
		 * listener and rebinds the task without rebuilding or moving the page.
		 */
		public void activatePage(AbstractTaskPropertyPageRelativeLayout layout) {
			if (layout == datesPage){
				datesPage.setDatesPageListener(listener);
				datesPage.bindTask(task);
			} else
				if (layout == alertsPage){
					alertsPage.setAlertsPageListener(listener);
					alertsPage.bindTask(task);
				} else
					if (layout == repeatPage){
						repeatPage.setRepeatPageListener(listener);
						repeatPage.bindTask(task);
					} else
						if (layout == actionPage){
							actionPage.setActionPageListener(listener);
							actionPage.bindTask(task);
						} else
							if (layout == locationPage){
								locationPage.setLocationsPageListener(listener);
								locationPage.bindTask(task);
							} else
								if (layout == attachmentPage){
									attachmentPage.setAttachmentPageListener(listener);
									attachmentPage.bindTask(task);
								}
		}

		/**
		 * Rebinds every built page; pages built later take the stored task in instantiateItem.
		 */
		public void setTask(Task task) {
			this.task = task;
			if (datesPage != null) datesPage.bindTask(task);
			if (alertsPage != null) alertsPage.bindTask(task);
			if (repeatPage != null) repeatPage.bindTask(task);
			if (actionPage != null) actionPage.bindTask(task);
			if (locationPage != null) locationPage.bindTask(task);
			if (attachmentPage != null) attachmentPage.bindTask(task);

			this.notifyDataSetChanged();
		}

		/**
		 * Stored for pages built later and pushed to the pages already built.
		 */
		public void setListener(ITaskPropertiesPagerListener listener) {
			this.listener = listener;
			if (this.datesPage != null)	   this.datesPage.setDatesPageListener(this.listener);
			if (this.alertsPage != null)  this.alertsPage.setAlertsPageListener(this.listener);
			if (this.repeatPage != null)  this.repeatPage.setRepeatPageListener(this.listener);
			if (this.actionPage != null)  this.actionPage.setActionPageListener(this.listener);
			if (this.locationPage != null)  this.locationPage.setLocationsPageListener(this.listener);
			if (this.attachmentPage != null)  this.attachmentPage.setAttachmentPageListener(this.listener);
		}

		/**
		 * Only the alerts page has a refresh hook here.
		 */
		public void refreshAlerts() {
			if (alertsPage != null) alertsPage.refreshUi();
		}
	}

	@DebugLog
	private void collapse(boolean animated) {
		animating = true;

		if (expansionListener != null)
			expansionListener.onCollapseStart();

		if (pagerAdapter != null)
			if (currentPage != null)
				pagerAdapter.releasePage(currentPage);

		if (!animated) {
			setTranslationY(getHeight() + getResources().getDimension(R.dimen.bottom_navigation_height) + getResources().getDimension(R.dimen.v2_editor_centercontent_shadow_height));
			topShadowView.setTranslationY(getHeight() + getResources().getDimension(R.dimen.bottom_navigation_height) + getResources().getDimension(R.dimen.v2_editor_centercontent_shadow_height));
			if (expansionListener != null)
				expansionListener.onCollapsed();

			animating = false;
		} else {
			// The slide always starts from 0, the expanded position, whatever the current
			// translation.
			ObjectAnimator collapseAnimation = ObjectAnimator.ofFloat(TaskPropertiesViewPager.this, "translationY", 0, getHeight() + getResources().getDimension(R.dimen.bottom_navigation_height) + getResources().getDimension(R.dimen.v2_editor_centercontent_shadow_height));
			collapseAnimation.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {
				}

				@DebugLog
				@Override
				public void onAnimationEnd(Animator animator) {
					if (expansionListener != null) {
						expansionListener.onCollapsed();
					}
					animating = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {
				}
			});
			// Collapse is shorter than expand and uses an accelerating curve, so the panel leaves
			// quickly.
			collapseAnimation.setDuration(200);

			if (topShadowView != null) {
				ObjectAnimator shadowCollapseAnimation = ObjectAnimator.ofFloat(topShadowView, "translationY", 0, getHeight() + getResources().getDimension(R.dimen.bottom_navigation_height) + getResources().getDimension(R.dimen.v2_editor_centercontent_shadow_height));
				shadowCollapseAnimation.setDuration(200);

				// Putting both animators in one set with one interpolator keeps the panel and
				// shadow moving in step; the collapse listener sits on the panel animator and
				// still ends the animating state.
				AnimatorSet overallAnimation = new AnimatorSet();
				overallAnimation.playTogether(collapseAnimation, shadowCollapseAnimation);
				overallAnimation.setInterpolator(new AccelerateInterpolator());
				overallAnimation.start();
			} else {
				collapseAnimation.setInterpolator(new AccelerateInterpolator());
				collapseAnimation.start();
			}
		}
	}

	@DebugLog
	private void expand(boolean animated) {
		animating = true;

		if (expansionListener != null)
			expansionListener.onExpandStart();

		if (!animated) {
			setTranslationY(0);
			topShadowView.setTranslationY(0);
			if (expansionListener != null)
				expansionListener.onExpanded();
			animating = false;
		}
		else {
			ObjectAnimator expandAnimator = ObjectAnimator.ofFloat(TaskPropertiesViewPager.this, "translationY", getHeight() + getResources().getDimension(R.dimen.bottom_navigation_height) + getResources().getDimension(R.dimen.v2_editor_centercontent_shadow_height), 0);

			expandAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animator) {

				}

				@DebugLog
				@Override
				public void onAnimationEnd(Animator animator) {
					if (expansionListener != null)
						expansionListener.onExpanded();
					animating = false;
				}

				@Override
				public void onAnimationCancel(Animator animator) {
				}

				@Override
				public void onAnimationRepeat(Animator animator) {

				}
			});
			expandAnimator.setDuration(EXPAND_DURATION);

			if (topShadowView != null) {
				ObjectAnimator expandShadowAnimator = ObjectAnimator.ofFloat(topShadowView, "translationY", getHeight() + getResources().getDimension(R.dimen.bottom_navigation_height) + getResources().getDimension(R.dimen.v2_editor_centercontent_shadow_height), 0);
				expandShadowAnimator.setDuration(EXPAND_DURATION);

				AnimatorSet overallSet = new AnimatorSet();
				overallSet.playTogether(expandAnimator, expandShadowAnimator);
				// A tension of 0.2 lets the panel pass 0 slightly and settle back.
				overallSet.setInterpolator(new OvershootInterpolator(0.2f));
				overallSet.start();
			} else {
				expandAnimator.setInterpolator(new OvershootInterpolator(0.2f));
				expandAnimator.start();
			}
		}
	}

	/**
	 * The VISIBLE frame becomes current; if both are VISIBLE, as during a crossfade, the primary
	 * frame is chosen.
	 */
	private void updateCurrentFrame() {
		if (primaryFrame.getVisibility() == View.VISIBLE) {
			currentFrame = primaryFrame;
			otherFrame = secondaryFrame;
		} else {
			currentFrame = secondaryFrame;
			otherFrame = primaryFrame;
		}
	}

	/**
	 * Each frame is added before its layout params are read, because getLayoutParams is null until
	 * the view has a parent; secondary is added first, so primary is drawn on top.
	 */
	private void initLayouts() {
		secondaryFrame = new FrameLayout(getContext());
		primaryFrame = new FrameLayout(getContext());

		addView(secondaryFrame);
		addView(primaryFrame);

		animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		ViewGroup.LayoutParams params = primaryFrame.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		primaryFrame.setLayoutParams(params);

		params = secondaryFrame.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		secondaryFrame.setLayoutParams(params);

		secondaryFrame.setVisibility(View.GONE);
		primaryFrame.setVisibility(View.VISIBLE);

		// Created here, so the adapter exists for every public method after construction.
		pagerAdapter = new TasksPropertiesViewPagerAdapter();

		// At first layout the height is known, so the panel is placed at its collapsed offset
		// (expanded starts false).
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
				updateTranslation();
			}
		});
	}

	/**
	 * Snaps to the position for the current flag without animating; the collapsed offset is cast
	 * to int, dropping any fraction.
	 */
	private void updateTranslation() {
		if (isExpanded()) {
			if (topShadowView != null)
				topShadowView.setTranslationY(0);
			setTranslationY(0);
		} else {
			int activeTranslation = (int) (getHeight() + getResources().getDimension(R.dimen.bottom_navigation_height) + getResources().getDimension(R.dimen.v2_editor_centercontent_shadow_height));
			if (topShadowView != null)
				topShadowView.setTranslationY(activeTranslation);
			setTranslationY(activeTranslation);
		}
	}

	/**
	 * writeToParcel writes the current item, the dates sub-page, the expanded flag as 1 or 0 and
	 * the children's states, and the Parcel constructor reads them back in that same order, so
	 * both must change together.
	 */
	public static class SavedState extends BaseSavedState {
		/**
		 * Creator from {@link Parcelable} implementation.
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
		 * Store the current item from the adapter.
		 */
		int currentItem = -1;

		/**
		 * Stays -1 unless the dates page was on screen when saved.
		 */
		int currentDatesPageItem = -1;

		/*
		 * Store the states of the children views.
		 */
		SparseArray childrenStates;

		ClassLoader classLoader;

		boolean isExpanded;

		public SavedState(Parcelable superState) {
			super(superState);
		}

		@Override
		public String toString() {
			return "TaskPropertiesViewPager.SavedState{"
					+ Integer.toHexString(System.identityHashCode(this))
					+ " currentItem=" + currentItem + " cerrentDatesPageItem=" + currentDatesPageItem + " isExpanded=" + isExpanded + "}";
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			/* Write the view pager's save state */
			super.writeToParcel(dest, flags);

			/* Write our state */
			dest.writeInt(currentItem);
			dest.writeInt(currentDatesPageItem);
			dest.writeInt(isExpanded ? 1 : 0);
			/* Write our children's view states. */
			dest.writeSparseArray(childrenStates);
		}

		public SavedState(Parcel in, ClassLoader loader) {
			super(in);
			// A null loader falls back to this class's loader before the children's states are
			// read.
			if (loader == null) {
				/* If we don't have a loader, use ours. */
				loader = SavedState.class.getClassLoader();
			}

			/* Read our state */
			this.currentItem = in.readInt();
			this.currentDatesPageItem = in.readInt();
			this.isExpanded = in.readInt() == 1;

			/* Read our children's states */
			this.childrenStates = in.readSparseArray(loader);
			this.classLoader = loader;
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	@DebugLog
	public boolean setExpanded(boolean expanded, boolean animated) {
		if (animating)
			return false;

		if (expanded && !isExpanded()) {
			expand(animated);
		} else
		if (!expanded && isExpanded()) {
			collapse(animated);
		}

		this.expanded = expanded;

		return true;

	}

	@DebugLog
	private void crossfadePages(final FrameLayout incoming, final FrameLayout outgoing) {
		final int index = currentIndex;
		incoming.setAlpha(0f);
		incoming.setVisibility(View.VISIBLE);
		incoming.animate()
				.alpha(1f)
				.setDuration(animationDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						incoming.setAlpha(1f);
					}
				})
				.start();

		outgoing.animate()
				.alpha(0f)
				.setDuration(animationDuration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// An index of -1 means no page was shown before, so nothing is destroyed.
						if (index >= 0) {
							if (outgoing.getChildCount() > 0)
								pagerAdapter.destroyItem(outgoing, index, outgoing.getChildAt(0));
						}

						outgoing.setVisibility(View.GONE);
						outgoing.setAlpha(1f);
					}
				})
				.start();
	}

	@DebugLog
	private void showPage(int itemIndex, boolean animated) {
		if ((itemIndex == currentIndex) && (currentPage != null)) {
			pagerAdapter.activatePage(currentPage);
			return;
		}

		if (pagerAdapter != null)
			if (currentPage != null)
				if (currentPage.isPageVisible())
					pagerAdapter.releasePage(currentPage);

		updateCurrentFrame();

		if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
			// E.g. index 6 with six pages fails with the range 0...5.
			if (itemIndex < 0 || itemIndex >= pagerAdapter.getCount()) {
				throw new IllegalArgumentException(String.format("Index %s is out of adapter availability - 0...%s", itemIndex, pagerAdapter.getCount() - 1));
			}

			if (animated) {
				// Stops any fade still running on the hidden frame and empties it before it
				// receives the new page.
				otherFrame.clearAnimation();
				otherFrame.animate().cancel();
				otherFrame.removeAllViews();

				if (currentPage != null) {
					// The old page sits in currentFrame, not otherFrame, so this only drops its
					// cache entry and listener; its view stays on screen while fading and
					// crossfadePages removes it at the end.
					pagerAdapter.destroyItem(otherFrame, currentIndex, currentPage);
					currentPage = null;
				}

				currentPage = pagerAdapter.instantiateItem(otherFrame, itemIndex);

				crossfadePages(otherFrame, currentFrame);

				currentIndex = itemIndex;
			} else {
				// Without animation the old page is destroyed at once, both frames are emptied,
				// and the new page always goes into the primary frame, which is then made the only
				// visible one.
				if (currentFrame.getChildCount() > 0) {
					pagerAdapter.destroyItem(currentFrame, currentIndex, currentFrame.getChildAt(0));
				}

				primaryFrame.removeAllViews();
				secondaryFrame.removeAllViews();

				if (currentPage != null) {
					pagerAdapter.destroyItem(otherFrame, currentIndex, currentPage);
					currentPage = null;
				}
				currentPage = pagerAdapter.instantiateItem(primaryFrame, itemIndex);

				primaryFrame.setVisibility(View.VISIBLE);
				secondaryFrame.setVisibility(View.GONE);

				currentIndex = itemIndex;
			}
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable savedState) {
		SavedState ss = (SavedState) savedState;
		super.onRestoreInstanceState(ss.getSuperState());
		currentIndex = ss.currentItem;
		currentDatesPageIndex = ss.currentDatesPageItem;
		this.expanded = ss.isExpanded;
		updateTranslation();
		forceLayout();
		// Children get their states from the array stored in SavedState, since the normal
		// hierarchy pass skips them.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.restoreHierarchyState(ss.childrenStates);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		SavedState ss = new SavedState(superState);

		ss.currentItem = currentIndex;

		if (getCurrentInstantiatedPage() instanceof DatesPageRelativeLayout) {
			ss.currentDatesPageItem = ((DatesPageRelativeLayout)getCurrentInstantiatedPage()).getCurrentlyShowingPage();
		}

		ss.isExpanded = this.expanded;

		ss.childrenStates = new SparseArray();
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).saveHierarchyState(ss.childrenStates);

		return ss;
	}

	@Override
	public void onTabSelected(ExpandableBottomNavigationItem tabMenuItem, boolean reselection) {
		TaskEditorPropertyType propertyType = (TaskEditorPropertyType) tabMenuItem.getTag();
		showPage(propertyType.getPageIndex(), isExpanded());
		if (currentPage instanceof DatesPageRelativeLayout) {
			if (propertyType == TaskEditorPropertyType.StartDate) {
				((DatesPageRelativeLayout) currentPage).selectPage(1, false);
			} else
			if (propertyType == TaskEditorPropertyType.Duration) {
				((DatesPageRelativeLayout) currentPage).selectPage(2, false);
			} else
			if (propertyType == TaskEditorPropertyType.DueDate) {
				((DatesPageRelativeLayout) currentPage).selectPage(0, false);
			} else
			if (propertyType == TaskEditorPropertyType.DueDateTime) {
				((DatesPageRelativeLayout) currentPage).selectPage(0, false);
				((DatesPageRelativeLayout) currentPage).pickTime();
			}
		}
		if (!isExpanded())
			setExpanded(true, reselection);

		if (eventsListener != null)
			eventsListener.onPropertySelected(propertyType);
	}

	@Override
	public boolean onVisibilityChangeRequested(boolean visible) { return false;	}

	@Override
	public boolean onTabSelectRequested(ExpandableBottomNavigationItem tabMenuItem) { return true; }

	@Override
	public void onDismissed() {	}

	/**
	 * Binds the task to the built pages, then reapplies the restored dates sub-page if the dates
	 * page is showing; the saved index is kept, so later calls reapply it too.
	 */
	@Override
	public void showTask(Task task, boolean reloadData) { pagerAdapter.setTask(task); 	if ((getCurrentInstantiatedPage() instanceof DatesPageRelativeLayout) && (currentDatesPageIndex != -1)) ((DatesPageRelativeLayout) getCurrentInstantiatedPage()).selectPage(currentDatesPageIndex, false);}

	/**
	 * Snaps the panel to the position for the current flag.
	 */
	@Override
	public void refreshLayout() { updateTranslation(); }

	@Override
	public void onTaskChanged(Task task) { }

	@Override
	public void onTaskUpdated(Task task, List<Integer> updatedFields, AbstractEventTaskType.EventTaskUpdateScope eventScope) {
		pagerAdapter.onTaskEvent(task, updatedFields, eventScope);
	}

	public void setTaskEditorViewPagerExpansionListener(TaskPropertiesViewPagerExpansionListener viewPagerExpansionListener) {
		this.expansionListener = viewPagerExpansionListener;
	}

	/**
	 * The listener also goes to the adapter so every page, built or future, reports to it.
	 */
	public void setTaskMiniEditorEventsListener(ITaskMiniEditorEventsListener taskMiniEditorEventsListener) {
		this.eventsListener = taskMiniEditorEventsListener;
		this.pagerAdapter.setListener(taskMiniEditorEventsListener);
	}

	/**
	 * Non-animated expand and collapse move the shadow directly, so set it before those run.
	 */
	public void setTopShadowView(View topShadowView) {
		this.topShadowView = topShadowView;
	}

	/**
	 * Reaches the action page only when it is built.
	 */
	public void setPhoneContact(ContactUtils.PhoneContact phoneContact, int contactType) {
		pagerAdapter.setPhoneContact(phoneContact, contactType);
	}

	/**
	 * Reaches the location page only when it is built.
	 */
	public void setLocation(Location location) {
		pagerAdapter.setLocation(location);
	}
}

/*
 * Renders one calendar as a tab row: a colour gradient background, the title, a status icon and a
 * count badge. updateView draws these from the calendar and ends by calling setSelected, which
 * re-applies the highlighted look through updateStyle. The colour, drop mode, drop permission,
 * badge switch and count setters all go back through updateView. While frozen, updateView returns
 * at once, so a caller can set several properties and then call thaw(true) to draw once.
 * refreshBadge can count on a background task, and the refreshing flag makes setBadgeCount ignore
 * other calls until that task posts its result.
 */
package com.quadalix.seltania.widgets.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.util.AuthManager;
import com.quadalix.seltania.util.ColorUtils;
import com.quadalix.seltania.util.SystemCalendarUtils;

public class CalendarTab extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {
  /**
   * May be null; drawing then uses a black background and the title "n/a", and the badge count is
   * forced to 0.
   */
  Calendar calendar = null;

  /**
   * Set by a badge task's onPreExecute and cleared in its onPostExecute; while it is true,
   * setBadgeCount returns without touching the badge.
   */
  boolean refreshing;
  /**
   * Count last written to the badge, or -1 after setCalendar, which marks that nothing has been
   * shown for the new calendar yet.
   */
  int shownBadgeCount;
  private TextView titleView;
  private TextView badgeView;
  private View rootView;
  private ImageView iconView;
  private View iconDivider;
  private boolean highlighted;
  /**
   * Written by setBadgeCount (0 when there is no calendar) or directly by setNotificationsCount.
   */
  private int notificationsCount;
  /**
   * Together with dropAllowed, this picks the background drawable in updateStyle.
   */
  private boolean dropMode;
  private boolean dropAllowed;

  private View tabView;
  private OnClickListener clickListener;
  private OnLongClickListener longClickListener;
  /**
   * refreshBadge cancels this task if it has not finished before it starts a new one, so one badge
   * task is kept per tab.
   */
  private AsyncTask refreshTask = null;
  /**
   * When false, refreshBadge clears the badge with setBadgeCount(-1) instead of counting.
   */
  private boolean badgeEnabled = true;
  /**
   * While true, updateView returns without drawing; freeze sets it and thaw clears it.
   */
  private boolean frozen;
  private Context context;

  /**
   * The layout is inflated first, so the child view fields are set before anything uses them; the
   * XML constructors leave calendar null.
   */
  public CalendarTab(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initViews();
  }

  public CalendarTab(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initViews();
  }

  public CalendarTab(Context context, Calendar calendar) {
    this(context, calendar, false);
  }

  /**
   * frozen is stored before setCalendar runs, so a tab built frozen skips the draw in
   * setCalendar's updateView until it is thawed.
   */
  public CalendarTab(Context context, Calendar calendar, boolean frozen) {
    super(context);
    this.context = context;
    this.frozen = frozen;
    initViews();
    setCalendar(calendar);
  }

  /**
   * With a null calendar, setCalendar sees no change from the initial null, so updateView does not
   * run here.
   */
  public CalendarTab(Context context) {
    this(context,null, false);
  }

  private void initViews() {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // With attachToRoot true, inflate returns this FrameLayout, so rootView is the tab itself and
    // its background fills the whole row.
    rootView = inflater.inflate(R.layout.calendar_list_item, this, true);
    tabView = findViewById(R.id.calendar_tab);
    titleView = (TextView) findViewById(R.id.tabTitle);
    badgeView = (TextView) findViewById(R.id.tabText);
    iconView = (ImageView) findViewById(R.id.lockedIcon);
    iconDivider = findViewById(R.id.iconDivider);

    // Makes the tab draw its drawable state, such as pressed or focused, from its parent list row.
    setDuplicateParentStateEnabled(true);
    rootView.setDuplicateParentStateEnabled(true);

    // The 13sp text size is applied only together with the app font; without a font the layout's
    // own size stays.
    Typeface font = AppTools.getTypeface(context);
    if (font != null) {
      titleView.setTypeface(font);
      titleView.setTextSize(13);
    }

    // Listeners go on the inner tab view; onClick and onLongClick forward them with this tab as
    // the source.
    tabView.setOnClickListener(this);
    tabView.setOnLongClickListener(this);
  }

  /**
   * With no calendar, the title is drawn in the plain colour. setSelected calls this, so it also
   * runs for a tab with no calendar.
   */
  private void updateStyle() {
    tabView.setSelected(highlighted);
    // In drop mode the background shows whether a drop is allowed on this tab; otherwise the
    // normal tab drawable is used.
    if (dropMode)
      tabView.setBackgroundResource(dropAllowed ? R.drawable.calendar_tab_highlight : R.drawable.calendar_tab_lowlight);
    else
      tabView.setBackgroundResource(R.drawable.calendar_tab);

    if(highlighted) {
      // Highlighted tabs drop the shadow radius to 0 and use dark text; a calendar with
      // isAppearInAll false gets part-transparent text (alpha 150 of 255).
      titleView.setShadowLayer(0, 0, 0, Color.argb(140, 0,0,0));
      badgeView.setShadowLayer(0, 0, 0, Color.argb(100, 0,0,0));
      if (calendar != null && !calendar.isAppearInAll())
        titleView.setTextColor(Color.argb(150, 0, 0, 0));
      else
        titleView.setTextColor(Color.BLACK);
    } else
    {
      // Unhighlighted tabs get a one-pixel shadow offset upward and white text, again
      // part-transparent for calendars with isAppearInAll false.
      titleView.setShadowLayer(1, 0, -1, Color.argb(140, 0,0,0));
      badgeView.setShadowLayer(1, 0, -1, Color.argb(100, 0,0,0));
      if (calendar != null && !calendar.isAppearInAll())
        titleView.setTextColor(Color.argb(150, 255, 255, 255));
      else
        titleView.setTextColor(Color.WHITE);
    }

  }

  private void updateView() {
    if (frozen) return;

    // The gradient colour is built from the calendar's red, green and blue parts, or black with no
    // calendar.
    GradientDrawable bgDrawable = ColorUtils.getGradientDrawable(calendar == null ? Color.BLACK : Color.rgb(calendar.getRedColor(), calendar.getGreenColor(), calendar.getBlueColor()), 20, 0);
    rootView.setBackgroundDrawable(bgDrawable);
    titleView.setText(calendar == null ? "n/a" : calendar.getTitle());
    // The icon is shown for built-in lists other than All and Today, for smart calendars, for
    // secured calendars, for All when the app lock is on, and for calendars that
    // AuthManager.canAccessCalendar rejects.
    iconView.setVisibility((SystemCalendarUtils.isBuiltInCalendar(calendar) && !SystemCalendarUtils.isAllCalendar(calendar) && !SystemCalendarUtils.isTodayCalendar(calendar)) || (calendar != null && calendar.isSmartCalendar())  || (calendar != null && (calendar.isSecured() || (SystemCalendarUtils.isAllCalendar(calendar) &&  AuthManager.isLockEnabled(context)) || !AuthManager.canAccessCalendar(context, calendar))) ? View.VISIBLE : View.GONE);
    // The divider always matches the icon's visibility as set just above.
    iconDivider.setVisibility(iconView.getVisibility());
    // The first matching case in this order picks the icon, with a white variant when selected and
    // a dark one otherwise; if no case matches, the icon is hidden.
    if (SystemCalendarUtils.isDoneCalendar(calendar))
      iconView.setImageResource(isSelected() ? R.drawable.done_white : R.drawable.done_dark);
    else if (SystemCalendarUtils.isStarredCalendar(calendar))
      iconView.setImageResource(isSelected() ? R.drawable.list_selected_white : R.drawable.list_selected_dark);
    else if (SystemCalendarUtils.isScheduledCalendar(calendar))
      iconView.setImageResource(isSelected() ? R.drawable.scheduled_white_icon : R.drawable.scheduled_dark_icon);
    else if (calendar != null && calendar.isSmartCalendar())
      iconView.setImageResource(isSelected() ? R.drawable.smart_calendar_selected : R.drawable.smart_calendar_dark);
    else if (calendar != null && !AuthManager.canAccessCalendar(context, calendar))
      iconView.setImageResource(isSelected() ? R.drawable.list_locked_white_icon : R.drawable.list_locked_dark_icon);
    else if (calendar != null && (calendar.isSecured() || (SystemCalendarUtils.isAllCalendar(calendar) && AuthManager.isLockEnabled(context))))
      iconView.setImageResource(isSelected() ? R.drawable.unlocked_icon_white : R.drawable.unlocked_icon_dark);
    else
      iconView.setVisibility(View.GONE);

    // Ending with setSelected makes updateStyle re-apply the background, shadows and text colour
    // after every redraw.
    setSelected(isHighlighted());
  }

  /**
   * A count of zero or less, or no calendar, empties the text and makes the badge INVISIBLE so it
   * keeps its space. For example, -1 gives empty text, a hidden badge and shownBadgeCount -1; 3
   * shows "3".
   */
  final void setBadgeCount(int badgeCount) {
    if (refreshing) return;
    notificationsCount = calendar == null ? 0 : badgeCount;

    if (notificationsCount > 0)
       badgeView.setText(notificationsCount + "");
    else
       badgeView.setText("");

    badgeView.setVisibility(notificationsCount <= 0 ? View.INVISIBLE : View.VISIBLE);
    shownBadgeCount = notificationsCount;
  }

  public void freeze() {
    frozen = true;
  }

  /**
   * There are three cases. A disabled badge is cleared. A calendar that needs a recount is counted
   * on a background task. Otherwise the count is read directly and written only when it differs
   * from what is shown and no task is running.
   */
  public void refreshBadge(final TodoDAO dao) {
    if (!badgeEnabled) setBadgeCount(-1);
    else if (getCalendar().doesNeedRefreshingNotificationCount()) {

      // An unfinished earlier task is cancelled so that its result cannot overwrite the newer one.
      if (refreshTask != null && refreshTask.getStatus() != AsyncTask.Status.FINISHED) {
        refreshTask.cancel(true);
        refreshTask = null;
      }

      refreshTask = new AsyncTask() {
        @Override
        protected Object doInBackground(Object... objects) {
          return calendar == null ? 0 : calendar.getNotificationCount(dao);
        }

        @Override
        protected void onCancelled() {
          super.onCancelled();
        }

        @Override
        protected void onPostExecute(Object result) {
            // refreshing is cleared before setBadgeCount is called; otherwise that call would
            // return without drawing.
            if (!isCancelled()){
              refreshing = false;
              setBadgeCount(calendar.getNotificationCount(dao));
            }
            }

        @Override
        protected void onPreExecute() {
          // Sets refreshing so that other badge updates are ignored until this task posts its
          // result.
          if (!refreshing) {
            refreshing = true;
            setBadgeCount(shownBadgeCount);
          }
        }
      };
      refreshTask.execute();
    }
    else if (!refreshing && shownBadgeCount != calendar.getNotificationCount(dao))
      setBadgeCount(calendar.getNotificationCount(dao));
  }

  /**
   * With andUpdate true, the tab redraws once with everything that was set while it was frozen.
   */
  public void thaw(boolean andUpdate) {
    frozen = false;
    if (andUpdate)
      updateView();
  }

  /**
   * The calendar is compared by identity, so passing the current object returns false and does
   * nothing. A different object resets shownBadgeCount to -1, hides the badge and redraws unless
   * the tab is frozen.
   */
  public boolean setCalendar(Calendar calendar) {
    boolean changed = false;
    if (this.calendar != calendar) {
      this.calendar = calendar;
      shownBadgeCount = -1;
      badgeView.setVisibility(View.INVISIBLE);
      updateView();
      changed = true;
    }

    return changed;
  }

  /**
   * Unfreezes without redrawing; the next setter that calls updateView draws the tab.
   */
  public void thawQuietly() {
    thaw(false);
  }

  public void setBadgeEnabled(boolean badgeEnabled) {
    this.badgeEnabled = badgeEnabled;
    updateView();
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public boolean isDropMode() {
    return dropMode;
  }

  public boolean isDropAllowed() {
    return dropAllowed;
  }

  public void reload() {
    setCalendar(getCalendar());
  }

  public Calendar getCalendar() {
    return calendar;
  }

  public int getNotificationsCount() {
    return notificationsCount;
  }

  @Override
  public void onClick(View view) {
   // The listener gets this tab, not the inner view that was tapped.
   if (clickListener != null) clickListener.onClick(this);
  }

  @Override
  public boolean onLongClick(View view) {
    // Without a listener it returns false, leaving the long press unhandled.
    if (longClickListener != null) {
      longClickListener.onLongClick(this);
      return true;
    }
    return false;
  }

  /**
   * Writes the red, green and blue parts into the calendar object itself, dropping alpha; with no
   * calendar, only the redraw happens.
   */
  public void setCalendarColor(int calendarColor) {
    if (calendar != null) {
      calendar.setRedColor(Color.red(calendarColor));
      calendar.setGreenColor(Color.green(calendarColor));
      calendar.setBlueColor(Color.blue(calendarColor));
    }
    updateView();
  }

  public void setDropAllowed(boolean dropAllowed) {
    this.dropAllowed = dropAllowed;
    updateView();
  }

  public void setDropMode(boolean dropMode) {
    this.dropMode = dropMode;
    updateView();
  }

  /**
   * Restyles through setSelected without calling updateView, so the icon's white or dark variant
   * is not picked again here.
   */
  public void setHighlighted(boolean highlighted) {
    this.highlighted = highlighted;
    setSelected(highlighted);
  }

  public void setNotificationsCount(int notificationsCount) {
    this.notificationsCount = notificationsCount;
    updateView();
  }

  /**
   * Stores the listener instead of attaching it to the frame; the inner view's handlers call it
   * with this tab.
   */
  @Override
  public void setOnClickListener(OnClickListener onClickListener) {
    clickListener = onClickListener;
  }

  @Override
  public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
    longClickListener = onLongClickListener;
  }

  // The selected state always follows the highlighted state.
  @Override
  public void setSelected(boolean selected) {
    super.setSelected(highlighted);
    updateStyle();
  }
}

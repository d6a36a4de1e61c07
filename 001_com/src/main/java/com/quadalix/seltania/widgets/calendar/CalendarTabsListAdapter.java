/*
 * Supplies the rows of the calendar tab list: one CalendarTab per calendar, followed by one
 * new-tab row. The ordered list and the map keyed by id are kept in step by the add, reload and
 * remove methods, and removal shifts selectedIndex. getView freezes each tab, sets its calendar,
 * highlight, badge switch and badge count, then thaws it so it draws once. Clicks and long presses
 * on rows come back to this adapter and go on to a CalendarTabListener.
 */
package com.quadalix.seltania.widgets.calendar;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoDAO;
import com.quadalix.seltania.util.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CalendarTabsListAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

  /**
   * Two row kinds, calendar tabs and the trailing new-tab row, which is why getViewTypeCount
   * returns 2.
   */
  public static final int TYPE_CALENDAR = 0;
  public static final int TYPE_NEW_TAB = 1;

  /**
   * Calendars in display order; an index here is the adapter position of its tab.
   */
  List calendars = new ArrayList<Calendar>();
  /**
   * The same calendars keyed by id; used to skip duplicate adds and to find entries on reload or
   * remove.
   */
  Map calendarsById = new ConcurrentHashMap<String, Calendar>();
  private Context context;
  /**
   * Adapter position of the highlighted tab; starts at 0.
   */
  private int selectedIndex = 0;
  private boolean showHiddenTabs;
  /**
   * Item returned for the new-tab position, which has no calendar.
   */
  private Object placeholderItem = new Object();
  private CalendarTabsListAdapter$CalendarTabListener listener;

  TodoDAO dao;

  /**
   * Calendars are read from the DAO on the thread that constructs the adapter.
   */
  public CalendarTabsListAdapter(Context context, TodoDAO dao) {
    this.context = context;
    this.dao = dao;
    reloadTabs();
  }

  /**
   * showHiddenTabs defaults to true, and getView passes it to each tab as its badge switch.
   */
  public void loadSettings() {
    this.showHiddenTabs = AppSettings.getBooleanSetting(context, 2131492895, true);
  }

  public void reloadCalendar(Calendar calendar) {
    reloadCalendarById(calendar.getId());
  }

  public void selectCalendar(Calendar calendar, boolean animated) {

    // indexOf uses equals; a calendar not in the list sets selectedIndex to -1, so no tab is
    // highlighted and getSelectedCalendar returns null.
    int index = calendars.indexOf(calendar);
    if (index != selectedIndex) {
      selectedIndex = index;
      notifyDataSetChanged();
    }

  }

  public void setTabListener(CalendarTabsListAdapter$CalendarTabListener listener) {
    this.listener = listener;
  }

  /**
   * Re-reads one calendar from the DAO. If it still exists, it replaces the old entry at the same
   * position, or is appended if it was not listed. If it is gone, the old entry goes back into the
   * map so removeCalendarById can find it and remove it with the usual selection shift.
   */
  public void reloadCalendarById(String calendarId) {
    if (calendarId != null) {
      Calendar oldCal = (Calendar) calendarsById.remove(calendarId);
      int index = oldCal != null ? calendars.indexOf(oldCal) : -1;
      Calendar cal = dao.getCalendar(calendarId);
      if (cal != null) {
        if (oldCal != null) {
          calendarsById.put(calendarId, cal);
          if (index != -1)
            calendars.set(index, cal);
        } else
          addCalendar(cal);
        notifyDataSetChanged();
      } else if (oldCal != null) {
        calendarsById.put(calendarId, oldCal);
        removeCalendarById(calendarId);
      }
    }
  }

  /**
   * Reads on a background task and swaps the contents on the UI thread in onPostExecute, leaving
   * out hidden calendars; reloadTabs keeps them.
   */
  public void reloadAll(boolean fromDB) {
    loadSettings();

    AsyncTask reloadTask = new AsyncTask()
    {
      @Override
      protected Object doInBackground(Object... objects) {
        return dao.getCalendars(false);
      }

      @Override
      protected void onPostExecute(Object result) {
        calendars.clear();
        calendarsById.clear();

        List<Calendar> newCals = (List<Calendar>) result;
        for (Calendar c : newCals) {
          if (!c.isHidden()) {
            calendars.add(c);
            calendarsById.put(c.getId(), c);
          }
        }
        notifyDataSetChanged();
      }
    };
    reloadTask.execute();
  }

  /**
   * Reloads everything on the calling thread, hidden calendars included; selectedIndex is left as
   * it is.
   */
  public void reloadTabs() {
    loadSettings();
    calendars.clear();
    calendars.addAll(dao.getCalendars(false));
    calendarsById.clear();
    for (Calendar c : (List<Calendar>) calendars) {
      calendarsById.put(c.getId(), c);
    }
    notifyDataSetChanged();
  }

  public void removeCalendar(Calendar calendar) {
    removeCalendarById(calendar.getId());
  }

  public void removeCalendarById(String calendarId) {
    if (calendarId != null) {
      Calendar calendar = (Calendar) calendarsById.remove(calendarId);
      if (calendar != null) {
        int index = calendars.indexOf(calendar);
        // The selection moves down one place when the removed tab is at or before it, and never
        // goes below 0. For example, with tabs A, B and C and C selected (2), removing A gives 1,
        // which is still C.
        if (index <= selectedIndex) {
          selectedIndex--;
          if (selectedIndex < 0)
            selectedIndex = 0;
        }

        calendars.remove(calendar);
        notifyDataSetChanged();
      }
    }
  }

  public int indexOfCalendar(Calendar calendar) {
    return calendars.indexOf(calendar);
  }


  public Calendar getSelectedCalendar() {
    // getCount includes the new-tab row, so it is above 1 only when at least one calendar exists.
    if (selectedIndex >= 0 && getCount() > 1 && selectedIndex < calendars.size()) {
      return (Calendar) calendars.get(selectedIndex);
    } else
      return null;
  }

  /**
   * Returns the adapter's own list, so changes made through it skip the id map and
   * notifyDataSetChanged.
   */
  public List getCalendars() {
    return calendars;
  }

  public void addCalendar(Calendar calendar) {
    // A calendar whose id is already present is ignored; a new one goes at the end, just before
    // the new-tab row.
    if (!calendarsById.containsKey(calendar.getId())) {
      calendarsById.put(calendar.getId(), calendar);
      calendars.add(calendar);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    // One extra row for the new-tab item at position calendars.size().
    return calendars.size() + 1;
  }

  @Override
  public Object getItem(int position) {
    return position == calendars.size() ? placeholderItem : calendars.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Calendar rows use the calendar's hashCode as their id; the new-tab row and out-of-range
    // positions get 0.
    return position == calendars.size() ? 0 : position < calendars.size() && position >= 0 ? getItem(position).hashCode() : 0;
  }

  @Override
  public int getItemViewType(int position) {
    return position == calendars.size() ? TYPE_NEW_TAB : TYPE_CALENDAR;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup viewGroup) {

    int type = getItemViewType(position);
    View result = convertView;

    // Create a new view unless a recycled one was passed in.
    if (result == null) {
      switch (type) {
        case TYPE_CALENDAR:
          // New tabs are built frozen, so their constructor's setCalendar does not draw before the
          // state below is applied.
          result = new CalendarTab(context, (Calendar) getItem(position), true);
          break;
        case TYPE_NEW_TAB:
          result = new NewCalendarTab(context);
          break;
      }

      // A CalendarTab stores these through its own overrides and calls them with the tab itself as
      // the view.
      result.setOnClickListener(this);
      result.setOnLongClickListener(this);
    }

    if (type == TYPE_CALENDAR) {
      Calendar calendar = (Calendar) getItem(position);
      CalendarTab calendarTab = (CalendarTab) result;
      // While frozen, the updateView calls made by setCalendar and setBadgeEnabled skip drawing;
      // thaw(true) then draws once with the final state.
      calendarTab.freeze();
      calendarTab.setCalendar(calendar);
      calendarTab.setHighlighted(position == selectedIndex);
      calendarTab.setBadgeEnabled(showHiddenTabs);
      calendarTab.refreshBadge(dao);
      calendarTab.thaw(true);
    }

    return result;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public void onClick(View view) {
    // The view is marked selected before the listener is told. A CalendarTab means a tab tap; any
    // other row is the new-tab row.
    view.setSelected(true);
    if (listener != null) {
      if (view instanceof CalendarTab)
        listener.onTabSelected((CalendarTab) view);
      else
        listener.onNewTabRequested();
    }
  }

  @Override
  public boolean onLongClick(View view) {
    if (listener != null && view instanceof CalendarTab) {
      // A long press on the new-tab row passes a view that is not a CalendarTab, so it is not
      // reported.
      listener.onTabLongPressed((CalendarTab) view);
      return true;
    }

    return false;
  }
}

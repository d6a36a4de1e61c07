/*
 * A ListView without dividers that shows calendar tabs through a CalendarTabsListAdapter, created
 * in setDatasource, and passes list operations on to it. setDatasource has to run before the
 * pass-through methods that use the adapter without a null check. Item clicks and adapter tab taps
 * report the chosen calendar, then run selectCalendar. That either moves the selection and reports
 * the change or, for the calendar already selected, reports a click on its tab. Looking up a tab
 * by calendar searches only the child views now on screen.
 */
package com.quadalix.seltania.widgets.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadalix.seltania.model.entity.Calendar;
import com.quadalix.seltania.svc.TodoDAO;

import java.util.List;

public class CalendarTabsListView extends ListView implements AdapterView.OnItemClickListener, CalendarTabsListAdapter$CalendarTabListener {

  private CalendarTabsListAdapter adapter;
  private TodoDAO dao;
  private Context context;
  private CalendarTabsListView$TabListEventListener eventListener;

  public CalendarTabsListView(Context context) {
    super(context);
    this.context = context;
    init();
  }

  public CalendarTabsListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    init();
  }

  public CalendarTabsListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    init();
  }

  private void selectCalendar(Calendar c, boolean animated) {
    // Compares by identity with the adapter's selection; onSelectionChanged is always given null
    // as its source calendar here.
    if (adapter.getSelectedCalendar() != c) {
      adapter.selectCalendar(c, animated);
      if (eventListener != null)
        eventListener.onSelectionChanged(null, c);
    } else
    if (eventListener != null)
      eventListener.onTabClicked(findTabView(c));

  }

  private void init() {
    setDividerHeight(0);
    setDivider(null);
    setOnItemClickListener(this);
  }

  public CalendarTab tabAt(int index) {
    // Turns an adapter index into a child index by subtracting the first visible position. For
    // example, with row 5 first on screen and no headers, index 7 is child 2. Off-screen rows and
    // rows that are not a CalendarTab give null.
    int position = index - (getFirstVisiblePosition() - getHeaderViewsCount());
    return (position >= 0 && position < getChildCount()) ? (getChildAt(position) instanceof CalendarTab) ? (CalendarTab) getChildAt(position) : null : null;
  }

  @Override
  public void onNewTabRequested() {
    if (eventListener != null)
      eventListener.onNewTabRequested();
  }

  public void refreshCalendar(Calendar calendar) {
    refreshCalendarById(calendar.getId());
  }

  public void refreshBadge(TodoDAO dao, Calendar calendar) {
   // Only a tab that is on screen is refreshed; other rows get their count when getView binds them
   // again.
   CalendarTab tab = findTabView(calendar);
    if (tab != null)
      tab.refreshBadge(dao);
  }

  @Override
  public void onTabSelected(CalendarTab tab) {
    // Without an event listener, nothing happens, and the selection does not move either.
    if (eventListener != null) {
      Calendar calendar = tab.getCalendar();
      eventListener.onCalendarSelected(calendar);
      selectCalendar(calendar, true);
    }
  }

  public void refreshCalendarById(String calendarId) {
    adapter.reloadCalendarById(calendarId);
  }

  public void reloadTabs() {
    // Only re-reads the settings; tabs use the new badge switch the next time getView binds them.
    if (adapter != null)
      adapter.loadSettings();
  }

  public void removeCalendar(Calendar calendar) {
    removeCalendarById(calendar.getId());
  }

  @Override
  public void onTabLongPressed(CalendarTab tab) {
    if (tab != null) {
      // Selects the pressed tab's calendar without calling onCalendarSelected, then reports the
      // tab through onTabClicked.
      selectCalendar(tab.getCalendar(), true);
      if (eventListener != null) {
        eventListener.onTabClicked(tab);
      }
    }
  }

  public void removeCalendarById(String calendarId) {
    adapter.removeCalendarById(calendarId);
  }


  public CalendarTab findTabView(Calendar calendar) {
    if (calendar != null)
      for (int i = 0; i <= getLastVisiblePosition(); i++) {
        View v = getChildAt(i);
        // Matches with equals, only among child views whose class is exactly CalendarTab; returns
        // null for a null calendar or when nothing matches.
        if (v != null && v.getClass() == CalendarTab.class && ((CalendarTab) v).getCalendar() != null && ((CalendarTab) v).getCalendar().equals(calendar)) {
          return (CalendarTab) v;
        }
      }

    return null;
  }

  public void reloadAll() {
    if (adapter != null)
      adapter.reloadAll(true);
  }

  public int indexOfCalendar(Calendar calendar) {
    return adapter.indexOfCalendar(calendar);
  }

  public void addCalendar(Calendar calendar) {
    adapter.addCalendar(calendar);
  }

  public Calendar getSelectedTab() {
    return adapter == null ? null : adapter.getSelectedCalendar();
  }

  public List getTabs() {
    return adapter.getCalendars();
  }

  @Override
  public void onItemClick(AdapterView adapterView, View view, int i, long l) {

    // The new-tab row is told apart by its view type; a calendar row reports onCalendarSelected
    // before selectCalendar runs.
    if (adapter.getItemViewType(i) == CalendarTabsListAdapter.TYPE_NEW_TAB && eventListener != null) {
      eventListener.onNewTabRequested();
    } else {
      adapter.getSelectedCalendar();
      Calendar calendar = (Calendar) adapter.getItem(i);
      if (eventListener != null)
        eventListener.onCalendarSelected(calendar);
      selectCalendar(calendar, true);
    }
  }

  public void setDatasource(TodoDAO dao) {
    // Each call replaces the adapter with a new one that loads the calendars from dao and sends
    // its tab callbacks to this view.
    this.dao = dao;
    adapter = new CalendarTabsListAdapter(getContext(), dao);
    adapter.setTabListener(this);
    setAdapter(adapter);
  }

  public void setSelectedCalendar(Calendar calendar) {
    selectCalendar(calendar, true);
  }

  public void setTabListEventListener(CalendarTabsListView$TabListEventListener listener) {
    eventListener = listener;
  }
}

/*
 * Events from the tab list: a calendar chosen, the selection moved, a tab clicked again, or a new
 * tab requested.
 */
package com.quadalix.seltania.widgets.calendar;

import com.quadalix.seltania.model.entity.Calendar;

public interface CalendarTabsListView$TabListEventListener {
  void onCalendarSelected(Calendar c);

  void onSelectionChanged(Calendar sourceCalendar, Calendar c);

  void onTabClicked(CalendarTab tab);

  void onNewTabRequested();
}

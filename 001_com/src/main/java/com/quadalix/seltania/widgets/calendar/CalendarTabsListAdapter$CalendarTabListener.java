/*
 * Callbacks from the tab adapter for taps on the new-tab row, tab taps and tab long presses.
 */
package com.quadalix.seltania.widgets.calendar;

public interface CalendarTabsListAdapter$CalendarTabListener {
  
  void onNewTabRequested();

  void onTabSelected(CalendarTab tab);

  void onTabLongPressed(CalendarTab tab);
}

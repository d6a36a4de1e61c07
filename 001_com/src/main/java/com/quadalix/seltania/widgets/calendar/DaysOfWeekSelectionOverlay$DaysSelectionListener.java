/*
 * Gets the list of selected days when an overlay selection is confirmed.
 */
package com.quadalix.seltania.widgets.calendar;

import java.util.List;

public interface DaysOfWeekSelectionOverlay$DaysSelectionListener {
  void onDaysSelected(List daysList);
}

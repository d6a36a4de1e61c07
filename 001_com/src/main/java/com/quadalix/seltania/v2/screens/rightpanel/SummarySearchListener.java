/*
 * Declares one callback, which is passed a search query string.
 */
package com.quadalix.seltania.v2.screens.rightpanel;

public interface SummarySearchListener {
  void onSearchTextChanged(String query);
}

/*
 * Shows a sliding overlay listing the days of the week, where several can be selected. The overlay
 * is inflated once in the constructor and attached hidden, either to the activity window's content
 * or to a fragment's root view. Tapping a row toggles that day in the adapter, and nothing is
 * reported until confirmSelection. confirmSelection gives the adapter's selected days to the
 * listener and then hides the overlay. The view's visibility is also the showing state, so show
 * and hide only animate when the state actually changes.
 */
package com.quadalix.seltania.widgets.calendar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quadalix.seltania.R;
import com.quadalix.seltania.adapters.DaysOfWeekListAdapter;
import com.quadalix.seltania.model.entity.DayOfWeek;

import java.util.List;

public class DaysOfWeekSelectionOverlay implements View.OnClickListener, AdapterView.OnItemClickListener {
  private View overlayView;
  private ListView listView;
  private Activity activity;
  private DaysOfWeekListAdapter adapter;
  private DaysOfWeekSelectionOverlay$DaysSelectionListener selectionListener;

  public DaysOfWeekSelectionOverlay(Activity activity) {
    this.activity = activity;
    overlayView = this.activity.getLayoutInflater().inflate(R.layout.days_of_week_selection_overlay, null);
    // The layout params come from the window's attributes; the overlay stays hidden until show is
    // called.
    this.activity.getWindow().addContentView(overlayView, new ViewGroup.LayoutParams(this.activity.getWindow().getAttributes()));
    overlayView.setVisibility(View.GONE);

    setupList();
  }

  public DaysOfWeekSelectionOverlay(SherlockFragment fragment) {
    activity = fragment.getSherlockActivity();
    overlayView = activity.getLayoutInflater().inflate(R.layout.days_of_week_selection_overlay, null);
    ((ViewGroup) fragment.getView()).addView(overlayView, new ViewGroup.LayoutParams(fragment.getSherlockActivity().getWindow().getAttributes()));
    overlayView.setVisibility(View.GONE);

    setupList();
  }

  private void setupList() {
    listView = (ListView) overlayView.findViewById(R.id.daySelectionList);
    // A rule drawable 3 pixels high separates the day rows.
    listView.setDividerHeight(3);
    listView.setDivider(activity.getResources().getDrawable(R.drawable.down_hrule));
    adapter = new DaysOfWeekListAdapter(activity);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
  }

  public void hide() {
    if (overlayView.getVisibility() == View.VISIBLE) {
      // The view goes to GONE after the animation starts, so the slide-out still plays.
      Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down_out_anim);
      overlayView.startAnimation(fadeOutAnimation);
      overlayView.setVisibility(View.GONE);
    }
  }

  public void setSelectionListener(DaysOfWeekSelectionOverlay$DaysSelectionListener listener) {
    selectionListener = listener;
  }

  public void show(List preSelectedDays) {
    // Preselected days are applied even when the overlay is already showing; the slide-in runs
    // only if it was hidden.
    if (preSelectedDays != null)
      adapter.selectDays(preSelectedDays);

    if (overlayView.getVisibility() != View.VISIBLE) {
      overlayView.setVisibility(View.VISIBLE);
      Animation fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_down_in_additional_anim);
      overlayView.startAnimation(fadeInAnimation);
    }
  }

  public boolean isShowing() {
    return overlayView.getVisibility() == View.VISIBLE;
  }

  @Override
  public void onClick(View view) {
    // Any click routed here confirms the current selection and hides the overlay.
    confirmSelection();
  }

  @Override
  public void onItemClick(AdapterView adapterView, View view, int position, long l) {
    // Toggles the tapped day in the adapter; the listener is not told until the selection is
    // confirmed.
    DayOfWeek day = (DayOfWeek) adapter.getItem(position);
    if (adapter.isDaySelected(day))
      adapter.deselectDay(day);
    else
      adapter.selectDay(day);
  }

  public List getSelectedDays() {
    return adapter.getSelectedDays();
  }

  public void confirmSelection() {
    // The listener is told before the overlay hides; without a listener the overlay just hides.
    if (selectionListener != null)
      selectionListener.onDaysSelected(adapter.getSelectedDays());
    hide();
  }


}

/*
 * Custom page of the alert editor, which edits an Alarm either as a fixed date and time or as a
 * relative offset of up to 99 days plus a time of day. The modes switch picks which set of
 * controls is shown. The buttons only ask the callback to open a picker with the alarm's current
 * date or time. The chosen value comes back through pickDate or pickTime, and each of those
 * updates the alarm, reports onAlertUpdated and redraws the fields. Spinner changes write straight
 * into the alarm in the same way. setAlarm must supply the alarm first: updateFields does nothing
 * without one, and the pick and spinner paths use it without checking.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.alerts.editors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Alarm;
import com.quadalix.seltania.v2.utils.TimeUtils;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class AlertEditorTabCustom extends FrameLayout implements PresetListItem.Callback {
  public interface Callback {
    void onDatePicked(LocalDate date);
    void onTimePicked(LocalTime time, boolean isAbsTime);
    void onPresetSelected(int preset);
    void onAlertUpdated();
  }

  @BindView(R.id.fixedModeRoot)
  View fixedModeRoot;

  @BindView(R.id.fixedModeDayBtn)
  Button fixedDateSelectorBtn;

  @BindView(R.id.fixedModeTimeBtn)
  Button fixedTimeSelectorBtn;

  @BindView(R.id.relativeModeRoot)
  View relativeModeRoot;

  @BindView(R.id.relativeModeDayTimeBtn)
  Button relativeTimeSelectorBtn;

  @BindView(R.id.relativeModeDayCounterSpinner)
  NiceSpinner relativeDaysSpinner;

  @BindView(R.id.relativeModeDayDirectionSpinner)
  NiceSpinner relativeDaysDirectionSpinner;

  @BindView(R.id.relativeSwitch)
  Switch modesSwitch;

  private Callback callback;
  private Alarm alarm;
  /**
   * When locked, the fixed controls are always shown and the switch is disabled. Restricted only
   * forces the switch off when the mode is re-evaluated.
   */
  private boolean locked;
  private boolean restricted;

  public Callback getCallback() {
    return callback;
  }

  public void setCallback(Callback callback) {
      this.callback = callback;
  }

  @OnClick(R.id.fixedModeDayBtn)
  public void onSelectDate() {
    if (callback != null)
      callback.onDatePicked(getCurrentAlarmDate());
  }

  @OnClick(R.id.fixedModeTimeBtn)
  public void onSelectAbsoluteTime() {
      if (callback != null)
        callback.onTimePicked(getCurrentAlarmTime(), true);
  }

  @OnClick(R.id.relativeModeDayTimeBtn)
  public void onSelectRelativeTime() {
    if (callback != null)
      callback.onTimePicked(getCurrentAlarmTime(), false);
  }

  @Override
  public void onPresetClick(PresetListItem item) {
    if (callback != null) {
      // Forwards the item's offset value as the preset identifier.
      callback.onPresetSelected(item.offset);
    }
  }

  public AlertEditorTabCustom(Context context) {
    this(context, null);
  }

  public AlertEditorTabCustom(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AlertEditorTabCustom(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public AlertEditorTabCustom(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setupViews();
  }

  /**
   * Index i holds the value i, so a spinner's selected index equals the day count. The 0..99 range
   * matches the ±99 clamp in updateFields.
   */
  private List<Integer> buildDayOptions () {
    List<Integer> days = new ArrayList<>(100);

    for (int i = 0; i <= 99; i++) {
      days.add(i);
    }

    return days;
  }

  private void setupViews() {
    LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_propertypage_alerts_editor_custom, this, true);

    ButterKnife.bind(this);

    relativeDaysSpinner.setAdapter(new ArrayAdapter<Integer>(getContext(), android.R.layout.simple_spinner_item, buildDayOptions()));
    relativeDaysDirectionSpinner.setAdapter(ArrayAdapter.createFromResource(getContext(), R.array.v2_alert_relative_spinner_directions, android.R.layout.simple_spinner_item));

    relativeDaysSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        onSpinnerChanged();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    relativeDaysDirectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        onSpinnerChanged();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });
  }

  private void updateModeVisibility() {
    // The relative controls appear only when the switch is on and the page is not locked. The
    // other root is faded out and set to GONE.
    boolean showRelative = (modesSwitch.isChecked() && (!this.locked));
    ViewUtils.animateCrossFade(showRelative ? fixedModeRoot : relativeModeRoot, showRelative ? relativeModeRoot : fixedModeRoot, View.GONE);
    modesSwitch.setEnabled(!this.locked);
  }

  private void onSpinnerChanged() {
    // Direction index 0 maps to -1 and any other index to +1. For example, a day index of 3 with
    // direction index 0 calls updateFromSpinners(3, -1).
    alarm.updateFromSpinners(relativeDaysSpinner.getSelectedIndex(), relativeDaysDirectionSpinner.getSelectedIndex() == 0 ? -1 : 1);

    if (callback != null)
      callback.onAlertUpdated();

    // Passing false redraws the values without touching the modes switch.
    updateFields(false);
  }

  private LocalDate getCurrentAlarmDate() {
    // Without an alarm, today's date in the device's default zone is offered to the picker.
    if (alarm == null)
      return new LocalDate();

    // Converts the alarm's absolute millis into a calendar date in the alarm's own time zone, not
    // the device's.
    return new LocalDate(alarm.getAlarmDateWithDueDateAndDueTime(alarm.getDateToUseFromTask(), alarm.getTimeToUseFromTask()), DateTimeZone.forTimeZone(alarm.getTimeZone()));
  }

  private LocalTime getCurrentAlarmTime() {
    if (alarm == null)
      return new LocalTime();

    return new LocalTime(alarm.getAlarmDateWithDueDateAndDueTime(alarm.getDateToUseFromTask(), alarm.getTimeToUseFromTask()), DateTimeZone.forTimeZone(alarm.getTimeZone()));
  }

  public void setAlarm(Alarm alarm, boolean locked, boolean restricted) {
    this.alarm = alarm;
    this.locked = locked;
    this.restricted = restricted;
  }

  public void updateFields(boolean modeChanged) {
    if (alarm == null)
      return;

    // Detached so the programmatic setChecked below cannot fire the listener, which would call
    // updateFields again. It is reattached at the end.
    modesSwitch.setOnCheckedChangeListener(null);

    // Alarm times below 63072000000 ms (730 days) are edited in relative mode
    if (modeChanged) {
      modesSwitch.setChecked(
        (!this.locked) &&
          (alarm.getNextAlarmTime() < 63072000000L) &&
          !restricted
      );

      updateModeVisibility();
    }

    if (alarm.getNextAlarmTime() < 63072000000L) {
      if (TimeUtils.isUnset(alarm.getDateToUseFromTask()))
        alarm.setDateToUseFromTask(TimeUtils.todayStartMillis());

      long time = alarm.getAlarmDateWithDueDateAndDueTime(alarm.getDateToUseFromTask(), alarm.getTimeToUseFromTask());
      // Positive when the alarm falls after the task date and negative otherwise. daysBetween's
      // result is multiplied by this sign.
      int timeDirection = ((time > alarm.getDateToUseFromTask()) ? 1 : -1);
      long diffdays = TimeUtils.daysBetween(time, alarm.getDateToUseFromTask(), alarm.getTimeZone()) * timeDirection;

      // Clamped to the spinner range. For example, 120 becomes 99 and selects index 99 with
      // direction index 1, and -5 selects index 5 with direction index 0.
      if (diffdays > 99) diffdays = 99;
      if (diffdays < -99) diffdays = -99;

      // The WithoutCallingListener variants stop onSpinnerChanged from writing these display
      // values back into the alarm.
      relativeDaysSpinner.setSelectedIndexWithoutCallingListener((int) Math.abs(diffdays));

      // At zero days the direction spinner keeps its previous choice.
      if (diffdays != 0)
        relativeDaysDirectionSpinner.setSelectedIndexWithoutCallingListener((diffdays > 0 ? 1 : 0));

      String strTime = TimeUtils.formatTime(alarm.getAlarmDateWithDueDateAndDueTime(alarm.getDateToUseFromTask(), alarm.getTimeToUseFromTask()), alarm.getTimeZone());

      relativeTimeSelectorBtn.setText(strTime);
    } else {
      // Fixed mode shows the stored absolute next alarm time, formatted in the alarm's time zone.
      fixedDateSelectorBtn.setText(TimeUtils.formatDate(alarm.getTimeZone(), alarm.getNextAlarmTime(), "d MMMM yyyy"));
      fixedTimeSelectorBtn.setText(TimeUtils.formatTime(alarm.getNextAlarmTime(), alarm.getTimeZone()));
    }

    // User toggles swap the visible controls and redraw the values without re-deciding the switch
    // state.
    modesSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
      updateModeVisibility();
      updateFields(false);
    });
  }

  public void pickDate(LocalDate newDate) {
    // Assumes setAlarm has supplied a non-null alarm, because it is used without a check.
    alarm.updateOnDatePicked(newDate);

    if (callback != null)
      callback.onAlertUpdated();

    updateFields(false);
  }

  public void pickTime(LocalTime newTime, boolean isAbsoluteTime) {
    // The current spinner offset and sign are passed along with the time, so a relative time is
    // combined with the day offset already selected.
    alarm.updateOnTimePicked(newTime, isAbsoluteTime
      , relativeDaysSpinner.getSelectedIndex()
        , relativeDaysDirectionSpinner.getSelectedIndex() == 0 ? -1 : 1);

    if (callback != null)
      callback.onAlertUpdated();

    updateFields(false);
  }
}

/*
 * Shows one time zone row: the zone's display name and its current GMT offset, and reports the
 * row's zone id to a listener when tapped. bind stores the id that the click handler reads later,
 * so a recycled row reports whatever zone it was last bound to. A null zone turns the row into the
 * "always use default" choice.
 */
package com.quadalix.seltania.v2.screens.timezones;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.TimeUtils;

import java.util.TimeZone;

public class TimeZoneViewHolder extends RecyclerView.ViewHolder {
  private OnTimeZoneActionListener actionListener;

  private TextView titleView;
  private TextView offsetView;
  private View rootView;
  private String timeZoneId;

  TimeZoneViewHolder(ViewGroup parent) {
    // attachToRoot is false because RecyclerView adds the row to the parent itself.
    super(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_timezone_row, parent, false));

    titleView = itemView.findViewById(R.id.timezoneTitle);
    offsetView = itemView.findViewById(R.id.offsetTxt);

    rootView = itemView.findViewById(R.id.rootView);
    // The listener is read at click time, so setActionListener can run after construction; with no
    // listener the click is ignored.
    rootView.setOnClickListener(v -> {
      if (actionListener != null) actionListener.onTimeZoneSelected(timeZoneId);
    });
  }

  public void bind(TimeZone timeZone) {
    if (timeZone != null) {
      timeZoneId = timeZone.getID();
      titleView.setText(timeZone.getDisplayName());
      // The offset is taken at the current instant, so a zone with daylight saving shows whichever
      // offset applies now.
      offsetView.setText(TimeUtils.formatGmtOffset(timeZone.getOffset(TimeUtils.nowMillis())));
    } else {
      // Fixed id the listener receives for the default-zone row instead of a real zone id.
      timeZoneId = "TIMEZONE_USE_DEFAULT";
      titleView.setText(R.string.always_use_default_timezone);
      offsetView.setText(R.string.always_use_default_timezone_explain);
    }
  }

  public void setActionListener(OnTimeZoneActionListener listener) {
    this.actionListener = listener;
  }

  public interface OnTimeZoneActionListener {
    void onTimeZoneSelected(String timeZoneId);
  }

}

/*
 * Holds the header row of a group in the expandable time-zone list, made of a title and a
 * separator line that are shown or hidden together.
 */
package com.quadalix.seltania.v2.screens.timezones;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.quadalix.seltania.R;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

public class TimeZoneGroupViewHolder extends AbstractExpandableItemViewHolder {


  private TextView titleView;

  private View separatorView;


  /**
   * Inflates the group row with attachToRoot false, because the recycler view adds the row to the
   * parent itself.
   */
  public TimeZoneGroupViewHolder(ViewGroup parent) {
    this(LayoutInflater.from(parent.getContext()).inflate(R.layout.v2_view_moveto_list_group, parent, false));
    titleView = itemView.findViewById(R.id.groupTitle);
    separatorView = itemView.findViewById(R.id.separator);
  }

  public TimeZoneGroupViewHolder(View view) {
    super(view);
    this.separatorView = view.findViewById(R.id.separator);
    this.titleView = view.findViewById(R.id.groupTitle);
  }

  /**
   * The value -1 marks a group with no title. Both views go GONE and the text is cleared, so a
   * recycled row shows no stale title. Any other id shows both views.
   */
  void setTitle(@StringRes int resId) {
    if (resId != -1) {
      titleView.setText(resId);
      titleView.setVisibility(View.VISIBLE);
      separatorView.setVisibility(View.VISIBLE);
    } else {
      titleView.setText("");
      titleView.setVisibility(View.GONE);
      separatorView.setVisibility(View.GONE);
    }
  }
}

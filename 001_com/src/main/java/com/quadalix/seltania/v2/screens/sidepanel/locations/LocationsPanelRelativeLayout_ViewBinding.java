/*
 * Assigns the view fields of a LocationsPanelRelativeLayout from views looked up by id under a
 * source view, and clears them again in unbind. Each lookup throws if the id is missing or the
 * view has the wrong type, so the panel's layout must contain every one of these ids. The target
 * reference doubles as the bound flag: it is non-null from construction until unbind.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class LocationsPanelRelativeLayout_ViewBinding implements Unbinder {
  private LocationsPanelRelativeLayout target;

  @UiThread
  public LocationsPanelRelativeLayout_ViewBinding(LocationsPanelRelativeLayout target) {
    // Uses the panel itself as the root for the lookups.
    this(target, target);
  }

  @UiThread
  public LocationsPanelRelativeLayout_ViewBinding(LocationsPanelRelativeLayout target,
      View source) {
    this.target = target;

    // The string names the field for the error message; several field names differ from their ids,
    // for example bottomToolbar comes from locationsBottomToolbar and txtNearbyRangeSeek from
    // nearbyRange.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.locationsRecyclerView = Utils.findRequiredViewAsType(source, R.id.locationsRecyclerView, "field 'locationsRecyclerView'", RecyclerView.class);
    target.appBarLayoutForFilterBar = Utils.findRequiredViewAsType(source, R.id.appBarLayoutForFilterBar, "field 'appBarLayoutForFilterBar'", ViewGroup.class);
    target.locationPanelHint = Utils.findRequiredViewAsType(source, R.id.locationPanelHint, "field 'locationPanelHint'", TextView.class);
    target.bottomToolbar = Utils.findRequiredViewAsType(source, R.id.locationsBottomToolbar, "field 'bottomToolbar'", FrameLayout.class);
    target.imgMap = Utils.findRequiredViewAsType(source, R.id.locationsBottomToolbarMap, "field 'imgMap'", AppCompatImageView.class);
    target.imgVisibility = Utils.findRequiredViewAsType(source, R.id.locationsBottomToolbarVisibility, "field 'imgVisibility'", AppCompatImageView.class);
    target.emptyPlaceholderRoot = Utils.findRequiredView(source, R.id.emptyViewRoot, "field 'emptyPlaceholderRoot'");
    target.imgEmptyPlaceholderIcon = Utils.findRequiredViewAsType(source, R.id.emptyViewIcon, "field 'imgEmptyPlaceholderIcon'", ImageView.class);
    target.emptyPlaceholderTitleTextView = Utils.findRequiredViewAsType(source, R.id.emptyViewTitle, "field 'emptyPlaceholderTitleTextView'", TextView.class);
    target.emptyPlaceholderSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.emptyViewSubtitle, "field 'emptyPlaceholderSubtitleTextView'", TextView.class);
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loadingProgressView, "field 'loadingProgressView'", ProgressBar.class);
    target.bottomMapContainer = Utils.findRequiredViewAsType(source, R.id.bottomMapContainer, "field 'bottomMapContainer'", FrameLayout.class);
    target.bottomMapArea = Utils.findRequiredViewAsType(source, R.id.bottomMapArea, "field 'bottomMapArea'", ViewGroup.class);
    target.nearbyRangeSeekBar = Utils.findRequiredViewAsType(source, R.id.nearbyRangeSeekbar, "field 'nearbyRangeSeekBar'", SeekBar.class);
    target.txtNearbyRangeSeek = Utils.findRequiredViewAsType(source, R.id.nearbyRange, "field 'txtNearbyRangeSeek'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationsPanelRelativeLayout target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is set to null here, so the panel no longer refers to
    // these views; a field added to the constructor needs a matching line here.
    target.rootView = null;
    target.locationsRecyclerView = null;
    target.appBarLayoutForFilterBar = null;
    target.locationPanelHint = null;
    target.bottomToolbar = null;
    target.imgMap = null;
    target.imgVisibility = null;
    target.emptyPlaceholderRoot = null;
    target.imgEmptyPlaceholderIcon = null;
    target.emptyPlaceholderTitleTextView = null;
    target.emptyPlaceholderSubtitleTextView = null;
    target.loadingProgressView = null;
    target.bottomMapContainer = null;
    target.bottomMapArea = null;
    target.nearbyRangeSeekBar = null;
    target.txtNearbyRangeSeek = null;
  }
}

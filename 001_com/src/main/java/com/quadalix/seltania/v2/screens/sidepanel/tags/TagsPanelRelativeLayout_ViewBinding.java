/*
 * Butter Knife binding that fills the view fields of a TagsPanelRelativeLayout from its layout and
 * clears them again. The constructor looks up each view by id in source, and the
 * Utils.findRequired* helpers throw if an id is missing or a view has the wrong type, naming the
 * field in the message. unbind sets the same fields back to null and drops the target, so it can
 * succeed only once per binding.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

public class TagsPanelRelativeLayout_ViewBinding implements Unbinder {
  /**
   * Holds the bound layout until unbind. null marks a binding that has already been cleared.
   */
  private TagsPanelRelativeLayout target;

  /**
   * Uses the target as its own source view, so the ids must be inside the target's own hierarchy.
   */
  @UiThread
  public TagsPanelRelativeLayout_ViewBinding(TagsPanelRelativeLayout target) {
    this(target, target);
  }

  @UiThread
  public TagsPanelRelativeLayout_ViewBinding(TagsPanelRelativeLayout target, View source) {
    this.target = target;

    // rootView, tagsFilterBar and emptyPlaceholderRoot are bound as plain View, so they get no
    // type check. The other fields are cast to the class given last.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.tagsRecyclerView = Utils.findRequiredViewAsType(source, R.id.tagsRecyclerView, "field 'tagsRecyclerView'", RecyclerView.class);
    target.appBarLayoutForFilterBar = Utils.findRequiredViewAsType(source, R.id.appBarLayoutForFilterBar, "field 'appBarLayoutForFilterBar'", ViewGroup.class);
    target.tagPanelHint = Utils.findRequiredViewAsType(source, R.id.tagPanelHint, "field 'tagPanelHint'", TextView.class);
    target.tagsFilterBar = Utils.findRequiredView(source, R.id.tagsFilterBar, "field 'tagsFilterBar'");
    target.tagsFilterBarTitle = Utils.findRequiredViewAsType(source, R.id.tagsFilterBarTitle, "field 'tagsFilterBarTitle'", AppCompatTextView.class);
    target.tagsFilterBarClose = Utils.findRequiredViewAsType(source, R.id.tagsFilterBarClose, "field 'tagsFilterBarClose'", AppCompatImageView.class);
    // Some field names differ from their ids: bottomToolbar, imgAlphaSort and imgVisibility come
    // from the tagsBottomToolbar ids, and the emptyPlaceholder fields come from the emptyView ids.
    target.bottomToolbar = Utils.findRequiredViewAsType(source, R.id.tagsBottomToolbar, "field 'bottomToolbar'", FrameLayout.class);
    target.imgAlphaSort = Utils.findRequiredViewAsType(source, R.id.tagsBottomToolbarSort, "field 'imgAlphaSort'", AppCompatImageView.class);
    target.imgVisibility = Utils.findRequiredViewAsType(source, R.id.tagsBottomToolbarVisibility, "field 'imgVisibility'", AppCompatImageView.class);
    target.emptyPlaceholderRoot = Utils.findRequiredView(source, R.id.emptyViewRoot, "field 'emptyPlaceholderRoot'");
    target.imgEmptyPlaceholderIcon = Utils.findRequiredViewAsType(source, R.id.emptyViewIcon, "field 'imgEmptyPlaceholderIcon'", ImageView.class);
    target.emptyPlaceholderTitleTextView = Utils.findRequiredViewAsType(source, R.id.emptyViewTitle, "field 'emptyPlaceholderTitleTextView'", TextView.class);
    target.emptyPlaceholderSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.emptyViewSubtitle, "field 'emptyPlaceholderSubtitleTextView'", TextView.class);
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loadingProgressView, "field 'loadingProgressView'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagsPanelRelativeLayout target = this.target;
    // A second unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field assigned in the constructor is cleared here. A new binding needs a matching line
    // in both places.
    target.rootView = null;
    target.tagsRecyclerView = null;
    target.appBarLayoutForFilterBar = null;
    target.tagPanelHint = null;
    target.tagsFilterBar = null;
    target.tagsFilterBarTitle = null;
    target.tagsFilterBarClose = null;
    target.bottomToolbar = null;
    target.imgAlphaSort = null;
    target.imgVisibility = null;
    target.emptyPlaceholderRoot = null;
    target.imgEmptyPlaceholderIcon = null;
    target.emptyPlaceholderTitleTextView = null;
    target.emptyPlaceholderSubtitleTextView = null;
    target.loadingProgressView = null;
  }
}

/*
 * Looks up each required view in the fragment's inflated layout and stores it in the matching
 * field of the fragment, then clears those fields again on unbind. The constructor must run before
 * the fragment touches any of these fields. After unbind, the fragment's view fields are all null,
 * and a second unbind throws. Views that are only needed as plain Views are fetched untyped; the
 * rest are fetched and cast to the declared widget class.
 */
package com.quadalix.seltania.v2.screens.tags;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quadalix.seltania.R;

/**
 * Generic over the fragment type, so a subclass of TagsPanelFragment can be bound with the same
 * field assignments.
 */
public class TagsPanelFragment_ViewBinding<T extends TagsPanelFragment> implements Unbinder {
  /**
   * Holds the bound fragment until unbind; null afterwards, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Each lookup is required, so a layout missing any of these ids makes construction fail rather
   * than leaving a field null.
   */
  @UiThread
  public TagsPanelFragment_ViewBinding(T target, View source) {
    this.target = target;

    // rootView, tagsFilterBar and emplyPlaceholderRoot are fetched without a type, so any View
    // class in the layout is accepted for them.
    target.rootView = Utils.findRequiredView(source, R.id.rootView, "field 'rootView'");
    target.tagsTopBar = Utils.findRequiredViewAsType(source, R.id.v2_tags_toolbar, "field 'tagsTopBar'", Toolbar.class);
    target.tagsRecyclerView = Utils.findRequiredViewAsType(source, R.id.tagsRecyclerView, "field 'tagsRecyclerView'", RecyclerView.class);
    target.appBarLayoutForFilterBar = Utils.findRequiredViewAsType(source, R.id.appBarLayoutForFilterBar, "field 'appBarLayoutForFilterBar'", ViewGroup.class);
    target.tagPanelHint = Utils.findRequiredViewAsType(source, R.id.tagPanelHint, "field 'tagPanelHint'", TextView.class);
    target.tagsFilterBar = Utils.findRequiredView(source, R.id.tagsFilterBar, "field 'tagsFilterBar'");
    target.tagsFilterBarTitle = Utils.findRequiredViewAsType(source, R.id.tagsFilterBarTitle, "field 'tagsFilterBarTitle'", AppCompatTextView.class);
    target.tagsFilterBarClose = Utils.findRequiredViewAsType(source, R.id.tagsFilterBarClose, "field 'tagsFilterBarClose'", AppCompatImageView.class);
    target.bottomToolbar = Utils.findRequiredViewAsType(source, R.id.tagsBottomToolbar, "field 'bottomToolbar'", Toolbar.class);
    target.imgAlphaSort = Utils.findRequiredViewAsType(source, R.id.tagsBottomToolbarSort, "field 'imgAlphaSort'", AppCompatImageView.class);
    target.imgVisibility = Utils.findRequiredViewAsType(source, R.id.tagsBottomToolbarVisibility, "field 'imgVisibility'", AppCompatImageView.class);
    target.emplyPlaceholderRoot = Utils.findRequiredView(source, R.id.emptyViewRoot, "field 'emplyPlaceholderRoot'");
    target.imgEmptyPlaceholderIcon = Utils.findRequiredViewAsType(source, R.id.emptyViewIcon, "field 'imgEmptyPlaceholderIcon'", ImageView.class);
    target.emptyPlaceholderTitleTextView = Utils.findRequiredViewAsType(source, R.id.emptyViewTitle, "field 'emptyPlaceholderTitleTextView'", TextView.class);
    target.emptyPlaceholderSubtitleTextView = Utils.findRequiredViewAsType(source, R.id.emptyViewSubtitle, "field 'emptyPlaceholderSubtitleTextView'", TextView.class);
    target.loadingProgressView = Utils.findRequiredViewAsType(source, R.id.loadingProgressView, "field 'loadingProgressView'", ProgressBar.class);
  }

  /**
   * Nulls every field set in the constructor so the fragment keeps no references to views from a
   * destroyed layout; the fields are cleared in the same order they were bound.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds target already null and fails, so unbind may run only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.tagsTopBar = null;
    target.tagsRecyclerView = null;
    target.appBarLayoutForFilterBar = null;
    target.tagPanelHint = null;
    target.tagsFilterBar = null;
    target.tagsFilterBarTitle = null;
    target.tagsFilterBarClose = null;
    target.bottomToolbar = null;
    target.imgAlphaSort = null;
    target.imgVisibility = null;
    target.emplyPlaceholderRoot = null;
    target.imgEmptyPlaceholderIcon = null;
    target.emptyPlaceholderTitleTextView = null;
    target.emptyPlaceholderSubtitleTextView = null;
    target.loadingProgressView = null;

    // Dropping the reference last marks the binding as cleared for the check above.
    this.target = null;
  }
}

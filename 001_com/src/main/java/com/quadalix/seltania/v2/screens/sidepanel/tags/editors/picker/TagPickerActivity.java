/*
 * Hosts a TagPickerFragment full screen and turns its callbacks into an activity result. onCreate
 * injects the optional selectedTags extra, passes it into the fragment's arguments and sets the
 * result to cancelled by default. onSave replaces that result with RESULT_OK and the chosen tags
 * under DATA_EXTRA, and getSelectedTags reads that extra back on the caller's side.
 */
package com.quadalix.seltania.v2.screens.sidepanel.tags.editors.picker;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;

/**
 * An {@link AppCompatActivity} subclass that allows a user to pick tags.
 */

@RequireBundler
public class TagPickerActivity extends AppCompatActivity
                               implements TagPickerFragment.ITagPickerListener {

  public static final String                     DATA_EXTRA                = "data";

  /**
   * Set in onCreate; finish and onBackPressed use it, so they rely on onCreate having run.
   */
  TagPickerFragment                              fragment;

  /**
   * Optional; stays null when the launching intent carries no such extra.
   */
  @Arg
  @Required(false)
  String                                         selectedTags;

  @Override
  public void onSave(String resultTags, boolean removeReminders) {
    // Only sets the result; it does not close the activity.
    Intent intent = new Intent()
        .putExtra(DATA_EXTRA, resultTags);
    setResult(RESULT_OK, intent);
  }

  @Override
  public void onCancel() {
    setResult(RESULT_CANCELED);
  }

  @Override
  public void finish() {
    // The keyboard is hidden before the window goes away, and the transition override comes after
    // super.finish so it applies to the closing animation.
    fragment.hideKeyboard();
    super.finish();
    overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);
  }

  @Override
  public void onBackPressed() {
    // Lets the fragment report cancellation before the default back handling finishes the
    // activity.
    fragment.notifyCancelled();
    super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme must be set before super.onCreate so that views created afterwards use it.
    if (!ViewUtils.hasCustomTheme(this))
      setTheme(R.style.A2DOV2_Theme);

    super.onCreate(savedInstanceState);
    getWindow().setBackgroundDrawableResource(R.color.v2_taskslist_bg);
    Bundler.inject(this);

    fragment = new TagPickerFragment();
    Bundle bundle = Bundler
        .tagPickerFragment()
        .setSelectedTags(selectedTags)
        .build();
    fragment.setArguments(bundle);
    fragment.setListener(this);

    getSupportFragmentManager()
        .beginTransaction()
        .replace(android.R.id.content, fragment)
        .commitNow();

    // Default result, so leaving by any path without onSave reports cancellation.
    setResult(RESULT_CANCELED);
    overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
  }

  public static String getSelectedTags(Intent intent) {
    if (intent.hasExtra(DATA_EXTRA))
      return intent.getStringExtra(DATA_EXTRA);

    // Returns an empty string rather than null when the extra is absent.
    return "";
  }
}

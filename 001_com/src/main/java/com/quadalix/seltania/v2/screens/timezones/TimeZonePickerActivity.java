/*
 * Hosts the time-zone picker fragment full screen and turns its callbacks into an outcome. In
 * app-level mode a pick is written into the app settings and announced by broadcast. Otherwise the
 * chosen id is returned to the caller as a result extra, which getDataExtra reads. Bundler.inject
 * in onCreate reads the appLevel flag from the launch intent and passes it on to the fragment's
 * arguments. The fragment field set there is used by finish and onBackPressed.
 */
package com.quadalix.seltania.v2.screens.timezones;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.receivers.BootReceiver;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;

@RequireBundler
public class TimeZonePickerActivity extends AppCompatActivity implements TimeZonePickerFragment.ITimeZonePickerListener {

  TimeZonePickerFragment fragment;

  @Arg
  @Required(false)
  boolean appLevel;

  public static final String DATA_EXTRA = "data";

  /**
   * Returns an empty string, not null, when the result carries no id, for example after a cancel.
   */
  public static String getDataExtra(Intent intent) {
    return intent.hasExtra(DATA_EXTRA) ? intent.getStringExtra(DATA_EXTRA) : "";
  }

  @Override
  public void finish() {
    // The keyboard is hidden while the fragment's views still exist. The close animation is set
    // right after super.finish so that it applies to the pending transition.
    fragment.hideKeyboard();
    super.finish();
    overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);
  }

  @Override
  public void onTimeZonePicked(String timeZoneId) {
    if (appLevel) {
      // Settings change and the broadcast goes out only when settings exist and the id differs
      // from the stored one, so picking the current zone again just finishes.
      if (A2DOApplication.getSettings() != null && !A2DOApplication.getSettings().getTimezone().equals(timeZoneId)) {
        A2DOApplication.getSettings().setTimezone(timeZoneId);

        // The intent names BoardReceiver's class directly and carries a custom action, so only
        // that receiver gets it.
        Intent intent = new Intent(A2DOApplication.getContext(), BootReceiver.class);
        intent.setAction("com.quadalix.seltania.ACTION_APP_TIMEZONE_CHANGED");
        sendBroadcast(intent);
      }
    } else {
      setResult(RESULT_OK, new Intent().putExtra(DATA_EXTRA, timeZoneId));
    }
    finish();

  }

  @Override
  public void onPickerCancelled() {
    setResult(RESULT_CANCELED);
  }

  @Override
  public void onBackPressed() {
    // Cancel is reported first so that RESULT_CANCELED is set before the default back handling
    // finishes the activity.
    fragment.notifyCancelled();
    super.onBackPressed();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate so that views inflated afterwards use it.
    if (!ViewUtils.hasCustomTheme(this))
      setTheme(R.style.A2DOV2_Theme);
    super.onCreate(savedInstanceState);

    getWindow().setBackgroundDrawableResource(R.color.v2_taskslist_bg);

    Bundler.inject(this);

    fragment = new TimeZonePickerFragment();
    fragment.setArguments(Bundler.timeZonePickerFragment()
            .setAppLevel(appLevel)
            .build());
    fragment.setPickerListener(this);

    // commitNow adds the fragment synchronously, so it is attached before any later callback uses
    // the fragment field.
    getSupportFragmentManager()
            .beginTransaction()
            .replace(android.R.id.content, fragment)
            .commitNow();

    overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.info("TIMEZONE PICKER", "onPause");
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.info("TIMEZONE PICKER", "onResume");
  }
}

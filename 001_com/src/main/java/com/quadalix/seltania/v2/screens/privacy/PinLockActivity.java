/*
 * Hosts the PIN screen and turns its outcome into an activity result. onCreate injects the phase,
 * list id and metadata from the launching intent, attaches or reuses the fragment tagged
 * "pinLockFragment", registers itself as its listener and presets RESULT_CANCELED, so leaving
 * without a successful entry reports a cancel. When the fragment reports a PIN, onPinEntered may
 * unlock a list, returns the PIN under DATA_KEY and the metadata under EXTRA_KEY, then finishes.
 * Callers read these back with getDataExtra and getExtraMetaData.
 */
package com.quadalix.seltania.v2.screens.privacy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;

import com.quadalix.seltania.R;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventListUnlocked;
import com.quadalix.seltania.v2.base.activity.AbstractBase2DoAppCompatActivity;
import com.quadalix.seltania.v2.utils.AuthManager;
import com.quadalix.seltania.v2.utils.RxBus;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;

import java.util.HashMap;

@RequireBundler
public class PinLockActivity extends AbstractBase2DoAppCompatActivity implements PinLockFragment.PinLockListener {
  public static final String EXTRA_KEY = "extra";

  /**
   * Returns the metadata map sent back by onPinEntered. It returns null when the intent is null,
   * lacks the extra, or reading or casting the extra throws.
   */
  @SuppressWarnings("unchecked")
  public static HashMap<String, Object> getExtraMetaData(Intent intent) {
    try {
      if ((intent != null) && (intent.hasExtra(EXTRA_KEY))) {
        return (HashMap<String, Object>) intent.getSerializableExtra(EXTRA_KEY);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }

  public static final String DATA_KEY = "data";

  /**
   * Returns "" rather than null when the extra is absent. The intent itself must not be null.
   */
  public static String getDataExtra(Intent intent) {
    return intent.hasExtra(DATA_KEY) ? intent.getStringExtra(DATA_KEY) : "";
  }

  @Arg
  @State
  @Required
  PasswordManipulationPhase phase;
  @Arg
  @State
  @Required(false)
  String markListUnlocked;

  @Arg
  @Required(false)
  HashMap<String, Object> extraMetaData = new HashMap<>();

  private PinLockFragment pinLockFragment;

  /**
   * When a list id was supplied, this marks that list unlocked, calls setAuthDone(false) and posts
   * an unlock event before handing back the result. The PIN is forwarded as received, so it is ""
   * after a removal, because the fragment reports "" in that phase.
   */
  @Override
  public void onPinEntered(String enteredPin) {
    if (!TextUtils.isEmpty(markListUnlocked)) {
      AuthManager.INSTANCE.unlockList(markListUnlocked);
      AuthManager.INSTANCE.setAuthDone(false);
      RxBus.instance.postAsync(new EventListUnlocked(markListUnlocked));
    }
    setResult(Activity.RESULT_OK, new Intent().putExtra(DATA_KEY, enteredPin).putExtra(EXTRA_KEY, extraMetaData));
    finish();
  }

  /**
   * Notifies the fragment before finishing. pinLockFragment is assigned in onCreate, so finish is
   * only expected after that.
   */
  @Override
  public void finish() {
    pinLockFragment.onActivityFinish();
    super.finish();
    overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);
  }

  @Override
  public void onPinCancelled() {
    setResult(Activity.RESULT_CANCELED);
  }

  @Override
  public void onBackPressed() {
    // The app lock closes the whole app on back, so the locked screen below is never shown.
    if (phase != PasswordManipulationPhase.AUTHENTICATION_FINISH_ON_BACK) super.onBackPressed();
    else finishAffinity();
  }

  /**
   * The window feature has to be requested before super.onCreate sets up the content.
   * Bundler.inject then fills phase, markListUnlocked and extraMetaData from the intent.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    Bundler.inject(this);

    // After recreation the fragment manager may still hold the fragment, so a new one is built
    // only when the lookup by tag fails.
    pinLockFragment = (PinLockFragment) findFragment("pinLockFragment");
    if (pinLockFragment == null) {
      pinLockFragment = new PinLockFragment();
      pinLockFragment.setArguments(Bundler.pinLockFragment(phase).setMarkListUnlocked(markListUnlocked).build());
      replaceFragment(pinLockFragment, "pinLockFragment");
    } else {
      // Pass the current arguments on to the already attached fragment.
      pinLockFragment.phase = phase;
      pinLockFragment.markListUnlocked = markListUnlocked;
    }
    // The listener is not saved in state, so it is registered again on both paths.
    pinLockFragment.setListener(this);

    setResult(Activity.RESULT_CANCELED);

    // The finish-on-back phase opens without an animation, while the other phases slide in over a
    // held screen.
    if (phase != PasswordManipulationPhase.AUTHENTICATION_FINISH_ON_BACK)
      overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
    else
      overridePendingTransition(0, 0);
  }

  /**
   * Only request code 0 is handled. A granted first permission resets the keypad and restarts a
   * delayed fingerprint scan.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    switch (requestCode) {
      case 0:
        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          pinLockFragment.refreshPinLock();
        }
    }
  }
}

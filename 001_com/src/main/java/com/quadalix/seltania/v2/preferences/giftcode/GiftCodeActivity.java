/*
 * Shows GiftCodeActivityFragment as the activity's whole content. The tag lookup stops a second
 * copy from being added when the activity is recreated and its fragment is restored.
 */
package com.quadalix.seltania.v2.preferences.giftcode;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class GiftCodeActivity extends AppCompatActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getSupportFragmentManager().findFragmentByTag("giftCodeFragment") == null) {
      GiftCodeActivityFragment fragment = new GiftCodeActivityFragment();
      getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "giftCodeFragment").commitNow();
    }
  }
}

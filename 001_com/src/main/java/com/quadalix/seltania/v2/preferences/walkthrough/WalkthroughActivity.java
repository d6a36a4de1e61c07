/*
 * Puts WalkthroughActivityFragment into the activity's whole content area under the tag
 * walkthroughFragment.
 */
package com.quadalix.seltania.v2.preferences.walkthrough;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shown once, on the first start: hosts the walkthrough pages.
 */
public class WalkthroughActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by tag, so a recreated activity keeps the restored fragment instead of adding
        // a second one.
        if (getSupportFragmentManager().findFragmentByTag("walkthroughFragment") == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new WalkthroughActivityFragment(), "walkthroughFragment").commitNow();
    }
}

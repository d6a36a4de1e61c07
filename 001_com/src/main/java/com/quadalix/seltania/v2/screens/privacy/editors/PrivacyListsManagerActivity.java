/*
 * Starts the privacy lists screen in the mode it was launched with. The mode comes from the launch
 * intent, is replaced by saved state after recreation, and is saved again in onSaveInstanceState.
 * onCreate then reuses the fragment the fragment manager kept under the tag, or adds a new one
 * built with that mode.
 */
package com.quadalix.seltania.v2.screens.privacy.editors;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.base.activity.AbstractBase2DoAppCompatActivity;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.State;

/**
 * Hosts PrivacyListsManagerFragment in the mode it was started with (one of the fragment's MODE_
 * constants). Results of the screens the fragment starts through this activity go on to it.
 */
@RequireBundler
public class PrivacyListsManagerActivity extends AbstractBase2DoAppCompatActivity {
    /**
     * Stays 0 when neither the intent nor the saved state carries it.
     */
    @Arg
    @State
    int managerMode;

    PrivacyListsManagerFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme applies to every view created from here on.
        setTheme(R.style.A2DOV2_Theme);
        super.onCreate(savedInstanceState);
        Bundler.inject(this);
        // Runs after inject, so a saved mode wins over the intent extra.
        Bundler.restoreState(this, savedInstanceState);

        fragment = (PrivacyListsManagerFragment) findFragment("privacyListsManagerFragment");
        // After recreation the fragment manager has already restored the fragment, so only a first
        // start adds one.
        if (fragment == null) {
            fragment = new PrivacyListsManagerFragment();
            fragment.setArguments(Bundler.privacyListsManagerFragment(managerMode).toBundle());
            replaceFragment(fragment, "privacyListsManagerFragment");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundler.saveState(this, outState);
    }
}

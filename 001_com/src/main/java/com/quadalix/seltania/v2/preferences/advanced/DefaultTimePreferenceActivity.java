/*
 * Hosts the settings for one default time, start or due, chosen by the forStartTime argument.
 * onCreate injects the argument, lets saved state restore it, sets the matching title and adds
 * DefaultTimePreferenceFragment with the same flag. onSaveInstanceState stores the flag again, so
 * a recreated screen edits the same time.
 */
package com.quadalix.seltania.v2.preferences.advanced;

import android.os.Bundle;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.preferences.BasePreferenceActivity;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.State;

/**
 * Hosts DefaultTimePreferenceFragment for the default start time (forStartTime) or the default due
 * time.
 */
@RequireBundler
public class DefaultTimePreferenceActivity extends BasePreferenceActivity {

    /**
     * Both an argument and saved state: after recreation the restored value replaces the injected
     * one, so title and fragment stay on the same time.
     */
    @Arg @State boolean forStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundler.inject(this);
        Bundler.restoreState(this, savedInstanceState);
        setTitle(forStartTime ? R.string.pref_adv_defaul_start_time : R.string.pref_adv_defaul_due_time);

        // A recreated activity already has its fragment back from the fragment manager, and adding
        // one here would stack a second copy in content_frame.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            DefaultTimePreferenceFragment fragment = new DefaultTimePreferenceFragment();
            // The flag is passed on as the fragment's arguments, so the fragment knows which
            // default time it edits.
            fragment.setArguments(Bundler.defaultTimePreferenceFragment(forStartTime).toBundle());
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(Bundler.saveState(this, outState));
    }
}

/*
 * Activity that shows one preference screen in R.id.content_frame. Its launch arguments name the
 * fragment class, the title and the fragment's arguments. onPreferenceStartFragment opens each
 * nested screen in a new instance of this activity. The home button acts as back.
 */
package com.quadalix.seltania.v2.preferences;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.quadalix.seltania.R;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;

/**
 * Hosts one preference screen in R.id.content_frame: the fragment named in the launch arguments, or
 * the one a subclass adds. A preference that names a fragment opens it in a new host of its own.
 */
@RequireBundler(requireAll = false)
public class BasePreferenceActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    /**
     * Launch arguments. They are filled in onCreate before use, and saved and restored through
     * Bundler.
     */
    @Arg
    String fragmentClass;
    @Arg
    CharSequence title;
    @Arg
    Bundle fragmentArgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_preferences);
        // Must run before the fields below are read: title, fragmentClass and fragmentArgs come
        // from here.
        Bundler.inject(this);
        Bundler.restoreState(this, savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (title != null)
            setTitle(title);

        // A fragment already in the frame, such as one restored after recreation, is kept, so no
        // second copy is added.
        if (!TextUtils.isEmpty(fragmentClass) && getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            // The fragment is built by class name through the fragment factory. fragmentArgs may
            // be null, which leaves it without arguments.
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
            fragment.setArguments(fragmentArgs);
            // commitNow adds the fragment before onCreate returns.
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The state Bundler writes goes into the bundle before it is handed to the superclass.
        super.onSaveInstanceState(Bundler.saveState(this, outState));
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        // The preference's fragment name, title and extras become the launch arguments of a new
        // activity, which shows that screen in its own frame.
        startActivity(Bundler.basePreferenceActivity()
                .fragmentClass(pref.getFragment())
                .title(pref.getTitle())
                .fragmentArgs(pref.getExtras())
                .intent(this));
        // true marks the preference click as handled.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

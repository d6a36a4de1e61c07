/*
 * Hosts the appearance settings fragment in the content frame and handles a launch extra that asks
 * to jump to the auto-delete setting. onCreate and onNewIntent both route into applyIntentExtras,
 * which schedules the optimizer job, scrolls the fragment, then empties the intent's extras. The
 * fragment field is shared state that onCreate must fill before any extra is applied.
 */
package com.quadalix.seltania.v2.preferences.appearance;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.quadalix.seltania.R;
import com.quadalix.seltania.services.OptimizerSchedulingJobService;
import com.quadalix.seltania.v2.preferences.BasePreferenceActivity;
import com.quadalix.seltania.v2.utils.Log;

public class AppearancePreferencesActivity extends BasePreferenceActivity {

    /**
     * Only the presence of this extra is checked; its value is ignored.
     */
    public static final String CONFIGURE_AUTO_DELETE_EXTRA = "ConfigureAutoDel";

    AppearancePreferencesActivityFragment fragment = null;

    /**
     * Relies on fragment already being set, so onCreate assigns it before calling here. Clearing
     * the extras afterwards stops the same intent from scheduling and scrolling a second time when
     * this runs again for it.
     */
    private void applyIntentExtras() {
        if ((getIntent() != null) && getIntent().hasExtra(CONFIGURE_AUTO_DELETE_EXTRA)) {
            OptimizerSchedulingJobService.scheduleOptimizer( 5);
            fragment.scrollToAutoDeletePreference();
        }

        getIntent().replaceExtras(new Bundle());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.pref_appearance_label);
        } else
            setTitle(R.string.pref_appearance_label);

        // Reuses the fragment the manager restored after recreation instead of adding a second
        // one; commitNow attaches a new one synchronously so applyIntentExtras can call into it
        // straight away.
        fragment = (AppearancePreferencesActivityFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment == null) {
            fragment = new AppearancePreferencesActivityFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commitNow();
        }

        applyIntentExtras();
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Log.FILE_LOGGING_ENABLED) {
            Log.debug("DEBUG", "onNewIntent AppearancePreferencesActivity");
        }
        // Replaces the stored intent so that applyIntentExtras reads the new extras rather than
        // the ones from launch.
        setIntent(intent);
        applyIntentExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}

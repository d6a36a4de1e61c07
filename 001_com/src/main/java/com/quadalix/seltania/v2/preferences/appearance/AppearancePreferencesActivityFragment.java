/*
 * Shows the appearance settings, keeps their titles and summaries in step with the stored
 * settings, and records which changes need the task list rebuilt. onCreatePreferences inflates the
 * XML and caches four preferences. onResume fills their text through updateSummaries and starts
 * listening to shared-preference changes, and onPause stops listening and posts at most one
 * task-list refresh event. Each change callback marks the refresh flags, may log an analytics
 * event or reschedule the optimizer, and then redraws the summaries. When the list is not ready,
 * the auto-delete scroll the host activity asks for waits until onResume.
 */
package com.quadalix.seltania.v2.preferences.appearance;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreference;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.services.OptimizerSchedulingJobService;
import com.quadalix.seltania.svc.broadcastevents.uievents.tasks.EventTaskListShouldRefresh;
import com.quadalix.seltania.v2.screens.tasks.displaymode.TasksListDisplayMode;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.RxBus;

public class AppearancePreferencesActivityFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private PreferenceScreen displayModeScreen;
    private ListPreference doneInTodosIntervalPref;
    private ListPreference autoDeletePref;
    private SwitchPreference markdownRenderPref;

    /**
     * Set by onSharedPreferenceChanged and read in onPause. This flag posts a refresh with false
     * and wins over refreshTaskListRedraw, which posts with true.
     */
    boolean refreshTaskList;
    boolean refreshTaskListRedraw;

    // set when scrolling failed because the list was not ready yet; retried in onResume
    private boolean pendingAutoDeleteScroll;

    /**
     * Reads every value from the app settings, not from the preference widgets. Values outside the
     * handled ranges leave the existing text unchanged: display modes other than the three, an
     * interval above 14, or an auto-delete code above 9.
     */
    private void updateSummaries() {
        if (A2DOApplication.getSettings().getDisplayMode()
                == TasksListDisplayMode.Compressed)
            displayModeScreen.setSummary(R.string.mode_compressed);
        else if (A2DOApplication.getSettings().getDisplayMode()
                == TasksListDisplayMode.Normal)
            displayModeScreen.setSummary(R.string.mode_normal);
        else if (A2DOApplication.getSettings().getDisplayMode()
                == TasksListDisplayMode.Extended)
            displayModeScreen.setSummary(R.string.mode_extended);

        // Codes 0 and 1 map to fixed words. Codes 2 to 14 join a duration string, a space and the
        // after_completion string, then lowercase the result; for example, code 5 gives the min_30
        // text followed by the after_completion text.
        int doneInTodosInterval = A2DOApplication.getSettings().getShowDoneInTodosInterval();
        if (doneInTodosInterval == 0)
            doneInTodosIntervalPref.setTitle(R.string.never);
        else if (doneInTodosInterval == 1)
            doneInTodosIntervalPref.setTitle(R.string.always);
        else if (doneInTodosInterval == 2)
            doneInTodosIntervalPref.setTitle((getString(R.string.min_1) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 3)
            doneInTodosIntervalPref.setTitle((getString(R.string.min_5) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 4)
            doneInTodosIntervalPref.setTitle((getString(R.string.min_15) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 5)
            doneInTodosIntervalPref.setTitle((getString(R.string.min_30) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 6)
            doneInTodosIntervalPref.setTitle((getString(R.string.hour_1) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 7)
            doneInTodosIntervalPref.setTitle((getString(R.string.hour_6) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 8)
            doneInTodosIntervalPref.setTitle((getString(R.string.day_1) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 9)
            doneInTodosIntervalPref.setTitle((getString(R.string.day_2) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 10)
            doneInTodosIntervalPref.setTitle((getString(R.string.day_3) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 11)
            doneInTodosIntervalPref.setTitle((getString(R.string.week_1) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 12)
            doneInTodosIntervalPref.setTitle((getString(R.string.week_2) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 13)
            doneInTodosIntervalPref.setTitle((getString(R.string.month_1) + " " + getString(R.string.after_completion)).toLowerCase());
        else if (doneInTodosInterval == 14)
            doneInTodosIntervalPref.setTitle(("5 seconds" + " " + getString(R.string.after_completion)).toLowerCase());


        // Code 0 shows never, and codes 1 to 9 each show one lowercased duration string; for
        // example, code 6 shows the month_3 text.
        int autoDeleteDelay = A2DOApplication.getSettings().getAutodeleteDoneAfter();
        if (autoDeleteDelay == 0)
            autoDeletePref.setTitle(R.string.never);
        else if (autoDeleteDelay == 1)
            autoDeletePref.setTitle(getString(R.string.day_1).toLowerCase());
        else if (autoDeleteDelay == 2)
            autoDeletePref.setTitle(getString(R.string.day_3).toLowerCase());
        else if (autoDeleteDelay == 3)
            autoDeletePref.setTitle(getString(R.string.week_1).toLowerCase());
        else if (autoDeleteDelay == 4)
            autoDeletePref.setTitle(getString(R.string.week_2).toLowerCase());
        else if (autoDeleteDelay == 5)
            autoDeletePref.setTitle(getString(R.string.month_1).toLowerCase());
        else if (autoDeleteDelay == 6)
            autoDeletePref.setTitle(getString(R.string.month_3).toLowerCase());
        else if (autoDeleteDelay == 7)
            autoDeletePref.setTitle(getString(R.string.month_6).toLowerCase());
        else if (autoDeleteDelay == 8)
            autoDeletePref.setTitle(getString(R.string.month_9).toLowerCase());
        else if (autoDeleteDelay == 9)
            autoDeletePref.setTitle(getString(R.string.year_1).toLowerCase());

        // findPreference returns null when the XML lacks the key, so the switch is optional here.
        // Rendering can only be toggled while the markdown editor setting is on.
        if (markdownRenderPref != null) {
            markdownRenderPref.setEnabled(A2DOApplication.getSettings().isMarkdownEditor());
            markdownRenderPref.setChecked(A2DOApplication.getSettings().isMarkdownRender());
        }
    }

    /**
     * Called by the host activity right after the fragment is committed. If scrolling throws, the
     * request is kept and replayed on the next onResume.
     */
    public void scrollToAutoDeletePreference() {
        try {
            scrollToPreference(getString(R.string.prefs_autodelete_done_after));
        }
        catch (Exception e) {
            pendingAutoDeleteScroll = true;
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The fields are cached once here; updateSummaries and onResume use the first three
        // without null checks.
        addPreferencesFromResource(R.xml.preferences_appearance);
        displayModeScreen = (PreferenceScreen) findPreference(getString(R.string.displaymode_prefscreen));
        doneInTodosIntervalPref = (ListPreference) findPreference(getString(R.string.prefs_show_done_in_todos_interval));
        autoDeletePref = (ListPreference) findPreference(getString(R.string.prefs_autodelete_done_after));
        markdownRenderPref = (SwitchPreference) findPreference(getString(R.string.v2_prefs_markdown_render));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listening stops while the fragment is paused, so changes made elsewhere in the meantime
        // set no refresh flags. onResume re-reads everything through updateSummaries instead.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);

        // Only one event is posted, even when both flags are set.
        if (refreshTaskList)
            RxBus.instance.postAsync(new EventTaskListShouldRefresh(false, ""));
        else if (refreshTaskListRedraw)
            RxBus.instance.postAsync(new EventTaskListShouldRefresh(true, ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the listener is registered, so the first fill does not depend on any
        // callback. It runs on every resume, so text changed on the display mode screen appears on
        // return.
        updateSummaries();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);

        if (pendingAutoDeleteScroll) {
            pendingAutoDeleteScroll = false;
            scrollToPreference(getString(R.string.prefs_autodelete_done_after));
        }

        // Runs after updateSummaries, so a locked pro feature keeps the render switch disabled
        // even when the markdown editor setting would enable it.
        if (A2DOApplication.getInstance().isProFeatureLocked()) {
            markdownRenderPref.setEnabled(false);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every changed key before any branch, including keys matched below by none and a
        // null key.
        A2DOApplication.getSettings().removeLoadedKey(key);

        // A null key matches no branch and only triggers removeLoadedKey and updateSummaries.
        // Every key listed here marks a full refresh, except show_in_red and friendly_dates, which
        // only mark a redraw.
        if ((key != null) && getString(R.string.prefs_grouped_datesl).equals(key))
            refreshTaskList = true;
        else if ((key != null) && getString(R.string.prefs_show_in_red).equals(key))
            refreshTaskListRedraw = true;
        else if ((key != null) && getString(R.string.v2_prefs_friendly_dates).equals(key))
            refreshTaskListRedraw = true;
        else if ((key != null) && getString(R.string.v2_prefs_markdown_editor).equals(key)) {
            refreshTaskList = true;
            if (!AppTools.isAppDebuggable()) {
                // Skipped in debuggable builds. The event name reflects the editor setting after
                // the change.
                Answers.getInstance().logCustom(new CustomEvent(A2DOApplication.getSettings().isMarkdownEditor() ? "Settings: Markdown ON" : "Settings: Markdown OFF"));
            }
        }
        else if ((key != null) && getString(R.string.v2_prefs_markdown_render).equals(key))
            refreshTaskList = true;
        else if ((key != null) && getString(R.string.prefs_show_overdue_in_today).equals(key))
            refreshTaskList = true;
        else if ((key != null) && getString(R.string.prefs_include_starred_into_today).equals(key))
            refreshTaskList = true;
        else if ((key != null) && getString(R.string.v2_prefs_show_still_working_on).equals(key))
            refreshTaskList = true;
        else if ((key != null) && getString(R.string.prefs_starred_above_hiprio).equals(key))
            refreshTaskList = true;
        else if ((key != null) && getString(R.string.v2_prefs_list_subtasks_separately).equals(key))
            refreshTaskList = true;
        else if ((key != null) && getString(R.string.prefs_show_done_in_todos_interval).equals(key))
            refreshTaskList = true;
        else if ((key != null) && getString(R.string.v2_prefs_apply_show_completed_rule_on_subtasks).equals(key))
            refreshTaskList = true;
        else if ((key != null) && getString(R.string.prefs_autodelete_done_after).equals(key)) {
            refreshTaskList = true;
            // A new auto-delete delay also reschedules the optimizer job with the same argument
            // the activity uses for its auto-delete extra.
            OptimizerSchedulingJobService.scheduleOptimizer(5);
        }

        updateSummaries();
    }

    @Override
    public void setDivider(Drawable divider) {
        // The divider passed in is ignored; every call installs this screen's own separator
        // drawable.
        super.setDivider(getResources().getDrawable(R.drawable.v2_settings_secondary_separator, null));
    }
}

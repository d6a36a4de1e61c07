/*
 * Hosts TagPickerFragment full-screen and turns its callbacks into an activity result carrying the
 * selected tags as a string extra. Bundler injects the optional selectedTags argument, which
 * becomes the fragment's initial filter. The result defaults to cancelled and each onTagsSelected
 * replaces it, so the caller receives the last selection reported before finishing.
 */
package com.quadalix.seltania.v2.screens.tags.editors.picker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quadalix.seltania.R;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;

@RequireBundler
public class TagPickerActivity extends AppCompatActivity implements TagPickerFragment.ITagPickerListener {
    /**
     * extractSelectedTags reads the result back under this same key.
     */
    public static final String dataExtraKey = "data";

    TagPickerFragment pickerFragment;

    @Arg
    @Required(false)
    String selectedTags;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(R.color.v2_taskslist_bg);

        Bundler.inject(this);

        // selectedTags must be injected first because it seeds the picker; it may be null, since
        // the argument is optional.
        pickerFragment = Bundler.tagPickerFragment().withInitialFilter(selectedTags).create();
        pickerFragment.setListener(this);

        getFragmentManager().beginTransaction().replace(android.R.id.content, pickerFragment).commit();

        // Default result, so leaving without a selection reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
    }

    @Override
    public void onTagsSelected(String selectedTags, boolean closingFragment) {
        // Only records the result and does not finish the activity.
        setResult(RESULT_OK, new Intent().putExtra(dataExtraKey, selectedTags));
    }

    @Override
    public void onCancelled() {
        setResult(RESULT_CANCELED);
    }

    /**
     * Returns an empty string, not null, when the extra is absent; data itself must not be null.
     */
    public static String extractSelectedTags(Intent data) {
        if (data.hasExtra(dataExtraKey))
            return data.getStringExtra(dataExtraKey);
        else
            return "";
    }

    @Override
    public void onBackPressed() {
        // The fragment's listener is this activity, so the result is reset to cancelled before the
        // back press finishes the activity.
        pickerFragment.notifyCancelled();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Hides the keyboard before finishing and applies the close animation after.
        pickerFragment.hideKeyboard();
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);
    }
}

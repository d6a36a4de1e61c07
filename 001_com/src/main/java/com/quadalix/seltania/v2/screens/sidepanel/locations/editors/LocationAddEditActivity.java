/*
 * Hosts the location editor: it picks a theme, reads the optional Location to edit from its launch
 * extras, and hands it to a new LocationAddEditFragment that it registers as its callback. The
 * activity starts with a cancelled result and switches to RESULT_OK only when the fragment reports
 * a saved location, putting the formatted location under DATA_KEY. While resumed, it closes itself
 * if fine-location permission is missing.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations.editors;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.transition.AutoTransition;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.v2.base.activity.AbstractBase2DoAppCompatActivity;
import com.quadalix.seltania.v2.utils.LocationsUtil;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;
import in.workarounds.bundler.parceler.ParcelerSerializer;

@RequireBundler
public class LocationAddEditActivity extends AbstractBase2DoAppCompatActivity implements LocationAddEditFragment.Callback {

    static final String DATA_KEY = "data";

    /**
     * Reads back the formatted location that a finished editor put in its result. It returns an
     * empty string when the intent is null or lacks the key.
     */
    public static String getDataExtra(Intent intent) {
        return (intent != null && intent.hasExtra(DATA_KEY) ? intent.getStringExtra(DATA_KEY) : "");
    }

    @Arg(serializer = ParcelerSerializer.class)
    @Required(false)
    @State
    Location            location;

    LocationAddEditFragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate creates any views. Tablets keep whatever
        // theme was already in effect.
        if (!ViewUtils.isTabletVersion(this))
            this.setTheme(R.style.A2DOV2_Theme);

        super.onCreate(savedInstanceState);

        this.setFinishOnTouchOutside(false);

        // Fills location from the launch extras. This must run before the fragment's arguments are
        // built from that field, and the field stays null when a new location is being created.
        Bundler.inject(this);

        fragment = new LocationAddEditFragment();
        fragment.setArguments(Bundler.locationAddEditFragment().setLocation(location).toBundle());
        fragment.setSharedElementEnterTransition(new AutoTransition());
        fragment.setSharedElementReturnTransition(new AutoTransition());

        fragment.setCallback(this);
        addFragment(fragment, "locationAddEditFragment");

        // This is the default result, so closing the screen by any path other than onLocationSaved
        // reports cancellation to the caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume, so if the permission is revoked while the screen is in
        // the background, the editor closes on return.
        if (!A2DOApplication.hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
            Toast.makeText(this, R.string.permission_needed_location, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundler.saveState(this, outState);
    }

    @Override
    public void onLocationSaved(Location aLocation) {
        // The fragment calls this only after it has stored a new location. The caller receives the
        // location's formatted string, which getDataExtra reads back.
        setResult(RESULT_OK, new Intent().putExtra(DATA_KEY, LocationsUtil.formatLocation(aLocation)));
        finish();
    }
}

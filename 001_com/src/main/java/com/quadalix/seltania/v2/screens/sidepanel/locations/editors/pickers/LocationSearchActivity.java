/*
 * Lets the user pick a point by typing it. The screen is built in code with one text field and a
 * search button, and both the button and the keyboard's action run search. Typed "lat, lon"
 * coordinates return at once. Any other text is geocoded through LocationsManager on a background
 * task with a progress dialog, and a LatLng result finishes the activity with RESULT_OK. The
 * result stays RESULT_CANCELED until a point is found.
 */
package com.quadalix.seltania.v2.screens.sidepanel.locations.editors.pickers;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.quadalix.seltania.R;
import com.quadalix.seltania.svc.LocationsManager;
import com.quadalix.seltania.v2.utils.AppTools;

/**
 * Stand-in for the map search screen (map search and geocoding services are not here): one field
 * takes "latitude, longitude" or an address. Coordinates are returned as typed; an address is
 * resolved with the platform geocoder. The location editor reads the result under LAT_LNG_EXTRA.
 */
public class LocationSearchActivity extends AppCompatActivity {
    public static final String LAT_LNG_EXTRA = "LAT_LNG";

    EditText queryField;

    /**
     * "48.85, 2.35" gives that point; anything else, or values outside the valid ranges, gives null.
     */
    public static LatLng parseLatLng(String text) {
        // Splitting on commas needs exactly two parts, so "48,85, 2,35" gives four, returns null,
        // and search then geocodes it as an address.
        String[] parts = text.split(",");
        if (parts.length != 2)
            return null;
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lon = Double.parseDouble(parts[1].trim());
            // Bounds are inclusive: 90 and -180 pass, 90.5 fails.
            if (Math.abs(lat) > 90 || Math.abs(lon) > 180)
                return null;
            return new LatLng(lat, lon);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views created below pick it up.
        setTheme(R.style.A2DOV2_Theme);
        super.onCreate(savedInstanceState);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        queryField = new EditText(this);
        // With an id, the platform saves the field's text and restores it when the activity is
        // recreated.
        queryField.setId(R.id.txtFilter);
        queryField.setSingleLine(true);
        queryField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryField.setHint(R.string.location_search_hint);
        Button searchButton = new Button(this);
        searchButton.setText(R.string.search);
        root.addView(queryField);
        root.addView(searchButton);
        setContentView(root);

        searchButton.setOnClickListener(v -> search());
        // Any editor action, not only search, runs the search; returning true consumes it.
        queryField.setOnEditorActionListener((v, actionId, event) -> {
            search();
            return true;
        });
        // Set first so that back, or any exit without a found point, reports cancellation.
        setResult(RESULT_CANCELED);
    }

    void search() {
        final String query = queryField.getText().toString().trim();
        if (TextUtils.isEmpty(query))
            return;

        // Typed coordinates skip the geocoder and its progress dialog.
        LatLng typed = parseLatLng(query);
        if (typed != null) {
            onFound(typed);
            return;
        }

        AppTools.runInBackgroundWithProgress(this, new AppTools.BackgroundUIOPeration() {
            @Override
            public String getMessage() {
                return getString(R.string.please_wait_dots);
            }

            @Override
            public String getTitle() {
                return getString(R.string.resolving_address);
            }

            @Override
            public Object run() throws Throwable {
                return LocationsManager.geocodeAddress(query);
            }

            @Override
            public void onSuccess(Object result) {
                // Anything but a LatLng, null included, counts as an unresolved address, the same
                // as an error does.
                if (result instanceof LatLng)
                    onFound((LatLng) result);
                else
                    Toast.makeText(LocationSearchActivity.this, R.string.could_not_resolve_address, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable t) {
                Toast.makeText(LocationSearchActivity.this, R.string.could_not_resolve_address, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void onFound(LatLng latLng) {
        // The point goes back in the result intent before finish closes the screen.
        setResult(RESULT_OK, new Intent().putExtra(LAT_LNG_EXTRA, latLng));
        finish();
    }
}

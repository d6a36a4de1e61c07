/*
 * Token entry field whose tokens are Location objects. Each token is shown as an inflated text
 * chip. Typed text that is not matched becomes a new Location.
 */
package com.quadalix.seltania.v2.components.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quadalix.seltania.R;
import com.quadalix.seltania.model.entity.Location;
import com.quadalix.seltania.v2.components.text.tokenautocomplete.TokenCompleteTextView;
import com.quadalix.seltania.v2.utils.LocationsUtil;

public class LocationsEditText extends TokenCompleteTextView<Location> {
    public LocationsEditText(Context context) {
        this(context, null);
    }

    public LocationsEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocationsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupDefaults();
    }

    private void setupDefaults() {
        setSaveEnabled(false);
        performBestGuess(true);
        allowDuplicates(false);
    }

    @Override
    protected View getViewForObject(Location location) {
        // Passing false keeps the chip detached; the parent supplies only its layout params.
        TextView token = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.v2_view_task_properties_viewer_locations_location, (ViewGroup) LocationsEditText.this.getParent(), false);
        token.setText(location.getTitle());
        return token;
    }

    @Override
    protected Location defaultObject(String completionText) {
        // Text is trimmed and then stripped of special characters; for example, "  Home " becomes
        // "Home" before stripping. The new Location gets only a title and sync status 1.
        String title = completionText.trim();
        Location loc = new Location();
        loc.setTitle(LocationsUtil.stripSpecialChars(title));
        loc.setSyncStatus(1);
        return loc;
    }
}

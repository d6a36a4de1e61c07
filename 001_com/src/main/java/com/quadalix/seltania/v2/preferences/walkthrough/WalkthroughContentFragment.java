/*
 * Shows one walkthrough slide, a title and a body taken from a WalkthroughSection. setSection may
 * be called before or after the view exists: it stores the section, and updateTexts writes it only
 * once the labels have been found. onResume applies it again, so a section set before onCreateView
 * still appears.
 */
package com.quadalix.seltania.v2.preferences.walkthrough;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quadalix.seltania.R;

public class WalkthroughContentFragment extends Fragment {

    TextView titleView;
    TextView contentView;

    private WalkthroughSection section;

    // Shows the current section, or clears the labels when no section is set
    private void updateTexts() {
        // Only titleView is checked, because contentView is assigned in the same onCreateView; the
        // two are either both set or both null.
        if (titleView == null || section == null) {
            // With a view but no section, the labels are blanked so that clearing the section
            // leaves no stale text.
            if (titleView != null) {
                titleView.setText("");
                contentView.setText("");
            }
        } else {
            titleView.setText(section.title);
            contentView.setText(section.content);
        }
    }

    public void setSection(WalkthroughSection section) {
        this.section = section;
        updateTexts();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.v2_fragment_walkthrough_slide, container, false);

        titleView   = view.findViewById(R.id.txtTitle);
        contentView = view.findViewById(R.id.txtContent);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTexts();
    }
}

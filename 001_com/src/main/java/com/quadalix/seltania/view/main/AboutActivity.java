/*
 * Shows an about screen whose only content set in code is the app's version name and build number,
 * read from the package manager when the activity is created. The action bar gets the app
 * background, an up arrow and an empty title, and the up arrow acts like the back key. The service
 * and message callbacks that the base activity requires do nothing here.
 */
package com.quadalix.seltania.view.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.quadalix.seltania.R;
import com.quadalix.seltania.svc.TodoService;
import com.quadalix.seltania.util.AppTools;
import com.quadalix.seltania.view.Abstract2DoActivity;

public class AboutActivity extends Abstract2DoActivity {
    @Override
    public void refreshUi() {

    }

    @Override
    public void onTodoServiceConnected(TodoService svc) {

    }

    @Override
    public void onMessageReceived(String type, Intent data) {
        
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Background and visibility are reapplied only for the two standard orientations; any
        // other value goes straight to the base class.
        if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ||
                (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            AppTools.applyActionBarBackground(this);
            getSupportActionBar().show();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppTools.applyActionBarBackground(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");
        showVersion();
    }

    private void showVersion() {
        TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Both strings are format resources: the version name fills the version string, the
            // integer code fills the build string, and the two are joined by one space.
            versionTextView.setText(getString(R.string.aboutVersion, pInfo.versionName) + " " +
                    getString(R.string.aboutBuild,pInfo.versionCode));
        }
        catch (Throwable t) {
            // If the lookup or the formatting throws, the trace is printed and the label keeps
            // whatever text the layout gave it.
            t.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home : {
                onBackPressed();
                break;
            }
        }
        // Returns true for every item, so no selection reaches the base class.
        return true;
    }
}

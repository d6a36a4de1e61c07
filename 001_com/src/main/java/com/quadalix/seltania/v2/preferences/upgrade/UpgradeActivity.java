/*
 * Hosts the upgrade screen fragment and passes upgrade billing results to the application.
 */
package com.quadalix.seltania.v2.preferences.upgrade;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quadalix.seltania.A2DOApplication;

public class UpgradeActivity extends AppCompatActivity {
	
	public static final int UPGRADE_REQUEST_CODE         = 10001;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Upgrade results go to the application's billing handler first; super runs only when that
		// handler reports them unhandled.
		if (requestCode == UPGRADE_REQUEST_CODE && !A2DOApplication.getInstance().handleBillingResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag lookup keeps a recreated activity from adding a second fragment over the
		// restored one.
		if (getSupportFragmentManager().findFragmentByTag("upgradeFragment") == null)
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new UpgradeActivityFragment(), "upgradeFragment").commitNow();
	}
}

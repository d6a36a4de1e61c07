/*
 * Wraps a ProgressDialog for one merge run: showProgress builds and shows a non-cancelable
 * horizontal dialog, updateProgress pushes percentage and phase text into it, and hideProgress
 * dismisses it and drops the reference. Show and hide act only on a change of inProgress, and
 * updateProgress does nothing while no dialog exists.
 */
package com.quadalix.seltania.v2.components;

import android.app.ProgressDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadalix.seltania.R;

import hugo.weaving.DebugLog;

/**
 * Shows a blocking progress dialog while a merge runs. inProgress keeps repeated show/hide calls
 * from stacking dialogs.
 */
public class SyncOverlay implements View.OnClickListener {

	private AppCompatActivity activity;
	private View anchorView;

	private ProgressDialog progressDialog;
	private TextView statusTextView;
	boolean inProgress = false;

	public SyncOverlay(AppCompatActivity activity) {
		this.activity = activity;

	}

	public boolean isInProgress() {
		return inProgress;
	}

	@DebugLog
	public void hideProgress() {
		if (inProgress) {
			inProgress = false;
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@DebugLog
	public void showProgress() {
		if (!inProgress) {
			inProgress = true;
			// A fresh dialog is built for each run and released again in hideProgress.
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setProgress(0);
			progressDialog.setTitle(R.string.merging_now);
			progressDialog.setMessage(activity.getString(R.string.merge_syncing_patient));
			progressDialog.setCancelable(false);
			progressDialog.show();
			// Keeps the screen on while the dialog is up; the flag is added after show(), and a
			// failure here is swallowed so the dialog still displays.
			try {
				progressDialog.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} catch (Exception ex) {
				// ignore
			}
		}
	}

	public void updateProgress(int percentComplete, String phase) {
		if (progressDialog != null) {
			progressDialog.setProgress(percentComplete);
			progressDialog.setMessage(phase);
		}
	}

	private void reset() {

	}

	@Override
	public void onClick(View v) {

	}
}

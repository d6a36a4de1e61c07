/*
 * Shows a non-cancellable horizontal progress dialog, titled with the syncing string, while a sync
 * runs, and lets callers update its progress and message and then close it. The showing flag keeps
 * repeated show calls from opening a second dialog.
 */
package com.quadalix.seltania.widgets.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.quadalix.seltania.R;

public class SyncOverlay implements View.OnClickListener {

    private Activity activity;
    private TextView messageView;
    private View rootView;
    boolean showing;
    private ProgressDialog progressDialog;

    public SyncOverlay(Activity activity) {
        this.activity = activity;
    }

    private void bindViews() {
        messageView = (TextView)rootView.findViewById(R.id.syncMessage);
    }

    public void show() {
        if (!showing) {

            showing = true;

                progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setTitle(R.string.action_syncing);
            progressDialog.setMessage(activity.getString(R.string.tasks_waiting_sync));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Ignored when no dialog exists, so calls before show or after hide do nothing.
     */
    public void updateProgress(int progress, String message) {
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
            progressDialog.setMessage(message);
        }
    }

    public void hide() {
        if (showing) {
            showing = false;
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // The reference is dropped so the next show builds a fresh dialog.
            progressDialog = null;
        }
    }

    public boolean isShowing() {
        return showing;
    }

    @Override
    public void onClick(View v) {

    }
}

package com.quadalix.seltania.v2.base.fragment;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base of the editor-like fragments that run either as a dialog (shown with show()) or embedded in
 * their own activity (added to a container). close() ends whichever of the two it is.
 */
public abstract class AbstractBase2DoDialogFragment extends DialogFragment {

	/**
	 * True while the fragment is added to a live activity, so a dialog may be shown from it.
	 */
	public boolean canShowDialog() {
		FragmentActivity activity = getActivity();
		return isAdded() && activity != null && !activity.isFinishing() && !isRemoving();
	}

	/**
	 * Dismisses the dialog, or finishes the host activity when the fragment runs embedded.
	 */
	public void close() {
		if (getShowsDialog() && getDialog() != null) {
			dismiss();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}

	public void closeFragment() {
		close();
	}

	/**
	 * Sizes the dialog window: the given fraction of the screen width, and the given height in dp
	 * (at most the screen height).
	 */
	public void resizeDialog(float widthFraction, int heightDp) {
		Dialog dialog = getDialog();
		if (dialog == null || dialog.getWindow() == null)
			return;
		Window window = dialog.getWindow();
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (getResources().getDisplayMetrics().widthPixels * widthFraction);
		int height = Math.min((int) (heightDp * density), getResources().getDisplayMetrics().heightPixels);
		window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}

/*
 * Dialog fragment for picking a time. show() stores the start time, the 12 or 24 hour mode, the
 * title and the callback, and then shows the fragment. onCreateDialog builds the platform time
 * picker from those fields. Set sends the picked hour and minute as a LocalTime, while the neutral
 * Clear button sends null.
 */
package com.quadalix.seltania.v2.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quadalix.seltania.R;

import org.joda.time.LocalTime;

import java.util.Calendar;

/**
 * Time picker dialog: shows the platform time picker with a title and a Clear button. The callback
 * gets the picked time, or null when the time was cleared.
 */
public class TimePickerDialog extends DialogFragment {
	public static final String TAG = "v2TimePickerDialog";

	public interface Callback {
		void onTimeSelected(LocalTime time);
	}

	private LocalTime time;
	private boolean is24Hour;
	private String title;
	private Callback callback;

	public void show(FragmentActivity host, LocalTime time, boolean is24Hour, String title, Callback callback) {
		show(host.getSupportFragmentManager(), time, is24Hour, title, callback);
	}

	public void show(FragmentActivity host, Calendar time, boolean is24Hour, String title, Callback callback) {
		show(host.getSupportFragmentManager(), LocalTime.fromCalendarFields(time), is24Hour, title, callback);
	}

	public void show(FragmentManager fragmentManager, LocalTime time, boolean is24Hour, String title, Callback callback) {
		this.time = time;
		this.is24Hour = is24Hour;
		this.title = title;
		this.callback = callback;
		show(fragmentManager, TAG);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Fields set by show() are not saved. A fragment rebuilt by the system has no callback, so
		// it is not shown as a dialog.
		if (callback == null)
			setShowsDialog(false);
		// With no time given, the picker opens at the current time.
		LocalTime shown = time != null ? time : LocalTime.now();
		android.app.TimePickerDialog dialog = new android.app.TimePickerDialog(requireContext(), (view, hourOfDay, minute) -> {
			if (callback != null)
				callback.onTimeSelected(new LocalTime(hourOfDay, minute));
		}, shown.getHourOfDay(), shown.getMinuteOfHour(), is24Hour);
		// A null or empty title leaves the dialog's default title.
		if (!TextUtils.isEmpty(title))
			dialog.setTitle(title);
		// Clear reports null, so the caller can tell an unset time from a picked one.
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.clear), (d, which) -> {
			if (callback != null)
				callback.onTimeSelected(null);
		});
		return dialog;
	}
}

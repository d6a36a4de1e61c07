package com.quadalix.seltania.v2.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.joda.time.LocalDate;

import java.util.Calendar;

/**
 * Date picker dialog: shows the platform date picker for a date and hands the picked date to the
 * callback (month 1..12 as LocalDate counts them).
 */
public class DatePickerDialog extends DialogFragment {
	public static final String TAG = "v2DatePickerDialog";

	public interface Callback {
		void onDateSelected(LocalDate date);
	}

	private LocalDate date;
	private Callback callback;

	public void show(Fragment host, LocalDate date, Callback callback) {
		show(host.getChildFragmentManager(), date, callback);
	}

	public void show(FragmentActivity host, LocalDate date, Callback callback) {
		show(host.getSupportFragmentManager(), date, callback);
	}

	public void show(FragmentActivity host, Calendar date, Callback callback) {
		show(host.getSupportFragmentManager(), LocalDate.fromCalendarFields(date), callback);
	}

	public void show(FragmentManager fragmentManager, LocalDate date, Callback callback) {
		this.date = date != null ? date : LocalDate.now();
		this.callback = callback;
		show(fragmentManager, TAG);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Recreated after a configuration change without a callback: nothing to report to.
		if (callback == null)
			setShowsDialog(false);
		LocalDate shown = date != null ? date : LocalDate.now();
		return new android.app.DatePickerDialog(requireContext(), (view, year, month, dayOfMonth) -> {
			if (callback != null)
				callback.onDateSelected(new LocalDate(year, month + 1, dayOfMonth));
		}, shown.getYear(), shown.getMonthOfYear() - 1, shown.getDayOfMonth());
	}
}

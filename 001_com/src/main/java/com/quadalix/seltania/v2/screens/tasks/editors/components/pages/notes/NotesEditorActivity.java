/*
 * Hosts the notes editor fragment and hands the edited notes back to its caller as an activity
 * result. The result starts as RESULT_CANCELED and becomes RESULT_OK, with the notes under
 * DATA_EXTRA, each time the fragment reports a change. getDataExtra reads that value back from the
 * returned intent.
 */
package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.quadalix.seltania.R;
import com.quadalix.seltania.v2.base.activity.AbstractBase2DoAppCompatActivity;
import com.quadalix.seltania.v2.utils.view.ViewUtils;

import in.workarounds.bundler.Bundler;
import in.workarounds.bundler.annotations.Arg;
import in.workarounds.bundler.annotations.RequireBundler;
import in.workarounds.bundler.annotations.Required;
import in.workarounds.bundler.annotations.State;

@RequireBundler
public class NotesEditorActivity
	extends AbstractBase2DoAppCompatActivity
	implements NotesEditorFragment.NotesEditorListener
{

	public final static String DATA_EXTRA = "data";

	@State @Arg	@Required(false)
	String taskId;

	@Arg @Required(false)
	String notes;

	NotesEditorFragment fragment;

	/**
	 * Gives an empty string when the extra is absent.
	 */
	public static String getDataExtra(Intent intent) {
		return intent.hasExtra(DATA_EXTRA) ? intent.getStringExtra(DATA_EXTRA) : "";
	}

	@Override
	public void finish() {
		fragment.commitAndHideKeyboard();
		super.finish();
		overridePendingTransition(R.anim.hold, R.anim.activity_close_exit);
	}

	@Override
	public void onNotesChanged(String notes) {
		Intent data = new Intent();
		data.putExtra(DATA_EXTRA, notes);
		setResult(RESULT_OK, data);
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the screen only when the fragment's handleBackPress returns true; with no
		// fragment, back is ignored.
		if (fragment != null) {
			boolean close = fragment.handleBackPress();
			if (close)
				super.onBackPressed();
		}
	}

	@Override
	protected boolean isSwipeBackEnabled() { return true; }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so it applies to views created afterwards.
		// Tablets keep whatever theme was already in place.
		if (!ViewUtils.isTabletVersion(this))
		{
			setTheme(R.style.A2DOV2_Theme);
		}
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawableResource(R.color.v2_appbar_editor_notes);

		Bundler.inject(this);
		// Intent arguments are injected first, then saved state overrides taskId after a
		// recreation.
		Bundler.restoreState(this, savedInstanceState);

		fragment = (NotesEditorFragment) findFragment("notesEditorFragment");
		if (fragment == null) {
			fragment = new NotesEditorFragment();
			fragment.setArguments(Bundler.notesEditorFragment()
				.setNotes(notes)
				.setTaskId(taskId)
				.toBundle());

			replaceFragment(fragment, "notesEditorFragment");
		} else {
			// A fragment recovered by its tag after recreation keeps its old arguments, so the
			// current values are copied onto its fields directly.
			fragment.notes = notes;
			fragment.taskId = taskId;
		}

		// Set on both paths so changes report to this activity instance.
		fragment.setListener(this);
		setResult(RESULT_CANCELED);
		overridePendingTransition(R.anim.activity_open_enter, R.anim.hold);
	}

	@Override
	protected void onPause() { super.onPause(); }

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Bundler.saveState(this, outState);
	}

	@Override
	protected void onStop() { super.onStop(); }
}

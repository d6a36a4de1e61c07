package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes;

import android.os.Bundle;

@SuppressWarnings("unused")
public class NotesEditorFragmentBundler
{

	/**
	 * The tag used to identify this bundler, or to retrieve it from another object that it's been written to.
	 */
	public static final String TAG = "NotesEditorFragmentBundler"; /**
	 * A list of extra keys to use when inserting this into a bundle.
	 */
	public interface Keys {

		String NOTES_KEY = "notes";
		String TASK_ID_KEY = "task_id";
	} /**
	 * Restore the state of the fields in the given object from the given bundle
	 */
	public static void inject(final NotesEditorFragment target, final Bundle state) {
		if (state == null) {
			return;
		}

		if (state.containsKey("notes")) {
			target.notes = state.getString("notes");
		}

		// The state key "taskID" differs from the argument key "task_id".
		if (state.containsKey("taskID")) {
			target.taskId = state.getString("taskID");
		}

		// Falls back to the field's current value when the key is absent.
		target.notesChanged = state.getBoolean("noteWasChanged", target.notesChanged);
	}

	/**
	 * Save the state of the fields in the given object to the given bundle
	 */
	public static Bundle saveState(final NotesEditorFragment object, final Bundle outState) {
		final Bundle bundle = outState == null ? new Bundle() : outState;

		if (object.notes != null) {
			bundle.putString("notes", object.notes);
		}

		if (object.taskId != null) {
			bundle.putString("taskID", object.taskId);
		}

		// Always written, even when false, so a restore sees the exact flag.
		bundle.putBoolean("noteWasChanged", object.notesChanged);

		return bundle;
	} /**
	 * A Builder used to construct a {@link Bundle} for this bundler

	 @return a new {@link Builder} instance which can be used to construct a {@link Bundle} for this bundler */
	public static Builder builder() {
		return new Builder();
	} /**
	 * Construct a {@link Parser} used to read arguments from a {@link Bundle}

	 @param arguments from which the parser should read the values
	 @return a new {@link Parser} instance which can be used to read values inserted with this bundler */
	public static Parser parser(final Bundle arguments) {
		return new Parser(arguments);
	} /**
	 * A Builder used to construct a {@link Bundle} for this Bundler
	 */
	public static class Builder {

		private String notes;
		private String taskId;

		private Builder() {

		}

		public Builder setNotes(String notes) {
			this.notes = notes;

			return this;
		}

		public Builder setTaskId(String taskId) {
			this.taskId = taskId;

			return this;
		}

		/**
		 * Generate a new {@link Bundle} for this bundler with the arguments that were set on this builder

		 @return generated {@link Bundle}
		 */
		public Bundle toBundle() {
			final Bundle args = new Bundle();

			// Null values are left out so the Parser reports the key as absent.
			if (notes != null) {
				args.putString("notes", notes);
			}

			if (taskId != null) {
				args.putString("task_id", taskId);
			}

			return args;
		}
	} /**
	 * a Parser used to read arguments values from a {@link Bundle}
	 */
	public static class Parser {

		private Bundle bundle;

		private Parser(final Bundle arguments) {
			this.bundle = arguments;
		}

		/**
		 * Get whether the given bundle is null or not
		 *
		 @return Whether this parser's bundle is null or not
		 */
		public boolean isBundleNull() {
			return bundle == null;
		}

		/**
		 * Get whether the bundle has a value set for the key notes

		 @return whether the bundle has a value set for the key
		 */
		public boolean hasNotes() {
			return !isBundleNull() && bundle.containsKey("notes");
		}

		/**
		 * Get the value from the key notes

		 @return the value from the key, or null if the key has not been set
		 */
		public String getNotes() {
			if (isBundleNull()) {
				return null;
			}

			return bundle.getString("notes");
		}

		/**
		 * Get whether the bundle has a value set for the key task_id

		 @return whether the bundle has a value set for the key
		 */
		public boolean hasTaskId() {
			return !isBundleNull() && bundle.containsKey("task_id");
		}

		/**
		 * Get the value from the key task_id

		 @return the value from the key, or null if the key has not been set
		 */
		public String getTaskId() {
			if (isBundleNull()) {
				return null;
			}

			return bundle.getString("task_id");
		}

		/**
		 * Restore the fields on the given fragment that have been set in the parser's bundle.
		 This will only set the values on the fragment if they have been set on the parser's bundle (i.e. fields and their values that are not set in the bundle will not be modified. Thus, it should be safe to call this at any point to allow the fragment to restore field values.
		 *
		 @param fragment the fragment on which the values should be set
		 */
		public void inject(final NotesEditorFragment fragment) {
			// Only fields whose key is present are overwritten.
			if (hasNotes()) {
				fragment.notes = getNotes();
			}

			if (hasTaskId()) {
				fragment.taskId = getTaskId();
			}
		}
	}
}

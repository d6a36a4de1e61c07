package com.quadalix.seltania.v2.screens.tasks.editors.components.pages.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Arguments use the keys "notes" and "task_id"; saved state stores the task id under "taskID".
 */
@SuppressWarnings("unused")
public class NotesEditorActivityBundler
{

	/**
	 * The tag used to identify this bundler, or to retrieve it from another object that it's been written to.
	 */
	public static final String TAG = "NotesEditorActivityBundler"; /**
	 * A list of extra keys to use when inserting this into a bundle.
	 */
	public interface Keys {

		/**
		 * These must match the literal keys used by Builder and Parser.
		 */
		String NOTES_KEY = "notes";
		String TASK_ID_KEY = "task_id";
	} /**
	 * Restore the state of the fields in the given object from the given bundle
	 */
	public static void inject(final NotesEditorActivity target, final Bundle state) {
		// A null state, as on first creation, leaves the fields untouched.
		if (state == null) {
			return;
		}

		if (state.containsKey("taskID")) {
			target.taskId = state.getString("taskID");
		}
	}

	/**
	 * Save the state of the fields in the given object to the given bundle
	 */
	public static Bundle saveState(final NotesEditorActivity object, final Bundle outState) {
		// Writes into outState when given, otherwise into a new Bundle.
		final Bundle bundle = outState == null ? new Bundle() : outState;

		// A null taskId is omitted, so inject leaves the field as it is.
		if (object.taskId != null) {
			bundle.putString("taskID", object.taskId);
		}

		return bundle;
	} /**
	 * A Builder used to construct a {@link Bundle} for this bundler instead of via {@link Intent}

	 @return a new {@link Builder} instance which can be used to construct a {@link Bundle} for this bundler */
	public static Builder builder() {
		return new Builder();
	} /**
	 * Construct a {@link Parser} used to read arguments from a {@link Bundle}

	 @param arguments from which the parser should read the values
	 @return a new {@link Parser} instance which can be used to read values inserted with this bundler */
	public static Parser parser(final Bundle arguments) {
		return new Parser(arguments);
	}

	/**
	 * Construct a {@link Parser} used to read arguments from an {@link Intent}

	 @param intent from which the parser should read the values
	 @return a new {@link Parser} instance which can be used to read values inserted with this bundler */
	public static Parser parserFrom(final Intent intent) {
		// A null intent gives a Parser whose has* methods return false and get* methods return
		// null.
		if (intent == null) {
			return new Parser(null);
		}

		return parser(intent.getExtras());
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

			// Null values are left out so the Parser reports the key as absent rather than present
			// with null.
			if (notes != null) {
				args.putString("notes", notes);
			}

			if (taskId != null) {
				args.putString("task_id", taskId);
			}

			return args;
		}

		/**
		 * Start the activity with the parameters set on this builder.
		 @param packageContext a Context of the application package implementing this class.
		 @see android.content.Context#startActivity(android.content.Intent)
		 */
		public void start(final Context packageContext) {
			final Intent intent = toIntent(packageContext);

			packageContext.startActivity(intent);
		}

		/**
		 * Generate an {@link Intent} for the activity to be bundled with the parameters set on the given builder.
		 *
		 @param packageContext a Context of the application package implementing this class.
		 @return Intent for the activity to be bundled.
		 @see android.content.Context#startActivity(android.content.Intent)
		 */
		public Intent toIntent(final Context packageContext) {
			// Explicit intent aimed at NotesEditorActivity.
			final Intent intent = new Intent(packageContext, NotesEditorActivity.class);

			final Bundle extras = toBundle();
			intent.putExtras(extras);

			return intent;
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

			// Also returns null when the key is missing; use hasNotes() to tell the two apart.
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

			// Also returns null when the key is missing; use hasTaskId() to tell the two apart.
			return bundle.getString("task_id");
		}

		/**
		 * Restore the fields on the given activity that have been set in the parser's bundle.
		 This will only set the values on the activity if they have been set on the parser's bundle (i.e. fields and their values that are not set in the bundle will not be modified. Thus, it should be safe to call this at any point to allow the activity to restore field values.
		 *
		 @param activity the activity on which the values should be set
		 */
		public void inject(final NotesEditorActivity activity) {
			// Only fields whose key is present are overwritten.
			if (hasNotes()) {
				activity.notes = getNotes();
			}

			if (hasTaskId()) {
				activity.taskId = getTaskId();
			}
		}
	}
}

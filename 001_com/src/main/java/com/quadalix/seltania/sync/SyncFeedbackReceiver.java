package com.quadalix.seltania.sync;

/**
 * Context here is a type parameter, not android.content.Context. No method below uses it.
 */
public interface SyncFeedbackReceiver<Context> {

	/**
	 * @param fullSync true for a first, merging or replacing sync, false for a fast one
	 */
	void onSyncStarted(boolean fullSync);

	void onSyncFinished(SyncResult syncResult);

	void onSyncError(Throwable throwable);

	void onSyncProgress(int progress, String message);
}

package com.quadalix.seltania.sync;

/**
 * Context here is a type parameter, not android.content.Context. No method below uses it.
 */
public interface SyncFeedbackReceiver<Context> {

	void onFinished(boolean enabled);

	void onComplete(SyncResult syncResult);

	void onError(Throwable throwable);

	void onMessage(int returnCode, String message);
}

/*
 * Callbacks for progress updates during tracking and for when it stops.
 */
package com.quadalix.seltania.v2.components.progresspercent;

public interface OnProgressTrackListener {
    void onTrackStopped();

    void onTrackProgress(int progress);
}

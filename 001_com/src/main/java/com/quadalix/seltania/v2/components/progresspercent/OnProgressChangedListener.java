package com.quadalix.seltania.v2.components.progresspercent;

/**
 * Notified with the new progress and its maximum, both as floats.
 */
interface OnProgressChangedListener {
    void onProgressChanged(float progress, float max);
}

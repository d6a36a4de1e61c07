package com.quadalix.seltania.v2.components.progresspercent;

/**
 * Notified with the new progress and secondary progress, both as floats.
 */
interface OnProgressChangedListener {
    void onProgressChanged(float progress, float secondaryProgress);
}

package com.quadalix.seltania.model;

import android.os.Bundle;

/**
 * A panel or screen that hands its view state (selection, scroll positions) out as a Bundle and
 * takes it back later.
 */
public interface IRestorableState {

    Bundle getRestorableState(boolean includePositions);

    void restoreRestorableState(Bundle state);
}

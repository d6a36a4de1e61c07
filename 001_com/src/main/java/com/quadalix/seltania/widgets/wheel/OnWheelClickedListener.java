/*
 * Callback reporting a click on a WheelView item by its index.
 */
package com.quadalix.seltania.widgets.wheel;

public interface OnWheelClickedListener {

    void onClicked(WheelView wheel, int itemIndex);
}

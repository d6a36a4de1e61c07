/*
 * Runs a task once the map view has a finished layout: right away if it is already laid out with
 * no layout pending, otherwise once on the next layout change.
 */
package com.airbnb.android.airmapview

import android.view.View
import androidx.core.view.ViewCompat

fun AirMapView.doWhenMapIsLaidOut(runnable: Runnable) {
    if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        runnable.run()
    } else {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                view.removeOnLayoutChangeListener(this)
                runnable.run()
            }
        })
    }
}

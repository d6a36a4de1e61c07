/*
 * Widget receiver size variant that asks the update service for six task rows.
 */
package com.quadalix.seltania.appwidget.simple;

public class SimpleTaskListWidgetReceiver3x3 extends SimpleTaskListWidgetReceiver4x2 {

    @Override
    protected int getMaxRows() {
        return 6;
    }


}

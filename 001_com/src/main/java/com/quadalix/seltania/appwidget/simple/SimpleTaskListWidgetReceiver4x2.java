/*
 * Home-screen widget provider that hands its refreshes to UpdateSimpleTaskListWidgetService
 * instead of building views itself. Both onUpdate and updateAllWidgets funnel into
 * startServiceUpdate, which packs the widget ids and the row limit from getMaxRows into an intent
 * and starts the service. Subclasses for larger widget sizes override only getMaxRows, so the
 * service renders more rows while they share this dispatch path. The lifecycle overrides just
 * defer to AppWidgetProvider.
 */
package com.quadalix.seltania.appwidget.simple;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.quadalix.seltania.util.Log;

public class SimpleTaskListWidgetReceiver4x2 extends AppWidgetProvider {


    /**
     * Builds the intent that the service's onHandleIntent recognises by its EXTRA_APPWIDGET_IDS
     * extra; the service reads "maxrows" and falls back to 3 when it is absent. A null id array is
     * logged as 0.
     */
    private void startServiceUpdate(final Context context, final AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.debug("WIDGET", "prepareViews: " + (appWidgetIds == null ? "0" : appWidgetIds.length));
        Intent intent = new Intent(context, UpdateSimpleTaskListWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        intent.putExtra("maxrows", getMaxRows());
        context.startService(intent);
    }

    /**
     * Row limit for the 4x2 size; subclasses return 6 or 9 for their taller layouts.
     */
    protected int getMaxRows() {
        return 3;
    }

    public void updateAllWidgets(Context context) {
        Log.debug("WIDGET", "prepareViews single called");
        // Looks up the ids registered under the 4x2 receiver component, then sends them with this
        // instance's getMaxRows value.
        ComponentName cn = new ComponentName(context, SimpleTaskListWidgetReceiver4x2.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
        startServiceUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.debug("WIDGET", "OnReceive SimpleTaskListWidgetReceiver4x2");
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.debug("WIDGET", "OnUpdate SimpleTaskListWidgetReceiver4x2");
        startServiceUpdate(context, appWidgetManager, appWidgetIds);
    }
}

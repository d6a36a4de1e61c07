package com.quadalix.seltania.appwidget.icon;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.RemoteViews;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.appwidget.WidgetIntent;
import com.quadalix.seltania.util.AppSettings;
import com.quadalix.seltania.util.Log;
import com.quadalix.seltania.view.main.MainActivityFragments;

public class UndoneIconWidgetReceiver extends AppWidgetProvider {

    /**
     * Looks up every placed instance of this provider, so callers don't need the ids.
     */
    private void updateAllWidgets(Context context) {
        ComponentName thisWidget = new ComponentName(context, UndoneIconWidgetReceiver.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
        updateWidgets(context, appWidgetManager, allWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager widgetManager,
                                     int[] widgetIds) {

        // A null or empty id array does nothing.
        if (widgetIds == null || widgetIds.length == 0)
            return;

        for (int i = 0; i < widgetIds.length; i++) {

            // A new RemoteViews per widget, so no state from one widget carries over into another.
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widgetic);

            bindWidgetViews(context, views, widgetIds[i]);

            widgetManager.updateAppWidget(widgetIds[i], views);
        }
    }

    public static void bindWidgetViews(Context context, RemoteViews views, int widgetId) {
        // The widget id is the request code, so each widget gets its own PendingIntent instead of
        // sharing and overwriting one.
        views.setOnClickPendingIntent(R.id.widgetic_base_layout,
                PendingIntent.getActivity(context, widgetId,
                        new Intent(context, MainActivityFragments.class)
                                .putExtra("WIDGET_BADGE_CLICK", true), 0));

        views.setTextViewText(R.id.centerText, "");

        SharedPreferences mReleaseDb = AppSettings.getPreferences(context);

        // The preference key is a string resource formatted with the widget id, giving each widget
        // its own badge type; "0" is the default when nothing is stored.
        String type = mReleaseDb.getString(context
                .getString(R.string.key_widgetic_badge_type, widgetId), "0");
        int typeI = 0;
        try {
            typeI = Integer.parseInt(type);
        } catch (Exception e) {
            // unparsable setting, keep the default badge type
        }

        // The parsed type selects which count the DAO returns.
        int undoneCount = A2DOApplication.getTodoDAO().getBadgeCount(typeI);

        // A zero count becomes an empty string, and any other count is converted to text by
        // concatenation, for example 5 gives "5".
        views.setTextViewText(R.id.centerText, (undoneCount == 0 ? ""
                : undoneCount) + "");

        if (undoneCount == 0)
            views.setViewVisibility(R.id.centerText, View.GONE);
        else
            views.setViewVisibility(R.id.centerText, View.VISIBLE);

        // Only types 0 to 7 set a label; any other value leaves badgetText as the layout defines
        // it.
        switch (typeI) {
            case 0:
                views.setTextViewText(R.id.badgetText, "2Do");
                break;
            case 1:
                views.setTextViewText(R.id.badgetText, "Over.");
                break;
            case 2:
                views.setTextViewText(R.id.badgetText, "Today");
                break;
            case 3:
                views.setTextViewText(R.id.badgetText, "Tom.");
                break;
            case 4:
                views.setTextViewText(R.id.badgetText, "Hi Pri");
                break;
            case 5:
                views.setTextViewText(R.id.badgetText, "Star");
                break;
            case 6:
                views.setTextViewText(R.id.badgetText, "3 Days");
                break;
            case 7:
                views.setTextViewText(R.id.badgetText, "Week");
                break;
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.debug("WIDGET", "onDelete Undone");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Log.debug("WIDGET", "onDisabled Undone");
        super.onDisabled(context);
    }

    /**
     * Refreshes every instance as soon as the first one is placed, so it doesn't wait for the
     * first scheduled update.
     */
    @Override
    public void onEnabled(Context context) {
        Log.debug("WIDGET", "onEnabled Undone");
        updateAllWidgets(context);
        super.onEnabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts to the callbacks below; the custom
        // update action is checked afterwards.
        super.onReceive(context, intent);
        if (WidgetIntent.ACTION_UPDATE.equals(intent.getAction())) {
            updateAllWidgets(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager,
                         int[] widgetIds) {
        Log.debug("WIDGET", "onUpdate Undone");
        updateWidgets(context, widgetManager, widgetIds);
    }
}

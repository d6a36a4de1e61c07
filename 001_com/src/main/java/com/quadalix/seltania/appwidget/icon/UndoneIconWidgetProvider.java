/*
 * The icon widget: the app icon with the number of undone tasks as its badge. A tap opens the
 * main screen; WidgetTools refreshes it with the other widgets whenever tasks change.
 */
package com.quadalix.seltania.appwidget.icon;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.R;
import com.quadalix.seltania.model.types.BadgeType;
import com.quadalix.seltania.v2.screens.MainAppActivity;
import com.quadalix.seltania.v2.utils.Log;

public class UndoneIconWidgetProvider extends AppWidgetProvider {

    public static void updateAllWidgets() {
        Context context = A2DOApplication.getContext();
        updateWidgets(AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, UndoneIconWidgetProvider.class)));
    }

    public static void updateWidgets(int[] widgetIds) {
        if (widgetIds == null || widgetIds.length == 0)
            return;

        Context context = A2DOApplication.getContext();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Counted once for all widgets: every icon widget shows the same number.
        int undoneCount = A2DOApplication.getTodoDAO().getBadgeCount(BadgeType.ALL);

        for (int widgetId : widgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widgetic);
            views.setOnClickPendingIntent(R.id.widgetic_base_layout,
                    PendingIntent.getActivity(context, widgetId,
                            new Intent(context, MainAppActivity.class)
                                    .putExtra(MainAppActivity.widgetBadgeSearchTypeExtra, String.valueOf(BadgeType.ALL))
                                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP),
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

            // No badge at all when nothing is left to do.
            views.setTextViewText(R.id.centerText, undoneCount == 0 ? "" : String.valueOf(undoneCount));
            views.setViewVisibility(R.id.centerText, undoneCount == 0 ? View.GONE : View.VISIBLE);

            widgetManager.updateAppWidget(widgetId, views);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager widgetManager, int[] widgetIds) {
        Log.debug("WIDGET", "onUpdate Undone");
        updateWidgets(widgetIds);
    }
}

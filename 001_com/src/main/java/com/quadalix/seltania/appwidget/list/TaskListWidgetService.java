/*
 * Hands each widget's adapter intent to a new TaskListWidgetViewsFactory, which reads the widget
 * id from it and supplies the rows.
 */
package com.quadalix.seltania.appwidget.list;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.quadalix.seltania.v2.utils.Log;

public class TaskListWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Log.debug("WIDGET", "OnGetViewFactory!");
		return new TaskListWidgetViewsFactory(this.getApplicationContext(), intent);
	}
}

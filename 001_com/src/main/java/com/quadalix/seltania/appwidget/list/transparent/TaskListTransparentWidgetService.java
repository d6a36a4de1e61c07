/*
 * Fills the rows of the transparent task list widget: the list factory with the transparent row
 * layout, bound in compact mode (the layout's own light text colours, the list colour as a band).
 */
package com.quadalix.seltania.appwidget.list.transparent;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.quadalix.seltania.R;
import com.quadalix.seltania.appwidget.list.TaskListWidgetViewsFactory;
import com.quadalix.seltania.v2.utils.Log;

public class TaskListTransparentWidgetService extends RemoteViewsService {
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Log.debug("WIDGET", "OnGetViewFactory (transparent)");
		return new TaskListWidgetViewsFactory(this.getApplicationContext(), intent) {
			@Override
			protected int getRowLayoutId() {
				return R.layout.appwidget_2do_task_list_row_transparent;
			}

			@Override
			protected boolean shouldShowDetails() {
				return true;
			}
		};
	}
}

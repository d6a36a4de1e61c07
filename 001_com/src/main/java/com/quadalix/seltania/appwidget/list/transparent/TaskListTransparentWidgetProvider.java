/*
 * The see-through variant of the task list widget. All the work is TaskListWidgetProvider's: its
 * callbacks pass getClass(), and this class is what makes it pick the transparent layout and
 * TaskListTransparentWidgetService.
 */
package com.quadalix.seltania.appwidget.list.transparent;

import com.quadalix.seltania.appwidget.list.TaskListWidgetProvider;

public class TaskListTransparentWidgetProvider extends TaskListWidgetProvider {
}

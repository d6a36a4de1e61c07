/*
 * Launched from outside the app with one of two actions, it forwards the widget id and a list or
 * calendar id either to the list picker or to the task editor. The forward happens in
 * handleIntent, which both onCreate and onNewIntent call. handleIntent also sets the
 * finishOnResume flag, which makes the next onResume call finish this activity.
 */
package com.quadalix.seltania.appwidget.configuration;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;

import com.quadalix.seltania.v2.base.activity.AbstractEmpty2DoAppCompatActivity;
import com.quadalix.seltania.v2.screens.lists.editors.lists.MoveToListPickerActivity;
import com.quadalix.seltania.v2.screens.tasks.editors.TaskEditorActivity;

/**
 * Trampoline for widget and notification taps: starts the target screen, then closes itself once
 * it becomes visible again.
 */
public class OutsideAppActivity extends AbstractEmpty2DoAppCompatActivity
{
    public static final String PICK_LIST_ACTION = "com.quadalix.seltania.appwidget.ACTION_PICK_LIST";
    public static final String NEW_TASK_ACTION = "com.quadalix.seltania.appwidget.ACTION_NEW_TASK";
    /**
     * Set after handling a non-null intent so that the following onResume ends this activity. It
     * is cleared once finish has been called.
     */
    private boolean finishOnResume;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    @Override protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override protected void onResume()
    {
        super.onResume();
        if (finishOnResume)
        {
            finish();
            finishOnResume = false;
        }
    }

    /**
     * A missing widget id becomes 0 in both branches. An intent with any other action starts
     * nothing but still arms finishOnResume, so the activity closes at its next resume. A null
     * intent finishes it at once instead.
     */
    private void handleIntent(Intent intent)
    {
        if(intent != null)
        {
            if(intent.getAction().equals(PICK_LIST_ACTION))
            {
                int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                String selectedList= intent.getStringExtra("selectedlist");

                startActivity(
                      new Intent(this, MoveToListPickerActivity.class)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                            .putExtra("selectedlist", selectedList)
                );
            }
            else if(intent.getAction().equals(NEW_TASK_ACTION))
            {
                int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
                String calendarId= intent.getStringExtra("EXTRA_CALENDAR_ID");

                startActivity(
                      new Intent(this, TaskEditorActivity.class)
                            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                            .putExtra("EXTRA_CALENDAR_ID", calendarId)
                            .putExtra("EXTRA_NEW_TASK", true)
                );
            }
            finishOnResume = true;
        }
        else
        {
            finish();
            finishOnResume = false;
        }
    }
}

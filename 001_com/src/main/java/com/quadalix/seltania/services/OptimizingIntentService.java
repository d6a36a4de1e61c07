/*
 * Runs one background maintenance pass over the task database and then always schedules the next
 * pass through OptimizerSchedulingJobService. The pass is skipped while a sync blocking operation
 * or a database update is running. Otherwise it is bracketed by beginOperation/endOperation and
 * the optimizing flag. Inside that bracket it deletes old completed tasks according to the
 * setting, runs a WAL checkpoint at most daily and a vacuum at most weekly, and may then post a
 * notification suggesting optimization.
 */
package com.quadalix.seltania.services;

import android.app.IntentService;
import android.content.Intent;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.AutoDeleteDoneTasks;
import com.quadalix.seltania.v2.utils.Log;

public class OptimizingIntentService extends IntentService
{
    public OptimizingIntentService()
    {
        super("Optimizing Service");
    }

    @Override protected void onHandleIntent(final Intent intent)
    {
        @AutoDeleteDoneTasks int autoDeleteTasks = A2DOApplication.getSettings().getAutodeleteDoneAfter();
        long nbTasks = 0;
        // Stays -1 unless a large backlog remains after auto-deletion. It is passed to
        // scheduleOptimizer as the next interval.
        int nextInterval = -1;

        if (!A2DOApplication.getInstance().isSyncBlockingOperationRunning() && !A2DOApplication.getTodoDAO().isUpdatingDatabase())
        {
            A2DOApplication.getInstance().beginOperation("Optimizing Service");
            A2DOApplication.getInstance().setOptimizing(true);

            if (autoDeleteTasks != AutoDeleteDoneTasks.NEVER)
            {
                try
                {
                    Log.info("Optimizer Service", "Auto deleting old completed tasks...");
                    // The backlog check only runs when this pass deleted at least one task.
                    if (A2DOApplication.getTodoDAO().autoDeleteCompletedTasks() > 0)
                    {
                        // Only the settings up to WEEKS2 check for a backlog.
                        if (autoDeleteTasks <= AutoDeleteDoneTasks.WEEKS2)
                        {
                            try
                            {
                                // Counts the tasks in the list of type 5; a missing list leaves
                                // the count at 0.
                                TaskList realList = A2DOApplication.getTodoDAO().getTaskListByType(5);
                                if (realList != null)
                                {
                                    nbTasks = A2DOApplication.getTodoDAO().getTaskCount(
                                          realList);
                                }
                                // Example: 8000 or more tasks left sets a 120000 ms (2 minute)
                                // follow-up, so trimming runs again sooner.
                                if (nbTasks >= 8000)
                                {
                                    Log.info("Optimizer Service", "Found " + nbTasks + " completed tasks, will try trimming a bit more...");
                                    nextInterval = 120000; // every 2 mins
                                }
                            }
                            catch (final Exception e)
                            {
                                e.printStackTrace();
                                Log.error("Optimizer Service", e.toString());
                            }
                        }
                    }
                }
                catch (final Exception e)
                {
                    Log.error("Optimizer Service", e.toString());
                }
            }
            else
            {
                Log.info("Optimizer Service", "Skipping auto deletion of completed tasks...");
            }

           // 24*60*60*1000 = 86,400,000 ms. The date is stored before the checkpoint runs, so a
           // failing checkpoint is not retried until a day later.
           if (System.currentTimeMillis() - A2DOApplication.getSettings().getLastCheckpointDate() >= 24 * 60 * 60 * 1000) // once every 24 hours..
            {
                A2DOApplication.getSettings().setLastCheckpointDate(System.currentTimeMillis());
                try
                {
                    Log.info("Optimizer Service", "Performing WAL Checkpoint...");
                    A2DOApplication.getTodoDAO().performWalCheckpoint();
                }
                catch (final Exception e)
                {
                    Log.error("Optimizer Service", e.toString());
                }
            }

            // 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int. As with the
            // checkpoint, the date is saved first, so a failed vacuum waits a full week.
            if (System.currentTimeMillis() - A2DOApplication.getSettings().getLastVacuumDate() >= 7 * 24 * 60 * 60 * 1000) // once every 7 days..
            {
                A2DOApplication.getSettings().setLastVacuumDate(System.currentTimeMillis());
                try
                {
                    Log.info("Optimizer Service", "Vacuuming...");
                    A2DOApplication.getTodoDAO().vacuum();
                }
                catch (final Exception e)
                {
                    Log.error("Optimizer Service", e.toString());
                }
            }

            // The optimizing flag is cleared before the notification check, which only reads
            // counts.
            A2DOApplication.getInstance().setOptimizing(false);

            // Only when auto-deletion is set to NEVER: a count above 500 in the type 5 list shows
            // the optimize notification. For example, 501 notifies and 500 does not.
            if(A2DOApplication.getSettings().isCanCheckForOptimizations() && autoDeleteTasks == AutoDeleteDoneTasks.NEVER)
            {
                try
                {
                    TaskList realList = A2DOApplication.getTodoDAO().getTaskListByType(5);
                    if (realList != null)
                    {
                        nbTasks = A2DOApplication.getTodoDAO().getTaskCount(realList);
                    }
                    Log.info("Optimizer Service", "Found "+nbTasks+ " completed tasks...");
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                    Log.error("Optimizer Service", e.toString());
                }
                if(nbTasks > 500)
                    AlertNotificationsHandler.showOptimizeNotification(nbTasks);
            }
            A2DOApplication.getInstance().endOperation("Optimizing Service");
        }
        // Runs even when the pass was skipped, so the schedule continues. It receives -1 unless a
        // backlog was found.
        OptimizerSchedulingJobService.scheduleOptimizer(nextInterval);
    }
}

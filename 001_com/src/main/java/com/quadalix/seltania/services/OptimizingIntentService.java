package com.quadalix.seltania.services;

import android.app.IntentService;
import android.content.Intent;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.model.types.AutoDeleteDoneTasks;
import com.quadalix.seltania.v2.utils.Log;

/**
 * Periodic maintenance: trims completed tasks, checkpoints the WAL, vacuums, and warns about
 * piled-up completed tasks, then reschedules itself.
 */
public class OptimizingIntentService extends IntentService
{
    public OptimizingIntentService()
    {
        super("Optimizing Service");
    }

    @Override protected void onHandleIntent(final Intent intent)
    {
        AutoDeleteDoneTasks autoDeleteTasks = A2DOApplication.getSettings().getAutoDeleteDoneTasks();
        long nbTasks = 0;
        // -1 is passed to the scheduler unless a large backlog asks for a 2-minute retry.
        int nextInterval = -1;

        // Skipped while another operation runs or the data is locked; the job is still rescheduled
        // below.
        if (!A2DOApplication.getAppState().isBusy() && !A2DOApplication.getDataManager().isLocked())
        {
            A2DOApplication.getAppState().beginOperation("Optimizing Service");
            A2DOApplication.getAppState().setOptimizing(true);

            if (autoDeleteTasks != AutoDeleteDoneTasks.NEVER)
            {
                try
                {
                    Log.info("Optimizer Service", "Auto deleting old completed tasks...");
                    if (A2DOApplication.getDataManager().getTaskCount() > 0)
                    {
                        // Relies on enum order: only settings declared up to WEEKS2 check for a
                        // backlog.
                        if (autoDeleteTasks.ordinal() <= AutoDeleteDoneTasks.WEEKS2.ordinal())
                        {
                            try
                            {
                                TaskList realList = A2DOApplication.getDataManager().getSystemList(5);
                                if (realList != null)
                                {
                                    nbTasks = A2DOApplication.getDataManager().countTasks(
                                          realList);
                                }
                                // 8000 or more completed tasks reschedules in 120000 ms (2
                                // minutes) to keep trimming.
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

           // 24*60*60*1000 = 86,400,000 ms. The time is stored before the attempt, so a failed
           // checkpoint waits a full day.
           if (System.currentTimeMillis() - A2DOApplication.getSettings().getLastWalCheckpointTime() >= 24 * 60 * 60 * 1000) // once every 24 hours..
            {
                A2DOApplication.getSettings().setLastWalCheckpointTime(System.currentTimeMillis());
                try
                {
                    Log.info("Optimizer Service", "Performing WAL Checkpoint...");
                    A2DOApplication.getDataManager().performWalCheckpoint();
                }
                catch (final Exception e)
                {
                    Log.error("Optimizer Service", e.toString());
                }
            }

            // 604,800,000 ms (7 days); still within int range. Like the checkpoint, the timestamp
            // is saved before vacuuming.
            if (System.currentTimeMillis() - A2DOApplication.getSettings().getLastVacuumTime() >= 7 * 24 * 60 * 60 * 1000) // once every 7 days..
            {
                A2DOApplication.getSettings().setLastVacuumTime(System.currentTimeMillis());
                try
                {
                    Log.info("Optimizer Service", "Vacuuming...");
                    A2DOApplication.getDataManager().vacuum();
                }
                catch (final Exception e)
                {
                    Log.error("Optimizer Service", e.toString());
                }
            }

            A2DOApplication.getAppState().setOptimizing(false);

            if(A2DOApplication.getSettings().isCompletedTasksWarningEnabled() && autoDeleteTasks == AutoDeleteDoneTasks.NEVER)
            {
                try
                {
                    TaskList realList = A2DOApplication.getDataManager().getSystemList(5);
                    if (realList != null)
                    {
                        nbTasks = A2DOApplication.getDataManager().countTasks(realList);
                    }
                    Log.info("Optimizer Service", "Found "+nbTasks+ " completed tasks...");
                }
                catch (final Exception e)
                {
                    e.printStackTrace();
                    Log.error("Optimizer Service", e.toString());
                }
                // The warning fires only above 500 and only when auto deletion is NEVER.
                if(nbTasks > 500)
                    AlertNotificationsHandler.showCompletedTasksNotification(nbTasks);
            }
            A2DOApplication.getAppState().endOperation("Optimizing Service");
        }
        // Runs even when the maintenance was skipped, so the schedule keeps going.
        OptimizerSchedulingJobService.schedule(nextInterval);
    }
}

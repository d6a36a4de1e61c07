/*
 * Runs periodic database upkeep as JobScheduler job 14. onStartJob pushes the job parameters into
 * an RxJava pipeline that calls optimizeDatabase on a computation thread and then finishes the
 * job. optimizeDatabase auto-deletes completed tasks, runs a daily WAL checkpoint and a weekly
 * vacuum, and may show a notification about many completed tasks. It then reschedules job 14
 * itself: in two minutes when it must retry, otherwise as an idle-and-charging run about 16 hours
 * out. The public scheduleOptimizer starts this cycle.
 */
package com.quadalix.seltania.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.alarm.AlertNotificationsHandler;
import com.quadalix.seltania.model.entity.TaskList;
import com.quadalix.seltania.v2.utils.Log;
import com.quadalix.seltania.v2.utils.TimeUtils;

import hugo.weaving.DebugLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class OptimizerSchedulingJobService extends JobService {
    public static final String TAG = "Optimizer Scheduler";

    /**
     * Rebuilt on every onStartJob; toSerialized lets onNext be called from any thread.
     */
    private Subject<JobParameters> jobQueue;
    private CompositeDisposable disposables;
    /**
     * True only while setupQueue runs; finishJob calls jobFinished only when it is false.
     */
    private volatile boolean processing;

    private void setupQueue() {
        Log.info(TAG, "Setting up Reactive Queue");
        jobQueue = PublishSubject.<JobParameters>create().toSerialized();
        disposables = new CompositeDisposable();

        // Each delay(0) on a scheduler moves the item onto that scheduler's thread, so
        // optimizeDatabase runs on a computation thread and finishJob on an io thread rather than
        // on the main thread that calls onStartJob.
        disposables.add(jobQueue
                .delay(0L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map(this::optimizeDatabase)
                .delay(0L, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(this::finishJob, e -> {
                    // After an error finishJob gets null, so jobFinished is not called and only
                    // the subscriptions are disposed.
                    Log.error(TAG, "Error registering alarms in queue: " + e);
                    finishJob(null);
                }));
    }

    /**
     * Disposes the pipeline after one item, so a queue serves a single job run. jobFinished with
     * false tells the system not to retry; the next run is scheduled by optimizeDatabase.
     */
    private void finishJob(JobParameters params) {
        if (params != null && !processing) {
            try {
                jobFinished(params, false);
            } catch (Exception e) {
                // Ignored
            }
        } else {
            Log.info(TAG, "Job seems to have stopped while we were still processing");
        }
        disposables.dispose();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.info(TAG, "Rescheduled Job Started");
        processing = true;
        setupQueue();
        processing = false;
        jobQueue.onNext(params);
        // Returning true tells the system the work continues on another thread and ends with
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.info(TAG, "Rescheduling Job Stopped");
        finishJob(null);
        // Returning true asks JobScheduler to reschedule the stopped job; the pipeline is disposed
        // without calling jobFinished.
        return true;
    }

    /**
     * Returns params unchanged so the pipeline can hand them to finishJob. The delay value picks
     * the next run: 120000 keeps a two-minute retry and -1 selects the regular long schedule.
     * Example: interval 3, some tasks deleted and 9000 completed left gives 9000 >= 8000, so delay
     * stays 120000; with 500 left, delay becomes -1.
     */
    public @DebugLog JobParameters optimizeDatabase(JobParameters params) {
        Log.info(TAG, "Start optimizing...");

        int delay = 120000; // Try again in 2 minutes

        int autocompleteInterval = A2DOApplication.getSettings().getAutodeleteDoneAfter();

        // First, check if the app is syncing or if the database is being
        // updated. If either is the case, reschedule another run in 2 minutes
        //------------------------------------------------------------------
        if (A2DOApplication.getInstance().isSyncing() || A2DOApplication.getTodoDAO().isUpdatingDatabase()) {
            // Yes, app is syncing. We will try again in a few minutes..
            Log.info(TAG, "App isSyncing or updating database right now, will try again in 2 minutes");
        } else {
            // Raised for steps 1 to 3 only and lowered before the completed-task count below.
            A2DOApplication.getInstance().setOptimizing(true);

            long completedTasks = 0;

            // Step 1: Auto-delete old completed tasks if auto-deletion is selected,
            // and run again soon if many completed tasks remain
            //------------------------------------------------------------------
            if (autocompleteInterval != 0) {
                try {
                    Log.info(TAG, "Auto deleting old completed tasks...");

                    // Starts at -1, so no deletions, an interval above 4 or an error while
                    // counting all end in the regular schedule.
                    int nextDelay = -1;
                    if (A2DOApplication.getTodoDAO().autoDeleteCompletedTasks() > 0 && autocompleteInterval <= 4) {
                        try {
                            // The task list of type 5 supplies the completed-task count; if that
                            // list is missing the count stays 0.
                            TaskList completedTasksTasklist = A2DOApplication.getTodoDAO().getTaskListByType(5);
                            if (completedTasksTasklist != null)
                                completedTasks = A2DOApplication.getTodoDAO().getTaskCount(completedTasksTasklist);

                            if (completedTasks >= 8000) {
                                Log.info(TAG, "Found " + completedTasks + " completed tasks, will try trimming a bit more...");
                                // We need delete and optimize again
                            } else {
                                delay = -1;
                            }
                            nextDelay = delay;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            Log.error(TAG, e1.toString());
                        }
                    }
                    delay = nextDelay;
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                    delay = -1;
                }
            } else {
                Log.info(TAG, "Skipping auto deletion of completed tasks...");
                delay = -1;
            }

            // Step 2: Perform wal checkpoint if it's 24 hrs since last run
            //------------------------------------------------------------------
            if (System.currentTimeMillis() - A2DOApplication.getSettings().getLastCheckpointDate() >= TimeUtils.MILLIS_PER_DAY) {
                // The date is stored before the checkpoint runs, so a failing checkpoint is not
                // retried until a day later.
                A2DOApplication.getSettings().setLastCheckpointDate(System.currentTimeMillis());
                try {
                    Log.info(TAG, "Performing WAL Checkpoint...");
                    A2DOApplication.getTodoDAO().performWalCheckpoint();
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                }
            }

            // Step 3: Vacuum database if it's 7 days since last run
            //------------------------------------------------------------------
            if (System.currentTimeMillis() - A2DOApplication.getSettings().getLastVacuumDate() >= TimeUtils.MILLIS_PER_WEEK) {
                // Stored before vacuuming, so a failed vacuum waits another week.
                A2DOApplication.getSettings().setLastVacuumDate(System.currentTimeMillis());
                try {
                    Log.info(TAG, "Vacuuming...");
                    A2DOApplication.getTodoDAO().vacuum();
                } catch (Exception e) {
                    Log.error(TAG, e.toString());
                }
            }

            A2DOApplication.getInstance().setOptimizing(false);

            // The backlog notification applies only when auto-deletion is off, and only above 500
            // completed tasks.
            if (A2DOApplication.getSettings().isCanCheckForOptimizations() && (autocompleteInterval == 0)) {
                try {
                    TaskList completedTasksTasklist = A2DOApplication.getTodoDAO().getTaskListByType(5);
                    if (completedTasksTasklist != null)
                        completedTasks = A2DOApplication.getTodoDAO().getTaskCount(completedTasksTasklist);

                    Log.info(TAG, "Found " + completedTasks + " completed tasks...");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Log.error(TAG, e1.toString());
                }

                if (completedTasks > 500) {
                    AlertNotificationsHandler.showOptimizeNotification(completedTasks);
                }
            }
        }

        // keepPending false always cancels and replaces job 14, whatever is pending.
        scheduleOptimizer(delay, false);

        return params;
    }

    /**
     * With -1 an already pending job 14 is kept, so repeated calls do not push the regular run
     * further out; any other value replaces it.
     */
    public static void scheduleOptimizer(int minTrigger) {
        scheduleOptimizer(minTrigger, true);
    }

    private static void scheduleOptimizer(int minTrigger, boolean keepPending) {
        Log.info(TAG, String.format(Locale.getDefault(), "scheduleOptimizerSchedulingJob(%d)", minTrigger));

        JobScheduler scheduler = (JobScheduler) A2DOApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        // The package name is given as a literal rather than taken from the context.
        ComponentName cn = new ComponentName("com.quadalix.seltania", OptimizerSchedulingJobService.class.getName());

        if (scheduler != null) {
            boolean exists = false;
            try {
                // If listing pending jobs throws, exists stays false and the job is replaced.
                for (JobInfo ji : scheduler.getAllPendingJobs()) {
                    if (ji.getId() == 14) {
                        exists = true;
                        break;
                    }
                }
            } catch (Exception e) {
            }

            if (keepPending && exists && minTrigger == -1) {
                Log.info(TAG, "... job already exists");
            } else {
                scheduler.cancel(14);

                // Regular runs wait 16 hours and need the device idle and charging
                JobInfo jobInfo = new JobInfo.Builder(14, cn)
                        .setMinimumLatency(minTrigger == -1 ? (1000 * 60 * 60 * 16) : minTrigger)
                        .setOverrideDeadline(minTrigger == -1 ? (1000 * 60 * 60 * 16) + 300000 :
                                minTrigger + 1000)
                        .setRequiresDeviceIdle(minTrigger == -1)
                        .setRequiresCharging(minTrigger == -1)
                        .setPersisted(true)
                        .build();

                try {
                    int result = scheduler.schedule(jobInfo);

                    // schedule returns JobScheduler.RESULT_SUCCESS (1) or RESULT_FAILURE (0).
                    if (result > 0) {
                        Log.info(TAG, "... scheduled to run once a day, if possible");
                    } else {
                        Log.info(TAG, "... FAILED to schedule: " + result);
                    }
                } catch (Exception e) {
                    Log.info(TAG, "... FAILED to schedule optimizer service: " + e.toString());
                }
            }
        } else {
            Log.info(TAG, "... scheduler is null");
        }
    }

}

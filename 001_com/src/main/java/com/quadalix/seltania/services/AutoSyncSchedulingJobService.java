/*
 * Runs as an Android JobScheduler service that, when one of its jobs fires, starts TaskSyncService
 * as an automatic sync if the app is not syncing and TaskSyncService.canSync() allows it; the
 * static scheduleAutoSync registers those jobs. onStartJob records the job parameters in
 * activeJobs and pushes them into an RxJava subject, whose pipeline runs startSyncIfNeeded on the
 * computation scheduler and then finishJob on the io scheduler. finishJob reports completion to
 * the system and disposes the pipeline once no job remains active, so the next start rebuilds it.
 * scheduleAutoSync picks a job id and delay from its argument and the sync-interval setting, keeps
 * or replaces the pending job, and for settings-driven requests also registers an hourly and a
 * daily job with stricter conditions.
 */
package com.quadalix.seltania.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.model.types.SyncType;
import com.quadalix.seltania.sync.SyncFactory;
import com.quadalix.seltania.v2.utils.AppTools;
import com.quadalix.seltania.v2.utils.Log;

import hugo.weaving.DebugLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AutoSyncSchedulingJobService extends JobService {

    private static final String                logTag      = "Auto Sync Scheduler";
    /**
     * When true, every interval computed in scheduleAutoSync becomes 300,000 ms (5 min) and the
     * deadline slack drops from 5 to 2 minutes.
     */
    private static final boolean               fastSyncEnabled = AppTools.isAppDebuggable();              // Shortens all sync intervals

    /**
     * Holds the one subscription to jobQueue; once it is disposed, jobQueue has no observers and
     * onStartJob builds a new pipeline.
     */
    private CompositeDisposable disposables;
    /**
     * Wrapped with toSerialized so emissions reach the pipeline one at a time.
     */
    private Subject<JobParameters>             jobQueue;
    /**
     * True only inside onStartJob's hand-off; finishJob does not call jobFinished while it is set.
     */
    private boolean                            startingJob;
    /**
     * Jobs started by the system and not yet finished or stopped; finishJob calls jobFinished only
     * for parameters it can still remove from here, so a job already stopped by onStopJob is not
     * reported again.
     */
    private final Set<JobParameters>           activeJobs  = new HashSet<>();

    public AutoSyncSchedulingJobService() {
    }

    /**
     * Creates a fresh subject and subscription; onStartJob calls this when there is no queue yet
     * or the previous subscription was disposed or ended by an error.
     */
    private void setUpReactiveQueue() {

        Log.debug(logTag, "Setting up Reactive Queue");

        jobQueue = PublishSubject.<JobParameters>create().toSerialized();
        disposables = new CompositeDisposable();

        // Each job is handed to the sync check on a scheduler, then finished on another one
        disposables
                .add(jobQueue
                        .delay(0, TimeUnit.MILLISECONDS, Schedulers.computation())
                        .map(this::startSyncIfNeeded)
                        .delay(0,
                                TimeUnit.MILLISECONDS,
                                Schedulers.io())
                        .subscribe(
                                parameters -> finishJob(parameters),
                                throwable -> {
                                    // An error ends the subscription, leaving jobQueue without
                                    // observers so the next onStartJob rebuilds it;
                                    // finishJob(null) reports no job and only disposes when
                                    // activeJobs is empty.
                                    Log.error(logTag, "Error in auto sync job: " + throwable);
                                    finishJob(null);
                                }));
    }

    /**
     * Synchronized with onStartJob and onStopJob so activeJobs and startingJob are read
     * consistently across the pipeline's threads.
     */
    private synchronized void finishJob(JobParameters parameters) {

        if (parameters != null && !startingJob && activeJobs.remove(parameters)) {
            Log.debug(logTag, "Finished launching auto sync job");

            try {
                // The second argument asks JobScheduler to reschedule this job by its backoff
                // policy when a sync is still running at this moment, for example one just
                // launched by startSyncIfNeeded.
                this.jobFinished(parameters, A2DOApplication.getInstance().isSyncing());
            } catch (Exception ex) {

            }
        } else {
            Log.debug(logTag, "Job seems to have stopped while we were still processings");
        }

        // With no job left the pipeline is torn down; a later onStartJob sees hasObservers() false
        // and sets it up again.
        if (activeJobs.isEmpty()) {
            disposables.dispose();
        }
    }

    @Override
    public synchronized boolean onStartJob(JobParameters params) {

        Log.debug(logTag, "Auto Sync Job Started");

        startingJob = true;
        if (jobQueue == null || !jobQueue.hasObservers()) {
            setUpReactiveQueue();
        }
        // Added before onNext so finishJob, which runs later on the pipeline's threads, can find
        // and remove it.
        activeJobs.add(params);
        jobQueue.onNext(params);
        startingJob = false;

        return true;
    }

    @Override
    public synchronized boolean onStopJob(JobParameters params) {
        Log.debug(logTag, "Rescheduling Job Stopped");
        activeJobs.remove(params);
        finishJob(null);
        return true;
    }

    @DebugLog
    public JobParameters startSyncIfNeeded(JobParameters params) {

        boolean syncRunning = A2DOApplication.getInstance().isSyncing();
        boolean canSync = TaskSyncService.canSync();

        if (!A2DOApplication.getInstance().isSyncing() && canSync && !syncRunning) {

            Log.info(logTag, "Will start sync service");
            try {
                A2DOApplication.getInstance().logEvent("Launching Sync Service");

                Intent intent = null;

                // On Android 8.0 and later a service started from the background must be started
                // with startForegroundService.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent = new Intent(this, TaskSyncService.class).setAction("IS_AUTO_SYNC");
                    startForegroundService(intent);
                } else {
                    intent = new Intent(this, TaskSyncService.class).setAction("IS_AUTO_SYNC");
                    startService(intent);
                }

                // Holds the computation thread for 300 ms after the launch before the job moves on
                // to finishJob.
                Thread.sleep(300);

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.error("Auto Sync could not start: ", ex.toString());
            }

        } else {
            if (syncRunning) {
                Log.info(logTag, "Already performing sync, will back-off");
            } else if (!canSync) {
                Log.info(logTag, "Cannot perform sync right now");
            } else {
                Log.info(logTag, "Already performing sync, will auto-reschedule");
            }
        }

        return params;
    }


    @DebugLog
    public static void scheduleAutoSync(int jobSchedulerInterval) {
        scheduleAutoSync(jobSchedulerInterval, false);
    }

    /**
     * A value of zero or less schedules periodic job 12 at the interval from settings, and -1 is
     * logged as the user preference; a positive value schedules one-off job 23 after that many
     * milliseconds; forceReSchedule replaces a pending job 12 instead of keeping it.
     */
    public static void scheduleAutoSync(int jobSchedulerInterval, boolean forceReSchedule) {

        if (jobSchedulerInterval == -1) {
            Log.debug(logTag, "scheduleAutoSyncSchedulingJob( User Preference )");
        } else {
            Log.debug(logTag, "scheduleAutoSyncSchedulingJob( After " + jobSchedulerInterval / 1000 + " seconds)");
        }

        if (SyncFactory.getHelperByClassName(A2DOApplication.getSettings().getSyncMethod()) == null) {
            SyncType type = SyncType.DROPBOX;
        }

        JobScheduler              jobScheduler  = (JobScheduler) A2DOApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            Log.debug(logTag, "... ignored Job Scheduler NOT found");
            return;
        }

        // The setting is a numeric code from 0 to 5 mapped to an interval by the switch below;
        // Integer.valueOf throws NumberFormatException on a non-numeric string.
        int                       syncPeriod    = Integer.valueOf(A2DOApplication.getSettings().getSyncAutomaticallyInterval());

        // Only negative intervals are dropped here, when automatic sync is off, no sync has
        // completed yet or the trial has expired; a positive interval still schedules a one-off
        // job, and 0 passes through to become job 12.
        if (jobSchedulerInterval < 0
        && ((syncPeriod == 0) || !A2DOApplication.getSettings().isSyncedOnce() || A2DOApplication.getInstance().isTrialExpired())) {

            // Both branches cancel the periodic job 12 and the hourly job 13.
            if (syncPeriod == 0) {
                Log.debug(logTag, "... ignored automatic sync is OFF");
                if (jobScheduler != null) {
                    jobScheduler.cancel(12);
                    jobScheduler.cancel(13);
                }
            } else {
                Log.debug(logTag, "... ignored request as we haven't yet synced for the first time");
                if (jobScheduler != null) {
                    jobScheduler.cancel(12);
                    jobScheduler.cancel(13);
                }
            }

            return;

        }

        // Defaults to 20 minutes and the switch overwrites it for codes 1 to 5; code 0 or an
        // unknown code keeps the default, e.g. code 3 gives 3,600,000 ms.
        int                       refreshInterval;

        if (fastSyncEnabled) {
            refreshInterval = 1000 * 60 * 5; // Every 5 minutes
        } else {
            refreshInterval = 1000 * 60 * 20; // Every 20 minutes
        }

        switch (syncPeriod) {
            case 0: // Off
                break;

            case 1: // Every 20 Minutes
                refreshInterval = fastSyncEnabled ? 1000 * 60 * 5 : 1000 * 60 * 20;
                break;

            case 2: // Every 0.5 Hours
                refreshInterval = fastSyncEnabled ? 1000 * 60 * 5 : 1000 * 60 * 30;
                break;
            case 3: // Every 1 Hours
                refreshInterval = fastSyncEnabled ? 1000 * 60 * 5 : 1000 * 60 * 60;
                break;
            case 4: // Every 2 Hours
                refreshInterval = fastSyncEnabled ? 1000 * 60 * 5 : 1000 * 60 * 60 * 2;
                break;
            case 5: // Once Daily
                refreshInterval = fastSyncEnabled ? 1000 * 60 * 5 : 1000 * 60 * 60 * 24;
                break;
        }

        if (fastSyncEnabled) {
            refreshInterval = 1000 * 60 * 5; // Fast sync always uses the shortest interval
        }
        // Job ids: 23 one-off, 12 periodic, 13 hourly, 15 daily.
        int                       jobID = 23;

        // Slack added to the override deadline, e.g. an interval of 1,200,000 ms gets a deadline
        // of 1,500,000 ms.
        long           syncRandomness = fastSyncEnabled ? 1000 * 60 * 2 : 1000 * 60 * 5;
        boolean        schedule;
        boolean        isPeriodic;
        boolean alreadyPending = false;

        // Both branches schedule; only the non-positive case becomes periodic and takes id 12 with
        // the settings interval.
        if (jobSchedulerInterval <= 0) {
            jobSchedulerInterval   = refreshInterval;
            schedule    = true;
            isPeriodic  = true;
            jobID       = 12;
        } else {
            schedule    = true;
            isPeriodic  = false;
        }

        // If we are scheduling a periodic job, check first if one is already pending
        if ((jobID == 12) && !forceReSchedule) {

            try {
                // If listing pending jobs throws, schedule stays true and the job is replaced.
                for (JobInfo job : jobScheduler.getAllPendingJobs()) {
                    if (job.getId() == jobID) {
                        schedule = false;
                        alreadyPending = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                // Do nothing
            }

        }


        // Cancelling first makes the new JobInfo replace any pending job with the same id.
        if (schedule) {

            if (jobID == 12) {
                Log.debug(logTag, "... cancelling auto sync job...");
            }

            // Cancel previous job
            jobScheduler.cancel(jobID);

        }

        if (!alreadyPending) {

            // Schedule the job with some randomness
            ComponentName   serviceComponent = new ComponentName("com.quadalix.seltania", "com.quadalix.seltania.services.AutoSyncSchedulingJobService");
            // Minimum latency plus override deadline gives a one-shot job that runs once a network
            // is available within the window, or at the deadline regardless of its constraints.
            JobInfo.Builder builder = new JobInfo.Builder(jobID, serviceComponent)
                    .setMinimumLatency(jobSchedulerInterval)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setRequiresCharging(false)
                    .setRequiresDeviceIdle(false)
                    .setPersisted(true)
                    .setOverrideDeadline(jobSchedulerInterval + syncRandomness);

            // setRequiresBatteryNotLow exists only from API 26.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setRequiresBatteryNotLow(true);
            }

            JobInfo jobInfo = builder
                    .build();
            try {
                int result = jobScheduler.schedule(jobInfo);
                // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so a value above zero
                // means the job was accepted.
                if (result > 0) {
                    Log.info(logTag, "... job has been scheduled");
                } else {
                    Log.error(logTag, "... job FAILED to schedule: " + result);
                }
            } catch (Exception ex) {
                Log.error(logTag, "... job FAILED to schedule: " + ex.toString());
            }

            // Create the hourly and daily timers
            if (isPeriodic) {

                // This timer syncs on an unmetered network while the device is idle, after at least an hour
                jobScheduler.cancel(13);
                // Latency 3,601,000 ms (1 h 1 s) and deadline 7,500,000 ms (2 h 5 min); the
                // unmetered-network and idle conditions apply until the deadline.
                JobInfo.Builder hourlyBuilder = new JobInfo.Builder(13, serviceComponent)
                        .setMinimumLatency(1000 * 60 * 60 + 1000)
                        .setOverrideDeadline(1000 * 60 * 60 * 2 + 5 * 60 * 1000)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                        .setRequiresDeviceIdle(true)
                        .setPersisted(true);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    hourlyBuilder.setRequiresBatteryNotLow(true);
                }
                jobInfo = hourlyBuilder.build();
                try {
                    int result = jobScheduler.schedule(jobInfo);
                    if (result > 0) {
                        Log.info(logTag, "... periodic job has been scheduled");
                    } else {
                        Log.error(logTag, "... job FAILED to schedule: " + result);
                    }
                } catch (Exception ex) {
                    Log.error(logTag, "... job FAILED to schedule: " + ex.toString());
                }

                // This timer syncs daily on an unmetered network while charging
                jobScheduler.cancel(15);
                // Latency 43,980,000 ms (12 h 13 min), deadline 51,600,000 ms (14 h 20 min).
                JobInfo.Builder dailyBuilder = new JobInfo.Builder(15, serviceComponent)
                        .setMinimumLatency(1000 * 60 * 60 * 12 + 13 * 60 * 1000)
                        .setOverrideDeadline(1000 * 60 * 60 * 12 + 13 * 60 * 1000 + 1000 * 60 * 60 * 2 + 7 * 60 * 1000)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                        .setRequiresCharging(true)
                        .setPersisted(true);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dailyBuilder.setRequiresBatteryNotLow(true);
                }
                jobInfo = dailyBuilder.build();
                try {
                    int result = jobScheduler.schedule(jobInfo);
                    if (result > 0) {
                        Log.info(logTag, "... daily job has been scheduled");
                    } else {
                        Log.error(logTag, "... job FAILED to schedule: " + result);
                    }
                } catch (Exception ex) {
                    Log.error(logTag, "... job FAILED to schedule: " + ex.toString());
                }
            }
        } else {
            // Reached only for job 12 without forceReSchedule when a pending job 12 was found, so
            // its timer keeps running.
            Log.debug(logTag, "... existing job was found, skip resetting timer");
        }
    }

}

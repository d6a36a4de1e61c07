/*
 * Runs AlertsManager.scheduleAppUiUpdate from a one-shot JobScheduler job with id 20.
 * scheduleRefresh replaces any pending job. onStartJob hands the parameters through the same
 * RxJava queue pattern as the optimizer job, running the update on a computation thread and
 * finishing on an io thread.
 */
package com.quadalix.seltania.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.v2.utils.Log;

import hugo.weaving.DebugLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

public class RefreshAppUISchedulingJobService extends JobService {
    /**
     * Recreated for each run in setupQueue and disposed by finishJob.
     */
    private Subject<JobParameters> jobQueue;
    private CompositeDisposable disposables;
    private volatile boolean processing;

    private void setupQueue() {
        Log.info("Refresh App UI Scheduler", "Setting up Reactive Queue");
        jobQueue = PublishSubject.<JobParameters>create().toSerialized();
        disposables = new CompositeDisposable();

        disposables.add(jobQueue
                .delay(0L, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map(this::refreshAppUi)
                .delay(0L, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(this::finishJob, e -> {
                    // An error passes null to finishJob, so jobFinished is not called.
                    Log.error("Refresh App UI Scheduler", "Error registering alarms in queue: " + e);
                    finishJob(null);
                }));
    }

    private void finishJob(JobParameters params) {
        if (params != null && !processing) {
            try {
                // false tells the system not to retry this run.
                jobFinished(params, false);
            } catch (Exception e) {
                // Ignored
            }
        } else {
            Log.info("Refresh App UI Scheduler", "Job seems to have stopped while we were still processings");
        }
        disposables.dispose();
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.info("Refresh App UI Scheduler", "Rescheduled Job Started");
        processing = true;
        setupQueue();
        processing = false;
        jobQueue.onNext(params);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.info("Refresh App UI Scheduler", "Rescheduling Job Stopped");
        finishJob(null);
        return true;

    }

    /**
     * Errors are logged, not rethrown, so the pipeline still reaches finishJob with the params.
     */
    public @DebugLog JobParameters refreshAppUi(JobParameters params) {
        try {
            AlertsManager.scheduleAppUiUpdate();
        } catch (Exception e) {
            Log.error("Refresh App UI Scheduler", "Could not schedule next UI alarm: " + e.toString());
        }
        return params;
    }

    /**
     * Example: a request of 10000 is logged as 10 seconds, raised to 60000, and may run from 60000
     * up to 960000 ms later.
     */
    public static void scheduleRefresh(long delayInMillis) {
        Log.info("Refresh App UI Scheduler", "scheduleRefreshAppUISchedulingJob( After " + (delayInMillis / 1000) + " seconds )");

        JobScheduler scheduler = (JobScheduler) A2DOApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName cn = new ComponentName(A2DOApplication.getInstance(), RefreshAppUISchedulingJobService.class);

        if (delayInMillis < (60 * 1000)) // Wait at least one minute
            delayInMillis = (60 * 1000);

        // Job ids 20 and 19 are both cancelled before job 20 is scheduled again, so a new call
        // replaces any earlier pending refresh.
        scheduler.cancel(20);
        scheduler.cancel(19);

        // Not persisted, so a pending refresh is dropped when the device reboots.
        JobInfo jobInfo = new JobInfo.Builder(20, cn)
                .setMinimumLatency(delayInMillis)
                .setOverrideDeadline(delayInMillis + (15 * 60 * 1000))
                .setRequiresDeviceIdle(false)
                .setRequiresCharging(false)
                .setPersisted(false)
                .build();

        try {
            int result = scheduler.schedule(jobInfo);

            if (result > 0) {
                Log.info("Refresh App UI Scheduler", "... scheduling job has been scheduled with job id: " + result);
            } else {
                Log.error("Refresh App UI Scheduler", "... scheduling job FAILED to schedule: " + result);
            }
        } catch (Exception e) {
            Log.error("Refresh App UI Scheduler", "... refresh scheduling job FAILED to schedule: " + e.toString());
        }
    }

}

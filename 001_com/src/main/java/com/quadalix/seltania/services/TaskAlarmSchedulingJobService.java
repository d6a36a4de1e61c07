/*
 * Runs alarm registration as a JobScheduler job and also schedules that job.
 * scheduleAlarmSchedulingJob builds two jobs that both target this service: a near-term one after
 * the given delay, and one that waits 16 hours for an idle, charging device. When a job starts,
 * onStartJob builds a fresh Rx pipeline and pushes the parameters into it. The pipeline registers
 * alarms on the computation scheduler and then hops to the io scheduler to call finishJob.
 * finishJob reports completion and disposes the pipeline, so each started job gets its own
 * pipeline.
 */
package com.quadalix.seltania.services;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;

import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.svc.AlertsManager;
import com.quadalix.seltania.v2.utils.Log;

import hugo.weaving.DebugLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

public class TaskAlarmSchedulingJobService extends JobService {

    private CompositeDisposable disposables;
    /**
     * Serialized subject: onNext may be called from any thread and is delivered one item at a
     * time.
     */
    private Subject<JobParameters> jobSubject;

    /**
     * Read by finishJob, which only reports completion when this is false.
     */
    private boolean isProcessing = false;

    private void setUpQueue() {
        Log.debug("Alarm Scheduler", "Setting up Reactive Queue");
        jobSubject = PublishSubject.<JobParameters>create().toSerialized();

        disposables = new CompositeDisposable();
        // Each delay of zero only moves the work to that scheduler's thread, so registerAlerts
        // runs off the main thread and finishJob runs on an io thread.
        disposables.add(jobSubject
                .delay(0, TimeUnit.MILLISECONDS, Schedulers.computation())
                .map(params -> {
                    registerAlerts(params);
                    return params;
                })
                .delay(0, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe(params -> {
                    finishJob(params);
                }, e -> {
                    Log.error("Alarm Scheduler", "Error registering alarms in queue: " + e);
                    finishJob(null);
                })
        );
    }

    @DebugLog
    private JobParameters registerAlerts(JobParameters params) {
        int alertsRegistered = 0;
        // A failure here is logged and the count stays 0, so the stream still emits and the job
        // still finishes.
        try {
            alertsRegistered = AlertsManager.registerAlarms();
        } catch (Exception e) {
            e.printStackTrace();
            Log.error("Alarm Scheduler", e.toString());
        }

        Log.debug("Alarm Scheduler", "Finished alarm scheduling job, total alerts registered: " + alertsRegistered + " On Thread: " + Thread.currentThread().getName());

        return params;
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.debug("Alarm Scheduler", "Rescheduled Job Started");
        // onNext returns as soon as the item is handed to the computation scheduler, so the flag
        // is cleared before registration completes.
        isProcessing = true;
        setUpQueue();
        jobSubject.onNext(params);
        isProcessing = false;

        // Returning true keeps the job active until jobFinished is called from the pipeline.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.debug("Alarm Scheduler", "Rescheduling Job Stopped");
        // Passing null disposes the pipeline without calling jobFinished; returning true asks the
        // system to reschedule the job.
        finishJob(null);
        return true;
    }

    private void finishJob(JobParameters jobParams) {
        if ((jobParams != null) && (!isProcessing)) {
            try {
                // False means the job is not rescheduled; any exception from the call is
                // swallowed.
                jobFinished(jobParams, false);
            } catch (Exception e) {
            }
        } else {
            Log.debug("Alarm Scheduler", "Job seems to have stopped while we were still processings");
        }
        disposables.dispose();
    }

    /**
     * duration is in milliseconds; for 5000 the log shows 5 seconds, the job runs no earlier than
     * 5000 ms, and its deadline is 6000 ms.
     */
    public static void scheduleAlarmSchedulingJob(int duration) {
        Log.debug("Alarm Scheduler", "scheduleAlarmSchedulingJob( After " + duration / 1000 + " seconds )");
        JobScheduler jobScheduler = (JobScheduler) A2DOApplication.getInstance().getSystemService(Service.JOB_SCHEDULER_SERVICE);
        ComponentName serviceName = new ComponentName(A2DOApplication.getInstance(), TaskAlarmSchedulingJobService.class);

        if (jobScheduler != null) {
            // Removes any pending instances of both job ids built below, so repeated calls replace
            // the jobs rather than stacking them.
            jobScheduler.cancel(11);
            jobScheduler.cancel(16);
        }

        JobInfo pendingJob = new JobInfo.Builder(11, serviceName).setMinimumLatency(duration).
                setOverrideDeadline(duration + 1 * 1000L).
                setRequiresDeviceIdle(false).
                setRequiresCharging(false).
                setPersisted(true).
                build();

        try {
            final int resultCode = jobScheduler.schedule(pendingJob);
            // schedule returns JobScheduler.RESULT_SUCCESS (1) on success and RESULT_FAILURE (0)
            // otherwise.
            if (resultCode > 0)
                Log.debug("Alarm Scheduler", "... alarm scheduling job has been scheduled with job id: " + resultCode);
            else
                Log.error("Alarm Scheduler", "... alarm scheduling job FAILED to schedule: " + resultCode);

        } catch (Exception e) {
            Log.error("Alarm Scheduler", "... refresh alarm scheduling job FAILED to schedule: " + e.toString());
        }

        // This is the refresh job - schedule after 16 hours
        JobInfo refreshAlarmsJob = new JobInfo.Builder(16, serviceName).
                setMinimumLatency(16 * 60 * 60 * 1000).
                setRequiresDeviceIdle(true).
                setRequiresCharging(true).
                setPersisted(true).
                build();

        // The refresh job has no override deadline, so it runs only once the device is idle and
        // charging after the 16-hour (57,600,000 ms) minimum latency.
        try {
            final int resultCode = jobScheduler.schedule(refreshAlarmsJob);
            if (resultCode > 0)
                Log.debug("Alarm Scheduler", "... refresh alarm scheduling job has been scheduled with job id: " + resultCode);
            else
                Log.error("Alarm Scheduler", "... refresh alarm scheduling job FAILED to schedule: " + resultCode);
        } catch (Exception e) {
            Log.error("Alarm Scheduler", "... refresh alarm scheduling job FAILED to schedule: " + e.toString());
        }
    }

}

/*
 * Runs as an Android JobScheduler service that re-registers geofences through LocationsManager
 * when one of its jobs fires; the static scheduleGeofenceJob registers those jobs. onStartJob
 * builds a new RxJava pipeline on each start and pushes the job parameters into it. After a
 * 2-second delay, registerGeofences runs on the computation scheduler and skips registration when
 * fine-location permission is missing or the trial has expired. Each branch reaches finishJob,
 * directly or from the LocationsManager callback, and finishJob calls jobFinished without
 * reschedule and disposes the pipeline.
 */
package com.quadalix.seltania.services;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.Result;
import com.quadalix.seltania.A2DOApplication;
import com.quadalix.seltania.svc.LocationsManager;
import com.quadalix.seltania.v2.utils.Log;

import hugo.weaving.DebugLog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.TimeUnit;

public class GeofenceSchedulingJobService extends JobService {

    private CompositeDisposable disposables;
    private Subject<JobParameters>             jobQueue;
    /**
     * True only during onStartJob's hand-off; finishJob does not call jobFinished while it is set.
     */
    private boolean                            startingJob;

    public GeofenceSchedulingJobService() {
    }

    @DebugLog
    private void registerGeofences(final JobParameters parameters) {

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            Log.debug("Geo Scheduler", "Ignoring geo scheduling, no permission granted on Thread: " + Thread.currentThread().getName());
            finishJob(parameters);

        } else if (A2DOApplication.getInstance().isTrialExpired()) {

            Log.debug("Geo Scheduler", "Trial is over, will not register");
            finishJob(parameters);

        } else {

            // Register

            LocationsManager.instance.registerGeofences(new LocationsManager.LocationResultCallback() {

                @Override
                public String getIdentifier() {
                    return null;
                }

                @Override
                public void onResult(Result                  result) {
                    finishJob(parameters);
                }

                @Override
                public void onError(String errorMessage) {
                    finishJob(parameters);
                }

                @Override
                public int getRequestCode() {
                    return 0;
                }

                @Override
                public String getDescription() {
                    return null;
                }

            });

        }
    }


    @Override
    public boolean onStartJob(JobParameters params) {

        Log.debug("Geo Scheduler", "Rescheduled Job Started");

        startingJob = true;
        setUpReactiveQueue();
        jobQueue.onNext(params);
        startingJob = false;

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.debug("Geo Scheduler", "Rescheduling Job Stopped");
        finishJob(null);
        return true;
    }

    private void setUpReactiveQueue() {

        Log.debug("Geo Scheduler", "Setting up Reactive Queue");

        jobQueue = PublishSubject.<JobParameters>create().toSerialized();
        disposables = new CompositeDisposable();

        // Each job is handed to the geofence registration on a scheduler after a short wait
        disposables.add(jobQueue
                .delay(2000, TimeUnit.MILLISECONDS)
                .delay(0, TimeUnit.MILLISECONDS, Schedulers.computation())
                .subscribe(parameters -> registerGeofences(parameters), error -> {
                    Log.error("Geo Scheduler", "Error registering alarms in queue: " + error);
                    finishJob(null);
                }));

    }

    /**
     * Disposes after every call, so each pipeline serves a single job and onStartJob must build a
     * new one.
     */
    private void finishJob(JobParameters parameters) {
        if (parameters != null && !startingJob) {
            try {
                jobFinished(parameters, false);
            } catch (Exception ex) {

            }
        } else {
            Log.debug("Geo Scheduler", "Job seems to have stopped while we were still processings");
        }

        disposables.dispose();
    }

    /**
     * A latency of zero or less becomes 1,000 ms. Job 18 runs once between latency and latency
     * plus 1 s, and job 17 waits at least 57,600,000 ms (16 h) for the device to be idle and
     * charging, with no deadline; both are cancelled first so repeated calls replace them.
     */
    public static void scheduleGeofenceJob(int geofenceRescheduleLatency) {

        Log.debug("Geo Scheduler", "scheduleGeofenceSchedulingJob( After " + geofenceRescheduleLatency / 1000 + " seconds )");

        JobScheduler jobScheduler = (JobScheduler) A2DOApplication.getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName       serviceComponent = new ComponentName(A2DOApplication.getInstance(), GeofenceSchedulingJobService.class);

        if (geofenceRescheduleLatency <= 0) {
            geofenceRescheduleLatency = 1000;
        }

        // Cancel any previous geofence job
        jobScheduler.cancel(18);
        jobScheduler.cancel(17);

        // Schedule the geofence registration job
        JobInfo jobInfo = new JobInfo.Builder(18, serviceComponent)
                .setMinimumLatency(geofenceRescheduleLatency)
                .setOverrideDeadline(geofenceRescheduleLatency + 1000L)
                .setRequiresDeviceIdle(false)
                .setRequiresCharging(false)
                .setPersisted(true)
                .build();

        try {
            int result = jobScheduler.schedule(jobInfo);
            if (result > 0) {
                Log.debug("Geo Scheduler", "... geofence scheduling job has been scheduled with job id: " + result);
            } else {
                Log.error("Geo Scheduler", "... geofence scheduling job FAILED to schedule: " + result);
            }
        } catch (Exception ex) {
            Log.error("Geo Scheduler", "... refresh geofence scheduling job FAILED to schedule: " + ex.toString());
        }

        // Schedule a refresh job while the device is idle and charging
        jobInfo = new JobInfo.Builder(17, serviceComponent)
                .setMinimumLatency(1000 * 60 * 60 * 16)
                .setRequiresDeviceIdle(true)
                .setRequiresCharging(true)
                .setPersisted(true)
                .build();

        try {
            int result = jobScheduler.schedule(jobInfo);
            if (result > 0) {
                Log.debug("Geo Scheduler", "... refresh geofence scheduling job has been scheduled with job id: " + result);
            } else {
                Log.error("Geo Scheduler", "... refresh geofence scheduling job FAILED to schedule: " + result);
            }
        } catch (Exception ex) {
            Log.error("Geo Scheduler", "... refresh geofence scheduling job FAILED to schedule: " + ex.toString());
        }
    }
}

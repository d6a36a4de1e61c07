package com.quadalix.seltania.services;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Bundle;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CountDownLatch;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Runs a JobService the way JobScheduler does: the service is created, onStartJob gets the job's
 * parameters, and the test waits until the service calls jobFinished.
 */
public final class JobRunner {
    private JobRunner() {
    }

    public static JobParameters params(int jobId) {
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(android.os.IBinder.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobId),
                ClassParameter.from(PersistableBundle.class, new PersistableBundle()),
                ClassParameter.from(Bundle.class, new Bundle()),
                ClassParameter.from(android.content.ClipData.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(android.net.Uri[].class, null),
                ClassParameter.from(String[].class, null),
                ClassParameter.from(android.net.Network.class, null));
    }

    /**
     * Starts the job and waits (at most 10 s) until it has finished its work. As on a device, the
     * work the job queues runs once onStartJob has returned: the services skip jobFinished for a
     * chain that ends while onStartJob still runs.
     */
    public static <T extends JobService> T run(Class<T> serviceClass, int jobId) {
        T service = Robolectric.setupService(serviceClass);
        CountDownLatch started = new CountDownLatch(1);
        RxJavaPlugins.setScheduleHandler(work -> () -> {
            try {
                started.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            work.run();
        });
        try {
            service.onStartJob(params(jobId));
        } finally {
            RxJavaPlugins.setScheduleHandler(null);
            started.countDown();
        }
        long until = System.currentTimeMillis() + 10000;
        while (!shadowOf(service).getIsJobFinished() && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        if (!shadowOf(service).getIsJobFinished())
            throw new AssertionError(serviceClass.getSimpleName() + " did not finish job " + jobId);
        return service;
    }
}

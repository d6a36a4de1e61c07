package com.jalvoto.android.commontools.os;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One-shot background job: onPreExecute runs on the calling thread, doInBackground on a shared
 * pool thread, then onSuccess, onError or onCancelled and finally onFinished on the main thread.
 * A doInBackground that throws goes to onError; one that is interrupted goes to onCancelled.
 */
public abstract class RTAsyncTask {

    /* Daemon threads, so a pending task never keeps the process alive. */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(job -> {
        Thread thread = new Thread(job, "RTAsyncTask");
        thread.setDaemon(true);
        return thread;
    });

    protected void onPreExecute() {
    }

    protected abstract void doInBackground() throws Throwable;

    protected void onSuccess() {
    }

    protected void onError(Throwable error) {
    }

    protected void onCancelled() {
    }

    protected void onFinished() {
    }

    public RTAsyncTask execute() {
        onPreExecute();
        Handler mainThread = new Handler(Looper.getMainLooper());
        POOL.execute(() -> {
            Throwable failure = null;
            try {
                doInBackground();
            } catch (Throwable error) {
                failure = error;
            }
            final Throwable result = failure;
            mainThread.post(() -> deliver(result));
        });
        return this;
    }

    private void deliver(Throwable failure) {
        try {
            if (failure == null)
                onSuccess();
            else if (failure instanceof InterruptedException || failure instanceof CancellationException)
                onCancelled();
            else
                onError(failure);
        } finally {
            onFinished();
        }
    }
}

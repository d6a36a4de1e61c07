/*
 * A process-wide event bus: each posted object goes to every current subscriber of one serialized
 * PublishSubject. post delivers on the caller's thread, while postAsync delivers on a dedicated
 * background HandlerThread. Subscribers receive only events posted after they subscribe.
 */
package com.quadalix.seltania.v2.utils;

import android.os.Handler;
import android.os.HandlerThread;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBus {

    public static final RxBus instance = new RxBus();

    private final Handler handler;
    private final Subject<Object> subject;

    private RxBus() {
        HandlerThread handlerThread = new HandlerThread("BG Bus Poster");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        subject = PublishSubject.create().toSerialized();
    }

    public void postAsync(final Object object) {
        handler.post(() -> {
           subject.onNext(object);
        });
    }

    public void post(Object object) {
        subject.onNext(object);
    }

    public Flowable<Object> asFlowable() {
        // With LATEST, a subscriber that requests more slowly than events arrive keeps only the
        // newest pending one.
        return subject.toFlowable(BackpressureStrategy.LATEST);
    }

    public Observable<Object> asObservable() {
        return subject.hide();
    }

    public boolean hasObservers() {
        return subject.hasObservers();
    }
}

package com.mirerix.edu.tools;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: every subscriber of toObservable() receives the events sent after it
 * subscribed.
 */
public class RxBus {
    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public void send(Object event) {
        bus.onNext(event);
    }

    public Observable<Object> toObservable() {
        return bus;
    }
}

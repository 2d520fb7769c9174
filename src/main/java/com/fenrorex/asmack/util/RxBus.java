/*
 * Routes events from posters to subscribers by event class through one PublishSubject on the
 * process-wide instance. post reaches only current subscribers. postSticky also keeps the latest
 * event of each exact class, so toObservableSticky can replay it to a later subscriber alongside
 * live events.
 */
package com.fenrorex.asmack.util;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RxBus {
    private static volatile RxBus instance;

    private final Subject<Object> bus;
    private final Map<Class<?>, Object> stickyEvents;

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    public RxBus() {
        bus = PublishSubject.create();
        stickyEvents = new ConcurrentHashMap<>();
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    public void postSticky(Object event) {
        synchronized (stickyEvents) {
            // Keyed by the event's runtime class, so a later event of the same class replaces the
            // earlier one, and a lookup by a supertype finds nothing.
            stickyEvents.put(event.getClass(), event);
        }
        post(event);
    }

    public <T> Observable<T> toObservableSticky(final Class<T> eventType) {
        synchronized (stickyEvents) {
            Observable<T> observable = bus.ofType(eventType);
            // The stored event is captured when this method is called. A sticky event posted after
            // this call but before subscription is not replayed by the returned observable.
            final Object event = stickyEvents.get(eventType);
            if (event != null) {
                // mergeWith emits the stored event to each subscriber alongside live events from
                // the bus. The created source never completes.
                observable = observable.mergeWith(Observable.create(new ObservableOnSubscribe<T>() {
                    @Override
                    public void subscribe(ObservableEmitter<T> emitter) throws Exception {
                        emitter.onNext(eventType.cast(event));
                    }
                }));
            }
            return observable;
        }
    }
}

package com.evterel.component.network;

/**
 * Receives the result of a request made through MySubscriber.
 */
public interface SubscriberOnNextListener<T> {
    void onNext(T t);
}

package com.evterel.component.network;

/**
 * A listener for results only; failures are just shown by MySubscriber.
 */
public interface NoErrSubscriberListener<T> extends SubscriberOnNextListener<T> {
}

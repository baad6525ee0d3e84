package com.evterel.component.network;

/**
 * A listener that is also told the error code when the request fails (-1 for a network or
 * parsing failure).
 */
public interface HaveErrSubscriberListener<T> extends SubscriberOnNextListener<T> {
    void onError(int code);
}

package com.evterel.component.rxmvp;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Holds the subscriptions of a screen so they can all be ended at once.
 */
public class RxManager {

    private final CompositeSubscription compositeSubscription = new CompositeSubscription();

    public void add(Subscription subscription) {
        compositeSubscription.add(subscription);
    }

    /**
     * Unsubscribes everything added so far; the manager can be used again afterwards.
     */
    public void clear() {
        compositeSubscription.clear();
    }
}

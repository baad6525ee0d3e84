/*
 * Contract for a hub that keeps OrderChangeObservers and is fed driver positions and status
 * changes for orders.
 */
package com.evterel.component.push;

import android.content.Context;

/**
 * Source of order changes that OrderChangeObservers register with.
 */
public interface OrderChangeSubject {

    void addObserver(OrderChangeObserver observer);

    void deleteObserver(OrderChangeObserver observer);

    void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType);

    /**
     * Status changes also take a Context, which the observer-side method has no parameter for.
     */
    void onOrderStatusChange(Context context, long orderId, int status, String serviceType);
}

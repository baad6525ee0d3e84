package com.evterel.component.push;

/**
 * Receives the order changes that MessageReceiver reads from push messages.
 */
public interface OrderChangeObserver {

    void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType);

    void onOrderStatusChange(long orderId, int status, String serviceType);
}

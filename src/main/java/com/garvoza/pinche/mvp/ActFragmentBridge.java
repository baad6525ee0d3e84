package com.garvoza.pinche.mvp;

/**
 * What the trip panel asks of the screen that holds it: re-frame the map, cancel the order.
 */
public interface ActFragmentBridge {

    void locRefresh();

    void cancelOrder();
}

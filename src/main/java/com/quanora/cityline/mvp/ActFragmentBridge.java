package com.quanora.cityline.mvp;

/**
 * What RunningFragment asks of the screen that holds it.
 */
public interface ActFragmentBridge {

    void locRefresh();

    void cancelOrder();
}

package com.garvoza.dzbus.mvp;

/**
 * What the order fragment asks of its host screen.
 */
public interface ActFragmentBridge {

    void locRefresh();

    void cancelOrder();
}

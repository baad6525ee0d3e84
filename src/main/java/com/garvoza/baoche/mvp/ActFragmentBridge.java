package com.garvoza.baoche.mvp;

/**
 * What the order screen's panels ask of their host: refresh the map, cancel the order, cancel the
 * application the order was made from.
 */
public interface ActFragmentBridge {

    void locRefresh();

    void cancelOrder();

    void cancelApply();
}

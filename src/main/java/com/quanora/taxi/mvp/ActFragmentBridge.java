package com.quanora.taxi.mvp;

/**
 * What the taxi panels ask of the screen that holds them.
 */
public interface ActFragmentBridge {

    /**
     * 0 picks the pickup point, 1 the destination.
     */
    void toChosePlace(int requestCode);

    void locRefresh();

    void createOrder();

    void cancelOrder();
}

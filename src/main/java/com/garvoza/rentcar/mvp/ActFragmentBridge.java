/*
 * Three no-argument callbacks: refresh the location, cancel an order, cancel an application.
 */
package com.garvoza.rentcar.mvp;

public interface ActFragmentBridge {

    void locRefresh();
    void cancelOrder();
    void cancelApply();
}

/*
 * Requests CreateFragment sends to its host: choosing a place, refreshing location, estimating a
 * price, and cancelling or creating an order.
 */
package com.quanora.zhuanche.mvp;

public interface ActFragmentBridge {

    void toChosePlace(int type);

    void locRefresh();

    void queryPrice(Long businessId, Long companyId, Long modelId);

    void cancelOrder();

    void createOrder(long startTime, double budgetFee, long businessId, long companyId,
                     long modelId, String passengerName, String passengerPhone);
}

/*
 * Four lookups for the bus order flow: the order, its line, the driver's profile and the driver's
 * position. Each call asks ApiManager for a proxy on Config.HOST, calls one endpoint and unwraps
 * the reply through HttpResultFunc2. Nothing is kept between calls, so the methods share no state
 * and may run in any order. subscribeOn puts the request and the unwrapping on io wherever it sits
 * in the chain, while observeOn, placed last, moves only the delivery to the subscriber.
 */
package com.garvoza.dzbus.mvp.dzbus;

import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.entity.BusOrder;
import com.garvoza.dzbus.entity.LineDetailBean;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Requests of the bus order screen, on the io scheduler with results on the main thread.
 */
public class FlowModel implements FlowContract.Model {

    @Override
    public Observable<BusOrder> getBusOrder(long orderId) {
        return ApiManager.getInstance()
                .createApi(Config.HOST, BusService.class)
                .getBusOrder(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<LineDetailBean> getLineDetail(String lineId) {
        return ApiManager.getInstance()
                .createApi(Config.HOST, BusService.class)
                .getLineDetail(lineId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        return ApiManager.getInstance()
                .createApi(Config.HOST, BusService.class)
                .getDriverInfo(driverId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId) {
        // The position comes from the shared CommonService, not BusService, with the three
        // arguments passed through unchanged.
        return ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .getDriverLoc(driverId, serviceType, companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

/*
 * Six one-shot requests behind the rental order screen: the order, the driver's profile,
 * cancelling the order, the driver's position, the application behind the order, and cancelling
 * that application. Each call builds its proxy from ApiManager for Config.HOST, so nothing is held
 * between calls, and they may run in any order or at once. Five go to RentcarService; the position
 * goes to the shared CommonService.
 */
package com.garvoza.rentcar.mvp;


import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.garvoza.rentcar.RentcarService;
import com.garvoza.rentcar.entity.DriverInfo;
import com.garvoza.rentcar.entity.RentalOrder;
import com.garvoza.rentcar.entity.UseCarApply;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every request subscribes on the io scheduler and delivers on the Android main thread, with the
 * response mapped through HttpResultFunc2; the presenter adds no schedulers of its own.
 */
public class RentalModel implements RentalContract.Model {

    @Override
    public Observable<RentalOrder> getBaocheOrder(long orderId) {
        return ApiManager.getInstance().createApi(Config.HOST, RentcarService.class)
                .getBaocheOrder(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        return ApiManager.getInstance().createApi(Config.HOST, RentcarService.class)
                .getDriverInfo(driverId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The reason is sent as given. The body is typed Object, so a subscriber learns only of
     * success or of the error.
     */
    @Override
    public Observable<Object> cancelOrder(long orderId, String reason) {
        return ApiManager.getInstance().createApi(Config.HOST, RentcarService.class)
                .cancelOrder(orderId, reason)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * serviceType and companyId are passed through unchanged, with no defaults filled in here.
     */
    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId) {
        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getDriverLoc(driverId, serviceType, companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The application is looked up by its own id, not by the order id.
     */
    @Override
    public Observable<UseCarApply> getApply(long applyId) {
        return ApiManager.getInstance().createApi(Config.HOST, RentcarService.class)
                .applyDetail(applyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Status 3 is the cancelled application.
     */
    @Override
    public Observable<Object> cancelApply(long applyId, int version) {
        // The caller's version goes with the update unchanged, beside the new status.
        return ApiManager.getInstance().createApi(Config.HOST, RentcarService.class)
                .updateApply(applyId, 3, version)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

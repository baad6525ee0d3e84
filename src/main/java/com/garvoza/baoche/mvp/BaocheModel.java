/*
 * Builds the Rx requests that BaochePresenter subscribes to for a chartered order: the order, its
 * driver's profile, the driver's live position, the use-car application behind the order, and the
 * cancelling of that application. Each method asks ApiManager for a service proxy against
 * Config.HOST, calls one endpoint, and maps the response through HttpResultFunc2. The model keeps
 * no state of its own, so its calls can come in any order.
 */
package com.garvoza.baoche.mvp;

import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.garvoza.baoche.BaocheService;
import com.garvoza.baoche.entity.BaocheOrder;
import com.garvoza.baoche.entity.DriverInfo;
import com.garvoza.baoche.entity.UseCarApply;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every request subscribes on the io scheduler and delivers on the Android main thread, with the
 * response mapped through HttpResultFunc2.
 */
public class BaocheModel implements BaocheContract.Model {

    @Override
    public Observable<BaocheOrder> getBaocheOrder(long orderId) {
        // The proxy is requested again on every call rather than kept in a field, so each method
        // stands alone.
        return ApiManager.getInstance().createApi(Config.HOST, BaocheService.class)
                .getBaocheOrder(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        // Only the driver's star and photo are read from this result; BaochePresenter.queryDriver
        // copies them into the order it already holds.
        return ApiManager.getInstance().createApi(Config.HOST, BaocheService.class)
                .getDriverInfo(driverId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId) {
        // Driver position comes from CommonService, not BaocheService. It is keyed by driver,
        // service type and company rather than by order.
        return ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getDriverLoc(driverId, serviceType, companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<UseCarApply> getApply(long applyId) {
        // The application whose id and version are later handed back to cancelApply is the one
        // that BaochePresenter.getApply passes to the view.
        return ApiManager.getInstance().createApi(Config.HOST, BaocheService.class)
                .applyDetail(applyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Status 3 is the cancelled application; version is the one last fetched.
     */
    @Override
    public Observable<Object> cancelApply(long applyId, int version) {
        // The status code is fixed here, so callers cannot send any other update through this
        // method.
        return ApiManager.getInstance().createApi(Config.HOST, BaocheService.class)
                .updateApply(applyId, 3, version)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

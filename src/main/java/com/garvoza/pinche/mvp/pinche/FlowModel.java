/*
 * Fetches carpool data over HTTP as RxJava Observables for the flow presenter. Each method builds
 * a service for Config.HOST through ApiManager and calls one endpoint. It unwraps the response
 * with HttpResultFunc2, runs the request on the io scheduler and delivers the result on the
 * Android main thread, so subscribers can touch views directly.
 */
package com.garvoza.pinche.mvp.pinche;

import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.entity.PincheOrder;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FlowModel implements FlowContract.Model {
    @Override
    public Observable<PincheOrder> getPincheOrder(long orderId) {
        // Order details and driver info come from PincheService, while the driver position comes
        // from the shared CommonService.
        return ApiManager.getInstance()
                .createApi(Config.HOST, PincheService.class)
                .getOrderInfo(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverInfo> queryDriver(long driverId) {
        return ApiManager.getInstance()
                .createApi(Config.HOST, PincheService.class)
                .getDriverInfo(driverId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId) {
        // The service type and company id are passed straight through to the endpoint along with
        // the driver id.
        return ApiManager.getInstance()
                .createApi(Config.HOST, CommonService.class)
                .getDriverLoc(driverId, serviceType, companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

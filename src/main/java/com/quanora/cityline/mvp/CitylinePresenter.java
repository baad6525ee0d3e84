/*
 * Feeds the cityline order screen. routePlanByRouteSearch asks for a driving route and hands
 * successful answers to view.showPath. queryOrderInTime starts a Timer that calls queryOrder at
 * once and then every 5 s. Each order answer goes to view.showOrder, and an order with a driver
 * also triggers a position request whose answer goes to view.showDriverLoc. The timer and its task
 * are the polling state, and cancelQueryInTime must be called to stop the polling.
 */
package com.quanora.cityline.mvp;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.quanora.cityline.CitylineService;
import com.quanora.cityline.entity.CitylineOrder;

import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Polls a cityline order (and, once it has a driver, the driver's position) every 5 s, and plans
 * driving routes for the map.
 */
public class CitylinePresenter {

    private final Context context;
    private final CitylineContract.View view;

    /**
     * Created on the first route request and reused, so one listener handles every answer.
     */
    private RouteSearch routeSearch;

    /**
     * Exist only between queryOrderInTime and cancelQueryInTime.
     */
    private Timer timer;
    private TimerTask timerTask;

    public CitylinePresenter(Context context, CitylineContract.View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * A driving route between the two points; the answer goes to view.showPath.
     */
    public void routePlanByRouteSearch(LatLng startLatLng, LatLng endLatLng) {
        // Without both ends no request is made and showPath is not called.
        if (startLatLng == null || endLatLng == null) {
            return;
        }
        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
                    // Failed codes and answers without paths are dropped without telling the view.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS && driveRouteResult != null
                            && driveRouteResult.getPaths() != null && !driveRouteResult.getPaths().isEmpty()) {
                        view.showPath(driveRouteResult);
                    }
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int rCode) {
                }
            });
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(startLatLng.latitude, startLatLng.longitude),
                new LatLonPoint(endLatLng.latitude, endLatLng.longitude));
        // Asynchronous; the answer arrives in onDriveRouteSearched.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 11, null, null, ""));
    }

    /**
     * Queries the order at once, then every 5 s until cancelQueryInTime; at most one polling runs.
     */
    public void queryOrderInTime(long orderId) {
        // Stopping the old timer first keeps a single polling running even when this is called
        // again, for example for another order.
        cancelQueryInTime();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread; the request is built there and its results are
                // delivered on the main thread.
                queryOrder(orderId);
            }
        };
        // Delay 0, then a 5000 ms period; Timer measures each period from the moment the previous
        // run actually started.
        timer.schedule(timerTask, 0, 5 * 1000);
    }

    public void cancelQueryInTime() {
        if (timer != null) {
            // A run already in progress finishes, and no further runs start.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    private void queryOrder(long orderId) {
        view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, CitylineService.class)
                .getTaxiOrder(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(context, false, true, new NoErrSubscriberListener<CitylineOrder>() {
                    @Override
                    public void onNext(CitylineOrder order) {
                        // Orders with driverId 0 skip the position request; otherwise it is sent
                        // before showOrder, and its answer comes later.
                        if (order.driverId != 0) {
                            getDriverLoc(order.driverId, order.serviceType, order.companyId, orderId);
                        }
                        view.showOrder(order);
                    }
                })));
    }

    /**
     * orderId is not sent; it ties the answer to its order in the view.
     */
    private void getDriverLoc(long driverId, String serviceType, long companyId, long orderId) {
        view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getDriverLoc(driverId, serviceType, companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<DriverLoc>(context, false, false, new NoErrSubscriberListener<DriverLoc>() {
                    @Override
                    public void onNext(DriverLoc driverLoc) {
                        if (driverLoc != null) {
                            view.showDriverLoc(orderId, driverLoc.latitude, driverLoc.longitude,
                                    driverLoc.bearing, serviceType);
                        }
                    }
                })));
    }
}

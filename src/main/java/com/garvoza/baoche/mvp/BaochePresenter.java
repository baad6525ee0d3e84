/*
 * Drives the chartered-order screen from a single model and view. It can poll the order every five
 * seconds on a java.util.Timer. Each order result decides whether to fetch the driver's live
 * position or to pin the car at the end point. Every Rx subscription goes into the view's
 * RxManager. The timer fields and the lazily built RouteSearch are the only state kept between
 * calls. queryOrderInTime always cancels any earlier poll before starting a new one. While
 * polling, queryOrder runs on the Timer's thread, so the subscribe and the RxManager add happen
 * there; results come back on the main thread, as the model schedules them.
 */
package com.garvoza.baoche.mvp;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.garvoza.baoche.entity.BaocheOrder;
import com.garvoza.baoche.entity.UseCarApply;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;

/**
 * Presenter of the chartered order screen: polls the order, follows its driver, fetches the
 * application behind it, cancels that application and plans the driver's route.
 */
public class BaochePresenter implements BaocheContract.Presenter {

    private Context context;
    private BaocheContract.View view;
    private BaocheModel model;

    /**
     * Built on the first route request and then reused, so its listener is attached only once.
     */
    private RouteSearch routeSearch;

    /**
     * The poll currently running, if any. Both fields are null when nothing is polling, which lets
     * cancelQueryInTime run any number of times.
     */
    private Timer timer;
    private TimerTask timerTask;

    public BaochePresenter(Context context, BaocheContract.View view) {
        this.context = context;
        this.view = view;
        model = new BaocheModel();
    }

    /**
     * Fetches the order once. Success shows the order, after first starting a position request or
     * pinning the car. Failure is handled only for the order-is-null code.
     */
    @Override
    public void queryOrder(long orderId) {
        Subscription subscription = model.getBaocheOrder(orderId)
                .subscribe(new MySubscriber<>(context, false, true, new HaveErrSubscriberListener<BaocheOrder>() {
                    @Override
                    public void onNext(BaocheOrder order) {
                        // Below 30 the driver is on the move; at 30 the car stands at the end
                        // point. Later statuses need no position.
                        if (order.driverId != 0) {
                            if (order.status < BaocheOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {
                                // The orderId is passed through so the view can tell which order
                                // the position belongs to.
                                getDriverLoc(order.driverId, order.serviceType, order.companyId, order.orderId);
                            } else if (order.status == BaocheOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {
                                // A bearing of 0 is used because the end point has no heading.
                                view.showDriverLoc(order.orderId, order.getEndLat(), order.getEndLng(), 0);
                            }
                        }
                        // The order is shown whatever its status or driver. This includes orders
                        // with driverId 0, which skip both position branches.
                        view.showOrder(order);
                    }

                    @Override
                    public void onError(int code) {
                        // A missing order is reported through the same callback as a successful
                        // cancel. Any other error code does nothing here.
                        if (code == ErrCode.ORDER_IS_NULL_ERR.getCode()) {
                            view.onCancelOrderSuc();
                        }
                    }
                }));
        view.getRxManager().add(subscription);
    }

    @Override
    public void queryOrderInTime(long orderId) {
        // Cancelling first means repeated calls never leave two timers polling the same or
        // different orders.
        cancelQueryInTime();
        // A cancelled Timer cannot be scheduled again, so each poll needs a fresh one.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The orderId is captured in the task, so each tick re-queries the order this poll
                // started with.
                queryOrder(orderId);
            }
        };
        // The first query runs at once, then every 5 s on the Timer's thread.
        timer.schedule(timerTask, 0, 5000);
    }

    @Override
    public void cancelQueryInTime() {
        // Timer.cancel drops the pending repeats. Nulling the fields lets a later queryOrderInTime
        // start clean.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Merges the driver's star and photo into the order, then shows that same order again.
     */
    @Override
    public void queryDriver(BaocheOrder order) {
        // The order object the caller passed in is changed in place, so anyone holding it sees the
        // new star and photo.
        Subscription subscription = model.queryDriver(order.driverId)
                .subscribe(new MySubscriber<>(context, false, false, driverInfo -> {
                    order.driverStar = driverInfo.driverStar;
                    order.driverPhoto = driverInfo.driverPhoto;
                    view.showOrder(order);
                }));
        view.getRxManager().add(subscription);
    }

    @Override
    public void getDriverLoc(long driverId, String serviceType, long companyId, long orderId) {
        // This subscription is added straight to the RxManager. Nothing is shown when the position
        // is null or unreported.
        view.getRxManager().add(model.getDriverLoc(driverId, serviceType, companyId)
                .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<DriverLoc>() {
                    @Override
                    public void onNext(DriverLoc driverLoc) {
                        // A zero coordinate means the driver has not reported a position.
                        if (driverLoc != null && driverLoc.latitude != 0 && driverLoc.longitude != 0) {
                            view.showDriverLoc(orderId, driverLoc.latitude, driverLoc.longitude, driverLoc.bearing);
                        }
                    }
                })));
    }

    @Override
    public void getApply(long applyId) {
        Subscription subscription = model.getApply(applyId)
                .subscribe(new MySubscriber<>(context, false, false, apply -> view.showApply(apply)));
        view.getRxManager().add(subscription);
    }

    @Override
    public void cancelApply(UseCarApply apply) {
        // The apply's own version is sent back unchanged, so the cancel is tied to the application
        // as it was fetched.
        Subscription subscription = model.cancelApply(apply.id, apply.version)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // Success reuses the view's cancel callback, the same one a vanished order
                        // triggers in queryOrder.
                        view.onCancelOrderSuc();
                    }
                }));
        view.getRxManager().add(subscription);
    }

    /**
     * Only a successful drive search reaches the view.
     */
    @Override
    public void routePlanByRouteSearch(LatLng from, LatLng to) {
        // A missing endpoint skips the search silently, and the view keeps any path it already
        // shows.
        if (from == null || to == null) {
            return;
        }
        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);
            // Only drive queries are issued below, so only the drive callback does anything. The
            // other three route modes are left empty.
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int code) {
                    // Any non-success code leaves the previous path on screen.
                    if (code == AMapException.CODE_AMAP_SUCCESS) {
                        view.showPath(driveRouteResult);
                    }
                }

                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int code) {
                }

                @Override
                public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int code) {
                }

                @Override
                public void onRideRouteSearched(RideRouteResult rideRouteResult, int code) {
                }
            });
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                new LatLonPoint(from.latitude, from.longitude), new LatLonPoint(to.latitude, to.longitude));
        // The search runs asynchronously; its result arrives in onDriveRouteSearched above. It
        // passes no via points, no avoid areas and an empty avoid-road name.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 11, null, null, ""));
    }
}

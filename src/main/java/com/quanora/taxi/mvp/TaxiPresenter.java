/*
 * Holds the taxi screen's logic and reports every result to TaxiContract.View. Map work, meaning
 * reverse geocoding and drive routes, goes through AMap search objects built on first use, whose
 * callbacks feed the view. Server work goes through Retrofit services with Rx: each subscription
 * runs on an io thread, delivers on the main thread and is registered with the view's RxManager.
 * Order tracking is a Timer that fetches the order again every 5 s, and each fetched order that
 * has a driver also triggers a driver-location fetch. Both createOrder and the resume dialog of
 * getRunningOrder start that polling, which lasts until cancelQueryInTime.
 */
package com.quanora.taxi.mvp;

import android.app.AlertDialog;
import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.evterel.common.CommonService;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.QuanoraBaseOrder;
import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.EmUtil;
import com.quanora.taxi.TaxiService;
import com.quanora.taxi.entity.NearDriver;
import com.quanora.taxi.entity.TaxiConfig;
import com.quanora.taxi.entity.TaxiOrder;
import com.quanora.zhuanche.entity.TaxiPlace;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter of the taxi screen: the map centre's address, nearby taxis, routes, creating the
 * order, following it (every 5 s while polling) and offering to resume an unfinished one.
 */
public class TaxiPresenter implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Service type sent with the nearby-taxi search and the running-order query.
     */
    private static final String SERVICE_TYPE = "taxi";

    private final Context context;
    private final TaxiContract.View view;

    /**
     * Both search objects are created on first use and reused, so each listener is set only once.
     */
    private GeocodeSearch geocodeSearch;
    private RouteSearch routeSearch;

    /**
     * Radius for nearby taxis; 0 until the config has been fetched.
     */
    private double range = 0;

    /**
     * Exist only between queryOrderInTime and cancelQueryInTime.
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * AlertDialog in getRunningOrder needs an Activity context, so context should be one.
     */
    public TaxiPresenter(Context context, TaxiContract.View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * The answer arrives in onRegeocodeSearched.
     */
    public void getAddressByLatlng(LatLng latLng) {
        // Looks up the address within 500 m of the point, with AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude),
                500, GeocodeSearch.AMAP);
        // The listener is this presenter, so every answer lands in onRegeocodeSearched.
        if (geocodeSearch == null) {
            geocodeSearch = new GeocodeSearch(context);
            geocodeSearch.setOnGeocodeSearchListener(this);
        }
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Any other result code is dropped, and the view keeps its last address.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
            // The short form leaves out the province, city, district and township.
            String shortAddress = address.getFormatAddress()
                    .replace(address.getProvince(), "")
                    .replace(address.getCity(), "")
                    .replace(address.getDistrict(), "")
                    .replace(address.getTownship(), "");
            view.getGeoAddress(shortAddress, address.getFormatAddress());
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
    }

    /**
     * A drive route between the points; only a successful one reaches the view.
     */
    public void routePlanByRouteSearch(LatLng startLatLng, LatLng endLatLng) {
        // Without both ends there is no route, so the call returns without searching.
        if (startLatLng == null || endLatLng == null) {
            return;
        }
        // Only the drive callback acts; the bus, walk and ride callbacks stay empty because only
        // drive routes are requested.
        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {
                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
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
        // Asynchronous; the result arrives in onDriveRouteSearched above.
        routeSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 11, null, null, ""));
    }

    /**
     * The first call fetches the radius from the taxi config, then looks for taxis.
     */
    public void queryNearDriver(double lat, double lng) {
        // A range of 0 means no config yet: the config is fetched, a positive passengerDistance is
        // stored, and the method calls itself, now taking the search branch. A zero or negative
        // distance leaves range at 0, so no search runs and the next call fetches the config
        // again.
        if (range == 0) {
            view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, TaxiService.class)
                    .getRangeConfig()
                    .map(new HttpResultFunc2<>())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new MySubscriber<TaxiConfig>(context, false, false, config -> {
                        if (config.passengerDistance > 0) {
                            range = config.passengerDistance;
                            queryNearDriver(lat, lng);
                        }
                    })));
            return;
        }
        // Searches around the given point with the stored range and the user's company id.
        view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, TaxiService.class)
                .getNearDriver(lat, lng, range, EmUtil.getCompanyId(), SERVICE_TYPE, 100)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<List<NearDriver>>(context, false, false, nearDrivers -> {
                    // A null list is skipped, so the view keeps showing the previous taxis.
                    if (nearDrivers != null) {
                        view.showNearDriver(nearDrivers);
                    }
                })));
    }

    /**
     * Posts the order, hands the new order to the view and follows it.
     */
    public void createOrder(TaxiPlace start, TaxiPlace end) {
        // The create call yields only the new order's id; flatMap then fetches the full order, so
        // the view gets a complete TaxiOrder, and a failure in either step ends the chain.
        // Destination values go before pickup values, each as address, detailAddr, lat, lng.
        view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, TaxiService.class)
                .createTaxiOrder("passenger", end.address, end.detailAddr, end.lat, end.lng,
                        start.address, start.detailAddr, start.lat, start.lng)
                .map(new HttpResultFunc2<>())
                .flatMap(orderId -> ApiManager.getInstance().createApi(Config.HOST, TaxiService.class)
                        .getTaxiOrder(orderId)
                        .map(new HttpResultFunc2<>()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<TaxiOrder>(context, true, false, order -> {
                    // The view learns of the order before polling starts; the first poll then runs
                    // at once.
                    view.createOrderSuc(order);
                    queryOrderInTime(order.orderId);
                })));
    }

    /**
     * Queries the order at once, then every 5 s until cancelQueryInTime; at most one polling runs.
     */
    public void queryOrderInTime(long orderId) {
        // Stops any earlier polling first, so at most one timer polls, e.g. when an order is
        // resumed and then a new one is created.
        cancelQueryInTime();
        timer = new Timer();
        // run executes on the Timer's own thread; queryOrder only starts the request there, and
        // the answer is delivered on the main thread.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                queryOrder(orderId);
            }
        };
        // Delay 0 and period 5000 ms: the first query runs now, then at 5 s, 10 s and so on.
        timer.schedule(timerTask, 0, 5 * 1000);
    }

    /**
     * With nothing polling, both fields are null and the call does nothing; Timer.cancel drops
     * every scheduled run, though a run already executing finishes.
     */
    public void cancelQueryInTime() {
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
     * One fetch of the order per timer tick; if answers take longer than 5 s, several requests can
     * be in flight at once.
     */
    private void queryOrder(long orderId) {
        view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, TaxiService.class)
                .getTaxiOrder(orderId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(context, false, true, new HaveErrSubscriberListener<TaxiOrder>() {
                    @Override
                    public void onNext(TaxiOrder order) {
                        // A driverId of 0 skips the driver-location fetch; the order is shown
                        // either way.
                        if (order.driverId != 0) {
                            getDriverLoc(order.driverId, order.serviceType, order.companyId, orderId);
                        }
                        view.showOrder(order);
                    }

                    @Override
                    public void onError(int code) {
                        // Only these two codes lead to orderNotExist; any other error leaves
                        // polling running for the next tick.
                        if (code == ErrCode.ORDER_IS_NULL_ERR.getCode()
                                || code == ErrCode.QUERY_VALIDATE_ERR.getCode()) {
                            view.orderNotExist();
                        }
                    }
                })));
    }

    /**
     * orderId is not sent; it ties the answer to its order in the view.
     */
    private void getDriverLoc(long driverId, String serviceType, long companyId, long orderId) {
        // Uses CommonService rather than TaxiService, with the serviceType and companyId taken
        // from the polled order.
        view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getDriverLoc(driverId, serviceType, companyId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<DriverLoc>(context, false, false, new NoErrSubscriberListener<DriverLoc>() {
                    @Override
                    public void onNext(DriverLoc driverLoc) {
                        // A null location sends nothing to the view.
                        if (driverLoc != null) {
                            view.showDriverLoc(orderId, driverLoc.latitude, driverLoc.longitude,
                                    driverLoc.bearing, serviceType);
                        }
                    }
                })));
    }

    /**
     * Offers to continue the first unfinished taxi order; declining closes the screen.
     */
    public void getRunningOrder() {
        // Asks for running orders of this service type; a null or empty answer means there is
        // nothing to resume, so no dialog is shown.
        view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getRunningOrders(SERVICE_TYPE)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<List<QuanoraBaseOrder>>(context, false, false, orders -> {
                    if (orders == null || orders.isEmpty()) {
                        return;
                    }
                    // Only the first order is offered, even when several are running.
                    QuanoraBaseOrder order = orders.get(0);
                    // The positive button hands order.id to queryOrderInTime, so the view then
                    // gets updates through showOrder just as for a new order.
                    AlertDialog dialog = new AlertDialog.Builder(context)
                            .setMessage("您还有订单未完成，是否继续行程?")
                            .setPositiveButton("确定", (d, which) -> queryOrderInTime(order.id))
                            .setNegativeButton("取消", (d, which) -> view.actFinish())
                            .create();
                    // Touching outside does not dismiss the dialog, so a tap beside it cannot skip
                    // the choice.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                })));
    }
}

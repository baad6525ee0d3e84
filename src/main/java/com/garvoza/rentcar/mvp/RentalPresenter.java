/*
 * Drives a rental-order screen. It fetches orders, driver info, driver locations and use-car
 * applications through RentalModel, wraps each request in a MySubscriber and registers the
 * subscription with the view's RxManager. Map work goes through AMap: reverse geocoding turns a
 * point into a short and a full address, RouteSearch plans a drive between two points, and the
 * AMapNavi engine plans from the last known location and may start GPS navigation.
 * queryOrderInTime and cancelQueryInTime share the timer fields to re-run queryOrder every five
 * seconds. onDestory detaches this presenter from the navigation engine.
 */
package com.garvoza.rentcar.mvp;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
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
import com.autonavi.tbt.TrafficFacilityInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.PayResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garvoza.rentcar.entity.RentalOrder;
import com.garvoza.rentcar.entity.UseCarApply;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class RentalPresenter implements RentalContract.Presenter, GeocodeSearch.OnGeocodeSearchListener, AMapNaviListener {

    /**
     * Used to build the SDK objects and toasts; launchZfb casts it to Activity, so it must be one
     * on that path.
     */
    private Context context;
    private RentalContract.View view;
    private RentalModel model;

    private GeocodeSearch mGeocodeSearch;//地址解析

    /**
     * Created on the first two-point route request and reused afterwards.
     */
    RouteSearch routeSearch;//路径规划

    /**
     * Obtained on the first navigation-engine route request; it stays null until then, which
     * onDestory checks.
     */
    AMapNavi mAMapNavi;

    /**
     * Polling timer and its task; both are null whenever polling is off.
     */
    private Timer timer;
    private TimerTask timerTask;

    private double range = 0;

    /**
     * Bound to the looper of the thread that builds the presenter, so results posted from
     * launchZfb's worker thread are handled there. A resultStatus of "9000" shows a success toast
     * and calls view.paySuc. Any other status only shows a failure toast. Returning true marks the
     * message as handled.
     */
    Handler handler = new Handler(msg -> {
        if (msg.what == 0) {
            PayResult payResult = new PayResult(((String) msg.obj));
            if (payResult.resultStatus.equals("9000")) {
                Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                view.paySuc();
            } else {
                Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    });

    public RentalPresenter(Context context, RentalContract.View view) {
        this.view = view;
        this.context = context;
        model = new RentalModel();
    }

    @Override
    public void getAddressByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Looks up addresses within 500 meters, with coordinates in AMap's own type.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        // 设置查询参数
        if (mGeocodeSearch == null) {
            // Built once, so later calls reuse it and the listener is registered only one time.
            mGeocodeSearch = new GeocodeSearch(context);
            mGeocodeSearch.setOnGeocodeSearchListener(this);//逆地址编码
        }
        // Asynchronous: each call gets its own onRegeocodeSearched callback, and nothing is
        // returned here.
        mGeocodeSearch.getFromLocationAsyn(query);//开始逆地址编码
    }

    @Override
    public void cancelApply(UseCarApply useCarApply) {
        // On success the view gets the same onCancelOrderSuc callback that an order cancellation
        // gives.
        Subscription subscription = model.cancelApply(useCarApply.id, useCarApply.version)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        view.onCancelOrderSuc();
                    }
                }));
        view.getRxManager().add(subscription);
    }

    //逆地址编码返回回调函数
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // On any code but success the view gets no callback.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            // Removes the province, city, district and township parts from the formatted address,
            // for example "P Province C City D District T Town 5 X Road" becomes "5 X Road". Each
            // replace removes every occurrence of that part, not only the leading one.
            RegeocodeAddress address = result.getRegeocodeAddress();
            //得到一个全地址信息，String格式，有些冗余，可以拿到了以后进行处理，自己决定
            final String shortAddress = address.getFormatAddress()
                    .replace(address.getProvince(), "")
                    .replace(address.getCity(), "")
                    .replace(address.getDistrict(), "")
                    .replace(address.getTownship(), "");

            // The unmodified formatted address, for callers that need the complete text.
            final String fullAddress = result.getRegeocodeAddress().getFormatAddress();
            view.getGeoAddress(shortAddress, fullAddress);
        }
    }


    @Override
    public void routePlanByRouteSearch(LatLng from, LatLng to) {

        // Either endpoint missing means no search is started and the view gets no callback.
        if (from == null || to == null) {
            return;
        }

        // Created on the first call. Its listener forwards only successful drive results to the
        // view, so failures and the bus, walk and ride callbacks produce nothing.
        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int code) {
                    if (code == AMapException.CODE_AMAP_SUCCESS) {//成功回调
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

        final LatLonPoint fromLatLonPoint = new LatLonPoint(from.latitude, from.longitude);
        final LatLonPoint toLatLonPoint = new LatLonPoint(to.latitude, to.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromLatLonPoint, toLatLonPoint);
        // No waypoints, avoid areas or avoid road are given; only the start and end points shape
        // the query.
        RouteSearch.DriveRouteQuery driveRouteQuery =
                new RouteSearch.DriveRouteQuery(fromAndTo, 11, null, null, "");
        // The result arrives later through the listener as view.showPath(DriveRouteResult).
        routeSearch.calculateDriveRouteAsyn(driveRouteQuery);
    }

    @Override
    public void routePlanByRouteSearch(Double lat, Double lon) {//使用导航组件进行驾车路径规划
        // The listener is added once per presenter, because mAMapNavi stays non-null after this.
        if (mAMapNavi == null) {
            mAMapNavi = AMapNavi.getInstance(context);
            mAMapNavi.addAMapNaviListener(this);//引擎监听器。
        }

        // The engine may return several routes, but onCalculateRouteSuccess shows only the first
        // route id.
        int strategy = mAMapNavi.strategyConvert(true, false, false, true, true);

        // The start is the last known location from EmUtil; lat and lon are only the destination.
        // A null lat or lon throws NullPointerException when it is unboxed to double.
        NaviLatLng startPoint = new NaviLatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude);
        NaviLatLng targetPoint = new NaviLatLng(lat, lon);

        List<NaviLatLng> startList = new ArrayList<>();
        List<NaviLatLng> endList = new ArrayList<>();

        startList.add(startPoint);
        endList.add(targetPoint);

        // No waypoints are passed. Success is reported in onCalculateRouteSuccess, and failure in
        // the empty onCalculateRouteFailure.
        mAMapNavi.calculateDriveRoute(startList, endList, null, strategy);

    }

    @Override
    public void queryOrder(long orderId) {
        Subscription subscription = model.getBaocheOrder(orderId)
                .subscribe(new MySubscriber<>(context, false, true, new HaveErrSubscriberListener<RentalOrder>() {
                    @Override
                    public void onNext(RentalOrder rentalOrder) {
                        // For an order with a driver: a status below arrival-at-destination
                        // fetches the live driver location; exactly arrival shows the driver at
                        // the order's end point with bearing 0; a higher status shows no driver.
                        // The order itself is shown in every success case.
                        if (rentalOrder.driverId != 0) {
                            if (rentalOrder.status < RentalOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {//还在服务状态
                                getDriverLoc(rentalOrder.driverId, rentalOrder.serviceType, rentalOrder.companyId, rentalOrder.orderId);
                            } else if (rentalOrder.status == RentalOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {//支付状态
                                view.showDriverLoc(rentalOrder.orderId, rentalOrder.getEndLat(), rentalOrder.getEndLng(), 0, rentalOrder.serviceType);
                            }
                        }
                        view.showOrder(rentalOrder);
                    }

                    @Override
                    public void onError(int code) {
                        // Only a missing order is handled, and it is treated as cancelled so the
                        // view closes out. Other error codes reach the view through no callback.
                        if (code == ErrCode.ORDER_IS_NULL_ERR.getCode()) {//订单不存在
                            view.onCancelOrderSuc();
                        }
                    }
                }));

        // Stored in the view's RxManager so it is released with the view; this also applies to the
        // calls made every 5 s from the polling timer.
        view.getRxManager().add(subscription);
    }

    @Override
    public void queryDriver(RentalOrder rentalOrder) {
        Subscription subscription = model.queryDriver(rentalOrder.driverId)
                .subscribe(new MySubscriber<>(context, false, false, driverInfo -> {
                    // Mutates the caller's order object in place, copying the star rating and
                    // photo onto it, then shows that same object again.
                    rentalOrder.driverStar = driverInfo.driverStar;
                    rentalOrder.driverPhoto = driverInfo.driverPhoto;
                    view.showOrder(rentalOrder);
                }));

        view.getRxManager().add(subscription);
    }

    /**
     * The navigation engine is app-wide: it lets go of this presenter when the screen ends.
     */
    @Override
    public void onDestory() {
        // Null when no navigation route was ever requested, so nothing was registered.
        if (mAMapNavi != null) {
            mAMapNavi.removeAMapNaviListener(this);
        }
    }

    @Override
    public void getApply(long applyId) {
        Subscription subscription = model.getApply(applyId)
                .subscribe(new MySubscriber<>(context, false, false, useCarApply -> {
                    // Unlike queryOrder, a failed lookup has no special handling here.
                    view.showApply(useCarApply);
                }));

        view.getRxManager().add(subscription);
    }

    @Override
    public void cancelOrder(long orderId) {
        // The cancellation reason is always this fixed string, whatever the user chose.
        Subscription subscription = model.cancelOrder(orderId, "不想要了")
                .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        view.onCancelOrderSuc();
                    }
                }));

        view.getRxManager().add(subscription);
    }

    @Override
    public void queryOrderInTime(long orderId) {
        // Stops any earlier timer first, so repeated calls leave a single polling loop. For
        // example, calling with order 1 and then order 2 polls only order 2.
        cancelQueryInTime();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                queryOrder(orderId);
            }
        };
        // The first run happens immediately (delay 0), then every 5000 ms on the Timer's own
        // background thread, which is where queryOrder subscribes.
        timer.schedule(timerTask, 0, 5000);
    }

    @Override
    public void cancelQueryInTime() {
        if (timer != null) {
            // A cancelled java.util.Timer cannot schedule again, so the field is cleared and
            // queryOrderInTime builds a new one.
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public void getDriverLoc(long driverId, String serviceType, long companyId, long orderId) {
        // A null location, or one with zero latitude or longitude, counts as "no position" and is
        // skipped, leaving the last marker in place.
        view.getRxManager().add(model.getDriverLoc(driverId, serviceType, companyId)
                .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<DriverLoc>() {
                    @Override
                    public void onNext(DriverLoc driverLoc) {
                        if (driverLoc != null && driverLoc.latitude != 0 && driverLoc.longitude != 0) {
                            view.showDriverLoc(orderId, driverLoc.latitude, driverLoc.longitude, driverLoc.bearing, serviceType);
                        }
                    }
                })));
    }

    /**
     * Builds a WeChat Pay request from the server's JSON payload. If any key is missing, getString
     * throws JSONException, which is printed, and no request is sent.
     */
    private void launchWeixin(JSONObject jsonObject) {
        try {
            PayReq payReq = new PayReq();
            payReq.appId = jsonObject.getString("wx_app_id");
            payReq.partnerId = jsonObject.getString("wx_mch_id");
            payReq.prepayId = jsonObject.getString("wx_pre_id");
            payReq.nonceStr = jsonObject.getString("wx_app_nonce");
            payReq.timeStamp = jsonObject.getString("wx_app_ts");
            payReq.packageValue = jsonObject.getString("wx_app_pkg");
            payReq.sign = jsonObject.getString("wx_app_sign");
            payReq.extData = "app data"; // optional
            Log.e("wxPay", "正常调起支付");
            // The API object is created per payment with the app id taken from the payload.
            IWXAPI api = WXAPIFactory.createWXAPI(context, payReq.appId);
            api.sendReq(payReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void launchZfb(final String price) {
        // pay is run off the calling thread, and its result string travels to the handler.
        Thread thread = new Thread() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(((Activity) context));
                // 调用支付接口，获取支付结果
                String result = alipay.pay(price, true);

                Message msg = new Message();
                // The what value 0 is the only one the handler acts on.
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * 路线规划成功
     */
    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
        // A null or empty path map ends here with no view callback.
        Log.e("FlowerPresenter", "onCalculateRouteSuccess()");
        HashMap<Integer, AMapNaviPath> naviPaths = mAMapNavi.getNaviPaths();
        if (naviPaths == null || naviPaths.size() == 0) {
        } else {
            // Only the first route id is used; an empty routeIds array would throw
            // ArrayIndexOutOfBoundsException here.
            AMapNaviPath aMapNaviPath = naviPaths.get(routeIds[0]);
            if (aMapNaviPath != null) {//开始导航
                view.showPath(routeIds, aMapNaviPath);
                // Total length and total time of the chosen path feed the remaining-trip display.
                view.showLeft(aMapNaviPath.getAllLength(), aMapNaviPath.getAllTime());
                // The preference defaults to true when unset, so GPS navigation starts right after
                // planning unless the user turned it off.
                if (XApp.getMyPreferences().getBoolean("default_navi", true)) {//默认读条开启
                    mAMapNavi.startNavi(NaviType.GPS);
                }

            }
        }
    }

    /**
     * The engine callbacks from here on are required by AMapNaviListener and are left empty, so
     * these events never reach the view.
     */
    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void hideModeCross() {
    }

    @Override
    public void notifyParallelRoad(int i) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onArrivedWayPoint(int i) {
    }

    /**
     * A failed navigation-engine plan is dropped, and the view keeps whatever path it last showed.
     */
    @Override
    public void onCalculateRouteFailure(int i) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    /**
     * This class only requests reverse geocoding, so forward-geocode results are not expected.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    @Override
    public void onGetNavigationText(int i, String s) {
    }

    @Override
    public void onGetNavigationText(String s) {
    }

    @Override
    public void onGpsOpenStatus(boolean b) {
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    /**
     * Engine location updates are not forwarded; driver positions reach the view only through
     * queryOrder and getDriverLoc.
     */
    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo info) {
    }

    @Override
    public void onPlayRing(int i) {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {
    }

    /**
     * Starting navigation in onCalculateRouteSuccess triggers nothing further here.
     */
    @Override
    public void onStartNavi(int i) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void showCross(AMapNaviCross cross) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] infos, byte[] bytes, byte[] bytes1) {
    }

    @Override
    public void showModeCross(AMapModelCross cross) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat stat) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] infos) {
    }
}

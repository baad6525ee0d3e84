/*
 * Presenter for the special-car order screen: it turns view requests into server calls through
 * ZhuancheModel or ZhuancheService, reverse-geocodes and plans routes with the AMap SDKs, and
 * sends every result back through ZhuancheContract.View. Subscriptions are added to the view's
 * RxManager, so they share its lifetime. Orders are tracked by polling: queryOrderInTime calls
 * queryOrder every five seconds, and each response updates the local DymOrder record, fetches the
 * driver's location and redraws the order. Payment asks the server first, then hands off to WeChat
 * or Alipay; the Alipay result returns through handler.
 */
package com.quanora.zhuanche.mvp;

import android.app.Activity;
import android.app.AlertDialog;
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
import com.evterel.common.entity.QuanoraBaseOrder;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.DymOrder;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.result.PayResult;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.ToastUtil;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.quanora.zhuanche.ZhuancheService;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;
import com.quanora.zhuanche.entity.DriverInfo;
import com.quanora.zhuanche.entity.NearDriver;
import com.quanora.zhuanche.entity.ZhuancheConfig;
import com.quanora.zhuanche.entity.ZhuancheOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ZhuanchePresenter implements ZhuancheContract.Presenter
        , GeocodeSearch.OnGeocodeSearchListener, AMapNaviListener {

    private ZhuancheContract.View view;

    /**
     * Created on the first call to routePlanByRouteSearch(LatLng, LatLng) and reused afterwards,
     * so its listener is attached only once.
     */
    RouteSearch routeSearch;

    private ZhuancheModel model;

    private Context context;

    /**
     * Created on the first reverse-geocode request and reused afterwards, with this presenter as
     * its listener.
     */
    private GeocodeSearch mGeocodeSearch;

    /**
     * Search radius for nearby drivers. 0 means the config has not been fetched yet, so
     * queryNearDriver fetches it before searching. If the server returns 0, the config is fetched
     * again on every call and no search runs.
     */
    private double range = 0;

    /**
     * Together with timerTask, this is the order poll. At most one poll is held at a time, because
     * queryOrderInTime cancels any running one before it starts a new one.
     */
    private Timer timer;

    private TimerTask timerTask;

    /**
     * Obtained on the first navigation route request, with this presenter registered as listener
     * once; route results arrive in onCalculateRouteSuccess.
     */
    AMapNavi mAMapNavi;

    /**
     * Only stores the view and context and builds the model; the geocoder, route search and
     * navigator are all created later, when first needed.
     */
    public ZhuanchePresenter(Context context, ZhuancheContract.View view) {
        this.view = view;
        this.context = context;
        model = new ZhuancheModel(context);
    }

    @Override
    public void getAddressByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        if (mGeocodeSearch == null) {
            mGeocodeSearch = new GeocodeSearch(context);
            mGeocodeSearch.setOnGeocodeSearchListener(this);
        }
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {//如果查询成功
            RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
            // Removes the province, city, district and township names from the full address to
            // leave the street part. For example, "ProvinceCityDistrictTownStreet 5" becomes
            // "Street 5"; replace removes every occurrence of each name, not only the first.
            String shortAddress = regeocodeAddress.getFormatAddress()
                    .replace(regeocodeAddress.getProvince(), "")
                    .replace(regeocodeAddress.getCity(), "")
                    .replace(regeocodeAddress.getDistrict(), "")
                    .replace(regeocodeAddress.getTownship(), "");
            String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            view.getGeoAddress(shortAddress, formatAddress);
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void routePlanByRouteSearch(LatLng startLatLng, LatLng endLatLng) {
        if (startLatLng != null && endLatLng != null) {
            if (routeSearch == null) {
                routeSearch = new RouteSearch(context);
                routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                    @Override
                    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                    }

                    @Override
                    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            view.showPath(driveRouteResult);
                        }
                    }

                    @Override
                    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

                    }

                    @Override
                    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

                    }
                });
            }
            LatLonPoint startPoint = new LatLonPoint(startLatLng.latitude, startLatLng.longitude);
            LatLonPoint endPoint = new LatLonPoint(endLatLng.latitude, endLatLng.longitude);
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 11,
                    null, null, "");
            routeSearch.calculateDriveRouteAsyn(query);
        }
    }

    @Override
    public void routePlanByRouteSearch(Double destLat, Double destLng) {

        if (mAMapNavi == null) {
            mAMapNavi = AMapNavi.getInstance(context);
            mAMapNavi.addAMapNaviListener(this);
        }
        // The five flags are turned into one strategy value by the navigator; that value goes
        // straight into calculateDriveRoute.
        int strategy = mAMapNavi.strategyConvert(true, false, false, true, true);

        NaviLatLng destLatLng = new NaviLatLng(destLat, destLng);
        NaviLatLng lastLatLng = new NaviLatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude);
        List<NaviLatLng> startList = new ArrayList<>();
        List<NaviLatLng> endList = new ArrayList<>();
        startList.add(lastLatLng);
        endList.add(destLatLng);
        mAMapNavi.calculateDriveRoute(startList, endList, null, strategy);
    }

    @Override
    public void queryOrder(long orderId) {
        view.getRxManager().add(
                model.getTaxiOrder(orderId)
                        .subscribe(new MySubscriber<>(context, false, true, new HaveErrSubscriberListener<ZhuancheOrder>() {
                            @Override
                            public void onNext(ZhuancheOrder bean) {
                                // An existing record is reused when present, so repeated polls
                                // update one record rather than adding duplicates.
                                if (bean.status < ZhuancheOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {
                                    DymOrder dymOrder = DymOrder.findByIDType(bean.orderId, "special");
                                    if (dymOrder == null) {
                                        dymOrder = new DymOrder();
                                    }
                                    dymOrder.orderId = bean.orderId;
                                    dymOrder.orderType = "special";
                                    dymOrder.orderStatus = bean.status;
                                    dymOrder.driverId = bean.driverId;
                                    dymOrder.saveOrUpdate();
                                } else {
                                    DymOrder dymOrder = DymOrder.findByIDType(bean.orderId, "special");
                                    if (dymOrder != null) {
                                        dymOrder.delete();
                                    }
                                }

                                //根据司机id来查司机
                                if (bean.driverId != 0) {
                                    // The order's serviceType is passed as the order type, and the
                                    // order id is passed through so the view can match the
                                    // location to the order.
                                    getDriverLoc(bean.driverId, bean.serviceType, bean.companyId, orderId);
                                }
                                view.showOrder(bean);
                            }

                            @Override
                            public void onError(int err) {
                                if (err == ErrCode.ORDER_IS_NULL_ERR.getCode()
                                        || err == ErrCode.QUERY_VALIDATE_ERR.getCode()) {
                                    DymOrder dymOrder = DymOrder.findByIDType(orderId, "special");
                                    if (dymOrder != null) {
                                        dymOrder.delete();
                                    }
                                    view.orderNotExist();
                                }
                            }
                        })));
    }

    @Override
    public void queryDriver(ZhuancheOrder order) {
        view.getRxManager().add(model.queryDriver(order.driverId)
                .subscribe(new MySubscriber<DriverInfo>(context, false, false, orderDriver -> {
                    view.showOrder(order);
                })));
    }

    @Override
    public void queryCompany(double lat, double lng, String adCode,String cityCode) {
        view.getRxManager().add(model.queryCompany(lat,lng,adCode,cityCode)
                .subscribe(new MySubscriber<CompanyInfo>(context, false, false, new NoErrSubscriberListener<CompanyInfo>() {
                    @Override
                    public void onNext(CompanyInfo companyInfo) {
                        queryZcBusiness(companyInfo.id);
                    }
                })));
    }

    @Override
    public void queryZcBusiness(long companyId) {
        view.getRxManager().add(model.queryZcBusiness(companyId)
                .subscribe(new MySubscriber<BusinessResult>(context, false, false, new NoErrSubscriberListener<BusinessResult>() {
                    @Override
                    public void onNext(BusinessResult businessResult) {
                        // A null or empty business list shows a toast instead of updating the
                        // view, so the view keeps whatever business types it had.
                        if(businessResult.companyBusinessVos ==null || businessResult.companyBusinessVos.size() == 0){
                            ToastUtil.showMessage(context,"当前城市暂未开通业务");
                            return;
                        }
                        view.showZcBusType(businessResult.companyBusinessVos);
                    }
                })));
    }

    @Override
    public void queryPrice(Long businessId, Long companyId, Double distance, Long modelId, Long time) {
        view.getRxManager().add(model.queryPrice(businessId, companyId, distance, modelId, time)
                .subscribe(new MySubscriber<BudgetBean>(context, false, false, new NoErrSubscriberListener<BudgetBean>() {
                    @Override
                    public void onNext(BudgetBean budgetBean) {
                        view.showBudgetFee(budgetBean);
                    }
                })));
    }

    @Override
    public void createOrder(long bookTime, double budgetFee, long businessId, long companyId, long couponId
            , long modelId, long passengerId, String passengerName, String orderAddress
            , String passengerPhone, boolean book) {
        view.getRxManager().add(
                model.createOrder(bookTime, budgetFee, businessId, companyId, couponId, modelId, passengerId, passengerName
                        , orderAddress, passengerPhone, book)
                        .subscribe(new MySubscriber<Long>(context, true, true,
                                new NoErrSubscriberListener<Long>() {
                                    @Override
                                    public void onNext(Long orderId) {
                                        queryOrderInTime(orderId);
                                    }
                                })));
    }

    @Override
    public void cancelOrder(ZhuancheOrder order) {
        view.getRxManager().add(
                model.cancelOrder(order.orderId)
                        .subscribe(new MySubscriber<Object>(context, true, true,
                                new NoErrSubscriberListener<Object>() {
                                    @Override
                                    public void onNext(Object result) {
                                        view.onCancelOrderSuc();
                                    }
                                })));
    }

    @Override
    public void payOrder(long orderId, final String channel, final boolean isPrePay) {
        view.getRxManager().add(
                model.payOrder(orderId, channel, isPrePay ? "PRE_PAY_MENT" : "")
                        .subscribe(new MySubscriber<Object>(context, true, false, new HaveErrSubscriberListener<Object>() {
                            @Override
                            public void onNext(Object result) {

                                try {
                                    JSONObject jsonObject;
                                    // A null result becomes an empty object so that Gson and
                                    // JSONObject still produce "{}". WeChat then fails on its
                                    // first missing key and sends nothing, and Alipay gets an
                                    // empty string.
                                    if (result == null) {
                                        result = new Object();
                                    }
                                    jsonObject = new JSONObject(new Gson().toJson(result));
                                    if (channel.equals("CHANNEL_APP_WECHAT")) {
                                        launchWeixin(jsonObject);
                                    } else if (channel.equals("CHANNEL_APP_ALI")) {
                                        String alipayURL = jsonObject.optString("ali_app_url");
                                        launchZfb(alipayURL);
                                    } else {
                                        view.paySuc();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(int err) {
                                if (err == ErrCode.PASSENGER_BALANCE_DEFICIENCY.getCode()) {
                                }
                            }
                        })));
    }

    /**
     * Copies the seven payment fields from the server response into a PayReq and sends it with an
     * API object made for that app id. If any key is missing, getString throws, the catch below
     * handles it and no request is sent. The payment result is not handled here.
     */
    private void launchWeixin(JSONObject jsonObject) {
        try {
            PayReq req = new PayReq();
            req.appId = jsonObject.getString("wx_app_id");
            req.partnerId = jsonObject.getString("wx_mch_id");
            req.prepayId = jsonObject.getString("wx_pre_id");
            req.nonceStr = jsonObject.getString("wx_app_nonce");
            req.timeStamp = jsonObject.getString("wx_app_ts");
            req.packageValue = jsonObject.getString("wx_app_pkg");
            req.sign = jsonObject.getString("wx_app_sign");
            req.extData = "app data";
            Log.e("wxPay", "正常调起支付");
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, req.appId);
            msgApi.sendReq(req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Brings the Alipay result back from the worker thread. Because no Looper is given, it uses
     * the Looper of the thread that builds the presenter, so it must be built on a thread that has
     * one, such as the main thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String resultInfo = (String) msg.obj;
                    PayResult payResult = new PayResult(resultInfo);
                    String resultStatus = payResult.resultStatus;
                    final String paySuc = "9000";
                    // Only a status equal to paySuc counts as success and reaches view.paySuc; any
                    // other status shows the failure toast and nothing else.
                    if (resultStatus.equals(paySuc)) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                        view.paySuc();
                    } else {
                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            return true;
        }
    });

    /**
     * PayTask.pay blocks until the payment ends, so it runs on its own thread, and the result is
     * posted to handler. The context must be an Activity or the cast fails on that thread.
     */
    private void launchZfb(final String data) {
        Thread payThread = new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                String result = alipay.pay(data, true);

                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        payThread.start();
    }

    @Override
    public void queryNearDriver(final double lat, final double lng) {
        // First call: fetch the radius, store it, then call this method again with the same point,
        // which now takes the search branch. A radius of 0 searches nothing.
        if (range == 0) {
            Observable observable = ApiManager.getInstance().createApi(Config.HOST,
                    ZhuancheService.class)
                    .getRangeConfig()
                    .map(new HttpResultFunc2<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
            view.getRxManager().add(observable.subscribe(new MySubscriber<ZhuancheConfig>(context, false, false, new NoErrSubscriberListener<ZhuancheConfig>() {
                @Override
                public void onNext(ZhuancheConfig config) {
                    range = config.passengerDistance;
                    // A zero range would take the fetch branch again, without end.
                    if (range != 0) {
                        queryNearDriver(lat, lng);
                    }
                }
            })));
        } else {
            // The stored range is sent with the company id from EmUtil and the order type
            // "special". A null driver list is ignored, so the view keeps the drivers it last
            // showed.
            Observable observable = ApiManager.getInstance().createApi(Config.HOST,
                    ZhuancheService.class)
                    .getNearDriver(lat, lng, range,
                            EmUtil.getCompanyId(), "special", 100)
                    .map(new HttpResultFunc2<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
            view.getRxManager().add(observable.subscribe(new MySubscriber<List<NearDriver>>(context, false, false, new NoErrSubscriberListener<List<NearDriver>>() {
                @Override
                public void onNext(List<NearDriver> nearDrivers) {
                    if (nearDrivers != null) {
                        view.showNearDriver(nearDrivers);
                    }
                }
            })));
        }
    }

    @Override
    public void queryOrderInTime(long orderId) {
        cancelQueryInTime();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                queryOrder(orderId);
            }
        };
        timer.schedule(timerTask, 0, 5 * 1000);
    }

    @Override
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

    @Override
    public void getDriverLoc(long driverId, String orderType, long companyId, long orderId) {
        view.getRxManager().add(model.getDriverLoc(driverId, orderType, companyId)
                .subscribe(new MySubscriber<DriverLoc>(context, false, false,
                        new NoErrSubscriberListener<DriverLoc>() {
                            @Override
                            public void onNext(DriverLoc driverLoc) {
                                if (driverLoc != null) {
                                    view.showDriverLoc(orderId, driverLoc.latitude, driverLoc.longitude, driverLoc.bearing, orderType);
                                }
                            }
                        })));
    }

    @Override
    public void getRunningOrder() {
        view.getRxManager().add(
                model.getRunningOrder("special")
                        .subscribe(new MySubscriber<>(context, false, false, orders -> {
                            if (orders != null && orders.size() != 0) {
                                QuanoraBaseOrder order = orders.get(0);
                                AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setMessage("您还有订单未完成，是否继续行程?")
                                        .setPositiveButton("确定", (dialog1, which) -> {
                                            queryOrderInTime(order.id);
                                        })
                                        .setNegativeButton("取消", ((dialog1, which) -> {
                                            view.actFinish();
                                        }))
                                        .create();
                                // A touch outside the dialog does not close it, so the user has to
                                // pick one of the two buttons.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.show();
                            } else {
                                List<DymOrder> dymOrders = DymOrder.findAll();
                                if (dymOrders.size() != 0) {
                                    for (DymOrder dymOrder : dymOrders) {
                                        if (dymOrder.orderType.equals("special")) {
                                            dymOrder.delete();
                                        }
                                    }
                                }
                            }
                        })));
    }

    /**
     * This and the other empty callbacks below are required by AMapNaviListener; only
     * onCalculateRouteSuccess does any work.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {
        Log.e("FlowerPresenter", "onCalculateRouteSuccess()");
        HashMap<Integer, AMapNaviPath> allPaths = mAMapNavi.getNaviPaths();
        if (allPaths == null || allPaths.size() == 0) {
            return;
        }
        AMapNaviPath naviPath = allPaths.get(ints[0]);
        if (naviPath != null) {
            view.showPath(ints, naviPath);
            view.showLeft(naviPath.getAllLength(), naviPath.getAllTime());
            if (XApp.getMyPreferences()
                    .getBoolean("default_navi", true)) {
                mAMapNavi.startNavi(NaviType.GPS);
            }
        }
    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {

    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {

    }

    @Override
    public void hideModeCross() {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void onPlayRing(int i) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void onDestory() {

    }
}

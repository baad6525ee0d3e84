/*
 * Drives a bus-order tracking map screen by polling the order and then updating the view, the
 * markers and the camera from each result. queryOrderInTime fetches the order every 5000 ms and
 * stores it in busOrder. For active statuses it then fetches the driver's position, which
 * showDriveMarker animates. Station markers are loaded once from the line detail, and showPath
 * draws a successful drive-route search with its remaining distance and time. Location and push
 * observers are registered from onStart to onStop, and polling runs from onResume to onPause. A
 * status push for this order restarts polling at once, and a user drag stops the automatic camera
 * moves until locRefresh.
 */
package com.garvoza.dzbus.mvp.dzbus;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import cn.projcet.hf.securitycenter.dialog.LineShareDialog;
import cn.projcet.hf.securitycenter.dialog.MainDialog;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.widget.overlay.DrivingRouteOverlay;
import com.garvoza.dzbus.R;
import com.garvoza.baoche.adapter.LeftWindowAdapter;
import com.garvoza.dzbus.entity.BusOrder;
import com.garvoza.dzbus.entity.LineDetailBean;
import com.garvoza.dzbus.entity.LineDetailListBean;
import com.garvoza.service.main.util.SensorEventHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides the presenter contract, it is the map's marker-click listener (set in the constructor),
 * a location observer and an order-change observer, each routed to the methods near the end.
 */
public class FlowPresenter implements FlowContract.Presenter, OrderChangeObserver, LocObserver, AMap.OnMarkerClickListener {
    private Context context;
    private FlowContract.View view;
    private FlowContract.Model model;
    private AMap aMap;
    /**
     * Replaced by each poll result, whose time fields have already been multiplied by 1000;
     * markers, zoom and sharing all read the current value.
     */
    private BusOrder busOrder;
    /**
     * Seeded from the last cached location and replaced on each receiveLoc; zoomMap reads it
     * directly, while locRefresh returns early when it is null.
     */
    private EmLoc myLoc;

    private SensorEventHelper mSensorHelper;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Cleared when the user drags the map and set again by locRefresh; while false,
     * zoomMapByOrderStatus returns without moving the camera, so polling does not pull the view
     * back.
     */
    private boolean mapInCenter = true;
    /**
     * The four modes zoomMap handles; any other value makes zoomMap do nothing.
     */
    private static final int ZOOM_MY_LOC = 1;//放大我的位置
    private static final int ZOOM_START = 2;//放大起点
    private static final int ZOOM_END = 3;//放大终点
    private static final int ZOOM_START_END = 4;//放大起点终点

    /**
     * Last driver position shown, used as the start of the next smooth move and added to camera
     * bounds; it stays null until the first driver location arrives, and zoomMap then leaves it
     * out.
     */
    LatLng driverLast;

    Marker startMarker;//起点图标
    Marker endMarker;//终点图标
    /**
     * Static car marker added with the first driver position and removed on the second, after
     * which only the smooth-moving marker shows the car.
     */
    Marker myFirstMarker;//司机我的第一个图标
    Marker posMarker;//我的定位
    SmoothMoveMarker smoothMoveMarker;//司机移动的

    /**
     * Route currently on the map; showPath replaces it with each new search result.
     */
    DrivingRouteOverlay drivingRouteOverlay;//显示路线

    private RouteSearch routeSearch;

    /**
     * Stations that already have a marker; contains() is checked before adding, so a station equal
     * to one already drawn gets no second marker.
     */
    private List<LineDetailListBean> stationList;

    /**
     * Registers the sensor listener that onDestroy unregisters, so the two calls must pair.
     */
    public FlowPresenter(Context context, FlowContract.View view, AMap aMap, BusOrder busOrder) {
        this.context = context;
        this.view = view;
        this.aMap = aMap;
        this.busOrder = busOrder;
        myLoc = EmUtil.getLastLoc();
        this.aMap.setOnMarkerClickListener(this);
        mSensorHelper = new SensorEventHelper(context);
        mSensorHelper.registerSensorListener();
        model = new FlowModel();
    }

    @Override
    public void routePlanByRouteSearch(LatLng fromL, LatLng toL) {
        if (fromL == null) {
            return;
        }

        if (toL == null) {
            return;
        }

        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {//成功
                        showPath(driveRouteResult);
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

        LatLonPoint start = new LatLonPoint(fromL.latitude, fromL.longitude);
        LatLonPoint end = new LatLonPoint(toL.latitude, toL.longitude);

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(start, end);
        // No pass-by points, avoid areas or avoided road are given, so the search goes straight
        // from start to end.
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 11, null, null, "");
        routeSearch.calculateDriveRouteAsyn(query);
    }

    @Override
    public void queryOrderInTime(long orderId) {
        cancelQueryInTime();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                view.getRxManager().add(model.getBusOrder(orderId)
                        .subscribe(new MySubscriber<BusOrder>(
                                context, false, true, new HaveErrSubscriberListener<BusOrder>() {
                            @Override
                            public void onNext(BusOrder order) {
                                // Each response is a fresh object, so every time field is scaled
                                // by 1000 exactly once; shareTravel divides bookTime by 1000
                                // again.
                                order.bookTime = order.bookTime * 1000;
                                order.arriveTime = order.arriveTime * 1000;
                                order.finishTime = order.finishTime * 1000;
                                order.created = order.created * 1000;
                                // Stored before the calls below, because zoom, marker and route
                                // code all read busOrder rather than the order argument.
                                busOrder = order;
                                view.showOrder(order);
                                zoomMapByOrderStatus();
                                addStartAndEndMarker();

                                // Stations are requested on each tick until one response has been
                                // drawn; ticks that overlap an unfinished request ask again, and
                                // stationList keeps those repeats off the map.
                                if (!isDrawFinish) {
                                    getSites();
                                }

                                // While the order is new, coming, arrived or running, the driver's
                                // position is fetched; any other status takes down the moving car
                                // marker.
                                if (order.status == BusOrder.CITY_COUNTRY_STATUS_NEW
                                        || order.status == BusOrder.CITY_COUNTRY_STATUS_COMING
                                        || order.status == BusOrder.CITY_COUNTRY_STATUS_ARRIVED
                                        || order.status == BusOrder.CITY_COUNTRY_STATUS_RUNNING) {
                                    getDriverLoc(order.driverId, order.serviceType, order.companyId, order.orderId);
                                } else {
                                    if (smoothMoveMarker != null) {
                                        smoothMoveMarker.removeMarker();
                                    }
                                    routePlanByOrderStatus();
                                }
                            }

                            @Override
                            public void onError(int code) {
                                // Only the missing-order code is treated as a cancellation; other
                                // errors are ignored and the next tick tries again.
                                if (code == ErrCode.ORDER_IS_NULL_ERR.getCode()) {
                                    view.onCancelOrderSuc();
                                }
                            }
                        })));
            }
        };

        timer.schedule(timerTask, 0, 5000);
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
    public void getDriverLoc(long driverId, String serviceType, long companyId, long orderId) {
        view.getRxManager().add(model.getDriverLoc(driverId, serviceType, companyId)
                .subscribe(new MySubscriber<DriverLoc>(
                        context, false, false, (DriverLoc driverLoc) -> {
                    if (driverLoc != null) {
                        showDriveMarker(driverLoc.latitude, driverLoc.longitude, driverLoc.bearing);
                        routePlanByOrderStatus();
                    }
                })));
    }

    @Override
    public void showDriveMarker(double lat, double lng, float angle) {
        LatLng latLng = new LatLng(lat, lng);
        if (smoothMoveMarker == null) {
            smoothMoveMarker = new SmoothMoveMarker(aMap);
            smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_dzbus_car_pos)));
            smoothMoveMarker.setPosition(latLng);
            smoothMoveMarker.setRotate(angle);

            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(lat, lng));
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_dzbus_car_pos)));
            options.setFlat(true);
            myFirstMarker = aMap.addMarker(options);
        } else {
            if (myFirstMarker != null) {
                myFirstMarker.remove();
            }

            List<LatLng> points = new ArrayList<>();
            points.add(driverLast);
            points.add(latLng);
            // Resetting to driverLast makes each animation start from the last reported point, not
            // from wherever the previous move stopped.
            smoothMoveMarker.setPosition(driverLast);
            smoothMoveMarker.setPoints(points);
            smoothMoveMarker.setTotalDuration(5);
            smoothMoveMarker.setRotate(angle);
            smoothMoveMarker.startSmoothMove();

            // The inner marker gets its centre anchor and info window here, which showPath later
            // fills with distance and time.
            Marker smoothMarker = smoothMoveMarker.getMarker();
            if (smoothMarker != null) {
                smoothMarker.setDraggable(false);
                smoothMarker.setInfoWindowEnable(true);
                smoothMarker.setClickable(false);
                smoothMarker.setAnchor(0.5f, 0.5f);
            }
        }

        // Updated on both branches, so the next call animates from this point.
        driverLast = latLng;
    }

    @Override
    public void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.setInfoWindowAdapter(new LeftWindowAdapter(context));

        aMap.setOnMapLoadedListener(() -> {
            receiveLoc(myLoc);
        });

        //地图滑动时，不要自动默认到车上
        aMap.setOnMapTouchListener(motionEvent -> {
            // Only ACTION_MOVE counts, so a tap does not stop the automatic centering.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                mapInCenter = false;
            }
        });

        zoomMap(ZOOM_MY_LOC, null);
    }

    @Override
    public void locRefresh() {
        if (myLoc == null) {
            return;
        }

        mapInCenter = true;
        zoomMapByOrderStatus();
    }

    @Override
    public void shareTravel() {
        String passengerPassword = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");//乘客使用的加密秘钥
        String spToken = XApp.getMyPreferences().getString("sp_token", "");

        SecOrderInfo secOrderInfo = new SecOrderInfo();
        secOrderInfo.driverId = busOrder.driverId;
        secOrderInfo.driverName = busOrder.driverNickName;
        secOrderInfo.star = busOrder.driverStar;
        secOrderInfo.brand = busOrder.brand;
        secOrderInfo.model = busOrder.model;
        secOrderInfo.vehicleColor = busOrder.vehicleColor;
        secOrderInfo.vehicleNo = busOrder.vehicleNo;
        secOrderInfo.portraitPath = busOrder.driverPhoto;
        secOrderInfo.photo = busOrder.carPhoto;
        secOrderInfo.driverPhone = busOrder.driverPhone;
        secOrderInfo.appointTime = busOrder.bookTime / 1000;
        secOrderInfo.appointAddress = busOrder.getStartAddr();
        secOrderInfo.endAddress = busOrder.getEndAddr();
        secOrderInfo.orderNo = busOrder.orderNo;
        secOrderInfo.serviceType = busOrder.serviceType;
        secOrderInfo.status = busOrder.status;
        secOrderInfo.orderId = busOrder.orderId;

        new MainDialog(
                context,
                EmUtil.getPasId(),
                Config.APP_KEY,
                passengerPassword,
                spToken,
                (int) busOrder.orderId,
                secOrderInfo,
                XApp.getMyPreferences().getString("passenger_phone", ""),
                EmUtil.getLastLoc().address,
                EmUtil.getLastLoc().latitude,
                EmUtil.getLastLoc().longitude,
                Config.QQ_APP_ID,
                Config.WX_APP_ID,
                XApp.getMyPreferences().getString("passenger_name", ""),
                Config.HOST,
                Config.H5_HOST);

        LineShareDialog lineShareDialog = new LineShareDialog(context);
        lineShareDialog.show();
    }

    @Override
    public void onStart() {
        // Location and push observers live from onStart to onStop. Polling lives from onResume to
        // onPause, or to onStop when a push restarted it in between.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        cancelQueryInTime();
    }

    @Override
    public void onStop() {
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
        // A push after onPause restarts polling, so it is stopped here too; onResume starts it.
        cancelQueryInTime();
    }

    @Override
    public void onResume() {
        // Starts polling with an immediate first fetch each time the screen resumes.
        queryOrderInTime(busOrder.orderId);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in the constructor.
        mSensorHelper.unRegisterSensorListener();
    }

    /**
     * Set only after a getSites response is handled and never reset, so stations are drawn once
     * per presenter.
     */
    private boolean isDrawFinish = false;//站点是否绘制完成

    @Override
    public void getSites() {
        view.getRxManager().add(
                model.getLineDetail(String.valueOf(busOrder.lineId))
                        .subscribe(new MySubscriber<LineDetailBean>(context, false, false, new NoErrSubscriberListener<LineDetailBean>() {
                            @Override
                            public void onNext(LineDetailBean lineDetailBean) {

                                if (stationList == null) {
                                    stationList = new ArrayList<>();
                                }

                                //过滤
                                for (LineDetailListBean station : lineDetailBean.getStations()) {
                                    // Coordinates are compared with exact double equality, so a
                                    // station is hidden only when its values match the order's
                                    // exactly.
                                    if (station.getLatitude() == busOrder.getStartLat() && station.getLongitude() == busOrder.getStartLng()) {
                                        station.setNeedDraw(false);
                                    } else if (station.getLatitude() == busOrder.getEndLat() && station.getLongitude() == busOrder.getEndLng()) {
                                        station.setNeedDraw(false);
                                    }
                                }

                                for (LineDetailListBean station : lineDetailBean.getStations()) {
                                    if (!stationList.contains(station) && station.isNeedDraw()) {
                                        LatLng latLng = new LatLng(station.getLatitude(), station.getLongitude());
                                        MarkerOptions options = new MarkerOptions();
                                        options.position(latLng);
                                        options.draggable(false);
                                        options.anchor(0.5f, 0.5f);

                                        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                                                R.mipmap.ic_station)));
                                        options.setFlat(true);

                                        stationList.add(station);
                                        Marker marker = aMap.addMarker(options);
                                        marker.setInfoWindowEnable(true);
                                        marker.setClickable(true);
                                        // The String object marks station markers: onMarkerClick
                                        // opens an info window only for markers carrying a String
                                        // object, and the title is the station name shown there.
                                        marker.setObject("tag");
                                        marker.setTitle(station.getName());
                                    }
                                }

                                isDrawFinish = true;
                            }
                        })));
    }

    @Override
    public void addStartAndEndMarker() {
        if (startMarker != null && endMarker != null) {
            return;
        }

        LatLng startLatLng = new LatLng(busOrder.getStartLat(), busOrder.getStartLng());
        MarkerOptions startOptions = new MarkerOptions();
        startOptions.position(startLatLng);
        startOptions.draggable(false);
        startOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.c_up_station)));
        startOptions.setFlat(true);
        startMarker = aMap.addMarker(startOptions);

        LatLng endLatLng = new LatLng(busOrder.getEndLat(), busOrder.getEndLng());
        MarkerOptions endOptions = new MarkerOptions();
        endOptions.position(endLatLng);
        endOptions.draggable(false);
        endOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.c_down_station)));
        endOptions.setFlat(true);
        endMarker = aMap.addMarker(endOptions);
    }

    /**
     * HTML fragments with red numbers, shown as the car marker's info-window snippet and title.
     */
    String leftDis;
    String leftTime;

    @Override
    public void showPath(DriveRouteResult result) {
        DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                context, aMap, result.getPaths().get(0),
                result.getStartPos(),
                result.getTargetPos(), null);
        drivingRouteOverlay.setIsColorfulline(false);
        drivingRouteOverlay.setNodeIconVisibility(false);
        drivingRouteOverlay.addToMap();//设置行车路线
        if (this.drivingRouteOverlay != null) {
            this.drivingRouteOverlay.removeFromMap();//删除原来的路线
        }
        this.drivingRouteOverlay = drivingRouteOverlay;

        float leaveDistance = 0;
        float leaveTime = 0;
        // Sums the steps in metres and seconds to get the remaining distance and time.
        for (DriveStep step : result.getPaths().get(0).getSteps()) {
            leaveDistance += step.getDistance();
            leaveTime += step.getDuration();
        }

        // At 1000 m or more it shows kilometres to one decimal, e.g. 2345 m gives "2.3"; below
        // that the float prints as-is, e.g. "850.0" metres.
        if ((int) (leaveDistance / 1000) >= 1) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            leftDis = "距离" + "<font color='red'><b><tt>" + decimalFormat.format((double) leaveDistance / 1000) + "</tt></b></font>" + "千米";
        } else {
            leftDis = "距离" + "<font color='red'><b><tt>" + leaveDistance + "</tt></b></font>" + "米";
        }

        // Both parts are truncated, e.g. 4000 s is 66.7 minutes, giving 1 hour 6 minutes; under 60
        // s shows 0 minutes.
        float minutes = leaveTime / 60;
        int hours = (int) (minutes / 60);
        int minute = (int) (minutes % 60);

        if (hours > 0) {
            leftTime = "预计" + "<font color='red'><b><tt>" + hours + "</tt></b></font>" + "时" + "<font color='red'><b><tt>" + minute + "</tt></b></font>" + "分到达";
        } else {
            leftTime = "预计" + "<font color='red'><b><tt>" + minute + "</tt></b></font>" + "分到达";
        }

        // The text is attached only once a car marker exists.
        if (smoothMoveMarker != null) {
            smoothMoveMarker.getMarker().setSnippet(leftDis);
            smoothMoveMarker.getMarker().setTitle(leftTime);
            smoothMoveMarker.getMarker().showInfoWindow();
        }
    }

    @Override
    public void zoomMap(int type, LatLng drivingLatLng) {
        LatLng me = new LatLng(myLoc.latitude, myLoc.longitude);
        LatLng start = new LatLng(busOrder.getStartLat(), busOrder.getStartLng());
        LatLng end = new LatLng(busOrder.getEndLat(), busOrder.getEndLng());
        List<LatLng> points = new ArrayList<>();
        if (type == ZOOM_MY_LOC) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(me, 16f));
        } else if (type == ZOOM_START) {//放大起点
            points.add(start);
            if (drivingLatLng != null) {
                points.add(drivingLatLng);
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(MapUtil.getBounds(points, me),
                    DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));
        } else if (type == ZOOM_END) {//放大终点
            points.add(end);
            if (drivingLatLng != null) {
                points.add(drivingLatLng);
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(MapUtil.getBounds(points, me),
                    DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));
        } else if (type == ZOOM_START_END) {//放大起点和终点
            // This mode frames start, end and the driver if known, without my location.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(start);
            builder.include(end);
            if (drivingLatLng != null) {
                builder.include(drivingLatLng);
            }
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                    DensityUtil.dp2px(context, 50), DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110), DensityUtil.dp2px(context, 220)));
        }
    }

    @Override
    public void zoomMapByOrderStatus() {
        if (!mapInCenter) {
            return;
        }

        if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_PAY) {
            zoomMap(ZOOM_START_END, null);
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_NEW) {
            zoomMap(ZOOM_START_END, driverLast);
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_COMING
                || busOrder.status == BusOrder.CITY_COUNTRY_STATUS_ARRIVED) {
            zoomMap(ZOOM_START, driverLast);
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_RUNNING) {
            zoomMap(ZOOM_END, driverLast);
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_FINISH
                || busOrder.status == BusOrder.CITY_COUNTRY_STATUS_INVALID
                || busOrder.status == BusOrder.CITY_COUNTRY_STATUS_REVIEW
                || busOrder.status == BusOrder.CITY_COUNTRY_STATUS_CANCEL) {
            zoomMap(ZOOM_START_END, null);
        }
    }

    @Override
    public void routePlanByOrderStatus() {
        if (busOrder.status != BusOrder.CITY_COUNTRY_STATUS_PAY && busOrder.status != BusOrder.CITY_COUNTRY_STATUS_NEW
                && busOrder.status != BusOrder.CITY_COUNTRY_STATUS_FINISH && busOrder.status != BusOrder.CITY_COUNTRY_STATUS_INVALID
                && busOrder.status != BusOrder.CITY_COUNTRY_STATUS_REVIEW && busOrder.status != BusOrder.CITY_COUNTRY_STATUS_CANCEL
                && busOrder.status != BusOrder.CITY_COUNTRY_STATUS_COMING && busOrder.status != BusOrder.CITY_COUNTRY_STATUS_ARRIVED) {
            int status = busOrder.status;
        }
    }

    @Override
    public void receiveLoc(EmLoc emLoc) {
        myLoc = emLoc;
        if (busOrder != null && busOrder.status == BusOrder.CITY_COUNTRY_STATUS_RUNNING) {
            if (posMarker != null) {
                posMarker.remove();
                posMarker = null;
            }
            return;
        }

        if (posMarker == null) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(emLoc.latitude, emLoc.longitude));
            options.draggable(false);
            options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.ic_quanora_loc)));
            options.setFlat(true);
            posMarker = aMap.addMarker(options);
        } else {
            posMarker.setPosition(new LatLng(emLoc.latitude, emLoc.longitude));
        }
        posMarker.setAnchor(0.5f, 0.5f);
        mSensorHelper.setMarker(posMarker);
    }

    @Override
    @Deprecated
    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType) {

    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {
        if (orderId == busOrder.orderId) {
            queryOrderInTime(orderId);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (marker.getObject() != null && marker.getObject() instanceof String) {
            marker.showInfoWindow();
        }
        return true;
    }
}

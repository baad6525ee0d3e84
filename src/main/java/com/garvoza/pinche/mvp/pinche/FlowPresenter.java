/*
 * Keeps the map screen for one shared-ride order in step with the server and the device.
 * queryOrderInTime polls the order every 5 s. Each reply replaces pincheOrder, updates the view,
 * adjusts the camera and adds the start and end markers. While a driver is bound to the order it
 * also fetches the driver's position, animates the car marker and plans a route whose distance and
 * time appear in the car's info window. Push messages and location updates arrive through the
 * observers registered in onStart. Polling runs from onResume and is cancelled in onPause and
 * onStop.
 */
package com.garvoza.pinche.mvp.pinche;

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
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.widget.overlay.DrivingRouteOverlay;
import com.garvoza.pinche.R;
import com.garvoza.baoche.adapter.LeftWindowAdapter;
import com.garvoza.pinche.entity.PincheOrder;
import com.garvoza.service.main.util.SensorEventHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Presenter state is shared between the polling callbacks and the map listeners: pincheOrder
 * decides zoom and routing, driverLast links successive car positions, and mapInCenter gates
 * automatic camera moves.
 */
public class FlowPresenter implements FlowContract.Presenter, OrderChangeObserver, LocObserver {
    private Context context;
    private FlowContract.View view;
    private AMap aMap;
    private PincheOrder pincheOrder;
    private EmLoc myLoc;

    private SensorEventHelper mSensorHelper;
    /**
     * Static flat car marker added on the first driver fix; it is removed on the next fix, when
     * the smooth-move marker takes over.
     */
    Marker myFirstMarker;
    Marker startMarker;
    Marker endMarker;
    DrivingRouteOverlay drivingRouteOverlay;
    Marker posMarker;
    /**
     * Null until the first driver fix, so routing that starts at the driver sends no request
     * before then; it is also the start point of the next car animation.
     */
    LatLng driverLast;  //司机上次的位置
    SmoothMoveMarker smoothMoveMarker;

    /**
     * HTML-tagged text built in showPath and shown as the car marker's snippet and title.
     */
    String leftDis;
    String leftTime;
    /**
     * At most one timer is kept because queryOrderInTime cancels any running one before making a
     * new one.
     */
    private Timer timer;
    private TimerTask timerTask;

   private FlowContract.Model model;

    /**
     * Camera modes understood by zoomMap; any other value leaves the camera unchanged.
     */
    private static final int ZOOM_MY_LOC = 1;
    private static final int ZOOM_START = 2;
    private static final int ZOOM_END = 3;
    private static final int ZOOM_START_END = 4;

    /**
     * Cleared when the user drags the map and set again only by locRefresh; while false,
     * zoomMapByOrderStatus does nothing.
     */
    private boolean mapInCenter = true;

    /**
     * Created lazily on the first route request, and its listener is reused for every later query.
     */
    private RouteSearch routeSearch;

    public FlowPresenter(Context context, FlowContract.View view, AMap aMap, PincheOrder pincheOrder) {
        this.context = context;
        this.view = view;
        this.aMap = aMap;
        this.pincheOrder = pincheOrder;
        // Starting own position; zoomMap and initMap use it without a null check, so it must be
        // set before the map is initialised.
        this.myLoc = EmUtil.getLastLoc();
        mSensorHelper = new SensorEventHelper(context);
        // Registered for the presenter's whole life and unregistered only in onDestroy; receiveLoc
        // hands it the position marker.
        mSensorHelper.registerSensorListener();
        model = new FlowModel();
    }

    @Override
    public void routePlanByRouteSearch(LatLng start, LatLng end) {
        // A null start is expected before the first driver fix, because driver-based routes start
        // at driverLast.
        if (start == null || end == null) return;
        if (routeSearch == null) {
            routeSearch = new RouteSearch(context);
            routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
                @Override
                public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

                }

                @Override
                public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int rCode) {
                    // Only a successful search redraws the route; a failed one leaves the previous
                    // overlay and texts in place.
                    if (rCode == AMapException.CODE_AMAP_SUCCESS) {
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

        LatLonPoint startPoint = new LatLonPoint(start.latitude, start.longitude);
        LatLonPoint endPoint = new LatLonPoint(end.latitude, end.longitude);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);

        RouteSearch.DriveRouteQuery routeQuery = new RouteSearch.DriveRouteQuery(fromAndTo, 11,
                null, null, "");
        // The result is not returned here; it arrives later in onDriveRouteSearched, which calls
        // showPath.
        routeSearch.calculateDriveRouteAsyn(routeQuery);

    }

    @Override
    public void queryOrderInTime(long orderId) {
        // Cancelling first keeps only one poll loop running, even though onResume and every
        // matching push call this method.
        cancelQueryInTime();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread; the subscription is added to the view's RxManager so
                // it is tied to the view's lifetime.
                view.getRxManager().add(model
                        .getPincheOrder(orderId)
                        .subscribe(new MySubscriber<>(context, false, true, new HaveErrSubscriberListener<PincheOrder>() {
                            @Override
                            public void onNext(PincheOrder order) {
                                // The server sends these times in seconds and the app keeps
                                // milliseconds, e.g. 1234 becomes 1234000; shareTravel divides
                                // bookTime by 1000 to undo this.
                                order.bookTime *= 1000;
                                order.arriveTime *= 1000;
                                order.finishTime *= 1000;
                                order.created *= 1000;
                                // Replacing the shared order here changes what
                                // zoomMapByOrderStatus, routePlanByOrderStatus and shareTravel
                                // read.
                                pincheOrder = order;
                                view.showOrder(pincheOrder);
                                zoomMapByOrderStatus();
                                // Adds markers only on the first reply; later replies hit the
                                // early return in addStartAndEndMarker.
                                addStartAndEndMarker();
                                // In these four states a driver is on the way or carrying the
                                // passenger, so the route is planned from the driver's position
                                // after it is fetched.
                                if (order.status == PincheOrder.PINCHE_STATUS_ASSIGN ||
                                        order.status == PincheOrder.PINCHE_STATUS_START ||
                                        order.status == PincheOrder.PINCHE_STATUS_ARRIVED ||
                                        order.status == PincheOrder.PINCHE_STATUS_RUNNING) {
                                    getDriverLoc(order.driverId,
                                            order.serviceType,
                                            order.companyId,
                                            order.orderId);
                                } else {
                                    // In every other state the car is hidden and the route runs
                                    // from the order's start to its end.
                                    if (smoothMoveMarker != null) {
                                        smoothMoveMarker.removeMarker();
                                    }

                                    routePlanByOrderStatus();
                                }
                            }

                            @Override
                            public void onError(int errCode) {
                                // Only a missing order counts as a cancellation; other errors are
                                // ignored and polling goes on.
                                if (errCode == ErrCode.ORDER_IS_NULL_ERR.getCode()) {
                                    view.onCancelOrderSuc();
                                }
                            }
                        })));
            }
        };
        // No initial delay, so the first fetch happens at once and then every 5000 ms.
        timer.schedule(timerTask, 0, 5000);
    }

    @Override
    public void cancelQueryInTime() {
        // Does nothing when polling is not running, so lifecycle methods can call it in any order.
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
        view.getRxManager().add(model
                .getDriverLoc(driverId, serviceType, companyId)
                .subscribe(new MySubscriber<DriverLoc>(context, false, false, driverLoc -> {
                    // A null reply is ignored, leaving the car marker and route as they were.
                    if (driverLoc != null) {
                        showDriveMarker(driverLoc.latitude,
                                driverLoc.longitude,
                                driverLoc.bearing);
                        // Called after showDriveMarker so that driverLast already holds this new
                        // fix when the route start is read.
                        routePlanByOrderStatus();
                    }
                })));
    }

    @Override
    public void showDriveMarker(double latitude, double longitude, float bearing) {
        LatLng latLng = new LatLng(latitude, longitude);
       // First fix: place the smooth-move marker at the point and also add a plain flat marker
       // with the same icon.
       if (smoothMoveMarker == null) {
            smoothMoveMarker = new SmoothMoveMarker(aMap);
            smoothMoveMarker.setDescriptor(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_pinche_car_pos)));
           smoothMoveMarker.setPosition(latLng);
            smoothMoveMarker.setRotate(bearing);
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(latitude, longitude));
            markerOption.draggable(false);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_pinche_car_pos)));
            // 将Marker设置为贴地显示，可以双指下拉地图查看效果
            markerOption.setFlat(true);//设置marker平贴地图效果
            myFirstMarker = aMap.addMarker(markerOption);
        }else {
            // Later fixes: drop the plain marker and animate from the previous fix to this one.
            if(null!=myFirstMarker)
            myFirstMarker.remove();
           List<LatLng> list = new ArrayList<>();
           list.add(driverLast);
           list.add(latLng);
           smoothMoveMarker.setPosition(driverLast);
           smoothMoveMarker.setPoints(list);
           // The move lasts 5 seconds, the same length as the poll interval, so each move ends
           // about when the next fix arrives.
           smoothMoveMarker.setTotalDuration(5);
           smoothMoveMarker.setRotate(bearing);
           smoothMoveMarker.startSmoothMove();

           Marker marker = smoothMoveMarker.getMarker();
           if (null!=marker) {
               marker.setDraggable(false);
               marker.setInfoWindowEnable(true);
               marker.setClickable(false);
               // With a centred anchor the car icon turns around its middle when setRotate changes
               // the bearing.
               marker.setAnchor(0.5f, 0.5f);//设置锚点为图片中心
           }

        }
        // Saved after both branches so the next call animates from this point.
        driverLast = latLng;
    }

    @Override
    public void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏放大缩小按钮

        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);

        // Pinch zoom keeps the map centre fixed, so the framing set by zoomMap is not shifted by
        // zoom gestures.
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        // This adapter draws the title and snippet that showPath puts on the car marker.
        aMap.setInfoWindowAdapter(new LeftWindowAdapter(context));

        // Draws the own-position marker once the map has loaded, using the location known at that
        // time.
        aMap.setOnMapLoadedListener(
                () -> FlowPresenter.this.receiveLoc(myLoc));

        aMap.setOnMapTouchListener(event -> {
            // Only drag moves turn off automatic framing; taps without movement keep it on.
            if (event.getAction() == MotionEvent.ACTION_MOVE){
                mapInCenter = false;
            }
        });

        // Initial camera is the user's own position at zoom level 16, before any order data is
        // framed.
        zoomMap(ZOOM_MY_LOC, null);

    }

    @Override
    public void locRefresh() {
        // With no known own position nothing changes and automatic framing stays as it was.
        if (myLoc == null) {
            return;
        }
        // Turns automatic framing back on after a drag, then frames the map for the current
        // status.
        mapInCenter = true;
        zoomMapByOrderStatus();
    }

    @Override
    public void shareTravel() {
        String pw = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
        String token = XApp.getMyPreferences().getString("sp_token", "");
        // Copies the current order's driver, vehicle and trip fields into the record passed to
        // MainDialog below.
        SecOrderInfo secOrderInfo = new SecOrderInfo();
        secOrderInfo.driverId = pincheOrder.driverId;
        secOrderInfo.driverName = pincheOrder.driverNickName;
        secOrderInfo.star = pincheOrder.driverStar;
        secOrderInfo.brand = pincheOrder.brand;
        secOrderInfo.model = pincheOrder.model;
        secOrderInfo.vehicleColor = pincheOrder.vehicleColor;
        secOrderInfo.vehicleNo = pincheOrder.vehicleNo;
        secOrderInfo.portraitPath = pincheOrder.driverPhoto;
        secOrderInfo.photo = pincheOrder.carPhoto;
        secOrderInfo.driverPhone = pincheOrder.driverPhone;
        // bookTime is held in milliseconds after polling, so it is turned back into seconds here.
        secOrderInfo.appointTime = pincheOrder.bookTime / 1000;
        secOrderInfo.appointAddress = pincheOrder.getStartAddr();
        secOrderInfo.endAddress = pincheOrder.getEndAddr();

        secOrderInfo.orderNo = pincheOrder.orderNo;
        secOrderInfo.serviceType = pincheOrder.serviceType;
        secOrderInfo.status = pincheOrder.status;
        secOrderInfo.orderId = pincheOrder.orderId;

         // Current location comes from EmUtil.getLastLoc, not from myLoc, and the order id is
         // passed as an int.
         new MainDialog(context, EmUtil.getPasId(), Config.APP_KEY,pw
                ,token,(int)pincheOrder.orderId,secOrderInfo, XApp.getMyPreferences().getString("passenger_phone",""),
                EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                Config.QQ_APP_ID, Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name",""),
                 Config.HOST,
                Config.H5_HOST);

        LineShareDialog lineShareDialog = new LineShareDialog(context);
        lineShareDialog.show();



    }

    @Override
    public void onStart() {
        // From here until onStop, receiveLoc and onOrderStatusChange are driven by these two
        // receivers.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        // Polling runs between onResume and onPause, or to onStop when a push restarted it in
        // between. Observers stay registered from onStart to onStop.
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
        // Starts polling at once for the order this presenter was built with or last received.
        queryOrderInTime(pincheOrder.orderId);
    }

    @Override
    public void onDestroy() {
        // Matches the registration in the constructor.
        mSensorHelper.unRegisterSensorListener();
    }

    @Override
    public void addStartAndEndMarker() {
        // Markers are added only on the first call, so later changes to the order's coordinates do
        // not move them.
        if (startMarker != null && endMarker != null) {
            return;
        }
        LatLng ori = new LatLng(pincheOrder.getStartLat(), pincheOrder.getStartLng());
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(ori);
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_pinche_map_qi)));
        // 将Marker设置为贴地显示，可以双指下拉地图查看效果
        markerOption.setFlat(true);//设置marker平贴地图效果
        startMarker = aMap.addMarker(markerOption);

        // The same options object is reused for the end point, with its position and icon
        // replaced.
        markerOption.position(new LatLng(pincheOrder.getEndLat(), pincheOrder.getEndLng()));
        markerOption.draggable(false);
        markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_pinche_map_end)));
        // 将Marker设置为贴地显示，可以双指下拉地图查看效果
        markerOption.setFlat(true);//设置marker平贴地图效果
        endMarker = aMap.addMarker(markerOption);
    }

    @Override
    public void showPath(DriveRouteResult result) {

        // Only the first path of the result is drawn.
        DrivingRouteOverlay drivingRouteOverlayTmp = new DrivingRouteOverlay(
                context,
                aMap,
                result.getPaths().get(0),
                result.getStartPos(),
                result.getTargetPos(),
                null);
        drivingRouteOverlayTmp.setIsColorfulline(false);
        drivingRouteOverlayTmp.setNodeIconVisibility(false);//设置节点marker是否显示
        drivingRouteOverlayTmp.addToMap();

        // The new overlay is added before the old one is removed, so the map always shows a route
        // between the two steps.
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
        }
        drivingRouteOverlay = drivingRouteOverlayTmp;


        // Totals the step distances in metres and durations in seconds over the first path.
        float dis = 0;
        float dur = 0;
        List<DriveStep> steps = result.getPaths().get(0).getSteps();
        for (DriveStep step : steps) {
            dis += step.getDistance();
            dur += step.getDuration();
        }

        // Example: dur 4500 s gives 75 min, so dur_h is 1 and dur_m is 15; dis 2340 m gives dis_km
        // 2.
        float dur_m = dur / 60f;
        int dur_h = (int) (dur_m / 60f);
        dur_m = dur_m % 60f;
        int dis_km = (int) (dis / 1000f);

        // From 1 km up the distance is shown in km with one decimal, e.g. 2340 m shows as 2.3.
        if (dis_km >= 1) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            leftDis = "距离" + "<font color='red'><b><tt>" + decimalFormat.format(dis / 1000.0) + "</tt></b></font>" + "千米";
        } else {
            // Under 1 km the float metre value is printed as it is, e.g. 850.0.
            leftDis = "距离" + "<font color='red'><b><tt>" + dis + "</tt></b></font>" + "米";
        }
        // Minutes are truncated, so 59.9 minutes shows as 59 and the hour part appears only from
        // 60 minutes.
        if (dur_h > 0) {
            leftTime = "预计" + "<font color='red'><b><tt>" + dur_h + "</tt></b></font>" + "时" +
                    "<font color='red'><b><tt>" + (int) dur_m + "</tt></b></font>" + "分到达";
        } else {
            leftTime = "预计" + "<font color='red'><b><tt>" + (int) dur_m + "</tt></b></font>" + "分到达";
        }

        // The texts are shown only on the car marker; without it they are computed and kept but
        // not shown.
        if (smoothMoveMarker != null && smoothMoveMarker.getMarker() != null) {
            smoothMoveMarker.getMarker().setSnippet(leftDis);//设置当前选中时的内容
            smoothMoveMarker.getMarker().setTitle(leftTime);//设置当前选中时的标题
            smoothMoveMarker.getMarker().showInfoWindow();

        }

    }

    @Override
    public void zoomMap(int zoomType, LatLng driverLoc) {
        // Reads myLoc without a null check, so a known own position is required for every zoom
        // type.
        LatLng myLatlng = new LatLng(myLoc.latitude, myLoc.longitude);
        LatLng startLatLng = new LatLng(pincheOrder.getStartLat(), pincheOrder.getStartLng());
        LatLng endLatLng = new LatLng(pincheOrder.getEndLat(), pincheOrder.getEndLng());

        List<LatLng> boundList = new ArrayList<>();

        if (zoomType == ZOOM_MY_LOC) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatlng, 16));
        } else if (zoomType == ZOOM_START) {
            boundList.add(startLatLng);
            if (driverLoc != null)
                boundList.add(driverLoc);
            // Frames the given point, the driver if known, and the user's position through
            // MapUtil.getBounds, with 50 dp padding left and right, 110 dp on top and 220 dp
            // below.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(MapUtil.getBounds(boundList, myLatlng),
                    DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110),
                    DensityUtil.dp2px(context, 220)));
        } else if (zoomType == ZOOM_END) {
            boundList.add(endLatLng);
            if (driverLoc != null)
                boundList.add(driverLoc);
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(MapUtil.getBounds(boundList, myLatlng),
                    DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110),
                    DensityUtil.dp2px(context, 220)));
        } else if (zoomType == ZOOM_START_END) {
            // Unlike the other two framing modes, this one leaves the user's own position out of
            // the bounds.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(startLatLng);
            builder.include(endLatLng);
            if (driverLoc != null)
                builder.include(driverLoc);
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                    DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 50),
                    DensityUtil.dp2px(context, 110),
                    DensityUtil.dp2px(context, 220)));
        }
    }


    @Override
    public void zoomMapByOrderStatus() {
        // Respects a user drag until locRefresh turns framing back on.
        if (!mapInCenter){
            return;
        }
        // Before a driver is assigned the whole trip is framed; once assigned the driver is added
        // to that frame.
        if (pincheOrder.status == PincheOrder.PINCHE_STATUS_PAY
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_NEW) {
            zoomMap(ZOOM_START_END, null);
        } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_ASSIGN) {
            zoomMap(ZOOM_START_END, driverLast);
        } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_START
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_ARRIVED) {
            // On the way to pickup the frame covers the start point and the driver; driverLast may
            // still be null, leaving only the start and own position.
            zoomMap(ZOOM_START, driverLast);
        } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_RUNNING) {
            // During the ride the frame covers the destination and the driver.
            zoomMap(ZOOM_END, driverLast);
        } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_FINISH
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_SKIP
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_REVIEW
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_CANCEL) {
            zoomMap(ZOOM_START_END, null);
        }
    }

    @Override
    public void routePlanByOrderStatus() {
        // In these states the route is the order's own trip, from its start point to its end
        // point.
        if (pincheOrder.status == PincheOrder.PINCHE_STATUS_PAY
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_NEW
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_ASSIGN
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_FINISH
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_SKIP
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_REVIEW
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_CANCEL) {
            LatLng start = new LatLng(pincheOrder.getStartLat(), pincheOrder.getStartLng());
            LatLng end = new LatLng(pincheOrder.getEndLat(), pincheOrder.getEndLng());
            routePlanByRouteSearch(start, end);
        }
        // 路线规划
       else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_START
                || pincheOrder.status == PincheOrder.PINCHE_STATUS_ARRIVED) {
            // Before pickup the route runs from the driver's last fix to the pickup point; a null
            // driverLast sends no request.
            LatLng start = driverLast;
            LatLng end = new LatLng(pincheOrder.getStartLat(), pincheOrder.getStartLng());
            routePlanByRouteSearch(start, end);
        } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_RUNNING) {
            // During the ride the route runs from the driver's last fix to the destination.
            LatLng start = driverLast;
            LatLng end = new LatLng(pincheOrder.getEndLat(), pincheOrder.getEndLng());
            routePlanByRouteSearch(start, end);
        }
    }

    @Override
    public void receiveLoc(EmLoc emLoc) {
        myLoc = emLoc;
        // While the ride is running the passenger is in the car, so the own-position marker is
        // removed and not redrawn.
        if (pincheOrder != null && pincheOrder.status == PincheOrder.PINCHE_STATUS_RUNNING) {
            if (posMarker != null) {
                posMarker.remove();
                posMarker = null;
            }
            return;
        }
        // The marker is created on the first fix and only moved on later ones.
        if (posMarker == null) {
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.position(new LatLng(emLoc.latitude, emLoc.longitude));
            markerOption.draggable(false);
            markerOption.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(context.getResources(),
                            R.mipmap.ic_quanora_loc)));
            // 将Marker设置为贴地显示，可以双指下拉地图查看效果
            markerOption.setFlat(true);//设置marker平贴地图效果
            posMarker = aMap.addMarker(markerOption);
        } else {
            posMarker.setPosition(new LatLng(emLoc.latitude, emLoc.longitude));
        }
        posMarker.setAnchor(0.5f, 0.5f);
        // Hands the current marker to the sensor helper each time, so it always holds the newest
        // marker instance.
        mSensorHelper.setMarker(posMarker);
    }

    /**
     * Left empty; the driver's position is taken from polling in getDriverLoc instead.
     */
    @Override
    @Deprecated
    public void onDriverLocChange(long orderId, double latitude, double longitude, float bearing, String serviceType) {

    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {
        // Pushes for other orders are ignored; a matching push restarts polling, so the new status
        // is fetched at once.
        if (orderId == pincheOrder.orderId) {
            queryOrderInTime(orderId);
        }
    }
}

/*
 * Runs the private-car ordering screen: a map with one bottom panel at a time, chosen from the
 * order's state. With no order, each camera stop on the place panel turns the map centre into the
 * pickup, looks up its address and loads nearby cars. Picking a destination builds a fresh create
 * panel and plans the route, and the route's distance and time then price the chosen car model.
 * With an order, the presenter polls it while the screen is resumed, and each reply goes through
 * showOrder, which re-runs initFragment to pick the sending or running panel and opens any pay
 * dialog. Push status changes arrive through MessageReceiver and passenger positions through
 * LocReceiver, both only between onStart and onStop.
 */
package com.quanora.zhuanche.mvp;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.overlay.DrivingRouteOverlay;
import com.garvoza.service.main.util.SensorEventHelper;
import com.google.gson.Gson;
import com.garvoza.baoche.adapter.LeftWindowAdapter;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.NearDriver;
import com.quanora.zhuanche.entity.TaxiPlace;
import com.quanora.zhuanche.entity.ZcBusiness;
import com.quanora.zhuanche.entity.ZhuancheOrder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The private-car screen: the map with the place, create, sending and running panels. Extras:
 * "zhuancheOrder" (JSON of an order, at least its id) and "fromNotify". Without an order it offers
 * the passenger's unfinished one, if any. Its bridge to the panels is ZhuancheBridge.
 */
@Route(path = "/zhuanche/ZhuancheActivity")
public class ZhuancheActivity extends PayBaseActivity implements ZhuancheContract.View,
        OrderChangeObserver, LocObserver {

    /**
     * Built in initViews; it reports back through this class's ZhuancheContract.View methods.
     */
    ZhuanchePresenter presenter;
    CusToolbar toolbar;
    MapView mapView;
    AMap aMap;

    FrameLayout fragmentFrame;

    /**
     * The panel now in bottom_control_fragment. Only switchFragment sets it, and most map and
     * presenter callbacks branch on its type.
     */
    Fragment currentFragment;
    /**
     * The place, sending and running panels are made once, in initFragment. The create panel is
     * made again for each destination picked in onActivityResult.
     */
    PlaceFragment placeFragment;
    CreateFragment createFragment;
    SendIngFragment sendIngFragment;
    RunningFragment runningFragment;
    /**
     * Made in initView, before initFragment hands it to each panel.
     */
    ZhuancheBridge bridge;

    /**
     * The order on screen. It is null on the place and create panels. It is set from the intent
     * extra, showOrder or createOrderSuc, and cleared by orderNotExist and onCancelOrderSuc.
     */
    ZhuancheOrder zhuancheOrder;

    /**
     * The passenger's position: first EmUtil.getLastLoc, then each update given to receiveLoc.
     */
    EmLoc location;

    /**
     * The pickup follows the map centre (CameraListener) or a searched place (request 0). The
     * destination comes only from request 1.
     */
    TaxiPlace startPlace, endPlace;

    /**
     * The coupon picked for the order being created (0: none), and what it takes off.
     */
    long couponId;
    /**
     * couponDiscount is a multiplier, such as 0.85 for a 15 % discount. couponFee is an amount
     * off. After a coupon is picked, at most one of them is non-zero.
     */
    double couponDiscount;
    double couponFee;
    String couponName;

    /**
     * The car model waiting for its price (businessId, companyId, modelId), and the planned
     * route's distance (metres) and driving time (seconds); null until the route is known.
     */
    Long[] priceQuery;
    Double routeDistance;
    Long routeTime;

    /**
     * startMarker and endMarker mark the trip's two ends. centerMarker is the pickup pin fixed at
     * the screen centre on the place panel. myFirstMarker holds the driver's first position until
     * the animated marker takes over. posMarker is the passenger.
     */
    private Marker startMarker, endMarker, centerMarker, myFirstMarker, posMarker;
    /**
     * Nearby cars; showNearDriver replaces the whole list on each call.
     */
    private List<Marker> driverMarkers = new ArrayList<>();
    /**
     * The driver's car. It is animated between consecutive positions, and its info window shows
     * leftDis and leftTime.
     */
    private SmoothMoveMarker smoothMoveMarker;
    private DrivingRouteOverlay drivingRouteOverlay;
    /**
     * The driver's previous position. It is the start of each animated step and of each
     * remaining-route plan, and it is kept inside the fitted camera bounds.
     */
    private LatLng lastLatlng;
    /**
     * HTML-marked text set as the driver marker's snippet and title by showLeft.
     */
    private String leftDis, leftTime;

    /**
     * addCenterMarker waits for this, because it reads the map projection to find the screen
     * centre.
     */
    private boolean mapLoadOk = false;
    /**
     * Only when the screen was opened from a notification does a finished order go straight to
     * evaluation; toEvaluate clears it.
     */
    private boolean fromNotify = false;

    /**
     * Cleared by a drag of the map; camera fitting waits until locRefresh sets it again.
     */
    boolean mapInCenter = true;

    /**
     * Set when a picked pickup moves the camera, so that move does not geocode over the pick.
     */
    boolean fromSelect = false;

    /**
     * Registered in initViews and released in onDestroy; receiveLoc hands it the passenger marker.
     */
    private SensorEventHelper mSensorHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_zhuanche_layout;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The screen stays on while this screen is shown, so the driver's progress stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        presenter = new ZhuanchePresenter(this, this);
        fromNotify = getIntent().getBooleanExtra("fromNotify", false);
        location = EmUtil.getLastLoc();

        String orderDetail = getIntent().getStringExtra("zhuancheOrder");
        if (StringUtils.isNotBlank(orderDetail)) {
            zhuancheOrder = new Gson().fromJson(orderDetail, ZhuancheOrder.class);
            // The notification for this order is dismissed; its id is the order id cast to int.
            NotificationManager manager = (NotificationManager) XApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel((int) zhuancheOrder.orderId);
            }
        }

        // Both places start empty and are filled in field by field later.
        startPlace = new TaxiPlace();
        endPlace = new TaxiPlace();

        initView();
        // The MapView gets onCreate before getMap. initFragment needs aMap, because it may draw
        // the trip markers.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();

        // Must follow the order parse: initFragment chooses the panel from zhuancheOrder, and
        // initMap attaches the camera listener only when there is none.
        initFragment();
        initMap();

        mSensorHelper = new SensorEventHelper(this);
        mSensorHelper.registerSensorListener();

        if (zhuancheOrder == null) {
            // The company serving this place, then its business lines (showZcBusType).
            presenter.queryCompany(location.latitude, location.longitude, location.adCode, location.cityCode);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Status pushes and location updates are taken only while started; onStop removes both
        // observers.
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Polling runs only while resumed, and onPause stops it. A screen coming back to the front
        // refreshes its order at once.
        if (zhuancheOrder != null) {
            presenter.queryOrderInTime(zhuancheOrder.orderId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        presenter.cancelQueryInTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map, the orientation sensor and the presenter's work, in that order.
        mapView.onDestroy();
        mSensorHelper.unRegisterSensorListener();
        presenter.onDestory();
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void initView() {
        mapView = findViewById(R.id.map_view);
        fragmentFrame = findViewById(R.id.bottom_control_fragment);
        bridge = new ZhuancheBridge(this);
        // The trip is fitted above the panel, so a panel of another height refits it.
        fragmentFrame.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (bottom - top != oldBottom - oldTop && mapInCenter && !(currentFragment instanceof PlaceFragment)) {
                bridge.locRefresh();
            }
        });
    }

    /**
     * Chooses the panel from zhuancheOrder: the place panel when there is none, the sending panel
     * below STATUS_TAKE, and the running panel otherwise. showOrder calls this again for every
     * poll reply, so repeats are harmless: switchFragment does nothing for the panel already
     * shown.
     */
    @Override
    public void initFragment() {
        if (placeFragment == null) {
            placeFragment = new PlaceFragment();
            placeFragment.setBridge(bridge);
        }
        if (sendIngFragment == null) {
            sendIngFragment = new SendIngFragment();
            sendIngFragment.setBridge(bridge);
        }
        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(bridge);
        }

        if (zhuancheOrder == null) {
            switchFragment(placeFragment).commit();
            // Asks whether the passenger still has an unfinished order, which the presenter can
            // then offer.
            presenter.getRunningOrder();
            return;
        }
        runningFragment.setZhuancheOrder(zhuancheOrder);
        // Nearby cars mean nothing once an order exists, so their markers go.
        for (Marker marker : driverMarkers) {
            marker.remove();
        }
        driverMarkers.clear();
        LatLng start = new LatLng(zhuancheOrder.getStartLat(), zhuancheOrder.getStartLng());
        LatLng end = new LatLng(zhuancheOrder.getEndLat(), zhuancheOrder.getEndLng());
        addStartAndEndZoomLoc(start, end);
        if (zhuancheOrder.status < ZhuancheOrder.STATUS_TAKE) {
            // The pickup-to-destination route is planned only on first entering the sending panel,
            // not on every poll.
            if (currentFragment != sendIngFragment) {
                presenter.routePlanByRouteSearch(start, end);
            }
            // commitAllowingStateLoss lets a poll reply that arrives after the state was saved
            // still switch panels without throwing.
            switchFragment(sendIngFragment).commitAllowingStateLoss();
            return;
        }
        switchFragment(runningFragment).commitAllowingStateLoss();
        // A finished order goes to evaluation only when opened from a notification. A cancelled
        // one shows the end dialog.
        if (fromNotify && zhuancheOrder.status == ZhuancheOrder.STATUS_FINISH_ORDER) {
            toEvaluate();
        } else if (zhuancheOrder.status == ZhuancheOrder.STATUS_CANCEL) {
            onCancelOrderSuc();
        }
    }

    /**
     * Runs on every panel switch. It sets the title and the back action for the new panel, and
     * onBackPressed reuses that back action.
     */
    @Override
    public void initToolbar() {
        toolbar = findViewById(R.id.cus_toolbar);
        if (currentFragment instanceof PlaceFragment) {
            toolbar.setLeftBack(v -> finish());
            toolbar.setTitle("城内打车");
            addCenterMarker();
        } else if (currentFragment instanceof CreateFragment) {
            toolbar.setTitle("城内打车");
            // Back from the create panel removes the trip markers and route and returns to the
            // place panel. It also clears the destination text and puts the centre pin back.
            toolbar.setLeftBack(v -> {
                if (startMarker != null) {
                    startMarker.remove();
                }
                if (endMarker != null) {
                    endMarker.remove();
                }
                if (drivingRouteOverlay != null) {
                    drivingRouteOverlay.removeFromMap();
                }
                switchFragment(placeFragment).commit();
                placeFragment.setEndAddress("");
                addCenterMarker();
            });
        } else if (currentFragment instanceof SendIngFragment) {
            toolbar.setLeftBack(v -> finish());
            toolbar.setTitle("等待接单");
        } else if (currentFragment instanceof RunningFragment) {
            toolbar.setLeftBack(v -> finish());
            // On the running panel the title follows the order status; at the destination it says
            // whether the order is paid.
            int status = zhuancheOrder.status;
            if (status == ZhuancheOrder.STATUS_TAKE) {
                toolbar.setTitle("已接单");
            } else if (status == ZhuancheOrder.STATUS_GO_TO_BOOK_PLACE) {
                toolbar.setTitle("前往预约地");
            } else if (status == ZhuancheOrder.STATUS_ARRIVAL_BOOK_PLACE) {
                toolbar.setTitle("到达预约地");
            } else if (status == ZhuancheOrder.STATUS_GO_TO_DESTINATION) {
                toolbar.setTitle("前往目的地");
            } else if (status == ZhuancheOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {
                toolbar.setTitle(zhuancheOrder.paid ? "已支付" : "待支付");
            } else if (status == ZhuancheOrder.STATUS_FINISH_ORDER) {
                toolbar.setTitle("未评价");
            } else {
                toolbar.setTitle("已完成");
            }
        }
    }

    @Override
    public void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        // Pinch zoom keeps the map centre fixed, so the pickup under the centre pin does not move
        // while zooming.
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.setInfoWindowAdapter(new LeftWindowAdapter(this));

        aMap.setOnMapLoadedListener(() -> {
            // Once the map is ready, the passenger marker and centre pin are drawn and the camera
            // zooms to level 16 on the passenger. On the place panel, the end of that camera move
            // also sets the pickup through CameraListener.
            mapLoadOk = true;
            receiveLoc(location);
            addCenterMarker();
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.latitude, location.longitude), 16));
        });
        aMap.setOnMapTouchListener(motionEvent -> {
            // Any drag stops automatic camera fitting until the flag is set again.
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                mapInCenter = false;
            }
        });
        if (zhuancheOrder == null) {
            // Only a screen opened without an order follows the camera to set the pickup.
            aMap.setOnCameraChangeListener(new CameraListener());
        }
    }

    /**
     * On the place panel the map centre is the pickup: its address and the cars near it.
     */
    class CameraListener implements AMap.OnCameraChangeListener {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
        }

        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            // Camera moves on other panels, such as fitting a trip, must not change the pickup.
            if (!(currentFragment instanceof PlaceFragment)) {
                return;
            }
            // This swallows exactly one camera stop: the one caused by moving to a searched
            // pickup, whose address is already known.
            if (fromSelect) {
                fromSelect = false;
                return;
            }
            // Each stop of the camera makes its target the pickup. A reverse geocode fills the
            // address (getGeoAddress), and the cars near it are loaded.
            startPlace.lat = cameraPosition.target.latitude;
            startPlace.lng = cameraPosition.target.longitude;
            presenter.getAddressByLatlng(new LatLng(startPlace.lat, startPlace.lng));
            presenter.queryNearDriver(startPlace.lat, startPlace.lng);
        }
    }

    /**
     * address: without province, city, district and township; detailAddr: the full one.
     */
    @Override
    public void getGeoAddress(String address, String detailAddr) {
        // A geocode reply that arrives after leaving the place panel is dropped, so it cannot
        // overwrite a trip being created.
        if (currentFragment instanceof PlaceFragment) {
            startPlace.address = address;
            startPlace.detailAddr = detailAddr;
            placeFragment.setStartAddress(address);
        }
    }

    @Override
    public void addCenterMarker() {
        // Called from several places, so it checks here that the map is loaded, a location is
        // known and the place panel is shown.
        if (!mapLoadOk || location == null || !(currentFragment instanceof PlaceFragment)) {
            return;
        }
        // The trip markers go with the old pin, because the centre pin is shown only while no trip
        // is drawn.
        if (centerMarker != null) {
            centerMarker.remove();
        }
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        View centerMarkerView = LayoutInflater.from(this).inflate(R.layout.taxi_center_marker, null);
        // The camera target converted to screen pixels. setPositionByPixels pins the marker to
        // that screen point, so the pin stays centred while the map moves under it.
        Point screenPosition = aMap.getProjection().toScreenLocation(aMap.getCameraPosition().target);
        centerMarker = aMap.addMarker(new MarkerOptions()
                .title("")
                .anchor(0.5f, 1f)
                .zIndex(1001f)
                .icon(BitmapDescriptorFactory.fromView(centerMarkerView)));
        centerMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    @Override
    public void addStartAndEndZoomLoc(LatLng start, LatLng end) {
        // Old trip markers and the centre pin are removed first, so repeated calls, one per poll,
        // never stack markers.
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }
        if (centerMarker != null) {
            centerMarker.remove();
        }
        startMarker = aMap.addMarker(new MarkerOptions().position(start).draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_taxi_map_qi))));
        endMarker = aMap.addMarker(new MarkerOptions().position(end).draggable(false)
                .icon(BitmapDescriptorFactory.fromBitmap(
                        BitmapFactory.decodeResource(getResources(), R.mipmap.ic_taxi_map_zhong))));

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // On the way to the destination the pickup is left out of the view.
        if (zhuancheOrder == null || zhuancheOrder.status != ZhuancheOrder.STATUS_GO_TO_DESTINATION) {
            builder.include(start);
        }
        builder.include(end);
        // The passenger's position and the driver's last position are added to the bounds, so
        // everyone involved stays in view.
        if (location != null) {
            builder.include(new LatLng(location.latitude, location.longitude));
        }
        if (lastLatlng != null) {
            builder.include(lastLatlng);
        }
        // Padding is 50 dp on the left and right and 110 dp at the top. The bottom padding is the
        // panel's height plus 20 dp, so the trip sits above the panel.
        if (mapInCenter) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                    DensityUtil.dp2px(this, 50), DensityUtil.dp2px(this, 50),
                    DensityUtil.dp2px(this, 110), fragmentFrame.getHeight() + DensityUtil.dp2px(this, 20)));
        }
    }

    @Override
    public void showNearDriver(List<NearDriver> nearDriverList) {
        // When the number of cars changes, the centre pin is redrawn after the car markers.
        boolean loadLater = nearDriverList.size() != driverMarkers.size();
        for (Marker marker : driverMarkers) {
            marker.remove();
        }
        driverMarkers.clear();
        for (NearDriver nearDriver : nearDriverList) {
            // The rotation is 360 minus the car's bearing plus the camera's bearing. A car heading
            // 90° under a camera bearing of 0° gets 270.
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(nearDriver.lat, nearDriver.lng))
                    .draggable(false)
                    .rotateAngle(360 - nearDriver.bearing + aMap.getCameraPosition().bearing)
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(getResources(), R.mipmap.ic_zhuanche_car_pos)));
            // Flat markers lie on the map and turn with it.
            markerOptions.setFlat(true);
            driverMarkers.add(aMap.addMarker(markerOptions));
        }
        if (loadLater) {
            addCenterMarker();
        }
    }

    /**
     * The company's business lines become the place panel's tabs.
     */
    @Override
    public void showZcBusType(List<ZcBusiness> list) {
        placeFragment.setZcBusinessList(list);
    }

    @Override
    public void showPath(DriveRouteResult driveRouteResult) {
        // Only the first path found is drawn. The new overlay is added before the old one is
        // removed.
        DrivePath path = driveRouteResult.getPaths().get(0);
        DrivingRouteOverlay overlay = new DrivingRouteOverlay(this, aMap, path,
                driveRouteResult.getStartPos(), driveRouteResult.getTargetPos(), null);
        overlay.setIsColorfulline(false);
        overlay.setNodeIconVisibility(false);
        overlay.addToMap();
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
        }
        drivingRouteOverlay = overlay;

        float len = 0;
        float time = 0;
        // Step distances are summed in metres and durations in seconds. Steps of 1200 m / 180 s
        // and 800 m / 120 s give 2000 m and 300 s.
        for (DriveStep step : path.getSteps()) {
            len += step.getDistance();
            time += step.getDuration();
        }
        // Only on the create panel does the route feed the price. On the other panels it only
        // updates the remaining distance and time.
        if (currentFragment instanceof CreateFragment) {
            // The trip to price.
            routeDistance = (double) len;
            routeTime = (long) time;
            queryPriceIfRouted();
        }
        showLeft((int) len, (int) time);
    }

    /**
     * Prices the car model waiting for it once the route is known.
     */
    void queryPriceIfRouted() {
        // A price needs both a waiting car model and a known route. Both are reset to null when a
        // new destination is picked, so an old trip's values are not reused. The arguments go in
        // the order business, company, distance, model, time.
        if (priceQuery != null && routeDistance != null) {
            presenter.queryPrice(priceQuery[0], priceQuery[1], routeDistance, priceQuery[2], routeTime);
        }
    }

    /**
     * This screen plans its routes with RouteSearch (showPath(DriveRouteResult)); a navigation
     * path only brings its distance and time, through showLeft.
     */
    @Override
    public void showPath(int[] ids, AMapNaviPath naviPath) {
    }

    /**
     * The distance (metres) and time (seconds) left, shown on the driver's marker.
     */
    @Override
    public void showLeft(int metres, int seconds) {
        // 1000 m or more is shown in kilometres with one decimal: 2340 m shows 2.3. Below that it
        // shows whole metres.
        if (metres >= 1000) {
            leftDis = "距离<font color='red'><b><tt>" + new DecimalFormat("#0.0").format(metres / 1000.0)
                    + "</tt></b></font>千米";
        } else {
            leftDis = "距离<font color='red'><b><tt>" + metres + "</tt></b></font>米";
        }
        // Seconds are truncated to whole minutes. 4500 s is 75 minutes, shown as 1 hour 15
        // minutes; 300 s shows 5 minutes.
        int minutes = seconds / 60;
        if (minutes >= 60) {
            leftTime = "预计<font color='red'><b><tt>" + minutes / 60 + "</tt></b></font>时<font color='red'><b><tt>"
                    + minutes % 60 + "</tt></b></font>分到达";
        } else {
            leftTime = "预计<font color='red'><b><tt>" + minutes + "</tt></b></font>分到达";
        }
        // The text goes onto the driver's car only once that marker exists. Before that it is only
        // stored.
        if (smoothMoveMarker != null && smoothMoveMarker.getMarker() != null) {
            smoothMoveMarker.getMarker().setSnippet(leftDis);
            smoothMoveMarker.getMarker().setTitle(leftTime);
            smoothMoveMarker.getMarker().showInfoWindow();
        }
    }

    @Override
    public void showBudgetFee(BudgetBean budgetBean) {
        // A new estimate replaces the panel's fee, so any coupon already picked is applied to it
        // again.
        createFragment.setBudgetBean(budgetBean);
        if (couponId != 0) {
            createFragment.setCoupon(couponDiscount, couponFee, couponName);
        }
    }

    @Override
    public void showOrder(ZhuancheOrder order) {
        // Each poll reply lands here and rebuilds the panel choice and toolbar from the fresh
        // order.
        zhuancheOrder = order;
        initFragment();
        // A cancelled order (45) is dropped by initFragment, which leaves the toolbar no order.
        if (zhuancheOrder != null) {
            initToolbar();
        }
        // An unpaid order at the destination gets a pay dialog that cannot be closed. A new order
        // that needs prepayment and is still unpaid gets a prepay dialog that can.
        if (order.status == ZhuancheOrder.STATUS_ARRIVAL_DESTINATION_ORDER && !order.paid) {
            showPayDialog(false);
        } else if (order.status == ZhuancheOrder.STATUS_NEW && order.prepayment && !order.paid) {
            showPrePay(order);
        }
    }

    @Override
    public void createOrderSuc(ZhuancheOrder order) {
        // The order must be stored before the switch, so the sending panel's toolbar and later
        // polls have it.
        zhuancheOrder = order;
        switchFragment(sendIngFragment).commit();
    }

    /**
     * The fare, once the car has arrived; cancel: whether the passenger may put it off.
     */
    @Override
    public void showPayDialog(boolean cancel) {
        // With no fee details yet, the dialog shows 0.
        double fee = zhuancheOrder.orderFee == null ? 0 : zhuancheOrder.orderFee.totalFee;
        showPayDialog(fee, false, cancel);
    }

    /**
     * The estimate, paid before a car is sent.
     */
    @Override
    public void showPrePay(ZhuancheOrder order) {
        double fee = order.orderFee == null ? 0 : order.orderFee.budgetFee;
        showPayDialog(fee, true, true);
    }

    private void showPayDialog(double money, boolean prePay, boolean cancelable) {
        // Polls keep asking for the dialog, so while one is showing, further requests do nothing.
        if (payDialog != null && payDialog.isShowing()) {
            return;
        }
        // The order id is captured when the dialog is built, so the buttons pay for that order
        // even if zhuancheOrder changes later.
        long orderId = zhuancheOrder.orderId;
        payDialog = new Dialog(this, R.style.PayBottomDialog);
        LinearLayout payLin = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pay_bottom_dialog, null);
        View wxPay = payLin.findViewById(R.id.wechat_pay_tv);
        View aliPay = payLin.findViewById(R.id.alipay_pay_tv);
        View yuePay = payLin.findViewById(R.id.yue_pay_tv);
        SharedPreferences prefs = XApp.getMyPreferences();
        // Each pay channel is hidden only when its stored preference is false; missing preferences
        // leave it shown.
        wxPay.setVisibility(prefs.getBoolean("SP_PAY_WX", true) ? View.VISIBLE : View.GONE);
        aliPay.setVisibility(prefs.getBoolean("SP_PAY_ZFB", true) ? View.VISIBLE : View.GONE);
        yuePay.setVisibility(prefs.getBoolean("SP_PAY_BALANCE", true) ? View.VISIBLE : View.GONE);
        wxPay.setOnClickListener(v -> presenter.payOrder(orderId, "CHANNEL_APP_WECHAT", prePay));
        aliPay.setOnClickListener(v -> presenter.payOrder(orderId, "CHANNEL_APP_ALI", prePay));
        // Each button asks the presenter to pay with its channel name; prePay tells the presenter
        // which fee is being paid.
        yuePay.setOnClickListener(v -> presenter.payOrder(orderId, "PAY_PASSENGER_BALANCE", prePay));
        View cancelButton = payLin.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(v -> payDialog.dismiss());
        ((TextView) payLin.findViewById(R.id.money)).setText("¥" + money);
        payDialog.setContentView(payLin);
        // cancelable also decides whether the back key closes the dialog. The fare at the
        // destination cannot be put off this way.
        payDialog.setCancelable(cancelable);
        Window window = payDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // A full-width sheet at the bottom of the screen.
        window.setLayout(getResources().getDisplayMetrics().widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
        payDialog.show();
    }

    @Override
    public void paySuc() {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        // A fresh poll brings back the paid order, which updates the title and panel.
        if (zhuancheOrder != null) {
            presenter.queryOrderInTime(zhuancheOrder.orderId);
        }
    }

    /**
     * WeChat's answer (PayBaseActivity.wxPayResult); the pay dialog stays up when it is not paid.
     */
    @Override
    protected void paySuc(long orderId) {
        // A WeChat success takes the same path as any other success.
        paySuc();
    }

    @Override
    protected void payFailed(long orderId) {
        ToastUtil.showMessage(this, "支付失败");
    }

    @Override
    public void showDriveMarker(double lat, double lng, float bearing) {
        // The first position creates the car marker in place. Each later one animates it from the
        // previous position, and the first plain marker is removed.
        LatLng newLatlng = new LatLng(lat, lng);
        if (smoothMoveMarker == null) {
            smoothMoveMarker = new SmoothMoveMarker(aMap);
            smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(getResources(), R.mipmap.ic_zhuanche_car_pos)));
            smoothMoveMarker.setPosition(newLatlng);
            smoothMoveMarker.setRotate(bearing);
        } else {
            if (myFirstMarker != null) {
                myFirstMarker.remove();
                myFirstMarker = null;
            }
            List<LatLng> points = new ArrayList<>();
            // A two-point path from the previous position to the new one.
            points.add(lastLatlng);
            points.add(newLatlng);
            // Each position moves the car from the previous one over 5 seconds.
            smoothMoveMarker.setPosition(lastLatlng);
            smoothMoveMarker.setPoints(points);
            smoothMoveMarker.setTotalDuration(5);
            smoothMoveMarker.setRotate(bearing);
            smoothMoveMarker.startSmoothMove();
            Marker smoothMarker = smoothMoveMarker.getMarker();
            if (smoothMarker != null) {
                smoothMarker.setInfoWindowEnable(true);
                // The anchor is set to the centre, and the info window is enabled so showLeft's
                // text can appear.
                smoothMarker.setAnchor(0.5f, 0.5f);
            }
        }
        // The route left, from the previous position: to the pickup until the car is there,
        // then to the destination.
        if (lastLatlng != null) {
            LatLng target = zhuancheOrder.status <= ZhuancheOrder.STATUS_ARRIVAL_BOOK_PLACE
                    ? new LatLng(zhuancheOrder.getStartLat(), zhuancheOrder.getStartLng())
                    : new LatLng(zhuancheOrder.getEndLat(), zhuancheOrder.getEndLng());
            presenter.routePlanByRouteSearch(lastLatlng, target);
        }
        // Updated last, because both the animation and the remaining-route plan above need the
        // previous position.
        lastLatlng = newLatlng;
    }

    @Override
    public void showDriverLoc(long orderId, double lat, double lng, float angle, String serviceType) {
        // Positions for other orders, or while the order is still being assigned, are ignored.
        if (zhuancheOrder == null || zhuancheOrder.orderId != orderId
                || zhuancheOrder.status == ZhuancheOrder.STATUS_ASSIGN) {
            return;
        }
        // The map work is posted to the UI thread.
        runOnUiThread(() -> {
            // The very first position gets a plain flat marker, which stays until the animated
            // marker's second step.
            if (myFirstMarker == null && smoothMoveMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lat, lng)).draggable(false)
                        .icon(BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(getResources(), R.mipmap.ic_zhuanche_car_pos)));
                markerOptions.setFlat(true);
                myFirstMarker = aMap.addMarker(markerOptions);
            }
            showDriveMarker(lat, lng, angle);
        });
    }

    @Override
    public void orderNotExist() {
        // The order is dropped and polling stops before the dialog, so no later reply brings it
        // back.
        zhuancheOrder = null;
        presenter.cancelQueryInTime();
        showEndDialog("当前订单已完成或取消");
    }

    @Override
    public void onCancelOrderSuc() {
        presenter.cancelQueryInTime();
        zhuancheOrder = null;
        showEndDialog("当前订单已取消");
    }

    /**
     * Opened for this order: the screen closes; otherwise it goes back to the place panel.
     */
    private void showEndDialog(String message) {
        // The choice reads the original intent extra, because zhuancheOrder is already null by the
        // time the button is pressed.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    if (getIntent().getStringExtra("zhuancheOrder") == null) {
                        switchFragment(placeFragment).commit();
                    } else {
                        finish();
                    }
                })
                .create();
        // Only the button closes it on touch; the back key is not disabled here.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void actFinish() {
        finish();
    }

    /**
     * Hands the order id, driver photo and nickname to the evaluation screen and closes this one.
     */
    private void toEvaluate() {
        Intent intent = new Intent(this, EvaActivity.class);
        intent.putExtra("orderId", zhuancheOrder.orderId);
        intent.putExtra("driverPhoto", zhuancheOrder.getDriverPhoto());
        intent.putExtra("driverName", zhuancheOrder.driverNickName);
        startActivity(intent);
        fromNotify = false;
        finish();
    }

    /**
     * The transaction is returned uncommitted; back on the place panel the nearby cars and the
     * route are cleared.
     */
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        // Returns the transaction uncommitted, and the caller chooses commit or
        // commitAllowingStateLoss. For the panel already shown it returns an empty transaction and
        // leaves the toolbar as it is.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment == targetFragment) {
            return transaction;
        }
        // A panel shown for the first time is added under its class name, hiding the previous one.
        // A panel already added is only shown, and the current one hidden.
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.bottom_control_fragment, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction.hide(currentFragment).show(targetFragment);
        }
        currentFragment = targetFragment;
        // Passing an empty list to showNearDriver removes the car markers. The route overlay is
        // removed from the map as well.
        if (currentFragment instanceof PlaceFragment) {
            showNearDriver(new ArrayList<>());
            if (drivingRouteOverlay != null) {
                drivingRouteOverlay.removeFromMap();
            }
        }
        // The toolbar depends on currentFragment, so it is set only after the switch.
        initToolbar();
        return transaction;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Request 0 is a searched pickup, 1 a destination, 1011 a coupon, 1013 a phone-book
        // contact, and 1014 closes the screen.
        if (requestCode == 0) {
            PoiItem poiItem = data.getParcelableExtra("poiItem");
            setPlace(startPlace, poiItem);
            placeFragment.setStartAddress(startPlace.address);
            // The flag must be set before the camera moves, so CameraListener skips that one stop
            // and keeps the picked address.
            fromSelect = true;
            aMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(startPlace.lat, startPlace.lng)));
        } else if (requestCode == 1) {
            PoiItem poiItem = data.getParcelableExtra("poiItem");
            setPlace(endPlace, poiItem);
            placeFragment.setEndAddress(endPlace.address);
            ZcBusiness business = placeFragment.getZcBusiness();
            // With no business line for the place, the screen stays on the place panel.
            if (business == null) {
                ToastUtil.showMessage(this, "当前城市暂未开通业务");
                return;
            }
            // A new trip starts with no car model, route or coupon. This stops an old price query
            // from running on the new route.
            priceQuery = null;
            routeDistance = null;
            routeTime = null;
            couponId = 0;
            // A new create panel for each trip (its car models, time, passenger and coupon).
            if (createFragment != null && createFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().remove(createFragment).commitAllowingStateLoss();
            }
            createFragment = new CreateFragment();
            createFragment.setBridge(bridge);
            createFragment.setZcBusiness(business);
            // The switch comes before the route plan, so showPath sees the create panel and prices
            // the new route.
            switchFragment(createFragment).commitAllowingStateLoss();
            if (centerMarker != null) {
                centerMarker.remove();
            }
            LatLng start = new LatLng(startPlace.lat, startPlace.lng);
            LatLng end = new LatLng(endPlace.lat, endPlace.lng);
            presenter.routePlanByRouteSearch(start, end);
            addStartAndEndZoomLoc(start, end);
        } else if (requestCode == 1011) {
            // "8.5折": 85 % of the fare; "12元": 12 off.
            String detail = data.getStringExtra("coupon_detail");
            couponId = data.getLongExtra("coupon_id", 0);
            couponName = data.getStringExtra("coupon_text");
            couponDiscount = 0;
            couponFee = 0;
            // A 折 suffix is a discount in tenths: "8.5折" parses to 8.5 / 10 = 0.85. A 元 suffix is
            // an amount off. Anything else leaves both at 0.
            if (detail != null && detail.endsWith("折")) {
                couponDiscount = Double.parseDouble(detail.substring(0, detail.length() - 1)) / 10;
            } else if (detail != null && detail.endsWith("元")) {
                couponFee = Double.parseDouble(detail.substring(0, detail.length() - 1));
            }
            createFragment.setCoupon(couponDiscount, couponFee, couponName);
        } else if (requestCode == 1013) {
            // A null contact is passed on when the entry cannot be read.
            createFragment.setUserPhone(readContact(data.getData()));
        } else if (requestCode == 1014) {
            finish();
        }
    }

    private static void setPlace(TaxiPlace place, PoiItem poiItem) {
        // Both address fields take the place's title.
        place.lat = poiItem.getLatLonPoint().getLatitude();
        place.lng = poiItem.getLatLonPoint().getLongitude();
        place.address = poiItem.getTitle();
        place.detailAddr = poiItem.getTitle();
    }

    /**
     * The name and number of the phone-book entry picked (null if it can't be read).
     */
    private PhoneUtil.UserPhone readContact(Uri uri) {
        if (uri == null) {
            return null;
        }
        // try-with-resources closes the cursor on every return path.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            // A missing cursor or an empty result gives null.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            PhoneUtil.UserPhone userPhone = new PhoneUtil.UserPhone();
            // Columns are read by position in the projection: 0 is the name, 1 is the number.
            userPhone.name = cursor.getString(0);
            // The number as dialled, without spaces or dashes.
            userPhone.phoneNo = cursor.getString(1).replaceAll("[^0-9+]", "");
            return userPhone;
        }
    }

    @Override
    public void onOrderStatusChange(long orderId, int status, String serviceType) {
        // Pushes for any other order are ignored.
        if (zhuancheOrder == null || zhuancheOrder.orderId != orderId) {
            return;
        }
        // The status is stored first, so the polls and the toolbar see it.
        zhuancheOrder.status = status;
        if (status == ZhuancheOrder.STATUS_NEW) {
            return;
        }
        // Checked in this order: any status up to the destination refreshes the order by polling,
        // then cancellation shows the end dialog and a finished order goes to evaluation.
        if (status <= ZhuancheOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {
            presenter.queryOrderInTime(orderId);
        } else if (status == ZhuancheOrder.STATUS_CANCEL) {
            onCancelOrderSuc();
        } else if (status == ZhuancheOrder.STATUS_FINISH_ORDER) {
            toEvaluate();
        }
    }

    /**
     * Left empty; the driver's marker moves only through showDriverLoc.
     */
    @Override
    public void onDriverLocChange(long orderId, double lat, double lng, float bearing, String serviceType) {
    }

    @Override
    public void receiveLoc(EmLoc location) {
        this.location = location;
        // On the way to the destination the passenger rides in the car, so the passenger marker is
        // removed and not redrawn.
        if (zhuancheOrder != null && zhuancheOrder.status == ZhuancheOrder.STATUS_GO_TO_DESTINATION) {
            if (posMarker != null) {
                posMarker.remove();
                posMarker = null;
            }
            return;
        }
        LatLng latLng = new LatLng(location.latitude, location.longitude);
        // The marker is created once and then only moved, with its anchor at the centre of the
        // icon.
        if (posMarker == null) {
            MarkerOptions locMarker = new MarkerOptions().position(latLng).draggable(false)
                    .icon(BitmapDescriptorFactory.fromBitmap(
                            BitmapFactory.decodeResource(getResources(), R.mipmap.ic_quanora_loc)));
            locMarker.setFlat(true);
            posMarker = aMap.addMarker(locMarker);
        } else {
            posMarker.setPosition(latLng);
        }
        posMarker.setAnchor(0.5f, 0.5f);
        // The orientation helper is given the passenger marker each time.
        mSensorHelper.setMarker(posMarker);
    }

    @Override
    public void setLocPos(AMapLocation aMapLocation) {
    }

    @Override
    public void onBackPressed() {
        // The back key does whatever the toolbar's back icon does. On the create panel that
        // returns to the place panel instead of closing the screen.
        toolbar.leftIcon.callOnClick();
    }

    @Override
    public boolean isEnableSwipe() {
        // Swipe-to-close is off, so map drags are not taken as a swipe.
        return false;
    }
}

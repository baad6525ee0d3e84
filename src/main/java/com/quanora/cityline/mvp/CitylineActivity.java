/*
 * Shows one city-line ride order on a map screen. The order arrives as JSON in the launching
 * intent, and a RunningFragment is put in the bottom frame. The map shows the trip's start and end
 * markers, the passenger's position and the driver's moving car. A CitylinePresenter polls the
 * order, plans routes and handles payment, calling back into showOrder, showPath, paySuc and
 * onCancelOrderSuc. Each driver fix from showDriverLoc animates the car from the previous fix and
 * asks for a new route. Observers live between onStart and onStop, polling between onResume and
 * onPause, and a finished order hands off to EvaActivity.
 */
package com.quanora.cityline.mvp;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.projcet.hf.securitycenter.dialog.LineShareDialog;
import cn.projcet.hf.securitycenter.dialog.MainDialog;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.utils.overlay.SmoothMoveMarker;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.entity.WxPayEvent;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.overlay.DrivingRouteOverlay;
import com.google.gson.Gson;
import com.garvoza.service.main.util.SensorEventHelper;
import com.quanora.cityline.R;
import com.garvoza.baoche.adapter.LeftWindowAdapter;
import com.quanora.cityline.entity.BudgetBean;
import com.quanora.cityline.entity.CitylineOrder;
import com.quanora.cityline.entity.ZcBusiness;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Router path under which other modules open this screen.
 */
@Route(path = "/cityline/CitylineActivity")
public class CitylineActivity extends PayBaseActivity implements CitylineContract.View, OrderChangeObserver, LocObserver {

    MapView mapView;
    FrameLayout fragmentFrame;
    AMap aMap;

    /**
     * Lets RunningFragment ask the activity to reframe the map or start cancellation; it is built
     * in initView, so it exists before initFragment hands it to the fragment.
     */
    private ActFragmentBridge bridge;
    CitylinePresenter presenter;

    //fragment
    Fragment currentFragment;
    /**
     * Created once in initFragment and reused by every later showOrder refresh.
     */
    RunningFragment runningFragment;  //行程中fragment

    /**
     * Start and end markers are removed and re-added, not moved, each time addStartAndEndZoomLoc
     * runs.
     */
    private Marker startMarker;
    private Marker endMarker;
    /**
     * Passenger location, seeded from the last known fix and replaced by receiveLoc; it is also
     * part of the camera bounds.
     */
    private EmLoc location;

    CitylineOrder citylineOrder;

    private boolean fromNotify = false; //是否为通知进入
    /**
     * Cleared by any drag on the map and set again by the bridge's locRefresh; while false,
     * addStartAndEndZoomLoc redraws markers but leaves the camera alone.
     */
    private boolean mapInCenter = true; //地图是否显示完全
    boolean fromSelect = false;
    private long couponId = 0L;

    /**
     * Route overlay now on the map; showPath swaps it for the new one each time a route arrives.
     */
    DrivingRouteOverlay drivingRouteOverlay;
    /**
     * Car marker animated between consecutive driver fixes, created on the first fix.
     */
    SmoothMoveMarker smoothMoveMarker;
    /**
     * Passenger marker; removed and nulled while the trip is running.
     */
    Marker posMarker;
    /**
     * Static car marker placed on the first driver fix; removed once the second fix starts smooth
     * movement.
     */
    Marker myFirstMarker;
    /**
     * Previous driver fix: the start of the next animation and the next route plan, and one of the
     * points the camera frames.
     */
    LatLng lastLatlng;

    /**
     * Registered in initViews and unregistered in onDestroy; receiveLoc hands it the passenger
     * marker.
     */
    SensorEventHelper mSensorHelper;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_layout;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {
        // Registration lets wxPayResult receive payment events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fromNotify = getIntent().getBooleanExtra("fromNotify", false);
        location = EmUtil.getLastLoc();
        presenter = new CitylinePresenter(this, this);

        //行程详情
        String cityline = getIntent().getStringExtra("citylineOrder");
        if (StringUtils.isNotBlank(cityline)) {
            // Backslashes and newlines are stripped before parsing, so an escaped extra such as
            // {\"orderId\":5} parses as {"orderId":5}.
            citylineOrder = new Gson().fromJson(cityline.replaceAll("\\\\", "")
                    .replaceAll("\n", ""), CitylineOrder.class);
        }

        //清除通知消息
        NotificationManager manager = (NotificationManager) XApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
        if (null != manager) {
            // The notification id is the order id narrowed to int.
            manager.cancel((int) citylineOrder.orderId);
        }

        // Order matters: views and bridge first, then mapView.onCreate before getMap, and only
        // then initFragment, which draws markers on aMap and builds the toolbar.
        initView();
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initFragment();
        initMap();
        mSensorHelper = new SensorEventHelper(this);
        mSensorHelper.registerSensorListener();
    }

    @Override
    public void initView() {
        mapView = findViewById(R.id.map_view);
        fragmentFrame = findViewById(R.id.bottom_control_fragment);
        bridge = new ActFragmentBridge() {
            @Override
            public void locRefresh() {
                // With no passenger location yet, recentering does nothing. Otherwise auto-framing
                // is turned back on and the start and end are reframed, but only while
                // RunningFragment is shown.
                if (location == null) return;
                mapInCenter = true;
                if (currentFragment instanceof RunningFragment){
                    addStartAndEndZoomLoc(
                            new LatLng(citylineOrder.getStartLat(), citylineOrder.getStartLng()),
                            new LatLng(citylineOrder.getEndLat(), citylineOrder.getEndLng())
                    );
                }
            }

            @Override
            public void cancelOrder() {
                // Request code 1014 is matched in onActivityResult, which closes this screen when
                // cancellation returns RESULT_OK.
                Intent intent = new Intent(CitylineActivity.this, CancelActivity.class);
                intent.putExtra("orderId", citylineOrder.orderId);
                intent.putExtra("orderType", "cityline");
                startActivityForResult(intent, 1014);
            }
        };
    }

    @Override
    public void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);
        aMap.setInfoWindowAdapter(new LeftWindowAdapter(this));

        // Once tiles are loaded, the passenger marker is placed from the stored location and the
        // camera zooms to it at level 16.
        aMap.setOnMapLoadedListener(() -> {
            receiveLoc(location);
            aMap.animateCamera(CameraUpdateFactory
                    .newLatLngZoom(new LatLng(location.latitude, location.longitude), 16));
        });

        // Only a move event clears the flag; taps and other gestures keep auto-framing on.
        aMap.setOnMapTouchListener(event -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mapInCenter = false;
            }
        });
    }

    @Override
    public void createOrderSuc(CitylineOrder citylineOrder) {
        this.citylineOrder = citylineOrder;
    }

    @Override
    public void addStartAndEndZoomLoc(LatLng startLatlng, LatLng endLatlng) {
        // Old markers are removed first so repeated calls do not stack duplicates.
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }

        //起点
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(startLatlng);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_taxi_map_qi)));
        markerOptions.setFlat(true);
        startMarker = aMap.addMarker(markerOptions);

        //终点
        markerOptions.position(endLatlng);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_taxi_map_zhong)));
        markerOptions.setFlat(true);
        endMarker = aMap.addMarker(markerOptions);

        //移动地图至中点并显示完全
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startLatlng);
        builder.include(endLatlng);
        if (location != null) {
            builder.include(new LatLng(location.latitude, location.longitude));
        }

        if (lastLatlng != null) {
            builder.include(lastLatlng);
        }

        if (mapInCenter) {
            // Padding order is left, right, top, bottom: 50dp at each side, 110dp at the top and
            // 220dp at the bottom.
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                    DensityUtil.dp2px(this, 50), DensityUtil.dp2px(this, 50),
                    DensityUtil.dp2px(this, 110), DensityUtil.dp2px(this, 220)));
        }
    }

    @Override
    public void onCancelOrderSuc() {
        citylineOrder = null;
        presenter.cancelQueryInTime();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("当前订单已取消")
                .setPositiveButton("确定", (dialog12, which) -> {
                    dialog12.dismiss();
                    finish();
                }).create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void showPath(DriveRouteResult driveRouteResult) {
        // Only the first path of the result is drawn, without colour by traffic and without step
        // icons.
        DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                CitylineActivity.this,
                aMap,
                driveRouteResult.getPaths().get(0),
                driveRouteResult.getStartPos(),
                driveRouteResult.getTargetPos(),
                null);
        drivingRouteOverlay.setIsColorfulline(false);
        drivingRouteOverlay.setNodeIconVisibility(false);
        drivingRouteOverlay.addToMap();

        // The new overlay is added before the old one is removed.
        if (CitylineActivity.this.drivingRouteOverlay != null) {
            CitylineActivity.this.drivingRouteOverlay.removeFromMap();
        }
        CitylineActivity.this.drivingRouteOverlay = drivingRouteOverlay;


        float dis = 0;
        float time = 0;
        DrivePath path = driveRouteResult.getPaths().get(0);
        List<DriveStep> steps = path.getSteps();
        // Distance and duration are summed over the path's steps, in metres and seconds.
        for (DriveStep step : steps) {
            dis += step.getDistance();
            time += step.getDuration();
        }

        // The cast applies to dis before dividing. For 2340 m, 2340 / 1000 = 2, so the text shows
        // "2.3" km. For 800 m the result is 0, so it shows the raw float "800.0" with the metre
        // unit.
        if (((int) dis / 1000) >= 1) {
            DecimalFormat df = new DecimalFormat("#0.0");
            leftDis = "距离" + "<font color='red'><b><tt>" + df.format((double) dis / 1000) + "</tt></b></font>千米";
        } else {
            leftDis = "距离" + "<font color='red'><b><tt>" + dis + "</tt></b></font>米";
        }

        // Seconds become minutes, then hours and minutes. For example, 4500 s gives 75 min, which
        // is hour 1 and minute 15. 1500 s gives 25 min and shows minutes only.
        time = time / 60;

        int hour = (int) (time / 60);
        int minute = (int) (time % 60);

        String desTime = "";
        if (hour > 0) {
            desTime = "预计" + "<font color='red'><b><tt>" + hour + "" + "</tt></b></font>时" +
                    "<font color='red'><b><tt>" + minute + "</tt></b></font>分到达";
        } else {
            desTime = "预计" + "<font color='red'><b><tt>" + minute + "</tt></b></font>分到达";
        }

        leftTime = desTime;
        // Distance goes in the snippet and time in the title of the car marker's info window,
        // which LeftWindowAdapter renders. With no car on the map yet, the texts are only kept in
        // the fields.
        if (smoothMoveMarker != null) {
            smoothMoveMarker.getMarker().setSnippet(leftDis);
            smoothMoveMarker.getMarker().setTitle(leftTime);
            smoothMoveMarker.getMarker().showInfoWindow();
        }
    }

    /**
     * Latest distance and arrival texts from showPath.
     */
    String leftDis;
    String leftTime;

    @Override
    public void showDriveMarker(double driverLat, double driverLng, float rotate) {
        LatLng latLng = new LatLng(driverLat, driverLng);
        // The first fix only places the car, with no animation.
        if (smoothMoveMarker == null) {
            smoothMoveMarker = new SmoothMoveMarker(aMap);
            smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromBitmap(BitmapFactory.
                    decodeResource(CitylineActivity.this.getResources(), R.mipmap.ic_zhuanche_car_pos)));
            smoothMoveMarker.setPosition(latLng);
            smoothMoveMarker.setRotate(rotate);
        } else {
            // Later fixes drop the static first marker and slide the car from the previous fix to
            // the new one over 5 seconds, centred on its anchor.
            if (myFirstMarker != null) {
                myFirstMarker.remove();
            }
            List<LatLng> list = new ArrayList<>();
            list.add(lastLatlng);
            list.add(latLng);
            smoothMoveMarker.setPosition(lastLatlng);
            smoothMoveMarker.setPoints(list);
            smoothMoveMarker.setTotalDuration(5);
            smoothMoveMarker.setRotate(rotate);
            smoothMoveMarker.startSmoothMove();

            Marker marker = smoothMoveMarker.getMarker();
            if (marker != null) {
                marker.setDraggable(false);
                marker.setInfoWindowEnable(true);
                marker.setClickable(false);
                marker.setAnchor(0.5f, 0.5f);
            }
        }

        //给司机位置画路线(小车导航)
        if (lastLatlng != null) {
            LatLng start = lastLatlng;
            LatLng end;
            if (citylineOrder.status <= CitylineOrder.CITY_LINE_STATUS_TAKE) {
                end = new LatLng(citylineOrder.getStartLat(), citylineOrder.getStartLng());
            } else {
                end = new LatLng(citylineOrder.getEndLat(), citylineOrder.getEndLng());
            }
            presenter.routePlanByRouteSearch(start, end);
        }
        //记录上一个位置
        lastLatlng = latLng;
    }

    @Override
    public void showZcBusType(List<ZcBusiness> zcBusinesses) {

    }

    @Override
    public void getGeoAddress(String address, String detailAddr) {

    }

    @Override
    public void showOrder(CitylineOrder citylineOrder) {
        this.citylineOrder = citylineOrder;
        // Every refresh re-runs initFragment. That reframes the markers and, since the fragment is
        // already current, only refreshes the toolbar title.
        initFragment();
        runningFragment.setCitylineOrder(citylineOrder);

        // Statuses up to PAY open the inherited payment dialog. Later statuses close it and reveal
        // the bottom panel.
        if (citylineOrder.status <= CitylineOrder.CITY_LINE_STATUS_PAY) {
            showPayDialog(citylineOrder.orderId, citylineOrder.money);
        } else {
            if (payDialog != null && payDialog.isShowing()) {
                payDialog.dismiss();
            }
            fragmentFrame.setVisibility(View.VISIBLE);

            if (fromNotify && citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_FINISH) { //通知进入，且订单已结束，进入评价
                Intent evaIntent = new Intent(this, EvaActivity.class);
                evaIntent.putExtra("orderId", citylineOrder.orderId);
                evaIntent.putExtra("driverPhoto", citylineOrder.driverPhoto);
                evaIntent.putExtra("driverName", citylineOrder.driverNickName);
                evaIntent.putExtra("type", "cityline");
                startActivity(evaIntent);
                // Only a screen opened from a notification jumps to evaluation here; pushes
                // handled in onOrderStatusChange do it otherwise.
                fromNotify = false;  //防止重复跳转
                finish();
            }
        }
    }

    @Override
    public void showBudgetFee(BudgetBean budgetBean) {

    }

    @Override
    public void paySuc(long orderId) {
        // Polling restarts for the held order, so the paid status comes back through showOrder.
        fragmentFrame.setVisibility(View.VISIBLE);

        if (payDialog != null) {
            payDialog.dismiss();
        }
        presenter.queryOrderInTime(citylineOrder.orderId);
    }

    @Override
    public void showDriverLoc(long orderId, double driverLat, double driverLng, float bearing, String serviceType) {
        Log.e("taxiActivity", "orderId:" + orderId + "  driverLat:" + driverLat + "  driverLng:" + driverLng + "  bearing:" + bearing + "  serviceType:" + serviceType);
        // Fixes for any other order, or arriving while the order is still NEW, are dropped.
        if (citylineOrder == null || citylineOrder.orderId != orderId) {
            return;
        }
        if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_NEW) {
            return;
        }
        // Marker creation and the animation run on the UI thread through runOnUiThread.
        runOnUiThread(() -> {
            if (myFirstMarker == null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(driverLat, driverLng));
                markerOptions.draggable(false);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_zhuanche_car_pos)));
                markerOptions.setFlat(true);
                myFirstMarker = aMap.addMarker(markerOptions);
            }
            showDriveMarker(driverLat, driverLng, bearing);
        });
    }

    @Override
    public void initToolbar() {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);

        // Toolbar setup only happens while RunningFragment is current, which switchFragment sets
        // before calling here.
        LatLng start = new LatLng(citylineOrder.getStartLat(), citylineOrder.getStartLng());
        LatLng end = new LatLng(citylineOrder.getEndLat(), citylineOrder.getEndLng());
        LatLng now = new LatLng(location.latitude, location.longitude);
        if (currentFragment instanceof RunningFragment) {
            cusToolbar.setLeftBack(v -> finish());
            setStatusTitle(cusToolbar);

            // Before pickup, the route runs from the passenger's location to the start. While
            // running or in SKIP it runs to the destination, and other statuses plan no route.
            if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_PAY
                    || citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_NEW
                    || citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_TAKE) {
                presenter.routePlanByRouteSearch(now, start);
            } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_RUN
                    || citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_SKIP) {
                presenter.routePlanByRouteSearch(now, end);
            }

            cusToolbar.setRightText("行程分享", new View.OnClickListener() {    //旅程分享
                @Override
                public void onClick(View v) {
                    // Shares the trip: driver, vehicle and trip fields are copied into a
                    // SecOrderInfo. That info, with stored credentials, passenger details and the
                    // last location, goes to MainDialog, and then LineShareDialog is shown.
                    String aesPasswd = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                    //获取orderToken
                    String orderToken = XApp.getMyPreferences().getString("sp_token", "");

                    SecOrderInfo info = new SecOrderInfo();
                    info.driverId = citylineOrder.driverId;
                    info.driverName = citylineOrder.driverNickName;
                    info.star = citylineOrder.driverStar;
                    info.brand = citylineOrder.brand;
                    info.model = citylineOrder.model;
                    info.vehicleColor = citylineOrder.vehicleColor;
                    info.vehicleNo = citylineOrder.vehicleNo;
                    info.portraitPath = citylineOrder.driverPhoto;
                    info.photo = citylineOrder.carPhoto;
                    info.driverPhone = citylineOrder.driverPhone;
                    info.appointTime = citylineOrder.startDriveTime;
                    info.appointAddress = citylineOrder.getStartAddr();
                    info.endAddress = citylineOrder.getEndAddr();
                    info.orderNo = citylineOrder.orderNo;
                    info.serviceType = citylineOrder.serviceType;
                    info.status = citylineOrder.status;
                    info.orderId = citylineOrder.orderId;

                    new MainDialog(CitylineActivity.this, EmUtil.getPasId(), Config.APP_KEY, aesPasswd, orderToken,
                            (int) citylineOrder.orderId, info, XApp.getMyPreferences().
                            getString("passenger_phone", ""), EmUtil.getLastLoc().address,
                            EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID,
                            XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);

                    new LineShareDialog(CitylineActivity.this).show();
                }
            });
        }
    }

    /** The toolbar title for the order's status. */
    private void setStatusTitle(CusToolbar cusToolbar) {
        // Statuses outside these seven leave the current title in place; FINISH still reads as
        // in-trip.
        if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_PAY) {
            cusToolbar.setTitle("未支付");
        } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_NEW) {
            cusToolbar.setTitle("行程未开始");
        } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_TAKE) {
            cusToolbar.setTitle("等候上车");
        } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_RUN) {
            cusToolbar.setTitle("行程中");
        } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_SKIP) {
            cusToolbar.setTitle("行程中");
        } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_FINISH) {
            cusToolbar.setTitle("行程中");
        } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_REVIEW) {
            cusToolbar.setTitle("行程结束");
        }
    }

    @Override
    public void addCenterMarker() {

    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void actFinish() {
        finish();
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void initFragment() {
        // The fragment and its bridge are created on the first call only.
        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(bridge);
        }

        // The latest order is pushed to the fragment on every call.
        if (citylineOrder != null) {
            runningFragment.setCitylineOrder(citylineOrder);
        }

        switchFragment(runningFragment).commit();

        // Markers are redrawn and reframed on every call, including each showOrder refresh.
        addStartAndEndZoomLoc(
                new LatLng(citylineOrder.getStartLat(), citylineOrder.getStartLng()),
                new LatLng(citylineOrder.getEndLat(), citylineOrder.getEndLng())
        );
    }

    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Switching to the fragment that is already current returns an empty transaction; the
        // toolbar title still follows the order's status (the route is planned on the first switch
        // only, and then from the driver's fixes).
        if (currentFragment == targetFragment) {
            setStatusTitle(findViewById(R.id.cus_toolbar));
            return transaction;
        }
        // On first use the previous fragment is hidden and the target added under its class name
        // as tag. Later switches hide the current one and show the target.
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction.add(R.id.bottom_control_fragment, targetFragment, targetFragment.getClass().getName());

        } else {
            transaction.hide(currentFragment).show(targetFragment);
        }
        // currentFragment must be set before initToolbar, which checks it.
        currentFragment = targetFragment;
        initToolbar();
        return transaction;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("lifecycle", "A-->onStart()");
        // Location and push observers are registered only while the screen is visible; onStop
        // removes them.
        LocReceiver.getInstance().addObserver(this);  //定位广播
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("lifecycle", "A-->onResume()");
        mapView.onResume();

        // Polling resumes each time the screen returns, matching the cancel in onPause.
        if (citylineOrder != null) {
            presenter.queryOrderInTime(citylineOrder.orderId);
        }
    }

    @Override
    protected void onPause() {
        Log.e("lifecycle", "A-->onPause()");
        super.onPause();
        mapView.onPause();
        presenter.cancelQueryInTime();  //取消定时查询订单状态
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("lifecycle", "A-->onStop()");
        LocReceiver.getInstance().deleteObserver(this);   //移除广播
        MessageReceiver.getInstance().deleteObserver(this);  //移除观察者
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        mSensorHelper.unRegisterSensorListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("lifecycle", "A-->onActivityResult()");
        // Only RESULT_OK is acted on, and only request 1014 closes the screen.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1014:  //取消订单
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onOrderStatusChange(long orderId, int orderStatus, String serviceType) {
        // A push counts only when both order id and service type match the held order.
        if (citylineOrder != null && citylineOrder.orderId == orderId && citylineOrder.serviceType.equals(serviceType)) {
            citylineOrder.status = orderStatus;
            // The new status is stored first. An unpaid status stops here without polling, and any
            // other status restarts polling; FINISH then opens evaluation and closes this screen.
            if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_PAY) return;
            presenter.queryOrderInTime(orderId);
            if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_FINISH) {   //进入评价界面

                Intent evaIntent = new Intent(this, EvaActivity.class);
                evaIntent.putExtra("orderId", orderId);
                evaIntent.putExtra("driverPhoto", citylineOrder.driverPhoto);
                evaIntent.putExtra("driverName", citylineOrder.driverNickName);
                evaIntent.putExtra("type", "cityline");
                startActivity(evaIntent);
                finish();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void wxPayResult(WxPayEvent payEvent) {
        // Delivered on the main thread. Success follows the same path as paySuc, using the held
        // order's id.
        if (payEvent.isSuc()) { //支付成功
            paySuc(citylineOrder.orderId);
        } else {
            android.util.Log.e("wxPayResult", "微信支付失败");
        }
    }

    @Override
    public void receiveLoc(EmLoc loc) {
        location = loc;
        //行程中不显示定位图标
        if (citylineOrder != null && citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_RUN) {
            // The marker is nulled so it is created again once the status leaves RUN.
            if (posMarker != null) {
                posMarker.remove();
                posMarker = null;
            }

            return;
        }
        // Created on the first fix, then only moved.
        if (posMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(new LatLng(loc.latitude, loc.longitude));
            markerOptions.draggable(false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                    R.mipmap.ic_quanora_loc)));
            markerOptions.setFlat(true);
            posMarker = aMap.addMarker(markerOptions);
        } else {
            posMarker.setPosition(new LatLng(loc.latitude, loc.longitude));
        }
        posMarker.setAnchor(0.5f, 0.5f);

        // The helper gets the current marker on every fix, including after it has been recreated.
        mSensorHelper.setMarker(posMarker);
    }

    /**
     * Empty, so driver positions arriving through this observer move nothing; the car follows
     * showDriverLoc only.
     */
    @Override
    public void onDriverLocChange(long orderId, double driverLat, double driverLng, float bearing, String serviceType) {

    }

    @Override
    public void setLocPos(AMapLocation loc) {

    }
}

/*
 * Keeps a map and a bottom panel in step with one rental order. initViews parses the order and
 * clears its notification. onResume starts the presenter's timed order query and onPause stops it.
 * Every reply lands in showOrder, which merges remembered driver details, refuses a backward
 * status, places the pickup and destination once, picks the panel and asks for the application or
 * the driver. Driver positions go from showDriverLoc to showDriveMarker, then a route search,
 * showPath and showLeft. Cancelling goes through the cancel screen or cancelApply, and
 * onCancelOrderSuc shows the closing dialog once.
 */
package com.garvoza.rentcar.mvp;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.overlay.DrivingRouteOverlay;
import com.google.gson.Gson;
import com.garvoza.rentcar.R;
import com.garvoza.rentcar.adapter.LeftWindowAdapter;
import com.garvoza.rentcar.entity.RentalOrder;
import com.garvoza.rentcar.entity.UseCarApply;

import java.text.DecimalFormat;

/**
 * Follows one rental order, given as the JSON String extra "rentalOrder" (only its "id" is
 * needed).
 * While the order waits for dispatch (status 1) the waiting panel shows the application it was
 * made from, with its countdown and cancel; afterwards the running panel shows the driver and car
 * by status, with the car and its route to the pickup or the destination on the map.
 */
@Route(path = "/rental/RentalActivity")
public class RentalActivity extends RxBaseActivity implements RentalContract.View, ActFragmentBridge {

    CusToolbar toolbar;
    MapView mapView;
    AMap aMap;

    RentalPresenter presenter;

    /**
     * The order on show, replaced by each accepted reply in showOrder; the one parsed from the
     * intent holds only what the JSON carried. useCarApply stays null until showApply, and it
     * gates both the fetch of the application and cancelApply.
     */
    RentalOrder rentalOrder;
    UseCarApply useCarApply;

    /**
     * The panel now on show, null until the first showOrder; switchFragment tests it to skip a
     * transaction.
     */
    Fragment currentFragment;
    WaitFragment waitFragment;
    RunningFragment runningFragment;

    /**
     * startMarker and endMarker are added together on the first showOrder, so a null startMarker
     * means no order has been shown yet. carMarker and the route overlay exist only while a car is
     * followed, and removeCar clears both.
     */
    Marker startMarker, endMarker, carMarker;
    DrivingRouteOverlay drivingRouteOverlay;

    /**
     * The driver whose star and photo have been fetched, and what came back; polled orders don't
     * carry them.
     */
    long queriedDriverId;
    double driverStar;
    String driverPhoto;

    /**
     * Set once the application cancel has been sent, so the countdown and a reload can't send it
     * twice.
     */
    boolean cancellingApply = false;
    /**
     * Set when the cancelled dialog first shows. It keeps the dialog from opening twice and keeps
     * onResume from starting the query again.
     */
    boolean cancelShown = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_charter_order;
    }

    @Override
    public void initToolBar() {
        toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(v -> finish());
        toolbar.setTitle("包车租车");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Keeps the display awake while this window follows the order.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Backslashes and newlines are stripped from the JSON before it is parsed, as the other
        // order screens do.
        String json = getIntent().getStringExtra("rentalOrder");
        rentalOrder = new Gson().fromJson(json.replaceAll("\\\\", "").replaceAll("\n", ""), RentalOrder.class);

        NotificationManager manager = (NotificationManager) XApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            // The notification id is the order id cast to int, that is, its low 32 bits.
            manager.cancel((int) rentalOrder.orderId);
        }

        presenter = new RentalPresenter(this, this);
        // The order of these calls matters: initView finds the MapView, mapView.onCreate must run
        // before initMap calls getMap, and the panels must exist before the first reply reaches
        // showOrder.
        initView();
        mapView.onCreate(savedInstanceState);
        initMap();
        initFragment();
    }

    @Override
    public void initView() {
        mapView = findViewById(R.id.map_view);
    }

    @Override
    public void initMap() {
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.setInfoWindowAdapter(new LeftWindowAdapter(this));
    }

    @Override
    public void initFragment() {
        // Both panels are only created here; switchFragment adds each on its first show.
        waitFragment = new WaitFragment();
        waitFragment.setBridge(this);
        runningFragment = new RunningFragment();
        runningFragment.setBridge(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // showOrder stops the polling once the order is finished, rated or cancelled.
        if (!cancelShown) {
            presenter.queryOrderInTime(rentalOrder.orderId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // The query pauses while the screen is in the background and restarts in onResume.
        presenter.cancelQueryInTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is stopped first, so no expiry reaches cancelApply after this; the map is
        // torn down last.
        waitFragment.cancelTimer();
        presenter.onDestory();
        mapView.onDestroy();
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showOrder(RentalOrder order) {
        // lastStatus is read before rentalOrder is replaced, for the rating check at the end.
        // first stays true until the pickup and destination markers exist.
        int lastStatus = rentalOrder.status;
        boolean first = startMarker == null;

        // Driver details are merged only for the driver already queried, and driverId 0 never
        // matches. A reply that carries a photo or a star updates the remembered pair; one that
        // carries neither gets the remembered pair written into it, so the panel keeps them
        // between polls.
        if (order.driverId != 0 && order.driverId == queriedDriverId) {
            if (StringUtils.isNotBlank(order.driverPhoto) || order.driverStar != 0) {
                driverStar = order.driverStar;
                driverPhoto = order.driverPhoto;
            } else {
                order.driverStar = driverStar;
                order.driverPhoto = driverPhoto;
            }
        }
        // Statuses only move forward: an older answer (the driver's details merged into an earlier
        // poll) only brings those details to the order shown.
        if (!first && order.status < rentalOrder.status) {
            rentalOrder.driverStar = order.driverStar;
            rentalOrder.driverPhoto = order.driverPhoto;
            order = rentalOrder;
        }
        rentalOrder = order;

        // The markers and the first camera fit are made once, from the first order shown.
        if (first) {
            addStartAndEndZoomLoc(new LatLng(order.getStartLat(), order.getStartLng()),
                    new LatLng(order.getEndLat(), order.getEndLng()));
        }

        if (order.status == RentalOrder.STATUS_NEW) {
            // The application is fetched while useCarApply is null, so every status-1 reply with
            // an applyId asks again until showApply stores it. With applyId 0 nothing is asked.
            if (useCarApply == null && order.applyId != 0) {
                presenter.getApply(order.applyId);
            }
            switchFragment(waitFragment);
        } else {
            // Leaving status 1 stops the countdown, so an expired timer can't cancel the
            // application once the order has moved on.
            waitFragment.cancelTimer();
            runningFragment.setRentalOrder(order);
            switchFragment(runningFragment);
            // queriedDriverId is set before the answer comes, so later polls don't repeat the
            // query; a different driver id starts a fresh one.
            if (order.driverId != 0 && order.driverId != queriedDriverId) {
                queriedDriverId = order.driverId;
                presenter.queryDriver(order);
            }
        }
        initToolbar();

        // From STATUS_FINISH_ORDER upward the query stops, and the car and its route leave the
        // map.
        if (order.status >= RentalOrder.STATUS_FINISH_ORDER) {
            presenter.cancelQueryInTime();
            removeCar();
        }
        // Watched to the end: the rating screen takes over.
        if (!first && lastStatus < RentalOrder.STATUS_FINISH_ORDER
                && order.status == RentalOrder.STATUS_FINISH_ORDER) {
            // The rating screen opens only when this screen saw the change into
            // STATUS_FINISH_ORDER. An order already finished on the first load just shows its
            // final state.
            Intent intent = new Intent(this, EvaActivity.class);
            intent.putExtra("orderId", order.orderId);
            intent.putExtra("driverPhoto", order.driverPhoto);
            intent.putExtra("driverName", order.driverNickName);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The title follows the order's status.
     */
    @Override
    public void initToolbar() {
        // Any status not named in these branches gets the last title.
        int status = rentalOrder.status;
        if (status == RentalOrder.STATUS_NEW) {
            toolbar.setTitle("等待派车");
        } else if (status == RentalOrder.STATUS_ASSIGN) {
            toolbar.setTitle("已派车");
        } else if (status == RentalOrder.STATUS_TAKE) {
            toolbar.setTitle("已接单");
        } else if (status == RentalOrder.STATUS_GO_TO_BOOK_PLACE) {
            toolbar.setTitle("前往预约地");
        } else if (status == RentalOrder.STATUS_ARRIVAL_BOOK_PLACE) {
            toolbar.setTitle("到达预约地");
        } else if (status == RentalOrder.STATUS_GO_TO_DESTINATION) {
            toolbar.setTitle("前往目的地");
        } else if (status == RentalOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {
            toolbar.setTitle("到达目的地");
        } else if (status == RentalOrder.STATUS_CANCEL) {
            toolbar.setTitle("已取消");
        } else {
            toolbar.setTitle("已完成");
        }
    }

    @Override
    public void showApply(UseCarApply apply) {
        useCarApply = apply;
        // Once useCarApply is set, showOrder stops fetching the application and cancelApply can
        // act.
        waitFragment.setUseApply(apply);
    }

    /**
     * The car shows once the driver has taken the order.
     */
    @Override
    public void showDriverLoc(long orderId, double lat, double lng, float bearing, String serviceType) {
        // Positions for another order are dropped, and so are positions while the status is
        // outside STATUS_TAKE to STATUS_ARRIVAL_DESTINATION_ORDER inclusive.
        if (orderId != rentalOrder.orderId || rentalOrder.status < RentalOrder.STATUS_TAKE
                || rentalOrder.status > RentalOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {
            return;
        }
        showDriveMarker(lat, lng, bearing);
    }

    /**
     * Places the car, refits the camera and plans its route to the pickup (up to status 20) or to
     * the destination.
     */
    @Override
    public void showDriveMarker(double lat, double lng, float bearing) {
        LatLng position = new LatLng(lat, lng);
        // The marker is created on the first position and moved after that.
        if (carMarker == null) {
            carMarker = aMap.addMarker(new MarkerOptions()
                    .position(position)
                    .anchor(0.5f, 0.5f)
                    .setFlat(true)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charter_car_pos)));
        } else {
            carMarker.setPosition(position);
        }
        // 360 - bearing turns the heading into the marker's angle; a bearing of 90 gives 270.
        carMarker.setRotateAngle(360 - bearing);
        // The camera is refit now, so it includes the car before the route comes back.
        locRefresh();

        LatLng target;
        if (rentalOrder.status <= RentalOrder.STATUS_ARRIVAL_BOOK_PLACE) {
            target = new LatLng(rentalOrder.getStartLat(), rentalOrder.getStartLng());
        } else {
            target = new LatLng(rentalOrder.getEndLat(), rentalOrder.getEndLng());
        }
        presenter.routePlanByRouteSearch(position, target);
    }

    private void removeCar() {
        // Both fields go back to null, so a route that arrives late in showPath is dropped.
        if (carMarker != null) {
            carMarker.remove();
            carMarker = null;
        }
        if (drivingRouteOverlay != null) {
            drivingRouteOverlay.removeFromMap();
            drivingRouteOverlay = null;
        }
    }

    /**
     * Draws the car's route and puts the distance and time left in its info window.
     */
    @Override
    public void showPath(DriveRouteResult driveRouteResult) {
        if (carMarker == null) {
            return;
        }
        // Only the first path is drawn. The new overlay goes on before the old one comes off, and
        // then it takes the old one's place in the field.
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

        // Distances and durations are summed over the steps, in metres and seconds; e.g. steps of
        // 800 m/120 s and 700 m/100 s give 1500 m and 220 s.
        float len = 0;
        float time = 0;
        for (DriveStep step : path.getSteps()) {
            len += step.getDistance();
            time += step.getDuration();
        }
        showLeft((int) len, (int) time);
    }

    /**
     * Puts the distance (metres) and time (seconds) left in the car's info window.
     */
    @Override
    public void showLeft(int len, int time) {
        if (carMarker == null) {
            return;
        }
        String leftDis;
        // From 1000 m up the distance is shown in kilometres to one decimal, e.g. 1530 gives 1.5;
        // below that it is shown in whole metres.
        if (len >= 1000) {
            leftDis = "距离<font color='red'><b><tt>" + new DecimalFormat("#0.0").format(len / 1000.0)
                    + "</tt></b></font>千米";
        } else {
            leftDis = "距离<font color='red'><b><tt>" + len + "</tt></b></font>米";
        }
        // Seconds are truncated to minutes: 4500 s is 75 minutes and reads as 1 hour 15, while
        // anything under 60 s reads as 0 minutes.
        int minutes = time / 60;
        String leftTime;
        if (minutes >= 60) {
            leftTime = "预计<font color='red'><b><tt>" + minutes / 60 + "</tt></b></font>时<font color='red'><b><tt>"
                    + minutes % 60 + "</tt></b></font>分到达";
        } else {
            leftTime = "预计<font color='red'><b><tt>" + minutes + "</tt></b></font>分到达";
        }
        // The distance goes in the snippet and the time in the title, both carrying HTML font
        // tags.
        carMarker.setSnippet(leftDis);
        carMarker.setTitle(leftTime);
        carMarker.showInfoWindow();
    }

    /**
     * Routes from the navigation engine carry only their length and time, which showLeft gets
     * right after; this screen plans with route search, so there is no line to draw here.
     */
    @Override
    public void showPath(int[] routeIds, AMapNaviPath path) {
    }

    @Override
    public void addStartAndEndZoomLoc(LatLng start, LatLng end) {
        // The icon's bottom centre sits on the point.
        startMarker = aMap.addMarker(new MarkerOptions()
                .position(start)
                .anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charter_map_start)));
        endMarker = aMap.addMarker(new MarkerOptions()
                .position(end)
                .anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_charter_map_end)));
        locRefresh();
    }

    /**
     * Fits the camera to the pickup, the destination and the car; the bottom padding keeps them
     * above the panel.
     */
    @Override
    public void locRefresh() {
        // There is nothing to fit before the first order. endMarker is added with startMarker, so
        // it is set here too.
        if (startMarker == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(startMarker.getPosition());
        builder.include(endMarker.getPosition());
        if (carMarker != null) {
            builder.include(carMarker.getPosition());
        }
        // The padding is in dp: 50 left and right, 110 top, 220 bottom.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(),
                DensityUtil.dp2px(this, 50), DensityUtil.dp2px(this, 50),
                DensityUtil.dp2px(this, 110), DensityUtil.dp2px(this, 220)));
    }

    @Override
    public void cancelOrder() {
        // Request code 1014 is matched in onActivityResult, where RESULT_OK closes this screen
        // too.
        Intent intent = new Intent(this, CancelActivity.class);
        intent.putExtra("orderId", rentalOrder.orderId);
        intent.putExtra("orderType", "rental");
        startActivityForResult(intent, 1014);
    }

    /**
     * The waiting panel calls this from its button and, on expiry, from its timer's thread.
     */
    @Override
    public void cancelApply() {
        // The checks run on the main thread, so a tap and an expiry can't both pass them: the
        // first one sets cancellingApply, and later calls return. Nothing is sent before the
        // application has loaded or while the screen is finishing.
        runOnUiThread(() -> {
            if (useCarApply == null || cancellingApply || isFinishing()) {
                return;
            }
            cancellingApply = true;
            presenter.cancelApply(useCarApply);
        });
    }

    /**
     * This screen asks for no address, so none comes back.
     */
    @Override
    public void getGeoAddress(String shortAddress, String fullAddress) {
    }

    @Override
    public void paySuc() {
        // After a payment the order is asked for once, outside the timed query.
        presenter.queryOrder(rentalOrder.orderId);
    }

    @Override
    public void actFinish() {
        finish();
    }

    @Override
    public void onCancelOrderSuc() {
        // The query and the countdown stop on every call; only the dialog is limited to once.
        presenter.cancelQueryInTime();
        waitFragment.cancelTimer();
        if (cancelShown) {
            return;
        }
        cancelShown = true;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage("当前订单已取消")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                })
                .create();
        // Touches outside don't close the dialog; its button dismisses it and closes the screen.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1014 && resultCode == RESULT_OK) {
            finish();
        }
    }

    private void switchFragment(Fragment target) {
        // Repeated polls that keep the same panel start no transaction.
        if (currentFragment == target) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // Panels are hidden and shown rather than replaced, so each keeps its views. The first
        // show adds a panel with its class name as tag.
        if (target.isAdded()) {
            transaction.show(target);
        } else {
            transaction.add(R.id.bottom_control_fragment, target, target.getClass().getName());
        }
        currentFragment = target;
        // commitAllowingStateLoss lets a reply that arrives after the state is saved still switch
        // panels without an exception.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

/*
 * Runs a taxi-hailing screen: a map with one of four bottom fragments (picking places, confirming
 * an order, waiting for a driver, trip under way), chosen by whether an order exists and by its
 * status. Fragments call back through an ActFragmentBridge. The presenter does reverse geocoding,
 * route planning, nearby-driver queries and order polling, and reports back through the
 * TaxiContract.View methods. Location and push observers feed in the user's position, the driver's
 * position and status changes. The current order, the current fragment, the start and end places
 * and the map markers are shared across these paths, and switchFragment is the only place that
 * changes the current fragment and refreshes the toolbar.
 */
package com.quanora.taxi.mvp;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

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
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.evterel.common.activity.CancelActivity;
import com.evterel.common.activity.EvaActivity;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.loc.LocObserver;
import com.evterel.component.loc.LocReceiver;
import com.evterel.component.push.MessageReceiver;
import com.evterel.component.push.OrderChangeObserver;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.DensityUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.MapUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.overlay.DrivingRouteOverlay;
import com.google.gson.Gson;
import com.garvoza.service.main.util.SensorEventHelper;
import com.quanora.taxi.R;
import com.garvoza.baoche.adapter.LeftWindowAdapter;
import com.quanora.taxi.entity.NearDriver;
import com.quanora.taxi.entity.TaxiOrder;
import com.quanora.zhuanche.entity.TaxiPlace;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under this path so other modules can open the screen by route,
 * optionally passing a "taxiOrder" JSON extra and a "fromNotify" flag.
 */
@Route(path = "/taxi/TaxiActivity")
public class TaxiActivity extends RxBaseActivity implements TaxiContract.View
        , OrderChangeObserver, LocObserver {

    TaxiPresenter presenter;
    CusToolbar toolbar;
    MapView mapView;
    AMap aMap;

    FrameLayout fragmentFrame;

    /**
     * Only assigned in switchFragment; initToolbar, the bridge, the camera listener and
     * getGeoAddress all branch on its runtime type.
     */
    Fragment currentFragment;
    PlaceFragment placeFragment;
    CreateFragment createFragment;
    SendIngFragment sendIngFragment;
    RunningFragment runningFragment;
    /**
     * Built in initView and handed to every fragment in initFragment, so initView must run first
     * or the fragments get a null bridge.
     */
    private ActFragmentBridge bridge;

    /**
     * Null means no order is active, which shows the place picker; otherwise its status selects
     * the waiting or running fragment and the toolbar title.
     */
    TaxiOrder taxiOrder;


    /**
     * Seeded from the last cached fix and replaced by each receiveLoc call; it can still be null,
     * so callers check it before building a LatLng.
     */
    EmLoc location;

    private Marker startMarker, endMarker;

    /**
     * Mutable places filled by the camera centre, reverse geocoding or PlaceActivity results, and
     * passed as-is to presenter.createOrder.
     */
    TaxiPlace startTaxiPlace, endTaxiPlace;
    /**
     * Pin drawn only while the place picker is shown; it is removed whenever start and end markers
     * are drawn.
     */
    Marker centerMarker;

    /**
     * Set once the map reports it has loaded; addCenterMarker does nothing before that because the
     * projection is needed to place the pin.
     */
    private boolean mapLoadOk = false;

    private boolean fromNotify = false;

    /**
     * Created on the first driver fix and then animated between successive fixes; its info window
     * carries leftTime and leftDis.
     */
    SmoothMoveMarker smoothMoveMarker;

    /**
     * Cleared when the user drags the map and set again by locRefresh; while false, route and
     * driver updates leave the camera where the user put it.
     */
    boolean mapInCenter = true;//地图是否在中间

    private List<Marker> driverMarkers = new ArrayList<>();

    /**
     * Set just before animating to a picked start point so the next camera-finish event is skipped
     * and does not overwrite the picked address with a reverse-geocoded one.
     */
    boolean fromSelect = false;//是不是从fragment选的地点

    DrivingRouteOverlay drivingRouteOverlay;

    /**
     * HTML fragments built in showPath and shown as the driver marker's snippet and title.
     */
    String leftDis, leftTime;

    SensorEventHelper mSensorHelper;

    /**
     * Static driver marker shown on the first fix until the smooth-move marker has two points to
     * animate between.
     */
    Marker myFirstMarker;

    /**
     * Previous driver position; it is the animation start for the next fix and is included in the
     * camera bounds.
     */
    LatLng lastLatlng;

    /**
     * User's own location marker, hidden while the trip heads to the destination.
     */
    Marker posMarker;


    @Override
    public int getLayoutId() {
        return R.layout.activity_taxi_layout;
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState) {

        // The screen stays on while this activity is in front so the user can watch the driver
        // approach.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        presenter = new TaxiPresenter(this, this);

        fromNotify = getIntent().getBooleanExtra("fromNotify", false);

        // Gives the map a starting position before any fresh fix arrives; initMap's load callback
        // relies on it.
        location = EmUtil.getLastLoc();

        String orderDetail = getIntent().getStringExtra("taxiOrder");
        if (StringUtils.isNotBlank(orderDetail)) {
            // Backslashes and newlines are stripped before parsing, so an extra such as
            // {\"orderId\":5} becomes {"orderId":5}; any escaped quote inside a string value is
            // lost too.
            orderDetail = orderDetail.replaceAll("\\\\", "");
            orderDetail = orderDetail.replaceAll("\n", "");

            taxiOrder = new Gson().fromJson(orderDetail, TaxiOrder.class);

            NotificationManager manager
                    = (NotificationManager) XApp.getInstance().getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                // The notification id is the order id cast to int, so opening the order clears its
                // notification.
                manager.cancel((int) taxiOrder.orderId);
            }
        }

        startTaxiPlace = new TaxiPlace();
        endTaxiPlace = new TaxiPlace();

        // initView looks up mapView and builds the bridge; both must exist before mapView.onCreate
        // and initFragment.
        initView();//must do first
        mapView.onCreate(savedInstanceState);

        aMap = mapView.getMap();

        // initFragment can call addStartAndEndZoomLoc, which draws on aMap, so aMap must be
        // fetched first.
        initFragment();//init fragment after mapView

        // initMap only registers the camera listener when taxiOrder is still null here, so an
        // activity opened with an order never reverse-geocodes the map centre.
        initMap();

        mSensorHelper = new SensorEventHelper(this);
        mSensorHelper.registerSensorListener();//启动传感器监听
    }

    @Override
    protected void onStart() {
        super.onStart();
        LocReceiver.getInstance().addObserver(this);
        MessageReceiver.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        // The map view and the sensor listener registered in initViews are both released here.
        super.onDestroy();
        mapView.onDestroy();
        //销毁传感器监听
        mSensorHelper.unRegisterSensorListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Order polling stops while the activity is paused; onResume starts it again when an order
        // exists.
        presenter.cancelQueryInTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart so location and push callbacks only reach a started activity.
        LocReceiver.getInstance().deleteObserver(this);
        MessageReceiver.getInstance().deleteObserver(this);
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    /**
     * Called at startup and again from showOrder, so the existing fragments are reused; only
     * createFragment is rebuilt on each call.
     */
    @Override
    public void initFragment() {
        if (placeFragment == null) {
            placeFragment = new PlaceFragment();
            placeFragment.setBridge(bridge);
        }

        createFragment = new CreateFragment();
        createFragment.setBridge(bridge);

        if (sendIngFragment == null) {
            sendIngFragment = new SendIngFragment();
            sendIngFragment.setBridge(bridge);
        }

        if (runningFragment == null) {
            runningFragment = new RunningFragment();
            runningFragment.setBridge(bridge);
        }

        if (taxiOrder != null) {
            runningFragment.setTaxiOrder(taxiOrder);
        }

        // With no order the picker is shown and the presenter is asked for a running order, whose
        // reply comes back through showOrder and re-enters this method.
        if (taxiOrder == null) {
            switchFragment(placeFragment).commit();
            presenter.getRunningOrder();
        } else {
            // Nearby-driver markers from the picker are removed from the map once an order is
            // active.
            if (driverMarkers.size() != 0) {
                for (Marker marker : driverMarkers) {
                    marker.remove();
                }
            }
            LatLng newStartLatLng = new LatLng(taxiOrder.getStartLat(), taxiOrder.getStartLng());
            LatLng newEndLatlng = new LatLng(taxiOrder.getEndLat(), taxiOrder.getEndLng());
            addStartAndEndZoomLoc(newStartLatLng, newEndLatlng);
            // Statuses below STATUS_TAKE mean no driver has accepted yet, so the waiting fragment
            // is shown and the start-to-end route is planned for display.
            if (taxiOrder.status < TaxiOrder.STATUS_TAKE) {
                switchFragment(sendIngFragment).commit();

                LatLng startLatlng = new LatLng(taxiOrder.getStartLat(), taxiOrder.getStartLng());
                LatLng endLatlng = new LatLng(taxiOrder.getEndLat(), taxiOrder.getEndLng());
                presenter.routePlanByRouteSearch(startLatlng, endLatlng);
            } else {
                switchFragment(runningFragment).commit();

                // An order at STATUS_ARRIVAL_DESTINATION_ORDER keeps the running fragment but
                // skips the visibility change and the finish and cancel handling below.
                if (taxiOrder.status == TaxiOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {
                    return;
                }

                fragmentFrame.setVisibility(View.VISIBLE);
                // A finished order opened from a notification goes straight to rating; fromNotify
                // is cleared so a later initFragment call cannot open the rating screen a second
                // time.
                if (fromNotify
                        && taxiOrder.status == TaxiOrder.STATUS_FINISH_ORDER) {
                    Intent intent = new Intent(this, EvaActivity.class);
                    intent.putExtra("orderId", taxiOrder.orderId);
                    intent.putExtra("driverPhoto", taxiOrder.getDriverPhoto());
                    intent.putExtra("driverName", taxiOrder.driverNickName);
                    startActivity(intent);
                    fromNotify = false;
                    finish();
                } else if (taxiOrder.status == TaxiOrder.STATUS_CANCEL) {
                    // onCancelOrderSuc sets taxiOrder to null and shows the cancel dialog.
                    onCancelOrderSuc();
                }
            }
        }
    }

    /**
     * Sets the back action and title from the current fragment and, for the waiting and running
     * fragments, from the order status; those two branches dereference taxiOrder, so it must be
     * non-null there.
     */
    @Override
    public void initToolbar() {
        toolbar = findViewById(R.id.cus_toolbar);
        if (currentFragment instanceof PlaceFragment) {
            toolbar.setLeftBack(v -> TaxiActivity.this.finish());
            toolbar.setTitle("出租车");
            addCenterMarker();
        } else if (currentFragment instanceof CreateFragment) {
            toolbar.setTitle("出租车");
            // Back from the confirm step undoes it: start and end markers go, the centre pin
            // returns, the picker is shown again and its end address is cleared.
            toolbar.setLeftBack(v -> {
                if (startMarker != null) {
                    startMarker.remove();
                }

                if (endMarker != null) {
                    endMarker.remove();
                }

                addCenterMarker();

                switchFragment(placeFragment).commit();
                placeFragment.setEndAddress("");
            });
        } else if (currentFragment instanceof SendIngFragment) {
            toolbar.setLeftBack(v -> finish());
            toolbar.setTitle("等待接单");
            if (taxiOrder.status == TaxiOrder.STATUS_ASSIGN) {
                toolbar.setTitle("等待接单");
            }
        } else if (currentFragment instanceof RunningFragment) {
            toolbar.setLeftBack(v -> finish());
            // Each running status has its own title; any status not listed falls through to the
            // final title.
            if (taxiOrder.status == TaxiOrder.STATUS_TAKE) {
                toolbar.setTitle("已接单");
            } else if (taxiOrder.status == TaxiOrder.STATUS_GO_TO_BOOK_PLACE) {
                toolbar.setTitle("前往预约地");
            } else if (taxiOrder.status == TaxiOrder.STATUS_ARRIVAL_BOOK_PLACE) {
                toolbar.setTitle("到达预约地");
            } else if (taxiOrder.status == TaxiOrder.STATUS_GO_TO_DESTINATION) {
                toolbar.setTitle("前往目的地");
            } else if (taxiOrder.status == TaxiOrder.STATUS_ARRIVAL_DESTINATION_ORDER) {
                toolbar.setTitle("到达目的地");
            } else if (taxiOrder.status == TaxiOrder.STATUS_FINISH_ORDER) {
                toolbar.setTitle("未评价");
            } else {
                toolbar.setTitle("已完成");
            }
        }
    }

    @Override
    public void initView() {
        mapView = findViewById(R.id.map_view);
        fragmentFrame = findViewById(R.id.bottom_control_fragment);

        // Fragments reach the activity only through this bridge, which reads and writes the
        // activity's places, order and camera state.
        bridge = new ActFragmentBridge() {
            @Override
            public void toChosePlace(int requestCode) {

                // Picking a place needs a fix; otherwise a toast is shown and PlaceActivity is not
                // opened.
                if (location == null) {
                    Toast.makeText(TaxiActivity.this, "定位中,请稍后..", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent = new Intent(TaxiActivity.this, PlaceActivity.class);
                // Request code 0 asks for the start point and any other code for the end point;
                // onActivityResult only handles 0 and 1.
                if (requestCode == 0) {
                    intent.putExtra("hint", "请选择起点");
                } else {
                    intent.putExtra("hint", "请选择终点");
                }
                startActivityForResult(intent, requestCode);
            }

            @Override
            public void locRefresh() {
                // Re-enables automatic camera moves even when the method then returns early for
                // lack of a location.
                mapInCenter = true;
                if (location == null) {
                    return;
                }

                // The picker recentres on the user at the current zoom; the other fragments
                // reframe start and end through addStartAndEndZoomLoc.
                if (currentFragment instanceof PlaceFragment) {
                    aMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(new LatLng(location.latitude, location.longitude)
                                    , aMap.getCameraPosition().zoom));
                } else if (currentFragment instanceof CreateFragment) {
                    addStartAndEndZoomLoc(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng)
                            , new LatLng(endTaxiPlace.lat, endTaxiPlace.lng));
                } else if (currentFragment instanceof SendIngFragment) {
                    addStartAndEndZoomLoc(new LatLng(taxiOrder.getStartLat(), taxiOrder.getStartLng())
                            , new LatLng(taxiOrder.getEndLat(), taxiOrder.getEndLng()));
                } else if (currentFragment instanceof RunningFragment) {
                    addStartAndEndZoomLoc(new LatLng(taxiOrder.getStartLat(), taxiOrder.getStartLng())
                            , new LatLng(taxiOrder.getEndLat(), taxiOrder.getEndLng()));
                }
            }

            @Override
            public void createOrder() {
                // The chosen start is compared with the latest cached fix from EmUtil, not the
                // location field; beyond 200 the user must confirm, and the negative button runs
                // the toolbar back action, which returns to the picker.
                double distance = MapUtil.getLineDistance(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng)
                        , new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude));
                if (distance > 200) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TaxiActivity.this);
                    builder.setMessage("上车点距离当前位置较远，是否继续下单？")
                            .setPositiveButton("是", (dialog, which) ->
                                    presenter.createOrder(startTaxiPlace, endTaxiPlace))
                            .setNegativeButton("否", (dialog, which) ->
                                    toolbar.leftIcon.callOnClick());
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    presenter.createOrder(startTaxiPlace, endTaxiPlace);
                }
            }

            @Override
            public void cancelOrder() {
                Intent intent = new Intent(TaxiActivity.this, CancelActivity.class);
                intent.putExtra("orderId", taxiOrder.orderId);
                intent.putExtra("orderType", "taxi");
                // Request code 1014 is matched in onActivityResult, which closes this activity
                // when the cancel screen returns RESULT_OK.
                startActivityForResult(intent, 1014);
            }
        };
    }

    /**
     * Turns off rotation, tilt, the compass and zoom buttons, so the map stays north-up and flat.
     */
    @Override
    public void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);

        aMap.getUiSettings().setRotateGesturesEnabled(false);

        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);

        aMap.getUiSettings().setCompassEnabled(false);

        // Pinch zoom stays centred on the map centre, so the centre pin keeps marking the same
        // point while zooming.
        aMap.getUiSettings().setGestureScaleByMapCenter(true);

        aMap.setInfoWindowAdapter(new LeftWindowAdapter(this));

        // The load callback passes the location field to receiveLoc and dereferences it for the
        // camera, so a fix must exist by the time the map finishes loading.
        aMap.setOnMapLoadedListener(() -> {
            mapLoadOk = true;
            receiveLoc(location);
            addCenterMarker();

            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.latitude,
                    location.longitude), 16));
        });

        // Only a drag counts as the user taking over the camera.
        aMap.setOnMapTouchListener(motionEvent -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                mapInCenter = false;
            }
        });

        if (taxiOrder == null) {

            aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {

                }

                @Override
                public void onCameraChangeFinish(CameraPosition cameraPosition) {
                    // While picking, each camera stop makes the map centre the new start point,
                    // reverse-geocodes it and refreshes nearby drivers for it.
                    if (currentFragment instanceof PlaceFragment) {
                        if (fromSelect) {
                            fromSelect = false;
                            return;
                        }

                        startTaxiPlace.lat = cameraPosition.target.latitude;
                        startTaxiPlace.lng = cameraPosition.target.longitude;

                        presenter.getAddressByLatlng(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng));

                        presenter.queryNearDriver(startTaxiPlace.lat, startTaxiPlace.lng);

                    }
                }
            });
        }

    }

    /**
     * Addresses arriving after the picker has been replaced are ignored, so a late geocode result
     * cannot change a confirmed start.
     */
    @Override
    public void getGeoAddress(String address, String detailAddr) {
        if (currentFragment instanceof PlaceFragment) {
            startTaxiPlace.address = address;
            startTaxiPlace.detailAddr = detailAddr;
            ((PlaceFragment) currentFragment).setStartAddress(address);
        }
    }

    /**
     * The pin is only drawn once the map has loaded, a location exists and the picker is current;
     * any previous pin and the start and end markers are removed first.
     */
    @Override
    public void addCenterMarker() {

        if (!mapLoadOk || location == null)
            return;
        if (!(currentFragment instanceof PlaceFragment)) {
            return;
        }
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
        // The pin is fixed to the screen pixel of the camera target rather than to a coordinate,
        // so it stays centred while the map pans; the bottom-centre anchor puts its tip on the
        // point and the z-index keeps it above other markers.
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        centerMarker = aMap.addMarker(new MarkerOptions()
                .title("")
                .anchor(0.5f, 1f)
                .zIndex(1001f)
                .icon(BitmapDescriptorFactory.fromView(centerMarkerView)));
        centerMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
    }

    /**
     * Replaces the centre pin and any old start and end markers with fresh ones, then frames
     * start, end, the user and the last driver position.
     */
    @Override
    public void addStartAndEndZoomLoc(LatLng newStartLatLng, LatLng newEndLatlng) {
        if (startMarker != null) {
            startMarker.remove();
        }
        if (endMarker != null) {
            endMarker.remove();
        }

        if (centerMarker != null) {
            centerMarker.remove();
        }

        MarkerOptions markerOptions = new MarkerOptions();    //构造一个startMarker参数对象
        markerOptions.position(newStartLatLng);
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_taxi_map_qi)));
        markerOptions.setFlat(true);
        startMarker = aMap.addMarker(markerOptions);      //在该地图对象中添加一个startMarker对象

        MarkerOptions markerOptions1 = new MarkerOptions();    //构造一个endMarker参数对象
        markerOptions1.position(newEndLatlng);
        markerOptions1.draggable(false);
        markerOptions1.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_taxi_map_zhong)));
        markerOptions1.setFlat(true);
        endMarker = aMap.addMarker(markerOptions1);      //在该地图对象中添加一个endMarker对象


        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // While the trip heads to the destination the pickup point is left out of the bounds, so
        // the framing follows the driver and the destination.
        if (taxiOrder == null || taxiOrder.status != TaxiOrder.STATUS_GO_TO_DESTINATION) {
            builder.include(newStartLatLng);
        }
        builder.include(newEndLatlng);
        if (location != null) {
            LatLng myLatlng = new LatLng(location.latitude, location.longitude);
            builder.include(myLatlng);
        }
        if (lastLatlng != null) {
            builder.include(lastLatlng);
        }
        // Padding is 50 dp left and right, 110 dp top and 220 dp bottom; the camera only moves
        // when the user has not dragged the map.
        if (mapInCenter) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(builder.build(), DensityUtil.dp2px(this, 50)
                    , DensityUtil.dp2px(this, 50)
                    , DensityUtil.dp2px(this, 110)
                    , DensityUtil.dp2px(this, 220)));
        }
    }

    @Override
    public void createOrderSuc(TaxiOrder taxiOrder) {
        //通知fragment变化

        this.taxiOrder = taxiOrder;

        // The new order is stored before the switch because initToolbar reads its status for the
        // waiting title.
        switchFragment(sendIngFragment).commit();
    }

    @Override
    public void onCancelOrderSuc() {
        // Polling stops and the order is cleared before the dialog shows, so polling results and
        // status pushes for the old order stop updating this screen.
        presenter.cancelQueryInTime();

        taxiOrder = null;

        AlertDialog alertDialog = new AlertDialog.Builder(TaxiActivity.this)
                .setMessage("当前订单已取消")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    // On confirm, the picker is shown again when the intent has no serializable
                    // "taxiOrder" extra; otherwise the activity closes.
                    if (getIntent().getSerializableExtra("taxiOrder") == null) {
                        switchFragment(placeFragment).commit();
                    } else {
                        finish();
                    }
                })
                .create();
        // The dialog can't be dismissed by tapping outside it, so the user has to confirm.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void showPath(DriveRouteResult driveRouteResult) {

        // Only the first path is drawn; the new overlay goes on the map before the old one is
        // removed, so a route line stays on screen throughout the swap.
        DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this,
                aMap,
                driveRouteResult.getPaths().get(0),
                driveRouteResult.getStartPos(),
                driveRouteResult.getTargetPos(), null);

        drivingRouteOverlay.setIsColorfulline(false);
        drivingRouteOverlay.setNodeIconVisibility(false);
        drivingRouteOverlay.addToMap();

        if (this.drivingRouteOverlay != null) {
            this.drivingRouteOverlay.removeFromMap();
        }
        this.drivingRouteOverlay = drivingRouteOverlay;

        float len = 0;
        float time = 0;

        // Total distance and duration are summed over the steps of that same first path.
        for (DriveStep driveStep : driveRouteResult.getPaths().get(0).getSteps()) {
            len += driveStep.getDistance();
            time += driveStep.getDuration();
        }

        // Distances of 1000 or more show as kilometres with one decimal, for example 2500 gives
        // "2.5"; shorter ones print the raw float, for example 800 gives "800.0".
        if ((int) (len / 1000) >= 1) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            leftDis = "距离<font color='red'><b><tt>" + decimalFormat.format(len / 1000.0) + "</tt></b></font>千米";
        } else {
            leftDis = "距离<font color='red'><b><tt>" + len + "</tt></b></font>米";
        }

        // Duration is divided by 60 twice, for example 4500 gives 75, which is 1 hour and 15
        // minutes; under an hour only minutes are shown.
        time = time / 60;
        int hour = (int) (time / 60);
        int min = (int) (time % 60);

        if (hour > 0) {
            leftTime = "预计<font color='red'><b><tt>" + hour + "</tt></b></font>时<font color='red'><b><tt>" + min + "</tt></b></font>分到达";
        } else {
            leftTime = "预计<font color='red'><b><tt>" + min + "</tt></b></font>分到达";
        }

        // The title carries the arrival time and the snippet the distance, so the info window
        // opened on the driver marker shows both.
        if (smoothMoveMarker != null) {
            smoothMoveMarker.getMarker().setSnippet(leftDis);
            smoothMoveMarker.getMarker().setTitle(leftTime);
            smoothMoveMarker.getMarker().showInfoWindow();
        }
    }

    @Override
    public void showOrder(TaxiOrder taxiOrder) {
        // The order is assigned before initFragment, which decides from it which fragment to show.
        this.taxiOrder = taxiOrder;
        initFragment();
        // A cancelled order (45) is dropped by initFragment, which leaves the toolbar no order.
        if (this.taxiOrder != null) {
            initToolbar();
        }
    }

    /**
     * The first fix places the car without animation; later fixes animate it from lastLatlng to
     * the new point over 5, and then replan the route from the previous fix.
     */
    @Override
    public void showDriveMarker(double lat, double lng, float bearing) {

        LatLng newLatlng = new LatLng(lat, lng);

        if (smoothMoveMarker == null) {
            smoothMoveMarker = new SmoothMoveMarker(aMap);
            // 设置滑动的图标
            smoothMoveMarker.setDescriptor(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_taxi_car_pos)));

            smoothMoveMarker.setPosition(newLatlng);
            smoothMoveMarker.setRotate(bearing);
        } else {

            // Once animation starts, the static first marker is removed so only one car shows.
            if (myFirstMarker != null) {
                myFirstMarker.remove();
            }

            List<LatLng> points = new ArrayList<>();
            points.add(lastLatlng);
            points.add(newLatlng);
            smoothMoveMarker.setPosition(lastLatlng);
            smoothMoveMarker.setPoints(points);
            smoothMoveMarker.setTotalDuration(5);
            smoothMoveMarker.setRotate(bearing);

            smoothMoveMarker.startSmoothMove();

            Marker smoothMarker = smoothMoveMarker.getMarker();
            if (smoothMarker != null) {
                smoothMarker.setDraggable(false);
                smoothMarker.setInfoWindowEnable(true);
                smoothMarker.setClickable(false);
                smoothMarker.setAnchor(0.5f, 0.5f);
            }
        }

        // Until the driver reaches the pickup (status up to STATUS_ARRIVAL_BOOK_PLACE) the route
        // goes to the start point, after that to the destination; the first fix has no lastLatlng,
        // so no route is planned for it.
        if (lastLatlng != null) {
            LatLng startLatlng = lastLatlng;
            LatLng endLatlng;

            if (taxiOrder.status <= TaxiOrder.STATUS_ARRIVAL_BOOK_PLACE) {
                endLatlng = new LatLng(taxiOrder.getStartLat(), taxiOrder.getStartLng());
            } else {
                endLatlng = new LatLng(taxiOrder.getEndLat(), taxiOrder.getEndLng());
            }
            presenter.routePlanByRouteSearch(startLatlng, endLatlng);
        }

        // Stored last, so the next fix animates from this point.
        lastLatlng = newLatlng;
    }

    /**
     * Replaces all nearby-driver markers with the given list; an empty list, as switchFragment
     * passes, just clears them.
     */
    @Override
    public void showNearDriver(List<NearDriver> nearDriverList) {
        // The size comparison is taken before the old markers are cleared.
        boolean loadLater = nearDriverList.size() != driverMarkers.size();
        for (Marker marker : driverMarkers) {
            marker.remove();
        }
        driverMarkers.clear();
        for (NearDriver nearDriver : nearDriverList) {

            MarkerOptions markerOptions = new MarkerOptions();    //构造一个司机marker参数对象
            markerOptions.position(new LatLng(nearDriver.lat, nearDriver.lng));
            markerOptions.draggable(false);
            // Each car is rotated by 360 minus its bearing plus the camera bearing, for example
            // bearing 90 on a north-up map gives 270.
            markerOptions.rotateAngle(360 - nearDriver.bearing + aMap.getCameraPosition().bearing);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_taxi_car_pos)));
            markerOptions.setFlat(true);
            Marker marker = aMap.addMarker(markerOptions);
            driverMarkers.add(marker);
        }

        if (mapInCenter) {
            List<LatLng> latLngs = new ArrayList<>();
            for (NearDriver nearDriver : nearDriverList) {
                latLngs.add(new LatLng(nearDriver.lat, nearDriver.lng));
            }

            // The camera jumps to the user at the current zoom without animation, and only while
            // the user has not dragged the map.
            if (location != null) {

                aMap.moveCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(location.latitude, location.longitude)
                                , aMap.getCameraPosition().zoom));
            }
        }

        if (loadLater) {//司机数量变化时重新添加中心点
            addCenterMarker();
        }
    }

    @Override
    public void showDriverLoc(long orderId, double driverLat, double driverLng
            , float bearing, String serviceType) {

        Log.e("taxiActivity", "orderId:" + orderId + "  driverLat:" + driverLat
                + "  driverLng:" + driverLng + "  bearing:" + bearing
                + "  serviceType:" + serviceType);

        // Fixes for other orders, and fixes while the order is at STATUS_ASSIGN, are ignored.
        if (taxiOrder != null && taxiOrder.orderId == orderId) {
            //myFirstMarker 只有刚开始的时候用来对准，之后都用smoothMoveMarker来计算
            if (taxiOrder.status != TaxiOrder.STATUS_ASSIGN) {
                // Map work is posted to the UI thread because this method is called from the push
                // observer callback.
                runOnUiThread(() -> {
                    if (myFirstMarker == null) {
                        MarkerOptions markerOptions = new MarkerOptions();    //构造一个司机marker参数对象
                        markerOptions.position(new LatLng(driverLat, driverLng));
                        markerOptions.draggable(false);
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                                BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_taxi_car_pos)));
                        markerOptions.setFlat(true);
                        myFirstMarker = aMap.addMarker(markerOptions);
                    }

                    showDriveMarker(driverLat, driverLng, bearing);
                });
            }
        }
    }

    /**
     * Same flow as a cancellation: polling stops, the order is cleared and the confirmed dialog
     * returns to the picker or closes the activity.
     */
    @Override
    public void orderNotExist() {
        taxiOrder = null;
        presenter.cancelQueryInTime();
        AlertDialog alertDialog = new AlertDialog.Builder(TaxiActivity.this)
                .setMessage("当前订单已完成或取消")
                .setPositiveButton("确定", (dialog, which) -> {
                    dialog.dismiss();
                    if (getIntent().getSerializableExtra("taxiOrder") == null) {
                        switchFragment(placeFragment).commit();
                    } else {
                        finish();
                    }
                })
                .create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    @Override
    public void actFinish() {
        finish();
    }

    /**
     * Returns the transaction uncommitted so each caller chooses commit or
     * commitAllowingStateLoss; asking for the current fragment gives an empty transaction.
     */
    private FragmentTransaction switchFragment(Fragment targetFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment == targetFragment) {
            return transaction;
        }
        // A fragment not yet added is added with its class name as tag and the current one hidden;
        // an added fragment is shown and the current one hidden.
        if (!targetFragment.isAdded()) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
            }
            transaction
                    .add(R.id.bottom_control_fragment, targetFragment, targetFragment.getClass().getName());
        } else {
            transaction
                    .hide(currentFragment).show(targetFragment);
        }
        currentFragment = targetFragment;
        // Returning to the picker clears nearby-driver markers and the drawn route.
        if (currentFragment instanceof PlaceFragment) {
            showNearDriver(new ArrayList<>());

            if (drivingRouteOverlay != null) {
                drivingRouteOverlay.removeFromMap();
            }
        }
        // Runs after currentFragment is updated so the title and back action match the new
        // fragment.
        initToolbar();
        return transaction;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Restarts the order polling stopped in onPause.
        if (taxiOrder != null) {
            presenter.queryOrderInTime(taxiOrder.orderId);
        }
    }

    /**
     * Only RESULT_OK results are handled; cancelled pickers leave the state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                PoiItem poiItem = data.getParcelableExtra("poiItem");
                startTaxiPlace.lat = poiItem.getLatLonPoint().getLatitude();
                startTaxiPlace.lng = poiItem.getLatLonPoint().getLongitude();
                startTaxiPlace.address = poiItem.getTitle();
                startTaxiPlace.detailAddr = poiItem.getTitle();
                // fromSelect makes the camera listener skip the stop caused by the animation
                // below, keeping the picked title as the address.
                placeFragment.setStartAddress(startTaxiPlace.address);

                //地图显示
                fromSelect = true;
                aMap.animateCamera(CameraUpdateFactory.newLatLng(
                        new LatLng(startTaxiPlace.lat, startTaxiPlace.lng)));
            } else if (requestCode == 1) {
                PoiItem poiItem = data.getParcelableExtra("poiItem");
                endTaxiPlace.lat = poiItem.getLatLonPoint().getLatitude();
                endTaxiPlace.lng = poiItem.getLatLonPoint().getLongitude();
                endTaxiPlace.address = poiItem.getTitle();
                endTaxiPlace.detailAddr = poiItem.getTitle();
                placeFragment.setEndAddress(endTaxiPlace.address);
                // commitAllowingStateLoss is used because onActivityResult runs before onResume,
                // when a plain commit can throw after the state has been saved.
                switchFragment(createFragment).commitAllowingStateLoss();
                if (centerMarker != null) {
                    centerMarker.remove();
                }
                LatLng startLatlng = new LatLng(startTaxiPlace.lat, startTaxiPlace.lng);
                LatLng endLatlng = new LatLng(endTaxiPlace.lat, endTaxiPlace.lng);
                // The route is planned and start and end are framed so the confirm step shows the
                // trip before the order is placed.
                presenter.routePlanByRouteSearch(startLatlng, endLatlng);
                addStartAndEndZoomLoc(new LatLng(startTaxiPlace.lat, startTaxiPlace.lng)
                        , new LatLng(endTaxiPlace.lat, endTaxiPlace.lng));
            } else if (requestCode == 1014) {
                finish();
            }
        }
    }

    /**
     * Pushes for other orders are ignored; the local status is updated before branching so later
     * reads see the new value.
     */
    @Override
    public void onOrderStatusChange(long orderId, int taxiOrderStatus, String serviceType) {

        if (taxiOrder != null && taxiOrder.orderId == orderId) {
            taxiOrder.status = taxiOrderStatus;

            if (taxiOrder.status == TaxiOrder.STATUS_NEW) {
                return;
            }

            // Statuses after STATUS_NEW up to STATUS_ARRIVAL_BOOK_PLACE, and
            // STATUS_GO_TO_DESTINATION, trigger a fresh poll so the order details and fragment are
            // reloaded.
            if ((taxiOrder.status <= TaxiOrder.STATUS_ARRIVAL_BOOK_PLACE
                    && taxiOrder.status > TaxiOrder.STATUS_NEW)
                    || taxiOrder.status == TaxiOrder.STATUS_GO_TO_DESTINATION) {
                presenter.queryOrderInTime(orderId);

            } else if (taxiOrder.status == TaxiOrder.STATUS_CANCEL) {
                onCancelOrderSuc();
            } else if (taxiOrder.status == TaxiOrder.STATUS_FINISH_ORDER) {
                // A finished order starts one more poll, opens the rating screen with the driver
                // details and closes this activity.
                presenter.queryOrderInTime(orderId);
                Intent intent = new Intent(this, EvaActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("driverPhoto", taxiOrder.getDriverPhoto());
                intent.putExtra("driverName", taxiOrder.driverNickName);
                startActivity(intent);
                finish();
            }

        }
    }

    @Override
    public void onDriverLocChange(long orderId, double driverLat, double driverLng
            , float bearing, String serviceType) {
        showDriverLoc(orderId, driverLat, driverLng, bearing, serviceType);
    }

    /**
     * Stores the fix, then keeps the user marker in step with it, except while heading to the
     * destination, when the marker is removed.
     */
    @Override
    public void receiveLoc(EmLoc location) {
        this.location = location;

        if (taxiOrder != null && taxiOrder.status == TaxiOrder.STATUS_GO_TO_DESTINATION) {
            if (posMarker != null) {
                posMarker.remove();
                posMarker = null;
            }
            return;
        }

        if (posMarker == null) {
            // 定位自定义蓝点图标
            MarkerOptions locMarker = new MarkerOptions();
            locMarker.position(new LatLng(location.latitude, location.longitude));
            locMarker.draggable(false);
            locMarker.icon(BitmapDescriptorFactory
                    .fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_quanora_loc)));
            locMarker.setFlat(true);
            posMarker = aMap.addMarker(locMarker);
        } else {
            posMarker.setPosition(new LatLng(location.latitude, location.longitude));
        }

        // The marker is centred on the fix and handed to the sensor helper registered in
        // initViews.
        posMarker.setAnchor(0.5f, 0.5f);

        mSensorHelper.setMarker(posMarker);
    }

    @Override
    public void setLocPos(AMapLocation location) {

    }

    /**
     * Back runs the toolbar's back action, so it follows whatever initToolbar set for the current
     * fragment.
     */
    @Override
    public void onBackPressed() {
        toolbar.leftIcon.callOnClick();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

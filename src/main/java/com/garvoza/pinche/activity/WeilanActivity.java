/*
 * Lets the user pick a point on an AMap map, which must lie inside a polygon fence loaded from the
 * server, and returns it to the caller. Once the map loads, the camera goes to the last known
 * location, a marker is pinned at the screen point of the camera target, and getWeilanInfo loads
 * the start or end vertex list chosen by the flag extra; addFenceAndDraw then registers those
 * vertices as a geofence and draws them. Each finished camera move reverse-geocodes the new center
 * into the search text and sets confirm by an isInGeoArea check, while fence broadcasts also
 * toggle confirm. The search text opens PlaceActivity, whose result moves the camera, and confirm
 * returns latLng, address and flag.
 */
package com.garvoza.pinche.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.fence.GeoFenceClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evterel.component.Config;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.Log;
import com.evterel.component.utils.LogUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.entity.WeilanInfo;
import com.garvoza.pinche.entity.WeilanResult;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WeilanActivity extends RxBaseActivity {

    MapView mapView;
    Button confirm;
    TextView textSearch;
    ImageView icRefresh;

    /**
     * Mode read from the "flag" extra: 0 picks the first title, hint and the start coordinate
     * list; any other value picks the end ones. It is also echoed back in the result.
     */
    private int choseFlag = 0;

    /**
     * Request code for PlaceActivity; onActivityResult does not check it and accepts any RESULT_OK
     * result.
     */
    public static final int REQUEST_CODE = 18;

    AMap aMap;

    private GeocodeSearch mGeocodeSearch;
    private String mNowCity;

    /**
     * Sent unchanged to getWeilanInfo; each is 0 when its extra is missing.
     */
    private long startId, endId;

    private GeoFenceClient fenceClient = null;
    private static final String GEOFENCE_BROADCAST_ACTION = "com.example.geofence.polygon";
    private List<WeilanInfo> weilanInfos;
    /**
     * Fence vertices in drawing order; stays null until addFenceAndDraw succeeds, so isInGeoArea
     * returns false and confirm stays disabled until then.
     */
    List<LatLng> latLngs;

    /**
     * Cleared after a POI pick with a title so that the reverse-geocode answer to the camera move
     * it causes does not overwrite that title; the next answer sets it back to true.
     */
    private boolean needChangeText = true;
    /**
     * The point returned on confirm: the last finished camera target, or the POI or geocode point
     * just moved to.
     */
    private LatLng centerLatLng = null;

    @Override
    public void initToolBar() {
        super.initToolBar();

        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(view -> {
            WeilanActivity.this.finish();
        });
        // Runs after initViews has read choseFlag, which the chosen title depends on.
        cusToolbar.setTitle((choseFlag == 0 ? "选择上车点" : "选择下车点"));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_select_place_on_map;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        // Extras must be read before initMap, because the map-loaded callback uses startId, endId
        // and choseFlag.
        choseFlag = getIntent().getIntExtra("flag", 0);
        startId = getIntent().getLongExtra("startId", 0);
        endId = getIntent().getLongExtra("endId", 0);
        mapView = findViewById(R.id.map_view);
        confirm = findViewById(R.id.confirm_button);
        textSearch = findViewById(R.id.text_search);
        icRefresh = findViewById(R.id.ic_refresh);

        // MapView needs onCreate before getMap; onResume, onPause and onDestroy below forward the
        // rest of the lifecycle.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initMap();
        initGeo();
        initWeilanClient();

        icRefresh.setOnClickListener(view -> {
            toCenter();
        });

        // Placeholder until the server answer replaces it in getWeilanInfo.
        weilanInfos = new ArrayList<>();

        initClick();

    }

    /**
     * Animates rather than jumps, so onCameraChangeFinish follows and refreshes the address and
     * the confirm state for this point.
     */
    private void toCenter() {
        centerLatLng = new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude);
        mNowCity = EmUtil.getLastLoc().city;
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, aMap.getCameraPosition().zoom));
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initWeilanClient, which runs on every initViews.
        unregisterReceiver(mGeoFenceReceiver);
        // The fence added in addFenceAndDraw is watched only while this page lives.
        fenceClient.removeGeoFence();
        mapView.onDestroy();
    }

    private void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);

        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        aMap.getUiSettings().setGestureScaleByMapCenter(true);

        // Runs once the map has tiles, so the projection used by addCenterMarker is valid.
        aMap.setOnMapLoadedListener(() -> {
            toCenter();
            addCenterMarker();
            getWeilanInfo();
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

                // Every finished move, whether by drag, toCenter, a POI pick or fitting the fence,
                // reaches this point.
                centerLatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                getAddressByLatlng(centerLatLng);

                // Uses the local polygon test, so confirm follows the camera center rather than
                // the device's position.
                if (isInGeoArea(aMap, latLngs, cameraPosition.target)) {
                    confirm.setEnabled(true);
                } else {
                    confirm.setEnabled(false);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data.getParcelableExtra("poiItem") != null) {

                PoiItem poiItem = data.getParcelableExtra("poiItem");
                textSearch.setText(poiItem.getTitle());
                // Example: a POI titled with any text gives false, so the coming reverse-geocode
                // result is skipped once; an empty title gives true and the address replaces it.
                needChangeText = TextUtils.isEmpty(poiItem.getTitle());
                LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                centerLatLng = new LatLng((float) latLonPoint.getLatitude(), (float) latLonPoint.getLongitude());
                // moveCamera keeps the current zoom and still ends in onCameraChangeFinish, which
                // rechecks the fence for the new center.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, aMap.getCameraPosition().zoom));

            } else {
                ToastUtil.showMessage(this, "获取数据失败，请重试");

            }
        }
    }

    private void addCenterMarker() {
        // Screen point of the camera target at load time; setPositionByPixels fixes the marker
        // there, so it stays over the center the camera reports.
        LatLng screenPosition = aMap.getCameraPosition().target;
        Point point = aMap.getProjection().toScreenLocation(screenPosition);
        final Marker centerMarker = aMap.addMarker(new MarkerOptions()
                .title("")
                .anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_pinche_pos)));
        centerMarker.setPositionByPixels(point.x, point.y);
    }

    /**
     * The request is added to mRxManager and runs on the io scheduler, and the callback runs on
     * the main thread where the map and views can be touched.
     */
    private void getWeilanInfo() {
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, PincheService.class)
                .getWeilanInfo(startId, endId)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<WeilanResult>(WeilanActivity.this, false, false, result -> {
                    // Only one of the two lists is used per screen, matching the title shown.
                    if (choseFlag == 0) {
                        weilanInfos = result.startCoordinateVoList;
                    } else {
                        weilanInfos = result.endCoordinateVoList;
                    }

                    addFenceAndDraw();
                }))
        );
    }

    private void initWeilanClient() {
        fenceClient = new GeoFenceClient(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(GEOFENCE_BROADCAST_ACTION);
        // The filter's action matches the one given to createPendingIntent, so fence events come
        // back to mGeoFenceReceiver.
        registerReceiver(mGeoFenceReceiver, filter);
        fenceClient.createPendingIntent(GEOFENCE_BROADCAST_ACTION);
        fenceClient.setGeoFenceListener((list, code, customId) -> {
        });
        // 1: trigger on entering the fence
        fenceClient.setActivateAction(1);
    }

    private void addFenceAndDraw() {
        // A polygon needs at least three vertices; with fewer, or a null list, no fence is added
        // or drawn and latLngs keeps its old value.
        if (weilanInfos == null || weilanInfos.size() < 3) {
            ToastUtil.showMessage(this, "围栏位置信息不足3个，添加电子围栏失败");
            return;
        }

        List<DPoint> dPoints = new ArrayList<>();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Rebuilt on each call so isInGeoArea tests against the latest vertices.
        latLngs = new ArrayList<>();
        for (WeilanInfo weilanInfo : weilanInfos) {
            LatLng latLng = new LatLng(weilanInfo.latitude, weilanInfo.longitude);
            builder.include(latLng);
            dPoints.add(new DPoint(weilanInfo.latitude, weilanInfo.longitude));
            latLngs.add(latLng);
        }
        // Same vertices as the drawn polygon, so broadcast events and the local test use one
        // shape.
        fenceClient.addGeoFence(dPoints, "v6_client");

        PolygonOptions options = new PolygonOptions();
        options.addAll(latLngs);
        // The fill uses the stroke color with alpha 0x33 in front, about 20 percent opacity.
        options.strokeColor(Color.parseColor("#089A55"))
                .fillColor(Color.parseColor("#33089A55"))
                .strokeWidth(5f);

        aMap.addPolygon(options);

        // Fits all vertices with 100 pixels of padding; the move ends in onCameraChangeFinish,
        // which now has latLngs set.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));

    }

    //处理接收的地理围栏相关广播
    private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(GEOFENCE_BROADCAST_ACTION)) {

                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                // Values 1 and 3 enable confirm and 2 and 4 disable it; others change nothing. A
                // later camera move can override this through isInGeoArea.
                int status = bundle.getInt("event");
                switch (status) {
                    case 1:
                        confirm.setEnabled(true);
                        break;
                    case 2:
                        confirm.setEnabled(false);
                        break;
                    case 3:
                        confirm.setEnabled(true);
                        break;
                    case 4:
                        confirm.setEnabled(false);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    private void initGeo() {
        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

                // A failed search (any code but success, for example without a network) has no
                // address and leaves the text as it is.
                RegeocodeAddress regeocodeAddress = rCode == AMapException.CODE_AMAP_SUCCESS && result != null
                        ? result.getRegeocodeAddress() : null;

                // Example: a formatted address that begins with the province, city, district and
                // township names keeps only the part after them in the text.
                if (needChangeText && regeocodeAddress != null) {
                    String address = regeocodeAddress.getFormatAddress();
                    String st = address.replace(regeocodeAddress.getProvince(), "");
                    String st2 = st.replace(regeocodeAddress.getCity(), "");
                    String st3 = st2.replace(regeocodeAddress.getDistrict(), "");
                    String detailAddress = st3.replace(regeocodeAddress.getTownship(), "");
                    Log.e("tagTest", "查询经纬度对应详细地址：\n" + address);
                    textSearch.setText(detailAddress);
                } else {
                    // Reached on a skipped or failed lookup; re-arms updates for the next camera
                    // move.
                    needChangeText = true;
                }

            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
                // The camera moves only on success with a non-empty result list, using the first
                // match at fixed zoom 16.
                if (rCode == AMapException.CODE_AMAP_SUCCESS && geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                        && geocodeResult.getGeocodeAddressList().size() > 0) {
                    GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                    LatLonPoint latLonPoint = address.getLatLonPoint();
                    LogUtil.e("WeilanActivity", "onGeocodeSearched" + latLonPoint.getLatitude() + "  " + latLonPoint.getLongitude());
                    centerLatLng = new LatLng((float) latLonPoint.getLatitude(), (float) latLonPoint.getLongitude());
                    aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, 16f));
                }
            }
        });
    }

    private void getAddressByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Asks for the address within 500 meters of the point in AMap coordinates; the answer
        // comes back asynchronously in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    private void initClick() {
        textSearch.setOnClickListener(view -> {
            Intent intent = new Intent(WeilanActivity.this, PlaceActivity.class);
            intent.putExtra("hint", (choseFlag == 0 ? "在哪儿接我" : "送我到哪儿"));
            // The result is handled in onActivityResult, which reads the "poiItem" extra.
            startActivityForResult(intent, REQUEST_CODE);
        });

        confirm.setOnClickListener(view -> {
            // An empty text, as before any address arrives, blocks the result and shows a toast
            // instead.
            if (TextUtils.isEmpty(textSearch.getText())) {
                ToastUtil.showMessage(WeilanActivity.this, "请选择详细的上车地址");
            } else {

                Intent intent = new Intent();
                // Result keys latLng, address and flag are what the caller reads back.
                intent.putExtra("latLng", centerLatLng);
                intent.putExtra("address", textSearch.getText().toString());
                intent.putExtra("flag", choseFlag);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

    }

    /**
     * 判断当前位置是否在围栏内
     *
     * @param map           地图
     * @param vertices      围栏顶点
     * @param currentLatLng 当前位置
     * @return 是否在围栏内
     */
    private boolean isInGeoArea(AMap map, List<LatLng> vertices, LatLng currentLatLng) {
        // Null until the fence is drawn, so before that every point counts as outside.
        if (vertices == null) {
            return false;
        }

        PolygonOptions options = new PolygonOptions();
        for (LatLng latLng : vertices) {
            options.add(latLng);
        }
        // The polygon exists only so that Polygon.contains can test the point; hiding it keeps it
        // off screen.
        options.visible(false);
        Polygon polygon = map.addPolygon(options);

        boolean result = polygon.contains(currentLatLng);
        // Removed at once so that repeated camera moves do not leave extra polygons on the map.
        polygon.remove();
        return result;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

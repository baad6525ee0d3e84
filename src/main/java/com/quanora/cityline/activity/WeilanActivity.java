/*
 * Lets the user pick a point inside a schedule's service area. Once the map has loaded, it centres
 * on the last known location, pins a marker to the screen centre and fetches the area; the corners
 * for the chosen flag are drawn and the camera fits them. Every time the camera stops, the centre
 * is stored in centerLatLng, reverse-geocoded into the search text and tested against latLngs to
 * enable confirm. A place picked in PlaceActivity moves the camera and so takes the same path;
 * confirm returns centerLatLng and the search text.
 */
package com.quanora.cityline.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evterel.component.Config;
import com.evterel.component.activity.PlaceActivity;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.quanora.cityline.CitylineService;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.WeilanInfo;
import com.quanora.cityline.entity.WeilanResult;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Picks the pickup (flag 0) or drop-off (flag 1) point of a schedule on the map, inside the area
 * the schedule serves (getWeilaninfo). In: "flag", "startId", "endId" (long), "banciId" (int).
 * Out: "flag", "latLng" (the map centre) and "address".
 */
public class WeilanActivity extends RxBaseActivity {

    MapView mapView;
    Button confirm;
    TextView textSearch;
    ImageView icRefresh;

    /**
     * Selects the corner list, the toolbar title and the search hint; any value other than 0
     * counts as drop-off.
     */
    private int choseFlag = 0;

    /**
     * Request code for PlaceActivity; onActivityResult handles only this code together with
     * RESULT_OK.
     */
    public static final int REQUEST_CODE = 18;

    AMap aMap;

    private GeocodeSearch mGeocodeSearch;

    private long startId, endId;
    private int banciId;

    private List<WeilanInfo> weilanInfos;
    /**
     * Corners of the drawn area; null until addFenceAndDraw succeeds, and isInGeoArea reads null
     * as outside.
     */
    List<LatLng> latLngs;

    /**
     * One-shot switch: false makes the next reverse-geocode answer leave the search text alone,
     * and that answer turns it back to true.
     */
    private boolean needChangeText = true;
    /**
     * The point returned by confirm; set by toCenter, by a picked place and by every camera stop.
     */
    private LatLng centerLatLng = null;

    @Override
    public void initToolBar() {
        super.initToolBar();

        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(view -> finish());
        cusToolbar.setTitle(getIntent().getIntExtra("flag", 0) == 0 ? "选择上车点" : "选择下车点");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_select_place_on_map;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Missing extras read as 0, which gives the pickup flag and zero ids.
        choseFlag = getIntent().getIntExtra("flag", 0);
        startId = getIntent().getLongExtra("startId", 0);
        endId = getIntent().getLongExtra("endId", 0);
        banciId = getIntent().getIntExtra("banciId", 0);
        mapView = findViewById(R.id.map_view);
        confirm = findViewById(R.id.confirm_button);
        textSearch = findViewById(R.id.text_search);
        icRefresh = findViewById(R.id.ic_refresh);

        // The MapView must receive onCreate before getMap and before any listener is set on the
        // map.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        initMap();
        initGeo();

        // The refresh icon brings the camera back to the last known location.
        icRefresh.setOnClickListener(view -> toCenter());

        // Empty until the area answer replaces it with the server list, which may be null.
        weilanInfos = new ArrayList<>();

        initClick();
    }

    private void toCenter() {
        // Keeps the current zoom; the camera stop that ends the animation sets centerLatLng again
        // from the map target.
        centerLatLng = new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude);
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, aMap.getCameraPosition().zoom));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView needs the activity's pause, resume and destroy calls to manage its map;
        // onCreate is forwarded in initViews.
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
        mapView.onDestroy();
    }

    private void initMap() {
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Rotation and tilt gestures are off, so the map stays flat and unrotated.
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        aMap.getUiSettings().setCompassEnabled(false);
        // Pinch zoom keeps the map centre fixed, so the centre marker still marks the point that
        // will be returned.
        aMap.getUiSettings().setGestureScaleByMapCenter(true);

        // Centre on the last known location, pin the marker at that target, then load the area,
        // whose drawing moves the camera again.
        aMap.setOnMapLoadedListener(() -> {
            toCenter();
            addCenterMarker();
            getWeilanInfo();
        });

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            // Runs once a move or animation ends, including the camera moves made by this class
            // itself.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                centerLatLng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                // Asynchronous; the address comes back in onRegeocodeSearched.
                getAddressByLatlng(centerLatLng);

                // The point may be confirmed only inside the area; until the area has come,
                // latLngs is null and confirm stays disabled.
                confirm.setEnabled(isInGeoArea(aMap, latLngs, cameraPosition.target));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled searches and other request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            PoiItem poiItem = data.getParcelableExtra("poiItem");
            if (poiItem != null) {
                textSearch.setText(poiItem.getTitle());
                // A picked place title suppresses the text of the next reverse-geocode answer,
                // which the camera move below brings.
                needChangeText = TextUtils.isEmpty(poiItem.getTitle());
                LatLonPoint latLonPoint = poiItem.getLatLonPoint();
                centerLatLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                // This move ends in onCameraChangeFinish, which geocodes the point and rechecks
                // confirm; needChangeText keeps the picked title on screen.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, aMap.getCameraPosition().zoom));
            } else {
                ToastUtil.showMessage(this, "获取数据失败，请重试");
            }
        }
    }

    private void addCenterMarker() {
        // The camera target always projects to the screen centre, so point is the centre pixel;
        // the anchor puts the bottom middle of the icon there.
        LatLng screenPosition = aMap.getCameraPosition().target;
        Point point = aMap.getProjection().toScreenLocation(screenPosition);
        Marker centerMarker = aMap.addMarker(new MarkerOptions()
                .title("")
                .anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                        R.mipmap.ic_cityline_pos))));
        // Pinned by screen pixels, the marker stays at the screen centre while the map pans.
        centerMarker.setPositionByPixels(point.x, point.y);
    }

    private void getWeilanInfo() {
        // The request runs on an io thread and the result is handled on the main thread, where the
        // map may be touched.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, CitylineService.class)
                .getWeilaninfo(banciId, startId, endId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<WeilanResult>(WeilanActivity.this, false, false, result -> {
                    // Only the list for this flag is kept; the other list of the answer is
                    // dropped.
                    if (choseFlag == 0) {
                        weilanInfos = result.startCoordinateVoList;
                    } else {
                        weilanInfos = result.endCoordinateVoList;
                    }
                    addFenceAndDraw();
                }))
        );
    }

    private void addFenceAndDraw() {
        // An area needs at least three corners; without them latLngs stays null and confirm
        // stays disabled.
        if (weilanInfos == null || weilanInfos.size() < 3) {
            ToastUtil.showMessage(this, "围栏位置信息不足3个，添加电子围栏失败");
            return;
        }

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Rebuilt on each call in the server's order, which is the order in which the outline
        // joins the corners.
        latLngs = new ArrayList<>();
        for (WeilanInfo weilanInfo : weilanInfos) {
            LatLng latLng = new LatLng(weilanInfo.latitude, weilanInfo.longitude);
            builder.include(latLng);
            latLngs.add(latLng);
        }

        PolygonOptions options = new PolygonOptions();
        options.addAll(latLngs);
        options.strokeColor(Color.parseColor("#089A55"))
                .fillColor(Color.parseColor("#33089A55"))
                .strokeWidth(5f);
        aMap.addPolygon(options);

        // Fits the whole area on screen; the camera change rechecks confirm against latLngs.
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
    }

    private void initGeo() {
        // Created once; the same listener handles every reverse-geocode answer.
        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                if (needChangeText) {
                    // "Province City District Town Road 5" becomes "Road 5".
                    String address = regeocodeAddress.getFormatAddress();
                    // Each component is removed wherever it appears in the formatted address, in
                    // this order.
                    String st = address.replace(regeocodeAddress.getProvince(), "");
                    String st2 = st.replace(regeocodeAddress.getCity(), "");
                    String st3 = st2.replace(regeocodeAddress.getDistrict(), "");
                    textSearch.setText(st3.replace(regeocodeAddress.getTownship(), ""));
                } else {
                    needChangeText = true;
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
    }

    private void getAddressByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Asks for an address around the point, given in AMap coordinates.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    private void initClick() {
        textSearch.setOnClickListener(view -> {
            Intent intent = new Intent(WeilanActivity.this, PlaceActivity.class);
            // The hint follows the flag; the pick comes back in onActivityResult under
            // REQUEST_CODE.
            intent.putExtra("hint", (choseFlag == 0 ? "在哪儿接我" : "送我到哪儿"));
            startActivityForResult(intent, REQUEST_CODE);
        });

        confirm.setOnClickListener(view -> {
            // An empty search text blocks confirm even inside the area, for instance before the
            // first reverse-geocode answer.
            if (TextUtils.isEmpty(textSearch.getText())) {
                ToastUtil.showMessage(WeilanActivity.this, "请选择详细的上车地址");
            } else {
                Intent intent = new Intent();
                // The LatLng travels as a Parcelable; flag lets the caller tell a pickup result
                // from a drop-off result.
                intent.putExtra("latLng", centerLatLng);
                intent.putExtra("address", textSearch.getText().toString());
                intent.putExtra("flag", choseFlag);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Whether the point lies inside the area with these corners.
     */
    private boolean isInGeoArea(AMap map, List<LatLng> corners, LatLng point) {
        // Before the area arrives there are no corners, so every point counts as outside.
        if (corners == null) {
            return false;
        }
        // The map's own contains test needs a Polygon, so a hidden one is added for each check and
        // removed right after, leaving only the drawn area on the map.
        PolygonOptions options = new PolygonOptions();
        for (LatLng latLng : corners) {
            options.add(latLng);
        }
        options.visible(false);
        Polygon polygon = map.addPolygon(options);
        boolean result = polygon.contains(point);
        polygon.remove();
        return result;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

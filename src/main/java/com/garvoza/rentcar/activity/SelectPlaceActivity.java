/*
 * Lets the user pick one location on a map and returns its coordinates and address. The camera
 * starts at the last known location, and a marker fixed at the screen centre marks the chosen
 * point. Each time the camera stops, its centre is reverse-geocoded into the text field and the
 * confirm button turns on. An IME search geocodes the typed text within the last known city and
 * moves the camera there. currentLatlng is the shared point that every path updates and that
 * confirm returns with RESULT_OK.
 */
package com.garvoza.rentcar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.rentcar.R;

/**
 * Implementing the geocode listener routes both the forward and reverse search callbacks into this
 * activity.
 */
public class SelectPlaceActivity extends RxBaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    MapView   map_view;

    EditText edit_place;
    Button   ojbk;
    ImageButton refreshBtn;

    AMap     mAMap;

    GeocodeSearch mGeocodeSearch;

    /**
     * The point returned on confirm. It is set by the refresh button, by each camera stop and by a
     * successful text search.
     */
    LatLng currentLatlng;


    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        // The caller passes 0 for pickup; any other value shows the destination title.
        int type = getIntent().getIntExtra("type", 0);
        if(type == 0){
            cusToolbar.setTitle("选择上车点");
        }else {
            cusToolbar.setTitle("选择目的地");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_rental_choice_place;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        map_view = findViewById(R.id.map_view);
        edit_place = findViewById(R.id.edit_place);
        ojbk = findViewById(R.id.ojbk);
        refreshBtn = findViewById(R.id.refresh_btn);
        // The map view gets the activity's onCreate state here. onResume, onPause and onDestroy
        // are forwarded in the overrides below.
        map_view.onCreate(savedInstanceState);

        // Recenters on the last known location. mAMap is assigned further down, but a click can
        // only happen after initViews returns. The animation's finish triggers a reverse geocode
        // of the new centre.
        refreshBtn.setOnClickListener(v -> {
            EmLoc refreshLoc = EmUtil.getLastLoc();
            currentLatlng = new LatLng(refreshLoc.latitude, refreshLoc.longitude);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(currentLatlng);
            mAMap.animateCamera(cameraUpdate);
        });
        int type = getIntent().getIntExtra("type", 0);
        if(type == 0){
            edit_place.setHint("请输入详细的上车地点");
        }else {
            edit_place.setHint("请输入详细的目的地地址");
        }

        mAMap = map_view.getMap();

        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(this);

        mAMap.getUiSettings().setZoomControlsEnabled(false);//设置缩放按钮不显示
        mAMap.getUiSettings().setRotateGesturesEnabled(false);//设置旋转手势无效
        mAMap.getUiSettings().setRotateGesturesEnabled(false);
        mAMap.getUiSettings().setTiltGesturesEnabled(false);//设置倾斜手势无效

        // The marker is placed only once the map has loaded, because it is positioned by
        // projecting the camera centre to screen pixels.
        mAMap.setOnMapLoadedListener(() -> addMarkersToMap());

        // While the camera moves, confirm is disabled and greyed. When it stops, the centre
        // becomes currentLatlng and its address is looked up, and the reverse geocode callback
        // turns confirm back on.
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                ojbk.setEnabled(false);
                ojbk.setBackgroundResource(R.drawable.shape_button_gray_4dp);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                currentLatlng = cameraPosition.target;
                getAddressByLatlng(currentLatlng);
            }
        });

        EmLoc lastLoc = EmUtil.getLastLoc();
        currentLatlng = new LatLng(lastLoc.latitude, lastLoc.longitude);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(currentLatlng);
        // This first camera move ends in onCameraChangeFinish, so the field fills with the address
        // of the starting point.
        mAMap.animateCamera(cameraUpdate);

        // Focusing a non-empty field clears it and disables confirm, so an edited partial address
        // cannot be returned until a search succeeds.
        edit_place.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                //获取焦点清除内容
                EditText edit_place = (EditText) view;
                if (!TextUtils.isEmpty(edit_place.getText().toString())) {
                    edit_place.setText("");
                    ojbk.setEnabled(false);
                    ojbk.setBackgroundResource(R.drawable.shape_button_gray_4dp);
                }
            }
        });

        edit_place.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null && manager.isActive() && getCurrentFocus() != null) {
                    if (getCurrentFocus().getWindowToken() != null)
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                //隐藏键盘，并执行搜索
                String place = v.getText().toString();
                // The search is asynchronous; onGeocodeSearched handles the result.
                moveToPosByText(place);
                return true;
            }
            return false;
        });

        ojbk.setOnClickListener(v -> {
            //设置完成-》返回
            Intent intent = new Intent();
            // The address returned is whatever text the field holds at click time, paired with
            // currentLatlng.
            intent.putExtra("lat", currentLatlng.latitude);
            intent.putExtra("lng", currentLatlng.longitude);
            intent.putExtra("address", edit_place.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        });
    }

    /**
     * 在地图上添加marker
     */
    private void addMarkersToMap() {
        // The marker is placed by pixel position at the camera centre, so it stays at that screen
        // spot while the map pans. Anchor (0.5, 1) puts the icon's bottom centre on the point.
        LatLng centerPos = mAMap.getCameraPosition().target;
        Point targetPoint = mAMap.getProjection().toScreenLocation(centerPos);
        MarkerOptions markerOptions = new MarkerOptions().title("")
                .anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_mark_position));
        Marker marker = mAMap.addMarker(markerOptions);
        marker.setPositionByPixels(targetPoint.x, targetPoint.y);
    }

    @Override
    protected void onResume() {
        super.onResume();
        map_view.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        map_view.onPause();
    }

    @Override
    protected void onDestroy() {
        map_view.onDestroy();
        super.onDestroy();
    }

    /**
     * 根据经纬度获取地址
     */
    private void getAddressByLatlng(LatLng latlng) {
        LatLonPoint latLonPoint = new LatLonPoint(latlng.latitude, latlng.longitude);
        // Looks up the address within 500 metres of the point using AMap coordinates. The answer
        // arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500f, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }

    /**
     * 查询地址并把地址对应的点移动到地图中间
     */
    private void moveToPosByText(String text) {
        EmLoc lastLoc = EmUtil.getLastLoc();
        // The search is limited to the city of the last known location. The answer arrives in
        // onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(text, lastLoc.city);
        mGeocodeSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // a failed search (e.g. no network) delivers no address
        if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
        // Removes the province, city, district and township from the full address, leaving the
        // street part. Each replace removes every occurrence of its text.
        String briefFormatAddress = address.getFormatAddress().replace(address.getProvince(), "").replace(address.getCity(), "")
                .replace(address.getDistrict(), "").replace(address.getTownship(), "");
        Log.e("tagTest", "查询经纬度对应详细地址：\n" + briefFormatAddress);
        edit_place.setText(briefFormatAddress);
        ojbk.setEnabled(true);
        ojbk.setBackgroundResource(R.drawable.shape_button_accent);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        if (rCode == AMapException.CODE_AMAP_SUCCESS && geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                && geocodeResult.getGeocodeAddressList().size() > 0) {
            // Only the first match is used; the camera jumps there at zoom 16. Clearing focus
            // means the next tap on the field clears it again.
            GeocodeAddress geocodeAddress = geocodeResult.getGeocodeAddressList().get(0);
            LatLonPoint point = geocodeAddress.getLatLonPoint();
            currentLatlng = new LatLng(point.getLatitude(), point.getLongitude());
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatlng, 16));
            edit_place.clearFocus();
            ojbk.setEnabled(true);
            ojbk.setBackgroundResource(R.drawable.shape_button_accent);
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

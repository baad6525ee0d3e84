/*
 * Lets the user pick a point on an AMap map and returns it to the caller. A pin sits at the centre
 * of the screen. Each time the camera stops, the centre is reverse geocoded and the field is
 * filled with a shortened address. Typing a place and pressing search geocodes it within the last
 * known city and moves the map there. currentLatlng is written by the refresh button, by camera
 * stops and by geocode hits, and it is what the confirm button returns, together with the field
 * text, as RESULT_OK. The type extra changes only the title and hint.
 */
package com.garvoza.baoche.activity;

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
import com.amap.api.maps.UiSettings;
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
import com.garvoza.baoche.R;

public class SelectPlaceActivity extends RxBaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    MapView map_view;
    EditText edit_place;
    /**
     * Confirm button; it turns gray and disabled while the map moves or the field is cleared, and
     * is enabled again only when a geocode or reverse geocode result arrives.
     */
    Button ojbk;
    ImageButton refreshBtn;
    AMap mAMap;
    GeocodeSearch mGeocodeSearch;
    /**
     * The point that confirm returns.
     */
    LatLng currentLatlng;


    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        // Type 0 means pickup; any other value is treated as destination.
        int type = getIntent().getIntExtra("type", 0);
        if(type == 0){
            cusToolbar.setTitle("选择上车点");
        }else{
            cusToolbar.setTitle("选择目的地");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bc_choice_place;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        map_view = findViewById(R.id.map_view);
        edit_place = findViewById(R.id.edit_place);
        ojbk = findViewById(R.id.ojbk);
        refreshBtn = findViewById(R.id.refresh_btn);

        // MapView must receive onCreate with the saved state before getMap is used; its lifecycle
        // calls are forwarded in onResume, onPause and onDestroy.
        map_view.onCreate(savedInstanceState);

        int type = getIntent().getIntExtra("type", 0);
        if(type == 0){
            edit_place.setHint("请输入详细的上车地点");
        }else{
            edit_place.setHint("请输入详细的目的地地址");
        }

        // Recentres on the last known location; when that camera move ends, the reverse geocode
        // runs as for a drag.
        refreshBtn.setOnClickListener(v -> {
            EmLoc emLoc = EmUtil.getLastLoc();
            currentLatlng = new LatLng(emLoc.latitude, emLoc.longitude);
            CameraUpdate update = CameraUpdateFactory.newLatLng(currentLatlng);
            mAMap.animateCamera(update);
        });

        mAMap = map_view.getMap();
        mGeocodeSearch = new GeocodeSearch(this);
        mGeocodeSearch.setOnGeocodeSearchListener(this);
        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setTiltGesturesEnabled(false);
        // The pin is placed by screen pixels from the camera target, so it is added once the map
        // has loaded.
        mAMap.setOnMapLoadedListener(() -> addMarkersToMap());

        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // Confirm is blocked while moving so that the address from the previous position
                // cannot be returned with a new point.
                ojbk.setEnabled(false);
                ojbk.setBackgroundResource(R.drawable.shape_button_gray_4dp);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The point under the centre pin becomes the selection, and its address is looked
                // up asynchronously.
                currentLatlng = cameraPosition.target;
                getAddressByLatlng(currentLatlng);
            }
        });

        // The first camera move goes to the last known location, and its finish produces the first
        // address shown.
        EmLoc emLoc = EmUtil.getLastLoc();
        currentLatlng = new LatLng(emLoc.latitude, emLoc.longitude);
        CameraUpdate update = CameraUpdateFactory.newLatLng(currentLatlng);
        mAMap.animateCamera(update);

        // Focusing a filled field empties it for a new query and disables confirm until a result
        // comes back.
        edit_place.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                EditText editText = (EditText) v;
                if(!TextUtils.isEmpty(editText.getText().toString())){
                    editText.setText("");
                    ojbk.setEnabled(false);
                    ojbk.setBackgroundResource(R.drawable.shape_button_gray_4dp);
                }
            }
        });

        edit_place.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_SEARCH){
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard only when an input method is active and a focused window
                // exists.
                if(inputMethodManager != null && inputMethodManager.isActive()&& getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                moveToPosByText(v.getText().toString());
                return true;
            }
            return false;
        });

        ojbk.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Returns the current point with whatever text the field holds, which the user may
            // have edited after the lookup.
            intent.putExtra("lat", currentLatlng.latitude);
            intent.putExtra("lng", currentLatlng.longitude);
            intent.putExtra("address", edit_place.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * 在地图中央添加定位图标
     */
    private void addMarkersToMap() {
        LatLng latLng = mAMap.getCameraPosition().target;
        Point screenPosition = mAMap.getProjection().toScreenLocation(latLng);

        // An anchor of (0.5, 1.0) puts the bottom centre of the icon on the point, so the pin's
        // tip marks the map centre.
        Marker approveMarker = mAMap.addMarker(new MarkerOptions()
                .title("")
                .anchor(0.5f, 1.0f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_mark_position)));
        // The pin is placed by pixels rather than by coordinates, so it is positioned on the
        // screen rather than on the map.
        approveMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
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
        // The map is torn down before the activity's own teardown.
        map_view.onDestroy();
        super.onDestroy();
    }

    /**
     * 逆地理编码查询
     */
    private void getAddressByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // Looks up addresses within a radius of 500 around the point using AMap coordinates; the
        // answer arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        mGeocodeSearch.getFromLocationAsyn(query);
    }


    /**
     * 地理编码查询
     */
    private void moveToPosByText(String text){
        // The search is scoped to the city of the last known location; the answer arrives in
        // onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(text, EmUtil.getLastLoc().city);
        mGeocodeSearch.getFromLocationNameAsyn(query);
    }


    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // A failed search delivers no address
        if (rCode != AMapException.CODE_AMAP_SUCCESS || regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
            return;
        }
        RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
        // Strips the province, city, district and township names from the full address; for
        // example, "P省C市D区T街道X路1号" becomes "X路1号". Each replace removes every occurrence of its
        // name.
        String briefFormatAddress = address.getFormatAddress()
                .replace(address.getProvince(), "")
                .replace(address.getCity(), "")
                .replace(address.getDistrict(), "")
                .replace(address.getTownship(), "");
        // Logs the shortened address.
        Log.e("tagTest", "查询经纬度对应详细地址：\n" + briefFormatAddress);
        edit_place.setText(briefFormatAddress);
        ojbk.setEnabled(true);
        ojbk.setBackgroundResource(R.drawable.shape_button_accent);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Only the first match is used, and the map jumps to it at zoom 16.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                    geocodeResult.getGeocodeAddressList().size() > 0) {
                // Takes the first match and jumps there at zoom 16 with moveCamera, without
                // animation.
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                LatLonPoint rawPoint =  address.getLatLonPoint();
                currentLatlng = new LatLng(rawPoint.getLatitude(), rawPoint.getLongitude());
                mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatlng, 16));
                // Drops focus so that a later tap on the field refocuses it and runs the clearing
                // listener.
                edit_place.clearFocus();
                ojbk.setEnabled(true);
                ojbk.setBackgroundResource(R.drawable.shape_button_accent);
             }
        }
    }

    @Override
    public boolean isEnableSwipe() {
        // Swipe-to-close is turned off, as on the order form.
        return false;
    }
}

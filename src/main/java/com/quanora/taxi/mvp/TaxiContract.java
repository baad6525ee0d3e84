/*
 * Contract between TaxiPresenter and the screen: the presenter runs map searches and server calls
 * and reports each result through one of the View callbacks. Results of its server calls are
 * delivered on the main thread.
 */
package com.quanora.taxi.mvp;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.component.rxmvp.RxManager;
import com.quanora.taxi.entity.NearDriver;
import com.quanora.taxi.entity.TaxiOrder;

import java.util.List;

/**
 * The taxi screen as TaxiPresenter drives it.
 */
public interface TaxiContract {

    interface View {
        /**
         * The presenter adds every subscription it starts to this manager, so the manager governs
         * how long they live.
         */
        RxManager getRxManager();

        void initFragment();

        void initToolbar();

        void initView();

        void initMap();

        void setLocPos(AMapLocation location);

        /**
         * The address of the map centre: short form (without province, city, district and
         * township) and full form.
         */
        void getGeoAddress(String address, String detailAddr);

        void addCenterMarker();

        void addStartAndEndZoomLoc(LatLng start, LatLng end);

        /**
         * Receives only non-null lists.
         */
        void showNearDriver(List<NearDriver> nearDriverList);

        /**
         * Called only for successful drive routes.
         */
        void showPath(DriveRouteResult result);

        void showOrder(TaxiOrder order);

        /**
         * Called once per created order, before polling starts.
         */
        void createOrderSuc(TaxiOrder order);

        void onCancelOrderSuc();

        /**
         * Called when polling gets the order-missing or validation error code.
         */
        void orderNotExist();

        /**
         * orderId tells which order the driver position belongs to.
         */
        void showDriverLoc(long orderId, double lat, double lng, float bearing, String serviceType);

        void showDriveMarker(double lat, double lng, float bearing);

        void actFinish();
    }
}

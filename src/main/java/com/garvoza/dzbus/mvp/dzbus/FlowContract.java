/*
 * Defines the MVP contract for the bus trip screen. Model returns order, line, driver and
 * driver-location data as RxJava Observables. Presenter drives the map markers, route planning and
 * zoom, along with order polling, trip sharing and lifecycle hooks. View, implemented by
 * FlowActivity, renders orders and titles, swaps the bottom fragment and reports a successful
 * cancel.
 */
package com.garvoza.dzbus.mvp.dzbus;

import android.support.v4.app.Fragment;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.rxmvp.RxManager;
import com.garvoza.dzbus.entity.BusOrder;
import com.garvoza.dzbus.entity.LineDetailBean;

import rx.Observable;

public interface FlowContract {

    interface Model {

        Observable<BusOrder> getBusOrder(long orderId);

        Observable<LineDetailBean> getLineDetail(String lineId);

        Observable<DriverInfo> queryDriver(long driverId);

        /**
         * A driver position lookup needs the driver, the order's service type and its company id.
         */
        Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId);

    }

    interface View {

        /**
         * FlowActivity returns the mRxManager field it inherits from its base activity.
         */
        RxManager getRxManager();

        /**
         * Receives each fresh order; FlowActivity uses the status change to decide when to open
         * the evaluation screen.
         */
        void showOrder(BusOrder busOrder);

        void setTitle(BusOrder busOrder);

        void switchFragment(Fragment fragment);

        void onCancelOrderSuc();

    }

    interface Presenter {

        /**
         * Same lookup parameters as the model's driver location call, plus the order id.
         */
        void getDriverLoc(long driverId, String serviceType, long companyId, long orderId);

        void addStartAndEndMarker();

        void routePlanByRouteSearch(LatLng startP, LatLng endP);

        void showPath(DriveRouteResult driveRouteResult);

        void zoomMap(int type, LatLng drivingLatLng);

        void zoomMapByOrderStatus();

        void showDriveMarker(double lat, double lng, float bearing);

        void routePlanByOrderStatus();

        /**
         * FlowActivity forwards onStart, onResume, onPause and onStop to these hooks after its own
         * super calls.
         */
        void onStart();

        void onPause();

        void onStop();

        void onResume();

        void onDestroy();

        /**
         * Called once from initViews, right after the presenter is constructed.
         */
        void initMap();

        /**
         * Reached from the bottom fragment through the activity's bridge.
         */
        void locRefresh();

        void queryOrderInTime(long orderId);

        void cancelQueryInTime();

        void getSites();

        /**
         * Triggered by the toolbar's right-hand text button.
         */
        void shareTravel();

    }
}

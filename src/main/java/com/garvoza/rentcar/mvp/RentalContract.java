/*
 * Declares the view, presenter and model roles for a rental-order screen. The presenter pulls
 * orders, driver details, driver locations and use-car applications from the model as RxJava
 * observables, and pushes orders, routes, positions and geocoded addresses to the view. The view
 * supplies the RxManager that holds the presenter's subscriptions, so those requests live as long
 * as the view keeps that manager.
 */
package com.garvoza.rentcar.mvp;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.rxmvp.RxManager;
import com.garvoza.rentcar.entity.DriverInfo;
import com.garvoza.rentcar.entity.RentalOrder;
import com.garvoza.rentcar.entity.UseCarApply;

import rx.Observable;

public interface RentalContract {

    /**
     * Result sink for the presenter; showPath is overloaded, one form for navigation-engine paths
     * and one for route-search results.
     */
    interface View {
        void getGeoAddress(String shortAddress,String fullAddress);

        RxManager getRxManager();

        void initToolbar();

        void initView();

        void initFragment();

        void initMap();

        void showPath(int[] routeIds, AMapNaviPath path);

        void showOrder(RentalOrder order);

        void actFinish();

        void onCancelOrderSuc();

        /**
         * For an order already at its destination, the presenter passes the order's end point with
         * bearing 0 instead of a live position.
         */
        void showDriverLoc(long orderId, double lat, double lon, float bearing, String serviceType);

        void showDriveMarker(double lat, double lon, float bearing);

        void paySuc();

        void addStartAndEndZoomLoc(LatLng start, LatLng end);

        /**
         * Receives the planned path's total length and total time from the navigation engine.
         */
        void showLeft(int length, int second);

        void showPath(DriveRouteResult driveRouteResult);

        void showApply(UseCarApply apply);
    }

    interface Presenter {
        void getAddressByLatlng(LatLng latLng);

        void routePlanByRouteSearch(LatLng from, LatLng to);

        void queryOrder(long orderId);

        void queryDriver(RentalOrder rentalOrder);

        void onDestory();

        void cancelOrder(long orderId);

        /**
         * Plans through the navigation engine from the last known location to this point, unlike
         * the two-point overload, which uses route search.
         */
        void routePlanByRouteSearch(Double lat, Double lon);//内部获取自身位置

        /**
         * Re-queries the order on a repeating schedule until cancelQueryInTime is called.
         */
        void queryOrderInTime(long orderId);

        void cancelQueryInTime();

        void getDriverLoc(long driverId, String serviceType, long companyId, long orderId);

        void getApply(long applyId);

        void cancelApply(UseCarApply useCarApply);
    }

    interface Model {
        Observable<RentalOrder> getBaocheOrder(long orderId);

        Observable<DriverInfo> queryDriver(long driverId);

        Observable<Object> cancelOrder(long orderId, String reason);

        Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId);

        Observable<UseCarApply> getApply(long applyId);

        /**
         * The version is read from the application entity and sent together with its id.
         */
        Observable<Object> cancelApply(long applyId,int version);
    }
}

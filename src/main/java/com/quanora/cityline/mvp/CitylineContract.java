/*
 * Declares what the cityline order screen offers its presenter. Of these methods,
 * CitylinePresenter in this document calls getRxManager, showPath, showOrder and showDriverLoc; it
 * does not call the others.
 */
package com.quanora.cityline.mvp;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.component.rxmvp.RxManager;
import com.quanora.cityline.entity.BudgetBean;
import com.quanora.cityline.entity.CitylineOrder;
import com.quanora.cityline.entity.ZcBusiness;

import java.util.List;

/**
 * MVP contract of the cityline order screen: CitylinePresenter polls the order and the driver's
 * position and plans routes; the View draws them.
 */
public interface CitylineContract {

    interface View {
        /**
         * CitylinePresenter adds each of its request subscriptions here.
         */
        RxManager getRxManager();

        void initView();

        void initMap();

        void initToolbar();

        void initFragment();

        void setLocPos(AMapLocation location);

        void getGeoAddress(String address, String detailAddr);

        void addCenterMarker();

        void addStartAndEndZoomLoc(LatLng startLatlng, LatLng endLatlng);

        void showZcBusType(List<ZcBusiness> zcBusinesses);

        void showBudgetFee(BudgetBean budgetBean);

        /**
         * Reached only with a successful route that has at least one path.
         */
        void showPath(DriveRouteResult result);

        void showOrder(CitylineOrder citylineOrder);

        void createOrderSuc(CitylineOrder citylineOrder);

        void onCancelOrderSuc();

        void paySuc(long orderId);

        /**
         * orderId and serviceType are passed through from the order poll, so the position can be
         * tied to its order.
         */
        void showDriverLoc(long orderId, double driverLat, double driverLng, float bearing, String serviceType);

        void showDriveMarker(double driverLat, double driverLng, float rotate);

        void actFinish();
    }
}

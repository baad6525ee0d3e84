package com.garvoza.baoche.mvp;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.rxmvp.RxManager;
import com.garvoza.baoche.entity.BaocheOrder;
import com.garvoza.baoche.entity.DriverInfo;
import com.garvoza.baoche.entity.UseCarApply;

import rx.Observable;

/**
 * MVP contract of the chartered order screen: View renders, Presenter drives requests and the
 * polling timer, Model returns Rx Observables delivered on the main thread.
 */
public interface BaocheContract {

    interface View {
        RxManager getRxManager();

        void showOrder(BaocheOrder order);

        void showApply(UseCarApply apply);

        void showDriverLoc(long orderId, double lat, double lng, float bearing);

        void showPath(DriveRouteResult driveRouteResult);

        /**
         * The application was cancelled, or the order no longer exists.
         */
        void onCancelOrderSuc();
    }

    interface Presenter {
        void queryOrder(long orderId);

        /**
         * Repeats queryOrder every 5 seconds until cancelQueryInTime; calling it again replaces
         * the running poll.
         */
        void queryOrderInTime(long orderId);

        void cancelQueryInTime();

        void queryDriver(BaocheOrder order);

        void getDriverLoc(long driverId, String serviceType, long companyId, long orderId);

        void getApply(long applyId);

        void cancelApply(UseCarApply apply);

        void routePlanByRouteSearch(LatLng from, LatLng to);
    }

    interface Model {
        Observable<BaocheOrder> getBaocheOrder(long orderId);

        Observable<DriverInfo> queryDriver(long driverId);

        Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId);

        Observable<UseCarApply> getApply(long applyId);

        Observable<Object> cancelApply(long applyId, int version);
    }
}

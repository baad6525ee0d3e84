/*
 * Declares the screen, presenter and data-source roles for the ride-hailing flow. View lists what
 * can be drawn or reported on the screen. Presenter lists actions the screen can start, and Model
 * lists server calls that return rx Observables. Presenter methods return nothing, while View
 * declares matching callbacks such as createOrderSuc, onCancelOrderSuc and showBudgetFee. Several
 * Presenter methods mirror Model ones but take different parameters.
 */
package com.quanora.zhuanche.mvp;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverLoc;
import com.evterel.common.entity.QuanoraBaseOrder;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.rxmvp.RxManager;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.BusinessResult;
import com.quanora.zhuanche.entity.DriverInfo;
import com.quanora.zhuanche.entity.NearDriver;
import com.quanora.zhuanche.entity.ZcBusiness;
import com.quanora.zhuanche.entity.ZhuancheOrder;

import java.util.List;

import rx.Observable;

public interface ZhuancheContract {

    interface View {
        /**
         * Remaining distance in metres and time in seconds.
         */
        void showLeft(int metres, int seconds);

        void setLocPos(AMapLocation aMapLocation);      // 获取到自己的经纬度

        void getGeoAddress(String address, String detailAddr);     //获取根据经纬度获取到的地址

        void initMap();

        void initView();

        void initToolbar();

        void addCenterMarker();

        void initFragment();

        void showNearDriver(List<NearDriver> nearDriverList);       //展示附近的司机

        RxManager getRxManager();

        void showOrder(ZhuancheOrder order);      //显示订单

        void showPayDialog(boolean cancel);     //进行支付的dialog的显示

        void paySuc();      //支付成功

        /**
         * Carries the order id and service type along with the position and heading.
         */
        void showDriverLoc(long orderId, double lat, double lng, float angle, String serviceType);      //展示司机的位置

        void showZcBusType(List<ZcBusiness> list);      //显示不同的车型

        void showBudgetFee(BudgetBean budgetBean);

        void orderNotExist();       //订单不存在

        void createOrderSuc(ZhuancheOrder order);

        void onCancelOrderSuc();

        void addStartAndEndZoomLoc(LatLng start, LatLng end);       //放大到起始点和结束点

        void actFinish();     //界面结束

        void showPrePay(ZhuancheOrder order);

        void showPath(DriveRouteResult result);     //绘制起始点和结束点的路线

        /**
         * An overload taking ids and a navigation path, alongside the one that takes a route
         * search result.
         */
        void showPath(int[] ids, AMapNaviPath naviPath);

        /**
         * Takes only a position and bearing, unlike showDriverLoc, which also takes the order id
         * and service type.
         */
        void showDriveMarker(double lat, double lng, float bearing);       //展示司机的位置
    }

    interface Presenter {
        void queryNearDriver(double lat, double lng);

        /**
         * Plans a route between two given points, whereas the overload below takes only
         * destination coordinates.
         */
        void routePlanByRouteSearch(LatLng startLatLng, LatLng endLatLng);

        void getAddressByLatlng(LatLng latLng);

        /**
         * Boxed Double parameters allow null, unlike the LatLng overload above.
         */
        void routePlanByRouteSearch(Double destLat, Double destLng);

        /**
         * Takes the whole order, while the Model's cancelOrder takes only its id.
         */
        void cancelOrder(ZhuancheOrder zhuancheOrder);

        /**
         * Takes no parameters, while the Model's getRunningOrder needs a service type.
         */
        void getRunningOrder();

        /**
         * The Model call that takes the same order id is getTaxiOrder.
         */
        void queryOrder(long orderId);

        /**
         * The Presenter takes whether the estimate is paid ahead; the Model instead takes the pay
         * mode sent for it ("PRE_PAY_MENT" or empty).
         */
        void payOrder(long orderId, String channel, boolean isPrePay);

        void queryOrderInTime(long orderId);        //实时查询订单信息

        void queryDriver(ZhuancheOrder zhuancheOrder);

        /**
         * Unlike the Model call, the Presenter also receives the order id.
         */
        void getDriverLoc(long driverId, String orderType, long companyId, long orderId);     //获取司机的位置

        void queryZcBusiness(long companyId);      //查询网约车的商务品类

        void createOrder(long bookTime, double budgetFee, long businessId,
                         long companyId, long couponId,
                         long modelId, long passengerId, String passengerName, String orderAddress, String passengerPhone, boolean book);     //进行创建订单

        /**
         * Pairs with queryOrderInTime and ends the repeated order query it starts.
         */
        void cancelQueryInTime();

        void queryCompany(double lat, double lng, String adCode, String cityCode);

        void onDestory();

        /**
         * Boxed parameters allow null, unlike the primitive ids used elsewhere.
         */
        void queryPrice(Long businessId, Long companyId, Double distance,
                        Long modelId, Long time);
    }

    interface Model {

        Observable<Object> cancelOrder(long orderId);

        /**
         * Takes no order id, unlike the Presenter's getDriverLoc.
         */
        Observable<DriverLoc> getDriverLoc(long driverId, String orderType, long companyId);

        Observable<BusinessResult> queryZcBusiness(long companyId);

        /**
         * Emits a Long, unlike the Presenter version, which returns nothing.
         */
        Observable<Long> createOrder(long bookTime, double budgetFee, long businessId,
                                     long companyId, long couponId,
                                     long modelId, long passengerId, String passengerName, String orderAddress, String passengerPhone, boolean book);

        Observable<ZhuancheOrder> getTaxiOrder(long orderId);

        Observable<Object> payOrder(long orderId, String channel, String payMode);

        Observable<CompanyInfo> queryCompany(double lat, double lng, String adCode, String cityCode);

        /**
         * Emits a list of base orders filtered by the given service type string.
         */
        Observable<List<QuanoraBaseOrder>> getRunningOrder(String serviceType);

        Observable<BudgetBean> queryPrice(Long businessId, Long companyId, Double distance,
                                          Long modelId, Long time);

        /**
         * Takes only the driver id, while the Presenter's queryDriver takes the whole order.
         */
        Observable<DriverInfo> queryDriver(long driverId);
    }


}

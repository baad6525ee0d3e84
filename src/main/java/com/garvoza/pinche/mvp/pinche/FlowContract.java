/*
 * Declares the MVP contract for the carpool flow screen, which FlowActivity, FlowPresenter and
 * FlowModel build on. The view side lets the presenter show an order, set the title by status,
 * swap the bottom fragment and report a successful cancel. The model side returns RxJava
 * Observables for the order, the driver's details and the driver's position. The presenter side
 * covers map setup, driver markers, route planning by order status, timed order polling, trip
 * sharing and the activity lifecycle calls that FlowActivity forwards to it.
 */
package com.garvoza.pinche.mvp.pinche;

import android.support.v4.app.Fragment;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.route.DriveRouteResult;
import com.evterel.common.entity.DriverInfo;
import com.evterel.common.entity.DriverLoc;
import com.evterel.component.rxmvp.RxManager;
import com.garvoza.pinche.entity.PincheOrder;

import rx.Observable;

public interface FlowContract {

    /**
     * Implemented by FlowActivity; showOrder also triggers setTitle and may switch in the
     * RunningFragment.
     */
    interface View {
        /**
         * 获取rxmanager
         *
         * @return
         */
        RxManager getRxManager();

        /**
         * 显示订单详情面板
         */
        void showOrder(PincheOrder pincheOrder);

        /**
         * 设置订单面板标题
         */
        void setTitle(PincheOrder pincheOrder);

        /**
         * 变更fragment
         */
        void switchFragment(Fragment fragment);

        /**
         * 取消拼车成功
         */
        void onCancelOrderSuc();
    }

    /**
     * Each method is one network request. FlowModel delivers the unwrapped result on the Android
     * main thread.
     */
    interface Model {
        /**
         * 获取订单详情
         *
         * @param orderId 订单id
         */
        Observable<PincheOrder> getPincheOrder(long orderId);

        /**
         * 查询行程中的司机信息
         *
         * @param driverId 司机id
         */
        Observable<DriverInfo> queryDriver(long driverId);

        /**
         * 司机坐标
         *
         * @param driverId    司机id
         * @param serviceType 业务类型
         * @param companyId   子公司id
         */
        Observable<DriverLoc> getDriverLoc(long driverId, String serviceType, long companyId);
    }

    /**
     * FlowActivity calls initMap once after construction and forwards onStart to onStop. It calls
     * shareTravel from the toolbar and locRefresh from the fragment bridge.
     */
    interface Presenter {
        /**
         * 初始化地图
         */
        void initMap();

        /**
         * 司机标签标注,当坐标改变时
         */
        void showDriveMarker(double latitude, double longitude, float bearing);

        /**
         * 画规划路径
         */
        void showPath(DriveRouteResult driveRouteResult);

        /**
         * 规划路线
         *
         * @param myLatLng  起点
         * @param endLatLng 终点
         */
        void routePlanByRouteSearch(LatLng myLatLng, LatLng endLatLng);

        /**
         * 抽取的zoomMap方法  执行缩放
         */
        void zoomMap(int zoomType, LatLng driverLoc);

        /**
         * 根据订单状态缩放地图
         */
        void zoomMapByOrderStatus();

        /**
         * 根据订单状态来进行路线规划
         * 1.为登车前,规划司机起点->我的上车点路线
         * 2.为行程中,规划我的起点到终点的路线
         */
        void routePlanByOrderStatus();

        /**
         * 添加起始点和终点的maker,并地图中取消掉司机位置marker
         */
        void addStartAndEndMarker();

        /**
         * 延迟查询订单
         */
        void queryOrderInTime(long orderId);

        /**
         * 取消延迟查询
         */
        void cancelQueryInTime();

        /**
         * 刷新司机位置
         */
        void locRefresh();

        /**
         * 查询司机位置
         */
        void getDriverLoc(long driverId, String serviceType, long companyId, long orderId);

        /**
         * 开始
         */
        void onStart();

        /**
         * 恢复
         */
        void onResume();

        /**
         * 暂停
         */
        void onPause();

        /**
         * 停止
         */
        void onStop();

        /**
         * 销毁
         */
        void onDestroy();

        /**
         * 抽取方法  分享行程
         */
        void shareTravel();
    }
}

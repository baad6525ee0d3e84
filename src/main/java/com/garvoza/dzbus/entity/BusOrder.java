/*
 * Holds an order's passenger, driver, vehicle, line and station data and implements Serializable,
 * together with its nested OrderLoc list. Four fields get their JSON key from @SerializedName
 * instead of the field name. The six get methods read orderAddressVos: they take the first entry
 * of type 1 for start values and the first of type 3 for end values. They fall back to an empty
 * string or 0 when the list is null or empty, or has no such entry.
 */
package com.garvoza.dzbus.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BusOrder implements Serializable{

    /**
     * Status codes matched against the status field; the values are not consecutive, so each is
     * compared by equality.
     */
    public static final int CITY_COUNTRY_STATUS_NEW = 5;
    public static final int CITY_COUNTRY_STATUS_PAY = 1;//未支付
    public static final int CITY_COUNTRY_STATUS_COMING = 6;
    public static final int CITY_COUNTRY_STATUS_ARRIVED = 8;//司机到达
    public static final int CITY_COUNTRY_STATUS_RUNNING = 10;
    public static final int CITY_COUNTRY_STATUS_FINISH = 15;//行程结束
    public static final int CITY_COUNTRY_STATUS_CANCEL = 30;//已取消
    public static final int CITY_COUNTRY_STATUS_INVALID = 20;//行程无效
    public static final int CITY_COUNTRY_STATUS_REVIEW = 25;
    
    /**
     * Gson fills this from the JSON key id; photo, portraitPath and star below map the same way.
     */
    @SerializedName("id")
    public long orderId;
    public long passengerId;
    public String passengerName;
    public String passengerPhone;
    public long driverId;
    public String driverPhone;
    public long bookTime;
    public long created;
    public int status;
    public int payMinute;//支付倒计时
    public String timeSlot;
    public int ticketNumber;
    public double money; // 金额
    public String vehicleNo; // 车牌
    public String vehicleColor; // 车辆颜色
    public String brand; // 品牌
    public String model; // 型号
    public long lineId;//线路ID
    public long startStationId;//上车点id
    public long endStationId;//下车点id
    public long companyId;//子公司ID
    public String serviceType;//业务类型

    public String orderNo;//订单号
    public String companyName;//子公司名称
    public String companyPhone;//子公司电话
    public String lineName;//线路名称
    public int waitMinute;//等待时长(min)
    public long arriveTime;//司机到达时间
    public long finishTime;//完成时间 毫秒
    public String startStationName;//上车点
    public String endStationName;//下车点
    
    public String startAddress;//上车点
    public String endAddress;//下车点
    @SerializedName("photo")
    public String carPhoto;
    public long rideCode;//乘车码
    public String driverNickName;//司机姓名
    @SerializedName("portraitPath")
    public String driverPhoto;//司机照片
    @SerializedName("star")
    public double driverStar;//司机星级
    public String orderRemark;

    /**
     * Source for the get methods below, which never read the startAddress and endAddress fields.
     */
    public List<OrderLoc> orderAddressVos;
    
    /**
     * A non-static inner class, so each instance refers to its enclosing BusOrder; being
     * Serializable lets the list serialize along with the order.
     */
    public class OrderLoc implements Serializable {
        public String address;
        public double longitude;
        public double latitude;
        /**
         * The get methods read only types 1 and 3; entries of any other type are skipped.
         */
        public int type;
    }

    /**
     * Example: a type 3 entry followed by a type 1 entry with address X gives X. A second type 1
     * entry is ignored because the loop stops at the first match.
     */
    public String getStartAddr(){
        String address = "";
        if (orderAddressVos == null || orderAddressVos.size() == 0) return address;
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 1) {
                address = orderLoc.address;
                break;
            }
        }
        return address;
    }

    public String getEndAddr(){
        String address = "";
        if (orderAddressVos == null || orderAddressVos.size() == 0) return address;
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 3) {
                address = orderLoc.address;
                break;
            }
        }
        return address;
    }

    /**
     * A return of 0 looks the same as a real latitude of 0.
     */
    public double getStartLat(){
        double startLat = 0;
        if (orderAddressVos == null || orderAddressVos.size() == 0) return startLat;
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 1) {
                startLat = orderLoc.latitude;
                break;
            }
        }
        return startLat;
    }

    public double getStartLng(){
        double startLng = 0;
        if (orderAddressVos == null || orderAddressVos.size() == 0) return startLng;
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 1) {
                startLng = orderLoc.longitude;
                break;
            }
        }
        return startLng;
    }

    public double getEndLat(){
        double endLat = 0;
        if (orderAddressVos == null || orderAddressVos.size() == 0) return endLat;
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 3) {
                endLat = orderLoc.latitude;
                break;
            }
        }
        return endLat;
    }

    /**
     * Returns the first type 3 entry's longitude, or 0.
     */
    public double getEndLng(){
        double endLat = 0;
        if (orderAddressVos == null || orderAddressVos.size() == 0) return endLat;
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 3) {
                endLat = orderLoc.longitude;
                break;
            }
        }
        return endLat;
    }
}

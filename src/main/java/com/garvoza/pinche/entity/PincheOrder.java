/*
 * Order record filled from JSON by Gson, where @SerializedName maps the keys id, portraitPath,
 * star and photo onto fields with other names. status holds one of the PINCHE_STATUS codes. Apart
 * from PINCHE_STATUS_PAY, these codes rise in steps of five in the order their comments give, from
 * assigned through finished to cancelled. The route endpoints also come as a list of OrderLoc
 * entries typed 1 for start, 2 for waypoint and 3 for end. The six getters scan that list for the
 * first start or end entry. Each getter falls back to an empty string or 0 when the list is null,
 * empty, or has no entry of the wanted type.
 */
package com.garvoza.pinche.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PincheOrder implements Serializable{

    public static final int PINCHE_STATUS_NEW = 5;

    public static final int PINCHE_STATUS_PAY = 1;
    public static final int PINCHE_STATUS_ASSIGN = 10; //已指派
    public static final int PINCHE_STATUS_START  = 15; //已出发
    public static final int PINCHE_STATUS_ARRIVED = 20; // 已经到达
    public static final int PINCHE_STATUS_RUNNING = 25; //乘客上车
    public static final int PINCHE_STATUS_FINISH = 30;  //订单结束,未评价
    public static final int PINCHE_STATUS_SKIP = 35;  //乘客不在服务区 (订单结束,未评价)
    public static final int PINCHE_STATUS_REVIEW = 40; //订单结束,已评价
    public static final int PINCHE_STATUS_CANCEL = 45; //订单已取消

    public String orderNo;//订单码
    @SerializedName("id")
    public long     orderId;//订单Id
    public String   startAddress;//出发地址
    public double   money; //费用
    public String   brand;
    public String   model;              //品牌名车型名
    public String   vehicleNo;          //车牌号码
    public String   vehicleColor;
    public long     startStationId;      //起点站Id
    public long     endStationId;        //终点站
    public String   startStationName;    //起点站
    public String   endStationName;

    public int status;

    public String passengerPhone;

    public String  endAddress;//目的地
    public long    arriveTime;//到达时间
    public long    bookTime;//预约时间
    public String  timeSlot;//时间段
    public long created;
    public long scheduleId;

    public int waitMinute;//免费等待时间
    public int    payMinute;//付款等待时间
    public long   finishTime; //订单完成时间

    public long   companyId;
    public String companyName;
    public String companyPhone;
    public String orderRemark;

    public int    ticketNumber; //人数

    public String passengerName;
    public String driverNickName;
    public String serviceType;
    public long   passengerId;
    public long   driverId;
    public long   lineId;

    public String lineName;

    public String driverPhone;
    @SerializedName("portraitPath")
    public String driverPhoto;
    @SerializedName("star")
    public double driverStar;

    //车详情字段
    @SerializedName("photo")
    public String carPhoto;

    /**
     * May be null or empty; every getter below checks both cases before scanning.
     */
    public List<OrderLoc> orderAddressVos;

    public class OrderLoc implements Serializable{
        public String address;
        public double latitude;
        public double longitude;
        public int type; // 1起点 2途径点 3终点
    }

    public String getStartAddr() {
        // Returns the address of the first type 1 entry; entries [type 2, type 1 "A", type 1 "B"]
        // yield "A".
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 1) {
                return orderLoc.address;
            }
        }
        return "";
    }

    public String getEndAddr() {
        // Same scan as getStartAddr but for type 3; a list with only start and waypoint entries
        // yields "".
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 3) {
                return orderLoc.address;
            }
        }
        return "";
    }

    public double getStartLat() {
        // A missing start entry and a start at latitude 0 both return 0, so the result cannot tell
        // them apart.
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 1) {
                return orderLoc.latitude;
            }
        }
        return 0;
    }

    public double getStartLng() {
        // Longitude counterpart of getStartLat, with the same first-match and 0 fallback.
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 1) {
                return orderLoc.longitude;
            }
        }
        return 0;
    }

    public double getEndLat() {
        // Latitude of the first type 3 entry, or 0 when there is none.
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 3) {
                return orderLoc.latitude;
            }
        }
        return 0;
    }

    public double getEndLng() {
        // Longitude of the first type 3 entry, or 0 when there is none.
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc orderLoc : orderAddressVos) {
            if (orderLoc.type == 3) {
                return orderLoc.longitude;
            }
        }
        return 0;
    }
}

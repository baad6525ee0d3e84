/*
 * Carries one city-line order as Gson parses it, with several JSON names remapped through
 * SerializedName, plus the driver and vehicle details shown for it. Pickup and drop-off points
 * arrive in orderAddressVos. The getters scan that list for the first entry of type 1 for the
 * start or type 3 for the end. When the list is null or empty, or has no entry of that type, the
 * address getters return an empty string and the coordinate getters return 0.
 */
package com.quanora.cityline.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CitylineOrder implements Serializable {
    /**
     * Status codes: PAY (1, waiting for payment) first, then steps of five from NEW (5).
     */
    public static final int CITY_LINE_STATUS_PAY = 1;
    public static final int CITY_LINE_STATUS_TAKE = 10;
    public static final int CITY_LINE_STATUS_RUN = 15;
    public static final int CITY_LINE_STATUS_SKIP= 20;
    public static final int CITY_LINE_STATUS_FINISH = 25;
    public static final int CITY_LINE_STATUS_REVIEW = 30;
    public static final int CITY_LINE_STATUS_CANCEL = 35;
    /**
     * It is declared last but valued 5, between PAY and TAKE.
     */
    public static final int CITY_LINE_STATUS_NEW = 5;


    @SerializedName("minute")
    public int acceptBefore;
    public String model;
    public String vehicleColor;

    @SerializedName("star")
    public double driverStar;

    public String driverPhone;
    public double money;
    public String endStationName;
    public String startStationName;
    @SerializedName("bookTime")
    public long startDriveTime;
    public String vehicleNo;
    public String orderNo;
    public String driverNickName;
    public String brand;
    public String serviceType;
    public List<OrderLoc> orderAddressVos;

    @SerializedName("id")
    public long orderId;
    //订单的状态
    public int status;
    public long passengerId;
    public long companyId;
    //服务商的电话
    public String companyPhone;
    public long updated;

    //司机信息
    public long driverId;
    @SerializedName("portraitPath")
    public String driverPhoto;
    @SerializedName("photo")
    public String carPhoto;

    /**
     * Type 1 marks the starting point and type 3 the destination; no getter here reads any other
     * type.
     */
    public class OrderLoc implements Serializable {
        public int type; //1始发地 3目的地
        public String address;
        public double longitude;
        public double latitude;
    }

    /**
     * If several entries share a type, every getter takes the first one in list order.
     */
    public String getStartAddr() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc loc : orderAddressVos) {
                if (loc.type == 1) {
                    return loc.address;
                }
            }
        }
        return "";
    }

    public String getEndAddr() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc loc : orderAddressVos) {
                if (loc.type == 3) {
                    return loc.address;
                }
            }
        }
        return "";
    }

    /**
     * 0 doubles as the not-found value, so a caller cannot tell a missing start from a real zero
     * latitude.
     */
    public double getStartLat() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc loc : orderAddressVos) {
                if (loc.type == 1) {
                    return loc.latitude;
                }
            }
        }
        return 0;
    }

    public double getStartLng() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc loc : orderAddressVos) {
                if (loc.type == 1) {
                    return loc.longitude;
                }
            }
        }
        return 0;
    }

    /**
     * Uses the same scan as getEndAddr, so lat, lng and address all come from the same first type
     * 3 entry.
     */
    public double getEndLat() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc loc : orderAddressVos) {
                if (loc.type == 3) {
                    return loc.latitude;
                }
            }
        }
        return 0;
    }

    public double getEndLng() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc loc : orderAddressVos) {
                if (loc.type == 3) {
                    return loc.longitude;
                }
            }
        }
        return 0;
    }
}

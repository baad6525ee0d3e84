/*
 * Order record filled by Gson, with nested driver, vehicle and address objects, all Serializable.
 * status holds one of the STATUS_ codes, which rise from 1 to 45. The getters flatten the nested
 * objects for display. They fall back to an empty string or 0 when the nested object or matching
 * address entry is absent, and to a 5.0 star rating when the driver object is missing.
 */
package com.quanora.taxi.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TaxiOrder implements Serializable {

    /**
     * status is filled from the JSON, so these values must match that data and cannot be
     * renumbered on their own.
     */
    public final static int STATUS_NEW = 1;//新订单待受理
    public final static int STATUS_ASSIGN = 5;//已分单待司机确认
    public final static int STATUS_TAKE = 10;//司机已受理
    public final static int STATUS_GO_TO_BOOK_PLACE = 15;//司机前往预约点途中
    public final static int STATUS_ARRIVAL_BOOK_PLACE = 20;//司机到达预约点
    public final static int STATUS_GO_TO_DESTINATION = 25;//已出发前往目的地
    public final static int STATUS_ARRIVAL_DESTINATION_ORDER = 30;//到达目的地待结单
    public final static int STATUS_FINISH_ORDER = 35;//订单结算完成待评价
    public final static int STATUS_RATED_ORDER = 40;//已评价订单
    public final static int STATUS_CANCEL = 45;//订单取消

    /**
     * The JSON key id is bound to orderId.
     */
    @SerializedName("id")
    public long orderId;

    public long passengerId;
    public long driverId;
    public String orderNo;
    public String driverNickName;
    public String driverPhone;
    public long companyId;
    public String companyPhone;
    public int status;

    public long bookTime; //预约时间

    public String serviceType;

    public class Driver implements Serializable {

        @SerializedName("portraitPath")
        public String photo;

        public double star;
    }

    public class Vehicle implements Serializable {

        public String photo;

        public String brand;

        public String model;

        public String vehicleColor;

        public String vehicleNo;
    }

    public class OrderLoc implements Serializable{
        public double latitude;

        public double longitude;

        public String address;

        public int type;//1:起点,3:终点
    }

    public Driver driverVo;

    public Vehicle vehicleVo;

    public List<OrderLoc> orderAddressVos;

    /**
     * Returns an empty string only when driverVo is absent; a present driverVo with no photo
     * yields null.
     */
    public String getDriverPhoto() {
        return driverVo != null ? driverVo.photo : "";
    }

    public double getDriverStar() {
        // 5.0 is the fallback rating when driverVo is absent.
        return driverVo != null ? driverVo.star : 5.0;
    }

    public String getCarType() {
        // Joins the color, a space, then brand and model with no space between them: color Red,
        // brand Ab and model C1 give "Red AbC1". A null part appears as the text null.
        return vehicleVo != null ?
                vehicleVo.vehicleColor + " " + vehicleVo.brand + vehicleVo.model : "";
    }

    public String getCarNumber() {
        return vehicleVo != null ? vehicleVo.vehicleNo : "";
    }

    /**
     * Returns the address of the first entry with type 1. The empty if-branch keeps the default
     * empty string for a null or empty list, and the same result follows when no entry has type 1.
     */
    public String getStartAddr() {
        String addr = "";
        if (orderAddressVos == null || orderAddressVos.size() == 0) {

        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    addr = orderLoc.address;
                    break;
                }
            }
        }

        return addr;
    }

    /**
     * Same scan as getStartAddr, matching type 3 instead.
     */
    public String getEndAddr() {
        String addr = "";
        if (orderAddressVos == null || orderAddressVos.size() == 0) {

        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    addr = orderLoc.address;
                    break;
                }
            }
        }

        return addr;
    }

    /**
     * The coordinate getters repeat the scan with 0 as the default, so 0 comes back both when
     * nothing matches and when the entry really holds 0.
     */
    public double getStartLat() {
        double lat = 0;
        if (orderAddressVos == null || orderAddressVos.size() == 0) {

        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    lat = orderLoc.latitude;
                    break;
                }
            }
        }
        return lat;
    }

    public double getStartLng() {
        double lng = 0;
        if (orderAddressVos == null || orderAddressVos.size() == 0) {

        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    lng = orderLoc.longitude;
                    break;
                }
            }
        }
        return lng;
    }

    public double getEndLat() {
        double lat = 0;
        if (orderAddressVos == null || orderAddressVos.size() == 0) {

        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    lat = orderLoc.latitude;
                    break;
                }
            }
        }
        return lat;
    }

    public double getEndLng() {
        double lng = 0;
        if (orderAddressVos == null || orderAddressVos.size() == 0) {

        } else {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    lng = orderLoc.longitude;
                    break;
                }
            }
        }
        return lng;
    }
}

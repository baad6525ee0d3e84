/*
 * Models a chartered-car order as Gson fills it, with the JSON key "id" mapped to orderId. Its
 * route points live in orderAddressVos, and the address and coordinate getters scan that list for
 * the first point of type 1 (start) or type 3 (end), returning "" or 0 when the list is null,
 * empty or has no such point. The order and its nested fee and location classes all implement
 * Serializable.
 */
package com.garvoza.baoche.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BaocheOrder implements Serializable {
    /**
     * Values of status; apart from 1 for a new order they rise in steps of five, from assigned (5)
     * and taken (10) through to cancelled (45).
     */
    public static final int STATUS_NEW = 1;
    public static final int STATUS_ASSIGN = 5;
    public static final int STATUS_TAKE = 10;
    public static final int STATUS_GO_TO_BOOK_PLACE = 15;//司机出发去上车点
    public static final int STATUS_ARRIVAL_BOOK_PLACE = 20;//司机已经到达上车点
    public static final int STATUS_GO_TO_DESTINATION = 25;//司机出发去目的地
    public static final int STATUS_ARRIVAL_DESTINATION_ORDER = 30;//司机已经到达目的地
    public static final int STATUS_FINISH_ORDER = 35;//订单已经完成
    public static final int STATUS_RATED_ORDER = 40;//已经评价
    public static final int STATUS_CANCEL = 45;//已经取消

    public long bookTime;
    public double driverStar;
    public String driverPhoto;
    public String driverPhone;
    public String serviceType;
    public String orderNo;
    /**
     * Gson reads this field from the JSON key "id" and writes it back under "id", which is how
     * PlantNoAdapter's order carrying only this field reaches its target screen.
     */
    @SerializedName("id")
    public long orderId;
    public long companyId;
    /**
     * The application this order was made from.
     */
    public long applyId;
    public String orderType;
    public long passengerId;
    public OrderFee orderFee;
    public long driverId;
    public String brand;
    public String model;
    public String photo;
    public String vehicleNo;
    public String vehicleColor;
    public int status;
    public List<OrderLoc> orderAddressVos;
    public String driverNickName;
    public String companyPhone;
    private String carType;
    private String carNumber;

    /**
     * Inner, non-static classes: each instance holds a reference to its enclosing BaocheOrder, so
     * Java serialisation of one also writes that outer order.
     */
    public class OrderFee implements Serializable {
        public double totalFee;
    }

    public class OrderLoc implements Serializable {
        public double latitude;
        public double longitude;
        public String address;
        /**
         * The getters below treat 1 as the start point and 3 as the end point and pass over points
         * of any other type.
         */
        public int type;
    }

    /**
     * Joins vehicleColor and model with no separator; a null part shows as the text "null", e.g. a
     * null color with model "X" gives "nullX".
     */
    public String getCarType() {
        return vehicleColor + model;
    }

    public String getCarNumber() {
        return vehicleNo;
    }

    /**
     * Returns the address of the first type-1 point, or "" when the list is null or empty or holds
     * no type-1 point.
     */
    public String getStartAddr() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        }
        for (OrderLoc loc : orderAddressVos) {
            if (loc.type == 1) {
                return loc.address;
            }
        }
        return "";
    }

    public String getEndAddr() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        }
        for (OrderLoc loc : orderAddressVos) {
            if (loc.type == 3) {
                return loc.address;
            }
        }
        return "";
    }

    /**
     * Falls back to 0 when no start point exists, so a missing point cannot be told apart from a
     * real coordinate of 0.
     */
    public double getStartLat() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc loc : orderAddressVos) {
            if (loc.type == 1) {
                return loc.latitude;
            }
        }
        return 0;
    }

    public double getStartLng() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc loc : orderAddressVos) {
            if (loc.type == 1) {
                return loc.longitude;
            }
        }
        return 0;
    }

    /**
     * Returns the latitude of the first type-3 point, or 0 under the same conditions as the start
     * getters.
     */
    public double getEndLat() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc loc : orderAddressVos) {
            if (loc.type == 3) {
                return loc.latitude;
            }
        }
        return 0;
    }

    public double getEndLng() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return 0;
        }
        for (OrderLoc loc : orderAddressVos) {
            if (loc.type == 3) {
                return loc.longitude;
            }
        }
        return 0;
    }

    /**
     * Gives the same result as getStartAddr, found the same way.
     */
    public String getStartAddress(){
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        }
        for (OrderLoc loc : orderAddressVos) {
            if (loc.type == 1) {
                return loc.address;
            }
        }
        return "";
    }

    /**
     * Gives the same result as getEndAddr, found the same way.
     */
    public String getEndAddress() {
        if (orderAddressVos == null || orderAddressVos.size() == 0) {
            return "";
        }
        for (OrderLoc loc : orderAddressVos) {
            if (loc.type == 3) {
                return loc.address;
            }
        }
        return "";
    }
}

/*
 * Carries one rental order as Java-serializable and Gson-mapped fields: ids, status, book time,
 * driver and vehicle details, fee and a list of typed addresses. The address getters scan
 * orderAddressVos for the first entry of type 1 for the start or type 3 for the end, falling back
 * to an empty string or 0 when the list is null, empty or lacks that type.
 */
package com.garvoza.rentcar.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RentalOrder implements Serializable {

    /**
     * Known values for status, 1 and then multiples of 5 up to 45; no method here reads status.
     */
    public static final int STATUS_NEW = 1;
    public static final int STATUS_ASSIGN = 5;
    public static final int STATUS_TAKE = 10;
    public static final int STATUS_GO_TO_BOOK_PLACE = 15;
    public static final int STATUS_ARRIVAL_BOOK_PLACE = 20;
    public static final int STATUS_GO_TO_DESTINATION = 25;
    public static final int STATUS_ARRIVAL_DESTINATION_ORDER = 30;
    public static final int STATUS_FINISH_ORDER = 35;
    public static final int STATUS_RATED_ORDER = 40;
    public static final int STATUS_CANCEL = 45;

    public String serviceType;

    public String orderNo;

    /**
     * The JSON key is "id", so Gson reads and writes orderId under that name.
     */
    @SerializedName("id")
    public long orderId;

    public String orderType;

    public int status;

    public long bookTime;

    public long passengerId;

    public long companyId;

    /**
     * The application this order was made from.
     */
    public long applyId;

    public String companyPhone;

    public long driverId;
    public String driverPhone;
    public String driverNickName;
    public String driverPhoto;

    public String brand;
    public String model;
    public String vehicleNo;
    public String vehicleColor;
    private String carNumber;
    private String carType;

    //xx色xx
    public String getCarType() {
        // Joins colour and model with no separator, so "red" and "sedan" give "redsedan", and a
        // null part shows as the text null.
        return vehicleColor + model;
    }

    public String getCarNumber() {
        return vehicleNo;
    }

    public double driverStar;

    public String photo;

    public OrderFee orderFee;

    /**
     * Each entry is tagged by type: 1 is read as the start and 3 as the end; other types are
     * ignored by these getters.
     */
    public List<OrderLoc> orderAddressVos;

    /**
     * Non-static inner class, so each instance is tied to an enclosing RentalOrder.
     */
    public class OrderFee implements Serializable {
        public double totalFee;
    }

    /**
     * With two type-1 entries the first in list order wins.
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
     * A missing start gives 0, which cannot be told apart from a real coordinate of 0.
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
     * Gives the same result as getStartAddr.
     */
    public String getStartAddress() {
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
     * Gives the same result as getEndAddr.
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

    public class OrderLoc implements Serializable {
        public String address;
        public double latitude;
        public double longitude;
        public int type;
    }
}

/*
 * Serializable ride order read by Gson, holding status, contacts, times, driver, vehicle, fees and
 * a list of typed addresses. The getters turn nested objects into display values. When the nested
 * object or a matching address is missing, they fall back to empty text, 0 or 5. Addresses are
 * found by type, 1 for the start and 3 for the end, and the first match in the list is taken.
 */
package com.quanora.zhuanche.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ZhuancheOrder implements Serializable {
    /**
     * Status values rise in steps of five from 1 to 45, and status is compared against these
     * numbers.
     */
    public final static int STATUS_NEW = 1;//新单，等待派遣
    public final static int STATUS_ASSIGN = 5;//已派单,未接单
    public final static int STATUS_TAKE = 10;//已接单
    public final static int STATUS_GO_TO_BOOK_PLACE = 15;//往预约地点
    public final static int STATUS_ARRIVAL_BOOK_PLACE = 20;//到达预约地点
    public final static int STATUS_GO_TO_DESTINATION = 25;//往目的地
    public final static int STATUS_ARRIVAL_DESTINATION_ORDER = 30;//到达目的地，等待完成
    public final static int STATUS_FINISH_ORDER = 35;//订单完成
    public final static int STATUS_RATED_ORDER = 40;//已评价
    public final static int STATUS_CANCEL = 45;//已取消

    /**
     * Gson fills orderId from the JSON key id.
     */
    @SerializedName("id")
    public long orderId;
    public int status;
    public String orderNo;//订单编号
    public String driverNickName;//司机姓名
    public String driverPhone;//司机电话
    public String companyPhone;//公司电话
    public String serviceType;
    public long companyId;
    public long driverId;
    public long passengerId;
    public long bookTime;//预定时间
    public List<OrderLoc> orderAddressVos;

    public Driver driverVo;
    public Vehicle vehicleVo;
    public OrderFee orderFee;
    public boolean prepayment;
    public boolean paid;

    public String getDriverPhoto() {
        if (driverVo != null) {
            return driverVo.photo;
        }
        return "";
    }

    /**
     * With no driver the rating reads 5 rather than 0.
     */
    public double getDriverStar() {
        if (driverVo != null) {
            return driverVo.star;
        }
        return 5;
    }

    /**
     * Color and model are joined with no space, e.g. "White" and "Sedan" give "WhiteSedan".
     */
    public String getCarType() {
        if (vehicleVo != null) {
            return vehicleVo.vehicleColor + vehicleVo.model;
        }
        return "";
    }

    public String getCarNumber() {
        if (vehicleVo != null) {
            return vehicleVo.vehicleNo;
        }
        return "";
    }

    /**
     * The first type-1 entry wins. A list that is null, empty or has no type-1 entry gives empty
     * text.
     */
    public String getStartAddr() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    return orderLoc.address;
                }
            }
        }
        return "";
    }

    /**
     * Same search as getStartAddr, but for type 3, the end address.
     */
    public String getEndAddr() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    return orderLoc.address;
                }
            }
        }
        return "";
    }

    /**
     * Returns the type-1 latitude, or 0 when there is none. getStartLng, getEndLat and getEndLng
     * follow the same pattern with longitude and type 3.
     */
    public double getStartLat() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    return orderLoc.latitude;
                }
            }
        }
        return 0;
    }

    public double getStartLng() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    return orderLoc.longitude;
                }
            }
        }
        return 0;
    }

    public double getEndLat() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    return orderLoc.latitude;
                }
            }
        }
        return 0;
    }

    public double getEndLng() {
        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    return orderLoc.longitude;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the same value as getStartAddr, and getEndAddress likewise matches getEndAddr.
     */
    public String getStartAddress() {

        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 1) {
                    return orderLoc.address;
                }
            }
        }

        return "";
    }

    public String getEndAddress() {

        if (orderAddressVos != null && orderAddressVos.size() != 0) {
            for (OrderLoc orderLoc : orderAddressVos) {
                if (orderLoc.type == 3) {
                    return orderLoc.address;
                }
            }
        }


        return "";
    }

    /**
     * One address of the order. type selects its role for the getters above: 1 is the start and 3
     * is the end.
     */
    public class OrderLoc implements Serializable{
        public double latitude;
        public double longitude;
        public String address;
        public int type;
    }

    /**
     * Gson fills photo from the JSON key portraitPath.
     */
    public class Driver implements Serializable {
        public double star;
        @SerializedName("portraitPath")
        public String photo;
    }

    public class OrderFee implements Serializable {
        public double totalFee;
        public double budgetFee;
    }
    /**
     * getCarType and getCarNumber read vehicleColor, model and vehicleNo from here.
     */
    public class Vehicle implements Serializable {
        public String vehicleNo;
        public String model;
        public String brand;
        public String photo;
        public String vehicleColor;
    }
}

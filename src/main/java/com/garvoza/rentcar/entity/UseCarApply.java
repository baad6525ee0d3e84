/*
 * Carries one use-car application as Gson-mapped, serializable fields: contacts, route, status,
 * driver and vehicle details, and the chartered orders made from it, with getStatusStr turning the
 * numeric status into a label.
 */
package com.garvoza.rentcar.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UseCarApply implements Serializable {

    public long id;
    public String contacts;
    public String contactPhone;
    public String customerName;
    public String customerPhone;
    public String startAddress;
    public String endAddress;

    @SerializedName("startLatitude")
    public double startLat;
    @SerializedName("startLongitude")
    public double startLng;
    @SerializedName("endLatitude")
    public double endLat;
    @SerializedName("endLongitude")
    public double endLng;

    /**
     * Read from JSON key "statue" and labelled by getStatusStr.
     */
    @SerializedName("statue")
    public int status;
    @SerializedName("expired")
    public long expireDate;
    public int version;
    public long passengerId;
    public String passengerName;
    public String passengerPhone;
    public double money;
    public long driverId;
    public String driverName;
    public String driverPhone;
    public String vehicleNo;
    public long orderId;
    public String companyPhone;

    public long rentalId;
    public String serviceType;
    /**
     * Read from "serverNumber" and shown as the head count in ApplyListAdapter.
     */
    @SerializedName("serverNumber")
    public int useNumber;

    public List<CharteredOrderVo> rentalOrderVos;

    /**
     * Read from "serverTime"; ApplyListAdapter multiplies it by 1000 before formatting.
     */
    @SerializedName("serverTime")
    public long orderTime;

    public String brand;
    public String plantNo;

    public class CharteredOrderVo implements Serializable {
        public long orderId;
        public String vehicleNo;
    }

    /**
     * Maps 1, 2 and 3 to fixed labels; any other value, such as 0, gives an empty string.
     */
    public String getStatusStr() {
        if(status == 1){
            return "未处理";
        }else if(status == 2){
            return "已处理";
        }else if(status == 3){
            return "已取消";
        }
        return "";
    }
}

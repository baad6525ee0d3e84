/*
 * A use-car application as Gson fills it, with several JSON keys renamed, for example "serverTime"
 * to orderTime, "serverNumber" to useNumber and "statue" to status. getStatusStr turns status into
 * a display label. charteredOrderVos lists the chartered orders of the application, each with an
 * order id and vehicle number, which PlantNoAdapter shows and opens.
 */
package com.garvoza.baoche.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class UseCarApply implements Serializable {
    public long id;
    public String customerName;
    public String plantNo;//计划车次号
    public String brand;
    public String serviceType;
    @SerializedName("serverTime")
    public long orderTime;
    public String passengerName;
    public String passengerPhone;
    @SerializedName("serverNumber")
    public int useNumber;
    public List<CharteredOrderVo> charteredOrderVos;
    public String startAddress;
    @SerializedName("startLatitude")
    public double startLat;
    @SerializedName("startLongitude")
    public double startLng;
    public String endAddress;
    @SerializedName("endLatitude")
    public double endLat;
    @SerializedName("endLongitude")
    public double endLng;
    public String companyPhone;
    public String customerPhone;
    public String vehicleNo;
    public long charteredId;
    public long orderId;
    public String contacts;
    public long driverId;
    public String driverName;
    public String driverPhone;
    public String contactPhone;
    @SerializedName("expired")
    public long expireDate;
    public double money;
    @SerializedName("statue")
    public int status;
    public int version;
    public long passengerId;

    /**
     * Maps 1 to 未处理, 2 to 已处理 and 3 to 已取消; any other value, including the default 0, gives an
     * empty string.
     */
    public String getStatusStr() {
        if (status == 1) {
            return "未处理";
        } else if (status == 2) {
            return "已处理";
        } else if (status == 3) {
            return "已取消";
        }
        return "";
    }


    public class CharteredOrderVo implements Serializable {
        public long orderId;
        public String vehicleNo;
    }
}

/*
 * Holds one city-country bus order as parsed by Gson, mapping server keys such as scheduleId,
 * ticketNumber, money, created and portraitPath onto local field names. The constants give names
 * to order states.
 */
package com.garvoza.bus.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BusOrder implements Serializable {

    /**
     * The codes do not rise with an order's progress (pay is 1, new is 5, review is 20), so they
     * identify states only by equality.
     */
    public static final int CITY_COUNTRY_STATUS_NEW = 5;
    //    订单还未付款
    public static final int CITY_COUNTRY_STATUS_PAY = 1;
    public static final int CITY_COUNTRY_STATUS_REVIEW = 20;
    //    行程中
    public static final int CITY_COUNTRY_STATUS_RUNNING = 10;
    //    已结束
    public static final int CITY_COUNTRY_STATUS_FINISH = 15;
    //    订单已失效
    public static final int CITY_COUNTRY_STATUS_INVALID = 25;

    public long id;
    @SerializedName("scheduleId")
    public long banciId;
    @SerializedName("ticketNumber")
    public int ticketNo;
    public String lineName;
    @SerializedName("money")
    public double totalMoney;

    @SerializedName("created")
    public long orderTime;
    public long driverId;
    public String driverNickName;
    @SerializedName("portraitPath")
    public String driverPhoto;
    public int status;
    public String payType;
    public String serviceType;

    public long startStationId;
    public long endStationId;
}

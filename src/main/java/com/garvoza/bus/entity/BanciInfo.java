/*
 * Holds one bus schedule as parsed by Gson. SerializedName maps server keys such as seats, ticket
 * and lastStationId onto differently named fields, and Serializable lets the object ride in an
 * Intent extra.
 */
package com.garvoza.bus.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BanciInfo implements Serializable {
    public long id; //班次id
    public long time; //班次时间
    public long lineId; //线路id
    public String lineName; //线路名称
    @SerializedName("seats")
    public int leftTicket; //剩余票数
    @SerializedName("lastStationId")
    public long currentId; //当前所在站点id
    public String startStation; //起点站
    @SerializedName("ticket")
    public double money; //单价
    public double startLat;
    public double startLng;
    /**
     * BanciAdapter compares this against 1000 to choose between a km label and an m label.
     */
    public long dis; //距离起点站距离(m)
    public int stopSaleMinute;

    @SerializedName("stationVos")
    public List<LineStation> lineStations; //线路站点列表
}

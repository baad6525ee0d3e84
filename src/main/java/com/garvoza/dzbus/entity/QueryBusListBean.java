/*
 * Plain data holder for one bookable trip, with its line, time, seat, ticket and start and end
 * station data. It implements Serializable so the whole object can be passed through Java
 * serialization, for example as an Intent extra.
 */
package com.garvoza.dzbus.entity;

import java.io.Serializable;

public class QueryBusListBean implements Serializable {
    
    public long id;
    public long lineId;
    public String lineName;
    public long time;
    public String desc;
    public int seats;
    public int ticket;
    public long timeSlotId;
    public int restrict;
    public long startId;
    public long endId;
    public String startStationName;
    public String endStationName;
    public double startLng;
    public double startLat;
    public double endLng;
    public double endLat;
    public String startAddress;
    public String endAddress;
    public boolean showTitle;
    public int stopSaleMinute;
}

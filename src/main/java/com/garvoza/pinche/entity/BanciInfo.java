/*
 * Flat record of one bookable time slot on a line, with both stations' ids, coordinates and
 * addresses, a start and end time, and a price. It is Serializable so it can travel as an Intent
 * extra. showTitle tells the adapter whether to draw the line-name header above the slot.
 */
package com.garvoza.pinche.entity;

import java.io.Serializable;

public class BanciInfo implements Serializable{

    public String lineName;
    public long   timeSlotId;
    public long   lineId;
    public String startStaton;
    public String endStaton;
    public long   startId;
    public long   endId;
    public double startLat;
    public double startLng;
    public String startAddress;
    public double endLat;
    public double endLng;
    public String endAddress;
    public long    startTime;
    public long    endTime;
    public double  price;

    //控制是否显示title
    public boolean showTitle;
}

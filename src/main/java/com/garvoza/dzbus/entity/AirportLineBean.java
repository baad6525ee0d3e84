package com.garvoza.dzbus.entity;

/**
 * One row of the custom-bus line list. Item type 0 is the list's header; lines from the server
 * are built by Gson through the no-argument constructor and so are line rows (type 1).
 */
public class AirportLineBean {

    public long id;
    public long startStationId;
    public long endStationId;
    public String startStation;
    public String endStation;

    private int itemType = 1;

    public AirportLineBean() {
    }

    public AirportLineBean(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }
}

package com.garvoza.pinche.entity;

/**
 * One point of the order's address list, sent as JSON in the "orderAddress" form field. The field
 * names are the wire keys, the same as PincheOrder.OrderLoc reads back.
 */
public class MapPositionModel {
    private String address;
    private double latitude;
    private double longitude;
    private int sort;
    private int type; // 1起点 2途径点 3终点

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setType(int type) {
        this.type = type;
    }
}

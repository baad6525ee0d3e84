package com.quanora.cityline.entity;

/**
 * One point of an order's "orderAddress" (Gson list): type 1 start, 3 end; sort orders points of
 * the same type.
 */
public class MapPositionModel {

    private String address;
    private double latitude;
    private double longitude;
    private int sort;
    private int type;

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

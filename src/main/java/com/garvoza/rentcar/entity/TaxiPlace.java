/*
 * Holds one place as longitude, latitude, an address line and a detail address.
 */
package com.garvoza.rentcar.entity;

public class TaxiPlace {

    public double lng;
    public double lat;
    public String address;
    public String detailAddr;
}

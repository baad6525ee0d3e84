/*
 * Coordinates of a place with its address and detailed address text.
 */
package com.quanora.zhuanche.entity;

public class TaxiPlace {
    public double lat;
    public double lng;
    public String address;
    public String detailAddr;
}

/*
 * A place with a short address, a detailed address and its coordinates.
 */
package com.garvoza.baoche.entity;

public class TaxiPlace {

    public String address;
    public String detailAddr;
    public double lat;
    public double lng;

}

package com.evterel.common.entity;

/**
 * The driver's last reported position and heading.
 */
public class DriverLoc {
    public double latitude;
    public double longitude;
    public float bearing;
}

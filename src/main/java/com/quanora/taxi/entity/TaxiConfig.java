package com.quanora.taxi.entity;

/**
 * The taxi service's settings from the server.
 */
public class TaxiConfig {

    /**
     * How far from the pickup point drivers are looked for (the "range" of getNearDriver).
     */
    public double passengerDistance;
}

package com.quanora.zhuanche.entity;

/**
 * App settings of the private-car business.
 */
public class ZhuancheConfig {
    /**
     * Range, in metres, of the nearby-car search around the pickup.
     */
    public double passengerDistance;
}

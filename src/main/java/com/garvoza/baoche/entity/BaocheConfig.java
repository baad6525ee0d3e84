/*
 * Holds one setting: the passenger's distance from the pickup point.
 */
package com.garvoza.baoche.entity;

public class BaocheConfig {
    /**
     * 乘客距上车点距离
     */
    public double passengerDistance;
}

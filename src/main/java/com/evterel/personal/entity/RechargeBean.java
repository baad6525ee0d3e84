/*
 * Holds four int values, named one to four, as public fields.
 */
package com.evterel.personal.entity;

public class RechargeBean {

    public int one;
    public int two;
    public int three;
    public int four;
}

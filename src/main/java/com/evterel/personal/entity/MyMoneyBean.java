/*
 * Holds a passenger's balance, split into available and unavailable amounts plus a total, with
 * owner ids and a version number.
 */
package com.evterel.personal.entity;

public class MyMoneyBean {

    public long id;
    public long passengerId;
    public String passengerName;
    public String passengerPhone;
    public double nonPresentBalance; //不可用余额
    public double presentBalance; //可用余额
    public double total; //总金额
    public long companyId;
    public int version;
}

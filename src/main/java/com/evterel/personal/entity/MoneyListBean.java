/*
 * Holds one balance movement: its id, company, type text, time and amount.
 */
package com.evterel.personal.entity;

public class MoneyListBean {

    public long id;
    public long companyId;
    public String type;
    public long time;
    public double cost;
}

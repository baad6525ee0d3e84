/*
 * Holds three amounts as doubles: a coupon fee, a budget fee and a start price.
 */
package com.garvoza.rentcar.entity;

public class BudgetBean {

    public double couponFee;
    public double budgetFee;
    public double startPrice;
}

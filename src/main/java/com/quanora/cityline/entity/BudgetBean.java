/*
 * Holds three fee amounts as doubles, for one budget result.
 */
package com.quanora.cityline.entity;

public class BudgetBean {
    public double budgetFee;
    public double couponFee;
    public double startPrice;
}

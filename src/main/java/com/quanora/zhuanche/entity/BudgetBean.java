/*
 * Price estimate: estimated fee, coupon fee, starting price and prepayment flag.
 */
package com.quanora.zhuanche.entity;

public class BudgetBean {
    public double budgetFee;
    public double couponFee;
    public double startPrice;
    public boolean prepayment;
}

/*
 * Carries a fare estimate: the starting price, the estimated fee and the coupon deduction.
 */
package com.garvoza.baoche.entity;

public class BudgetBean {
    public double startPrice;//起步价
    public double budgetFee;//预估价格
    public double couponFee;//优惠券抵扣价格
}

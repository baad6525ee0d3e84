package com.garvoza.pinche.entity;

/**
 * The fare before any coupon: seats times the per-seat price.
 */
public class BudgetBean {
    public double budgetFee;//预估价格
}

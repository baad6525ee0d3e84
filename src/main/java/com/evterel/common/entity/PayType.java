package com.evterel.common.entity;

/**
 * Payment methods the company has switched on.
 */
public class PayType {
    public boolean aliPay;
    public boolean weChat;
    public boolean balance;
}

/*
 * Maps each server error code to the message shown for it; ErrCodeTran takes its codes from these
 * constants, so a code changed here changes there too.
 */
package com.evterel.component.network;

/**
 * Server error codes with the message shown for each (simplified Chinese).
 */
public enum ErrCode {
    UNOPENED_BUSINESS_ERR(20001, "当前区域暂未开通业务"),
    ORDER_IS_NULL_ERR(30001, "订单不存在"),
    QUERY_VALIDATE_ERR(30002, "订单查询校验失败"),
    PASSENGER_BALANCE_DEFICIENCY(40001, "余额不足，请充值或选择其他支付方式");

    private final int code;
    private final String showMsg;

    ErrCode(int code, String showMsg) {
        this.code = code;
        this.showMsg = showMsg;
    }

    public int getCode() {
        return code;
    }

    public String getShowMsg() {
        return showMsg;
    }
}

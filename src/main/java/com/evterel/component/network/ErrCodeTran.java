/*
 * Pairs each ErrCode constant with a traditional-Chinese message, entry for entry, so both enums
 * always agree on codes.
 */
package com.evterel.component.network;

/**
 * The codes of ErrCode with their messages in traditional Chinese.
 */
public enum ErrCodeTran {
    /**
     * Reading ErrCode's code initializes ErrCode first, so these values are set before this
     * constant is built.
     */
    UNOPENED_BUSINESS_ERR(ErrCode.UNOPENED_BUSINESS_ERR.getCode(), "當前區域暫未開通業務"),
    ORDER_IS_NULL_ERR(ErrCode.ORDER_IS_NULL_ERR.getCode(), "訂單不存在"),
    QUERY_VALIDATE_ERR(ErrCode.QUERY_VALIDATE_ERR.getCode(), "訂單查詢校驗失敗"),
    PASSENGER_BALANCE_DEFICIENCY(ErrCode.PASSENGER_BALANCE_DEFICIENCY.getCode(), "餘額不足，請充值或選擇其他支付方式");

    private final int code;
    private final String showMsg;

    ErrCodeTran(int code, String showMsg) {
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

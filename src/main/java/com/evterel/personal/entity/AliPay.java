/*
 * Holds one payment response as public fields for Gson: order numbers and time, status and error
 * details, and launch parameters for both an Alipay app URL and a WeChat prepay request.
 */
package com.evterel.personal.entity;

import com.google.gson.annotations.SerializedName;

public class AliPay {

    public String mch_order_no;
    public String order_no;
    public String order_time;
    /**
     * The annotation names the same key as the field, so renaming the field keeps the JSON key
     * unchanged.
     */
    @SerializedName("ali_app_url")
    public String ali_app_url;
    public String status;
    public String err_msg;
    public String err_code;
    public String err_desc;
    public String product_no;
    public String channel_name;
    public String serial_no;
    public String wx_app_id;
    public String wx_pre_id; //预支付流水号
    public String wx_app_nonce;
    public String wx_app_pkg;
    public String wx_app_ts;
    public String wx_app_sign;
    public String wx_mch_id;
}

/*
 * Billing stand-in for the old WeChat SDK (com.tencent.mm.sdk), answers unpaid: WeChat's answer
 * handed to IWXAPIEventHandler.onResp; errCode 0 is success, -2 the user cancelled.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
}

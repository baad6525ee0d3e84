/*
 * Billing stand-in for the old WeChat SDK (com.tencent.mm.sdk), answers unpaid: a request sent
 * to WeChat through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}

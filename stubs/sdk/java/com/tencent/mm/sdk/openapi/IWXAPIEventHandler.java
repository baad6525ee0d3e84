/*
 * Billing stand-in for the old WeChat SDK (com.tencent.mm.sdk), answers unpaid: receives what
 * IWXAPI.handleIntent finds in the intent WeChat started the app's wxapi screen with.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}

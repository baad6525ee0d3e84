/*
 * Receives WeChat SDK callbacks. onCreate builds an API object from Config.WX_APP_ID, registers
 * it, and hands the launching intent to handleIntent, which calls back onReq or onResp on this
 * activity. onResp shows a failure toast for any non-zero error code and then always closes the
 * activity.
 */
package com.melnolix.trip.client.pack.wxapi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.evterel.component.Config;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    /**
     * This field is created in onCreate; the callbacks are only delivered through it once
     * handleIntent has run.
     */
    private IWXAPI api;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID, false);
        api.registerApp(Config.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // The SDK uses zero to mean success, so only a non-zero code shows the "WeChat share
        // failed" toast.
        if (baseResp.errCode != 0) {
            Toast.makeText(this, "微信分享失败", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}

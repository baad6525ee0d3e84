/*
 * Builds the request for the company that serves a location. Each of the four inputs is turned
 * into text, UTF-8 encoded, RSA-encrypted with a built-in public key and Base64-encoded before it
 * goes to the common service.
 */
package com.evterel.common.mvp;

import android.content.Context;

import com.evterel.common.CommonService;
import com.evterel.component.Config;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.utils.Base64Utils;
import com.evterel.component.utils.RsaUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashModel implements SplashContract.Model {

    private Context context;

    public SplashModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<CompanyInfo> loadCompanyInfo(double lat, double lng, String adCode, String cityCode) {

        try {
            // The same key encrypts all four values.
            String publicKeyString = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCCaYfJgPjUXWXoifblGGZSFPsP1JYe758iLuRYUNS06MyAwuM+nlM6lC5QbnCOkj5khslbcMvT0+MtoSpe+neGI+oEKU/p203ENqD+I2PxjfTu7AZc+C2Ccw48PlTNVqH/juyhg4Cch7eETPclCdR4XPqO5lI9voDgjvTR/FhJXwIDAQAB";
            String latStr = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(lat).getBytes("utf-8"), publicKeyString));
            String lngStr = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(lng).getBytes("utf-8"), publicKeyString));
            // String.valueOf turns a null adCode or cityCode into the text null, which is then
            // encrypted like any other value.
            String adCodeStr = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(adCode).getBytes("utf-8"), publicKeyString));
            String cityCodeStr = Base64Utils.encode(RsaUtils.encryptByPublicKey(String.valueOf(cityCode).getBytes("utf-8"), publicKeyString));

            // The service takes adCode and cityCode before the coordinates. HttpResultFunc2
            // unwraps the response, the call runs on the IO scheduler, and results come back on
            // the Android main thread.
            return ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                    .getCompanyInfo(adCodeStr, cityCodeStr
                            , latStr
                            , lngStr)
                    .map(new HttpResultFunc2<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Drives the splash flow. checkUpdate runs UpdateHelper and, whether or not a new version was
 * found, moves on to startLoc. startLoc tries the last stored location and starts the location
 * service, whose fixes come back through loadCompany. A successful lookup, or the
 * unopened-business fallback, saves the company as JSON under SP_COMPANY_INFO, opens HomeActivity
 * and finishes the splash. The loaded flag is the only state shared between repeated calls.
 */
package com.evterel.common.mvp;

import android.content.Context;
import android.content.Intent;

import com.evterel.common.activity.HomeActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.entity.CompanyInfo;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.network.ErrCode;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.update.UpdateHelper;
import com.evterel.component.utils.EmUtil;
import com.google.gson.Gson;

public class SplashPresenter implements SplashContract.Presenter {

    private Context context;
    private SplashContract.View view;
    private SplashContract.Model model;
    /**
     * Set when a request is sent, so later location fixes do not send it again; cleared by an
     * error that leaves the splash open, so the next fix tries again.
     */
    boolean loaded = false;

    public static final String GET_COMPANY_SUC = "com.evterel.common.GET_COMPANY_SUC";

    public SplashPresenter(Context context, SplashContract.View view) {
        this.view = view;
        this.context = context;
        model = new SplashModel(context);

    }

    @Override
    public void startLoc() {
        EmLoc lastLoc = EmUtil.getLastLoc();
        // A stored location whose poiName is the placeholder 未知 is skipped and the first live fix
        // is awaited instead; otherwise the lookup starts right away, and the loaded flag makes
        // later fixes return early while it runs.
        if (!lastLoc.poiName.equals("未知")) {
            loadCompany(lastLoc.latitude, lastLoc.longitude, lastLoc.adCode, lastLoc.cityCode);
        }

        XApp.getInstance().startLocService();
    }

    @Override
    public void loadCompany(double lat, double lng, String adCode, String cityCode) {
        // Location updates keep calling this, and only one request is sent at a time.
        if (loaded) {
            return;
        }
        // Set before subscribing, so fixes that arrive during the request return early above.
        loaded = true;
        view.getRxManager().add(model.loadCompanyInfo(lat, lng, adCode, cityCode)
                .subscribe(new MySubscriber(context, false, false, new HaveErrSubscriberListener<CompanyInfo>() {
                    @Override
                    public void onNext(CompanyInfo companyInfo) {

                        loaded = true;
                        XApp.getPreferencesEditor().putString("SP_COMPANY_INFO", new Gson().toJson(companyInfo))
                                .apply();
                        // The splash context starts HomeActivity and actFinish closes the splash,
                        // so one successful lookup ends this flow.
                        SplashPresenter.this.context.startActivity(new Intent
                                (SplashPresenter.this.context, HomeActivity.class));
                        view.actFinish();
                    }

                    @Override
                    public void onError(int code) {
                        // An unopened-business area falls back to a default company with id 1.
                        // Other error codes leave the splash open for the next fix to try again.
                        loaded = code == ErrCode.UNOPENED_BUSINESS_ERR.getCode();
                        if (code == ErrCode.UNOPENED_BUSINESS_ERR.getCode()) {
                            CompanyInfo companyInfo = defaultCompany();
                            XApp.getPreferencesEditor().putString("SP_COMPANY_INFO", new Gson().toJson(companyInfo))
                                    .apply();
                            SplashPresenter.this.context.startActivity(new Intent
                                    (SplashPresenter.this.context, HomeActivity.class));
                            view.actFinish();
                        }
                    }
                })));
    }

    /**
     * Fallback company for areas without service: id 1, a fixed name and an empty phone number.
     */
    private CompanyInfo defaultCompany() {
        CompanyInfo companyInfo = new CompanyInfo();
        companyInfo.id = 1;
        companyInfo.companyName = "默认公司";
        companyInfo.telephone = "";

        return companyInfo;
    }

    @Override
    public void checkUpdate() {
        // Both listener paths lead to startLoc, so the splash proceeds whether or not a newer
        // version exists.
        new UpdateHelper(context, new UpdateHelper.OnNextListener() {
            @Override
            public void onNext() {
                startLoc();
            }

            @Override
            public void onNoVersion() {
                startLoc();
            }
        });
    }
}

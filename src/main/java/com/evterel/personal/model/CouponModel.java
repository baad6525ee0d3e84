/*
 * Fetches one page of the passenger's coupons and rejects any response the server marks as failed,
 * so CouponListPresenter's onNext only sees successful pages. The request runs on the io
 * scheduler, and its result is delivered on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiException;
import com.evterel.component.network.ApiManager;
import com.evterel.component.result.EmResult2;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.CouponContract;
import com.evterel.personal.entity.CouonListBean;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponModel implements CouponContract.Model {

    private Context context;

    public CouponModel(Context context) {
        this.context = context;
    }

    /**
     * A response whose code is not 1 is turned into an ApiException, so the subscriber's error
     * path runs and ends the loading. serviceType comes last here, unlike in the presenter.
     */
    @Override
    public Observable<EmResult2<List<CouonListBean>>> couponList(long passengerId, int page, int pageSize, Integer couponState, String serviceType) {
        // The service client is obtained from ApiManager for Config.HOST each time couponList is
        // called.
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
        return service.couponList(passengerId, page, pageSize, couponState, serviceType)
                .map(result -> {
                    // Example: a result with code 0 never reaches onNext. Its code and message
                    // travel inside the ApiException instead.
                    if (result.getCode() != 1) {
                        throw new ApiException(result.getCode(), result.getMessage());
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}

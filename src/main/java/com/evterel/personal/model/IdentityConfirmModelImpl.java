/*
 * Provides the network calls for identity confirmation: submitting a name, ID card number and two
 * image URLs, fetching a QiNiuYun token, reading passenger info and querying the confirmation
 * status. Every method gets a PersenalService client for Config.HOST and returns an Observable
 * that runs on the io scheduler and is observed on the Android main thread. The calls treat
 * responses differently. getPassengerInfo maps through HttpResultFunc2, getQiNiuToken filters
 * through HttpResultFunc, and registration and isConfirmed pass the raw response on.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.utils.EmUtil;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.IdentityConfirmContract;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IdentityConfirmModelImpl implements IdentityConfirmContract.IdentityConfirmModel {
    private Context context;

    public IdentityConfirmModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Object> registration(long passengerId, String name, String idCard, String frontUrl, String reverseUrl) {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
        // No mapping is applied here, so whatever object the service emits goes to the presenter
        // unchanged.
        return service.registration(passengerId, name, idCard, frontUrl, reverseUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<QiNiuYunTokenResult> getQiNiuToken() {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
        // This uses filter rather than map. A response that HttpResultFunc rejects is dropped
        // without an error, so the subscriber can complete without onNext ever being called.
        return service.getQiNiuYunToken()
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<PassengerInfoResult> getPassengerInfo(long passengerId) {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
        return service.getPassengerInfo(passengerId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Object> isConfirmed() {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
        // The passenger id comes from EmUtil.getPasId() rather than from a parameter, so this
        // queries whichever id EmUtil holds at call time.
        return service.isConfirmed(EmUtil.getPasId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

/*
 * Fetches a passenger's balance envelope from the personal service API, running the request on the
 * io scheduler and delivering the result on the main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.personal.PersenalService;
import com.evterel.personal.entity.MyMoneyBeanResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyWalletModel {

    private Context context;

    public MyWalletModel(Context context) {
        this.context = context;
    }

    /**
     * The passenger's balance; the result arrives on the main thread.
     */
    public Observable<MyMoneyBeanResult> getPassengerMoney(long passengerId) {
        // No result-code check is applied here, so an envelope whose code signals failure still
        // reaches onNext, and the caller must inspect its code itself.
        return ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .finance(passengerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

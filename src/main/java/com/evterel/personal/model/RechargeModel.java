/*
 * Serves the recharge contract with two requests on the personal service API: the passenger's
 * balance and the recharge configuration. Each request runs on the io scheduler and is delivered
 * on the main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.RechargeContract;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.RechargeConfig;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RechargeModel implements RechargeContract.Model {

    private Context context;

    public RechargeModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<MyMoneyBeanResult> getPassengerMoney(long passengerId) {
        return ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .finance(passengerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<RechargeConfig> rechargeConfigure() {
        return ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .rechargeConfigure()
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

/*
 * Loads passenger info for IdentityConfirmYesOrNotPresenterImpl. The request goes through a
 * PersenalService client for Config.HOST and its response is mapped by HttpResultFunc2. It runs on
 * the io scheduler, and the result is delivered on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.IdentityConfirmYesOrNotContract;
import com.evterel.personal.entity.PassengerInfoResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class IdentityConfirmYesOrNotModelImpl implements IdentityConfirmYesOrNotContract.IdentityConfirmModel {
    private Context context;

    public IdentityConfirmYesOrNotModelImpl(Context context) {
        this.context = context;
    }

    @Override
    public Observable<PassengerInfoResult> getPassengerInfo(long passengerId) {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST ,PersenalService.class);
        // This is the same request and mapping as getPassengerInfo in IdentityConfirmModelImpl and
        // GetPassengerModel.
        return service.getPassengerInfo(passengerId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

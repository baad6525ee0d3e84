/*
 * Supplies the two requests used by GetPassengerPresenter: the passenger's info and the unread
 * message count. Each method gets a PersenalService client for Config.HOST, runs the call on the
 * io scheduler and delivers the result on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.GetPassengerInfoContract;
import com.evterel.personal.entity.NoticeNumberResult;
import com.evterel.personal.entity.PassengerInfoResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GetPassengerModel implements GetPassengerInfoContract.Model {
    private Context context;

    public GetPassengerModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<PassengerInfoResult> getPassengerInfo(long passengerId) {
        // The response passes through HttpResultFunc2 before it is delivered.
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
        return service.getPassengerInfo(passengerId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<NoticeNumberResult> unreadMsgNum() {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
        // Unlike getPassengerInfo, this result is not mapped through HttpResultFunc2. The raw
        // NoticeNumberResult reaches the presenter, which reads its data field.
        return service.unreadMsgNum()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

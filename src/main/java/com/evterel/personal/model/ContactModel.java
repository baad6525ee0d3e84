/*
 * Builds the request that updates a person's ecn and ecp values on the server, together with a
 * version value. updateEcnEcp gets a PersenalService client for Config.HOST, maps the response
 * through HttpResultFunc2, and returns an Observable that runs on the io scheduler and delivers on
 * the Android main thread.
 */
package com.evterel.personal.model;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.PersenalService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContactModel {

    public Observable<Object> updateEcnEcp(int version, long personId, String ecn, String ecp) {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);

        return service.changeUrgent(version, personId, ecn, ecp)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }
}

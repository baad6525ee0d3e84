/*
 * Sends a change of a person's name and gender, together with a version value, through
 * PersenalService.changeName. The response is mapped by HttpResultFunc2. The call runs on the io
 * scheduler, and results arrive on the Android main thread.
 */
package com.evterel.personal.model;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.PersenalService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NameModel {

    public Observable<Object> updateNameGender(int version, long personId, String name, int gender) {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);

        return service.changeName(version, personId, name, gender)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }
}

package com.evterel.personal.model;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.PersenalService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpHeadPhotoModel {

    /**
     * Sends url, passengerId and version to upHeadPhoto; HttpResultFunc2 maps the response before it
     * reaches the main thread.
     */
    public Observable<Object> upHeadPhoto(String url, long passengerId, int version) {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);

        return service.upHeadPhoto(url, passengerId, version)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

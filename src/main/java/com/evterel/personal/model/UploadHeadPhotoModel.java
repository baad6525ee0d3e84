/*
 * Backs the passenger-info contract with three independent requests on the personal service API:
 * fetching an upload token, sending a head picture with a version and passenger id, and reading
 * the passenger's info back. The token answer goes through the HttpResultFunc filter, while the
 * upload and info answers are mapped by HttpResultFunc2. Each request runs on the io scheduler and
 * is delivered on the main thread. Nothing here enforces an order between the calls; that is up to
 * the caller.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.UploadPassengerInfoContract;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UploadHeadPhotoModel implements UploadPassengerInfoContract.Model {
    private Context context;

    public UploadHeadPhotoModel(Context context) {
        this.context = context;
    }

    /**
     * Same filter as IdentityConfirmModelImpl: a rejected answer completes without a token.
     */
    @Override
    public Observable<QiNiuYunTokenResult> getQiNiuToken() {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
        return service.getQiNiuYunToken()
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends the picture itself as the "avater" part of passengerHeadInfo, with version and id.
     */
    @Override
    public Observable<Object> uploadHeadPhoto(File compressHead, int version, long passengerId) {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
        // The file's own name becomes the part's filename. The body is read from the file when the
        // request is written, so the file must still exist when the Observable is subscribed.
        MultipartBody.Part part = MultipartBody.Part.createFormData("avater", compressHead.getName(),
                RequestBody.create(MediaType.parse("image/*"), compressHead));
        return service.passengerHeadInfo(version, passengerId, part)
                .map(new HttpResultFunc2<>())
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
}

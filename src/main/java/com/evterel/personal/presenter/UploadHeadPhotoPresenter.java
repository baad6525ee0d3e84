/*
 * Bridges the passenger-info view and UploadHeadPhotoModel: each presenter method asks the model
 * for an observable, subscribes with a MySubscriber wrapping a listener, and hands the
 * subscription to the view's RxManager. The listener's onNext is the only place results reach the
 * view, through uploadHeadPhotoSuc, showPassengerInfo or getTokenSuccess. The view, context and
 * model are held for the presenter's lifetime, and the model is built from the same context.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.UploadPassengerInfoContract;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.model.UploadHeadPhotoModel;

import java.io.File;

/**
 * 上传乘客头像
 */

public class UploadHeadPhotoPresenter implements UploadPassengerInfoContract.Presenter {
    private UploadPassengerInfoContract.View view;
    private Context context;

    /**
     * Created once in the constructor and shared by all three requests.
     */
    private UploadHeadPhotoModel model;

    public UploadHeadPhotoPresenter(Context context, UploadPassengerInfoContract.View view) {
        this.view = view;
        this.context = context;
        model = new UploadHeadPhotoModel(context);
    }

    @Override
    public void uploadHeadPhoto(File file, int version, long passengerId) {
        // A missing file makes the call a silent no-op, with no request and no view callback.
        if (file.exists()) {
            // Adding the subscription to the view's RxManager ties it to the view rather than
            // leaving it unmanaged in the presenter.
            view.getRxManager().add(
                    model.uploadHeadPhoto(file, version, passengerId)
                            .subscribe(new MySubscriber<>(context, true, true,
                                    new NoErrSubscriberListener<Object>() {
                                        @Override
                                        public void onNext(Object result) {
                                            // The upload result object is ignored, and only the
                                            // success callback is fired.
                                            view.uploadHeadPhotoSuc();
                                        }
                                    }))
            );
        }
    }

    @Override
    public void getPassengerInfo(long passengerId) {
        // Uses the same subscriber flags as the upload, unlike the token request below.
        view.getRxManager().add(
                model.getPassengerInfo(passengerId)
                        .subscribe(new MySubscriber<>(context, true, true,
                                new NoErrSubscriberListener<PassengerInfoResult>() {
                                    @Override
                                    public void onNext(PassengerInfoResult result) {
                                        view.showPassengerInfo(result);
                                    }
                                }))
        );
    }

    @Override
    public void getQiNiuToken() {
        view.getRxManager().add(
                model.getQiNiuToken()
                        .subscribe(new MySubscriber<>(context, false, false,
                                new NoErrSubscriberListener<QiNiuYunTokenResult>() {
                                    @Override
                                    public void onNext(QiNiuYunTokenResult result) {
                                        view.getTokenSuccess(result);
                                    }
                                }))
        );
    }
}

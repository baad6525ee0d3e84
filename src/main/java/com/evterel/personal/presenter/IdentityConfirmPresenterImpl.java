/*
 * Drives the identity confirmation screen. It opens the camera or gallery to capture images,
 * fetches a QiNiuYun token, submits the registration and reads passenger info. Network methods
 * subscribe to IdentityConfirmModelImpl requests, register each subscription with
 * view.getManager() and report success through view callbacks. Failures are left to MySubscriber,
 * because every listener here is a NoErrSubscriberListener. The two picture methods start
 * PictureSelector with request code PictureConfig.CHOOSE_REQUEST, so the chosen image is returned
 * to the hosting Activity's result callback, not to this class.
 */
package com.evterel.personal.presenter;

import android.app.Activity;
import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.IdentityConfirmContract;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;
import com.evterel.personal.model.IdentityConfirmModelImpl;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

public class IdentityConfirmPresenterImpl implements IdentityConfirmContract.IdentityConfirmPresenter {
    private IdentityConfirmContract.IdentityConfirmView view;
    private IdentityConfirmContract.IdentityConfirmModel model;
    /**
     * This field can be replaced through setContext. The camera and gallery methods cast it to
     * Activity, so a non-Activity context fails there with a ClassCastException. Network calls
     * read it only when they subscribe, so a new context affects later requests only.
     */
    private Context context;

    public IdentityConfirmPresenterImpl(IdentityConfirmContract.IdentityConfirmView view, Context context) {
        this.view = view;
        this.context = context;
        model = new IdentityConfirmModelImpl(context);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void registration(long passengerId, String name, String idCard, String frontUrl, String reverseUrl) {
        // The model does not map the registration response, so any object it emits triggers
        // identityConfirmSuccess.
        view.getManager().add(model.registration(passengerId, name, idCard, frontUrl, reverseUrl)
        .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<Object>() {
            @Override
            public void onNext(Object o) {
                view.identityConfirmSuccess();
            }
        })));
    }

    /**
     * x and y set the crop aspect ratio; for example, 16 and 9 give a wide crop frame. Exactly one
     * photo is taken, then cropped and compressed before it is returned.
     */
    @Override
    public void takeAPicture(int x, int y) {
        PictureSelector.create((Activity) context)
                .openCamera(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/emdriver")
                .enableCrop(true)
                .compress(true)
                .glideOverride(100, 100)
                .withAspectRatio(x, y)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .previewEggs(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Uses the same aspect ratio, cropping and compression settings as takeAPicture but opens the
     * gallery. It shows four thumbnails per row and keeps a camera entry inside the gallery.
     */
    @Override
    public void chooseAPic(int x, int y) {
        PictureSelector.create((Activity) context)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/emdriver")
                .enableCrop(true)// 是否裁剪
                .compress(true)// 是否压缩
                .withAspectRatio(x, y)
                .hideBottomControls(false)
                .isGif(false)
                .freeStyleCropEnabled(true)//裁剪框是否可拖拽
                .circleDimmedLayer(false)
                .showCropFrame(true)
                .showCropGrid(true)
                .openClickSound(false)
                .previewEggs(false)
                .rotateEnabled(true)
                .scaleEnabled(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void getQiNiuToken() {
        // The model filters this response. If the filter drops it, getTokenSuccess is never called
        // and no error is reported either.
        view.getManager().add(model.getQiNiuToken()
        .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<QiNiuYunTokenResult>() {
            @Override
            public void onNext(QiNiuYunTokenResult qiNiuYunTokenResult) {
                view.getTokenSuccess(qiNiuYunTokenResult);
            }
        })));
    }

    @Override
    public void getPassengerInfo(long passengerId) {
        // Unlike registration and getQiNiuToken, this call passes true for both MySubscriber
        // flags.
        view.getManager().add(model.getPassengerInfo(passengerId)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<PassengerInfoResult>() {
                    @Override
                    public void onNext(PassengerInfoResult o) {
                        view.showPassengerInfo(o);
                    }
                })));
    }

    @Override
    public void isConfirmed() {
        // The model takes no passenger id here, so the status is queried for whichever id EmUtil
        // holds.
        view.getManager().add(model.isConfirmed()
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {

                    }
                })));
    }
}

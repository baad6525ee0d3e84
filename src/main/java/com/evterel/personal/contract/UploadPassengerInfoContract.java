package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import java.io.File;

import rx.Observable;

/**
 * The view gets the token through getTokenSuccess; uploading is a separate presenter call that
 * takes the file, version and passenger id.
 */
public interface UploadPassengerInfoContract {

    interface Presenter {

        void getQiNiuToken();

        void uploadHeadPhoto(File compressHead, int version, long passengerId);

        void getPassengerInfo(long passengerId);
    }

    interface Model {
        Observable<QiNiuYunTokenResult> getQiNiuToken();

        Observable<Object> uploadHeadPhoto(File compressHead, int version, long passengerId);

        Observable<PassengerInfoResult> getPassengerInfo(long passengerId);
    }

    interface View {
        void getTokenSuccess(QiNiuYunTokenResult qiNiuYunTokenResult);

        void uploadHeadPhotoSuc();

        void showPassengerInfo(PassengerInfoResult passengerInfo);

        RxManager getRxManager();
    }

}

/*
 * Groups the roles for identity verification. The presenter takes or picks a photo, fetches an
 * upload token, submits a name, ID number and front and reverse image URLs, checks confirmation
 * state and loads the profile. The view gets the token through getTokenSuccess, hears of success
 * through identityConfirmSuccess, and is handed profile data. The model extends BaseModel and
 * exposes each request as an Observable.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.BaseModel;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.entity.QiNiuYunTokenResult;

import rx.Observable;

public class IdentityConfirmContract {
    public  interface IdentityConfirmPresenter {
        void takeAPicture(int x, int y);

        void chooseAPic(int x, int y);

        void getQiNiuToken();

        void registration(long passengerId, String name, String idCard, String frontUrl, String reverseUrl);

        void isConfirmed();

        void getPassengerInfo(long id);
    }

    public interface IdentityConfirmView {
        RxManager getManager();

        void getTokenSuccess(QiNiuYunTokenResult qiNiuYunTokenResult);

        void identityConfirmSuccess();

        void showPassengerInfo(PassengerInfoResult passengerInfoResult);

        void showIdentityInfo();
    }


    public interface IdentityConfirmModel extends BaseModel {
        Observable<QiNiuYunTokenResult> getQiNiuToken();

        /**
         * Emits Object, so callers learn only whether the call completed or failed, not a typed
         * payload.
         */
        Observable<Object> registration(long passengerId, String name, String idCard, String frontUrl, String reverseUrl);

        /**
         * Takes no passenger id, unlike the other calls, so the model has to know the current
         * passenger some other way.
         */
        Observable<Object> isConfirmed();

        Observable<PassengerInfoResult> getPassengerInfo(long id);
    }
}

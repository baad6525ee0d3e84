/*
 * Narrow identity contract that only loads passenger info by id for display. The model returns an
 * Observable and the view supplies its RxManager.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.BaseModel;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.PassengerInfoResult;

import rx.Observable;

public interface IdentityConfirmYesOrNotContract {
    interface IdentityConfirmPresenter {
        void getPassengerInfo(long id);

    }

    interface IdentityConfirmView {
        RxManager getManager();

        void showPassengerInfo(PassengerInfoResult passengerInfoResult);


    }


    /**
     * Extends BaseModel like the fuller identity contract, but declares just the one profile
     * request.
     */
    interface IdentityConfirmModel extends BaseModel {

        Observable<PassengerInfoResult> getPassengerInfo(long id);
    }
}

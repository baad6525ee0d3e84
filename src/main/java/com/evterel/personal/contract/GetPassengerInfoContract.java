/*
 * Contract for loading a passenger's profile and the unread notice count. Each model call returns
 * an Observable, and the view receives the profile object and a plain count, along with supplying
 * its RxManager.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.NoticeNumberResult;
import com.evterel.personal.entity.PassengerInfoResult;

import rx.Observable;

public interface GetPassengerInfoContract {

    interface Presenter {
        void getPassengerInfo(long passengerId);
        void unreadMsgNum();
    }

    interface Model {
        Observable<PassengerInfoResult> getPassengerInfo(long passengerId);
        Observable<NoticeNumberResult> unreadMsgNum();

    }

    interface View {
        void showPassengerInfo(PassengerInfoResult passengerInfo);
        /**
         * The model emits a NoticeNumberResult, so the int count has to be taken out of it before
         * this is called.
         */
        void showMsgNum(int num);

        RxManager getRxManager();
    }
}

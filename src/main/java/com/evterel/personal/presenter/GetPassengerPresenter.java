/*
 * Loads the passenger's info and unread message count for a GetPassengerInfoContract view. Each
 * method subscribes to a GetPassengerModel request, adds the subscription to the view's Rx manager
 * and forwards the result to the matching show method. Both use NoErrSubscriberListener, so only
 * onNext is handled here, and this presenter gives the view no callback on failure.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.GetPassengerInfoContract;
import com.evterel.personal.entity.NoticeNumberResult;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.model.GetPassengerModel;

public class GetPassengerPresenter implements GetPassengerInfoContract.Presenter {
    private Context context;
    private GetPassengerInfoContract.View view;
    private GetPassengerModel model;

    public GetPassengerPresenter(Context context, GetPassengerInfoContract.View view) {
        this.view = view;
        this.context = context;
        model = new GetPassengerModel(context);
    }

    @Override
    public void getPassengerInfo(long passengerId) {
        view.getRxManager().add(model.getPassengerInfo(passengerId)
        .subscribe(new MySubscriber<>(context, false, true, new NoErrSubscriberListener<PassengerInfoResult>() {
            @Override
            public void onNext(PassengerInfoResult o) {
                view.showPassengerInfo(o);
            }
        })));
    }

    @Override
    public void unreadMsgNum() {
        view.getRxManager().add(model.unreadMsgNum()
        .subscribe(new MySubscriber<>(context, false, true, new NoErrSubscriberListener<NoticeNumberResult>() {
            @Override
            public void onNext(NoticeNumberResult o) {
                // Only the data field is passed on. The model does not map this response, so o is
                // the raw NoticeNumberResult.
                view.showMsgNum(o.data);
            }
        })));
    }
}

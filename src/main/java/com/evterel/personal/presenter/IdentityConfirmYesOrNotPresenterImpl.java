/*
 * Loads passenger info for the IdentityConfirmYesOrNotContract view and passes it to
 * showPassengerInfo. getPassengerInfo subscribes to IdentityConfirmYesOrNotModelImpl's request and
 * registers the subscription with view.getManager(). Errors go only to MySubscriber, since the
 * listener handles onNext alone. The context is handed to MySubscriber at subscription time, so
 * calling setContext affects later requests only.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.IdentityConfirmYesOrNotContract;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.model.IdentityConfirmYesOrNotModelImpl;

public class IdentityConfirmYesOrNotPresenterImpl implements IdentityConfirmYesOrNotContract.IdentityConfirmPresenter {
    private IdentityConfirmYesOrNotContract.IdentityConfirmView view;
    private IdentityConfirmYesOrNotContract.IdentityConfirmModel model;
    private Context context;

    public IdentityConfirmYesOrNotPresenterImpl(IdentityConfirmYesOrNotContract.IdentityConfirmView view, Context context) {
        this.view = view;
        this.context = context;
        model = new IdentityConfirmYesOrNotModelImpl(context);
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void getPassengerInfo(long passengerId) {
        view.getManager().add(model.getPassengerInfo(passengerId)
        .subscribe(new MySubscriber<>(context, false, false, new NoErrSubscriberListener<PassengerInfoResult>() {
            @Override
            public void onNext(PassengerInfoResult o) {
                view.showPassengerInfo(o);
            }
        })));
    }
}

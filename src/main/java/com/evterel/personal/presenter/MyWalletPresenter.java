/*
 * Fetches the passenger's money data for the wallet view. getPassengerMoney subscribes to
 * MyWalletModel's request, registers it with the view's Rx manager and passes only the data field
 * of the MyMoneyBeanResult to showPassengerMoney. Failures are left to MySubscriber, because the
 * listener handles onNext only.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.MyWalletContract;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.model.MyWalletModel;

public class MyWalletPresenter implements MyWalletContract.Presenter {

    private Context context;
    private MyWalletContract.View view;
    private MyWalletModel model;

    public MyWalletPresenter(Context context, MyWalletContract.View view) {
        this.view = view;
        this.context = context;
        this.model = new MyWalletModel(context);
    }

    @Override
    public void getPassengerMoney(long passengerId) {
        view.getRxManager().add(model.getPassengerMoney(passengerId)
        .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<MyMoneyBeanResult>() {
            @Override
            public void onNext(MyMoneyBeanResult o) {
                view.showPassengerMoney(o.data);
            }
        })));
    }
}

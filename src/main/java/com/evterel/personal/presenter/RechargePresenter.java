/*
 * Loads what the recharge view needs: the recharge configuration and the passenger's money data.
 * Each method subscribes to a RechargeModel request, registers it with the view's Rx manager and
 * forwards the result to showPaySet or showPassengerMoney. The two calls are independent, so when
 * both are started their results can arrive in either order.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.RechargeContract;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.RechargeConfig;
import com.evterel.personal.model.RechargeModel;

public class RechargePresenter implements RechargeContract.Presenter {

    private Context context;
    private RechargeContract.View view;
    private RechargeModel model;


    public RechargePresenter(Context context, RechargeContract.View view) {
        this.view = view;
        this.context = context;
        this.model = new RechargeModel(context);
    }

    @Override
    public void rechargeConfigure() {
        view.getRxManager().add(model.rechargeConfigure()
        .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<RechargeConfig>() {
            @Override
            public void onNext(RechargeConfig rechargeConfig) {
                view.showPaySet(rechargeConfig);
            }
        })));
    }

    @Override
    public void getPassengerMoney(long passengerId) {
        view.getRxManager().add(model.getPassengerMoney(passengerId)
        .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<MyMoneyBeanResult>() {
            @Override
            public void onNext(MyMoneyBeanResult o) {
                // As in MyWalletPresenter, only the data field of the result is passed to the
                // view.
                view.showPassengerMoney(o.data);
            }
        })));
    }
}

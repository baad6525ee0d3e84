/*
 * Contract for the recharge screen. The model fetches the passenger's balance and the recharge
 * configuration as Observables, and the view shows both, can report a completed recharge and
 * supplies its RxManager.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.entity.MyMoneyBeanResult;
import com.evterel.personal.entity.RechargeConfig;

import rx.Observable;

public interface RechargeContract {

    interface Model {
        Observable<MyMoneyBeanResult> getPassengerMoney(long passengerId);

        Observable<RechargeConfig> rechargeConfigure();
    }

    interface View {
        /**
         * Receives a MyMoneyBean while the model emits a MyMoneyBeanResult, so the bean has to be
         * pulled from the result first.
         */
        void showPassengerMoney(MyMoneyBean passengerMoneyResult);
        void showPaySet(RechargeConfig rechargeConfig);
        void rechargeSuc();

        RxManager getRxManager();
    }

    interface Presenter {

        void getPassengerMoney(long passengerId);

        void rechargeConfigure();
    }
}

/*
 * MVP contract for the wallet screen: the Presenter fetches a passenger's money by id and the View
 * shows it.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.MyMoneyBean;

public interface MyWalletContract {

    interface View {
        void showPassengerMoney(MyMoneyBean moneyBean);

        RxManager getRxManager();
    }

    interface Presenter {
        void getPassengerMoney(long passengerId);
    }
}

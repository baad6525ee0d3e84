/*
 * MVP contract for a paged order list: the View shows a page or an integer error code, and
 * supplies the RxManager for subscriptions.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.MyOrderResult;

public interface MyOrderListContract {

    interface View {
        void showOrderList(MyOrderResult result);

        void showErr(int code);

        RxManager getRxManager();
    }

    interface Presenter {
        void getOrderList(int page, int size);
    }
}

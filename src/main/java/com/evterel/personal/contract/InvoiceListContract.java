/*
 * MVP contract for a paged invoice list. The Presenter asks for a page by service type, the Model
 * returns it as an Observable, and the View shows it or a failure and supplies the RxManager that
 * holds subscriptions.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.InvoiceListResult;

import rx.Observable;

public interface InvoiceListContract {

    interface Model {
        Observable<InvoiceListResult> getInvoiceList(String serviceType, Integer page, Integer size);
    }

    interface View {
        void showInvoiceList(InvoiceListResult result);

        void requestFailed();

        RxManager getRxManager();
    }

    interface Presenter {
        void getInvoiceList(String serviceType, Integer page, Integer size);
    }
}

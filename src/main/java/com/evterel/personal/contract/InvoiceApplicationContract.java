/*
 * Contract for submitting an invoice request with title, email, type, tax number field, orders,
 * remark and passenger id. The view is told of success and supplies its RxManager.
 */
package com.evterel.personal.contract;

import com.evterel.component.rxmvp.RxManager;

import rx.Observable;

public interface InvoiceApplicationContract {

    interface Model {
        /**
         * orderIds is a single String, so several orders travel in one value whose format is set
         * by the caller.
         */
        Observable<Object> invoiceApplication(String invoiceTitle,String email,int invoiceType,String dutyParagraph,String orderIds,
                                              String remark,long passengerId);
    }

    interface View {
        void invoiceApplicationSuc();

        RxManager getRxManager();
    }

    interface Presenter {
        void invoiceApplication(String invoiceTitle,String email,int invoiceType,String dutyParagraph,String orderIds,
                                String remark,long passengerId);
    }
}

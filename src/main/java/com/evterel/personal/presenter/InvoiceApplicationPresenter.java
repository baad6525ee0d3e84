/*
 * Submits an invoice application for the view and reports success. invoiceApplication forwards its
 * seven arguments unchanged to InvoiceApplicationModel, registers the subscription with the view's
 * Rx manager and calls invoiceApplicationSuc when a result arrives. Failures are not handled in
 * this class, because the listener defines only onNext.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.personal.contract.InvoiceApplicationContract;
import com.evterel.personal.model.InvoiceApplicationModel;

public class InvoiceApplicationPresenter implements InvoiceApplicationContract.Presenter {

    private Context context;
    private InvoiceApplicationContract.View view;
    private InvoiceApplicationModel model;

    public InvoiceApplicationPresenter(Context context, InvoiceApplicationContract.View view) {
        this.view = view;
        this.context = context;
        this.model = new InvoiceApplicationModel(context);
    }

    @Override
    public void invoiceApplication(String invoiceTitle, String email, int invoiceType, String dutyParagraph, String orderIds, String remark, long passengerId) {

        view.getRxManager().add(model.invoiceApplication(invoiceTitle, email, invoiceType, dutyParagraph, orderIds, remark, passengerId)
                .subscribe(new MySubscriber<>(context, true, true, new NoErrSubscriberListener<Object>() {
                    @Override
                    public void onNext(Object o) {
                        // This is called for any emitted value, and the value's content is
                        // ignored.
                        view.invoiceApplicationSuc();
                    }
                })));
    }
}

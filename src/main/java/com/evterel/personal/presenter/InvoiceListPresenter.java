/*
 * Loads invoice list pages for the view. getInvoiceList passes serviceType, page and size to
 * InvoiceListModel, registers the subscription with the view's Rx manager and sends the result to
 * showInvoiceList. On error it calls requestFailed instead, which gives the view neither data nor
 * the error code.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.personal.contract.InvoiceListContract;
import com.evterel.personal.entity.InvoiceListResult;
import com.evterel.personal.model.InvoiceListModel;

public class InvoiceListPresenter implements InvoiceListContract.Presenter {

    private Context context;
    private InvoiceListContract.View view;
    /**
     * This field is typed as the contract interface, unlike the concrete model fields in the other
     * presenters. Any InvoiceListContract.Model could be assigned here.
     */
    private InvoiceListContract.Model model;

    public InvoiceListPresenter(Context context, InvoiceListContract.View view) {
        this.view = view;
        this.context = context;
        this.model = new InvoiceListModel(context);
    }

    /**
     * page and size are boxed and passed on unchanged, so null reaches the model.
     */
    @Override
    public void getInvoiceList(String serviceType, Integer page, Integer size) {
        view.getRxManager()
                .add(model.getInvoiceList(serviceType, page, size)
                        .subscribe(new MySubscriber<>(context, true, true, new HaveErrSubscriberListener<InvoiceListResult>() {
                            @Override
                            public void onNext(InvoiceListResult invoiceListResult) {
                                view.showInvoiceList(invoiceListResult);
                            }

                            @Override
                            public void onError(int code) {
                                // The error code is dropped, so the view only learns that the
                                // request failed.
                                view.requestFailed();
                            }
                        })));
    }
}

/*
 * Submits an invoice request built from title, email, invoice type, duty paragraph, order ids,
 * remark and passenger id. The call goes through PersenalService.invoiceSave and is mapped by
 * HttpResultFunc2. It runs on the io scheduler and delivers on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.InvoiceApplicationContract;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvoiceApplicationModel implements InvoiceApplicationContract.Model {

    private Context context;

    public InvoiceApplicationModel(Context context) {
        this.context = context;
    }

    @Override
    public Observable<Object> invoiceApplication(String invoiceTitle, String email, int invoiceType, String dutyParagraph, String orderIds, String remark, long passengerId) {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);

        // Arguments are forwarded in the same order as invoiceApplication's parameters, so keep
        // both in step if invoiceSave's signature changes.
        return service.invoiceSave(invoiceTitle, email, invoiceType, dutyParagraph, orderIds, remark, passengerId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

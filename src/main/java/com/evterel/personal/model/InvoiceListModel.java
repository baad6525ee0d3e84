/*
 * Fetches one page of invoiceable orders from the personal service API. Any result code other than
 * 1 becomes an ApiException, so only successful pages reach onNext. The request runs on the io
 * scheduler and the result is delivered on the Android main thread.
 */
package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiException;
import com.evterel.component.network.ApiManager;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.InvoiceListContract;
import com.evterel.personal.entity.InvoiceListResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvoiceListModel implements InvoiceListContract.Model {

    private Context context;

    public InvoiceListModel(Context context) {
        this.context = context;
    }

    /**
     * The invoiceable orders of one service type, one page. A result whose code is not 1 becomes
     * an ApiException, so the subscriber's error path runs.
     */
    @Override
    public Observable<InvoiceListResult> getInvoiceList(String serviceType, Integer page, Integer size) {
        // subscribeOn moves this request onto the io scheduler, whichever thread subscribes.
        // observeOn then hands the checked result to the main thread, so a View can update its
        // widgets directly.
        return ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .invoiceOrders(serviceType, page, size)
                .map(result -> {
                    if (result.code != 1) {
                        throw new ApiException(result.code, result.message);
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}

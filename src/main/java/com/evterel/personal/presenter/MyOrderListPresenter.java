/*
 * Loads one page of the passenger's orders and hands it to the View. A result code other than 1 is
 * turned into an ApiException, so it takes the same error route as a failed request. The
 * subscription is registered with the View's RxManager, so the View controls when it is released.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiException;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderResult;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyOrderListPresenter implements MyOrderListContract.Presenter {

    private Context context;
    private MyOrderListContract.View view;

    public MyOrderListPresenter(Context context, MyOrderListContract.View view) {
        this.context = context;
        this.view = view;
    }

    /**
     * One page of the passenger's orders of every service type. A result whose code is not 1 goes
     * to showErr like a failed request.
     */
    @Override
    public void getOrderList(int page, int size) {
        view.getRxManager().add(ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .getOrders(page, size)
                .map(result -> {
                    if (result.code != 1) {
                        throw new ApiException(result.code, result.message);
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(context, false, false, new HaveErrSubscriberListener<MyOrderResult>() {
                    @Override
                    public void onNext(MyOrderResult result) {
                        view.showOrderList(result);
                    }

                    @Override
                    public void onError(int code) {
                        view.showErr(code);
                    }
                })));
    }
}

/*
 * Connects the coupon list view to CouponModel. couponList subscribes to the model's request,
 * registers the subscription with the view's Rx manager and hands the result to
 * view.showCouponList. CouponModel turns a failed server code into an error. Because of that, the
 * error callback runs for both network failures and rejected responses, and in each case it passes
 * null to the same view method.
 */
package com.evterel.personal.presenter;

import android.content.Context;

import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult2;
import com.evterel.personal.contract.CouponContract;
import com.evterel.personal.entity.CouonListBean;
import com.evterel.personal.model.CouponModel;

import java.util.List;

public class CouponListPresenter implements CouponContract.Presenter {

    private Context context;
    private CouponContract.View view;
    private CouponModel model;

    public CouponListPresenter(Context context, CouponContract.View view) {
        this.view = view;
        this.context = context;
        this.model = new CouponModel(context);
    }

    /**
     * The argument order differs from CouponModel.couponList, which takes serviceType last. Keep the
     * reordering below in step with both signatures. couponState may be null and is forwarded as
     * is.
     */
    @Override
    public void couponList(long passengerId, String serviceType, int page, int pageSize, Integer couponState) {
        // Both MySubscriber flags are false here, whereas InvoiceListPresenter and several others
        // pass true.
        view.getRxManager().add(model.couponList(passengerId, page, pageSize, couponState, serviceType)
                .subscribe(new MySubscriber<>(context, false, false,
                        new HaveErrSubscriberListener<EmResult2<List<CouonListBean>>>() {
                            @Override
                            public void onNext(EmResult2<List<CouonListBean>> o) {
                                view.showCouponList(o);
                            }

                            @Override
                            public void onError(int code) {
                                // showCouponList receives null on any error, so the view's
                                // implementation must handle a null argument.
                                view.showCouponList(null);
                            }
                        })));
    }
}

/*
 * Contract for a paged coupon list. The model returns an Observable of the list result for a
 * passenger, page, page size, optional state and service type. The view shows that result and
 * supplies its RxManager.
 */
package com.evterel.personal.contract;

import com.evterel.component.result.EmResult2;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.personal.entity.CouonListBean;

import java.util.List;

import rx.Observable;

public interface CouponContract {

    interface Model {

        Observable<EmResult2<List<CouonListBean>>> couponList(long passengerId, int page, int pageSize, Integer couponState,String serviceType);
    }

    interface View {
        void showCouponList(EmResult2<List<CouonListBean>> result);

        RxManager getRxManager();
    }

    interface Presenter {

        /**
         * The parameter order differs from Model.couponList: serviceType comes second here and
         * last there, so match each argument by name when forwarding.
         */
        void couponList(long passengerId,String serviceType, int page, int pageSize, Integer couponState);
    }
}

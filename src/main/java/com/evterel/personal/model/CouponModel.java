package com.evterel.personal.model;

import android.content.Context;

import com.evterel.component.Config;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc3;
import com.evterel.component.result.EmResult2;
import com.evterel.personal.PersenalService;
import com.evterel.personal.contract.CouponContract;
import com.evterel.personal.entity.CouonListBean;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CouponModel implements CouponContract.Model {

    private Context context;

    public CouponModel(Context context) {
        this.context = context;
    }

    /**
     * This uses filter rather than map, so a response that HttpResultFunc3 rejects is dropped. The
     * observable then completes without onNext. batchName comes last here, unlike in the
     * presenter.
     */
    @Override
    public Observable<EmResult2<List<CouonListBean>>> couponList(long passengerId, int page, int pageSize, Integer couponType, String batchName) {
        PersenalService service = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class);
        return service.couponList(passengerId, page, pageSize, couponType, batchName)
                .filter(new HttpResultFunc3<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}

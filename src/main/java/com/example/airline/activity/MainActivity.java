/*
 * Shows airport lines in a refreshable list. Views are bound in initViews, and setRecyclerView
 * then wires the adapter and triggers the first load. Each load, at startup or on pull-to-refresh,
 * builds a Retrofit call through AirLineService, runs it on the IO scheduler and delivers the
 * result on the main thread. The result goes to AirportLineAdapter, and both the success and error
 * paths stop the refresh indicator.
 */
package com.example.airline.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.example.AirLineService;
import com.example.airline.R;
import com.example.airline.adapter.AirportLineAdapter;
import com.example.airline.pojo.AirportLineBean;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/airline/MainActivity")
public class MainActivity extends RxBaseActivity implements View.OnClickListener {

    private CusToolbar mainCtl;
    private SwipeRecyclerView mainSrv;
    private AirportLineAdapter airportLineAdapter;

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initViews(Bundle bundle) {
        mainCtl = findViewById(R.id.main_ctl);
        mainSrv = findViewById(R.id.main_srv);
        // Passing this to setLeftBack makes the activity the toolbar's click listener, which is
        // handled by onClick below.
        mainCtl.setTitle("机场专线").setLeftBack(this);
        airportLineAdapter = new AirportLineAdapter(this);
        setRecyclerView();
    }

    private void setRecyclerView() {

        mainSrv.setAdapter(airportLineAdapter);
        mainSrv.setLayoutManager(new LinearLayoutManager(this));
        // Pull-to-refresh is the only reload path, because load-more is disabled and its callback
        // is empty.
        mainSrv.setRefreshEnable(true);
        mainSrv.setLoadMoreEnable(false);
        mainSrv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        // The initial load happens here, after the adapter and listener are in place, so the first
        // result has somewhere to go.
        getData();
    }

    private void getData() {
        // A new API object and observable are built on every call, so each refresh issues a fresh
        // request.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, AirLineService.class)
                .getAirLines()
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        // Registering with mRxManager keeps the subscription with the activity's other
        // subscriptions.
        mRxManager.add(observable.subscribe(new MySubscriber<>(this,
                false,
                false,
                new HaveErrSubscriberListener<List<AirportLineBean>>() {
                    @Override
                    public void onNext(List<AirportLineBean> airportLineBeans) {
                        mainSrv.setRefreshing(false);
                        // A null or empty result leaves the adapter holding its previous list, so
                        // the screen keeps showing the last non-empty data.
                        if (airportLineBeans != null && airportLineBeans.size() != 0) {
                            airportLineAdapter.setList(airportLineBeans);
                        }
                    }

                    @Override
                    public void onError(int code) {
                        // Only the indicator is reset on error, and the error code is not used.
                        mainSrv.setRefreshing(false);
                    }
                })));
    }

    @Override
    public void onClick(View v) {
        // Closes the activity for any view click that reaches this listener.
        finish();
    }
}

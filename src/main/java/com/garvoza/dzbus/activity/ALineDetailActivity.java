/*
 * Shows every station that a line passes through. The start and end names come straight from the
 * intent, and the station list is fetched from BusService.getLineDetail using the intent's id.
 * initViews calls initView before initData, because initData writes into the TextViews and getData
 * notifies the adapter, both of which initView creates. Fetched stations replace the contents of
 * dataList, which TimerAdapter shares, so the adapter only needs notifyDataSetChanged.
 * Pull-to-refresh reruns the same request.
 */
package com.garvoza.dzbus.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.TimerAdapter;
import com.garvoza.dzbus.entity.LineDetailBean;
import com.garvoza.dzbus.entity.LineDetailListBean;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 路线经过所有站点详情
 */
public class ALineDetailActivity extends RxBaseActivity {
    private TextView alineDetailStart;
    private TextView alineDetailEnd;
    private SwipeRecyclerView mRecyclerView;
    /**
     * Created once and shared by reference with TimerAdapter. It must be cleared and refilled in
     * place, not reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<LineDetailListBean> dataList = new ArrayList<>();
    private TimerAdapter timerAdapter;
    private String lineId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_aline_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initView();
        initData();
    }

    private void initData() {
        String start = getIntent().getStringExtra("start");
        String end = getIntent().getStringExtra("end");
        alineDetailStart.setText(start);
        alineDetailEnd.setText(end);
        lineId = getIntent().getStringExtra("id");
        getData();
    }


    private void getData() {
        // HttpResultFunc2 unwraps the EmResult2 envelope into a LineDetailBean. The network work
        // runs on the io scheduler, and the callbacks arrive on the main thread, where the views
        // may be touched.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getLineDetail(lineId)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, false, false,
                        new HaveErrSubscriberListener<LineDetailBean>() {
                            @Override
                            public void onNext(LineDetailBean lineDetailBean) {
                                // Both callbacks stop the refresh spinner, so a pull-to-refresh
                                // ends whether the request succeeds or fails.
                                mRecyclerView.setRefreshing(false);
                                // Clearing first stops repeated refreshes from appending duplicate
                                // stations.
                                dataList.clear();
                                dataList.addAll(lineDetailBean.getStations());
                                timerAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(int code) {
                                mRecyclerView.setRefreshing(false);
                            }
                        })
                ));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    private void initView() {
        CusToolbar mCusToolbar = findViewById(R.id.cus_toolbar);
        mCusToolbar.setTitle("线路详情");
        mCusToolbar.setLeftBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        alineDetailStart = findViewById(R.id.aline_detail_start);
        alineDetailEnd = findViewById(R.id.aline_detail_end);
        mRecyclerView = findViewById(R.id.swipe_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        timerAdapter = new TimerAdapter(this, dataList);
        mRecyclerView.setAdapter(timerAdapter);
        // Only refresh is enabled, which is why onLoadMore is left empty.
        mRecyclerView.setLoadMoreEnable(false);
        mRecyclerView.setRefreshEnable(true);
        mRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Sends the same lineId request again. The list is replaced only when a reply
                // arrives.
                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });
    }
}

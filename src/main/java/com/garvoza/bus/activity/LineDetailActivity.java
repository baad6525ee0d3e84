package com.garvoza.bus.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.bus.R;
import com.garvoza.bus.entity.BanciInfo;
import com.garvoza.bus.entity.BusStation;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.adapter.TimerAdapter;
import com.garvoza.dzbus.entity.LineDetailBean;
import com.garvoza.dzbus.entity.LineDetailListBean;

import java.text.DecimalFormat;
import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * One coach run (extras banciInfo, startStation, endStation from BanciAdapter): its line, time,
 * fare, tickets left or the end of sale, and the stations of its line.
 */
public class LineDetailActivity extends RxBaseActivity {

    private final ArrayList<LineDetailListBean> stations = new ArrayList<>();
    private TimerAdapter timerAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.bus_activity_line_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        BanciInfo info = (BanciInfo) getIntent().getSerializableExtra("banciInfo");
        BusStation start = (BusStation) getIntent().getSerializableExtra("startStation");
        BusStation end = (BusStation) getIntent().getSerializableExtra("endStation");

        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setTitle("班次详情");
        toolbar.setLeftBack(v -> finish());

        ((TextView) findViewById(R.id.bus_line_name)).setText(info.lineName);
        ((TextView) findViewById(R.id.bus_route)).setText(start.name + " - " + end.name);
        ((TextView) findViewById(R.id.bus_depart_time)).setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", info.time * 1000L));
        ((TextView) findViewById(R.id.bus_money)).setText("￥" + new DecimalFormat("0.00").format(info.money));
        // Sale stops stopSaleMinute before departure (times in seconds).
        boolean stopped = System.currentTimeMillis() >= (info.time - info.stopSaleMinute * 60L) * 1000L;
        ((TextView) findViewById(R.id.bus_left_ticket)).setText(stopped ? "已停售" : "余票" + info.leftTicket + "张");

        RecyclerView recyclerView = findViewById(R.id.bus_line_stations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        timerAdapter = new TimerAdapter(this, stations);
        recyclerView.setAdapter(timerAdapter);

        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getLineDetail(String.valueOf(info.lineId))
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<LineDetailBean>(this, false, false, lineDetail -> {
                    stations.clear();
                    stations.addAll(lineDetail.getStations());
                    timerAdapter.notifyDataSetChanged();
                })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

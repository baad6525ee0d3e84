/*
 * Lists every line that BusService.getHotLines returns, using the activity_dz_bus layout and an
 * AirportLineAdapter under the title "all lines". The adapter is created empty, and a single
 * request fills it when the response arrives. A null response leaves the list empty. Row clicks
 * are handled by AirportLineAdapter.
 */
package com.garvoza.dzbus.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.AirportLineAdapter;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every custom line, without the query header; a row opens QueryStationActivity for that line
 * and today, as a line row of DzBusActivity does.
 */
public class AllLineActivity extends RxBaseActivity {

    /**
     * The adapter is kept in a field so the response lambda can fill it after the view is built.
     */
    private AirportLineAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dz_bus;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setTitle("全部线路");
        cusToolbar.setLeftBack(v -> finish());

        RecyclerView recyclerView = findViewById(R.id.recy_airport_line);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AirportLineAdapter(this);
        recyclerView.setAdapter(adapter);

        // The request is added to mRxManager, tying it to this screen's lifecycle as the other
        // screens' requests are.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getHotLines()
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<List<AirportLineBean>>(this, true, false, list -> {
                    // Rows are replaced only when the server sends a list.
                    if (list != null) {
                        adapter.setList(list);
                    }
                })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

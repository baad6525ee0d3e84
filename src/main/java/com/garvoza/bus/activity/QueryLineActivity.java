/*
 * Lets the passenger pick two coach stations and lists the day's runs between them. Each station
 * text opens SelectStationActivity with a flag and a request code. onActivityResult copies the
 * returned common Station into a BusStation and stores it as start or end. Once both are set,
 * every new pick re-runs queryBanci. That request asks BusService for runs on the device's current
 * date. It converts each run with toBanciInfo, adding the distance from the last location fix, and
 * hands the runs plus both stations to BanciAdapter.
 */
package com.garvoza.bus.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.entity.Station;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.EmLoc;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.CusToolbar;
import com.garvoza.bus.R;
import com.garvoza.bus.adapter.BanciAdapter;
import com.garvoza.bus.entity.BanciInfo;
import com.garvoza.bus.entity.BusStation;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.activity.SelectStationActivity;
import com.garvoza.dzbus.entity.QueryBusListBean;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Coach entry (home tile "country"): the passenger picks a boarding and an alighting station,
 * then today's runs between them are listed; a row opens the run's LineDetailActivity.
 */
@Route(path = "/bus/QueryLineActivity")
public class QueryLineActivity extends RxBaseActivity implements View.OnClickListener {

    /**
     * The request code tells onActivityResult which of the two stations the picked result
     * replaces.
     */
    private static final int REQUEST_START = 1;
    private static final int REQUEST_END = 2;

    private TextView startText, endText, emptyText;
    private BanciAdapter adapter;
    /**
     * Both stations persist between picks, so changing one keeps the other for the next query.
     */
    private BusStation startStation, endStation;

    @Override
    public int getLayoutId() {
        return R.layout.bus_activity_query_line;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setTitle("客运班线");
        toolbar.setLeftBack(v -> finish());

        startText = findViewById(R.id.bus_start_station);
        endText = findViewById(R.id.bus_end_station);
        emptyText = findViewById(R.id.bus_no_banci);
        startText.setOnClickListener(this);
        endText.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(R.id.bus_banci_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BanciAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // Flag 0 asks for a boarding station, 1 for an alighting one.
        Intent intent = new Intent(this, SelectStationActivity.class);
        // Any view other than the start text counts as the end picker. Only these two texts have
        // this listener.
        intent.putExtra("flag", v.getId() == R.id.bus_start_station ? 0 : 1);
        startActivityForResult(intent, v.getId() == R.id.bus_start_station ? REQUEST_START : REQUEST_END);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick returns early, leaving both stations and any listed runs as
        // they were.
        if (resultCode != RESULT_OK || data == null || data.getSerializableExtra("station") == null) {
            return;
        }
        Station station = (Station) data.getSerializableExtra("station");
        // Only id, name and coordinates carry over into the BusStation passed on to the coach
        // screens.
        BusStation busStation = new BusStation();
        busStation.id = station.id;
        busStation.name = station.stationName;
        busStation.latitude = station.latitude;
        busStation.longitude = station.longitude;
        if (requestCode == REQUEST_START) {
            startStation = busStation;
            startText.setText(busStation.name);
        } else if (requestCode == REQUEST_END) {
            endStation = busStation;
            endText.setText(busStation.name);
        }
        // For example, picking a new end while a start is set re-queries at once with the old
        // start.
        if (startStation != null && endStation != null) {
            queryBanci();
        }
    }

    /**
     * Today's runs between the two stations.
     */
    private void queryBanci() {
        // The stations are copied locally so the response is matched to the pair it was asked for,
        // even if the user picks again before it arrives.
        BusStation start = startStation;
        BusStation end = endStation;
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getBanciInfo(start.id, end.id, TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis()))
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<List<QueryBusListBean>>(this, true, false, list -> {
                    List<BanciInfo> infos = new ArrayList<>();
                    // A null list is treated as no runs, which shows the empty text and clears the
                    // adapter.
                    if (list != null) {
                        for (QueryBusListBean bean : list) {
                            infos.add(toBanciInfo(bean, start));
                        }
                    }
                    adapter.setBanciInfos(infos, start, end);
                    emptyText.setVisibility(infos.isEmpty() ? View.VISIBLE : View.GONE);
                })));
    }

    /**
     * A run as the coach list shows it; the distance is from the passenger's last fix to the
     * boarding station (0 while there is no fix).
     */
    private static BanciInfo toBanciInfo(QueryBusListBean bean, BusStation start) {
        BanciInfo info = new BanciInfo();
        info.id = bean.id;
        info.time = bean.time;
        info.lineId = bean.lineId;
        info.lineName = bean.lineName;
        // The bean's seats and ticket fields become the run's leftTicket and money, which
        // LineDetailActivity reads.
        info.leftTicket = bean.seats;
        info.money = bean.ticket;
        info.stopSaleMinute = bean.stopSaleMinute;
        info.startStation = start.name;
        info.startLat = start.latitude;
        info.startLng = start.longitude;
        EmLoc loc = EmUtil.getLastLoc();
        // A fix counts if either coordinate is non-zero. Otherwise dis keeps its default.
        if (loc.latitude != 0 || loc.longitude != 0) {
            float[] metres = new float[1];
            // distanceBetween writes metres into the first array slot. The cast truncates, so
            // 1234.9 m becomes 1234.
            Location.distanceBetween(loc.latitude, loc.longitude, start.latitude, start.longitude, metres);
            info.dis = (long) metres[0];
        }
        return info;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

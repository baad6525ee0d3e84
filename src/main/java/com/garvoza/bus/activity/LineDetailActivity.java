/*
 * Shows one coach run and sells tickets on it. initViews reads the run and its two stations from
 * the Intent, fills the header, and works out from the device clock whether sale has stopped. It
 * also enables the buy button and loads the line's stations into a list that TimerAdapter shares.
 * The ticket count moves by one through setCount, bounded between 1 and the run's leftTicket. buy
 * creates the order for that count and opens the pay dialog for the fare times the count. After
 * payment, paySuc hands over to TicketDetailActivity.paid.
 */
package com.garvoza.bus.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.evterel.common.activity.PayBaseActivity;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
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
 * fare, tickets left or the end of sale, and the stations of its line; while on sale, tickets
 * within those left are bought ("country" order) and paid through the pay dialog.
 */
public class LineDetailActivity extends PayBaseActivity {

    /**
     * This final list is the one TimerAdapter holds. It is refilled in place so the adapter keeps
     * seeing the same object.
     */
    private final ArrayList<LineDetailListBean> stations = new ArrayList<>();
    private TimerAdapter timerAdapter;
    private BanciInfo info;
    private BusStation start, end;
    private TextView countText;
    /**
     * Starts at one ticket, which is also the lowest value setCount allows.
     */
    private int count = 1;

    @Override
    public int getLayoutId() {
        return R.layout.bus_activity_line_detail;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // All three extras are used without a null check. A missing one fails on its first field
        // access just below.
        info = (BanciInfo) getIntent().getSerializableExtra("banciInfo");
        start = (BusStation) getIntent().getSerializableExtra("startStation");
        end = (BusStation) getIntent().getSerializableExtra("endStation");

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

        // The count buttons stay active even when buying is disabled. setCount still limits them
        // to leftTicket.
        countText = findViewById(R.id.bus_ticket_count);
        findViewById(R.id.bus_ticket_sub).setOnClickListener(v -> setCount(count - 1));
        findViewById(R.id.bus_ticket_add).setOnClickListener(v -> setCount(count + 1));
        Button buy = findViewById(R.id.bus_buy);
        // Both conditions are needed. For example, a run with 5 seats left whose sale cut-off has
        // passed stays disabled. A run before the cut-off but with 0 left also stays disabled.
        boolean onSale = !stopped && info.leftTicket > 0;
        buy.setEnabled(onSale);
        buy.setBackgroundResource(onSale ? R.drawable.shape_green_btn : R.drawable.shape_grey_btn);
        buy.setOnClickListener(v -> buy());

        RecyclerView recyclerView = findViewById(R.id.bus_line_stations);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        timerAdapter = new TimerAdapter(this, stations);
        recyclerView.setAdapter(timerAdapter);

        // The line is fetched by its id sent as a string. The run's own id is not used for this
        // request.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getLineDetail(String.valueOf(info.lineId))
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<LineDetailBean>(this, false, false, lineDetail -> {
                    // Clearing first means a repeated response replaces the stations rather than
                    // adding to them.
                    stations.clear();
                    stations.addAll(lineDetail.getStations());
                    timerAdapter.notifyDataSetChanged();
                })));
    }

    /**
     * At least one ticket, and no more than are left.
     */
    private void setCount(int n) {
        // For example, with leftTicket 2 and count 2, pressing add asks for 3. That is more than
        // 2, so a toast appears and the count stays 2. Asking for 0 fails both tests and is
        // ignored without a message.
        if (n > info.leftTicket) {
            ToastUtil.showMessage(this, "余票不足");
        } else if (n >= 1) {
            count = n;
            countText.setText(String.valueOf(n));
        }
    }

    private void buy() {
        // The order uses the run, the two stations from the Intent, the current count and the
        // stored passenger phone (empty if none saved). The result is the new order id.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .createOrder(start.id, end.id, info.id, "passenger", info.lineId, count,
                        XApp.getMyPreferences().getString("passenger_phone", ""), null, "country")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<Long>(this, true, false, orderId ->
                        showPayDialog(orderId, info.money * count))));
    }

    @Override
    protected void paySuc(long orderId) {
        // This opens the success screen and finishes this screen, so Back does not return to a
        // paid run.
        TicketDetailActivity.paid(this, orderId);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

/*
 * Entry screen for custom bus lines. A RecyclerView first shows only a fixed header item, then
 * getAirLine replaces the list with the server's hot lines, with the same header inserted in
 * front. getRunningOrder looks for an unfinished order of type "custom" and offers to open it in
 * DZBusConfirmOrderActivity in pay mode. A station returned from another screen is passed to the
 * adapter in onActivityResult.
 */
package com.garvoza.dzbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.CommonService;
import com.evterel.common.entity.Station;
import com.evterel.common.entity.QuanoraBaseOrder;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.MsgDialog;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.AirportLineAdapter;
import com.garvoza.dzbus.entity.AirportLineBean;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/dzbus/DzBusActivity")
public class DzBusActivity extends RxBaseActivity implements View.OnClickListener {

    private CusToolbar cusToolbar;
    private RecyclerView recyAirportLine;
    private AirportLineAdapter adapter;
    /**
     * The same instance is reinserted at index 0 when the list is refreshed, so the header row
     * survives the refresh.
     */
    private AirportLineBean header;
    /**
     * Held in a field so that the negative button's lambda can dismiss it.
     */
    MsgDialog msgDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dz_bus;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        cusToolbar = findViewById(R.id.cus_toolbar);
        ImageView ivBack = cusToolbar.findViewById(R.id.left_icon);
        // The back icon is the only view given this listener, so onClick simply finishes.
        ivBack.setOnClickListener(this);
        TextView title = cusToolbar.findViewById(R.id.title);
        title.setText(R.string.custom_bus);

        recyAirportLine = findViewById(R.id.recy_airport_line);
        LinearLayoutManager airportLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyAirportLine.setLayoutManager(airportLayoutManager);
        recyAirportLine.setItemAnimator(new DefaultItemAnimator());
        recyAirportLine.setNestedScrollingEnabled(false);
        // Must run before getAirLine, because that callback uses adapter and header.
        loadRecyclerData();
        getAirLine();

        getRunningOrder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // When the result is OK, data is assumed non-null; the result is handled only if it
            // carries a "station" extra.
            if (data.getSerializableExtra("station") != null) {
                Station station = (Station) data.getSerializableExtra("station");
                if (adapter != null)
                    adapter.setStation(station);
            }
        }
    }

    private void loadRecyclerData() {
        List<AirportLineBean> list = new ArrayList<>();
        adapter = new AirportLineAdapter(this);
        header = new AirportLineBean(0);
        list.add(header);
        recyAirportLine.setAdapter(adapter);
        adapter.setList(list);
    }

    /**
     * 获取定制线路列表
     */
    private void getAirLine() {
        Observable observable = ApiManager.getInstance()
                .createApi(Config.HOST, BusService.class)
                .getHotLines()
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        // A null or empty response keeps the header-only list; otherwise the header goes in at
        // index 0 of the returned list, which then replaces the adapter's list.
        mRxManager.add(observable.subscribe(new MySubscriber<List<AirportLineBean>>(this, false, false, list -> {
            if (list == null || list.size() == 0) {
                return;
            }
            list.add(0, header);
            adapter.setList(list);
        })));
    }

    /**
     * 查询未完成的定制客运订单，有则提示前往
     */
    private void getRunningOrder() {
        // Fetches "country" orders; only the first one whose orderType is "custom" gets a dialog,
        // and the break stops the loop so at most one dialog is shown.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getRunningOrders("country")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, false, false, new NoErrSubscriberListener<List<QuanoraBaseOrder>>() {
                    @Override
                    public void onNext(List<QuanoraBaseOrder> orders) {
                        for (QuanoraBaseOrder order : orders) {
                            if (TextUtils.equals(order.orderType, "custom")) {
                                msgDialog = new MsgDialog.Builder(DzBusActivity.this)
                                        .setTitle("订单状态")
                                        .setMessage("检测到未完成的订单")
                                        .setPositiveButton("前往", () -> {
                                            // "Go" reopens that order in pay mode using its id and
                                            // closes this screen.
                                            Intent intent = new Intent(DzBusActivity.this, DZBusConfirmOrderActivity.class);
                                            intent.putExtra("type", DZBusConfirmOrderActivity.PAY_ORDER);
                                            intent.putExtra("order_id", order.id);
                                            startActivity(intent);
                                            finish();
                                        }).setNegativeButton("取消", () -> msgDialog.dismiss()).create();
                                // Not cancelable, so the user has to press one of the two buttons.
                                msgDialog.setCancelable(false).show();
                                break;
                            }
                        }
                    }
                })));
    }

    @Override
    public void onClick(View v) {
        // Finishes on any click, because the back icon is the only view that uses this listener.
        finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

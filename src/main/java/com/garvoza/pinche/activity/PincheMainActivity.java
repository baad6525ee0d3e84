/*
 * Lets the user pick a start station, an end station and a departure day, then opens
 * BanciInfoActivity to list runs on that route. SelectStationActivity returns the stations through
 * onActivityResult under request codes 17 and 18. The shared startStation, endStation and day
 * fields feed both the query button and the preset-route list loaded by getAirLine. On start,
 * getRunningOrders looks for unfinished carpool orders and offers to resume the first one in
 * CreateInfoActivity. That offer closes this page whichever way the user answers.
 */
package com.garvoza.pinche.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.CommonService;
import com.evterel.common.entity.Station;
import com.evterel.common.entity.QuanoraBaseOrder;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.adapter.AirLineAdapter;
import com.garvoza.pinche.entity.AirLine;

import java.util.Calendar;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 拼车主页，查询班次
 */
@Route(path = "/pinche/PincheMainActivity")
public class PincheMainActivity extends RxBaseActivity {

    TextView chose_start;
    TextView chose_end;
    TextView chose_time;
    Button query_line;
    LinearLayout airline_con;
    RecyclerView recyclerView;

    /**
     * Both stay null until a picker result or a preset-route tap sets them; the query button and
     * BanciInfoActivity read them.
     */
    Station startStation;
    Station endStation;
    /**
     * Sent as the "day" extra exactly as displayed, without a year; it defaults to today in
     * initViews.
     */
    private String day;//format:"MM月dd日"

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar mToolbar = findViewById(R.id.cus_toolbar);
        mToolbar.setLeftBack(view -> finish());
        mToolbar.setTitle("城际拼车");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_main;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initViews(Bundle savedInstanceState) {
        chose_start = findViewById(R.id.chose_start);
        chose_end = findViewById(R.id.chose_end);
        chose_time = findViewById(R.id.chose_time);
        query_line = findViewById(R.id.query_line);
        airline_con = findViewById(R.id.airline_con);
        recyclerView = findViewById(R.id.recycler_view);

        chose_start.setOnClickListener(view -> {
            Intent intent = new Intent(this, SelectStationActivity.class);
            // flag 0 asks for a start station and flag 1 for an end station; request codes 17 and
            // 18 tell the two results apart in onActivityResult.
            intent.putExtra("flag", 0);
            startActivityForResult(intent, 17);
        });

        chose_end.setOnClickListener(view -> {
            Intent intent = new Intent(this, SelectStationActivity.class);
            intent.putExtra("flag", 1);
            startActivityForResult(intent, 18);
        });

        // Starts the day on today and shows it with its weekday label.
        long mCurrentDate = System.currentTimeMillis();
        day = TimeUtil.getTime("MM月dd日", mCurrentDate);
        Calendar instance = Calendar.getInstance();
        chose_time.setText(day + " " + TimeUtil.getWeekDayXingqi(instance));

        chose_time.setOnClickListener(view -> {
            // The picker offers only dates from now to 6 × 24 × 60 × 60 × 1000 = 518,400,000 ms
            // ahead, which is today plus six days; the L suffix keeps that product in long
            // arithmetic.
            TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                    .setCallBack((timePickerView, millseconds) -> {
                        // The chosen time overwrites both day and its label; only the date part
                        // matters, since the picker type is YEAR_MONTH_DAY.
                        day = TimeUtil.getTime("MM月dd日", millseconds);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(millseconds);
                        chose_time.setText(day + " " + TimeUtil.getWeekDayXingqi(calendar));
                    })
                    .setCancelStringId("取消")
                    .setSureStringId("确定")
                    .setTitleStringId("出发时间")
                    .setYearText("年")
                    .setMonthText("月")
                    .setDayText("日")
                    .setHourText("时")
                    .setMinuteText("分")
                    .setCyclic(false)
                    .setMinMillseconds(System.currentTimeMillis())
                    .setMaxMillseconds(System.currentTimeMillis() + 6 * 24 * 60 * 60 * 1000L)
                    .setCurrentMillseconds(System.currentTimeMillis())
                    .setThemeColor(getResources().getColor(R.color.colorAccent))
                    .setType(Type.YEAR_MONTH_DAY)
                    .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                    .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                    .setWheelItemTextSize(12)
                    .build();

            mDialogAll.show(getSupportFragmentManager(), "");
        });

        query_line.setOnClickListener(view -> {
            // Compares ids, so picking the same station for both ends stops here with a toast and
            // opens nothing.
            if (startStation.id == endStation.id) {
                ToastUtil.showMessage(this, "起点站不能与终点站不能为同一站点");
                return;
            }
            Intent intent = new Intent(PincheMainActivity.this, BanciInfoActivity.class);
            intent.putExtra("startStation", startStation);
            intent.putExtra("endStation", endStation);
            intent.putExtra("day", day);
            startActivity(intent);
        });

        getRunningOrders();
        getAirLine();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier station and the button state as they were.
        if (resultCode == RESULT_OK) {
            if (requestCode == 17) {
                startStation = (Station) data.getSerializableExtra("station");
                chose_start.setText(startStation.stationName);
            } else if (requestCode == 18) {
                endStation = (Station) data.getSerializableExtra("station");
                chose_end.setText(endStation.stationName);
            }

            // The query button turns on only once both ends are chosen.
            if (startStation != null && endStation != null) {
                query_line.setEnabled(true);
            } else {
                query_line.setEnabled(false);
            }
        }
    }

    /**
     * subscribeOn takes effect wherever it sits in the chain, and observeOn still delivers the
     * list on the main thread.
     */
    private void getAirLine() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, PincheService.class)
                .getAirLines()
                .map(new HttpResultFunc2())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<>(this, false, false,
                (List<AirLine> airLines) -> {
                    // A null or empty list hides the whole preset-route section.
                    if (airLines == null || airLines.size() == 0) {
                        airline_con.setVisibility(View.GONE);
                    } else {
                        airline_con.setVisibility(View.VISIBLE);
                        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
                        AirLineAdapter adapter = new AirLineAdapter(this);
                        // Tapping a route fills both stations and their labels, then opens the run
                        // list at once with the current day, skipping the same-station check.
                        adapter.setListener(item -> {
                            startStation = item.startStationVo;
                            endStation = item.endStationVo;
                            query_line.setEnabled(true);
                            chose_start.setText(startStation.stationName);
                            chose_end.setText(endStation.stationName);
                            Intent intent = new Intent(PincheMainActivity.this, BanciInfoActivity.class);
                            intent.putExtra("startStation", startStation);
                            intent.putExtra("endStation", endStation);
                            intent.putExtra("day", day);
                            startActivity(intent);

                        });
                        recyclerView.setAdapter(adapter);
                        adapter.setLines(airLines);
                    }
                })
        ));
    }

    private void getRunningOrders() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, CommonService.class)
                .getRunningOrders("carpool")
                .map(new HttpResultFunc2())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Any error here closes the page rather than letting the user search while the order check
        // has failed.
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, false, false, new HaveErrSubscriberListener<List<QuanoraBaseOrder>>() {
            @Override
            public void onNext(List<QuanoraBaseOrder> quanoraOrderList) {
                // Only the first order is offered; its id goes as "orderId", which
                // CreateInfoActivity reads and forwards to FlowActivity when the order is past
                // payment.
                if (quanoraOrderList != null && quanoraOrderList.size() != 0) {
                    AlertDialog dialog = new AlertDialog.Builder(PincheMainActivity.this)
                            .setMessage("您还有订单未完成，是否继续行程?")
                            .setPositiveButton("确定", (dialogInterface, which) -> {
                                Intent intent = new Intent(PincheMainActivity.this, CreateInfoActivity.class);
                                intent.putExtra("orderId", quanoraOrderList.get(0).id);
                                startActivity(intent);
                                finish();
                            })
                            .setNegativeButton("取消", (dialogInterface, which) -> finish())
                            .create();
                    // A tap outside cannot dismiss it, so the user must choose; the back key can
                    // still dismiss it and leave this page open.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }

            @Override
            public void onError(int code) {
                finish();
            }
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

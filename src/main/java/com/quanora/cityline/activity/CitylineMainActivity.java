/*
 * Entry screen where the user picks a start station, an end station and a departure day, then
 * opens the schedule list. Station picking goes through SelectStationActivity with request codes
 * 17 and 18, and onActivityResult stores the returned Station and updates its label. The day is
 * kept as a month-day string from a date picker limited to today plus six days, matching the seven
 * tabs of BanciInfoActivity. The query button refuses equal station ids and otherwise passes both
 * stations and the day on.
 */
package com.quanora.cityline.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.AlexStatusBarUtils;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.Station;

import java.util.Calendar;

/**
 * ARouter registers this screen under this path, so other modules can open it without a class
 * reference.
 */
@Route(path = "/cityline/CitylineMainActivity")
public class CitylineMainActivity extends RxBaseActivity {


    /**
     * Both stay null until chosen or swapped in; the query button reads their ids.
     */
    Station startStation;
    Station endStation;

    TextView station_from_tv;
    TextView station_to_tv;

    ImageView instead_from_to_tv;

    TextView go_date_tv;

    Button query_line_btn;

    /**
     * Formatted with the same month-day pattern that BanciInfoActivity compares against its tab
     * labels.
     */
    String day;


    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        AlexStatusBarUtils.setTransparentStatusBar(this, findViewById(R.id.toolbar));
        setToolbar((Toolbar) findViewById(R.id.toolbar), getString(R.string.special_car));

        station_from_tv = findViewById(R.id.station_from_tv);
        station_to_tv = findViewById(R.id.station_to_tv);

        instead_from_to_tv = findViewById(R.id.instead_from_to_tv);


        go_date_tv = findViewById(R.id.go_date_tv);

        query_line_btn = findViewById(R.id.query_line_btn);

        // Defaults to today, which is tab 0 in the schedule screen.
        day = TimeUtil.getTime("MM月dd日", System.currentTimeMillis());
        go_date_tv.setText(day + " " + TimeUtil.getWeekDayXingqi(Calendar.getInstance()));

        // The picker's range runs from now to now plus 6 days, the same seven days the schedule
        // screen offers as tabs.
        go_date_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择日期
                TimePickerDialog timePickerDialog = new TimePickerDialog.Builder()
                        .setCallBack((dialog, millseconds) -> {
                            // Only the month and day are kept in day; the weekday for the label is
                            // computed from the picked time.
                            day = TimeUtil.getTime("MM月dd日", millseconds);
                            Calendar picked = Calendar.getInstance();
                            picked.setTimeInMillis(millseconds);
                            go_date_tv.setText(day + " " + TimeUtil.getWeekDayXingqi(picked));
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
                        .setMaxMillseconds(System.currentTimeMillis() + 6 * 24 * 60 * 60 * 1000)
                        .setCurrentMillseconds(System.currentTimeMillis())
                        .setThemeColor(getResources().getColor(R.color.colorAccent))
                        .setType(Type.YEAR_MONTH_DAY)
                        .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                        .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                        .setWheelItemTextSize(12)
                        .build();
                // The dialog is shown as a fragment under an empty tag.
                timePickerDialog.show(getSupportFragmentManager(), "");
            }
        });

        // Request code 17 marks a start-station pick in onActivityResult; flag 0 is passed to the
        // picker.
        station_from_tv.setOnClickListener(view -> {
            //点击起点
            Intent stationListIntent = new Intent(CitylineMainActivity.this, SelectStationActivity.class);
            stationListIntent.putExtra("flag", 0);
            startActivityForResult(stationListIntent, 17);
        });


        // Request code 18 marks an end-station pick; flag 1 is passed to the picker.
        station_to_tv.setOnClickListener(view -> {
            //点击终点
            Intent stationListIntent = new Intent(CitylineMainActivity.this, SelectStationActivity.class);
            stationListIntent.putExtra("flag", 1);
            startActivityForResult(stationListIntent, 18);
        });

        // Each label is updated only from a station that is not null, while the Station fields are
        // swapped in either case.
        instead_from_to_tv.setOnClickListener(view -> {
            //交换起终点
            Station temStation = startStation;
            if (startStation != null) {
                station_to_tv.setText(startStation.stationName);
            }
            if (endStation != null) {
                station_from_tv.setText(endStation.stationName);
            }
            startStation = endStation;
            endStation = temStation;
        });

        // Equal ids stop the query with a message; otherwise both stations and day are passed to
        // the schedule screen.
        query_line_btn.setOnClickListener(view -> {
            //查询班次
            if (startStation.id == endStation.id) {
                ToastUtil.showMessage(CitylineMainActivity.this, "起点站不能与终点站不能为同一站点");
                return;
            }
            Intent intent = new Intent(CitylineMainActivity.this, BanciInfoActivity.class);
            intent.putExtra("startStation", startStation);
            intent.putExtra("endStation", endStation);
            intent.putExtra("day", day);
            startActivity(intent);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks change nothing; a result's station replaces the side given by its
        // request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 17: {
                    startStation = (Station) data.getSerializableExtra("station");
                    station_from_tv.setText(startStation.stationName);
                    break;
                }
                case 18: {
                    endStation = (Station) data.getSerializableExtra("station");
                    station_to_tv.setText(endStation.stationName);
                    break;
                }
            }

            // The button is only ever enabled here, once both sides have a station.
            if (startStation != null && endStation != null) {
                query_line_btn.setEnabled(true);
            }

        }
    }

    /**
     * Replaces the default title with the custom toolbar_tv in white at 18sp, and makes the
     * icon_iv back icon finish this screen.
     */
    protected void setToolbar(Toolbar toolbar, String title) {
        if (toolbar != null && title != null) {
            toolbar.setTitle("");
            TextView tv = toolbar.findViewById(R.id.toolbar_tv);
            tv.setText(title);
            tv.setTextColor(ContextCompat.getColor(this, android.R.color.white));
            tv.setTextSize(18.0F);
            this.setSupportActionBar(toolbar);
            ImageView view = toolbar.findViewById(R.id.icon_iv);
            view.setImageResource(R.mipmap.center_back_white);
            toolbar.findViewById(R.id.icon_iv).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CitylineMainActivity.this.finish();
                }
            });
        }

    }

    /**
     * Reports false to the base activity for swipe support on this screen.
     */
    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

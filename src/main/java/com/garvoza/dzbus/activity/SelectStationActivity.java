/*
 * Lets the user pick one station from a list sorted by pinyin, with a letter side bar and text
 * filtering, and returns the choice to the caller. initViews sets the prompt from the "flag"
 * extra, wires up the views and loads stations from the server. The loaded list is kept in
 * stations, sorted, shown, and its distinct first letters feed the side bar. Typing filters that
 * kept list by name or by pinyin initials. Tapping a row returns that Station under "station" with
 * RESULT_OK.
 */
package com.garvoza.dzbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.common.entity.Station;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SideBar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.SortAdapter;
import com.garvoza.dzbus.entity.PinyinComparator;
import com.garvoza.dzbus.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectStationActivity extends RxBaseActivity {
    EditText editStation;
    TextView cancelText;
    SwipeRecyclerView swipeRecyclerView;//站点列表

    SideBar sideBar;
    TextView dialog, hint;
    private SortAdapter mAdapter;
    /**
     * Full list from the last successful load; filtering reads from it but never replaces it.
     */
    private List<Station> stations;

    PinyinComparator pinyinComparator;

    @Override
    public int getLayoutId() {
        return R.layout.activity_dzbus_select_city;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        editStation = findViewById(R.id.edit_station);
        cancelText = findViewById(R.id.cancel);
        swipeRecyclerView = findViewById(R.id.swipe_recycler_view);
        sideBar = findViewById(R.id.side_bar);
        dialog = findViewById(R.id.dialog);
        hint = findViewById(R.id.hint);


        // Flag 0 asks for the boarding stop, 1 for the drop-off stop and 2 for the departure
        // place; any other value, including a missing extra defaulting to 0 aside, asks for the
        // destination.
        int flag = getIntent().getIntExtra("flag", 0);
        String hintStr;
        if (flag == 0) {
            hintStr = "请选择您的上车站点";
        } else if (flag == 1) {
            hintStr = "请选择您的下车站点";
        } else if (flag == 2) {
            hintStr = "请选择您的出发地";
        } else {
            hintStr = "请选择您的目的地";
        }
        hint.setText(hintStr);

        initView();
        initData();
    }

    private void initView() {
        sideBar.setTextView(dialog);

        cancelText.setOnClickListener(v -> finish());
        editStation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String filterStr = s.toString();
                filterData(filterStr);
            }
        });
        initRecycler();
    }

    private void initRecycler() {
        final LinearLayoutManager cityManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView.setLayoutManager(cityManager);
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // complete() runs right after the request starts, not when it finishes, so the
                // refresh indicator stops before the data arrives.
                initData();
                swipeRecyclerView.complete();
            }

            @Override
            public void onLoadMore() {

            }
        });
        swipeRecyclerView.setLoadMoreEnable(false);

        mAdapter = new SortAdapter(this);
        mAdapter.setOnItemClickListener((view, position) -> {
            Intent i = new Intent();
            // Returns the tapped station and closes, so a single tap ends the screen.
            i.putExtra("station", (Station) mAdapter.getItem(position));
            setResult(RESULT_OK, i);
            finish();

        });
        swipeRecyclerView.setAdapter(mAdapter);
        sideBar.setOnTouchingLetterChangedListener(s -> {
            // Scrolls the section for the touched letter to the top; a position of -1 leaves the
            // list where it is.
            int position = mAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                cityManager.scrollToPositionWithOffset(position, 0);
            }
        });
    }

    private void initData() {
        // A new comparator is created on each refresh, before loading.
        pinyinComparator = new PinyinComparator();
        getData();
    }

    private void getData() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getStations().map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable.subscribe(new MySubscriber<List<Station>>(this, false, false, stations -> {
            // A null or empty result only shows a toast; the earlier list and side bar stay as
            // they were.
            if (stations == null || stations.size() == 0) {
                ToastUtil.showMessage(SelectStationActivity.this, "暂未开通任何站点");
            } else {
                this.stations = stations;
                // Sorts in place, so the kept stations field is sorted as well.
                Collections.sort(stations, pinyinComparator);
                mAdapter.setmData(stations);

                // Collect distinct first letters for the side bar index
                StringBuilder letters = new StringBuilder();
                for (int i = 0; i < stations.size(); i++) {
                    Station station = stations.get(i);
                    // Collects letters in list order, which follows the pinyin sort. For example,
                    // first letters B, B, C build "B,C,", and split drops the trailing empty part
                    // to give [B, C].
                    if (!letters.toString().contains(station.firstLetter)) {
                        letters.append(station.firstLetter);
                        letters.append(",");
                    }
                }
                sideBar.reSet(letters.toString().split(","));
                sideBar.setVisibility(View.VISIBLE);

            }
        })));
    }

    private void filterData(String filterStr) {
        // Typing before the first load has finished does nothing.
        if (stations == null || stations.size() == 0) return;

        List<Station> filterDateList = new ArrayList<>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = stations;
        } else {
            filterDateList.clear();
            for (Station sortModel : stations) {
                String name = sortModel.stationName;
                // A station matches if its name contains the text, or if its pinyin initials start
                // with the text as typed, lower-cased or upper-cased. This lets "bj" match
                // initials "BJ".
                if (name.contains(filterStr) ||
                        PinyinUtils.getFirstSpell(name).startsWith(filterStr)
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(filterStr)
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(filterStr)
                ) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        mAdapter.updateList(filterDateList);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

}

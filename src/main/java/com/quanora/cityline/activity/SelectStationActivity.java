/*
 * Shows the stations returned by the station-list API as a list sorted by PinyinComparator and
 * returns the one the passenger taps. getData loads and sorts the list, fills the adapter and
 * builds the side bar's letter index from each station's first letter. Typing in the search box
 * runs filterData, which swaps the adapter to a matching subset. Pull-to-refresh reloads the list.
 * A tap sends the chosen Station back under "station" with RESULT_OK.
 */
package com.quanora.cityline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SideBar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.quanora.cityline.CitylineService;
import com.quanora.cityline.R;
import com.quanora.cityline.adapter.SortAdapter;
import com.quanora.cityline.entity.PinyinComparator;
import com.quanora.cityline.entity.Station;
import com.quanora.cityline.util.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SelectStationActivity extends RxBaseActivity {

    EditText editStation;
    TextView cancelText;
    SwipeRecyclerView swipeRecyclerView;
    SideBar sideBar;
    TextView dialog;
    TextView hint;

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_select_city;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

        editStation = findViewById(R.id.edit_station);
        cancelText = findViewById(R.id.cancel);
        swipeRecyclerView = findViewById(R.id.swipe_recycler_view);
        sideBar = findViewById(R.id.side_bar);
        dialog = findViewById(R.id.dialog);
        hint = findViewById(R.id.hint);

        // A flag of 0 asks for the boarding station and 1 for the drop-off station; any other
        // value leaves the layout's default hint.
        if (getIntent().getIntExtra("flag", 0) == 0) {
            hint.setText("请选择您的上车站点");
        } else if (getIntent().getIntExtra("flag", 0) == 1) {
            hint.setText("请选择您的下车站点");
        }

        initView();
        initData();
    }

    /**
     * Full station list as loaded and sorted; filterData always filters from this list, not from
     * the filtered one.
     */
    private List<Station> stations;
    //当前列表中显示的站点
    private List<Station> shownStations;
    /**
     * The click handler indexes into shownStations, so it must always be the same list the adapter
     * currently displays.
     */
    private SortAdapter mAdapter;
    PinyinComparator pinyinComparator;

    private void initView() {

        //设置侧边栏选中字母的提示框
        sideBar.setTextView(dialog);
        cancelText.setOnClickListener(v -> finish());
        editStation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String filterStr = editable.toString();
                filterData(filterStr);
            }
        });

        initRecycler();
    }

    private void initRecycler() {
        //实例化layoutManager
        LinearLayoutManager manager = new LinearLayoutManager(SelectStationActivity.this, LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView.setLayoutManager(manager);
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts the load through initData. complete is called as soon as the
                // request is issued, not when it returns.
                initData();
                swipeRecyclerView.complete();
            }

            @Override
            public void onLoadMore() {

            }
        });
        //关闭加载更多
        swipeRecyclerView.setLoadMoreEnable(false);
        //实例化adapter,将当前activity传入到adapter,并实现adapter中点击事件接口
        mAdapter = new SortAdapter(SelectStationActivity.this);
        mAdapter.setOnItemClickListener((view, position) -> {
            // Sends the tapped Station back to the caller and closes the picker.
            Intent intent = new Intent();
            intent.putExtra("station", shownStations.get(position));
            setResult(RESULT_OK, intent);
            finish();
        });
        //给RecyclerView添加适配器
        swipeRecyclerView.setAdapter(mAdapter);
        //点击侧边栏字母不同位置，RecyclerView中显示对应Item
        sideBar.setOnTouchingLetterChangedListener(s -> {
            //该字母首次出现的位置
            int position = mAdapter.getPositionForSection(s.charAt(0));
            // -1 means no station starts with that letter, and the list is left where it is.
            if (position != -1) {
                manager.scrollToPositionWithOffset(position, 0);
            }
        });
    }

    /**
     * Creates the comparator before getData needs it for sorting.
     */
    private void initData() {
        //实例化比较器
        pinyinComparator = new PinyinComparator();
        getData();
    }


    private void filledData() {
        //为每个站点填充首字母
        for (int i = 0; i < stations.size(); i++) {
            //汉字转换成拼音
            String pinyin = PinyinUtils.getPingYin(stations.get(i).stationName);
            String firstLetter = pinyin.substring(0, 1).toUpperCase();
            //正则匹配是否为[A-Z]
            if (firstLetter.matches("[A-Z]")) {
                stations.get(i).firstLetter = firstLetter.toUpperCase();
            } else {
                stations.get(i).firstLetter = "#";
            }
        }
    }

    private void getData() {

        Observable ob = ApiManager.getInstance().createApi(Config.HOST, CitylineService.class)
                .getStationList()
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(ob.subscribe(new MySubscriber<List<Station>>(SelectStationActivity.this, false, false, stationList -> {
            // An empty or missing list shows a toast and keeps whatever list was loaded before.
            if (stationList == null || stationList.size() == 0) {
                ToastUtil.showMessage(SelectStationActivity.this, "暂未开通任何站点");
                return;
            }
            // Full and shown lists start as the same object, so before any filtering the adapter
            // and the click handler index the same list.
            stations = stationList;
            //按拼音排序
            Collections.sort(stations, pinyinComparator);
            //设置RecyclerView的数据显示
            shownStations = stations;
            mAdapter.setmData(stations);
            // Collects each first letter once, in sorted order. For example, stations starting A,
            // A, B give "A,B,", and split drops the trailing empty piece, giving [A, B].
            StringBuilder firstLetters = new StringBuilder();
            for (int i = 0; i < stations.size(); i++) {
                //不重复
                if (!firstLetters.toString().contains(stations.get(i).firstLetter)) {
                    firstLetters.append(stations.get(i).firstLetter);
                    firstLetters.append(",");
                }
            }
            sideBar.reSet(firstLetters.toString().split(","));
        })));
    }


    /**
     * @param str 筛选数据的依据
     */
    private void filterData(String str) {
        // Skips filtering until a non-empty list has loaded.
        if (stations == null || stations.size() == 0) {
            return;
        }
        List<Station> filterList = new ArrayList<>();
        // An empty query shows the full list again.
        if (TextUtils.isEmpty(str)) {
            //当str为空时，还原原始数据
            filterList = stations;
        } else {
            //清除以前数据
            filterList.clear();
            for (Station station : stations) {
                String name = station.stationName;
                // A station matches if its name contains the query or its initials start with it,
                // checked as returned, in lower case and in upper case. So if getFirstSpell gave
                // "bjx", both "bj" and "BJ" would match.
                if (name.contains(str)//站点名包含关键字
                        //站点名首字母简拼匹配
                        || PinyinUtils.getFirstSpell(name).startsWith(str)
                        //忽略大小写的简拼匹配
                        || PinyinUtils.getFirstSpell(name).toLowerCase().startsWith(str)
                        || PinyinUtils.getFirstSpell(name).toUpperCase().startsWith(str)
                ) {
                    filterList.add(station);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterList, pinyinComparator);
        // shownStations is updated together with the adapter, so a tap's position picks the right
        // station from the filtered list.
        shownStations = filterList;
        mAdapter.updateList(filterList);
    }
}

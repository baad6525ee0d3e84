/*
 * Loads the carpool stations on start and again on pull-to-refresh, keeps them sorted in stations,
 * and gives the adapter only those that match the search box. Each load sorts the list, applies
 * the current filter again and rebuilds the side bar's letters. Each edit of the box filters again
 * from stations. A side bar touch scrolls to the first shown row of that letter, and a tapped row
 * ends the screen with that station.
 */
package com.garvoza.pinche.activity;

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
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.adapter.StationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Carpool station picker: the stations of getStations sorted by their letter, with a letter side
 * bar and a filter on the name or the letter. Extra "flag": 0 start, 1 end (the hint). Returns the
 * tapped station as the Serializable extra "station" with RESULT_OK.
 */
public class SelectStationActivity extends RxBaseActivity {

    /**
     * These view fields are bound by id in initViews; dialog is only handed to the side bar.
     */
    EditText editStation;
    TextView cancelText;
    SwipeRecyclerView swipeRecyclerView;
    SideBar sideBar;
    TextView dialog;
    TextView hint;

    private StationAdapter mAdapter;
    /**
     * The full sorted list from the last load that returned stations, and null before that, which
     * filterData checks. The adapter never holds this list, only a new filtered one.
     */
    private List<Station> stations;

    /**
     * By letter ("#" after the letters), then by name.
     */
    private final Comparator<Station> comparator = (a, b) -> {
        // A null letter counts as "#", which sorts after every other letter; other letters compare
        // ignoring case, and ties fall to the name. E.g. the letters "b", "#" and "A" sort as "A",
        // "b", "#". String.valueOf turns a null name into "null" rather than throwing.
        String la = a.firstLetter == null ? "#" : a.firstLetter;
        String lb = b.firstLetter == null ? "#" : b.firstLetter;
        if (!la.equals(lb)) {
            if (la.equals("#")) return 1;
            if (lb.equals("#")) return -1;
            return la.compareToIgnoreCase(lb);
        }
        return String.valueOf(a.stationName).compareTo(String.valueOf(b.stationName));
    };

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_select_station;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        editStation = findViewById(R.id.edit_station);
        cancelText = findViewById(R.id.cancel);
        swipeRecyclerView = findViewById(R.id.swipe_recycler_view);
        sideBar = findViewById(R.id.side_bar);
        dialog = findViewById(R.id.dialog);
        hint = findViewById(R.id.hint);

        // A missing flag reads as 0, so the start hint is the default.
        hint.setText(getIntent().getIntExtra("flag", 0) == 0 ? "请选择您的上车站点" : "请选择您的下车站点");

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
                // The list is filtered on every change, so clearing the box shows every station
                // again.
                filterData(s.toString());
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView.setLayoutManager(manager);
        // Pull-to-refresh reloads the whole list; there is no paging.
        swipeRecyclerView.setLoadMoreEnable(false);
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        mAdapter = new StationAdapter(this);
        mAdapter.setListener(station -> {
            Intent intent = new Intent();
            intent.putExtra("station", station);
            setResult(RESULT_OK, intent);
            finish();
        });
        swipeRecyclerView.setAdapter(mAdapter);
        sideBar.setOnTouchingLetterChangedListener(s -> {
            // The letters come from all stations, but the search covers only the shown rows. With
            // a filter on, a letter may find no row (-1), and the list then stays where it is.
            int position = mAdapter.getPositionForSection(s);
            if (position != -1) {
                manager.scrollToPositionWithOffset(position, 0);
            }
        });

        getData();
    }

    private void getData() {
        Observable<List<Station>> observable = ApiManager.getInstance().createApi(Config.HOST, PincheService.class)
                .getStations()
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<List<Station>>(this, false, false, list -> {
            swipeRecyclerView.complete();
            // An empty reply keeps the earlier stations and side bar and only shows a toast.
            if (list == null || list.size() == 0) {
                ToastUtil.showMessage(SelectStationActivity.this, "暂未开通任何站点");
                return;
            }
            stations = list;
            // Sorting in place before filtering hands the adapter rows grouped by letter, which
            // its headers and getPositionForSection depend on.
            Collections.sort(stations, comparator);
            // The current search text is applied again, so a refresh keeps the filter.
            filterData(editStation.getText().toString());

            // Letters are collected in first-seen order, which after the sort is the comparator's
            // order, e.g. A, b, #.
            List<String> letters = new ArrayList<>();
            for (Station station : stations) {
                String letter = station.firstLetter == null ? "#" : station.firstLetter;
                if (!letters.contains(letter)) {
                    letters.add(letter);
                }
            }
            sideBar.reSet(letters.toArray(new String[0]));
            sideBar.setVisibility(View.VISIBLE);
        })));
    }

    /**
     * Shows the stations whose name contains the text or whose letter starts with it (any case);
     * all of them for an empty text.
     */
    private void filterData(String filterStr) {
        if (stations == null) {
            return;
        }
        List<Station> shown = new ArrayList<>();
        for (Station station : stations) {
            // Only the letter is compared in lower case; the name match is case-sensitive. E.g.
            // "C" matches the letter "c" or a name containing a capital C, while "c" matches a
            // name only through a lower-case c.
            if (TextUtils.isEmpty(filterStr)
                    || (station.stationName != null && station.stationName.contains(filterStr))
                    || (station.firstLetter != null && station.firstLetter.toLowerCase().startsWith(filterStr.toLowerCase()))) {
                shown.add(station);
            }
        }
        // A new list is built each time, so filtering never changes stations itself.
        mAdapter.setStations(shown);
    }
}

/*
 * Shows the schedules of one day between two stations as a refreshable list. setArguments copies
 * the arguments into fields; finishCreateView wires the list, its pull-to-refresh and the row
 * click; lazyLoad makes the first request and refresh repeats it. loadData flattens each line's
 * schedules into BanciInfo rows, stamps them with the argument stations, hands them to the adapter
 * and shows the no-ticket view when none came.
 */
package com.quanora.cityline.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.evterel.component.Config;
import com.evterel.component.base.RxLazyFragment;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.SwipeRecyclerView;
import com.quanora.cityline.CitylineService;
import com.quanora.cityline.R;
import com.quanora.cityline.activity.CreateActivity;
import com.quanora.cityline.adapter.BanciInfoAdapter;
import com.quanora.cityline.entity.BanciInfo;
import com.quanora.cityline.entity.LineInfo;
import com.quanora.cityline.entity.Station;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The schedules between two stations on one day. It reads the "day" (yyyy-MM-dd), "startStation"
 * and "endStation" arguments; a bookable row opens CreateActivity with "banciInfo".
 */
public class BanciInfoFragment extends RxLazyFragment {

    String day;

    /**
     * Filled only by setArguments; loadData reads both station ids, so both stations must be in
     * the arguments before the first load.
     */
    Station startStation, endStation;

    SwipeRecyclerView swipeRecyclerView;

    BanciInfoAdapter adapter;
    TextView noTicket;

    @Override
    public void setArguments(@Nullable Bundle args) {
        // Each call with a non-null bundle overwrites all three fields; a null bundle keeps the
        // old ones.
        super.setArguments(args);
        if (args != null) {
            day = args.getString("day");
            startStation = (Station) args.getSerializable("startStation");
            endStation = (Station) args.getSerializable("endStation");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_cityline_banci;
    }

    @Override
    public void finishCreateView(Bundle state) {
        swipeRecyclerView = $(R.id.swipe_recycler_view);
        noTicket = $(R.id.no_ticket);

        // Pull-to-refresh reloads the whole day; load-more is turned off below and does nothing.
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {

            }
        });

        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        swipeRecyclerView.setLoadMoreEnable(false);

        adapter = new BanciInfoAdapter(getActivity());
        // The row the adapter reports goes to CreateActivity as a whole under "banciInfo".
        adapter.setListener(banci -> {
            Intent intent = new Intent(getActivity(), CreateActivity.class);
            intent.putExtra("banciInfo", banci);
            startActivity(intent);
        });
        swipeRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void lazyLoad() {
        loadData();
    }

    @Override
    protected void loadData() {
        // The request runs on an io thread and the answer comes back on the main thread, where the
        // views are updated.
        Observable<List<LineInfo>> observable = ApiManager.getInstance().createApi(Config.HOST, CitylineService.class)
                .getBanciInfo(day, startStation.id, endStation.id)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<>(getActivity(), false, false, new HaveErrSubscriberListener<List<LineInfo>>() {
            @Override
            public void onNext(List<LineInfo> lineInfos) {
                // Both the success and the error path stop the refresh indicator.
                swipeRecyclerView.complete();
                List<BanciInfo> infos = new ArrayList<>();
                // A null answer yields no rows and shows the no-ticket view.
                if (lineInfos != null) {
                    for (LineInfo lineInfo : lineInfos) {
                        // Lines with no schedule list add no rows, and the next line still gets
                        // its own title.
                        if (lineInfo.scheduleQueryVos == null) {
                            continue;
                        }
                        // The line name heads the first schedule of each line.
                        boolean first = true;
                        for (LineInfo.Schedule schedule : lineInfo.scheduleQueryVos) {
                            BanciInfo info = new BanciInfo();
                            info.id = schedule.id;
                            info.day = schedule.day;
                            info.hour = schedule.hour;
                            info.status = schedule.status;
                            // lineId is narrowed from long to int for the row.
                            info.lineId = (int) lineInfo.lineId;
                            info.lineName = lineInfo.lineName;
                            info.minute = schedule.minute;
                            info.seats = schedule.seats;
                            info.time = schedule.time;
                            info.ticket = schedule.ticket;
                            info.stopSaleMinute = schedule.stopSaleMinute;
                            // Example: a line with three schedules gives rows with showTitle true,
                            // false, false.
                            info.showTitle = first;
                            first = false;

                            // The stations come from the arguments: every row runs between the
                            // same two stations.
                            info.startId = startStation.id;
                            info.endId = endStation.id;
                            info.startStation = startStation.stationName;
                            info.endStation = endStation.stationName;
                            infos.add(info);
                        }
                    }
                }
                // The whole list is rebuilt from the answer on every load.
                adapter.setBanciInfos(infos);
                noTicket.setVisibility(infos.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(int code) {
                // On error only the indicator stops; the rows from the last load stay.
                swipeRecyclerView.complete();
            }
        })));
    }
}

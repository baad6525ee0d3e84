/*
 * Lazily loaded fragment that lists the scheduled slots between two stations on one day and opens
 * CreateActivity with whichever slot is tapped. setArguments reads day, startStation and
 * endStation, so the arguments must be set before lazyLoad or a refresh calls loadData. loadData
 * asks PincheService for the schedule on an IO thread and flattens every result's slot list into
 * BanciInfo rows on the main thread. It then hands those rows to BanciInfoAdapter and registers
 * the subscription with mRxManager. Pull-to-refresh reloads the whole list, and loading more is
 * turned off.
 */
package com.garvoza.pinche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.evterel.common.entity.Station;
import com.evterel.component.Config;
import com.evterel.component.base.RxLazyFragment;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.activity.CreateActivity;
import com.garvoza.pinche.adapter.BanciInfoAdapter;
import com.garvoza.pinche.entity.BanciInfo;
import com.garvoza.pinche.entity.BanciResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BanciInfoFragment extends RxLazyFragment {

    String day;

    Station startStation, endStation;

    SwipeRecyclerView swipeRecyclerView;

    BanciInfoAdapter adapter;
    TextView         noTicket;

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        // With null args the day and station fields keep whatever values they already had.
        if (args != null) {
            day = args.getString("day");
            startStation = (Station) args.getSerializable("startStation");
            endStation = (Station) args.getSerializable("endStation");
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_pinche_banci;
    }

    @Override
    public void finishCreateView(Bundle state) {
        swipeRecyclerView = $(R.id.swipe_recycler_view);
        noTicket = $(R.id.no_ticket);

        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            // Left empty: the schedule arrives in a single request, and loading more is disabled
            // below.
            @Override
            public void onLoadMore() {

            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView.setLayoutManager(layoutManager);
        swipeRecyclerView.setLoadMoreEnable(false);

        adapter = new BanciInfoAdapter(getActivity());
        // The tapped slot goes to CreateActivity as a Serializable extra under the key banciInfo.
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
        // map turns the service response into a List<BanciResult>; subscribeOn runs the request on
        // the IO scheduler, and observeOn delivers onNext and onError on the main thread, where
        // the views are touched.
        Observable<List<BanciResult>> observable = ApiManager.getInstance().createApi(Config.HOST, PincheService.class)
                .getBanciInfo(startStation.id, endStation.id, day)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<>(getActivity(), false, false, new HaveErrSubscriberListener<List<BanciResult>>() {
            @Override
            public void onNext(List<BanciResult> banciResults) {
                // Stops the refresh indicator first so it ends on both the empty path and the
                // filled path.
                swipeRecyclerView.complete();
                List<BanciInfo> infos = new ArrayList<>();
                // An empty result shows the no-ticket label and clears the previous rows.
                if (banciResults == null || banciResults.size() == 0) {
                    adapter.setBanciInfos(infos);
                    noTicket.setVisibility(View.VISIBLE);
                } else {
                    // line id of the previous entry, a title is shown whenever the line changes
                    long lastLineId = 0;
                    // Rows are flattened in result order, then in slot order. lastLineId carries
                    // across results, so a line that continues into the next result gets no second
                    // header.
                    for (BanciResult banciResult : banciResults) {
                        for (BanciResult.Banci banci : banciResult.scheduleQueryVos) {
                            BanciInfo info = new BanciInfo();
                            info.timeSlotId = banci.timeSlotId;
                            info.lineId = banci.lineId;
                            info.lineName = banci.lineName;
                            // timeSlot "08:00-09:30" splits into "08:00" and "09:30". Each half is
                            // prefixed with day and a space, then parsed with the yyyy-MM-dd HH:mm
                            // pattern.
                            info.startTime = TimeUtil.parseTime("yyyy-MM-dd HH:mm", banci.day + " " + banci.timeSlot.split("-")[0]);
                            info.endTime = TimeUtil.parseTime("yyyy-MM-dd HH:mm", banci.day + " " + banci.timeSlot.split("-")[1]);
                            info.price = banci.ticket;

                            // Headers mark only changes between consecutive slots: lines A, A, B,
                            // A put headers on the first, third and fourth rows. The first row
                            // gets one whenever its lineId is not 0.
                            if (lastLineId != banci.lineId) {
                                info.showTitle = true;
                            } else {
                                info.showTitle = false;
                            }

                            // Station details come from the fragment's arguments rather than the
                            // response, so every row shares the same two endpoints.
                            info.startStaton = startStation.stationName;
                            info.endStaton = endStation.stationName;
                            info.startId = startStation.id;
                            info.endId = endStation.id;
                            info.startLat = startStation.latitude;
                            info.startLng = startStation.longitude;
                            info.startAddress = startStation.address;

                            info.endLat = endStation.latitude;
                            info.endLng = endStation.longitude;
                            info.endAddress = endStation.address;

                            infos.add(info);
                            // Updated after the header decision so the next slot is compared
                            // against this one.
                            lastLineId = banci.lineId;
                        }
                    }
                    // Replaces the list in one call and hides the no-ticket label that an earlier
                    // empty load may have shown.
                    adapter.setBanciInfos(infos);
                    noTicket.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(int code) {
                // On error the existing rows and the no-ticket label stay as they were; only the
                // refresh indicator stops.
                swipeRecyclerView.complete();
            }
        })));
    }
}

/*
 * Lists the trips for one route and day in a pull-to-refresh list, and opens the order
 * confirmation screen when a bookable trip is tapped. The route ids, day, station names and
 * addresses arrive through setArguments and are kept in fields. They must be set before the view
 * is built, because finishCreateView passes the names to the adapter and loadData sends the ids
 * and day to the server. The first lazy load and every pull-down refresh both go through loadData,
 * which replaces the adapter's rows and shows or hides the no-ticket view.
 */
package com.garvoza.dzbus.fragment;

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
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.DZBusConfirmOrderActivity;
import com.garvoza.dzbus.adapter.QueryBusAdapter;
import com.garvoza.dzbus.entity.QueryBusListBean;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QueryBusFragment extends RxLazyFragment{

    String day;

    private long startId;
    private long endId;

    private String startName;
    private String endName;
    private String startAddress;
    private String endAddress;

    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if(args != null){
            day = args.getString("day");
            startId = args.getLong("startId");
            endId = args.getLong("endId");

            startName = args.getString("startName");
            endName = args.getString("endName");
            startAddress = args.getString("startAddress");
            endAddress = args.getString("endAddress");
        }
    }

    SwipeRecyclerView swipeRecyclerView;
    QueryBusAdapter adapter;

    TextView noTicket;

    public QueryBusFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_query_bus;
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

            @Override
            public void onLoadMore() {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        swipeRecyclerView.setLayoutManager(layoutManager);
        // Only pull-down refresh is used and onLoadMore is empty, so each load shows the whole
        // result at once.
        swipeRecyclerView.setLoadMoreEnable(false);

        adapter = new QueryBusAdapter(getContext(), startName, endName);
        adapter.setListener(queryBusListBean -> {
            //预定跳转
            if (queryBusListBean.restrict == 1 || queryBusListBean.seats > 0) {

                // A trip opens booking when restrict is 1 or it still has seats. Otherwise the tap
                // does nothing.
                Intent intent = new Intent(getActivity(), DZBusConfirmOrderActivity.class);
                // The route fields kept from the arguments are written onto the tapped bean
                // itself. The confirmation screen then gets the trip, its stations and its
                // addresses in one extra.
                queryBusListBean.startId = startId;
                queryBusListBean.endId = endId;
                queryBusListBean.startStationName = startName;
                queryBusListBean.endStationName = endName;
                queryBusListBean.startAddress = startAddress;
                queryBusListBean.endAddress = endAddress;
                intent.putExtra("queryBusListBean", queryBusListBean);
                startActivity(intent);

            }
        });
        swipeRecyclerView.setAdapter(adapter);

    }

    @Override
    protected void lazyLoad() {
        loadData();
    }

    @Override
    protected void loadData() {
        // The request runs on the io scheduler and results arrive on the main thread, so onNext
        // and onError can touch views directly.
        Observable<List<QueryBusListBean>> observable = ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getBanciInfo(startId, endId, day)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable.subscribe(new MySubscriber(getContext(), false, false, new HaveErrSubscriberListener<List<QueryBusListBean>>() {
            @Override
            public void onNext(List<QueryBusListBean> list) {
                // complete is called in onNext and onError alike, so the refresh indicator stops
                // whichever way the request ends.
                swipeRecyclerView.complete();
                // A null or empty result shows the no-ticket view and clears the previous rows.
                if (list != null && list.size() != 0) {
                    adapter.setData(list);
                    noTicket.setVisibility(View.GONE);
                } else {
                    adapter.setData(new ArrayList<>());
                    noTicket.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(int code) {
                // On failure only the refresh indicator stops. The rows and the no-ticket view
                // keep what the last successful load showed.
                swipeRecyclerView.complete();
            }
        })));

    }
}

/*
 * Shows the bus lines that run between a start and an end station, and lets the user pick stops on
 * one line before moving on to the bus query. getData loads the lines for the two station ids and
 * either fills the list or shows the empty view. When the intent carries a line id, the first
 * successful load also opens that line's stations. loadStationData fetches a line's stations,
 * marks one as preselected and shows them in a bottom sheet. This activity listens for clicks from
 * the toolbar, the adapter and the sheet, and onClick tells them apart by view id.
 */
package com.garvoza.dzbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import com.evterel.common.entity.Station;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.dzbus.BusService;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.adapter.QueryStationAdapter;
import com.garvoza.dzbus.entity.Busline;
import com.garvoza.dzbus.entity.StationBean;
import com.garvoza.dzbus.view.BaseFullBottomSheetFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QueryStationActivity extends RxBaseActivity implements View.OnClickListener {

    private SwipeRecyclerView queryStationSrv;
    private QueryStationAdapter adapter;
    private FrameLayout queryStationFl;
    private Station startStation;
    private Station endStation;
    private String day;
    /**
     * Line whose stations open automatically after the first load; -1 means none.
     */
    private long lineId;


    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.query_station_ct);
        cusToolbar.setTitle(startStation.stationName + "-" + endStation.stationName);
        cusToolbar.setLeftBack(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_query_station;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        startStation = (Station) getIntent().getSerializableExtra("startStation");
        endStation = (Station) getIntent().getSerializableExtra("endStation");
        day = getIntent().getStringExtra("day");
        lineId = getIntent().getLongExtra("id", -1L);
        queryStationSrv = findViewById(R.id.query_station_srv);
        queryStationFl = findViewById(R.id.query_station_fl);

        setRecyclerView();
    }

    private void setRecyclerView() {
        adapter = new QueryStationAdapter(this);
        adapter.setOnClickListener(this);
        queryStationSrv.setLayoutManager(new LinearLayoutManager(this));
        queryStationSrv.setAdapter(adapter);
        queryStationSrv.setLoadMoreEnable(false);
        queryStationSrv.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                getData();
            }

            @Override
            public void onLoadMore() {

            }
        });
        getData();
    }

    private Observable observable;

    private void getData() {
        // Only the two station ids are sent; day is not used here and is just passed on to
        // QueryBusActivity.
        observable = ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getBusLine(startStation.id, endStation.id)
                .map(new HttpResultFunc2<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, false, false, new HaveErrSubscriberListener<List<Busline>>() {
            @Override
            public void onNext(List<Busline> busline) {
                // complete() ends the pull-to-refresh state on both success and error.
                queryStationSrv.complete();
                // An empty result only shows the empty view; the adapter keeps whatever rows it
                // had before.
                if (busline.isEmpty()) queryStationFl.setVisibility(View.VISIBLE);
                else {
                    queryStationFl.setVisibility(View.GONE);
                    adapter.setData(busline);
                }
                // isLoaded makes the automatic open happen once, so later refreshes do not reopen
                // the sheet.
                if (lineId != -1L && !isLoaded) {
                    isLoaded = true;
                    loadStationData(lineId);
                }
            }

            @Override
            public void onError(int code) {
                queryStationSrv.complete();
            }
        })));

    }

    private boolean isLoaded = false;

    @Override
    public void onClick(View v) {
        // Clicks arrive from the toolbar, the bottom sheet's button and the list items, and are
        // told apart by view id.
        if (v.getId() == R.id.query_station_ct) {
            finish();
        } else if (v.getId() == R.id.dialog_query_station_bt) {
            Intent intent = new Intent(QueryStationActivity.this, QueryBusActivity.class);
            intent.putExtra("day", day);

            // The chosen stops' ids, names and addresses are read from view tags stored under
            // these keys.
            intent.putExtra("startId", (long) v.getTag(R.id.start_id));
            intent.putExtra("startName", (String) v.getTag(R.id.start_name));
            intent.putExtra("startAddress", (String) v.getTag(R.id.start_address));

            intent.putExtra("endId", (long) v.getTag(R.id.end_id));
            intent.putExtra("endName", (String) v.getTag(R.id.end_name));
            intent.putExtra("endAddress", (String) v.getTag(R.id.end_address));
            startActivity(intent);
        } else {

            if(v.getId()==R.id.left_icon){
                finish();
                return;
            }

            // Any other click is taken as a line item whose tag holds the line id, and it opens
            // that line's stations.
            long id = (long) v.getTag();
            loadStationData(id);
        }
    }

    private void loadStationData(long id) {
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, BusService.class)
                .getLineDetailByLineId(id)
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<List<StationBean>>(this, true, false, stationBeans -> {

                    // An empty station list shows no sheet.
                    if (stationBeans.size() > 0) {
                        // Preselect the line's station matching the start station, else the first one
                        int pos = -1;
                        for (int i = 0; i < stationBeans.size(); i++) {
                            // Ids are compared as numbers. For example, stations with ids [7, 12,
                            // 15] and a start id of 12 give pos 1. If no station matches, the
                            // first one is marked instead.
                            if (stationBeans.get(i).id == startStation.id) {
                                pos = i;
                                stationBeans.get(i).isSelected = true;
                                break;
                            }
                        }
                        if (pos == -1) {
                            stationBeans.get(0).isSelected = true;
                            pos = 0;
                        }
                        BaseFullBottomSheetFragment fragment = new BaseFullBottomSheetFragment();
                        Bundle bundle = new Bundle();
                        // The cast requires the returned list to be an ArrayList of Parcelable
                        // StationBean objects.
                        bundle.putParcelableArrayList("data", (ArrayList<? extends Parcelable>) stationBeans);
                        bundle.putInt("position", pos);
                        fragment.setArguments(bundle);
                        fragment.setOnClickListener(QueryStationActivity.this);
                        fragment.show(getSupportFragmentManager(), "tag");
                    }
                })));
    }
}

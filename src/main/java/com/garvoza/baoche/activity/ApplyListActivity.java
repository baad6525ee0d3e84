/*
 * Shows applications in pages of ten inside a SwipeRecyclerView. The load listener sets page
 * (reset to 1 on refresh, incremented on load-more) and calls getData, and onResume asks the view
 * to refresh. getData merges each page into applyList, turns load-more on or off from the reported
 * total, and hands the whole list to the adapter.
 */
package com.garvoza.baoche.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.HttpResultFunc3;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.result.EmResult2;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.SwipeRecyclerView;
import com.garvoza.baoche.BaocheService;
import com.garvoza.baoche.R;
import com.garvoza.baoche.adapter.ApplyListAdapter;
import com.garvoza.baoche.entity.UseCarApply;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Registers the activity under this path, so it can be opened by route string.
 */
@Route(path = "/baoche/ApplyListActivity")
public class ApplyListActivity extends RxBaseActivity {

    SwipeRecyclerView swipeRecyclerView;



    ApplyListAdapter adapter;

    /**
     * The page number starts at 1 and is read by getData when the response arrives, so it must not
     * change between request and reply.
     */
    int page = 1;
    /**
     * Holds every page loaded so far; the same list object is passed to the adapter each time.
     */
    private List<UseCarApply> applyList = new ArrayList<>();

    @Override
    public void initToolBar() {
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle("用车需求");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bc_xuqiu_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        swipeRecyclerView = findViewById(R.id.recyclerView);
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ApplyListAdapter(this);
        swipeRecyclerView.setAdapter(adapter);
        View emptyView = LayoutInflater.from(this).inflate(R.layout.baoche_empty_view, null, false);
        swipeRecyclerView.setEmptyView(emptyView);
        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before fetching; onError takes it back if the request fails.
                page++;
                getData();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume reloads from page 1, so changes made on other screens appear
        // when the user returns.
        swipeRecyclerView.onRefresh();
    }

    private void getData() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, BaocheService.class)
                .applyList(page, 10)
                .filter(new HttpResultFunc3<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
        mRxManager.add(observable.subscribe(new MySubscriber<>(this, false, false, new HaveErrSubscriberListener<EmResult2<List<UseCarApply>>>() {
            @Override
            public void onNext(EmResult2<List<UseCarApply>> data) {
                swipeRecyclerView.complete();
                if (data.getData() != null && data.getData().size() != 0) {
                    if (page == 1) {
                        applyList.clear();
                    }
                    applyList.addAll(data.getData());
                    // For example, with a total of 23, page 2 gives 20 < 23, so load-more stays
                    // on; page 3 gives 30 >= 23, so it is turned off.
                    if (page * 10 >= data.getTotal()) {
                        swipeRecyclerView.setLoadMoreEnable(false);
                    } else {
                        swipeRecyclerView.setLoadMoreEnable(true);
                    }
                } else {
                    // A null or empty first page clears the list; a later one keeps the items
                    // loaded. Either way there is nothing more to load.
                    if (page == 1) {
                        applyList.clear();
                    }
                    swipeRecyclerView.setLoadMoreEnable(false);
                }
                // The whole accumulated list is handed over each time, so the adapter always
                // receives every page loaded so far.
                adapter.setList(applyList);
            }

            @Override
            public void onError(int errCode) {
                // Stops the indicator and leaves the list unchanged; a failed load-more gives its
                // page back, so the next one asks for it again.
                swipeRecyclerView.complete();
                if (page > 1) {
                    page--;
                }
            }
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

}

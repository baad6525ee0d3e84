/*
 * Shows the passenger's car-use applications as a paged list, ten per page, with pull-to-refresh
 * and load-more. Each resume triggers a refresh. The widget's listener sets the page number and
 * calls getData, which fetches that page and merges it into applyList. The merge replaces the list
 * on page 1 and appends on later pages. The total count from the reply decides whether load-more
 * stays enabled, and a failed request restores the previous page number.
 */
package com.garvoza.rentcar.activity;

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
import com.garvoza.rentcar.R;
import com.garvoza.rentcar.RentcarService;
import com.garvoza.rentcar.adapter.ApplyListAdapter;
import com.garvoza.rentcar.entity.UseCarApply;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/rentcar/ApplyListActivity")
public class ApplyListActivity extends RxBaseActivity {

    SwipeRecyclerView swipeRecyclerView;

    ApplyListAdapter adapter;

    /**
     * 1-based page number of the last requested page. It is shared by the load listener, getData
     * and its callbacks.
     */
    int page = 1;

    /**
     * All rows loaded so far. It is cleared only when page 1 comes back, and it is handed whole to
     * the adapter after each reply.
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
        return R.layout.activity_rental_xuqiu_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        swipeRecyclerView = findViewById(R.id.recyclerView);
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new ApplyListAdapter(this);
        swipeRecyclerView.setAdapter(adapter);

        View emptyView = LayoutInflater.from(this).inflate(R.layout.rental_empty_view, null, false);
        swipeRecyclerView.setEmptyView(emptyView);

        swipeRecyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, so its reply replaces the list instead of adding
                // to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // A failed request gives the page back (onError).
                page++;
                getData();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the widget to refresh on every resume, so the list is current after returning from
        // a detail screen.
        swipeRecyclerView.onRefresh();
    }

    /**
     * The page size of 10 here must match the 10 used in the page * 10 total check below.
     */
    private void getData() {
        // The filter step lets through only the results that pass the HttpResultFunc3 predicate.
        // Results it rejects never reach onNext.
        Observable<EmResult2<List<UseCarApply>>> observable = ApiManager.getInstance()
                .createApi(Config.HOST, RentcarService.class)
                .applyList(page, 10)

                .filter(new HttpResultFunc3<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());

        mRxManager.add(observable.subscribe(new MySubscriber<>(this, false, false, new HaveErrSubscriberListener<EmResult2<List<UseCarApply>>>() {
            @Override
            public void onNext(EmResult2<List<UseCarApply>> result) {
                swipeRecyclerView.complete();
                // An empty or null first page clears the list; an empty or null later page keeps
                // the items loaded. Either way there is nothing more to load.
                if (result.getData() == null || result.getData().size() == 0) {
                    if (page == 1) {
                        applyList.clear();
                    }
                    swipeRecyclerView.setLoadMoreEnable(false);
                } else {
                    if (page == 1) {
                        applyList.clear();
                    }
                    applyList.addAll(result.getData());
                    // Load-more stays on only while the rows requested so far are fewer than the
                    // total. With a total of 25, page 2 asks 20 < 25 and keeps it on, while page 3
                    // asks 30 ≥ 25 and turns it off. With a total of exactly 20, page 2 turns it
                    // off.
                    if (page * 10 >= result.getTotal()) {
                        swipeRecyclerView.setLoadMoreEnable(false);
                    } else {
                        swipeRecyclerView.setLoadMoreEnable(true);
                    }
                }

                // The adapter is always given the same applyList instance after each change.
                adapter.setList(applyList);
            }

            @Override
            public void onError(int err) {
                // An error stops the refresh or load indicator; the list is left as it was, and a
                // failed load-more gives its page back so the next one asks for it again.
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

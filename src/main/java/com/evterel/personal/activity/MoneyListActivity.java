/*
 * Shows the passenger's money flow as a paged list inside a SwipeRecyclerView. A pull, or the
 * initial setRefreshing(true), sets page to 1 and queries; reaching the bottom adds one to page
 * and queries. Each response replaces or extends listData, turns load-more on or off from the
 * total, and toggles the empty image. page is shared state: it changes before the request and
 * steps back if a load-more fails.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.Config;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiException;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.MyMoneyListAdapter;
import com.evterel.personal.entity.MoneyListBean;
import com.evterel.personal.entity.MoneyListResult;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The passenger's money flow (recharges, payments, refunds), 10 rows a page.
 */
public class MoneyListActivity extends RxBaseActivity {

    private SwipeRecyclerView recyclerView;
    private ImageView emptyImg;
    private MyMoneyListAdapter adapter;
    private List<MoneyListBean> listData = new ArrayList<>();
    /**
     * 1-based page of the current request; size is sent with it and also used in the load-more
     * test.
     */
    private int page = 1;
    private int size = 10;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView iconIv = toolbar.findViewById(R.id.icon_iv);
        iconIv.setOnClickListener(view -> finish());
        TextView toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.money_list);

        emptyImg = findViewById(R.id.empty_img);
        recyclerView = findViewById(R.id.recyclerView);
        adapter = new MyMoneyListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                queryData();
            }

            @Override
            public void onLoadMore() {
                page++;
                queryData();
            }
        });
        // Starts the first load, since SwipeRecyclerView.setRefreshing(true) calls the listener's
        // onRefresh; the listener must therefore be set before this line.
        recyclerView.setRefreshing(true);
    }

    private void queryData() {
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .flowingList(EmUtil.getPasId(), page, size)
                .map(result -> {
                    // Any code other than 1 becomes an ApiException, so a refused page takes the
                    // subscriber's error path instead of reaching onNext.
                    if (result.code != 1) {
                        throw new ApiException(result.code, result.message);
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, false, false, new HaveErrSubscriberListener<MoneyListResult>() {
                    @Override
                    public void onNext(MoneyListResult result) {
                        // Ends the spinner or the load-more first, so that a later pull or scroll
                        // can start another request.
                        recyclerView.complete();
                        // Page 1 replaces the list; any later page is appended.
                        if (page == 1) {
                            listData.clear();
                        }
                        if (result.data != null) {
                            listData.addAll(result.data);
                        }
                        // More pages exist while the total is above the rows asked for so far:
                        // with total 25, this is true after page 2 (25 > 20) and false after page
                        // 3 (25 > 30).
                        recyclerView.setLoadMoreEnable(result.total > page * size);
                        adapter.setList(listData);
                        emptyImg.setVisibility(listData.size() == 0 ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onError(int code) {
                        recyclerView.complete();
                        // A failed load-more asks for the same page next time.
                        if (page > 1) {
                            page--;
                        }
                        // A failed refresh keeps the earlier rows, so the empty image shows only
                        // when nothing has been loaded.
                        emptyImg.setVisibility(listData.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                })));
    }

    @Override
    public boolean isEnableSwipe() {
        return true;
    }
}

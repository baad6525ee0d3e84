/*
 * Lists the passenger's orders with pull-to-refresh and paged load-more, and has a toolbar action
 * that opens the invoice application screen. The list's callbacks set page and call setRefresh,
 * which asks MyOrderListPresenter for that page. The presenter answers through showOrderList, or
 * through showErr on failure. listData collects every page since the last refresh and is passed to
 * the adapter whole.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.MyOrdersAdapter;
import com.evterel.personal.contract.MyOrderListContract;
import com.evterel.personal.entity.MyOrderBean;
import com.evterel.personal.entity.MyOrderResult;
import com.evterel.personal.presenter.MyOrderListPresenter;

import java.util.ArrayList;
import java.util.List;

public class MyOrderListActivity extends RxBaseActivity implements MyOrderListContract.View {


    /**
     * 1-based page last requested. onLoadMore raises it before the request, and showErr lowers it
     * after a failure.
     */
    private int page = 1;
    /**
     * Sent to the presenter as the page size; showOrderList compares total against page * size.
     */
    private int size = 10;

    private SwipeRecyclerView recyclerView;
    private MyOrdersAdapter adapter;
    private MyOrderListPresenter presenter;
    /**
     * Cleared only when a page-1 answer arrives; later pages are appended, so it holds all rows
     * loaded since the last refresh.
     */
    private List<MyOrderBean> listData = new ArrayList<>();
    private ImageView emptyImg;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView toolbarBack = toolbar.findViewById(R.id.icon_iv);
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView toolbarRightText = toolbar.findViewById(R.id.toolbar_right_text);
        toolbarRightText.setText("申请发票");
        toolbarRightText.setVisibility(View.VISIBLE);
        TextView toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("我的订单");

        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);

        toolbarRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 跳转申请发票页面
                 */
                Intent intent = new Intent(MyOrderListActivity.this, InvoiceActivity.class);
                startActivity(intent);
            }
        });

        // The presenter is created first because the load callbacks installed by initAdapter call
        // setRefresh, which uses it.
        initPresenter();
        initAdapter();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Starts a refresh on every resume, so returning from another screen, such as the invoice
        // screen, reloads from page 1.
        recyclerView.setRefreshing(true);
    }


    private void initAdapter() {
        adapter = new MyOrdersAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                setRefresh();
            }

            @Override
            public void onLoadMore() {
                page++;
                setRefresh();
            }
        });
        recyclerView.setRefreshing(true);
    }


    @Override
    public boolean isEnableSwipe() {
        return false;
    }


    public void initPresenter() {
        presenter = new MyOrderListPresenter(this, this);
    }


    public void setRefresh() {
        // Every load, refresh or load-more, goes through here with the current page and a fixed
        // size of 10.
        presenter.getOrderList(page, size);
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }


    @Override
    public void showOrderList(MyOrderResult result) {
        // Ends the running indicator before the list changes, for both refresh and load-more
        // answers.
        recyclerView.complete();
        if (page == 1) {
            listData.clear();
        }
        // A null data list adds nothing, but paging state, adapter and empty view are still
        // updated.
        if (result.data != null) {
            listData.addAll(result.data);
        }
        // With size 10 and total 35, page 3 gives 35 > 30 and load-more stays on; page 4 gives 35
        // > 40, which is false, and it turns off.
        if (result.total > page * size) {
            recyclerView.setLoadMoreEnable(true);
        } else {
            recyclerView.setLoadMoreEnable(false);
        }
        adapter.setList(listData);
        // An empty list after the update shows the error image with code 0, through the same
        // showErr the presenter uses for failures.
        if (listData.size() == 0) {
            showErr(0);
        } else {
            hideErr();
        }
    }

    @Override
    public void showErr(int code) {
        // Also used as the presenter's error callback, so it ends the refresh or load indicator
        // itself, and a failed load-more asks for the same page next time (an empty answer comes
        // only for page 1). Tapping the image hides it and reloads from page 1.
        recyclerView.complete();
        if (page > 1) {
            page--;
        }
        emptyImg.setVisibility(View.VISIBLE);
        emptyImg.setOnClickListener(v -> {
            hideErr();
            recyclerView.setRefreshing(true);
        });
    }

    private void hideErr() {
        emptyImg.setVisibility(View.GONE);
    }
}

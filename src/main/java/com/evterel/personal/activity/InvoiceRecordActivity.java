/*
 * Shows the passenger's invoice records as a pull-to-refresh, load-more list fetched ten rows at a
 * time. The list's refresh and load-more callbacks set page and call queryData. queryData requests
 * that page on an IO thread and handles the answer on the main thread. A successful page replaces
 * or extends recordBeanList, which is handed to the adapter whole. A failure rolls page back and
 * shows the empty image, and tapping that image reloads from page 1.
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
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.InvoiceRecordListAdapter;
import com.evterel.personal.entity.InvoiceRecordBean;
import com.evterel.personal.entity.InvoiceRecordResult;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class InvoiceRecordActivity extends RxBaseActivity {

    private SwipeRecyclerView recyclerView;
    /**
     * Holds every page loaded since the last refresh. It is cleared only when a page-1 answer
     * arrives, so the adapter is always given the full list rather than one page.
     */
    private List<InvoiceRecordBean> recordBeanList;
    private InvoiceRecordListAdapter adapter;
    private ImageView emptyImg;
    /**
     * 1-based number of the page last requested. onLoadMore raises it before the request, and
     * onError lowers it again if that request fails.
     */
    private int page = 1;
    private TextView toolbarTv;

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

        toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.record);
        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);
        recordBeanList = new ArrayList<>();
        adapter = new InvoiceRecordListAdapter(this);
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
        // initViews never calls queryData directly; the first load comes from the refresh state
        // started here, the same way a tap on the empty image reloads.
        recyclerView.setRefreshing(true);
    }


    private void queryData() {
        Observable<InvoiceRecordResult> observable = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .invoiceRecord(page, 10)
                // A refused page goes to onError like a failed request, which ends the loading.
                .map(result -> {
                    if (result.code != 1) {
                        throw new ApiException(result.code, result.message);
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        mRxManager.add(observable
                .subscribe(new MySubscriber<>(this, false, false,
                        new HaveErrSubscriberListener<InvoiceRecordResult>() {
                            @Override
                            public void onNext(InvoiceRecordResult invoiceRecordResult) {
                                // Ends whichever indicator, refresh or load-more, started this
                                // request, before the list is touched.
                                recyclerView.complete();
                                // Page 1 only comes from a refresh, so the old rows are dropped
                                // first; any later page is appended to them.
                                if (page == 1) {
                                    recordBeanList.clear();
                                }
                                // A null data list adds nothing, but the adapter, load-more state
                                // and empty view are still updated.
                                if (invoiceRecordResult.data != null) {
                                    recordBeanList.addAll(invoiceRecordResult.data);
                                }
                                adapter.setList(recordBeanList);
                                // Load-more stays on only while the server total exceeds what the
                                // pages so far could hold. With total 25, page 2 gives 25 > 20 and
                                // stays enabled; page 3 gives 25 <= 30 and turns it off.
                                if (invoiceRecordResult.total <= page * 10) {
                                    recyclerView.setLoadMoreEnable(false);
                                } else {
                                    recyclerView.setLoadMoreEnable(true);
                                }
                                // An empty result shows the same image as a failed request, with
                                // code 0.
                                if (recordBeanList.size() == 0) {
                                    showErr(0);
                                } else {
                                    hideErr();
                                }
                            }

                            @Override
                            public void onError(int code) {
                                recyclerView.complete();
                                // A failed load-more asks for the same page next time.
                                if (page > 1) {
                                    page--;
                                }
                                // showErr does not read the code, so every failure shows the same
                                // image.
                                showErr(code);
                            }
                        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    /**
     * Shows the empty/error image and makes a tap on it hide the image and start a refresh, which
     * loads again from page 1.
     */
    private void showErr(int code) {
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

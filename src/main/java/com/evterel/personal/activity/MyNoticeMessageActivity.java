/*
 * Shows the passenger's notices as a paged list in a SwipeRecyclerView, ten per request. The load
 * listener sets page (back to 1 on a refresh, up by one on a load-more) and calls queryNotices.
 * Each response replaces or extends notices, hands the list to the adapter, decides from the total
 * whether more can be loaded, and toggles the empty image. A response with a code other than 1
 * arrives in onNext, which shows the server's message and then runs the same steps as onError.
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
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HaveErrSubscriberListener;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.adapter.NoticeAdapter;
import com.evterel.personal.entity.NoticeBean;
import com.evterel.personal.entity.NoticeListResult;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 我的消息: the passenger's notices, 10 a page, newest first.
 */
public class MyNoticeMessageActivity extends RxBaseActivity {

    private SwipeRecyclerView recyclerView;
    private ImageView emptyImg;
    private NoticeAdapter adapter;
    /**
     * Holds every notice loaded so far, across pages; initViews creates it before any query can
     * run.
     */
    private List<NoticeBean> notices;
    /**
     * 1-based; a refresh goes back to 1.
     */
    private int page = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView back = toolbar.findViewById(R.id.icon_iv);
        back.setOnClickListener(v -> finish());
        TextView title = toolbar.findViewById(R.id.toolbar_tv);
        title.setText(R.string.personal_my_message);

        recyclerView = findViewById(R.id.recyclerView);
        emptyImg = findViewById(R.id.empty_img);
        notices = new ArrayList<>();
        adapter = new NoticeAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                queryNotices();
            }

            @Override
            public void onLoadMore() {
                page++;
                queryNotices();
            }
        });
        // Starts the first query through the listener's onRefresh, since
        // SwipeRecyclerView.setRefreshing(true) calls it; this is why the listener is set just
        // above.
        recyclerView.setRefreshing(true);
    }

    private void queryNotices() {
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .noticesList(page, 10)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<>(this, false, false,
                        new HaveErrSubscriberListener<NoticeListResult>() {
                            @Override
                            public void onNext(NoticeListResult result) {
                                recyclerView.complete();
                                // Not filtered, so that a refused page also ends the spinner.
                                if (result.code != 1) {
                                    ToastUtil.showMessage(MyNoticeMessageActivity.this, result.message);
                                    // Calling onError here runs complete() a second time, which
                                    // only sets the same state again; it also steps page back if
                                    // this was a load-more.
                                    onError(result.code);
                                    return;
                                }
                                if (page == 1) {
                                    notices.clear();
                                }
                                if (result.data != null) {
                                    notices.addAll(result.data);
                                }
                                adapter.setList(notices);
                                // With total 10 on page 1, 10 > 10 is false, so load-more stays
                                // off. Total 11 turns it on, and the next scroll to the bottom
                                // asks for page 2.
                                recyclerView.setLoadMoreEnable(result.total > page * 10);
                                emptyImg.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
                            }

                            @Override
                            public void onError(int code) {
                                recyclerView.complete();
                                // A failed load-more asks for the same page next time.
                                if (page > 1) {
                                    page--;
                                }
                                // A failed refresh keeps the notices already shown, so the empty
                                // image appears only when none have been loaded.
                                emptyImg.setVisibility(notices.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        })));
    }

    @Override
    public boolean isEnableSwipe() {
        return true;
    }
}

/*
 * Shows the passenger's coupons as a paged, pull-to-refresh list and, when the caller passes a
 * service type, returns the tapped coupon to the caller as an activity result. initViews reads the
 * "serviceType" and "money" extras, binds the views, then initPresenter sends the first page
 * request and initAdapter builds the list. The page counter is shared: the load listener resets or
 * increments it before calling setRefresh, and showCouponList, the presenter's reply, either
 * merges that page into listData or steps the counter back after a failure. An empty or failed
 * result shows the empty image, and tapping it hides the image and puts the list back into
 * refreshing.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.result.EmResult2;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.CouponsAdapter;
import com.evterel.personal.contract.CouponContract;
import com.evterel.personal.entity.CouonListBean;
import com.evterel.personal.presenter.CouponListPresenter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/personal/SelectCouponActivity")
public class SelectCouponActivity extends RxBaseActivity implements CouponContract.View {
    private TextView toolbarTv;
    private ImageView emptyImg;
    public SwipeRecyclerView recyclerView;
    public TextView inChooseAll;
    private CouponsAdapter adapter;

    /**
     * The page number is 1-based and is sent with every request. onRefresh resets it to 1,
     * onLoadMore increments it before asking, and showCouponList undoes a failed increment.
     */
    private int page = 1;
    private int size = 10;

    /**
     * Holds every page loaded since the last page-1 result, so load-more appends to it and a
     * refresh replaces it; the adapter is always handed this whole list.
     */
    private List<CouonListBean> listData = new ArrayList<>();

    CouponListPresenter presenter;

    /**
     * 服务类型
     */
    String serviceType;
    /**
     * Taken from the "money" extra, 0.0 when the extra is absent, and passed unchanged to the
     * adapter.
     */
    double currentMoney;
    TextView tv_num_money, tv_next;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_base_list;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // Null when the extra is absent. This value decides both whether tapping selects a coupon
        // and what setRefresh sends as its last argument.
        serviceType = getIntent().getStringExtra("serviceType");
        currentMoney = getIntent().getDoubleExtra("money", 0.0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView iconIv = toolbar.findViewById(R.id.icon_iv);
        iconIv.setOnClickListener(view -> finish());

        toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText("我的优惠券");

        emptyImg = findViewById(R.id.empty_img);

        recyclerView = findViewById(R.id.recyclerView);
        inChooseAll = findViewById(R.id.in_choose_all);

        tv_num_money = findViewById(R.id.tv_num_money);
        tv_next = findViewById(R.id.tv_next);

        // The presenter is created and the first page requested before initAdapter builds the
        // adapter and the load listener.
        initPresenter();

        initAdapter();
    }

    public void initAdapter() {
        adapter = new CouponsAdapter(this, currentMoney);
        // The selection listener is set only for a non-blank service type; otherwise no listener
        // is set here.
        if (StringUtils.isNotBlank(serviceType)) {
            adapter.setListener(bean -> {
                Intent intent = new Intent();
                // The caller reads three extras: coupon_id, coupon_detail and coupon_text.
                intent.putExtra("coupon_id", bean.id);

                StringBuilder couponDetailBuilder = new StringBuilder();
                // A couponType of 1 is shown as a discount, with the value divided by 10: a
                // discount of 85 gives "8.5折". Any other type shows the deductible amount with
                // everything from the dot onward cut off, so a value printing as 5.9 becomes "5元"
                // (truncated, not rounded).
                if (bean.couponType == 1) {
                    couponDetailBuilder.append(bean.discount / 10.0).append("折");
                } else {
                    String deductMoney = String.valueOf(bean.deductible);
                    if (deductMoney.contains("."))
                        deductMoney = deductMoney.substring(0, deductMoney.indexOf("."));
                    couponDetailBuilder.append(deductMoney).append("元");
                }
                intent.putExtra("coupon_detail", couponDetailBuilder.toString());

                StringBuilder serviceTypeBuilder = new StringBuilder();
                // The known service types get a label; any other value adds nothing, so
                // coupon_text is then the same as coupon_detail.
                switch (bean.serviceType) {
                    case "taxi":
                        serviceTypeBuilder.append("出租车券");
                        break;
                    case "special":
                        serviceTypeBuilder.append("城内打车券");
                        break;
                    case "cityline":
                        serviceTypeBuilder.append("城际专线券");
                        break;
                    default:
                        serviceTypeBuilder.append("");
                        break;
                }
                // coupon_detail was already stored, so appending the label here changes only
                // coupon_text, for example "8.5折出租车券".
                intent.putExtra("coupon_text", couponDetailBuilder.append(serviceTypeBuilder.toString()).toString());

                setResult(RESULT_OK, intent);
                finish();
            });
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,
                false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes showCouponList clear listData before adding the new
                // result.
                page = 1;
                setRefresh();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request so setRefresh asks for the next page;
                // showCouponList steps it back if the result is null.
                page++;
                setRefresh();
            }
        });
        recyclerView.setRefreshing(true);
    }

    public void initPresenter() {
        presenter = new CouponListPresenter(this, this);

        setRefresh();
    }

    public void setRefresh() {
        // The last argument is 1 in selection mode and null when there is no service type.
        presenter.couponList(EmUtil.getPasId(), serviceType, page, size, StringUtils.isBlank(serviceType) ? null : 1);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showCouponList(EmResult2<List<CouonListBean>> result) {
        // The refresh or load-more indicator is stopped first, whether the result succeeded or
        // failed.
        recyclerView.complete();

        if (result == null) {
            // A failed load-more asks for the same page next time.
            if (page > 1) {
                // Page 1 is never decremented, so a failed refresh asks for page 1 again.
                page--;
            }
            showErr(0);
            return;
        }

        // A page-1 result replaces the old list instead of appending to it.
        if (page == 1) {
            listData.clear();
        }
        if (result.getData() != null) {
            listData.addAll(result.getData());
        }
        // Load-more stays on while the server's total exceeds the items requested so far. With a
        // total of 25 and a size of 10, page 2 gives 25 > 20 and stays on, while page 3 gives 25 >
        // 30 and is switched off.
        if (result.getTotal() > page * size) {
            recyclerView.setLoadMoreEnable(true);
        } else {
            recyclerView.setLoadMoreEnable(false);
        }
        adapter.setList(listData);

        // The empty image is shown both for an empty list and, through the null branch above, for
        // a failed load.
        if (listData.size() == 0) {
            showErr(0);
        } else {
            hideErr();
        }
    }

    /**
     * Shows the empty image and makes it a retry control: a tap hides it and puts the list back
     * into refreshing.
     */
    private void showErr(int notNetErr) {
        recyclerView.complete();

        emptyImg.setVisibility(View.VISIBLE);
        emptyImg.setOnClickListener(view -> {
            hideErr();
            recyclerView.setRefreshing(true);
        });
    }

    private void hideErr() {
        emptyImg.setVisibility(View.GONE);
    }

}

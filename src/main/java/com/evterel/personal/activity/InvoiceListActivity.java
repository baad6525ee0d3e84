/*
 * Lists orders that can be invoiced, one page at a time, lets the user tick single rows or all of
 * them, and passes the chosen ids and total to InvoiceApplicationActivity. InvoiceListPresenter
 * loads each page for typeFlag and answers through showInvoiceList or requestFailed. Three fields
 * change together as rows are ticked: index counts the chosen rows, money sums their realPay, and
 * builder holds their ids, each followed by a comma. Both the row click listener and the
 * select-all box change these fields, and every page 1 load, on resume or on pull-to-refresh,
 * resets them through getZero.
 */
package com.evterel.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.SwipeRecyclerView;
import com.evterel.personal.R;
import com.evterel.personal.adapter.InvoiceAdapter;
import com.evterel.personal.contract.InvoiceListContract;
import com.evterel.personal.entity.InvoiceListBean;
import com.evterel.personal.entity.InvoiceListResult;
import com.evterel.personal.presenter.InvoiceListPresenter;

import java.util.ArrayList;
import java.util.List;

public class InvoiceListActivity extends RxBaseActivity implements InvoiceListContract.View {

    private ImageView emptyImg;
    private TextView toolbarTv;
    public TextView toolbarRightText;

    public CheckBox inChooseAll;//全选
    private TextView tv_num_money;//共多少钱

    TextView tv_next;//下一步

    public SwipeRecyclerView recyclerView;
    InvoiceListPresenter presenter;
    private InvoiceAdapter adapter;

    /**
     * The "type_flag" extra, passed unchanged with every page request.
     */
    private String typeFlag;//判断当前界面类型

    /**
     * page counts from 1 and size asks for 10 rows per request; page rises on load-more and steps
     * back when a load-more fails.
     */
    private int page = 1;
    private int size = 10;

    private long orderId;//订单id

    /**
     * Every row loaded so far across pages; the adapter is given this list.
     */
    private List<InvoiceListBean> listData = new ArrayList<>();//订单列表数据
    /**
     * Ids of the chosen rows, each followed by a comma, for example "12,13,".
     */
    private StringBuilder builder;

    /**
     * True only while every loaded row is chosen; the box listener reads it to tell a user's
     * untick from one made by a row click.
     */
    private Boolean isSelectAll = false;

    /**
     * index is the number of chosen rows and money is the sum of their realPay.
     */
    private int index = 0;
    private double money = 0;
    private TextView tour_num;
    private RelativeLayout next_ly;


    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invoice_list;

    }


    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        ImageView iconIv = toolbar.findViewById(R.id.icon_iv);
        iconIv.setOnClickListener((v) -> {
            finish();
        });
        toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.route_invoice);

        toolbarRightText = toolbar.findViewById(R.id.toolbar_right_text);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText("申请记录");

        toolbarRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvoiceListActivity.this, InvoiceRecordActivity.class);
                startActivity(intent);
            }
        });
        emptyImg = findViewById(R.id.empty_img);
        recyclerView = findViewById(R.id.recyclerView);
        inChooseAll = findViewById(R.id.in_choose_all);
        tv_num_money = findViewById(R.id.tv_num_money);
        tv_next = findViewById(R.id.tv_next);
        tour_num = findViewById(R.id.tour_num);
        next_ly = findViewById(R.id.next_ly);
        typeFlag = getIntent().getStringExtra("type_flag");

        builder = new StringBuilder();

        initPresenter();
        initAdapter();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen reloads the list from page 1 and zeroes the selection totals.
        page = 1;
        setRefresh();
        inChooseAll.setText("全选");
        inChooseAll.setChecked(false);
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28.
     */
    private int dp2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    public void initListener() {

        /**
         * 全选
         */
        inChooseAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unticking a row unchecks the box with isSelectAll already false, which leaves the
                // other rows chosen.
                if (!isChecked && isSelectAll) {
                    for (int i = 0; i <= listData.size() - 1; i++) {
                        listData.get(i).isSelect = false;
                    }
                    inChooseAll.setText("全选");
                    getZero();
                    isSelectAll = false;
                } else if (isChecked) {
                    // Totals are zeroed first so rows that were already ticked are not counted
                    // twice; rows paying 10 and 5.5 give money 15.5 and index 2.
                    getZero();
                    for (int i = 0; i <= listData.size() - 1; i++) {
                        listData.get(i).isSelect = true;
                        money += listData.get(i).realPay;
                        tv_num_money.setText("共¥" + CommonUtil.d2s(money, "0.00"));
                        builder.append(listData.get(i).id).append(",");
                    }
                    index = listData.size();
                    inChooseAll.setText("取消全选");
                    tour_num.setText(listData.size() + "个行程");
                    isSelectAll = true;
                }
                // Redraws the rows so their ticks follow the isSelect flags just set.
                adapter.notifyDataSetChanged();
            }
        });


        /**
         * 下一步
         */
        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index is the count of chosen rows, so with nothing ticked a toast is shown in
                // place of moving on.
                if (index <= 0) {
                    ToastUtil.showMessage(InvoiceListActivity.this, "您还没有选择订单哦！");
                } else {
                    Intent intent = new Intent(InvoiceListActivity.this, InvoiceApplicationActivity.class);
                    // The ids keep their trailing comma; the application screen strips it before
                    // sending.
                    intent.putExtra("orderIds", builder.toString());
                    intent.putExtra("money", money);
                    startActivity(intent);
                }
            }
        });

    }

    public void initAdapter() {
        adapter = new InvoiceAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.setOnLoadListener(new SwipeRecyclerView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh starts again from page 1, which resets the selection in
                // showInvoiceList; load-more asks for the next page and keeps the current ticks.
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
        adapter.setListener(new InvoiceAdapter.OnItemClickListener() {
            @Override
            public void onClick(long id, int position, List<InvoiceListBean> list) {
                // Ticking adds the row's price and id to the totals; unticking takes them back out
                // and always clears the select-all state.
                orderId = id;
                InvoiceListBean bean = list.get(position);

                if (!bean.isSelect()) {
                    index++;
                    money += list.get(position).realPay;
                    bean.setSelect(true);
                    builder.append(bean.id).append(",");
                    // Reaching the row count ticks the box; setChecked(true) fires its listener,
                    // which zeroes money, builder and index and rebuilds them from every row of
                    // listData.
                    if (index == list.size()) {
                        isSelectAll = true;
                        inChooseAll.setChecked(true);
                        inChooseAll.setText("取消全选");
                    }
                } else {
                    // After select-all the count becomes every row but this one.
                    if (isSelectAll) {
                        index = list.size() - 1;
                    } else {
                        index--;
                    }
                    bean.setSelect(false);
                    money -= list.get(position).realPay;
                    isSelectAll = false;
                    // With isSelectAll false, unchecking the box leaves the other rows and the
                    // totals as they are.
                    inChooseAll.setChecked(false);
                    inChooseAll.setText("全选");
                    // match whole ids only, so removing 12 leaves 112 untouched
                    String s = ("," + builder.toString()).replace("," + bean.id + ",", ",").substring(1);
                    builder.setLength(0);
                    builder.append(s);
                }
                // Labels are refreshed from the new totals after either branch.
                tour_num.setText(String.valueOf(index) + "个行程");
                tv_num_money.setText("共¥" + CommonUtil.d2s(money, "0.00"));
            }
        });
    }

    public void initPresenter() {
        presenter = new InvoiceListPresenter(this, this);
    }


    /**
     * Resets only the totals and their labels; the rows' isSelect flags are left as they are, so
     * callers clear them when they need to.
     */
    public void getZero() {
        money = 0;
        builder.setLength(0);
        index = 0;
        tv_num_money.setText("共¥0.00");
        tour_num.setText("0个行程");
    }

    /**
     * The totals stay until page 1 replaces the list, as load-more keeps the rows ticked.
     */
    public void setRefresh() {
        // Loads the current page; showInvoiceList decides from page whether to replace the list or
        // append to it.
        presenter.getInvoiceList(typeFlag, page, size);
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }


    @Override
    public void showInvoiceList(InvoiceListResult result) {
        recyclerView.complete();
        // Page 1 replaces the list and zeroes the selection; later pages append to it.
        if (page == 1) {
            listData.clear();
            // When isSelectAll is true this fires the box listener, which sets it back to false
            // over the list that has just been emptied.
            inChooseAll.setChecked(false);
            getZero();
        } else if (isSelectAll) {
            // The rows of a later page are not chosen, so the others stay chosen but not all.
            isSelectAll = false;
            inChooseAll.setChecked(false);
            inChooseAll.setText("全选");
        }
        // A total of 0 hides the next-step bar and adds no rows.
        if (result.total != 0) {
            next_ly.setVisibility(View.VISIBLE);
            listData.addAll(result.data);
        } else {
            next_ly.setVisibility(View.GONE);
        }
        // Load-more stays on while rows remain beyond this page: with total 25, page 2 gives 25 >
        // 20 and turns it on, and page 3 gives 25 > 30 and turns it off.
        if (result.total > page * size) {
            recyclerView.setLoadMoreEnable(true);
        } else {
            recyclerView.setLoadMoreEnable(false);
        }
        adapter.setList(listData);
        // An empty list shows the empty image; tapping that image hides it and sets the list
        // refreshing again.
        if (listData.size() == 0) {
            showErr(0);
        } else {
            hideErr();
        }

    }

    @Override
    public void requestFailed() {
        recyclerView.complete();
        // A failed load-more asks for the same page next time.
        if (page > 1) {
            page--;
        }
    }

    private void showErr(int code) {
        emptyImg.setVisibility(View.VISIBLE);
        emptyImg.setOnClickListener((view) -> {
            hideErr();
            recyclerView.setRefreshing(true);
        });
    }

    private void hideErr() {
        emptyImg.setVisibility(View.GONE);
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

/*
 * Shows a vertical list of items supplied by BusinessAdapter under a toolbar whose back icon
 * closes the screen and whose title is fixed; swipe-to-close is disabled.
 */
package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.widget.CusToolbar;
import com.evterel.personal.R;
import com.evterel.personal.adapter.BusinessAdapter;

public class InvoiceActivity extends RxBaseActivity {

    private RecyclerView recyclerView;
    BusinessAdapter adapter;

    @Override
    public void initToolBar() {
        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(view -> finish());
        toolbar.setTitle("开具发票");
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invoice;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new BusinessAdapter(this);
        // Without a layout manager the RecyclerView draws no items; this one is vertical and not
        // reversed, so rows run top to bottom in adapter order.
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.VERTICAL,false));
        recyclerView.setAdapter(adapter);
    }
}

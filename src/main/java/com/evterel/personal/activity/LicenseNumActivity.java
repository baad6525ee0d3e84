package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.personal.R;

/**
 * 车牌号: the passenger's plate number. No endpoint or profile field for it is named in the app,
 * so the screen only says that none is bound.
 */
public class LicenseNumActivity extends RxBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_info_page;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.personal_license_num);
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(v -> finish());
        TextView pageText = findViewById(R.id.page_text);
        pageText.setText("暂未绑定车牌号");
    }

    @Override
    public boolean isEnableSwipe() {
        return true;
    }
}

package com.evterel.personal.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.personal.R;

/**
 * 推荐给好友: recommending the app to friends. No sharing or invitation endpoint is named in the
 * app, so the screen only shows the invitation text.
 */
public class ExtensionActivity extends RxBaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_info_page;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.personal_extension);
        toolbar.findViewById(R.id.icon_iv).setOnClickListener(v -> finish());
        TextView pageText = findViewById(R.id.page_text);
        pageText.setText("把本应用推荐给好友，邀请他们一起出行");
    }

    @Override
    public boolean isEnableSwipe() {
        return true;
    }
}

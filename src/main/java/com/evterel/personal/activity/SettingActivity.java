/*
 * Builds the settings screen, whose rows open the about-us and service-agreement web pages, dial
 * the company telephone, open real-name confirmation, or log out after a confirming dialog. Each
 * onResume asks the presenter for passenger info, and showPassengerInfo turns its realNameStatus
 * into the confirmYorN string. The real-name row passes that string to TrueNameConfirmActivity, so
 * the value the next screen receives is the one from the most recent reply. Until the first reply
 * arrives, confirmYorN is null.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.widget.MsgDialog;
import com.evterel.personal.R;
import com.evterel.personal.contract.IdentityConfirmYesOrNotContract;
import com.evterel.personal.entity.PassengerInfoResult;
import com.evterel.personal.presenter.IdentityConfirmYesOrNotPresenterImpl;

/**
 * 设置中心
 */
@Route(path = "/personal/SettingActivity")
public class SettingActivity extends RxBaseActivity implements IdentityConfirmYesOrNotContract.IdentityConfirmView {
    LinearLayout aboutUsLy;
    LinearLayout service_aggrement_ly;
    LinearLayout service_call_ly;
    LinearLayout confirm_ly;
    TextView loginOut; // 退出登录
    /**
     * Holds "noConfirm" or "isConfirm" once showPassengerInfo has run, and null before that.
     */
    private String confirmYorN;
    private IdentityConfirmYesOrNotPresenterImpl presenter;

    @Override
    public void initViews(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTv = findViewById(R.id.toolbar_tv);
        toolbarTv.setText("设置中心");
        ImageView iconIv = toolbar.findViewById(R.id.icon_iv);
        aboutUsLy = findViewById(R.id.about_us_ly);
        service_aggrement_ly = findViewById(R.id.service_aggrement_ly);
        service_call_ly = findViewById(R.id.service_call_ly);
        confirm_ly = findViewById(R.id.confirm_ly);
        loginOut = findViewById(R.id.login_out);
        // onResume uses this presenter to request passenger info.
        presenter = new IdentityConfirmYesOrNotPresenterImpl(this, this);
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //关于我们
        aboutUsLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebActivity.class);// 关于我们
                // Both web rows build the URL from H5_HOST, a hash route and APP_KEY; they differ
                // only in articleName and title.
                intent.putExtra("url", Config.H5_HOST + "#/protocol?articleName=" + "passengerAboutUs" + "&appKey=" + Config.APP_KEY);
                intent.putExtra("title", "关于我们");
                startActivity(intent);
            }
        });
        //服务协议
        service_aggrement_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, WebActivity.class);// 服务协议
                intent.putExtra("url", Config.H5_HOST + "#/protocol?articleName="+ "passengerService" + "&appKey=" + Config.APP_KEY);
                intent.putExtra("title", "服务协议");
                startActivity(intent);
            }
        });
        //联系客服
        service_call_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dials the telephone number from the company info that EmUtil holds.
                PhoneUtil.call(SettingActivity.this, EmUtil.getCompanyInfo().telephone);
            }
        });
        // 实名认证
        confirm_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, TrueNameConfirmActivity.class);
                // This is null if the row is tapped before the first passenger-info reply has
                // arrived.
                intent.putExtra("confirmYorN", confirmYorN);
                startActivity(intent);
            }
        });
        //退出登录
        loginOut.setOnClickListener(v -> {
            // Logging out happens only through the positive button; the negative button's handler
            // does nothing and leaves the user logged in.
            new MsgDialog.Builder(this)
                    .setMessage("确定注销登录吗？")
                    .setPositiveButton("确定", () -> {
                        EmUtil.employLogout(this);
                    })
                    .setNegativeButton("取消", () -> {

                    })
                    .create()
                    .show();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The info is requested again on every resume, so a real-name status changed on the
        // confirmation screen is picked up on return.
        presenter.getPassengerInfo(EmUtil.getPasId());//更新个人认证信息
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_setting;
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void showPassengerInfo(PassengerInfoResult passengerInfoResult) {
        // A realNameStatus of 1 maps to "noConfirm"; every other value, 0 included, maps to
        // "isConfirm".
        if (passengerInfoResult.realNameStatus == 1) {
            confirmYorN = "noConfirm";
        } else {
            confirmYorN = "isConfirm";
        }

    }

    /**
     * Gives the presenter the activity's mRxManager.
     */
    @Override
    public RxManager getManager() {
        return mRxManager;
    }
}

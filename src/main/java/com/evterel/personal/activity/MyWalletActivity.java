/*
 * Wallet screen that shows the passenger's current balance and opens the money list, coupon,
 * invoice and recharge screens. Each onResume asks MyWalletPresenter for the passenger's money
 * when a passenger id is set. showPassengerMoney writes the balance to the view and keeps the
 * phone, name and balance in fields. Those fields become extras for the recharge screen, so it
 * receives whatever the last successful load gave.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.personal.R;
import com.evterel.personal.contract.MyWalletContract;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.presenter.MyWalletPresenter;

/**
 * 我的钱包
 */

@Route(path = "/personal/MyWalletActivity")
public class MyWalletActivity extends RxBaseActivity implements View.OnClickListener, MyWalletContract.View {

    private LinearLayout myWMoneyLisiLy;
    private LinearLayout myWCouponLy;
    private LinearLayout myWFapiaoApplicationLy;
    private TextView pBalance;
    private Button myWSurePayBtn;

    /**
     * These three are filled only by showPassengerMoney. Until the first answer arrives,
     * accountNum and name are null and money is 0.0, and those are the values the recharge screen
     * would receive.
     */
    String accountNum;
    String name;
    double money;
    private TextView toolbarTv;
    private MyWalletPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_my_wallet;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        //修改状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            //21表示5.0计入5.0以上版本才可以调用的API
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);//内容延伸到状态栏下
            // Same transparent status-bar setup as the personal centre screen; the white title set
            // below sits on the area behind the bar.
            getWindow().setStatusBarColor(Color.TRANSPARENT);//透明色
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTv = (TextView) findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.my_wallet);
        toolbarTv.setTextColor(Color.parseColor("#ffffff"));
        //返回按钮
        ImageView backImg = toolbar.findViewById(R.id.icon_iv);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        myWMoneyLisiLy = (LinearLayout) findViewById(R.id.my_w_money_lisi_ly);
        myWCouponLy = (LinearLayout) findViewById(R.id.my_w_coupon_ly);
        myWFapiaoApplicationLy = (LinearLayout) findViewById(R.id.my_w_fapiao_application_ly);
        myWSurePayBtn = (Button) findViewById(R.id.my_w_sure_pay_btn);
        pBalance = (TextView) findViewById(R.id.p_balance);

        myWMoneyLisiLy.setOnClickListener(this);
        myWCouponLy.setOnClickListener(this);
        myWFapiaoApplicationLy.setOnClickListener(this);
        myWSurePayBtn.setOnClickListener(this);
        presenter = new MyWalletPresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        long passengerId = EmUtil.getPasId();
        // A passenger id of 0 skips the request, so the balance view keeps its layout text and the
        // fields stay unset.
        if (passengerId != 0) {
            presenter.getPassengerMoney(passengerId);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Each branch opens one screen; the else-if chain stops at the first matching id.
        if (viewId == R.id.my_w_money_lisi_ly) {
            Intent intent = new Intent(this, MoneyListActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.my_w_coupon_ly) {
            Intent intent = new Intent(this, SelectCouponActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.my_w_fapiao_application_ly) {
            Intent intent = new Intent(this, InvoiceActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.my_w_sure_pay_btn) {
            Intent intent = new Intent(this, BalanceRechargeActivity.class);
            // The recharge screen gets the passenger name, the phone number as "accountNum", and
            // the raw balance as a double.
            intent.putExtra("name", name);
            intent.putExtra("accountNum", accountNum);
            intent.putExtra("money", money);
            startActivity(intent);
        }

    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showPassengerMoney(MyMoneyBean moneyBean) {
        // A null bean leaves the displayed balance and the stored fields at their previous values.
        if (moneyBean != null) {
            // The view shows the balance formatted with the pattern "0.00", while money keeps the
            // unformatted double for the recharge extra.
            pBalance.setText(CommonUtil.d2s(moneyBean.presentBalance, "0.00"));
            accountNum = moneyBean.passengerPhone;
            name = moneyBean.passengerName;
            money = moneyBean.presentBalance;
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

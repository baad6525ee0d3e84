/*
 * Lets the passenger top up their balance through WeChat or Alipay. initViews wires the views,
 * asks the presenter for the preset amounts, which come back in showPaySet, and registers for
 * EventBus; onResume refreshes the shown balance each time the screen comes back. The amount lives
 * in the shared field money, set by ticking one of four preset boxes or, when none is ticked,
 * parsed from the text field by getInputMoney. Confirm runs getInputMoney then pay, which calls
 * recharge with the chosen channel; the server reply launches the matching payment app, and its
 * outcome, via the Handler for Alipay or wxPayResult for WeChat, ends in showPayResult.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.entity.WxPayEvent;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.personal.PersenalService;
import com.evterel.personal.R;
import com.evterel.personal.contract.RechargeContract;
import com.evterel.personal.entity.AliPay;
import com.evterel.personal.entity.MyMoneyBean;
import com.evterel.personal.entity.PayResult;
import com.evterel.personal.entity.RechargeConfig;
import com.evterel.personal.entity.RechargeResult;
import com.evterel.personal.presenter.RechargePresenter;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 余额充值界面
 */
public class BalanceRechargeActivity extends RxBaseActivity implements RadioGroup.OnCheckedChangeListener, RechargeContract.View {

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_balance_recharge;
    }

    private RechargePresenter presenter;

    private TextView recharge_account, recharge_name, recharge_balance;
    private Button rechargeConfirm;
    private int account_id;
    /**
     * Amount to recharge; 0 means none has been chosen, and pay refuses it.
     */
    private double money;
    private RadioGroup rgType;
    /**
     * Channel sent to the server; it stays Alipay until the radio group reports a change.
     */
    private String payType = "CHANNEL_APP_ALI";
    private TextView toolbarTv;
    /**
     * Null until showPaySet runs; the preset box listeners undo any tick while it is null, because
     * resetOtherCheck reads the amounts from it.
     */
    private RechargeConfig reConfig;


    CheckBox pay100;
    CheckBox pay300;
    CheckBox pay500;
    CheckBox pay1000;
    EditText payCus;

    /**
     * Preset amounts formatted by CommonUtil.d2s and used to match typed text; a slot whose amount
     * is not positive keeps null, which no text equals.
     */
    String yuan100;
    String yuan300;
    String yuan500;
    String yuan1000;

    String accountNum;
    String name;
    double mMoney;

    @Override
    public boolean isEnableSwipe() {
        return true;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        findById();
        initEdit();
        account_id = XApp.getMyPreferences().getInt("ACCOUNT_ID", 0);
        rgType.setOnCheckedChangeListener(this);
        presenter = new RechargePresenter(this, this);
        // The reply arrives later in showPaySet; until then the preset boxes cannot be ticked.
        presenter.rechargeConfigure();
        // Needed for wxPayResult; the matching unregister is in onDestroy, so the subscription
        // lasts as long as the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        long passengerId = EmUtil.getPasId();
        // Runs on first show and on every return, such as coming back from a payment app, so the
        // balance stays current; it relies on presenter having been set in initViews.
        presenter.getPassengerMoney(passengerId);
    }

    /**
     * Both helpers charge the current money, so getInputMoney must run just before them, as the
     * confirm button does.
     */
    private void payWx(){
        recharge(EmUtil.getPasId(), "CHANNEL_APP_WECHAT", money);
    }
    private void payZfb(){
        recharge(EmUtil.getPasId(), "CHANNEL_APP_ALI", money);
    }

    private void initEdit() {
        // Mirrors typed text onto the preset boxes by exact string equality with the formatted
        // presets, so text that is numerically equal but written in another form ticks nothing.
        // Ticking a box fires its MyCheckChangeLis, which sets money and takes focus away from the
        // field; the final branch unticks every box and leaves money to getInputMoney.
        payCus.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                String str = payCus.getText().toString();
                if (str != null) {
                    if (str.equals(yuan100)) {
                        pay100.setChecked(true);
                        pay300.setChecked(false);
                        pay500.setChecked(false);
                        pay1000.setChecked(false);
                    } else if (str.equals(yuan300)) {
                        pay100.setChecked(false);
                        pay300.setChecked(true);
                        pay500.setChecked(false);
                        pay1000.setChecked(false);
                    } else if (str.equals(yuan500)) {
                        pay100.setChecked(false);
                        pay300.setChecked(false);
                        pay500.setChecked(true);
                        pay1000.setChecked(false);
                    } else if (str.equals(yuan1000)) {
                        pay100.setChecked(false);
                        pay300.setChecked(false);
                        pay500.setChecked(false);
                        pay1000.setChecked(true);
                    } else {
                        pay100.setChecked(false);
                        pay300.setChecked(false);
                        pay500.setChecked(false);
                        pay1000.setChecked(false);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });
    }

    private void findById() {
        recharge_account = (TextView) findViewById(R.id.recharge_account);
        recharge_name = (TextView) findViewById(R.id.recharge_name);
        recharge_balance = (TextView) findViewById(R.id.recharge_balance);

        Intent intent = getIntent();
        accountNum = intent.getStringExtra("accountNum");
        name = intent.getStringExtra("name");
        // Balance shown until showPassengerMoney replaces it; 0.0 when the extra is absent.
        mMoney = intent.getDoubleExtra("money", 0.0);

        recharge_account.setText("充值账户:  " + accountNum);
        recharge_name.setText("姓名:  " + name);
        recharge_balance.setText(CommonUtil.d2s(mMoney, "0.00"));

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ImageView iconIv = (ImageView) toolbar.findViewById(R.id.icon_iv);
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbarTv = (TextView) toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.recharge_balance);

        rechargeConfirm = (Button) findViewById(R.id.recharge_confirm);

        pay100 = (CheckBox) findViewById(R.id.cb_lv1);
        pay300 = (CheckBox) findViewById(R.id.cb_lv2);
        pay500 = (CheckBox) findViewById(R.id.cb_lv3);
        pay1000 = (CheckBox) findViewById(R.id.cb_lv4);
        payCus = (EditText) findViewById(R.id.rc_et_money);
        payCus.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        pay100.setOnCheckedChangeListener(new MyCheckChangeLis(0));
        pay300.setOnCheckedChangeListener(new MyCheckChangeLis(1));
        pay500.setOnCheckedChangeListener(new MyCheckChangeLis(2));
        pay1000.setOnCheckedChangeListener(new MyCheckChangeLis(3));

        rgType = (RadioGroup) findViewById(R.id.rg_type);

        rechargeConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order matters: getInputMoney refreshes money from the text field when no box
                // is ticked, and pay then checks and charges that value.
                getInputMoney();
                pay();
            }
        });
    }

    private void pay() {
        // Only an exact zero is refused; this also covers an empty or unparsable text field,
        // because getInputMoney turns those into 0.
        if (money == 0) {
            ToastUtil.showMessage(this,"请输入或选择有效金额");
            return;
        }
        if (payType == "CHANNEL_APP_WECHAT") {
            payWx();
        } else if (payType == "CHANNEL_APP_ALI") {
            payZfb();
        }
    }

    /**
     * The checked channel is always stored. With a zero amount, a toast also asks for one.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // getInputMoney runs first so the zero warning reflects a typed amount rather than a stale
        // one.
        if (radioGroup.getId() == R.id.rg_type) {
            //充值方式切换
            getInputMoney();
            if (i == R.id.rb_alipay) {
                if (money == 0) {
                    ToastUtil.showMessage(this, getString(R.string.recharge_0_money));
                }
                payType = "CHANNEL_APP_ALI";
            } else if (i == R.id.rb_wechat) {
                if (money == 0) {
                    ToastUtil.showMessage(this, getString(R.string.recharge_0_money));
                }
                payType = "CHANNEL_APP_WECHAT";
            }
        }
    }

    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    @Override
    public void showPaySet(RechargeConfig reConfig) {
        // Storing the config enables the preset boxes, since MyCheckChangeLis rejects ticks while
        // it is null.
        BalanceRechargeActivity.this.reConfig = reConfig;
        // Each of the four slots shows its amount only when that amount is positive and is hidden
        // otherwise; a hidden slot keeps a null formatted string, so typed text never ticks it.
        if (reConfig.object.one > 0) {
            pay100.setText(reConfig.object.one + "元");
            yuan100 = CommonUtil.d2s(reConfig.object.one);
        } else {
            pay100.setVisibility(View.GONE);
        }
        if (reConfig.object.two > 0) {
            pay300.setText(reConfig.object.two + "元");
            yuan300 = CommonUtil.d2s(reConfig.object.two);
        } else {
            pay300.setVisibility(View.GONE);
        }
        if (reConfig.object.three > 0) {
            pay500.setText(reConfig.object.three + "元");
            yuan500 = CommonUtil.d2s(reConfig.object.three);
        } else {
            pay500.setVisibility(View.GONE);
        }
        if (reConfig.object.four > 0) {
            yuan1000 = CommonUtil.d2s(reConfig.object.four);
            pay1000.setText(reConfig.object.four + "元");
        } else {
            pay1000.setVisibility(View.GONE);
        }
        // The default amount is the first slot even though no box is ticked yet. getInputMoney
        // overwrites it whenever no box is ticked, so a confirm with nothing ticked and an empty
        // field sets money to 0 and pay shows the zero-amount toast.
        money = reConfig.object.one;
    }

    @Override
    public void rechargeSuc() {

    }

    @Override
    public void showPassengerMoney(MyMoneyBean myMoneyBean) {
        mMoney = myMoneyBean.presentBalance;
        recharge_balance.setText(CommonUtil.d2s(mMoney, "0.00"));
    }

    /**
     * Called only from MyCheckChangeLis after a tick, when reConfig is non-null. Unticking the
     * other boxes fires their listeners with false, which do nothing, and the ticked box is
     * already checked, so setting it again fires nothing; this keeps the calls from recursing.
     * money takes the slot's amount, e.g. slot 1 gives reConfig.object.two.
     */
    private void resetOtherCheck(int currItem) {
        if (currItem == 0) {
            pay100.setChecked(true);
            pay300.setChecked(false);
            pay500.setChecked(false);
            pay1000.setChecked(false);
            money = reConfig.object.one;
            payCus.clearFocus();
        } else if (currItem == 1) {
            pay100.setChecked(false);
            pay300.setChecked(true);
            pay500.setChecked(false);
            pay1000.setChecked(false);
            money = reConfig.object.two;
            payCus.clearFocus();
        } else if (currItem == 2) {
            pay100.setChecked(false);
            pay300.setChecked(false);
            pay500.setChecked(true);
            pay1000.setChecked(false);
            money = reConfig.object.three;
            payCus.clearFocus();
        } else if (currItem == 3) {
            pay100.setChecked(false);
            pay300.setChecked(false);
            pay500.setChecked(false);
            pay1000.setChecked(true);
            money = reConfig.object.four;
            payCus.clearFocus();
        }
        // Runs for every tick, including one caused by typing a preset amount, so the keyboard
        // closes in that case too.
        PhoneUtil.hideKeyboard(this);
    }

    private void getInputMoney() {
        try {
            // A ticked box means resetOtherCheck already set money, so the field is read only when
            // no box is ticked. Any parse failure yields 0, e.g. an empty field or a lone point,
            // while 12.5 parses to 12.5.
            if (!pay100.isChecked() && !pay300.isChecked() && !pay500.isChecked() && !pay1000.isChecked()) {
                money = Double.parseDouble(payCus.getText().toString());
            }
        } catch (Exception e) {
            money = 0;
        }
    }

    /**
     * tag 0 to 3 maps to the first through fourth preset slot. Only the change to checked is
     * handled. Before the recharge config has arrived (or when it failed) the slots have no amount,
     * so a tick is undone.
     */
    class MyCheckChangeLis implements CompoundButton.OnCheckedChangeListener {
        private int tag = 0;

        public MyCheckChangeLis(int i) {
            tag = i;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (b && reConfig == null) {
                compoundButton.setChecked(false);
            } else if (b) {
                if (tag == 0) {
                    resetOtherCheck(0);
                } else if (tag == 1) {
                    resetOtherCheck(1);
                } else if (tag == 2) {
                    resetOtherCheck(2);
                } else if (tag == 3) {
                    resetOtherCheck(3);
                }
            }
        }
    }

    /**
     * Builds the recharge request for Config.HOST, passes on only the replies HttpResultFunc
     * accepts, sends on an IO thread and delivers on the main thread, with the subscription held
     * by mRxManager. WeChat gets the reply's data object whole, while Alipay needs only its
     * ali_app_url order string.
     */
    private void recharge(long passengerId, final String channel, Double fee) {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, PersenalService.class)
                .recharge(channel, fee, passengerId)
                .filter(new HttpResultFunc<RechargeResult>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<RechargeResult>(this, true, true, rechargeResult -> {
            // channel is final so the lambda can read it; any other value starts no payment app.
            if (channel.equals("CHANNEL_APP_WECHAT")) {
                launchWeixin(rechargeResult.data);
            } else if (channel.equals("CHANNEL_APP_ALI")) {
                launchZfb(rechargeResult.data.ali_app_url);
            }
        })));
    }

    /**
     * Copies the server's signed fields unchanged into a WeChat PayReq and hands it to the WeChat
     * app through an API made for the returned app id; the payment outcome arrives later as a
     * WxPayEvent.
     */
    private void launchWeixin(AliPay aliPay) {

        PayReq req = new PayReq();
        req.appId = aliPay.wx_app_id;
        req.partnerId = aliPay.wx_mch_id;
        req.prepayId = aliPay.wx_pre_id;
        req.nonceStr = aliPay.wx_app_nonce;
        req.timeStamp = aliPay.wx_app_ts;
        req.packageValue = aliPay.wx_app_pkg;
        req.sign = aliPay.wx_app_sign;
        req.extData = "app data";

        Log.e("wxPay", "正常调起支付");

        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, req.appId);

        msgApi.sendReq(req);
    }


    /**
     * Created on the thread that constructs the activity, the main thread, so messages posted from
     * the Alipay worker thread are handled on the UI thread. what 0 carries the raw Alipay result
     * string; only the status 9000 counts as paid, and every other status counts as a failure.
     */
    Handler handler = new Handler((Handler.Callback) (msg -> {
        if (msg.what == 0) {
            PayResult payResult = new PayResult((String) msg.obj);
            String resultStatus = payResult.resultStatus;

            showPayResult(resultStatus.equals("9000"));
        }
        return true;
    }));

    /**
     * WeChat's answer, from WXPayEntryActivity; registered between initViews and onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void wxPayResult(WxPayEvent wxPayEvent) {
        showPayResult(wxPayEvent.isSuc());
    }

    /**
     * Shared by both channels: success shows a toast and opens MyWalletActivity without finishing
     * this screen, and failure only shows a toast.
     */
    private void showPayResult(boolean paid) {
        if (paid) {
            Toast.makeText(BalanceRechargeActivity.this, getString(R.string.alipay_success), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(BalanceRechargeActivity.this,MyWalletActivity.class));
        } else {
            Toast.makeText(BalanceRechargeActivity.this, getString(R.string.alipay_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void launchZfb(String infos) {
        // PayTask.pay waits for the Alipay flow to finish, so it runs on a new thread and hands
        // its result to handler with what 0 rather than touching views itself.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BalanceRechargeActivity.this);

                String result = alipay.pay(infos, true);

                Message msg = new Message();
                msg.what = 0;
                msg.obj = result;

                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void launchYiPay(String payData) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // Matched case-insensitively, and any other value shows nothing; success opens
        // MyWalletActivity as showPayResult does.
        if (str.equalsIgnoreCase("success")) {
            ToastUtil.showMessage(this, "支付成功");
            this.startActivity(new Intent(this, MyWalletActivity.class));
        } else if (str.equalsIgnoreCase("fail")) {
            ToastUtil.showMessage(this, "支付失败！");
        } else if (str.equalsIgnoreCase("cancel")) {
            ToastUtil.showMessage(this, "你已取消了本次订单的支付！");
        }
    }

}

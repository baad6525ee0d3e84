/*
 * Collects invoice details for orders chosen on the previous screen and sends them through
 * InvoiceApplicationPresenter. The order ids and their total arrive as intent extras. The radio
 * group sets inType and shows or hides the tax-number rows. Tapping apply checks the form, then
 * builds a bottom popup that repeats the title, tax number and email, and dims the window until
 * the popup is dismissed. Confirming in the popup passes the form to the presenter;
 * invoiceApplicationSuc, the contract's success callback, closes the popup and moves on to the
 * record screen.
 */
package com.evterel.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.rxmvp.RxManager;
import com.evterel.component.utils.CommonPopupWindow;
import com.evterel.component.utils.CommonUtil;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.personal.R;
import com.evterel.personal.contract.InvoiceApplicationContract;
import com.evterel.personal.presenter.InvoiceApplicationPresenter;

public class InvoiceApplicationActivity extends RxBaseActivity implements RadioGroup.OnCheckedChangeListener, InvoiceApplicationContract.View {
    private Toolbar toolbar;

    private TextView inMoneyTv;
    private TextView inServiceFee;
    private EditText inTitle;
    private EditText inDutyNumber;
    private EditText inMark;
    private EditText inEmail;
    private Button inApplication;
    private RadioButton rb_company;
    private RadioButton rb_personal;
    private RadioGroup rg_type;
    private LinearLayout shuihao_ly;
    private TextView toolbarTv;
    private TextView toolbarRightText;

    /**
     * Comma-separated order ids from the list screen, which ends each id with a comma; the commit
     * handler strips one trailing comma before sending.
     */
    private String orderIds;

    /**
     * Total of the chosen orders from the "money" extra, 0 when the extra is absent.
     */
    private double money;

    /**
     * 1 while the company button is chosen and 2 for personal; onCheckedChanged keeps it in step,
     * and it is sent with the application as the title type.
     */
    private int inType = 1;//发票抬头

    /**
     * window is rebuilt on every apply tap; win is its PopupWindow, which the cancel button and
     * invoiceApplicationSuc use to dismiss it.
     */
    private CommonPopupWindow window;
    PopupWindow win;

    private InvoiceApplicationPresenter presenter;
    /**
     * Views inside the popup, looked up again each time a popup is built.
     */
    ImageView inCancel;
    TextView inTitleName;
    TextView inDutyNumberTv;
    TextView inEmailTv;
    private Button inApplicationCommit;
    View ly_1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_p_invoice_application;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        toolbar = findViewById(R.id.toolbar);
        ImageView iconIv = toolbar.findViewById(R.id.icon_iv);
        iconIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbarTv = toolbar.findViewById(R.id.toolbar_tv);
        toolbarTv.setText(R.string.invoice_application);

        toolbarRightText = toolbar.findViewById(R.id.toolbar_right_text);
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText(R.string.application_record);

        toolbarRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(InvoiceApplicationActivity.this, InvoiceRecordActivity.class);
                startActivity(intent);
            }
        });
        inTitle = findViewById(R.id.in_title);
        inDutyNumber = findViewById(R.id.in_duty_number);
        inServiceFee = findViewById(R.id.in_service_fee);//开票费用
        inMoneyTv = findViewById(R.id.in_money);//合计开票金额
        inMark = findViewById(R.id.in_mark);
        inEmail = findViewById(R.id.in_email);
        inApplication = findViewById(R.id.in_application);//申请开票
        rg_type = findViewById(R.id.rg_type);
        rb_company = findViewById(R.id.rb_company);
        // Checked before the listener is attached, so onCheckedChanged does not run here; inType
        // starts at 1 to match the company choice.
        rb_company.setChecked(true);
        rb_personal = findViewById(R.id.rb_personal);
        rg_type.setOnCheckedChangeListener(this);
        shuihao_ly = findViewById(R.id.shuihao_ly);
        ly_1 = findViewById(R.id.ly_1);
        orderIds = getIntent().getStringExtra("orderIds");
        money = getIntent().getDoubleExtra("money", 0);

        // With no amount the total shows a blank rather than a zero; any other amount is formatted
        // with the pattern "0.00".
        if (money == 0) {
            inMoneyTv.setText(" ");
        } else {
            inMoneyTv.setText(CommonUtil.d2s(money, "0.00"));
        }
        inApplication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first empty field; the tax number is
                // required only for the company type, since its rows are hidden for personal.
                if (TextUtils.isEmpty(inTitle.getText().toString())) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "请发票抬头哦!");
                    return;
                }
                if (rb_company.isChecked()) {
                    if (TextUtils.isEmpty(inDutyNumber.getText().toString())) {
                        ToastUtil.showMessage(InvoiceApplicationActivity.this, "请填写税号哦!");
                        return;
                    }

                }
                if (TextUtils.isEmpty(inEmail.getText().toString())) {
                    ToastUtil.showMessage(InvoiceApplicationActivity.this, "电子邮箱也需要填哦!");
                    return;
                }
                PhoneUtil.hideKeyboard(InvoiceApplicationActivity.this);
                // A fresh popup is made on each tap so its labels take the form's current text;
                // win must be read from it before the animation is set and before cancel can
                // dismiss it.
                initPopupWindow();
                win = window.getPopupWindow();
                win.setAnimationStyle(R.style.animTranslate);
                window.showAtLocation(inApplication, Gravity.BOTTOM, 0, 0);
                // Alpha 0.3 with FLAG_DIM_BEHIND dims the activity behind the popup; the dismiss
                // listener set in initWindow puts alpha back to 1 and clears the flag.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.3f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
            }
        });

        // Requests reach the presenter only from the popup's commit button.
        presenter = new InvoiceApplicationPresenter(this, this);
    }

    /**
     * Builds a full-width, content-high popup from the confirmation layout and wires its cancel
     * and commit buttons to this activity's fields.
     */
    private void initPopupWindow() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels; //获取屏幕高度
        window = new CommonPopupWindow(this, R.layout.confirm_invoice_application_dialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) {

            @Override
            protected void initView() {
                View view = getContentView();
                inCancel = view.findViewById(R.id.in_cancel);
                inTitleName = view.findViewById(R.id.in_title_name);
                inDutyNumberTv = view.findViewById(R.id.in_duty_number);
                inEmailTv = view.findViewById(R.id.in_email);
                inApplicationCommit = view.findViewById(R.id.in_application_commit);
            }

            @Override
            protected void initEvent() {
                // Copies the form into the popup's text views so the user can check them before
                // sending.
                inTitleName.setText(inTitle.getText().toString());
                inDutyNumberTv.setText(inDutyNumber.getText().toString());
                inEmailTv.setText(inEmail.getText().toString());
                inCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (win.isShowing()) {
                            win.dismiss();
                        }
                    }
                });
                inApplicationCommit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nothing is sent while orderIds is null. The tax-number text goes with
                        // either title type, and inType tells the server which one applies; for
                        // example "12,13," is sent as "12,13".
                        long passengerId = EmUtil.getPasId();
                        if (orderIds != null) {
                            // drop the trailing separator only once, so a retry keeps the ids intact
                            if (orderIds.endsWith(",")) {
                                orderIds = orderIds.substring(0, orderIds.length() - 1);
                            }
                            presenter.invoiceApplication(inTitle.getText().toString(), inEmail.getText().toString(), inType,
                                    inDutyNumber.getText().toString(), orderIds, inMark.getText().toString(), passengerId);
                        }


                    }
                });
            }

            @Override
            protected void initWindow() {
                super.initWindow();
                // Runs on any dismissal, from cancel or from invoiceApplicationSuc, so the dimming
                // set when the popup opened is undone.
                getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp);

                    }
                });
            }
        };
    }

    /**
     * Keeps the two buttons exclusive, shows shuihao_ly and ly_1 only for the company type, and
     * records the choice in inType.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (group.getId() == R.id.rg_type) {
            if (checkedId == R.id.rb_company) {
                rb_company.setChecked(true);
                rb_personal.setChecked(false);
                shuihao_ly.setVisibility(View.VISIBLE);
                ly_1.setVisibility(View.VISIBLE);
                inType = 1;
            }
            if (checkedId == R.id.rb_personal) {
                rb_company.setChecked(false);
                rb_personal.setChecked(true);
                shuihao_ly.setVisibility(View.GONE);
                ly_1.setVisibility(View.GONE);
                inType = 2;
            }
        }
    }

    /**
     * Hands the base class's mRxManager to whoever calls the contract.
     */
    @Override
    public RxManager getRxManager() {
        return mRxManager;
    }

    /**
     * Finishing after starting the record screen takes this form off the back stack, so going back
     * from the record screen does not return to it.
     */
    @Override
    public void invoiceApplicationSuc() {
        // The confirmation popup goes with the screen.
        if (win.isShowing()) {
            win.dismiss();
        }
        ToastUtil.showMessage(this, "申请提交成功!");
        Intent intent = new Intent(this, InvoiceRecordActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }
}

/*
 * Collects a rental car request and submits it. Pickup and destination come back from
 * SelectPlaceActivity through onActivityResult, and the departure time comes from a picker dialog.
 * Contact fields are prefilled from preferences, and the passenger count is set with the +/-
 * buttons or typed in. On submit, createOrder validates the form and sends the request on an IO
 * thread. On success it opens OperationSucActivity and closes this screen.
 */
package com.garvoza.rentcar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evterel.common.activity.OperationSucActivity;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.KeyBoardEditText;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.garvoza.rentcar.R;
import com.garvoza.rentcar.RentcarService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * ARouter opens this screen by this path string.
 */
@Route(path = "/rental/CreateOrderActivity")
public class CreateOrderActivity extends RxBaseActivity {

    EditText      edit_query;
    TextView      search;
    TextView      choice_start, choice_end, choice_time;
    EditText      edit_contract;
    EditText      edit_phone;
    ImageView     reduce_passenger_iv;
    ImageView     add_passenger_iv;
    KeyBoardEditText passenger_number_tv;
    Button        order_now;

    /**
     * The pickup and destination fields are written only by onActivityResult. They stay 0 or null
     * until a place is picked, which createOrder rejects as missing.
     */
    public  double startLat;
    public  double startLng;
    public  String startAddr;

    public  double endLat;
    public  double endLng;
    public  String endAddr;

    /**
     * Departure time in milliseconds from the picker. 0 means none was chosen. It is sent to the
     * server divided by 1000, in seconds.
     */
    long       appointTime = 0L;

    /**
     * Passenger count. It starts at 1 and the +/- buttons keep it within 1..999. A blank field
     * sets it to 0, which createOrder refuses; typed digits are not clamped.
     */
    int        currentNo   = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_rental_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        edit_query = findViewById(R.id.edit_query);
        search = findViewById(R.id.search);
        choice_start = findViewById(R.id.choice_start);
        choice_end = findViewById(R.id.choice_end);
        choice_time = findViewById(R.id.choice_time);
        edit_contract = findViewById(R.id.edit_contract);
        edit_phone = findViewById(R.id.edit_phone);
        reduce_passenger_iv = findViewById(R.id.reduce_passenger_iv);
        passenger_number_tv = findViewById(R.id.passenger_number_tv);
        add_passenger_iv = findViewById(R.id.add_passenger_iv);
        order_now = findViewById(R.id.order_now);

        // Name and phone are prefilled from the last stored values. When nothing was stored, the
        // fields start blank and createOrder blocks submission until they are filled.
        edit_contract.setText(XApp.getMyPreferences().getString("passenger_name", ""));
        edit_phone.setText(XApp.getMyPreferences().getString("passenger_phone", ""));

        // Returning true for Done consumes the action after focus is cleared and the keyboard is
        // hidden. Any other action returns false and is left to the default handling.
        passenger_number_tv.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                passenger_number_tv.clearFocus();
                PhoneUtil.hideKeyboard(this);
                return true;
            }
            return false;
        });

        // Clears focus whenever this listener reports the keyboard hidden, so the cursor does not
        // stay in the count field.
        passenger_number_tv.setOnKeyBoardHideListener((keyCode, event) ->
                passenger_number_tv.clearFocus());

        // Moves the cursor to the end on focus so typed digits append to the current count.
        passenger_number_tv.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                passenger_number_tv.setSelection(passenger_number_tv.getText().length());
            }
        });

        passenger_number_tv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String sNo = s.toString();
                // A blank field sets the count to 0, which turns minus off and is refused on
                // submit.
                if(StringUtils.isBlank(sNo)){
                    currentNo = 0;
                }else {
                    // Typing "12" sets the count to 12, which turns on both the minus and plus
                    // buttons.
                    currentNo = Integer.parseInt(sNo);
                }
                // Keeps the buttons in step with typed input as well as with button presses.
                setEnable();

            }
        });

        // Type 0 makes SelectPlaceActivity show its pickup title and hint. Request code 1011
        // routes the result into the start fields.
        choice_start.setOnClickListener(v -> {
            Intent intent = new Intent(CreateOrderActivity.this, SelectPlaceActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 1011);
        });
        choice_end.setOnClickListener(v ->{
            Intent intent = new Intent(CreateOrderActivity.this, SelectPlaceActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1012);
        });

        // The picker allows times from now up to 365 * 24 * 60 * 60 * 1000L = 31,536,000,000 ms
        // ahead. The 1000L factor makes the final product a long. The callback stores the millis
        // and shows them formatted.
        choice_time.setOnClickListener(view -> {
            TimePickerDialog mDialogYearMonthDay = new TimePickerDialog.Builder()
                    .setCallBack((timePickerView, millseconds) -> {
                        appointTime = millseconds;
                        choice_time.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", appointTime));
                    })
                    .setCancelStringId("取消").
                            setSureStringId("确定").
                            setTitleStringId("出发时间").
                            setYearText("年").
                            setMonthText("月").
                            setDayText("日").
                            setHourText("时").
                            setMinuteText("分").
                            setCyclic(false).
                            setMinMillseconds(System.currentTimeMillis()).
                            setMaxMillseconds(System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L).
                            setCurrentMillseconds(System.currentTimeMillis()).
                            setThemeColor(getResources().getColor(R.color.colorAccent)).
                            setType(Type.ALL).
                            setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color)).
                            setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg)).
                            setWheelItemTextSize(12).
                            build();
            mDialogYearMonthDay.show(getSupportFragmentManager(), "");
        });

        // Minus starts disabled because the count starts at 1.
        reduce_passenger_iv.setEnabled(false);
        reduce_passenger_iv.setOnClickListener(v -> {
            // Minus is enabled only above 1, so the button never takes the count below 1. setText
            // also fires afterTextChanged, which parses the same value back in.
            currentNo --;
            passenger_number_tv.setText(currentNo+"");
            setEnable();
        });
        add_passenger_iv.setOnClickListener(v -> {
            currentNo ++;
            passenger_number_tv.setText(currentNo+"");
            setEnable();
        });
        order_now.setOnClickListener(v -> {
            createOrder();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK leaves the earlier choice in place. A missing lat or lng
        // extra reads as 0.0, which createOrder treats as not chosen.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1011) {
                startLat = data.getDoubleExtra("lat", 0.0);
                startLng = data.getDoubleExtra("lng", 0.0);
                startAddr = data.getStringExtra("address");
                choice_start.setText(startAddr);
            } else if (requestCode == 1012) {
                endLat = data.getDoubleExtra("lat", 0.0);
                endLng = data.getDoubleExtra("lng", 0.0);
                endAddr = data.getStringExtra("address");
                choice_end.setText(endAddr);
            }
        }
    }

    private void createOrder() {
        // Checks run in form order: pickup, destination, time, name, phone, count. The first
        // failure shows a toast and stops. A coordinate exactly equal to 0 counts as missing.
        if(startLat == 0 || startLng == 0 || StringUtils.isBlank(startAddr)){
            ToastUtil.showMessage(this,"请选择上车点");
            return;
        }
        if(endLat == 0 || endLng == 0 || StringUtils.isBlank(endAddr)){
            ToastUtil.showMessage(this,"请选择目的地");
            return;
        }

        if(appointTime == 0){
            ToastUtil.showMessage(this,"请选择出发时间");
            return;
        }

        String contract = edit_contract.getText().toString();
        if(StringUtils.isBlank(contract)){
            ToastUtil.showMessage(this,"请输入联系人姓名");
            return;
        }

        String phone = edit_phone.getText().toString();
        if(StringUtils.isBlank(phone)){
            ToastUtil.showMessage(this,"请输入联系人电话");
            return;
        }

        if(currentNo < 1){
            ToastUtil.showMessage(this,"请输入用车人数");
            return;
        }

        // Arguments go in the order RentcarService.applyUseCar expects: contact, destination,
        // passenger id, count, time in seconds, then pickup. A time of 90,000 ms becomes 90 s. The
        // work runs on the IO scheduler and results arrive on the main thread so the callback can
        // touch views.
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, RentcarService.class)
                .applyUseCar(phone,//联系人电话
                        contract,//联系人姓名
                        endAddr,
                        endLat,
                        endLng,
                        EmUtil.getPasId(),
                        currentNo,
                        appointTime/1000,//时间戳(秒)
                        startAddr,
                        startLat,
                        startLng,
                        "passenger"
                )
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // The subscription is handed to mRxManager. On success the request-specific extras type 2
        // and orderType "rental" go to the result screen. finish() removes the submitted form from
        // the back stack.
        mRxManager.add(observable.subscribe(new MySubscriber(this,true,true,emptyResp -> {
            //调转到订单完成页面
            Intent intent = new Intent(CreateOrderActivity.this, OperationSucActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("orderType", "rental");
            startActivity(intent);
            finish();
        })));

    }

    /**
     * Count 1 or 0: minus off, plus on. Count 999: plus off. Any count in between turns both on.
     */
    private void setEnable(){
        if(currentNo <=1){
            reduce_passenger_iv.setEnabled(false);
        }else {
            reduce_passenger_iv.setEnabled(true);
        }
        if(currentNo >=999){
            add_passenger_iv.setEnabled(false);
        }else {
            add_passenger_iv.setEnabled(true);
        }
    }

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle("包车租车");
        // The right toolbar text opens the list of submitted requests.
        cusToolbar.setRightText("用车需求", v -> startActivity(new Intent(this,ApplyListActivity.class)));
    }
}

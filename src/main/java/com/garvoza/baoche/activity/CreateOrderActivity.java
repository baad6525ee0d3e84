/*
 * Collects a chartered-car request and submits it. Pickup and destination come back from
 * SelectPlaceActivity through onActivityResult, routed by request codes 1011 and 1012. The
 * departure time comes from a picker. The contact name and phone start from stored preferences.
 * The passenger count lives in currentNo, which the plus/minus buttons and the text watcher both
 * write; setEnable turns the buttons on or off from it. createOrder checks every field in a fixed
 * order, then sends the request off the main thread, and on success opens the result screen and
 * closes this one.
 */
package com.garvoza.baoche.activity;

import android.app.Activity;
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
import com.garvoza.baoche.BaocheService;
import com.garvoza.baoche.R;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Route(path = "/baoche/CreateOrderActivity")
public class CreateOrderActivity extends RxBaseActivity {
    TextView choice_start;

    TextView choice_end;

    TextView choice_time;

    EditText edit_contract;

    EditText edit_phone;

    ImageView reduce_passenger_iv;

    KeyBoardEditText passenger_number_tv;

    ImageView add_passenger_iv;

    Button order_now;

    /**
     * Epoch milliseconds chosen in the picker; 0 means nothing chosen yet, which createOrder
     * rejects, and the value is sent divided by 1000 as seconds.
     */
    long appointTime = 0;
    /**
     * Passenger count shared by the buttons, the text watcher and createOrder; starting at 1
     * matches the minus button being disabled up front.
     */
    int currentNo = 1;

    EditText edit_query;
    TextView search;

    /**
     * Filled only by onActivityResult; a coordinate of exactly 0 or a blank address is treated as
     * not yet chosen.
     */
    public double startLat;
    public double startLng;
    public String startAddr;
    public double endLat;
    public double endLng;
    public String endAddr;

    @Override
    public int getLayoutId() {
        return R.layout.activity_bc_main;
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

        // Prefills the contact fields from preferences, falling back to empty text when nothing is
        // stored.
        edit_contract.setText(XApp.getMyPreferences().getString("passenger_name", ""));
        edit_phone.setText(XApp.getMyPreferences().getString("passenger_phone", ""));

        // On the Done key the field loses focus and the keyboard hides; returning true consumes
        // the action, and other actions fall through.
        passenger_number_tv.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                passenger_number_tv.clearFocus();
                PhoneUtil.hideKeyboard(this);
                return true;
            }
            return false;
        });

        // Hiding the keyboard another way also drops focus, so the field does not keep a caret
        // after editing.
        passenger_number_tv.setOnKeyBoardHideListener((keyCode, event) -> passenger_number_tv.clearFocus());

        // Puts the caret after the current digits on focus, so typing appends rather than
        // inserting mid-number.
        passenger_number_tv.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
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
                String text = s.toString();
                // An emptied field counts as 0 passengers, which turns minus off and is refused on
                // submit.
                if(StringUtils.isBlank(text)){
                    currentNo = 0;
                }else{
                    // For example, typing 12 sets currentNo to 12, and setEnable then enables both
                    // buttons.
                    currentNo = Integer.parseInt(text);
                }
                setEnable();
            }
        });

        // Type 0 opens the picker in pickup mode; the result returns under request code 1011.
        choice_start.setOnClickListener(v -> {
            Intent intent = new Intent(this, SelectPlaceActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 1011);
        });

        // Type 1 opens the picker in destination mode; the result returns under 1012.
        choice_end.setOnClickListener(v -> {
            Intent intent = new Intent(this, SelectPlaceActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1012);
        });

        // The picker starts at the current moment, so past times cannot be selected, and reaches a
        // year ahead.
        choice_time.setOnClickListener(v -> new TimePickerDialog.Builder()
                .setCallBack((timePickerView, millseconds) -> {
                    // Stores the chosen moment and shows it to the minute.
                    appointTime = millseconds;
                    choice_time.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", appointTime));
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("出发时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setMaxMillseconds(System.currentTimeMillis() + 365 * 24 * 60 * 60 * 1000L)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(getResources().getColor(R.color.colorAccent))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                .setWheelItemTextSize(12)
                .build()
                .show(getSupportFragmentManager(), ""));

        // setEnable has not run yet, so the starting count of 1 needs the minus button disabled by
        // hand.
        reduce_passenger_iv.setEnabled(false);
        reduce_passenger_iv.setOnClickListener(v -> {
            // Writing the new number into the field also fires afterTextChanged, which reparses
            // it; for example, 2 minus one gives 1 and disables minus.
            currentNo--;
            passenger_number_tv.setText("" + currentNo);
            setEnable();
        });

        add_passenger_iv.setOnClickListener(v -> {
            currentNo++;
            passenger_number_tv.setText("" + currentNo);
            setEnable();
        });

        order_now.setOnClickListener(v -> {
            createOrder();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Extras are read only on RESULT_OK, so backing out of the picker keeps any earlier
        // choice.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 1011){
                startLat = data.getDoubleExtra("lat", 0);
                startLng = data.getDoubleExtra("lng", 0);
                startAddr = data.getStringExtra("address");
                choice_start.setText(startAddr);
            }else if(requestCode == 1012){
                endLat = data.getDoubleExtra("lat", 0);
                endLng = data.getDoubleExtra("lng", 0);
                endAddr = data.getStringExtra("address");
                choice_end.setText(endAddr);
            }
        }
    }


    /**
     * 继续下单
     */
    private void createOrder(){
        // Checks run in screen order and stop at the first gap with a toast: pickup, destination,
        // time, name, phone, then a count of at least 1.
        if(startLat == 0 || startLng == 0 || StringUtils.isBlank(startAddr)){
            ToastUtil.showMessage(this, "请选择上车点");
            return;
        }
        if(endLat == 0 || endLng == 0 || StringUtils.isBlank(endAddr)){
            ToastUtil.showMessage(this, "请选择目的地");
            return;
        }
        if(appointTime == 0){
            ToastUtil.showMessage(this, "请选择出发时间");
            return;
        }
        String contractName = edit_contract.getText().toString();
        if(StringUtils.isBlank(contractName)){
            ToastUtil.showMessage(this, "请输入联系人姓名");
            return;
        }
        String contractPhone = edit_phone.getText().toString();
        if(StringUtils.isBlank(contractPhone)){
            ToastUtil.showMessage(this, "请输入联系人电话");
            return;
        }
        if(currentNo < 1){
            ToastUtil.showMessage(this, "请输入用车人数");
            return;
        }

        // The request is built on each submit, run on the io scheduler and observed on the main
        // thread, so the callback can touch views; the subscription is handed to mRxManager.
        mRxManager.add(ApiManager.getInstance().createApi(Config.HOST, BaocheService.class)
                .applyUseCar(
                        contractPhone,
                        contractName,
                        endAddr,
                        endLat,
                        endLng,
                        EmUtil.getPasId(),
                        currentNo,
                        appointTime / 1000,
                        startAddr,
                        startLat,
                        startLng,
                        "passenger")
                .map(new HttpResultFunc2<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MySubscriber<Object>(this, true, true, o -> {
                    // On success this screen finishes after starting the result screen with type 2
                    // and orderType chartered, so back does not return to the filled form.
                    Intent intent = new Intent(this, OperationSucActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("orderType", "chartered");
                    startActivity(intent);
                    finish();
                })));
    }

    /**
     * Enables the buttons so they stay within 1 to 999; for example, an emptied field (0) disables
     * minus but keeps plus, and 999 disables plus.
     */
    private void setEnable(){
        if(currentNo <= 1){
            reduce_passenger_iv.setEnabled(false);
        }else{
            reduce_passenger_iv.setEnabled(true);
        }

        if(currentNo >= 999){
            add_passenger_iv.setEnabled(false);
        }else{
            add_passenger_iv.setEnabled(true);
        }
    }

    @Override
    public void initToolBar() {
        super.initToolBar();

        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle("定制包车");
        // The toolbar's right text opens ApplyListActivity.
        cusToolbar.setRightText("用车需求", v -> {
            startActivity(new Intent(this, ApplyListActivity.class));
        });
    }

    @Override
    public boolean isEnableSwipe() {
        // Swipe-to-close is turned off for this screen.
        return false;
    }
}

/*
 * Builds a carpool order for one scheduled trip passed in through the intent, lets the passenger
 * adjust the pickup and drop-off points, the passenger count, the phone number and a coupon, and
 * submits the order. initViews fills the screen from the trip and wires every listener, then
 * starts an asynchronous fetch of each station's coordinate lists, which the place pickers depend
 * on. The passenger count, fee, coupon and create-button state are shared fields kept consistent
 * by showFee, setSubAddEnable and setCreateEnabled, which the listeners call after every change.
 * Results from the place and coupon screens come back through onActivityResult, and a successful
 * create request replaces this screen with the order-info screen.
 */
package com.garvoza.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.model.LatLng;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.CusToolbar;
import com.evterel.component.widget.KeyBoardEditText;
import com.google.gson.Gson;
import com.garvoza.pinche.PincheService;
import com.garvoza.pinche.R;
import com.garvoza.pinche.entity.BanciInfo;
import com.garvoza.pinche.entity.BudgetBean;
import com.garvoza.pinche.entity.MapPositionModel;
import com.garvoza.pinche.entity.WeilanInfo;
import com.garvoza.pinche.entity.WeilanResult;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateActivity extends RxBaseActivity {

    TextView timeZone;
    TextView startPlace;
    TextView endPlace;
    TextView inputPhone;
    ImageView sub;
    ImageView add;
    KeyBoardEditText editNumber;
    TextView coupon;
    EditText inputRemark;
    CheckBox checkBox;
    TextView agreeText;
    TextView toAgree;
    TextView toCancelText;
    TextView toPasText;
    Button toCreate;
    TextView price;
    TextView startCity;
    TextView endCity;

    BanciInfo banciInfo;

    /**
     * Passenger count, starting at 1; the text watcher sets it to 0 when the field is blank, and
     * the plus and minus buttons keep it within 1 to 999.
     */
    private int currentNo = 1;
    /**
     * Null means no coupon is applied; showFee resets it, so changing the count drops any chosen
     * coupon.
     */
    private Long couponId = null;

    LatLng startLatlng;
    LatLng endLatlng;
    String startAddr;
    String endAddr;

    BudgetBean budgetBean;

    /**
     * Request codes that onActivityResult uses to tell a place-picker result from a coupon-picker
     * result.
     */
    public static final int SELECT_PLACE = 17;
    public static final int SELECT_COUPON = 18;

    /**
     * Filled only by getWeilanInfo's response and null until then, so taps on the place fields
     * before it arrives show the toast instead of opening the picker.
     */
    List<WeilanInfo> startCoordinateVoList;
    List<WeilanInfo> endCoordinateVoList;

    @Override
    public void initToolBar() {
        super.initToolBar();

        CusToolbar toolbar = findViewById(R.id.cus_toolbar);
        toolbar.setLeftBack(v -> finish());
        toolbar.setTitle("订单信息");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_pinche_create;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The trip must be present in the intent, because the following lines dereference it
        // without a check.
        banciInfo = (BanciInfo) getIntent().getSerializableExtra("banciInfo");

        startCity = findViewById(R.id.start_city);
        endCity = findViewById(R.id.end_city);
        timeZone = findViewById(R.id.time_zone);
        startPlace = findViewById(R.id.start_place);
        endPlace = findViewById(R.id.end_place);
        inputPhone = findViewById(R.id.input_phone);
        sub = findViewById(R.id.sub);
        add = findViewById(R.id.add);
        editNumber = findViewById(R.id.edit_number);
        coupon = findViewById(R.id.coupon);
        inputRemark = findViewById(R.id.input_remark);
        checkBox = findViewById(R.id.check_box);
        agreeText = findViewById(R.id.agree_text);
        toAgree = findViewById(R.id.to_agree);
        toCancelText = findViewById(R.id.to_cancel_text);
        toPasText = findViewById(R.id.to_pas_text);
        toCreate = findViewById(R.id.to_create);
        price = findViewById(R.id.price);

        startCity.setText(banciInfo.startStaton);
        endCity.setText(banciInfo.endStaton);

        // The trip's own coordinates are the defaults, so an order can be created without opening
        // the place picker.
        startLatlng = new LatLng(banciInfo.startLat, banciInfo.startLng);
        endLatlng = new LatLng(banciInfo.endLat, banciInfo.endLng);

        startAddr = banciInfo.startAddress;
        endAddr = banciInfo.endAddress;

        startPlace.setText(startAddr);
        endPlace.setText(endAddr);

        // Must exist before showFee, which writes the fee into it.
        budgetBean = new BudgetBean();
        showFee();

        String zoneStr = TimeUtil.getTime("yyyy-MM-dd HH:mm", banciInfo.startTime);
        zoneStr += " - ";
        zoneStr += TimeUtil.getTime("HH:mm", banciInfo.endTime);

        timeZone.setText(zoneStr);

        startPlace.setOnClickListener(v -> {
            // Lists with fewer than three points are refused, and so is a null list while the
            // fetch is pending or if it failed.
            if (startCoordinateVoList == null || startCoordinateVoList.size() < 3) {
                ToastUtil.showMessage(this, "该站点暂不提供选择地址的功能");
            } else {
                Intent intent = new Intent(this, WeilanActivity.class);
                // flag 0 marks the start point; the picker returns it so onActivityResult knows
                // which end to update.
                intent.putExtra("flag", 0);
                intent.putExtra("startId", banciInfo.startId);
                intent.putExtra("endId", banciInfo.endId);
                startActivityForResult(intent, SELECT_PLACE);
            }
        });

        endPlace.setOnClickListener(v -> {
            if (endCoordinateVoList == null || endCoordinateVoList.size() < 3) {
                ToastUtil.showMessage(this, "该站点暂不提供选择地址的功能");
            } else {
                Intent intent = new Intent(this, WeilanActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("startId", banciInfo.startId);
                intent.putExtra("endId", banciInfo.endId);
                startActivityForResult(intent, SELECT_PLACE);
            }
        });

        String mobile = XApp.getMyPreferences().getString("passenger_phone", "");
        inputPhone.setText(mobile);

        initNoEdit();

        coupon.setOnClickListener(v -> {
            // The coupon picker receives the undiscounted fee so it can judge which coupons apply.
            if (budgetBean != null) {
                ARouter.getInstance().build("/personal/SelectCouponActivity")
                        .withString("serviceType", "carpool")
                        .withDouble("money", budgetBean.budgetFee)
                        .navigation(this, SELECT_COUPON);
            }
        });

        agreeText.setOnClickListener(v -> {
            checkBox.setChecked(!checkBox.isChecked());
        });

        toAgree.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "用户服务协议");
            intent.putExtra("url", Config.H5_HOST + "#/protocol?articleName=passengerCreateCarpoolOrderService&appKey=" + Config.APP_KEY);
            startActivity(intent);
        });

        toCancelText.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "退票须知");
            intent.putExtra("url", Config.H5_HOST + "#/protocol?articleName=passengerService&appKey=" + Config.APP_KEY);
            startActivity(intent);
        });

        toPasText.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra("title", "乘客须知");
            intent.putExtra("url", Config.H5_HOST + "#/protocol?articleName=passengerCreateCarpoolOrderNotes&appKey=" + Config.APP_KEY);
            startActivity(intent);
        });

        // Any phone edit re-checks whether the create button may be enabled; setting the saved
        // number above happens before this watcher is added.
        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setCreateEnabled();
            }
        });

        // Only installs the click handler; whether the button is enabled is decided separately by
        // setCreateEnabled.
        setCreate();

        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setCreateEnabled();
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text below fires the edit-number watcher, which parses the count
                // back and recomputes the fee.
                currentNo++;
                setSubAddEnable();
                editNumber.setText("" + currentNo);
            }
        });

        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentNo--;
                setSubAddEnable();
                editNumber.setText("" + currentNo);
            }
        });

        getWeilanInfo();
    }

    /**
     * Wires the passenger-count field so that finishing an edit closes the keyboard, and so that
     * every text change updates the count, the fee and the create button.
     */
    private void initNoEdit() {

        editNumber.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                editNumber.clearFocus();
                PhoneUtil.hideKeyboard(this);

                return true;
            }
            return false;
        });

        // Dropping focus when the keyboard hides ends editing, so the field does not stay active
        // after the keyboard is gone.
        editNumber.setOnKeyBoardHideListener((keyCode, event) -> {
            editNumber.clearFocus();
        });

        editNumber.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                // Moves the cursor to the end so the typed digits append to the current count.
                editNumber.setSelection(editNumber.getText().length());
            }
        });

        editNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String nostr = s.toString();
                // A blank field sets the count to 0, which disables the create button through
                // setCreateEnabled.
                if (StringUtils.isBlank(nostr)) {
                    currentNo = 0;
                    showFee();
                } else {
                    // Typed values skip the 1 to 999 bounds of the buttons, but setSubAddEnable
                    // still updates both buttons for the new value.
                    currentNo = Integer.parseInt(nostr);
                    setSubAddEnable();
                }

                showFee();
                setCreateEnabled();
            }
        });
    }

    /**
     * Fee is count times the trip's unit price; for example, 3 passengers at a price of 30 give
     * 90. Because the fee changed, any applied coupon is cleared and must be chosen again.
     */
    private void showFee() {
        budgetBean.budgetFee = currentNo * banciInfo.price;
        price.setText("￥" + budgetBean.budgetFee);
        couponId = null;
        coupon.setText("");
    }

    /**
     * Minus is disabled at 1 or below and plus at 999 or above; for example, a count of 1 greys
     * out only the minus button.
     */
    private void setSubAddEnable() {
        if (currentNo <= 1) {
            sub.setEnabled(false);
        } else {
            sub.setEnabled(true);
        }

        if (currentNo >= 999) {
            add.setEnabled(false);
        } else {
            add.setEnabled(true);
        }
    }

    /**
     * All five conditions must hold: both points set, a non-blank phone number, at least one
     * passenger and the agreement box checked.
     */
    public void setCreateEnabled() {
        if (startLatlng != null && endLatlng != null && StringUtils.isNotBlank(inputPhone.getText().toString())
                && currentNo > 0 && checkBox.isChecked()) {
            toCreate.setEnabled(true);
        } else {
            toCreate.setEnabled(false);
        }
    }

    private void setCreate() {
        toCreate.setOnClickListener(v -> {
            // Both points get sort 0; type 1 marks the start and type 3 marks the end. The list is
            // sent to the server as a JSON string.
            List<MapPositionModel> mapPositionModels = new ArrayList<>();
            MapPositionModel startModel = new MapPositionModel();
            startModel.setAddress(startAddr);
            startModel.setLatitude(startLatlng.latitude);
            startModel.setLongitude(startLatlng.longitude);
            startModel.setSort(0);
            startModel.setType(1);
            mapPositionModels.add(startModel);

            MapPositionModel endModel = new MapPositionModel();
            endModel.setAddress(endAddr);
            endModel.setLatitude(endLatlng.latitude);
            endModel.setLongitude(endLatlng.longitude);
            endModel.setSort(0);
            endModel.setType(3);
            mapPositionModels.add(endModel);

            Long companyId = EmUtil.getCompanyId();
            // Sends the current count, phone, remark and coupon id, which may be null. The request
            // runs on an io thread and its result is handled on the main thread.
            Observable observable = ApiManager.getInstance().createApi(Config.HOST, PincheService.class)
                    .createOrder(banciInfo.timeSlotId, banciInfo.startId, banciInfo.endId, currentNo,
                            inputPhone.getText().toString(), companyId, new Gson().toJson(mapPositionModels),
                            inputRemark.getText().toString(), couponId, "passenger")
                    .map(new HttpResultFunc2<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());

            // Adding the subscription to mRxManager ties it to this activity's manager.
            mRxManager.add(observable.subscribe(new MySubscriber<Long>(this, true, true, new NoErrSubscriberListener<Long>() {
                @Override
                public void onNext(Long value) {
                    // The returned value is the new order id; this screen finishes so that going
                    // back does not return to a form that was already submitted.
                    Intent intent = new Intent(CreateActivity.this, CreateInfoActivity.class);
                    intent.putExtra("orderId", value);
                    startActivity(intent);
                    CreateActivity.this.finish();
                }
            })));
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers change nothing, and data is only read on RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PLACE) {
                // Missing flag defaults to 0, which updates the start point.
                int flag = data.getIntExtra("flag", 0);

                if (flag == 0) {
                    startLatlng = data.getParcelableExtra("latLng");
                    startAddr = data.getStringExtra("address");

                    startPlace.setText(startAddr);
                } else {
                    endLatlng = data.getParcelableExtra("latLng");
                    endAddr = data.getStringExtra("address");

                    endPlace.setText(endAddr);
                }
            } else if (requestCode == SELECT_COUPON) {
                // When the extra is missing, the id becomes -1 rather than staying null.
                couponId = data.getLongExtra("coupon_id", -1);

                String couponText = data.getStringExtra("coupon_text");
                String couponDetail = data.getStringExtra("coupon_detail");

                double disCount = 0;
                double minius = 0;
                // A detail containing the discount character is read as tenths of the price, so
                // "8" plus that character gives 0.8. Otherwise the yuan character is stripped and
                // the number is subtracted as a fixed amount.
                if (couponDetail.contains("折")) {
                    couponDetail = couponDetail.replace("折", "");
                    disCount = Double.parseDouble(couponDetail) / 10;
                } else {
                    couponDetail = couponDetail.replace("元", "");
                    minius = Double.parseDouble(couponDetail);
                }

                coupon.setText(couponText);
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                // Only the displayed price changes; budgetFee keeps the undiscounted amount, and
                // the server receives just couponId. For example, a fee of 90 with a 0.8 factor
                // shows 72.0, and with 5 off shows 85.0. A subtraction never goes below 0.
                if (disCount != 0) {
                    double priceDis = budgetBean.budgetFee * disCount;
                    price.setText(decimalFormat.format(priceDis));
                } else {
                    double priceDis = budgetBean.budgetFee - minius;
                    if (priceDis < 0) priceDis = 0;
                    price.setText(decimalFormat.format(priceDis));
                }
            }

            // Re-checks the button after either result, since a place result may set a point to
            // whatever the picker returned.
            setCreateEnabled();
        }
    }

    /**
     * Loads the start and end stations' coordinate lists that gate the place pickers. The response
     * passes through HttpResultFunc as a filter, so only responses it accepts reach onNext.
     */
    private void getWeilanInfo() {
        Observable observable = ApiManager.getInstance().createApi(Config.HOST, PincheService.class)
                .getWeilanInfo(banciInfo.startId, banciInfo.endId)
                .filter(new HttpResultFunc<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        mRxManager.add(observable.subscribe(new MySubscriber<WeilanResult>(this, false, false, new NoErrSubscriberListener<WeilanResult>() {
            @Override
            public void onNext(WeilanResult value) {
                startCoordinateVoList = value.startCoordinateVoList;
                endCoordinateVoList = value.endCoordinateVoList;
            }
        })));
    }

    @Override
    public boolean isEnableSwipe() {
        // Returns false, turning swipe off for this screen as reported to RxBaseActivity.
        return false;
    }
}

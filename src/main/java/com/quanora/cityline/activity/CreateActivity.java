/*
 * Lets a passenger book seats on one scheduled intercity run that arrives in the intent as a
 * BanciInfo, then pay for the resulting order. The passenger picks the boarding and drop-off
 * points in WeilanActivity and may pick a coupon through the SelectCouponActivity route; both come
 * back through onActivityResult. The shared budgetBean fare is recomputed by showFee whenever the
 * seat count changes, and onActivityResult recomputes it when a coupon is chosen. setCreateEnabled
 * gates the submit button on the collected state. Submitting posts the order, hands the returned
 * order id and fare to the inherited pay dialog, and then reacts through paySuc or payFailed.
 */
package com.quanora.cityline.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.amap.api.maps.model.LatLng;
import com.evterel.common.activity.HomeActivity;
import com.evterel.common.activity.PayBaseActivity;
import com.evterel.component.Config;
import com.evterel.component.activity.WebActivity;
import com.evterel.component.app.ActManager;
import com.evterel.component.app.XApp;
import com.evterel.component.network.ApiManager;
import com.evterel.component.network.HttpResultFunc2;
import com.evterel.component.network.MySubscriber;
import com.evterel.component.network.NoErrSubscriberListener;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.widget.CusToolbar;
import com.google.gson.Gson;
import com.quanora.cityline.CitylineService;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.BanciInfo;
import com.quanora.cityline.entity.BudgetBean;
import com.quanora.cityline.entity.CitylineOrder;
import com.quanora.cityline.entity.MapPositionModel;
import com.quanora.cityline.mvp.CitylineActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CreateActivity extends PayBaseActivity {

    TextView startCity;
    TextView endCity;
    TextView startPlace;
    TextView endPlace;
    TextView inputPhone;
    ImageView sub;
    ImageView add;
    TextView editNumber;
    TextView coupon;
    EditText inputRemark;
    CheckBox checkBox;
    TextView agreeText;
    TextView toAgree;
    TextView toCancelText;
    TextView toPasText;
    Button toCreate;
    TextView price;

    /**
     * Both stay null until a point comes back from the place picker; setCreateEnabled requires
     * both, and the submit handler reads their coordinates directly.
     */
    LatLng startLatlng;
    LatLng endLatlng;

    String startAddr;  //起始地址
    String endAddr;  //终止地址

    /**
     * Must be present in the launching intent, because initViews reads its stations and fare right
     * away.
     */
    BanciInfo banciInfo;

    /**
     * Passenger count sent with the order and used as the fare multiplier; the add and sub buttons
     * keep it within 1 to 999.
     */
    private int currentNo = 1;

    @Override
    public boolean isEnableSwipe() {
        return false;
    }

    @Override
    public void initToolBar() {
        super.initToolBar();
        CusToolbar cusToolbar = findViewById(R.id.cus_toolbar);
        cusToolbar.setLeftBack(v -> finish());
        cusToolbar.setTitle("订单信息");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cityline_create;
    }

    /**
     * Fare currently shown; it is passed to the coupon selector as the base amount and to the pay
     * dialog as the amount due.
     */
    BudgetBean budgetBean;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        banciInfo = (BanciInfo) getIntent().getSerializableExtra("banciInfo");

        startCity = findViewById(R.id.start_city);
        endCity = findViewById(R.id.end_city);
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

        startCity.setText(banciInfo.startStation);
        endCity.setText(banciInfo.endStation);

        budgetBean = new BudgetBean();

        // Sets the starting price for one seat and clears any coupon, e.g. a ticket of 30 shows
        // 30.
        showFee();

        // The flag tells the picker which end is being chosen, 0 for boarding and 1 for drop-off;
        // the picker sends it back so onActivityResult knows which field to fill.
        startPlace.setOnClickListener(v -> {
            Intent intent1 = new Intent(CreateActivity.this, WeilanActivity.class);
            intent1.putExtra("flag", 0);
            intent1.putExtra("startId", banciInfo.startId);
            intent1.putExtra("endId", banciInfo.endId);
            intent1.putExtra("banciId", banciInfo.id);
            startActivityForResult(intent1, SELECT_PLACE);
        });

        endPlace.setOnClickListener(v -> {
            Intent intent1 = new Intent(CreateActivity.this, WeilanActivity.class);
            intent1.putExtra("flag", 1);
            intent1.putExtra("startId", banciInfo.startId);
            intent1.putExtra("endId", banciInfo.endId);
            intent1.putExtra("banciId", banciInfo.id);
            startActivityForResult(intent1, SELECT_PLACE);
        });

        // Prefills the contact phone from saved preferences, or leaves it empty if none is stored.
        inputPhone.setText(XApp.getMyPreferences().getString("passenger_phone", ""));

        coupon.setOnClickListener(v -> {
            // Sends the fare for the current seat count, so the selector can judge coupons against
            // what the passenger would actually pay.
            if (budgetBean != null) {
                ARouter.getInstance().build("/personal/SelectCouponActivity")
                        .withString("serviceType", "cityline")
                        .withDouble("money", budgetBean.budgetFee)
                        .navigation(CreateActivity.this, SELECT_COUPON);
            }
        });

        agreeText.setOnClickListener(v -> {
            // Tapping the label flips the checkbox, which fires the checkbox listener and so
            // re-evaluates the submit button.
            checkBox.setChecked(!checkBox.isChecked());
        });

        toAgree.setOnClickListener(v -> {
            Intent intent = new Intent(CreateActivity.this, WebActivity.class);
            intent.putExtra("title", "用户服务协议");
            intent.putExtra("url", Config.H5_HOST + "#/protocol?articleName=passengerCreateSpecialOrderService&appKey=" + Config.APP_KEY);
            startActivity(intent);
        });

        toCancelText.setOnClickListener(v -> {
            Intent intent = new Intent(CreateActivity.this, WebActivity.class);
            intent.putExtra("title", "退票须知");
            intent.putExtra("url", Config.H5_HOST + "#/protocol?articleName=passengerRefund&appKey=" + Config.APP_KEY);
            startActivity(intent);
        });

        toPasText.setOnClickListener(v -> {
            Intent intent = new Intent(CreateActivity.this, WebActivity.class);
            intent.putExtra("title", "乘客须知");
            intent.putExtra("url", Config.H5_HOST + "#/protocol?articleName=passengerCreateSpecialOrderNotes&appKey=" + Config.APP_KEY);
            startActivity(intent);
        });

        inputPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-checked on every edit so that clearing the phone disables submitting.
                setCreateEnabled();
            }
        });

        // Only installs the click handler; whether the button can be pressed is decided separately
        // by setCreateEnabled.
        setCreate();

        checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
            setCreateEnabled();
        });

        add.setOnClickListener(v -> {
            // Each change in seat count goes through showFee, which recomputes the fare and
            // discards any chosen coupon.
            ++currentNo;
            setSubAddEnable();
            editNumber.setText("" + currentNo);
            showFee();
        });

        sub.setOnClickListener(v -> {
            --currentNo;
            setSubAddEnable();
            editNumber.setText("" + currentNo);
            showFee();
        });
    }

    /**
     * Fare is the ticket price times the seat count, e.g. 30 × 3 = 90. The coupon id and label are
     * cleared because a coupon was applied against the old total.
     */
    private void showFee() {
        budgetBean.budgetFee = banciInfo.ticket * currentNo;
        price.setText("￥" + budgetBean.budgetFee);
        couponId = null;
        coupon.setText("");
    }

    /**
     * Disables sub at 1 or below and add at 999 or above, so clicks keep the count in that range
     * once this has run.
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

    public void setCreateEnabled() {
        // All five conditions must hold together: both points chosen, a non-blank phone, at least
        // one seat and the agreement box checked.
        if (startLatlng != null && endLatlng != null && StringUtils.isNotBlank(inputPhone.getText().toString()) && currentNo > 0 && checkBox.isChecked()) {
            toCreate.setEnabled(true);
        } else {
            toCreate.setEnabled(false);
        }
    }

    private void setCreate() {
        toCreate.setOnClickListener(v -> {
            List<MapPositionModel> models = new ArrayList<>();

            // The boarding point is sent with type 1 and the drop-off point with type 3, both with
            // sort 0, as a JSON array built by Gson.
            MapPositionModel mapPositionModel = new MapPositionModel();
            mapPositionModel.setAddress(this.startAddr);
            mapPositionModel.setLatitude(startLatlng.latitude);
            mapPositionModel.setLongitude(startLatlng.longitude);
            mapPositionModel.setSort(0);
            mapPositionModel.setType(1);

            models.add(mapPositionModel);

            MapPositionModel mapPositionModelEnd = new MapPositionModel();
            mapPositionModelEnd.setAddress(this.endAddr);
            mapPositionModelEnd.setLatitude(endLatlng.latitude);
            mapPositionModelEnd.setLongitude(endLatlng.longitude);
            mapPositionModelEnd.setSort(0);
            mapPositionModelEnd.setType(3);

            models.add(mapPositionModelEnd);

            // Passenger name comes from preferences and falls back to an empty string.
            String name = XApp.getMyPreferences().getString("passenger_name", "");
            Long companyId = EmUtil.getCompanyId();

            // The request runs on the io scheduler and delivers on the main thread;
            // HttpResultFunc2 unwraps the response to the new order id.
            Observable<Long> createOb = ApiManager.getInstance().createApi(Config.HOST, CitylineService.class)
                    .createOrder(banciInfo.time, "passenger",
                            companyId,
                            EmUtil.getCompanyInfo().companyName,
                            couponId,
                            banciInfo.endId,
                            new Gson().toJson(models),
                            inputRemark.getText().toString(),
                            EmUtil.getPasId(),
                            name, inputPhone.getText().toString(),
                            banciInfo.id,
                            banciInfo.startId,
                            currentNo
                    )
                    .map(new HttpResultFunc2<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());

            // The subscription is registered with mRxManager. On success the pay dialog receives
            // the fare as it stands, including any coupon applied in onActivityResult.
            mRxManager.add(createOb.subscribe(new MySubscriber<>(CreateActivity.this, true, true, new NoErrSubscriberListener<Long>() {
                @Override
                public void onNext(Long orderId) {
                    showPayDialog(orderId, budgetBean.budgetFee);
                }
            })));
        });
    }

    @Override
    protected void paySuc(long orderId) {
        ActManager.getInstance().finishTopFromTargetActivity(this, HomeActivity.class);
        CitylineOrder citylineOrder = new CitylineOrder();
        citylineOrder.orderId = orderId;
        Intent intent = new Intent(this, CitylineActivity.class);
        intent.putExtra("citylineOrder", new Gson().toJson(citylineOrder));
        startActivity(intent);
        finish();
    }

    @Override
    protected void payFailed(long orderId) {
        // A failed payment makes the same ActManager call and closes this screen without opening
        // the order screen.
        ActManager.getInstance().finishTopFromTargetActivity(this, HomeActivity.class);
        finish();
    }

    private void queryOrderInfo(long orderId) {
    }

    /**
     * Request codes that let onActivityResult tell place-picker results apart from coupon-selector
     * results.
     */
    public static final int SELECT_PLACE = 17;
    public static final int SELECT_COUPON = 18;
    /**
     * Null means no coupon is applied. It becomes -1 if the selector returns no id, and showFee
     * resets it to null.
     */
    private Long couponId = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled pick leaves the earlier choice
        // in place.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PLACE) {
                // A missing flag counts as 0 and is treated as the boarding point.
                if (data.getIntExtra("flag", 0) == 0) {
                    startLatlng = data.getParcelableExtra("latLng");
                    startAddr = data.getStringExtra("address");
                    startPlace.setText(startAddr);
                } else {
                    endLatlng = data.getParcelableExtra("latLng");
                    endAddr = data.getStringExtra("address");
                    endPlace.setText(endAddr);
                }
            } else if (requestCode == SELECT_COUPON) {
                couponId = data.getLongExtra("coupon_id", -1);
                String couponText = data.getStringExtra("coupon_text");
                String couponDetail = data.getStringExtra("coupon_detail");
                double couponMoney = 0;
                double zheMoney = 0;
                // The coupon detail is either a discount rate or a fixed amount. For example, "8折"
                // becomes 8 / 10 = 0.8, while "10元" becomes 10.
                if (couponDetail.contains("折")) {
                    String percent = couponDetail.replace("折", "");
                    zheMoney = Double.parseDouble(percent) / 10;
                } else {
                    String money = couponDetail.replace("元", "");
                    couponMoney = Double.parseDouble(money);
                }

                coupon.setText(couponText);
                // Formats with one decimal place, e.g. 48 becomes "48.0".
                DecimalFormat decimalFormat = new DecimalFormat("#.0");
                // Starts from the undiscounted fare, so a coupon chosen again replaces the earlier
                // one instead of adding to it.
                budgetBean.budgetFee = banciInfo.ticket * currentNo;

                // For a rate, a fare of 60 with 0.8 gives 48.
                if (zheMoney != 0) {
                    // Applies to the undiscounted fare. showFee resets that fare whenever the
                    // passenger count changes.
                    budgetBean.budgetFee = budgetBean.budgetFee * zheMoney;
                    price.setText(decimalFormat.format(budgetBean.budgetFee));
                } else {
                    // For a fixed amount, the fare is reduced and floored at zero, e.g. a fare of
                    // 5 with a coupon of 10 gives 0.
                    budgetBean.budgetFee = budgetBean.budgetFee - couponMoney;
                    if (budgetBean.budgetFee < 0) {
                        budgetBean.budgetFee = 0;
                    }
                    price.setText(decimalFormat.format(budgetBean.budgetFee));
                }
            }
            // Runs after either kind of result, so choosing the second point can enable
            // submitting.
            setCreateEnabled();
        }
    }
}

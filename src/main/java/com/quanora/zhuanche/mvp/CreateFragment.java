/*
 * Lets a passenger pick one business's vehicle model, see its price estimate and place an order.
 * setZcBusiness fills a ViewPager with the models. Swiping or tapping a picture sets vehicleModel,
 * and queryPrice asks the bridge for an estimate, which comes back through setBudgetBean. The host
 * also delivers a contact through setUserPhone and a coupon through setCoupon. The bridge and a
 * business must both be set before the view is created, because onCreateView applies zcBusiness
 * and queryPrice calls the bridge without a null check.
 */
package com.quanora.zhuanche.mvp;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.projcet.hf.securitycenter.dialog.MainDialog;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.base.RxBaseActivity;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.PermissionUtil;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.ToastUtil;
import com.evterel.component.widget.MultiStateView;
import com.evterel.component.widget.TimePickerDialog;
import com.evterel.component.widget.TypeViewPager;
import com.evterel.component.widget.transformer.ScaleInTransformer;
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.adapter.ZCAdapter;
import com.quanora.zhuanche.entity.BudgetBean;
import com.quanora.zhuanche.entity.VehicleModel;
import com.quanora.zhuanche.entity.ZcBusiness;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CreateFragment extends Fragment {
    public static final String TO_COUPON = "com.evterel.zhuanche.TO_COUPON";

    /**
     * Built once, on the first setZcBusiness that finds views, then reused for later businesses.
     */
    ZCAdapter zcAdapter;

    TypeViewPager vpCar;

    MultiStateView state_view;
    MultiStateView price_state;

    Button order_ensure;
    TextView total_money;
    TextView hint_text;
    TextView car_type;
    TextView order_time;
    TextView change_passenger;
    TextView coupon_txt;
    ImageButton locRefresh;

    /**
     * Contact picked for the order. While it is null, the passenger name and phone come from
     * stored preferences.
     */
    PhoneUtil.UserPhone userPhone;

    /**
     * Business whose models are shown. It is kept even before views exist, so onCreateView can
     * apply it.
     */
    public ZcBusiness zcBusiness;

    View time_line;

    ActFragmentBridge bridge;

    /**
     * Picked booking time in milliseconds. 0 means none was picked, and the order uses the current
     * time.
     */
    long startTime;

    VehicleModel vehicleModel;

    /**
     * Estimate for vehicleModel. It is null while a query is pending, which blocks ordering and
     * coupon selection.
     */
    BudgetBean budgetBean;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragemnt_zhuanche_create, container, false);

        locRefresh = view.findViewById(R.id.loc_refresh);
        order_ensure = view.findViewById(R.id.order_ensure);
        coupon_txt = view.findViewById(R.id.coupon_txt);
        total_money = view.findViewById(R.id.total_money);
        price_state = view.findViewById(R.id.price_state);
        state_view = view.findViewById(R.id.state_view);
        state_view.setVisibility(View.VISIBLE);
        vpCar = view.findViewById(R.id.vpCar);
        price_state = view.findViewById(R.id.price_state);
        hint_text = view.findViewById(R.id.hint_text);
        car_type = view.findViewById(R.id.car_type);
        change_passenger = view.findViewById(R.id.change_passenger);
        order_time = view.findViewById(R.id.order_time);
        time_line = view.findViewById(R.id.time_line);


        locRefresh.setOnClickListener(v -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });

        // The time is converted before the checks, and integer division truncates, e.g. 90,999 ms
        // gives 90 s. The order is sent only if an estimate and then a model are present.
        order_ensure.setOnClickListener(v -> {
            if (bridge != null) {

                // order time in seconds; the stored start time stays in milliseconds
                long orderTime = (startTime == 0 ? System.currentTimeMillis() : startTime) / 1000;

                if (budgetBean == null) {
                    ToastUtil.showMessage(getActivity(), "价格预估失败，无法进行下一步");
                    return;
                }

                if (vehicleModel == null) {
                    ToastUtil.showMessage(getActivity(), "车型为空，无法下单");
                    return;
                }

                // A picked contact overrides the stored passenger_name and passenger_phone, which
                // both default to empty text.
                String passengerName = userPhone == null ? XApp.getMyPreferences().getString("passenger_name", "") :
                        userPhone.name;
                String passengerPhone = userPhone == null ? XApp.getMyPreferences().getString("passenger_phone", "") :
                        userPhone.phoneNo;

                // The fee sent is the raw estimate, not the coupon-adjusted total that setCoupon
                // displays.
                bridge.createOrder(orderTime, budgetBean.budgetFee,
                        vehicleModel.businessId, vehicleModel.companyId,
                        vehicleModel.modelId, passengerName, passengerPhone);
            }
        });

        // startTime changes only when the picker is confirmed. Cancelling keeps any earlier
        // choice.
        order_time.setOnClickListener(v -> {
            TimePickerDialog.Builder builder = new TimePickerDialog.Builder(getActivity());
            builder.setTitle("请选择时间");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String day = builder.getDayStr();
                            String hour = builder.getHourStr();
                            String min = builder.getMinStr();
                            // The label and startTime both come from the same day, hour and minute
                            // strings, so they stay in step.
                            order_time.setText(TimePickerDialog.showTime(day, hour, min));
                            startTime = TimePickerDialog.getTime(day, hour, min);
                            dialog.dismiss();
                        }
                    });
            builder.create().show();

        });

        // This only asks for the contacts permission. setUserPhone is what stores a contact.
        change_passenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermisson();
            }
        });

        // Opens only when an estimate exists, passing it as the amount. ARouter starts the coupon
        // screen for a result on the activity with request code 1011, so the result reaches the
        // activity rather than this fragment.
        coupon_txt.setOnClickListener(v -> {
            if (budgetBean != null) {
                ARouter.getInstance().build("/personal/SelectCouponActivity")
                        .withString("serviceType", "special")
                        .withDouble("money", budgetBean.budgetFee)
                        .navigation(getActivity(), 1011);
            }
        });


        // Opens the security-center dialog with the passenger id, the stored token and key, phone,
        // name and last known location.
        view.findViewById(R.id.sec_center).setOnClickListener(v -> {
            String aesPassword = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
            String token = XApp.getMyPreferences().getString("sp_token", "");
            new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesPassword, token, 0, null,
                    XApp.getMyPreferences().getString("passenger_phone", ""), EmUtil.getLastLoc().address,
                    EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID,
                    XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST)
                    .show();
        });

        // Applies a business that was set before the view existed; setZcBusiness returned early
        // then because locRefresh was still null.
        setZcBusiness(zcBusiness);

        return view;
    }

    /**
     * The fragment must be hosted by an RxBaseActivity. The permission is requested with code
     * 1013, and a grant opens the contact picker with the same code.
     */
    public void requestPermisson() {
        ((RxBaseActivity) getActivity()).requestPermission(new PermissionUtil.PermissionCallBack() {
            @Override
            public void onGranted(int requestCode) {
                PhoneUtil.getContacts(getActivity(), requestCode);
            }

            @Override
            public void onDenied(int requestCode) {
                ToastUtil.showMessage(getActivity(), "未能获得权限");
            }

            @Override
            public void showRationale(String[] shouldShowPermissions, int requestCode) {
                // When a rationale is due, the permission is simply requested again.
                ActivityCompat.requestPermissions(getActivity(), shouldShowPermissions, requestCode);
            }
        }, 1013, Manifest.permission.READ_CONTACTS);
    }

    /**
     * An empty or missing model list only shows a toast. A null locRefresh means the views are not
     * created yet, and onCreateView applies the stored business later.
     */
    public void setZcBusiness(ZcBusiness zcBusiness) {
        this.zcBusiness = zcBusiness;
        if (zcBusiness.businessVehicleModelVos == null || zcBusiness.businessVehicleModelVos.size() == 0) {
            ToastUtil.showMessage(getActivity(), "车型为空，无法继续");
            return;
        }
        if (locRefresh == null) {
            return;
        }

        // Up to three pages on each side of the current one stay built.
        vpCar.setPageMargin(0);
        vpCar.setOffscreenPageLimit(3);

        if (zcAdapter == null) {
            zcAdapter = new ZCAdapter(this);
            // Tapping a picture selects that model and requests its price, the same as swiping to
            // it.
            zcAdapter.setImgSelectInterface(vehicleModel -> {
                this.vehicleModel = vehicleModel;
                queryPrice();
            });
            vpCar.setAdapter(zcAdapter);
        }

        // A copy is handed over because setmList clears the previous list on its next call, which
        // would otherwise empty zcBusiness's own models.
        List<VehicleModel> list = new ArrayList<>();
        list.addAll(this.zcBusiness.businessVehicleModelVos);

        zcAdapter.setmList(list);
        ScaleInTransformer scaleInTransformer = new ScaleInTransformer();
        vpCar.setPageTransformer(true, scaleInTransformer);
        vpCar.addOnPageChangeListener(pageChangeListener);

        // Setting the item the pager already shows does not fire onPageSelected, so the first
        // model is selected and priced explicitly below.
        vpCar.setCurrentItem(0, false);

        this.vehicleModel = this.zcBusiness.businessVehicleModelVos.get(0);
        queryPrice();

        if (order_time != null) {
            // The booking time row and its divider appear only when getIsBook() is 1.
            if (this.zcBusiness.getIsBook() == 1) {
                order_time.setVisibility(View.VISIBLE);
                time_line.setVisibility(View.VISIBLE);
            } else {
                order_time.setVisibility(View.GONE);
                time_line.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The page index goes straight into zcBusiness's model list, which has the same order as the
     * adapter's copy.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            CreateFragment.this.vehicleModel = zcBusiness.businessVehicleModelVos.get(index);
            queryPrice();
        }

        @Override
        public void onPageScrollStateChanged(int paramInt) {
        }
    };

    /**
     * Shows the model's name and remark, and sets price_state to STATE_LOADING until
     * setBudgetBean sets STATE_CONTENT. The estimate comes back through setBudgetBean; until then the previous model's is
     * dropped. Needs the bridge, the views and vehicleModel to be set.
     */
    public void queryPrice() {
        // Clearing first means a confirm tap during the query shows the estimate-failed toast
        // instead of sending the old model's price.
        budgetBean = null;
        car_type.setText(vehicleModel.modelName);
        hint_text.setText(vehicleModel.vehicleRemark);
        price_state.setStatus(MultiStateView.STATE_LOADING);
        bridge.queryPrice(vehicleModel.businessId, vehicleModel.companyId, vehicleModel.modelId);
    }

    /**
     * The contact is stored even before views exist. The label updates only once they do, and a
     * null contact leaves it unchanged.
     */
    public void setUserPhone(PhoneUtil.UserPhone userPhone) {
        this.userPhone = userPhone;
        if (change_passenger == null) {
            return;
        }
        if (userPhone != null) {
            change_passenger.setText(userPhone.name);
        }
    }

    /**
     * Expects a non-null estimate. It is stored at once, and once views exist the fee is shown as
     * plain text, e.g. 30.0 shows as "30.0".
     */
    public void setBudgetBean(BudgetBean budgetBean) {
        this.budgetBean = budgetBean;
        if (locRefresh == null) {
            return;
        }
        price_state.setStatus(MultiStateView.STATE_CONTENT);
        total_money.setText(budgetBean.budgetFee + "");
    }

    /**
     * Does nothing without views or an estimate. A non-zero discount scales the fee, e.g. 0.8 × 50
     * gives "40.0". Otherwise couponFee is subtracted and floored at zero, e.g. 50 − 12 gives
     * "38.0". The next setBudgetBean replaces this total.
     */
    public void setCoupon(double discount, double couponFee, String couponName) {
        if (coupon_txt == null) {
            return;
        }
        if (budgetBean == null) {
            return;
        }
        coupon_txt.setText(couponName);
        DecimalFormat df = new DecimalFormat("#.0");
        if (discount != 0) {
            total_money.setText(df.format(discount * budgetBean.budgetFee));
        } else {
            double fee = budgetBean.budgetFee - couponFee;
            fee = fee < 0 ? 0 : fee;
            total_money.setText(df.format(fee));
        }
    }
}

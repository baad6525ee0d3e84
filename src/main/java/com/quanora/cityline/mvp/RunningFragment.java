/*
 * Shows a passenger's city-line order while it is under way: stations, fare, driver and vehicle, a
 * status hint, departure and pickup times, and action buttons whose visibility depends on the
 * order status. The order comes from the arguments bundle or from setCitylineOrder. onCreateView
 * binds the views and then calls setCitylineOrder to fill them, and later calls repaint the same
 * views. Cancel and refresh taps go to an ActFragmentBridge set by the host and do nothing if none
 * is set. The police and share buttons copy the order into a SecOrderInfo, build a MainDialog from
 * stored preferences, the last location and Config values, then open CallPoliceActivity or show a
 * LineShareDialog.
 */
package com.quanora.cityline.mvp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.projcet.hf.securitycenter.activity.CallPoliceActivity;
import cn.projcet.hf.securitycenter.dialog.LineShareDialog;
import cn.projcet.hf.securitycenter.dialog.MainDialog;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.quanora.cityline.R;
import com.quanora.cityline.entity.CitylineOrder;

public class RunningFragment extends Fragment {

    /**
     * View references start as null and are filled only in onCreateView; setCitylineOrder uses
     * driveName being null as the sign that the views are not ready.
     */
    TextView driveName;
    TextView driverStar;
    TextView carNumber;
    TextView carType;
    ImageView driverPhoto;
    LinearLayout callPolice;
    LinearLayout callService;
    LinearLayout callPhone;
    ImageView refresh_btn;
    LinearLayout cancelOrder;
    TextView hintText;
    TextView startStation, endStation, totalMoney;
    TextView orderStatus, statusTime;//几点出发，几点开始接人

    /**
     * The order being shown; click handlers read this field when tapped, so they act on the most
     * recently set order.
     */
    CitylineOrder citylineOrder;

    /**
     * Host callback for cancel and location refresh; it may stay null, and the handlers check for
     * that before calling it.
     */
    ActFragmentBridge bridge;

    /**
     * Set after the first driver photo request, so the photo is loaded at most once per fragment
     * instance, even if a later order has a different photo path.
     */
    boolean loadedImg = false;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Reads the order straight from the bundle under the key "citylineOrder"; a null bundle leaves
     * any order already set unchanged.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        if (args == null) {
            return;
        }
        citylineOrder = (CitylineOrder) args.getSerializable("citylineOrder");
    }

    /**
     * Can be called before or after the view exists: the order is always stored first, and the
     * views are filled only once onCreateView has bound them.
     */
    public void setCitylineOrder(CitylineOrder citylineOrder) {
        this.citylineOrder = citylineOrder;
        if (null == driveName) {
            return;
        }
        // A null order is stored, but the screen keeps whatever it showed before and no click
        // listeners are attached in this call.
        if (null == citylineOrder) return;

        startStation.setText(citylineOrder.startStationName);
        endStation.setText(citylineOrder.endStationName);
        driveName.setText(citylineOrder.driverNickName);
        // A star value of exactly 0.0 is shown as 5.0, so a driver with rating 0.0 displays "5.0",
        // while 4.5 displays "4.5".
        driverStar.setText("" + (citylineOrder.driverStar == 0.0 ? 5.0 : citylineOrder.driverStar));
        carNumber.setText(citylineOrder.vehicleNo);
        // A null vehicleColor gives empty text; otherwise the text is colour, a space, then brand
        // and model joined with no separator, e.g. "White " + "Brand" + "X1" gives "White
        // BrandX1".
        carType.setText(citylineOrder.vehicleColor == null
                || citylineOrder.vehicleColor + " " + citylineOrder.brand == null
                || citylineOrder.brand + citylineOrder.model == null ? ""
                : citylineOrder.vehicleColor + " " + citylineOrder.brand + citylineOrder.model);
        totalMoney.setText(String.valueOf(citylineOrder.money));
        // The pay, new and take statuses show the same departure and pickup times and the same
        // buttons (police hidden, cancel shown); they differ only in the hint text.
        if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_PAY) {//(待支付)
            hintText.setText("请完成支付");
            orderStatus.setText(
                    TimeUtil.getTime("yyyy年MM月dd日 HH:mm", citylineOrder.startDriveTime * 1000L)
                            + "出发");
            // startDriveTime is in seconds and acceptBefore in minutes; with a 14:00 departure and
            // acceptBefore 30, pickup shows 13:30, because 30 × 60 × 1000 ms is subtracted from
            // the departure time in milliseconds.
            statusTime.setText(
                    TimeUtil.getTime("HH:mm", citylineOrder.startDriveTime * 1000L - citylineOrder.acceptBefore * 60 * 1000)
                            + "开始接人");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_NEW) {
            hintText.setText("如果开车人和注册司机不一致，可拒绝乘车");
            orderStatus.setText(
                    TimeUtil.getTime("yyyy年MM月dd日 HH:mm", citylineOrder.startDriveTime * 1000L)
                            + "出发");
            statusTime.setText(
                    TimeUtil.getTime("HH:mm", citylineOrder.startDriveTime * 1000L - citylineOrder.acceptBefore * 60 * 1000)
                            + "开始接人");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_TAKE) {  //待上车
            hintText.setText("司机即将到达，请您路边等候");
            orderStatus.setText(
                    TimeUtil.getTime("yyyy年MM月dd日 HH:mm", citylineOrder.startDriveTime * 1000L)
                            + "出发");
            statusTime.setText(
                    TimeUtil.getTime("HH:mm", citylineOrder.startDriveTime * 1000L - citylineOrder.acceptBefore * 60 * 1000)
                            + "开始接人");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_RUN) {  //行程中
            hintText.setText("请全程系好安全带");
            orderStatus.setText("");
            statusTime.setText("");
            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.GONE);
        } else if (citylineOrder.status == CitylineOrder.CITY_LINE_STATUS_SKIP) {
            hintText.setText("请全程系好安全带");
            orderStatus.setText("");
            statusTime.setText("");
            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.GONE);
        } else {
            hintText.setText("行程已结束");
            orderStatus.setText("");
            statusTime.setText("");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
        }

        // Photo loading needs a non-blank path and no earlier load; the placeholder shows until
        // Glide finishes, and the circle transform crops the image round.
        if (StringUtils.isNotBlank(citylineOrder.driverPhoto) && !loadedImg) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_cityline_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The stored photo path is appended to a fixed base URL, so driverPhoto must be a
            // relative path.
            Glide.with(getActivity())
                    .load("https://assets.app.example/" + citylineOrder.driverPhoto)
                    .apply(options)
                    .into(driverPhoto);
            loadedImg = true;
        }

        // Listeners are attached again on every call that reaches this point; each new listener
        // replaces the previous one on the same view.
        callPhone.setOnClickListener((view) -> {
            PhoneUtil.call(getActivity(), citylineOrder.driverPhone);
        });
        callPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preference lookups fall back to defaults, so a missing token is passed on as an
                // empty string.
                String password = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getMyPreferences().getString("sp_token", "");
                SecOrderInfo secOrderInfo = new SecOrderInfo();

                secOrderInfo.orderId = citylineOrder.orderId;
                secOrderInfo.driverId = citylineOrder.driverId;
                secOrderInfo.driverName = citylineOrder.driverNickName;
                secOrderInfo.star = citylineOrder.driverStar;
                secOrderInfo.brand = citylineOrder.brand;
                secOrderInfo.model = citylineOrder.model;
                secOrderInfo.vehicleColor = citylineOrder.vehicleColor;
                secOrderInfo.vehicleNo = citylineOrder.vehicleNo;
                secOrderInfo.portraitPath = citylineOrder.driverPhoto;
                secOrderInfo.photo = citylineOrder.carPhoto;
                secOrderInfo.driverPhone = citylineOrder.driverPhone;
                secOrderInfo.appointTime = citylineOrder.startDriveTime;
                secOrderInfo.appointAddress = citylineOrder.getStartAddr();
                secOrderInfo.endAddress = citylineOrder.getEndAddr();
                secOrderInfo.orderNo = citylineOrder.orderNo;
                secOrderInfo.serviceType = citylineOrder.serviceType;
                secOrderInfo.status = citylineOrder.status;

                // orderId is narrowed to int for this argument while secOrderInfo keeps the full
                // value; location fields come from EmUtil.getLastLoc(), which is called three
                // times.
                MainDialog mainDialog = new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY,
                        password, token, (int) citylineOrder.orderId,
                        secOrderInfo,
                        XApp.getMyPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID,
                        Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
                // The intent carries no extras, so CallPoliceActivity gets no order data from it.
                Intent intent = new Intent(getActivity(), CallPoliceActivity.class);
                startActivity(intent);
            }
        });
        callPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same preference keys and defaults as the other handlers that build a MainDialog.
                String password = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getMyPreferences().getString("sp_token", "");
                SecOrderInfo secOrderInfo = new SecOrderInfo();

                secOrderInfo.driverId = citylineOrder.driverId;
                secOrderInfo.driverName = citylineOrder.driverNickName;
                secOrderInfo.star = citylineOrder.driverStar;
                secOrderInfo.brand = citylineOrder.brand;
                secOrderInfo.model = citylineOrder.model;
                secOrderInfo.vehicleColor = citylineOrder.vehicleColor;
                secOrderInfo.vehicleNo = citylineOrder.vehicleNo;
                secOrderInfo.portraitPath = citylineOrder.driverPhoto;
                secOrderInfo.photo = citylineOrder.carPhoto;
                secOrderInfo.driverPhone = citylineOrder.driverPhone;
                secOrderInfo.appointTime = citylineOrder.startDriveTime;
                secOrderInfo.appointAddress = citylineOrder.getStartAddr();
                secOrderInfo.endAddress = citylineOrder.getEndAddr();
                secOrderInfo.orderNo = citylineOrder.orderNo;
                secOrderInfo.serviceType = citylineOrder.serviceType;
                secOrderInfo.status = citylineOrder.status;
                secOrderInfo.orderId = citylineOrder.orderId;

                // The dialog receives the passenger phone and name from preferences, the last
                // known address and coordinates, and the Config keys and hosts.
                MainDialog mainDialog = new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY,
                        password, token, (int) citylineOrder.orderId,
                        secOrderInfo,
                        XApp.getMyPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID,
                        Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
                // Starts CallPoliceActivity with a bare intent after the dialog object is built.
                Intent intent = new Intent(getActivity(), CallPoliceActivity.class);
                startActivity(intent);
            }
        });
        // Dials the company phone number stored on the order at the time of the tap.
        callService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.call(getActivity(), citylineOrder.companyPhone);
            }
        });
        // Cancelling is left to the host through the bridge; without a bridge the tap does
        // nothing.
        cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bridge != null) {
                    bridge.cancelOrder();
                }
            }
        });
        // Refreshing the location is also delegated to the bridge and is skipped if none is set.
        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bridge != null) {
                    bridge.locRefresh();
                }
            }
        });


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_cityline_running, container, false);
        driveName = v.findViewById(R.id.driver_name);
        driverStar = v.findViewById(R.id.driver_star);
        carNumber = v.findViewById(R.id.car_number);
        carType = v.findViewById(R.id.car_type);
        driverPhoto = v.findViewById(R.id.driver_photo);
        callPolice = v.findViewById(R.id.call_police);
        callService = v.findViewById(R.id.call_service);
        callPhone = v.findViewById(R.id.call_phone);
        refresh_btn = v.findViewById(R.id.refresh_btn);
        cancelOrder = v.findViewById(R.id.cancel_order);
        hintText = v.findViewById(R.id.hint_text);

        startStation = v.findViewById(R.id.start_station);
        endStation = v.findViewById(R.id.end_station);
        orderStatus = v.findViewById(R.id.order_status);
        statusTime = v.findViewById(R.id.status_time);
        totalMoney = v.findViewById(R.id.total_money);
        // Must come after every findViewById above, since setCitylineOrder writes to all of these
        // views; an order set earlier through arguments is rendered here.
        setCitylineOrder(citylineOrder);
        // The share handler fills the same SecOrderInfo fields as the police handler, but shows a
        // share dialog instead of starting an activity.
        v.findViewById(R.id.share_travel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getMyPreferences().getString("sp_token", "");
                SecOrderInfo secOrderInfo = new SecOrderInfo();

                secOrderInfo.driverId = citylineOrder.driverId;
                secOrderInfo.driverName = citylineOrder.driverNickName;
                secOrderInfo.star = citylineOrder.driverStar;
                secOrderInfo.brand = citylineOrder.brand;
                secOrderInfo.model = citylineOrder.model;
                secOrderInfo.vehicleColor = citylineOrder.vehicleColor;
                secOrderInfo.vehicleNo = citylineOrder.vehicleNo;
                secOrderInfo.portraitPath = citylineOrder.driverPhoto;
                secOrderInfo.photo = citylineOrder.carPhoto;
                secOrderInfo.driverPhone = citylineOrder.driverPhone;
                secOrderInfo.appointTime = citylineOrder.startDriveTime;
                secOrderInfo.appointAddress = citylineOrder.getStartAddr();
                secOrderInfo.endAddress = citylineOrder.getEndAddr();
                secOrderInfo.orderNo = citylineOrder.orderNo;
                secOrderInfo.serviceType = citylineOrder.serviceType;
                secOrderInfo.status = citylineOrder.status;
                secOrderInfo.orderId = citylineOrder.orderId;

                // MainDialog is built with the same arguments as in the police handler before the
                // share dialog appears.
                MainDialog mainDialog = new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY,
                        password, token, (int) citylineOrder.orderId,
                        secOrderInfo,
                        XApp.getMyPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID,
                        Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
                // LineShareDialog is given only the activity; the order data reaches it only
                // through the MainDialog built just above, if at all.
                LineShareDialog lineShareDialog = new LineShareDialog(getActivity());
                lineShareDialog.show();
            }
        });
        return v;
    }
}

/*
 * Shows the progress of one bus order: driver and vehicle details, the ride code, a status hint
 * and the buttons that fit the order's status, plus a wait countdown once the driver has arrived.
 * The order comes in through setArguments or setBusOrder. setBusOrder stores it and, once
 * onCreateView has bound the views, redraws everything, so it can be called again whenever the
 * order changes. Cancelling and location refresh go to the ActFragmentBridge supplied by the host.
 * The phone, emergency, review and line-detail actions start activities from here. The countdown
 * runs on a java.util.Timer thread and posts its text to the UI thread; onStop and any status
 * other than arrived stop it.
 */
package com.garvoza.dzbus.mvp;

import android.content.Intent;
import android.graphics.Color;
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
import cn.projcet.hf.securitycenter.dialog.MainDialog;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evterel.common.activity.EvaActivity;
import com.evterel.component.Config;
import com.evterel.component.app.XApp;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.GlideCircleTransform;
import com.evterel.component.utils.PhoneUtil;
import com.evterel.component.utils.StringUtils;
import com.evterel.component.utils.TimeUtil;
import com.garvoza.dzbus.R;
import com.garvoza.dzbus.activity.ALineDetailActivity;
import com.garvoza.dzbus.entity.BusOrder;

import java.util.Timer;
import java.util.TimerTask;

public class RunningFragment extends Fragment implements View.OnClickListener {

    TextView driveName, driverStar, carNumber, carType,
            statusTime, countTimeTxt, totalFee, hintText;
    ImageView driverPhoto, refresh_btn;
    LinearLayout callPolice, callService, callPhone, cancelOrder,
            countTimeCon, reviewCon, driverCarInfoCon, topControl;
    /**
     * This holds the last order passed in, and onClick and startCountDown read it. The listeners
     * set in setBusOrder instead capture the order from the call that set them.
     */
    BusOrder busOrder;

    private TextView statusCode;
    private ImageView ivStationDetail;
    TextView startStation;
    TextView endStation;

    ActFragmentBridge bridge;
    /**
     * This is non-null while a countdown is scheduled, and startCountDown checks it to avoid
     * starting a second one.
     */
    Timer timer;
    TimerTask timerTask;

    /**
     * This is set once a photo request has been made, so later redraws don't load the driver photo
     * again.
     */
    boolean loadedImg = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dzbus_running_fragment, container, false);

        topControl = view.findViewById(R.id.top_control);

        driverCarInfoCon = view.findViewById(R.id.driver_car_info_con);
        driveName = view.findViewById(R.id.driver_name);
        driverStar = view.findViewById(R.id.driver_star);
        carNumber = view.findViewById(R.id.car_number);
        statusCode = view.findViewById(R.id.status_code);
        carType = view.findViewById(R.id.car_type);
        driverPhoto = view.findViewById(R.id.driver_photo);

        callPolice = view.findViewById(R.id.call_police);
        callService = view.findViewById(R.id.call_service);
        callPhone = view.findViewById(R.id.call_phone);
        refresh_btn = view.findViewById(R.id.refresh_btn);

        cancelOrder = view.findViewById(R.id.cancel_order);

        hintText = view.findViewById(R.id.hint_text);
        countTimeCon = view.findViewById(R.id.count_time_con);

        ivStationDetail = view.findViewById(R.id.iv_station_detail);
        startStation = view.findViewById(R.id.start_station);
        endStation = view.findViewById(R.id.end_station);

        statusTime = view.findViewById(R.id.status_time);
        countTimeTxt = view.findViewById(R.id.count_time);
        reviewCon = view.findViewById(R.id.review_con);
        totalFee = view.findViewById(R.id.total_fee);

        ivStationDetail.setOnClickListener(this);
        // The order may have been set before the views existed, so this applies it now that they
        // are bound.
        setBusOrder(busOrder);

        return view;
    }

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        // A null bundle keeps the current order. A bundle without the key sets the order to null,
        // since getSerializable returns null for a missing key.
        if (args == null) return;
        busOrder = (BusOrder) args.getSerializable("busOrder");
    }

    public void setBusOrder(BusOrder busOrder) {
        this.busOrder = busOrder;
        // Before onCreateView the views are null, so the order is only stored. driveName stands in
        // for every view because they are all bound in the same pass.
        if (driveName == null) return;
        if (busOrder == null) return;
        startStation.setText(busOrder.startStationName);
        endStation.setText(busOrder.endStationName);

        driveName.setText(busOrder.driverNickName);
        // A star value of 0 is shown as 5, so a driver with no rating reads as five stars.
        driverStar.setText("" + (busOrder.driverStar == 0 ? 5 : busOrder.driverStar));
        carNumber.setText(busOrder.vehicleNo);
        // Null parts become empty strings but both spaces stay. For example, a null brand with
        // model A and colour white gives a leading space before "A white".
        carType.setText((busOrder.brand == null ? "" : busOrder.brand) + " " +
                (busOrder.model == null ? "" : busOrder.model) + " " +
                (busOrder.vehicleColor == null ? "" : busOrder.vehicleColor));
        statusCode.setText(String.valueOf(busOrder.rideCode));

        // The colour is reset on every redraw because the countdown's timeout path switches the
        // hint to red.
        hintText.setTextColor(Color.parseColor("#F5A623"));
        // Only status 8 counts the wait down; any other status ends a countdown still running.
        if (busOrder.status != BusOrder.CITY_COUNTRY_STATUS_ARRIVED) {
            stopTimer();
        }
        //分状态处理
        if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_NEW) {
            // Each branch sets only the views it lists and leaves the rest as an earlier call left
            // them. This is the only place hintText is made visible.
            hintText.setVisibility(View.VISIBLE);
            hintText.setText("行程尚未开始");

            statusTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", busOrder.bookTime));

            driverCarInfoCon.setVisibility(View.VISIBLE);
            countTimeCon.setVisibility(View.GONE);
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_COMING) {
            hintText.setText("车辆即将进站，请您耐心等候");

            statusTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", busOrder.bookTime));

            driverCarInfoCon.setVisibility(View.VISIBLE);
            countTimeCon.setVisibility(View.GONE);
            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_ARRIVED) {
            hintText.setText("司机已到达，请尽快上车");

            statusTime.setText(TimeUtil.getTime("yyyy年MM月dd日 HH:mm", busOrder.bookTime));

            driverCarInfoCon.setVisibility(View.VISIBLE);
            countTimeCon.setVisibility(View.VISIBLE);
            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
            startCountDown();
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_RUNNING) {
            hintText.setText("前方到站");

            statusTime.setVisibility(View.GONE);
            countTimeCon.setVisibility(View.GONE);
            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.GONE);
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_FINISH) {
            hintText.setText("行程已结束");

            statusTime.setVisibility(View.GONE);
            countTimeCon.setVisibility(View.GONE);
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
            reviewCon.setVisibility(View.VISIBLE);
            totalFee.setVisibility(View.VISIBLE);
            totalFee.setText("￥" + busOrder.money);
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_INVALID) {
            hintText.setText("您已错过本次拼车,请联系客服");

            statusTime.setVisibility(View.GONE);
            countTimeCon.setVisibility(View.GONE);
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_REVIEW) {
            // This branch matches the finished layout, except that the review entry is hidden
            // while the fee is still shown.
            hintText.setText("行程已结束");

            statusTime.setVisibility(View.GONE);
            countTimeCon.setVisibility(View.GONE);
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
            reviewCon.setVisibility(View.GONE);
            totalFee.setVisibility(View.VISIBLE);
            totalFee.setText("￥" + busOrder.money);
        } else if (busOrder.status == BusOrder.CITY_COUNTRY_STATUS_CANCEL) {
            hintText.setText("订单已取消");

            statusTime.setVisibility(View.GONE);
            countTimeCon.setVisibility(View.GONE);
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
            totalFee.setVisibility(View.VISIBLE);
            totalFee.setText("￥" + busOrder.money);
        }

        // A blank driverPhoto skips the request and leaves loadedImg false, so a later order that
        // has a photo still gets it loaded.
        if (StringUtils.isNotBlank(busOrder.driverPhoto) && !loadedImg) {
            // Glide crops to centre, makes the image circular, shows the placeholder until loading
            // finishes, and caches both the source and the transformed image on disk.
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_dzbus_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            Glide.with(getActivity())
                    .load("https://assets.busapp.example/" + busOrder.driverPhoto).
                    apply(options).into(driverPhoto);
            loadedImg = true;
        }

        // Listeners are reassigned on every call, and each lambda captures the busOrder parameter
        // of that call, so taps act on the order most recently shown.
        callPhone.setOnClickListener(v -> {
            PhoneUtil.call(getActivity(), busOrder.driverPhone);
        });
        callPolice.setOnClickListener(v -> {
            String aesPwd = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
            String spToken = XApp.getMyPreferences().getString("sp_token", "");

            SecOrderInfo secOrderInfo = new SecOrderInfo();
            secOrderInfo.orderId = busOrder.orderId;
            secOrderInfo.driverId = busOrder.driverId;
            secOrderInfo.driverName = busOrder.driverNickName;
            secOrderInfo.star = busOrder.driverStar;
            secOrderInfo.brand = busOrder.brand;
            secOrderInfo.model = busOrder.model;
            secOrderInfo.vehicleColor = busOrder.vehicleColor;
            secOrderInfo.vehicleNo = busOrder.vehicleNo;
            secOrderInfo.portraitPath = busOrder.driverPhoto;
            secOrderInfo.photo = busOrder.carPhoto;
            secOrderInfo.driverPhone = busOrder.driverPhone;

            secOrderInfo.appointTime = busOrder.bookTime;
            secOrderInfo.appointAddress = busOrder.getStartAddr();
            secOrderInfo.endAddress = busOrder.getEndAddr();
            secOrderInfo.orderNo = busOrder.orderNo;
            secOrderInfo.serviceType = busOrder.serviceType;
            secOrderInfo.status = busOrder.status;

            new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesPwd, spToken, (int) busOrder.orderId, secOrderInfo,
                    XApp.getMyPreferences().getString("passenger_phone", ""), EmUtil.getLastLoc().address,
                    EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID,
                    XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);

            startActivity(new Intent(getActivity(), CallPoliceActivity.class));
        });
        // This copies the order's driver, vehicle, address and status data into a SecOrderInfo. It
        // then builds a MainDialog from that plus stored preferences, app config and the last
        // known location, and opens CallPoliceActivity.
        callPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String aesPwd = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String spToken = XApp.getMyPreferences().getString("sp_token", "");

                SecOrderInfo secOrderInfo = new SecOrderInfo();
                secOrderInfo.driverId = busOrder.driverId;
                secOrderInfo.driverName = busOrder.driverNickName;
                secOrderInfo.star = busOrder.driverStar;
                secOrderInfo.brand = busOrder.brand;
                secOrderInfo.model = busOrder.model;
                secOrderInfo.vehicleColor = busOrder.vehicleColor;
                secOrderInfo.vehicleNo = busOrder.vehicleNo;
                secOrderInfo.portraitPath = busOrder.driverPhoto;
                secOrderInfo.photo = busOrder.carPhoto;
                secOrderInfo.driverPhone = busOrder.driverPhone;

                secOrderInfo.appointTime = busOrder.bookTime;
                secOrderInfo.appointAddress = busOrder.getStartAddr();
                secOrderInfo.endAddress = busOrder.getEndAddr();
                secOrderInfo.orderNo = busOrder.orderNo;
                secOrderInfo.serviceType = busOrder.serviceType;
                secOrderInfo.status = busOrder.status;
                secOrderInfo.orderId = busOrder.orderId;

                // The order id is narrowed to int for this argument, while secOrderInfo keeps the
                // full long value.
                new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesPwd, spToken, (int) busOrder.orderId, secOrderInfo,
                        XApp.getMyPreferences().getString("passenger_phone", ""), EmUtil.getLastLoc().address,
                        EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude, Config.QQ_APP_ID, Config.WX_APP_ID,
                        XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
                startActivity(new Intent(getActivity(), CallPoliceActivity.class));
            }
        });
        // The service button dials the company number, while callPhone dials the driver.
        callService.setOnClickListener(v -> {
            PhoneUtil.call(getActivity(), busOrder.companyPhone);
        });
        // Cancel and location refresh are handled by the host through the bridge. If no bridge has
        // been set, these taps are ignored.
        cancelOrder.setOnClickListener(v -> {
            if (bridge != null) {
                bridge.cancelOrder();
            }
        });
        refresh_btn.setOnClickListener(v -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });
        // The review screen receives the order id and the driver's photo and name as extras.
        reviewCon.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), EvaActivity.class);
            intent.putExtra("orderId", busOrder.orderId);
            intent.putExtra("driverPhoto", busOrder.driverPhoto);
            intent.putExtra("driverName", busOrder.driverNickName);
            startActivity(intent);
        });
    }

    private void startCountDown() {
        // A countdown that is already scheduled is left running, so repeated redraws in the
        // arrived status don't restart it.
        if (timer != null) {
            return;
        }

        stopTimer();

        // The wait ends waitMinute minutes after arriveTime, compared with
        // System.currentTimeMillis. For example, arriveTime T with waitMinute 5 gives a deadline
        // of T + 300000.
        long endCountTime = busOrder.arriveTime + busOrder.waitMinute * 60 * 1000;

        // If the deadline has already passed, no timer is created and the timeout hint is shown at
        // once on the calling thread.
        if (endCountTime > System.currentTimeMillis()) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The remaining time is recomputed from the clock on every tick instead of
                    // being decremented, so a late tick doesn't drift. Integer division drops the
                    // partial second.
                    long sec = (endCountTime - System.currentTimeMillis()) / 1000;

                    if (sec > 0) {
                        // For example, 245 seconds left gives 4 minutes and 5 seconds, shown as
                        // 04:05. Values of ten or more print without padding.
                        long minutes = sec / 60;
                        long second = sec % 60;

                        // The task runs on the Timer's own thread, so views are touched only
                        // through runOnUiThread. That step is skipped when the fragment has no
                        // activity.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                countTimeTxt.setText(
                                        (minutes >= 10 ? minutes : "0" + minutes) + ":" +
                                                (second >= 10 ? second : "0" + second)
                                );
                            });
                        }
                    } else {
                        // When time is up, the timer is cancelled from inside its own task and the
                        // countdown is replaced by the red timeout hint.
                        stopTimer();

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                countTimeCon.setVisibility(View.GONE);
                                hintText.setText("等候已超时，司机可以无责取消订单");
                                hintText.setTextColor(Color.parseColor("#E05E68"));
                            });
                        }
                    }
                }
            };
            // The first tick runs immediately and then one runs every second, so the text appears
            // without a one-second blank.
            timer.schedule(timerTask, 0, 1000);
        } else {
            countTimeCon.setVisibility(View.GONE);
            hintText.setText("等候已超时，司机可以无责取消订单");
            hintText.setTextColor(Color.parseColor("#E05E68"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTimer();
    }

    /**
     * Cancels the Timer and its task and clears timer, which is the field startCountDown checks
     * before scheduling a new countdown.
     */
    final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getContext(), ALineDetailActivity.class);
        intent.putExtra("id", String.valueOf(busOrder.lineId));
        intent.putExtra("start", busOrder.startStationName);
        intent.putExtra("end", busOrder.endStationName);
        startActivity(intent);
    }

}

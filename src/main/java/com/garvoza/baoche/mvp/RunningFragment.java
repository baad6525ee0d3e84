/*
 * Shows a chartered-ride order in progress: driver and car details, booking time, route, a status
 * hint, and the action buttons that fit the order's status. The order arrives through setArguments
 * or setBaocheOrder and is kept in a field. setBaocheOrder fills views only once onCreateView has
 * bound them, and onCreateView replays it with the held order, so either call order renders the
 * same panel. Cancel and refresh taps go to the bridge from setBridge, while the call-police and
 * share-travel taps copy the order into a SecOrderInfo and build a MainDialog from it and stored
 * passenger data.
 */
package com.garvoza.baoche.mvp;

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
import com.garvoza.baoche.R;
import com.garvoza.baoche.entity.BaocheOrder;

/**
 * 行程中
 */

public class RunningFragment extends Fragment {

    /**
     * Receives cancel and refresh requests; while it is null those two taps do nothing.
     */
    ActFragmentBridge bridge;
    BaocheOrder baocheOrder;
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
    TextView startPlace;
    TextView endPlace;
    TextView orderType;
    TextView order_status;
    /**
     * Set after the first photo request, so the Glide load runs at most once per fragment instance
     * and later order updates keep the first photo even if driverPhoto changes.
     */
    boolean loadedImg = false;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Keeps the bundle as the fragment's arguments and reads the order from it. A null bundle
     * keeps whatever order is already held.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args == null) {
            return;
        }
        baocheOrder = (BaocheOrder) args.getSerializable("baocheOrder");
    }

    /**
     * Stores the order and, when views exist, redraws every field and re-attaches all click
     * listeners, replacing those from the previous call. The listeners capture this call's order
     * parameter, so a tap acts on the order from the most recent call that got past the two early
     * returns.
     */
    public void setBaocheOrder(BaocheOrder baocheOrder) {
        this.baocheOrder = baocheOrder;
        // Views are bound only in onCreateView; before that the order is just held, and
        // onCreateView calls back here to render it.
        if (driveName == null) {
            return;
        }

        if (baocheOrder == null) {
            return;
        }

        driveName.setText(baocheOrder.driverNickName);
        // A star value of 0 is shown as 5, so driverStar 0 reads "5" while driverStar 4 reads "4".
        driverStar.setText("" + (baocheOrder.driverStar == 0 ? 5 : baocheOrder.driverStar));
        carNumber.setText(baocheOrder.getCarNumber());
        carType.setText(baocheOrder.getCarType());


        // Picks hint text and button visibility by status: before the driver sets out, on the way
        // and on arrival the passenger can cancel but not call police; on the way to the
        // destination police appears and cancel goes away; cancelled orders lose the driver call.
        // Any status not matched by these branches falls into the final "ended" branch.
        if (baocheOrder.status < BaocheOrder.STATUS_GO_TO_BOOK_PLACE) {
            hintText.setText("行程尚未开始");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (baocheOrder.status == BaocheOrder.STATUS_GO_TO_BOOK_PLACE) {
            hintText.setText("司机即将到达，请您路边等候");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (baocheOrder.status == BaocheOrder.STATUS_ARRIVAL_BOOK_PLACE) {
            hintText.setText("司机已到达，请您路边等候");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (baocheOrder.status == BaocheOrder.STATUS_GO_TO_DESTINATION) {
            hintText.setText("请全程系好安全带");
            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.GONE);
        } else if (baocheOrder.status == BaocheOrder.STATUS_CANCEL) {
            hintText.setText("已取消");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
        } else {
            hintText.setText("行程已结束");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
        }

        // The order_status view holds the booking time, not a status. bookTime is in seconds and
        // multiplying by the long 1000L gives milliseconds in long arithmetic, so bookTime 90
        // becomes 90000 ms.
        order_status.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", baocheOrder.bookTime * 1000L));
        startPlace.setText(baocheOrder.getStartAddress());
        endPlace.setText(baocheOrder.getEndAddress());
        orderType.setText("定制包车");

        // A blank photo path skips the load and leaves driverPhoto as the layout drew it.
        if (StringUtils.isNotBlank(baocheOrder.driverPhoto) && !loadedImg) {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_zhuanche_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The image is center-cropped, made round by GlideCircleTransform, shows the
            // placeholder while loading, and is cached on disk both as fetched and as transformed.
            Glide.with(getActivity())
                    .load("https://assets.example/" + baocheOrder.driverPhoto)
                    .apply(requestOptions)
                    .into(driverPhoto);
            loadedImg = true;
        }

        callPhone.setOnClickListener(v -> {
            PhoneUtil.call(getActivity(), baocheOrder.driverPhone);
        });

        // Copies the order into a SecOrderInfo, builds a MainDialog from it plus the passenger id,
        // the stored key, token, phone and name from preferences, and the last known location,
        // then opens CallPoliceActivity. The button is visible only in STATUS_GO_TO_DESTINATION.
        callPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String authKey = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");

                String spToken = XApp.getMyPreferences().getString("sp_token", "");

                SecOrderInfo secOrderInfo = new SecOrderInfo();
                secOrderInfo.driverId = baocheOrder.driverId;
                secOrderInfo.driverName = baocheOrder.driverNickName;
                secOrderInfo.star = baocheOrder.driverStar;
                secOrderInfo.brand = baocheOrder.brand;
                secOrderInfo.model = baocheOrder.model;
                secOrderInfo.vehicleColor = baocheOrder.vehicleColor;
                secOrderInfo.vehicleNo = baocheOrder.vehicleNo;
                secOrderInfo.portraitPath = baocheOrder.driverPhoto;
                secOrderInfo.photo = baocheOrder.photo;
                secOrderInfo.driverPhone = baocheOrder.driverPhone;
                secOrderInfo.appointTime = baocheOrder.bookTime;
                secOrderInfo.appointAddress = baocheOrder.getStartAddr();
                secOrderInfo.endAddress = baocheOrder.getEndAddr();
                secOrderInfo.orderNo = baocheOrder.orderNo;
                secOrderInfo.serviceType = baocheOrder.serviceType;
                secOrderInfo.status = baocheOrder.status;
                secOrderInfo.orderId = baocheOrder.orderId;

                // orderId is cast to int for this argument, while SecOrderInfo receives the field
                // without a cast.
                new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY,
                        authKey, spToken, (int) baocheOrder.orderId,
                        secOrderInfo,
                        XApp.getMyPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address,
                        EmUtil.getLastLoc().latitude,
                        EmUtil.getLastLoc().longitude,
                        Config.QQ_APP_ID,
                        Config.WX_APP_ID,
                        XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);

                startActivity(new Intent(getActivity(), CallPoliceActivity.class));
            }
        });

        // Dials the company phone taken from the order; this button stays visible in every status
        // branch.
        callService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.call(getActivity(), baocheOrder.companyPhone);
            }
        });

        // Cancellation itself is left to the bridge; with no bridge set the tap is ignored.
        cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bridge != null) {
                    bridge.cancelOrder();
                }
            }
        });

        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bridge != null) {
                    bridge.locRefresh();
                }
            }
        });
    }

    /**
     * Binds every view first and then calls setBaocheOrder with the held order, which fills the
     * panel if an order arrived earlier through setArguments or setBaocheOrder.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull  LayoutInflater inflater, @Nullable  ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bc_fragment_running, container, false);
        driveName = view.findViewById(R.id.driver_name);
        driverStar = view.findViewById(R.id.driver_star);
        carNumber = view.findViewById(R.id.car_number);
        carType = view.findViewById(R.id.car_type);
        driverPhoto = view.findViewById(R.id.driver_photo);
        callPolice = view.findViewById(R.id.call_police);
        callService = view.findViewById(R.id.call_service);
        callPhone = view.findViewById(R.id.call_phone);
        refresh_btn = view.findViewById(R.id.refresh_btn);
        cancelOrder = view.findViewById(R.id.cancel_order);
        hintText = view.findViewById(R.id.hint_text);
        startPlace = view.findViewById(R.id.start_place);
        endPlace = view.findViewById(R.id.end_place);
        orderType = view.findViewById(R.id.order_type);
        order_status = view.findViewById(R.id.order_status);

        setBaocheOrder(baocheOrder);

        // This listener reads the field at click time, so it sees the latest order passed to
        // setBaocheOrder; before any order (a restored panel) the tap does nothing.
        view.findViewById(R.id.share_travel).setOnClickListener(v -> {
            if (baocheOrder == null) {
                return;
            }
            String authKey = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");

            String spToken = XApp.getMyPreferences().getString("sp_token", "");

            SecOrderInfo secOrderInfo = new SecOrderInfo();
            secOrderInfo.driverId = baocheOrder.driverId;
            secOrderInfo.driverName = baocheOrder.driverNickName;
            secOrderInfo.star = baocheOrder.driverStar;
            secOrderInfo.brand = baocheOrder.brand;
            secOrderInfo.model = baocheOrder.model;
            secOrderInfo.vehicleColor = baocheOrder.vehicleColor;
            secOrderInfo.vehicleNo = baocheOrder.vehicleNo;
            secOrderInfo.portraitPath = baocheOrder.driverPhoto;
            secOrderInfo.photo = baocheOrder.photo;
            secOrderInfo.driverPhone = baocheOrder.driverPhone;
            secOrderInfo.appointTime = baocheOrder.bookTime;
            secOrderInfo.appointAddress = baocheOrder.getStartAddr();
            secOrderInfo.endAddress = baocheOrder.getEndAddr();
            secOrderInfo.orderNo = baocheOrder.orderNo;
            secOrderInfo.serviceType = baocheOrder.serviceType;
            secOrderInfo.status = baocheOrder.status;
            secOrderInfo.orderId = baocheOrder.orderId;

            new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY,
                    authKey, spToken, (int) baocheOrder.orderId,
                    secOrderInfo,
                    XApp.getMyPreferences().getString("passenger_phone", ""),
                    EmUtil.getLastLoc().address,
                    EmUtil.getLastLoc().latitude,
                    EmUtil.getLastLoc().longitude,
                    Config.QQ_APP_ID,
                    Config.WX_APP_ID,
                    XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
            // The share dialog is shown after a MainDialog is built from the same order data and
            // passenger context as the call-police tap.
            new LineShareDialog(getActivity()).show();
        });

        return view;
    }
}

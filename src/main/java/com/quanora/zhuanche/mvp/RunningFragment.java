/*
 * Shows the driver, car and trip of an order in progress and switches the hint text and action
 * buttons by order status. setZhuancheOrder stores the order and, once views exist, fills them and
 * rebinds the click handlers. onCreateView binds the views and then replays the stored order, so
 * the order may be set before or after the view is created. Cancel and refresh go to the host
 * through the bridge. The phone buttons call the driver or the company. The police and share
 * buttons build a SecOrderInfo from the order before opening security screens.
 */
package com.quanora.zhuanche.mvp;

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
import com.quanora.zhuanche.R;
import com.quanora.zhuanche.entity.ZhuancheOrder;

public class RunningFragment extends Fragment {

    /**
     * May be null; the cancel and refresh handlers check it before use.
     */
    ActFragmentBridge bridge;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }


    TextView carNumber;
    TextView carType;
    TextView driveName;
    TextView driverStar;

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

    /**
     * Set true after the first photo request, so each fragment instance loads the photo at most
     * once unless outside code resets this public flag.
     */
    public boolean loadedImg = false;

    /**
     * Kept even while the views are missing, so onCreateView can apply it later.
     */
    ZhuancheOrder zhuancheOrder;

    public void setZhuancheOrder(final ZhuancheOrder zhuancheOrder) {
        this.zhuancheOrder = zhuancheOrder;

        // driveName is null until onCreateView has run; the order stays stored and is applied from
        // there.
        if (driveName == null) {
            return;
        }

        if (this.zhuancheOrder == null) {
            return;
        }

        driveName.setText(zhuancheOrder.driverNickName);

        // A star value of 0 is shown as 5, e.g. an unrated driver displays "5".
        driverStar.setText("" + (zhuancheOrder.getDriverStar() == 0 ? 5 : zhuancheOrder.getDriverStar()));
        carNumber.setText(zhuancheOrder.getCarNumber());

        carType.setText(zhuancheOrder.getCarType());

        // Before boarding, cancel is offered and police is hidden; on the way to the destination
        // police shows and cancel hides; after rating, only customer service stays. Any other
        // status leaves the hint and buttons from the previous call.
        if (zhuancheOrder.status == ZhuancheOrder.STATUS_GO_TO_BOOK_PLACE) {
            hintText.setText("司机即将到达，请您路边等候");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (zhuancheOrder.status == ZhuancheOrder.STATUS_ARRIVAL_BOOK_PLACE) {
            hintText.setText("司机已到达预约地，请尽快上车");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (zhuancheOrder.status == ZhuancheOrder.STATUS_GO_TO_DESTINATION) {
            hintText.setText("请全程系好安全带");
            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.GONE);
        } else if (zhuancheOrder.status == ZhuancheOrder.STATUS_RATED_ORDER) {
            hintText.setText("行程已结束");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.GONE);
            cancelOrder.setVisibility(View.GONE);
        }

        startPlace.setText(zhuancheOrder.getStartAddress());
        endPlace.setText(zhuancheOrder.getEndAddress());

        // The label is fixed text and does not depend on the order.
        orderType.setText("城内打车");

        // A blank photo path skips loading and leaves loadedImg false, so a later order carrying a
        // photo can still load one.
        if (StringUtils.isNotBlank(zhuancheOrder.getDriverPhoto()) && !loadedImg) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_zhuanche_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // The stored photo path is appended to a fixed base address. The image is cropped to a
            // circle, with a placeholder while loading and full disk caching.
            Glide.with(getActivity())
                    .load("https://assets.example/" + zhuancheOrder.getDriverPhoto())
                    .apply(options)
                    .into(driverPhoto);

            loadedImg = true;
        }

        // Listeners are replaced on every call, so each handler acts on the order passed in most
        // recently.
        callPhone.setOnClickListener(v -> PhoneUtil.call(getActivity(), zhuancheOrder.driverPhone));

        callPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 进行安全中心界面跳转
                 */
                String aesP = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getMyPreferences().getString("sp_token", "");
                // Copies the driver, vehicle, addresses and ids into SecOrderInfo;
                // zhuancheOrder.vehicleVo must be non-null when this runs.
                SecOrderInfo secOrderInfo = new SecOrderInfo();
                secOrderInfo.driverId = zhuancheOrder.driverId;
                secOrderInfo.driverName = zhuancheOrder.driverNickName;
                secOrderInfo.star = zhuancheOrder.getDriverStar();
                secOrderInfo.brand = zhuancheOrder.vehicleVo.brand;
                secOrderInfo.model = zhuancheOrder.vehicleVo.model;
                secOrderInfo.vehicleColor = zhuancheOrder.vehicleVo.vehicleColor;
                secOrderInfo.vehicleNo = zhuancheOrder.vehicleVo.vehicleNo;
                secOrderInfo.portraitPath = zhuancheOrder.getDriverPhoto();
                secOrderInfo.photo = zhuancheOrder.vehicleVo.photo;
                secOrderInfo.driverPhone = zhuancheOrder.driverPhone;
                secOrderInfo.appointTime = zhuancheOrder.bookTime;
                secOrderInfo.appointAddress = zhuancheOrder.getStartAddr();
                secOrderInfo.endAddress = zhuancheOrder.getEndAddr();
                secOrderInfo.orderNo = zhuancheOrder.orderNo;
                secOrderInfo.serviceType = zhuancheOrder.serviceType;
                secOrderInfo.status = zhuancheOrder.status;
                secOrderInfo.orderId = zhuancheOrder.orderId;
                // The long order id is narrowed to int for this parameter, while SecOrderInfo
                // keeps the full long value.
                MainDialog mdialog = new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesP,
                        token, (int) zhuancheOrder.orderId, secOrderInfo, XApp.getMyPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                        Config.QQ_APP_ID, Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
                //直接跳转到报警界面
                Intent mintent = new Intent(getActivity(), CallPoliceActivity.class);
                startActivity(mintent);
            }
        });

        callService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the company's number, where the phone button calls the driver.
                PhoneUtil.call(getActivity(), zhuancheOrder.companyPhone);
            }
        });

        cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bridge != null) {
                    // Cancelling is left to the host, which owns the order request.
                    bridge.cancelOrder();
                }
            }
        });

        refresh_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bridge != null) {
                    bridge.locRefresh();
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_zhuanche_running, container, false);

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

        startPlace = v.findViewById(R.id.start_place);
        endPlace = v.findViewById(R.id.end_place);

        orderType = v.findViewById(R.id.order_type);

        // Applies an order set before the view existed; with none stored it returns early and the
        // layout keeps its defaults.
        setZhuancheOrder(zhuancheOrder);

        /**
         * 分享行程
         */
        v.findViewById(R.id.share_travel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs at tap time and reads the zhuancheOrder field, so an order must have been
                // set before the share button is pressed.
                String aesP = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getMyPreferences().getString("sp_token", "");
                // Builds the same SecOrderInfo fields as the police handler.
                SecOrderInfo secOrderInfo = new SecOrderInfo();
                secOrderInfo.driverId = zhuancheOrder.driverId;
                secOrderInfo.driverName = zhuancheOrder.driverNickName;
                secOrderInfo.star = zhuancheOrder.getDriverStar();
                secOrderInfo.brand = zhuancheOrder.vehicleVo.brand;
                secOrderInfo.model = zhuancheOrder.vehicleVo.model;
                secOrderInfo.vehicleColor = zhuancheOrder.vehicleVo.vehicleColor;
                secOrderInfo.vehicleNo = zhuancheOrder.vehicleVo.vehicleNo;
                secOrderInfo.portraitPath = zhuancheOrder.getDriverPhoto();
                secOrderInfo.photo = zhuancheOrder.vehicleVo.photo;
                secOrderInfo.driverPhone = zhuancheOrder.driverPhone;
                secOrderInfo.appointTime = zhuancheOrder.bookTime;
                secOrderInfo.appointAddress = zhuancheOrder.getStartAddr();
                secOrderInfo.endAddress = zhuancheOrder.getEndAddr();
                secOrderInfo.orderNo = zhuancheOrder.orderNo;
                secOrderInfo.serviceType = zhuancheOrder.serviceType;
                secOrderInfo.status = zhuancheOrder.status;
                secOrderInfo.orderId = zhuancheOrder.orderId;
                MainDialog mdialog = new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesP,
                        token, (int) zhuancheOrder.orderId, secOrderInfo, XApp.getMyPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                        Config.QQ_APP_ID, Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""), Config.HOST, Config.H5_HOST);
                // The share dialog receives only the activity.
                new LineShareDialog(getActivity()).show();
            }
        });
        return v;
    }
}

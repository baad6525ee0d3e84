/*
 * Shows one rental order's ride panel: the driver, car, route and booking time, plus a status hint
 * and the action buttons that fit the order's status. An order can arrive before or after the view
 * exists. setRentalOrder stores it and fills the widgets only once onCreateView has found them,
 * and onCreateView replays a stored order. The police and share-trip buttons both copy the order
 * into the same security record and construct the security dialog before opening their own screen.
 * Cancel and refresh taps go to the host through the bridge, which may be unset.
 */
package com.garvoza.rentcar.mvp;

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
import com.garvoza.rentcar.R;
import com.garvoza.rentcar.entity.RentalOrder;

public class RunningFragment extends Fragment {
    /**
     * Latest order from the arguments or setRentalOrder; the click listeners read this field at
     * tap time, so they always see the newest order.
     */
    RentalOrder rentalOrder;
    TextView driveName;
    TextView driverStar;
    LinearLayout callPolice;
    LinearLayout callService;
    LinearLayout callPhone;
    ImageView refresh_btn;
    TextView carNumber;
    TextView carType;
    TextView hintText;
    TextView startPlace;
    TextView endPlace;
    TextView orderType;
    TextView order_status;
    LinearLayout cancelOrder;
    ImageView driverPhoto;

    /**
     * Set by the host; each call through it in this class is guarded by a null check.
     */
    ActFragmentBridge bridge;

    /**
     * Becomes true after the first photo request and is never reset here, so a later order with a
     * different photo keeps the first image.
     */
    boolean loadedImg = false;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    /**
     * Kept as the fragment's arguments. A null bundle keeps any order already set. Only the
     * "rentalOrder" entry is read.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        if (args == null) {
            return;
        }
        rentalOrder = (RentalOrder) args.getSerializable("rentalOrder");
    }

    /**
     * The order is stored even when nothing can be shown; driveName being null marks that
     * onCreateView has not run yet, and onCreateView calls this method again later.
     */
    public void setRentalOrder(RentalOrder rentalOrder) {
        this.rentalOrder = rentalOrder;

        if (driveName == null) {
            return;
        }

        // A null order is stored, but the widgets keep whatever the previous order put there.
        if (rentalOrder == null) {
            return;
        }
        driveName.setText(rentalOrder.driverNickName);
        // A star value of 0 is shown as 5.0; any other value is shown as it is.
        driverStar.setText("" + (rentalOrder.driverStar == 0 ? 5.0 : rentalOrder.driverStar));
        carNumber.setText(rentalOrder.getCarNumber());
        carType.setText(rentalOrder.getCarType());
        // The status picks the hint and the buttons. Before the driver reaches the pickup, cancel
        // and phone are offered and police is hidden. On the way to the destination, police
        // appears and cancel goes away. Cancelled or any other status hides phone and cancel.
        // Everything numerically below the go-to-pickup state counts as not started.
        if (rentalOrder.status < RentalOrder.STATUS_GO_TO_BOOK_PLACE) {
            hintText.setText("行程未开始");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (rentalOrder.status == RentalOrder.STATUS_GO_TO_BOOK_PLACE) {
            hintText.setText("司机即将到达，请您路边等候");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (rentalOrder.status == RentalOrder.STATUS_ARRIVAL_BOOK_PLACE) {
            hintText.setText("司机已到达，请您路边等候");
            callPolice.setVisibility(View.GONE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.VISIBLE);
        } else if (rentalOrder.status == RentalOrder.STATUS_GO_TO_DESTINATION) {
            hintText.setText("请全程系好安全带");
            callPolice.setVisibility(View.VISIBLE);
            callService.setVisibility(View.VISIBLE);
            callPhone.setVisibility(View.VISIBLE);
            cancelOrder.setVisibility(View.GONE);
        } else if (rentalOrder.status == RentalOrder.STATUS_CANCEL) {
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

        // bookTime is in seconds and the formatter takes milliseconds, so 60 becomes 60000. The
        // long literal keeps the product from overflowing int.
        order_status.setText(TimeUtil.getTime("yyyy-MM-dd HH:mm", rentalOrder.bookTime * 1000L));

        startPlace.setText(rentalOrder.getStartAddress());
        endPlace.setText(rentalOrder.getEndAddress());

        // Fixed label, whatever serviceType the order carries.
        orderType.setText("包车租车");
        // Without a photo path no request is made and the layout's own image stays in place.
        if (StringUtils.isNotBlank(rentalOrder.driverPhoto)  && !loadedImg){
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .transform(new GlideCircleTransform())
                    .placeholder(R.mipmap.ic_zhuanche_driver_photo_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);

            // The stored path is appended to a base URL. Glide crops the image to a circle and
            // caches on disk.
            Glide.with(getActivity())
                    .load("https://assets.example/" + rentalOrder.driverPhoto)
                    .apply(options)
                    .into(driverPhoto);
            loadedImg = true;
        }

        // Listeners are rebound on every call; setOnClickListener replaces the old one, so
        // repeated updates do not stack handlers.
        callPhone.setOnClickListener(view -> PhoneUtil.call(getActivity(), rentalOrder.driverPhone));

        callPolice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Preferences are read on each tap, so values saved after the panel was drawn are
                // picked up.
                String aesPwd = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getMyPreferences().getString("sp_token", "");

                // Copies the order's driver, car and trip fields into the security module's
                // record.
                SecOrderInfo secOrderInfo = new SecOrderInfo();
                secOrderInfo.driverId = rentalOrder.driverId;
                secOrderInfo.driverName = rentalOrder.driverNickName;//司机名称
                secOrderInfo.star = rentalOrder.driverStar;//司机评价星数
                secOrderInfo.brand = rentalOrder.brand;//汽车品牌
                secOrderInfo.model = rentalOrder.model;//汽车型号
                secOrderInfo.vehicleColor = rentalOrder.vehicleColor;//汽车颜色
                secOrderInfo.vehicleNo = rentalOrder.vehicleNo;//汽车车牌号
                secOrderInfo.portraitPath = rentalOrder.driverPhoto;//司机头像
                secOrderInfo.photo = rentalOrder.photo;//汽车照片
                secOrderInfo.driverPhone = rentalOrder.driverPhone;//电话

                secOrderInfo.appointTime = rentalOrder.bookTime;//预约时间
                secOrderInfo.appointAddress = rentalOrder.getStartAddr();//预约地点
                secOrderInfo.endAddress = rentalOrder.getEndAddr();//终点地址
                secOrderInfo.orderNo = rentalOrder.orderNo;//订单号
                secOrderInfo.serviceType = rentalOrder.serviceType;//服务类型
                secOrderInfo.status = rentalOrder.status;//订单状态
                secOrderInfo.orderId = rentalOrder.orderId;//订单id

                // The dialog gets the passenger, last location and app settings. The instance is
                // not kept here, and the police screen is started right after.
                new MainDialog(getActivity(),
                        EmUtil.getPasId(),
                        Config.APP_KEY,
                        aesPwd,
                        token,
                        (int) rentalOrder.orderId,
                        secOrderInfo,
                        XApp.getMyPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address,
                        EmUtil.getLastLoc().latitude,
                        EmUtil.getLastLoc().longitude,
                        Config.QQ_APP_ID,
                        Config.WX_APP_ID,
                        XApp.getMyPreferences().getString("passenger_name", ""),
                        Config.HOST,
                        Config.H5_HOST);

                // Opens the police screen as a new activity over the current one.
                startActivity(new Intent(getActivity(), CallPoliceActivity.class));
            }
        });

        callService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtil.call(getActivity(), rentalOrder.companyPhone);
            }
        });

        cancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling is left to the host; with no bridge set the tap does nothing.
                if (bridge != null) {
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
        // Every widget is bound before the order is replayed, because setRentalOrder returns early
        // while driveName is null.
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

        // An order set before the view existed is rendered now.
        if (rentalOrder != null) {
            setRentalOrder(rentalOrder);
        }

        // This listener is bound once per view creation, not in setRentalOrder. It reads
        // rentalOrder at tap time; before any order (a restored panel) the tap does nothing.
        view.findViewById(R.id.share_travel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rentalOrder == null) {
                    return;
                }
                String aesPwd = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
                String token = XApp.getMyPreferences().getString("sp_token", "");

                // Builds the same record and dialog as the police button, then shows the
                // trip-sharing dialog instead of starting an activity.
                SecOrderInfo secOrderInfo = new SecOrderInfo();
                secOrderInfo.driverId = rentalOrder.driverId;
                secOrderInfo.driverName = rentalOrder.driverNickName;//司机名称
                secOrderInfo.star = rentalOrder.driverStar;//司机评价星数
                secOrderInfo.brand = rentalOrder.brand;//汽车品牌
                secOrderInfo.model = rentalOrder.model;//汽车型号
                secOrderInfo.vehicleColor = rentalOrder.vehicleColor;//汽车颜色
                secOrderInfo.vehicleNo = rentalOrder.vehicleNo;//汽车车牌号
                secOrderInfo.portraitPath = rentalOrder.driverPhoto;//司机头像
                secOrderInfo.photo = rentalOrder.photo;//汽车照片
                secOrderInfo.driverPhone = rentalOrder.driverPhone;//电话

                secOrderInfo.appointTime = rentalOrder.bookTime;//预约时间
                secOrderInfo.appointAddress = rentalOrder.getStartAddr();//预约地点
                secOrderInfo.endAddress = rentalOrder.getEndAddr();//终点地址
                secOrderInfo.orderNo = rentalOrder.orderNo;//订单号
                secOrderInfo.serviceType = rentalOrder.serviceType;//服务类型
                secOrderInfo.status = rentalOrder.status;//订单状态
                secOrderInfo.orderId = rentalOrder.orderId;//订单id

                new MainDialog(getActivity(),
                        EmUtil.getPasId(),
                        Config.APP_KEY,
                        aesPwd,
                        token,
                        (int) rentalOrder.orderId,
                        secOrderInfo,
                        XApp.getMyPreferences().getString("passenger_phone", ""),
                        EmUtil.getLastLoc().address,
                        EmUtil.getLastLoc().latitude,
                        EmUtil.getLastLoc().longitude,
                        Config.QQ_APP_ID,
                        Config.WX_APP_ID,
                        XApp.getMyPreferences().getString("passenger_name", ""),
                        Config.HOST,
                        Config.H5_HOST);

                new LineShareDialog(getActivity()).show();
            }
        });
        return view;
    }

}

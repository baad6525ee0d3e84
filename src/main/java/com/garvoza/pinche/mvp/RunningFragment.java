/*
 * Shows one order and keeps its screen in step with the order's status. The order comes in through
 * setArguments or setPincheOrder. onCreateView binds the views and then calls setPincheOrder
 * again, so an order set before the view existed still gets drawn. Each setPincheOrder call fills
 * the driver, car and station text, picks which panels and buttons show for the status, and
 * re-attaches the click handlers. In the arrived status it schedules CountDownTask every second;
 * that task writes countTimeTxt, countTimeCon and hintText directly and calls stopTimer when the
 * wait runs out.
 */
package com.garvoza.pinche.mvp;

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
import com.garvoza.pinche.R;
import com.garvoza.pinche.entity.PincheOrder;

import java.util.Timer;
import java.util.TimerTask;

public class RunningFragment extends Fragment{

  LinearLayout topControl;
  LinearLayout driverCarInfoCon;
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

  LinearLayout countTimeCon;
  TextView startStation;
  TextView endStation;
  TextView statusTime;
  TextView countTimeTxt;

  LinearLayout reviewCon;
  TextView totalFee;

  /**
   * May stay null; the cancel and refresh clicks then do nothing.
   */
  ActFragmentBridge bridge;

  PincheOrder pincheOrder;

  /**
   * A non-null timer marks a countdown already running; startCountDown uses it to avoid scheduling
   * a second task.
   */
  Timer timer;
  TimerTask timerTask;

  /**
   * Set after the first photo request, so the driver photo is loaded at most once per fragment
   * instance, even when later orders carry a different photo.
   */
  boolean loadedImg = false;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle bundle) {
    View view = inflater.inflate(R.layout.running_fragment, container,false);

    topControl = view.findViewById(R.id.top_control);

    driverCarInfoCon = view.findViewById(R.id.driver_car_info_con);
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

    countTimeCon = view.findViewById(R.id.count_time_con);
    startStation = view.findViewById(R.id.start_station);
    endStation = view.findViewById(R.id.end_station);
    statusTime = view.findViewById(R.id.status_time);
    countTimeTxt = view.findViewById(R.id.count_time);

    reviewCon = view.findViewById(R.id.review_con);
    totalFee = view.findViewById(R.id.total_fee);


    // Replays the order stored before the views existed; without it an order set through
    // setArguments would never be drawn.
    setPincheOrder(pincheOrder);

    return view ;
  }

  public void setBridge(ActFragmentBridge bridge) {
    this.bridge = bridge;
  }

  @Override
  public void setArguments(@Nullable Bundle args) {
    if (args == null) {
      return;
    }
    pincheOrder = (PincheOrder) args.getSerializable("pincheOrder");
  }

  public void setPincheOrder(PincheOrder pincheOrder) {
    // Stored before the view check so that onCreateView can draw it later.
    this.pincheOrder = pincheOrder;

    // driveName stands in for all bound views: it stays null until onCreateView has run, and
    // nothing can be drawn before then.
    if (driveName == null) {
      return;
    }

    if (pincheOrder == null) {
      return;
    }

    startStation.setText(pincheOrder.startStationName);
    endStation.setText(pincheOrder.endStationName);

    driveName.setText(pincheOrder.driverNickName);
    // A star value of exactly 0.0 is shown as 5.0.
    driverStar.setText("" + (pincheOrder.driverStar == 0.0 ? 5.0 : pincheOrder.driverStar));
    carNumber.setText(pincheOrder.vehicleNo);
    // Null parts become empty, so with only a brand set the text is the brand followed by two
    // spaces.
    carType.setText((pincheOrder.brand == null ? "" : pincheOrder.brand) + " " +
                    (pincheOrder.model == null ? "" : pincheOrder.model) + " " +
                    (pincheOrder.vehicleColor == null ? "" : pincheOrder.vehicleColor));

    // Reset to amber on every call because the timeout path turns the hint red.
    hintText.setTextColor(Color.parseColor("#F5A623"));
    // Only status 20 counts the wait down; any other status ends a countdown still running.
    if (pincheOrder.status != PincheOrder.PINCHE_STATUS_ARRIVED) {
      stopTimer();
    }

    // Each branch sets only some views, and views a branch leaves alone keep what an earlier call
    // set; for example, statusTime is hidden for running and never shown again by a later call. A
    // status matching no branch changes only the colour and the timer.
    if (pincheOrder.status == PincheOrder.PINCHE_STATUS_NEW) {
      statusTime.setText(TimeUtil.getTime("yyyy年MM月dd日", pincheOrder.bookTime) + " " + pincheOrder.timeSlot);
      driverCarInfoCon.setVisibility(View.GONE);
      countTimeCon.setVisibility(View.GONE);
      hintText.setVisibility(View.GONE);
      callPolice.setVisibility(View.GONE);
      callService.setVisibility(View.VISIBLE);
      callPhone.setVisibility(View.GONE);
      cancelOrder.setVisibility(View.VISIBLE);
    } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_ASSIGN) {
      hintText.setVisibility(View.VISIBLE);
      hintText.setText("行程尚未开始");
      statusTime.setText(TimeUtil.getTime("yyyy年MM月dd日", pincheOrder.bookTime) + " " + pincheOrder.timeSlot);
      driverCarInfoCon.setVisibility(View.VISIBLE);
      countTimeCon.setVisibility(View.GONE);

      callPolice.setVisibility(View.GONE);
      callService.setVisibility(View.VISIBLE);
      callPhone.setVisibility(View.VISIBLE);

      cancelOrder.setVisibility(View.VISIBLE);

    } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_START) {
      hintText.setText("司机即将到达，请您在路边等候");
      statusTime.setText(TimeUtil.getTime("yyyy年MM月dd日", pincheOrder.bookTime) + " " + pincheOrder.timeSlot);
      driverCarInfoCon.setVisibility(View.VISIBLE);
      countTimeCon.setVisibility(View.GONE);

      callPolice.setVisibility(View.VISIBLE);
      callService.setVisibility(View.VISIBLE);
      callPhone.setVisibility(View.VISIBLE);

      cancelOrder.setVisibility(View.VISIBLE);

    } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_ARRIVED) {
      hintText.setText("司机已到达，请尽快上车");
      statusTime.setText(TimeUtil.getTime("yyyy年MM月dd日", pincheOrder.bookTime) + " " + pincheOrder.timeSlot);
      driverCarInfoCon.setVisibility(View.VISIBLE);
      countTimeCon.setVisibility(View.VISIBLE);
      callPolice.setVisibility(View.VISIBLE);
      callService.setVisibility(View.VISIBLE);
      callPhone.setVisibility(View.VISIBLE);

      cancelOrder.setVisibility(View.VISIBLE);

      // Does nothing while a countdown is already running, so repeated calls in this status keep
      // the original deadline.
      startCountDown();

    } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_RUNNING) {
      hintText.setText("请全程系好安全带");
      statusTime.setVisibility(View.GONE);
      countTimeCon.setVisibility(View.GONE);
      callPolice.setVisibility(View.VISIBLE);
      callService.setVisibility(View.VISIBLE);
      callPhone.setVisibility(View.VISIBLE);
      cancelOrder.setVisibility(View.GONE);
    } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_FINISH) {//行程结束
      hintText.setText("行程已结束");
      statusTime.setVisibility(View.GONE);
      countTimeCon.setVisibility(View.GONE);
      callPolice.setVisibility(View.GONE);
      callService.setVisibility(View.VISIBLE);
      callPhone.setVisibility(View.GONE);
      cancelOrder.setVisibility(View.GONE);

      reviewCon.setVisibility(View.VISIBLE);

      totalFee.setVisibility(View.VISIBLE);
      totalFee.setText("￥" + pincheOrder.money);
    } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_SKIP) {//错过拼车
      hintText.setText("您已错过本次拼车,请联系客服");
      statusTime.setVisibility(View.GONE);
      countTimeCon.setVisibility(View.GONE);
      callPolice.setVisibility(View.GONE);
      callService.setVisibility(View.VISIBLE);
      callPhone.setVisibility(View.GONE);
      cancelOrder.setVisibility(View.GONE);
    } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_REVIEW) {
      hintText.setText("行程已结束");
      statusTime.setVisibility(View.GONE);
      countTimeCon.setVisibility(View.GONE);
      callPolice.setVisibility(View.GONE);
      callService.setVisibility(View.VISIBLE);
      callPhone.setVisibility(View.GONE);
      cancelOrder.setVisibility(View.GONE);

      reviewCon.setVisibility(View.GONE);
      totalFee.setVisibility(View.VISIBLE);
      totalFee.setText("￥" + pincheOrder.money);
    } else if (pincheOrder.status == PincheOrder.PINCHE_STATUS_CANCEL) {//订单已取消
      hintText.setText("订单已取消");
      statusTime.setVisibility(View.GONE);
      countTimeCon.setVisibility(View.GONE);
      callPolice.setVisibility(View.GONE);
      callService.setVisibility(View.VISIBLE);
      callPhone.setVisibility(View.GONE);
      cancelOrder.setVisibility(View.GONE);

      totalFee.setVisibility(View.VISIBLE);
      totalFee.setText("￥" + pincheOrder.money);
    }

    // Needs both a non-blank photo path and no earlier load.
    if (StringUtils.isNotBlank(pincheOrder.driverPhoto) && !loadedImg) {
      RequestOptions requestOptions = new RequestOptions()
              .centerCrop()
              .transform(new GlideCircleTransform())
              .placeholder(R.mipmap.ic_pinche_driver_photo_image)
              .diskCacheStrategy(DiskCacheStrategy.ALL);

      Glide.with(getActivity())
              .load("https://assets.example/" + pincheOrder.driverPhoto)
              .apply(requestOptions)
              .into(driverPhoto);
      loadedImg = true;
    }

    // The handlers capture the order passed in this call; each call replaces them, so a click
    // always uses the latest order given.
    callPhone.setOnClickListener(view -> {
      PhoneUtil.call(getActivity(), pincheOrder.driverPhone);
    });

    callPolice.setOnClickListener(view -> {
      String aesPassword = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
      String token = XApp.getMyPreferences().getString("sp_token", "");
      SecOrderInfo info = new SecOrderInfo();
      info.orderId = pincheOrder.orderId;
      info.driverId = pincheOrder.driverId;
      info.driverName = pincheOrder.driverNickName;
      info.star = pincheOrder.driverStar;
      info.brand = pincheOrder.brand;
      info.model = pincheOrder.model;
      info.vehicleColor = pincheOrder.vehicleColor;
      info.vehicleNo = pincheOrder.vehicleNo;
      info.portraitPath = pincheOrder.driverPhoto;
      info.photo = pincheOrder.carPhoto;
      info.driverPhone = pincheOrder.driverPhone;
      info.appointTime = pincheOrder.bookTime;
      info.appointAddress = pincheOrder.getStartAddr();
      info.endAddress = pincheOrder.getEndAddr();
      info.orderNo = pincheOrder.orderNo;
      info.serviceType = pincheOrder.serviceType;
      info.status = pincheOrder.status;
      new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesPassword, token,
              (int) pincheOrder.orderId, info, XApp.getMyPreferences().getString("passenger_phone", ""),
              EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
              Config.QQ_APP_ID, Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""),
              Config.HOST, Config.H5_HOST);
      startActivity(new Intent(getActivity(), CallPoliceActivity.class));
    });

    // Copies the order's driver, car and trip fields into a SecOrderInfo. It builds a MainDialog
    // from stored preferences, the last known location and Config values, and then opens
    // CallPoliceActivity.
    callPolice.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String aesPassword = XApp.getMyPreferences().getString("aes_password", "aaaaaaaaaaaaaaaa");
        String token = XApp.getMyPreferences().getString("sp_token", "");
        SecOrderInfo info = new SecOrderInfo();
        info.driverId = pincheOrder.driverId;
        info.driverName = pincheOrder.driverNickName;
        info.star = pincheOrder.driverStar;
        info.brand = pincheOrder.brand;
        info.model = pincheOrder.model;
        info.vehicleColor = pincheOrder.vehicleColor;
        info.vehicleNo = pincheOrder.vehicleNo;
        info.portraitPath = pincheOrder.driverPhoto;
        info.photo = pincheOrder.carPhoto;
        info.driverPhone = pincheOrder.driverPhone;
        info.appointTime = pincheOrder.bookTime;
        info.appointAddress = pincheOrder.getStartAddr();
        info.endAddress = pincheOrder.getEndAddr();
        info.orderNo = pincheOrder.orderNo;
        info.serviceType = pincheOrder.serviceType;
        info.status = pincheOrder.status;
        info.orderId = pincheOrder.orderId;
        new MainDialog(getActivity(), EmUtil.getPasId(), Config.APP_KEY, aesPassword, token,
                (int) pincheOrder.orderId, info, XApp.getMyPreferences().getString("passenger_phone", ""),
                EmUtil.getLastLoc().address, EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude,
                Config.QQ_APP_ID, Config.WX_APP_ID, XApp.getMyPreferences().getString("passenger_name", ""),
                Config.HOST, Config.H5_HOST);
        startActivity(new Intent(getActivity(), CallPoliceActivity.class));
      }
    });

    callService.setOnClickListener(view -> {
      PhoneUtil.call(getActivity(), pincheOrder.companyPhone);
    });

    cancelOrder.setOnClickListener(view -> {
      if (bridge != null) {
        bridge.cancelOrder();
      }
    });

    refresh_btn.setOnClickListener(view -> {
      if (bridge != null) {
        bridge.locRefresh();
      }
    });

    // Passes the order id, driver photo path and driver name to EvaActivity as extras.
    reviewCon.setOnClickListener(view -> {
      Intent intent = new Intent(getActivity(), EvaActivity.class);
      intent.putExtra("orderId", pincheOrder.orderId);
      intent.putExtra("driverPhoto", pincheOrder.driverPhoto);
      intent.putExtra("driverName", pincheOrder.driverNickName);
      startActivity(intent);
    });
  }

  /**
   * Schedules CountDownTask to run at once and then every 1000 ms until the deadline. If the
   * deadline has already passed, it shows the timeout state directly instead.
   */
  private void startCountDown() {

    if (timer != null) {//有timer
      return;
    }

    stopTimer();

    // The deadline is the arrival time plus the allowed wait; for example, waitMinute 5 gives
    // arriveTime + 300000 ms.
    long maxTime = pincheOrder.arriveTime + pincheOrder.waitMinute * 60 * 1000;

    if (maxTime > System.currentTimeMillis()) {//可以计时
      timer = new Timer();
      timerTask = new CountDownTask(this, maxTime);
      timer.schedule(timerTask,
              0, 1000);
    } else {
      countTimeCon.setVisibility(View.GONE);
      hintText.setText("等候已超时，司机可以无责取消订单");
      hintText.setTextColor(Color.parseColor("#E05E68"));
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stops the countdown while the fragment is not visible. It starts again only on a later
    // setPincheOrder call in the arrived status.
    stopTimer();
  }

  /**
   * Called from the UI thread and also from the timer thread by CountDownTask. Calling it with
   * nothing running has no effect.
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
}

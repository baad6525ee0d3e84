/*
 * Panel for an order a driver has taken. It shows the driver, car and addresses from a TaxiOrder
 * and uses the order's status to choose a hint and which buttons appear. Cancel and refresh taps
 * go to the holder through ActFragmentBridge, and the phone button calls the driver. The order can
 * arrive before or after the view: setTaxiOrder stores it, and onCreateView replays it once every
 * view has been found.
 */
package com.quanora.taxi.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evterel.component.utils.PhoneUtil;
import com.quanora.taxi.R;
import com.quanora.taxi.entity.TaxiOrder;

import java.util.Locale;

/**
 * Panel of a taken order: driver, taxi, places and a hint by status. The order can be cancelled
 * until the passenger is on board (status 25).
 */
public class RunningFragment extends Fragment {

    private ActFragmentBridge bridge;

    /**
     * Latest order handed in; the call button reads it, and onCreateView shows it again.
     */
    private TaxiOrder taxiOrder;

    /**
     * Non-null once the layout is inflated; setTaxiOrder takes it as the sign that every other
     * view field below is set.
     */
    private View root;
    private TextView hintText;
    private TextView driverName;
    private TextView driverStar;
    private TextView carNumber;
    private TextView carType;
    private TextView startPlace;
    private TextView endPlace;
    private View callPhone;
    private View cancelOrder;

    public void setBridge(ActFragmentBridge bridge) {
        this.bridge = bridge;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_taxi_running, container, false);
        hintText = root.findViewById(R.id.hint_text);
        driverName = root.findViewById(R.id.driver_name);
        driverStar = root.findViewById(R.id.driver_star);
        carNumber = root.findViewById(R.id.car_number);
        carType = root.findViewById(R.id.car_type);
        startPlace = root.findViewById(R.id.start_place);
        endPlace = root.findViewById(R.id.end_place);
        callPhone = root.findViewById(R.id.call_phone);
        cancelOrder = root.findViewById(R.id.cancel_order);
        ((TextView) root.findViewById(R.id.order_type)).setText("出租车");

        // Does nothing until an order is known, since the driver's number comes from it.
        callPhone.setOnClickListener(view -> {
            if (taxiOrder != null) {
                PhoneUtil.call(getActivity(), taxiOrder.driverPhone);
            }
        });
        cancelOrder.setOnClickListener(view -> {
            if (bridge != null) {
                bridge.cancelOrder();
            }
        });
        root.findViewById(R.id.refresh_btn).setOnClickListener(view -> {
            if (bridge != null) {
                bridge.locRefresh();
            }
        });

        // Must come after every lookup above, since it writes to those views.
        setTaxiOrder(taxiOrder);
        return root;
    }

    /**
     * May come before the view exists; the view then shows it when created.
     */
    public void setTaxiOrder(TaxiOrder taxiOrder) {
        this.taxiOrder = taxiOrder;
        // A null order still replaces the stored one but leaves the shown values as they are.
        if (root == null || taxiOrder == null) {
            return;
        }
        driverName.setText(taxiOrder.driverNickName);
        // One decimal place, e.g. a star value of 4.66 shows as "4.7".
        driverStar.setText(String.format(Locale.CHINA, "%.1f", taxiOrder.getDriverStar()));
        carNumber.setText(taxiOrder.getCarNumber());
        carType.setText(taxiOrder.getCarType());
        startPlace.setText(taxiOrder.getStartAddr());
        endPlace.setText(taxiOrder.getEndAddr());

        // The hint below matches exact statuses, but the buttons compare by size, so a smaller
        // status number counts as an earlier stage.
        int status = taxiOrder.status;
        if (status == TaxiOrder.STATUS_TAKE) {
            hintText.setText("司机已接单，正在赶来");
        } else if (status == TaxiOrder.STATUS_GO_TO_BOOK_PLACE) {
            hintText.setText("司机即将到达，请您路边等候");
        } else if (status == TaxiOrder.STATUS_ARRIVAL_BOOK_PLACE) {
            hintText.setText("司机已到达预约地，请尽快上车");
        } else if (status == TaxiOrder.STATUS_GO_TO_DESTINATION) {
            hintText.setText("请全程系好安全带");
        } else {
            // Any status not matched above, whether finished or not listed, gets this trip-ended
            // hint.
            hintText.setText("行程已结束");
        }
        // Cancel shows only for statuses below STATUS_GO_TO_DESTINATION, before the ride to the
        // destination begins.
        cancelOrder.setVisibility(status < TaxiOrder.STATUS_GO_TO_DESTINATION ? View.VISIBLE : View.GONE);
        // The call button stays until STATUS_FINISH_ORDER, so the driver can still be called
        // during the ride.
        callPhone.setVisibility(status < TaxiOrder.STATUS_FINISH_ORDER ? View.VISIBLE : View.GONE);
    }
}

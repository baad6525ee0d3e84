package com.quanora.zhuanche.mvp;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.evterel.common.activity.CancelActivity;
import com.evterel.component.utils.EmUtil;
import com.evterel.component.utils.MapUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quanora.zhuanche.entity.TaxiPlace;
import com.quanora.zhuanche.mvp.usualposition.UsualPositionActivity;

/**
 * The bridge ZhuancheActivity hands its panels: picking places, re-centring the map, pricing a
 * car model, cancelling, and creating the order after the far-pickup confirmation.
 */
public class ZhuancheBridge implements ActFragmentBridge {

    final ZhuancheActivity activity;

    ZhuancheBridge(ZhuancheActivity activity) {
        this.activity = activity;
    }

    /**
     * The confirmed order goes to the presenter, booked for later when its time is still
     * ahead.
     */
    static void submitOrder(ZhuancheBridge bridge, long bookTime, double budgetFee,
                            long businessId, long companyId, long modelId, long passengerId,
                            String passengerName, String orderAddress, String passengerPhone,
                            DialogInterface dialog, int which) {
        ZhuancheActivity activity = bridge.activity;
        activity.presenter.createOrder(bookTime, budgetFee, businessId, companyId, activity.couponId,
                modelId, passengerId, passengerName, orderAddress, passengerPhone,
                bookTime > System.currentTimeMillis() / 1000);
    }

    @Override
    public void toChosePlace(int requestCode) {
        if (activity.location == null) {
            Toast.makeText(activity, "定位中,请稍后..", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(activity, UsualPositionActivity.class);
        // Request code 0 picks the pickup and 1 the destination (see onActivityResult).
        intent.putExtra("hint", requestCode == 0 ? "请选择起点" : "请选择终点");
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void locRefresh() {
        activity.mapInCenter = true;
        if (activity.location == null) {
            return;
        }
        if (activity.currentFragment instanceof PlaceFragment) {
            activity.aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(activity.location.latitude, activity.location.longitude),
                    activity.aMap.getCameraPosition().zoom));
        } else if (activity.currentFragment instanceof CreateFragment) {
            activity.addStartAndEndZoomLoc(latLng(activity.startPlace), latLng(activity.endPlace));
        } else if (activity.zhuancheOrder != null) {
            activity.addStartAndEndZoomLoc(
                    new LatLng(activity.zhuancheOrder.getStartLat(), activity.zhuancheOrder.getStartLng()),
                    new LatLng(activity.zhuancheOrder.getEndLat(), activity.zhuancheOrder.getEndLng()));
        }
    }

    /**
     * Remembered until the route's distance and time are known, then priced.
     */
    @Override
    public void queryPrice(Long businessId, Long companyId, Long modelId) {
        activity.priceQuery = new Long[]{businessId, companyId, modelId};
        activity.queryPriceIfRouted();
    }

    @Override
    public void cancelOrder() {
        Intent intent = new Intent(activity, CancelActivity.class);
        intent.putExtra("orderId", activity.zhuancheOrder.orderId);
        intent.putExtra("orderType", "special");
        // A RESULT_OK answer of 1014 finishes the screen.
        activity.startActivityForResult(intent, 1014);
    }

    /**
     * A pickup more than 200 m from the last location is confirmed first; "否" goes back to the
     * place panel as the toolbar's back does.
     */
    @Override
    public void createOrder(long startTime, double budgetFee, long businessId, long companyId,
                            long modelId, String passengerName, String passengerPhone) {
        CreateOrderClickListener create = new CreateOrderClickListener(this, startTime, budgetFee,
                businessId, companyId, modelId, EmUtil.getPasId(), passengerName, orderAddress(),
                passengerPhone);
        double distance = MapUtil.getLineDistance(latLng(activity.startPlace),
                new LatLng(EmUtil.getLastLoc().latitude, EmUtil.getLastLoc().longitude));
        if (distance > 200) {
            new AlertDialog.Builder(activity)
                    .setMessage("上车点距离当前位置较远，是否继续下单？")
                    .setPositiveButton("是", create)
                    .setNegativeButton("否", (dialog, which) -> activity.toolbar.leftIcon.callOnClick())
                    .create()
                    .show();
        } else {
            create.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
    }

    /**
     * The trip's points as the server takes them: type 1 the start, type 3 the end.
     */
    private String orderAddress() {
        JsonArray points = new JsonArray();
        points.add(point(activity.startPlace, 1));
        points.add(point(activity.endPlace, 3));
        return points.toString();
    }

    private static JsonObject point(TaxiPlace place, int type) {
        JsonObject point = new JsonObject();
        point.addProperty("type", type);
        point.addProperty("sort", 0);
        point.addProperty("address", place.address);
        point.addProperty("latitude", place.lat);
        point.addProperty("longitude", place.lng);
        return point;
    }

    private static LatLng latLng(TaxiPlace place) {
        return new LatLng(place.lat, place.lng);
    }
}

/*
 * Stand-in for the maker's safety-centre module (cn.projcet.hf.securitycenter, not served): the
 * safety-centre entry. It keeps what it is given for CallPoliceActivity and LineShareDialog, which
 * get no extras, and shows two actions: call the police and share the trip.
 */
package cn.projcet.hf.securitycenter.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.projcet.hf.securitycenter.activity.CallPoliceActivity;
import cn.projcet.hf.securitycenter.entity.SecOrderInfo;

public class MainDialog extends Dialog {

    /** The last session handed in: passenger, order and position. */
    public static long passengerId;
    public static String passengerPhone;
    public static String passengerName;
    public static long orderId;
    public static SecOrderInfo orderInfo;
    public static String address;
    public static double lat;
    public static double lng;

    public MainDialog(Context context, long passengerId, String appKey, String aesPassword,
                      String token, long orderId, SecOrderInfo info, String passengerPhone,
                      String address, double lat, double lng, String qqAppId, String wxAppId,
                      String passengerName, String host, String h5Host) {
        super(context);
        MainDialog.passengerId = passengerId;
        MainDialog.orderId = orderId;
        MainDialog.orderInfo = info;
        MainDialog.passengerPhone = passengerPhone;
        MainDialog.passengerName = passengerName;
        MainDialog.address = address;
        MainDialog.lat = lat;
        MainDialog.lng = lng;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText("安全中心");
        root.addView(title);
        Button police = new Button(context);
        police.setText("一键报警");
        police.setOnClickListener(v -> {
            dismiss();
            context.startActivity(new Intent(context, CallPoliceActivity.class));
        });
        root.addView(police);
        Button share = new Button(context);
        share.setText("行程分享");
        share.setOnClickListener(v -> {
            dismiss();
            new LineShareDialog(context).show();
        });
        root.addView(share);
        setContentView(root);
    }

    /** The trip as one line of text, for the police call and the share. */
    public static String describe() {
        StringBuilder sb = new StringBuilder();
        if (orderInfo != null) {
            sb.append("订单 ").append(orderInfo.orderNo != null ? orderInfo.orderNo : String.valueOf(orderInfo.orderId))
                    .append("：").append(orderInfo.appointAddress).append(" → ").append(orderInfo.endAddress)
                    .append("，司机 ").append(orderInfo.driverName).append(" ").append(orderInfo.vehicleNo);
        } else if (orderId != 0) {
            sb.append("订单 ").append(orderId);
        }
        sb.append(sb.length() > 0 ? "；" : "").append("位置 ").append(address)
                .append(" (").append(lat).append(", ").append(lng).append(")");
        return sb.toString();
    }
}

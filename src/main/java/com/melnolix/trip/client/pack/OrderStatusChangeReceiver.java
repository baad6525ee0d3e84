/*
 * Turns order status change broadcasts into system notifications, and for some order kinds also
 * opens the order screen right away. onReceive reads the service type, order id and status from
 * the intent. It builds a bare order object holding only the id and serializes it with Gson into
 * the extra that the matching screen reads. It then picks a title and a status text for the
 * status. newShowNotify wraps that intent in a PendingIntent, creates the notification channel
 * once per receiver object on Android 8.0 and later, and posts the notification keyed by the order
 * id.
 */
package com.melnolix.trip.client.pack;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.evterel.component.app.XApp;
import com.evterel.component.push.MessageReceiver;
import com.google.gson.Gson;
import com.garvoza.baoche.activity.ApplyDetailActivity;
import com.garvoza.baoche.entity.BaocheOrder;
import com.garvoza.baoche.mvp.BaocheActivity;
import com.garvoza.pinche.entity.PincheOrder;
import com.garvoza.rentcar.mvp.RentalActivity;
import com.quanora.cityline.entity.CitylineOrder;
import com.quanora.cityline.mvp.CitylineActivity;
import com.quanora.taxi.entity.TaxiOrder;
import com.quanora.taxi.mvp.TaxiActivity;
import com.quanora.zhuanche.entity.ZhuancheOrder;
import com.quanora.zhuanche.mvp.ZhuancheActivity;

public class OrderStatusChangeReceiver extends BroadcastReceiver {

    /**
     * Set after the first channel creation so later calls on this same object skip that step. It
     * lives only as long as this receiver object, and creating a channel whose id already exists
     * does not add a second channel.
     */
    private boolean isCreateChannel = false;

    /**
     * Dispatches on the serviceType extra. A null intent, another action, a null or unknown
     * service type, or the country type produce no notification and no screen. Within a type, a
     * status that matches none of its branches posts nothing, though the cityline, chartered and
     * rental branches may already have started their screen.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (MessageReceiver.MSG_ORDER_STATUS_CHANGE.equals(action)) {
                // Missing extras fall back to a null service type, order id 0 and status 0. An id
                // of 0 still flows through to the order object and to the notification id.
                String serviceType = intent.getStringExtra("serviceType");
                long id = intent.getLongExtra("orderId", 0);
                int orderStatus = intent.getIntExtra("status", 0);
                // Passed on as the ticker text for every notification and never reassigned in this
                // method.
                String passenger = "";

                if ("special".equals(serviceType)) {
                    // Only orderId is set, so the JSON under the zhuancheOrder extra carries the
                    // id plus the default values of the class's other fields.
                    ZhuancheOrder order = new ZhuancheOrder();
                    order.orderId = id;
                    Intent jumpIntent = new Intent(context, ZhuancheActivity.class);
                    jumpIntent.putExtra("zhuancheOrder", new Gson().toJson(order));
                    jumpIntent.putExtra("fromNotify", true);
                    // Each of these five statuses maps to one fixed text under the same title; any
                    // other status leaves this order type without a notification.
                    if (orderStatus == ZhuancheOrder.STATUS_ASSIGN) {
                        newShowNotify(context, passenger, "城内打车订单", "订单已指派", id, jumpIntent);
                    } else if (orderStatus == ZhuancheOrder.STATUS_TAKE) {
                        newShowNotify(context, passenger, "城内打车订单", "司机已接单", id, jumpIntent);
                    } else if (orderStatus == ZhuancheOrder.STATUS_GO_TO_BOOK_PLACE) {
                        newShowNotify(context, passenger, "城内打车订单", "司机正在前往预约地", id, jumpIntent);
                    } else if (orderStatus == ZhuancheOrder.STATUS_ARRIVAL_BOOK_PLACE) {
                        newShowNotify(context, passenger, "城内打车订单", "司机已到达预约地", id, jumpIntent);
                    } else if (orderStatus == ZhuancheOrder.STATUS_CANCEL) {
                        newShowNotify(context, passenger, "城内打车订单", "订单已取消", id, jumpIntent);
                    }
                } else if ("taxi".equals(serviceType)) {
                    // Same pattern as the special branch, with the taxi screen, the taxiOrder
                    // extra and the taxi status constants.
                    TaxiOrder order = new TaxiOrder();
                    order.orderId = id;
                    Intent jumpIntent = new Intent(context, TaxiActivity.class);
                    jumpIntent.putExtra("taxiOrder", new Gson().toJson(order));
                    jumpIntent.putExtra("fromNotify", true);

                    if (orderStatus == TaxiOrder.STATUS_ASSIGN) {
                        newShowNotify(context, passenger, "出租车订单", "订单已指派", id, jumpIntent);
                    } else if (orderStatus == TaxiOrder.STATUS_TAKE) {
                        newShowNotify(context, passenger, "出租车订单", "司机已接单", id, jumpIntent);
                    } else if (orderStatus == TaxiOrder.STATUS_GO_TO_BOOK_PLACE) {
                        newShowNotify(context, passenger, "出租车订单", "司机正在前往预约地", id, jumpIntent);
                    } else if (orderStatus == TaxiOrder.STATUS_ARRIVAL_BOOK_PLACE) {
                        newShowNotify(context, passenger, "出租车订单", "司机已到达预约地", id, jumpIntent);
                    } else if (orderStatus == TaxiOrder.STATUS_CANCEL) {
                        newShowNotify(context, passenger, "出租车订单", "订单已取消", id, jumpIntent);
                    }
                } else if ("cityline".equals(serviceType)) {
                    CitylineOrder order = new CitylineOrder();
                    order.orderId = id;
                    Intent jumpIntent = new Intent(context, CitylineActivity.class);
                    jumpIntent.putExtra("citylineOrder", new Gson().toJson(order));
                    jumpIntent.putExtra("fromNotify", true);

                    // Opens the cityline screen for every status, before deciding whether to
                    // notify. addFlags changes jumpIntent itself, so the pending intent built
                    // later also carries FLAG_ACTIVITY_NEW_TASK, which starting an activity from a
                    // receiver context needs.
                    context.startActivity(jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

                    // Only three cityline statuses notify: the driver started picking up, the
                    // driver skipped you, and the order was cancelled.
                    if (orderStatus == CitylineOrder.CITY_LINE_STATUS_TAKE) {
                        newShowNotify(context, passenger, "城际专线订单", "司机已开始接人", id, jumpIntent);
                    } else if (orderStatus == CitylineOrder.CITY_LINE_STATUS_SKIP) {
                        newShowNotify(context, passenger, "城际专线订单", "司机已跳过接送你", id, jumpIntent);
                    } else if (orderStatus == CitylineOrder.CITY_LINE_STATUS_CANCEL) {
                        newShowNotify(context, passenger, "城际专线订单", "专线订单已取消", id, jumpIntent);
                    }
                } else if ("chartered".equals(serviceType)) {
                    BaocheOrder order = new BaocheOrder();
                    order.orderId = id;
                    Intent jumpIntent = new Intent(context, BaocheActivity.class);
                    jumpIntent.putExtra("baocheOrder", new Gson().toJson(order));
                    jumpIntent.putExtra("fromNotify", true);

                    // For status -1 the id is treated as an application id: no order screen opens,
                    // and the tap goes to the application detail screen.
                    if (orderStatus != -1) {
                        // As in the cityline branch, this also leaves NEW_TASK set on jumpIntent
                        // for the notification built below.
                        context.startActivity(jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }

                    // Example: status -1 with id 42 builds an ApplyDetailActivity intent with
                    // applyId 42 and posts it under notification id 42, without starting any
                    // screen.
                    if (orderStatus == -1) {
                        Intent intent1 = new Intent(context, ApplyDetailActivity.class);
                        intent1.putExtra("applyId", id);
                        intent1.putExtra("fromNotify", true);
                        newShowNotify(context, passenger, "定制包车订单", "您的用车申请状态已变化", id, intent1);
                    } else if (orderStatus == BaocheOrder.STATUS_ASSIGN) {
                        newShowNotify(context, passenger, "定制包车订单", "订单已指派", id, jumpIntent);
                    } else if (orderStatus == BaocheOrder.STATUS_TAKE) {
                        newShowNotify(context, passenger, "定制包车订单", "司机已接单", id, jumpIntent);
                    } else if (orderStatus == BaocheOrder.STATUS_GO_TO_BOOK_PLACE) {
                        newShowNotify(context, passenger, "定制包车订单", "司机正在前往预约地", id, jumpIntent);
                    } else if (orderStatus == BaocheOrder.STATUS_ARRIVAL_BOOK_PLACE) {
                        newShowNotify(context, passenger, "定制包车订单", "司机已到达预约地", id, jumpIntent);
                    } else if (orderStatus == BaocheOrder.STATUS_CANCEL) {
                        newShowNotify(context, passenger, "定制包车订单", "订单已取消", id, jumpIntent);
                    }
                } else if ("rental".equals(serviceType)) {
                    // Rental reuses BaocheOrder and its status constants, but serializes under
                    // rentalOrder and targets the rental screen. Its -1 case goes to the rental
                    // package's own ApplyDetailActivity.
                    BaocheOrder order = new BaocheOrder();
                    order.orderId = id;
                    Intent jumpIntent = new Intent(context, RentalActivity.class);
                    jumpIntent.putExtra("rentalOrder", new Gson().toJson(order));
                    jumpIntent.putExtra("fromNotify", true);

                    if (orderStatus != -1) {
                        context.startActivity(jumpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }

                    if (orderStatus == -1) {
                        Intent intent1 = new Intent(context, com.garvoza.rentcar.activity.ApplyDetailActivity.class);
                        intent1.putExtra("applyId", id);
                        intent1.putExtra("fromNotify", true);
                        newShowNotify(context, passenger, "包车租车订单", "您的用车申请状态已变化", id, intent1);
                    } else if (orderStatus == BaocheOrder.STATUS_ASSIGN) {
                        newShowNotify(context, passenger, "包车租车订单", "订单已指派", id, jumpIntent);
                    } else if (orderStatus == BaocheOrder.STATUS_TAKE) {
                        newShowNotify(context, passenger, "包车租车订单", "司机已接单", id, jumpIntent);
                    } else if (orderStatus == BaocheOrder.STATUS_GO_TO_BOOK_PLACE) {
                        newShowNotify(context, passenger, "包车租车订单", "司机正在前往预约地", id, jumpIntent);
                    } else if (orderStatus == BaocheOrder.STATUS_ARRIVAL_BOOK_PLACE) {
                        newShowNotify(context, passenger, "包车租车订单", "司机已到达预约地", id, jumpIntent);
                    } else if (orderStatus == BaocheOrder.STATUS_CANCEL) {
                        newShowNotify(context, passenger, "包车租车订单", "订单已取消", id, jumpIntent);
                    }
                } else if ("country".equals(serviceType)) {
                    // no notification for country orders
                } else if ("carpool".equals(serviceType)) {
                    // Carpool uses PincheOrder's own constants, including a skip status, and
                    // notifies without opening a screen.
                    PincheOrder order = new PincheOrder();
                    order.orderId = id;
                    Intent jumpIntent = new Intent(context, com.garvoza.pinche.mvp.pinche.FlowActivity.class);
                    jumpIntent.putExtra("pincheOrder", new Gson().toJson(order));
                    jumpIntent.putExtra("fromNotify", true);

                    if (orderStatus == PincheOrder.PINCHE_STATUS_ASSIGN) {
                        newShowNotify(context, passenger, "城际拼车订单", "订单已指派", id, jumpIntent);
                    } else if (orderStatus == PincheOrder.PINCHE_STATUS_START) {
                        newShowNotify(context, passenger, "城际拼车订单", "司机正在前往预约地", id, jumpIntent);
                    } else if (orderStatus == PincheOrder.PINCHE_STATUS_ARRIVED) {
                        newShowNotify(context, passenger, "城际拼车订单", "司机已到达预约地", id, jumpIntent);
                    } else if (orderStatus == PincheOrder.PINCHE_STATUS_SKIP) {
                        newShowNotify(context, passenger, "城际拼车订单", "司机已跳过接送你", id, jumpIntent);
                    } else if (orderStatus == PincheOrder.PINCHE_STATUS_CANCEL) {
                        newShowNotify(context, passenger, "城际拼车订单", "订单已取消", id, jumpIntent);
                    }
                }
            }
        }
    }

    /**
     * Posts one auto-cancelling notification: title becomes the content title, status the content
     * text and content the ticker, and a tap launches jumpIntent. A later call with the same
     * orderId replaces the earlier notification.
     */
    private void newShowNotify(Context context, String content, String title, String status,
                               long orderId, Intent jumpIntent) {
        // Gets the manager from the application instance. A null manager means no channel is
        // created and nothing is posted.
        NotificationManager manager = (NotificationManager) XApp.getInstance().getSystemService
                (Context.NOTIFICATION_SERVICE);

        // Request code 17 is fixed. PendingIntents are matched by their intent's target and not by
        // extras, so intents for the same screen share one PendingIntent, and FLAG_UPDATE_CURRENT
        // replaces its extras with this call's.
        PendingIntent pi = PendingIntent.getActivity(context, 17, jumpIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder
                (XApp.getInstance());
        // Both icons and the accent color come from this app's resources.
        builder.setSmallIcon(R.mipmap.role_driver);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap
                .ic_launcher));

        builder.setColor(context.getResources().getColor(R.color.colorPrimary));
        builder.setTicker(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(status);
        builder.setContentIntent(pi);

        //Android 8.0 后
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The package name serves as the single channel id for every notification posted here.
            String id = context.getPackageName();
            if (!isCreateChannel) {
                NotificationChannel notificationChannel = new NotificationChannel(id, "NotificationChannel", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                // A null sound makes the channel silent. On 8.0 and later the channel's settings,
                // not the builder's, govern sound and importance, and the app cannot change them
                // once the channel exists.
                notificationChannel.setSound(null, null);
                if (manager != null) {
                    manager.createNotificationChannel(notificationChannel);
                }
                isCreateChannel = true;
            }
            // Set on every call, even when the channel already exists, because each builder is
            // new.
            builder.setChannelId(id);
        }

        Notification notification = builder.build();
        // Removes the notification from the shade when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (manager != null) {
            // The long id is cast to int, keeping only its low 32 bits: 4294967297 becomes 1, so
            // it shares a slot with order 1. Orders of different service types that have the same
            // id also replace each other.
            manager.notify((int) orderId, notification);
        }
    }
}

/*
 * Application class. onCreate runs base setup, constructs MainConfig, then registers an
 * order-status broadcast receiver. attachBaseContext installs MultiDex. onTerminate unregisters
 * the receiver.
 */
package com.melnolix.trip.client.pack;

import android.content.Context;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;

import com.evterel.component.app.XApp;
import com.evterel.component.push.MessageReceiver;
import com.melnolix.trip.client.pack.config.MainConfig;

public class Application extends XApp {

    private OrderStatusChangeReceiver orderStatusChangeReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // The MainConfig instance is not kept, so it is used only for whatever its constructor
        // does with this application.
        new MainConfig(this);

        // 初始化订单状态改变广播
        orderStatusChangeReceiver = new OrderStatusChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MessageReceiver.MSG_ORDER_STATUS_CHANGE);
        // Registered on the application context, so the receiver stays active for the life of the
        // process.
        registerReceiver(orderStatusChangeReceiver, filter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after the base context is attached and before onCreate, so later code can
        // load classes from secondary dex files.
        MultiDex.install(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The null check skips unregistering if onCreate never assigned the receiver.
        if (orderStatusChangeReceiver != null) {
            unregisterReceiver(orderStatusChangeReceiver);
        }
    }
}

package com.melnolix.trip.client.pack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * TEMPORARY placeholder so that Application compiles while the real OrderStatusChangeReceiver
 * (src/main/java) is in the pom's exclude list (an exclude pattern covers every source root, so this
 * file has another name); the order-push issue (13) deletes this file.
 */
class OrderStatusChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

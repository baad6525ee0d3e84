// Stand-in for AMap's location SDK (com.amap.api.fence), which needs a device: watches the
// device's position (the location stand-in's reports) against polygon fences and, when the
// position goes into or out of a fence, sends the broadcast named by createPendingIntent with the
// int extra "event" (1 in, 2 out), if the activate action asks for that change (bit 1 in, bit 2
// out). The first position inside a fence counts as going in.
package com.amap.api.fence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoFenceClient {

    private static final int ACTION_IN = 1;
    private static final int ACTION_OUT = 2;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<GeoFence> fences = new ArrayList<>();
    private String action;
    private int activateAction = ACTION_IN;
    private GeoFenceListener listener;
    private AMapLocationClient locationClient;

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The broadcast action the fence events are sent with.
     */
    public PendingIntent createPendingIntent(String action) {
        this.action = action;
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    /**
     * Which changes are broadcast: 1 going in, 2 coming out (or both, 3).
     */
    public void setActivateAction(int action) {
        activateAction = action;
    }

    /**
     * Adds a polygon fence and starts watching the device's position.
     */
    public void addGeoFence(List<DPoint> points, String customId) {
        GeoFence fence = new GeoFence(customId, points);
        fences.add(fence);
        main.post(() -> {
            if (listener != null) {
                listener.onGeoFenceCreateFinished(Collections.singletonList(fence), 0, customId);
            }
        });
        if (locationClient == null) {
            locationClient = new AMapLocationClient(context);
            locationClient.setLocationListener(this::check);
            locationClient.startLocation();
        }
    }

    /**
     * Removes every fence and stops watching the device's position.
     */
    public void removeGeoFence() {
        fences.clear();
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient = null;
        }
    }

    private void check(AMapLocation location) {
        if (location.getErrorCode() != 0) {
            return;
        }
        for (GeoFence fence : fences) {
            List<LatLng> vertices = new ArrayList<>();
            for (DPoint p : fence.points) {
                vertices.add(new LatLng(p.getLatitude(), p.getLongitude()));
            }
            boolean inside = Polygon.contains(vertices, location.getLatitude(), location.getLongitude());
            int status = inside ? GeoFence.STATUS_IN : GeoFence.STATUS_OUT;
            boolean changed = fence.status != status && (inside || fence.status != 0);
            fence.status = status;
            if (changed && action != null
                    && (activateAction & (inside ? ACTION_IN : ACTION_OUT)) != 0) {
                Bundle extras = new Bundle();
                extras.putInt("event", status);
                extras.putString("customId", fence.customId);
                context.sendBroadcast(new Intent(action).setPackage(context.getPackageName()).putExtras(extras));
            }
        }
    }
}

// Stand-in for AMap's navigation SDK (com.amap.api.navi, about 5.x), which can't be had: drive
// routes planned from the first start to the first end point, with the same model as the search
// stand-in's routes (the straight line x 1.3, driven at 30 km/h); one route, id 0, announced to
// the listeners on the main thread. Navigation itself (startNavi) only tells the listeners it
// started.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {

    private static final double DETOUR = 1.3;
    private static final double SPEED_METERS_PER_SECOND = 30 / 3.6;

    private static AMapNavi instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    /** The stand-in's routes don't depend on the strategy. */
    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean avoidCost,
                               boolean highway, boolean multipleRoute) {
        return 0;
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, int strategy) {
        if (from == null || from.isEmpty() || to == null || to.isEmpty()) {
            return false;
        }
        float[] result = new float[1];
        Location.distanceBetween(from.get(0).getLatitude(), from.get(0).getLongitude(),
                to.get(0).getLatitude(), to.get(0).getLongitude(), result);
        double length = result[0] * DETOUR;
        paths.clear();
        paths.put(0, new AMapNaviPath((int) length, (int) (length / SPEED_METERS_PER_SECOND)));
        main.post(() -> {
            for (AMapNaviListener listener : new ArrayList<>(listeners)) {
                listener.onCalculateRouteSuccess(new int[]{0});
            }
        });
        return true;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    public boolean startNavi(int naviType) {
        for (AMapNaviListener listener : new ArrayList<>(listeners)) {
            listener.onStartNavi(naviType);
        }
        return true;
    }
}

// Stand-in for AMap's location SDK (com.amap.api.location), which needs a device. It reports the
// position Android's LocationManager holds (the newer of the GPS and network last known
// locations; a run or test sets it), every interval on the main thread. The address fields come
// from a small table of city centres (within 60 km); elsewhere they are empty. Without a position
// (or without the location permission) it reports error code 1.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final double CITY_RADIUS_METERS = 60000;

    /**
     * name, administrative code, telephone area code, latitude, longitude of the city centre.
     */
    private static final Object[][] CITIES = {
            {"北京市", "110000", "010", 39.9042, 116.4074},
            {"上海市", "310000", "021", 31.2304, 121.4737},
            {"广州市", "440100", "020", 23.1291, 113.2644},
            {"深圳市", "440300", "0755", 22.5431, 114.0579},
            {"成都市", "510100", "028", 30.5728, 104.0668},
    };

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(locate());
            }
            handler.postDelayed(this, option.interval);
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Reports at once, then every interval. Calling it again restarts the reports.
     */
    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    /**
     * Stops the reports.
     */
    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    private AMapLocation locate() {
        Location best = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location;
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                location = null;
            }
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        if (best == null) {
            return new AMapLocation("amap", 1);
        }
        for (Object[] city : CITIES) {
            float[] distance = new float[1];
            Location.distanceBetween(best.getLatitude(), best.getLongitude(),
                    (Double) city[3], (Double) city[4], distance);
            if (distance[0] <= CITY_RADIUS_METERS) {
                return new AMapLocation(best, (String) city[0], (String) city[1], (String) city[2]);
            }
        }
        return new AMapLocation(best, "", "", "");
    }
}

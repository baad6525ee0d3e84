// Stand-in for AMap's 3D map SDK (com.amap.api.maps), which needs native code and a device to
// render: a marker that glides along a list of points in a given time (moved on the main thread
// about every 50 ms of the main looper's clock).
package com.amap.api.maps.utils.overlay;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {

    private static final long FRAME_MS = 50;

    private final AMap map;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BitmapDescriptor descriptor;
    private Marker marker;
    private final List<LatLng> points = new ArrayList<>();
    private long totalDurationMs = 10000;
    private long startedAt;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            float done = Math.min(1f, (SystemClock.uptimeMillis() - startedAt) / (float) totalDurationMs);
            marker.setPosition(pointAt(done));
            if (done < 1f) {
                main.postDelayed(this, FRAME_MS);
            }
        }
    };

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
        if (marker != null) {
            marker.setIcon(descriptor);
        }
    }

    /**
     * Puts the marker here (making it on first use).
     */
    public void setPosition(LatLng position) {
        main.removeCallbacks(frame);
        if (marker == null) {
            marker = map.addMarker(new MarkerOptions().position(position).icon(descriptor).anchor(0.5f, 0.5f));
        } else {
            marker.setPosition(position);
        }
    }

    /**
     * Degrees, anticlockwise.
     */
    public void setRotate(float rotate) {
        if (marker != null) {
            marker.setRotateAngle(rotate);
        }
    }

    public void setPoints(List<LatLng> points) {
        this.points.clear();
        this.points.addAll(points);
    }

    /**
     * Seconds for the whole list of points.
     */
    public void setTotalDuration(int seconds) {
        totalDurationMs = Math.max(1, seconds * 1000L);
    }

    /**
     * Glides from the first point to the last; needs the marker (setPosition) and two points.
     */
    public void startSmoothMove() {
        main.removeCallbacks(frame);
        if (marker == null || points.size() < 2) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        main.post(frame);
    }

    /**
     * Takes the marker off the map; the next setPosition makes a new one.
     */
    public void removeMarker() {
        main.removeCallbacks(frame);
        if (marker != null) {
            marker.remove();
            marker = null;
        }
    }

    public Marker getMarker() {
        return marker;
    }

    /**
     * The point at this share (0..1) of the whole length of the list.
     */
    private LatLng pointAt(float share) {
        float[] lengths = new float[points.size() - 1];
        float total = 0;
        for (int i = 0; i < lengths.length; i++) {
            float[] result = new float[1];
            Location.distanceBetween(points.get(i).latitude, points.get(i).longitude,
                    points.get(i + 1).latitude, points.get(i + 1).longitude, result);
            lengths[i] = result[0];
            total += result[0];
        }
        float left = share * total;
        for (int i = 0; i < lengths.length; i++) {
            if (left <= lengths[i] && lengths[i] > 0) {
                double f = left / lengths[i];
                LatLng a = points.get(i);
                LatLng b = points.get(i + 1);
                return new LatLng(a.latitude + (b.latitude - a.latitude) * f,
                        a.longitude + (b.longitude - a.longitude) * f);
            }
            left -= lengths[i];
        }
        return points.get(points.size() - 1);
    }
}

/*
 * Keeps a map marker turned to the device heading. The constructor looks up the orientation sensor
 * once; registerSensorListener and unRegisterSensorListener start and stop its events, and
 * setMarker may be called at any time. Each event that passes the time and angle filters adds the
 * screen rotation to the azimuth, stores the result and rotates the marker if one is set.
 */
package com.garvoza.service.main.util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.amap.api.maps.model.Marker;

/**
 * Turns the own-position marker to the way the device points (the orientation sensor's azimuth,
 * corrected for the screen rotation). Without such a sensor the marker keeps its angle.
 */
public class SensorEventHelper implements SensorEventListener {

    /**
     * Updates closer together than this, or smaller than MIN_DEGREES, are skipped.
     */
    private static final long MIN_INTERVAL_MS = 100;
    private static final float MIN_DEGREES = 3;

    private final Context context;
    private final SensorManager sensorManager;
    private final Sensor sensor;
    private Marker marker;
    private float angle;
    /**
     * Time of the last applied update, not of the last event; starting at 0 lets the first event
     * through the time check.
     */
    private long lastTime;

    public SensorEventHelper(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when there is no SensorManager or no orientation sensor; the register methods then
        // do nothing.
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void registerSensorListener() {
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unRegisterSensorListener() {
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
        }
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() != Sensor.TYPE_ORIENTATION
                || System.currentTimeMillis() - lastTime < MIN_INTERVAL_MS) {
            return;
        }
        // Example: azimuth 350 with the screen at ROTATION_90 gives (350 + 90) % 360 = 80, and the
        // marker gets 360 - 80 = 280.
        float heading = (event.values[0] + screenRotation()) % 360;
        // Compared with the last applied heading, not the last event, so slow turns add up until
        // they reach 3 degrees.
        if (Math.abs(heading - angle) < MIN_DEGREES) {
            return;
        }
        angle = heading;
        lastTime = System.currentTimeMillis();
        if (marker != null) {
            // Marker angles turn anticlockwise, headings clockwise.
            marker.setRotateAngle(360 - angle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private int screenRotation() {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return 0;
        }
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}

// Stand-in for AMap's 3D map SDK (com.amap.api.maps), which needs native code and a device to
// render: the map object of a MapView. It keeps its camera, markers, lines and listeners and
// draws them on the MapView (no tiles). Moving the camera calls the camera-change listener on the
// main thread, once per move that changes the camera; a drag of the MapView moves the camera.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface InfoWindowAdapter {
        /**
         * The whole info window; null to use getInfoContents inside the default frame.
         */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnCameraChangeListener {
        /**
         * The camera moved (also during a drag).
         */
        void onCameraChange(CameraPosition position);

        /**
         * A move ended: after moveCamera/animateCamera, or when the finger leaves the map.
         */
        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    /**
     * AMap's first view: Beijing at zoom 10.
     */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapTouchListener mapTouchListener;
    private OnCameraChangeListener cameraChangeListener;
    private Marker infoWindowMarker;
    private boolean dragMoved;
    private boolean destroyed;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    /**
     * Every marker on the map (the stand-in's screen shows the whole map).
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.change.apply(camera, view.mapWidth(), view.mapHeight()), true);
    }

    /**
     * Goes to the end of the move at once (no animation frames), then reports it like moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.mapWidth(), view.mapHeight());
    }

    // Stand-in plumbing for Marker, Polyline and MapView (not AMap API). -------------------------

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        hideInfoWindow(marker);
        redraw();
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
        redraw();
    }

    public void showInfoWindow(Marker marker) {
        if (infoWindowAdapter == null || !markers.contains(marker)) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        infoWindowMarker = marker;
        view.showInfoWindow(window);
    }

    public void hideInfoWindow(Marker marker) {
        if (marker == infoWindowMarker) {
            infoWindowMarker = null;
            view.showInfoWindow(null);
        }
    }

    public void redraw() {
        view.invalidate();
        view.requestLayout();
    }

    Marker infoWindowMarker() {
        return infoWindowMarker;
    }

    List<Marker> markers() {
        return markers;
    }

    List<Polyline> polylines() {
        return polylines;
    }

    void loaded() {
        main.post(() -> {
            if (!destroyed && mapLoadedListener != null) {
                mapLoadedListener.onMapLoaded();
            }
        });
    }

    void destroy() {
        destroyed = true;
        main.removeCallbacksAndMessages(null);
    }

    /**
     * A finger on the map: the touch listener sees every event; a drag moves the camera with the
     * finger, and lifting the finger ends the move.
     */
    void touch(MotionEvent event, float dx, float dy) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && (dx != 0 || dy != 0)) {
            Point centre = new Point(Math.round(view.mapWidth() / 2f - dx), Math.round(view.mapHeight() / 2f - dy));
            LatLng target = getProjection().fromScreenLocation(centre);
            setCamera(new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing), false);
            dragMoved = true;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (dragMoved) {
                dragMoved = false;
                CameraPosition end = camera;
                post(() -> cameraChangeListener.onCameraChangeFinish(end));
            }
        }
    }

    private void setCamera(CameraPosition next, boolean finish) {
        if (next.equals(camera)) {
            return;
        }
        camera = next;
        redraw();
        post(() -> cameraChangeListener.onCameraChange(next));
        if (finish) {
            post(() -> cameraChangeListener.onCameraChangeFinish(next));
        }
    }

    private void post(Runnable call) {
        main.post(() -> {
            if (!destroyed && cameraChangeListener != null) {
                call.run();
            }
        });
    }
}

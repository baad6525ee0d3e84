// Stand-in for AMap's 3D map SDK (com.amap.api.maps), which needs native code and a device to
// render: the map object of a MapView. It keeps its camera, markers, lines, areas and listeners and
// draws them on the MapView (no tiles). Moving the camera calls the camera-change listener set at
// that time, on the main thread, once per move that changes the camera; a drag of the MapView
// moves the camera.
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
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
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

    public interface OnMarkerClickListener {
        /**
         * A tap on the marker; true when the listener handled it (no default info window).
         */
        boolean onMarkerClick(Marker marker);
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
    private final List<Polygon> polygons = new ArrayList<>();
    /**
     * AMap's first view: Beijing at zoom 10.
     */
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private OnMapLoadedListener mapLoadedListener;
    private OnMapTouchListener mapTouchListener;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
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

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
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

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(this, options);
        polygons.add(polygon);
        redraw();
        return polygon;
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

    public void removePolygon(Polygon polygon) {
        polygons.remove(polygon);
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

    List<Polygon> polygons() {
        return polygons;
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
            if (!dragMoved && event.getActionMasked() == MotionEvent.ACTION_UP) {
                tap(event.getX(), event.getY());
            }
            if (dragMoved) {
                dragMoved = false;
                CameraPosition end = camera;
                post(listener -> listener.onCameraChangeFinish(end));
            }
        }
    }

    /**
     * A tap: the topmost clickable marker whose image is under the finger goes to the marker-click
     * listener; without one, or when it doesn't handle it, the marker's info window shows.
     */
    private void tap(float x, float y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (!marker.isClickable() || marker.getPosition() == null || marker.getIcon() == null
                    || marker.getIcon().getBitmap() == null) {
                continue;
            }
            Point p = getProjection().toScreenLocation(marker.getPosition());
            float left = p.x - marker.getIcon().getBitmap().getWidth() * marker.getAnchorU();
            float top = p.y - marker.getIcon().getBitmap().getHeight() * marker.getAnchorV();
            if (x >= left && x <= left + marker.getIcon().getBitmap().getWidth()
                    && y >= top && y <= top + marker.getIcon().getBitmap().getHeight()) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                return;
            }
        }
    }

    private void setCamera(CameraPosition next, boolean finish) {
        if (next.equals(camera)) {
            return;
        }
        camera = next;
        redraw();
        post(listener -> listener.onCameraChange(next));
        if (finish) {
            post(listener -> listener.onCameraChangeFinish(next));
        }
    }

    private interface CameraCall {
        void to(OnCameraChangeListener listener);
    }

    /**
     * To the listener set at the time of the move, on the next turn of the main thread.
     */
    private void post(CameraCall call) {
        OnCameraChangeListener listener = cameraChangeListener;
        if (listener == null) {
            return;
        }
        main.post(() -> {
            if (!destroyed) {
                call.to(listener);
            }
        });
    }
}

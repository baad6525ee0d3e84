// Stand-in for AMap's 3D map SDK (com.amap.api.maps), which needs native code and a device to
// render: a plain view holding an AMap. It draws no tiles, only the map's lines and markers on a
// plain background, and the info window over its marker; a one-finger drag moves the camera. The
// map counts as loaded once onCreate has been called (the loaded listener runs on the next turn
// of the main thread).
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds one AMap, hands it its own size and each touch with the finger's movement since the last
 * event, and paints the map's areas, lines and markers (by z-index) through the map's projection.
 * Unlike AMap's MapView, which renders map tiles, this one draws no tiles, and before layout it
 * sizes the map to the screen.
 */
public class MapView extends FrameLayout {

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindow;
    private float lastX;
    private float lastY;
    private boolean created;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (!created) {
            created = true;
            map.loaded();
        }
    }

    public AMap getMap() {
        return map;
    }

    /**
     * Does nothing in this stub, unlike AMap's MapView, where onResume and onPause resume and
     * pause the map's rendering.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    void showInfoWindow(View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.infoWindowMarker();
        if (infoWindow != null && marker != null && marker.getPosition() != null) {
            // Above the marker's image, centred on it.
            Point p = map.getProjection().toScreenLocation(marker.getPosition());
            int iconHeight = marker.getIcon() == null || marker.getIcon().getBitmap() == null
                    ? 0 : marker.getIcon().getBitmap().getHeight();
            int x = p.x - infoWindow.getMeasuredWidth() / 2;
            int y = p.y - Math.round(iconHeight * marker.getAnchorV()) - infoWindow.getMeasuredHeight();
            infoWindow.layout(x, y, x + infoWindow.getMeasuredWidth(), y + infoWindow.getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xEE, 0xEC, 0xE4));
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polygon polygon : map.polygons()) {
            if (!polygon.isVisible()) {
                continue;
            }
            Path area = new Path();
            List<LatLng> vertices = polygon.getPoints();
            for (int i = 0; i < vertices.size(); i++) {
                Point p = projection.toScreenLocation(vertices.get(i));
                if (i == 0) {
                    area.moveTo(p.x, p.y);
                } else {
                    area.lineTo(p.x, p.y);
                }
            }
            area.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(polygon.getFillColor());
            canvas.drawPath(area, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(polygon.getStrokeColor());
            paint.setStrokeWidth(polygon.getStrokeWidth());
            canvas.drawPath(area, paint);
        }
        for (Polyline line : map.polylines()) {
            Path path = new Path();
            List<LatLng> points = line.getPoints();
            for (int i = 0; i < points.size(); i++) {
                Point p = projection.toScreenLocation(points.get(i));
                if (i == 0) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }
        List<Marker> markers = new ArrayList<>(map.markers());
        Collections.sort(markers, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (icon == null) {
                paint.setColor(Color.RED);
                canvas.drawCircle(p.x, p.y, 8, paint);
                continue;
            }
            canvas.save();
            canvas.rotate(-marker.getRotateAngle(), p.x, p.y);
            canvas.drawBitmap(icon, p.x - icon.getWidth() * marker.getAnchorU(),
                    p.y - icon.getHeight() * marker.getAnchorV(), null);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = 0;
        float dy = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dx = event.getX() - lastX;
            dy = event.getY() - lastY;
        }
        lastX = event.getX();
        lastY = event.getY();
        map.touch(event, dx, dy);
        return true;
    }
}

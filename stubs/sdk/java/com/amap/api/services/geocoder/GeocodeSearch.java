// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// reverse geocoding from the stand-in's table of places (StandInPlaces). A point gets the address
// of the nearest place; far from every place (the sea...) the address is empty. An address text
// gets the places of the query's city whose name or street contains it. The answer comes on the
// main thread with code 1000.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    /**
     * Coordinates in AMap's own system (the only one the stand-in knows).
     */
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        LatLonPoint point = query.getPoint();
        StandInPlaces.Place place = StandInPlaces.nearest(point.getLatitude(), point.getLongitude());
        RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(place));
        main.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        String text = query.getLocationName() == null ? "" : query.getLocationName().trim();
        String city = query.getCity();
        List<GeocodeAddress> found = new ArrayList<>();
        for (StandInPlaces.Place place : StandInPlaces.all()) {
            boolean inCity = city == null || city.isEmpty() || city.equals(place.city);
            if (!text.isEmpty() && inCity && (place.name.contains(text) || place.street.contains(text))) {
                found.add(new GeocodeAddress(place));
            }
        }
        GeocodeResult result = new GeocodeResult(found);
        main.post(() -> {
            if (listener != null) {
                listener.onGeocodeSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}

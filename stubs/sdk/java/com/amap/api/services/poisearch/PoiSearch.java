// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// place search over the stand-in's table of places (StandInPlaces). A place matches when its name
// or street contains the keyword (an empty keyword matches all), it is in the query's city (name,
// city code or administrative code; an empty city means anywhere) and, with a bound, within its
// radius; with a bound the places come nearest first, with their distance. At most 20 places a
// page (Query.setPageNum, pages counted from 0).
// The answer comes on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.StandInPlaces;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {

    static final int PAGE_SIZE = 20;

    public static class Query {
        final String keyword;
        final String city;
        int pageNum;

        /**
         * The stand-in's places have no category, so ctgr is not used.
         */
        public Query(String query, String ctgr, String city) {
            this.keyword = query == null ? "" : query.trim();
            this.city = city == null ? "" : city;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        final LatLonPoint center;
        final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        List<StandInPlaces.Place> found = new ArrayList<>();
        for (StandInPlaces.Place place : StandInPlaces.all()) {
            if (matches(place)) {
                found.add(place);
            }
        }
        if (bound != null) {
            double lat = bound.center.getLatitude();
            double lng = bound.center.getLongitude();
            Collections.sort(found, (a, b) -> Float.compare(a.distanceTo(lat, lng), b.distanceTo(lat, lng)));
        }
        ArrayList<PoiItem> pois = new ArrayList<>();
        int from = Math.min(query.pageNum * PAGE_SIZE, found.size());
        for (StandInPlaces.Place place : found.subList(from, Math.min(from + PAGE_SIZE, found.size()))) {
            PoiItem item = new PoiItem(place.id, new LatLonPoint(place.latitude, place.longitude),
                    place.name, place.street);
            if (bound != null) {
                item.setDistance(Math.round(place.distanceTo(bound.center.getLatitude(),
                        bound.center.getLongitude())));
            }
            pois.add(item);
        }
        PoiResult result = new PoiResult(pois);
        main.post(() -> {
            if (listener != null) {
                listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private boolean matches(StandInPlaces.Place place) {
        if (!query.keyword.isEmpty() && !place.name.contains(query.keyword)
                && !place.street.contains(query.keyword)) {
            return false;
        }
        if (!query.city.isEmpty() && !query.city.equals(place.city)
                && !query.city.equals(place.cityCode) && !query.city.equals(place.adCode)) {
            return false;
        }
        return bound == null || place.distanceTo(bound.center.getLatitude(),
                bound.center.getLongitude()) <= bound.radiusInMeters;
    }
}

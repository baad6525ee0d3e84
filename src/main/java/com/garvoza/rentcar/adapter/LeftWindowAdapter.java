/*
 * Builds the content of an AMap marker's info window from the marker's own text: the snippet is
 * shown as a distance and the title as a time, both parsed as HTML.
 */
package com.garvoza.rentcar.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garvoza.rentcar.R;

public class LeftWindowAdapter implements AMap.InfoWindowAdapter {

    private Context context;

    public LeftWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null leaves AMap's default window frame in place and makes it ask
        // getInfoContents for the inner view.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String distance = marker.getSnippet();
        String time = marker.getTitle();

        View infoWindow = LayoutInflater.from(context).inflate(
                R.layout.rental_left_info_window, null, false);

        TextView leftDis = infoWindow.findViewById(R.id.left_dis);
        TextView leftTime = infoWindow.findViewById(R.id.left_time);

        leftDis.setText(Html.fromHtml(distance));
        leftTime.setText(Html.fromHtml(time));

        return infoWindow;
    }
}

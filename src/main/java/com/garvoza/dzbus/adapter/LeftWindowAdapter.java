package com.garvoza.dzbus.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garvoza.dzbus.R;

/**
 * Info window of the bus screen's markers, both texts HTML: on the car, the snippet (distance
 * left) and the title (arrival time); on a station, only the title (its name).
 */
public class LeftWindowAdapter implements AMap.InfoWindowAdapter {

    private Context context;

    public LeftWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // null: the map's default frame holds the contents below.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dzbus_left_info_window, null, false);
        TextView leftDis = rootView.findViewById(R.id.left_dis);
        TextView leftTime = rootView.findViewById(R.id.left_time);

        if (marker.getSnippet() == null) {
            leftDis.setVisibility(View.GONE);
        } else {
            leftDis.setText(Html.fromHtml(marker.getSnippet()));
        }
        leftTime.setText(Html.fromHtml(marker.getTitle() == null ? "" : marker.getTitle()));
        return rootView;
    }
}

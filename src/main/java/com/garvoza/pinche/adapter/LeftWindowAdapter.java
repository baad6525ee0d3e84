package com.garvoza.pinche.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garvoza.pinche.R;

/**
 * Info window of the car marker: the snippet (distance left) and the title (arrival time), both
 * HTML.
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
        View rootView = LayoutInflater.from(context).inflate(R.layout.pinche_left_info_window, null, false);
        TextView leftDis = rootView.findViewById(R.id.left_dis);
        TextView leftTime = rootView.findViewById(R.id.left_time);

        leftDis.setText(Html.fromHtml(marker.getSnippet()));
        leftTime.setText(Html.fromHtml(marker.getTitle()));
        return rootView;
    }
}

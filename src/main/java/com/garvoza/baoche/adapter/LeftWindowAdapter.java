package com.garvoza.baoche.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.garvoza.baoche.R;

/**
 * Marker info window. The snippet fills the distance view and the title fills the time view, both
 * parsed as HTML; a missing snippet hides the distance view.
 */
public class LeftWindowAdapter implements AMap.InfoWindowAdapter {

    private Context context;

    public LeftWindowAdapter(Context context) {
        this.context = context;
    }
    @Override
    public View getInfoWindow(Marker marker) {
        // Returning null keeps the default window frame, so only the contents come from
        // getInfoContents.
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        String mile = marker.getSnippet();
        String time = marker.getTitle();
        View rootView = LayoutInflater.from(context).inflate(R.layout.baoche_left_info_window,null,false);
        TextView left_dis = rootView.findViewById(R.id.left_dis);
        TextView left_time = rootView.findViewById(R.id.left_time);

        // A marker with only a title (a custom-bus stop) hides the distance view.
        if (mile == null) {
            left_dis.setVisibility(View.GONE);
        } else {
            left_dis.setText(Html.fromHtml(mile));
        }
        left_time.setText(Html.fromHtml(time == null ? "" : time));
        return rootView;
    }
}

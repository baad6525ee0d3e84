package com.garvoza.dzbus.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A line with its stations in riding order (GET .../passenger/line/{id}).
 */
public class LineDetailBean {

    private List<LineDetailListBean> stations;

    /**
     * Never null: a line sent without stations gives an empty list.
     */
    public List<LineDetailListBean> getStations() {
        if (stations == null) {
            stations = new ArrayList<>();
        }
        return stations;
    }
}

/*
 * Groups a line's id and name with the list of its stations.
 */
package com.garvoza.bus.entity;

import java.util.List;

public class BusOrderState {
    public long lineId;
    public String lineName;

    public List<LineStation> stations;
}

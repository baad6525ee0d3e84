/*
 * Data holder for a route that keeps both station names and the full Station objects.
 */
package com.garvoza.pinche.entity;

import com.evterel.common.entity.Station;

public class AirLine {

    public int     id;

    public String  startStation, endStation, shortName;
    public Station startStationVo;
    public Station endStationVo;
}

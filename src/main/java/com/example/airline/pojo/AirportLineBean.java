/*
 * One airport line, with the display names used in the list and the Station objects passed along
 * on click.
 */
package com.example.airline.pojo;

import com.evterel.common.entity.Station;

public class AirportLineBean {

    public int id;

    public String shortName;

    public String startStation;

    public String endStation;

    public Station startStationVo;

    public Station endStationVo;
}

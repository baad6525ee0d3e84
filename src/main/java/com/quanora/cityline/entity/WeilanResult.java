package com.quanora.cityline.entity;

import java.util.List;

/**
 * Answer of CitylineService.getWeilaninfo: the corner points of the pickup area (start) and the
 * drop-off area (end) of a schedule.
 */
public class WeilanResult {

    public List<WeilanInfo> startCoordinateVoList;
    public List<WeilanInfo> endCoordinateVoList;
}

/*
 * Result extending EmResult that carries two coordinate lists, one for the start side and one for
 * the end side.
 */
package com.garvoza.pinche.entity;

import com.evterel.component.result.EmResult;

import java.util.List;

public class WeilanResult extends EmResult {

    public List<WeilanInfo> startCoordinateVoList;
    public List<WeilanInfo> endCoordinateVoList;
}

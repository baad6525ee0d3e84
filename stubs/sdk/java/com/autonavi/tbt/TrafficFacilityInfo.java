// Stand-in for AMap's navigation SDK (com.autonavi.tbt, about 5.x), which can't be had: a type
// the navigation listener's callbacks carry; the stand-in never sends it.
package com.autonavi.tbt;

public class TrafficFacilityInfo {
}

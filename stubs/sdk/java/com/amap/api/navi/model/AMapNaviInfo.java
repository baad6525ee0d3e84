// Stand-in for AMap's navigation SDK (com.amap.api.navi, about 5.x), which can't be had:
// a type the navigation listener's callbacks carry; the stand-in never sends it.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}

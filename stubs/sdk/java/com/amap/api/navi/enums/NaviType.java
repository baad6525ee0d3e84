// Stand-in for AMap's navigation SDK (com.amap.api.navi, about 5.x), which can't be had: the kinds
// of navigation (callers also pass the literal 1 for GPS).
package com.amap.api.navi.enums;

public class NaviType {
    public static final int GPS = 1;
    public static final int EMULATOR = 2;
}

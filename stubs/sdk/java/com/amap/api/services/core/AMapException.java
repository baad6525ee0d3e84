// Stand-in for AMap's search SDK (com.amap.api.services), whose answers come from AMap's servers:
// its result codes (1000 = success).
package com.amap.api.services.core;

public class AMapException extends Exception {

    public static final int CODE_AMAP_SUCCESS = 1000;
}

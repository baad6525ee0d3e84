package com.evterel.component.utils;

/**
 * Thin wrapper of android.util.Log.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }
}

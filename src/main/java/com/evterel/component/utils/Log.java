/*
 * Passes error and info messages to android.util.Log, turning a null message into the text "null"
 * first.
 */
package com.evterel.component.utils;

/**
 * Thin wrapper of android.util.Log.
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }
}

/*
 * Stand-in for Tencent's QQ open SDK logging (not served): the console tracer, which passes every
 * message to logcat (android.util.Log) at the priority of its level.
 */
package com.tencent.open.a;

import android.util.Log;

public class e {
    public static final e a = new e();

    /** Levels 1, 2, 4, 8, 16 are verbose, debug, info, warn, error; the header (32) is info. */
    public void b(int level, Thread thread, long when, String tag, String msg, Throwable tx) {
        switch (level) {
            case 1:
                Log.v(tag, msg, tx);
                break;
            case 2:
                Log.d(tag, msg, tx);
                break;
            case 8:
                Log.w(tag, msg, tx);
                break;
            case 16:
                Log.e(tag, msg, tx);
                break;
            default:
                Log.i(tag, msg, tx);
                break;
        }
    }
}

/*
 * Stand-in for Tencent's QQ open SDK logging (not served): the log header (app and device) and the
 * app's files directory, both read from the running Application; "" and null before there is one.
 */
package com.tencent.open.utils;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class d {

    public static String b() {
        Context context = a();
        if (context == null) {
            return "";
        }
        return "AppPackage:" + context.getPackageName() + " Model:" + Build.MODEL
                + " Android:" + Build.VERSION.RELEASE;
    }

    public static File c() {
        Context context = a();
        return context == null ? null : context.getFilesDir();
    }

    /** The SDK is handed no Context here, so it asks the framework for the current Application. */
    private static Context a() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}

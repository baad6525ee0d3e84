package com.evterel.component.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * Status bar helpers.
 */
public class AlexStatusBarUtils {

    /**
     * Lets the screen draw under a transparent status bar; the toolbar is pushed down by the
     * status bar's height so its contents stay clear of it.
     */
    public static void setTransparentStatusBar(Activity activity, View toolbar) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (toolbar != null) {
            int statusBarHeight = 0;
            int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (id > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(id);
            }
            toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + statusBarHeight,
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        }
    }
}

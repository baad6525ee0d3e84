package com.evterel.component.utils;

import android.content.res.Resources;

/**
 * Display sizes.
 */
public class UIDisplayHelper {

    /**
     * dp to pixels at the system display's density, rounded.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}

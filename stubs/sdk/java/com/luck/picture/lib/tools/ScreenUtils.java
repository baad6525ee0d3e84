/*
 * Stand-in for PictureSelector (com.luck.picture.lib, not served): its screen-size helper.
 * Called members only.
 */
package com.luck.picture.lib.tools;

import android.content.Context;

public class ScreenUtils {

    /**
     * Density-independent pixels to pixels, rounded.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

/*
 * Stand-in for PictureSelector (com.luck.picture.lib, not served): a small working replacement that
 * gets one picture through Android's own camera or picker intents. Called members only.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** Pictures only (the only kind this stand-in handles). */
    public static int ofImage() {
        return 1;
    }
}

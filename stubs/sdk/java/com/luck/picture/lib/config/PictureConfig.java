/*
 * Stand-in for PictureSelector (com.luck.picture.lib, not served): a small working replacement that
 * gets one picture through Android's own camera or picker intents. Called members only.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {

    /** Request code the callers pass to forResult and match in onActivityResult. */
    public static final int CHOOSE_REQUEST = 188;

    /** One picture at a time (the only mode of this stand-in). */
    public static final int SINGLE = 1;

    /** Extra of the result Intent holding the ArrayList of LocalMedia. */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}

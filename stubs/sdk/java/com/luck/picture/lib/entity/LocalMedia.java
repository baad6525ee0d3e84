/*
 * Stand-in for PictureSelector (com.luck.picture.lib, not served): a small working replacement that
 * gets one picture through Android's own camera or picker intents. Called members only.
 */
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * The picture handed back: its cropped file and its compressed file (null when cropping or
 * compressing was not asked for).
 */
public class LocalMedia implements Serializable {

    private final String cutPath;
    private final String compressPath;

    public LocalMedia(String cutPath, String compressPath) {
        this.cutPath = cutPath;
        this.compressPath = compressPath;
    }

    public String getCutPath() {
        return cutPath;
    }

    public String getCompressPath() {
        return compressPath;
    }
}

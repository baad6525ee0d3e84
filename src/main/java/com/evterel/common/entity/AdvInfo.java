package com.evterel.common.entity;

import android.support.annotation.NonNull;

public class AdvInfo implements Comparable<AdvInfo> {
    public String advertisementImg;
    public String urlAddress;
    public int sort;

    @Override
    public int compareTo(@NonNull AdvInfo another) {
        // Orders by ascending sort. Equal sort values compare as 0.
        return Integer.compare(this.sort, another.sort);
    }
}

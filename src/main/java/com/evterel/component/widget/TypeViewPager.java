package com.evterel.component.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the car-type gallery (a plain ViewPager; the layout lets the neighbouring pages
 * show at the sides).
 */
public class TypeViewPager extends ViewPager {

    public TypeViewPager(Context context) {
        super(context);
    }

    public TypeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

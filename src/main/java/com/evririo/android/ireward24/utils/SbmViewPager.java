/*
 * ViewPager of the locations screen, with no behaviour of its own.
 */
package com.evririo.android.ireward24.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the locations screen (layout activity_locations), paging its list and map tabs.
 */
public class SbmViewPager extends ViewPager {

    /**
     * The constructor layout inflation calls with the XML attributes.
     */
    public SbmViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for MPAndroidChart's ViewPortHandler (the library is not available here): holds the
// chart's content rectangle and the maximum x zoom that was set.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF mContentRect = new RectF();
    private float mMaxScaleX = Float.MAX_VALUE;

    public RectF getContentRect() {
        return mContentRect;
    }

    public void setMaximumScaleX(float xScale) {
        mMaxScaleX = xScale;
    }

    public float getMaxScaleX() {
        return mMaxScaleX;
    }
}

// Stand-in for MPAndroidChart's BarChart (the library is not available here): draws each entry of
// the shown sets as a bar 0.85 x units wide, from 0 up to its value, with value texts above.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.Entry;

public class BarChart extends BarLineChartBase<BarData> {

    private static final float BAR_WIDTH = 0.85f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub always pads the x axis by 0.5 on each side; MPAndroidChart's BarChart pads by half
     * the bar width, and only when fit bars is turned on.
     */
    @Override
    protected float getXPadding() {
        return 0.5f;
    }

    @Override
    protected void drawData(Canvas c) {
        for (BarDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (!set.isVisible() || count == 0) {
                continue;
            }
            float[] tops = new float[count * 2];
            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float[] rect = {e.getX() - BAR_WIDTH / 2, e.getY(), e.getX() + BAR_WIDTH / 2, 0f};
                mTransformer.pointValuesToPixel(rect);
                float top = Math.min(rect[1], rect[3]);
                float bottom = Math.max(rect[1], rect[3]);
                int[] gradient = set.getGradientColors();
                if (gradient != null) {
                    mPaint.setColor(Color.BLACK);
                    mPaint.setShader(new LinearGradient(0, top, 0, bottom, gradient[0], gradient[1], Shader.TileMode.CLAMP));
                } else {
                    mPaint.setColor(set.getColor());
                }
                c.drawRect(rect[0], top, rect[2], bottom, mPaint);
                mPaint.setShader(null);
                tops[2 * i] = (rect[0] + rect[2]) / 2;
                tops[2 * i + 1] = rect[1];
            }
            drawValues(c, set, tops);
        }
    }
}

// Stand-in for MPAndroidChart's BarDataSet (the library is not available here): a bar series,
// filled with its colour or with the gradient that was set (start at the top, end at the bottom).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private int[] mGradientColors;

    public BarDataSet(List<BarEntry> values, String label) {
        super(values, label);
    }

    public void setGradientColor(int startColor, int endColor) {
        mGradientColors = new int[]{startColor, endColor};
    }

    /** Start and end colour, or null when no gradient was set. */
    public int[] getGradientColors() {
        return mGradientColors;
    }
}

// Stand-in for MPAndroidChart's LineData (the library is not available here).
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {

    public LineData() {
    }
}

// Stand-in for MPAndroidChart's BarData (the library is not available here).
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    public BarData() {
    }
}

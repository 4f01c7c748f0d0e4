// Stand-in for MPAndroidChart's IndexAxisValueFormatter (the library is not available here): the
// app subclasses it and overrides getFormattedValue(float); the axes call that for their labels.
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter {

    public IndexAxisValueFormatter() {
    }

    public String getFormattedValue(float value) {
        return "";
    }
}

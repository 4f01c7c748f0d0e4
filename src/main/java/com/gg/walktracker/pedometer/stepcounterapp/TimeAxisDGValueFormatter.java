/*
 * Formats a chart x-axis value as a millisecond time: formatTimeUnit of the value, a colon, then
 * sdfDateS output; any exception yields "00:00".
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

public class TimeAxisDGValueFormatter extends IndexAxisValueFormatter {

    @Override
    public String getFormattedValue(float value) {
        try {
          return ParentDGActivity.formatTimeUnit((long)value)+":"+ ParentDGActivity.sdfDateS.format((long)value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "00:00";
    }

}

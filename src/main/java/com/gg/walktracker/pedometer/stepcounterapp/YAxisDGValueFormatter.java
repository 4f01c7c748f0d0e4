/*
 * Formats y-axis values to two decimals in the English locale with no unit appended; for example,
 * 3.456 becomes "3.46" whatever the altitude unit setting.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.content.Context;

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.Locale;

public class YAxisDGValueFormatter extends IndexAxisValueFormatter {

    private Context context;

    public YAxisDGValueFormatter(Context context) {
        this.context = context;
    }

    @Override
    public String getFormattedValue(float value) {
        MyDGUtility.getDGAltitudeUnit(context);
        return String.format(Locale.ENGLISH,"%.2f",value);
    }
}

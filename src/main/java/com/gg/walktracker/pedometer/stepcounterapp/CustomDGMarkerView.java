package com.gg.walktracker.pedometer.stepcounterapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.Locale;

/**
 * Custom Marker View - it shows a tiny popup while clicking over any point in chart
 */
@SuppressLint("ViewConstructor")
public class CustomDGMarkerView extends MarkerView {

    private final TextView tvContent;

    public CustomDGMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = findViewById(R.id.tvContent);
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        float value = e.getY();
        // Locale.ENGLISH keeps '.' as decimal mark; 12.3456 shows as "12.35".
        tvContent.setText(String.format(Locale.ENGLISH, "%.2f", value));
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Centers the popup horizontally above the point: a 100x40 view gives offset (-50, -40).
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}

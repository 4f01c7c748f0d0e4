package com.gg.walktracker.pedometer.stepcounterapp;

import android.content.Context;

/**
 * Formats a compass heading as whole degrees and the nearest of the eight points, e.g. 123 gives
 * "123° SE" and 360 gives "0° N".
 */
public class SOTWDGFormatter {

    private static final String[] SIDES_DG = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public SOTWDGFormatter(Context context) {
    }

    public String formatDG(float azimuth) {
        int degrees = ((Math.round(azimuth) % 360) + 360) % 360;
        return degrees + "° " + SIDES_DG[Math.round(degrees / 45f) % 8];
    }
}

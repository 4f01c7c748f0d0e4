/*
 * Static helpers: the altitude unit is kept under key "altitude" in the private "main"
 * preferences, defaulting to "meter", and the other methods convert length, speed and pressure or
 * show the purchase dialog.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

public class MyDGUtility {

    Context context;
    public MyDGUtility(Context context) {
        this.context = context;
    }

    public static String getDGAltitudeUnit(Context context) {
        return context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .getString("altitude", "meter");
    }

    /**
     * commit writes synchronously; its success flag is not returned.
     */
    public static void setAltitudeDGUnit(Context context, String unit) {
        context.getSharedPreferences("main", Context.MODE_PRIVATE)
                .edit().putString("altitude", unit).commit();
    }

    public static void showPurchaseDGDialog(Activity activity){
        // A null or destroyed activity gets no dialog; the cast below requires an
        // AppCompatActivity.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        PurchaseDGDialog tutorialsDialog = PurchaseDGDialog.newInstance();
        FragmentTransaction ft = ((AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
        ft.add(tutorialsDialog, "dialog");
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state.
        ft.commitAllowingStateLoss();
    }

    public static double meterDGToFeet(double meters) {
        return meters * 3.28084D;
    }

    public static double feetDGToMeter(double feet) {
        return feet / 3.28084D;
    }

    /**
     * 5280 ft gives about 1.0000 mi.
     */
    public static double feetDGToMile(double feet) {
        return feet * 0.000189394D;
    }

   public static double mPerSecondToKmPerHour(double metersPerSecond) {
        // 2.9 m/s × 3.6 = 10.44 km/h.
        return metersPerSecond * 3.6;
    }
    public static double mPerSecondToMilesPerHour(double metersPerSecond) {
        // 10 m/s gives 22.3694 mph.
        return metersPerSecond * 2.23694;
    }

    public static double meterDGToMile(double meters) {
        return meters * 0.000621371D;
    }

    public static double meterDGToKM(double meters) {
        return meters / 1000;
    }

    /**
     * For a reading in hPa, 1013.25 gives about 1.000 atm here, 14.70 psi with toDGPSI and 29.92
     * inHg with toDGINHG.
     */
    public static double toDGATM(double pressure) {
        return pressure * 0.000986923;
    }

    public static double toDGPSI(double pressure) {
        return pressure * 0.0145038;
    }

    public static double toDGINHG(double pressure) {
        return pressure * 0.02953;
    }

}

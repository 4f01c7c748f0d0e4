/*
 * A static info screen whose ok handler just acts like the back button.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.os.Bundle;
import android.view.View;

public class InfoDGDGActivity extends ParentDGActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_info);
    }

    public void ok(View view) {
        onBackPressed();
    }
}

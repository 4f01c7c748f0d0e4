/*
 * Shows the saved-locations screen by placing a new SavedDGLocationsFragment into flContainer each
 * time the activity is created, with the up button enabled in the action bar.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.os.Bundle;

import fragments.SavedDGLocationsFragment;

public class FavouritesDGLocationsDGActivity extends ParentDGActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourites_dg_locations);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().beginTransaction().replace(R.id.flContainer, new SavedDGLocationsFragment()).commit();
    }
}

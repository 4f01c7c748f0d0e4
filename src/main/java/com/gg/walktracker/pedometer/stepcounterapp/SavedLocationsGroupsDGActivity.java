/*
 * Shows the groups fragment under an action bar with up navigation; both listener callbacks have
 * empty bodies, so group clicks and fragment interactions change nothing on this screen.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.net.Uri;
import android.os.Bundle;

import fragments.GroupsDGFragment;

/**
 * Drawer "Groups": hosts GroupsDGFragment, whose add action sits in this screen's action bar.
 */
public class SavedLocationsGroupsDGActivity extends ParentDGActivity implements GroupsDGFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_saved_locations_groups);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Added only on first creation; after recreation the fragment manager restores the
        // existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            fragmentDGManager.beginTransaction().add(R.id.flContainer, new GroupsDGFragment()).commit();
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onGroupClick(long groupID) {

    }
}

/*
 * Runs an altitude screen that gets its own fused-location fixes instead of relying on another
 * activity. onCreate reuses or adds the fragment tagged "altitude" in offline mode. It then builds
 * a one-second high-accuracy request and a callback that subtracts the geoid offset at each fix's
 * coordinates from its altitude, stores the fix in locationDG and notifies the fragment. Updates
 * run only between onResume and onPause, and only while fine-location permission is held.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import GPSDGAltitudeCorrection.CorrectionDGLocation;
import GPSDGAltitudeCorrection.GeoidDG;

import android.Manifest;
import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

/**
 * Drawer "offlineAltitude": AltitudeDGFragment without its online source. MainDGDGActivity is not
 * behind it to feed fixes, so this screen keeps its own geoid-corrected locationDG, which the
 * fragment reads, and passes each fix on to it.
 */
public class OfflineDGAltitudeDGActivity extends ParentDGActivity {
    /**
     * Request code handed to requestLocationDGPermission when asking for fine-location access.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Stays null until the first callback arrives, so anything reading it before then must handle
     * a missing fix.
     */
    public Location locationDG = null;
    AltitudeDGFragment altitudeDGFragment;
    FusedLocationProviderClient fusedDGLocationProviderClient;
    LocationRequest locationRequestDG;
    LocationCallback locationCallbackDG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_offline_altitude);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Looking up by tag first means that, after the activity is recreated, the fragment
        // restored by the fragment manager is reused rather than a second one being stacked on
        // top.
        altitudeDGFragment = (AltitudeDGFragment) fragmentDGManager.findFragmentByTag("altitude");
        if (altitudeDGFragment == null) {
            altitudeDGFragment = new AltitudeDGFragment();
            Bundle b = new Bundle();
            b.putBoolean("isOnlineMode", false);
            altitudeDGFragment.setArguments(b);
            fragmentDGManager.beginTransaction().add(R.id.flContainer, altitudeDGFragment, "altitude").commit();
        }

        fusedDGLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Asks for a fix every 1000 ms at high accuracy, delivered only after the device has moved
        // at least 1 metre.
        locationRequestDG = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).setMinUpdateDistanceMeters(1).build();
        locationCallbackDG = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // Only the newest fix in a batch is used; any earlier fixes in the same result are
                // dropped.
                Location location = locationResult.getLastLocation();
                // Example: a raw altitude of 150 m where the geoid offset is 40 m is stored as 110
                // m. The fix object itself is changed in place before it is published.
                location.setAltitude(location.getAltitude() - GeoidDG.getOffset(new CorrectionDGLocation(location.getLatitude(), location.getLongitude())));
                locationDG = location;
                // Called after locationDG is assigned, so the fragment reads the corrected fix.
                altitudeDGFragment.updateDGLocation();
            }
        };

        // Updates start in onResume, which follows the permission answer.
        if (!MainDGDGActivity.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestLocationDGPermission(LOCATION_PERMISSION_REQUEST_CODE);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();
        // Checked again because the user may have refused; requestLocationUpdates without the
        // permission throws a SecurityException, and the SuppressLint annotation only silences
        // lint.
        if (MainDGDGActivity.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Callbacks are delivered on the main looper, so the fragment can touch its views
            // directly.
            fusedDGLocationProviderClient.requestLocationUpdates(locationRequestDG, locationCallbackDG, Looper.getMainLooper());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so no fixes arrive while the screen is in the background.
        fusedDGLocationProviderClient.removeLocationUpdates(locationCallbackDG);
    }
}

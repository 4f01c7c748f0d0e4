/*
 * Hosts a location-info fragment and keeps it current through two broadcasts. onCreate builds the
 * starting location and address from the launch intent, adds the fragment, then registers both
 * receivers, which onDestroy unregisters. Location broadcasts are turned into a Location the same
 * way as the launch intent and passed to the fragment, while address broadcasts are written
 * straight into the fragment's address text view.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import fragments.LocationInfoDGFragment;

public class LocationInfoContainerActivity extends ParentDGActivity {
    public String addressDGString = "";
    public Location locationDG = null;
    LocationInfoDGFragment locationInfoDGFragment;
    BroadcastReceiver locationUpdatedBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            prepareLocation(intent);
            locationInfoDGFragment.updateDGCurrentLocationParam(locationDG);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_info_container);
        prepareLocation(getIntent());
        addressDGString = getIntent().getStringExtra("addressString");
        locationInfoDGFragment = new LocationInfoDGFragment();
        fragmentDGManager.beginTransaction().add(R.id.clContainer, locationInfoDGFragment).commit();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From Android O onward the receivers are registered as not exported, so broadcasts
            // from other apps cannot reach them.
            registerReceiver(locationUpdatedBCR, new IntentFilter("locationUpdatedBCR")
                    , RECEIVER_NOT_EXPORTED);
            registerReceiver(addressUpdatedBCR, new IntentFilter("addressUpdatedBCR")
                    , RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(locationUpdatedBCR, new IntentFilter("locationUpdatedBCR"));
            registerReceiver(addressUpdatedBCR, new IntentFilter("addressUpdatedBCR"));
        }
    }

    private void prepareLocation(Intent intent) {
        // A missing lat, lng or altitude extra defaults to 0, so an intent without extras yields
        // the point at 0,0 with zero altitude.
        Location location = new Location("");
        location.setLatitude(intent.getDoubleExtra("lat", 0));
        location.setLongitude(intent.getDoubleExtra("lng", 0));
        location.setAltitude(intent.getDoubleExtra("altitude", 0));
        locationDG = location;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(locationUpdatedBCR != null) {
            unregisterReceiver(locationUpdatedBCR);
        }
        if(addressUpdatedBCR != null){
            unregisterReceiver(addressUpdatedBCR);
        }
    }

    BroadcastReceiver addressUpdatedBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the text view changes here; addressDGString keeps the value read from the
            // launch intent.
            locationInfoDGFragment.tvDGAddress.setText(intent.getStringExtra("addressString"));
        }
    };

    public void finishActivity(View view) {
        finish();
    }
}

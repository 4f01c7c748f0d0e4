/*
 * Shows a Google map with one marker at the device's position, titled with its adjusted altitude
 * in the unit stored through MyDGUtility. onCreate starts loading the map and builds the fused
 * location request and callback. The first onResume runs a settings check, which asks for location
 * permission, shows the system resolution dialog (answered in onActivityResult) or starts updates.
 * Each fix goes through the callback, which adjusts the altitude, converts it and creates or moves
 * the marker. onPause removes updates and later resumes request them again. onMapReady enables the
 * my-location layer, centres on the last known fix and lets the info window open three seconds
 * after the map loads.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import GPSDGAltitudeCorrection.CorrectionDGLocation;
import GPSDGAltitudeCorrection.GeoidDG;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import app.AppDGController;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.Task;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MapsDGDGActivity extends ParentDGActivity
        implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener {
    private static final int REQUEST_UPDATE_SETTINGS = 56;
    /**
     * Request code given to the settings resolution dialog; onActivityResult matches on it to
     * rerun the settings check.
     */
    private static final int REQUEST_CHECK_SETTINGS = 99;
    /**
     * Last altitude converted into the chosen unit; reset to 0 at each fix and left at 0 when the
     * adjusted altitude is exactly zero.
     */
    double altitudeInDGUnit;
    FusedLocationProviderClient fusedDGLocationProviderClient;
    LocationRequest locationDGRequest;
    LocationCallback locationDGCallback;
    Location locationDG;
    /**
     * The only marker this activity draws: created on the first usable fix after the map is ready,
     * then moved on later fixes.
     */
    Marker markerDG;
    /**
     * Single-use timer for the three-second info-window delay; once cancelled, by its own task or
     * in onDestroy, it cannot schedule again.
     */
    Timer timerDG=new Timer();
    /**
     * False until the first onResume has run; onResume uses it to choose between the full settings
     * check and a plain request for updates.
     */
    boolean isCalled;
    Runnable updateDG=null;
    /**
     * Created along with the activity, so runnables posted through it run on the main thread,
     * where map objects may be touched.
     */
    Handler handlerDG=new Handler();
    private GoogleMap mDGMap;
    private LocationManager locationDGManager;
    /**
     * Set by the delayed task; until then a newly created marker keeps its info window closed.
     */
    boolean shouldShowDGInfoWindow;

    /**
     * Returns false at the first denied permission, otherwise true; a null context, a null array
     * or an empty list also gives true.
     */
    public static boolean hasDGPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_maps);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        locationDGManager = (LocationManager)
                context.getSystemService(Context.LOCATION_SERVICE);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady arrives later, so mDGMap stays null until then, and the menu and location
        // callback check for that.
        mapFragment.getMapAsync(this);
        fusedDGLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // The request and the callback must exist before onResume, which passes both to the fused
        // provider.
        buildLocationRequest();
        buildLocationCallBack(this);
        // Runtime prompts are only needed from Android 6.0 on; a missing fine or coarse grant
        // leads to a request for fine location only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionDGcheck();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.maps_dg_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Map type changes are ignored until onMapReady has set mDGMap.
        if (id == R.id.normal) {
            if (mDGMap != null)
                mDGMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (id == R.id.terrain) {
            if (mDGMap != null)
                mDGMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else if (id == R.id.satellite) {
            if (mDGMap != null)
                mDGMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (id == R.id.hybrid) {
            if (mDGMap != null)
                mDGMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (id == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Asks the settings client whether the device's location settings satisfy locationDGRequest;
     * the answer arrives asynchronously in the listener below.
     */
    public void startDGLocation() {
        LocationSettingsRequest.Builder locationSettingsBuilder = new LocationSettingsRequest
                .Builder()

                .addLocationRequest(locationDGRequest);
        Task<LocationSettingsResponse> locationSettingsTask = LocationServices.getSettingsClient(this).checkLocationSettings(locationSettingsBuilder.build());

        locationSettingsTask.addOnCompleteListener(task -> {
            try {
                // getResult rethrows a failed check as ApiException, which sends control to the
                // catch block.
                LocationSettingsResponse response = task.getResult(ApiException.class);
                // With neither fine nor coarse location granted, the user is asked for fine
                // location, and onRequestPermissionsResult calls this method again once it is
                // granted.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    permissionDGcheck();
                } else {
                    // A null looper makes the callback run on the calling thread's looper, here
                    // the main thread on which the task listener runs.
                    fusedDGLocationProviderClient.requestLocationUpdates(locationDGRequest, locationDGCallback, null);

                }
            } catch (ApiException apiException) {
                switch (apiException.getStatusCode()) {
                    // The system can fix the settings itself: the answer to its dialog returns
                    // through onActivityResult with REQUEST_CHECK_SETTINGS.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) apiException;
                            resolvableApiException.startResolutionForResult(this, REQUEST_CHECK_SETTINGS);
                        } catch (Exception e) {
                            Toast.makeText(this, "Enable Location", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // The settings cannot be changed from here, so the user is only told to enable
                    // location; any other status code is ignored.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Toast.makeText(this, "Enable Location", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationSettingsStates.fromIntent(getIntent());

        // Only the settings-resolution result is handled; an accepted dialog reruns the whole
        // check, which then requests updates.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        startDGLocation();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(this, "Enable Location", Toast.LENGTH_SHORT).show();
                        break;
                }
        }
    }

    /**
     * High accuracy, a fix about every 10 s but never faster than every 5 s, and only after the
     * device has moved at least 5 m.
     */
    public void buildLocationRequest() {
        locationDGRequest = new LocationRequest();
        locationDGRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationDGRequest.setInterval(10000);
        locationDGRequest.setFastestInterval(5000);
        locationDGRequest.setSmallestDisplacement(5.0f);

    }

    /**
     * Stores the callback in locationDGCallback; each fix replaces locationDG and refreshes the
     * marker.
     */
    private void buildLocationCallBack(final Context context) {
        locationDGCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Fixes that still arrive after the activity is destroyed are dropped.
                if (isDestroyed()) {
                    return;
                }
                // Only the newest location in a batch is used.
                Location location = locationResult.getLastLocation();
                // The altitude is reduced by the offset GeoidDG returns for this latitude and
                // longitude, and the rest of the callback and locationDG see the adjusted value.
                location.setAltitude(location.getAltitude() - GeoidDG.getOffset(new CorrectionDGLocation(location.getLatitude(), location.getLongitude())));
                locationDG = location;
                double altitude = location.getAltitude();
                String unit = "";
                altitudeInDGUnit = 0;
                // An altitude of exactly zero skips conversion and the marker update, leaving
                // altitudeInDGUnit at 0.
                if (altitude != 0) {
                    // Unit names are matched exactly: any stored value other than "feet" or
                    // "mile", including the default "meter", is shown in meters; for 100 m, feet
                    // gives 328.084 and mile gives 0.0621371.
                    unit = MyDGUtility.getDGAltitudeUnit(MapsDGDGActivity.this);
                    if (unit.equals("feet")) {
                        double altitudeInFeet = MyDGUtility.meterDGToFeet(altitude);
                        altitudeInDGUnit = altitudeInFeet;
                        unit = " ft";
                    } else if (unit.equals("mile")) {
                        double altitudeInMile = MyDGUtility.meterDGToMile(altitude);
                        altitudeInDGUnit = altitudeInMile;
                        unit = " mi";
                    } else {
                        altitudeInDGUnit = altitude;
                        unit = " m";
                    }

                    if (mDGMap != null) {
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        // Locale.ENGLISH keeps a dot as the decimal separator, so 328.084 becomes
                        // "328.08".
                        String altitudeFormatted = String.format(Locale.ENGLISH, "%.2f", altitudeInDGUnit);
                        // The first fix creates the marker, and its info window opens only if the
                        // three-second delay after map load has passed.
                        if (markerDG == null) {

                            MarkerOptions markerOptions = new MarkerOptions().position(latLng).title(altitudeFormatted + " " + unit);
                            markerDG = mDGMap.addMarker(markerOptions);
                            if (shouldShowDGInfoWindow)
                                markerDG.showInfoWindow();
                        } else {

                            // Later fixes move the same marker and always reopen its info window
                            // so the new title shows.
                            markerDG.setPosition(latLng);
                            markerDG.setTitle(altitudeFormatted + " " + unit);
                            markerDG.showInfoWindow();
                        }
                    }
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer if its three-second delay has not yet elapsed.
        timerDG.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Updates stop while the activity is in the background; onResume requests them again.
        if (fusedDGLocationProviderClient != null) {
            fusedDGLocationProviderClient.removeLocationUpdates(locationDGCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume runs the settings check, which requests updates. onPause removes them,
        // so later resumes request them again when fine or coarse location is granted, as the
        // settings check does.
        if (!isCalled) {
            startDGLocation();
        } else if (hasDGPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION) || hasDGPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            fusedDGLocationProviderClient.requestLocationUpdates(locationDGRequest, locationDGCallback, null);
        }
        isCalled = true;
    }

    /**
     * Asks only for fine location, with request code 1, which onRequestPermissionsResult matches.
     */
    public void permissionDGcheck() {
        String[] positionPermission = {Manifest.permission.ACCESS_FINE_LOCATION};
        if (!hasDGPermissions(this, positionPermission)) {
            if (hasDGPermissions(this, positionPermission)) {
            } else {
                ActivityCompat.requestPermissions(this, positionPermission, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // The current grant state is read instead of grantResults; once fine location is
                // granted, the my-location layer is enabled if the map is ready and the settings
                // check runs again to start updates.
                if (!hasDGPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    Toast.makeText(this, "Permission not granted", Toast.LENGTH_SHORT).show();
                } else {
                    if (mDGMap != null) {
                        mDGMap.setMyLocationEnabled(true);
                        mDGMap.setOnMyLocationButtonClickListener(this);
                    }
                    startDGLocation();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        AppDGController.isIsInAppPurchased();
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {

        mDGMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        // Tapping anywhere on the map reopens the marker's info window.
        mDGMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (markerDG != null) {
                    markerDG.showInfoWindow();
                }
            }
        });

        // Runs once the map has loaded: it schedules the info-window delay and, if fine location
        // is granted, centres on the last known position.
        googleMap.setOnMapLoadedCallback(() -> {
            try {
                // Runs on the main thread through handlerDG; it lets later first markers show
                // their info window, opens any existing one and cancels the timer, which is needed
                // only once.
                updateDG = () ->
                {
                    shouldShowDGInfoWindow = true;
                    if (markerDG != null) {
                        markerDG.showInfoWindow();
                    }
                    timerDG.cancel();
                };
                // The TimerTask runs on the timer's background thread, so it only posts updateDG,
                // 3000 ms after load.
                timerDG.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        handlerDG.post(updateDG);
                    }
                }, 3000);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // The my-location layer is enabled whether or not a last location exists; the
                    // camera moves, to zoom level 14, only for a non-null result.
                    fusedDGLocationProviderClient.getLastLocation().addOnCompleteListener(
                            task -> {
                                mDGMap.setMyLocationEnabled(true);
                                mDGMap.setOnMyLocationButtonClickListener(this);
                                if (task.isSuccessful()) {
                                    Location location = task.getResult();
                                    if (location != null) {
                                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14f));
                                    }
                                }
                            }
                    );
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // With the GPS provider off, the click opens the system location settings and returns true
        // to consume it; otherwise false lets the map move to the user's location as usual.
        if (!locationDGManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            return true;
        } else
            return false;
    }

}

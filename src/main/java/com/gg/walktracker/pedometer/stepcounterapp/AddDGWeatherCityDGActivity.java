/*
 * Lets the user choose a city on a map, by tapping it or by searching a bundled city list, and
 * adds it to the stored list of weather cities. On create, a background task loads two matching
 * arrays from raw resources, one of city names and one of "lat,lng" coordinates, and then wires up
 * the search box. A name the user picks is looked up by index in the coordinate array and passed
 * to onMapClick as if the map had been tapped. onMapClick moves one reused marker and starts a
 * reverse-geocoding task; its locality fills the label and decides whether the add menu item
 * shows. The add action stores the locality and a "lat,lng" string through TinyDGDB, sets
 * RESULT_OK and finishes.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import app.AppDGController;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import db.TinyDGDB;

import helper.CustomMapDGFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import model.WeatherDGCityModel;

public class AddDGWeatherCityDGActivity extends ParentDGActivity implements OnMapReadyCallback, View.OnClickListener, GoogleMap.OnMapClickListener {

    /**
     * Request code that links the permission request made once the map loads to the branch in
     * onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_FOR_MY_LOCATION_ICON_REQUEST_CODE = 100;
    private FusedLocationProviderClient mFusedLocationDGClient;
    private LocationRequest locationDGRequest;
    private LocationCallback locationDGCallback;
    private GoogleMap mDGMap;
    private LocationManager locationManager;
    /**
     * Last tapped or searched point; the geocoding task reads it, and the add action turns it into
     * the stored "lat,lng" text.
     */
    LatLng currentDGLatLng;
    /**
     * Created on the first accepted click and only moved after that, so the map shows at most one
     * marker.
     */
    Marker currentDGMarker;
    /**
     * Locality from the latest geocoding result; it becomes the saved city name.
     */
    String currentDGAddress;
    TinyDGDB tinyDGDB;
    TextView tvCityDGName;
    MenuItem menuAddDGToMyLocation;
    AutoCompleteTextView actvDGSearch;
    /**
     * Saved cities loaded in onCreate; its size drives the free-user limit and its names drive the
     * duplicate check.
     */
    ArrayList<WeatherDGCityModel> weatherDGCityModelArrayList;
    CustomMapDGFragment customMapDGFragment;


    /**
     * Matched by position: entry i of citiesDGArray goes with entry i of coordinatesDGArray. Both
     * stay null until the loading task has run.
     */
    String[] citiesDGArray;
    String[] coordinatesDGArray;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_dg_weather_city);
        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvCityDGName = findViewById(R.id.tvCityName);
        actvDGSearch = findViewById(R.id.actvSearch);

        // Loading runs off the main thread while a non-cancelable progress dialog blocks the
        // screen; the search box gets no adapter until the task ends.
        AsyncTaskDGExample mAsyncTaskDGExample = new AddDGWeatherCityDGActivity.AsyncTaskDGExample();
        mAsyncTaskDGExample.execute("");

        tinyDGDB = new TinyDGDB(context);
        weatherDGCityModelArrayList = tinyDGDB.getWeatherDGCityModelArrayList("weatherCityModelArrayList", WeatherDGCityModel.class);
        customMapDGFragment = (CustomMapDGFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called back later, so mDGMap stays null until then.
        customMapDGFragment.getMapAsync(this);
        mFusedLocationDGClient = LocationServices.getFusedLocationProviderClient(this);
        locationDGRequest = LocationRequest.create();
        locationDGRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // High-accuracy updates every 5000 ms; they only start once permission is granted in
        // onRequestPermissionsResult.
        locationDGRequest.setInterval(5000);


        locationDGCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                locationResult.getLastLocation();
            }
        };

    }

    @Override
    protected void onDestroy() {
        if (mFusedLocationDGClient != null) {
            // Removes the callback registered in onRequestPermissionsResult so updates stop with
            // the activity.
            mFusedLocationDGClient.removeLocationUpdates(locationDGCallback);
        }
        super.onDestroy();
    }

    /**
     * Turns a city index into a map point. Indexes past the end of the coordinate array do
     * nothing. An entry with no comma, or with numbers that don't parse, shows "Location not
     * supported". Example: the entry "51.5,-0.12" splits into 51.5 and -0.12 and reaches
     * onMapClick as that LatLng.
     */
    private void applyDGMapClick(int finalPos) {
        if (coordinatesDGArray.length >= finalPos + 1) {
            String latLong = coordinatesDGArray[finalPos];
            if (latLong == null || latLong.isEmpty() || !latLong.contains(",")) {
                showDGToast("Location not supported", Toast.LENGTH_LONG, Gravity.CENTER);
                return;
            }

            try {
                String[] latLongArray = latLong.split(",");
                // Only the first two comma-separated parts are read; any further parts are
                // ignored.
                onMapClick(new LatLng(Double.parseDouble(latLongArray[0]), Double.parseDouble(latLongArray[1])));
            } catch (Exception e) {
                e.printStackTrace();
                showDGToast("Location not supported", Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mDGMap = googleMap;
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        mDGMap.setOnMapClickListener(this);


        // The permission request and camera move wait until the map has finished loading.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The answer arrives in onRequestPermissionsResult, which turns on the my-location
                // layer and starts updates.
                requestLocationDGPermission(LOCATION_PERMISSION_FOR_MY_LOCATION_ICON_REQUEST_CODE);
                try {
                    // If permission isn't granted yet at this point, the camera doesn't move;
                    // granting it later doesn't rerun this block.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        mFusedLocationDGClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(@NonNull Task<Location> task) {
                                if (task.isSuccessful()) {
                                    Location location = task.getResult();
                                    if (location != null) {
                                        // Uses zoom 14, the same level onMapClick uses.
                                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 14);
                                        googleMap.animateCamera(cu);
                                    }
                                }
                            }
                        });
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    @Override
    public void onMapClick(final LatLng latLng) {

        try {
            if (!isDGNetworkAvailable()) {
                showDGToast("No Internet Available!", Toast.LENGTH_LONG, Gravity.CENTER);
                return;
            }

            currentDGLatLng = latLng;
            MarkerOptions markerOptions = new MarkerOptions().position(currentDGLatLng);
            if (currentDGMarker == null) {
                currentDGMarker = mDGMap.addMarker(markerOptions);
            } else {
                currentDGMarker.setPosition(currentDGLatLng);
            }

            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(currentDGLatLng, 14);
            mDGMap.animateCamera(cu);
            // Starts a new task for each click. Each task reads currentDGLatLng when it runs, not
            // the value at click time.
            GeoCoderDGAsyncTask geoCoderDGAsyncTask = new AddDGWeatherCityDGActivity.GeoCoderDGAsyncTask();
            geoCoderDGAsyncTask.execute("");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == LOCATION_PERMISSION_FOR_MY_LOCATION_ICON_REQUEST_CODE) {
            // Goes on only when both the first and second results are grants; in every other case
            // it shows the enable-permissions toast.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                if (mDGMap != null) {
                    mDGMap.setMyLocationEnabled(true);
                    mDGMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                        @Override
                        public boolean onMyLocationButtonClick() {
                            // Returning true consumes the click, so the map doesn't try to center
                            // while GPS is off and the settings screen opens instead; false lets
                            // the default centering happen.
                            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                                return true;
                            }
                            return false;
                        }
                    });
                }

                // Permission results arrive on the main thread, so Looper.myLooper() delivers the
                // callbacks there.
                mFusedLocationDGClient.requestLocationUpdates(locationDGRequest, locationDGCallback, Looper.myLooper());

            } else {
                showDGToast("Plz enable location permissions", Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_my_locatios, menu);
        menuAddDGToMyLocation = menu.findItem(R.id.action_add_to_my_locations);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_add_to_my_locations) {
            // Free users are capped at two saved cities. This check runs before the marker check,
            // so the purchase dialog appears even when nothing is selected.
            if (weatherDGCityModelArrayList.size() >= 2 && !AppDGController.isIsInAppPurchased()) {
                MyDGUtility.showPurchaseDGDialog(this);
                showDGToast("Free user can add 2 city", Toast.LENGTH_LONG, Gravity.CENTER);
                return true;
            }

            // The marker exists only after an accepted onMapClick, which also set currentDGLatLng.
            if (currentDGMarker == null) {
                showDGToast("No location selected", Toast.LENGTH_LONG, Gravity.CENTER);
                return true;
            }

            // Coordinates are joined as plain double text, e.g. 51.5 and -0.12 give "51.5,-0.12".
            insertDGWeatherCity(currentDGAddress, currentDGLatLng.latitude + "," + currentDGLatLng.longitude);
        }

        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    private class AsyncTaskDGExample extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so onPostExecute can dismiss it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Wait...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                Resources r = context.getResources();
                InputStream is = r.openRawResource(R.raw.db_cities);
                InputStreamReader streamReader = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(streamReader);
                String line = "";
                StringBuilder text = new StringBuilder();
                try {
                    // Entries are separated by "___", not by line ends. A newline is re-added
                    // after every line; the split drops the line breaks around each separator and
                    // at the ends, so the trimmed text of a picked or typed city matches its entry.
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }

                } catch (IOException e) {
                    // On a read error the task returns early; the finally block still closes the
                    // reader.
                    return null;
                } finally {
                    br.close();
                }
                // Example: "Paris\n___\nLondon\n" trims to "Paris\n___\nLondon" and splits into
                // "Paris" and "London".
                citiesDGArray = text.toString().trim().split("\\s*___\\s*");


                r = context.getResources();
                is = r.openRawResource(R.raw.db_coordinates);
                streamReader = new InputStreamReader(is);
                br = new BufferedReader(streamReader);

                line = "";
                text = new StringBuilder();

                try {
                    while ((line = br.readLine()) != null) {
                        text.append(line);
                        text.append('\n');
                    }

                } catch (IOException e) {
                    return null;
                } finally {
                    br.close();
                }

                // Split the same way, so the two arrays line up only if both files list their
                // entries in the same order.
                coordinatesDGArray = text.toString().trim().split("\\s*___\\s*");
            } catch (Exception e) {
                // Any other failure is logged and the task still returns "", so onPostExecute
                // runs.
                e.printStackTrace();
            }

            return "";
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Stops the task from touching views after the activity has been destroyed.
            if (isDestroyed()) {
                return;
            }

            ArrayAdapter dgAdapter = new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line, citiesDGArray);
            actvDGSearch.setAdapter(dgAdapter);


            actvDGSearch.setOnEditorActionListener((v, actionId, event) -> {
                // On Done, the trimmed text is matched against the list ignoring case; empty text
                // or no match leaves the map unchanged. Returning false leaves the action
                // unconsumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    actvDGSearch.clearFocus();
                    String enteredCityName = v.getText().toString().trim();

                    int startPosition = -1;
                    for (int i = 0; i < citiesDGArray.length; i++) {
                        if (citiesDGArray[i].equalsIgnoreCase(enteredCityName)) {
                            startPosition = i;
                            break;
                        }
                    }

                    if (enteredCityName.isEmpty()) {
                        return false;
                    }

                    if (startPosition == -1) {
                        showDGToast("No Location Found", Toast.LENGTH_LONG, Gravity.CENTER);
                        return false;
                    }

                    applyDGMapClick(startPosition);

                }
                return false;
            });


            actvDGSearch.setOnItemClickListener((parent, view, position, id) -> {
                AddDGWeatherCityDGActivity.this.hideDGKeyboard(AddDGWeatherCityDGActivity.this, false, null);
                String enteredCityName = ((TextView) view).getText().toString().trim();
                // Dropdown picks use an exact, case-sensitive lookup, because the shown text comes
                // from the array itself.
                int startPosition = Arrays.asList(citiesDGArray).indexOf(enteredCityName);


                if (enteredCityName.isEmpty()) {
                    showDGToast("Invalid city", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                applyDGMapClick(startPosition);

            });

            // Dismissed last, once both listeners are in place.
            progressDialog.dismiss();
        }
    }


    private class GeoCoderDGAsyncTask extends AsyncTask<String, String, List<Address>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Address> doInBackground(String... strings) {
            // Starts empty, so a failed lookup gives an empty list rather than null.
            List<Address> addresses = new ArrayList<>();
            try {
                // Locale.ENGLISH returns names in English, and those names are what gets saved and
                // compared by the duplicate check.
                Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
                // Asks for at most one result.
                addresses = geocoder.getFromLocation(currentDGLatLng.latitude, currentDGLatLng.longitude, 1);
            } catch (Exception e) {
                // Geocoding failed; fall back to an empty result
            }

            return addresses;
        }

        @Override
        protected void onPostExecute(List<Address> addresses) {
            super.onPostExecute(addresses);

            if (isDestroyed()) {
                return;
            }

            tvCityDGName.setVisibility(View.VISIBLE);
            try {
                // An empty list throws here and lands in the catch, which shows the same "not
                // supported" text and hides the add item; a null locality does the same on the
                // next line.
                currentDGAddress = addresses.get(0).getLocality();
                if (currentDGAddress.equalsIgnoreCase("null") || currentDGAddress.isEmpty()) {
                    menuAddDGToMyLocation.setVisible(false);
                    tvCityDGName.setText("Location not supported or Internet issue");
                } else {
                    tvCityDGName.setText(currentDGAddress + ", " + addresses.get(0).getCountryName());
                    // Hides the add item when a saved city already has exactly this locality name.
                    if (isWeatherCityDGAlreadyExistedWithName(currentDGAddress)) {
                        menuAddDGToMyLocation.setVisible(false);
                    } else {
                        menuAddDGToMyLocation.setVisible(true);
                    }
                }


            } catch (Exception e) {
                tvCityDGName.setText("Location not supported or Internet issue");
                menuAddDGToMyLocation.setVisible(false);
            }
        }
    }

    /**
     * Returns true on the first saved city whose name equals cityName exactly. An empty list
     * always gives false.
     */
    public boolean isWeatherCityDGAlreadyExistedWithName(String cityName) {
        for (int i = 0; i < weatherDGCityModelArrayList.size(); i++) {
            if (weatherDGCityModelArrayList.get(i).getCityName().equals(cityName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends the city, writes the whole list back under the key read in onCreate, then finishes
     * with RESULT_OK. Duplicates are not checked here; only the add item's visibility guards
     * against them.
     */
    public void insertDGWeatherCity(String currentDGAddress, String latLng) {
        WeatherDGCityModel mWeatherDGCityModel = new WeatherDGCityModel(currentDGAddress, latLng);
        weatherDGCityModelArrayList.add(mWeatherDGCityModel);
        tinyDGDB.putWeatherDGCityModelArrayList("weatherCityModelArrayList", weatherDGCityModelArrayList);
        showDGToast("City added successfully", Toast.LENGTH_LONG, Gravity.CENTER);
        setResult(RESULT_OK);
        finish();
    }
}

/*
 * Shows one location on a small map with its coordinates, address and altitude, and lets the user
 * copy, share, switch map type or open a full map. onCreateView reads the location and address
 * from the host LocationInfoContainerActivity, fills the text views and requests the map.
 * onMapReady applies the saved map type. When the tiles have loaded, it asks for location
 * permissions, draws the altitude marker, zooms to the point and schedules a delayed reveal of the
 * info window. The host can push new fixes through updateDGCurrentLocationParam, which refreshes
 * the text and the marker. contextDG and dataDGSavingPrefs come from ParentDGFragment.onCreate, so
 * they are set before onCreateView uses them.
 */
package fragments;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.AppDGConfig;

import com.gg.walktracker.pedometer.stepcounterapp.LocationInfoContainerActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MapsDGDGActivity;
import com.gg.walktracker.pedometer.stepcounterapp.MyDGUtility;
import com.gg.walktracker.pedometer.stepcounterapp.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import helper.CustomMapDGFragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One click listener serves the three toolbar actions and the two copy rows, told apart by view id
 * in onClick.
 */
public class LocationInfoDGFragment extends ParentDGFragment implements OnMapReadyCallback, View.OnClickListener {

    /**
     * Public so code outside the fragment can replace the address text; it starts as the host
     * activity's addressDGString.
     */
    public TextView tvDGAddress;
    TextView tvLatDGLng;

    /**
     * Location being shown; while it is null, the text, marker, camera and share steps are
     * skipped.
     */
    Location currentLocationDG;

    CustomMapDGFragment customMapDGFragment;

    /**
     * Null until onMapReady runs; marker refreshes and map-type changes check it first.
     */
    private GoogleMap mDGMap;

    private LocationManager locationDGManager;

    /**
     * Created on the first refresh that has a map and a nonzero altitude, then moved and retitled
     * in place instead of being added again.
     */
    Marker markerDG;

    /**
     * Up to seven fraction digits with no trailing zeros and the default locale's separator, so
     * 12.3456789012 formats as 12.3456789.
     */
    NumberFormat latLongDGDF = new DecimalFormat("##.#######");

    /**
     * A Timer cannot be reused once cancelled. The delayed task below cancels it after its first
     * run, and onDestroy cancels it too, so each map load schedules on a new one.
     */
    Timer timerDG = new Timer();
    /**
     * Built in onMapLoaded and run through handlerDG once the timer fires.
     */
    Runnable updateDG = null;
    Handler handlerDG = new Handler();

    /**
     * Set when the delayed task runs, so a marker created after that moment shows its info window
     * straight away.
     */
    boolean shouldDGShowInfoWindow;

    ClipboardManager cbDG;

    LinearLayout llCopyLatDGLng,llDGCopyAddress;

    /**
     * Matched in onRequestPermissionsResult to pick out the answer to the request made in
     * onMapLoaded.
     */
    private static final int LOCATION_PERMISSION_FOR_MY_LOCATION_ICON_REQUEST_CODE = 400;

    /**
     * Created lazily on the first map-type click and reused afterwards.
     */
    PopupMenu mapTypeDGPopup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        returnViewDG = inflater.inflate(R.layout.fragment_dg_location_info, container, false);

        locationDGManager = (LocationManager) contextDG.getSystemService(Context.LOCATION_SERVICE);

        cbDG = (ClipboardManager) contextDG.getSystemService(Context.CLIPBOARD_SERVICE);

        // The cast requires the host to be LocationInfoContainerActivity; the location may still
        // be null here.
        currentLocationDG = ((LocationInfoContainerActivity) getActivity()).locationDG;

        llDGCopyAddress = (LinearLayout) returnViewDG.findViewById(R.id.llCopyAddress);
        llCopyLatDGLng = (LinearLayout) returnViewDG.findViewById(R.id.llCopyLatLng);

        tvLatDGLng = (TextView) returnViewDG.findViewById(R.id.tvLatLng);
        tvDGAddress = (TextView) returnViewDG.findViewById(R.id.tvAddress);
        tvDGAddress.setText(((LocationInfoContainerActivity) getActivity()).addressDGString);

        llDGCopyAddress.setOnClickListener(this);
        llCopyLatDGLng.setOnClickListener(this);

        customMapDGFragment = (CustomMapDGFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // The map arrives later in onMapReady; the layout's map fragment must be a
        // CustomMapDGFragment for this cast.
        customMapDGFragment.getMapAsync(this);

        // mDGMap is still null at this point, so only the coordinate text is filled; the marker
        // waits for onMapLoaded.
        updateDGCurrentLocationParam(currentLocationDG);

        returnViewDG.findViewById(R.id.actionMapType).setOnClickListener(this);
        returnViewDG.findViewById(R.id.actionShareLocation).setOnClickListener(this);
        returnViewDG.findViewById(R.id.actionExpandMap).setOnClickListener(this);

        return returnViewDG;
    }

    /**
     * Stores the location even when it is null, but refreshes the text and marker only for a
     * non-null one, so a null leaves the old text on screen.
     */
    public void updateDGCurrentLocationParam(Location location) {
        currentLocationDG = location;

        if (currentLocationDG != null) {
            setDGLatLngTexts();

            refreshDGMarkerInfo();
        }
    }

    public void setDGLatLngTexts(){
        if( currentLocationDG == null ){
            return;
        }

        // The saved gpsCoordFormat value selects decimal degrees; any other value falls through to
        // degrees, minutes and seconds.
        if (dataDGSavingPrefs.getIntPrefValue(contextDG, "gpsCoordFormat") == AppDGConfig.GPS_COORD_FORMAT_DECIMAL) {
            tvLatDGLng.setText(latLongDGDF.format(currentLocationDG.getLatitude()) + " , " + latLongDGDF.format(currentLocationDG.getLongitude()));
        }
        else {
            // Absolute values are converted so that the sign becomes a letter below; convert
            // returns degrees, minutes and seconds joined by colons.
            String latTemp = Location.convert(Math.abs(currentLocationDG.getLatitude()), Location.FORMAT_SECONDS);
            String lngTemp = Location.convert(Math.abs(currentLocationDG.getLongitude()), Location.FORMAT_SECONDS);


            String latArray[] = latTemp.split(":");
            String lngArray[] = lngTemp.split(":");

            // get correct decimal format for current locale
            DecimalFormat formatter = (DecimalFormat) DecimalFormat.getInstance();
            // The separator is taken from the default locale, so the cut below matches the decimal
            // mark written in the seconds field.
            DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
            char cDecSeparator = symbols.getDecimalSeparator();

            // take 0 digits after decimal point
            latArray[2]=latArray[2].substring(0, latArray[2].indexOf( cDecSeparator) == -1 ?  latArray[2].length() : latArray[2].indexOf( cDecSeparator) );
            // Seconds lose their fraction at the separator; if there is none, the field is kept
            // whole.
            lngArray[2]=lngArray[2].substring(0, lngArray[2].indexOf( cDecSeparator) == -1 ?  lngArray[2].length() : lngArray[2].indexOf( cDecSeparator) );

            // Zero counts as north or east. Latitude -33.5 gives 33 degrees, 30 minutes and 0
            // seconds, shown as 33° 30' 0'' S.
            String latDirection = currentLocationDG.getLatitude() < 0 ? "S" : "N";
            String lngDirection = currentLocationDG.getLongitude() < 0 ? "W" : "E";

            tvLatDGLng.setText( latArray[0] + "° " + latArray[1] + "' " + latArray[2] + "'' " + latDirection + " , " + lngArray[0] + "° " + lngArray[1] + "' " + lngArray[2] + "'' " + lngDirection);
        }
    }

    /**
     * Needs both the map and a location, so it runs from updateDGCurrentLocationParam and again
     * from onMapLoaded; the marker title is the altitude in the user's unit.
     */
    private void refreshDGMarkerInfo(){
        if( mDGMap != null && currentLocationDG != null ){

            double altitude = currentLocationDG.getAltitude();
            // An altitude of exactly 0 leaves the marker as it is, or never creates it, for this
            // fix.
            if( altitude == 0){
                return;
            }

            String altitudeUnit = MyDGUtility.getDGAltitudeUnit(contextDG);

            // Location reports meters; the feet and mile settings convert from meters, and any
            // other setting stays in meters.
            if( altitudeUnit.equals("feet") ){
                altitude = MyDGUtility.meterDGToFeet(altitude);
                altitudeUnit = " ft";
            }
            else if( altitudeUnit.equals("mile") ){
                altitude = MyDGUtility.meterDGToMile(altitude);
                altitudeUnit = " mi";
            }
            else{
                altitudeUnit = " m";
            }

            LatLng currentLatLng = new LatLng(currentLocationDG.getLatitude(), currentLocationDG.getLongitude());

            // Locale.ENGLISH fixes the decimal point, so 123.456 m is shown as 123.46 in every
            // locale.
            String altitudeStr = String.format(Locale.ENGLISH,"%.2f", altitude)  ;

            // A new marker shows its info window only once the delayed task has set the flag,
            // while an existing marker shows it on every update.
            if( markerDG == null ) {
                MarkerOptions markerOptions = new MarkerOptions().position(currentLatLng).title(altitudeStr + " " + altitudeUnit);
                markerDG = mDGMap.addMarker(markerOptions);

                if( shouldDGShowInfoWindow == true ){
                    markerDG.showInfoWindow();
                }
            }
            else{
                markerDG.setPosition(currentLatLng);
                markerDG.setTitle(altitudeStr + " " + altitudeUnit);
                markerDG.showInfoWindow();
            }
        }
    }

    /**
     * The map object exists at this point. The map type comes from the saved mapType preference,
     * and a tap anywhere on the map reopens the marker's info window.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mDGMap = googleMap;

        googleMap.getUiSettings().setZoomControlsEnabled(true);

        mDGMap.setMapType(dataDGSavingPrefs.getIntPrefValue(contextDG, "mapType"));

        mDGMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if( markerDG != null ) {
                    markerDG.showInfoWindow();
                }
            }
        });

        // Runs after the tiles finish rendering, so the permission answer can enable the
        // my-location layer on a map that is ready.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_FOR_MY_LOCATION_ICON_REQUEST_CODE);

                try {

                    if( currentLocationDG != null ){

                        // show the marker's info window after a short delay, on the main thread
                        updateDG = new Runnable() {
                            public void run() {
                                shouldDGShowInfoWindow = true;

                                if (markerDG != null) {
                                    markerDG.showInfoWindow();
                                }

                                timerDG.cancel();
                            }
                        };

                        timerDG.cancel();
                        timerDG = new Timer();
                        // The TimerTask runs on the timer's own thread after 3000 ms and only
                        // posts updateDG, so the marker is touched on the handler's thread.
                        timerDG.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handlerDG.post(updateDG);
                            }
                        }, 3000);

                        refreshDGMarkerInfo();

                        // Zoom level 14 centres the animated camera on the location.
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(currentLocationDG.getLatitude(), currentLocationDG.getLongitude()) ,14);
                        googleMap.animateCamera(cameraUpdate);
                    }
                }
                catch ( SecurityException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Enables the my-location layer only when both coarse and fine location, in the order they
     * were requested, are granted; any other answer shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_FOR_MY_LOCATION_ICON_REQUEST_CODE) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                if (mDGMap != null) {
                    mDGMap.setMyLocationEnabled(true);

                    // Returning true consumes the click and opens location settings when the GPS
                    // provider is off; returning false lets the map move to the user's position as
                    // usual.
                    mDGMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {

                        @Override
                        public boolean onMyLocationButtonClick() {
                            if( !locationDGManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){

                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);

                                return true;
                            }
                            return false;
                        }
                    });
                }
            }
            else{
                showDGToast("Plz enable location permissions", Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionMapType:
                // The popup and its item listener are built once; later clicks reuse them.
                if (mapTypeDGPopup == null) {
                    mapTypeDGPopup = new PopupMenu(contextDG, v);
                    mapTypeDGPopup.getMenuInflater().inflate(R.menu.maps_dg_menu, mapTypeDGPopup.getMenu());
                    mapTypeDGPopup.setOnMenuItemClickListener(item -> {

                            int i = item.getItemId();
                            if (i == R.id.normal) {
                                // Each choice changes the live map and saves the type so that
                                // onMapReady restores it next time; with no map yet, nothing is
                                // changed or saved.
                                if (mDGMap != null) {

                                    mDGMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                                    dataDGSavingPrefs.setIntPrefValue(contextDG , "mapType" , GoogleMap.MAP_TYPE_NORMAL);
                                }
                            } else if (i == R.id.terrain) {
                                if (mDGMap != null) {

                                    mDGMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                                    dataDGSavingPrefs.setIntPrefValue(contextDG , "mapType" , GoogleMap.MAP_TYPE_TERRAIN);
                                }
                            } else if (i == R.id.satellite) {
                                if (mDGMap != null) {

                                    mDGMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                                    dataDGSavingPrefs.setIntPrefValue(contextDG , "mapType" , GoogleMap.MAP_TYPE_SATELLITE);
                                }
                            } else if (i == R.id.hybrid) {
                                if (mDGMap != null) {

                                    mDGMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

                                    dataDGSavingPrefs.setIntPrefValue(contextDG , "mapType" , GoogleMap.MAP_TYPE_HYBRID);
                                }
                            }

                            return true;
                        });
                    }

                    // The check mark is set again from the saved preference each time the popup
                    // opens; a value that matches no case checks nothing.
                    switch (dataDGSavingPrefs.getIntPrefValue(contextDG, "mapType")) {
                        case GoogleMap.MAP_TYPE_NORMAL:
                            mapTypeDGPopup.getMenu().findItem(R.id.normal).setChecked(true);
                            break;
                        case GoogleMap.MAP_TYPE_TERRAIN:
                            mapTypeDGPopup.getMenu().findItem(R.id.terrain).setChecked(true);
                            break;
                        case GoogleMap.MAP_TYPE_SATELLITE:
                            mapTypeDGPopup.getMenu().findItem(R.id.satellite).setChecked(true);
                            break;
                        case GoogleMap.MAP_TYPE_HYBRID:
                            mapTypeDGPopup.getMenu().findItem(R.id.hybrid).setChecked(true);
                            break;
                    }

                    mapTypeDGPopup.show();
                    break;

            case R.id.actionShareLocation:

                hideDGKeyboard(parentDGActivity,false,null);

                // With no location there is nothing to share, so the user is told the coordinates
                // are still being searched.
                if (currentLocationDG == null) {

                    showDGToast("Searching for latitude/longitude...", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                // The query takes the form q=lat,lng, for example q=12.5,-3.25, with any spaces
                // removed.
                String mapsUrl = "http://maps.google.com/maps?q=" + ( currentLocationDG.getLatitude() + "," + currentLocationDG.getLongitude() ).replace(" ", "");

                try {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Location");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, mapsUrl);

                    // A chooser opens only when some app accepts plain-text sends; exceptions from
                    // starting it are caught and ignored.
                    if (sharingIntent.resolveActivity(contextDG.getPackageManager()) != null) {
                        startActivity(Intent.createChooser(sharingIntent, "choose one"));
                    } else {
                        showDGToast("No app found to start share process",Toast.LENGTH_LONG,Gravity.CENTER);
                    }
                }
                catch (Exception e){

                }
                break;

            case R.id.actionExpandMap:

                hideDGKeyboard(parentDGActivity,false,null);

                Intent intent = new Intent(contextDG , MapsDGDGActivity.class );

                startActivity(intent);

                break;

            case R.id.llCopyAddress:

                // An empty address text means the address has not been filled in yet.
                String copyText = tvDGAddress.getText().toString().trim();

                if( copyText.isEmpty() == true ){

                    showDGToast("Searching for address...", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                ClipData clip = ClipData.newPlainText("Address", copyText );
                cbDG.setPrimaryClip(clip);

                showDGToast("Address copied", Toast.LENGTH_LONG, Gravity.CENTER);

                break;

            case R.id.llCopyLatLng:

                // All spaces are removed, so "12.5 , -3.25" is copied as "12.5,-3.25"; degree text
                // loses its spaces as well.
                copyText = tvLatDGLng.getText().toString().trim().replace(" ", "");

                if( copyText.isEmpty() == true ){

                    showDGToast("Searching for latitude/longitude...", Toast.LENGTH_LONG, Gravity.CENTER);
                    return;
                }

                clip = ClipData.newPlainText("Lat Lng", copyText );
                cbDG.setPrimaryClip(clip);

                showDGToast("Latitude/Longitude copied", Toast.LENGTH_LONG, Gravity.CENTER);

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops a pending delayed task so it does not post to the handler after the fragment is
        // destroyed.
        timerDG.cancel();
    }
}

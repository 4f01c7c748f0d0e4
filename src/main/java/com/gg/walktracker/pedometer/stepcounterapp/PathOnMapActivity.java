/*
 * Shows a recorded trip on a Google map as a green line with Start and End markers. onCreate picks
 * the track points, either as a copy of the live service list or as the list decoded from the JSON
 * extra. It then asks for the map asynchronously. onMapReady applies the saved map type and waits
 * for the map to finish loading before it draws the line and fits the camera around every point.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.RoundCap;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import room.HistoryDetailModal;
import room.HistoryWithDetails;

/**
 * Draws a trip's path on the map: the saved trip in the extra "clickedHistoryWithDetails" (Gson
 * JSON), or with "isCurrentTrip" the nodes recorded so far by AltitudeDGHistoryService.
 */
public class PathOnMapActivity extends ParentDGActivity implements OnMapReadyCallback {
    /**
     * Track points in recording order; the first becomes the Start marker and the last the End
     * marker.
     */
    List<HistoryDetailModal> historyDetailModalList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dg_path_on_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().getBooleanExtra("isCurrentTrip", false)) {
            // Copied at this moment, so points the service adds while this screen is open do not
            // change what gets drawn.
            historyDetailModalList = new ArrayList<>(AltitudeDGHistoryService.getInstance().historyDetailModalArrayList);
        } else {
            // Only the detail list of the decoded trip is kept; the rest of the trip object is
            // discarded.
            historyDetailModalList = new Gson().fromJson(getIntent().getStringExtra("clickedHistoryWithDetails"), HistoryWithDetails.class).historyDetailModalList;
        }

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.setMapType(dataDGSavingPrefs.getIntPrefValue(context, "mapType"));
        // Drawing waits for the loaded callback because newLatLngBounds needs the map's laid-out
        // size, and moving the camera to bounds before layout throws an IllegalStateException.
        googleMap.setOnMapLoadedCallback(() -> {
            // Without this check, an empty trip would make path.get(0) throw and
            // LatLngBounds.build fail for lack of points.
            if (historyDetailModalList.isEmpty())
                return;
            List<LatLng> path = new ArrayList<>();
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (HistoryDetailModal historyDetailModal : historyDetailModalList) {
                LatLng latLng = new LatLng(historyDetailModal.getCurrentLat(), historyDetailModal.getCurrentLng());
                path.add(latLng);
                builder.include(latLng);
            }
            Polyline polyline = googleMap.addPolyline(new PolylineOptions().addAll(path).width(5).color(Color.GREEN));
            polyline.setJointType(JointType.ROUND);
            polyline.setEndCap(new RoundCap());
            googleMap.setPadding(30, 30, 30, 30);
            // In a one-point trip, Start and End sit on the same spot and the bounds collapse to
            // that point.
            googleMap.addMarker(new MarkerOptions().position(path.get(0)).title("Start"));
            googleMap.addMarker(new MarkerOptions().position(path.get(path.size() - 1)).title("End"));
            // The bounds cover every point, with 10 px of padding inside the 30 px map padding set
            // above.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 10));
        });
    }
}

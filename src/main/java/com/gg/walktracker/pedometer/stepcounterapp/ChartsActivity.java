/*
 * Draws three line charts (altitude, speed and distance) against elapsed time for one recorded
 * history, converting each value into the units saved in preferences. onCreate reads the unit
 * labels, styles each chart with prepareLineChartData, and then takes one of two data paths. In
 * live mode it draws the node list held by the AltitudeDGHistoryService instance and registers
 * historyNodeAddedBCR so every "historyNodeAdded" broadcast redraws from that same list. Otherwise
 * it parses a HistoryWithDetails JSON extra once. updateChartData builds the entries and
 * refreshCharts installs them. onDestroy unregisters the receiver under the same isCurrentHistory
 * flag that decided whether it was registered.
 */
package com.gg.walktracker.pedometer.stepcounterapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import app.AppDGConfig;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import room.HistoryDetailModal;
import room.HistoryWithDetails;

/**
 * Charts Activity to show altitude, speed and distance charts. Charts are shown based on Current ongoing history or
 * past one
 */
public class ChartsActivity extends ParentDGActivity {
    LineChart lcAltitude, lcSpeed, lcDistance;
    TextView tvAltitudeUnitHeader, tvSpeedUnitHeader, tvDistanceUnitHeader;
    /**
     * Set from the intent in onCreate and read again in onDestroy, so the receiver is unregistered
     * only when it was registered.
     */
    boolean isCurrentHistory;

    /**
     * Filled in onCreate before any data is built. updateChartData picks a conversion by comparing
     * against these exact strings.
     */
    String altitudeDGUnit = "", speedUnit = "", speedUnitShort = "", distanceUnit = "", distanceUnitShort = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charts);
        lcAltitude = findViewById(R.id.lcAltitude);
        lcSpeed = findViewById(R.id.lcSpeed);
        lcDistance = findViewById(R.id.lcDistance);

        tvAltitudeUnitHeader = findViewById(R.id.tvAltitudeUnitHeader);
        tvSpeedUnitHeader = findViewById(R.id.tvSpeedUnitHeader);
        tvDistanceUnitHeader = findViewById(R.id.tvDistanceUnitHeader);

        // Getting saved unit
        altitudeDGUnit = MyDGUtility.getDGAltitudeUnit(ChartsActivity.this);
        // The saved int indexes both the long and short label arrays, so the arrays must stay
        // parallel. For example, a stored 1 picks the second entry of each: the long name for the
        // header and the short name for conversion matching.
        speedUnit = getResources().getStringArray(R.array.speedUnits)[dataDGSavingPrefs.getIntPrefValue(ChartsActivity.this, "speedUnit")];
        speedUnitShort = getResources().getStringArray(R.array.speedUnitsShort)[dataDGSavingPrefs.getIntPrefValue(ChartsActivity.this, "speedUnit")];
        distanceUnit = getResources().getStringArray(R.array.distanceUnits)[dataDGSavingPrefs.getIntPrefValue(ChartsActivity.this, "distanceUnit")];
        distanceUnitShort = getResources().getStringArray(R.array.distanceUnitsShort)[dataDGSavingPrefs.getIntPrefValue(ChartsActivity.this, "distanceUnit")];

        // Preparing data
        prepareLineChartData(lcAltitude);
        // Styling is applied before any data, because both branches below may draw straight away.
        prepareLineChartData(lcSpeed);
        prepareLineChartData(lcDistance);

        // Checking whether we have received data for current ongoing activity or past activity.
        isCurrentHistory = getIntent().getBooleanExtra("isCurrentHistory", false);
        if (isCurrentHistory) {

            // Dynamically adding listener for this Activity only
            // Whenever we receive new data we are updating here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the receiver is registered as not exported, so broadcasts from other
                // apps do not reach it.
                ChartsActivity.this.registerReceiver(historyNodeAddedBCR, new IntentFilter("historyNodeAdded"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                ChartsActivity.this.registerReceiver(historyNodeAddedBCR, new IntentFilter("historyNodeAdded"));
            }
            // Draws the nodes collected so far, so the charts are not empty while waiting for the
            // next broadcast.
            updateChartData(AltitudeDGHistoryService.getInstance().historyDetailModalArrayList);
        } else {
            String json = getIntent().getStringExtra("historyWithDetails");

            // Using past history
            Type datatype = new TypeToken<HistoryWithDetails>() {
            }.getType();
            HistoryWithDetails historyWithDetails = new Gson().fromJson(json, datatype);
            // A failed or empty parse leaves the charts without data rather than crashing.
            if (historyWithDetails != null)
                updateChartData(historyWithDetails.historyDetailModalList);
        }
        tvAltitudeUnitHeader.setText("Altitude (" + altitudeDGUnit + ")");
        tvSpeedUnitHeader.setText("Speed (" + speedUnit + ")");
        tvDistanceUnitHeader.setText("Distance (" + distanceUnit + ")");
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws for a receiver that was never registered, hence the
        // isCurrentHistory guard.
        super.onDestroy();

        // Removing dynamic listener
        if (isCurrentHistory && historyNodeAddedBCR != null)
            unregisterReceiver(historyNodeAddedBCR);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // Updates the charts dynamically whenever a new history node is broadcast
    BroadcastReceiver historyNodeAddedBCR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redraws from the service's whole list rather than just the new node, so each
            // broadcast rebuilds all three charts.
            if (intent.getAction() != null && intent.getAction().compareTo("historyNodeAdded") == 0) {
                updateChartData(AltitudeDGHistoryService.getInstance().historyDetailModalArrayList);
            }
        }
    };

    // Preparing line chart to receive data
    public void prepareLineChartData(LineChart lineChart) {

        lineChart.setDrawMarkers(true);
        // Tapping a point shows its y value rounded to two decimals in a popup above it.
        lineChart.setMarker(new CustomDGMarkerView(context, R.layout.dialog_history_dg_entry_clicked));

        Description description = lineChart.getDescription();
        description.setEnabled(false);
        lineChart.getLegend().setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(getColorWithId(R.color.white));
        lineChart.getAxisLeft().setTextColor(getColorWithId(R.color.white));

        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // The x values are time offsets from the first node, and this formatter turns them into
        // axis labels.
        TimeAxisDGValueFormatter formatter = new TimeAxisDGValueFormatter();
        xAxis.setValueFormatter(formatter);
        lineChart.getAxisLeft().setValueFormatter(new YAxisDGValueFormatter(context));
        lineChart.getAxisRight().setEnabled(false);
        // Passing true forces exactly five evenly spaced labels rather than letting the library
        // choose the count.
        lineChart.getXAxis().setLabelCount(5, true);
        lineChart.getAxisLeft().setLabelCount(5, true);
    }

    // Updating charts when we have received data.
    public void refreshCharts(LineChart lineChart, List<Entry> entryArrayList) {
        // Uses the last entry's x as the axis maximum, so the list needs at least one entry.
        lineChart.getXAxis().setAxisMaximum(entryArrayList.get(entryArrayList.size() - 1).getX());
        LineDataSet lineDataSet = new LineDataSet(entryArrayList, "");
        LineData lineData = new LineData();
        // Scales line width with screen width: a device 1080 wide gets 1080 / 1500 = 0.72.
        lineDataSet.setLineWidth(1.0f * AppDGConfig.DEVICE_WIDTH / 1500f);
        lineDataSet.setCircleColor(getColorWithId(R.color.colorTransparent));
        lineData.addDataSet(lineDataSet);

        lineDataSet.setCircleHoleColor(getColorWithId(R.color.colorBNBSelected));
        lineDataSet.setCircleColor(getColorWithId(R.color.colorBNBSelected));
        // A transparent value colour hides the per-point number labels; values appear only through
        // the marker.
        lineDataSet.setValueTextColor(getColorWithId(R.color.colorTransparent));

        lineChart.setData(lineData);
        lineChart.invalidate();
    }

    // Updating charts when we have received data.
    public void updateChartData(List<HistoryDetailModal> historyDetailModalList) {

        // Returning on an empty list keeps refreshCharts from reading a last entry that does not
        // exist, and leaves the current charts unchanged.
        if(historyDetailModalList.isEmpty())
            return;


        List<Entry> altitudeChartData = new ArrayList<>();
        List<Entry> speedChartData = new ArrayList<>();
        List<Entry> distanceChartData = new ArrayList<>();
        // The first node is the time origin, so its x is 0. Timestamps 1000 and 4000 give x values
        // 0 and 3000.
        HistoryDetailModal firstHistoryDetailModal = historyDetailModalList.get(0);
        for (int i = 0; i < historyDetailModalList.size(); i++) {
            // Each node is wrapped separately, so a node that throws is skipped while the rest are
            // still plotted.
            try {
                HistoryDetailModal historyDetailModal = historyDetailModalList.get(i);

                double altitude = historyDetailModal.getCurrentAltitude();
                // Only the labels "feet" and "mile" trigger a conversion. Any other label plots
                // the stored altitude unchanged.
                if (altitudeDGUnit.equals("feet")) {
                    altitude = MyDGUtility.meterDGToFeet(altitude);
                } else if (altitudeDGUnit.equals("mile")) {
                    altitude = MyDGUtility.meterDGToMile(altitude);
                }
                Entry altitudeDGEntry = new Entry(historyDetailModal.getTimeStamp() - firstHistoryDetailModal.getTimeStamp(), (float) altitude, true);
                altitudeChartData.add(altitudeDGEntry);


                double speed = historyDetailModal.getCurrentSpeed();
                // Only "km/h" and "mile/h" are converted. Any other short label plots the stored
                // speed as is.
                if (speedUnitShort.equals("km/h")) {
                    speed = MyDGUtility.mPerSecondToKmPerHour(speed);
                } else if (speedUnitShort.equals("mile/h")) {
                    speed = MyDGUtility.mPerSecondToMilesPerHour(speed);
                }

                Entry speedDGEntry = new Entry(historyDetailModal.getTimeStamp() - firstHistoryDetailModal.getTimeStamp(), (float) speed, true);
                speedChartData.add(speedDGEntry);

                double distance = historyDetailModal.getDistance();
                // Only "km" and "mi" are converted. Any other short label plots the stored
                // distance unchanged.
                if (distanceUnitShort.equals("km")) {
                    distance = MyDGUtility.meterDGToKM(distance);
                } else if (distanceUnitShort.equals("mi")) {
                    distance = MyDGUtility.meterDGToMile(distance);
                }

                Entry distanceDGEntry = new Entry(historyDetailModal.getTimeStamp() - firstHistoryDetailModal.getTimeStamp(), (float) distance, true);
                distanceChartData.add(distanceDGEntry);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // All three charts are replaced together, so they always show the same set of nodes.
        refreshCharts(lcAltitude, altitudeChartData);
        refreshCharts(lcSpeed, speedChartData);
        refreshCharts(lcDistance, distanceChartData);
    }
}
